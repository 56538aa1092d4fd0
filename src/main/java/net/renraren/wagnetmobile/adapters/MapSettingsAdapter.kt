/*
 * Drives the expandable settings list of MapSettingsActivity with up to three sections: the user's
 * groups to show, an optional rain layer choice and a map-pins switch. Section positions live in
 * groupSection, rainSection and miscSection, which setSectionNumbers derives from the activity's
 * shouldShowRainSection. A section set to -1 matches no position, so it is never drawn. Each tap
 * changes a field on the activity and calls notifyDataSetChanged so that every row rebinds from
 * that field. It then writes the new value to the RENRAREN_PREFS shared preferences.
 */
package net.renraren.wagnetmobile.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.MapSettingsActivity
import net.renraren.wagnetmobile.dataobjects.UnitGroup

class MapSettingsAdapter
constructor(var thisActivity: MapSettingsActivity) : BaseExpandableListAdapter() {

    var groupSection: Int = 0
    var rainSection: Int = 0
    var miscSection: Int = 0
    var numSections: Int = 0


    // The defaults assume the rain section is shown; setSectionNumbers then replaces them from the
    // activity's current flag.
    init {
        rainSection = 1
        miscSection = 2
        numSections = 3

        setSectionNumbers()
    }

    // The activity flag is read only here. After the flag changes, call this again and then
    // notifyDataSetChanged, or getGroupCount and the section checks keep the old layout.
    fun setSectionNumbers() {
        when {
            thisActivity.shouldShowRainSection -> {
                // Number of expandable groups is 3
                groupSection = 0
                rainSection = 1
                miscSection = 2
                numSections = 3
            }
            else -> {
                // Number of expandable groups is 2
                groupSection = 0
                rainSection = -1
                miscSection = 1
                numSections = 2
            }
        }

    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return childPosition
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    // Inflates a new row on every call and wires it by section; the checkbox state always comes
    // from the activity's fields, not from the view.
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val layoutInflater = thisActivity.layoutInflater
        view = layoutInflater.inflate(R.layout.list_item_switch, parent, false)
        val childLabel = view.findViewById<TextView>(R.id.text_label)
        val checkbox = view.findViewById<CheckBox>(R.id.checkbox)

        if (groupPosition == groupSection) {
            // With more than one group, child 0 is an extra select-all row with no visible
            // checkbox, and the real groups follow it.
            if (thisActivity.userGroups.size > 1 && childPosition == 0) {
                childLabel.text = thisActivity.getString(R.string.select_all_title)
                checkbox.visibility = View.INVISIBLE
                view.setOnClickListener { selectAllGroups() }
            } else {
                // Example: with three groups, child 2 maps to userGroups[1]; with one group there
                // is no select-all row, so child 0 maps to userGroups[0].
                val childPositionHack = if (thisActivity.userGroups.size > 1) (childPosition - 1) else childPosition
                val thisGroup = thisActivity.userGroups[childPositionHack]
                childLabel.text = thisGroup.name
                checkbox.isChecked = thisActivity.selectedGroups.contains(thisGroup.index)
                checkbox.setOnClickListener { updateSelectedGroups(thisGroup) }
                view.setOnClickListener { updateSelectedGroups(thisGroup) }
            }
        } else if (groupPosition == rainSection) {

            when (childPosition) {
                0 -> childLabel.text = thisActivity.getString(R.string.twenty_four_hour_title)
                1 -> childLabel.text = thisActivity.getString(R.string.week_title)
                2 -> childLabel.text = thisActivity.getString(R.string.year_title)
                else -> childLabel.text = thisActivity.getString(R.string.off)
            }
            // Selections are stored one-based: child 0 stores 1 and the off row, child 3, stores
            // 4, so a row is checked when rainLayerSelection equals its position plus one.
            checkbox.isChecked = (thisActivity.rainLayerSelection == childPosition + 1)
            checkbox.setOnClickListener { updateRainLayerSelection(childPosition) }
            view.setOnClickListener { updateRainLayerSelection(childPosition) }
        } else if (groupPosition == miscSection) {
            childLabel.text = thisActivity.getString(R.string.show_map_pins_title)
            checkbox.isChecked = thisActivity.canShowPins
            checkbox.setOnClickListener { updateCanShowPins(childPosition) }
            view.setOnClickListener { updateCanShowPins(childPosition) }
        }

        return view
    }

    // Adds only the missing indices so repeated taps create no duplicates, then saves the whole
    // selection.
    fun selectAllGroups() {
        for (thisGroup in thisActivity.userGroups) {
            if (!thisActivity.selectedGroups.contains(thisGroup.index))
                thisActivity.selectedGroups.add(thisGroup.index)
        }
        notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", 0)
        val editor = prefs.edit()
        // The indices are saved as strings because shared preferences hold sets of strings, not
        // sets of integers.
        editor.putStringSet("selectedGroups", getSelectedGroupsStrings().toMutableSet())
        editor.apply()
    }

    fun updateSelectedGroups(thisGroup: UnitGroup) {
        if (!thisActivity.selectedGroups.contains(thisGroup.index))
            thisActivity.selectedGroups.add(thisGroup.index)
        else {
            // A selected group is removed only while another group is also selected, so the last
            // selected group cannot be cleared this way.
            if (thisActivity.selectedGroups.size > 1)
                thisActivity.selectedGroups.remove(thisGroup.index)
        }
        notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", 0)
        val editor = prefs.edit()
        editor.putStringSet("selectedGroups", getSelectedGroupsStrings().toMutableSet())
        editor.apply()
    }

    fun updateRainLayerSelection(position: Int) {
        // Position plus one gives values 1 to 4 for the four rain rows.
        thisActivity.rainLayerSelection = position + 1
        notifyDataSetChanged()


        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", 0)
        val editor = prefs.edit()
        editor.putInt("rainLayerSelection", thisActivity.rainLayerSelection)
        editor.apply()
    }

    // The position argument is not used; each tap just flips the current flag.
    fun updateCanShowPins(position: Int) {
        thisActivity.canShowPins = !thisActivity.canShowPins
        notifyDataSetChanged()

        val prefs = thisActivity.getSharedPreferences("RENRAREN_PREFS", 0)
        val editor = prefs.edit()
        editor.putBoolean("canShowPins", thisActivity.canShowPins)
        editor.apply()
    }

    // Converts each selected index with toString, keeping the order of selectedGroups.
    fun getSelectedGroupsStrings(): ArrayList<String> {

        val selectedGroupsStrings = ArrayList<String>()
        for (integer in thisActivity.selectedGroups) {

            selectedGroupsStrings.add(integer.toString())
        }
        return selectedGroupsStrings
    }

    // The four rain rows match the four labels in getChildView; any position that matches no
    // section, such as -1, gets 0 children.
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition == groupSection) {
            return if (thisActivity.userGroups.size > 1)
                thisActivity.userGroups.size + 1
            else
                thisActivity.userGroups.size
        } else if (groupPosition == rainSection)
            return 4
        else if (groupPosition == miscSection)
            return 1

        return 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return groupPosition
    }


    override fun getGroupCount(): Int {
        return numSections
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val layoutInflater = thisActivity.layoutInflater
        view = layoutInflater.inflate(R.layout.list_item_group_view_button, parent, false)

        val label = view.findViewById<TextView>(R.id.text_label)
        if (groupPosition == groupSection)
            label.text = thisActivity.getString(R.string.selected_groups_title)
        else if (groupPosition == rainSection)
            label.text = thisActivity.getString(R.string.rain_layer_title)
        else if (groupPosition == miscSection)
            label.text = thisActivity.getString(R.string.misc_title)
        else
            label.text = ""

        val button = view.findViewById<ImageButton>(R.id.image_button)
        // Every header hides its image button, leaving only the label.
        button.visibility = View.GONE

        return view
    }

    // Ids are plain positions, which shift when the rain section is added or removed, so they are
    // not reported as stable.
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
