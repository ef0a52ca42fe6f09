/*
 * Shows one series episode: title, release date with duration, synopsis, and a YouTube trailer
 * thumbnail that opens the standalone YouTube player when tapped. newInstance packs the episode
 * data into the arguments, onCreate unpacks them and gets the shared database, and onCreateView
 * builds the view. The thumbnail is read from a file in the app cache when that file exists.
 * Otherwise the thumbnail view's loader fetches it, and storeImage writes it to the same path for
 * later visits. Releasing a touch on the trailer starts the player with request code 31 and marks
 * the episode watched in the database, and onActivityResult reports player errors for that request
 * code.
 */
package teldalio.moview.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import teldalio.moview.LocalSeriesEpisodesDetailsActivity;
import teldalio.moview.MainActivity;
import teldalio.moview.MoviewApplication;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;
import teldalio.moview.adapters.viewPagersAdapters.ViewPagerCinemaHallAdapter;
import teldalio.moview.bitmapsUtils.ImageResizer;

/**
 * Implements YouTubeThumbnailLoader only through the empty methods near the end; the real
 * thumbnail work is done by the loader handed back in onInitializationSuccess.
 */
public final class EpisodeFragment extends Fragment implements YouTubeThumbnailLoader {
  private static final String TAG = EpisodeFragment.class.getSimpleName();
  /** This fragment's own loader, released in onStop and onDestroy. */
  public YouTubeThumbnailLoader youTubeLoader;
  /**
   * Thumbnail view from the inflated layout; the loader fills it, and the touch handler tints and
   * clears its drawable.
   */
  private YouTubeThumbnailView view;
  /**
   * Scaled copy of the cached thumbnail, which the view displays.
   */
  private Bitmap bt_thumb;

  private Animation fadeintrailerThumb;
  /**
   * Filled from the fragment arguments in onCreate; movie_id holds the YouTube video id used for
   * the thumbnail file name, the loader and the player intent.
   */
  String title, movie_id, duration, releaseDateString, synopsisString;
  private MoviewDB db;

  private ImageResizer resize_normal_size;

  /**
   * Stores all six values in the arguments Bundle so they survive fragment re-creation; episodeId
   * is only read later, when the trailer is tapped, to mark that episode watched.
   */
  public static EpisodeFragment newInstance(String title, String movie_id, String relaseDate, String duration, String synopsis, String episodeId) {
    EpisodeFragment fragmentFirst = new EpisodeFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("movie_id", movie_id);
    args.putString("releaseDate", relaseDate);
    args.putString("duration", duration);
    args.putString("synopsis", synopsis);
    args.putString("episodeId", episodeId);
    fragmentFirst.setArguments(args);
    return fragmentFirst;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Resizer sized from the adapter's static display width and height; onCreateView passes its
    // image cache to the bitmap decode.
    resize_normal_size = new ImageResizer(getActivity(), ViewPagerCinemaHallAdapter.dis_width, ViewPagerCinemaHallAdapter.dis_height);

    movie_id = getArguments().getString("movie_id");
    title = getArguments().getString("title");
    releaseDateString = getArguments().getString("releaseDate");
    duration = getArguments().getString("duration");
    synopsisString = getArguments().getString("synopsis");

    fadeintrailerThumb = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_trailer_thumb);

    MoviewApplication app = (MoviewApplication) getActivity().getApplication();
    db = app.getDatabaseInstance();

