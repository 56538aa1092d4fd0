/*
 * Builds the rows of an expandable list with a single group for the current pivot unit: control
 * widgets, sensor cells and an optional row of notes, linked relays and load control buttons. The
 * constructor runs initView, which reads the current unit from the application and prepares a
 * second copy of it (tempUnit). It then calls createWidgetArray, which creates the widget views
 * and stores them as rows in widgetArray. getChildrenCount adds the extras row after the widget
 * rows and records its index in extrasRow. getChildView checks that index to choose between the
 * button row and a widget row, and on each call it moves the stored widget views into a newly
 * inflated row layout.
 */
package net.renraren.wagnetmobile.adapters;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.analogSensorType.*;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType.*;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.VFDTable;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.PivotStatusView;
import net.renraren.wagnetmobile.views.SensorCellView;
import net.renraren.wagnetmobile.views.widget_views.ARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxRelayTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLAutoRestartWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PumpWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RelayWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView;
import net.renraren.wagnetmobile.views.widget_views.StopAtDirChangeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WFPWidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;

/**
 * The list has exactly one group, and its header is an empty layout. Every visible row is a child
 * of group 0, so child positions index straight into widgetArray, with extrasRow as the one extra
 * index.
 */
public class DeviceAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Serves as the Context for every view created here, the source of string resources and the
	 * layout inflater, and the way to reach RenraRenApplication.
	 */
	public Activity thisActivity;
	/**
	 * The unit returned by the application's getCurrentUnit, cast to PivotController. When it is
	 * null, only the status row is built, and only on phones.
	 */
	public PivotController thisUnit;
	/**
	 * A second unit object obtained through copy(), either from a copy saved in the application or
	 * from thisUnit. It is handed to each widget next to thisUnit and supplies the speed, endgun,
	 * VFD and aux relay tables they show.
	 */
	public PivotController tempUnit;
	/**
	 * Rows of the list. Each inner list holds one view, except tablet rows built from the widget
	 * bank, which hold two; the second is null when the bank has an odd count.
	 */
	public ArrayList<ArrayList<View>> widgetArray = new ArrayList();
	public ArrayList<View> cellBank = new ArrayList();	
	/**
	 * Stays -1 until getChildrenCount decides the extras row is shown. No child position is
	 * negative, so -1 never matches in getChildView.
	 */
	public int extrasRow = -1; //for the notes-relays-lc row that is placed after the widget rows.
	/**
	 * The owning fragment. Its forTablet flag and pendingCommandAdapter are read here, and it is
	 * given references to the WFP, SIS, dual SIS, auto reverse and yearly allotment widgets
	 * created here.
	 */
	public DeviceFragment deviceFragment;
	
	public DeviceAdapter(Activity activity, DeviceFragment deviceFragment) {
		thisActivity = activity;
		// The fragment must be stored before initView runs, because createWidgetArray reads its
		// forTablet flag and pending command adapter straight away.
		this.deviceFragment = deviceFragment;
		
		initView();
	}
	
	/**
	 * Reloads the unit state and rebuilds all rows. Calling it again replaces widgetArray with
	 * newly created widget views.
	 */
	public void initView() {
		System.out.println("initView called in the DeviceAdapter (DeviceFragment)");
		RenraRenApplication app = (RenraRenApplication)(thisActivity.getApplication());
		thisUnit = (PivotController)(app.getCurrentUnit());
		// Permissions are set here only for units the newer API does not handle. A
		// NullPointerException from setPermissions is caught so the rows are still built.
		if (thisUnit != null && app.useNewAPI(thisUnit.unitType, -1) == false) {
			try {
				thisUnit.setPermissions();
			} catch (NullPointerException e) {
				
			}
		}
		// Clearing app.tempUnit after copying it means a saved copy is restored only on the first
		// initView after it was stored. Later calls copy thisUnit afresh.
		if (app.tempUnit != null) {//If there was a temp unit saved, restore it.
			tempUnit = (PivotController)app.tempUnit.copy();
			app.tempUnit = null;//And delete it in our app.
		} else {//Otherwise copy thisUnit into tempUnit
			if (thisUnit != null) {
				// If copy() throws a NullPointerException, tempUnit keeps whatever value it held
				// before.
				try {
					tempUnit = (PivotController)thisUnit.copy();//Set it equal to thisUnit. thisUnit may be null, e.g. without a connection.
				} catch (NullPointerException e) {
					
				}
			}
		}
		
		// Widgets receive both thisUnit and tempUnit, so the rows are built only after both are
		// settled.
		createWidgetArray();			
	}
	
	/**
	 * Builds widgetArray in two stages. Widgets that always take a full row go straight into
	 * widgetArray; the rest are gathered in widgetBank and laid out one per row on phones or two
	 * per row on tablets. The order of the checks is the order on screen.
	 */
	public void createWidgetArray() {
		widgetArray = new ArrayList();//Always start with a clean array.
		if (!deviceFragment.forTablet) {//We don't need to add this widget if we are on a large device.
			PivotStatusView statusView = new PivotStatusView(thisActivity);//Our status view will always be in Device Fragment
			statusView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetArray.add(new ArrayList(Arrays.asList(statusView)));//All widgets are in ArrayLists in order to keep code consistant
		}
		
		// From here on thisUnit is dereferenced, so without a unit no further widgets are added.
		// Every widget gets thisUnit, tempUnit and the pending command adapter, which may be null.
		if (thisUnit == null) return;
		// Each showWidgetOfType check asks the unit whether the named widget is offered; a false
		// result simply leaves that widget out.
		if (thisUnit.showWidgetOfType("TimeStartStopWidgetView")) {
			TimeStartStopWidgetView timeStartStopWidgetView = new TimeStartStopWidgetView(thisActivity);
			timeStartStopWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetArray.add(new ArrayList(Arrays.asList(timeStartStopWidgetView)));
		}
		
		if (thisUnit.showWidgetOfType("DirectionWidgetView")) {
			DirectionWidgetView directionWidgetView = new DirectionWidgetView(thisActivity);
			directionWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetArray.add(new ArrayList(Arrays.asList(directionWidgetView)));
		}
		if (thisUnit.showWidgetOfType("WFPWidgetView")) {
			// A PC_START_NOW entry in the pending command adapter marks the start option as
			// already selected. Without an adapter, startSelected stays false.
			HashMap<String,Object> commandDict = new HashMap();
			commandDict.put("commandType", RenraRenApplication.pendingCommandType.PC_START_NOW);
			boolean startPendingCommandExists = false;//False by default
			if (deviceFragment.pendingCommandAdapter != null) {
				startPendingCommandExists =  deviceFragment.pendingCommandAdapter.cmdExists(commandDict);
			}
			
			
			WFPWidgetView wfpWidgetView = new  WFPWidgetView(thisActivity);
			// startSelected is assigned before setUnitandTempUnit is called on the widget.
			wfpWidgetView.startSelected = startPendingCommandExists;
			wfpWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetArray.add(new ArrayList(Arrays.asList(wfpWidgetView)));
			// The fragment keeps this instance so it can reach the WFP widget directly.
			deviceFragment.wfpWidgetView = wfpWidgetView;
		}
		//pump		
		if (thisUnit.showWidgetOfType("PumpWidgetView")) {
			PumpWidgetView pumpWidgetView = new PumpWidgetView(thisActivity);
			pumpWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetArray.add(new ArrayList(Arrays.asList(pumpWidgetView)));
		}
		//Which relay widgets are shown depends on the unit type.
		
		if (thisUnit.isFieldCommander()) {
			// Field Commander units get only relay 2, and only when its widget is enabled.
			if (thisUnit.showWidgetOfType("RelayWidgetView")) {
				RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
				relayWidgetView.thisRelayNum = 2;
				relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
			}
	    } else if (thisUnit.isPrecisionLink()) {
			// The cast rests on the isPrecisionLink test. Relays 3 to 5 are considered only when
			// the unit reports extra relays.
			PrecisionLink precisionLink = (PrecisionLink)thisUnit;
			if (precisionLink.hasExtraRelays) {
				// Relays 3 and 4 appear when the unit has an "on" or "mo" command for that relay
				// number under the "relays" key.
				if (precisionLink.hasCommandForKey("relays", "3", "on") == true || precisionLink.hasCommandForKey("relays", "3", "mo") == true) {
					RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
					relayWidgetView.thisRelayNum = 3;
					relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
				}
				if (precisionLink.hasCommandForKey("relays", "4", "on") == true || precisionLink.hasCommandForKey("relays", "4", "mo") == true) {
					RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
					relayWidgetView.thisRelayNum = 4;
					relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
				}
				// Relay 5 depends on its own disabled flag rather than on a command key.
				if (precisionLink.relay5.disabledFlag != true) {
					RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
					relayWidgetView.thisRelayNum = 5;
					relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
				}
			}

		} else if (thisUnit.isTrackerSP() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
			if (thisUnit.showWidgetOfType("AuxRelay1WidgetView")) {
				RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
				relayWidgetView.thisRelayNum = 1;		
				relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
			}
			if (thisUnit.showWidgetOfType("AuxRelay2WidgetView")) {
				RelayWidgetView relayWidgetView = new RelayWidgetView(thisActivity);
				relayWidgetView.thisRelayNum = 2;		
				relayWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetArray.add(new ArrayList(Arrays.asList(relayWidgetView)));
			}
		}

		//Everything below is collected in the widget bank first and then placed into rows.	
		ArrayList widgetBank = new ArrayList();
		
		// The SIS and dual SIS instances are also handed to the fragment, which keeps references
		// to them.
		if (thisUnit.showWidgetOfType("SISWidgetView")) {
			SISWidgetView sisWidgetView = new SISWidgetView(thisActivity);
			sisWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(sisWidgetView);
			deviceFragment.sisWidgetView = sisWidgetView;
		}
		if (thisUnit.showWidgetOfType("DualSISWidgetView")) {
			DualSISWidgetView dualSISWidgetView = new DualSISWidgetView(thisActivity);
			dualSISWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(dualSISWidgetView);
			deviceFragment.dualSISWidgetView = dualSISWidgetView;
		}
		if (thisUnit.showWidgetOfType("StopAtDirChangeWidgetView")) {
			StopAtDirChangeWidgetView stopAtDirChangeWidgetView = new StopAtDirChangeWidgetView(thisActivity);
			stopAtDirChangeWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(stopAtDirChangeWidgetView);
		}
		if (thisUnit.showWidgetOfType("AutoReverseWidgetView")) {
			AutoReverseWidgetView autoReverseWidgetView = new AutoReverseWidgetView(thisActivity);
			autoReverseWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			deviceFragment.autoReverseWidgetView = autoReverseWidgetView;
			widgetBank.add(autoReverseWidgetView);
		}
		
		if (thisUnit.showWidgetOfType("SpeedWidgetView")) {
			SpeedWidgetView speedWidgetView = new SpeedWidgetView(thisActivity);
			// The speed table comes from tempUnit, not from thisUnit.
			speedWidgetView.thisTable = tempUnit.getCurrentSpeedTable();
			speedWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(speedWidgetView);
		}
		//VFD tables		
		if (thisUnit.showWidgetOfType("VFDTableWidgetView")) {
			// Adds one widget per linked crop link serial that has a current VFD table; serials
			// without one are skipped. For example, with three linked serials where only the
			// second has a table, one VFD widget is added. Keys are read by index from a fresh
			// array of the key set on each pass, so the order follows the map's key iteration
			// order.
			for (int i = 0; i < tempUnit.linkedCLs.size(); i++) {
				String cropLinkSerial = (String)(tempUnit.linkedCLs.keySet().toArray()[i]);
				VFDTable thisVFDTable = tempUnit.getCurrentVFDTable(cropLinkSerial);
				
				if (thisVFDTable != null) {
					VFDTableWidgetView vfdTableWidgetView = new VFDTableWidgetView(thisActivity);
					vfdTableWidgetView.thisTable = thisVFDTable;
					vfdTableWidgetView.cropLinkSerial = cropLinkSerial;
					vfdTableWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
					widgetBank.add(vfdTableWidgetView);
				} 
			}					
		}

		if (thisUnit.showWidgetOfType("CruiseControlWidgetView")) {
			CruiseControlWidgetView cruiseControlWidgetView = new CruiseControlWidgetView(thisActivity);
			cruiseControlWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(cruiseControlWidgetView);
		}

		//Endguns
		if (thisUnit.showWidgetOfType("EndgunWidgetView")) {
			// The four endgun widgets share one class and differ only in which of tempUnit's
			// current endgun tables they receive.
			EndgunWidgetView endgunWidgetView = new EndgunWidgetView(thisActivity);
			endgunWidgetView.thisTable = tempUnit.getCurrentEndgunTable();
			endgunWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(endgunWidgetView);
		}
		if (thisUnit.showWidgetOfType("Endgun2WidgetView")) {
			EndgunWidgetView endgunWidgetView = new EndgunWidgetView(thisActivity);
			endgunWidgetView.thisTable = tempUnit.getCurrentEndgun2Table();
			endgunWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(endgunWidgetView);
		}
		if (thisUnit.showWidgetOfType("Endgun3WidgetView")) {
			EndgunWidgetView endgunWidgetView = new EndgunWidgetView(thisActivity);
			endgunWidgetView.thisTable = tempUnit.getCurrentEndgun3Table();
			endgunWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(endgunWidgetView);
		}
		if (thisUnit.showWidgetOfType("Endgun4WidgetView")) {
			EndgunWidgetView endgunWidgetView = new EndgunWidgetView(thisActivity);
			endgunWidgetView.thisTable = tempUnit.getCurrentEndgun4Table();
			endgunWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(endgunWidgetView);
		}
		
		//Aux table widgets come before the sensor widgets.
		if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
			// tempUnit is cast to CommanderVP for both Commander VP and Icon Link units, so the
			// aux relay tables come from the copy.
			CommanderVP commanderVP = (CommanderVP)tempUnit;
			if (thisUnit.showWidgetOfType("AuxRelay1WidgetView")) {
				AuxRelayTableWidgetView auxRelayTableWidgetView = new AuxRelayTableWidgetView(thisActivity);
				auxRelayTableWidgetView.thisTable = commanderVP.getCurrentAuxRelay1Table();
				auxRelayTableWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetBank.add(auxRelayTableWidgetView);
			}
			if (thisUnit.showWidgetOfType("AuxRelay2WidgetView")) {
				AuxRelayTableWidgetView auxRelayTableWidgetView = new AuxRelayTableWidgetView(thisActivity);
				auxRelayTableWidgetView.thisTable = commanderVP.getCurrentAuxRelay2Table();
				auxRelayTableWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetBank.add(auxRelayTableWidgetView);
			}
		}
		
		if (thisUnit.isPrecisionLink()) {
			if (thisUnit.showWidgetOfType("AuxTableWidgetView")) {
				AuxTableWidgetView auxTableWidgetView = new AuxTableWidgetView(thisActivity);
				// A single flag gives Precision Link units two aux table widgets: the forward and
				// reverse auxiliary tables. Both are looked up on thisUnit by their localized
				// titles and cast to SpeedTable.
				auxTableWidgetView.thisTable = (SpeedTable)thisUnit.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY, thisActivity.getString(R.string.fwd_aux_table_title));
				auxTableWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetBank.add(auxTableWidgetView);

				AuxTableWidgetView auxTableWidgetView2 = new AuxTableWidgetView(thisActivity);
				auxTableWidgetView2.thisTable = (SpeedTable)thisUnit.getTableOfTypeByName(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY, thisActivity.getString(R.string.rev_aux_table_title));
				auxTableWidgetView2.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
				widgetBank.add(auxTableWidgetView2);
			}
		}
		
		//Precision Link auto restart and ARAS
		if (thisUnit.showWidgetOfType("PLAutoRestartWidgetView")) {
			// The auto restart and ARAS widgets are checked by name only, with no unit type test.
			PLAutoRestartWidgetView plAutoRestartWidgetView = new PLAutoRestartWidgetView(thisActivity);
			plAutoRestartWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(plAutoRestartWidgetView);
		}
		if (thisUnit.showWidgetOfType("PLARASWidgetView")) {
			PLARASWidgetView plARASWidgetView = new PLARASWidgetView(thisActivity);
			plARASWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(plARASWidgetView);
		}
		
		if (thisUnit.showWidgetOfType("ARASWidgetView")) {
			ARASWidgetView arasWidgetView = new ARASWidgetView(thisActivity);
			arasWidgetView.setUnitandTempUnit(thisUnit, tempUnit, deviceFragment.pendingCommandAdapter);
			widgetBank.add(arasWidgetView);
		}
		
		//Sensor cells
		ArrayList<View> sensorCells = getSensorCells(thisUnit, true);
		// Sensor cells follow the control widgets in the bank, in the order getSensorCells returns
		// them.
		for (int i = 0; i < sensorCells.size(); i++) {
			widgetBank.add(sensorCells.get(i));
		}
		
		if (thisUnit.showWidgetOfType("YearlyAllotmentWidgetView")) {
			YearlyAllotmentWidgetView yearlyAllotmentWidgetView = new YearlyAllotmentWidgetView(thisActivity);
			// This widget receives only thisUnit, with no tempUnit or pending command adapter.
			yearlyAllotmentWidgetView.setUnit(thisUnit);
			widgetBank.add(yearlyAllotmentWidgetView);
			deviceFragment.yearlyAllotmentWidgetView = yearlyAllotmentWidgetView;
		}

		// On phones each bank view becomes its own one-element row.
		if (deviceFragment.forTablet == false) {//Our widgets for small screen devices are all the same type of ArrayList
			for (int i = 0; i < widgetBank.size(); i++) {
				View view = (View)(widgetBank.get(i));
				widgetArray.add(new ArrayList(Arrays.asList(view)));
			}			
		} else {//Otherwise we are for tablets, so 2 widgets per row.
			// Example: a bank of five views gives the rows [0,1], [2,3] and [4,null]. The null
			// tells getChildView to leave the right container empty.
			for (int i = 0; i < widgetBank.size(); i = i+2) {//=2 because we go 2 at a time
				
				//Get the left hand product for this row
				ArrayList rowArray = new ArrayList();
				rowArray.add(widgetBank.get(i));
				//Get the right hand product for this row
				if (i+1 < widgetBank.size()) {
					rowArray.add(widgetBank.get(i+1));
				} else rowArray.add(null);//Add filler for right hand side empty product
				
				//Place in total array
				widgetArray.add(rowArray);
			}
		}
	}

	/**
	 * Sorts the unit's sensors into categories and turns them into SensorCellViews in a fixed
	 * order: switch monitors as one grouped cell, then tank-style sensors one cell each, then
	 * general sensors grouped and sorted by getPriority, then weather sensors grouped and sorted,
	 * then rain gauges and ET gages one cell each. For Commander VP and Icon Link, panel weather
	 * follows as a grouped cell and panel flow and rain as one cell each. forDevicePage is passed
	 * through to every cell.
	 */
	public ArrayList<View> getSensorCells(Unit thisUnit, boolean forDevicePage) {
		ArrayList<View> sensorCells = new ArrayList();
		ArrayList<Sensor> switchMonitors = new ArrayList();
		ArrayList<Sensor> radiusSensors = new ArrayList();
		ArrayList<Sensor> sensors = new ArrayList();
		ArrayList<Sensor> weatherSensors = new ArrayList();
		ArrayList<Sensor> rainSensors = new ArrayList();
		ArrayList<Sensor> panelWeatherSensors = new ArrayList();
		ArrayList<Sensor> panelFlowSensors = new ArrayList();
		ArrayList<Sensor> etGageSensors = new ArrayList();
		ArrayList<Sensor> microclimateSensors = new ArrayList();
		// Set only when a PK ultrasonic analog sensor is present. That sensor goes into no list;
		// only its title is passed to the grouped sensors cell.
		String pkTitle = "";
		//Get all the sensors that we want
		for (AnalogSensor analogSensor : thisUnit.analogSensors) {
			// Each analog sensor lands in at most one list, and types not named in this chain go
			// into none.
			if (analogSensor.type == ANALOG_PRESSURE_SWITCH) {
				switchMonitors.add(analogSensor);
			} else if (analogSensor.type == ANALOG_TANK_MONITOR || analogSensor.type == ANALOG_ROCHESTER_R3D || analogSensor.type == ANALOG_420_MA_TANK) {
				radiusSensors.add(analogSensor);
			} else if (analogSensor.type == ANALOG_420_MA) {
				// A plain 4-20 mA input gets its own cell when it is set up as a tank monitor;
				// otherwise it joins the grouped sensors.
				if (analogSensor.isTankMonitor()) {
					radiusSensors.add(analogSensor);
				} else {
					sensors.add(analogSensor);
				}
			} else if (analogSensor.type == ANALOG_TRANSDUCER_100 || analogSensor.type == ANALOG_TRANSDUCER_200 || analogSensor.type == ANALOG_TRANSDUCER_250 || analogSensor.type == ANALOG_IRROMETER_200 || analogSensor.type == ANALOG_A2X200 || analogSensor.type == ANALOG_TRANSDUCER_30 || analogSensor.type == ANALOG_TRANSDUCER || analogSensor.type == ANALOG_TRANSDUCER_OTHER || analogSensor.type == ANALOG_RAW_DATA || analogSensor.type == ANALOG_TRANSDUCER_VALLEY || analogSensor.type == ANALOG_VOLTAGE_INPUT || analogSensor.type == ANALOG_CT_AMPS || analogSensor.type == ANALOG_SURE_FIRE_400_PSI || analogSensor.type == ANALOG_E_TAPE_LIQUID_LEVELS || analogSensor.type == ANALOG_SCALED_INPUT) {
				sensors.add(analogSensor);
			} else if (analogSensor.type == ANALOG_DECAGON_LEAF_WETNESS || analogSensor.type == ANALOG_DAVIS_WIND_DIRECTION || analogSensor.type == ANALOG_SOLAR_RADIATION || analogSensor.type == ANALOG_RHT_HUMIDITY || analogSensor.type == ANALOG_THERMISTOR || analogSensor.type == ANALOG_GEMS_TEMP || analogSensor.type == ANALOG_BAROMETRIC_PRESSURE || analogSensor.type == ANALOG_UV_SENSOR) {
				weatherSensors.add(analogSensor);
			} else if (analogSensor.type == ANALOG_WATERMARK_200SS || analogSensor.type == ANALOG_DECAGON_10HS || analogSensor.type == ANALOG_WATERMARK_200SSVA || analogSensor.type == ANALOG_SPECTRUM_SM100 || analogSensor.type == ANALOG_DECAGON_GS1) {
				microclimateSensors.add(analogSensor);
			} else if (analogSensor.type == ANALOG_PK_ULTRASONIC) {
				pkTitle = thisActivity.getString(R.string.pk_ultrasonic_sensor);
			}
		}
		
		for (DigitalSensor digitalSensor : thisUnit.digitalSensors) {
			// Null entries, and entries with no type, are skipped in the digital list.
			if (digitalSensor == null) continue;
			if (digitalSensor.type == null) continue;
			
			// This test stands apart from the else-if chain below. A switch closure matches none
			// of those types, so it still lands in only one list.
			if (digitalSensor.type == DIGITAL_SWITCH_CLOSURE) {
				switchMonitors.add(digitalSensor);
			}
			if (digitalSensor.type == DIGITAL_FLOW_METER || digitalSensor.type == DIGITAL_FLUSH_MONITOR) {
				sensors.add(digitalSensor);
			} else if (digitalSensor.type == DIGITAL_DAVIS_WIND_SPEED) {
				weatherSensors.add(digitalSensor);
			} else if (digitalSensor.type == DIGITAL_TIPPING_BUCKET) {
				rainSensors.add(digitalSensor);
			} else if (digitalSensor.type == DIGITAL_ET_GAGE) {
				etGageSensors.add(digitalSensor);
			}
		}
		
		// The cast to CommanderVP relies on this unit type check.
		if (thisUnit.isIconLink() || thisUnit.isCommanderVP()) {
			CommanderVP commander = (CommanderVP)thisUnit;
			for (AnalogSensor analogPanelSensor : commander.analogPanelSensors) {
				// From the analog panel list, only the Icon Link temperature sensor is kept.
				if (analogPanelSensor.type == ANALOG_ICON_LINK_TEMPERATURE) {
					panelWeatherSensors.add(analogPanelSensor);
				}
			}
			for (DigitalSensor digitalPanelSensors : commander.digitalPanelSensors) {
				if (digitalPanelSensors.type == DIGITAL_ICON_LINK_WIND_SPEED) {
					panelWeatherSensors.add(digitalPanelSensors);
				} else if (digitalPanelSensors.type == DIGITAL_ICON_LINK_RAIN || digitalPanelSensors.type == DIGITAL_ICON_LINK_FLOW) {
					panelFlowSensors.add(digitalPanelSensors);
				}
			}
		}
		
		//Order the sensors and the weather sensors by priority
		ArrayList sensorsCopy = new ArrayList();
		// Insertion sort by getPriority. Each sensor goes in front of the first already placed
		// sensor with a strictly higher number, or at the end if there is none, so equal
		// priorities keep their original order. Example: priorities 3, 0, 1, 0 give [3], then
		// [0,3], then [0,1,3], then [0,0,1,3].
		sensorsCopy.addAll(sensors);
		sensors.clear();
		for (int i = 0; i < sensorsCopy.size(); i++) {
			Sensor thisSensor = (Sensor)sensorsCopy.get(i);
			
			if (sensors.size() == 0) {//If we have no objects, just add it
				sensors.add(thisSensor);
				continue;
			}
			for (int j = 0; j < sensors.size(); j++) {//Test it against all other possible items starting with the first
				int thisSensorPriority = getPriority(thisSensor);
				int otherSensorPriority = getPriority(sensors.get(j));
				
				if (thisSensorPriority < otherSensorPriority) {
					sensors.add(j, thisSensor);
					break;
				} else {
					if (j == sensors.size()-1) {//If we get to the end of the list without a better priority sensor, we add to the end of the list where we are.
						sensors.add(thisSensor);
						break;
					}
				}
			}
		}
		
		sensorsCopy.clear();
		// The same insertion sort is applied to the weather sensors, with sensorsCopy cleared and
		// reused as the source.
		sensorsCopy.addAll(weatherSensors);
		weatherSensors.clear();
		for (int i = 0; i < sensorsCopy.size(); i++) {
			Sensor thisSensor = (Sensor)sensorsCopy.get(i);
			
			if (weatherSensors.size() == 0) {//If we have no objects, just add it
				weatherSensors.add(thisSensor);
				continue;
			}
			for (int j = 0; j < weatherSensors.size(); j++) {//Test it against all other possible items starting with the first
				int thisSensorPriority = getPriority(thisSensor);
				int otherSensorPriority = getPriority(weatherSensors.get(j));
				
				if (thisSensorPriority < otherSensorPriority) {
					weatherSensors.add(j, thisSensor);
					break;
				} else {
					if (j == weatherSensors.size()-1) {//If we get to the end of the list without a better priority sensor, we add to the end of the list where we are.
						weatherSensors.add(thisSensor);
						break;
					}
				}
			}
		}

		// All switch monitors share one cell whose title depends on the count. The last
		// constructor argument is an empty PK title.
		if (switchMonitors.size() > 0) {
			String cellTitle = "";
			if (switchMonitors.size() == 1) cellTitle = thisActivity.getString(R.string.switch_monitor_title);//Singular form
			else cellTitle = thisActivity.getString(R.string.switch_monitors_title);
			SensorCellView switchMonitorsCellView = new SensorCellView(thisActivity, switchMonitors, cellTitle, forDevicePage, thisUnit, "");
			sensorCells.add(switchMonitorsCellView);
		}
			
		// Tank-style sensors each get a cell from the single-sensor constructor, which takes no
		// title.
		for (Sensor sensor : radiusSensors) {
			SensorCellView sensorCell = new SensorCellView(thisActivity, sensor, forDevicePage);
			sensorCells.add(sensorCell);
		}
		
		if (sensors.size() > 0 || pkTitle.length() > 0) {//All sensors, plus a PK ultrasonic title if present, share one cell view.
			String cellTitle = "";
			// When only a PK ultrasonic sensor is present, sensors is empty, so the count is 0 and
			// the plural title is used.
			if (sensors.size() == 1) cellTitle = thisActivity.getString(R.string.sensor_title);
			else cellTitle = thisActivity.getString(R.string.sensors_title);
			
			SensorCellView sensorsCellView = new SensorCellView(thisActivity, sensors, cellTitle, forDevicePage, thisUnit, pkTitle);
			sensorCells.add(sensorsCellView);
		}
		if (weatherSensors.size() > 0) {
			String cellTitle = thisActivity.getString(R.string.legend_title_weather);
			SensorCellView weatherSensorCellView = new SensorCellView(thisActivity, weatherSensors, cellTitle, forDevicePage, thisUnit, "");
			sensorCells.add(weatherSensorCellView);
		}
		// Rain gauges, and ET gages below, each get their own cell rather than a grouped one.
		if (rainSensors.size() > 0) {
			for (Sensor rainSensor : rainSensors) {
				SensorCellView sensorRainSensorCellView = new SensorCellView(thisActivity, rainSensor, forDevicePage);
				sensorCells.add(sensorRainSensorCellView);
			}	
		}
		if (etGageSensors.size() > 0) {
			for (Sensor etGageSensor : etGageSensors) {
				SensorCellView sensorETGageSensorCellView = new SensorCellView(thisActivity, etGageSensor, forDevicePage);
				sensorCells.add(sensorETGageSensorCellView);
			}	

		}
		
		if (panelWeatherSensors.size() > 0) {
			String cellTitle = thisActivity.getString(R.string.panel_weather_title);
			SensorCellView panelWeatherSensorCell = new SensorCellView(thisActivity, panelWeatherSensors, cellTitle, forDevicePage, thisUnit, "");
			sensorCells.add(panelWeatherSensorCell);
		}


		
		// Icon Link flow sensors get a titled group cell holding just that sensor; Icon Link rain
		// sensors use the untitled single-sensor constructor. The cast holds because only digital
		// panel sensors are put in panelFlowSensors.
		for (Sensor panelFlowSensor: panelFlowSensors) {
			if (((DigitalSensor)panelFlowSensor).type == DIGITAL_ICON_LINK_FLOW) {//Flow gets its own titled cell
				ArrayList tempArray = new ArrayList();
				tempArray.add(panelFlowSensor);
				String cellTitle = thisActivity.getString(R.string.panel_flow_title);
				SensorCellView panelFlowSensorCell = new SensorCellView(thisActivity, tempArray, cellTitle, forDevicePage, thisUnit, "");
				sensorCells.add(panelFlowSensorCell);
			} else {
				SensorCellView sensorRainSensorCellView = new SensorCellView(thisActivity, panelFlowSensor, forDevicePage);
				sensorCells.add(sensorRainSensorCellView);
				
			}				
		}
		
		return sensorCells;
	}
	
	/**
	 * Sort key for the grouped sensor and weather lists; lower numbers come first. Types not
	 * listed here, such as 4-20 mA, scaled input, flush monitor or barometric pressure, keep the
	 * default 0 and sort with the transducers. Example: a flow meter (1) that arrives after a CT
	 * amps sensor (3) is placed ahead of it.
	 */
	public int getPriority(Sensor thisSensor) {
		int priority = 0;
		
		if (thisSensor instanceof AnalogSensor) {
			AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
			if (thisAnalogSensor.type == ANALOG_TRANSDUCER_100 || thisAnalogSensor.type == ANALOG_TRANSDUCER_200 || thisAnalogSensor.type == ANALOG_TRANSDUCER_250 || thisAnalogSensor.type == ANALOG_IRROMETER_200 || thisAnalogSensor.type == ANALOG_A2X200 || thisAnalogSensor.type == ANALOG_TRANSDUCER_30 || thisAnalogSensor.type == ANALOG_TRANSDUCER || thisAnalogSensor.type == ANALOG_TRANSDUCER_OTHER || thisAnalogSensor.type == ANALOG_RAW_DATA || thisAnalogSensor.type == ANALOG_TRANSDUCER_VALLEY) {
				priority = 0;
			} else if (thisAnalogSensor.type == ANALOG_VOLTAGE_INPUT) {
				priority = 2;
			} else if (thisAnalogSensor.type == ANALOG_CT_AMPS) {
				priority = 3;
			} else if (thisAnalogSensor.type == ANALOG_THERMISTOR || thisAnalogSensor.type == ANALOG_GEMS_TEMP) {
				priority = 4;
			} else if (thisAnalogSensor.type == ANALOG_RHT_HUMIDITY) {
				priority = 5;
			} else if (thisAnalogSensor.type == ANALOG_DAVIS_WIND_DIRECTION) {
				priority = 7;
			} else if (thisAnalogSensor.type == ANALOG_DECAGON_LEAF_WETNESS) {
				priority = 8;
			} else if (thisAnalogSensor.type == ANALOG_SOLAR_RADIATION) {
				priority = 9;
			} else if (thisAnalogSensor.type == ANALOG_UV_SENSOR) {
				priority = 10;
			}
		} else if (thisSensor instanceof DigitalSensor) {
			DigitalSensor thisDigitalSensor = (DigitalSensor)thisSensor;
			if (thisDigitalSensor.type == DIGITAL_FLOW_METER) {
				priority = 1;
			} else if (thisDigitalSensor.type == DIGITAL_DAVIS_WIND_SPEED) {
				priority = 6;
			}
		}
		
		return priority;
	}
	
	/**
	 * Paired with isChildSelectable returning false, the rows themselves are not selectable;
	 * clicks are handled by listeners on the views inside them.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * Every group and child ID is 0 (see getGroupId and getChildId), so IDs are declared unstable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * There is a single group. Its header is the empty layout from getGroupView, and all content
	 * rows are its children.
	 */
	@Override
	public int getGroupCount() {
		return 1;
	}

	/**
	 * Counts one child per widgetArray row, plus one extras row when notes, load control or linked
	 * relays apply, and records where that row sits. Example: with 7 widget rows and notes shown,
	 * it returns 8 and sets extrasRow to 7, the index just after the last widget row. getChildView
	 * depends on this having run to find the extras row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;

		RenraRenApplication appState = (RenraRenApplication)thisActivity.getApplication();		
		// Without a unit no extras row is counted, so only widget rows appear: the status row on
		// phones, none on tablets.
		if (thisUnit == null) return widgetArray.size();
		boolean shouldDisplayRelaysWidget = thisUnit.showWidgetOfType("LinkedRelayWidgetView");
		boolean shouldDisplayLoadControl = false;
		boolean shouldDisplayNotes = false;
		
		// Under the newer API, notes and load control depend on the unit's commands. Otherwise
		// notes always show, so the extras row is always counted, and load control is decided
		// later in getChildView.
		if (appState.useNewAPI(thisUnit.unitType, -1) == true) {
			shouldDisplayNotes = thisUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null);
			shouldDisplayLoadControl = thisUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null);
		} else {
			shouldDisplayNotes = true;
		}
		
		boolean showLinksRow = shouldDisplayNotes == true || shouldDisplayLoadControl == true || shouldDisplayRelaysWidget == true;
		if (showLinksRow == true) {
			childCount = 1;
			extrasRow = widgetArray.size();
		}
		//We have one for every widget row. Above code determines if we add an 'extras row' at the end of the list.
		childCount += widgetArray.size();
		
		return childCount;
	}

	/**
	 * Group and child objects are just their positions; getChildView reads rows from widgetArray
	 * by position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * The single group header is an empty layout, inflated anew on each call.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		//Just an empty row
		LayoutInflater childInflater = thisActivity.getLayoutInflater();
		View returnBox = childInflater.inflate(R.layout.unit_adapter_group_empty, parent, false);
		return returnBox;
	}

	/**
	 * convertView is not reused. Every call inflates a new row layout and moves the stored widget
	 * views into it.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater childInflater = thisActivity.getLayoutInflater();
		
		// Matches only once getChildrenCount has set extrasRow to the index after the widget rows.
		if (childPosition == extrasRow) {
			RenraRenApplication appState = (RenraRenApplication)thisActivity.getApplication();
			//Notes row
			
			View extrasView = childInflater.inflate(R.layout.list_item_widget_button, parent, false);					
			RoundedFrameLayout notesButton = (RoundedFrameLayout)extrasView.findViewById(R.id.notes_container_layout);		
			RoundedFrameLayout linkedRelaysButton = (RoundedFrameLayout)extrasView.findViewById(R.id.linked_relays_container_layout);					
			RoundedFrameLayout loadControlButton = (RoundedFrameLayout)extrasView.findViewById(R.id.load_control_container_layout);					
			
			// Notes are shown by default, and the newer API limits them to units with a notes
			// command. Under the older API, the load control check is replaced by allowsControl
			// together with the load control monitor flag.
			boolean shouldDisplayNotes = true;
			boolean hasNotesCommand = thisUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null);
			boolean shouldDisplayLoadControl = thisUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null);
			boolean shouldDisplayRelaysWidget = thisUnit.showWidgetOfType("LinkedRelayWidgetView");
			if (appState.useNewAPI(thisUnit.unitType, -1) == false) {
				shouldDisplayLoadControl = thisUnit.allowsControl() && thisUnit.loadControlMonitorEnabled;
			} else {
				shouldDisplayNotes = hasNotesCommand;
			}
			
			if (shouldDisplayNotes == true) {
				notesButton.setVisibility(View.VISIBLE);
				TextView numNotesLabel = (TextView)extrasView.findViewById(R.id.num_notes_label);
				ImageView notesIcon = (ImageView)extrasView.findViewById(R.id.notes_image_view);
				// The badge shows how many notes the unit holds.
				numNotesLabel.setText(Integer.toString(thisUnit.notes.size()));
				notesIcon.setImageResource(R.drawable.notes);
				
				notesButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The click only sends a local broadcast with an action string taken from
						// resources; nothing here opens a screen directly.
						Intent notesIntent = new Intent(thisActivity.getString(R.string.kNotesActivitySegueRequestBroadcast));
						LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(notesIntent);
					};
				});
			} else {
				notesButton.setVisibility(View.GONE);
			}
			
			if (shouldDisplayRelaysWidget) {
				linkedRelaysButton.setVisibility(View.VISIBLE);
				TextView numLinkedRelaysLabel = (TextView)extrasView.findViewById(R.id.num_linked_relays_label);
				ImageView linkedRelaysIcon = (ImageView)extrasView.findViewById(R.id.linked_relays_image_view);
				// Linked relays show only the icon, with no count.
				numLinkedRelaysLabel.setVisibility(View.GONE);
				linkedRelaysIcon.setImageResource(R.drawable.radio_pump);
				
				linkedRelaysButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent linkedRelayIntent = new Intent(thisActivity.getString(R.string.kLinkedRelayActivitySegueRequestBroadcast));
						LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(linkedRelayIntent);
					};
				});
			} else {
				linkedRelaysButton.setVisibility(View.GONE);
			}
			
			if (shouldDisplayLoadControl == true) {
				loadControlButton.setVisibility(View.VISIBLE);
				TextView numLoadControlLabel = (TextView)extrasView.findViewById(R.id.num_load_control_label);
				ImageView loadControlIcon = (ImageView)extrasView.findViewById(R.id.load_control_image_view);
				numLoadControlLabel.setText(Integer.toString(thisUnit.overrideArray.size()));//Shows the number of overrides
				loadControlIcon.setImageResource(R.drawable.lc);
				
				// The load control click calls presentLoadControlActivity on the fragment's
				// activity, cast to GlanceActivity.
				loadControlButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((GlanceActivity)deviceFragment.getActivity()).presentLoadControlActivity();
					};
				});
			} else {
				loadControlButton.setVisibility(View.GONE);
			}
			return extrasView;
			
		} else {
			//This is for each widget row. We can have up to 2 widgets in here and the right one may be empty.
			ArrayList<View> associatedWidgets = widgetArray.get(childPosition);
			// Each widget fills its container in both width and height.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);//Same for all layout params

			// One-entry rows are the phone rows and the rows added straight to widgetArray before
			// the bank (time start/stop, direction, WFP, pump, relays), even on tablets. Bank rows
			// on tablets always have two entries.
			if (associatedWidgets.size() < 2) {//If we have only 1 widget for a small screen row
		    	View oneCellRowView = childInflater.inflate(R.layout.list_item_one_widget, parent, false);
		    	View leftWidget = associatedWidgets.get(0);
				// The same widget instances are reused each time a row is rebuilt, so the view may
				// still sit in a previous row's container.
				if (leftWidget.getParent() != null) {
					((ViewGroup)leftWidget.getParent()).removeView(leftWidget);
				}//A view can only have one parent, so detach it from any previous row first.
		    	FrameLayout containerLayout1 = (FrameLayout)oneCellRowView.findViewById(R.id.container_layout);
		    	containerLayout1.addView(leftWidget, layoutParams);
				return oneCellRowView;
			} else {//Two widget slots for a tablet row
				View twoCellRowView = childInflater.inflate(R.layout.list_item_two_widgets, parent, false);
				View leftWidget = associatedWidgets.get(0);
				if (leftWidget.getParent() != null) ((ViewGroup)leftWidget.getParent()).removeView(leftWidget);
				FrameLayout containerLayout1 = (FrameLayout)twoCellRowView.findViewById(R.id.container_layout1);
				containerLayout1.addView(leftWidget, layoutParams);
				
				View rightWidget = associatedWidgets.get(1);
				// A null right entry is the filler from an odd-sized bank, and the right container
				// is left empty.
				if (rightWidget != null) {
					if (rightWidget.getParent() != null) ((ViewGroup)rightWidget.getParent()).removeView(rightWidget);
			    	FrameLayout containerLayout2 = (FrameLayout)twoCellRowView.findViewById(R.id.container_layout2 );
			    	containerLayout2.addView(rightWidget, layoutParams);
				}

				return twoCellRowView;
			}
		}
	}

	/**
	 * Rows are not selectable; interaction happens through the widgets and buttons inside them.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
