/*
 * Drives a sectioned list for editing one pivot table: an options section (name, optional
 * direction and optional base-rate rows), an increment section with a ±5% stepper, and an
 * angle-indicator checkbox section. tempUnit must be assigned before setTable, because setTable
 * runs setSectionNumbers, which reads tempUnit.lateral. setSectionNumbers decides which section
 * and row indices exist and sets absent ones to -1 so they never match a position. The binding
 * overrides compare positions against those indices to pick layouts and fill holders. Row clicks
 * open AlertDialogs whose positive buttons write to tempTable or tempUnit and refresh the list.
 */
package net.renraren.wagnetmobile.adapters

import android.app.AlertDialog
import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.content.DialogInterface
import android.graphics.Color
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

import kotlin.math.max
import kotlin.math.min

import net.renraren.wagnetmobile.R
import net.renraren.wagnetmobile.activities.EditorOptionsActivity
import net.renraren.wagnetmobile.dataobjects.PivotController
import net.renraren.wagnetmobile.dataobjects.PivotTable
import net.renraren.wagnetmobile.dataobjects.SpeedTable
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.SendTableNameTask
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.measurementSystemType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewCheckboxHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder
import net.renraren.wagnetmobile.views.AgSenseViewHolders.IncrementSpeedViewHolder

