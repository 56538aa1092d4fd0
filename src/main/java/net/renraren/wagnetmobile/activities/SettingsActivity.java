package net.renraren.wagnetmobile.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import net.renraren.wagnetmobile.R;

/**
 * Holds the one setting the app reads from the default preferences: usesMetricUnits, which
 * LoginActivity sets from the account at the first login. A change is saved at once, and the unit
 * views read it the next time they draw.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_settings);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox metricCheckBox = (CheckBox) findViewById(R.id.metric_units_checkbox);
        metricCheckBox.setChecked(prefs.getBoolean("usesMetricUnits", false));
        metricCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("usesMetricUnits", isChecked).commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
