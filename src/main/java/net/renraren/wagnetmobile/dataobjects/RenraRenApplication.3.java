package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import androidx.multidex.MultiDexApplication;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import net.renraren.wagnetmobile.R;

public class RenraRenApplication extends MultiDexApplication
{
    public static double INCHES2CENTIMETERS = 2.54;
    public static int DEFAULT_CORNER_RADIUS = 5;
    public static double FEET2METERS = 0.3047999902464003;
    public static double DEG2RAD = 0.017453292519943295;
    public static double PSI2KPA = 6.89476;
    public static double PSI2BAR = 0.06895;
    public static double MILES2KILOMETERS = 1.60934;
    /**
     * The equatorial and polar semi-axes of the reference ellipsoid, in metres.
     */
    public static float EARTH_EQUATORIAL_RADIUS = 6378137f;
    public static float EARTH_POLAR_RADIUS = 6356752f;
    public static double GALLONS2LITERS = 3.78541;
    /**
     * One acre-inch is about 102.79 m³, and one hectare-millimetre is 10 m³, giving 10.279.
     */
    public static double ACRE_INCHES2HECTARE_MILLIMETERS = 10.27902;
    public static double GALLONS2CUBIC_METERS = 0.00378541;
    /**
     * 3.78541 L * 60 min / 1000 = 0.227125 m³/h per gallon per minute.
     */
    public static double GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR = 0.227125;
    /**
     * This is 5/9. It is applied to (F - 32) for temperatures and to the bare value for
     * degree-days.
     */
    public static double FAHRENHEIT2CELSIUS = 0.5555555555555556;

    public enum scaleFactor
{
    FEET_2_METERS,
        DEG_2_RAD,
        RAD_2_DEG,
        INCHES_2_CENTIMETERS,
        MPH_2_KPH,
        PSI_2_KPA,
    GALLONS_2_LITERS;

    public static double getScaleFactor(scaleFactor units)
{
    double scaleFactor;

    switch (units)
    {
        case FEET_2_METERS:
            scaleFactor = 0.3047999902464003;
            break;
        case DEG_2_RAD:
            scaleFactor = 0.017453292519943295;
            break;
        case RAD_2_DEG:
            scaleFactor = 57.29577951308232;
            break;
        case INCHES_2_CENTIMETERS:
            scaleFactor = 0.393701;
            break;
        case MPH_2_KPH:
            scaleFactor = 0.621371;
            break;
        case PSI_2_KPA:
            scaleFactor = 0.145038;
            break;
        case GALLONS_2_LITERS:
            scaleFactor = 0.264172;
            break;
        default:
            scaleFactor = 1;
    }

    return scaleFactor;
}
}
    public enum pumpSystemMode
{
    PUMP_MODE_OFF,
        PUMP_MODE_MANUAL,
        PUMP_MODE_MANUAL_LOCAL,
        PUMP_MODE_AUTOMATIC;

    /**
     * These codes are not the declaration order (MANUAL_LOCAL is 1, MANUAL is 2), so this mapping
     * must be used instead of ordinal() wherever the number leaves the app.
     */
    public int toInt()
{
    int pumpMode = 0;

    switch (this)
    {
        case PUMP_MODE_OFF:
            pumpMode = 0;
            break;
        case PUMP_MODE_MANUAL_LOCAL:
            pumpMode = 1;
            break;
        case PUMP_MODE_MANUAL:
            pumpMode = 2;
            break;
        case PUMP_MODE_AUTOMATIC:
            pumpMode = 3;
            break;
    }

    return pumpMode;
}

