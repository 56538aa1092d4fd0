package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

/**
 * Stand-in for Google Maps SDK's GroundOverlay (no Play services here): an image laid on its
 * GoogleMap, centred on its location, its width in meters.
 */
public final class GroundOverlay {
    private static final double METERS_PER_DEGREE_AT_EQUATOR = 111319.49;

    private final GoogleMap map;
    private final Bitmap image;
    private final LatLng location;
    private final float width;

    /** Stand-in plumbing: GoogleMap.addGroundOverlay makes it. */
    public GroundOverlay(GroundOverlayOptions options, GoogleMap map) {
        this.map = map;
        image = options.image.bitmap;
        location = options.location;
        width = options.width;
    }

    public void remove() {
        map.remove(this);
    }

    /** Stand-in plumbing for GoogleMap. */
    public void draw(Canvas canvas, Projection projection) {
        double halfWidthDegrees = width / 2 / (METERS_PER_DEGREE_AT_EQUATOR * Math.cos(Math.toRadians(location.latitude)));
        Point center = projection.toScreenLocation(location);
        Point east = projection.toScreenLocation(new LatLng(location.latitude, location.longitude + halfWidthDegrees));
        float halfWidth = east.x - center.x;
        float halfHeight = halfWidth * image.getHeight() / image.getWidth();
        canvas.drawBitmap(image, null, new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight), null);
    }
}
