/*
 * Shows one locally stored series. The poster URL and the title, type and synopsis come from the
 * intent extras, and Glide draws the poster twice. loadSeasons then builds one card per season
 * from tbl_local_series_episode, with the watched counts for that season. On API 21 and above, the
 * shared-element enter transition is postponed until the poster bitmap arrives or a 300 ms
 * background delay ends, whichever comes first. Tapping a season opens
 * LocalSeriesEpisodesListActivity with request code 14, and a RESULT_OK reply makes
 * onActivityResult clear and rebuild the cards so progress reflects changes made there.
 */
package teldalio.moview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;

import java.io.IOException;

import teldalio.moview.CustomeViews.ObservableScrollView;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerCinemaHallAdapter;

public class LocalSeriesDescriptionActivity extends AppCompatActivity {

    /**
     * Raw series id from the extras; it is escaped per query in loadSeasons and forwarded
     * unchanged to the episode list.
     */
    private String seriesId;
    private String seriesTitle;

    /**
     * Full poster URL built in onCreate; it is passed on as the "poster" extra so the list screen
     * loads the same image without rebuilding it.
     */
    private String imageurl = "";

    private MoviewDB db;
    private LinearLayout seasonsList;
    private TextView synopsis;
    private TextView title;

    /**
     * Static, so every instance shares it; it is released in onStop and onDestroy whenever it is
     * non-null.
     */
    public static YouTubeThumbnailLoader youTubeLoader;

    public Toolbar toolbar;

