/*
 * Drives a single-section options list for a unit group: one header row, then two child rows (name
 * and map), or three when the group can send commands. Each view type is itself a layout resource
 * id, so onCreateViewHolder inflates the id it receives and picks the holder class from it.
 * Tapping the name row opens a dialog. Saving writes the new name into thisUnitGroup, serialises
 * the group id and name to JSON, starts UpdateGroupNameTask on a new thread and refreshes the
 * list. The map and commands rows hand control back to GroupOptionsActivity.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder

import java.net.URL
import java.util.HashMap

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.GroupOptionsActivity
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.UpdateGroupNameTask
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder

class GroupOptionsAdapter(var thisActivity: GroupOptionsActivity) : SectionedRecyclerViewAdapter() {
    /**
     * Every count and bind reads this field, so a replacement group appears only after the list is
     * refreshed.
     */
    var thisUnitGroup: UnitGroup = object : UnitGroup() {}

    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Child positions 0 and 1 always exist; position 2 (commands) exists only when
        // canSendCommands() is true.
        return if(thisUnitGroup.canSendCommands()) 3 else 2;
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater: LayoutInflater = thisActivity.layoutInflater
        val view: View = layoutInflater.inflate(viewType, parent, false)

        // Any layout id other than these two falls back to DetailTextViewHolder.
        return when (viewType) {
            R.layout.list_item_group_view_button -> GroupButtonViewHolder(view)
            R.layout.list_item_two_labels -> DetailTextViewHolder(view)
            else -> DetailTextViewHolder(view)
        }
    }

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return R.layout.list_item_group_view_button
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.list_item_two_labels;
    }

    override fun onBindGroupViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        // The cast holds because getGroupItemViewType always returns the button layout, which
        // onCreateViewHolder maps to GroupButtonViewHolder.
        val groupButtonViewHolder: GroupButtonViewHolder = holder as GroupButtonViewHolder
        val groupTitleLabel: TextView = groupButtonViewHolder.textLabel
        groupTitleLabel.setText(thisActivity.getString(R.string.group_options_title))

        val mapButton: ImageButton = groupButtonViewHolder.imageButton
        // This header offers no button action, so the image button is removed from layout rather
        // than just made invisible.
        mapButton.visibility = View.GONE
    }

    override fun onBindChildViewHolder(
        holder: RecyclerView.ViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val detailTextViewHolder: DetailTextViewHolder =
            holder as DetailTextViewHolder
        // Holders are recycled and only row 0 sets the detail text again, so clearing it first
        // stops the map and commands rows from showing a stale group name.
        detailTextViewHolder.detailTextLabel.setText("")
        if (childPosition == 0) {
            detailTextViewHolder.textLabel.setText(thisActivity.getString(R.string.group_name_title))
            detailTextViewHolder.detailTextLabel.setText(thisUnitGroup.name)
            // Each bind replaces the click listener, so a recycled holder always runs the action
            // of its current position.
            detailTextViewHolder.itemView.setOnClickListener {
                showEditNameAlert()
            }
        } else if (childPosition == 1) {
            detailTextViewHolder.textLabel.setText(thisActivity.getString(R.string.view_group_map_title))
            detailTextViewHolder.itemView.setOnClickListener {
                thisActivity.finishWithResult(true)
            }
        } else if (childPosition == 2) {
            detailTextViewHolder.textLabel.setText(thisActivity.getString(R.string.group_commands_title))
            detailTextViewHolder.itemView.setOnClickListener {
                thisActivity.presentTimedCmdsActivity()
            }
        }
    }

    /**
     * The dialog shows the current name as the hint and hides the group-name label, leaving the
     * message label and the text field.
     */
    fun showEditNameAlert() {

        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(
            thisActivity,
            R.style.agsense_alert_dialog_style
        )

        val li =
            thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val promptsView = li.inflate(R.layout.dialog_one_text_input, null);

        alertDialogBuilder.setTitle(thisActivity.getString(R.string.edit_group_name_title))

        val userInput =
            promptsView.findViewById<View>(R.id.editText1) as EditText

        val messageLabel = promptsView.findViewById<View>(R.id.pressureLabel) as TextView
        val groupNameLabel = promptsView.findViewById<View>(R.id.textView10) as TextView
        val blankLabel = promptsView.findViewById<View>(R.id.textVie12) as TextView

        messageLabel.text = thisActivity.getString(R.string.edit_group_name_message)
        groupNameLabel.text = thisActivity.getString(R.string.group_name_title)

        userInput.hint = thisUnitGroup.name
        blankLabel.text = ""
        groupNameLabel.visibility = View.GONE
        // Plain single-line text with keyboard suggestions turned off.
        userInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        alertDialogBuilder.setPositiveButton(
            thisActivity.getString(R.string.save)
        ) { dialog, id ->
            // An empty input keeps the current name shown as the hint
            var groupName = ""
            // Whitespace-only input is not equal to "", so it is saved exactly as typed.
            groupName = if (userInput.text.toString() != "") {
                userInput.text.toString()
            } else {
                userInput.hint.toString()
            }


            val apiPathString: String =
                thisActivity.resources.getString(R.string.apiPath) +
                        thisActivity.resources.getString(R.string.updateGroup)
            // java.net.URL throws MalformedURLException if the two concatenated resources do not
            // form a valid URL.
            val urlString: URL = URL(apiPathString)

            // The name changes locally before the request starts, so the list shows it whatever
            // the server later answers.
            thisUnitGroup.name = groupName
            val gson = GsonBuilder().create()
            // For example, group index 7 and name "North" serialise to a JSON object holding "7"
            // and "North" under the two resource keys. Both values are strings, and HashMap gives
            // no fixed key order.
            val apiCallDict: HashMap<String, String> = HashMap()
            apiCallDict.put(
                thisActivity.resources.getString(R.string.kGroupId),
                thisUnitGroup.index.toString()
            )
            apiCallDict.put(
                thisActivity.resources.getString(R.string.KGroupName),
                thisUnitGroup.name
            )
            val body = gson.toJson(apiCallDict)
            val updateGroupTask = UpdateGroupNameTask(UnitGroup(),urlString, body, thisActivity)
            // The request runs on a plain background thread, so the click handler returns at once,
            // and nothing here waits for or checks its outcome.
            Thread(updateGroupTask).start()
            // Rebinds row 0 so it shows the name just saved.
            notifyDataSetChanged()
        }

        // Cancel only dismisses the dialog and leaves the name and the hint unchanged.
        alertDialogBuilder.setNegativeButton(
            thisActivity.getString(R.string.cancel)) { dialog, id ->

        }

        alertDialogBuilder.setView(promptsView)
        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }

    fun updateGroupAPI(newTitle: String) {

    }

}
