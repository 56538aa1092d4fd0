/*
 * Builds the map label for one unit by choosing one of three label groups held in a single
 * inflated layout: pivot controller figures, a battery, signal and type row, or relay name boxes.
 * setUnit picks the group from the unit type and calls the matching set method, which fills that
 * group's labels and hides the other groups. All three set methods read thisUnit, so setUnit must
 * run first. The pivot method casts the unit to PivotController, and the serial method casts aqua
 * trac units to AquaTrac.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AquaTrac;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * The unit label view that can appear on the map screen. One of these labels
 * represents one unit.
 * 
 */
public class MapUnitLabelView extends LinearLayout {

	/**
	 * Set by setUnit and read by each set method.
	 */
	public Unit thisUnit;

	// pivot controller labels
	public LinearLayout pivotLabelLayout;
	public TextView aliasLabel;
	public TextView angleLabel;
	public TextView speedLabel;
	public TextView pressureLabel;
	public TextView rateLabel;
	public ImageView statusIcon;

	// aqua trac labels
	public LinearLayout aquaTracLabelLayout;
	public ImageView batteryIcon;
	public ImageView signalIcon;
	public TextView typeLabel;

	// relay labels
	public LinearLayout relayLabelLayout;
	public TextView relay1Label;
	public View separatorView;
	public TextView relay2Label;

	public MapUnitLabelView(Context context) {
		super(context);
		initView(context);
	}

	public MapUnitLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Only collects child references; no group is shown or hidden until setUnit runs, so the
	 * layout's own default visibility applies until then.
	 */
	public void initView(Context context) {
		View theView = View.inflate(context, R.layout.view_map_unit_label, this);

		// references to pivot controller labels
		pivotLabelLayout = (LinearLayout) theView.findViewById(R.id.pivot_label_layout);
		aliasLabel = (TextView) theView.findViewById(R.id.alias_label);
		angleLabel = (TextView) theView.findViewById(R.id.angle_label);
		speedLabel = (TextView) theView.findViewById(R.id.speed_label);
		pressureLabel = (TextView) theView.findViewById(R.id.pressure_label);
		rateLabel = (TextView) theView.findViewById(R.id.rate_label);
		statusIcon = (ImageView) theView.findViewById(R.id.status_icon);

		// references to aqua trac labels
		aquaTracLabelLayout = (LinearLayout) theView.findViewById(R.id.aqua_trac_label_layout);
		batteryIcon = (ImageView) theView.findViewById(R.id.battery_icon);
		signalIcon = (ImageView) theView.findViewById(R.id.signal_icon);
		typeLabel = (TextView) theView.findViewById(R.id.type_label);

		// references to relay labels
		relayLabelLayout = (LinearLayout) theView.findViewById(R.id.relay_label_layout);
		relay1Label = (TextView) theView.findViewById(R.id.relay_1_label);
		separatorView = theView.findViewById(R.id.view6);
		relay2Label = (TextView) theView.findViewById(R.id.relay_2_label);
	}

	public void setUnit(Unit unit) {
		thisUnit = unit;

		// Unit types not listed fall through with nothing changed, leaving whatever an earlier
		// setUnit displayed.
		switch (thisUnit.unitType) {
		case PIVOT_POINT_UNIT_TYPE:
		case FIELD_COMMANDER_UNIT_TYPE:
		case PRECISION_LINK_UNIT_TYPE:
		case TRACKER_SP_UNIT_TYPE:
		case COMMANDER_VP_UNIT_TYPE:
		case ICON_LINK_UNIT_TYPE:
			setPivotControllerLabels();
			break;

		case AQUA_TRAC_UNIT_TYPE:
		case CROP_LINK_UNIT_TYPE:
		case WEATHER_TRAC_UNIT_TYPE:
		case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
			// Crop link units take the relay group even with zero enabled relays, which leaves the
			// relay area blank; other serial units with no enabled relays get the battery and
			// signal row.
			if (thisUnit.getNumEnabledRelays() > 0 || thisUnit.isCropLink()) {
				setRelayLabels();
			} else {
				setSerialUnitLabels();
			}
			break;
		}

	}

