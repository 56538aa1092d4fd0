package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps SDK's Projection (no Play services here): Web Mercator between LatLng
 * and view pixels for the camera and view size it was made with. The world is a 256 dp tile
 * scaled by 2^zoom, centred on the camera target.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double left;
    private final double top;

    Projection(CameraPosition camera, int width, int height, float density) {
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        left = x(camera.target.longitude) * worldSize - width / 2.0;
        top = y(camera.target.latitude) * worldSize - height / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) * worldSize - left),
                (int) Math.round(y(location.latitude) * worldSize - top));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    LatLng at(double screenX, double screenY) {
        return latLng((screenX + left) / worldSize, (screenY + top) / worldSize);
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
