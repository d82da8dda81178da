// Stand-in for the Google Maps Android API (Google Play services): turns map points into view
// pixels and back with the Web-Mercator projection (a world of 256 * 2^zoom pixels), for the
// camera and view size the map had when this projection was taken.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double centerX, centerY;
    private final double targetX, targetY;
    private final int width, height;

    /** The camera target sits at the centre of the view area left inside the padding. */
    Projection(CameraPosition camera, int width, int height, int left, int top, int right, int bottom) {
        this.width = width;
        this.height = height;
        worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        centerX = (left + width - right) / 2.0;
        centerY = (top + height - bottom) / 2.0;
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        // The shorter way round the world.
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + point.x - centerX;
        double y = targetY + point.y - centerY;
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(
                fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)),
                fromScreenLocation(new Point(width, 0)));
    }
}
