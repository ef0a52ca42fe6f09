package teldalio.moview.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Sizes of the device's screen and theme, in pixels.
 */
public class UtilsDevice {

    public static int convertDpToPixel(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The dimension the context's theme gives the attribute, in pixels, or 0 when the theme has
     * none.
     */
    public static int getThemeAttributeDimensionSize(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return size;
    }
}
