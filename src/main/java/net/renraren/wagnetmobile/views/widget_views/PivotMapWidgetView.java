/*
 * Shows a pivot unit's map card: a weather summary, an alert indicator, and start and stop labels
 * built from the unit's timed commands and its minute counters. initView inflates the layout,
 * finds every field, sets the weather block to send a local broadcast when tapped, and then calls
 * setupView. setupView fills weather, alerts and labels in that order. Subclasses replace initView
 * and setupView but reuse setAlerts and setLabels. Dates and times are formatted in the unit's own
 * time zone.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.MapView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;

public class PivotMapWidgetView extends WidgetView {

    // UI elements
    public MapView mapView;
    public ImageView alertImage;
    public TextView alertLabel;
    public TextView startLabel;
    public TextView startTimeLabel;
    public TextView stopLabel;
    public TextView stopTimeLabel;
    public LinearLayout weatherLayout;
    public TextView currentTempLabel;
    public TextView precipChanceLabel;
    public TextView highLowTempLabel;
    public ImageView windDirectionIcon;
    public TextView windSpeedLabel;

    /**
     * ....................................................................................
     * Constructor
     */
    public PivotMapWidgetView(Context context) {
        super(context);
    }

    /**
     * ....................................................................................
     * Constructor
     */
    public PivotMapWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ....................................................................................
     * Init any UI elements for this class
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        // The layout is chosen after super.initView so the base class's setup has already run.
        this.layoutResourceID = R.layout.view_pivot_map_widget2;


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

            // Tapping the weather block asks GlanceActivity to open the unit's weather.
            this.weatherLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast carries only the action string, so receivers must get the unit
                    // from shared state rather than from the intent.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mContext.getString(R.string.kWeatherDeviceSegueRequestBroadcast)));
                }
            });

            // Setup the elements of view for this unit class
            this.setupView();

        }
    }

    /**
     * ....................................................................................
     * Set up the view with the data for this unit
     */
    public void setupView() {

        // Setup UI elements according to the data for this unit
        this.setWeatherLabels();

        this.setAlerts();

        this.setLabels();
    }

    /**
     * ....................................................................................
     * Set the weather labels
     */
    public void setWeatherLabels() {
        // Invalid weather hides the block and returns before any formatting or list loading.
        if (!this.thisUnit.weatherData.isValid()) {
            this.weatherLayout.setVisibility(View.GONE);
            return;
        }

        // This pattern rounds to whole numbers with grouping: 72.4 shows as "72" and 1234.6 as
        // "1,235".
        DecimalFormat df = new DecimalFormat("#,##0");

        this.weatherLayout.setVisibility(View.VISIBLE);
        // The block's tap opens WeatherDeviceActivity, which finds this unit in the weather list:
        // loaded once, not at every rebuild of the page.
        WeatherDataManager weatherDataManager = ((RenraRenApplication) this.mContext.getApplicationContext()).weatherDataManager;
        if (!weatherDataManager.hasListDataReady()) {
            weatherDataManager.loadWeatherListData();
        }

        // Current Temperature
        this.currentTempLabel.setText(df.format(this.thisUnit.weatherData.getCurrentTemp()) + "\u00B0");

        // Precip
        this.precipChanceLabel.setText(df.format(this.thisUnit.weatherData.forecastPrecipChance) + "%");

        // High/Low Temp
        String highTemp = df.format(this.thisUnit.weatherData.getForecastTempHigh()) + "\u00B0";
        String lowTemp = df.format(this.thisUnit.weatherData.getForecastTempLow()) + "\u00B0";
        // Produces text such as "85°/61°".
        this.highLowTempLabel.setText(highTemp + "/" + lowTemp);

        // Wind
        this.windDirectionIcon.setImageResource(R.drawable.north);
        // The icon is drawn pointing north and rotated clockwise by the wind direction in degrees,
        // truncated to an int, so 90.7 shows as 90.
        this.windDirectionIcon.setRotation((int) this.thisUnit.weatherData.currentWindDirection);
        this.windSpeedLabel.setText(this.thisUnit.weatherData.getCurrentWindSpeedDisplayString());
    }

    /**
     * ....................................................................................
     * Set Alerts labels for this unit
     */
    public void setAlerts() {
        // ALERTS
        if ((this.thisUnit.timedCommands != null) && (this.thisUnit.timedCommands.size() > 0)) {
            // Any timed command shows the alert image; a null or empty list shows the no-warnings
            // text instead.
            this.alertLabel.setVisibility(View.GONE);
            this.alertImage.setVisibility(View.VISIBLE);
        } else {
            this.alertLabel.setText(this.mContext.getString(R.string.no_warnings_title));
            this.alertLabel.setVisibility(View.VISIBLE);
            this.alertImage.setVisibility(View.GONE);
        }
    }

    /**
     * ....................................................................................
     * Set the labels for this unit
     */
    public void setLabels() {
        // Both formatters use the unit's time zone, so times match the field's local clock rather
        // than the device's.
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormatter.setTimeZone(this.thisUnit.timezone);
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormatter.setTimeZone(this.thisUnit.timezone);

        Date startDate = null;
        Date stopDate = null;

        // * PIVOT UPDATE *
        // Calculate start / stop times in local time zone

        for (int i = 0; i < this.thisUnit.timedCommands.size(); i++) {
            // Start and stop commands are tracked separately, keeping the earliest next execution
            // of each; for example, starts due at 18:00 today and 06:00 tomorrow give 18:00. Other
            // command types are ignored.
            TimedCommand tc = this.thisUnit.timedCommands.get(i);

            if (tc.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                // set start time
                if (startDate == null) {
                    startDate = this.thisUnit.getNextExecutionTimeForCommand(tc);
                } else if (this.thisUnit.getNextExecutionTimeForCommand(tc).before(startDate)) {
                    startDate = this.thisUnit.getNextExecutionTimeForCommand(tc);
                }
            } else if (tc.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                // set stop time
                if (stopDate == null) {
                    stopDate = this.thisUnit.getNextExecutionTimeForCommand(tc);
                } else if (this.thisUnit.getNextExecutionTimeForCommand(tc).before(stopDate)) {
                    stopDate = this.thisUnit.getNextExecutionTimeForCommand(tc);
                }
            }
        }

        // * PIVOT UPDATE *
        // Set Now Pivot Running show complete revolution time, else show start times
        if ((this.thisUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) && (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) && ((this.thisUnit.status == RenraRenApplication.pivotStatus.FWD) || (this.thisUnit.status == RenraRenApplication.pivotStatus.REV) || (this.thisUnit.status == RenraRenApplication.pivotStatus.ON))) {
            // set start label
            this.startLabel.setText(this.thisActivity.getString(R.string.complete_revolution_title));
            this.startTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(this.thisUnit.fullRevTime, this.mContext));
        } else {
            // set start label
            this.startLabel.setText(this.mContext.getString(R.string.start));

            // A null startDate means the loop found no start command.
            if (startDate != null) {
                String startString = timeFormatter.format(startDate) + " - " + dateFormatter.format(startDate);
                this.startTimeLabel.setText(startString);
            } else {
                this.startTimeLabel.setText(this.mContext.getString(R.string.none_scheduled));
            }
        }

        // * PIVOT UPDATE *
        // Set Stop label - shows either stop times or auto-reverse times, whichever is soonest
        int timeToStop = 0;
        int timeToAutoReverse = 0;
        // Each counter below is in minutes and 0 means none; for circles the label shows whichever
        // non-zero counter is smallest.
        if (this.thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {

            timeToStop = this.thisUnit.getMinutesUntilNextStopCommand();

            int timeToSISLocal = this.thisUnit.getMinutesUntilSIS();
            int timeToSIS2 = 0;

            if (this.thisUnit.isFieldCommander()) {
                FieldCommander thisFieldCommander = (FieldCommander) this.thisUnit;

                timeToSIS2 = thisFieldCommander.getMinutesUntilDualSIS();

                // Merges the two SIS counters: both non-zero takes the smaller (30 and 45 give
                // 30), local 0 uses the dual value (0 and 45 give 45), and dual 0 keeps the local
                // value.
                if ((timeToSIS2 != 0) && (timeToSISLocal != 0)) {
                    timeToSISLocal = Math.min(timeToSIS2, timeToSISLocal);
                } else if (timeToSISLocal == 0) {
                    timeToSISLocal = timeToSIS2;
                }

                // Only field commanders report an auto-reverse time; other units keep 0 here.
                timeToAutoReverse = thisFieldCommander.getMinutesUntilAutoReverse();
            }

            if ((timeToStop != 0) && (((timeToSISLocal == 0) || (timeToStop < timeToSISLocal))) && ((timeToAutoReverse == 0) || (timeToStop < timeToAutoReverse))) {
                //Stop
                this.stopLabel.setText(this.mContext.getString(R.string.stop));
                // The branch is picked by the minute counter, but the text shows the clock time of
                // the earliest stop command found in the loop.
                String stopString = timeFormatter.format(stopDate) + " - " + dateFormatter.format(stopDate);
                this.stopTimeLabel.setText(stopString);

            } else if ((timeToSISLocal != 0) && (((timeToStop == 0) || (timeToSISLocal < timeToStop))) && ((timeToAutoReverse == 0) || (timeToSISLocal < timeToAutoReverse))) {
                // SIS Warning

                if (this.thisUnit.isPrecisionLink() || this.thisUnit.pivotType == RenraRenApplication.pivotTypeNumber.TL_PIVOT) {
                    this.stopLabel.setText(R.string.time_to_stop_angle_title);
                } else {
                    this.stopLabel.setText(this.thisActivity.getString(R.string.time_to_sis_title));
                }

                this.stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextStringForTimeToSis(timeToSISLocal, this.mContext));

            } else if ((timeToAutoReverse != 0) && (((timeToStop == 0) || (timeToAutoReverse < timeToStop))) && ((timeToSISLocal == 0) || (timeToAutoReverse < timeToSISLocal))) {
                //Auto-Rev
                this.stopLabel.setText(this.mContext.getString(R.string.time_to_auto_rev_title));
                this.stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(timeToAutoReverse, this.mContext));
            } else {
                // Reached when none of the three counters picked a branch above.
                if ((this.thisUnit.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) || (this.thisUnit.unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)) {
                    // * PIVOT UPDATE *
                    // Precision Link and tracker units show 'Stop' with nothing scheduled
                    // instead of the remaining revolution time
                    this.stopLabel.setText(this.mContext.getString(R.string.stop));
                    this.stopTimeLabel.setText(this.mContext.getString(R.string.none_scheduled));
                } else {
                    this.stopLabel.setText(this.thisActivity.getString(R.string.remaining_revolution_title));
                    this.stopTimeLabel.setText(RenraRenApplication.convertMinutesToTextString(this.thisUnit.remainingRevTime, this.mContext));
                }
            }
        } else {
            // Non-circle units use only the earliest stop command, or "none scheduled" when the
            // loop found none.
            if (stopDate != null) {
                this.stopLabel.setText(this.mContext.getString(R.string.stop));
                String stopString = timeFormatter.format(stopDate) + " - " + dateFormatter.format(stopDate);
                this.stopTimeLabel.setText(stopString);
            } else {
                this.stopLabel.setText(this.mContext.getString(R.string.stop));
                this.stopTimeLabel.setText(this.mContext.getString(R.string.none_scheduled));
            }

        }
    }
}
