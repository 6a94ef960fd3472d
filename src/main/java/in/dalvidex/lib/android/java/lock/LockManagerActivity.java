/*
 * PIN management screen whose behaviour depends on pinMode, which is read from the "type" extra
 * built by createIntent. onPinComplete advances a small state machine: 300 sets a new PIN over two
 * entries, with firstPin holding the first one; 301 verifies and then clears the stored PIN; 302
 * verifies and then switches to 300. Success ends with RESULT_OK, and a wrong entry shakes the
 * keypad. Both fields are saved and restored across recreation, and fingerprint verification is
 * offered only in mode 301.
 */
package in.dalvidex.lib.android.java.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import unnamed.FingerprintCancellation;
import unnamed.IdRes;
import unnamed.LockSettings;
import unnamed.StringRes;
import unnamed.VerifyCallback;

public class LockManagerActivity extends AbstractLockActivity {
    /**
     * -1 means no mode was supplied; onPinComplete then ignores completed entries.
     */
    public int pinMode = -1;
    /**
     * First entry in mode 300, awaiting confirmation; null means the next entry is the first.
     */
    public String firstPin = null;

    @Override
    public void onExitKeyPressed() {
        finish();
    }

    @Override
    public void onPinComplete() {
        String pinEntered = enteredPin.toString();
        // The buffer is cleared up front so every branch starts the next entry empty, including
        // those that return without shaking.
        enteredPin.delete(0, enteredPin.length());

        LockSettings.PinStore pinStore = getLockSettings().pinStore;
        // 300: set a new pin, 301: verify and clear the pin, 302: verify and change the pin
        switch (pinMode) {
            case 300: {
                if (firstPin == null) {
                    titleView.setText(getString(StringRes.confirm_pin));
                    firstPin = pinEntered;
                    return;
                } else if (pinEntered.equals(firstPin)) {
                    getLockSettings().savePin(pinEntered);
                    finishWithResult();
                    return;
                }
            }
            // Reached when the confirmation differs from firstPin. firstPin is kept, so the user
            // retries the confirmation rather than starting over.
            break;
            case 301:
                if (pinStore.getPin().equals(pinEntered)) {
                    pinStore.clear();
                    finishWithResult();
                    return;
                }
                break;
            case 302:
                if (pinStore.getPin().equals(pinEntered)) {
                    titleView.setText(getString(StringRes.enter_pin));
                    // Switching to 300 while firstPin is still null makes the next two entries the
                    // new PIN and its confirmation.
                    pinMode = 300;
                    return;
                }
                break;
            default:
                return;
        }
        shakeAndClear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleIcon.setVisibility(View.INVISIBLE);
        // A fresh start reads the mode from the intent, while a recreation takes mode and firstPin
        // from saved state, so a pending confirmation survives rotation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null)
                    pinMode = extras.getInt("type", -1);
            }
        } else {
            pinMode = savedInstanceState.getInt("type", -1);
            firstPin = savedInstanceState.getString("stateFirstPin", null);
        }
        switch (pinMode) {
            case 300:
                // In mode 300 the title depends on whether a first entry is already pending.
                titleView.setText(getString(TextUtils.isEmpty(firstPin) ?
                        StringRes.enter_pin : StringRes.confirm_pin));
                break;
            case 302:
            case 301:
                titleView.setText(getString(StringRes.verify_pin));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Builds the intent whose "type" extra onCreate reads into pinMode.
     */
    public static Intent createIntent(Context context, int action) {
        Intent intent = new Intent(context, LockManagerActivity.class);
        intent.putExtra("type", action);
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fingerprint listening starts only in mode 301, and only when hardware and enrolled
        // prints are present.
        if (fingerprintHelper.isHardwareDetected() &&
                fingerprintHelper.hasEnrolledFingerprints() &&
                pinMode == 301) {
            fingerprintCancel = new FingerprintCancellation();
            fingerprintHelper.startListening(null, 0, fingerprintCancel, new VerifyCallback(LockManagerActivity.this), null);
            findViewById(IdRes.ll_fingerprint).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", pinMode);
        outState.putString("stateFirstPin", firstPin);
    }
}
