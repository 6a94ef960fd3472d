package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.DashBoard;

/** Yes in the rate prompt: opens the store page (the browser page without a store app) and stops asking. */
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
		String appPackageName = board.getPackageName();
		try {
			board.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException e) {
			board.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}
}
