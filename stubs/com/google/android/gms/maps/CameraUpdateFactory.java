package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps SDK's CameraUpdateFactory (no Play services here). newLatLngBounds fits
 * the bounds into the map view less the padding (Web Mercator, zoom 2 to 21) and, like the SDK,
 * throws IllegalStateException while the view has no size yet.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = map.view.getWidth();
            int height = map.view.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("The map view has no size yet: lay it out before fitting bounds");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1; // the bounds cross the antimeridian
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double tile = 256 * map.density();
            double zoom = Math.min(log2(Math.max(1, width - 2 * padding) / ((east - west) * tile)),
                    log2(Math.max(1, height - 2 * padding) / ((south - north) * tile)));
            LatLng center = Projection.latLng(((west + east) / 2) % 1, (north + south) / 2);
            return new CameraPosition(center, (float) Math.max(2, Math.min(21, zoom)));
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
