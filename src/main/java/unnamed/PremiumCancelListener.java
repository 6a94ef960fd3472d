/*
 * Dismisses the premium popup's dialog when its Cancel button is tapped, with no other effect on
 * the board or on any purchase.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.dalvidex.justremind.DashBoard;

/** Cancel in the premium popup. */
public class PremiumCancelListener implements View.OnClickListener {
	private final AlertDialog dialog;

	public PremiumCancelListener(DashBoard board, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
