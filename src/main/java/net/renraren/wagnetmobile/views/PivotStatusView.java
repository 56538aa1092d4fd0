/*
 * Fills the pivot-status layout from the inherited thisUnit field, choosing for each kind of unit
 * which of several shared label slots is shown. initView inflates the layout and then calls
 * setLabelsForUnit. That method returns at once while thisUnit is null, so it has to be called
 * again once a unit is set. It writes the reading time, power, direction, position, speed,
 * pressure and rate. It then fills the endgun 1 / signal slot, the endgun 2 / battery slot and
 * finally the multiple-endgun row. That last step can hide both earlier slots, so the order of the
 * blocks matters.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.widget_views.WidgetView;

/**
 * A class for displaying a pivot's status information.<br>
 * Subclass of {@link WidgetView}
 *
 */
public class PivotStatusView
  extends WidgetView
{
  public PivotStatusView(Context context)
  {
    super(context);
  }
  
  public PivotStatusView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
   * Initialize this instance
   */
  @Override
  public void initView(Context context)
  {
    super.initView(context);
    // mContext has to be assigned before setLabelsForUnit runs, because every preference, string
    // and color lookup in that method goes through it.
    mContext = context;
    // Inflating with this as the root attaches the layout's children here, which is what lets the
    // later findViewById calls resolve.
    inflate(context, R.layout.view_pivot_status, this);
    
    // Called during construction, when thisUnit may still be null; in that case nothing is written
    // and the layout keeps its default text.
    setLabelsForUnit();
  }

  /**
   * Update all labels on this view with values in the <code>thisUnit</code> object, formatted for the unit's units setting
   */
  public void setLabelsForUnit()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    prefs.getBoolean("usesMetricUnits", false);
    
    // With no unit, every label keeps whatever an earlier call or the layout left in it.
    if (this.thisUnit == null)
    {
      return;
    }
    
    TextView lastReadingLabel = (TextView) this.findViewById(R.id.last_reading_label);
    // Both formatters use the unit's time zone, so the reading shows the unit's local date and
    // time, not the device's. The label comes out as the title, ": ", the SHORT date, ", " and the
    // SHORT time.
    DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    mediumDateFormat.setTimeZone(thisUnit.timezone);
    DateFormat shortDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    shortDateFormat.setTimeZone(thisUnit.timezone);
    
    // With no reading the label is cleared, so text from an earlier call does not stay.
    if (thisUnit.lastReading != null)
    {
      String lastReadingString = mContext.getString(R.string.last_reading_title) + ": " + mediumDateFormat.format(thisUnit.lastReading) + ", " + shortDateFormat.format(thisUnit.lastReading);
      lastReadingLabel.setText(lastReadingString);
    }
    else
    {
      lastReadingLabel.setText("");
    }
    
    TextView powerLabel = (TextView) this.findViewById(R.id.powerLabel);
    String powerString = thisUnit.power.toString(mContext);
    powerLabel.setText(powerString);
    
    TextView directionLabel = (TextView) this.findViewById(R.id.directionLabel);
    String directionString = thisUnit.getDirectionForDisplay().toString(mContext);
    directionLabel.setText(directionString);

    // This one label is shared: circle pivots show their angle string here, and every other
    // lateral type shows the distance covered in the current pass.
    TextView angleLabel = (TextView) this.findViewById(R.id.angleLabel);
    
    // If this is a circle pivot, just show the angle
    if (thisUnit.lateral == RenraRenApplication.lateralType.CIRCLE)
    {
      String angleString = thisUnit.getPivotAngleString();
      angleLabel.setText(angleString);
    }
    else
    {
      // Otherwise, show the distance traveled so far during this pass
      double currentDistance = thisUnit.getCurrDistance();
      
      // Show the distance in meters if the unit displays metric units, in feet otherwise
      String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(mContext);
      String distanceString = null;
      // The pattern rounds to a whole number with grouping separators, so 1234.6 becomes "1,235".
      // The feet unit string is the default and is swapped for meters only when the unit displays
      // metric.
      DecimalFormat df0 = new DecimalFormat("#,##0");
      
      if (thisUnit.shouldDisplayMetricUnits() == true) {
        units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(mContext);
      }
      
      distanceString = df0.format(currentDistance) + " " + units;
      
      angleLabel.setText(distanceString);
    }
    
    TextView speedLabel = (TextView) this.findViewById(R.id.speedLabel);
    String speedString = thisUnit.getSpeedString();
    speedLabel.setText(speedString);
    
    TextView pressureLabel = (TextView) this.findViewById(R.id.pressureLabel);
    String pressureString = thisUnit.getPressureString();
    pressureLabel.setText(pressureString);

    TextView rateLabel = (TextView) this.findViewById(R.id.rateLabel);
    String rateString = thisUnit.getRateString();
    rateLabel.setText(rateString);
    
    TextView endgun1StateLabel = (TextView) this.findViewById(R.id.endgun1StateLabel);
    TextView endgun1TitleLabel = (TextView) this.findViewById(R.id.endgun1TitleLabel);
    ImageView statusImage = (ImageView) this.findViewById(R.id.statusImage);
    // The endgun 1 state and title share this slot with the signal-strength image. Either flag
    // puts the endgun pair here and hides the image; with neither flag the image shows and the
    // pair is hidden.
    if (thisUnit.hasEndgunControl == true || thisUnit.hasEndgunDisplay == true)
    {
      if (thisUnit.endgunState == true)
      {
        endgun1StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
        endgun1StateLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
      }
      else
      {
        endgun1StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
        endgun1StateLabel.setTextColor(Color.RED);
      }
      
      String endgun1Title = mContext.getResources().getString(R.string.endgun_title);
      
      // Titles longer than 6 characters are replaced by the short abbreviation plus "1" so they
      // fit the slot; the endgun 2 titles below allow up to 8.
      if (endgun1Title.length() > 6)
      {
        endgun1Title = mContext.getResources().getString(R.string.endgun_short_abbreviation) + "1";
      }
      
      endgun1TitleLabel.setText(endgun1Title);
      
      endgun1StateLabel.setVisibility(View.VISIBLE);
      endgun1TitleLabel.setVisibility(View.VISIBLE);
      statusImage.setVisibility(View.GONE);
    }
    else
    {
      int imageResource = thisUnit.getImageForSignalStrength();
      statusImage.setImageResource(imageResource);
      
      endgun1StateLabel.setVisibility(View.GONE);
      endgun1TitleLabel.setVisibility(View.GONE);
      statusImage.setVisibility(View.VISIBLE);
    }
    
    TextView endgun2StateLabel = (TextView) this.findViewById(R.id.endgun2StateLabel);
    TextView endgun2TitleLabel = (TextView) this.findViewById(R.id.endgun2TitleLabel);
    TextView trackerBatteryLabel = (TextView) this.findViewById(R.id.trackerBatteryLabel);
    ImageView batteryImage = (ImageView) this.findViewById(R.id.batteryImage);
    // The endgun 2 slot is shared with the battery image and the tracker voltage label. With
    // endgun 2 control, one of three sources fills it, tested in order: the Commander VP wide
    // boundary state (old API only), a Field Commander's relay 2, or the plain endgun 2 state.
    if (thisUnit.hasEndgun2Control == true)
    {
      String endgun2Title = mContext.getResources().getString(R.string.endgun_2_title);
      RenraRenApplication app = (RenraRenApplication) mContext.getApplicationContext();
      
      // Commander VP units on the old API show the wide boundary state as endgun 2
      if (thisUnit.isCommanderVP() == true &&
          app.useNewAPI(RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE, -1) == false)
      {
        // The cast holds because isCommanderVP was checked just above.
        CommanderVP thisCMDVP = (CommanderVP) thisUnit;
        if (thisCMDVP.wideBoundaryState == true)
        {
          endgun2StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
          endgun2StateLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
        }
        else
        {
          endgun2StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
          endgun2StateLabel.setTextColor(Color.RED);
        }
        
        if (endgun2Title.length() > 8)
        {
          endgun2Title = mContext.getResources().getString(R.string.endgun_short_abbreviation) + "2";
        }
        
        endgun2TitleLabel.setText(endgun2Title);

        endgun2StateLabel.setVisibility(View.VISIBLE);
        endgun2TitleLabel.setVisibility(View.VISIBLE);
        batteryImage.setVisibility(View.GONE);
        trackerBatteryLabel.setVisibility(View.GONE);
      }
      else if (thisUnit.isFieldCommander() == true && thisUnit.relay2.disabledFlag == false &&
              (thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER ||
               thisUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP))
      {
        // We'll handle this here as 'endgun 2'
        Relay relay = thisUnit.relay2;
        
        // Relay 2 is used only when it is enabled and its control type is other or pump. Its alias
        // becomes the title with no length limit, unlike the endgun titles.
        if (relay.state == true)
        {
          endgun2StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
          endgun2StateLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
        }
        else
        {
          endgun2StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
          endgun2StateLabel.setTextColor(Color.RED);
        }
        
        endgun2TitleLabel.setText(relay.alias);

        endgun2StateLabel.setVisibility(View.VISIBLE);
        endgun2TitleLabel.setVisibility(View.VISIBLE);
        batteryImage.setVisibility(View.GONE);
        trackerBatteryLabel.setVisibility(View.GONE);
      }
      else
      {
        // Otherwise treat it as a regular endgun 2
        if (thisUnit.endgun2State == true)
        {
          endgun2StateLabel.setText(mContext.getString(R.string.on).toUpperCase());
          endgun2StateLabel.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
        }
        else
        {
          endgun2StateLabel.setText(mContext.getString(R.string.off).toUpperCase());
          endgun2StateLabel.setTextColor(Color.RED);
        }
        
        if (endgun2Title.length() > 8)
        {
          endgun2Title = mContext.getResources().getString(R.string.endgun_short_abbreviation) + "2";
        }
        
        endgun2TitleLabel.setText(endgun2Title);

        endgun2StateLabel.setVisibility(View.VISIBLE);
        endgun2TitleLabel.setVisibility(View.VISIBLE);
        batteryImage.setVisibility(View.GONE);
        trackerBatteryLabel.setVisibility(View.GONE);
      }
    }
    else if (thisUnit.isTrackerSP() == true ||
             thisUnit.isCommanderVP() == true ||
             thisUnit.isIconLink() == true)
    {
      // This cast relies on each of the three unit kinds tested above being a TrackerSP; any other
      // class would throw ClassCastException here.
      TrackerSP track = (TrackerSP) thisUnit;
      
      // The cast to int truncates the voltage, so 12.8 becomes "12" followed by the volt unit
      // string.
      String panelVoltageString = String.valueOf((int) track.panelVoltage) + RenraRenApplication.englishUnitType.ENGLISH_UNIT_VOLT.toString(mContext);
      
      trackerBatteryLabel.setVisibility(View.VISIBLE);
      batteryImage.setVisibility(View.GONE);
      
      trackerBatteryLabel.setText(panelVoltageString);
      
      endgun2StateLabel.setVisibility(View.GONE);
      endgun2TitleLabel.setVisibility(View.GONE);
    }
    else
    {
      // Units in none of the cases above show the battery image, picked from the unit's battery
      // voltage, instead of text.
      trackerBatteryLabel.setVisibility(View.GONE);
      int imageResource = thisUnit.getImageForBatteryVoltage();
      batteryImage.setVisibility(View.VISIBLE);
      batteryImage.setImageResource(imageResource);
      
      endgun2StateLabel.setVisibility(View.GONE);
      endgun2TitleLabel.setVisibility(View.GONE);
    }
    
    TextView multipleEndgun1Label = (TextView) this.findViewById(R.id.multipleEndgun1Label);
    TextView multipleEndgun2Label = (TextView) this.findViewById(R.id.multipleEndgun2Label);
    TextView multipleEndgun3Label = (TextView) this.findViewById(R.id.multipleEndgun3Label);
    TextView multipleEndgun4Label = (TextView) this.findViewById(R.id.multipleEndgun4Label);
    // All four labels are hidden first, so a unit without endgun 3 or 4 control doesn't keep
    // labels made visible by an earlier call.
    multipleEndgun1Label.setVisibility(View.GONE);
    multipleEndgun2Label.setVisibility(View.GONE);
    multipleEndgun3Label.setVisibility(View.GONE);
    multipleEndgun4Label.setVisibility(View.GONE);
    if (thisUnit.hasEndgun3Control == true ||
        thisUnit.hasEndgun4Control == true)
    {
      // In this branch the labels for endguns 1 and 2 are always shown, each green when its state
      // is on and red when off, whatever the unit's endgun 1 or 2 flags say.
      multipleEndgun1Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "1");
      if (thisUnit.endgunState == true)
      {
        multipleEndgun1Label.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
      }
      else
      {
        multipleEndgun1Label.setTextColor(Color.RED);
      }
      multipleEndgun1Label.setVisibility(View.VISIBLE);
      
      multipleEndgun2Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "2");
      if (thisUnit.endgun2State == true)
      {
        multipleEndgun2Label.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
      }
      else
      {
        multipleEndgun2Label.setTextColor(Color.RED);
      }
      multipleEndgun2Label.setVisibility(View.VISIBLE);
      
      multipleEndgun3Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "3");
      if (thisUnit.endgun3State == true)
      {
        multipleEndgun3Label.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
      }
      else
      {
        multipleEndgun3Label.setTextColor(Color.RED);
      }
      // Endgun 3's text and color are set either way, but the label is only visible when the unit
      // has endgun 3 control; endgun 4 works the same way below.
      if (thisUnit.hasEndgun3Control == false)
      {
        multipleEndgun3Label.setVisibility(View.GONE);
      }
      else
      {
        multipleEndgun3Label.setVisibility(View.VISIBLE);
      }
      
      multipleEndgun4Label.setText(mContext.getString(R.string.endgun_short_abbreviation) + "4");
      if (thisUnit.endgun4State == true)
      {
        multipleEndgun4Label.setTextColor(mContext.getResources().getColor(R.color.agsense_dark_green));
      }
      else
      {
        multipleEndgun4Label.setTextColor(Color.RED);
      }
      if (thisUnit.hasEndgun4Control == false)
      {
        multipleEndgun4Label.setVisibility(View.GONE);
      }
      else
      {
        multipleEndgun4Label.setVisibility(View.VISIBLE);
      }
      
      // This overrides the visibility set by both slot blocks above, so the four-label row
      // replaces endgun 1, endgun 2, signal and battery display. Moving this block earlier would
      // let those blocks show their views again.
      endgun1StateLabel.setVisibility(View.GONE);
      endgun1TitleLabel.setVisibility(View.GONE);
      statusImage.setVisibility(View.GONE);
      endgun2StateLabel.setVisibility(View.GONE);
      endgun2TitleLabel.setVisibility(View.GONE);
      batteryImage.setVisibility(View.GONE);
      trackerBatteryLabel.setVisibility(View.GONE);
    }
  }
}
