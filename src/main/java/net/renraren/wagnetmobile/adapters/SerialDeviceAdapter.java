/*
 * Builds the rows of a one-group expandable list for a serial device and turns relay taps into
 * pending commands. initView takes the application's current unit and an editable copy of it, then
 * createCellBank fills cellBank in a fixed order that depends on whether the unit is a CropLink, a
 * Valley pump controller or another serial unit. getChildView and getChildrenCount serve the rows
 * straight from cellBank. Relay rows hold a relay from thisSerialUnit and the matching one from
 * tempSerialUnit. relaySelected flips the copy and compares it with the live relay to add or
 * remove an on/off command in the fragment's pendingCommandAdapter.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.LoadControlEvent;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.SensorCellView;
import net.renraren.wagnetmobile.views.widget_views.PumpControllerStatusView;
import net.renraren.wagnetmobile.views.widget_views.PumpControllerWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SerialTimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SystemModeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WidgetView;

/**
 * Adapter with a single group whose children are views built ahead of time in cellBank. Call
 * initView before the list asks for rows, because that is where cellBank is built.
 */
public class SerialDeviceAdapter extends DeviceAdapter {

    //data
    public ArrayList<SensorCellView.RelayButton> relayButtons = new ArrayList<SensorCellView.RelayButton>();

    /**
     * Unit as last read from the application. Relay rows read its state as the live value, and
     * this class never writes to it.
     */
    public SerialUnit thisSerialUnit;

    /**
     * Editable copy of the unit. Relay taps change only this copy, and comparing it with
     * thisSerialUnit decides whether a command is pending.
     */
    public SerialUnit tempSerialUnit;

    /**
     * Read at the end of createCellBank. Together with the unit kind and the VFD check, it decides
     * whether the fragment shows the pending-command view.
     */
    public boolean hasCommandableRelays = false;

    /**
     * Instantiate the adapter
     *
     * @param mainActivity the hosting activity
     * @param deviceFragmentInstance the fragment showing this adapter
     */
    public SerialDeviceAdapter(Activity mainActivity, DeviceFragment deviceFragmentInstance) {
        // The thisActivity, deviceFragment and cellBank members used below come from
        // DeviceAdapter.
        super(mainActivity, deviceFragmentInstance);
    }

    @Override
    public void initView() {

        System.out.println("initView called in the SerialDeviceAdapter (DeviceFragment)");

        RenraRenApplication appcon = (RenraRenApplication) thisActivity.getApplication();

        // The cast assumes the current unit is a SerialUnit. Any other unit type throws
        // ClassCastException here.
        this.thisSerialUnit = (SerialUnit) appcon.getCurrentUnit();

        // A temp unit left on the application takes priority over copying the current unit. It is
        // cleared right after copying, so it is used only once, and the next initView falls back
        // to a fresh copy of the current unit.
        if (appcon.tempUnit != null) {
            this.tempSerialUnit = (SerialUnit) appcon.tempUnit.copy();
            appcon.tempUnit = null;
        } else if (this.thisSerialUnit != null) {
            // A NullPointerException from copy is swallowed. tempSerialUnit then keeps its earlier
            // value, which is null on a first call.
            try {
                this.tempSerialUnit = (SerialUnit) this.thisSerialUnit.copy();
            } catch (NullPointerException e) {

            }
        }

        // createCellBank reads thisSerialUnit without a null check, so the current unit must be
        // set by this point.
        createCellBank();
    }

