/*
 * Stand-in for Google Play services' LocationServices (not served by any registry). The fused
 * provider is handed on to android.location.LocationManager: its enabled providers (the passive
 * one aside) give the last fix and the updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    /** Names the location API for GoogleApiClient.Builder.addApi. */
    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /** The newest last known fix of the enabled providers, or null when none has one. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        /** Fixes reach the listener on the main thread until the client disconnects. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            final LocationManager manager = manager(client);
            final android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Each enabled provider reports on its own, so GPS and network fixes reach the
            // listener interleaved rather than fused as Play services does.
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, request.fastestInterval, 0, forward,
                            Looper.getMainLooper());
                }
            }
            client.addOnDisconnect(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(forward);
                }
            });
        }

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
