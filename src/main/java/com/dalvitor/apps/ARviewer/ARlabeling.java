/*
 * Shows the AR browser view full screen and keeps it fed with GPS positions. onResume resumes the
 * view, passes the last known fix if there is one and subscribes to updates. onPause unsubscribes
 * before pausing the view.
 */
package com.dalvitor.apps.ARviewer;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.solnedex.arbrowser.general.ARbrowserView;

/**
 * Label viewer: hosts the AR browser view and hands it the device's location
 * 
 */
public class ARlabeling extends Activity implements LocationListener {

	private ARbrowserView arView;

	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The mask keeps only the size bits of screenLayout. The >= test counts both large and
		// extra-large screens as tablets.
		boolean isTablet = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The API key is a setting (res/values/arviewer.xml)
		arView = new ARbrowserView(this, ARbrowserView.UI_ORIENTATION_ALL,
				getString(R.string.arbrowser_api_key),
				ARbrowserView.SCREEN_ORIENTATION_PORTRAIT, isTablet, true);
		setContentView(arView.getARviewInstance());

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		arView.ResumeArView();
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The last known fix can be null, for example before GPS has ever reported. The view then
		// waits for the first update.
		if (last != null)
			arView.setMyCurrentLocation(last);
		// Asks for updates no more often than about once a second, and only after a move of at
		// least one metre.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	}

	@Override
	protected void onPause() {
		// Updates stop first, so no fix reaches the view after it is paused.
		locationManager.removeUpdates(this);
		arView.PauseArView();
		super.onPause();
	}

	public void onLocationChanged(Location location) {
		arView.setMyCurrentLocation(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

}
