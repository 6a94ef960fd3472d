/*
 * Handles OK in the premium popup by first dismissing its dialog and then asking the board to
 * start the premium purchase flow.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.dalvidex.justremind.DashBoard;

/** OK in the premium popup: starts the purchase. */
public class PremiumOkListener implements View.OnClickListener {
	private final DashBoard board;
	private final AlertDialog dialog;

	public PremiumOkListener(DashBoard board, AlertDialog dialog) {
		this.board = board;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		board.startPurchase();
	}
}
