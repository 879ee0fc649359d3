/*
 * Stand-in for Google Maps' GoogleMap (not served by any registry; a renderer). It draws no
 * tiles: its view is a plain background on which each marker's icon sits where the camera
 * (Web Mercator, 256-dp tiles) puts it. It keeps what it is given.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ViewGroup view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    GoogleMap(ViewGroup view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only kept here, with no permission check and no location dot. Google Maps throws
     * SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker[0]);
                }
            }
        });
        markers.add(marker[0]);
        place(marker[0]);
        return marker[0];
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view);
        for (Marker m : markers) {
            place(m);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    private void place(Marker m) {
        double world = tileSize(view) * Math.pow(2, camera.zoom);
        LatLng p = m.getPosition(), c = camera.target;
        m.place((float) ((x(p.longitude) - x(c.longitude)) * world + view.getWidth() / 2f),
                (float) ((y(p.latitude) - y(c.latitude)) * world + view.getHeight() / 2f));
    }

    static double tileSize(View v) {
        return 256 * v.getResources().getDisplayMetrics().density;
    }

    /** Web Mercator x of a longitude, 0 to 1 eastward. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0 to 1 southward. */
    static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
