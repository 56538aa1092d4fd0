/*
 * Shows a titled list of a pivot controller's additional parameters. initView inflates the generic
 * table layout and sets the upper-cased title, and setLabelsForUnit fills the rows for a given
 * unit. Each setLabelsForUnit call builds a fresh ExtraDataAdapter and replaces the list's
 * adapter, so only the latest unit is shown.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.archived.ExtraDataAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;

public class ExtraDataView extends LinearLayout {

    public Context mContext;
    public ListView thisList;
    public ExtraDataAdapter thisAdapter;

    public ExtraDataView(Context context) {
        super(context);
        initView(context);
    }

    public ExtraDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;

        View thisView = View.inflate(context, R.layout.view_generic_table_data, this);
        TextView labelTextView = (TextView)thisView.findViewById(R.id.title_label);
        thisList = (ListView)thisView.findViewById(R.id.listView1);

        String extraDataTitle = mContext.getString(R.string.additional_parameters);
        // The title is upper-cased in code, so the string resource can be written in normal case.
        labelTextView.setText(extraDataTitle.toUpperCase());
    }

    public void setLabelsForUnit(PivotController thisUnit) {
        thisAdapter = new ExtraDataAdapter(mContext,
                R.layout.list_item_two_labels_small, thisUnit);
        thisList.setAdapter(thisAdapter);

    }
}
