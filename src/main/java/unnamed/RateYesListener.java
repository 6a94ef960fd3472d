package unnamed;

import android.app.AlertDialog;
import android.view.View;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.DashBoard;

/** Yes in the rate prompt: stops asking and opens the store page, as the drawer's rate row does. */
public class RateYesListener implements View.OnClickListener {
	private final DashBoard board;
	private final AlertDialog dialog;

	public RateYesListener(DashBoard board, AlertDialog dialog) {
		this.board = board;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		BaseApplication.clearRateShown();
		dialog.dismiss();
		DashBoard.selectDrawerItem(board, 7);
	}
}
