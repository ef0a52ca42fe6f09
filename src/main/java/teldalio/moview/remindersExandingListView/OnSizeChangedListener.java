/*
 * Callback reporting a view's new height; ExpandableListItem stores it as its expanded height.
 */
package teldalio.moview.remindersExandingListView;

public interface OnSizeChangedListener {
    public void onSizeChanged(int newHeight);
}
