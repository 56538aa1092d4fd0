/*
 * Shows a status panel of readings for one ValleyPumpController: power, pressures, flow, input
 * switch, temperature, water level and a remote-lockout row. setUnitandTempUnit stores the
 * controller pair and then calls initView, which inflates the layout into this view, looks up
 * every label, sets which sections are visible for the controller model, and calls setupView to
 * fill in the text. Both initView and setupView read thisValleyPumpController with no null check,
 * so it has to be set before either one runs.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class PumpControllerStatusView extends WidgetView {
    public ValleyPumpController thisValleyPumpController;
    public ValleyPumpController tempValleyPumpController;

    public TextView powerLabel;
    public TextView powerTitleLabel;
    public TextView dischargeLabel;
    public TextView dischargeTitleLabel;
    public TextView setPointLabel;
    public TextView setPointTitleLabel;
    public TextView flowLabel;
    public TextView flowTitleLabel;
    public TextView inputSwitchLabel;
    public TextView inputSwitchTitleLabel;
    public TextView suctionLabel;
    public TextView suctionTitleLabel;
    public TextView tempLabel;
    public TextView tempTitleLabel;
    public TextView waterLevelLabel;
    public TextView waterLevelTitleLabel;
    public LinearLayout remoteLockoutLayout;
    public TextView remoteLockoutLabel;

    public PumpControllerStatusView(Context context) {
        super(context);
    }

    public PumpControllerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores both controllers and then runs initView, so the layout, the section visibility and
     * all label text are rebuilt from the new controller.
     */
    public void setUnitandTempUnit(ValleyPumpController thisUnit, ValleyPumpController tempUnit) {
        this.thisValleyPumpController = thisUnit;
        this.tempValleyPumpController = tempUnit;
        initView(mContext);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // The layout id is assigned just before the -1 check, so the inflate branch below always
        // runs.
        layoutResourceID = R.layout.view_pump_controller_status;

        if (layoutResourceID != -1) {
            // With this view passed as root, View.inflate attaches the layout to this view and
            // returns it, so the lookups below search this view's new children.
            View newView = View.inflate(context, layoutResourceID, this);

            powerLabel = newView.findViewById(R.id.power_label);
            powerTitleLabel = newView.findViewById(R.id.power_title_label);

            dischargeLabel = newView.findViewById(R.id.discharge_label);
            dischargeTitleLabel = newView.findViewById(R.id.discharge_title_label);

            setPointLabel = newView.findViewById(R.id.set_point_label);
            setPointTitleLabel = newView.findViewById(R.id.set_point_title_label);

            flowLabel = newView.findViewById(R.id.flow_label);
            flowTitleLabel = newView.findViewById(R.id.flow_title_label);

            inputSwitchLabel = newView.findViewById(R.id.input_switch_label);
            inputSwitchTitleLabel = newView.findViewById(R.id.input_switch_title_label);

            suctionLabel = newView.findViewById(R.id.suction_label);
            suctionTitleLabel = newView.findViewById(R.id.suction_title_label);

            tempLabel = newView.findViewById(R.id.temp_label);
            tempTitleLabel = newView.findViewById(R.id.temp_title_label);

            waterLevelLabel = newView.findViewById(R.id.water_level_label);
            waterLevelTitleLabel = newView.findViewById(R.id.water_level_title_label);

            remoteLockoutLayout = newView.findViewById(R.id.remote_lockout_layout);
            remoteLockoutLabel = newView.findViewById(R.id.remote_lockout_label);

            LinearLayout bottomLayout = newView.findViewById(R.id.bottom_layout);
            // The bottom section is shown only for enhanced or pro controllers, and inside it the
            // lockout row appears only when remoteLockoutFlag is set. Every other model hides
            // both, whatever the flag says.
            if (thisValleyPumpController.isEnhanced() || thisValleyPumpController.isPro()) {
                bottomLayout.setVisibility(VISIBLE);
                if (thisValleyPumpController.remoteLockoutFlag) {
                    remoteLockoutLayout.setVisibility(VISIBLE);
                } else {
                    remoteLockoutLayout.setVisibility(GONE);
                }
            } else {
                bottomLayout.setVisibility(GONE);
                remoteLockoutLayout.setVisibility(GONE);
            }

            // Called last because it writes to every label field that the lookups above have just
            // assigned.
            setupView();
        }
    }

    public void setupView() {
        powerLabel.setText(thisValleyPumpController.power.toString(mContext));
        powerTitleLabel.setText(mContext.getString(R.string.power_title));

        // Each pressure is first converted using the controller's own shouldDisplayMetricUnits
        // setting and is then formatted by the controller's getPressureString. Suction pressure
        // below follows the same two steps.
        dischargeLabel.setText(thisValleyPumpController.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(thisValleyPumpController.dischargePressure, thisValleyPumpController.shouldDisplayMetricUnits())));
        dischargeTitleLabel.setText(R.string.discharge_title);

        setPointLabel.setText(thisValleyPumpController.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(thisValleyPumpController.setPointPressure, thisValleyPumpController.shouldDisplayMetricUnits())));
        setPointTitleLabel.setText(R.string.set_point_title);

        // Whole-number pattern with grouping. DecimalFormat rounds half-even by default, so a flow
        // of 1234.6 shows as 1,235.
        DecimalFormat df = new DecimalFormat("#,##0");
        // Flow, temperature and water-level units come from the app-wide usesMetricUnits
        // preference, which is false when absent. Pressures use the controller's
        // shouldDisplayMetricUnits instead, so the two unit choices can differ.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        boolean usesMetricUnits = defaultPrefs.getBoolean("usesMetricUnits", false);
        // The English unit is the default and the metric one replaces it only when the preference
        // is true. trim removes any surrounding whitespace before a single space joins the number
        // and the unit.
        String flowSuffix = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
        if (usesMetricUnits)
            flowSuffix = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
        String flowRateLabelText = df.format(thisValleyPumpController.getFlowRate()) + " " + flowSuffix;
        flowLabel.setText(flowRateLabelText);
        flowTitleLabel.setText(R.string.legend_sensor_flow);

        inputSwitchLabel.setText(thisValleyPumpController.getInputSwitchString(thisValleyPumpController.waterInputSwitchState).toUpperCase());
        inputSwitchTitleLabel.setText(R.string.input_switch_title);

        suctionLabel.setText(thisValleyPumpController.getPressureString(RenraRenApplication.convertPressureForCurrentUnitSystem(thisValleyPumpController.suctionPressure, thisValleyPumpController.shouldDisplayMetricUnits())));
        suctionTitleLabel.setText(R.string.suction_title);

        // One-decimal pattern with grouping, shared by temperature and water level. For example,
        // 1234.56 shows as 1,234.6.
        df = new DecimalFormat("#,##0.0");
        String tempSuffix = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(thisActivity).trim();
        if (usesMetricUnits)
            tempSuffix = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(thisActivity).trim();
        String tempRateLabelText = df.format(thisValleyPumpController.getTemperature()) + " " + tempSuffix;
        tempLabel.setText(tempRateLabelText);
        tempTitleLabel.setText(R.string.temp_abbreviation);

        // tempSuffix and tempRateLabelText are reused for the water-level reading, which shows
        // inches or centimeters depending on the same preference.
        tempSuffix = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
        if (usesMetricUnits)
            tempSuffix = RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER.toString(thisActivity).trim();
        tempRateLabelText = df.format(thisValleyPumpController.getWaterLevel()) + " " + tempSuffix;
        waterLevelLabel.setText(tempRateLabelText);
        waterLevelTitleLabel.setText(R.string.water_level_title_label);

        remoteLockoutLabel.setText(R.string.remote_lockout_title);
    }
}
