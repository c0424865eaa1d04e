// Stand-in for Google Play services' VisibleRegion: the bounds currently shown by the map view.
// Written for this project.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
