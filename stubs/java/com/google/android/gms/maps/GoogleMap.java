// Stand-in for the Google Maps Android API (Google Play services): the map of a
// SupportMapFragment. It keeps its markers, polylines, camera, map type, switches and listeners,
// reports camera moves to the listeners on the main thread, and projects with the camera and the
// size of the fragment's placeholder view. A finger dragged over the placeholder drags the map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** View size used while the placeholder view has not been laid out. */
    static final int DEFAULT_WIDTH = 1080, DEFAULT_HEIGHT = 1920;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** The older form of camera reports; called after every camera move. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final SupportMapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnCameraChangeListener changeListener;
    private float touchX, touchY;
    private boolean dragging;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        move(update);
    }

    /** Lands at once; the listeners hear of it as of any move the app makes. */
    public void animateCamera(CameraUpdate update) {
        move(update);
    }

    private void move(CameraUpdate update) {
        camera = update.applyTo(camera);
        final CameraPosition position = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (moveStartedListener != null) {
                    moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
                }
                if (changeListener != null) {
                    changeListener.onCameraChange(position);
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * A touch on the map view: a drag moves the camera with the finger (the move starts as a
     * gesture, each step is a camera change) and lifting the finger leaves the camera idle.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && moveStartedListener != null) {
                    moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                dragging = true;
                Projection projection = getProjection();
                Point centre = projection.toScreenLocation(camera.target);
                centre.offset(Math.round(touchX - event.getX()), Math.round(touchY - event.getY()));
                camera = new CameraPosition(projection.fromScreenLocation(centre), camera.zoom, camera.tilt, camera.bearing);
                touchX = event.getX();
                touchY = event.getY();
                if (changeListener != null) {
                    changeListener.onCameraChange(camera);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && idleListener != null) {
                    idleListener.onCameraIdle();
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public Projection getProjection() {
        View view = fragment.getView();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
        return new Projection(camera, width, height, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        changeListener = listener;
    }
}
