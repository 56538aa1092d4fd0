/*
 * Parses a JSON list of weather units and groups into WeatherCell objects, then lets each cell be
 * filled in stages from further JSON responses: current conditions, hourly and daily forecasts,
 * and precipitation and temperature history. The constructor builds cells from "units" and groups
 * from "groups", then copies each group's name onto cells whose group id matches. Every
 * WeatherCell add method overwrites a display string only when the incoming text passes isValid,
 * so absent fields keep their "--" placeholders. Each add method also raises a ready flag that
 * callers can poll, and clearWeatherViewData lowers those flags again. Unit suffixes come from the
 * MeasurementUnits parsed by addData or addHourlyForecastData, so those calls must run before the
 * daily, precipitation and temperature ones. Parse failures are swallowed or printed to standard
 * output, never thrown.
 */
package net.renraren.wagnetmobile.dataobjects;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the list of parsed weather cells plus one separate cell for the device's own location.
 * Inner classes are non-static, so every cell, group, hour and day belongs to one WeatherListData
 * instance.
 */
public class WeatherListData {

    // Variables
    private ArrayList<WeatherCell> weatherCells = new ArrayList<WeatherCell>();
    /**
     * Built with the no-argument constructor, so it is the "Nearby Weather" cell with
     * nearbyWeather set. It is kept outside weatherCells, so getCellBySerial never returns it.
     */
    private WeatherCell localWeatherCell = new WeatherCell();

    /**
     * Reads "units" first, then "groups", then links them. An exception at any step stops the
     * rest, but cells already built stay in weatherCells. For example, if "groups" is missing,
     * every cell is kept and each group name stays "--".
     */
    public WeatherListData(JSONObject cellData) {

        // Groups live only for the duration of this constructor. They are used for the name lookup
        // below and then dropped.
        ArrayList<WeatherGroup> weatherGroups = new ArrayList<WeatherGroup>();

        try {

            // ----- CREATE UNIT LIST -----
            JSONArray units = cellData.getJSONArray("units");

            // Each unit's printout comes from the WeatherCell constructor itself; this header only
            // labels that output when verbose logging is on.
            if (WeatherDataManager.verbose)
                System.out.println("----- UNIT LIST -----");
            // Cells are added in array order, and that order is the order getWeatherCells returns.
            for (int i = 0; i < units.length(); i++)
                weatherCells.add(new WeatherCell(units.getJSONObject(i)));

            // ----- GROUP LIST -----
            JSONArray groups = cellData.getJSONArray("groups");

            if (WeatherDataManager.verbose)
                System.out.println("----- GROUP LIST -----");
            for (int i = 0; i < groups.length(); i++)
                weatherGroups.add(new WeatherGroup(groups.getJSONObject(i)));

            // ----- Map groupNames with groupId -----
            if (WeatherDataManager.verbose)
                System.out.println("----- WEATHER LIST -----");
            // Every cell is compared with every group, so the cost grows as cells × groups. If
            // several groups share an id, the last one in the array wins. A cell whose id matches
            // no group keeps its default name "--".
            for (WeatherCell w : weatherCells) {
                for (WeatherGroup g : weatherGroups) {

                    if (w.groupId == 0 && "0".equals(w.groupName))
                        w.groupName = "Group 0";
                    else if (w.groupId == g.id)
                        w.groupName = g.name;
                }

                if (WeatherDataManager.verbose) {
                    System.out.format(WeatherDataManager.verboseFormat, "Serial: ", w.serial);
                    System.out.format(WeatherDataManager.verboseFormat, "Alias: ", w.alias);
                    System.out.format(WeatherDataManager.verboseFormat, "Group name: ", w.groupName);
                }

            }

        } catch (Exception exc) {
            // Only this message marks the failure, so callers cannot tell a partly parsed list
            // from a complete one.
            System.out.println("ERROR: Could not parse weather list data");
        }

    }

    /**
     * Returns the internal list itself, so callers that change it change this object's state.
     */
    public ArrayList<WeatherCell> getWeatherCells() { return weatherCells; }
    public WeatherCell getLocalWeatherCell() { return localWeatherCell; }

    /**
     * Walks the cells in insertion order and returns the first whose serial equals s, or null if
     * none matches. Cells whose serial was missing all share the default "--", so a lookup for
     * "--" returns the first of them. A null argument simply finds nothing.
     */
    public WeatherCell getCellBySerial(String s) {

        for (WeatherCell c : weatherCells) {
            if (c.getSerial().equals(s))
                return c;
        }
        return null;

    }

