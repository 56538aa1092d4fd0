package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import org.json.JSONObject;

public abstract class PivotController extends Unit {

    /**
     * These widths are static and not final, so a change made anywhere applies to every controller
     * at once.
     */
    public static double                    ENDGUN_STROKE_WIDTH = 0.3;
    public static double                    GLANCE_ENDGUN_STROKE_WIDTH = 0.0625;

    public RenraRenApplication.pivotStatus    status              = RenraRenApplication.pivotStatus.OFF;
    /**
     * Speed and both angles start at -1 instead of 0, so a value never set can be told apart from
     * a real zero speed or angle.
     */
    public double                           pivotSpeed          = -1;
    public double                           ipm;
    public double                           pivotAngle          = -1;
    public double                           errorAngle          = -1;
    public double                           stopAtAngle, acreInches, dayRain, ytdRain, zpsi;
    public String                           maxSpeed, lastWheelTrack;
    public boolean                          endgunState;
    public boolean                          endgun2State;
    public boolean                          endgun3State;
    public boolean                          endgun4State;
    public double                           last_lat, last_lng;
    public RenraRenApplication.directionStatus        dir                 = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public RenraRenApplication.directionStatus        lastDir             = RenraRenApplication.directionStatus.DIRECTION_IDLE;
    public ArrayList<String>                faults;
    public int                              fullMin, fullHr, currentCycleTime, sim_dir_start;
    public String                           panelType, currentCycle;
    public Date                             startDate;
    public Date                             stopDate;
    public boolean                          wfpFlag;
    public boolean                          hasStart;
    public boolean                          hasStartTime;
    public boolean                          hasStartDir;
    public boolean                          hasStop;
    public boolean                          hasStopTime;
    public boolean                          hasStopAngle;
    public boolean                          hasChangeDir;

    public boolean                          hasEndgun2Control;
    public boolean                          hasEndgun3Control;
    public boolean                          hasEndgun4Control;

    public LinkedHashMap<String,String>     tempLinkedCLValues  = new LinkedHashMap<String,String>();
    public RenraRenApplication.commandFrequency       startFrequency;
    public RenraRenApplication.commandFrequency       stopFrequency;
    public boolean                          autoRestartFlag;

    public boolean                          showAngleIndicators, underSpeedOverride;

    public SpeedTable[]                     speedTables;
    public EndgunTable[]                    endgunTables, endgun2Tables, endgun3Tables, endgun4Tables;

    public int                              activeSpeedTable, activeFwdSpeedTable, activeRevSpeedTable, activeEndgunTable,
                                                activeEndgun2Table, activeEndgun3Table, activeEndgun4Table;

    public RenraRenApplication.pivotTypeNumber        pivotType;
    /**
     * Defaults to CIRCLE, which makes initNewAPIEndgunTables seed the fourth endgun table with 359
     * rather than travelDistance.
     */
    public RenraRenApplication.lateralType            lateral             = RenraRenApplication.lateralType.CIRCLE;

    public int                              timeToSIS;


    public double pressureMV;
    public boolean lateralInverseFlag;
    public double pivotLength;
    public double endgunLength, endgunFlowRate;

    public double currDistance, travelDistance;
    public double currRain;
    public int fullRevTime, remainingRevTime;

    public boolean roadAngleEnabled;
    public double roadAngle;
    public boolean isCalculatingRate;

    public int yearlyAllotment, yearlyAllotmentUsed;
    public double yearlyAllotmentInches, yearlyAllotmentUsedInches;
    public Date yearStartDate;
    public boolean stopAngleEnabled;

    public double max_angle, min_angle;
    public double flowRate;

    /**
     * Order is NW, NE, SE, SW, and code indexing this array relies on that order.
     */
    public Location[] cornerCoords = { new Location("NW"), new Location("NE"), new Location("SE"), new Location("SW") };
    /**
     * Starts empty rather than null, so it can be iterated before any crash zones arrive.
     */
    public ArrayList<Location[]> crashZoneArray = new ArrayList<Location[]>();
    public boolean hasCrashZones;

    public boolean hasSpeedControl;
    public boolean hasDirectionalSpeedControl;
    public boolean hasZoneVRI;
    public boolean hasEndgunControl;
    public boolean hasEndgunDisplay;
    public boolean hasVFDControl;
    public boolean hasVRIis;
    public boolean hasVRIisGrid;

