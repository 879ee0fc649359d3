/*
 * Stand-in for Google Maps' CameraUpdate (not served by any registry): a change of the camera,
 * worked out against the map view it is applied to.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, View mapView);
}
