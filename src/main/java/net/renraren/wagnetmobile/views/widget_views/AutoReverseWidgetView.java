/*
 * Shows and edits a unit's auto-reverse settings, which are how often direction angles apply plus
 * a forward and a reverse angle, for a unit that is a FieldCommander or an IconLink, and turns
 * each edit into entries in pendingCommandAdapter. initAutoReverseVariables copies thisUnit's
 * values into the this* fields and the working copy tempUnit's values into the temp* fields. Edits
 * write to tempUnit and the temp* fields, then compare against thisUnit to decide whether a
 * pending command is added or removed. initView inflates the layout once and calls setupView,
 * which redraws labels, highlight states, the time-to-reverse estimate and click handlers from
 * those fields. Every edit path ends in setupView or initView.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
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
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.IconLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pendingCommandType;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;
import net.renraren.wagnetmobile.views.TableGraphicButton;

/**
 * thisUnit, tempUnit, pendingCommandAdapter, mContext and thisActivity are not declared here and
 * are used as inherited from WidgetView.
 */
public class AutoReverseWidgetView extends WidgetView {

	/**
	 * Frequency and angles read from thisUnit by initAutoReverseVariables; setupView compares the
	 * temp* values against these to mark which controls were edited.
	 */
	public RenraRenApplication.directionAngleFrequency thisDirectionFrequency;
	public double thisFwdAngle;
	public double thisRevAngle;
	/**
	 * Edited values, first copied from tempUnit by initAutoReverseVariables, then changed by the
	 * selection actions (frequency) and processTextField (angles); setupView draws from these.
	 */
	public RenraRenApplication.directionAngleFrequency tempDirectionFrequency;
	public double tempFwdAngle;
	public double tempRevAngle;

	public TextView titleLabel;
	public Button selection1Button;
	public Button selection2Button;
	public Button selection3Button;
	public TextView tableLabel;
	public TableGraphicButton tableButton;
	public EditText textField1;
	public EditText textField2;
	public TextView textField1Label;
	public TextView textField2Label;
	public TextView timeToAutoRevTitleLabel;
	public TextView timeToAutoRevLabel;
	public LinearLayout timeToAutoRevLayout;
	/**
	 * Holds the latest text seen by either field's watcher; both fields write to this same field.
	 */
	private String resString = "";
	public AutoReverseWidgetView(Context context) {
		super(context);

	}

	public AutoReverseWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Picks the two-selection layout for IconLink units, otherwise the three-selection one. The
	 * titleLabel null check makes inflation, listener setup and initAutoReverseVariables run only
	 * on the first call. Later calls, such as those at the end of each selection action, only run
	 * setupView, so the temp* fields keep their edited values instead of being re-read from the
	 * units.
	 */
	public void initView(Context context) {
		super.initView(context);
		
		layoutResourceID = R.layout.view_auto_reverse_widget;
		if (thisUnit.isIconLink()) {
			layoutResourceID = R.layout.view_auto_reverse_widget_2_selections;
		}

		if (layoutResourceID != -1) {
			if (titleLabel == null) {
			
				initAutoReverseVariables();

				// Inflating with this as root attaches the layout's views to this widget, so the
				// findViewById calls below search that tree.
				View theView = View.inflate(context, layoutResourceID, this);
				
				titleLabel = theView.findViewById(R.id.title_label);
				tableButton = theView.findViewById(R.id.table_button);
				tableLabel = theView.findViewById(R.id.table_label);
				selection1Button = theView.findViewById(R.id.selection_1_button);
				selection2Button = theView.findViewById(R.id.selection_2_button);
				selection3Button = theView.findViewById(R.id.selection_3_button);
				textField1 = theView.findViewById(R.id.text_field_1);

				textField1.addTextChangedListener(new GenericTextWatcher(textField1,(text, view) -> {
					resString = text.toString();
				} ));

				// Only the Done action commits a value; typing alone does not. Returning false
				// leaves the event unconsumed, so the keyboard's default handling still runs.
				textField1.setOnEditorActionListener((TextView textView, int i, KeyEvent keyEvent) -> {
					if (i == EditorInfo.IME_ACTION_DONE) {
						processTextField(textField1, textField1.getText().toString());
					}
					return false;
				});

				textField2 = theView.findViewById(R.id.text_field_2);
				textField2.addTextChangedListener(new GenericTextWatcher(textField2,(text, view) -> {
			  resString = text.toString();
				} ));
				textField2.setOnEditorActionListener((TextView textView, int i, KeyEvent keyEvent) -> {
					if (i == EditorInfo.IME_ACTION_DONE) {
						processTextField(textField2, textField2.getText().toString());
					}
					return false;
				});

				textField1Label = theView.findViewById(R.id.text_field_1_label);
				textField2Label = theView.findViewById(R.id.text_field_2_label);

				timeToAutoRevLayout = theView.findViewById(R.id.time_to_auto_rev_layout);
				timeToAutoRevTitleLabel = theView.findViewById(R.id.time_to_auto_rev_title_label);
				timeToAutoRevLabel = theView.findViewById(R.id.time_to_auto_rev_label);
			}

			// Runs on every call, so selection actions that call initView redraw from the current
			// temp* fields.
			setupView();
		}
	}


