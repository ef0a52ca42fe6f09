/*
 * Builds a two-page local library, with full movies on page 0 and series on page 1, each shown in
 * a RecyclerView of cards. The constructor takes the database from the application, sets the
 * screen-size fields, and then load copies three tables into model lists and closes each cursor.
 * Card adapters receive those lists rather than cursors. Each list installs the refresh-blocking
 * callback on MainActivity's shared swipe-refresh layout when it scrolls.
 */
package teldalio.moview.adapters.viewPagersAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import java.util.List;

import teldalio.moview.CustomeViews.MultiSwipeRefreshLayout;
import teldalio.moview.MainActivity;
import teldalio.moview.MoviewApplication;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;
import teldalio.moview.adapters.cardAdapters.LocalMoviesLibraryCardAdapter;
import teldalio.moview.adapters.cardAdapters.LocalSeriesLibraryCardAdapter;
import teldalio.moview.databasesModels.LocalFullMovie;
import teldalio.moview.databasesModels.LocalMovies;
import teldalio.moview.databasesModels.LocalSeries;

public class ViewPagerLocalMoviesAdapter extends PagerAdapter {

    /**
     * Pixel sizes shared by all instances. dis_height is the display height less 128 dp.
     */
    public static int dis_width, dis_height;
    private static final String TAG = ViewPagerLocalMoviesAdapter.class.getSimpleName();
    private static Context context;
    private LayoutInflater inflater;
    private int point = 0;
    private SharedPreferences sharedPrefs;
    /**
     * Model lists filled by load. Each one is cleared first, so a second load does not add
     * duplicates.
     */
    private List<LocalSeries> localSeries = new ArrayList<>();
    private List<LocalFullMovie> localFullMovies = new ArrayList<>();
    private List<LocalMovies> localMovies = new ArrayList<>();

    private static Cursor cr_local_movies;
    private static Cursor cr_series;
    private static Cursor cr_full_movies;

    private static MoviewDB db;

    /**
     * The context must be an Activity whose application is a MoviewApplication. The context and
     * the database are stored statically before load reads them.
     */
    public ViewPagerLocalMoviesAdapter(Context context, SharedPreferences sharedPrefs) {

        ViewPagerLocalMoviesAdapter.context = context;
        this.sharedPrefs = sharedPrefs;
        MoviewApplication mApplication =(MoviewApplication)((Activity)context).getApplication();
        db = mApplication.getDatabaseInstance();
        //get screen width and height
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // For example, at 320 dpi 128 dp is 256 px, so a 1920 px tall display gives dis_height =
        // 1664.
        dis_height=convertDpToPixel(128,context);
        dis_height=display.getHeight()-dis_height;
        dis_width=display.getWidth();
        load();

    }

    /**
     * Each table is read row by row into a fresh model through setModel, and the cursor is then
     * closed. After load returns, the lists are the only copy of the data.
     */
    private void load() {
        localMovies.clear();
        // Holds at most the 20 rows with the highest movie_id.
        cr_local_movies = db.query("SELECT * FROM tbl_local_movies ORDER BY movie_id DESC LIMIT 0 , 20");
        for (int i = 0, counter = cr_local_movies.getCount(); i < counter; i++) {
            cr_local_movies.moveToPosition(i);
            LocalMovies localMovie = new LocalMovies();
            localMovie.setModel(cr_local_movies, localMovie);
            Log.d(TAG, "bongo movie title = " + localMovie.getTitle());
            localMovies.add(i, localMovie);
        }
        cr_local_movies.close();

        localSeries.clear();
        // Series are read in ascending series_id order, while full movies are read with the newest
        // episode_id first.
        cr_series = db.query("SELECT * FROM tbl_local_series ORDER BY series_id ASC");
        for (int i = 0, count = cr_series.getCount(); i < count; i++) {
            cr_series.moveToPosition(i);
            LocalSeries series = new LocalSeries();
            series.setModel(cr_series, series);
            localSeries.add(i,series);
        }
        cr_series.close();

        localFullMovies.clear();
        cr_full_movies = db.query("SELECT * FROM tbl_local_full_movies ORDER BY episode_id DESC");
        int size = cr_full_movies.getCount();
        Log.d(TAG, "number of movies = " + size);
        for (int i = 0; i < size; i++) {
            cr_full_movies.moveToPosition(i);
            LocalFullMovie localFullMovie = new LocalFullMovie();
            localFullMovie.setModel(cr_full_movies, localFullMovie);
            localFullMovies.add(i, localFullMovie);
        }
        cr_full_movies.close();
        System.gc();
    }


    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == ((LinearLayout) o);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles always come from BongoMoviesTabsTrailers, whatever hall is current.
        return MainActivity.BongoMoviesTabsTrailers[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final RecyclerView mRecyclerView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.single_page, container, false);

        // Page 0 lists full movies and page 1 lists series. Apart from the adapter, both pages are
        // built the same way.
        if (position == 0) {
            mRecyclerView = (RecyclerView) inflater.inflate(R.layout.trailers_list_layout, container, false);
            // Starts with one column. The listener below then resets the count from the measured
            // width.
            final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.VERTICAL);
            ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
                @Override
                public void onGlobalLayout () {
                    mRecyclerView.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
                    int viewWidth = mRecyclerView.getMeasuredWidth ();
                    float cardViewWidth = context.getResources ().getDimension (R.dimen.trailer_card_width);
                    // Whole trailer-width cards that fit across the list, floored. For example,
                    // 720 px over 300 px cards gives 2.
                    int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                    mLayoutManager.setSpanCount (newSpanCount);
                    mLayoutManager.requestLayout ();
                }
            });
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(new LocalMoviesLibraryCardAdapter(context, localFullMovies));
        } else {
            mRecyclerView = (RecyclerView) inflater.inflate(R.layout.trailers_list_layout, container, false);
            final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1,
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
            mRecyclerView.setAdapter(new LocalSeriesLibraryCardAdapter(context, localSeries));
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll points the shared swipe-refresh layout at this list. A refresh is
                // allowed only when item 0 is the first fully visible item in the first span.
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
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Scales by densityDpi over 160 and truncates. For example, 128 dp at 320 dpi gives 256 px.
     */
    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) ((dp) * (metrics.densityDpi / 160f));
        return px;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so notifyDataSetChanged rebuilds both pages.
        return POSITION_NONE;
    }


}
