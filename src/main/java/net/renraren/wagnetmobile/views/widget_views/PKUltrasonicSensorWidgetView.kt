/*
 * Shows one analog water-level sensor of a unit. setUnitandTempUnit stores the unit and calls
 * initView, which inflates the layout, binds the child views and fills them in setUpView. Readings
 * are converted by the unit and suffixed with inch or centimeter text picked from a preference.
 * sensorIndex must be set before the unit is passed, since setUpView reads it at once.
 */
package net.renraren.wagnetmobile.views.widget_views

import android.content.Context
import android.preference.PreferenceManager
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class PKUltrasonicSensorWidgetView : WidgetView {
    var pkSensorHeader: TextView? = null
    var highTriggerValue: TextView? = null
    var lowTriggerValue: TextView? = null
    var waterLevelLabel: TextView? = null
    var waterDropletImage: ImageView? = null

    // Index into the unit's analog sensor list
    @JvmField
    var sensorIndex: Int = 0
    /**
     * setUpView dereferences this with !!, so it must be set before setUpView runs.
     */
    var sensorUnit: Unit? = null

    constructor(mContext: Context) : super(mContext)

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs)

    fun setUnitandTempUnit(thisUnit: Unit) {
        this.sensorUnit = thisUnit
        initView(mContext)
    }

    override fun initView(context: Context) {
        super.initView(context)
        layoutResourceID = R.layout.view_pk_ultrasonic_sensor_detailview
        if (layoutResourceID != -1) {
            // Passing this as root attaches the inflated layout to this view, so the lookups below
            // search its children.
            val view = View.inflate(context, layoutResourceID, this)
            highTriggerValue = view.findViewById<View>(R.id.hightrigger_value) as TextView
            lowTriggerValue = view.findViewById<View>(R.id.lowtrigger_value) as TextView
            waterLevelLabel = view.findViewById<View>(R.id.waterlevel_label) as TextView
            waterDropletImage = view.findViewById<View>(R.id.water_droplet_image) as ImageView
            pkSensorHeader = view.findViewById<View>(R.id.pk_sensor_header) as TextView
            setUpView()
        }
    }

    private fun setUpView() {
        val settings = PreferenceManager.getDefaultSharedPreferences(thisActivity)
        // Falls back to inches when the preference was never stored.
        val usesMetricUnitType = settings.getBoolean("usesMetricUnits", false)
        var unitText = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity)
        if (usesMetricUnitType) {
            unitText = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(thisActivity)
        }

        pkSensorHeader!!.text = sensorUnit!!.analogSensors[sensorIndex].alias
        highTriggerValue!!.text = (sensorUnit!!.getMetricConvertedValue(sensorUnit!!.analogSensors[sensorIndex].highTrigger) + unitText)
        lowTriggerValue!!.text = (sensorUnit!!.getMetricConvertedValue(sensorUnit!!.analogSensors[sensorIndex].lowTrigger) + unitText)

        // Only the first reading is shown, so currentValues needs at least one entry.
        val waterValue = sensorUnit!!.getMetricConvertedValue(sensorUnit!!.analogSensors[sensorIndex].currentValues[0])
        if (usesMetricUnitType) {
            // In metric mode the unit goes on a second line: the break and non-breaking space are
            // parsed, then toString drops the markup.
            waterLevelLabel!!.text = Html.fromHtml("$waterValue<br />&nbsp;$unitText").toString()
        } else {
            // Imperial mode shows a closing double quote as the inch mark instead of unitText.
            waterLevelLabel!!.text = Html.fromHtml("$waterValue&rdquo;")
        }

        // optionalValues needs at least two entries; matching the water_color_value string picks
        // the red droplet, and any other value picks green.
        if (sensorUnit!!.analogSensors[sensorIndex].optionalValues[1].toString() == thisActivity.resources.getString(
                R.string.water_color_value)) {
            waterDropletImage!!.setImageResource(R.drawable.mobile_drop_detailedview_red)
        } else {
            waterDropletImage!!.setImageResource(R.drawable.mobile_drop_detailedview_green)
        }
    }

}
