package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;

public class MainConfigArrayAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Static, so each new adapter replaces the activity seen by every instance.
	 */
	public static Activity thisActivity;
	
	public Unit thisUnit;
	public Unit tempUnit;
	
	public int generalSection;
	public int limitsSection;
	public int runTimeSection;
	public int sensorsSection;
	public int coordsSection;
	public int miscSection;
	public int trackerMiscSection;
	public int commanderVPMiscSection;
	public int precisionLinkRelay3Section;
	public int precisionLinkRelay4Section;
	public int precisionLinkRelay5Section;
	
	public int w2cpRow;
	public int secondRelayRow;
			
	public MainConfigArrayAdapter(Activity activity) {
		thisActivity = activity;
		RenraRenApplication thisApp = (RenraRenApplication)thisActivity.getApplication();
		
		thisUnit = thisApp.getCurrentUnit();
		// Pending edits held by the application take precedence over the current unit.
		if (thisApp.tempUnit != null)
			tempUnit = thisApp.tempUnit.copy();
		else
			tempUnit = thisUnit.copy();
		
		// Section indices are derived from tempUnit, so this must run after tempUnit is set, and
		// again whenever its type, lateral or relays change.
		setSectionNumbers();
		
	}
	
	public void setSectionNumbers() {
		PivotController temp = null;
		if (tempUnit instanceof PivotController) temp = (PivotController)tempUnit;
		
		// Sections are numbered in display order; -1 marks a section that is not shown
		int i = 0;
		this.generalSection = i++;
		// These are reset here because only the tracker and commander cases assign them.
		this.trackerMiscSection = -1;
		this.commanderVPMiscSection = -1;
		
		switch (this.tempUnit.unitType) {
		case TRACKER_SP_UNIT_TYPE:
			this.miscSection = -1;
			this.runTimeSection = -1;			
			this.sensorsSection = -1;			
			// The limits section is shown only for CIRCLE laterals; without it, every later
			// section moves up by one.
			if (temp.lateral != RenraRenApplication.lateralType.CIRCLE) {
				this.limitsSection = -1;
				this.trackerMiscSection = i++;
				this.coordsSection = i++;				
			} else {
				this.limitsSection = i++;
				this.trackerMiscSection = i++;
				this.coordsSection = i++;				
			}
			break;
		case COMMANDER_VP_UNIT_TYPE:			
		case ICON_LINK_UNIT_TYPE:
			this.miscSection = -1;
			if (temp.lateral != RenraRenApplication.lateralType.CIRCLE) {
				this.limitsSection = -1;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				this.commanderVPMiscSection = i++;
				this.coordsSection = i++;
			} else {
				this.limitsSection = i++;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				this.commanderVPMiscSection = i++;
				this.coordsSection = i++;
			}
			break;
		case CROP_LINK_UNIT_TYPE:
		case AQUA_TRAC_UNIT_TYPE:
		case WEATHER_TRAC_UNIT_TYPE:
			break;
		case PRECISION_LINK_UNIT_TYPE:
			PrecisionLink temp2 = (PrecisionLink)this.tempUnit;
			this.miscSection = -1;			
			// A unit that is not a PivotController takes the circle layout and keeps the limits
			// section.
			if (temp != null && temp.lateral != RenraRenApplication.lateralType.CIRCLE) {
				this.limitsSection = -1;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				// Relay sections sit between sensors and coords. For a circle with extra relays:
				// limits 1, runTime 2, sensors 3, relays 4 to 6, coords 7.
				if (temp2.hasExtraRelays) {
					this.precisionLinkRelay3Section = i++;
					this.precisionLinkRelay4Section = i++;
					this.precisionLinkRelay5Section = i++;
				}
				this.coordsSection = i++;
			} else {
				this.limitsSection = i++;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				if (temp2.hasExtraRelays) {
					this.precisionLinkRelay3Section = i++;
					this.precisionLinkRelay4Section = i++;
					this.precisionLinkRelay5Section = i++;
				}
				this.coordsSection = i++;
			}
			break;
		default:
			// For a circle: general 0, limits 1, runTime 2, sensors 3, misc 4, coords 5. Otherwise
			// limits is -1 and coords is 4.
			if (temp != null && temp.lateral != RenraRenApplication.lateralType.CIRCLE) {
				this.limitsSection = -1;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				this.miscSection = i++;
				this.coordsSection = i++;
			} else {
				this.limitsSection = i++;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
				this.miscSection = i++;
				this.coordsSection = i++;
			}
		}
	}
}
