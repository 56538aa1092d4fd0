/*
 * Fits the editor fragment's map camera to a unit group's region once the map view has been laid
 * out, then adjusts the my-location button. The listener detaches itself first, so each
 * registration runs once; if the camera cannot move yet, this same listener is handed to
 * MapLoadedCallback.
 */
package net.renraren.wagnetmobile.fragments

import android.annotation.SuppressLint
import android.os.Build
import android.view.ViewTreeObserver.OnGlobalLayoutListener

import com.google.android.gms.maps.CameraUpdateFactory

import net.renraren.wagnetmobile.dataobjects.UnitGroup

class MapRegionLayoutListener constructor(
    private val fragment: EditorFragment,
    private val group: UnitGroup,
    private val mapMargin: Int
) : OnGlobalLayoutListener {

    @SuppressLint("NewApi")
    @Suppress("deprecation")
    @Override
    override fun onGlobalLayout() {
        // API levels below 16 only offer the deprecated removal method, while both branches remove
        // this listener.
        if (Build.VERSION.SDK_INT < 16) {
            fragment.mapView?.getViewTreeObserver()!!.removeGlobalOnLayoutListener(this)
        } else {
            fragment.mapView?.getViewTreeObserver()!!.removeOnGlobalLayoutListener(this)
        }
        try {
            fragment.pivotMap?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    group.mapRegion,
                    mapMargin
                )
            )
            fragment.setMyLocationButtonVisibility()
        }  catch (err: IllegalStateException) {
            // The camera can't be moved before the map is ready; retry once it has loaded.
            val ol: OnGlobalLayoutListener = this
            fragment.pivotMap?.setOnMapLoadedCallback(MapLoadedCallback(ol))
        }
    }
}
