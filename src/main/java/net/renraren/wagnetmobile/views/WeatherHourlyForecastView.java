/*
 * Builds a card showing a weather cell's hourly forecast: a bold title with a spinner at its end,
 * then a horizontally scrolling row of 80dp columns. Each column covers one hour and shows a
 * title, a climate icon, the temperature and the wind speed. If the cell already has hourly data,
 * the constructor renders at once. Otherwise refreshData asks the application's WeatherDataManager
 * to load the data and polls for readiness with one-second one-shot timers. On each tick,
 * handleDownloadTimer renders, retries, or replaces the spinner with an alert icon, posting view
 * changes to the UI thread through the activity.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;

public class WeatherHourlyForecastView extends RelativeLayout {
	
	// DATA MEMBERS
	// - These should be initialized in the constructor
	private Activity mainActivity;
	/**
	 * Polled for readiness on timer threads and read by showViews on the UI thread.
	 */
	private WeatherListData.WeatherCell weatherCell;
	
	// GUI elements
	private TextView titleLabel;
	private ProgressBar loadingIndicator;
	private ImageView errorImage;
	
	// GUI dimension constants
	private int climateImageWidth = getDIP(35);
	private int climateImageHeight = getDIP(35);
	
	// Download state
	private WeatherDataManager dataManager;
	/**
	 * Counts reschedules in the current polling chain.
	 */
	private int timeoutCount;
	
	public WeatherHourlyForecastView(Activity mainActivity, WeatherListData.WeatherCell weatherCell) {
		// The view's context is the application context. refreshData casts it to
		// RenraRenApplication, so an activity must not be passed here.
		super(mainActivity.getApplicationContext());
		this.mainActivity = mainActivity;
		this.weatherCell = weatherCell;
		
		setBackgroundColor(Color.rgb(240, 240, 240));
		
		LinearLayout.LayoutParams hourlyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		hourlyParams.setMargins(getDIP(6), getDIP(6), getDIP(6), getDIP(6));
		setLayoutParams(hourlyParams);
		
		titleLabel = new TextView(getContext());
		titleLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		titleLabel.setTextColor(Color.BLACK);
		titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
		titleLabel.setText(R.string.weather_hourly_forecast);
		titleLabel.setGravity(Gravity.CENTER_VERTICAL);
		// The id must exist before showViews adds its BELOW rule, which is resolved against this
		// id.
		titleLabel.setId(View.generateViewId());
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDIP(35));
		lp.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		addView(titleLabel, lp);
		
		loadingIndicator = new ProgressBar(getContext());
		loadingIndicator.setIndeterminate(true);
		lp = new RelativeLayout.LayoutParams(getDIP(35), getDIP(35));
		// This is the same end slot used by errorImage below. The error path hides the spinner
		// before showing the icon, so the two are never visible together.
		lp.addRule(ALIGN_PARENT_END);
		lp.addRule(CENTER_VERTICAL);
		lp.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		addView(loadingIndicator, lp);
		
		errorImage = new ImageView(getContext());
		errorImage.setImageResource(R.drawable.yellow_alert);
		errorImage.setVisibility(View.INVISIBLE);
		lp = new RelativeLayout.LayoutParams(getDIP(30), getDIP(30));
		lp.addRule(ALIGN_PARENT_END);
		lp.addRule(CENTER_VERTICAL);
		lp.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		addView(errorImage, lp);
		
		// A cell with hourly data already loaded skips the download and the timers entirely.
		if (weatherCell.hasHourlyForecastReady())
			showViews();
		else
			refreshData();
	}
	
	public void showViews() {
		// Only the success path removes the spinner; the failure path just hides it.
		removeView(loadingIndicator);
		
		// Create container
		LinearLayout container = new LinearLayout(getContext());
		// The black shows only as the 1dp bands left by the scroll view's top and bottom margins,
		// framing the white row.
		container.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.BELOW, titleLabel.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, 0, getDIP(6));
		addView(container, lp);
		
		HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llp.setMargins(0, getDIP(1), 0, getDIP(1));
		container.addView(scrollView, llp);
		
		LinearLayout containerView = new LinearLayout(getContext());
		containerView.setBackgroundColor(Color.WHITE);
		containerView.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(containerView);
		
		// Add hour sections
		for (WeatherListData.WeatherCell.Hour hour : weatherCell.getHourlyForecast()) {
			LinearLayout hourContainer = new LinearLayout(getContext());
			hourContainer.setOrientation(LinearLayout.VERTICAL);
			containerView.addView(hourContainer, new LinearLayout.LayoutParams(getDIP(80), LayoutParams.FILL_PARENT));
			
			TextView hourTitle = new TextView(getContext());
			hourTitle.setText(hour.getTitle());
			hourTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			hourTitle.setGravity(Gravity.CENTER);
			hourTitle.setTextColor(Color.BLACK);
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			hourContainer.addView(hourTitle, lp);
			
			ImageView hourIcon = new ImageView(getContext());
			hourIcon.setImageResource(weatherCell.getClimateImageIcon(hour.getClimate()));
			llp = new LinearLayout.LayoutParams(climateImageWidth, climateImageHeight);
			llp.gravity = Gravity.CENTER;
			hourContainer.addView(hourIcon, llp);
			
			TextView temp = new TextView(getContext());
			temp.setText(hour.getTemp());
			temp.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			temp.setGravity(Gravity.CENTER);
			temp.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			hourContainer.addView(temp, lp);
			
			TextView windSpeed = new TextView(getContext());
			windSpeed.setText(hour.getWindSpeed());
			windSpeed.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			windSpeed.setGravity(Gravity.CENTER);
			windSpeed.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			hourContainer.addView(windSpeed, lp);
		}
	}
	
	public void refreshData() {
		System.out.println("Refreshing hourly forecast for " + weatherCell.getAlias());
		
		// Completion is not reported back to this view; readiness is discovered only through the
		// polling started below.
		dataManager = ((RenraRenApplication) getContext()).weatherDataManager;
		dataManager.loadHourlyForecastData(weatherCell);
		
		// Reset so that each refresh gets the full retry budget.
		timeoutCount = 0;
		setDownloadTimer();
	}
	
	// Polls once per scheduled tick until the forecast is ready or the retries run out
	public void handleDownloadTimer() {
		// Executed on the timer thread; only the UI changes are posted to the main thread.
		if (weatherCell.hasHourlyForecastReady())
			mainActivity.runOnUiThread(new Runnable() { public void run() { showViews(); } });
		else if (timeoutCount < 15) {
			timeoutCount++;
			setDownloadTimer();
		} else {
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loadingIndicator.setVisibility(View.INVISIBLE);
					errorImage.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	public void setDownloadTimer() {
		final Timer timer = new Timer(); 
		
		timer.schedule(new TimerTask() { 
			public void run() { 
				// Cancelling its own Timer lets this one-shot timer's thread exit; the next tick
				// gets a fresh Timer.
				timer.cancel();
				handleDownloadTimer();
			} 
		}, 1000);
	}
	
	/**
	 * The parameter is a dp value converted to pixels; at density 3.0, getDIP(35) returns 105.
	 */
	public int getDIP(int pixels) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
	}

}
