/*
 * Shows the pumps of one ValleyPumpController in a sectioned RecyclerView, with one header row per
 * pump and seven or eight detail rows under it. thisUnit must be assigned before the adapter is
 * asked for counts or bindings. getChildrenCount, getChildItemViewType and onBindChildViewHolder
 * each run the same pump-enable ability check, so an optional checkbox row at child 0 pushes every
 * detail row down by one. Tapping that row opens a confirmation dialog, and OK sends an enable or
 * disable command on a background thread.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.text.DecimalFormat

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.dataobjects.Pump
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders

class PumpsAdapter(val context: Context) : SectionedRecyclerViewAdapter() {
    /**
     * Declared lateinit, so reading it before it is assigned throws. Every method below indexes
     * its pumps list by groupPosition.
     */
    lateinit var thisUnit: ValleyPumpController

    override fun getGroup(groupPosition: Int): Any? {
        // Rows are bound straight from thisUnit.pumps by position, so the group and child lookups
        // return nothing.
        return null
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return null
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // The child id depends only on the position, so ids repeat from one group to the next.
        return childPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return thisUnit.pumps.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val thisPump = thisUnit.pumps[groupPosition]
        // Seven detail rows: state, speed, runtime, temp switch, amps, start type and lockout.
        var numRows = 7
        // One extra row for the enable/disable checkbox
        val commandKey = context.getString(R.string.kPumpEnableCmdAbility)
        val resourceKey = Integer.toString(thisPump.id)
        // This check must match getChildItemViewType and onBindChildViewHolder, or a row is bound
        // with a holder of the wrong class and the cast there throws.
        if (thisUnit.hasCommandForKey(commandKey, resourceKey))
            numRows = 8

        return numRows
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate it
        // directly.
        return if (context.resources.getBoolean(R.bool.isTablet))
            R.layout.list_item_group_underlined_2_view_button
        else
            R.layout.list_item_group_view_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        val thisPump = thisUnit.pumps[groupPosition]
        val commandKey = context.getString(R.string.kPumpEnableCmdAbility)
        val resourceKey = Integer.toString(thisPump.id)
        // Only child 0 becomes the checkbox row, and only when the unit has the enable ability for
        // this pump id.
        return if (thisUnit.hasCommandForKey(commandKey, resourceKey) && childPosition == 0)
            R.layout.list_item_checkbox
        else
            R.layout.list_item_two_labels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(viewType, parent, false)
        // Any other type, in practice list_item_two_labels, gets the plain two-label holder.
        return when (viewType) {
            R.layout.list_item_group_view_button -> AgSenseViewHolders.GroupButtonViewHolder(view)
            R.layout.list_item_group_underlined_2_view_button -> AgSenseViewHolders.GroupUnderlinedButton2ViewHolder(view)
            R.layout.list_item_checkbox -> AgSenseViewHolders.DetailTextViewCheckboxHolder(view)
            else -> AgSenseViewHolders.DetailTextViewHolder(view)
        }
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        val thisPump = thisUnit.pumps[groupPosition]
        val groupLabel = context.getString(R.string.pump_title) + " " + thisPump.id

        // This tablet test must agree with getGroupItemViewType, because the holder is cast to the
        // class built for that layout.
        if (context.resources.getBoolean(R.bool.isTablet)) {
            val groupHolder = holder as AgSenseViewHolders.GroupUnderlinedButton2ViewHolder

            groupHolder.leftImageButton.visibility = View.GONE
            groupHolder.centerImageButton.visibility = View.GONE
            // Hide right button
            groupHolder.imageButton.visibility = View.GONE
            // Reset margins
            val displayMetrics = context.resources.displayMetrics
            val marginLeft = 8.toFloat()
            // Converts 8 dp to pixels; at a density of 2.0 this gives 16 px, and any fraction is
            // dropped by toInt.
            val marginLeftInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, displayMetrics).toInt()
            var row = groupHolder.textLabel.layoutParams as ViewGroup.MarginLayoutParams
            // The margins are set on every bind, so a recycled header always ends up with the same
            // spacing.
            row.leftMargin = marginLeftInPixels

            row = groupHolder.baselineBarView.layoutParams as ViewGroup.MarginLayoutParams
            row.setMargins(marginLeftInPixels, 0, marginLeftInPixels, 0)

            // Assign label
            groupHolder.textLabel.text = groupLabel
        } else {
            val groupHolder = holder as AgSenseViewHolders.GroupButtonViewHolder
            groupHolder.textLabel.text = groupLabel
            groupHolder.imageButton.visibility = View.GONE
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        val oneDecimalFormat = DecimalFormat("#,##0.0")
        val thisPump = thisUnit.pumps[groupPosition]
        val commandKey = context.getString(R.string.kPumpEnableCmdAbility)
        val resourceKey = Integer.toString(thisPump.id)
        // -1 means the checkbox row is not shown and the detail rows start at 0
        var listControlCount = -1
        var listCount = 0

        if (thisUnit.hasCommandForKey(commandKey, resourceKey)) {
            listControlCount++
        }

        // Each block handles the row at listControlCount + listCount. Without the checkbox this is
        // -1 + 0, which no position matches, so the block is skipped and pump state lands at row
        // 0. With the checkbox it is 0, and pump state moves to row 1.
        if (childPosition == listControlCount + listCount) {
            // Set Enable/disable for this pump
            val dHolder = holder as AgSenseViewHolders.DetailTextViewCheckboxHolder
            dHolder.textLabel.text = context.getString(R.string.pump_enabled_title)

            // The old listener is removed before isChecked is set, so restoring the state on a
            // recycled row cannot fire a listener and open a dialog.
            dHolder.checkbox.setOnCheckedChangeListener(null)
            dHolder.checkbox.isChecked = thisPump.enabled

            // A recycled row keeps no click listener of the pump it showed before.
            dHolder.itemView.setOnClickListener(null)
            // If this command is available
            if (thisUnit.hasAvailableCommandForKey(context.getString(R.string.kPumpEnableCmdAbility), resourceKey) || thisUnit.hasAvailableCommandForKey(context.getString(R.string.kPumpDisableCmdAbility), resourceKey)) {
                // Tapping the row and toggling the box both open the same dialog, but only when an
                // enable or disable command is available for this pump.
                dHolder.itemView.setOnClickListener {
                    showPumpDialog(thisPump)
                }

                dHolder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    showPumpDialog(thisPump)
                }
            } // has enable or disable command
            // Each block returns after binding its row, so at most one block runs per call.
            return
        } // childPosition == listControlCount + listCount

        // Each increment moves on to the next row index.
        listCount++

        if (childPosition == listControlCount + listCount) {
            // Pump State
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.pump_state)

            dHolder.detailTextLabel.text = thisPump.getRunningStateString(context)
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Pump speed
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.speed)

            // Any fraction is dropped before the percent sign is added, so 72.9 shows as "72%".
            val speedStr = Integer.toString(thisPump.speed.toInt()) + "%"
            dHolder.detailTextLabel.text = speedStr
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Pump runtime
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.runtime_title)

            // The pattern gives one decimal place with thousands grouping, so 1234.56 becomes
            // "1,234.6".
            val runtimeHrs = oneDecimalFormat.format(thisPump.runtimeHrs)
            val runtimeStr = runtimeHrs + " " + context.getString(R.string.hours_title)
            dHolder.detailTextLabel.text = runtimeStr
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Temp Switch
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.temp_switch_title)

            dHolder.detailTextLabel.text = thisPump.getTempSwitchString(context)
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Amps
            val amps = oneDecimalFormat.format(thisPump.motorAmps)
            val formattedAmpUnit = RenraRenApplication.englishUnitType.ENGLISH_UNIT_AMPERE.toString(context)
            // The ampere unit is appended with no space, unlike the hours label on the runtime
            // row.
            val motorAmpsStr = amps + formattedAmpUnit

            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.motor_amps_title)

            dHolder.detailTextLabel.text = motorAmpsStr
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Start type
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.start_type_title)

            dHolder.detailTextLabel.text = thisPump.startType
            return
        } // childPosition == listControlCount + listCount

        listCount++

        if (childPosition == listControlCount + listCount) {
            // Pump Lockout
            val dHolder = holder as AgSenseViewHolders.DetailTextViewHolder
            dHolder.textLabel.text = context.getString(R.string.pump_lockout_title)

            // A locked pump shows the "enabled" string, and an unlocked one shows "disabled".
            if (thisPump.locked)
                dHolder.detailTextLabel.text = context.getString(R.string.enabled)
            else
                dHolder.detailTextLabel.text = context.getString(R.string.disabled)
        }
    }

    /**
     * Builds and shows the confirmation dialog. The command is chosen inside the OK listener, so
     * it uses the pump's enabled value at the moment OK is pressed.
     */
    fun showPumpDialog(thisPump: Pump) {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.agsense_alert_dialog_style)

        val alertButtonText = context.getString(R.string.ok)
        val listener = DialogInterface.OnClickListener { dialog, which ->
            val commands: ArrayList<String>
            commands = ArrayList()
            if (thisPump.enabled)
                // Each command is a key, "=", and the pump id. An enabled pump gets the disable
                // command and a disabled pump gets the enable command.
                commands.add(context.getString(R.string.kPCPumpDisable) + "=" + thisPump.id)
            else
                commands.add(context.getString(R.string.kPCPumpEnable) + "=" + thisPump.id)

            // The flag is set on the unit before the send thread starts.
            thisUnit.checkForNewReading = true

            val sendCommand = RenraRenApplication.SendPendingCommandsTask(thisUnit, commands)
            // Commands are sent on a new thread, off the UI thread, and no result comes back to
            // this adapter.
            val thread = Thread(sendCommand)
            thread.start()
        }
        alertDialogBuilder.setPositiveButton(alertButtonText, listener)

        val negBtnTxt = context.getString(R.string.cancel)
        // Cancel has an empty handler, so it only closes the dialog.
        alertDialogBuilder.setNegativeButton(negBtnTxt) { dialog, which -> }

        // Prompt for the opposite of the current state
        var enableDisableStr = context.getString(R.string.enable_title)
        if (thisPump.enabled)
            enableDisableStr = context.getString(R.string.disable_title)

        // Create the alert dialog using alert dialog builder
        val alertDialog = alertDialogBuilder.create()

        alertDialog.setTitle(context.getString(R.string.send_command_title))
        // The action word and the pump id are passed as format arguments to the prompt string.
        alertDialog.setMessage(context.getString(R.string.pump_enable_prompt, enableDisableStr, thisPump.id))

        alertDialog.show()
    }
}
