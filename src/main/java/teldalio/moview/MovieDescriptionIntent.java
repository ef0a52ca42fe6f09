package teldalio.moview;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import teldalio.moview.alarmAndRemeinders.AlarmService;

/**
 * A now-showing or coming-soon movie of a hall: poster, details, cast, synopsis and trailer, and a
 * reminder for it. Extras (from the card adapters): title, synopsis, starrings (comma-separated),
 * directors, duration, age, type, youtube_id, hall (the tbl_hall.hall key), start_date and
 * poster_name; screen_shots, movie_id and position are sent too but not shown.
 */
public class MovieDescriptionIntent extends DescriptionActivity {

	private MoviewDB db;
	private String title;
	private String hall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_movie_description);

		db = ((MoviewApplication) getApplication()).getDatabaseInstance();

		final Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		hall = bundle.getString("hall");
		setTitle(title);

		Glide.with(this).load("http://www.mschedule-tz.appspot.com/download?key=" + bundle.getString("poster_name"))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.placeholder_movies)
				.into((ImageView) findViewById(R.id.movie_poster));

		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.movie_type)).setText(bundle.getString("type") + " | " + bundle.getString("age"));
		((TextView) findViewById(R.id.release_duration)).setText(bundle.getString("start_date") + " | " + bundle.getString("duration"));
		((TextView) findViewById(R.id.directors)).setText(getString(R.string.movie_details_director, bundle.getString("directors")));
		showCast(bundle.getString("starrings"));
		showSynopsis(bundle.getString("synopsis"));
		showTrailer(bundle.getString("youtube_id"));

		findViewById(R.id.set_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickReminderTime();
			}
		});
	}

	/** The date picker first, then the time picker, as the Reminders screen changes a reminder. */
	private void pickReminderTime() {
		Calendar now = Calendar.getInstance();
		DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
				Calendar now = Calendar.getInstance();
				TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout, int hrs, int min) {
						Calendar c = Calendar.getInstance();
						c.set(year, monthOfYear, dayOfMonth, hrs, min, 0);
						c.set(Calendar.MILLISECOND, 0);
						addReminder(c.getTimeInMillis());
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show(getFragmentManager(), "TimePickerDialogue");
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "DatePickerDialogue");
	}

	/**
	 * Stores and schedules the reminder as CustomArrayAdapter does a changed one: the movie's
	 * active alarms for this hall are cancelled, the new row is inserted and AlarmService is told
	 * to POPULATE it.
	 */
	private void addReminder(long millis) {
		Cursor oldAlarms = db.getReadableDatabase().rawQuery("SELECT alarm_id FROM tbl_alarm WHERE movie_title = ? AND alarm_hall = ? AND alarm_status = 'A'", new String[]{title, hall});
		while (oldAlarms.moveToNext()) {
			Intent stopAlarm = new Intent(this, AlarmService.class);
			stopAlarm.putExtra("alarm_id", String.valueOf(oldAlarms.getInt(0)));
			stopAlarm.setAction("CANCEL");
			startService(stopAlarm);
		}
		oldAlarms.close();

		ContentValues alarm = new ContentValues();
		alarm.put("movie_title", title);
		alarm.put("alarm_hall", hall);
		alarm.put("alarm_status", "A");
		alarm.put("alarm_time", millis);
		long alarmId = db.insert("tbl_alarm", null, alarm);

		Intent startAlarm = new Intent(this, AlarmService.class);
		startAlarm.putExtra("alarm_id", String.valueOf(alarmId));
		startAlarm.setAction("POPULATE");
		startService(startAlarm);
		Toast.makeText(this, R.string.movie_details_reminder_set, Toast.LENGTH_SHORT).show();
	}
}
