/*
 * Builds a pager with a single page, a ListView of the reminders whose tbl_alarm rows are still
 * 'A'. The constructor loads them once and looks up each one's movie in tbl_movie by title and
 * hall to get its poster and show times. instantiateItem wraps the list in a CustomArrayAdapter
 * and gives every row the same touch listener. When a row is released, the listener reads listView
 * and adapter, so it only works once the page has been created. A cancelled reminder is handed to
 * AlarmService with its alarm id and then dropped from the adapter.
 */
package teldalio.moview.adapters.viewPagersAdapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import teldalio.moview.MoviewApplication;
import teldalio.moview.R;
import teldalio.moview.alarmAndRemeinders.AlarmService;
import teldalio.moview.remindersExandingListView.CustomArrayAdapter;
import teldalio.moview.remindersExandingListView.ExpandableListItem;

/**
 * One-page pager listing the active reminders (tbl_alarm rows with alarm_status 'A'). A tap on a
 * row expands or collapses it; a horizontal swipe of a third of its width cancels its alarm and
 * removes it.
 */
public class ViewPagerReminderAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Filled only by the constructor and never reloaded, so an alarm added later shows up only in
     * a new adapter.
     */
    private ArrayList<ExpandableListItem> reminders = new ArrayList<ExpandableListItem>();
    /**
     * Both this field and the next are set in instantiateItem; the touch listener reads them when
     * a row is released.
     */
    private ListView listView;
    private CustomArrayAdapter adapter;

    public ViewPagerReminderAdapter(Activity activity) {
        this.activity = activity;
        SQLiteDatabase db = ((MoviewApplication) activity.getApplication()).getDatabaseInstance().getReadableDatabase();
        // Read in pixels and handed to every item as its collapsed height.
        int collapsedHeight = activity.getResources().getDimensionPixelSize(R.dimen.reminder_collapsed_height);

        // Later lines read the columns by position, so this select order (id, title, hall, time)
        // must be kept.
        Cursor alarms = db.rawQuery("SELECT alarm_id, movie_title, alarm_hall, alarm_time FROM tbl_alarm WHERE alarm_status = ?", new String[]{"A"});
        while (alarms.moveToNext()) {
            String title = alarms.getString(1);
            String hall = alarms.getString(2);
            // The poster and show times come from the movie as that hall shows it. A movie no
            // longer in tbl_movie keeps the placeholder poster and no show times.
            String poster = null;
            String showTime = "";
            String sundayShowTime = null;
            // One query per alarm; if several tbl_movie rows match, only the first is used.
            Cursor movie = db.rawQuery("SELECT poster, show_time, holiday FROM tbl_movie WHERE title = ? AND hall = ?", new String[]{title, hall});
            if (movie.moveToFirst()) {
                // The stored poster value is a download key, appended to the image server's
                // address.
                poster = "http://www.mschedule-tz.appspot.com/download?key=" + movie.getString(0);
                showTime = movie.getString(1);
                sundayShowTime = movie.getString(2);
            }
            // Closed before the next alarm, so only the outer cursor stays open through the loop.
            movie.close();
            // Column 0, the alarm id, is kept on the item because a swipe needs it later to cancel
            // the alarm.
            reminders.add(new ExpandableListItem(title, hall, alarms.getLong(3), poster, showTime, sundayShowTime, collapsedHeight, alarms.getInt(0)));
        }
        alarms.close();
    }

    @Override
    public int getCount() {
        // The pager only ever has this one list page.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the ListView itself as the page key, so view and key are the
        // same object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A release that moved less than this counts as a tap.
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        listView = new ListView(activity);
        adapter = new CustomArrayAdapter(activity, R.layout.reminder_row, reminders, new View.OnTouchListener() {
            // This listener is shared by all rows, so there is one downX for the whole list; it is
            // reset on each DOWN.
            private float downX;

            @Override
            public boolean onTouch(View row, MotionEvent event) {
                // Raw screen coordinates are used because moving the row would shift its local
                // ones. On DOWN this value is stale and is not used.
                float deltaX = event.getRawX() - downX;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The row follows the finger.
                        row.setTranslationX(deltaX);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Rows are reused, so each one goes back in place before the list changes.
                        row.setTranslationX(0);
                        // Rows are recycled, so the item is found from the row's current position,
                        // not from a stored one.
                        int pos = listView.getPositionForView(row);
                        // Integer division: for a 900 px row the limit is 300, so a 301 px drag
                        // cancels. A drag between the touch slop and that limit just snaps back.
                        if (Math.abs(deltaX) > row.getWidth() / 3) {
                            Intent cancelAlarm = new Intent(activity, AlarmService.class);
                            // Sent as a String because AlarmService reads it with
                            // Integer.parseInt.
                            cancelAlarm.putExtra("alarm_id", String.valueOf(adapter.getAlarmID(pos)));
                            cancelAlarm.setAction("CANCEL");
                            activity.startService(cancelAlarm);
                            adapter.remove(adapter.getItem(pos));
                        } else if (Math.abs(deltaX) < touchSlop) {
                            ExpandableListItem item = adapter.getItem(pos);
                            item.setExpanded(!item.isExpanded());
                            // Rebinds the rows so the new expanded state shows.
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture only resets the row; nothing is cancelled or
                        // toggled.
                        row.setTranslationX(0);
                        return true;
                }
                // Other actions are not consumed.
                return false;
            }
        });
        listView.setAdapter(adapter);
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ListView that instantiateItem added.
        container.removeView((View) object);
    }
}
