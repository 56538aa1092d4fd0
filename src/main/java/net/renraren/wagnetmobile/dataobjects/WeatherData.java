/*
 * Holds one location's weather snapshot: current conditions, the current hour, hourly and daily
 * forecast lists, past precipitation, irrigation and bucket totals, and the year's temperature
 * extremes. Numeric fields are stored in English units. Each getter converts its value to metric
 * when the user's preference asks for it, and each display-string method then formats that result
 * and appends the matching unit label. The preference is read afresh on every call, so changing it
 * takes effect without rebuilding the object. The two initialize methods build forecast slots with
 * times filled in, which the lookup methods then match by formatted hour or day text; copy()
 * duplicates the whole snapshot, including element-by-element copies of both forecast lists.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;

/**
 * This class represents the current, hourly forecast, daily forecast, usage and year to date
 * weather for a location.
 */

public class WeatherData {

    /**
     * Sentinel value: isValid() reports false while the name is still this value or null, which
     * marks a snapshot that has not been filled in.
     */
    public String locationName = "invalid";
    /**
     * Defaults to the moment the object was constructed, until a caller sets it.
     */
    public Date downloadTime = new Date();

    /**
     * Raw values are kept in English units (Fahrenheit, mph, inches); read them through the
     * getters below to get the unit the user prefers.
     */
    public double currentTemp = 0;
    public double currentWindSpeed = 0;
    public double currentWindDirection = 0;
    public RenraRenApplication.climateType currentClimateState = RenraRenApplication.climateType.CLIMATE_SUNNY_DAY;
    public int currentPrecipChance = 0;

    public int   forecastPrecipChance = 0;
    public double forecastPrecipAmount = 0;
    public double forecastTempHigh = 0;
    public double forecastTempLow = 0;
    public double forecastPrecipWeek = 0;

    public RenraRenApplication.climateType currentHourClimateState = RenraRenApplication.climateType.CLIMATE_SUNNY_DAY;
    public double currentHourTemp = 0;
    public double currentHourWindSpeed = 0;
    public double currentHourWindDirection = 0;

    /**
     * Both lists start empty and stay empty until the matching initialize method fills them;
     * lookups on an empty list return null.
     */
    public ArrayList<WeatherForecast> hourlyForecastArray = new ArrayList<>();
    public ArrayList<WeatherForecast>  dailyForecastArray = new ArrayList<>();

    public double pastPrecipDay = 0;
    public double pastPrecipYear = 0;
    public double pastPrecipAverage = 0;

    public double pastIrrigatedDay = 0;
    public double pastIrrigatedYear = 0;
    public double pastIrrigatedAverage = 0;

    public double pastBucketDay = 0;
    public double pastBucketYear = 0;
    public double pastBucketAverage = 0;

    public int yearlyAllocation = 0;

    public double yearHighTemp = 0;
    public double yearLowTemp = 0;

    /**
     * Null until a caller sets it; copy() passes the same Date object to the new instance.
     */
    public Date yearHighTempDate;
    public Date yearLowTempDate;

    /**
     * Used to read the unit preference and the unit-label strings, and handed to every
     * WeatherForecast this class creates and to copies.
     */
    public Context mContext;

    public WeatherData(Context context) {
        mContext = context;
    }

    /**
     * Replaces the list rather than appending, so any forecast data already in it is discarded.
     */
    public void initializeHourlyForecastArray() {
        // Use the current date to setup the first date, then increment it by 1 hour for every hour
        // in the day (includes the current hour) for a total of 24 hours.
        hourlyForecastArray = new ArrayList<>();

        // Calendar.getInstance() uses the device's default time zone, so the hour boundaries are
        // local. For example, at 14:37:12 the first slot is 14:00:00 and the last is 13:00:00 the
        // next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND,0);
        Date forecastDate = calendar.getTime();


        WeatherForecast forecast = new WeatherForecast(mContext);
        forecast.time = forecastDate;

        hourlyForecastArray.add(forecast);

        // Together with the first slot added above, these 23 steps make the 24 entries.
        for (int i = 0; i < 23; i++) {
            calendar.add(Calendar.HOUR,1);
            forecastDate = calendar.getTime();
            forecast = new WeatherForecast(mContext);
            forecast.time = forecastDate;

            hourlyForecastArray.add(forecast);
        }
    }