    /**
     * Treats null, the empty string and the literal text "null" alike as missing. Every add method
     * relies on this check to leave defaults untouched when the server sends no value.
     */
    public boolean isValid(String data) {
        return ((data != null) && (!data.equals("")) && (!data.equals("null")));
    }

    // ----- MEASUREMENT UNITS -----
    public class MeasurementUnits {

        // Variables
        private String tempUnit = "";
        /**
         * windUnit and precipUnit are read directly by WeatherCell when it builds suffixed strings
         * such as "5 mph".
         */
        private String windUnit = "";
        private String precipUnit = "";
        /**
         * Scratch field reused for each key in turn; it only ever holds the last value read.
         */
        String parsedData;

        /**
         * Used as the starting value for each cell, so all units are empty. A suffix added before
         * real units arrive is just a trailing space, for example "0.2 ".
         */
        public MeasurementUnits() { }

        /**
         * Reads "temp", then "wind_speed", then "precip". A missing key makes getString throw and
         * ends the sequence silently. For example, if "wind_speed" is absent, tempUnit is set
         * while windUnit and precipUnit stay empty.
         */
        public MeasurementUnits(JSONObject mUnits) {

            try {

                parsedData = mUnits.getString("temp");
                if (isValid(parsedData))
                    tempUnit = parsedData;
                parsedData = mUnits.getString("wind_speed");
                if (isValid(parsedData))
                    windUnit = parsedData;
                parsedData = mUnits.getString("precip");
                if (isValid(parsedData))
                    precipUnit = parsedData;

            } catch (Exception exc) {}

        }

        /**
         * Only the precipitation unit has a getter; wind units are read by field access from the
         * enclosing class.
         */
        public String getPrecipUnit() { return precipUnit; }

    }

    // ----- GROUPS FOR EVERY DEVICE -----
    public class WeatherGroup {

        // Variables
        private int id;
        /**
         * Stays null when the JSON name is empty, and the WeatherListData constructor then copies
         * that null onto every cell in the group.
         */
        private String name;

        /**
         * id stays 0 if "id" cannot be read. The name is fetched a second time only when it is
         * non-empty. Either way the object is kept and logged, so a failed group still takes part
         * in name matching with id 0.
         */
        public WeatherGroup(JSONObject group) {
            try {

                    this.id = group.getInt("id");
                    if (!group.getString("name").equals(""))
                       this.name = group.getString("name");

            } catch (Exception exc) {
                System.out.println("ERROR: Could not parse the weather device groups");
            }
            if (WeatherDataManager.verbose) {
                System.out.format(WeatherDataManager.verboseFormat, "Group ID: ", id);
                System.out.format(WeatherDataManager.verboseFormat, "Group name: ", name);
            }

        }

    }

    // ----- EACH WEATHER DEVICE -----
    public class WeatherCell {

        // Reference flags
        private boolean cellDataReady = false;
        /**
         * Ready flags start false and are raised by the matching add method. clearWeatherViewData
         * lowers all of them except cellDataReady.
         */
        private boolean hourlyForecastReady = false;
        private boolean dailyForecastReady = false;
        private boolean precipitationDataReady = false;
        private boolean temperatureDataReady = false;

        // Weather Data
        private boolean nearbyWeather = false;
        /**
         * Placeholder strings such as "--" are what the getters return until valid data arrives.
         */
        private String serial = "--";
        private String alias = "--";
        /**
         * -1 is the default, so a cell whose "g_id" could not be read matches no group unless a
         * group has id -1.
         */
        private int groupId = -1;
        private String groupName = "--";
        /**
         * "-1" is not one of the codes that getClimateImageIcon recognises, so it resolves to the
         * default icon.
         */
        private String currentClimate = "-1";
        private String precipChance = "--";
        private String precipAmount = "--";
        private String currentTemp = "--";
        private String tempHigh = "--";
        private String tempLow = "--";
        private String windSpeed = "--";
        /**
         * Stays -1 when "current_wind_direction" is missing or not an integer.
         */
        private int windDirection = -1;
        private String precipDay = "--";
        private String precipYear = "--";
        private String irrigatedYear = "--";

        // Forecast Data
        private ArrayList<Hour> hourlyForecast = new ArrayList<Hour>();
        private ArrayList<Day> dailyForecast = new ArrayList<Day>();

