/*
 * Receives the GoogleMap once it is ready, stores it on the EditorFragment, and sets it up as a
 * hybrid map with every gesture and built-in control switched off. It then sends the fragment's
 * own location button to setThisLocation, recomputes the map region whenever the map layout's
 * bounds change, and finally applies the fragment's current command type. If the map is null, only
 * the null is stored.
 */
package net.renraren.wagnetmobile.fragments

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class InitMapViewCallback(val fragment : EditorFragment) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap?) {
        fragment.pivotMap = map
        if (fragment.pivotMap != null) {
            fragment.pivotMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            fragment.pivotMap?.uiSettings?.isAllGesturesEnabled = false
            fragment.pivotMap?.uiSettings?.isCompassEnabled = false
            fragment.pivotMap?.uiSettings?.isZoomControlsEnabled = false
            fragment.pivotMap?.uiSettings?.isZoomGesturesEnabled = false
            fragment.pivotMap?.uiSettings?.isScrollGesturesEnabled = false
            // Location display is turned on before the built-in location button is hidden, and the
            // fragment's myLocationButton handles taps instead.
            fragment.enableLocationOnMap(true)
            fragment.pivotMap?.uiSettings?.isMyLocationButtonEnabled = false
            fragment.myLocationButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        fragment.setThisLocation()
                    }
                })

            fragment.mapLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    println("layout change listener called!")
                    if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                        // map changed size, recalc map region
                        fragment.updateMapRegion()
                    }
                }
            })
            // setType runs last, after the map, the gestures and both listeners are in place.
            fragment.setType(fragment.commandType)
        }
    }
}
