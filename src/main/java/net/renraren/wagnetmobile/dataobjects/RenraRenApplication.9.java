package net.renraren.wagnetmobile.dataobjects;

import android.content.Context;
import android.location.Location;
import androidx.multidex.MultiDexApplication;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

// Nested Runnable task classes that wrap calls to units and controllers, plus the stop command option enum.
public class RenraRenApplication extends MultiDexApplication {

	
	/**
	 * Each stop option carries the commandFrequency passed to its constructor.
	 */
	public enum stopCommandOption {
		STOP_NONE (commandFrequency.FREQUENCY_NONE),
		STOP_NOW (commandFrequency.FREQUENCY_NOW),
		STOP_ONCE (commandFrequency.FREQUENCY_ONCE),
		STOP_ALWAYS (commandFrequency.FREQUENCY_ALWAYS),
		/**
		 * STOP_AT_ANGLE shares FREQUENCY_ONCE with STOP_ONCE, and STOP_AT_ANGLE_ALWAYS shares
		 * FREQUENCY_ALWAYS with STOP_ALWAYS. getFrequency cannot tell them apart, so compare the
		 * option itself.
		 */
		STOP_AT_ANGLE (commandFrequency.FREQUENCY_ONCE),
		STOP_AT_ANGLE_ALWAYS (commandFrequency.FREQUENCY_ALWAYS);
		
		private commandFrequency _frequency;
		
		stopCommandOption(commandFrequency frequency) {
			_frequency = frequency;
		}
		
		public commandFrequency getFrequency() {
			return _frequency;
		}
	}
	
	/**
	 * Sends one pivot table through the controller. saveOnly is passed through unchanged.
	 */
	public static class SendTableTask implements Runnable {

		public PivotController _pivotController;
		public PivotTable _thisTable;
		public boolean _saveOnly;
		
		public SendTableTask(PivotController pivotController, PivotTable thisTable, boolean saveOnly) {
			_pivotController = pivotController;
			_thisTable = thisTable;
			_saveOnly = saveOnly;
		}
		
		@Override
		public void run() {
			_pivotController.sendTable(_thisTable, _saveOnly);
		}
	}

	/**
	 * Requests a pivot table, with or without a CropLink serial.
	 */
	public static class RequestTableTask implements Runnable {

		public PivotController _pivotController;
		public PivotTable _thisTable;
		public String _cropLinkSerial = "";
		
		public RequestTableTask(PivotController pivotController, PivotTable thisTable) {
			_pivotController = pivotController;
			_thisTable = thisTable;
		}
		
		public RequestTableTask(PivotController pivotController, PivotTable thisTable, String cropLinkSerial) {
			_pivotController = pivotController;
			_thisTable = thisTable;
			_cropLinkSerial = cropLinkSerial;
		}
		
		@Override
		public void run() {
            // The serial defaults to "", which selects the overload without a serial. A null
            // serial from the three-argument constructor makes equals throw here.
            if (!_cropLinkSerial.equals("")) {
                _pivotController.requestTable(_thisTable, _cropLinkSerial);
            } else {
                _pivotController.requestTable(_thisTable);
            }
		}
	}

	public static class SendDutyCycleCommandTask implements Runnable {
		public TrackerSP _trackerSP;
		
		public SendDutyCycleCommandTask(TrackerSP trackerSP) {
			_trackerSP = trackerSP;
		}
		
		@Override
		public void run() {
			// pivotSpeed is read when the task runs, not when it is built. A fractional speed is
			// truncated toward zero by the cast, e.g. 47.9 is sent as 47.
			_trackerSP.sendDutyCycleCommand((int)_trackerSP.pivotSpeed);
		}
	}

	public static class SendWaterCommandTask implements Runnable {
		public TrackerSP _trackerSP;
		
		public SendWaterCommandTask(TrackerSP trackerSP) {
			_trackerSP = trackerSP;
		}
		
		@Override
		public void run() {
			// pumpState is read at run time, so the value sent is whatever the field holds when
			// the task executes.
			_trackerSP.sendWaterCommand(_trackerSP.pumpState);
		}
	}

