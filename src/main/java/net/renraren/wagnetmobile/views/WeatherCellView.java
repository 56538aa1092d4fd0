/*
 * Builds one row of a weather list as an Android view tree in one of three forms: a section header
 * with only a text label, a local-weather card, or a card for a given weather cell that also has a
 * second row of precipitation and irrigation figures. The card constructors build every view
 * through showWeatherCell, with "--" placeholder text and half-transparent icons. refreshData then
 * asks the shared WeatherDataManager to load data and starts a one-second Timer poll.
 * handleDownloadTimer checks the cell for ready data on the timer thread and then posts
 * updateWeatherData to the UI thread, re-arms the timer, or shows the error icon once the retry
 * limit is reached. refreshData and handleDownloadTimer share timeoutCount and downloadPending
 * under the object lock.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

/**
 * Section-header instances never build the card views, so refreshData and updateWeatherData must
 * only be called on instances made by the two card constructors.
 */
public class WeatherCellView extends LinearLayout {

	/**
	 * Values of type. The card constructors set one of the two loading states, and the first
	 * updateWeatherData call turns it into WEATHER or LOCAL; a section header keeps NONE.
	 */
	public static final int NONE = 0;
	public static final int WEATHER_LOADING = 1;
	public static final int WEATHER = 2;
	public static final int LOCAL_LOADING = 3;
	public static final int LOCAL = 4;
	private int type = NONE;
	
	private Activity mainActivity;
    private WeatherDataManager dataManager;
	private WeatherListData.WeatherCell weatherCell;
	/**
	 * Counts one-second polls that found no data yet; handleDownloadTimer raises it from 0 up to
	 * 60 before giving up.
	 */
	private int timeoutCount = 0;
	/**
	 * Set by refreshData and cleared by handleDownloadTimer on success or timeout, so only one
	 * poll chain runs per view at a time.
	 */
	private boolean downloadPending = false;
	
	private double largeLayoutMultiplier = 1.5;
	
	/**
	 * Field initializers run after super(context), so getDIP can already reach getResources here;
	 * these pixel sizes are fixed once, from the display density at construction.
	 */
	private int climateImageWidth = getDIP(72);
	private int climateImageHeight = getDIP(50);
	private int iconWidth = getDIP(18);
	private int iconHeight = getDIP(18);
	private int labelWidth = getDIP(56);

	int defaultClimateImageIcon = R.drawable.weather_default;
	int climateImageIcon = R.drawable.weather_default;
	/**
	 * Drawable ids for the small row icons; showWeatherCell draws each at half alpha until its
	 * value arrives.
	 */
	int currentTempImageIcon = R.drawable.thermo;
	int highLowTempImageIcon = R.drawable.high_low;
	/**
	 * This icon is rotated by the wind direction in degrees when updateWeatherData gets one that
	 * is zero or more.
	 */
	int windImageIcon = R.drawable.north;
	int dayPrecipImageIcon = R.drawable.blank_drop;
	int yearPrecipImageIcon = R.drawable.blank_drop;
	int irrigatedImageIcon = R.drawable.blank_drop;
	int errorImageIcon = R.drawable.yellow_alert;

	/**
	 * These three views are stacked in one RelativeLayout, all centered, so the spinner or the
	 * error icon shows on top of the climate image.
	 */
	private ImageView climateImage;
	private ProgressBar loadingIndicator;
	private ImageView errorImage;
	
	private TextView precipChanceLabel;
	private TextView precipAmountLabel;
	private TextView aliasLabel;
	
	private ImageView currentTempImage;
	private TextView currentTempLabel;
	private ImageView highLowTempImage;
	private TextView highLowTempLabel;
	private ImageView windImage;
	private TextView windLabel;
	private ImageView dayPrecipImage;
	private TextView dayPrecipLabel;
	private ImageView yearPrecipImage;
	private TextView yearPrecipLabel;
	private ImageView irrigatedImage;
	private TextView irrigatedLabel;
	