    /**
     * Replaces the list, discarding earlier daily data; slots begin at local midnight of today.
     */
    public void initializeDailyForecastArray() {
        // Use the current date to setup the first date, then increment it by 1 day for every day
        // in the week (includes the current day) for a total of 7 days.
        dailyForecastArray = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Clearing the hour, minute and second fields gives midnight. For example, Tuesday 09:15
        // yields Tuesday 00:00 through the following Monday 00:00.
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        Date forecastDate = calendar.getTime();


        WeatherForecast forecast = new WeatherForecast(mContext);
        forecast.time = forecastDate;

        dailyForecastArray.add(forecast);

        for (int i = 0; i < 6; i++) {
            // Adding to DAY_OF_MONTH rolls over month and year ends, so January 31 is followed by
            // February 1.
            calendar.add(Calendar.DAY_OF_MONTH,1);
            forecastDate = calendar.getTime();
            forecast = new WeatherForecast(mContext);
            forecast.time = forecastDate;

            dailyForecastArray.add(forecast);
        }
    }

    /**
     * Calling equals on the literal is avoided here because the null case is checked first.
     */
    public boolean isValid() {
        return (locationName != null && !locationName.equals("invalid"));
    }

    /**
     * Each display-string method converts through its getter first, then formats; the format
     * helpers themselves never convert.
     */
    public String getCurrentTempDisplayString() {
        return getTempDisplayString(getCurrentTemp());
    }
    public String getCurrentWindSpeedDisplayString() {
        return getSpeedDisplayString(getCurrentWindSpeed());
    }
    public String getForecastPrecipAmountDisplayString() {
        return getRainDisplayString(getForecastPrecipAmount());
    }

    public String getCurrentHourTempDisplayString() {
        return getTempDisplayString(getCurrentHourTemp());
    }
    public String getCurrentHourWindSpeedDisplayString() {
        return getSpeedDisplayString(getCurrentHourWindSpeed());
    }

    public String getPastPrecipDayDisplayString() {
        return getRainDisplayString(getPastPrecipDay());
    }
    public String getPastPrecipYearDisplayString() {
        return getRainDisplayString(getPastPrecipYear());
    }
    public String getPastPrecipAverageDisplayString() {
        return getRainDisplayString(getPastPrecipAverage());
    }

    public String getPastIrrigatedDayDisplayString() {
        return getRainDisplayString(getPastIrrigatedDay());
    }
    public String getPastIrrigatedYearDisplayString() {
        return getRainDisplayString(getPastIrrigatedYear());
    }
    public String getPastIrrigatedAverageDisplayString() {
        return getRainDisplayString(getPastIrrigatedAverage());
    }

    public String getPastBucketDayDisplayString() {
        return getRainDisplayString(getPastBucketDay());
    }
    public String getPastBucketYearDisplayString() {
        return getRainDisplayString(getPastBucketYear());
    }
    public String getPastBucketAverageDisplayString() {
        return getRainDisplayString(getPastBucketAverage());
    }


    /**
     * Picks the unit label from the preference and formats with no decimals and thousands
     * grouping. DecimalFormat's default HALF_EVEN rounding means 72.5 becomes "72" and 1234.6
     * becomes "1,235", followed by the unit label.
     */
    public String getTempDisplayString(double value) {
        String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(mContext);
        if (shouldDisplayMetricUnits()) {
            units = RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(mContext);
        }

        DecimalFormat tempFormatter = new DecimalFormat("#,##0");
        String tempString = tempFormatter.format(value);

        tempString = tempString + units;

        return tempString;
    }
    /**
     * Same formatting as temperature: whole numbers with grouping, so 12.4 becomes "12" plus the
     * speed label.
     */
    public String getSpeedDisplayString(double value) {
        String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH.toString(mContext);
        if (shouldDisplayMetricUnits()) {
            units = RenraRenApplication.metricUnitType.METRIC_UNIT_KPH.toString(mContext);
        }

        DecimalFormat tempFormatter = new DecimalFormat("#,##0");
        String tempString = tempFormatter.format(value);

        tempString = tempString + units;

        return tempString;
    }

