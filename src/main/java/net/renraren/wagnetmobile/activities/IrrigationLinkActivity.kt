/*
 * Lets the user choose which pivot controller an irrigation link points to, then hands off to a
 * pressure set-point screen. onCreate reads the link's values from the launching intent into two
 * separate maps on the adapter. It also gathers pivot controllers from every user group and draws
 * an unfiltered list. Each search change refilters that list by alias, recomputes whether an extra
 * row for an unknown serial is shown, and invalidates the menu so that onPrepareOptionsMenu can
 * toggle the Next item. Next forwards the temp map's values to PressureSetPointActivity, and an OK
 * result from it is passed straight back to this activity's caller.
 */
package net.renraren.wagnetmobile.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.adapters.IrrigationLinksAdapter
import net.renraren.wagnetmobile.dataobjects.Unit
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

class IrrigationLinkActivity : AppCompatActivity() {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    val PRESSURE_SET_POINT: Int = 1
    lateinit var searchView: SearchView
    /**
     * Assigned in onCreateOptionsMenu; onPrepareOptionsMenu dereferences it with !!, so it relies
     * on the menu being created first.
     */
    var nextItem: MenuItem? = null
    val linkList: RecyclerView by lazy {
        findViewById(R.id.irrigation_links_recyclerView) as RecyclerView
    }
    val linkAdapter : IrrigationLinksAdapter by lazy {
        IrrigationLinksAdapter(this)
    }
    /**
     * Full unfiltered pivot list; when the search text is empty the adapter's filteredPivots
     * points at this same list object.
     */
    var pivots = ArrayList<Unit>()

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_irrigation_links)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val intent = getIntent()
        // Throws if the activity is started without extras, and the serial is later forced
        // non-null, so callers must supply at least a serial.
        val extras: Bundle = intent.getExtras()!!
        val index = extras.getInt("index")
        val serial = extras.getString("serial")
        val pressureType = extras.getInt("pressure_type")
        val setPoint = extras.getDouble("set_point")
        val centerSetPoint = extras.getDouble("center_set_point")
        val endSetPoint = extras.getDouble("end_set_point")
        val suctionSetPoint = extras.getDouble("suction_set_point")

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        val actionBar = supportActionBar!!
        actionBar.title = getString(R.string.irrigation_links_title)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))
        actionBar.setStackedBackgroundDrawable(ColorDrawable(resources.getColor(R.color.agsense_green)))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = this.resources.getColor(R.color.agsense_dark_green)
        }

        linkList.adapter = linkAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        linkList.addItemDecoration(dividerItemDecoration)

        pivots = ArrayList<Unit>()

        val app : RenraRenApplication? = this.getApplication()  as RenraRenApplication
        val groups : List<UnitGroup> = app!!.userGroups
        // Pivot controllers of every group are concatenated in group order, with no removal of
        // duplicates that appear in more than one group.
        for (group in groups) {
            pivots.addAll(group.pivotControllers)
        }

        // Two distinct HashMaps start with equal values, so a change to one does not show in the
        // other; only tempIrrigationLink is read when Next is pressed.
        val thisLink : HashMap<String, Any> = HashMap<String, Any>()
        thisLink.put("index", index)
        thisLink.put("serial", serial!!)
        thisLink.put("pressure_type", pressureType)
        thisLink.put("set_point", setPoint)
        thisLink.put("center_set_point", centerSetPoint)
        thisLink.put("end_set_point", endSetPoint)
        thisLink.put("suction_set_point", suctionSetPoint)
        linkAdapter.thisIrrigationLink = thisLink

        val tempLink : HashMap<String, Any> = HashMap<String, Any>()
        tempLink.put("index", index)
        tempLink.put("serial", serial)
        tempLink.put("pressure_type", pressureType)
        tempLink.put("set_point", setPoint)
        tempLink.put("center_set_point", centerSetPoint)
        tempLink.put("end_set_point", endSetPoint)
        tempLink.put("suction_set_point", suctionSetPoint)
        linkAdapter.tempIrrigationLink = tempLink

        // Fills the adapter and sets addTempLinkRow before any search text exists.
        updateFilteredPivots("")

        // Add Search
        searchView = findViewById(R.id.search_view) as SearchView

        searchView.setOnClickListener {
            searchView.setIconified(false)
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                updateFilteredPivots(newText)

                // Forces onPrepareOptionsMenu to run again so Next visibility follows the new
                // filtered list.
                supportInvalidateOptionsMenu()

                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                updateFilteredPivots(query)
                // Submitting returns true to mark the query handled, while typing returns false
                // and leaves default SearchView behaviour.
                searchView.clearFocus()

                supportInvalidateOptionsMenu()

                return true
            }
        })

        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                updateFilteredPivots("")

                supportInvalidateOptionsMenu()

                return false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        getMenuInflater().inflate(R.menu.activity_irrigation_link, menu)
        nextItem = menu.findItem(R.id.menu_irrigation_link_next)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) : Boolean {
        // Next appears only while the temp link's unit survives the filter, so the user cannot
        // continue with a unit that is hidden from the list.
        nextItem!!.isVisible = filteredPivotsContainsUnit()

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item == nextItem) {
            presentPressurSetPointActivity()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result is relayed unchanged to this activity's caller and the screen closes; any
        // other result leaves the user on this list.
        if (requestCode == PRESSURE_SET_POINT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    fun updateFilteredPivots(text: String) {
        // A fresh list is needed here because the empty-text branch below assigns pivots itself,
        // and adding to it would grow the master list.
        linkAdapter.filteredPivots = ArrayList<Unit>()

        if (text.length == 0) {
            linkAdapter.filteredPivots = pivots
            linkAdapter.thisLinkFiltered = false
        } else {
            for (pivot in pivots) {
                val alias : String = pivot.alias

                // Case-sensitive substring match: text "Pivot" keeps alias "North Pivot" but not
                // "north pivot".
                if (alias.contains(text)) {
                    linkAdapter.filteredPivots.add(pivot)
                }
            }
        }

        // Only for a serial that no known unit has, the extra row is hidden when the serial lacks
        // the text; serial "A123" stays for "12" and is filtered for "B". For a known unit the
        // flag keeps its previous value.
        if (!unitExists()) {
            linkAdapter.thisLinkFiltered = !(linkAdapter.thisIrrigationLink.get("serial") as String).contains(text)
        }

        linkAdapter.addTempLinkRow = addTempLinkRow()
        linkAdapter.notifyDataSetChanged()
    }

    fun unitExists() : Boolean {
        val serial : String = linkAdapter.thisIrrigationLink.get("serial")  as String
        // An empty serial counts as existing, so no extra row is offered for a blank link.
        if (serial.length == 0) {
            return true
        }

        val app : RenraRenApplication = this.getApplication() as RenraRenApplication
        val pivot : Unit? = app.getUnitWithSerial(serial)
        return pivot != null
    }

    /**
     * Scans the whole list without stopping early, returning true if any pivot's serial equals the
     * temp link's serial.
     */
    fun filteredPivotsContainsUnit() : Boolean {
        val tempLinkSerial : String = linkAdapter.tempIrrigationLink.get("serial") as String
        var result = false
        for (pivot : Unit in linkAdapter.filteredPivots) {
            if (pivot.serial == tempLinkSerial) {
                result = true
            }
        }

        return result
    }

    fun addTempLinkRow() : Boolean {
        // The extra row is shown only for a serial that matches no known unit and that the current
        // search has not filtered out.
        return !unitExists() && !linkAdapter.thisLinkFiltered
    }

    fun presentPressurSetPointActivity() {

        val intent = Intent(this, PressureSetPointActivity::class.java)
        val serial : String = linkAdapter.tempIrrigationLink.get("serial") as String
        // These defaults are used when the serial matches no unit: field commander type and
        // configuration not allowed.
        var linkUnitType = RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE
        var allowsConfig = false

        val app = this.getApplication() as RenraRenApplication
        val pivot = app.getUnitWithSerial(serial)
        if (pivot != null) {
            linkUnitType = pivot.unitType
            allowsConfig = pivot.allowsConfig()
        }

        // The casts require the map to hold the types stored in onCreate, an Int index and Double
        // set points; other types throw ClassCastException.
        intent.putExtra("index", linkAdapter.tempIrrigationLink.get("index") as Int)
        intent.putExtra("serial", linkAdapter.tempIrrigationLink.get("serial") as String)
        intent.putExtra("pressure_type", linkAdapter.tempIrrigationLink.get("pressure_type") as Int)
        intent.putExtra("set_point", linkAdapter.tempIrrigationLink.get("set_point") as Double)
        intent.putExtra("center_set_point", linkAdapter.tempIrrigationLink.get("center_set_point") as Double)
        intent.putExtra("end_set_point", linkAdapter.tempIrrigationLink.get("end_set_point") as Double)
        intent.putExtra("suction_set_point", linkAdapter.tempIrrigationLink.get("suction_set_point") as Double)
        intent.putExtra("linkUnitType", linkUnitType)
        intent.putExtra("allowsConfig", allowsConfig)

        startActivityForResult(intent, PRESSURE_SET_POINT)
    }
}