	/**
	 * Applies a committed angle from textField1 (forward) or textField2 (reverse). The text is
	 * parsed with the default-locale NumberFormat, which reads a leading number and throws
	 * ParseException when there is none, as with an empty field; the exception is swallowed and
	 * nothing changes. A change counts only if the one-decimal formatted strings differ: with
	 * tempFwdAngle 45.0, typing 45.04 formats as "45.0" and is ignored, while 45.06 formats as
	 * "45.1" and goes through.
	 */
	public void processTextField(EditText thisTextField, String resString) {
		if (thisTextField == textField1) {
			DecimalFormat df =  new DecimalFormat("#,##0.0");
			try {
				Number num = NumberFormat.getInstance().parse(resString);
				double newFwdAngle = num.doubleValue();
				String newFwdAngleString = df.format(newFwdAngle);
				String fwdAngleString = df.format(tempFwdAngle);
				if (!newFwdAngleString.equals(fwdAngleString)) {
					// Clamping to 0 to 360 happens after the change test, so typing 400 with an
					// angle of 360.0 passes the test ("400.0" vs "360.0") and stores 360.0 again.
					newFwdAngle = Math.max(0.0, newFwdAngle);
					newFwdAngle = Math.min(360.0, newFwdAngle);
					tempFwdAngle = newFwdAngle;
					if (thisUnit.isFieldCommander()) {
						((FieldCommander)tempUnit).fwdAngle = newFwdAngle;
					} else if (thisUnit.isIconLink()) {
						((IconLink)tempUnit).fwdAngle = newFwdAngle;
					}

					// Must follow both assignments above: the update compares tempUnit's fwdAngle
					// with thisUnit's and builds the queued command from tempFwdAngle.
					updateCommandForForwardAngle();
					setupView();
				}
			} catch (ParseException m) {

			}
		} else if (thisTextField == textField2) {
			DecimalFormat df =  new DecimalFormat("#,##0.0");
			try {
				Number num = NumberFormat.getInstance().parse(resString);
				double newRevAngle = num.doubleValue();
				String newRevAngleString = df.format(newRevAngle);
				String revAngleString = df.format(tempRevAngle);
				// Same one-decimal change test and 0 to 360 clamp as the forward branch.
				if (!newRevAngleString.equals(revAngleString)) {
					newRevAngle = Math.max(0.0, newRevAngle);
					newRevAngle = Math.min(360.0, newRevAngle);
					tempRevAngle = newRevAngle;
					if (thisUnit.isFieldCommander()) {
						((FieldCommander)tempUnit).revAngle = newRevAngle;
					} else if (thisUnit.isIconLink()) {
						((IconLink)tempUnit).revAngle = newRevAngle;
					}
					// Runs after tempRevAngle and tempUnit's revAngle are set, for the same reason
					// as in the forward branch.
					updateCommandForReverseAngle();
					setupView();
				}
			} catch (ParseException m) {

			}
		}
	}


