/*
 * Runs the app's main screen: a navigation drawer of cinema halls and special entries, a tabbed
 * ViewPager whose adapter is swapped for each entry, a floating action menu that opens price and
 * map dialogs, and a swipe-to-refresh that reloads content from the server. onCreate builds the
 * views and fonts, calls initialization() for the drawer size and country spinner, then load() to
 * fill the drawer from the database for DefaultCountry and restore the saved drawer position. A
 * background ContentLoarder run then fetches new data and reloads the drawer and pager. Most state
 * lives in static fields (views, adapters, hall arrays, DefaultCountry) and in default shared
 * preferences under "position" and "default_country". load() also starts a trailer view-count sync
 * on its own thread and GCM registration with a doubling retry wait, and the settings screen sends
 * back a new country through onActivityResult, which reloads.
 */
package teldalio.moview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.transition.Explode;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.suredigit.inappfeedback.FeedbackDialog;
import com.suredigit.inappfeedback.FeedbackSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import teldalio.moview.CustomeViews.ControllableAppBarLayout;
import teldalio.moview.CustomeViews.MaterialLoader;
import teldalio.moview.CustomeViews.MultiSwipeRefreshLayout;
import teldalio.moview.adapters.DrawerListAdapters.DrawerListCustomAdapter;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerCinemaHallAdapter;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerLocalMoviesAdapter;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerReminderAdapter;
import teldalio.moview.gcm.ContentLoarder;
import teldalio.moview.gcm.JSONParser;
import teldalio.moview.mscheduleSettings.LegalIssues;
import teldalio.moview.mscheduleSettings.Notifications;
import teldalio.moview.serverCommunication.ServerUtilities;
import teldalio.moview.serverCommunication.WakeLocker;
import teldalio.moview.util.SystemBarTintManager;
import teldalio.moview.util.UtilsDevice;

