/*
 * Builds the temperature card: a title, a loading spinner, and an error icon in the same top-right
 * slot. It then shows either the graph and data rows or a timeout error. If the cell's temperature
 * data isn't ready, refreshData asks the application's weatherDataManager to load it. It then
 * polls once a second on a Timer thread, and UI changes go back through the activity's
 * runOnUiThread. Date range changes made in the graph view come back through refreshGraphData and
 * go to the activity.
 */
package net.renraren.wagnetmobile.views;

import android.graphics.Color;
import android.graphics.Typeface;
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
import net.renraren.wagnetmobile.activities.WeatherDeviceActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;

public class WeatherTemperatureView extends RelativeLayout {

  private TextView titleLabel;
  private ProgressBar loadingIndicator;
  private ImageView errorImage;
  /**
   * This is the range passed to loadTemperatureData when refreshData runs.
   */
  String rangeStart = "";
  String rangeEnd = "";

  private WeatherDeviceActivity mainActivity;
  private WeatherListData.WeatherCell weatherCell;
  /**
   * Counts the one-second polls since the last refreshData.
   */
  private int timeoutCount;

  /**
   * Field initializers run after the super(...) call, so getResources() inside getDIP already
   * works here.
   */
  private int climateImageWidth = getDIP(35);
  private int climateImageHeight = getDIP(35);

  private int dataLabelWidth = getDIP(80);
  private int dataLabelHeight = getDIP(40);

  private int red = Color.rgb(255, 69, 50);
  private int blue = Color.rgb(49, 83, 253);
  private int grey = Color.rgb(157, 156, 158);

  public WeatherTemperatureView(WeatherDeviceActivity activity, WeatherListData.WeatherCell weatherCell,
      String rangeStart, String rangeEnd) {
    // Built on the application context. refreshData casts getContext() to RenraRenApplication, which
    // holds only because of this.
    super(activity.getApplicationContext());

    this.mainActivity = activity;
    this.weatherCell = weatherCell;
    this.rangeStart = rangeStart;
    this.rangeEnd = rangeEnd;

    this.setBackgroundColor(Color.rgb(240, 240, 240));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(getDIP(6), getDIP(6), getDIP(6), getDIP(6));
    this.setLayoutParams(layoutParams);

    titleLabel = new TextView(this.getContext());
    titleLabel.setId(View.generateViewId());
    titleLabel.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
    titleLabel.setTextColor(Color.BLACK);
    titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
    titleLabel.setText(R.string.weather_temperature);
    titleLabel.setGravity(Gravity.CENTER_VERTICAL);
    RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, getDIP(35));
    rl_params.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
    this.addView(titleLabel, rl_params);

    this.loadingIndicator = new ProgressBar(getContext());
    loadingIndicator.setIndeterminate(true);
    rl_params = new RelativeLayout.LayoutParams(getDIP(35), getDIP(35));
    // The error image uses the same rules, so it appears exactly where the spinner was.
    rl_params.addRule(ALIGN_PARENT_END);
    rl_params.addRule(CENTER_VERTICAL);
    rl_params.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
    this.addView(loadingIndicator, rl_params);

    this.errorImage = new ImageView(getContext());
    errorImage.setImageResource(R.drawable.yellow_alert);
    errorImage.setVisibility(View.INVISIBLE);
    rl_params = new RelativeLayout.LayoutParams(getDIP(30), getDIP(30));
    rl_params.addRule(ALIGN_PARENT_END);
    rl_params.addRule(CENTER_VERTICAL);
    rl_params.setMargins(getDIP(5), getDIP(5), getDIP(5), getDIP(5));
    this.addView(errorImage, rl_params);

