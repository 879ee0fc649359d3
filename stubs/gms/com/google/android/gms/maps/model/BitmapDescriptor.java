package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (not served by any registry): the drawable
 * resource a marker shows.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
