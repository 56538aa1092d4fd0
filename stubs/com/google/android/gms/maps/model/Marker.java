/*
 * Draws the marker and answers taps inside a screen box worked out from the projection, the icon's
 * size and the anchor fractions; each setter makes the map refresh.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

/**
 * Stand-in for Google Maps SDK's Marker (no Play services here): a pin on its GoogleMap, drawn as
 * its icon (or a plain red dot) with the icon's anchor point on the position.
 */
public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private boolean visible = true;

    /** Stand-in plumbing: GoogleMap.addMarker makes it. */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.refresh();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.refresh();
    }

    public void setInfoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        map.refresh();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.refresh();
    }

    public void remove() {
        map.remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    // Stand-in plumbing for GoogleMap: drawing, hit test and info window placement.

    public void draw(Canvas canvas, Projection projection) {
        if (!visible) {
            return;
        }
        RectF bounds = bounds(projection);
        if (icon != null) {
            canvas.drawBitmap(icon.bitmap, null, bounds, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawOval(bounds, paint);
        }
    }

    public boolean contains(Projection projection, float x, float y) {
        return visible && bounds(projection).contains(x, y);
    }

    public PointF infoWindowPoint(Projection projection) {
        RectF bounds = bounds(projection);
        return new PointF(bounds.left + infoWindowAnchorU * bounds.width(), bounds.top + infoWindowAnchorV * bounds.height());
    }

    private RectF bounds(Projection projection) {
        Point at = projection.toScreenLocation(position);
        float size = 20 * Resources.getSystem().getDisplayMetrics().density;
        float width = icon != null ? icon.bitmap.getWidth() : size;
        float height = icon != null ? icon.bitmap.getHeight() : size;
        float left = at.x - anchorU * width;
        float top = at.y - anchorV * height;
        return new RectF(left, top, left + width, top + height);
    }
}
