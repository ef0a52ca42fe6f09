/*
 * Both constructors pass straight to AppBarLayout, so the view inflates from XML and behaves like
 * the base class apart from expandToolbar.
 */
package teldalio.moview.CustomeViews;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * An AppBarLayout that can be expanded from code.
 */
public class ControllableAppBarLayout extends AppBarLayout {

    public ControllableAppBarLayout(Context context) {
        super(context);
    }

    public ControllableAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing false for animate snaps the bar fully open at once instead of animating it.
     */
    public void expandToolbar(boolean animate) {
        setExpanded(true, animate);
    }
}
