/*
 * Binds reminder items to list rows. Each row shows a movie's title, daily and Sunday show times,
 * hall name, poster and reminder time, plus a collapsible section whose open state and measured
 * height live in the item. The touch listener passed in is attached to every row, and each item is
 * registered as its section's size listener, so heights are kept when rows are reused. Tapping the
 * change link opens a date dialog and then a time dialog. The chosen moment is written to the row,
 * active alarms for the same title and hall are sent to AlarmService to cancel, and a new alarm
 * row is inserted and sent to AlarmService.
 */
package teldalio.moview.remindersExandingListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import teldalio.moview.MainActivity;
import teldalio.moview.MoviewDB;
import teldalio.moview.alarmAndRemeinders.AlarmService;

public class CustomArrayAdapter extends ArrayAdapter<ExpandableListItem> {
    /**
     * Maps each item to its index in the list at construction time; getItemId reads ids only from
     * here, so only items present when the adapter was built have an entry.
     */
    HashMap<ExpandableListItem, Integer> mIdMap = new HashMap<ExpandableListItem, Integer>();
    private List<ExpandableListItem> mData;
    private int mLayoutViewResourceId;
    View.OnTouchListener mTouchListener;
    /**
     * Reassigned on every getView call, so it points to the most recently bound row; the click
     * handler uses its own captured reference instead.
     */
    private TextView reminderTime; //reminder time text view
    /**
     * Opened once per adapter and used by the time callback to read and write tbl_alarm.
     */
    private MoviewDB db;

    //reminder time variables
    private int reminderYear;
    /**
     * Shared by every row's dialogs: the date callback fills year, month and day, and the time
     * callback adds hour and minute before building the alarm time, so the date must be set first,
     * which the nesting of the dialogs ensures.
     */
    private int reminderMonth;
    private int reminderDay;
    private int reminderHour;
    private int reminderMin;

    /**
     * Keeps the caller's list as mData, so getView and getAlarmID read positions from it directly;
     * the loop assigns ids 0 to n-1 in list order.
     */
    public CustomArrayAdapter(Context context, int layoutViewResourceId,
                              List<ExpandableListItem> data, View.OnTouchListener touchListener) {
        super(context, layoutViewResourceId, data);
        db = new MoviewDB(context);
        mData = data;
        mLayoutViewResourceId = layoutViewResourceId;
        mTouchListener = touchListener;
        for (int i = 0; i < mData.size(); i++)
            mIdMap.put(mData.get(i), i);
    }

    /**
     * Returns the index recorded for this item in the constructor, so the id is tied to the item
     * rather than to its current position.
     */
    @Override
    public long getItemId(int position) {
        ExpandableListItem item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Reuses convertView when given, otherwise inflates the layout; every view property below is
     * set on each call because a recycled row still carries the previous item's text, visibility
     * and listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ExpandableListItem object = mData.get(position);

        if (row == null) {
            LayoutInflater inflater = ((Activity) getContext())
                    .getLayoutInflater();
            row = inflater.inflate(mLayoutViewResourceId, parent, false);
        }

        //give the item's container its collapsed height
        LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.parent_list_view_item);
        // The outer container is pinned to the item's collapsed height; the expanding part gets
        // its own height further down.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, object.getCollapsedHeight());
        linearLayout.setLayoutParams(lp2);

        TextView movieTitle_TV = (TextView) row.findViewById(R.id.title);
        movieTitle_TV.setText(object.getTitle());

        //daily show time
        TextView movie_show_time_title = (TextView) row.findViewById(R.id.show_time_title);
        TextView movie_show_time = (TextView) row.findViewById(R.id.show_time);
        movie_show_time.setTypeface(MainActivity.Rosario_Regular);
        movie_show_time_title.setTypeface(MainActivity.Rosario_Regular);
        // Only an empty string hides the daily time, and the title and value are shown or hidden
        // together.
        if (!object.getShowTime().equals("")) {
            movie_show_time.setText(object.getShowTime());
            movie_show_time_title.setVisibility(View.VISIBLE);
            movie_show_time.setVisibility(View.VISIBLE);
        } else { //if item has no daily show time
            movie_show_time_title.setVisibility(View.GONE);
            movie_show_time.setVisibility(View.GONE);
        }

        //special sunday show time
        TextView sunday_show_time_title = (TextView) row.findViewById(R.id.sunday_show_time_title);
        TextView sunday_show_time = (TextView) row.findViewById(R.id.sunday_show_time);
        sunday_show_time_title.setTypeface(MainActivity.Rosario_Regular);
        sunday_show_time.setTypeface(MainActivity.Rosario_Regular);
        // The Sunday time counts as missing when it is null, empty or the literal text "null".
        if (object.getSundayShowTime() != null && !object.getSundayShowTime().equals("") && !object.getSundayShowTime().equals("null")) {
            sunday_show_time.setText(object.getSundayShowTime());
            sunday_show_time_title.setVisibility(View.VISIBLE);
            sunday_show_time.setVisibility(View.VISIBLE);
        } else { //if item has no special sunday show time
            sunday_show_time_title.setVisibility(View.GONE);
            sunday_show_time.setVisibility(View.GONE);
        }

