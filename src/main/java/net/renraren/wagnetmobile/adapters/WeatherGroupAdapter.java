/*
 * Builds an expandable list of weather readings. createWeatherGroups copies the application's user
 * groups into weatherGroups, keeps only units whose weather data is valid and drops groups left
 * empty. When the phone's local weather data is valid, an extra nearby-weather group with one
 * child is placed first, and any other position p maps to weatherGroups entry p - 1;
 * getGroupCount, getChildrenCount, getGroupView, getChildView and isChildSelectable each repeat
 * this same isValid test. Each child row shows the local data or a unit's WeatherData as
 * temperature, high and low, wind, precipitation and a climate icon.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.WeatherData;

public class WeatherGroupAdapter extends BaseExpandableListAdapter {

    // the activity so we can get the views correctly.
    public Activity thisActivity;

    // Local Weather Data (from the cell phone location)
    public WeatherData localWeatherData;

    // Devices each as they belong in a group
    public ArrayList<UnitGroup> weatherGroups = new ArrayList<>();

    // Constructor
    public WeatherGroupAdapter(Activity activity ) {

        thisActivity = activity;

        // Get the application object and local weather data
        RenraRenApplication myApplication = (RenraRenApplication) activity.getApplicationContext();
        // The reference is taken once and must not be null, since the count and view methods call
        // isValid on it without a check; if the application later replaces its object, this
        // adapter keeps the old one.
        localWeatherData = myApplication.localWeatherData;

        // create the weather unit groups
        createWeatherGroups();
    }

    // find the units that have weather data and put them in groups.
    public void createWeatherGroups()
    {
        RenraRenApplication myApplication = (RenraRenApplication) thisActivity.getApplicationContext();
        // With no user groups the method returns early, and weatherGroups keeps its previous
        // content, which is an empty list right after construction.
        if (myApplication.userGroups == null)
            return;

        // A new list is built each time, so a second call replaces the groups rather than
        // appending, and its indices need not match those of userGroups.
        weatherGroups = new ArrayList<>();

        for( int myGroupIndex = 0; myGroupIndex < myApplication.userGroups.size(); myGroupIndex++ )
        {
            UnitGroup myGroup = myApplication.userGroups.get(myGroupIndex);
            // The new group keeps the source group's index and name; only units with valid weather
            // data are added to it below.
            UnitGroup newWeatherGroup = new UnitGroup(thisActivity, myGroup.index);
            newWeatherGroup.name = myGroup.name;

            // add the units to the new array
            for( int groupUnitIndex = 0; groupUnitIndex < myGroup.units.size(); groupUnitIndex++ )
            {
                Unit node = myGroup.units.get(groupUnitIndex);

                // Units are added by reference, so the same Unit objects appear both here and in
                // the application's groups.
                if( node.weatherData.isValid() )
                    newWeatherGroup.units.add(node);
            }

            // Example: group A with two valid units, B with none and C with one gives
            // weatherGroups [A, C].
            if( newWeatherGroup.units.size() > 0 )
            {
                weatherGroups.add(newWeatherGroup);
            }
        }
    }

    @Override
    public void registerDataSetObserver (DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }
    @Override
    public void unregisterDataSetObserver (DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {

        // Continuing the example, valid local data gives 3 groups (nearby, A, C); otherwise there
        // are 2.
        if( localWeatherData.isValid() )
        {
            return( weatherGroups.size() + 1 );
        }
        else
            return( weatherGroups.size() );
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The nearby group always has exactly one child, the local weather row, and in the example
        // position 2 maps to weatherGroups index 1, group C, with one unit.
        if( localWeatherData.isValid() )
        {
            if( groupPosition == 0 )
                return 1;
            else
                return weatherGroups.get(groupPosition - 1).units.size();
        }
        else
        {
            return weatherGroups.get(groupPosition).units.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0 and hasStableIds is false, so the ids do not identify
        // rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // inflate the view
        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();
        // A new header view is inflated on each call, and only its group name is set.
        View rowView = layoutInflater.inflate(R.layout.unit_adapter_group, parent, false);
        TextView label = (TextView) rowView.findViewById( R.id.groupName );

        // for normal locations
        if( localWeatherData.isValid() )
        {
            // get the correct group
            if( groupPosition == 0 )
            {
                label.setText( thisActivity.getString(R.string.nearby_weather_title));
            }
            else {
                UnitGroup ug = weatherGroups.get(groupPosition - 1 );
                label.setText( ug.name );
            }

        }
        else {
            UnitGroup ug = weatherGroups.get(groupPosition);
            label.setText( ug.name );
        }

        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // inflate the view
        LayoutInflater layoutInflater = thisActivity.getLayoutInflater();
        View rowView = layoutInflater.inflate(R.layout.list_item_weather, parent, false);

        // get the weather fields to fill
        TextView aliasLabel = (TextView) rowView.findViewById( R.id.alias_label );
        TextView currentTempLabel = (TextView)rowView.findViewById( R.id.current_temp_label);
        TextView highLowTempLabel = (TextView)rowView.findViewById( R.id.high_low_temp_label);
        ImageView windDirectionImage = (ImageView)rowView.findViewById( R.id.wind_direction_icon);
        TextView windSpeedLabel = (TextView)rowView.findViewById( R.id.wind_speed_label);
        TextView precipDayLabel = (TextView)rowView.findViewById( R.id.day_precip_label );
        TextView precipYearLabel = (TextView)rowView.findViewById( R.id.year_precip_label );
        TextView irrYearLabel = (TextView)rowView.findViewById( R.id.year_irrigated_label);
        TextView precipChanceLabel = (TextView)rowView.findViewById( R.id.precip_chance_label);
        ImageView climateStateImage = (ImageView)rowView.findViewById(R.id.climate_icon);

        WeatherData weatherData;

        // for normal locations
        if( localWeatherData.isValid() )
        {
            // get the correct group
            if( groupPosition == 0 )
            {
                // The local row is labeled with the data's locationName, while unit rows use the
                // unit's alias.
                weatherData = localWeatherData;
                aliasLabel.setText( weatherData.locationName);
            }
            else {
                UnitGroup ug = weatherGroups.get(groupPosition - 1);
                Unit node = ug.units.get(childPosition);
                weatherData = node.weatherData;
                aliasLabel.setText( node.alias );
            }

        }
        else {
            UnitGroup ug = weatherGroups.get(groupPosition);
            Unit node = ug.units.get(childPosition);
            weatherData = node.weatherData;
            aliasLabel.setText( node.alias );
        }

        // now fill in all the fields
        DecimalFormat formatter = new DecimalFormat("#,##0");

        currentTempLabel.setText( weatherData.getCurrentTempDisplayString());
        // Whole numbers with grouping, so a high of 72.6 and a low of 58.2 show as 73° and 58°
        // joined by a slash.
        String tmpStr = formatter.format(weatherData.getForecastTempHigh()) + "\u00B0";
        String tmpStr2 =  formatter.format(weatherData.getForecastTempLow()) + "\u00B0";
        highLowTempLabel.setText( tmpStr + "/" + tmpStr2);

        double direction = weatherData.currentWindDirection;
        // The wind direction value selects the arrow drawable through getImageForWindDirection.
        int imageID = weatherData.getImageForWindDirection(direction);
        windDirectionImage.setImageResource(imageID);

        windSpeedLabel.setText(weatherData.getCurrentWindSpeedDisplayString());

        precipDayLabel.setText( weatherData.getPastPrecipDayDisplayString());
        precipYearLabel.setText( weatherData.getPastPrecipYearDisplayString());
        irrYearLabel.setText( weatherData.getPastIrrigatedYearDisplayString());

        // A 40 percent chance shows as 40% followed by a slash and the forecast amount string.
        String precipChanceStr = formatter.format(weatherData.forecastPrecipChance) + "%";
        precipChanceLabel.setText( precipChanceStr + "/" + weatherData.getForecastPrecipAmountDisplayString());

        // Get the climate state icon
        climateStateImage.setImageResource(weatherData.currentClimateState.getImageResource());

        // Give the last row a small bottom margin
        LinearLayout contentLayout = (LinearLayout) rowView.findViewById( R.id.content_layout );
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        // Get the conversion for 1.5 dp.
        int bottomMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, thisActivity.getResources().getDisplayMetrics());
        // applyDimension scales by display density and the cast truncates, so 1.5dp is 3px at
        // density 2.0 and 2px at density 1.5 (2.25 truncated).
        if(isLastChild)
        {
            layoutParams.setMargins(0, 0, 0, bottomMarginPx);
            contentLayout.setLayoutParams(layoutParams);
        }
        else{

            // Rows that are not last get a zero bottom margin, so only the last child in each
            // group carries the extra spacing.
            layoutParams.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(layoutParams);
        }

        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // When local data is valid, group 0's nearby weather row cannot be selected; every unit
        // row can.
        if( !localWeatherData.isValid() || groupPosition != 0 )
        {
            return true;
        }
        else
            return false;
    }
}
