package in.dalvidex.justremind.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    /**
     * One lock shared across the whole process.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Static utility class, not meant to be instantiated.
     */
    private WakeLockUtils() {
    }

    /**
     * Acquire a partial wake lock that also wakes the device, creating a new
     * one when none is currently held.
     */
    public static void acquire(Context ctx) {
        // A held lock is reused; it is not reference-counted, so repeated acquire calls end with
        // one release. A new one is created only when none exists or it was released.
        if (mWakeLock == null || !mWakeLock.isHeld()) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            int flag = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            mWakeLock = pm.newWakeLock(flag, "Just Remind");
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();
    }

    /**
     * Release the wake lock if it is held and drop the reference to it.
     */
    public static void release() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
