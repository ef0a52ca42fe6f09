/*
 * Shows one local movie's details from the launching intent's extras: title, release date and
 * duration, synopsis, a background colour and a YouTube trailer thumbnail. The thumbnail is read
 * from a cache file named after the video id. When that file is absent, the YouTube thumbnail view
 * is initialised, and once the image arrives ThumbnailLoadedListener saves it through storeImage
 * for the next visit. Touching the thumbnail starts the standalone YouTube player, and
 * onActivityResult reports a failed playback. On Lollipop and later, the thumbnail area is
 * revealed by a circular animation after the shared-element enter transition.
 */
package teldalio.moview;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import teldalio.moview.adapters.viewPagersAdapters.ViewPagerCinemaHallAdapter;
import teldalio.moview.bitmapsUtils.ImageResizer;
import teldalio.moview.util.SystemBarTintManager;
import teldalio.moview.util.UtilsDevice;

/**
 * The activity implements YouTubeThumbnailLoader only with empty methods. The loader that actually
 * fetches thumbnails is the one handed to the initialisation callback and kept in youTubeLoader.
 */
public final class LocalMoviesDescriptionIntent extends AppCompatActivity implements YouTubeThumbnailLoader{

	private View background;
	private RelativeLayout youTubeView;
	/**
	 * Screen height in pixels less 375 dp. It is recomputed in every onCreate and shared
	 * statically with any class that reads it.
	 */
	public static float disp;
	private Bitmap bt_thumb;
	private TextView title;
	private TextView synopsis;
	private TextView synopsisTitle;

	public Toolbar toolbar;


	private ImageResizer resize_normal_size;
	/**
	 * Static, so it is shared by all instances: a later screen's initialisation replaces the
	 * loader, and onStop or onDestroy of either screen releases whichever loader is held.
	 */
	public static YouTubeThumbnailLoader youTubeLoader;
	private MoviewDB db;
	private YouTubeThumbnailView view;
	private Animation fadeintrailerThumb;


