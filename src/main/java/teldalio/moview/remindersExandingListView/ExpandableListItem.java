/*
 * Holds one reminder row's data together with its display state: whether its section is expanded,
 * its collapsed height given at creation, and its expanded height. The expanded height starts
 * unknown and is filled in when the expanding layout reports a size through onSizeChanged. The
 * adapter reads these fields to bind a row and reads the alarm id by position.
 */
package teldalio.moview.remindersExandingListView;

public class ExpandableListItem implements OnSizeChangedListener {
    private boolean mIsExpanded;
    private int mCollapsedHeight;
    private int mExpandedHeight;
    private String mTitle;
    private String mHall;
    private long mTime;
    private String mPoster;
    private String mShowTime;
    private String mSundayShowTime;
    private int mAlarmId;

    public ExpandableListItem(String title, String hall, long time, String poster, String showTime, String sundayShowTime, int collapsedHeight, int alarmId) {
        mTitle = title;
        mHall = hall;
        mTime = time;
        mPoster = poster;
        mShowTime = showTime;
        mSundayShowTime = sundayShowTime;
        mCollapsedHeight = collapsedHeight;
        mIsExpanded = false;
        // -1 marks the expanded height as not yet measured.
        mExpandedHeight = -1;
        mAlarmId = alarmId;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHall() {
        return mHall;
    }

    public long getTime() {
        return mTime;
    }

    public int getAlarmId() {
        return mAlarmId;
    }

    public String getPoster() {
        return mPoster;
    }

    public String getShowTime() {
        return mShowTime;
    }

    public String getSundayShowTime() {
        return mSundayShowTime;
    }

    public int getCollapsedHeight() {
        return mCollapsedHeight;
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    /**
     * Called by the layout the item was registered with, and only stores the height.
     */
    @Override
    public void onSizeChanged(int newHeight) {
        setExpandedHeight(newHeight);
    }

}
