/*
 * Robolectric tests that drive the Bongo Movies section through real views. Every test starts with
 * openBongoMovies, which launches the app loaded for "tz", makes the YouTube app appear installed
 * and picks the drawer entry. Each next screen is built from the intent the previous screen
 * recorded, and results go back to it through returnTo. Watched states are set up by writing to
 * MainActivity.db directly. Views fill in asynchronously, so the helpers wait with
 * TestSupport.waitUntil before reading them.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import teldalio.moview.adapters.viewPagersAdapters.ViewPagerLocalMoviesAdapter;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerLocalSeriesEpisodesDetailsAdapter;
import teldalio.moview.databasesModels.LocalSeriesEpisode;

@RunWith(RobolectricTestRunner.class)
public class BongoMoviesTest extends ServerTest {

    /**
     * Set by openBongoMovies; seriesCard reads the intents this activity started, so
     * openBongoMovies must run first.
     */
    private MainActivity main;

    /** (a) Bongo Movies (Tanzania's landing page, and a drawer entry) pages FILAMU: full movies and TAMTHILIA: series. */
    @Test
    public void drawerEntryShowsFullMoviesAndSeriesPages() throws Exception {
        openBongoMovies();
        assertEquals("FILAMU", MainActivity.mViewPager.getAdapter().getPageTitle(0));
        assertEquals("TAMTHILIA", MainActivity.mViewPager.getAdapter().getPageTitle(1));
        RecyclerView movies = page(0);
        assertEquals(2, movies.getAdapter().getItemCount());
        assertEquals("Pesa Mbili", text(card(movies, 0), R.id.title));
        RecyclerView series = page(1);
        assertEquals(2, series.getAdapter().getItemCount());
        assertEquals("Mtaa Wetu", text(card(series, 0), R.id.title));
        // The three cursor fields are read with get(null), so they are static. Each must be closed
        // once the pages are built.
        for (String name : new String[]{"cr_local_movies", "cr_series", "cr_full_movies"}) {
            Field cursor = ViewPagerLocalMoviesAdapter.class.getDeclaredField(name);
            // setAccessible lets the test read each field whatever its access.
            cursor.setAccessible(true);
            assertTrue(name, ((Cursor) cursor.get(null)).isClosed());
        }
    }

    /**
     * (b) A full movie's screen shows its details, caches the trailer thumbnail and reads it back, and plays the
     * movie; a video id that ends in the direction-mark entity finds the same thumbnail and plays without it.
     */
    @Test
    public void fullMovieCardOpensItsDetailsThumbnailAndPlayer() throws Exception {
        openBongoMovies();
        // The click only records the intent; start builds the details screen from it.
        card(page(0), 0).findViewById(R.id.trailer_card_contents).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        View screen = start(LocalMoviesDescriptionIntent.class, intent).getWindow().getDecorView();
        // Runs the work posted to the main thread before the texts are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Pesa Mbili", text(screen, R.id.title));
        assertEquals("2015-12-18 | 85 min", text(screen, R.id.release_duration));
        assertEquals("Twin brothers swap jobs for a week.", text(screen, R.id.synopsis_text));
        // The cached thumbnail file is named "THUMBS" followed by the video id.
        assertTrue(new File(screen.getContext().getCacheDir(), "THUMBSfullMov0402").length() > 0);

        // The loader is cleared here. It is still null after the second start, which shows the
        // screen read the cached file instead of loading it again.
        LocalMoviesDescriptionIntent.youTubeLoader = null;
        // The same id with the direction-mark entity added; it must find the same cached
        // thumbnail.
        intent.putExtra("youtube_id", "fullMov0402&#8206;");
        LocalMoviesDescriptionIntent movie = start(LocalMoviesDescriptionIntent.class, intent);
        assertNull(LocalMoviesDescriptionIntent.youTubeLoader);
        ImageView thumb = (ImageView) movie.findViewById(R.id.youtube_view);
        assertEquals(480, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // Sends a real DOWN/UP pair instead of a click.
        touch(movie.findViewById(R.id.trailerThumbView));
        IntentForResult player = shadowOf(movie).getNextStartedActivityForResult();
        assertEquals(31, player.requestCode);
        // The entity is removed before the id reaches the player.
        assertEquals("fullMov0402", player.intent.getStringExtra("video_id"));
    }

    /**
     * (c) A series card opens the series screen with each season's watched figures and progress,
     * which count only that series' episodes of the season, the percentage rounded down.
     */
    @Test
    public void seriesCardOpensItsSeasonsWithTheirWatchedFigures() throws Exception {
        openBongoMovies();
        // Adds a third, unwatched episode to season 1 of series 301. With 3011 and 3012 watched,
        // season 1 shows 2/3, and 200/3 rounds down to 66. Season 2 has only 3021, watched, so it
        // shows 1/1 and 100.
        MainActivity.db.getWritableDatabase().execSQL("INSERT INTO tbl_local_series_episode (series_id, episode_id, season, "
                + "episode_number, watched) VALUES (?, ?, ?, ?, ?)", new Object[]{301, 3013, 1, 3, 0});
        setWatched("3011", "3012", "3021");
        ViewGroup seasons = (ViewGroup) seriesCard().findViewById(R.id.seasons_list);
        assertEquals(2, seasons.getChildCount());
        // The season label has a non-breaking space between "Msimu" and the number.
        assertSeason(seasons.getChildAt(0), "Msimu\u00a01", "2/3", 66, "Sehemu 1 hazijaangaliwa");
        assertSeason(seasons.getChildAt(1), "Msimu\u00a02", "1/1", 100, "Sehemu 0 hazijaangaliwa");
    }

    /**
     * (d) Ticking an episode in a season's list stores it watched, the row stays ticked when it is bound again,
     * and the series screen's figures follow.
     */
    @Test
    public void tickingAnEpisodeUpdatesTheSeasonFigures() throws Exception {
        LocalSeriesDescriptionActivity series = openSeries();
        ViewGroup seasons = (ViewGroup) series.findViewById(R.id.seasons_list);
        seasons.getChildAt(0).performClick();
        IntentForResult started = shadowOf(series).getNextStartedActivityForResult();
        // 14 is the request code the series screen uses to start the episode list.
        assertEquals(14, started.requestCode);
        LocalSeriesEpisodesListActivity list = start(LocalSeriesEpisodesListActivity.class, started.intent);
        ((CheckBox) row(list, 0).findViewById(R.id.watched)).performClick();
        // The tick is written to the table at once, not when the screen closes.
        assertEquals(1, watched("3011"));
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Binds row 0 again, reusing its own view, so the check must come from the stored data and
        // not from the recycled checkbox.
        View rebound = rows.getAdapter().getView(0, row(list, 0), rows);
        assertTrue(((CheckBox) rebound.findViewById(R.id.watched)).isChecked());
        // The series screen reloads on the list's result. Only 3011 of season 1's two episodes is
        // watched, so it shows 1/2 and 50.
        returnTo(series, started.intent, list);
        // Still two seasons, so the reload replaces the season views and does not add more.
        assertEquals(2, seasons.getChildCount());
        assertSeason(seasons.getChildAt(0), "Msimu\u00a01", "1/2", 50, "Sehemu 1 hazijaangaliwa");
    }

    /**
     * (e) An episode opens one page per episode; playing it marks it watched, and the list reloads on return.
     * The player gets the video id without the direction-mark entity.
     */
    @Test
    public void playingAnEpisodeMarksItWatchedAndTheListReloads() throws Exception {
        LocalSeriesDescriptionActivity series = openSeries();
        ContentValues marked = new ContentValues();
        // Adds the direction-mark entity to 3012's video id, to check that the player gets it
        // without.
        marked.put("youtube_id", "mtaaWet3012&#8206;");
        MainActivity.db.update("tbl_local_series_episode", marked, "episode_id = ?", new String[]{"3012"});
        ((ViewGroup) series.findViewById(R.id.seasons_list)).getChildAt(0).performClick();
        LocalSeriesEpisodesListActivity list = start(LocalSeriesEpisodesListActivity.class, shadowOf(series).getNextStartedActivity());
        ((ListView) list.findViewById(R.id.list)).performItemClick(row(list, 1), 1, 1);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // 115 is the request code the list uses to start the episode pages.
        assertEquals(115, started.requestCode);
        LocalSeriesEpisodesDetailsActivity details = start(LocalSeriesEpisodesDetailsActivity.class, started.intent);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager_episodes);
        // The pager opens on the page of the row that was clicked, index 1.
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("1x01", tabs.getTabAt(0).getText());
        assertEquals("1x02", tabs.getTabAt(1).getText());
        // ViewPager's child order need not match page order, so the page is chosen by its title:
        // the one titled "Water Day", which the test then expects to be marked watched.
        View page = pager.getChildAt("Water Day".equals(text(pager.getChildAt(0), R.id.title)) ? 0 : 1);
        touch(page.findViewById(R.id.eposode_youtube_afl_img));
        assertEquals("mtaaWet3012", shadowOf(details).getNextStartedActivityForResult().intent.getStringExtra("video_id"));
        assertEquals(1, watched("3012"));
        // The list reloads on return, so row 1 now shows the watched state the player wrote.
        returnTo(list, started.intent, details);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.watched)).isChecked());
    }

    /** (f) "Set wallpaper" in the series screen's and the episode list's menu sets the loaded poster as the wallpaper. */
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setWallpaperUsesThePoster() throws Exception {
        LocalSeriesDescriptionActivity series = openSeries();
        assertWallpaperIsThePoster(series);
        ((ViewGroup) series.findViewById(R.id.seasons_list)).getChildAt(1).performClick();
        assertWallpaperIsThePoster(start(LocalSeriesEpisodesListActivity.class, shadowOf(series).getNextStartedActivity()));
    }

    /**
     * Request 115: any return from the episode pages, played or not, reloads the list and makes it
     * answer OK; request 14: the series screen reloads only on OK.
     */
    @Test
    public void listReloadsOnAnyEpisodeReturnAndSeriesScreenOnlyOnOk() throws Exception {
        LocalSeriesDescriptionActivity series = openSeries();
        ViewGroup seasons = (ViewGroup) series.findViewById(R.id.seasons_list);
        seasons.getChildAt(0).performClick();
        Intent toList = shadowOf(series).getNextStartedActivity();
        LocalSeriesEpisodesListActivity list = start(LocalSeriesEpisodesListActivity.class, toList);
        // Written straight to the table after the list is shown, so the list shows it only after
        // it reloads.
        setWatched("3011");
        ((ListView) list.findViewById(R.id.list)).performItemClick(row(list, 0), 0, 0);
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        LocalSeriesEpisodesDetailsActivity details = start(LocalSeriesEpisodesDetailsActivity.class, toDetails);
        returnTo(list, toDetails, details);
        // The pages finished without playing anything and still triggered a reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.watched)).isChecked());

        // A CANCELED answer must leave the series screen as it was, still 0/2.
        shadowOf(series).receiveResult(toList, Activity.RESULT_CANCELED, null);
        assertEquals("0/2", text(seasons.getChildAt(0), R.id.progress));
        // The list, having reloaded, answers OK, so this time the series screen reloads and shows
        // 1/2.
        returnTo(series, toList, list);
        assertEquals(2, seasons.getChildCount());
        assertEquals("1/2", text(seasons.getChildAt(0), R.id.progress));
    }

    /** A series screen started with no extras finishes instead of crashing. */
    @Test
    public void seriesScreenWithoutExtrasFinishes() {
        // With no extras the screen calls finish while it is being set up, so it is already
        // finishing once setup returns.
        assertTrue(Robolectric.buildActivity(LocalSeriesDescriptionActivity.class, new Intent()).setup().get().isFinishing());
    }

    /** Episode pages are titled season x two-digit episode number. */
    @Test
    public void episodePageTitlesPadTheEpisodeNumber() {
        // A null context and twelve empty episodes are enough, since the titles depend only on the
        // position and the season passed in.
        ViewPagerLocalSeriesEpisodesDetailsAdapter adapter = new ViewPagerLocalSeriesEpisodesDetailsAdapter(null,
                Collections.nCopies(12, new LocalSeriesEpisode()), 3);
        // Page 8 is episode 9, padded to two digits after the season 3.
        assertEquals("3x09", adapter.getPageTitle(8));
        assertEquals("3x10", adapter.getPageTitle(9));
        assertEquals("3x12", adapter.getPageTitle(11));
    }

    /** Robolectric 4.18.1's ShadowWallpaperManager names an SDK 36 class and cannot load at SDK 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * The last bitmap passed to setBitmap; assertWallpaperIsThePoster clears it before each
         * check.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // Records the bitmap and returns 1 as the wallpaper id, instead of setting a
            // wallpaper.
            wallpaper = fullImage;
            return 1;
        }
    }

    /** Launches in Tanzania, where the YouTube app is installed, and picks Bongo Movies in the drawer. */
    private void openBongoMovies() throws Exception {
        main = TestSupport.launchLoaded("tz");
        assertTrue(MainActivity.mViewPager.getAdapter() instanceof ViewPagerLocalMoviesAdapter);
        // Makes YouTube's standalone player intent resolve to the YouTube package, so the app
        // treats the YouTube app as installed.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(YouTubeStandalonePlayer.ACTION_START).setPackage("com.google.android.youtube"), player);
        // The entry is found by name, so the test does not depend on the drawer's order.
        int entry = Arrays.asList(MainActivity.hall_names).indexOf("Bongo Movies");
        MainActivity.mDrawerList.performItemClick(null, entry, entry);
        // Picking the entry swaps the pager's adapter asynchronously, so the test waits for the
        // swap.
        TestSupport.waitUntil(() -> MainActivity.mViewPager.getAdapter() == MainActivity.localMoviesAdapter);
    }

    /** The list of page 0 (FILAMU) or 1 (TAMTHILIA), added to the pager in that order. */
    private static RecyclerView page(int position) {
        // Each pager child is a ViewGroup whose first child is the page's RecyclerView.
        return (RecyclerView) ((ViewGroup) MainActivity.mViewPager.getChildAt(position)).getChildAt(0);
    }

    private static View card(final RecyclerView list, final int position) throws Exception {
        // A RecyclerView binds its rows only after layout, so the test waits until the holder
        // exists.
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private LocalSeriesDescriptionActivity openSeries() throws Exception {
        openBongoMovies();
        return seriesCard();
    }

    /** Taps the first card of the TAMTHILIA page and starts the screen it asks for. */
    private LocalSeriesDescriptionActivity seriesCard() throws Exception {
        card(page(1), 0).findViewById(R.id.trailer_card_contents).performClick();
        return start(LocalSeriesDescriptionActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected screen before building it, so a wrong
        // navigation fails here. setup then runs the screen through create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity activity, final int position) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits until the list has laid out a row at this position.
        TestSupport.waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Finishes the child screen and hands its result to the screen that started it. */
    private static void returnTo(Activity parent, Intent started, Activity child) {
        // The child finishes first so its result is final before the parent receives it.
        child.finish();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the poster's image to load, then picks "Set wallpaper" in the screen's menu. */
    private static void assertWallpaperIsThePoster(Activity screen) throws Exception {
        final ImageView poster = (ImageView) screen.findViewById(R.id.img_poster);
        // Glide keeps its Request in the view's tag. Once that request is complete, the drawable
        // is the loaded poster bitmap.
        TestSupport.waitUntil(() -> poster.getTag() instanceof Request && ((Request) poster.getTag()).isComplete());
        // Cleared so that assertSame proves this menu click set the wallpaper.
        WallpaperShadow.wallpaper = null;
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_set_wallpaper));
        // It must be the same Bitmap object, not a copy.
        assertSame(((BitmapDrawable) poster.getDrawable()).getBitmap(), WallpaperShadow.wallpaper);
    }

    private static void assertSeason(View card, String title, String progress, int percent, String remaining) {
        assertEquals(title, text(card, R.id.title));
        assertEquals(progress, text(card, R.id.progress));
        assertEquals(percent, ((ProgressBar) card.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(remaining, text(card, R.id.remaining_episodes));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setWatched(String... episodeIds) {
        ContentValues watched = new ContentValues();
        watched.put("watched", 1);
        // Each id is updated on its own; an id with no row changes nothing.
        for (String id : episodeIds) {
            MainActivity.db.update("tbl_local_series_episode", watched, "episode_id = ?", new String[]{id});
        }
    }

    private static int watched(String episodeId) {
        Cursor c = MainActivity.db.getReadableDatabase().rawQuery(
                "SELECT watched FROM tbl_local_series_episode WHERE episode_id = ?", new String[]{episodeId});
        c.moveToFirst();
        // Reads the first matching row.
        return c.getInt(0);
    }

    private static void touch(View view) {
        // Both events are at (1, 1) with time 0, so the view sees a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
