package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.RelayAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;

/** 
 * A class for displaying a list of relays.
 * 
 *
 */
public class RelayView
  extends LinearLayout
{
  public Context mContext;
  public ListView thisList;
  public RelayAdapter thisAdapter;
  
  public RelayView(Context context)
  {
    super(context);
    
    initView(context);
  }

  public RelayView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    initView(context);
  }
  
  /** Initialize this view. */
  private void initView(Context context)
  {
    mContext = context;
    
    // This generic table layout is shared with RecentCommandsView, and it must contain title_label
    // and listView1.
    inflate(context, R.layout.view_generic_table_data, this);
    
    TextView title = (TextView) findViewById(R.id.title_label);
    thisList = (ListView) findViewById(R.id.listView1);
    
    // The title is upper-cased with the device's default locale.
    title.setText(mContext.getString(R.string.relays_title).toUpperCase());
  }

  /** 
   * Show the relays of the given unit in the list.
   * @param thisUnit The unit.
   */
  public void setLabelsForUnit(Unit thisUnit)
  {
    // Create an instance of the relay table adapter.
    thisAdapter = new RelayAdapter(mContext, R.layout.list_item_subtitle_detail_small, thisUnit);
    
    // Tell the list view about it.
    thisList.setAdapter(thisAdapter);
  }
}
