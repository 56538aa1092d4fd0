/*
 * Edits map settings: selected group ids, a rain layer choice and flags for pins and a rain
 * section. onCreate reads the application's user groups and the caller's current values from the
 * intent extras, styles the action bar and status bar, then shows a MapSettingsAdapter in an
 * ExpandableListView with every group expanded. Pressing Up returns the selected groups, rain
 * layer and pin flag to the caller as a RESULT_OK intent.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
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
import net.renraren.wagnetmobile.adapters.MapSettingsAdapter
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class MapSettingsActivity : AppCompatActivity() {

    val mapSettingsList by lazy { findViewById(R.id.map_settings_list) as ExpandableListView }
    val mapSettingsAdapter by lazy { MapSettingsAdapter(this) }
    var userGroups = ArrayList<UnitGroup>()
    var selectedGroups = ArrayList<Int>()
    /**
     * Defaults to 1, the same value used when the rainLayerSelection extra is missing.
     */
    var rainLayerSelection = 1
    var canShowPins = false
    var shouldShowRainSection = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = application as RenraRenApplication
        this.userGroups = context.userGroups

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // If extras exist but lack selectedGroups, the null from getIntegerArrayList fails
            // this cast and onCreate throws.
            this.selectedGroups = extras.getIntegerArrayList("selectedGroups") as ArrayList<Int>
            this.rainLayerSelection = extras.getInt("rainLayerSelection", 1)
            this.shouldShowRainSection = extras.getBoolean("shouldShowRainSection", false)
            this.canShowPins = extras.getBoolean("canShowPins", false)
        }

        // Narrow screens are locked to portrait; for example, 1080x1920 px at density 3.0 gives
        // 360 dp, which is below 550.
        if (smallestWidthDp < 550) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.map_settings_title)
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

        // The lazy mapSettingsList must first be read after this call, because findViewById before
        // the layout is set finds no view and the cast would fail.
        setContentView(R.layout.activity_map_settings)

        mapSettingsList.setGroupIndicator(null)
        // Returning true consumes group clicks, so the groups expanded below cannot be collapsed
        // by tapping.
        mapSettingsList.setOnGroupClickListener { _, _, _, _ -> true }
        mapSettingsList.setAdapter(mapSettingsAdapter)

        // Runs up to the adapter's groupCount, so every group starts expanded.
        for (i in 0 until mapSettingsAdapter.groupCount) {
            mapSettingsList.expandGroup(i)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        val intent = Intent(this, GlanceActivity::class.java)
        intent.putIntegerArrayListExtra("selectedGroups", selectedGroups)
        intent.putExtra("rainLayerSelection", rainLayerSelection)
        intent.putExtra("canShowPins", canShowPins)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Converts both screen dimensions from pixels to dp and takes the smaller, so the value does
     * not change with orientation.
     */
    val smallestWidthDp: Float
        get() {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val widthPixels = metrics.widthPixels
            val heightPixels = metrics.heightPixels
            val density = metrics.density
            return Math.min(widthPixels / density, heightPixels / density)
        }

}