public class MainActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tints the status bar; the tint colour is only applied on KitKat and later.
     */
    private SystemBarTintManager mTintManager;
    /**
     * Ties the toolbar's home button to the drawer. It is created in load(), which onCreate calls,
     * so it exists by the time onPostCreate, onConfigurationChanged and onOptionsItemSelected use
     * it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Cinema hall pager adapter. load() only creates it when tbl_movie already has rows, so on a
     * first run with no data it stays null, which is why setDrawerPosition checks it before
     * installing it.
     */
    private ViewPagerCinemaHallAdapter pager_adapter;
    /**
     * Replaced with a new adapter each time the Reminders drawer entry is chosen.
     */
    public static ViewPagerReminderAdapter reminderAdapter;
    public static boolean showRateCard = false;
    /**
     * True while the pager shows a non-hall adapter (local movies or reminders). The next hall
     * selection then reinstalls pager_adapter and rebinds the tabs instead of only switching the
     * hall through changeView().
     */
    private boolean fromReminders = false;

    /**
     * Replaced with a new adapter each time the Bongo Movies drawer entry is chosen.
     */
    public static ViewPagerLocalMoviesAdapter localMoviesAdapter;


    /**
     * Fetched in load() when Play Services are present, or lazily by the registration task if
     * still null.
     */
    GoogleCloudMessaging gcm;

    /**
     * Allowed to refresh only while the app bar is fully expanded (onOffsetChanged) and the pager
     * is idle (page listener in load()); onRefresh disables it until its reload finishes.
     */
    public static MultiSwipeRefreshLayout mSwipeRefreshLayout;
    public static final String[] Tabs = {"NOW SHOWING", "COMING SOON"};
    public static final String[] TabsTrailers = {"NEW TRAILERS", "MOST WATCHED TRAILERS"};
    public static final String[] BongoMoviesTabsTrailers = {"FILAMU", "TAMTHILIA"};

    /**
     * GCM registration id. load() reads it from the GCM preferences; registerInBackground replaces
     * it with the id returned by gcm.register, then sends it to the server and stores it.
     */
    private String regId;
    // Wait in ms before the next registration attempt after a failed one; doubles each time.
    private long registerBackoff = 1000;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The running server-registration task; its own onPostExecute sets it back to null.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Screen size in pixels, read from the default display's metrics in onCreate.
     */
    public static int dis_height, dis_width;
    /**
     * fab opens the option menu and fabClose closes it. While the menu is closed the two option
     * buttons sit at scale 0 and 16 dp below their place, and the open animation brings them back
     * to full size.
     */
    public static FloatingActionButton fab, fabClose, fabOptionMap, fabOptionPrice;
    public static Toolbar toolbar;
    public static ViewPager mViewPager;
    /**
     * The drawer panel itself, passed to openDrawer and closeDrawer; mDrawerLayout is its parent.
     */
    private static RelativeLayout mDrawer;
    public static ListView mDrawerList;
    private static DrawerLayout mDrawerLayout;
    /**
     * Typefaces loaded from the assets folder in onCreate and kept in static fields.
     */
    public static Typeface Roboto_Light, Roboto_Black, Roboto_BoldCondensed, Roboto_Condensed,
            Roboto_Bold, Roboto_BoldCondensedItalic, Roboto_Regular, Roboto_Italic, Roboto_Medium,
            Rosario_Regular, Rosario_Italic, Rosario_Bold;
    /**
     * Set to true in onCreate and on every trailer, local-movie or hall selection; this class
     * never sets it to false.
     */
    public static Boolean chanded_hall;
    public static ImageView drawerPosters;
    /**
     * hall is the key of the hall being shown, taken from hall_names. DefaultCountry is the
     * country name used to query halls; it is kept in default preferences under "default_country",
     * and an empty value means none has been chosen yet.
     */
    public static String hall, DefaultCountry;
    /**
     * Read from the database for DefaultCountry and indexed by the same drawer position:
     * DrawerList holds the shown names and titles, hall_names the keys that setDrawerPosition
     * compares against "SETTINGS", "Reminders" and the other special entries.
     */
    public static String[] DrawerList, hall_names;
    private ControllableAppBarLayout appBarLayout;
    public static FeedbackDialog mFeedbackDialog;
    private ViewPagerLocalMoviesAdapter local_movies_pager_adapter;
    private static TabLayout mTabs;
    private CharSequence mTitle;
    /**
     * Drawer position restored by load() from preferences; -1 means no entry has been saved.
     */
    private int position;
    public static MoviewDB db;
    public static FragmentManager fragmentManager;
    public static android.support.v4.app.FragmentManager manager;
    public static MaterialLoader materialLoader;
    static Timer mTimer;
    /**
     * Startup loader built in onCreate; it fetches server data, then picks a country if needed and
     * reloads the drawer.
     */
    private AsyncTask<Void, Void, Void> task;
    private SharedPreferences sharedPrefs;
    /**
     * True from each initialization() call until the spinner's first selection is handled. While
     * true, a selection that differs from the saved country is turned back to the saved one, and
     * load() is not called.
     */
    private static boolean settingUpSpinner = true;
    static int random;
    private static CardView labelPrice, labelMap;
    /**
     * Backdrop shown while the option menu is open; a click on it closes the menu, like fabClose.
     */
    private static View fabMenuBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any of the findViewById calls below; each would
        // otherwise return null.
        super.onCreate(savedInstanceState);

        // Get the database instance to be used across the whole app
        MoviewApplication app = (MoviewApplication) getApplication();
        // This one database instance is stored in a static field and also closed in onDestroy.
        db = app.getDatabaseInstance();

        manager = getSupportFragmentManager();
        fragmentManager = getFragmentManager();

        AppRater.app_launched(this);
        setContentView(2130903071);
        appBarLayout = (ControllableAppBarLayout) findViewById(R.id.app_bar_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabClose = (FloatingActionButton) findViewById(R.id.fab_close);
        fabOptionMap = (FloatingActionButton) findViewById(R.id.fab_map);
        fabOptionPrice = (FloatingActionButton) findViewById(R.id.fab_price);

        labelMap = (CardView) findViewById(R.id.label_map);
        labelPrice = (CardView) findViewById(R.id.label_price);

        fabMenuBackground = findViewById(R.id.fab_transparent_bg);

        // Opening the menu makes both options and the backdrop visible first, then grows the
        // options to full size at their place, fades the labels in, turns the main fab 135 degrees
        // while fading it out, and fades fabClose in at 0 degrees. The map button and its label
        // start 30 and 50 ms later.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fabOptionPrice.setVisibility(View.VISIBLE);
                fabOptionMap.setVisibility(View.VISIBLE);
                fabMenuBackground.setVisibility(View.VISIBLE);


                fabMenuBackground
                        .animate()
                        .alpha(1f)
                        .setDuration(300);

                // setListener(null) clears the listener left on this animator by the close
                // animation; ViewPropertyAnimator keeps a listener for later animations, so
                // without this the button would be reset and hidden again when the open animation
                // ends.
                fabOptionPrice
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0)
                        .setDuration(300)
                        .setListener(null);

                labelPrice.animate()
                        .alpha(1f)
                        .translationY(0)
                        .setDuration(300);

                fabOptionMap
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0)
                        .setStartDelay(30)
                        .setDuration(300)
                        .setListener(null);

                labelMap.animate()
                        .alpha(1f)
                        .translationY(0)
                        .setStartDelay(50)
                        .setDuration(300);

                // fab is set to GONE only in onAnimationEnd, so its rotation and fade stay visible
                // for the full 300 ms.
                fab.animate()
                        .rotation(135f)
                        .alpha(0)
                        .setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fab.setVisibility(View.GONE);
                    }
                });

                fabClose
                        .animate()
                        .rotation(0f)
                        .alpha(1f)
                        .setDuration(300);

            }
        });

        // Shared by fabClose and the backdrop, so tapping outside the menu closes it the same way.
        View.OnClickListener fabCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                fabMenuBackground
                        .animate()
                        .alpha(0)
                        .setDuration(300);

                // The option fades out over 300 ms; only then is it snapped back with duration 0
                // to the closed pose (scale 0, 16 dp down) and hidden. Alpha is put back to 1 so
                // the next open only has to scale it, and the inner setListener(null) stops the
                // reset from running this listener again.
                fabOptionPrice
                        .animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fabOptionPrice
                                        .animate()
                                        .alpha(1f)
                                        .translationY(UtilsDevice.convertDpToPixel(16, MainActivity.this))
                                        .scaleY(0f)
                                        .scaleX(0f)
                                        .setDuration(0)
                                        .setListener(null);

                                fabOptionPrice.setVisibility(View.GONE);

                            }

                        });

                labelPrice.animate()
                        .alpha(0f)
                        .translationY(UtilsDevice.convertDpToPixel(16, MainActivity.this))
                        .setDuration(300);

                fabOptionMap
                        .animate()
                        .alpha(0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fabOptionMap
                                        .animate()
                                        .alpha(1f)
                                        .scaleY(0f)
                                        .scaleX(0f)
                                        .translationY(UtilsDevice.convertDpToPixel(16, MainActivity.this))
                                        .setDuration(0)
                                        .setListener(null);

                                fabOptionMap.setVisibility(View.GONE);

                            }

                        });

                labelMap.animate()
                        .alpha(0f)
                        .translationY(UtilsDevice.convertDpToPixel(16, MainActivity.this))
                        .setDuration(300);

                // fabClose turns away and fades while fab fades back in over 100 ms, so the two
                // swap places.
                fabClose.animate()
                        .rotation(-100f)
                        .alpha(0)
                        .setDuration(100);

                fab.setVisibility(View.VISIBLE);
                // Once the main fab has returned, its animation is cleared and the backdrop is
                // hidden.
                fab.animate()
                        .alpha(1f)
                        .rotation(0f)
                        .setDuration(100)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.clearAnimation();
                                fabMenuBackground.setVisibility(View.GONE);
                            }
                        });

            }
        };

        fabClose.setOnClickListener(fabCloseListener);
        fabMenuBackground.setOnClickListener(fabCloseListener);


        // Starts the price dialog for the current drawer title, then sets the whole menu back to
        // its closed state at once (every duration 0) rather than animating it.
        fabOptionPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PriceDialog.class);
                Bundle translateBundle = ActivityOptions.makeCustomAnimation(MainActivity.this.getApplicationContext(), 2130968586, 2130968593).toBundle();

                // mTitle is the shown drawer name, not the hall key held in hall.
                intent.putExtra("hall_name", mTitle);
                startActivity(intent, translateBundle);

                fabOptionPrice
                        .animate()
                        .alpha(1f)
                        .scaleY(0f)
                        .scaleX(0f)
                        .setDuration(0);

                fabOptionMap
                        .animate()
                        .alpha(1f)
                        .scaleY(0f)
                        .scaleX(0f)
                        .setDuration(0);

                labelMap.animate()
                        .alpha(0f)
                        .setDuration(0);

                labelPrice.animate()
                        .alpha(0f)
                        .setDuration(0);

                fabMenuBackground.setVisibility(View.GONE);
                fab.animate()
                        .alpha(1f)
                        .rotation(0f)
                        .setDuration(0)
                        .setListener(null);

                fabClose.animate()
                        .rotation(-150f)
                        .alpha(0)
                        .setDuration(0);

                fab.setVisibility(View.VISIBLE);
            }

        });

        // Same as the price option, but starts MapDialogue for the current drawer title.
        fabOptionMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MapDialogue.class);
                Bundle translateBundle = ActivityOptions.makeCustomAnimation(MainActivity.this.getApplicationContext(), 2130968586, 2130968593).toBundle();

                intent.putExtra("hall_name", mTitle);
                startActivity(intent, translateBundle);

                fabOptionPrice
                        .animate()
                        .alpha(1f)
                        .scaleY(0f)
                        .scaleX(0f)
                        .setDuration(0);

                fabOptionMap
                        .animate()
                        .alpha(1f)
                        .scaleY(0f)
                        .scaleX(0f)
                        .setDuration(0);

                labelMap.animate()
                        .alpha(0f)
                        .setDuration(0);

                labelPrice.animate()
                        .alpha(0f)
                        .setDuration(0);

                fabMenuBackground.setVisibility(View.GONE);
                fab.animate()
                        .alpha(1f)
                        .rotation(0f)
                        .setDuration(0)
                        .setListener(null);

                fabClose.animate()
                        .rotation(-150f)
                        .alpha(0)
                        .setDuration(0);

                fab.setVisibility(View.VISIBLE);
            }

        });

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Must run before load(): it looks up mDrawerLayout, mDrawer, mDrawerList and
        // drawerPosters, which load() uses straight away.
        initialization();

        materialLoader = (MaterialLoader) findViewById(R.id.loader);
        // sharedPrefs has to be set before load() at the end of onCreate, which reads the saved
        // position from it.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty string means no country has been chosen; the startup task checks for it and
        // picks one from the network country.
        DefaultCountry = sharedPrefs.getString("default_country", "");

        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(2131558813));
            mTintManager.setTintDrawable(colorDrawable);
        }

        // setupWindowAnimations uses window transitions, which exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupWindowAnimations();
        }

        //configuring the feedback dialog
        FeedbackSettings feedbackSettings = new FeedbackSettings();
        feedbackSettings.setYourComments("Type your feedback here...");
        feedbackSettings.setRadioButtons(false);
        feedbackSettings.setToast("Thank you so much!");
        feedbackSettings.setIdeaLabel("Bug");
        feedbackSettings.setBugLabel("Idea");
        feedbackSettings.setQuestionLabel("Question");
        feedbackSettings.setReplyTitle("From Moview Developers");
        feedbackSettings.setText("Thank you for using Moview. We would love to hear from you. Leave a comment to help us improve your experience");
        feedbackSettings.setGravity(Gravity.CENTER);
        feedbackSettings.setReplyCloseButtonText("Close");
        feedbackSettings.setReplyRateButtonText("RATE!");
        mFeedbackDialog = new FeedbackDialog(this, "YOUR_FEEDBACK_API_KEY");
        mFeedbackDialog.setDebug(true);
        mFeedbackDialog.setSettings(feedbackSettings);

        random = 0;
        mTimer = new Timer();
        // Width and height of the default display in pixels, stored in the static dis_width and
        // dis_height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dis_width = metrics.widthPixels;
        dis_height = metrics.heightPixels;

        // Fetch fonts from assets.

        Roboto_Light = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        Roboto_Black = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");
        Roboto_Condensed = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
        Roboto_BoldCondensedItalic = Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensedItalic.ttf");
        Roboto_BoldCondensed = Typeface.createFromAsset(getAssets(), "Roboto-BoldCondensed.ttf");
        Roboto_Regular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Roboto_Italic = Typeface.createFromAsset(getAssets(), "Roboto-Italic.ttf");
        Roboto_Medium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        Rosario_Regular = Typeface.createFromAsset(getAssets(), "Rosario-Regular.ttf");
        Rosario_Italic = Typeface.createFromAsset(getAssets(), "Rosario-Italic.ttf");
        Rosario_Bold = Typeface.createFromAsset(getAssets(), "Rosario-Bold.ttf");
        Roboto_Bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        chanded_hall = true;
        // true lets load() reopen the saved drawer entry, which also closes the drawer.
        load(true);

        // The loader stays visible until the startup task's onPostExecute hides it.
        materialLoader.setVisibility(View.VISIBLE);

        task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Any failure while loading is swallowed, so onPostExecute still runs and hides
                // the loader.
                try {
                    ContentLoarder contentLoarder = new ContentLoarder(db);
                    contentLoarder.loadNew(MainActivity.this);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                Log.d(TAG, "Done...  Loading all movies on to the veiw pager in backgroung");
                materialLoader.setVisibility(View.INVISIBLE);
                Log.d(TAG, "Default country is " + DefaultCountry);
                //set default countries according with the network locality.
                // Settings are only effected when users have not yet set them up .
                if (DefaultCountry.equals("")) {
                    TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCode = tm.getNetworkCountryIso();
                    Log.d(TAG, "country code is " + countryCode);
                    // The list is indexed by position: "tz" takes the first country, "ke" the
                    // second and any other code the first, with an analytics event. An empty list,
                    // or "ke" with only one country, throws at the index; the catch then shows a
                    // toast and finishes the activity.
                    String[] countries = db.getAllCountries();

                    try {
                        if (countryCode.toLowerCase().contains("tz")) {
                            DefaultCountry = countries[0];
                        } else if (countryCode.toLowerCase().contains("ke")) {
                            DefaultCountry = countries[1];
                        } else {
                            DefaultCountry = countries[0];
                            Log.d(TAG, "setting default country selections ");
                            sendAnalytics(2131165284, 2131165280);
                        }
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(getApplicationContext(), 2131165279, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    // Rebuilds the spinner and drawer for the chosen country. The spinner listener
                    // then stores it: if it is the second country, the saved index 1 differs from
                    // the first selection 0, so setSelection(1) runs and the next callback writes
                    // it to preferences.
                    initialization();
                    load(true);
                }
                // reload everything when the hall list looks incomplete
                if (DrawerList.length < 6) {
                    load(true);

                } else {
                    Log.d(TAG, "Content loader done loading data from server");
                    // Both arrays are read again because the loader may have added halls, and the
                    // drawer gets a new adapter built on the new array.
                    DrawerList = db.getAllHallNames(DefaultCountry);
                    hall_names = db.getAllHalls(DefaultCountry);
                    //update the drawerList
                    mDrawerList.setAdapter(new DrawerListCustomAdapter(MainActivity.this, DrawerList, sharedPrefs));

                    //update the view pager
                    ViewPagerCinemaHallAdapter.load(db);
                    try {
                        // getAdapter() is null when load() found no movies and set no adapter; the
                        // exception is caught and printed.
                        mViewPager.getAdapter().notifyDataSetChanged();
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        };

        // THREAD_POOL_EXECUTOR runs the task at once beside other AsyncTasks instead of queueing
        // it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Rebuilds the drawer and pager for DefaultCountry. When closeDrawer is true, a saved position
     * exists and the database has movies, the saved entry is reopened through setDrawerPosition;
     * otherwise the drawer is opened so an entry can be picked. It also starts the view-count sync
     * and GCM registration and registers the message receiver.
     */
    public void load(boolean closeDrawer) {
        Log.d(TAG, "default country set " + DefaultCountry);
        DrawerList = db.getAllHallNames(DefaultCountry);
        hall_names = db.getAllHalls(DefaultCountry);
        // -1 means no entry was saved, or it was cleared by onActivityResult after a country
        // change.
        position = sharedPrefs.getInt("position", -1);

        Log.d(TAG, "drawer position = " + position);
        // if users hasn't clicked atleast one item (implicitly meaning they haven't seen any of the views)
        // then set the default view
        if (position != -1) {
            // A saved position can be past the end of another country's list, for example 7 when
            // the new country has 5 entries; the catch then falls back to entry 0 and resets
            // position. An empty DrawerList makes DrawerList[0] throw out of load().
            try {
                mTitle = DrawerList[position];
                hall = hall_names[position];
            } catch (Exception e) {
                e.printStackTrace();
                mTitle = DrawerList[0];
                hall = hall_names[0];
                position = 0;
            }
        } else {
            mTitle = DrawerList[0];
            hall = hall_names[0];
        }

       getSupportActionBar().setTitle(mTitle);
        System.gc();
        // Paired with removeWindow in onDestroy.
        ViewServer.get(this).addWindow(this);

        TextView titleView = (TextView) findViewById(R.id.title);


        // Returning true consumes every touch on the drawer poster, so touches do not reach the
        // views behind it.
        drawerPosters.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        try {
            // Loads and initializes the AsyncTask class on this thread; a missing class is only
            // logged.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.d(TAG,"class not found" + e);
        }


        // getViews makes a network request and database writes, so it runs on its own thread; each
        // load() call starts one more.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getViews(new JSONParser());
            }
        }).start();

        //GCM Registrations
        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(this);
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            if (isInternetAvailable()) {
                regId = getRegistrationId(getApplicationContext());

                if (regId.equals("")) {

                    registerInBackground();

                } else {
                    if (!GCMRegistrar.isRegisteredOnServer(this))
                        sendRegistrationIdToBackend();
                }

            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }


        // onResume registers this same receiver and onPause unregisters it.
        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.mschedule.DISPLAY_MESSAGE"));

        mDrawerList.setAdapter(new DrawerListCustomAdapter(this, DrawerList, sharedPrefs));

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The two numbers are the accessibility descriptions for opening and closing the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,
                2131165289,  /* "open drawer" description for accessibility */
                2131165288  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                try {
                    getSupportActionBar().setTitle(mTitle);
                    invalidateOptionsMenu();
                } catch (Exception e) {
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                super.onDrawerSlide(drawerView, 0);
            }


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView,
                        0);// this disables the arrow @ completed state
            }

        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Any row in tbl_movie means data has been downloaded before. With none, the drawer is
        // opened and no pager adapter is set, so pager_adapter stays null until a later load()
        // finds data.
        Cursor cr_content_checker = db.query("SELECT * FROM tbl_movie");
        mViewPager = (ViewPager) findViewById(R.id.content_view);

        //if this is the first time to run the app then get some data downloaded first
        if (cr_content_checker.getCount() == 0) {
            setProgressBarIndeterminateVisibility(true);
            mDrawerLayout.openDrawer(mDrawer);
            Log.d(TAG, "drawer yafunguliwa");
        } else {
            // else let the show go on
            //for easy access to the adapter instances, lets instantiate them here
            local_movies_pager_adapter = new ViewPagerLocalMoviesAdapter(this, sharedPrefs);
            //if this is Tanzania, lets load Local movies as a landing page
            pager_adapter = new ViewPagerCinemaHallAdapter(this, sharedPrefs);
            // The match ignores case on the country name. Local movies open first, with the fabs
            // hidden and fromReminders set, so choosing a hall later reinstalls pager_adapter.
            if (DefaultCountry.toLowerCase().equals("tanzania")) {
                fromReminders = true;
                showFabs(false);
                mViewPager.setAdapter(local_movies_pager_adapter);
            } else {
                showFabs(true);
                mViewPager.setAdapter(pager_adapter);
            }

            mTabs = (TabLayout) findViewById(R.id.view_pager_tabs);
            mTabs.setupWithViewPager(mViewPager);

            // restore the last selected drawer item
            Log.d(TAG, "position2  = " + position);
            Log.d(TAG, "close drawer  = " + closeDrawer);
            // The spinner path calls load(false), so the drawer stays open after a country change;
            // with no saved position it is opened too.
            if (position != -1 && closeDrawer) {
                setDrawerPosition(position);
            } else {
                mDrawerLayout.openDrawer(mDrawer);
                Log.d(TAG, "drawer yafunguliwa 2");
            }

        }
        // The cursor is only used for its count.
        cr_content_checker.close();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            // disable swipeRefreshLayout while user is swiping
            public void onPageScrollStateChanged(int i) {
                enableDisableSwipeRefresh(i == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        //Lets set Swipe to The SwipeRefreshLayer Instance
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark);
        // onRefresh in this class handles the pull-to-refresh gesture.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        //show some margin on the side of ViewPager Contents.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()
        );
        mViewPager.setPageMargin(pageMargin);

        // Every load starts on the first tab.
        mViewPager.setCurrentItem(0);

    }

    protected void enableDisableSwipeRefresh(boolean enabled) {
        // The static layout may not be set yet when this is called.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enabled);
        }
    }

    /**
     * Registering the apps to the GCM in the background
     */
    private void registerInBackground() {
        // gcm.register blocks on the network, so it runs in doInBackground. On success the id is
        // sent to the server and then saved with the current app version.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    }

                    // A failed attempt starts a new task after a wait that doubles each time (2 s,
                    // 4 s, 8 s and so on). Attempts repeat until one succeeds.
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered," + "sender ID= " + "YOUR_GCM_SENDER_ID";
                    sendRegistrationIdToBackend();
                    storeRegistrationId(MainActivity.this, regId);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    registerBackoff *= 2;
                    // The retry is posted to the main looper, so the new AsyncTask is created and
                    // started from the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerInBackground();
                        }
                    }, registerBackoff);
                }


                // The message is only logged in onPostExecute.
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {

                Log.d(TAG, msg.toString());

            }

        }.execute(null, null, null);

    }

    /**
     * Sends the current regId together with the app's versionCode to the app's server on a pool
     * thread.
     */
    private void sendRegistrationIdToBackend() {
        final Context activity = MainActivity.this;
        mRegisterTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // regId is read when the task runs, so it is whatever value the field holds then.
                ServerUtilities.register(activity, regId, getAppVersion(getApplicationContext()));

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mRegisterTask = null;
                Log.d(TAG, "The app has been registered on Moview Server");

            }

        };

        mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Saves the registration ID and the app version in the GCM preferences.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);

        // The version is stored beside the id so getRegistrationId can drop an id saved by an
        // older build.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit() writes synchronously, so the values are on disk when the method returns.
        editor.commit();

    }

    /**
     * gets regID from the shared preferences.
     */
    private String getRegistrationId(Context context) {
        // Returns "" when there is no saved id or the saved version differs; for example an id
        // stored under versionCode 5 is rejected when the app is at 6, which makes load() register
        // again.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Integer.MIN_VALUE is used when no version was saved, so the check fails and "" is
        // returned.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Preferences holding the registration ID and the App versionCode.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Uses a preferences file named after this class, apart from the default preferences; the
        // context argument is not used.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

    }

    /**
     * Obtain the apps current version
     */
    public static int getAppVersion(Context context) {
        // Returns the installed package's versionCode. The package is always the app's own, so
        // NameNotFoundException is turned into a RuntimeException instead of being declared.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Sends every movie_id in tbl_trailer, comma-separated with a trailing comma (for example
     * "12,15,"), and writes back the view counts from the reply. The reply's movie_id and views
     * strings are split on commas and paired by index, so "12,15" with "40,7" sets movie 12 to 40
     * and movie 15 to 7. Without trailer rows no request is made.
     */
    public void getViews(JSONParser jparser) {
        String url = "http://www.vote-server.example/vote";
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        Cursor cr = db.query("SELECT movie_id FROM tbl_trailer");
        if (cr.getCount() > 0) {
            String ids = "";
            for (int i = 0; i < cr.getCount(); i++) {
                cr.moveToPosition(i);
                ids += cr.getString(cr.getColumnIndex("movie_id")) + ",";
            }

            hashtable.put("vote_update", "true");
            hashtable.put("ids", ids);
            JSONObject json = jparser.makeHttpRequest(url, "POST", hashtable);
            try {
                String movie_ids = json.getString("movie_id");
                String views = json.getString("views");
                String[] movie_id = movie_ids.split(",");
                String[] view = views.split(",");
                Log.d(TAG, "Number of movies" + movie_ids.length());
                for (int x = 0; x < movie_id.length; x++) {
                    // server values are quoted into SQL, so escape single quotes
                    db.execQuery("UPDATE tbl_trailer SET views = '" + view[x].replace("'", "''") +
                            "' WHERE movie_id = '" + movie_id[x].replace("'", "''") + "'");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                Log.d(TAG, "JSONExption" + ex.toString());
            }
        }
        // Closed on both paths, including when no request was sent.
        cr.close();

    }

    @Override
    public void onDestroy() {
        // Pairs with addWindow in load(), and closes the database that onCreate obtained.
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
        db.close();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the drawer's state after the activity state is restored.
        mDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share, rate and legal issues are separate ifs, so after them control still reaches the
        // toggle and the else chain. For example action_share opens the chooser, the toggle
        // returns false, neither search nor feedback matches, and the result comes from
        // super.onOptionsItemSelected.
        boolean ret = true;
        if (item.getItemId() == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Hey! I watch movie trailers and view cinema halls' schedules on Moview. Try it too http://play.google.com/store/apps/details?id=com.teldalio.moview";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Moview via"));

        }
        if (item.getItemId() == R.id.action_rate) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teldalio.moview"));
            startActivity(rateIntent);

        }

        if (item.getItemId() == R.id.legal_issues) {

            Intent intent = new Intent(this, LegalIssues.class);
            Bundle translateBundle =
                    ActivityOptions.makeCustomAnimation(this, 2130968587, 2130968591).toBundle();
            startActivity(intent, translateBundle);
        }

        if (mDrawerToggle.onOptionsItemSelected(item))
            ret = true;
        else {


            if (item.getItemId() == R.id.action_search) {
                onSearchRequested();

            } else if (item.getItemId() == R.id.action_feedback) {
                Toast.makeText(getApplicationContext(), 2131165277, Toast.LENGTH_SHORT).show();
            } else {
                ret = super.onOptionsItemSelected(item);
            }

        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(2131689472, menu);
        return true;
    }

    @SuppressLint("NewApi")
    private void setupWindowAnimations() {
        // Only reenter gets a transition; the exit transition is cleared.
        Explode explodeTrans = new Explode();
        explodeTrans.setDuration(10000);
        getWindow().setExitTransition(null);

        Fade fade = new Fade();
        getWindow().setReenterTransition(fade);

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the memory level to Glide so its image cache trims to match.
        Glide.get(getApplicationContext()).trimMemory(level);
        Log.d(TAG, "Treaming memory cache. TrimMemory");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Empties Glide's whole memory cache.
        Glide.get(getApplicationContext()).clearMemory();
        Log.d(TAG, "Clearing memory cache. LowMemory");

    }

    /**
     * Static, so it needs the static pager and tabs. Sets hall, jumps to the first page and
     * notifies the current adapter so it rebuilds its pages, then binds the tabs again so their
     * titles follow. With no adapter only hall changes; errors from the adapter or tabs are
     * ignored.
     */
    public static void changeView(String hallName) {
        Log.d(TAG, "Changing view");
        hall = hallName;
        mViewPager.setCurrentItem(0);
        if (mViewPager.getAdapter() != null) {
            Log.d(TAG, "Changing view here");
            try {
                mViewPager.getAdapter().notifyDataSetChanged();
                mTabs.setupWithViewPager(mViewPager);
            } catch (Exception e) {}
        }
    }

    /**
     * true only makes fab and fabClose visible, leaving their rotation and alpha as they are.
     * false hides both and the backdrop and puts the option buttons straight into the closed pose;
     * the labels fade out over 300 ms.
     */
    public void showFabs(boolean visible) {
        if (visible) {
            fab.setVisibility(View.VISIBLE);
            fabClose.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
            fabClose.setVisibility(View.GONE);
            fabMenuBackground.setVisibility(View.GONE);
            fabOptionPrice
                    .animate()
                    .alpha(1f)
                    .translationY(UtilsDevice.convertDpToPixel(16, this))
                    .scaleY(0f)
                    .scaleX(0f)
                    .setDuration(0);

            fabOptionMap
                    .animate()
                    .alpha(1f)
                    .scaleY(0f)
                    .scaleX(0f)
                    .translationY(UtilsDevice.convertDpToPixel(16, this))
                    .setDuration(0);

            labelPrice.animate()
                    .alpha(0f)
                    .translationY(UtilsDevice.convertDpToPixel(16, this))
                    .setDuration(300);

            labelMap.animate()
                    .alpha(0f)
                    .translationY(UtilsDevice.convertDpToPixel(16, this))
                    .setDuration(300);

            fab.animate()
                    .alpha(1f)
                    .rotation(0f)
                    .setDuration(0);

            fabClose.animate()
                    .rotation(-100f)
                    .alpha(0)
                    .setDuration(100);

            fabMenuBackground
                    .animate()
                    .alpha(0f)
                    .setDuration(0);
        }
    }

    /**
     * Checks Wi-Fi, then mobile data, then the active network, and returns true if any of them is
     * connected; null from a lookup counts as not connected.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network == null || !network.isConnected()) {
            network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (network == null || !network.isConnected()) {
            network = cm.getActiveNetworkInfo();
        }
        return network != null && network.isConnected();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        // Offset 0 means the app bar is fully expanded; any scroll offset turns refresh off so a
        // pull inside scrolled content does not start one. The listener is added in onResume and
        // removed in onPause.
        if(offset == 0){
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }

    }

    @Override
    public void onRefresh() {
        // Turned off so no second refresh can start; onPostExecute turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        Log.d(getClass().getSimpleName(), "refresh");
        materialLoader.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Unlike the startup task, this run has no try/catch around the loader.
                ContentLoarder contentLoarder = new ContentLoarder(db);
                contentLoarder.loadNew(MainActivity.this);

                return null;
            }

            @SuppressLint("LongLogTag")
            @Override
            protected void onPostExecute(Void aVoid) {
                materialLoader.setVisibility(View.GONE);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d(TAG, "Finished refreshing");
                // The drawer and pager are rebuilt unless DrawerList has exactly 4 entries.
                if (DrawerList.length != 4) {
                    Log.d(TAG, "Content loader done loading data from server");

                    // Both arrays are read again, and the drawer gets a new adapter built on the
                    // new array.
                    DrawerList = db.getAllHallNames(DefaultCountry);
                    hall_names = db.getAllHalls(DefaultCountry);

                    //update the drawerList
                    mDrawerList.setAdapter(new DrawerListCustomAdapter(MainActivity.this, DrawerList, sharedPrefs));

                    //update the view pager
                    ViewPagerCinemaHallAdapter.load(db);
                    if (mViewPager.getAdapter() != null) {
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.gc();
            Log.d(TAG, "Drawer item clicked is = " + DrawerList[position]);
            // The clicked index selects the same entry in both DrawerList and hall_names.
            setDrawerPosition(position);

        }
    }

    /**
     * Picks the action by the entry's key in hall_names: settings, reminders and feedback are
     * fixed keys, "Hottest Trailers" and "Bongo Movies" swap in other adapters, and any other key
     * is a cinema hall. Where there is a delay, the sleep runs on a pool thread so the drawer
     * keeps closing, and the work follows in onPostExecute on the UI thread. Without a pager the
     * drawer is only closed.
     */
    private void setDrawerPosition(final int position) {

        if (mViewPager != null) {
            Log.d(TAG, "hall name = " + hall_names[position]);
            // The app bar is expanded first, so after a switch the app bar is expanded and refresh
            // can start.
            appBarLayout.expandToolbar(true);

            // The position is not saved for this entry, so the next launch restores the last saved
            // entry instead of settings.
            if (hall_names[position].equals("SETTINGS")) {
                Log.d(TAG, "Entering settings");
                mDrawerLayout.closeDrawer(mDrawer);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Thread.sleep(280);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        Intent notificationsIntent = new Intent(getApplicationContext(), Notifications.class);
                        notificationsIntent.putExtra("country", DefaultCountry);
                        // Request code 1 is the one onActivityResult checks for a returned
                        // country.
                        startActivityForResult(notificationsIntent, 1);
                        overridePendingTransition(2130968587, 2130968591);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } else if (hall_names[position].equals("Reminders")) {
                Log.d(TAG, "Entering Reminders");
                // The reminder position is not saved either; fromReminders makes the next hall
                // selection reinstall pager_adapter, and the tabs stay hidden until a trailer,
                // local-movie or hall entry shows them again.
                fromReminders = true;
                showFabs(false);

                if (mTabs != null) {
                    mTabs.setVisibility(View.GONE);
                }
                reminderAdapter = new ViewPagerReminderAdapter(this);
                mViewPager.setAdapter(reminderAdapter);
                mDrawerLayout.closeDrawer(mDrawer);
                sendAnalytics(2131165344, 2131165260);
            } else if (hall_names[position].equals("SEND FEEDBACK")) {
                Log.d(TAG, "Entering Send Feedback");
                mFeedbackDialog.show();
                mDrawerLayout.closeDrawer(mDrawer);


            } else if (hall_names[position].equals("Hottest Trailers")) {
                // Saved, so load() can reopen this entry on the next start.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("position", position);
                editor.commit();
                showFabs(false);
                Log.d(TAG, "Entering Trailers");
                chanded_hall = true;
                if (mTabs != null && mTabs.getVisibility() != View.VISIBLE) {
                    mTabs.setVisibility(View.VISIBLE);
                }
                // pager_adapter is null when load() found no movies; then only the drawer is
                // closed.
                if (pager_adapter != null) {
                    mDrawerLayout.closeDrawer(mDrawer);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                Thread.sleep(270);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            mViewPager.setAdapter(pager_adapter);
                            // hall becomes the literal key "Hottest Trailers", and the hall
                            // adapter is notified with it.
                            MainActivity.changeView("Hottest Trailers");
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                } else {
                    mDrawerLayout.closeDrawer(mDrawer);
                }


                sendAnalytics(2131165365, 2131165260);
            } else if (hall_names[position].equals("Bongo Movies")) {
                // Unlike the trailer entry this sets fromReminders, so a later hall selection puts
                // pager_adapter back.
                fromReminders = true;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("position", position);
                editor.commit();
                showFabs(false);

                Log.d(TAG, "Entering Bongo Movies");
                chanded_hall = true;


                if (mTabs != null && mTabs.getVisibility() != View.VISIBLE) {
                    mTabs.setVisibility(View.VISIBLE);
                }
                if (pager_adapter != null) {
                    mDrawerLayout.closeDrawer(mDrawer);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                Thread.sleep(270);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void aVoid) {
                            // A new local movies adapter is built each time; the offscreen limit
                            // keeps three pages on each side of the current one alive.
                            localMoviesAdapter = new ViewPagerLocalMoviesAdapter(MainActivity.this, sharedPrefs);
                            mViewPager.setAdapter(localMoviesAdapter);
                            MainActivity.changeView("Bongo Movies");
                            mViewPager.setOffscreenPageLimit(3);
                            mDrawerLayout.closeDrawer(mDrawer);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                } else {

                    mDrawerLayout.closeDrawer(mDrawer);

                }


                sendAnalytics(2131165267, 2131165260);

            } else {
                // Ordinary hall: its position is saved and the fabs are shown, since the price and
                // map options apply to a hall.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("position", position);
                editor.commit();
                showFabs(true);
                Log.d(TAG, "Entering " + DrawerList[position]);
                chanded_hall = true;
                final int hallIndex = position;
                mDrawerLayout.closeDrawer(mDrawer);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        // Coming from a non-hall adapter, hall is set directly and pager_adapter
                        // is installed and notified; otherwise changeView switches the hall in the
                        // adapter already shown.
                        if(fromReminders) {
                            hall = hall_names[hallIndex];
                            mViewPager.setAdapter(pager_adapter);
                            pager_adapter.notifyDataSetChanged();
                            if(mTabs != null) {mTabs.setupWithViewPager(mViewPager);}
                            fromReminders = false;
                        } else {
                            MainActivity.changeView(hall_names[hallIndex]);
                        }

                        try {
                            if (mTabs.getVisibility() != View.VISIBLE) {
                                mTabs.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "hall selected" + hall_names[hallIndex]);
                        // Only these hall keys send an analytics event; any other hall sends none.
                        if (hall_names[hallIndex].equals("cineplex")) {
                            sendAnalytics(2131165358, 2131165260);
                        } else if (hall_names[hallIndex].equals("obay")) {
                            sendAnalytics(2131165276, 2131165260);
                        } else if (hall_names[hallIndex].equals("mcity")) {
                            sendAnalytics(2131165274, 2131165260);
                        } else if (hall_names[hallIndex].equals("cinemax arusha")) {
                            sendAnalytics(2131165273, 2131165260);
                        } else if (hall_names[hallIndex].equals("planet media kisumu")) {
                            sendAnalytics(2131165339, 2131165260);
                        } else if (hall_names[hallIndex].equals("fox")) {
                            sendAnalytics(2131165298, 2131165260);
                        } else if (hall_names[hallIndex].equals("cinemax nairobi")) {
                            sendAnalytics(2131165275, 2131165260);
                        } else if (hall_names[hallIndex].equals("imax")) {
                            sendAnalytics(2131165306, 2131165260);
                        } else if (hall_names[hallIndex].equals("prestige plaza")) {
                            sendAnalytics(2131165341, 2131165260);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
            // Highlights the entry in the list. Settings and feedback do not replace the pager, so
            // the title stays on the entry still shown.
            mDrawerList.setItemChecked(position, true);
            if (!hall_names[position].equals("SETTINGS") && !hall_names[position].equals("SEND FEEDBACK")) {
                mTitle = DrawerList[position];
            }
        } else {
            // the view pager is not set up yet, just close the drawer.
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    /**
     * Both arguments are string resource ids; their text becomes the event's category and action
     * on the app tracker.
     */
    private void sendAnalytics(int categoryId, int actionId) {
        Log.d(TAG, "sending Google analytics data");
        Tracker t = ((MoviewApplication) getApplication()).getTracker(MoviewApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(categoryId))
                .setAction(getString(actionId))
                .build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the receiver and offset listener registered in onResume, and closes the feedback
        // dialog if open.
        unregisterReceiver(mHandleMessageReceiver);
        appBarLayout.removeOnOffsetChangedListener(this);
        mFeedbackDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter("com.mschedule.DISPLAY_MESSAGE"));
        ViewServer.get(this).setFocusedWindow(this);
        // Can show the Play Services error dialog or finish the activity, as checkPlayServices
        // does.
        checkPlayServices();


    }

    /**
     * Checks that Google Play Services are available on the device.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the Play Services dialog with
        // request code 9000 and returns false; any other error finishes the activity and also
        // returns false.
        int resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean check = false;
        if (resultcode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultcode)) {
                GooglePlayServicesUtil.getErrorDialog(resultcode, this, 9000).show();

            } else {
                Log.i(TAG, "This device is not supported.");
                finish();

            }
        } else {
            check = true;
        }


        return check;
    }

    /**
     * Receives "com.mschedule.DISPLAY_MESSAGE" broadcasts while registered. It holds a wake lock
     * while it posts a menu refresh to the UI thread, and releases it once the runnable is posted.
     */
    private final BroadcastReceiver mHandleMessageReceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());

            // refresh the options menu
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateOptionsMenu();
                }
            });

            // Releasing wake lock
            WakeLocker.release();

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "a new result");
        // 1 is the request code used when the settings screen was started. A new country is saved
        // as the spinner's choice is, and clears the saved position so load() falls back to the
        // first entry.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                DefaultCountry = data.getStringExtra("newCountry");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("default_country", DefaultCountry);
                editor.putInt("position", -1);
                editor.commit();
                // With position reset to -1, load(true) takes the branch that opens the drawer
                // rather than reopening a saved entry.
                load(true);

            }
        }
    }

    /**
     * Finds the drawer views, sizes the drawer and fills the country spinner. The drawer width is
     * the screen width less the action bar height, capped by a dimension resource; for example
     * 1080 - 168 = 912 pixels, kept if the cap is larger. The poster and title are 0.5625 of that
     * width, 513 pixels here.
     */
    private void initialization() {
        // Each call starts a new spinner setup, so the first selection after it is checked against
        // the saved country again.
        settingUpSpinner = true;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(2130837642, GravityCompat.START);

        mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        drawerPosters = (ImageView) findViewById(R.id.drawer_poster);
        Glide.with(getApplicationContext()).load(2130837643).into(drawerPosters);
        RelativeLayout drawerTitle = (RelativeLayout) findViewById(R.id.drawer_title);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawer.getLayoutParams();
        int possibleMinDrawerWidth = UtilsDevice.getScreenWidth(this) - UtilsDevice.getThemeAttributeDimensionSize(this, android.R.attr.actionBarSize);
        int maxDrawerWidth = getResources().getDimensionPixelSize(2131296269);
        params.width = Math.min(possibleMinDrawerWidth, maxDrawerWidth);
        mDrawer.setLayoutParams(params);
        drawerPosters.getLayoutParams().height = (int) (params.width * 0.5625);
        drawerTitle.getLayoutParams().height = (int) (params.width * 0.5625);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_drawer);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 2130903092, db.getAllCountries());
        adapter.setDropDownViewResource(2130903091);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                String[] countries = db.getAllCountries();
                // saved is -1 when DefaultCountry is empty or not in the list, and 0 for the first
                // country; neither case is redirected, so the selected country is taken as is.
                int saved = Arrays.asList(countries).indexOf(DefaultCountry);
                if (settingUpSpinner && saved > 0 && saved != position) {
                    // the first callback selects the saved country instead of replacing it
                    adapterView.setSelection(saved);
                    return;
                }
                DefaultCountry = countries[position];
                if (!settingUpSpinner) {
                    // settingUpSpinner is false here, so load() keeps the drawer open for picking
                    // a hall of the new country.
                    load(settingUpSpinner);
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("default_country", DefaultCountry);
                editor.commit();
                // From here on every selection replaces the country and calls load().
                settingUpSpinner = false;

                // position is the country's; the title follows the drawer entry that load() shows
                int shown = Math.max(MainActivity.this.position, 0);
                if (!hall_names[shown].equals("SETTINGS") && !hall_names[shown].equals("SEND FEEDBACK")) {
                    mTitle = DrawerList[shown];
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }
}