	/**
	 * Copies frequency and both angles from thisUnit into the this* fields and from tempUnit into
	 * the temp* fields, casting both units to the subtype thisUnit reports. For a unit that is
	 * neither subtype the fields keep their previous values, which are null and 0.0 on first use.
	 */
	public void initAutoReverseVariables() {

		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tmpFieldUnit = (FieldCommander)tempUnit;
			thisDirectionFrequency = fieldUnit.directionFrequency;
			thisFwdAngle = fieldUnit.fwdAngle;
			thisRevAngle = fieldUnit.revAngle;
			tempDirectionFrequency = tmpFieldUnit.directionFrequency;
			tempFwdAngle = tmpFieldUnit.fwdAngle;
			tempRevAngle = tmpFieldUnit.revAngle;
		} else if (thisUnit.isIconLink()) {
			IconLink iconUnit = (IconLink)thisUnit;
			IconLink tmpIconUnit = (IconLink)tempUnit;
			thisDirectionFrequency = iconUnit.directionFrequency;
			thisFwdAngle = iconUnit.fwdAngle;
			thisRevAngle = iconUnit.revAngle;
			tempDirectionFrequency = tmpIconUnit.directionFrequency;
			tempFwdAngle = tmpIconUnit.fwdAngle;
			tempRevAngle = tmpIconUnit.revAngle;
		}

	}


	/**
	 * Rebuilds the whole widget from the temp* and this* fields. It runs after every edit, so it
	 * resets texts, states, opacity and listeners each time rather than relying on what an earlier
	 * call set.
	 */
	public void setupView() {
		DecimalFormat df =  new DecimalFormat("#,##0.0");
		titleLabel.setText(mContext.getString(R.string.auto_reverse_title));
		selection1Button.setText(RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED.toString(mContext));
		// The null checks on selection2Button cover a layout with no selection_2_button view,
		// where findViewById returns null.
		if (selection2Button != null) {
			selection2Button.setText(RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE.toString(mContext));
		}
		selection3Button.setText(RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS.toString(mContext));
		textField1Label.setText(mContext.getString(R.string.forward_at_title)+":");
		textField2Label.setText(mContext.getString(R.string.reverse_at_title)+":");
		// The table button is pointed at the edited tempUnit, its thisTable is set to null, and it
		// is invalidated so it redraws.
		tableButton.thisUnit = tempUnit;
		tableButton.thisTable = null;
		tableButton.invalidate();
		tableLabel.setText(tempDirectionFrequency.toString(mContext));

		// Button states: 0 for unselected, 1 for the selected frequency, 2 when the selected
		// frequency differs from thisDirectionFrequency. Example: committed ONCE and edited ALWAYS
		// give 0, 0, 2.
		int selection1State;
		int selection2State;
		int selection3State;

		if (tempDirectionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
			selection1State = 1;
			selection2State = 0;
			selection3State = 0;
			if (thisDirectionFrequency != tempDirectionFrequency) {
				selection1State = 2;
			}
		} else if (tempDirectionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE) {
			selection1State = 0;
			selection2State = 1;
			selection3State = 0;
			if (thisDirectionFrequency != tempDirectionFrequency) {
				selection2State = 2;
			}
		} else {
			selection1State = 0;
			selection2State = 0;
			selection3State = 1;
			if (thisDirectionFrequency != tempDirectionFrequency) {
				selection3State = 2;
			}
		}

		setSelectionButtonState(selection1Button,selection1State);
		if (selection2Button != null) {
			setSelectionButtonState(selection2Button,selection2State);
		}
		setSelectionButtonState(selection3Button,selection3State);

		textField1.setText(df.format(tempFwdAngle));
		textField2.setText(df.format(tempRevAngle));

		// A text field gets state 1 when its edited angle differs from the committed one as an
		// exact double; 90.0 against 90.0 gives 0.
		int textField1State = 0;

		if (tempFwdAngle != thisFwdAngle) {
			textField1State = 1;
		}

		int textField2State = 0;
		if (tempRevAngle != thisRevAngle) {
			textField2State = 1;
		}

		setTextFieldState(textField1,textField1State);
		setTextFieldState(textField2,textField2State);
		// The time-to-reverse row is hidden when auto reverse is DISABLED, the unit is powered
		// off, or its pivot angle is not valid, because the estimate starts from
		// tempUnit.pivotAngle.
		if ((tempDirectionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) || (thisUnit.power == RenraRenApplication.powerStatus.POWER_OFF) || (!thisUnit.hasValidPivotAngle())) {
			timeToAutoRevLayout.setVisibility(View.GONE);
		} else {
			// Direction defaults to forward when there is no adapter. In reverse, the estimate
			// runs to the forward angle; in any other direction, to the reverse angle. Example:
			// pending REVERSE, pivot 100 and forward angle 30 give the time from 100 to 30 in
			// reverse.
			RenraRenApplication.directionStatus tmpDir = RenraRenApplication.directionStatus.DIRECTION_FORWARD;
			if (pendingCommandAdapter!= null) {
				tmpDir = pendingCommandAdapter.getPendingDirection();
			}
			timeToAutoRevTitleLabel.setText(R.string.time_to_auto_rev_title);
			if (tmpDir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
				timeToAutoRevLabel.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle,tempFwdAngle,tmpDir));
			} else {
				timeToAutoRevLabel.setText(tempUnit.getTimeBetweenAnglesString(tempUnit.pivotAngle,tempRevAngle,tmpDir));
			}
			timeToAutoRevLayout.setVisibility(View.VISIBLE);
		}

		// Dims the angle fields in DISABLED mode. The enabled branch below sets the same opacity
		// again, and the disabled branch sets 0.5 in every case.
		if (tempDirectionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {

			setViewOpacity(textField1,0.5f);
			setViewOpacity(textField2,0.5f);

		}

		// Control is allowed through the direction-table command ability when useNewAPI is true,
		// otherwise through allowsControl with power not off.
		boolean isEnabled = false;

		if (((RenraRenApplication) (mContext.getApplicationContext())).useNewAPI(thisUnit.unitType, -1)) {
			if (thisUnit.hasAvailableCommandForKey(mContext.getString(R.string.kDirTableCmdAbility), null)) {
				isEnabled = true;
			}
		} else {
			if (thisUnit.allowsControl() && (thisUnit.power != RenraRenApplication.powerStatus.POWER_OFF)) {
				isEnabled = true;
			}
		}

		// Listeners are set or cleared on every call, so the controls follow the current
		// permission. With isEnabled false, clicks do nothing and the fields cannot be edited.
		if (isEnabled) {
			setViewOpacity(selection1Button,1.0f);
			if (selection2Button != null) {
				setViewOpacity(selection2Button,1.0f);
			}
			setViewOpacity(selection3Button,1.0f);
			boolean isAutoRevDisabled = (tempDirectionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
			setViewOpacity(textField1,isAutoRevDisabled ? 0.5f : 1.0f);
			setViewOpacity(textField2,isAutoRevDisabled ? 0.5f : 1.0f);
			textField1.setEnabled(true);
			textField2.setEnabled(true);
			setViewOpacity(tableButton,1.0f);

			selection1Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selection1ButtonAction();
				}
			});
			if (selection2Button != null) {
				selection2Button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						selection2ButtonAction();
					}
				});
			}
			selection3Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selection3ButtonAction();
				}
			});

			tableButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					tableButtonAction();
				}
			});
		} else {
			setViewOpacity(selection1Button,0.5f);
			if (selection2Button != null) {
				setViewOpacity(selection2Button,0.5f);
			}
			setViewOpacity(selection3Button, 0.5f);
			setViewOpacity(textField1, 0.5f);
			setViewOpacity(textField2, 0.5f);
			setViewOpacity(tableButton,0.5f);

			selection1Button.setOnClickListener(null);
			if (selection2Button != null) {
				selection2Button.setOnClickListener(null);
			}
			selection3Button.setOnClickListener(null);
			textField1.setEnabled(false);
			textField2.setEnabled(false);
			tableButton.setOnClickListener(null);
		}

	}

	/**
	 * Selects DISABLED. The queue changes only if tempUnit's frequency is not already DISABLED. In
	 * that case tempUnit is set to DISABLED, then the DISABLED auto-reverse command is added when
	 * this differs from thisUnit's frequency. When it matches, the entry that removeCmdIfExists
	 * finds for that hash is dropped and the list is notified.
	 */
	public void selection1ButtonAction() {
		clearTextFieldFocus();

		tempDirectionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tempFieldUnit = (FieldCommander)tempUnit;

			if (tempFieldUnit.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
				tempFieldUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;

				RenraRenApplication.directionAngleFrequency origDirectionFrequency = fieldUnit.directionFrequency;
				RenraRenApplication.directionAngleFrequency newDirectionFrequency = tempFieldUnit.directionFrequency;

				HashMap<String, Object> cmdHash = new HashMap<String, Object>();
				cmdHash.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
				cmdHash.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

				if (newDirectionFrequency != origDirectionFrequency) {
					pendingCommandAdapter.pendingCommandAdded(cmdHash);
				} else {
					pendingCommandAdapter.removeCmdIfExists(cmdHash);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}


		} else if (thisUnit.isIconLink()) {
			IconLink iconUnit = (IconLink)thisUnit;
			IconLink tempIconUnit = (IconLink)tempUnit;

			if (tempIconUnit.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
				tempIconUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED;

				RenraRenApplication.directionAngleFrequency origDirectionFrequency = iconUnit.directionFrequency;
				RenraRenApplication.directionAngleFrequency newDirectionFrequency = tempIconUnit.directionFrequency;

				HashMap<String, Object> cmdHash = new HashMap<String, Object>();
				cmdHash.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
				cmdHash.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED);

				if (newDirectionFrequency != origDirectionFrequency) {
					pendingCommandAdapter.pendingCommandAdded(cmdHash);
				} else {
					pendingCommandAdapter.removeCmdIfExists(cmdHash);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}


		}
		// tempDirectionFrequency was set above, so the setupView run by initView shows the new
		// choice even when the queue was left unchanged.
		initView(mContext);
	}

	/**
	 * Selects ONCE, using the same add-or-remove test as selection1ButtonAction; here the queue is
	 * updated for FieldCommander units.
	 */
	public void selection2ButtonAction() {
		clearTextFieldFocus();

		tempDirectionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE;
		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tempFieldUnit = (FieldCommander)tempUnit;

			if (tempFieldUnit.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE) {
				tempFieldUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE;

				RenraRenApplication.directionAngleFrequency origDirectionFrequency = fieldUnit.directionFrequency;
				RenraRenApplication.directionAngleFrequency newDirectionFrequency = tempFieldUnit.directionFrequency;

				HashMap<String, Object> cmdHash = new HashMap<String, Object>();
				cmdHash.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
				cmdHash.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE);

				if (newDirectionFrequency != origDirectionFrequency) {
					pendingCommandAdapter.pendingCommandAdded(cmdHash);
					HashMap<String, Object> tempHashDeleteFwd = new HashMap<String, Object>();
					tempHashDeleteFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
					HashMap<String, Object> tempHashDeleteRev = new HashMap<String, Object>();
					tempHashDeleteRev.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
					// When a new frequency is queued, the edited direction is reset to thisUnit's
					// current direction.
					tempUnit.dir = thisUnit.dir;
				} else {
					pendingCommandAdapter.removeCmdIfExists(cmdHash);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}


		}
		initView(mContext);
	}

	/**
	 * Selects ALWAYS, with the same add-or-remove test as selection1ButtonAction for both unit
	 * types; on add, the edited direction is reset to thisUnit's.
	 */
	public void selection3ButtonAction() {
		clearTextFieldFocus();

		tempDirectionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;

		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tempFieldUnit = (FieldCommander)tempUnit;

			if (tempFieldUnit.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
				tempFieldUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;

				RenraRenApplication.directionAngleFrequency origDirectionFrequency = fieldUnit.directionFrequency;
				RenraRenApplication.directionAngleFrequency newDirectionFrequency = tempFieldUnit.directionFrequency;

				HashMap<String, Object> cmdHash = new HashMap<String, Object>();
				cmdHash.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
				cmdHash.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

				if (newDirectionFrequency != origDirectionFrequency) {
					pendingCommandAdapter.pendingCommandAdded(cmdHash);
					HashMap<String, Object> tempHashDeleteFwd = new HashMap<String, Object>();
					tempHashDeleteFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
					HashMap<String, Object> tempHashDeleteRev = new HashMap<String, Object>();
					tempHashDeleteRev.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
					tempUnit.dir = thisUnit.dir;
				} else {
					pendingCommandAdapter.removeCmdIfExists(cmdHash);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}


		} else if (thisUnit.isIconLink()) {
			IconLink iconUnit = (IconLink)thisUnit;
			IconLink tempIconUnit = (IconLink)tempUnit;

			if (tempIconUnit.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
				tempIconUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;

				RenraRenApplication.directionAngleFrequency origDirectionFrequency = iconUnit.directionFrequency;
				RenraRenApplication.directionAngleFrequency newDirectionFrequency = tempIconUnit.directionFrequency;

				HashMap<String, Object> cmdHash = new HashMap<String, Object>();
				cmdHash.put("commandType", RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);
				cmdHash.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

				if (newDirectionFrequency != origDirectionFrequency) {
					pendingCommandAdapter.pendingCommandAdded(cmdHash);
					HashMap<String, Object> tempHashDeleteFwd = new HashMap<String, Object>();
					tempHashDeleteFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
					HashMap<String, Object> tempHashDeleteRev = new HashMap<String, Object>();
					tempHashDeleteRev.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);
					tempUnit.dir = thisUnit.dir;
				} else {
					pendingCommandAdapter.removeCmdIfExists(cmdHash);
					pendingCommandAdapter.notifyDataSetChanged();
				}
			}


		}
		initView(mContext);
	}

	/**
	 * Stores tempUnit on the application object and sends a local broadcast on the
	 * kEditorBroadcast action with commandType PC_AUTO_REVERSE, so a receiver registered for that
	 * action can work on the same edited unit. Nothing on this view changes here.
	 */
	public void tableButtonAction() {
		RenraRenApplication applictaion = (RenraRenApplication) thisActivity.getApplication();
		applictaion.tempUnit = tempUnit;

		Intent intent = new Intent(thisActivity.getString(R.string.kEditorBroadcast));
		intent.putExtra("commandType",RenraRenApplication.pendingCommandType.PC_AUTO_REVERSE);

		LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
	}

	/**
	 * Brings the queue in line with the edited forward angle. The maps built first are request
	 * templates passed to pendingCommandAdapter. The forward-angle command carries tempFwdAngle,
	 * so that field must already hold the new value.
	 */
	public void updateCommandForForwardAngle() {

		HashMap<String, Object> cmdAutoRevDisabled = new HashMap<String,Object>();
		cmdAutoRevDisabled.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevDisabled.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
		HashMap<String, Object> cmdAutoRevOnce = new HashMap<String,Object>();
		cmdAutoRevOnce.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevOnce.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE);
		HashMap<String, Object> cmdAutoRevAlways = new HashMap<String,Object>();
		cmdAutoRevAlways.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevAlways.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

		HashMap<String, Object> cmdFwdAngle = new HashMap<String,Object>();
		cmdFwdAngle.put("commandType",pendingCommandType.PC_FORWARD_ANGLE);
		cmdFwdAngle.put("angle", tempFwdAngle);

		HashMap<String, Object> tempHashDeleteFwd = new HashMap<String, Object>();
		tempHashDeleteFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
		HashMap<String, Object> tempHashDeleteRev = new HashMap<String, Object>();
		tempHashDeleteRev.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);

		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tempFieldUnit = (FieldCommander)tempUnit;

			// If the edited angle differs from the committed one and tempUnit's auto reverse is
			// DISABLED, it is switched to ALWAYS. When thisUnit is already ALWAYS the edit now
			// matches it, so pending auto-reverse and direction commands are removed; otherwise an
			// ALWAYS command is queued. Example: committed DISABLED with the forward angle changed
			// from 90 to 120 queues ALWAYS and a forward-angle command at 120.
			if (fieldUnit.fwdAngle != tempFieldUnit.fwdAngle) {
				if (tempFieldUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
					tempFieldUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
					if (fieldUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevDisabled);
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevAlways);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteFwd);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteRev);
					} else {
						pendingCommandAdapter.pendingCommandAdded(cmdAutoRevAlways);
					}
				}

				pendingCommandAdapter.pendingCommandAdded(cmdFwdAngle);
				// Queuing an angle resets the edited direction to thisUnit's.
				tempUnit.dir = thisUnit.dir;
			} else {
				pendingCommandAdapter.removeCmdIfExists(cmdFwdAngle);
			}
		} else if (thisUnit.isIconLink()) {
			IconLink iconUnit = (IconLink)thisUnit;
			IconLink tempIconUnit = (IconLink)tempUnit;

			if (iconUnit.fwdAngle != tempIconUnit.fwdAngle) {
				if (tempIconUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
					tempIconUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
					if (iconUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS) {
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevDisabled);
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevAlways);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteFwd);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteRev);
					} else {
						pendingCommandAdapter.pendingCommandAdded(cmdAutoRevAlways);
					}
				}

				pendingCommandAdapter.pendingCommandAdded(cmdFwdAngle);
				tempUnit.dir = thisUnit.dir;
			} else {
				pendingCommandAdapter.removeCmdIfExists(cmdFwdAngle);
			}

		}
		// Notifies the list once, after all adds and removals.
		pendingCommandAdapter.notifyDataSetChanged();

	}

	/**
	 * Same as updateCommandForForwardAngle for the reverse angle, except that a DISABLED tempUnit
	 * switches to ONCE rather than ALWAYS. Example: committed ONCE and tempUnit DISABLED with a
	 * changed reverse angle make tempUnit ONCE and remove the DISABLED, ALWAYS and direction
	 * entries, then queue a reverse-angle command carrying tempRevAngle.
	 */
	public void updateCommandForReverseAngle() {

		HashMap<String, Object> cmdAutoRevDisabled = new HashMap<String,Object>();
		cmdAutoRevDisabled.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevDisabled.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED);
		HashMap<String, Object> cmdAutoRevOnce = new HashMap<String,Object>();
		cmdAutoRevOnce.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevOnce.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE);
		HashMap<String, Object> cmdAutoRevAlways = new HashMap<String,Object>();
		cmdAutoRevAlways.put("commandType",pendingCommandType.PC_AUTO_REVERSE);
		cmdAutoRevAlways.put("directionFrequency", RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ALWAYS);

		HashMap<String, Object> cmdRevAngle = new HashMap<String,Object>();
		cmdRevAngle.put("commandType",pendingCommandType.PC_REVERSE_ANGLE);
		cmdRevAngle.put("angle", tempRevAngle);

		HashMap<String, Object> tempHashDeleteFwd = new HashMap<String, Object>();
		tempHashDeleteFwd.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD);
		HashMap<String, Object> tempHashDeleteRev = new HashMap<String, Object>();
		tempHashDeleteRev.put("commandType", RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE);

		if (thisUnit.isFieldCommander()) {
			FieldCommander fieldUnit = (FieldCommander)thisUnit;
			FieldCommander tempFieldUnit = (FieldCommander)tempUnit;

			if (fieldUnit.revAngle != tempFieldUnit.revAngle) {
				if (tempFieldUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
					tempFieldUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE;
					if (fieldUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE) {
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevDisabled);
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevAlways);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteFwd);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteRev);
					} else {
						pendingCommandAdapter.pendingCommandAdded(cmdAutoRevOnce);
					}
				}

				pendingCommandAdapter.pendingCommandAdded(cmdRevAngle);
				tempUnit.dir = thisUnit.dir;
			} else {
				pendingCommandAdapter.removeCmdIfExists(cmdRevAngle);
			}
		} else if (thisUnit.isIconLink()) {
			IconLink iconUnit = (IconLink)thisUnit;
			IconLink tempIconUnit = (IconLink)tempUnit;

			if (iconUnit.revAngle != tempIconUnit.revAngle) {
				if (tempIconUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
					tempIconUnit.directionFrequency = RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE;
					if (iconUnit.directionFrequency == RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_ONCE) {
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevDisabled);
						pendingCommandAdapter.removeCmdIfExists(cmdAutoRevAlways);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteFwd);
						pendingCommandAdapter.removeCmdIfExists(tempHashDeleteRev);
					} else {
						pendingCommandAdapter.pendingCommandAdded(cmdAutoRevOnce);
					}
				}

				pendingCommandAdapter.pendingCommandAdded(cmdRevAngle);
				tempUnit.dir = thisUnit.dir;
			} else {
				pendingCommandAdapter.removeCmdIfExists(cmdRevAngle);
			}

		}
		pendingCommandAdapter.notifyDataSetChanged();

	}

	/**
	 * Called first by each selection action: whichever angle field has focus is cleared and then
	 * asked for focus again.
	 */
	public void clearTextFieldFocus() {
		if (textField1.hasFocus()) {
			textField1.clearFocus();
			textField1.requestFocus();
		} else if (textField2.hasFocus()) {
			textField2.clearFocus();
			textField2.requestFocus();
		}
	}

	/**
	 * Re-reads both units before rebuilding commands, because both updates compare tempUnit with
	 * thisUnit and queue the temp* angles; initView then redraws. An angle that matches the
	 * committed value has its command removed rather than added.
	 */
	public void autoReverseEnabled() {
		initAutoReverseVariables();
		updateCommandForForwardAngle();
		updateCommandForReverseAngle();
		initView(mContext);
	}

}