        //movie hall of showing
        TextView movie_hall_TV = (TextView) row.findViewById(R.id.movie_hall);
        movie_hall_TV.setTypeface(MainActivity.Rosario_Regular);
        // If no name matches, i stays 0 and the first drawer entry is shown; if several match, the
        // last one wins. hall_names and DrawerList are read as parallel arrays, e.g. a hall equal
        // to hall_names[2] displays DrawerList[2].
        int i = 0; //index of correct hall name
        int hall_list_index = 0;
        for (String hallName : MainActivity.hall_names) {
            if (object.getHall().equals(hallName))
                i = hall_list_index;
            hall_list_index++;
        }

        movie_hall_TV.setText(MainActivity.DrawerList[i]);

        //movie reminder time
        reminderTime = (TextView) row.findViewById(R.id.reminderTime);
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(object.getTime());

        // Example: 9:07 on March 5 gives "5 ", then " MARCH,", then " 09:" and "07", i.e. "5
        // MARCH, 09:07"; the year is not shown.
        String date = String.valueOf(cl.get(Calendar.DAY_OF_MONTH)) + " ";
        switch (cl.get(Calendar.MONTH)) {
            case 0:
                date += " JANUARY,";
                break;
            case 1:
                date += " FEBRUARY,";
                break;
            case 2:
                date += " MARCH,";
                break;
            case 3:
                date += " APRIL,";
                break;
            case 4:
                date += " MAY,";
                break;
            case 5:
                date += " JUN,";
                break;
            case 6:
                date += " JULY,";
                break;
            case 7:
                date += " AUGUST,";
                break;
            case 8:
                date += " SEPTEMBER,";
                break;
            case 9:
                date += " OCTOBER,";
                break;
            case 10:
                date += " NOVEMBER,";
                break;
            case 11:
                date += " DECEMBER,";
                break;
        }

        // Hours and minutes below 10 get a leading zero, so each clock part is two digits.
        if (cl.get(Calendar.HOUR_OF_DAY) < 10)
            date += " 0" + cl.get(Calendar.HOUR_OF_DAY) + ":";
        else
            date += " " + cl.get(Calendar.HOUR_OF_DAY) + ":";
        if (cl.get(Calendar.MINUTE) < 10)
            date += "0" + cl.get(Calendar.MINUTE);
        else
            date += cl.get(Calendar.MINUTE);

        reminderTime.setText(date);

        //movie reminder details
        final TextView movie_reminder_details = (TextView) row.findViewById(R.id.reminderTime);
        movie_reminder_details.setTypeface(MainActivity.Roboto_Condensed);

        //movie poster image
        ImageView movie_poster_IV = (ImageView) row.findViewById(R.id.movie_poster);

        //placeholder drawable and load animation resource ids
        Glide.with(getContext().getApplicationContext())
                .load(object.getPoster())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(2130837729)
                .animate(2130968614)
                .into(movie_poster_IV);

        //edit reminder button
        TextView editReminder = (TextView) row.findViewById(R.id.change_reminder);
        // Captured as final so the nested callbacks write to this row's view, not to whatever the
        // shared reminderTime field points to later.
        final TextView reminderT = (TextView) row.findViewById(R.id.reminderTime);
        editReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown with the fragment manager held statically in MainActivity; the time dialog
                // only opens from the date callback, so closing this dialog without a date leaves
                // the reminder unchanged.
                DatePickerDialog newDatePickerDialogueFragment = new DatePickerDialog();
                newDatePickerDialogueFragment.show(MainActivity.fragmentManager, "DatePickerDialogue");
                newDatePickerDialogueFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

                        reminderYear = year;
                        reminderMonth = monthOfYear;
                        reminderDay = dayOfMonth;