    // Ready data is drawn at once. Otherwise a load starts and the polling decides later between
    // showViews and the error icon.
    if (weatherCell.hasTemperatureDataReady()) {
      this.showViews();
    } else {
      this.refreshData();
    }
  }

  public void showViews() {
    this.removeView(loadingIndicator);

    LinearLayout contentLayout = new LinearLayout(this.getContext());
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    LayoutParams linear_lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    linear_lparams.addRule(RelativeLayout.BELOW, titleLabel.getId());
    this.addView(contentLayout, linear_lparams);

    // The activity, not the application context, is passed because the graph view opens
    // DatePickerDialogs.
    LinearLayout GraphLayout = new WeatherTemperatureGraphView(mainActivity, weatherCell, this);
    GraphLayout.setPadding(getDIP(4), 0, getDIP(4), getDIP(6));
    contentLayout.addView(GraphLayout);

    LinearLayout dateRow = new LinearLayout(this.getContext());
    dateRow.setOrientation(LinearLayout.HORIZONTAL);
    dateRow.setPadding(getDIP(4), 0, getDIP(4), getDIP(6));
    contentLayout.addView(dateRow);

    // Headings and boxes share dataLabelWidth and the same margins, so each value box sits under
    // its heading: high, low, GDD, ET.
    dateRow.addView(getTitleLabel(weatherCell.getHighDate()));
    dateRow.addView(getTitleLabel(weatherCell.getLowDate()));
    dateRow.addView(getTitleLabel(this.getContext().getString(R.string.weather_gdd)));
    dateRow.addView(getTitleLabel(this.getContext().getString(R.string.weather_et)));

    LinearLayout tempRow = new LinearLayout(this.getContext());
    tempRow.setOrientation(LinearLayout.HORIZONTAL);
    tempRow.setPadding(getDIP(4), 0, getDIP(4), getDIP(6));
    contentLayout.addView(tempRow);

    tempRow.addView(getDataBox(red, weatherCell.getHighTemp()));
    tempRow.addView(getDataBox(blue, weatherCell.getLowTemp()));
    tempRow.addView(getDataBox(grey, weatherCell.getGdd()));
    tempRow.addView(getDataBox(grey, weatherCell.getEt()));
  }

  public TextView getTitleLabel(String text) {
    TextView label = new TextView(this.getContext());
    label.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Small);
    label.setText(text);
    label.setGravity(Gravity.CENTER);
    label.setTypeface(Typeface.DEFAULT_BOLD);
    label.setTextColor(Color.BLACK);

    LinearLayout.LayoutParams linear_lparams = new LinearLayout.LayoutParams(dataLabelWidth,
        LayoutParams.WRAP_CONTENT);
    linear_lparams.setMargins(getDIP(2), 0, getDIP(2), 0);
    label.setLayoutParams(linear_lparams);
    return label;
  }

  public LinearLayout getDataBox(int color, String value) {
    LinearLayout dataBox = new LinearLayout(this.getContext());
    dataBox.setBackgroundColor(color);
    LinearLayout.LayoutParams linear_lparams = new LinearLayout.LayoutParams(dataLabelWidth,
        dataLabelHeight);
    linear_lparams.setMargins(getDIP(2), 0, getDIP(2), 0);
    dataBox.setLayoutParams(linear_lparams);
    TextView label = new TextView(this.getContext());
    label.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Small);
    label.setText(value);
    label.setTextColor(Color.WHITE);
    label.setGravity(Gravity.CENTER);
    // The label fills the box, so the text centres within it.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    label.setLayoutParams(params);
    dataBox.addView(label);
    return dataBox;
  }

  public void refreshData() {
    System.out.println("Refreshing temperature data for " + weatherCell.getAlias());
    ((RenraRenApplication) this.getContext()).weatherDataManager.loadTemperatureData(
        weatherCell, rangeStart, rangeEnd);
    // Resetting the counter gives each refresh the full polling window.
    timeoutCount = 0;
    setDownloadTimer();
  }

  /**
   * Runs on the Timer's thread, so every view change is posted through runOnUiThread.
   */
  public void handleDownloadTimer() {
    if (weatherCell.hasTemperatureDataReady()) {
      mainActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showViews();
        }
      });
    } else {
      // A poll reschedules while the count is below 15, so the error appears on the 16th failed
      // check, about 16 seconds after refreshData.
      if (timeoutCount < 15) //15 seconds
      {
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
  }

  public void refreshGraphData(String page_str_start, String page_end) {
    mainActivity.refreshTemperature(page_str_start, page_end);
  }

  /**
   * Each tick uses a new Timer that fires once after 1000 ms.
   */
  public void setDownloadTimer() {
    final Timer t = new Timer();
    t.schedule(new TimerTask() {
      @Override
      public void run() {
        // Cancelling inside the task ends this Timer's thread after its single run.
        t.cancel();
        handleDownloadTimer();
      }
    }, 1000);
  }

  /**
   * Converts dp to pixels for the screen density and truncates the result: 35 dp at density 2.0
   * gives 70 px.
   */
  public int getDIP(int size) {
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
        getResources().getDisplayMetrics());
    return px;
  }
}
