package net.renraren.wagnetmobile.fragments

import android.view.ViewTreeObserver.OnGlobalLayoutListener

import com.google.android.gms.maps.GoogleMap

/**
 * Runs a layout listener again once the map has loaded, when its camera move came too early.
 */
class MapLoadedCallback(val listener: OnGlobalLayoutListener) : GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        listener.onGlobalLayout()
    }
}
