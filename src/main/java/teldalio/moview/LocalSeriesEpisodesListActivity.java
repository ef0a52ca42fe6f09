/*
 * Lists the episodes of one season of a local series. loadList reads the matching rows from
 * tbl_local_series_episode ordered by episode number and wraps them in
 * LocalSeriesEpisodesListAdapter. A tap opens LocalSeriesEpisodesDetailsActivity at that index
 * with request code 115. When that screen returns, the list is reloaded and the static updateData
 * flag is set, so finish returns RESULT_OK and the series screen that started this one rebuilds
 * its season cards.
 */
package teldalio.moview;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import teldalio.moview.adapters.cardAdapters.LocalSeriesEpisodesListAdapter;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerCinemaHallAdapter;
import teldalio.moview.databasesModels.LocalSeriesEpisode;

public final class LocalSeriesEpisodesListActivity extends AppCompatActivity {

    private static final String TAG = LocalSeriesEpisodesListActivity.class.getSimpleName();
    public Toolbar toolbar;

    private MoviewDB db;
    private ListView episodesList;
    /**
     * Full image URL received as the "poster" extra, forwarded unchanged to the adapter and to the
     * details screen.
     */
    private String poster;
    private String seriesId;
    private String seriesTitle;
    private int season;
    /**
     * Static, so every instance shares it; cleared in onCreate and set once a details screen has
     * returned.
     */
    public static boolean updateData;
    /**
     * Display height minus what convertDpToPixel returns for 375, computed the same way as on the
     * series screen.
     */
    public static float disp;
    private ImageView backgroundPoster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_episodes_list);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        updateData = false;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MoviewApplication application = (MoviewApplication) getApplication();
        db = application.getDatabaseInstance();

        Bundle b = getIntent().getExtras();
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int dis = ViewPagerCinemaHallAdapter.convertDpToPixel(375, LocalSeriesEpisodesListActivity.this);
        disp = d.getHeight() - dis;

        poster = b.getString("poster");
        backgroundPoster = (ImageView) findViewById(R.id.img_poster);
        // Requested with asBitmap because the wallpaper handler casts the view's drawable to
        // BitmapDrawable.
        Glide.with(getApplicationContext()).load(poster).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.ic_launcher).animate(R.anim.image_loading_anim).into(backgroundPoster);
        seriesId = b.getString("seriesId");
        seriesTitle = b.getString("seriesTitle");
        season = b.getInt("season");
        setTitle(seriesTitle);

        episodesList = (ListView) findViewById(R.id.list);

        loadList();
    }

    @Override
    public void finish() {
        // With updateData false no result is set, so the caller sees RESULT_CANCELED and keeps its
        // cards as they are.
        if (updateData) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
        }
        super.finish();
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

        if(item.getItemId() == R.id.action_set_wallpaper){

            Log.d(TAG, "setting wallpaper");
            stuffDone =true;
            Bitmap bmpImg = ((BitmapDrawable)backgroundPoster.getDrawable()).getBitmap();
            WallpaperManager m = WallpaperManager.getInstance(LocalSeriesEpisodesListActivity.this);
            try {

                // An IOException from setBitmap is caught, logged and shown as a toast, and the
                // item still counts as handled.
                m.setBitmap(bmpImg);
                Toast.makeText(LocalSeriesEpisodesListActivity.this, "Wallpaper has been set", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(LocalSeriesEpisodesListActivity.this, "Setting Wallpaper failed", Toast.LENGTH_LONG).show();
                Log.d(TAG, "setting wallpaper failed");

            }
        }
        else if (item.getItemId() == android.R.id.home) {
            finish();
            stuffDone = true;
        }
        else {
            stuffDone = super.onOptionsItemSelected(item);
        }

        return stuffDone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on activity results");
        Log.d(TAG, "on activity results");
        // Any result for request 115 counts, whatever its result code, so the list is reloaded and
        // the change is passed up on finish.
        if (requestCode == 115) {
            Log.d(TAG, "on activity results descriptoin activity");
            loadList();
            updateData = true;
        }
    }

    /**
     * Each call rebuilds the whole adapter from the database and replaces the click listener. This
     * lets it serve both as the first load and as the refresh after a details screen returns.
     */
    private void loadList() {
        // Same query and order as the details screen, so a row's position here is its page index
        // there.
        Cursor cursor = db.query("SELECT * FROM tbl_local_series_episode WHERE series_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(seriesId)) + " AND season = '" + season + "' ORDER BY episode_number ASC");
        int count = cursor.getCount();
        Log.d(TAG, "cursor count = " + count);
        final List<LocalSeriesEpisode> localSeriesEpisodeList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            LocalSeriesEpisode localSeriesEpisode = new LocalSeriesEpisode();
            localSeriesEpisode.setModel(cursor, localSeriesEpisode);
            localSeriesEpisodeList.add(localSeriesEpisode);
        }
        cursor.close();

        episodesList.setAdapter(new LocalSeriesEpisodesListAdapter(LocalSeriesEpisodesListActivity.this, localSeriesEpisodeList, poster, db, seriesId, season, seriesTitle));
        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LocalSeriesEpisodesListActivity.this, LocalSeriesEpisodesDetailsActivity.class);
                intent.putExtra("poster", poster);
                intent.putExtra("season", season);
                intent.putExtra("seriesId", seriesId);
                intent.putExtra("seriesTitle", seriesTitle);
                // The list position becomes the details pager's starting page.
                intent.putExtra("position", position);
                startActivityForResult(intent, 115);
            }
        });
    }
}
