/*
 * Builds the unit information panel from the current unit held by the application. It inflates one
 * of two layouts, depending on whether a reading-request footer button should appear, and fills an
 * expandable list from a UnitInfoArrayAdapter with every group expanded. When the button is shown,
 * its clicks go to the adapter's readingRequested. resetAlarms and requestReading act on the same
 * adapter that the constructors set up through initView.
 */
package net.renraren.wagnetmobile.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.UnitInfoArrayAdapter;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class UnitInfoView extends LinearLayout {
	
	
	public ExpandableListView infoList;	
	public Context mContext;
	public UnitInfoArrayAdapter infoAdapter;
	
	public UnitInfoView(Context context) {
		super(context);
		initView(context);
	}
	
	public UnitInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		// The context is cast to Activity to reach the application object, so this view must be
		// created with an Activity context; any other Context type throws ClassCastException here.
		Activity parentActivity = (Activity) context;
		Unit thisUnit = ((RenraRenApplication)parentActivity.getApplication()).getCurrentUnit();
		boolean showFooterButton;
		boolean useNewAPI = ((RenraRenApplication)parentActivity.getApplication()).useNewAPI(thisUnit.unitType, -1);
		// The layout without a button is chosen in three cases: under the new API when the unit
		// lacks the request command ability entirely, under the old API for a field commander
		// without PRO service, and whenever isAquaTrac is true.
		if ((useNewAPI && !thisUnit.hasCommandForKey(context.getString(R.string.kRequestCmdAbility), null)) ||
			(!useNewAPI && thisUnit.isFieldCommander() && thisUnit.service != RenraRenApplication.serviceType.PRO) ||
			thisUnit.isAquaTrac())
		{
			showFooterButton = false;
			inflate(context, R.layout.view_unit_info_no_btn, this);
		} else {
			showFooterButton = true;
			inflate(context, R.layout.view_unit_info, this);
			if (parentActivity.getResources().getBoolean(R.bool.isTablet)) {
				LinearLayout topLayout = (LinearLayout)findViewById(R.id.top_layout);
				topLayout.setBackgroundColor(Color.WHITE);
			}			
		}
		
		infoList = (ExpandableListView) findViewById(R.id.unit_info_list);
		if (parentActivity.getResources().getBoolean(R.bool.isTablet)) {
			infoList.setBackgroundColor(Color.WHITE);
		}
		infoList.setGroupIndicator(null);
		
		if (infoAdapter == null) {
			infoAdapter = new UnitInfoArrayAdapter(parentActivity);
			infoList.setAdapter(infoAdapter);
		} else {
			infoList.setAdapter(infoAdapter);
		}
		// Every group is expanded right after the refresh, so the list opens fully expanded, and
		// with the group indicator removed it shows no expand arrows.
		infoAdapter.notifyDataSetChanged();
		for (int i=0; i < infoAdapter.getGroupCount(); i++) {
			infoList.expandGroup(i);
		}
		if (mContext.getResources().getBoolean(R.bool.isTablet)) {
			infoList.setDivider(null);
		}
		
		if (showFooterButton) {
			Button readingRequestButton = (Button)findViewById(R.id.reading_request_btn);
			readingRequestButton.setText(parentActivity.getString(R.string.reading_request_title));
			// The command can exist yet be unavailable; the button is then shown at half opacity
			// with its listener cleared, otherwise it is restored to full opacity.
			if (!thisUnit.hasAvailableCommandForKey(context.getString(R.string.kRequestCmdAbility), null)) {
				setViewOpacity(readingRequestButton, 0.5f);
				readingRequestButton.setOnClickListener(null);
			} else {
				setViewOpacity(readingRequestButton, 1f);
				readingRequestButton.setOnClickListener(new Button.OnClickListener() {							
					public void onClick(View v) { requestReading(v); }
				});
			}
		}
		
		
	}
	
	public void resetAlarms() {
		// Only valley pump controller units are affected: their active alarms become an empty
		// list, and section numbers are recomputed before the refresh so the list redraws with the
		// new sections.
		if (infoAdapter.thisUnit.unitType == RenraRenApplication.unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE) {			
			((ValleyPumpController)infoAdapter.thisUnit).activeAlarms = new ArrayList<>();
			infoAdapter.setSectionNumbers();
			infoAdapter.notifyDataSetChanged();
		}
	}
	
	public void requestReading(View button) {
		infoAdapter.readingRequested();
	}
	
	public void setViewOpacity(View v, float opacityLevel) {
		// Before API level 11 View.setAlpha does not exist, so a zero-duration AlphaAnimation with
		// fill-after holds the chosen opacity instead.
		if(Build.VERSION.SDK_INT < 11) { 
	        Animation animation = new AlphaAnimation(opacityLevel, opacityLevel);
	        animation.setDuration(0);
	        animation.setFillAfter(true);
	        v.startAnimation(animation);        
	    } else {
		    v.setAlpha(opacityLevel);
	    }
	}
	
	
	
}
