/*
 * Feeds an expandable list with two fixed groups, hourly forecast first and daily forecast second,
 * each holding one child row that is a horizontal strip of forecast cells. The Unit is taken from
 * the application once, in the constructor, and every later call reads that Unit's weatherData and
 * timezone. getGroupView picks the header title from the group position. getChildView inflates the
 * scroll row and passes its HorizontalScrollView to addHourlyForecastViews or
 * addDailyForecastViews, which append one inflated cell per forecast entry. Views are inflated
 * fresh on each call instead of reusing convertView, so each strip is rebuilt from the current
 * forecast lists whenever the list asks for it.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherForecast;

public class WeatherUnitAdapter extends BaseExpandableListAdapter
{
    public Activity thisActivity;
    /**
     * Set once in the constructor; if the application's current unit changes later, this adapter
     * keeps the Unit it was built with.
     */
    public Unit thisUnit;

    public WeatherUnitAdapter(Activity activity)
    {
        super();
        this.thisActivity = activity;
        this.thisUnit = ((RenraRenApplication) activity.getApplicationContext()).getCurrentUnit();
    }

    /**
     * Returns the child position itself as the child object; with one child per group this is 0
     * for any valid call.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Every child and group id is 0, which matches hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Each group has exactly one child, which is the whole horizontal strip for that group.
     */
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Group 0 is hourly and any other position is daily, because getGroupView and getChildView
     * both test only for 0.
     */
    public int getGroupCount() {
        return 2;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new header is inflated on every call; attachToRoot is false
        // because the list attaches the returned view itself.
        View listItemView = thisActivity.getLayoutInflater().inflate(R.layout.unit_adapter_group,parent,false);
        TextView groupNameLabel = (TextView) listItemView.findViewById(R.id.groupName);
        if (groupPosition == 0) {
            groupNameLabel.setText(thisActivity.getString(R.string.hourly_forecast_title));
        } else {
            groupNameLabel.setText(thisActivity.getString(R.string.daily_forecast_title));
        }

        return listItemView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View listItemView = thisActivity.getLayoutInflater().inflate(R.layout.list_item_horizontal_scroll,parent,false);

        HorizontalScrollView thisScrollView = (HorizontalScrollView) listItemView.findViewById(R.id.horizontalScrollView);

        if (groupPosition == 0) {
            addHourlyForecastViews(thisScrollView);
        } else {
            addDailyForecastViews(thisScrollView);
        }


        return listItemView;
    }

    public void addHourlyForecastViews(HorizontalScrollView thisScrollView) {
        // Cells go into the LinearLayout inside the scroll view, because a HorizontalScrollView
        // holds a single direct child.
        LinearLayout scrollLayout = (LinearLayout) thisScrollView.findViewById(R.id.scroll_layout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();



        // One cell per entry in hourlyForecastArray; an empty list leaves the strip with no cells.
        for (int i = 0; i < thisUnit.weatherData.hourlyForecastArray.size(); i++) {

            WeatherForecast thisForecast = thisUnit.weatherData.hourlyForecastArray.get(i);


            // Inflated with attachToRoot false to get the cell's own root, then added explicitly
            // with the shared WRAP_CONTENT params.
            LinearLayout forecastHour = (LinearLayout) layoutInflater.inflate(R.layout.view_weather_forecast,scrollLayout,false);
            scrollLayout.addView(forecastHour, lp);

            TextView timeLabel = (TextView) forecastHour.findViewById(R.id.time_label);
            ImageView climateImage = (ImageView) forecastHour.findViewById(R.id.climate_icon);
            TextView tempLabel = (TextView) forecastHour.findViewById(R.id.temp_label);
            ImageView windDirectionImage = (ImageView) forecastHour.findViewById(R.id.wind_direction_icon);
            TextView windSpeedLabel = (TextView) forecastHour.findViewById(R.id.wind_speed_label);
            TextView precipChanceLabel = (TextView) forecastHour.findViewById(R.id.precip_chance_label);
            TextView precipAmountLabel = (TextView) forecastHour.findViewById(R.id.precip_amount_label);

            // Precipitation labels are hidden on every hourly cell.
            precipChanceLabel.setVisibility(View.GONE);
            precipAmountLabel.setVisibility(View.GONE);

            // Rounds to a whole number with grouping, so 72.6 becomes "73" before the degree sign
            // is appended.
            DecimalFormat thisDecimalformatter = new DecimalFormat("#,##0");
            // "h a" gives the hour and AM/PM marker, for example 3 PM, in the unit's time zone
            // rather than the device's.
            SimpleDateFormat thisDateformatter = new SimpleDateFormat("h a");
            thisDateformatter.setTimeZone(thisUnit.timezone);


            // The first cell shows live current-hour values from weatherData instead of
            // thisForecast, labelled with the now string, and is the only hourly cell that keeps
            // its wind direction icon.
            if (i == 0) {
                timeLabel.setText(thisActivity.getString(R.string.now));
                climateImage.setImageResource(thisUnit.weatherData.currentHourClimateState.getImageResource());
                tempLabel.setText(thisDecimalformatter.format(thisUnit.weatherData.getCurrentHourTemp()) + "°");
                windDirectionImage.setImageResource(thisUnit.weatherData.getImageForWindDirection(thisUnit.weatherData.currentHourWindDirection));
                windSpeedLabel.setText(thisUnit.weatherData.getCurrentHourWindSpeedDisplayString());
            } else {
                timeLabel.setText(thisDateformatter.format(thisForecast.time));
                climateImage.setImageResource(thisForecast.forecastClimateState.getImageResource());
                // Only the forecast high is shown for each hour.
                tempLabel.setText(thisDecimalformatter.format(thisForecast.getForecastTempHigh()) + "°");
                windDirectionImage.setVisibility(View.GONE);
                windSpeedLabel.setText(thisForecast.getForecastWindSpeedDisplayString());
            }




        }
    }

    public void addDailyForecastViews(HorizontalScrollView thisScrollView) {
        // Same layout steps as the hourly strip, filled from dailyForecastArray instead.
        LinearLayout scrollLayout = (LinearLayout) thisScrollView.findViewById(R.id.scroll_layout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();



        for (int i = 0; i < thisUnit.weatherData.dailyForecastArray.size(); i++) {

            WeatherForecast thisForecast = thisUnit.weatherData.dailyForecastArray.get(i);


            LinearLayout forecastHour = (LinearLayout) layoutInflater.inflate(R.layout.view_weather_forecast,scrollLayout,false);
            scrollLayout.addView(forecastHour, lp);

            TextView timeLabel = (TextView) forecastHour.findViewById(R.id.time_label);
            ImageView climateImage = (ImageView) forecastHour.findViewById(R.id.climate_icon);
            TextView tempLabel = (TextView) forecastHour.findViewById(R.id.temp_label);
            ImageView windDirectionImage = (ImageView) forecastHour.findViewById(R.id.wind_direction_icon);
            TextView windSpeedLabel = (TextView) forecastHour.findViewById(R.id.wind_speed_label);
            TextView precipChanceLabel = (TextView) forecastHour.findViewById(R.id.precip_chance_label);
            TextView precipAmountLabel = (TextView) forecastHour.findViewById(R.id.precip_amount_label);


            // Wind direction is hidden on every daily cell, while both precipitation labels stay
            // visible and are filled below.
            windDirectionImage.setVisibility(View.GONE);

            DecimalFormat thisDecimalformatter = new DecimalFormat("#,##0");
            // "EEE" yields the abbreviated weekday name, such as Tue, in the unit's time zone.
            SimpleDateFormat thisDateformatter = new SimpleDateFormat("EEE");
            thisDateformatter.setTimeZone(thisUnit.timezone);


            // The first daily entry is labelled with the today string instead of its weekday.
            if (i == 0) {
                timeLabel.setText(thisActivity.getString(R.string.today_title));
            } else {
                timeLabel.setText(thisDateformatter.format(thisForecast.time));
            }

            climateImage.setImageResource(thisForecast.forecastClimateState.getImageResource());
            tempLabel.setText(thisDecimalformatter.format(thisForecast.getForecastTempHigh()) + "°");
            windSpeedLabel.setText(thisForecast.getForecastWindSpeedDisplayString());

            // The chance is rounded to a whole percent, so 30.4 becomes "30%".
            precipChanceLabel.setText(thisDecimalformatter.format(thisForecast.forecastPrecipChance) + "%");
            precipAmountLabel.setText(thisForecast.getForecastPrecipAmountDisplayString());


        }
    }
}