    public boolean          dualFlatRateEnabled;
    public double minRate;
    public double maxRate;
    public boolean hasBigSpeedTables;

    @Override
    public void initWithString(String passedInString) {
    	super.initWithString(passedInString);
    }
    
    public PivotController() {
    }
    
    public PivotController(Context _context, JSONObject unitJSON) {
    	super(_context, unitJSON);
    }
    
    public PivotController(Context _context, String passedInString) {
    	super(_context, passedInString);
    }
    
    public PivotController(JSONObject unitJSON) {
    	super(unitJSON);
    }
    
    public PivotController(String passedInString) {
    	super(passedInString);
    }

    /**
     * The result of the superclass copy is cast to PivotController, so myU must produce a
     * PivotController or this throws ClassCastException. Tables, linked CLs, corner coordinates
     * and crash zones go through the copy helpers. The faults list, cmdAbilities and the Date
     * fields are assigned by reference, so both units share those objects. tempLinkedCLValues and
     * isCalculatingRate are not copied, so the target keeps its own values.
     */
    @Override
	public PivotController copyPropertiesToUnit(Unit myU) {
		
		PivotController mySprinkler = (PivotController)super.copyPropertiesToUnit(myU);
		
		mySprinkler.status = status;
		mySprinkler.pivotSpeed = pivotSpeed;
		mySprinkler.ipm = ipm;
		mySprinkler.pivotAngle = pivotAngle;
		mySprinkler.errorAngle = errorAngle;
		mySprinkler.stopAtAngle = stopAtAngle;
        mySprinkler.stopAngleEnabled = stopAngleEnabled;
		mySprinkler.dir = dir;
		mySprinkler.lastDir = lastDir;
		mySprinkler.pressureMV = pressureMV;
		mySprinkler.acreInches = acreInches;

		mySprinkler.dualFlatRateEnabled = dualFlatRateEnabled;

		mySprinkler.endgunState = endgunState;
		mySprinkler.endgun2State = endgun2State;
		mySprinkler.endgun3State = endgun3State;
		mySprinkler.endgun4State = endgun4State;

		mySprinkler.currRain = currRain;
		mySprinkler.dayRain = dayRain;
		mySprinkler.ytdRain = ytdRain;
		mySprinkler.last_lat = last_lat;
		mySprinkler.last_lng = last_lng;
		mySprinkler.currDistance = currDistance;
		mySprinkler.travelDistance = travelDistance;
		mySprinkler.fullRevTime = fullRevTime;
		mySprinkler.remainingRevTime = remainingRevTime;
		mySprinkler.timeToSIS = timeToSIS;
		mySprinkler.currentCycleTime = currentCycleTime;
		mySprinkler.currentCycle = currentCycle;
		mySprinkler.wfpFlag = wfpFlag;
		mySprinkler.faults = faults;
		mySprinkler.cmdAbilities = cmdAbilities;
		mySprinkler.hasStart = hasStart;
		mySprinkler.hasStartTime = hasStartTime;
		mySprinkler.hasStartDir = hasStartDir;
		mySprinkler.hasStop = hasStop;
		mySprinkler.hasStopTime = hasStopTime;
		mySprinkler.hasStopAngle = hasStopAngle;
		mySprinkler.hasChangeDir = hasChangeDir;
		mySprinkler.startDate = startDate;
		mySprinkler.stopDate = stopDate;
		mySprinkler.startFrequency = startFrequency;
		mySprinkler.stopFrequency = stopFrequency;
		mySprinkler.sim_dir_start = sim_dir_start;
		mySprinkler.autoRestartFlag = autoRestartFlag;

		mySprinkler.hasSpeedControl = hasSpeedControl;
		mySprinkler.hasDirectionalSpeedControl = hasDirectionalSpeedControl;
		mySprinkler.hasZoneVRI = hasZoneVRI;
		mySprinkler.hasVRIis = hasVRIis;
		mySprinkler.hasVRIisGrid = hasVRIisGrid;
		mySprinkler.hasBigSpeedTables = hasBigSpeedTables;
		mySprinkler.hasEndgunControl = hasEndgunControl;
		mySprinkler.hasEndgunDisplay = hasEndgunDisplay;

		mySprinkler.hasEndgun2Control = hasEndgun2Control;
		mySprinkler.hasEndgun3Control = hasEndgun3Control;
		mySprinkler.hasEndgun4Control = hasEndgun4Control;
		mySprinkler.hasVFDControl = hasVFDControl;

		mySprinkler.speedTables = copySpeedTables();

        mySprinkler.endgunTables = copyEndgunTables();
        mySprinkler.endgun2Tables = copyEndgun2Tables();
        mySprinkler.endgun3Tables = copyEndgun3Tables();
        mySprinkler.endgun4Tables = copyEndgun4Tables();

		mySprinkler.activeSpeedTable = activeSpeedTable;
		mySprinkler.activeFwdSpeedTable = activeFwdSpeedTable;
		mySprinkler.activeRevSpeedTable = activeRevSpeedTable;
		mySprinkler.activeEndgunTable = activeEndgunTable;
		mySprinkler.activeEndgun2Table = activeEndgun2Table;
		mySprinkler.activeEndgun3Table = activeEndgun3Table;
		mySprinkler.activeEndgun4Table = activeEndgun4Table;
		mySprinkler.showAngleIndicators = showAngleIndicators;
		mySprinkler.underSpeedOverride = underSpeedOverride;

		mySprinkler.linkedCLs = copyLinkedCLs();

		mySprinkler.pivotType = pivotType;
		mySprinkler.lateral = lateral;
		mySprinkler.lateralInverseFlag = lateralInverseFlag;
		mySprinkler.pivotLength = pivotLength;
		mySprinkler.endgunLength = endgunLength;
		mySprinkler.fullHr = fullHr;
		mySprinkler.fullMin = fullMin;
		mySprinkler.min_angle = min_angle;
		mySprinkler.max_angle = max_angle;
		mySprinkler.roadAngle = roadAngle;
		mySprinkler.roadAngleEnabled = roadAngleEnabled;
		mySprinkler.zpsi = zpsi;
		mySprinkler.flowRate = flowRate;
		mySprinkler.endgunFlowRate = endgunFlowRate;
		mySprinkler.yearlyAllotment = yearlyAllotment;
		mySprinkler.yearlyAllotmentUsed = yearlyAllotmentUsed;
		mySprinkler.yearlyAllotmentInches = yearlyAllotmentInches;
		mySprinkler.yearlyAllotmentUsedInches = yearlyAllotmentUsedInches;
		mySprinkler.yearStartDate = yearStartDate;
		mySprinkler.minRate = minRate;
		mySprinkler.panelType = panelType;
		mySprinkler.maxRate = maxRate;
		mySprinkler.cornerCoords = copyCornerCoords();

		mySprinkler.hasCrashZones = hasCrashZones;
		mySprinkler.crashZoneArray = copyCrashZoneArray();
		
		mySprinkler.maxSpeed = maxSpeed;
		mySprinkler.lastWheelTrack = lastWheelTrack;
		
		return mySprinkler;
	}

