package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Provides a widget that allows users to control units stop at direction change settings.
 */
public class StopAtDirChangeWidgetView extends WidgetView {

	/**
	 * Label denoting the title of the view.
	 */
	public TextView titleLabel;

	/**
	 * Button that acts as a selection for the first value.
	 */
	public Button selection1Button;

	/**
	 * Button that acts as a selection for the second value.
	 */
	public Button selection2Button;

	/**
	 * Button that acts as a selection for the third value.
	 */
	public Button selection3Button;


	/**
	 * @see View#View(Context)
	 */
	public StopAtDirChangeWidgetView (final Context context) {
		super(context);
	}

	/**
	 * @see View#View(Context, AttributeSet)
	 */
	public StopAtDirChangeWidgetView (final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Performs configuration for the view and prepares for use of
	 * the view in the app.
	 *
	 * @param context A valid context for the provided view.
	 */
	@Override
	public void initView (final Context context) {
		super.initView(context);

		layoutResourceID = R.layout.view_stop_at_dir_change_widget;

		if (layoutResourceID != -1) {
			View myFragmentView = View.inflate(context, layoutResourceID, this);
			titleLabel = (TextView)myFragmentView.findViewById(R.id.title_label);
			selection1Button = (Button)myFragmentView.findViewById(R.id.selection_1_button);
			selection2Button = (Button)myFragmentView.findViewById(R.id.selection_2_button);
			selection3Button = (Button)myFragmentView.findViewById(R.id.selection_3_button);

			// This must follow the lookups above, because setupView dereferences the label and all
			// three buttons.
			setupView();
		}
	}

	/**
	 * Prepares the view widget for display and user interaction.
	 */
	public void setupView () {
		// Both units are cast to FieldCommander, so a unit of any other type fails here with a
		// ClassCastException.
		FieldCommander thisUnit = (FieldCommander)this.thisUnit;
		FieldCommander tempUnit = (FieldCommander)this.tempUnit;

		//Setup text.
		titleLabel.setText(R.string.stop_at_dir_change_title);
		selection1Button.setText(mContext.getString(R.string.disabled));
		selection2Button.setText(mContext.getString(R.string.one_time_title));
		selection3Button.setText(mContext.getString(R.string.persistent_title));

		//Setup view state.

		int selection1State = 0;
		int selection2State = 0;
		int selection3State = 0;

		// The buttons are driven by tempUnit, the user's chosen value, compared with thisUnit, the
		// unit's current value. Only the chosen button gets a nonzero state: 1 when the choice
		// matches the unit, 2 when it differs and so is still pending. The other two stay at 0.
		if (tempUnit.stopDirChangeFrequency == RenraRenApplication.commandFrequency.FREQUENCY_NONE) {
			if (thisUnit.stopDirChangeFrequency == tempUnit.stopDirChangeFrequency) {
				selection1State = 1;
			} else {
				selection1State = 2;
			}
		} else if (tempUnit.stopDirChangeFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
			if (thisUnit.stopDirChangeFrequency == tempUnit.stopDirChangeFrequency) {
				selection2State = 1;
			} else {
				selection2State = 2;
			}
		} else {
			if (thisUnit.stopDirChangeFrequency == tempUnit.stopDirChangeFrequency) {
				selection3State = 1;
			} else {
				selection3State = 2;
			}
		}

		setSelectionButtonState(selection1Button, selection1State);
		setSelectionButtonState(selection2Button, selection2State);
		setSelectionButtonState(selection3Button, selection3State);

		//Don't allow interaction if the control is disabled.
		boolean shouldBeInteractive = false;

		// Under the new API, interactivity depends on the unit offering the
		// stop-at-direction-change command. Otherwise the unit must allow control and not be
		// powered off.
		if (((RenraRenApplication)mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1)) {
			shouldBeInteractive = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kStopAtDirChangeCmdAbility), null);
		} else {
			shouldBeInteractive = thisUnit.allowsControl() && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF;
		}

