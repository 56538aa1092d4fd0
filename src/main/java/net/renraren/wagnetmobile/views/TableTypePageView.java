/*
 * Shows one flipper page per table type of a pivot unit, each page stacking the type's name over a
 * line about its active tables, and left and right buttons cycle the pages. setLabelsForUnit must
 * run before a click or showViewForTableType, because both read tableTypeArray, whose order
 * matches the flipper's child order. A click sets the application's current table to the current
 * unit's table of the shown type, then sends a local broadcast about the change.
 */
package net.renraren.wagnetmobile.views;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_FORWARD;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.directionStatus.DIRECTION_REVERSE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;

public class TableTypePageView extends FrameLayout implements View.OnClickListener {

	public Context mContext;
	public ViewFlipper tableTypeFlipper;
	public ImageButton leftButton;
	public ImageButton rightButton;
	/**
	 * Types in flipper child order, so page i describes element i.
	 */
	public ArrayList<pivotTableType> tableTypeArray;
	/**
	 * Unit from the last setLabelsForUnit call, and null before the first call.
	 */
	public PivotController thisUnit;
	
	public TableTypePageView(Context context) {
		super(context);
		initView(context);
	}

	public TableTypePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Both constructors call this, and this view receives both buttons' clicks in onClick.
	 */
	public void initView(Context context) {
		mContext = context;
		
		inflate(context, R.layout.view_table_type_pager, this);
		
		tableTypeFlipper = (ViewFlipper)findViewById(R.id.tableTypeFlipper);
		
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		rightButton = (ImageButton)findViewById(R.id.rightButton);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds every page for unit. When the identifier matches, the shown type is read from the
	 * old list before that list is replaced, and it is restored below; otherwise page 0 is shown.
	 */
	public void setLabelsForUnit(PivotController unit) {
		pivotTableType previousTableType = PIVOT_TABLE_SPEED;
		boolean sameUnit = false;
		if (thisUnit != null && thisUnit.identifier == unit.identifier) {
			sameUnit = true;
			previousTableType = tableTypeArray.get(tableTypeFlipper.getDisplayedChild());
		}
		thisUnit = unit;
		
		tableTypeArray = thisUnit.getTableTypeArray();
		
		tableTypeFlipper.removeAllViews();
		
		// One params object is shared by all pages, and another by all text lines.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for(int i = 0; i < tableTypeArray.size(); i++) {
			
			LinearLayout frame = new LinearLayout(mContext);
			frame.setOrientation(LinearLayout.VERTICAL);
			
			ResizingTextView typeTextView = new ResizingTextView(mContext);
			
			typeTextView.setGravity(Gravity.CENTER);
			typeTextView.setSingleLine(true);
			typeTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			typeTextView.setTextColor(0xffffffff);
			typeTextView.setLayoutParams(linParams);
			
			// Read after setTextAppearance, so the stored size is the Medium appearance's size.
			typeTextView.defaultTextSize = typeTextView.getTextSize();
			typeTextView.hasSetTextSize = false;
			
			typeTextView.setText(tableTypeArray.get(i).toString(mContext, thisUnit.unitType));
			
			frame.addView(typeTextView);
			
			ResizingTextView activeTextView = new ResizingTextView(mContext);
			
			activeTextView.setGravity(Gravity.CENTER);
			activeTextView.setSingleLine(true);
			activeTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
			activeTextView.setTextColor(0xffffffff);
			activeTextView.setLayoutParams(linParams);
			
			activeTextView.defaultTextSize = activeTextView.getTextSize();
			activeTextView.hasSetTextSize = false;
			
			// Built from thisUnit, which must already be the new unit at this point.
			activeTextView.setText(getStringForActiveTablesOfType(tableTypeArray.get(i)));
			
			frame.addView(activeTextView);
			
			tableTypeFlipper.addView(frame, frameParams);
		}
		
		// Keep the previously shown table type when the same unit is shown again
		int index = 0;
		
		// A type that is no longer listed falls back to 0. For example, if the old list was
		// [SPEED, ENDGUN] showing ENDGUN and the new list is [SPEED], the index is 0.
		if (sameUnit && tableTypeArray.contains(previousTableType)) {
			index = tableTypeArray.indexOf(previousTableType);
		}

		tableTypeFlipper.setDisplayedChild(index);
		
		// With a single page, both arrows are hidden but keep their space.
		if (tableTypeArray.size() == 1) {
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Flips one page, and ViewFlipper wraps, so previous from page 0 shows the last page. The
	 * table is taken from the application's current unit rather than thisUnit, and then the change
	 * is broadcast.
	 */
	@Override
	public void onClick(View view) {
		if (view == leftButton) {
			this.tableTypeFlipper.showPrevious();
		} else if (view == rightButton) {
			this.tableTypeFlipper.showNext();
		}
		
		int index = tableTypeFlipper.indexOfChild(tableTypeFlipper.getCurrentView());
		
		pivotTableType type = tableTypeArray.get(index);
		
		RenraRenApplication data = (RenraRenApplication)mContext.getApplicationContext();
		
		data.currentTable = ((PivotController)data.getCurrentUnit()).getCurrentTableOfType(type);
		
		//Send broadcast
		Intent intent = new Intent(mContext.getString(R.string.kTableTypeChangedBroadcast)); 
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent); 
	}
	
	/**
	 * Rate, speed-rate and base-rate share the speed page. A type that is not listed leaves page 0
	 * shown. The loop does not stop early, so a repeated type picks its last position.
	 */
	public void showViewForTableType(pivotTableType type) {
		if (type == PIVOT_TABLE_RATE || type == PIVOT_TABLE_SPEED_RATE || type == PIVOT_TABLE_BASE_RATE) {
			type = PIVOT_TABLE_SPEED;
		}
		
		int index = 0;
		
		for(int i = 0; i < tableTypeArray.size(); i++) {
			if (type == tableTypeArray.get(i)) {
				index = i;
			}
		}
		
		tableTypeFlipper.setDisplayedChild(index);
	}
	
	/**
	 * Starts from the no-active text, which stays for types the switch leaves alone, such as
	 * auxiliary on a unit that is not a PrecisionLink. A TrackerSP returns its VRI status before
	 * the switch, whatever the type. A PrecisionLink with VRI off keeps the VRI-disabled text only
	 * for speed-family types, because the endgun and auxiliary cases overwrite it.
	 */
	public String getStringForActiveTablesOfType(pivotTableType type) {
		String string = mContext.getString(R.string.no_active_table_title);
		boolean dontCheckTables = false;
		
		if (thisUnit.isPrecisionLink()) {
			PrecisionLink pl = (PrecisionLink)thisUnit;
			if (!pl.VRIFlag) {
				dontCheckTables = true;
				string = mContext.getResources().getString(R.string.vri_disabled_title);
			}
		} else if (thisUnit.isTrackerSP()) {
			TrackerSP tracker = (TrackerSP)thisUnit;
			string = mContext.getResources().getString(R.string.vri_status_title) + ": " + tracker.VRIStatus;
			return string;
		}
		
		// The four speed-family types share one summary of the forward and reverse speed tables.
		switch (type) {
			case PIVOT_TABLE_SPEED:
			case PIVOT_TABLE_RATE:
			case PIVOT_TABLE_SPEED_RATE:
			case PIVOT_TABLE_BASE_RATE:
				if (!dontCheckTables) {
					SpeedTable currentForwardTable = thisUnit.getCurrentSpeedTableForDirection(DIRECTION_FORWARD);
					SpeedTable currentReverseTable = thisUnit.getCurrentSpeedTableForDirection(DIRECTION_REVERSE);
					
					if (currentForwardTable == null && currentReverseTable == null) {
						string = mContext.getString(R.string.no_active_table_title);
					} else if (currentForwardTable != null && currentReverseTable != null && currentForwardTable != currentReverseTable) {
						string = mContext.getResources().getString(R.string.active_tables_title) + ": " + currentForwardTable.name + ", " + currentReverseTable.name;
					} else {
						string = mContext.getResources().getString(R.string.active_table_title) + ": " + (currentForwardTable != null ? currentForwardTable : currentReverseTable).name;
					}
				}
				break;
			case PIVOT_TABLE_ENDGUN:
				EndgunTable currentEndgunTable = thisUnit.getCurrentEndgunTable();
				
				if (currentEndgunTable == null) {
					string = mContext.getString(R.string.no_active_table_title);
				} else {
					string = mContext.getResources().getString(R.string.active_table_title) + ": " + currentEndgunTable.name;
				}
				break;
			// Same as the first endgun case, but for the second endgun table.
			case PIVOT_TABLE_ENDGUN_2:
				EndgunTable currentEndgun2Table = thisUnit.getCurrentEndgun2Table();
				
				if (currentEndgun2Table == null) {
					string = mContext.getString(R.string.no_active_table_title);
				} else {
					string = mContext.getResources().getString(R.string.active_table_title) + ": " + currentEndgun2Table.name;
				}
				break;
			// Only a PrecisionLink gets this text. For example, forward on and reverse off gives
			// the uppercased forward label with the enabled text, then the uppercased reverse
			// label with the disabled text.
			case PIVOT_TABLE_AUXILIARY:
				if (thisUnit.isPrecisionLink()) {
					PrecisionLink pl = (PrecisionLink)thisUnit;
					string = mContext.getResources().getString(R.string.forward_short).toUpperCase();
					string += ": ";
					if (pl.fwdAuxEnabled) {
						string += mContext.getResources().getString(R.string.enabled);
					} else {
						string += mContext.getResources().getString(R.string.disabled);
					}
					
					string += " ";
					string += mContext.getResources().getString(R.string.reverse_short).toUpperCase();
					string += ": ";
					
					if (pl.revAuxEnabled) {
						string += mContext.getResources().getString(R.string.enabled);
					} else {
						string += mContext.getResources().getString(R.string.disabled);
					}
					
				}
				break;
			default:
				break;
		}
		
		return string;
	}

}
