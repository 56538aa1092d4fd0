/*
 * Inflates the interactive map layout into a frame, exposes its map view through a lazy lookup,
 * and holds two nullable pivot controller slots, both null at first.
 */
package net.renraren.wagnetmobile.views

import android.content.Context
import android.widget.FrameLayout

import com.google.android.gms.maps.MapView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.PivotController

class InteractiveMapView(context: Context) : FrameLayout(context) {

    val mapView: MapView by lazy { findViewById<MapView>(R.id.pivot_map) as MapView }


    var thisUnit: PivotController? = null
    var tempUnit: PivotController? = null

    init {
        inflate(context, R.layout.view_interactive_map, this)
    }
}
