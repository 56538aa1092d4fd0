/*
 * Shows the weather for one cell of the shared weather list in a vertical layout built in code
 * inside a white ScrollView. onCreate picks the cell from the "serial" intent extra, falling back
 * to the local weather cell, styles the action bar and status bar, then calls refreshData.
 * refreshData appends hourly and daily forecast views and, for cells that are not nearby weather,
 * a precipitation chart and a temperature chart. The two refresh methods swap one chart for a new
 * date range while keeping precipitation above temperature. The Refresh menu item clears the
 * layout and the cell's view data before rebuilding.
 */
package net.renraren.wagnetmobile.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherDataManager;
import net.renraren.wagnetmobile.dataobjects.WeatherListData;
import net.renraren.wagnetmobile.views.WeatherDailyForecastView;
import net.renraren.wagnetmobile.views.WeatherHourlyForecastView;
import net.renraren.wagnetmobile.views.WeatherPrecipitationView;
import net.renraren.wagnetmobile.views.WeatherTemperatureView;

public class WeatherDeviceActivity extends AppCompatActivity {

    private WeatherDataManager dataManager;
    private WeatherTemperatureView temperatureView;
    private WeatherPrecipitationView precipitationView;
    private LinearLayout mainLayout;
    private WeatherListData.WeatherCell weatherCell;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mainLayout);
        setContentView(scrollView);
        // The cast requires the application class to be RenraRenApplication; the data manager is
        // shared through it.
        dataManager = ((RenraRenApplication) getApplicationContext()).weatherDataManager;
        // The cell is looked up by the "serial" extra when extras exist; otherwise, or when the
        // lookup yields null, the next check falls back to the local weather cell.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            weatherCell = dataManager.getWeatherListData().getCellBySerial(extras.getString("serial"));
        }
        if (weatherCell == null) {
            weatherCell = dataManager.getWeatherListData().getLocalWeatherCell();
        }
        final ActionBar actionBar = getSupportActionBar();
        // weatherCell has to be non-null by here, since its alias becomes the title.
        actionBar.setTitle(weatherCell.getAlias());
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        // setStatusBarColor exists only from Lollipop. The colour shows only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }
        refreshData();
    }

    /**
     * Appends views without clearing mainLayout, so a second call without removeAllViews would
     * leave duplicate forecasts and charts.
     */
    public void refreshData() {

        WeatherHourlyForecastView hourlyForecastView = new WeatherHourlyForecastView(this, weatherCell);
        mainLayout.addView(hourlyForecastView);

        WeatherDailyForecastView dailyForecastView = new WeatherDailyForecastView(this, weatherCell);
        mainLayout.addView(dailyForecastView);

        // If it's not nearby weather, then also add the charts
        if (!weatherCell.isNearbyWeather()) {
            // No dates have been picked yet, so the range is left empty
            precipitationView = new WeatherPrecipitationView(this, weatherCell, "", "");
            mainLayout.addView(precipitationView);
            temperatureView = new WeatherTemperatureView(this, weatherCell, "", "");
            mainLayout.addView(temperatureView);
        }
    }

    // Called when a date range has been picked
    public void refreshPrecipitation(String fromDate, String toDate) {

        // Both charts come out and go back in because addView appends at the end. Re-adding them
        // in this order keeps precipitation above temperature while the forecast views stay on
        // top.
        mainLayout.removeView(precipitationView);
        mainLayout.removeView(temperatureView);

        // The ready flag is cleared on the cell before the new view is built with the chosen
        // range.
        weatherCell.setPrecipitationDataReady(false);
        precipitationView = new WeatherPrecipitationView(this, weatherCell, fromDate, toDate);
        mainLayout.addView(precipitationView);
        mainLayout.addView(temperatureView);
    }

    public void refreshTemperature(String fromDate, String toDate) {

        // Same remove-and-re-add order as refreshPrecipitation, so only the temperature view
        // changes while its position stays last.
        mainLayout.removeView(precipitationView);
        mainLayout.removeView(temperatureView);

        weatherCell.setTemperatureDataReady(false);
        temperatureView = new WeatherTemperatureView(this, weatherCell, fromDate, toDate);
        mainLayout.addView(precipitationView);
        mainLayout.addView(temperatureView);
    }

    public LinearLayout getMainLayout() {
        return mainLayout;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // This item is added at runtime with its own listener. Because onMenuItemClick returns
        // true, the click is consumed and never reaches onOptionsItemSelected.
        MenuItem refreshItem = menu.add("Refresh");
        refreshItem.setIcon(R.drawable.refresh_icon);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The order matters: refreshData only appends, so the layout must be emptied
                // first. The cell's cached view data is cleared so the rebuilt views start fresh.
                mainLayout.removeAllViews();
                weatherCell.clearWeatherViewData();
                refreshData();
                return true;
            }
        });
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up finishes this activity rather than starting a parent. The item is still passed to
            // super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
