// Stand-in for Google Play services' location LocationListener: receives fixes forwarded by
// FusedLocationApi. Written for this project.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
