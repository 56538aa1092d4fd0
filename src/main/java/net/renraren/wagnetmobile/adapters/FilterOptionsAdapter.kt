/*
 * Lists the filter choices as one section with a single header row and one checkbox row per
 * option, so the user can pick exactly one. The number of rows depends on whether any of the
 * application's user groups has load control. Each row maps its position to a FilterOption through
 * setType, and only the row equal to the activity's selectedFilter shows its check. Tapping a row
 * stores its option in the activity and rebinds the whole list, so the check moves to the new row.
 */
package net.renraren.wagnetmobile.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.FilterOptionsActivity
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class FilterOptionsAdapter(var thisActivity: FilterOptionsActivity) : SectionedRecyclerViewAdapter() {
    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        var groupHasLoadControl = false
        // Rescans the groups on every call and stops at the first match; an empty group list
        // yields 9 rows.
        for (group in (thisActivity.getApplication() as RenraRenApplication).userGroups) {
            if (group.hasLoadControl()) {
                groupHasLoadControl = true
                break
            }
        }

        // One extra filter option is offered when any group has load control
        return if (groupHasLoadControl) {
            // Row positions run from 0 to 9 here and from 0 to 8 otherwise, and each position is
            // passed straight to setType.
            10
        } else {
            9
        }
    }

    /**
     * No item objects are kept; binding derives everything from positions.
     */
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
     * The layout ids double as view types, so onCreateViewHolder can inflate viewType directly.
     */
    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_checkbox
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.layoutInflater
        val v = inflater.inflate(viewType, parent, false)
        var cvh: RecyclerView.ViewHolder

        when (viewType) {
            R.layout.list_item_group_view_button -> {
                cvh = AgSenseViewHolders.GroupButtonViewHolder(v)
            }
            R.layout.list_item_checkbox -> {
                cvh = AgSenseViewHolders.DetailTextViewCheckboxHolder(v)
            }
            else -> {
                cvh = AgSenseViewHolders.DetailTextViewCheckboxHolder(v)
            }
        }

        return cvh
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val groupHolder = holder as AgSenseViewHolders.GroupButtonViewHolder
        groupHolder.textLabel.text = thisActivity.getString(R.string.filter_options_title)
        // The header reuses a button layout but hides its button.
        groupHolder.imageButton.visibility = View.GONE
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val childHolder = holder as AgSenseViewHolders.DetailTextViewCheckboxHolder
        childHolder.lowerTextLabel.setVisibility(View.VISIBLE)
        childHolder.detailTextLabel.setVisibility(View.GONE)

        val thisFilter = RenraRenApplication.FilterOption.setType(childPosition)

        childHolder.textLabel.setText(thisFilter.toString(thisActivity))
        childHolder.lowerTextLabel.setText(thisFilter.getDescriptionString(thisActivity))

        // A checkbox is only unchecked by hiding it, so a recycled row may keep its checked state
        // while invisible.
        if (thisFilter == thisActivity.selectedFilter) {
            childHolder.checkbox.setChecked(true)
            childHolder.checkbox.setVisibility(View.VISIBLE)
        } else {
            childHolder.checkbox.setVisibility(View.INVISIBLE)
        }

        childHolder.itemView.setOnClickListener {
            // The option is rebuilt from the childPosition captured at bind time.
            val newSelectedFilter = RenraRenApplication.FilterOption.setType(childPosition)

            thisActivity.selectedFilter = newSelectedFilter

            // A full rebind is needed because the previously selected row must hide its check as
            // well.
            notifyDataSetChanged()
        }
    }
}
