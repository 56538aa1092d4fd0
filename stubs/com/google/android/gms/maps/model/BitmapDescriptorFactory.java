package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps SDK's BitmapDescriptorFactory (no Play services here). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
