/*
 * Drives the reminders screen and its alarms end to end under Robolectric, against MainActivity
 * launched on a "tz" network with its content loaded. Rows are written straight into tbl_alarm
 * and, where a test needs them in AlarmManager, scheduled through AlarmService's POPULATE action.
 * Results are then read back through the Reminders list, AlarmManager's shadow and the database.
 * AlarmService work the app starts is not run by itself: runServices or run must follow any UI
 * step that starts it, before the schedule or table is checked. Touches and picker dialogs are
 * driven by hand, and the main looper is idled after each step so posted work completes.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import teldalio.moview.adapters.cardAdapters.NowShowingMoviesAdapter;
import teldalio.moview.alarmAndRemeinders.AlarmService;
import teldalio.moview.remindersExandingListView.CustomArrayAdapter;
import teldalio.moview.remindersExandingListView.ExpandableListItem;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends ServerTest {

    private MainActivity activity;
    private MoviewDB db;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launchLoaded("tz");
        // The application's own database instance, so rows added here are the ones the Reminders
        // adapter reads.
        db = ((MoviewApplication) activity.getApplication()).getDatabaseInstance();
    }

    /** Job (a) and the rule that only active rows are listed. */
    @Test
    public void remindersListsActiveRowsWithTheirDetailsAndExpandOnTap() throws Exception {
        // One instant shared by all three rows, so only their status decides which are listed.
        long time = at(2030, Calendar.MARCH, 5, 9, 7);
        addAlarm("River of Stars", "cineplex", "A", time);
        addAlarm("Laughing Matters", "mcity", "C", time);
        addAlarm("Savanna Song", "cinemax arusha", "D", time);
        ListView list = openReminders();

        // Three rows were inserted with statuses A, C and D; only the "A" row is listed, so the
        // count is 1.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("River of Stars", text(row, R.id.title));
        assertEquals("Cineplex", text(row, R.id.movie_hall));
        // tbl_alarm holds only title, hall, status and time, so these show times come from the
        // content loaded in setUp for that movie and hall.
        assertEquals("14:00 17:30 20:30", text(row, R.id.show_time));
        assertEquals("11:00 14:00 17:30 20:30", text(row, R.id.sunday_show_time));
        // Built from alarm_time, 5 March 2030 09:07 local, shown as day, month name and 24-hour
        // time.
        assertEquals("5  MARCH, 09:07", text(row, R.id.reminderTime));
        assertTrue(((ExpandableListItem) list.getAdapter().getItem(0)).getPoster().endsWith("poster101"));

        View expanding = row.findViewById(R.id.expanding_layout);
        assertEquals(View.GONE, expanding.getVisibility());
        // A drag with dx 0 is a tap; the first tap opens the row's expanding layout, and the
        // second closes it again.
        drag(list, 0, 0);
        // The row is looked up again after each tap rather than reusing the view read before the
        // tap.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.expanding_layout).getVisibility());
        drag(list, 0, 0);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.expanding_layout).getVisibility());
    }

    /** A row that showed a reminder of a movie no longer shown, reused for one still shown, shows its show times. */
    @Test
    public void aReusedRowShowsTheShowTimesOfItsNewReminder() throws Exception {
        long time = at(2030, Calendar.MARCH, 5, 9, 7);
        addAlarm("Gone Film", "cineplex", "A", time);
        addAlarm("River of Stars", "cineplex", "A", time);
        ListView list = openReminders();

        // Position 0's row, built for a title the loaded content does not list, is passed back as
        // convertView for position 1; whatever show-time views it set for position 0 must be
        // visible again for River of Stars.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("River of Stars", text(row, R.id.title));
        for (int id : new int[]{R.id.show_time_title, R.id.show_time, R.id.sunday_show_time_title, R.id.sunday_show_time}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    /** Job (b): a change leaves one active alarm for that movie and hall, and only that one scheduled. */
    @Test
    public void changeReminderReplacesTheMoviesActiveAlarmsForThatHall() throws Exception {
        long old = at(2030, Calendar.MARCH, 5, 9, 7);
        // Two active cineplex rows a minute apart and one mcity row, each scheduled, so
        // AlarmManager holds three alarms before the change.
        schedule(addAlarm("River of Stars", "cineplex", "A", old));
        schedule(addAlarm("River of Stars", "cineplex", "A", old + 60000));
        long otherHall = schedule(addAlarm("River of Stars", "mcity", "A", old));
        ListView list = openReminders();
        // the adapter's queries go through a database that keeps each cursor it hands out
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // The adapter's private db field is swapped by reflection for a MoviewDB that records
        // every cursor query(String) hands out, so the test can check that each was closed.
        Field adapterDb = CustomArrayAdapter.class.getDeclaredField("db");
        adapterDb.setAccessible(true);
        adapterDb.set(list.getAdapter(), new MoviewDB(activity) {
            @Override
            public Cursor query(String sql) {
                cursors.add(super.query(sql));
                return cursors.get(cursors.size() - 1);
            }
        });

        // Tapping expands the first row, which reveals its change_reminder button.
        drag(list, 0, 0);
        list.getChildAt(0).findViewById(R.id.change_reminder).performClick();
        pickDateAndTime(activity, 2030, Calendar.JUNE, 20, 18, 45);
        // The change goes through the adapter's database twice, and both cursors must be closed by
        // the time the services have run.
        assertEquals(2, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }

        assertEquals("20 JUN,18:45", text(list.getChildAt(0), R.id.reminderTime));
        // Of the two active cineplex rows, only one may remain active, and it must hold the new
        // time.
        Cursor active = db.getReadableDatabase().rawQuery("SELECT alarm_id, alarm_time FROM tbl_alarm"
                + " WHERE movie_title = 'River of Stars' AND alarm_hall = 'cineplex' AND alarm_status = 'A'", null);
        assertEquals(1, active.getCount());
        active.moveToFirst();
        long changed = at(2030, Calendar.JUNE, 20, 18, 45);
        // Both sides are cut to whole minutes (divided by 60000), so only the picked minute has to
        // match, not the seconds.
        assertEquals(changed / 60000, active.getLong(1) / 60000);
        // The change is limited to the hall of the changed row, so the mcity row stays "A".
        assertEquals("A", status(otherHall));
        // In the order they were set: the mcity alarm, scheduled before the change, then the
        // changed row; neither old cineplex alarm is still held.
        assertEquals(Arrays.asList(String.valueOf(otherHall), active.getString(0)), scheduledIds());
        active.close();
    }

    /** Jobs (c) and (d): a now-showing card's reminder is stored, scheduled and, at its time, notified. */
    @Test
    public void reminderFromAMoviesScreenNotifiesAtItsTime() throws Exception {
        // Content for the hall loads off the main thread, so the test polls until the hall is set
        // and the now-showing list has cards.
        clickDrawer("cineplex");
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "cineplex".equals(MainActivity.hall) && nowShowing() != null && nowShowing().getChildCount() > 0;
            }
        });
        nowShowing().findViewById(R.id.comming_soon_card).performClick();
        // The details screen is not started by Robolectric; it is built from the intent the card
        // click asked for.
        Intent details = shadowOf(activity).getNextStartedActivity();
        MovieDescriptionIntent movie = Robolectric.buildActivity(MovieDescriptionIntent.class, details).setup().get();
        movie.findViewById(R.id.set_reminder).performClick();
        // pickDateAndTime also runs the AlarmService requests that setting the reminder started.
        pickDateAndTime(movie, 2030, Calendar.APRIL, 1, 20, 0);

        Cursor row = db.getReadableDatabase().rawQuery("SELECT alarm_id, alarm_time FROM tbl_alarm"
                + " WHERE movie_title = 'River of Stars' AND alarm_hall = 'cineplex' AND alarm_status = 'A'", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        String id = row.getString(0);
        // The stored time is exactly the picked minute, with seconds and milliseconds zero.
        assertEquals(at(2030, Calendar.APRIL, 1, 20, 0), row.getLong(1));
        row.close();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(at(2030, Calendar.APRIL, 1, 20, 0), alarm.triggerAtTime);

        // Fires the alarm by hand, running AlarmService with the intent saved in its
        // PendingIntent, as AlarmManager would at triggerAtTime.
        run(shadowOf(alarm.operation).getSavedIntent());
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("River of Stars", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Cineplex"));
        // After notifying, the row's status is "D".
        assertEquals("D", status(Long.parseLong(id)));
    }

    /** Job (e): the swiped row goes, its row is cancelled and its alarm is gone from AlarmManager. */
    @Test
    public void swipingARowAwayCancelsItsAlarmAndRemovesTheRow() throws Exception {
        long time = at(2030, Calendar.MARCH, 5, 9, 7);
        long swiped = schedule(addAlarm("River of Stars", "cineplex", "A", time));
        long kept = schedule(addAlarm("Laughing Matters", "mcity", "A", time));
        ListView list = openReminders();

        // A swipe across the row's full width: DOWN at x 0, MOVE and UP at the width.
        drag(list, 0, list.getChildAt(0).getWidth());
        // The removal's AlarmService requests are run first, then the looper is idled so the list
        // drops the row.
        runServices();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Laughing Matters", text(list.getChildAt(0), R.id.title));
        assertEquals("C", status(swiped));
        assertEquals(Arrays.asList(String.valueOf(kept)), scheduledIds());
    }

    /**
     * Local time in the default time zone, with month as a zero-based Calendar constant; at(2030,
     * MARCH, 5, 9, 7) is 5 March 2030 09:07:00.000.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Inserts without going through the app and returns the new row id, which the tests use as
     * alarm_id in status and schedule.
     */
    private long addAlarm(String title, String hall, String status, long time) {
        ContentValues values = new ContentValues();
        values.put("movie_title", title);
        values.put("alarm_hall", hall);
        values.put("alarm_status", status);
        values.put("alarm_time", time);
        return db.insert("tbl_alarm", null, values);
    }

    /** Schedules the row as the app does, through AlarmService's POPULATE. */
    private long schedule(long id) {
        // The id goes as a string extra, the same extra scheduledIds reads back from each
        // PendingIntent.
        run(new Intent(activity, AlarmService.class).setAction("POPULATE").putExtra("alarm_id", String.valueOf(id)));
        return id;
    }

    /**
     * Assumes the row exists; with no row, moveToFirst fails and getString throws.
     */
    private String status(long id) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT alarm_status FROM tbl_alarm WHERE alarm_id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        String status = c.getString(0);
        c.close();
        return status;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm_id of each alarm AlarmManager holds, in the order they were set. */
    private List<String> scheduledIds() {
        List<String> ids = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_id"));
        }
        return ids;
    }

    private void run(Intent intent) {
        // A new service per intent, created and then given the intent with flags 0 and start id 1,
        // run on the test thread.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the AlarmService requests the app has started. */
    private void runServices() {
        // Drains the application's queue of started service intents; intents that a run starts
        // join the queue and run in the same loop.
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            run(intent);
        }
    }

    private void clickDrawer(String key) {
        // A key's place in hall_names is used as its drawer position; a missing key gives -1.
        int position = Arrays.asList(MainActivity.hall_names).indexOf(key);
        MainActivity.mDrawerList.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private ListView openReminders() {
        clickDrawer("Reminders");
        // The Reminders page is taken as the pager's first child; there must be at least one row
        // for the tests' getChildAt(0) calls.
        ListView list = (ListView) MainActivity.mViewPager.getChildAt(0);
        assertTrue(list.getChildCount() > 0);
        return list;
    }

    /**
     * Returns null until a page holding the now-showing RecyclerView exists, which is why the
     * caller polls.
     */
    private RecyclerView nowShowing() {
        for (int i = 0; i < MainActivity.mViewPager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) MainActivity.mViewPager.getChildAt(i);
            View list = page.getChildAt(0);
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof NowShowingMoviesAdapter) {
                return (RecyclerView) list;
            }
        }
        return null;
    }

    /** Touches the list's row at position from x = 0 to x = dx, as a tap (0) or a swipe. */
    private static void drag(ListView list, int position, int dx) {
        // Converts an adapter position to a child index by subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        // Every event shares one timestamp and sits at y 1; only x changes between DOWN and UP.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 1, 0));
        if (dx != 0) {
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, 1, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Answers the date dialog, then the time dialog it opens, as their Done buttons would; then runs the services. */
    private void pickDateAndTime(Activity host, int year, int month, int day, int hour, int minute) throws Exception {
        // Idles first so the date dialog fragment is committed before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        // The listeners are read from the dialogs' private fields and called directly, in place of
        // pressing Done.
        DatePickerDialog date = (DatePickerDialog) host.getFragmentManager().findFragmentByTag("DatePickerDialogue");
        ((DatePickerDialog.OnDateSetListener) listener(date, "mCallBack")).onDateSet(date, year, month, day);
        // The date answer is what opens the time dialog, so the looper must run before that
        // lookup.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) host.getFragmentManager().findFragmentByTag("TimePickerDialogue");
        ((TimePickerDialog.OnTimeSetListener) listener(time, "mCallback")).onTimeSet(null, hour, minute);
        // Idles so the work posted by the time answer has run before the services are drained.
        ShadowLooper.idleMainLooper();
        runServices();
    }

    /**
     * getDeclaredField looks only at the dialog's exact class, so the field must be declared
     * there, not inherited.
     */
    private static Object listener(Object dialog, String field) throws Exception {
        Field f = dialog.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(dialog);
    }
}
