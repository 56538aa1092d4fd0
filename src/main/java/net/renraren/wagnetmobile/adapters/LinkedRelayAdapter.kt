/*
 * Turns a unit's linked units, each holding a list of relays, into a sectioned list: one header
 * per linked unit, then rows of relay widgets for choosing a command type. setUnit must run first,
 * because it builds the linkedCLs list and the selectedPermission flag that every count and bind
 * call reads. Every view type is a layout resource id, and onCreateViewHolder inflates that id
 * directly. On tablets each child row holds two relays and headers use the underlined layout; on
 * phones each row holds one relay. Tapping a selection button only changes the relay object and
 * sets shouldSendCommand; sending the command is left to other code.
 */
package net.renraren.wagnetmobile.adapters

import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.LinkedRelayActivity
import net.renraren.wagnetmobile.dataobjects.Relay
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GenericDoubleWidgetViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GenericSelectionWidgetViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupUnderlinedButton2ViewHolder
import net.renraren.wagnetmobile.views.widget_views.GenericSelectionWidgetView

class LinkedRelayAdapter : SectionedRecyclerViewAdapter {

    /**
     * Placeholder anonymous Unit so the field is non-null before setUnit replaces it.
     */
    var tempUnit: Unit = object : Unit() {}
    /**
     * Read by updateRelayWidget during binding, so it must be set in setUnit before the list is
     * bound.
     */
    var selectedPermission = false
    /**
     * Set to true by any selection tap; nothing in this adapter ever resets it to false.
     */
    var shouldSendCommand = false

    var thisActivity: LinkedRelayActivity

    /**
     * One map per linked unit that has at least one enabled relay, in the order of the unit's
     * linkedCLs entries; group positions index into this list.
     */
    var linkedCLs = object : ArrayList<HashMap<String, Any>>() {}

    constructor(thisActivity: LinkedRelayActivity){
        this.thisActivity = thisActivity
    }

    /**
     * Rebuilds the group list, then works out whether relay commands are allowed. The new-API path
     * checks for an advertised command key. The legacy path needs allowsControl() and any power
     * state other than POWER_OFF. Nothing here refreshes the list, so the caller has to trigger a
     * rebind after calling this.
     */
    fun setUnit(unit: Unit){
        tempUnit = unit
        setupLinkedCLsArray()
        val thisApp: RenraRenApplication = thisActivity.application as RenraRenApplication
        if (thisApp.useNewAPI(tempUnit.unitType, -1))
        {
            selectedPermission = tempUnit.hasAvailableCommandForKey(thisActivity.getString(R.string.kRemotePumpCmdAbility), null)
        }
        else
        {
            selectedPermission = tempUnit.allowsControl() && tempUnit.power != RenraRenApplication.powerStatus.POWER_OFF
        }
    }

    fun setupLinkedCLsArray(){
        // Cleared first so calling setUnit again replaces the groups rather than appending
        // duplicates.
        linkedCLs.clear()
        if (tempUnit.linkedCLs != null) {
            for ((key, value1) in tempUnit.linkedCLs) {
                // The cast does not copy, so the writes below go into the map taken from the
                // unit's own linkedCLs entry.
                val theCL = value1 as HashMap<String, Any>
                val theseRelays = theCL["relays"] as ArrayList<Any>?
                if (theseRelays != null && theseRelays.size > 0) {
                    var hasEnabledRelay = false
                    val tempRelays = ArrayList<Relay>()

                    // Only enabled relays are listed
                    for (r in theseRelays) {
                        val theRelay = r as Relay
                        if (!theRelay.disabledFlag) {
                            hasEnabledRelay = true
                            tempRelays.add(theRelay)
                        }
                    }

                    // Example: a linked unit with relays [A, B(disabled), C] is stored with relays
                    // [A, C]. A linked unit whose relays are all disabled, empty or null is left
                    // out entirely.
                    if (hasEnabledRelay) {
                        // The entry key is kept in the map because onBindGroupViewHolder needs it
                        // to look up the linked unit.
                        theCL["cropLinkSerial"] = key
                        theCL["relays"] = tempRelays
                        linkedCLs.add(theCL)
                    }
                }
            }
        }
    }

