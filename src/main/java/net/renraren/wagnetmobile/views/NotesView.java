/*
 * Inflates the shared table layout into itself, sets the title to the uppercased notes string and
 * keeps the list view; the list has no adapter, and shows nothing, until setLabelsForUnit builds a
 * NotesAdapter for a unit.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.NotesAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;

public class NotesView extends LinearLayout {
	
	public Context mContext;
	
	public ListView thisList;
	public NotesAdapter thisAdapter;

	
	public NotesView(Context context) {
		super(context);
		initView(context);
	}

	public NotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// Passing this as the root attaches the inflated views, so findViewById below finds them.
		View.inflate(context, R.layout.view_generic_table_data, this);		

		TextView _label = (TextView) findViewById(R.id.title_label);
		thisList = (ListView) findViewById(R.id.listView1);		
        _label.setText(mContext.getString(R.string.notes_title).toUpperCase());
	}

	public void setLabelsForUnit(Unit selectedUnit) {
		// Each call replaces the previous adapter with a new one for the given unit.
		thisAdapter = new NotesAdapter(mContext, R.layout.list_item_right_image_small, selectedUnit);
		thisList.setAdapter(thisAdapter);
	}

}
