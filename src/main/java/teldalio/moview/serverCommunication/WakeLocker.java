/*
 * Keeps one wake lock in a static field. acquire creates the lock and takes it; release frees it
 * and clears the field. release must come after acquire, because it uses the lock that acquire
 * stored.
 */
package teldalio.moview.serverCommunication;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    /**
     * Wakes the device up and keeps it awake until release().
     */
    public static void acquire(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "moview:WakeLocker");
        wakeLock.acquire();
    }

    public static void release() {
        wakeLock.release();
        wakeLock = null;
    }
}
