// Stand-in for Google Play services' BitmapDescriptor: names a drawable resource used as a
// marker icon. Written for this project.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Read by the stand-in map view to load the icon. */
    public int getResourceId() {
        return resourceId;
    }
}
