/*
 * Imitates the SDK's map on a plain view; the shape classes and MapView call back into it to
 * redraw, place the info window, report the view's size and pass on touches.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps SDK's GoogleMap (no Play services here). It keeps the camera, map type,
 * UI settings, markers, ground overlays, polylines and polygons, draws them plainly on its MapView
 * (no tiles: a flat ground colour) and calls the listeners the app sets. Camera moves apply at
 * once; the camera change is reported from the main looper, as the SDK does after a move. The
 * map counts as loaded once its view has a size. A tap on the info window reports an info window
 * click, a tap on a marker a marker click (by default: its info window and a camera move to it),
 * a tap elsewhere closes the info window and reports a map click; a drag pans while scroll
 * gestures are on.
 */
public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = 1; // normal
    private boolean loaded;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No location source here: the my-location layer stays empty. */
    public void setMyLocationEnabled(boolean enabled) {}

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition moved = update.target.apply(this);
        camera = moved;
        refresh();
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Unlike the SDK, which animates the camera over time, this stub jumps to the target at
        // once, as moveCamera does.
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called once, from the main looper, when the map has a size (at once if it has one). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            postMapLoaded();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        refresh();
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, this);
        groundOverlays.add(overlay);
        refresh();
        return overlay;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, this);
        polygons.add(polygon);
        refresh();
        return polygon;
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        groundOverlays.clear();
        polylines.clear();
        polygons.clear();
        refresh();
    }

    // Stand-in plumbing for the model classes (a shape's remove() and setters, a marker's window).

    public void remove(Object shape) {
        if (shape == infoWindowMarker) {
            showInfoWindow(null);
        }
        markers.remove(shape);
        groundOverlays.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
        refresh();
    }

    public void refresh() {
        view.invalidate();
        if (infoWindow != null) {
            view.requestLayout();
        }
    }

    /**
     * Shows the marker's info window (null: none): the adapter's window, else its contents, else
     * the title and snippet, on a white frame.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = marker;
        if (marker != null) {
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                Context context = view.getContext();
                View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
                if (contents == null) {
                    TextView text = new TextView(context);
                    text.setTextColor(Color.BLACK);
                    text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                    contents = text;
                }
                FrameLayout frame = new FrameLayout(context);
                int padding = Math.round(8 * density());
                frame.setPadding(padding, padding, padding, padding);
                frame.setBackgroundColor(Color.WHITE);
                frame.addView(contents);
                window = frame;
            }
            ViewGroup.LayoutParams params = window.getLayoutParams();
            infoWindow = window;
            // Adds the info window as a live child view, whereas the SDK draws it as a static
            // image, so views inside it here can still take input.
            view.addView(window, new FrameLayout.LayoutParams(params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    // The MapView's part.

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    void sizeChanged() {
        loaded = view.getWidth() > 0 && view.getHeight() > 0;
        if (loaded) {
            postMapLoaded();
        }
    }

    private void postMapLoaded() {
        handler.post(() -> {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        });
    }

    /** Puts the info window's bottom centre on its marker's info window anchor. */
    void placeInfoWindow() {
        if (infoWindow != null) {
            PointF anchor = infoWindowMarker.infoWindowPoint(getProjection());
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int left = Math.round(anchor.x - width / 2f);
            int top = Math.round(anchor.y - height);
            infoWindow.layout(left, top, left + width, top + height);
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mapType == MAP_TYPE_HYBRID ? Color.rgb(58, 74, 46) : Color.rgb(232, 228, 216));
        Projection projection = getProjection();
        for (GroundOverlay overlay : groundOverlays) {
            overlay.draw(canvas, projection);
        }
        for (Polygon polygon : polygons) {
            polygon.draw(canvas, projection);
        }
        for (Polyline polyline : polylines) {
            polyline.draw(canvas, projection);
        }
        for (Marker marker : markers) {
            marker.draw(canvas, projection);
        }
    }

    void touch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            // Only a one-finger pan is handled: pinch zoom, rotation, tilt and double-tap zoom,
            // which the SDK supports, are missing, and the zoom and tilt settings are never
            // checked.
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
                if (dragging && uiSettings.isScrollGesturesEnabled()) {
                    Projection projection = getProjection();
                    LatLng target = projection.at(view.getWidth() / 2.0 - (event.getX() - lastX), view.getHeight() / 2.0 - (event.getY() - lastY));
                    moveCamera(CameraUpdateFactory.newLatLng(target));
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(event.getX(), event.getY());
                }
                break;
        }
    }

    private void tap(float x, float y) {
        if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight() && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.contains(projection, x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        showInfoWindow(null);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
