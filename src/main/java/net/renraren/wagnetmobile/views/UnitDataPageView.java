/*
 * Builds a paged display of a unit's data. Each page is a subview added to a flipper, and a radio
 * button is added to the group at the same index, so the group works as both page indicator and
 * selector. Pivot-controller types get status, extra data, recent commands and notes pages, plus
 * active commands, sensors, relays and timed commands when the unit has them. Serial types get
 * soil sensors, sensors, relays, grain bin and notes pages as available. Checking a button shows
 * the flipper page with that button's index, and unit types not listed add no pages.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class UnitDataPageView extends FrameLayout {
	public Context mContext;
	public ViewFlipper unitDataFlipper;
	public RadioGroup radioGroup;
	
	public UnitDataPageView(Context context) {
		super(context);
		initView(context);
	}

	public UnitDataPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void initView(Context context) {
		mContext = context;
		
		inflate(context, R.layout.view_unit_data_pager, this);
		
		unitDataFlipper = (ViewFlipper)findViewById(R.id.unitDataFlipper);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);
	}
	
	/**
	 * Rebuilds everything on each call. Clearing both containers first keeps button index i
	 * matched to flipper page i.
	 */
	public void setLabelsForUnit(final Unit unit) {
		//Remove any existing subviews.
		unitDataFlipper.removeAllViews();
		radioGroup.removeAllViews();
		
		// Page height comes from a dimension resource, truncated to whole pixels.
		int dim = (int) this.getResources().getDimension(R.dimen.unit_data_page_view_subview_height);
		
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dim);
		frameParams.gravity = Gravity.CENTER;
		
		RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		switch (unit.unitType) {
			case PIVOT_POINT_UNIT_TYPE:
			case FIELD_COMMANDER_UNIT_TYPE:
			case PRECISION_LINK_UNIT_TYPE:
			case TRACKER_SP_UNIT_TYPE:
			case COMMANDER_VP_UNIT_TYPE: {
				PivotController thisUnit = (PivotController)unit;
				
				PivotStatusView statusView = new PivotStatusView(mContext);
				statusView.setUnit((PivotController)unit);
				statusView.setLabelsForUnit();
				unitDataFlipper.addView(statusView, frameParams);
				
				RadioButton statusButton = new RadioButton(mContext);
				radioGroup.addView(statusButton, 0, radioButtonParams);
				
				// The status page is always first and checked. The check comes after addView
				// because the group gives a button without an id a generated id when the button is
				// added.
				radioGroup.check(statusButton.getId());
				
				// x is the next button index and advances after each optional page, so button
				// order follows page order. For example, with no active commands and sensors
				// shown, extra data lands at 1, sensors at 2 and recent commands at 3.
				int x = 1;
				
				if (thisUnit.activeCmds != null && thisUnit.activeCmds.size() > 0) {
					ActiveCommandsView activeView = new ActiveCommandsView(mContext);
					activeView.setLabelsForUnit(unit);
					unitDataFlipper.addView(activeView, frameParams);
					
					RadioButton activeButton = new RadioButton(mContext);
					radioGroup.addView(activeButton, x, radioButtonParams);
					x++;
				}
				
				ExtraDataView extraView = new ExtraDataView(mContext);
				extraView.setLabelsForUnit((PivotController)unit);
				unitDataFlipper.addView(extraView, frameParams);
				
				RadioButton extraButton = new RadioButton(mContext);
				radioGroup.addView(extraButton, x, radioButtonParams);
				
				x++;
				
				boolean shouldShowSensors = false;
				boolean shouldShowRelays = false;
				
				// FieldCommander, TrackerSP and CommanderVP count only digital sensors and may get
				// a relay page. A PrecisionLink counts analog plus digital sensors and never gets
				// a relay page here.
				if (unit.isFieldCommander() || unit.isTrackerSP() || unit.isCommanderVP()) {
					if (unit.getNumDigitalSensors() > 0) {
						shouldShowSensors = true;
					}
					if (unit.getNumEnabledRelays() > 0) {
						shouldShowRelays = true;
					}
				} else if (unit.isPrecisionLink()) {
					if (unit.getNumAnalogSensors() + unit.getNumDigitalSensors() > 0) {
						shouldShowSensors = true;
					}
				}
				
				if (shouldShowSensors) {
					SensorsView sensorsView = new SensorsView(mContext);
					unitDataFlipper.addView(sensorsView, frameParams);

					RadioButton sensorsButton = new RadioButton(mContext);
					radioGroup.addView(sensorsButton, x, radioButtonParams);
					x++;
				}
				
				if (shouldShowRelays) {
					RelayView relayView = new RelayView(mContext);
					relayView.setLabelsForUnit(unit);
					unitDataFlipper.addView(relayView, frameParams);
					
					RadioButton relayButton = new RadioButton(mContext);
					radioGroup.addView(relayButton, x, radioButtonParams);
					x++;
				}
				
				RecentCommandsView recentView = new RecentCommandsView(mContext);
				recentView.setLabelsForUnit(unit);
				unitDataFlipper.addView(recentView, frameParams);
				
				RadioButton recentButton = new RadioButton(mContext);
				radioGroup.addView(recentButton, x, radioButtonParams);
				x++;
				
				// The timed page appears when either date is set, and TimedCommandsView handles
				// the one that is missing.
				if (thisUnit.startDate != null || thisUnit.stopDate != null) {
					TimedCommandsView timedView = new TimedCommandsView(mContext);
					timedView.setLabelsForUnit((PivotController)unit);
					unitDataFlipper.addView(timedView, frameParams);
					
					RadioButton timedButton = new RadioButton(mContext);
					radioGroup.addView(timedButton, x, radioButtonParams);
					
					x++;
				}
				
				NotesView notesView = new NotesView(mContext);
				notesView.setLabelsForUnit(unit);
				unitDataFlipper.addView(notesView, frameParams);
				
				RadioButton notesButton = new RadioButton(mContext);
				radioGroup.addView(notesButton, x, radioButtonParams);
				
				break;
			}
			case AQUA_TRAC_UNIT_TYPE:
			case CROP_LINK_UNIT_TYPE:
			case WEATHER_TRAC_UNIT_TYPE: {
				SerialUnit serialUnit = (SerialUnit)unit;
				
				// The first page that gets added is the one checked
				RadioButton button = null;
				// y is the next index. Only the button added at y == 0 is checked, so whichever
				// page is added first is selected, and notes is checked only when it is the only
				// page.
				int y = 0;
				
				// The soil page needs both the soil flag and a probe object, just as the grain bin
				// page needs BTFlag and a grainBin.
				if (serialUnit.SMFlag && serialUnit.soilProbe != null) {
					SoilSensorsView soilSensorsView = new SoilSensorsView(mContext);
					soilSensorsView.setLabelsForUnit(serialUnit);
					unitDataFlipper.addView(soilSensorsView, frameParams);
					
					button = new RadioButton(mContext);
					radioGroup.addView(button, y, radioButtonParams);
					if (y == 0) {
						radioGroup.check(button.getId());
					}
					y++;
				}
				
				if (unit.getNumAnalogSensors() + unit.getNumDigitalSensors() > 0) {
					SensorsView sensorsView = new SensorsView(mContext);
					unitDataFlipper.addView(sensorsView, frameParams);
					
					button = new RadioButton(mContext);
					radioGroup.addView(button, y, radioButtonParams);
					if (y == 0) {
						radioGroup.check(button.getId());
					}
					y++;
				}
				
				if (unit.getNumEnabledRelays() > 0) {
					RelayView relayView = new RelayView(mContext);
					relayView.setLabelsForUnit(serialUnit);
					unitDataFlipper.addView(relayView, frameParams);
					
					button = new RadioButton(mContext);
					radioGroup.addView(button, y, radioButtonParams);
					if (y == 0) {
						radioGroup.check(button.getId());
					}
					y++;
				}
				
				if (serialUnit.BTFlag && serialUnit.grainBin != null) {
					GrainBinSmallView grainBinView = new GrainBinSmallView(mContext);
					grainBinView.setUnit(serialUnit);
					unitDataFlipper.addView(grainBinView, frameParams);
					
					button = new RadioButton(mContext);
					radioGroup.addView(button, y, radioButtonParams);
					if (y == 0) {
						radioGroup.check(button.getId());
					}
					y++;
				}
				
				NotesView notesView = new NotesView(mContext);
				notesView.setLabelsForUnit(unit);
				unitDataFlipper.addView(notesView, frameParams);
				
				button = new RadioButton(mContext);
				radioGroup.addView(button, y, radioButtonParams);
				
				if (y == 0) {
					radioGroup.check(button.getId());
				}
				
				break;
			}
			default:
				break;
		}
		
		// Replaces any listener from an earlier call. The checked button's position among the
		// group's children is the page index, which holds because buttons and pages were added in
		// the same order.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				RadioButton rb = (RadioButton)radioGroup.findViewById(checkedId);
				int index = radioGroup.indexOfChild(rb);
				unitDataFlipper.setDisplayedChild(index);
			}
		});
		
	}
}
