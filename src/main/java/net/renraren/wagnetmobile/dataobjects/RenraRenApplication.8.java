package net.renraren.wagnetmobile.dataobjects;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import net.renraren.wagnetmobile.R;

/**
 * This is the application object. It also hosts the shared enums and the Runnable tasks used to
 * run requests and refreshes off the main thread.
 */
public class RenraRenApplication extends MultiDexApplication {

    private static class RenraRenApplicationHandler extends android.os.Handler {
        private final WeakReference<RenraRenApplication> _thisApp;

        public RenraRenApplicationHandler(RenraRenApplication app) {
            _thisApp = new WeakReference<>(app);
        }

        // 100: regular data refreshed, 500: graph data refreshed
        @Override
        public void handleMessage(Message msg) {
            // The handler holds the application only through a weak reference, so pending messages
            // do not keep it reachable. get() returns null once it has been collected.
            RenraRenApplication app = _thisApp.get();
            // 100 means regular data was refreshed and 500 means graph data was refreshed. Any
            // other what value is ignored.
            switch (msg.what) {
                case 100: {
                    // The action names come from string resources, so receivers must register for
                    // the same resource value. LocalBroadcastManager delivers only inside this
                    // process.
                    Intent intent = new Intent(app.getString(R.string.kDataRefreshedBroadcast));
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                    // Only a regular refresh restarts the long refresh timer. A graph refresh
                    // (500) broadcasts and stops there.
                    app.startLongRefreshTimer();
                    break;
                }
                case 500: {
                    Intent intent = new Intent(app.getString(R.string.kGraphDataRefreshedBroadcast));
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                    break;
                }
            }
        }
    }

    /**
     * This is an inner class, so each instance keeps a reference to the application that created
     * it. The context is kept until run.
     */
    public class RequestCheckLoginTask implements Runnable {
        Context context;

