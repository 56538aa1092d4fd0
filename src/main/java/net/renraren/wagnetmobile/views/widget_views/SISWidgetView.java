/*
 * Provides a widget that edits a unit's stop-in-slot setting: on/off, a stop angle or stop
 * distance, and for some units a once/always frequency. Edits go into tempUnit and are compared
 * with thisUnit, and each difference becomes a queued or removed entry in pendingCommandAdapter.
 * initView inflates the layout once and sets capability flags, and setupView repaints every
 * control from the two units. The selection and text-field handlers change tempUnit, call
 * updateCommands to sync the pending queue, then call initView again to redraw. canAddCommand and
 * showCommandConflictAlert block choices that clash with pending Dual SIS commands.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * Widget for the stop-in-slot setting; it keeps no state of its own beyond view references, the
 * two flags and the last typed text.
 */
public class SISWidgetView extends WidgetView {

	//views

	public TextView titleLabel;

	/**
	 * Draws a preview of tempUnit's stop position and opens the editor panel when tapped.
	 */
	public TableGraphicButton tableButton;
	public TextView tableButtonLabel;

	/**
	 * Set only for FieldCommander units; when false the middle "one time" button is hidden,
	 * leaving just disabled and always.
	 */
	public boolean has3Selections;
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;

	/**
	 * True only for circle units of the FieldCommander, PrecisionLink, CommanderVP or IconLink
	 * kinds; otherwise the time-to-stop row is always hidden.
	 */
	public boolean canShowTimeToSIS;
	public TextView timeToSISTitleLabel;
	public TextView timeToSISLabel;
	public LinearLayout timeToSISLayout;

	/**
	 * Holds the stop angle for circle units or the stop distance otherwise, formatted by setupView
	 * and parsed back by processTextField.
	 */
	public EditText textField1;
	public TextView textField1Label;
	public TextView unit1Label;

	//temp stuff

	private String resString = "";

	/**
	 * Both constructors defer to the parent, which is expected to call initView.
	 */
	public SISWidgetView(Context context) {
		super(context);
	}

