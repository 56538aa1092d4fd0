/*
 * Shows and edits the linked relays of the unit currently selected in the application object.
 * onCreate takes that unit, keeps the result of its copy() in tempUnit and hands it to a
 * LinkedRelayAdapter bound to the RecyclerView. When Up is pressed and the adapter reports
 * shouldSendCommand, a SendPendingCommandsTask for the adapter's unit starts on a new thread.
 * Either way, the adapter's unit is stored back on the application and the activity finishes with
 * a result for GlanceActivity.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.LinkedRelayAdapter
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class LinkedRelayActivity : AppCompatActivity() {

    /**
     * Unit handed to the adapter; it starts null and is set from thisUnit's copy() in onCreate.
     */
    private var tempUnit: Unit? = null
    /**
     * The application's current unit, set only when it is a PivotController or a SerialUnit; any
     * other type leaves it null.
     */
    private var thisUnit: Unit? = null
    val linkedRelayList by lazy { findViewById(R.id.linked_relay_recyclerView) as RecyclerView }
    val linkedRelayAdapter by lazy { LinkedRelayAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linked_relay)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val context = application as RenraRenApplication

        if (context.currentUnit is PivotController) {
            thisUnit = context.currentUnit as PivotController
        } else if (context.currentUnit is SerialUnit) {
            thisUnit = context.currentUnit as SerialUnit
        }

        if (tempUnit == null) {
            if (thisUnit is PivotController) {
                tempUnit = thisUnit?.copy() as PivotController
            } else if (thisUnit is SerialUnit) {
                tempUnit = thisUnit?.copy() as SerialUnit
            }
        }

        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.remote_relays_title)
        actionBar.subtitle = null
        actionBar.subtitle = Html.fromHtml("<font color=\"#ffffff\">" + tempUnit?.alias + "</font>")
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))
        actionBar.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        val window = this.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.agsense_dark_green)
        }

        // If the current unit was neither a PivotController nor a SerialUnit, tempUnit is still
        // null here and the !! throws, so this screen needs one of those two types.
        linkedRelayAdapter.setUnit(tempUnit!!)
        linkedRelayList.adapter = linkedRelayAdapter
        if (resources.getBoolean(R.bool.isTablet)) {
            linkedRelayList.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            if (linkedRelayAdapter.shouldSendCommand) {
                val selectedRelays = ArrayList<String>()
                // Builds one key per linked CL by appending a 1-based index to the kPCLinkedRelays
                // string; for example, three entries give that string plus 1, 2 and 3, and an
                // empty list gives no keys.
                for (i in 1..linkedRelayAdapter.tempUnit.linkedCLs.size) {
                    selectedRelays.add(getString(R.string.kPCLinkedRelays) + i.toString())
                }
                val sendPendingCommandsTask = RenraRenApplication.SendPendingCommandsTask(linkedRelayAdapter.tempUnit, selectedRelays)
                // The task runs on its own thread, so finishWithResult below does not wait for the
                // send to complete.
                Thread(sendPendingCommandsTask).start()
            }
            finishWithResult(linkedRelayAdapter.shouldSendCommand)
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult(commandSent: Boolean) {
        val context = application as RenraRenApplication
        // The caller reads the edited unit from the application's tempUnit, because only the
        // commandSent flag goes into the result intent.
        context.tempUnit = linkedRelayAdapter.tempUnit
        val intent = Intent(this, GlanceActivity::class.java)
        intent.putExtra("commandSent", commandSent)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