        public RequestCheckLoginTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            requestCheckLogin(context);
        }
    }

    /**
     * The map is kept by reference, so changes made before run are what gets sent.
     */
    public class SendAccountDetailsTask implements Runnable {
        public HashMap<String, String> details;

        public SendAccountDetailsTask(HashMap<String, String> details) {
            this.details = details;
        }

        @Override
        public void run() {
            sendAccountDetails(details);
        }
    }

    public enum requestType {
        NONE,
        USER_ID_REQUEST,
        LISTED_GROUPS_REQUEST,
        FAST_READING_REQUEST,
        LONG_READING_REQUEST,
        FIVE_CMDS_REQUEST,
        TIMED_CMDS_REQUEST,
        NOTES_REQUEST,
        CURRENT_SPEED_TABLE_REQUEST,
        CURRENT_ENDGUN_TABLE_REQUEST,
        CURRENT_ENDGUN_2_TABLE_REQUEST,
        SPEED_TABLE_REQUEST,
        ENDGUN_TABLE_REQUEST,
        ENDGUN_2_TABLE_REQUEST,
        ENDGUN_3_TABLE_REQUEST,
        ENDGUN_4_TABLE_REQUEST,
        WIDE_BOUNDARY_TABLE_REQUEST,
        AUX_RELAY_1_TABLE_REQUEST,
        AUX_RELAY_2_TABLE_REQUEST,
        SEND_COMMAND_REQUEST,
        SEND_TABLE_REQUEST,
        SEND_TABLE_NAME_REQUEST,
        MAIN_CONFIG_REQUEST,
        SEND_MAIN_CONFIG_REQUEST,
        BIG_SPEED_TABLE_REQUEST,
        SEND_NOTE_REQUEST,
        SEND_LATERAL_COORDS_REQUEST,
        DATA_REQUEST,
        GRAIN_BIN_CABLE_DATA_REQUEST,
        AUX_TABLES_REQUEST,
        SEND_VRI_DISABLE_REQUEST,
        SEND_ALIAS_TRIGGER_REQUEST,
        SEND_READING_REQUEST,
        WEATHER_REQUEST,
        HOUR_WEATHER_REQUEST,
        DAY_WEATHER_REQUEST,
        LOCAL_WEATHER_REQUEST,
        NEW_API_LAST_READING_REQUEST,
        NEW_API_MAIN_CONFIG_REQUEST,
        NEW_API_SPEED_TABLE_REQUEST,
        NEW_API_ENDGUN_TABLE_REQUEST,
        NEW_API_AUX_TABLE_REQUEST,
        NEW_API_GRAPH_DATA_REQUEST,
        NEW_API_GRAIN_BIN_DATA_REQUEST,
        SEND_NEW_API_EMAIL_VERIFICATION_REQUEST,
        SEND_NEW_API_COMMAND_REQUEST,
        SEND_NEW_API_DELETE_NOTE_REQUEST,
        SEND_NEW_API_MODIFIED_TIMED_COMMAND_REQUEST,
        SEND_NEW_API_GROUP_NAME_REQUEST,
        SEND_NEW_API_READING_REQUEST,
        SEND_NEW_API_GRAPH_DEFAULTS_REQUEST,
        NEW_API_WATER_ALLOTMENT_DATA_REQUEST,
        NEW_API_VFD_TABLE_REQUEST,
        NEW_API_PLC_INFO_REQUEST,
        NEW_API_WATER_REPORT_DATA_REQUEST;

        /**
         * Only the request types listed here return true. NONE and all other types return false.
         */
        public static boolean shouldGetDocument(requestType requestNumber) {
            switch (requestNumber) {
                case FIVE_CMDS_REQUEST:
                case TIMED_CMDS_REQUEST:
                case NOTES_REQUEST:
                case CURRENT_SPEED_TABLE_REQUEST:
                case CURRENT_ENDGUN_TABLE_REQUEST:
                case CURRENT_ENDGUN_2_TABLE_REQUEST:
                case SPEED_TABLE_REQUEST:
                case BIG_SPEED_TABLE_REQUEST:
                case ENDGUN_TABLE_REQUEST:
                case ENDGUN_2_TABLE_REQUEST:
                case SEND_COMMAND_REQUEST:
                case SEND_TABLE_REQUEST:
                case SEND_NOTE_REQUEST:
                case DATA_REQUEST:
                case AUX_TABLES_REQUEST:
                case SEND_VRI_DISABLE_REQUEST:
                case SEND_ALIAS_TRIGGER_REQUEST:
                case SEND_READING_REQUEST:
                    return true;
                default:
                    break;
            }

            return false;
        }

        /**
         * The answer depends on both the request and the unit type. Fast readings use parent tags
         * for five unit types, and long readings for two. Every other request returns false.
         */
        public static boolean shouldParseWithParentTags(requestType requestNumber, unitTypeNumber unitType) {
            switch (requestNumber) {
                case FAST_READING_REQUEST:
                    return unitType == unitTypeNumber.PRECISION_LINK_UNIT_TYPE
                            || unitType == unitTypeNumber.TRACKER_SP_UNIT_TYPE
                            || unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE
                            || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE
                            || unitType == unitTypeNumber.CROP_LINK_UNIT_TYPE;
                case LONG_READING_REQUEST:
                    return unitType == unitTypeNumber.PIVOT_POINT_UNIT_TYPE
                            || unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE;
                default:
                    return false;

            }
        }
    }

    public enum unitTypeNumber {
        PIVOT_POINT_UNIT_TYPE,
        FIELD_COMMANDER_UNIT_TYPE,
        CROP_LINK_UNIT_TYPE,
        PRECISION_LINK_UNIT_TYPE,
        AQUA_TRAC_UNIT_TYPE,
        TRACKER_SP_UNIT_TYPE,
        COMMANDER_VP_UNIT_TYPE,
        ICON_LINK_UNIT_TYPE,
        WEATHER_TRAC_UNIT_TYPE,
        VALLEY_PUMP_CONTROLLER_UNIT_TYPE;

        /**
         * Any code not listed, including 0 and negatives, maps to FIELD_COMMANDER_UNIT_TYPE. The
         * round trip through toInt is therefore not exact: setType(12).toInt() gives 33, not 12.
         */
        public static unitTypeNumber setType(int numberType) {
            switch(numberType) {
                case 29:
                    return PIVOT_POINT_UNIT_TYPE;
                case 33:
                    return FIELD_COMMANDER_UNIT_TYPE;
                case 34:
                    return CROP_LINK_UNIT_TYPE;
                case 35:
                    return PRECISION_LINK_UNIT_TYPE;
                case 36:
                    return AQUA_TRAC_UNIT_TYPE;
                case 37:
                    return TRACKER_SP_UNIT_TYPE;
                case 38:
                    return COMMANDER_VP_UNIT_TYPE;
                case 39:
                    return ICON_LINK_UNIT_TYPE;
                case 40:
                    return WEATHER_TRAC_UNIT_TYPE;
                case 41:
                    return VALLEY_PUMP_CONTROLLER_UNIT_TYPE;
                default:
                    return FIELD_COMMANDER_UNIT_TYPE;
            }
        }

        /**
         * These are the numeric unit codes that setType reads.
         */
        public int toInt() {
            switch(this) {
                case PIVOT_POINT_UNIT_TYPE:
                    return 29;
                case FIELD_COMMANDER_UNIT_TYPE:
                    return 33;
                case CROP_LINK_UNIT_TYPE:
                    return 34;
                case PRECISION_LINK_UNIT_TYPE:
                    return 35;
                case AQUA_TRAC_UNIT_TYPE:
                    return 36;
                case TRACKER_SP_UNIT_TYPE:
                    return 37;
                case COMMANDER_VP_UNIT_TYPE:
                    return 38;
                case ICON_LINK_UNIT_TYPE:
                    return 39;
                case WEATHER_TRAC_UNIT_TYPE:
                    return 40;
                case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                    return 41;
            }

            // Every constant has a case above. This 0 is reached only by a constant added without
            // a matching case.
            return 0;
        }

        /**
         * This is the display name. Unlike toShortenedString, it always returns the full name.
         */
        @Override
        public String toString() {
            switch(this) {
                case PIVOT_POINT_UNIT_TYPE:
                    return "Pivot Point";
                case FIELD_COMMANDER_UNIT_TYPE:
                    return "Field Commander";
                case CROP_LINK_UNIT_TYPE:
                    return "Crop Link";
                case PRECISION_LINK_UNIT_TYPE:
                    return "Precision Link";
                case AQUA_TRAC_UNIT_TYPE:
                    return "Aqua Trac";
                case TRACKER_SP_UNIT_TYPE:
                    return "TrackerSP";
                case COMMANDER_VP_UNIT_TYPE:
                    return "CommanderVP";
                case ICON_LINK_UNIT_TYPE:
                    return "Icon Link";
                case WEATHER_TRAC_UNIT_TYPE:
                    return "AgSense Weather Station";
                case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                    return "Valley Pump Command";
            }

            return "Unknown";
        }

        /**
         * Only the weather station and pump controller have short names. Every other type reuses
         * toString().
         */
        public String toShortenedString() {
            switch(this) {
                case WEATHER_TRAC_UNIT_TYPE:
                    return "AWS";
                case VALLEY_PUMP_CONTROLLER_UNIT_TYPE:
                    return "VPC";
                default:
                    break;
            }
            return this.toString();
        }

        /**
         * This accepts 33 through 41 only. Code 29 is rejected here even though setType maps it to
         * PIVOT_POINT_UNIT_TYPE.
         */
        public static boolean isSupportedUnitType(int unitTypeNumber) {
            switch(unitTypeNumber) {
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    return true;
                default:
                    break;
            }

            return false;
        }
    }

    public enum powerStatus {
        POWER_OFF,
        POWER_ON,
        POWER_IDLE;

        /**
         * Matching is exact and case-sensitive, so "on" or "idle" give POWER_OFF. Any unlisted
         * text also gives POWER_OFF. A null status throws NullPointerException.
         */
        public static powerStatus setStatus(String status) {
            if (status.equals("power") || status.equals("ON") || status.equals("1")) {
                return POWER_ON;
            }
            if (status.equals("pm") || status.equals("IDLE") || status.equals("Idle")) {
                return POWER_IDLE;
            }
            return POWER_OFF;
        }

        /**
         * These codes do not follow declaration order: POWER_OFF is ordinal 0 but code 2, and
         * POWER_IDLE is ordinal 2 but code 0. Use toInt, not ordinal(), where these numbers are
         * expected.
         */
        public int toInt() {
            switch(this) {
                case POWER_ON:
                    return 1;
                case POWER_OFF:
                    return 2;
                case POWER_IDLE:
                    return 0;
            }

            return 2;
        }

        /**
         * Each status is shown with upper-cased localized text. Any unmatched case displays as
         * off.
         */
        public String toString(Context context) {
            switch (this) {
                case POWER_OFF:
                    return context.getString(R.string.off).toUpperCase();
                case POWER_ON:
                    return context.getString(R.string.on).toUpperCase();
                case POWER_IDLE:
                    return context.getString(R.string.idle_title).toUpperCase();
            }
            return context.getString(R.string.off).toUpperCase();
        }
    }

    public enum directionStatus {
        DIRECTION_IDLE,
        DIRECTION_FORWARD,
        DIRECTION_REVERSE,
        DIRECTION_UNKNOWN;

        /**
         * Only the listed spellings match, because comparison is case-sensitive. For example,
         * "fwd" gives DIRECTION_UNKNOWN. A null status throws NullPointerException.
         */
        public static directionStatus setStatus(String status) {
            if (status.equals("FORWARD") || status.equals("FWD") || status.equals("Forward") || status.equals("Fwd")) {
                return DIRECTION_FORWARD;
            } else if (status.equals("REVERSE") || status.equals("REV") || status.equals("Reverse") || status.equals("Rev")) {
                return DIRECTION_REVERSE;
            } else if (status.equals("IDLE") || status.equals("Idle")) {
                return DIRECTION_IDLE;
            } else {
                return DIRECTION_UNKNOWN;
            }
        }

        /**
         * Codes 0, 1 and 2 match toInt. Anything else gives DIRECTION_UNKNOWN.
         */
        public static directionStatus setStatus(int directionNumber) {
            switch (directionNumber) {
                case 0:
                    return DIRECTION_IDLE;
                case 1:
                    return DIRECTION_FORWARD;
                case 2:
                    return DIRECTION_REVERSE;
                default:
                    return DIRECTION_UNKNOWN;
            }
        }

        /**
         * DIRECTION_UNKNOWN falls through to 0, so setStatus(DIRECTION_UNKNOWN.toInt()) returns
         * DIRECTION_IDLE.
         */
        public int toInt() {
            switch (this) {
                case DIRECTION_IDLE:
                    return 0;
                case DIRECTION_FORWARD:
                    return 1;
                case DIRECTION_REVERSE:
                    return 2;
            }
            return 0;
        }

        public String toString(Context context) {
            switch (this) {
                case DIRECTION_IDLE:
                    return context.getString(R.string.idle_title).toUpperCase();
                case DIRECTION_FORWARD:
                    return context.getString(R.string.forward_short).toUpperCase();
                case DIRECTION_REVERSE:
                    return context.getString(R.string.reverse_short).toUpperCase();
                // An unknown direction is shown with the "any" text rather than idle.
                case DIRECTION_UNKNOWN:
                    return context.getString(R.string.any).toUpperCase();
            }
            return context.getString(R.string.idle_title).toUpperCase();
        }
    }

    /**
     * These constants have no conversions of their own, unlike powerStatus and directionStatus.
     */
    public enum pivotStatus {
        OFF,
        ON,
        FWD,
        REV,
        IDLE;
    }

    /**
     * The only value set here is COMMAND_PENDING, by SendPendingCommandsTask.
     */
    public enum commandStatus {
        COMMAND_UNKNOWN,
        COMMAND_ACKNOWLEDGED,
        COMMAND_NOT_ACKNOWLEDGED,
        COMMAND_PENDING;
    }

    public static class SendGraphDefaultsTask implements Runnable {
        public Unit _unit;
        public ArrayList<String> _commands;
        public HashMap<String, Object> _commandsWithDetails;
        public boolean _useDetails = false;

        /**
         * This form sends a plain list of commands. The other constructor sends commands keyed
         * with details.
         */
        public SendGraphDefaultsTask(Unit unit, ArrayList<String> commands) {
            _unit = unit;
            _commands = commands;
            _useDetails = false;
        }

        public SendGraphDefaultsTask(Unit unit, HashMap<String, Object> commandsWithDetails) {
            _unit = unit;
            _commandsWithDetails = commandsWithDetails;
            _useDetails = true;
        }

        @Override
        public void run() {
            // The constructor used fixes which overload is called. Switching the flag by hand
            // without setting the matching field passes null.
            if (_useDetails) {
                _unit.sendNewAPIGraphDefaults(_commandsWithDetails);
            } else {
                _unit.sendNewAPIGraphDefaults(_commands);
            }
        }
    }

    public static class SendGroupNameTask implements Runnable {
        public UnitGroup _unitGroup;

        public SendGroupNameTask(UnitGroup group) {
            _unitGroup = group;
        }

        @Override
        public void run() {
            _unitGroup.sendNewAPIGroupName();
        }
    }

    public static class UpdateGroupNameTask implements Runnable {
        public UnitGroup _thisGroup;
        public URL _url;
        public String _requestBody;
        public Context _context;

        public UpdateGroupNameTask(UnitGroup thisGroup, URL url, String requestBody, Context context) {
            _thisGroup = thisGroup;
            _url = url;
            _context = context;
            _requestBody = requestBody;
        }

        @Override
        public void run() {
            _thisGroup.sendName(_url, _requestBody, _context);
        }
    }

    public static class SendModifiedTimedCommandTask implements Runnable {
        public Unit _unit;
        public int _identifier;
        public weekdays _day;

        public SendModifiedTimedCommandTask(Unit unit, int identifier, weekdays day) {
            _unit = unit;
            _identifier = identifier;
            _day = day;
        }

        @Override
        public void run() {
            _unit.sendNewAPIModifiedTimedCommand(_identifier,_day);
        }
    }

    public static class SendClearLoadControlOverrideTask implements Runnable {
        public Unit _unit;
        public LoadControlOverride _override;

        public SendClearLoadControlOverrideTask(Unit unit, LoadControlOverride override) {
            _unit = unit;
            _override = override;
        }

        @Override
        public void run() {
            _unit.sendClearLoadControlOverride(_override);
        }
    }

    public static class SendLoadControlOverrideTask implements Runnable {
        public Unit _unit;
        public LoadControlOverride _override;

        public SendLoadControlOverrideTask(Unit unit, LoadControlOverride override) {
            _unit = unit;
            _override = override;
        }

        @Override
        public void run() {
            _unit.sendLoadControlOverride(_override);
        }
    }

    public static class SendPendingCommandsTask implements Runnable {
        public Unit _unit;
        public ArrayList<String> _commands;

        public SendPendingCommandsTask(Unit unit, ArrayList<String> commands) {
            _unit = unit;
            _commands = commands;
        }

        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The unit is marked pending before sending, so anything reading quickCommandStatus
            // during the send sees COMMAND_PENDING.
            _unit.quickCommandStatus = commandStatus.COMMAND_PENDING;
            _unit.sendPendingCommands(_commands);
        }
    }

    public static class SendReadingRequestTask implements Runnable {
        public Unit _unit;

        public SendReadingRequestTask(Unit unit) {
            _unit = unit;
        }

        @Override
        public void run() {
            _unit.sendReadingRequest();
        }
    }

    public static class SendAliasTriggerTask implements Runnable {
        public Unit _unit;

        public SendAliasTriggerTask(Unit unit) {
            _unit = unit;
        }

        @Override
        public void run() {
            _unit.sendAliasTrigger();
        }
    }

    public static class SendDisableVRITableTask implements Runnable {
        public PrecisionLink _precisionLink = null;
        public TrackerSP _trackerSP = null;
        public SpeedTable _table = null;

        public SendDisableVRITableTask(PrecisionLink precisionLink) {
            _precisionLink = precisionLink;
        }

        public SendDisableVRITableTask(TrackerSP trackerSP, SpeedTable table) {
            _trackerSP = trackerSP;
            _table = table;
        }

        @Override
        public void run() {
            // A PrecisionLink takes precedence when both are set. The TrackerSP path needs both
            // the unit and a table. If neither condition holds, run does nothing.
            if (_precisionLink != null) {
                _precisionLink.sendDisableVRITableCommand();
            } else if (_trackerSP != null && _table != null) {
                _trackerSP.sendSpeedTableWithInt(_table, 2, false);
            }
        }
    }

    public static class SendAuxTableTask implements Runnable {
        public PrecisionLink _precisionLink;
        public SpeedTable _thisTable;
        public boolean _enable;

        public SendAuxTableTask(PrecisionLink precisionLink, SpeedTable thisTable, boolean enable) {
            // The enable flag is passed through unchanged to sendNewAPIAuxTable.
            _precisionLink = precisionLink;
            _thisTable = thisTable;
            _enable = enable;
        }

        @Override
        public void run() {
            _precisionLink.sendNewAPIAuxTable(_thisTable, _enable);
        }
    }

    public static class SendTableNameTask implements Runnable {
        public PivotController _pivotController;
        public PivotTable _thisTable;

        public SendTableNameTask(PivotController pivotController, PivotTable thisTable) {
            _pivotController = pivotController;
            _thisTable = thisTable;
        }

        @Override
        public void run() {
            _pivotController.sendTableName(_thisTable);
        }
    }

    /**
     * A TimerTask may be scheduled only once, because Timer rejects a task that was already
     * scheduled or cancelled. A new instance is needed for each scheduling.
     */
    public class ScheduleShortRefreshTask extends TimerTask implements Runnable {
        public boolean _withGraphData = false;
        public int _handlerInt;
        public int _cableNum = 0;
        public boolean hasRun = false;

        public ScheduleShortRefreshTask(int handlerInt) {
            _handlerInt = handlerInt;
        }

        public ScheduleShortRefreshTask(int handlerInt, boolean withGraphData) {
            _handlerInt = handlerInt;
            _withGraphData = withGraphData;
        }

        public ScheduleShortRefreshTask(int handlerInt, boolean withGraphData, int cableNum) {
            _handlerInt = handlerInt;
            _withGraphData = withGraphData;
            _cableNum = cableNum;
        }

        @Override
        public void run() {
            // This runs one step below the pending command sends, which use MAX_PRIORITY.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);
            // This is set before the refresh starts. It reads true while performShortRefresh is
            // still running, and stays true if that call throws.
            hasRun = true;
            performShortRefresh(_handlerInt, _withGraphData, _cableNum);
        }
    }

    /**
     * This does the same work as ScheduleShortRefreshTask without being a TimerTask, so it can be
     * handed to any executor or thread.
     */
    public class PerformShortRefreshTask implements Runnable {
        public boolean _withGraphData = false;
        public int _cableNum = 0;

        public PerformShortRefreshTask() {
        }

        public PerformShortRefreshTask(boolean withGraphData) {
            _withGraphData = withGraphData;
        }

        public PerformShortRefreshTask(boolean withGraphData, int cableNum) {
            _withGraphData = withGraphData;
            _cableNum = cableNum;
        }

        @Override
        public void run() {
            int handlerInt;
            // This picks the handler code from the graph flag, 500 with graph data and 100
            // without. A graph refresh therefore never restarts the long refresh timer.
            if (_withGraphData) {
                handlerInt = 500;
            } else {
                handlerInt = 100;
            }
            performShortRefresh(handlerInt, _withGraphData, _cableNum);
        }
    }

    /**
     * This is the TimerTask form of PerformLongRefreshTask. The single-scheduling rule applies to
     * it as well.
     */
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

    /**
     * This runs the same long refresh as ScheduleLongRefreshTask, as a plain Runnable.
     */
    public class PerformLongRefreshTask implements Runnable {
        public boolean _forTablet;

        public PerformLongRefreshTask(boolean forTablet) {
            _forTablet = forTablet;
        }

        @Override
        public void run() {
            performLongRefresh(_forTablet);
        }
    }
}
