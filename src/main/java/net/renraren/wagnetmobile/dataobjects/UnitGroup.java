/*
 * Holds an ordered list of units that the app treats as one group, and answers questions about
 * them as a whole: whether any unit can take start, stop, timed or load-control commands, which
 * map bounds cover them, and which subsets to show. Most checks branch per unit on
 * RenraRenApplication.useNewAPI, reading available-command keys for the new API and status flags
 * otherwise. Command methods hand each qualifying unit to a task on its own thread, while renaming
 * builds a request, fetches JSON and reports the outcome through local broadcasts. Methods that
 * read mContext need the context constructor, since the no-argument one leaves it null.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONObject;

public class UnitGroup {
	public Context mContext;
	public ArrayList<Unit> units;
	public String name;
	public int index;
	
	public UnitGroup() {
		units = new ArrayList<Unit>();
	}
	
	/**
	 * The default name is the group title resource followed by a space and the index, so group 3
	 * gets that title plus " 3".
	 */
	public UnitGroup(Context _context, int _index) {
		units = new ArrayList<Unit>();
		mContext = _context;
		name = mContext.getString(R.string.group_title) + " " + _index;
		index = _index;
	}
	
	/**
	 * Units are copied one by one through Unit.copy, so edits to the new group's units leave this
	 * group alone; the context itself is shared.
	 */
	public UnitGroup copy() {
		UnitGroup newGroup = new UnitGroup(mContext, index);
		newGroup.name = name;
		for (int g=0; g<units.size(); g++) {
			Unit newU = this.units.get(g);
			newGroup.units.add(newU.copy());
		}
		return newGroup;
	}
	
	/**
	 * Keeps units sorted by orderInGroup, placing a new unit before the first one with a higher
	 * order. With equal order it goes after the existing ones, except that between two crop links
	 * with bins it goes before a link whose bin number is higher. Example: orders [1,3,5],
	 * inserting another 3 passes the existing 3 and lands at position 2, before the 5.
	 */
	public void insertUnit(Unit thisUnit) {
		for (int u=0; u<units.size(); u++) {
			if (units.get(u).orderInGroup > thisUnit.orderInGroup) {
				units.add(u,thisUnit);
				return;
			} else if (units.get(u).orderInGroup == thisUnit.orderInGroup) {
				Unit testUnit = units.get(u);
				if (testUnit.isCropLink() && thisUnit.isCropLink()) {
					CropLink clA = (CropLink)testUnit;
					CropLink clB = (CropLink)thisUnit;
					if (clA.grainBin != null && clB.grainBin != null && clA.grainBin.binNum > clB.grainBin.binNum) {
						units.add(u, thisUnit);
						return;
					}
				}
			}
		}
		units.add(thisUnit);
	}
	
	/**
	 * Returns on the first unit that can take a command; an empty group gives false. Pivots on the
	 * new API need one of four start, stop or timed keys, older pivots need a start while idle, a
	 * stop while moving, or a timed start or stop flag, and crop links count only through the
	 * load-control key.
	 */
	public boolean canSendCommands() {
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		// Determine if this UnitGroup can send any commands at all.
		boolean canSendCmds = false;
		
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.isPivotController()) {
				PivotController pc = (PivotController)testUnit;
				
				if (thisApp.useNewAPI(pc.unitType,-1)) {
					if (pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStartPrefix), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStopPrefix), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStartCmdAbility), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStopCmdAbility), null)) {
							canSendCmds = true;
							break;
					}
				} else {
					if ((pc.hasStart && pc.status == RenraRenApplication.pivotStatus.IDLE) || (pc.hasStop && pc.isMoving()) || pc.hasStartTime || pc.hasStopTime) {
						canSendCmds = true;
						break;
					}
				}
			} else if (testUnit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
				if (testUnit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility), null)) {
					canSendCmds = true;
					break;
				}
			}
		}
		
		return canSendCmds;
	}

	/**
	 * Uses the same pivot tests as canSendCommands but inverted, and ignores every non-pivot unit,
	 * so an empty group or a group holding only crop links returns true.
	 */
	public boolean hasLoadControlOnly() {
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		boolean loadControlOnly = true;
		
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.isPivotController()) {
				PivotController pc = (PivotController)testUnit;
				
				if (thisApp.useNewAPI(pc.unitType,-1)) {
					if (pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStartPrefix), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kStopPrefix), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStartCmdAbility), null) ||
						pc.hasAvailableCommandForKey(mContext.getResources().getString(R.string.kTimedStopCmdAbility), null)) {
							loadControlOnly = false;
							break;
					}
				} else {
					if ((pc.hasStart && pc.status == RenraRenApplication.pivotStatus.IDLE) || (pc.hasStop && pc.isMoving()) || pc.hasStartTime || pc.hasStopTime) {
						loadControlOnly = false;
						break;
					}
				}
			}
		}
		
		return loadControlOnly;
	}
	
	/**
	 * True as soon as any pivot in the group permits this command type and frequency; other unit
	 * types are never asked.
	 */
	public boolean hasPermissionForCommand(RenraRenApplication.pendingCommandType cmdType, RenraRenApplication.commandFrequency cmdFreq) {
		boolean hasPermission = false;
		
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.isPivotController()) {
				PivotController pivot = (PivotController)testUnit;
				if (pivot.hasPermisssionForCommand(cmdType, cmdFreq)) {
					hasPermission = true;
					break;
				}
			}
		}
		
		return hasPermission;
	}
	
	/**
	 * Starts one thread per permitted pivot and returns at once without waiting, so results arrive
	 * later from the tasks themselves; pivots without permission are skipped silently.
	 */
	public void sendTimedCommand(TimedCommand thisCommand) {
		for (int u=0; u<units.size(); u++) {
			Unit thisUnit = units.get(u);
			if (thisUnit.isPivotController()) {
				PivotController thisPivot = (PivotController)thisUnit;
				if (thisPivot.hasPermisssionForCommand(thisCommand.type, thisCommand.frequency)) {
					RenraRenApplication.SendTimedCommandTask sct = new RenraRenApplication.SendTimedCommandTask(thisPivot,
																		thisCommand,
																		false);
					new Thread(sct).start();
				}
			}
		}
	}
	
	/**
	 * Pivots are checked by API: the new API needs the load-control key, the old one needs control
	 * allowed and the load-control monitor on. Any other unit type is checked only by the
	 * load-control key.
	 */
	public boolean hasLoadControl() {
		boolean hasLC = false;
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			if (testUnit.isPivotController()) {
				PivotController pivot = (PivotController)testUnit;
				
				if (thisApp.useNewAPI(pivot.unitType,-1)) {
					if (pivot.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility),null)) {
						hasLC = true;
						break;
					}
				} else {
					if (pivot.allowsControl()) {
						if (pivot.loadControlMonitorEnabled) {
							hasLC = true;
							break;
						}
					}
				}
			} else {
				if (testUnit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility),null)) {
					hasLC = true;
					break;
				}
			}
		}
		return hasLC;
	}
	
	/**
	 * Each qualifying unit gets its own override object and its own thread. The window starts now
	 * and Calendar.HOUR adds 12 hours, so a call at 08:00 ends the override at 20:00; it is manual
	 * and marked not removable.
	 */
	public void sendLoadControlOverride() {
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			boolean loadControlEnabled = false;
			
			if (thisApp.useNewAPI(testUnit.unitType, -1)) {
				if (testUnit.hasAvailableCommandForKey(mContext.getString(R.string.kLoadControlCmdAbility),null)) {
					loadControlEnabled = true;
				}
			} else {
				if (testUnit.allowsControl()) {
					if (testUnit.loadControlMonitorEnabled) {
						loadControlEnabled = true;
					}
				}
			}
			
			if (loadControlEnabled) {
				LoadControlOverride manualOverride = new LoadControlOverride();
				manualOverride.username = thisApp.name;
				manualOverride.startDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(manualOverride.startDate);
				cal.add(Calendar.HOUR, 12);
				manualOverride.stopDate = cal.getTime();
				manualOverride.overrideType = RenraRenApplication.loadControlOverrideType.OVERRIDE_MANUAL;
				manualOverride.removable = false;
				RenraRenApplication.SendLoadControlOverrideTask slcot = new RenraRenApplication.SendLoadControlOverrideTask(testUnit,manualOverride);
				
				new Thread(slcot).start();
			}
		}
	}
	
	/**
	 * True only for a field commander that has a pressure sensor, has w2cp set and reports version
	 * 38 or higher; the first match ends the loop.
	 */
	public boolean hasWFP() {
		boolean hasWFP = false;
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.isFieldCommander()) {
				FieldCommander fc = (FieldCommander)testUnit;
				if (fc.hasPressureSensor() && fc.w2cp && fc.version >= 38) {
					hasWFP = true;
					break;
				}
			}
		}
		return hasWFP;
	}
	
	/**
	 * Builds bounds covering every unit with usable coordinates, widening them unit by unit; if
	 * none qualify it centres on the app's default location, and a zero-height or zero-width box
	 * is padded out.
	 */
	public LatLngBounds getMapRegion() {
		LatLng coordNW, coordSE;
		LatLngBounds mapRegion = new LatLngBounds(new LatLng(0,0),new LatLng(0,0));
		
		double minLat = 0;
		double maxLat = 0;
		double minLong = 0;
		double maxLong = 0;
		
		boolean badCoords = true;
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			boolean isLinearPivot = false;
			if (testUnit instanceof PivotController) {
				PivotController pUnit = (PivotController)testUnit;
				if (pUnit.lateral != RenraRenApplication.lateralType.CIRCLE) {
					isLinearPivot = true;
				}
			}
			
			// && binds tighter than ||, so a unit at latitude or longitude 0 is skipped unless it
			// is a non-circular pivot, which is always included.
			if (testUnit.latitude != 0 && testUnit.longitude != 0 || isLinearPivot) {
				if (badCoords) {
					// first good coordinates found in this group
					badCoords = false;
					minLat = testUnit.getMinLatitude();
					maxLat = testUnit.getMaxLatitude();
					minLong = testUnit.getMinLongitude();
					maxLong = testUnit.getMaxLongitude();
					coordNW = new LatLng(maxLat,maxLong);
					coordSE = new LatLng(minLat,minLong);
					mapRegion = new LatLngBounds(coordSE,coordNW);
				} else {
					// The min/max values gather every unit's full extent, and mapRegion is
					// rebuilt from them so later units widen it by their whole extent.
					minLat = Math.min(minLat, testUnit.getMinLatitude());
					maxLat = Math.max(maxLat, testUnit.getMaxLatitude());
					minLong = Math.min(minLong, testUnit.getMinLongitude());
					maxLong = Math.max(maxLong, testUnit.getMaxLongitude());
					mapRegion = new LatLngBounds(new LatLng(minLat,minLong),new LatLng(maxLat,maxLong));
				}
			}
		}
		
		// No unit had usable coordinates, so the default point is used and the padding below turns
		// it into a visible area.
		if (badCoords) {
			minLat = RenraRenApplication.DEFAULT_LATITUDE;
			maxLat = RenraRenApplication.DEFAULT_LATITUDE;
			minLong = RenraRenApplication.DEFAULT_LONGITUDE;
			maxLong = RenraRenApplication.DEFAULT_LONGITUDE;
		}
		
		// A single point, or a box flat in one direction, would give zero-size bounds. Each flat
		// axis is padded by 1500 feet on each side, converted to metres and then to degrees; the
		// longitude step uses metres per degree at the middle latitude because degrees of
		// longitude shrink toward the poles.
		if (minLat==maxLat || minLong==maxLong) {
			if (minLat == maxLat) {
				minLat = minLat - (1500*RenraRenApplication.FEET2METERS)/RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
				maxLat = maxLat + (1500*RenraRenApplication.FEET2METERS)/RenraRenApplication.METERS_PER_DEGREE_LATITUDE;
			}
			if (minLong == maxLong) {
				minLong = minLong - (1500*RenraRenApplication.FEET2METERS)/RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude((minLat+maxLat)/2);
				maxLong = maxLong + (1500*RenraRenApplication.FEET2METERS)/RenraRenApplication.getMetersPerDegreeLongitudeAtLatitude((minLat+maxLat)/2);
			}
			
			coordNW = new LatLng(maxLat,maxLong);
			coordSE = new LatLng(minLat,minLong);
			mapRegion = new LatLngBounds(coordSE,coordNW);
		}
		
		return mapRegion;
	}
	
	/**
	 * Builds a GET URL from the API path, the encoded user name, the group index and encoded group
	 * name, plus the token; the request runs in assignJSONParametersFromRequest and its outcome is
	 * broadcast from there.
	 */
	public void sendNewAPIGroupName() {
		RenraRenApplication thisApp;
		thisApp = (RenraRenApplication)mContext.getApplicationContext();
		
		String baseUrl = mContext.getString(R.string.apiPath);
		String appendedUrl = baseUrl + mContext.getString(R.string.sendNewAPIGroupNameURL);
		appendedUrl += Uri.encode(thisApp.name);
		appendedUrl += "&groupnum="+index;
		appendedUrl += "&groupname="+Uri.encode(name);
		appendedUrl += "&os=droid&v=1.25.41";
		appendedUrl += "&token="+thisApp.token;
		
		assignJSONParametersFromRequest(appendedUrl, RenraRenApplication.requestType.SEND_NEW_API_GROUP_NAME_REQUEST);
	}
	
	/**
	 * The JSON is fetched before the switch, so a request type other than the group-name one is
	 * still sent but its response is discarded.
	 */
	public void assignJSONParametersFromRequest(String thisURL, RenraRenApplication.requestType thisType) {
		JSONObject dataSet = JSONParser.getJSONFromUrl(thisURL,mContext);
		
		switch (thisType) {
		case SEND_NEW_API_GROUP_NAME_REQUEST:
			Log.d("UnitGroup", "Got a response from the send group name request.");			
			assignNewAPICommandResponse(dataSet);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A missing error object leaves errorCode at 0, which counts as success. The broadcast always
	 * carries "good" and the group index, and adds a localized "error" text only when the code is
	 * not 0.
	 */
	public void assignNewAPICommandResponse(JSONObject theJSONArray) {
		String errorText = "";
		int errorCode = 0;
		
		JSONObject errorObj = ParseTool.parseJSONObject(theJSONArray, mContext.getString(R.string.kError));
		if (errorObj != null) {
			errorCode = ParseTool.parseInt(errorObj, mContext.getString(R.string.kCode));
			errorText = ParseTool.parseString(errorObj, mContext.getString(R.string.kErrorText));
		}
		
		boolean commandOK = commandIsOK(errorCode);
		Intent newNameIntent = new Intent(mContext.getString(R.string.kCommandBroadcast));
		newNameIntent.putExtra("good",commandOK);
		newNameIntent.putExtra("index",index);
		if (!commandIsOK(errorCode)) {
			RenraRenApplication thisApp = (RenraRenApplication)mContext.getApplicationContext();
			errorText = thisApp.localizedCommandErrorText(errorText, errorCode);
			newNameIntent.putExtra("error",errorText);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(newNameIntent);
	}
	
	/**
	 * Only response code 0 is treated as success; any other code, positive or negative, is a
	 * failure.
	 */
	public boolean commandIsOK(int responseCode) {
		boolean ok = false;
		
		switch (responseCode) {
		case 0:
			ok = true;
			break;
		default:
			break;
		}
		
		return ok;
	}

	/**
	 * Every list returned is made of copies, so callers can change them without touching the
	 * group's units.
	 */
	public ArrayList<Unit> getTempUnits() {
		ArrayList<Unit> tempUnits = new ArrayList<Unit>();
		
		if (!hasLoadControl()) {
			// If there is no load control, display temp for the pivot controllers
			tempUnits = getPivotControllers();
		} else {
			// If there is load control, display temp for all units capable of load control
			for (int u=0; u<units.size(); u++) {
				Unit testUnit = units.get(u);
				if (testUnit.isPivotController() || testUnit.unitType == RenraRenApplication.unitTypeNumber.CROP_LINK_UNIT_TYPE) {
					tempUnits.add(testUnit.copy());
				}
			}
		}
		
		return tempUnits;
	}
	
	/**
	 * Copies keep the original order of units, since units is scanned front to back.
	 */
	public ArrayList<Unit> getPivotControllers() {
		ArrayList<Unit> pivotsInGroup = new ArrayList<Unit>();
		
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.isPivotController()) {
				pivotsInGroup.add(testUnit.copy());
			}
		}
		
		return pivotsInGroup;
	}

	/**
	 * Matches by exact unitType equality, so subclasses with a different unitType value are not
	 * included.
	 */
	public ArrayList<Unit> getUnitsOfType(RenraRenApplication.unitTypeNumber unitType) {
		ArrayList<Unit> unitsOfType = new ArrayList<Unit>();
		
		for (int u=0; u<units.size(); u++) {
			Unit testUnit = units.get(u);
			
			if (testUnit.unitType == unitType) {
				unitsOfType.add(testUnit.copy());
			}
		}
		
		return unitsOfType;
	}
	
	/**
	 * The user name is URL-encoded as ISO-8859-1 and left empty when it is null. The update-name
	 * broadcast goes out before the request; afterwards a status of exactly "success" sends the
	 * data-updated broadcast, and anything else, including a missing status, sends the failure
	 * broadcast with the server message or an empty string.
	 */
	public void sendName(URL thisURL, String nameChangeServerStr,Context updateContext) {
		RenraRenApplication thisApp = (RenraRenApplication)updateContext.getApplicationContext();
		
		String escapedUsername = "";
		try {
			if (thisApp.name != null) {
				escapedUsername = URLEncoder.encode(thisApp.name,"ISO-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Intent saveNameIntent = new Intent(updateContext.getString(R.string.kUpdateGroupNameBroadcast));
		LocalBroadcastManager.getInstance(updateContext).sendBroadcast(saveNameIntent);
		
		JSONObject newGroupNameResponse = JSONParser.getJSONFromPutUrl(escapedUsername,thisApp.token,thisURL.toString(),nameChangeServerStr,mContext);
		
		Log.d("updateGroupNameResponse",newGroupNameResponse.toString());
		
		String updateStatus = "";
		String updateMessage = "";
		
		if (!newGroupNameResponse.isNull("status")) {
			updateStatus = ParseTool.parseString(newGroupNameResponse,"status");
		}
		
		if (!newGroupNameResponse.isNull("message")) {
			updateMessage = ParseTool.parseString(newGroupNameResponse, "message");
		}
		
		if (updateStatus.equals("success")) {
			Intent updatedIntent = new Intent(updateContext.getString(R.string.kDataUpdatedBroadcast));
			LocalBroadcastManager.getInstance(updateContext).sendBroadcast(updatedIntent);
		} else {
			Intent errorIntent = new Intent(updateContext.getString(R.string.kGroupNameUpdateFailedBroadcast));
			errorIntent.putExtra("GroupNameUpdateFailMessage", updateMessage);
			LocalBroadcastManager.getInstance(updateContext).sendBroadcast(errorIntent);
		}
	}
}