	/**
	 * Circle pivots show an angle string. Any other lateral type shows the current distance
	 * rounded to a whole number with grouping, e.g. 1234.6 formats as 1,235 followed by the feet
	 * or metre unit name.
	 */
	public void setPivotControllerLabels() {
		PivotController pivotController = (PivotController) thisUnit;

		aliasLabel.setText(thisUnit.alias);
		String angleString;
		if (pivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
			angleString = pivotController.getPivotAngleString();
		} else {
			double distance = pivotController.getCurrDistance();
			String feetString = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisUnit.context);
			DecimalFormat df = new DecimalFormat("#,##0");
			// Metric display swaps only the unit word; this method passes the distance value
			// through unconverted.
			if (thisUnit.shouldDisplayMetricUnits()) {
				feetString = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisUnit.context);
			}
			angleString = df.format(distance) + " " + feetString;
		}
		angleLabel.setText(angleString);
		speedLabel.setText(pivotController.getSpeedString());
		pressureLabel.setText(pivotController.getPressureString());
		rateLabel.setText(pivotController.getRateString());
		// The icon is hidden first so a reused label does not keep an old status. When timed
		// commands exist and wfpFlag is also set, the later check runs last and its image is the
		// one shown.
		statusIcon.setVisibility(View.INVISIBLE);
		if (pivotController.timedCommands != null && pivotController.timedCommands.size() > 0) {
			statusIcon.setImageResource(R.drawable.time_comm_white);
			statusIcon.setVisibility(View.VISIBLE);
		}
		if (pivotController.wfpFlag) {
			statusIcon.setImageResource(R.drawable.wait_pressure_white);
			statusIcon.setVisibility(View.VISIBLE);
		}

		pivotLabelLayout.setVisibility(View.VISIBLE);
		aquaTracLabelLayout.setVisibility(View.GONE);
		relayLabelLayout.setVisibility(View.GONE);
	}

	/**
	 * An enabled relay 1 takes the first box, with relay 2 in the second if it is enabled too. If
	 * only relay 2 is enabled, it moves into the first box, and the separator and second box are
	 * hidden. Each box's background colour follows its relay's state flag.
	 */
	public void setRelayLabels() {
		statusIcon.setVisibility(View.INVISIBLE);
		aliasLabel.setText(thisUnit.alias);

		if (thisUnit.getNumEnabledRelays() > 0) {
			relayLabelLayout.setVisibility(View.VISIBLE);
			relay1Label.setVisibility(View.VISIBLE);
			separatorView.setVisibility(View.VISIBLE);
			relay2Label.setVisibility(View.VISIBLE);
			if (!thisUnit.relay1.disabledFlag) {
				relay1Label.setText(thisUnit.relay1.alias);
				if (thisUnit.relay1.state) {
					relay1Label.setBackgroundColor(Color.parseColor("#529334"));
				} else {
					relay1Label.setBackgroundColor(Color.parseColor("#ff0000"));
				}
				if (!thisUnit.relay2.disabledFlag) {
					relay2Label.setText(thisUnit.relay2.alias);
					if (thisUnit.relay2.state) {
						relay2Label.setBackgroundColor(Color.parseColor("#529334"));
					} else {
						relay2Label.setBackgroundColor(Color.parseColor("#ff0000"));
					}
				} else {
					separatorView.setVisibility(View.INVISIBLE);
					relay2Label.setVisibility(View.INVISIBLE);
				}
			} else if (!thisUnit.relay2.disabledFlag) {
				relay1Label.setText(thisUnit.relay2.alias);
				if (thisUnit.relay2.state) {
					relay1Label.setBackgroundColor(Color.parseColor("#529334"));
				} else {
					relay1Label.setBackgroundColor(Color.parseColor("#ff0000"));
				}
				separatorView.setVisibility(View.INVISIBLE);
				relay2Label.setVisibility(View.INVISIBLE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the relay area's space while showing nothing.
			relayLabelLayout.setVisibility(View.INVISIBLE);
		}

		pivotLabelLayout.setVisibility(View.GONE);
		aquaTracLabelLayout.setVisibility(View.GONE);
	}

	/**
	 * Aqua trac units get the localized pro or lite word appended to the type name, e.g. the type
	 * string, a space, then the pro title for a pro unit; other types show the plain type string.
	 */
	public void setSerialUnitLabels() {
		statusIcon.setVisibility(View.INVISIBLE);
		aliasLabel.setText(thisUnit.alias);
		batteryIcon.setImageResource(thisUnit.getImageForBatteryVoltage());
		signalIcon.setImageResource(thisUnit.getImageForSignalStrength());
		String type = thisUnit.unitType.toString();
		if (thisUnit.isAquaTrac()) {
			AquaTrac aquaTrac = (AquaTrac) thisUnit;
			if (aquaTrac.isPro()) {
				type += (" " + thisUnit.context.getString(R.string.pro_title));
			} else {
				type += (" " + thisUnit.context.getString(R.string.lite_title));
			}
		}
		typeLabel.setText(type);

		pivotLabelLayout.setVisibility(View.GONE);
		aquaTracLabelLayout.setVisibility(View.VISIBLE);
		relayLabelLayout.setVisibility(View.GONE);
	}
}
