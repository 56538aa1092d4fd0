/*
 * Lets the user adjust graph settings in an expandable list and reports the outcome on exit.
 * onCreate loads the incoming date range into the adapter, binds it and expands every group. Both
 * Up and Back run checkGraphSettings and then finishWithResult, in that order. The first compares
 * the soil probe exclusions of the adapter's thisUnit and tempUnit and, if they differ, sends new
 * graph defaults on a background thread. The second returns the range only when the adapter
 * reports it changed.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.GraphSettingsAdapter
import net.renraren.wagnetmobile.dataobjects.SerialUnit
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class GraphSettingsActivity : AppCompatActivity() {

    val graphSettingsList: ExpandableListView
        by lazy {findViewById(R.id.graph_settings_list) as ExpandableListView}

    val graphSettingsAdapter: GraphSettingsAdapter by lazy { GraphSettingsAdapter(this) }


    override fun onCreate(savedState: Bundle?) {

        super.onCreate(savedState)

        if (intent.extras != null) {
            // Bundle.getLong yields 0 for a missing key, so an extras bundle without these keys
            // sets both range ends to 0.
            val rangeStart = intent.extras!!.getLong("rangeStart")
            val rangeEnd = intent.extras!!.getLong("rangeEnd")
            graphSettingsAdapter.rangeStart.setTime(rangeStart)
            graphSettingsAdapter.rangeEnd.setTime(rangeEnd)
        }

        supportActionBar!!.title = this.getString(R.string.graph_settings_title)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        supportActionBar!!.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window

            // clear FLAG_TRANSLUCENT_STATUS flag:

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );

            window.statusBarColor = this.getResources().getColor(R.color.agsense_dark_green)
        }

        setContentView(R.layout.activity_graph_settings)

        // Passing null removes the expand indicator, since the groups cannot be collapsed.
        graphSettingsList.setGroupIndicator(null)

        // consume group clicks so the groups stay expanded
        graphSettingsList.setOnGroupClickListener{ parent, v, groupPosition, id -> true }

        graphSettingsList.setAdapter(graphSettingsAdapter)

        // Expands each group from 0 to groupCount minus 1, and with no groups the range is empty.
        for (i in 0..graphSettingsAdapter.groupCount-1) {
            graphSettingsList.expandGroup(i)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                checkGraphSettings()
                finishWithResult()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The superclass is not called, because finishWithResult ends the activity itself after the
     * settings check.
     */
    override fun onBackPressed() {

        checkGraphSettings()

        finishWithResult()
    }

    /**
     * Can only send anything when the adapter reports modified settings and tempUnit is a
     * SerialUnit, because any other unit never sets notifyServer.
     */
    fun checkGraphSettings() {

        var notifyServer = false
        val newDefaults = ArrayList<String>()

        //compare the edited soil probe exclusions with the unit's current ones
        if (graphSettingsAdapter.hasModifiedSettings) {

            if (graphSettingsAdapter.tempUnit is SerialUnit) {
                // If either side's probe or exclusions is null, no comparison is made and nothing
                // is sent.
                if ((graphSettingsAdapter.thisUnit as SerialUnit).soilProbe?.exclusions != null && (graphSettingsAdapter.tempUnit as SerialUnit ).soilProbe?.exclusions != null) {

                    // Differing sizes mean the exclusions changed. With equal sizes, each of
                    // thisUnit's exclusions must appear in tempUnit's: for {1, 2} against {2, 3},
                    // 1 is missing, so the server is notified. Repeats are not counted, so {1, 1}
                    // against {1, 2} passes.
                    if ((graphSettingsAdapter.thisUnit as SerialUnit).soilProbe.exclusions.size != (graphSettingsAdapter.tempUnit as SerialUnit ).soilProbe.exclusions.size) {
                        notifyServer = true
                    } else {
                        for (i in (graphSettingsAdapter.thisUnit as SerialUnit).soilProbe.exclusions) {
                            if (!(graphSettingsAdapter.tempUnit as SerialUnit ).soilProbe.exclusions.contains(i)) notifyServer = true
                        }
                    }
                }

                if (notifyServer) {
                    // WMFlag decides which single sums key goes into the defaults list.
                    if ((graphSettingsAdapter.thisUnit as SerialUnit).WMFlag) {
                        newDefaults.add(this.getString(R.string.kPCWatermarkSums))
                    } else {
                        newDefaults.add(this.getString(R.string.kPCSoilMoisutreSums))
                    }
                }

            }
            if (notifyServer) {
                val downloadGraphDefaultsRunnable = RenraRenApplication.SendGraphDefaultsTask(graphSettingsAdapter.tempUnit,newDefaults)
                // The task runs on a new thread that is not awaited, so finishWithResult proceeds
                // at once.
                Thread(downloadGraphDefaultsRunnable).start()
            }
        }
    }

    fun finishWithResult() {
        val resultIntent = intent

        // Without a range change the launching intent goes back as is, including any rangeStart
        // and rangeEnd it arrived with.
        if (graphSettingsAdapter.hasModifiedRange) {
            resultIntent.putExtra("rangeType", RenraRenApplication.dateRangeType.DATE_RANGE_OTHER)
            resultIntent.putExtra("rangeStart", graphSettingsAdapter.rangeStart.getTime())
            resultIntent.putExtra("rangeEnd", graphSettingsAdapter.rangeEnd.getTime())
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()

    }

    /**
     * Smallest screen side in dp: at 1080 by 1920 pixels and density 3.0 that is min(360, 640) =
     * 360.
     */
    val smallestWidthDp: Float
        get() {

            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)


            val widthDp = metrics.widthPixels / metrics.density
            val heightDp = metrics.heightPixels / metrics.density

            val deviceWidth = Math.min(widthDp, heightDp)

            return deviceWidth
        }


}
