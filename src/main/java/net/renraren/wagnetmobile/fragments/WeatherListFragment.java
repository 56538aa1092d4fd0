/*
 * Lists weather devices from the application's WeatherDataManager as a column of prebuilt
 * WeatherCellView rows. With list data ready the list is built at once; otherwise refreshData
 * shows a loading view, asks the manager to load and polls once a second on a Timer thread,
 * posting the list or an error back to the UI thread. showWeatherList fills cellBank, which
 * WeatherListAdapter serves directly.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.WeatherDeviceActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;
import net.renraren.wagnetmobile.views.SimpleLoadingView;
import net.renraren.wagnetmobile.views.WeatherCellView;

public class WeatherListFragment extends Fragment {

	/**
	 * Static, so shared by every instance; set in onAttach and used for runOnUiThread and some row
	 * views.
	 */
	static Activity mainActivity;
	private LinearLayout mainLayout;
	private SimpleLoadingView loadingView;
	private ListView weatherListView;
	private Context context;
	private WeatherDataManager dataManager;
	private int timeoutCount = 0;
	private Timer downloadTimer;
	private ArrayList<WeatherCellView> cellBank = new ArrayList<WeatherCellView>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);

	    setHasOptionsMenu(true);
	    // All views use the application context. The cast to RenraRenApplication below relies on it.
	    context = ((GlanceActivity)getActivity()).getApplicationContext();
	    
	    mainLayout = new LinearLayout(context);
	    mainLayout.setBackgroundColor(Color.rgb(226, 226, 226));
	    
	    dataManager = ((RenraRenApplication)context).weatherDataManager;
	    
	    if(dataManager.hasListDataReady()){
	    	showWeatherList();
	    }else{
	    	refreshData();
	    }
	    
	    return mainLayout;
	}
	
	public void refreshData(){
		System.out.println("Refreshing weather data");
		mainLayout.removeAllViews();
		
		loadingView = new SimpleLoadingView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(loadingView,lp);
		loadingView.showAsLoading(context.getString(R.string.weather_downloading));
		
		if(dataManager==null){
			dataManager = ((RenraRenApplication)context).weatherDataManager;
		}
		dataManager.loadWeatherListData();
		
		timeoutCount = 0;
		setDownloadTimer();
	}
	
	/**
	 * Cancels any pending poll so only one timer is live; synchronized because it is called from
	 * the UI thread and from timer threads.
	 */
	public synchronized void setDownloadTimer(){
		if(downloadTimer!=null){
			downloadTimer.cancel();
		}
		final Timer timer = new Timer();
		downloadTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each Timer is one-shot: cancelling it from its own task lets its thread end
				// after this run.
				timer.cancel();
				handleDownloadTimer();
			}
		}, 1000);
	}
	
	/**
	 * Runs on the timer thread, so view changes are posted to the UI thread. The first check comes
	 * one second after refreshData; each miss while timeoutCount is below 15 adds one and
	 * reschedules, so the 16th miss, about 16 seconds in, shows the unavailable message.
	 */
	public void handleDownloadTimer(){
		if(dataManager.hasListDataReady()){
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Weather list data finished loading with "+dataManager.getWeatherListData().getWeatherCells().size()+" devices");
					
					showWeatherList();
				}
			});
		}else if(timeoutCount<15){
			timeoutCount++;
			setDownloadTimer();
		}else{
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingView.showError(context.getString(R.string.weather_unavailable));
				}
			});
		}
	}
	
	public void showWeatherList(){
		mainLayout.removeAllViews();
		loadingView = null;
		cellBank.clear();
		// The list always begins with these two rows, whatever the device data holds.
		cellBank.add(new WeatherCellView(context, context.getString(R.string.weather_nearby)));
		cellBank.add(new WeatherCellView(context, mainActivity));
		
		// "--" stands for no group yet, so the first device gets a header unless its group name is
		// itself "--". Groups A, A, B give header A, two rows, header B, one row; a group
		// recurring after another gets a second header.
		String lastGroup = "--";
		for(WeatherListData.WeatherCell cell:dataManager.getWeatherListData().getWeatherCells()){
			if(!cell.getGroupName().equals(lastGroup)){
				cellBank.add(new WeatherCellView(context, cell.getGroupName()));
				lastGroup = cell.getGroupName();
			}
			cellBank.add(new WeatherCellView(context, cell, mainActivity));
		}
		
		weatherListView = new ListView(context);
		weatherListView.setBackgroundColor(Color.TRANSPARENT);
		weatherListView.setDivider(null);
		
		
		
		WeatherListAdapter adapter = new WeatherListAdapter();
		weatherListView.setAdapter(adapter);
		
		weatherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map one to one onto cellBank. Type 2 rows open WeatherDeviceActivity
				// with that device's serial, type 4 opens it with no extras, and other rows do
				// nothing.
				if(cellBank.get(position).getType()==2){
					Intent i = new Intent(context, WeatherDeviceActivity.class);
					i.putExtra("serial", cellBank.get(position).getWeatherCell().getSerial());
					startActivity(i);
				}else if(cellBank.get(position).getType()==4){
					startActivity(new Intent(context, WeatherDeviceActivity.class));
				}
				
			}
		});
		
		mainLayout.addView(weatherListView);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mainActivity = activity;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.menu_glance_refresh:
				refreshData();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class WeatherListAdapter extends BaseAdapter{

		public int getCount() {
			return cellBank.size();
		}

		public Object getItem(int position) {
			return cellBank.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the stored view for the position and ignores convertView, so each row keeps its
		 * own view. Type 1 or 3 rows refresh their data, or redraw with it once ready, each time
		 * they are shown.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			WeatherCellView cell = cellBank.get(position);
			cell.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),AbsListView.LayoutParams.MATCH_PARENT));
			
			if(cell.getType()==1 || cell.getType()==3){
				if(!cell.getWeatherCell().hasCellDataReady()){
					cell.refreshData();
				}else{
					cell.updateWeatherData();
				}
			}
			
			return cell;
		}
	
	}
}
