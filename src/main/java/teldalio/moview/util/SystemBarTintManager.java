package teldalio.moview.util;

import android.app.Activity;

/**
 * Tints the activity's status and navigation bars; the work is done by the systembartint library.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
