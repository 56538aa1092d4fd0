/*
 * Builds a card showing a weather cell's multi-day forecast: a bold title, a spinner at the right
 * end, and, once data is available, a horizontally scrolling row with one 80dp column per day. The
 * constructor renders straight away when the cell already holds the daily forecast. Otherwise it
 * asks the application's WeatherDataManager to load the forecast and starts polling. Polling uses
 * one-shot timers that each fire after one second and call handleDownloadTimer, which renders,
 * schedules the next timer, or swaps the spinner for an alert icon. Rendering and error display
 * are handed to the UI thread through the activity.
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

public class WeatherDailyForecastView extends RelativeLayout {
	
	// DATA MEMBERS
	// - These should be initialized in the constructor
	private Activity mainActivity;
	/**
	 * The cell is both the data source read by showViews and the readiness flag polled by
	 * handleDownloadTimer.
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
	 * Number of reschedules made by the current polling chain; refreshData resets it to 0.
	 */
	private int timeoutCount;
	
	public WeatherDailyForecastView(Activity mainActivity, WeatherListData.WeatherCell weatherCell) {
		// getContext() is the application context, not the activity. refreshData relies on this
		// when it casts getContext() to RenraRenApplication, and timer callbacks reach the UI thread
		// through mainActivity instead.
		super(mainActivity.getApplicationContext());
		this.mainActivity = mainActivity;
		this.weatherCell = weatherCell;
		
		setBackgroundColor(Color.rgb(240, 240, 240));
		
		// These are LinearLayout params, so the 6dp margins apply when the card is placed inside a
		// LinearLayout.
		LinearLayout.LayoutParams dailyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dailyParams.setMargins(getDIP(6), getDIP(6), getDIP(6), getDIP(6));
		setLayoutParams(dailyParams);
		
		titleLabel = new TextView(getContext());
		// A generated id is required because showViews positions the forecast strip with a BELOW
		// rule that refers to this id.
		titleLabel.setId(View.generateViewId());
		titleLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		titleLabel.setTextColor(Color.BLACK);
		titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
		titleLabel.setText(R.string.weather_daily_forecast);
		titleLabel.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDIP(35));
		lp.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		addView(titleLabel, lp);
		
		loadingIndicator = new ProgressBar(getContext());
		loadingIndicator.setIndeterminate(true);
		lp = new RelativeLayout.LayoutParams(getDIP(35), getDIP(35));
		// The spinner and the error icon share this end-aligned, vertically centred slot. The icon
		// starts invisible and the error path hides the spinner before showing it, so only one is
		// seen.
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
		
		// A cell whose forecast was already fetched is drawn at once, with no download and no
		// timer.
		if (weatherCell.hasDailyForecastReady())
			showViews();
		else
			refreshData();
	}
	
	public void showViews() {
		// Removing the spinner is the only cleanup on the success path; the error icon simply
		// stays invisible.
		removeView(loadingIndicator);
		
		// Create container outline view
		LinearLayout container = new LinearLayout(getContext());
		// The black background shows through the scroll view's 1dp top and bottom margins, drawing
		// thin lines above and below the white strip.
		container.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Anchoring the strip below the title keeps it from overlapping the title row inside this
		// RelativeLayout.
		lp.addRule(RelativeLayout.BELOW, titleLabel.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, 0, getDIP(6));
		addView(container, lp);
		
		// Create container view
		HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llp.setMargins(0, getDIP(1), 0, getDIP(1));
		container.addView(scrollView, llp);
		
		LinearLayout containerView = new LinearLayout(getContext());
		containerView.setBackgroundColor(Color.WHITE);
		containerView.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(containerView);
		
		// Add day sections
		for (WeatherListData.WeatherCell.Day day : weatherCell.getDailyForecast()) {
			LinearLayout dayContainer = new LinearLayout(getContext());
			dayContainer.setOrientation(LinearLayout.VERTICAL);
			containerView.addView(dayContainer, new LinearLayout.LayoutParams(getDIP(80), LayoutParams.FILL_PARENT));
			
			TextView dayTitle = new TextView(getContext());
			dayTitle.setText(day.getTitle());
			dayTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			dayTitle.setGravity(Gravity.CENTER);
			dayTitle.setTextColor(Color.BLACK);
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(dayTitle, lp);
			
			ImageView dayIcon = new ImageView(getContext());
			// The cell maps the day's climate value to a drawable resource id.
			dayIcon.setImageResource(weatherCell.getClimateImageIcon(day.getClimate()));
			llp = new LinearLayout.LayoutParams(climateImageWidth, climateImageHeight);
			llp.gravity = Gravity.CENTER;
			dayContainer.addView(dayIcon, llp);
			
			TextView tempHigh = new TextView(getContext());
			tempHigh.setText(day.getTempHigh());
			tempHigh.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			tempHigh.setGravity(Gravity.CENTER);
			tempHigh.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(tempHigh, lp);
			
			TextView tempLow = new TextView(getContext());
			tempLow.setText(day.getTempLow());
			tempLow.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			tempLow.setGravity(Gravity.CENTER);
			tempLow.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(tempLow, lp);
			
			TextView windSpeed = new TextView(getContext());
			windSpeed.setText(day.getWindSpeed());
			windSpeed.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			windSpeed.setGravity(Gravity.CENTER);
			windSpeed.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(windSpeed, lp);
			
			TextView precipChance = new TextView(getContext());
			precipChance.setText(day.getPrecipChance());
			precipChance.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			precipChance.setGravity(Gravity.CENTER);
			precipChance.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(precipChance, lp);
			
			TextView precipAmount = new TextView(getContext());
			precipAmount.setText(day.getPrecipAmount());
			precipAmount.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			precipAmount.setGravity(Gravity.CENTER);
			precipAmount.setTextColor(Color.rgb(60, 60, 60));
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(getDIP(4), getDIP(4), getDIP(4), getDIP(4));
			dayContainer.addView(precipAmount, lp);
		}
	}
	
	public void refreshData() {
		System.out.println("Refreshing daily forecast for " + weatherCell.getAlias());
		
		// The manager gives the view no completion callback; the view learns the result only by
		// polling hasDailyForecastReady.
		dataManager = ((RenraRenApplication) getContext()).weatherDataManager;
		dataManager.loadDailyForecastData(weatherCell);
		
		// Resetting here gives each refresh a fresh retry budget.
		timeoutCount = 0;
		setDownloadTimer();
	}
	
	// Polls once per scheduled tick until the forecast is ready or the retries run out
	public void handleDownloadTimer() {
		// This runs on the timer's background thread, so view changes are posted through the
		// activity with runOnUiThread. The retry branch touches only timeoutCount and a new timer.
		if (weatherCell.hasDailyForecastReady())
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
		// Each tick creates a new Timer with its own thread. Cancelling it inside the task lets
		// that thread end after this single run instead of staying idle.
		final Timer timer = new Timer(); 
		
		timer.schedule(new TimerTask() { 
			public void run() { 
				timer.cancel();
				handleDownloadTimer();
			} 
		}, 1000);
	}
	
	/**
	 * Despite the parameter name, the input is in density-independent pixels and the result is in
	 * physical pixels. With density 1.5, getDIP(35) computes 52.5, which the cast truncates to 52.
	 */
	public int getDIP(int pixels) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
	}

}
