/*
 * Shows a fixed legend that explains the icons used across the app. onCreate builds every row up
 * front into cellBank, using LegendCell either as a heading (text only) or as an icon beside a
 * label. The rows are grouped as navigation, device status, command panel and sensors. A ListView
 * then shows them through the inner adapter, which returns the prebuilt rows in order. Menu
 * handling only covers the Up button, which closes the screen.
 */
package net.renraren.wagnetmobile.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.views.LegendCell;

public class LegendActivity extends AppCompatActivity {
    /**
     * Prebuilt rows in display order; the adapter reads this list directly, so the order of the
     * add calls below is the order on screen.
     */
    ArrayList<LinearLayout> cellBank = new ArrayList<LinearLayout>();
    ListView legendTable;
    LinearLayout mainLayout;
    /**
     * Public mutable static values; nothing in this file reads them.
     */
    public static int YEAR = 1, DAY = 0;
    public static int IRRIGATED = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.legend_title));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        mActionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.agsense_green)));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }

        // The one-argument getView makes a heading row; the two-argument form takes a drawable id
        // and a label and makes an icon row.
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.legend_title_navigation)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_refresh, getString(R.string.legend_refresh)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.groups, getString(R.string.legend_groups)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_zoom_group, getString(R.string.legend_zoom_group)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_zoom_device, getString(R.string.legend_zoom_device)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_callout_toggle, getString(R.string.legend_callout_toggle)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_config, getString(R.string.legend_config)));
        // The tab rows show the green tab icons next to the text that describes each tab.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.device_icon_green, getString(R.string.legend_device_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.graph_green, getString(R.string.legend_sensors_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.graph_icon_green, getString(R.string.legend_graph_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.info_icon_green, getString(R.string.legend_info_tab)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wait_pressure, getString(R.string.legend_wait_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.time_comm, getString(R.string.legend_timed_command)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.speed_override, getString(R.string.speed_override)));


        //Unit status indicator legend
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.legend_title_device)));

        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_running, getString(R.string.legend_running)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_off, getString(R.string.legend_off)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_idling, getString(R.string.legend_idling)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_comm, getString(R.string.legend_comm)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_sis, getString(R.string.legend_sis)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_auto_reverse, getString(R.string.legend_auto_reverse)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_pressure, getString(R.string.legend_device_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_endgun, getString(R.string.legend_endgun)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_aux, getString(R.string.legend_aux)));
        // Signal and battery use the full-level drawables as examples of the indicator.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.fullsignal, getString(R.string.legend_signal)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.fullbattery, getString(R.string.legend_battery)));


        //Command panel legend
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start, getString(R.string.legend_start)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start_fwd, getString(R.string.legend_start_forward)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_start_rev, getString(R.string.legend_start_reverse)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_stop, getString(R.string.legend_stop)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.legend_timed, getString(R.string.legend_timed_commands_panel)));
        // Rows showing how a sent command and a failed command are marked.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.btn_check_buttonless_on, getString(R.string.legend_command_sent)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.ic_delete, getString(R.string.legend_command_failed)));



        // Heading row for the sensor icons, using the sensors screen title as its text.
        cellBank.add(new LegendCell(getApplicationContext()).getView(getString(R.string.sensors_title)));

        // Kept in a local variable, but used just like the inline instances to build the pressure
        // row.
        LegendCell compassCell = new LegendCell(getApplicationContext());

        cellBank.add(compassCell.getView(R.drawable.pressure, getString(R.string.legend_sensor_pressure)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.water_therm, getString(R.string.legend_sensor_humidity)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.leaf, getString(R.string.legend_sensor_leaf)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.solar, getString(R.string.legend_sensor_radiation)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wind_dir, getString(R.string.legend_sensor_wind_direction)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.therm, getString(R.string.kAnalogThermistor)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.pipe, getString(R.string.legend_sensor_flow)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.wind_speed, getString(R.string.legend_sensor_wind_speed)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.rain_bucket, getString(R.string.legend_sensor_bucket)));
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.et_gauge, getString(R.string.legend_sensor_et)));
        // The gradient box stands for the soil sensor readout.
        cellBank.add(new LegendCell(getApplicationContext()).getView(R.drawable.gradient_box, getString(R.string.legend_sensor_soil)));

        // Built from the application context and used directly as the content view, so no layout
        // file is involved.
        legendTable = new ListView(getApplicationContext());
        legendTable.setBackgroundColor(Color.TRANSPARENT);
        // No divider, so headings and icon rows follow one another with no lines between them.
        legendTable.setDivider(null);
        LegendAdapter adapter = new LegendAdapter();
        legendTable.setAdapter(adapter);

        setContentView(legendTable);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Serves the rows in cellBank by position, with the position as the item id.
     */
    public class LegendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is cellBank's size, so a row added in onCreate appears without any other
            // change.
            return cellBank.size();
        }
        @Override
        public Object getItem(int position) {
            return cellBank.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Ignores the recycled view and returns the same prebuilt row each time, so every
            // position always shows its own fixed row.
            return cellBank.get(i);
        }
    }

}