        // Precipitation Data
        private String irrigatedDay = "--";
        private String irrigatedAverage = "--";
        private String precipAverage = "--";
        private String bucketDay = "--";
        private String bucketYear = "--";
        private String bucketAverage = "--";
        /**
         * The trailing asterisk sets this placeholder apart. It also stays in place when the
         * server reports an allocation of "0".
         */
        private String yearlyAllocation = "--*";
        private String forecastedPrecip = "--";
        private boolean containsBucket = false;
        private ArrayList<Double> graphIrrigated = new ArrayList<Double>();
        private ArrayList<Double> graphEstimated = new ArrayList<Double>();
        private ArrayList<Double> graphBucket = new ArrayList<Double>();
        /**
         * Range bounds default to empty rather than "--".
         */
        private String precipRangeStart = "";
        private String precipRangeEnd = "";
        // Temperature Data
        private String highTemp = "--";
        private String highDate = "--";
        private String lowTemp = "--";
        private String lowDate = "--";
        /**
         * Like yearlyAllocation, this placeholder carries an asterisk.
         */
        private String gdd = "--*";
        private String et= "--";
        private ArrayList<Integer> graphTempHigh = new ArrayList<Integer>();
        private ArrayList<Integer> graphTempLow = new ArrayList<Integer>();
        private ArrayList<Integer> graphAverageHigh = new ArrayList<Integer>();
        private ArrayList<Integer> graphAverageLow = new ArrayList<Integer>();
        private String tempRangeStart = "";
        private String tempRangeEnd= "";

        // Measurement units
        MeasurementUnits measurementUnits = new MeasurementUnits();
        private String summary = "";

        /**
         * Builds the location cell. The alias "Nearby Weather" doubles as the signal addData uses
         * to replace it with "location_name". nearbyWeather makes addData skip the
         * past-precipitation fields.
         */
        public WeatherCell() {
            alias = "Nearby Weather";
            nearbyWeather = true;
        }

        /**
         * Reads "serial", then "alias", then "g_id". A missing key throws and skips the keys after
         * it, so a unit without "serial" also keeps the default alias and a group id of -1. Empty
         * strings leave the "--" defaults.
         */
        public WeatherCell(JSONObject unit) {
            try {
                if (!unit.getString("serial").equals(""))
                    serial = unit.getString("serial");
                if (!unit.getString("alias").equals(""))
                    alias = unit.getString("alias");
                groupId = unit.getInt("g_id");

            } catch (Exception exc) {
                System.out.println("ERROR: Could not parse weather cell");
            }

            if (WeatherDataManager.verbose) {
                System.out.format(WeatherDataManager.verboseFormat, "Serial: ", serial);
                System.out.format(WeatherDataManager.verboseFormat, "Alias: ", alias);
                System.out.format(WeatherDataManager.verboseFormat, "Group ID: ", groupId);
            }

        }

        /**
         * Refreshes current conditions. It first replaces measurementUnits when the payload
         * carries a "units" array, so the suffixes added below use the new units.
         */
        public void addData(JSONObject unitData) {

            // Measurement units
            try {
                // Only the first element of "units" is used. If the array is missing or empty, the
                // earlier units stay in force.
                JSONArray units = unitData.getJSONArray("units");
                measurementUnits = new MeasurementUnits(units.getJSONObject(0));
            } catch (Exception exc) {}

            try {
                String data;
                // The check is on the alias text, not on nearbyWeather. The location name
                // therefore replaces the alias only once, and any cell whose alias is literally
                // "Nearby Weather" is renamed as well.
                if (alias.equals("Nearby Weather")) {
                    data = unitData.getString("location_name");
                    if (isValid(data))
                        alias = data;
                }

                data = unitData.getString("current_climate");
                if (isValid(data))
                    currentClimate = data;
                data = unitData.getString("forecast_precip_chance");
                if (isValid(data))
                    precipChance = data;
                data = unitData.getString("forecast_precip_amount");
                if (isValid(data))
                    precipAmount = data;
                data = unitData.getString("current_temp");
                // Temperatures get a degree sign, so "72" becomes "72˚".
                if (isValid(data))
                    currentTemp = data + "˚";
                data = unitData.getString("forecast_temp_high");
                if (isValid(data))
                    tempHigh = data + "˚";
                data = unitData.getString("forecast_temp_low");
                if (isValid(data))
                    tempLow = data + "˚";
                data = unitData.getString("current_wind_speed");
                // With windUnit "mph", the value "5" becomes "5 mph"; with no units yet it becomes
                // "5 ".
                if (isValid(data))
                    windSpeed = data + " " + measurementUnits.windUnit;

                // Wrapped in its own try so that a missing direction does not abort the
                // past-precipitation fields that follow.
                try {
                    windDirection = unitData.getInt("current_wind_direction");
                } catch (Exception exc){ }

                // The location cell has no past precipitation or irrigation, so these keys are
                // never read for it.
                if (!nearbyWeather) {
                    data = unitData.getString("past_precip_day");
                    if (isValid(data))
                        precipDay = data + " " + measurementUnits.precipUnit;
                    data = unitData.getString("past_precip_year");
                    if (isValid(data))
                        precipYear = data + " " + measurementUnits.precipUnit;
                    data = unitData.getString("past_irrigated_year");
                    if (isValid(data))
                        irrigatedYear = data + " " + measurementUnits.precipUnit;
                }

            } catch (Exception exc) {
                // Fields read before the failing key have already been updated; those after it
                // keep their old values.
                System.out.println("ERROR: Could not parse weather data for " + alias);
            }

            if (WeatherDataManager.verbose) {
                System.out.format(WeatherDataManager.verboseFormat, "Alias: ", alias);
                System.out.format(WeatherDataManager.verboseFormat, "Climate: ", currentClimate);
                System.out.format(WeatherDataManager.verboseFormat, "Precip chance: ", precipChance);
                System.out.format(WeatherDataManager.verboseFormat, "Precip amount: ", precipAmount);
                System.out.format(WeatherDataManager.verboseFormat, "Current temp: ", currentTemp);
                System.out.format(WeatherDataManager.verboseFormat, "High temp: ", tempHigh);
                System.out.format(WeatherDataManager.verboseFormat, "Low temp: ", tempLow);
                System.out.format(WeatherDataManager.verboseFormat, "Wind speed: ", windSpeed);
                System.out.format(WeatherDataManager.verboseFormat, "Wind direction: ", windDirection);
                System.out.format(WeatherDataManager.verboseFormat, "Precip day: ", precipDay);
                System.out.format(WeatherDataManager.verboseFormat, "Precip year: ", precipYear);
                System.out.format(WeatherDataManager.verboseFormat, "Irrigated year: ", irrigatedYear);
            }

            // Set even when parsing failed above, so this flag shows that an attempt was made, not
            // that every field arrived.
            cellDataReady = true;
        }

