package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Expandable list of configuration sections for one unit. Group positions come from the section
 * number fields, and a group matches only the branch whose field equals it. getGroupCount relies
 * on coordsSection being the highest section number.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter {

	/**
	 * Must be set before any method runs. Strings, the inflater, resources and the application all
	 * come from this activity.
	 */
	public static Activity thisActivity;

	public Unit tempUnit;
	public Unit thisUnit;

	/* This integer will hold the number of what
	 * section our row belongs in */
	public int generalSection, limitsSection, runTimeSection, sensorsSection, miscSection, trackerMiscSection, commanderVPMiscSection, precisionLinkRelay3Section, precisionLinkRelay4Section, precisionLinkRelay5Section, coordsSection;
	public int w2cpRow, secondRelayRow;

	/**
	 * Reloads the current unit and takes a fresh editable copy. A pending app.tempUnit wins over
	 * the stored unit, so unsaved edits survive a reload. thisUnit stays the uncopied unit, so the
	 * allowsConfig checks always read it.
	 */
	public void notifyUnitChanged()
	{
		RenraRenApplication app = (RenraRenApplication)thisActivity.getApplication();

		thisUnit = app.getCurrentUnit();

		if(app.tempUnit != null)
		{
			this.tempUnit = app.tempUnit.copy();
		}
		else 
		{
			this.tempUnit = thisUnit.copy();
		}

		this.setSectionNumbers();
		this.notifyDataSetChanged();
	}

	/**
	 * Section numbers are recomputed before every refresh. A dialog edit can change which sections
	 * exist, so group positions must follow the edited unit.
	 */
	@Override
	public void notifyDataSetChanged() 
	{
		this.setSectionNumbers();
		super.notifyDataSetChanged();
	}

	/**
	 * Row count per group, mostly from the edited copy. The sensors, CommanderVP misc and coords
	 * branches read thisUnit instead. Every count except 0 gains one extra row when the group has
	 * a footer.
	 */
	@Override
	public int getChildrenCount(int groupPosition) 
	{
		int output = 0;
		if(groupPosition == generalSection)
		{
			/* General options */
			if(tempUnit.isFieldCommander())
			{
				if(tempUnit.isViewOnly())
				{ 
					output = 7; 
				} 
				else 
				{ 
					output = 9; 
				}
			}
			else if(tempUnit.isIconLink() || tempUnit.isCommanderVP())
			{
				output = 8;
			}
			else if(tempUnit.isPrecisionLink())
			{
				output = 6;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == limitsSection)
		{
			// The cast runs before any type test, so every unit that has a limits section must be
			// a PivotController.
			PivotController tempPivot = (PivotController)tempUnit;
			/* Limits options */
			if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
			{
				if(tempPivot.roadAngleEnabled)
				{
					output = 5;
				}
				else
				{
					output = 4;
				}
			}
			else if(tempUnit.isTrackerSP())
			{
				output = 3;
			}
			else if(tempPivot.roadAngleEnabled)
			{
				output = 4;
			}
			else
			{
				output = 3;
			}
		}
		else if(groupPosition == runTimeSection)
		{
			/* Full Run Time options */
			output = 1;
		}
		else if(groupPosition == sensorsSection)
		{
			/* Sensors options */
			if(tempUnit.isPivotPoint())
			{
				/* 3 for Track-SP */
				int size = tempUnit.analogSensors.length;

				// Reads element 0, so a PivotPoint needs at least one analog sensor. Raw data or
				// none means not a Track-SP, so 1 row instead of 3.
				AnalogSensor testSensor = tempUnit.analogSensors[0];
				if(testSensor.type == RenraRenApplication.analogSensorType.ANALOG_RAW_DATA || testSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE)
				{
					/* This PivotPoint is not a Track-SP */
					output = 1;
				}
				else
				{
					/* This PivotPoint is a Track-SP */
					output = 3;
				}
			}
			else if(tempUnit.isFieldCommander())
			{
				/* 1 for Icon or Precision Link, 2 for Commander,
				 * and 3 for Track-SP
				 */
				int size = tempUnit.analogSensors.length;

				// Element 0 must exist here too. Any typed first analog sensor adds a second row.
				if(tempUnit.analogSensors[0].type != RenraRenApplication.analogSensorType.ANALOG_NONE)
				{
					output = 2;
				}
				else
				{
					output = 1;
				}
			}
			else if(thisUnit.isPrecisionLink())
			{
				int analogSize = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
				int digitalSize = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
				output = analogSize + digitalSize;
			}
			else if(thisUnit.isCommanderVP() || thisUnit.isIconLink())
			{
				int analogSize = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
				int digitalSize = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
				output = analogSize + digitalSize;
			}
			else
			{
				output = 0;
			}
		}
		else if(groupPosition == trackerMiscSection)
		{
			/* Misc options for Track-SP */
			output = 4;
		}
		else if(groupPosition == miscSection)
		{
			/* Misc options */
			if(tempUnit.isFieldCommander())
			{ 
				// Fixed rows come first and optional rows are appended after them. Each optional
				// row's index is recorded for later lookup. Example: not view-only, version 38,
				// second relay set gives w2cpRow 5, secondRelayRow 6 and a count of 7. These
				// fields are written only when their row exists.
				int row = 0;
				if(tempUnit.isViewOnly())
				{ 
					row = 2; 
				} 
				else
				{ 
					row = 5; 
				}

				if(tempUnit.version >= 38)
				{
					if(!tempUnit.isViewOnly())
					{ 
						/* W2CP option */
						w2cpRow = row++;
					}
				}

				if(tempUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE)
				{ 
					/* 2nd relay option */
					secondRelayRow = row++;
				} 

				output = row;
			}
			else if(tempUnit.isPivotPoint())
			{
				/* 1 for reset spray/reset dry to apply */
				output = 1;
			}
			else
			{
				output = 0;
			}
		}
		else if(groupPosition == commanderVPMiscSection)
		{
			// thisUnit must be a CommanderVP for this cast. Example: endgun config plus relay 1 on
			// chemigation gives 8 + 2 + 2 = 12 rows. This group never has a footer, so no row is
			// added for one.
			int row = 6;
			/* Misc CommanderVP options */
			if(((CommanderVP)thisUnit).hasEndgunConfig)
			{
				/* Endgun options */
				row = 8;
			}
			if(thisUnit.isIconLink())
			{
				/* Precision Link relays options */
				row += 4;
			}
			if(thisUnit.isIconLink() || thisUnit.isCommanderVP())
			{
				/* Harness Relays options */
				row += 2;
				if(tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)
				{
					/* Information for Relay 1 */
					row += 2;
				}
				if(tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)
				{
					/* Information for Relay 2 */
					row += 2;
				}
			}
			output = row;
		}
		else if(groupPosition == precisionLinkRelay3Section)
		{
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 3 options */
			if(precisionLink.relay3.disabledFlag)
			{
				output = 1;
			}
			else if(precisionLink.relay3.momentaryFlag)
			{
				output = 3;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == precisionLinkRelay4Section)
		{
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 4 options */
			if(precisionLink.relay4.disabledFlag)
			{
				output = 1;
			}
			else if(precisionLink.relay4.momentaryFlag)
			{
				output = 3;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == precisionLinkRelay5Section)
		{
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 5 options */
			if(precisionLink.relay5.disabledFlag)
			{
				output = 1;
			}
			else
			{
				output = 2;
			}
		}
		else if(groupPosition == coordsSection)
		{
			/* GPS Coords options */
			if(thisUnit.allowsConfig())
			{
				output = 3;
			}
			else
			{
				output = 2;
			}
		}

		/* One more row for the footer text, if the group has one */
		if(output != 0 && !this.getFooterForGroup(groupPosition).equals(" "))
		{
			output += 1;
		}
		return output;
	}

	@Override
	public int getGroupCount() 
	{
		return coordsSection + 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View rowView = null;

		LayoutInflater inflater = thisActivity.getLayoutInflater();

		TextView text = null;
		ImageButton imageButton = null;

		// Tablets get the underlined layout with its two extra buttons hidden. The text, button
		// and baseline are spaced 8dp from the edges.
		boolean isTablet = thisActivity.getResources().getBoolean(R.bool.isTablet);
		if(isTablet)
		{
			rowView = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);

			ImageButton leftImageButton = (ImageButton)rowView.findViewById(R.id.left_image_button);
			leftImageButton.setVisibility(View.GONE);
			ImageButton centerImageButton = (ImageButton)rowView.findViewById(R.id.center_image_button);
			centerImageButton.setVisibility(View.GONE);

			// Converts 8dp to pixels for this screen's density.
			int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, thisActivity.getResources().getDisplayMetrics());

			imageButton = (ImageButton)rowView.findViewById(R.id.image_button);
			ViewGroup.MarginLayoutParams imageMargin = (ViewGroup.MarginLayoutParams)imageButton.getLayoutParams();
			imageMargin.rightMargin = margin;

			text = (TextView)rowView.findViewById(R.id.text_label);
			ViewGroup.MarginLayoutParams textMargin = (ViewGroup.MarginLayoutParams)text.getLayoutParams();
			textMargin.leftMargin = margin;

			View baseLineBar = (View)rowView.findViewById(R.id.baseline_bar_view);
			ViewGroup.MarginLayoutParams baseLineParams = (ViewGroup.MarginLayoutParams)baseLineBar.getLayoutParams();
			baseLineParams.setMargins(margin, 0, margin, 0);
		}
		else
		{
			rowView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
			text = (TextView)rowView.findViewById(R.id.text_label);
			imageButton = (ImageButton)rowView.findViewById(R.id.image_button);
		}

		if(groupPosition == generalSection)
		{
			text.setText(thisActivity.getString(R.string.general_title));
		}
		else if(groupPosition == limitsSection)
		{
			text.setText(thisActivity.getString(R.string.graphical_limits_title));
		}
		else if(groupPosition == runTimeSection)
		{
			text.setText(thisActivity.getString(R.string.full_run_time_title));
		}
		else if(groupPosition == sensorsSection)
		{
			text.setText(thisActivity.getString(R.string.sensors_title));
		}
		else if(groupPosition == miscSection
				|| groupPosition == trackerMiscSection
				|| groupPosition == commanderVPMiscSection)
		{
			text.setText(thisActivity.getString(R.string.misc_title));
		}
		else if(groupPosition == precisionLinkRelay3Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 3);
		}
		else if(groupPosition == precisionLinkRelay4Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 4);
		}
		else if(groupPosition == precisionLinkRelay5Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 5);
		}
		else if(groupPosition == coordsSection)
		{
			text.setText(thisActivity.getString(R.string.gps_coords_title));
		}
		else
		{
			text.setText("");
		}


		// The header button is hidden on both layouts.
		imageButton.setVisibility(View.GONE);

		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Selectability follows the stored unit, not the edited copy.
		if(thisUnit.allowsConfig())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns " " when a group has no footer. getChildrenCount compares against that exact string.
	 */
	public String getFooterForGroup(int groupPosition)
	{
		String output = " ";
		if(groupPosition == limitsSection)
		{
			output = thisActivity.getString(R.string.graphical_limits_message);
		}
		else if(groupPosition == runTimeSection 
				&& tempUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)
		{
			PivotController tempPivot = (PivotController)tempUnit;
			if(tempPivot.lateral == RenraRenApplication.lateralType.CIRCLE)
			{
				output = thisActivity.getString(R.string.full_run_time_circle_message);
			}
			else
			{
				output = thisActivity.getString(R.string.full_run_time_lateral_message);
			}
		}
		else if(groupPosition == sensorsSection)
		{
			if(tempUnit.isPrecisionLink()){
				output = thisActivity.getString(R.string.select_sensor_message);
			}
		}
		else if(groupPosition == coordsSection)
		{
			if(tempUnit.allowsConfig())
			{
				PivotController pivotController = (PivotController)tempUnit;
				if(pivotController.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					output = thisActivity.getString(R.string.select_set_center_message, thisActivity.getString(R.string.set_center_title).toUpperCase());
				}
				else
				{
					output = thisActivity.getString(R.string.select_set_corners_message, thisActivity.getString(R.string.set_corners_title).toUpperCase());
				}
			}
		}
		return output;
	}

	/**
	 * Yes/No choice stored as a Boolean in optionalValues[0]. It preselects No unless the edited
	 * unit's sensor at the same 1-based input has the same type and a stored Boolean.
	 */
	public void showDigitalOptionsDialog(final DigitalSensor thisSensor)
	{
		int selected = 1;
		final CharSequence[] values = 
			{
				thisActivity.getString(R.string.yes),
				thisActivity.getString(R.string.no)
			};
		DigitalSensor tempSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
		if(tempSensor.type == thisSensor.type){
			Object isYes = tempSensor.optionalValues[0];
			if(isYes instanceof Boolean){
				if((Boolean)isYes){
					selected = 0;
				}else{
					selected = 1;
				}
			}
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisActivity.getString(R.string.count_pulses_title));
		builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() { 
			// No action on tap. The choice is read from the list's checked position when OK is
			// pressed.
			public void onClick(DialogInterface dialog, int id) { 
			} 
		});
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				AlertDialog thisDialog = (AlertDialog)dialog; 
				int quality = thisDialog.getListView().getCheckedItemPosition(); 
				// Replaces any earlier optional values with a single Boolean. The sensor is then
				// stored into the edited copy only, at index inputNum - 1. Cancel leaves the copy
				// unchanged.
				thisSensor.optionalValues = new Object[1];
				if(quality == 0)
				{
					thisSensor.optionalValues[0] = (Boolean)true;
				}
				else
				{
					thisSensor.optionalValues[0] = (Boolean)false;
				}

				tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
				notifyDataSetChanged(); 
			} 
		}); 

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// Do nothing 
			} 
		}); 
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

	/**
	 * Offered flow meters depend on the unit type. Other unit types get an empty list.
	 */
	public void showFlowMeterDialog(final FlowMeter thisSensor)
	{
		final ArrayList<FlowMeter> flowMeterList;
		if(tempUnit.isPrecisionLink()){
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			flowMeterList = precisionLink.getFlowMeterOptionsForInput(thisSensor.inputNum);
		}else if(tempUnit.isCommanderVP() || tempUnit.isIconLink()){
			CommanderVP commanderVP = (CommanderVP)tempUnit;
			flowMeterList = commanderVP.getFlowMeterOptionsForInput(thisSensor.inputNum);
		}else{
			flowMeterList = new ArrayList<FlowMeter>();
		}
		final CharSequence[] namesList = new CharSequence[flowMeterList.size()];
		for(int i = 0; i < flowMeterList.size(); i++)
		{
			namesList[i] = flowMeterList.get(i).flowType.toString(thisActivity);
		}

		// Preselects the entry whose flow type matches the sensor already in the edited copy. If
		// several match, the last one wins; if none match, the first entry is used.
		int selected = 0;
		DigitalSensor tempSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
		if(tempSensor instanceof FlowMeter){
			FlowMeter tempFlow = (FlowMeter)tempSensor;
			for(int i = 0; i < flowMeterList.size(); i++)
			{
				if(tempFlow.flowType == flowMeterList.get(i).flowType){
					selected = i;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisActivity.getString(R.string.select_flow_meter_title));
		builder.setSingleChoiceItems(namesList, selected, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
			} 
		});
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				AlertDialog thisDialog = (AlertDialog)dialog; 
				int quality = thisDialog.getListView().getCheckedItemPosition(); 
				FlowMeter ptr = flowMeterList.get(quality);
				// The chosen type is set on the passed sensor before the options dialog opens. The
				// edited unit is not written at this step.
				thisSensor.setFlowMeterType(ptr.flowType);
				showFlowOptionsDialog(thisSensor, 0);
			} 
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// Do nothing 
			} 
		}); 
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

}