		if (shouldBeInteractive) {
			setViewOpacity(selection1Button, 1.0f);
			setViewOpacity(selection2Button, 1.0f);
			setViewOpacity(selection3Button, 1.0f);

			selection1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					selection1ButtonAction();
				}
			});

			selection2Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					selection2ButtonAction();
				}
			});

			selection3Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					selection3ButtonAction();
				}
			});
		} else {
			//Set opacity to indicate disabled view.
			setViewOpacity(selection1Button, 0.5f);
			setViewOpacity(selection2Button, 0.5f);
			setViewOpacity(selection3Button, 0.5f);

			//Remove any previous button listeners.
			selection1Button.setOnClickListener(null);
			// setupView runs again after every tap, so a button that was once clickable keeps its
			// old listener unless it is cleared here.
			selection2Button.setOnClickListener(null);
			selection3Button.setOnClickListener(null);
		}
	}


	//View actions.
	/**
	 * Manages the actions taken when the first selection button is tapped.
	 */
	public void selection1ButtonAction () {
		FieldCommander thisUnit = (FieldCommander)this.thisUnit;
		FieldCommander tempUnit = (FieldCommander)this.tempUnit;

		//Set the temp unit value so we can determine whether to use this command later.
		tempUnit.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_NONE;

		//Prepare object for adding to pendingCommands or performing removal from list.
		HashMap<String, Object> onPendingCommandObject = new HashMap<>();
		// All three maps are built on every tap so that each can be passed either for adding or
		// for removal.
		onPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);

		HashMap<String, Object> oncePendingCommandObject = new HashMap<>();
		oncePendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);

		HashMap<String, Object> alwaysPendingCommandObject = new HashMap<>();
		alwaysPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

		//Add new pending command if needed.
		if (thisUnit.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_NONE) {
			pendingCommandAdapter.pendingCommandAdded(onPendingCommandObject);
		} else {
			pendingCommandAdapter.removeCmdIfExists(onPendingCommandObject);
		}

		//Remove any old pending command that would conflict.
		pendingCommandAdapter.removeCmdIfExists(oncePendingCommandObject);
		pendingCommandAdapter.removeCmdIfExists(alwaysPendingCommandObject);

		// The list is refreshed once, after all of the adds and removals.
		pendingCommandAdapter.notifyDataSetChanged();

		//Update the view.
		setupView();
	}

	/**
	 * Manages the actions taken when the second selection button is tapped.
	 */
	public void selection2ButtonAction () {
		FieldCommander thisUnit = (FieldCommander)this.thisUnit;
		FieldCommander tempUnit = (FieldCommander)this.tempUnit;

		//Set the temp unit value so we can determine whether to use this command later.
		tempUnit.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;

		//Prepare object for adding to pendingCommands or performing removal from list.
		HashMap<String, Object> onPendingCommandObject = new HashMap<>();
		onPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);

		HashMap<String, Object> oncePendingCommandObject = new HashMap<>();
		oncePendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);

		HashMap<String, Object> alwaysPendingCommandObject = new HashMap<>();
		alwaysPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

		//Add new pending command if needed.
		if (thisUnit.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
			pendingCommandAdapter.pendingCommandAdded(oncePendingCommandObject);
		} else {
			pendingCommandAdapter.removeCmdIfExists(oncePendingCommandObject);
		}

		//Remove any old pending command that would conflict.
		pendingCommandAdapter.removeCmdIfExists(onPendingCommandObject);
		pendingCommandAdapter.removeCmdIfExists(alwaysPendingCommandObject);

		pendingCommandAdapter.notifyDataSetChanged();

		//Update the view.
		setupView();
	}

	/**
	 * Manages the actions taken when the third selection button is tapped.
	 */
	public void selection3ButtonAction () {
		FieldCommander thisUnit = (FieldCommander)this.thisUnit;
		FieldCommander tempUnit = (FieldCommander)this.tempUnit;

		//Set the temp unit value so we can determine whether to use this command later.
		tempUnit.stopDirChangeFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;

		//Prepare object for adding to pendingCommands or performing removal from list.
		HashMap<String, Object> onPendingCommandObject = new HashMap<>();
		onPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_OFF);

		HashMap<String, Object> oncePendingCommandObject = new HashMap<>();
		oncePendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ONCE);

		HashMap<String, Object> alwaysPendingCommandObject = new HashMap<>();
		alwaysPendingCommandObject.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_AT_DIR_ALWAYS);

		//Add new pending command if needed.
		if (thisUnit.stopDirChangeFrequency != RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
			pendingCommandAdapter.pendingCommandAdded(alwaysPendingCommandObject);
		} else {
			pendingCommandAdapter.removeCmdIfExists(alwaysPendingCommandObject);
		}

		//Remove any old pending command that would conflict.
		pendingCommandAdapter.removeCmdIfExists(onPendingCommandObject);
		pendingCommandAdapter.removeCmdIfExists(oncePendingCommandObject);

		pendingCommandAdapter.notifyDataSetChanged();

		//Update the view.
		setupView();
	}
}
