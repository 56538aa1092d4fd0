/*
 * Holds one pump's state in mutable fields, turns the running and temperature-switch flags into
 * localized labels through the given Context's string resources, and builds an independent copy
 * field by field.
 */
package net.renraren.wagnetmobile.dataobjects

import android.content.Context

import net.renraren.wagnetmobile.R

/**
 * The constructor argument only seeds id; every other field starts at its default until set.
 */
class Pump(identifier: Int) {
    var id = identifier
    var running = false
    var locked = false
    var enabled = false
    var tempSwitchFlag = false
    var speed = 0.0
    var motorAmps = 0.0
    var runtimeHrs = 0.0
    var startType = "N/A"

    fun getRunningStateString(context: Context): String {
        if (running) {
            return context.getString(R.string.running_title)
        }
        return context.getString(R.string.not_running_title)
    }

    fun getTempSwitchString(context: Context): String {
        // A true flag reads as open and a false flag reads as closed.
        if (tempSwitchFlag) {
            return context.getString(R.string.open_title)
        }
        return context.getString(R.string.closed_title)
    }

    //creates a new object with copies of the original
    fun copy(): Pump {
        val pump = Pump(this.id)
        pump.running = this.running
        pump.locked = this.locked
        pump.enabled = this.enabled
        pump.tempSwitchFlag = this.tempSwitchFlag
        pump.speed = this.speed
        pump.motorAmps = this.motorAmps
        pump.runtimeHrs = this.runtimeHrs
        pump.startType = this.startType

        return pump
    }
}
