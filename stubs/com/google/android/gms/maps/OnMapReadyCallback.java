package com.google.android.gms.maps;

/** Stand-in for Google Maps SDK's OnMapReadyCallback: MapView.getMapAsync hands its map here. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
