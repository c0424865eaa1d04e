// Stand-in for Google Play services' Marker: a marker on the stand-in map, copied from
// MarkerOptions when added. Written for this project.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;
    private boolean visible;
    private Object tag;
    private final List<Marker> owner;
    private final Runnable onChange;

    /**
     * Used by the stand-in GoogleMap: owner is the map's marker list (remove() takes the marker
     * out of it) and onChange redraws the map after any change.
     */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onChange) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
        visible = options.visible;
        this.owner = owner;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    /** Read by the stand-in map view. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Read by the stand-in map view. */
    public float getAnchorV() {
        return anchorV;
    }

    /** Read by the stand-in map view; null means the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