        /**
         * Appends rather than replaces. Without clearWeatherViewData in between, a second call
         * adds a second "Now" entry and a second set of hours. It also refreshes measurementUnits
         * from the payload's "units" array.
         */
        public void addHourlyForecastData(JSONObject forecastData) {

            // Measurement units
            try {
                JSONArray units = forecastData.getJSONArray("units");
                measurementUnits = new MeasurementUnits(units.getJSONObject(0));
            } catch (Exception exc) {}

            // Declared outside the try so the verbose printout can show whatever values were
            // reached before a failure.
            String climate = "--";
            String temp = "--";
            String wind = "--";
            try {
                String data;
                data = forecastData.getString("current_climate");
                if (isValid(data))
                    climate = data;
                data = forecastData.getString("current_temp");
                if (isValid(data))
                    temp = data + "˚";
                data = forecastData.getString("current_wind_speed");
                if (isValid(data))
                    wind = data + " " + measurementUnits.windUnit;

                // The "Now" entry is built from current conditions and always goes first. If any
                // key above is missing, it is skipped, but the hourly entries are still parsed.
                hourlyForecast.add(new Hour("Now", climate, temp, wind));
            } catch (Exception exc) { }

            if (WeatherDataManager.verbose) {
                System.out.println("----- HOURLY FORECAST -----");
                System.out.format(WeatherDataManager.verboseFormat, "Title: ", "Now");
                System.out.format(WeatherDataManager.verboseFormat, "Current climate: ", climate);
                System.out.format(WeatherDataManager.verboseFormat, "Current temp: ", temp);
                System.out.format(WeatherDataManager.verboseFormat, "Wind speed: ", wind);
            }

            try {
                // This local shadows the field, which is why the add below goes through
                // this.hourlyForecast.
                JSONArray hourlyForecast = forecastData.getJSONArray("hourly_forecast");
                // Starts at index 1, so the first hourly entry is never read; the "Now" entry
                // takes the first slot instead.
                for (int i = 1; i < hourlyForecast.length(); i++) {

                    JSONObject hour = hourlyForecast.getJSONObject(i);
                    String hr = "--";
                    climate = "--";
                    temp = "--";
                    wind = "--";

                    String data;
                    data = hour.getString("hour");
                    if (isValid(data))
                        hr = data;
                    data = hour.getString("forecast_climate");
                    if (isValid(data))
                        climate = data;
                    data = hour.getString("forecast_temp_avg");
                    if (isValid(data))
                        temp = data + "˚";
                    data = hour.getString("forecast_wind_speed");
                    if (isValid(data))
                        wind = data + " " + measurementUnits.windUnit;

                    this.hourlyForecast.add(new Hour(hr, climate, temp, wind));
                    if (WeatherDataManager.verbose) {
                        System.out.format(WeatherDataManager.verboseFormat, "Title: ", hr);
                        System.out.format(WeatherDataManager.verboseFormat, "Current climate: ", climate);
                        System.out.format(WeatherDataManager.verboseFormat, "Current temp: ", temp);
                        System.out.format(WeatherDataManager.verboseFormat, "Wind speed: ", wind);
                    }
                }

                // Raised only if every hour parses. If one hour fails, the hours before it stay in
                // the list while the flag stays false.
                hourlyForecastReady = true;
            } catch (Exception exc) { }

        }

