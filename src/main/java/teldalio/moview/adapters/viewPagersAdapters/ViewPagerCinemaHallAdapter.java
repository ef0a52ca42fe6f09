/*
 * Builds the two pages of a swipeable movie screen from database cursors and picks their content
 * by the hall held in MainActivity.hall. The static load method opens trailer cursors plus one
 * now-showing and one coming-soon cursor per hall name. Each call to instantiateItem reads those
 * cursors through the hall's index, or through the trailer cursors when the hall is "Hottest
 * Trailers", and wraps a RecyclerView in a LinearLayout page. Because the cursors and the database
 * are static, every instance of this adapter reads whatever the latest load call opened. Each list
 * also installs the refresh-blocking callback on MainActivity's shared swipe-refresh layout.
 */
package teldalio.moview.adapters.viewPagersAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import teldalio.moview.CustomeViews.MultiSwipeRefreshLayout;
import teldalio.moview.MainActivity;
import teldalio.moview.MoviewApplication;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;
import teldalio.moview.adapters.cardAdapters.CommingSoonMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.NowShowingMoviesAdapter;
import teldalio.moview.adapters.cardAdapters.TopTenTrailerCardAdapter;
import teldalio.moview.adapters.cardAdapters.TrailerCardAdapter;

public class ViewPagerCinemaHallAdapter extends PagerAdapter {

    /**
     * Screen sizes in pixels, written by every constructor call and shared by all instances.
     */
    public static int dis_width, dis_height;
    private static final String TAG = ViewPagerCinemaHallAdapter.class.getSimpleName();
    /**
     * The adapter created for each page by the latest instantiateItem call.
     */
    private static RecyclerView.Adapter comming_adapter;
    private static RecyclerView.Adapter now_adapter;
    private Context context;
    private LayoutInflater inflater;
    private int point = 0;
    private SharedPreferences sharedPrefs;
    /**
     * One cursor per entry of MainActivity.hall_names, in the same order, so a single hall index
     * selects the matching cursor in both lists.
     */
    private static ArrayList<Cursor> cr_comming = new ArrayList<Cursor>();
    private static ArrayList<Cursor> cr_now = new ArrayList<Cursor>();
    private static Cursor cr_trailer;
    private static Cursor cr_top_ten;
    private static MoviewDB db;


    /**
     * The context must be an Activity whose application is a MoviewApplication, because the casts
     * below reach the database through it. Screen sizes are set before load runs.
     */
    public ViewPagerCinemaHallAdapter(Context context, SharedPreferences sharedPrefs) {

        this.context = context;
        this.sharedPrefs = sharedPrefs;
        MoviewApplication mApplication =(MoviewApplication)((Activity)context).getApplication();
        MoviewDB moviewDB = mApplication.getDatabaseInstance();
        //get screen width and height
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The smaller side becomes dis_width, and dis_height always ends up equal to the display
        // height. For a portrait 1080 by 1920 display, dis_width is 1080 and dis_height is 1920.
        // For a landscape 1920 by 1080 display, both are 1080.
        dis_width = (display.getHeight() < display.getWidth()) ? display.getHeight() : display.getWidth();
        dis_height = display.getHeight() > display.getWidth() ? display.getHeight() : dis_width;
        load(moviewDB);

    }

    /**
     * Replaces the shared database and the trailer cursors on every call. The per-hall lists are
     * cleared and refilled only when hall_names has more than three entries, so otherwise the
     * cursors from an earlier call remain in place.
     */
    public static void load(MoviewDB db1) {

        db = db1;
        cr_trailer = db.query("SELECT * FROM tbl_trailer ORDER BY movie_id DESC");
        cr_top_ten = db.query("SELECT * FROM tbl_trailer ORDER BY views DESC LIMIT 0 , 20");
        if(MainActivity.hall_names.length>3)
        {
            cr_now.clear();
            cr_comming.clear();
            for (String hallName : MainActivity.hall_names) {
                // Each single quote in the hall name is doubled so the name stays inside the SQL
                // string literal. For example, Jo's becomes 'Jo''s'.
                cr_comming.add(db.query("SELECT * FROM tbl_movie WHERE status = 0 AND hall='"
                        + String.valueOf(hallName).replace("'", "''") + "' "));
            }

            for (String hallName : MainActivity.hall_names) {
                cr_now.add(db.query("SELECT * FROM tbl_movie WHERE status = 1 AND hall='"
                        + String.valueOf(hallName).replace("'", "''") + "' "));
            }
        }




        // The trailer cursor in use is the one opened here, ordered by views ascending. The two
        // opened at the top are closed, as nothing has read them.
        cr_trailer.close();
        cr_top_ten.close();
        cr_trailer = db.query("SELECT * FROM tbl_trailer ORDER BY views ASC ");
        cr_top_ten = db.query("SELECT * FROM tbl_trailer ORDER BY views DESC LIMIT 0 , 20");
        System.gc();


    }

