// Stand-in for Google Play services' OnMapReadyCallback: told when MapFragment's map is ready.
// Written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