	public static class AutoStopRevCommandTask implements Runnable {
		public PrecisionLink _precisionLink;
		
		public AutoStopRevCommandTask(PrecisionLink precisionLink) {
			_precisionLink = precisionLink;
		}
		
		@Override
		public void run() {
			// The forward and reverse options and locations are all read at run time, not captured
			// by the constructor.
			int stateNumber = _precisionLink.fwdOption.getStateNumber();
			int stateNumber1 = _precisionLink.revOption.getStateNumber();
			int selectionNumber = _precisionLink.fwdOption.getSelectionNumber();
			int selectionNumber1 = _precisionLink.revOption.getSelectionNumber();

			_precisionLink.sendAutoStopCommand(stateNumber, stateNumber1,
					selectionNumber, selectionNumber1,
					_precisionLink.fwdAutoStopLocation, _precisionLink.revAutoStopLocation);
		}
	}

	/**
	 * Sends a change-rate command for either a PrecisionLink or a TrackerSP, whichever the
	 * constructor received.
	 */
	public static class ChangeRateCommandTask implements Runnable {
		public PrecisionLink _precisionLink;
		public TrackerSP _trackerSP;
		
		public ChangeRateCommandTask(PrecisionLink precisionLink) {
			_precisionLink = precisionLink;
			_trackerSP = null;
		}
		
		public ChangeRateCommandTask(TrackerSP trackerSP) {
			_precisionLink = null;
			_trackerSP = trackerSP;
		}
		
		@Override
		public void run() {
			// Each constructor sets exactly one of the two fields, so a run sends one change-rate
			// command. The rate is read from the unit when the task executes.
			if(_precisionLink != null) {
				_precisionLink.sendChangeRateCommand(_precisionLink.currRate);
			}
			if(_trackerSP != null) {
				_trackerSP.sendChangeRateCommand(_trackerSP.acreInches);
			}
		}
	}

	public static class AutoRestartCommandTask implements Runnable {
		public PrecisionLink _precisionLink;
		
		public AutoRestartCommandTask(PrecisionLink precisionLink) {
			_precisionLink = precisionLink;
		}
		
		@Override
		public void run() {
			// autoRestartFlag is read at run time, not at construction.
			_precisionLink.sendAutoRestartCommand(_precisionLink.autoRestartFlag);
		}
	}

	public static class SendRelayCommandTask implements Runnable {

		public Unit _unit;
		public Relay _relay;
		
		public SendRelayCommandTask(Unit unit, Relay relay) {
			_unit = unit;
			_relay = relay;
		}
		
		@Override
		public void run() {
			_unit.sendRelayCommand(_relay);
		}
	}

	public static class SendDeleteNoteTask implements Runnable {

		public Unit _unit;
		public Note _note;
		
		public SendDeleteNoteTask(Unit unit, Note note) {
			_unit = unit;
			_note = note;
		}
		
		@Override
		public void run() {
			_unit.sendNewAPIDeleteNote(_note);
		}
	}

	public static class SendEditNoteTask implements Runnable {

		public Unit _unit;
		public Note _note;
		
		public SendEditNoteTask(Unit unit, Note note) {
			_unit = unit;
			_note = note;
		}
		
		@Override
		public void run() {
			_unit.sendNewAPIEditNote(_note);
		}
	}

	public static class SendNoteTask implements Runnable {

		public Unit _unit;
		public Note _note;
		
		public SendNoteTask(Unit unit, Note note) {
			_unit = unit;
			_note = note;
		}
		
		@Override
		public void run() {
			_unit.sendNote(_note);
		}
	}

	public static class SendLateralCoordinateTask implements Runnable {

		public PivotController _pivotController;
		public double _latitude;
		public double _longitude;
		
		public SendLateralCoordinateTask(PivotController pivotController, double latitude, double longitude) {
			_pivotController = pivotController;
			_latitude = latitude;
			_longitude = longitude;
		}
		
		@Override
		public void run() {
			_pivotController.sendLateralCoordinate(_latitude, _longitude);
		}
		
	}

	public static class SendClearLateralCoordinatesTask implements Runnable {

		public PivotController _pivotController;
		
