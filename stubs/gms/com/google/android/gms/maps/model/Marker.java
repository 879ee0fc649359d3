/*
 * Stand-in for Google Maps' Marker (not served by any registry). It shows as its icon on the
 * stand-in map view, described by its title; tapping it stands in for tapping its info window.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    private final ImageView view;

    public Marker(MarkerOptions options, ViewGroup mapView, View.OnClickListener onTap) {
        position = options.position;
        view = new ImageView(mapView.getContext());
        // Without an icon the marker shows nothing here, whereas Google Maps draws its default
        // pin.
        if (options.icon != null) {
            view.setImageResource(options.icon.resourceId);
        }
        view.setContentDescription(options.title);
        view.setOnClickListener(onTap);
        mapView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LatLng getPosition() {
        return position;
    }

    /** Puts the icon's bottom centre at x, y of the map view. */
    public void place(float x, float y) {
        int w = view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicWidth();
        int h = view.getDrawable() == null ? 0 : view.getDrawable().getIntrinsicHeight();
        view.setTranslationX(x - w / 2f);
        view.setTranslationY(y - h);
    }
}
