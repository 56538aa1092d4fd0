/*
 * Builds the dashboard's card and row views entirely in code, with each constructor producing a
 * different kind of cell. The kinds are a timed-command button, a single-sensor card, a
 * label/value list, a pump list, a sensor list with optional ultrasonic widgets and CropLink flow
 * rows, a last-reading line, a relay row and a tappable load-control title. The nested SensorRow
 * draws one white row with an optional icon, a label and a value, and colors the value as a pill
 * when it reads ON or OFF. The nested RelayButton shows a relay's state, registers itself with the
 * owning SerialDeviceAdapter and forwards taps to it; the adapter can later ask it to redraw
 * through updateCurrentImage. Every size and margin is given in dp and goes through setParams and
 * getDIP to become pixels.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.Pump;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.Sensor;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedFrameLayout;
import net.renraren.wagnetmobile.views.widget_views.PKUltrasonicSensorWidgetView;

public class SensorCellView extends LinearLayout
{
    /**
     * Icon edge in dp. It is a float so SensorRow can scale it before truncating: 48 × 0.5 gives a
     * 24 dp row icon and 48 × 0.375 gives an 18 dp lock icon.
     */
    float iconImageSize = 48.0f;
    /**
     * Already in pixels, because getDIP runs here. Field initializers run after the LinearLayout
     * super constructor, so getResources is available. On a display with density 2.0, 95 dp
     * becomes 190 px and the 38 dp height becomes 76 px. RelayButton uses these pixel sizes
     * directly, both for its layout params and for cropping its bitmap.
     */
    int buttonWidth = getDIP(95);
    int buttonHeight = getDIP(38);
    
    /**
     * Builds a 1 dp divider and one large image button. Tapping the button broadcasts a request
     * for the timed-command screen. showButton only decides whether the button is usable: when it
     * is false, the button is disabled and drawn at half opacity.
     */
    public SensorCellView(final Context context, final boolean showButton)
    {
        super(context);
        
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        
        //add a gray line at the top
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        // The divider is 1 dp tall and spans the width, less a 16 dp inset on the left and right.
        addView(lineLayout,setParams(LayoutParams.MATCH_PARENT,getDIP(1),16,0,16,0));
        
        
        RoundedFrameLayout btnView = new RoundedFrameLayout(context);
        // The frame and the button inside it are both 280 × 60 dp, so the button fills its frame
        // exactly. The frame gets 10 dp of space above and below.
        LayoutParams btnViewParams = setParams(getDIP(280), getDIP(60),0,10,0,10);
        addView(btnView,btnViewParams);
        
        
        final ImageButton button = new ImageButton(context);
        // Opaque ARGB color (alpha 0xFF) behind the icon.
        button.setBackgroundColor(0xFF0092CF);
        button.setImageDrawable(context.getResources().getDrawable(R.drawable.time_com_icon));
        btnView.addView(button,setParams( getDIP(280), getDIP(60),0,0,0,0));
        
        // The click listener is attached below in both cases. A disabled view does not deliver
        // clicks, so when showButton is false no broadcast can be sent.
        if(!showButton)
        {
            button.setEnabled(false);
            button.setAlpha(0.5f);
        }
        else
        {
            button.setEnabled(true);
            button.setAlpha(1.0f);
        }
        
        
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The action string comes from a string resource. LocalBroadcastManager delivers
                // the intent only to receivers registered for that action inside this app process.
                // The intent carries no extras, so the receiver must already know which unit it is
                // working on.
                Intent intent = new Intent(context.getString(R.string.kTimedCmdSegueRequestBroadcast));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        
    }
    
    /**
     * Delegates with simplePadding false, so the card wraps its content and keeps 8 dp side
     * margins and 4 dp top and bottom margins.
     */
    public SensorCellView(Context context,Sensor thisSensor)
    {
        this(context,thisSensor,false);
    }
    
    /**
     * Single-sensor card. A top row holds either an icon or a graphic, with the alias and display
     * string beside it. Below it is either one labelled row per measurement or, for a sensor with
     * at most one measurement, a single large centered value.
     */
    public SensorCellView(Context context,Sensor thisSensor,boolean simplePadding)
    {
        super(context);
        
        RoundedFrameLayout mainLayout = new RoundedFrameLayout(context);
        // With simplePadding the card fills its parent with no margins. Otherwise it wraps its
        // content inside 8 dp side margins and 4 dp top and bottom margins. The other card
        // constructors use the same rule.
        if(simplePadding)
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        else
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,4,8,4));

        
        LinearLayout w = new LinearLayout(context);
        w.setOrientation(VERTICAL);
        w.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        mainLayout.addView(w,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        
        
        //add top info row
        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(HORIZONTAL);
        w.addView(topRow,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
        
        //add area below the top row for the readings
        LinearLayout bottomView = new LinearLayout(context);
        bottomView.setOrientation(VERTICAL);
        // The readings area keeps 8 dp side margins and only 3 dp at the bottom, so the last row
        // sits close to the card edge.
        w.addView(bottomView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,8,0,8,3));
        
        //create left icon
        boolean createGraphicView= false;
        // Only tank-style analog types get the graphic: tank monitor, Rochester R3D, eTape and
        // 4–20 mA tank. A plain 4–20 mA input gets it only when isTankMonitor() is true. Every
        // other sensor, digital ones included, falls through to the normal icon.
        if(thisSensor instanceof AnalogSensor)
        {
            AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
            if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_TANK_MONITOR
                    || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_ROCHESTER_R3D
                    || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_E_TAPE_LIQUID_LEVELS
                    || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA_TANK
                    || (thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_420_MA
                    && thisAnalogSensor.isTankMonitor()))
                createGraphicView = true;
        }
        
        
        if(createGraphicView)
        {
            GlanceGraphicView glanceGraphicView = new GlanceGraphicView(context);
            // The unit comes from the application object, not from the sensor.
            // context.getApplicationContext() must therefore be a RenraRenApplication, or this
            // cast throws ClassCastException.
            glanceGraphicView.thisUnit = ((RenraRenApplication)context.getApplicationContext()).getCurrentUnit();
            // Uses the same 48 dp square and 8 dp right margin as the plain icon, so the title
            // column lines up with it in both cases.
            topRow.addView(glanceGraphicView,setParams(getDIP((int)iconImageSize),getDIP((int)iconImageSize),0,0,8,0));
            
        }
        else
        {
            //Normal icon.
            ImageView topImage = new ImageView(context);
            topImage.setImageResource(thisSensor.getSensorImageResource());
            topRow.addView(topImage,setParams(getDIP((int)iconImageSize),getDIP((int)iconImageSize),0,0,8,0));
        }


        //add data for right hand side of view.
        LinearLayout topRightView = new LinearLayout(context);
        topRightView.setOrientation(VERTICAL);
        topRow.addView(topRightView,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0,0,0,0));
        
        TextView mainTitle = new TextView(context);
        mainTitle.setText(thisSensor.alias);
        // setTextAppearance resets color and typeface from the style. It must come before
        // setTypeface and setTextColor, or the bold face and the dark color would be overwritten.
        mainTitle.setTextAppearance(context,android.R.style.TextAppearance_Medium);
        mainTitle.setTypeface(mainTitle.getTypeface(),Typeface.BOLD);
        mainTitle.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        topRightView.addView(mainTitle,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0,0,0,0));
        
        TextView mainSubTitle = new TextView(context);
        // The subtitle comes from the sensor's own display string. It is independent of the value
        // rows below.
        mainSubTitle.setText(thisSensor.getDisplayString(context));
        mainSubTitle.setTextAppearance(context,android.R.style.TextAppearance_Medium);
        mainSubTitle.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        topRightView.addView(mainSubTitle,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0,0,0,0));
        
        
        
        // A sensor with two or more measurement types gets one SensorRow per type. A sensor with
        // zero or one type gets the single large text, which always reads index 0.
        if(thisSensor.getMeasurementTypeArray().size() > 1)
        {
            //one row per measurement
            for(int k = 0;k<thisSensor.getMeasurementTypeArray().size();k++)
            {
                String labelString = thisSensor.getMeasurementTypeString(k);
                
                // Rain sensors (tipping bucket and rain link) reuse measurement indexes with fixed
                // labels. Index 0 is skipped, and indexes 1–3 become 24-hour, week and year. Index
                // 4 is shown only for a tipping bucket whose value is not "N/A". For example, a
                // tipping bucket with five types whose index-4 value is "N/A" gets exactly three
                // rows. Indexes above 4 keep the sensor's own label.
                if(thisSensor instanceof DigitalSensor)
                {
                    DigitalSensor thisDigSensor = (DigitalSensor)thisSensor;
                    if(thisDigSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET || thisDigSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_ICON_LINK_RAIN)
                    {
                        if(k == 0)
                        {
                            continue;
                        }
                        else if(k == 1)
                        {
                            // Builds a label such as "24" plus the localized hour abbreviation,
                            // with no space between them.
                            labelString = "24" + getResources().getString(R.string.hour_abbreviation);
                        }
                        else if(k == 2)
                        {
                            labelString = getResources().getString(R.string.week_title);
                        }
                        else if(k == 3)
                        {
                            labelString = getResources().getString(R.string.year_title);
                        }
                        else if(k == 4)
                        {
                            if(thisDigSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_TIPPING_BUCKET)
                            {
                                // Compares against the literal "N/A" that getCurrentValueString
                                // returns for a missing value. Any other text, "0" included, adds
                                // the previous-day row.
                                if(thisSensor.getCurrentValueString(context,k).equals("N/A") == false)
                                {
                                    labelString = getResources().getString(R.string.previous_day_et_title);
                                }
                                else
                                    continue;
                            }
                            else
                                continue;
                        }
                        
                    }
                }
                
                
                // The value and unit are joined with no separator, so any space must come from the
                // unit string.
                LinearLayout horizView = new SensorRow(context,labelString,thisSensor.getCurrentValueString(context,k) + thisSensor.getMeasurementUnitString(context,k));
                // The rows are stacked with a 5 dp gap below each one.
                bottomView.addView(horizView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,5));
            }
            
        }
        else
        {
            //write out simple text view
            TextView mainContentView = new TextView(context);
            // Starts as the value plus unit at index 0. The pressure-switch and wind-direction
            // branches below replace this text with the non-numeric string.
            mainContentView.setText(thisSensor.getCurrentValueString(context,0) + thisSensor.getMeasurementUnitString(context,0));
            mainContentView.setGravity(Gravity.CENTER);
            mainContentView.setTextAppearance(context,android.R.style.TextAppearance_Large);
            // The value text is black. Only the pressure switch later switches it to green or red.
            mainContentView.setTextColor(Color.BLACK);
            bottomView.addView(mainContentView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,0,8,8));
            
            if(thisSensor instanceof AnalogSensor)
            {
                AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
                
                // The pressure switch shows its non-numeric state. It is green only when that text
                // equals the localized "on" string exactly, and red for anything else, including
                // an empty string.
                if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH)
                {
                    mainContentView.setText(thisSensor.getNonNumericValueString(0));
                    if(thisSensor.getNonNumericValueString(0).equals(getResources().getString(R.string.on)))
                    {
                        mainContentView.setTextColor(context.getResources().getColor(R.color.agsense_green));
                    }
                    else
                    {
                        mainContentView.setTextColor(Color.RED);
                    }
                }
                else if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION)
                {
                    // Wind direction shows text such as a compass point in place of the number,
                    // and keeps the black color.
                    mainContentView.setText(thisSensor.getNonNumericValueString(0));
                }
            }
        }

    }
    
    //////////////////Constructor for label/value cell views.
    public SensorCellView(Context context, ArrayList<HashMap<String, String>> labelArray, String headerTitleString, double placeholder, boolean simplePadding)
    {
        // Label/value card: a bold header followed by one SensorRow per map in labelArray. An
        // empty list yields a header with no rows. The placeholder argument only gives this
        // constructor a distinct signature.
        super(context);
        
        
        RoundedFrameLayout mainLayout = new RoundedFrameLayout(context);
        if(simplePadding)
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        else
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,4,8,4));


        LinearLayout w = new LinearLayout(context);
        w.setOrientation(VERTICAL);

        w.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        mainLayout.addView(w,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        
        //add header
        TextView headerTitle = new TextView(context);
        headerTitle.setText(headerTitleString);
        headerTitle.setTextAppearance(context,android.R.style.TextAppearance_Large);
        headerTitle.setTypeface(headerTitle.getTypeface(),Typeface.BOLD);
        headerTitle.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        headerTitle.setGravity(Gravity.START);
        // setTextAlignment exists only from API 17. Older devices rely on the Gravity.START set
        // just above. The other headers and labels in this class use the same pairing.
        if (Build.VERSION.SDK_INT >= 17) {
            headerTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
        
        w.addView(headerTitle,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
        
        //add top info row
        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(VERTICAL);
        w.addView(topRow,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,0,8,3));
        
        
        //each map holds a single label -> value pair
        for(HashMap<String, String> labelMap : labelArray)
        {
            // Each map must hold at least one entry, and only the first key is used. HashMap
            // iteration order is unspecified, so a map holding several pairs shows one of them,
            // not a chosen one.
            String labelString = (String) labelMap.keySet().toArray()[0];
            String detailString = labelMap.get(labelString);
            
            // Uses the text-only SensorRow, with no icon. The label wraps its content and the
            // value fills the rest of the width.
            SensorRow horizView = new SensorRow(context,labelString,detailString);
            topRow.addView(horizView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,5));
        }
        
    }
    
    public SensorCellView(Context context, ArrayList<Pump> pumpArray, String headerTitleString,int numColumns)
    {
        // Delegates with simplePadding false, so this card also wraps its content inside 8 dp and
        // 4 dp margins.
        this(context,pumpArray,headerTitleString,numColumns,false);
    }
    public SensorCellView(Context context, ArrayList<Pump> pumpArray, String headerTitleString,int numColumns, boolean simplePadding)
    {
        // Pump card: a header, then one row per pump showing its run icon, "Pump <id>", an
        // optional lock icon, and its speed or disabled text.
        super(context);
        
        
        RoundedFrameLayout mainLayout = new RoundedFrameLayout(context);
        if(simplePadding)
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        else
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,4,8,4));


        LinearLayout w = new LinearLayout(context);
        w.setOrientation(VERTICAL);

        w.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        mainLayout.addView(w,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        
        //add header
        TextView headerTitle = new TextView(context);
        headerTitle.setText(headerTitleString);
        headerTitle.setTextAppearance(context,android.R.style.TextAppearance_Large);
        headerTitle.setTypeface(headerTitle.getTypeface(),Typeface.BOLD);
        headerTitle.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        headerTitle.setGravity(Gravity.START);
        if (Build.VERSION.SDK_INT >= 17) {
            headerTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
        
        w.addView(headerTitle,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
        
        //add top info row
        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(VERTICAL);
        w.addView(topRow,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,0,8,3));
        
        
        for(Pump thisPump : pumpArray)
        {
            String valueString = context.getString(R.string.pump_title) + " " + thisPump.getId();
            
            // Casting to int truncates the speed: 73.9 is shown as "73%".
            String valueString2 = (int)thisPump.getSpeed() + "%";
            
            // A disabled pump shows the localized disabled text in place of its speed, whatever
            // that speed is.
            if(!thisPump.getEnabled())
                valueString2 = context.getString(R.string.disabled);
            
            // -1 means no lock icon, because SensorRow adds the secondary image only for ids
            // greater than 0.
            int lockedIconResource = -1;
            if(thisPump.getLocked())
                lockedIconResource = R.drawable.warning_locked;
            
            // Picks the running or stopped small pump icon from getRunning(). Lock and enabled
            // state do not affect this choice.
            int pumpSmallResource = R.drawable.pump_off_small;
            if(thisPump.getRunning())
                pumpSmallResource = R.drawable.pump_on_small;
            
            
            SensorRow horizView = new SensorRow(context,pumpSmallResource,valueString,lockedIconResource,valueString2);
            topRow.addView(horizView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,5));
            
            
        }

        
    }
    
    
    
    
    //////////////////Constructors for sensor cell views.
    public SensorCellView(Context context, ArrayList<Sensor> sensorArray,String headerTitleString,Unit thisUnit,String systemAlias)
    {
        // Delegates with simplePadding false, so the sensor list card wraps its content inside the
        // standard margins.
        this(context,sensorArray,headerTitleString,false,thisUnit,systemAlias);
    }
    
    public SensorCellView(Context context, ArrayList<Sensor> sensorArray,String headerTitleString,boolean simplePadding,Unit thisUnit,String systemAlias)
    {
        // Sensor list card: a header, optional ultrasonic widgets, then rows for each sensor. A
        // CropLink flow meter with one measurement also gets allotment and total rows.
        super(context);
        
        
        RoundedFrameLayout mainLayout = new RoundedFrameLayout(context);
        if(simplePadding)
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        else
            addView(mainLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,4,8,4));

        
        LinearLayout w = new LinearLayout(context);
        w.setOrientation(VERTICAL);

        w.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        mainLayout.addView(w,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        
        //add header
        TextView headerTitle = new TextView(context);
        headerTitle.setText(headerTitleString);
        headerTitle.setTextAppearance(context,android.R.style.TextAppearance_Large);
        headerTitle.setTypeface(headerTitle.getTypeface(),Typeface.BOLD);
        headerTitle.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        headerTitle.setGravity(Gravity.START);
        if (Build.VERSION.SDK_INT >= 17) {
            headerTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
        
        w.addView(headerTitle,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
        
        
        
        
        // systemAlias must not be null. An empty alias skips the widget check, and only an alias
        // equal to the localized ultrasonic-sensor string adds widgets.
        if(systemAlias.length() > 0)
        {
            if(systemAlias.equals(getResources().getString(R.string.pk_ultrasonic_sensor)))
            {
                //one widget per configured analog input
                if(thisUnit.isPkAnalog1)
                {
                    PKUltrasonicSensorWidgetView pkUltrasonicView = new PKUltrasonicSensorWidgetView(context);
                    pkUltrasonicView.sensorIndex = 0;
                    pkUltrasonicView.setUnitandTempUnit(thisUnit);
                    // Added with default params and before topRow, so the widgets sit between the
                    // header and the sensor rows.
                    w.addView(pkUltrasonicView);
                }
                
                if(thisUnit.isPkAnalog2)
                {
                    PKUltrasonicSensorWidgetView pkUltrasonicView = new PKUltrasonicSensorWidgetView(context);
                    pkUltrasonicView.sensorIndex = 1;
                    pkUltrasonicView.setUnitandTempUnit(thisUnit);
                    w.addView(pkUltrasonicView);
                }
            }
        }
        
        //add top info row
        LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(VERTICAL);
        w.addView(topRow,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,0,8,3));
        
        
        for(Sensor thisSensor : sensorArray)
        {
            // Writes into each sensor passed in, so the unit's metric or English choice stays on
            // the Sensor objects after this view is built. It must run before the value and unit
            // strings are read below, because those strings are formatted according to it.
            thisSensor.preferredMeasurementType = thisUnit.shouldDisplayMetricUnits() ? RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC
                    : RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
            
            if(thisSensor.getMeasurementTypeArray().size() > 1)
            {
                for(int k = 0;k< thisSensor.getMeasurementTypeArray().size();k++)
                {

                    // Value and unit, joined with no separator, at measurement index k.
                    String valueString = thisSensor.getCurrentValueString(context,k) + thisSensor.getMeasurementUnitString(context,k);
                    
                    if(thisSensor instanceof AnalogSensor)
                    {
                        AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
                        // For these two types the numeric text is replaced with the sensor's
                        // non-numeric string for the same index k.
                        if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH
                                || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION)
                        {
                            valueString = thisSensor.getNonNumericValueString(k);
                        }
                            
                    }
                    
                    // The default title is "alias - type", for example "Well - Pressure". The flow
                    // rate and flow total types replace the whole title, alias included, with
                    // fixed panel titles.
                    String titleString = thisSensor.alias + " - " + thisSensor.getMeasurementTypeString(k);
                    if (thisSensor.getMeasurementTypeArray().get(k)
                            .equals(RenraRenApplication.measurementType.MEASUREMENT_FLOW_RATE)) {
                        titleString = getContext().getString(R.string.panel_flow_title);
                    }else if (thisSensor.getMeasurementTypeArray().get(k)
                            .equals(RenraRenApplication.measurementType.MEASUREMENT_FLOW_TOTAL_RATE)) {
                        titleString = getContext().getString(R.string.panel_flow_total_title);
                    }
                    
                    // The flush monitor's first measurement is titled by its alias alone. Its
                    // later indexes keep the titles chosen above.
                    if(thisSensor instanceof DigitalSensor)
                    {
                        DigitalSensor thisDigSensor = (DigitalSensor)thisSensor;
                    
                        if(thisDigSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLUSH_MONITOR)
                        {
                            if(k == 0)
                                titleString = thisSensor.alias;
                        }
                    }
                    
                    if(thisSensor instanceof AnalogSensor)
                    {
                        AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
                        // For a thermistor, indexes 1–3 become year-to-date GDD, day minimum and
                        // day maximum. Index 0 keeps "alias - type". These checks come after the
                        // flow check, so they win if both apply.
                        if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_THERMISTOR)
                        {
                            if(k == 1)
                                titleString = getContext().getString(R.string.ytd_gdd_title);
                            else if(k == 2)
                                titleString = getContext().getString(R.string.day_min_title);
                            else if(k == 3)
                                titleString = getContext().getString(R.string.day_max_title);
                        }
                    }
                    
                
                    
                    // Every row of one sensor uses that sensor's own icon. Only the title and
                    // value differ between its rows.
                    SensorRow horizView = new SensorRow(context,thisSensor.getSensorImageResource(),titleString,valueString);
                    topRow.addView(horizView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,5));
                }
            }
            else
            {
                String valueString = thisSensor.getCurrentValueString(context,0) + thisSensor.getMeasurementUnitString(context,0);

                if(thisSensor instanceof AnalogSensor)
                {
                    AnalogSensor thisAnalogSensor = (AnalogSensor)thisSensor;
                    if(thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_PRESSURE_SWITCH
                            || thisAnalogSensor.type == RenraRenApplication.analogSensorType.ANALOG_DAVIS_WIND_DIRECTION)
                    {
                        // Same non-numeric override as in the multi-measurement branch, here
                        // always at index 0.
                        valueString = thisSensor.getNonNumericValueString(0);
                    }
                
                    
                }
                
                // The title adds the input number, so alias "Well" on input 2 reads "Well (2)".
                SensorRow horizView = new SensorRow(context,thisSensor.getSensorImageResource(),thisSensor.alias + " (" + thisSensor.inputNum + ")",valueString);
                topRow.addView(horizView,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,5));

                // Extra rows need both checks: the sensor must be a FlowMeter, which is a kind of
                // DigitalSensor here, and the unit must be a CropLink. A flow meter on any other
                // unit gets only the value row.
                if(thisSensor instanceof DigitalSensor) {
                    if ((thisUnit instanceof CropLink)) {
                        CropLink theCropLink = (CropLink) thisUnit;
                        if (thisSensor instanceof FlowMeter) {
                            FlowMeter theFlowMeter = (FlowMeter) thisSensor;
                            String theFlowTotal = "";
                            // If inputNum is not 1, 2 or 3, theFlowTotal stays "". That is not
                            // null, so the rows are still built. Parsing "" fails, and the total
                            // row is left empty.
                            if (thisSensor.inputNum == 1)
                                theFlowTotal = theCropLink.flowTotal1;
                            else if (thisSensor.inputNum == 2)
                                theFlowTotal = theCropLink.flowTotal2;
                            else if (thisSensor.inputNum == 3)
                                theFlowTotal = theCropLink.flowTotal3;
                            // A null total for the chosen input skips both extra rows entirely.
                            if (theFlowTotal != null) {
                                double doubleTotal = 0;
                                boolean totalParsed = false;
                                try {
                                    // NumberFormat uses the default locale and parses only the
                                    // leading number. With US settings, "1,234.5" gives 1234.5 and
                                    // "12 gal" gives 12. ParseException is thrown only when no
                                    // number starts the text.
                                    doubleTotal = NumberFormat.getInstance().parse(theFlowTotal).doubleValue();
                                    totalParsed = true;
                                } catch (ParseException e) {
                                    // A parse failure is only printed. The total row is still
                                    // added, with an empty value.
                                    System.out.println(e.getMessage());
                                }

                                String theAllotmentValue = "";
                                String theFlowTotalValue = "";
                                // The allotment is filled only when the meter's optional values
                                // contain the unit key. Without that key the allotment row is
                                // added with an empty value.
                                if (theFlowMeter.optionalValuesDictionary.containsKey(context.getString(R.string.unitKey))) {
                                    // Is this DPM ?
                                    if (theFlowMeter.optionalValuesDictionary.get(context.getString(R.string.unitKey)).toString().equals(context.getResources().getString(R.string.dpm))) {
                                        // Input 1 reads yearlyAllotment[0], input 2 reads [1], and
                                        // so on. For drips-per-minute meters, the raw allotment is
                                        // followed by the kdrips suffix.
                                        theAllotmentValue = theCropLink.yearlyAllotment[thisSensor.inputNum - 1] + " " + context.getString(R.string.kdrips);
                                    } else {
                                        // Other meter units pass the allotment, cast to double, to
                                        // the CropLink's metric/English flow conversion.
                                        theAllotmentValue = theCropLink.getMetricConvertedValueFlow(context, (double) theCropLink.yearlyAllotment[thisSensor.inputNum - 1]);
                                    }
                                }

                                // totalParsed keeps a failed parse from showing as 0.0: the total
                                // row stays empty. When it did parse, a DPM total of 1500 is shown
                                // as "1500.0 " followed by the kdrips suffix, because of
                                // double-to-string concatenation.
                                if (totalParsed && theFlowMeter.optionalValuesDictionary.containsKey(context.getString(R.string.unitKey))) {
                                    // Is this DPM ?
                                    if (theFlowMeter.optionalValuesDictionary.get(context.getString(R.string.unitKey)).toString().equals(context.getResources().getString(R.string.dpm))) {
                                        theFlowTotalValue = doubleTotal + " " + context.getString(R.string.kdrips);
                                    } else {
                                        theFlowTotalValue = theCropLink.getMetricConvertedValueFlow(context, doubleTotal);
                                    }
                                }

                                // The "Allotment" and "Total" words are fixed English, not
                                // resources. A sensor "Well" on input 2 gets "Well Allotment (2)"
                                // and then "Well Total (2)", even when their values are empty.
                                SensorRow rowAllotment = new SensorRow(context, thisSensor.getSensorImageResource(), thisSensor.alias + " Allotment (" + thisSensor.inputNum + ")", theAllotmentValue);
                                topRow.addView(rowAllotment, setParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 5));
                                SensorRow rowFlowTotal = new SensorRow(context, thisSensor.getSensorImageResource(), thisSensor.alias + " Total (" + thisSensor.inputNum + ")", theFlowTotalValue);
                                topRow.addView(rowFlowTotal, setParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 5));
                            }
                        }
                    }
                }
            }
            
            
        }
        
    }
    
    public SensorCellView(Context context, Date lastReading,TimeZone currentTimeZone)
    {
        // One centered line reading the localized last-reading title, a colon and a timestamp. A
        // null date gives "--" after the colon.
        super(context);
        
        String dateString = "--";
        
        // Both formatters use the passed time zone, not the device's, so the time shown matches
        // the unit's location.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(currentTimeZone);
        
        DateFormat df2 = DateFormat.getTimeInstance(DateFormat.SHORT);
        df2.setTimeZone(currentTimeZone);
        
        if(lastReading != null)
        {
            // Joins the short date and short time with ", ", for example "3/4/21, 2:05 PM" under
            // US settings.
            dateString = df.format(lastReading) + ", " + df2.format(lastReading);
        }
        
        TextView titleText = new TextView(context);
        titleText.setTextAppearance(context,android.R.style.TextAppearance_Material_Small);
        titleText.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(context.getString(R.string.last_reading_title) + ": " + dateString);
        
        addView(titleText, setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
    }
    
    public SensorCellView(Context context, Relay thisRelay, Relay shadowRelay, boolean firstRelay, SerialDeviceAdapter owningAdapter)
    {
        // One relay row: the title on the start side and a RelayButton on the end side. A top
        // divider is added only for the first relay, while every row adds a bottom divider, so
        // stacked rows share one line between them.
        super(context);
        
        setOrientation(VERTICAL);
        
        if(firstRelay)
        {
            //add top gray line
            LinearLayout lineLayout = new LinearLayout(context);
            lineLayout.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
            addView(lineLayout,setParams(LayoutParams.MATCH_PARENT,getDIP(1),16,0,16,0));
            
        }
        
        
        //add base relay layout
        LinearLayout baseRelayLayout = new LinearLayout(context);
        baseRelayLayout.setOrientation(HORIZONTAL);
        
        addView(baseRelayLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,0,0,0));
        
        //add relay title
        TextView titleText = new TextView(context);
        titleText.setText(thisRelay.alias);
        titleText.setTextAppearance(context,android.R.style.TextAppearance_Medium);
        titleText.setTextColor(getResources().getColor(R.color.agsense_dark_text_color));
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= 17) {
            titleText.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
        // The 26 dp start margin on the title matches the 26 dp end margin on the button, so the
        // row is inset evenly.
        baseRelayLayout.addView(titleText,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,26,0,0,0));
        
        //add relay button 
        RelativeLayout rLayout = new RelativeLayout(context);
        baseRelayLayout.addView(rLayout,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
        
        RelayButton relayButton = new RelayButton(context,thisRelay,shadowRelay,owningAdapter);
        
        // buttonWidth and buttonHeight are already pixels, so they are passed without another
        // getDIP.
        RelativeLayout.LayoutParams relayButtonParams = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
        relayButtonParams.setMargins(getDIP(6), getDIP(10), getDIP(26), getDIP(10));
        
        // From API 17 the button aligns to the parent's end and uses start/end margins, which
        // follow right-to-left layouts. Older devices use only the left/right margins set above,
        // with no alignment rule, so the button stays at the parent's left.
        if(Build.VERSION.SDK_INT >= 17)
        {
            relayButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            relayButtonParams.setMarginEnd(getDIP(26));
            relayButtonParams.setMarginStart(getDIP(6));
        }
        
        rLayout.addView(relayButton,relayButtonParams);
        
        //add bottom gray line
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setBackgroundColor(getResources().getColor(R.color.widget_background_gray));
        addView(lineLayout,setParams(LayoutParams.MATCH_PARENT,getDIP(1),16,0,16,0));

        setGravity(Gravity.CENTER_VERTICAL);
        
        
    }
    
    ///////Widget loadControllerActivity
    public SensorCellView(Context context,final Activity mainActivity)
    {
        // The view is built on the activity, while the text views use the passed context.
        super(mainActivity);
        
        TextView titleText = new TextView(context);
        titleText.setTextAppearance(context,android.R.style.TextAppearance_Material_Medium);
        titleText.setTextColor(context.getResources().getColor(R.color.agsense_dark_text_color));
        titleText.setText(getResources().getString(R.string.load_control_title));
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= 17) {
            titleText.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        }
        
        addView(titleText,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,20,8,8,8));
        
        // Tapping anywhere on the row opens load control. mainActivity must be a GlanceActivity,
        // or the cast throws ClassCastException when the row is tapped.
        this.setOnClickListener(new OnClickListener(){
            
            @Override
            public void onClick(View v) {
                ((GlanceActivity)mainActivity).presentLoadControlActivity();
            }
        
        });
        
    }
    
    /////////////////////////////////
    public class RelayButton extends LinearLayout
    {
        /**
         * thisRelay holds the relay's reported state and tempRelay its paired copy. Whenever their
         * states differ, the button shows a pending change. The adapter can reach both relays
         * through these public fields.
         */
        public Relay thisRelay;
        public Relay tempRelay;
        /**
         * Four drawables: on or off, each in a normal form and a changed form. getCurrentImage
         * picks one of them.
         */
        int onNormalImage = R.drawable.on_switch;
        int offNormalImage = R.drawable.off_switch;
        int onChangeImage = R.drawable.on_change;
        int offChangeImage = R.drawable.off_change;
        /**
         * Set only for relays other than number 5. A relay-5 button keeps it null, and it is never
         * passed to addRelayButton.
         */
        ImageView imageView;
        
        public RelayButton(Context context,Relay inRelay,Relay inAltRelay,final SerialDeviceAdapter owningAdapter)
        {
            super(context);
        
            this.thisRelay = inRelay;
            this.tempRelay = inAltRelay;
            
            //test for 5<->12 button
            if(thisRelay.relayNum == 5)
            {
                String labelString;
                
                // Rounded corners need setBackground, which exists only from API 16. Older devices
                // get a square colored background.
                if (Build.VERSION.SDK_INT >= 16) 
                {
                    GradientDrawable roundedRect = new GradientDrawable();
                    roundedRect.setShape(GradientDrawable.RECTANGLE);
                    roundedRect.setCornerRadius(getDIP(3));
                    
                    if(thisRelay.state == true)
                    {
                        roundedRect.setColor(getResources().getColor(R.color.agsense_green));
                        labelString = getResources().getString(R.string.on).toUpperCase();
                        
                    }
                    else
                    {
                        roundedRect.setColor(Color.RED);
                        labelString = getResources().getString(R.string.off).toUpperCase();
                    }
                    
                    setBackground(roundedRect);
                    
                }
                else
                {
                    if(thisRelay.state == true)
                    {
                        this.setBackgroundColor(getResources().getColor(R.color.agsense_green));
                        labelString = getResources().getString(R.string.on).toUpperCase();

                    }
                    else
                    {
                        this.setBackgroundColor(Color.RED);
                        labelString = getResources().getString(R.string.off).toUpperCase();
                    }
                    
                }
                
                TextView txtHolder = new TextView(context);
                txtHolder.setText(labelString);
                txtHolder.setTextAppearance(context,android.R.style.TextAppearance_Medium);
                txtHolder.setTextColor(Color.WHITE);
                txtHolder.setTypeface(txtHolder.getTypeface(),Typeface.BOLD);
                txtHolder.setGravity(Gravity.CENTER);
                
                addView(txtHolder,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0,8,0,8));
                
            }
            else
            {
                // A momentary relay shows a start icon over a green panel. A cropped green image
                // marks a pending change. If the relay is already on, the button is disabled and
                // not registered with the adapter.
                if(thisRelay.momentaryFlag == true)
                {
                    this.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The listener is set on this button, so v is always this RelayButton
                            // and the cast holds.
                            RelayButton tmpRelayButton = (RelayButton)v;
                                owningAdapter.relaySelected(tmpRelayButton);
                        }
                    
                    });
                    
                    // The rounded background below has no fill, so the color comes from the green
                    // child panel. On API 21+, setClipToOutline clips that panel to the rounded
                    // outline.
                    setBackgroundColor(Color.TRANSPARENT);
                    
                    RelativeLayout rLayout = new RelativeLayout(context);
                    rLayout.setBackgroundColor(getResources().getColor(R.color.agsense_green));
                    addView(rLayout);
                    
                    if (Build.VERSION.SDK_INT >= 16) {
                        GradientDrawable roundedRect = new GradientDrawable();
                        roundedRect.setShape(GradientDrawable.RECTANGLE);
                        roundedRect.setCornerRadius(getDIP(3));
                        
                        
                        setBackground(roundedRect);
                        
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            setClipToOutline(true);
                        }
                        
                    }
        
                    Bitmap thisImage = BitmapFactory.decodeResource(getResources(),R.drawable.green_large_crop);
                    // Takes the top-left buttonWidth × buttonHeight pixels of the decoded image.
                    // The image must be at least that large, or createBitmap throws
                    // IllegalArgumentException.
                    Bitmap tempImage = Bitmap.createBitmap(thisImage,0,0,buttonWidth,buttonHeight);
                    imageView = new ImageView(context);
                    imageView.setImageBitmap(tempImage);
                    // Hidden by default and shown only while thisRelay and tempRelay disagree.
                    // updateCurrentImage toggles it the same way later.
                    imageView.setVisibility(View.INVISIBLE);
                    
                    if(thisRelay.state != tempRelay.state)
                    {
                        imageView.setVisibility(View.VISIBLE);
                    }
                            
                    rLayout.addView(imageView);
                    
                    ImageView overlay = new ImageView(context);
                    overlay.setImageResource(R.drawable.start_icon);
                    
                    RelativeLayout.LayoutParams overParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                    // The start icon fills the panel, less 8 dp top and bottom, and is centered
                    // over the change image.
                    overParams.setMargins(0, getDIP(8), 0,getDIP(8));
                    overParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
                    rLayout.addView(overlay,overParams);
                    
                    // A relay that is already on stays disabled: the power check below never
                    // re-enables it, and it is not registered with the adapter.
                    if(thisRelay.state == true)
                    {
                        this.setEnabled(false);
                        setAlpha(0.5f);
                    }
                    else
                    {
                        owningAdapter.addRelayButton(this);
                    }
                    
                }
                else
                {
                    // A toggle relay shows the on/off switch image from getCurrentImage and
                    // registers with the adapter. Taps are passed to relaySelected.
                    this.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            RelayButton tmpRelayButton = (RelayButton)v;
                                owningAdapter.relaySelected(tmpRelayButton);
                            
                        }
                    
                    });
                    
                    
                    
                    imageView = new ImageView(context);
                    imageView.setImageResource(getCurrentImage());
                    addView(imageView);
                    owningAdapter.addRelayButton(this);
                    
                }
            }
            
            // This check covers every branch, relay 5 included. A unit that is not powered on, or
            // that is behind, dims and disables the button.
            if(!(owningAdapter.thisSerialUnit.power == RenraRenApplication.powerStatus.POWER_ON && owningAdapter.thisSerialUnit.behind == false))
            {
                setAlpha(0.5f);
                this.setEnabled(false);
            }
            else
            {
                //need to check for any available commands that matter.
                if(thisRelay.relayNum != 5 && !owningAdapter.thisSerialUnit.hasAvailableCommandForKey("relays",""+thisRelay.relayNum,"on")
                        && !owningAdapter.thisSerialUnit.hasAvailableCommandForKey("relays",""+thisRelay.relayNum,"off")
                        && !owningAdapter.thisSerialUnit.hasAvailableCommandForKey("relays",""+thisRelay.relayNum,"mo")
                        && !owningAdapter.thisSerialUnit.hasAvailableCommandForKey("outputs_on",""+thisRelay.relayNum, null)
                        && !owningAdapter.thisSerialUnit.hasAvailableCommandForKey("outputs_off",""+thisRelay.relayNum, null))
                {
                    setAlpha(0.5f);
                    this.setEnabled(false);
                }
                else
                {
                    owningAdapter.hasCommandableRelays = true;
                }
            }
            
        }
        
        /**
         * The target state tempRelay chooses on or off, and a mismatch with thisRelay chooses the
         * change form. For example, tempRelay on with thisRelay off gives onChangeImage, and both
         * on gives onNormalImage.
         */
        public int getCurrentImage()
        {
            if(tempRelay.state == true)
            {
                if(thisRelay.state != tempRelay.state)
                    return onChangeImage;
                
                return onNormalImage;
            }
            else
            {
                if(thisRelay.state != tempRelay.state)
                    return offChangeImage;
                
                return offNormalImage;
            }
            
        }
        
        /**
         * Redraws after tempRelay's state changes. A momentary button only shows or hides its
         * change image, while a toggle resets its switch drawable. Relay-5 buttons keep imageView
         * null and are never registered, so this is not meant for them.
         */
        public void updateCurrentImage()
        {
            if(thisRelay.momentaryFlag == true)
            {
                if(thisRelay.state != tempRelay.state)
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.INVISIBLE);
            }
            else
                imageView.setImageResource(getCurrentImage());
        }
    }
    
    /**
     * One white row of a card. It has an icon-plus-label form with an optional second icon, and a
     * text-only form. The value turns into a colored pill when it exactly equals the uppercase on
     * or off text.
     */
    class SensorRow extends LinearLayout
    {
        public SensorRow(Context context,int imageResource,String labelString,String detailString)
        {
            // -1 means no secondary icon.
            this(context,imageResource,labelString,-1,detailString);
        }
        
        public SensorRow(Context context,int imageResource,String labelString,int secondaryImageResource,String detailString)
        {
            super(context);
            
            setGravity(Gravity.CENTER_VERTICAL);
            
            
            // Built on every API level, but only used from API 16, where setBackground exists.
            // Older devices get plain white.
            GradientDrawable roundedRect = new GradientDrawable();
            roundedRect.setShape(GradientDrawable.RECTANGLE);
            roundedRect.setCornerRadius(getDIP(3));
            roundedRect.setColor(Color.WHITE);
            
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(roundedRect);
            }else{
                this.setBackgroundColor(Color.WHITE);
            }
            
            ImageView leftImage = new ImageView(context);
            leftImage.setImageResource(imageResource);
            
            // The icon is 24 dp square (half of iconImageSize), with 8 dp side margins and 5 dp
            // top and bottom margins.
            addView(leftImage,setParams( getDIP((int)(iconImageSize * 0.5)), getDIP((int)(iconImageSize * 0.5)),8,5,8,5));

            TextView textLabel = new TextView(context);
            textLabel.setText(labelString);
            textLabel.setTextAppearance(context,android.R.style.TextAppearance_Small);
            textLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= 17) {
                textLabel.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            }
            addView(textLabel,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT,0,8,8,8));

            // Drawable resource ids are positive, so -1 skips the second icon. Any real id adds it
            // at 18 dp.
            if(secondaryImageResource > 0)
            {
                ImageView secondIconImage = new ImageView(context);
                secondIconImage.setImageResource(secondaryImageResource);
                addView(secondIconImage,setParams( getDIP((int)(iconImageSize * 0.375)), getDIP((int)(iconImageSize * 0.375)),8,8,8,8));
            }
            
            TextView textDetail = new TextView(context);
            textDetail.setText(detailString);
            
            // Only an exact match with the uppercased on or off string makes a pill. "On" in mixed
            // case, "DISABLED" or "73%" are drawn as plain end-aligned text.
            if(detailString.equals(context.getString(R.string.on).toUpperCase()) || detailString.equals(context.getString(R.string.off).toUpperCase()))
            {
                //if on or off
                RelativeLayout rLayout = new RelativeLayout(context);
                rLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                addView(rLayout);
                
                //have rounded rect.
                LinearLayout lLayout = new LinearLayout(context);
                // The pill is 60 dp wide and fills the row height, less 4 dp top and bottom.
                RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(getDIP(60),LayoutParams.MATCH_PARENT);
                
                // Before API 17 there is no end alignment, so the pill sits at the start of its
                // RelativeLayout, right after the label.
                if (Build.VERSION.SDK_INT >= 17) {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                
                rParams.setMargins(getDIP(8), getDIP(4), getDIP(8), getDIP(4));
                rLayout.addView(lLayout,rParams);
                
                if (Build.VERSION.SDK_INT >= 16) {
                    GradientDrawable roundedRect2 = new GradientDrawable();
                    roundedRect2.setShape(GradientDrawable.RECTANGLE);
                    roundedRect2.setCornerRadius(getDIP(3));

                    if(detailString.equals(getResources().getString(R.string.on).toUpperCase()))
                    {
                        // ON uses the on-green color and OFF uses red, matching the check at the
                        // top of this branch.
                        roundedRect2.setColor(getResources().getColor(R.color.agsense_on_green));
                    }
                    else
                    {
                        roundedRect2.setColor(Color.RED);
                    }
                    
                    lLayout.setBackground(roundedRect2);
                    
                }
                else
                {
                    // Before API 16 there is no rounded pill, so the whole row takes the green or
                    // red color instead.
                    if(detailString.equals(getResources().getString(R.string.on).toUpperCase()))
                    {
                        this.setBackgroundColor(getResources().getColor(R.color.agsense_on_green));
                    }
                    else
                    {
                        this.setBackgroundColor(Color.RED);
                    }
                }
                
                // The pill text is white bold and centered, so it stays readable on both the green
                // and the red fill.
                textDetail.setTextAppearance(context,android.R.style.TextAppearance_Small);
                textDetail.setTextColor(Color.WHITE);
                textDetail.setTypeface(textDetail.getTypeface(),Typeface.BOLD);
                textDetail.setGravity(Gravity.CENTER);
                lLayout.addView(textDetail,setParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,0,0,0,0));
                
            }
            else
            {
                //just regular
                textDetail.setTextAppearance(context,android.R.style.TextAppearance_Small);
                // A plain value fills the rest of the row and is aligned to the end, so values
                // line up at the right edge in left-to-right layouts.
                textDetail.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                if (Build.VERSION.SDK_INT >= 17) {
                    textDetail.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                }
                addView(textDetail,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,8,8,8));

            }
        
        }
        
        
        public SensorRow(Context context,String labelString,String detailString)
        {
            // Text-only row with the same white background. The label wraps its text and the value
            // takes the remaining width, aligned to the end.
            super(context);
            
            setGravity(Gravity.CENTER_VERTICAL);
            
            GradientDrawable roundedRect = new GradientDrawable();
            roundedRect.setShape(GradientDrawable.RECTANGLE);
            roundedRect.setCornerRadius(getDIP(3));
            roundedRect.setColor(Color.WHITE);
            
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(roundedRect);
            }else{
                this.setBackgroundColor(Color.WHITE);
            }
            
            TextView textLabel = new TextView(context);
            textLabel.setText(labelString);
            textLabel.setTextAppearance(context,android.R.style.TextAppearance_Small);
            textLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= 17) {
                textLabel.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            }
            addView(textLabel,setParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,8,8,8,8));

            //just regular
            TextView textDetail = new TextView(context);
            textDetail.setText(detailString);
            textDetail.setTextAppearance(context,android.R.style.TextAppearance_Small);
            textDetail.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (Build.VERSION.SDK_INT >= 17) {
                textDetail.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
            }
            addView(textDetail,setParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,8,8,8,8));
            
        }
    }
    
    ////Helper functions//////////
    private LinearLayout.LayoutParams setParams(int width,int height,int sidePaddingLeft,int sidePaddingTop,int sidePaddingRight,int sidePaddingBottom)
    {
        // All four margins are dp values turned into pixels. From API 17 the left and right values
        // are also set as start and end margins, so they swap sides in right-to-left layouts.
        LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(width, height);
        tmpParams.setMargins(getDIP(sidePaddingLeft),getDIP(sidePaddingTop),getDIP(sidePaddingRight),getDIP(sidePaddingBottom));
        if(Build.VERSION.SDK_INT >= 17)
        {
            tmpParams.setMarginStart(getDIP(sidePaddingLeft));
            tmpParams.setMarginEnd(getDIP(sidePaddingRight));
        }
        return tmpParams;
    }
    
    public int getDIP(int x)
    {
        // applyDimension multiplies by the display density, and the cast truncates. At density
        // 1.5, 95 dp gives 142.5, which becomes 142 px, and 3 dp becomes 4 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
    }
}