    /**
     * Replaces the table array for one endgun with five new tables. Slots 0 to 2 hold full-size
     * tables numbered 1 to 3. Slot 3 is a one-stop table numbered 4, and slot 4 is a one-stop
     * table numbered 5.
     */
    public void initNewAPIEndgunTables( int endgunNum ){

        RenraRenApplication.pivotTableType type;
        EndgunTable[] newTables;
        switch (endgunNum) {
            case 1:
            // Any endgunNum other than 2, 3 or 4, including 0 or a negative number, falls through
            // to here and rebuilds the first endgun's tables.
            default:
                endgunTables = new EndgunTable[5];
                newTables = endgunTables;
                type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                break;
            case 2:
                endgun2Tables = new EndgunTable[5];
                newTables = endgun2Tables;
                type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                break;
            case 3:
                endgun3Tables = new EndgunTable[5];
                newTables = endgun3Tables;
                type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                break;
            case 4:
                endgun4Tables = new EndgunTable[5];
                newTables = endgun4Tables;
                type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                break;
        }
        for( int i=0; i<3; i++ ){
            EndgunTable myT = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, i+1 );
            myT.type = type;
            newTables[i] = myT;
        }

        EndgunTable myT4 = new EndgunTable( context, 1, 4 );
        myT4.type = type;
        // For a circle the single stop is at 359. Otherwise it is the current travelDistance, so
        // travelDistance must be set before this is called.
        myT4.stops[0] = lateral==RenraRenApplication.lateralType.CIRCLE ?  359 : travelDistance;
        newTables[3] = myT4;

