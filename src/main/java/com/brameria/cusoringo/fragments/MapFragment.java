/*
 * Shows the coupons of one category as map markers and adds one more marker at a point fetched
 * from a web API. onCreate reads the category and position arguments and loads the coupons. Three
 * lifecycle callbacks call setUpMapIfNeeded, which does the map setup only once, the first time
 * getMap returns a map. That setup adds the coupon markers, fits the camera to them after layout
 * and starts the background fetch. markerMap links each coupon marker back to its coupon, so an
 * info window click can open the details screen.
 */
package com.brameria.cusoringo.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.actionbarsherlock.app.SherlockMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brameria.cusoringo.DetailsActivity;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.model.Coupon;
import com.brameria.cusoringo.utils.DatabaseUtils;
import com.brameria.cusoringo.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends SherlockMapFragment implements GoogleMap.OnInfoWindowClickListener{
	
	List<Coupon> coupons;
	private GoogleMap mMap;
	/**
	 * Rebuilt on each setUpMap call and used only by onInfoWindowClick to find the coupon behind a
	 * marker.
	 */
	private Map<Marker, Coupon> markerMap; 
	private GetMouseLocation getMouseLocation = null;
	/**
	 * Written by GetMouseLocation.onPostExecute just before showMouse reads them.
	 */
	double mouseLat, mouseLon;
	/**
	 * A position of -1 means all coupons of the category are shown; any other value is an index
	 * into coupons.
	 */
	int category, position;
	
    /**
     * The values go into the arguments Bundle so that onCreate can read them back, including when
     * the fragment is recreated.
     */
    public static MapFragment newInstance(int idCat, int position) {
        MapFragment mapFragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt("idCat", idCat);
        args.putInt("position", position);
        mapFragment.setArguments(args);
        return mapFragment;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpMapIfNeeded();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments and coupons must be loaded before setUpMapIfNeeded runs, because setUpMap
		// reads both.
		category = getArguments().getInt("idCat");
		position = getArguments().getInt("position");
		coupons = DatabaseUtils.getInstance().getCouponsCategory(category);
		setUpMapIfNeeded();
		setRetainInstance(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}
	
	/**
	 * Can be called many times: once mMap is set it does nothing, and while getMap still returns
	 * null a later call tries again. So markers are added and the fetch is started at most once
	 * per instance.
	 */
	public void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				setUpMap();
				(getMouseLocation = new GetMouseLocation()).execute();
			}
		}
	}
	
	private void setUpMap() {
		
		Marker marker = null;
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();	
		markerMap = new HashMap<Marker, Coupon>(); 

		// An empty list adds no markers, sets no click listener and leaves the camera where it is.
		if(coupons.size() > 0){
			
			if(position == -1){
				for(Coupon coupon : coupons){

					LatLng latLng = new LatLng(coupon.getLatitud(), coupon.getLongitud()); 
					builder.include(latLng);

					MarkerOptions opt = new MarkerOptions();
					int icon;
					// Category 2 is ocio, 3 is servicios and 4 is hoteles. Every other id,
					// including 1 (shopping), gets the shopping icon.
					if(coupon.getIdCategoria() == 2){
						icon = R.drawable.punto_ocio;
					}else if(coupon.getIdCategoria() == 3){
						icon = R.drawable.punto_servicios;
					}else if(coupon.getIdCategoria() == 4){
						icon = R.drawable.punto_hoteles;
					}else{
						icon = R.drawable.punto_shopping;
					}
					opt.position(latLng).title(coupon.getTitulo()).snippet(coupon.getDescuento()).icon(BitmapDescriptorFactory.fromResource(icon));
					marker = mMap.addMarker(opt); 
					markerMap.put(marker, coupon);
				}
			}else{
				// position must be a valid index into coupons, or get throws
				// IndexOutOfBoundsException.
				Coupon coupon = coupons.get(position);
				
				LatLng latLng = new LatLng(coupon.getLatitud(), coupon.getLongitud()); 
				builder.include(latLng);

				MarkerOptions opt = new MarkerOptions();
				int icon;
				if(coupon.getIdCategoria() == 2){
					icon = R.drawable.punto_ocio;
				}else if(coupon.getIdCategoria() == 3){
					icon = R.drawable.punto_servicios;
				}else if(coupon.getIdCategoria() == 4){
					icon = R.drawable.punto_hoteles;
				}else{
					icon = R.drawable.punto_shopping;
				}
				opt.position(latLng).title(coupon.getTitulo()).snippet(coupon.getDescuento()).icon(BitmapDescriptorFactory.fromResource(icon));
				marker = mMap.addMarker(opt); 
				markerMap.put(marker, coupon);
				
			}
			
			// getView() is non-null here only because the map was obtained after the view existed.
			mMap.setOnInfoWindowClickListener(this);	
			final View mapView = getView();
	        // newLatLngBounds with padding needs the map view's size, so the camera move waits for
	        // the first global layout.
	        if (mapView.getViewTreeObserver().isAlive()) {	        	
	                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                    @SuppressWarnings("deprecation")
	                    // We use the new method when supported
	                    @SuppressLint("NewApi")
	                    // We check which build version we are using.
	                    @Override
	                    public void onGlobalLayout() {
	                    	LatLngBounds bounds = builder.build();
	                        // The listener removes itself first so the camera fit runs once; the
	                        // method name differs before Jelly Bean.
	                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                        } else {
	                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                        }
	                       // The bounds are fitted with 50 pixels of padding on each side.
	                       mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	                       // With a single coupon the bounds have zero size, so the fit zooms in
	                       // as far as it can, and this resets the zoom to 15.
	                       if(mMap.getCameraPosition().zoom > 15){
	                    	   mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
	                       }
	                    }
	                });
	        }
		}
	}

	/**
	 * This marker is not put in markerMap, so a click on its info window finds no coupon and does
	 * nothing.
	 */
	private void showMouse(){
		mMap.addMarker(new MarkerOptions()
		.title("Para atraparlo, abre la realidad aumentada...")
		.snippet("pero solo cuando estés cerca.")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.punto_raton))
		.position(new LatLng(mouseLat, mouseLon)));
	}
	
	private class GetMouseLocation extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... args) {                
			// Runs off the UI thread; the returned string is handed to onPostExecute on the UI
			// thread.
			return Utils.sendData("http://api.example/api/pregunta");                
		}               

		@Override
		protected void onPostExecute(String result) {
			try {
				// If the keys are missing or the result is null, the exception is printed and no
				// marker is added.
				JSONObject json = new JSONObject(result);
				String lat = json.getString("latitud");
				String lon = json.getString("longitud");
				mouseLat = Double.valueOf(lat);
				mouseLon = Double.valueOf(lon);
				showMouse();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
			getMouseLocation.cancel(true);
			getMouseLocation = null;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// In single-coupon mode (position not -1), info window clicks are ignored.
		if(position == -1){
			Coupon coupon = markerMap.get(marker);
			if(coupon != null){
				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				// The coupon object travels to DetailsActivity as an Intent extra under the key
				// "coupon".
				intent.putExtra("coupon", coupon);
				startActivity(intent);
			}
		}
	}

}
