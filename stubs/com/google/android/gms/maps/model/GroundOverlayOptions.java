package com.google.android.gms.maps.model;

/** Stand-in for Google Maps SDK's GroundOverlayOptions (no Play services here). */
public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng location;
    float width;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Centred on location, width in meters; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.location = location;
        this.width = width;
        return this;
    }
}
