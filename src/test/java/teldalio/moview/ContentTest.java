/*
 * Robolectric tests check that content from the server's JSON reaches the app's database, its
 * drawer and its pager, and follows later changes to that JSON. Each test either launches
 * MainActivity through TestSupport and waits until the material loader is hidden, or runs
 * ContentLoarder.loadNew directly through load. Assertions then read MainActivity's static fields
 * or query the same database through count and string. Several tests edit the object returned by
 * server.getData() between two loads, so a result is always a before-and-after comparison against
 * one shared data set. The pager helpers reach each list's adapter through the first child of
 * every page the ViewPager currently holds.
 */
package teldalio.moview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import teldalio.moview.adapters.cardAdapters.CommingSoonMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.NowShowingMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.TopTenTrailerCardAdapter;
import teldalio.moview.gcm.ContentLoarder;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTest {


    /** The README's start command runs this: the app comes up listing the server's halls. */
    @Test
    public void firstLaunchLoadsTheServersContentAndListsTheHalls() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");
        System.out.println("Moview is up; drawer: " + Arrays.toString(MainActivity.DrawerList));
        assertEquals("Tanzania", MainActivity.DefaultCountry);
        assertEquals("Bongo Movies", MainActivity.hall_names[0]);
        // Matching the adapter's count to the DrawerList length shows the drawer's list view is
        // bound to the same entries the activity built.
        assertEquals(MainActivity.DrawerList.length, MainActivity.mDrawerList.getAdapter().getCount());
    }

    @Test
    public void pullToRefreshLoadsWhatIsNewRemovesWhatExpiredAndRedraws() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("ke");
        waitForLoader();
        assertEquals("Kenya", MainActivity.DefaultCountry);
        // The now showing count is kept as a baseline because the refresh below adds exactly one
        // movie, so the wait can look for baseline plus one.
        final int nowShowing = pagerCount(true);
        assertEquals(1, pagerCount(false));

        // the server expires IMAX's coming soon movie and a hall, and adds a movie to IMAX and a hall
        JSONObject data = server.getData();
        remove(data.getJSONArray("movies"), "movie_id", "108");
        remove(data.getJSONArray("halls"), "id", "7");
        // Parsing entry 6 from its string form gives an independent copy, so setting the new id
        // and title leaves the original movie in the array untouched.
        data.getJSONArray("movies").put(new JSONObject(data.getJSONArray("movies").getJSONObject(6).toString())
                .put("movie_id", "113").put("title", "Harbour Lights"));
        data.getJSONArray("halls").put(new JSONObject().put("id", "8").put("hall_name", "Anga Cinema").put("name", "anga")
                .put("price", "KSh 500").put("latitude", "-1.3").put("longitude", "36.8").put("country", "Kenya"));

        activity.onRefresh();
        // Waiting on both the re-enabled refresh layout and the grown count holds the assertions
        // until the refreshed content has been redrawn, not just fetched.
        TestSupport.waitUntil(() -> MainActivity.mSwipeRefreshLayout.isEnabled() && pagerCount(true) == nowShowing + 1);
        assertArrayEquals(new String[]{"IMAX", "Prestige Plaza", "Anga Cinema", "Hottest Trailers", "Reminders",
                "Settings", "Send Feedback"}, MainActivity.DrawerList);
        assertEquals(7, MainActivity.mDrawerList.getAdapter().getCount());
        // A result of -1 rather than 0 means the coming-soon page is gone entirely once its only
        // movie, 108, expired.
        assertEquals(-1, pagerCount(false));
    }

    @Test
    public void voteCountsAreStoredAndOrderMostWatched() throws Exception {
        TestSupport.launchLoaded("ke");
        waitForLoader();
        ((MoviewApplication) RuntimeEnvironment.getApplication()).getDatabaseInstance()
                .execQuery("UPDATE tbl_trailer SET views = movie_id");

        // a restart: its load() fetches the vote counts on a thread of its own
        TestSupport.launch("ke");
        waitForLoader();
        TestSupport.waitUntil(() -> "203".equals(string("SELECT movie_id FROM tbl_trailer ORDER BY views DESC")));
        // The entry is found by name rather than position, so the click still works if the number
        // of halls ahead of it changes.
        int trailersEntry = Arrays.asList(MainActivity.hall_names).indexOf("Hottest Trailers");
        MainActivity.mDrawerList.performItemClick(null, trailersEntry, trailersEntry);
        TestSupport.waitUntil(() -> topTen() != null);

        TopTenTrailerCardAdapter topTen = topTen();
        List<String> order = new ArrayList<>();
        // Each item is bound into a fresh holder, so every title is read in adapter order whether
        // or not the RecyclerView has laid that item out.
        for (int i = 0; i < topTen.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = topTen.onCreateViewHolder(MainActivity.mViewPager, 0);
            topTen.onBindViewHolder(holder, i);
            order.add(((TextView) holder.itemView.findViewById(R.id.card_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Echoes", "Iron Harbour", "Night Runner", "Dance Floor"), order);
    }

    @Test
    public void aCountryChosenInTheSpinnerListsItsHallsAndStaysChosenAfterARestart() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");
        waitForLoader();
        ((Spinner) activity.findViewById(R.id.spinner_drawer)).setSelection(1);
        TestSupport.waitUntil(() -> "IMAX".equals(MainActivity.DrawerList[0]));
        assertEquals("Kenya", MainActivity.DefaultCountry);
        assertEquals("Kenya", savedCountry());

        // Though launched with the same "tz" argument, the restarted activity comes back on Kenya,
        // read from the default_country preference saved above.
        MainActivity restarted = TestSupport.launch("tz").get();
        waitForLoader();
        assertEquals("Kenya", ((Spinner) restarted.findViewById(R.id.spinner_drawer)).getSelectedItem());
        assertEquals("Kenya", MainActivity.DefaultCountry);
        assertEquals("IMAX", MainActivity.DrawerList[0]);
        assertEquals("Kenya", savedCountry());
    }

    @Test
    public void aLoadRemovesTheHeldIdsTheServerNoLongerHas() throws Exception {
        MoviewDB db = load(null);
        // Each table gets a row with id 999, which the server data lacks, so the second load has
        // to delete all eight and the counts fall back to the server's own numbers.
        for (String sql : new String[]{"INSERT INTO tbl_movie (movie_id) VALUES (999)",
                "INSERT INTO tbl_trailer (movie_id) VALUES (999)", "INSERT INTO tbl_local_movies (movie_id) VALUES (999)",
                "INSERT INTO tbl_distributor (distributor_id) VALUES (999)",
                "INSERT INTO tbl_hall (hall_id, hall, country) VALUES (999, 'gone', 'Kenya')",
                "INSERT INTO tbl_local_series (series_id) VALUES (999)",
                "INSERT INTO tbl_local_series_episode (episode_id) VALUES (999)",
                "INSERT INTO tbl_local_full_movies (episode_id) VALUES (999)"}) {
            db.execQuery(sql);
        }
        load(db);
        assertEquals(12, count("SELECT * FROM tbl_movie"));
        assertEquals(4, count("SELECT * FROM tbl_trailer"));
        assertEquals(2, count("SELECT * FROM tbl_local_movies"));
        assertEquals(2, count("SELECT * FROM tbl_distributor"));
        assertEquals(7, count("SELECT * FROM tbl_hall"));
        assertEquals(2, count("SELECT * FROM tbl_local_series"));
        assertEquals(5, count("SELECT * FROM tbl_local_series_episode"));
        assertEquals(2, count("SELECT * FROM tbl_local_full_movies"));
    }

    @Test
    public void aSeriesOrEpisodeIsRewrittenOnlyWhenItsVersionChanged() throws Exception {
        MoviewDB db = load(null);
        // Series 302 changes only its title, so it is kept as edited; series 301 also changes its
        // version, so the load rewrites it to the server's title.
        db.execQuery("UPDATE tbl_local_series SET title = 'Kept' WHERE series_id = 302");
        db.execQuery("UPDATE tbl_local_series SET title = 'Old', version = '1' WHERE series_id = 301");
        db.execQuery("UPDATE tbl_local_series_episode SET watched = 1 WHERE episode_id IN (3011, 3021)");
        // Both episodes are marked watched, but only 3021 gets a changed version, so 3021 is
        // rewritten with watched back to 0 while 3011 keeps its 1.
        db.execQuery("UPDATE tbl_local_series_episode SET version = '1' WHERE episode_id = 3021");
        load(db);
        assertEquals("Kept", string("SELECT title FROM tbl_local_series WHERE series_id = 302"));
        assertEquals("Mtaa Wetu", string("SELECT title FROM tbl_local_series WHERE series_id = 301"));
        assertEquals("1", string("SELECT watched FROM tbl_local_series_episode WHERE episode_id = 3011"));
        assertEquals("0", string("SELECT watched FROM tbl_local_series_episode WHERE episode_id = 3021"));
    }

    @Test
    public void hallsAreListedPerCountryWithTheFixedEntriesLastAndFollowTheServersUpdates() throws Exception {
        MoviewDB db = load(null);
        // Entry 5 is hall 6, Prestige Plaza; renaming and repricing it checks that the load
        // updates that row in place rather than adding a second one.
        JSONObject plaza = server.getData().getJSONArray("halls").getJSONObject(5);
        plaza.put("hall_name", "Prestige Cinema").put("price", "KSh 700");
        load(db);
        assertArrayEquals(new String[]{"Tanzania", "Kenya"}, db.getAllCountries());
        // getAllHalls lists the halls' lowercase name field, which the edit left alone, then the
        // four fixed entries; getAllHallNames carries the edited display name.
        assertArrayEquals(new String[]{"imax", "prestige plaza", "planet media kisumu", "Hottest Trailers", "Reminders",
                "SETTINGS", "SEND FEEDBACK"}, db.getAllHalls("Kenya"));
        assertEquals(Arrays.asList("IMAX", "Prestige Cinema", "Planet Media Kisumu"),
                Arrays.asList(db.getAllHallNames("Kenya")).subList(0, 3));
        assertEquals(7, db.getAllHallNames("Kenya").length);
        assertEquals("KSh 700", string("SELECT price FROM tbl_hall WHERE hall_id = 6"));
        assertEquals(1, count("SELECT * FROM tbl_hall WHERE hall_id = 6"));
        assertEquals("Bongo Movies", db.getAllHalls("Tanzania")[0]);
        // Tanzania's four halls fill positions 0 to 3, so its fixed entries occupy 4 to 7.
        assertEquals(Arrays.asList("Hottest Trailers", "Reminders", "SETTINGS", "SEND FEEDBACK"),
                Arrays.asList(db.getAllHalls("Tanzania")).subList(4, 8));
    }

    /** Runs one load from the stand-in server into the app's database, made on the first call. */
    private static MoviewDB load(MoviewDB db) {
        Context app = RuntimeEnvironment.getApplication();
        // Passing the database back from the first call makes the second load run against the same
        // instance the assertions query.
        MoviewDB target = db != null ? db : ((MoviewApplication) app).getDatabaseInstance();
        new ContentLoarder(target).loadNew(app);
        return target;
    }

    private static int count(String sql) {
        Cursor cursor = ((MoviewApplication) RuntimeEnvironment.getApplication()).getDatabaseInstance().query(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String string(String sql) {
        Cursor cursor = ((MoviewApplication) RuntimeEnvironment.getApplication()).getDatabaseInstance().query(sql);
        // The value comes from the first column of the first row, so callers pick a query that
        // returns the single row they want.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private static String savedCountry() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("default_country", null);
    }

    private static void remove(JSONArray items, String field, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            // Only the first item whose field matches is removed; returning right away also avoids
            // the shift that JSONArray.remove causes in later indices, and no match leaves the
            // array unchanged.
            if (items.getJSONObject(i).getString(field).equals(id)) {
                items.remove(i);
                return;
            }
        }
    }

    /** Waits for the content load that MainActivity shows its loader for. */
    private static void waitForLoader() throws Exception {
        TestSupport.waitUntil(() -> MainActivity.materialLoader.getVisibility() != View.VISIBLE);
    }

    /** The item count of the pager's now showing (or coming soon) list, -1 when it has none. */
    private static int pagerCount(boolean nowShowing) {
        for (RecyclerView.Adapter adapter : pagerAdapters()) {
            // The second instanceof admits only the movie-list adapters; the first splits them, so
            // true picks a NowShowingMoviesAdapter and false a coming-soon adapter that is not
            // one.
            if ((adapter instanceof NowShowingMoviesAdapter) == nowShowing && adapter instanceof CommingSoonMoviesAdapter) {
                return adapter.getItemCount();
            }
        }
        return -1;
    }

    private static TopTenTrailerCardAdapter topTen() {
        for (RecyclerView.Adapter adapter : pagerAdapters()) {
            if (adapter instanceof TopTenTrailerCardAdapter) {
                return (TopTenTrailerCardAdapter) adapter;
            }
        }
        return null;
    }

    private static List<RecyclerView.Adapter> pagerAdapters() {
        List<RecyclerView.Adapter> adapters = new ArrayList<>();
        for (int i = 0; i < MainActivity.mViewPager.getChildCount(); i++) {
            // Each page is a ViewGroup whose first child is its list; pages whose first child is
            // not a RecyclerView are skipped, and only pages the ViewPager has created as children
            // are seen.
            View page = ((ViewGroup) MainActivity.mViewPager.getChildAt(i)).getChildAt(0);
            if (page instanceof RecyclerView) {
                adapters.add(((RecyclerView) page).getAdapter());
            }
        }
        return adapters;
    }
}
