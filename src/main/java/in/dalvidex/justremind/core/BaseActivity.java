package in.dalvidex.justremind.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.utils.AppUtils;

/**
 * Base of the app's screens: holds the application, whose lifecycle hooks run the PIN lock, and
 * applies the theme and colour scheme from the settings.
 */
public abstract class BaseActivity extends AppCompatActivity {
	public static BaseApplication mJRApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mJRApp = (BaseApplication) getApplication();
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
	}

	/** Leaving a screen for another of the app's counts as activity, so the next one is not locked. */
	@Override
	protected void onPause() {
		super.onPause();
		mJRApp.markActive();
	}

	protected void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
	}
}
