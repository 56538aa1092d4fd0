package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.utilities.RoundedLinearLayout;

/** Represents a recurring command.
 *
 */
public class RecurringCommandView
  extends LinearLayout
{
  public Context mContext;
  public RoundedLinearLayout roundedLayout;
  public LinearLayout backgroundLayout;
  public TextView topLabel;
  public TextView bottomLabel;
  public Unit thisUnit;
  public TimedCommand thisCmd;
  
  public RecurringCommandView(Context context)
  {
    super(context);
    
    initView(context);
  }

  public RecurringCommandView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    initView(context);
  }
  
  /** Initialize this view. */
  private void initView(Context context)
  {
    mContext = context;
    
    inflate(context, R.layout.view_recurring_command, this);
    
    roundedLayout = (RoundedLinearLayout) findViewById(R.id.rounded_layout);
    backgroundLayout = (LinearLayout) findViewById(R.id.container_layout);
    topLabel = (TextView) findViewById(R.id.top_label);
    bottomLabel = (TextView) findViewById(R.id.bottom_label);
  }
  
  /**
   * Set the details for this view based on the values in the given timed command.
   * @param thisTimedCommand The timed command.
   * @param unit The unit this command relates to.
   */
  public void setViewFromTimedCommand(TimedCommand thisTimedCommand, Unit unit)
  {
    // A null command only clears the display; thisCmd and thisUnit keep their previous values.
    if (thisTimedCommand != null)
    {
      thisCmd = thisTimedCommand;
      thisUnit = unit;
      
      // Get the command's type
      RenraRenApplication.pendingCommandType cmdType = thisTimedCommand.type;
    
      // Format the command's time in the unit's time zone
      DateFormat shortDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
      // unit must be non-null whenever a command is given. The time is shown in the unit's time
      // zone.
      shortDateFormat.setTimeZone(thisUnit.timezone);
      String dateString = shortDateFormat.format(thisCmd.time);
    
      // Commands other than start-now that aren't tied to a relay only show the time
      if ((cmdType != RenraRenApplication.pendingCommandType.PC_START_NOW) &&
          (thisCmd.relayNum == 0))
      {
        // These commands appear red with only the time; the bottom label is hidden.
        bottomLabel.setVisibility(View.GONE);
        backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_red));
      
        topLabel.setVisibility(View.VISIBLE);
        topLabel.setText(dateString);
      }
      else
      {
        bottomLabel.setVisibility(View.VISIBLE);
        // Only start-now commands are green. Relay commands of other types stay red.
        if (cmdType == RenraRenApplication.pendingCommandType.PC_START_NOW)
        {
          backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_green));
        }
        else
        {
          backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.agsense_light_red));
        }
        
        topLabel.setVisibility(View.VISIBLE);
        topLabel.setText(dateString);

        // The start-side text may be empty. The wait-for-pressure abbreviation is then shown
        // alone; otherwise it is appended after a space.
        String labelContents = thisCmd.startSide.toShortString(mContext, thisUnit.unitType);
        if (thisCmd.waitForPressure == true)
        {
          if (labelContents.equals(""))
          {
            // Just display the wait for pressure string
            labelContents = mContext.getString(R.string.wait_for_pressure_abbreviation);
          }
          else
          {
            // Add the wait for pressure abbreviation at the end to show the user that it's set
            labelContents += " " + mContext.getString(R.string.wait_for_pressure_abbreviation);
          }
        }

        // The relay alias is used only when no start-side or pressure text was produced.
        if (labelContents.equals("") == false)
        {
          bottomLabel.setText(labelContents);
        }
        else
        {
          if (thisCmd.relayNum != 0)
          {
            Relay thisRelay = thisUnit.getRelayByNumber(thisCmd.relayNum);
            // If no relay matches relayNum, the bottom label is hidden.
            if (thisRelay != null)
            {
              bottomLabel.setText(thisRelay.alias);
            }
            else
            {
              bottomLabel.setVisibility(View.GONE);
            }
          }
          else
          {
            // A start-now command with no side, no pressure wait and no relay hides the bottom
            // label.
            bottomLabel.setVisibility(View.GONE);
          }
        }
      }
    }
    else
    {
      // There's no command to show, just clear it out.
      topLabel.setVisibility(View.GONE);
      bottomLabel.setVisibility(View.GONE);
      // A transparent background lets the parent show through while the view is empty.
      backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
    }
  }
}