	public SISWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Recomputes the flags from thisUnit on every call, inflates and wires the views only on the
	 * first call (titleLabel still null), then always calls setupView so repeated calls just
	 * refresh.
	 */
	@Override
	public void initView(Context context) {
		super.initView(context);

		layoutResourceID = R.layout.view_sis_widget;
		has3Selections = false;

		// Only FieldCommander gets the three-way choice; IconLink code paths below also test
		// has3Selections, so they take the two-choice route.
		if (thisUnit.isFieldCommander()) {
			has3Selections = true;
		}

		if ((thisUnit.isFieldCommander() || thisUnit.isPrecisionLink() || thisUnit.isCommanderVP() || thisUnit.isIconLink()) && thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
			canShowTimeToSIS = true;
		} else {
			canShowTimeToSIS = false;
		}

		if (layoutResourceID != -1) {
			if (titleLabel == null) {
				View thisView = inflate(context, layoutResourceID, this);

				titleLabel = thisView.findViewById(R.id.title_label);

				tableButton = thisView.findViewById(R.id.table_button);
				tableButtonLabel = thisView.findViewById(R.id.table_button_label);

				selection1Button = thisView.findViewById(R.id.selection_1_button);
				selection2Button = thisView.findViewById(R.id.selection_2_button);
				selection3Button = thisView.findViewById(R.id.selection_3_button);

				textField1 = thisView.findViewById(R.id.text_field_1);
				// Keeps the latest text in resString so the Done handler parses what the user
				// typed rather than a value setupView may have written back.
				textField1.addTextChangedListener(new GenericTextWatcher(textField1, (resText, resView) -> resString = resText.toString()));
				// Returning false leaves the Done action unconsumed, so the keyboard's default
				// handling still runs after the value is processed.
				textField1.setOnEditorActionListener((v, actionId, event) -> {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						processTextField(textField1, resString);
					}
					return false;
				});
				textField1Label = thisView.findViewById(R.id.text_field_1_label);
				unit1Label = thisView.findViewById(R.id.unit_1_label);

				timeToSISLayout =  thisView.findViewById(R.id.time_to_sis_layout);
				timeToSISTitleLabel =  thisView.findViewById(R.id.time_to_sis_1_title_label);
				timeToSISLabel = thisView.findViewById(R.id.time_to_sis_1_label);

				// This widget shows a single stop point, so the layout's second text field and
				// second time row are always hidden.
				LinearLayout textField2Layout = thisView.findViewById(R.id.text_field_2_layout);
				textField2Layout.setVisibility(View.GONE);
				LinearLayout timeToSIS2Layout =  thisView.findViewById(R.id.time_to_sis_2_layout);
				timeToSIS2Layout.setVisibility(View.GONE);

				if (!has3Selections) {
					selection2Button.setVisibility(View.GONE);
				}

			}
			setupView();
		}
	}

	/**
	 * Parses the typed value, does nothing when it equals the current tempUnit value, and
	 * otherwise clamps it, stores it, queues commands and redraws. Text that cannot be parsed (for
	 * example an empty string) throws ParseException, which is swallowed, so tempUnit is left
	 * unchanged.
	 */
	public void processTextField(EditText thisTextField, String resString) {
		if (thisTextField == textField1) {
			try {
				double compVal;

				// NumberFormat uses the default locale and reads the longest valid prefix, so in
				// an English locale "1,234.5" gives 1234.5 and "90abc" gives 90.
				compVal = NumberFormat.getInstance().parse(resString).doubleValue();
				DecimalFormat df = new DecimalFormat("#,##0");
				DecimalFormat df2 = new DecimalFormat("#,##0.0");

				boolean match = true;
				// Decimal-angle unit kinds compare at one decimal, others as whole numbers, and
				// non-circle units compare the stop distance.
				if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
					if (thisUnit.isFieldCommander() || thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isPrecisionLink()) {
						if (!Double.toString(compVal).equals(df2.format(tempUnit.stopAtAngle))) {
							match = false;
						}
					} else {
						match = df.format(compVal).equals(df.format(tempUnit.stopAtAngle));
					}
				} else {
					match = df.format(compVal).equals(df.format(tempUnit.getStopDistance()));
				}

				if (!match) {
					if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
						// Angles are clamped to 0..360, so 400 becomes 360 and -5 becomes 0.
						compVal = Math.min(360, Math.max(0, compVal));
					} else {
						// Distances are clamped to 0..getTravelDistance(true) only when a travel
						// distance is known; with zero or less, any value, including a negative
						// one, is stored as typed.
						if (tempUnit.travelDistance > 0) {
							compVal = Math.max(0, compVal);
							compVal = Math.min(tempUnit.getTravelDistance(true), compVal);
						}
					}

					if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
						tempUnit.stopAtAngle = compVal;
					} else {
						tempUnit.setStopDistance(compVal);
					}
					// Passing true queues the enable and the new angle or distance, or removes
					// them if tempUnit now matches thisUnit again.
					updateCommands(true);

					setupView();
				}
			} catch (ParseException e) {
			}
		}
	}

	/**
	 * Repaints every control from tempUnit and thisUnit and rebinds click handlers, so it must run
	 * after any change to either unit.
	 */
	public void setupView() {
		if (thisUnit.isPrecisionLink() || thisUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
			if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
				titleLabel.setText(R.string.stop_a_angle_title);
			} else {
				titleLabel.setText(R.string.stop_a_distance_title);
			}
		} else {
			titleLabel.setText(mContext.getString(R.string.sis_title));
		}

		selection1Button.setText(mContext.getString(R.string.disabled));
		selection2Button.setText(mContext.getString(R.string.one_time_title));
		selection3Button.setText(mContext.getString(R.string.always));

		tableButton.thisUnit = tempUnit;
		tableButton.thisTable = null;
		tableButton.drawSIS = true;
		tableButton.invalidate();
		// With SIS off, the preview draws no table and shows an uppercase "open editor" caption
		// instead.
		if (!tempUnit.stopAngleEnabled) {
			String openEditorTitle = mContext.getString(R.string.open_editor_title);
			tableButtonLabel.setText(openEditorTitle.toUpperCase());
			tableButtonLabel.setVisibility(View.VISIBLE);
			tableButton.shouldDrawTable = false;
		} else {
			tableButtonLabel.setText("");
			tableButtonLabel.setVisibility(View.GONE);
			tableButton.shouldDrawTable = true;
		}

		//determine button state
		int selection1ButtonState = 0;
		int selection2ButtonState = 0;
		int selection3ButtonState = 0;
		if (!tempUnit.stopAngleEnabled) {
			if (thisUnit.stopAngleEnabled == tempUnit.stopAngleEnabled) {
				selection1ButtonState = 1;
			} else {
				selection1ButtonState = 2;
			}
		} else {
			// For three-choice units the frequency decides which button lights: ONCE lights the
			// middle one, any other value the "always" one. Example: thisUnit ALWAYS and tempUnit
			// ONCE gives the middle button state 2.
			if (has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink())) {
				RenraRenApplication.commandFrequency lastCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
				RenraRenApplication.commandFrequency thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
				if (thisUnit.isFieldCommander()) {
					lastCommand = ((FieldCommander) thisUnit).stopAngleFrequency;
					thisCommand = ((FieldCommander) tempUnit).stopAngleFrequency;
				} else if (thisUnit.isIconLink()) {
					lastCommand = ((IconLink) thisUnit).stopAngleFrequency;
					thisCommand = ((IconLink) tempUnit).stopAngleFrequency;
				}

				if (thisCommand == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
					if (lastCommand == thisCommand) {
						selection2ButtonState = 1;
					} else {
						selection2ButtonState = 2;
					}
				} else {
					if (lastCommand == thisCommand) {
						selection3ButtonState = 1;
					} else {
						selection3ButtonState = 2;
					}
				}
			} else {
				if (thisUnit.stopAngleEnabled == tempUnit.stopAngleEnabled) {
					selection3ButtonState = 1;
				} else {
					selection3ButtonState = 2;
				}
			}
		}

		setSelectionButtonState(selection1Button, selection1ButtonState);
		setSelectionButtonState(selection2Button, selection2ButtonState);
		setSelectionButtonState(selection3Button, selection3ButtonState);

		if (canShowTimeToSIS) {
			String timeToSISTitle;
			String timeToSIS;

			RenraRenApplication.directionStatus thisDirection;
			thisDirection = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
			// The adapter is filled in lazily by updateCommands, so before the first command it
			// may be null and the time estimate assumes forward travel.
			if (pendingCommandAdapter != null) {
				thisDirection = pendingCommandAdapter.getPendingDirection();
			}

			timeToSISTitle = mContext.getString(R.string.time_to_sis_title);

			timeToSISTitleLabel.setText(timeToSISTitle);

			// A pending angle change gets a fresh estimate from the current pivot angle to the new
			// stop angle; otherwise the unit's own timeToSIS minutes are shown.
			if (thisUnit.stopAtAngle != tempUnit.stopAtAngle) {
				timeToSIS = tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle, tempUnit.stopAtAngle, thisDirection);
			} else {
				timeToSIS = RenraRenApplication.convertMinutesToTextStringForTimeToSis(thisUnit.timeToSIS, mContext);
			}

			timeToSISLabel.setText(timeToSIS);

			// The estimate is shown only while SIS is enabled in tempUnit, power is not off and
			// the unit reports a valid pivot angle.
			if (tempUnit.stopAngleEnabled && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF && thisUnit.hasValidPivotAngle()) {
				timeToSISLayout.setVisibility(View.VISIBLE);
			} else {
				timeToSISLayout.setVisibility(View.GONE);
			}
		} else {
			timeToSISLayout.setVisibility(View.GONE);
		}

		DecimalFormat df = new DecimalFormat("#,##0");
		DecimalFormat df2 = new DecimalFormat("#,##0.0");
		// A stop angle of -1 is shown as zero, "0.0" for decimal-angle kinds and "0" for the rest.
		if (tempUnit.stopAtAngle == -1) {
			if (thisUnit.isFieldCommander() || thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isPrecisionLink()) {
				textField1.setText(df2.format(0));
			} else {
				textField1.setText(df.format(0));
			}
		} else {
			if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
				if (thisUnit.isFieldCommander() || thisUnit.isCommanderVP() || thisUnit.isIconLink() || thisUnit.isPrecisionLink()) {
					// Rounds to one decimal before formatting: 123.46 times 10 is 1234.6, which
					// rounds to 1235, then divided by 10 gives "123.5".
					textField1.setText(df2.format((double) Math.round(tempUnit.stopAtAngle * 10) / 10));
				} else {
					textField1.setText(df.format(tempUnit.stopAtAngle));
				}
			} else {
				textField1.setText(df.format(tempUnit.getStopDistance()));
			}
		}

		// State 1 marks the field as holding an unsent change; it only applies while SIS is
		// enabled in tempUnit.
		if (tempUnit.stopAtAngle != thisUnit.stopAtAngle && tempUnit.stopAngleEnabled) {
			setTextFieldState(textField1, 1);
		} else {
			setTextFieldState(textField1, 0);
		}

		// Circle units keep the layout's own unit label; only distance-based units get meters or
		// feet.
		if (thisUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
			if (thisUnit.shouldDisplayMetricUnits()) {
				unit1Label.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext));
			} else {
				unit1Label.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext));
			}
		}

		// Under the newer API, control depends on whether the unit advertises the matching command
		// key; otherwise it falls back to the unit's control flag plus power not being off.
		boolean useNewApi = ((RenraRenApplication) mContext.getApplicationContext()).useNewAPI(thisUnit.unitType, -1);

		boolean allowsControl;
		if (useNewApi) {
			if (thisUnit.isFieldCommander() || thisUnit.isIconLink()) {
				allowsControl = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kSIS1CmdAbility), null);
			} else {
				allowsControl = thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kPCStopInSlot), null);
			}
		} else {
			allowsControl = thisUnit.allowsControl() && thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF;
		}

		if (allowsControl) {
			setViewOpacity(selection1Button, 1.0f);
			setViewOpacity(selection2Button, 1.0f);
			setViewOpacity(selection3Button, 1.0f);

			setViewOpacity(textField1, 1.0f);
			textField1.setEnabled(true);

			setViewOpacity(tableButton, 1.0f);

			// Listeners are rebound on every setupView, each one checking for conflicts at tap
			// time so it uses the current pending queue.
			selection1Button.setOnClickListener(null);
			selection2Button.setOnClickListener(null);
			selection3Button.setOnClickListener(null);
			tableButton.setOnClickListener(null);

			selection1Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF)) {
						selection1ButtonAction();
					} else {
						showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);
					}
				}
			});
			selection2Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE)) {
						selection2ButtonAction();
					} else {
						showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
					}
				}
			});
			selection3Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canAddCommand(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS)) {
						selection3ButtonAction();
					} else {
						showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
					}
				}
			});
			// A pending Dual SIS disable blocks opening the editor and shows the same conflict
			// text used for enabling SIS.
			tableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, Object> paramValues = new HashMap<>();
					paramValues.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
					if (pendingCommandAdapter.cmdExists(paramValues)) {
						showCommandConflictAlert(RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);
					} else {
						tableButtonAction();
					}
				}
			});

		} else {
			setViewOpacity(selection1Button, 0.5f);
			setViewOpacity(selection2Button, 0.5f);
			setViewOpacity(selection3Button, 0.5f);
			setViewOpacity(textField1, 0.5f);
			setViewOpacity(tableButton, 0.5f);

			selection1Button.setOnClickListener(null);
			selection2Button.setOnClickListener(null);
			selection3Button.setOnClickListener(null);
			textField1.setEnabled(false);
			tableButton.setOnClickListener(null);
		}

		// Runs after the control branch so a disabled SIS always locks the field, even when
		// control is allowed.
		if (!tempUnit.stopAngleEnabled) {
			setViewOpacity(textField1, 0.5f);
			textField1.setEnabled(false);
		}
	}

	/**
	 * Turns SIS off in tempUnit and restores the frequency from thisUnit so that no frequency
	 * change stays pending; updateCommands(false) then queues or removes the off command and
	 * clears any frequency commands.
	 */
	public void selection1ButtonAction() {
		clearTextFieldFocus();

		tempUnit.stopAngleEnabled = false;

		if (thisUnit.isFieldCommander() || thisUnit.isIconLink()) {
			if (thisUnit.isFieldCommander()) {
				FieldCommander thisFieldCommander = (FieldCommander) thisUnit;
				((FieldCommander) tempUnit).stopAngleFrequency = thisFieldCommander.stopAngleFrequency;
			} else if (thisUnit.isIconLink()) {
				IconLink thisIconLink = (IconLink) thisUnit;
				((IconLink) tempUnit).stopAngleFrequency = thisIconLink.stopAngleFrequency;
			}
		}

		updateCommands(false);

		initView(mContext);
	}

	/**
	 * Enables SIS with frequency ONCE. If thisUnit is already ONCE, a pending ALWAYS command is
	 * dropped; otherwise a ONCE command is queued. updateCommands(true) then syncs the enable and
	 * angle commands before the redraw.
	 */
	public void selection2ButtonAction() {
		clearTextFieldFocus();

		tempUnit.stopAngleEnabled = true;

		RenraRenApplication.commandFrequency lastCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
		RenraRenApplication.commandFrequency thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
		// A unit of neither kind leaves both values at FREQUENCY_NONE; they compare equal, so only
		// a pending ONCE removal happens.
		if (thisUnit.isFieldCommander()) {
			lastCommand = ((FieldCommander) thisUnit).stopAngleFrequency;
			thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
			((FieldCommander) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
		} else if (thisUnit.isIconLink()) {
			lastCommand = ((IconLink) thisUnit).stopAngleFrequency;
			thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
			((IconLink) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
		}

		HashMap<String, Object> values2Compare1 = new HashMap<>();
		values2Compare1.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

		HashMap<String, Object> values2Compare2 = new HashMap<>();
		values2Compare2.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

		if (lastCommand == thisCommand) {
			if (thisCommand == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
				pendingCommandAdapter.removeCmdIfExists(values2Compare2);
			} else {
				pendingCommandAdapter.removeCmdIfExists(values2Compare1);
			}
		} else {
			if (thisCommand == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
				pendingCommandAdapter.pendingCommandAdded(values2Compare1);
			} else {
				pendingCommandAdapter.pendingCommandAdded(values2Compare2);
			}
		}

		updateCommands(true);

		pendingCommandAdapter.notifyDataSetChanged();

		initView(mContext);
	}

	/**
	 * Same flow as the middle button with ALWAYS, but on two-choice units it only enables SIS and
	 * queues no frequency command.
	 */
	public void selection3ButtonAction() {
		clearTextFieldFocus();
		tempUnit.stopAngleEnabled = true;

		if (has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink())) {
			RenraRenApplication.commandFrequency lastCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
			RenraRenApplication.commandFrequency thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_NONE;
			if (thisUnit.isFieldCommander()) {
				lastCommand = ((FieldCommander) thisUnit).stopAngleFrequency;
				thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				((FieldCommander) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
			} else if (thisUnit.isIconLink()) {
				lastCommand = ((IconLink) thisUnit).stopAngleFrequency;
				thisCommand = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				((IconLink) tempUnit).stopAngleFrequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
			}

			HashMap<String, Object> values2Compare1 = new HashMap<>();
			values2Compare1.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

			HashMap<String, Object> values2Compare2 = new HashMap<>();
			values2Compare2.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

			if (lastCommand == thisCommand) {
				if (thisCommand == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
					pendingCommandAdapter.removeCmdIfExists(values2Compare2);
				} else {
					pendingCommandAdapter.removeCmdIfExists(values2Compare1);
				}
			} else {
				if (thisCommand == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
					pendingCommandAdapter.pendingCommandAdded(values2Compare1);
				} else {
					pendingCommandAdapter.pendingCommandAdded(values2Compare2);
				}
			}
		}

		updateCommands(true);

		pendingCommandAdapter.notifyDataSetChanged();

		initView(mContext);
	}

	/**
	 * Hands tempUnit to the application object before broadcasting, so the editor panel can read
	 * the unit being edited; the extra marks the request as a stop-angle edit.
	 */
	public void tableButtonAction() {
		((RenraRenApplication) thisActivity.getApplication()).tempUnit = tempUnit;

		//show editor panel
		Intent intent = new Intent(thisActivity.getString(R.string.kEditorBroadcast));
		intent.putExtra("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE);
		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
	}

	/**
	 * Shortcut that always sends the refresh broadcast when value is true.
	 */
	public void updateCommands(boolean value) {
		updateCommands(value, true);
	}

	/**
	 * Rebuilds the pending stop-in-slot commands from the difference between tempUnit and
	 * thisUnit. value true handles enable and angle edits, and value false handles disabling.
	 * _reload controls only the refresh broadcast.
	 */
	public void updateCommands(boolean value, boolean _reload) {

		HashMap<String, Object> paramValues;

		//update fieldCommander command queues

		if (pendingCommandAdapter == null) {
			// The adapter is borrowed from the hosting activity's device fragment; this cast
			// throws ClassCastException if thisActivity is not a GlanceActivity.
			pendingCommandAdapter = ((GlanceActivity) thisActivity).deviceFragment.pendingCommandAdapter;
		}

		double tempStopAngle = tempUnit.stopAtAngle;

		// Non-circle units send the stop distance under the same "angle" key as circle units send
		// their angle.
		if (tempUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
			tempStopAngle = tempUnit.getStopDistance();
		}

		paramValues = new HashMap<>();
		paramValues.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON);

		HashMap<String, Object> paramValues3 = new HashMap<>();
		paramValues3.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF);

		HashMap<String, Object> paramValues4 = new HashMap<>();
		paramValues4.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ANGLE);
		paramValues4.put("angle", tempStopAngle);

		HashMap<String, Object> values2Compare1 = new HashMap<>();
		values2Compare1.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE);

		HashMap<String, Object> values2Compare2 = new HashMap<>();
		values2Compare2.put("commandType", RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS);

		if (value) {
			double lastAngle = thisUnit.stopAtAngle;
			double thisAngle = tempUnit.stopAtAngle;
			boolean lastStopAngleEnabled = thisUnit.stopAngleEnabled;
			boolean thisStopAngleEnabled = tempUnit.stopAngleEnabled;

			// Example: thisUnit enabled at 90 and tempUnit enabled at 120 queues the on command
			// and the angle command with 120 and drops any off command; setting tempUnit back to
			// 90 removes all three.
			if (lastStopAngleEnabled == thisStopAngleEnabled && lastAngle == thisAngle) {
				//stop angle spots are in sync, so remove any pending sis commands
				pendingCommandAdapter.removeCmdIfExists(paramValues);
				pendingCommandAdapter.removeCmdIfExists(paramValues4);
				pendingCommandAdapter.removeCmdIfExists(paramValues3);
			} else {
				//stop angle changed
				pendingCommandAdapter.pendingCommandAdded(paramValues);
				pendingCommandAdapter.pendingCommandAdded(paramValues4);
				pendingCommandAdapter.removeCmdIfExists(paramValues3);
			}

			if (_reload) {
				Intent dataRefreshIntent = new Intent(mContext.getString(R.string.kPendingCommandSISBroadcast));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(dataRefreshIntent);
			}
		} else {
			// Disabling queues the off command only if thisUnit was enabled. Both frequency
			// commands are removed in every disable case, since selection1ButtonAction has already
			// restored the frequency.
			if (thisUnit.stopAngleEnabled != tempUnit.stopAngleEnabled) {
				pendingCommandAdapter.pendingCommandAdded(paramValues3);
				pendingCommandAdapter.removeCmdIfExists(paramValues);
				pendingCommandAdapter.removeCmdIfExists(paramValues4);
			} else {
				pendingCommandAdapter.removeCmdIfExists(paramValues);
				pendingCommandAdapter.removeCmdIfExists(paramValues4);
				pendingCommandAdapter.removeCmdIfExists(paramValues3);
			}
			pendingCommandAdapter.removeCmdIfExists(values2Compare1);
			pendingCommandAdapter.removeCmdIfExists(values2Compare2);
		}

		pendingCommandAdapter.notifyDataSetChanged();
	}

	/**
	 * Acts only when the field has focus, clearing it and then asking for focus again on the same
	 * field.
	 */
	public void clearTextFieldFocus() {
		if (textField1.hasFocus()) {
			textField1.clearFocus();
			textField1.requestFocus();
		}
	}

	/**
	 * Returns whether a new stop-in-slot command may be queued given pending Dual SIS commands.
	 * With no Dual SIS widget on the unit, nothing conflicts. Command types outside the off, on
	 * and frequency group return false.
	 */
	public boolean canAddCommand(RenraRenApplication.pendingCommandType newCommand) {
		if (!thisUnit.showWidgetOfType("DualSISWidgetView")) {
			return true;
		}

		if (newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF) {
			if (thisUnit.stopAngleEnabled) { // only a conflict if we are currently enabled
				// a pending Dual SIS enable blocks disabling SIS
				HashMap<String, Object> values2Compare = new HashMap<>();
				values2Compare.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON);
				return !pendingCommandAdapter.cmdExists(values2Compare);
			} else {
				return true;
			}
		} else if (newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON ||
				   newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE ||
				   newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS) {
			if (!thisUnit.stopAngleEnabled) { // only a conflict if we are currently disabled
				// a pending Dual SIS disable blocks enabling SIS
				HashMap<String, Object> values2Compare = new HashMap<>();
				values2Compare.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
				return !pendingCommandAdapter.cmdExists(values2Compare);
			} else {
				// Example: thisUnit enabled with ONCE and the user taps Always; the current type
				// is ONCE, which differs from ALWAYS, so a pending Dual SIS disable blocks the
				// change.
				if ((has3Selections && (thisUnit.isFieldCommander() || thisUnit.isIconLink()))) {
					RenraRenApplication.pendingCommandType thisCommand = getCommandStopAngleFrequency(thisUnit);
					if (thisCommand != null && newCommand == thisCommand) { // change to the same frequency is fine
						return true;
					}
					// a pending Dual SIS disable blocks changing the frequency
					HashMap<String, Object> values2Compare = new HashMap<>();
					values2Compare.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
					return !pendingCommandAdapter.cmdExists(values2Compare);
				}
				return true;
			}
		}

		return false; //(not found)
	}

	/**
	 * Reports false whenever the unit has no Dual SIS widget, without consulting the queue.
	 */
	public boolean isDualSISDisableEnqueued() {
		if (!thisUnit.showWidgetOfType("DualSISWidgetView")) {
			return false;
		}

		HashMap<String, Object> values2Compare = new HashMap<>();
		values2Compare.put("commandType", RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF);
		return pendingCommandAdapter.cmdExists(values2Compare);
	}

	/**
	 * Maps the unit's frequency to the matching pending command type; other unit kinds and any
	 * frequency other than ONCE or ALWAYS give null.
	 */
	public RenraRenApplication.pendingCommandType getCommandStopAngleFrequency(Unit unit) {
		RenraRenApplication.pendingCommandType targetCommandType = null;

		if (unit.isFieldCommander()) {
			FieldCommander fc = (FieldCommander)unit;
			if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
				targetCommandType = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE;
			} else if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
				targetCommandType = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS;
			}
		} else if (unit.isIconLink()) {
			IconLink fc = (IconLink)unit;
			if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
				targetCommandType = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ONCE;
			} else if (fc.stopAngleFrequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
				targetCommandType = RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_FREQUENCY_ALWAYS;
			}
		}
		return targetCommandType;
	}

	/**
	 * Picks the message from the command type; any type outside the four listed gives a titled
	 * dialog with an empty message and a single OK button that just closes it.
	 */
	public void showCommandConflictAlert(RenraRenApplication.pendingCommandType newCommand) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, R.style.agsense_alert_dialog_style);

		String title = getContext().getString(R.string.command_conflict_title);
		String message = "";

		if (newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_ON || newCommand == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_OFF) {
			message = getContext().getString(R.string.sis_disable_dualsis_enabable_message);
		} else if (newCommand == RenraRenApplication.pendingCommandType.PC_STOP_IN_SLOT_OFF || newCommand == RenraRenApplication.pendingCommandType.PC_DUAL_SIS_ON) {
			message = getContext().getString(R.string.sis_enable_dualsis_disable_message);
		}

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(R.string.ok, null);

		AlertDialog dialog = alert.create();
		dialog.show();
	}
}
