/*
 * Sets, removes or changes the passcode using the shared keypad. The "type" extra picks the mode:
 * 300 enters a new code twice, 301 verifies and clears it, and 302 verifies the old code and then
 * switches to 300. The mode and the first entry are saved across recreation, and the mode chooses
 * both the title and the onPinComplete branch.
 */
package in.dalvidex.justremind.lock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import in.dalvidex.justremind.R;

import in.dalvidex.justremind.utils.PrefUtils;

public class LockManagerActivity extends AbstractLockActivity {
	/**
	 * -1 means no mode was given; completed entries are then ignored.
	 */
	private int pinMode = -1;
	/**
	 * First entry of a new code in mode 300; stays null until then.
	 */
	private String firstPin = null;

	@Override
	protected final void onCancel() {
		finish();
		overridePendingTransition(R.anim.bb_exit_from_left, R.anim.bb_enter_from_right);
	}

	@Override
	protected final void onPinComplete() {
		String pin = pinBuffer.toString();
		// The buffer is emptied at once so the next entry starts from zero whatever the outcome.
		pinBuffer.delete(0, pinBuffer.length());

		String value;
		switch (pinMode) {
			case 301:
				// verify the current passcode before removing it
				value = PrefUtils.getPinCode(this);
				if (pin.equals(value)) {
					PrefUtils.clearPinCode(this);
					finish();
				} else shakeAndReset();
				break;
			case 300:
				// a new passcode is entered twice before it is saved
				if (firstPin == null) {
					titleView.setText(getString(R.string.title_reenter_passcode));
					firstPin = pin;
				} else if (pin.equals(firstPin)) {
					// The new code is written to "prefPassCodeValue" in the default
					// SharedPreferences.
					if (this != null && !TextUtils.isEmpty("prefPassCodeValue"))
						PreferenceManager.getDefaultSharedPreferences(this).edit().putString("prefPassCodeValue", pin).apply();
					finish();
				} else shakeAndReset();
				break;
			case 302:
				// verify the current passcode, then ask for a new one
				value = PrefUtils.getPinCode(this);
				if (pin.equals(value)) {
					titleView.setText(getString(R.string.title_enter_passcode));
					// firstPin is still null, so changing a code takes three entries: old code,
					// new code, then the new code again.
					pinMode = 300;
				} else shakeAndReset();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.bb_exit_from_left, R.anim.bb_enter_from_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must exist before the mode switch below sets the title. The toolbar is shown here,
		// although the base class hides it.
		initViews();
		toolbar.setVisibility(View.VISIBLE);
		lockIcon.setVisibility(View.INVISIBLE);

		// Intent extras are read only on a fresh start; after recreation the saved mode and first
		// entry take their place.
		if (savedInstanceState == null) {
			Intent dataIntent = getIntent();
			if (dataIntent != null) {
				Bundle extras = dataIntent.getExtras();
				if (extras != null)
					pinMode = extras.getInt("type", -1);
			}
		} else {
			pinMode = savedInstanceState.getInt("type", -1);
			firstPin = savedInstanceState.getString("stateFirstPin", null);
		}

		switch (pinMode) {
			case 301:
				titleView.setText(getString(R.string.title_verify_passcode));
				break;
			case 300:
				// The title shows whether the first entry of the new code has already been made.
				if (TextUtils.isEmpty(firstPin))
					titleView.setText(getString(R.string.title_enter_passcode));
				else
					titleView.setText(getString(R.string.title_reenter_passcode));
				break;
			case 302:
				titleView.setText(getString(R.string.title_verify_passcode));
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up button behaves like cancel.
				onCancel();
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", pinMode);
		outState.putString("stateFirstPin", firstPin);
	}
}