	//Constructors
	//WeatherCellViews can be used for a specific weather cell, for the local weather cell, or as a widget to layout sections

	//Local weather cell
	public WeatherCellView(Context context, Activity parentActivity) {
		super(context);

		// Kept so timer-thread callbacks can post UI work through runOnUiThread.
		mainActivity = parentActivity;
		type = LOCAL_LOADING;
		// The context passed in must be the RenraRenApplication instance, or this cast throws
		// ClassCastException.
		dataManager = ((RenraRenApplication) getContext()).weatherDataManager;
		// The local form takes its cell from the data manager's list, not from the caller, and it
		// must be set before showWeatherCell reads its alias.
		weatherCell = dataManager.getWeatherListData().getLocalWeatherCell();
		showWeatherCell();
	}
	
	//Section Header
	public WeatherCellView(Context context, String sectionHeader) {
		// No card is built and type stays NONE, so weatherCell, dataManager, mainActivity and
		// every card view field stay null for this form.
		super(context);
		
		TextView sectionHeaderLabel = new TextView(getContext());
		sectionHeaderLabel.setTextAppearance(context, android.R.style.TextAppearance_Large);
		sectionHeaderLabel.setTextColor(Color.BLACK);
		sectionHeaderLabel.setGravity(Gravity.CENTER_VERTICAL);
		sectionHeaderLabel.setText(sectionHeader);
		LayoutParams layoutParams1;
		layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Indents the header 12 dp from the left with 4 dp above and below, against the 10 dp side
		// margins of the cards.
		layoutParams1.setMargins(getDIP(12), getDIP(4), 0, getDIP(4));
		this.addView(sectionHeaderLabel, layoutParams1);
	}
	
	//Weather Cell
	public WeatherCellView(Context context, WeatherListData.WeatherCell weatherCellData, Activity parentActivity) {
		super(context);
		
		mainActivity = parentActivity;
		weatherCell = weatherCellData;
		// WEATHER_LOADING is what makes showWeatherCell add the second row of day, season and
		// irrigated views, which the local form leaves out.
		type = WEATHER_LOADING;
		dataManager = ((RenraRenApplication) getContext()).weatherDataManager;
		showWeatherCell();
	}

	/**
	 * Each call adds another card to this view and points the view fields at the newest children;
	 * the card constructors call it once. It reads weatherCell's alias, so weatherCell must
	 * already be set.
	 */
	public void showWeatherCell() {

		//Card Layout
		LinearLayout cardLinearLayout = new LinearLayout(getContext());
		// The gray outer layout shows only through its children's margins: 10 dp at each side from
		// the params below and the 1 dp bottom margin of the white inner layout, which draws a
		// thin gray line under each card.
		cardLinearLayout.setBackgroundColor(Color.rgb(240, 240, 240));  // Card Edges - Light Gray
		cardLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(getDIP(10), 0, getDIP(10), 0);  // Card list view left and right borders
		this.addView(cardLinearLayout, layoutParams);

		LinearLayout celllLinearLayout = new LinearLayout(getContext());
		celllLinearLayout.setBackgroundColor(Color.WHITE);
		celllLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, getDIP(1));
		cardLinearLayout.addView(celllLinearLayout, layoutParams);

		LinearLayout leftLinearLayout = new LinearLayout(getContext());
		leftLinearLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		celllLinearLayout.addView(leftLinearLayout, layoutParams);
		
		LinearLayout rightLinearLayout = new LinearLayout(getContext());
		rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Leaves a 5 dp gap at the top, right and bottom of the text area; the left gap comes from
		// the climate image's own margins.
		layoutParams.setMargins(0, getDIP(5), getDIP(5), getDIP(5));
		celllLinearLayout.addView(rightLinearLayout, layoutParams);
		
		LinearLayout rightTopLinearLayout = new LinearLayout(getContext());
		rightLinearLayout.addView(rightTopLinearLayout);

