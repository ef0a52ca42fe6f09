/*
 * Shows the episodes of one season as swipeable tabbed pages. It reads the season's rows from
 * tbl_local_series_episode ordered by episode number, maps each row to a LocalSeriesEpisode and
 * hands the list to ViewPagerLocalSeriesEpisodesDetailsAdapter. The first page shown is the
 * "position" extra, which matches the index on the episode list screen because both screens use
 * the same query and order. If the static updateData flag is true at finish, RESULT_OK is returned
 * so the list screen reloads.
 */
package teldalio.moview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import teldalio.moview.adapters.viewPagersAdapters.ViewPagerLocalSeriesEpisodesDetailsAdapter;
import teldalio.moview.databasesModels.LocalSeriesEpisode;

public class LocalSeriesEpisodesDetailsActivity extends AppCompatActivity {

    private static final String TAG = LocalSeriesEpisodesDetailsActivity.class.getSimpleName();
    public Toolbar toolbar;

    /**
     * Static flag that is reset to false in each onCreate and read in finish to decide whether a
     * result is returned.
     */
    public static boolean updateData;

    private MoviewDB db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series_episodes_details);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        updateData = false;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MoviewApplication application = (MoviewApplication) getApplication();
        db = application.getDatabaseInstance();

        Bundle b = getIntent().getExtras();
        setTitle(b.getString("seriesTitle"));

        // The series id is escaped with sqlEscapeString, and the season int is written inside
        // quotes, so season 2 becomes '2'.
        Cursor cursor = db.query("SELECT * FROM tbl_local_series_episode WHERE series_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("seriesId"))) + " AND season = '" + b.getInt("season") + "' ORDER BY episode_number ASC");
        int count = cursor.getCount();

        final List<LocalSeriesEpisode> localSeriesEpisodeList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            LocalSeriesEpisode localSeriesEpisode = new LocalSeriesEpisode();
            // setModel fills the passed episode from the cursor's current row, so moveToPosition
            // must come first.
            localSeriesEpisode.setModel(cursor, localSeriesEpisode);
            localSeriesEpisodeList.add(localSeriesEpisode);
        }
        cursor.close();

        ViewPager episodesPager = (ViewPager) findViewById(R.id.view_pager_episodes);
        TabLayout mTabs = (TabLayout) findViewById(R.id.tabs);
        episodesPager.setAdapter(new ViewPagerLocalSeriesEpisodesDetailsAdapter(getSupportFragmentManager(),
                localSeriesEpisodeList, b.getInt("season")));
        mTabs.setupWithViewPager(episodesPager);

        // Keeps every episode page alive so swiping back does not rebuild it; an empty season
        // gives 0, which ViewPager raises to its default of 1.
        episodesPager.setOffscreenPageLimit(localSeriesEpisodeList.size());
        episodesPager.setCurrentItem(b.getInt("position"));

        ImageView backgroundImageview = (ImageView) findViewById(R.id.img_poster);
        Glide.with(getApplicationContext())
                .load(b.getString("poster"))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.ic_launcher)
                .animate(R.anim.image_loading_anim)
                .into(backgroundImageview);
    }

    @Override
    public void finish() {
        // Without updateData no result is set, and the caller receives RESULT_CANCELED.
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

        if (item.getItemId() == android.R.id.home) {
            finish();
            stuffDone = true;
        }
        else {
            stuffDone = super.onOptionsItemSelected(item);
        }

        return stuffDone;
    }

}