        EndgunTable myT5 = new EndgunTable( context, 1, 5 );
        myT5.type = type;
        newTables[4] = myT5;

    }

    /**
     * Builds a new array of twelve tables and returns it without storing it in any field. Slots 0
     * to 2 hold regular-size tables numbered 1 to 3. Slots 3 to 11 hold big tables numbered 10 to
     * 90.
     */
    public VFDTable[] initNewAPIVFDTables(){

        VFDTable[] newTables;

        newTables = new VFDTable[12];

        for( int i=0; i<3; i++ ){
            VFDTable myT = new VFDTable(context, RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE, i+1 );
            myT.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
            newTables[i] = myT;
        }
        for( int i=0; i<9; i++ ){
            // The table number is (i+1)*10, so i=0 gives 10 at slot 3 and i=8 gives 90 at slot 11.
            VFDTable myT = new VFDTable(context, RenraRenApplication.PIVOT_CONTROLLER_BIG_VFD_TABLE_SIZE, (i+1)*10 );
            myT.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
            newTables[i+3] = myT;

        }

        return newTables;

    }


    /**
     * The request URL is the API path, then the endpoint, then the serial, so the endpoint string
     * must end where the serial value belongs. The remaining parameters are appended with "&".
     * Only the username is URL-encoded here. The response is handled according to
     * NEW_API_SPEED_TABLE_REQUEST.
     */
    public void requestNewAPISpeedTable(int speedNum) {

        RenraRenApplication myApp = ((RenraRenApplication) context.getApplicationContext());

        String reqStr = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPISpeedTableURL) + serial;
        reqStr += "&username=" + Uri.encode(myApp.name)
                + "&tblnum=" + speedNum;
        reqStr += "&token=" + ((RenraRenApplication) this.context.getApplicationContext()).token;

        assignJSONParametersFromRequest(reqStr, RenraRenApplication.requestType.NEW_API_SPEED_TABLE_REQUEST);
    }


    /**
     * Same URL layout as the speed table request, plus the endgun number. egnum selects the endgun
     * and tblnum selects the table within it.
     */
    public void requestNewAPIEndgunTable(int tableNum, int endgunNum) {

        RenraRenApplication myApp = ((RenraRenApplication) context.getApplicationContext());

        String reqStr = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIEndgunTableURL) + serial;
        reqStr += "&username=" + Uri.encode(myApp.name)
                + "&egnum=" + endgunNum
                + "&tblnum=" + tableNum;
        reqStr += "&token=" + ((RenraRenApplication) this.context.getApplicationContext()).token;

        assignJSONParametersFromRequest(reqStr, RenraRenApplication.requestType.NEW_API_ENDGUN_TABLE_REQUEST);
    }

    /**
     * clSerial goes into the query and is also passed on with the request type, so the response
     * can be tied to that CL.
     */
    public void requestNewAPIVFDTable(int tableNum, String clSerial) {

        RenraRenApplication myApp = ((RenraRenApplication) context.getApplicationContext());

        String reqStr = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIVFDTableURL) + serial;
        reqStr += "&username=" + Uri.encode(myApp.name)
                + "&tblnum=" + tableNum
                + "&clserial=" + clSerial;
        reqStr += "&token=" + ((RenraRenApplication) this.context.getApplicationContext()).token;

        assignJSONParametersFromRequest(reqStr, RenraRenApplication.requestType.NEW_API_VFD_TABLE_REQUEST, clSerial);
    }


    /**
     * Takes no table number. Only the serial, username and token identify the allotment being
     * requested.
     */
    public void requestNewAPIWaterAllotment() {

        RenraRenApplication myApp = ((RenraRenApplication) context.getApplicationContext());

        String reqStr = context.getString(R.string.apiPath) + context.getString(R.string.getNewAPIWaterAllotmentURL) + serial;
        reqStr += "&username=" + Uri.encode(myApp.name);
        reqStr += "&token=" + ((RenraRenApplication) this.context.getApplicationContext()).token;

        assignJSONParametersFromRequest(reqStr, RenraRenApplication.requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
    }
}
