package net.renraren.wagnetmobile.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.reflect.KProperty0

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.EditorActivity
import net.renraren.wagnetmobile.adapters.PivotTableAdapter
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable
import net.renraren.wagnetmobile.dataobjects.EndgunTable
import net.renraren.wagnetmobile.dataobjects.FieldCommander
import net.renraren.wagnetmobile.dataobjects.IconLink
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.PrecisionLink
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType
import net.renraren.wagnetmobile.dataobjects.SpeedTable
import net.renraren.wagnetmobile.dataobjects.TrackerSP
import net.renraren.wagnetmobile.dataobjects.UnitGroup
import net.renraren.wagnetmobile.dataobjects.VFDTable
import net.renraren.wagnetmobile.views.InteractiveMapView
import net.renraren.wagnetmobile.views.PivotTableHeaderView
import net.renraren.wagnetmobile.views.ValueDisplayView

/**
 * True once the lateinit property behind a bound reference holds a value.
 */
private fun KProperty0<*>.isSet(): Boolean {
    return try {
        get()
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }
}

/**
 * EditorActivity's editor. In table mode it edits tempTable, a copy of thisTable, on the locked
 * map (touch sets the selected start or stop angle) and through its rows (PivotTableAdapter, whose
 * delegate it is) and the ValueDisplayView; showConfirmationAlert sends it. For stop-in-slot, dual
 * stop-in-slot and auto-reverse it edits tempAngle and tempAngle2, which
 * EditorActivity.updatePendingCommands queues on tempUnit, the unit copy the widgets share.
 */
class EditorFragment : Fragment() {

    var commandType = pendingCommandType.PC_SPEED_TABLE

    /**
     * Setting the type applies it to the editor through setType.
     */
    var type: pendingCommandType
        get() = commandType
        @JvmName("changeType") set(value) = setType(value)

    lateinit var thisTable: PivotTable
    lateinit var tempTable: PivotTable

    /**
     * The table to edit. The edits go to a copy; a new table while the map is shown is applied at
     * once (EditorActivity sets the table from the options screen that way).
     */
    var table: PivotTable
        get() = thisTable
        set(value) {
            thisTable = value
            getTempTableRef1(this).set(value.copy())
            if (pivotMap != null) {
                setType(commandType)
            }
        }

    var thisUnit: PivotController? = null
    var tempUnit: PivotController? = null
    var tempAngle: Double? = null
    var tempAngle2: Double? = null
    /** Tables are edited in table mode; the angle commands edit the unit's angles instead. */
    val isInTableMode: Boolean
        get() = commandType != pendingCommandType.PC_STOP_IN_SLOT_ANGLE && commandType != pendingCommandType.PC_DUAL_SIS_ANGLE && commandType != pendingCommandType.PC_AUTO_REVERSE
    var saveOnly = false

    var mapView: MapView? = null
    var pivotMap: GoogleMap? = null
    lateinit var mapLayout: InteractiveMapView
    lateinit var myLocationButton: ImageButton
    lateinit var optionsButton: ImageButton
    lateinit var valueDisplayView: ValueDisplayView
    lateinit var tableLayout: LinearLayout
    lateinit var headerView: PivotTableHeaderView
    lateinit var tableList: ListView
    var pivotTableAdapter: PivotTableAdapter? = null
    var selectedTextView: TextView? = null
    var tableOverlay: GroundOverlay? = null
    var editOverlay: GroundOverlay? = null

    /**
     * -1 means nothing selected. Columns as in PivotTableAdapter: 0 start, 1 stop, 2 and 3 the
     * values. Outside table mode column 0 is tempAngle and 1 is tempAngle2.
     */
    var selectedRow = -1
    var selectedColumn = -1

    var locationManager: LocationManager? = null
    val locationListener = LocationListener { location ->
        pivotMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        stopLocationManager()
    }

    val valueFormat = DecimalFormat("#,##0.##")

