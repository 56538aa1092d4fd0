/*
 * Shows the pressure set points of one irrigation link and hands the edited values back to the
 * screen that launched it. onCreate reads the link's fields from the launching intent's extras and
 * copies them into a mutable map that the adapter holds as tempIrrigationLink. It also gives the
 * adapter the unit type, the config flag and the application's current unit. When the done item is
 * chosen, finishWithResult reads the same keys back out of that map, writes them onto the
 * launching intent and returns it with RESULT_OK. The up button finishes without setting a result,
 * so the caller gets the default cancelled code.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.PressureSetPointAdapter
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import java.util.HashMap

class PressureSetPointActivity : AppCompatActivity() {
    /**
     * Set in onCreateOptionsMenu and dereferenced with !! in onPrepareOptionsMenu, so it relies on
     * the menu having been created before it is prepared.
     */
    var doneItem: MenuItem? = null

    /**
     * Lazy so that findViewById runs only after setContentView; touching this earlier would cast
     * null and throw.
     */
    val setPointList: RecyclerView by lazy {
        findViewById<View>(R.id.set_point_recyclerView) as RecyclerView
    }

    val setPointAdapter: PressureSetPointAdapter by lazy {
        PressureSetPointAdapter(this)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        setContentView(R.layout.activity_pressure_set_point)
        // Phones are locked to portrait, while tablets may rotate freely.
        if (!resources.getBoolean(R.bool.isTablet)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val intent = getIntent()
        // The screen must be launched with extras; without them !! throws here.
        val extras = intent.extras!!

        // getInt and getDouble fall back to 0 when a key is missing, so absent numbers become 0 or
        // 0.0 rather than failing.
        val index = extras.getInt("index")
        val serial = extras.getString("serial")
        val pressure_type = extras.getInt("pressure_type")
        val set_point = extras.getDouble("set_point")
        val center_set_point = extras.getDouble("center_set_point")
        val end_set_point = extras.getDouble("end_set_point")
        val suction_set_point = extras.getDouble("suction_set_point")
        // The unit type must be present and of this exact type, or the cast throws.
        val unitType = extras.get("linkUnitType") as RenraRenApplication.unitTypeNumber
        val allowsConfig = extras.getBoolean("allowsConfig")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Configure the action bar
        val actionBar = supportActionBar!!
        actionBar.title = (getString(R.string.link_title) + " " + index.toString())
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(getResources().getColor(R.color.agsense_green)))

        actionBar.setStackedBackgroundDrawable(ColorDrawable(getResources().getColor(R.color.agsense_green)))

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.agsense_dark_green)
        }

        // First use of the lazy adapter creates it here, before its properties are set below.
        setPointList.adapter = setPointAdapter
        setPointAdapter.linkUnitType = unitType

        setPointAdapter.allowsConfig = allowsConfig

        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        setPointList.addItemDecoration(decoration)

        val thisIrrigation = HashMap<String, Any>()
        thisIrrigation["index"] = index
        // The serial arrives as a string but is held as an Int while editing; for example "1042"
        // becomes 1042, and a non-numeric string throws NumberFormatException.
        thisIrrigation["serial"] = serial!!.toInt()
        thisIrrigation["pressure_type"] = pressure_type
        thisIrrigation["set_point"] = set_point
        thisIrrigation["center_set_point"] = center_set_point
        thisIrrigation["end_set_point"] = end_set_point
        thisIrrigation["suction_set_point"] = suction_set_point

        setPointAdapter.tempIrrigationLink = thisIrrigation

        // Set the App Units to be used for proper indications
        val thisApp = application as RenraRenApplication
        // Throws unless the application's current unit is a ValleyPumpController.
        setPointAdapter.thisUnit = thisApp.currentUnit as ValleyPumpController
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_pressure_set_point, menu)

        doneItem = menu.findItem(R.id.menu_pressure_set_point_done)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The done action appears only when configuration is allowed.
        doneItem!!.setVisible(setPointAdapter.allowsConfig)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item == doneItem) {
            finishWithResult()
        }

        // Both branches still fall through to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    fun finishWithResult() {
        // Take the current parameters of the Link and return them to the index location
        val data = intent

        // These casts expect the map to keep the types stored in onCreate, with Int for index and
        // pressure_type and Double for set points; any other type throws ClassCastException.
        var thisParam = setPointAdapter.tempIrrigationLink["index"] as Int
        data.putExtra("index", thisParam)

        // The serial is kept as a number while editing, but returned as a string
        var serial = setPointAdapter.tempIrrigationLink["serial"]!!.toString()

        data.putExtra("serial", serial)

        thisParam = setPointAdapter.tempIrrigationLink["pressure_type"] as Int
        data.putExtra("pressure_type", thisParam)

        var thisSetPoint = setPointAdapter.tempIrrigationLink["set_point"] as Double
        data.putExtra("set_point", thisSetPoint)

        var thisCenterSetPoint = setPointAdapter.tempIrrigationLink["center_set_point"] as Double
        data.putExtra("center_set_point", thisCenterSetPoint)

        var thisEndSetPoint = setPointAdapter.tempIrrigationLink["end_set_point"] as Double
        data.putExtra("end_set_point", thisEndSetPoint)

        var thisSuctionSetPoint = setPointAdapter.tempIrrigationLink["suction_set_point"] as Double
        data.putExtra("suction_set_point", thisSuctionSetPoint)

        setResult(Activity.RESULT_OK, data)

        finish()
    }
}
