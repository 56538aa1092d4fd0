/*
 * Lists one controller's pressure set points as rows of a sectioned list and lets the user edit
 * each one in a dialog. The link unit type decides the rows: one group row, plus one child row for
 * Commander VP and ICON link units. Every row reads its value from tempIrrigationLink under a key
 * string such as "end_set_point". Values are kept in PSI and converted for display with thisUnit's
 * metric setting. An accepted dialog writes back to the same map and calls notifyDataSetChanged,
 * so the rows rebind from the new value.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.text.NumberFormat
import java.text.ParseException

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.PressureSetPointActivity
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

/**
 * thisUnit is force-unwrapped while binding and in the dialog, so it must be set before the list
 * is shown.
 */
class PressureSetPointAdapter (var thisActivity: PressureSetPointActivity) : SectionedRecyclerViewAdapter() {

    var thisUnit: ValleyPumpController? = null
    var thisIrrigationLink = HashMap<String, Any>()
    /**
     * Holds the values the rows show and edit, keyed by set point name. Any value present must be
     * a Double, because reads cast it directly.
     */
    var tempIrrigationLink = HashMap<String, Any>()
    /**
     * With this default type there are no child rows, and the one group row shows the end set
     * point.
     */
    var linkUnitType = RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE
    /**
     * When false, rows get no click listener, so no dialog can be opened from them.
     */
    var allowsConfig = true

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // For an ICON link unit this returns 1, so the list shows center (group) and end (child).
        // A Valley pump controller gets only the suction row.
        if (linkUnitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || linkUnitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            return 1
        }else{
            return 0
        }
    }

    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Both view types are layout resource ids, and onCreateViewHolder inflates them directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_two_labels
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_two_labels
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val uholder = holder as AgSenseViewHolders.DetailTextViewHolder

        // The group row's set point key depends on the unit type. The child row, when present, is
        // always the end set point.
        if (linkUnitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || linkUnitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            setupViewHolder(uholder, "center_set_point")
        }else{
            if(linkUnitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {
                setupViewHolder(uholder, "suction_set_point")
            }else{
                setupViewHolder(uholder, "end_set_point")
            }
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {

        val uholder = holder as AgSenseViewHolders.DetailTextViewHolder
        setupViewHolder(uholder, "end_set_point")
    }


    /**
     * Every view type is inflated as a layout id and wrapped in the same two-label holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = thisActivity.layoutInflater
        val view: View

        when(viewType) {
            R.layout.list_item_two_labels -> {
                view = inflater.inflate(viewType, parent, false)
                return AgSenseViewHolders.DetailTextViewHolder(view)
            }
            else -> {
                view = inflater.inflate(viewType, parent, false)
                return AgSenseViewHolders.DetailTextViewHolder(view)
            }
        }

    }

    /**
     * Sets the row title from the key, falling back to the generic pressure title for an unknown
     * key. A missing or null value shows as 0.0 in the unit's current pressure units.
     */
    fun setupViewHolder (viewHolder: AgSenseViewHolders.DetailTextViewHolder, pressType: String) {

        val tempPressure: Double

        if (pressType == "center_set_point") {
            viewHolder.textLabel.text = thisActivity.getString(R.string.center_set_point_title)
        }else{
            if (pressType == "end_set_point") {
                viewHolder.textLabel.text = thisActivity.getString(R.string.end_set_point_title)
            }else{
                if (pressType == "suction_set_point") {
                    viewHolder.textLabel.text = thisActivity.getString(R.string.suction_set_point_title)
                }else{
                    viewHolder.textLabel.text = thisActivity.getString(R.string.pressure_set_point_title)
                }
            }
        }

        if (tempIrrigationLink.containsKey(pressType) && tempIrrigationLink[pressType] != null) {
            // This throws if the stored value is a number other than Double, for example an Int.
            tempPressure = tempIrrigationLink[pressType] as Double
        } else {
            tempPressure = 0.0
        }

        viewHolder.detailTextLabel.text = thisUnit!!.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(tempPressure, thisUnit!!.shouldDisplayMetricUnits()))

        if (allowsConfig) {
            // Each bind sets a new listener, replacing the one a recycled holder carried, so the
            // dialog always edits this row's key.
            viewHolder.itemView.setOnClickListener(View.OnClickListener { showSetPointDialog(pressType) })
        }

    }

    /**
     * The dialog title and label follow the same key-to-title mapping as setupViewHolder. The
     * current value is shown only as the hint, so the field starts empty.
     */
    fun showSetPointDialog (pressType: String) {
        val alertBuilder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        alertBuilder.setInverseBackgroundForced(true)

        val inflater = thisActivity.layoutInflater

        val inflatedView = inflater.inflate(R.layout.dialog_one_text_input, null)

        var pressureTitle = thisActivity.getString(R.string.pressure_set_point_title)
        var tempPressure = 0.0

        if (pressType == "center_set_point") {
            pressureTitle = thisActivity.getString(R.string.center_set_point_title)
        }else{
            if (pressType == "end_set_point") {
                pressureTitle = thisActivity.getString(R.string.end_set_point_title)
            }else{
                if (pressType == "suction_set_point") {
                    pressureTitle = thisActivity.getString(R.string.suction_set_point_title)
                }
            }
        }

        alertBuilder.setTitle(pressureTitle)

        if (tempIrrigationLink.containsKey(pressType) && tempIrrigationLink[pressType] != null) {
            tempPressure = tempIrrigationLink[pressType] as Double
        }

        val pressureLabel = inflatedView.findViewById<View>(R.id.pressureLabel) as TextView
        val dialogLabel1 = inflatedView.findViewById<View>(R.id.textView10) as TextView
        val dialogText1 = inflatedView.findViewById<View>(R.id.editText1) as EditText
        val dialogLabel2 = inflatedView.findViewById<View>(R.id.textVie12) as TextView

        pressureLabel.text = thisActivity.getString(R.string.enter_pressure_message)
        dialogLabel1.text = pressureTitle
        dialogText1.hint = thisUnit!!.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(tempPressure, thisUnit!!.shouldDisplayMetricUnits()))
        dialogLabel2.text = ""

        // The signed flag allows a minus sign to be typed. Negative results are clamped to zero
        // when accepted.
        dialogText1.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED

        // The button labels come from MainConfigArrayAdapter.thisActivity, not from this adapter's
        // activity.
        alertBuilder.setPositiveButton(MainConfigArrayAdapter.thisActivity.getString(R.string.ok)) {
                dialog, which ->

            val tempString = dialogText1.text.toString()

            // Empty input leaves the stored value unchanged, but the list is still refreshed
            // below.
            if (tempString != "") {

                var setPoint: Double = 0.0

                try {
                    // Parsing uses the default locale, so a comma decimal separator works where
                    // that locale uses one. Text with no leading number keeps the stored value.
                    // Trailing junk is ignored, so "12abc" gives 12.
                    setPoint = NumberFormat.getInstance().parse(dialogText1.text.toString()).toDouble()
                } catch (e: ParseException) {
                    // Returning from the lambda skips notifyDataSetChanged. The dialog still
                    // dismisses, as AlertDialog buttons do by default.
                    return@setPositiveButton
                }

                // Negative entries are stored as zero
                if (setPoint < 0) {
                    setPoint = 0.0
                }

                // Metric entries are typed in bar and converted to PSI, so the map always holds
                // PSI. For example, "-3" becomes 0.0 before any conversion.
                if (thisUnit!!.shouldDisplayMetricUnits()) {
                    setPoint = RenraRenApplication.convertValue(setPoint, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI)
                }

                // Only the temporary map is changed here.
                tempIrrigationLink[pressType] = setPoint

            }

            // Rebinds every row so the new value appears in its display units.
            notifyDataSetChanged()
        }

        // Cancel only dismisses the dialog and leaves the stored value as it was.
        alertBuilder.setNegativeButton(MainConfigArrayAdapter.thisActivity.getString(R.string.cancel)) {
                _, _ ->
        }

        alertBuilder.setView(inflatedView)
        val alert = alertBuilder.create()

        alert.show()
    }

}
