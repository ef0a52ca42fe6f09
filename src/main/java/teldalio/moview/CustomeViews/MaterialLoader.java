package teldalio.moview.CustomeViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The indeterminate loading indicator the main screen shows while it loads content.
 */
public class MaterialLoader extends ProgressBar {

    public MaterialLoader(Context context) {
        super(context);
    }

    public MaterialLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
