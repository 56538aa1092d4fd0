/*
 * Holds one forecast's values, with temperatures in Fahrenheit, wind in mph and rain in inches,
 * and converts them on read. Each numeric getter reads the "usesMetricUnits" preference on every
 * call and converts to Celsius, km/h or millimetres through RenraRenApplication.convertValue. The
 * display-string methods format that converted value and append the matching unit label, so
 * switching the preference changes output without rebuilding the object.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.util.Date;

public class WeatherForecast {
	public Context mContext;
	public Date time;
	public RenraRenApplication.climateType forecastClimateState;
	public int forecastPrecipChance;
	public double forecastPrecipAmount;
	public double forecastTempHigh;
	public double forecastTempLow;
	public double forecastTempAverage;
	public double forecastWindSpeed;
	
	/**
	 * New forecasts start as a sunny day with all amounts at zero, until the caller fills the
	 * public fields.
	 */
	public WeatherForecast(Context _context){
		forecastClimateState=RenraRenApplication.climateType.CLIMATE_SUNNY_DAY;
		forecastPrecipChance=0;
		forecastPrecipAmount=0;
		forecastTempHigh=0;
		forecastTempLow=0;
		forecastTempAverage=0;
		forecastWindSpeed=0;
		mContext=_context;
	}
	
	/**
	 * Goes through getForecastPrecipAmount, so the number is converted before the unit label is
	 * chosen.
	 */
	public String getForecastPrecipAmountDisplayString(){
		return getRainDisplayString(getForecastPrecipAmount());
	}
	
	public String getForecastTempHighDisplayString(){
		return getTempDisplayString(getForecastTempHigh());
	}
	
	public String getForecastTempLowDisplayString(){
		return getTempDisplayString(getForecastTempLow());
	}
	
	public String getForecastTempAverageDisplayString(){
		return getTempDisplayString(getForecastTempAverage());
	}
	
	public String getForecastWindSpeedDisplayString(){
		return getSpeedDisplayString(getForecastWindSpeed());
	}
	
	public String getTempDisplayString(double number){
		String unit=RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(mContext);
		if(shouldDisplayMetricUnits())
			unit=RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS.toString(mContext);
		// Rounds to a whole number with grouping, and the unit is appended with no space, so 72.6
		// becomes "73" followed by the label.
		return new DecimalFormat("#,##0").format(number)+unit;
	}
	
	public String getSpeedDisplayString(double number){
		String unit=RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH.toString(mContext);
		if(shouldDisplayMetricUnits())
			unit=RenraRenApplication.metricUnitType.METRIC_UNIT_KPH.toString(mContext);
		return new DecimalFormat("#,##0").format(number)+unit;
	}
	
	public String getRainDisplayString(double number){
		String unit=RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(mContext);
		if(shouldDisplayMetricUnits())
			unit=RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(mContext);
		// Keeps two decimals, so 0.256 becomes "0.26" followed by the inch or millimetre label.
		return new DecimalFormat("#,##0.00").format(number)+unit;
	}
	
	public double getForecastPrecipAmount(){
		return getRainValue(forecastPrecipAmount);
	}
	
	public double getForecastTempHigh(){
		return getTempValue(forecastTempHigh);
	}
	
	public double getForecastTempLow(){
		return getTempValue(forecastTempLow);
	}
	
	public double getForecastTempAverage(){
		return getTempValue(forecastTempAverage);
	}
	
	public double getForecastWindSpeed(){
		return getSpeedValue(forecastWindSpeed);
	}
	
	/**
	 * The stored value is read as Fahrenheit. When the metric preference is off it is returned
	 * unchanged.
	 */
	public double getTempValue(double number){
		if(shouldDisplayMetricUnits())
			return RenraRenApplication.convertValue(number, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FAHRENHEIT, RenraRenApplication.metricUnitType.METRIC_UNIT_CELSIUS);
		return number;
	}
	
	public double getSpeedValue(double number){
		if(shouldDisplayMetricUnits())
			return RenraRenApplication.convertValue(number, RenraRenApplication.englishUnitType.ENGLISH_UNIT_MPH, RenraRenApplication.metricUnitType.METRIC_UNIT_KPH);
		return number;
	}
	
	public double getRainValue(double number){
		if(shouldDisplayMetricUnits())
			return RenraRenApplication.convertValue(number, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
		return number;
	}
	
	/**
	 * Reads the default shared preferences of mContext on each call, with false (English units)
	 * when the key is absent.
	 */
	public boolean shouldDisplayMetricUnits(){
		SharedPreferences sharedPreferencesNew = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sharedPreferencesNew.getBoolean("usesMetricUnits", false);
	}
	
	/**
	 * Fields are copied one by one into a new object that shares the same Context. time is
	 * assigned by reference.
	 */
	public WeatherForecast copy(){
		WeatherForecast copy=new WeatherForecast(mContext);
		copy.time=time;
		copy.forecastClimateState=forecastClimateState;
		copy.forecastPrecipChance=forecastPrecipChance;
		copy.forecastPrecipAmount=forecastPrecipAmount;
		copy.forecastTempHigh=forecastTempHigh;
		copy.forecastTempLow=forecastTempLow;
		copy.forecastTempAverage=forecastTempAverage;
		copy.forecastWindSpeed=forecastWindSpeed;
		return copy; 
	}
}