        /**
         * Does not read "units" itself. Wind and precipitation suffixes come from whichever units
         * an earlier addData or addHourlyForecastData call stored. Like the hourly list, this one
         * is appended to, not replaced.
         */
        public void addDailyForecastData(JSONObject forecastData) {
            try {
                JSONArray dailyForecast = forecastData.getJSONArray("daily_forecast");
                if (WeatherDataManager.verbose)
                    System.out.println("----- DAILY FORECAST -----");
                for (int i = 0; i < dailyForecast.length(); i++) {

                    JSONObject day = dailyForecast.getJSONObject(i);
                    String d = "--";
                    String climate = "--";
                    String high = "--";
                    String low = "--";
                    String wind = "--";
                    String chance = "--";
                    String amount = "--";

                    String data = day.getString("day");
                    if (isValid(data))
                        d = data;
                    // The first day is always titled "Today", whatever the payload says.
                    if (i == 0)
                        d = "Today";
                    data = day.getString("forecast_climate");
                    if (isValid(data))
                        climate = data;
                    data = day.getString("forecast_temp_high");
                    if (isValid(data))
                        high = data + "˚";
                    data = day.getString("forecast_temp_low");
                    if (isValid(data))
                        low = data + "˚";
                    data = day.getString("forecast_wind_speed");
                    if (isValid(data))
                        wind = data + " " + measurementUnits.windUnit;
                    data = day.getString("forecast_precip_chance");
                    if (isValid(data))
                        chance = data;
                    data = day.getString("forecast_precip_amount");
                    if (isValid(data)) {
                        // "Trace" is kept bare, so the result is "Trace" and not "Trace in"; any
                        // other amount, such as "0.5", gets the precipitation unit.
                        if (data.equals("Trace"))
                            amount = data; // No units
                        else
                            amount = data + " " + measurementUnits.precipUnit;
                    }

                    this.dailyForecast.add(new Day(d, climate, high, low, wind, chance, amount));
                    if (WeatherDataManager.verbose) {
                        System.out.format(WeatherDataManager.verboseFormat, "Title: ", d);
                        System.out.format(WeatherDataManager.verboseFormat, "Current climate: ", climate);
                        System.out.format(WeatherDataManager.verboseFormat, "Temp high: ", high);
                        System.out.format(WeatherDataManager.verboseFormat, "Temp low: ", low);
                        System.out.format(WeatherDataManager.verboseFormat, "Wind speed: ", wind);
                        System.out.format(WeatherDataManager.verboseFormat, "Precip chance: ", chance);
                        System.out.format(WeatherDataManager.verboseFormat, "Precip amount: ", amount);
                    }
                }

                // As with hourly data, a failure partway leaves earlier days in the list with the
                // flag false.
                dailyForecastReady = true;
            } catch (Exception exc) {}

        }