	private SystemBarTintManager mTintManager;
	@SuppressLint("LongLogTag")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trailer_descripion);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("Bongo Movies");

		resize_normal_size = new ImageResizer(LocalMoviesDescriptionIntent.this, ViewPagerCinemaHallAdapter.dis_width, ViewPagerCinemaHallAdapter.dis_height);

		db = ((MoviewApplication) getApplication()).getDatabaseInstance();

		final Bundle bundle = getIntent().getExtras();

		Display display=((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int dis=ViewPagerCinemaHallAdapter.convertDpToPixel(375, this);

		// For example, if the conversion yields 1125 px on a 1920 px tall display, disp is 795.
		disp=display.getHeight()-dis;

		background =  findViewById(R.id.backgroundviewTD);
		youTubeView =(RelativeLayout)findViewById(R.id.trailerThumbView);

		fadeintrailerThumb=AnimationUtils.loadAnimation(this,R.anim.fadeintrailerthumb);


		// A nonzero "palette" extra is a colour value used directly; otherwise "color" must hold a
		// colour resource id. A palette colour equal to 0 therefore also falls back to the
		// resource.
		if(bundle.getInt("palette")!=0)
		{ 
			background.setBackgroundColor(bundle.getInt("palette")); 
		}
		else
		{ 
			background.setBackgroundColor(getResources().getColor(bundle.getInt("color"))); 
		}
		// The shared-element transition API exists only from Lollipop, so older devices show the
		// thumbnail area without a reveal.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			setupWindowAnimations();
		}

		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(false);

		// Below KitKat, status bar tinting is enabled but no tint drawable is set.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.accent));
			mTintManager.setTintDrawable(colorDrawable);
		}



		synopsisTitle = (TextView)findViewById(R.id.synopsis_title);
		synopsisTitle.setTypeface(MainActivity.Roboto_Bold);
		title = (TextView)findViewById(R.id.title);
		title.setText(bundle.getString("title"));
		title.setTypeface(MainActivity.Roboto_Bold);
		TextView releaseDate = (TextView)findViewById(R.id.release_duration);
		releaseDate.setTypeface(MainActivity.Roboto_Bold);
		releaseDate.setText(bundle.getString("release_date")+" | "+bundle.getString("duration"));

		synopsis = (TextView)findViewById(R.id.synopsis_text);

		// The synopsis extra must be present: a null value throws here, while an empty string
		// hides both the synopsis and its heading.
		if(bundle.getString("synopsis").equals("")){
			synopsis.setVisibility(View.GONE);
			synopsisTitle.setVisibility(View.GONE);
		}
		else {
			synopsis.setText(bundle.getString("synopsis"));
			synopsis.setTypeface(MainActivity.Rosario_Regular);
		}
		final String movie_id = bundle.getString("movie_id");
		view  =(YouTubeThumbnailView)findViewById(R.id.youtube_view);

		File sdIconStorage = null;
		File sdIconStorageDir = null;
		File thumb = null;
		sdIconStorage = this.getCacheDir();

		sdIconStorageDir = new File(sdIconStorage.getAbsolutePath()+"/THUMBS");

		// The cache name is the THUMBS path with the video id appended directly, built the same
		// way as in storeImage, so a thumbnail saved on one visit is found on the next. The
		// literal entity text is removed from the id in all four places the id is used, so the
		// file name, loader id and player id agree.
		String thumb_name = sdIconStorageDir.getAbsolutePath()+bundle.getString("youtube_id").replace("&#8206;", "");
		thumb = new File(thumb_name);

		FileInputStream fileInputStream = null;

		Log.d("thumb name", thumb_name);

		try 
		{

			// Opening the file serves as the cache test: a missing file leaves the stream null and
			// starts the network path in the catch.
			fileInputStream = new FileInputStream(thumb);
		} catch (FileNotFoundException e) 
		{
			// Initialisation is asynchronous. On success the loader is stored in the static field,
			// pointed at the video and given a listener that saves the loaded image; a failed
			// initialisation leaves the view empty.
			view.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
				@Override
				public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView , YouTubeThumbnailLoader youTubeThumbnailLoaders) 
				{
					youTubeLoader = youTubeThumbnailLoaders;
					youTubeLoader.setVideo(bundle.getString("youtube_id").replace("&#8206;", "")); 
					youTubeLoader.setOnThumbnailLoadedListener(new ThumbnailLoadedListener(bundle));
				}
				@Override
				public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView , YouTubeInitializationResult youTubeInitializationResult) 
				{
				}
			});

		}
		try {
			// Only the cached path decodes here; on the network path the thumbnail view is filled
			// by the loader when it finishes.
			if(fileInputStream!=null)
			{
				Log.d("TrailerDescriptionIntent","youtue veiw thumbnail found");
				// The cached image is decoded through the resizer with a 350 by 350 request and
				// its image cache, and the stream is closed once decoding returns.
				Bitmap bt = resize_normal_size.decodeSampledBitmapFromDescriptor(fileInputStream.getFD(), 350, 350, resize_normal_size.getImageCache());
				fileInputStream.close();
				bt_thumb = Bitmap.createScaledBitmap(bt, bt.getWidth(), bt.getHeight(), true);
				bt.recycle();
				view.setImageBitmap(bt_thumb);
				// The fade-in runs only for a cached thumbnail.
				view.startAnimation(fadeintrailerThumb);
			}
			else
			{
				Log.d("TrailerDescriptionIntent","youtue veiw thumbnail NOT found");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		final ImageView overlayimage = (ImageView)findViewById(R.id.imageplay_view);
		overlayimage.setImageResource(R.drawable.icon_play);

		final View youtube = findViewById(R.id.trailerThumbView);
		// Down darkens the thumbnail, up launches the player, up and cancel clear the tint. Returning
		// true for every event keeps the up event coming. Errors such as a thumbnail with no
		// drawable yet are ignored.
		youtube.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						LocalMoviesDescriptionIntent.this.view.getDrawable().setColorFilter(0x55050505, PorterDuff.Mode.SRC_ATOP);
						LocalMoviesDescriptionIntent.this.view.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						// The player starts at 0 ms, plays automatically and opens full screen
						// rather than in lightbox mode. Request code 31 is the one
						// onActivityResult checks; 32 tags the missing-service dialog.
						Intent intent = YouTubeStandalonePlayer.createVideoIntent(LocalMoviesDescriptionIntent.this, "YOUR_YOUTUBE_API_KEY", bundle.getString("youtube_id").replace("&#8206;", ""), 0, true, false);
						if (intent != null) {
							// With no app able to take the intent, the service-missing dialog is
							// shown instead and no analytics event is sent.
							if (canResolveIntent(intent)) 
							{
								sendAnalytics(R.string.movies, R.string.local_movies_description_play);
								LocalMoviesDescriptionIntent.this.startActivityForResult(intent,31);
							} 
							else {
								YouTubeInitializationResult.SERVICE_MISSING
								.getErrorDialog(LocalMoviesDescriptionIntent.this,32).show();
							}
						}
						// Runs whether or not the player was launched, so the darkening from the
						// down event is always cleared.
						LocalMoviesDescriptionIntent.this.view.getDrawable().clearColorFilter();
						LocalMoviesDescriptionIntent.this.view.invalidate();
						break;
					case MotionEvent.ACTION_CANCEL:
						LocalMoviesDescriptionIntent.this.view.getDrawable().clearColorFilter();
						LocalMoviesDescriptionIntent.this.view.invalidate();
						break;
					}
				}
				catch (Exception e) {

				}  
				return true;
			}});

	}
	@Override
	protected void onStop() {
		try
		{

			// The loader is released when the screen stops, and onDestroy repeats the call. Any
			// exception from either call is swallowed so the lifecycle continues.
			if(youTubeLoader!=null)
			{
				youTubeLoader.release();
			}
		}
		catch(Exception e)
		{

		}
		super.onStop();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{

			if(youTubeLoader!=null)
			{
				youTubeLoader.release();
			}
		}
		catch(Exception e)
		{

		}
	}
	@Override
	public void finish()
	{
		super.finish();

		// Setting the transition after super.finish means every close, including the home button,
		// brings the screen below in with activityfadein while this one leaves with
		// slide_out_right.
		overridePendingTransition(R.anim.activityfadein, R.anim.slide_out_right);
	}
	
	/**
	 * Turns the category and action string resources into text and sends them as one event through
	 * the application's app tracker.
	 */
	@SuppressLint("LongLogTag")
	private void sendAnalytics(int categoryId,int actionId) {


		Log.d("TrailerDescriptionIntent","sending Google analytics data");
		// Get tracker.
		Tracker t = ((MoviewApplication) getApplication()).getTracker(MoviewApplication.TrackerName.APP_TRACKER);

		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder()
		.setCategory(getString(categoryId))
		.setAction(getString(actionId))
		.build());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Only a failed return from the player started with code 31 is handled; success and
			// other codes do nothing. A user-recoverable reason gets the library's error dialog,
			// any other reason a long toast that includes the reason, and any exception is
			// swallowed.
			if (requestCode == 31 && resultCode != Activity.RESULT_OK) 
			{
				YouTubeInitializationResult errorReason =
						YouTubeStandalonePlayer.getReturnedInitializationResult(data);
				if (errorReason.isUserRecoverableError()) 
				{
					errorReason.getErrorDialog(this, 0).show();
				} else
				{
					String errorMessage =
							String.format(getString(R.string.error_canot_play_youtube_video), errorReason.toString());
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
		catch(Exception e){}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.details, menu);
		return true;
	}
	@SuppressLint("LongLogTag")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		// The search item is consumed with no action. Home closes the screen with the same exit
		// animation.
		if (item.getItemId() == R.id.action_search) {
			ret = true;
		}
		else if(item.getItemId()==android.R.id.home)
		{
			finish();
			overridePendingTransition(R.anim.activityfadein, R.anim.slide_out_right);
			ret = true;
		}
		else
		{
			ret =  super.onOptionsItemSelected(item);
		}
		return ret;
	}
	/**
	 * Keeps the launching extras so the saved file is named after the same video id that was
	 * loaded.
	 */
	private class ThumbnailLoadedListener	implements YouTubeThumbnailLoader.OnThumbnailLoadedListener 
	{
		final Bundle b;
		ThumbnailLoadedListener(Bundle b)
		{
			this.b=b;
		}

		@Override
		public void onThumbnailError(YouTubeThumbnailView thumbnail, ErrorReason message) {	}

		@Override
		public void onThumbnailLoaded(YouTubeThumbnailView thumbnail, String string) 
		{
			// The drawable is taken as a BitmapDrawable and its bitmap is written to the cache. A
			// thumbnail load error is ignored, so nothing is saved and the next visit tries the
			// network again.
			BitmapDrawable dd = (BitmapDrawable) thumbnail.getDrawable();
			Log.d("saving bitmap","saving...");

			Bitmap bt = dd.getBitmap();
			storeImage(bt, b.getString("youtube_id").replace("&#8206;", ""));
		}
	}
	/**
	 * These overrides only satisfy the interface this activity declares and do nothing;
	 * youTubeLoader is the loader that is configured and released.
	 */
	@Override
	public void setOnThumbnailLoadedListener(
			OnThumbnailLoadedListener onThumbnailLoadedListener) {
	}

	@Override
	public void setVideo(String videoId) {

	}

	@Override
	public void release() {

	}

	private boolean canResolveIntent(Intent intent) 
	{
		// Asks the package manager for activities matching the intent; the result is true only
		// when at least one exists.
		List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	private boolean storeImage(Bitmap imageData,String filename)
	{
		File sdIconStorage = null;
		File sdIconStorageDir = null;

		sdIconStorage = this.getCacheDir();

		sdIconStorageDir = new File(sdIconStorage.getAbsolutePath()+"/THUMBS");

		sdIconStorageDir.mkdirs();
		//create a file to write bitmap data
		boolean ret = false;
		try 
		{
			// Built exactly as in onCreate, so reading and writing use the same name.
			String filePath = sdIconStorageDir.toString() +filename;
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
			// PNG is lossless, so the quality value of 100 has no effect. The stream is closed
			// even when compression throws.
			try
			{
				//choose another format if PNG doesn't suit you
				imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			}
			finally
			{
				bos.close();
			}
			// True only when writing and closing finished without an IOException; an unopenable
			// file or a write error is logged and gives false.
			ret = true;
		} 
		catch (FileNotFoundException e)
		{
			Log.w("TAG", "Error saving image file: " + e.getMessage());

		} 
		catch (IOException e) 
		{
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}
		return ret;
	}



	private void setupWindowAnimations() {
		setupEnterAnimations();
	}
	/**
	 * Setup the enter animation: a circular reveal of the trailer thumbnail.
	 */
	@SuppressLint("NewApi")
	private void setupEnterAnimations() {
		Transition transition = getWindow().getSharedElementEnterTransition();
		transition.addListener(new Transition.TransitionListener() {
			@Override
			public void onTransitionStart(Transition transition) {
				// Hidden while the shared elements move in, so the reveal below starts from
				// nothing.
				youTubeView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onTransitionEnd(Transition transition) {
				// Figure out where the center of the reveal is
				int cy = UtilsDevice.getScreenHeight(LocalMoviesDescriptionIntent.this) - UtilsDevice.convertDpToPixel(257,LocalMoviesDescriptionIntent.this);

				// The centre is half the screen width and half of the screen height less 257 dp,
				// in the view's own coordinates. For example, on a 1080 by 1920 screen where 257
				// dp converts to 771 px, integer division puts the centre at (540, 574).
				int cx = UtilsDevice.getScreenWidth(LocalMoviesDescriptionIntent.this);

				// get the final radius for the clipping circle
				int finalRadius = Math.max(youTubeView.getWidth(), youTubeView.getHeight());

				// Create the animator for this view. The start radius is zero.
				Animator anim = ViewAnimationUtils.createCircularReveal(youTubeView, cx / 2, cy / 2, 0, finalRadius);
				// Show the view
				youTubeView.setVisibility(View.VISIBLE);
				AnimationUtils f = new AnimationUtils();
				anim.setInterpolator( f.loadInterpolator(LocalMoviesDescriptionIntent.this, android.R.interpolator.fast_out_slow_in));
				// The circle grows over 800 ms along the platform's fast-out-slow-in curve.
				anim.setDuration(800);
				// Start animation
				anim.start();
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
	
}