    /**
     * The answer to a table send: kTableSentBroadcast from the old API, kCommandBroadcast from the
     * new one.
     */
    private val tableSentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == getString(R.string.kTableSentBroadcast)) {
                showTableResponseAlert(intent.getIntExtra("returned", -1), intent.getStringExtra("errorCode"))
            } else {
                showTableResponseAlert(if (intent.getBooleanExtra("good", false)) 1 else -1, intent.getStringExtra("error"))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_editor, container, false)
        val app = requireActivity().application as RenraRenApplication
        thisUnit = app.currentUnit as PivotController
        tempUnit = app.tempUnit as PivotController

        myLocationButton = view.findViewById(R.id.editor_location_button)
        optionsButton = view.findViewById(R.id.editor_options_button)
        optionsButton.setOnClickListener { (requireActivity() as EditorActivity).presentEditorOptionsActivity() }
        valueDisplayView = view.findViewById(R.id.editor_value_display)
        tableLayout = view.findViewById(R.id.editor_table_layout)
        headerView = view.findViewById(R.id.editor_table_header)
        tableList = view.findViewById(R.id.editor_table_list)
        setupValueDisplayButtons()

        // The map goes under the buttons of its container.
        mapLayout = InteractiveMapView(requireContext())
        mapLayout.thisUnit = thisUnit
        mapLayout.tempUnit = tempUnit
        view.findViewById<FrameLayout>(R.id.editor_map_container).addView(mapLayout, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mapView = mapLayout.mapView
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(InitMapViewCallback(this))
        return view
    }

    override fun onStart() {
        super.onStart()
        val manager = LocalBroadcastManager.getInstance(requireContext())
        manager.registerReceiver(tableSentReceiver, IntentFilter(getString(R.string.kTableSentBroadcast)))
        manager.registerReceiver(tableSentReceiver, IntentFilter(getString(R.string.kCommandBroadcast)))
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(tableSentReceiver)
    }

    fun tableIsInitialized(): Boolean {
        return TableIsInitializedTempTable(this).isSet()
    }

    /**
     * Applies the command type: the table and its rows in table mode, otherwise the unit's angles.
     * Called once the map is ready, and again when the type or the table is set.
     */
    fun setType(type: pendingCommandType) {
        commandType = type
        val unit = tempUnit ?: return

        selectedRow = -1
        selectedColumn = 0
        if (isInTableMode) {
            // The table comes after the map when EditorActivity starts.
            if (!getTempTableRef2(this).isSet()) {
                return
            }
            tableLayout.visibility = View.VISIBLE
            headerView.unitType = unit.unitType
            if (thisTable is VFDTable) headerView.unitString = (thisTable as VFDTable).vfdUnitString
            headerView.setType(thisTable.type)

            // The rows show the adapter's copy of the table, so that copy becomes tempTable. The
            // first row drawn selects its start (fieldSelected).
            val adapter = PivotTableAdapter(requireContext(), R.layout.pivot_table_adapter_2column, thisTable)
            adapter.thisUnit = unit
            adapter.pivotTableDelegate = this
            adapter.inEditMode = true
            getTempTableRef3(this).set(adapter.tempTable)
            pivotTableAdapter = adapter
            tableList.adapter = adapter
            valueDisplayView.showEditButtons()
        } else {
            tableLayout.visibility = View.GONE
            tempAngle2 = null
            when (type) {
                pendingCommandType.PC_STOP_IN_SLOT_ANGLE -> tempAngle = unit.stopAtAngle
                pendingCommandType.PC_DUAL_SIS_ANGLE -> if (unit is FieldCommander) {
                    tempAngle = unit.dualSISAngle
                    tempAngle2 = unit.dualSISAngle2
                } else if (unit is IconLink) {
                    tempAngle = unit.dualSISAngle
                    tempAngle2 = unit.dualSISAngle2
                }
                else -> if (unit is FieldCommander) {
                    tempAngle = unit.fwdAngle
                    tempAngle2 = unit.revAngle
                } else if (unit is IconLink) {
                    tempAngle = unit.fwdAngle
                    tempAngle2 = unit.revAngle
                }
            }
            valueDisplayView.hideEditButtons()
            if (tempAngle2 != null) {
                valueDisplayView.showArrowButtons()
            }
            setupValueDisplayView()
        }

        // The region is set once the views have their new sizes.
        mapView?.viewTreeObserver?.addOnGlobalLayoutListener(MapRegionLayoutListener(this, getUnitGroup(), getMapMargin()))
        updateMapOverlays()
    }

    fun getUnitGroup(): UnitGroup {
        val group = UnitGroup(requireContext(), 0)
        group.insertUnit(tempUnit)
        return group
    }

    /**
     * DEFAULT_MAP_MARGIN is in dp; the bounds padding is in pixels.
     */
    fun getMapMargin(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.DEFAULT_MAP_MARGIN.toFloat(), resources.displayMetrics).toInt()
    }

    fun updateMapRegion() {
        val group = getUnitGroup()
        val mapMargin = getMapMargin()
        try {
            pivotMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(group.mapRegion, mapMargin))
            setMyLocationButtonVisibility()
        } catch (err: IllegalStateException) {
            // Not laid out yet: move the camera after the layout pass.
            mapView?.viewTreeObserver?.addOnGlobalLayoutListener(UpdateMapRegionGlobalLayoutListener(this, group, mapMargin))
        }
    }

    /**
     * The overlays' centre: the pin of a circle, the middle of a lateral. 0,0 counts as unset.
     */
    fun getOverlayCenter(): LatLng {
        val location = tempUnit!!.overlayLocation
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            return LatLng(RenraRenApplication.DEFAULT_LATITUDE, RenraRenApplication.DEFAULT_LONGITUDE)
        }
        return LatLng(location.latitude, location.longitude)
    }

    /**
     * A circle's diameter (1300 ft when the length is unknown), or a lateral's larger extent, in
     * meters.
     */
    fun getMapSizeInMeters(): Double {
        val unit = tempUnit!!
        if (unit.lateral == lateralType.CIRCLE) {
            val pivotLength = if (unit.pivotLength != 0.0) unit.pivotLength else 1300.0
            return RenraRenApplication.FEET2METERS * pivotLength * 2
        }
        val latRange = Math.abs((unit.maxLatitude - unit.minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE)
        val lonRange = Math.abs((unit.maxLongitude - unit.minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(unit.maxLatitude))
        return max(latRange, lonRange)
    }

    /**
     * Table overlays use the middle half of their bitmap, so they span twice the unit's size.
     */
    fun addTableOverlay(bitmap: Bitmap) {
        tableOverlay = pivotMap?.addGroundOverlay(GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(getOverlayCenter(), (getMapSizeInMeters() * 2).toFloat()))
    }

    fun addSpeedOverlays() {
        if (AddSpeedOverlaysThisTable(this).isSet() && AddSpeedOverlaysTempTable(this).isSet()) {
            addTableOverlay(tempUnit!!.drawSpeedTableOverlayBitmap(tempTable as SpeedTable))
        }
    }

    fun addEndgunOverlays() {
        if (AddEndgunOverlaysThisTable(this).isSet() && AddEndgunOverlaysTempTable(this).isSet()) {
            addTableOverlay(tempUnit!!.drawEndgunTableOverlayBitmap(tempTable as EndgunTable))
        }
    }

    fun addVfdOverlays() {
        if (AddVfdOverlaysThisTable(this).isSet() && AddVfdOverlaysTempTable(this).isSet()) {
            addTableOverlay(tempUnit!!.drawVFDTableOverlayBitmap(tempTable as VFDTable))
        }
    }

    /**
     * Redraws the table's overlay (table mode) and the overlay of the value being edited.
     */
    fun updateMapOverlays() {
        tableOverlay?.remove()
        tableOverlay = null
        // Without the map (not ready yet) there is nothing to draw on: setType runs again once it is.
        if (isInTableMode && tableIsInitialized() && pivotMap != null) {
            when (thisTable.type) {
                pivotTableType.PIVOT_TABLE_ENDGUN, pivotTableType.PIVOT_TABLE_ENDGUN_2, pivotTableType.PIVOT_TABLE_ENDGUN_3,
                pivotTableType.PIVOT_TABLE_ENDGUN_4, pivotTableType.PIVOT_TABLE_AUX_RELAY_1, pivotTableType.PIVOT_TABLE_AUX_RELAY_2 -> addEndgunOverlays()
                pivotTableType.PIVOT_TABLE_SPEED, pivotTableType.PIVOT_TABLE_RATE, pivotTableType.PIVOT_TABLE_SPEED_RATE,
                pivotTableType.PIVOT_TABLE_BASE_RATE, pivotTableType.PIVOT_TABLE_AUXILIARY -> addSpeedOverlays()
                pivotTableType.PIVOT_TABLE_VFD -> addVfdOverlays()
                else -> {}
            }
        }
        redrawMapOverlaysForAngle(getTemporaryValue())
    }

    /**
     * The edit overlay fills its bitmap, so it spans the unit's size: in table mode the selected
     * row's section with a line at the edited angle, otherwise the unit's range with the angles
     * (the one being edited in red).
     */
    fun redrawMapOverlaysForAngle(angle: Double) {
        editOverlay?.remove()
        editOverlay = null
        val unit = tempUnit ?: return
        if (pivotMap == null) return
        val bitmap: Bitmap
        if (isInTableMode) {
            if (!RedrawMapOverlaysForAngleTempTable(this).isSet() || selectedRow < 0) {
                return
            }
            bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Each draw… call restores the canvas saved before it.
            canvas.save()
            val sectionColor = Color.argb(128, 255, 255, 0)
            if (tempTable is EndgunTable) {
                unit.drawEndgunLineOverlayBitmap(canvas, tempTable.starts[selectedRow], tempTable.stops[selectedRow], sectionColor)
            } else {
                unit.drawPivotSectionOverlayBitmap(canvas, tempTable.starts[selectedRow], tempTable.stops[selectedRow], sectionColor)
            }
            if (selectedColumn < 2) {
                unit.drawPivotLineOverlayBitmap(canvas, angle, Color.RED, 0)
            }
        } else {
            bitmap = unit.drawAngleEditorOverlayBitmap()
            val canvas = Canvas(bitmap)
            canvas.save()
            val other = if (selectedColumn == 1) tempAngle else tempAngle2
            if (other != null) {
                unit.drawPivotLineOverlayBitmap(canvas, other, Color.BLUE, 0)
            }
            unit.drawPivotLineOverlayBitmap(canvas, angle, Color.RED, 0)
        }
        editOverlay = pivotMap?.addGroundOverlay(GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(getOverlayCenter(), getMapSizeInMeters().toFloat()))
    }

    /**
     * The speed column of speed and speed-rate tables.
     */
    fun isSpeedField(): Boolean {
        return IsSpeedFieldThisTable(this).isSet() && selectedColumn == 2
                && (thisTable.type == pivotTableType.PIVOT_TABLE_SPEED || thisTable.type == pivotTableType.PIVOT_TABLE_SPEED_RATE)
    }

    /**
     * The rate column: the third of rate and aux tables, the fourth of speed-rate and base-rate
     * tables.
     */
    fun isRateField(): Boolean {
        return IsRateFieldThisTable(this).isSet()
                && ((selectedColumn == 2 && (thisTable.type == pivotTableType.PIVOT_TABLE_RATE || thisTable.type == pivotTableType.PIVOT_TABLE_AUXILIARY))
                || (selectedColumn == 3 && (thisTable.type == pivotTableType.PIVOT_TABLE_SPEED_RATE || thisTable.type == pivotTableType.PIVOT_TABLE_BASE_RATE)))
    }

    /**
     * The base column (percent of the base rate) of base-rate tables.
     */
    fun isBaseField(): Boolean {
        return IsBaseFieldThisTable(this).isSet() && selectedColumn == 2 && thisTable.type == pivotTableType.PIVOT_TABLE_BASE_RATE
    }

    /**
     * The selected value: an angle or distance, a speed or base in percent, a rate in inches, a
     * VFD frequency or flow rate.
     */
    fun getTemporaryValue(): Double {
        if (!isInTableMode) {
            return (if (selectedColumn == 1) tempAngle2 else tempAngle) ?: 0.0
        }
        if (!GetTemporaryValueThisTable(this).isSet() || !GetTemporaryValueTempTable(this).isSet() || selectedRow < 0) {
            return 0.0
        }
        val row = selectedRow
        return when {
            selectedColumn == 0 -> tempTable.starts[row]
            selectedColumn == 1 -> tempTable.stops[row]
            isSpeedField() -> (tempTable as SpeedTable).speeds[row]
            isRateField() -> (tempTable as SpeedTable).rates[row]
            isBaseField() -> (tempTable as SpeedTable).bases[row]
            selectedColumn == 2 -> (tempTable as VFDTable).frequencies[row]
            else -> (tempTable as VFDTable).getVFDFlowRateForFrequency((tempTable as VFDTable).frequencies[row])
        }
    }

    /**
     * Writes the selected value, keeping the row's other values in step: a speed sets the rate, a
     * rate the speed (or the base), a base the rate, a flow rate the frequency. Speeds and bases
     * stay within 0..100, angles within the unit's range.
     */
    fun setTemporaryValue(value: Double) {
        val unit = tempUnit!!
        val isAngle = !isInTableMode || selectedColumn < 2
        val newValue = if (isAngle) unit.getClosestAngleToAngle(value) else value
        if (!isInTableMode) {
            if (selectedColumn == 1) tempAngle2 = newValue else tempAngle = newValue
        } else if (selectedRow >= 0) {
            val row = selectedRow
            when {
                selectedColumn == 0 -> tempTable.starts[row] = newValue
                selectedColumn == 1 -> tempTable.stops[row] = newValue
                isSpeedField() -> {
                    val speedTable = tempTable as SpeedTable
                    speedTable.speeds[row] = min(100.0, max(0.0, newValue))
                    speedTable.rates[row] = unit.getRateForSpeed(speedTable.speeds[row])
                }
                isRateField() -> {
                    val speedTable = tempTable as SpeedTable
                    speedTable.rates[row] = if (unit is PrecisionLink) unit.getRoundedRate(newValue) else newValue
                    if (speedTable.type == pivotTableType.PIVOT_TABLE_BASE_RATE) {
                        speedTable.bases[row] = unit.getBaseChangeForRate(speedTable, speedTable.rates[row])
                    } else {
                        speedTable.speeds[row] = min(100.0, unit.getSpeedForRate(speedTable.rates[row]))
                    }
                }
                isBaseField() -> {
                    val speedTable = tempTable as SpeedTable
                    speedTable.bases[row] = min(100.0, max(0.0, newValue))
                    speedTable.rates[row] = speedTable.currentBaseRate * speedTable.bases[row] / 100.0
                }
                selectedColumn == 2 -> (tempTable as VFDTable).frequencies[row] = newValue
                else -> (tempTable as VFDTable).frequencies[row] = (tempTable as VFDTable).getVFDFrequencyForFlowRate(newValue)
            }
            pivotTableAdapter?.notifyDataSetChanged()
        }
        updateMapOverlays()
    }

    fun setupValueDisplayButtons() {
        valueDisplayView.minusButton.setOnClickListener {
            valueDisplayView.decrementValue()
            setTemporaryValue(valueDisplayView.getSliderValue())
            showValue()
        }
        valueDisplayView.plusButton.setOnClickListener {
            valueDisplayView.incrementValue()
            setTemporaryValue(valueDisplayView.getSliderValue())
            showValue()
        }
        valueDisplayView.previousButton.setOnClickListener { moveSelection(-1) }
        valueDisplayView.nextButton.setOnClickListener { moveSelection(1) }
        valueDisplayView.valueSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    setTemporaryValue(valueDisplayView.getSliderValue())
                    valueDisplayView.textField.setText(valueFormat.format(getTemporaryValue()))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        valueDisplayView.textField.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                try {
                    setTemporaryValue(NumberFormat.getInstance().parse(textView.text.toString())!!.toDouble())
                } catch (e: ParseException) {
                }
                showValue()
            }
            false
        }
    }

    /**
     * Sets the ValueDisplayView's range and step for the selected value and shows it.
     */
    fun setupValueDisplayView() {
        val unit = tempUnit ?: return
        val table = if (SetupValueDisplayViewTempTable(this).isSet()) tempTable else null
        var minValue = 0.0
        var maxValue = 100.0
        var precision = 1.0
        if (!isInTableMode || selectedColumn < 2) {
            if (unit.lateral == lateralType.CIRCLE) {
                minValue = unit.graphicalMin
                maxValue = unit.graphicalMax
                if (minValue == maxValue) {
                    minValue = 0.0
                    maxValue = 360.0
                }
                if ((isInTableMode && table?.hasFractionalAngles == true) || (!isInTableMode && unit.usesFractionalAngles())) {
                    precision = 0.1
                }
            } else {
                maxValue = unit.travelDistance
            }
        } else if (isSpeedField()) {
            if ((table as SpeedTable).hasFractionalSpeeds) {
                precision = 0.1
            }
        } else if (isRateField()) {
            maxValue = if (unit.maxRate > 0) unit.maxRate else 10.0
            precision = 0.01
        } else if (!isBaseField() && table is VFDTable) {
            if (selectedColumn == 2) {
                minValue = table.vfdFrequencyMin
                maxValue = table.vfdFrequencyMax
            } else {
                minValue = table.vfdFlowRateMin
                maxValue = table.vfdFlowRateMax
            }
        }
        valueDisplayView.setSliderBounds(minValue, maxValue, precision)
        valueDisplayView.minLabel.text = valueFormat.format(minValue)
        valueDisplayView.maxLabel.text = valueFormat.format(maxValue)
        showValue()
    }

    fun showValue() {
        val value = getTemporaryValue()
        valueDisplayView.setSliderValue(value)
        valueDisplayView.textField.setText(valueFormat.format(value))
    }

    /**
     * The arrows step through the fields row by row in table mode, and between the two angles
     * otherwise.
     */
    fun moveSelection(step: Int) {
        if (!isInTableMode) {
            selectedColumn = 1 - selectedColumn
            setupValueDisplayView()
            redrawMapOverlaysForAngle(getTemporaryValue())
            return
        }
        if (!tableIsInitialized() || selectedRow < 0) {
            return
        }
        val numColumns = tempTable.numColumns
        val numFields = tempTable.numPopulatedEntries * numColumns
        val field = (selectedRow * numColumns + selectedColumn + step + numFields) % numFields
        fieldSelected(field / numColumns, field % numColumns)
    }

    /***************************************************************
     * PivotTableAdapter's delegate
     ***************************************************************/

    fun fieldSelected(row: Int, column: Int) {
        if (!getTempTableRef4(this).isSet()) {
            return
        }
        selectedRow = row
        selectedColumn = column
        pivotTableAdapter?.selectedRow = row
        pivotTableAdapter?.selectedColumn = column
        pivotTableAdapter?.notifyDataSetChanged()
        setupValueDisplayView()
        redrawMapOverlaysForAngle(getTemporaryValue())
    }

    fun setSelectedLabel(label: TextView) {
        selectedTextView = label
    }

    /**
     * A new row starts at the last row's stop, runs to the end of the unit's range and copies the
     * last row's values.
     */
    fun addRow() {
        val row = tempTable.numPopulatedEntries
        if (row >= tempTable.numEntries) {
            return
        }
        val unit = tempUnit!!
        tempTable.starts[row] = tempTable.stops[row - 1]
        if (unit.lateral != lateralType.CIRCLE) {
            tempTable.stops[row] = unit.travelDistance
        } else if (unit.graphicalMin == unit.graphicalMax) {
            tempTable.stops[row] = 360.0
        } else {
            tempTable.stops[row] = unit.graphicalMax
        }
        val table = tempTable
        if (table is SpeedTable) {
            table.speeds[row] = table.speeds[row - 1]
            table.rates[row] = table.rates[row - 1]
            table.bases[row] = table.bases[row - 1]
        } else if (table is VFDTable) {
            table.frequencies[row] = table.frequencies[row - 1]
        }
    }

    fun rowAdded() {
        val row = tempTable.numPopulatedEntries - 1
        fieldSelected(row, 0)
        tableList.setSelection(row)
        updateMapOverlays()
    }

    /***************************************************************
     * Touch on the map
     ***************************************************************/

    /**
     * A touch on a circle's map sets the selected angle to the angle from the pivot to the
     * finger. Outside table mode a new touch picks the nearer of the two angles; in table mode a
     * touch while a value is selected selects the row under the finger.
     */
    fun handleTouch(event: MotionEvent, up: Boolean = false) {
        val map = pivotMap ?: return
        val unit = tempUnit ?: return
        val view = mapView ?: return
        if (unit.lateral != lateralType.CIRCLE) {
            return
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val center = map.projection.toScreenLocation(getOverlayCenter())
        val dx = (event.rawX - location[0] - center.x).toDouble()
        val dy = (event.rawY - location[1] - center.y).toDouble()
        var angle = (Math.toDegrees(atan2(dx, -dy)) + 360.0) % 360.0
        val fractional = if (isInTableMode) tableIsInitialized() && tempTable.hasFractionalAngles else unit.usesFractionalAngles()
        angle = if (fractional) round(angle * 10.0) / 10.0 else round(angle)
        if (unit is TrackerSP) {
            // The map shows a tracker's angles turned by its panel zero.
            angle = (angle - unit.panelZero + 360.0) % 360.0
        }

        if (!isInTableMode) {
            val second = tempAngle2
            if (event.action == MotionEvent.ACTION_DOWN && second != null) {
                val first = tempAngle ?: 0.0
                selectedColumn = if (angleBetween(angle, second) < angleBetween(angle, first)) 1 else 0
                setupValueDisplayView()
            }
            setTemporaryValue(angle)
        } else if (tableIsInitialized() && selectedRow >= 0) {
            if (selectedColumn < 2) {
                setTemporaryValue(angle)
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                for (row in 0 until tempTable.numPopulatedEntries) {
                    if (angle >= tempTable.starts[row] && angle <= tempTable.stops[row]) {
                        fieldSelected(row, selectedColumn)
                        break
                    }
                }
            }
        }
        if (up) {
            pivotTableAdapter?.notifyDataSetChanged()
        }
        showValue()
    }

    fun angleBetween(angle1: Double, angle2: Double): Double {
        val difference = Math.abs(angle1 - angle2) % 360.0
        return min(difference, 360.0 - difference)
    }

    /***************************************************************
     * Location
     ***************************************************************/

    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun enableLocationOnMap(enabled: Boolean) {
        if (hasLocationPermission()) {
            pivotMap?.setMyLocationEnabled(enabled)
        }
    }

    /**
     * Moves the map to the device's next location fix.
     */
    fun setThisLocation() {
        if (!hasLocationPermission()) {
            return
        }
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = manager
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener)
    }

    fun setMyLocationButtonVisibility() {
        myLocationButton.visibility = if (hasLocationPermission()) View.VISIBLE else View.GONE
    }

    fun stopLocationManager() {
        locationManager?.removeUpdates(locationListener)
        locationManager = null
    }

    /***************************************************************
     * Sending the table
     ***************************************************************/

    /**
     * Rows the list marks red (backwards angles) or yellow (overlaps).
     */
    fun hasRowErrors(): Boolean {
        val unitType = tempUnit!!.unitType
        for (row in 0 until tempTable.numPopulatedEntries) {
            if (tempTable.hasBackwardsAnglesForRow(row, unitType) || tempTable.numOverlappingRangeForRow(row, unitType) > 0) {
                return true
            }
        }
        return false
    }

    /**
     * True when this table has the index of the unit's current table of its type.
     */
    fun tableIsActive(): Boolean {
        return thisTable.index == thisUnit!!.getCurrentTableOfType(thisTable.type).index
    }

    /**
     * Asks how the table is sent: aux tables are sent or disabled (or enabled when off), speed
     * tables of PrecisionLink and TrackerSP units sent, saved or VRI disabled, and all others sent
     * (or saved). Tables with marked rows or that the unit rejects are not sent.
     */
    fun showConfirmationAlert() {
        val unit = thisUnit!!
        if (hasRowErrors()) {
            showFixErrorsPrompt()
            return
        }
        val builder = AlertDialog.Builder(requireContext(), R.style.agsense_alert_dialog_style)
        if (thisTable.type == pivotTableType.PIVOT_TABLE_AUXILIARY) {
            val auxUnit = unit as PrecisionLink
            val forward = thisTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD
            if (if (forward) auxUnit.fwdAuxEnabled else auxUnit.revAuxEnabled) {
                builder.setTitle(getString(R.string.table_editing_options))
                builder.setSingleChoiceItems(arrayOf(getString(R.string.send_table_title), getString(R.string.disable_table_title)), 0, AuxTableChoiceListener)
                builder.setPositiveButton(getString(R.string.send_command_title)) { dialog, _ ->
                    // Item 0 sends, item 1 disables.
                    sendAuxTable((dialog as AlertDialog).listView.checkedItemPosition == 0)
                }
                builder.setNegativeButton(getString(R.string.cancel), AuxTableCancelListener)
            } else {
                builder.setTitle(getString(R.string.enable_table_title))
                builder.setMessage(getString(if (forward) R.string.enable_fwd_aux_prompt else R.string.enable_rev_aux_prompt, unit.alias))
                builder.setNegativeButton(getString(R.string.dont_enable_table_title), DontEnableTableListener)
                builder.setPositiveButton(getString(R.string.enable_table_title)) { _, _ -> sendAuxTable(true) }
            }
        } else if (!unit.validateTable(tempTable)) {
            showInvalidAlert()
            return
        } else if (tempTable is SpeedTable && (unit.isPrecisionLink || unit.isTrackerSP)) {
            builder.setTitle(getString(R.string.vri_options_title, unit.alias))
            builder.setSingleChoiceItems(arrayOf(getString(R.string.send_table_title), getString(R.string.save_only_title), getString(R.string.disable_vri_title)), 0, VRIOptionChoiceListener)
            builder.setPositiveButton(getString(R.string.send_command_title)) { dialog, _ ->
                when ((dialog as AlertDialog).listView.checkedItemPosition) {
                    0 -> sendTable(false)
                    1 -> sendTable(true)
                    else -> if (unit is PrecisionLink) {
                        Thread(RenraRenApplication.SendDisableVRITableTask(unit)).start()
                    } else {
                        Thread(RenraRenApplication.SendDisableVRITableTask(unit as TrackerSP, tempTable as SpeedTable)).start()
                    }
                }
            }
            builder.setNegativeButton(getString(R.string.cancel), null)
        } else {
            builder.setTitle(getString(R.string.send) + " " + tempTable.name)
            builder.setMessage(getString(R.string.send_table_prompt, tempTable.name, unit.alias))
            builder.setPositiveButton(getString(R.string.send)) { _, _ -> sendTable(false) }
            builder.setNegativeButton(getString(R.string.dont_send), DontSendTableListener)
            // Save only is offered for big tables, IconLink endgun tables, aux relay tables and
            // FieldCommander speed tables, unless the table is the active one.
            if ((thisTable.numEntries > 20 || (thisTable is EndgunTable && unit.isIconLink) || thisTable is AuxRelayTable || (thisTable is SpeedTable && unit.isFieldCommander)) && !tableIsActive()) {
                builder.setNeutralButton(getString(R.string.save_only_title)) { _, _ -> sendTable(true) }
            }
        }
        builder.create().show()
    }

    fun sendTable(saveOnly: Boolean) {
        this.saveOnly = saveOnly
        (requireActivity().application as RenraRenApplication).currentTable = tempTable
        Thread(RenraRenApplication.SendTableTask(thisUnit, tempTable, saveOnly)).start()
    }

    fun sendAuxTable(enable: Boolean) {
        (requireActivity().application as RenraRenApplication).currentTable = tempTable
        Thread(RenraRenApplication.SendAuxTableTask(thisUnit as PrecisionLink, tempTable as SpeedTable, enable)).start()
    }

    fun showInvalidAlert() {
        val alert = AlertDialog.Builder(requireContext(), R.style.agsense_alert_dialog_style)
        alert.setIcon(R.drawable.yellow_alert)
        alert.setTitle(getString(R.string.invalid_table_title))
        alert.setMessage(getString(R.string.invalid_table_message))
        alert.setPositiveButton(getString(R.string.ok), ShowInvalidAlertListener)
        alert.create().show()
    }

    fun showFixErrorsPrompt() {
        val alert = AlertDialog.Builder(requireContext(), R.style.agsense_alert_dialog_style)
        alert.setIcon(R.drawable.yellow_alert)
        alert.setTitle(getString(R.string.fix_errors_title))
        alert.setMessage(getString(R.string.fix_errors_message))
        alert.setPositiveButton(getString(R.string.ok), FixErrorsPromptListener)
        alert.create().show()
    }

    /**
     * 1 is sent, 0 saved but not sent, anything else failed. OK closes the editor unless the send
     * failed.
     */
    fun showTableResponseAlert(returned: Int, errorCode: String?) {
        val alert = AlertDialog.Builder(requireContext(), R.style.agsense_alert_dialog_style)
        val sentOK = returned == 1 || returned == 0
        if (returned == 1 && !saveOnly) {
            alert.setTitle(getString(R.string.table_sent_title))
            alert.setMessage(getString(R.string.table_sent_message))
        } else if (sentOK) {
            alert.setTitle(getString(R.string.table_saved_title))
            alert.setMessage(getString(if (saveOnly) R.string.table_saved_message else R.string.table_saved_not_sent_message))
        } else {
            alert.setIcon(R.drawable.yellow_alert)
            alert.setTitle(getString(R.string.table_not_sent_title))
            alert.setMessage(if (errorCode.isNullOrEmpty()) getString(R.string.table_not_sent_message) else errorCode)
        }
        saveOnly = false
        alert.setPositiveButton(getString(R.string.ok)) { _, _ ->
            if (sentOK) {
                (requireActivity() as EditorActivity).finishWithResult()
            }
        }
        alert.create().show()
    }
}
