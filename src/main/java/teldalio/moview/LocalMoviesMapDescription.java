/*
 * Shows a cinema hall on a Google map, using the hall name, shop name and coordinates from the
 * launching intent's extras. onCreate places the camera over the hall at zoom 11 with a 30° tilt
 * and prepares a closer view at zoom 17 with a 46° tilt; onMapLoaded then animates to that view
 * over 5000 ms. The back key and the map menu item close the screen through finish, which sets the
 * exit animation. Touches outside the map area turn on finishing on outside touch.
 */
package teldalio.moview;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocalMoviesMapDescription extends ActionBarActivity implements GoogleMap.OnMapLoadedCallback
{
	private View rootView;
	private GoogleMap map;
	private CameraPosition cameraPosition;
	private String hall_name;
	private String shop_name;
	LatLng cinema_hall;
	private double latitude;
	private double longitude;
	public Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_movies_map);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		Bundle bundle = getIntent().getExtras();
		hall_name = bundle.getString("hall_name");
		shop_name = bundle.getString("shop_name");
		// Missing coordinate extras read as 0.0, which centres the map on latitude 0, longitude 0.
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		TextView mapTitle = (TextView)findViewById(R.id.map_title);
		// The heading shows the hall name even when no map can be shown.
		mapTitle.setText(getIntent().getStringExtra("hall_name"));
		rootView = findViewById(R.id.map_fragment);		 
		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment mySupportMapFragment = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.map_fragment);
		map = mySupportMapFragment.getMap();
		// Without Play services there is no map; the screen then shows only the hall's name.
		if(map == null)
		{
			return;
		}
		// Enables the my-location layer and its button, which needs the app's location permission.
		map.setMyLocationEnabled(true); 
		map.getUiSettings().setMyLocationButtonEnabled(true);
		cinema_hall = new LatLng(latitude, longitude);
		map.setMyLocationEnabled(true); 
		CameraPosition defCameraPosition = CameraPosition.builder().target(cinema_hall).zoom(11).tilt(30).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(defCameraPosition));

		// The marker appears only when a hall name was passed, and it is titled with the shop
		// name, not the hall name.
		if(hall_name!=null)
		{
			map.addMarker(new MarkerOptions().title(shop_name)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pin))
					.position(cinema_hall));

		}

		// Stored for onMapLoaded. Because the callback is registered only after the null check,
		// the close-up never runs when there is no map.
		cameraPosition = CameraPosition.builder().target(cinema_hall).zoom(17).tilt(46).build();
		map.setOnMapLoadedCallback(this);


	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches outside the map fragment's hit rectangle turn on finishing on outside touch and
		// are consumed; touches inside return false.
		boolean ret = true;
		final Rect dialogBounds = new Rect();
		rootView.getHitRect(dialogBounds);    
		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			// You have clicked the grey area:
			this.setFinishOnTouchOutside(true);

		}
		else
		{
			ret = false;
		}
		return ret;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the exit animation. Other keys, such as volume, go on to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so both the back key and the menu item bring the screen below in
		// with activityfadein while this one leaves with slide_out_right.
		overridePendingTransition(R.anim.activityfadein, R.anim.slide_out_right);
	}


	@Override
	public void onMapLoaded() {
		// Runs once the map has rendered; the 5000 ms move has no completion callback.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 5000, null);
	}
	@Override
	public void onPause()
	{
		super.onPause();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The map menu item closes the screen; other items go to the default handling.
		if (item.getItemId() == R.id.menu_map) {
			finish();
			ret = true;
		}
		else
		{
			ret =  super.onOptionsItemSelected(item);
		}
		return ret;
	}


}
