package com.brameria.cusoringo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the enabled providers (GPS, network) for one fix and hands the first one to the
 * LocationResult, on the main thread; null when no provider is enabled or no fix comes in time.
 */
public class MyLocation {
	private static final long ESPERA_MAXIMA = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			entrega(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable sinFix = new Runnable() {
		public void run() {
			entrega(null);
		}
	};

	public abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, LocationResult result) {
		// A new call replaces any result still waiting; the replaced one is never called.
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> proveedores = new ArrayList<String>();
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (lm.isProviderEnabled(p)) {
				proveedores.add(p);
			}
		}
		if (proveedores.isEmpty()) {
			entrega(null);
			return;
		}
		for (String p : proveedores) {
			// Distance and interval 0 take the first fix any provider gives; callbacks run on the
			// main looper.
			lm.requestLocationUpdates(p, 0, 0, listener, Looper.getMainLooper());
		}
		// After 20 s with no fix, the result gets null.
		handler.postDelayed(sinFix, ESPERA_MAXIMA);
	}

	public void stopListening() {
		// Can be called before getLocation and more than once; lm stays null until getLocation
		// runs.
		handler.removeCallbacks(sinFix);
		if (lm != null) {
			lm.removeUpdates(listener);
		}
	}

	/** Delivers once: later fixes and the timeout find no result left to call. */
	private void entrega(Location location) {
		stopListening();
		LocationResult result = locationResult;
		locationResult = null;
		if (result != null) {
			result.gotLocation(location);
		}
	}
}
