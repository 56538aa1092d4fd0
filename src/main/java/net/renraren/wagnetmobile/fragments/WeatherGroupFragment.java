/*
 * Shows weather groups from a WeatherGroupAdapter in an expandable list kept fully expanded, and
 * any child tap opens the host GlanceActivity's unit screen. Creating the view requests GPS
 * updates and registers a local broadcast receiver. The first fix stops the updates and, if the
 * adapter's local weather data is invalid or over 15 minutes old, runs a
 * RenraRenApplication.LocalWeatherDataRequestTask for the current unit on a new thread. A
 * broadcast with the kWeatherDataBroadcast action copies the application's localWeatherData into
 * the adapter and rebinds the list.
 */
package net.renraren.wagnetmobile.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.WeatherGroupAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class WeatherGroupFragment extends Fragment implements LocationListener {

    public ExpandableListView groupList;
    public GlanceActivity thisActivity;

    public LocationManager locManager;

    /**
     * Survives view recreation: onCreateView builds it only while it is null and otherwise binds
     * the existing one.
     */
    public WeatherGroupAdapter groupAdapter;
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {

        public void onReceive(Context contect, Intent intent) {
            // Only the weather-data action is handled, and the data is read from the application
            // object, not from the intent.
            if (intent.getAction().equals(getActivity().getResources().getString(R.string.kWeatherDataBroadcast))) {
                // update the local weather data
                RenraRenApplication appRef = (RenraRenApplication) WeatherGroupFragment.this.getActivity().getApplicationContext();

                WeatherGroupFragment.this.groupAdapter.localWeatherData = appRef.localWeatherData;
                // Binding the adapter again makes the list redraw with the new data; the loop then
                // expands every group so the list looks as it did after onCreateView.
                WeatherGroupFragment.this.groupList.setAdapter(groupAdapter);
                for (int i = 0; i < WeatherGroupFragment.this.groupAdapter.getGroupCount(); i++) {
                    WeatherGroupFragment.this.groupList.expandGroup(i);
                }
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather_groups, container, false);
        this.groupList = (ExpandableListView) rootView.findViewById(R.id.group_list);
        this.groupList.setGroupIndicator(null);

        if (this.groupAdapter == null) {
            this.groupAdapter = new WeatherGroupAdapter(getActivity());
            this.groupList.setAdapter(this.groupAdapter);
        } else {
            this.groupList.setAdapter(this.groupAdapter);
        }

        // Every group starts expanded; the group click listener below returns true, which consumes
        // the tap, so the user can never collapse a group.
        for (int i = 0; i < this.groupAdapter.getGroupCount(); i++) {
            this.groupList.expandGroup(i);
        }

        this.groupList.setGroupIndicator(null);

        this.groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        this.groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
              // The child position is ignored; every child row opens the same screen.
              WeatherGroupFragment.this.thisActivity.presentWeatherUnitActivity();

                return true;
            }
        });

        this.locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Zero minimum time and distance ask for fixes as often as the GPS provider delivers them;
        // onLocationChanged removes the listener on the first fix it gets.
        this.locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(weatherReceiver, new IntentFilter(getString(R.string.kWeatherDataBroadcast)));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is recreated when the fragment returns from the back stack, so both
        // registrations made in onCreateView end here.
        this.locManager.removeUpdates(this);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(weatherReceiver);
    }


    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlanceActivity; any other activity makes this cast throw
        // ClassCastException.
        this.thisActivity = (GlanceActivity)activity;
    }

    public final void onDetach() {
        super.onDetach();
        if (this.locManager != null) {
            this.locManager.removeUpdates(this);
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(weatherReceiver);
    }

    /**
     * True when the stored data is invalid or its downloadTime is more than 900000 ms old; the
     * location argument is not read. Example: data fetched 10 minutes ago gives 600000, within the
     * limit, so false; 20 minutes gives 1200000, so true.
     */
    public boolean shouldGetLocalWeatherData(Location location) {

        if (!this.groupAdapter.localWeatherData.isValid()) {
            return true;
        }

        // or if the stored data is more than 15 minutes old
        long distance = new Date().getTime() - this.groupAdapter.localWeatherData.downloadTime.getTime();

        // 15 mins is in milliseconds 900000
        if (distance <= 900000) {
            return false;
        }

        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.locManager.removeUpdates(this);

        if (shouldGetLocalWeatherData(location)) {
            RenraRenApplication appRef = (RenraRenApplication) getActivity().getApplicationContext();

            Unit currentUnit = appRef.getCurrentUnit();
            // The request runs on its own thread, off the main thread where this callback is
            // delivered.
            RenraRenApplication.LocalWeatherDataRequestTask task = new RenraRenApplication.LocalWeatherDataRequestTask(currentUnit, location);
            Thread thread = new Thread(task);
            thread.start();
        } else {
            // Fresh data needs no download; the adapter only redraws what it already has.
            this.groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
