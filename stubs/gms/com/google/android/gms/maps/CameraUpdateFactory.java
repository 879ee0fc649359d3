/*
 * Stand-in for Google Maps' CameraUpdateFactory (not served by any registry).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View mapView) {
                return new CameraPosition(current.target, clamp(zoom));
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map view less the
     * padding (in pixels) on each side; a single point gives the maximum zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, View mapView) {
                double west = GoogleMap.x(bounds.southwest.longitude);
                double east = GoogleMap.x(bounds.northeast.longitude);
                double north = GoogleMap.y(bounds.northeast.latitude);
                double south = GoogleMap.y(bounds.southwest.latitude);
                double tile = GoogleMap.tileSize(mapView);
                // A map with no layout yet gets a width of 1 here, while Google Maps throws
                // IllegalStateException for this update before layout.
                double w = Math.max(1, mapView.getWidth() - 2 * padding);
                double h = Math.max(1, mapView.getHeight() - 2 * padding);
                double zoom = Math.min(log2(w / (tile * (east - west))), log2(h / (tile * (south - north))));
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (north + south)))));
                LatLng centre = new LatLng(lat, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(centre, clamp((float) zoom));
            }
        };
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }
}
