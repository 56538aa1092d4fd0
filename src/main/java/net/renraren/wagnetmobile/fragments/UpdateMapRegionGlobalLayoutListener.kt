package net.renraren.wagnetmobile.fragments

import android.view.ViewTreeObserver.OnGlobalLayoutListener

import com.google.android.gms.maps.CameraUpdateFactory

import net.renraren.wagnetmobile.dataobjects.UnitGroup

/**
 * EditorFragment.updateMapRegion's camera move, once the map is laid out; if the map still has no
 * size it waits for the map to load.
 */
class UpdateMapRegionGlobalLayoutListener(val fragment: EditorFragment, val thisGroup: UnitGroup, val mapMargin: Int) : OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        fragment.mapView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        try {
            fragment.pivotMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(thisGroup.mapRegion, mapMargin))
            fragment.setMyLocationButtonVisibility()
        } catch (err: IllegalStateException) {
            fragment.pivotMap?.setOnMapLoadedCallback(UpdateMapRegionMapLoadedCallback(this))
        }
    }
}
