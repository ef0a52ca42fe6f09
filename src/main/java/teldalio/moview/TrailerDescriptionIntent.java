package teldalio.moview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * A trailer from either trailers page, on the layout LocalMoviesDescriptionIntent shares. Extras
 * (from TrailerCardAdapter and TopTenTrailerCardAdapter): title, type, starring (comma-separated),
 * director, trailers (space-separated YouTube ids, the first is shown and played), no_views,
 * release_date, synopsis, and palette (a colour) or color (a colour resource id); poster and
 * movie_id are sent too but not shown.
 */
public class TrailerDescriptionIntent extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trailer_descripion);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Hottest Trailers");

		Bundle bundle = getIntent().getExtras();

		// A nonzero palette colour wins, otherwise "color" is a colour resource id.
		View background = findViewById(R.id.backgroundviewTD);
		if (bundle.getInt("palette") != 0) {
			background.setBackgroundColor(bundle.getInt("palette"));
		} else {
			background.setBackgroundColor(getResources().getColor(bundle.getInt("color")));
		}

		((TextView) findViewById(R.id.title)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.movie_type)).setText(bundle.getString("type"));
		((TextView) findViewById(R.id.release_duration)).setText(bundle.getString("release_date") + " | " + getString(R.string.movie_details_views, bundle.getString("no_views")));
		((TextView) findViewById(R.id.directors)).setText(getString(R.string.movie_details_director, bundle.getString("director")));
		DescriptionHelper.showCast(this, (LinearLayout) findViewById(R.id.starring_list), bundle.getString("starring"));

		TextView synopsis = (TextView) findViewById(R.id.synopsis_text);
		if (bundle.getString("synopsis").equals("")) {
			synopsis.setVisibility(View.GONE);
			findViewById(R.id.synopsis_title).setVisibility(View.GONE);
		} else {
			synopsis.setText(bundle.getString("synopsis"));
		}

		final String youtubeId = bundle.getString("trailers").split(" ")[0];
		DescriptionHelper.showThumbnail(this, (YouTubeThumbnailView) findViewById(R.id.youtube_view), youtubeId);
		((ImageView) findViewById(R.id.imageplay_view)).setImageResource(R.drawable.icon_play);
		findViewById(R.id.trailerThumbView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DescriptionHelper.play(TrailerDescriptionIntent.this, youtubeId);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DescriptionHelper.onPlayerResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DescriptionHelper.releaseLoader();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
