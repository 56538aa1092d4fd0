/*
 * Backs a sectioned RecyclerView that shows the user's unit groups as section headers with their
 * units as rows. An onboarding banner section can come first, and the last section always ends
 * with a footer row. getGroupCount caches numGroups and getChildrenCount caches lastChildIndex,
 * and the view-type and bind methods compare positions against both, so the counts must be
 * computed before rows are typed or bound. getChildItemViewType picks a layout resource id from
 * the device flag, the filter, the unit kind and whether data is available; onCreateViewHolder
 * inflates that id and builds the matching holder; onBindChildViewHolder casts the holder back
 * using the same tests, so all three must stay in step. Taps and long presses on unit rows go
 * through unitSelected and unitLongClicked, which record the selection or work out pivot
 * start/stop button flags and then hand the unit to the UnitSelectionListener. Banner buttons go
 * to the optional onboarding listener.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.dataobjects.AuxRelayTable;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.CropLink;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.SerialUnit;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.FilterOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.commandStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotStatus;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.serviceType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.DetailTextViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GrainBinGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceGraphic2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceGraphicViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGrainBinGlance2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridGrainBinGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GridPivotGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupButtonViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.GroupUnderlinedButton2ViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.NoResultHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.PivotGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SerialGlanceViewHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.SerialGlanceViewHolderPKOneAndTwo;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.UnitAdapterFooterHolder;
import net.renraren.wagnetmobile.views.AgSenseViewHolders.Valley365OnBoardingBannerViewHolder;

// the UnitArrayAdapter contains an array of UnitGroups
public class UnitArrayAdapter extends SectionedRecyclerViewAdapter {
    /**
     * When true, group 0 is the onboarding banner and has no children, and every user group sits
     * one group position later. getGroupForPosition, getGroupCount and both bind methods apply
     * this shift. For example, with the banner on, group position 2 reads userGroups index 1.
     */
    public boolean v365OnBoardingSection;
    /**
     * Selects the compact banner look in onBindGroupViewHolder: body text, close button and large
     * logo are hidden, the small logo is shown, and the corner radius becomes 10 instead of 16.
     */
    public boolean v365OnBoardingSmallStyle;
    /**
     * Receives banner actions. It may be null, and then each of the three forwarding methods below
     * does nothing.
     */
    public Valley365OnBoardingListener valley365OnBoardingListener;

    /**
     * Forwards the banner's close button to the listener's small-style request. This method does
     * not change v365OnBoardingSmallStyle itself; that flag is only read when the banner is bound.
     */
    public void onV365CloseClick() {
        if (valley365OnBoardingListener != null) {
            valley365OnBoardingListener.onV365SmallStyleSelected();
        }
    }

    /**
     * Forwards the banner's preview button to the listener's openV365InStore callback.
     */
    public void onV365PreviewClick() {
        if (valley365OnBoardingListener != null) {
            valley365OnBoardingListener.openV365InStore();
        }
    }

    /**
     * Forwards a tap anywhere on the banner cell to the listener's expandV365Cell callback.
     */
    public void onV365CellClick() {
        if (valley365OnBoardingListener != null) {
            valley365OnBoardingListener.expandV365Cell();
        }
    }

    /**
     * Callbacks that the banner holder's buttons reach through the three forwarding methods above;
     * it is wired up in onCreateViewHolder.
     */
    public interface Valley365OnBoardingListener {
        void onV365SmallStyleSelected();
        void openV365InStore();
        void expandV365Cell();
    }
	
	/**
	 * Receives every unit row tap and long press after the adapter has updated its own state. The
	 * calls are not null-checked, so the listener passed to the constructor has to be non-null.
	 */
	public interface UnitSelectionListener {
		void onUnitClick(Unit thisUnit);
		void onUnitLongClick(Unit thisUnit);
	}
	private UnitSelectionListener unitSelectionListener;

	// instance variables
	private Activity thisActivity;
	private RecyclerView thisListView;
	/**
	 * Holds the same list object that the application keeps, not a copy; see the constructor and
	 * setUserGroups. Null and empty both mean there is nothing to list. A null list gives a single
	 * section holding only the footer, and an empty list gives a single section with a no-results
	 * row plus the footer.
	 */
	public ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
    /**
     * Section count cached by getGroupCount. getChildrenCount, getChildItemViewType,
     * onBindChildViewHolder and getPositionForIdentifier read it. It stays stale after userGroups
     * or the banner flag changes until getGroupCount runs again.
     */
    public int numGroups;
	private RenraRenApplication thisApp;
	/**
	 * Adapter group and child positions of the last tapped usable unit, or -1 while nothing has
	 * been selected. With the banner on, the group value includes the banner's extra section. Only
	 * unitSelected writes these two fields.
	 */
	public int selectedGroup = -1;
	public int selectedChild = -1;

	/**
	 * When true, onBindChildViewHolder tints the row whose unit identifier equals the
	 * application's currentIdentifier and paints every other row white. When false, the row
	 * background is left as the layout or an earlier bind set it.
	 */
	public boolean shouldHighlightSelectedUnit;
	/**
	 * Grid layouts and holders are used only when this flag and the isTablet boolean resource are
	 * both true. Every place that picks a layout or casts a holder checks both values, which keeps
	 * the type chosen and the cast applied in agreement.
	 */
	public boolean shouldUseTabletHeaders = false;

	/**
	 * Child index of the footer row, written by getChildrenCount. It is units.size() of the last
	 * user group, 1 when userGroups is empty and 0 when it is null. Example: a last group holding
	 * 4 units has 5 children, so the footer is at index 4.
	 */
	public int lastChildIndex = 0;
	public int cellWidthDP = 250;

    /**
     * Active list filter. It picks the pivot row layout (sensor layouts under
     * FILTER_OPTION_SENSOR), decides which values pivot rows show, and supplies the filter name
     * for the no-results message.
     */
    public FilterOption selectedFilter = FilterOption.FILTER_OPTION_ALL_DEVICES;

	/**
	 * Tallest sensor-area height measured so far across bound rows. It only ever grows, and
	 * shorter rows are set up with this height so that cells line up on the grid.
	 */
	public int maxUnitSensorLayoutHeight = 0;

	/**
	 * The activity's application must be a RenraRenApplication. The group options button and the
	 * no-results row also cast the activity to GlanceActivity, so those paths require that type.
	 */
	public UnitArrayAdapter(Activity activity, RecyclerView list, UnitSelectionListener listener) {
		this.thisActivity = activity;
		this.thisListView = list;
		this.thisApp = (RenraRenApplication)thisActivity.getApplication();
		this.unitSelectionListener = listener;

		// Captures whichever list the application holds right now. Changes made inside that same
		// list are visible here, but a later reassignment of the application's field is not picked
		// up unless setUserGroups is called again.
		this.setUserGroups(thisApp.userGroups);
	}

	// methods
	public void setUserGroups(ArrayList<UnitGroup> newUserGroups) {
		Log.d("UnitArrayAdapter", "inside setUserGroups(userGroups)");

		// Only swaps the reference. No notify call is made, and numGroups and lastChildIndex keep
		// their old values until getGroupCount and getChildrenCount run again, so the caller has
		// to refresh the list afterwards.
		userGroups = newUserGroups;
	}

	/**
	 * Resolves the tapped holder to its unit through the base class's position lookups and
	 * getChild, then reports it. Only unit-row holders are given this callback in
	 * onCreateViewHolder.
	 */
	public void unitSelected(GlanceViewHolder selectedVH) {
		int groupPosition = this.getGroupPosition(selectedVH);
		int childPosition = this.getChildPosition(selectedVH);
		Unit thisUnit = (Unit) getChild(groupPosition, childPosition);

		// The selection is recorded only for units that have data and are neither unavailable nor
		// owner-locked. The listener below is still called for every tap, so it decides how to
		// treat the other units.
		if ((thisUnit.dataIsAvailable) && (! thisUnit.unavailableFlag) && (! thisUnit.ownerLockedFlag)) {
			this.selectedGroup = groupPosition;
			this.selectedChild = childPosition;
		}

		unitSelectionListener.onUnitClick(thisUnit);
	}
	
	/**
	 * Before reporting a long press on a pivot, works out which of start, start forward, start
	 * reverse and stop are enabled, and stores the four flags on the holder so that whatever the
	 * listener opens can read them there. Non-pivot units go straight to the listener.
	 */
	public void unitLongClicked(GlanceViewHolder selectedVH) {
		int groupPosition = this.getGroupPosition(selectedVH);
		int childPosition = this.getChildPosition(selectedVH);
		Unit thisUnit = (Unit) getChild(groupPosition, childPosition);

        if (thisUnit instanceof PivotController) {
            PivotController thisPC = (PivotController)thisUnit;

            // set all buttons to false...
            Boolean hasStart = false;
            Boolean hasStartFwd = false;
            Boolean hasStartRev = false;
            Boolean hasStop = false;

            // units on the new API use the commands the pivot has available to set the toggle buttons
            if (thisApp.useNewAPI(thisPC.unitType, -1)) {

                if (thisPC.isMoving()) {
                    /* moving so set buttons using the following rules:
                        - stop is always enabled
                        - if pivot has stop ability, disable start, start fwd & start rev
                        - otherwise enable start, start fwd & start rev
                    */
                    if (thisPC.hasAvailableCommandForKey(thisActivity.getString(R.string.kPCStop), null)) {
                        hasStart = false;
                        hasStartFwd = false;
                        hasStartRev = false;
                        hasStop = true;
                    } else {
                        hasStart = true;
                        hasStartFwd = true;
                        hasStartRev = true;
                        hasStop = true;
                    }
                } else {
                    // not moving so check status
                    if (thisPC.status == pivotStatus.IDLE) {
                        // pivot is idle so set buttons based on what the pivot has available
                        hasStop = false;
                        // Each start button follows its own command key. Example: an idle pivot
                        // that lists only the start-forward command ends with hasStartFwd true and
                        // the other three false.
                        hasStart = thisPC.hasAvailableCommandForKey(thisActivity.getString(R.string.kPCStart), null);
                        hasStartFwd = thisPC.hasAvailableCommandForKey(thisActivity.getString(R.string.kStartFwdCmdAbility), null);
                        hasStartRev = thisPC.hasAvailableCommandForKey(thisActivity.getString(R.string.kStartRevCmdAbility), null);
                    } else {
                        // not idle so enable all buttons
                        hasStart = true;
                        // Any status other than IDLE on a pivot that is not moving enables all
                        // four buttons.
                        hasStartFwd = true;
                        hasStartRev = true;
                        hasStop = true;
                    }
                }

            } else {
                // older units determine the buttons from the pivot status
                if ((thisPC.status == pivotStatus.FWD) || (thisPC.status == pivotStatus.REV) || (thisPC.status == pivotStatus.ON)) {
                    // Old-API pivots in the FWD, REV or ON state may only be stopped.
                    hasStart = false;
                    hasStartFwd = false;
                    hasStartRev = false;
                    hasStop = true;
                } else {
                    // Any status outside FWD, REV, ON and IDLE enables every button.
                    if (thisPC.status != pivotStatus.IDLE) {
                        hasStart = true;
                        hasStartFwd = true;
                        hasStartRev = true;
                        hasStop = true;
                    } else {

                        // These defaults never trigger the branches below. A pivot that is not a
                        // FieldCommander therefore gets forward and reverse start when
                        // sim_dir_start is 1, and plain start otherwise.
                        boolean rndirFlag = false;
                        int tncpflag = 0;
                        int cdasFlag = 0;

                        // Only FieldCommander units supply rndir, tnlstart and cdas. tncpflag and
                        // cdasFlag become 1 only when the matching field is exactly 1.
                        if (thisPC.isFieldCommander()) {
                            FieldCommander fc = (FieldCommander)thisPC;
                            rndirFlag = fc.rndir;
                            if (fc.tnlstart == 1) {
                                tncpflag = 1;
                            }
                            if (fc.cdas == 1) {
                                cdasFlag = 1;
                            }
                        }

                        // An idle old-API pivot is never offered stop.
                        hasStop = false;

                        // Directional start is tested first: sim_dir_start 1 or cdas 1 enables
                        // forward and reverse but not the plain start.
                        if ((thisPC.sim_dir_start == 1) || (cdasFlag == 1)) {
                            hasStart = false;
                            hasStartFwd = true;
                            hasStartRev = true;
                        } else if (thisPC.isFieldCommander() && thisPC.service == serviceType.PRO && thisPC.sim_dir_start != 2 && (rndirFlag == false) && (tncpflag == 0)) {
                            // All three start buttons are enabled only for a PRO-service
                            // FieldCommander with sim_dir_start not equal to 2, rndir false and
                            // tnlstart not 1. Example: the same unit with sim_dir_start 2 drops to
                            // the plain-start-only case.
                            hasStart = true;
                            hasStartFwd = true;
                            hasStartRev = true;
                        } else {
                            // Every other idle case offers the plain start alone.
                            hasStart = true;
                            hasStartFwd = false;
                            hasStartRev = false;
                        }
                    }
                }
            }

            // The holder types match the long-press wiring in onCreateViewHolder. Only
            // grid_item_glance holders (GridPivotGlanceViewHolder) and list_item_glance holders
            // (PivotGlanceViewHolder) call unitLongClicked, and the same tablet test picks which
            // of the two was built.
            if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
                GridPivotGlanceViewHolder thisViewHolder = (GridPivotGlanceViewHolder)selectedVH;
                thisViewHolder.hasStart = hasStart;
                thisViewHolder.hasStartFwd = hasStartFwd;
                thisViewHolder.hasStartRev = hasStartRev;
                thisViewHolder.hasStop = hasStop;
            } else {
                PivotGlanceViewHolder thisViewHolder = (PivotGlanceViewHolder)selectedVH;
                thisViewHolder.hasStart = hasStart;
                thisViewHolder.hasStartFwd = hasStartFwd;
                thisViewHolder.hasStartRev = hasStartRev;
                thisViewHolder.hasStop = hasStop;
            }

        }

		// Called for every unit, pivot or not, after any flags have been stored.
		unitSelectionListener.onUnitLongClick(thisUnit);
	}

	/**
	 * Maps an adapter group position to a user group. With the banner on, positions above 0 are
	 * reduced by one and position 0 is left as is; callers handle the banner first. Returns null
	 * when userGroups is null or empty, or when the index is past its end. Example: banner on with
	 * three groups, position 3 gives index 2, while position 4 gives null.
	 */
	public UnitGroup getGroupForPosition(int groupPosition) {
		if ((v365OnBoardingSection == true) && (groupPosition > 0)) {
			groupPosition--;
		}

		if ((userGroups != null) && (userGroups.size() > 0) && (groupPosition < userGroups.size())) {
			UnitGroup thisGroup = userGroups.get(groupPosition);
			return thisGroup;
		} else {
			return null;
		}
	}

	/**
	 * Needs a position pair that names an existing group and unit. A null group or a child index
	 * past units.size() throws, so footer and no-results children have to be filtered out before
	 * calling this.
	 */
	public Unit getUnitForPosition(int groupPosition, int childPosition) {
		UnitGroup thisGroup = getGroupForPosition(groupPosition);

		Unit thisUnit = thisGroup.units.get(childPosition);
		return thisUnit;
	}

	// adapter methods
	public Object getChild(int groupPosition, int childPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            return null;
        }

		Unit thisUnit = getUnitForPosition(groupPosition, childPosition);
		return thisUnit;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Returns a layout resource id that onCreateViewHolder inflates directly, so each id returned
	 * here needs a matching case there. The checks run in order: banner, footer, no-results, then
	 * unit rows.
	 */
	public int getChildItemViewType(int groupPosition, int childPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            // getChildrenCount gives the banner section no children, so no row asks for this type.
            return -1;
        }

		// This footer test is repeated exactly in onBindChildViewHolder. The footer is the only
		// child when userGroups is null, child 1 when the list is empty, or child lastChildIndex
		// in the last section. Example: if the last group holds 4 units, lastChildIndex is 4, so
		// child 4 is the footer and children 0 to 3 are units.
		if (((userGroups == null) && (childPosition == 0)) ||
				((userGroups.size() == 0) && (childPosition == 1)) ||
				((groupPosition == numGroups - 1) && (childPosition == lastChildIndex))) {
			return R.layout.unit_adapter_footer;
		}

		// With an empty list, child 0 is the no-results row, because child 1 was already taken as
		// the footer above.
		if ((userGroups != null) && (userGroups.size() == 0) && (childPosition == 0)) {
			return R.layout.list_item_no_results;
		}

		Unit thisUnit = getUnitForPosition(groupPosition, childPosition);
		// Units without data always use the basic pivot layout, whatever their kind. The bind
		// method then shows either the pivot graphic or the other graphic inside it.
		if (thisUnit.dataIsAvailable) {
			// Tablet grid choice. Pivots use grid_item_glance_2 under the sensor filter and
			// grid_item_glance otherwise. Serial units are chosen by grain bin and attached
			// sensors: grain bin with sensors gives 3, grain bin without gives 5, other units with
			// sensors give 2, and without give 4.
			if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
				if (thisUnit.isPivotController()) {
                    switch (selectedFilter) {
                        case FILTER_OPTION_SENSOR:
                            return R.layout.grid_item_glance_2;
                        default:
                            return R.layout.grid_item_glance;
                    }
				} else {
					// Every non-pivot unit is treated as a SerialUnit, and the cast throws for any
					// other Unit subclass.
					SerialUnit thisSerialUnit = (SerialUnit)thisUnit;
					boolean hasAttachedSensors = (thisSerialUnit.getNumAttachedSensors() > 0);
					if (thisSerialUnit.grainBin != null) {
						if (hasAttachedSensors == true) {
							return R.layout.grid_item_glance_3;
						} else {
							return R.layout.grid_item_glance_5;
						}
					} else {
						if (hasAttachedSensors == true) {
							return R.layout.grid_item_glance_2;
						}
						else {
							return R.layout.grid_item_glance_4;
						}
					}
				}
			} else {
				// Phone list choice. Pivots use list_item_glance_6 under the sensor filter, which
				// is the same layout as sensor units and is bound as a SerialGlanceViewHolder;
				// otherwise they use list_item_glance.
				if (thisUnit.isPivotController()) {
					switch (selectedFilter) {
						case FILTER_OPTION_SENSOR:
							return R.layout.list_item_glance_6;
                        default:
                            return R.layout.list_item_glance;
					}
				} else {
					SerialUnit thisSerialUnit = (SerialUnit)thisUnit;
					int attachedSensors = thisSerialUnit.getNumAttachedSensors();

					// The grain bin test comes before the analog flags, so a grain bin unit always
					// gets list_item_glance_7. Only other units with isPkAnalog1 or isPkAnalog2
					// set get the two-sensor layout.
					if (thisSerialUnit.grainBin != null) {
						return R.layout.list_item_glance_7;
					} else if ((thisSerialUnit.isPkAnalog1) || (thisSerialUnit.isPkAnalog2)) {
						return R.layout.list_item_glance_6_pk_ultrasonic_sensors;
					} else {
						return R.layout.list_item_glance_6;
					}
				}
			}
		} else {
			// Rows without data use grid_item_glance on the tablet grid and list_item_glance
			// otherwise.
			if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
				return R.layout.grid_item_glance;
			} else {
				return R.layout.list_item_glance;
			}
		}
	}

	/**
	 * Returns the child count of a section and, as a side effect, sets lastChildIndex for null or
	 * empty data and for the last section. The banner gives 0, null gives 1 (footer), empty gives
	 * 2 (no-results and footer), other groups give their unit count, and the last group gives one
	 * more for the footer. It reads numGroups, so getGroupCount must run first.
	 */
	public int getChildrenCount(int groupPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            return 0;
        }
		if (userGroups == null) {
			lastChildIndex = 0;
			return 1;
		}

		if (userGroups.size() == 0) {
			lastChildIndex = 1;
			return 2;
		} else {
			UnitGroup thisGroup = getGroupForPosition(groupPosition);
			// Example: with numGroups 3, group 2 holding 5 units returns 6 and sets lastChildIndex
			// to 5. Earlier sections return just their unit count and leave lastChildIndex alone.
			if (groupPosition == numGroups - 1) { // footer included in section
				lastChildIndex = thisGroup.units.size();
				return thisGroup.units.size() + 1; //the extra one is for the footer header row
			} else {
				return thisGroup.units.size();
			}
		}
	}

	/**
	 * Tests a flat adapter position, not a group and child pair. Returns false for group headers
	 * (isGroupHeader comes from the base class), for position 0 when there are no groups, for
	 * position 1 in that case, and for the very last item overall, which is the footer.
	 */
	public boolean isUnitViewHolder(int position) {
		boolean isGroupHeader = isGroupHeader(position);
		boolean noUnits = (userGroups == null || userGroups.size() == 0) && position == 0;
		boolean isFooter = ((userGroups == null || userGroups.size() == 0) && position == 1) ||
				position == getItemCount() - 1;
		if (isGroupHeader || noUnits || isFooter) {
			return false;
		}
		return true;
	}

	/**
	 * The banner group has no UnitGroup, so it returns null. Otherwise it returns the mapped
	 * group, which may also be null when userGroups is null or empty.
	 */
	public Object getGroup(int groupPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            return null;
        }

		UnitGroup thisGroup = getGroupForPosition(groupPosition);
		return thisGroup;
	}

	/**
	 * Recomputes and caches numGroups on every call. Null or empty data still gives one content
	 * section so the no-results row and footer have a place, and the banner adds one section in
	 * front. Example: banner on with 3 groups gives 4, and banner on with none gives 2.
	 */
	public int getGroupCount() {
        if (v365OnBoardingSection == true) {
            if ((userGroups == null) || (userGroups.size() == 0)) {
                numGroups = 1 + 1;
            } else {
                numGroups = 1 + userGroups.size();
            }
        } else {
            if ((userGroups == null) || (userGroups.size() == 0)) {
                numGroups = 1;
            } else {
                numGroups = userGroups.size();
            }
        }

        return numGroups;
	}

	/**
	 * Group ids are the positions themselves, so they all shift by one when the banner is switched
	 * on or off.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Header layout ids that onCreateViewHolder inflates: the banner layout for group 0 when the
	 * banner is on, the underlined header on the tablet grid, and the plain header otherwise.
	 */
	public int getGroupItemViewType(int groupPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            return R.layout.list_item_v365_on_boarding;
        }

		if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
			return R.layout.list_item_group_underlined_2_view_button;
		}

		return R.layout.list_item_group_view_button;
	}

	/**
	 * Binds either the banner or a group header. The header branch sets every view it uses on each
	 * call, because a recycled holder can still carry another group's label, options button
	 * visibility or click listener.
	 */
	public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        if ((groupPosition == 0) && (v365OnBoardingSection == true)) {
            final Valley365OnBoardingBannerViewHolder thisVH = (Valley365OnBoardingBannerViewHolder) holder;

            // The small style shrinks the banner to the small logo with a tighter 10 corner
            // radius. The full style shows the body text, close button and large logo with radius
            // 16.
            if (this.v365OnBoardingSmallStyle) {
                thisVH.bodyLabel.setVisibility(View.GONE);
                thisVH.closeButton.setVisibility(View.GONE);
                thisVH.bigLogoImage.setVisibility(View.GONE);
                thisVH.smallLogoImage.setVisibility(View.VISIBLE);
                thisVH.logoLayout.cornerRadius = 10.0f;
            } else {
                thisVH.bodyLabel.setVisibility(View.VISIBLE);
                thisVH.closeButton.setVisibility(View.VISIBLE);
                thisVH.bigLogoImage.setVisibility(View.VISIBLE);
                thisVH.smallLogoImage.setVisibility(View.GONE);
                thisVH.logoLayout.cornerRadius = 16.0f;
            }
        } else {

            GroupButtonViewHolder thisVH;

            // On the tablet grid the holder is a GroupUnderlinedButton2ViewHolder, which is
            // assignable to GroupButtonViewHolder. Its left and centre buttons are hidden and its
            // top bar is painted white, and after that it is handled through the shared header
            // fields.
            if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
                GroupUnderlinedButton2ViewHolder vh2 = (GroupUnderlinedButton2ViewHolder) holder;
                thisVH = vh2;

                vh2.leftImageButton.setVisibility(View.GONE);
                vh2.centerImageButton.setVisibility(View.GONE);
                vh2.topLayout.setBackgroundColor(Color.WHITE);
            } else {
                thisVH = (GroupButtonViewHolder) holder;
            }


            // The options icon uses the green drawable on the tablet grid and the default drawable
            // otherwise.
            if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
                thisVH.imageButton.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.green_group_options));
            } else {
                thisVH.imageButton.setImageDrawable(thisActivity.getResources().getDrawable(R.drawable.group_options));
            }

            // With no groups, the single content section gets a blank header and no options
            // button, because there is no group to configure.
            if ((userGroups == null) || (userGroups.size() == 0)) {
                thisVH.textLabel.setText("");
                thisVH.imageButton.setVisibility(View.GONE);
            } else {
                thisVH.imageButton.setVisibility(View.VISIBLE);

                // The click passes the group's own index field to the group options screen, not
                // the adapter position, so the banner's extra section never shifts the value sent.
                UnitGroup thisGroup = getGroupForPosition(groupPosition);
                thisVH.textLabel.setText(thisGroup.name);
                thisVH.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((GlanceActivity) thisActivity).presentGroupOptionsActivity(thisGroup.index);
                    }
                });
            }
        }
	}
	/**
	 * Fills the two-sensor row for a unit with isPkAnalog1 and/or isPkAnalog2 set. Each flag
	 * controls one graphic and label pair, using sensor 0 for the first and sensor 1 for the
	 * second, and a pair is hidden when its flag is off. The unit must be a CropLink, and each
	 * enabled sensor slot needs at least one current value and two optional values. The regular
	 * sensor strip is set up at the end either way.
	 */
	private void displayCropLinkPKUlTraSonicDetails(SerialUnit thisSerialUnit, final Unit thisUnit, SerialGlanceViewHolderPKOneAndTwo pkUltraSonicViewHolder){

		if(thisSerialUnit.isPkAnalog1) {
			pkUltraSonicViewHolder.glanceGraphicView.thisUnit = thisUnit;
			pkUltraSonicViewHolder.glanceGraphicView.hideStatusLabel = false;
			pkUltraSonicViewHolder.pkSensorLabelOne.setVisibility(View.VISIBLE);
			// The first current value is narrowed to float and passed to the CropLink's
			// getMetricConvertedValue. The returned text is shown through Html.fromHtml, so
			// entities in it are rendered.
			float firstSensoronevalue=(float) thisSerialUnit.analogSensors[0].currentValues[0];

			CropLink thisUnitCropLink=(CropLink)thisSerialUnit;
			String displayNumberString=	thisUnitCropLink.getMetricConvertedValue(firstSensoronevalue);
			// Metric display shows the converted text as it is. Otherwise a closing double
			// quotation mark entity is added after the value.
			if (thisUnit.shouldDisplayMetricUnits()) {
				pkUltraSonicViewHolder.pkSensorLabelOne.setText(Html.fromHtml(displayNumberString));
			} else {
				pkUltraSonicViewHolder.pkSensorLabelOne.setText(Html.fromHtml(displayNumberString +"&rdquo;"));
			}
			// The drop colour comes from optional value 1 of the sensor. Text equal to the
			// water_color_value string resource gives the red drop, and any other text gives the
			// green drop.
			String colorValue=thisSerialUnit.analogSensors[0].optionalValues[1].toString();
			if(colorValue.equals(thisActivity.getResources().getString(R.string.water_color_value)))
				pkUltraSonicViewHolder.glanceGraphicView.setPkSensorDrop(R.drawable.mobile_drop_listview_red);
			else//use the green drop for non water color
				pkUltraSonicViewHolder.glanceGraphicView.setPkSensorDrop(R.drawable.mobile_drop_listview_green);
            pkUltraSonicViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);

		}
		else{
			pkUltraSonicViewHolder.glanceGraphicView.setVisibility(View.GONE);
			pkUltraSonicViewHolder.pkSensorLabelOne.setVisibility(View.GONE);
		}
			// The second slot repeats the first using analogSensors index 1 and the second graphic
			// and label. The two flags are independent, so either slot or both can show.
			if(thisSerialUnit.isPkAnalog2) {
				pkUltraSonicViewHolder.glanceGraphicView1.thisUnit = thisUnit;
				pkUltraSonicViewHolder.glanceGraphicView1.hideStatusLabel = false;
				pkUltraSonicViewHolder.pkSensorLabeltwo.setVisibility(View.VISIBLE);
				float secondSensorValue=(float) thisSerialUnit.analogSensors[1].currentValues[0];
				CropLink thisUnitCropLink=(CropLink)thisSerialUnit;
				String displayNumberString=	thisUnitCropLink.getMetricConvertedValue(secondSensorValue);
				if (thisUnit.shouldDisplayMetricUnits())
					pkUltraSonicViewHolder.pkSensorLabeltwo.setText(Html.fromHtml(displayNumberString));
				else
					pkUltraSonicViewHolder.pkSensorLabeltwo.setText(Html.fromHtml(displayNumberString + "&rdquo;"));
				String colorValue=thisSerialUnit.analogSensors[1].optionalValues[1].toString();
				if(colorValue.equals(thisActivity.getResources().getString(R.string.water_color_value)))
					pkUltraSonicViewHolder.glanceGraphicView1.setPkSensorDrop(R.drawable.mobile_drop_listview_red);
				else
					pkUltraSonicViewHolder.glanceGraphicView1.setPkSensorDrop(R.drawable.mobile_drop_listview_green);
                pkUltraSonicViewHolder.glanceGraphicView1.setVisibility(View.VISIBLE);

			}
			else{
				pkUltraSonicViewHolder.glanceGraphicView1.setVisibility(View.GONE);
				pkUltraSonicViewHolder.pkSensorLabeltwo.setVisibility(View.GONE);
			}

		// Runs for every unit that reaches this method, after both slots are set.
		pkUltraSonicViewHolder.unitSensorsGlanceView.setupSensorViewsForUnit(thisSerialUnit);

	}
	/**
	 * Binds one child row in a fixed order: banner children return at once, then the footer, then
	 * the no-results row, then unit rows. The footer and no-results tests must stay identical to
	 * those in getChildItemViewType, because each branch casts the holder to the type produced by
	 * that method's layout id.
	 */
	public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
		System.err.println("The time for binding item (" + groupPosition + "," + childPosition +") is here!");

        if ((v365OnBoardingSection == true) && (groupPosition == 0)) {
            return;
        }

		if (((userGroups == null) && (childPosition == 0)) ||
				((userGroups.size() == 0) && (childPosition == 1)) ||
				((groupPosition == numGroups - 1) && (childPosition == lastChildIndex))) {
			UnitAdapterFooterHolder footerVH = (UnitAdapterFooterHolder) holder;
			RenraRenApplication myApp = (RenraRenApplication) thisActivity.getApplication();
			footerVH.loggedInLabel.setText(thisActivity.getString(R.string.logged_in_title, myApp.name));
			footerVH.versionLabel.setText("AgSense - " + thisActivity.getString(R.string.version_title) + " 1.25.41");

			String copyrightInStrings = thisActivity.getString(R.string.copyright_label);
			if (copyrightInStrings.startsWith("\u00A9")) {
				footerVH.copyrightLabel.setText(copyrightInStrings);
			} else {
				footerVH.copyrightLabel.setText("\u00A9 " + thisActivity.getString(R.string.copyright_label));
			}
			return;
		}


		// userGroups cannot be null here, because a null list has only child 0, and that child was
		// handled as the footer above.
		if ((userGroups.size() == 0) && (childPosition == 0)) { //This means there is no unit is found under any groups
			NoResultHolder thisNRH = (NoResultHolder)holder;

			// determine if no results matched filter settings, or if user searched and nothing was found
			GlanceActivity glanceActivity = ((GlanceActivity)thisActivity);
			String searchWhat = "";
			String noResultText = "";
			// With no active search, the message names the current filter; during a search it
			// quotes the search text. Example: a search for abc shows the no_results_matching
			// text, a space, then abc in double quotes.
			if (glanceActivity.mSearchState.equals(GlanceActivity.SearchState.NONE)) {
				searchWhat = this.selectedFilter.toString(thisActivity);
				noResultText = glanceActivity.getString(R.string.no_results_for_filter);
			} else {
				searchWhat = glanceActivity.mSearchStr;
				noResultText = thisActivity.getString(R.string.no_results_matching);
			}

			thisNRH.noResultsLabel.setText(noResultText + " \"" + searchWhat + "\"");

			return;
		}

		// From here on the position is a real unit. getChildItemViewType chose the holder type
		// using the same tablet, filter and unit tests that the branches below use for their
		// casts.
		Unit thisUnit = getUnitForPosition(groupPosition, childPosition);

		// every unit row uses a GlanceViewHolder
		GlanceViewHolder thisViewHolder = (GlanceViewHolder) holder;
		// The alias is set first and both icons are hidden, because a recycled holder keeps the
		// icons of the unit it showed before. Later branches turn the icons back on only when they
		// are needed.
		thisViewHolder.unitAliasView.setText(thisUnit.alias);
		thisViewHolder.statusIconView.setVisibility(View.GONE);
		thisViewHolder.loadControlIconView.setVisibility(View.GONE);

		// Rows without data got the plain pivot layout whatever the unit kind, so they are cast to
		// the pivot holders and show four grey, empty value cells.
		if (! thisUnit.dataIsAvailable) {
			if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
				GridPivotGlanceViewHolder gridPivotViewHolder = (GridPivotGlanceViewHolder)thisViewHolder;

				// add serial number and unittype
				String serialUnitLabelString = thisUnit.serial + " | " + thisUnit.unitType.toShortenedString();

				// show service level if applicable
				if ((thisUnit.unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE) || (thisUnit.unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE)) {
					// The service level is added only for the two unit types above, when a service
					// is set and its level text is not empty; the result reads as serial, a bar,
					// the shortened type name, then the level.
					if ((thisUnit.service != null) && (! thisUnit.getServiceLevelString().equals(""))) {
						serialUnitLabelString = serialUnitLabelString + " " + thisUnit.getServiceLevelString();
					}
				}
				gridPivotViewHolder.unitInfoLabel.setText(serialUnitLabelString);

				// Pivots use the first graphic and other units use the second; the unused graphic
				// is hidden.
				if (thisUnit.isPivotController()) {
					gridPivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
					gridPivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
					gridPivotViewHolder.glanceGraphicView.thisUnit = thisUnit;
				} else {
					gridPivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
					gridPivotViewHolder.glanceGraphicView2.setVisibility(View.VISIBLE);
					gridPivotViewHolder.glanceGraphicView2.thisUnit = thisUnit;
				}

				gridPivotViewHolder.topLeftTextView.setText("");
				// The grey background marks the value cells as empty. Each data branch below sets
				// the backgrounds back to transparent.
				gridPivotViewHolder.topLeftTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));
				gridPivotViewHolder.bottomLeftTextView.setText("");
				gridPivotViewHolder.bottomLeftTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));

				gridPivotViewHolder.topRightTextView.setText("");
				gridPivotViewHolder.topRightTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));
				gridPivotViewHolder.bottomRightTextView.setText("");
				gridPivotViewHolder.bottomRightTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));

			} else {
				PivotGlanceViewHolder pivotViewHolder = (PivotGlanceViewHolder)thisViewHolder;
				if (thisUnit.isPivotController()) {
					pivotViewHolder.glanceGraphicView.setVisibility(View.VISIBLE);
					pivotViewHolder.glanceGraphicView2.setVisibility(View.GONE);
					pivotViewHolder.glanceGraphicView.thisUnit = thisUnit;
				} else {
					pivotViewHolder.glanceGraphicView.setVisibility(View.GONE);
					pivotViewHolder.glanceGraphicView2.setVisibility(View.VISIBLE);
					pivotViewHolder.glanceGraphicView2.thisUnit = thisUnit;
				}

				pivotViewHolder.glanceGraphicView.thisUnit = thisUnit;

				pivotViewHolder.topLeftTextView.setText("");
				pivotViewHolder.topLeftTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));
				pivotViewHolder.bottomLeftTextView.setText("");
				pivotViewHolder.bottomLeftTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));

				pivotViewHolder.topRightTextView.setText("");
				pivotViewHolder.topRightTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));
				pivotViewHolder.bottomRightTextView.setText("");
				pivotViewHolder.bottomRightTextView.setBackgroundColor(thisActivity.getResources().getColor(R.color.widget_background_gray));
			}
		}
		else {
			// Tablet rows with data get the same serial, type and service-level line as rows
			// without data.
			if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
				GridGlanceViewHolder gridViewHolder = (GridGlanceViewHolder)thisViewHolder;

				// add serial number and unittype
				String serialUnitLabelString = thisUnit.serial + " | " + thisUnit.unitType.toShortenedString();

				// show service level if applicable
				if ((thisUnit.unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE) || (thisUnit.unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE)) {
					if ((thisUnit.service != null) && (! thisUnit.getServiceLevelString().equals(""))) {
						serialUnitLabelString = serialUnitLabelString + " " + thisUnit.getServiceLevelString();
					}
				}
				gridViewHolder.unitInfoLabel.setText(serialUnitLabelString);
				gridViewHolder.statusIconView.setVisibility(View.GONE);
			}

			// For pivot rows, the filter decides what the four value cells and the graphics show.
			// Each case sets the visibility, background and colour of every cell it relies on,
			// because a recycled holder may still carry the settings of another filter or unit.
			if (thisUnit.isPivotController()) {
				PivotController thisPC = (PivotController) thisUnit;

				switch (selectedFilter) {
					// Speed table view: the table button replaces both graphics and only the left
					// column is used.
					case FILTER_OPTION_SPEED_TABLE: {
						if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
							GridPivotGlanceViewHolder pvh = (GridPivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.GONE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.VISIBLE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							// The parent layout of the right-hand cells is hidden as well, not
							// just the cells, so the right column takes no space.
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);

							pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							// With directional speed control, the forward table goes in the top
							// cell. When the active forward and reverse tables differ, both lines
							// get forward and reverse prefixes. When they match, one unprefixed
							// name is shown and the bottom cell is made INVISIBLE, so it keeps its
							// space on the grid.
							if (thisPC.hasDirectionalSpeedControl == true) {
								SpeedTable thisSpeedTable = thisPC.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
								pvh.topLeftTextView.setText(thisSpeedTable.name);

								if (thisPC.activeFwdSpeedTable != thisPC.activeRevSpeedTable) {
									SpeedTable revSpeedTable = thisPC.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
									pvh.bottomLeftTextView.setText(thisActivity.getString(R.string.reverse_short) + ": " + revSpeedTable.name);

									pvh.topLeftTextView.setText(thisActivity.getString(R.string.forward_short) + ": " + thisSpeedTable.name);
								} else {
									pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
								}
							} else {
								SpeedTable thisSpeedTable = thisPC.getCurrentSpeedTable();
								pvh.topLeftTextView.setText(thisSpeedTable.name);
								pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
							}

							pvh.tableGraphicButton.thisUnit = thisPC;
							// The button draws the table for the pivot's current direction dir,
							// which can differ from the forward table named in the top cell.
							pvh.tableGraphicButton.thisTable = thisPC.getCurrentSpeedTableForDirection(thisPC.dir);
							pvh.tableGraphicButton.setBackgroundColor(Color.TRANSPARENT);
						} else {
							PivotGlanceViewHolder pvh = (PivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.GONE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.VISIBLE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);

							pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							// Same rules as the tablet branch, except that a hidden bottom cell
							// uses GONE so the phone row collapses it.
							if (thisPC.hasDirectionalSpeedControl == true) {
								SpeedTable thisSpeedTable = thisPC.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
								pvh.topLeftTextView.setText(thisSpeedTable.name);

								if (thisPC.activeFwdSpeedTable != thisPC.activeRevSpeedTable) {
									SpeedTable revSpeedTable = thisPC.getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
									pvh.bottomLeftTextView.setText(thisActivity.getString(R.string.reverse_short) + ": " + revSpeedTable.name);

									pvh.topLeftTextView.setText(thisActivity.getString(R.string.forward_short) + ": " + thisSpeedTable.name);
								} else {
									pvh.bottomLeftTextView.setVisibility(View.GONE);
								}
							} else {
								SpeedTable thisSpeedTable = thisPC.getCurrentSpeedTable();
								pvh.topLeftTextView.setText(thisSpeedTable.name);
								pvh.bottomLeftTextView.setVisibility(View.GONE);
							}

							pvh.tableGraphicButton.thisUnit = thisPC;
							pvh.tableGraphicButton.thisTable = thisPC.getCurrentSpeedTableForDirection(thisPC.dir);
						}
					}
					break;
					// Endgun view: the pivot graphic stays, and the cells show endgun states in
					// dark green when on and red when off.
					case FILTER_OPTION_ENDGUN_TABLE: {
						String endgunAbbrev = thisActivity.getString(R.string.endgun_short_abbreviation);
						if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
							GridPivotGlanceViewHolder pvh = (GridPivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.VISIBLE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.GONE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);


							// The four-endgun layout is used when endgun 3 or 4 exists. Each cell
							// shows the short label numbered 1 to 4, and a cell becomes INVISIBLE,
							// keeping its grid place, when that endgun is absent. Example: with
							// endguns 1 and 3 present, the top-left cell reads label 1, the
							// top-right reads label 3, and the other two are blank.
							if (thisPC.hasEndgun3Control || thisPC.hasEndgun4Control) {
								parentLayout.setVisibility(View.VISIBLE);
								pvh.topRightTextView.setVisibility(View.VISIBLE);
								pvh.bottomRightTextView.setVisibility(View.VISIBLE);

								if (thisPC.hasEndgunControl) {
									pvh.topLeftTextView.setText(endgunAbbrev + "1");
									if (thisPC.endgunState == true) {
										pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun2Control){
									pvh.bottomLeftTextView.setText(endgunAbbrev + "2");
									if (thisPC.endgun2State == true) {
										pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun3Control){
									pvh.topRightTextView.setText(endgunAbbrev + "3");
									if (thisPC.endgun3State == true) {
										pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topRightTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topRightTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun4Control){
									pvh.bottomRightTextView.setText(endgunAbbrev + "4");
									if (thisPC.endgun4State == true) {
										pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomRightTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomRightTextView.setVisibility(View.INVISIBLE);
								}

							} else {
								// Two-endgun layout: the top cell shows endgun 1's current table
								// name when the pivot controls or only displays endgun 1, coloured
								// by its state. The bottom cell shows endgun 2's table when endgun
								// 2 is controlled.
								if (thisPC.hasEndgunControl || thisPC.hasEndgunDisplay) {
									EndgunTable thisTable = thisPC.getCurrentEndgunTable();

									pvh.topLeftTextView.setText(endgunAbbrev + "1: " + thisTable.name);
									pvh.topLeftTextView.setVisibility(View.VISIBLE);

									if (thisPC.endgunState == true) {
										pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun2Control) {
									EndgunTable thisEndgun2Table = thisPC.getCurrentEndgun2Table();

									RenraRenApplication thisApp = (RenraRenApplication) thisActivity.getApplication();
									Boolean wideBoundary = false;
									if (thisPC.isCommanderVP()) {
										CommanderVP thisCommanderVP = (CommanderVP) thisPC;

										if (thisApp.useNewAPI(unitTypeNumber.COMMANDER_VP_UNIT_TYPE, -1)) {
											wideBoundary = thisPC.endgunState;
										} else {
											wideBoundary = thisCommanderVP.wideBoundaryState;
										}
									} else {
										wideBoundary = thisPC.endgunState;
									}

									// The endgun 2 line takes its name from the endgun 2 table and
									// its colour from endgun2State alone.
									pvh.bottomLeftTextView.setText(endgunAbbrev + "2: " + thisEndgun2Table.name);
									pvh.bottomLeftTextView.setVisibility(View.VISIBLE);

									if (thisPC.endgun2State == true) {
										pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
								}
							}

							pvh.glanceGraphicView.thisUnit = thisPC;
						} else {
							// Phone version of the endgun view, with the same four-endgun and
							// two-endgun content as the tablet branch.
							PivotGlanceViewHolder pvh = (PivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.VISIBLE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.GONE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);

							if (thisPC.hasEndgun3Control || thisPC.hasEndgun4Control) {
								parentLayout.setVisibility(View.VISIBLE);
								pvh.topRightTextView.setVisibility(View.VISIBLE);
								pvh.bottomRightTextView.setVisibility(View.VISIBLE);

								if (thisPC.hasEndgunControl) {
									pvh.topLeftTextView.setText(endgunAbbrev + "1");
									if (thisPC.endgunState == true) {
										pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun2Control){
									pvh.bottomLeftTextView.setText(endgunAbbrev + "2");
									if (thisPC.endgun2State == true) {
										pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun3Control){
									pvh.topRightTextView.setText(endgunAbbrev + "3");
									if (thisPC.endgun3State == true) {
										pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topRightTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topRightTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun4Control){
									pvh.bottomRightTextView.setText(endgunAbbrev + "4");
									if (thisPC.endgun4State == true) {
										pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomRightTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomRightTextView.setVisibility(View.INVISIBLE);
								}
							} else {
								if (thisPC.hasEndgunControl || thisPC.hasEndgunDisplay) {
									EndgunTable thisTable = thisPC.getCurrentEndgunTable();

									pvh.topLeftTextView.setText(endgunAbbrev + "1: " + thisTable.name);
									pvh.topLeftTextView.setVisibility(View.VISIBLE);

									if (thisPC.endgunState == true) {
										pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.topLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.topLeftTextView.setVisibility(View.INVISIBLE);
								}

								if (thisPC.hasEndgun2Control) {
									EndgunTable thisEndgun2Table = thisPC.getCurrentEndgun2Table();

									RenraRenApplication thisApp = (RenraRenApplication) thisActivity.getApplication();
									Boolean wideBoundary = false;
									if (thisPC.isCommanderVP()) {
										CommanderVP thisCommanderVP = (CommanderVP) thisPC;

										if (thisApp.useNewAPI(unitTypeNumber.COMMANDER_VP_UNIT_TYPE, -1)) {
											wideBoundary = thisPC.endgunState;
										} else {
											wideBoundary = thisCommanderVP.wideBoundaryState;
										}
									} else {
										wideBoundary = thisPC.endgunState;
									}

									pvh.bottomLeftTextView.setText(endgunAbbrev + "2: " + thisEndgun2Table.name);
									pvh.bottomLeftTextView.setVisibility(View.VISIBLE);

									if (thisPC.endgun2State == true) {
										pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_green));
									} else {
										pvh.bottomLeftTextView.setTextColor(Color.RED);
									}
								} else {
									pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
								}
							}

							pvh.glanceGraphicView.thisUnit = thisPC;
						}
					}
					break;
					// Aux relay view: the left cells show the current table names for relay 1 and
					// relay 2, and a cell becomes INVISIBLE when its relay is missing.
					case FILTER_OPTION_AUX_TABLE: {
						if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
							GridPivotGlanceViewHolder pvh = (GridPivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.VISIBLE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.GONE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);

							pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							// This cast requires every pivot shown under this filter to be a
							// CommanderVP; any other pivot type throws ClassCastException here.
							CommanderVP thisCommanderVP = (CommanderVP) thisPC;
							if (thisCommanderVP.hasAuxRelay1Control) {
								AuxRelayTable thisAuxTable = thisCommanderVP.getCurrentAuxRelay1Table();
								pvh.topLeftTextView.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation) + ": " + thisAuxTable.name);
							} else {
								pvh.topLeftTextView.setVisibility(View.INVISIBLE);
							}

							if (thisCommanderVP.hasAuxRelay2Control) {
								AuxRelayTable thisAuxTable = thisCommanderVP.getCurrentAuxRelay2Table();
								pvh.bottomLeftTextView.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation) + ": " + thisAuxTable.name);
							} else {
								pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
							}

							pvh.glanceGraphicView.thisUnit = thisPC;
						} else {
							// Phone aux view, with the same content and the same CommanderVP
							// requirement as the tablet branch.
							PivotGlanceViewHolder pvh = (PivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.VISIBLE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.GONE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.GONE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.GONE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.GONE);

							pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							CommanderVP thisCommanderVP = (CommanderVP) thisPC;
							if (thisCommanderVP.hasAuxRelay1Control) {
								AuxRelayTable thisAuxTable = thisCommanderVP.getCurrentAuxRelay1Table();
								pvh.topLeftTextView.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation) + ": " + thisAuxTable.name);
							} else {
								pvh.topLeftTextView.setVisibility(View.INVISIBLE);
							}

							if (thisCommanderVP.hasAuxRelay2Control) {
								AuxRelayTable thisAuxTable = thisCommanderVP.getCurrentAuxRelay2Table();
								pvh.bottomLeftTextView.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation) + ": " + thisAuxTable.name);
							} else {
								pvh.bottomLeftTextView.setVisibility(View.INVISIBLE);
							}

							pvh.glanceGraphicView.thisUnit = thisPC;
						}
					}
					break;
					// Sensor view: the pivot graphic is replaced by its attached-sensor strip. The
					// holder types match the sensor layouts that getChildItemViewType picks for
					// pivots under this filter.
					case FILTER_OPTION_SENSOR: {
						if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
							GridGlanceGraphicViewHolder pvh = (GridGlanceGraphicViewHolder) thisViewHolder;

							pvh.unitGlanceGraphicLayout.setVisibility(View.GONE);
							pvh.unitSensorsLayout.setVisibility(View.VISIBLE);

							// Height levelling: a taller measurement raises the shared maximum,
							// and a shorter one is replaced by it. Example: rows measuring 120, 90
							// and 150 are set up with 120, 120 and 150. A holder that has not been
							// laid out yet measures 0 and also gets the current maximum.
							int newHeight = pvh.unitSensorsLayout.getHeight();
							if (newHeight > maxUnitSensorLayoutHeight) {
								maxUnitSensorLayoutHeight = newHeight;
							} else if (newHeight < maxUnitSensorLayoutHeight) {
								newHeight = maxUnitSensorLayoutHeight;
							}

							pvh.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(thisPC, false, newHeight);
						} else {
							// Phone pivots under this filter reuse the sensor-unit row with its
							// glance graphic and sensor strip.
							SerialGlanceViewHolder pvh = (SerialGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.thisUnit = thisPC;
							pvh.unitSensorsGlanceView.setupSensorViewsForUnit(thisPC);
						}
					}
					break;
					// Default view: angle or distance top left, pressure bottom left, speed top
					// right and rate bottom right, all in the dark text colour.
					default: {
						if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
							GridPivotGlanceViewHolder gp = (GridPivotGlanceViewHolder) thisViewHolder;
							gp.glanceGraphicView.setVisibility(View.VISIBLE);
							gp.glanceGraphicView2.setVisibility(View.GONE);
							gp.tableGraphicButton.setVisibility(View.GONE);

							gp.topLeftTextView.setVisibility(View.VISIBLE);
							gp.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							gp.bottomLeftTextView.setVisibility(View.VISIBLE);
							gp.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							gp.topRightTextView.setVisibility(View.VISIBLE);
							gp.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							gp.bottomRightTextView.setVisibility(View.VISIBLE);
							gp.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) gp.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.VISIBLE);

							gp.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							gp.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							gp.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							gp.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							gp.glanceGraphicView.thisUnit = thisPC;

							gp.bottomLeftTextView.setText(thisPC.getPressureString());
							gp.topRightTextView.setText(thisPC.getSpeedString());
							gp.bottomRightTextView.setText(thisPC.getRateString());

							// Circular pivots show their angle string. Any other lateral type
							// shows getCurrDistance rounded to a whole number by the "0" pattern,
							// followed by the feet name, or the metre name when the unit displays
							// metric. Example: 1234.6 is shown as 1235. This code picks only the
							// unit name; the number comes from getCurrDistance.
							if (thisPC.lateral == lateralType.CIRCLE) {
								gp.topLeftTextView.setText(thisPC.getPivotAngleString());
							} else {
								double currDistance = thisPC.getCurrDistance();

								String defaultUnitName = englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
								DecimalFormat df = new DecimalFormat("0");
								String displayUnitName = defaultUnitName;

								if (thisPC.shouldDisplayMetricUnits()) {
									displayUnitName = metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
								}

								gp.topLeftTextView.setText(df.format(currDistance) + " " + displayUnitName);
							}
						} else {
							// Phone version of the default view, with the same cell assignments as
							// the tablet branch.
							PivotGlanceViewHolder pvh = (PivotGlanceViewHolder) thisViewHolder;
							pvh.glanceGraphicView.setVisibility(View.VISIBLE);
							pvh.glanceGraphicView2.setVisibility(View.GONE);
							pvh.tableGraphicButton.setVisibility(View.GONE);

							pvh.topLeftTextView.setVisibility(View.VISIBLE);
							pvh.topLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomLeftTextView.setVisibility(View.VISIBLE);
							pvh.bottomLeftTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.topRightTextView.setVisibility(View.VISIBLE);
							pvh.topRightTextView.setBackgroundColor(Color.TRANSPARENT);
							pvh.bottomRightTextView.setVisibility(View.VISIBLE);
							pvh.bottomRightTextView.setBackgroundColor(Color.TRANSPARENT);
							LinearLayout parentLayout = (LinearLayout) pvh.bottomRightTextView.getParent();
							parentLayout.setVisibility(View.VISIBLE);

							pvh.topLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomLeftTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.topRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));
							pvh.bottomRightTextView.setTextColor(thisActivity.getResources().getColor(R.color.agsense_dark_text_color));

							pvh.glanceGraphicView.thisUnit = thisPC;

							pvh.bottomLeftTextView.setText(thisPC.getPressureString());
							pvh.topRightTextView.setText(thisPC.getSpeedString());
							pvh.bottomRightTextView.setText(thisPC.getRateString());

							if (thisPC.lateral == lateralType.CIRCLE) {
								pvh.topLeftTextView.setText(thisPC.getPivotAngleString());
							} else {
								double currDistance = thisPC.getCurrDistance();

								String defaultUnitName = englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity);
								DecimalFormat df = new DecimalFormat("0");
								String displayUnitName = defaultUnitName;

								if (thisPC.shouldDisplayMetricUnits()) {
									displayUnitName = metricUnitType.METRIC_UNIT_METER.toString(thisActivity);
								}

								pvh.topLeftTextView.setText(df.format(currDistance) + " " + displayUnitName);
							}
						}
					}
				}

				// Tablet pivots always get load-control and status icons; the quick command status
				// is not checked on this path.
				if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
					thisViewHolder.statusIconView.setVisibility(View.GONE);
					thisViewHolder.loadControlIconView.setVisibility(View.GONE);

					// show load control lightning bolt based on current load control/override status
					if (thisPC.loadControlMonitorEnabled) {
						// Load-control icon priority: red for an active or pending override,
						// yellow for active load control, and grey when only load control is
						// pending. No icon is shown when monitoring is off or none of the four
						// flags is set.
						if ((thisPC.underLoadControl) || (thisPC.underOverride) || (thisPC.pendingLoadControl) || (thisPC.pendingOverride)) {
							if ((thisPC.underOverride) || (thisPC.pendingOverride)) {
								thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
								thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
							} else {
								if (thisPC.underLoadControl) {
									thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
									thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
								} else {
									thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
									thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					// Status icon priority: speed override, then wfpFlag, then any timed commands.
					// The first match wins and the later ones are not shown.
					if (thisPC.underSpeedOverride) {
						thisViewHolder.statusIconView.setImageResource(R.drawable.speed_override);
						thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
					} else if (thisPC.wfpFlag) {
						thisViewHolder.statusIconView.setImageResource(R.drawable.wait_pressure);
						thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
					} else if ((thisPC.timedCommands != null) && (thisPC.timedCommands.size() > 0)) {
						thisViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
						thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
					}
				} else {
					// Phone rows also hide the progress indicator, then choose icons by
					// quickCommandStatus. Unknown shows the same load-control and status icons as
					// the tablet; pending shows only the progress indicator; acknowledged shows a
					// green check; any other value shows a red cross.
					thisViewHolder.statusIconView.setVisibility(View.GONE);
					thisViewHolder.progressIndicatorView.setVisibility(View.GONE);
					thisViewHolder.loadControlIconView.setVisibility(View.GONE);

					// set quick command status icon
					if (thisPC.quickCommandStatus == commandStatus.COMMAND_UNKNOWN) {
						// show load control lightning bolt based on current load control/override status
						if (thisPC.loadControlMonitorEnabled) {
							if ((thisPC.underLoadControl) || (thisPC.underOverride) || (thisPC.pendingLoadControl) || (thisPC.pendingOverride)) {
								// pivot is currently in load control, load control override, or has a pending command
								if ((thisPC.underOverride) || (thisPC.pendingOverride)) {
									thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_red);
									thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
								} else {
									if (thisPC.underLoadControl) {
										thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
										thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										thisViewHolder.loadControlIconView.setImageResource(R.drawable.load_control_grey);
										thisViewHolder.loadControlIconView.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if (thisPC.underSpeedOverride) {
							thisViewHolder.statusIconView.setImageResource(R.drawable.speed_override);
							thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
						} else {
							if (thisPC.wfpFlag) {
								thisViewHolder.statusIconView.setImageResource(R.drawable.wait_pressure);
								thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
							} else {
								if ((thisPC.timedCommands != null) && (thisPC.timedCommands.size() > 0)) {
									thisViewHolder.statusIconView.setImageResource(R.drawable.time_comm);
									thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
								}
							}
						}

					} else {
						if (thisPC.quickCommandStatus == commandStatus.COMMAND_PENDING) {
							// command status is pending
							thisViewHolder.progressIndicatorView.setVisibility(View.VISIBLE);
						} else {
							// command status is not pending and is not unknown, show status based on acknowledged flag (true = check, false = x)
							if (thisPC.quickCommandStatus == commandStatus.COMMAND_ACKNOWLEDGED) {
								thisViewHolder.statusIconView.setImageResource(R.drawable.green_checkmark);
							} else {
								thisViewHolder.statusIconView.setImageResource(R.drawable.red_x);
							}

							thisViewHolder.statusIconView.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// not a pivot controller, determine if it is a grain bin unit or a sensor unit?
				SerialUnit thisSerialUnit = (SerialUnit) thisUnit;

				// Serial units on the tablet grid use four holder types, matching the layout ids
				// chosen from grain bin presence and attached sensors.
				if ((thisActivity.getResources().getBoolean(R.bool.isTablet)) && this.shouldUseTabletHeaders) {
					if (thisSerialUnit.grainBin != null) {
						if (thisSerialUnit.getNumAttachedSensors() > 0) {
							// grainbin unit with attached sensors
							GridGrainBinGlanceViewHolder gbVH = (GridGrainBinGlanceViewHolder) thisViewHolder;
							// The grain bin drawing is shown read-only: its gradient cannot be
							// touched, and its top layout and reading label are hidden. setUnit
							// and initLayout run again on every bind, because the holder may have
							// shown another unit.
							gbVH.grainBinLayout.setVisibility(View.VISIBLE);
							gbVH.grainBinView.setUnit(thisSerialUnit);
							gbVH.grainBinView.canTouchGradientView = false;
							gbVH.grainBinView.initLayout(thisSerialUnit.context);
							gbVH.grainBinView.showGradientView();
							gbVH.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
							gbVH.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

							if (thisSerialUnit.getNumAttachedSensors() > 0) {
								gbVH.unitSensorsLayout.setVisibility(View.VISIBLE);

								// Uses the same height levelling as the pivot sensor view. Grain
								// bin rows, sensor rows and pivot rows share
								// maxUnitSensorLayoutHeight, so they all settle on one height.
								int newHeight = gbVH.unitSensorsLayout.getHeight();
								if (newHeight > maxUnitSensorLayoutHeight) {
									maxUnitSensorLayoutHeight = newHeight;
								} else if (newHeight < maxUnitSensorLayoutHeight) {
									newHeight = maxUnitSensorLayoutHeight;
								}

								gbVH.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(thisSerialUnit, true, newHeight);
							} else {
								gbVH.unitSensorsLayout.setVisibility(View.GONE);
							}

							// The last-reading view shows status only. The timed-command check
							// below then sets or hides the status icon explicitly.
							gbVH.lastReadingGlanceView.setupStatusOnlyViewForUnit(thisSerialUnit);

							// set load control icon
							if (thisSerialUnit.loadControlMonitorEnabled) {
								if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
									if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
										gbVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
										gbVH.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										if (thisSerialUnit.underLoadControl) {
											gbVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
											gbVH.loadControlIconView.setVisibility(View.VISIBLE);
										} else {
											gbVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
											gbVH.loadControlIconView.setVisibility(View.VISIBLE);
										}
									}
								}
							}

							// For serial units, timed commands alone decide the status icon, which
							// is hidden explicitly when there are none.
							if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
								gbVH.statusIconView.setImageResource(R.drawable.time_comm);
								gbVH.statusIconView.setVisibility(View.VISIBLE);
							} else {
								gbVH.statusIconView.setVisibility(View.GONE);
							}
						} else {
							// grainbin unit without attached sensors
							GridGrainBinGlance2ViewHolder gbVH = (GridGrainBinGlance2ViewHolder) thisViewHolder;
							gbVH.grainBinLayout.setVisibility(View.VISIBLE);
							gbVH.grainBinView.setUnit(thisSerialUnit);
							gbVH.grainBinView.canTouchGradientView = false;
							gbVH.grainBinView.initLayout(thisSerialUnit.context);
							gbVH.grainBinView.showGradientView();
							gbVH.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
							gbVH.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

							gbVH.lastReadingGlanceView.setupStatusOnlyViewForUnit(thisSerialUnit);

							// set load control icon
							if (thisSerialUnit.loadControlMonitorEnabled) {
								if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
									if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
										gbVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
										gbVH.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										if (thisSerialUnit.underLoadControl) {
											gbVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
											gbVH.loadControlIconView.setVisibility(View.VISIBLE);
										} else {
											gbVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
											gbVH.loadControlIconView.setVisibility(View.VISIBLE);
										}
									}
								}
							}

							if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
								gbVH.statusIconView.setImageResource(R.drawable.time_comm);
								gbVH.statusIconView.setVisibility(View.VISIBLE);
							} else {
								gbVH.statusIconView.setVisibility(View.GONE);
							}
						}
					} else if (thisSerialUnit.getNumAttachedSensors() > 0) {
						// sensor unit with attached sensors
						GridGlanceGraphicViewHolder ggVH = (GridGlanceGraphicViewHolder) thisViewHolder;
						// Units with attached sensors but neither a soil probe nor the tank flag
						// drop the glance graphic and show only the sensor strip. Soil probe and
						// tank units keep the graphic beside the strip.
						if ((thisSerialUnit.soilProbe == null) && (! thisSerialUnit.tankFlag) && (thisSerialUnit.getNumAttachedSensors() != 0)) {
							ggVH.unitGlanceGraphicLayout.setVisibility(View.GONE);
						} else {
							ggVH.unitGlanceGraphicLayout.setVisibility(View.VISIBLE);
							ggVH.glanceGraphicView.thisUnit = thisSerialUnit;

							// set load control icon
							if (thisSerialUnit.loadControlMonitorEnabled) {
								if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
									if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
										ggVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
										ggVH.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										if (thisSerialUnit.underLoadControl) {
											ggVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
											ggVH.loadControlIconView.setVisibility(View.VISIBLE);
										} else {
											ggVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
											ggVH.loadControlIconView.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}

						if (thisSerialUnit.getNumAttachedSensors() > 0) {
							ggVH.unitSensorsLayout.setVisibility(View.VISIBLE);

							// Same shared height levelling as the other sensor strips.
							int newHeight = ggVH.unitSensorsLayout.getHeight();
							if (newHeight > maxUnitSensorLayoutHeight) {
								maxUnitSensorLayoutHeight = newHeight;
							} else if (newHeight < maxUnitSensorLayoutHeight) {
								newHeight = maxUnitSensorLayoutHeight;
							}

							// The second argument is true for tank and soil-probe units, which are
							// the units that keep their glance graphic above.
							ggVH.unitSensorsGlanceView.setupSensorOnlyViewsForUnit(thisSerialUnit, (thisSerialUnit.tankFlag || (thisSerialUnit.soilProbe != null)), newHeight);
						} else {
							ggVH.unitSensorsLayout.setVisibility(View.GONE);
						}

						ggVH.lastReadingGlanceView.setupStatusOnlyViewForUnit(thisSerialUnit);

						// set load control icon
						if (thisSerialUnit.loadControlMonitorEnabled) {
							if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
								if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
									ggVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
									ggVH.loadControlIconView.setVisibility(View.VISIBLE);
								} else {
									if (thisSerialUnit.underLoadControl) {
										ggVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
										ggVH.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										ggVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
										ggVH.loadControlIconView.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
							ggVH.statusIconView.setImageResource(R.drawable.time_comm);
							ggVH.statusIconView.setVisibility(View.VISIBLE);
						} else {
							ggVH.statusIconView.setVisibility(View.GONE);
						}
					} else {
						// sensor unit without attached sensors
						GridGlanceGraphic2ViewHolder ggVH = (GridGlanceGraphic2ViewHolder) thisViewHolder;
						// Units without attached sensors always show the glance graphic with its
						// status label.
						ggVH.unitGlanceGraphicLayout.setVisibility(View.VISIBLE);
						ggVH.glanceGraphicView.thisUnit = thisSerialUnit;
						ggVH.glanceGraphicView.hideStatusLabel = false;

						// set load control icon
						if (thisSerialUnit.loadControlMonitorEnabled) {
							if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
								if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
									ggVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
									ggVH.loadControlIconView.setVisibility(View.VISIBLE);
								} else {
									if (thisSerialUnit.underLoadControl) {
										ggVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
										ggVH.loadControlIconView.setVisibility(View.VISIBLE);
									} else {
										ggVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
										ggVH.loadControlIconView.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						ggVH.lastReadingGlanceView.setupStatusOnlyViewForUnit(thisSerialUnit);

						if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
							ggVH.statusIconView.setImageResource(R.drawable.time_comm);
							ggVH.statusIconView.setVisibility(View.VISIBLE);
						} else {
							ggVH.statusIconView.setVisibility(View.GONE);
						}
					}
				} else if (thisSerialUnit.grainBin != null) {
					// grainbin unit
					GrainBinGlanceViewHolder gbVH = (GrainBinGlanceViewHolder) thisViewHolder;
					// Phone grain bin row: the same read-only grain bin drawing as on the tablet,
					// followed by the regular sensor strip.
					gbVH.grainBinView.setUnit(thisSerialUnit);
					gbVH.grainBinView.canTouchGradientView = false;
					gbVH.grainBinView.initLayout(thisSerialUnit.context);
					gbVH.grainBinView.showGradientView();
					gbVH.grainBinView.mTopLayout.setVisibility(View.INVISIBLE);
					gbVH.grainBinView.mReadingLabel.setVisibility(View.INVISIBLE);

					gbVH.unitSensorsGlanceView.setupSensorViewsForUnit(thisSerialUnit);

					// grain bin, set load control icon
					if (thisSerialUnit.loadControlMonitorEnabled) {
						// Same load-control icon priority as the other rows: red for an override,
						// yellow for load control, grey when only load control is pending.
						if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
							// unit is currently in load control, load control override, or has a pending command
							if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
								gbVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
								gbVH.loadControlIconView.setVisibility(View.VISIBLE);
							} else {
								if (thisSerialUnit.underLoadControl) {
									gbVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
									gbVH.loadControlIconView.setVisibility(View.VISIBLE);
								} else {
									gbVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
									gbVH.loadControlIconView.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
						gbVH.statusIconView.setImageResource(R.drawable.time_comm);
						gbVH.statusIconView.setVisibility(View.VISIBLE);
					} else {
						gbVH.statusIconView.setVisibility(View.GONE);
					}
				} else {

					// Two-sensor rows are recognised by holder type, which getChildItemViewType
					// chose from the isPkAnalog flags. This path sets no load-control or status
					// icon, so both stay hidden from the reset near the top of the method.
					if (holder instanceof SerialGlanceViewHolderPKOneAndTwo) {
						this.displayCropLinkPKUlTraSonicDetails(thisSerialUnit, thisUnit, (SerialGlanceViewHolderPKOneAndTwo)thisViewHolder);
					} else {
						// sensor unit
						SerialGlanceViewHolder gbVH = (SerialGlanceViewHolder) thisViewHolder;
						// Plain sensor row: the glance graphic with its status label and the
						// sensor strip, followed by the same load-control and timed-command icons
						// as the other serial rows.
						gbVH.glanceGraphicView.thisUnit = thisUnit;
						gbVH.glanceGraphicView.hideStatusLabel = false;

                        gbVH.unitSensorsGlanceView.setupSensorViewsForUnit(thisSerialUnit);

                        // set load control icon
                        if (thisSerialUnit.loadControlMonitorEnabled) {
                            if ((thisSerialUnit.underLoadControl) || (thisSerialUnit.underOverride) || (thisSerialUnit.pendingLoadControl) || (thisSerialUnit.pendingOverride)) {
                                // unit is currently in load control, load control override, or has a pending command
                                if ((thisSerialUnit.underOverride) || (thisSerialUnit.pendingOverride)) {
                                    gbVH.loadControlIconView.setImageResource(R.drawable.load_control_red);
                                    gbVH.loadControlIconView.setVisibility(View.VISIBLE);
                                } else {
                                    if (thisSerialUnit.underLoadControl) {
                                        gbVH.loadControlIconView.setImageResource(R.drawable.load_control_yellow);
                                        gbVH.loadControlIconView.setVisibility(View.VISIBLE);
                                    } else {
                                        gbVH.loadControlIconView.setImageResource(R.drawable.load_control_grey);
                                        gbVH.loadControlIconView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        if ((thisSerialUnit.timedCommands != null) && (thisSerialUnit.timedCommands.size() > 0)) {
                            gbVH.statusIconView.setImageResource(R.drawable.time_comm);
                            gbVH.statusIconView.setVisibility(View.VISIBLE);
                        } else {
                            gbVH.statusIconView.setVisibility(View.GONE);
                        }

					}
				}
			}
		}

		// The highlight uses a fixed opaque tint for the unit that matches the application's
		// currentIdentifier. It compares identifiers, not selectedGroup and selectedChild.
		if (shouldHighlightSelectedUnit) {
			if (thisUnit.identifier == thisApp.currentIdentifier) {
				thisViewHolder.interiorLayout.setBackgroundColor(Color.argb(255, 224, 232, 226));
			} else {
				thisViewHolder.interiorLayout.setBackgroundColor(Color.WHITE);
			}
		}

		// Unavailable takes precedence over owner-locked when both flags are set, and the overlay
		// is hidden only when neither is set. This applies to rows with data and rows without data
		// alike.
		if (thisUnit.unavailableFlag == true) {
			thisViewHolder.unavailableLayout.setVisibility(View.VISIBLE);
			thisViewHolder.unavailableLabel.setText(R.string.unavailable);
		} else {
			if (thisUnit.ownerLockedFlag == true) {
				thisViewHolder.unavailableLayout.setVisibility(View.VISIBLE);
				thisViewHolder.unavailableLabel.setText(R.string.account_locked_title);
			} else {
				thisViewHolder.unavailableLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates viewType as a layout resource id, so view type numbers are the layout ids returned
	 * by getGroupItemViewType and getChildItemViewType. Grid layouts match in the first switch;
	 * headers, list rows, no-results, the footer and the banner match in the second. An id found
	 * in neither switch returns null.
	 */
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View thisRow = thisActivity.getLayoutInflater().inflate(viewType, parent, false);

		switch (viewType) {
			case R.layout.grid_item_glance:
				// Only the two basic pivot layouts, grid_item_glance and list_item_glance, forward
				// long presses to unitLongClicked, which casts to exactly these two holder types.
				// Every other row returns false from its long-press callback without calling
				// anything.
				return new GridPivotGlanceViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						unitLongClicked(glanceViewHolder);
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			// The remaining grid rows react to taps only.
			case R.layout.grid_item_glance_2:
				return new GridGlanceGraphicViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.grid_item_glance_3:
				return new GridGrainBinGlanceViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.grid_item_glance_4:
				return new GridGlanceGraphic2ViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.grid_item_glance_5:
				return new GridGrainBinGlance2ViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
		}

		switch (viewType) {
			case R.layout.list_item_group_view_button:
				return new GroupButtonViewHolder(thisRow);
			case R.layout.list_item_group_underlined_2_view_button:
				return new GroupUnderlinedButton2ViewHolder(thisRow);
			case R.layout.list_item_glance:
				return new PivotGlanceViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						unitLongClicked(glanceViewHolder);
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.list_item_glance_6:
				return new SerialGlanceViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});

			case R.layout.list_item_glance_6_pk_ultrasonic_sensors:
				return new SerialGlanceViewHolderPKOneAndTwo(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.list_item_glance_7:
				return new GrainBinGlanceViewHolder(thisRow, new GlanceViewHolder.GlanceViewHolderListener() {
					@Override
					public boolean onGlanceViewLongClick(GlanceViewHolder glanceViewHolder) {
						return false;
					}

					@Override
					public void onGlanceViewClick(GlanceViewHolder glanceViewHolder) {
						unitSelected(glanceViewHolder);
					}
				});
			case R.layout.list_item_two_labels:
				return new DetailTextViewHolder(thisRow);
			case R.layout.list_item_no_results:
				return new NoResultHolder(thisRow);
			case R.layout.unit_adapter_footer:
				return new UnitAdapterFooterHolder(thisRow);
            // The banner holder's three buttons reach the optional onboarding listener through
            // onV365CloseClick, onV365PreviewClick and onV365CellClick.
            case R.layout.list_item_v365_on_boarding:
                return new Valley365OnBoardingBannerViewHolder(thisRow, new Valley365OnBoardingBannerViewHolder.Valley365OnBoardingBannerViewHolderListener() {
                    @Override
                    public void onCloseClick() {
                        onV365CloseClick();
                    }

                    @Override
                    public void onPreviewClick() {
                        onV365PreviewClick();
                    }

                    @Override
                    public void onCellClick() {
                        onV365CellClick();
                    }
                });
		}

		// Any other id ends here with null.
		return null;
	}


	/**
	 * Finds the flat adapter position of the unit with the given identifier by walking the base
	 * class's mItemMapping, where each entry holds a group index at [0] and a child index at [1].
	 * Entries are skipped for the banner group, child 0, empty data, groups past numGroups,
	 * missing groups or unit lists, and children out of range. Returns 0 when nothing matches,
	 * which is also a valid position, so callers cannot tell a miss from the first row.
	 */
	public int getPositionForIdentifier(int identifier) {
		for (int positionIndex = 0; positionIndex < mItemMapping.size(); positionIndex++) {
			int[] groupChildIndices = mItemMapping.get(positionIndex);
            int groupPosition = groupChildIndices[0];
            int childPosition = groupChildIndices[1];
            if ((v365OnBoardingSection == true) && (groupPosition == 0)) {
                continue;
            }

            // Child index 0 is skipped, and the others are reduced by one before indexing units,
            // so mapping child n reads units index n - 1. Example: mapping child 3 looks up
            // units.get(2).
            if (childPosition == 0) {
				continue;
			}

			if ((userGroups == null) || (userGroups.size() == 0) || (groupPosition >= numGroups)) {
				continue;
			}

			UnitGroup thisGroup = getGroupForPosition(groupPosition);
			if ((thisGroup == null) || (thisGroup.units == null)) {
				continue;
			}

			childPosition--;
			if (childPosition >= thisGroup.units.size()) {
				continue;
			}

			Unit thisUnit = thisGroup.units.get(childPosition);
			// The first match wins, so if identifiers repeat, the earliest position is returned.
			if (thisUnit.identifier == identifier) {
				return positionIndex;
			}
		}
		return 0;
	}

	/**
	 * Returns false for everything when there are no groups, and false for the last child of the
	 * last section, which is the footer. Calling getGroupCount and getChildrenCount here also
	 * refreshes numGroups and lastChildIndex.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		if ((userGroups == null) || (userGroups.size() == 0)) {
			return false;
		}

		if ((groupPosition == getGroupCount() - 1) && (childPosition == getChildrenCount(groupPosition) - 1)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets every unit's quickCommandStatus back to COMMAND_UNKNOWN. On the next bind, phone pivot
	 * rows then show load-control and status icons again instead of the pending indicator or a
	 * check or cross. Nothing is redrawn here, and each group's units list must be non-null.
	 */
	public void resetQuickCommandStatuses() {
		if (userGroups == null) {
			return;
		}
		for (UnitGroup group : userGroups) {
			for (Unit unit : group.units) {
				unit.quickCommandStatus = commandStatus.COMMAND_UNKNOWN;
			}
		}
	}
}