    /**
     * Matching is exact and case-sensitive. Any unlisted string falls back to PUMP_MODE_OFF, and a
     * null mode throws NullPointerException from the String switch.
     */
    public static pumpSystemMode assignPumpSystemMode(String mode)
{
    pumpSystemMode pumpMode = PUMP_MODE_OFF;

    switch (mode)
    {
        case "Automatic":
        case "Automatic (DPS)":
            pumpMode = PUMP_MODE_AUTOMATIC;
            break;
        case "Manual Speed (VFD%)":
        case "Manual Speed":
        case "Local Only":
            pumpMode = PUMP_MODE_MANUAL_LOCAL;
            break;
        case "Manual Setpoint":
        case "Manual Setpoint (DPS)":
        case "Manual":
            pumpMode = PUMP_MODE_MANUAL;
            break;
        case "Off":
            pumpMode = PUMP_MODE_OFF;
            break;
    }

    return(pumpMode);
}
    /**
     * PUMP_MODE_MANUAL_LOCAL is labelled as manual speed, and PUMP_MODE_MANUAL as manual set
     * point.
     */
    public String toString(Context context)
    {
        String modeString = context.getString(R.string.off);

        switch(this)
        {
            case PUMP_MODE_OFF:
                modeString = context.getString(R.string.off);
                break;
            case PUMP_MODE_MANUAL_LOCAL:
                modeString = context.getString(R.string.manual_speed_title);
                break;
            case PUMP_MODE_MANUAL:
                modeString = context.getString(R.string.manual_set_point_title);
                break;
            case PUMP_MODE_AUTOMATIC:
                modeString = context.getString(R.string.automatic_title);
                break;
        }

        return modeString;
    }
}

    public enum pumpPressureStatus
    {
        PUMP_PRESSURE_LOW,
        PUMP_PRESSURE_NOMINAL,
        PUMP_PRESSURE_HIGH,
        PUMP_PRESSURE_OFF,
        PUMP_PRESSURE_FAULT;
    }


