// Stand-in for the Google Maps SDK's GoogleMap: a plain map that keeps its type, camera, listeners and
// what is added to it. Camera moves are immediate; test code can fire the gesture listeners (fire* methods).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** The view whose size the projection uses; set by SupportMapFragment. */
    View view;
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private OnMarkerDragListener onMarkerDragListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() {
    }

    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public CameraPosition getCameraPosition() { return camera; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDragListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { onMapLongClickListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }

    /** Moves at once; as after a real camera move, the idle listener is then called on the main looper. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.applyTo(camera);
        camera = new CameraPosition(p.target, Math.max(2f, Math.min(21f, p.zoom)), p.tilt, p.bearing);
        new Handler(Looper.getMainLooper()).post(this::fireCameraIdle);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** Visible region from the camera and the map view's size (1080x1920 while the view is unmeasured). */
    public Projection getProjection() {
        int w = view != null ? view.getWidth() : 0, h = view != null ? view.getHeight() : 0;
        return w > 0 && h > 0 ? new Projection(camera, w, h) : new Projection(camera, 1080, 1920);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, options);
        markers.add(m);
        return m;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon p = new Polygon(polygons, options);
        polygons.add(p);
        return p;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(polylines, options);
        polylines.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(circles, options);
        circles.add(c);
        return c;
    }

    // Read-back for tests (not in the real SDK).
    public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }
    public List<Polygon> getPolygons() { return new ArrayList<Polygon>(polygons); }
    public List<Polyline> getPolylines() { return new ArrayList<Polyline>(polylines); }
    public List<Circle> getCircles() { return new ArrayList<Circle>(circles); }

    // Gestures fired by test code (not in the real SDK).
    public void fireMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(point);
    }

    public void fireCameraIdle() {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    /** Drags a draggable marker to the point: start, drag (at the new position), end. */
    public void fireMarkerDrag(Marker marker, LatLng to) {
        if (onMarkerDragListener == null || !marker.isDraggable()) return;
        onMarkerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        onMarkerDragListener.onMarkerDrag(marker);
        onMarkerDragListener.onMarkerDragEnd(marker);
    }
}
