package teldalio.moview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A trailer from either trailers page, on the layout LocalMoviesDescriptionIntent shares. Extras
 * (from TrailerCardAdapter and TopTenTrailerCardAdapter): title, type, starring (comma-separated),
 * director, trailers (space-separated YouTube ids, the first is shown and played), no_views,
 * release_date, synopsis, and palette (a colour) or color (a colour resource id); poster and
 * movie_id are sent too but not shown.
 */
public class TrailerDescriptionIntent extends DescriptionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_trailer_descripion);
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
		showCast(bundle.getString("starring"));
		showSynopsis(bundle.getString("synopsis"));
		showTrailer(bundle.getString("trailers").split(" ")[0]);
	}
}
