/*
 * Drives an expandable settings list that edits a working copy of the application's current unit,
 * with rows grouped into sections whose positions depend on the unit's type, its lateral setting
 * and its relay flags. The constructor and notifyUnitChanged copy the unit into tempUnit and call
 * setSectionNumbers, and the overridden notifyDataSetChanged reruns setSectionNumbers on every
 * call, so group indexes follow the latest edits. getChildrenCount, getChildView and getGroupView
 * read those indexes and the working copy to build rows, and getChildrenCount also sets w2cpRow
 * and secondRelayRow, which getChildView reads afterwards. Row clicks open dialogs through
 * SelectionListener (choice lists) and InputTextListener (typed values); their OK handlers write
 * into tempUnit and call notifyDataSetChanged, and the show...Dialog helpers chain further steps
 * for sensors, relay names and dates. The Set Center row hands the working copy to the application
 * and sends a local broadcast.
 */
package net.renraren.wagnetmobile.adapters;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.PrecisionLink;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.AnalogSensor;
import net.renraren.wagnetmobile.dataobjects.CommanderVP;
import net.renraren.wagnetmobile.dataobjects.DigitalSensor;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.FlowMeter;
import net.renraren.wagnetmobile.dataobjects.PivotPoint;
import net.renraren.wagnetmobile.dataobjects.Relay;
import net.renraren.wagnetmobile.dataobjects.TrackerSP;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.ImageButton;
import java.util.ArrayList;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import android.util.Log;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.adjustableDutyCycleType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoRestartSetting;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.autoStopRevOption;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.digitalSensorType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.lateralType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTypeNumber;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.relayControlType;

/**
 * Expandable list adapter for the unit configuration screen. Group positions are stored in the int
 * section fields rather than computed on demand, so any change to which sections exist must go
 * through setSectionNumbers. The adapter holds no list data of its own: getChild and getGroup
 * return null, and every row is built from tempUnit when it is drawn.
 */