        /**
         * Overwrites irrigatedYear, precipDay and precipYear, which addData may already have set.
         * It uses the stored precipitation unit. Scalars are read first; a missing key aborts
         * everything after it, including the graph rebuild and the ready flag.
         */
        public void addPrecipitationData(JSONObject precipData) {
            try {
                String data = precipData.getString("past_irrigated_day");
                if (isValid(data))
                    irrigatedDay = data + " " + measurementUnits.precipUnit;

                data = precipData.getString("past_irrigated_year");
                if (isValid(data))
                    irrigatedYear = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("past_irrigated_average");
                if (isValid(data)) {
                    // These two prints run whether or not verbose logging is on.
                    System.out.println("*Before: "+irrigatedAverage);
                    irrigatedAverage = data + " " +  measurementUnits.precipUnit;
                    System.out.println("*After: "+irrigatedAverage);
                }

                data = precipData.getString("past_precip_day");
                if (isValid(data))
                    precipDay = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("past_precip_year");
                if (isValid(data))
                    precipYear = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("past_precip_average");
                if (isValid(data))
                    precipAverage = data + " " + measurementUnits.precipUnit;

                data = precipData.getString("past_bucket_day");
                if (isValid(data))
                    bucketDay = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("past_bucket_year");
                if (isValid(data))
                    bucketYear = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("past_bucket_average");
                if (isValid(data))
                    bucketAverage = data + " " + measurementUnits.precipUnit;

                data = precipData.getString("yearly_allocation");
                // An allocation of "0" is treated as absent, so the "--*" placeholder stays.
                if (isValid(data) && !data.equals("0"))
                    yearlyAllocation = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("forecast_precip_week");
                if (isValid(data))
                    forecastedPrecip = data + " " + measurementUnits.precipUnit;
                data = precipData.getString("contains_bucket");
                // Only "0" and "1" change the flag; any other text leaves the earlier value.
                if (isValid(data)) {
                    if (data.equals("0"))
                        containsBucket = false;
                    else if (data.equals("1"))
                        containsBucket = true;
                }

                // The graph lists are emptied before refilling, so repeat calls replace the series
                // instead of extending them. If an earlier key fails, they keep their previous
                // contents.
                graphIrrigated.clear();
                graphEstimated.clear();
                graphBucket.clear();
                // The locals share the field names, so the adds go through this.
                JSONArray graphIrrigated = precipData.getJSONArray("daily_irrigated");
                for (int i = 0; i < graphIrrigated.length(); i++) {
                    double val = graphIrrigated.getDouble(i);
                    this.graphIrrigated.add(val);
                }
                JSONArray graphEstimated = precipData.getJSONArray("daily_precip");
                for (int i = 0; i < graphEstimated.length(); i++) {
                    double val = graphEstimated.getDouble(i);
                    this.graphEstimated.add(val);
                }
                JSONArray graphBucket = precipData.getJSONArray("daily_bucket");
                for (int i = 0; i < graphBucket.length(); i++) {
                    double val = graphBucket.getDouble(i);
                    this.graphBucket.add(val);
                }

                data = precipData.getString("rstart");
                if (isValid(data))
                    precipRangeStart = data;
                data = precipData.getString("rstop");
                if (isValid(data))
                    precipRangeEnd = data;

                // Raised only when every key, including "rstart" and "rstop", has been read.
                precipitationDataReady = true;
            } catch (Exception exc) {}

            if (WeatherDataManager.verbose) {
                System.out.println("----- PRECIPITATION -----");
                System.out.format(WeatherDataManager.verboseFormat, "Irrigated day: ", irrigatedDay);
                System.out.format(WeatherDataManager.verboseFormat, "Irrigated year: ", irrigatedYear);
                System.out.format(WeatherDataManager.verboseFormat, "Irrigated average: ", irrigatedAverage);
                System.out.format(WeatherDataManager.verboseFormat, "Precip day: ", precipDay);
                System.out.format(WeatherDataManager.verboseFormat, "Precip year: ", precipYear);
                System.out.format(WeatherDataManager.verboseFormat, "Precip average: ", precipAverage);
                System.out.format(WeatherDataManager.verboseFormat, "Bucket day: ", bucketDay);
                System.out.format(WeatherDataManager.verboseFormat, "Bucket year: ", bucketYear);
                System.out.format(WeatherDataManager.verboseFormat, "Bucket average: ", bucketAverage);
                System.out.format(WeatherDataManager.verboseFormat, "Allocation: ", yearlyAllocation);
                System.out.format(WeatherDataManager.verboseFormat, "Forecasted: ", forecastedPrecip);
                System.out.format(WeatherDataManager.verboseFormat, "Range start: ", precipRangeStart);
                System.out.format(WeatherDataManager.verboseFormat, "Range end: ", precipRangeEnd);
            }

        }