    /**
     * Unsupported unit pairs return the value unchanged rather than failing. Callers cannot tell
     * "no conversion" from a real result.
     */
    public static double convertValue(double value, englishUnitType type, metricUnitType metric)
    {
        double returnVal = value;

        switch (type)
        {
            case ENGLISH_UNIT_PSI:
                switch (metric)
                {
                    case METRIC_UNIT_KPA:
                        returnVal = (PSI2KPA) * value;
                        break;
                    case METRIC_UNIT_BAR:
                        returnVal = (PSI2BAR) * value;
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_FAHRENHEIT:
                switch (metric)
                {
                    case METRIC_UNIT_CELSIUS:
                        // Absolute temperature needs the 32-degree offset. For example, 5/9 * (212
                        // - 32) = 100 °C.
                        returnVal = FAHRENHEIT2CELSIUS * (value - 32);
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_GDD_FAHRENHEIT:
                switch (metric)
                {
                    case METRIC_UNIT_GDD_CELSIUS:
                        // Degree-days are temperature differences, so only the 5/9 scale applies
                        // and there is no offset.
                        returnVal = FAHRENHEIT2CELSIUS * value;
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_INCH:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETER:
                        returnVal = (INCHES2CENTIMETERS)*value;
                        break;
                    case METRIC_UNIT_MILLIMETER:
                        returnVal = (10*INCHES2CENTIMETERS)*value;
                        break;
                    case METRIC_UNIT_METER:
                        returnVal = (0.01*(INCHES2CENTIMETERS))*value;
                        break;
                    default:
                        break;
                }

                break;
            case ENGLISH_UNIT_IPM:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETERS_PER_MINUTE:
                        returnVal = INCHES2CENTIMETERS*value;
                        break;
                    case METRIC_UNIT_MILLIMETERS_PER_MINUTE:
                        returnVal = 10*INCHES2CENTIMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_ACRE_INCHES:
                switch(metric)
                {
                    case METRIC_UNIT_HECTARE_MILLIMETERS:
                        returnVal = ACRE_INCHES2HECTARE_MILLIMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_FEET:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETER:
                        returnVal = (FEET2METERS*100)*value;
                        break;
                    case METRIC_UNIT_MILLIMETER:
                        returnVal = (FEET2METERS*1000)*value;
                        break;
                    case METRIC_UNIT_METER:
                        returnVal = (FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GALLON:
                switch (metric)
                {
                    case METRIC_UNIT_LITER:
                        returnVal = (GALLONS2LITERS)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METER:
                        returnVal = (GALLONS2CUBIC_METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_MPH:
                switch (metric)
                {
                    case METRIC_UNIT_KPH:
                        returnVal = MILES2KILOMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GPM:
                switch (metric)
                {
                    case METRIC_UNIT_LPM:
                        returnVal = (GALLONS2LITERS)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_MINUTE:
                        // The per-hour factor divided by 60 gives per minute. For example, 100 gpm
                        // * 0.227125 / 60 ≈ 0.3785 m³/min.
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value/60.0;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GPH:
                switch (metric)
                {
                    case METRIC_UNIT_LPM:
                        // Gallons per hour to litres per minute. For example, 60 gph * 3.78541 /
                        // 60 = 3.78541 L/min.
                        returnVal = (GALLONS2LITERS)*value/60.0;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value/60.0;
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }

        return returnVal;
    }

    /**
     * This is the inverse of the English-to-metric overload and uses the same constants.
     * Unsupported pairs again return the value unchanged.
     */
    public static double convertValue(double value, metricUnitType type, englishUnitType english)
    {
        double returnVal = value;

        switch (type)
        {
            case METRIC_UNIT_KPA:
                switch (english)
                {
                    case ENGLISH_UNIT_PSI:
                        returnVal = (1.0 / PSI2KPA) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_BAR:
                switch (english)
                {
                    case ENGLISH_UNIT_PSI:
                        returnVal = (1.0 / PSI2BAR) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CELSIUS:
                switch (english)
                {
                    case ENGLISH_UNIT_FAHRENHEIT:
                        // Scale first, then add the offset. For example, 1.8 * 100 + 32 = 212 °F.
                        returnVal = (1.0/FAHRENHEIT2CELSIUS) * value + 32;
                        break;
                    default:
                        break;

                }
                break;
            case METRIC_UNIT_GDD_CELSIUS:
                switch (english)
                {
                    case ENGLISH_UNIT_GDD_FAHRENHEIT:
                        returnVal = (1.0/FAHRENHEIT2CELSIUS) * value;
                        break;
                    default:
                        break;

                }
                break;
            case METRIC_UNIT_HECTARE_MILLIMETERS:
                switch (english)
                {
                    case ENGLISH_UNIT_ACRE_INCHES:
                        returnVal = (1.0/ACRE_INCHES2HECTARE_MILLIMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_MILLIMETER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        returnVal = (0.1 / INCHES2CENTIMETERS) * value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = ((0.001)/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CENTIMETERS_PER_MINUTE:
                switch (english)
                {
                    case ENGLISH_UNIT_IPM:
                        returnVal = (1.0 / INCHES2CENTIMETERS) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_MILLIMETERS_PER_MINUTE:
                switch (english)
                {
                    case ENGLISH_UNIT_IPM:
                        returnVal = (0.1 / INCHES2CENTIMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;

            case METRIC_UNIT_CENTIMETER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        returnVal = (1.0 / INCHES2CENTIMETERS) * value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = ((0.01)/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_METER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        returnVal = (100.0/INCHES2CENTIMETERS)*value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = (1.0/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_KPH:
                switch (english)
                {
                    case ENGLISH_UNIT_MPH:
                        returnVal = (1.0/MILES2KILOMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_LITER:
                switch (english)
                {
                    case ENGLISH_UNIT_GALLON:
                        returnVal = (1.0/GALLONS2LITERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CUBIC_METER:
                switch (english)
                {
                    case ENGLISH_UNIT_GALLON:
                        returnVal = (1.0/GALLONS2CUBIC_METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_LPM:
                switch (english)
                {
                    case ENGLISH_UNIT_GPH:
                        returnVal = (1.0/GALLONS2LITERS)*value*60;
                        break;
                    case ENGLISH_UNIT_GPM:
                        returnVal = (1.0/GALLONS2LITERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                switch (english)
                {
                    case ENGLISH_UNIT_GPH:
                        // Litres or cubic metres per hour are turned into gallons per minute, then
                        // times 60 into gallons per hour.
                        returnVal = (1.0/GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value*60;
                        break;
                    case ENGLISH_UNIT_GPM:
                        returnVal = (1.0/GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return returnVal;
    }

    /**
     * Converts the dp radius to pixels for the current display; for example, 5 dp at density 2.0
     * gives 10 px.
     */
    public float getDefaultCornerRadius()
    {
        Resources resource = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS,
                resource.getDisplayMetrics());
    }

    /**
     * The circumference of the latitude circle divided by 360. At the equator, 2π * 6378137 / 360
     * ≈ 111319 m per degree. abs keeps the result positive where the cosine goes negative.
     */
    public static double getMetersPerDegreeLongitudeAtLatitude(double latitude)
    {
        double earthRadiusAtLatitude = getEarthRadiusAtLatitude(latitude);

        return ((float) Math.abs(earthRadiusAtLatitude*2*Math.PI * Math.cos(DEG2RAD*latitude)))/360.0;
    }

    /**
     * Uses 256-pixel tiles, since 2^(zoom+8) = 256 * 2^zoom. At zoom 0 on the equator, 2π *
     * 6378137 / 256 ≈ 156543 m per pixel, and each extra zoom level halves it.
     */
    public static double getMetersPerPixelAtLatitude(double latitude, double zoomLevel)
    {
        float earthRadiusAtLatitude = RenraRenApplication.getEarthRadiusAtLatitude(latitude);
        return (2*Math.PI/Math.pow(2.0,zoomLevel+8.0))*earthRadiusAtLatitude*Math.cos(DEG2RAD*latitude);
    }

    // Geocentric radius of the reference ellipsoid at the given latitude
    public static float getEarthRadiusAtLatitude(double latitude)
    {
        float equatorialTerm = (float)(EARTH_EQUATORIAL_RADIUS*EARTH_EQUATORIAL_RADIUS*
                Math.cos(DEG2RAD*latitude));
        float polarTerm = (float)(EARTH_POLAR_RADIUS*EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude));
        return (float)Math.pow((equatorialTerm*equatorialTerm + polarTerm*polarTerm)/
                ((float)(EARTH_EQUATORIAL_RADIUS*Math.cos(DEG2RAD*latitude)*
                ((EARTH_EQUATORIAL_RADIUS*Math.cos(DEG2RAD*latitude)))) +
                (float)(EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude) *
                (EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude)))), 0.5);
    }

    /**
     * Clamps to ±1e10. NaN is not clamped: Math.max and Math.min both return NaN for it, so NaN
     * passes through unchanged.
     */
    public static float eliminateInfinities(float value)
    {
        return Math.min(Math.max(-1E10f, value), 1E10f);
    }

    /**
     * The message must be non-null.
     */
    public static String MD5_Hash(String message)
    {
        MessageDigest digestMD5 = null;
        try {
            digestMD5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digestMD5.update(message.getBytes(),0,message.length());
        // BigInteger drops leading zero bytes, so the loop below left-pads the hex string to the
        // full 32 digits of an MD5 digest.
        String md5Token = new BigInteger(1,digestMD5.digest()).toString(16);

        while(md5Token.length() < 32)
        {
            md5Token = "0"+md5Token;
        }

        return md5Token;
    }

    /**
     * Whole seconds since the epoch, with milliseconds truncated by the integer division.
     */
    public static String getUNIXTimeString()
    {
        String time = "" + System.currentTimeMillis() / 1000L;
        return time;
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable)
    {
        // View.setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < 16)
        {
            view.setBackgroundDrawable(drawable);
        }
        else
        {
            view.setBackground(drawable);
        }
    }

    public static void setViewBackgroundGradient(View view, int color)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int redSat = 100;
        int greenSat = 100;
        int blueSat = 100;

        // Each channel is darkened to 40% for the bottom of the gradient; for example,
        // (200,150,50) becomes (80,60,20). Pure black would stay black, so it gets a fixed grey
        // (100,100,100) instead. The bottom colour is always opaque.
        if ((red != 0) || (green != 0) || (blue != 0))
        {
            redSat = (int)(red*0.4);
            greenSat = (int)(green*0.4);
            blueSat = (int)(blue*0.4);
        }

        int satColor = Color.rgb(redSat, greenSat, blueSat);

        GradientDrawable backgroundGradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {color,satColor});

        RenraRenApplication.setViewBackgroundDrawable(view, backgroundGradient);
    }

    /**
     * NaN, zero and negative values show the "-- h -- m" placeholder. Hours are not wrapped into
     * days; for example, 1500 minutes gives "25 h 0 m".
     */
    public static String convertMinutesToTextStringForTimeToSis(double minutes, Context context)
    {
        String TimeToSisText = "-- " + context.getString(R.string.hour_abbreviation) + " -- " +
                context.getString(R.string.minute_abbreviation);
        if(!Double.isNaN(minutes) && minutes > 0.0)
        {
            int hours = (int) Math.floor(minutes / 60.0);

            int mins = (int) Math.floor(minutes % 60.0);

            DecimalFormat decfor = new DecimalFormat("#,##0");

            TimeToSisText = decfor.format(hours) + " " +context.getString(R.string.hour_abbreviation) + " " +
                    decfor.format(mins) + " " + context.getString(R.string.minute_abbreviation);
        }

        return TimeToSisText;
    }

    /**
     * Splits the value into days, hours and minutes. For example, 1530.9 minutes gives "1 d 1 h 30
     * m". The day part is omitted when it is zero, and fractional minutes are floored.
     */
    public static String convertMinutesToTextString(double minutes, Context context)
    {
        String TimeToSisText =
                "-- "+context.getString(R.string.hour_abbreviation)+" -- "+
                        context.getString(R.string.minute_abbreviation);

        if(!Double.isNaN(minutes)&&minutes>0.0)
        {
            int days = (int)Math.floor(minutes/(24.0*60.0));
            minutes = minutes - (days*24.0*60.0);
            int hours = (int)Math.floor(minutes/60.0);
            minutes = minutes - (hours*60.0);
            int mins = (int)Math.floor(minutes);

            // Grouping separators follow the default locale.
            DecimalFormat decfor = new DecimalFormat("#,##0");

            TimeToSisText =
                    (days>0?decfor.format(days)+" "+context.getString(R.string.day_abbreviation)+" ":"")+
                            decfor.format(hours)+" "+
                            context.getString(R.string.hour_abbreviation)+" "+
                            decfor.format(mins)+" "+
                            context.getString(R.string.minute_abbreviation);
        }

        return TimeToSisText;
    }

    public String localizedCommandErrorText(String addString, int commandErrorCode)
    {
        String errorText = "";
        // Every run of non-digits is a delimiter, so the first group of digits in addString
        // becomes the integer. For example, "wait 30 s" yields 30. A minus sign is dropped, and
        // digits too large for an int make hasNextInt false.
        Scanner sc = new Scanner(addString).useDelimiter("[^0-9]+");
        // Codes other than 0 to 8 return an empty string.
        switch (commandErrorCode)
        {
            case 0:
                errorText = getString(R.string.kNoError);
                break;
            case 1:
                errorText = getString(R.string.kNoNewReading);
                break;
            case 2:
                errorText = getString(R.string.kUnitPoweredOff);
                break;
            case 3:
                errorText = getString(R.string.kNoCommands);
                break;
            case 4:
                // The wait time is passed as a format argument only when addString contains a
                // number; otherwise the unformatted string is used.
                if (sc.hasNextInt())
                {
                    errorText = getString(R.string.kPleaseWaitAndTryAgain, sc.nextInt());
                } else
                {
                    errorText = getString(R.string.kPleaseWaitAndTryAgain);
                }
                break;
            case 5:
                errorText = getString(R.string.control_not_allowed_title);
                break;
            case 6:
                errorText = getString(R.string.method_not_supported_title);
                break;
            case 7:
                errorText = getString(R.string.invalid_token_title);
                break;
            case 8:
                errorText = getString(R.string.unit_unavailable_title);
                break;
        }

        return errorText;
    }

    /**
     * Only Arabic is treated as right-to-left.
     */
    public static boolean usesRightToLeftLayout()
    {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    public static String getSemanticStringForDate(Context context, Date date,
                                                  DateFormat dateFormatter)
    {
        Calendar dateToFormatCalendar = Calendar.getInstance();
        dateToFormatCalendar.setTimeZone(dateFormatter.getTimeZone());
        dateToFormatCalendar.setTime(date);

        Calendar todaysDateCalendar = Calendar.getInstance();
        todaysDateCalendar.setTimeZone(dateFormatter.getTimeZone());

        Calendar yesterdaysDateCalendar = Calendar.getInstance();
        yesterdaysDateCalendar.setTimeZone(dateFormatter.getTimeZone());
        yesterdaysDateCalendar.add(Calendar.DAY_OF_YEAR, -1);

        Calendar tomorrowsDateCalendar = Calendar.getInstance();
        tomorrowsDateCalendar.setTimeZone(dateFormatter.getTimeZone());
        tomorrowsDateCalendar.add(Calendar.DAY_OF_YEAR, 1);

        String dateString;
        // Today, yesterday and tomorrow are matched by year and day-of-year in the formatter's
        // time zone, so the label follows that zone and not the device zone.
        if ((dateToFormatCalendar.get(Calendar.YEAR) == todaysDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        todaysDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.today_title);
        } else if ((dateToFormatCalendar.get(Calendar.YEAR) == yesterdaysDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        yesterdaysDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.yesterday_title);
        } else if ((dateToFormatCalendar.get(Calendar.YEAR) == tomorrowsDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        tomorrowsDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.tomorrow_title);
        } else
        {
            // The date is truncated to its midnight so that any time on a day compares equally
            // against the midnight bounds below.
            dateToFormatCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dateToFormatCalendar.set(Calendar.MINUTE, 0);
            dateToFormatCalendar.set(Calendar.SECOND, 0);

            Calendar fiveDaysAfterTomorrowCalendar = Calendar.getInstance();
            fiveDaysAfterTomorrowCalendar.setTimeZone(dateFormatter.getTimeZone());
            fiveDaysAfterTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 2);
            fiveDaysAfterTomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            fiveDaysAfterTomorrowCalendar.set(Calendar.MINUTE, 0);
            fiveDaysAfterTomorrowCalendar.set(Calendar.SECOND, 0);

            Calendar sixDaysAfterTomorrowCalendar = Calendar.getInstance();
            sixDaysAfterTomorrowCalendar.setTimeZone(dateFormatter.getTimeZone());
            sixDaysAfterTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 6);
            sixDaysAfterTomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            sixDaysAfterTomorrowCalendar.set(Calendar.MINUTE, 0);
            sixDaysAfterTomorrowCalendar.set(Calendar.SECOND, 0);

            // Both bounds are local midnights, today + 2 days and today + 6 days, despite the
            // variable names. A date whose midnight falls in that span, inclusive, is shown as a
            // weekday name. Earlier past dates and later dates use dateFormatter.
            if (dateToFormatCalendar.getTimeInMillis() >= fiveDaysAfterTomorrowCalendar.getTimeInMillis() &&
                    dateToFormatCalendar.getTimeInMillis() <= sixDaysAfterTomorrowCalendar.getTimeInMillis())
            {
                SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.getDefault());
                dayFormatter.setTimeZone(dateFormatter.getTimeZone());
                dateString = dayFormatter.format(date);
            } else
            {
                dateString = dateFormatter.format(date);
            }
        }

        return dateString;
    }

    /**
     * Metric pressure here is bar, not kPa. For example, 50 psi * 0.06895 ≈ 3.45 bar.
     */
    public static double convertPressureForCurrentUnitSystem(double pressure,
                                                             boolean useMetricUnits)
    {
        double newPressure = pressure;
        if (useMetricUnits)
        {
            newPressure = RenraRenApplication.convertValue(pressure,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
        }

        return newPressure;
    }

    /**
     * Metric values are shown in cubic metres with up to three decimals, and gallons with up to
     * two. Trailing zeros are dropped; for example, 1000 gal gives "3.785".
     */
    public static String getMetricConvertedValuePanelFlow(double value, boolean metric)
    {
        DecimalFormat decformat = new DecimalFormat("#.###");
        DecimalFormat decformat2 = new DecimalFormat("#.##");

        if(metric)
        {
            return decformat.format(convertValue(value,
                    englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER));
        }else
        {
            return decformat2.format(value);
        }
    }

    /**
     * Metric volume here is cubic metres. For example, 1000 gal gives 3.78541 m³.
     */
    public static double convertVolumeForCurrentUnitSystem(double volume,
                                                           boolean useMetricUnits)
    {
        double newVolume = volume;
        if (useMetricUnits)
        {
            newVolume = RenraRenApplication.convertValue(volume,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        }

        return newVolume;
    }

}
