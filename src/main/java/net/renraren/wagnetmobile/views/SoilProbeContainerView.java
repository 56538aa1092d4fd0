/*
 * Hosts a SoilProbeView and sets it up once, at construction, from the application's current unit.
 * It hands the unit to the probe view, picks a measurement type from the probe model, and only
 * then builds the probe view's layout. The unit is read only here, so a later change of current
 * unit is not reflected.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SoilProbeContainerView extends LinearLayout {
    public Context mContext;

    public SoilProbeView soilProbeView;

    // standard initializers
    public SoilProbeContainerView(Context context) {
        super(context);
        initView(context);
    }

    public SoilProbeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // inflate view from XML layout
        View layoutView = inflate(context, R.layout.view_soil_probe_container, this);

        // Probe view found inside the inflated container layout.
        soilProbeView = (SoilProbeView) layoutView.findViewById(R.id.soil_probe_view);

        // Requires a RenraRenApplication whose current unit is a SerialUnit with a soil probe set;
        // otherwise the cast or the probe access fails.
        SerialUnit thisUnit = (SerialUnit) ((RenraRenApplication) mContext.getApplicationContext()).getCurrentUnit();

        soilProbeView.setUnit(thisUnit);
        // The two Watermark 200SS models are shown as SWT; any other probe type is shown as VWC.
        if (thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SSVA ||
                thisUnit.soilProbe.smType == RenraRenApplication.soilProbeType.SOIL_PROBE_WATERMARK_200SS) {
            soilProbeView.sensorType = RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_SWT;
        } else {
            soilProbeView.sensorType = RenraRenApplication.soilProbeMeasurementType.SOIL_PROBE_MEASUREMENT_VWC;
        }
        // Called last so the unit and measurement type are set before the layout is built.
        soilProbeView.initLayout(mContext);
    }

}
