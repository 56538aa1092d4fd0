/*
 * Shows a titled list of soil sensors using the generic table layout. The title is set at
 * construction, while the list stays empty until setLabelsForUnit supplies a unit and builds its
 * adapter.
 */
package net.renraren.wagnetmobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SoilSensorsAdapter;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;

public class SoilSensorsView extends LinearLayout {
    public Context mContext;

    public ListView thisList;
    public SoilSensorsAdapter thisAdapter;

    // standard initializers
    public SoilSensorsView(Context context) {
        super(context);
        initView(context);
    }

    public SoilSensorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

        // inflate view from XML layout
        View thisView = inflate(context, R.layout.view_generic_table_data, this);

        TextView thisTitleLabel = (TextView) thisView.findViewById(R.id.title_label);
        thisList = (ListView) thisView.findViewById(R.id.listView1);

        // The no-argument toUpperCase uses the device's default locale.
        thisTitleLabel.setText(mContext.getString(R.string.soil_sensors_title).toUpperCase());
    }

    public void setLabelsForUnit(SerialUnit thisUnit) {
        // Each call builds a new adapter for the given unit and replaces the previous one; rows
        // use the small two-label item layout.
        thisAdapter = new SoilSensorsAdapter(mContext, R.layout.list_item_two_labels_small, thisUnit);
        thisList.setAdapter(thisAdapter);
    }
}
