package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

/**
 * Pivot table header.
 * 
 */
public class PivotTableHeaderView
  extends LinearLayout
{
  private Context mContext = null;
  /** The type of pivot table. */
  public RenraRenApplication.pivotTableType type;
  public String unitString;
  public RenraRenApplication.unitTypeNumber unitType;
  
  public PivotTableHeaderView(Context context)
  {
    super(context);
    
    this.mContext = context;
    // At construction type is still null, so initView always inflates the endgun header. setType
    // replaces it later.
    initView(context);
  }

  public PivotTableHeaderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    this.mContext = context;
    initView(context);
  }
  
  /**
   * Initialize this pivot table header.
   * @param context The context.
   */
  public void initView(Context context)
  {
    // A null type falls back to the endgun header instead of reaching the switch.
    if (type == null) {
      inflate(context, R.layout.view_pivot_table_header_endgun, this);
      
      return;
    }
    
    switch (type)
    {
    // All of the pivot table types that include endgun info
    case PIVOT_TABLE_ENDGUN:
    case PIVOT_TABLE_ENDGUN_2:
    case PIVOT_TABLE_ENDGUN_3:
    case PIVOT_TABLE_ENDGUN_4:
    case PIVOT_TABLE_AUX_RELAY_1:
    case PIVOT_TABLE_AUX_RELAY_2:
      inflate(context, R.layout.view_pivot_table_header_endgun, this);
      break;
      
    // Pivot tables that include speed but not rate
    case PIVOT_TABLE_SPEED:
      inflate(context, R.layout.view_pivot_table_header_speed, this);
      break;
    
    // Pivot tables that include rate or depth
    case PIVOT_TABLE_RATE:
    case PIVOT_TABLE_AUXILIARY:
      // A null unitType takes the rate header, like any unit other than Commander VP or Icon Link.
      if (unitType != null &&
          (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
           unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE))
      {
        inflate(context, R.layout.view_pivot_table_header_depth, this);
      }
      else
      {
        inflate(context, R.layout.view_pivot_table_header_rate, this);
      }
      break;
    
    case PIVOT_TABLE_SPEED_RATE:
      inflate(context, R.layout.view_pivot_table_header_speedrate, this);
      break;
    
    case PIVOT_TABLE_BASE_RATE:
      if (unitType != null &&
          unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
        inflate(context, R.layout.view_pivot_table_header_basedepth, this);
      } else {
        inflate(context, R.layout.view_pivot_table_header_baserate, this);
      }
      break;

    case PIVOT_TABLE_VFD:
      {
        // Inflating with this as root returns this, so layout is the header itself. VFD reuses the
        // speed/rate header and relabels two of its columns.
        LinearLayout layout = (LinearLayout) inflate(context, R.layout.view_pivot_table_header_speedrate, this);
        TextView timeUnitLabel = (TextView) layout.findViewById(R.id.textView4);
        String frequencyString = context.getResources().getString(R.string.frequency_hertz);
        timeUnitLabel.setText(frequencyString);
        TextView speedUnitLabel = (TextView) layout.findViewById(R.id.textView5);
        // unitString must be set before the type is applied; if it is null this label shows blank.
        speedUnitLabel.setText(unitString);
      }
      break;
      
    // All other pivot table types use the rate header
    default:
      inflate(context, R.layout.view_pivot_table_header_rate, this);
    }
  }
  
  /**
   * Sets the type of pivot table and updates the header view to show the proper column titles.
   * @param thisType The pivot table type.
   */
  public void setType(RenraRenApplication.pivotTableType thisType)
  {
    // Remove all subviews so we can add the new one
    this.removeAllViews();
    
    // Update the table type
    this.type = thisType;
    
    // Unlike initView, a null thisType is not handled and throws NullPointerException here.
    // unitType must be set beforehand, because the depth variants depend on it.
    switch (this.type)
    {
      // All of the pivot table types that include endgun info
      case PIVOT_TABLE_ENDGUN:
      case PIVOT_TABLE_ENDGUN_2:
      case PIVOT_TABLE_ENDGUN_3:
      case PIVOT_TABLE_ENDGUN_4:
      case PIVOT_TABLE_AUX_RELAY_1:
      case PIVOT_TABLE_AUX_RELAY_2:
        // removeAllViews above matters, since each inflate appends to this view. Without it,
        // headers would stack up.
        inflate(mContext, R.layout.view_pivot_table_header_endgun, this);
        break;

      // Pivot tables that include speed but not rate
      case PIVOT_TABLE_SPEED:
        inflate(mContext, R.layout.view_pivot_table_header_speed, this);
        break;
        
      // Pivot tables that include rate or depth
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_AUXILIARY:
        if (unitType != null &&
            (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
             unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE))
        {
          inflate(mContext, R.layout.view_pivot_table_header_depth, this);
        }
        else
        {
          inflate(mContext, R.layout.view_pivot_table_header_rate, this);
        }
        break;

      case PIVOT_TABLE_SPEED_RATE:
        inflate(mContext, R.layout.view_pivot_table_header_speedrate, this);
        break;
        
      case PIVOT_TABLE_BASE_RATE:
        if (unitType != null &&
            unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)
        {
          inflate(mContext, R.layout.view_pivot_table_header_basedepth, this);
        }
        else
        {
          inflate(mContext, R.layout.view_pivot_table_header_baserate, this);
        }
        break;

      case PIVOT_TABLE_VFD:
        {
          LinearLayout layout = (LinearLayout) inflate(mContext, R.layout.view_pivot_table_header_speedrate, this);
          TextView timeUnitLabel = (TextView) layout.findViewById(R.id.textView4);
          String frequencyString = mContext.getResources().getString(R.string.frequency_hertz);
          timeUnitLabel.setText(frequencyString);
          TextView speedUnitLabel = (TextView) layout.findViewById(R.id.textView5);
          speedUnitLabel.setText(unitString);
        }
        break;

      // All other pivot table types use the rate header
      default:
        inflate(mContext, R.layout.view_pivot_table_header_rate, this);
    }
    
    // Requests a redraw with the newly inflated header.
    this.invalidate();
  }
}
