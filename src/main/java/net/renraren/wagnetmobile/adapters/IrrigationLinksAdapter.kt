/*
 * Backs a one-section checkbox list in IrrigationLinkActivity where the user picks one serial for
 * an irrigation link. The single header row shows either the link's own serial (when
 * addTempLinkRow is set) or the first filtered pivot, and the child rows show the other pivots.
 * Each row is checked when its serial equals tempIrrigationLink["serial"]. Any tap writes that
 * row's serial there, refreshes the activity's options menu and rebinds the whole list.
 */
package net.renraren.wagnetmobile.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.IrrigationLinkActivity
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class IrrigationLinksAdapter
constructor(var thisActivity: IrrigationLinkActivity) : SectionedRecyclerViewAdapter() {
    // When true, the header row stands for thisIrrigationLink itself and every entry of
    // filteredPivots becomes a child; when false, filteredPivots[0] moves into the header.
    var addTempLinkRow: Boolean = false
    var thisLinkFiltered: Boolean = false
    var thisIrrigationLink = HashMap<String, Any>()
    // Holds the pending choice under "serial"; both this map and thisIrrigationLink must hold a
    // String there before binding, because the casts below throw otherwise.
    var tempIrrigationLink = HashMap<String, Any>()
    var filteredPivots = ArrayList<Unit>()

    override fun getGroupCount(): Int {
        return 1
    }

    // Example: with three pivots, true gives three children and false gives two, because the first
    // pivot is then shown as the header.
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (addTempLinkRow)
            filteredPivots.size
        else
            filteredPivots.size - 1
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

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_checkbox
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_checkbox
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.DetailTextViewCheckboxHolder

        if (addTempLinkRow) {
            val thisSerial = thisIrrigationLink["serial"] as String
            val tempSerial = tempIrrigationLink["serial"] as String

            viewHolder.textLabel.text = thisSerial
            // The listener is cleared before setting isChecked so that a recycled holder's old
            // listener does not fire and overwrite the chosen serial during binding.
            viewHolder.checkbox.setOnCheckedChangeListener(null)
            viewHolder.checkbox.isChecked = thisSerial == tempSerial

            // Row taps and checkbox taps do the same thing: record this serial, let the activity
            // rebuild its menu, and rebind every row so the earlier check clears.
            viewHolder.itemView.setOnClickListener {
                tempIrrigationLink["serial"] = thisSerial
                thisActivity.supportInvalidateOptionsMenu()
                notifyDataSetChanged()
            }

            val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                tempIrrigationLink["serial"] = thisSerial
                thisActivity.supportInvalidateOptionsMenu()
                notifyDataSetChanged()

            }
            viewHolder.checkbox.setOnCheckedChangeListener(onCheckedChangeListener)
        } else {
            val thisUnit = filteredPivots[0]
            setupViewHolder(viewHolder, thisUnit)
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder?, groupPosition: Int, childPosition: Int) {
        val viewHolder = holder as AgSenseViewHolders.DetailTextViewCheckboxHolder

        val newPosition: Int
        // Skips the pivot shown in the header: with three pivots and no temp row, child 0 reads
        // filteredPivots[1] and child 1 reads filteredPivots[2].
        newPosition = if (!addTempLinkRow)
            childPosition + 1
        else
            childPosition

        val thisUnit = filteredPivots[newPosition]
        setupViewHolder(viewHolder, thisUnit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = thisActivity.layoutInflater
        // The view type returned above is a layout id, so it is inflated directly; both branches
        // build the same holder.
        val view = layoutInflater.inflate(viewType, parent, false)

        when (viewType) {
            R.layout.list_item_checkbox -> {
                return AgSenseViewHolders.DetailTextViewCheckboxHolder(view)
            }
            else -> {
                return AgSenseViewHolders.DetailTextViewCheckboxHolder(view)
            }
        }
    }

    // Resets every recycled field before filling it, hides the two secondary labels, and shows
    // only the unit alias, checked when its serial matches the pending one.
    fun setupViewHolder(viewHolder: AgSenseViewHolders.DetailTextViewCheckboxHolder, thisUnit: Unit) {
        viewHolder.lowerTextLabel.visibility = View.GONE
        viewHolder.detailTextLabel.visibility = View.GONE
        viewHolder.checkbox.setOnCheckedChangeListener(null)
        viewHolder.checkbox.isChecked = false
        viewHolder.textLabel.text = thisUnit.alias

        val tempSerial = tempIrrigationLink["serial"] as String
        if (thisUnit.serial == tempSerial)
            viewHolder.checkbox.isChecked = true

        viewHolder.itemView.setOnClickListener{
            tempIrrigationLink["serial"] = thisUnit.serial
            thisActivity.supportInvalidateOptionsMenu()
            notifyDataSetChanged()
        }

        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            tempIrrigationLink["serial"] = thisUnit.serial
            thisActivity.supportInvalidateOptionsMenu()
            notifyDataSetChanged()

        }
        viewHolder.checkbox.setOnCheckedChangeListener(onCheckedChangeListener)
    }
}
