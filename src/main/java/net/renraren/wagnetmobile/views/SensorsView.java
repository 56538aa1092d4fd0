/*
 * Builds the sensors screen by inflating its layout into this view, keeping references to its
 * sub-layouts and filling an expandable list from a SensorArrayAdapter. Both constructors run
 * initView, which needs an Activity context. The list's group arrow is hidden. Group header clicks
 * are swallowed, and every group present when the view is built is expanded once, so those groups
 * show their children.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.SensorArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class SensorsView extends LinearLayout {
    /**
     * Context given to the constructor, kept for later use.
     */
    public Context mContext;
    public FrameLayout checkingDataLayout;
    public LinearLayout loadControlLayout;
    public LinearLayout overrideLayout;

    public ExpandableListView sensorList;
    public SensorArrayAdapter sensorAdapter;


    // standard initializers
    public SensorsView(Context context) {
        super(context);
        initView(context);
    }

    public SensorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The context must be an Activity whose application is a RenraRenApplication, otherwise
        // these casts throw.
        Activity thisActivity = (Activity)context;
        RenraRenApplication mainApp = (RenraRenApplication)thisActivity.getApplication();
        mainApp.getCurrentUnit();

        // inflate view from XML layout
        View layoutView = inflate(context, R.layout.view_sensors, this);

        // set member vars
        checkingDataLayout = (FrameLayout)layoutView.findViewById(R.id.checking_data_layout);
        loadControlLayout = (LinearLayout)layoutView.findViewById(R.id.load_control_layout);
        overrideLayout = (LinearLayout)layoutView.findViewById(R.id.override_layout);

        // setup listview
        sensorList = (ExpandableListView)findViewById(R.id.sensor_list);
        // A null indicator hides the expand and collapse arrow on group headers.
        sensorList.setGroupIndicator(null);
        // consume group clicks so groups cannot be collapsed
        sensorList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click handled, so the list's default toggle never runs.
                return true;
            };
        });

        // The adapter is built from the Activity if absent and reused otherwise; either way it is
        // attached to the list.
        if(sensorAdapter == null) {
            sensorAdapter = new SensorArrayAdapter(thisActivity);
            sensorList.setAdapter(sensorAdapter);
        } else {
            sensorList.setAdapter(sensorAdapter);
        }
        sensorAdapter.notifyDataSetChanged();
        // Make sure all groups are expanded
        for(int i = 0; i < sensorAdapter.getGroupCount(); i++) {
            sensorList.expandGroup(i);
        }
    }
}
