/*
 * Edits a crop link's VFD frequency in hertz and its flow rate as two linked fields. Edits go to a
 * working copy, tempCropLink, and thisCropLink holds the original values for comparison.
 * setUnitandTempUnit stores both crop links and the adapter, then builds the view through
 * initView. Each field's text watcher keeps the latest text in resString1 or resString2. Pressing
 * Done passes that text to processTextField, which parses it, clamps it, sets both values on the
 * copy, queues a pending command and redraws. The frequency and flow-rate commands exclude each
 * other: queuing one removes the other.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.GenericTextWatcher;

public class VFDWidgetView extends WidgetView {

	public CropLink tempCropLink;
	public CropLink thisCropLink;
	/**
	 * Latest text of each field as typed, captured by the watchers; processTextField reads these
	 * rather than the field contents.
	 */
	private String resString1 = "";
	private String resString2 = "";

	public TextView titleLabel;
	public EditText textField1;
	public EditText textField2;
	public TextView textField1Label;
	public TextView textField2Label;
	public TextView textField1TitleLabel;
	public TextView textField2TitleLabel;

	public VFDWidgetView(Context context) {
		super(context);
	}

	public VFDWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the crop link pair and the adapter, then builds the view; the base class's thisUnit
	 * and tempUnit are not touched here.
	 */
	public void setUnitandTempUnit(CropLink unit, CropLink tempUnit, PendingCommandAdapter adapter) {
		thisCropLink = unit;
		tempCropLink = tempUnit;
		pendingCommandAdapter = adapter;
		initView(mContext);
	}

	@Override
	public void initView(Context context) {

		super.initView(context);

		layoutResourceID = R.layout.view_vfd_widget;
		if (layoutResourceID != -1) {

			View view = View.inflate(context, layoutResourceID, this);

			titleLabel = view.findViewById(R.id.title_label);

			textField1 = view.findViewById(R.id.text_field_1);
			textField1.addTextChangedListener(new GenericTextWatcher(textField1,
					(resText, resView) -> resString1 = resText.toString()));
			textField1.setOnEditorActionListener((v, actionId, event) -> {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					processTextField(textField1, resString1);
				}
				// Returning false leaves the editor action unconsumed, so the default Done
				// behaviour still runs after processing.
				return false;
			});

			textField2 = view.findViewById(R.id.text_field_2);
			textField2.addTextChangedListener(new GenericTextWatcher(textField2,
					(resText, resView) -> resString2 = resText.toString()));
			textField2.setOnEditorActionListener((v, actionId, event) -> {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					processTextField(textField2, resString2);
				}
				return false;
			});

			textField1Label = view.findViewById(R.id.text_field_1_label);
			textField2Label = view.findViewById(R.id.text_field_2_label);

			textField1TitleLabel = view.findViewById(R.id.text_field_1_title_label);
			textField2TitleLabel = view.findViewById(R.id.text_field_2_title_label);

			setupView();
		}

	}

	public void processTextField(EditText thisTextField, String resString) {

		if (thisTextField == textField1) {

			DecimalFormat decimalFormat2 = new DecimalFormat("#,##0");

			try {
				// Uses the default locale's number format. NumberFormat.parse reads a leading
				// number and ignores any trailing text, so "45x" gives 45. Text with no leading
				// number throws ParseException and is ignored.
				double number = NumberFormat.getInstance().parse(resString).doubleValue();

				// Values are compared in whole hertz, as shown, so re-entering what is already shown
				// does nothing. For example, 60 and 59.6 both give "60", and no command is queued.
				if (!(decimalFormat2.format(number).equals(decimalFormat2.format(tempCropLink.vfdFrequency)))) {

					// Clamps to the copy's allowed range; for example, with a range of 20 to 60,
					// entering 75 stores 60.
					number = Math.max(tempCropLink.vfdFrequencyMin, number);
					number = Math.min(tempCropLink.vfdFrequencyMax, number);
					tempCropLink.vfdFrequency = number;
					// Flow rate is recomputed from the new frequency so both fields stay
					// consistent.
					tempCropLink.vfdFlowRate = tempCropLink.getVFDFlowRateForFrequency(number);

					updateCommandForFrequency();
					setupView();
				}
			} catch (ParseException ignored) {

			}

		} else if (thisTextField == textField2) {

			DecimalFormat decimalFormat2 = new DecimalFormat("#,##0");

			DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0");

			// Rates below 1 are compared at one decimal. For example, 0.3 and 0.4 both format as
			// "0" in whole units but differ as "0.3" and "0.4".
			if (tempCropLink.getVFDFlowRate() < 1) {
				decimalFormat2 = decimalFormat1;
			}

			try {
				double number = NumberFormat.getInstance().parse(resString).doubleValue();

				// The comparison uses getVFDFlowRate(), while the assignments below write the
				// vfdFlowRate field directly.
				if (!(decimalFormat2.format(number).equals(decimalFormat2.format(tempCropLink.getVFDFlowRate())))) {

					number = Math.max(tempCropLink.vfdFlowRateMin, number);
					number = Math.min(tempCropLink.vfdFlowRateMax, number);
					tempCropLink.vfdFlowRate = number;
					// Frequency is recomputed from the clamped flow rate, mirroring the frequency
					// branch.
					tempCropLink.vfdFrequency = tempCropLink.getVFDFrequencyForFlowRate(number);

					updateCommandForFlowRate();
					setupView();
				}
			} catch (ParseException ignored) {

			}

		}

	}

	public void setupView() {

		DecimalFormat decimalFormat2 = new DecimalFormat("#,##0");

		DecimalFormat decimalFormat1 = new DecimalFormat("#,##0.0");

		titleLabel.setText(mContext.getString(R.string.vfd_title));
		textField1Label.setText(mContext.getString(R.string.hertz_abbreviation));
		textField2Label.setText(thisCropLink.vfdUnitString);

		textField1TitleLabel.setText(mContext.getString(R.string.frequency_hertz) + ":");
		textField2TitleLabel.setText(mContext.getString(R.string.drive_title) + ":");

		textField1.setText(decimalFormat2.format(tempCropLink.vfdFrequency));

		// A zero rate shows as "0". Other rates below 1 get one decimal; for example, 0.75 shows
		// as "0.8" under DecimalFormat's half-even rounding.
		if (tempCropLink.getVFDFlowRate() != 0 && tempCropLink.getVFDFlowRate() < 1) {
			textField2.setText(decimalFormat1.format(tempCropLink.getVFDFlowRate()));
		} else {
			textField2.setText(decimalFormat2.format(tempCropLink.getVFDFlowRate()));
		}

		// An exact double comparison with the original; state 1 gives the field a hatched
		// background to mark an unsent change.
		int textField1State = tempCropLink.vfdFrequency != thisCropLink.vfdFrequency ? 1 : 0;
		int textField2State = tempCropLink.vfdFlowRate != thisCropLink.vfdFlowRate ? 1 : 0;

		setTextFieldState(textField1, textField1State);
		setTextFieldState(textField2, textField2State);

		// Both fields are editable only when the crop link has a VFD and its power is not off.
		boolean col1Selected = thisCropLink.hasVFD && thisCropLink.power != RenraRenApplication.powerStatus.POWER_OFF;

		if (col1Selected) {
			textField1.setEnabled(true);
			textField2.setEnabled(true);
		} else {
			setViewOpacity(textField1, 0.5f);
			setViewOpacity(textField2, 0.5f);
			textField1.setEnabled(false);
			textField2.setEnabled(false);
		}

	}

	/**
	 * If the edited frequency differs from the original, any flow-rate command is removed and a
	 * frequency command carrying the new value is added. Otherwise the frequency command is
	 * removed, so a value set back to the original leaves nothing queued. The list is refreshed in
	 * both cases.
	 */
	public void updateCommandForFrequency() {

		HashMap<String, Object> freqDict = new HashMap<>();
		freqDict.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FREQUENCY);
		freqDict.put("frequency", tempCropLink.vfdFrequency);

		HashMap<String, Object> flowDict = new HashMap<>();
		flowDict.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FLOW_RATE);

		if (thisCropLink.vfdFrequency != tempCropLink.vfdFrequency) {
			pendingCommandAdapter.removeCmdIfExists(flowDict);
			pendingCommandAdapter.pendingCommandAdded(freqDict);
		} else {
			pendingCommandAdapter.removeCmdIfExists(freqDict);
		}
		pendingCommandAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirrors updateCommandForFrequency: a changed flow rate replaces any frequency command with a
	 * flow-rate command, and an unchanged one removes the flow-rate command.
	 */
	public void updateCommandForFlowRate() {

		HashMap<String, Object> freqDict = new HashMap<>();
		freqDict.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FREQUENCY);

		HashMap<String, Object> flowDict = new HashMap<>();
		flowDict.put("commandType", RenraRenApplication.pendingCommandType.PC_VFD_FLOW_RATE);
		flowDict.put("flowRate", tempCropLink.vfdFlowRate);

		if (thisCropLink.vfdFlowRate != tempCropLink.vfdFlowRate) {
			pendingCommandAdapter.removeCmdIfExists(freqDict);
			pendingCommandAdapter.pendingCommandAdded(flowDict);
		} else {
			pendingCommandAdapter.removeCmdIfExists(flowDict);
		}
		pendingCommandAdapter.notifyDataSetChanged();
	}

}
