// Stand-in for the map view inside Google Play services' MapFragment: a plain background with
// the visible markers' icons, one info window at a time, taps, long presses and drag-to-pan.
// Written for this project.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws each visible marker at the pixel position GoogleMap projects for it, over a flat
 * background, and keeps at most one info window as a child view. Taps become marker selections or
 * map clicks, long presses become map long clicks, and drags become GoogleMap.panBy calls. Unlike
 * Google Maps, it draws no map tiles and has no pinch zoom; one-finger panning is its only camera
 * gesture.
 */
final class MapCanvas extends FrameLayout {
    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Loaded icons by resource id; null for one that could not be loaded. */
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final float density;
    private Marker infoMarker;
    private View infoWindow;

    MapCanvas(Context context, final GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
        density = getResources().getDisplayMetrics().density;
        fallbackPaint.setColor(Color.RED);
        setBackgroundColor(0xFFE8E4DA);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map.mapLongClickListener != null) {
                    map.mapLongClickListener.onMapLongClick(map.fromScreen(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.uiSettings.gesturesEnabled) {
                    return false;
                }
                map.panBy(dx, dy);
                return true;
            }
        });
    }

    /** Called after any camera or marker change. */
    void refresh() {
        if (infoMarker != null && (!infoMarker.isVisible() || !map.markers.contains(infoMarker))) {
            hideInfoWindow();
        }
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            if (!marker.isVisible()) {
                continue;
            }
            Rect bounds = iconBounds(marker);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                // A marker with no loadable icon gets a red circle here, not the default pin that
                // Google Maps draws.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, fallbackPaint);
            }
        }
    }

    /** Places the info window just above its marker's icon, centred on the icon. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Rect icon = iconBounds(infoMarker);
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int x = icon.centerX() - width / 2;
            infoWindow.layout(x, icon.top - height, x + width, icon.top);
        }
    }

    private void tap(float x, float y) {
        float slop = 24 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            PointF point = map.toScreen(marker.getPosition());
            if (iconBounds(marker).contains((int) x, (int) y)
                    || Math.hypot(x - point.x, y - point.y) <= slop) {
                // Tapping a marker only opens its info window here, while Google Maps by default
                // also moves the camera to the marker.
                showInfoWindow(marker);
                return;
            }
        }
        hideInfoWindow();
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.fromScreen(x, y));
        }
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = buildInfoWindow(marker);
        if (window == null) {
            return;
        }
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoMarker = marker;
        infoWindow = window;
        // The info window is a live child view here, while Google Maps renders it as an image, so
        // views inside it there do not receive their own clicks.
        addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    /** The adapter's window, else its contents in a plain frame, else title and snippet; null if none. */
    private View buildInfoWindow(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window != null) {
            return window;
        }
        View contents = adapter != null ? adapter.getInfoContents(marker) : null;
        if (contents == null) {
            if (marker.getTitle() == null) {
                return null;
            }
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);
            title.setText(marker.getTitle());
            texts.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(getContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());
                texts.addView(snippet);
            }
            contents = texts;
        }
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * density);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(contents);
        return frame;
    }

    /** The icon's rectangle in view pixels, placed so its anchor sits on the marker's position. */
    private Rect iconBounds(Marker marker) {
        Drawable icon = icon(marker);
        int fallback = (int) (16 * density);
        int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        PointF point = map.toScreen(marker.getPosition());
        int left = Math.round(point.x - marker.getAnchorU() * width);
        int top = Math.round(point.y - marker.getAnchorV() * height);
        return new Rect(left, top, left + width, top + height);
    }

    private Drawable icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        if (descriptor == null) {
            return null;
        }
        Integer id = descriptor.getResourceId();
        if (!icons.containsKey(id)) {
            Drawable drawable = null;
            try {
                drawable = getContext().getDrawable(id);
            } catch (RuntimeException e) {
                // Not a loadable drawable: the marker is drawn as a filled circle instead.
            }
            icons.put(id, drawable);
        }
        return icons.get(id);
    }
}