        /**
         * Follows the same pattern as addPrecipitationData: scalars first, then four integer
         * series rebuilt from scratch, then the range bounds. The ready flag is raised only if
         * nothing throws.
         */
        public void addTemperatureData(JSONObject tempData) {
            try {
                String data = tempData.getString("year_temp_high");
                if (isValid(data))
                    highTemp = data + "˚";
                data = tempData.getString("year_temp_high_date");
                if (isValid(data))
                    highDate = data;
                data = tempData.getString("year_temp_low");
                if (isValid(data))
                    lowTemp = data + "˚";
                data = tempData.getString("year_temp_low_date");
                if (isValid(data))
                    lowDate = data;
                data = tempData.getString("current_gdd");
                if (isValid(data))
                    gdd = data;
                data = tempData.getString("current_et");
                // ET is suffixed with the precipitation unit, since both are depths.
                if (isValid(data))
                    et = data + " " + measurementUnits.precipUnit;

                // All four series are cleared together before any refill, so a failure partway can
                // leave some series filled and others empty.
                graphTempHigh.clear();
                graphTempLow.clear();
                graphAverageHigh.clear();
                graphAverageLow.clear();
                JSONArray tempHigh = tempData.getJSONArray("daily_temp_high");
                for (int i = 0; i < tempHigh.length(); i++) {
                    int val = tempHigh.getInt(i);
                    graphTempHigh.add(val);
                }
                JSONArray tempLow = tempData.getJSONArray("daily_temp_low");
                for (int i = 0; i < tempLow.length(); i++) {
                    int val = tempLow.getInt(i);
                    graphTempLow.add(val);
                }
                JSONArray averageHigh = tempData.getJSONArray("daily_temp_high_average");
                for (int i = 0; i < averageHigh.length(); i++) {
                    int val = averageHigh.getInt(i);
                    graphAverageHigh.add(val);
                }
                JSONArray averageLow = tempData.getJSONArray("daily_temp_low_average");
                for (int i = 0; i < averageLow.length(); i++) {
                    int val = averageLow.getInt(i);
                    graphAverageLow.add(val);
                }

                data = tempData.getString("rstart");
                if (isValid(data))
                    tempRangeStart = data;
                data = tempData.getString("rstop");
                if (isValid(data))
                    tempRangeEnd = data;

                temperatureDataReady = true;
            } catch (Exception exc) {}

            if (WeatherDataManager.verbose) {
                System.out.println("----- TEMPERATURE -----");
                System.out.format(WeatherDataManager.verboseFormat, "High temp: ", highTemp);
                System.out.format(WeatherDataManager.verboseFormat, "High date: ", highDate);
                System.out.format(WeatherDataManager.verboseFormat, "Low temp: ", lowTemp);
                System.out.format(WeatherDataManager.verboseFormat, "Low date: ", lowDate);
                System.out.format(WeatherDataManager.verboseFormat, "GDD: ", gdd);
                System.out.format(WeatherDataManager.verboseFormat, "ET: ", et);
                System.out.format(WeatherDataManager.verboseFormat, "Range start: ", tempRangeStart);
                System.out.format(WeatherDataManager.verboseFormat, "Range end: ", tempRangeEnd);
            }

        }

        /**
         * The forecast lists must be emptied here because their add methods append. The
         * precipitation and temperature graphs are cleared by their own add methods, so only their
         * flags are reset. Scalar fields, the cell-data flag and the alias all keep their values.
         */
        public void clearWeatherViewData() {

            hourlyForecast.clear();
            hourlyForecastReady = false;

            dailyForecast.clear();
            dailyForecastReady = false;

            precipitationDataReady = false;
            temperatureDataReady = false;

        }

        public String getSerial() { return serial; }

        public String getAlias() { return alias; }

        public int getGroupId() { return groupId; }

        public String getGroupName() { return groupName; }

        // Reference flags
        public boolean hasCellDataReady() { return cellDataReady; }
        public boolean hasHourlyForecastReady() { return hourlyForecastReady; }
        public boolean hasDailyForecastReady() { return dailyForecastReady; }
        public boolean hasPrecipitationDataReady() { return precipitationDataReady; }
        public boolean hasTemperatureDataReady() { return temperatureDataReady; }

        // Set reference flags
        public void setPrecipitationDataReady(boolean precipitationDataReady) {
            // Lets callers lower or raise the flag without reloading data, for example to force a
            // refetch.
            this.precipitationDataReady = precipitationDataReady;
        }
        public void setTemperatureDataReady(boolean temperatureDataReady) {
            this.temperatureDataReady = temperatureDataReady;
        }

        public String getCurrentClimate() { return currentClimate; }

        public String getPrecipChance() { return precipChance; }

        public String getPrecipAmount() { return precipAmount; }

        public String getCurrentTemp() { return currentTemp; }

        public String getTempHigh() { return tempHigh; }

        public String getTempLow() { return tempLow; }

        public String getWindSpeed() { return windSpeed; }

        public int getWindDirection() { return windDirection; }

        public String getPrecipDay() { return precipDay; }

        public String getPrecipYear() { return precipYear; }

        public String getIrrigatedYear() { return irrigatedYear; }

        /**
         * Returns the live list, which grows with each addHourlyForecastData call until
         * clearWeatherViewData runs.
         */
        public ArrayList<Hour> getHourlyForecast() { return hourlyForecast; }

        public ArrayList<Day> getDailyForecast() { return dailyForecast; }

        public boolean isNearbyWeather() { return nearbyWeather; }

        public String getIrrigatedDay() { return irrigatedDay; }

