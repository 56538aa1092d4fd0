/*
 * Shows the tablet form of the pivot map card. It uses its own layout with an extra
 * PivotStatusView and fills the same inherited fields as the phone card. In setupView it hides the
 * weather block instead of filling it, reuses the parent's alert and label logic, and hands the
 * unit, its edited copy and the pending-command adapter to the status view.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.PivotStatusView;

public class PivotMapTabletWidgetView extends PivotMapWidgetView {

    public PivotStatusView pivotStatusView;

    /**
     * ....................................................................................
     * Constructor
     */
    public PivotMapTabletWidgetView(Context context) {
        super(context);
    }

    /**
     * ....................................................................................
     * Constructor
     */
    public PivotMapTabletWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ....................................................................................
     * Init any UI elements for this class
     */
    @Override
    public void initView(Context context) {
        // super.initView is not called, so neither WidgetView's nor the parent's initView runs:
        // the parent's layout is not inflated and no tap listener is set on the weather block.
        this.layoutResourceID = R.layout.view_pivot_map_tablet_widget2;

        if (this.layoutResourceID != -1) {


            // Associate the XML layout for this class with this instance of the class
            View view = View.inflate(context, this.layoutResourceID, this);

            this.mapView = (MapView) view.findViewById(R.id.pivot_map);

            this.alertLabel = (TextView) view.findViewById(R.id.alert_label);
            this.alertImage = (ImageView) view.findViewById(R.id.alert_image);

            this.startLabel = (TextView) view.findViewById(R.id.start_label);
            this.startTimeLabel = (TextView) view.findViewById(R.id.start_time_label);

            this.stopLabel = (TextView) view.findViewById(R.id.stop_label);
            this.stopTimeLabel = (TextView) view.findViewById(R.id.stop_time_label);

            this.weatherLayout = (LinearLayout) view.findViewById(R.id.weather_layout);
            this.currentTempLabel = (TextView) view.findViewById(R.id.current_temp_label);
            this.precipChanceLabel = (TextView) view.findViewById(R.id.precip_chance_label);
            this.highLowTempLabel = (TextView) view.findViewById(R.id.high_low_temp_label);
            this.windDirectionIcon = (ImageView) view.findViewById(R.id.wind_direction_icon);
            this.windSpeedLabel = (TextView) view.findViewById(R.id.wind_speed_label);

            // The status view must be found before setupView runs, because setupView passes data
            // to it.
            this.pivotStatusView = (PivotStatusView) view.findViewById(R.id.pivot_status_view);

            // Setup the elements of view for this unit class
            this.setupView();

        }
    }

    /**
     * ....................................................................................
     * Set up the view with the data for this unit
     */
    @Override
    public void setupView() {

        // Setup UI elements according to the data for this unit
        this.weatherLayout.setVisibility(View.GONE);

        // Weather is always hidden on this layout and setWeatherLabels is never called here;
        // alerts and start/stop labels use the parent's logic unchanged.
        this.setAlerts();

        this.setLabels();

        // The status view receives the same unit, edited copy and pending-command adapter that
        // this widget holds.
        this.pivotStatusView.setUnitandTempUnit(this.thisUnit, this.tempUnit, this.pendingCommandAdapter);

    }

}
