package teldalio.moview.alarmAndRemeinders;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import teldalio.moview.MoviewApplication;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;

/**
 * Schedules and cancels reminder alarms. Every request carries the tbl_alarm row id as the String
 * extra "alarm_id". POPULATE sets the alarm at the row's alarm_time, CANCEL removes it and marks the
 * row 'C', and FIRE (sent by the alarm itself) posts the reminder and marks the row 'D'. Rows that
 * are still waiting are 'A'.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MoviewDB db = ((MoviewApplication) getApplication()).getDatabaseInstance();
        String alarmId = intent.getStringExtra("alarm_id");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The alarm id is the request code, so each row has its own PendingIntent.
        Intent fire = new Intent(this, AlarmService.class);
        fire.setAction("FIRE");
        fire.putExtra("alarm_id", alarmId);
        PendingIntent pendingIntent = PendingIntent.getService(this, Integer.parseInt(alarmId), fire, PendingIntent.FLAG_UPDATE_CURRENT);

        if ("POPULATE".equals(intent.getAction())) {
            Cursor alarm = db.getReadableDatabase().rawQuery("SELECT alarm_time FROM tbl_alarm WHERE alarm_id = ?", new String[]{alarmId});
            if (alarm.moveToFirst())
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getLong(0), pendingIntent);
            alarm.close();
        } else if ("CANCEL".equals(intent.getAction())) {
            alarmManager.cancel(pendingIntent);
            setStatus(db, alarmId, "C");
        } else if ("FIRE".equals(intent.getAction())) {
            // The hall is named as the drawer names it; a hall missing from tbl_hall shows its key.
            Cursor alarm = db.getReadableDatabase().rawQuery("SELECT a.movie_title, COALESCE(h.hall_name, a.alarm_hall) FROM tbl_alarm a"
                    + " LEFT JOIN tbl_hall h ON h.hall = a.alarm_hall WHERE a.alarm_id = ? LIMIT 1", new String[]{alarmId});
            if (alarm.moveToFirst()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(alarm.getString(0))
                        .setContentText("Showing at " + alarm.getString(1))
                        .setAutoCancel(true);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(alarmId), builder.build());
                setStatus(db, alarmId, "D");
            }
            alarm.close();
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void setStatus(MoviewDB db, String alarmId, String status) {
        ContentValues values = new ContentValues();
        values.put("alarm_status", status);
        db.update("tbl_alarm", values, "alarm_id = ?", new String[]{alarmId});
    }
}