    /**
     * Keeps one decimal place, so 0.25 becomes "0.2" under HALF_EVEN rounding and 1200 becomes
     * "1,200.0", plus the rain label.
     */
    public String getRainDisplayString(double value) {
        String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
        if (shouldDisplayMetricUnits()) {
            units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
        }

        DecimalFormat tempFormatter = new DecimalFormat("#,##0.0");
        String tempString = tempFormatter.format(value);

        tempString = tempString + units;

        return tempString;
    }

    /**
     * Formats each slot's time as an hour label such as "3 PM" in the given zone and returns the
     * first exact match, or null if none matches. The requested text must use the same Locale.US
     * AM/PM spelling. With 24 consecutive hourly slots, each label normally appears once.
     */
    public WeatherForecast getWeatherForecastForHour(String requestedHour, TimeZone timezone) {
        //TODO: This could be a wee bit more efficient.
        SimpleDateFormat hourFormatter =  new SimpleDateFormat("h a", Locale.US);
        hourFormatter.setTimeZone(timezone);

        for (int i = 0; i < hourlyForecastArray.size(); i++) {
            WeatherForecast forecast = hourlyForecastArray.get(i);

            String nextHour = hourFormatter.format(forecast.time);
            if (nextHour.equals(requestedHour)) {
                return forecast;
            }
        }

        return null;
    }
    /**
     * Matches three-letter day names such as "Mon" in the given zone and returns the first match,
     * or null. Slots sit at local midnight, so in a zone behind the device's zone a slot can
     * format as the previous day.
     */
    public WeatherForecast getWeatherForecastForDay(String requestedDay, TimeZone timezone) {
        //TODO: This could be a wee bit more efficient.
        SimpleDateFormat dayFormatter =  new SimpleDateFormat("EEE", Locale.US);
        dayFormatter.setTimeZone(timezone);

        for (int i = 0; i < dailyForecastArray.size(); i++) {
            WeatherForecast forecast = dailyForecastArray.get(i);

            String nextDay = dayFormatter.format(forecast.time);
            if (nextDay.equals(requestedDay)) {
                return forecast;
            }
        }

        return null;
    }

    /**
     * Builds a new list of WeatherForecast.copy() results, so adding or removing entries in the
     * copy leaves this list unchanged.
     */
    public ArrayList<WeatherForecast> copyHourlyForecastArray() {
        ArrayList<WeatherForecast> newForecast = new ArrayList<>();

        for (int i = 0; i < hourlyForecastArray.size(); i++) {
            WeatherForecast forecast = hourlyForecastArray.get(i);

            newForecast.add(forecast.copy());
        }

        return newForecast;
    }

    public ArrayList<WeatherForecast> copyDailyForecastArray() {
        ArrayList<WeatherForecast> newForecast = new ArrayList<>();

        for (int i = 0; i < dailyForecastArray.size(); i++) {
            WeatherForecast forecast = dailyForecastArray.get(i);

            newForecast.add(forecast.copy());
        }

        return newForecast;
    }

    /**
     * Getters from here on apply the unit conversion; the public fields hold the unconverted
     * English values.
     */
    public double getCurrentTemp() {
        return getTempValue(currentTemp);
    }
    public double getCurrentWindSpeed() {
        return getSpeedValue(currentWindSpeed);
    }
    public double getForecastPrecipAmount() {
        return getRainValue(forecastPrecipAmount);
    }
    public double getForecastTempHigh() {
        return getTempValue(forecastTempHigh);
    }
    public double getForecastTempLow() {
        return getTempValue(forecastTempLow);
    }

    public double getCurrentHourTemp() {
        return getTempValue(currentHourTemp);
    }
    public double getCurrentHourWindSpeed() {
        return getSpeedValue(currentHourWindSpeed);
    }

    public double getPastPrecipDay() {
        return getRainValue(pastPrecipDay);
    }
    public double getPastPrecipYear() {
        return getRainValue(pastPrecipYear);
    }
    public double getPastPrecipAverage() {
        return getRainValue(pastPrecipAverage);
    }

    public double getPastIrrigatedDay() {
        return getRainValue(pastIrrigatedDay);
    }
    public double getPastIrrigatedYear() {
        return getRainValue(pastIrrigatedYear);
    }
    public double getPastIrrigatedAverage() {
        return getRainValue(pastIrrigatedAverage);
    }

