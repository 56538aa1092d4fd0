package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenraRenApplication extends MultiDexApplication {

    public static int FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE = 9;

    public int currentIdentifier;

    public boolean emailIsVerified;
    public Timer longRefreshTimer;
    public String token;
    public String name, pass;
    public boolean observeDST;
    public boolean tokenIsInvalid;
    public ArrayList<UnitGroup> userGroups = new ArrayList<>();
    public PivotTable currentTable = null;
    public DataGroup currentDataGroup = null;


    public boolean useNewAPI = true;
    public RenraRenApplicationHandler requestHandler = new RenraRenApplicationHandler(this);

    public class ScheduleLongRefreshTask extends TimerTask implements Runnable {

        public boolean _forTablet;

        public ScheduleLongRefreshTask(boolean forTablet) {
            _forTablet = forTablet;
        }

        @Override
        public void run() {
            performLongRefresh(_forTablet);
        }

    }

    public static class GrainBinDataRequestTask implements Runnable {
        public SerialUnit _unit;
        public Date _startDate = null, _stopDate = null;
        public int _cableNum;

        public GrainBinDataRequestTask(SerialUnit unit, int cableNum) {
            _unit = unit;
            _cableNum = cableNum;
        }

        public GrainBinDataRequestTask(SerialUnit unit, Date startDate, Date stopDate, int cableNum) {
            _unit = unit;
            _startDate = startDate;
            _stopDate = stopDate;
            _cableNum = cableNum;
        }

        @Override
        public void run() {
            if (_startDate != null && _stopDate != null)
                _unit.requestNewAPIGrainBinCableData(_startDate, _stopDate, _cableNum);
            else
                _unit.requestGrainBinCableData(_cableNum);
        }
    }



    public static class GraphDataRequestTask implements Runnable {
        public Unit _unit;
        public Date _startDate = null, _stopDate = null;

        public GraphDataRequestTask(Unit unit) {
            _unit = unit;
            _unit.requests.add(requestType.DATA_REQUEST);
        }

        public GraphDataRequestTask(Unit unit, Date startDate, Date stopDate) {
            _unit = unit;
            _startDate = startDate;
            _stopDate = stopDate;
            _unit.requests.add(requestType.DATA_REQUEST);
        }

        @Override
        public void run() {
            if (_startDate != null && _stopDate != null)
                _unit.requestNewAPIGraphData(_startDate, _stopDate);
            else
                _unit.requestGraphData();
        }
    }

    public void requestNewAPIGroups() {
        String encodedName = "";
        try {
            if (name != null)
                encodedName = URLEncoder.encode(name, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject JSONGroups = JSONParser.getJSONFromUrl(this.getString(R.string.apiPath) +
                this.getString(R.string.getNewAPIGroupsURL) +
                "username=" + encodedName, RenraRenApplication.this);

        if (JSONGroups == null)
            return;

        JSONObject errJSON = ParseTool.parseJSONObject(JSONGroups, this.getString(R.string.kError));

        if (errJSON != null) {
            int code = ParseTool.parseInt(errJSON, this.getString(R.string.kCode));
            if (code == 7 && !tokenIsInvalid) //Token is invalid
            {
                tokenIsInvalid = true;
                Intent localIntent = new Intent(this.getString(R.string.kInvalidTokenBroadcast));
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

                return;
            }
        }

        JSONArray groups = ParseTool.parseJSONArray(JSONGroups, this.getString(R.string.kGroups));

        if (groups == null)
            return;

        userGroups = new ArrayList<>();

        int inc = 0;
        for (int i = 0; i < groups.length(); ++i) {
            try {
                JSONObject group = (JSONObject) groups.get(i);
                int group_index = ParseTool.parseInt(group, this.getString(R.string.kId));
                UnitGroup g = new UnitGroup(this, group_index);
                g.name = ParseTool.parseString(group, this.getString(R.string.kName));

                JSONArray units = ParseTool.parseJSONArray(group, this.getString(R.string.kUnits));
                int unitInGroupCount = 0;
                if (units != null) {
                    for (int j = 0; j < units.length(); ++j) {
                        try {
                            JSONObject unit = (JSONObject) units.get(j);
                            String unitType = ParseTool.parseString(unit, this.getString(R.string.kType)).toLowerCase();
                            Unit u = null;
                            if (unitType.equals("fieldcommander")) //Field Commander type
                            {
                                u = new FieldCommander(this, unit);
                            } else if (unitType.equals("croplink")) //CropLink
                            {
                                u = new CropLink(this, unit);
                            } else if (unitType.equals("precisionlink")) //PrecisionLink
                            {
                                u = new PrecisionLink(this, unit);
                            } else if (unitType.equals("aquatrac")) //AquaTrac
                            {
                                u = new AquaTrac(this, unit);
                            } else if (unitType.equals("trackersp")) //TrackerSP
                            {
                                u = new TrackerSP(this, unit);
                            } else if (unitType.equals("commandervp")) //CommanderVP
                            {
                                u = new CommanderVP(this, unit);
                            } else if (unitType.equals("iconlink")) //IconLink
                            {
                                u = new IconLink(this, unit);
                            } else if (unitType.equals("weathertrac")) //WeatherTrac
                            {
                                u = new WeatherTrac(this, unit);
                            } else if (unitType.toLowerCase(Locale.US).contains("valleypump")) //Pump
                            {
                                u = new ValleyPumpController(this, unit);
                            }


                            if (u != null) {
                                u.identifier = inc;
                                u.orderInGroup = unitInGroupCount;
                                u.groupNumber = g.index;
                                g.units.add(u);

                                ++inc;
                                ++unitInGroupCount;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }

                userGroups.add(g);

            } catch (JSONException ignored) {

            }
        }
        this.startLongRefreshTimer();
    }

    public void requestCheckLogin(Context context) {
        String encodedName = "";
        try {
            encodedName = URLEncoder.encode(name, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject JSONCheckLoginResponse = JSONParser.getJSONFromUrl(context.getString(R.string.apiPath) +
                context.getString(R.string.getNewAPICheckLoginURL) +
                encodedName +
                "&p=" +
                RenraRenApplication.MD5_Hash(pass) +
                "&token=" +
                token, RenraRenApplication.this);

        assignCheckLogin(JSONCheckLoginResponse);

        Intent localIntent = new Intent(this.getString(R.string.kCheckLoginBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    public void assignCheckLogin(JSONObject theJSONDict) {
        emailIsVerified = ParseTool.parseBoolean(theJSONDict, "email_verified");
    }

    public void sendAccountDetails(HashMap<String, String> inputFields) {
        String fullURL = this.getString(R.string.apiPath) + this.getString(R.string.sendNewAPIAccountDetailsURL);

        fullURL += "username=" + name;

        fullURL += "&email=" + inputFields.get("email");

        fullURL += "&token=" + token;
        fullURL += "&old=" + "1"; //Add 'old' flag

        JSONObject JSONAccountDetailsResponse = JSONParser.getJSONFromPostUrl(fullURL, RenraRenApplication.this);

        //Check for errors
        boolean anyFailed = assignAccountDetailsResponse(JSONAccountDetailsResponse);

        if (anyFailed) {
            Intent localIntent = new Intent(this.getString(R.string.kDataErrorBroadcast));
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } else {
            Intent localIntent = new Intent(this.getString(R.string.kAccountDetailsBroadcast));
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    public boolean assignAccountDetailsResponse(JSONObject theJSONDict) {
        boolean failed = false;

        String status = ParseTool.parseString(theJSONDict, "status");
        if (status == null)
            failed = true;
        else if (!failed)
            failed = status.toLowerCase().equals("error");

        return failed;
    }

    public void assignUnitToGroup(String unitText) {
        Unit unit;
        String[] comps = unitText.split(",");
        if (comps.length < 5)
            return;
        int unitType = Integer.parseInt(unitText.split(",")[4]);

        if (!unitTypeNumber.isSupportedUnitType(unitType))
            return;

        unitTypeNumber type = unitTypeNumber.setType(unitType);

        //Create unit based on type.
        switch (type) {
            case PIVOT_POINT_UNIT_TYPE:
                unit = new PivotPoint(getApplicationContext(), unitText);
                break;
            case FIELD_COMMANDER_UNIT_TYPE:
                unit = new FieldCommander(getApplicationContext(), unitText);
                break;
            case CROP_LINK_UNIT_TYPE:
                unit = new CropLink(getApplicationContext(), unitText);
                break;
            case PRECISION_LINK_UNIT_TYPE:
                unit = new PrecisionLink(getApplicationContext(), unitText);
                break;
            case AQUA_TRAC_UNIT_TYPE:
                unit = new AquaTrac(getApplicationContext(), unitText);
                break;
            case TRACKER_SP_UNIT_TYPE:
                unit = new TrackerSP(getApplicationContext(), unitText);
                break;
            case COMMANDER_VP_UNIT_TYPE:
                unit = new CommanderVP(getApplicationContext(), unitText);
                break;
            case ICON_LINK_UNIT_TYPE:
                unit = new IconLink(getApplicationContext(), unitText);
                break;
            default: //If no supported unit found, ignore.
                return;
        }

        unit.context = this.getApplicationContext();

        UnitGroup ug = new UnitGroup();
        boolean new_group = true;
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup g = userGroups.get(i);
            if (g.index == unit.groupNumber) {
                new_group = false;
                ug = g;
            }
        }

        if (new_group) {
            ug = new UnitGroup(unit.context, unit.groupNumber);
            if (userGroups.size() > 0) {
                int size = userGroups.size();
                for (int i = 0; i < size; ++i) {
                    UnitGroup g = userGroups.get(i);
                    if (ug.index < g.index) {
                        userGroups.add(i, ug);
                        break;
                    } else if (i == size - 1) {
                        userGroups.add(ug);
                    }
                }
            } else {
                userGroups.add(ug);
            }
        }


        ug.insertUnit(unit);

    }

    public Unit getCurrentUnit() {
        Unit unit = null;
        if (userGroups.size() == 0)
            return null;
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            for (int j = 0; j < group.units.size(); ++j) {
                unit = group.units.get(j);
                if (unit.identifier == currentIdentifier)
                    return unit;
            }
        }
        UnitGroup group = userGroups.get(0);
        if (group.units.size() > 0) {
            unit = group.units.get(0);
            currentIdentifier = unit.identifier;
        }
        return unit;
    }

    public void setCurrentUnit(int iden) {
        this.currentIdentifier = iden;
        SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentIdentifier", currentIdentifier);
        editor.commit();
    }

    public PivotTable getCurrentTable() {
        if (currentTable != null)
            return currentTable;

        Unit currentUnit = getCurrentUnit();
        switch (currentUnit.unitType) {
            case FIELD_COMMANDER_UNIT_TYPE:
            case PRECISION_LINK_UNIT_TYPE:
            case COMMANDER_VP_UNIT_TYPE:
            case ICON_LINK_UNIT_TYPE:
            case TRACKER_SP_UNIT_TYPE:
            case PIVOT_POINT_UNIT_TYPE: {
                PivotController pc = (PivotController) currentUnit;
                if (pc.hasSpeedControl)
                    return pc.getCurrentSpeedTable();
                else if (pc.hasEndgunControl)
                    return pc.getCurrentEndgunTable();
            }
            default:
                break;
        }
        return new SpeedTable(this, RenraRenApplication.FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE, 1);
    }

    public DataGroup getCurrentDataGroup() {
        if (currentDataGroup != null)
            return currentDataGroup;

        Unit currentUnit = getCurrentUnit();
        return currentUnit.getDefaultDataGroup();
    }

    public Unit getUnitWithIdentifier(int identifier) {
        Unit unit;
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            for (int j = 0; j < group.units.size(); ++j) {
                unit = group.units.get(j);
                if (unit.identifier == identifier)
                    return unit;
            }
        }
        return null;
    }

    public Unit getUnitWithMarkerId(String markerId) {
        Unit unit;
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            for (int j = 0; j < group.units.size(); ++j) {
                unit = group.units.get(j);
                try {
                    int iden = Integer.parseInt(markerId);
                    if (unit.identifier == iden)
                        return unit;
                } catch (NumberFormatException e) {
                }

            }
        }
        return null;
    }

    public Unit getUnitWithSerial(String serial) {
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            for (int j = 0; j < group.units.size(); ++j) {
                Unit unit = group.units.get(j);
                if (unit.serial.equals(serial) && !unit.unavailableFlag && !unit.ownerLockedFlag)
                    return unit;
            }
        }
        return null;
    }

    public UnitGroup getGroupWithIndex(int index) {
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            if (group.index == index)
                return group;
        }
        return userGroups.get(0);
    }

    public void startLongRefreshTimer() {
        longRefreshTimer = new Timer();
        ScheduleLongRefreshTask timerTask = new ScheduleLongRefreshTask(false);
        longRefreshTimer.schedule(timerTask, 15 * 60 * 1000); //Run a long refresh once, after fifteen minutes.
    }

    public void stopLongRefreshTimer() {
        if (longRefreshTimer != null) {
            longRefreshTimer.cancel();
            longRefreshTimer = null;
        }
    }

    public void performLongRefresh(boolean forTablet) {
        if (userGroups == null || userGroups.size() == 0) {
            refreshUserGroups();
            return;
        }

        //Send broadcast to show loading spinner
        Intent spinnerIntent = new Intent(getString(R.string.kDataRequestedBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(spinnerIntent);

        Unit currentUnit = getCurrentUnit();
        if (currentUnit != null) {
            UnitGroup currentGroup = getGroupWithIndex(currentUnit.groupNumber);
            currentTable = null;

            ArrayList<Runnable> runnables = new ArrayList<>();

            for (int i = 0; i < userGroups.size(); ++i) {
                UnitGroup grp = userGroups.get(i);
                for (int j = 0; j < grp.units.size(); ++j) {
                    Unit unit = grp.units.get(j);
                    //Add basic and status requests to runnables.
                    if (currentGroup != null && forTablet && grp == currentGroup) { //Tablet updates send basic requests for the current group; all other units get critical requests only.
                        runnables.addAll(unit.getBasicRequests());
                    } else {
                        runnables.addAll(unit.getCriticalRequests());
                    }
                }
            }

            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(3000, true);
            final ThreadPoolExecutor tpe = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, queue);

            //Calls threads for requests
            Collection<Future<?>> futures = new LinkedList<>();
            for (int i = 0; i < runnables.size(); ++i) {
                futures.add(tpe.submit(runnables.get(i)));

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }

            //Wait for requests
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (InterruptedException | ExecutionException ignored) { //Request failed
                }
            }
        }

        //After all requests complete, send message to update data.
        Message msg = Message.obtain(requestHandler, 100);
        requestHandler.sendMessage(msg);


    }

    public void performShortRefresh(int handlerInt, boolean withGraphData, int cableNum) {
        if (userGroups == null || userGroups.size() == 0) {
            refreshUserGroups();
            return;
        }

        Unit currentUnit = getCurrentUnit();
        if (currentUnit == null)
            return;

        //Send basic status requests for current unit to get updated data information
        ArrayList<Runnable> runnables = currentUnit.getBasicRequests();

        if (withGraphData) { //If we need graph data
            if (cableNum != 0 && currentUnit instanceof SerialUnit) //Grain Bin type
            {
                GrainBinDataRequestTask gbdt = new GrainBinDataRequestTask((SerialUnit) currentUnit, cableNum);
                runnables.add(gbdt);
            } else
                runnables.add(new GraphDataRequestTask(currentUnit));//All other types
        }

        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(3000, true);
        final ThreadPoolExecutor tpe = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, queue);

        //Run requests
        Collection<Future<?>> futures = new LinkedList<>();
        for (int i = 0; i < runnables.size(); ++i) {
            futures.add(tpe.submit(runnables.get(i)));
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
            }
        }

        //Wait for requests
        for (Future<?> future : futures) {
            try {
                future.get();
            } catch (InterruptedException | ExecutionException ignored) { //Request failed
            }
        }

        //After all requests complete, send message to update data.
        Message msg = Message.obtain(requestHandler, handlerInt);
        requestHandler.sendMessage(msg);
    }

    public void refreshUserGroups() {
        getListedGroups();
        SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
        token = prefs.getString("token", "");

        setCurrentUnit(prefs.getInt("currentIdentifier", 0));

        observeDST = prefs.getBoolean("observeDST", false);

        Intent localIntent = new Intent(this.getString(R.string.kUserGroupsRefreshedBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

    }

    /**
     * Returns true if units of the given type should use the new API.
     *
     * @param unitType Unit type
     * @param category API Request Category
     * @return True if the unit should use the new API.
     */
    public boolean useNewAPI(unitTypeNumber unitType, int category) {
        if (!useNewAPI)
            return false;

        return unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE ||
                unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE ||
                unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE ||
                unitType == unitTypeNumber.PRECISION_LINK_UNIT_TYPE ||
                unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE ||
                unitType == unitTypeNumber.AQUA_TRAC_UNIT_TYPE ||
                unitType == unitTypeNumber.WEATHER_TRAC_UNIT_TYPE ||
                unitType == unitTypeNumber.VALLEY_PUMP_CONTROLLER_UNIT_TYPE;
    }


}
