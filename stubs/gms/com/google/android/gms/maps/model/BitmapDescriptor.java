/*
 * Stand-in for Google Maps' BitmapDescriptor (not served by any registry): the drawable
 * resource a marker shows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