    public double getPastBucketDay() {
        return getRainValue(pastBucketDay);
    }
    public double getPastBucketYear() {
        return getRainValue(pastBucketYear);
    }
    public double getPastBucketAverage() {
        return getRainValue(pastBucketAverage);
    }


    /**
     * Delegates to RenraRenApplication.convertValue from Fahrenheit to Celsius only when metric is
     * preferred; otherwise it returns the input unchanged.
     */
    public double getTempValue(double value) {
        double newValue = value;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
        }

        return newValue;
    }
    public double getSpeedValue(double value) {
        double newValue = value;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
        }

        return newValue;
    }


    /**
     * Converts inches to millimeters under the metric preference, and is used for precipitation,
     * irrigation and bucket totals alike.
     */
    public double getRainValue(double value) {
        double newValue = value;
        if (shouldDisplayMetricUnits()) {
            newValue = RenraRenApplication.convertValue(value, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        }

        return newValue;
    }

    /**
     * A missing preference key yields false, so English units are the default.
     */
    public boolean shouldDisplayMetricUnits() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        String MeasurementSystemPref = "usesMetricUnits";
        return preferences.getBoolean(MeasurementSystemPref, /*defaultValue=*/false);
    }


    /**
     * Numbers and enum values are assigned directly and forecast lists are copied element by
     * element. The Date fields and the Context are the same objects in both instances.
     */
    public WeatherData copy() {
        WeatherData newData = new WeatherData(mContext);

        newData.locationName = locationName;
        newData.downloadTime = downloadTime;

        newData.currentTemp = currentTemp;
        newData.currentWindSpeed = currentWindSpeed;
        newData.currentWindDirection = currentWindDirection;
        newData.currentClimateState = currentClimateState;
        newData.currentPrecipChance = currentPrecipChance;

        newData.forecastPrecipChance = forecastPrecipChance;
        newData.forecastPrecipAmount = forecastPrecipAmount;
        newData.forecastTempHigh = forecastTempHigh;
        newData.forecastTempLow = forecastTempLow;
        newData.forecastPrecipWeek = forecastPrecipWeek;

        newData.currentHourClimateState = currentHourClimateState;
        newData.currentHourTemp = currentHourTemp;
        newData.currentHourWindSpeed = currentHourWindSpeed;
        newData.currentHourWindDirection = currentHourWindDirection;

        newData.hourlyForecastArray = copyHourlyForecastArray();
        newData.dailyForecastArray = copyDailyForecastArray();

        newData.pastPrecipDay = pastPrecipDay;
        newData.pastPrecipYear = pastPrecipYear;
        newData.pastPrecipAverage = pastPrecipAverage;

        newData.pastIrrigatedDay = pastIrrigatedDay;
        newData.pastIrrigatedYear = pastIrrigatedYear;
        newData.pastIrrigatedAverage = pastIrrigatedAverage;

        newData.pastBucketDay = pastBucketDay;
        newData.pastBucketYear = pastBucketYear;
        newData.pastBucketAverage = pastBucketAverage;

        newData.yearlyAllocation = yearlyAllocation;

        newData.yearHighTemp = yearHighTemp;
        newData.yearHighTempDate = yearHighTempDate;

        newData.yearLowTemp = yearLowTemp;
        newData.yearLowTempDate = yearLowTempDate;

        return newData;
    }

    /**
     * Splits the compass into 45-degree sectors centered on each point, so 100 maps to east and
     * 350 wraps back to north. Any value below 22.5, negatives included, and anything at 337.5 or
     * above also gives north.
     */
    public int getImageForWindDirection(double windDirection) {
        if (windDirection < 22.5) { // North
            return R.drawable.north;
        } else if (windDirection < 67.5) { // Northeast
            return R.drawable.north_east;
        } else if (windDirection < 112.5) { // East
            return R.drawable.east;
        } else if (windDirection < 157.5) { // Southeast
            return R.drawable.south_east;
        } else if (windDirection < 202.5) { // South
            return R.drawable.south;
        } else if (windDirection < 247.5) { // Southwest
            return R.drawable.south_west;
        } else if (windDirection < 292.5) { // West
            return R.drawable.west;
        } else if (windDirection < 337.5) { // Northwest
            return R.drawable.north_west;
        } else {
            return R.drawable.north;
        }
    }

}
