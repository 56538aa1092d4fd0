/*
 * Draws the points as straight screen segments with one stroke Paint set up from the options;
 * Polygon reuses its path builder.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps SDK's Polyline (no Play services here): a line on its GoogleMap. */
public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Stand-in plumbing: GoogleMap.addPolyline makes it. */
    public Polyline(PolylineOptions options, GoogleMap map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.width);
        paint.setColor(options.color);
    }

    public void remove() {
        map.remove(this);
    }

    /** Stand-in plumbing for GoogleMap. */
    public void draw(Canvas canvas, Projection projection) {
        canvas.drawPath(path(points, projection), paint);
    }

    static Path path(List<LatLng> points, Projection projection) {
        Path path = new Path();
        for (LatLng point : points) {
            Point at = projection.toScreenLocation(point);
            if (path.isEmpty()) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        return path;
    }
}
