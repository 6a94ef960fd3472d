/*
 * Lock screen the user must pass to continue. In onResume it unlocks at once when no PIN is
 * stored; otherwise it starts fingerprint listening when hardware and enrolled prints exist. A
 * completed four-digit entry reaches onPinComplete, which finishes on a match and shakes and
 * clears on a mismatch. The exit key and back both send the user to the home screen instead of
 * unlocking.
 */
package in.dalvidex.lib.android.java.lock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import unnamed.AppLockSettings;
import unnamed.FingerprintCancellation;
import unnamed.IdRes;
import unnamed.UnlockCallback;

public class LockActivity extends AbstractLockActivity {

    private void unlockAndFinish() {
        Intent intent = getIntent();
        // pinStore.onUnlocked runs unless the launching intent sets extra_launch_home to false. A
        // missing extra counts as true, while a null intent skips the call.
        if (intent != null && intent.getBooleanExtra("extra_launch_home", true))
            getLockSettings().pinStore.onUnlocked();
        finish();
    }

    @Override
    public void onExitKeyPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    public void onPinComplete() {
        if (getLockSettings().checkPin(enteredPin.toString())) {
            unlockAndFinish();
        } else
            shakeAndClear();
    }

    @Override
    public void onBackPressed() {
        ((AppLockSettings) getLockSettings()).callback = null;
        // Before leaving, the settings callback is cleared through a cast that requires the
        // settings to be an AppLockSettings.
        Intent menuIntent = new Intent();
        menuIntent.setAction(Intent.ACTION_MAIN);
        menuIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(menuIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(getLockSettings().pinStore.getPin())) {
            unlockAndFinish();
        } else if (fingerprintHelper.isHardwareDetected() &&
                fingerprintHelper.hasEnrolledFingerprints()) {
            fingerprintCancel = new FingerprintCancellation();
            fingerprintHelper.startListening(null, 0, fingerprintCancel, new UnlockCallback(LockActivity.this), null);
            findViewById(IdRes.ll_fingerprint).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finish activity after unlocking
     *
     * @param _this the activity
     */
    public static void unlockFromActivity(LockActivity _this) {
        // Static entry point so code holding the activity can reach the private unlockAndFinish.
        _this.unlockAndFinish();
    }
}
