// Stand-in for Google Play services' LocationRequest: only the interval is used, as the minimum
// time between platform LocationManager updates. Written for this project.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Accepted and ignored: the platform LocationManager has no such setting. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Accepted and ignored: every enabled platform provider is used. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
