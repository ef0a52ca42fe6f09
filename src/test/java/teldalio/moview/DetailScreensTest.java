/*
 * Robolectric tests open the detail screens from MainActivity's cards, floating button and menu,
 * or start them directly with the extras a card sends. A card is reached by selecting a drawer
 * entry, waiting until MainActivity.hall matches it, then finding the card's text inside the page
 * whose adapter has the given class. The tap is made on the nearest clickable ancestor, and the
 * intent it started is checked for the expected screen and then used to build that screen. The
 * player tests register a resolver for the YouTube player action, and thumbnails are checked as
 * files named "THUMBS" plus the video id in the cache directory.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import teldalio.moview.adapters.cardAdapters.CommingSoonMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.NowShowingMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.TopTenTrailerCardAdapter;
import teldalio.moview.adapters.cardAdapters.TrailerCardAdapter;
import teldalio.moview.mscheduleSettings.LegalIssues;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends ServerTest {

    /**
     * Drawer positions in the Tanzania list: hall names fill 0 to 3 and the Hottest Trailers entry
     * sits at 4.
     */
    private static final int CINEPLEX = 1;
    private static final int MCITY = 2;
    private static final int TRAILERS = 4;
    /**
     * The action a trailer tap must start, and the action installPlayer makes resolvable.
     */
    private static final String PLAYER = "com.google.android.youtube.api.StandalonePlayerActivity.START";

    /** Picks the drawer entry and waits until the pager shows it. */
    private static void select(int entry) throws Exception {
        MainActivity.mDrawerList.performItemClick(null, entry, entry);
        TestSupport.waitUntil(() -> MainActivity.hall.equals(MainActivity.hall_names[entry]));
    }

    /** Taps the card showing the text in the entry's list of that adapter; returns the screen it starts. */
    private static <T extends Activity> T openCard(MainActivity main, int entry, Class<?> list, String text, Class<T> screen) throws Exception {
        // Selection is skipped when the pager already shows the entry, so a second card on the
        // same page opens without another drawer click.
        if (!MainActivity.hall.equals(MainActivity.hall_names[entry])) {
            select(entry);
        }
        TestSupport.waitUntil(() -> card(list, text) != null);
        View card = card(list, text);
        // The matched text is often a child of the card, so the climb stops at the nearest
        // ancestor that has a click listener.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        return start(screen, next(main, screen));
    }

    private static View card(Class<?> list, String text) {
        for (int i = 0; i < MainActivity.mViewPager.getChildCount(); i++) {
            View page = ((ViewGroup) MainActivity.mViewPager.getChildAt(i)).getChildAt(0);
            // An exact class match, unlike instanceof, keeps NowShowingMoviesAdapter and
            // CommingSoonMoviesAdapter pages apart.
            if (page instanceof RecyclerView && ((RecyclerView) page).getAdapter().getClass() == list) {
                return find(page, text);
            }
        }
        return null;
    }

    private static Intent next(Activity from, Class<?> screen) {
        // The shadow hands back the next intent started from this activity, and the class check
        // fails the test when the tap opened a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling the main looper runs work the screen posted during setup, so views it fills that
        // way are ready for the assertions.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView, in child order, whose whole text
        // equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The extras a movie card sends. */
    private static Intent movie(String synopsis) {
        return new Intent().putExtra("title", "River of Stars").putExtra("hall", "cineplex").putExtra("poster_name", "poster101")
                .putExtra("type", "Drama").putExtra("age", "PG").putExtra("start_date", "2016-03-04").putExtra("duration", "112 min")
                .putExtra("directors", "Juma Ndege").putExtra("starrings", "Amani Mwita").putExtra("synopsis", synopsis)
                .putExtra("youtube_id", "rvStars0101");
    }

    /** Lets the YouTube app's player answer the player intent. */
    private static void installPlayer() {
        // Without this resolve info nothing answers the player intent, which is the case
        // playerIntentNothingResolvesShowsTheServiceMissingDialog relies on.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "com.google.android.youtube.api.StandalonePlayerActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(PLAYER).setPackage("com.google.android.youtube"), player);
    }

    /** Taps the thumbnail; returns the player intent started for result 31. */
    private static Intent play(Activity screen) {
        screen.findViewById(R.id.trailerThumbView).performClick();
        // The player must be started for a result, since failedPlayerStartReportsItsReason feeds
        // results back under request code 31.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PLAYER, started.intent.getAction());
        assertEquals("com.google.android.youtube", started.intent.getPackage());
        assertEquals(31, started.requestCode);
        return started.intent;
    }

    private static boolean dialogShows(String reason) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent alert dialog is checked, and it must still be showing with the
        // reason in its message.
        return dialog.isShowing() && shadowOf(dialog).getMessage().toString().contains(reason);
    }

    private static File thumb(String videoId) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "THUMBS" + videoId);
    }

    /** Opens Cineplex and taps the floating button's option. */
    private static Intent fabOption(int option, Class<?> screen) throws Exception {
        MainActivity main = TestSupport.launchLoaded("tz");
        select(CINEPLEX);
        // The floating button is tapped first so that its option buttons can be clicked.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(option).performClick();
        return next(main, screen);
    }

    @Test
    public void nowShowingCardOpensTheMoviesDetails() throws Exception {
        MovieDescriptionIntent screen = openCard(TestSupport.launchLoaded("tz"), CINEPLEX, NowShowingMoviesAdapter.class, "River of Stars", MovieDescriptionIntent.class);
        assertEquals("River of Stars", text(screen, R.id.title));
        assertEquals("Drama | PG", text(screen, R.id.movie_type));
        assertEquals("2016-03-04 | 112 min", text(screen, R.id.release_duration));
        assertTrue(text(screen, R.id.directors).contains("Juma Ndege"));
        assertEquals("A fisherman's daughter sails after her missing father.", text(screen, R.id.synopsis_text));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.starring_list)).getChildCount());
    }

    @Test
    public void trailerCardsOnBothTrailersPagesOpenTheTrailersDetails() throws Exception {
        MainActivity main = TestSupport.launchLoaded("tz");
        TrailerDescriptionIntent latest = openCard(main, TRAILERS, TrailerCardAdapter.class, "Dance Floor", TrailerDescriptionIntent.class);
        assertEquals("Dance, Romance", text(latest, R.id.movie_type));
        // Any non-digit text may surround 92, so the duration's unit wording is not fixed, only
        // the date and the number.
        assertTrue(text(latest, R.id.release_duration).matches("2016-05-20 \\| \\D*92\\D*"));
        assertTrue(text(latest, R.id.directors).contains("Tom Reyes"));
        assertEquals("A school crew enters the national final.", text(latest, R.id.synopsis_text));
        assertNotNull(find(latest.findViewById(R.id.starring_list), "Grace Njeri"));

        // The same page also holds the most-viewed list, so the second card is looked up in the
        // TopTenTrailerCardAdapter page without selecting the entry again.
        TrailerDescriptionIntent mostViewed = openCard(main, TRAILERS, TopTenTrailerCardAdapter.class, "Echoes", TrailerDescriptionIntent.class);
        assertEquals("Echoes", text(mostViewed, R.id.title));
        assertTrue(text(mostViewed, R.id.release_duration).contains("4875"));
    }

    @Test
    public void trailerThumbnailIsStoredAndPlaysItsVideoOnBothScreens() throws Exception {
        installPlayer();
        MainActivity main = TestSupport.launchLoaded("tz");
        MovieDescriptionIntent movie = openCard(main, MCITY, CommingSoonMoviesAdapter.class, "Night Runner", MovieDescriptionIntent.class);
        // Opening the movie screen alone stores the thumbnail file, before any tap on it.
        assertTrue(thumb("nightRun104").isFile());
        assertEquals("nightRun104", play(movie).getStringExtra("video_id"));

        // Back on the main screen the card's scene transition no longer holds its layout (Robolectric plays no return).
        ((ViewGroup) main.getWindow().getDecorView()).suppressLayout(false);
        TrailerDescriptionIntent trailer = openCard(main, TRAILERS, TrailerCardAdapter.class, "Dance Floor", TrailerDescriptionIntent.class);
        assertTrue(thumb("danceFlT001").isFile());
        assertEquals("danceFlT001", play(trailer).getStringExtra("video_id"));
    }

    @Test
    public void castNameOpensTheActorWithTheMovieDatabasesProfileImage() throws Exception {
        MovieDescriptionIntent movie = openCard(TestSupport.launchLoaded("tz"), CINEPLEX, NowShowingMoviesAdapter.class, "River of Stars", MovieDescriptionIntent.class);
        find(movie.findViewById(R.id.starring_list), "Amani Mwita").performClick();
        ActorDetailsActivity actor = start(ActorDetailsActivity.class, next(movie, ActorDetailsActivity.class));
        assertEquals("Amani Mwita", actor.getTitle().toString());
        ImageView image = (ImageView) actor.findViewById(R.id.actorDetailsImage);
        // the stand-in's image for the profile path, which Glide crops to fill the view; the placeholder does not
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth()
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == image.getHeight());

        // No hit: nothing is loaded and the image stays as the layout has it.
        ImageView missing = (ImageView) start(ActorDetailsActivity.class, new Intent().putExtra("name", "Juma Ndege")).findViewById(R.id.actorDetailsImage);
        // Counting down on AsyncTask's serial executor means every task queued on it earlier has
        // finished once the latch opens; idling the looper then runs what those tasks posted back.
        CountDownLatch searched = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        assertTrue(searched.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertNull(missing.getTag());
        assertNull(missing.getDrawable());
    }

    @Test
    public void priceOptionShowsTheCurrentHallsTicketPrice() throws Exception {
        PriceDialog price = start(PriceDialog.class, fabOption(R.id.fab_price, PriceDialog.class));
        assertEquals("Cineplex", text(price, R.id.price_hall_name));
        // The price is the one held for Cineplex, the hall selected before the button was tapped.
        assertEquals("TSh 10,000", text(price, R.id.price_value));
    }

    @Test
    public void mapOptionShowsTheCurrentHallWithAMarkerThenClosesIn() throws Exception {
        // Only create runs at first, so the camera and marker are checked before the screen starts
        // and moves the camera in.
        ActivityController<MapDialogue> controller = Robolectric.buildActivity(MapDialogue.class, fabOption(R.id.fab_map, MapDialogue.class)).create();
        GoogleMap map = ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
        assertEquals("Cineplex", text(controller.get(), R.id.map_title));
        assertEquals("-6.7738,39.2405 zoom 11.0 tilt 30.0", camera(map));
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals("Cineplex at -6.7738,39.2405", marker.getTitle() + " at " + marker.getPosition().latitude + "," + marker.getPosition().longitude);

        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        // Starting and resuming the screen moves the camera from zoom 11, tilt 30 to zoom 17, tilt
        // 46 on the same point.
        assertEquals("-6.7738,39.2405 zoom 17.0 tilt 46.0", camera(map));

        // a volume key is left to the system; Back closes the screen
        assertFalse(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(controller.get().isFinishing());
        assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(controller.get().isFinishing());
    }

    private static String camera(GoogleMap map) {
        CameraPosition c = map.getCameraPosition();
        // Float and double values print in Java's default form, so zoom 11 reads "11.0" in the
        // expected strings.
        return c.target.latitude + "," + c.target.longitude + " zoom " + c.zoom + " tilt " + c.tilt;
    }

    @Test
    public void legalMenuItemOpensTheLegalText() throws Exception {
        MainActivity main = TestSupport.launchLoaded("tz");
        // The menu item is clicked through the shadow, so the options menu never has to be opened.
        shadowOf(main).clickMenuItem(R.id.legal_issues);
        LegalIssues legal = start(LegalIssues.class, next(main, LegalIssues.class));
        assertEquals(legal.getString(R.string.legal_issues_title), legal.getSupportActionBar().getTitle().toString());
        assertNotNull(find(legal.getWindow().getDecorView(), legal.getString(R.string.legal_issues_text)));
    }

    @Test
    public void storedThumbnailIsReadBackInsteadOfLoaded() throws Exception {
        thumb("rvStars0101").getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb("rvStars0101"))) {
            // A 40-by-30 PNG is written where the screen looks for this video's thumbnail before
            // it starts.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long length = thumb("rvStars0101").length();
        MovieDescriptionIntent screen = start(MovieDescriptionIntent.class, movie("x"));
        assertEquals(40, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.youtube_view)).getDrawable()).getBitmap().getWidth());
        // A width of 40 and an unchanged file length show the screen read the stored file rather
        // than loading and rewriting it.
        assertEquals(length, thumb("rvStars0101").length());
    }

    @Test
    public void playerIntentNothingResolvesShowsTheServiceMissingDialog() throws Exception {
        MovieDescriptionIntent screen = start(MovieDescriptionIntent.class, movie("x"));
        screen.findViewById(R.id.trailerThumbView).performClick();
        // With no resolver installed the tap starts nothing, and the screen shows a dialog naming
        // SERVICE_MISSING instead.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(dialogShows("SERVICE_MISSING"));
    }

    @Test
    public void emptySynopsisHidesTextAndHeadingOnBothScreens() throws Exception {
        Activity movie = start(MovieDescriptionIntent.class, movie(""));
        Activity trailer = start(TrailerDescriptionIntent.class, new Intent().putExtra("title", "Echoes").putExtra("type", "Fantasy")
                .putExtra("starring", "Grace Njeri").putExtra("director", "Lena Hart").putExtra("trailers", "echoesT0001")
                .putExtra("no_views", "4875").putExtra("release_date", "2016-05-13").putExtra("synopsis", "").putExtra("color", R.color.accent));
        for (Activity screen : new Activity[]{movie, trailer}) {
            assertEquals(View.GONE, screen.findViewById(R.id.synopsis_text).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.synopsis_title).getVisibility());
        }
    }

    @Test
    public void failedPlayerStartReportsItsReason() throws Exception {
        installPlayer();
        MovieDescriptionIntent screen = start(MovieDescriptionIntent.class, movie("x"));
        Intent player = play(screen);
        // A cancelled result carrying NETWORK_ERROR is reported in a toast.
        shadowOf(screen).receiveResult(player, Activity.RESULT_CANCELED, new Intent().putExtra("initialization_result", "NETWORK_ERROR"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NETWORK_ERROR"));

        // SERVICE_VERSION_UPDATE_REQUIRED is shown in a dialog instead of a toast.
        shadowOf(screen).receiveResult(player, Activity.RESULT_CANCELED, new Intent().putExtra("initialization_result", "SERVICE_VERSION_UPDATE_REQUIRED"));
        assertTrue(dialogShows("SERVICE_VERSION_UPDATE_REQUIRED"));
    }
}
