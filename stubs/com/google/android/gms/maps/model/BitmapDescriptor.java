package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Maps SDK's BitmapDescriptor (no Play services here): holds the bitmap. */
public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