    Log.d(TAG, "youtube ID = " + movie_id);
  }

  @SuppressLint("LongLogTag")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_episode, container, false);

    rootView.findViewById(R.id.progressingBar).setVisibility(View.GONE);

    TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
    TextView releaseDate = (TextView) rootView.findViewById(R.id.tv_pha_episodes_eposode_release_date);
    TextView synopsis = (TextView)rootView.findViewById(R.id.tv_pha_episodes_eposode_synopsis);
    TextView synopsisTitle = (TextView) rootView.findViewById(R.id.tv_pha_episodes_eposode_synopsis_title);

    synopsisTitle.setTypeface(MainActivity.Roboto_Bold);
    titleTextView.setTypeface(MainActivity.Roboto_Bold);
    releaseDate.setTypeface(MainActivity.Roboto_Bold);
    synopsis.setText(synopsisString);
    titleTextView.setText(title);
    releaseDate.setText(releaseDateString + " | " + duration + " min");

    view = (YouTubeThumbnailView) rootView.findViewById(R.id.im_local_cinemahall_youtube_fragment_image);

    // Cached thumbnails live under the app's cache directory, named after the video id
    File sdIconStorage = getActivity().getCacheDir();
    File sdIconStorageDir = new File(sdIconStorage.getAbsolutePath() + "/THUMBS");
    // The id is appended directly to the THUMBS path, with the literal sequence removed;
    // storeImage builds its path the same way, so a thumbnail written there is found here on the
    // next visit.
    String thumbName = (sdIconStorageDir.getAbsolutePath() + (movie_id).replace("&#8206;", ""));
    File thumb = new File(thumbName);
    Log.d("thumb name", thumbName);

    FileInputStream fileInputStream = null;
    try {
      // Opening the file doubles as the existence check: on failure fileInputStream stays null and
      // the loader path below runs instead of the decode.
      fileInputStream = new FileInputStream(thumb);
    } catch (FileNotFoundException e) {
      // No cached thumbnail yet: load it from YouTube and store it
      view.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
          // Kept in the field so onStop and onDestroy can release it.
          youTubeLoader = youTubeThumbnailLoader;
          youTubeLoader.setVideo((movie_id.replace("&#8206;", "")));
          youTubeLoader.setOnThumbnailLoadedListener(new OnThumbnailLoadedListener() {
            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String video_id) {
              // The loaded thumbnail is read back from the view as a BitmapDrawable, and its
              // bitmap is written to the cache so later visits skip the network load.
              BitmapDrawable thumb = (BitmapDrawable)youTubeThumbnailView.getDrawable();
              Log.d("saving bitmap", "saving...");
              Bitmap bitmap = thumb.getBitmap();

              storeImage(bitmap, movie_id.replace("&#8206;", ""));
            }

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView,
                                         ErrorReason errorReason) {
            }
          });
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
        }
      });
    }

    try {
      // Null here means the file was missing and the asynchronous loader path was taken, so
      // nothing is decoded.
      if (fileInputStream != null) {
        Log.d(TAG, "youtue veiw thumbnail found");
        // Decodes from the open descriptor at a 350 by 350 target, so the stream is closed only
        // after this call.
        Bitmap bt = ImageResizer.decodeSampledBitmapFromDescriptor(fileInputStream.getFD(), 350, 350, resize_normal_size.getImageCache());
        fileInputStream.close();
        bt_thumb = Bitmap.createScaledBitmap(bt, bt.getWidth(), bt.getHeight(), true);
        bt.recycle();
        view.setImageBitmap(bt_thumb);
        view.startAnimation(fadeintrailerThumb);
      } else {
        Log.d(TAG, "youtue veiw thumbnail NOT found");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    ImageView overlayimage = (ImageView) rootView.findViewById(R.id.im_local_cinemahall_youtube_fragment_overlay);
    overlayimage.setImageResource(R.drawable.ic_youtube_play);

    // Touches on this layout element drive the thumbnail's pressed tint and, on release, the
    // player launch.
    rootView.findViewById(R.id.eposode_youtube_afl_img).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        try {
          // Returning true for every action, including ACTION_DOWN, keeps the gesture, so
          // ACTION_UP and ACTION_CANCEL arrive here; other actions match no case and change
          // nothing.
          switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
              EpisodeFragment.this.view.getDrawable().clearColorFilter();
              EpisodeFragment.this.view.invalidate();
              break;

            case MotionEvent.ACTION_DOWN:
              // Tints the thumbnail while the finger is down. ACTION_UP and ACTION_CANCEL remove the
              // tint again.
              EpisodeFragment.this.view.getDrawable().setColorFilter(0x55050505, PorterDuff.Mode.SRC_ATOP);
              EpisodeFragment.this.view.invalidate();
              break;

            case MotionEvent.ACTION_UP:

              // Starts at time 0 with autoplay true and lightbox mode false, using the same
              // cleaned id as the thumbnail.
              Intent intent = YouTubeStandalonePlayer.createVideoIntent(EpisodeFragment.this.getActivity(), "YOUR_YOUTUBE_API_KEY", movie_id.replace("&#8206;", ""), 0, true, false);
              if (intent != null) {
                // If no installed activity can handle the player intent, the YouTube
                // service-missing dialog is shown instead, with request code 32.
                if (canResolveIntent(intent)) {
                  sendAnalytics(R.string.local_cinemahall_analitics, R.string.local_cinemahall_open_watch_trailer_analitics);
                  // Request code 31 is the value onActivityResult checks before reporting player
                  // failures.
                  EpisodeFragment.this.startActivityForResult(intent, 31);
                  ContentValues episodeContentValues = new ContentValues();
                  episodeContentValues.put("watched", 1);
                  try {
                    // The episode is marked watched as soon as the player starts, whatever the
                    // player later returns; the static flag tells the episode details activity
                    // that its data changed. A failed update is only printed.
                    db.update("tbl_local_series_episode", episodeContentValues, "episode_id = ?", new String[]{String.valueOf(getArguments().getString("episodeId"))});
                    LocalSeriesEpisodesDetailsActivity.updateData = true;
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                } else {
                  YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(EpisodeFragment.this.getActivity(), 32).show();
                }
              }
              // Runs whether or not the player started, so the pressed tint does not stay after
              // release.
              EpisodeFragment.this.view.getDrawable().clearColorFilter();
              EpisodeFragment.this.view.invalidate();
              break;
          }
          return true;
        } catch (Exception e) {
          // Any exception thrown while handling the touch is swallowed, and the event is still
          // reported as handled.
          return true;
        }
      }
    });

    return rootView;
  }

  @Override
  public void onStop() {
    if (youTubeLoader != null) {
      try {
        // Any exception from release is ignored here and in onDestroy, so the second release after
        // onStop cannot break either lifecycle call.
        youTubeLoader.release();
      } catch (Exception e) {
      }
    }
    super.onStop();
  }

  @Override
  public void onDestroy() {
    //Be sure to call the super class.
    super.onDestroy();
    try {
      if (youTubeLoader != null) {
        youTubeLoader.release();
      }
    } catch (Exception e) {
    }
  }


  @SuppressLint("LongLogTag")
  private void sendAnalytics(int CATEGORY, int ACTION) {
    Log.d(TAG, "sending Google analytics data");
    Tracker t = ((MoviewApplication) getActivity().getApplication()).getTracker(
        MoviewApplication.TrackerName.APP_TRACKER);
    // Build and send an Event.
    t.send(new HitBuilders.EventBuilder().setCategory(getString(CATEGORY)).setAction(getString(ACTION))
        .build());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // Only the player launched with request code 31 is handled; RESULT_OK needs no action.
      if (requestCode == 31) {
        if (resultCode != Activity.RESULT_OK) {
          // A recoverable failure gets the library's error dialog, and any other failure gets a
          // long toast with the result formatted into the error_player string; exceptions here are
          // dropped.
          YouTubeInitializationResult errorReason =
              YouTubeStandalonePlayer.getReturnedInitializationResult(data);
          if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getActivity(), 0).show();
          } else {
            String errorMessage =
                String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
          }
        }
      }
    } catch (Exception e) {
    }
  }


  /**
   * These three loader methods have empty bodies; the fragment's thumbnail work goes through
   * youTubeLoader instead.
   */
  @Override
  public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
  }

  @Override
  public void setVideo(String videoId) {
  }

  @Override
  public void release() {
  }

  /**
   * True only when at least one installed activity matches the intent; a null or empty query
   * result gives false.
   */
  private boolean canResolveIntent(Intent intent) {
    List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
    return resolveInfo != null && !resolveInfo.isEmpty();
  }

  /**
   * Writes the bitmap as PNG to the same THUMBS-prefixed path that onCreateView reads, creating
   * the directory first; returns true only if compress, flush and close finish without an
   * exception.
   */
  private boolean storeImage(Bitmap imageData, String filename) {
    boolean fileSaved = false;
    try {
      File sdIconStorage = getActivity().getCacheDir();
      File sdIconStorageDir = new File(sdIconStorage.getAbsolutePath() + "/THUMBS");
      sdIconStorageDir.mkdirs();

      // Create a name for the saved image
      String filePath = sdIconStorageDir.toString() + filename;
      FileOutputStream fileOutputStream = new FileOutputStream(filePath);
      BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
      try {
        // PNG is lossless, so the quality value 100 has no effect; closing in finally releases the
        // file even if compress or flush throws.
        imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
      } finally {
        bos.close();
      }
      fileSaved = true;
    } catch (java.io.FileNotFoundException e) {
      Log.w("TAG", "Error saving image file: " + e.getMessage());
    } catch (java.io.IOException e) {
      Log.w("TAG", "Error saving image file: " + e.getMessage());
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    return fileSaved;
  }
}
