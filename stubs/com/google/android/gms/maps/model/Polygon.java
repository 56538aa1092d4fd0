package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps SDK's Polygon (no Play services here): a filled shape on its GoogleMap. */
public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;

    /** Stand-in plumbing: GoogleMap.addPolygon makes it. */
    public Polygon(PolygonOptions options, GoogleMap map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public void remove() {
        map.remove(this);
    }

    /** Stand-in plumbing for GoogleMap. */
    public void draw(Canvas canvas, Projection projection) {
        Path path = Polyline.path(points, projection);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
    }
}