public class MainConfigArrayAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Static, so it is shared by every instance of this adapter: constructing a second adapter
	 * replaces the activity that all existing instances use for layouts, strings, preferences and
	 * dialogs.
	 */
	public static Activity thisActivity;
	
	/**
	 * The application's current unit as it was loaded, without the edits made on this screen. A
	 * few checks read it instead of the working copy: allowsConfig (which disables clicks), and
	 * the unit-type tests in the sensors section and the CommanderVP misc section.
	 */
	public Unit thisUnit;
	/**
	 * Working copy that every dialog, checkbox and toggle in this adapter writes to. Because it is
	 * a copy, edits made here leave thisUnit untouched until some other code takes tempUnit and
	 * applies it.
	 */
	public Unit tempUnit;
	
	/**
	 * Group index of the General section. setSectionNumbers always gives it 0, since it is the
	 * first one numbered.
	 */
	public int generalSection;
	/**
	 * Each section field holds the group position of that section, or -1 when the unit has no such
	 * section. Because no real group position is -1, hidden sections never match in the
	 * groupPosition comparisons of getChildView, getChildrenCount, getGroupView and
	 * getFooterForGroup.
	 */
	public int limitsSection;
	public int runTimeSection;
	public int sensorsSection;
	public int coordsSection;
	public int miscSection;
	public int trackerMiscSection;
	public int commanderVPMiscSection;
	/**
	 * The three extra Precision Link relay groups are given positions only when the unit has extra
	 * relays; setSectionNumbers does not reset them to -1 in any other branch, so otherwise they
	 * keep whatever value they held before (0 on a new adapter).
	 */
	public int precisionLinkRelay3Section;
	public int precisionLinkRelay4Section;
	public int precisionLinkRelay5Section;
	
	/**
	 * Child positions inside the Field Commander misc section. getChildrenCount assigns them while
	 * counting that group, and getChildView compares against them, so the counts for the group
	 * must be computed before its rows are drawn. Until assigned they hold 0, and when a row is
	 * not present the field keeps its earlier value.
	 */
	public int w2cpRow;
	public int secondRelayRow;
			
	/**
	 * Builds the adapter for the given activity: it stores the activity, picks the unit to edit
	 * from the application, and numbers the sections so that getGroupCount and the other callbacks
	 * are ready before the list first asks for them.
	 */
	public MainConfigArrayAdapter(Activity activity) {
		thisActivity = activity;
		RenraRenApplication thisApp = (RenraRenApplication)thisActivity.getApplication();
		
		thisUnit = thisApp.getCurrentUnit();
		// If the application already holds a working unit (the Set Center row stores one there
		// before broadcasting), editing resumes from a copy of it so earlier unsaved changes carry
		// over; otherwise editing starts from a copy of the current unit.
		if (thisApp.tempUnit != null)
			tempUnit = thisApp.tempUnit.copy();
		else
			tempUnit = thisUnit.copy();
		
		// Must run after tempUnit is assigned, because the numbering depends on its type, lateral
		// setting and extra relays.
		setSectionNumbers();
		
	}
	
	/**
	 * Assigns group positions by counting up from 0 in display order. Example for a plain circle
	 * unit (default branch): general 0, limits 1, run time 2, sensors 3, misc 4, coords 5, so
	 * getGroupCount returns 6. The same unit set to a lateral loses the limits group: general 0,
	 * run time 1, sensors 2, misc 3, coords 4, and getGroupCount returns 5. Coords is numbered
	 * last in every branch that numbers anything, which getGroupCount relies on.
	 */
	public void setSectionNumbers() {
		PivotController temp = null;
		// temp stays null for units that are not PivotController. The tracker and CommanderVP/Icon
		// Link branches read temp.lateral without a null check, so those unit types are expected
		// to be PivotController instances.
		if (tempUnit instanceof PivotController) temp = (PivotController)tempUnit;
		
		// Sections are numbered in display order; -1 marks a section that is not shown
		int i = 0;
		this.generalSection = i++;
		// These two groups are assigned only in their own unit-type branches, so they are reset
		// here to -1 first; otherwise a previous numbering could leave a stale position that
		// collides with a real group.
		this.trackerMiscSection = -1;
		this.commanderVPMiscSection = -1;
		
		switch (this.tempUnit.unitType) {
		// Tracker units have no run time, sensors or general misc groups; they get their own misc
		// group. Example for a circle tracker: general 0, limits 1, tracker misc 2, coords 3; for
		// a lateral tracker: general 0, tracker misc 1, coords 2.
		case TRACKER_SP_UNIT_TYPE:
			this.miscSection = -1;
			this.runTimeSection = -1;			
			this.sensorsSection = -1;			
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
		// CommanderVP and Icon Link share one layout and use commanderVPMiscSection in place of
		// miscSection. Example for a circle: general 0, limits 1, run time 2, sensors 3,
		// CommanderVP misc 4, coords 5.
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
		// These three unit types fall out of the switch without numbering any section beyond
		// general, so the other section fields keep whatever values they held before this call (0
		// on a new adapter).
		case CROP_LINK_UNIT_TYPE:
		case AQUA_TRAC_UNIT_TYPE:
		case WEATHER_TRAC_UNIT_TYPE:
			break;
		// Precision Link puts its three extra relay groups between sensors and coords when
		// hasExtraRelays is set. Example for a circle unit with extra relays: general 0, limits 1,
		// run time 2, sensors 3, relay 3 at 4, relay 4 at 5, relay 5 at 6, coords 7, giving 8
		// groups; without extra relays coords is 4 and there are 5 groups.
		case PRECISION_LINK_UNIT_TYPE:
			PrecisionLink temp2 = (PrecisionLink)this.tempUnit;
			this.miscSection = -1;			
			// Unlike the tracker and CommanderVP branches, this test checks temp for null; a null
			// temp takes the else branch and so shows the limits group.
			if (temp != null && temp.lateral != RenraRenApplication.lateralType.CIRCLE) {
				this.limitsSection = -1;
				this.runTimeSection = i++;
				this.sensorsSection = i++;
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
		// Remaining pivot unit types, such as Pivot Point and Field Commander, get the general
		// misc group between sensors and coords. A unit that is not a PivotController has a null
		// temp and takes the else branch, so it also shows the limits group.
		default:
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

    /**
     * Builds one row for the given group and child position. The passed-in view is not reused: a
     * new layout is inflated on each call, and switch, footer and checkbox rows replace it with a
     * different layout. The groupPosition tests run in a fixed order and the first match wins; -1
     * sections never match. Each branch sets the texts and attaches a listener whose number
     * selects a dialog in SelectionListener or InputTextListener. At the end all clicks are
     * removed for units that do not allow configuration.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // The metric preference is read on every row build, so changing it elsewhere shows up the
        // next time the list redraws.
        SharedPreferences cachedSettings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        boolean usesMetricUnits = cachedSettings.getBoolean("usesMetricUnits", false);

        LayoutInflater inflater = thisActivity.getLayoutInflater();

        // The two-label layout is the default row; its title_view and detail_view references point
        // into this layout even after a branch swaps view for a switch or footer layout.
        view = inflater.inflate(R.layout.list_item_two_labels, parent, false);
        TextView title_view = ((TextView)view.findViewById(R.id.text_label));
        final TextView detail_view = ((TextView)view.findViewById(R.id.detail_text_label));

        // This local shadows the tempUnit field with a PivotController cast that runs for every
        // group, footers included, so the working unit must be a PivotController for any row of
        // this list to draw.
        PivotController tempUnit = (PivotController)this.tempUnit;

        // The footer is drawn as the group's last child whenever the group has footer text; a
        // single space is the marker for no footer. getChildrenCount adds one to the count for
        // exactly this case, so the footer never replaces a real row.
        if (isLastChild && !getFooterForGroup(groupPosition).equals(" ")) {
            view = inflater.inflate(R.layout.list_item_footer, parent, false);
            TextView footer_view = ((TextView) view.findViewById(R.id.footer_text));
            footer_view.setText(getFooterForGroup(groupPosition));

            // Tablets get a white footer and phones a light grey one, taken from the color
            // resource.
            if (thisActivity.getResources().getBoolean(R.bool.isTablet)) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundColor(thisActivity.getResources().getColor(R.color.light_gray_background));
            }
        } else if (groupPosition == generalSection) {
            // Row positions depend on the unit type; -1 means the row is not shown.
            int flowRateSection;
            // Each variable holds the child position of one General row for the current unit type,
            // or -1 when that row is absent. Position 0 is always the name, so it has no variable.
            int pivotTypeSection;
            int endgunLengthSection;
            int endgunFlowRateSection;
            int yearlyAllotmentSection;
            int yearStartDateSection;
            int lengthSection;
            int lateralSection;

            // Example for a Field Commander that is not view-only (else branch): name 0, pivot
            // type 1, lateral 2, length 3, end gun length 4, flow rate 5, end gun flow 6, yearly
            // allotment 7, year start date 8, matching the 9 rows getChildrenCount reports. A
            // view-only one drops both end gun rows and reports 7.
            if (!this.tempUnit.isCommanderVP() && !this.tempUnit.isIconLink()) {
                // Precision Link: name 0, lateral 1, length 2, end gun length 3, flow rate 4, end
                // gun flow 5, which fills the 6 rows getChildrenCount reports; it has no pivot
                // type, allotment or start date rows.
                if (this.tempUnit.isPrecisionLink()) {
                    flowRateSection = 4;
                    pivotTypeSection = -1;
                    endgunLengthSection = 3;
                    endgunFlowRateSection = 5;
                    yearlyAllotmentSection = -1;
                    yearStartDateSection = -1;
                    lengthSection = 2;
                    lateralSection = 1;
                } else if (this.tempUnit.isTrackerSP()) {
                    flowRateSection = 4;
                    pivotTypeSection = -1;
                    endgunLengthSection = 3;
                    endgunFlowRateSection = -1;
                    yearlyAllotmentSection = -1;
                    yearStartDateSection = -1;
                    lengthSection = 2;
                    lateralSection = 1;
                } else if (this.tempUnit.isFieldCommander() && this.tempUnit.isViewOnly()) {
                    flowRateSection = 4;
                    pivotTypeSection = 1;
                    endgunLengthSection = -1;
                    endgunFlowRateSection = -1;
                    yearlyAllotmentSection = 5;
                    yearStartDateSection = 6;
                    lengthSection = 3;
                    lateralSection = 2;
                } else {
                    flowRateSection = 5;
                    pivotTypeSection = 1;
                    endgunLengthSection = 4;
                    endgunFlowRateSection = 6;
                    yearlyAllotmentSection = 7;
                    yearStartDateSection = 8;
                    lengthSection = 3;
                    lateralSection = 2;
                }
            } else {
                flowRateSection = 4;
                pivotTypeSection = -1;
                endgunLengthSection = 3;
                endgunFlowRateSection = 5;
                yearlyAllotmentSection = 6;
                yearStartDateSection = 7;
                lengthSection = 2;
                lateralSection = 1;
            }

            // The name row opens text dialog 1, which keeps the old alias when the field is left
            // empty.
            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.name_title));
                detail_view.setText(this.tempUnit.alias);

                // The numbers passed to InputTextListener match its private config constants; 1 is
                // the name dialog.
                view.setOnClickListener(new InputTextListener(1));
            } else if (childPosition == pivotTypeSection) {
                title_view.setText(thisActivity.getString(R.string.pivot_type_title));
                detail_view.setText(((PivotController) this.tempUnit).pivotType.toString(thisActivity));

                // SelectionListener 1 shows the pivot type choice list; the detail text is the
                // pivot type's own localized string.
                view.setOnClickListener(new SelectionListener(1));
            } else if (childPosition == lateralSection) {
                // The title joins the circle and linear titles with a slash; the detail text
                // depends on the unit type as well as the lateral value.
                title_view.setText(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.linear_title));
                detail_view.setText(((PivotController) this.tempUnit).lateral.toString(thisActivity, this.tempUnit.unitType));

                view.setOnClickListener(new SelectionListener(2));
            } else if (childPosition == lengthSection) {
                // Whole numbers with grouping: a length of 1320.6 shows as 1,321, since
                // DecimalFormat rounds half-even to no decimals.
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
                }

                // A circle shows the pivot length and a lateral shows the travel distance; both
                // rows open dialog 2, which picks the matching setter from the same lateral test
                // when OK is pressed.
                if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    title_view.setText(thisActivity.getString(R.string.pivot_length_title) + " (" + units + ")");
                    detail_view.setText(myFormatter.format(tempUnit.getPivotLength()));
                } else {
                    title_view.setText(thisActivity.getString(R.string.field_length_title) + " (" + units + ")");
                    detail_view.setText(myFormatter.format(tempUnit.getTravelDistance(false)));
                }
                view.setOnClickListener(new InputTextListener(2));
            } else if (childPosition == endgunLengthSection) {
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.endgun_length_title) + " (" + units + ")");
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                detail_view.setText(myFormatter.format(tempUnit.getEndgunLength()));

                view.setOnClickListener(new InputTextListener(3));
            } else if (childPosition == flowRateSection) {
                // Up to five decimals and no trailing zeros: 850.125 shows as 850.125 and 1200.0
                // as 1,200.
                DecimalFormat myFormatter = new DecimalFormat("#,##0.#####");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.flow_rate_title) + " (" + units + ")");

                double flowRate = tempUnit.getFlowRate();
                detail_view.setText(myFormatter.format(flowRate));

                // Dialog 9 edits the flow rate through setFlowRate; its hint is the raw
                // String.valueOf of the current rate rather than this formatted text.
                view.setOnClickListener(new InputTextListener(9));
            } else if (childPosition == endgunFlowRateSection) {
                DecimalFormat myFormatter = new DecimalFormat("#,##0.#####");
                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();

                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim();
                }
                // Same formatting and units as the main flow rate row; dialog 21 writes through
                // setEndgunFlowRate.
                title_view.setText(thisActivity.getString(R.string.endgun_flow_rate_title) + " (" + units + ")");

                double endgunFlowRate = tempUnit.getEndgunFlowRate();
                detail_view.setText(myFormatter.format(endgunFlowRate));

                view.setOnClickListener(new InputTextListener(21));
            } else if (childPosition == yearlyAllotmentSection) {
                // The allotment is shown in gallons or liters with no decimals; dialog 22 stores
                // an int, so typed decimals are dropped.
                DecimalFormat myFormatter = new DecimalFormat("#,##0");

                String units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();
                if (usesMetricUnits) {
                    units = RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();
                }
                title_view.setText(thisActivity.getString(R.string.yearly_allotment_title) + " (" + units + ")");

                detail_view.setText(myFormatter.format(tempUnit.getYearlyAllotment()));

                view.setOnClickListener(new InputTextListener(22));
            } else if (childPosition == yearStartDateSection) {
                // The month and day are formatted in the unit's own time zone, so a start date
                // stored as an instant shows the calendar day at the unit's location rather than
                // on the phone.
                SimpleDateFormat MDFormatter = new SimpleDateFormat("MM/dd", Locale.getDefault());
                MDFormatter.setTimeZone(tempUnit.timezone);

                title_view.setText(thisActivity.getString(R.string.year_start_date_title));
                detail_view.setText(MDFormatter.format(tempUnit.yearStartDate));

                // Dialog 23 does not show a text dialog: InputTextListener hands it straight to
                // showDatePickerAlert.
                view.setOnClickListener(new InputTextListener(23));
            }
        } else if (groupPosition == limitsSection) {
            // Final reference used by the road angle checkbox and row-click listeners below, which
            // toggle the flag on the working copy.
            final PivotController pivotController = (PivotController)this.tempUnit;

            // The road angle value row is present only while the road angle feature is enabled;
            // the branches below move it or remove it depending on unit type.
            int roadAngleSection = pivotController.roadAngleEnabled ? 4 : -1;
            int roadAngleSwitchSection;
            int panelZeroAngleSection;

            // Tracker: min 0, max 1, panel zero angle 2, with no road angle rows, matching the 3
            // rows getChildrenCount gives trackers.
            if (this.tempUnit.isTrackerSP()) {
                roadAngleSwitchSection = -1;
                roadAngleSection = -1;
                panelZeroAngleSection = 2;
            } else if (this.tempUnit.isPrecisionLink() || this.tempUnit.isFieldCommander()) {
                roadAngleSection = pivotController.roadAngleEnabled ? 3 : -1;
                roadAngleSwitchSection = 2;
                panelZeroAngleSection = -1;
            } else {
                roadAngleSwitchSection = 3;
                panelZeroAngleSection = 2;
            }

            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.min_angle_title));
                detail_view.setText(String.valueOf(pivotController.min_angle) + "\u00b0");

                // The min and max rows both open dialog 4, which edits both angles in one dialog
                // with two fields.
                view.setOnClickListener(new InputTextListener(4));
            } else if (childPosition == 1) {
                title_view.setText(thisActivity.getString(R.string.max_angle_title));
                detail_view.setText(String.valueOf(pivotController.max_angle) + "\u00b0");

                view.setOnClickListener(new InputTextListener(4));
            } else if (childPosition == panelZeroAngleSection) {
                // Only reached on units whose layout above puts the panel zero row at position 2;
                // the cast treats the working unit as a TrackerSP.
                TrackerSP tracker = (TrackerSP)this.tempUnit;

                title_view.setText(thisActivity.getString(R.string.panel_zero_angle_title));
                // The panel zero angle is shown as a whole number of degrees; dialog 13 clamps
                // input to 0 through 359.
                DecimalFormat myFormatter = new DecimalFormat("#,##0");

                detail_view.setText(myFormatter.format(tracker.panelZero) + "\u00b0");

                view.setOnClickListener(new InputTextListener(13));
            } else if (childPosition == roadAngleSwitchSection) {
                // The switch layout replaces the default view, so the title and detail views found
                // earlier are no longer on screen for this row.
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkbox = ((CheckBox)view.findViewById(R.id.checkbox));
                title_textView.setText(R.string.road_angle_enabled_title);

                if (pivotController.roadAngleEnabled) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }

                // Changing the road angle flag adds or removes the road angle row, so the listener
                // redraws the list to update the child count.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        pivotController.roadAngleEnabled = b;
                        notifyDataSetChanged();
                    }
                });
                // Tapping anywhere on the row toggles the same flag; the redraw rebuilds the row,
                // so the checkbox picks up the new value.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pivotController.roadAngleEnabled = !pivotController.roadAngleEnabled;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == roadAngleSection) {
                title_view.setText(thisActivity.getString(R.string.road_angle_title));
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                detail_view.setText(myFormatter.format(pivotController.roadAngle) + "\u00b0");

                // Dialog 28 clamps the road angle to 0 through 359 and keeps decimals.
                view.setOnClickListener(new InputTextListener(28));
            }
        } else if (groupPosition == runTimeSection) {
            // The run time group has one row (plus its footer). The detail joins whole hours, the
            // lowercased hours word, whole minutes and the minute abbreviation; for example 12 and
            // 30 show as 12, the hours word, 30, and the abbreviation, separated by spaces.
            title_view.setText(thisActivity.getString(R.string.full_run_time_title));
            detail_view.setText(String.valueOf(tempUnit.fullHr) + " " +
                    thisActivity.getString(R.string.hours_title).toLowerCase() + " " + String.valueOf(tempUnit.fullMin) +
                    " " + thisActivity.getString(R.string.minute_abbreviation));

            // Dialog 5 edits hours and minutes together and truncates decimals to ints.
            view.setOnClickListener(new InputTextListener(5));
        } else if (groupPosition == sensorsSection) {
            // Pivot Point rows: sensor type 0, voltage at 0 psi 1, voltage at 100 psi 2.
            // getChildrenCount gives 1 row when the sensor type is raw data or none, so the two
            // voltage rows then stay hidden.
            if (this.tempUnit.isPivotPoint()) {
                PivotPoint pivotPoint = (PivotPoint) this.tempUnit;
                AnalogSensor analogSensor = this.tempUnit.analogSensors[0];

                // Voltages are shown to three decimals, for example 0.4 as 0.400.
                DecimalFormat myFormatter = new DecimalFormat("#,##0.000");
                switch (childPosition) {
                    case 0:
                        title_view.setText(thisActivity.getString(R.string.sensor_type_title));
                        detail_view.setText(analogSensor.getDisplayString(thisActivity));

                        // SelectionListener 3 changes the sensor type and resets both voltages to
                        // the new sensor's defaults when the type changes.
                        view.setOnClickListener(new SelectionListener(3));

                        break;
                    case 1:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_0_title));
                        detail_view.setText(myFormatter.format(pivotPoint.zpsi));

                        // Dialog 6 clamps this voltage to 0.4 through 0.8.
                        view.setOnClickListener(new InputTextListener(6));

                        break;
                    case 2:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_100_psi));
                        detail_view.setText(myFormatter.format(pivotPoint.hunpsi));

                        // Dialog 7 clamps this voltage to 0 through 5.5.
                        view.setOnClickListener(new InputTextListener(7));

                        break;
                }
            } else if (this.tempUnit.isFieldCommander()) {
                // Field Commander rows: sensor type 0 and voltage at 0 psi 1; getChildrenCount
                // shows the voltage row only when the sensor type is not none.
                FieldCommander fieldCommander = (FieldCommander) this.tempUnit;
                AnalogSensor analogSensor = this.tempUnit.analogSensors[0];

                DecimalFormat myFormatter = new DecimalFormat("#,##0.000");
                switch (childPosition) {
                    case 0:
                        title_view.setText(thisActivity.getString(R.string.sensor_type_title));
                        detail_view.setText(analogSensor.getDisplayString(thisActivity));

                        // SelectionListener 4 is the Field Commander sensor chooser; it resets
                        // only the zero voltage on a type change.
                        view.setOnClickListener(new SelectionListener(4));

                        break;
                    case 1:
                        title_view.setText(thisActivity.getString(R.string.voltage_at_0_title));
                        detail_view.setText(myFormatter.format(fieldCommander.zpsi));

                        view.setOnClickListener(new InputTextListener(8));

                        break;
                }
            } else if (thisUnit.isPrecisionLink()) {
                if (childPosition < RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE) {
                    AnalogSensor analogSensor = this.tempUnit.analogSensors[childPosition];

                    title_view.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));
                    detail_view.setText(analogSensor.getDisplayString(thisActivity));

                    // Listener index is the row plus 8. SelectionListener handles analog inputs in
                    // cases 8 to 13 by subtracting 8 and digital inputs in cases 14 and 15 by
                    // subtracting 14, so the digital rows line up when there are six analog inputs
                    // (row 6 gives 14, the first digital sensor).
                    view.setOnClickListener(new SelectionListener(childPosition + 8));
                } else {
                    // Converts the list row into an index in the digital sensor array, for example
                    // row 7 with six analog inputs gives 1.
                    int digitalChildPostion = childPosition - RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;

                    title_view.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalChildPostion + 1));

                    DigitalSensor digitalSensor = this.tempUnit.digitalSensors[digitalChildPostion];

                    // Flow meters carry their own display string built from their flow type and
                    // options, so they are shown through getFlowMeterDisplayString instead of the
                    // generic sensor text.
                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                        FlowMeter flowMeter = (FlowMeter) digitalSensor;
                        detail_view.setText(flowMeter.getFlowMeterDisplayString());
                    } else {
                        detail_view.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    view.setOnClickListener(new SelectionListener(childPosition + 8));
                }
            } else if (thisUnit.isCommanderVP() || thisUnit.isIconLink()) {
                if (childPosition < RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE) {
                    AnalogSensor analogSensor = this.tempUnit.analogSensors[childPosition];

                    title_view.setText(thisActivity.getString(R.string.analog_title) + " " + (childPosition + 1));
                    detail_view.setText(analogSensor.getDisplayString(thisActivity));

                    // Listener index is the row plus 18. SelectionListener case 18 edits analog
                    // input 1, and cases 19 and 20 edit digital inputs 1 and 2 by subtracting 19,
                    // so the digital rows line up when there is one analog input (row 1 gives 19).
                    view.setOnClickListener(new SelectionListener(childPosition + 18));
                } else {
                    int digitalChildPostion = childPosition - RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;

                    title_view.setText(thisActivity.getString(R.string.digital_title) + " " + (digitalChildPostion + 1));

                    DigitalSensor digitalSensor = this.tempUnit.digitalSensors[digitalChildPostion];

                    if (digitalSensor.type == RenraRenApplication.digitalSensorType.DIGITAL_FLOW_METER) {
                        FlowMeter flowMeter = (FlowMeter) digitalSensor;
                        detail_view.setText(flowMeter.getFlowMeterDisplayString());
                    } else {
                        detail_view.setText(digitalSensor.getDisplayString(thisActivity));
                    }

                    view.setOnClickListener(new SelectionListener(childPosition + 18));
                }
            }
        } else if (groupPosition == miscSection) {
            // Placeholder objects let the rows below read Pivot Point or Field Commander fields
            // without a type check; when the working unit is not that type, the reads see a new
            // object's default values instead.
            PivotPoint pivotPointUnit = new PivotPoint();
            if (this.tempUnit.isPivotPoint()) {
                pivotPointUnit = (PivotPoint) this.tempUnit;
            }

            FieldCommander fieldCommanderUnit = new FieldCommander();
            if (this.tempUnit.isFieldCommander()) {
                fieldCommanderUnit = (FieldCommander) this.tempUnit;
            }

            // Row 0 differs by unit: a Pivot Point shows its display type and a Field Commander
            // shows external device 1.
            if (childPosition == 0) {
                if (this.tempUnit.isPivotPoint()) {
                    title_view.setText(thisActivity.getString(R.string.display_type_title));
                    // displayType 1 shows the second of the two literal labels and any other value
                    // shows the first; SelectionListener 5 offers the same two labels in the
                    // opposite order and stores the checked position, so the choices agree.
                    if (pivotPointUnit.displayType == 1) {
                        detail_view.setText("T-L");
                    } else {
                        detail_view.setText("AgSense");
                    }
                    view.setOnClickListener(new SelectionListener(5));
                } else {
                    title_view.setText(thisActivity.getString(R.string.external_device_title) + " 1");
                    detail_view.setText(this.tempUnit.digitalSensors[0].getDisplayString(thisActivity));

                    // View-only units show a fixed label in grey and take no click, so external
                    // device 1 cannot be changed there.
                    if (this.tempUnit.isViewOnly()) {
                        detail_view.setText(thisActivity.getString(R.string.kDigitalPressureSwitchClosure));
                        detail_view.setTextColor(Color.GRAY);
                        view.setOnClickListener(null);
                    } else {
                        view.setOnClickListener(new SelectionListener(6));
                    }
                }
            } else if (childPosition == 1) {
                // External device 2 reads the second digital sensor; SelectionListener 7 replaces
                // it.
                title_view.setText(thisActivity.getString(R.string.external_device_title) + " 2");
                detail_view.setText(this.tempUnit.digitalSensors[1].getDisplayString(thisActivity));

                view.setOnClickListener(new SelectionListener(7));
            } else if (childPosition == 2 && !this.tempUnit.isViewOnly()) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                title_view = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(thisActivity.getString(R.string.saftey_speed_endgun_message));

                // srse is read from the placeholder when the working unit is not a Field
                // Commander; the listeners below cast the working unit to FieldCommander.
                if (fieldCommanderUnit.srse) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // The checkbox only stores the new value; the row click below also toggles the
                // flag but redraws, so the checkbox updates to match.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).srse);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == 3) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                title_view = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(thisActivity.getString(R.string.water_endgun_message));

                if (fieldCommanderUnit.wre) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).wre);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == 4) {
                // Dialog 16 offers the duty cycle choices that the Field Commander itself
                // supplies.
                title_view.setText(thisActivity.getString(R.string.duty_cycle_period));
                detail_view.setText(fieldCommanderUnit.dutyCyclePeriod.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(16));
            } else if (childPosition == w2cpRow) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.water_speed_message));

                if (fieldCommanderUnit.w2cp) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp = b;
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp = !(((FieldCommander) MainConfigArrayAdapter.this.tempUnit).w2cp);
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == secondRelayRow) {
                title_view.setText(thisActivity.getString(R.string.relay_2_control_title));
                detail_view.setText(this.tempUnit.relay2.getDisplayString(thisActivity));

                // SelectionListener 17 replaces relay 2 with a copy of the chosen option and asks
                // for a name when the type is Other.
                view.setOnClickListener(new SelectionListener(17));
            }
        } else if (groupPosition == trackerMiscSection) {
            // Tracker misc rows start with the two aux output names and the min and max
            // application rates; getChildrenCount gives this group four rows.
            TrackerSP tracker = (TrackerSP)this.tempUnit;

            DecimalFormat myFormatter = new DecimalFormat("#,##0");
            DecimalFormat myFormatter2 = new DecimalFormat("#,##0.0");
            DecimalFormat myFormatter3 = new DecimalFormat("#,##0.00");
            String units;

            switch (childPosition) {
                case 0:
                    // Both aux rows open dialog 11, which edits the names of relay 1 and relay 2
                    // together.
                    title_view.setText(thisActivity.getString(R.string.aux_1_out_title));
                    detail_view.setText(tracker.relay1.alias);

                    view.setOnClickListener(new InputTextListener(11));

                    break;
                case 1:
                    title_view.setText(thisActivity.getString(R.string.aux_2_out_title));
                    detail_view.setText(tracker.relay2.alias);

                    view.setOnClickListener(new InputTextListener(11));

                    break;
                case 2:
                    // Rates follow the metric preference. Metric values of 100 or more show as
                    // whole numbers and smaller ones with one decimal, for example 125.4 mm as 125
                    // and 12.34 mm as 12.3; inch values show two decimals, for example 0.256 as
                    // 0.26.
                    units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();

                    if (usesMetricUnits) {
                        units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
                        double val = tracker.getMinRate();
                        if (val >= 100.0) {
                            detail_view.setText(myFormatter.format(val));
                        } else {
                            detail_view.setText(myFormatter2.format(val));
                        }
                    } else {
                        detail_view.setText(myFormatter3.format(tracker.getMinRate()));
                    }
                    title_view.setText(thisActivity.getString(R.string.min_app_rate_title) + " (" + units + ")");

                    // Dialog 12 edits the min and max rates together through setMinRate and
                    // setMaxRate.
                    view.setOnClickListener(new InputTextListener(12));

                    break;
                case 3:
                    units = RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
                    if (usesMetricUnits) {
                        units = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim();
                        double val = tracker.getMaxRate();
                        if (val >= 100.0) {
                            detail_view.setText(myFormatter.format(val));
                        } else {
                            detail_view.setText(myFormatter2.format(val));
                        }
                    } else {
                        detail_view.setText(myFormatter3.format(tracker.getMaxRate()));
                    }
                    title_view.setText(thisActivity.getString(R.string.max_app_rate_title) + " (" + units + ")");

                    // Same dialog as the min rate row, with both fields shown.
                    view.setOnClickListener(new InputTextListener(12));

                    break;
                case 4:
                    title_view.setText(thisActivity.getString(R.string.panel_zero_angle_title));

                    detail_view.setText(myFormatter.format(tracker.panelZero) + "\u00b0");

                    view.setOnClickListener(new InputTextListener(13));

                    break;
            }
        } else if (groupPosition == commanderVPMiscSection) {
            // The row variables below hold child positions for the CommanderVP and Icon Link misc
            // group, or -1 when absent; the unit type is read from thisUnit and the end gun flag
            // from the working copy.
            CommanderVP commanderVP = (CommanderVP)this.tempUnit;

            // Row positions depend on the unit type; -1 means the row is not shown.
            int endgun3Section;
            int endgun4Section;
            int pressureMVFlagSection;
            int pressureMAFlagSection;
            int pressureSwitchFlagSection;
            int endPressureTPMSFlagSection;
            int dutyCyclePeriodSection;
            int autoRevStopSection;
            int autoReverseStopDelaySection;
            int autoRestartSection;
            int pressureDelaySection;
            int pressureLowerLimitSection;
            int aux1RelaySection;
            int aux1AliasSection;
            int aux1RateSection;
            int aux2RelaySection;
            int aux2AliasSection;
            int aux2RateSection;

            if (thisUnit.isCommanderVP()) {
                // CommanderVP with end gun config: end guns 3 and 4 at 0 and 1, then duty cycle 2,
                // auto reverse stop 3, its delay 4, auto restart 5, pressure delay 6, pressure
                // lower limit 7. Without end gun config everything moves up by two and the fixed
                // rows end at 5.
                if (commanderVP.hasEndgunConfig) {
                    endgun3Section = 0;
                    endgun4Section = 1;
                    pressureMVFlagSection = -1;
                    pressureMAFlagSection = -1;
                    pressureSwitchFlagSection = -1;
                    endPressureTPMSFlagSection = -1;
                    dutyCyclePeriodSection = 2;
                    autoRevStopSection = 3;
                    autoReverseStopDelaySection = 4;
                    autoRestartSection = 5;
                    pressureDelaySection = 6;
                    pressureLowerLimitSection = 7;
                } else {
                    endgun3Section = -1;
                    endgun4Section = -1;
                    pressureMVFlagSection = -1;
                    pressureMAFlagSection = -1;
                    pressureSwitchFlagSection = -1;
                    endPressureTPMSFlagSection = -1;
                    dutyCyclePeriodSection = 0;
                    autoRevStopSection = 1;
                    autoReverseStopDelaySection = 2;
                    autoRestartSection = 3;
                    pressureDelaySection = 4;
                    pressureLowerLimitSection = 5;
                }
            } else if (thisUnit.isIconLink()) {
                // Icon Link adds four pressure flag rows after the end gun rows, so its fixed rows
                // end at 11 with end gun config and at 9 without, matching the extra four rows in
                // getChildrenCount.
                if (commanderVP.hasEndgunConfig) {
                    endgun3Section = 0;
                    endgun4Section = 1;
                    pressureMVFlagSection = 2;
                    pressureMAFlagSection = 3;
                    pressureSwitchFlagSection = 4;
                    endPressureTPMSFlagSection = 5;
                    dutyCyclePeriodSection = 6;
                    autoRevStopSection = 7;
                    autoReverseStopDelaySection = 8;
                    autoRestartSection = 9;
                    pressureDelaySection = 10;
                    pressureLowerLimitSection = 11;
                } else {
                    endgun3Section = -1;
                    endgun4Section = -1;
                    pressureMVFlagSection = 0;
                    pressureMAFlagSection = 1;
                    pressureSwitchFlagSection = 2;
                    endPressureTPMSFlagSection = 3;
                    dutyCyclePeriodSection = 4;
                    autoRevStopSection = 5;
                    autoReverseStopDelaySection = 6;
                    autoRestartSection = 7;
                    pressureDelaySection = 8;
                    pressureLowerLimitSection = 9;
                }
            } else {
                endgun3Section = -1;
                endgun4Section = -1;
                pressureMVFlagSection = -1;
                pressureMAFlagSection = -1;
                pressureSwitchFlagSection = -1;
                endPressureTPMSFlagSection = -1;
                dutyCyclePeriodSection = 0;
                autoRevStopSection = 1;
                autoReverseStopDelaySection = 2;
                autoRestartSection = 3;
                pressureDelaySection = 4;
                pressureLowerLimitSection = 5;
            }

            // The aux relay rows follow the last fixed row and depend on each relay's control
            // type.
            if (!thisUnit.isIconLink() && !thisUnit.isCommanderVP()) {
                aux1RelaySection = -1;
                aux1AliasSection = -1;
                aux1RateSection = -1;
                aux2RelaySection = -1;
                aux2AliasSection = -1;
                aux2RateSection = -1;
            } else {
                // Alias and rate rows follow an aux relay only for chemigation or fertigation.
                aux1RelaySection = pressureLowerLimitSection + 1;
                // Example: with the pressure lower limit at 5, a chemigation relay 1 gives aux 1
                // relay 6, alias 7, rate 8 and aux 2 relay 9; a relay 1 of any other type puts aux
                // 2 relay at 7.
                if (this.tempUnit.relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        && this.tempUnit.relay1.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
                    aux1AliasSection = -1;
                    aux1RateSection = -1;
                    aux2RelaySection = aux1RelaySection + 1;
                } else {
                    aux1AliasSection = aux1RelaySection + 1;
                    aux1RateSection = aux1AliasSection + 1;
                    aux2RelaySection = aux1RateSection + 1;
                }
                // Relay 2 gets its alias and rate rows right after its own row under the same
                // chemigation or fertigation rule. Example: CommanderVP without end gun config,
                // both relays chemigation: rows 6 to 11 hold the aux rows, 12 in all, the same
                // total getChildrenCount computes as 6 + 2 + 2 + 2.
                if (this.tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION
                        || this.tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION) {
                    aux2AliasSection = aux2RelaySection + 1;
                    aux2RateSection = aux2AliasSection + 1;
                } else {
                    aux2AliasSection = -1;
                    aux2RateSection = -1;
                }
            }

            // The first matching position wins; -1 rows never match, so only the rows present for
            // this unit are drawn.
            if (childPosition == endgun3Section) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.endgun_3_title));

                // hasEndgun3Equipped is read from the working copy; the listeners write the same
                // field through a cast of the current tempUnit.
                if (commanderVP.hasEndgun3Equipped) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // The checkbox stores its value without redrawing; the row click toggles and
                // redraws so the checkbox is rebuilt from the flag.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped = !((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun3Equipped;

                        notifyDataSetChanged();
                    }
                });

            } else if (childPosition == endgun4Section) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.endgun_4_title));

                if (commanderVP.hasEndgun4Equipped) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped = !((CommanderVP) MainConfigArrayAdapter.this.tempUnit).hasEndgun4Equipped;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureMVFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_mv_title));

                if (commanderVP.pressureMVFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMVFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureMAFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_ma_title));

                if (commanderVP.pressureMAFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureMAFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == pressureSwitchFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.pressure_switch_title));

                if (commanderVP.pressureSwitchFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).pressureSwitchFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == endPressureTPMSFlagSection) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView title_textView = ((TextView)view.findViewById(R.id.text_label));
                CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_textView.setText(thisActivity.getString(R.string.end_pressure_tpms_title));

                if (commanderVP.endPressureTPMSFlag) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag = !((TrackerSP) MainConfigArrayAdapter.this.tempUnit).endPressureTPMSFlag;

                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == dutyCyclePeriodSection) {
                // Dialog 16 reads the CommanderVP duty cycle options when the working unit is a
                // CommanderVP or Icon Link.
                title_view.setText(thisActivity.getString(R.string.duty_cycle_period));
                detail_view.setText(commanderVP.dutyCyclePeriod.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(16));
            } else if (childPosition == autoRevStopSection) {
                // SelectionListener 21 picks from the unit's auto stop/reverse options.
                title_view.setText(thisActivity.getString(R.string.auto_stop_rev_title));
                detail_view.setText(commanderVP.autoRevStop.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(21));
            } else if (childPosition == autoReverseStopDelaySection) {
                // This row shows autoRestartDelay in seconds; dialog 14 clamps it to 0 through
                // 3000 and stores a whole number.
                title_view.setText(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
                detail_view.setText(commanderVP.autoRestartDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                view.setOnClickListener(new InputTextListener(14));
            } else if (childPosition == autoRestartSection) {
                // SelectionListener 22 also sets autoRestartFlag, true for any setting other than
                // disabled.
                title_view.setText(thisActivity.getString(R.string.auto_restart_setting_title));
                detail_view.setText(commanderVP.autoRestart.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(22));
            } else if (childPosition == pressureDelaySection) {
                // Dialog 15 clamps the pressure delay to 0 through 3000 seconds.
                title_view.setText(thisActivity.getString(R.string.pressure_delay_title));
                detail_view.setText(commanderVP.pressureDelay + " " + thisActivity.getString(R.string.second_abbreviation));

                view.setOnClickListener(new InputTextListener(15));
            } else if (childPosition == pressureLowerLimitSection) {
                // At most two decimals with no trailing zeros, for example 30.5 shows as 30.5 and
                // 30.0 as 30. The unit is appended without a space and is chosen by the unit's
                // shouldDisplayMetricUnits rather than the app preference used elsewhere in this
                // method.
                DecimalFormat myFormatter = new DecimalFormat("#.##");

                title_view.setText(thisActivity.getString(R.string.pressure_lower_limit_title));

                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(commanderVP.getPressureLowerLimit()) +
                        RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(commanderVP.getPressureLowerLimit()) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity));
                }

                // Dialog 16 clamps the stored lower limit to 0 through 255 after its setter runs.
                view.setOnClickListener(new InputTextListener(16));
            } else if (childPosition == aux1RelaySection) {
                // SelectionListener 23 changes relay 1's control type; picking chemigation or
                // fertigation adds the alias and rate rows after the redraw.
                title_view.setText(thisActivity.getString(R.string.aux_1_relay_abbreviation));
                detail_view.setText(this.tempUnit.relay1.controlType.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(23));
            } else if (childPosition == aux1AliasSection) {
                title_view.setText(thisActivity.getString(R.string.aux_1_alias_abbreviation));
                detail_view.setText(this.tempUnit.relay1.alias);

                // Dialog 17 renames relay 1 and keeps the old name when the field is left empty.
                view.setOnClickListener(new InputTextListener(17));
            } else if (childPosition == aux1RateSection) {
                // The rate comes from getRelayRate and is shown with one decimal, in cubic meters
                // per hour or gallons per hour depending on the unit's metric setting.
                title_view.setText(thisActivity.getString(R.string.aux_1_rate_abbreviation));

                DecimalFormat myFormatter = new DecimalFormat("#,##0.0");
                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay1)) +
                            RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay1)) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                view.setOnClickListener(new InputTextListener(19));
            } else if (childPosition == aux2RelaySection) {
                // SelectionListener 24 edits relay 2 with the same option list as relay 1.
                title_view.setText(thisActivity.getString(R.string.aux_2_relay_abbreviation));
                detail_view.setText(this.tempUnit.relay2.controlType.toString(thisActivity));

                view.setOnClickListener(new SelectionListener(24));
            } else if (childPosition == aux2AliasSection) {
                title_view.setText(thisActivity.getString(R.string.aux_2_alias_abbreviation));
                detail_view.setText(this.tempUnit.relay2.alias);

                // Dialog 18 renames relay 2.
                view.setOnClickListener(new InputTextListener(18));
            } else if (childPosition == aux2RateSection) {
                title_view.setText(thisActivity.getString(R.string.aux_2_rate_abbreviation));

                DecimalFormat myFormatter = new DecimalFormat("#,##0.0");
                if (thisUnit.shouldDisplayMetricUnits()) {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay2)) +
                            RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity));
                } else {
                    detail_view.setText(myFormatter.format(tempUnit.getRelayRate(tempUnit.relay2)) +
                            RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity));
                }

                // Dialog 20 writes relay 2's rate through setRelayRateValue.
                view.setOnClickListener(new InputTextListener(20));
            }
        } else if (groupPosition == precisionLinkRelay3Section || groupPosition == precisionLinkRelay4Section || groupPosition == precisionLinkRelay5Section) {
            // One branch draws all three extra relay groups; relayUnit picks the relay object and
            // kWhichView the dialog number.
            PrecisionLink precisionLinkUnit = (PrecisionLink)this.tempUnit;

            Relay relayUnit;
            int kWhichView;

            if (groupPosition == precisionLinkRelay3Section) {
                relayUnit = precisionLinkUnit.relay3;
                // kWhichView 25, 26 and 27 open the name dialogs for relays 3, 4 and 5 in
                // InputTextListener, and the delay timer choices for the same relays in
                // SelectionListener.
                kWhichView = 25;
            } else if (groupPosition == precisionLinkRelay4Section) {
                relayUnit = precisionLinkUnit.relay4;
                kWhichView = 26;
            } else {
                relayUnit = precisionLinkUnit.relay5;
                kWhichView = 27;
            }

            // Row positions depend on the relay state; -1 means the row is not shown.
            int kRelayControlIndex;
            // Each index variable holds a child position in the relay group, or -1 when the row is
            // absent.
            int kRelayAliasIndex;
            int kRelayContinuousRadioCommIndex;
            int kRelayOnOffIndex;
            int kRelayDelayTimerIndex;
            int kRelayDisabledIndex;

            // Relay 5 has its own layout regardless of its flags: Disabled is row 0 and Name is
            // row 1, which getChildrenCount leaves out while the relay is disabled.
            if ((groupPosition == precisionLinkRelay5Section)) {
                kRelayControlIndex = -1;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = -1;
                kRelayDisabledIndex = 0;

            } else if (relayUnit.momentaryFlag && !relayUnit.disabledFlag) {
                // Momentary relay: control 0, name 1, delay timer 2, matching the 3 rows
                // getChildrenCount gives a momentary relay.
                kRelayControlIndex = 0;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = 2;
                kRelayDisabledIndex = -1;
            } else if (!relayUnit.disabledFlag) {
                // Normal relay: control 0, name 1, continuous radio comm 2, on/off opposite 3,
                // delay timer 4, matching the count of 5.
                kRelayControlIndex = 0;
                kRelayAliasIndex = 1;
                kRelayContinuousRadioCommIndex = 2;
                kRelayOnOffIndex = 3;
                kRelayDelayTimerIndex = 4;
                kRelayDisabledIndex = -1;
            } else {
                // Disabled relay: only the control row, matching the count of 1, so the user can
                // switch it back on.
                kRelayControlIndex = 0;
                kRelayAliasIndex = -1;
                kRelayContinuousRadioCommIndex = -1;
                kRelayOnOffIndex = -1;
                kRelayDelayTimerIndex = -1;
                kRelayDisabledIndex = -1;
            }

            // The detail shows the relay mode, with disabled checked first, so a relay with both
            // flags set reads as disabled.
            if (childPosition == kRelayControlIndex) {
                title_view.setText(thisActivity.getString(R.string.relay_title));

                if (relayUnit.disabledFlag) {
                    detail_view.setText(thisActivity.getString(R.string.disabled));
                } else if (relayUnit.momentaryFlag) {
                    detail_view.setText(thisActivity.getString(R.string.momentary_relay_title));
                } else {
                    detail_view.setText(thisActivity.getString(R.string.normal_title));
                }

                // Only relays 3 and 4 get a control-type chooser (SelectionListener 28 and 29);
                // relay 5 never reaches this row.
                if (groupPosition == precisionLinkRelay3Section) {
                    view.setOnClickListener(new SelectionListener(28));
                } else if (groupPosition == precisionLinkRelay4Section) {
                    view.setOnClickListener(new SelectionListener(29));
                }
            } else if (childPosition == kRelayAliasIndex) {
                title_view.setText(thisActivity.getString(R.string.name_title));
                detail_view.setText(relayUnit.alias);

                view.setOnClickListener(new InputTextListener(kWhichView));
            } else if (childPosition == kRelayContinuousRadioCommIndex) {
                // The switch layout replaces the default row; title_view is rebound to the new
                // layout so the label lands on the visible row.
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                title_view = ((TextView)view.findViewById(R.id.text_label));
                final CheckBox checkBox = ((CheckBox)view.findViewById(R.id.checkbox));

                title_view.setText(R.string.continuous_radio_comm_title);

                checkBox.setChecked(relayUnit.continuousRadioCommFlag);

                // The listeners capture the relay object itself, so they change the working copy's
                // relay even though they outlive this call.
                final Relay theRelay = relayUnit;
                // The checkbox stores the value without redrawing; the row click toggles and
                // redraws.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        theRelay.continuousRadioCommFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.continuousRadioCommFlag = !theRelay.continuousRadioCommFlag;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == kRelayOnOffIndex) {
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                TextView titleView = (TextView)view.findViewById(R.id.text_label);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

                titleView.setText(R.string.on_off_opposite_title);
                final Relay theRelay = relayUnit;
                checkBox.setChecked(theRelay.onOffOppFlag);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        theRelay.onOffOppFlag = b;
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.onOffOppFlag = !theRelay.onOffOppFlag;
                        notifyDataSetChanged();
                    }
                });
            } else if (childPosition == kRelayDelayTimerIndex) {
                // The delay is shown in minutes; SelectionListener 25 to 27 offers the unit's list
                // of delay values.
                title_view.setText(R.string.delay_timer_title);
                detail_view.setText(relayUnit.delayTimer + " " + thisActivity.getString(R.string.minutes_title));

                view.setOnClickListener(new SelectionListener(kWhichView));
            } else if (childPosition == kRelayDisabledIndex) {
                // Relay 5's disabled switch; its row count drops to 1 when the flag is set, hiding
                // the name row.
                view = inflater.inflate(R.layout.list_item_switch, parent, false);
                final TextView title_textView = (TextView)view.findViewById(R.id.text_label);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

                title_textView.setText(R.string.disabled);
                final Relay theRelay = relayUnit;
                checkBox.setChecked(theRelay.disabledFlag);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Relay 5 is the only relay with a Disabled row, and its row count
                        // depends on this flag, so the list is redrawn.
                        theRelay.disabledFlag = b;
                        notifyDataSetChanged();
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        theRelay.disabledFlag = !theRelay.disabledFlag;
                        notifyDataSetChanged();
                    }
                });
            }

        } else if (groupPosition == coordsSection) {
            // Coordinates are shown with up to five decimals, for example 41.123456 as 41.12346.
            DecimalFormat myFormatter = new DecimalFormat("#.#####");

            // Latitude and longitude both open dialog 10, which edits the pair together.
            if (childPosition == 0) {
                title_view.setText(thisActivity.getString(R.string.latitude));
                detail_view.setText(myFormatter.format(this.tempUnit.latitude) + "\u00b0");

                view.setOnClickListener(new InputTextListener(10));
            } else if (childPosition == 1) {
                title_view.setText(thisActivity.getString(R.string.longitude));
                detail_view.setText(myFormatter.format(this.tempUnit.longitude) + "\u00b0");

                view.setOnClickListener(new InputTextListener(10));
            } else if (childPosition == 2) {
                if (tempUnit.lateral == RenraRenApplication.lateralType.CIRCLE) {
                    title_view.setText(thisActivity.getString(R.string.set_center_title).toUpperCase());
                } else {
                    title_view.setText(thisActivity.getString(R.string.set_corners_title).toUpperCase());
                }
                detail_view.setText("");

                // The click stores the working copy itself, not a copy, on the application, then
                // sends the local broadcast named by the string resource. A later constructor or
                // notifyUnitChanged call copies that stored unit back, so edits made before the
                // click are kept.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RenraRenApplication) thisActivity.getApplication()).tempUnit = MainConfigArrayAdapter.this.tempUnit;
                        Intent intent = new Intent(thisActivity.getString(R.string.kShowSetCenterBroadcast));
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                    }
                });
            }
        }

        // Read-only units lose every row click here, whatever the branch set, and
        // isChildSelectable also returns false for them. Checkbox listeners are not removed by
        // this line.
        if (!thisUnit.allowsConfig()) {
            view.setOnClickListener(null);
        }

        return view;
    }

	/**
	 * Reloads the unit after the current unit has changed: the working copy is rebuilt from the
	 * application's stored working unit if there is one, otherwise from the new current unit, so
	 * unsaved edits that were not stored on the application are dropped.
	 */
	public void notifyUnitChanged()
	{
		RenraRenApplication app = (RenraRenApplication)thisActivity.getApplication();

		thisUnit = app.getCurrentUnit();

		if(app.tempUnit != null)
		{
			this.tempUnit = app.tempUnit.copy();
		}
		else 
		{
			this.tempUnit = thisUnit.copy();
		}

		// Numbering runs before the redraw; notifyDataSetChanged then numbers again.
		this.setSectionNumbers();
		this.notifyDataSetChanged();
	}

	/**
	 * Renumbers the sections on every change before the list redraws, because edits such as
	 * switching a circle to a lateral remove the limits group and shift every later group down by
	 * one. Every dialog and toggle in this adapter reports its edits through this method.
	 */
	@Override
	public void notifyDataSetChanged() 
	{
		this.setSectionNumbers();
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the number of rows in a group: the real rows for the unit type and flags, plus one
	 * footer row when the group has footer text. The values here must match the row positions used
	 * in getChildView. This method also assigns w2cpRow and secondRelayRow for the Field Commander
	 * misc group.
	 */
	@Override
	public int getChildrenCount(int groupPosition) 
	{
		int output = 0;
		// Example: a Precision Link gives 6 general rows, and the general group has no footer, so
		// getChildView is asked for positions 0 to 5.
		if(groupPosition == generalSection)
		{
			/* General options */
			if(tempUnit.isFieldCommander())
			{
				if(tempUnit.isViewOnly())
				{ 
					output = 7; 
				} 
				else 
				{ 
					output = 9; 
				}
			}
			else if(tempUnit.isIconLink() || tempUnit.isCommanderVP())
			{
				output = 8;
			}
			else if(tempUnit.isPrecisionLink())
			{
				output = 6;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == limitsSection)
		{
			// Counts must match the positions in getChildView: CommanderVP and Icon Link use min,
			// max, panel zero and road switch plus road angle when enabled (5 or 4); trackers use
			// min, max and panel zero (3); the rest use min, max and the road switch plus road
			// angle (4 or 3).
			PivotController tempPivot = (PivotController)tempUnit;
			/* Limits options */
			if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
			{
				if(tempPivot.roadAngleEnabled)
				{
					output = 5;
				}
				else
				{
					output = 4;
				}
			}
			else if(tempUnit.isTrackerSP())
			{
				output = 3;
			}
			else if(tempPivot.roadAngleEnabled)
			{
				output = 4;
			}
			else
			{
				output = 3;
			}
		}
		else if(groupPosition == runTimeSection)
		{
			/* Full Run Time options */
			output = 1;
		}
		else if(groupPosition == sensorsSection)
		{
			/* Sensors options */
			if(tempUnit.isPivotPoint())
			{
				/* 3 for Track-SP */
				int size = tempUnit.analogSensors.length;

				AnalogSensor testSensor = tempUnit.analogSensors[0];
				if(testSensor.type == RenraRenApplication.analogSensorType.ANALOG_RAW_DATA || testSensor.type == RenraRenApplication.analogSensorType.ANALOG_NONE)
				{
					/* This PivotPoint is not a Track-SP */
					output = 1;
				}
				else
				{
					/* This PivotPoint is a Track-SP */
					output = 3;
				}
			}
			else if(tempUnit.isFieldCommander())
			{
				/* 1 for Icon or Precision Link, 2 for Commander,
				 * and 3 for Track-SP
				 */
				int size = tempUnit.analogSensors.length;

				// Field Commander shows the zero voltage row only while a sensor is configured;
				// with no sensor only the type row is counted.
				if(tempUnit.analogSensors[0].type != RenraRenApplication.analogSensorType.ANALOG_NONE)
				{
					output = 2;
				}
				else
				{
					output = 1;
				}
			}
			else if(thisUnit.isPrecisionLink())
			{
				// Precision Link lists every analog input followed by every digital input, one row
				// each.
				int analogSize = RenraRenApplication.PRECISION_LINK_ANALOG_INPUT_SIZE;
				int digitalSize = RenraRenApplication.PRECISION_LINK_DIGITAL_INPUT_SIZE;
				output = analogSize + digitalSize;
			}
			else if(thisUnit.isCommanderVP() || thisUnit.isIconLink())
			{
				int analogSize = RenraRenApplication.COMMANDER_VP_ANALOG_INPUT_SIZE;
				int digitalSize = RenraRenApplication.COMMANDER_VP_DIGITAL_INPUT_SIZE;
				output = analogSize + digitalSize;
			}
			else
			{
				output = 0;
			}
		}
		else if(groupPosition == trackerMiscSection)
		{
			/* Misc options for Track-SP */
			output = 4;
		}
		else if(groupPosition == miscSection)
		{
			/* Misc options */
			if(tempUnit.isFieldCommander())
			{ 
				// Field Commander misc rows: 2 fixed rows when view-only and 5 otherwise, then the
				// W2CP row and the second relay row are appended in order, each taking the next
				// free position.
				int row = 0;
				if(tempUnit.isViewOnly())
				{ 
					row = 2; 
				} 
				else
				{ 
					row = 5; 
				}

				// The W2CP row needs unit version 38 or above and a unit that is not view-only.
				// Example: version 40, not view-only, relay 2 in use gives w2cpRow 5,
				// secondRelayRow 6, and 7 rows.
				if(tempUnit.version >= 38)
				{
					if(!tempUnit.isViewOnly())
					{ 
						/* W2CP option */
						w2cpRow = row++;
					}
				}

				// The relay 2 row is shown only when relay 2 has a control type other than none.
				if(tempUnit.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE)
				{ 
					/* 2nd relay option */
					secondRelayRow = row++;
				} 

				output = row;
			}
			else if(tempUnit.isPivotPoint())
			{
				/* 1 for reset spray/reset dry to apply */
				output = 1;
			}
			else
			{
				output = 0;
			}
		}
		else if(groupPosition == commanderVPMiscSection)
		{
			// Starts from the six fixed rows (duty cycle through pressure lower limit), adds two
			// for end gun rows, four more on Icon Link for its pressure flags, two aux relay rows,
			// and two more for each relay set to chemigation or fertigation. Example: an Icon Link
			// with end gun config and relay 1 on chemigation gives 8 + 4 + 2 + 2 = 16.
			int row = 6;
			/* Misc CommanderVP options */
			if(((CommanderVP)thisUnit).hasEndgunConfig)
			{
				/* Endgun options */
				row = 8;
			}
			if(thisUnit.isIconLink())
			{
				/* Precision Link relays options */
				row += 4;
			}
			if(thisUnit.isIconLink() || thisUnit.isCommanderVP())
			{
				/* Harness Relays options */
				row += 2;
				if(tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || tempUnit.relay1.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)
				{
					/* Information for Relay 1 */
					row += 2;
				}
				if(tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_CHEMIGATION || tempUnit.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_FERTIGATION)
				{
					/* Information for Relay 2 */
					row += 2;
				}
			}
			output = row;
		}
		else if(groupPosition == precisionLinkRelay3Section)
		{
			// Relay 3 counts match the getChildView layouts: 1 row when disabled, 3 when
			// momentary, 5 for a normal relay.
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 3 options */
			if(precisionLink.relay3.disabledFlag)
			{
				output = 1;
			}
			else if(precisionLink.relay3.momentaryFlag)
			{
				output = 3;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == precisionLinkRelay4Section)
		{
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 4 options */
			if(precisionLink.relay4.disabledFlag)
			{
				output = 1;
			}
			else if(precisionLink.relay4.momentaryFlag)
			{
				output = 3;
			}
			else
			{
				output = 5;
			}
		}
		else if(groupPosition == precisionLinkRelay5Section)
		{
			// Relay 5 has the disabled switch and its name; the name row is dropped while the
			// relay is disabled.
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			/* Precision Link Relay 5 options */
			if(precisionLink.relay5.disabledFlag)
			{
				output = 1;
			}
			else
			{
				output = 2;
			}
		}
		else if(groupPosition == coordsSection)
		{
			/* GPS Coords options */
			if(thisUnit.allowsConfig())
			{
				output = 3;
			}
			else
			{
				output = 2;
			}
		}

		/* One more row for the footer text, if the group has one */
		if(output != 0 && !this.getFooterForGroup(groupPosition).equals(" "))
		{
			output += 1;
		}
		// Example: a tracker's limits group has 3 rows and a footer, so 4 is returned and the
		// footer sits at position 3. A group with 0 rows gets no footer row.
		return output;
	}

	/**
	 * setSectionNumbers numbers coords last, so the group count is its position plus one; for
	 * example coords at 5 gives 6 groups.
	 */
	@Override
	public int getGroupCount() 
	{
		return coordsSection + 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Like getChildView, this inflates a new header on each call instead of reusing
		// convertView.
		View rowView = null;

		LayoutInflater inflater = thisActivity.getLayoutInflater();

		TextView text = null;
		ImageButton imageButton = null;

		boolean isTablet = thisActivity.getResources().getBoolean(R.bool.isTablet);
		// Tablets use an underlined header layout with the two extra buttons hidden and 8dp
		// margins on the button, text and baseline bar. applyDimension turns 8dp into pixels, for
		// example 16 on a screen with density 2.
		if(isTablet)
		{
			rowView = inflater.inflate(R.layout.list_item_group_underlined_2_view_button, parent, false);

			ImageButton leftImageButton = (ImageButton)rowView.findViewById(R.id.left_image_button);
			leftImageButton.setVisibility(View.GONE);
			ImageButton centerImageButton = (ImageButton)rowView.findViewById(R.id.center_image_button);
			centerImageButton.setVisibility(View.GONE);

			int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, thisActivity.getResources().getDisplayMetrics());

			imageButton = (ImageButton)rowView.findViewById(R.id.image_button);
			ViewGroup.MarginLayoutParams imageMargin = (ViewGroup.MarginLayoutParams)imageButton.getLayoutParams();
			imageMargin.rightMargin = margin;

			text = (TextView)rowView.findViewById(R.id.text_label);
			ViewGroup.MarginLayoutParams textMargin = (ViewGroup.MarginLayoutParams)text.getLayoutParams();
			textMargin.leftMargin = margin;

			View baseLineBar = rowView.findViewById(R.id.baseline_bar_view);
			ViewGroup.MarginLayoutParams baseLineParams = (ViewGroup.MarginLayoutParams)baseLineBar.getLayoutParams();
			baseLineParams.setMargins(margin, 0, margin, 0);
		}
		else
		{
			rowView = inflater.inflate(R.layout.list_item_group_view_button, parent, false);
			text = (TextView)rowView.findViewById(R.id.text_label);
			imageButton = (ImageButton)rowView.findViewById(R.id.image_button);
		}

		// Headers are matched against the section fields in the same order as getChildView; all
		// three misc groups share one title.
		if(groupPosition == generalSection)
		{
			text.setText(thisActivity.getString(R.string.general_title));
		}
		else if(groupPosition == limitsSection)
		{
			text.setText(thisActivity.getString(R.string.graphical_limits_title));
		}
		else if(groupPosition == runTimeSection)
		{
			text.setText(thisActivity.getString(R.string.full_run_time_title));
		}
		else if(groupPosition == sensorsSection)
		{
			text.setText(thisActivity.getString(R.string.sensors_title));
		}
		else if(groupPosition == miscSection
				|| groupPosition == trackerMiscSection
				|| groupPosition == commanderVPMiscSection)
		{
			text.setText(thisActivity.getString(R.string.misc_title));
		}
		else if(groupPosition == precisionLinkRelay3Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 3);
		}
		else if(groupPosition == precisionLinkRelay4Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 4);
		}
		else if(groupPosition == precisionLinkRelay5Section)
		{
			text.setText(thisActivity.getString(R.string.relay_title) + " " + 5);
		}
		else if(groupPosition == coordsSection)
		{
			text.setText(thisActivity.getString(R.string.gps_coords_title));
		}
		else
		{
			// A group position with no matching section shows an empty header.
			text.setText("");
		}


		// The header's image button is hidden on both layouts.
		imageButton.setVisibility(View.GONE);

		return rowView;
	}

	/**
	 * Rows are selectable only when the original unit allows configuration, matching the click
	 * listeners removed at the end of getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		if(thisUnit.allowsConfig())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the footer text for a group, or a single space when it has none. getChildView and
	 * getChildrenCount compare against that space with equals, so the marker must stay a single
	 * space rather than an empty string.
	 */
	public String getFooterForGroup(int groupPosition)
	{
		String output = " ";
		if(groupPosition == limitsSection)
		{
			output = thisActivity.getString(R.string.graphical_limits_message);
		}
		else if(groupPosition == runTimeSection 
				&& tempUnit.unitType != RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE)
		{
			PivotController tempPivot = (PivotController)tempUnit;
			if(tempPivot.lateral == RenraRenApplication.lateralType.CIRCLE)
			{
				output = thisActivity.getString(R.string.full_run_time_circle_message);
			}
			else
			{
				output = thisActivity.getString(R.string.full_run_time_lateral_message);
			}
		}
		else if(groupPosition == sensorsSection)
		{
			// Only Precision Link units get a sensors footer.
			if(tempUnit.isPrecisionLink()){
				output = thisActivity.getString(R.string.select_sensor_message);
			}
		}
		else if(groupPosition == coordsSection)
		{
			// The coordinates footer is shown only when the unit allows configuration, the same
			// condition that adds the set center row, and names that row's upper-case title inside
			// the message.
			if(tempUnit.allowsConfig())
			{
				PivotController pivotController = (PivotController)tempUnit;
				if(pivotController.lateral == RenraRenApplication.lateralType.CIRCLE)
				{
					output = thisActivity.getString(R.string.select_set_center_message, thisActivity.getString(R.string.set_center_title).toUpperCase());
				}
				else
				{
					output = thisActivity.getString(R.string.select_set_corners_message, thisActivity.getString(R.string.set_corners_title).toUpperCase());
				}
			}
		}
		return output;
	}

	/**
	 * Yes/no dialog for a digital sensor's counting option. The sensor passed in is the chosen
	 * option, not yet stored; inputNum is 1-based, so input 2 maps to array index 1. No is
	 * preselected unless the stored sensor has the same type and a Boolean true in its first
	 * option value. OK replaces the candidate's option values with a one-element array, stores it
	 * in the unit and redraws.
	 */
	public void showDigitalOptionsDialog(final DigitalSensor thisSensor)
	{
		int selected = 1;
		final CharSequence[] values = 
			{
				thisActivity.getString(R.string.yes),
				thisActivity.getString(R.string.no)
			};
		DigitalSensor tempSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
		if(tempSensor.type == thisSensor.type){
			Object isYes = tempSensor.optionalValues[0];
			if(isYes instanceof Boolean){
				if((Boolean)isYes){
					selected = 0;
				}else{
					selected = 1;
				}
			}
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisActivity.getString(R.string.count_pulses_title));
		// The item listener is empty; the checked position is read from the dialog's list view
		// when OK is pressed.
		builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
			} 
		});
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				AlertDialog thisDialog = (AlertDialog)dialog; 
				int checkedItemPosition = thisDialog.getListView().getCheckedItemPosition(); 
				thisSensor.optionalValues = new Object[1];
				if(checkedItemPosition == 0)
				{
					thisSensor.optionalValues[0] = true;
				}
				else
				{
					thisSensor.optionalValues[0] = false;
				}

				// Storing the sensor happens only on OK, so Cancel leaves the previous sensor in
				// place.
				tempUnit.digitalSensors[thisSensor.inputNum-1] = thisSensor;
				notifyDataSetChanged(); 
			} 
		}); 

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// Do nothing 
			} 
		}); 
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

	/**
	 * First step of the flow meter setup: choose a flow meter type from the options the unit
	 * offers for that input, then continue into showFlowOptionsDialog at section 0. Units other
	 * than Precision Link, CommanderVP and Icon Link get an empty list. Nothing is stored in the
	 * unit until the last options step completes.
	 */
	public void showFlowMeterDialog(final FlowMeter thisSensor)
	{
		final ArrayList<FlowMeter> flowMeterList;
		if(tempUnit.isPrecisionLink()){
			PrecisionLink precisionLink = (PrecisionLink)tempUnit;
			flowMeterList = precisionLink.getFlowMeterOptionsForInput(thisSensor.inputNum);
		}else if(tempUnit.isCommanderVP() || tempUnit.isIconLink()){
			CommanderVP commanderVP = (CommanderVP)tempUnit;
			flowMeterList = commanderVP.getFlowMeterOptionsForInput(thisSensor.inputNum);
		}else{
			flowMeterList = new ArrayList<FlowMeter>();
		}
		final CharSequence[] namesList = new CharSequence[flowMeterList.size()];
		for(int i = 0; i < flowMeterList.size(); i++)
		{
			namesList[i] = flowMeterList.get(i).flowType.toString(thisActivity);
		}

		// Preselects the stored sensor's flow type when the input already holds a flow meter; if
		// several options share that type the last one wins, and otherwise the first option is
		// preselected.
		int selected = 0;
		DigitalSensor tempSensor = tempUnit.digitalSensors[thisSensor.inputNum-1];
		if(tempSensor instanceof FlowMeter){
			FlowMeter tempFlow = (FlowMeter)tempSensor;
			for(int i = 0; i < flowMeterList.size(); i++)
			{
				if(tempFlow.flowType == flowMeterList.get(i).flowType){
					selected = i;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisActivity.getString(R.string.select_flow_meter_title));
		builder.setSingleChoiceItems(namesList, selected, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
			} 
		});
		builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				AlertDialog thisDialog = (AlertDialog)dialog; 
				int checkedItemPosition = thisDialog.getListView().getCheckedItemPosition(); 
				FlowMeter flowMeter = flowMeterList.get(checkedItemPosition);
				// The chosen type is written onto the candidate sensor passed in, not onto the
				// stored one, before the option steps begin.
				thisSensor.setFlowMeterType(flowMeter.flowType);
				showFlowOptionsDialog(thisSensor, 0);
			} 
		});

		builder.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// Do nothing 
			} 
		}); 
		AlertDialog dialog = builder.create(); 
		dialog.show();
	}

	
	/**
	 * Shows one options step for a flow meter and chains to the next with section + 1 until
	 * getNumOptionsSections() - 1 is reached, then stores the sensor in the unit and redraws. The
	 * sensor's own methods count sections from 1, hence section + 1 in their calls. Choice-list
	 * steps are used for two flow types on every section but the last, a numeric entry step for
	 * other types at section 0, and the yes/no counting step in every remaining case.
	 */
	public void showFlowOptionsDialog(final FlowMeter thisSensor, final int section) {
		// The sensor currently stored on the same input, used only to preselect values when it has
		// the same flow type as the candidate.
		final DigitalSensor sensor = this.tempUnit.digitalSensors[thisSensor.inputNum - 1];

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(thisSensor.getOptionsTitleForSection(section + 1));
		
		// Example for a meter with three sections: sections 0 and 1 show choice lists from this
		// branch and section 2 falls through to the yes/no counting step at the bottom.
		if ((thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS || thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) && section < thisSensor.getNumOptionsSections() - 1) {
			CharSequence[] items = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
			int selectedIndex = 0;
			
			//determine which item should be selected already.
			FlowMeter sensorFlowMeter = thisSensor;
			
			// Values are taken from the stored sensor only when it is a flow meter of the same
			// type; otherwise the candidate's own option values are used for preselection.
			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				sensorFlowMeter = (FlowMeter) sensor;
			}
			
			if (sensorFlowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS)  {
				for (int i = 0; i < items.length; i++) {
					// Each item is stripped to digits and dots and parsed as an int, so an item
					// label such as 25 gal gives 25, which is compared with the first option
					// value. The item labels are expected to hold whole numbers here.
					if (Integer.parseInt(((String)items[i]).replaceAll("[^0-9.]", "")) == (Integer)sensorFlowMeter.optionalValues[0]) {
						selectedIndex = i;
					}
				}
			} else if (sensorFlowMeter.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {				
				if (section == 0) {										
					for (int i = 0; i < items.length; i++) {
						String currentValue = ((String)items[i]).replaceAll("[^0-9.]", "");
						// The stored first value may be an Integer or another type; non-Integers
						// are compared as doubles parsed from their text.
						if (sensorFlowMeter.optionalValues[0] instanceof Integer
								? Integer.parseInt(currentValue) == (Integer)sensorFlowMeter.optionalValues[0]
								: Double.parseDouble(currentValue) == Double.parseDouble(sensorFlowMeter.optionalValues[0].toString())) {
							selectedIndex = i;
						}
					}
				} else if (section == 1) {							
					for (int i = 0; i < items.length; i++) {
						// Section 1 stores a 1-based item position, so a stored 3 preselects the
						// item at index 2.
						if (sensorFlowMeter.optionalValues[1] instanceof Integer
								? i + 1 == (Integer)sensorFlowMeter.optionalValues[1]
								: i + 1 == Double.parseDouble(sensorFlowMeter.optionalValues[1].toString())) {
							selectedIndex = i;
						}
					}
				}
			}

			builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				}
			});

			builder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					AlertDialog alert = (AlertDialog)dialog;
					int checkedItemPosition = alert.getListView().getCheckedItemPosition();
					// The first option value gets the number parsed from the chosen item's label,
					// as in the preselection above.
					if (thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_SEAMETRICS) {												
						int selectedChoice = Integer.parseInt(((String)items[checkedItemPosition]).replaceAll("[^0-9.]", ""));
						thisSensor.optionalValues[0] = selectedChoice;
						
					} else if (thisSensor.flowType == RenraRenApplication.flowMeterType.FLOW_MCCROMETER) {
						if (section == 0) {
							int selectedChoice = Integer.parseInt(((String)items[checkedItemPosition]).replaceAll("[^0-9.]", ""));							
							thisSensor.optionalValues[0] = selectedChoice;							
						} else if (section == 1) {
							// The position is stored 1-based, the same convention the preselection
							// reads back.
							thisSensor.optionalValues[1] = checkedItemPosition + 1;
						}
					}
										
					// Not the last section yet, so the next step opens with the values collected
					// so far still on the candidate sensor.
					if (section < thisSensor.getNumOptionsSections() - 1) {
						showFlowOptionsDialog(thisSensor, section + 1);
					} else {
						tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
						//Finished!
						notifyDataSetChanged();
					}
				}

			});

			builder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alert = builder.create();
			alert.show();


		} else if (thisSensor.flowType != RenraRenApplication.flowMeterType.FLOW_SEAMETRICS && thisSensor.flowType != RenraRenApplication.flowMeterType.FLOW_MCCROMETER && section == 0) {
			
			// Numeric entry step; displayArray[0] supplies the unit label shown above the field.
			final CharSequence[] displayArray = thisSensor.getOptionalValueDisplayArrayForSection(section + 1);
			LinearLayout editLayout = new LinearLayout(this.thisActivity);
			editLayout.setOrientation(LinearLayout.VERTICAL);
			editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView instructionsView = new TextView(this.thisActivity);
			instructionsView.setPadding(10, 10, 10, 10);
			instructionsView.setGravity(Gravity.CENTER);
			instructionsView.setText(thisSensor.getOptionsInstructions());

			final EditText valueInput = new EditText(thisActivity);
			valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// The hint shows the stored value with one decimal when the stored sensor has the same
			// flow type, for example 12.5 as 12.5; otherwise it shows 0.0. That hint is also the
			// value used when the field is left empty.
			DecimalFormat df = new DecimalFormat("#,##0.0");
			String placeholderText = df.format(0L);

			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				FlowMeter digitalSensor = (FlowMeter)sensor;
				placeholderText = df.format((Double)digitalSensor.optionalValues[0]);
			}

			valueInput.setHint(placeholderText);

			TextView unitView = new TextView(this.thisActivity);
			unitView.setText(displayArray[0]);
			unitView.setPadding(10, 0, 0, 5);
			editLayout.addView(instructionsView);
			editLayout.addView(unitView);
			editLayout.addView(valueInput);


			builder.setView(editLayout);
			// This listener is replaced in onShow below, so the default button handler never runs.
			builder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

				}

			});

			builder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			final AlertDialog alert = builder.create();

			// Views are removed from the layout on dismiss so the same layout object can be
			// detached from this dialog.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					//remove our layout
					editLayout.removeAllViews();
				}
			});

			// The OK button's click listener is replaced after the dialog is shown, because the
			// default handler would always close the dialog; this way invalid input leaves it
			// open.
			alert.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//check to see if they really provided a value.


							try {
								//Keep only characters matching the regular expression
								//All digits and the decimal separator are allowed
								String digitsOnly = valueInput.getText().toString().replaceAll("[^\\d.]", "");

								// Empty or non-digit text falls back to parsing the hint, so OK
								// with nothing typed keeps the stored value. Parsing uses the
								// default locale's number format and stops at the first character
								// it cannot read, so 12.5 gal gives 12.5; a parse failure leaves
								// 0.
								double enteredValue = 0;

								if (digitsOnly == null || digitsOnly.equals("")) {
									try {
										//If there are no digits within the entered value,
										//then use the "hint" as the value.
										enteredValue = NumberFormat.getInstance().parse(valueInput.getHint().toString()).doubleValue();
									} catch (ParseException e) {
									}
								} else {
									try {
										enteredValue = NumberFormat.getInstance().parse(valueInput.getText().toString()).doubleValue();
									} catch (ParseException e) {
									}
								}	                    		

								// Negative values are raised to 0. Example: typing -5 leaves
								// digits 5, so the full text is parsed as -5 and then stored as 0.
								if (enteredValue < 0) {
									enteredValue = 0;
								}


								// The value is stored only when the candidate already has an
								// option value slot.
								if (thisSensor.optionalValues.length > 0) {
									thisSensor.optionalValues[0]= enteredValue;
								}

								editLayout.removeAllViews();
								alert.dismiss();

								//Go through the options sections (if multiple) 
								if (section < thisSensor.getNumOptionsSections() - 1) {
									showFlowOptionsDialog(thisSensor, section + 1);
								} else {
									tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
									//Finished!
									notifyDataSetChanged();
								}
							} catch(NumberFormatException e) {
								Toast toast = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT);
								toast.show();
							} 

						}
					});
				}
			});
			alert.show();
		} else {
			// Counting step: the last element of the option values is the counting flag.
			CharSequence[] items = {this.thisActivity.getString(R.string.yes), this.thisActivity.getString(R.string.no)};
			int selectedIndex = 0;

			FlowMeter sensorFlowMeter = thisSensor;	
			//Use the stored sensor's values only when it has the same flow type.
			if (sensor instanceof FlowMeter && ((FlowMeter) sensor).flowType == thisSensor.flowType) {
				sensorFlowMeter = (FlowMeter) sensor;
			}

			// No is preselected when the last option value is not a Boolean.
			if (sensorFlowMeter.optionalValues[sensorFlowMeter.optionalValues.length - 1] instanceof Boolean) {
				boolean isCounting = (Boolean)sensorFlowMeter.optionalValues[sensorFlowMeter.optionalValues.length - 1];
				if (isCounting) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1; 
				}
			} else {
				selectedIndex = 1;
			}

			AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			optionsBuilder.setInverseBackgroundForced(true);
			optionsBuilder.setTitle(thisActivity.getString(R.string.count_pulses_title));

			optionsBuilder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			optionsBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AlertDialog alert = (AlertDialog)dialog;
					int checkedItemPosition = alert.getListView().getCheckedItemPosition();
					if (checkedItemPosition == 0) {

						//If Yes is checked, ensure that the counting setting is set to true
						thisSensor.optionalValues[thisSensor.optionalValues.length - 1] = true;						
					} else {

						thisSensor.optionalValues[thisSensor.optionalValues.length - 1] = false;
					}

					// The sensor becomes the stored one only here, at the end of the chain; Cancel
					// at any earlier step leaves the previous sensor in the unit.
					tempUnit.digitalSensors[thisSensor.inputNum - 1] = thisSensor;
					//Finished!
					notifyDataSetChanged();


				}
			});

			optionsBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog optionsDialog = optionsBuilder.create();
			optionsDialog.show();						
		} 
	}

		
	/**
	 * Name dialog shown after relay 2 is switched to Other. An empty field keeps the current
	 * alias, which is shown as the hint; OK sets relay 2 to Other and applies the name.
	 */
	public void showRelayNameDialog() {
		AlertDialog.Builder editRelayNameBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
		editRelayNameBuilder.setInverseBackgroundForced(true);
		LayoutInflater inflater = this.thisActivity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_one_text_input, null);

		//set the title
		String title = this.thisActivity.getString(R.string.edit_relay_2_name_title);
		editRelayNameBuilder.setTitle(title);


		TextView pressureLabel = (TextView)layout.findViewById(R.id.pressureLabel);
		TextView nameTextView = (TextView)layout.findViewById(R.id.textView10);
		final EditText nameView = (EditText)layout.findViewById(R.id.editText1);		
		TextView namePlaceholder = (TextView)layout.findViewById(R.id.textVie12);

		pressureLabel.setText(this.thisActivity.getString(R.string.edit_relay_2_name_message));
		nameTextView.setText(this.thisActivity.getString(R.string.name_title));
		
		nameView.setHint(this.tempUnit.relay2.alias);
		nameView.setText("");
		namePlaceholder.setText("");
		// The visible-password variation with no suggestions stops the keyboard from offering or
		// auto-correcting words in the name.
		nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		editRelayNameBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String relay2_name = null;
				
				if (nameView.getText().toString() != null && !nameView.getText().toString().isEmpty()) {

	                relay2_name = nameView.getText().toString(); 
				} else {
	                relay2_name = nameView.getHint().toString();
				}
				
				tempUnit.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
				tempUnit.relay2.alias = relay2_name; 
				//Finished!
				notifyDataSetChanged();
				
			}
		});

		editRelayNameBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		
		editRelayNameBuilder.setView(layout);				
		
		editRelayNameBuilder.create().show();
	}
	
	/**
	 * Year start date picker. The stored date's month and day are shown in the current year, and
	 * the picker is limited to January 1 through December 31 of that year, so only the month and
	 * day are really chosen. Example: a stored March 1 from an earlier year opens on March 1 of
	 * this year.
	 */
	public void showDatePickerAlert() {
        PivotController thisPivotController = (PivotController) this.tempUnit;

        AlertDialog.Builder yearStartDialogBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
        LayoutInflater inflater = this.thisActivity.getLayoutInflater();
        
        yearStartDialogBuilder.setTitle(this.thisActivity.getString(R.string.year_start_date_title));
        
        View view = inflater.inflate(R.layout.dialog_date_picker, null);
        DatePicker yearStartDatePicker = (DatePicker) view.findViewById(R.id.datePicker1);
        
        TextView yearStartMessageTextView = (TextView)view.findViewById(R.id.textView1);
        
        yearStartMessageTextView.setText(this.thisActivity.getString(R.string.year_start_date_message));
        
        
        Calendar yearStartCalendar = Calendar.getInstance();
        
        // The current year is read before the calendar's time zone is switched to the unit's zone.
        int year = yearStartCalendar.get(Calendar.YEAR);
        
        yearStartCalendar.setTimeZone(thisPivotController.timezone);
        yearStartCalendar.setTime(thisPivotController.yearStartDate);
        yearStartCalendar.set(Calendar.YEAR, year);
        yearStartDatePicker.updateDate(yearStartCalendar.get(Calendar.YEAR), yearStartCalendar.get(Calendar.MONTH), yearStartCalendar.get(Calendar.DAY_OF_MONTH));
        
        
        // The bounds keep the current time of day, since only month and date are set on calendars
        // that start at the present moment.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeZone(thisPivotController.timezone);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DATE, 1);
        
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeZone(thisPivotController.timezone);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DATE, 31);
        
        yearStartDatePicker.setMinDate(minCalendar.getTimeInMillis());
        yearStartDatePicker.setMaxDate(maxCalendar.getTimeInMillis());
        
        yearStartDialogBuilder.setPositiveButton(this.thisActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// The new date keeps the current time of day in the unit's time zone, because only
				// year, month and day are set on a calendar created now.
				Calendar yearStartCalendar = Calendar.getInstance();
                yearStartCalendar.setTimeZone(thisPivotController.timezone );
                
                yearStartCalendar.set(Calendar.YEAR, yearStartDatePicker.getYear());
                
                yearStartCalendar.set(Calendar.MONTH, yearStartDatePicker.getMonth());
                yearStartCalendar.set(Calendar.DATE, yearStartDatePicker.getDayOfMonth());
                
                thisPivotController.yearStartDate = yearStartCalendar.getTime();
                
                //Finished!
                notifyDataSetChanged();
				
			}
		});
        
        yearStartDialogBuilder.setNegativeButton(this.thisActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

        
        yearStartDialogBuilder.setView(view);
        
        yearStartDialogBuilder.create().show();

	}
	
	/**
	 * Dialog for an analog sensor's low and high trigger values. An empty field leaves that
	 * trigger unchanged; negative entries become 0. Parsing uses the default locale and stops at
	 * the first character it cannot read, so 12abc gives 12, while text that starts with no number
	 * shows a toast and keeps the dialog open.
	 */
	public void showTriggerValuesDialog(final AnalogSensor thisSensor) {
		AlertDialog.Builder editTriggersBuilder = new AlertDialog.Builder(this.thisActivity, R.style.agsense_alert_dialog_style);
		String message = this.thisActivity.getString(R.string.edit_triggers_message, thisSensor.alias);


		//set the title
		String title = this.thisActivity.getString(R.string.edit_triggers_title);
		editTriggersBuilder.setTitle(title);

		LinearLayout editLayout = new LinearLayout(this.thisActivity);
		editLayout.setOrientation(LinearLayout.VERTICAL);
		editLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView instructions = new TextView(this.thisActivity);
		instructions.setPadding(10, 10, 10, 10);
		instructions.setGravity(Gravity.CENTER);
		instructions.setText(message);

		//set up the low trigger information
		final EditText lowTrigger = new EditText(thisActivity);
		//set up the high trigger information
		final EditText highTrigger = new EditText(thisActivity);

		lowTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		highTrigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		// The hints show the current triggers as the sensor formats them, true for low and false
		// for high.
		String lowTriggerHint = thisSensor.getTriggerDisplayString(this.thisActivity, true);
		String highTriggerHint = thisSensor.getTriggerDisplayString(this.thisActivity, false);

		lowTrigger.setHint(lowTriggerHint);
		highTrigger.setHint(highTriggerHint);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);

		//label
		TextView lowLabel = new TextView(this.thisActivity);
		lowLabel.setText(this.thisActivity.getString(R.string.low_trigger_title));
		lowLabel.setPadding(10, 0, 0, 5);
		editLayout.addView(instructions);
		editLayout.addView(lowLabel);
		editLayout.addView(lowTrigger, params);

		//label
		TextView highLabel = new TextView(this.thisActivity);
		highLabel.setText(this.thisActivity.getString(R.string.high_trigger_title));
		highLabel.setPadding(10, 0, 0, 5);
		editLayout.addView(highLabel);
		editLayout.addView(highTrigger);

		editTriggersBuilder.setView(editLayout);


		editTriggersBuilder.setPositiveButton(this.thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		editTriggersBuilder.setNegativeButton(this.thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});



		final AlertDialog alert = editTriggersBuilder.create();

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				//remove our layout
				editLayout.removeAllViews();
			}
		});

		// The OK button's handler is replaced after showing so that a failed parse can keep the
		// dialog open.
		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//check to see if they really provided a value.
						try {
							String lowTriggerString = lowTrigger.getText().toString(); 
							String highTriggerString = highTrigger.getText().toString();

							if (lowTriggerString != null && !lowTriggerString.equals("")) {

								double enteredValue = 0;
								try {
									enteredValue = NumberFormat.getInstance().parse(lowTrigger.getText().toString()).doubleValue();
								} catch (ParseException e) {
									// A ParseException is turned into NumberFormatException so
									// both failures reach the same toast. A low value already
									// applied before a later high value fails stays on the sensor.
									throw new NumberFormatException();
								}

								if (enteredValue < 0) {
									enteredValue = 0;
								}


								thisSensor.setTriggerValue(enteredValue, true);
							} 

							if (highTriggerString != null && !highTriggerString.equals("")) {
								double enteredValue = 0;
								try {
									enteredValue = NumberFormat.getInstance().parse(highTrigger.getText().toString()).doubleValue();
								} catch (ParseException e) {
									throw new NumberFormatException();
								}

								if (enteredValue < 0) {
									enteredValue = 0;
								}

								thisSensor.setTriggerValue(enteredValue, false);
							} 

							// The sensor is stored at its 1-based input number minus one; this
							// also commits a sensor that a SelectionListener case had just chosen.
							tempUnit.analogSensors[thisSensor.inputNum - 1] = thisSensor;
							//Finished!
							notifyDataSetChanged();

							editLayout.removeAllViews();
							alert.dismiss();
						} catch (NumberFormatException e) {
							Toast toast = Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.try_again_message), Toast.LENGTH_SHORT);
							toast.show();
						}

					}
				});
			}
		});


		alert.show();


	}

	
	//nasty methods required to get everything hooked up.
	@Override
	public boolean hasStableIds() {
		// Ids are positions, and positions shift whenever setSectionNumbers renumbers groups, so
		// they are not stable.
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Rows are built straight from tempUnit in getChildView, so no child object is handed to
		// the list.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the child positions within their group.
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	/**
	 * Opens a single-choice dialog for one setting, chosen by the index given by getChildView.
	 * Each case builds the option strings, preselects the current value (the last matching option
	 * when several match), and on OK reads the checked position, writes the choice into tempUnit
	 * and redraws, or chains into a follow-up dialog that stores and redraws itself. tempUnit is
	 * read when the row is clicked, so the dialog edits the working copy current at that time.
	 */
	private class SelectionListener implements View.OnClickListener 
	{
		/**
		 * Index that selects the case in onClick: 1 to 7 general and Field Commander settings, 8
		 * to 15 Precision Link sensors, 16 to 24 duty cycle, relays and CommanderVP settings, 25
		 * to 29 the extra Precision Link relays.
		 */
		public int _selectionIndex;

		public SelectionListener(int selectionIndex) {
			_selectionIndex = selectionIndex;
		}
		 
		@Override
		public void onClick(View v) 
		{ 
			// Setup the dialog for showing selections
			AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			builder.setInverseBackgroundForced(true);
			
			switch(_selectionIndex)
			{
			case 1: // Pivot Type
			{
				builder.setTitle(thisActivity.getString(R.string.pivot_type_title));
				// The pivot types offered come from the enum's own display list, so a stored type
				// missing from that list leaves the first item preselected.
				ArrayList<pivotTypeNumber> pivotTypeList = pivotTypeNumber.getPivotTypeDisplayArray();
				
				CharSequence pivotTypeStrings[] = new CharSequence[pivotTypeList.size()];
				
				for(int index = 0; index < pivotTypeList.size(); index++)
				{
					pivotTypeStrings[index] = pivotTypeList.get(index).toString(thisActivity);
				}
				
				PivotController tempPivot = (PivotController)tempUnit;
				int checkedItem = 0;
				
				for(int index = 0; index < pivotTypeList.size(); index++)
				{
					if(tempPivot.pivotType == pivotTypeList.get(index))
					{
						checkedItem = index;
					}
				}
				
				builder.setSingleChoiceItems(
					pivotTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotController tempPivot = (PivotController)tempUnit;
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempPivot.pivotType = pivotTypeList.get(index);
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 2: // Circle / Linear
			{
				builder.setTitle(thisActivity.getString(R.string.circle_title) + "/" + thisActivity.getString(R.string.linear_title));
				
				PivotController tempPivot = (PivotController)tempUnit;
				
				// The lateral choices come from the unit itself and are labeled by unit type.
				ArrayList<lateralType> tempLateralArray = tempPivot.getLateralTypeDisplayArray();
				
				CharSequence lateralTypeStrings[] = new CharSequence[tempLateralArray.size()];
				
				for(int index = 0; index < tempLateralArray.size(); index++)
				{
					lateralTypeStrings[index] = tempLateralArray.get(index).toString(thisActivity, tempUnit.unitType);
				}
				
				int checkedItem = 0;
				
				for(int index = 0; index < tempLateralArray.size(); index++)
				{
					if(tempPivot.lateral == tempLateralArray.get(index))
					{
						checkedItem = index;
					}
				}
				
				builder.setSingleChoiceItems(
					lateralTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotController tempPivot = (PivotController)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							// Switching between circle and lateral changes which groups exist; the
							// redraw renumbers them, for example removing the limits group.
							tempPivot.lateral = tempLateralArray.get(index);
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 3: // Pressure Sensor
			{
				builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
				
				// A placeholder Pivot Point supplies the option list when the working unit is
				// another type; the OK handler casts the working unit itself.
				PivotPoint tempPivot = new PivotPoint();
				
				if(tempUnit.isPivotPoint())
				{
					tempPivot = (PivotPoint)tempUnit;
				}
				ArrayList<AnalogSensor> pressureSensorList = tempPivot.getAnalogSensorOptionsForInput(1);
				
				CharSequence pressureSensorStrings[] = new CharSequence[pressureSensorList.size()];
				for(int i = 0; i < pressureSensorList.size(); i++)
				{
					pressureSensorStrings[i] = pressureSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempPivot.analogSensors.length > 0 )
				{
					for(int i = 0; i < pressureSensorList.size(); i++)
					{
						if(tempPivot.analogSensors[0].type == pressureSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					pressureSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotPoint tempPivot = (PivotPoint)tempUnit;
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							AnalogSensor tempPressureSensor = pressureSensorList.get(index);
							// Replacing the sensor with one of a different type resets both
							// voltages to that sensor's defaults; choosing the same type keeps the
							// current sensor and its calibration.
							if(tempPivot.analogSensors[0].type != tempPressureSensor.type)
							{
								tempPivot.analogSensors[0] = tempPressureSensor;
								tempPivot.zpsi = tempPressureSensor.getDefaultZpsiValue();
								tempPivot.hunpsi = tempPressureSensor.getDefaultHunpsiValue();
							}
							
							// Sensors that use triggers continue into the trigger dialog, which
							// stores the sensor and redraws on success; the sensor swap is already
							// applied even if that dialog is cancelled.
							if(tempPivot.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempPivot.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 4: // Field Commander Pressure Sensor
			{
				builder.setTitle(thisActivity.getString(R.string.pressure_sensor_title));
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				ArrayList<AnalogSensor> pressureSensorList = tempFC.getAnalogSensorOptionsForInput(1);
				
				CharSequence pressureSensorStrings[] = new CharSequence[pressureSensorList.size()];
				for(int i = 0; i < pressureSensorList.size(); i++)
				{
					pressureSensorStrings[i] = pressureSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.analogSensors.length > 0 )
				{
					for(int i = 0; i < pressureSensorList.size(); i++)
					{
						if(tempFC.analogSensors[0].type == pressureSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					pressureSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							AnalogSensor tempPressureSensor = pressureSensorList.get(index);
							if(tempFC.analogSensors[0].type != tempPressureSensor.type)
							{
								tempFC.analogSensors[0] = tempPressureSensor;
								// Field Commanders have only the zero voltage, so only it is reset
								// on a type change.
								tempFC.zpsi = tempPressureSensor.getDefaultZpsiValue();
							}
							
							if(tempFC.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempFC.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 5: // Display Type
			{
				builder.setTitle(thisActivity.getString(R.string.display_type_title));
				
				PivotPoint tempPivot = new PivotPoint();
				
				if(tempUnit.isPivotPoint())
					tempPivot = (PivotPoint)tempUnit;
				
				// Item 0 is the first literal label and item 1 the second, and displayType stores
				// the checked position, so the row in getChildView shows the second label for 1.
				CharSequence displayTypeStrings[] = {"AgSense", "T-L"};
				
				int checkedItem = 0;

				if(tempPivot.displayType == 1)
				{
					checkedItem = 1;
				}
				
				builder.setSingleChoiceItems(
					displayTypeStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PivotPoint tempPivotPoint = (PivotPoint)tempUnit;
							tempPivotPoint.displayType = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 6: // External Device 1
			{
				builder.setTitle(thisActivity.getString(R.string.external_device_1_title));
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				// Options for external device 1 come from the Field Commander's list for input 1;
				// OK replaces the first digital sensor with the chosen object.
				ArrayList<DigitalSensor> digitalSensorList = tempFC.getDigitalSensorOptionsForInput(1);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempFC.digitalSensors[0].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							tempFC.digitalSensors[0] = digitalSensor;
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 7: // External Device 2
			{
				builder.setTitle(thisActivity.getString(R.string.external_device_2_title));
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				// External device 2 uses the input 2 options and replaces the second digital
				// sensor.
				ArrayList<DigitalSensor> digitalSensorList = tempFC.getDigitalSensorOptionsForInput(2);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempFC.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempFC.digitalSensors[1].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							tempFC.digitalSensors[1] = digitalSensor;
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 8: // Precision Link Analog Sensor 1
			case 9: // Precision Link Analog Sensor 2
			case 10: // Precision Link Analog Sensor 3
			case 11: // Precision Link Analog Sensor 4
			case 12: // Precision Link Analog Sensor 5
			case 13: // Precision Link Analog Sensor 6
			{
				// Cases 8 to 13 map to analog inputs 1 to 6 by subtracting 7, and to array indexes
				// 0 to 5 by subtracting 8.
				Log.d("MainConfigArrayAdapter", "PrecisionLink analog sensor number: " + (_selectionIndex - 7));
				builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 7));
				
				PrecisionLink tempPL = new PrecisionLink();
				
				
				if(tempUnit.isPrecisionLink())
				{
					tempPL = (PrecisionLink)tempUnit;
				}
				
				ArrayList<AnalogSensor> analogSensorList = tempPL.getAnalogSensorOptionsForInput(_selectionIndex - 7);
				
				CharSequence analogSensorStrings[] = new CharSequence[analogSensorList.size()];
				for(int i = 0; i < analogSensorList.size(); i++)
				{
					analogSensorStrings[i] = analogSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempPL.analogSensors.length > 0)
				{
					for(int i = 0; i < analogSensorList.size(); i++)
					{
						if(tempPL.analogSensors[_selectionIndex - 8].type == analogSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					analogSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PrecisionLink tempPL = (PrecisionLink)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							AnalogSensor analogSensor = analogSensorList.get(index);
							
							// The stored sensor is kept when the same type is chosen, so its
							// trigger values survive reopening the dialog.
							if(tempPL.analogSensors[_selectionIndex - 8].type != analogSensor.type)
							{
								tempPL.analogSensors[_selectionIndex - 8] = analogSensor;
							}
							
							Log.d("MainConfigArrayAdapter", (tempPL.analogSensors[_selectionIndex - 8].usesTriggers()) ? "uses triggers" : "does not use triggers");
							
							if(tempPL.analogSensors[_selectionIndex - 8].usesTriggers())
							{
								showTriggerValuesDialog(tempPL.analogSensors[_selectionIndex - 8]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 14: // Digital Sensor 1
			case 15: // Digital Sensor 2
			{
				// Cases 14 and 15 map to digital inputs 1 and 2 by subtracting 13, and to array
				// indexes 0 and 1 by subtracting 14.
				builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 13));
				
				PrecisionLink tempPL = new PrecisionLink();
				
				if(tempUnit.isPrecisionLink())
				{
					tempPL = (PrecisionLink)tempUnit;
				}
				
				ArrayList<DigitalSensor> digitalSensorList = tempPL.getDigitalSensorOptionsForInput(_selectionIndex - 13);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempPL.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempPL.digitalSensors[_selectionIndex - 14].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							PrecisionLink tempPL = (PrecisionLink)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							// Choosing none stores the sensor at once. A flow meter goes through
							// the flow meter type and options dialogs, and other sensors through
							// the yes/no counting dialog; each of those stores the sensor only
							// when it finishes.
							if(digitalSensor.type == digitalSensorType.DIGITAL_NONE)
							{
								tempPL.digitalSensors[_selectionIndex - 14] = digitalSensor;
								notifyDataSetChanged();
							}
							else if(digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER)
							{
								FlowMeter tempFlowMeter = (FlowMeter)digitalSensor;
								showFlowMeterDialog(tempFlowMeter);
							}
							else
							{								
								showDigitalOptionsDialog(digitalSensor);
							}
						}
					}
				);
				break;
			}
			case 16: // Duty Cycle Period
			{
				builder.setTitle(thisActivity.getString(R.string.duty_cycle_period));
				
				ArrayList<adjustableDutyCycleType> adjustableDutyCycleTypeList;
				adjustableDutyCycleType value;
				
				// Field Commander and CommanderVP/Icon Link each supply their own duty cycle
				// options; other units get an empty list with a one-minute value for preselection.
				if(tempUnit.isFieldCommander())
				{
					FieldCommander tempFC = (FieldCommander)tempUnit;
					
					adjustableDutyCycleTypeList = tempFC.getAdjustableDutyCycleOptions();
					value = tempFC.dutyCyclePeriod;
				}
				else if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
				{
					CommanderVP tempCVP = (CommanderVP)tempUnit;
					
					adjustableDutyCycleTypeList = tempCVP.getAdjustableDutyCycleOptions();
					value = tempCVP.dutyCyclePeriod;
				}
				else
				{
					adjustableDutyCycleTypeList = new ArrayList<adjustableDutyCycleType>();
					value = adjustableDutyCycleType.DUTY_CYCLE_1_MIN;
				}
				
				CharSequence dutyCyclePeriodStrings[] = new CharSequence[adjustableDutyCycleTypeList.size()];
				
				for(int index = 0; index < adjustableDutyCycleTypeList.size(); index++)
				{
					dutyCyclePeriodStrings[index] = adjustableDutyCycleTypeList.get(index).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int index = 0; index < adjustableDutyCycleTypeList.size(); index++)
				{
					if(value == adjustableDutyCycleTypeList.get(index))
					{
						checkedItem = index;
					}
				}
				
				builder.setSingleChoiceItems(
					dutyCyclePeriodStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				ArrayList<adjustableDutyCycleType> dutyCycleList = adjustableDutyCycleTypeList;
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							// The choice is written only for the same two unit kinds that supplied
							// the options.
							if(tempUnit.isFieldCommander())
							{
								FieldCommander tempFC = (FieldCommander)tempUnit;
								tempFC.dutyCyclePeriod = dutyCycleList.get(index);
							}
							else if(tempUnit.isCommanderVP() || tempUnit.isIconLink())
							{
								CommanderVP tempCVP = (CommanderVP)tempUnit;
								tempCVP.dutyCyclePeriod = dutyCycleList.get(index);
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 17: // Relay 2 Option
			{
				// Find what option the user change
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + 2);
				
				FieldCommander tempFC = new FieldCommander();
				
				if(tempUnit.isFieldCommander())
				{
					tempFC = (FieldCommander)tempUnit;
				}
				
				// Relay 2 options come from a placeholder Field Commander when the working unit is
				// another type.
				ArrayList<Relay> relay2List = tempFC.getRelay2Options();
				
				CharSequence relayControlStrings[] = new CharSequence[relay2List.size()];
				for(int i = 0; i < relay2List.size(); i++)
				{
					relayControlStrings[i] = relay2List.get(i).controlType.toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < relay2List.size(); i++)
				{
					if(tempFC.relay2.controlType == relay2List.get(i).controlType)
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					relayControlStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							FieldCommander tempFC = (FieldCommander)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							// A copy of the option is stored, so later edits such as renaming do
							// not change the shared option object.
							tempFC.relay2 = relay2List.get(index).copy();
							
							// Choosing Other opens the name dialog; the list is redrawn now and
							// again when that dialog's OK is pressed.
							if(tempFC.relay2.controlType == relayControlType.RELAY_CONTROL_OTHER)
							{
								showRelayNameDialog();
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			case 18: // Analog Sensor
			{
				// Case 18 edits the first analog input: the title number and the options input are
				// both 1, and the first array element is replaced.
				builder.setTitle(thisActivity.getString(R.string.analog_title) + " " + (_selectionIndex - 17));
				
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<AnalogSensor> analogSensorList = tempCVP.getAnalogSensorOptionsForInput(_selectionIndex - 17);
				
				CharSequence sensorStrings[] = new CharSequence[analogSensorList.size()];
				for(int i = 0; i < analogSensorList.size(); i++)
				{
					sensorStrings[i] = analogSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempCVP.analogSensors.length > 0)
				{
					for(int i = 0; i < analogSensorList.size(); i++)
					{
						if(tempCVP.analogSensors[_selectionIndex - 18].type == analogSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					sensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							AnalogSensor analogSensor = analogSensorList.get(index);
							
							// As with the Precision Link inputs, choosing the same type keeps the
							// stored sensor and its triggers.
							if(tempCVP.analogSensors[0].type != analogSensor.type)
							{
								tempCVP.analogSensors[0] = analogSensor;
							}
							
							if(tempCVP.analogSensors[0].usesTriggers())
							{
								showTriggerValuesDialog(tempCVP.analogSensors[0]);
							}
							else
							{
								notifyDataSetChanged();
							}
						}
					}
				);
				break;
			}
			case 19: // Digital Sensor 1
			case 20: // Digital Sensor 2
			{
				// Cases 19 and 20 map to digital inputs 1 and 2 by subtracting 18, and to array
				// indexes 0 and 1 by subtracting 19.
				builder.setTitle(thisActivity.getString(R.string.digital_title) + " " + (_selectionIndex - 18));
				
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<DigitalSensor> digitalSensorList = tempCVP.getDigitalSensorOptionsForInput(_selectionIndex - 18);
				
				CharSequence digitalSensorStrings[] = new CharSequence[digitalSensorList.size()];
				for(int i = 0; i < digitalSensorList.size(); i++)
				{
					digitalSensorStrings[i] = digitalSensorList.get(i).getDisplayString(thisActivity);
				}
				
				int checkedItem = 0;
				if(tempCVP.digitalSensors.length > 0)
				{
					for(int i = 0; i < digitalSensorList.size(); i++)
					{
						if(tempCVP.digitalSensors[_selectionIndex - 19].type == digitalSensorList.get(i).type)
						{
							checkedItem = i;
						}
					}
				}
				
				builder.setSingleChoiceItems(
					digitalSensorStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							DigitalSensor digitalSensor = digitalSensorList.get(index);
							
							if(digitalSensor.type == digitalSensorType.DIGITAL_NONE)
							{
								tempCVP.digitalSensors[_selectionIndex - 19] = digitalSensor;
								notifyDataSetChanged();
							}
							else if(digitalSensor.type == digitalSensorType.DIGITAL_FLOW_METER)
							{
								FlowMeter tempFlowMeter = (FlowMeter)digitalSensor;
								showFlowMeterDialog(tempFlowMeter);
							}
							else
							{								
								showDigitalOptionsDialog(digitalSensor);
							}
						}
					}
				);
				break;
			}
			case 21: // Auto Stop Rev
			{
                builder.setTitle(thisActivity.getString(R.string.auto_stop_rev_title));

				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				// Options come from the CommanderVP, so this case expects a CommanderVP or Icon
				// Link working unit.
				ArrayList<autoStopRevOption> autoRevStopList = tempCVP.getAutoStopRevOptions();
				
				CharSequence autoRevStopStrings[] = new CharSequence[autoRevStopList.size()];
				for(int i = 0; i < autoRevStopList.size(); i++)
				{
					autoRevStopStrings[i] = autoRevStopList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < autoRevStopList.size(); i++)
				{
					if(tempCVP.autoRevStop == autoRevStopList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					autoRevStopStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempCVP.autoRevStop = autoRevStopList.get(index);
							
							notifyDataSetChanged();
						}
					}
				);
                
				break;
			}
			case 22: // Auto Restart
			{
                builder.setTitle(thisActivity.getString(R.string.auto_restart_setting_title));
                
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<autoRestartSetting> autoRestartList = tempCVP.getAutoRestartSettingOptions();
				
				CharSequence autoRestartStrings[] = new CharSequence[autoRestartList.size()];
				for(int i = 0; i < autoRestartList.size(); i++)
				{
					autoRestartStrings[i] = autoRestartList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0;
				
				for(int i = 0; i < autoRestartList.size(); i++)
				{
					if(tempCVP.autoRestart == autoRestartList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					autoRestartStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							CommanderVP tempCVP = (CommanderVP)tempUnit;
							
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							tempCVP.autoRestart = autoRestartList.get(index);
							// The flag and the setting are kept in step: any setting other than
							// disabled turns the flag on.
							tempCVP.autoRestartFlag = (tempCVP.autoRestart != autoRestartSetting.AUTO_RESTART_DISABLED);
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			case 23: // Aux 1 Option
			case 24: // Aux 2 Option
			{
				// Find what option the user change
				builder.setTitle(thisActivity.getString(R.string.aux_1_relay_abbreviation));
				if(_selectionIndex == 24)
				{
					builder.setTitle(thisActivity.getString(R.string.aux_2_relay_abbreviation));
				}
				
				// Case 23 edits relay 1 and case 24 relay 2; the title is set for relay 1 first
				// and replaced for case 24.
				Relay tempRelay = tempUnit.relay1;
				if(_selectionIndex == 24)
				{
					tempRelay = tempUnit.relay2;
				}
				
				CommanderVP tempCVP = (CommanderVP)tempUnit;
				
				ArrayList<relayControlType> controlTypeList = tempCVP.getAuxRelayControlTypeOptions();
				
				CharSequence optionStrings[] = new CharSequence[controlTypeList.size()];
				for(int i = 0; i < controlTypeList.size(); i++)
				{
					optionStrings[i] = controlTypeList.get(i).toString(thisActivity);
				}
				
				int checkedItem = 0; 
				for(int i = 0; i < controlTypeList.size(); i++)
				{
					if(tempRelay.controlType == controlTypeList.get(i))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					optionStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				// The relay object from the working copy is captured, so the OK handler changes
				// that relay in place; choosing chemigation or fertigation adds its alias and rate
				// rows after the redraw.
				final Relay theRelay = tempRelay;
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							relayControlType type = controlTypeList.get(index);
							
							theRelay.controlType = type;
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			case 25: // Relay 3, Relay 4, Relay 5 Delay
			case 26:
			case 27:
			{
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				// Cases 25, 26 and 27 pick relays 3, 4 and 5; the relay number is used only in the
				// title.
				int relayNumber = 3;
				Relay tempRelay;
				
				if(_selectionIndex == 25)
				{
					tempRelay = tempPL.relay3;
					relayNumber = 3;
				}
				else if(_selectionIndex == 26)
				{
					tempRelay = tempPL.relay4;
					relayNumber = 4;
				}
				else
				{
					tempRelay = tempPL.relay5;
					relayNumber = 5;
				}
				
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + relayNumber);
				
				final Relay theRelay = tempRelay;
				
				// Delay choices are labeled as the number followed by the minutes word; the stored
				// relay delay preselects its entry.
				ArrayList<Integer> delayList = tempPL.getExtraRelayDelayTimerOptions();
									
				CharSequence delayStrings[] = new CharSequence[delayList.size()];
				
				int checkedItem = 0;
				
				for(int i = 0; i < delayList.size(); i++)
				{
					delayStrings[i] = delayList.get(i).toString() + " " + thisActivity.getString(R.string.minutes_title);
					
					if(delayList.get(i) == tempRelay.delayTimer)
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					delayStrings,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							theRelay.delayTimer = delayList.get(index);
							
							notifyDataSetChanged();
						}
					}
				);
				
				break;
			}
			// Cases 28 and 29 set the mode of relays 3 and 4; item 0 is normal, 1 momentary and 2
			// disabled.
			case 28: // Relay 3, Relay 4
			case 29:
			{
				PrecisionLink tempPL = (PrecisionLink)tempUnit;
				
				int relayNumber = 3;
				Relay tempRelay;
				
				if(_selectionIndex == 28)
				{
					tempRelay = tempPL.relay3;
					relayNumber = 3;
				}
				else
				{
					tempRelay = tempPL.relay4;
					relayNumber = 4;
				}
				
				builder.setTitle(thisActivity.getString(R.string.relay_title) + " " + relayNumber);
				
				final Relay theRelay = tempRelay;
				
				ArrayList<String> relayTypeStrings = tempPL.getExtraRelayTypeOptions();
				
				CharSequence relayTypeStringsArray[] = new CharSequence[relayTypeStrings.size()];
				
				int checkedItem = 0;
				
				for(int i = 0; i < relayTypeStrings.size(); i++)
				{
					relayTypeStringsArray[i] = relayTypeStrings.get(i);
					
					// When both flags are set, the disabled item is checked last and so wins the
					// preselection; a relay with neither flag preselects normal.
					if((i == 0) && (theRelay.momentaryFlag == false) && (theRelay.disabledFlag == false))
					{
						checkedItem = i;
					}
					else if((i == 1) && (theRelay.momentaryFlag == true))
					{
						checkedItem = i;
					}
					else if((i == 2) && (theRelay.disabledFlag == true))
					{
						checkedItem = i;
					}
				}
				
				builder.setSingleChoiceItems(
					relayTypeStringsArray,
					checkedItem,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int item)
						{
							
						}
					}
				);
				
				builder.setPositiveButton(thisActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							int index = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
							
							// Each choice sets both flags, so after OK at most one of them is
							// true. The redraw changes the group's rows to 5, 3 or 1 for normal,
							// momentary or disabled.
							if(index == 0)
							{
								theRelay.disabledFlag = false;
								theRelay.momentaryFlag = false;
							}
							else if(index == 1)
							{
								theRelay.disabledFlag = false;
								theRelay.momentaryFlag = true;
							}
							else if(index == 2)
							{
								theRelay.disabledFlag = true;
								theRelay.momentaryFlag = false;
							}
							
							notifyDataSetChanged();
						}
					}
				);
				break;
			}
			}; // end switch(_selectionIndex)
			
			// Every case shares the same Cancel button, which closes the dialog and leaves the
			// working copy unchanged.
			builder.setNegativeButton(thisActivity.getString(R.string.cancel),
	   			new DialogInterface.OnClickListener() 
	   			{
					public void onClick(DialogInterface dialog, int id) 
					{

					}
				}
			);
			
			// The dialog is shown for every index, including ones with no case, which then show
			// only the Cancel button.
			AlertDialog d = builder.create();
			d.show();
		}
	}

	/**
	 * Opens a text-entry dialog for one setting, chosen by the config number from getChildView.
	 * Each case fills a one- or two-field layout, shows the current value as the hint, and on OK
	 * parses any non-empty field with the default locale's number format, clamps where the setting
	 * has limits, writes into tempUnit and redraws. An empty field leaves its value unchanged; in
	 * most cases text that cannot be parsed at all writes 0.
	 */
	private class InputTextListener implements View.OnClickListener {
		
		// Config item identifiers carried in _configNumber
		private static final int nameConfig = 1;
		/**
		 * These values match the numbers passed by getChildView; 24 has no constant here.
		 */
		private static final int pivotLengthCircleConfig = 2;
		private static final int pivotLengthLateralConfig = 3;
		private static final int graphicalLimitsConfig = 4;
		private static final int fullRunTimeConfig = 5;
		private static final int voltageAtZeroConfig = 6;
		private static final int voltageAt100PsiConfig = 7;
		private static final int voltageFCConfig = 8;
		private static final int flowRateConfig = 9;
		private static final int gpsCoordinatesConfig = 10;
		private static final int auxOutputLabelsConfig = 11;
		private static final int trackerSpacingConfig = 12;
		private static final int trackerZeroConfig = 13;
		private static final int trackerStopDelayConfig = 14;
		private static final int trackerOutputDelayConfig = 15;
		private static final int pressureLowerLimitConfig = 16;
		private static final int aux1NameConfig = 17;
		private static final int aux2NameConfig = 18;
		private static final int aux1RateConfig = 19;
		private static final int aux2RateConfig = 20;
		private static final int endgunFlowRateConfig = 21;
		private static final int yearlyAllotmentConfig = 22;
		private static final int startDateConfig = 23;
		private static final int precisionAux3Config = 25;
		private static final int precisionAux4Config = 26;
		private static final int precisionAux5Config = 27;
		private static final int RoadAngleConfig = 28;
		
		/**
		 * Selects the case in onClick; set once from the constructor.
		 */
		public int _configNumber;		

		public InputTextListener(int configNumber)
		{
			_configNumber = configNumber;
		}
				
		public void onClick(View v) {
			
			AlertDialog.Builder configureAlert = null;
			
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(thisActivity);
			// Unit labels in the dialogs follow the app's metric preference rather than the unit's
			// own setting.
			final boolean using_metric = settings.getBoolean("usesMetricUnits", false);
			
			configureAlert = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
			configureAlert.setInverseBackgroundForced(true);

            LayoutInflater inflater = thisActivity.getLayoutInflater();
            // Each case assigns its own layout; the default case assigns a blank one so setView at
            // the end has a view.
            View titleDialogView;		
            
            
            switch (_configNumber){
            // Name dialog: an empty field keeps the old alias, which is shown as the hint.
            case nameConfig: {
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.name_title));
            	
            	TextView nameDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView nameDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText nameDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView nameDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage = thisActivity.getString(R.string.enter_name_message);
        		String label = thisActivity.getString(R.string.name_title);        	
        		
        		nameDialogLabel.setText(topMessage);
                nameDialogTextLabel.setText(label);
                nameDialogEditText.setHint(tempUnit.alias);
                
                nameDialogValue.setText("");
                
                // The visible-password variation with no suggestions keeps the keyboard from
                // offering or correcting words while the name is typed.
                nameDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            	 
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    	        		String enteredName = nameDialogEditText.getText().toString();
    	        		if (enteredName != null && !enteredName.equals(""))
    	        		{
    	        			tempUnit.alias = nameDialogEditText.getText().toString();							
    	        		}
    					
    					notifyDataSetChanged();                				
    				}
    			});
            	break;
            }
            			
            // Handles both the circle pivot length and the lateral field length, chosen by the
            // lateral setting here and again when OK is pressed.
            case pivotLengthCircleConfig:
            	
            	final PivotController circleDistance = (PivotController) tempUnit;
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	
            	TextView circlePivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView circlePivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText circlePivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView circlePivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);                               	
            	
            	String circleTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);    				
				String circleTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				// Hints show two decimals with grouping, for example 1320.5 as 1,320.50.
				DecimalFormat df = new DecimalFormat("#,##0.00");
				
				if (using_metric) {
					circleTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);	
					circleTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();
				}
            	
            	if (circleDistance.lateral == RenraRenApplication.lateralType.CIRCLE) {
            		
            		configureAlert.setTitle(thisActivity.getString(R.string.pivot_length_title));
            		
            		String pivotTopMessage = thisActivity.getString(R.string.enter_pivot_length_message, circleTopMessage_unit1);
            		String pivotLabel = thisActivity.getString(R.string.pivot_length_title) + " ("+ circleTopMessage_unit2 +")"; 
            		
            		circlePivotDialogLabel.setText(pivotTopMessage);
            		circlePivotDialogTextLabel.setText(pivotLabel);
            		circlePivotDialogEditText.setHint(df.format(circleDistance.getPivotLength()));
            		
            		circlePivotDialogValue.setText("");
            	}
            	else {
            		
            		configureAlert.setTitle(thisActivity.getString(R.string.field_length_title));
            		
            		String pivotTopMessage = thisActivity.getString(R.string.enter_field_length_message, circleTopMessage_unit1);
            		String pivotLabel = thisActivity.getString(R.string.pivot_length_title) + " ("+ circleTopMessage_unit2 +")"; 
            		
            		circlePivotDialogLabel.setText(pivotTopMessage);
            		circlePivotDialogTextLabel.setText(pivotLabel);
            		circlePivotDialogEditText.setHint(df.format(circleDistance.getTravelDistance(false)));
            		
            		circlePivotDialogValue.setText("");
            	}
            		

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) {
    		    		// Parsing stops at the first character it cannot read, so 1,320.5 ft gives
    		    		// 1320.5 in a locale that uses commas for grouping.
    		    		String editCircle = circlePivotDialogEditText.getText().toString();
    		    		if (editCircle != null && !editCircle.equals(""))
    		    		{
    		    			// inputNum starts at 0. Text with no leading number, such as "abc",
    		    			// shows a warning and keeps the old length.
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(circlePivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) {
								Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT).show();
								return;
							}
    		    			
    		    			// The setter is chosen when OK is pressed, from the working unit at
    		    			// that time.
    		    			PivotController thisPivotController = (PivotController)tempUnit;
    		    			if (thisPivotController.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).setPivotLength(inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).setTravelDistance(inputNum);	
    		    			}
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});            	
            	break;
            	
            // This case edits the end gun length, shown with two decimals as the hint.
            case pivotLengthLateralConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.endgun_length_title));
            	
            	final PivotController pivotDistance = (PivotController) tempUnit;
            	
            	TextView pivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView pivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText pivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView pivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String pivotTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toTitle(thisActivity);    				
				String pivotTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET.toString(thisActivity).trim();
				
				if (using_metric) {
					pivotTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toTitle(thisActivity);	
					pivotTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_METER.toString(thisActivity).trim();	
				}
            	
            	String topMessage = thisActivity.getString(R.string.enter_endgun_length_message, pivotTopMessage_unit1);
        		String label = thisActivity.getString(R.string.endgun_length_title) + " ("+ pivotTopMessage_unit2 +")"; 
            	
        		pivotDialogLabel.setText(topMessage);
                pivotDialogTextLabel.setText(label);
                DecimalFormat pivotPlus = new DecimalFormat("#,##0.00");
            	pivotDialogEditText.setHint(pivotPlus.format(pivotDistance.getEndgunLength()));
                
                pivotDialogValue.setText("");
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		String endgunLengthText = pivotDialogEditText.getText().toString();
    		    		if (endgunLengthText != null && !endgunLengthText.equals(""))
    		    		{
    		    			// Unparseable text shows a warning and keeps the old end gun length.
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(pivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) {
								Toast.makeText(thisActivity.getApplicationContext(), thisActivity.getString(R.string.check_values_message), Toast.LENGTH_SHORT).show();
								return;
							}
    		    			
    		    			((PivotController)tempUnit).setEndgunLength(inputNum);
    		    		}
    					
    					notifyDataSetChanged();                				
    				}
    			});            	
            	break;
            }
            	
            // Edits the minimum and maximum angles in one dialog; each field is applied only when
            // it is not empty. Text with no leading number stores 0, and no range limit is
            // applied.
            case graphicalLimitsConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.graphical_limits_title));
            	
            	final PivotController limits = (PivotController) tempUnit;
            	
            	TextView limitsDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView limitsDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText limitsDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView endgunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText limitsDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView limitsDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage = thisActivity.getString(R.string.graphical_limits_prompt);
        		String label_1 = thisActivity.getString(R.string.min_angle_title);
        		String label_2 = thisActivity.getString(R.string.max_angle_title);
        		
        		limitsDialogLabel.setText(topMessage);
                limitsDialogTextLabel.setText(label_1);
                limitsDialogEditText_1.setHint(String.valueOf(limits.min_angle) + "°");
                
                endgunLabel.setText(label_2);
                limitsDialogEditText_2.setHint(String.valueOf(limits.max_angle) + "°");
                
                limitsDialogValue.setText("");

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (limitsDialogEditText_1.getText().toString() != null && !limitsDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								// Parsing stops at the first unreadable character, so the degree
								// sign copied from the hint does no harm: 45° gives 45.
								inputNum = NumberFormat.getInstance().parse(limitsDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (limits.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).min_angle = (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).min_angle = (inputNum);
    		    			}
    		    		}
    		    		
    		    		if(limitsDialogEditText_2.getText().toString() != null && !limitsDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(limitsDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (limits.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).max_angle = (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).max_angle = (inputNum);
    		    			}
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});            	
            	break;
            }
            	
            // Hours and minutes are parsed as decimals and cast to int, so 12.9 becomes 12; each
            // field is applied on its own.
            case fullRunTimeConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.full_run_time_title));
            	
            	final PivotController fullRun = (PivotController) tempUnit;
            	
            	TextView fullRunDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView fullRunDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText fullRunDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView fullRunEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText fullRunDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView fullRunDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	
            	if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
            		String topMessage = thisActivity.getString(R.string.full_run_time_circle_prompt);
            		String label_1 = thisActivity.getString(R.string.hours_title);
            		String label_2 = thisActivity.getString(R.string.minutes_title);
            		
            		fullRunDialogLabel.setText(topMessage);
            		fullRunDialogTextLabel.setText(label_1);
            		fullRunDialogEditText_1.setHint(String.valueOf(fullRun.fullHr));
                    
            		fullRunEndGunLabel.setText(label_2);
            		fullRunDialogEditText_2.setHint(String.valueOf(fullRun.fullMin));
                
            		fullRunDialogValue.setText("");
            	}
            	else {
            		String topMessage = thisActivity.getString(R.string.full_run_time_lateral_prompt);
            		String label_1 = thisActivity.getString(R.string.hours_title);
            		String label_2 = thisActivity.getString(R.string.minutes_title);
            		
            		fullRunDialogLabel.setText(topMessage);
            		fullRunDialogTextLabel.setText(label_1);
            		fullRunDialogEditText_1.setHint(String.valueOf(fullRun.fullHr));
                    
            		fullRunEndGunLabel.setText(label_2);
            		fullRunDialogEditText_2.setHint(String.valueOf(fullRun.fullMin));
                
            		fullRunDialogValue.setText("");
            	}

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (fullRunDialogEditText_1.getText().toString() != null && !fullRunDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(fullRunDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).fullHr = (int) (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).fullHr = (int) (inputNum);
    		    			}
    		    		}
    		    		
    		    		
    		    		if (fullRunDialogEditText_2.getText().toString() != null && !fullRunDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(fullRunDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			if (fullRun.lateral == RenraRenApplication.lateralType.CIRCLE) {
    		    				((PivotController)tempUnit).fullMin = (int) (inputNum);
    		    			}
    		    			else {
    		    				((PivotController)tempUnit).fullMin = (int) (inputNum);
    		    			}
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            // The zero-psi voltage is clamped to 0.4 through 0.8, the same bounds named in the
            // prompt. Example: 0.3 becomes 0.4, and text that does not parse becomes 0 and then
            // 0.4.
            case voltageAtZeroConfig: {
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	// A placeholder supplies the hint when the working unit is not a Pivot Point; the
            	// OK handler casts the working unit itself.
            	PivotPoint throttlePivot = new PivotPoint();
            	if (tempUnit.isPivotPoint()) {
            		throttlePivot = (PivotPoint)tempUnit;
            	}
            	
            	TextView throttleDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView throttleDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText throttleDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView throttleDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage = thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8");
        		String label = thisActivity.getString(R.string.voltage_at_0_title);
        		
        		throttleDialogLabel.setText(topMessage);
        		throttleDialogTextLabel.setText(label);
        		DecimalFormat throttlePercision = new DecimalFormat("#,##0.000");
        		throttleDialogEditText.setHint(throttlePercision.format(throttlePivot.zpsi));
        		
        		throttleDialogValue.setText("");

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (throttleDialogEditText.getText().toString() != null && !throttleDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(throttleDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotPoint)tempUnit).zpsi = (Math.min(0.8d, Math.max(0.4d, inputNum)));
    		    		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
            	break;
            }
            	
            // The 100-psi voltage is clamped to 0 through 5.5, so 6 becomes 5.5.
            case voltageAt100PsiConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	PivotPoint sliderPivotPercision = new PivotPoint();
            	if (tempUnit.isPivotPoint()) {
            		sliderPivotPercision = (PivotPoint)tempUnit;
            	}
            	
            	TextView sliderPivotDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView sliderPivotDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText sliderPivotDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView sliderPivotDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String topMessage_110 = thisActivity.getString(R.string.edit_voltage_message, "0", "5.5");
        		String label_110 = thisActivity.getString(R.string.voltage_at_100_psi);
        		
        		sliderPivotDialogLabel.setText(topMessage_110);
        		sliderPivotDialogTextLabel.setText(label_110);
        		DecimalFormat plus = new DecimalFormat("#,##0.000");
        		sliderPivotDialogEditText.setHint(plus.format(sliderPivotPercision.hunpsi));
        		
        		sliderPivotDialogValue.setText("");
        		
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (sliderPivotDialogEditText.getText().toString() != null && !sliderPivotDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(sliderPivotDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotPoint)tempUnit).hunpsi = (Math.min(5.5d, Math.max(0.0d, inputNum)));            		    				
    		    		}
    		    		notifyDataSetChanged();
    				}
    			});
            	break;
            	
            // Field Commander zero voltage, clamped to 0.4 through 0.8 like the Pivot Point one.
            case voltageFCConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.edit_voltage_title));
            	
            	FieldCommander fc = new FieldCommander();
            	if (tempUnit.isFieldCommander()) {
            		fc = (FieldCommander)tempUnit;
            	}
            	
            	TextView fcDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView fcDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText fcDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView fcDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String fcMessage = thisActivity.getString(R.string.edit_voltage_message, "0.4", "0.8");
        		String fcLabel = thisActivity.getString(R.string.voltage_at_0_title);
        		
        		fcDialogLabel.setText(fcMessage);
        		fcDialogTextLabel.setText(fcLabel);
        		DecimalFormat fcPlace = new DecimalFormat("#,##0.000");
        		fcDialogEditText.setHint(fcPlace.format(fc.zpsi));
        		
        		fcDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (fcDialogEditText.getText().toString() != null && !fcDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(fcDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((FieldCommander)tempUnit).zpsi = (Math.min(0.8d, Math.max(0.4d, inputNum)));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            // The hint here is the raw String.valueOf of the rate, for example 850.0, rather than
            // the grouped text in the row.
            case flowRateConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.flow_rate_title));
            	
            	final PivotController flowRate = (PivotController) tempUnit;
            	
            	TextView flowRateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView flowRateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText flowRateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView flowRateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String flowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);    				
				String flowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (using_metric) {
					flowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					flowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	String flowRateTopMessage = thisActivity.getString(R.string.enter_flow_rate_message, flowRateTopMessage_unit1);
        		String flowRateLabel = thisActivity.getString(R.string.flow_rate_title) + " ("+ flowRateTopMessage_unit2 +")"; 
            	
            	flowRateDialogLabel.setText(flowRateTopMessage);
                flowRateDialogTextLabel.setText(flowRateLabel);
                flowRateDialogEditText.setHint(String.valueOf(flowRate.getFlowRate()));
                
                flowRateDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (flowRateDialogEditText.getText().toString() != null && !flowRateDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(flowRateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }  		    			
    		    			((PivotController)tempUnit).setFlowRate(inputNum);
    		    		}
    						
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            // Latitude and longitude are edited together with no range limit; each is applied only
            // when its field is not empty, and text with no leading number stores 0.
            case gpsCoordinatesConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.gps_coords_title));
            	
            	TextView coordinatesDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView coordinatesDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText coordinatesDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView coordinatesEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText coordinatesDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView coordinatesDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String coordinatesTopMessage = thisActivity.getString(R.string.edit_coordinates_message);
        		String coordinatesLabel_1 = thisActivity.getString(R.string.latitude);
        		String coordinatesLabel_2 = thisActivity.getString(R.string.longitude);
        		
        		coordinatesDialogLabel.setText(coordinatesTopMessage);
        		coordinatesDialogTextLabel.setText(coordinatesLabel_1);
        		coordinatesDialogEditText_1.setHint(String.valueOf(tempUnit.latitude) + "°");
        		
        		coordinatesEndGunLabel.setText(coordinatesLabel_2);
        		coordinatesDialogEditText_2.setHint(String.valueOf(tempUnit.longitude) + "°");            		
        		
        		coordinatesDialogValue.setText("");
        		
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (coordinatesDialogEditText_1.getText().toString() != null && !coordinatesDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(coordinatesDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }		    			
    	            		tempUnit.latitude = (inputNum);
    	            	}
    		    		
    		    		if (coordinatesDialogEditText_2.getText().toString() != null && !coordinatesDialogEditText_2.getText().toString().equals(""))
    		    		{            			
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(coordinatesDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    	            		tempUnit.longitude = (inputNum);
    	            	}
    		    		
    					notifyDataSetChanged();
    				}
    			});
            	break;
            	
            // Edits the names of relay 1 and relay 2 together; an empty field keeps that relay's
            // name.
            case auxOutputLabelsConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.aux_out_labels_title));
            	
            	TextView auxOutputLabelsDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView auxOutputLabelsDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText auxOutputLabelsDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView auxOutputLabelsEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText auxOutputLabelsDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView auxOutputLabelsDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String auxOutputLabelsTopMessage = thisActivity.getString(R.string.aux_out_labels_message);
        		String auxOutputLabelsLabel_1 = thisActivity.getString(R.string.aux_1_out_title);
        		String auxOutputLabelsLabel_2 = thisActivity.getString(R.string.aux_2_out_title);
        		
        		auxOutputLabelsDialogLabel.setText(auxOutputLabelsTopMessage);
        		auxOutputLabelsDialogTextLabel.setText(auxOutputLabelsLabel_1);
        		auxOutputLabelsDialogEditText_1.setHint(tempUnit.relay1.alias);
        		
        		auxOutputLabelsEndGunLabel.setText(auxOutputLabelsLabel_2);
        		auxOutputLabelsDialogEditText_2.setHint(tempUnit.relay2.alias);
        		
        		auxOutputLabelsDialogValue.setText("");            		
            	
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (auxOutputLabelsDialogEditText_1.getText().toString() != null && !auxOutputLabelsDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			tempUnit.relay1.alias = auxOutputLabelsDialogEditText_1.getText().toString();
    		    		}
    		    			
    		    		if (auxOutputLabelsDialogEditText_2.getText().toString() != null && !auxOutputLabelsDialogEditText_2.getText().toString().equals(""))
    		    		{
    		    			tempUnit.relay2.alias = auxOutputLabelsDialogEditText_2.getText().toString();
    		    		}
    		    			
    					notifyDataSetChanged();  								
    				}
    			});  		
          	 	break;
          	 	
            // Tracker application rates; the hints use the same formatting rules as the tracker
            // misc rows, with whole numbers for metric values of 100 or more.
            case trackerSpacingConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_two_text_inputs, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.application_rates_title));
            	
            	final TrackerSP rates = (TrackerSP) tempUnit;
            	
            	DecimalFormat format6Digits = new DecimalFormat("#,##0");
            	DecimalFormat format5Digits = new DecimalFormat("#,##0.0");
            	DecimalFormat format2Digits = new DecimalFormat("#,##0.00");
            	
            	TextView ratesDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView ratesDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText ratesDialogEditText_1 = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView ratesEndGunLabel = (TextView)titleDialogView.findViewById(R.id.endgunLabel);
            	final EditText ratesDialogEditText_2 = (EditText)titleDialogView.findViewById(R.id.editText2);
            	TextView ratesDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toTitle(thisActivity);
				String unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH.toString(thisActivity).trim();
            	
				if (using_metric) {
					unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toTitle(thisActivity);	
					unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(thisActivity).trim(); 
					
					double min = rates.getMinRate();
					double max = rates.getMaxRate();
					
					if (min >= 100)
					{
						ratesDialogEditText_1.setHint(format6Digits.format(min));
					}
					else
					{
						ratesDialogEditText_1.setHint(format5Digits.format(min));
					}
					
					if (max >= 100)
					{
						ratesDialogEditText_2.setHint(format6Digits.format(max));
					}
					else
					{
						ratesDialogEditText_2.setHint(format5Digits.format(max));
					}
					
				}
				else
				{
					ratesDialogEditText_1.setHint(format2Digits.format(rates.getMinRate()));
					ratesDialogEditText_2.setHint(format2Digits.format(rates.getMaxRate()));
				}            	
            	String ratesTopMessage = thisActivity.getString(R.string.enter_rates_message, unit1);
        		String ratesLabel_1 = thisActivity.getString(R.string.min_app_rate_title) + " ("+ unit2 +")";
        		String ratesLabel_2 = thisActivity.getString(R.string.max_app_rate_title) + " ("+ unit2 +")";
        		
        		ratesDialogLabel.setText(ratesTopMessage);
        		ratesDialogTextLabel.setText(ratesLabel_1);        		
        		
        		ratesEndGunLabel.setText(ratesLabel_2);

        		
        		ratesDialogValue.setText("");
            	
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (ratesDialogEditText_1.getText().toString() != null && !ratesDialogEditText_1.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(ratesDialogEditText_1.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			// The rate setters are called on the tracker captured when the dialog
    		    			// opened.
    		    			rates.setMinRate(inputNum);
    		    		}
    		    			
                		if (ratesDialogEditText_2.getText().toString() != null && !ratesDialogEditText_2.getText().toString().equals(""))
                		{
                			double inputNum = 0.0d;
                			try {
								inputNum = NumberFormat.getInstance().parse(ratesDialogEditText_2.getText().toString()).doubleValue();
							} catch (ParseException e) { }
                			rates.setMaxRate(inputNum);
                		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            // The panel zero angle is clamped to 0 through 359 and then cast to int, so 359.7
            // becomes 359, 45.9 becomes 45 and -4 becomes 0.
            case trackerZeroConfig:
            	
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.panel_zero_angle_title));
            	
            	final TrackerSP panel = (TrackerSP)tempUnit;
            	
            	TextView panelDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView panelDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText panelDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView panelDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String panelTopMessage = thisActivity.getString(R.string.panel_zero_angle_instructions);
        		String panelLabel = thisActivity.getString(R.string.panel_zero_angle_title);
        		
        		panelDialogLabel.setText(panelTopMessage);
        		panelDialogTextLabel.setText(panelLabel);
        		panelDialogEditText.setHint(String.valueOf(panel.panelZero) + "°");
        		
        		panelDialogValue.setText("");        		
            	
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if(panelDialogEditText.getText().toString() != null && !panelDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(panelDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((TrackerSP)(tempUnit)).panelZero = ((int) Math.min(Math.max(0, inputNum), 359));
    		    		}
    		    			
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            // The auto reverse stop delay is stored in autoRestartDelay, clamped to 0 through 3000
            // and cast to int, so 3600 becomes 3000.
            case trackerStopDelayConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.auto_reverse_stop_delay_title));
            	
            	final CommanderVP auto = (CommanderVP) tempUnit;
            	
            	TextView autoDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView autoDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText autoDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView autoDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String autoTopMessage = thisActivity.getString(R.string.auto_restart_delay_prompt);
        		String autoLabel = thisActivity.getString(R.string.auto_reverse_stop_delay_title);
        		
        		autoDialogLabel.setText(autoTopMessage);
        		autoDialogTextLabel.setText(autoLabel);
        		autoDialogEditText.setHint(String.valueOf(auto.autoRestartDelay));
        		
        		autoDialogValue.setText("");
            	        		
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (autoDialogEditText.getText().toString() != null && !autoDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(autoDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
							((CommanderVP)(tempUnit)).autoRestartDelay = ((int) Math.min(Math.max(0, inputNum), 3000));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            // The pressure delay uses the same 0 through 3000 clamp and int cast.
            case trackerOutputDelayConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.pressure_delay_title));
            	
            	final CommanderVP midIrrEnd = (CommanderVP) tempUnit;
            	
            	TextView outputDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView outputDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText outputDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView outputDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String outputTopMessage = thisActivity.getString(R.string.auto_restart_delay_prompt);
        		String outputLabel = thisActivity.getString(R.string.pressure_delay_title);
        		
        		outputDialogLabel.setText(outputTopMessage);
        		outputDialogTextLabel.setText(outputLabel);
        		outputDialogEditText.setHint(String.valueOf(midIrrEnd.pressureDelay));
        		
        		outputDialogValue.setText("");
            	        		
        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (outputDialogEditText.getText().toString() != null && !outputDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(outputDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    						((CommanderVP) tempUnit).pressureDelay = ((int) Math.min(Math.max(0, inputNum), 3000));
    		    		}
    					
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
            // The prompt shows a maximum of 255 psi, or 255 psi converted to bar when metric is
            // on, printed as the full converted double.
            case pressureLowerLimitConfig:
            	titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.pressure_lower_limit_title));
            	
            	final CommanderVP pressureLL = (CommanderVP) tempUnit;
            	
            	DecimalFormat format = new DecimalFormat("#.##");
            	
            	TextView pressureLLDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView pressureLLDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText pressureLLDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView pressureLLDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String unity = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI.toString(thisActivity);
            	String max = "255";
            	if (using_metric) {
					max = String.valueOf(RenraRenApplication.convertValue(255.0, RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI, RenraRenApplication.metricUnitType.METRIC_UNIT_BAR));
	            	unity = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_BAR.toString(thisActivity);  	            	
            	}            	
            	String pressureLLTopMessage = thisActivity.getString(R.string.pressure_lower_limit_prompt, max, unity);
        		String pressureLLLabel = thisActivity.getString(R.string.pressure_lower_limit_title);
        		
        		pressureLLDialogLabel.setText(pressureLLTopMessage);
        		pressureLLDialogTextLabel.setText(pressureLLLabel);
        		pressureLLDialogEditText.setHint(String.valueOf(format.format(pressureLL.getPressureLowerLimit())));
        		
        		pressureLLDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (pressureLLDialogEditText.getText().toString() != null && !pressureLLDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(pressureLLDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			CommanderVP thisCommander = (CommanderVP) tempUnit;
    		    			// The setter runs first, then the stored field is clamped to 0 through
    		    			// 255.
    		    			thisCommander.setPressureLowerLimit(inputNum);
    		    			thisCommander.pressureLowerLimit = Math.max(0, thisCommander.pressureLowerLimit);
    		    			thisCommander.pressureLowerLimit = Math.min(thisCommander.pressureLowerLimit, 255d);
    		    		}
    					notifyDataSetChanged();
    				}
    			});
          	 	
          	 	break;
          	 	
          	// One case serves both aux names; relay 2 and its title are chosen when the number is
          	// 18.
          	case aux1NameConfig:
          	case aux2NameConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.aux_1_alias_abbreviation));
            	
            	Relay nameRelay = tempUnit.relay1;
            	if (_configNumber == aux2NameConfig) {
            		nameRelay = tempUnit.relay2;
            		configureAlert.setTitle(thisActivity.getString(R.string.aux_2_alias_abbreviation));
            	}
            		
            	
            	TextView relayNameDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView relayNameDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText relayNameDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView relayNameDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
        		String relayNameTopMessage = thisActivity.getString(R.string.relay_name_message);
        		String relayNameLabel = thisActivity.getString(R.string.aux_1_alias_abbreviation);
        		if (_configNumber == aux2NameConfig) {
        			relayNameLabel = thisActivity.getString(R.string.aux_2_alias_abbreviation);
        		}
        		
        		relayNameDialogLabel.setText(relayNameTopMessage);
        		relayNameDialogTextLabel.setText(relayNameLabel);
        		relayNameDialogEditText.setHint(nameRelay.alias);
        		
        		relayNameDialogValue.setText("");
            	
                relayNameDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                
            	// The chosen relay is captured so the OK handler renames that relay in the working
            	// copy.
            	final Relay theRelay = nameRelay;

            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (relayNameDialogEditText.getText().toString() != null && !relayNameDialogEditText.getText().toString().equals(""))
    		    		{
    		    			theRelay.alias = (relayNameDialogEditText.getText().toString());
    		    		}
    					
    		    		
    		    		notifyDataSetChanged();
    				}
    			});
          		break;
          		
          	// One case serves both aux rates; relay 2 is used when the number is 20, and the hint
          	// shows getRelayRate with one decimal.
          	case aux1RateConfig:
          	case aux2RateConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
          		configureAlert.setTitle(thisActivity.getString(R.string.aux_1_rate_abbreviation));
            	
          		Relay relay = tempUnit.relay1;
            	if (_configNumber == aux2RateConfig) {
            		relay = tempUnit.relay2;
            		configureAlert.setTitle(thisActivity.getString(R.string.aux_2_rate_abbreviation));
            	}
          		DecimalFormat aux1RatePlus = new DecimalFormat("#,##0.0");
            	
            	TextView aux1RateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView aux1RateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText aux1RateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView aux1RateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String aux1RateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toTitle(thisActivity);    				
				String aux1RateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPH.toString(thisActivity).trim();
				
				if (using_metric) {
					aux1RateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					aux1RateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	aux1RateDialogEditText.setHint(aux1RatePlus.format(tempUnit.getRelayRate(relay)));
            	
        		String aux1RateTopMessage = thisActivity.getString(R.string.enter_aux_rate_message, aux1RateTopMessage_unit1);
        		String aux1RateLabel = thisActivity.getString(R.string.aux_1_rate_abbreviation) + " ("+ aux1RateTopMessage_unit2 +")";
        		
        		if (_configNumber == aux2RateConfig) {
        			aux1RateLabel = thisActivity.getString(R.string.aux_2_rate_abbreviation) + " ("+ aux1RateTopMessage_unit2 +")";
        		}
        		
        		aux1RateDialogLabel.setText(aux1RateTopMessage);
        		aux1RateDialogTextLabel.setText(aux1RateLabel);        		
        		
        		aux1RateDialogValue.setText("");
            	
                final Relay theRelay2 = relay;
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (aux1RateDialogEditText.getText().toString() != null && !aux1RateDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
    		    			try {
								inputNum = NumberFormat.getInstance().parse(aux1RateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			// The rate goes through setRelayRateValue on the working unit for the
    		    			// captured relay.
    		    			tempUnit.setRelayRateValue(theRelay2, inputNum);
    		    		}
    		    		
    					notifyDataSetChanged();
    				}
    			});
          		break;
            	
          	// The end gun flow rate hint is the raw String.valueOf of the rate.
          	case endgunFlowRateConfig :
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.endgun_flow_rate_title));
            	
            	final PivotController endgunFlowRate = (PivotController) tempUnit;
            	
            	TextView endgunFlowRateDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView endgunFlowRateDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText endgunFlowRateDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView endgunFlowRateDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String endgunFlowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toTitle(thisActivity);    				
				String endgunFlowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM.toString(thisActivity).trim();
				
				if (using_metric) {
					endgunFlowRateTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toTitle(thisActivity);	
					endgunFlowRateTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR.toString(thisActivity).trim(); 	
				}
            	
            	String endgunFlowRateTopMessage = thisActivity.getString(R.string.enter_endgun_flow_rate_message, endgunFlowRateTopMessage_unit1);
        		String endgunFlowRateLabel = thisActivity.getString(R.string.endgun_flow_rate_title) + " ("+ endgunFlowRateTopMessage_unit2 +")"; 
            	
        		endgunFlowRateDialogLabel.setText(endgunFlowRateTopMessage);
        		endgunFlowRateDialogTextLabel.setText(endgunFlowRateLabel);
            	endgunFlowRateDialogEditText.setHint(String.valueOf(endgunFlowRate.getEndgunFlowRate()));
            	
        		endgunFlowRateDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (endgunFlowRateDialogEditText.getText().toString() != null && !endgunFlowRateDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(endgunFlowRateDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotController)tempUnit).setEndgunFlowRate(inputNum);
    		    		}
    					
    					notifyDataSetChanged();
     				}
    			});      		
          		break;
          		
          	// The allotment is cast to int when stored, so 1500.9 becomes 1500.
          	case yearlyAllotmentConfig :
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.yearly_allotment_title));
            	
            	final PivotController allotment = (PivotController) tempUnit;
            	
            	TextView allotmentDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView allotmentDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText allotmentDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView allotmentDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String allotmentTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toTitle(thisActivity);    				
				String allotmentTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON.toString(thisActivity).trim();            	
            	
				if (using_metric) {
					allotmentTopMessage_unit1 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toTitle(thisActivity);	
					allotmentTopMessage_unit2 = net.renraren.wagnetmobile.dataobjects.RenraRenApplication.metricUnitType.METRIC_UNIT_LITER.toString(thisActivity).trim();	
				}
            	 
            	String allotmentTopMessage = thisActivity.getString(R.string.enter_yearly_allotment_message, allotmentTopMessage_unit1);
        		String allotmentLabel = thisActivity.getString(R.string.yearly_allotment_title) + " ("+ allotmentTopMessage_unit2 +")"; 
            	
        		allotmentDialogLabel.setText(allotmentTopMessage);
        		allotmentDialogTextLabel.setText(allotmentLabel);
            	allotmentDialogEditText.setHint(String.valueOf(allotment.getYearlyAllotment()));
            	
        		allotmentDialogValue.setText("");

        		configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (allotmentDialogEditText.getText().toString() != null && !allotmentDialogEditText.getText().toString().equals("")) {
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(allotmentDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			((PivotController)tempUnit).setYearlyAllotment((int) inputNum);
    		    		}
    						
    					notifyDataSetChanged();
     				}
    			});
          		break;
          		
          	// Returning here skips setView and show, so the builder is dropped and only the date
          	// picker appears.
          	case startDateConfig:
          		showDatePickerAlert();
          		return;
          		          		
          	// Name dialogs for extra relays 3, 4 and 5; an empty field keeps the current name.
          	case precisionAux3Config:
          		final PrecisionLink theLink = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precisionAuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precisionAuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precisionAuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precisionAuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precisionAuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precisionAuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precisionAuxDialogEditText.setHint(theLink.relay3.alias);
	            
	            precisionAuxDialogValue.setText("");
	            
	            precisionAuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precisionAuxDialogEditText.getText().toString();
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink.relay3.alias = (precisionAuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          		
          	case precisionAux4Config:
          		final PrecisionLink theLink2 = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precision4AuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precision4AuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precision4AuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precision4AuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precision4AuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precision4AuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precision4AuxDialogEditText.setHint(theLink2.relay4.alias);
	            
	            precision4AuxDialogValue.setText("");
	            
	            precision4AuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precision4AuxDialogEditText.getText().toString();
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink2.relay4.alias = (precision4AuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          	case precisionAux5Config:
          		final PrecisionLink theLink3 = (PrecisionLink) tempUnit;
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
                configureAlert.setTitle(thisActivity.getString(R.string.name_title));
        
	            TextView precision5AuxDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
	            TextView precision5AuxDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
	            final EditText precision5AuxDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
	            TextView precision5AuxDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
	
	            precision5AuxDialogLabel.setText(R.string.enter_relay_name_message);
	            precision5AuxDialogTextLabel.setText(thisActivity.getString(R.string.name_title));
	            precision5AuxDialogEditText.setHint(theLink3.relay5.alias);	            
	            precision5AuxDialogValue.setText("");	            
	            precision5AuxDialogEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	            configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    		String enteredName = precision5AuxDialogEditText.getText().toString();
		    		if (enteredName != null && !enteredName.equals("")) 
		    			theLink3.relay5.alias = (precision5AuxDialogEditText.getText().toString());
		    		notifyDataSetChanged();                				
				}});
	            
          		break;
          		
          	// The road angle is clamped to 0 through 359 but keeps decimals, so 400 becomes 359
          	// and 12.5 stays 12.5. The field label is hidden and the prompt alone describes the
          	// value.
          	case RoadAngleConfig:
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
            	configureAlert.setTitle(thisActivity.getString(R.string.road_angle_title));
            	
            	final PivotController roadControl = (PivotController) tempUnit;
            	
            	TextView roadDialogLabel = (TextView)titleDialogView.findViewById(R.id.pressureLabel);
            	TextView roadDialogTextLabel = (TextView)titleDialogView.findViewById(R.id.textView10);
            	final EditText roadDialogEditText = (EditText)titleDialogView.findViewById(R.id.editText1);
            	TextView roadDialogValue = (TextView)titleDialogView.findViewById(R.id.textVie12);
            	
            	String roadMessage = thisActivity.getString(R.string.road_angle_message);
            	
        		roadDialogLabel.setText(roadMessage);
        		roadDialogTextLabel.setVisibility(View.GONE);
        		roadDialogEditText.setHint(String.valueOf(roadControl.roadAngle) + "°");
                
        		roadDialogValue.setText("");
                
            	configureAlert.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		    	public void onClick(DialogInterface dialog, int id) 
    		    	{
    		    		if (roadDialogEditText.getText().toString() != null && !roadDialogEditText.getText().toString().equals(""))
    		    		{
    		    			double inputNum = 0.0d;
							try {
								inputNum = NumberFormat.getInstance().parse(roadDialogEditText.getText().toString()).doubleValue();
							} catch (ParseException e) { }
    		    			
    		    			((PivotController)tempUnit).roadAngle = Math.min(Math.max(0, inputNum), 359);	 							
    		    		}
    					
    					notifyDataSetChanged();                				
    				}
    			});            	
            	break;             			
          	 	
          	// Unknown config numbers get a blank layout and no OK button.
          	default :
          		
          		titleDialogView = inflater.inflate(R.layout.dialog_one_text_input, null);
          		
            }  
	        
            configureAlert.setNegativeButton(thisActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) 
		    	{
		    	    // User cancelled the dialog
		    		return;
		    	}
			});
            // The layout chosen by the case becomes the dialog body before it is shown.
            configureAlert.setView(titleDialogView);
        	configureAlert.create().show();	
		}
	}
}
