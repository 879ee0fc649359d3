/*
 * Shows a full-screen splash while two jobs run side by side. A worker thread runs VersionChecker
 * and, if a newer version exists, opens UpdateActivity. The coupon download needs a city ID, taken
 * from the "sharedCouponReceived" preferences or, if none is stored (-1), from a location lookup
 * whose callback stores the nearest city from Constants.CIUDADES_LIST, or 0 when there is no fix.
 * DownloadCoupons then saves that city's coupons in DatabaseUtils and replaces the splash with
 * MainActivity. The downloadCoupons field is null whenever no download is in flight, and onStop
 * and onRestart use it to stop and resume the work.
 */
package com.brameria.cusoringo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.brameria.cusoringo.model.Ciudad;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.Constants;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.MyLocation;
import com.brameria.cusoringo.utils.Utils;
import com.brameria.cusoringo.utils.VersionChecker;
import com.parse.ParseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SplashScreen extends SherlockActivity {
	private GoogleApiClient mGoogleApiClient;
	
	/**
	 * Null means no download is in flight; onCreate, onRestart and the location callback create
	 * the task, while onStop and onPostExecute clear it.
	 */
	private DownloadCoupons downloadCoupons = null;
	MyLocation myLocation;
	
	private String city;
	/**
	 * Holds -1 while no city is known; once set, doInBackground uses it as the index into
	 * Constants.CIUDADES_LIST.
	 */
	private int cityID;

	private Handler handler = new Handler();
	/**
	 * Runs on the main thread, posted through handler only after getData has returned, so
	 * isNewVersionAvailable sees the fetched data.
	 */
	private Runnable finishBackgroundDownload = new Runnable() {
		public void run() {
			if (mVC.isNewVersionAvailable()) {
				startActivity(new Intent(SplashScreen.this,
						UpdateActivity.class));
				finish();
			}
		}
	};
	/**
	 * Fetches version data and then hands the result check back to the main thread. onCreate
	 * starts it on a worker thread.
	 */
	private Runnable backgroundDownload = new Runnable() {
		public void run() {
			mVC.getData(SplashScreen.this);
			handler.post(finishBackgroundDownload);
		}
	};
	private VersionChecker mVC = new VersionChecker();
	/**
	 * Picks the city for the download once MyLocation reports; a null location falls back to city
	 * 0 so the download still starts.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            if (location != null) {
                Log.e("localizando", "GotLocation " + location.toString());

                SharedPreferences coupons = getSharedPreferences(
                        "sharedCouponReceived", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = coupons.edit();
                // The copy lets the sort reorder the list without reordering CIUDADES_LIST itself,
                // though setDistancia still writes into the shared Ciudad objects.
                ArrayList<Ciudad> informacion = new ArrayList<Ciudad>(Arrays.asList(Constants.CIUDADES_LIST));
                for (int i = 0; i < informacion.size(); i++) {
                    Ciudad ciudad = informacion.get(i);
                    float[] distancia = new float[1];
                    // Writes the distance in meters into distancia[0]; rounding to two decimals
                    // half up turns, for example, 1523.4567 into 1523.46.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), ciudad.getLatitud(),
                            ciudad.getLongitud(), distancia);
                    double distanciaRedondeada = Utils.round(distancia[0], 2, BigDecimal.ROUND_HALF_UP);
                    ciudad.setDistancia(distanciaRedondeada);
                }

                Collections.sort(informacion, Ciudad.ciudadComparator);
                // Element 0 after sorting with ciudadComparator is the city chosen and stored, so
                // later launches skip the location lookup.
                editor.putInt("cityID", informacion.get(0).getId());
                // commit writes synchronously, so the ID is saved before the download starts.
                editor.commit();
                cityID = informacion.get(0).getId();
                downloadCoupons = new DownloadCoupons();
                downloadCoupons.execute();
            } else {
                SharedPreferences coupons = getSharedPreferences(
                        "sharedCouponReceived", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = coupons.edit();
                // Storing 0 instead of leaving -1 means a launch without location will not ask for
                // it again.
                editor.putInt("cityID", 0);
                editor.commit();
                cityID = 0;
                downloadCoupons = new DownloadCoupons();
                downloadCoupons.execute();
            }
        }
    };
	
	/**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServises API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		// The version check runs on its own thread, in parallel with the city lookup or download
		// started below.
		new Thread(backgroundDownload).start();
		ParseAnalytics.trackAppOpened(getIntent());
		Utils.seguimiento(getApplicationContext(), "Pantalla de arranque");
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		sharedPref.getBoolean("invalid", false);
		SharedPreferences coupons = getSharedPreferences("sharedCouponReceived",
	            Context.MODE_PRIVATE);

		buildGoogleApiClient();
		if (downloadCoupons == null) {
			//Buscar en shared si ya tenemos cityID y sino, buscar la mas cercana
			cityID = coupons.getInt("cityID", -1);
			if (cityID == -1) {
				Log.i("invitame", "Buscando ciudad mas cercana porque " + cityID);
				//Buscar mediante localizacion
				myLocation = new MyLocation();
                // The call returns at once; the download starts later from
                // locationResult.gotLocation.
                myLocation.getLocation(this, locationResult);
			} else {
				//Ya tenemos ciudad, empezamos la descarga
				Log.i("invitame", "Ciudad en splash " + cityID);
				downloadCoupons = new DownloadCoupons();
	            downloadCoupons.execute();
			}
		}
	}

	/**
	 * Cancels a running download and stops location updates so neither finishes after the screen
	 * is gone; onRestart starts them again.
	 */
	@Override
	public void onStop() {
		// Only a RUNNING task is cancelled and cleared; a task that is pending or finished keeps
		// its reference, and onRestart will not start another.
		if (downloadCoupons != null && downloadCoupons.getStatus().equals(AsyncTask.Status.RUNNING)) {
			downloadCoupons.cancel(true);
			downloadCoupons = null;
		}
		if (myLocation != null) {
	        myLocation.stopListening();
		}
        
        super.onStop();
	}

	/**
	 * Back on the screen, the lookup or download that onStop cancelled starts again: the stored
	 * cityID, else the location.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// isFinishing stops a new download once onPostExecute or the update path has already
		// called finish.
		if (downloadCoupons == null && !isFinishing()) {
			cityID = getSharedPreferences("sharedCouponReceived", Context.MODE_PRIVATE).getInt("cityID", -1);
			if (cityID == -1) {
				myLocation.getLocation(this, locationResult);
			} else {
				downloadCoupons = new DownloadCoupons();
				downloadCoupons.execute();
			}
		}
	}

	/*
	 * Descarga los cupones de la ciudad y abre la pantalla principal
	 */
	private class DownloadCoupons extends AsyncTask<Void, Void, List<Coupon>> {
		
		@Override
		protected List<Coupon> doInBackground(Void... arg0) {
			Log.e("DESCARGANDO", "doInBackground de ciudad " + cityID);
			// Runs on a background thread and reads the cityID that the main thread set before
			// execute; the city name, not the ID, goes to Utils.getCoupons.
			return Utils.getCoupons(SplashScreen.this, Constants.CIUDADES_LIST[cityID].getNombre());
		}

		@Override
		protected void onPostExecute(List<Coupon> result) {
			
			DatabaseUtils.getInstance().addCoupons(result);
			Log.e("DESCARGANDO", "onPostExecute de ciudad " + cityID + " numero de cupones " + result.size());
			// Finishing before starting MainActivity keeps the splash off the back stack, so Back
			// never returns to it.
			finish();
			// Check URI sent with intent for a shared coupon id
			Uri myURI = getIntent().getData();
			String idCouponReceived = "";
			if (myURI != null) {
				// Stays "" with no launch URI; a URI without an "id" query parameter yields null
				// instead.
				idCouponReceived = myURI.getQueryParameter("id");
			}
			final Intent intent = new Intent(SplashScreen.this, MainActivity.class);
			intent.putExtra("sharedCouponReceived", idCouponReceived);
			intent.putExtra("cityID", cityID);
		    startActivity(intent);
		    downloadCoupons.cancel(true);
			// Clearing the field marks no download in flight for onStop and onRestart.
			downloadCoupons = null;
		}
	}
}