		public SendClearLateralCoordinatesTask(PivotController pivotController) {
			_pivotController = pivotController;
		}
		
		@Override
		public void run() {
			_pivotController.sendClearLateralCoordinates();
		}
		
	}

	public static class SendMainConfigTask implements Runnable {

		public Unit _unit;
		
		public SendMainConfigTask(Unit unit) {
			_unit = unit;
		}
		
		@Override
		public void run() {
			_unit.sendMainConfig();
		}
	}

	public static class ClearStopAngleCommandTask implements Runnable {

		public PivotController _pivotController;
		
		public ClearStopAngleCommandTask(PivotController pivotController) {
			_pivotController = pivotController;
		}
		
		@Override
		public void run() {
			_pivotController.sendClearStopAngle();
		}
		
	}

	public static class ClearStopCommandTask implements Runnable {

		public PivotController _pivotController;
		
		public ClearStopCommandTask(PivotController pivotController) {
			_pivotController = pivotController;
		}
		
		@Override
		public void run() {
			_pivotController.sendClearStop();
		}
		
	}

	public static class ClearStartCommandTask implements Runnable {

		public PivotController _pivotController;
		
		public ClearStartCommandTask(PivotController pivotController) {
			_pivotController = pivotController;
		}
		
		@Override
		public void run() {
			_pivotController.sendClearStart();
		}
		
	}

	public static class SendStopCommandTask implements Runnable {

		public PivotController _pivotController;
		public stopCommandOption _command;
		/**
		 * Holds the caller's Date by reference, and Date is mutable, so changes made to it before
		 * run affect the command.
		 */
		public Date _time;
		public int _stopAngle;
		
		public SendStopCommandTask(PivotController pivotController, stopCommandOption command, Date time, int stopAngle) {
			_pivotController = pivotController;
			_command = command;
			_time = time;
			_stopAngle = stopAngle;
		}
		
		@Override
		public void run() {
			_pivotController.sendStopCommand(_command, _time, _stopAngle);
		}
		
	}

	public static class SendTimedCommandTask implements Runnable {

		public Unit _unit;
		public TimedCommand _timedCommand;
		public boolean _clear;
		
		public SendTimedCommandTask(Unit unit, TimedCommand timedCommand, boolean clear) {
			_unit = unit;
			_timedCommand = timedCommand;
			_clear = clear;
		}
		
		@Override
		public void run() {
			_unit.sendTimedCommand(_timedCommand, _clear);
		}
		
	}

	public static class SendChangeDirCommandTask implements Runnable {

		public PivotController _pivotController;
		public boolean _forward;
		
		public SendChangeDirCommandTask(PivotController pivotController, boolean forward) {
			_pivotController = pivotController;
			_forward = forward;
		}
		
		@Override
		public void run() {
			_pivotController.sendChangeDirCommand(_forward);
		}
		
	}

	public static class SendCustomStartCommandTask implements Runnable {

		public PivotController _pivotController;
		/**
		 * Holds the caller's list by reference, so changes made to it before run are what gets
		 * sent.
		 */
		public ArrayList<Object> _optionsArray;
		
		public SendCustomStartCommandTask(PivotController pivotController, ArrayList<Object> optionsArray) {
			_pivotController = pivotController;
			_optionsArray = optionsArray;
		}
		
		@Override
		public void run() {
			_pivotController.sendCustomStartCommand(_optionsArray);
		}
		
	}

	public static class SendStartCommandTask implements Runnable {

		public PivotController _pivotController;
		public startCommandOption _command;
		public startSideType _side;
		public Date _time;
		
		public SendStartCommandTask(PivotController pivotController, startCommandOption command, startSideType side,  Date time) {
			_pivotController = pivotController;
			_command = command;
			_side = side;
			_time = time;
		}
		
		@Override
		public void run() {
			_pivotController.sendStartCommand(_command, _side, _time);
		}
		
	}

	/**
	 * Requests grain bin cable data, for a date range when both dates are given.
	 */
	public static class GrainBinDataRequestTask implements Runnable {

