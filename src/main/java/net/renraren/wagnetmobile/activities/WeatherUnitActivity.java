/*
 * Lists weather for the application's current unit in an always-expanded ExpandableListView fed by
 * a WeatherUnitAdapter. updateUnit re-reads the current unit and starts the hourly and daily
 * weather requests on plain threads, but only for request types the unit has not executed yet. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, repeats
 * updateUnit on each weather data broadcast. It then hands the new unit to the adapter and rebinds
 * the list. Group headers ignore clicks, so groups cannot collapse.
 */
package net.renraren.wagnetmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.WeatherUnitAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class WeatherUnitActivity extends AppCompatActivity {

    public Unit thisUnit;
    public ExpandableListView weatherUnitList;
    public WeatherUnitAdapter weatherUnitAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.kWeatherSection));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }
        setContentView(R.layout.activity_weather_unit);
        // Must run before the subtitle is set, because it assigns thisUnit.
        updateUnit();
        // The font tag colours the subtitle white on the green bar.
        actionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + thisUnit.alias + "</font>"));
        weatherUnitList = (ExpandableListView) findViewById(R.id.weather_unit_list);
        if (weatherUnitAdapter == null) {
            weatherUnitAdapter = new WeatherUnitAdapter(this);
        }
        weatherUnitList.setAdapter(weatherUnitAdapter);
        // Every group starts expanded; together with the group click handler below, the list
        // behaves as a flat sectioned list.
        for (int i = 0; i < weatherUnitAdapter.getGroupCount(); i++) {
            weatherUnitList.expandGroup(i);
        }
        weatherUnitList.setGroupIndicator(null);
        weatherUnitList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, which stops the default collapse.
                return true;
            }
        });

        // Register for weather data updates so the list can be refreshed
        LocalBroadcastManager.getInstance(this).registerReceiver(weatherReceiver, new IntentFilter(getString(R.string.kWeatherDataBroadcast)));
    }

    /**
     * Runs at creation and again on every weather broadcast. The hasExecutedRequest checks in
     * executeDataRequests keep repeated calls from starting the same request type twice for a
     * unit.
     */
    public void updateUnit() {
        thisUnit = ((RenraRenApplication)getApplication()).getCurrentUnit();
        executeDataRequests();
    }

    public void executeDataRequests() {

        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.HOUR_WEATHER_REQUEST)) {
            RenraRenApplication.HourWeatherDataRequestTask thisTask =
                    new RenraRenApplication.HourWeatherDataRequestTask(thisUnit);
            // Each request runs on its own new Thread, so the UI thread does not wait. The
            // activity learns of new data only through the broadcast it listens for.
            new Thread(thisTask).start();
        }

        if (!thisUnit.hasExecutedRequest(RenraRenApplication.requestType.DAY_WEATHER_REQUEST)) {
            RenraRenApplication.DayWeatherDataRequestTask thisTask =
                    new RenraRenApplication.DayWeatherDataRequestTask(thisUnit);
            new Thread(thisTask).start();
        }
    }

    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(getResources().getString(R.string.kWeatherDataBroadcast))) {
                updateUnit();
                // The adapter keeps its own unit reference, so it must be given the freshly read
                // unit. Calling setAdapter again rebuilds the list and resets expansion, which is
                // why every group is expanded again below.
                weatherUnitAdapter.thisUnit = thisUnit;
                weatherUnitList.setAdapter(weatherUnitAdapter);
                for (int i = 0; i < weatherUnitAdapter.getGroupCount(); i++) {
                    weatherUnitList.expandGroup(i);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before super so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weatherReceiver);
        super.onDestroy();
    }
}
