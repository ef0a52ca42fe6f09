package teldalio.moview.remindersExandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The part of a reminder row that shows only while the row is expanded. Once its item knows the
 * expanded height, the layout keeps to it; every measured height is reported to the listener.
 */
public class ExpandingLayout extends LinearLayout {
    private int mExpandedHeight = -1;
    private OnSizeChangedListener mSizeChangedListener;

    public ExpandingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // -1 means the height has not been reported yet, so the content decides it.
        if (mExpandedHeight > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mExpandedHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mSizeChangedListener.onSizeChanged(getMeasuredHeight());
    }
}
