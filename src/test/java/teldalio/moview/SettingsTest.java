/*
 * Tests the settings screen (Notifications) that MainActivity opens from its drawer: the country
 * choice sent back as a result, the picked tone, and the all-movies and genre preferences.
 * Robolectric does not start the screen itself, so openSettings captures the intent MainActivity
 * asks for and builds the activity from it. Results go back to MainActivity only through
 * receiveResult. Preferences are checked in the default SharedPreferences of the application
 * context.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import teldalio.moview.mscheduleSettings.Notifications;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    /**
     * Each entry names both a preference key and a checkbox id; assertGenres looks up the view by
     * the same name.
     */
    private static final String[] GENRES = {"three_d", "animation", "action", "adventure", "horror", "comedy",
            "romance", "fantasy", "dance", "family", "drama"};

    private MainActivity activity;
    private Intent settingsIntent;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launchLoaded("tz");
    }

    /** Jobs (a) and (b): the chosen country goes back to MainActivity, which lists its halls. */
    @Test
    public void choosingACountryInSettingsListsThatCountrysHalls() throws Exception {
        Notifications settings = openSettings();
        assertEquals(Notifications.class.getName(), settingsIntent.getComponent().getClassName());
        // A "tz" network launch passes Tanzania as the current country.
        assertEquals("Tanzania", settingsIntent.getStringExtra("country"));

        chooseCountry(settings, "Kenya");
        // Pressing home ends the screen and sets the result that the lines below read.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        ShadowActivity result = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("Kenya", result.getResultIntent().getStringExtra("newCountry"));

        // Hands the settings result back to MainActivity under the intent it started with.
        shadowOf(activity).receiveResult(settingsIntent, result.getResultCode(), result.getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Kenya", MainActivity.DefaultCountry);
        // Kenya's first three halls now lead hall_names, and the drawer lists seven entries.
        assertEquals(Arrays.asList("imax", "prestige plaza", "planet media kisumu"), Arrays.asList(MainActivity.hall_names).subList(0, 3));
        assertEquals(7, MainActivity.mDrawerList.getAdapter().getCount());

        // kept as the spinner's choice is: a relaunch lists Kenya and its spinner shows it
        assertEquals("Kenya", prefs().getString("default_country", null));
        // Relaunching on the same "tz" network still lists Kenya, so the stored choice takes the
        // place of the network's country.
        MainActivity relaunched = TestSupport.launchLoaded("tz");
        assertEquals("Kenya", ((Spinner) relaunched.findViewById(R.id.spinner_drawer)).getSelectedItem());
        assertEquals("IMAX", MainActivity.DrawerList[0]);
    }

    /** Job (b)'s other branch: the result carries newCountry only after a new country was chosen. */
    @Test
    public void choosingTheCurrentCountryChangesNothing() throws Exception {
        Notifications settings = openSettings();
        chooseCountry(settings, "Tanzania");
        // Choosing the country already in use only shows the no-change toast.
        assertEquals(settings.getString(R.string.no_change_setting), ShadowToast.getTextOfLatestToast());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        // A result intent is still set, but with RESULT_CANCELED and no newCountry extra.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertNull(shadowOf(settings).getResultIntent().getStringExtra("newCountry"));
    }

    /** Job (c). */
    @Test
    public void pickedToneIsStored() throws Exception {
        Notifications settings = openSettings();
        settings.findViewById(R.id.notification_tone_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picker's answer is fed back as its result, carrying the picked URI in the extra the
        // picker uses.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs().getString("notification_tone", null));
    }

    /** Job (d) and its rules: all movies sets every genre; a genre box writes only its own key. */
    @Test
    public void allMoviesAndGenreBoxesStoreTheirPreferences() throws Exception {
        // Seeded before the screen opens, so it starts with all_movies off, the genre list shown
        // and horror checked.
        prefs().edit().putBoolean("all_movies", false).putBoolean("horror", true).commit();
        Notifications settings = openSettings();
        View genres = settings.findViewById(R.id.specific_movies);
        CheckBox all = (CheckBox) settings.findViewById(R.id.all_movies);
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertTrue(((CheckBox) settings.findViewById(R.id.horror)).isChecked());

        // Turning all_movies on hides the genre list and sets every genre key and box to true;
        // turning it off sets them all to false.
        all.performClick();
        assertEquals(View.GONE, genres.getVisibility());
        assertGenres(settings, true);

        all.performClick();
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertGenres(settings, false);

        // Copied before and after one comedy click: comedy must now be true, and every other key
        // must be unchanged.
        Map<String, ?> before = new HashMap<String, Object>(prefs().getAll());
        settings.findViewById(R.id.comedy).performClick();
        Map<String, Object> after = new HashMap<String, Object>(prefs().getAll());
        assertEquals(true, after.remove("comedy"));
        before.remove("comedy");
        assertEquals(before, after);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    private void assertGenres(Notifications settings, boolean on) {
        // Each default is the opposite of the expected value, so a missing key fails the check.
        assertEquals(on, prefs().getBoolean("all_movies", !on));
        for (String genre : GENRES) {
            assertEquals(genre, on, prefs().getBoolean(genre, !on));
            // Resolves the genre name to a view id in the app's package; an unknown name gives 0.
            int id = settings.getResources().getIdentifier(genre, "id", settings.getPackageName());
            assertEquals(genre, on, ((CheckBox) settings.findViewById(id)).isChecked());
        }
    }

    /** Taps SETTINGS in the drawer and starts the screen it asks for. */
    private Notifications openSettings() throws Exception {
        int position = Arrays.asList(MainActivity.hall_names).indexOf("SETTINGS");
        MainActivity.mDrawerList.performItemClick(null, position, position);
        // MainActivity may ask for the screen from posted work, so this polls and keeps the first
        // intent seen, which must use request code 1.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                if (started != null) {
                    assertEquals(1, started.requestCode);
                    settingsIntent = started.intent;
                }
                return settingsIntent != null;
            }
        });
        return Robolectric.buildActivity(Notifications.class, settingsIntent).setup().get();
    }

    /**
     * Picks the country by its label from the list dialog; a label that is missing gives index -1.
     */
    private static void chooseCountry(Notifications settings, String country) {
        settings.findViewById(R.id.select_country).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(country));
        ShadowLooper.idleMainLooper();
    }
}
