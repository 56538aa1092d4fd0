/*
 * Shows a wait-for-pressure on/off switch for a pivot unit. It reads waitForPressure from
 * thisUnit, the original, and from tempUnit, the edited copy, casting both to FieldCommander or
 * CommanderVP by unit kind. setupView maps that pair to one of four switch looks and dims the
 * switch, with its click handler removed, when the unit disallows control or its power is off. A
 * tap flips the copy's flag and, only when startSelected is set, queues or removes the matching
 * pending command. startCommandAdded sets that flag and rebuilds the view.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class WFPWidgetView extends WidgetView {

	/**
	 * Set only through startCommandAdded; while false, taps change only the copy and the switch
	 * look, not the pending commands.
	 */
	public boolean startSelected = false;

	public TextView titleLabel;
	public Button switchButton1;

	public WFPWidgetView(Context context) {
		super(context);
	}

	public WFPWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {

		super.initView(context);

		layoutResourceID = R.layout.view_wfp_widget;
		if (layoutResourceID != -1) {

			// initView runs again from startCommandAdded and setUnitandTempUnit, so the layout is
			// inflated only on the first call and later calls just refresh it.
			if (titleLabel == null) {
				View view = View.inflate(context, layoutResourceID, this);

				titleLabel = view.findViewById(R.id.title_label);
				switchButton1 = view.findViewById(R.id.switch_button_1);
			}

			setupView();

		}
	}

	public void setupView() {

		titleLabel.setText(mContext.getString(R.string.wait_for_pressure_title));

		boolean thisState = false;
		boolean tempState = false;

		if (thisUnit.isFieldCommander()) {
			thisState = ((FieldCommander) thisUnit).waitForPressure;
			tempState = ((FieldCommander) tempUnit).waitForPressure;
		} else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
			thisState = ((CommanderVP) thisUnit).waitForPressure;
			tempState = ((CommanderVP) tempUnit).waitForPressure;
		}

		// On and unchanged gives 0, off and unchanged gives 1, on and changed gives 2, and off and
		// changed gives 3. For example, an original that is off with a copy toggled on gives 2.
		int switchState1;
		if (tempState) {
			switchState1 = (thisState == tempState) ? 0 : 2;
		} else {
			switchState1 = (thisState == tempState) ? 1 : 3;
		}

		setSwitchButtonState(switchButton1, switchState1);

		if (!thisUnit.allowsControl() || thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) {
			setViewOpacity(switchButton1, 0.5f);

			// Clearing the listener makes the dimmed switch ignore taps.
			switchButton1.setOnClickListener(null);
		} else {
			setViewOpacity(switchButton1, 1.0f);

			switchButton1.setOnClickListener(v -> switchButton1Action());
		}
	}

	public void switchButton1Action() {

		boolean thisState = false;
		boolean tempState = false;

		if (thisUnit.isFieldCommander()) {
			FieldCommander thisUnitCast = (FieldCommander) thisUnit;
			FieldCommander tempUnitCast = (FieldCommander) tempUnit;

			// Only the copy is toggled; thisUnit stays as reported so the two can be compared.
			tempUnitCast.waitForPressure = !tempUnitCast.waitForPressure;

			thisState = thisUnitCast.waitForPressure;
			tempState = tempUnitCast.waitForPressure;
		} else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
			((CommanderVP) tempUnit).waitForPressure = !((CommanderVP) tempUnit).waitForPressure;

			thisState = ((CommanderVP) thisUnit).waitForPressure;
			tempState = ((CommanderVP) tempUnit).waitForPressure;
		}

		if (startSelected) {
			HashMap<String, Object> pcPressureOn = new HashMap<>();
			pcPressureOn.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_ON);

			HashMap<String, Object> pcPressureOff = new HashMap<>();
			pcPressureOff.put("commandType", RenraRenApplication.pendingCommandType.PC_WAIT_FOR_PRESSURE_OFF);

			// A change from the original queues the command for the new state. Toggling back
			// removes the command that the previous tap queued; for example, with an original that
			// is on, the first tap adds Off and the second tap removes it.
			if (thisState != tempState) {
				if (tempState) {
					pendingCommandAdapter.pendingCommandAdded(pcPressureOn);
				} else {
					pendingCommandAdapter.pendingCommandAdded(pcPressureOff);
				}
			} else {
				if (tempState) {
					pendingCommandAdapter.removeCmdIfExists(pcPressureOff);
				} else {
					pendingCommandAdapter.removeCmdIfExists(pcPressureOn);
				}
				pendingCommandAdapter.notifyDataSetChanged();
			}
		}
		setupView();
	}

	public void startCommandAdded(boolean start) {

		startSelected = start;
		// Clearing start resets the copy's flag to the original, so no change is shown once
		// commands can't be sent.
		if (!start) {
			if (thisUnit.isFieldCommander()) {
				((FieldCommander) tempUnit).waitForPressure = ((FieldCommander) thisUnit).waitForPressure;
			} else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
				((CommanderVP) tempUnit).waitForPressure = ((CommanderVP) thisUnit).waitForPressure;
			}
		}
		this.initView(mContext);
	}

}
