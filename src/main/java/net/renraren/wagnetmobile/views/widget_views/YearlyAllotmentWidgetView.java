/*
 * Shows a pivot unit's yearly water allotment as used/allotted volume, used/allotted depth and a
 * percent donut chart. setUnit stores the unit through the superclass, starts the allotment
 * download on a background thread unless the unit already lists that request, then inflates the
 * layout. initView binds the labels and calls setupView, which reads the unit's allotment values
 * and fills every label. When the data arrives, waterAllotmentDownloaded runs setupView again on
 * the same views.
 */
package net.renraren.wagnetmobile.views.widget_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.DonutChartView;

public class YearlyAllotmentWidgetView extends WidgetView
{
    public TextView titleLabel;
    public TextView volumeUsedLabel;
    public TextView volumeUnitLabel;
    public TextView depthUsedLabel;
    public TextView depthUnitLabel;
    public DonutChartView donutChart;

    public YearlyAllotmentWidgetView(Context context)
    {
        super(context);
    }

    public YearlyAllotmentWidgetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setUnit(PivotController thisUnit)
    {
        super.setUnit(thisUnit);

        // The unit's request list is the guard: the type is added right after the thread starts,
        // so another setUnit on the same unit starts no second download.
        if (!this.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST)) {

            RenraRenApplication.WaterAllotmentRequestTask waterAllotmentTask = new RenraRenApplication.WaterAllotmentRequestTask(thisUnit);
            new Thread(waterAllotmentTask).start();
            this.thisUnit.requests.add(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
        }

        // The unit must be set before inflating, because initView ends in setupView, which reads
        // the unit's values and display settings.
        initView(getContext());
    }

    @Override
    public void initView(Context context)
    {
        super.initView(context);
        layoutResourceID = R.layout.view_yearly_allotment_widget;
        View view = inflate(context, layoutResourceID, this);

        this.titleLabel = (TextView) view.findViewById(R.id.title_label);
        this.volumeUsedLabel = (TextView) view.findViewById(R.id.volume_used_label);
        this.volumeUnitLabel = (TextView) view.findViewById(R.id.volume_unit_label);
        this.depthUsedLabel = (TextView) view.findViewById(R.id.depth_used_label);
        this.depthUnitLabel = (TextView) view.findViewById(R.id.depth_unit_label);
        this.donutChart = (DonutChartView) view.findViewById(R.id.donut_chart);

        setupView();
    }

    public void setupView() {

        boolean shouldUseMetricUnits = thisUnit.shouldDisplayMetricUnits();
        // This one flag gates all values. When it is false, both label pairs show "- / -" and the
        // chart gets 0.
        boolean didDownloadAllotment = this.thisUnit.hasExecutedRequest(RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
        String noDataString = "-";
        titleLabel.setText(getContext().getText(R.string.yearly_allotment_title));

        // The unit label below follows the metric setting. The number is passed through unchanged,
        // so any conversion must already be done by the unit's getters.
        String gallonsUsedString = (didDownloadAllotment ? shortBigNumberFormat(thisUnit.getYearlyAllotmentUsed()) : noDataString);
        String gallonsAllotedString = (didDownloadAllotment ? shortBigNumberFormat(thisUnit.getYearlyAllotment()) : noDataString);
        StringBuilder sb = new StringBuilder();
        sb.append(gallonsUsedString).append(" / ").append(gallonsAllotedString);
        this.volumeUsedLabel.setText(sb.toString());
        if (shouldUseMetricUnits) {
            this.volumeUnitLabel.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER.toTitle(getContext()));
        } else {
            this.volumeUnitLabel.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(getContext()));
        }

        String inchesRemainingString = noDataString;
        String inchesAllotedString = noDataString;
        // Exactly four significant digits: 12.3456 becomes 12.35, and 12 becomes 12.00.
        DecimalFormat df = new DecimalFormat("@@@@");
        if (didDownloadAllotment)   {
            inchesRemainingString = df.format(thisUnit.getYearlyAllotmentUsedInches());
            inchesAllotedString = df.format(thisUnit.getYearlyAllotmentInches());
        }
        sb = new StringBuilder();
        sb.append(inchesRemainingString).append(" / ").append(inchesAllotedString);
        this.depthUsedLabel.setText(sb.toString());
        if (shouldUseMetricUnits) {
            depthUnitLabel.setText(RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(this.getContext()));
        } else {
            depthUnitLabel.setText(RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(this.getContext()));
        }

        // Set the percent for the donut chart
        if (didDownloadAllotment) {
            double yearlyAllotedGallons = thisUnit.yearlyAllotment;
            // A zero allotment becomes 1 so the division below stays finite. The used amount then
            // reads as a percent of one unit.
            yearlyAllotedGallons = yearlyAllotedGallons == 0 ? 1 : yearlyAllotedGallons;
            double yearlyUsedGallons = thisUnit.yearlyAllotmentUsed;
            // Used 250000 of 1000000 gives 25. Nothing caps the value at 100, so 1200000 used
            // passes 120 to the chart.
            int percentUsed = (int) Math.round((yearlyUsedGallons / yearlyAllotedGallons) * 100);
            // A negative result, from a negative used or allotted value, is shown as a full chart.
            if (percentUsed < 0) {
                percentUsed = 100;
            }

            this.donutChart.setPercent(percentUsed);
        } else {
            this.donutChart.setPercent(0);
        }
        // Redraws the chart so the new percent shows.
        this.donutChart.invalidate();

    }

    /**
     * Three significant digits with a suffix: 1234567 gives "1.23" plus the million abbreviation,
     * and 45678 gives "45.7" plus the thousand one. The tests are strict, so 1000 stays "1000",
     * and negatives are printed whole.
     */
    public String shortBigNumberFormat(int val) {
        DecimalFormat df = new DecimalFormat("@@@");
        String finalString = "";
        if (((double)val) > 1000000) {
            finalString = df.format(val/1000000d) + " " + this.getContext().getString(R.string.million_short_abbr);
        } else if (((double)val) > 1000) {
            finalString = df.format(val/1000d) + " " + this.getContext().getString(R.string.thousand_short_abbr);
        } else {
            finalString = String.valueOf(val);
        }
        return finalString;
    }

    /**
     * Called after the allotment download finishes. It refills the labels and chart in place
     * without inflating again.
     */
    public void waterAllotmentDownloaded() {
        setupView();
    }
}