    @Override
    public int getCount() {
        // There are always two pages: now-showing and coming-soon for a hall, or all trailers and
        // the top list for "Hottest Trailers".
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // instantiateItem returns the page layout itself as the key object, so a view matches only
        // its own page.
        return view == ((LinearLayout) o);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles come from one of three arrays, selected by the current hall. Position is only
        // ever 0 or 1, because getCount is 2.
        if(MainActivity.hall.equals("Hottest Trailers"))
        {
            return MainActivity.TabsTrailers[position];
        }

        else if(MainActivity.hall.equals("Bongo Movies"))
        {
            return MainActivity.BongoMoviesTabsTrailers[position];
        }

        return MainActivity.Tabs[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final RecyclerView mRecyclerView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.single_page, container, false);
        // Any hall other than "Hottest Trailers" shows movie cards, with now-showing on page 0 and
        // coming-soon on page 1.
        if (!MainActivity.hall.equals("Hottest Trailers")) {

            mRecyclerView = (RecyclerView) inflater.inflate(R.layout.movie_list_layout, container, false);
            final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL);

            ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
            // Runs once after the first layout pass, because it removes itself. It resets the span
            // count from the measured width, so the initial count of 2 only applies until then.
            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
                @Override
                public void onGlobalLayout () {
                    mRecyclerView.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                    int viewWidth = mRecyclerView.getMeasuredWidth ();
                    float cardViewWidth = context.getResources ().getDimension (R.dimen.movie_card_width);
                    // The span count is the number of whole cards that fit across the list. For
                    // example, a width of 1080 px with cards of 320 px gives 3.375, which is
                    // floored to 3.
                    int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                    mLayoutManager.setSpanCount (newSpanCount);
                    mLayoutManager.requestLayout ();
                }
            });
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // Both pages look up the hall's index on every build. If the hall is not in
            // hall_names, point is left unchanged.
            int i = 0;
            for (String hallName : MainActivity.hall_names) {

                if (MainActivity.hall.equals(hallName)) {
                    point = i;
                }
                i++;

            }
            if (position == 0) {
                mRecyclerView.scrollToPosition(0);
                now_adapter=new NowShowingMoviesAdapter(cr_now.get(point));
                mRecyclerView.setAdapter(now_adapter);
                item.addView(mRecyclerView);
            } else {

                mRecyclerView.scrollToPosition(0);
                // A hall with no coming-soon rows shows the empty-state layout in place of the
                // list.
                if (cr_comming.get(point).getCount() != 0) {
                    comming_adapter=new CommingSoonMoviesAdapter(cr_comming.get(point));
                    mRecyclerView.setAdapter(comming_adapter);
                    item.addView(mRecyclerView);
                }
                else
                {
                    View emptyState = inflater.inflate(R.layout.empty_state, container, false);
                    item.addView(emptyState);
                }
            }
            // Every scroll replaces the callback on the shared swipe-refresh layout with one tied
            // to this list, so the most recently scrolled page controls whether a pull gesture
            // starts a refresh.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    MainActivity.mSwipeRefreshLayout.setCanChildScrollUpCallback(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {
                        @Override
                        public boolean canSwipeRefreshChildScrollUp() {
                            int [] firstVisibleItemPositions = null;
                            // A null array makes the layout manager allocate one entry per span.
                            // Index 0 is the first span.
                            firstVisibleItemPositions= ((StaggeredGridLayoutManager)mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                            Log.d(TAG, "fist position = " + firstVisibleItemPositions[0]);
                            // Reports that the list can still scroll up, which blocks the refresh,
                            // unless item 0 is the first fully visible item in the first span.
                            return firstVisibleItemPositions[0] != 0;
                        }
                    });
                }
            });
            ((ViewPager) container).addView(item);

        } else {

            // Trailer mode. Page 0 is a grid of every trailer from cr_trailer, and page 1 reads
            // cr_top_ten, which holds at most the 20 most-viewed trailers.
            if (position == 0) {
                mRecyclerView = (RecyclerView) inflater.inflate(R.layout.trailers_list_layout, container, false);
                final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL);
                ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
                            @Override
                            public void onGlobalLayout () {
                                mRecyclerView.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                                int viewWidth = mRecyclerView.getMeasuredWidth ();
                                float cardViewWidth = context.getResources ().getDimension (R.dimen.trailer_card_width);
                                int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                                mLayoutManager.setSpanCount (newSpanCount);
                                mLayoutManager.requestLayout ();
                    }
                });
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(new TrailerCardAdapter(context, cr_trailer));
            } else {
                mRecyclerView = (RecyclerView) inflater.inflate(R.layout.trailers_list_layout, container, false);
                // The top list keeps one column and has no width listener, unlike page 0.
                final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(new TopTenTrailerCardAdapter(context, cr_top_ten));
            }
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    MainActivity.mSwipeRefreshLayout.setCanChildScrollUpCallback(new MultiSwipeRefreshLayout.CanChildScrollUpCallback() {
                        @Override
                        public boolean canSwipeRefreshChildScrollUp() {
                            int [] firstVisibleItemPositions = null;
                            firstVisibleItemPositions= ((StaggeredGridLayoutManager)mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                            Log.d(TAG, "fist position = " + firstVisibleItemPositions[0]);
                            return firstVisibleItemPositions[0] != 0;
                        }
                    });
                }
            });
            item.addView(mRecyclerView);
            ((ViewPager) container).addView(item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Scales by densityDpi over 160 and truncates the result. For example, 128 dp at 480 dpi gives
     * 128 × 3 = 384 px.
     */
    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) ((dp) * (metrics.densityDpi / 160f));
        return px;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes ViewPager destroy and rebuild all pages on
        // notifyDataSetChanged, so a new hall or a new load is picked up.
        return POSITION_NONE;
    }


}
