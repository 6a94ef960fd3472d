/*
 * Handles No in the rate prompt by calling BaseApplication.clearRateShown, the same call the Yes
 * button makes, and then dismissing the prompt's dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.DashBoard;

/** No in the rate prompt: stops asking. */
public class RateNoListener implements View.OnClickListener {
	private final AlertDialog dialog;

	public RateNoListener(DashBoard board, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		BaseApplication.clearRateShown();
		dialog.dismiss();
	}
}
