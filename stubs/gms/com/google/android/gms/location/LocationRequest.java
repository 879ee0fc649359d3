/*
 * Stand-in for Google Play services' LocationRequest (not served by any registry). Only the
 * fastest interval is handed on to LocationManager, as the minimum time between fixes.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;
    long fastestInterval;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Kept only: unlike Play services, priority picks no source here.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