                        //after setting the date, change the time
                        // newInstance sets up the dialog; one made by the bare constructor throws when shown.
                        Calendar now = Calendar.getInstance();
                        // It opens at the current hour and minute in 24-hour mode; the null
                        // callback is replaced right after show by setOnTimeSetListener.
                        TimePickerDialog newTimerPickerDialogueFragment = TimePickerDialog.newInstance(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                        newTimerPickerDialogueFragment.show(MainActivity.fragmentManager, "TimePickerDialogue");
                        newTimerPickerDialogueFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hrs, int min) {
                                reminderHour = hrs;
                                reminderMin = min;

                                // Short form of the label, e.g. day 5, month 2, 9:07 gives "5" + "
                                // MAR," + "09:" + "07" = "5 MAR,09:07".
                                String date = "";
                                date += reminderDay;

                                switch (reminderMonth) {
                                    case 0:
                                        date += " JAN,";
                                        break;
                                    case 1:
                                        date += " FEB,";
                                        break;
                                    case 2:
                                        date += " MAR,";
                                        break;
                                    case 3:
                                        date += " APR,";
                                        break;
                                    case 4:
                                        date += " MAY,";
                                        break;
                                    case 5:
                                        date += " JUN,";
                                        break;
                                    case 6:
                                        date += " JUL,";
                                        break;
                                    case 7:
                                        date += " AUG,";
                                        break;
                                    case 8:
                                        date += " SEP,";
                                        break;
                                    case 9:
                                        date += " OCT,";
                                        break;
                                    case 10:
                                        date += " NOV,";
                                        break;
                                    case 11:
                                        date += " DEC,";
                                        break;
                                }

                                if (hrs < 10)
                                    date += "0" + hrs + ":";
                                else
                                    date += hrs + ":";
                                if (min < 10)
                                    date += "0" + min;
                                else
                                    date += min;

                                reminderT.setText(date);

                                // update the database with new values
                                Calendar c = Calendar.getInstance();
                                // Calendar.set with five fields leaves seconds and milliseconds as
                                // they were when the Calendar was created here.
                                c.set(reminderYear, reminderMonth, reminderDay, reminderHour, reminderMin);
                                long millis = c.getTimeInMillis();

                                //Get alarms for a certain movie and certain hall that are currently active
                                Cursor oldAlarms = db.query("SELECT * FROM tbl_alarm WHERE movie_title='" + escapeSql(object.getTitle()) + "' AND alarm_hall='" + escapeSql(object.getHall()) + "' AND alarm_status='A'");

                                //if there are alarms active, for certain hall and movie
                                if (oldAlarms != null) {
                                    int alarmCount = oldAlarms.getCount();

                                    // Each matched alarm gets a CANCEL intent carrying its
                                    // alarm_id as a string; this code does not change those rows
                                    // itself.
                                    for (int i = 0; i < alarmCount; i++) {
                                        oldAlarms.moveToPosition(i);
                                        Intent stopAlarm = new Intent(getContext(), AlarmService.class);
                                        stopAlarm.putExtra("alarm_id", String.valueOf(oldAlarms.getInt(oldAlarms.getColumnIndex("alarm_id"))));
                                        stopAlarm.setAction("CANCEL");
                                        getContext().startService(stopAlarm);
                                    }
                                    oldAlarms.close();
                                }

                                //add new alarm to database
                                db.execQuery("INSERT INTO  tbl_alarm (movie_title,alarm_hall,alarm_status,alarm_time ) VALUES( '" + escapeSql(object.getTitle()) + "','" + escapeSql(object.getHall()) + "','A','" + millis + "')");

                                //the newly added alarm is the last row
                                Cursor newAlarm = db.query("SELECT * FROM tbl_alarm");
                                // Position count-1 is read as the inserted row, e.g. with 4 rows
                                // the cursor moves to position 3; its alarm_id is then sent to
                                // AlarmService with the POPULATE action.
                                int addedItem = newAlarm.getCount() - 1;
                                newAlarm.moveToPosition(addedItem);
                                Intent startAlarm = new Intent(getContext(), AlarmService.class);
                                startAlarm.putExtra("alarm_id", String.valueOf(newAlarm.getInt(newAlarm.getColumnIndex("alarm_id"))));
                                newAlarm.close();
                                startAlarm.setAction("POPULATE");
                                getContext().startService(startAlarm);
                            }
                        });

                    }

                });

            }
        });

        // The row wraps its content, so its height comes from its children rather than a fixed
        // value.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        ExpandingLayout expandingLayout = (ExpandingLayout) row.findViewById(R.id.expanding_layout);
        // The item's stored height (-1 until measured) goes to the layout, and the item becomes
        // its size listener, so a newly measured height is saved back through onSizeChanged.
        expandingLayout.setExpandedHeight(object.getExpandedHeight());
        expandingLayout.setSizeChangedListener(object);

        // Visibility follows the item's flag on every bind, so a recycled row that was open for
        // another item is closed again.
        if (!object.isExpanded())
            expandingLayout.setVisibility(View.GONE);
        else
            expandingLayout.setVisibility(View.VISIBLE);


        // The same listener object handles touches for every row.
        row.setOnTouchListener(mTouchListener);
        return row;

    }

    //doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example, it's becomes it''s; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads from mData by position, the same list getView binds from.
     */
    public int getAlarmID(int pos) {
        final ExpandableListItem object = mData.get(pos);
        return object.getAlarmId();
    }
}