    private ImageView backgroundPoster;
    private ImageView moviePoster;
    private LayoutInflater inflater;
    public ObservableScrollView observableScrollView;
    /**
     * Static value written in onCreate as the display height minus what convertDpToPixel returns
     * for 375; for example, a 1920-pixel-high display where that call returns 1125 gives 795.
     */
    public static float disp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_description);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Holds the shared-element entrance until scheduleStartPostponedTransition runs. Both
            // resume paths below exist so the entrance still plays when the image is slow or never
            // arrives.
            postponeEnterTransition();
            setupWindowAnimations();
        }

        MoviewApplication application = (MoviewApplication) getApplication();
        db = application.getDatabaseInstance();


        Bundle b = getIntent().getExtras();

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int dis = ViewPagerCinemaHallAdapter.convertDpToPixel(375, LocalSeriesDescriptionActivity.this);
        disp = d.getHeight() - dis;

        observableScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backgroundPoster = (ImageView) findViewById(R.id.img_poster);
        moviePoster = (ImageView) findViewById(R.id.img_poster_movie);
        // The extras bundle is null when the intent carries none, so getString throws and the
        // activity closes before any view is filled; a missing "poster" key alone only appends the
        // text null and does not throw.
        try {
            imageurl = "http://www.media-files.example/download?key=" + b.getString("poster");
        }
        catch (NullPointerException e){
            finish();
            return;
        }

        try {
            // The background view takes a plain target because no transition waits on it.
            Glide.with(getApplicationContext())
                    .load(imageurl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.mipmap.ic_launcher)
                    .animate(R.anim.image_loading_anim)
                    .into(backgroundPoster);
            // The poster view is the shared element, so it uses a custom target that starts the
            // postponed transition only once the bitmap is set into it.
            Glide.with(getApplicationContext())
                    .load(imageurl)
                    .asBitmap()
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .animate(R.anim.image_loading_anim)
                    .into(new BitmapImageViewTarget(moviePoster) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            super.onResourceReady(bitmap, anim);
                            // The version check is repeated because postponeEnterTransition was
                            // only called on API 21 and above.
                            if (Build.VERSION.SDK_INT >= 21) {
                                scheduleStartPostponedTransition(moviePoster);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fallback path: sleeps 300 ms off the main thread, then resumes the transition on the
        // main thread, so the entrance plays even if the poster never loads. THREAD_POOL_EXECUTOR
        // lets it run beside other AsyncTasks instead of queuing behind them.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (Build.VERSION.SDK_INT >= 21) {
                    scheduleStartPostponedTransition(moviePoster);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView synopsisTitle = (TextView) findViewById(R.id.text_syopsis);
        TextView movieType = (TextView) findViewById(R.id.text_movie_type);
        TextView seasonsTitle = (TextView) findViewById(R.id.text_seasons);

        synopsisTitle.setTypeface(MainActivity.Roboto_Bold);
        seasonsTitle.setTypeface(MainActivity.Roboto_Bold);

        title = (TextView) findViewById(R.id.title);
        title.setText(b.getString("title"));
        title.setTypeface(MainActivity.Roboto_Bold);

        movieType.setText(b.getString("type"));

        TextView releaseDate = (TextView) findViewById(R.id.text_release_date);
        releaseDate.setTypeface(MainActivity.Roboto_Bold);

        synopsis = (TextView) findViewById(R.id.list_synopsis);
        // An empty synopsis hides both the text and its heading.
        if (b.getString("synopsis").equals("")) {
            synopsis.setVisibility(View.GONE);
            synopsisTitle.setVisibility(View.GONE);
        }
        else {
            synopsis.setText(b.getString("synopsis"));
            synopsis.setTypeface(MainActivity.Rosario_Regular);
        }

        // seriesId and seriesTitle must be stored before loadSeasons, because its queries and each
        // card's click listener read them.
        seriesId = b.getString("seriesId");
        seriesTitle = b.getString("title");
        seasonsList = (LinearLayout) findViewById(R.id.seasons_list);
        loadSeasons();

    }

    /**
     * Queries the distinct season numbers for seriesId in ascending order. For each season it
     * counts all episodes and those with watched = '0', then inflates a card with watched/total, a
     * percentage bar, the unwatched count and the season number. Cards are only appended to
     * seasonsList, so a reload must clear it first, as onActivityResult does.
     */
    private void loadSeasons() {

        // sqlEscapeString quotes the id for the SQL text, and String.valueOf turns a null id into
        // the text null, which is then matched literally.
        String seriesIdLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(seriesId));
        Cursor cursor = db.query("SELECT DISTINCT season FROM tbl_local_series_episode WHERE series_id = " + seriesIdLiteral + " ORDER BY season ASC");
        int seasonsNumber = cursor.getCount();
        for(int i = 0; i < seasonsNumber; i++) {
            cursor.moveToPosition(i);

            //get the length of episodes of the currents season
            Cursor episodesCursor = db.query("SELECT * FROM tbl_local_series_episode WHERE season = '" + cursor.getInt(cursor.getColumnIndex("season")) + "' AND series_id = " + seriesIdLiteral);
            // Only the row counts of these two cursors are used, and both are closed before any
            // view is built.
            Cursor episodesNotWatchedCursor = db.query("SELECT episode_id FROM tbl_local_series_episode WHERE season = '" + cursor.getInt(cursor.getColumnIndex("season")) + "' AND watched = '0' AND series_id = " + seriesIdLiteral);
            final int totalNumberOfEpisodes = episodesCursor.getCount();
            int notWatchedEpisodesCount = episodesNotWatchedCursor.getCount();
            episodesCursor.close();
            episodesNotWatchedCursor.close();

            View view = inflater.inflate(R.layout.adapter_series_season_list, null);
            CardView season = (CardView) view.findViewById(R.id.card_season);
            TextView title = (TextView) season.findViewById(R.id.title);
            TextView progress = (TextView) season.findViewById(R.id.progress);
            TextView remainingEpisodes = (TextView) season.findViewById(R.id.remaining_episodes);

            title.setTypeface(MainActivity.Roboto_Regular);
            remainingEpisodes.setTypeface(MainActivity.Roboto_Regular);

            // The watched count is the total minus the unwatched: 10 episodes with 4 unwatched
            // shows 6/10.
            progress.setText((totalNumberOfEpisodes - notWatchedEpisodesCount) + "/" + totalNumberOfEpisodes);

            remainingEpisodes.setText("Sehemu " + (notWatchedEpisodesCount) + " hazijaangaliwa");

            ProgressBar progressBar = (ProgressBar) season.findViewById(R.id.progress_bar);
            // Integer percentage, truncated: 6 of 10 gives 60 and 1 of 3 gives 33. The total is at
            // least 1, since the season number was read from rows of this same series.
            progressBar.setProgress(((totalNumberOfEpisodes - notWatchedEpisodesCount) * 100) / totalNumberOfEpisodes);

            // Read into a final local so the click listener below captures this card's season
            // rather than the moving cursor.
            final int seasonNumber = cursor.getInt(cursor.getColumnIndex("season"));
            // Appended, so the number follows whatever title text the inflated layout already
            // holds.
            title.append("" + seasonNumber);

            seasonsList.addView(view);

            season.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LocalSeriesDescriptionActivity.this, LocalSeriesEpisodesListActivity.class);
                    intent.putExtra("poster", imageurl);
                    intent.putExtra("season", seasonNumber);
                    intent.putExtra("seriesId", seriesId);
                    intent.putExtra("seriesTitle", seriesTitle);
                    // Request code 14 is matched in onActivityResult; the list screen returns
                    // RESULT_OK once an episode screen has returned to it.
                    startActivityForResult(intent, 14);
                }
            });
        }
        cursor.close();

    }

    @Override
    protected void onStop() {

        // Any exception from release is swallowed so super.onStop always runs.
        if (youTubeLoader != null) {
            try {
                youTubeLoader.release();
            }
            catch (Exception ex) {
            }
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release runs again on destroy, and failures are ignored here too.
        try {
            if (youTubeLoader != null) {
                youTubeLoader.release();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, the up path included, plays this same exit animation pair.
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_register_exit);
    }

    /*  error listener for opening the youtube video using a standalone player*/
    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 31, any result other than RESULT_OK is a player start-up failure. A
        // recoverable reason shows the YouTube error dialog, and any other reason is formatted
        // into error_player and shown as a toast; exceptions thrown while doing so are swallowed.
        if (requestCode == 31 && resultCode != RESULT_OK) {
            try {
                YouTubeInitializationResult errorReason =
                        YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(this, 0).show();
                } else {
                    String errorMessage =
                            String.format(getString(R.string.error_player), errorReason.toString());
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex) {

            }
        }
        else if(requestCode == 14 && resultCode == RESULT_OK) {
            Log.d("TrailerDescriptionIntent", "update data");
            seasonsList.removeAllViews();
            loadSeasons();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_movie_description, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean stuffDone = false;
        if (item.getItemId() == R.id.action_set_wallpaper) {

            stuffDone =true;
            // The poster and its placeholder are loaded as bitmaps, so the view holds a BitmapDrawable.
            Bitmap bmpImg = ((BitmapDrawable)backgroundPoster.getDrawable()).getBitmap();
            WallpaperManager m = WallpaperManager.getInstance(LocalSeriesDescriptionActivity.this);
            try {
                // setBitmap can throw IOException, which is caught and reported as a toast; the
                // item still counts as handled.
                m.setBitmap(bmpImg);
                Toast.makeText(LocalSeriesDescriptionActivity.this, "Wallpaper has been set", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(LocalSeriesDescriptionActivity.this, "Setting Wallpaper failed", Toast.LENGTH_LONG).show();

            }
        }
        else if (item.getItemId() == android.R.id.home) {
            // finish already applies this animation pair, so this call applies the same pair
            // again.
            finish();
            overridePendingTransition(R.anim.do_not_move, R.anim.activity_register_exit);
            stuffDone = true;
        }
        else {
            stuffDone = super.onOptionsItemSelected(item);
        }
        return stuffDone;
    }

    /**
     * Called only under the API 21 check in onCreate, which setupEnterAnimations depends on.
     */
    private void setupWindowAnimations() {
        setupEnterAnimations();
    }


    /**
     * NewApi lint is suppressed because getSharedElementEnterTransition needs API 21 and the only
     * caller runs under that check.
     */
    @SuppressLint("NewApi")
    private void setupEnterAnimations() {
        Transition enterTransition = getWindow().getSharedElementEnterTransition();
        enterTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Defers startPostponedEnterTransition to the shared element's next pre-draw pass, so the
     * transition starts once that view is laid out with its content. The listener removes itself
     * first so it fires once per call, and returning true lets that frame draw.
     */
    private void scheduleStartPostponedTransition(final View sharedElement) {
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean onPreDraw() {
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        startPostponedEnterTransition();
                        return true;
                    }
                });
    }

}
