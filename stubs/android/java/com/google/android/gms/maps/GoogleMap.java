// Stand-in for Google Play services' GoogleMap: keeps the camera (target and zoom), the markers
// and the listeners, and maps between LatLng and the map view's pixels with Web Mercator
// (256 px tiles, world 256 * 2^zoom px wide). Written for this project.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Size assumed while the map view has not been laid out yet. */
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 480;

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    MapCanvas view;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener infoWindowClickListener;

    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnCameraIdleListener cameraIdleListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.refresh();
        }
    };

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        view.refresh();
        return marker;
    }

    /** Moves at once and redraws; onCameraIdle follows on the main looper. */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        cameraMoved();
    }

    /** Not animated: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Accepted; the stand-in draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        LatLng southwest = fromScreen(0, height());
        LatLng northeast = fromScreen(width(), 0);
        if (width() >= worldSize()) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 180);
        }
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    /** Pans so that the view's centre moves by (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        target = fromScreen(width() / 2f + dx, height() / 2f + dy);
        cameraMoved();
    }

    /** Where a position falls in the map view, in pixels; the camera target is at the centre. */
    PointF toScreen(LatLng position) {
        double size = worldSize();
        double dx = (mercatorX(position.longitude) - mercatorX(target.longitude)) * size;
        if (dx > size / 2) {
            dx -= size;
        } else if (dx < -size / 2) {
            dx += size;
        }
        double dy = (mercatorY(position.latitude) - mercatorY(target.latitude)) * size;
        return new PointF((float) (width() / 2.0 + dx), (float) (height() / 2.0 + dy));
    }

    /** The position under pixel (x, y) of the map view. */
    LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double fx = mercatorX(target.longitude) + (x - width() / 2.0) / size;
        double fy = mercatorY(target.latitude) + (y - height() / 2.0) / size;
        fy = Math.max(0, Math.min(1, fy));
        double longitude = fx * 360 - 180;
        longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fy))));
        return new LatLng(latitude, longitude);
    }

    private void cameraMoved() {
        view.refresh();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude as a fraction (0..1) of the world's width. */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction (0 = north edge, 1 = south edge) of the world's height. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0, Math.min(1, y));
    }
}