    /**
     * Fills one selection widget from a relay and wires its three buttons. Views are recycled, so
     * every visual state and listener is reset on each call.
     */
    fun updateRelayWidget(widgetView: GenericSelectionWidgetView, thisRelay:Relay) {

        // Momentary relays show only the first two choices, manual and auto-off. All other relays
        // show three.
        if (thisRelay.momentaryFlag == true) {
            widgetView.setVisibleSelections(2)
        } else {
            widgetView.setVisibleSelections(3)
        }

        val titleLabel: TextView = widgetView.titleLabel
        titleLabel.text = thisRelay.alias

        val selection1Button: Button = widgetView.selection1Button
        val selection2Button: Button = widgetView.selection2Button
        val selection3Button: Button = widgetView.selection3Button

        selection1Button.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL.toString(thisActivity)
        selection2Button.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF.toString(thisActivity)
        selection3Button.text = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO.toString(thisActivity)

        // State 1 marks the button whose command matches the relay's current command type, and 0
        // clears the other two.
        if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL){
            widgetView.setSelectionButtonState(selection1Button, 1)
            widgetView.setSelectionButtonState(selection2Button, 0)
            widgetView.setSelectionButtonState(selection3Button, 0)
        }
        else if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF){
            widgetView.setSelectionButtonState(selection1Button, 0)
            widgetView.setSelectionButtonState(selection2Button, 1)
            widgetView.setSelectionButtonState(selection3Button, 0)
        }
        else if (thisRelay.commandType == RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO){
            widgetView.setSelectionButtonState(selection1Button, 0)
            widgetView.setSelectionButtonState(selection2Button, 0)
            widgetView.setSelectionButtonState(selection3Button, 1)
        }

        // Without permission the buttons are dimmed to half opacity and their listeners removed.
        // Otherwise a recycled view could keep the click handlers of a relay bound to it earlier.
        if (selectedPermission == false) {
            widgetView.setViewOpacity(selection1Button as View, 0.5f)
            widgetView.setViewOpacity(selection2Button as View, 0.5f)
            widgetView.setViewOpacity(selection3Button as View, 0.5f)
            selection1Button.setOnClickListener(null)
            selection2Button.setOnClickListener(null)
            selection3Button.setOnClickListener(null)
        } else {
            widgetView.setViewOpacity(selection1Button as View, 1f)
            widgetView.setViewOpacity(selection2Button as View, 1f)
            widgetView.setViewOpacity(selection3Button as View, 1f)

            selection1Button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Changes the relay object in memory and redraws the selection locally. No
                    // command is sent from here.
                    thisRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_MANUAL
                    shouldSendCommand = true

                    widgetView.setSelectionButtonState(selection1Button, 1)
                    widgetView.setSelectionButtonState(selection2Button, 0)
                    widgetView.setSelectionButtonState(selection3Button, 0)

                }
            })

            selection2Button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    thisRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_AUTO_OFF
                    shouldSendCommand = true

                    widgetView.setSelectionButtonState(selection1Button, 0)
                    widgetView.setSelectionButtonState(selection2Button, 1)
                    widgetView.setSelectionButtonState(selection3Button, 0)

                }
            })

            selection3Button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    thisRelay.commandType = RenraRenApplication.relayCommandType.RELAY_COMMAND_FULL_AUTO
                    shouldSendCommand = true
                    widgetView.setSelectionButtonState(selection1Button, 0)
                    widgetView.setSelectionButtonState(selection2Button, 0)
                    widgetView.setSelectionButtonState(selection3Button, 1)
                }
            })
        }
    }

    override fun getGroupCount(): Int {
        return linkedCLs.size
    }

    /**
     * Example: 5 enabled relays give 5 rows on a phone and ceil(5 / 2.0) = 3 rows on a tablet.
     */
    override fun getChildrenCount(groupPosition: Int): Int {//on tablets relays are expressed in groups of 2s
        val tempRelays = linkedCLs.get(groupPosition)["relays"] as ArrayList<Relay>
        var numRows : Int = tempRelays.size

        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            numRows = Math.ceil(tempRelays.size / 2.0).toInt()
        }

        return numRows
    }

    /**
     * No item objects are exposed; binding reads linkedCLs directly.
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
     * The layout id itself is the view type, so onCreateViewHolder can inflate it without a
     * lookup.
     */
    override fun getGroupItemViewType(groupPosition: Int) : Int {
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            return R.layout.list_item_group_underlined_2_view_button
        } else {
            return R.layout.list_item_group_view_button
        }
    }

    override fun getChildItemViewType( groupPosition: Int, childPosition: Int ) : Int {
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            return R.layout.list_item_generic_double_widget
        } else {
            return R.layout.list_item_generic_widget
        }
    }

    /**
     * The tablet holder is assigned to a GroupButtonViewHolder variable, so both layouts share the
     * label and image-button code below.
     */
    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {

        val interHold: GroupButtonViewHolder

        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            var holder2 = holder as GroupUnderlinedButton2ViewHolder
            interHold = holder2

            holder2.leftImageButton.visibility = View.GONE
            holder2.centerImageButton.visibility = View.GONE
            holder2.topLayout.setBackgroundColor(Color.WHITE)

            // 8 dp converted to pixels for the display density; at density 2.0 this gives 16 px.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, thisActivity.getResources().getDisplayMetrics()).toInt()
            // The layout params objects are changed in place and never reassigned, so repeated
            // binds set the same values again.
            var params = holder2.imageButton.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.rightMargin = margin

            params = holder2.textLabel.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.leftMargin = margin

            params = holder2.baselineBarView.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.setMargins(margin, 0, margin, 0)
        } else {
            interHold = holder as GroupButtonViewHolder
        }

        val theCL = linkedCLs.get(groupPosition)
        interHold.textLabel.text = theCL["alias"] as String
        val thisApp = thisActivity.getApplication() as RenraRenApplication
        // The header arrow is shown only if the linked unit's serial resolves to a known unit that
        // is not flagged unavailable.
        val theCropLink = thisApp.getUnitWithSerial(theCL["cropLinkSerial"] as String)
        if (theCropLink != null) {
            if (!theCropLink.unavailableFlag) {
                interHold.imageButton.visibility = View.VISIBLE;
                interHold.imageButton.setImageResource(R.drawable.gray_rounded_arrow)

                // On tablets the green arrow replaces the gray one set just above.
                if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
                    interHold.imageButton.setImageResource(R.drawable.green_rounded_arrow)
                }

                interHold.imageButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Makes the linked unit the current one and clears the cached table and
                        // temp unit, so that screens reacting to the broadcast load the new unit
                        // fresh.
                        thisApp.setCurrentUnit(theCropLink.identifier)
                        thisApp.currentTable = null
                        thisApp.tempUnit = null
                        //Announce that a different unit was selected
                        val intent = Intent(thisActivity.getString(R.string.kUnitSelectedBroadcast))
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent)
                        // Closes this screen after the broadcast so the user returns to the view
                        // of the newly selected unit.
                        thisActivity.finish()
                    }
                })
            } else {
                interHold.imageButton.visibility = View.GONE
            }
        } else {
            interHold.imageButton.visibility = View.GONE
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int) {
        if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
            var holder2 = holder as GenericDoubleWidgetViewHolder

            val relays = linkedCLs.get(groupPosition)["relays"] as ArrayList<Relay>

            // Tablet row n shows relays 2n and 2n+1. Example: with 5 relays, row 2 shows index 4
            // only.
            var nextPosition = childPosition * 2
            var nextTemp = relays[nextPosition]

            var genericView = holder2.widgetView
            updateRelayWidget(genericView, nextTemp)

            var relatives = relays.size
            nextPosition++;
            // In that example (2 * 2) + 1 = 5 is not less than 5, so the second slot is hidden.
            // INVISIBLE rather than GONE keeps the first widget at its half-width position.
            if (relatives > (childPosition * 2) + 1) {
                holder2.containerLayout2.visibility = View.VISIBLE
                nextTemp = relays[nextPosition]
                genericView = holder2.widgetView2
                updateRelayWidget(genericView, nextTemp)
            } else {
                holder2.containerLayout2.visibility = View.INVISIBLE
            }
        } else {
            var holder2 = holder as GenericSelectionWidgetViewHolder
            val relays = linkedCLs.get(groupPosition)["relays"] as ArrayList<Relay>
            var genericView: GenericSelectionWidgetView
            genericView = holder2.widgetView
            var nextTemp = relays[childPosition]
            updateRelayWidget(genericView, nextTemp)
            // The background is set on every bind, so a recycled phone row always ends up white.
            holder2.backgroundLayout.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = thisActivity.getLayoutInflater()
        val v = inflater.inflate(viewType, parent, false) //inflate your layout and pass it to view holder
        var tempHold: RecyclerView.ViewHolder

        when (viewType) {
            R.layout.list_item_group_view_button -> tempHold = GroupButtonViewHolder(v)
            R.layout.list_item_group_underlined_2_view_button -> tempHold = GroupUnderlinedButton2ViewHolder(v)
            R.layout.list_item_generic_widget -> tempHold = GenericSelectionWidgetViewHolder(v)
            R.layout.list_item_generic_double_widget -> tempHold = GenericDoubleWidgetViewHolder(v)
            else -> tempHold = GenericSelectionWidgetViewHolder(v)
        }
        return tempHold
    }
}
