/*
 * Once the map has loaded, moves the camera to fit the group's mapRegion bounds padded by
 * mapMargin, then updates whether the location button is visible.
 */
package net.renraren.wagnetmobile.fragments

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

class UpdateMapRegionMapLoadedCallback(val callback : UpdateMapRegionGlobalLayoutListener) : GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        callback.fragment.pivotMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(callback.thisGroup.mapRegion, callback.mapMargin))
        callback.fragment.setMyLocationButtonVisibility()
    }
}
