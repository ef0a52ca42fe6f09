package teldalio.moview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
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
 * Trailer thumbnail, player and cast list shared by MovieDescriptionIntent and
 * TrailerDescriptionIntent. Thumbnails are cached as LocalMoviesDescriptionIntent caches them: the
 * THUMBS path with the video id appended, so all three screens share one file per video.
 */
final class DescriptionHelper {

	static final int PLAYER_REQUEST = 31;
	private static final String KEY = "YOUR_YOUTUBE_API_KEY";
	static YouTubeThumbnailLoader youTubeLoader;

	private DescriptionHelper() {
	}

	/** Shows the stored thumbnail, or loads it through YouTube and stores it. */
	static void showThumbnail(final Activity activity, YouTubeThumbnailView view, String youtubeId) {
		final String videoId = youtubeId.replace("&#8206;", "");
		final File thumb = new File(activity.getCacheDir().getAbsolutePath() + "/THUMBS" + videoId);
		if (thumb.exists()) {
			Log.d("DescriptionHelper", "youtube view thumbnail found");
			view.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
			view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeintrailerthumb));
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
							Log.w("DescriptionHelper", "Error saving image file: " + e.getMessage());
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

	static void releaseLoader() {
		if (youTubeLoader != null) {
			youTubeLoader.release();
			youTubeLoader = null;
		}
	}

	/** Opens the YouTube app's player, or the SERVICE_MISSING dialog when nothing can play it. */
	static void play(Activity activity, String youtubeId) {
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity, KEY, youtubeId.replace("&#8206;", ""), 0, true, false);
		List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfo != null && !resolveInfo.isEmpty()) {
			activity.startActivityForResult(intent, PLAYER_REQUEST);
		} else {
			YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(activity, 32).show();
		}
	}

	/** Reports why the player failed: the recovery dialog, or a toast naming the reason. */
	static void onPlayerResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == PLAYER_REQUEST && resultCode != Activity.RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(activity, 0).show();
			} else {
				String errorMessage = String.format(activity.getString(R.string.error_canot_play_youtube_video), errorReason.toString());
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/** One view per comma-separated name; a tap opens ActorDetailsActivity for that name. */
	static void showCast(final Activity activity, LinearLayout list, String names) {
		for (String name : names.split(",")) {
			final String actor = name.trim();
			TextView actorView = new TextView(activity);
			actorView.setText(actor);
			actorView.setPadding(0, 8, 0, 8);
			actorView.setTextColor(activity.getResources().getColor(R.color.accent));
			actorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ActorDetailsActivity.class);
					intent.putExtra("name", actor);
					activity.startActivity(intent);
				}
			});
			list.addView(actorView);
		}
	}
}
