/*
 * Base for a four-digit PIN keypad screen. Subclasses call initViews to inflate the layout and
 * attach this activity as the click listener for every key. onClick appends each digit to
 * pinBuffer and checks the matching dot. When the fourth digit arrives, it waits 150 ms, unchecks
 * all dots and calls the subclass's onPinComplete, which decides what the PIN means. pinBuffer
 * survives activity recreation through the "prefSecurityPIN" saved-state key.
 */
package in.dalvidex.justremind.lock;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import in.dalvidex.justremind.R;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.core.BaseActivity;

/**
 * <p>The base-class for a pin widget hosting activity.
 */

public abstract class AbstractLockActivity extends BaseActivity implements View.OnClickListener {
	protected TextView cancelView;
	protected Toolbar toolbar;
	protected TextView titleView;
	protected ImageView lockIcon;

	/**
	 * The array length caps how many digits are accepted and how many dots can be checked.
	 */
	protected RadioButton[] pinDots = new RadioButton[4];
	/**
	 * Digits typed so far; its length always matches the number of checked dots until the
	 * completion runnable clears them.
	 */
	protected StringBuilder pinBuffer = new StringBuilder();

	/**
	 * Unchecks dots from the last index down to from; for example, from = 2 unchecks dots 3 and 2.
	 */
	private void clearDotsFrom(int from) {
		for (int i = pinDots.length - 1; i >= from; i--) {
			pinDots[i].setChecked(false);
		}
	}

	/**
	 * Runs on the main thread after the delay, with pinBuffer still holding all four digits, so
	 * the subclass can read or clear it.
	 */
	protected abstract void onPinComplete();

	protected abstract void onCancel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The restored digits are shown as checked dots only when initViews runs afterwards.
		if (savedInstanceState != null && savedInstanceState.containsKey("prefSecurityPIN"))
			pinBuffer = new StringBuilder(savedInstanceState.getString("prefSecurityPIN",
					""));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("prefSecurityPIN", pinBuffer.toString());
	}

	@Override
	public void onClick(View v) {
		// A value of -1 marks a key that is not a digit, so the append step below is skipped.
		int value = -1;
		if (v != null)
			v.performHapticFeedback(
					HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		switch (v.getId()) {
			case R.id.button_1:
				value = 1;
				break;
			case R.id.button_2:
				value = 2;
				break;
			case R.id.button_3:
				value = 3;
				break;
			case R.id.button_4:
				value = 4;
				break;
			case R.id.button_5:
				value = 5;
				break;
			case R.id.button_6:
				value = 6;
				break;
			case R.id.button_7:
				value = 7;
				break;
			case R.id.button_8:
				value = 8;
				break;
			case R.id.button_9:
				value = 9;
				break;
			case R.id.button_0:
				value = 0;
				break;
			// After onCancel the value stays -1, so nothing is appended.
			case R.id.cancel:
				onCancel();
				break;
			case R.id.text:
				// backspace: drop the last digit, unless a full PIN is already being checked
				if (pinBuffer.length() != 0 && pinBuffer.length() < pinDots.length) {
					int pos = pinBuffer.length() - 1;
					pinBuffer.deleteCharAt(pos);
					clearDotsFrom(pos);
				}
				return;
		}

		if (value != -1) {
			int currentSize = pinBuffer.length();
			// Digits pressed after the fourth are dropped.
			if (currentSize < pinDots.length) {
				pinDots[currentSize].setChecked(true);
				pinBuffer.append(value);

				// The 150 ms delay lets the fourth dot appear before all dots are cleared. The
				// buffer itself is left for onPinComplete.
				if (pinBuffer.length() == 4)
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							clearDotsFrom(0);
							onPinComplete();
						}
					}, 150);
			}
		}
	}

	/**
	 * Inflates the lock layout and wires up the keypad.
	 */
	protected final void initViews() {
		setContentView(R.layout.layout_container);
		BaseApplication.styleView(findViewById(android.R.id.content));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setupToolbar(toolbar);
			// The toolbar is hidden by default; a subclass must make it visible itself.
			toolbar.setVisibility(View.GONE);
		}

		titleView = (TextView) findViewById(R.id.header);
		lockIcon = (ImageView) findViewById(R.id.logo);

		pinDots[0] = (RadioButton) findViewById(R.id.dot_1);
		pinDots[1] = (RadioButton) findViewById(R.id.dot_2);
		pinDots[2] = (RadioButton) findViewById(R.id.dot_3);
		pinDots[3] = (RadioButton) findViewById(R.id.dot_4);
		// Rechecks one dot per restored digit so the display matches the buffer after recreation.
		if (!TextUtils.isEmpty(pinBuffer)) {
			int count = pinBuffer.length();
			for (int i = 0; i < count; i++)
				pinDots[i].setChecked(true);
		}

		cancelView = (TextView) findViewById(R.id.cancel);
		if (cancelView != null) cancelView.setOnClickListener(this);

		View button = findViewById(R.id.button_0);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_1);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_2);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_3);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_4);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_5);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_6);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_7);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_8);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.button_9);
		if (button != null) button.setOnClickListener(this);

		button = findViewById(R.id.text);
		if (button != null) button.setOnClickListener(this);
	}

	/**
	 * Plays the error animation on the dot indicator and empties the buffer. The dots were already
	 * unchecked by the completion runnable.
	 */
	protected final void shakeAndReset() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(AbstractLockActivity.this, R.anim.bb_error_entry_sign_in);
				LinearLayout indicator = (LinearLayout) findViewById(R.id.indicator);
				if (indicator != null) indicator.startAnimation(anim);
				pinBuffer.delete(0, pinBuffer.length());
			}
		});
	}
}
