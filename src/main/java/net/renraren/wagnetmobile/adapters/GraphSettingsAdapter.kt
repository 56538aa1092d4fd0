/*
 * Drives an expandable graph-settings list with a date-range group (start row, end row, footer)
 * and, for a SerialUnit that has a soil probe, a group of per-sensor exclusion checkboxes. The
 * constructor takes the application's current unit and makes a copy of it, and exclusion toggles
 * are applied only to that copy (tempUnit). setSectionNumbers fixes the group indices that
 * getChildrenCount, getGroupView and getChildView compare against. Tapping a date row records
 * which end is being edited in tempTimeSelection and opens a DatePicker dialog. Confirming the
 * dialog rewrites rangeStart or rangeEnd, sets hasModifiedRange and refreshes the list; a checkbox
 * toggle sets hasModifiedSettings.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.GraphSettingsActivity
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GraphSettingsAdapter(thisActivity: GraphSettingsActivity) : BaseExpandableListAdapter() {
    var thisActivity: GraphSettingsActivity
    /**
     * The unit read from the application in init; it sets the section layout, date timezone and
     * picker limits.
     */
    var thisUnit: Unit
    /**
     * Copy of thisUnit that receives exclusion toggles, so thisUnit keeps its exclusions while the
     * user edits.
     */
    var tempUnit: Unit
    var timeRangeSection: Int // one for time range
    var exclusionSection: Int // one for custom exclusion
    /**
     * Returned as the group count; it is 1 or 2 after setSectionNumbers.
     */
    var numSections = 0
    var tempTimeSelection: Int // 0 for start, 1 for end - used in alert
    var rangeStart: Date
    var rangeEnd: Date
    var hasModifiedSettings = false
    var hasModifiedRange = false

    init {
        this.thisActivity = thisActivity
        this.thisUnit = object : Unit() {}
        this.tempUnit = object : Unit() {}
        this.timeRangeSection = 0
        this.exclusionSection = -1
        this.tempTimeSelection = 0
        this.rangeStart = Date()
        this.rangeEnd = Date()
        // The cast throws ClassCastException if the application context is not a
        // RenraRenApplication.
        this.thisUnit = (thisActivity.applicationContext as RenraRenApplication).currentUnit
        this.tempUnit =  // create a temporary copy to work with temp selections
            this.thisUnit.copy()
        setSectionNumbers()
    }

    /**
     * The time range is always group 0, and the exclusion group is 1 only when thisUnit is a
     * SerialUnit with a non-null soilProbe. Otherwise exclusionSection stays -1, which matches no
     * real group position; for example, a serial unit with a probe gives numSections 2 and any
     * other unit gives 1.
     */
    fun setSectionNumbers() {
        var count = 0

        // only one for time range
        timeRangeSection = count
        count++
        exclusionSection = -1

        // see if we need a section for exclusions
        if (thisUnit is SerialUnit) {
            if ((thisUnit as SerialUnit).soilProbe != null) {
                exclusionSection = count
                count++
            }
        }
        numSections = count
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childPosition
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * The last child of each group is a footer, so counts include it: the time range has start,
     * end and footer (3). A WMFlag probe shows 3 rows plus the footer, and any other probe shows
     * numSensors + 1 (6 sensors give 7 children). This reads tempUnit while setSectionNumbers
     * reads thisUnit.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition == timeRangeSection) {
            return 3
        }
        if (groupPosition == exclusionSection) {
            if (tempUnit is SerialUnit) {
                if ((tempUnit as SerialUnit).soilProbe != null) {
                    return if ((tempUnit as SerialUnit).WMFlag) 4 else (tempUnit as SerialUnit).soilProbe.numSensors + 1
                }
            }
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupPosition
    }

    override fun getGroupCount(): Int {
        return numSections
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The view is inflated fresh on every call, and convertView is not reused.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView: View
        val inflater = thisActivity.layoutInflater
        convertView =
            inflater.inflate(R.layout.unit_info_adapter_group, parent, false)
        val groupName = convertView.findViewById<View>(R.id.groupName) as TextView
        if (groupPosition == timeRangeSection) {
            groupName.text = thisActivity.getString(R.string.date_range_title)
        } else if (groupPosition == exclusionSection) {
            groupName.text = thisActivity.getString(R.string.exclusions_title)
        } else {
            groupName.text = ""
        }
        return convertView
    }

    /**
     * An unknown group gets a single space rather than an empty label.
     */
    fun getFooterForGroup(groupPosition: Int): String {
        var label = " "
        if (groupPosition == timeRangeSection) {
            label = thisActivity.getString(R.string.custom_date_range_label)
        } else if (groupPosition == exclusionSection) {
            label = thisActivity.getString(R.string.exclusion_label)
        }
        return label
    }

    /**
     * The footer replaces the two-label row for the last child; in the time-range group, child 0
     * is the start row and every other non-last child is the end row.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val inflater = thisActivity.layoutInflater
        var convertView: View
        convertView = inflater.inflate(
            R.layout.list_item_two_labels,
            parent, false
        )
        val textLabel = convertView.findViewById<View>(R.id.text_label) as TextView
        val detailTextLabel =
            convertView.findViewById<View>(R.id.detail_text_label) as TextView
        if (isLastChild) {
            convertView =
                inflater.inflate(R.layout.list_item_footer, parent, false)
            val footerTextView = convertView.findViewById<View>(R.id.footer_text) as TextView
            footerTextView.text = getFooterForGroup(groupPosition)
        } else {
            if (groupPosition == timeRangeSection) {
                val df = DateFormat.getDateInstance(
                    DateFormat.LONG
                ) // use long format for prompt

                // Dates are formatted in the unit's timezone, so the shown day matches the unit's
                // local calendar day.
                df.timeZone = thisUnit.timezone
                if (childPosition == 0) {
                    textLabel.setText(R.string.start)
                    detailTextLabel.text = df.format(rangeStart)
                    convertView.setOnClickListener {
                        tempTimeSelection = 0
                        showDatePickerAlert()
                    }
                } else {
                    textLabel.setText(R.string.end_short_title)
                    detailTextLabel.text = df.format(rangeEnd)
                    convertView.setOnClickListener {
                        tempTimeSelection = 1
                        showDatePickerAlert()
                    }
                }
            } else if (groupPosition == exclusionSection) {
                convertView =
                    inflater.inflate(R.layout.list_item_switch, parent, false)
                val sensorNameLabel = convertView.findViewById<View>(R.id.text_label) as TextView

                val check = convertView.findViewById<View>(R.id.checkbox) as CheckBox
                // Exclusions store 1-based sensor numbers, so child 0 is sensor 1 and is labelled
                // "S1".
                val childAsInt = childPosition + 1
                sensorNameLabel.text = "S$childAsInt"

                // if this is a serial unit with a soil probe, then check things
                if (tempUnit is SerialUnit) {
                    if ((tempUnit as SerialUnit).soilProbe != null) {
                        // if there are exclusions defined
                        if ((tempUnit as SerialUnit).soilProbe.exclusions != null) {
                            if ((tempUnit as SerialUnit).WMFlag) {
                                // With WMFlag the label becomes the number followed by the
                                // localized feet unit, for example child 0 shows 1 plus that unit
                                // string.
                                sensorNameLabel.text =
                                    childAsInt.toString() + RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(
                                        thisActivity
                                    )
                            }
                            // The checked state is set only when an exclusions list exists;
                            // otherwise the checkbox keeps the layout's default.
                            check.isChecked =
                                (tempUnit as SerialUnit).soilProbe.exclusions.contains(childAsInt)
                        }
                    }
                }
                // The listener is attached after isChecked is set, so the initial state does not
                // trigger a toggle. It ignores isChecked and just flips list membership through
                // checkboxAction.
                check.setOnCheckedChangeListener { buttonView, isChecked ->
                    checkboxAction(
                        groupPosition,
                        childPosition
                    )
                }
                // A tap on the row toggles the data directly, and the refresh in checkboxAction
                // redraws the checkbox from the list.
                convertView.setOnClickListener { checkboxAction(groupPosition, childPosition) }
            }
        }
        return convertView
    }

    /**
     * Builds a date dialog for whichever end tempTimeSelection names; the tap handler must set
     * that field before calling this.
     */
    fun showDatePickerAlert() {
        val alertBuilder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
        val inflater = thisActivity.layoutInflater
        alertBuilder.setTitle(thisActivity.getString(R.string.date_range_title))
        val layout = inflater.inflate(
            R.layout.dialog_date_picker,
            null
        )
        val thisLabel = layout.findViewById<View>(R.id.textView1) as TextView
        thisLabel.text = ""
        val thisPicker = layout.findViewById<View>(R.id.datePicker1) as DatePicker
        val startDate = Calendar.getInstance()
        startDate.timeZone = thisUnit.timezone
        // For the start date, the latest pick is yesterday, and the earliest is 30 days back only
        // when isTrackerSP is set.
        if (tempTimeSelection == 0) {
            // setting start date
            startDate.setTime(rangeStart)
            if (thisUnit.isTrackerSP) {
                val oldestSPDate = Calendar.getInstance()
                oldestSPDate.timeZone = thisUnit.timezone
                oldestSPDate.add(Calendar.DATE, -30)
                thisPicker.minDate = oldestSPDate.timeInMillis
            }
            val newestDate = Calendar.getInstance()
            newestDate.timeZone = thisUnit.timezone
            newestDate.add(Calendar.DATE, -1)
            thisPicker.maxDate = newestDate.timeInMillis
        } else {
            // setting end date
            startDate.setTime(rangeEnd)

            // set min date to 24 hours after the start range
            val minDate = Calendar.getInstance()
            minDate.timeZone = thisUnit.timezone
            minDate.time = rangeStart
            // Adding to Calendar.HOUR shifts by hours, so a start at noon on day N gives an
            // earliest end of noon on day N+1.
            minDate.add(Calendar.HOUR, 24)

            // set max date to 30 days after range beginning
            val maxDate = Calendar.getInstance()
            maxDate.timeZone = thisUnit.timezone
            maxDate.time = rangeStart
            maxDate.add(Calendar.DATE, 30)

            // For example, a start 10 days ago puts start+30 in the future, so the latest end is
            // capped to the current moment.
            if (maxDate.time
                    .after(Calendar.getInstance().time)
            ) {        // if that is later than today, limit to today
                maxDate.setTime(Calendar.getInstance().time)
            }
            thisPicker.minDate = minDate.timeInMillis
            thisPicker.maxDate = maxDate.timeInMillis
        }
        // Calendar and DatePicker both count months from 0, so the fields are passed through
        // unchanged.
        thisPicker.updateDate(
            startDate[Calendar.YEAR],
            startDate[Calendar.MONTH],
            startDate[Calendar.DAY_OF_MONTH]
        )

        alertBuilder.setPositiveButton(thisActivity.resources.getString(R.string.ok)) { dialog, id ->
            val date = Calendar.getInstance()
            date.timeZone = thisUnit.timezone
            date[Calendar.YEAR] = thisPicker.year
            date[Calendar.MONTH] = thisPicker.month
            date[Calendar.DAY_OF_MONTH] = thisPicker.dayOfMonth
            val dateToSet = date.time
            // tempTimeSelection is read when OK is pressed, and it still holds the value set by
            // the row that opened the dialog.
            if (tempTimeSelection == 1) {
                rangeEnd = dateToSet
            } else {
                rangeStart = dateToSet
                // keep the end date between one and thirty days after the start date
                val minEndDate = Calendar.getInstance()
                minEndDate.time = rangeStart
                minEndDate.add(Calendar.DATE, 1)
                val startPlus1 = minEndDate.time
                minEndDate.add(Calendar.DATE, 29)
                val startPlus30 = minEndDate.time
                if (rangeEnd.before(startPlus1)) rangeEnd = startPlus1
                if (rangeEnd.after(startPlus30)) rangeEnd = startPlus30
            }
            // Set on every confirm, even if the picked date is unchanged.
            hasModifiedRange = true
            notifyDataSetChanged() // refresh screen with new values
        }
        alertBuilder.setNegativeButton(
            thisActivity.resources
                .getString(R.string.cancel)
        ) { dialog, which -> }
        alertBuilder.setView(layout)

        val alert = alertBuilder.create()
        alert.show()
    }

    /**
     * Toggles sensor childPosition + 1 in tempUnit's exclusion list, adding it if absent and
     * removing it if present.
     */
    fun checkboxAction(groupPosition: Int, childPosition: Int) {
        if (tempUnit is SerialUnit) {
            // if there are exclusions defined
            if ((tempUnit as SerialUnit).soilProbe != null && (tempUnit as SerialUnit).soilProbe.exclusions != null) {
                val sensorNum = childPosition + 1
                // The sensor number is boxed with Integer.valueOf, so the remove call removes that
                // value rather than the element at that index.
                if ((tempUnit as SerialUnit).soilProbe.exclusions.contains(sensorNum)) {
                    (tempUnit as SerialUnit).soilProbe.exclusions.remove(
                        Integer.valueOf(
                            sensorNum
                        )
                    )
                } else {
                    (tempUnit as SerialUnit).soilProbe.exclusions.add(Integer.valueOf(sensorNum))
                }
            }
            // The flag and refresh happen for any SerialUnit tap, even when no exclusions list
            // exists to change.
            hasModifiedSettings = true
            notifyDataSetChanged()
        }
    }

    /**
     * Every child reports selectable, including the footer rows.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }
}