        public String getIrrigatedAverage() { return irrigatedAverage; }

        public String getPrecipAverage() { return precipAverage; }

        public String getBucketDay() { return bucketDay; }

        public String getBucketYear() { return bucketYear; }

        public String getBucketAverage() { return bucketAverage; }

        public String getYearlyAllocation() { return yearlyAllocation; }

        public String getForecastedPrecip() { return forecastedPrecip; }

        public boolean isContainsBucket() { return containsBucket; }

        public ArrayList<Double> getGraphIrrigated() { return graphIrrigated; }

        public ArrayList<Double> getGraphEstimated() { return graphEstimated; }

        public ArrayList<Double> getGraphBucket() { return graphBucket; }

        public String getPrecipRangeStart() { return precipRangeStart; }

        public String getPrecipRangeEnd() { return precipRangeEnd; }

        public String getHighTemp() { return highTemp; }

        public String getHighDate() { return highDate; }

        public String getLowTemp() { return lowTemp; }

        public String getLowDate() { return lowDate; }

        public String getGdd() { return gdd; }

        public String getEt() { return et; }

        public ArrayList<Integer> getGraphTempHigh() { return graphTempHigh; }

        public ArrayList<Integer> getGraphTempLow() { return graphTempLow; }

        public ArrayList<Integer> getGraphAverageHigh() { return graphAverageHigh; }

        public ArrayList<Integer> getGraphAverageLow() { return graphAverageLow; }

        public String getTempRangeStart() { return tempRangeStart; }

        public String getTempRangeEnd() { return tempRangeEnd; }

        public MeasurementUnits getMeasurementUnits() { return measurementUnits; }

        /**
         * Maps a climate code string to a drawable id. Codes "0" to "8" each have their own
         * branch, with "2" and "5" both giving the cloudy-day image. Anything else, including the
         * default "-1", gives weather_default. The argument must not be null, since equals is
         * called on it.
         */
        public int getClimateImageIcon(String climate) {

            // The starting value is always replaced by one of the branches below.
            int res = R.drawable.cloudy_day;
            if      (climate.equals("0")) res = R.drawable.sunny_day;
            else if (climate.equals("1")) res = R.drawable.partly_cloudy_day;
            else if (climate.equals("2")) res = R.drawable.cloudy_day;
            else if (climate.equals("3")) res = R.drawable.clear_night;
            else if (climate.equals("4")) res = R.drawable.partly_cloudy_night;
            else if (climate.equals("5")) {
                res = R.drawable.cloudy_day;
            }
            else if (climate.equals("6")) res = R.drawable.windy;
            else if (climate.equals("7")) res = R.drawable.rainy;
            else if (climate.equals("8")) res = R.drawable.snowy;
            else
                res= R.drawable.weather_default;

            return res;

        }


        // ----- HOUR -----
        public class Hour {

            // Variables
            private String title = "--";
            private String climate = "--";
            private String temp = "--";
            private String windSpeed = "--";

            /**
             * Holds one row of the hourly list. The title is "Now" for the first row and the
             * payload's "hour" text for the rest. Each value arrives already suffixed by
             * addHourlyForecastData.
             */
            public Hour(String title, String climate, String temp, String windSpeed) {

                this.title = title;
                this.climate = climate;
                this.temp = temp;
                this.windSpeed = windSpeed;

            }

            public String getTitle() { return title; }

            public String getClimate() { return climate; }

            public String getTemp() { return temp; }

            public String getWindSpeed() { return windSpeed; }

        }

        // ----- DAY -----
        public class Day {

            // Variables
            private String title = "--";
            private String climate = "--";
            private String tempHigh = "--";
            private String tempLow = "--";
            private String windSpeed = "--";
            private String precipChance = "--";
            private String precipAmount = "--";

            /**
             * Holds one row of the daily list. All values arrive already formatted by
             * addDailyForecastData, with "--" for anything missing.
             */
            public Day(String title, String climate, String tempHigh, String tempLow, String windSpeed, String precipChance, String precipAmount) {

                this.title = title;
                this.climate = climate;
                this.tempHigh = tempHigh;
                this.tempLow = tempLow;
                this.windSpeed = windSpeed;
                this.precipChance = precipChance;
                this.precipAmount = precipAmount;

            }

            public String getTitle() { return title; }

            public String getClimate() { return climate; }

            public String getTempHigh() { return tempHigh; }

            public String getTempLow() { return tempLow; }

            public String getWindSpeed() { return windSpeed; }

            public String getPrecipChance() { return precipChance; }

            public String getPrecipAmount() { return precipAmount; }
        }

    }

}
