package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import net.renraren.wagnetmobile.R;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Locale;
import net.renraren.wagnetmobile.utilities.ParseTool;
import org.json.JSONArray;
import org.json.JSONException;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.util.Base64;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.io.IOException;
import java.io.StringReader;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.w3c.dom.Element;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.pivotTableType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.unitTypeNumber;
import java.util.Iterator;
import com.google.android.gms.maps.model.Marker;
import net.renraren.wagnetmobile.utilities.Vector;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.graphics.Matrix;
import net.renraren.wagnetmobile.utilities.utils;
import android.graphics.Rect;
import android.util.TypedValue;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;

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
	
	/**
	 * Fills the pivot fields from one API reading. The error check runs before the base parse, and
	 * device-specific fields are only read when a device object is present.
	 */
	@Override
	public void assignNewAPILastReading(JSONObject theJSONArray)
	{
		// Set before the error check, so it stays true even when the error handler ends parsing
		// early.
		hasNewReading = true;
		
		JSONObject errorJSONObject = ParseTool.parseJSONObject(theJSONArray, context.getString(R.string.kError));
		if(errorJSONObject != null)
		{
			// A handled error returns before any field is touched, so every value keeps its
			// previous reading.
			if(handleNewAPIError(ParseTool.parseInt(errorJSONObject, context.getString(R.string.kCode))) == true)
			{
				return;
			}
		}
		
		super.assignNewAPILastReading(theJSONArray);
		
		// Add device specific stuff
		if(!theJSONArray.isNull(context.getString(R.string.kDevice)))
		{
			try
			{
				// Any JSONException at this level skips every section after the failing step.
				JSONObject deviceJSONObject = theJSONArray.getJSONObject(context.getString(R.string.kDevice));
							
				// First get the alias
				alias = ParseTool.parseString(deviceJSONObject, context.getString(R.string.kAlias));
				// Next get the reading sub-structure
				if(!deviceJSONObject.isNull(context.getString(R.string.kReading)))
				{
					try
					{
						// Make sure there is something in there
						JSONArray readingArray = deviceJSONObject.getJSONArray(context.getString(R.string.kReading));
						if(readingArray != null)
						{
							try
							{
								// Only the first reading is used. An empty array throws here and
								// skips the rest of the reading fields, but permissions, crash
								// zones and the later sections are still parsed.
								JSONObject readingJSONObject = readingArray.getJSONObject(0);
								
								// Test that key-value pairs exist
								if(readingJSONObject.isNull(context.getString(R.string.kDir)) == false)
								{
									try
									{
										dir = RenraRenApplication.directionStatus.setStatus(readingJSONObject.getString(context.getString(R.string.kDir)));
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kLastDir)) == false)
								{
									try
									{
										lastDir = RenraRenApplication.directionStatus.setStatus(readingJSONObject.getString(context.getString(R.string.kLastDir)));
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kAngle)) == false)
								{
									try
									{
										double tempAngle = readingJSONObject.getDouble(context.getString(R.string.kAngle));
										// Only 0 to 360 inclusive is taken as the pivot angle. Out
										// of range, the angle reads 0 and the raw value is kept in
										// errorAngle, so 365 gives pivotAngle 0 and errorAngle
										// 365. An errorAngle of -1 means no angle error.
										if(tempAngle >= 0 && tempAngle <= 360)
										{
											pivotAngle = tempAngle;
											errorAngle = -1;
										}
										else
										{
											pivotAngle = 0;
											errorAngle = tempAngle;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
										pivotAngle = 0;
										errorAngle = -1;
									}
									catch(NumberFormatException e)
									{
										// Not a correct parse
										pivotAngle = 0;
										errorAngle = -1;
									}
								}
								
								currDistance = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kCurrDistance));
								
								// Get boolean values
								endgunState = false;
								hasEndgunDisplay = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "1") == false)
								{
									try
									{
										String endgunString = readingJSONObject.getString(context.getString(R.string.kEndgun) + "1");
										// Only "2", "ON", "On" or "on" count as on; any other
										// value is off.
										if(endgunString.equals("2") || endgunString.equals("ON") || endgunString.equals("On") || endgunString.equals("on"))
										{
											endgunState = true;
										}
										
										hasEndgunDisplay = true;
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}

								endgun2State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "2") == false)
								{
									try
									{
										String endgun2String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "2");
										if(endgun2String.equals("2") || endgun2String.equals("ON") || endgun2String.equals("On") || endgun2String.equals("on"))
										{
											endgun2State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								// Runs after endgun2State is parsed, so the relay mirrors this
								// reading rather than the last one.
								if(isFieldCommander())
								{
									// FC mirrors endgun 2 on relay 2
									relay2.state = endgun2State;
								}
								
								endgun3State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "3") == false)
								{
									try
									{
										String endgun3String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "3");
										if(endgun3String.equals("2") || endgun3String.equals("ON") || endgun3String.equals("On") || endgun3String.equals("on"))
										{
											endgun3State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								endgun4State = false;
								if(readingJSONObject.isNull(context.getString(R.string.kEndgun) + "4") == false)
								{
									try
									{
										String endgun4String = readingJSONObject.getString(context.getString(R.string.kEndgun) + "4");
										if(endgun4String.equals("2") || endgun4String.equals("ON") || endgun4String.equals("On") || endgun4String.equals("on"))
										{
											endgun4State = true;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								
								pivotSpeed = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kSpeed));
								
								pressureMV = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kPress));
								// Pressures above 500 read as 0, so 612 becomes 0.0 while 500 is
								// kept.
								if(pressureMV > 500)
								{
									pressureMV = 0.0;
								}
								
								underSpeedOverride = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kRemoteSpeedOverride));
						
								String stopInSlotString = ParseTool.parseString(readingJSONObject, context.getString(R.string.kStopInSlot));
								// "enabled" in any case, or "1", turns stop-in-slot on. Other
								// values fall back to the boolean parser.
								if(stopInSlotString.toLowerCase(Locale.US).equals("enabled") || stopInSlotString.equals("1"))
								{
									stopAngleEnabled = true;
								}
								else
								{
									stopAngleEnabled = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kStopInSlot));
								}
								// A missing angle reads 0 and a negative angle is clamped to 0. A
								// value that fails to parse keeps the previous angle.
								if(readingJSONObject.isNull(context.getString(R.string.kStopInSlotAngle)) == false)
								{
									try
									{
										double angle = readingJSONObject.getDouble(context.getString(R.string.kStopInSlotAngle));
										if(angle < 0)
										{
											stopAtAngle = 0;
										}
										else
										{
											stopAtAngle = angle;
										}
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
								else
								{
									stopAtAngle = 0;
								}

								fullRevTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kFullRevTime));
								remainingRevTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kRemRevTime));

								timeToSIS = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kTimeToSIS));
								currentCycleTime = ParseTool.parseInt(readingJSONObject, context.getString(R.string.kCycleTime));

								wfpFlag = ParseTool.parseBoolean(readingJSONObject, context.getString(R.string.kWfpFlag));
								
								acreInches = ParseTool.parseDouble(readingJSONObject, context.getString(R.string.kAcreInches));
								isCalculatingRate = false;
								// The same key is read both as a number and as text. Text
								// containing "calc" means the rate is still being calculated.
								if(ParseTool.parseString(readingJSONObject, context.getString(R.string.kAcreInches)).toLowerCase(Locale.US).contains("calc"))
								{
									isCalculatingRate = true;
								}
								
								if(readingJSONObject.isNull(context.getString(R.string.kFaults)) == false)
								{
									JSONArray faultsJSONArray = readingJSONObject.getJSONArray(context.getString(R.string.kFaults));
									
									assignNewAPIFaults(faultsJSONArray);
								}
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
					catch(JSONException e)
					{
						// Not a correct parse
					}
				}

				// Parsed even when the reading block failed, since it has its own try.
				try
				{
					if(!deviceJSONObject.isNull(context.getString(R.string.kCommandAbilities)))
					{
						assignNewAPIPermissions(deviceJSONObject.getJSONObject(context.getString(R.string.kCommandAbilities)));
					}
				}
				catch(JSONException e)
				{
					// Not a correct parse
				}
				
				
				
				// hasCrashZones is true whenever the array is non-empty, even if no zone parses.
				// crashZoneArray is only replaced when the array is present, so a missing key
				// leaves the old zones in place while hasCrashZones reads false.
				hasCrashZones = false;
				if(!deviceJSONObject.isNull(context.getString(R.string.kHasCrashZones)))
				{
					JSONArray hasCrashZonesArray = ParseTool.parseJSONArray(deviceJSONObject, context.getString(R.string.kHasCrashZones));
					if(hasCrashZonesArray != null)
					{
						if(hasCrashZonesArray.length() > 0)
						{
							hasCrashZones = true;
						}

						//Parse crash zone information
						crashZoneArray = new ArrayList<Location[]>();
						for(int i=0; i < hasCrashZonesArray.length(); i++)
						{
							try
							{
								JSONObject currentPair = (JSONObject)hasCrashZonesArray.get(i);
								JSONObject mainJSONObject = currentPair.getJSONObject(context.getString(R.string.kMain));
								JSONObject buddyJSONObject= currentPair.getJSONObject(context.getString(R.string.kBuddy));
								
								String mainStartString = ParseTool.parseString(mainJSONObject, context.getString(R.string.kStartPrefix));
								String mainStopString = ParseTool.parseString(mainJSONObject, context.getString(R.string.kStopPrefix));
								String buddyStartString = ParseTool.parseString(buddyJSONObject, context.getString(R.string.kStartPrefix));
								String buddyStopString = ParseTool.parseString(buddyJSONObject, context.getString(R.string.kStopPrefix));
								
								// A zone is kept only when all four corners are non-empty
								// "lat,long" strings. Corners go in as main start, main stop,
								// buddy start, buddy stop, and are then reordered.
								if(mainStartString != null && !mainStartString.equals("") &&
								   mainStopString != null && !mainStopString.equals("") &&
								   buddyStartString != null && !buddyStartString.equals("") &&
								   buddyStopString != null && !buddyStopString.equals(""))
								{
									double mainStartLat = Double.parseDouble(mainStartString.split(",")[0]);	
									double mainStartLong = Double.parseDouble(mainStartString.split(",")[1]);
									double mainStopLat = Double.parseDouble(mainStopString.split(",")[0]);
									double mainStopLong = Double.parseDouble(mainStopString.split(",")[1]);
									
									double buddyStartLat = Double.parseDouble(buddyStartString.split(",")[0]);
									double buddyStartLong = Double.parseDouble(buddyStartString.split(",")[1]);
									double buddyStopLat = Double.parseDouble(buddyStopString.split(",")[0]);
									double buddyStopLong = Double.parseDouble(buddyStopString.split(",")[1]);

									Location plat1 = new Location("");
									plat1.setLatitude(mainStartLat);
									plat1.setLongitude(mainStartLong);
									Location plat2 = new Location("");
									plat2.setLatitude(mainStopLat);
									plat2.setLongitude(mainStopLong);
									Location plat3 = new Location("");
									plat3.setLatitude(buddyStartLat);
									plat3.setLongitude(buddyStartLong);
									Location plat4 = new Location("");
									plat4.setLatitude(buddyStopLat);
									plat4.setLongitude(buddyStopLong);

									Location[] coordArray = new Location[4];
									coordArray[0] = plat1;
									coordArray[1] = plat2;
									coordArray[2] = plat3;
									coordArray[3] = plat4;

									// Reorder the coord array
									reorderCornerCoords(coordArray);

									crashZoneArray.add(coordArray);
								}
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
				}
				
				assignStatus();
				
				// Add the specifics
				if(isPrecisionLink())
				{
					PrecisionLink precisionLink = (PrecisionLink)this;

					// Get the panel configuration information, only if it exists.
					JSONObject panelJSONObject = ParseTool.parseJSONObject(deviceJSONObject, context.getString(R.string.kPanelCfg));
					if(panelJSONObject != null)
					{
						// We have the JSONObject, so parse the min rate, and unit system type		
						minRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPnlCfgMinRate));
						maxSpeed = ParseTool.parseString(panelJSONObject, "maxspeed");
						lastWheelTrack = ParseTool.parseString(panelJSONObject, "lastwheeltrack");
						maxRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPnlCfgMaxRate));
						precisionLink.panelVersion = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kPanelVersion));
						// Compare the string and set the response we need for UI formatting
						precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_NONE;
						String measurementTypeString = ParseTool.parseString(panelJSONObject, context.getString(R.string.kUnits));
						// Starts at NONE for each reading. "metric" is tested before "english", so
						// text containing both reads as metric.
						if(measurementTypeString.toLowerCase().contains("metric"))
						{
							precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_METRIC;
						}
						else if(measurementTypeString.toLowerCase().contains("english"))
						{
							precisionLink.panelMeasurementType = RenraRenApplication.measurementSystemType.MEASUREMENT_SYSTEM_ENGLISH;
						}				
					}
				}
				if(isTrackerSP() || isCommanderVP() || isIconLink())
				{
					// Only do this for SP, VP and Icon Link units
					JSONObject panelJSONObject = ParseTool.parseJSONObject(deviceJSONObject, context.getString(R.string.kPanelCfg));
					if(panelJSONObject != null)
					{
						minRate = ParseTool.parseDouble(panelJSONObject, context.getString(R.string.kTrackerSPMinRate));
						panelType = ParseTool.parseString(panelJSONObject, context.getString(R.string.kPanelType));
					}
					
					// A zero min rate, including one left over when no panel config came, triggers
					// calculation of both the min and max rates.
					if(minRate == 0)
					{
						calculateMinandMaxRates();
					}
				}
				
				// Now parse speed tables
				if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
				{
					// Table selections are reset on every reading, so tables absent from this
					// reading do not stay active.
					activeFwdSpeedTable = 0;
					activeRevSpeedTable = 0;

					activeSpeedTable = 1;
					
					// If there are speed tables
					if(!deviceJSONObject.isNull(context.getString(R.string.kSpeed)))
					{
						try
						{
							JSONArray speedTableArray = deviceJSONObject.getJSONArray(context.getString(R.string.kSpeed));
							// With VRI and more than one table, only one table is applied: the
							// last entry typed "vriis" or "vriisgrid", or else the first entry. A
							// single table goes through the loop below instead.
							if((hasVRIis || hasVRIisGrid) && speedTableArray.length() > 1)
							{
								JSONObject vriJSONObject = null;
								for(int i=0; i < speedTableArray.length(); i++)
								{
									try
									{
										JSONObject speedJSONObject = speedTableArray.getJSONObject(i);
										String speedTableType = ParseTool.parseString(speedJSONObject, "type");
										if(speedTableType.equals("vriis") || speedTableType.equals("vriisgrid"))
										{
											vriJSONObject = speedJSONObject;
										}
									}
									catch(JSONException e)
									{
									}
								}
								
								if(vriJSONObject == null)
								{
									vriJSONObject = speedTableArray.getJSONObject(0);
								}
								assignNewAPISpeedTable(vriJSONObject, true);
							}
							else
							{
								for(int i=0; i < speedTableArray.length(); i++)
								{
									try
									{
										JSONObject speedJSONObject = (JSONObject)speedTableArray.get(i);
										assignNewAPISpeedTable(speedJSONObject, true);
									}
									catch(JSONException e)
									{
										// Not a correct parse
									}
								}
							}
						}
						catch(JSONException e)
						{
							// Not a correct parse
						}
					}
				
					// Dual flat rate means forward table 6 with reverse table 8. When it is off
					// and the pump is off, a CommanderVP or Icon Link unit moves to the next table
					// number: 11 to 12 and 13 to 14 with a VRI grid, otherwise 6 to 7 and 8 to 9.
					// Forward only shifts from 11 or 6, and reverse only from 13 or 8.
					dualFlatRateEnabled = (activeFwdSpeedTable == 6 && activeRevSpeedTable == 8);
					if((isCommanderVP() || isIconLink()) && !dualFlatRateEnabled)
					{
						CommanderVP commander = (CommanderVP)this;
						if(commander.pumpState == false)
						{
							if(commander.hasVRIisGrid)
							{
								if(commander.activeSpeedTable == 11)
								{
									commander.activeSpeedTable = 12;
								}
								if(commander.activeSpeedTable == 13)
								{
									commander.activeSpeedTable = 14;
								}
								if(commander.activeFwdSpeedTable == 11)
								{
									commander.activeFwdSpeedTable = 12;
								}
								if(commander.activeRevSpeedTable == 13)
								{
									commander.activeRevSpeedTable = 14;
								}
							}
							else
							{
								if(commander.activeSpeedTable == 6)
								{
									commander.activeSpeedTable = 7;
								}
								if(commander.activeSpeedTable == 8)
								{
									commander.activeSpeedTable = 9;
								}
								if(commander.activeFwdSpeedTable == 6)
								{
									commander.activeFwdSpeedTable = 7;
								}
								if(commander.activeRevSpeedTable == 8)
								{
									commander.activeRevSpeedTable = 9;
								}
							}
						}
					}
				}
				
				// Pivot central endguns are only read for non-PrecisionLink units.
				if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
				{
					//If there are pivot central endguns
					if(!deviceJSONObject.isNull(context.getString(R.string.kPCEndgun)))
					{
						try
						{
							JSONArray pivotCentralArray = deviceJSONObject.getJSONArray(context.getString(R.string.kPCEndgun));
							for(int i=0; i < pivotCentralArray.length(); i++)
							{
								try
								{
									JSONObject pcJSONObject = (JSONObject)pivotCentralArray.get(i);
									assignNewAPIEndgunTable(pcJSONObject, true);
								}
								catch(JSONException e)
								{
									// Not a correct parse
								}
							}
						}
						catch(JSONException e)
						{
							// Not a correct parse
						}
					}

				}
				
				//If there are timed cmds
				if(!deviceJSONObject.isNull(context.getString(R.string.kTimedCmds)))
				{
					try
					{
						// An empty array is still passed on, so zero timed commands clear what was
						// there before.
						JSONArray timedCmdsJSONArray = deviceJSONObject.getJSONArray(context.getString(R.string.kTimedCmds));
						//It's possible that there is 0 time commands
						
						//parse timedCmdsJSONObject and assign the values
						assignNewAPITimedCmds(timedCmdsJSONArray);	
					}
					catch(JSONException e)
					{
						// Not a correct parse
					}
				}
				
				//If there is Linked CL Information
				if(!deviceJSONObject.isNull(context.getString(R.string.kCropLinks)))
				{
					JSONObject linkedCLJSONObject = deviceJSONObject.getJSONObject(context.getString(R.string.kCropLinks));
					
					//parse linkedCLJSONObject; the new map is handed over once its VFD tables are in
					LinkedHashMap<String, Object> linkedCLs = assignNewAPILinkedCLs(linkedCLJSONObject);
					
					//If there is VFD information
					if(!deviceJSONObject.isNull(context.getString(R.string.kVFD)))
					{
						JSONArray vfdJSONArray = deviceJSONObject.getJSONArray(context.getString(R.string.kVFD));
						// The line serial defaults to the first key of linkedCLs. Any serial whose
						// entry holds a "vfd" key replaces it, so the last such key in iteration
						// order wins, and every VFD table below gets that serial.
						String lineSN = (String)linkedCLs.keySet().toArray()[0]; //set it to the first one
						
						//Get the VFD line serial
				        for (int i = 0; i < linkedCLs.size(); i++) 
				        {
				        	String currentSerial = (String)linkedCLs.keySet().toArray()[i];
				        	if(((HashMap)linkedCLs.get(currentSerial)).containsKey("vfd"))
				        	{
				        		lineSN = currentSerial;
				        	}
				        }
						
						//parse vfdJSONObject and assign the values
						for(int i=0; i < vfdJSONArray.length(); i++)
						{
							try
							{
								JSONObject jsonObject = (JSONObject)vfdJSONArray.get(i);
								assignNewAPIVFDTable(jsonObject, true, lineSN, linkedCLs);
							}
							catch(JSONException e)
							{
								// Not a correct parse
							}
						}
					}
					this.linkedCLs = linkedCLs;
				}
			}
			catch(JSONException e)
			{
				// Not a correct parse
			}
		}
	}

	/**
	 * Rebuilds the timed-command list from the server array. Only start and stop commands are
	 * kept, and only if their time is still ahead or they repeat.
	 */
	public void assignNewAPITimedCmds(JSONArray theJSONArray) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		formatter.setTimeZone(timezone);
		// The list is replaced, not merged, so commands missing from this array are dropped.
		timedCommands = new ArrayList<TimedCommand>();
		int commandId;
		for (int i = 0; i < theJSONArray.length(); i++) {
			try {
				// A JSON error skips only this element; the remaining commands are still read.
				JSONObject theJSONObject = theJSONArray.getJSONObject(i);
				TimedCommand pendingCommand = new TimedCommand();
				String commandString = ParseTool.parseString(theJSONObject, context.getString(R.string.kCommandPrefix));
				// The id is read from kId first, then from kCommandId, and falls back to 0 when
				// both are null.
				if (!theJSONObject.isNull(context.getString(R.string.kId))) {
					commandId = ParseTool.parseInt(theJSONObject, context.getString(R.string.kId));
				} else if (!theJSONObject.isNull(context.getString(R.string.kCommandId))) {
					commandId = ParseTool.parseInt(theJSONObject, context.getString(R.string.kCommandId));
				} else {
					commandId = 0;
				}
				String dateString = ParseTool.parseString(theJSONObject, context.getString(R.string.kTime));
				int typeInt = ParseTool.parseInt(theJSONObject, context.getString(R.string.kType));
				// Only the exact ALWAYS code repeats. Any other type value, including a missing
				// one, makes the command run once.
				if (typeInt == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					pendingCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					pendingCommand.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
				pendingCommand.days = ParseTool.parseInt(theJSONObject, context.getString(R.string.kDays));
				// Start is tested before stop, so a command string holding both words is treated
				// as a start.
				if (commandString.contains("Start") || commandString.contains("START")) {
					pendingCommand.identifier = commandId;
					pendingCommand.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
					
					Boolean fwdTest = false;
					Boolean revTest = false;
					Boolean dryTest = false;
					Boolean wetTest = false;
					
					// The wait-for-pressure marker is honoured only on Field Commander units at
					// version 38 or later.
					if (isFieldCommander() && version >= 38) {
						if (commandString.contains("WFP")) {
							pendingCommand.waitForPressure = true;
						}
					}
					
					pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					
					// Side of Tower
					
					if (commandString.contains("FWD") || commandString.contains("Fwd") || commandString.contains("FORWARD") || commandString.contains("Forward")) {
						fwdTest = true;
					}
					
					if (commandString.contains("REV") || commandString.contains("Rev") || commandString.contains("REVERSE") || commandString.contains("Reverse")) {
						revTest = true;
					}
					
					// Wet or Dry
					
					if (commandString.contains("DRY") || commandString.contains("Dry")) {
						dryTest = true;
					}
					
					if (commandString.contains("WET") || commandString.contains("Wet")) {
						wetTest = true;
					}
					
					// The branch order sets precedence. FWD beats REV and DRY beats WET when a
					// string holds both. Every combination of the four flags reaches one of these
					// branches.
					if (fwdTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
					} else if (revTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
					} else if (fwdTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_WET;
					} else if (revTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_WET;
					} else if (fwdTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.FORWARD_ONLY;
					} else if (revTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.REVERSE_ONLY;
					} else if (!fwdTest && !revTest && dryTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.DRY_ONLY;
					} else if (!fwdTest && !revTest && wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.WET_ONLY;
					} else if (!fwdTest && !revTest && !dryTest && !wetTest) {
						pendingCommand.startSide = RenraRenApplication.startSideType.NONE;
					}
					
					// A start command with no time is skipped.
					if (dateString != null) {
						try {
							Date theDate = formatter.parse(dateString);
							// A future time is kept as sent. A past time is kept only for
							// repeating commands, and is then moved on to their next run. A past
							// one-off command is dropped.
							if (theDate.after(new Date())) {
								pendingCommand.time = theDate;
								timedCommands.add(pendingCommand);
							} else if (pendingCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
								pendingCommand.time = theDate;
								// The command is handed over with its stored time already set, and
								// the result replaces that time.
								pendingCommand.time = getNextExecutionTimeForCommand(pendingCommand);
								timedCommands.add(pendingCommand);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (commandString.contains("Stop") || commandString.contains("STOP")) {
					pendingCommand.identifier = commandId;
					pendingCommand.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
					try {
						// This branch has no null check. A missing time makes parse throw a
						// NullPointerException, which the general catch swallows, so the stop
						// command is dropped.
						Date theDate = formatter.parse(dateString);
						if (theDate.after(new Date())) {
							pendingCommand.time = theDate;
							timedCommands.add(pendingCommand);
						} else if (pendingCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
							pendingCommand.time = theDate;
							pendingCommand.time = getNextExecutionTimeForCommand(pendingCommand);
							timedCommands.add(pendingCommand);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Rebuilds the linked control lines, keyed by serial number, in a new map that the caller
	 * hands over. Each entry holds an alias, an optional relay list and an optional VFD map.
	 */
	public LinkedHashMap<String, Object> assignNewAPILinkedCLs(JSONObject theJSONObject) {
		String serialKey;
		
		// A LinkedHashMap keeps the server's order. A repeated serial replaces the earlier entry
		// but keeps its first position.
		LinkedHashMap<String, Object> linkedCLs = new LinkedHashMap<String, Object>();
		
		if (!theJSONObject.isNull(context.getString(R.string.kCropLinkUnits))) {
			try {
				// A JSON error in any control line ends the loop; lines already read stay in the
				// map.
				JSONArray theJSONArray = theJSONObject.getJSONArray(context.getString(R.string.kCropLinkUnits));
				for (int i = 0; i < theJSONArray.length(); i++) {
					JSONObject clJSONObject = (JSONObject)theJSONArray.get(i);
					// The key is the serial parsed as an int and written back in decimal, so
					// "00123" and "123" collide.
					serialKey = Integer.toString(ParseTool.parseInt(clJSONObject, context.getString(R.string.kSerial)));
					
					String controlLineAlias = ParseTool.parseString(clJSONObject, context.getString(R.string.kAlias));
					
					HashMap <String, Object> controlLineHash = new HashMap<String, Object>();
					
					controlLineHash.put("alias", controlLineAlias);
					
					ArrayList<Relay> relayList = new ArrayList<Relay>();
					if (!clJSONObject.isNull(context.getString(R.string.kRelays))) {
						try {
							// A JSON error inside the relays keeps the relays read so far and
							// drops the rest.
							JSONArray relayJSONArray = ParseTool.parseJSONArray(clJSONObject, context.getString(R.string.kRelays));
							if (relayJSONArray != null) {
								for (int j = 0; j < relayJSONArray.length(); j++) {
									JSONObject relayJSONArrayObject = (JSONObject)relayJSONArray.get(j);
									
									int relayNum = ParseTool.parseInt(relayJSONArrayObject, context.getString(R.string.kRelayNum));
									String relayAlias = ParseTool.parseString(relayJSONArrayObject, context.getString(R.string.kAlias));
									boolean relayDisabled = ParseTool.parseBoolean(relayJSONArrayObject, context.getString(R.string.kRelayDisabled));
									boolean relayMomentary = ParseTool.parseBoolean(relayJSONArrayObject, context.getString(R.string.kRelayMomentary));
									int relaySelection;
									// A missing or non-integer selection becomes 0 before it is
									// mapped to a command type.
									if (!relayJSONArrayObject.isNull(context.getString(R.string.kRelaySel))) {
										try {
											relaySelection = relayJSONArrayObject.getInt(context.getString(R.string.kRelaySel));
										} catch (JSONException ex) {
											relaySelection = 0;
										}
									} else {
										relaySelection = 0;
									}
									
									Relay controlLineRelay = new Relay();
									
									controlLineRelay.alias = relayAlias;
									controlLineRelay.disabledFlag = relayDisabled;
									controlLineRelay.momentaryFlag = relayMomentary;
									controlLineRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(relaySelection);
									controlLineRelay.relayNum = relayNum;
									controlLineRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;
									
									relayList.add(controlLineRelay);
								}
							}
						} catch (JSONException ex) {
							
						}
					}
					// The "relays" key is present only when at least one relay was read, so
					// readers must treat its absence as no relays.
					if (relayList.size() > 0) {
						controlLineHash.put("relays", relayList);
					}
					
					
					if (ParseTool.parseBoolean(clJSONObject, context.getString(R.string.kVFD))) {
						double vfdFrequencyMin = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kHertzMin));
						double vfdFrequencyMax = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kHertzMax));
						double vfdFlowRateMin = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kVFDFlowRateMin));
						double vfdFlowRateMax = ParseTool.parseDouble(clJSONObject, context.getString(R.string.kVFDFlowRateMax));
						
						// Units default to "gph" when the server omits them.
						String vfdUnitString = ParseTool.parseString(clJSONObject, context.getString(R.string.kVFDUnits), "gph");
						
						HashMap <String, Object> vfdHash = new HashMap<String, Object>();
						vfdHash.put("vfdFrequencyMin", vfdFrequencyMin);
						vfdHash.put("vfdFrequencyMax", vfdFrequencyMax);
						vfdHash.put("vfdFlowRateMin", vfdFlowRateMin);
						vfdHash.put("vfdFlowRateMax", vfdFlowRateMax);
						vfdHash.put("vfdUnitString", vfdUnitString);
						vfdHash.put("activeVFDTable", 1);
						controlLineHash.put("vfd", vfdHash);
					}
					
					if (controlLineHash.size() > 0) {
						linkedCLs.put(serialKey, controlLineHash);
					}
				}
			} catch (JSONException ex) {
				
			}
		}
		return linkedCLs;
	}

	/**
	 * Rebuilds the fault list, skipping entries that cannot be read and those whose fault text is
	 * empty.
	 */
	public void assignNewAPIFaults(JSONArray theJSONArray) {
		faults = new ArrayList<String>();
		for (int i = 0; i < theJSONArray.length(); i++) {
			try {
				JSONObject theJSONObject = (JSONObject)theJSONArray.get(i);
				String aFault = ParseTool.parseString(theJSONObject, context.getString(R.string.kFault));
				if (!aFault.equals("")) {
					faults.add(aFault);
				}
			} catch (JSONException ex) {
				
			}
		}
	}
	
	@Override
	public void assignNewAPIMainConfig(JSONObject theJSONObject) {
		// The base class is filled first; the pivot fields below are set after it.
		super.assignNewAPIMainConfig(theJSONObject);
		
		pivotType = RenraRenApplication.pivotTypeNumber.setType(ParseTool.parseInt(theJSONObject, context.getString(R.string.kPivotType)));
		lateral = RenraRenApplication.lateralType.setType(ParseTool.parseInt(theJSONObject, context.getString(R.string.kLateral)));
		pivotLength = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kLength));
		endgunLength = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kTrackerSPEndgunLength));
		if (!theJSONObject.isNull(context.getString(R.string.kLateralConfig))) {
			try {
				JSONObject theJSONChildObject = theJSONObject.getJSONObject(context.getString(R.string.kLateralConfig));
				
				if (!theJSONChildObject.isNull(context.getString(R.string.kBounds))) {
					try {
						JSONArray theJSONArray = theJSONChildObject.getJSONArray(context.getString(R.string.kBounds));
						// Fewer than four bounds throw a JSONException, which is ignored, so the
						// corners and the lateral type stay as they were.
						String coordPoint1 = (String)theJSONArray.get(0);
						String coordPoint2 = (String)theJSONArray.get(1);
						String coordPoint3 = (String)theJSONArray.get(2);
						String coordPoint4 = (String)theJSONArray.get(3);
						
						if (coordPoint1 != null && coordPoint2 != null && coordPoint3 != null && coordPoint4 != null) {								
							// Each bound is a "lat,lon" string. Text that is not a number throws
							// NumberFormatException, which no catch here handles.
							double coord1Lat = Double.parseDouble(coordPoint1.split(",")[0]);
							double coord1Lon = Double.parseDouble(coordPoint1.split(",")[1]);
							double coord2Lat = Double.parseDouble(coordPoint2.split(",")[0]);
							double coord2Lon = Double.parseDouble(coordPoint2.split(",")[1]);
							double coord3Lat = Double.parseDouble(coordPoint3.split(",")[0]);
							double coord3Lon = Double.parseDouble(coordPoint3.split(",")[1]);
							double coord4Lat = Double.parseDouble(coordPoint4.split(",")[0]);
							double coord4Lon = Double.parseDouble(coordPoint4.split(",")[1]);
							
							// First load the bounds into the existing corner coords
							Location theCoord1 = cornerCoords[0];
							Location theCoord2 = cornerCoords[1];
							Location theCoord3 = cornerCoords[2];
							Location theCoord4 = cornerCoords[3];
							
							// These Location objects are the array's own, so their provider names
							// ("NW" and so on) no longer match their position once the array is
							// reordered.
							theCoord1.setLatitude(coord1Lat);
							theCoord1.setLongitude(coord1Lon);
							theCoord2.setLatitude(coord2Lat);
							theCoord2.setLongitude(coord2Lon);
							theCoord3.setLatitude(coord3Lat);
							theCoord3.setLongitude(coord3Lon);
							theCoord4.setLatitude(coord4Lat);
							theCoord4.setLongitude(coord4Lon);
							
							// Now determine if we need to flip the starting side
							
							ArrayList<Location> listOfCoords = new ArrayList<Location>();
							// Corners named in the starting side are pushed to the front, so the
							// last match ends up first. If points 2 and 3 match, the order becomes
							// 3, 2, 1, 4 with two flips.
							int numberOfFlippedCoords = 0;
							
							JSONArray theStartingSideJSONArray = ParseTool.parseJSONArray(theJSONChildObject, context.getString(R.string.kStartingSide));
							
							if (theStartingSideJSONArray != null) {
								String startingSide1 = (String)theStartingSideJSONArray.get(0);
								String startingSide2 = (String)theStartingSideJSONArray.get(1);
								
								if (startingSide1 != null && startingSide2 != null) {
									if (!startingSide1.equals(coordPoint1) && !startingSide2.equals(coordPoint1)) {
										listOfCoords.add(theCoord1);
									} else {
										listOfCoords.add(0, theCoord1);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint2) && !startingSide2.equals(coordPoint2)) {
										listOfCoords.add(theCoord2);
									} else {
										listOfCoords.add(0, theCoord2);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint3) && !startingSide2.equals(coordPoint3)) {
										listOfCoords.add(theCoord3);
									} else {
										listOfCoords.add(0, theCoord3);
										numberOfFlippedCoords += 1;
									}
									
									if (!startingSide1.equals(coordPoint4) && !startingSide2.equals(coordPoint4)) {
										listOfCoords.add(theCoord4);
									} else {
										listOfCoords.add(0, theCoord4);
										numberOfFlippedCoords += 1;
									}
								} else {
									numberOfFlippedCoords = 0;
								}
							} else {
								numberOfFlippedCoords = 0;
							}
							
							// if we need to flip:
							
							if (numberOfFlippedCoords >= 2) {
								// Two or more matches apply the reordered list. Fewer matches keep
								// the server order.
								cornerCoords[0] = listOfCoords.get(0);
								cornerCoords[1] = listOfCoords.get(1);
								cornerCoords[2] = listOfCoords.get(2);
								cornerCoords[3] = listOfCoords.get(3);
							} else {
								cornerCoords[0] = theCoord1;
								cornerCoords[1] = theCoord2;
								cornerCoords[2] = theCoord3;
								cornerCoords[3] = theCoord4;
							}

							// These three unit kinds also set direction flags during reordering;
							// the others only reorder.
							if (isFieldCommander() || isCommanderVP() || isIconLink()) {
								reorderCornerCoordsAndDefineFlags(cornerCoords);
							} else {
								reorderCornerCoords(cornerCoords);
							}
						} else {
							// A null bound turns the unit into a north-south lateral, not a
							// flipped one.
							lateral = RenraRenApplication.lateralType.LATERAL_NS;
							lateralInverseFlag = false;
						}
					} catch (JSONException e) {
						
					} catch (NullPointerException ex) {
						lateral = RenraRenApplication.lateralType.LATERAL_NS;
						lateralInverseFlag = false;
					}
				}
				
				travelDistance = ParseTool.parseDouble(theJSONChildObject, context.getString(R.string.kTravelDistance));
			} catch (JSONException ex) {
				
			}
		}
		travelDistance = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kTravelDistance));
		// A lateral with no travel distance from the server has it computed from the corners.
		if (lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0) {
			calculateTravelDistance();
		}
		min_angle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kMinAngle));
		max_angle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kMaxAngle));
		// A missing road angle defaults to -1. Any negative value disables the road and stores 0.
		roadAngle = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kPivotRoad), -1.0);
		if (roadAngle < 0) {
			roadAngleEnabled = false;
			roadAngle = 0;
		} else {
			roadAngleEnabled = true;
		}
		flowRate = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kEstimatedFlow), 0.0);
		endgunFlowRate =ParseTool.parseDouble(theJSONObject, context.getString(R.string.kEstimatedEndgunFlow), 0.0);
		yearlyAllotment = ParseTool.parseInt(theJSONObject, context.getString(R.string.kYearAllotment));
		yearlyAllotmentInches = ParseTool.parseDouble(theJSONObject, context.getString(R.string.kYearAllotmentInches));

		
		// The pattern has no year, so a parsed start date carries month and day only, in the
		// formatter's default year, 1970.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
		formatter.setTimeZone(timezone);
		String theDateString = ParseTool.parseString(theJSONObject, context.getString(R.string.kYearStart));
		// An unparseable start date falls back to January 1 of the current year.
		try {
			yearStartDate = formatter.parse(theDateString);
		} catch (ParseException e) {
			// fall back to January 1 of the current year
			Calendar theCalendar = Calendar.getInstance();
			theCalendar.set(Calendar.DAY_OF_YEAR, 1);
			theCalendar.set(Calendar.HOUR, 0);
			theCalendar.set(Calendar.MINUTE, 0);
			theCalendar.set(Calendar.SECOND, 0);
			theCalendar.set(Calendar.MILLISECOND, 0);
			yearStartDate = theCalendar.getTime();
		}
		int fullRuntime = (ParseTool.parseInt(theJSONObject, context.getString(R.string.kPivotRuntime)));
		// The runtime arrives in minutes. For example, 135 gives 2 h 15 min, and -75 gives -1 h
		// -15 min because integer division truncates toward zero.
		fullHr = fullRuntime/60;
		fullMin = fullRuntime - fullHr * 60;
		
		if (ParseTool.parseBoolean(theJSONObject, context.getString(R.string.kHasEndgun2))) {
			RenraRenApplication theApplication = (RenraRenApplication)context.getApplicationContext();
			int pumpSelection = ParseTool.parseInt(theJSONObject, context.getString(R.string.kEndgun2Selection));
			
			// The control type depends on both the selection and whether this unit type uses the
			// new API.
			relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(pumpSelection, theApplication.useNewAPI(unitType, -1));
			
			if (relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
				relay2.disabledFlag = false;
				if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
					if (isFieldCommander()) {
						relay2.alias = context.getString(R.string.water_title);
					} else {
						relay2.alias = context.getString(R.string.pump_title);
					}
				} else if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
					String pumpSelectionName = ParseTool.parseString(theJSONObject, context.getString(R.string.kEndgun2SelectionName));
					// An empty selection name leaves the relay's existing alias in place.
					if (!pumpSelectionName.equals("")) {
						relay2.alias = pumpSelectionName;
					}
				}
				// The state comes from endgun2State as it stands; this method never sets that
				// field.
				relay2.state = endgun2State;
			}
		}
		
		if (serial.equals("42202")) {
			Log.d("PivotController", "assignNewAPIMainConfig 42202");
		}

	}



    // parses out the API speed table
    public SpeedTable assignNewAPISpeedTable(JSONObject theJSONArray, boolean active) {
        SpeedTable table;
        JSONObject jsonObject;
        int tableSize, tableNumber;
        double start, stop,  base, speed;
        JSONArray jsonArray;
        String speedEntryString;

        // Arrays are allocated before parsing so updateSpeedTableArray always has an array to
        // store into, even if this call returns early.
        if(speedTables == null)
            initNewAPISpeedTables();

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        // A table number of 0 produces no table, and neither the active fields nor the stored
        // tables change.
        if(tableNumber == 0)
            return null;

        tableSize = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableSize));
        // A size of 0 falls back to the unit's default speed table size.
        if (tableSize == 0)
            tableSize = getSpeedTableSize();

        table = new SpeedTable(context, tableSize, tableNumber);

        if(isTrackerSP()) {
            table.name = context.getResources().getString(R.string.table) + " " + tableNumber;
            table.isEditable = true;
        }

        table.direction = RenraRenApplication.directionStatus.setStatus(ParseTool.parseInt(theJSONArray,context.getString(R.string.kDirection)));

        //Field Commander and Icon Link units use fractional speeds
        if( unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
            table.hasFractionalSpeeds = true;

            //fractional angles only apply to a circle lateral
            if(lateral == RenraRenApplication.lateralType.CIRCLE)
                table.hasFractionalAngles = true;

        }

        if (active) {
            boolean setToActive = true;

            /*
            with directional speed control we track 2 active tables - one
            for fwd and one for rev in addition to a general active table
            */
            if( hasDirectionalSpeedControl ) {
                // FWD SPEED TABLE
                if (table.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                    activeFwdSpeedTable = tableNumber;
                    // A forward table becomes the general active table unless the pivot is
                    // currently moving in reverse; a reverse table becomes active only when it is.
                    setToActive = dir != RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                // REV SPEED TABLE
                } else if (table.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                    // A reverse table numbered 6 is stored and later sent with index 8, and
                    // activeRevSpeedTable records 8 rather than 6; every other reverse table keeps
                    // its own number as its index. sendNewAPISpeedTable sends this index as "sel",
                    // so changing the mapping changes which slot the unit writes.
                    if (tableNumber == 6) {
                        activeRevSpeedTable = 8;
                        table.index = 8;
                    }
                    else {
                        activeRevSpeedTable = tableNumber;
                        table.index = tableNumber;
                    }

                    setToActive = dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE;
                // ALL TABLES
                } else {
                    // A table with no direction becomes the general active table only if no
                    // directional table has yet been recorded for the current travel direction.
                    // When dir is idle or unknown, setToActive stays true.
                    if(dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
                        setToActive = activeFwdSpeedTable == 0;
                        if(setToActive) {
                            activeRevSpeedTable = tableNumber;
                        }
                    } else if(dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
                        setToActive = activeRevSpeedTable == 0;
                        if(setToActive) {
                            activeFwdSpeedTable = tableNumber;
                        }
                    }
                }
            }

            /*
             track which table is active
            */
            if(setToActive)
                activeSpeedTable = tableNumber;
        }

        // Tracker SP tables are always base-rate tables, whatever the kBase flag says.
        if (isTrackerSP())
            table.hasBaseRate = true;
        else
            table.hasBaseRate = ParseTool.parseInt(theJSONArray, context.getString(R.string.kBase)) == 1;


        if(isPrecisionLink()) {
            if(table.hasBaseRate) {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            } else {
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
            }
        } else if (isTrackerSP()) {
            table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        } else {
            // if we have a base rate, we have a base rate table!
            if(table.hasBaseRate)
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
            else {
                // if we have flow rate we speed/rate table
                if(flowRate != 0 && fullHr != 0 && pivotLength != 0)
                    table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
                else
                    table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
            }
        }

        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        // Field Commanders report the value under the speed key, all others under the depth key.
        // The same value becomes a rate or a speed, depending on the unit.
        speedEntryString = context.getString(R.string.kDepth);
        //if it's a commander, we specifically look for a speed parameter
        if(isFieldCommander())
            speedEntryString = context.getString(R.string.kSpeed);

        // With no entry array, the table is returned but never stored by updateSpeedTableArray,
        // although the active table numbers above have already been updated.
        if (jsonArray == null)
            return table;


        // At most tableSize entries are read, so extra JSON entries are ignored. Slots past the
        // end of a short array, or whose entry raises JSONException, keep the values the
        // constructor gave them.
        for (int i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                    base = ParseTool.parseDouble(jsonObject, context.getString(R.string.kBase));
                    speed = ParseTool.parseDouble(jsonObject, speedEntryString);

                    table.starts[i] = start;
                    table.stops[i] = stop;
                    table.bases[i] = base;

                    // Precision Link units, and Tracker SP units on every table except 7, deliver
                    // rates in this field, so speeds are derived from them. All other units
                    // deliver speeds, and rates are derived only for speed/rate and base-rate
                    // tables.
                    if(isPrecisionLink() || (isTrackerSP() && tableNumber != 7)) {
                        try {
                            table.rates[i] = speed;
                        } catch (NumberFormatException e) {
                            table.rates[i] = 0;
                        }

                        table.speeds[i] = getSpeedForRate(table.rates[i]);
                    } else {
                        try {
                            table.speeds[i] = speed;
                        } catch(NumberFormatException e) {
                            table.speeds[i] = 0;
                        }

                        if(table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE || table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
                            table.rates[i] = getRateForSpeed(table.speeds[i]);
                        }


                    }
                } catch(JSONException ignored) {}
            }
        }

        if (table.hasBaseRate) {
            table.currentBaseRate = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kBaseInches));
        }

        // The current name is passed as the fallback, so a Tracker SP table keeps its "Table N"
        // name when no name is sent.
        if(table.canEditName() || isTrackerSP())
            table.name = ParseTool.parseString(theJSONArray, context.getString(R.string.kName), table.name);

        // store table
        updateSpeedTableArray(table);

        return table;
    }

    // parses out the endgun set
    public void assignNewAPIEndgunTable(JSONObject theJSONArray, boolean active) {
        int tableNumber,endgunNumber;
        JSONArray jsonArray;
        JSONObject jsonObject;
        int i;
        EndgunTable table;
        double start, stop;
        boolean allocateEndgun = false;
        boolean hasEndgun;

        // Endgun number defaults to 1. In the allocation, permission, active and type switches,
        // any value other than 2 to 4 is treated as endgun 1.
        endgunNumber = ParseTool.parseInt(theJSONArray, context.getString(R.string.kEndgunNumber), 1);
        switch(endgunNumber) {
            case 2:
                if (endgun2Tables == null)
                    allocateEndgun = true;
                break;
            case 3:
                if (endgun3Tables == null)
                    allocateEndgun = true;
                break;
            case 4:
                if (endgun4Tables == null)
                    allocateEndgun = true;
                break;
            default:
                if (endgunTables == null)
                    allocateEndgun = true;
                break;
        }
        if(allocateEndgun)
            initNewAPIEndgunTables(endgunNumber);

        //Precision Link units are not checked here
        if(unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && !theJSONArray.isNull(context.getString(R.string.kHasEndgun))) {
            //Keep track locally, as well
            hasEndgun = ParseTool.parseBoolean(theJSONArray, context.getString(R.string.kHasEndgun));
            switch (endgunNumber) {
                case 2:
                    hasEndgun2Control = hasEndgun;
                    break;
                case 3:
                    hasEndgun3Control = hasEndgun;
                    break;
                case 4:
                    hasEndgun4Control = hasEndgun;
                    break;
                default:
                    hasEndgunControl = hasEndgun;
                    break;
            }
        }
        

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        // Table number 0 builds no table. If active, it selects table 1 for that endgun.
        if(tableNumber == 0) {
            if(active) {
                switch(endgunNumber) {
                    case 2:
                        activeEndgun2Table = 1;
                        break;
                    case 3:
                        activeEndgun3Table = 1;
                        break;
                    case 4:
                        activeEndgun4Table = 1;
                        break;
                    default:
                        activeEndgunTable = 1;
                        break;

                }
            }
            return;
        }

        // Endgun tables always use the unit's fixed size; any table size in the JSON is ignored.
        int tableSize = getEndgunTableSize();
        table = new EndgunTable(context, tableSize, tableNumber);

        if (active) {
            switch(endgunNumber) {
                case 2:
                    activeEndgun2Table = tableNumber;
                    break;
                case 3:
                    activeEndgun3Table = tableNumber;
                    break;
                case 4:
                    activeEndgun4Table = tableNumber;
                    break;
                default:
                    activeEndgunTable = tableNumber;
                    break;

            }
        }

        switch(endgunNumber) {
            case 2:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                break;
            case 3:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                break;
            case 4:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                break;
            default:
                table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                break;

        }
        
        // Unlike speed tables, endgun angles are fractional on any circle lateral, whatever the
        // unit type.
        if(lateral == RenraRenApplication.lateralType.CIRCLE)
            table.hasFractionalAngles = true;
        

        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        // With no entry array, the table is neither stored nor made the current table.
        if (jsonArray == null)
            return;

        // parse start / stop entries for the table
        for (i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));

                    table.starts[i] = start;
                    table.stops[i] = stop;
                } catch(JSONException ignored) {}
            }
        }

        // The name is replaced only when the key is present and not null.
        if(table.canEditName() && !theJSONArray.isNull(context.getString(R.string.kName)))
            table.name = ParseTool.parseString(theJSONArray,context.getString(R.string.kName), table.name);

        // store table
        switch(endgunNumber) {
            case 1:
                updateEndgunTableArray(table);
                break;
            case 2:
                updateEndgun2TableArray(table);
                break;
            case 3:
                updateEndgun3TableArray(table);
                break;
            case 4:
                updateEndgun4TableArray(table);
                break;

        }

        // Tables parsed as inactive become the application's current table; an active table leaves
        // it unchanged.
        if(!active)
            ((RenraRenApplication)context.getApplicationContext()).currentTable = table;
    }

    // parses out a VFD table
    public void assignNewAPIVFDTable(JSONObject theJSONArray, boolean active, String clSerial, LinkedHashMap<String, Object> linkedCLs) {
        String vfdPrefix = "vfd";
        HashMap dict, plSettings;
        int tableNumber,i,tableSize;
        VFDTable table;
        JSONArray jsonArray;
        JSONObject jsonObject;
        double start,stop,hz;
        VFDTable[] tables;

        // VFD settings live in linkedCLs under the crop link serial, then in a "vfd" sub-map. If
        // either is missing, nothing is parsed.
        if(linkedCLs == null || !linkedCLs.containsKey(clSerial))
            return;

        //put in a local temp - we use them a bunch after
        dict = (HashMap)linkedCLs.get(clSerial);
        if (dict == null)
            return;

        //do the same once more
        plSettings = (HashMap)dict.get(vfdPrefix);
        if (plSettings == null)
            return;

        //allocate table array (vfd can be more than one table)
        if (plSettings.containsKey("vfdTables"))
            tables = (VFDTable[])plSettings.get("vfdTables");
        else
            tables =  initNewAPIVFDTables();

        tableNumber = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableNumber));
        if(tableNumber == 0)
            return;

        tableSize = ParseTool.parseInt(theJSONArray,context.getString(R.string.kTableSize));
        if(tableSize == 0)
            tableSize = RenraRenApplication.PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE;

        table = new VFDTable(context, tableSize, tableNumber);

        //keep track of our active table
        if (active)
            plSettings.put("activeVFDTable",tableNumber);
        else {
            // Table 1 is the default active table, set only if no active table was recorded, so an
            // inactive table never overrides an earlier active one.
            if (!plSettings.containsKey("activeVFDTable"))
                plSettings.put("activeVFDTable",1);
        }

        table.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD;
        table.cropLinkSerial = clSerial;

        // copy the VFD limits onto the table
        if(plSettings.containsKey("vfdFrequencyMin"))
            table.vfdFrequencyMin = (Double)plSettings.get("vfdFrequencyMin");

        if(plSettings.containsKey("vfdFrequencyMax"))
            table.vfdFrequencyMax = (Double)plSettings.get("vfdFrequencyMax");

        if(plSettings.containsKey("vfdFlowRateMin"))
            table.vfdFlowRateMin = (Double)plSettings.get("vfdFlowRateMin");

        if(plSettings.containsKey("vfdFlowRateMax"))
            table.vfdFlowRateMax = (Double)plSettings.get("vfdFlowRateMax");

        if(plSettings.containsKey("vfdUnitString"))
            table.vfdUnitString = (String)plSettings.get("vfdUnitString");


        jsonArray = ParseTool.parseJSONArray(theJSONArray, context.getString(R.string.kTable));

        if (jsonArray == null)
            return;

        // parse start / stop entries for the table
        for (i = 0; i < tableSize; i++) {
            if (i < jsonArray.length()) {
                try {
                    jsonObject = (JSONObject) jsonArray.get(i);

                    start = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStartPrefix));
                    stop = ParseTool.parseDouble(jsonObject, context.getString(R.string.kStopPrefix));
                    hz = ParseTool.parseDouble(jsonObject, context.getString(R.string.kHertz));

                    table.starts[i] = start;
                    table.stops[i] = stop;
                    table.frequencies[i] = hz;
                } catch(JSONException ignored) {}
            }
        }

        table.name = ParseTool.parseString(theJSONArray,context.getString(R.string.kName), table.name);

        // store table
        updateVFDTableArray(tables, table);

        plSettings.put("vfdTables", tables);

        if(!active)
            ((RenraRenApplication)context.getApplicationContext()).currentTable = table;
    }


    // parses API permissions for system array
    @Override
    public void assignNewAPIPermissions(JSONObject theJSONArray) {

        // The superclass parses the command list first; every flag below is read from it through
        // hasCommandForKey.
        super.assignNewAPIPermissions(theJSONArray);
        // base permissions
        hasStart = hasCommandForKey(context.getString(R.string.kStartPrefix),null);
        hasStartTime = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility),null);
        hasStartDir = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility),null) || hasCommandForKey(context.getString(R.string.kStartRevCmdAbility),null);

        hasStop = hasCommandForKey(context.getString(R.string.kStopPrefix),null);
        hasStopTime = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility),null);
        hasChangeDir = hasCommandForKey(context.getString(R.string.kFwdCmdAbility), null) || hasCommandForKey(context.getString(R.string.kRevCmdAbility), null);

        // Speed control is granted if the speed command allows any one of percent, application
        // depth or VRI.
        hasSpeedControl = hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kPercentCmdAbility)) || hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kAppDepthCmdAbility)) || hasCommandForKey(context.getString(R.string.kSpeed),context.getString(R.string.kVRI));

        //VFD puppet settings
        hasVFDControl = hasCommandForKey(context.getString(R.string.kVFDCmdAbility),null);

    }

    // parses API system array
    public void assignNewAPIWaterAllotment(JSONObject theJSONArray) {

        yearlyAllotment = ParseTool.parseInt(theJSONArray, context.getString(R.string.kYearlyAllotment));
        yearlyAllotmentUsed = ParseTool.parseInt(theJSONArray, context.getString(R.string.kYearlyAllotmentUsed));

        yearlyAllotmentUsedInches = ParseTool.parseDouble(theJSONArray, context.getString(R.string.kYearlyAllotmentInchesUsed));
        // Inches are derived only while yearlyAllotmentInches is still 0, so a value set once is
        // kept. For example, allotment 100, used 25 and 3 used inches give 3 * 100 / 25 = 12
        // inches. With 0 used, the double division gives Infinity, or NaN when used inches are
        // also 0.
        if(yearlyAllotmentInches == 0) {
            if(yearlyAllotment > 0) {
                double yearlyAllotmentDouble = yearlyAllotment;
                double yearlyAllotmentUsedDouble = yearlyAllotmentUsed;

                // scale the used inches by the allotment / used ratio
                yearlyAllotmentInches = yearlyAllotmentUsedInches * (yearlyAllotmentDouble / yearlyAllotmentUsedDouble);
            }
        }
    }

    @Override
    public void sendNewAPIGraphDefaults(HashMap<String, Object> pivotDefaults) {
        ArrayList<DataLine> dlArray;
        String urlString;
        RenraRenApplication theApp;

        // A null or empty map, or no default lines, sends nothing.
        if(pivotDefaults == null || pivotDefaults.size() <= 0)
            return;

        dlArray = (ArrayList<DataLine>)pivotDefaults.get(context.getString(R.string.kPCGraphDefaultLines));

        if(dlArray == null || dlArray.size() <= 0)
            return;

        theApp = ((RenraRenApplication)context.getApplicationContext());

        urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPIGraphDefaultsURL) + serial;

        urlString += "&username=" + Uri.encode(theApp.name);

        urlString += "&" + context.getString(R.string.kPCGraphDefaultLines) + "=";

        // Sensor values are joined with commas and no trailing comma; for example, lines with sen
        // 3 and 7 give "=3,7".
        for (int i = 0; i < dlArray.size(); i++) {
            DataLine dl = dlArray.get(i);

            urlString += dl.sen;

            if (i != dlArray.size() - 1)
                urlString += ",";
        }

        //Need to know which version of the phone the API is talking to
        String versionParamater = "&os=droid&v=1.25.41";

        urlString += versionParamater;

        // The token is appended last, after the version parameter.
        urlString += "&token=" + theApp.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_GRAPH_DEFAULTS_REQUEST);

    }

    public void sendNewAPISpeedTable(SpeedTable table) {
        // This overload always sends the table to the unit (send=1) rather than only saving it.
        this.sendNewAPISpeedTable(table, false);
    }

    public void sendNewAPISpeedTable(SpeedTable table, boolean saveOnly) {
        String urlString;
        RenraRenApplication theApp;
        int i;
        String speedTableParamater;
        // Locale.US symbols keep the decimal separator a period on any device locale, since these
        // strings go straight into the URL. For example, 45.67 becomes "45.7" with one decimal
        // place, "45.67" with two and "46" as a whole number.
        DecimalFormat wholeDF = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat OneDecimalPlaceDF = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat TwoDecimalPlaceDF = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        double base,start,stop,speed,rate;

        theApp = ((RenraRenApplication)context.getApplicationContext());

    	/*
    	 * route the commands through the API to the unit
    	 */

        urlString = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPISpeedTableURL) + serial;

        urlString += "&username=" + Uri.encode(theApp.name);

        // Idle and unknown directions are sent as 0; units without directional speed control
        // always get 0.
        if(hasDirectionalSpeedControl) {
            if(table.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || table.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)
                urlString += "&dir=0";
            else
                urlString += "&dir=" + table.direction.toInt();
        } else {
            urlString += "&dir=0";
        }

        if (table.hasBaseRate) {
            urlString += "&base=1";
            urlString += "&baserate=" + TwoDecimalPlaceDF.format(table.currentBaseRate);
        }

        urlString += "&sel=" + table.index;
        // saveOnly sends send=0; otherwise send=1.
        urlString += "&send=" + (saveOnly ? 0 : 1);

        // build speed table array
        speedTableParamater = "&tbltry=";

        // Angles get one decimal place only on tables with fractional angles, speeds only on
        // tables with fractional speeds.
        DecimalFormat DF = (table.hasFractionalAngles ? OneDecimalPlaceDF : wholeDF);
        DecimalFormat speedDF = (table.hasFractionalSpeeds ? OneDecimalPlaceDF : wholeDF);

        for (i = 0; i < table.numEntries; i++){
            start = table.starts[i];
            stop = table.stops[i];

            speed = table.speeds[i];
            base = table.bases[i];
            rate = table.rates[i];

            speedTableParamater += DF.format(start) + ",";
            speedTableParamater += DF.format(stop) + ",";

            // Dangling else: the first else pairs with the last-entry check, and the following
            // "else if" pairs with hasBaseRate. Base values are always sent as whole numbers, even
            // on tables with fractional speeds.
            if(table.hasBaseRate)
                if(i != table.numEntries - 1)
                    speedTableParamater += wholeDF.format(base) + ",";
                else
                    speedTableParamater += wholeDF.format(base);
            else if (isPrecisionLink() || isCommanderVP() || isIconLink()) {
                // These unit types receive rates with two decimals in place of speeds.
                if (i != table.numEntries - 1)
                    speedTableParamater += TwoDecimalPlaceDF.format(rate) + ",";
                else
                    speedTableParamater += TwoDecimalPlaceDF.format(rate);

            } else {
                if (i != table.numEntries - 1)
                    speedTableParamater += speedDF.format(speed) + ",";
                    //If it's the last item, it won't have a comma on the end
                else
                    speedTableParamater += speedDF.format(speed);

            }
        }

        //Need to know which version of the phone the API is talking to
        String versionParamater = "&os=droid&v=1.25.41";

        urlString += speedTableParamater + versionParamater;
        urlString += "&token=" + theApp.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPISpeedTableName(SpeedTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPISpeedTableNameURL) + serial;
        // The user name is URI-encoded so spaces or '&' in it cannot split the query.
        urlString += "&username=" + Uri.encode(application.name);

        urlString += "&sel=" + table.index;

        // Base64.DEFAULT wraps long output and ends it with a newline, so the name can contain
        // '+', '/', '=' and '\n'. All of these are percent-encoded on the next line, for example
        // '\n' becomes %0A. Without that step they would break the query string. getBytes() uses
        // the platform default charset.
        String encodedString = Base64.encodeToString(table.name.getBytes(),Base64.DEFAULT);
        try {
            // Base64 output is plain ASCII, so ISO-8859-1 and UTF-8 give the same result here.
            // ISO-8859-1 is a charset every JVM must support, so the catch is not expected to run;
            // if it did, the unescaped Base64 would be sent.
            encodedString = URLEncoder.encode(encodedString, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        urlString += "&name=" + encodedString;
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIEndgunTable(EndgunTable table) {
        sendNewAPIEndgunTable(table, false);
    }

    public void sendNewAPIEndgunTable(EndgunTable table, boolean saveOnly) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIEndgunTableURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        // Any table type other than the four endgun types is sent as endgun 1.
        int endgunType = 1;
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN: endgunType = 1; break;
            case PIVOT_TABLE_ENDGUN_2: endgunType = 2; break;
            case PIVOT_TABLE_ENDGUN_3: endgunType = 3; break;
            case PIVOT_TABLE_ENDGUN_4: endgunType = 4; break;
        }
        urlString += "&eg=" + endgunType;
        DecimalFormat fmt;
        // Locale.US symbols keep '.' as the decimal separator on every device. A comma separator
        // would also collide with the comma list used for VFD tables. DecimalFormat rounds
        // half-even: 12.46 gives "12.5" with "0.0", and 12.5 gives "12" with "0".
        DecimalFormat fracFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFmt = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        if (table.hasFractionalAngles) fmt = fracFmt;
        else fmt = intFmt;
        // numEntries must not exceed the length of starts or stops. The entries become
        // start0/stop0 through start(n-1)/stop(n-1).
        for (int i = 0; i < table.numEntries; i++) {
            String startString = fmt.format(table.starts[i]);
            urlString += "&start" + i + "=" + startString;

            String stopString = fmt.format(table.stops[i]);
            urlString += "&stop" + i + "=" + stopString;
        }
        urlString += "&tblnum=" + table.index;
        // saveOnly true sends send=0, and the default overload sends send=1.
        urlString += "&send=" + (!saveOnly ? 1 : 0);
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString,
                RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIEndgunTableName(EndgunTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIEndgunTableNameURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        int endgunType = 1;
        switch (table.type) {
            case PIVOT_TABLE_ENDGUN: endgunType = 1; break;
            case PIVOT_TABLE_ENDGUN_2: endgunType = 2; break;
            case PIVOT_TABLE_ENDGUN_3: endgunType = 3; break;
            case PIVOT_TABLE_ENDGUN_4: endgunType = 4; break;
        }
        // This request names the endgun "egnum", while sendNewAPIEndgunTable uses "eg".
        urlString += "&egnum=" + endgunType;

        urlString += "&tblnum=" + table.index;

        String encodedString = Base64.encodeToString(table.name.getBytes(),Base64.DEFAULT);
        try {
            encodedString = URLEncoder.encode(encodedString, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString += "&name=" + encodedString;
        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString,
                RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void sendNewAPIVFDTable(VFDTable table) {
        RenraRenApplication application = (RenraRenApplication)context.getApplicationContext();
        String urlString = context.getString(R.string.apiPath) +
                context.getString(R.string.sendNewAPIVFDTableURL) + serial;
        urlString += "&username=" + Uri.encode(application.name);

        urlString += "&sel=" + table.index;

        // Direction is always sent as 0 here, whatever the table holds.
        urlString += "&dir=0";

        // The value is one flat comma list of start,stop,frequency triples with no trailing comma.
        // For example, (0, 90, 45.6) and (90, 180, 30) with integer angles give
        // "0,90,46,90,180,30". With no entries the value is empty.
        urlString += "&tbltry=";

        DecimalFormat fracFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat intFmt = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
        DecimalFormat fmt;

        if (table.hasFractionalAngles) fmt = fracFmt;
        else fmt = intFmt;

        for (int i = 0; i < table.numEntries; i++) {
            String startStr = fmt.format(table.starts[i]);
            String stopStr = fmt.format(table.stops[i]);
            // Frequencies always use the integer format, even when the angles are fractional.
            double freq = table.frequencies[i];

            urlString += startStr + "," + stopStr + ",";
            if (i != table.numEntries - 1)
                urlString += intFmt.format(freq) + ",";
            else
                urlString += intFmt.format(freq);
        }

        urlString += "&os=droid&v=1.25.41";
        urlString += "&token=" + application.token;

        assignJSONParametersFromRequest(urlString, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
    }

    public void requestLast5Commands() {
        String urlString = getRequestLast5CommandsString();
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.FIVE_CMDS_REQUEST);
    }

    public String getRequestLast5CommandsString() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        // fc identifies the unit type: 0 pivot point, 1 field commander, 2 precision link. Pivot
        // point units are addressed by handle, the others by serial. Unlisted types return "", and
        // that empty string is passed on to the request.
        switch(unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + handle + "&uid=" + uid;
                urlString += "&fc=0&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=1&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getFiveCmdsURL) + serial + "&uid=" + uid;
                urlString += "&delay=0&fc=2&d=" + app.getUNIXTimeString();
                break;
            case TRACKER_SP_UNIT_TYPE:
                urlString = context.getString(R.string.getTKRFiveCmdsURL) + serial + "&uid=" + uid;

                urlString += "&d=" + app.getUNIXTimeString();

                break;
        }
        return urlString;
    }


    public void requestTimedCommands() {
        String urlString = getRequestTimedCommandsString();
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.TIMED_CMDS_REQUEST);
    }

    public String getRequestTimedCommandsString() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch(unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + handle + "&uid=" + uid;
                urlString += "&fc=0&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=1&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=2&side=0&d=" + app.getUNIXTimeString();
                break;
            // Only the timed request sends fc=3 for Tracker SP, and it uses the shared timed URL
            // rather than a TKR one.
            case TRACKER_SP_UNIT_TYPE:
                urlString = context.getString(R.string.getTimedCmdsURL) + serial + "&uid=" + uid;
                urlString += "&fc=3";

                urlString += "&d=" + app.getUNIXTimeString();

                break;
        }
        return urlString;
    }

    public void requestActiveSpeedTable() {
        // Units with directional control need two requests, forward then reverse, each handled as
        // its own response.
        if (hasDirectionalSpeedControl) {
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_FORWARD);
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_REVERSE);
        }
        else
            requestActiveSpeedTable(RenraRenApplication.directionStatus.DIRECTION_UNKNOWN);
    }

    public void requestActiveSpeedTable(RenraRenApplication.directionStatus direction) {
        String urlString = getRequestActiveSpeedTableString(direction);
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_SPEED_TABLE_REQUEST);
    }

    public String getRequestActiveSpeedTableString(RenraRenApplication.directionStatus direction) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";
        String uid = app.userID;
        String dirStr = "";
        switch (direction) {
            case DIRECTION_FORWARD:
            case DIRECTION_REVERSE:
                // There is no break here; it falls into default, which only breaks. Unknown
                // direction leaves dirStr empty.
                dirStr = "&dir=" + direction.toInt();
            default:
                break;
        }
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getSpeedTableURL) + handle + "&sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=1&cmd=1&fc=1";
                // Of all unit types, only field commander units add the direction parameter.
                urlString += dirStr;
                urlString += "&uid=" + uid;
                urlString += "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                // Precision link units select 10 here, while the other types select 1.
                urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=10&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case TRACKER_SP_UNIT_TYPE:
                // Tracker SP has no break, but default only breaks, so the URL is kept.
                urlString = context.getString(R.string.getTKRSpeedTableURL) + serial + "&sel=1"; //Do Not need the command here
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
            default:
                break;
        }
        return urlString;
    }

    public void requestActiveEndgunTable() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + handle + "&eg_sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=1&cmd=1&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=1&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            // Other unit types return without sending any request.
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_ENDGUN_TABLE_REQUEST);
    }

    public void requestActiveEndgun2Table() {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + handle + "&eg_sel=1&cmd=1&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=1&cmd=1&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=1&cmd=1&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.CURRENT_ENDGUN_2_TABLE_REQUEST);
    }

    public void requestSpeedTable(int tableNum) {
        // Table numbers of 10 and above, and every Tracker SP unit, go to requestBigSpeedTable.
        // Below 10, only pivot point and field commander units send a request; other unit types
        // return without one.
        if (tableNum < 10 && !isTrackerSP()) {
            RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
            String urlString = "";

            String uid = app.userID;
            switch (unitType) {
                case PIVOT_POINT_UNIT_TYPE:
                    urlString = context.getString(R.string.getSpeedTableURL) + handle + "&sel=" + tableNum + "&cmd=0&fc=0";
                    urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                    break;
                case FIELD_COMMANDER_UNIT_TYPE:
                    urlString = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + tableNum + "&cmd=0&fc=1";
                    urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                    break;
                default:
                    return;
            }
            assignParametersFromRequest(urlString, RenraRenApplication.requestType.SPEED_TABLE_REQUEST);
        }
        else {
            requestBigSpeedTable(tableNum);
        }
    }

    public void requestEndgunTable(int tableNum, int endgunNum) {
        // Endgun numbers outside 1 to 4 fall back to endgun 1.
        switch (endgunNum) {
            case 1:
                requestEndgunTable(tableNum);
                break;
            case 2:
                requestEndgun2Table(tableNum);
                break;
            case 3:
                requestEndgun3Table(tableNum);
                break;
            case 4:
                requestEndgun4Table(tableNum);
                break;
            default:
                requestEndgunTable(tableNum); // Go default for 1 endgun
        }
    }

    public void requestEndgunTable(int tableNum) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + handle + "&eg_sel=" + tableNum + "&cmd=0&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgunTableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            // Only endgun 1 handles Commander VP units. They use their own URL with "sel" in place
            // of "eg_sel" and send no cmd or fc.
            case COMMANDER_VP_UNIT_TYPE:
                urlString = context.getString(R.string.getCVPEndgunTableURL) + serial + "&sel=" + tableNum;
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.ENDGUN_TABLE_REQUEST);
    }

    public void requestEndgun2Table(int tableNum) {
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        String urlString = "";

        String uid = app.userID;
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + handle + "&eg_sel=" + tableNum + "&cmd=0&fc=0";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=1";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            case PRECISION_LINK_UNIT_TYPE:
                urlString = context.getString(R.string.getEndgun2TableURL) + serial + "&eg_sel=" + tableNum + "&cmd=0&fc=2";
                urlString += "&uid=" + uid + "&d=" + app.getUNIXTimeString();
                break;
            default:
                return;
        }
        assignParametersFromRequest(urlString,RenraRenApplication.requestType.ENDGUN_2_TABLE_REQUEST);
    }

    public void requestTable(PivotTable thisTable) {
        requestTable(thisTable,null);
    }

    /**
     * clSerial is read only for VFD tables; the single-argument overload passes null.
     */
    public void requestTable(PivotTable thisTable, String clSerial) {
        int tableNum = thisTable.index;
        RenraRenApplication app = (RenraRenApplication)context.getApplicationContext();
        switch (thisTable.type) {
            case PIVOT_TABLE_ENDGUN:
                // Every branch here chooses between the new and the old API per unit type.
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 1);
                }
                else {
                    requestEndgunTable(tableNum, 1);
                }


                break;
            case PIVOT_TABLE_ENDGUN_2:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 2);
                }
                else {
                    requestEndgunTable(tableNum,2);
                }
                break;
            case PIVOT_TABLE_ENDGUN_3:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 3);
                }
                else {
                    requestEndgunTable(tableNum,3);
                }
                break;
            case PIVOT_TABLE_ENDGUN_4:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPIEndgunTable(tableNum, 4);
                }
                else {
                    requestEndgunTable(tableNum,4);
                }
                break;
            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:
                if (app.useNewAPI(unitType, -1)) {
                    requestNewAPISpeedTable(tableNum);
                }
                else {
                    requestSpeedTable(tableNum);
                }
                break;
            case PIVOT_TABLE_VFD:
                requestNewAPIVFDTable(tableNum, clSerial);
                break;
            // Aux tables are requested only for precision link units; other types do nothing.
            case PIVOT_TABLE_AUXILIARY:
                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // This cast holds only if every unit typed PRECISION_LINK is a PrecisionLink
                    // instance. Otherwise it throws ClassCastException.
                    PrecisionLink thisLink = (PrecisionLink)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisLink.requestNewAPIAuxiliaryTables();
                    } else {
                        // The old API asks for the aux table of this table's direction. The new
                        // API call takes no direction.
                        thisLink.requestAuxTablesWithDirection(thisTable.direction);
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_1:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                    unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both Commander VP and Icon Link units must be CommanderVP instances, or this
                    // cast throws.
                    CommanderVP thisCVP = (CommanderVP)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisCVP.requestNewAPIAuxTable(thisTable.index, 1);
                    }
                    else {
                        thisCVP.requestAuxTable(thisTable.index, 1);
                    }
                }
                break;
            case PIVOT_TABLE_AUX_RELAY_2:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                        unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    CommanderVP thisCVP = (CommanderVP)this;
                    if (app.useNewAPI(unitType, -1)) {
                        thisCVP.requestNewAPIAuxTable(thisTable.index, 2);
                    }
                    else {
                        thisCVP.requestAuxTable(thisTable.index, 2);
                    }
                }
                break;
        }
    }

    @Override
    public ArrayList<Runnable> getCriticalRequests()
    {
        RenraRenApplication application = (RenraRenApplication) context.getApplicationContext();

        // clear the requests arrays
        requests = new ArrayList<>();
        // These reset the unit's request fields. The list filled and returned below is a separate
        // local with the same name, so the field stays empty.
        completedRequests = new ArrayList<>();

        ArrayList<Runnable> requests = new ArrayList<>();
        // With the new API, only the fast reading is requested. With the old API, main config
        // comes first, then the fast reading, then the long reading for everything except
        // Precision Link and Tracker SP.
        if(application.useNewAPI(unitType, -1))
        {
            requests.add(new RenraRenApplication.FastReadingRequestTask(this));
        }
        else
        {
            requests.add(new RenraRenApplication.MainConfigRequestTask(this));
            requests.add(new RenraRenApplication.FastReadingRequestTask(this));
            if(!isPrecisionLink() && !isTrackerSP())
            {
                requests.add(new RenraRenApplication.LongReadingRequestTask(this));
            }
        }
        return requests;
    }

    @Override
    public ArrayList<Runnable> getBasicRequests()
    {
        RenraRenApplication application = (RenraRenApplication) context.getApplicationContext();
        // Basic requests extend the critical list, so critical tasks always run first. This call
        // also resets the request fields.
        ArrayList<Runnable> requests = getCriticalRequests();
        if(!application.useNewAPI(unitType, -1))
        {
            requests.add(new RenraRenApplication.FiveCmdsRequestTask(this));
            requests.add(new RenraRenApplication.TimedCmdsRequestTask(this));
            requests.add(new RenraRenApplication.NotesRequestTask(this));
            requests.add(new RenraRenApplication.CurrentSpeedTableRequestTask(this));
            requests.add(new RenraRenApplication.CurrentEndgunTableRequestTask(this));
            requests.add(new RenraRenApplication.CurrentEndgun2TableRequestTask(this));
            if(isPrecisionLink())
            {
                // This relies on isPrecisionLink() meaning the object is a PrecisionLink;
                // otherwise the cast throws ClassCastException.
                PrecisionLink link = (PrecisionLink) this;
                requests.add(new RenraRenApplication.AuxTablesRequestTask(link));
            }
        }
		return requests;
    }


    /**
     * Request Big Speed Table
     * @param selNum int
     **/
    public void requestBigSpeedTable(int selNum)
    {
        // Unit types without a case return with no request made.
        String url = "";
        String uid = ((RenraRenApplication)context.getApplicationContext()).userID;
        switch(unitType)
        {
            case PIVOT_POINT_UNIT_TYPE:
                // A Pivot Point is addressed by handle and the others by serial. The fc value of
                // 0, 1 or 2 tells the shared speed-table URL which kind of unit is asking.
                url = context.getString(R.string.getSpeedTableURL) + handle + "&sel=" + selNum + "&fc=0&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case FIELD_COMMANDER_UNIT_TYPE:
                url = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + selNum + "&fc=1&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case PRECISION_LINK_UNIT_TYPE:
                url = context.getString(R.string.getSpeedTableURL) + serial + "&sel=" + selNum + "&fc=2&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case TRACKER_SP_UNIT_TYPE:
                url = context.getString(R.string.getTKRSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case COMMANDER_VP_UNIT_TYPE:
                url = context.getString(R.string.getCVPSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            case ICON_LINK_UNIT_TYPE:
                url = context.getString(R.string.getIconSpeedTableURL) + serial + "&sel=" + selNum + "&uid=" + uid + "&d=" + RenraRenApplication.getUNIXTimeString(); break;
            default:
                return;
        }
        assignParametersFromRequest(url, RenraRenApplication.requestType.BIG_SPEED_TABLE_REQUEST);
    }

    @Override
    public void assignParametersFromXML(String response, RenraRenApplication.requestType requestType)
    {
        switch(requestType)
        {
            case LONG_READING_REQUEST:
            case FIVE_CMDS_REQUEST:
            case TIMED_CMDS_REQUEST:
            case CURRENT_SPEED_TABLE_REQUEST:
            case CURRENT_ENDGUN_TABLE_REQUEST:
            case CURRENT_ENDGUN_2_TABLE_REQUEST:
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
            case ENDGUN_3_TABLE_REQUEST:
            case ENDGUN_4_TABLE_REQUEST:
            case SEND_TABLE_REQUEST:
            case SEND_LATERAL_COORDS_REQUEST:
                // A null response returns before the broadcast step, so listeners get no notice.
                if(response == null)
                    return ;
                // Only LONG_READING_REQUEST is handled inside this branch. Any other type routed
                // here assigns nothing but still reaches the broadcast step.
                if (RenraRenApplication.requestType.shouldParseWithParentTags(requestType, unitType))
                {
                    HashMap<String, String> properties = parseWithParentTags(response);
                    switch(requestType)
                    {
                        case LONG_READING_REQUEST:
                            tempLongReadingValues = properties;
                            // if it's not a new reading we can just stop here
                            String hasNewReading = getValueForSubstringKey(tempLongReadingValues, context.getString(R.string.kNewReading));
                            // Only the exact texts "NO" and "No" mark a stale reading; "no" or any
                            // other value counts as new. The break leaves only the inner switch,
                            // so the long-reading broadcast below is still sent.
                            if(hasNewReading != null) {
                                if (hasNewReading.equals("NO") || hasNewReading.equals("No")) {
                                    this.hasNewReading = false;
                                    break;
                                }
                            }
                            this.hasNewReading = true;
                            // There are some properties in the Long Reading that are worth updating in the fast reading intermittently
                            if(isPivotPoint() || isFieldCommander())
                            {
                                assignLoadControlProperties(tempLongReadingValues);
                            }
                            if(isFieldCommander())
                            {
                                FieldCommander fc = (FieldCommander) this;
                                fc.assignCrashZoneArray(tempLongReadingValues);
                            }
                            // assign the properties from the hash map
                            Object[] keys = tempLongReadingValues.keySet().toArray();
                            for (int i = 0; i < keys.length; i++)
                            {
                                String key = (String) keys[i];
                                String value = tempLongReadingValues.get(key);
                                // Keys that leave nothing after their parent tags are removed are
                                // skipped.
                                String parsedKey = removeParentTagsFromKey(key);
                                if(parsedKey != null)
                                {
                                    assignLongReadingElement(parsedKey, value);
                                }
                            }
                            // The travel distance is worked out only while it is still 0, so the
                            // first non-circle long reading sets it.
                            if(lateral != RenraRenApplication.lateralType.CIRCLE && travelDistance == 0)
                                calculateTravelDistance();
                            break;
                    }
                }
                else
                {
                    if (RenraRenApplication.requestType.shouldGetDocument(requestType))
                    {
                        // A document that fails to parse also returns here without any broadcast.
                        Document document = XMLParser.getDomElement(response);
                        if (document != null)
                        {
                            switch (requestType)
                            {
                                case FIVE_CMDS_REQUEST:
                                    assignFiveCmds(document.getDocumentElement());
                                    break;
                                case TIMED_CMDS_REQUEST:
                                    assignTimedCmds(document.getDocumentElement());
                                    break;
                                case CURRENT_SPEED_TABLE_REQUEST:
                                    assignSpeedTable(document.getDocumentElement(), true);
                                    break;
                                case CURRENT_ENDGUN_TABLE_REQUEST:
                                    assignEndgunTable(document.getDocumentElement(), true);
                                    break;
                                case CURRENT_ENDGUN_2_TABLE_REQUEST:
                                    assignEndgun2Table(document.getDocumentElement(), true);
                                    break;
                                case SPEED_TABLE_REQUEST:
                                case BIG_SPEED_TABLE_REQUEST:
                                    SpeedTable table = assignSpeedTable(document.getDocumentElement(), false);
                                    ((RenraRenApplication) context.getApplicationContext()).currentTable = table;
                                    break;
                                case ENDGUN_TABLE_REQUEST:
                                    assignEndgunTable(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_2_TABLE_REQUEST:
                                    assignEndgun2Table(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_3_TABLE_REQUEST:
                                    assignEndgun3Table(document.getDocumentElement(), false);
                                    break;
                                case ENDGUN_4_TABLE_REQUEST:
                                    assignEndgun4Table(document.getDocumentElement(), false);
                                    break;
                                case SEND_TABLE_REQUEST:
                                    assignSendTableResponse(document.getDocumentElement());
                                    break;
                            }
                        }
                        else
                        {
                            System.out.println("The document was null for " + requestType.toString());
                            return;
                        }
                    }
                    else
                    {
                        // Only LONG_READING_REQUEST stores anything on this path; other types are
                        // parsed and then dropped. Values are added to the existing
                        // tempLongReadingValues without clearing it first.
                        try
                        {
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            XmlPullParser parser = factory.newPullParser();
                            parser.setInput(new StringReader(response));
                            int parserEvent = parser.getEventType();
                            while (parserEvent != XmlPullParser.END_DOCUMENT)
                            {
                                if (parserEvent == XmlPullParser.START_TAG)
                                {
                                    String key = parser.getName();
                                    String value = "";
                                    try
                                    {
                                        // nextText() throws when the tag contains child elements,
                                        // so container tags get an empty value. On success it
                                        // stops at the end tag, and next() moves past it.
                                        value = parser.nextText().trim();
                                    } catch (Exception e)
                                    {
                                        // Keep the value empty when the tag holds no plain text
                                    }
                                    switch (requestType)
                                    {
                                        case LONG_READING_REQUEST:
                                            tempLongReadingValues.put(key, value);
                                            assignLongReadingElement(key, value);
                                            break;
                                    }
                                }
                                parserEvent = parser.next();
                            }
                        } catch (XmlPullParserException e)
                        {
                            // A parse failure only stops the parsing loop; the method still goes
                            // on to send the broadcast.
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                super.assignParametersFromXML(response, requestType);
                break;
        }

        // This runs for every request type, including those passed to the superclass.
        // FAST_READING_REQUEST never broadcasts.
        Intent intent = null;
        switch(requestType)
        {
            case FAST_READING_REQUEST:
                if(hasNewReading)
                {
                    assignStatus();
                    if(isPrecisionLink())
                    {
                        ((PrecisionLink) this).assignFastReading();
                        setPermissions();
                    }
                    else if(isTrackerSP())
                    {
                        assignFastReading();
                    }
                    // Pivot Point and Field Commander are left out because they already took these
                    // values from the long reading.
                    if(unitType != RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE &&
                            unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE)
                    {
                        assignLoadControlProperties(tempFastReadingValues);
                    }
                }
                break;
            case LONG_READING_REQUEST:
                if(hasNewReading)
                {
                    // Commander VP and Icon Link do not load linked CLs. Every other type does.
                    if(unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                            unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE)
                    {
                        // do nothing
                    }
                    else
                    {
                        assignLinkedCLs();
                    }
                    setPermissions();
                }
                // This is sent even when hasNewReading is false.
                intent = new Intent(context.getString(R.string.kLongReadingBroadcast));
                break;
            case FIVE_CMDS_REQUEST:
                intent = new Intent(context.getString(R.string.kFiveCmdsBroadcast));
                break;
            case TIMED_CMDS_REQUEST:
                intent = new Intent(context.getString(R.string.kTimedCmdsBroadcast));
                break;
            case CURRENT_SPEED_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentSpeedTableBroadcast));
                break;
            case CURRENT_ENDGUN_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentEndgunTableBroadcast));
                break;
            case CURRENT_ENDGUN_2_TABLE_REQUEST:
                intent = new Intent(context.getString(R.string.kCurrentEndgun2TableBroadcast));
                break;
            case SPEED_TABLE_REQUEST:
            case BIG_SPEED_TABLE_REQUEST:
            case ENDGUN_TABLE_REQUEST:
            case ENDGUN_2_TABLE_REQUEST:
                // The endgun 3 and 4 tables and send-table replies send no broadcast.
                intent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                break;
        }

        if(intent != null)
        {
            // These extras let receivers tell which unit the broadcast belongs to.
            intent.putExtra("groupNumber", groupNumber);
            intent.putExtra("identifier", identifier);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Assigns parameters from a JSON request feed
     * @param requestString String
     * @param requestType RenraRenApplication.requestType
     * **/
    @Override
    public void assignJSONParametersFromRequest(String requestString, RenraRenApplication.requestType requestType)
    {
        JSONObject jObject;

        Intent downloadedIntent = null;
        switch(requestType)
        {
            case NEW_API_SPEED_TABLE_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                // The table is assigned, and the broadcast sent, only when the key is present and
                // not JSON null.
                if(!jObject.isNull(context.getString(R.string.kPCSpeed)))
                {
                    JSONObject speedObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kPCSpeed));
                    assignNewAPISpeedTable(speedObject, false);
                    downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                }
                break;
            case NEW_API_ENDGUN_TABLE_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                if(!jObject.isNull(context.getString(R.string.kPCEndgun)))
                {
                    JSONObject endgunObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kPCEndgun));
                    assignNewAPIEndgunTable(endgunObject, false);
                    downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
                }
                break;
            case NEW_API_WATER_ALLOTMENT_DATA_REQUEST:
                jObject = JSONParser.getJSONFromUrl(requestString, context);
                assignNewAPIWaterAllotment(jObject);
                // The water allotment broadcast is sent no matter what the JSON held.
                downloadedIntent = new Intent(context.getString(R.string.kWaterAllotmentDownloadedBroadcast));
                break;
            default:
                super.assignJSONParametersFromRequest(requestString, requestType);
                break;
        }

        if(downloadedIntent != null)
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(downloadedIntent);
        }
    }

    public void assignJSONParametersFromRequest(String requestString, RenraRenApplication.requestType requestType, String serial)
    {
        // This overload differs only for VFD tables, which need the serial passed to
        // assignNewAPIVFDTable. Every other type falls through to the two-argument version.
        if (requestType != RenraRenApplication.requestType.NEW_API_VFD_TABLE_REQUEST)
        {
            assignJSONParametersFromRequest(requestString, requestType);
        }
        else
        {
            JSONObject jObject = JSONParser.getJSONFromUrl(requestString, context);
            Intent downloadedIntent = null;
            if (!jObject.isNull(context.getString(R.string.kVFD)))
            {
                JSONObject vfdObject = ParseTool.parseJSONObject(jObject, context.getString(R.string.kVFD));
                assignNewAPIVFDTable(vfdObject, false, serial, linkedCLs);
                downloadedIntent = new Intent(context.getString(R.string.kTableDownloadedBroadcast));
            }
            if (downloadedIntent != null)
            {
                LocalBroadcastManager.getInstance(context).sendBroadcast(downloadedIntent);
            }
        }
    }

    /**
     * Assigns an element from the fast reading data for the unit
     * @param key String
     * @param value String
     * **/
    @Override
    public boolean assignFastReadingElement(String key, String value)
    {
        // The new-reading flag is checked before the superclass, so the superclass never sees this
        // key.
        if(key.equals(context.getString(R.string.kNewReading)))
        {
            if(value.equals("NO") || value.equals("No"))
            {
                hasNewReading = false;
            }
            else
            {
                hasNewReading = true;
            }
        }
        else if(super.assignFastReadingElement(key, value))
        {
            return true;
        }
        else if(key.equals(context.getString(R.string.kAngle)))
        {
            try
            {
                double newAngle = Double.parseDouble(value);
                // Only 0 to 360 inclusive counts as a real angle. A reading of 400 leaves
                // pivotAngle 0 and errorAngle 400. Text that won't parse gives pivotAngle 0 and
                // errorAngle -1, where -1 means no error angle.
                if(newAngle >= 0 && newAngle <= 360)
                {
                    pivotAngle = newAngle;
                    errorAngle = -1;
                }
                else
                {
                    pivotAngle = 0;
                    errorAngle = newAngle;
                }
            }
            catch (NumberFormatException e)
            {
                pivotAngle = 0;
                errorAngle = -1;
            }
        }
        else if(key.equals(context.getString(R.string.kLength)))
        {
            try
            {
                // A value that won't parse keeps the previous length.
                pivotLength = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing if we got a bad value
            }
        }
        else if(key.equals(context.getString(R.string.kBehind)))
        {
            // Only "1" sets behind; any other value clears it.
            behind = value.equals("1");
        }
        else if(key.equals(context.getString(R.string.kEndgun)))
        {
            // The endgun is on for "2" or for ON, On or on; any other value means off.
            endgunState =  value.equals("2") || value.equals("ON") || value.equals("On") || value.equals("on");
        }
        else if(key.equals(context.getString(R.string.kDirection)))
        {
            int status = 0;
            // These three unit types send direction as text; the rest send it as an integer, and a
            // value that won't parse becomes status 0.
            if(isTrackerSP() || isCommanderVP() || isIconLink())
            {
                dir = RenraRenApplication.directionStatus.setStatus(value);
            }
            else
            {
                try {
                    status = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    // Do nothing
                }
                dir = RenraRenApplication.directionStatus.setStatus(status);
            }
            // lastDir always follows dir here.
            lastDir = dir;
        }
        else if(key.equals(context.getString(R.string.kPressure)))
        {
            try
            {
                pressureMV = Double.parseDouble(value);
                // Readings above 500 are stored as 0, so 612 becomes 0 while 500 is kept.
                if (pressureMV > 500)
                {
                    pressureMV = 0;
                }
                // Analog sensors are recomputed only for Pivot Point and Field Commander, and only
                // after a pressure value that parses.
                if(isPivotPoint() || isFieldCommander())
                {
                    assignAnalogSensors();
                }
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLateral)) || key.equals(context.getString(R.string.kFCLateral)))
        {
            int num;
            try
            {
                num = Integer.parseInt(value);
            } catch (NumberFormatException e)
            {
                // Do nothing
                num = 0;
            }
            // A lateral value that won't parse is treated as type 0.
            lateral = RenraRenApplication.lateralType.setType(num);
        }
        else if(key.equals(context.getString(R.string.kDutyCycle)))
        {
            try
            {
                pivotSpeed = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kMinAngle)))
        {
            try
            {
                min_angle = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kMaxAngle)))
        {
            try
            {
                max_angle = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLastLat)))
        {
            try
            {
                last_lat = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kLastLon)))
        {
            try
            {
                last_lng = Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Do nothing
            }
        }
        else if(key.startsWith(context.getString(R.string.kLatLong)))
        {
            try
            {
                // The key is split on the kLatLong prefix, and the text after it is the 1-based
                // corner number. For example, prefix + "3" writes cornerCoords[2]. The value must
                // read "lat,lng". Only NumberFormatException is caught, so the number must be 1 to
                // 4 and the value must contain a comma.
                String[] parts = key.split(context.getString(R.string.kLatLong));
                int num = Integer.parseInt(parts[1]);

                parts = value.split(",");
                double lat = Double.parseDouble(parts[0]);
                double lng = Double.parseDouble(parts[1]);
                Location location = cornerCoords[num-1];
                location.setLatitude(lat);
                location.setLongitude(lng);

                // The corner array is reordered after every single corner update, not once after
                // all four have arrived.
                if(isFieldCommander())
                {
                    reorderCornerCoordsAndDefineFlags(cornerCoords);
                }
                else
                {
                    reorderCornerCoords(cornerCoords);
                }
            }
            catch (NumberFormatException e)
            {
                // do nothing
            }
        }
        else if(key.equals(context.getString(R.string.kWfpFlag)))
        {
            // Only "1" sets the flag.
            wfpFlag = value.equals("1");
        }
        else
        {
            // Returning false tells the caller this key was not handled here.
            return false;
        }
        return true;
    }

	@Override
	public boolean assignLongReadingElement(String element, String value) {

		// This runs before the base class, so the base class never sees kNewReading. Only "NO" or
		// "No" clear the flag; any other text, including empty, sets it.
		if (element.equals(context.getString(R.string.kNewReading))) {
			if (value.equals("NO") || value.equals("No")) {
				hasNewReading = false;
			} else {
				hasNewReading = true;
			}
			return true;
		}

		if (super.assignLongReadingElement(element, value)) {
			return true;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);

		if (element.equals(context.getString(R.string.kVersion))) {
			try {
				this.version = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCalculatingRate))) {
			// The flag is stored, but the element is still reported as not consumed
			if (value.equals("0")) {
				isCalculatingRate = false;
			} else {
				isCalculatingRate = true;
			}
		} else if (element.equals(context.getString(R.string.kAcreInches))) {
			try {
				this.acreInches = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSimDirStart))) {
			try {
				this.sim_dir_start = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSharedCtl))) {
			try {
				this.shared_ctl = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kStopAtAngle))) {
			// Field Commander units consume this element without storing it. A negative or
			// unparsable angle clears the angle to 0 and disables stopping at it.
			if (this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				try {
					double tempDouble = Double.parseDouble(value);
					if (tempDouble < 0) {
						this.stopAtAngle = 0;
						this.stopAngleEnabled = false;
					} else {
						this.stopAtAngle = tempDouble;
						this.stopAngleEnabled = true;
					}
				} catch (NumberFormatException e) {
					this.stopAtAngle = 0;
					this.stopAngleEnabled = false;
				}
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCurrDistance))) {
			try {
				this.currDistance = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kTravelDistance))) {
			try {
				this.travelDistance = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kFullRevTime))) {
			try {
				this.fullRevTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kRemRevTime))) {
			try {
				this.remainingRevTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kTimeToSIS))) {
			try {
				this.timeToSIS = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCycleTime))) {
			try {
				this.currentCycleTime = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kCycle))) {
			currentCycle = value;
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2Flag))) {
			try {
				RenraRenApplication app = (RenraRenApplication)this.context.getApplicationContext();
				int tempType = Integer.parseInt(value);
				// If the control type is pump, the alias becomes the pump title. A later
				// kEndgun2Name element in the same report then replaces it, so the final alias
				// depends on element order.
				this.relay2.controlType = RenraRenApplication.relayControlType.assignRelayControlType(tempType, app.useNewAPI(unitType, -1));
				if (this.relay2.controlType != RenraRenApplication.relayControlType.RELAY_CONTROL_NONE) {
					this.relay2.disabledFlag = false;
					if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
						this.relay2.alias = context.getString(R.string.pump_control_title);
					}
				}
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2Name))) {
			try {
				this.relay2.alias = value;
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kEndgun2State))) {
			try {
				// Only "1" turns the relay on. endgun2State always mirrors relay2.state.
				if (value.equals("1")) {
					this.relay2.state = true;
				} else {
					this.relay2.state = false;
				}
				this.endgun2State = this.relay2.state;
			} catch (NumberFormatException e) {
				return true;
			}
			return true;
		} else if (element.equals(context.getString(R.string.kSpeedOverride))) {
			if (value.equals("1")) {
				this.underSpeedOverride = true;
			 } else {
				this.underSpeedOverride = false;
			}
			return true;
		} else if (element.startsWith("cl") || element.equals(context.getString(R.string.kNumLinkedCLs))) {
			tempLinkedCLValues.put(element, value);
			return true;
		}

		return false;
	}

	/**
	 * Rebuilds timedCommands from scratch out of num entries, using the keys cmd_numN, idN, timeN,
	 * typeN and daysN for N from 0 to num-1. A missing or bad num leaves the list empty.
	 */
	public void assignTimedCmds(Element report) {

		// Refresh the date variables
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);
		startDate = null;
		stopDate = null;

		String startCmd = XMLParser.getValue(report, "cmd_num0").trim();
		String stopCmd = XMLParser.getValue(report, "cmd_num1").trim();
		String startCmdTime = XMLParser.getValue(report, "time0").trim();
		String stopCmdTime = XMLParser.getValue(report, "time1").trim();

		timedCommands = new ArrayList<TimedCommand>();

		int numCmds = 0;
		try {
			numCmds = Integer.parseInt(XMLParser.getValue(report, "num").trim());
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < numCmds; i++) {
			String myCmd = XMLParser.getValue(report, "cmd_num" + i).trim();
			if (myCmd == null) {	// This shouldn't happen
				continue;
			}

			TimedCommand cmd = new TimedCommand();

			String idString = "id" + i;
			// A missing or bad id becomes 0.
			int tempID = 0;
			try {
				tempID = Integer.parseInt(XMLParser.getValue(report, idString).trim());
			} catch (NumberFormatException e) {
			}

			String tempTimeString = XMLParser.getValue(report, "time" + i).trim();

			String freqString = "type" + i;
			// Any number other than FREQUENCY_ALWAYS's value means run once. An unparsable type
			// leaves the frequency as constructed.
			try {
				int freqFlag = Integer.parseInt(XMLParser.getValue(report, freqString).trim());
				if (freqFlag == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
			} catch (NumberFormatException e) {
			}

			String daysString = "days" + i;
			cmd.days = 0;
			try {
				cmd.days = Integer.parseInt(XMLParser.getValue(report, daysString).trim());
			} catch (NumberFormatException e) {
			}

			if (myCmd.contains("Start") || myCmd.contains("Stop")) {
				cmd.identifier = tempID;

				// "Start" is tested before "Stop", so text containing both becomes a start
				// command. Matching is case-sensitive here, unlike the start-side variant.
				if (myCmd.contains("Start")) {
					cmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;
					// Wait-for-pressure is set only for a Field Commander at version 38 or later
					// whose command text contains "WFP".
					if (isFieldCommander() && version >= 38 && myCmd.contains("WFP")) {			// Wait for pressure
						cmd.waitForPressure = true;
					}

				} else {
					cmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;
				}

				try {
					Date checkDate = sdf.parse(tempTimeString);

					Date currTime = new Date();

					// A future time is kept as sent. A past one-time command is dropped, and a
					// past repeating command is moved to its next execution time. An unparsable
					// time drops the command.
					if (checkDate.after(currTime)) {
						cmd.time = checkDate;
						timedCommands.add(cmd);
					} else if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
						cmd.time = getNextExecutionTimeForCommand(cmd);
						timedCommands.add(cmd);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Same parsing as assignTimedCmds, but it also accepts upper-case START and STOP, and it reads
	 * the start side from direction and wetness words in the command text.
	 */
	public RenraRenApplication.startSideType assignTimedCmdsWithStartSide(Element report) {

		// Refresh the date variables
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
		sdf.setTimeZone(timezone);
		startDate = null;
		stopDate = null;

		String startCmd = XMLParser.getValue(report, "cmd_num0").trim();
		String stopCmd = XMLParser.getValue(report, "cmd_num1").trim();
		String startCmdTime = XMLParser.getValue(report, "time0").trim();
		String stopCmdTime = XMLParser.getValue(report, "time1").trim();

		RenraRenApplication.startSideType tempStartSide = RenraRenApplication.startSideType.FORWARD_DRY;

		timedCommands = new ArrayList<TimedCommand>();

		int numCmds = 0;
		try {
			numCmds = Integer.parseInt(XMLParser.getValue(report, "num").trim());
		} catch (NumberFormatException e) {
		}

		for (int i = 0; i < numCmds; i++) {
			String myCmd = XMLParser.getValue(report, "cmd_num" + i).trim();
			if (myCmd == null) {	// This shouldn't happen
				continue;
			}

			TimedCommand cmd = new TimedCommand();

			String idString = "id" + i;
			int tempID = 0;
			try {
				tempID = Integer.parseInt(XMLParser.getValue(report, idString).trim());
			} catch (NumberFormatException e) {
			}

			String tempTimeString = XMLParser.getValue(report, "time" + i).trim();

			String freqString = "type" + i;
			try {
				int freqFlag = Integer.parseInt(XMLParser.getValue(report, freqString).trim());
				if (freqFlag == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS.toInt()) {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS;
				} else {
					cmd.frequency = RenraRenApplication.commandFrequency.FREQUENCY_ONCE;
				}
			} catch (NumberFormatException e) {
			}

			String daysString = "days" + i;
			cmd.days = 0;
			try {
				cmd.days = Integer.parseInt(XMLParser.getValue(report, daysString).trim());
			} catch (NumberFormatException e) {
			}

			if (myCmd.contains("Start") || myCmd.contains("START")) {
				cmd.identifier = tempID;
				cmd.type = RenraRenApplication.pendingCommandType.PC_START_NOW;

				cmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;

				boolean fwd = false, rev = false, dry = false, wet = false;
				if (myCmd.contains("FWD") || myCmd.contains("Fwd") || myCmd.contains("FORWARD") || myCmd.contains("Forward")) {
					fwd = true;
				}
				if (myCmd.contains("REV") || myCmd.contains("Rev") || myCmd.contains("REVERSE") || myCmd.contains("Reverse")) {
					rev = true;
				}
				if (myCmd.contains("DRY") || myCmd.contains("Dry")) {
					dry = true;
				}
				if (myCmd.contains("WET") || myCmd.contains("Wet")) {
					wet = true;
				}

				// The checks run in this order, so text naming both directions with "Dry" becomes
				// FORWARD_DRY. Text with no direction or no dry/wet marker keeps the FORWARD_DRY
				// default.
				if (fwd && dry) {
					cmd.startSide = RenraRenApplication.startSideType.FORWARD_DRY;
				} else if (rev && dry) {
					cmd.startSide = RenraRenApplication.startSideType.REVERSE_DRY;
				} else if (fwd && wet) {
					cmd.startSide = RenraRenApplication.startSideType.FORWARD_WET;
				} else if (rev && wet) {
					cmd.startSide = RenraRenApplication.startSideType.REVERSE_WET;
				}

			} else if (myCmd.contains("Stop") || myCmd.contains("STOP")) {
				cmd.identifier = tempID;
				cmd.type = RenraRenApplication.pendingCommandType.PC_STOP_NOW;

			} else {	// myCmd wasn't Start or Stop
				// Commands that are neither start nor stop are skipped before their time is
				// parsed.
				continue;
			}

			if (tempTimeString != null) {
				try {
					Date checkDate = sdf.parse(tempTimeString);

					Date currTime = new Date();

					if (checkDate.after(currTime)) {
						cmd.time = checkDate;
						timedCommands.add(cmd);
					} else if (cmd.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ALWAYS) {
						cmd.time = getNextExecutionTimeForCommand(cmd);
						timedCommands.add(cmd);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return tempStartSide;
	}

	public SpeedTable assignSpeedTable(Element report, boolean isActiveTable) {

		// The speed table array is built lazily from the first report that needs it.
		if (speedTables == null) {

			initSpeedTables(report);

		}

		int speedSelection = 0;
		try {
			speedSelection = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kSpeedSelection)));
		} catch (NumberFormatException e) {
			speedSelection = 0;
		}

		int sizeFlag = 0;
		try {
			sizeFlag = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kSize)));
		} catch (NumberFormatException e) {
			sizeFlag = 0;
		}

		// For laterals this forces the active table to 4 unless the selection is 4 or 6, but the
		// assignment to activeSpeedTable further down overwrites it whenever that later condition
		// holds. So the forced 4 only sticks for an active Tracker SP table that does not use
		// tables.
		if (lateral != RenraRenApplication.lateralType.CIRCLE) {
			if (speedSelection != 4 && speedSelection != 6) {
				if (isActiveTable) {
					activeSpeedTable = 4;
				}
			}
		}

		int size = 0;

		switch (unitType) {
		case PIVOT_POINT_UNIT_TYPE:
			// A selection of 10 or more uses the big table size.
			if (speedSelection >= 10) {
				size = RenraRenApplication.PIVOT_POINT_BIG_SPEED_TABLE_SIZE;
			} else {
				size = RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
			}

			break;
		case FIELD_COMMANDER_UNIT_TYPE:
			if (speedSelection >= 10) {
				size = RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE;
			} else {
				size = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
			}

			break;
		case PRECISION_LINK_UNIT_TYPE:
			size = RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
			break;
		case TRACKER_SP_UNIT_TYPE:
			// Tracker SP takes its size from kSize only when the value lies between the big and
			// the maximum big sizes, inclusive. Anything else falls back to the big size.
			if (sizeFlag >= RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE &&
					sizeFlag <= RenraRenApplication.TRACKER_SP_MAX_BIG_SPEED_TABLE_SIZE) {
				size = sizeFlag;
			} else {
				size = RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
			}
			break;
		default:
			size = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
			break;
		}

		SpeedTable tempTable = new SpeedTable(context, size, speedSelection);

		if (this.isTrackerSP()) {
			tempTable.name = context.getResources().getString(R.string.table) + " " + String.valueOf(speedSelection);
			tempTable.isEditable = true;
		}

		int dirFlag = 0;
		try {
			dirFlag = Integer.parseInt(XMLParser.getValue(report, context.getString(R.string.kDirection)));
		} catch (NumberFormatException e) {
			dirFlag = 0;
		}
		tempTable.direction = RenraRenApplication.directionStatus.setStatus(dirFlag);

		// Field Commander and ICON Link tables allow fractional speeds, but fractional angles only
		// on circles.
		if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || this.unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
			tempTable.hasFractionalSpeeds = true;
			if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
				tempTable.hasFractionalAngles = true;
			}
		}

		if (isActiveTable && (!isTrackerSP() || usesTables())) {

			this.activeSpeedTable = speedSelection;

			// Only forward or reverse updates a directional slot. Any other direction leaves both
			// slots as they were.
			if (this.hasDirectionalSpeedControl) {
				if (tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
					this.activeFwdSpeedTable = speedSelection;
				} else if (tempTable.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
					this.activeRevSpeedTable = speedSelection;
				}
			}
		}

		// Tracker SP tables always have a base rate. Other units have one only when the flag reads
		// exactly "1".
		if (isTrackerSP()) {
			tempTable.hasBaseRate = true;
		} else if (XMLParser.getValue(report, context.getString(R.string.kBaseRateFlag)).equals("1")) {
			tempTable.hasBaseRate = true;
		}

		if (isPrecisionLink()) {
			if (tempTable.hasBaseRate) {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
			} else {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE;
			}
		} else if (isTrackerSP()) {

			tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;

		} else {
			// The speed-rate type needs flow rate, hours and pivot length all nonzero. If any is
			// zero, the table stays speed-only and no rates are derived in the loop below.
			if (this.flowRate != 0 && this.fullHr != 0 && this.pivotLength != 0) {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE;
			} else {
				tempTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED;
			}
		}

		for (int i = 0; i < size; i++) {

			String startTag = "start" + i;
			String stopTag = "stop" + i;
			String speedTag = "speed" + i;
			String baseTag = "base" + i;

			// Tracker SP rows carry their value under "inchesN" instead of "speedN".
			if (this.isTrackerSP()) {
				speedTag = "inches" + i;
			}

			try {
				// Each row i reads its own keys, so for i = 3 the keys are start3, stop3, base3
				// and either speed3 or inches3. A missing or bad value becomes 0.
				tempTable.starts[i] = Double.parseDouble(XMLParser.getValue(report, startTag));
			} catch (NumberFormatException e) {
				tempTable.starts[i] = 0;
			}
			try {
				tempTable.stops[i] = Double.parseDouble(XMLParser.getValue(report, stopTag));
			} catch (NumberFormatException e) {
				tempTable.stops[i] = 0;
			}
			try {
				tempTable.bases[i] = Double.parseDouble(XMLParser.getValue(report, baseTag));
			} catch (NumberFormatException e) {
				tempTable.bases[i] = 0;
			}

			// Precision Link tables, and Tracker SP tables other than selection 7, are
			// rate-driven: the rate is read and the speed derived from it. All other tables read
			// the speed, and derive a rate only for PIVOT_TABLE_SPEED_RATE.
			if (isPrecisionLink() || (isTrackerSP() && speedSelection != 7)) {
				try {
					tempTable.rates[i] = Double.parseDouble(XMLParser.getValue(report, speedTag));
				} catch (NumberFormatException e) {
					tempTable.rates[i] = 0;
				}

				tempTable.speeds[i] = getSpeedForRate(tempTable.rates[i]);
			} else {
				try {
					tempTable.speeds[i] = Double.parseDouble(XMLParser.getValue(report, speedTag));
				} catch (NumberFormatException e) {
					tempTable.speeds[i] = 0;
				}

				if (tempTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED_RATE) {
					tempTable.rates[i] = getRateForSpeed(tempTable.speeds[i]);	// calculate the rate when there is a flow and hours present
				}
			}
		}

		// An unparsable base rate leaves the table's value as constructed.
		try {
			tempTable.currentBaseRate = Double.parseDouble(XMLParser.getValue(report, context.getString(R.string.kBaseRate)));
		} catch (NumberFormatException e) {
		}

		// Table names arrive Base64-encoded; a value under the "n0." key overrides the prefixed one
		if (tempTable.canEditName() || this.isTrackerSP()) {
			String tempTableName = XMLParser.getValue(report, context.getString(R.string.kNamePrefix) + String.valueOf(speedSelection));

			// An empty name or invalid Base64 leaves the name unchanged. Decoded bytes are turned
			// into text with the platform default charset.
			if (tempTableName != null && !tempTableName.equals("")) {
				try {
					tempTable.name = new String(Base64.decode(tempTableName, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
				}
			}

			String tempTableNameWN = XMLParser.getValue(report, "n0." + speedSelection);
			if (tempTableNameWN != null && !tempTableNameWN.equals("")) {
				try {
					tempTable.name = new String(Base64.decode(tempTableNameWN, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
				}
			}
		}

		updateSpeedTableArray(tempTable);

		return tempTable;
	}

    @Override
    public boolean assignMainConfigElement(String key, String value) {
        // The superclass gets the first chance at each key. Only keys it does not claim reach the
        // checks below.
        if(super.assignMainConfigElement(key,value)) return true;

        if (key.equals(context.getString(R.string.kEndgunLength))) { //Endgun Length
            // A value that fails to parse leaves the old field value, but the key still counts as
            // handled.
            try{ endgunLength = Double.parseDouble(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kFullHour))) { //FH
            try{ fullHr = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kFullMinute))) { //FH Minute value
            try{ fullMin = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kZeroPSI))) { //Zero PSI value
            try{ zpsi = Double.parseDouble(value); } catch (NumberFormatException e) {}
            return true;
        }

        if (key.equals(context.getString(R.string.kGallonsPerMin))) { //Flow Rate in GPM
            // Flow rate is parsed as an integer, so a value like "12.5" fails and keeps the
            // previous rate.
            try{ flowRate = Integer.parseInt(value); } catch (NumberFormatException e) {}
            return true;
        }

        return false;

    }

    public void assignCrashZoneArray(HashMap<String,String> theXMLTree) {
        //Read in from XML Data

        String hasCZString = getValueForSubstringKey(theXMLTree,context.getString(R.string.kHasCrashZones));
        // Only "1" turns crash zones on.
        if (hasCZString.equals("1")) hasCrashZones = true;
        else hasCrashZones = false;

        if (hasCrashZones) {

            int numCZ = 0;
            // A missing or non-numeric count gives zero zones, though the list is still cleared
            // below.
            try { numCZ = Integer.parseInt(getValueForSubstringKey(theXMLTree,context.getString(R.string.kNumCrashZones))); } catch(NumberFormatException |NullPointerException e) {}

            // The list is replaced, not appended to, so rereading rebuilds it. When hasCrashZones
            // is false this line is not reached and the old zones stay.
            crashZoneArray = new ArrayList<Location[]>();

            for (int i = 0; i < numCZ;i++) {
                String czStart = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashZoneStartPrefix) + Integer.toString(i));
                String czStop = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashZoneStopPrefix) + Integer.toString(i));
                String czBuddyStart = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashBuddyStartPrefix) + Integer.toString(i));
                String czBuddyStop = getValueForSubstringKey(theXMLTree,context.getString(R.string.kCrashBuddyStopPrefix) + Integer.toString(i));

                // A zone is kept only when all four corners are non-empty. Skipped indexes leave
                // no gap, so a position in crashZoneArray need not equal the zone number.
                if ((czStart != null) && (!czStart.equals("")) && (czStop != null) && (!czStop.equals("")) &&
                    (czBuddyStart != null) && (!czBuddyStart.equals("")) && (czBuddyStop != null) && (!czBuddyStop.equals(""))) {

                    // Each corner is read as "lat,lon", with latitude before the comma.
                    double czStartLat = Double.parseDouble(czStart.split(",")[0]);
                    double czStartLon = Double.parseDouble(czStart.split(",")[1]);

                    double czStopLat = Double.parseDouble(czStop.split(",")[0]);
                    double czStopLon = Double.parseDouble(czStop.split(",")[1]);

                    double czBuddyStartLat = Double.parseDouble(czBuddyStart.split(",")[0]);
                    double czBuddyStartLon = Double.parseDouble(czBuddyStart.split(",")[1]);

                    double czBuddyStopLat = Double.parseDouble(czBuddyStop.split(",")[0]);
                    double czBuddyStopLon = Double.parseDouble(czBuddyStop.split(",")[1]);

                    Location tempLocation1 = new Location("");
                    tempLocation1.setLatitude(czStartLat);
                    tempLocation1.setLongitude(czStartLon);

                    Location tempLocation2 = new Location("");
                    tempLocation2.setLatitude(czStopLat);
                    tempLocation2.setLongitude(czStopLon);

                    Location tempLocation3 = new Location("");
                    tempLocation3.setLatitude(czBuddyStartLat);
                    tempLocation3.setLongitude(czBuddyStartLon);

                    Location tempLocation4 = new Location("");
                    tempLocation4.setLatitude(czBuddyStopLat);
                    tempLocation4.setLongitude(czBuddyStopLon);

                    // Before reordering, the corners are in the order start, stop, buddy start,
                    // buddy stop.
                    Location[] newZone = {tempLocation1,tempLocation2,tempLocation3,tempLocation4};

                    // The return value is not used, so any reordering must happen inside newZone
                    // itself.
                    reorderCornerCoords(newZone);

                    crashZoneArray.add(newZone);
                }
            }
        }
    }

    /**
     * Builds one endgun table from doc and stores it with updateEndgunTableArray. When activeTable
     * is true the selection number becomes activeEndgunTable. Otherwise the new table becomes the
     * application's currentTable.
     */
    public void assignEndgunTable(Element doc, boolean activeTable) {
        // The table array is set up on the first call only.
        if (endgunTables == null) {
            initEndgunTables(doc);
        }

        int num = 0;

        try {
            // A missing or bad selection makes this table number 0.
            num = Integer.parseInt(XMLParser.getValue(doc,context.getString(R.string.kEndgunSelection)));
        } catch (NumberFormatException e) {}

        if (activeTable) {
            activeEndgunTable = num;
        }

        int tblSize = 0;

        // Unit types not listed use the field commander table size.
        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                tblSize = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
                break;
            case PRECISION_LINK_UNIT_TYPE:
                tblSize = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
                break;
            default:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE; //Standard
                break;
        }

        EndgunTable newEGTable = new EndgunTable(this.context, tblSize,num);
        newEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;

        // Fractional angles are used only for field commander units on circle laterals.
        if ((unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
            newEGTable.hasFractionalAngles = true;
        }

        for (int i = 0; i < tblSize; i++) {
            //A bad start or stop value clears both
            try {
                // Keys are not prefixed and run from start0/stop0 to one below tblSize. With a
                // size of 4, start0 through start3 are read.
                newEGTable.starts[i] = Double.parseDouble(XMLParser.getValue(doc, "start" + i ));
                newEGTable.stops[i] = Double.parseDouble(XMLParser.getValue(doc, "stop" + i ));
            }
            catch (NumberFormatException e) {
                newEGTable.starts[i] = 0;
                newEGTable.stops[i] = 0;
            }
        }

        //Read in the table name, if the table allows naming
        String tableNameKey = context.getString(R.string.kNamePrefix) + num;

        if (newEGTable.canEditName()) {
            String valueFromXML = XMLParser.getValue(doc, tableNameKey);

            if ((valueFromXML != null) && (!valueFromXML.equals(""))) {
                try {
                    // Base64 text that does not decode leaves the table's default name.
                    newEGTable.name = new String(Base64.decode(valueFromXML, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {}
            }
        }

        updateEndgunTableArray(newEGTable);

        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newEGTable;
        }
    }

    /**
     * Same steps as assignEndgunTable, but for the second endgun: the PIVOT_TABLE_ENDGUN_2 type,
     * endgun2Tables and activeEndgun2Table.
     */
    public void assignEndgun2Table(Element doc, boolean activeTable) {
        if (endgun2Tables == null) {
            initEndgun2Tables(doc);
        }

        int num = 0;

        try {
            num = Integer.parseInt(XMLParser.getValue(doc,context.getString(R.string.kEndgunSelection)));
        } catch (NumberFormatException e) {}

        if (activeTable) {
            activeEndgun2Table = num;
        }

        int tblSize = 0;

        switch (unitType) {
            case PIVOT_POINT_UNIT_TYPE:
                tblSize = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
                break;
            case PRECISION_LINK_UNIT_TYPE:
                tblSize = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
                break;
            default:
                tblSize = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE; //Standard
                break;
        }

        EndgunTable newEGTable = new EndgunTable(this.context, tblSize,num);
        newEGTable.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;

        if ((unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) && (lateral == RenraRenApplication.lateralType.CIRCLE)) {
            newEGTable.hasFractionalAngles = true;
        }

        for (int i = 0; i < tblSize; i++) {
            //A bad start or stop value clears both
            try {
                newEGTable.starts[i] = Double.parseDouble(XMLParser.getValue(doc, "start" + i ));
                newEGTable.stops[i] = Double.parseDouble(XMLParser.getValue(doc, "stop" + i ));
            }
            catch (NumberFormatException e) {
                newEGTable.starts[i] = 0;
                newEGTable.stops[i] = 0;
            }
        }

        //Read in the table name, if the table allows naming
        String tableNameKey = context.getString(R.string.kNamePrefix) + num;

        if (newEGTable.canEditName()) {
            String valueFromXML = XMLParser.getValue(doc, tableNameKey);

            if ((valueFromXML != null) && (!valueFromXML.equals(""))) {
                try {
                    newEGTable.name = new String(Base64.decode(valueFromXML, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {}
            }
        }

        updateEndgun2TableArray(newEGTable);

        if (!activeTable) {
            ((RenraRenApplication) context.getApplicationContext()).currentTable = newEGTable;
        }
    }

    /**
     * Turns the flat key/value pairs buffered in tempLinkedCLValues into linkedCLs, keyed by each
     * CL's serial.
     */
    public void assignLinkedCLs() {

        int numLinkedCLs = 0;

        // A missing count makes parseInt(null) throw NumberFormatException, which leaves zero CLs.
        try { numLinkedCLs = Integer.parseInt(tempLinkedCLValues.get(context.getString(R.string.kNumLinkedCLs))); }
        catch (NumberFormatException e) {}

        for (int i = 1; i <= numLinkedCLs; i++) { //Starts at 1 because the linked CL uses one-based counting

            // Entries without a serial are skipped, because the serial is the key stored in
            // linkedCLs.
            if (tempLinkedCLValues.containsKey("cl" + i + "serial")) {
                String curSerial = tempLinkedCLValues.get("cl" + i + "serial");
                String curName = tempLinkedCLValues.get("cl" + i + "alias");

                ArrayList<Object> curLinkedArray = new ArrayList<Object>();
                curLinkedArray.add(curName); //First Position is Name

                // Relays are numbered 1 to 4, and relayNum keeps that one-based number.
                for (int r = 1; r <= 4; r++) {
                    if (tempLinkedCLValues.containsKey("cl" + i + "r" + r + "alias")) {

                        String relAlias = tempLinkedCLValues.get("cl" + i + "r" + r + "alias");
                        String tempDisableFlag = tempLinkedCLValues.get("cl" + i + "r" + r + "disable");
                        String tempMomentaryFlag = tempLinkedCLValues.get("cl" + i + "r" + r + "mo");
                        int tempCommandFlag = 0;
                        // A missing or non-numeric selector falls back to command type 0.
                        try { tempCommandFlag = Integer.parseInt(tempLinkedCLValues.get("cl" + i + "r" + r + "sel")); }
                        catch (NumberFormatException |NullPointerException e) {}

                        Relay newRelay = new Relay();
                        newRelay.alias = relAlias;
                        // Only the exact string "1" sets a flag. Any other value clears it.
                        newRelay.disabledFlag = ("1".equals(tempDisableFlag));
                        newRelay.momentaryFlag = ("1".equals(tempMomentaryFlag));
                        newRelay.commandType = RenraRenApplication.relayCommandType.assignRelayCommandType(tempCommandFlag);
                        newRelay.relayNum = r;//One-based
                        newRelay.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER;

                        curLinkedArray.add(newRelay);
                    }
                }

                // Index 0 holds the alias and the rest are Relay objects. A CL with no relay
                // aliases is not stored at all.
                if (curLinkedArray.size() > 1) { //If this object has something in it besides the name...
                    linkedCLs.put(curSerial, curLinkedArray);
                }
            }
        }

        // The buffer is always replaced, even when the count was zero, so keys from one parse
        // never leak into the next.
        tempLinkedCLValues = new LinkedHashMap<String, String>();
    }

    /**
     * Derives status from power and dir, so dir must be set before this is called. POWER_IDLE
     * gives IDLE. POWER_ON gives FWD or REV from dir, or ON if no direction. Any other power gives
     * OFF.
     */
    public void assignStatus() {
        //Turning ON/OFF
        switch (power)
        {

            case POWER_IDLE :
                status = RenraRenApplication.pivotStatus.IDLE;
                break;

            case POWER_ON :
                //Direction
                switch (dir)
                {
                    case DIRECTION_FORWARD :
                        status = RenraRenApplication.pivotStatus.FWD;
                        break;

                    case DIRECTION_REVERSE :
                        status = RenraRenApplication.pivotStatus.REV;
                        break;

                    default :
                        status = RenraRenApplication.pivotStatus.ON;
                        break;
                }

                break;

            default:
                status = RenraRenApplication.pivotStatus.OFF;
                break;
        }
    }

    public void assignSendTableResponse(Element doc) {
        //The 'table sent' has returned; it may have failed or succeeded

        System.out.println("Trying to assign the table response");
        // Stays -1 when the status is missing or not numeric. Only 1 counts as success.
        int basicTableReturn = -1;

        try {
            basicTableReturn = Integer.parseInt(XMLParser.getValue(doc, context.getString(R.string.kReturnedStatus)));
        }
        catch (NumberFormatException e) {}

        boolean returnedSuccess = (basicTableReturn == 1);

        if (returnedSuccess) {
            // A refresh is scheduled only on success, but the broadcast below goes out either way.
            scheduleCommandRefresh();
        }

        String errorCode = XMLParser.getValue(doc, context.getString(R.string.kErrorCode));

        System.out.println("Getting ready to send the table broadcast");
        Intent thisIntent = new Intent(context.getString(R.string.kTableSentBroadcast));
        thisIntent.putExtra("returned", basicTableReturn);
        thisIntent.putExtra("errorCode", errorCode);

        LocalBroadcastManager.getInstance(context).sendBroadcast(thisIntent);
    }

    //Timed Commands
    @Override
    public void sendTimedCommand(TimedCommand thisCommand, boolean clearing) {
        // Immediate commands go through a copy of this unit and return before any URL is built, so
        // clearing has no effect on them.
        if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
            //A special kind of command that's sent immediately
            PivotController immediateCopy = (PivotController) copy();
            immediateCopy.sendImmediateTimedCommand(thisCommand);
            return;
        }

        RenraRenApplication app = (RenraRenApplication) context.getApplicationContext(); //Shorthand
        String uid = app.userID;

        String url;
        // The new API identifies the user by name and adds a token at the end. The older URL sends
        // the user ID instead.
        if (app.useNewAPI(unitType,-1)) {
            url = context.getString(R.string.apiPath) + context.getString(R.string.sendNewAPICommandURL) + serial;
            url += "&username=" + Uri.encode(app.name);
        }
        else {
            url = context.getString(R.string.sendPendingCommandsURL) + serial;//This still takes a user ID
            url += "&uid=" + app.userID;
        }

        // Any command type other than PC_START_NOW builds a stop command.
        if (thisCommand.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
            url += "&start=1";
            if (clearing) {
                // Clearing sends only the identifier with timing 3. No time fields are added.
                url += "&start_timing=3&start_id=" + thisCommand.identifier;
            }
            else {
                // Times are read in the unit's timezone. If the command has no time, the current
                // time is used.
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) calendar.setTime(thisCommand.time);

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    url += "&start_timing=1";
                    // Calendar.MONTH is zero-based, so March gives 2 and is sent as start_m=3.
                    url += "&start_m=" + (calendar.get(Calendar.MONTH) + 1) + "&start_d=" + calendar.get(Calendar.DAY_OF_MONTH);
                    url += "&start_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&start_min=" + calendar.get(Calendar.MINUTE);
                }
                else {//Repeating
                    // Repeating commands send the hour, minute and days, but no date.
                    url += "&start_timing=2";
                    url += "&start_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&start_min=" + calendar.get(Calendar.MINUTE);
                    url += "&start_days=" + thisCommand.days;
                }

                // Unit types not listed add no direction or pump setting.
                switch (unitType) {
                    //Direction
                    case FIELD_COMMANDER_UNIT_TYPE:
                        // A direction is sent only if the unit supports a start direction. NONE
                        // sends nothing, and unlisted sides default to forward.
                        if (hasStartDir || (sim_dir_start > 0)) {

                            int dirToSend = -1;

                            switch(thisCommand.startSide) {
                                case FORWARD_DRY:
                                case FORWARD_WET:
                                case FORWARD_ONLY:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                    break;
                                case REVERSE_DRY:
                                case REVERSE_WET:
                                case REVERSE_ONLY:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
                                    break;
                                case NONE: //No direction sent
                                    break;
                                default:
                                    dirToSend = RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                    break;
                            }

                            if (dirToSend != -1) {
                                url += "&dir=" + dirToSend;
                            }
                        }

                        if ((version >= 38) && (thisCommand.waitForPressure)) { //w2cp needs version 38 or later
                            url += "&w2cp=1";
                        }

                        break;

                    case PRECISION_LINK_UNIT_TYPE:
                    case TRACKER_SP_UNIT_TYPE:
                    case COMMANDER_VP_UNIT_TYPE:
                    case ICON_LINK_UNIT_TYPE:
                        // For these units the start side sets both direction and pump: DRY gives
                        // pmp=0 and WET gives pmp=1. The *_ONLY sides set just one of the two, and
                        // unlisted sides send forward dry.
                        switch (thisCommand.startSide) {
                            case FORWARD_DRY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=0";
                                break;

                            case FORWARD_WET :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=1";
                                break;

                            case FORWARD_ONLY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt();
                                break;

                            case REVERSE_DRY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt() + "&pmp=0";
                                break;

                            case REVERSE_WET :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt() + "&pmp=1";
                                break;

                            case REVERSE_ONLY :
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_REVERSE.toInt();
                                break;

                            case NONE: //No direction or pump setting sent
                                break;

                            case DRY_ONLY :
                                url += "&pmp=0";
                                break;

                            case WET_ONLY :
                                url += "&pmp=1";
                                break;

                            default:
                                url += "&dir=" + RenraRenApplication.directionStatus.DIRECTION_FORWARD.toInt() + "&pmp=0";
                                break;
                        }
                        break;
                }

            }
        }
        else {
            url += "&stop=1";
            if (clearing) {
                url += "&stop_timing=3&stop_id=" + thisCommand.identifier;
            }
            else {
                Calendar calendar = Calendar.getInstance(timezone);
                if (thisCommand.time != null) calendar.setTime(thisCommand.time);

                if (thisCommand.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE) {
                    url += "&stop_timing=1";
                    url += "&stop_m=" + (calendar.get(Calendar.MONTH) + 1) + "&stop_d=" + calendar.get(Calendar.DAY_OF_MONTH);
                    url += "&stop_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + calendar.get(Calendar.MINUTE);
                }
                else {//Repeating
                    url += "&stop_timing=2";
                    url += "&stop_hr=" + calendar.get(Calendar.HOUR_OF_DAY) + "&stop_min=" + calendar.get(Calendar.MINUTE);
                    url += "&stop_days=" + thisCommand.days;
                }
            }
        }

        url += "&os=droid&v=1.25.41";

        if (app.useNewAPI(unitType,-1)) {
            // The token is appended only for the new API, after every other parameter.
            url += "&token=" + app.token;
            assignJSONParametersFromRequest(url, RenraRenApplication.requestType.SEND_NEW_API_COMMAND_REQUEST);
        }
        else {
            assignParametersFromRequest(url, RenraRenApplication.requestType.SEND_COMMAND_REQUEST);
        }

    }

    /**
     * Routing depends on the ordinal of the table type, so reordering or inserting pivotTableType
     * constants silently changes which sender runs. Ordinals 3 to 6 go to the endgun sender, 0, 1,
     * 2 and 8 to a speed sender, and 12 to the VFD sender. Every other ordinal is ignored.
     */
    public void sendTable(PivotTable table, boolean saveOnly) {
        //Dispatch on the table type's ordinal
        switch (table.type.ordinal()) {
            case 3:
            case 4:
            case 5:
            case 6:
                // The cast throws ClassCastException if the table's type ordinal does not match
                // its class.
                sendNewAPIEndgunTable(((EndgunTable) table), saveOnly);
                break;

            case 0:
            case 1:
            case 2:
            case 8:
                // Tracker SP units use the older speed table sender. All other units use the new
                // API sender.
                if (unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) { //SP
                    sendSpeedTable(((SpeedTable) table), saveOnly);
                }
                else {
                    sendNewAPISpeedTable((SpeedTable) table, saveOnly);
                }
                break;

            case 12:
                // saveOnly is not passed on, so VFD tables are handled the same whether saving or
                // sending.
                sendNewAPIVFDTable((VFDTable) table);
                break;

            default:
                break;
        }
    }

	
	public void sendBigSpeedTable(SpeedTable sTable,boolean noGo)
	{
		String comm = context.getString(R.string.sendBigSpeedTableURL) + serial;
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm += "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm += "&fc=1";
				// Field commanders only get dir from the switch when version is 35 or later.
				if (version >= 35)
				{
					comm += "&dir="+sTable.direction.toInt();
				}
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm += "&fc=2";
				comm += "&dir="+sTable.direction.toInt();
				break;
			default:
				break;
		}
		
		// Idle or unknown directions, and units without directional control, are sent as dir=0.
		if (hasDirectionalSpeedControl) {
			if (sTable.direction == RenraRenApplication.directionStatus.DIRECTION_IDLE || sTable.direction == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN) {
				comm += "&dir=0";
			} else {
				comm += "&dir="+sTable.direction.toInt();
			}
		} else {
			comm += "&dir=0";
		}
		
		// US symbols keep '.' as the decimal separator whatever the device locale. A ',' would
		// split values inside the comma-separated table.
		DecimalFormat decimalf2 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decimalf1 = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		DecimalFormat decimalf0 = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
		if (sTable.hasBaseRate) {
			comm += "&base=1&baseinches="+decimalf2.format(sTable.currentBaseRate);
		}
		comm += "&sel="+sTable.index;		
		if (!noGo)
			comm += "&send=1";
		// tbltry is a flat comma list of start,stop,value per entry, with no trailing comma.
		// Example: "0,90,50,90,180,100".
		comm += "&tbltry="; 
		
		DecimalFormat decimalStart = decimalf0;
		// Without fractional angles, values print with no decimals and DecimalFormat rounds
		// half-even, so 12.5 is sent as "12".
		if (sTable.hasFractionalAngles)
			decimalStart = decimalf1;
		
		DecimalFormat decimalSpeed = decimalf0;
		if (sTable.hasFractionalSpeeds)
			decimalSpeed = decimalf1;
		
		for(int i = 0; i < sTable.numEntries; i++)
		{
			comm += decimalStart.format(sTable.starts[i])+",";
			comm += decimalStart.format(sTable.stops[i])+",";
			// PrecisionLink units send each entry's rate with two decimals instead of its speed.
			if (isPrecisionLink()) {
				double thisRate = sTable.rates[i];
				if(i != sTable.numEntries - 1)
				{
					comm += decimalf2.format(thisRate)+",";
				}
				else
				{
					comm += decimalf2.format(thisRate);
				}				
			} else {
				double thisSpeed = sTable.speeds[i];
				if(i != sTable.numEntries - 1)
				{
					comm += decimalSpeed.format(thisSpeed)+",";
				}
				else
				{
					comm += decimalSpeed.format(thisSpeed);
				}
			}
		}
		
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_REQUEST);
		
	}
	
	/**
	 * Uses the table type to determine which API to use to send its name to the server
	 * 
	 * @param pt the table to send
	 */
	public void sendTableName(PivotTable pt) {
		// which API do we use?
		switch (pt.type) {
		// All four endgun table types share one request path. Table types not listed send nothing.
		case PIVOT_TABLE_ENDGUN:
		case PIVOT_TABLE_ENDGUN_2:
		case PIVOT_TABLE_ENDGUN_3:
		case PIVOT_TABLE_ENDGUN_4:
			sendNewAPIEndgunTableName((EndgunTable)pt);
			break;
		case PIVOT_TABLE_SPEED:
		case PIVOT_TABLE_BASE_RATE:
		case PIVOT_TABLE_RATE:
		case PIVOT_TABLE_SPEED_RATE:
			sendNewAPISpeedTableName((SpeedTable)pt);
			break;
		default:
			break;
		}
		
	}
	
	public void sendSpeedTableName(SpeedTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				// Pivot point units are addressed by handle, the others by serial. Any other unit
				// type leaves the prefix empty.
				comm = context.getString(R.string.sendSpeedNameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendSpeedNameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendSpeedNameURL) + serial + "&fc=2";
				break;
		}
		
		comm += "&spnum="+sTable.index;

		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		// Base64 output can contain '+', '/', '=' and, with DEFAULT, a trailing newline. These
		// must be percent-encoded before going into the query.
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		
		try {
			// ISO-8859-1 is a charset every Java runtime must support, and Base64 text is ASCII,
			// so the charset does not change the result.
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	
	
	
	
	
	
	public void sendEndgunTableName(EndgunTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgunNameURL) + serial + "&fc=2";
				break;
		}
		
		// Endgun names use egnum where speed tables use spnum.
		comm += "&egnum="+sTable.index;
		
		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		try {
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	public void sendEndgun2TableName(EndgunTable sTable)
	{
		String comm = "";
		switch (unitType)
		{
			case PIVOT_POINT_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + handle + "&fc=0";
				break;
			case FIELD_COMMANDER_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + serial + "&fc=1";
				break;
			case PRECISION_LINK_UNIT_TYPE:
				comm = context.getString(R.string.sendEndgun2NameURL) + serial + "&fc=2";
				break;
		}
		
		// This is the same as sendEndgunTableName except for the URL resource.
		comm += "&egnum="+sTable.index;
		
		String value = sTable.name;
		
		// Apply Base64 encoding to the table name
		byte[] bytes = value.getBytes();
		value = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
		// Apply URL encoding to the encoded name
		
		try {
			value = URLEncoder.encode(value, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		comm += "&n="+value;
		
		comm += "&d="+RenraRenApplication.getUNIXTimeString();
		comm += "&os=droid&v=1.25.41";
		
		this.assignParametersFromRequest(comm, RenraRenApplication.requestType.SEND_TABLE_NAME_REQUEST);
	}
	
	public void sendLateralCoords() {
		int pool_size = 10;
		int queue_size = 1000;

		BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(queue_size, true); //Bounded queue with fair access
		// The pool has 10 core threads, up to 20, and a queue of 1000. The five tasks fit in core
		// threads, so they may run at the same time.
		ThreadPoolExecutor tpe = new ThreadPoolExecutor(pool_size, pool_size * 2, 5, TimeUnit.SECONDS, q);
		
		List<Future<?>> corner_futures = new LinkedList<Future<?>>();
		
		//Clear all Coords first
		corner_futures.add(tpe.submit(new RenraRenApplication.SendClearLateralCoordinatesTask(this)));
        
		//Short pause between submissions
		try {
			// The sleep only spaces submissions; it does not make the clear task finish before the
			// corner tasks start.
			Thread.sleep(1);
		} catch (InterruptedException e1) {
		}
		
		//Send coords for each corner to server
		for (int x = 0; x < 4; x++) {
			// Corners are sent in array order NW, NE, SE, SW.
			corner_futures.add(tpe.submit(new RenraRenApplication.SendLateralCoordinateTask(this, cornerCoords[x].getLatitude(), cornerCoords[x].getLongitude())));
			
			//Short pause between submissions
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}
	
	
	/**
	 * Calculate the time to travel between 2 angles
	 * Uses the current direction, or the last direction when idle
	 *
	 * @param beginAngle Starting angle/location 0-360
	 * @param endAngle Ending angle/location 0-360
	 * @return the travel time between beginAngle and endAngle
	 */
	public double calculateTimeBetweenAngles(double beginAngle, double endAngle) {
		// When idle, lastDir is used so a stopped pivot still reports the time for its last travel
		// direction.
		return calculateTimeBetweenAngles(beginAngle, endAngle, dir == RenraRenApplication.directionStatus.DIRECTION_IDLE ? lastDir : dir);
	}
	
	private double calculateTimeBetweenAnglesForPrecisionLink(double beginAngle, double endAngle, RenraRenApplication.directionStatus dir, double ipm) {
		double time = 0.0;
		// assume 360 degrees
		if( lateral == RenraRenApplication.lateralType.CIRCLE ){
			boolean spd_control = true;
			
			// The first space-separated word of lastWheelTrack must parse as a number. Otherwise
			// parseDouble throws.
			String[] words = lastWheelTrack.split(" ");              
			double trackWidthInFeet = Double.parseDouble(words[0]);     // assumes ends in FEET
			// This is the circumference of a circle whose radius is that number, in inches.
			// Example: 100 gives 2 × 100 × π × 12 ≈ 7539.8.
			double trackDiameterInInches = 2 * trackWidthInFeet * Math.PI * 12;
			
			words = maxSpeed.split(" ");     
			// This is the cost of one 0.1-degree step at full output, since a turn has 3600 steps.
			// Example: 7539.8 / 100 / 3600 ≈ 0.0209.
			double minPerRevolution = trackDiameterInInches / Double.parseDouble(words[0])  / 3600.0;
			
			HashMap<Double,Double> outputTimeMultiplier = new HashMap<Double,Double>();
							
			
			SpeedTable sTable = getCurrentSpeedTableForDirection(dir);
			
			if (!hasSpeedControl || activeSpeedTable == 4)
				spd_control = false;
			
			if (sTable != null && sTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
				spd_control = false;
			
			if (spd_control) {
				if (sTable != null) {
					double i = 0;
					
					//Start the outputTimeMultiplier hashmap with 100% speed (1.0 multiplier) for all locations
					while(i < 360) {
						//Put all angles 0 thru 360 with an 100% output into the outputTimeMultiplier hashmap
						outputTimeMultiplier.put(Math.round((i * 10)) / 10.0, 1.0);
						i += 0.1;
					}
					
					//Loop 0 to numEntries
					for (int numEntries = 0; numEntries < sTable.numEntries; numEntries++) {
						double beginAngleOfCurrentOutput = sTable.starts[numEntries];
						double endAngleOfCurrentOutput = sTable.stops[numEntries];
						double currentOutput = sTable.speeds[numEntries];
						
						if (currentOutput == 0)
							continue;
						
						beginAngleOfCurrentOutput = Math.round((beginAngleOfCurrentOutput * 10)) / 10.0;
						endAngleOfCurrentOutput = Math.round((endAngleOfCurrentOutput * 10)) / 10.0;
						
						if(endAngleOfCurrentOutput == 359) {
							endAngleOfCurrentOutput = 360;
						}
						
						//Skip all zero settings as there is no valid value that we can default to
						if(beginAngleOfCurrentOutput == 0 && endAngleOfCurrentOutput == 0){
							continue;
						}
						
						if (currentOutput == 0) {
							currentOutput = 100;
						}
						
						// Here bounds are inclusive, so start == stop fills a single position.
						if(beginAngleOfCurrentOutput <= endAngleOfCurrentOutput) {
							//Startangle is less then or equal to Endangle so you do not roll across the 360 boundary for this current output
							double currentLocation = beginAngleOfCurrentOutput;
							while(currentLocation <= endAngleOfCurrentOutput) {
								//from the current location fill in the multiplier
								//Put all angles of this output with $currentOutput% output into the hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put(Math.round((currentLocation * 10)) / 10.0, currentOutput / 100);
								currentLocation += 0.1;
							}
						} else {
							//Startangle is greater then Endangle so you DO roll across the 360 boundary for this current output
							
							//Start the currentLocation at the beginAngleOfCurrentOutput and go until the end of the revolution
							double currentLocation = beginAngleOfCurrentOutput;
							while(currentLocation <= 360) {
								//from the current location fill in the multiplier
								//Put all angles with $currentOutput% output into the outputTimeMultiplier hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put(Math.round((currentLocation * 10)) / 10.0, currentOutput / 100);
								currentLocation += 0.1;
							}
							
							//Start the currentLocation at 0 and go until you get to the endAngleOfCurrentOutput
							currentLocation = 0.0;
							while(currentLocation <= endAngleOfCurrentOutput) {
								//from the current location fill in the multiplier
								//Put all angles with $currentOutput% output into the outputTimeMultiplier hashmap. Even what is already there, we want to overwrite it.
								outputTimeMultiplier.put(Math.round((currentLocation * 10)) / 10.0, currentOutput / 100);
								currentLocation += 0.1;
							}
							
						}
					}
					
					//Start at beginAngle, work with values until we get to endAngle adding together the time for each step
					if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						if (this.stopAngleEnabled) {
							if(beginAngle < endAngle) {
								double currentLocation = beginAngle;
								while(currentLocation < endAngle) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									if(outputTimeMultiplier.get(location) != 0) {
										// A step at multiplier m costs minPerRevolution / m. At
										// 0.5 output a step takes twice as long.
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							} else {
								//Rolls across 0/360 boundary
								
								//Start at beginAngle and go until the end of the revolution
								double currentLocation = beginAngle;
								while((Math.round((currentLocation * 10)) / 10.0) < 360) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != null && outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
								
								//Start at 0 and go till you get to the $endAngle
								currentLocation = 0;
								while((Math.round((currentLocation * 10)) / 10.0) < endAngle) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != null && outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							}
							
							
						}
					} else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
						if (this.stopAngleEnabled) {
							//If endAngle is less then beginAngle we do not rotate across the 360 boundary
							if(endAngle < beginAngle) {
								//Start at endAngle and go until you get to beginAngle
								double currentLocation = endAngle;
								while(currentLocation < beginAngle) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							} else {
								//Start at endAngle and go until you reach the 360 boundary
								double currentLocation = endAngle;
								while(currentLocation < 360) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
								
								//Start at 0 and go until we get to beginAngle
								currentLocation = 0;
								while(currentLocation < beginAngle) {
									double location = Math.round((currentLocation * 10)) / 10.0;
									//Add the time to rotate from $currentLocation to $currentLocation + .1
									if(outputTimeMultiplier.get(location) != 0) {
										time += (1.0 / (double)outputTimeMultiplier.get(location)) * minPerRevolution;
									}
									currentLocation += 0.1;
								}
							}
						}
					}
				}
			}
			else { // no speed control, or a zone VRI table
				if (this.stopAngleEnabled) {
					if (dir == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
						// begin >= end wraps forward, so equal angles count a full 360 degrees.
						if(beginAngle >= endAngle) {
							time = (360.0 - beginAngle) + endAngle;
						} else {
							time = endAngle - beginAngle;
						}
					} else if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
						if(beginAngle >= endAngle) {
							time = (beginAngle - endAngle);
						} else {
							time = (360.0 - endAngle) + beginAngle;
						}
					}
					
					//Convert the degrees travelled into the time for that part of the circumference
					time = (int)Math.round(trackDiameterInInches * (time / 360.0) / ipm);
				}
			}
			
			// The result is rounded to a whole number on both paths.
			time = (int)Math.round(time);
			
		}
		return time;
	}	
	
	/**
	 * Calculate the time to travel between 2 angles in a specified direction
	 *
	 * @param beginAngle Starting angle/location 0-360
	 * @param endAngle Ending angle/location 0-360
	 * @param dir movement direction
	 * @return the travel time between beginAngle and endAngle
	 */	
	public double calculateTimeBetweenAngles(double beginAngle, double endAngle, RenraRenApplication.directionStatus dir) {
		// Both idle means no known direction, so there is no travel time.
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE && lastDir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			return 0;
		if (dir == RenraRenApplication.directionStatus.DIRECTION_IDLE)
			dir = lastDir;
		
		double degp = 0.0;    //minutes per 0.1 degree at 100% speed
		double angle = 0.0;
		double ipm = 0;
		ArrayList<Double> angles = new ArrayList<Double>();
		ArrayList<Double> angle_stops = new ArrayList<Double>();
		
		if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
			ipm = ((PrecisionLink)this).ipm;
			// The PrecisionLink helper returns whole units, and this scales them by 60.
			return 60*calculateTimeBetweenAnglesForPrecisionLink(beginAngle, endAngle, dir, ipm);
		}
		
		HashMap <Double,Double> rateToChangeInDegreesTime = new HashMap<Double,Double>();
		
		// Clamp to 0..360 before rounding, so spans never start outside the map keys.
		beginAngle = Math.max(Math.min(beginAngle, 360), 0);
		endAngle = Math.max(Math.min(endAngle, 360), 0);
		
		// With no full-revolution time configured every step costs 0, so return early.
		if (fullHr == 0 && fullMin == 0)
			return 0D;
		
		// degp is minutes per 0.1-degree step at 100% speed. Example: fullHr=24, fullMin=0 gives
		// 86400 s / 60 = 1440 min per turn, / 3600 steps = 0.4 min per step.
		degp = ((double)fullHr * 3600.0 + (double)fullMin * 60.0) / 60.0 / 3600.0;
	
		beginAngle = Math.round((beginAngle * 10)) / 10.0;
		endAngle = Math.round((endAngle * 10)) / 10.0; 
		
		// determine angles array
		if (dir == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
			// Reverse travel is summed over the same degrees walked upward from endAngle. Only
			// direction order decides which arc is covered. 0 to 360 is taken as one full turn
			// instead of an empty wrap.
			if (beginAngle == 0 && endAngle == 360) {
				angles.add(beginAngle);
				angle_stops.add(endAngle);
			}
			else if (endAngle >= beginAngle) {
				angles.add(endAngle);
				angle_stops.add(360.0);
				angles.add(0.0);
				angle_stops.add(beginAngle);
			} else {
				angles.add(endAngle);
				angle_stops.add(beginAngle);
			}
		} else {
			// Forward with begin >= end wraps through 360, so equal angles count a full
			// revolution.
			if (beginAngle >= endAngle) {
				angles.add(beginAngle);
				angle_stops.add(360.0);
				angles.add(0.0);
				angle_stops.add(endAngle);
			} else {
				angles.add(beginAngle);
				angle_stops.add(endAngle);
			}
		}
		
		
		SpeedTable sTable = getCurrentSpeedTableForDirection(dir);
		
		boolean spd_control;
		spd_control = true;
		// activeSpeedTable 4 is always treated like having no speed control.
		if (!hasSpeedControl || activeSpeedTable == 4)
			spd_control = false;
		
		if (sTable != null && sTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI)
			spd_control = false;
		
		if (!spd_control) {
			/* 
			 * flat speed: every location runs at pivotSpeed
			 */
			if (pivotSpeed <= 0)
				return 0;
			
		    // this build a hashmap that allows access to time multiplier by deg/location
			double i = 0;
			while(i < 360) {
				//Put all angles 0 thru 360 with the pivotSpeed output into the rateToChangeInDegreesTime hashmap
				rateToChangeInDegreesTime.put(Math.round((i * 10)) / 10.0, degp * 100.0 / pivotSpeed);
				
				i += 0.1;
			}
		} else if (sTable != null) {
			double i = 0;
			while(i < 360) {
				//Put all angles 0 thru 360 with an 100% output into the rateToChangeInDegreesTime hashmap
				rateToChangeInDegreesTime.put(Math.round((i * 10)) / 10.0, degp);
				
				i += 0.1;
			}

		    // process all events in table
		    for (int numEntries = 0; numEntries < sTable.numEntries; numEntries++) {
				double beginAngleOfCurrentOutput = sTable.starts[numEntries];
				double endAngleOfCurrentOutput = sTable.stops[numEntries];
				double currentOutput = sTable.speeds[numEntries];
				
				beginAngleOfCurrentOutput = Math.round((beginAngleOfCurrentOutput * 10)) / 10.0;
				endAngleOfCurrentOutput = Math.round((endAngleOfCurrentOutput * 10)) / 10.0;
				
				// A stop of 359 is widened to 360 so the last degree before the boundary is
				// covered.
				if(endAngleOfCurrentOutput == 359) {
					endAngleOfCurrentOutput = 360;
				}
				
				//Skip all zero settings as there is no valid value that we can default to
				if(currentOutput == 0){
					continue;
				}
				
				//Skip all zero settings as there is no valid value that we can default to
				if(beginAngleOfCurrentOutput == 0 && endAngleOfCurrentOutput == 0){
					continue;
				}
				
				// The test is strict, so a nonzero entry with start == stop takes the wrap branch
				// and covers the whole circle.
				if(endAngleOfCurrentOutput > beginAngleOfCurrentOutput) {
				    // startangle is less then endangle so you do not roll across the 360 boundary for this current output
					double currentLocation = beginAngleOfCurrentOutput;
					// Entries fill [start, stop) and later entries overwrite earlier ones, so
					// overlapping ranges keep the last table value.
					while(currentLocation < endAngleOfCurrentOutput) {
					    // from the current location fill in the multiplier
						
						//Put all angles of this output with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put(Math.round((currentLocation * 10)) / 10.0, degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
				} else {
					// startangle is greater then endangle so you DO roll across the 360 boundary for this current output
				    // start the currentLocation at the beginAngleOfCurrentOutput and go until the end of the revolution
					double currentLocation = beginAngleOfCurrentOutput;
					
					while(currentLocation < 360) {
						//from the current location fill in the multiplier
						//Put all angles with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put(Math.round((currentLocation * 10)) / 10.0, degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
					
				    // start the currentLocation at 0 and go until you get to the endAngleOfCurrentOutput
					currentLocation = 0.0;
					while(currentLocation < endAngleOfCurrentOutput) {
					    // from the current location fill in the multiplier
						
						//Put all angles with $currentOutput% output into the rateToChangeInDegreesTime hashmap. Even what is already there, we want to overwrite it.
						rateToChangeInDegreesTime.put(Math.round((currentLocation * 10)) / 10.0, degp * 100.0 / currentOutput);
						
						currentLocation += 0.1;
					}
				}
		    }
		}
		    
		//Sum the time for each angle section
		double delta = 0;
		for (int j = 0; j < angles.size(); j++)
		{
			angle =  (double)(angles.get(j));
			
			// Adding 0.1 repeatedly drifts (e.g. 0.30000000000000004), so every position is
			// rounded to one decimal before it is compared or used as a map key. Otherwise lookups
			// miss the keys stored by the fill loops.
			while((Math.round((angle * 10)) / 10.0) < angle_stops.get(j))
			{
				double anglecc = Math.round((angle * 10)) / 10.0;
	        	// When speed control is on but no table is found, the map stays empty and the
	        	// result is 0.
	        	if (rateToChangeInDegreesTime.get(anglecc) != null)	    
	        		delta += rateToChangeInDegreesTime.get(anglecc).doubleValue();
		        
		        angle += 0.1;
			}			
		}
	    // delta is summed in minutes, so this returns seconds. Example: a 90-degree span at 100%
	    // with degp 0.4 gives 900 steps × 0.4 = 360 min, or 21600 s.
	    return delta * 60.0;
	}

    ///////////////////////////////
    // Public Accessor Methods //
    ///////////////////////////////

    /** Old implementation of calculateTimeBetweenAngles
     @param angle1 Starting angle
     @param angle2 Ending angle
     @param direction Travel direction
     @return Time in seconds to travel between angle1 and angle2 in direction.
     */

    public double calculateTimeBetweenAnglesOld(double angle1, double angle2, RenraRenApplication.directionStatus direction) {

        // Ensure valid input parameters…
        angle1 = Math.min(angle1, 360);
        // Clamping to 0-360 keeps the half-degree indexes within 0-720.
        angle1 = Math.max(angle1, 0);

        angle2 = Math.min(angle2, 360);
        angle2 = Math.max(angle2, 0);

        // Calculate time it take machine to go full circle at current speed

        if ((fullHr == 0) && (fullMin == 0)) {
            // With no full-circle time every range would be zero, so 0 means no estimate.
            return 0;
        }

        // Example: 20 hr 30 min gives 73800 s.
        double fullCircleTimeSeconds = fullHr * 60.0 * 60.0;
        fullCircleTimeSeconds += fullMin * 60.0;

        // Round these angles to nearest .5 degree to ensure even time distribution across all angle ranges
        angle1 = (double) Math.round(2.0 * angle1) / 2.0;
        // Example: 12.3 becomes 12.5 and 12.2 becomes 12.0, so every angle lands on a slot
        // boundary.
        angle2 = (double) Math.round(2.0 * angle2) / 2.0;

        // Define ranges
        ArrayList<Double> starts = new ArrayList<Double>();
        ArrayList<Double> stops = new ArrayList<Double>();

        // Seconds to travel half a degree at full speed
        double secondsPerDegree = fullCircleTimeSeconds / 720.0;

        // Calculate time based on direction

        if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

            // Reverse Range Maths

            if ((angle1 == 0) && (angle2 == 360)) {
                // Whole circle, just go
                starts.add(angle1);
                stops.add(angle2);
            } else {
                // Not whole circle, check if range crosses zero
                if (angle2 >= angle1) {
                    // Range crosses zero, break into two ranges
                    starts.add(angle2);
                    // Reverse travel where angle2 is at or above angle1 passes through zero.
                    // Example: reverse from 10 to 350 gives 350-360 plus 0-10, which is 20
                    // degrees. Equal angles give a full circle.
                    stops.add(360.0);
                    starts.add(0.0);
                    stops.add(angle1);
                } else {
                    //Doesn't cross zero, just build it
                    starts.add(angle2);
                    // Example: reverse from 90 to 30 covers 30-90.
                    stops.add(angle1);
                }
            }

        } else {

            // Forward (or Stop) Range Maths

            if (angle1 >= angle2) {
                // Range crosses zero, break into two ranges
                starts.add(angle1);
                // Forward, stop, idle and unknown all use this branch. Example: from 350 to 10
                // gives 350-360 plus 0-10. Equal angles count as a full circle, and 0 to 360 stays
                // a single range.
                stops.add(360.0);
                starts.add(0.0);
                stops.add(angle2);
            } else {
                //Doesn't cross zero, just build it
                starts.add(angle1);
                stops.add(angle2);
            }

        }

        // Get active speed and percent
        SpeedTable speedTable = getCurrentSpeedTableForDirection(direction);
        // Stays 0 when the table path applies but speedTable is null.
        double totalSeconds = 0;

        // Table-based timing needs speed control, an active table other than 4, 6 or 7, the VRI
        // flag on PrecisionLink units and a table that is not zone VRI. All other cases use the
        // single pivotSpeed below. The PrecisionLink cast is only reached when unitType matches,
        // because || short-circuits.
        if ((hasSpeedControl) && (activeSpeedTable != 4)
                && (activeSpeedTable != 6)
                && (activeSpeedTable != 7)
                && ((unitType != RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) || (((PrecisionLink) this).VRIFlag))
                && ((speedTable == null) || (speedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_ZONE_VRI))
                ) {

            // Variable rate: use the speeds from the speed table
            if (speedTable != null) {
                //okay, so we're doing this as a crap-shoot. Build an array, ideally of TIME to travel 0.5 degrees at a given speed
                ArrayList<Double> speedPointsInSeconds = new ArrayList<Double>();

                // Add all entries for 0.5 degrees as full speed/full time/whatever
                for (int ii = 0; ii < 720; ii++) {
                    // One slot per half degree, 720 in all, each starting at full-speed time.
                    // Example: 20 hr 30 min is 73800 s, so each slot starts at 102.5 s.
                    speedPointsInSeconds.add(secondsPerDegree);
                }

                // Override all the seconds with the seconds-per-degree for however much time at that speed
                for (int ii = 0; ii < speedTable.numEntries; ii++) {
                    double vriStart = speedTable.starts[ii];
                    double vriStop = speedTable.stops[ii];
                    double vriSpeed = speedTable.speeds[ii];

                    //Round these angles to nearest .5 degree to ensure even time distribution across all angle ranges
                    vriStart = (double) Math.round(2.0 * vriStart) / 2.0;
                    vriStop = (double) Math.round(2.0 * vriStop) / 2.0;

                    // Zero-speed entries are skipped so no slot becomes infinite, and an entry
                    // from 0 to 0 counts as unused.
                    if ((vriSpeed != 0) && ((vriStart != 0) || (vriStop != 0))) {
                        if (vriStop > vriStart) {
                            // Normal range in VRI table, put in array
                            for (int iii = (int) (vriStart * 2.0); iii < (int) (vriStop * 2.0); iii++) {
                                if (iii < speedPointsInSeconds.size()) {
                                    // Slot time grows as speed falls: at 50% a 102.5 s slot
                                    // becomes 205 s. The slot index is the angle times two, so an
                                    // entry from 10 to 20 degrees fills slots 20 through 39.
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                        } else {
                            // VRI crosses zero, handle it
                            for (int iii = (int) (vriStart * 2.0); iii < 720; iii++) {
                                // An entry whose stop is not above its start wraps through zero:
                                // 350 to 10 fills slots 700-719, then 0-19. Equal start and stop
                                // cover the whole circle.
                                if (iii < speedPointsInSeconds.size()) {
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                            for (int iii = 0; iii < (int) (vriStop * 2.0); iii++) {
                                if (iii < speedPointsInSeconds.size()) {
                                    speedPointsInSeconds.set(iii, secondsPerDegree / (vriSpeed / 100.0));
                                }
                            }
                        }
                    }
                }

                // At this point, we have built up an array with how long it takes for each 0.5 degree to run
                for (int iv = 0; iv < starts.size(); iv++) {
                    // Sums the slots of each range. Because angles are clamped to 360, the highest
                    // index read is 719. Example: a 350 to 360 range reads slots 700 to 719.
                    for (int ii = (int)(starts.get(iv) * 2); ii < (int)(stops.get(iv) * 2); ii++) {
                        totalSeconds += speedPointsInSeconds.get(ii);
                    }
                }
            }
        } else {
            // Unknown speed (-1) or zero returns 0 instead of dividing by zero or giving a
            // negative time.
            if (pivotSpeed <= 0) {
                return 0;
            }
            for (int i = 0; i < starts.size(); i++) {

                // Compute angle range and the time it takes at the current speed
                double start = starts.get(i);
                double stop = stops.get(i);
                double crazyGlueCircleMath = 360.0;
                double rangeAsDecimal = (stop - start) / crazyGlueCircleMath;
                // Fraction of the circle times full-circle time, scaled by speed percent. Example:
                // 90 degrees at 50% with 73800 s is 0.25 × 147600 = 36900 s.
                double timeInSeconds = rangeAsDecimal * (fullCircleTimeSeconds / (pivotSpeed / 100.0));

                totalSeconds += timeInSeconds;
            }
        }

        return totalSeconds;

    }

    /**
     * Return a string of the time in hours and minutes between pivot locations.
     *
     * @return Time between locations string in the format of "x hr y min"
     */
    public String getTimeBetweenAnglesString(double angle1, double angle2, RenraRenApplication.directionStatus direction) {

        String output = "-- " + context.getString(R.string.hour_abbreviation) + " -- " + context.getString(R.string.minute_abbreviation);

        double timeInSeconds = calculateTimeBetweenAngles(angle1, angle2, direction);

        // NaN, zero and negative times keep the "-- hr -- min" placeholder.
        if (!Double.isNaN(timeInSeconds) && (timeInSeconds > 0)) {

            //convert time to hours and minutes.
            double hour = Math.floor(timeInSeconds / 3600);

            // Minutes are rounded, so 3599 s gives 0 hr 60 min, which is corrected below to 1 hr 0
            // min.
            double minute = Math.round((timeInSeconds - 3600 * hour) / 60);

            if (minute == 60) {
                hour++;
                minute = 0;
            }

            DecimalFormat format = new DecimalFormat("#,##0");

            output = format.format(hour) + " ";
            output += context.getString(R.string.hour_abbreviation);
            output += " ";
            output += format.format(minute) + " " + context.getString(R.string.minute_abbreviation);

        }

        return output;

    }

    /**
     * Return integer that is representative of minutes left until next start command is scheduled
     *
     * @return Integer minutes until start
     */
    public int getMinutesUntilNextStartCommand() {

        Date newDate = null;

        for (int i = 0; i < timedCommands.size(); i++) {

            TimedCommand tc = timedCommands.get(i);

            // Keeps the earliest next execution among start-now commands only.
            if (tc.type == RenraRenApplication.pendingCommandType.PC_START_NOW) {
                //get the next execution date
                if (newDate == null) {
                    //first one
                    newDate = getNextExecutionTimeForCommand(tc);
                } else {
                    //none-first. Check for time.
                    if (getNextExecutionTimeForCommand(tc).before(newDate)) {
                        // Check date less than from date
                        newDate = getNextExecutionTimeForCommand(tc);
                    }
                }
            }

        }

        if (newDate == null) {
            return 0;
        }

        Date cd = new Date();
        long difTime = newDate.getTime() - cd.getTime();
        // Truncates toward zero: 119999 ms gives 1 minute, and a time already past gives zero or a
        // negative count. 0 is also returned when no command exists.
        return (int) TimeUnit.MILLISECONDS.toMinutes(difTime);
    }

    /**
     * Return integer that is representative of minutes left until next stop
     * command is scheduled
     *
     * @return Integer minutes until stop
     */
    public int getMinutesUntilNextStopCommand() {

        Date newDate = null;

        for (int i = 0; i < timedCommands.size(); i++) {

            TimedCommand tc = timedCommands.get(i);

            // Keeps the earliest next execution among stop-now commands only.
            if (tc.type == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
                //get the next execution date
                if (newDate == null) {
                    //first one
                    newDate = getNextExecutionTimeForCommand(tc);
                } else {
                    //none-first. Check for time.
                    if (getNextExecutionTimeForCommand(tc).before(newDate)) {
                        // Check date less than from date
                        newDate = getNextExecutionTimeForCommand(tc);
                    }
                }
            }

        }

        if (newDate == null) {
            return 0;
        }

        Date cd = new Date();
        long difTime = newDate.getTime() - cd.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(difTime);
    }

    /**
     * Return integer that is representative of minutes left until stop in the
     * engine is reached, or 0 if SIS is not on/valid
     *
     * @return Integer minutes until stop in angle is reached
     */
    public int getMinutesUntilSIS() {

        // A stopAtAngle of -1 means no stop angle is set.
        if ((stopAngleEnabled) && (stopAtAngle != -1) && (this.hasValidPivotAngle())) {
            //get time between pivot Position
            double timeBetween = calculateTimeBetweenAngles(pivotAngle, stopAtAngle);
            // Seconds are truncated to whole minutes: 119 s gives 1.
            return (int) (timeBetween / 60);
        }

        return 0;
    }

    /**
     * Return integer that is representative of minutes left until the next
     * timed stop or the stop in angle in the engine, whichever is sooner
     *
     * @return Integer minutes until stop
     */
    public int getMinutesUntilNextStopEvent() {

        int minutesUntilStop = getMinutesUntilNextStopCommand();

        int minutesUntilSIS = getMinutesUntilSIS();

        if (minutesUntilSIS != 0 && (minutesUntilStop == 0 || minutesUntilSIS < minutesUntilStop)) {
            return minutesUntilSIS;
        }
        return minutesUntilStop;

    }

    /**
     * Indicates whether the pivot is currently moving.
     *
     * @return True if pivot is moving, false otherwise
     */
    public boolean isMoving() {
        // Running statuses count as moving only while behind is false.
        return (((status == RenraRenApplication.pivotStatus.ON) || (status == RenraRenApplication.pivotStatus.FWD) || (status == RenraRenApplication.pivotStatus.REV)) && (!this.behind));
    }

    /**
     * Returns the direction of the pivot. This is unlike "getDir()" in that it
     * will remember the last known state of the pivot's direction.
     *
     * @return Current or last known direction of pivot
     */
    public RenraRenApplication.directionStatus getDirectionForDisplay() {

        // Idle and unknown fall back to lastDir, so the display keeps the last real direction.
        if ((dir == RenraRenApplication.directionStatus.DIRECTION_IDLE) || (dir == RenraRenApplication.directionStatus.DIRECTION_UNKNOWN)) {
            //return "dir" that was last known
            return lastDir;
        } else {
            //return the newly known dir
            return dir;
        }

    }

    /**
     * Gets a human readable string of the pivot's speed as a percent.
     *
     * @return Human readable string of pivot's speed
     */
    public String getSpeedString() {

        DecimalFormat format = new DecimalFormat("#,##0");

        // DecimalFormat rounds half-even to a whole percent: 12.5 gives "12%".
        return format.format(pivotSpeed) + "%";
    }

    /**
     * Gets a human readable string of the rate of application.
     *
     * @return Human readable string of application
     */
    public String getRateString() {

        if (isCalculatingRate) {
            return context.getString(R.string.calculating_message);
        }

        // Get Unit Symbol
        String symbol = "\"";
        // Metric shows the millimetre symbol; otherwise the inch mark is used.
        if (shouldDisplayMetricUnits()) {
            symbol = RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER.toString(context);
        }

        //now, make sure significant digits are respected
        DecimalFormat format = new DecimalFormat("#,##0");
        DecimalFormat format2 = new DecimalFormat("#,##0.0");
        DecimalFormat format3 = new DecimalFormat("#,##0.00");

        // Fewer decimals as the value grows: 123.4 gives "123", 12.34 gives "12.3", 1.234 gives
        // "1.23".
        if (this.getAcreInches() >= 100) {
            return format.format(this.getAcreInches()) + symbol;
        } else if (this.getAcreInches() >= 10) {
            return format2.format(this.getAcreInches()) + symbol;

        } else {
            return format3.format(this.getAcreInches()) + symbol;
        }
    }

    /**
     * Gets a human readable string of the current pressure at the pivot.
     * Utilizes unit preferences.
     *
     * @return Human readable string of pivot's current pressure
     */
    public String getPressureString() {
        return getPressureString(this.getPressure());
    }

    /**
     * Returns a string of the pivot angle
     *
     * @return String representation of Pivot's angle, or N/A if in error
     */
    public String getPivotAngleString() {

        // Any errorAngle other than -1 hides the angle.
        if (errorAngle != -1) {
            return "N/A";
        }

        DecimalFormat format = new DecimalFormat("#,##0");
        DecimalFormat format2 = new DecimalFormat("#,##0.0");

        // The listed unit types show one decimal; all others show whole degrees. Placing default
        // first does not change which case matches.
        switch (unitType) {

            default:
                return format.format(pivotAngle) + " " + '\u00B0';
            case FIELD_COMMANDER_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
                return format2.format(pivotAngle) + " " + '\u00B0';

        }
    }

    /**
     * Returns a BOOL indicating if pivot angle data is set
     *
     * @return True if there is a valid pivot angle, false otherwise
     */
    public boolean hasValidPivotAngle() {

        boolean valid = (pivotAngle >= 0) && (errorAngle == -1);

        //if this is a circle, need to adjust so we don't add an extra degree
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Circles cap at 360; other lateral types have only the lower bound.
            return valid && (pivotAngle <= 360);
        }

        return valid;
    }

    /**
     * Gets a reference to the currently active speed table for the pivot.
     *
     * @return SpeedTable object referencing currently active speed table
     */
    public SpeedTable getCurrentSpeedTable() {

        if ((hasSpeedControl) && (speedTables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < speedTables.length; i++) {

                SpeedTable st = speedTables[i];

                // Auxiliary tables are never matched by index here.
                if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    continue;
                }   //skip speed tables that are "Auxiliary" types.

                // Matches the table's index field, not its array position.
                if (st.index == activeSpeedTable) {
                    return st;
                }

                // Without grid VRI, active table 7 is served by table 6, and 9 by table 8 below.
                if ((!hasVRIisGrid) && (st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && (st.index == 6) && (activeSpeedTable == 7)) {
                    return st;
                }

                if ((!hasVRIisGrid) && (st.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) && (st.index == 8) && (activeSpeedTable == 9)) {
                    return st;
                }

            }

            // With no match, the first entry is returned whatever its type, so the array must hold
            // at least one table.
            return speedTables[0];

        } else {
            //create dummy table

            return new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
        }
    }

    /**
     * Gets the currently active speed table for a direction
     *
     * @param direction Direction to check
     * @return Active speed table
     */
    public SpeedTable getCurrentSpeedTableForDirection(RenraRenApplication.directionStatus direction) {

        if ((hasSpeedControl) && (speedTables != null)) {

            // Grid VRI with flat rate not selected ignores direction.
            if ((hasVRIisGrid) && (isFlatRateSelected() == false)) {

                return getCurrentSpeedTable();

            } else if (direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {

                for (int i = 0; i < speedTables.length; i++) {

                    SpeedTable st = speedTables[i];

                    if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                        continue;
                    }   //skip speed tables that are "Auxiliary" types.

                    // Only reverse tables are skipped; tables with any other direction stay
                    // eligible for forward.
                    if ((st.direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE)) {
                        continue;   //wrong dir
                    }

                    if (st.index == activeFwdSpeedTable) {
                        return st;
                    }

                    // Forward 7 resolves to table 6, even with grid VRI when flat rate is
                    // selected.
                    if ((st.index == 6) && (activeFwdSpeedTable == 7)) {
                        return st;
                    }

                }

                // With no directional match, falls back to the non-directional lookup.
                return getCurrentSpeedTable();

            } else if (direction == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {

                for (int i = 0; i < speedTables.length; i++) {

                    SpeedTable st = speedTables[i];

                    if (st.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                        continue;
                    }   //skip speed tables that are "Auxiliary" types.

                    if ((st.direction == RenraRenApplication.directionStatus.DIRECTION_FORWARD)) {
                        continue;   //wrong dir
                    }

                    if (st.index == activeRevSpeedTable) {
                        return st;
                    }

                    // Reverse 9 resolves to table 8.
                    if ((st.index == 8) && (activeRevSpeedTable == 9)) {
                        return st;
                    }

                }

                return getCurrentSpeedTable();
            }

            // Idle, unknown and other directions use the non-directional table.
            return getCurrentSpeedTable();
        } else {
            //create dummy table
            return new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
        }


    }

    /**
     * Gets a reference to the currently active endgun table for the pivot.
     *
     * @return EndgunTable object of endgun table
     */
    public EndgunTable getCurrentEndgunTable() {

        if ((hasEndgunControl) && (endgunTables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgunTables.length; i++) {

                EndgunTable gt = endgunTables[i];

                // Matches by index field. With no match, the first entry is returned, so the array
                // must not be empty. Without control or tables, a new empty table is built on
                // every call.
                if (gt.index == activeEndgunTable) {
                    return gt;
                }
            }

            return endgunTables[0];
        }

        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
    }

    public EndgunTable getCurrentEndgun2Table() {

        if ((hasEndgun2Control) && (endgun2Tables != null)) {

            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun2Tables.length; i++) {

                EndgunTable gt = endgun2Tables[i];

                if (gt.index == activeEndgun2Table) {
                    return gt;
                }
            }

            return endgun2Tables[0];
        }

        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 1);
    }

    /**
     * Same lookup as endgun 1 and 2, but the empty fallback table uses the Commander VP size.
     */
    public EndgunTable getCurrentEndgun3Table() {
        if ((hasEndgun3Control) && (endgun3Tables != null)) {
            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun3Tables.length; i++) {
                EndgunTable gt = endgun3Tables[i];
                if (gt.index == activeEndgun3Table) {
                    return gt;
                }
            }
            return endgun3Tables[0];
        }
        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
    }

    public EndgunTable getCurrentEndgun4Table() {
        if ((hasEndgun4Control) && (endgun4Tables != null)) {
            //look for 'index' rather than 'tableNumber'
            for (int i = 0; i < endgun4Tables.length; i++) {
                EndgunTable gt = endgun4Tables[i];
                if (gt.index == activeEndgun4Table) {
                    return gt;
                }
            }
            return endgun4Tables[0];
        }
        // create an empty temporary table
        return new EndgunTable(context, RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE, 1);
    }

    public VFDTable getCurrentVFDTable(String suitesSerialNumber) {

        LinkedHashMap<String, Object> linkedCLs = this.linkedCLs;
        VFDTable vfdt = null;
        if ((linkedCLs != null) && (linkedCLs.containsKey(suitesSerialNumber))) {

            // Each lead's entry is a map whose "vfd" map holds "activeVFDTable" (default 1) and
            // "vfdTables". The casts fail if other types are stored there.
            HashMap<String, Object> clRef = (HashMap<String, Object>) linkedCLs.get(suitesSerialNumber);

            //Get reference to last active table
            if (clRef.containsKey("vfd")) {
                //need to get last active tableIndex, then the table with that index.
                HashMap<String, Object> dataDict = (HashMap<String, Object>) clRef.get("vfd");

                int lastTable = 1;
                if (dataDict.containsKey("activeVFDTable")) {
                    lastTable = (Integer) dataDict.get("activeVFDTable");
                }

                if (dataDict.containsKey("vfdTables")) {
                    VFDTable[] tables = (VFDTable[]) dataDict.get("vfdTables");

                    for (int i = 0; i < tables.length; i++) {
                        VFDTable vt = tables[i];
                        // There is no break, so with duplicate indexes the last match wins.
                        // Returns null when the lead, its vfd data or a matching table is missing.
                        if (vt.index == lastTable) {
                            vfdt = vt;
                        }

                    }
                }

            }

        }

        return vfdt;

    }

    /**
     * Gets reference to the currently active table for a specific table type.
     *
     * @param type Type of table (Speed, Rate, Endgun, etc)
     * @return PivotTable reference
     */
    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType type) {
        return getCurrentTableOfType(type, null);
    }

    /**
     * Gets reference to the currently active table for a specific table type.
     *
     * @param type                Type of table (Speed, Rate, Endgun, etc)
     * @param suitesSerialNumber  Serial number of linked control lead (for VFD Tables)
     * @return PivotTable reference
     */
    public PivotTable getCurrentTableOfType(RenraRenApplication.pivotTableType type, String suitesSerialNumber) {

        switch (type) {

            case PIVOT_TABLE_SPEED:
            case PIVOT_TABLE_RATE:
            case PIVOT_TABLE_SPEED_RATE:
            case PIVOT_TABLE_BASE_RATE:
            case PIVOT_TABLE_ZONE_VRI:

                // All speed-like types share the speed tables. Directional units use the current
                // dir, so idle falls through to the non-directional table.
                if (hasDirectionalSpeedControl) {
                    return getCurrentSpeedTableForDirection(dir);
                } else {
                    return getCurrentSpeedTable();
                }

            case PIVOT_TABLE_ENDGUN:

                return getCurrentEndgunTable();

            case PIVOT_TABLE_AUXILIARY:

                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
                    // The cast is reached only for PrecisionLink units.
                    return ((PrecisionLink) this).getCurrentAuxiliaryTable();
                }
                return null;
            case PIVOT_TABLE_AUX_RELAY_1:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    // Both unit types must be CommanderVP instances, or the cast throws.
                    return ((CommanderVP) this).getCurrentAuxRelay1Table();
                }
                return null;
            case PIVOT_TABLE_AUX_RELAY_2:
                if (unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return ((CommanderVP) this).getCurrentAuxRelay2Table();
                }
                return null;
            case PIVOT_TABLE_ENDGUN_2:

                return getCurrentEndgun2Table();

            case PIVOT_TABLE_ENDGUN_3:
                return getCurrentEndgun3Table();
            case PIVOT_TABLE_ENDGUN_4:
                return getCurrentEndgun4Table();

            case PIVOT_TABLE_VFD:

                //need a serial number
                return getCurrentVFDTable(suitesSerialNumber);

            default:
                return null;    //doesn't apply
        }


    }

    /**
     * Gets reference to the table of a given type by name, or null.
     *
     * @param type Type of table
     * @param name Name of table to search for
     * @return PivotTable object if found, otherwise null
     */
    public PivotTable getTableOfTypeByName(RenraRenApplication.pivotTableType type, String name) {
        return getTableOfTypeByName(type, name, null);
    }

   /**
    * Returns null when no table has the name. The loops do not stop at the first match, so when
    * names repeat, the last one in the array wins. The array for the requested type is read
    * without a null check, so it must already be set.
    */
   public PivotTable getTableOfTypeByName(pivotTableType type, String tableName, String serialNumber)
   {
      PivotTable toReturn = null;
      PivotTable thisTable = null;

      int ii;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
                  thisTable = p.wideBoundaryTables[ii];

                  if (thisTable.name.equals(tableName))
                  {
                     toReturn = thisTable;
                  }
            }
         }
         else
         {
            for (ii = 0; ii < endgun2Tables.length; ii++)
            {
                  thisTable = endgun2Tables[ii];

                  if (thisTable.name.equals(tableName))
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         for (ii = 0; ii < endgun3Tables.length; ii++)
         {
               thisTable = endgun3Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_ENDGUN_4:
         for (ii = 0; ii < endgun4Tables.length; ii++)
         {
               thisTable = endgun4Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
      case PIVOT_TABLE_AUXILIARY:
      case PIVOT_TABLE_ZONE_VRI:
         for (ii = 0; ii < speedTables.length; ii++)
         {
               thisTable = speedTables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_ENDGUN:
         for (ii = 0; ii < endgunTables.length; ii++)
         {
               thisTable = endgunTables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_1:

         // The cast relies on Icon Link units also being CommanderVP instances; any other unit
         // type leaves the result null.
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
            {
               thisTable = p.auxRelay1Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
            {
               thisTable = p.auxRelay2Tables[ii];

               if (thisTable.name.equals(tableName))
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_VFD:
         // VFD tables are held per linked CropLink, keyed by serial number, not on this
         // controller.
         VFDTable[] vfdTables = getVFDTablesForCropLink(serialNumber);

         for (ii = 0; ii < vfdTables.length; ii++)
         {
            thisTable = vfdTables[ii];

            if (thisTable.name.equals(tableName))
            {
               toReturn = thisTable;
            }
         }

         break;

      default:
         break;
      }

      return toReturn;
   }

   /**
    * Passes a null serial number, so VFD lookups through this overload only find tables stored
    * under a null key.
    */
   public PivotTable getTableOfTypeByIndex(pivotTableType type, int index)
   {
      return getTableOfTypeByIndex(type, index, null);
   }
   /**
    * Same scan as the name lookup, but keyed on each table's index. A null array gives null
    * instead of a failure, and so does an index that is absent.
    */
   public PivotTable getTableOfTypeByIndex(pivotTableType type, int index, String serialNumber)
   {
      PivotTable toReturn = null;
      PivotTable thisTable = null;

      int ii;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = ((CommanderVP)this);

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
                  thisTable = p.wideBoundaryTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }
         else
         {
            if (endgun2Tables != null)
            {
               for (ii = 0; ii < endgun2Tables.length; ii++)
               {
                     thisTable = endgun2Tables[ii];

                     if (thisTable.index == index)
                     {
                        toReturn = thisTable;
                     }
               }
            }

         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         if (endgun3Tables != null)
         {
            for (ii = 0; ii < endgun3Tables.length; ii++)
            {
               thisTable = endgun3Tables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_4:
         if (endgun4Tables != null)
         {
            for (ii = 0; ii < endgun4Tables.length; ii++)
            {
               thisTable = endgun4Tables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
      case PIVOT_TABLE_AUXILIARY:
      case PIVOT_TABLE_ZONE_VRI:
         if (speedTables != null)
         {
            for (ii = 0; ii < speedTables.length; ii++)
            {
                  thisTable = speedTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN:
         if (endgunTables != null)
         {
            for (ii = 0; ii < endgunTables.length; ii++)
            {
                  thisTable = endgunTables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_1:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            if (p.auxRelay1Tables != null)
            {
               for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
               {
                  thisTable = p.auxRelay1Tables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
               }
            }
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:

         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = ((CommanderVP)this);

            if (p.auxRelay2Tables != null)
            {
               for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
               {
                  thisTable = p.auxRelay2Tables[ii];

                  if (thisTable.index == index)
                  {
                     toReturn = thisTable;
                  }
               }
            }
         }

         break;

      case PIVOT_TABLE_VFD:
         VFDTable[] vfdTables = getVFDTablesForCropLink(serialNumber);

         if (vfdTables != null)
         {
            for (ii = 0; ii < vfdTables.length; ii++)
            {
               thisTable = vfdTables[ii];

               if (thisTable.index == index)
               {
                  toReturn = thisTable;
               }
            }
         }
         break;

      default:
         break;
      }

      return toReturn;
   }

   /**
    * Grid machines keep this table at index 11, and all others at index 6. Returns null if
    * speedTables has no entry with that index.
    */
   public SpeedTable getForwardFlatRateTable()
   {
      SpeedTable result;

      if (hasVRIisGrid)
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 11);
      else
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 6);

      return result;
   }

   /**
    * Grid machines use index 13, and all others use index 8.
    */
   public SpeedTable getReverseFlatRateTable()
   {
      SpeedTable result;

      if (hasVRIisGrid)
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 13);
      else
         result = (SpeedTable)getTableOfTypeByIndex(pivotTableType.PIVOT_TABLE_SPEED, 8);

      return result;
   }

   /**
    * Returns null if there are no linked CropLinks, the serial is not linked, or either the "vfd"
    * entry or the "vfdTables" entry is missing. Callers must handle null.
    */
   public VFDTable[] getVFDTablesForCropLink(String serialNumber)
   {
      VFDTable[] toReturn = null;

      if (linkedCLs != null && linkedCLs.containsKey(serialNumber))
      {
         HashMap<String,Object> CL = (HashMap<String,Object>)linkedCLs.get(serialNumber);

         if (CL.containsKey("vfd"))
         {
            HashMap<String,Object> vfdData = (HashMap<String,Object>)CL.get("vfd");

            if (vfdData.containsKey("vfdTables"))
            {
               toReturn = (VFDTable[])vfdData.get("vfdTables");
            }
         }
      }

      return toReturn;
   }

   /**
    * Writes only into an existing "vfd" map and never creates one. An unknown serial, or a
    * CropLink without "vfd" data, makes this a silent no-op.
    */
   public void setVFDTablesForCropLink(VFDTable[] vfdTables, String serialNumber)
   {
      if (linkedCLs != null && linkedCLs.containsKey(serialNumber))
      {
         HashMap<String,Object> CL = (HashMap<String,Object>)linkedCLs.get(serialNumber);

         if (CL.containsKey("vfd"))
         {
            HashMap<String,Object> vfdData = (HashMap<String,Object>)CL.get("vfd");
            // The array is stored by reference, so a later get returns this same array object.
            vfdData.put("vfdTables", vfdTables);
         }
      }
   }

   /**
    * These are fixed counts per unit type, not the lengths of the stored arrays. VFD always
    * reports 3. PIVOT_TABLE_ZONE_VRI has no case here, so it counts 0, even though the lookups
    * search speedTables for it. A null type throws in the switch.
    */
   public int getNumTablesOfType(pivotTableType type)
   {
      int toReturn = 0;

      switch (type)
      {
      case PIVOT_TABLE_ENDGUN_2:
         // Field Commander and Precision Link units get a second endgun but not a third or fourth.
         if (isFieldCommander() || isCommanderVP() || isIconLink() || isPrecisionLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN_3:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN_4:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_BASE_RATE:
         if (isPivotPoint() || isFieldCommander()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_ENDGUN:
         if (!isTrackerSP()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_AUXILIARY:
         if (isPrecisionLink()) { return 2; }
         else { return 0; }

      case PIVOT_TABLE_AUX_RELAY_1:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_AUX_RELAY_2:
         if (isCommanderVP() || isIconLink()) { return 3; }
         else { return 0; }

      case PIVOT_TABLE_VFD:
         toReturn = 3;
         break;

      default:
         toReturn = 0;
      }

      return toReturn;

   }

   /**
    * Order matters here. Tracker SP gets 5 whatever its flags say, and zone VRI or VRI-IS wins
    * over the grid flag, so a unit with both flags set reports 5, not 10.
    */
   public int getNumVRITables()
   {
      int toReturn = 0;

      if (isTrackerSP())
      {
         toReturn = 5;
      }
      else if (hasZoneVRI || hasVRIis) //zone VRI and VRI-IS machines have 5 tables
      {
         toReturn = 5;
      }
      else if (hasVRIisGrid)  // VRI-IS grid panels have 10 tables
      {
         toReturn = 10;
      }
      else
      {
         toReturn = 9;
      }

      return toReturn;
   }

   /**
    * Non-grid machines count both the low indexes 6 to 9 and the high indexes 11 to 14 as flat
    * rate. Grid machines count only 11 to 14. Index 10 is never flat rate.
    */
   public boolean isFlatRateSelected()
   {
      boolean toReturn = false;

      boolean flatF, flatR, prateFlatF, prateFlatR;

      flatF = (activeSpeedTable == 6 || activeSpeedTable == 8);
      flatR = (activeSpeedTable == 7 || activeSpeedTable == 9);
      prateFlatF = (activeSpeedTable == 11 || activeSpeedTable == 13);
      prateFlatR = (activeSpeedTable == 12 || activeSpeedTable == 14);

      if (!hasVRIisGrid)
      {
         if (flatF || flatR || prateFlatF || prateFlatR)
         {
            toReturn = true;
         }
      }
      else // VRI-IS grid machines only use the higher table indexes
      {
         if (prateFlatF || prateFlatR)
         {
            toReturn = true;
         }
      }

      return toReturn;
   }

   /**
    * The checks run in order. Icon Link units and any unrecognised unit get the Commander VP size,
    * so a new unit type needs its own branch before the fallback.
    */
   public int getSpeedTableSize()
   {
      int toReturn = 0;

      if (isPivotPoint())
      {
         toReturn = RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE;
      }
      else if (isFieldCommander())
      {
         toReturn = RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE;
      }
      else if (isPrecisionLink())
      {
         toReturn = RenraRenApplication.PRECISION_LINK_BIG_SPEED_TABLE_SIZE;
      }
      else if (isTrackerSP())
      {
         toReturn = RenraRenApplication.TRACKER_SP_BIG_SPEED_TABLE_SIZE;
      }
      else if (isCommanderVP())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }
      else if (isIconLink())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }

      else //unknown unit
      {
         toReturn = RenraRenApplication.COMMANDER_VP_BIG_SPEED_TABLE_SIZE;
      }

      return toReturn;
   }

   /**
    * Tracker SP is the only branch that returns 0. Unrecognised units fall back to the Commander
    * VP size.
    */
   public int getEndgunTableSize()
   {
      int toReturn = 0;

      if (isPivotPoint())
      {
         toReturn = RenraRenApplication.PIVOT_POINT_ENDGUN_TABLE_SIZE;
      }
      else if (isFieldCommander())
      {
         toReturn = RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE;
      }
      else if (isPrecisionLink())
      {
         toReturn = RenraRenApplication.PRECISION_LINK_ENDGUN_TABLE_SIZE;
      }
      else if (isTrackerSP())
      {
         toReturn = 0; //tracker has no endgun tables
      }
      else if (isCommanderVP())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }
      else if (isIconLink())
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }

      else //unknown unit
      {
         toReturn = RenraRenApplication.COMMANDER_VP_ENDGUN_TABLE_SIZE;
      }

      return toReturn;
   }

   /**
    * Types without a case, such as PIVOT_TABLE_ZONE_VRI, and PIVOT_TABLE_VFD give an empty list,
    * never null.
    */
   public ArrayList<String> getTableNameArray(pivotTableType ttype)
   {
      ArrayList<String> returnValue = new ArrayList<>();

      int ii;

      switch (ttype)
      {

      // Auxiliary and speed-family tables share speedTables and are told apart only by each
      // table's own type field.
      case PIVOT_TABLE_AUXILIARY:
         for (ii = 0; ii < speedTables.length; ii++)
            if (speedTables[ii].type == pivotTableType.PIVOT_TABLE_AUXILIARY)
               returnValue.add(speedTables[ii].name);

         break;

      case PIVOT_TABLE_SPEED:
      case PIVOT_TABLE_RATE:
      case PIVOT_TABLE_SPEED_RATE:
      case PIVOT_TABLE_BASE_RATE:
         // All four speed-family types return the same list: every non-auxiliary table.
         for (ii = 0; ii < speedTables.length; ii++)
            if (speedTables[ii].type != pivotTableType.PIVOT_TABLE_AUXILIARY)
               returnValue.add(speedTables[ii].name);

         break;

      case PIVOT_TABLE_ENDGUN:
         for (ii = 0; ii < endgunTables.length; ii++)
            returnValue.add(endgunTables[ii].name);

         break;

      case PIVOT_TABLE_VFD:
         break;

      case PIVOT_TABLE_ENDGUN_2:
         //a Commander VP on the old API keeps these in its wide boundary tables

         if (isCommanderVP() && !((RenraRenApplication)context.getApplicationContext()).useNewAPI(unitType, -1))
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.wideBoundaryTables.length; ii++)
            {
               returnValue.add(p.wideBoundaryTables[ii].name);
            }
         }
         else
         {
            for (ii = 0; ii < endgun2Tables.length; ii++)
            {
               returnValue.add(endgun2Tables[ii].name);
            }
         }

         break;

      case PIVOT_TABLE_ENDGUN_3:
         for (ii = 0; ii < endgun3Tables.length; ii++)
            returnValue.add(endgun3Tables[ii].name);

         break;

      case PIVOT_TABLE_ENDGUN_4:
         for (ii = 0; ii < endgun4Tables.length; ii++)
            returnValue.add(endgun4Tables[ii].name);

         break;

      case PIVOT_TABLE_AUX_RELAY_1:
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.auxRelay1Tables.length; ii++)
               returnValue.add(p.auxRelay1Tables[ii].name);
         }

         break;

      case PIVOT_TABLE_AUX_RELAY_2:
         if (isCommanderVP() || isIconLink())
         {
            CommanderVP p = (CommanderVP)this;

            for (ii = 0; ii < p.auxRelay2Tables.length; ii++)
               returnValue.add(p.auxRelay2Tables[ii].name);
         }

         break;
      }

      return returnValue;
   }

   /**
    * The list follows the fixed order in which the types are checked here. Aux relay types are
    * added only for Commander VP and Icon Link unit types, which are also cast to CommanderVP.
    */
   public ArrayList<pivotTableType> getTableTypeArray()
   {
      ArrayList<pivotTableType> returnValue = new ArrayList<>();

      if (hasSpeedControl)    { returnValue.add(pivotTableType.PIVOT_TABLE_SPEED);     }
      if (hasEndgunControl)   { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN);    }
      if (hasEndgun2Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_2);  }
      if (hasEndgun3Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_3);  }
      if (hasEndgun4Control)  { returnValue.add(pivotTableType.PIVOT_TABLE_ENDGUN_4);  }
      if (unitType == unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
         returnValue.add(pivotTableType.PIVOT_TABLE_AUXILIARY);

      if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE)
      {
         CommanderVP p = (CommanderVP)this;

         if (p.hasAuxRelay1Control)
            returnValue.add(pivotTableType.PIVOT_TABLE_AUX_RELAY_1);

         if (p.hasAuxRelay2Control)
            returnValue.add(pivotTableType.PIVOT_TABLE_AUX_RELAY_2);
      }

      return returnValue;
   }

   /**
    * Grows the array only once, and only for a Field Commander, then replaces every entry whose
    * index equals the incoming table's index. If no entry has that index, the table is dropped and
    * nothing is stored.
    */
   public void updateSpeedTableArray(SpeedTable thisTable)
   {
      // Grow a Field Commander's speed table array to 15 entries when a table with index 10 or more arrives

      if (isFieldCommander() && thisTable.index >= 10 && speedTables.length < 15)
      {
         SpeedTable[] tempTableArray = new SpeedTable[15];

         for (int ii = 0; ii < speedTables.length; ii++)
         {
            tempTableArray[ii] = speedTables[ii];
         }

         // Init the new tables (6-14) with the size and index

         for (int ii = 6; ii < 15; ii++)
         {
            // Slots 6 to 14 are always rebuilt, so an entry that was copied into one of those
            // slots is replaced. The third argument runs (6-5)*10 = 10 up to (14-5)*10 = 90.
            SpeedTable tempSpTable = new SpeedTable(context, RenraRenApplication.FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE, (ii - 5) * 10);
            tempSpTable.type = pivotTableType.PIVOT_TABLE_SPEED;
            tempTableArray[ii] = tempSpTable;
         }

         speedTables = tempTableArray;
      }

      // The loop does not stop at the first match, so every slot with this index receives the same
      // table object.
      for (int ii = 0; ii < speedTables.length; ii++)
      {
         if (thisTable.index == speedTables[ii].index)
         {
            speedTables[ii] = thisTable;
         }
      }
   }

   /**
    * Replaces every entry whose index matches. The array never grows, so a table with an index
    * that is not present is dropped.
    */
   public void updateEndgunTableArray(EndgunTable thisTable)
   {
      // endgunTables must be non-null here.
      for (int ii = 0; ii < endgunTables.length; ii++)
      {
         if (thisTable.index == endgunTables[ii].index)
         {
            endgunTables[ii] = thisTable;
         }
      }
   }
    // endregion

    //region - TABLE FUNCTIONS
		public void updateEndgun2TableArray(EndgunTable thisTable) {

			// Every entry whose index matches is replaced. With no match the array is left
			// unchanged. The array and all its entries must be non-null, because each entry's
			// index is read.
			for (int index=0; index<endgun2Tables.length; index++) {
				if (thisTable.index == endgun2Tables[index].index)
					this.endgun2Tables[index] = thisTable;
			}
		}

		public void updateEndgun3TableArray(EndgunTable thisTable) {

			// This uses the same matching rule as updateEndgun2TableArray. Duplicate indexes are
			// all replaced.
			for (int index=0; index<endgun3Tables.length; index++) {
				if (thisTable.index == endgun3Tables[index].index)
					this.endgun3Tables[index] = thisTable;
			}
		}

		public void updateEndgun4TableArray(EndgunTable thisTable) {

			// This uses the same matching rule as updateEndgun2TableArray. Duplicate indexes are
			// all replaced.
			for (int index=0; index<endgun4Tables.length; index++) {
				if (thisTable.index == endgun4Tables[index].index)
					this.endgun4Tables[index] = thisTable;
			}
		}

		public void updateVFDTableArray(VFDTable[] vfdArray, VFDTable thisTable) {

			// vfdArray is changed in place, so the caller's array holds the replacement.
			for (int index=0; index<vfdArray.length; index++) {
				if (thisTable.index == vfdArray[index].index)
					vfdArray[index] = thisTable;
			}
		}

		public void incrementTableByValue(SpeedTable thisTable, double value) {

			// The percent change is limited to -100..100, so the factor stays within 0..2. For
			// example, 10 gives 1.10, and -100 gives 0, which scales every rate or speed to zero.
			value = Math.min(100.0, Math.max(-100.0, value));
			double adjust = 1.0 + value / 100.0;
			int index = 0;

				if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE || thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
					if (isFieldCommander() || isPivotPoint() || isCommanderVP() || isIconLink()) {
						// Only these unit types fill in missing limits here. Other types use
						// whatever minRate and maxRate already hold.
						if (this.minRate <= 0.0 || this.maxRate <= 0.0)
							calculateMinandMaxRates();
					}
					for (index = 0; index < thisTable.numEntries; index++) {

						// A row whose start and stop are both 0 counts as empty and is skipped.
						if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {
							double newRate = thisTable.rates[index] * adjust;
							// The rate is clamped before the speed is derived, so the stored speed
							// and rate describe the same limited value.
							newRate = Math.max(this.minRate, newRate);
							newRate = Math.min(this.maxRate, newRate);
							if (isPrecisionLink()) {
								newRate = ((PrecisionLink)this).getRoundedRate(newRate);
							}
							double newSpeed = getSpeedForRate(newRate);
							if (thisTable.hasFractionalSpeeds)
								thisTable.speeds[index] = SpeedTable.getRoundedFractionalSpeed(newSpeed);
							else
								thisTable.speeds[index] = Math.round(newSpeed);
							// The unrounded-speed rate is stored, not one recomputed from the
							// rounded speed.
							thisTable.rates[index] = newRate;

							if (thisTable.hasBaseRate) {
								// The base change must follow the final rate, so this step comes
								// after the clamp and rounding.
								thisTable.bases[index] = getBaseChangeForRate(thisTable, newRate);
							}
						}
					}
				}
				else {
					for (index = 0; index < thisTable.numEntries; index++) {

						if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {
							// Speed tables scale the speed and derive the rate from it, which is
							// the reverse of rate tables.
							double newSpeed = thisTable.speeds[index] * adjust;
							newSpeed = Math.min(100.0, Math.max(-100.0, newSpeed));
							if (thisTable.hasFractionalSpeeds)
								newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
							else
								newSpeed = Math.round(newSpeed);
							thisTable.speeds[index] = newSpeed;
							// The rate is derived from the rounded speed, so it matches the value
							// actually stored.
							double newRate = getRateForSpeed(newSpeed);
							thisTable.rates[index] = newRate;
							if (thisTable.hasBaseRate) {
								double newBase = getBaseChangeForRate(thisTable, newRate);
								thisTable.bases[index] = newBase;
							}
						}
					}
				}
		}

		public void updateBaseRateForTable(SpeedTable thisTable, double newBaseRate) {

			// Zero means no change. The table, including currentBaseRate, is left untouched.
			if (newBaseRate == 0.0)
				return;

			// Negative values become 0 and are then raised to minRate. Each limit applies only
			// once it has been set above 0.
			double newBase = Math.max(newBaseRate, 0.0);
			if (this.minRate > 0.0)
				newBase = Math.max(this.minRate, newBase);
			if (this.maxRate > 0.0)
				newBase = Math.min(this.maxRate, newBase);

			for (int index = 0; index < thisTable.numEntries; index++) {

				if (thisTable.starts[index] != 0.0 || thisTable.stops[index] != 0.0) {

					// bases[] holds each row's percent of the base rate. For example, 80 with a
					// base of 2.0 gives a rate of 1.6.
					double newRate = thisTable.bases[index] / 100.0 * newBase;
					if (isPrecisionLink()) {
						newRate = ((PrecisionLink)this).getRoundedRate(newRate);
					}
					double newSpeed = getSpeedForRate(newRate);
					if (thisTable.hasFractionalSpeeds)
						newSpeed = SpeedTable.getRoundedFractionalSpeed(newSpeed);
					else
						newSpeed = Math.round(newSpeed);

					thisTable.speeds[index] = newSpeed;
					thisTable.rates[index] = newRate;
				}


			}

			// This is set after the loop. The rows are derived from newBase and not from the
			// previous currentBaseRate.
			thisTable.currentBaseRate = newBase;
		}

        // Validate table data on all tables. Return true for valid, false otherwise
        public boolean validateTable(PivotTable thisTable) {

            boolean valid = true;

            // Circles are checked by the table's own angle check. Laterals need every start and
            // stop within 0..travelDistance.
            if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
                valid = thisTable.checkAngles();
            else { // lateral
                for (int index=0; index < thisTable.numEntries; index++) {
                    double start = thisTable.starts[index];
                    double stop = thisTable.stops[index];
                    if (start < 0 || start > this.travelDistance) {
                        valid = false;
                    }
                    if (stop < 0 || stop > this.travelDistance) {
                        valid = false;
                    }
                }
            }

            boolean isSpeedTable = thisTable instanceof SpeedTable;
            if (isSpeedTable) {
                SpeedTable thisSpeedTable = (SpeedTable)thisTable;
                // Auxiliary, rate and base-rate tables skip the speed check.
                if	(	thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY && thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_RATE
                        && thisSpeedTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE)
                    valid = valid && thisSpeedTable.checkSpeeds();
            }

            if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD) {
                VFDTable thisVFDTable = (VFDTable)thisTable;
                valid = valid && thisVFDTable.checkFrequencies();
            }

            // Auxiliary tables are returned before the reorder step, so their row order is never
            // changed here.
            if (thisTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY)
                return valid;

            // Only valid tables are modified. Precision Link speed tables and oversized Pivot
            // Point tables have gaps removed, and all others are sorted by start angle.
            if (valid) {
                if (unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE && isSpeedTable) {
                    thisTable.removeGapsInAngles(true);
                }
                else if (unitType == RenraRenApplication.unitTypeNumber.PIVOT_POINT_UNIT_TYPE && thisTable.numEntries > RenraRenApplication.PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE) {
                    thisTable.removeGapsInAngles(false);
                }
                else
                    thisTable.reorderRowsByStartAngle();
            }

            return valid;
        }
    // endregion

	// region - RATE/SPEED CONVERSION
    public void calculateMinandMaxRates() {
        double rate;		// rate in inches
        // maxRate is the rate at 1% speed, so it is always 100 times minRate.
        double identifier = 0.01;

        // Precision Link and Tracker leave minRate and maxRate as they are.
        if (isPrecisionLink() || isTrackerSP()) {
            // do nothing for Precision Link or Tracker
        }
        else {
            // Regular pivots and Pivot Point use same math
            int fullCircleMin = this.fullHr * 60 + this.fullMin;
            double area = this.getWateredArea();
            double fullAreaInches = area * 27120;
            double fullAreaOneInch = fullAreaInches * (1.0);

            double gallonRate = this.flowRate;
            // Here the endgun flow counts only when endgunLength is also positive. The per-pivot
            // conversions add it whenever endgunFlowRate > 0.
            if ((this.endgunFlowRate > 0) && (this.endgunLength) > 0)
                gallonRate += this.endgunFlowRate;

            rate = fullCircleMin * gallonRate;
            // minRate is the rate at full speed. For example, 20 h 0 min (1200 min) at 800 GPM
            // over a watered area of 100 gives 960000 / 2712000 ≈ 0.354, so maxRate is ≈ 35.4.
            this.minRate = rate / fullAreaOneInch;
            this.maxRate = rate / (fullAreaInches * identifier);
        }
    }

    // Speed is percentage sent in 0-100
    public double getRateForSpeed(double speed) {

        // Speed is limited to 0..100. A speed of 0 returns 0 before the division below, which
        // would otherwise yield infinity.
        speed = Math.min(100.0, Math.max(0.0, speed));
        double decimal_speed = speed / 100;

        // Return early when speed equals 0
        if (decimal_speed == 0.0)
            return 0.0;

        // Calculate minRate and maxRate only when needed
        if (this.minRate <= 0.0 || this.maxRate <= 0.0) {
            // This only fills the limits as a side effect. The returned rate is not clamped to
            // them.
            calculateMinandMaxRates();
        }

        double rate;		// rate in inches

        rate = getRateForSpeedForPivot(decimal_speed);

        return rate;
    }

    // Speed is a fraction 0-1
    public double getRateForSpeedForPivot(double identifier) {
        double rate;		// rate in inches

        int fullCircleMin = this.fullHr * 60 + this.fullMin;
        double area = this.getWateredArea();
        double fullAreaInches = area * 27120;

        double gallonRate = this.flowRate;
        if ((this.endgunFlowRate > 0))
            gallonRate += this.endgunFlowRate;

        rate = fullCircleMin * gallonRate;
        // The rate is inversely proportional to the speed fraction. For example, 0.5 gives twice
        // the full-speed rate. A fraction of 0 divides by zero, so callers must screen it out.
        rate = rate/(fullAreaInches * identifier);

        return rate;
    }

    // Rate is in inches of rain
    public double getSpeedForRate(double rate) {
        if (rate == 0.0)
            return 0.0;

        // Calculate minRate and maxRate only when needed
        if ((this.isFieldCommander() || this.isPivotPoint()) && (this.minRate <= 0.0 || this.maxRate <= 0.0)) {
            // Only Field Commander and Pivot Point refill missing limits here. Other types clamp
            // against the stored values.
            calculateMinandMaxRates();
        }

        double speed;   // actual pivot speed in percent

        // Keep the rate between minRate and maxRate
        rate = Math.max(this.minRate, rate);
        // With limits from calculateMinandMaxRates, this keeps the speed between 1 and 100
        // percent.
        rate = Math.min(this.maxRate, rate);

        speed = getSpeedForRateForPivot(rate);

        // Field Commander speeds snap to half steps. For example, 37.3 → 74.6 → 75 → 37.5.
        if (this.isFieldCommander())
            speed = Math.round(speed * 2) / 2.0;

        // speed is percentage sent in 0-100
        return speed;
    }

    // Rate is in inches of rain, returns speed as percentage
    public double getSpeedForRateForPivot(double rate) {
        double speed;

        int fullCircleMin = this.fullHr * 60 + this.fullMin;
        double area = this.getWateredArea();
        double fullAreaInches = area * 27120;

        double gallonRate = this.flowRate;
        if ((this.endgunFlowRate > 0))
            gallonRate += this.endgunFlowRate;

        speed = fullCircleMin * gallonRate;
        // A rate of 0 would give infinity. getSpeedForRate returns before it gets here.
        speed = speed / (fullAreaInches * rate) * 100.0;

        return speed;
    }

    // Returns hours from speed
    public double getHoursForSpeed(double speed) {
        double decimal_speed = Math.min(100.0, Math.max(0.0, speed)) / 100.0;
        if (decimal_speed == 0)
            return 0.0;
        // Despite the name, this holds hours. For example, 20 h 30 min gives 20.5.
        double full_circle_min = fullHr + fullMin / 60.0;

        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            // Angles are truncated to whole degrees, and the arc wraps through 0. For example, min
            // 300 and max 60 give (60 - 300 + 360) % 360 = 120.
            int degrees = ((int)this.max_angle - (int)this.min_angle + 360) % 360;
            // Arcs of 359 or more count as a full circle. Equal angles give 0 degrees, which
            // scales the time to 0.
            if (degrees < 359.0)
                full_circle_min = full_circle_min * degrees / 360;
        }

        // For example, a full circle of 20 h at 50% speed takes 40 h.
        return full_circle_min / decimal_speed;
    }

    // Returns speed from hours
    public double getSpeedForHours(double hours) {
        if (hours == 0.0)
            return 0.0;
        double full_circle_min = fullHr + fullMin / 60.0;

        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            int degrees = ((int)this.max_angle - (int)this.min_angle + 360) % 360;
            if (degrees < 359.0)
                full_circle_min = full_circle_min * degrees / 360;
        }

        // For example, a full circle of 20 h in 40 h gives 50%. In 10 h it gives 200%, which is
        // cut to 100.
        double identifer = full_circle_min / hours * 100.0;
        identifer = Math.min(100.0, Math.max(0.0, identifer));
        double half_fixed = identifer;

        if (isFieldCommander()) {
            // Field Commander speeds snap to half steps, the same as in getSpeedForRate.
            half_fixed = Math.round(half_fixed * 2) / 2.0;
        }

        return half_fixed;
    }

    public double getBaseChangeForRate(SpeedTable thisTable, double newRate) {

        if (newRate == 0.0)
            return 0.0;

        // Without a nonzero base rate there is nothing to divide by, so the change is 0.
        if (thisTable.hasBaseRate == false || thisTable.currentBaseRate == 0.0)
            return 0.0;

        // Ensure rate is not above maxRate or below minRate or calculate that new rate is set before calling getBaseChangeForRate
        if (isFieldCommander() || isPivotPoint()) {
            if (this.minRate <= 0.0 || this.maxRate <= 0.0)
                calculateMinandMaxRates();
        }

        // Calculate using minRate and maxRate only when they are set
        if (this.minRate > 0.0 && this.maxRate > 0.0) {
            // The clamp applies only when both limits are set. Otherwise newRate is used as given.
            newRate = Math.max(this.minRate, newRate);
            newRate = Math.min(this.maxRate, newRate);
        }

        // The result is a percent of the current base. For example, a rate of 1.5 on a base of 2.0
        // gives 75.
        double change = newRate / thisTable.currentBaseRate * 100.0;

        return change;
    }

    //endregion

    // region - UTILITY FUNCTIONS
    public boolean hasPressureSensor() {
        boolean found = false;
        // All sensors are scanned. Any single pressure sensor makes the result true.
        for (AnalogSensor sensor : analogSensors) {
            if (sensor.isPressureSensor())
                found = true;
        }
        return found;
    }

    public ArrayList<RenraRenApplication.lateralType> getLateralTypeDisplayArray() {
        ArrayList<RenraRenApplication.lateralType> lateralDisplayArray = new ArrayList<>();
        lateralDisplayArray.add(RenraRenApplication.lateralType.CIRCLE);
        lateralDisplayArray.add(RenraRenApplication.lateralType.LATERAL_NS);
        lateralDisplayArray.add(RenraRenApplication.lateralType.LATERAL_EW);

        return lateralDisplayArray;
    }

    public SpeedTable[] copySpeedTables() {
        if (speedTables == null )
            return null;

        SpeedTable[] copy = new SpeedTable[speedTables.length];
        for (int index=0; index < speedTables.length; index++) {
            // Null slots stay null in the copy. A null array returns null rather than an empty
            // array.
            if (speedTables[index] != null)
                copy[index] = speedTables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgunTables() {
        if (endgunTables== null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgunTables.length];
        for (int index=0; index < endgunTables.length; index++) {
            if (endgunTables[index] != null)
                copy[index] = endgunTables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun2Tables() {
        if (endgun2Tables == null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun2Tables.length];
        for (int index=0; index < endgun2Tables.length; index++) {
            if (endgun2Tables[index] != null)
                copy[index] = endgun2Tables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun3Tables() {
        if (endgun3Tables == null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun3Tables.length];
        for (int index=0; index < endgun3Tables.length; index++) {
            if (endgun3Tables[index] != null)
                copy[index] = endgun3Tables[index].copy();
        }
        return copy;
    }

    public EndgunTable[] copyEndgun4Tables() {
        if (endgun4Tables== null )
            return null;

        EndgunTable[] copy = new EndgunTable[endgun4Tables.length];
        for (int index=0; index < endgun4Tables.length; index++) {
            if (endgun4Tables[index] != null)
                copy[index] = endgun4Tables[index].copy();
        }
        return copy;
    }

    public VFDTable[] copyVFDTables(VFDTable[] array) {
        if (array == null )
            return null;

        VFDTable[] copy = new VFDTable[array.length];
        for (int index=0; index < array.length; index++) {
            if (array[index] != null)
                copy[index] = array[index].copy();
        }
        return copy;
    }

    public Location[] copyCornerCoords() {
        if (cornerCoords == null )
            return null;

        Location[] copy = new Location[cornerCoords.length];
        for (int index=0; index < cornerCoords.length; index++) {
            // Each Location is rebuilt, so later edits to the copy do not touch cornerCoords.
            copy[index] = new Location(cornerCoords[index]);
        }
        return copy;
    }

    public LinkedHashMap<String, Object> copyLinkedCLs() {
        LinkedHashMap<String, Object> linkedCLs = this.linkedCLs;
        LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
        // Rows are copied in the key order of linkedCLs into an insertion-ordered map.
        for (int index=0; index < linkedCLs.keySet().toArray().length; index++) {
            String key = (String)linkedCLs.keySet().toArray()[index];
            HashMap dictionary = (HashMap)linkedCLs.get(key);
            HashMap dictionaryCopy = new HashMap();
            // Only alias, relays and vfd are carried over. Any other keys in the dictionary are
            // dropped.
            String alias = (String)dictionary.get("alias");
            dictionaryCopy.put("alias", alias);

            // Sub-map: relays
            ArrayList relayArray = (ArrayList)dictionary.get("relays");
            ArrayList newRelayArray = new ArrayList();
            if (relayArray != null) {
                for (int index2 = 0; index2 < relayArray.size(); index2++) {
                    Relay thisRelay = (Relay) relayArray.get(index2);
                    Relay relayCopy = thisRelay.copy();
                    newRelayArray.add(relayCopy);
                }
                // The relays key is written only when the source has one.
                dictionaryCopy.put("relays", newRelayArray);
            }

            // Sub-map: vfd
            HashMap vfdMap = (HashMap)dictionary.get("vfd");
            HashMap vfdMapCopy = new HashMap();
            if (vfdMap != null) {
                // Casting a missing value to a primitive throws. A vfd map must therefore hold all
                // four numbers and activeVFDTable.
                double vfdFrequencyMin = (double)vfdMap.get("vfdFrequencyMin");
                double vfdFrequencyMax = (double)vfdMap.get("vfdFrequencyMax");
                double vfdFlowRateMin = (double)vfdMap.get("vfdFlowRateMin");
                double vfdFlowRateMax = (double)vfdMap.get("vfdFlowRateMax");
                String vfdUnitString = (String)vfdMap.get("vfdUnitString");
                int activeVFDTable = (int)vfdMap.get("activeVFDTable");

                vfdMapCopy.put("vfdFrequencyMin", vfdFrequencyMin);
                vfdMapCopy.put("vfdFrequencyMax", vfdFrequencyMax);
                vfdMapCopy.put("vfdFlowRateMin", vfdFlowRateMin);
                vfdMapCopy.put("vfdFlowRateMax", vfdFlowRateMax);
                vfdMapCopy.put("vfdUnitString", vfdUnitString);
                vfdMapCopy.put("activeVFDTable", activeVFDTable);

                // Sub-Sub-Map: vfdTables
                VFDTable[] vfdTables = (VFDTable[])vfdMap.get("vfdTables");
                // The VFD tables are deep-copied, so edits to the copy do not reach the source
                // tables.
                if (vfdTables != null)
                    vfdMapCopy.put("vfdTables", copyVFDTables(vfdTables));

                dictionaryCopy.put("vfd", vfdMapCopy);
            }

            copy.put(key, dictionaryCopy);
        }
        return copy;
    }

    public ArrayList<Location[]> copyCrashZoneArray() {
        // Deep copy, so the copied Locations are not shared with crashZoneArray
        ArrayList<Location[]> copy = new ArrayList<>();

        for (int index=0; index < crashZoneArray.size(); index++) {
            Location[] array = crashZoneArray.get(index);
            Location[] arrayCopy = new Location[array.length];
            for (int index2 = 0; index2 < array.length; index2++) {
                arrayCopy[index2] = new Location(array[index2]);
            }
            copy.add(arrayCopy);
        }
        return copy;
    }

    public void setPermissions() {

        // Flags not assigned on a path keep their previous values. For example, hasSpeedControl is
        // left as is below ENHANCED unless shared_ctl is 50.
        if (!this.allowsControl()) {
            this.hasStart 		= false;
            this.hasStartTime   = false;
            this.hasStartDir    = false;
            this.hasStop 		= false;
            this.hasStopTime    = false;
            this.hasStopAngle 	= false;
            this.hasChangeDir  = false ;
            if (this.shared_ctl == 50)
                this.hasSpeedControl = true;
        } else {
            if (this.service == RenraRenApplication.serviceType.PRO) {
                this.hasStart 		= true;
                this.hasStartTime   = true;
                this.hasStartDir    = true;
                this.hasChangeDir  = true ;
            }

            // Any unit that allows control gets stop controls. Start controls need PRO service.
            this.hasStop 		= true;
            this.hasStopTime    = true;
            this.hasStopAngle 	= true;
        }

        if (this.service == RenraRenApplication.serviceType.ENHANCED || this.service == RenraRenApplication.serviceType.PRO) {

            this.hasSpeedControl 	= true;
            this.hasEndgunControl   = true;
            if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
                this.hasDirectionalSpeedControl = true;
            if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE && this.version >= 35)
                this.hasDirectionalSpeedControl = true;

            // Speed-capable services always take relay1 for the endgun and mirror endgunState onto
            // it.
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN;
            this.relay1.disabledFlag = false;
            this.relay1.state = this.endgunState;

            if (this.relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2)
                this.hasEndgun2Control   = true;
        }

        // Endgun 3 and 4 control are never granted by this method.
        this.hasEndgun3Control   = false;
        this.hasEndgun4Control   = false;

        // This runs last so that it overrides the grants above. Laterals, except on Field
        // Commander, lose stop angles, endgun control and both relays.
        if (this.lateral != RenraRenApplication.lateralType.CIRCLE && this.unitType != RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
            this.hasStopAngle = false;
            this.hasEndgunControl   = false;
            this.hasEndgun2Control   = false;
            this.relay1.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay1.disabledFlag = true;
            this.relay2.controlType = RenraRenApplication.relayControlType.RELAY_CONTROL_NONE;
            this.relay2.disabledFlag = true;
        }
    }

    public boolean usesTables() {
        boolean flag = false;
        // Precision Link always uses tables. Other types need speed, endgun or endgun2 control,
        // and endgun 3 or 4 alone are not enough.
        if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE)
            flag = true;
        else if (this.hasSpeedControl || this.hasEndgunControl || this.hasEndgun2Control) {
            flag = true;
        }
        return flag;
    }

    // only fieldCommander supports fractional angles.
    public boolean usesFractionalAngles() {
        if (this.isFieldCommander())
            return true;
        else
            return false;
    }

    // endregion

	
	/**
	 * should the given widget be displayed as a standard field within the detail screen?
	 * @param classType -- name of the class for the widget
	 * @return
	 */
	public boolean showWidgetOfType(String classType) {
		// Starts false, so an unknown class name, or a unit type that no branch handles, hides the
		// widget.
		boolean shouldShow = false;
		
		// find out whether we have to deal with the old or the new API
		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		// The choice between the new and old API comes from RenraRenApplication for this unit type.
		// The new API reads command abilities, and the old one reads capability flags, unit type,
		// service and version.
		boolean usingNewAPI = app.useNewAPI(this.unitType, -1);
		if (usingNewAPI) {
			// NEW COMMANDS API
			
			// GENERAL ALL --------------------------------------------------------------------
			if (classType.equals("TimeStartStopWidgetView")) {

				// start now
				boolean hasStart = hasCommandForKey(context.getString(R.string.kStartCmdAbility),null);
				
				// start in
				boolean hasTimedStart = hasCommandForKey(context.getString(R.string.kTimedStartCmdAbility),null);
				
				// fwd start now
				boolean hasStartFwd = hasCommandForKey(context.getString(R.string.kStartFwdCmdAbility),null);		
				
				// rev start now
				boolean hasStartRev = hasCommandForKey(context.getString(R.string.kStartRevCmdAbility),null);
				
				boolean hasStartCmd = false;
				if (hasStart || hasTimedStart || hasStartFwd || hasStartRev) hasStartCmd = true;
				
				
				// stop now
				boolean hasStop = hasCommandForKey(context.getString(R.string.kStopCmdAbility),null);
				
				// stop in
				boolean hasTimedStop = hasCommandForKey(context.getString(R.string.kTimedStopCmdAbility),null);
				boolean hasStopCmd = false;
				if (hasStop || hasTimedStop) hasStopCmd = true;
				
			
				if (hasStartCmd || hasStopCmd) {
					shouldShow = true;
				}
				else {
					shouldShow = false;
				}
				
			}
			else if (classType.equals("DirectionWidgetView")) {
				boolean hasDir = hasStartDir;
				boolean hasChange = hasChangeDir;
				boolean hasRNDir = false;
				if (this.isFieldCommander()) {
					FieldCommander fc = (FieldCommander) this;
					hasRNDir = fc.rndir;
				}
				
				if (hasDir || hasChange || hasRNDir) shouldShow = true;
				else shouldShow = false;
			
			}
			else if (classType.equals("WFPWidgetView")) {
				shouldShow = false;
				if (this.isFieldCommander() && this.service == RenraRenApplication.serviceType.PRO && this.hasPressureSensor()) {
					FieldCommander fc = (FieldCommander) this;
					// Hidden when w2cp is off or firmware version is below 38, even for a PRO unit
					// with a pressure sensor.
					if (!fc.w2cp || fc.version < 38) shouldShow = false;
					else shouldShow = true;
				}
			}
			else if (classType.equals("PumpWidgetView")) {
				// pump on off
				if (this.isFieldCommander()) {
					// On a Field Commander, relay2's controlType decides which one of Pump, Relay
					// or Endgun2 shows, and all three then depend on hasEndgun2Control. Unlike the
					// old API, relay2.disabledFlag is not checked here.
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else {
					boolean hasPumpOn = hasCommandForKey(context.getString(R.string.kWaterOnCmdAbility), null);
					boolean hasPumpOff = hasCommandForKey(context.getString(R.string.kWaterOffCmdAbility), null);
					if (hasPumpOn || hasPumpOff) shouldShow = true;
					else shouldShow = false;
				}
			}
			else if (classType.equals("RelayWidgetView")) {
				if (this.isFieldCommander()) {
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else shouldShow = false;
			}
			else if (classType.equals("LinkedRelayWidgetView")) {
				// show when remote pump is available and a linked CL has at least one enabled relay
				boolean hasRemotePump = hasCommandForKey(context.getString(R.string.kRemotePumpCmdAbility), null);
				boolean hasRelays = false;
				// Each linkedCLs value is expected to hold an ArrayList<Relay> under "relays"; the
				// cast is unchecked. A missing or empty list is skipped. An empty linkedCLs leaves
				// hasRelays false.
				for (Iterator<Object> stit = linkedCLs.values().iterator(); stit.hasNext();) {
					HashMap<String, Object> item = (HashMap<String, Object>) stit.next();
					ArrayList<Relay> alr = (ArrayList<Relay>) item.get("relays");
					if (alr != null && alr.size() > 0) {
						for (int j = 0; j < alr.size(); j++) {
							Relay rr = alr.get(j);
							if (!rr.disabledFlag) {
								hasRelays = true;
								break;
							}
						}
					}
					
					// The inner break only leaves the relay loop, so this stops the outer loop
					// once an enabled relay has been found.
					if (hasRelays) break;
				}

				if (hasRemotePump && hasRelays) shouldShow = true;
				else shouldShow = false;
				
			}
			else if (classType.equals("SISWidgetView")) {
				// sis for pc is stop in slot -- sis1 is sis for fc
				if (unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
					shouldShow = hasCommandForKey(context.getString(R.string.kSIS1CmdAbility), null);
				}
				else shouldShow = hasCommandForKey(context.getString(R.string.kPCStopInSlot), null);
				
			}
			else if (classType.equals("DualSISWidgetView")) {
				// sis2
				shouldShow = hasCommandForKey(context.getString(R.string.kSIS2CmdAbility), null);
			}
			else if (classType.equals("StopAtDirChangeWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kStopAtDirChangeCmdAbility), null);
			}
			else if (classType.equals("AutoReverseWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kDirTableCmdAbility),null);
			}
			
			
			
			
			// SPEED OR VFD
			else if (classType.equals("SpeedWidgetView")) {
				shouldShow = hasSpeedControl;
			}
			else if (classType.equals("VFDTableWidgetView")) {
			
				shouldShow = hasVFDControl;
			}
			
			
			else if (classType.equals("CruiseControlWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kCruiseControlCmdAbility), null);
			}
			
			
			// endgun always / endgun always off / endgun table
			// endgun2 always / endgun2 always off / endgun2 table
			// endgun3 always / endgun3 always off / endgun3 table
			// endgun4 always / endgun4 always off /endgun4 table
			else if (classType.equals("EndgunWidgetView")) {
				boolean hasAlways;
				boolean hasAlwaysOff;
				boolean hasTable;
				
				// Precision Link reports its first endgun under the unnumbered endgun key, and
				// other units use the Endgun1 key.
				if (this.unitType == RenraRenApplication.unitTypeNumber.PRECISION_LINK_UNIT_TYPE) {
					hasAlways = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					hasTable = hasCommandForKey(context.getString(R.string.kEndgunCmdAbility), context.getString(R.string.kTableCmdAbility));
				}
				else {
					hasAlways = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					hasTable = hasCommandForKey(context.getString(R.string.kEndgun1CmdAbility), context.getString(R.string.kTableCmdAbility));
				}
				
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
				
			}
			else if (classType.equals("Endgun2WidgetView")) {
				if (this.isFieldCommander()) {
					if (relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_ENDGUN_2) shouldShow = hasEndgun2Control;
					else shouldShow = false;
				}
				else {
					boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
					boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
					boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun2CmdAbility), context.getString(R.string.kTableCmdAbility));
					
					if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
					else shouldShow = false;
				}
			}
			else if (classType.equals("Endgun3WidgetView")) {
				boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
				boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
				boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun3CmdAbility), context.getString(R.string.kTableCmdAbility));
					
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("Endgun4WidgetView")) {
				boolean hasAlways = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOnCmdAbility));
				boolean hasAlwaysOff = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kAlwaysOffCmdAbility));
				boolean hasTable = hasCommandForKey(context.getString(R.string.kEndgun4CmdAbility), context.getString(R.string.kTableCmdAbility));
				
				if (hasAlways || hasAlwaysOff || hasTable) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("AuxRelay1WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					// An IconLink unit must also be a CommanderVP, or this cast throws
					// ClassCastException.
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay1Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxRelay2WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay2Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxTableWidgetView")) {
				if (this.isPrecisionLink()) shouldShow = hasSpeedControl;
			}
			else if (classType.equals("PLAutoRestartWidgetView")) {
				if (this.isPrecisionLink() || this.isFieldCommander() || this.isCommanderVP() || this.isIconLink()) {
					shouldShow = hasCommandForKey(context.getString(R.string.kAutoRestartCmdAbility), null);
				}
				else shouldShow = false;
			}
			else if (classType.equals("PLARASWidgetView")) {
				shouldShow = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
				// The ability alone is not enough; only a Precision Link shows this widget.
				if (!this.isPrecisionLink()) shouldShow = false;
			}
			else if (classType.equals("ARASWidgetView")) {	
				shouldShow = hasCommandForKey(context.getString(R.string.kARASCmdAbility), null);
				if (!this.isCommanderVP() && !this.isIconLink()) shouldShow = false;
			}
			else if (classType.equals("YearlyAllotmentWidgetView")) {	
				if (this.isCommanderVP() || this.isIconLink() || this.isFieldCommander()) {
					// A zero or negative allotment hides the widget.
					if (this.yearlyAllotment > 0) shouldShow = true;
					else shouldShow = false;
				}
				else shouldShow = false;
			}
			
			
		}
		else {
			// OLD COMMANDS API
			if (classType.equals("TimeStartStopWidgetView")) {
				// always show time/start/stop
				shouldShow = true;
			}
			else if (classType.equals("DirectionWidgetView")) {
				boolean hasDir = hasStartDir || hasChangeDir;
				
				// hide the direction widget when sim_dir_start is 1 or 2
				if (sim_dir_start == 1 || sim_dir_start == 2) hasDir = false;
				
				// hide for a field commander with cdas or tnlstart set
				if (this.isFieldCommander()) {
					FieldCommander fc = (FieldCommander) this;
					// A cdas or tnlstart value of 1 hides the direction widget.
					if (fc.cdas == 1 || fc.tnlstart == 1) hasDir = false;
				}
				
				if (hasDir) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("PumpWidgetView")) {
				if (this.isFieldCommander()) {
					if (!relay2.disabledFlag && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_PUMP) {
						shouldShow = true;
					}
					else shouldShow = false;
				}
				else shouldShow = true;
			}
			else if (classType.equals("RelayWidgetView")) {
				if (!this.isFieldCommander()) shouldShow = false;
				else {
					if (!relay2.disabledFlag && relay2.controlType == RenraRenApplication.relayControlType.RELAY_CONTROL_OTHER) {
						shouldShow = true;
					}
					else shouldShow = false;
				}
			}
			else if (classType.equals("LinkedRelayWidgetView")) {
				// show for anything but a Tracker SP when a linked CL has at least one enabled relay
				shouldShow = true;
				// A Tracker SP is always hidden, but the relay scan still runs.
				if (unitType == RenraRenApplication.unitTypeNumber.TRACKER_SP_UNIT_TYPE) {
					shouldShow = false;
				}

				boolean hasRelays = false;
				for (Iterator<Object> stit = linkedCLs.values().iterator(); stit.hasNext();) {
					HashMap<String, Object> item = (HashMap<String, Object>) stit.next();
					ArrayList<Relay> alr = (ArrayList<Relay>) item.get("relays");
					if (alr != null && alr.size() > 0) {
						for (int j = 0; j < alr.size(); j++) {
							Relay rr = alr.get(j);
							if (!rr.disabledFlag) {
								hasRelays = true;
								break;
							}
						}
					}
					
					if (hasRelays) break;
				}
				
				// Otherwise shown only when some linked CL has an enabled relay.
				if (shouldShow && hasRelays == false) shouldShow = false;
			}
			else if (classType.equals("SISWidgetView")) {
				shouldShow = true;
			}
			else if (classType.equals("DualSISWidgetView")) {
				// dual sis for field commander
				if (!this.isFieldCommander()) shouldShow = false;
				else {
					// circle only
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else shouldShow = true;
				}
			}
			else if (classType.equals("StopAtDirChangeWidgetView")) {
				if (!this.isFieldCommander()) shouldShow = false;
				else if (this.version < 40) shouldShow = false;
				else shouldShow = true;
			}
			else if (classType.equals("AutoReverseWidgetView")) {
				// Only a PRO Field Commander on a circle with no start direction, cdas, tnlstart,
				// rndir or gotable setting gets auto reverse.
				if (!this.isFieldCommander() || this.service != RenraRenApplication.serviceType.PRO) shouldShow = false;
				else {
					// circle only, and only when no start direction, cdas, tnlstart, rndir or gotable is set
					FieldCommander fc = (FieldCommander) this;
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else {
						if (sim_dir_start == 1 || sim_dir_start == 2) shouldShow = false;
						else if (fc.cdas == 1 || fc.tnlstart == 1) shouldShow = false;
						else if (fc.rndir) shouldShow = false;
						else if (fc.gotable != 0) shouldShow = false;
						else shouldShow = true;
					}
				}
			}
			else if (classType.equals("SpeedWidgetView")) {
				if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
					// A Field Commander needs ENHANCED or PRO service for speed, and every other
					// unit type always shows it.
					if (this.service == RenraRenApplication.serviceType.ENHANCED || this.service == RenraRenApplication.serviceType.PRO) shouldShow = true;
					else shouldShow = false;
				}
				else shouldShow = true;
			}
			else if (classType.equals("CruiseControlWidgetView")) {
				if (!this.isCommanderVP() && !this.isIconLink()) shouldShow = false;
				else {
					// circle only
					if (lateral != RenraRenApplication.lateralType.CIRCLE) shouldShow = false;
					else {
						CommanderVP commandervp = (CommanderVP) this;
						shouldShow = commandervp.hasCruiseControl;
					}
				}
			}
			else if (classType.equals("EndgunWidgetView")) {
				shouldShow = hasEndgunControl;
			}
			else if (classType.equals("Endgun2WidgetView")) {
				shouldShow = hasEndgun2Control;
			}
			else if (classType.equals("Endgun3WidgetView")) {
				shouldShow = hasEndgun3Control;
			}
			else if (classType.equals("Endgun4WidgetView")) {
				shouldShow = hasEndgun4Control;
			}
			else if (classType.equals("AuxRelay1WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay1Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxRelay2WidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) {
					CommanderVP commandervp = (CommanderVP) this;
					shouldShow = commandervp.hasAuxRelay2Control;
				}
				else if (this.isTrackerSP()) shouldShow = true;
			}
			else if (classType.equals("AuxTableWidgetView")) {
				shouldShow = this.isPrecisionLink();
			}
			else if (classType.equals("PLAutoRestartWidgetView")) {
				// precision link, or a PRO field commander from version 19 on
				if (this.isPrecisionLink()) shouldShow = true;
				else if (this.isFieldCommander() && this.service == RenraRenApplication.serviceType.PRO && this.version >= 19) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("PLARASWidgetView")) {
				shouldShow = this.isPrecisionLink();
			}
			else if (classType.equals("ARASWidgetView")) {
				if (this.isCommanderVP() || this.isIconLink()) shouldShow = true;
				else shouldShow = false;
			}
			else if (classType.equals("YearlyAllotmentWidgetView")) {
				if (this.isCommanderVP() || this.isIconLink() || this.isFieldCommander()) {
					if (yearlyAllotment > 0) shouldShow = true;
					else shouldShow = false;
				}
				else {
					shouldShow = false;
				}
			}
		}
		
		return shouldShow;
	}

	/**
	 * Is the command part of the predefined commands that this CL has?
	 * @param commandType
	 * @param theFreq - now or timed
	 * @return
	 */
	public boolean hasPermisssionForCommand(RenraRenApplication.pendingCommandType commandType, RenraRenApplication.commandFrequency theFreq) {
		// Command types not handled below keep this default of true. For example, direction or
		// pump commands on a unit that is not a Field Commander are allowed.
		boolean bRet = true;

		RenraRenApplication app = (RenraRenApplication) context.getApplicationContext();
		
		// Direction and pump checks come before the API choice, so they apply under both the old
		// and the new API.
		if (commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_FORWARD || commandType == RenraRenApplication.pendingCommandType.PC_DIRECTION_REVERSE) {
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				if (this.hasStartDir == false) {
					bRet = false;
				}
			}
			
		}
		else if (commandType == RenraRenApplication.pendingCommandType.PC_PUMP_WET || commandType == RenraRenApplication.pendingCommandType.PC_PUMP_DRY) {
			if (this.unitType == RenraRenApplication.unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE) {
				bRet = false;
			}
		}
		else if (!app.useNewAPI(this.unitType, -1)) {
			// Old API: start now also needs status IDLE, and stop now also needs the unit to be
			// moving. Timed variants check only their capability flag.
			if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					bRet = hasStart;
					if (status != RenraRenApplication.pivotStatus.IDLE) bRet = false;
				}
				else {
					bRet = hasStartTime;
				}
			}
			else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					bRet = hasStop;
					if (isMoving() == false) {
						bRet = false;
					}
				}
				else {
					bRet = hasStopTime;
				}
			}
			else {
				// Under either API, any other command type is refused.
				bRet = false;
			}
		}
		else
		{
			//new API
			
			if (commandType == RenraRenApplication.pendingCommandType.PC_START_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					// Start now is looked up under the start prefix key, while a timed start uses
					// the timed-start ability.
					String thePrefix = context.getResources().getString(R.string.kStartPrefix);
					bRet = hasAvailableCommandForKey(thePrefix,null);
				}
				else {
					bRet = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStartCmdAbility),null);
				}
			}
			else if (commandType == RenraRenApplication.pendingCommandType.PC_STOP_NOW) {
				if (theFreq == RenraRenApplication.commandFrequency.FREQUENCY_NOW) {
					String thePrefix = context.getResources().getString(R.string.kStopPrefix);
					bRet = hasAvailableCommandForKey(thePrefix,null);
				}
				else {
					bRet = hasAvailableCommandForKey(context.getResources().getString(R.string.kTimedStopCmdAbility),null);
				}
			}
			else {
				bRet = false;
			}
		}
		
		return bRet;
	}
	
	
	/**
	 * Keep the coordinates in north-west, north-east, south-east, south-west order
	 * @param coords
	 */
	public void reorderCornerCoords(android.location.Location[] coords) {
		// First, make sure no coordinate is zero - if so, don't
		boolean zeroFound = false;
		// Needs an array of at least four non-null Locations. An exact 0 in either axis of any
		// corner leaves the array untouched.
		for(int i = 0; i < 4; i++) {
			android.location.Location coord = coords[i];
			if (coord.getLatitude() == (double)0 || coord.getLongitude() == (double)0) {
				zeroFound = true;
				break;
			}
		}
		
		if (zeroFound == false) {
			// Sort by latitude
			ArrayList<android.location.Location> sorted = new ArrayList<android.location.Location>();
			// Insertion sort by descending latitude, so the northern pair comes first. The strict
			// comparison places a coordinate after existing ones of equal latitude. For example,
			// inputs (41.0,-96.0), (41.1,-96.1), (41.1,-96.0), (41.0,-96.1) sort to (41.1,-96.1),
			// (41.1,-96.0), (41.0,-96.0), (41.0,-96.1).
			for(int i = 0; i < 4; i++) {
				Location coord = coords[i];
				
				int count = sorted.size();
				// The inner loop does not run on an empty list, so the first coordinate needs its
				// own add.
				if (count == 0) {
					sorted.add(coord);
				}
				else {
					for(int j = 0; j < count; j++) {
						Location coord2 = sorted.get(j);
						if (coord.getLatitude() > coord2.getLatitude()) {
							sorted.add(j, coord);
							break;
						}
						else if (j == count - 1) {
							sorted.add(coord);
						}
					}
				}
			}
			
			Location coord0 = sorted.get(0);
			Location coord1 = sorted.get(1);

			// Sort first two by longitude
			if (!(coord0.getLongitude() < coord1.getLongitude())) {
				Location coordT = coord0;
				coord0 = coord1;
				coord1 = coordT;
			}
			
			Location coord2 = sorted.get(2);
			Location coord3 = sorted.get(3);

			// Sort last two by longitude
			if (coord2.getLongitude() < coord3.getLongitude()) {
				Location coordT = coord2;
				coord2 = coord3;
				coord3 = coordT;
			}
			
			// Put 'em back
			coords[0] = coord0;
			coords[1] = coord1;
			coords[2] = coord2;
			coords[3] = coord3;
		}
	}

	
	/**
	 * Keep the coordinates in north-west, north-east, south-east, south-west order, and determine if it's East/West or North/South
	 * @param coords
	 */
	public void reorderCornerCoordsAndDefineFlags(android.location.Location[] coords) {
		// First, make sure no coordinate is zero - if so, don't
		boolean zeroFound = false;
		for(int i = 0; i < 4; i++) {
			android.location.Location coord = coords[i];
			if (coord.getLatitude() == (double)0 || coord.getLongitude() == (double)0) {
				zeroFound = true;
				break;
			}
		}
		
		if (zeroFound == false) {
			// The start and end corners are taken before sorting, since reorderCornerCoords
			// permutes the array; they are later matched by reference, which works because the
			// sort only moves the same Location objects.
			Location startCorner = coords[0];
			Location endCorner = coords[1];
			
			reorderCornerCoords(coords);
			
			Location coord0 = coords[0];
			Location coord1 = coords[1];
			Location coord2 = coords[2];
			Location coord3 = coords[3];

			// Start and end on the north edge (NW, NE) give LATERAL_NS; on the west edge (NW, SW)
			// LATERAL_EW; on the south edge (SE, SW) inverted NS; on the east edge (NE, SE)
			// inverted EW. The tests run in this order, so the first matching edge wins.
			if ((startCorner == coord0 || startCorner == coord1) && (endCorner == coord0 || endCorner == coord1)) {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = false;
			}
			else if ((startCorner == coord0 || startCorner == coord3) && (endCorner == coord0 || endCorner == coord3)) {
				lateral = RenraRenApplication.lateralType.LATERAL_EW;
				lateralInverseFlag = false;
			}
			else if ((startCorner == coord3 || startCorner == coord2) && (endCorner == coord3 || endCorner == coord2)) {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = true;
			}
			else if ((startCorner == coord1 || startCorner == coord2) && (endCorner == coord1 || endCorner == coord2)) {
				lateral = RenraRenApplication.lateralType.LATERAL_EW;
				lateralInverseFlag = true;
			}
			else {
				lateral = RenraRenApplication.lateralType.LATERAL_NS;
				lateralInverseFlag = false;
			}
		}
		else {
			lateral = RenraRenApplication.lateralType.LATERAL_NS;
			lateralInverseFlag = false;
		}
	}
	
	/**
	 * Requires at least four markers; CIRCLE pivots get an empty list, and each lateral
	 * orientation rotates the same order, e.g. an inverse north-south run starts at the third
	 * marker.
	 */
	public ArrayList<Marker> getOrderedCoordsForSetCornersGraphic(ArrayList<Marker> markers)
	{
		ArrayList<Marker> orderedMarkers = new ArrayList<Marker>();
		if(lateral == RenraRenApplication.lateralType.LATERAL_NS)
		{
			if(lateralInverseFlag)
			{
				orderedMarkers.add(markers.get(2));
				orderedMarkers.add(markers.get(3));
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
			}
			else
			{
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
				orderedMarkers.add(markers.get(2));
				orderedMarkers.add(markers.get(3));
			}
		}
		else if(lateral == RenraRenApplication.lateralType.LATERAL_EW)
		{
			if(lateralInverseFlag)
			{
				orderedMarkers.add(markers.get(1));
	            orderedMarkers.add(markers.get(2));
	            orderedMarkers.add(markers.get(3));
	            orderedMarkers.add(markers.get(0));
			}
			else
			{
				orderedMarkers.add(markers.get(3));
				orderedMarkers.add(markers.get(0));
				orderedMarkers.add(markers.get(1));
				orderedMarkers.add(markers.get(2));
			}
		}
		return orderedMarkers;
	}
	
	@Override
	public double getMaxLatitude()
	{
		double maxlat;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			// A length of zero or less falls back to 1300 feet.
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = (1300 * RenraRenApplication.FEET2METERS);
			//Add Pivot End to Radius
			maxlat = this.latitude + (radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3.0 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2.0 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
				
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlat = this.latitude + (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
		}
		else
		{
			maxlat = cornerCoords[0].getLatitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				maxlat = Math.max(maxlat,cornerCoords[i].getLatitude());
			
			// An exact 0 is taken as corners never set, falling back to the last reported position
			// and then the pivot center.
			if(maxlat == 0)
			{
				if(last_lat != 0)
					maxlat = last_lat;
				else if(latitude != 0)
					maxlat = latitude; //Fall back to the center of the pivot.
			}
		}
			
		return maxlat;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMaxLongitude()
	{
		double maxlon;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius= 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			maxlon = this.longitude + (radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(this.latitude));
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				maxlon = this.longitude + (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
		}
		else
		{
			maxlon = cornerCoords[0].getLongitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				maxlon = Math.max(maxlon,cornerCoords[i].getLongitude());
			if(maxlon == 0)
			{
				if(last_lng != 0)
					maxlon = last_lng;
				else if(longitude != 0)
					maxlon = longitude; //Fall back to the center of the pivot.
			}
		}
		return maxlon;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMinLatitude()
	{
		double minlat;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			minlat = this.latitude - (radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat =  this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat = this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
				 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlat = this.latitude - (extended_radius / RenraRenApplication.METERS_PER_DEGREE_LATITUDE); 
			}
		}
		else
		{
			minlat = cornerCoords[0].getLatitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				minlat = Math.min(minlat,cornerCoords[i].getLatitude());
			
			if(minlat == 0)
			{
				if(last_lat != 0)
					minlat = last_lat;
				else if(latitude != 0)
					minlat = latitude;//Center of pivot..
			}
		}
		return minlat;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public double getMinLongitude()
	{
		double minlon;
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double radius,extended_radius;
			if((this.pivotLength) > 0)
				extended_radius = radius = this.pivotLength * RenraRenApplication.FEET2METERS;
			else
				extended_radius = radius = 1300 * RenraRenApplication.FEET2METERS;
			//Add Pivot End to Radius
			minlon = this.longitude - (radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(this.latitude));
			
			//Add endgun length to meters
			if(this.hasEndgun4Control)
			{
				extended_radius+=radius * 3 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun3Control)
			{
				extended_radius+=radius * 2 * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
			else if(this.hasEndgun2Control)
			{
				extended_radius+=radius * ENDGUN_STROKE_WIDTH * RenraRenApplication.FEET2METERS;
				minlon = this.longitude - (extended_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(latitude)); 
			}
		}
		else
		{
			 minlon = cornerCoords[0].getLongitude();
			for(int i = 1; i < cornerCoords.length; ++i)
				minlon = Math.min(minlon,cornerCoords[i].getLongitude());
			
			if(minlon == 0)
				{
					if(last_lng != 0)
						minlon = last_lng;
					else if(longitude != 0)
						minlon = longitude; //Center of pivot
				}
		}
		
		return minlon;
	}
	
	@Override
	public Location getPinLocation()
	{
		Location ret = new Location(alias);
		double mnlat = getMinLatitude();
		double mxlat = getMaxLatitude();
		double mnlng = getMinLongitude();
		double mxlng = getMaxLongitude();
		switch(lateral)
		{
			case LATERAL_NS:
				// Zero percent sits at the maximum latitude and 100 at the minimum, e.g. max
				// 41.000, min 40.990 and 25 percent give 40.9975.
				ret.setLatitude(mxlat - (this.getLateralPositionValue(currDistance) / 100) * (mxlat - mnlat));
				ret.setLongitude((mxlng + mnlng) / 2);
				break;
			case LATERAL_EW:
				double l = this.getLateralPositionValue(currDistance) / 100;
				ret.setLatitude((mxlat + mnlat) / 2);
				// Unlike the north-south case, zero percent sits at the minimum longitude and
				// grows toward the maximum.
				ret.setLongitude(mnlng + (l * (mxlng - mnlng)));
				break;
			default:
				ret = super.getPinLocation();
			
		}
		return ret;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Location getAccessoryLocation(RenraRenApplication.cardinalDirection dir)
	{
		Location ret = new Location(alias);
		Location center = getOverlayLocation();
		double lat,lng,degree_radius,radiusMultiplier = 1,meter_radius = RenraRenApplication.FEET2METERS * 1300;
		
		// Only exactly zero falls back to 1300 feet here, while the bounds methods also fall back
		// for negative lengths.
		if(pivotLength != 0)
			meter_radius = pivotLength * RenraRenApplication.FEET2METERS;
		
		if(dir == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NORTH
				|| dir == RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_SOUTH)
			radiusMultiplier = .75;
		
		// Only the highest endgun flag counts, and a table value of 0x05 skips that endgun;
		// radiusMultiplier only takes effect through one of these branches.
		if(hasEndgun4Control && activeEndgun4Table != 0x05)
			meter_radius *= radiusMultiplier+.375;
		else if(hasEndgun3Control && activeEndgun3Table != 0x05)
			meter_radius *= radiusMultiplier+.25;
		else if(hasEndgun2Control && activeEndgun2Table != 0x05)
			meter_radius *= radiusMultiplier+.125;
		
		// The longitude scale at the center latitude converts the radius for both axes.
		degree_radius = meter_radius / RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(center.getLatitude());
		
		if(dir != RenraRenApplication.cardinalDirection.CARDINAL_DIRECTION_NONE)
		{
			// Angles are in degrees; sine drives latitude and cosine drives longitude, so an angle
			// of zero points along increasing longitude.
			lat = center.getLatitude() + degree_radius * Math.sin(RenraRenApplication.DEG2RAD * dir.toInt());
			lng = center.getLongitude() + degree_radius * Math.cos(RenraRenApplication.DEG2RAD * dir.toInt());
		}
		else
		{
			lat = center.getLatitude();
			lng = center.getLongitude();
		}
		
		ret.setLatitude(lat);
		ret.setLongitude(lng);
		
		return ret;
	}
	
	@Override
	public Location getOverlayLocation()
	{
		Location ret = new Location(alias);
		double mnlat = getMinLatitude();
		double mxlat = getMaxLatitude();
		double mnlng = getMinLongitude();
		double mxlng = getMaxLongitude();
		// A circle centers its overlay on the pin; laterals use the middle of their corner bounds.
		if(this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			ret = getPinLocation();
		}
		else
		{
			ret.setLatitude((mxlat + mnlat) / 2);
			ret.setLongitude((mxlng + mnlng) / 2);
		}
		return ret;
	}
	
	public boolean hasCornerCoordsDefined()
	{
		boolean ret = false;
		if(this.lateral != RenraRenApplication.lateralType.CIRCLE)
		{
			ret = true;
			// Any corner that is null or has an exactly zero latitude or longitude counts as
			// undefined; CIRCLE always reports false.
			for(int i = 0; i < 4; ++i)
			{
				Location location = cornerCoords[i];
				
				if(location == null ||
						(location != null && (location.getLatitude() == 0 || location.getLongitude() == 0)))
					ret=false;				
			}
		}
		return(ret);
	}
	public double getLateralPositionValue(double distance)
	{
		return getLateralPositionValue(distance,true);
	}
	public double getLateralPositionValue(double distance,boolean inverseFlag)
	{
		// Percent of travelDistance covered, clamped to 0..100; a zero travelDistance always gives
		// 0 rather than dividing by zero.
		double pct_distance = travelDistance == 0 ? 0 : (distance / travelDistance) * 100.0;
		pct_distance = Math.min(100,Math.max(0,pct_distance));
		
		// Both the unit's inverse flag and the caller's flag must be set; the sum reduces to 100
		// minus the percentage, so 30 becomes 70.
		if(lateralInverseFlag && inverseFlag)
			pct_distance = pct_distance + ((50.0 - pct_distance) * 2.0);
		
		return pct_distance;
	}
	public void calculateTravelDistance()
	{
		if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			return;
		}

		Location loc1 = cornerCoords[0];
		Location loc2 = cornerCoords[1];
		Location loc3 = cornerCoords[2];
		Location loc4 = cornerCoords[3];
		Location mid1 = new Location("");
		Location mid2 = new Location("");

		// North-south travel runs between the midpoint of corners 0 and 1 and the midpoint of
		// corners 3 and 2; otherwise between the 0-3 and 1-2 edges.
		if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
		{
			mid1.setLatitude((loc1.getLatitude() + loc2.getLatitude()) / 2.0);
			mid1.setLongitude((loc1.getLongitude() + loc2.getLongitude()) / 2.0);

			mid2.setLatitude((loc4.getLatitude() + loc3.getLatitude()) / 2.0);
			mid2.setLongitude((loc4.getLongitude() + loc3.getLongitude()) / 2.0);
		}
		else
		{
			mid1.setLatitude((loc1.getLatitude() + loc4.getLatitude()) / 2.0);
			mid1.setLongitude((loc1.getLongitude() + loc4.getLongitude()) / 2.0);

			mid2.setLatitude((loc2.getLatitude() + loc3.getLatitude()) / 2.0);
			mid2.setLongitude((loc2.getLongitude() + loc3.getLongitude()) / 2.0);
		}

		double hdiff = (mid2.getLatitude() - mid1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
		// Flat approximation using the longitude scale at the first midpoint; the result is stored
		// in whole feet.
		double wdiff = (mid2.getLongitude() - mid1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(mid1.getLatitude());
		travelDistance = Math.round(RenraRenApplication.convertValue(
				Math.sqrt((hdiff * hdiff) + (wdiff * wdiff)),
				RenraRenApplication.metricUnitType.METRIC_UNIT_METER,
				RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET));
	}
	public double getWateredArea()
	{
		double area = 0;
		if(lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			// Lengths are in feet, e.g. 1300 feet with no endgun gives about 5,309,292 square
			// feet, or 121.9 acres.
			area = Math.PI * (pivotLength + endgunLength) * (pivotLength + endgunLength);
			area = area / 43560.0; //Square feet to acres.
		}
		else
		{
			Location loc1 = cornerCoords[0];
			Location loc2 = cornerCoords[1];
			Location loc3 = cornerCoords[2];
			Location loc4 = cornerCoords[3];
			
			Vector vec1 = getRelativeVectorBetweenLocations(loc1,loc2);
			Vector vec2 = getRelativeVectorBetweenLocations(loc1,loc4);
			Vector vec3 = getRelativeVectorBetweenLocations(loc3,loc2);
			Vector vec4 = getRelativeVectorBetweenLocations(loc3,loc4);
			// Splits the quadrilateral along the diagonal between corners 1 and 3 into two
			// triangles, each half its cross-product parallelogram; corners must run in order
			// around the perimeter.
			area = (vec2.cross(vec1).magnitude() + vec3.cross(vec4).magnitude()) / 2;
			area = area * 2.3e-05; //Square feet to acres
		}
		return(area);
	}
	public Vector getRelativeVectorBetweenLocations(Location loc1,Location loc2)
	{
		// Returns east and north offsets in feet, scaling longitude at loc1's latitude.
		double hdiff = (loc2.getLongitude() - loc1.getLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(loc1.getLatitude());
		double vdiff = (loc2.getLatitude() - loc1.getLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
		double h_relative = RenraRenApplication.convertValue(hdiff, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
		double v_relative = RenraRenApplication.convertValue(vdiff, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
		return new Vector(h_relative,v_relative);
	}

    @Override
    public void drawGlanceGraphic(View v, Canvas canvas) {
        // Draws across the whole view with no offset.
        drawGlanceGraphic(canvas, v.getWidth(), v.getHeight(), 0,0);
    }

    /**
     * Draws into a viewW by viewH box shifted by the offsets. CIRCLE gives a pie, LATERAL_NS a
     * square with horizontal position lines, and any other type a square with vertical ones.
     * Without data, only the status background is drawn.
     */
    public void drawGlanceGraphic(Canvas canvas, float viewW, float viewH, float offsetX, float offsetY){
        canvas.save();

        // The graphic is sized by the shorter half-side so it fits the view. A 200x120 view gives
        // maxradius 60 and an endgun stroke of 3 (3.75 truncated); below 16 the stroke is 0.
        float maxradius = Math.min(viewH/2, viewW/2);
        int centerX = (int) (viewW/2.0+offsetX);
        int centerY = (int) (viewH/2.0+offsetY);
        int endgunStrokeWidth = (int) (maxradius*GLANCE_ENDGUN_STROKE_WIDTH);
        int auxStrokeWidth = (int) (maxradius*GLANCE_ENDGUN_STROKE_WIDTH);
        float radius = getPivotGraphicRadius(maxradius, endgunStrokeWidth);
        int color;
        double pivotAng;
        boolean dirIsSet = false;
        // pivotAng is a direction sign: 1 forward, -1 reverse and 0 otherwise. It scales every
        // arrow offset.
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            pivotAng = 1;
            dirIsSet = true;
        } else if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            pivotAng = -1;
            dirIsSet = true;
        } else {
            pivotAng = 0;
        }
        // The inverse flag flips direction only for laterals, never for the circle.
        if (lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag) {
            pivotAng = -pivotAng;
        }

        // stroke = radius*7/32, arrowWidth = radius*21/128, and arrowHeight is half their
        // difference, radius*7/256. With radius 64 these are 14, 10.5 and 1.75.
        float stroke = radius*(7.0f/8.0f)/4f;
        float arrowWidth = radius / 4f * (21f/32f);
        float arrowHeight = ((stroke - arrowWidth) * 0.5f);
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            double ang = getGraphicalMin(), max = getGraphicalMax();
            // Equal limits draw the whole circle starting at 0.
            if (ang == max) {
                ang = 0.0;
                max = 360.0;
            }
            // A wrapped range is brought into 0..360: min 300 and max 60 give -240, then 120, a
            // wedge crossing 0.
            double deg = max - ang;
            // a span of 359 or 360 degrees is drawn as the full circle
            if (deg == 359 || deg == 360) {
                deg = 360;
            } else {
                deg = (deg + 360) % 360;
            }
            RectF rectf = new RectF();
            rectf.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            // Android measures arc angles clockwise from 3 o'clock, and subtracting 90 moves 0 to
            // 12 o'clock. useCenter true fills a pie wedge.
            canvas.drawArc(rectf, (float) (ang - 90.0), (float) deg, true, paint);
            // Everything after this point needs data, so only the background is left.
            if (!dataIsAvailable) {
                return;
            }
            RectF rectf2 = new RectF();
            // TrackerSP, CommanderVP and IconLink read pumpState through a TrackerSP cast, so they
            // must be TrackerSP instances. PrecisionLink uses its own pumpState, and other units
            // use pressure > 0. Water is never shown while behind, but wfpFlag alone still draws
            // it.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() ? ((TrackerSP) this).pumpState
                    : this.isPrecisionLink() ? ((PrecisionLink) this).pumpState
                    : pressure() > 0.0) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                int waterSize = (int) (radius * 0.5);
                // These units show a smaller wedge while pressure is zero. With radius 64 it
                // shrinks from 32 to 16.
                if ((this.isPrecisionLink() || this.isTrackerSP() || this.isCommanderVP() || this.isIconLink())
                        && pressure() == 0.0) {
                    waterSize = waterSize / 2;
                }
                rectf2.set(centerX - waterSize, centerY - waterSize, centerX + waterSize, centerY + waterSize);
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.argb(128, Color.red(Color.BLUE), Color.green(Color.BLUE), Color.blue(Color.BLUE)));
                canvas.drawArc(rectf2, (float) (ang - 90.0), (float) deg, true, p);
                // useCenter false draws only white arcs: one on the wedge edge and one at three
                // stroke widths. With waterSize 32 the stroke is 6.4 and the inner ring radius
                // 19.2.
                if (wfpFlag) {
                    canvas.save();
                    float w = waterSize / 5f;
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(Color.WHITE);
                    p.setStrokeWidth(w);
                    canvas.drawArc(rectf2, (float) (ang - 90.0), (float) deg, false, p);
                    RectF rectl = new RectF(centerX - w * 3, centerY - w * 3, centerX + w * 3, centerY + w * 3);
                    canvas.drawArc(rectl, (float) (ang - 90.0), (float) deg, false, p);
                    canvas.restore();
                }
            }
            EndgunTable endgunTable = getCurrentEndgunTable();
            // A table is drawn only when the current table's index equals the matching active
            // index. A null current table draws nothing.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN, 1.0);
                // Endgun rings are bands one stroke wide: endgun 1 just inside the edge, then
                // endgun 2, 3 and 4 stacked outward. The offsets use int division, so with a
                // stroke of 3 they are -1, +1, +4 and +7.
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }

            endgunTable = getCurrentEndgun2Table();
            if (endgunTable != null && endgunTable.index == activeEndgun2Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            endgunTable = getCurrentEndgun3Table();
            if (endgunTable != null && endgunTable.index == activeEndgun3Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + 3 * endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            endgunTable = getCurrentEndgun4Table();
            if (endgunTable != null && endgunTable.index == activeEndgun4Table) {
                endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, 1.0);
                drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius + 5 * endgunStrokeWidth / 2), endgunStrokeWidth, color);
            }
            if (this.isCommanderVP() || this.isIconLink()) {
                CommanderVP cvp = ((CommanderVP) this);
                endgunTable = cvp.getCurrentAuxRelay1Table();
                if (endgunTable != null && endgunTable.index == cvp.activeAuxRelay1Table) {
                    endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                    color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, 1.0);
                    // Aux relay bands sit at radius minus 3 and 2 aux stroke widths, inside endgun
                    // 1's band.
                    drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - 3 * auxStrokeWidth), auxStrokeWidth, color);
                }

                endgunTable = cvp.getCurrentAuxRelay2Table();
                if (endgunTable != null && endgunTable.index == cvp.activeAuxRelay2Table) {
                    endgunTable = getEndgunTableForDisplay(endgunTable, ang, max);
                    color = getColorForEndgunType(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, 1.0);
                    drawEndgunTable(canvas, endgunTable, centerX, centerY, (int) (radius - 2 * auxStrokeWidth), auxStrokeWidth, color);
                }
            }

            paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            if (roadAngleEnabled) {
                //draw road angle line.
                float roadWidth = 0.1f * radius;
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeWidth(roadWidth);
                // Dashes are radius/11 long with gaps 1.5 times that. IDLE draws them in the
                // darker grey.
                paint.setPathEffect(new DashPathEffect(new float[]{radius /11f , 0.13636364f * radius}, 0));
                paint.setColor(0xffdfdfdf);
                if (status == RenraRenApplication.pivotStatus.IDLE) {
                    paint.setColor(0xff9b9b9b);
                }
                // Subtracting cos and sin of angle+90 gives x = centerX + r*sin(angle) and y =
                // centerY - r*cos(angle), so 0 points up and angles grow clockwise, matching the
                // arc. The end is pulled in by half the stroke width so the round cap stays inside
                // the circle.
                canvas.drawLine(centerX, centerY, (float) (centerX - (radius - roadWidth / 2)
                        * Math.cos(Math.toRadians(getRoadAngle() + 90))), (float) (centerY - (radius - roadWidth / 2)
                        * Math.sin(Math.toRadians(getRoadAngle() + 90))), paint);
            }
            // Direction angles are drawn only on PRO service with gotable 0 and angles not
            // disabled. A negative angle draws no line.
            if (this.isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                if (((FieldCommander) this).gotable == 0
                        && ((FieldCommander) this).directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                    if (((FieldCommander) this).fwdAngle >= 0) {
                        drawPivotLineAtAngle(canvas, ((FieldCommander) this).fwdAngle, centerX, centerY, radius, 1, 0xffffff00);
                    }
                    if (((FieldCommander) this).revAngle >= 0) {
                        drawPivotLineAtAngle(canvas, ((FieldCommander) this).revAngle, centerX, centerY, radius, -1, 0xffffff00);
                    }
                }
            } else if (this.isIconLink() && ((IconLink) this).directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                if (((IconLink) this).getFwdAngle() >= 0) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).getFwdAngle(), centerX, centerY, radius, 1, 0xffffff00);
                }
                if (((IconLink) this).getRevAngle() >= 0) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).getRevAngle(), centerX, centerY, radius, -1, 0xffffff00);
                }
            }
            // The stop line is passed direction 0, unlike the direction lines.
            if (stopAngleEnabled) {
                //draw stop angle line.
                drawPivotLineAtAngle(canvas, getStopAtAngle(), centerX, centerY, radius, 0, 0xffff0000);
            }
            if (isFieldCommander()) {
                if (((FieldCommander) this).dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, ((FieldCommander) this).dualSISAngle, centerX, centerY, radius, 0, 0xffff0000);
                    drawPivotLineAtAngle(canvas, ((FieldCommander) this).dualSISAngle2, centerX, centerY, radius, 0, 0xffff0000);
                }
            } else if (isIconLink()) {
                if (((IconLink) this).dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, ((IconLink) this).dualSISAngle, centerX, centerY, radius, 0, 0xffff0000);
                    drawPivotLineAtAngle(canvas, ((IconLink) this).dualSISAngle2, centerX, centerY, radius, 0, 0xffff0000);
                }
            }
            // The pivot arm is drawn last so it lies over every other line. It is skipped when the
            // angle is not valid.
            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvas, getPivotAngle(), centerX, centerY, radius, pivotAng, 0xff000000);
            }
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            RectF r1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawRect(r1, paint);
            if (!dataIsAvailable) {
                return;
            }
            // Unlike the circle, this layout has no PrecisionLink case. Unlike the east-west
            // layout, it ignores status.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink() ? ((TrackerSP) this).pumpState
                    : pressure() > 0.0) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                paint.setShader(null);
                paint.setColor(Color.BLUE);
                // The water band runs the full square height and is 7 endgun stroke widths wide.
                float l = radius * 2.0f;
                float w = endgunStrokeWidth * 7.0f;
                float waterLeft = centerX - w * 0.5f;
                float waterTop = centerY - l * 0.5f;
                canvas.drawRect(new RectF(waterLeft, waterTop, waterLeft + w, waterTop + l), paint);
                if (wfpFlag) {
                    canvas.save();
                    w /= 7f;
                    paint.setColor(Color.WHITE);
                    // Stripes 0, 2, 4 and 6 are painted white, leaving 3 blue stripes between 4
                    // white ones.
                    for (int i = 0; i < 7; i += 2) {
                        canvas.drawRect(new RectF(waterLeft + i * w, waterTop, waterLeft + (i + 1) * w, waterTop + l), paint);
                    }
                    canvas.restore();
                }

            }

            // Only tables matching the active index are kept, and lateralSide 0 goes left while
            // any other value goes right. endgunTables must be non-null whenever hasEndgunControl
            // is set.
            ArrayList<EndgunTable> left = new ArrayList<>(), right = new ArrayList<>();
            if (hasEndgunControl) {
                for (int i = 0; i < endgunTables.length; i++) {
                    if (endgunTables[i].index == activeEndgunTable) {
                        if (endgunTables[i].lateralSide==0)
                            left.add(endgunTables[i]);
                        else
                            right.add(endgunTables[i]);
                    }
                }
            }
            if (hasEndgun2Control) {
                if (endgun2Tables!=null){
                    for (int i = 0; i < endgun2Tables.length; i++) {
                        if (endgun2Tables[i].index == activeEndgun2Table) {
                            if (endgun2Tables[i].lateralSide==0)
                                left.add(endgun2Tables[i]);
                            else
                                right.add(endgun2Tables[i]);
                        }
                    }
                }
            }
            // Tables are placed in reverse order, so the last one added gets slot 0. For left =
            // [E1, E2], E2 takes slot 0 and E1 slot 1.
            for (int i=0; i < left.size(); i++){
                drawLateralEndgunTableInRect(left.get(left.size()-1-i),i, 255, r1, canvas);
            }
            for (int i=0; i < right.size(); i++){
                drawLateralEndgunTableInRect(right.get(right.size()-1-i),i, 255, r1, canvas);
            }

            // A percent of 0..100 maps across 95% of the half-size on each side of center. With
            // radius 100 and centerY 150, 0 gives 55, 50 gives 150 and 100 gives 245. The result
            // is truncated to int.
            if (stopAngleEnabled) {
                float halfWidth = radius * 0.95f;
                double portStart = centerY - halfWidth;
                double portLength = radius * 1.9f;
                double lateralPercent = getLateralPositionValue(stopAtAngle)/100;

                float portEnd = (int) (portStart + portLength * lateralPercent);
                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(stroke);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Drawing the white line wide and then red over it leaves a white edge of
                // arrowHeight on each side, so this order must be kept.
                canvas.drawLine(centerX - halfWidth, portEnd,
                        centerX + halfWidth, portEnd, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(arrowWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(centerX - halfWidth, portEnd,
                        centerX + halfWidth, portEnd, paint);

            }

            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double d1 = 0.0, d2 = 0.0;
                if (this.isFieldCommander()) {
                    dualSISEnabled = ((FieldCommander) this).dualSISEnabled;
                    d1 = ((FieldCommander) this).dualSISAngle;
                    d2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    dualSISEnabled = ((IconLink) this).dualSISEnabled;
                    d1 = ((IconLink) this).dualSISAngle;
                    d2 = ((IconLink) this).dualSISAngle2;
                }
                if (dualSISEnabled) {
                    //draw dual SIS lines.
                    float halfWidth = radius * 0.95f;
                    double portStart = centerY - halfWidth;
                    double portLength = radius * 1.9f;
                    double lateralPercent = getLateralPositionValue(d1)/100;
                    float portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    lateralPercent = getLateralPositionValue(d2)/100;
                    portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(centerX - halfWidth, portEnd,
                            centerX + halfWidth, portEnd, paint);
                }
            }

            double portStart = centerY - radius * 0.95f;
            double portLength = radius * 1.9f;
            double lateralPercent = (getLateralPositionValue(currDistance) / 100);
            int portOffset = (int) (portStart + portLength * lateralPercent);

            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            // The white line goes first, the in-range arrow second, then the black line over its
            // base; the out-of-range arrow is drawn last.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(centerX-(radius * 0.95f), portOffset,
                    centerX+(radius * 0.95f), portOffset, paint);

            // Calculate the arrow position and draw the perpendicular arrow.
            float arrowStartY = (float) (portOffset + pivotAng * (arrowWidth*1.6f+arrowHeight));
            // The arrow goes on the side of the position line that pivotAng points to. If its far
            // edge (1.6 arrow widths plus arrowHeight past the line) would leave the square, the
            // arrow is drawn by the block after the black line instead. With no known direction,
            // dirIsSet is false and no arrow is drawn.
            boolean arrowExceedsBounds = dirIsSet && (arrowStartY < centerY-radius || arrowStartY > centerY+radius);
            if (dirIsSet && !arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                float ll = portOffset;
                float ul = centerX - w - arrowHeight;
                w = centerX + w + arrowHeight;
                // The base lies on the line and the tip lies 1.6 arrow widths toward the travel
                // direction, so the black line drawn next covers the base. With radius 64 the tip
                // is 16.8 from the line and the half-width is 1.5*10.5+1.75 = 17.5.
                float arrowTipY = (float) (portOffset + pivotAng * arrowWidth * 1.6f);
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ul, ll);
                path.lineTo(w, ll);
                path.lineTo(centerX, arrowTipY);
                path.lineTo(ul, ll);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(arrowWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(centerX-(radius * 0.95f), portOffset,
                    centerX+(radius * 0.95f), portOffset, paint);

            if (arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                // Near the edge the arrow moves behind the line. Its base is 2.3 arrow widths back
                // and its tip is 2*arrowHeight+0.5*arrowWidth back, so it still points in the
                // travel direction, toward the line. With radius 64 the base is 24.15 from the
                // line and the tip 8.75.
                float ll = (float) (portOffset - pivotAng * 2.3f*arrowWidth);
                float ul = centerX - w - arrowHeight;
                w = centerX + w + arrowHeight;
                float arrowTipY = (float) (portOffset - pivotAng * (2 * arrowHeight + arrowWidth * 0.5f));
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ul, ll);
                path.lineTo(w, ll);
                path.lineTo(centerX, arrowTipY);
                path.lineTo(ul, ll);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }
        } else {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(getStatusShader(viewH));
            RectF r1 = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawRect(r1, paint);
            if (!dataIsAvailable) {
                return;
            }
            // This layout also hides water while status is OFF.
            boolean showPivotWaterPumpList
                    = (this.isTrackerSP() || this.isCommanderVP() || this.isIconLink()
                    ? ((TrackerSP) this).pumpState && this.status != RenraRenApplication.pivotStatus.OFF
                    : pressure() > 0.0 && this.status != RenraRenApplication.pivotStatus.OFF) && !this.behind;
            if (showPivotWaterPumpList || wfpFlag) {
                paint.setShader(null);
                paint.setColor(Color.BLUE);
                // The band is horizontal here: full square width and 7 stroke widths high.
                float w = radius * 2.0f;
                float h = endgunStrokeWidth * 7.0f;
                float waterLeft = centerX - w * 0.5f;
                float waterTop = centerY - h * 0.5f;
                canvas.drawRect(new RectF(waterLeft, waterTop, waterLeft + w, waterTop + h), paint);
                if (wfpFlag) {
                    canvas.save();
                    h /= 7f;
                    paint.setColor(Color.WHITE);
                    // Horizontal stripes 0, 2, 4 and 6 are painted white.
                    for (int i = 0; i < 7; i += 2) {
                        canvas.drawRect(new RectF(waterLeft, waterTop + i * h, waterLeft + w, waterTop + (i + 1) * h), paint);
                    }
                    canvas.restore();
                }

            }

            ArrayList<EndgunTable> left = new ArrayList<>(), right = new ArrayList<>();
            if (hasEndgunControl) {
                for (int i = 0; i < endgunTables.length; i++) {
                    if (endgunTables[i].index == activeEndgunTable) {
                        if (endgunTables[i].lateralSide==0)
                            left.add(endgunTables[i]);
                        else
                            right.add(endgunTables[i]);
                    }
                }
            }
            // endgun2Tables must be non-null whenever hasEndgun2Control is set, as this loop reads
            // it directly.
            if (hasEndgun2Control) {
                for (int i = 0; i < endgun2Tables.length; i++) {
                    if (endgun2Tables[i].index == activeEndgun2Table) {
                        if (endgun2Tables[i].lateralSide==0)
                            left.add(endgun2Tables[i]);
                        else
                            right.add(endgun2Tables[i]);
                    }
                }
            }
            for (int i=0; i < left.size(); i++){
                drawLateralEndgunTableInRect(left.get(left.size()-1-i),i, 255, r1, canvas);
            }
            for (int i=0; i < right.size(); i++){
                drawLateralEndgunTableInRect(right.get(right.size()-1-i),i, 255, r1, canvas);
            }

            // This uses the same 0..100 mapping as the north-south layout, from left to right.
            if (stopAngleEnabled) {
                float halfHeight = radius * 0.95f;
                double portStart = centerX - halfHeight;
                double portLength = radius * 1.9f;
                double lateralPercent = (getLateralPositionValue(stopAtAngle) / 100);
                float portEnd = (int) (portStart + portLength * lateralPercent);
                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(stroke);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(arrowWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);

            }
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double d1 = 0.0, d2 = 0.0;
                if (this.isFieldCommander()) {
                    dualSISEnabled = ((FieldCommander) this).dualSISEnabled;
                    d1 = ((FieldCommander) this).dualSISAngle;
                    d2 = ((FieldCommander) this).dualSISAngle2;
                } else if (this.isIconLink()) {
                    dualSISEnabled = ((IconLink) this).dualSISEnabled;
                    d1 = ((IconLink) this).dualSISAngle;
                    d2 = ((IconLink) this).dualSISAngle2;
                }
                if (dualSISEnabled) {
                    //draw dual SIS lines.
                    float halfHeight = radius * 0.95f;
                    double portStart = centerX - halfHeight;
                    double portLength = radius * 1.9f;
                    double lateralPercent = (getLateralPositionValue(d1) / 100);
                    float portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    lateralPercent = (getLateralPositionValue(d2) / 100);
                    portEnd = (int) (portStart + portLength * lateralPercent);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setShader(null);
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(stroke);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                    paint.setColor(Color.RED);
                    paint.setStrokeWidth(arrowWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawLine(portEnd, centerY - halfHeight, portEnd, centerY + halfHeight, paint);
                }
            }

            double portStart = centerX - radius * 0.95f;
            double portLength = radius * 1.9f;
            double lateralPercent = (getLateralPositionValue(currDistance) / 100);
            int portOffset = (int) (portStart + portLength * lateralPercent);
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float topY = centerY-(radius*0.95f);
            float bottomY = centerY+(radius*0.95f);
            canvas.drawLine(portOffset, topY,
                    portOffset, bottomY, paint);

            // Calculate the arrow position and draw the perpendicular arrow.
            float arrowStartX = (float) (portOffset + pivotAng * (arrowWidth*1.6f+arrowHeight));
            boolean arrowExceedsBounds = dirIsSet && (arrowStartX < centerX-radius || arrowStartX > centerX+radius);
            if (dirIsSet && !arrowExceedsBounds) {
                float w = arrowWidth * 1.5f;
                float ll = portOffset;
                float ul = centerY-w-arrowHeight;
                w = centerY+w+arrowHeight;
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ll, ul);
                path.lineTo(ll, w);
                // Here the tip is arrowStartX itself, so it lies 1.6 arrow widths plus arrowHeight
                // from the line.
                path.lineTo(arrowStartX, centerY);
                path.lineTo(ll, ul);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(arrowWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(portOffset,  topY,
                    portOffset, bottomY, paint);

            if (arrowExceedsBounds) {
                // This is the same behind-the-line placement as the north-south layout, mirrored
                // onto the x axis.
                float ll = (float) (portOffset - pivotAng * 2.3f*arrowWidth);
                float w = arrowWidth * 1.5f;
                float ul = centerY-w-arrowHeight;
                w = centerY+w+arrowHeight;
                float arrowTipX = (float) (portOffset - pivotAng * (2 * arrowHeight + arrowWidth * 0.5f));
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(ll, ul);
                path.lineTo(ll, w);
                path.lineTo(arrowTipX, centerY);
                path.lineTo(ll, ul);
                path.close();
                Paint p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                canvas.drawPath(path, p);
                p = new Paint();
                p.setFlags(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.WHITE);
                p.setStrokeWidth(arrowHeight);
                canvas.drawPath(path, p);
            }
        }
    }

    /**
     * Uses zoom 0.0 and true as defaults.
     */
    public Bitmap drawOverlayBitmap(){
        return drawOverlayBitmap(0.0,true);
    }
    public Bitmap drawOverlayBitmap(double zoom){
        return drawOverlayBitmap(zoom,true);
    }

    /**
     * Draws the overlay of the unit: a circle pivot with its endgun tables, road, direction, stop and
     * dual SIS lines, or a lateral with its endgun tables and run arrow.
     */
    public Bitmap drawOverlayBitmap(double zoom, boolean forMap) {

        int widthInt;
        int heightInt;

        // The RAM string may use a comma as its decimal separator, so it is normalised before
        // parsing. Any failure here falls back to the same resource size.
        try {
            if (Double.parseDouble(utils.getTotalRAM().replace(",", ".")) <= 4.0) {
                widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
                heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            } else {
                widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
                heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            }
        } catch (Exception e ) {
            widthInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
            heightInt = context.getResources().getInteger(R.integer.width_height_256_bitmap);
        }

        // Laterals always use the larger resource size, whatever the RAM check chose.
        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            widthInt = context.getResources().getInteger(R.integer.width_height_1024_bitmap);
            heightInt = context.getResources().getInteger(R.integer.width_height_1024_bitmap);
        }

        // Integer division, e.g. a 640 px width gives arcLineDistance 32, circleLineDistance 20
        // and halfEdge 320.
        int arcLineDistance = widthInt / 20;
        int circleLineDistance = widthInt / 32;
        int halfEdge = widthInt / 2;
        float circleRadius = halfEdge;

        // Shrink the pivot circle so the outer endgun rings still fit in the bitmap
        float radius;
        // Endgun rings are centred at radius − arcLineDistance/2 (table 1), + 1/2 (table 2), + 3/2
        // (table 3) and + 5/2 (table 4). Shrinking keeps radius plus one arcLineDistance per outer
        // ring equal to halfEdge. For example, arcLineDistance 32 and halfEdge 320 with four
        // endguns give radius 224, with ring 4 centred at 304. Table 1 lies inside the edge, so it
        // never shrinks the circle.
        if (hasEndgun4Control) {
            radius = halfEdge - arcLineDistance * 3;
        } else if (hasEndgun3Control) {
            radius = halfEdge - arcLineDistance * 2;
        } else if (hasEndgun2Control) {
            radius = halfEdge - arcLineDistance;
        } else {
            radius = circleRadius;
        }
        int halfHeight = heightInt / 2;

        // Forward gives +1 and reverse −1. Any other status gives 0 and hides the lateral run
        // arrow. The sign is flipped only for laterals with lateralInverseFlag; circles are never
        // flipped.
        double directionValue;
        boolean showDirection;
        if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD) {
            directionValue = 1.0;
            showDirection = true;
        } else if (getDirectionForDisplay() != RenraRenApplication.directionStatus.DIRECTION_REVERSE) {
            directionValue = 0.0;
            showDirection = false;
        } else {
            directionValue = -1.0;
            showDirection = true;
        }
        double directionFactor = lateral != RenraRenApplication.lateralType.CIRCLE && lateralInverseFlag
                ? -directionValue : directionValue;

        Bitmap overlay = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);


        if (lateral == RenraRenApplication.lateralType.CIRCLE) {


            double startAngle;
            double endAngle;
            startAngle = getGraphicalMin();
            endAngle  = getGraphicalMax();

            if (startAngle == endAngle) {
                startAngle = 0;
                endAngle = 360;
            }
            double sweepAngle = endAngle - startAngle;

            // A sweep of 359 or 360 degrees is drawn as a full circle, and any other difference is
            // wrapped into 0..360. For example, min 300 and max 30 give −270, which becomes a 90
            // degree sweep clockwise from 300.
            if (sweepAngle != 359.0 && sweepAngle != 360.0) {
                sweepAngle = (360.0 + sweepAngle) % 360.0;
            } else {
                sweepAngle = 360.0;
            }

            RectF rectf = new RectF();
            rectf.set(circleRadius - radius, halfHeight - radius, circleRadius + radius, halfHeight + radius);

            Paint p = new Paint();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);

            p.setColor(getStatusColor(true, zoom));

            // Canvas arcs start at 3 o'clock and sweep clockwise. Subtracting 90 makes angle 0
            // point north, so angles behave like compass bearings. useCenter true fills a pie
            // wedge.
            canvas.drawArc(rectf, (float) (startAngle - 90.0), (float) sweepAngle, true,  p);


            boolean pumping;

            // This cast is also used for CommanderVP and IconLink units, so those must be
            // TrackerSP subtypes or it throws ClassCastException. A unit that is behind never
            // counts as pumping.
            if (isTrackerSP() || isCommanderVP() || isIconLink()) {
                pumping = ((TrackerSP) this).pumpState && !behind;
            } else if (isPrecisionLink()) {
                pumping = ((PrecisionLink) this).pumpState && !behind;
            } else {
                pumping = pressure() > 0 && !behind;
            }


            if (pumping || wfpFlag) {
                RectF pumprectf = new RectF();

                // Radius of the pump indicator
                int pumpradius = (int) (radius * 0.4);

                if ((isPrecisionLink() || isTrackerSP() || isCommanderVP() || isIconLink()) && pressure() == 0.0) {
                    pumpradius = pumpradius / 2;
                }

                pumprectf.set(halfEdge - pumpradius, halfHeight - pumpradius, halfEdge + pumpradius, halfHeight + pumpradius);

                if (wfpFlag) {
                    canvas.save();

                    // Five concentric stroked arcs, each f wide, centred on the pivot. Ring k has
                    // radius k·f, so the outermost reaches 0.8·pumpradius. Rings 2 and 4 are
                    // half-transparent white, and the rest are half-transparent blue.
                    float f = pumpradius/5f;


                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(f);
                    for(int k = 0; k < 5; k++){
                        if(k%2 ==0 && k !=0) {
                            p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                        }else {
                            p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        }
                        canvas.drawArc(new RectF(circleRadius -(k*f), halfHeight -(k*f), circleRadius +(k*f), halfHeight +(k*f)), (float) (startAngle - 90.0), (float) sweepAngle, false, p);

                    }

                    canvas.restore();

                } else {
                    p = new Paint();
                    p.setFlags(Paint.ANTI_ALIAS_FLAG);
                    p.setStyle(Paint.Style.FILL);


                    p.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));



                    canvas.drawArc(pumprectf, (float) (startAngle - 90.0), (float) sweepAngle, true, p);
                }

            }


            EndgunTable endgunTable = getCurrentEndgunTable();
            RenraRenApplication.pivotTableType ptType;
            // A table is drawn only when it is the current one and its index matches the active
            // index. ptType only picks the colour.
            if (endgunTable != null && endgunTable.index == activeEndgunTable) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN;
                EndgunTable eTable = getEndgunTableForDisplay(endgunTable, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable, circleRadius, halfHeight, (int) (radius - (arcLineDistance / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable2 = getCurrentEndgun2Table();
            if (endgunTable2 != null && endgunTable2.index == activeEndgun2Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_2;
                EndgunTable eTable2;
                eTable2 = getEndgunTableForDisplay(endgunTable2, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable2, circleRadius, halfHeight, (int) ((radius) + (arcLineDistance / 2)), arcLineDistance,
                    getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable3 = getCurrentEndgun3Table();
            if (endgunTable3 != null && endgunTable3.index == activeEndgun3Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_3;
                EndgunTable eTable3;
                eTable3 = getEndgunTableForDisplay(endgunTable3, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable3, circleRadius, halfHeight, (int) ((radius) + ((3 * arcLineDistance) / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            EndgunTable endgunTable4 = getCurrentEndgun4Table();
            if (endgunTable4 != null && endgunTable4.index == activeEndgun4Table) {
                ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4;
                EndgunTable eTable4;
                eTable4 = getEndgunTableForDisplay(endgunTable4, startAngle, endAngle);
                    drawEndgunTable(canvas, eTable4, circleRadius, halfHeight, (int) ((radius) + ((5 * arcLineDistance) / 2)),
                    arcLineDistance, getColorForEndgunType(ptType, zoom));
            }

            if (isCommanderVP() || isIconLink()) {

                // IconLink units are cast to CommanderVP here as well, so the same subtype rule
                // applies.
                CommanderVP commanderVP = (CommanderVP) this;

                EndgunTable auxRelayTable1 = commanderVP.getCurrentAuxRelay1Table();
                if (auxRelayTable1 != null && auxRelayTable1.index == commanderVP.activeAuxRelay1Table) {
                    ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1;

                    EndgunTable auxRelayDisplayTable1;
                    auxRelayDisplayTable1 = getEndgunTableForDisplay(auxRelayTable1, startAngle, endAngle);

                    // Aux relay rings sit inside the pivot edge at radius − 3 and − 2
                    // circleLineDistance, using the narrower circleLineDistance as their width.
                    drawEndgunTable(canvas, auxRelayDisplayTable1, circleRadius, halfHeight,
                            (int) (radius - (3 * circleLineDistance)), circleLineDistance,
                            getColorForEndgunType(ptType, zoom));
                }

                EndgunTable auxRelayTable2 = commanderVP.getCurrentAuxRelay2Table();
                if (auxRelayTable2 != null && auxRelayTable2.index == commanderVP.activeAuxRelay2Table) {
                    ptType = RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2;

                    EndgunTable auxRelayDisplayTable2;
                    auxRelayDisplayTable2 = getEndgunTableForDisplay(auxRelayTable2, startAngle, endAngle);

                    drawEndgunTable(canvas, auxRelayDisplayTable2, circleRadius, halfHeight,
                            (int) (radius - (2 * circleLineDistance)), circleLineDistance,
                            getColorForEndgunType(ptType, zoom));
                }

            }



            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            if (roadAngleEnabled) {

                // The stroke is 10% of the pivot radius, and the dashes are radius/11 on and
                // 1.5·radius/11 off. Round caps lengthen each dash by one stroke width. For
                // example, radius 224 gives a 22.4 px stroke, 20.4 px dashes (about 42.8 visible)
                // and 30.5 px gaps (about 8.1 visible).
                float roadLineWidth = (0.10f) * radius;
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setStrokeWidth(roadLineWidth);
                paint.setPathEffect(new DashPathEffect(new float[]{radius/11f, 0.13636364f * radius}, 0));
                paint.setColor(0xffdfdfdf);

                // Expanding the +90 and the subtraction gives x = cx + r·sin(a) and y = cy −
                // r·cos(a), so 0 points up and 90 points right. For example, a road angle of 90
                // ends at (cx + r, cy). r stops half a stroke short of the pivot radius so the
                // round cap stays inside the circle.
                double x1d = radius - (roadLineWidth / 2);
                double x2d = circleRadius;
                double x3d = x1d * Math.cos(Math.toRadians(getRoadAngle() + 90));
                double x4d = x2d - x3d;
                float x5 = (float) x4d;

                double y1d = radius - (roadLineWidth / 2);
                double y2d = halfHeight;
                double y3d = y1d * Math.sin(Math.toRadians(getRoadAngle() + 90));
                double y4d = y2d - y3d;
                float y5 = (float) y4d;

                canvas.drawLine(circleRadius, halfHeight, x5, y5, paint);

            }

            // FieldCommander direction lines need PRO service and gotable 0, while IconLink only
            // needs direction angles enabled. A negative angle draws no line.
            if (isFieldCommander() && service == RenraRenApplication.serviceType.PRO) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.gotable == 0) {
                    if (fieldCommander.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        if (fieldCommander.fwdAngle >= 0.0) {
                            drawPivotLineAtAngle(canvas, fieldCommander.fwdAngle, circleRadius, halfHeight, radius, 1.0, Color.YELLOW);
                        }
                        if (fieldCommander.revAngle >= 0.0) {
                            drawPivotLineAtAngle(canvas, fieldCommander.revAngle, circleRadius, halfHeight, radius, -1.0, Color.YELLOW);
                        }
                    }
                }
            } else {
                if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    if (iconLink.directionFrequency != RenraRenApplication.directionAngleFrequency.DIRECTION_ANGLES_DISABLED) {
                        if (iconLink.getFwdAngle() >= 0.0) {
                            drawPivotLineAtAngle(canvas, iconLink.getFwdAngle(), circleRadius, halfHeight, radius, 1.0, Color.YELLOW);
                        }
                        if (iconLink.getRevAngle() >= 0.0) {
                            drawPivotLineAtAngle(canvas, iconLink.getRevAngle(), circleRadius, halfHeight, radius, -1.0, Color.YELLOW);
                        }
                    }
                }
            }

            // Stop and dual SIS lines pass a direction factor of 0, unlike the yellow forward (+1)
            // and reverse (−1) lines.
            if (stopAngleEnabled) {
                drawPivotLineAtAngle(canvas, getStopAtAngle(), circleRadius, halfHeight, radius, 0.0, Color.RED);
            }

            if (isFieldCommander()) {
                FieldCommander fieldCommander = (FieldCommander) this;
                if (fieldCommander.dualSISEnabled) {
                    drawPivotLineAtAngle(canvas, fieldCommander.dualSISAngle, circleRadius, halfHeight, radius, 0.0, Color.RED);
                    drawPivotLineAtAngle(canvas, fieldCommander.dualSISAngle2, circleRadius, halfHeight, radius, 0.0, Color.RED);
                }
            } else {
                if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    if (iconLink.dualSISEnabled) {
                        drawPivotLineAtAngle(canvas, iconLink.dualSISAngle, circleRadius, halfHeight, radius, 0.0, Color.RED);
                        drawPivotLineAtAngle(canvas, iconLink.dualSISAngle2, circleRadius, halfHeight, radius, 0.0, Color.RED);
                    }
                }
            }

            // Drawn last, so the current pivot position sits on top of every other mark.
            if (hasValidPivotAngle()) {
                drawPivotLineAtAngle(canvas, getPivotAngle(), circleRadius, halfHeight, radius, directionFactor, Color.BLACK);
            }

        }

        else {

            double maxLat = getMaxLatitude();
            double minLat = getMinLatitude();
            double minLong = getMinLongitude();
            // Field extent in metres. Every longitude conversion here uses the maximum latitude.
            double latMetersDelta = Math.abs((maxLat - minLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double longMetersDelta = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            float x1, x2, x3, x4, y1, y2, y3, y4;
            float px1, px2, px3, px4, py1, py2, py3, py4;

            Location c1 = cornerCoords[0];
            Location c2 = cornerCoords[1];
            Location c3 = cornerCoords[2];
            Location c4 = cornerCoords[3];

            // x grows east from the minimum longitude and y grows south from the maximum latitude,
            // matching the canvas axes. A corner on the north edge gets y 0.
            x1 = (float) ((c1.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y1 = (float) (-1 * (c1.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x2 = (float) ((c2.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y2 = (float) (-1 * (c2.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x3 = (float) ((c3.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y3 = (float) (-1 * (c3.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            x4 = (float) ((c4.getLongitude() - minLong) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
            y4 = (float) (-1 * (c4.getLatitude() - maxLat) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

            // When corners NW and SW both sit on the minimum longitude, px4 − px1 would be zero,
            // and the west-edge slope (l1 north-south, l3 east-west) would divide by zero. Nudging
            // x4 by 0.1 m keeps that divisor nonzero.
            if ((x1 == 0) && (x4 == 0))
                x4 = 0.1f;

            // The longer side fills half the bitmap edge. For example, 400 m north-south and 100 m
            // east-west on a 1000 px bitmap give 1.25 px/m, a 500 by 125 px field.
            float scale;
            if (latMetersDelta > longMetersDelta)
                scale = (float) (heightInt / 2.0f / latMetersDelta);
            else
                scale = (float) (widthInt / 2.0f / longMetersDelta);

            px1 = x1 * scale;
            py1 = y1 * scale;
            px2 = x2 * scale;
            py2 = y2 * scale;
            px3 = x3 * scale;
            py3 = y3 * scale;
            px4 = x4 * scale;
            py4 = y4 * scale;



            Path path = new Path();
            path.moveTo(px1, py1);
            path.lineTo(px2, py2);
            path.lineTo(px3, py3);
            path.lineTo(px4, py4);
            path.close();

            RectF pathRect = new RectF();
            path.computeBounds(pathRect, true);
            // Centres the field. Every later lateral path gets the same pathRect offset so it
            // lines up with this shape.
            path.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());


            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Map overlays use the flat status colour, and other views use a shader sized to the
            // bitmap height.
            if (forMap) {
                paint.setColor(getStatusColor(true, zoom));
            } else {
                paint.setShader(getStatusShader((float) heightInt));
            }
            canvas.drawPath(path, paint);

            boolean pumping;

            if (isTrackerSP() || isCommanderVP() || isIconLink()) {
                pumping = ((TrackerSP) this).pumpState && !behind;
            } else {
                pumping = pressure() > 0 && !behind;
            }

            // Slider (lateral position) as a fraction of the run
            float lateralDisplayCenterPoint = (float) (this.getLateralPositionValue(this.currDistance) / 100);

            // The next few lines draw the endguns associated with the lateral ...
            EndgunTable endgunTable;
            boolean leftTableDrawn = false;
            boolean rightTableDrawn = false;

            // Table 1 always takes slot 0 and marks its side as used. lateralSide 0 counts as
            // right. Table 2 takes slot 1 only when it is on the same side as table 1.
            if (hasEndgunControl) {
                endgunTable = getCurrentEndgunTable();
                if (endgunTable != null) {
                    if (endgunTable.lateralSide == 0)
                        rightTableDrawn = true;
                    else
                        leftTableDrawn = true;
                    drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(endgunTable.type, zoom), endgunTable, 0);
                }

            }

            if (hasEndgun2Control) {
                endgunTable = getCurrentEndgun2Table();
                if (endgunTable != null) {
                    boolean rightTable;
                    if (endgunTable.lateralSide == 0) {
                        rightTable = rightTableDrawn;
                    } else {
                        rightTable = leftTableDrawn;
                    }
                    drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(endgunTable.type, zoom), endgunTable, rightTable ? 1 : 0);
                }

            }

            // The pump band covers the middle half of the north and south edges (25% to 75%) along
            // the full run.
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                if (pumping || wfpFlag) {
                    float x_1 = (float) (px1 + (0.25 * (px2 - px1)));
                    float y_1 = (float) (py1 + (0.25 * (py2 - py1)));
                    float x_2 = (float) (px1 + (0.75 * (px2 - px1)));
                    float y_2 = (float) (py1 + (0.75 * (py2 - py1)));
                    float x_3 = (float) (px4 + (0.75 * (px3 - px4)));
                    float y_3 = (float) (py4 + (0.75 * (py3 - py4)));
                    float x_4 = (float) (px4 + (0.25 * (px3 - px4)));
                    float y_4 = (float) (py4 + (0.25 * (py3 - py4)));

                    Path p = new Path();
                    p.moveTo(x_1, y_1);
                    p.lineTo(x_2, y_2);
                    p.lineTo(x_3, y_3);
                    p.lineTo(x_4, y_4);
                    p.close();

                    RectF pumpRect = new RectF();
                    p.computeBounds(pumpRect, true);
                    p.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                    if (wfpFlag) {
                        canvas.save();

                        double spanX1 = x_2 - x_1, spanY1 = y_2 - y_1, spanX2 = x_3 - x_4, spanY2 = y_3 - y_4;
                        double currx1 = x_1, curry1 = y_1, currx2 = x_4, curry2 = y_4, delx1 = spanX1 / 7, dely1 = spanY1 / 7, delx2 = spanX2 / 7, dely2 = spanY2 / 7;

                        // Seven strips split the band across its width, alternating
                        // half-transparent white (even k) and blue.
                        for (int k = 0; k < 7; k++) {
                            Path pp = new Path();


                            paint = new Paint();
                            if (k % 2 == 0) {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                            } else {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                            }


                            pp.moveTo((float) (currx1 + (k * delx1)), (float) (curry1 + (k * dely1)));
                            pp.lineTo((float) (currx1 + ((k + 1) * delx1)), (float) (curry1 + ((k + 1) * dely1)));
                            pp.lineTo((float) (currx2 + ((k + 1) * delx2)), (float) (curry2 + ((k + 1) * dely2)));
                            pp.lineTo((float) (currx2 + (k * delx2)), (float) (curry2 + (k * dely2)));
                            pp.close();

                            RectF clepsydraRect = new RectF();
                            pp.computeBounds(clepsydraRect, true);
                            pp.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - clepsydraRect.centerY());

                            paint.setStyle(Paint.Style.FILL);
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(null);
                            canvas.drawPath(pp, paint);

                        }
                        canvas.restore();

                    } else {
                        paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(null);
                        paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        canvas.drawPath(p, paint);
                    }
                }


//==ARROW==

            // Arrow size follows the lateral's length on the map and is fixed otherwise
            double mscale = 25000 / latMetersDelta;
            // sWidth is 72% of mscale, and cWidth is 0.707 of the remainder. For example, a 500 m
            // run gives mscale 50, sWidth 36 and cWidth about 9.9.
            double width =0.72 * mscale;
            double cWidth = (mscale - width) * 0.707;
            double sWidth = width;

            if (!forMap) {
                // Off the map, sizes follow the bitmap width. For example, 1000 px gives mscale
                // 87.5, sWidth 63 and cWidth 12.25.
                mscale = (widthInt * 0.125) * 0.7;
                width = (widthInt * 0.09) * 0.7;
                cWidth = (mscale - width) * 0.5;
                sWidth = width;
            }

            // Keeps the bar's round cap inside the bitmap. For example, mscale 50 on a 1000 px
            // height allows 0.025 to 0.975.
            float lateralPoint = Math.max(lateralDisplayCenterPoint, (float) (mscale / 2) / heightInt);
            lateralPoint = Math.min((float) (heightInt - (mscale / 2)) / heightInt, lateralPoint);

            // The slider point interpolates between the midpoints of the north and south edges. l1
            // is the west edge slope, l2 the east edge and l3 the north edge.
            float cx = (px1 + px2) / 2;
            float cy = (py1 + py2) / 2;
            float midx = (px3 + px4) / 2;
            float midy = (py3 + py4) / 2;
            float pointy = cy + lateralPoint * (midy - cy);     //pointy
            float pointx = cx + lateralPoint * (midx - cx);     //pointx
            float l1 = (py4 - py1) / (px4 - px1);
            float l2 = (py3 - py2) / (px3 - px2);
            // A vertical edge makes one of these slopes infinite, so each slope goes through
            // eliminateInfinities before it enters the intersection formulas below.
            l1 = RenraRenApplication.eliminateInfinities(l1);
            l2 = RenraRenApplication.eliminateInfinities(l2);

            float l3 = RenraRenApplication.eliminateInfinities((py2 - py1) / (px2 - px1));

            // footX, footY is the point on the l1 line reached from the slider point along the l3 direction;
            // dx, dy span from there across to the l2 line
            float footX = (1 / (l1 - l3)) * (pointy - l3 * pointx + l1 * px1 - py1);
            float footY = (l1 * (footX - px1)) + py1;
            float slope = (pointy - footY) / (pointx - footX);
            // Same solve against the east edge, which runs through corner 2 with slope l2, using
            // the line from the foot through the slider. Subtracting footX turns the crossing x
            // into a horizontal span, and dy is that span times the slope.
            float dx = (1 / (l2 - slope)) * (l2 * px2 - py2 - slope * footX + footY) - footX;
            float dy = (slope * dx) + footY - footY;
            float length = (float) Math.sqrt((dx * dx) + (dy * dy));
            // The bar is built horizontally at the origin and then rotated by this angle, so it
            // lies across the field along the slider line. Its length is the west-to-east span at
            // that point.
            float angle = (float) Math.atan2(dy, dx);

            Matrix matrix = new Matrix();

            float temp = (float) (angle * (180 / Math.PI));

            matrix.postRotate(temp, 0, 0);

            /* Draw Stop At Angle */
            if (stopAngleEnabled)
                drawLateralLineAtDistance(canvas, stopAtAngle, Color.RED);

            /* Draw Dual SIS Angle */
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double dualSISAngle = 0.0d, dualSISAngle2 = 0.0d;
                if (isFieldCommander()) {
                    FieldCommander fieldCommander = (FieldCommander) this;
                    dualSISEnabled = fieldCommander.dualSISEnabled;
                    dualSISAngle = fieldCommander.dualSISAngle;
                    dualSISAngle2 = fieldCommander.dualSISAngle2;
                } else if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    dualSISEnabled = iconLink.dualSISEnabled;
                    dualSISAngle = iconLink.dualSISAngle;
                    dualSISAngle2 = iconLink.dualSISAngle2;
                }

                if (dualSISEnabled) {
                    if (dualSISAngle >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle, Color.RED);
                    }
                    if (dualSISAngle2 >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle2, Color.RED);
                    }
                }
            }

            // paint may still carry the status shader from the field fill, so clearing it lets the
            // plain colours show. A white stroke of width mscale under a black one of sWidth
            // leaves a white border of (mscale − sWidth)/2 on each side.
            paint.setShader(null);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth((float) mscale);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            Path pp = new Path();
            pp.moveTo(-length / 2, 0);
            pp.lineTo(length / 2, 0);

            pp.transform(matrix);
            pp.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
            pp.offset(pointx, pointy);

            canvas.drawPath(pp, paint);

            // When the arrow tip would leave the bitmap, the arrow is drawn on the other side of the line
            float heading = (float) (pointy + (sWidth * 1.6f + cWidth) * directionFactor);
            boolean headingOffBitmap = showDirection
                    && (heading < halfHeight - heightInt / 2.0f || heading > halfHeight + heightInt / 2.0f);

            // The arrow in its normal place is drawn before the black bar, so the bar covers its
            // base. Its tip lies on the side given by directionFactor. A black fill plus a white
            // stroke of (mscale − sWidth)/2 gives it an outline.
            if (showDirection && !headingOffBitmap) {

                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(1 * (float) (-1.5*sWidth - cWidth), 0);
                arw.lineTo(1 * (float) (1.5*sWidth + cWidth), 0);
                arw.lineTo((float) (0), (float) (directionFactor * 1.6f * sWidth + cWidth));
                arw.lineTo(1 * (float) (-1.5*sWidth - cWidth), 0);
                arw.close();
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }

            paint.setColor(android.graphics.Color.BLACK);
            paint.setStrokeWidth((float) (sWidth));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);


            canvas.drawPath(pp, paint);

            // The off-bitmap arrow has a tip without cWidth and is moved back 2.3·sWidth against
            // the direction, which leaves it behind the bar. It is drawn after the bar so it stays
            // visible.
            if (headingOffBitmap) {
                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo( 1*(float) (-1.5*sWidth - cWidth), 0);
                arw.lineTo( 1 * (float) (1.5*sWidth + cWidth), 0);
                arw.lineTo((float) (0), (float) (directionFactor * 1.6f * sWidth));
                arw.lineTo( 1*(float) (-1.5*sWidth - cWidth), 0);
                arw.close();

                arw.offset(0, (float) (-directionFactor * 2.3f * sWidth));
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }
            } else {
                // East-west lateral
                if (pumping || wfpFlag) {
                    float x_1 = (float) (px1 + (0.25 * (px4 - px1)));
                    float y_1 = (float) (py1 + (0.25 * (py4 - py1)));
                    float x_2 = (float) (px1 + (0.75 * (px4 - px1)));
                    float y_2 = (float) (py1 + (0.75 * (py4 - py1)));
                    float x_3 = (float) (px2 + (0.75 * (px3 - px2)));
                    float y_3 = (float) (py2 + (0.75 * (py3 - py2)));
                    float x_4 = (float) (px2 + (0.25 * (px3 - px2)));
                    float y_4 = (float) (py2 + (0.25 * (py3 - py2)));

                    Path p = new Path();
                    p.moveTo(x_1, y_1);
                    p.lineTo(x_4, y_4);
                    p.lineTo(x_3, y_3);
                    p.lineTo(x_2, y_2);
                    p.close();

                    RectF pumpRect = new RectF();
                    p.computeBounds(pumpRect, true);
                    p.offset(widthInt / 2.0f - pumpRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                    if (wfpFlag) {
                        canvas.save();

                        double spanX1 = x_2 - x_1, spanY1 = y_2 - y_1, spanX2 = x_3 - x_4, spanY2 = y_3 - y_4;
                        double currx1 = x_1, curry1 = y_1, currx2 = x_4, curry2 = y_4, delx1 = spanX1 / 7, dely1 = spanY1 / 7, delx2 = spanX2 / 7, dely2 = spanY2 / 7;

                        for (int k = 0; k < 7; k++) {
                            Path pp = new Path();


                            paint = new Paint();
                            if (k % 2 == 0) {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.WHITE), android.graphics.Color.green(Color.WHITE), android.graphics.Color.blue(Color.WHITE)));
                            } else {
                                paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                            }


                            pp.moveTo((float) (currx1 + (k * delx1)), (float) (curry1 + (k * dely1)));
                            pp.lineTo((float) (currx2 + (k * delx2)), (float) (curry2 + (k * dely2)));
                            pp.lineTo((float) (currx2 + ((k + 1) * delx2)), (float) (curry2 + ((k + 1) * dely2)));
                            pp.lineTo((float) (currx1 + ((k + 1) * delx1)), (float) (curry1 + ((k + 1) * dely1)));
                            pp.close();

                            RectF clepsydraRect = new RectF();
                            pp.computeBounds(clepsydraRect, true);
                            pp.offset(widthInt / 2.0f - clepsydraRect.centerX(), heightInt / 2.0f - pumpRect.centerY());

                            paint.setStyle(Paint.Style.FILL);
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(null);
                            canvas.drawPath(pp, paint);

                        }
                        canvas.restore();

                    } else {
                        paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(null);
                        paint.setColor(android.graphics.Color.argb(128, android.graphics.Color.red(Color.BLUE), android.graphics.Color.green(Color.BLUE), android.graphics.Color.blue(Color.BLUE)));
                        canvas.drawPath(p, paint);
                    }
                }

            // Arrow size follows the lateral's length on the map and is fixed otherwise
            double mscale = 25000 / longMetersDelta;
            double width = 0.72 * mscale;
            double cWidth = (mscale - width) * 0.707;
            double sWidth = width;

            // Off the map, sizes follow the bitmap width, as in the north-south case.
            if (!forMap) {
                mscale = (widthInt * 0.125) * 0.7;
                width = (widthInt * 0.09) * 0.7;
                cWidth = (mscale - width) * 0.5;
                sWidth = width;
            }

            // Clamped against the width here, since an east-west run lies along x.
            float lateralPoint = Math.max(lateralDisplayCenterPoint, (float) (mscale / 2) / widthInt);
            lateralPoint = Math.min((float) (widthInt - (mscale / 2)) / widthInt, lateralPoint);

            // Here the slider interpolates between the west and east edge midpoints. l1 is the
            // south edge slope, l2 the north edge, and l3 the negated west edge slope.
            float cx = (px1 + px4) / 2;
            float cy = (py1 + py4) / 2;
            float midx = (px2 + px3) / 2;
            float midy = (py2 + py3) / 2;
            float pointy = cy + lateralPoint * (midy - cy);     //pointy
            float pointx = cx + lateralPoint * (midx - cx);     //pointx
            float l1 = (py3 - py4) / (px3 - px4);
            float l2 = (py2 - py1) / (px2 - px1);
            l1 = RenraRenApplication.eliminateInfinities(l1);
            l2 = RenraRenApplication.eliminateInfinities(l2);

            float l3 = RenraRenApplication.eliminateInfinities(-(py4 - py1) / (px4 - px1));

            // footX, footY is the point on the l1 line reached from the slider point;
            // dx, dy span from there across to the l2 line
            float footX = (1 / (l1 + l3)) * (l3 * pointx + pointy + l1 * px4 - py4);
            float footY = (l1 * (footX - px4)) + py4;
            float slope = (pointy - footY) / (pointx - footX);
            // Crossing with the north edge through corner 1, slope l2. As above, dx is the span
            // from the foot and dy is the matching rise.
            float dx = (1 / (l2 - slope)) * (l2 * px1 - py1 - slope * footX + footY) - footX;
            float dy = (slope * dx) + footY - footY;
            float length = (float) Math.sqrt((dx * dx) + (dy * dy));
            // atan2(−dx, dy) measures the span against the vertical axis, because this bar is
            // built vertically before rotation.
            float angle = (float) Math.atan2(-dx, dy);

            float temp = (float) (angle * (180 / Math.PI));
            // With the inverse flag, a negative rotation is turned by half a turn, so the rotation
            // always ends up between 0 and 180 degrees.
            if (temp < 0 && lateralInverseFlag) {
                temp = temp + 180;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(temp, 0, 0);

            /* Draw Stop At Angle */
            if (stopAngleEnabled)
                drawLateralLineAtDistance(canvas, stopAtAngle, Color.RED);

            /* Draw Dual SIS Angle */
            if (isFieldCommander() || isIconLink()) {
                boolean dualSISEnabled = false;
                double dualSISAngle = 0.0d, dualSISAngle2 = 0.0d;
                if (isFieldCommander()) {
                    FieldCommander fieldCommander = (FieldCommander) this;
                    dualSISEnabled = fieldCommander.dualSISEnabled;
                    dualSISAngle = fieldCommander.dualSISAngle;
                    dualSISAngle2 = fieldCommander.dualSISAngle2;
                } else if (isIconLink()) {
                    IconLink iconLink = (IconLink) this;
                    dualSISEnabled = iconLink.dualSISEnabled;
                    dualSISAngle = iconLink.dualSISAngle;
                    dualSISAngle2 = iconLink.dualSISAngle2;
                }

                if (dualSISEnabled) {
                    if (dualSISAngle >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle, Color.RED);
                    }
                    if (dualSISAngle2 >= 0.0) {
                        drawLateralLineAtDistance(canvas, dualSISAngle2, Color.RED);
                    }
                }
            }

            paint.setShader(null);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth((float) mscale);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);

            Path pp = new Path();
            pp.moveTo(0, -length / 2);
            pp.lineTo(0, length / 2);

            pp.transform(matrix);
            pp.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
            pp.offset(pointx, pointy);

            canvas.drawPath(pp, paint);

            // When the arrow tip would leave the bitmap, the arrow is drawn on the other side of the line
            float heading = (float) (pointx + (sWidth * 1.6f + cWidth) * directionFactor);
            boolean headingOffBitmap = showDirection
                    && (heading < circleRadius - widthInt / 2.0f || heading > circleRadius + widthInt / 2.0f);

            if (showDirection && !headingOffBitmap) {

                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.lineTo(0, (float) (1.5 * sWidth + cWidth));
                // Before rotation the tip lies along x at −directionFactor·1.6·sWidth.
                arw.lineTo((float) -(directionFactor * 1.6f * sWidth), 0);
                arw.lineTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.close();
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }

            paint.setColor(android.graphics.Color.BLACK);
            paint.setStrokeWidth((float) (sWidth));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);


            canvas.drawPath(pp, paint);

            if (headingOffBitmap) {
                Path arw = new Path();
                arw.setFillType(Path.FillType.EVEN_ODD);
                arw.moveTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.lineTo(0, (float) (1.5 * sWidth + cWidth));
                arw.lineTo((float) (-directionFactor * 1.6f * sWidth), 0);
                arw.lineTo(0, (float) (-1.5 * sWidth - cWidth));
                arw.close();

                // Moved back along x, opposite to the tip, so it sits behind the bar. It is drawn
                // after the bar.
                arw.offset((float) (2.3f * directionFactor * sWidth), 0);
                arw.transform(matrix);
                arw.offset(widthInt / 2.0f - pathRect.centerX(), heightInt / 2.0f - pathRect.centerY());
                arw.offset(pointx, pointy);

                Paint wireStyle;
                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.FILL);
                wireStyle.setColor(Color.BLACK);
                canvas.drawPath(arw, wireStyle);


                wireStyle = new Paint();
                wireStyle.setFlags(Paint.ANTI_ALIAS_FLAG);
                wireStyle.setStyle(Paint.Style.STROKE);
                wireStyle.setColor(Color.WHITE);
                wireStyle.setStrokeWidth((float) ((mscale - sWidth) * 0.5));
                canvas.drawPath(arw, wireStyle);
            }
            }
        }
      // Each call allocates a new bitmap. At ARGB_8888 that is 4 bytes per pixel, e.g. 1000×1000
      // is about 4 MB.
      return overlay;
    }

    @Override
    public BitmapDescriptor getMarkerIcon(double zoomLevel, String text)
    {
        // zoomed out - default marker icon
        if (!shouldShowMarkerForZoomLevel(zoomLevel))
            return BitmapDescriptorFactory.fromBitmap(getScaledBitmap(R.drawable.default_map_marker_red, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_DEFAULT, context.getResources().getDisplayMetrics())));

        return getMarkerIcon(text);
    }

    @Override
    public BitmapDescriptor getMarkerIcon(String text)
    {

        // The text band is one third of the pin height. The bitmap grows by that band so the pin
        // keeps its full size underneath.
        double newHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RenraRenApplication.MAP_MARKER_HEIGHT_CUSTOM, context.getResources().getDisplayMetrics());
        double textHeight = 0.0;
        if (text != null) {
            textHeight = newHeight / 3.0;
        }

        Bitmap unscaledBmp = getScaledBitmap(R.drawable.custom_pin, newHeight);
        double width = unscaledBmp.getWidth();
        double height = unscaledBmp.getHeight();

        Bitmap bmp = Bitmap.createBitmap((int)width, (int)(height + textHeight), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        if (text != null) {
            Paint blue = new Paint();
            blue.setStyle(Paint.Style.FILL);
            blue.setFlags(Paint.ANTI_ALIAS_FLAG);
            blue.setColor(context.getResources().getColor(R.color.agsense_pump_blue_color));
            c.drawRect(0, 0, (int) width, (int) textHeight, blue);

            Paint white = new Paint();
            white.setFlags(Paint.ANTI_ALIAS_FLAG);
            white.setStyle(Paint.Style.FILL);
            white.setColor(Color.WHITE);
            white.setTextAlign(Paint.Align.CENTER);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.0f, context.getResources().getDisplayMetrics());
            white.setTextSize((int) textSize);
            //Position the text
            Rect bounds = new Rect();
            white.getTextBounds(text, 0, text.length(), bounds);
            // The baseline sits at (bounds height + band height) / 2, which centres the glyphs in
            // the band. With a 30 px band and 10 px text, the baseline is at y = 20.
            c.drawText(text, (float) (width / 2.0), (float) ((bounds.height() + textHeight) / 2.0), white);
        }

        // The pin is offset by textHeight so it starts just below the band. With no text the
        // offset is 0.
        c.drawBitmap(unscaledBmp, 0, (int)textHeight, null);

        // The glance graphic is a square 90% of the pin width, inset 5% from the left and top.
        // With width 100 it is 90 x 90 at (5, 5 + textHeight).
        float miniGraphicWidth = (float)(0.90f * width);
        float miniGraphicHeight = miniGraphicWidth;
        float pivotGraphicLeft = (float)(0.05f * width);
        float pivotGraphicTop = (float)(0.05f * width + textHeight);
        drawGlanceGraphic(c, miniGraphicWidth, miniGraphicHeight, pivotGraphicLeft, pivotGraphicTop);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable)
    {
        return drawSpeedTableOverlayBitmap(displayTable, true, true, -1);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag)
    {
        return drawSpeedTableOverlayBitmap(displayTable, mapFlag, true, -1);
    }

    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag, boolean bResize, int color)
    {
        return drawSpeedTableOverlayBitmap(displayTable, mapFlag, bResize, color, false);
    }

    /**
     * Always returns a 1024 x 1024 bitmap. mapFlag chooses geo-aligned map layout over a plain
     * diagram. sizeToGlanceGraphic shrinks the drawn area to the glance graphic radius.
     * displayTable is dereferenced below on every path, so it must not be null.
     */
    public Bitmap drawSpeedTableOverlayBitmap(SpeedTable displayTable, boolean mapFlag, boolean bResize, int color, boolean sizeToGlanceGraphic)
    {
        int BITMAP_DIM = 1024;
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_DIM, BITMAP_DIM, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int minDimension = 512;
        // The radius is computed for a 512 px graphic with a 32 px endgun stroke.
        float pivotGraphicRadius = getPivotGraphicRadius(minDimension, (int)(minDimension * GLANCE_ENDGUN_STROKE_WIDTH));

        boolean bApplyBaseRate = (displayTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE);

        if (lateral != RenraRenApplication.lateralType.CIRCLE) {
            if (mapFlag)
            {
                drawLateralSpeedTableOverlayBitmap(canvas, color, displayTable, bResize);
            }
            else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) // non-map lateral file
            {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));
                int width, height;
                if (sizeToGlanceGraphic) {
                    width = height = (int)pivotGraphicRadius;
                } else {
                    width = BITMAP_DIM; height = BITMAP_DIM;
                }
                // The strip is centred horizontally in the bitmap and is width pixels wide. With
                // width 1024 it spans 0 to 1024.
                int centralWidth = width * 1 / 2;
                float left_f = BITMAP_DIM / 2 - centralWidth;
                float right_f = BITMAP_DIM / 2 + centralWidth;
                float top_f = 0 ;
                float bot_f = height;
                canvas.drawRect(new RectF(left_f, top_f, right_f, bot_f), paint);

                // A non-positive travelDistance would make the start/stop ratios below divide by
                // zero or flip sign. In that case only the background is returned.
                if (this.travelDistance <= 0) {
                    return bitmap;
                }

                // The first save here balances the restore at the top of each iteration. Each
                // segment then starts from the same canvas state.
                canvas.save();

                for (int i = 0; i < displayTable.starts.length; i++) {

                    float start_f = (float) displayTable.starts[i];
                    float stop_f = (float) displayTable.stops[i];
                    double rate = displayTable.speeds[i];

                    canvas.restore();
                    canvas.save();

                    if (start_f == stop_f)
                        continue; //this takes care of 0 length

                    RectF rectF;
                    if (lateralInverseFlag) {// bottom to top
                        // With the inverse flag, distance is measured up from the bottom. With
                        // height 1024, travel 400 and start 100, the edge lands at 1024 - 256 =
                        // 768.
                        rectF = new RectF(left_f, height - (int)(height * ((double) start_f / this.travelDistance)), right_f, height - (int)(height * ((double) stop_f / this.travelDistance)));
                    } else { // top to bottom
                        rectF = new RectF(left_f, (int)(height * (((double) start_f / this.travelDistance))), right_f, (int)(height * (((double) stop_f / this.travelDistance))));
                    }
                    // The colour is scaled between the table's own minimum and maximum speeds.
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));

                    canvas.drawRect(rectF, paint);
                }
            } else { // non-map lat file
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0x88FF0000);

                int width, height;
                if (sizeToGlanceGraphic) {
                    width = height = (int)pivotGraphicRadius;
                } else {
                    width = BITMAP_DIM; height = BITMAP_DIM;
                }
                // This band is centred vertically and runs left to right across width pixels.
                int centralHeight = height * 1 / 2;
                float top_f = BITMAP_DIM / 2 - centralHeight;
                float bot_f = BITMAP_DIM / 2 + centralHeight;
                float left_f = 0;
                float right_f = width;
                canvas.drawRect(new RectF(left_f, top_f, right_f, bot_f), paint);

                if (this.travelDistance <= 0) {
                    return bitmap;
                }

                canvas.save();

                for (int i = 0; i < displayTable.starts.length; i++) {

                    float start_f = (float) displayTable.starts[i];
                    float stop_f = (float) displayTable.stops[i];
                    double rate = displayTable.speeds[i];

                    canvas.restore();
                    canvas.save();

                    if (start_f == stop_f)
                        continue; //this takes care of 0 length

                    RectF rectF;
                    if (lateralInverseFlag) {// rtl
                        // With the inverse flag, distance is measured from the right edge. With
                        // width 1024, travel 400 and start 100, the edge lands at 1024 - 256 =
                        // 768.
                        rectF = new RectF(width - (int)(width * ((double) start_f / this.travelDistance)), top_f, width - (int)(width * ((double) stop_f / this.travelDistance)), bot_f);
                    } else { //ltr
                        rectF = new RectF((int)(width * (((double) start_f / this.travelDistance))), top_f, (int)(width * (((double) stop_f / this.travelDistance))), bot_f);
                    }
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));
                    canvas.drawRect(rectF, paint);
                }
            }
        }
        else {
            double start = getGraphicalMin();
            double stop = getGraphicalMax();

            // Equal minimum and maximum angles are treated as a full circle rather than an empty
            // arc.
            if (start == stop) {
                start = 0;
                stop = 360;
            }

            int upSize = BITMAP_DIM;
            int downSize = BITMAP_DIM;
            if (sizeToGlanceGraphic) {
                upSize = downSize = (int)pivotGraphicRadius;
            }
            RectF rectF = new RectF();
            if (mapFlag) {
                // On the map, the circle covers only the central half of the bitmap. For 1024 that
                // is 256 to 768.
                rectF.set(upSize/4, downSize/4, upSize*3/4, downSize*3/4);
            } else {
                rectF.set(0, 0, upSize, downSize);
            }

            double sweep = stop - start;
            // A span of 359 or 360 degrees is drawn as a full circle
            float sweepAngle;
            if (sweep == 359 || sweep == 360)
            {
                sweepAngle = 360;
            }
            else
            {
                // This normalises the sweep to 0..360 when the range wraps past north. Start 300
                // and stop 60 give -240, which becomes 120.
                sweepAngle = (float) ((sweep + 360) % 360);
            }

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(128, 230, 230, 230));
            // Table angles have 0 pointing up, but Canvas arcs start at 3 o'clock. Both run
            // clockwise, so subtracting 90 aligns them.
            canvas.drawArc(rectF, (float) (start - 90), sweepAngle, true, paint);

            if (displayTable != null) {
                SpeedTable arcTable = displayTable;
                // Auxiliary tables are drawn as they are. Other types are passed through
                // getSpeedTableForDisplay with the graphical start and stop.
                if (displayTable.type != RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY) {
                    arcTable = getSpeedTableForDisplay(displayTable, start, stop);
                }

                canvas.save();
                // arc angles are in degrees, 0 pointing up
                for (int i = 0; i < arcTable.starts.length; i++) {

                    float startf = (float) (arcTable.starts[i] - 90);
                    float stopf = (float) (arcTable.stops[i] - 90);
                    double rate = arcTable.speeds[i];
                    // When base rates are present, they replace the speed as the value that picks
                    // the colour.
                    if (arcTable.hasBaseRate) {
                        rate = arcTable.bases[i];
                    }

                    canvas.restore();
                    canvas.save();

                    float swpAngle;
                    if (startf == stopf)   //this takes care of 0deg
                        continue;
                    else
                        swpAngle = (stopf - startf + 360) % 360;

                    // The colour range comes from displayTable, not arcTable, so it follows the
                    // table that was passed in.
                    paint.setColor(getColorForSpeedValue(rate, displayTable.getMinSpeed(), displayTable.getMaxSpeed(), bApplyBaseRate));
                    canvas.drawArc(rectF, startf, swpAngle, true, paint);

                }
            }

            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
        }
        return bitmap;
    }

    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable displayTable)
    {
        return drawEndgunTableOverlayBitmap(displayTable, true);
    }

    public Bitmap drawEndgunTableOverlayBitmap(EndgunTable displayTable, boolean mapFlag)
    {
        // Map overlays use half the radius and half the stroke. This matches the circle occupying
        // the central half of the bitmap.
        int endgunStrokeWidth = (mapFlag ? 32 : 64);

        float endgunRadius = (mapFlag ? 256 : 512);

        int BITMAP_DIM = 1024;
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_DIM,BITMAP_DIM, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(lateral != RenraRenApplication.lateralType.CIRCLE) {

            EndgunTable lateralDisplayTable = displayTable;
            // Tables with index 4 or 5 are replaced by fresh tables of the standard size that keep
            // only the source type. Index 4 also gets its first stop set to travelDistance.
            if(displayTable.index == 4){
                lateralDisplayTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4);
                lateralDisplayTable.stops[0] = this.travelDistance;
                lateralDisplayTable.type = displayTable.type;
            }
            else if(displayTable.index == 5){
                lateralDisplayTable = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5);
                lateralDisplayTable.type = displayTable.type;
            }
            if(mapFlag) {
                double minLatitude = getMinLatitude();
                double maxLatitude = getMaxLatitude();
                double minLongitude = getMinLongitude();
                double maxLongitude = getMaxLongitude();

                // The longitude span is scaled at the maximum latitude. The corner positions below
                // use the same factor, so they stay consistent.
                double latSpanMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
                double lonSpanMeters = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

                Location NW = cornerCoords[0];
                Location NE = cornerCoords[1];
                Location SE = cornerCoords[2];
                Location SW = cornerCoords[3];

                //find x and y by finding lon and lat respectively
                float NWy = (float) ((NW.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                // x is metres south of the northern edge and y is metres east of the western edge.
                // The path is built as (y, x), so north is at the top.
                float NWx = (float) (-(NW.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float NEy = (float) ((NE.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float NEx = (float) (-(NE.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float SEy = (float) ((SE.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float SEx = (float) (-(SE.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

                float SWy = (float) ((SW.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
                float SWx = (float) (-(SW.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);


                // The larger span is scaled to half the bitmap, 512 px. Spans of 400 m and 300 m
                // give 1.28 px per metre.
                float scaleFactor = (latSpanMeters > lonSpanMeters) ? (float)(BITMAP_DIM / 2.0f / latSpanMeters) : (float)(BITMAP_DIM / 2.0f / lonSpanMeters);

                //scale up or down
                NWx *= scaleFactor;
                NWy *= scaleFactor;
                NEx *= scaleFactor;
                NEy *= scaleFactor;
                SEx *= scaleFactor;
                SEy *= scaleFactor;
                SWx *= scaleFactor;
                SWy *= scaleFactor;

                Path fieldPath = new Path();
                fieldPath.moveTo(NWy, NWx);
                fieldPath.lineTo(NEy, NEx);
                fieldPath.lineTo(SEy, SEx);
                fieldPath.lineTo(SWy, SWx);
                fieldPath.close();

                RectF rect = new RectF();
                fieldPath.computeBounds(rect, true);

                float xy_offset = (float)BITMAP_DIM/2.0f;
                // The field outline is centred in the bitmap regardless of where its corners fall.
                fieldPath.offset(xy_offset - rect.centerX(), xy_offset - rect.centerY());

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));

                canvas.drawPath(fieldPath, paint);

                drawLateralEndgunTableOverlayBitmap(canvas, getColorForEndgunType(lateralDisplayTable.type, 127), lateralDisplayTable, 0);
            }
            else {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.argb(128, 230, 230, 230));
                int centralWidth = BITMAP_DIM * 1 / 2;
                float left_f = BITMAP_DIM / 2 - centralWidth;
                float right_f = BITMAP_DIM / 2 + centralWidth;
                float top_f = 0;
                float bot_f = BITMAP_DIM;
                RectF rect = new RectF(left_f, top_f, right_f, bot_f);
                canvas.drawRect(rect, paint);
                // Without a positive travelDistance, only the background is drawn.
                if (this.travelDistance <= 0) {
                    return bitmap;
                }
                drawLateralEndgunTableInRect(lateralDisplayTable, 0, 127, rect, canvas);
            }
        }
        else
        {
            double pivot_min = getGraphicalMin();
            double pivot_max = getGraphicalMax();

            if (pivot_min == pivot_max) {
                pivot_min = 0;
                pivot_max = 360;
            }

            double sweep = pivot_max - pivot_min;
            // A span of 359 or 360 degrees is drawn as a full circle
            double pivotSpan = ((sweep == 359 || sweep == 360) ? 360 : ((sweep + 360) % 360));
            RectF rectF = new RectF();

            if (mapFlag)
            {
                rectF.set(BITMAP_DIM/4, BITMAP_DIM/4, BITMAP_DIM*3/4, BITMAP_DIM*3/4);
            }
            else
            {
                rectF.set(0, 0, BITMAP_DIM, BITMAP_DIM);
            }

            // draw background
            Paint backgroundPaint = new Paint();
            backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.argb(128, 230, 230, 230));
            canvas.drawArc(rectF, (float) (pivot_min - 90), (float) pivotSpan, true, backgroundPaint);

            // Here the indicators are drawn before the endgun ring, so the ring paints over them.
            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }

            // A null table yields only the background and indicators.
            if (displayTable == null)
                return bitmap;

            // The colour is taken from the table's type before the table is replaced below.
            int color = getColorForEndgunType(displayTable.type, 127);

            displayTable = getEndgunTableForDisplay(displayTable, pivot_min, pivot_max);

            canvas.save();

            // The ring is centred at half its stroke inside endgunRadius, so its outer edge lands
            // on endgunRadius. On the map, 256 - 16 = 240, spanning 224 to 256. Off the map, 512 -
            // 32 = 480, with the outer edge at the bitmap edge.
            drawEndgunTable(canvas, displayTable, BITMAP_DIM / 2, BITMAP_DIM / 2, (int)(endgunRadius - endgunStrokeWidth / 2), endgunStrokeWidth, color);

        }
        return bitmap;
    }

  /**
   * Paints one filled band per speed-table row across a lateral field on a 1024 px canvas. Circle
   * fields draw nothing.
   */
  public void drawLateralSpeedTableOverlayBitmap(Canvas canvas, int overlayColor, SpeedTable table, boolean includeBackground)
    {
    	if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
    		return;
    	// Base-rate tables have their speed-to-color mapping inverted.
    	boolean invertTable = (table.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE);
    	double minLatitude = getMinLatitude();
    	double maxLatitude = getMaxLatitude();
    	double minLongitude = getMinLongitude();
    	double maxLongitude = getMaxLongitude();
        double screenHeight = Math.abs((getMaxLatitude()-getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double screenWidth = Math.abs((getMaxLongitude()-getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	
    	Location corner0 = cornerCoords[0];
    	Location corner1 = cornerCoords[1];
    	Location corner2 = cornerCoords[2];
    	Location corner3 = cornerCoords[3];
    	float x0 = (float) ((corner0.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	// Negated so y grows southward, matching canvas coordinates. Every longitude uses the
    	// meters-per-degree at maxLatitude.
    	float y0 = (float) (-(corner0.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x1 = (float) ((corner1.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y1 = (float) (-(corner1.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x2 = (float) ((corner2.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y2 = (float) (-(corner2.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x3 = (float) ((corner3.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y3 = (float) (-(corner3.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

    	float scale;
        if (screenHeight > screenWidth) {
        	// The longer field dimension maps to 512 px, half the 1024 px canvas. For a field 400
        	// m tall and 300 m wide, scale = 512/400 = 1.28 px/m, so the width spans 384 px.
        	scale = (float) (1024 / 2.0f / screenHeight);
        } else {
        	scale = (float) (1024 / 2.0f / screenWidth);
        }    	
    	x0 *= scale;
    	y0 *= scale;
    	x1 *= scale;
    	y1 *= scale;
    	x2 *= scale;
    	y2 *= scale;
    	x3 *= scale;
    	y3 *= scale;

    	Path path = new Path();
    	path.moveTo(x0,y0);
    	path.lineTo(x1,y1);
    	path.lineTo(x2,y2);
    	path.lineTo(x3,y3);
    	path.close();
    	RectF boundingRect = new RectF();
    	path.computeBounds(boundingRect, true);
    	// Centers the field's bounding box at (512, 512). Band paths get the same offset because
    	// their points are computed uncentered.
    	path.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());

    	Paint pointPaint = new Paint();
    	pointPaint.setStyle(Paint.Style.FILL);
    	pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	pointPaint.setColor(Color.argb( 128, 230, 230, 230));
    	if (includeBackground) {
    		canvas.drawPath(path, pointPaint);
    	}
    	
    	// Bands are drawn beyond the field sides too, so this clip trims them to the field
    	// outline.
    	canvas.clipPath(path); // create a mask for the lateral being drawn

    	if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
        	/*
        	 * Algorithm: for each start, stop, and speed:
        	 * 	determine intersection between left side and start, right side and start
        	 *  determine intersection between left side and stop, right side and stop
        	 */
        	
        	float ax0 = (y0+y1) / 2.0f;		// middle of requested boundary 1
        	// Each "a" point is stored as (y, x): ax0 averages y values and ay0 averages x values.
        	// The intersection formulas below rely on this swap.
        	float ay0 = (x0+x1) / 2.0f;
        	float ax1 = (y3+y2) / 2.0f;		// middle of requested boundary 2
        	float ay1 = (x3+x2) / 2.0f;

        	// Sides with equal x would divide by zero here. The wrapper keeps the slopes finite.
        	float dy0 = RenraRenApplication.eliminateInfinities((y3-y0) / (x3-x0));	// Avoid /by 0 issues, these are slopes
        	float dy1 = RenraRenApplication.eliminateInfinities((y2-y1) / (x2-x1));
        	float dx = RenraRenApplication.eliminateInfinities((y1-y0) / (x1-x0));
        	
        	canvas.save();
    		for (int i = 0; i < table.starts.length; i++) {
    			float start = (float) table.starts[i];
    			float stop = (float) table.stops[i];
    			double speed = table.speeds[i];
    			
    			// Skips zero-length ranges.
    			if (start == stop) continue;
    			
    			// A position value of 25 gives 0.25, a quarter of the way from boundary 1 to
    			// boundary 2.
    			float startPercent = (float) (getLateralPositionValue(start) / 100.0);		// percent along the line from 0 to 1
    			float bx0 = ax0 + (ax1 - ax0) * startPercent;	// line b is parallel to line a, but at position start
    			float by0 = ay0 + (ay1 - ay0) * startPercent;

    			float m0 = 1.0f / (dy0 - dx);
    			float xp0,yp0;
    			// Solves for where the line through b with slope dx (parallel to side 0-1) meets
    			// side 0-3, y = y0 + dy0*(x - x0). Note that b is stored as (y, x), so by0 is the
    			// x coordinate.
    			xp0 = m0 * (bx0 - dx * by0 + dy0 * x0 - y0);
    			yp0 = (xp0 - x0) * dy0 + y0;
    			
    			float m1 = (bx0 - yp0) / (by0 - xp0);
    			float xp1,yp1;
    			float q = dy1 * x1 - y1;
    			// Meets side 1-2, written as y = dy1*x - q, along the line from (xp0, yp0) back
    			// through b. This gives the far end of the band's start edge.
    			xp1 = 1.0f / (dy1 - m1) * (q - m1 * xp0 + yp0);
    			yp1 = yp0 + m1 * (xp1 - xp0);
    			
    			float stopPercent = (float) (getLateralPositionValue(stop) / 100.0);
    			float bx1 = ax0 + (ax1 - ax0) * stopPercent;
    			float by1 = ay0 + (ay1 - ay0) * stopPercent;
    			
    			float m2 = m0;
    			float xp2,yp2;
    			xp2 = m2 * (bx1 - dx * by1 + dy0 * x0 - y0);
    			yp2 = (xp2 - x0) * dy0 + y0;
    			
    			float m3 = (bx1 - yp2) / (by1 - xp2);
    			float xp3, yp3;
    			xp3 = 1.0f / (dy1 - m3) * (q - m3 * xp2 + yp2);
    			yp3 = yp2 + m3 * (xp3 - xp2);
    			
    			// -1 means color by speed. Because Color.WHITE is also -1, an opaque white overlay
    			// takes the speed-color path.
    			if (overlayColor != -1) {
    				pointPaint.setColor(overlayColor);
    			} else {
    				pointPaint.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), invertTable));
    			}
    			Path p = new Path();
    	    	// The corners go start-left, start-right, stop-right, stop-left. Swapping the last
    	    	// two would make the quad cross itself.
    	    	p.moveTo(xp0,yp0);
    	    	p.lineTo(xp1,yp1);
    	    	p.lineTo(xp3,yp3);
    	    	p.lineTo(xp2,yp2);
    	    	p.close();
    	    	p.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());
    			canvas.drawPath(p, pointPaint);
    		}
        } else {
        	float ax0 = (y0+y3) / 2.0f;		// middle of requested boundary 1
        	float ay0 = (x0+x3) / 2.0f;
        	float ax1 = (y1+y2) / 2.0f;		// middle of requested boundary 2
        	float ay1 = (x1+x2) / 2.0f;

        	float dy0 = RenraRenApplication.eliminateInfinities((y2-y3) / (x2-x3));	// Avoid /by 0 issues, these are slopes
        	float dy1 = RenraRenApplication.eliminateInfinities((y1-y0) / (x1-x0));
        	// Negated so the formulas below add dx where the north-south branch subtracts it.
        	float dx = RenraRenApplication.eliminateInfinities(-(y3-y0) / (x3-x0));
        	
        	canvas.save();
    		for (int i = 0; i < table.starts.length; i++) {
    			float start = (float) table.starts[i];
    			float stop = (float) table.stops[i];
    			double speed = table.speeds[i];
    			
    			if (start == stop) continue;
    			
    			float startPercent = (float) (getLateralPositionValue(start) / 100.0);		// percent along the line from 0 to 1
    			float bx0 = ax0 + (ax1 - ax0) * startPercent;	// line b is parallel to line a, but at position start
    			float by0 = ay0 + (ay1 - ay0) * startPercent;

    			// Here dx is the negated slope of side 0-3, so the band edge runs parallel to side
    			// 0-3. The sign flips to dy0 + dx and + dx * by0 follow from that.
    			float m0 = 1.0f / (dy0 + dx);
    			float xp0,yp0;
    			xp0 = m0 * (bx0 + dx * by0 + dy0 * x3 - y3);
    			yp0 = (xp0 - x3) * dy0 + y3;
    			
    			float m1 = (bx0 - yp0) / (by0 - xp0);
    			float xp1,yp1;
    			float q = dy1 * x0 - y0;
    			xp1 = 1.0f / (dy1 - m1) * (q - m1 * xp0 + yp0);
    			yp1 = yp0 + m1 * (xp1 - xp0);
    			
    			float stopPercent = (float) (getLateralPositionValue(stop) / 100.0);
    			float bx1 = ax0 + (ax1 - ax0) * stopPercent;
    			float by1 = ay0 + (ay1 - ay0) * stopPercent;
    			
    			float m2 = m0;
    			float xp2,yp2;
    			xp2 = m2 * (bx1 + dx * by1 + dy0 * x3 - y3);
    			yp2 = (xp2 - x3) * dy0 + y3;
    			
    			float m3 = (bx1 - yp2) / (by1 - xp2);
    			float xp3, yp3;
    			xp3 = 1.0f / (dy1 - m3) * (q - m3 * xp2 + yp2);
    			yp3 = yp2 + m3 * (xp3 - xp2);
    			
    			if (overlayColor != -1) {
    				pointPaint.setColor(overlayColor);
    			} else {
    				pointPaint.setColor(getColorForSpeedValue(speed, table.getMinSpeed(), table.getMaxSpeed(), invertTable));
    			}
    			Path p = new Path();
    	    	p.moveTo(xp0,yp0);
    	    	p.lineTo(xp1,yp1);
    	    	p.lineTo(xp3,yp3);
    	    	p.lineTo(xp2,yp2);
    	    	p.close();
    	    	p.offset(1024 / 2.0f - boundingRect.centerX(), 1024 / 2.0f - boundingRect.centerY());
    			canvas.drawPath(p, pointPaint);
    		}
    	}
    }
    
    /**
     * Draws one stroked line per end-gun range along one side of a lateral field. numVFDs selects
     * how far out from the side the line is placed.
     */
    public void drawLateralEndgunTableOverlayBitmap(Canvas canvas, int overlayColor, EndgunTable origTable, int numVFDs) {

    	EndgunTable table = origTable;
    	if (this.lateral == RenraRenApplication.lateralType.CIRCLE)
    		return;
    	// For indexes 4 and 5, the starts and stops of origTable are ignored. A fresh table is
    	// built with only the type copied, and for index 4 the first stop is set to
    	// travelDistance.
    	if (origTable.index == 4) {
    		// copy the table type into a new table before fetching the corners
    		table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 4); 
    		table.stops[0] = travelDistance;
    		table.type = origTable.type;
    	} else if (origTable.index == 5) { 
    		table = new EndgunTable(context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE, 5); 
    		table.type = origTable.type;
    	}
    	Location[] coords = copyCornerCoords();
    	reorderCornerCoords(coords);
    	double minLatitude = getMinLatitude();
    	double maxLatitude = getMaxLatitude();
    	double minLongitude = getMinLongitude();
    	double maxLongitude = getMaxLongitude();
        double screenHeight = Math.abs((getMaxLatitude()-getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
        double screenWidth = Math.abs((getMaxLongitude()-getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));

    	Location corner0 = coords[0];
    	Location corner1 = coords[1];
    	Location corner2 = coords[2];
    	Location corner3 = coords[3];
    	float x0 = (float) ((corner0.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y0 = (float) (-(corner0.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x1 = (float) ((corner1.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y1 = (float) (-(corner1.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x2 = (float) ((corner2.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y2 = (float) (-(corner2.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
    	float x3 = (float) ((corner3.getLongitude() - minLongitude) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
    	float y3 = (float) (-(corner3.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);

    	float transform;
        if (screenHeight > screenWidth) {
        	transform = (float) (1024 / 2.0f / screenHeight);
        } else {
        	transform = (float) (1024 / 2.0f / screenWidth);
        }

    	x0 *= transform;
    	y0 *= transform;
    	x1 *= transform;
    	y1 *= transform;
    	x2 *= transform;
    	y2 *= transform;
    	x3 *= transform;
    	y3 *= transform;


    	Path path = new Path();
    	path.moveTo(x0,y0);
    	path.lineTo(x1,y1);
    	path.lineTo(x2,y2);
    	path.lineTo(x3,y3);
    	path.close();
    	RectF boundingRect = new RectF();
    	path.computeBounds(boundingRect, true);
    	Vector offset = new Vector(1024 / 2.0f - boundingRect.centerX(),1024 / 2.0f - boundingRect.centerY());

    	// anchor the corners provided 
    	Vector anchor1, anchor2;
    	// Picks the field side the end-gun lines run along. It depends on orientation, the inverse
    	// flag and which side the table covers. anchor1 is where position 0 lies.
    	if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
    		if (lateralInverseFlag) {
        		if (table.lateralSide == 1) {
        			anchor1 = new Vector(x2,y2);
        			anchor2 = new Vector(x1,y1);
        		} else {
        			anchor1 = new Vector(x3,y3);
        			anchor2 = new Vector(x0,y0);
        		}
        	} else {
        		if (table.lateralSide == 1) {
        			anchor1 = new Vector(x0,y0);
        			anchor2 = new Vector(x3,y3);
        		} else {
        			anchor1 = new Vector(x1,y1);
        			anchor2 = new Vector(x2,y2);
        		}
        	}
    	} else {
    		if (lateralInverseFlag) {
    			if (table.lateralSide == 1) {
    				anchor1 = new Vector(x1,y1);
    				anchor2 = new Vector(x0,y0);
    			} else {
    				anchor1 = new Vector(x2,y2);
    				anchor2 = new Vector(x3,y3);
    			}
    		} else {
    			if (table.lateralSide == 1) {
    				anchor1 = new Vector(x3,y3);
    				anchor2 = new Vector(x2,y2);
    			} else {
    				anchor1 = new Vector(x0,y0);
    				anchor2 = new Vector(x1,y1);
    			}
    		}
    	}
    	Vector parallel = anchor2.subtract(anchor1);
    	// Unit normal whose direction is chosen by lateralSide, so the lines sit off the chosen
    	// side.
    	Vector normal = parallel.get2DNormal(table.lateralSide!=0).normalize();
    	
    	// offset the line outward by its position
    	Vector perp = normal.scale(25 * (numVFDs + 0.5));

    	Paint linePaint = new Paint();
    	linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	linePaint.setStyle(Paint.Style.STROKE);
    	linePaint.setColor(overlayColor);
    	linePaint.setStrokeWidth(25);
    	linePaint.setStrokeCap(Paint.Cap.ROUND);
    	
    	for (int i = 0; i < table.starts.length; i++) {
    		double start = table.starts[i];
    		double stop = table.stops[i];
    		
    		if (start == stop) continue;
    		
    		// The position value divided by 100 is the fraction along the side from anchor1 toward
    		// anchor2.
    		Vector firstPoint = anchor1.add(parallel.scale(getLateralPositionValue(start, false) / 100.0)).add(perp);
    		Vector lastPoint = anchor1.add(parallel.scale(getLateralPositionValue(stop, false) / 100.0)).add(perp);
    		
    		// Same centering as the field outline, applied per point because these are vectors,
    		// not a path.
    		Vector first = firstPoint.add(offset);
    		Vector last = lastPoint.add(offset);
    		
    		canvas.drawLine((float)first.x, (float)first.y, (float)last.x, (float)last.y, linePaint);
    	}
    }

    public Bitmap drawVFDTableOverlayBitmap(VFDTable table) {
    	return drawVFDTableOverlayBitmap(table, true);
    }

    
    /**
     * Returns a new 1024x1024 ARGB bitmap with the table painted for the unit's layout. A circle
     * unit gets an arc, either centered at half size for a hosted map overlay or filling the
     * bitmap. A lateral overlay gets the field quadrilateral, and the other lateral cases get a
     * full-bitmap strip.
     */
    public Bitmap drawVFDTableOverlayBitmap(VFDTable vfdTable, boolean isHostedMapOverlay) {
        int bitmap_width = 1024;
        int bitmap_height = 1024;
        
        Bitmap bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Round unit: draw the covered arc of the unit
        if (lateral == RenraRenApplication.lateralType.CIRCLE){
            
            double graphicalMin = getGraphicalMin();
            double graphicalMax = getGraphicalMax();
            double startAngle = graphicalMin;
            double stopAngle = graphicalMax;
            // Equal limits mean the unit covers the whole circle.
            if (graphicalMin == graphicalMax) {
                // For a full unit, it looks better to use 0 - 360.
                startAngle = 0;
                stopAngle = 360;
            }

            RectF ovalRectF = new RectF();
            
            if (isHostedMapOverlay) {
                // A 512-pixel circle is half the bitmap, the same fraction a lateral field's
                // longer side gets in the overlay.
                float interiorDiameter = 512;
                float center = bitmap_width/2;
                float exteriorRadius = interiorDiameter/2;
                ovalRectF.set(center - exteriorRadius, center - exteriorRadius, center + exteriorRadius, center + exteriorRadius);
            } else {
                // the entire bitmap for the Field Commander 
                ovalRectF.set(0,0,bitmap_width, bitmap_height);
            }

            double pivotSpanDegrees = stopAngle - startAngle;
            float pivotSpan;
            // NOTE: Added degenerate case for pivots turning 359 or 360 degrees
            if (pivotSpanDegrees != 359.0d && pivotSpanDegrees != 360.0d) {
                // Wraps spans that cross north into the 0..360 range. For example, start 300 and
                // stop 60 give -240, and (-240 + 360) % 360 = 120 degrees. Spans of 359 and 360
                // skip the modulo, because 360 % 360 would be 0 and draw nothing.
                pivotSpan = (float) ((pivotSpanDegrees + 360.0d) % 360.0d);
            } else {
                pivotSpan = 360.0f;
            }

            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            
            // Paint the covered area gray.
            paint.setColor(Color.argb(128, 230, 230, 230));
            // drawArc measures 0 degrees at east and sweeps clockwise, while startAngle counts
            // from north. So a start of 0 becomes -90, which is straight up on the bitmap.
            canvas.drawArc(ovalRectF, (float) (startAngle - 90.0), pivotSpan, true, paint);

            if (vfdTable != null) {
                VFDTable unReversedVfdTable = getVFDTableForDisplay(vfdTable, startAngle, stopAngle);
                int shouldBreakAt = unReversedVfdTable.starts.length;
                // The start value has 0 degrees pointing north but drawArc has
                // 0 degrees pointing east, so we need to offset by 90.
                float from = 0;
                float to = 0;
                double freq = 0;
                
                canvas.save();
                
                for (int i = 0; i < shouldBreakAt; i++) {
                    from = (float) (unReversedVfdTable.starts[i] - 90);
                    to = (float) (unReversedVfdTable.stops[i] - 90);
                    freq = unReversedVfdTable.frequencies[i];
       
                    // Each segment starts from the canvas state saved before the loop. The first
                    // pass restores the save made just above.
                    canvas.restore();
                    canvas.save();
                    
                    // Entries with equal start and stop are not drawn.
                    if (from == to) {
                        continue;
                    }

                    float degrees = to - from;
                    // Wraps segments that cross north. For example, starts 350 and stops 10 become
                    // 260 and -80, and (-80 - 260 + 360) % 360 = 20 degrees.
                    degrees = (degrees + 360.0f) % 360.0f;
                    paint.setColor(getColorForSpeedValue(freq, vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(),
                            false));
                    canvas.drawArc(ovalRectF, from, degrees, true, paint);

                }

            }
            
            if (showAngleIndicators) {
                drawAngleIndicators(canvas);
            }
            
        } else if (isHostedMapOverlay)
        { // lateral map overlay
            // Draw the field quadrilateral from the corner coordinates. Corners are
            // measured in meters from the north-west extreme of the field and scaled
            // so that the longer side spans half of the bitmap.
            double minLatitude = getMinLatitude();
            double maxLatitude = getMaxLatitude();
            double minLongitude = getMinLongitude();
            double maxLongitude = getMaxLongitude();
            // Meters per degree of longitude depend on latitude. The field's maximum latitude is
            // used for every corner.
            double metersPerDegreeLongitude = RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(maxLatitude);
            double fieldHeight = Math.abs((maxLatitude - minLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            double fieldWidth = Math.abs((maxLongitude - minLongitude) * metersPerDegreeLongitude);
            
            Location northWest = cornerCoords[0];
            Location northEast = cornerCoords[1];
            Location southEast = cornerCoords[2];
            Location southWest = cornerCoords[3];
            // x is measured in meters east of the field's minimum longitude.
            float nwX = (float) ((northWest.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            // Bitmap y grows downward while latitude grows north, so the difference is negated. A
            // corner at maxLatitude lands at y = 0.
            float nwY = (float) (-(northWest.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float neX = (float) ((northEast.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float neY = (float) (-(northEast.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float seX = (float) ((southEast.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float seY = (float) (-(southEast.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            float swX = (float) ((southWest.getLongitude() - minLongitude) * metersPerDegreeLongitude);
            float swY = (float) (-(southWest.getLatitude() - maxLatitude) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
            
            double scale;
            if (fieldHeight > fieldWidth) {
                // The longer side spans half the bitmap. For example, a field 400 m wide and 250 m
                // high gives 512 / 400 = 1.28 pixels per meter.
                scale = (bitmap_width / 2.0F) / fieldHeight;
            } else {
                scale = (bitmap_width / 2.0F) / fieldWidth;
            }
            float pixelsPerMeter = (float) scale;
            // corners from meters to pixels
            nwX *= pixelsPerMeter;
            nwY *= pixelsPerMeter;
            neX *= pixelsPerMeter;
            neY *= pixelsPerMeter;
            seX *= pixelsPerMeter;
            seY *= pixelsPerMeter;
            swX *= pixelsPerMeter;
            swY *= pixelsPerMeter;
            
            Path fieldPath = new Path();
            fieldPath.moveTo(nwX, nwY);
            fieldPath.lineTo(neX, neY);
            fieldPath.lineTo(seX, seY);
            fieldPath.lineTo(swX, swY);
            fieldPath.close();
            RectF fieldBounds = new RectF();
            fieldPath.computeBounds(fieldBounds, true);
            // center the field in the bitmap
            float center = bitmap_width / 2.0F;
            // Moves the center of the field's bounds to pixel (512, 512).
            fieldPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
            
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(128, 230, 230, 230));
            canvas.drawPath(fieldPath, paint);
            // Clipping to the field keeps band corners that land outside the quadrilateral from
            // being painted. The path is already offset, so the clip matches what was drawn.
            canvas.clipPath(fieldPath);
            
            if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
                // Positions run along the line from the middle of the north edge to the middle of the south edge.
                float northMidY = (nwY + neY) / 2.0F;
                float northMidX = (nwX + neX) / 2.0F;
                float southMidY = (swY + seY) / 2.0F;
                float southMidX = (swX + seX) / 2.0F;
                // Slopes are dy/dx in pixel coordinates. A vertical edge makes dx zero, so every
                // slope passes through eliminateInfinities before it is used.
                float westSlope = RenraRenApplication.eliminateInfinities((swY - nwY) / (swX - nwX));
                float eastSlope = RenraRenApplication.eliminateInfinities((seY - neY) / (seX - neX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                canvas.save();
                // vfdTable must be non-null in the lateral branches; only the circle branch checks
                // for null.
                for (int i = 0; i < vfdTable.starts.length; i++) {
                    float from = (float) vfdTable.starts[i];
                    float to = (float) vfdTable.stops[i];
                    double freq = vfdTable.frequencies[i];
                    if (from == to) {
                        continue;
                    }
                    
                    // getLateralPositionValue is divided by 100 and used as the fraction of the
                    // way along the center line, where 0 is the north midpoint.
                    float startFraction = (float) (getLateralPositionValue(from) / 100.0);
                    float centerDy = southMidY - northMidY;
                    float startCenterY = northMidY + startFraction * centerDy;
                    float centerDx = southMidX - northMidX;
                    float startCenterX = northMidX + startFraction * centerDx;
                    float westFactor = 1.0F / (westSlope - northSlope);
                    float westOffset = westSlope * nwX;
                    // a line through the center point parallel to the north edge meets the west edge here
                    float startWestX = westFactor * (startCenterY - northSlope * startCenterX + westOffset - nwY);
                    float startWestY = (startWestX - nwX) * westSlope + nwY;
                    float startSlope = (startCenterY - startWestY) / (startCenterX - startWestX);
                    float eastOffset = eastSlope * neX - neY;
                    // and is extended to the east edge
                    float startEastX = 1.0F / (eastSlope - startSlope) * (eastOffset - startSlope * startWestX + startWestY);
                    
                    float stopFraction = (float) (getLateralPositionValue(to) / 100.0);
                    float stopCenterY = northMidY + centerDy * stopFraction;
                    float stopCenterX = northMidX + stopFraction * centerDx;
                    float stopWestX = westFactor * (stopCenterY - northSlope * stopCenterX + westOffset - nwY);
                    float stopWestY = (stopWestX - nwX) * westSlope + nwY;
                    float stopSlope = (stopCenterY - stopWestY) / (stopCenterX - stopWestX);
                    float stopEastX = 1.0F / (eastSlope - stopSlope) * (eastOffset - stopSlope * stopWestX + stopWestY);
                    
                    paint.setColor(getColorForSpeedValue(freq,
                            vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                    Path bandPath = new Path();
                    bandPath.moveTo(startWestX, startWestY);
                    bandPath.lineTo(startEastX, startSlope * (startEastX - startWestX) + startWestY);
                    bandPath.lineTo(stopEastX, stopSlope * (stopEastX - stopWestX) + stopWestY);
                    bandPath.lineTo(stopWestX, stopWestY);
                    bandPath.close();
                    // Band corners come from the unshifted corner values. They need the same
                    // offset as the field path to line up with it.
                    bandPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
                    canvas.drawPath(bandPath, paint);
                }
            } else {
                // Positions run along the line from the middle of the west edge to the middle of the east edge.
                float westMidY = (nwY + swY) / 2.0F;
                float westMidX = (nwX + swX) / 2.0F;
                float eastMidY = (neY + seY) / 2.0F;
                float eastMidX = (neX + seX) / 2.0F;
                float southSlope = RenraRenApplication.eliminateInfinities((seY - swY) / (seX - swX));
                float northSlope = RenraRenApplication.eliminateInfinities((neY - nwY) / (neX - nwX));
                float negatedWestSlope = RenraRenApplication.eliminateInfinities(-(swY - nwY) / (swX - nwX));
                canvas.save();
                for (int i = 0; i < vfdTable.starts.length; i++) {
                    float from = (float) vfdTable.starts[i];
                    float to = (float) vfdTable.stops[i];
                    double freq = vfdTable.frequencies[i];
                    if (from == to) {
                        continue;
                    }
                    
                    float startFraction = (float) (getLateralPositionValue(from) / 100.0);
                    float centerDy = eastMidY - westMidY;
                    float startCenterY = westMidY + startFraction * centerDy;
                    float centerDx = eastMidX - westMidX;
                    float startCenterX = westMidX + startFraction * centerDx;
                    float southFactor = 1.0F / (southSlope + negatedWestSlope);
                    float southOffset = southSlope * swX;
                    // a line through the center point parallel to the west edge meets the south edge here
                    float startSouthX = southFactor * (startCenterY + negatedWestSlope * startCenterX + southOffset - swY);
                    float startSouthY = (startSouthX - swX) * southSlope + swY;
                    float startSlope = (startCenterY - startSouthY) / (startCenterX - startSouthX);
                    float northOffset = northSlope * nwX - nwY;
                    // and is extended to the north edge
                    float startNorthX = 1.0F / (northSlope - startSlope) * (northOffset - startSlope * startSouthX + startSouthY);
                    
                    float stopFraction = (float) (getLateralPositionValue(to) / 100.0);
                    float stopCenterY = westMidY + centerDy * stopFraction;
                    float stopCenterX = westMidX + stopFraction * centerDx;
                    float stopSouthX = (negatedWestSlope * stopCenterX + stopCenterY + southOffset - swY) * southFactor;
                    float stopSouthY = (stopSouthX - swX) * southSlope + swY;
                    float stopSlope = (stopCenterY - stopSouthY) / (stopCenterX - stopSouthX);
                    float stopNorthX = 1.0F / (northSlope - stopSlope) * (northOffset - stopSlope * stopSouthX + stopSouthY);
                    
                    paint.setColor(getColorForSpeedValue(freq,
                            vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                    Path bandPath = new Path();
                    bandPath.moveTo(startSouthX, startSouthY);
                    bandPath.lineTo(startNorthX, startSlope * (startNorthX - startSouthX) + startSouthY);
                    bandPath.lineTo(stopNorthX, stopSlope * (stopNorthX - stopSouthX) + stopSouthY);
                    bandPath.lineTo(stopSouthX, stopSouthY);
                    bandPath.close();
                    bandPath.offset(center - fieldBounds.centerX(), center - fieldBounds.centerY());
                    canvas.drawPath(bandPath, paint);
                }
            }
            
        } else if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
        { // lateral_NS, Field Commander VFD Table Image
            int bmheight = 1024;
            int bmwidth = 1024;
            
            // halfWidth is 512, so the rectangle covers the full width, 0..1024.
            int halfWidth = (int) (1.0 * bmwidth / 2.0);
            float left = (bmwidth / 2) - halfWidth;
            float right = (bmwidth / 2) + halfWidth;
            float top = 0;
            float bottom = bmheight;
            // Fill the rectangle with a semi-transparent red color.
            RectF fillRect = new RectF(left, top, right, bottom);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x88FF0000);

            canvas.drawRect(fillRect, paint);

            // Without a travel distance the table cannot be scaled.
            if (travelDistance <= 0.0) {
                return bitmap;
            }
            
            // layout the table according to lateral distance traveled.
            canvas.save();
            for (int i = 0; i < vfdTable.starts.length; i++) {
                float from = (float) vfdTable.starts[i];
                float to = (float) vfdTable.stops[i];
                double freq = vfdTable.frequencies[i];
                canvas.restore();
                canvas.save();
                if (from == to) {
                    continue;
                }
                
                // Table positions are scaled so that travelDistance fills the bitmap height. For
                // example, from = 100 with travelDistance = 400 puts the top at 256 px, truncated
                // to an int.
                double top_of_rectangle_float = from / travelDistance
                                * (double) bmheight;
                int top_of_rectangle = (int) top_of_rectangle_float;
                double bottom_of_rectangle_float = to / travelDistance * (double) bmheight;
                int bottom_of_rectangle = (int) bottom_of_rectangle_float;
                
                RectF colorRectF = new RectF(left, top_of_rectangle, right, bottom_of_rectangle);

                paint.setColor(getColorForSpeedValue(freq,
                        vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                canvas.drawRect(colorRectF, paint);
            }
            
        } else
        { // lateral_EW, Field Commander VFD Table Image
            int bmheight = 1024;
            int bmwidth = 1024;
            
            // halfHeight is 512, so the rectangle covers the full height.
            int halfHeight = (int) (1.0 * bmheight / 2.0);
            float left = 0;
            float right = bmwidth;
            float top = (bmheight / 2) - halfHeight;
            float bottom = (bmheight / 2) + halfHeight;
            
            // Fill the rectangle with a semi-transparent red color.
            RectF fillRect = new RectF(left, top, right, bottom);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x88FF0000);
    
            canvas.drawRect(fillRect, paint);
    
            // Without a travel distance the table cannot be scaled.
            if (travelDistance <= 0.0) {
                return bitmap;
            }
            
            // layout the table according to lateral distance traveled.
            canvas.save();
            for (int i = 0; i < vfdTable.starts.length; i++) {
                float from = (float) vfdTable.starts[i];
                float to = (float) vfdTable.stops[i];
                double freq = vfdTable.frequencies[i];
                canvas.restore();
                canvas.save();
                if (from == to) {
                    continue;
                }
               
                // Same scaling as the north-south case, but along the bitmap width.
                int left_of_rectangle = (int) (from / travelDistance
                                * (double) bmwidth);
 
                int right_of_rectangle = (int) (to / travelDistance * (double) bmwidth);
          
                RectF colorRectF = new RectF(left_of_rectangle, top, right_of_rectangle, bottom);
    
                paint.setColor(getColorForSpeedValue(freq,
                        vfdTable.getMinFrequency(), vfdTable.getMaxFrequency(), false));
                canvas.drawRect(colorRectF, paint);
    
            }
            
        }

        return bitmap;
    }
    
    
    public void drawLateralEndgunTableInRect(EndgunTable egT, int position, int alpha, RectF rect, Canvas canvas){
        if (this.lateral == lateral.CIRCLE)
            // only care about lateral units
            return;
        
        // tables 4 and 5 are drawn from a fresh table of the same type
        EndgunTable displayTable = egT; 
        // For tables 4 and 5, only the type is taken from egT. Table 4 also gets travelDistance as
        // its first stop. Everything else comes from the new table.
        if (egT.index == 4)
        {
            displayTable = new EndgunTable(this.context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE,4);
            displayTable.type = egT.type;
            displayTable.stops[0] = travelDistance;
        }
        else if (egT.index == 5)
        {
            displayTable = new EndgunTable(this.context, RenraRenApplication.FIELD_COMMANDER_ENDGUN_TABLE_SIZE,5);
            displayTable.type = egT.type;
        }
        
        int width = (int) rect.width();
        int height = (int) rect.height(); 
        // Each endgun line is width/16 thick, and position selects its lane. For example, width
        // 320 gives 20 px lines. Lane 2 on the left side is then drawn at rect.left + 10 + 40.
        int vertex_size = width/16;  

        int color = getColorForEndgunType(displayTable.type, alpha);
  
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(vertex_size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // With round caps, a line ending exactly at the rect edge would spill half its stroke
        // width outside.
        float vertexOffset = vertex_size / 2.0f; // keeps the rounded line ends inside the rect

        if (lateral == RenraRenApplication.lateralType.LATERAL_NS){
            
            float lateralPos; // position of line along the non-lateral axis
            
            // Side 1 is drawn on the left unless lateralInverseFlag is set, which swaps the sides.
            if ((lateralInverseFlag && displayTable.lateralSide == 0) || (!lateralInverseFlag && displayTable.lateralSide == 1) ){
                // left side
                lateralPos = rect.left + vertexOffset + (vertex_size * position);
            } else 
            {
                // right side
                lateralPos = width - vertexOffset + rect.left - (vertex_size * position) ;
            }
            
            for (int i = 0; i < displayTable.starts.length; i++) {
                float from = (float) displayTable.starts[i];
                float to = (float) displayTable.stops[i];
                
                // Empty entries, where start equals stop, are not drawn.
                if (from == to)
                    continue;
                
                double startFraction = getLateralPositionValue(from)/100;
                double stopFraction = getLateralPositionValue(to)/100;
                
                // Positions span the height minus one stroke width, so the caps stay inside. For
                // example, height 400, offset 10 and fraction 0.5 give 0.5 * 380 + 10 = 200 before
                // rect.top is added.
                float startPos = (float)(startFraction*(height-vertexOffset*2.0)) + vertexOffset;
                float stopPos = (float)(stopFraction*(height-vertexOffset*2.0)) + vertexOffset;  
                
                startPos += rect.top;
                stopPos += rect.top;
                
                canvas.drawLine(lateralPos, startPos , lateralPos, stopPos,  paint);                     
            }   
        } else 
        {    
            float lateralPos; // position of line along the non-lateral axis
            
            if ((lateralInverseFlag && displayTable.lateralSide == 0) || (!lateralInverseFlag && displayTable.lateralSide == 1) ){
                // bottom side
                lateralPos = height - vertexOffset + rect.top - (vertex_size * position) ;
            } else 
            {
                // top side
                lateralPos = rect.top + vertexOffset + (vertex_size * position);
            }
        
            for (int i = 0; i < displayTable.starts.length; i++) {
                float from = (float) displayTable.starts[i];
                float to = (float) displayTable.stops[i];
                
                if (from == to)
                    continue;
                
                double startFraction = getLateralPositionValue(from)/100;
                double stopFraction = getLateralPositionValue(to)/100;
                
                // Same mapping along the width for east-west units.
                float startPos = (float)(startFraction*(width-vertexOffset*2.0)) + vertexOffset;
                float stopPos = (float)(stopFraction*(width-vertexOffset*2.0)) + vertexOffset;
                
                startPos += rect.left;
                stopPos += rect.left;
                
                canvas.drawLine(startPos, lateralPos, stopPos, lateralPos, paint);                        
            }  
        }
    }

	/**
	 * Angle 0 maps to the top and 90 to the right, because the angle is offset by 90 and
	 * subtracted from the centre. The 256 px radius matches the middle-half circle of the map
	 * overlay.
	 */
	public void drawAngleIndicators(Canvas canvas)
	{
		if (lateral != RenraRenApplication.lateralType.CIRCLE)
			return;
		float x = 512;
		float y = 512;
		float radiusMeters = 256;
		Paint fillPaint = new Paint();
		Paint smallFont = new Paint();
		int radPos;

		double graphicalMin = getGraphicalMin();
		double graphicalMax = getGraphicalMax();

		// Equal limits mean an unrestricted pivot. The same rule is repeated in every method
		// below.
		if (graphicalMin == graphicalMax)
		{
			// if they are equal, it's a full circle
			graphicalMin = 0;
			graphicalMax = 360;
		}

		// first draw the small indicator lines
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStrokeWidth(5);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);

		smallFont.setFlags(Paint.ANTI_ALIAS_FLAG);
		smallFont.setStyle(Paint.Style.FILL);
		smallFont.setColor(Color.WHITE);
		smallFont.setTextSize(40);

		for (radPos = 0; radPos < 360; radPos += 10)
		{
			boolean inRange;

			// A wrapping range: min 300 and max 60 includes ticks 300..350 and 0..60.
			if (graphicalMax < graphicalMin)
			{
				inRange = (radPos >= graphicalMin) || (radPos <= graphicalMax);
			}
			else
			{
				inRange = (radPos >= graphicalMin) && (radPos <= graphicalMax);
			}
			if (inRange)
			{
				// Ticks at the four cardinal angles start at 0.7 r rather than 0.85 r, so they
				// draw longer. All ticks end at 0.98 r.
				double startMult = (radPos == 0) || (radPos == 90) || (radPos == 180) || (radPos == 270) ? 0.7 : 0.85;

				float startx = (float)(x - (startMult * radiusMeters) * Math.cos(Math.toRadians(radPos + 90)));
				float starty = (float)(y - (startMult * radiusMeters) * Math.sin(Math.toRadians(radPos + 90)));
				float stopx = (float)(x - (0.98 * radiusMeters) * Math.cos(Math.toRadians(radPos + 90)));
				float stopy = (float)(y - (0.98 * radiusMeters) * Math.sin(Math.toRadians(radPos + 90)));

				canvas.drawLine(startx, starty, stopx, stopy, fillPaint);

				// now draw text for every 30 degrees
				if (radPos % 30 == 0)
				{
					String labelString = "";
					Rect bounds = new Rect();
					int strWidth;
					int strHeight;
					float offsetx;
					float offsety;
					double stringx;
					double stringy;

					int adjustedReading = radPos;
					if (this instanceof TrackerSP)
					{
						TrackerSP tracker = (TrackerSP)this;
						// Labels show readings relative to panelZero. Adding 360 keeps the result
						// non-negative for panelZero up to 360. Example: tick 30 with panelZero 90
						// gives 300°.
						adjustedReading = (int)(radPos - tracker.panelZero + 360.0) % 360;
					}
					labelString = adjustedReading + "°";

					smallFont.getTextBounds(labelString, 0, labelString.length(), bounds);
					strHeight = bounds.height();
					strWidth = bounds.width();

					// Labels sit at 1.1 r. At 0° and 180° they are centred horizontally. On the
					// right half they start at the point, and on the left half they end at it.
					if ((radPos == 0) || (radPos == 180))
					{
						offsetx = 512 - strWidth * 0.5f;
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - 0.5f * strHeight + (radPos == 180 ? (0.05f * radiusMeters) : - (0.05f * radiusMeters)));
					}
					else if (radPos < 180)
					{
						offsetx = (float)(512 + 1.1f * radiusMeters * Math.cos((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.05f * radiusMeters));
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.5f * strHeight));
					}
					else
					{
						offsetx = (float)(512 + 1.1f * radiusMeters * Math.cos((radPos - 90) * RenraRenApplication.DEG2RAD) + (0.05f * radiusMeters) - strWidth);
						offsety = (float)(512 + 1.1f * radiusMeters * Math.sin((radPos - 90) * RenraRenApplication.DEG2RAD) - (0.5f * strHeight));
					}

					stringx = offsetx;
					// drawText takes the baseline, so the top edge found above is moved down by
					// the text height.
					stringy = offsety + strHeight;

					canvas.drawText(labelString, (float)stringx, (float)stringy, smallFont);
				}
			}
		}
	}
	
	// draw the angle editor 1024x1024 bitmap for the index of the marker being moved
	public Bitmap drawAngleEditorOverlayBitmap()
	{
		float radius = 512;
		double directionDouble;
		
		if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_FORWARD)
		{
			directionDouble = 1.0;
		}
		else if (getDirectionForDisplay() == RenraRenApplication.directionStatus.DIRECTION_REVERSE)
		{
			directionDouble = -1.0;
		}
		else
		{
			directionDouble = 0.0;
		}
		
		if ((lateral != RenraRenApplication.lateralType.CIRCLE) && lateralInverseFlag)
		{
			directionDouble = -directionDouble;
		}

		Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			double graphicalMin = getGraphicalMin();
			double graphicalMax = getGraphicalMax();
			double totalAngle;

			if (graphicalMin == graphicalMax)
			{
				graphicalMin = 0;
				graphicalMax = 360;
			}

			// Example: min 300 and max 60 gives -240, which is normalised to a 120° sweep. A
			// difference of 359 counts as a full circle.
			totalAngle = graphicalMax - graphicalMin;

			// a range of 359 or 360 degrees is drawn as a full circle
			if ((totalAngle == 360) || (totalAngle == 359))
				totalAngle = 360;
			else
				totalAngle = (totalAngle + 360) % 360;
			
			RectF rect = new RectF();
			rect.set(radius - radius, radius - radius, radius + radius, radius + radius);

			Paint fillPaint = new Paint();
			fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
			// Android arcs start at 3 o'clock. Subtracting 90 puts 0° at the top.
			canvas.drawArc(rect, (float)(graphicalMin - 90), (float)totalAngle, true, fillPaint);
			
			// pivot angle stuff
			if (hasValidPivotAngle())
				drawPivotLineAtAngle(canvas, getPivotAngle(), radius, radius, radius, directionDouble, Color.BLACK);
		}
		else
		{
			// compute lateral map coordinates
			double LatLo = getMaxLatitude();
			double LonLo = getMinLongitude();
			double totalLatMeters = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			double totalLonMeters = Math.abs((getMaxLongitude() - getMinLongitude()) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			
			Location c0 = cornerCoords[0];
			Location c1 = cornerCoords[1];
			Location c2 = cornerCoords[2];
			Location c3 = cornerCoords[3];
	
			float xpos0 = (float)((c0.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos0 = (float)(-(c0.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos1 = (float)((c1.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos1 = (float)(-(c1.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos2 = (float)((c2.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos2 = (float)(-(c2.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			float xpos3 = (float)((c3.getLongitude() - LonLo) * RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
			float ypos3 = (float)(-(c3.getLatitude() - LatLo) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
			
			// if the northwest and southwest corners are both at x = 0, offset the southwest corner a little
			if ((xpos0 == 0) && (xpos3 == 0))
				xpos3 = (float)0.1;
			
			float scale;
			
			// The larger extent is fitted to 512 px, half the bitmap. Example: 400 m gives 1.28
			// px/m. Both extents being zero would make the scale infinite.
			if (totalLatMeters > totalLonMeters)
				scale = (float)((1024 / 2.0) / totalLatMeters);
			else
				scale = (float)((1024 / 2.0) / totalLonMeters);
			
			xpos0 *= scale;
			ypos0 *= scale;
			xpos1 *= scale;
			ypos1 *= scale;
			xpos2 *= scale;
			ypos2 *= scale;
			xpos3 *= scale;
			ypos3 *= scale;
			
			Path path = new Path();
			path.moveTo(xpos0, ypos0);
			path.lineTo(xpos1, ypos1);
			path.lineTo(xpos2, ypos2);
			path.lineTo(xpos3, ypos3);
			path.close();
			RectF rect = new RectF();
			path.computeBounds(rect, true);
			// Centres the outline's bounding box in the bitmap.
			path.offset((1024 / 2.0f) - rect.centerX(), (1024 / 2.0f) - rect.centerY());
			
			Paint paint = new Paint();		
			paint.setStyle(Paint.Style.FILL);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.argb(153, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));		
						
			canvas.drawPath(path, paint);
		}

		return (bitmap);
	}
	
	// draw a single pivot line overlay bitmap
	public void drawPivotLineOverlayBitmap(Canvas canvas, double angle, int color, int direction)
	{
		float radius = 512;
		
		// Restores the state left by the previous call before saving again. The caller must
		// already have a save pending, or restore underflows.
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			if (this instanceof TrackerSP)
			{
				TrackerSP tracker = (TrackerSP)this;
				// Java % keeps the sign, so a negative sum stays negative.
				angle = (angle + tracker.panelZero) % 360.0;
			}
			
			drawPivotLineAtAngle(canvas, angle, radius, radius, radius, direction, color);
		}
		else
		{
			drawLateralLineAtDistance(canvas, angle, color);
		}
	}

	// draw a single endgun section overlay bitmap
	public void drawEndgunLineOverlayBitmap(Canvas canvas, double angle1, double angle2, int color)
	{
		float radius = 512;
		
		canvas.restore();
		canvas.save();

		// A one-entry table, so the shared table drawing code can draw a single section.
		EndgunTable endgunTable = new EndgunTable(context, 1, 1);
		
		endgunTable.starts[0] = angle1;
		endgunTable.stops[0] = angle2;
		
		if (this instanceof TrackerSP)
		{
			TrackerSP tracker = (TrackerSP)this;
			
			if (angle1 != angle2)
			{
				endgunTable.starts[0] = (angle1 + tracker.panelZero) % 360.0;
				endgunTable.stops[0] = (angle2 + tracker.panelZero) % 360.0;
			}
		}
		
		if (lateral == RenraRenApplication.lateralType.CIRCLE)
			drawEndgunTable(canvas, endgunTable, radius, radius, (int)(radius - 32), 64, color);
		else
			drawLateralEndgunTableOverlayBitmap(canvas, color, endgunTable, 0);
	}
		
	// draw a single bitmap for the map overlay of one section
	public void drawPivotSectionOverlayBitmap(Canvas canvas, double angle1, double angle2, int color)
	{
		canvas.restore();
		canvas.save();

		if (lateral == RenraRenApplication.lateralType.CIRCLE)
		{
			RectF rect = new RectF();
			float radius = 1024;
			
			rect.set(0, 0, radius, radius);

			Paint paint = new Paint();	
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			
			if (this instanceof TrackerSP)
			{
				TrackerSP tracker = (TrackerSP)this;
				
				if (angle1 != angle2)
				{
					angle1 = (angle1 + tracker.panelZero) % 360.0;
					angle2 = (angle2 + tracker.panelZero) % 360.0;
				}
			}
			
			float offsetAngle1 = (float)(angle1 - 90);
			float offsetAngle2 = (float)(angle2 - 90);
			
			// Equal angles draw nothing. Example: 350→20 gives (20-350+360)%360 = 30° of sweep.
			if (offsetAngle1 != offsetAngle2)
				canvas.drawArc(rect, offsetAngle1, (offsetAngle2 - offsetAngle1 + 360) % 360, true, paint);
		}
		else
		{	
			SpeedTable sectionTable = new SpeedTable(context, 1, 1);
			
			sectionTable.starts[0] = angle1;
			sectionTable.stops[0] = angle2;
			
			drawLateralSpeedTableOverlayBitmap(canvas, color, sectionTable, false);
		}
	}
		
	// draw all VRI ranges onto one bitmap map overlay
	public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable theTable)
	{
		// Defaults to the map-overlay layout, which uses the middle half of the bitmap.
		return drawZoneVRITableOverlayBitmap(theTable, true);
	}
	
	public Bitmap drawZoneVRITableOverlayBitmap(ZoneVRITable theTable, boolean forMapOverlay)
	{
		final int mapSize = 1024;
		// For any non-CIRCLE type this returns null after allocating the bitmap, so callers must
		// handle null.
		Bitmap bitmap = Bitmap.createBitmap(mapSize, mapSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (lateral != RenraRenApplication.lateralType.CIRCLE)
			return (null);

		double graphicalMin = getGraphicalMin();
		double graphicalMax = getGraphicalMax();

		if (graphicalMin == graphicalMax)
		{
			graphicalMin = 0;
			graphicalMax = 360;
		}
		
		// paint the base circle with translucent light gray first
		Paint theOverlayPaint = new Paint();

		theOverlayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		theOverlayPaint.setStyle(Paint.Style.FILL);
		theOverlayPaint.setColor(Color.argb(128, 230, 230, 230));

		float radiusStart = (float)(graphicalMin - 90.0);

		// a range of 359 or 360 degrees is drawn as a full circle
		float radiusSweepAngle = 360;
		double graphicalRange = graphicalMax - graphicalMin;

		if ((graphicalRange != 359.0) && (graphicalRange != 360.0))
			radiusSweepAngle = (float)((graphicalRange + 360.0) % 360.0);
		
		RectF largeRect = new RectF();
		
		if (forMapOverlay)
		{
			// map overlay: use the middle half of the bitmap
			largeRect.set(mapSize / 4.0f, mapSize / 4.0f, (mapSize * 3) / 4.0f, (mapSize * 3) / 4.0f);
		}
		else
		{
			// otherwise fill the whole bitmap
			largeRect.set(0, 0, mapSize, mapSize);
		}

		// radius of the base circle in pixels, used to scale zone distances
		double baseRadius = largeRect.width() / 2.0;

		// draw base circle
		canvas.drawArc(largeRect, radiusStart, radiusSweepAngle, true, theOverlayPaint);

		// we have at least one range in this table, so draw it now
		if (theTable != null)
		{
			ZoneVRITable displayTable = (ZoneVRITable)getSpeedTableForDisplay(theTable, graphicalMin, graphicalMax);
			// Both rect layouts are centred here.
			double centerX = 512;
			double centerY = 512;

			canvas.save();

			float sweepAngle, thickness, midRadius;
			RectF velocityRect = new RectF();

			for (int rangeCount = 0; rangeCount < displayTable.starts.length; rangeCount++)
			{
				// drawArc takes float angles
				float rangeStartAngle = (float)(displayTable.starts[rangeCount] - 90);
				float rangeStopAngle = (float)(displayTable.stops[rangeCount] - 90);
				float startDistance = (float)(displayTable.startDistances[rangeCount]);
				float stopDistance = (float)(displayTable.stopDistances[rangeCount]);
				double applicatonRate = displayTable.bases[rangeCount];
				
				// Resets the canvas to the state saved before the loop on every range. The save
				// above keeps the first restore balanced.
				canvas.restore();
				canvas.save();

				// skip empty zones and zones reaching past the end of the pivot
				if ((rangeStartAngle == rangeStopAngle) || ((startDistance > pivotLength) || (stopDistance > pivotLength)))
				{
					continue;
				}

				// find the thickness of the arc line (e.g. ribbon width) we need to draw
				thickness = (float)(Math.abs(stopDistance - startDistance) * (baseRadius / pivotLength));

				// find the middle radius of the arc
				midRadius = (float)(((startDistance + stopDistance) / 2.0) * (baseRadius / pivotLength));
				// Turned into a diameter here, then halved again when building the rect.
				midRadius *= 2;

				// set the base circle so that our large arc draws correctly
				velocityRect.set((float)(centerX - (midRadius / 2.0)), (float)(centerY - (midRadius / 2.0)), (float)(centerX + (midRadius / 2.0)), (float)(centerY + (midRadius / 2.0)));			

				sweepAngle = (rangeStopAngle - rangeStartAngle + 360) % 360;

				theOverlayPaint.setStyle(Paint.Style.STROKE);
				theOverlayPaint.setStrokeWidth(thickness);

				// #00000000 parses to 0. An unset or transparent colour falls back to a colour
				// taken from the rate on a 0–100 scale.
				if ((displayTable.colors[rangeCount] != 0) && (displayTable.colors[rangeCount] != Color.parseColor("#00000000"))) 
				{
					theOverlayPaint.setColor(displayTable.colors[rangeCount]);
				}
				else
				{
					double lowerRate = 0;
					double upperRate = 100;
					
					theOverlayPaint.setColor(getColorForSpeedValue(applicatonRate, lowerRate, upperRate, true));
				}
				canvas.drawArc(velocityRect, rangeStartAngle, sweepAngle, false, theOverlayPaint);
			}
		}

		if (showAngleIndicators)
		{	
			drawAngleIndicators(canvas);
		}
		
		return (bitmap);
	}
	
	public Bitmap drawSISOverlayBitmap()
	{
		float radiusMeters = 512;
		// lnWidth is 112 px and sedgeWidth is 84 px. The red line drawn over the white one leaves
		// a 14 px white border on each side.
		float lnWidth = 0.875f * radiusMeters / 4.0f;
		float sedgeWidth = radiusMeters / 4.0f * 0.65625f;
		int size = 1024;
		
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// lateral: draw the stop position as a line across the field
		if (lateral != RenraRenApplication.lateralType.CIRCLE)
		{
			// The line runs from 49.92 to 974.08 px. Its position is base + 924.16 * value / 100,
			// so the lateral position value is read as 0–100 percent.
			float snakeLen = 0.95f * radiusMeters;
			RectF bitmapRegion = new RectF();
			
			// desired size
			bitmapRegion.set(0, 0, 1024, 1024);
			
			if (stopAngleEnabled)
			{
				Paint paint = new Paint();
				
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(128, 230, 230, 230));
				
				// paint background
				canvas.drawRect(bitmapRegion, paint);
	
				// draw the line, red is sedge and white is ln
				if (lateral == RenraRenApplication.lateralType.LATERAL_NS)
				{
					float baseLat = radiusMeters - snakeLen * 0.95f;
					int latPos = (int)((baseLat) + snakeLen * 1.9f * (getLateralPositionValue(stopAtAngle) / 100.0));
						
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					
					// first draw LN
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(lnWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(baseLat, latPos, radiusMeters + snakeLen * 0.95f, latPos, paint);
	
					// now draw sedge
					paint.setColor(Color.RED);
					paint.setStrokeWidth(sedgeWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(baseLat, latPos, radiusMeters + snakeLen * 0.95f, latPos, paint);
				}
				else
				{
					float baseLongPos = radiusMeters - snakeLen * 0.95f;
					int longPos = (int)((baseLongPos) + snakeLen * 1.9f * (getLateralPositionValue(stopAtAngle) / 100.0));
			
					paint.setStyle(Paint.Style.STROKE);
					paint.setShader(null);
					
					// first draw LN
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(lnWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(longPos, baseLongPos, longPos, radiusMeters + snakeLen * 0.95f, paint);
	
					// now draw sedge
					paint.setColor(Color.RED);
					paint.setStrokeWidth(sedgeWidth);
					paint.setStrokeCap(Paint.Cap.ROUND);
					canvas.drawLine(longPos, baseLongPos, longPos, radiusMeters + snakeLen * 0.95f, paint);
				}
			}
		}
		else
		{
			double graphicalMax = getGraphicalMax();
			double graphicalMin = getGraphicalMin();
			
			if (graphicalMin == graphicalMax)
			{
				graphicalMin = 0;
				graphicalMax = 360;
			}

			RectF bitmapRegion = new RectF();
			
			// desired size
			bitmapRegion.set(0, 0, size, size);
			
			// paint the base circle with translucent light gray
			Paint theOverlayPaint = new Paint();
			float radiusStart = (float)(graphicalMin - 90.0);
	
			// a range of 359 or 360 degrees is drawn as a full circle
			float radiusSweepAngle = 360;
			double graphicalRange = graphicalMax - graphicalMin;
	
			if ((graphicalRange != 359.0) && (graphicalRange != 360.0))
				radiusSweepAngle = (float)((graphicalRange + 360.0) % 360.0);
	
			theOverlayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			theOverlayPaint.setStyle(Paint.Style.FILL);
			theOverlayPaint.setColor(Color.argb(128, 230, 230, 230));

			// draw base circle
			canvas.drawArc(bitmapRegion, radiusStart, radiusSweepAngle, true, theOverlayPaint);
	
			float stopAtFloat = (float)(getStopAtAngle());

			if (stopAngleEnabled)
			{
				// Direction 0 is passed for the stop line.
				drawPivotLineAtAngle(canvas, stopAtFloat, radiusMeters, radiusMeters, radiusMeters, 0.0, Color.RED);
			}
		}
		
		return (bitmap);
	}
	
	/**
	 * Draws the pivot arm line on the passed Canvas, with a direction caret when the pivot is moving.
	 * @param canvas The Canvas on which to draw the line
	 * @param pivotEndAngle The angle, in degrees, of the pivot arm (0 is straight up).
	 * @param pivotEndX The x coordinate, in pixels, of the pivot center
	 * @param pivotEndY The y coordinate, in pixels, of the pivot center
	 * @param radius The radius, in pixels, of the pivot graphic
	 * @param rotationDirection 1.0 or -1.0 to draw a direction caret; any other value draws none.
	 * @param statusColor The color of the line and the caret.
	 */
	public void drawPivotLineAtAngle(Canvas canvas, double pivotEndAngle, 
									 float pivotEndX, float pivotEndY,
									 float radius,
									 double rotationDirection,
									 int statusColor) {
		
		final float lineWidth = radius/4 * .875f;
		
		final float lineShortWidth = radius/4 * .65625f;
		
		final float strokeModifier = (float) 0.5;

		//Only draw a caret if the rotation direction is fwd or rev
		final boolean shouldHaveCaret = (rotationDirection == -1.0) || 
										(rotationDirection == 1.0); 
		
		// Connecting line	//DRAW WHITE LINE
		Paint connectPaint = new Paint();
		connectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		connectPaint.setStyle(Paint.Style.FILL);
		connectPaint.setColor(0xFFFFFFFF);
		connectPaint.setStrokeWidth(lineWidth);
	    connectPaint.setStrokeCap(Paint.Cap.ROUND);
	    
		// Adding 90 degrees and subtracting the cosine and sine makes 0 point up and angles grow
		// clockwise on screen, where y grows downward. At 0, cos is 0 and sin is 1, so the end
		// sits above the center; at 90 it is to the right. The length stops half a line width
		// short of the radius so the round cap stays inside the circle.
		float endPointX = (float) (pivotEndX - (radius - lineWidth / 2) * 
								   	   Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
		float endPointY = (float) (pivotEndY - (radius - lineWidth / 2) *
								   	   Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
		
		// The wide white line is drawn first, then the caret, then the narrower colored line over
		// the white one, so the white shows as an outline.
		canvas.drawLine(pivotEndX, pivotEndY, endPointX, endPointY, connectPaint);
		//END DRAW WHITE LINE

		// Line fornix (arrow head)		//DRAW WHITE ARROW
		if (shouldHaveCaret) {
			// With radius 40 the caret base, tip and back lie 33.84, 37.12 and 17.43 px from the
			// center along the arm. end2 sits 10.5 px to the side, on the side set by the sign of
			// rotationDirection.
			final float caretBase = (radius - lineWidth / 2) * 0.95f;
			final float caretTip = 0.5f * lineShortWidth + caretBase;
			
			float fornixPointX = (float) (pivotEndX - caretTip *
											Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			float fornixPointY = (float) (pivotEndY - caretTip *
											Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up

			// end1
			final double caretBack = caretTip - 3 * lineShortWidth;
			float end1X = (float) (pivotEndX - caretBack *
							Math.cos(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			float end1Y = (float) (pivotEndY - caretBack *
							Math.sin(Math.toRadians(pivotEndAngle + 90.0f))); //add 90 so 0 is straight up
			
			// end2, offset sideways in the direction of rotation
			final double caretSide = (float) -(1.6f * rotationDirection * lineShortWidth);
			final double caretInner = caretBase - lineShortWidth;
			float end2X = (float) (pivotEndX - (caretSide * Math.cos(Math.toRadians(pivotEndAngle)) -
							caretInner * Math.sin(Math.toRadians(pivotEndAngle))));
			float end2Y = (float) (pivotEndY - (caretSide * Math.sin(Math.toRadians(pivotEndAngle)) +
							caretInner * Math.cos(Math.toRadians(pivotEndAngle))));

			// Create path for custom arrow shape
			Path arrowPath = new Path();
			arrowPath.setFillType(Path.FillType.EVEN_ODD);
			arrowPath.moveTo(fornixPointX, fornixPointY);
			arrowPath.lineTo(end1X, end1Y);
			arrowPath.lineTo(end2X, end2Y);
			arrowPath.lineTo(fornixPointX, fornixPointY); 
			arrowPath.close();

			// Color customization
			Paint caretPaint = new Paint();
			caretPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			caretPaint.setStyle(Paint.Style.FILL);
			caretPaint.setColor(statusColor);

			canvas.drawPath(arrowPath, caretPaint);

			// Stroke path
			connectPaint = new Paint();
			connectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			connectPaint.setStyle(Paint.Style.STROKE);
			connectPaint.setColor(0xFFFFFFFF);
			// With radius 40, (8.75 - 6.5625) * 0.5 gives a 1.09 px outline.
			connectPaint.setStrokeWidth((lineWidth - lineShortWidth) * strokeModifier);
			canvas.drawPath(arrowPath, connectPaint);
		}
		//END DRAW WHITE ARROW
		
		// Connecting line	//DRAW COLORED LINE
		connectPaint.setColor(statusColor);
		connectPaint.setStrokeWidth(lineShortWidth);
	    connectPaint.setStrokeCap(Paint.Cap.ROUND);
	    //END DRAW COLORED LINE
	    
	    canvas.drawLine(pivotEndX, pivotEndY, 
	    				endPointX, endPointY, 
	    				connectPaint);
	}


	/**
	 * Draws a lateral line at the specified position within the pivot's corners.
	 * @param canvas The canvas to draw the lateral line on
	 * @param distance The position passed to getLateralPositionValue
	 * @param lateralColor The color of the lateral line
	 */
	public void drawLateralLineAtDistance(Canvas canvas, double distance, int lateralColor) {		
		final int canvasSize = 1024;
		
		//Bounding box corner lat/long
		double minLat = getMaxLatitude();
		// minLat holds the maximum latitude, so y is measured from the north edge and negated
		// below. Southern corners therefore get positive y, downward on the canvas. Every x uses
		// the longitude scale at that northern latitude.
		double minLong = getMinLongitude();
		
		//Lateral width (in meters, as one of the sides of the bounding box)
		double latWidth = Math.abs((getMaxLatitude() - getMinLatitude()) * RenraRenApplication.METERS_PER_DEGREE_LATITUDE);
		double longWidth = Math.abs((getMaxLongitude() - getMinLongitude()) * 
									RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()));
		
		//Corner positions in meters from the bounding box corner
		float xNW = 0f, yNW = 0f, xNE = 0f, yNE = 0f,
			  xSE = 0f, ySE = 0f, xSW = 0f, ySW = 0f;
		
		// Corners are read by index, relying on the NW, NE, SE, SW order of cornerCoords.
		Location cornerNW = cornerCoords[0], cornerNE = cornerCoords[1],
				 cornerSE = cornerCoords[2], cornerSW = cornerCoords[3];
		
		xNW = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerNW.getLongitude() - minLong));
		yNW = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
						 (cornerNW.getLatitude() - minLat));
		
		xNE = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerNE.getLongitude() - minLong));
		yNE = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
						 (cornerNE.getLatitude() - minLat));
		
		xSE = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerSE.getLongitude() - minLong));
		ySE = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
					     (cornerSE.getLatitude() - minLat));
		
		xSW = (float) (RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude(getMaxLatitude()) *
					   (cornerSW.getLongitude() - minLong));
		ySW = (float) -(RenraRenApplication.METERS_PER_DEGREE_LATITUDE *
					     (cornerSW.getLatitude() - minLat));
		
		// This check runs before scaling, so the nudge is 0.1 m, which becomes 0.1*zoom px. It
		// keeps the two west x values from being equal when the west-side slope is computed.
		if ((xNW == 0f) && (xSW == 0f)) {
			xSW = 0.1f; //Avoid a vertical west side at the origin
		}
		
		//Zoom is half the canvas size divided by the largest lat/long dimension (canvas/meters)
		float zoom;
		// The longer side maps to 512 px. An 800 m by 400 m box gives a zoom of 0.64 px per meter.
		if (latWidth > longWidth) {
			zoom = (float) ((canvasSize / 2) / latWidth);
		} else {
			zoom = (float) ((canvasSize / 2) / longWidth);
		}
		
		//Scale the corners to canvas pixels
		xNW *= zoom; yNW *= zoom;
		xNE *= zoom; yNE *= zoom;
		xSE *= zoom; ySE *= zoom;
		xSW *= zoom; ySW *= zoom;
		
		//Centering the pivot shape on the canvas
		Path shapePath = new Path();
		shapePath.moveTo(xNW, yNW);
		shapePath.lineTo(xNE, yNE);
		shapePath.lineTo(xSE, ySE);
		shapePath.lineTo(xSW, ySW);
		shapePath.close();
		RectF shapeBounds = new RectF();
		// The bounds give the shift that centers the shape on the canvas, and the same shift is
		// applied to the lateral line.
		shapePath.computeBounds(shapeBounds, true);
		shapePath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());

		
		Paint lateralPaint = new Paint();
		lateralPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		lateralPaint.setStyle(Paint.Style.FILL);
		
		//Stroke widths of the outline and the colored line
		final double lateralStrokeWidth = 25000 / latWidth;
		final double shadowStrokeWidth = lateralStrokeWidth * 0.72;
		
		//Converting the position to a fraction
		float perc = (float) (getLateralPositionValue(distance)/100.0);		
		
		// Any other lateral type, including CIRCLE, draws nothing.
		if (lateral == RenraRenApplication.lateralType.LATERAL_EW) {
			
			//The mid point of the west side
			float leftRightMidX = (xNW + xSW) / 2;
			float leftRightMidY = (yNW + ySW) / 2;
			
			//The mid point of the east side
			float topBottomMidX = (xNE + xSE) / 2;
			float topBottomMidY = (yNE + ySE) / 2;
			
			//Point between the west and east mid points set by the fraction
			float neededPointX = leftRightMidX + perc * (topBottomMidX - leftRightMidX);
			float neededPointY = leftRightMidY + perc * (topBottomMidY - leftRightMidY);
			
			//Slopes of the south and north sides
			float sRL = RenraRenApplication.eliminateInfinities((ySE - ySW) / (xSE - xSW));
			float sBT = RenraRenApplication.eliminateInfinities((yNE - yNW) / (xNE - xNW));

			//Negated slope of the west side
			float nextSlope = RenraRenApplication.eliminateInfinities(-(ySW - yNW) / (xSW - xNW));
			
			//(x,y) is where the lateral line meets the south side
			float a = (nextSlope * neededPointX + neededPointY + (sRL * xSW) - ySW);
			// (x,y) solves the south side's equation against a line through the needed point
			// parallel to the west side. So m below equals the west side's slope, and the lateral
			// line runs parallel to that side.
			float x = (1.0f / (sRL + nextSlope)) * a;
			float y = sRL * (x - xSW) + ySW;
			
			//Our line is now y = m(x - x1) + y1, where x1,y1 is (x,y) just calculated and m is the slope of the lateral line,
			float m = (neededPointY - y) / (neededPointX - x);
			
			//Offset from (x,y) to where the lateral line meets the north side
			float x2 = 0, y2 = 0;
			x2 = (1.0f / (sBT - m)) * ((sBT * xNW) - yNW - (m * x) + y) - x;
			// The y terms cancel, so y2 is m*x2 and (x2,y2) is the vector from the south crossing
			// to the north crossing.
			y2 = (m*x2 + y) - y;
			float lineLength = (float) Math.sqrt(x2*x2 + y2*y2);
			
			// The angle of the rotation necessary to transpose this line onto the pivot.
			float angle = (float) Math.atan2(-x2, y2);
			float rotationDegrees = (float) Math.toDegrees(angle);
			if (rotationDegrees < 0 && lateralInverseFlag) {
				rotationDegrees += 180;
			}
			
			//We draw the line vertically and then rotate it about the origin.
			Matrix rotationMatrix = new Matrix();
			rotationMatrix.postRotate(rotationDegrees,0,0);
			
			lateralPaint.setShader(null);
			lateralPaint.setColor(0xFFFFFFFF);
			lateralPaint.setStrokeWidth((float) lateralStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			
			Path lateralPath = new Path();
			lateralPath.moveTo(0,-lineLength/2);
			lateralPath.lineTo(0,lineLength/2);
			// Rotate before offsetting. The matrix turns about the origin, where the line is
			// centered; offsetting first would swing the line away from its point. The line ends
			// up centered on the needed point.
			lateralPath.transform(rotationMatrix);
			//Move the rotated line onto the centered shape at the needed point
			lateralPath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());
			lateralPath.offset(neededPointX, neededPointY);
		
			// The wide white stroke goes first, then the narrower colored stroke on the same path,
			// so the white shows as a border.
			canvas.drawPath(lateralPath, lateralPaint);
			lateralPaint.setColor(lateralColor);
			lateralPaint.setStrokeWidth((float) shadowStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(lateralPath, lateralPaint);

		} else if (lateral == RenraRenApplication.lateralType.LATERAL_NS) {
			
			//The mid point of the south side
			float leftRightMidX = (xSW + xSE) / 2;
			float leftRightMidY = (ySW + ySE) / 2;
			
			//The mid point of the north side
			float topBottomMidX = (xNW + xNE) / 2;
			float topBottomMidY = (yNW + yNE) / 2;
			
			//Keep the fraction far enough from the ends that the rounded stroke stays on the canvas
			double halfStroke = lateralStrokeWidth / 2.0;
			// With a 50 px stroke the fraction is held between about 0.024 and 0.976. Only this
			// branch clamps; the east-west branch uses the raw fraction.
			float lowerBoundedPerc = Math.max((float) halfStroke / canvasSize, perc);
			float clampedPerc = Math.min((float) (canvasSize - halfStroke) / canvasSize, lowerBoundedPerc);
			
			//Point between the north and south mid points set by the fraction
			float neededPointX = topBottomMidX + clampedPerc * (leftRightMidX - topBottomMidX);
			float neededPointY = topBottomMidY + clampedPerc * (leftRightMidY - topBottomMidY);
			
			//Slopes of the east and north sides
			float sRL = RenraRenApplication.eliminateInfinities((ySE - yNE) / (xSE - xNE));
			float sBT = RenraRenApplication.eliminateInfinities((yNE - yNW) / (xNE - xNW));
			
			//Slope of the west side
			float nextSlope = RenraRenApplication.eliminateInfinities((ySW - yNW) / (xSW - xNW));
			
			//(x,y) is where the lateral line meets the west side
			float x = (1.0f / (nextSlope - sBT)) * (neededPointY - (sBT * neededPointX) + nextSlope * xNW - yNW);
			float y = nextSlope * (x - xNW) + yNW;
			
			//Our line is y = m(x - x1) + y1, where x1,y1 is (x,y) just calculated and m is the slope of the lateral line
			float m = (neededPointY - y) / (neededPointX - x);

			//Offset from (x,y) to where the lateral line meets the east side
			float x2 = 0, y2 = 0;
			x2 = (1.0f / (sRL - m)) * ((sRL * xNE) - yNE - (m * x) + y) - x;
			// The same cancellation applies here: (x2,y2) is the vector from the west crossing to
			// the east crossing.
			y2 = (m*x2 + y) - y;
			float lineLength = (float) Math.sqrt(x2*x2 + y2*y2);
			
			// The angle of the rotation necessary to transpose this line onto the pivot.
			float angle = (float) Math.atan2(y2, x2);
			
			//We draw the line horizontally and then rotate it about the origin.
			Matrix rotationMatrix = new Matrix();
			rotationMatrix.postRotate((float) Math.toDegrees(angle),0,0);
			
			lateralPaint.setShader(null);
			lateralPaint.setColor(0xFFFFFFFF);
			lateralPaint.setStrokeWidth((float) lateralStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			
			Path lateralPath = new Path();
			lateralPath.moveTo(-lineLength/2,0);
			lateralPath.lineTo(lineLength/2,0);
			// As in the east-west branch, the line is rotated about the origin before it is moved.
			lateralPath.transform(rotationMatrix);
			//Move the rotated line onto the centered shape at the needed point
			lateralPath.offset(canvasSize/2 - shapeBounds.centerX(), canvasSize/2 - shapeBounds.centerY());
			lateralPath.offset(neededPointX, neededPointY);
		
			canvas.drawPath(lateralPath, lateralPaint);
			lateralPaint.setColor(lateralColor);
			lateralPaint.setStrokeWidth((float) shadowStrokeWidth);
			lateralPaint.setStrokeCap(Paint.Cap.ROUND);
			lateralPaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(lateralPath, lateralPaint);
			
		}
	}

	/**
	 * Draws the endgunTable. 
	 * @param canvas The canvas on which the table is drawn
	 * @param table The table to draw
	 * @param pivotEndX The x point, in pixels, on the canvas of the center of the arcs
	 */
	public void drawEndgunTable(Canvas canvas, EndgunTable table, 
								float pivotEndX, float pivotEndY,
								int endgunRadius, int endgunStrokeWidth,
								int communicationColor) {
		
		//Endgun's rectangle
		RectF endgunBounds = new RectF();
		
		//Table angles start at north; drawArc starts at 3 o'clock
		float rotationNorth = -90;
		
		endgunBounds.set(pivotEndX - endgunRadius, 
						 pivotEndY - endgunRadius, 
						 pivotEndX + endgunRadius, 
						 pivotEndY + endgunRadius);
		
		Paint endgunPaint = new Paint();
	
		endgunPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		endgunPaint.setStyle(Paint.Style.STROKE);
		endgunPaint.setColor(communicationColor);
		
		float endgunStrokeWidthF = (float) endgunStrokeWidth;
		endgunPaint.setStrokeWidth(endgunStrokeWidthF);
        endgunPaint.setStrokeCap(Paint.Cap.ROUND);
        
        int endgunSweep = 0;
        
        // stops is read at every index of starts, so it needs at least as many entries.
        for (int epEntry = 0; epEntry < table.starts.length; epEntry++) {
        	float endgunStart = (float) table.starts[epEntry];
        	float endgunStop = (float) table.stops[epEntry];
        	
        	//Skip empty ranges
        	if (endgunStart == endgunStop) {
        		continue;
        	} 
        	
        	//Drawing the end gun arc
        	endgunSweep = (int) (((endgunStop - endgunStart + 360.0) % 360));
        	// The sweep wraps through north: start 350 and stop 20 give 30 degrees. The int cast
        	// drops fractional degrees. Equal start and stop values are skipped above, so here
        	// they never mean a full circle.
        	canvas.drawArc(endgunBounds, endgunStart + rotationNorth, endgunSweep,
        				   false, endgunPaint);
        }
	}
	
	/**
	 * Given an angle, finds the closest angle (in a circular pivot) to that angle from the pivot's view.
	 * (For lateral type pivots, just returns the angle)
	 * @param angle The angle from which you need the closest angle
	 * @return The angle by which the pivot can rotate and be closest to the angle given.
	 */
	public double getClosestAngleToAngle(double angle) {
		
		//For lateral type pivots the angle is returned unchanged
		if (this.lateral != RenraRenApplication.lateralType.CIRCLE) {
			return angle;
		}	
		
		double min,max;
		
		min = this.min_angle;		
		max = this.max_angle;
		
		//Equal bounds mean a full circle
		if (min == max) {
			min = 0.0;
			max = 360.0;
		} 
		
		boolean insideBounds;
		
		// When max is below min the allowed sweep wraps through 0. With min 300 and max 60, both
		// 350 and 30 are inside.
		insideBounds = max <  min ? (angle >= min || angle <= max) : (angle >= min && angle <= max);
		
		//If it's inside the bounds, then there is no 
		// closest angle, it's just the angle itself.
		if (insideBounds) {
			return angle;
		}
		
		//Distances to each bound, also across the 0/360 wrap
		double lessMin, plusMin, negMin;
		double lessMax, plusMax, negMax;
		double mindifference, maxdifference;
		double finalAngle;
		
		// Each bound is compared directly and also shifted by 360 either way, so a gap across
		// north counts as short. With min 10, max 90 and angle 350, min is 20 away and max is 100
		// away, so 10 is returned.
		lessMin = Math.abs(angle - min);
		plusMin = Math.abs((angle + 360.0) - min);
		negMin = Math.abs(angle - (360.0 + min));
		
		lessMax = Math.abs(angle - max);
		plusMax = Math.abs((angle + 360.0) - max);
		negMax = Math.abs(angle - (360.0 + max));
		
		//The difference between the angle and the closest bound
		mindifference = Math.min(Math.min(lessMin, plusMin), negMin);
		maxdifference = Math.min(Math.min(lessMax, plusMax), negMax);
		
		//The closest angle to the pivot.
		finalAngle = mindifference < maxdifference ? min : max;
		
		return finalAngle;
	}
	
	/**
	 * Gets the color associated with this pivot's status, and whether or not to draw the color transparently.
	 * @param transparent Whether or not the colors should be drawn transparently.
	 * @return The color as int associated with this pivot's status.
	 */
	public int getStatusColor(boolean transparent) {
	
		assignStatus();
		
		//Opaque color for the status
		int staticColor;
		
		//Color to return
		int lightColor;
		
		// behind overrides status entirely, in both opaque and transparent modes.
		if (this.behind) {
			staticColor = 0xFF444444;
			if (transparent) {
				lightColor = Color.argb(153, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}	
			return lightColor;
		}
		
		switch (this.status) {
		case ON:
		case REV:
		case FWD:
			staticColor = 0xFF00FF00;
			// The alphas work out to 153 for 60%, 51 for 20% and 128 for about 50% opacity.
			if (transparent) {
				lightColor = Color.argb(51, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor; 
			}			
			break;
		case IDLE:
			staticColor = 0xFFFFFFFF;
			if (transparent) {
				lightColor = Color.argb(153, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}
			break;
		case OFF:
		default:
			staticColor = 0xFFFF0000;
			if (transparent) {
				lightColor = Color.argb(128, Color.red(staticColor), Color.green(staticColor), Color.blue(staticColor));
			} else {
				lightColor = staticColor;
			}
			break;
		}

		return lightColor;
	}
	
	public int getStatusColor(boolean transparency, double zoom) {

		// Below the transparency zoom the color is always opaque. A zoom of 0 skips this check and
		// uses the caller's flag.
		if (zoom < RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM && zoom != 0) {
			return this.getStatusColor(false);
		}
		
		return this.getStatusColor(transparency); 
	}
	
	
	/**
	 * Gets the color shader to be used for drawing the pivot.
	 * @param botY The bottom Y location for the shader.
	 * @return The vertical gradient for the pivot's state.
	 */
	public LinearGradient getStatusShader(float botY) {
		RenraRenApplication renrarenApp = (RenraRenApplication) context.getApplicationContext();
		
		// With no data the shader is a flat grey, chosen before behind or power are checked. After
		// that, behind wins over power.
		if (!dataIsAvailable) 
		{
			if (context.getResources().getBoolean(R.bool.isTablet)) return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFE2E2E2, 0xFFE2E2E2, Shader.TileMode.MIRROR);
			else return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFE2E2E2, 0xFFE2E2E2, Shader.TileMode.MIRROR);
		}
		
		if (behind) {
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFF262626, 0xFFA6A6A6, Shader.TileMode.MIRROR);
		}
		else if (power == RenraRenApplication.powerStatus.POWER_ON) {
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFF00CC00, 0xFF006600, Shader.TileMode.MIRROR);
		}
		else if (power == RenraRenApplication.powerStatus.POWER_IDLE)
		{
			return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFEEEEEE, 0xFFCCCCCC, Shader.TileMode.MIRROR);
		}
		
		// Default Color is POWER OFF
		return new LinearGradient(0.0f,  0.0f,  0.0f,  botY,  0xFFFF0000, 0xFFCC0000, Shader.TileMode.MIRROR);
	}
	
	
	/**
	 * Gets the display speeds of all ranges given a pivot's minimum and maximum angles.
	 * @param originalTable The unmodified speed table to be converted to boundaries by pivot.
	 * @param pivotMin The minimum angle that this pivot can sweep.
	 * @param pivotMax The maximum angle the pivot can sweep.
	 * @return The modified SpeedTable which can be used for drawing.
	 */
	public SpeedTable getSpeedTableForDisplay(SpeedTable originalTable, double pivotMin, double pivotMax) {
		ArrayList<Double> concatenatedStarts = new ArrayList<Double>();
		ArrayList<Double> concatenatedStops = new ArrayList<Double>();
		ArrayList<Double> concatenatedSpeeds = new ArrayList<Double>();
		
		SpeedTable concatenatedTable;
		
		double START, STOP, SPEED;
		
		//For ranges where base has been broken out, use base rates for drawing instead of total rates
		double[] speedsForDrawing = originalTable.speeds;
		// For base-rate tables, bases replaces speeds for drawing, and the returned table carries
		// those values in its speeds and bases fields.
		if (originalTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
			speedsForDrawing = originalTable.bases;
		}
		
		//Set concatenated data to original
		for (int entry = 0; entry < originalTable.numEntries; entry++) {
			START = originalTable.starts[entry];
			STOP = originalTable.stops[entry];
			SPEED = speedsForDrawing[entry];
			
			//A 0-0 range ends the table; on a PrecisionLink the open range runs to 360
			if (STOP == 0 && START == 0) {
				if (entry == 0) {
					concatenatedStarts.add(START);
					if (this.isPrecisionLink()) {
						concatenatedStops.add(360.0);
					} else {
						concatenatedStops.add(STOP);
					}
					concatenatedSpeeds.add(SPEED);
				} else if (this.isPrecisionLink() && originalTable.stops[entry-1] == 0.0) {
					// The entry-1 index matches the list because every earlier entry added exactly
					// one element. On a PrecisionLink, a preceding stop of 0 is read as the end of
					// the circle.
					concatenatedStops.set(entry-1, 360.0);
				}
				break;
			}
			
			concatenatedStarts.add(START);
			concatenatedStops.add(STOP);
			concatenatedSpeeds.add(SPEED);
		}

		ArrayList<Double> updatedStarts = new ArrayList<Double>();
		ArrayList<Double> updatedStops = new ArrayList<Double>();
		ArrayList<Double> updatedSpeeds = new ArrayList<Double>();
		//Clip the ranges to the pivot bounds unless the sweep is (nearly) a full circle or (nearly) empty
		if (Math.abs(pivotMax - pivotMin) < 359.0 && Math.abs(pivotMax - pivotMin) > 1.0) {
			for (int entry = 0; entry < concatenatedStarts.size(); entry++) {
				double entryStart = concatenatedStarts.get(entry);
				double entryStop = concatenatedStops.get(entry);
				double entrySpeed = concatenatedSpeeds.get(entry);
				
				boolean startInRange, stopInRange;
				startInRange = pivotMax < pivotMin ? (entryStart >= pivotMin || entryStart <= pivotMax) : (entryStart >= pivotMin && entryStart <= pivotMax);
				stopInRange = pivotMax < pivotMin ? (entryStop >= pivotMin || entryStop <= pivotMax) :(entryStop >= pivotMin && entryStop <= pivotMax);
				//Neither end is in range
				if (!startInRange && !stopInRange) {
					// If both ends lie past the same bound, the range is outside the sweep and is
					// dropped. Otherwise it covers the whole sweep and becomes pivotMin to
					// pivotMax.
					if (entryStart > pivotMax && entryStop > pivotMax) {
						//do nothing
					} else if (entryStart < pivotMin && entryStop < pivotMin) {
						//do nothing
					} else {
						updatedStarts.add(pivotMin);
						updatedStops.add(pivotMax);
						updatedSpeeds.add(entrySpeed);
					}
				} else if (startInRange && !stopInRange) {
					//Split it!
					updatedStarts.add(entryStart);
					updatedStops.add(pivotMax);
					updatedSpeeds.add(entrySpeed);
				} else if (!startInRange && stopInRange) {
					//Split it!
					updatedStarts.add(pivotMin);
					updatedStops.add(entryStop); 
					updatedSpeeds.add(entrySpeed);
				} else {
					//Keep the range as is unless it wraps across the gap between max and min
					if ((entryStart <= pivotMax && entryStop <= pivotMax) || (entryStart >= pivotMin && entryStop >= pivotMin)) {
						updatedStarts.add(entryStart);
						updatedStops.add(entryStop);
						updatedSpeeds.add(entrySpeed);
					} else {
						updatedStarts.add(entryStart);
						updatedStops.add(pivotMax);
						updatedSpeeds.add(entrySpeed);
						updatedStarts.add(pivotMin);
						updatedStops.add(entryStop);
						updatedSpeeds.add(entrySpeed);
					}
				}
			}
			concatenatedStarts = updatedStarts;
			concatenatedStops = updatedStops;
			concatenatedSpeeds = updatedSpeeds;
		}
		
		//Copy original
		concatenatedTable = originalTable.copy();
		
		//Updating final table information
		double[] rangeStarts = new double[concatenatedStarts.size()];
		double[] rangeStops = new double[concatenatedStarts.size()];
		double[] rangeSpeeds = new double[concatenatedStarts.size()];
		
		for (int entry = 0; entry < concatenatedStarts.size(); entry++) {
			rangeStarts[entry] = concatenatedStarts.get(entry);
			rangeStops[entry] = concatenatedStops.get(entry);
			rangeSpeeds[entry] = concatenatedSpeeds.get(entry);
		}
		
		concatenatedTable.starts = rangeStarts;
		concatenatedTable.stops = rangeStops;
		concatenatedTable.speeds = rangeSpeeds;
		if (originalTable.type == RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE) {
			concatenatedTable.bases = rangeSpeeds;
		}
		
		return concatenatedTable;
	}

    /**
     * Expands the VFD table into consecutive segments covering 0 to 360, filling uncovered arcs
     * with vfdFrequencyMax, then keeps only the parts inside pivot_min..pivot_max. Example:
     * entries 30–90 and 120–200 become 0–30 (max), 30–90, 90–120 (max), 120–200 and 200–360 (max).
     * Only the copy is written; the passed table is left as it was.
     */
    public VFDTable getVFDTableForDisplay(VFDTable table, double pivot_min, double pivot_max) {
        ArrayList<Double> starts = new ArrayList<>();
        ArrayList<Double> stops = new ArrayList<>();
        ArrayList<Double> freq = new ArrayList<>();

        // The loop is bounded by numEntries, not the array length, so slots past numEntries are
        // ignored.
        for (int i = 0; i < table.numEntries; i++) {
            double start = table.starts[i];
            double stop = table.stops[i];
            double frequency = table.frequencies[i];

            // special case - if start & stop are both zero, this entry is set to 'off',
            // so put a gap entry here, from the previous table entry's stop to 360
            if ((start == 0) && (stop == 0)) {
                // put a 'gap' entry in here for this as if the pivot was turned off at this location
                starts.add(i > 0 ? table.stops[i - 1] : stop);
                stops.add((double) 360);
                freq.add(table.vfdFrequencyMax);
                // A 0–0 entry ends the table, and any entries after it are skipped. The arc from
                // the previous stop to 360 is shown at max frequency. If it is the first entry,
                // the gap covers 0–360.
                break;
            }

            // if zero isn't covered and we are the first entry, put a 'gap 0'.
            if ((i == 0) && (start > 0)) {
                    // put a 'gap' entry in here for this as if the pivot was turned off at this location
                    starts.add((double) 0);
                    // Only the first entry can open a leading gap. A table starting at 40 gets
                    // 0–40 at max frequency in front of it.
                    stops.add(start);
                    freq.add(table.vfdFrequencyMax);
                }

            // add the current entry as-is
            starts.add(start);
            stops.add(stop);
            freq.add(frequency);

            // is there a gap between this entry and the next? if so, add the gap...
            // BUT don't do this for the last table entry...if stop < 360, just add the gap to 360.
            if (i < (table.numEntries - 1)) {
                // we're not the last entry in the table...
                // are we all the way around?...if so, no gap.
                double nextStart = table.starts[i + 1];
                // A next entry starting at or before this stop adds no gap. Example: stop 90 and
                // next start 120 add 90–120 at max frequency.
                if (nextStart > stop) {
                    starts.add(stop);
                    stops.add(nextStart);
                    freq.add(table.vfdFrequencyMax);
                }
            } else {
                // we ARE the last entry in the table.
                // is our stop < 360?
                if (stop < 360) {
                    // is the stop 0?
                    if (stop == 0) {
                        // yes - so to make a circle, set what we created as the current entry to have
                        // 360 instead of zero as the stop
                        stops.set(i, 360.0);
                    } else {
                        // no - this is a gap...
                        // mark from stop to 360 as 'off' for this area of the field
                        starts.add(stop);
                        stops.add(360.0);
                        freq.add(table.vfdFrequencyMax); // default VFD table rate is max rate if there is no table entry in this spot
                    }
                }
            }
        }

        // now we can filter out what's not displayed...
        ArrayList<Double> new_starts = new ArrayList<>();
        ArrayList<Double> new_stops = new ArrayList<>();
        ArrayList<Double> new_freq = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            double start = starts.get(i);
            double stop = stops.get(i);
            double frequency = freq.get(i);

            // anything OUTSIDE ('without') the pivot_min/max range needs to be killed.
            // anything entirely INSIDE a non-wrapping region of the pivot_min/max needs to stay.
            // anything ACROSS the min/max boundary needs to be separated into two parts.
            boolean startWithin, stopWithin;
            // When pivot_max < pivot_min the visible arc crosses 0. Example: min 300 and max 60
            // shows 300–360 and 0–60.
            if (pivot_max < pivot_min) {
                // wrapped case
                startWithin = start >= pivot_min || start <= pivot_max;
                stopWithin = stop >= pivot_min || stop <= pivot_max;
            } else {
                startWithin = start >= pivot_min && start <= pivot_max;
                stopWithin = stop >= pivot_min && stop <= pivot_max;
            }

            if (startWithin && stopWithin) {
                // Without wrap this test always holds once both ends are inside, so the split
                // below is reached only when pivot_max < pivot_min. Example with min 300 and max
                // 60: 0–30 is kept whole.
                if ((start <= pivot_max && stop <= pivot_max) || (start >= pivot_min && stop >= pivot_min)) {
                    //        --|-mS-----------xS--|---------------------------------|--|--------------------------------------|----------|------------------  OR    -----------------------|-mS--xS--|------  (no wrap; YES keep)
                    new_starts.add(start);
                    new_stops.add(stop);
                    new_freq.add(frequency);
                } else {
                    //        ----------------------------------|--|----mS--xS------------------------|------(no wrap; YES split)
                    //         mS--xS----------------------------|--|----------------------xS--mS--------|------(wrap; NO split)
                    new_starts.add(start);
                    new_stops.add(pivot_max);
                    new_freq.add(frequency);
                    new_starts.add(pivot_min);
                    new_stops.add(stop);
                    new_freq.add(frequency);
                }
            } else if (startWithin && !stopWithin) {
                //        -------------------|--|---------mS-----------xS--(YES trim)
                //        --xS----------mS---|--|---------------------------------------------(YES trim)
                new_starts.add(start);
                // Example without wrap, with min 90 and max 180: 150–200 becomes 150–180.
                new_stops.add(pivot_max);
                new_freq.add(frequency);
            } else if (!startWithin && stopWithin) {
                //        -----mS-------------------------------xS----|--|------------------(YES trim)
                //        --------------xS----mS---------------------|--|------------------(NO drop)
                new_starts.add(pivot_min);
                // With min 90 and max 180, 60–120 becomes 90–120. Wrapped, with min 300 and max
                // 60, 200–360 becomes 300–360.
                new_stops.add(stop);
                new_freq.add(frequency);
            } else if ((start > pivot_max && stop > pivot_max) || (start < pivot_min && stop < pivot_min)) {
 /* do nothing (anything outside the boundaries is not displayed) */
                // -----------------|--|-----mS----xS----------|----------------------------------(drop)
                // mS----xS---------|--|-----------------------|---------------------------------(drop)
            } else {
                //        -------mS---|--|---xS-----------------|-(YES replace [trim on both sides])
                new_starts.add(pivot_min);
                // Reached only without wrap, when the segment spans the whole visible range.
                // Example: 60–200 with min 90 and max 180 becomes 90–180.
                new_stops.add(pivot_max);
                new_freq.add(frequency);
            }
        }

        VFDTable vfd_table = table.copy();
        vfd_table.starts = new double[new_starts.size()];
        vfd_table.stops = new double[new_starts.size()];
        vfd_table.frequencies = new double[new_starts.size()];
        for (int i = 0; i < new_starts.size(); i++) {
            vfd_table.starts[i] = new_starts.get(i);
            vfd_table.stops[i] = new_stops.get(i);
            vfd_table.frequencies[i] = new_freq.get(i);
        }
        return vfd_table;
    }

    /**
     * Clips endgun arcs to the visible range the same way getVFDTableForDisplay does, but without
     * frequencies and without filling gaps, so uncovered arcs stay uncovered. This walks the full
     * starts array, not a numEntries count.
     */
    public EndgunTable getEndgunTableForDisplay(EndgunTable table, double pivot_min, double pivot_max) {
        // if across (or close to) 360-degree boundary, just return the original table - can't get
        // clean values
        if (Math.abs(pivot_max - pivot_min) >= 359 || Math.abs(pivot_max - pivot_min) <= 1) {
            // A span of 359 or more, or of 1 or less, returns the passed object itself rather than
            // a copy, so changes the caller makes to the result reach the original. Examples are
            // min 0 with max 359.5, or min 10 with max 10.5.
            return table;
        }

        ArrayList<Double> new_starts = new ArrayList<>();
        ArrayList<Double> new_stops = new ArrayList<>();

        for (int i = 0; i < table.starts.length; i++) {
            double start = table.starts[i];
            double stop = table.stops[i];

            // anything OUTSIDE ('without') the pivot_min/max range needs to be killed.
            // anything entirely INSIDE a non-wrapping region of the pivot_min/max needs to stay.
            // anything ACROSS the min/max boundary needs to be separated into two parts.
            boolean startWithin, stopWithin;
            if (pivot_max < pivot_min) {
                // wrapped case
                startWithin = start >= pivot_min || start <= pivot_max;
                stopWithin = stop >= pivot_min || stop <= pivot_max;
            } else {
                startWithin = start >= pivot_min && start <= pivot_max;
                stopWithin = stop >= pivot_min && stop <= pivot_max;
            }

            if (startWithin && stopWithin) {
                if ((start <= pivot_max && stop <= pivot_max) || (start >= pivot_min && stop >= pivot_min)) {
                    //        --|-mS-----------xS--|---------------------------------|--|--------------------------------------|----------|------------------  OR    -----------------------|-mS--xS--|------  (no wrap; YES keep)
                    new_starts.add(start);
                    new_stops.add(stop);
                } else if (pivot_max < pivot_min && start >= pivot_min && stop <= pivot_max ) {
                    //        -------|-mS-----------------------|----xS-------(wrap; NO keep)
                    new_starts.add(start);
                    // An entry crossing 0 inside a wrapped range is kept whole here rather than
                    // split. Example: 330–20 with min 300 and max 60.
                    new_stops.add(stop);
                } else {
                    //        ----------------------------------|--|----mS--xS------------------------|------(no wrap; YES split)
                    //         mS--xS----------------------------|--|----------------------xS--mS--------|------(wrap; NO split)
                    new_starts.add(start);
                    // Example with min 300 and max 60: 20–330 runs through the hidden arc, so it
                    // becomes 20–60 and 300–330.
                    new_stops.add(pivot_max);
                    new_starts.add(pivot_min);
                    new_stops.add(stop);
                }
            } else if (startWithin && !stopWithin) {
                //        -------------------|--|---------mS-----------xS--(YES trim)
                //        --xS----------mS---|--|---------------------------------------------(YES trim)
                new_starts.add(start);
                new_stops.add(pivot_max);
            } else if (!startWithin && stopWithin) {
                //        -----mS-------------------------------xS----|--|------------------(YES trim)
                //        --------------xS----mS---------------------|--|------------------(NO drop)
                new_starts.add(pivot_min);
                new_stops.add(stop);
            } else if ((start > pivot_max && stop > pivot_max) || (start < pivot_min && stop < pivot_min)) {
 /* do nothing (anything outside the boundaries is not displayed) */
                // -----------------|--|-----mS----xS----------|----------------------------------(drop)
                // mS----xS---------|--|-----------------------|---------------------------------(drop)
            } else {
                //        -------mS---|--|---xS-----------------|-(YES replace [trim on both sides])
                new_starts.add(pivot_min);
                new_stops.add(pivot_max);
            }
        }

        // now fix up the current endgun table, using only the parts which we identified as being displayable
        table = table.copy();
        // The parameter now points at a copy, so rebuilding the arrays leaves the caller's table
        // unchanged.
        table.starts = new double[new_starts.size()];
        table.stops = new double[new_starts.size()];
        for (int i = 0; i < new_starts.size(); i++) {
            table.starts[i] = new_starts.get(i);
            table.stops[i] = new_stops.get(i);
        }
        return table;
    }

    // get a color to represent rates/speeds on the field
    public int getColorForSpeedValue(double value, double speed_min, double speed_max, boolean inverted) {
        // clamp the value to the min & max; low values are blue, rising through
        // green and yellow to red at the max
        double actualSpeed = Math.min(speed_max, Math.max(speed_min, value));
        // Inverting mirrors the clamped value inside the range, so with 0–100 a value of 20 is
        // colored as 80.
        if (inverted) {
            actualSpeed = speed_max + speed_min - actualSpeed;
        }
        // If speed_max equals speed_min, every value lands in the top quarter and the division
        // there is 0/0. The NaN casts to 0, so the result is plain red.
        double range = speed_max - speed_min;

        double r = 0, g, b = 1;

        // split the speed range into four equal parts
        double r1_speed_min = speed_min;
        double r2_speed_min = range * .25 + speed_min;
        double r3_speed_min = range * .5 + speed_min;
        double r4_speed_min = range * .75 + speed_min;

        // Example with range 0–100: 0 gives (0,0,255), 10 gives (0,102,255), 30 gives (51,255,0),
        // 50 gives (255,255,0), 75 gives (255,127,0) and 100 gives (255,0,0).
        if (actualSpeed >= r4_speed_min) {
            // top quarter: full red, green fading from 50% to 0%
            r = 1; g = (1 - ((actualSpeed - r4_speed_min) / (speed_max - r4_speed_min))) / 2; b = 0;
        } else if (actualSpeed >= r3_speed_min) {
            // third quarter: full red, green fading from 100% to 50%
            r = 1; g = (1 - ((actualSpeed - r3_speed_min) / (r4_speed_min - r3_speed_min))) / 2 + .5; b = 0;
        } else if (actualSpeed >= r2_speed_min) {
            // second quarter: full green, red rising from 0% to 100%
            r = (actualSpeed - r2_speed_min) / (r3_speed_min - r2_speed_min); g = 1; b = 0;
        } else {
            // bottom quarter: full blue, green rising from 0% to 100%
            g = (actualSpeed - r1_speed_min) / (r2_speed_min - r1_speed_min);
        }

        // Alpha 127 keeps the field overlay about half transparent.
        return Color.argb(127, (int) (r*255), (int) (g*255), (int) (b*255));
    }

    public double getPivotAngle() {
        return pivotAngle;
    }

    public double getStopAtAngle() {
        return stopAtAngle;
    }

    public int getColorForEndgunType(RenraRenApplication.pivotTableType endgunType, double zoom) {
        int transparency = 127; // default transparency is a tad gray-er
        // A zoom at or past MAP_GRAPHIC_TRANSPARENCY_ZOOM, or a zoom of 0, gets the translucent
        // color; lower zooms get opaque colors.
        if ((zoom >= RenraRenApplication.MAP_GRAPHIC_TRANSPARENCY_ZOOM) || (zoom == 0)) {
            // transparency must stay an int here. With a double argument this call would resolve
            // to this same overload and recurse.
            return getColorForEndgunType(endgunType, transparency);
        } else {
            // not fully zoomed in - make it fully opaque
            return getColorForEndgunType(endgunType, 255);
        }
    }

    public int getColorForEndgunType(RenraRenApplication.pivotTableType endgunType, int transparency) {
        // Switching on a null endgunType throws NullPointerException. Types not listed fall back
        // to the first endgun's blue.
        switch (endgunType) {
            case PIVOT_TABLE_ENDGUN: // blue
                return Color.argb(transparency, 25, 25, 204);

            case PIVOT_TABLE_ENDGUN_2: // light blue
                return Color.argb(transparency, 0, 204, 229);

            case PIVOT_TABLE_ENDGUN_3: // green
                return Color.argb(transparency, 102, 247, 107);

            case PIVOT_TABLE_ENDGUN_4: // blue
                return Color.argb(transparency, 30, 112, 244);

            case PIVOT_TABLE_AUX_RELAY_1: // bright orange
                return Color.argb(transparency, 255, 84, 0);

            case PIVOT_TABLE_AUX_RELAY_2: // regular orange
                return Color.argb(transparency, 255, 168, 0);

            default:
                return Color.argb(transparency, 25, 25, 204);
        }
    }

    public double getIpm() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(ipm, RenraRenApplication.englishUnitType.ENGLISH_UNIT_IPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETERS_PER_MINUTE);
        } else {
            return ipm;
        }
    }

    public double getPressure() {
        return RenraRenApplication.convertPressureForCurrentUnitSystem(pressure(), shouldDisplayMetricUnits());
    }

    /**
     * getPressure converts whatever this returns, so overriding pressure() also changes the
     * displayed pressure.
     */
    public double pressure() {
        return pressureMV;
    }

    // for display only
    public double getAcreInches() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(acreInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return acreInches;
        }
    }

    public void setAcreInches(double acreInches) {
        if (shouldDisplayMetricUnits()) {
            this.acreInches = RenraRenApplication.convertValue(acreInches, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.acreInches = acreInches;
        }
    }

    // for display only
    public double getCurrRain() {
        // Rain readings convert to centimeters, unlike acreInches and the rates, which convert to
        // millimeters.
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(currRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return currRain;
        }
    }

    // for display only
    public double getDayRain() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(dayRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return dayRain;
        }
    }

    // for display only
    public double getYtdRain() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(ytdRain, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_CENTIMETER);
        } else {
            return ytdRain;
        }
    }

    public double getPivotLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(pivotLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return pivotLength;
        }
    }

    public void setPivotLength(double pivotLength) {
        if (shouldDisplayMetricUnits()) {
            this.pivotLength = RenraRenApplication.convertValue(pivotLength, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.pivotLength = pivotLength;
        }
    }

    public double getEndgunLength() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(endgunLength, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } else {
            return endgunLength;
        }
    }

    public void setEndgunLength(double endgunLength) {
        if (shouldDisplayMetricUnits()) {
            this.endgunLength = RenraRenApplication.convertValue(endgunLength, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.endgunLength = endgunLength;
        }
    }

    public double getGraphicalMin() {
        return min_angle;
    }

    public double getGraphicalMax() {
        // a max just under 360 with a min of 0 is drawn as a full circle on the map
        if ((max_angle >= 359) && (max_angle < 360) && getGraphicalMin() == 0) {
            // With min 0, a max from 359 up to just below 360 becomes 360, e.g. 359.5. With min 10
            // the same max stays 359.5.
            return 360;
        }

        return max_angle;
    }

    public double getRoadAngle() {
        return roadAngle;
    }

    public void setFlowRate(double flowRate) {
        if (shouldDisplayMetricUnits()) {
            this.flowRate = RenraRenApplication.convertValue(flowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
        } else {
            this.flowRate = flowRate;
        }
    }

    public double getFlowRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(flowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        } else {
            return flowRate;
        }
    }

    public void setEndgunFlowRate(double endgunFlowRate) {
        if (shouldDisplayMetricUnits()) {
            this.endgunFlowRate = RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM);
        } else {
            this.endgunFlowRate = endgunFlowRate;
        }
    }

    public double getEndgunFlowRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(endgunFlowRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GPM, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METERS_PER_HOUR);
        } else {
            return endgunFlowRate;
        }
    }

    public void setYearlyAllotment(int yearlyAllotment) {
        if (shouldDisplayMetricUnits()) {
            // The int cast drops the fraction of the converted value, so stored gallons and shown
            // cubic meters are whole numbers. A round trip through metric can lose part of a unit.
            this.yearlyAllotment = (int) RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
        } else {
            this.yearlyAllotment = yearlyAllotment;
        }
    }

    public int getYearlyAllotment() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotment, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        } else {
            return yearlyAllotment;
        }
    }

    public void setYearlyAllotmentUsed(int yearlyAllotmentUsed) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentUsed = (int) RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON);
        } else {
            this.yearlyAllotmentUsed = yearlyAllotmentUsed;
        }
    }

    public int getYearlyAllotmentUsed() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentUsed, RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON, RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        } else {
            return yearlyAllotmentUsed;
        }
    }

    /**
     * In metric mode the converted inches are cut to a whole number before storing, and the getter
     * likewise returns whole millimeters.
     */
    public void setYearlyAllotmentInches(double yearlyAllotmentInches) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentInches = (int) RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.yearlyAllotmentInches = yearlyAllotmentInches;
        }
    }

    public double getYearlyAllotmentInches() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return yearlyAllotmentInches;
        }
    }

    /**
     * Same truncation as setYearlyAllotmentInches: metric input is stored as whole inches.
     */
    public void setYearlyAllotmentInchesUsed(double yearlyAllotmentInchesUsed) {
        if (shouldDisplayMetricUnits()) {
            this.yearlyAllotmentUsedInches = (int) RenraRenApplication.convertValue(yearlyAllotmentInchesUsed, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.yearlyAllotmentUsedInches = yearlyAllotmentInchesUsed;
        }
    }

    public double getYearlyAllotmentUsedInches() {
        if (shouldDisplayMetricUnits()) {
            return (int) RenraRenApplication.convertValue(yearlyAllotmentUsedInches, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return yearlyAllotmentUsedInches;
        }
    }

    public void setMinRate(double minRate) {
        if (shouldDisplayMetricUnits()) {
            this.minRate = RenraRenApplication.convertValue(minRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.minRate = minRate;
        }
    }

    public double getMinRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(minRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return minRate;
        }
    }

    public void setMaxRate(double maxRate) {
        if (shouldDisplayMetricUnits()) {
            this.maxRate = RenraRenApplication.convertValue(maxRate, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH);
        } else {
            this.maxRate = maxRate;
        }
    }

    public double getMaxRate() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(maxRate, RenraRenApplication.englishUnitType.ENGLISH_UNIT_INCH, RenraRenApplication.metricUnitType.METRIC_UNIT_MILLIMETER);
        } else {
            return maxRate;
        }
    }

    /**
     * Travel distance only applies to laterals. On a circle pivot the call is ignored and the
     * stored value is kept.
     */
    public void setTravelDistance(double travelDistance) {
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }
        if (shouldDisplayMetricUnits()) {
            this.travelDistance = RenraRenApplication.convertValue(travelDistance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.travelDistance = travelDistance;
        }
    }

    public void setStopDistance(double stopDistance) {
        // Same rule as travel distance: on a circle pivot stopAtAngle is left untouched.
        if (lateral == RenraRenApplication.lateralType.CIRCLE) {
            return;
        }

        // For non-circle laterals stopAtAngle holds a stop distance in feet rather than an angle,
        // so getStopAtAngle returns feet for them.
        if (shouldDisplayMetricUnits()) {
            this.stopAtAngle = RenraRenApplication.convertValue(stopDistance, RenraRenApplication.metricUnitType.METRIC_UNIT_METER, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET);
        } else {
            this.stopAtAngle = stopDistance;
        }
    }

    /**
     * Set the active speed table. With a grid VRI, table values 6 to 9 are mapped to 11 to 14.
     * Field Commander, Commander VP and Icon Link pivots copy the pivot speed into the forward flat rate table.
     * @param newSpeedTable
     */
    public void setActiveSpeedTableValue(int newSpeedTable) {
        activeSpeedTable = newSpeedTable;

        // Under grid VRI only 6–9 are remapped, to 11–14; other values are stored as given.
        if (hasVRIisGrid) {
            if (newSpeedTable == 6) {
                activeSpeedTable = 11;
            } else if (newSpeedTable == 7) {
                activeSpeedTable = 12;
            } else if (newSpeedTable == 8) {
                activeSpeedTable = 13;
            } else if (newSpeedTable == 9) {
                activeSpeedTable = 14;
            }
        }

        // These checks read newSpeedTable, not the remapped activeSpeedTable, so a grid VRI pivot
        // still copies the speed for 6 or 7.
        if (isFieldCommander() || isCommanderVP() || isIconLink()) {
            if (newSpeedTable == 6) {
                SpeedTable table = getForwardFlatRateTable();
                // Only the first speed slot is overwritten. If pivotSpeed was never assigned, -1
                // is written.
                table.speeds[0] = pivotSpeed;
            } else if (newSpeedTable == 7 && (isCommanderVP() || isIconLink())) {
                SpeedTable table = getForwardFlatRateTable();
                table.speeds[0] = pivotSpeed;
            }
        }
    }

    /**
     * Set the active 2nd endgun table. On a Commander VP the wide boundary table is set to the same value.
     * @param newEndgun2Table
     */
    public void setActiveEndgun2TableValue(int newEndgun2Table) {
        activeEndgun2Table = newEndgun2Table;
        // The cast assumes isCommanderVP() is true only on CommanderVP instances; on any other
        // class it throws ClassCastException.
        if (isCommanderVP()) {
            ((CommanderVP)this).activeWideBoundaryTable = newEndgun2Table;
        }
    }

    public double getCurrDistance() {
        if (shouldDisplayMetricUnits()) {
            return RenraRenApplication.convertValue(this.currDistance, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                  RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
        } 
        return this.currDistance;
    }
    
    /**
     * Each margin is added after conversion, so it is in the returned units: 20 is meters and 50
     * is feet, and the two are not equal (20 m is about 65.6 ft). With travelDistance 1000 in
     * English units, withMargin returns 1050.
     */
    public double getTravelDistance(boolean withMargin) {
        if (shouldDisplayMetricUnits()) {
            // if you want to include the 20 m margin AND convert
            if (withMargin) {
                return RenraRenApplication.convertValue(this.travelDistance,
                                                      RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER) + 20.0;
            } else {
                // just convert
                return RenraRenApplication.convertValue(this.travelDistance,
                                                      RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET,
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
        }
        else { // nothing to convert, just return travel distance possibly with a 50 ft. margin
            if (withMargin) {
                return this.travelDistance + 50.0;
            } else {
                return this.travelDistance;
            }
        }
    }
    
    public double getStopDistance() {
        // For a circle, stopAtAngle is in degrees, so it is returned without unit conversion
        // whatever the display setting. Only a lateral's feet value gets converted.
        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            return this.stopAtAngle;
        }
        else { // we need to convert the distance to metric if metric unit type and not circle
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.convertValue(this.stopAtAngle, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, 
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
            else return this.stopAtAngle;
        }
    }
    
    /* this version allows you to supply the distance (may have different margins than current stop at) */
    public double getStopDistance(double distanceToConvert) {
        // Same rule as getStopDistance(): a circle passes the value through as degrees, and a
        // lateral treats it as feet and converts it only for metric display.
        if (this.lateral == RenraRenApplication.lateralType.CIRCLE) {
            return distanceToConvert;
        }
        else { // we need to convert the distance to metric if metric unit type and not circle
            if (shouldDisplayMetricUnits()) {
                return RenraRenApplication.convertValue(distanceToConvert, RenraRenApplication.englishUnitType.ENGLISH_UNIT_FEET, 
                                                      RenraRenApplication.metricUnitType.METRIC_UNIT_METER);
            }
            else return distanceToConvert;
            
        }
    }
    
    public void sendStartCommand(RenraRenApplication.startCommandOption startsNow, RenraRenApplication.startSideType startInDir, Date startTimeIfTimed) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendCustomStartCommand(ArrayList<Object> options) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendStopCommand(RenraRenApplication.stopCommandOption stopsNow, Date stopTimeIfTimed, int stopDegrees) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStop() {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStart() {
        // default nothing, to be overridden by subclass
    }
    
    public void sendChangeDirCommand(boolean direction) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendImmediateTimedCommand(TimedCommand theTimedCommand) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearStopAngle() {
        // default nothing, to be overridden by subclass
    }
    
    public void assignMainConfig() {
        // default nothing, implement in subclass to save changed fields
    }
    
    public void assignMainConfig(Element xmlRoot) {
        // default nothing, implement in subclass to set xml objects to our objects for users main configs changeable
    }
    
    
    
    // table related methods
    public void requestEndgun3Table(int tableNum) {
        // default nothing
    }
    
    public void requestEndgun4Table(int tableNum) {
        // default nothing
    }
    
    public void requestActiveEndgun3Table() {
        // default nothing
    }
    
    public void requestActiveEndgun4Table() {
        // default nothing
    }

    
    public void sendEndgun2Table(EndgunTable theTable) {
        // default nothing
    }
    
    public void initEndgun2Tables(Element xmlRoot) {
        // default nothing, subclasses setup end tables if used from xmlRoot
    }
    
    public void initSpeedTables(Element xmlRoot) {
        // default nothing, subclasses setup speed tables if used from xmlRoot
    }
        
    public void initNewAPISpeedTables() {
        // default nothing, subclasses setup new API speed tables
    }
    
    public void sendSpeedTable(SpeedTable tableToSend, boolean saveOnly) {
        // default nothing, subclasses send the speed table if used
    }
    
    public void initEndgunTables(Element xmlRoot) {
        // default nothing, subclasses setup end tables if used from xmlRoot
    }
    
    public void sendEndgunTable(EndgunTable theTable) {
        // default nothing
    }
    
    public void sendEndgun3Table(EndgunTable theTable) {
        // default nothing, subclasses send end gun 3 if used
    }
    
    public void sendEndgun3TableName(EndgunTable theTable) {
        // default nothing
    }  
    
    public void sendEndgun4Table(EndgunTable theTable) {
        // default nothing, subclasses send end gun 4 if used
    }
    
    public void sendEndgun4TableName(EndgunTable theTable) {
        // default nothing
    }

    
    public void assignEndgun3Table(Element theXMLSetTable, boolean isActive) {
        // default nothing, subclass can decide what to do
    }
    
    public void assignEndgun4Table(Element theXMLSetTable, boolean isActive) {
        // default nothing, subclass can decide what to do
    }
    /* end table related methods */

    
    
    public void sendLateralCoordinate(double lat, double lng) {
        // default nothing, to be overridden by subclass
    }
    
    public void sendClearLateralCoordinates() {
        // default nothing, to be overridden by subclass
    }
    
    public void assignDigitalSensors() {
        // default nothing, subclass can override method
    }
    
    public void assignAnalogSensors() {
        // default nothing, subclass can override method
    }
    
    /**
     * The inset grows with stroke width, e.g. baseRadius 100 and strokeWidth 4 give 100 - 12 = 88.
     * The int product is widened to float before the subtraction.
     */
    public float getPivotGraphicRadius(float baseRadius, int strokeWidth) {
        // default behavior, can be overridden by subclasses
        return baseRadius - (strokeWidth * 3);
    }
    
    /**
     * The order items are added is the order shown. The tables and sensor sections appear only
     * when the unit uses tables or has at least one attached sensor.
     */
    @Override
    public ArrayList<Integer> getNavigationItems(boolean forSmallScreen) {
        // default case put main items that are on every pivot
        ArrayList<Integer> interfaceItems = new ArrayList<Integer>();
        
        // The phone layout leads with at-a-glance, unit info and pivot data sections that the
        // tablet layout does not add.
        if (forSmallScreen) {
            // add the phone at a glance first
            interfaceItems.add(R.string.kAtAGlanceSection);
            
            // phone gets unit data section
            interfaceItems.add(R.string.kUnitInfoSection);
            interfaceItems.add(R.string.kPivotDataSection);
            interfaceItems.add(R.string.kCommandSection);
            
            if (this.usesTables()) {
                interfaceItems.add(R.string.kTablesSection);
            }
            if (this.getNumAttachedSensors() > 0) {
                interfaceItems.add(R.string.kSensorSection);
            }
            interfaceItems.add(R.string.kGraphsSection);
            interfaceItems.add(R.string.kMainConfigSection);
            
        }
        else { // tablet or tablet portrait
            // The tablet layout starts with the group map instead and has no pivot data entry.
            interfaceItems.add(R.string.kGroupMapSection);
            interfaceItems.add(R.string.kCommandSection);
            if (this.usesTables()) {
                interfaceItems.add(R.string.kTablesSection);
            }
            if (this.getNumAttachedSensors() > 0) {
                interfaceItems.add(R.string.kSensorSection);
            }
            interfaceItems.add(R.string.kGraphsSection);          
            interfaceItems.add(R.string.kMainConfigSection);    
        }
        return interfaceItems;
    }
    
    @Override
    public int getDefaultNavigationItem(boolean onPhoneOrPhonePortrait) {
        return R.string.kPivotDataSection;
    }
    
    /**
     * The base returns null rather than an empty list, so callers must handle null when a subclass
     * offers no sensor options.
     */
    public ArrayList<DigitalSensor> getDigitalSensorOptionsForInput(int inputNum) {
        return null;
    }
    
    /**
     * Returns null by default, like the digital variant; callers must check before iterating.
     */
    public ArrayList<AnalogSensor> getAnalogSensorOptionsForInput(int inputNum) {
        return null;
    }
    
    /**
     * Null means no overlay for this unit type; subclasses that draw one override this.
     */
    public Bitmap drawDualSISOverlayBitmap() {
       return null;
    }
    
    /**
     * Null by default, meaning no direction table overlay to draw.
     */
    public Bitmap drawDirectionTableOverlayBitmap() {
        return null;
    }
}
// end PivotController