    /**
     * Create the list of cell views.
     */
    public void createCellBank() {

        // cellBank is rebuilt from scratch on every call, so rows from an earlier build are
        // dropped rather than merged.
        cellBank = new ArrayList<View>();

        //add a status cell with the last reading
        cellBank.add(new SensorCellView(this.thisActivity, this.thisSerialUnit.lastReading, this.thisSerialUnit.timezone));


        // Both units are cast to CropLink. This relies on tempSerialUnit being a copy of the same
        // subclass; a mismatch throws ClassCastException.
        if (this.thisSerialUnit.isCropLink()) {

            CropLink thisCropLink = (CropLink) this.thisSerialUnit;
            CropLink tempCropLink = (CropLink) this.tempSerialUnit;

            // One timed start/stop row is shown if the unit supports either the timed start
            // command or the timed stop command.
            if (thisCropLink.hasCommandForKey(this.thisActivity.getString(R.string.kTimedStartCmdAbility), null) || thisCropLink.hasCommandForKey(this.thisActivity.getString(R.string.kTimedStopCmdAbility), null)) {

                // True whenever getNumAvailableRelays is above zero. For example, 1 available
                // relay gives true and 0 gives false.
                boolean hasFourRelays = thisCropLink.getNumAvailableRelays() > 0;


                cellBank.add(new SensorCellView(this.thisActivity, hasFourRelays));
            }

            // Only the first relay row added gets true for this flag. For example, if only relays
            // 2 and 3 have commands, relay 2 gets true and relay 3 gets false.
            boolean isFirstRelay = true;

            // A relay gets a row if the unit accepts either an "on" or a "mo" command for that
            // relay number under the "relays" key.
            if (thisCropLink.hasCommandForKey("relays", "1", "on") || thisCropLink.hasCommandForKey("relays", "1", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisCropLink.relay1, tempCropLink.relay1, true, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisCropLink.hasCommandForKey("relays", "2", "on") || thisCropLink.hasCommandForKey("relays", "2", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisCropLink.relay2, tempCropLink.relay2, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisCropLink.hasCommandForKey("relays", "3", "on") || thisCropLink.hasCommandForKey("relays", "3", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisCropLink.relay3, tempCropLink.relay3, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisCropLink.hasCommandForKey("relays", "4", "on") || thisCropLink.hasCommandForKey("relays", "4", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisCropLink.relay4, tempCropLink.relay4, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            // Relay 5 is not gated by commands. It appears whenever the unit has extra relays and
            // relay 5 is not disabled.
            if (thisCropLink.hasExtraRelays && !thisCropLink.relay5.disabledFlag) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisCropLink.relay5, tempCropLink.relay5, isFirstRelay, this);
                cellBank.add(relayCellView);
            }


            // The VFD widget also gets the fragment's pendingCommandAdapter, so changes made in it
            // can queue commands.
            if (thisCropLink.hasVFD) {

                VFDWidgetView vfdWidgetView = new VFDWidgetView(thisActivity);
                vfdWidgetView.setUnitandTempUnit(thisCropLink, tempCropLink, this.deviceFragment.pendingCommandAdapter);

                View singleWidgetView = getSingleWidgetView(vfdWidgetView);
                cellBank.add(singleWidgetView);
            }

        } else if (this.thisSerialUnit.isValleyPumpController()) {
            // Valley rows are added in this order: pump control widget, pump status, sensors,
            // timed start/stop, relays 1 to 5, discrete outputs 1 to 4, system mode, and then the
            // pump list.
            ValleyPumpController thisValleyPumpController = (ValleyPumpController) this.thisSerialUnit;
            ValleyPumpController tempValleyPumpController = (ValleyPumpController) this.tempSerialUnit;

            PumpControllerWidgetView pumpControllerWidgetView = new PumpControllerWidgetView(thisActivity);
            pumpControllerWidgetView.setUnitandTempUnit(thisValleyPumpController, tempValleyPumpController);

            View singleWidgetView = getSingleWidgetView(pumpControllerWidgetView);
            cellBank.add(singleWidgetView);


            PumpControllerStatusView pumpControllerStatusView = new PumpControllerStatusView(thisActivity);
            pumpControllerStatusView.setUnitandTempUnit(thisValleyPumpController, tempValleyPumpController);

            View pumpControllerStatusView_singleWidgetView = getSingleWidgetView(pumpControllerStatusView);
            cellBank.add(pumpControllerStatusView_singleWidgetView);

            // Sensor rows for Valley units are added here, in the middle of the widgets, because
            // the general sensor block further down skips this unit type.
            ArrayList<View> sensorCells = getSensorCells(this.thisSerialUnit, false);

            if (sensorCells.size() > 0) {
                cellBank.addAll(sensorCells);
            }


            SerialTimeStartStopWidgetView serialTimeStartStopWidgetView = new SerialTimeStartStopWidgetView(thisActivity);
            serialTimeStartStopWidgetView.setUnitandTempUnit(thisValleyPumpController, tempValleyPumpController, this.deviceFragment.pendingCommandAdapter);

            View timedStartStopView = getSingleWidgetView(serialTimeStartStopWidgetView);
            cellBank.add(timedStartStopView);


            boolean isFirstRelay = true;

            // Same relay rule as in the CropLink branch: an "on" or "mo" command under "relays"
            // for the given number.
            if (thisValleyPumpController.hasCommandForKey("relays", "1", "on") || thisValleyPumpController.hasCommandForKey("relays", "1", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisValleyPumpController.relay1, tempValleyPumpController.relay1, true, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisValleyPumpController.hasCommandForKey("relays", "2", "on") || thisValleyPumpController.hasCommandForKey("relays", "2", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisValleyPumpController.relay2, tempValleyPumpController.relay2, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisValleyPumpController.hasCommandForKey("relays", "3", "on") || thisValleyPumpController.hasCommandForKey("relays", "3", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisValleyPumpController.relay3, tempValleyPumpController.relay3, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisValleyPumpController.hasCommandForKey("relays", "4", "on") || thisValleyPumpController.hasCommandForKey("relays", "4", "mo")) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisValleyPumpController.relay4, tempValleyPumpController.relay4, isFirstRelay, this);
                cellBank.add(relayCellView);
                isFirstRelay = false;
            }

            if (thisValleyPumpController.hasExtraRelays && !thisValleyPumpController.relay5.disabledFlag) {
                SensorCellView relayCellView = new SensorCellView(this.thisActivity, thisValleyPumpController.relay5, tempValleyPumpController.relay5, isFirstRelay, this);
                cellBank.add(relayCellView);
            }

            // Discrete outputs exist only for enhanced or pro controllers. Output n is read from
            // index n-1 of discreteOutputs, so both units need at least n entries or get throws
            // IndexOutOfBoundsException.
            if (thisValleyPumpController.isEnhanced() || thisValleyPumpController.isPro()) {
                // An output gets a row if the unit has either an "outputs_on" or an "outputs_off"
                // command for that output number.
                if (thisValleyPumpController.hasCommandForKey("outputs_on", "1", null) || thisValleyPumpController.hasCommandForKey("outputs_off", "1", null)) {
                    Relay m_thisRelay = thisValleyPumpController.discreteOutputs.get(0);
                    Relay m_tempRelay = tempValleyPumpController.discreteOutputs.get(0);

                    SensorCellView relayCellView = new SensorCellView(this.thisActivity, m_thisRelay, m_tempRelay, isFirstRelay, this);
                    cellBank.add(relayCellView);
                    isFirstRelay = false;
                }


                if (thisValleyPumpController.hasCommandForKey("outputs_on", "2", null) || thisValleyPumpController.hasCommandForKey("outputs_off", "2", null)) {
                    Relay m_thisRelay = thisValleyPumpController.discreteOutputs.get(1);
                    Relay m_tempRelay = tempValleyPumpController.discreteOutputs.get(1);

                    SensorCellView relayCellView = new SensorCellView(this.thisActivity, m_thisRelay, m_tempRelay, isFirstRelay, this);
                    cellBank.add(relayCellView);
                    isFirstRelay = false;
                }

                if (thisValleyPumpController.hasCommandForKey("outputs_on", "3", null) || thisValleyPumpController.hasCommandForKey("outputs_off", "3", null)) {
                    Relay m_thisRelay = thisValleyPumpController.discreteOutputs.get(2);
                    Relay m_tempRelay = tempValleyPumpController.discreteOutputs.get(2);

                    SensorCellView relayCellView = new SensorCellView(this.thisActivity, m_thisRelay, m_tempRelay, isFirstRelay, this);
                    cellBank.add(relayCellView);
                    isFirstRelay = false;
                }

                if (thisValleyPumpController.hasCommandForKey("outputs_on", "4", null) || thisValleyPumpController.hasCommandForKey("outputs_off", "4", null)) {
                    Relay m_thisRelay = thisValleyPumpController.discreteOutputs.get(3);
                    Relay m_tempRelay = tempValleyPumpController.discreteOutputs.get(3);

                    SensorCellView relayCellView = new SensorCellView(this.thisActivity, m_thisRelay, m_tempRelay, isFirstRelay, this);
                    cellBank.add(relayCellView);
                }
            }


            // The system mode widget is added for every Valley controller, with no capability
            // check.
            SystemModeWidgetView systemModeWidgetView = new SystemModeWidgetView(thisActivity);
            systemModeWidgetView.setUnitandTempUnit(thisValleyPumpController, tempValleyPumpController, this.deviceFragment.pendingCommandAdapter);

            View systemModeView = getSingleWidgetView(systemModeWidgetView);
            cellBank.add(systemModeView);


            // The pump list row is labelled with the VFD title string. It needs an enhanced or pro
            // model and at least one pump.
            if ((thisValleyPumpController.isEnhanced() || thisValleyPumpController.isPro()) && thisValleyPumpController.pumps.size() > 0) {
                cellBank.add(new SensorCellView(thisActivity, thisValleyPumpController.pumps, thisActivity.getString(R.string.vfd_title), 0, false));
            }

        }


        // Every unit type except the Valley controller gets its sensor rows here, after any
        // CropLink relay and VFD rows. For a plain serial unit, cellBank is just the status row
        // followed by the sensors.
        if (this.thisSerialUnit.unitType != RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {

            ArrayList<View> sensorCells = getSensorCells(this.thisSerialUnit, false);

            if (sensorCells.size() > 0) {
                cellBank.addAll(sensorCells);
            }


        }





        // The button row is added only if the unit supports notes or load control. The
        // linked-relays button lives inside this row, so a unit that only shows linked relays gets
        // no button row.
        if (this.thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null) || this.thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null)) {


            // All three buttons sit in one inflated layout. Each frame is made visible or gone on
            // its own below.
            View widgetButtonView =  thisActivity.getLayoutInflater().inflate(R.layout.list_item_widget_button, null, false);

            RoundedFrameLayout notesFrame = (RoundedFrameLayout) widgetButtonView.findViewById(R.id.notes_container_layout);
            RoundedFrameLayout linkedRelaysFrame = (RoundedFrameLayout) widgetButtonView.findViewById(R.id.linked_relays_container_layout);
            RoundedFrameLayout loadControlFrame = (RoundedFrameLayout) widgetButtonView.findViewById(R.id.load_control_container_layout);


            boolean configuredNotesButton = this.thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kNotes), null);
            boolean configuredLoadControlButton = this.thisSerialUnit.hasCommandForKey(thisActivity.getString(R.string.kLoadControlCmdAbility), null);
            boolean configureLinkedRelaysWidget = this.thisSerialUnit.showWidgetOfType("LinkedRelayWidgetView");


            if (configuredNotesButton) {
                notesFrame.setVisibility(View.VISIBLE);

                TextView numNotesLabel = (TextView) widgetButtonView.findViewById(R.id.num_notes_label);
                ImageView imageView =  (ImageView) widgetButtonView.findViewById(R.id.notes_image_view);

                // The badge shows how many notes the unit has.
                numNotesLabel.setText(Integer.toString(this.thisSerialUnit.notes.size()));
                imageView.setImageResource(R.drawable.notes);


                notesFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening notes is requested by a local broadcast. Whoever registered for
                        // this action does the navigation, so a tap does nothing if no receiver is
                        // registered.
                        Intent i = new Intent(thisActivity.getString(R.string.kNotesActivitySegueRequestBroadcast));
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(i);
                    }
                });


            } else {
                notesFrame.setVisibility(View.GONE);
            }




