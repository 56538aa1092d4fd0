package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for Google Maps SDK's MapsInitializer (no Play services here): nothing to set up. */
public final class MapsInitializer {
    private MapsInitializer() {}

    public static void initialize(Context context) {}
}
