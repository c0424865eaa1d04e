// Stand-in for Google Play services' UiSettings: the only gesture the stand-in map has is
// dragging to pan, which setAllGesturesEnabled(false) turns off. Written for this project.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