            if (configureLinkedRelaysWidget) {
                linkedRelaysFrame.setVisibility(View.VISIBLE);

                TextView numLinkedRelaysLabel = (TextView) widgetButtonView.findViewById(R.id.num_linked_relays_label);
                ImageView imageView =  (ImageView) widgetButtonView.findViewById(R.id.linked_relays_image_view);

                // The linked-relays button has no count to show, so its badge is hidden.
                numLinkedRelaysLabel.setVisibility(View.GONE);

                imageView.setImageResource(R.drawable.radio_pump);


                linkedRelaysFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Like notes, linked relays are opened by a local broadcast rather than by
                        // starting an activity directly.
                        Intent i = new Intent(thisActivity.getString(R.string.kLinkedRelayActivitySegueRequestBroadcast));
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(i);
                    }
                });

            } else {
                linkedRelaysFrame.setVisibility(View.GONE);
            }




            if (configuredLoadControlButton) {
                loadControlFrame.setVisibility(View.VISIBLE);

                TextView numLoadControlLabel = (TextView) widgetButtonView.findViewById(R.id.num_load_control_label);
                ImageView imageView =  (ImageView) widgetButtonView.findViewById(R.id.load_control_image_view);

                // The load-control badge counts overrideArray entries, not loadControlArray
                // entries.
                numLoadControlLabel.setText(Integer.toString(this.thisSerialUnit.overrideArray.size()));
                imageView.setImageResource(R.drawable.lc);

                loadControlFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This cast requires the fragment to be hosted by a GlanceActivity. Any
                        // other host throws ClassCastException on tap.
                        GlanceActivity a = (GlanceActivity) deviceFragment.getActivity();
                        a.presentLoadControlActivity();
                    }
                });

            } else {
                loadControlFrame.setVisibility(View.GONE);
            }

            cellBank.add( widgetButtonView );
        }

        // True only for a CropLink that has a VFD and whose power status is not POWER_OFF.
        boolean canShowPendingCommands = this.thisSerialUnit.isCropLink() && ((CropLink) this.thisSerialUnit).hasVFD && this.thisSerialUnit.power != RenraRenApplication.powerStatus.POWER_OFF;

        // Every Valley controller shows the pending-command view. Other units show it only if they
        // have commandable relays or meet the CropLink VFD condition.
        if (this.thisSerialUnit.isValleyPumpController() || hasCommandableRelays || canShowPendingCommands) {
            this.deviceFragment.showPendingCommandView = true;
        } else {
            this.deviceFragment.showPendingCommandView = false;
        }

    }


    /**
     * Adds the view to the List Item View, which is created using the list_item_one_widget layout.
     * A new List Item View is returned.
     *
     * @param widgetView The widget view to be added to the list item cell.
     */
    public View getSingleWidgetView(WidgetView widgetView) {

        // The layout is inflated with no parent, so the root's layout params from XML are not
        // applied. MATCH_PARENT makes the widget fill the container frame.
        View widgetPageView =  thisActivity.getLayoutInflater().inflate(R.layout.list_item_one_widget, null, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = (FrameLayout) widgetPageView.findViewById(R.id.container_layout);

        frameLayout.addView(widgetView, params);

        return widgetPageView;
    }

    /**
     * The list is recreated if something set it to null, so adding a button never throws.
     */
    public void addRelayButton(SensorCellView.RelayButton aButton) {
        if (relayButtons == null) {
            relayButtons = new ArrayList<SensorCellView.RelayButton>();
        }
        relayButtons.add(aButton);
    }

    /**
     * Handles a tap on a relay button. The button carries the live relay (thisRelay) and its
     * editable copy (tempRelay).
     */
    public void relaySelected(SensorCellView.RelayButton relayButton) {
        //ignore clicks on disabled relays.
        if (relayButton.thisRelay.loadControlEnabledFlag && this.thisSerialUnit.underLoadControl && !this.thisSerialUnit.underOverride) {
            //this relay is disabled, display appropriate alert
            LoadControlEvent ev = this.thisSerialUnit.loadControlArray.get(0);
            // The alert is shown only when the relay is load-control enabled and the unit is under
            // load control without an override in effect. In that case the relay state is not
            // changed.
            String title = this.thisActivity.getString(R.string.under_load_control_title);
            String message = this.thisActivity.getString(R.string.load_control_messsage_1);
            // The first message is used only when the first load-control event allows override and
            // the load-control monitor is enabled. Otherwise the alert simply says the relay is
            // under load control.
            if (!(ev.allowsOverride && this.thisSerialUnit.loadControlMonitorEnabled)) {
                //this just informs that the relay is disabled because it is currently under load control
                message = this.thisActivity.getString(R.string.load_control_message_2);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
            builder.setIcon(R.drawable.load_control_yellow);
            builder.setTitle(title);
            builder.setMessage(message);
            // The OK button only closes the dialog, so no command is queued.
            builder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog ad = builder.create();
            ad.show();


        } else {


            // Only the copy is flipped. The live relay keeps its state until the device reports a
            // new one.
            relayButton.tempRelay.state = !relayButton.tempRelay.state;

            relayButton.updateCurrentImage();


            // The on and off command maps carry identical relay fields and differ only in
            // commandType, so either one can be passed to the pending-command adapter.
            HashMap<String, Object> onCommandDM = new HashMap<String, Object>();
            onCommandDM.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_ON);
            onCommandDM.put("relayAlias", relayButton.tempRelay.alias);
            onCommandDM.put("relayNum", relayButton.tempRelay.relayNum);
            onCommandDM.put("relayControlType", relayButton.tempRelay.controlType);

            HashMap<String, Object> offCommandDM = new HashMap<String, Object>();
            offCommandDM.put("commandType", RenraRenApplication.pendingCommandType.PC_RELAY_OFF);
            offCommandDM.put("relayAlias", relayButton.tempRelay.alias);
            offCommandDM.put("relayNum", relayButton.tempRelay.relayNum);
            offCommandDM.put("relayControlType", relayButton.tempRelay.controlType);



            // For example, a relay that is live off and tapped once gives a copy that is on and
            // differs from live, so an ON command is added. A second tap sets the copy back to
            // off, matching live, so that ON command is removed instead of queuing an OFF.
            if (relayButton.thisRelay.state != relayButton.tempRelay.state) {
                if (relayButton.tempRelay.state) {
                    this.deviceFragment.pendingCommandAdapter.pendingCommandAdded(onCommandDM);
                } else {
                    this.deviceFragment.pendingCommandAdapter.pendingCommandAdded(offCommandDM);
                }

            } else {
                if (relayButton.tempRelay.state) {
                    this.deviceFragment.pendingCommandAdapter.removeCmdIfExists(offCommandDM);
                } else {
                    this.deviceFragment.pendingCommandAdapter.removeCmdIfExists(onCommandDM);

                }
            }


            // Refreshes the pending-command list after every accepted tap, whether a command was
            // added or removed.
            this.deviceFragment.pendingCommandAdapter.notifyDataSetChanged();

        }


    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports that not every row is enabled, matching isChildSelectable returning false.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isOpen, View convertView, ViewGroup parent) {
        // The one group has an empty header, so the list looks like a flat column of cells.
        return thisActivity.getLayoutInflater().inflate(R.layout.unit_adapter_group_empty, parent, false);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The prebuilt cell is returned and convertView is ignored. Each position always shows the
        // same view instance from cellBank.
        return cellBank.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cellBank.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child has the id 0, which is allowed because hasStableIds returns false.
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The position itself stands in for the child object. Nothing in this class reads it back.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        // One group, matching the single empty header from getGroupView.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected as list items. Taps are handled only by listeners on views
        // inside the cells, such as the relay buttons and the widget frames.
        return false;
    }




}
