package teldalio.moview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Toolbar, trailer thumbnail, player, cast list and synopsis shared by MovieDescriptionIntent and
 * TrailerDescriptionIntent. Thumbnails are cached as LocalMoviesDescriptionIntent caches them: the
 * THUMBS path with the video id appended, so all three screens share one file per video.
 */
abstract class DescriptionActivity extends AppCompatActivity {

	static final int PLAYER_REQUEST = 31;
	private static final String KEY = "YOUR_YOUTUBE_API_KEY";
	private YouTubeThumbnailLoader youTubeLoader;

	/** Shows the layout with its toolbar as the action bar, with the up button. */
	void setContent(int layout) {
		setContentView(layout);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/** An empty synopsis hides both the text and its heading, as on the other movie screens. */
	void showSynopsis(String text) {
		TextView synopsis = (TextView) findViewById(R.id.synopsis_text);
		if (text.equals("")) {
			synopsis.setVisibility(View.GONE);
			findViewById(R.id.synopsis_title).setVisibility(View.GONE);
		} else {
			synopsis.setText(text);
		}
	}

	/** The trailer's thumbnail with the play icon; a tap plays it. */
	void showTrailer(final String youtubeId) {
		showThumbnail((YouTubeThumbnailView) findViewById(R.id.youtube_view), youtubeId);
		((ImageView) findViewById(R.id.imageplay_view)).setImageResource(R.drawable.icon_play);
		findViewById(R.id.trailerThumbView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play(youtubeId);
			}
		});
	}

	/** Shows the stored thumbnail, or loads it through YouTube and stores it. */
	private void showThumbnail(YouTubeThumbnailView view, String youtubeId) {
		final String videoId = youtubeId.replace("&#8206;", "");
		final File thumb = new File(getCacheDir().getAbsolutePath() + "/THUMBS" + videoId);
		if (thumb.exists()) {
			Log.d("DescriptionActivity", "youtube view thumbnail found");
			view.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeintrailerthumb));
			return;
		}
		view.initialize(KEY, new YouTubeThumbnailView.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader loader) {
				youTubeLoader = loader;
				loader.setVideo(videoId);
				loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
					@Override
					public void onThumbnailLoaded(YouTubeThumbnailView thumbnail, String id) {
						Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
						thumb.getParentFile().mkdirs();
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumb));
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
							bos.close();
						} catch (IOException e) {
							Log.w("DescriptionActivity", "Error saving image file: " + e.getMessage());
						}
					}

					@Override
					public void onThumbnailError(YouTubeThumbnailView thumbnail, YouTubeThumbnailLoader.ErrorReason reason) {
					}
				});
			}

			@Override
			public void onInitializationFailure(YouTubeThumbnailView thumbnailView, YouTubeInitializationResult result) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (youTubeLoader != null) {
			youTubeLoader.release();
			youTubeLoader = null;
		}
	}

	/** Opens the YouTube app's player, or the SERVICE_MISSING dialog when nothing can play it. */
	private void play(String youtubeId) {
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(this, KEY, youtubeId.replace("&#8206;", ""), 0, true, false);
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfo != null && !resolveInfo.isEmpty()) {
			startActivityForResult(intent, PLAYER_REQUEST);
		} else {
			YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, 32).show();
		}
	}

	/** Reports why the player failed: the recovery dialog, or a toast naming the reason. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PLAYER_REQUEST && resultCode != Activity.RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(this, 0).show();
			} else {
				String errorMessage = String.format(getString(R.string.error_canot_play_youtube_video), errorReason.toString());
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** One view per comma-separated name; a tap opens ActorDetailsActivity for that name. */
	void showCast(String names) {
		LinearLayout list = (LinearLayout) findViewById(R.id.starring_list);
		for (String name : names.split(",")) {
			final String actor = name.trim();
			TextView actorView = new TextView(this);
			actorView.setText(actor);
			actorView.setPadding(0, 8, 0, 8);
			actorView.setTextColor(getResources().getColor(R.color.accent));
			actorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DescriptionActivity.this, ActorDetailsActivity.class);
					intent.putExtra("name", actor);
					startActivity(intent);
				}
			});
			list.addView(actorView);
		}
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
