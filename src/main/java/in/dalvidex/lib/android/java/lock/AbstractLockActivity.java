/*
 * Shared base for the PIN screens. onCreate inflates the lock layout, binds the four pin-entry
 * radio buttons and wires every keypad key to onClick. Each digit key checks the next radio button
 * and appends to enteredPin. When the fourth digit arrives, a 150 ms delayed task unchecks all
 * buttons and calls the subclass's onPinComplete, which decides what the PIN means; subclasses
 * also supply onExitKeyPressed and may call shakeAndClear to reject input. enteredPin is written
 * to the saved state and restored in onCreate, and onPause cancels any fingerprint listen a
 * subclass started through fingerprintCancel.
 */
package in.dalvidex.lib.android.java.lock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.dalvidex.justremind.BaseApplication;

import unnamed.AnimRes;
import unnamed.FingerprintCancellation;
import unnamed.FingerprintHelper;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.LockRegistry;
import unnamed.LockSettings;

/**
 * Provides most of the things that will be used by either LM. i.e. displaying
 * view, pin animation and fingerprint unlock
 */
public abstract class AbstractLockActivity extends AppCompatActivity implements
        View.OnClickListener {

    public TextView titleView;
    public ImageView titleIcon;
    /**
     * One indicator per digit; the length of this array caps how many digits onClick accepts.
     */
    public RadioButton[] pinEntries = new RadioButton[4];
    /**
     * Digits typed so far; its length is the index of the next indicator to check, so it must stay
     * in step with pinEntries.
     */
    public StringBuilder enteredPin = new StringBuilder();
    public FingerprintHelper fingerprintHelper;
    /**
     * Set by subclasses when they start fingerprint listening, and cancelled by onPause.
     */
    public FingerprintCancellation fingerprintCancel;

    /**
     * Shake the input field and clear entered pin
     */
    public void shakeAndClear() {
        // Posted to the UI thread because the view animation must run there; only the run method
        // of this object is used.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                Animation shake = AnimationUtils.loadAnimation(
                        AbstractLockActivity.this, AnimRes.shake);
                findViewById(IdRes.ll_lock_area).startAnimation(shake);
                // Only the digit buffer is reset here. For a completed PIN the indicators were
                // already unchecked by the delayed task in onClick before onPinComplete ran.
                enteredPin.delete(0, enteredPin.length());
            }
        });
    }

    /**
     * Unchecks the radio button which index is from @param i
     * to remove the pin contents.
     *
     * @param i the index from which the input pin must be cleared.
     */
    private void uncheckPinFrom(int i) {
        // Walks from the last indicator down to i. For example, uncheckPinFrom(0) clears all four
        // and uncheckPinFrom(2) clears the third and fourth.
        for (int j = pinEntries.length - 1; j >= i; j--)
            pinEntries[j].setChecked(false);
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public abstract void onExitKeyPressed();

    /**
     * Creates the shared registry lazily on first use; later calls return the settings of that
     * same instance.
     */
    public LockSettings getLockSettings() {
        if (LockRegistry.instance == null) {
            LockRegistry.instance = new LockRegistry();
        }
        return LockRegistry.instance.settings;
    }

    public abstract void onPinComplete();

    @Override
    public void onClick(View view) {
        if (view != null) {
            view.performHapticFeedback(1, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                    | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        // -1 marks a click that is not a digit (backspace, exit or any other view), so the append
        // block below is skipped.
        int key = -1;
        int viewId = view.getId();
        if (viewId == IdRes.tv_backspace) {
            // Backspace removes the last digit and unchecks its indicator. With "12" entered,
            // index becomes 1, '2' is deleted and indicators at positions 1 to 3 are cleared. On
            // an empty buffer it does nothing.
            int index = enteredPin.length();
            if (index == 0) {
                return;
            }
            index--;
            enteredPin.deleteCharAt(index);
            uncheckPinFrom(index);
        } else if (viewId == IdRes.tv_key_0) key = 0;
        else if (viewId == IdRes.tv_key_1) key = 1;
        else if (viewId == IdRes.tv_key_2) key = 2;
        else if (viewId == IdRes.tv_key_3) key = 3;
        else if (viewId == IdRes.tv_key_4) key = 4;
        else if (viewId == IdRes.tv_key_5) key = 5;
        else if (viewId == IdRes.tv_key_6) key = 6;
        else if (viewId == IdRes.tv_key_7) key = 7;
        else if (viewId == IdRes.tv_key_8) key = 8;
        else if (viewId == IdRes.tv_key_9) key = 9;
        else if (viewId == IdRes.tv_key_exit) {
            onExitKeyPressed();
        }

        if (key != -1) {
            int index = enteredPin.length();
            // Drops digits beyond the fourth, such as taps arriving during the 150 ms before the
            // completed PIN is handled.
            if (index < pinEntries.length) {
                pinEntries[index].setChecked(true);
                enteredPin.append(key);
                if (enteredPin.length() == 4) {
                    // The short delay lets the fourth indicator show as checked before all
                    // indicators are cleared and the subclass checks the PIN.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uncheckPinFrom(0);
                            onPinComplete();
                        }
                    }, 150);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_lock);

        // The window content is styled only when the registry has a background set.
        View content = findViewById(android.R.id.content);
        if (LockRegistry.background != null)
            BaseApplication.styleView(content);

        titleView = (TextView) findViewById(IdRes.tv_lock_title);
        titleIcon = (ImageView) findViewById(IdRes.iv_title);

        titleIcon.setImageResource(LockRegistry.iconRes);

        pinEntries[0] = (RadioButton) findViewById(IdRes.rb_pin_entry_1);
        pinEntries[1] = (RadioButton) findViewById(IdRes.rb_pin_entry_2);
        pinEntries[2] = (RadioButton) findViewById(IdRes.rb_pin_entry_3);
        pinEntries[3] = (RadioButton) findViewById(IdRes.rb_pin_entry_4);

        //handle orientation change
        if (savedInstanceState != null && savedInstanceState.containsKey("argSecurityPIN"))
            enteredPin = new StringBuilder(savedInstanceState.getString("argSecurityPIN", ""));

        // Re-checks one indicator per restored digit; a saved "37" checks the first two after
        // rotation. This relies on the indicators being bound above.
        if (!TextUtils.isEmpty(enteredPin)) {
            int length = enteredPin.length();
            for (int i = 0; i < length; i++) {
                pinEntries[i].setChecked(true);
            }
        }

        findViewById(IdRes.tv_key_exit).setOnClickListener(this);
        findViewById(IdRes.tv_key_0).setOnClickListener(this);
        findViewById(IdRes.tv_key_1).setOnClickListener(this);
        findViewById(IdRes.tv_key_2).setOnClickListener(this);
        findViewById(IdRes.tv_key_3).setOnClickListener(this);
        findViewById(IdRes.tv_key_4).setOnClickListener(this);
        findViewById(IdRes.tv_key_5).setOnClickListener(this);
        findViewById(IdRes.tv_key_6).setOnClickListener(this);
        findViewById(IdRes.tv_key_7).setOnClickListener(this);
        findViewById(IdRes.tv_key_8).setOnClickListener(this);
        findViewById(IdRes.tv_key_9).setOnClickListener(this);
        findViewById(IdRes.tv_backspace).setOnClickListener(this);

        // Created for every lock screen; subclasses decide in onResume whether to start listening.
        fingerprintHelper = new FingerprintHelper(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops fingerprint listening whenever the screen leaves the foreground; subclasses start
        // a new listen in onResume.
        if (fingerprintCancel != null)
            fingerprintCancel.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back when the activity is recreated.
        outState.putString("argSecurityPIN", enteredPin.toString());
    }
}
