/*
 * Robolectric tests that drive MainActivity through its drawer, view pager, floating-button menu,
 * options menu and rate card, after TestSupport.launchLoaded has started it with a country code's
 * data ("tz" or "ke"). The helpers click drawer rows by label, wait for the pager to take a hall
 * key, find pager pages by the adapter class of their RecyclerView and read items even when they
 * are off screen. The tests read and write MainActivity's static fields and AppRater's "apprater"
 * preferences directly, so state set in one step is seen by the next. hideRateCard runs first so
 * that no rate card enters a now-showing list unless a test turns it on.
 */
package teldalio.moview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import teldalio.moview.adapters.cardAdapters.CommingSoonMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.NowShowingMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.TopTenTrailerCardAdapter;
import teldalio.moview.adapters.cardAdapters.TrailerCardAdapter;
import teldalio.moview.mscheduleSettings.LegalIssues;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {

    /**
     * The data string that both the options menu's rate entry and the rate card's rate button are
     * expected to open.
     */
    private static final String STORE_LINK = "market://details?id=com.teldalio.moview";

    @Before
    public void hideRateCard() {
        // showRateCard is static and outlives a single test in the same process; clearing it keeps
        // position 0 of each now-showing list a movie.
        MainActivity.showRateCard = false;
    }

    /**
     * Builds a new row from the drawer's adapter rather than taking one from the screen, so any
     * position can be read, and the row is styled for whatever position is checked at that moment.
     */
    private static View row(int position) {
        return MainActivity.mDrawerList.getAdapter().getView(position, null, MainActivity.mDrawerList);
    }

    private static void clickDrawer(String label) {
        // The position is the label's index in MainActivity.DrawerList, so the label must match an
        // entry exactly.
        int position = Arrays.asList(MainActivity.DrawerList).indexOf(label);
        // The position is also passed as the item id.
        MainActivity.mDrawerList.performItemClick(row(position), position, position);
    }

    /** Clicks the drawer entry, waits until the pager shows the hall key and lets the drawer close. */
    private static void choose(String label, String hallKey) throws Exception {
        clickDrawer(label);
        // Polls the static hall key, so the helper only goes on once the activity has taken the
        // new entry.
        TestSupport.waitUntil(() -> hallKey.equals(MainActivity.hall));
        // Runs main-looper work due within a second of the switch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = MainActivity.mDrawerList.getRootView();
        // The drawer settles its close in computeScroll, which only drawing runs.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw pass posted, so the drawer ends up closed before the caller reads
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The page showing a list with this adapter class, or (null) the page that shows no list. */
    private static View page(Class<?> adapterClass) {
        // Each pager child is a ViewGroup whose first child is the page content: a RecyclerView or
        // some other view.
        for (int i = 0; i < MainActivity.mViewPager.getChildCount(); i++) {
            View content = ((ViewGroup) MainActivity.mViewPager.getChildAt(i)).getChildAt(0);
            boolean list = content instanceof RecyclerView;
            // Adapter classes must match exactly, not as subclasses; a null class matches only the
            // first page that is not a list.
            if (list ? ((RecyclerView) content).getAdapter().getClass() == adapterClass : adapterClass == null) {
                return content;
            }
        }
        return null;
    }

    /** The item's view in the list, or, below the screen, bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    private static View item(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // Returns null for positions the list has not laid out.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = recycler.getAdapter();
            // Creates and binds a holder through the adapter itself, so its views hold the same
            // data as an on-screen item, though it is not attached to the list.
            holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    private static int count(View list) {
        // Counts through the adapter, so items below the screen are included.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int titleColor(int position) {
        return ((TextView) row(position).findViewById(R.id.drawer_item_title)).getCurrentTextColor();
    }

    @Test
    public void choosingAHallShowsItsNowShowingAndComingSoonCards() throws Exception {
        // Cineplex is drawer position 1, so the checks below read the checked row and its
        // neighbour at position 2.
        MainActivity activity = TestSupport.launchLoaded("tz");
        choose("Cineplex", "cineplex");

        assertEquals("Cineplex", MainActivity.toolbar.getTitle().toString());
        assertEquals(1, MainActivity.mDrawerList.getCheckedItemPosition());
        // The checked row's title takes drawer_text_selected, and the unchecked row at 2 must
        // differ from it.
        assertEquals(activity.getResources().getColor(R.color.drawer_text_selected), titleColor(1));
        assertNotEquals(titleColor(1), titleColor(2));

        View now = page(NowShowingMoviesAdapter.class);
        assertEquals(1, count(now));
        assertEquals("River of Stars", text(item(now, 0), R.id.synopsis));
        assertEquals(View.GONE, item(now, 0).findViewById(R.id.three_D_banner).getVisibility());
        ImageView poster = (ImageView) item(now, 0).findViewById(R.id.comming_soon_screen_shot);
        // The poster fills in asynchronously, so the test waits for a drawable instead of checking
        // it at once.
        TestSupport.waitUntil(() -> poster.getDrawable() != null);

        View soon = page(CommingSoonMoviesAdapter.class);
        assertEquals(1, count(soon));
        // The expected synopsis includes its trailing space because assertEquals compares the text
        // exactly.
        assertEquals("Iron Harbour ", text(item(soon, 0), R.id.synopsis));
        // The coming-soon movie shows the 3D banner while the now-showing one hides it.
        assertEquals(View.VISIBLE, item(soon, 0).findViewById(R.id.three_D_banner).getVisibility());
    }

    @Test
    public void aHallWithNoComingSoonMovieShowsTheEmptyState() throws Exception {
        TestSupport.launchLoaded("ke");
        choose("Planet Media Kisumu", "planet media kisumu");

        // The hall has two now-showing movies and no coming-soon list at all, so page returns null
        // for that adapter.
        assertEquals(2, count(page(NowShowingMoviesAdapter.class)));
        assertNull(page(CommingSoonMoviesAdapter.class));
        // The page that shows no list is a TextView, which is the empty state.
        assertTrue(page(null) instanceof TextView);

        // launched again in the same process, as Back and then the launcher do: both pages are still this hall's
        TestSupport.launchLoaded("ke");
        // Waits for both pages, since the new launch rebuilds them.
        TestSupport.waitUntil(() -> page(null) instanceof TextView && page(NowShowingMoviesAdapter.class) != null);
        assertEquals(2, count(page(NowShowingMoviesAdapter.class)));
    }

    @Test
    public void hottestTrailersShowsNewTrailersAndTheMostWatched() throws Exception {
        TestSupport.launchLoaded("tz");
        choose("Hottest Trailers", "Hottest Trailers");

        // New trailers and most-watched trailers are separate pages told apart by their adapter
        // classes.
        assertEquals(4, count(page(TrailerCardAdapter.class)));

        RecyclerView top = (RecyclerView) page(TopTenTrailerCardAdapter.class);
        // A span count of 1 lays the most-watched list out in a single column.
        assertEquals(1, ((StaggeredGridLayoutManager) top.getLayoutManager()).getSpanCount());
        // Titles in the order the most-watched list must show them.
        String[] byViews = {"Echoes", "Iron Harbour", "Night Runner", "Dance Floor"};
        assertEquals(byViews.length, count(top));
        for (int i = 0; i < byViews.length; i++) {
            assertEquals(byViews[i], text(item(top, i), R.id.card_title));
        }
    }

    @Test
    public void floatingButtonMenuOpensClosesAndShowsPriceAndMapOfTheHall() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("ke");
        choose("Prestige Plaza", "prestige plaza");
        View background = activity.findViewById(R.id.fab_transparent_bg);

        // Each round opens the menu with the main button and closes it with a different view: the
        // transparent background, the close button, then the price option.
        for (View closer : new View[]{background, MainActivity.fabClose, MainActivity.fabOptionPrice}) {
            MainActivity.fab.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, background.getVisibility());
            assertEquals(View.VISIBLE, MainActivity.fabOptionMap.getVisibility());
            // The product is 1 when the price option ends at scale 1 and alpha 1, that is, fully
            // grown and fully opaque.
            assertEquals(1f, MainActivity.fabOptionPrice.getScaleX() * MainActivity.fabOptionPrice.getAlpha(), 0);
            // While the menu is open the main button is hidden, and it comes back once the menu is
            // closed.
            assertEquals(View.GONE, MainActivity.fab.getVisibility());
            closer.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, background.getVisibility());
            assertEquals(View.VISIBLE, MainActivity.fab.getVisibility());
        }

        // The last closer in the loop, the price option, also started PriceDialog, so its intent
        // is the next started activity.
        Intent price = shadowOf(activity).getNextStartedActivity();
        assertEquals(PriceDialog.class.getName(), price.getComponent().getClassName());
        // Starts the dialog from that intent to check the price it shows for the hall.
        PriceDialog dialog = Robolectric.buildActivity(PriceDialog.class, price).setup().get();
        assertEquals("KSh 600", text(dialog.getWindow().getDecorView(), R.id.price_value));

        MainActivity.fabOptionMap.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapDialogue.class.getName(), map.getComponent().getClassName());
        // The map dialog gets the hall's display name, not its key.
        assertEquals("Prestige Plaza", map.getStringExtra("hall_name"));
    }

    @Test
    public void optionsMenuAndSendFeedbackEntry() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser that wraps the real share intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey! I watch movie trailers"));

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(STORE_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.legal_issues);
        assertEquals(LegalIssues.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        // The feedback menu item only shows a toast, whereas the drawer's Send Feedback entry
        // opens a dialog.
        assertEquals(activity.getString(R.string.feedback_toast), ShadowToast.getTextOfLatestToast());

        clickDrawer("Send Feedback");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** AppRater's preferences after this many launches, the first one days ago. */
    private static SharedPreferences launched(int launches, int daysAgo) {
        // The file name and keys are the ones AppRater reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // For example launched(4, 4) records four launches, the first four days ago; commit writes
        // at once, so the next AppRater call sees these values.
        prefs.edit().putInt("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit();
        return prefs;
    }

    @Test
    public void rateCardComesFirstAndRatingOpensTheStore() throws Exception {
        // The launch that follows is the fifth, four days after the first, which turns the rate
        // card on.
        SharedPreferences prefs = launched(4, 4);
        MainActivity activity = TestSupport.launchLoaded("ke");

        View now = page(NowShowingMoviesAdapter.class);
        // Two items: the rate card at position 0 and one movie.
        assertEquals(2, count(now));
        View card = item(now, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.enjoy_layout).getVisibility());
        card.findViewById(R.id.yes_button).performClick();
        // Answering yes swaps the enjoy question for the rate question on the same card.
        assertEquals(View.GONE, card.findViewById(R.id.enjoy_layout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.rate_layout).getVisibility());
        card.findViewById(R.id.rate_button).performClick();

        assertEquals(STORE_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating stores dontshowagain, so AppRater will not ask again.
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // The card is removed and the movie moves up to position 0.
        assertEquals(1, count(now));
        assertEquals("Skyline Heist", text(item(now, 0), R.id.synopsis));
    }

    @Test
    public void appRaterWaitsForTheFifthLaunchThreeDaysAfterTheFirst() {
        // Five launches on the same day leave the card off, because the first launch was less than
        // three days ago.
        for (int i = 0; i < 5; i++) {
            AppRater.app_launched(RuntimeEnvironment.getApplication());
        }
        assertFalse(MainActivity.showRateCard);
        // Rewrites the history to three launches, the first three days ago; the next launch is the
        // fourth (card still off) and the one after it the fifth (card on).
        launched(3, 3);
        AppRater.app_launched(RuntimeEnvironment.getApplication());
        assertFalse(MainActivity.showRateCard);
        AppRater.app_launched(RuntimeEnvironment.getApplication());
        assertTrue(MainActivity.showRateCard);
    }

    /** Shows a fresh rate card for the hall, answers it with two buttons and checks it is gone. */
    private static void answerRateCard(String label, String hallKey, int first, int question, int second)
            throws Exception {
        // Switching on the flag and then choosing the hall rebuilds the now-showing list with a
        // fresh card at position 0.
        MainActivity.showRateCard = true;
        choose(label, hallKey);
        View now = page(NowShowingMoviesAdapter.class);
        View card = item(now, 0);
        card.findViewById(first).performClick();
        assertEquals(View.VISIBLE, card.findViewById(question).getVisibility());
        card.findViewById(second).performClick();
        assertFalse(MainActivity.showRateCard);
        // The halls used here show one movie, so a count of 1 means the card is gone.
        assertEquals(1, count(now));
    }

    @Test
    public void eachRateCardAnswerTellsAppRaterWhenToAskAgain() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("ke");
        // Declining twice, once at the feedback question and once at the rate question, leaves
        // AppRater's repeatFactor at 3.
        answerRateCard("Prestige Plaza", "prestige plaza", R.id.no_button, R.id.send_feedback_layout,
                R.id.cancel_feedback_button);
        answerRateCard("IMAX", "imax", R.id.yes_button, R.id.rate_layout, R.id.cancel_rate_button);
        // Overwrites only the launch count and first date and keeps repeatFactor, so the next
        // launches are the fourteenth and fifteenth.
        SharedPreferences prefs = launched(13, 4);
        assertEquals(3, prefs.getInt("repeatFactor", 1));
        AppRater.app_launched(activity);
        assertFalse(MainActivity.showRateCard);
        AppRater.app_launched(activity);
        // The card comes back on the fifteenth launch, where the earlier test needed only the
        // fifth.
        assertTrue(MainActivity.showRateCard);

        // Choosing to send feedback opens the feedback dialog and sets dontshowagain, so the next
        // launch leaves the card off.
        answerRateCard("Prestige Plaza", "prestige plaza", R.id.no_button, R.id.send_feedback_layout,
                R.id.sendfeedback_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        AppRater.app_launched(activity);
        assertFalse(MainActivity.showRateCard);
    }

    @Test
    public void drawerMarksTheLastFourEntriesWithIconsAndOneDivider() throws Exception {
        TestSupport.launchLoaded("tz");
        int[] icons = {R.drawable.ic_drawer_trailers, R.drawable.ic_drawer_reminders,
                R.drawable.ic_drawer_settings, R.drawable.ic_drawer_feedback};
        // Only the last four entries have icons; the rows before them have no drawerIcon view at
        // all.
        int first = MainActivity.DrawerList.length - 4;
        for (int position = 0; position < MainActivity.DrawerList.length; position++) {
            View row = row(position);
            ImageView icon = (ImageView) row.findViewById(R.id.drawerIcon);
            if (position < first) {
                assertNull(icon);
            } else {
                assertEquals(icons[position - first], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Only the first icon row shows its divider, which separates the four icon rows
                // from the entries above.
                assertEquals(position == first ? View.VISIBLE : View.GONE,
                        row.findViewById(R.id.divider_relative_layout).getVisibility());
            }
        }
        assertEquals("Bongo Movies (Beta)", text(row(0), R.id.drawer_item_title));
    }

    private static void assertTabs(MainActivity activity, String first, String second) {
        // Reads the first two tabs of the pager's TabLayout by their titles.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.view_pager_tabs);
        assertEquals(first, tabs.getTabAt(0).getText().toString());
        assertEquals(second, tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void tabTitlesFollowTheChosenEntry() throws Exception {
        MainActivity activity = TestSupport.launchLoaded("tz");
        // The entry selected at launch and Bongo Movies share these titles, hall entries use NOW
        // SHOWING and COMING SOON, and Hottest Trailers has its own pair.
        assertTabs(activity, "FILAMU", "TAMTHILIA");
        choose("Hottest Trailers", "Hottest Trailers");
        assertTabs(activity, "NEW TRAILERS", "MOST WATCHED TRAILERS");
        choose("Cineplex", "cineplex");
        assertTabs(activity, "NOW SHOWING", "COMING SOON");
        choose("Bongo Movies", "Bongo Movies");
        assertTabs(activity, "FILAMU", "TAMTHILIA");
        // Mlimani City's hall key is "mcity", not its label in lower case.
        choose("Mlimani City", "mcity");
        assertTabs(activity, "NOW SHOWING", "COMING SOON");
    }
}