		public SerialUnit _unit;
		public int _cableNum;
		public Date _startDate = null;
		public Date _stopDate = null;
		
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
			// Both dates must be set for the date-range request. If only one is set, the
			// cable-only request is used instead.
			if(_startDate != null && _stopDate != null) {
				_unit.requestNewAPIGrainBinCableData(_startDate, _stopDate, _cableNum);
			}
			else {
				_unit.requestGrainBinCableData(_cableNum);
			}
		}
		
	}

	public static class TimeoutTestTask implements Runnable {

		public Context _context;
		
		public TimeoutTestTask(Context context) {
			_context = context;
		}
		
		@Override
		public void run() {
			// Calls XMLParser with a fixed URL and the stored context. Any result is not kept.
			XMLParser.getXmlFromUrl("https://www.google.com:81", _context);
		}
		
	}

	public static class LocalWeatherDataRequestTask implements Runnable {

		public Unit _unit;
		public Location _location;
		
		public LocalWeatherDataRequestTask(Unit unit, Location location) {
			_unit = unit;
			_location = location;
		}
		
		@Override
		public void run() {
			_unit.requestWeatherDataForLocation(_location);
		}
		
	}

	public static class DayWeatherDataRequestTask implements Runnable {

		public Unit _unit;
		
		public DayWeatherDataRequestTask(Unit unit) {
			_unit = unit;
			// Registration happens in the constructor, before run. A task that is built but never
			// run still leaves its entry in requests.
			_unit.requests.add(requestType.DAY_WEATHER_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestDayWeatherData();
		}
	}

	public static class HourWeatherDataRequestTask implements Runnable {

		public Unit _unit;
		
		public HourWeatherDataRequestTask(Unit unit) {
			_unit = unit;
			_unit.requests.add(requestType.HOUR_WEATHER_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestHourWeatherData();
		}
	}

	public static class WeatherDataRequestTask implements Runnable {

		public Unit _unit;
		
		public WeatherDataRequestTask(Unit unit) {
			_unit = unit;
			_unit.requests.add(requestType.WEATHER_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestWeatherData();
		}
	}

	/**
	 * Requests graph data, for a date range when both dates are given.
	 */
	public static class GraphDataRequestTask implements Runnable {

		public Unit _unit;
		public Date _startDate = null;
		public Date _stopDate = null;
		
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
			// As with the grain bin task, a range is used only when both dates are non-null.
			// Otherwise the dateless request is sent.
			if(_startDate != null && _stopDate != null) {
				_unit.requestNewAPIGraphData(_startDate, _stopDate);
			}
			else {
				_unit.requestGraphData();
			}
		}
	}

	public static class MainConfigRequestTask implements Runnable {

		public Unit _unit;
		
		public MainConfigRequestTask(Unit unit) {
			_unit = unit;
			unit.requests.add(requestType.MAIN_CONFIG_REQUEST);
			// The temporary config map is replaced as soon as the task is built, discarding values
			// from any earlier main config request.
			_unit.tempMainConfigValues = new HashMap<>();
		}
		
		@Override
		public void run() {
			_unit.requestMainConfig();
		}
	}

	public static class NotesRequestTask implements Runnable {

		public Unit _unit;
		
		public NotesRequestTask(Unit unit) {
			_unit = unit;
			unit.requests.add(requestType.NOTES_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestNotes();
		}
	}

	public static class WaterReportRequestTask implements Runnable {

		public CropLink _unit;
		
		public WaterReportRequestTask(CropLink unit) {
			_unit = unit;
			// Registers the water report request type on the CropLink before the request is
			// issued.
			unit.requests.add(requestType.NEW_API_WATER_REPORT_DATA_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestNewAPIWaterReport();
		}
	}

	public static class WaterAllotmentRequestTask implements Runnable {

		public PivotController _unit;
		
		public WaterAllotmentRequestTask(PivotController unit) {
			_unit = unit;
			// Registers the allotment request type at construction, ahead of run.
			unit.requests.add(requestType.NEW_API_WATER_ALLOTMENT_DATA_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestNewAPIWaterAllotment();
		}
	}

	/**
	 * Requests the aux tables, with a direction only when it is forward or reverse.
	 */
	public static class AuxTablesRequestTask implements Runnable {

		public PrecisionLink _unit;
		/**
		 * Left at unknown by the one-argument constructor, so run takes the plain request path.
		 */
		public directionStatus _auxDirection = directionStatus.DIRECTION_UNKNOWN;
		
		public AuxTablesRequestTask(PrecisionLink unit) {
			_unit = unit;
			unit.requests.add(requestType.AUX_TABLES_REQUEST);
		}
		
		/**
		 * Unlike the one-argument constructor, this one does not add AUX_TABLES_REQUEST to the
		 * unit's requests.
		 */
		public AuxTablesRequestTask(PrecisionLink unit, directionStatus auxDirection) {
			_unit = unit;
			_auxDirection = auxDirection;
		}
		
		@Override
		public void run() {
			// Only forward and reverse go to the directional request. DIRECTION_UNKNOWN, the
			// default, and any other status fall back to the plain request.
			if(_auxDirection == directionStatus.DIRECTION_FORWARD || _auxDirection == directionStatus.DIRECTION_REVERSE) {
				_unit.requestAuxTablesWithDirection(_auxDirection);
			}
			else {
				_unit.requestAuxTables();
			}
		}
	}

	public static class CurrentEndgun2TableRequestTask implements Runnable {

		public PivotController _unit;
		
		public CurrentEndgun2TableRequestTask(PivotController unit) {
			_unit = unit;
			unit.requests.add(requestType.CURRENT_ENDGUN_2_TABLE_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestActiveEndgun2Table();
		}
	}

	public static class CurrentEndgunTableRequestTask implements Runnable {

		public PivotController _unit;
		
		public CurrentEndgunTableRequestTask(PivotController unit) {
			_unit = unit;
			unit.requests.add(requestType.CURRENT_ENDGUN_TABLE_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestActiveEndgunTable();
		}
	}

	public static class CurrentSpeedTableRequestTask implements Runnable {

		public PivotController _unit;
		
		public CurrentSpeedTableRequestTask(PivotController unit) {
			_unit = unit;
			unit.requests.add(requestType.CURRENT_SPEED_TABLE_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestActiveSpeedTable();
		}
	}

	public static class TimedCmdsRequestTask implements Runnable {

		public PivotController _unit;
		
		public TimedCmdsRequestTask(PivotController unit) {
			_unit = unit;
			unit.requests.add(requestType.TIMED_CMDS_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestTimedCommands();
		}
	}

	public static class FiveCmdsRequestTask implements Runnable {

		public PivotController _unit;
		
		public FiveCmdsRequestTask(PivotController unit) {
			_unit = unit;
			unit.requests.add(requestType.FIVE_CMDS_REQUEST);
		}
		
		@Override
		public void run() {
			_unit.requestLast5Commands();
		}
	}

	public static class LongReadingRequestTask implements Runnable {

		public Unit _unit;
		
		public LongReadingRequestTask(Unit unit) {
			_unit = unit;
			unit.requests.add(requestType.LONG_READING_REQUEST);
			// Resets the long reading map at construction, before the request is sent.
			_unit.tempLongReadingValues = new HashMap<>();
		}
		
		@Override
		public void run() {
			_unit.requestLongReading();
		}
	}

	/**
	 * Requests a fast reading and prepares the unit's temporary fast reading values.
	 */
	public static class FastReadingRequestTask implements Runnable {

		public Unit _unit;
		
		public FastReadingRequestTask(Unit unit) {
			_unit = unit;
			unit.requests.add(requestType.FAST_READING_REQUEST);
			// For these three unit types, a fast reading also registers a long reading request, so
			// requests gets two entries from this one constructor.
			if(_unit.isPrecisionLink() || _unit.isAquaTrac() || _unit.isTrackerSP()) {
				_unit.requests.add(requestType.LONG_READING_REQUEST);
			}
			// Replaces the map at construction time, before run issues the request. Any partial
			// fast reading values collected earlier are dropped.
			_unit.tempFastReadingValues = new HashMap<>();
		}
		
		@Override
		public void run() {
			// set this task to high thread priority
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			_unit.requestFastReading();
		}

	};

}