class EditorOptionsAdapter(var thisActivity: EditorOptionsActivity):
	SectionedRecyclerViewAdapter() {

	/**
	 * Section indices; setSectionNumbers replaces these defaults, and -1 marks a section that is
	 * not shown.
	 */
	var optionsSection = 0
	var incrementSection = 1
	var angleSection = 2

	var numSections = 3

	/**
	 * Row indices inside the options section; -1 marks a row that is not shown.
	 */
	var nameRow = -1
	var directionRow = -1
	var baseRateRow = -1
	var numOptionsRows = 0

	/**
	 * Percentage shown in the increment section, moved in steps of 5 and held within -100..100; it
	 * starts at 0.
	 */
	var incrementValue = 0

	/**
	 * Must be set before setTable or any binding, or the first read throws because it is lateinit.
	 */
	lateinit var tempUnit: PivotController
	var tempTable: PivotTable? = null

	fun setTable(table: PivotTable?) {
		tempTable = table
		setSectionNumbers()
	}

	/**
	 * Example: a speed table with an editable direction and a base rate on a circle unit gives
	 * nameRow 0, directionRow 1, baseRateRow 2, numOptionsRows 3, optionsSection 0,
	 * incrementSection 1, angleSection 2 and numSections 3.
	 */
	fun setSectionNumbers() {
		optionsSection = 0
		angleSection = -1
		numSections = 1
		nameRow = 0
		// With no table the options section is removed and counting starts at 0, so a circle
		// unit's angle section becomes section 0.
		if (tempTable == null) {
			nameRow = -1
			optionsSection = -1
			numSections = 0
		}

		// Row 0 is the name row, so optional rows are numbered from 1.
		numOptionsRows = 1
		if (tempTable?.canEditDirection() == true) {
			directionRow = numOptionsRows
			numOptionsRows++
		} else {
			directionRow = -1
		}

		baseRateRow = -1
		when (tempTable?.type) {
			pivotTableType.PIVOT_TABLE_SPEED,
			pivotTableType.PIVOT_TABLE_RATE,
			pivotTableType.PIVOT_TABLE_SPEED_RATE,
			pivotTableType.PIVOT_TABLE_BASE_RATE -> {
				// The cast assumes these four table types are SpeedTable instances; any other
				// class would throw ClassCastException here.
				val speedTable = tempTable as SpeedTable
				if (speedTable.hasBaseRate) {
					baseRateRow = numOptionsRows
					numOptionsRows++
				}
			}
			else -> {}
		}

		// The increment section exists only for the same four speed and rate table types.
		incrementSection = -1
		when (tempTable?.type) {
			pivotTableType.PIVOT_TABLE_SPEED,
			pivotTableType.PIVOT_TABLE_RATE,
			pivotTableType.PIVOT_TABLE_SPEED_RATE,
			pivotTableType.PIVOT_TABLE_BASE_RATE -> {
				incrementSection = numSections
				numSections++
			}
			else -> {}
		}

		// The angle section is added only for circle laterals and always comes last.
		if (tempUnit.lateral == lateralType.CIRCLE) {
			angleSection = numSections
			numSections++
		}

	}

	/**
	 * Clamped after stepping, so 100 + 5 = 105 is held at 100.
	 */
	fun increment() {
		incrementValue += 5
		incrementValue = max(min(incrementValue, 100), -100)
		notifyDataSetChanged()
	}

	fun decrement() {
		incrementValue -= 5
		incrementValue = max(min(incrementValue, 100), -100)
		notifyDataSetChanged()
	}

	/**
	 * Cycles unknown or idle → forward → reverse → unknown; once the cycle has run, idle is never
	 * produced. With a null table nothing changes.
	 */
	fun updateDirection(){
		if (tempTable?.direction == directionStatus.DIRECTION_UNKNOWN || tempTable?.direction == directionStatus.DIRECTION_IDLE) {
			tempTable?.direction = directionStatus.DIRECTION_FORWARD
		} else if (tempTable?.direction == directionStatus.DIRECTION_FORWARD) {
			tempTable?.direction = directionStatus.DIRECTION_REVERSE
		} else {
			tempTable?.direction = directionStatus.DIRECTION_UNKNOWN
		}
	}

	/**
	 * Idle and unknown both show the "any" string.
	 */
	fun getDirectionText(dir: directionStatus): String {
		return when (dir) {
			directionStatus.DIRECTION_FORWARD -> {
				thisActivity.getString(R.string.forward)
			}
			directionStatus.DIRECTION_REVERSE -> {
				thisActivity.getString(R.string.reverse)
			}
			else -> {
				thisActivity.getString(R.string.any)
			}
		}
	}

	/***************************************************************
	 * Functions to Deal with Alert Views
	 ***************************************************************/

	fun showEditNameAlert() {
		val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
		val inflater = thisActivity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val dialogView = inflater.inflate(R.layout.dialog_one_text_input, null)

		builder.setTitle(thisActivity.resources.getString(R.string.edit_table_name_title))

		val messageLabel = dialogView.findViewById<View>(R.id.pressureLabel) as TextView
		val titleLabel = dialogView.findViewById<View>(R.id.textView10) as TextView
		val input = dialogView.findViewById<View>(R.id.editText1) as EditText
		val errorLabel = dialogView.findViewById<View>(R.id.textVie12) as TextView
		messageLabel.text = this.thisActivity.getString(R.string.edit_table_name_message)
		titleLabel.text = this.thisActivity.getString(R.string.table_name_title)
		input.hint = tempTable?.name
		errorLabel.text = ""
		input.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_TEXT

		builder.setPositiveButton(thisActivity.getString(R.string.save)) { dialog: DialogInterface, which: Int ->
			var s1:String = if (input.text.toString() != "") {
				input.text.toString()
			} else {
				input.hint.toString()
			}
			// Names are cut to their first 32 characters, so a 40-character entry keeps 32.
			if (s1.length > 32) {
				s1 = s1.substring(0, 32)
			}

			// The local table is renamed at once, and a copy carrying the new name goes to
			// SendTableNameTask on a new thread, so the dialog callback does not wait for it.
			tempTable?.name = s1
			val table: PivotTable? = tempTable?.copy()
			table?.name = s1
			val task = SendTableNameTask(tempUnit, table)
			Thread(task).start()
			notifyDataSetChanged()
		}
		builder.setNegativeButton(thisActivity.getString(R.string.cancel)) { dialog: DialogInterface, which: Int ->
		}
		builder.setView(dialogView)
		builder.create().show()
	}

	fun showBaseRateAlert() {
		// The cast relies on the base-rate row existing only for SpeedTable types.
		val table: SpeedTable = tempTable as SpeedTable
		val wholeFormat: DecimalFormat = DecimalFormat("#,##0")
		val oneDecimalFormat: DecimalFormat = DecimalFormat("#,##0.0")
		val twoDecimalFormat: DecimalFormat = DecimalFormat("#,##0.00")

		val builder = AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style)
		val inflater = thisActivity.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val dialogView: View = inflater.inflate(R.layout.dialog_one_text_input, null)

		builder.setTitle(thisActivity.resources.getString(R.string.edit_base_rate_title))

		val messageLabel = dialogView.findViewById<View>(R.id.pressureLabel) as TextView
		val titleLabel = dialogView.findViewById<View>(R.id.textView10) as TextView
		val input = dialogView.findViewById<View>(R.id.editText1) as EditText
		val errorLabel = dialogView.findViewById<View>(R.id.textVie12) as TextView
		messageLabel.text = thisActivity.getString(R.string.edit_base_rate_message)
		titleLabel.text = thisActivity.resources.getString(R.string.base_rate)
		// The hint follows the row's display format: metric values of 100 or more are whole
		// numbers (125.4 → "125") and smaller ones get one decimal (12.34 → "12.3"); English
		// values get two decimals.
		if (tempUnit.shouldDisplayMetricUnits()) {
			val baseRate: Double = table.getBaseRate(measurementSystemType.MEASUREMENT_SYSTEM_METRIC)
			if (baseRate >= 100) {
				input.hint = wholeFormat.format(baseRate)
			} else {
				input.hint = oneDecimalFormat.format(baseRate)
			}
		} else {
			val baseRate: Double = table.getBaseRate(measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH)
			input.hint = twoDecimalFormat.format(baseRate)
		}


		errorLabel.text = ""
		input.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER

		builder.setPositiveButton(thisActivity.getString(R.string.ok)) { dialog: DialogInterface, which: Int ->
			var d1 = 0.0
			// Parsing uses the default-locale NumberFormat; empty or unparsable input stays 0.
			if (input.text.toString() != "") {
				try {
					d1 = NumberFormat.getInstance().parse(input.text.toString()).toDouble()
				} catch (e: ParseException) {
					d1 = 0.0
				}
			}
			// Zero means no change, so a base rate of exactly zero cannot be entered here.
			if (d1 == 0.0) {
				//Do Nothing
			} else {
				val table: SpeedTable = tempTable as SpeedTable
				var newBase:Double
				if (tempUnit.shouldDisplayMetricUnits()) {
					// Metric entries are converted from millimetres to inches, so
					// updateBaseRateForTable always gets the English value.
					newBase = RenraRenApplication.convertValue(d1, metricUnitType.METRIC_UNIT_MILLIMETER, englishUnitType.ENGLISH_UNIT_INCH)
				} else newBase = d1
				tempUnit.updateBaseRateForTable(table, newBase)
				notifyDataSetChanged()
			}
		}
		builder.setNegativeButton(thisActivity.getString(R.string.cancel)) { dialog: DialogInterface, which: Int ->
		}
		builder.setView(dialogView)
		builder.create().show()
	}


	/***************************************************************
	 * Functions Overridden from SectionedRecyclerViewAdapter
	 ***************************************************************/

	public override fun getGroup(groupPosition: Int): Any {
		// The group object is just its index.
		return groupPosition
	}

	override fun getGroupCount(): Int {
		return numSections
	}

	/**
	 * Every section other than options has exactly one row.
	 */
	override fun getChildrenCount(groupPosition: Int): Int {
		if (groupPosition == optionsSection) {
			return numOptionsRows
		} else {
			return 1
		}
	}

	override fun getGroupId(groupPosition: Int): Long {
		return groupPosition.toLong()
	}

	override fun getChild(groupPosition: Int, childPosition: Int): Any? {
		return null
	}

	override fun getChildId(groupPosition: Int, childPosition: Int): Long {
		return childPosition.toLong()
	}

	override fun getGroupItemViewType(groupPosition: Int): Int {
		return R.layout.list_item_group_view_button
	}

	/**
	 * The options section and any unmatched index fall through to the two-label layout.
	 */
	override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
		return when (groupPosition) {
			incrementSection -> R.layout.list_item_increment
			angleSection -> R.layout.list_item_checkbox
			else -> R.layout.list_item_two_labels
		}
	}

	override fun onBindGroupViewHolder(holder: ViewHolder, groupPosition: Int) {
		val holder = holder as GroupButtonViewHolder
		var groupName = when (groupPosition) {
			optionsSection -> {
				thisActivity.getString(R.string.table_options_title)
			}
			incrementSection -> {
				// Rate and base-rate tables share the rates title; speed and speed-rate tables use
				// the speed title.
				if (tempTable?.type == pivotTableType.PIVOT_TABLE_RATE) {
					thisActivity.getString(R.string.increment_rates_title)
				} else if (tempTable?.type == pivotTableType.PIVOT_TABLE_BASE_RATE) {
					thisActivity.getString(R.string.increment_rates_title)
				} else {
					thisActivity.getString(R.string.increment_speed_title)
				}
			}
			angleSection -> {
				thisActivity.getString(R.string.angle_indicators_title)
			}
			else -> {
				""
			}
		}
		holder.textLabel.text = groupName
		// Group headers here never show their button.
		holder.imageButton.visibility = View.GONE
	}

	override fun onBindChildViewHolder(holder: ViewHolder, groupPosition: Int, childPosition: Int) {
		val wholeFormat: DecimalFormat = DecimalFormat("#,##0")
		val oneDecimalFormat: DecimalFormat = DecimalFormat("#,##0.0")
		val twoDecimalFormat: DecimalFormat = DecimalFormat("#,##0.00")

		// Each branch casts the holder to the type that onCreateViewHolder made for this section's
		// layout.
		if (groupPosition == optionsSection) {
			val holder = holder as DetailTextViewHolder
			holder.detailTextLabel.text = ""
			if (childPosition == nameRow) {
				holder.textLabel.text = thisActivity.getString(R.string.name_title)
				holder.detailTextLabel.text = tempTable?.name
				//Auxiliary Name can't be changed
				if (tempTable?.type != pivotTableType.PIVOT_TABLE_AUXILIARY) {
					holder.itemView.setOnClickListener { showEditNameAlert() }
				}
			} else if (childPosition == directionRow) {
				holder.textLabel.text = thisActivity.getString(R.string.direction)
				holder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: directionStatus.DIRECTION_UNKNOWN)
				// The click updates the label directly instead of refreshing the whole list.
				holder.itemView.setOnClickListener {
					updateDirection()
					holder.detailTextLabel.text = getDirectionText(tempTable?.direction ?: directionStatus.DIRECTION_UNKNOWN)
				}
			} else if (childPosition == baseRateRow) {
				holder.textLabel.text = thisActivity.getString(R.string.base_rate)
				val table: SpeedTable = tempTable as SpeedTable
				// The English value with two decimals is the default, and the metric branch
				// replaces it.
				var valueString = twoDecimalFormat.format(table.getBaseRate(measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH))
				val unitName: String
				if (tempUnit.shouldDisplayMetricUnits()) {
					if (table.getBaseRate() >= 100) {
						valueString = wholeFormat.format(table.getBaseRate(measurementSystemType.MEASUREMENT_SYSTEM_METRIC))
					} else {
						valueString = oneDecimalFormat.format(table.getBaseRate(measurementSystemType.MEASUREMENT_SYSTEM_METRIC))
					}
					unitName = metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity)
				} else {
					// Inches are shown with a double-quote mark directly after the number.
					unitName = "\""
				}
				holder.detailTextLabel.text = "$valueString$unitName"
				holder.itemView.setOnClickListener { showBaseRateAlert() }
			}

		} else if (groupPosition == incrementSection) {
			val holder = holder as IncrementSpeedViewHolder
			// Formatted as a whole percentage, for example -15 → "-15%", and drawn in red when
			// negative.
			holder.incrementLabel.text = wholeFormat.format(incrementValue) + "%"
			if (incrementValue < 0) {
				holder.incrementLabel.setTextColor(Color.RED)
			} else {
				holder.incrementLabel.setTextColor(thisActivity.resources.getColor(R.color.agsense_dark_text_color))
			}
		} else if (groupPosition == angleSection) {
			val holder = holder as DetailTextViewCheckboxHolder
			holder.detailTextLabel.text = ""
			holder.textLabel.text = thisActivity.getString(R.string.angle_indicators_message)
			// The listener is removed before isChecked is set, so restoring the state on a
			// recycled holder does not fire the toggle.
			holder.checkbox.setOnCheckedChangeListener(null)
			holder.checkbox.isChecked = tempUnit.showAngleIndicators
			// Flips the stored flag instead of copying isChecked, so the flag and the box stay in
			// step only if each change comes through here.
			holder.checkbox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
				tempUnit.showAngleIndicators = !tempUnit.showAngleIndicators
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val layoutInflater: LayoutInflater = thisActivity.layoutInflater
		val view: View = layoutInflater.inflate(viewType, parent, false)
		// Listeners for the checkbox and increment layouts are attached once at creation, not on
		// every bind, because they read only adapter state.
		return when (viewType) {
			R.layout.list_item_group_view_button -> {
				GroupButtonViewHolder(view)
			}
			R.layout.list_item_checkbox -> {
				val holder = DetailTextViewCheckboxHolder(view)
				// Tapping anywhere on the row toggles the flag and rebinds, which re-syncs the
				// checkbox.
				holder.itemView.setOnClickListener {
					tempUnit.showAngleIndicators = !tempUnit.showAngleIndicators
					notifyDataSetChanged()
				}
				holder
			}
			R.layout.list_item_increment -> {
				val holder = IncrementSpeedViewHolder(view)
				holder.incrementButton.setOnClickListener {
					increment()
					notifyDataSetChanged()
				}
				holder.decrementButton.setOnClickListener {
					decrement()
					notifyDataSetChanged()
				}
				holder
			}
			R.layout.list_item_two_labels -> {
				DetailTextViewHolder(view)
			}
			else -> {
				//Shouldn't happen but just in case
				DetailTextViewHolder(view)
			}
		}
	}

}