		LinearLayout rightBottomLinearLayout = new LinearLayout(getContext());
		rightBottomLinearLayout.setOrientation(LinearLayout.VERTICAL);
		rightLinearLayout.addView(rightBottomLinearLayout);

		LinearLayout rightBottomRowLinearLayout = new LinearLayout(getContext());
		rightBottomRowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightBottomLinearLayout.addView(rightBottomRowLinearLayout);
		
		LinearLayout rightBottomBottomLinearLayout = new LinearLayout(getContext());
		rightBottomBottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, getDIP(5), 0, 0);
		rightBottomLinearLayout.addView(rightBottomBottomLinearLayout, layoutParams);
		
		
		// Climate/Weather Image
		RelativeLayout climateImageLayout = new RelativeLayout(getContext());
		// The left column is as wide as the climate image, since leftLinearLayout wraps its
		// content.
		leftLinearLayout.addView(climateImageLayout, new LinearLayout.LayoutParams(climateImageWidth, climateImageHeight));
		
		climateImage = new ImageView(getContext());
		climateImage.setImageResource(R.drawable.weather_default);
		// Half alpha marks the image as a placeholder; updateWeatherData sets it to 1.0 only when
		// a climate code other than "-1" arrives.
		climateImage.setAlpha(0.5f);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(climateImageWidth, climateImageHeight);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams1.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		climateImageLayout.addView(climateImage, layoutParams1);

		// A ProgressBar is visible by default, so the spinner shows from construction until
		// updateWeatherData or the timeout hides it.
		loadingIndicator = new ProgressBar(getContext());
		loadingIndicator.setIndeterminate(true);
		layoutParams1 = new RelativeLayout.LayoutParams(climateImageWidth, climateImageHeight);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams1.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		climateImageLayout.addView(loadingIndicator, layoutParams1);

		errorImage = new ImageView(getContext());
		errorImage.setImageResource(R.drawable.yellow_alert);
		errorImage.setVisibility(View.INVISIBLE);  // Default to hidden
		// The error icon is half the climate image size in pixels, with integer division: at
		// density 1.5 the 108 x 75 px image gives a 54 x 37 px icon.
		layoutParams1 = new RelativeLayout.LayoutParams(climateImageWidth/2, climateImageHeight/2);
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams1.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
		climateImageLayout.addView(errorImage, layoutParams1);


		// Precipitation Chance / Amount
		LinearLayout precipitationLinearLayout = new LinearLayout(getContext());
		precipitationLinearLayout.setGravity(Gravity.CENTER);
		precipitationLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		leftLinearLayout.addView(precipitationLinearLayout, layoutParams);

		precipChanceLabel = new TextView(getContext());
		precipChanceLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		// The chance label is right-aligned and the amount label left-aligned, so both sit tight
		// against the slash between them.
		precipChanceLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		precipChanceLabel.setText("--");
		precipChanceLabel.setTextColor(Color.BLACK);
		layoutParams = new LinearLayout.LayoutParams(getDIP(60), LayoutParams.MATCH_PARENT);  // Note: You can't center "--" in textview without explicit textview width
		precipitationLinearLayout.addView(precipChanceLabel, layoutParams);
		
		TextView slashLabel = new TextView(getContext());
		slashLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
		slashLabel.setGravity(Gravity.CENTER_VERTICAL);
		slashLabel.setText("/");  // Default to a single slash, no need to add code for a double slash when needed (keep it simple)
		slashLabel.setTextColor(Color.BLACK);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		precipitationLinearLayout.addView(slashLabel, layoutParams);
		
		precipAmountLabel = new TextView(getContext());
		precipAmountLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		precipAmountLabel.setGravity(Gravity.CENTER_VERTICAL);
		precipAmountLabel.setText("--");
		precipAmountLabel.setTextColor(Color.BLACK);
		layoutParams = new LinearLayout.LayoutParams(getDIP(60), LayoutParams.MATCH_PARENT);  // Note: You can't center text in textview without explicit textview width
		precipitationLinearLayout.addView(precipAmountLabel, layoutParams);
		
		// Alias Label
		aliasLabel = new TextView(getContext());
		aliasLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		aliasLabel.setTextColor(Color.rgb(83, 149, 53));  // Brand green
		aliasLabel.setTypeface(aliasLabel.getTypeface(), Typeface.BOLD);
		// The alias is set only here, at build time; updateWeatherData does not change it.
		aliasLabel.setText(weatherCell.getAlias());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		rightTopLinearLayout.addView(aliasLabel, layoutParams);

		// Current Temperature Image/Label
		currentTempImage = new ImageView(getContext());
		currentTempImage.setImageResource(currentTempImageIcon);
		currentTempImage.setAlpha(0.5f);
		layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightBottomRowLinearLayout.addView(currentTempImage, layoutParams);
		// addNewDataLabel returns a label that is not yet attached; the caller adds it with its
		// own width and margin params.
		currentTempLabel = addNewDataLabel();
		layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightBottomRowLinearLayout.addView(currentTempLabel, layoutParams);
		
		// High / Low Temperature Image/Label
		highLowTempImage = new ImageView(getContext());
		highLowTempImage.setImageResource(highLowTempImageIcon);
		highLowTempImage.setAlpha(0.5f);
		layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightBottomRowLinearLayout.addView(highLowTempImage, layoutParams);
		highLowTempLabel = addNewDataLabel();
		layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightBottomRowLinearLayout.addView(highLowTempLabel, layoutParams);
		
		// Wind Speed / Direction Image / Label
		windImage = new ImageView(getContext());
		windImage.setImageResource(windImageIcon);
		windImage.setAlpha(0.5f);
		layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		rightBottomRowLinearLayout.addView(windImage, layoutParams);
		windLabel = addNewDataLabel();
		layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(getDIP(5), 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightBottomRowLinearLayout.addView(windLabel, layoutParams);

		// For the local form this block is skipped, so dayPrecipImage, dayPrecipLabel and the
		// other second-row fields stay null; updateWeatherData reaches them only when type is
		// WEATHER.
		if (type == WEATHER_LOADING) {
			// Day Precipitation Amount Image / Label
			RelativeLayout dayPrecipImageLayout = new RelativeLayout(getContext());
			rightBottomBottomLinearLayout.addView(dayPrecipImageLayout, new LinearLayout.LayoutParams(iconWidth, iconHeight));
			dayPrecipImage = new ImageView(getContext());
			dayPrecipImage.setImageResource(dayPrecipImageIcon);
			dayPrecipImage.setAlpha(0.5f);
			layoutParams1 = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			dayPrecipImageLayout.addView(dayPrecipImage, layoutParams1);
			TextView dayPrecipImageTimeframeLabel = new TextView(getContext());
			// The number is drawn over the drop icon in a layout the size of the icon (18 x 18
			// dp), so a small 8 sp size keeps two digits inside it.
			dayPrecipImageTimeframeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
			dayPrecipImageTimeframeLabel.setGravity(Gravity.CENTER);
			dayPrecipImageTimeframeLabel.setText("24");
			dayPrecipImageTimeframeLabel.setTextColor(Color.BLACK);
			layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			dayPrecipImageLayout.addView(dayPrecipImageTimeframeLabel, layoutParams1);
			dayPrecipLabel = addNewDataLabel();
			layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(getDIP(5), 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			rightBottomBottomLinearLayout.addView(dayPrecipLabel, layoutParams);

			// Year Precipitation Amount Image / Label
			RelativeLayout yearPrecipImageLayout = new RelativeLayout(getContext());
			layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			layoutParams.setMargins(getDIP(5), 0, 0, 0);
			rightBottomBottomLinearLayout.addView(yearPrecipImageLayout, layoutParams);
			yearPrecipImage = new ImageView(getContext());
			yearPrecipImage.setImageResource(yearPrecipImageIcon);
			yearPrecipImage.setAlpha(0.5f);
			layoutParams1 = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			yearPrecipImageLayout.addView(yearPrecipImage, layoutParams1);
			TextView yearPrecipImageTimeframeLabel = new TextView(getContext());
			yearPrecipImageTimeframeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
			yearPrecipImageTimeframeLabel.setGravity(Gravity.CENTER);
			yearPrecipImageTimeframeLabel.setText(R.string.weather_abbreviation_season);
			yearPrecipImageTimeframeLabel.setTextColor(Color.BLACK);
			layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			yearPrecipImageLayout.addView(yearPrecipImageTimeframeLabel, layoutParams1);
			yearPrecipLabel = addNewDataLabel();
			layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(getDIP(5), 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			rightBottomBottomLinearLayout.addView(yearPrecipLabel, layoutParams);

			// Irrigated Amount Image / Label
			RelativeLayout irrigatedImageLayout = new RelativeLayout(getContext());
			layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			layoutParams.setMargins(getDIP(5), 0, 0, 0);
			rightBottomBottomLinearLayout.addView(irrigatedImageLayout, layoutParams);
			irrigatedImage = new ImageView(getContext());
			irrigatedImage.setImageResource(irrigatedImageIcon);
			irrigatedImage.setAlpha(0.5f);
			layoutParams1 = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			irrigatedImageLayout.addView(irrigatedImage, layoutParams1);
			TextView irrigatedImageTimeframeLabel = new TextView(getContext());
			irrigatedImageTimeframeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
			irrigatedImageTimeframeLabel.setGravity(Gravity.CENTER);
			irrigatedImageTimeframeLabel.setText(R.string.weather_abbreviation_irrigated);
			irrigatedImageTimeframeLabel.setTextColor(Color.BLACK);
			layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			irrigatedImageLayout.addView(irrigatedImageTimeframeLabel, layoutParams1);
			irrigatedLabel = addNewDataLabel();
			layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(getDIP(5), 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			rightBottomBottomLinearLayout.addView(irrigatedLabel, layoutParams);
		}
	}
	
	
	/**
	 * Shared style for value labels: one line, ellipsized at the end, so a long value is cut off
	 * within the fixed labelWidth instead of wrapping and making the row taller.
	 */
	public TextView addNewDataLabel() {
		
		TextView newLabel = new TextView(getContext());
		newLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		newLabel.setTextColor(Color.BLACK);
		newLabel.setText("--");
		newLabel.setMaxLines(1);
		newLabel.setEllipsize(TextUtils.TruncateAt.END);
		return newLabel;
	}
	
	/**
	 * Must run on the UI thread; handleDownloadTimer posts it there. A value equal to its
	 * placeholder ("--" text, "-1" climate or a negative wind direction) leaves its icon dim and
	 * its label unchanged, while the precipitation chance, amount and wind speed are written as
	 * they come.
	 */
	public void updateWeatherData() {

		loadingIndicator.setVisibility(View.INVISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
		
		// This switch to the loaded state happens once; later calls find WEATHER or LOCAL and
		// leave the type as it is.
		if (type == WEATHER_LOADING) {
			type = WEATHER;
		} else if (type == LOCAL_LOADING) {
			type = LOCAL;
		}
		
		if (!weatherCell.getCurrentClimate().equals("-1")) {
			climateImage.setImageResource(weatherCell.getClimateImageIcon(weatherCell.getCurrentClimate()));
			climateImage.setAlpha(1.0f);
		}
		
		precipChanceLabel.setText(weatherCell.getPrecipChance());
		precipAmountLabel.setText(weatherCell.getPrecipAmount());
		
		if (!weatherCell.getCurrentTemp().equals("--")) {
			currentTempImage.setAlpha(1.0f);
			currentTempLabel.setText(weatherCell.getCurrentTemp());
		}
		
		// Both ends must be known, and they are joined high first, so 78 and 55 show as "78/55".
		if (!weatherCell.getTempHigh().equals("--") && !weatherCell.getTempLow().equals("--")) {
			highLowTempImage.setAlpha(1.0f);
			highLowTempLabel.setText(weatherCell.getTempHigh() + "/" + weatherCell.getTempLow());
		}
		
		// The direction is used directly as the rotation in degrees on the wind icon.
		if (weatherCell.getWindDirection() >= 0) {
			windImage.setRotation(weatherCell.getWindDirection());
			windImage.setAlpha(1.0f);
		}
		windLabel.setText(weatherCell.getWindSpeed());
		
		// The type check is what keeps the null second-row fields of the local form from being
		// touched.
		if (type == WEATHER) {
			if (!weatherCell.getPrecipDay().equals("--")) {
				dayPrecipImage.setAlpha(1.0f);
				dayPrecipLabel.setText(weatherCell.getPrecipDay());
			}
			
			if (!weatherCell.getPrecipYear().equals("--")) {
				yearPrecipImage.setAlpha(1.0f);
				yearPrecipLabel.setText(weatherCell.getPrecipYear());
			}
			
			if (!weatherCell.getIrrigatedYear().equals("--")) {
				irrigatedImage.setAlpha(1.0f);
				irrigatedLabel.setText(weatherCell.getIrrigatedYear());
			}
		}
	}
	
	/**
	 * Synchronized with handleDownloadTimer because that method runs on a Timer thread and changes
	 * the same two fields.
	 */
	public synchronized void refreshData() {
		
		if (timeoutCount > 0 || downloadPending) {  //Already counting a timeout
			return;
		}

		// The spinner is shown again and any earlier error icon is hidden while the new poll runs.
		loadingIndicator.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
		
		// After the first update the type is WEATHER or LOCAL, so neither load call is made and
		// the poll only watches hasCellDataReady on the existing cell.
		if (type == WEATHER_LOADING) {
			dataManager.loadWeatherCellData(weatherCell);
		} else if (type == LOCAL_LOADING) {
			dataManager.loadLocalWeatherData();
		}
		
		// Resetting the count starts a new poll chain. The guard above holds while a chain is
		// pending.
		timeoutCount = 0;
		downloadPending = true;
		setDownloadTimer();
	}
	
	/**
	 * Runs on the Timer's own thread, so every view change is posted through
	 * mainActivity.runOnUiThread.
	 */
	public synchronized void handleDownloadTimer() {

		// On success the count and pending flag are cleared before the UI update is posted, so a
		// refreshData call can start a new chain right away.
		if (weatherCell.hasCellDataReady()) {
			timeoutCount = 0;
			downloadPending = false;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					updateWeatherData();
				}
			});
		} else if (timeoutCount < 60) {  //give up after 60 seconds
			timeoutCount++;
			setDownloadTimer();
		} else {
			// Clearing the count and pending flag on success or timeout lets the next refreshData
			// call get past its guard.
			timeoutCount = 0;
			downloadPending = false;
			
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					loadingIndicator.setVisibility(View.INVISIBLE);
					errorImage.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Makes a new one-shot Timer, and with it a new background thread, for each poll, firing
	 * handleDownloadTimer after 1000 ms.
	 */
	public void setDownloadTimer() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task lets the Timer's thread end once this task finishes,
				// instead of staying idle until the Timer is collected.
				timer.cancel();
				handleDownloadTimer();
			}
		}, 1000);		
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the same cell object the view reads from, so changes to it show on the next
	 * updateWeatherData call.
	 */
	public WeatherListData.WeatherCell getWeatherCell() {
		return weatherCell;
	}
	
	/**
	 * Converts dp to pixels for the current density, and the cast drops the fraction: 5 dp at
	 * density 1.5 gives 7.5, then 7 px.
	 */
	public int getDIP(int size) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            size,
	            getResources().getDisplayMetrics());
	}
}
