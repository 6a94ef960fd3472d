package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.dalvidex.justremind.DashBoard;

/** Later in the rate prompt: asks again when it is due next. */
public class RateLaterListener implements View.OnClickListener {
	private final AlertDialog dialog;

	public RateLaterListener(DashBoard board, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
