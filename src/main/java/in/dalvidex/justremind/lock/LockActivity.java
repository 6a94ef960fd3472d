/*
 * Gate screen that asks for the stored PIN before the app is used. On every resume, if no PIN is
 * stored it goes straight through to the dashboard; otherwise it shows the keypad. A correct PIN
 * marks the app active and continues. Cancel and back send the user to the home launcher instead.
 */
package in.dalvidex.justremind.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import in.dalvidex.justremind.R;

import in.dalvidex.justremind.DashBoard;

import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.utils.PrefUtils;

public class LockActivity extends AbstractLockActivity {
	private void exitToHome() {
		// Opens DashBoard unless the intent sets extra_launch_home to false. With a null intent
		// nothing is opened.
		Intent dataIntent = getIntent();
		if (dataIntent != null && dataIntent.getBooleanExtra("extra_launch_home", true))
			startActivity(new Intent(this, DashBoard.class));
		finish();
	}

	@Override
	protected final void onCancel() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity is not finished here, so it is still on the stack when the user returns.
		startActivity(homeIntent);
		overridePendingTransition(R.anim.bb_exit_from_right, R.anim.bb_enter_from_left);
	}

	@Override
	protected final void onPinComplete() {
		String value = PrefUtils.getPinCode(this);

		// An empty stored PIN also counts as a match.
		if (pinBuffer.toString().equals(value) || TextUtils.isEmpty(value)) {
			mJRApp.markActive();
			exitToHome();
		} else shakeAndReset();
	}

	@Override
	public void onBackPressed() {
		onCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Black status bar on API 21 and up; on KitKat only the translucent-status flag is
		// cleared.
		if (AppUtils.hasL_21()) {
			getWindow().setStatusBarColor(Color.BLACK);
		} else if (AppUtils.hasKK()) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(layoutParams);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String value = PrefUtils.getPinCode(this);
		// initViews runs on every resume, so the layout is inflated again each time the screen
		// returns.
		if (TextUtils.isEmpty(value)) exitToHome();
		else initViews();
	}
}
