/*
 * Shows a titled list of a unit's active commands. initView inflates a generic table layout and
 * sets the header to the upper-cased active-commands string. setLabelsForUnit then builds an
 * ActiveCommandsAdapter for the given Unit and attaches it to the list.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.archived.ActiveCommandsAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class ActiveCommandsView extends LinearLayout {

	public Context mContext;
	public ListView thisList;
	public ActiveCommandsAdapter thisAdapter;
	
	public ActiveCommandsView(Context context) {
		super(context);
		initView(context);
	}
	
	public ActiveCommandsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		View.inflate(context, R.layout.view_generic_table_data, this);
		TextView header = (TextView)findViewById(R.id.title_label);
		thisList = (ListView)findViewById(R.id.listView1);
		header.setText(mContext.getString(R.string.active_commands).toUpperCase());
	}
	
	public void setLabelsForUnit(Unit thisUnit) {
		// Each call creates a new adapter, replacing any earlier one on the list.
		thisAdapter = new ActiveCommandsAdapter(mContext, R.layout.list_item_two_labels_small, thisUnit);
		thisList.setAdapter(thisAdapter);
	}
}
