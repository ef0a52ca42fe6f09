/*
 * Handles push messages delivered through the GCM base intent service and turns them into local
 * database changes or user notifications. For each message, onMessage reads the notification
 * preferences into the static genre flags and the tone field. It then dispatches on the "msg_type"
 * extra: some values truncate or drop tables, "message" is shown through CommonUtilities, and any
 * other value loads new content and may raise a notification. generateNotification reads the tone
 * that onMessage stored, so it only sees a current value when called after those preference reads.
 */
package teldalio.moview.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import teldalio.moview.MainActivity;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;
import teldalio.moview.serverCommunication.CommonUtilities;
import teldalio.moview.serverCommunication.ServerUtilities;

public class GCMService extends GCMBaseIntentService{

    /**
     * These flags are public static, so every instance and any other class share them. The
     * constructor sets them to false, and onMessage only ever sets them to true.
     */
    public static Boolean all_movies_notifications;
    public static Boolean three_d_notifications;
    public static Boolean animation_notifications;
    public static Boolean action_notifications;
    public static Boolean adventure_notifications;
    public static Boolean horror_notifications;
    public static Boolean comedy_notifications;
    public static Boolean romance_notifications;
    public static Boolean fantasy_notifications;
    public static Boolean dance_notifications;
    public static Boolean family_notifications;
    public static Boolean drama_notifications;
    /**
     * Holds the notification_tone preference. An empty string means the default sound, "silent"
     * means no sound, and any other value is parsed as a sound URI in generateNotification.
     */
    private String tone;

    private SharedPreferences sharedPrefs;


    public GCMService()
    {
        // Resets every shared flag each time the service is constructed, so any flag raised by an
        // earlier instance is cleared again.
        super("337494783388");
        //every new instance starts with all notification flags cleared
        all_movies_notifications = false;
        three_d_notifications = false;
        animation_notifications = false;
        action_notifications = false;
        adventure_notifications = false;
        horror_notifications = false;
        comedy_notifications = false;
        romance_notifications = false;
        fantasy_notifications = false;
        dance_notifications = false;
        family_notifications = false;
        drama_notifications = false;
        tone = "";
    }

