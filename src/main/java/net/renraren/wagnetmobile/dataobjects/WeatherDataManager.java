/*
 * Fetches weather data from URLs held in string resources and stores the parsed JSON in
 * WeatherListData and its cells. getInfo must run first on a thread with a Looper: it loads the
 * user ID, the URLs and the unit preference into fields, and starts a one-shot GPS fix that goes
 * into location. Each load method starts its own AsyncTask, which reads the first line of the
 * response, parses it as a JSONObject and hands it to a cell on the worker thread. Only the list
 * load publishes through onPostExecute, and callers poll hasListDataReady and then read
 * getWeatherListData.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import net.renraren.wagnetmobile.R;

public class WeatherDataManager {
	private Context context;
	private WeatherListData weatherListData;
	private boolean listDataReady;
	private String userID,measurementUnit;
	public static boolean verbose=false;
	public static String verboseFormat="%-20s %s\n";
	private String weatherListUrl;
	String weatherCellUrl;
	String hourlyForecastUrl;
	String dailyForecastUrl;
	String precipUrl;
	String tempUrl;
	/**
	 * Each tag starts with '&', so it is appended after the base URL and userID as a further query
	 * parameter, for example "&serial=123&units=metric".
	 */
	String serialTag="&serial=",unitsTag="&units=",latTag="&lat=",lngTag="&lng=",rangeStartTag="&rstart=",rangeEndTag="&rend=";
	private LocationManager locationManager;
	private Location location;
	private LocationListener locationListener;
	
	/**
	 * Units default to "usa" here. userID and every URL stay null until getInfo runs, so a load
	 * that skips getInfo needs an earlier call to have filled them.
	 */
	public WeatherDataManager(Context context2){
		measurementUnit="usa";
		listDataReady=false;
		context=context2;
	}

	/**
	 * context must be the RenraRenApplication, since it is cast to it. Re-reading the preference on
	 * every call means a unit switch takes effect on the next load.
	 */
	public void getInfo(){
		// The cast fails with ClassCastException unless the Context passed to the constructor is a
		// RenraRenApplication.
		userID=((RenraRenApplication)context).userID;
		weatherListUrl=context.getString(R.string.weatherListURL);
		weatherCellUrl=context.getString(R.string.weatherCellURL);
		hourlyForecastUrl=context.getString(R.string.hourlyForecastURL);
		dailyForecastUrl=context.getString(R.string.dailyForecastURL);
		precipUrl=context.getString(R.string.precipURL);
		tempUrl=context.getString(R.string.tempURL);
		if(PreferenceManager.getDefaultSharedPreferences(((RenraRenApplication)context)).getBoolean("usesMetricUnits", false))
			measurementUnit="metric";
		else
			measurementUnit="usa";
		// Each call replaces the previous GPS listener (5000 ms, 10 m). The listener removes itself
		// after its first non-null fix, so location holds one fix rather than a live track. This
		// form of requestLocationUpdates must run on a thread with a Looper.
		locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Removing the old listener before registering a new one keeps repeated getInfo calls from
		// piling up GPS registrations.
		if(locationListener!=null)
			locationManager.removeUpdates(locationListener);
		// Register the listener with the Location Manager to receive location updates
    	locationListener=new LocationListener() {
    	    public void onLocationChanged(Location loc) {
    	    	if(loc!=null){
    	    		System.out.println("Location update: "+loc.getLatitude()+", "+loc.getLongitude());
    	    		// Written on the thread that delivers location updates and read later by the
    	    		// worker threads that build lat/lng URLs.
    	    		location=loc;
    	    	    locationManager.removeUpdates(this);
    	    	}
    	    }
    	    public void onProviderEnabled(String provider) {}
    	    public void onProviderDisabled(String provider) {}
    	    public void onStatusChanged(String provider, int status, Bundle extras) {}
    	  };
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
	}
	
	public void loadWeatherListData(){
		getInfo();
		// The flag is cleared before the task starts, so after a failed reload hasListDataReady
		// reports false even though getWeatherListData still returns the previous list.
		listDataReady=false;
		new AsyncTask<Void, Void, String>() {
			String results="";
			WeatherListData downloadedWeatherListData;
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					URL url = new URL(weatherListUrl+userID+unitsTag+measurementUnit);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					// Only the first line of the body is kept, so the JSON must arrive on a single
					// line.
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					System.out.println("ERROR: Could not receive weather data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					downloadedWeatherListData=new WeatherListData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse weather list data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
				// This runs on the UI thread. A list is published only if parsing produced one
				// with at least one cell, so an empty or failed response keeps the old list in
				// place.
				if(downloadedWeatherListData!=null && downloadedWeatherListData.getWeatherCells().size()>0){
					weatherListData=downloadedWeatherListData;
					listDataReady=true;
				}
			}
		}.execute();
	}
	
	/**
	 * getInfo is not called here, so userID, weatherCellUrl and measurementUnit come from the last
	 * getInfo call. The task sets no readiness flag.
	 */
	public void loadWeatherCellData(final WeatherListData.WeatherCell cell){
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					URL url = new URL(weatherCellUrl+userID+serialTag+cell.getSerial()+unitsTag+measurementUnit);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					System.out.println("ERROR: Could not receive weather data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					// The cell is changed on the background thread, so a reader on the UI thread
					// can see it before or after this call completes.
					cell.addData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse weather list data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	/**
	 * Requires a GPS fix in location and a published list. If either is missing, the exception is
	 * caught, results stays "" and no local data is added.
	 */
	public void loadLocalWeatherData(){
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					// Same cell endpoint as loadWeatherCellData, but the cell is picked by
					// coordinates instead of a serial.
					URL url = new URL(weatherCellUrl+userID+latTag+location.getLatitude()+lngTag+location.getLongitude()+unitsTag+measurementUnit);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ERROR: Could not receive nearby weather data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					// The result goes to the list's local cell, not to a cell passed in, so it
					// depends on weatherListData being non-null at the time the worker runs.
					getWeatherListData().getLocalWeatherCell().addData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse nearby weather data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	public void loadHourlyForecastData(final WeatherListData.WeatherCell weatherCell){
		getInfo();
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					URL url = null;
					// Nearby cells are addressed by the current GPS fix (…&lat=..&lng=..&units=…),
					// and other cells by serial (…&serial=..&units=…).
					if(weatherCell.isNearbyWeather())
						url = new URL(hourlyForecastUrl+userID+latTag+location.getLatitude()+lngTag+location.getLongitude()+unitsTag+measurementUnit);
					else
						url = new URL(hourlyForecastUrl+userID+serialTag+weatherCell.getSerial()+unitsTag+measurementUnit);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ERROR: Could not receive hourly forecast data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					weatherCell.addHourlyForecastData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse hourly forecast data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	public void loadDailyForecastData(final WeatherListData.WeatherCell weatherCell){
		getInfo();
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					URL url = null;
					// Picks the query form the same way as the hourly forecast. A nearby cell
					// needs location to be set.
					if(weatherCell.isNearbyWeather())
						url = new URL(dailyForecastUrl+userID+latTag+location.getLatitude()+lngTag+location.getLongitude()+unitsTag+measurementUnit);
					else
						url = new URL(dailyForecastUrl+userID+serialTag+weatherCell.getSerial()+unitsTag+measurementUnit);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ERROR: Could not receive daily forecast data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					weatherCell.addDailyForecastData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse daily forecast data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	/**
	 * rangeStart and rangeEnd are appended as given, with no encoding or checks, as &rstart= and
	 * &rend=.
	 */
	public void loadPrecipitationData(final WeatherListData.WeatherCell weatherCell,final String rangeStart,final String rangeEnd){
		getInfo();
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					// The ready flag is cleared on the worker thread before the URL is built, so a
					// failed download or parse leaves it false here.
					weatherCell.setPrecipitationDataReady(false);
					URL url = new URL(precipUrl+userID+serialTag+weatherCell.getSerial()+unitsTag+measurementUnit+rangeStartTag+rangeStart+rangeEndTag+rangeEnd);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ERROR: Could not receive precipitation data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					weatherCell.addPrecipitationData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse precipitation data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	public void loadTemperatureData(final WeatherListData.WeatherCell weatherCell,final String rangeStart,final String rangeEnd){
		getInfo();
		new AsyncTask<Void, Void, String>() {
			String results="";
			
			@Override
			protected String doInBackground(Void... params) {
				URLConnection con;
				try {
					// Cleared before the request, as in loadPrecipitationData, so a failure leaves
					// the temperature flag false here.
					weatherCell.setTemperatureDataReady(false);
					URL url = new URL(tempUrl+userID+serialTag+weatherCell.getSerial()+unitsTag+measurementUnit+rangeStartTag+rangeStart+rangeEndTag+rangeEnd);
					System.out.println(url);
					con=url.openConnection();
					InputStream is = con.getInputStream();
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
					results=streamReader.readLine();
					streamReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ERROR: Could not receive temperature data");
				}
				try{
					JSONObject weatherListJSON = new JSONObject(results);
					weatherCell.addTemperatureData(weatherListJSON);
				}catch(Exception e){
					System.out.println("ERROR: Could not parse temperature data");
				}
				return "Done";
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}
	
	/**
	 * Goes true only in the list task's onPostExecute, after a non-empty list is stored.
	 */
	public boolean hasListDataReady() {
		return listDataReady;
	}
	
	public WeatherListData getWeatherListData() {
		return weatherListData;
	}
}
