/*
 * Shows the options for one unit group, chosen by an index passed in the launching intent, in a
 * list whose adapter gets that group from the application object. While alive, the activity
 * listens on a local broadcast for command results and shows a warning dialog when one reports
 * failure. It can open the timed-command screen for the same group. It finishes by writing
 * showMap, and sometimes the group index, into its own intent as the result.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.GroupOptionsAdapter
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GroupOptionsActivity : AppCompatActivity()
{
    /**
     * Lazy, so findViewById first runs after setContentView in onCreate, when the view exists.
     */
    val groupOptionsList by lazy { findViewById<View>(R.id.group_options_recyclerView) as RecyclerView }
    val groupOptionsAdapter by lazy { GroupOptionsAdapter(this) }
    /**
     * Request code passed to startActivityForResult when opening the timed-command screen.
     */
    val TIMED_COMMANDS = 1
    /**
     * Stays 0 when the intent has no extras; getInt also gives 0 when the key is absent.
     */
    var groupIndexSelection = 0

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while tablets keep free rotation.
        if (!resources.getBoolean(R.bool.isTablet))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val extras = intent.extras
        if (extras != null)
            groupIndexSelection = extras.getInt("groupIndexSelection")

        val ab = supportActionBar!!
        ab.title = getString(R.string.group_options_title)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setHomeButtonEnabled(true)
        ab.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))
        ab.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))
        // The status bar color call needs API 21, and the system-bar-background flag must be set
        // for the color to take effect.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            val window = getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.setStatusBarColor(resources.getColor(R.color.agsense_dark_green))
        }
        setContentView(R.layout.activity_group_options)

        val application = getApplicationContext() as RenraRenApplication
        // The group is set before setAdapter, so the adapter has it when the list first binds.
        groupOptionsAdapter.thisUnitGroup = application.getGroupWithIndex(groupIndexSelection)
        groupOptionsList.setAdapter(groupOptionsAdapter)

        groupOptionsList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                commandResponseReceiver,
                IntentFilter(this.getString(R.string.kCommandBroadcast)))
    }

    override fun onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandResponseReceiver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        // Up reports a result without the map, then still falls through to the default handling.
        if (item.itemId == android.R.id.home)
            finishWithResult(false)

        return super.onOptionsItemSelected(item)
    }

    val commandResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?)
        {
            // A null intent or a missing or false "good" extra counts as failure, while good=true
            // does nothing.
            if (intent == null || !intent.getBooleanExtra("good", false))
            {
                val ab = AlertDialog.Builder(this@GroupOptionsActivity, R.style.agsense_alert_dialog_style)
                // The empty handler means OK only dismisses the dialog.
                ab.setPositiveButton(getString(R.string.ok)) { dialog, id -> }

                val alertTitle = getString(R.string.commands_not_sent_title)
                val alertMessage = getString(R.string.commands_not_sent_message)
                ab.setIcon(R.drawable.yellow_alert)

                // The alert is only shown when the running tasks include the expected top activity
                val taskList = ArrayList<String>()
                val activityManager = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (task in activityManager.getRunningTasks(Int.MAX_VALUE))
                    // Inserting at index 0 reverses the order, which is harmless because only
                    // membership is checked.
                    taskList.add(0, task.topActivity.toString())
                if (taskList.contains("ComponentInfo{com.app/com.app.main.GroupOptionsActivity}"))
                {
                    val dialog = ab.create()
                    dialog.setTitle(alertTitle)
                    dialog.setMessage(alertMessage)
                    dialog.show()
                }
            }
        }
    }

    fun presentTimedCmdsActivity()
    {
        val intent = Intent(this, TimedCmdActivity::class.java)
        intent.putExtra("groupCommandSetup", true)
        // The same index is forwarded, so the timed-command screen works on this group.
        intent.putExtra("groupIndexSelection", groupIndexSelection)
        startActivityForResult(intent, TIMED_COMMANDS)
    }

    fun finishWithResult(showMap: Boolean)
    {
        // Reuses the intent that started this activity, so extras it arrived with, such as
        // groupIndexSelection, are returned even when showMap is false.
        intent.putExtra("showMap", showMap)
        if (showMap)
            intent.putExtra("groupIndexSelection", groupIndexSelection)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
