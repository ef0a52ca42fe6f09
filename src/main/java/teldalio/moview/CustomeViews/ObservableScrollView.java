/*
 * A plain ScrollView: both constructors hand their arguments to ScrollView and nothing is
 * overridden, so it scrolls exactly as the base view.
 */
package teldalio.moview.CustomeViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the series description screen.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
