package teldalio.moview.bitmapsUtils;

import android.os.Build;

/**
 * Class containing some static utility methods.
 */
public class Utils {

    /**
     * Check if the device has honeycomb (version 11) or higher
     *
     * @return flag
     */
    public static boolean hasHoneycomb() {
        // Can use static final constants like HONEYCOMB, declared in later
        // versions
        // of the OS since they are inlined at compile time. This is guaranteed
        // behavior.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