    /**
     * Called when the device registers with GCM.
     */
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.d("GCMService", "Sending Registration Id to Moview server");
    }

    /**
     * Called when the device is unregistered.
     */
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d("GCMService", "Device unregistered");
        // Passes the registration id that GCM reports as removed on to ServerUtilities.
        ServerUtilities.unregister(context, regId);
    }

    /**
     * Called when your server sends a message to GCM, and GCM delivers it to
     * the device. If the message has a payload, its contents are available as
     * extras in the intent.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        MoviewDB db = new MoviewDB(context);
        Log.d("GCMService", "message received");

        //getting the shared preferences
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // all_movies defaults to true when the preference was never written, so a fresh install is
        // notified for every movie.
        Log.d("GCMService", "all movies = " + sharedPrefs.getBoolean("all_movies", true));

        //getting which movies to receive notifications for
        if(sharedPrefs.getBoolean("all_movies", true))
        {
            all_movies_notifications = true;
        }

        // If a genre preference is false or missing, the flag is left as it was rather than set to
        // false.
        if(sharedPrefs.getBoolean("three_d", false))
        {
            three_d_notifications = true;
        }

        if(sharedPrefs.getBoolean("action", false))
        {
            action_notifications = true;
        }

        if(sharedPrefs.getBoolean("animation", false))
        {
            animation_notifications = true;
        }

        if(sharedPrefs.getBoolean("adventure", false))
        {
            adventure_notifications = true;
        }

        if(sharedPrefs.getBoolean("horror", false))
        {
            horror_notifications = true;
        }

        if(sharedPrefs.getBoolean("comedy", false))
        {
            comedy_notifications = true;
        }

        if(sharedPrefs.getBoolean("romance", false))
        {
            romance_notifications = true;
        }

        if(sharedPrefs.getBoolean("fantasy", false))
        {
            fantasy_notifications = true;
        }

        if(sharedPrefs.getBoolean("dance", false))
        {
            dance_notifications = true;
        }

        if(sharedPrefs.getBoolean("family", false))
        {
            family_notifications = true;
        }

        if(sharedPrefs.getBoolean("drama", false))
        {
            drama_notifications = true;
        }

        //getting notification tone
        tone = sharedPrefs.getString("notification_tone", "");
        Log.d("GCMService", "the tone uri = " + tone);

        //get the message from server
        String message = intent.getExtras().getString("msg_type");

        if(message != null) {
            Log.d("GCMService", message);
        }

        if(message != null) {
            // Matches are exact and case-sensitive, and the first matching branch wins.
            if(message.equals("empty trailers"))
            {
                db.truncate("tbl_trailer");
            }
            else if(message.equals("empty movies"))
            {
                db.truncate("tbl_movie");
            }
            else if(message.equals("empty all"))
            {
                db.truncate("tbl_trailer");
                db.truncate("tbl_movie");
            }
            else if(message.equals("drop all"))
            {
                Log.d("droping all" , "");
                db.dropAll();
            }
            else if(message.equals("drop movies"))
            {
                // "drop movies" and "drop trailers" truncate the same tables as the "empty"
                // commands. Only "drop all" calls dropAll.
                db.truncate("tbl_movie");
            }
            else if(message.equals("drop trailers"))
            {
                db.truncate("tbl_trailer");
            }
            else if(message.equals("message"))
            {
                // The text passed on is the literal "message", since that is the value matched.
                CommonUtilities.displayMessage(context, message);
            }
            else
            {

                Log.d("GCMService", "loading the content loader");
                // Any unrecognised msg_type is treated as a new-content signal. loadNew runs
                // before any notification is raised.
                ContentLoarder contentLoarder = new ContentLoarder(db);
                contentLoarder.loadNew(context);

                //generate notification
                if (all_movies_notifications == true) {
                    Log.d("GCMService", "before generating all movie notification");
                    // When all_movies is set, the notification text is the raw msg_type value
                    // itself, and the genre flags are not checked.
                    generateNotification(context, message);
                }
                else
                {
                    Log.d("GCMService", "before generating specific notification");
                    // For example, with all_movies false and horror true, the fixed text "Your
                    // favourite movies are now available" is shown. If every flag is false, no
                    // notification is raised.
                    if ((three_d_notifications == true)||(animation_notifications == true)||(action_notifications == true)||
                            (adventure_notifications == true)||(horror_notifications == true)||(comedy_notifications == true)||(romance_notifications == true)||
                            (fantasy_notifications == true)||(dance_notifications == true)||(family_notifications == true)||(drama_notifications == true)) {

                        generateNotification(context, "Your favourite movies are now available");
                    }
                }
                // This runs for every unrecognised msg_type, whether or not a notification was
                // generated.
                CommonUtilities.displayMessage(context, message);
            }
        }

    }

    /**
     * Called when the GCM server tells pending messages have been deleted
     * because the device was idle.
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.d("GCMService", "Received deleted messages notification, count: " + total);
    }

    /**
     * Called when an error has occurred.
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.d("GCMService", "Received error: " + errorId);
    }

    /**
     * Called when a recoverable error has occurred.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d("GCMService", "Received recoverable error: " + errorId);
        // Delegates to the base class, whose return value decides whether the failed operation is
        // retried.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds a notification that opens MainActivity when tapped, using the app name as its title
     * and the given text as its body.
     */
    private void generateNotification(Context context, String message)
    {
        Log.d("GCMService", "generating notification");
        int icon = R.drawable.ic_launcher;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);


        Intent notificationIntent = new Intent(context, MainActivity.class);

        //set intent------------------------------

        android.app.Notification notification;


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in place
        // instead of creating a new one per notification.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setColor and setVisibility are applied only on API 21 and above, where those builder
        // methods exist. The older branch builds the same notification without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = context.getResources().getColor(R.color.colorPrimary);

            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(intent)
                    .build();
        }
        else
        {
            notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(intent)
                    .build();
        }

        // Sets the auto-cancel bit directly on the built object, in addition to the builder call.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The tone value comes from the most recent onMessage call on this instance.
        Log.d("GCMService", "the tone uri before ringing = " + tone);

        //set ringtone-----------------------------
        if(tone.equals(""))
        {
            Log.d("GCMService", "playing the default tone");
            // An empty tone falls back to the system default sound.
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        else if(!tone.equals("silent")) {
            // Any tone other than "" or "silent" is treated as a URI string. "silent" matches
            // neither branch, so no sound is set.
            notification.sound = Uri.parse(tone);
            Log.d("GCMService", "playing a custom tone");
        }

        // Default vibration is added whichever tone branch ran, including "silent".
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 means each new notification replaces the previous one rather than
        // stacking.
        nm.notify(0, notification);
    }
}
