/*
 * Robolectric tests of push handling: registering the device with the push service through
 * GCMRegistrar and reporting the id to the server that ServerTest provides, then acting on
 * incoming RECEIVE intents according to their msg_type extra. deliver looks up the receiver the
 * manifest declares, calls its onReceive, then runs the GCMService it started until that service
 * stops itself, so each push is fully handled before the asserts. Effects are checked by counting
 * rows in MoviewDB tables, through the shadow NotificationManager, wake locks, toasts and the log.
 * Registration state lives in the "MainActivity" preferences file and GCMRegistrar's own flag, and
 * the tests set or reset both.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import teldalio.moview.gcm.GCMService;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** (a) A first start on Wi-Fi registers with the push service and sends the id to the app's server. */
    @Test
    public void startRegistersTheDeviceAndSendsTheIdToTheServer() throws Exception {
        String id = launchAndAwaitRegistration();
        assertFalse(id.isEmpty());
        // The server must hold exactly this id and nothing else.
        assertEquals(Collections.singleton(id), server.getRegisteredIds());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    /** A stored id is sent as it is when the current version stored it, and replaced when another did. */
    @Test
    public void aStoredIdIsKeptOnlyForTheAppVersionThatStoredIt() throws Exception {
        int current = MainActivity.getAppVersion(app);
        // One round with the id stored under the running version and one under the next version.
        for (int storedVersion : new int[] {current, current + 1}) {
            // Emptying the server and clearing the registered flag makes each round send an id
            // again.
            server.getRegisteredIds().clear();
            GCMRegistrar.setRegisteredOnServer(app, false);
            // Writes the id and its version where registration reads them, as a previous run would
            // have left them.
            gcmPrefs().edit().putString("registration_id", "stored-id").putInt("appVersion", storedVersion).commit();
            String id = launchAndAwaitRegistration();
            assertEquals(Collections.singleton(id), server.getRegisteredIds());
            if (storedVersion == current) {
                assertEquals("stored-id", id);
            } else {
                // A stored id from another version is not reused, and a fresh id is sent instead.
                assertNotEquals("stored-id", id);
            }
        }
    }

    /** (c) An unregistration from the push service reaches the app's server. */
    @Test
    public void unregistrationIsToldToTheServer() throws Exception {
        String id = launchAndAwaitRegistration();
        // The push service reports an unregistration as a REGISTRATION intent with an
        // "unregistered" extra.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", id));
        assertTrue(server.getRegisteredIds().isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    /** (b) A push with any other text loads the server's new content and posts a notification. */
    @Test
    public void newContentPushLoadsTheServersContentAndNotifies() throws Exception {
        push("new movies");
        // The new content fills both the movie and the trailer tables.
        assertTrue(count("tbl_movie") > 0);
        assertTrue(count("tbl_trailer") > 0);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // The notification shows the push's own text.
        assertEquals("new movies", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** (b) A "message" push is shown to MainActivity, which wakes the device for it. */
    @Test
    public void messagePushReachesMainActivity() throws Exception {
        TestSupport.launch("tz");
        // Clears earlier wake locks so the latest one must come from this push.
        ShadowPowerManager.clearWakeLocks();
        push("message");
        TestSupport.waitUntil(() -> ShadowPowerManager.getLatestWakeLock() != null);
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // Acquired exactly once and released again.
        assertEquals(1, shadowOf(wake).getTimesHeld());
        assertFalse(wake.isHeld());
    }

    /** Which push empties or drops which tables: movies, trailers, and for "drop all" every table. */
    @Test
    public void eachPushEmptiesOrDropsTheTablesItNames() throws Exception {
        Object[][] cases = {
            // message, movies left, trailers left, halls left
            {"empty trailers", true, false, true},
            {"empty movies", false, true, true},
            {"empty all", false, false, true},
            {"drop all", false, false, false},
            {"drop movies", false, true, true},
            {"drop trailers", true, false, true},
        };
        for (Object[] c : cases) {
            // Reloads all content before each case, so every case starts with all three tables
            // filled.
            push("new content");
            push((String) c[0]);
            assertEquals(c[0] + " movies", c[1], count("tbl_movie") > 0);
            assertEquals(c[0] + " trailers", c[2], count("tbl_trailer") > 0);
            // Only "drop all" also leaves the hall table without rows.
            assertEquals(c[0] + " halls", c[3], count("tbl_hall") > 0);
        }
    }

    /** With all movies off, a new-content push notifies only when a genre is on. */
    @Test
    public void withAllMoviesOffOnlyAGenreBringsANotification() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (boolean horror : new boolean[] {true, false}) {
            // With all_movies off, the horror genre alone decides whether a notification is
            // posted.
            prefs.edit().putBoolean("all_movies", false).putBoolean("horror", horror).commit();
            // Cancelling first means each round counts only its own notification.
            notificationManager().cancelAll();
            push("update");
            List<Notification> posted = notifications();
            assertEquals(horror ? 1 : 0, posted.size());
            if (horror) {
                assertEquals("Your favourite movies are now available", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }

    /** (d) SEND FEEDBACK in the drawer shows the feedback dialog, which takes a comment. */
    @Test
    public void sendFeedbackShowsTheFeedbackDialogAndTakesAComment() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");
        // The position comes from MainActivity.hall_names, and the click passes no row view.
        int position = Arrays.asList(MainActivity.hall_names).indexOf("SEND FEEDBACK");
        MainActivity.mDrawerList.performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        // Gathers every text under the dialog while finding its comment field.
        EditText comment = collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("Thank you for using Moview. We would love to hear from you."));
        assertEquals("Type your feedback here...", comment.getHint().toString());

        comment.setText("More cinemas in Arusha, please");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the toast posted after sending is shown.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Thank you so much!", ShadowToast.getTextOfLatestToast());
        // The comment text is written to the log under the FeedbackDialog tag.
        assertTrue(ShadowLog.getLogsForTag("FeedbackDialog").get(0).msg.contains("More cinemas in Arusha, please"));
    }

    /** Starts MainActivity on Wi-Fi and waits until the stored id has reached the app's server. */
    private String launchAndAwaitRegistration() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected before the launch starts registration.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int current = MainActivity.getAppVersion(app);
        TestSupport.launch("tz");
        // All three conditions must hold: registered flag set, server not empty, and the stored
        // version equal to the running one, so an id stored under another version does not end the
        // wait.
        TestSupport.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app) && !server.getRegisteredIds().isEmpty()
                && gcmPrefs().getInt("appVersion", -1) == current);
        // The id that was sent is the one stored under registration_id.
        return gcmPrefs().getString("registration_id", "");
    }

    private SharedPreferences gcmPrefs() {
        // The "MainActivity" preferences file holds registration_id and appVersion.
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private void push(String msgType) throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg_type", msgType));
    }

    /** Hands the intent to the receiver the manifest declares for it and runs the service it starts. */
    private void deliver(Intent intent) throws Exception {
        // The category and package must match the receiver's intent filter, otherwise the query
        // finds nothing.
        intent.addCategory("teldalio.moview").setPackage("teldalio.moview");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // The receiver is built with its no-argument constructor, by reflection from the class the
        // manifest names.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
        // The receiver must start GCMService, and the intent it started drives the service built
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the intent with start id 1.
        GCMService service = Robolectric.buildService(GCMService.class, started).create().startCommand(0, 1).get();
        // The service handles the intent off the main thread, so waiting until it stops itself is
        // what makes the push complete.
        TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private int count(String table) {
        // Opens a new database helper for each count and closes it afterwards.
        MoviewDB db = new MoviewDB(app);
        int n = db.query("SELECT * FROM " + table).getCount();
        db.close();
        return n;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** Appends the texts under the view and returns the last text field found. */
    private static EditText collect(View view, StringBuilder texts) {
        // An EditText is also a TextView, so a field's own text is added to the collected texts as
        // well.
        EditText field = view instanceof EditText ? (EditText) view : null;
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Walks the children depth first; the loop runs only when the view is a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = collect(((ViewGroup) view).getChildAt(i), texts);
            // A field found later replaces an earlier one, so the last field in traversal order is
            // returned.
            field = found != null ? found : field;
        }
        return field;
    }
}
