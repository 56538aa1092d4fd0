/*
 * Holds the app-wide session for the process: stored credentials and token, the unit groups, the
 * selected unit and table, and flags parsed from login responses. Login and group-list methods
 * fetch JSON or XML synchronously, rebuild userGroups with numbered units, and then start a
 * one-shot long-refresh timer. The refresh methods spread unit request tasks over a fresh thread
 * pool, wait for every Future, and post a code to requestHandler; the handler sends local
 * broadcasts and, for code 100, schedules the next long refresh. The rest is static unit
 * conversion, map and date helpers, enums that turn numeric or text codes into constants and
 * localized labels, and small Runnable tasks that move one unit or controller call onto another
 * thread.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.adapters.PendingCommandAdapter;
import net.renraren.wagnetmobile.utilities.ParseTool;
import net.renraren.wagnetmobile.utilities.RefreshManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;
import android.preference.PreferenceManager;
import java.net.URL;
import android.location.Location;

/**
 * This is the Application subclass, so its one instance lasts as long as the process and every
 * public field below is shared by all threads that use it. Refresh tasks read userGroups from
 * timer and pool threads. The group loaders do not clear that list; they assign a new one. Code
 * that kept the old reference therefore goes on iterating the old groups.
 */
public class RenraRenApplication extends MultiDexApplication {
	
	/**
	 * Numeric codes the login response may carry in its message-code field. Each constant wraps
	 * one code, and getError() returns it for comparison with the parsed int. In this file only
	 * LOGIN_INVALID_ERROR_WITH_ATTEMPTS is compared, and a match switches the returned message to
	 * the attempts text.
	 */
	public enum LoginErrorMessageType {
		
		LOGIN_INVALID_ERROR_WITH_ATTEMPTS(1001),
		LOGIN_INVALID_ERROR(1002),
		ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT(1031),
		ACCOUNT_LOCKED_FUTURE_PAYMENT(1032),
		ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO(1033),
		ACCOUNT_LOCKED_CLOSED_ACCOUNT(1034),
		ACCOUNT_LOCKED_PAYMENT(1035),
		ACCOUNT_LOCKED_ACCOUNT_INFO(1036),
		ACCOUNT_LOCKED_MAX_ATTEMPT(1037);
		
		/**
		 * The server code for this constant, fixed at construction. There is no lookup from an int
		 * back to a constant, so callers compare against getError().
		 */
		private int error;
		
		private LoginErrorMessageType (int error) {
			this.error = error;
		}
		
		public int getError() {
	        return error;
	    }
	}
			
	/**
	 * The login e-mail held in memory. getListedGroups fills it, and pass, from the RENRAREN_PREFS
	 * file while userID is still null. requestCheckLogin URL-encodes it, and requestNewAPIGroups
	 * sends it as the username, or an empty username while it is null.
	 */
	public String name = null;
	public String pass = null;
	
	/**
	 * The groups of the signed-in user. getListedGroups and requestNewAPIGroups assign a new list
	 * here rather than emptying this one. Unit identifiers are numbered across the whole list, and
	 * most lookups below scan it group by group.
	 */
	public ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
	
	/**
	 * Identifier of the selected unit, compared with Unit.identifier. setCurrentUnit stores and
	 * persists it. When no unit matches, getCurrentUnit resets it to the first unit of the first
	 * group, but that reset is kept in memory only.
	 */
	public int currentIdentifier;
	
	public Unit tempUnit = null;
	/**
	 * Cached table for the selected unit. While it is non-null, getCurrentTable returns it without
	 * looking at the unit. performLongRefresh sets it back to null before each long refresh, so
	 * the next read is built from fresh unit data.
	 */
	public PivotTable currentTable = null;
	public PivotTable editedTable = null;
	/**
	 * While non-null, getCurrentDataGroup returns this instead of the current unit's default data
	 * group.
	 */
	public DataGroup currentDataGroup = null;
	
	public PendingCommandAdapter currentPendingCmdAdapter = null;

	/**
	 * These helpers are built by field initializers. They receive this while the Application
	 * object is still being constructed, before onCreate has run.
	 */
	public WeatherData localWeatherData = new WeatherData(this);
	public WeatherDataManager weatherDataManager = new WeatherDataManager(this);
	
	public NewsDataManager newsDataManager = new NewsDataManager(this);
	
	public RefreshManager refreshManager;

	/**
	 * While true, handleError only records the message in latestError and shows no dialog. Errors
	 * raised during a batch can then be read afterwards instead of interrupting it.
	 */
	public boolean waitingForBatchOperations = false;
		
	/**
	 * Set to true the first time requestNewAPIGroups sees error code 7 and sends the invalid-token
	 * broadcast. While it stays true, later code-7 responses send no further broadcast. Nothing in
	 * this file sets it back to false.
	 */
	public boolean tokenIsInvalid;
	/**
	 * getTokenandLockMessges sets this to true whenever the login request returns JSON.
	 * assignCheckLogin later overwrites it from the e-mail verification flag.
	 */
	public boolean emailIsVerified;
	public boolean emailRouteIsDismissible;
	/**
	 * Set by getTokenandLockMessges from a lowercase comparison of the dealer_type field with one
	 * fixed value.
	 */
	public boolean valley365OnBoarding;

	public boolean hasRequestedAutomaticLogin;

	/**
	 * Last message passed to handleError. It is cleared once a dialog has been shown, so a
	 * non-empty value means the error arrived while waitingForBatchOperations was true.
	 */
	public String latestError = "";
	
	/**
	 * Session token. refreshUserGroups loads it from RENRAREN_PREFS, and requestCheckLogin and
	 * sendAccountDetails append it to their URLs without encoding it. getTokenandLockMessges
	 * returns a token in its map but never assigns this field.
	 */
	public String token;
	/**
	 * Account id for the XML group request. getListedGroups looks it up through getUid only while
	 * it is null, so once set it is reused by every later group refresh.
	 */
	public String userID;
	/**
	 * Unit-system text from the login response. A response without that field leaves the previous
	 * value.
	 */
	public String unitsys = null;

	/**
	 * Selects the JSON group request in getListedGroups and gates useNewAPI(unitTypeNumber, int).
	 * While it is false, that method answers false for every unit type.
	 */
	public boolean useNewAPI = true;
	
	/**
	 * Last message code from a JSON login. getTokenandLockMessges copies the code here only when
	 * the field is present. A response without it leaves the earlier value in place, while the
	 * returned map reports "0".
	 */
	public int messageCode;
	/**
	 * Account lock reason code. Every JSON login response overwrites it.
	 */
	public int reasonCode = 0;
	/**
	 * Lock state. The JSON login sets it from the locked field. The XML login sets it to true only
	 * when the locked element reads exactly "1", and to false otherwise, including when the fetch
	 * or parse fails.
	 */
	public boolean isLocked;
	public boolean shouldShowFutureLockMessageAlert = false;
	public boolean shouldShowSecurePwdWarningAlert = false;
	/**
	 * Readable text for the time until the account unlocks, built in getTokenandLockMessges from
	 * the lock-expiry array. It is only rewritten when that array is present in the response.
	 */
	public String lockTime = "";
	/**
	 * Daylight-saving flag. Each JSON login parses it, and refreshUserGroups then overwrites it
	 * from the observeDST preference, which is false when unset.
	 */
	public boolean observeDST;
	
	/**
	 * The one pending long-refresh timer. startLongRefreshTimer always cancels and replaces it, so
	 * at most one timer created here is live. Each java.util.Timer owns a background thread that
	 * runs its tasks.
	 */
	public Timer longRefreshTimer;

	// App-level default data refresh times
	public static final int LONG_DATA_REFRESH_DELAY = 900000;  // refresh every 15 minutes
	public static final int SHORT_DATA_REFRESH_DELAY = 30000;  // refresh every 30 seconds	

	/**
	 * Message codes that requestHandler acts on. performLongRefresh posts the literal 100, and
	 * PerformShortRefreshTask picks 100 or 500, which equal these constants. Any other code posted
	 * to the handler matches no case and is ignored.
	 */
	public static final int DATA_REFRESH_COMPLETE = 100;
	public static final int GRAPH_DATA_REFRESH_COMPLETE = 500;
	
	/**
	 * Turns refresh-completion messages into local broadcasts, holding the application only
	 * through a WeakReference. The no-argument Handler constructor binds it to the looper of the
	 * thread that builds it. The field initializer below builds it while the Application is being
	 * constructed, so messages posted from timer and pool threads are handled on that construction
	 * thread.
	 */
	private static class RenraRenApplicationHandler extends Handler {

		private final WeakReference<RenraRenApplication> _thisApp;

		public RenraRenApplicationHandler(RenraRenApplication app) {
			_thisApp = new WeakReference<>(app);
		}

		@Override
		public void handleMessage(Message msg) {
			RenraRenApplication thisApp = _thisApp.get();

			// Code 100 announces fresh data and then restarts the long-refresh timer. Code 500
			// announces graph data only and leaves the timer alone.
			switch (msg.what) {
				case DATA_REFRESH_COMPLETE: {
					// Tell listeners that fresh data is ready, then schedule the next refresh
					Intent intentDataRefreshed = new Intent(thisApp.getString(R.string.kDataRefreshedBroadcast));

					// LocalBroadcastManager delivers only to receivers registered inside this
					// process, and it calls them later on the main thread, not during
					// sendBroadcast.
					LocalBroadcastManager.getInstance(thisApp).sendBroadcast(intentDataRefreshed);
					// Restarting here chains the long refreshes: each completed refresh schedules
					// the next one 15 minutes later. A short refresh that posts 100 also reaches
					// this line, so it pushes the next long refresh back by a full 15 minutes.
					thisApp.startLongRefreshTimer();
					break;
				}
				case GRAPH_DATA_REFRESH_COMPLETE: {
					Intent intentDataRefreshed = new Intent(thisApp.getString(R.string.kGraphDataRefreshedBroadcast));
					LocalBroadcastManager.getInstance(thisApp).sendBroadcast(intentDataRefreshed);
					break;
				}
			}
		}
	};

	public boolean dataDownloading = false;

	/**
	 * The target for refresh-completion messages. performLongRefresh and performShortRefresh post
	 * to it from whatever thread ran them.
	 */
	public RenraRenApplicationHandler requestHandler = new RenraRenApplicationHandler(this);
	
	/**
	 * Fixed positions within speed and endgun tables. These index constants are final, unlike the
	 * size values that follow.
	 */
	public static final int SPEED_TABLE_PANEL_SPEED_INDEX = 4;
	public static final int SPEED_TABLE_TKR_FLAT_SPEED_INDEX = 7;
	public static final int SPEED_TABLE_REV_TKR_FLAT_SPEED_INDEX = 9;
	public static final int SPEED_TABLE_FLAT_RATE_INDEX = 6;
	public static final int SPEED_TABLE_REV_FLAT_RATE_INDEX = 8;
	public static final int SPEED_TABLE_VRI_FLAT_RATE_INDEX = 11;
	public static final int SPEED_TABLE_REV_VRI_FLAT_RATE_INDEX = 13;
	public static final int SPEED_TABLE_VRI_FLAT_SPEED_INDEX = 12;
	public static final int SPEED_TABLE_REV_VRI_FLAT_SPEED_INDEX = 14;
	
	/**
	 * Table and input sizes per unit family. They are public static but not final, so an
	 * assignment anywhere changes them for the whole process.
	 */
	public static int COMMANDER_VP_BIG_SPEED_TABLE_SIZE = 100;
	public static int COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE = 180;
	public static int COMMANDER_VP_DIGITAL_INPUT_SIZE = 2;
	public static int COMMANDER_VP_ANALOG_INPUT_SIZE = 1;
	public static int COMMANDER_VP_AUX_RELAY_TABLE_SIZE = 9;
	public static int COMMANDER_VP_ENDGUN_TABLE_SIZE = 9;
	
	/**
	 * getCurrentTable uses this as the size of the SpeedTable it builds when no controller table
	 * applies.
	 */
	public static int FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE = 9;
	public static int FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE = 100;
	public static int FIELD_COMMANDER_DIGITAL_INPUT_SIZE = 2;
	public static int FIELD_COMMANDER_ANALOG_INPUT_SIZE = 1;
	public static int FIELD_COMMANDER_ENDGUN_TABLE_SIZE = 10;
	
	public static int TRACKER_SP_BIG_SPEED_TABLE_SIZE = 120;
	public static int TRACKER_SP_MAX_BIG_SPEED_TABLE_SIZE = 180;
	/**
	 * These two have no initializer, so both start at 0.
	 */
	public static int TRACKER_SP_DIGITAL_INPUT_SIZE;
	public static int TRACKER_SP_ANALOG_INPUT_SIZE;
	
	public static int PRECISION_LINK_BIG_SPEED_TABLE_SIZE = 120;
	public static int PRECISION_LINK_DIGITAL_INPUT_SIZE = 2;
	public static int PRECISION_LINK_ANALOG_INPUT_SIZE = 6;
	public static int PRECISION_LINK_AUXILIARY_TABLE_SIZE = 4;
	public static int PRECISION_LINK_ENDGUN_TABLE_SIZE = 6;
	
	public static int PIVOT_CONTROLLER_REGULAR_VFD_TABLE_SIZE = 9; 
	public static int PIVOT_CONTROLLER_BIG_VFD_TABLE_SIZE = 100;
	
	public static int PIVOT_POINT_REGULAR_SPEED_TABLE_SIZE = 9;
	public static int PIVOT_POINT_BIG_SPEED_TABLE_SIZE = 100;
	public static int PIVOT_POINT_ENDGUN_TABLE_SIZE = 7;
	public static int PIVOT_POINT_DIGITAL_INPUT_SIZE = 0;
	public static int PIVOT_POINT_ANALOG_INPUT_SIZE = 1;
	
	public static int AQUA_TRAC_DIGITAL_INPUT_SIZE = 2;
	public static int AQUA_TRAC_ANALOG_INPUT_SIZE = 6;
	
	public static int WEATHER_TRAC_DIGITAL_INPUT_SIZE = 5;
	public static int WEATHER_TRAC_ANALOG_INPUT_SIZE = 8;
	
	public static int CROP_LINK_DIGITAL_INPUT_SIZE = 3;
	public static int CROP_LINK_ANALOG_INPUT_SIZE = 6;
	
	public static final int ENDGUN_TABLE_ALWAYS_OFF_INDEX = 5;
	public static final int ENDGUN_TABLE_ALWAYS_ON_INDEX = 4;

	// Coordinate initialization variables
	public static double DEFAULT_LATITUDE = 44.708591; 
	public static double DEFAULT_LONGITUDE = -98.215134;
	/**
	 * Ellipsoid radii in metres, read by getEarthRadiusAtLatitude. The equatorial radius is the
	 * larger one, so the computed radius falls from 6378137 at the equator to 6356752 at a pole.
	 */
	public static float EARTH_EQUATORIAL_RADIUS = 6378137;
	public static float EARTH_POLAR_RADIUS = 6356752;
	
	/**
	 * Corner radius in dp. getDefaultCornerRadius converts it to pixels for the current display.
	 */
	public static int DEFAULT_CORNER_RADIUS = 5;
	
	public static int DEFAULT_MAP_MARGIN = 30;
	
	/**
	 * A rounded length, in metres, for one degree of latitude.
	 */
	public static double METERS_PER_DEGREE_LATITUDE = 111000;
	
	public static int MAP_MARKER_HEIGHT_ACCESSORY = 20;
	public static int MAP_MARKER_HEIGHT_DEFAULT = 40;
	public static int MAP_MARKER_HEIGHT_CUSTOM = 60;
	
	/**
	 * The divisor is a float literal, but it is widened to double before dividing. The result is
	 * π/180 ≈ 0.0174533 at double precision.
	 */
	public static double DEG2RAD = (Math.PI / 180.0f);
	
	/**
	 * Multiplicative factors from English to metric units, read by convertValue and scaleFactor.
	 * convertValue divides by them for the reverse direction.
	 */
	public static double MILES2KILOMETERS = 1.60934;
	public static double FEET2METERS = 0.3047999902464003;
	/**
	 * Exactly 5/9. It scales a temperature difference only; convertValue subtracts or adds the
	 * 32-degree offset itself.
	 */
	public static double FAHRENHEIT2CELSIUS =  0.5555555555555556;
	public static double GALLONS2CUBIC_METERS = .00378541;
	public static double GALLONS2LITERS = 3.78541;
	/**
	 * One gallon is 3.78541 L, so one gallon per minute is 3.78541 × 60 / 1000 = 0.227125 cubic
	 * metres per hour.
	 */
	public static double GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR = .227125; 
	public static double INCHES2CENTIMETERS = 2.54;
	public static double PSI2KPA = 6.89476;
	/**
	 * PSI2KPA divided by 100, since one bar is 100 kPa: 6.89476 / 100 ≈ 0.06895.
	 */
	public static double PSI2BAR = .06895;
	/**
	 * One acre-inch is about 102.79 cubic metres and one hectare-millimetre is 10 cubic metres,
	 * which gives the factor 10.27902.
	 */
	public static double ACRE_INCHES2HECTARE_MILLIMETERS = 10.27902;
	
	public static int MAP_GRAPHIC_TRANSPARENCY_ZOOM = 12;

	/**
	 * Runs once at process start. Beyond super.onCreate, it deletes four cached files from the
	 * app's files directory one time only, guarded by a marker key in a preferences file of its
	 * own.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Delete the cached map data files once
		try {
			SharedPreferences prefs = getSharedPreferences("google_bug_154855417", 0);
			// The marker is written only after all four delete calls return, so later launches
			// skip this block. Clearing the app's data removes the marker, and the block runs
			// again. A missing file only makes delete return false, and that result is not
			// checked.
			if (!prefs.contains("fixed")) {
				File f1 = new File(getFilesDir(), "ZoomTables.data");
				File f2 = new File(getFilesDir(), "SavedClientParameters.data.cs");
				// The last two file names end with the package name read from the base context.
				File f3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data."+getBaseContext().getPackageName());
				File f4 = new File(getFilesDir(),"DATA_ServerControlledParametersManager.data.v1."+getBaseContext().getPackageName());
				f1.delete();
				f2.delete();
				f3.delete();
				f4.delete();
				// apply writes the marker asynchronously. If anything above throws, the empty
				// catch swallows it and no marker is written, so the deletions are tried again on
				// the next launch.
				prefs.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception ignored) {}
    }
	
	/**
	 * Entry point for network errors. The message is always stored in latestError first. Outside
	 * batch mode, every message except the timeout title is replaced by the generic HTTP error
	 * title and shown in a dialog, and latestError is then cleared. errorMessage must not be null
	 * outside batch mode, because equals is called on it.
	 */
	public void handleError(String errorMessage,Context context) {
		
		this.latestError = errorMessage;
		System.out.println("Calling handleError and the message is " + errorMessage);
		if(!this.waitingForBatchOperations) {
			System.out.println("Calling showErrorDialog");
			// Example: the timeout title passes through unchanged and later gets the timeout
			// detail text. Any other text, such as a server message, becomes the HTTP error title
			// and gets the generic detail text.
			if(!errorMessage.equals(getResources().getString(R.string.timeout_error_title))) {
				errorMessage = getResources().getString(R.string.http_error_title);
			}
			
			showErrorDialog(errorMessage,context);
			this.latestError = "";
		}
    }
    
    /**
     * Shows an alert titled with the network-error string. Its body is errorMessage, a blank line
     * and a detail paragraph. The context must be able to host a window, such as an Activity.
     * Otherwise show() throws WindowManager.BadTokenException, which is caught, so no dialog
     * appears and nothing is reported.
     */
    public void showErrorDialog(String errorMessage,Context context) {
    	try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.agsense_alert_dialog_style);
			// The OK listener is empty. A dialog button dismisses the dialog on its own, so no
			// code is needed to close it.
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
			// The timeout title is matched by exact string equality, so only the unchanged
			// resource text selects the timeout detail paragraph.
			if (errorMessage.equals(getString(R.string.timeout_error_title))) {
				errorMessage = errorMessage + "\n\n" + getString(R.string.error_message_timeout);
			}
			else {
				errorMessage = errorMessage + "\n\n" + getString(R.string.error_message_generic);
			}
			final AlertDialog alert = builder.create();
			alert.setTitle(getString(R.string.network_error));
			alert.setMessage(errorMessage);
			alert.show();
			
		}catch (WindowManager.BadTokenException e) {
			// The dialog cannot be shown without a valid window
	    }
    }
	
	// GetNewAPIUserID
	public HashMap<String, String> getTokenandLockMessges(String email, String password) {

		// Signs in against the JSON API and returns a map with the keys token, the message key,
		// lockMessage, lockText, uid, lockReason and messageCode. The request runs synchronously
		// on the calling thread. It also writes messageCode, reasonCode, observeDST, unitsys,
		// isLocked, lockTime, valley365OnBoarding and emailIsVerified on this instance. When no
		// JSON comes back, every map value is null except messageCode, which is "0".
		String encodedEmail = "";
		try {
			// URLEncoder with ISO-8859-1 encodes each character outside that charset as "?", so
			// such characters are not sent as typed. A null email throws NullPointerException
			// here, which is why getUid passes "" instead of null.
			encodedEmail = URLEncoder.encode(email, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The password itself is never sent. MD5_Hash gives its 32-digit lowercase hex digest,
		// which becomes the p parameter. A null password throws inside MD5_Hash.
		String strURL = getString(R.string.apiPath) + getString(R.string.getNewAPIUserIDURL) + encodedEmail + "&p=" + MD5_Hash(password);


		// Blocks until the JSON is fetched and parsed. A null result skips all of the parsing
		// below.
		JSONObject json = JSONParser.getJSONFromUrl(strURL, this);

		String lockTextToReturn = null;
		String messageToReturn = null;
		String lockMessageToReturn = null;
		String uidToReturn = null;
		String lockReasonToReturn = null;
		String tokenToReturn = null;

		// Used to check status codes.
		int messageCode =0;

		// Only populate the hash if there is non-null data.
		if (json != null){

			// Defaults for missing fields: an empty message, zero login attempts and an empty
			// lock-time list.
			String smsg = "";
			String loginAttempts = "0";
			ArrayList<String> accountLockedTime = new ArrayList<>();

			// Token
			if (!json.isNull(getString(R.string.kToken))) {
				// Each optional field is read only when its key is present and not JSON null. A
				// missing field therefore keeps the default set above instead of overwriting it.
				tokenToReturn = ParseTool.parseString(json, getString(R.string.kToken));
			}

			if(!json.isNull(getString(R.string.kMsgCode))) {
				messageCode = ParseTool.parseInt(json,getString(R.string.kMsgCode));
				// The local messageCode hides the field of the same name; this line copies the
				// parsed value into the field as well.
				this.messageCode = messageCode;
			}

			if(!json.isNull(getString(R.string.kLoginAttempts))){
				// The attempt count stays text here. It is turned into an int only when the
				// attempts message is built below.
				loginAttempts =  ParseTool.parseString(json,getString(R.string.kLoginAttempts));
			}

			if(!json.isNull(getString(R.string.kAccount_lock_exp_time))){
				JSONArray dataArray = ParseTool.parseJSONArray(json, getString(R.string.kAccount_lock_exp_time));
				if (dataArray != null) {
					// An element that cannot be read as a string is stored as "0", so later
					// elements keep their positions.
					for (int j = 0; j < dataArray.length(); j++) {
						try {
							accountLockedTime.add(dataArray.getString(j));
						} catch (Exception e) {
							accountLockedTime.add("0");
						}
					}
				}
				// Only elements 2 to 5 are used, as days, hours, minutes and seconds. For example,
				// ["a","b","1","2","30","0"] gives "1 Days 2 Hours 30 Minutes 0 Seconds". An array
				// with fewer than six elements gives the fixed text "few hours". Neither text is
				// localized.
				if (accountLockedTime.size()>5){
					lockTime = String.format("%s Days %s Hours %s Minutes %s Seconds",
							accountLockedTime.get(2), accountLockedTime.get(3), accountLockedTime.get(4),accountLockedTime.get(5));
				}else{
					lockTime = "few hours";
				}
			}

			if(!json.isNull(getString(R.string.kMsg))) {
				smsg = ParseTool.parseString(json,getString(R.string.kMsg));


				// For the invalid-with-attempts code, the server message is replaced by a
				// localized text that takes the attempt count as an integer argument.
				// Integer.parseInt throws NumberFormatException if the attempts field holds
				// anything but an optionally signed integer.
				if (messageCode == LoginErrorMessageType.LOGIN_INVALID_ERROR_WITH_ATTEMPTS.getError()){
					smsg = String.format(getString(R.string.invalid_login_with_attempts), Integer.parseInt(loginAttempts));
				}

				messageToReturn = smsg;
			} else if (!json.isNull(getString(R.string.kmessage))){

				// The second message key is read only when the first one is absent or null, so at
				// most one of them reaches the map.
				smsg = ParseTool.parseString(json,getString(R.string.kmessage));

				messageToReturn = smsg;
			}



			// The fields from here down are parsed without a presence check, so whatever ParseTool
			// returns for a missing key is stored as it is.
			int locked = ParseTool.parseInt(json, getString(R.string.accountlock_reason_code));
			reasonCode = locked;

			// observeDST
			observeDST = ParseTool.parseBoolean(json, getString(R.string.kObserveDST));

			// Unit System
			if (!json.isNull(getString(R.string.kUnitsys))) {
				this.unitsys = ParseTool.parseString(json, getString(R.string.kUnitsys));
			}

			// isLocked
			this.isLocked = ParseTool.parseBoolean(json, getString(R.string.kLocked));

			// LockMessage
			lockMessageToReturn = ParseTool.parseString(json, getString(R.string.kMessage));

			// UID (used for group listing)
			uidToReturn = ParseTool.parseString(json, getString(R.string.kUserIDElementName));

			// The dealer type is lowercased before the comparison, so its capitalization in the
			// response does not matter.
			this.valley365OnBoarding = (ParseTool.parseString(json, "dealer_type").toLowerCase().equals("valley usa"));
			// Successful request, so email must be verified at this point.
			this.emailIsVerified = true;

		}
		// The map is built even when json was null. In that case every value is null and
		// messageCode is "0".
		HashMap<String, String> userinfo = new HashMap<>();
		userinfo.put("token", tokenToReturn);

		// The message goes under the resource key string, not a fixed literal, so readers must
		// look it up with the same resource.
		userinfo.put(getString(R.string.kmessage), messageToReturn);

		userinfo.put("lockMessage", lockMessageToReturn);
		userinfo.put("lockText", lockTextToReturn);
		userinfo.put("uid", uidToReturn);
		userinfo.put("lockReason", lockReasonToReturn);
		// The code is stored as text, so callers have to parse it back. A response without a code
		// shows up as "0".
		userinfo.put("messageCode", String.valueOf(messageCode));

		return userinfo;

	}


	/**
	 * Signs in through the XML endpoint and returns uid, lockMessage and lockText, any of which
	 * may be null. It also sets isLocked. Fetch and parse errors are printed and swallowed, and
	 * whatever values were found before the error are returned.
	 */
	public HashMap<String, String> getUserIDandLockMessges(String email, String password) {
		String emailToSend = "";
		try {
			emailToSend = URLEncoder.encode(email, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Unlike the JSON login, this URL is one resource with no API path prefix. The e-mail is
		// encoded as in getTokenandLockMessges, and the password is sent as its MD5 hex.
		String xmlURL = getString(R.string.getUserIDURL) + emailToSend + "&p=" + MD5_Hash(password);
		String pageContent = XMLParser.getXmlFromUrl(xmlURL, this);

		HashMap<String, String> userinfo = new HashMap<String, String>();
		String uid = null;
		String locked = null;
		String lockMessage = null;
		String lockText = null;
		
		// Read in data from XML
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    // A null page makes the StringReader constructor throw NullPointerException, which is
		    // caught below. A failed fetch therefore yields a map of nulls and isLocked false.
		    xpp.setInput(new StringReader(pageContent));
		    int eventType = xpp.getEventType();
		    // Pull-parser loop. Each START_TAG is checked against four element names. nextText()
		    // reads the element's text and leaves the parser on its end tag, and next() then moves
		    // on. When an element appears twice, the later value wins.
		    while (eventType != XmlPullParser.END_DOCUMENT)
		    { 
		    	if (eventType == XmlPullParser.START_TAG) {
		    		String name = xpp.getName();
		    		if (name.equals("uid")) {
		    			uid = xpp.nextText();
		    		} else if (name.equals(getString(R.string.kLocked))) {
		    			locked = xpp.nextText();
		    		} else if (name.equals(getString(R.string.kLockMessage))) {
		    			lockMessage = xpp.nextText();
		    		} else if (name.equals(getString(R.string.kLockText))) {
		    			lockText = xpp.nextText();
		    		}
		    	} 
		    	eventType = xpp.next();
		    }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Only the exact text "1" counts as locked. "true", "01" or a missing element all give
		// false.
		if (locked != null && locked.equals("1")) {
			isLocked = true;
		}
		else {
			isLocked = false;
		}

		// Build the HashMap for return
		userinfo.put("uid", uid);
		userinfo.put("lockMessage", lockMessage);
		userinfo.put("lockText", lockText);
		
		return userinfo;
	}
	
    /**
     * Rebuilds userGroups for the stored user. With no userID yet, it loads the saved credentials
     * and looks the id up first, returning early if that fails. With useNewAPI it hands off to
     * requestNewAPIGroups. Otherwise it fetches and parses the XML group list, numbers the units,
     * names the groups and starts the long-refresh timer. All network calls run on the calling
     * thread.
     */
    public void getListedGroups() {
    	
    	if (userID == null) {
			// Get the username and password from the SharedPreferences
			SharedPreferences settings = getSharedPreferences("RENRAREN_PREFS", 0);
			String tempUN = settings.getString("user", null);
			String tempPS = settings.getString("pass", null);
			// These overwrite the in-memory credentials, with null for an absent key. getUid then
			// sends empty strings in place of nulls.
			name = tempUN;
			pass = tempPS;

			// getUid runs a full JSON login, so this also refreshes the lock and message fields. A
			// null id ends the method before userGroups or the timer are touched.
			userID = getUid(name, pass);
			if (userID == null) {
				return;
			}
    	}
    	
    	// The JSON path returns here; requestNewAPIGroups starts the timer itself.
    	if(useNewAPI) {
    		requestNewAPIGroups();
    		return;
    	}
		
		// The d parameter is the current Unix time in whole seconds, taken at the moment of the
		// call.
		String xmlURL = getString(R.string.getListedGroupsURL) + userID + "&app=1&d=" + getUNIXTimeString();
		String pageContent = XMLParser.getXmlFromUrl(xmlURL, this);
		
		// An empty or missing page returns before userGroups is replaced. The previous groups stay
		// in place and no timer is started.
		if ((pageContent == null) || (pageContent.equals(""))) {
			return;
		}
		
		// From here a fresh list is filled. Units arrive through assignUnitToGroup, which creates
		// groups as needed, and group names wait in this table until every unit has been read.
		userGroups = new ArrayList<UnitGroup>();
		Hashtable<Integer, String> groupNames = new Hashtable<Integer, String>();
		
		// Read in data from XML
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    xpp.setInput(new StringReader(pageContent));
		    int eventType = xpp.getEventType();
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		    	if (eventType == XmlPullParser.START_TAG) {
		    		String name = xpp.getName();
		    		// Tags are sorted by prefix. Group tags carry names, unit tags carry
		    		// comma-separated unit text, and the theme tag is read past without storing
		    		// anything.
		    		if (name.startsWith(getResources().getString(R.string.kGroupPrefix))) {
		    			String value = "";
	    				try {
	    					// A tag whose text cannot be read gets an empty value, so one bad
	    					// element does not stop the parse.
	    					value = xpp.nextText().trim();
	    				}
	    				catch (Exception e) {
	    					value = "";
	    				}
	    				
	    				// The group number is whatever follows the first two characters of the tag
	    				// name, so a tag named like "xx12" stores its text under key 12. A
	    				// remainder that is not an integer is skipped through the empty
	    				// NumberFormatException catch.
	    				if (!name.equals("gnnum")) {
	    					try {
		    					Integer key = Integer.parseInt(name.substring(2));			    					
		    					groupNames.put(key, value);
	    					}
	    					catch (NumberFormatException e) {
	    					}
	    				}
	    			}
		    		else if (name.startsWith(getResources().getString(R.string.kUnitPrefix))) {
		    			String value = "";
	    				try {
	    					value = xpp.nextText().trim();
	    				}
	    				catch (Exception e) {
	    					value = "";
	    				}
	    				
	    				// assignUnitToGroup ignores text with fewer than five fields and
	    				// unsupported types. A non-numeric fifth field, though, throws
	    				// NumberFormatException, which neither catch below handles, so it leaves
	    				// this method.
	    				assignUnitToGroup(value);
		    		}
		    		else if (name.equals("theme")) {
	    				// theme is not saved
		    		}
		    	}
		    	
		    	eventType = xpp.next();
		    }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//assign unit identifiers
		int count = 0;
	    // Identifiers are reassigned after parsing. They count up across groups in list order and
	    // overwrite whatever the unit constructors set. Example: groups holding 2 and 3 units get
	    // 0, 1 and 2, 3, 4.
	    for (int i = 0; i < userGroups.size(); i++) {
	    	UnitGroup tempUnit = userGroups.get(i);
	    	
	    	for (int j = 0; j < tempUnit.units.size(); j++) {
	    		Unit childUnit = tempUnit.units.get(j);
	    		childUnit.identifier = count;
	    		count++;
	    	}
	    }
	    	    
	    //match group names with objects
	    Set<Integer> keys = groupNames.keySet();
	    // Names are attached only after all units are in place, because assignUnitToGroup creates
	    // groups on demand. index is an int, so == unboxes the Integer key and compares values. A
	    // group with no matching name tag keeps its constructor's name, and a name whose index has
	    // no units is dropped.
	    for (Integer i : keys){
	    	String name = groupNames.get(i);
	    	for (int j = 0; j < userGroups.size(); j++) {
		    	UnitGroup tempUnit = userGroups.get(j);
		    	if( tempUnit.index == i ){
		    		tempUnit.name = name;
		    	}
	    	}
	    }
	    // The timer starts only after a parse that got this far, so each completed group refresh
	    // schedules a long refresh 15 minutes later.
	    startLongRefreshTimer();
    }

    // GetNewAPIUserID
	public String getUid(String email, String password) {

		// Returns the uid from a full JSON login, or null when the request failed or the response
		// had no uid. Null arguments become empty strings before the call, and every side effect
		// of getTokenandLockMessges on this instance still happens.
		HashMap<String, String> data = getTokenandLockMessges(email == null ? "" : email, password == null ? "" : password);
		
		return data.get("uid");
	}


    /**
     * Fetches the user's groups and units as JSON and rebuilds userGroups from them, then starts
     * the long-refresh timer. It returns early, with userGroups untouched and no timer started,
     * when the fetch fails, when the response carries the invalid-token error for the first time,
     * or when there is no groups array. The call is synchronous.
     */
    public void requestNewAPIGroups() {
        String encodedName = "";
        try {
            // With no name, the username parameter is sent empty instead of being left out.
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

        // The error object is looked for even in an otherwise normal response, and only its code
        // field is read.
        JSONObject errJSON = ParseTool.parseJSONObject(JSONGroups, this.getString(R.string.kError));

        // Error code 7 marks an invalid token, and the flag makes its broadcast fire only once.
        // With the flag already set, a later code-7 response does not return here. It goes on to
        // the groups parse, which returns below when the response has no groups array.
        if (errJSON != null) {
            int code = ParseTool.parseInt(errJSON, this.getString(R.string.kCode));
            if (code == 7 && !tokenIsInvalid) //Token is invalid
            {
                tokenIsInvalid = true;
                // The invalid-token broadcast stays inside this process. After sending it the
                // method returns without touching userGroups or the timer.
                Intent localIntent = new Intent(this.getString(R.string.kInvalidTokenBroadcast));
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

                return;
            }
        }

        JSONArray groups = ParseTool.parseJSONArray(JSONGroups, this.getString(R.string.kGroups));

        if (groups == null)
            return;

        // The list is replaced only once the groups array has been found, so a response without
        // one keeps the old list.
        userGroups = new ArrayList<>();

        // inc numbers units across all groups in response order, while unitInGroupCount restarts
        // for each group. Example: groups [A, unknown type, B] and [C] give identifiers 0, 1, 2
        // and in-group orders 0, 1, 0. The unknown type uses up no number.
        int inc = 0;
        for (int i = 0; i < groups.length(); ++i) {
            try {
                // A group entry that is not an object, or whose lookups throw JSONException, is
                // skipped whole by the outer catch and is not added.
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
                            // Types are compared in lower case, so the capitalization in the
                            // response does not matter. Every test is an exact match except the
                            // last one, which uses contains. Any type string that includes that
                            // text therefore selects the pump controller.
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


                            // A type that matches no branch leaves u null. It is skipped and uses
                            // up neither an identifier nor an in-group position.
                            if (u != null) {
                                u.identifier = inc;
                                u.orderInGroup = unitInGroupCount;
                                // groupNumber ties the unit back to its group index.
                                // performLongRefresh uses it through getGroupWithIndex to find the
                                // current group.
                                u.groupNumber = g.index;
                                g.units.add(u);

                                ++inc;
                                ++unitInGroupCount;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                }

                // The group is added even when none of its units was recognized.
                userGroups.add(g);

            } catch (JSONException ignored) {

            }
        }
        this.startLongRefreshTimer();
    }

    /**
     * Checks the stored login and token with the server, then sends the check-login broadcast
     * whether or not a response arrived. Strings come from the given context, but the request is
     * made with this application. name must be set, because URLEncoder.encode throws
     * NullPointerException on null.
     */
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

        // The response only updates emailIsVerified; the broadcast below is sent afterwards.
        assignCheckLogin(JSONCheckLoginResponse);

        Intent localIntent = new Intent(this.getString(R.string.kCheckLoginBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    public void assignCheckLogin(JSONObject theJSONDict) {
        // Sets emailIsVerified from the email_verified field. For a null or missing response the
        // result is whatever ParseTool.parseBoolean returns.
        emailIsVerified = ParseTool.parseBoolean(theJSONDict, "email_verified");
    }

    /**
     * Posts the e-mail from inputFields to the account-details endpoint and reports the outcome
     * through one of two broadcasts. Only the "email" entry of the map is read. The request runs
     * on the calling thread.
     */
    public void sendAccountDetails(HashMap<String, String> inputFields) {
        String fullURL = this.getString(R.string.apiPath) + this.getString(R.string.sendNewAPIAccountDetailsURL);

        // Uri.encode percent-encodes the user name and e-mail. The token further down is appended
        // as stored, without encoding.
        fullURL += "username=" + Uri.encode(name);

        fullURL += "&email=" + Uri.encode(inputFields.get("email"));

        fullURL += "&token=" + token;
        // The old parameter is always sent as 1.
        fullURL += "&old=" + "1"; //Add 'old' flag

        JSONObject JSONAccountDetailsResponse = JSONParser.getJSONFromPostUrl(fullURL, RenraRenApplication.this);

        //Check for errors
        boolean anyFailed = assignAccountDetailsResponse(JSONAccountDetailsResponse);

        // Exactly one broadcast is sent: the data-error broadcast on failure, the account-details
        // broadcast on success.
        if (anyFailed) {
            Intent localIntent = new Intent(this.getString(R.string.kDataErrorBroadcast));
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } else {
            Intent localIntent = new Intent(this.getString(R.string.kAccountDetailsBroadcast));
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    /**
     * Returns true for failure: a missing status, or a status equal to "error" in any
     * capitalization. Any other status text, such as "ok" or "pending", counts as success.
     */
    public boolean assignAccountDetailsResponse(JSONObject theJSONDict) {
        boolean failed = false;

        String status = ParseTool.parseString(theJSONDict, "status");
        if (status == null)
            failed = true;
        else if (!failed)
            failed = status.toLowerCase().equals("error");

        return failed;
    }

    /**
     * Parses one comma-separated unit line from the XML group list, builds the matching unit class
     * and puts it in its group. A missing group is created at its sorted position. Lines with
     * fewer than five fields, or with a type code that is not supported, are ignored.
     */
    public void assignUnitToGroup(String unitText) {
        Unit unit;
        String[] comps = unitText.split(",");
        if (comps.length < 5)
            return;
        // Field 4, the fifth, holds the numeric unit type code. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException to the caller.
        int unitType = Integer.parseInt(unitText.split(",")[4]);

        // isSupportedUnitType accepts 33 to 41. Codes 40 and 41 pass it but reach the default
        // branch of the switch below and are ignored, so this path builds units only for codes 33
        // to 39.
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

        // Every unit gets the application context here, replacing whatever its constructor stored.
        unit.context = this.getApplicationContext();

        // This placeholder group is always replaced: the loop substitutes an existing group, or a
        // new one is created below.
        UnitGroup ug = new UnitGroup();
        boolean new_group = true;
        // If several groups share the index, the last one in the list is used.
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup g = userGroups.get(i);
            if (g.index == unit.groupNumber) {
                new_group = false;
                ug = g;
            }
        }

        // A new group goes in before the first group with a larger index, which keeps the list
        // sorted as long as it was sorted before. Example: indexes [1, 3, 5] and a new 4 give [1,
        // 3, 4, 5]; a new 7 matches no group and is appended on the last pass. The break stops the
        // loop after an insert, so the group is added once.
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


        // UnitGroup.insertUnit decides where the unit sits within the group.
        ug.insertUnit(unit);

    }

    /**
     * Returns the unit whose identifier equals currentIdentifier, or null when there are no
     * groups. With no match, it takes the first unit of the first group and updates
     * currentIdentifier in memory only. If that first group is empty, unit still holds the last
     * unit the search visited, and that unit is returned without changing currentIdentifier. The
     * result is null only when no group has any unit.
     */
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

    /**
     * Selects a unit by identifier and saves it as currentIdentifier in RENRAREN_PREFS. commit
     * writes synchronously on the calling thread, and its success flag is not checked. The
     * identifier is not checked against userGroups; getCurrentUnit falls back when it matches
     * nothing.
     */
    public void setCurrentUnit(int iden) {
        this.currentIdentifier = iden;
        SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentIdentifier", currentIdentifier);
        editor.commit();
    }

    /**
     * Returns currentTable when it is set. Otherwise, for the pivot-controller unit types, it
     * returns the current speed table if the unit has speed control, else the endgun table if it
     * has endgun control. Every other case, including a controller with neither, gets a new
     * nine-entry SpeedTable on each call. getCurrentUnit must return a unit, or the switch throws
     * NullPointerException.
     */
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
                // The case block has no break. A controller with neither speed nor endgun control
                // falls through to the default branch and then to the new table below.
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

    /**
     * Returns currentDataGroup when it is set, otherwise the current unit's default data group.
     * Like getCurrentTable, it needs a current unit.
     */
    public DataGroup getCurrentDataGroup() {
        if (currentDataGroup != null)
            return currentDataGroup;

        Unit currentUnit = getCurrentUnit();
        return currentUnit.getDefaultDataGroup();
    }

    /**
     * Linear search over all groups that returns the first unit with that identifier, or null.
     * Both group loaders number units without repeats, so at most one unit matches.
     */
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

    /**
     * A marker id is the unit identifier written as text. The id is parsed again for each unit. A
     * non-numeric id never matches and gives null, as does an id that no unit has.
     */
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

    /**
     * Returns the first unit whose serial equals the argument and that is neither unavailable nor
     * owner-locked. A flagged unit is passed over even when it is the only match, which gives
     * null.
     */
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

    /**
     * Returns the group with that index or, when none matches, the first group. With an empty
     * userGroups, get(0) throws IndexOutOfBoundsException, so callers need at least one group.
     */
    public UnitGroup getGroupWithIndex(int index) {
        for (int i = 0; i < userGroups.size(); ++i) {
            UnitGroup group = userGroups.get(i);
            if (group.index == index)
                return group;
        }
        return userGroups.get(0);
    }

    /**
     * Schedules one long refresh. The delay, 15 × 60 × 1000 = 900000 ms, equals
     * LONG_DATA_REFRESH_DELAY. Repetition comes from the handler, which calls this again after
     * each finished refresh. Each call creates a new Timer, and so a new thread, and the task is
     * built with forTablet false.
     */
    public void startLongRefreshTimer() {
        // Cancelling first keeps a single scheduled long refresh. Without it, every group reload
        // would leave another timer pending.
        stopLongRefreshTimer();
        longRefreshTimer = new Timer();
        ScheduleLongRefreshTask timerTask = new ScheduleLongRefreshTask(false);
        longRefreshTimer.schedule(timerTask, 15 * 60 * 1000); //Run a long refresh once, after fifteen minutes.
    }

    /**
     * cancel drops the scheduled task but does not interrupt a refresh already running on the
     * timer thread. That refresh still finishes and posts its completion message.
     */
    public void stopLongRefreshTimer() {
        if (longRefreshTimer != null) {
            longRefreshTimer.cancel();
            longRefreshTimer = null;
        }
    }

    /**
     * Refreshes every unit and then posts code 100, which broadcasts the new data and restarts the
     * timer. With no groups, it reloads them instead and returns without posting 100; that reload
     * starts a timer itself when it succeeds. The calling thread blocks until every request has
     * finished.
     */
    public void performLongRefresh(boolean forTablet) {
        // An empty list means no group load has succeeded yet, so the refresh turns into a group
        // reload.
        if (userGroups == null || userGroups.size() == 0) {
            refreshUserGroups();
            return;
        }

        //Send broadcast to show loading spinner
        Intent spinnerIntent = new Intent(getString(R.string.kDataRequestedBroadcast));
        LocalBroadcastManager.getInstance(this).sendBroadcast(spinnerIntent);

        Unit currentUnit = getCurrentUnit();
        if (currentUnit != null) {
            // getGroupWithIndex returns the first group when no index matches, and userGroups is
            // non-empty here, so currentGroup is never null.
            UnitGroup currentGroup = getGroupWithIndex(currentUnit.groupNumber);
            // Clearing the cached table makes getCurrentTable rebuild it from the refreshed unit.
            currentTable = null;

            // All requests are collected first and then submitted together, so one pool serves
            // every unit.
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

            // A fresh pool per refresh. With a bounded queue, ThreadPoolExecutor runs up to 10
            // core threads and queues the rest. It adds threads beyond 10, up to 20, only once all
            // 3000 queue slots are full. More than 3020 outstanding tasks would make submit throw
            // RejectedExecutionException.
            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(3000, true);
            final ThreadPoolExecutor tpe = new ThreadPoolExecutor(10, 20, 5, TimeUnit.SECONDS, queue);

            //Calls threads for requests
            Collection<Future<?>> futures = new LinkedList<>();
            for (int i = 0; i < runnables.size(); ++i) {
                // Each submission is followed by a 1 ms sleep, so submitting n requests takes at
                // least n milliseconds. An interrupt during the sleep is swallowed and submission
                // goes on.
                futures.add(tpe.submit(runnables.get(i)));

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }
            // shutdown refuses new tasks but lets queued ones run, and the threads then exit. Each
            // refresh therefore releases its own pool.
            tpe.shutdown();

            //Wait for requests
            for (Future<?> future : futures) {
                try {
                    // Waits on each Future in submission order, so the loop ends only when every
                    // request has finished or failed. A request's exception is swallowed here and
                    // does not stop the wait for the others.
                    future.get();
                } catch (InterruptedException | ExecutionException ignored) { //Request failed
                }
            }
        }

        //After all requests complete, send message to update data.
        Message msg = Message.obtain(requestHandler, 100);
        requestHandler.sendMessage(msg);


    }

    /**
     * Refreshes only the current unit: its basic requests, plus graph or grain-bin data when
     * withGraphData is set. Once every request has finished it posts handlerInt to requestHandler;
     * 100 and 500 lead to broadcasts and any other value does nothing. With no groups it reloads
     * them instead and posts nothing.
     */
    public void performShortRefresh(int handlerInt, boolean withGraphData, int cableNum) {
        if (userGroups == null || userGroups.size() == 0) {
            refreshUserGroups();
            return;
        }

        Unit currentUnit = getCurrentUnit();
        // With no current unit there is nothing to refresh. The method returns without posting a
        // message, so no broadcast follows.
        if (currentUnit == null)
            return;

        //Send basic status requests for current unit to get updated data information
        ArrayList<Runnable> runnables = currentUnit.getBasicRequests();

        if (withGraphData) { //If we need graph data
            // A nonzero cable number on a SerialUnit requests that cable's grain-bin data. Cable
            // 0, or a unit of any other class, requests ordinary graph data.
            if (cableNum != 0 && currentUnit instanceof SerialUnit) //Grain Bin type
            {
                GrainBinDataRequestTask gbdt = new GrainBinDataRequestTask((SerialUnit) currentUnit, cableNum);
                runnables.add(gbdt);
            } else
                runnables.add(new GraphDataRequestTask(currentUnit));//All other types
        }

        // The same pool shape as performLongRefresh: 10 threads until 3000 tasks are queued.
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
        tpe.shutdown();

        //Wait for requests
        for (Future<?> future : futures) {
            try {
                // Blocks until each request completes. Failures are ignored, as in
                // performLongRefresh.
                future.get();
            } catch (InterruptedException | ExecutionException ignored) { //Request failed
            }
        }

        //After all requests complete, send message to update data.
        Message msg = Message.obtain(requestHandler, handlerInt);
        requestHandler.sendMessage(msg);
    }

    /**
     * Reloads the groups, then restores the saved token, selection and daylight-saving flag from
     * RENRAREN_PREFS and announces the result with a broadcast. The order matters for the token:
     * getListedGroups runs with whatever token is already in memory, and the saved one is loaded
     * only afterwards.
     */
    public void refreshUserGroups() {
        getListedGroups();
        SharedPreferences prefs = this.getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
        token = prefs.getString("token", "");

        // The saved selection defaults to 0. Passing it through setCurrentUnit commits it to the
        // preferences again.
        setCurrentUnit(prefs.getInt("currentIdentifier", 0));

        // This replaces any value the login response set.
        observeDST = prefs.getBoolean("observeDST", false);

        // The broadcast is sent even when the reload returned early.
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
        // With the flag off, every unit type uses the old API. With it on, PIVOT_POINT_UNIT_TYPE
        // and TRACKER_SP_UNIT_TYPE still get false, because they are not in the list below.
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

    /**
     * Named conversion factors. getScaleFactor returns the multiplier for one conversion, for
     * example 1.60934 for MPH_2_KPH or about 57.2958 for RAD_2_DEG.
     */
    public enum scaleFactor
{
    FEET_2_METERS,
        DEG_2_RAD,
        RAD_2_DEG,
        INCHES_2_CENTIMETERS,
        MPH_2_KPH,
        PSI_2_KPA,
    GALLONS_2_LITERS;

    public static double getScaleFactor(scaleFactor units)
{
    double scaleFactor;

    // DEG_2_RAD and RAD_2_DEG are literals equal to π/180 and 180/π, and FEET_2_METERS repeats the
    // FEET2METERS value. The other cases read the class constants, which are not final, so
    // changing one of those changes the factor returned here. No current constant reaches the
    // default of 1.
    switch (units)
    {
        case FEET_2_METERS:
            scaleFactor = 0.3047999902464003;
            break;
        case DEG_2_RAD:
            scaleFactor = 0.017453292519943295;
            break;
        case RAD_2_DEG:
            scaleFactor = 57.29577951308232;
            break;
        case INCHES_2_CENTIMETERS:
            scaleFactor = INCHES2CENTIMETERS;
            break;
        case MPH_2_KPH:
            scaleFactor = MILES2KILOMETERS;
            break;
        case PSI_2_KPA:
            scaleFactor = PSI2KPA;
            break;
        case GALLONS_2_LITERS:
            scaleFactor = GALLONS2LITERS;
            break;
        default:
            scaleFactor = 1;
    }

    return scaleFactor;
}
}
    /**
     * Pump operating modes. assignPumpSystemMode decodes them from server text, and toInt turns
     * them into numbers.
     */
    public enum pumpSystemMode
{
    PUMP_MODE_OFF,
        PUMP_MODE_MANUAL,
        PUMP_MODE_MANUAL_LOCAL,
        PUMP_MODE_AUTOMATIC;

    /**
     * These codes are not the declaration order (MANUAL_LOCAL is 1, MANUAL is 2), so this mapping
     * must be used instead of ordinal() wherever the number leaves the app.
     */
    public int toInt()
{
    int pumpMode = 0;

    switch (this)
    {
        case PUMP_MODE_OFF:
            pumpMode = 0;
            break;
        case PUMP_MODE_MANUAL_LOCAL:
            pumpMode = 1;
            break;
        case PUMP_MODE_MANUAL:
            pumpMode = 2;
            break;
        case PUMP_MODE_AUTOMATIC:
            pumpMode = 3;
            break;
    }

    return pumpMode;
}

    /**
     * Matching is exact and case-sensitive. Any unlisted string falls back to PUMP_MODE_OFF, and a
     * null mode throws NullPointerException from the String switch.
     */
    public static pumpSystemMode assignPumpSystemMode(String mode)
{
    pumpSystemMode pumpMode = PUMP_MODE_OFF;

    switch (mode)
    {
        case "Automatic":
        case "Automatic (DPS)":
            pumpMode = PUMP_MODE_AUTOMATIC;
            break;
        case "Manual Speed (VFD%)":
        case "Manual Speed":
        case "Local Only":
            pumpMode = PUMP_MODE_MANUAL_LOCAL;
            break;
        case "Manual Setpoint":
        case "Manual Setpoint (DPS)":
        case "Manual":
            pumpMode = PUMP_MODE_MANUAL;
            break;
        case "Off":
            pumpMode = PUMP_MODE_OFF;
            break;
    }

    return(pumpMode);
}
    /**
     * PUMP_MODE_MANUAL_LOCAL is labelled as manual speed, and PUMP_MODE_MANUAL as manual set
     * point.
     */
    public String toString(Context context)
    {
        // The off text is the starting value, so a constant with no case would show as off.
        String modeString = context.getString(R.string.off);

        switch(this)
        {
            case PUMP_MODE_OFF:
                modeString = context.getString(R.string.off);
                break;
            case PUMP_MODE_MANUAL_LOCAL:
                modeString = context.getString(R.string.manual_speed_title);
                break;
            case PUMP_MODE_MANUAL:
                modeString = context.getString(R.string.manual_set_point_title);
                break;
            case PUMP_MODE_AUTOMATIC:
                modeString = context.getString(R.string.automatic_title);
                break;
        }

        return modeString;
    }
}

    /**
     * Pump pressure states. There are no conversion methods here, so only the constant's name or
     * ordinal identifies it.
     */
    public enum pumpPressureStatus
    {
        PUMP_PRESSURE_LOW,
        PUMP_PRESSURE_NOMINAL,
        PUMP_PRESSURE_HIGH,
        PUMP_PRESSURE_OFF,
        PUMP_PRESSURE_FAULT;
    }


    /**
     * Unsupported unit pairs return the value unchanged rather than failing. Callers cannot tell
     * "no conversion" from a real result.
     */
    public static double convertValue(double value, englishUnitType type, metricUnitType metric)
    {
        double returnVal = value;

        // The outer switch picks the source unit and the inner switch the target. Any pair without
        // a case leaves returnVal equal to value.
        switch (type)
        {
            case ENGLISH_UNIT_PSI:
                switch (metric)
                {
                    case METRIC_UNIT_KPA:
                        // Example: 50 psi gives 50 × 6.89476 ≈ 344.7 kPa; the bar case gives 50 ×
                        // 0.06895 ≈ 3.45 bar.
                        returnVal = (PSI2KPA) * value;
                        break;
                    case METRIC_UNIT_BAR:
                        returnVal = (PSI2BAR) * value;
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_FAHRENHEIT:
                switch (metric)
                {
                    case METRIC_UNIT_CELSIUS:
                        // Absolute temperature needs the 32-degree offset. For example, 5/9 * (212
                        // - 32) = 100 °C.
                        returnVal = FAHRENHEIT2CELSIUS * (value - 32);
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_GDD_FAHRENHEIT:
                switch (metric)
                {
                    case METRIC_UNIT_GDD_CELSIUS:
                        // Degree-days are temperature differences, so only the 5/9 scale applies
                        // and there is no offset.
                        returnVal = FAHRENHEIT2CELSIUS * value;
                        break;
                    default:
                        break;

                }
                break;
            case ENGLISH_UNIT_INCH:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETER:
                        returnVal = (INCHES2CENTIMETERS)*value;
                        break;
                    case METRIC_UNIT_MILLIMETER:
                        // One inch is 2.54 cm, so the millimetre factor is 25.4 and the metre
                        // factor 0.0254. For example, 12 in gives 304.8 mm.
                        returnVal = (10*INCHES2CENTIMETERS)*value;
                        break;
                    case METRIC_UNIT_METER:
                        returnVal = (0.01*(INCHES2CENTIMETERS))*value;
                        break;
                    default:
                        break;
                }

                break;
            case ENGLISH_UNIT_IPM:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETERS_PER_MINUTE:
                        // Inches per minute use the plain length factors, because the time unit
                        // does not change.
                        returnVal = INCHES2CENTIMETERS*value;
                        break;
                    case METRIC_UNIT_MILLIMETERS_PER_MINUTE:
                        returnVal = 10*INCHES2CENTIMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_ACRE_INCHES:
                switch(metric)
                {
                    case METRIC_UNIT_HECTARE_MILLIMETERS:
                        // Example: 2 acre-inches gives 2 × 10.27902 ≈ 20.56 hectare-millimetres.
                        returnVal = ACRE_INCHES2HECTARE_MILLIMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_FEET:
                switch (metric)
                {
                    case METRIC_UNIT_CENTIMETER:
                        // Feet go through FEET2METERS, times 100 for centimetres or 1000 for
                        // millimetres. 10 ft gives about 3.048 m.
                        returnVal = (FEET2METERS*100)*value;
                        break;
                    case METRIC_UNIT_MILLIMETER:
                        returnVal = (FEET2METERS*1000)*value;
                        break;
                    case METRIC_UNIT_METER:
                        returnVal = (FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GALLON:
                switch (metric)
                {
                    case METRIC_UNIT_LITER:
                        // Example: 100 gal gives 378.541 L or 0.378541 m³.
                        returnVal = (GALLONS2LITERS)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METER:
                        returnVal = (GALLONS2CUBIC_METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_MPH:
                switch (metric)
                {
                    case METRIC_UNIT_KPH:
                        returnVal = MILES2KILOMETERS*value;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GPM:
                switch (metric)
                {
                    case METRIC_UNIT_LPM:
                        // Gallons per minute to litres per minute uses the plain gallon-to-litre
                        // factor, since both sides are per minute.
                        returnVal = (GALLONS2LITERS)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_MINUTE:
                        // The per-hour factor divided by 60 gives per minute. For example, 100 gpm
                        // * 0.227125 / 60 ≈ 0.3785 m³/min.
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value/60.0;
                        break;
                    default:
                        break;
                }
                break;
            case ENGLISH_UNIT_GPH:
                switch (metric)
                {
                    case METRIC_UNIT_LPM:
                        // Gallons per hour to litres per minute. For example, 60 gph * 3.78541 /
                        // 60 = 3.78541 L/min.
                        returnVal = (GALLONS2LITERS)*value/60.0;
                        break;
                    case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                        // Dividing by 60 turns gallons per hour into gallons per minute before the
                        // per-hour factor is applied. Example: 600 gph is 10 gpm, which gives
                        // 2.27125 m³/h.
                        returnVal = (GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value/60.0;
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }

        return returnVal;
    }

    /**
     * This is the inverse of the English-to-metric overload and uses the same constants.
     * Unsupported pairs again return the value unchanged.
     */
    public static double convertValue(double value, metricUnitType type, englishUnitType english)
    {
        double returnVal = value;

        // Each case divides by the factor its English-to-metric case multiplies by, so a round
        // trip returns the starting value up to rounding. A pair without a case returns value
        // unchanged. Cubic metres per minute has no case here at all.
        switch (type)
        {
            case METRIC_UNIT_KPA:
                switch (english)
                {
                    case ENGLISH_UNIT_PSI:
                        // Example: 344.738 kPa / 6.89476 = 50 psi.
                        returnVal = (1.0 / PSI2KPA) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_BAR:
                switch (english)
                {
                    case ENGLISH_UNIT_PSI:
                        returnVal = (1.0 / PSI2BAR) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CELSIUS:
                switch (english)
                {
                    case ENGLISH_UNIT_FAHRENHEIT:
                        // Scale first, then add the offset. For example, 1.8 * 100 + 32 = 212 °F.
                        returnVal = (1.0/FAHRENHEIT2CELSIUS) * value + 32;
                        break;
                    default:
                        break;

                }
                break;
            case METRIC_UNIT_GDD_CELSIUS:
                switch (english)
                {
                    case ENGLISH_UNIT_GDD_FAHRENHEIT:
                        returnVal = (1.0/FAHRENHEIT2CELSIUS) * value;
                        break;
                    default:
                        break;

                }
                break;
            case METRIC_UNIT_HECTARE_MILLIMETERS:
                switch (english)
                {
                    case ENGLISH_UNIT_ACRE_INCHES:
                        returnVal = (1.0/ACRE_INCHES2HECTARE_MILLIMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_MILLIMETER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        // 0.1 / 2.54 turns millimetres into inches, so 25.4 mm gives 1 in. The
                        // feet case divides 0.001 by FEET2METERS, so 304.8 mm gives about 1 ft.
                        returnVal = (0.1 / INCHES2CENTIMETERS) * value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = ((0.001)/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CENTIMETERS_PER_MINUTE:
                switch (english)
                {
                    case ENGLISH_UNIT_IPM:
                        returnVal = (1.0 / INCHES2CENTIMETERS) * value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_MILLIMETERS_PER_MINUTE:
                switch (english)
                {
                    case ENGLISH_UNIT_IPM:
                        returnVal = (0.1 / INCHES2CENTIMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;

            case METRIC_UNIT_CENTIMETER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        returnVal = (1.0 / INCHES2CENTIMETERS) * value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = ((0.01)/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_METER:
                switch (english)
                {
                    case ENGLISH_UNIT_INCH:
                        // 100 / 2.54 ≈ 39.37 inches per metre.
                        returnVal = (100.0/INCHES2CENTIMETERS)*value;
                        break;
                    case ENGLISH_UNIT_FEET:
                        returnVal = (1.0/FEET2METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_KPH:
                switch (english)
                {
                    case ENGLISH_UNIT_MPH:
                        returnVal = (1.0/MILES2KILOMETERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_LITER:
                switch (english)
                {
                    case ENGLISH_UNIT_GALLON:
                        returnVal = (1.0/GALLONS2LITERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CUBIC_METER:
                switch (english)
                {
                    case ENGLISH_UNIT_GALLON:
                        returnVal = (1.0/GALLONS2CUBIC_METERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_LPM:
                switch (english)
                {
                    case ENGLISH_UNIT_GPH:
                        // Litres per minute to gallons per hour divides by the gallon size and
                        // multiplies by 60, so 3.78541 L/min gives 60 gph.
                        returnVal = (1.0/GALLONS2LITERS)*value*60;
                        break;
                    case ENGLISH_UNIT_GPM:
                        returnVal = (1.0/GALLONS2LITERS)*value;
                        break;
                    default:
                        break;
                }
                break;
            case METRIC_UNIT_CUBIC_METERS_PER_HOUR:
                switch (english)
                {
                    case ENGLISH_UNIT_GPH:
                        // Litres or cubic metres per hour are turned into gallons per minute, then
                        // times 60 into gallons per hour.
                        returnVal = (1.0/GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value*60;
                        break;
                    case ENGLISH_UNIT_GPM:
                        // Example: 2.27125 m³/h / 0.227125 = 10 gpm.
                        returnVal = (1.0/GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR)*value;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return returnVal;
    }

    /**
     * Converts the dp radius to pixels for the current display; for example, 5 dp at density 2.0
     * gives 10 px.
     */
    public float getDefaultCornerRadius()
    {
        Resources resource = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS,
                resource.getDisplayMetrics());
    }

    /**
     * The circumference of the latitude circle divided by 360. At the equator, 2π * 6378137 / 360
     * ≈ 111319 m per degree. abs keeps the result positive where the cosine goes negative.
     */
    public static double getMetersPerDegreeLongitudeAtLatitude(double latitude)
    {
        // The product is cast to float before the division by 360, so the result carries float
        // precision even though it is returned as a double.
        double earthRadiusAtLatitude = getEarthRadiusAtLatitude(latitude);

        return ((float) Math.abs(earthRadiusAtLatitude*2*Math.PI * Math.cos(DEG2RAD*latitude)))/360.0;
    }

    /**
     * Uses 256-pixel tiles, since 2^(zoom+8) = 256 * 2^zoom. At zoom 0 on the equator, 2π *
     * 6378137 / 256 ≈ 156543 m per pixel, and each extra zoom level halves it.
     */
    public static double getMetersPerPixelAtLatitude(double latitude, double zoomLevel)
    {
        float earthRadiusAtLatitude = RenraRenApplication.getEarthRadiusAtLatitude(latitude);
        // Both the radius and the cosine depend on latitude. At 60° the cosine of 0.5 roughly
        // halves the metres per pixel compared with the equator, apart from the small change in
        // radius.
        return (2*Math.PI/Math.pow(2.0,zoomLevel+8.0))*earthRadiusAtLatitude*Math.cos(DEG2RAD*latitude);
    }

    // Geocentric radius of the reference ellipsoid at the given latitude
    public static float getEarthRadiusAtLatitude(double latitude)
    {
        // The terms of sqrt(((a²·cosφ)² + (b²·sinφ)²) / ((a·cosφ)² + (b·sinφ)²)), where a and b
        // are the equatorial and polar radii. At 0° the sine terms vanish and the result is a =
        // 6378137; at 90° the cosine terms vanish and it is b = 6356752. Squared numerator terms
        // reach about 1.7e27, still within float range.
        float equatorialTerm = (float)(EARTH_EQUATORIAL_RADIUS*EARTH_EQUATORIAL_RADIUS*
                Math.cos(DEG2RAD*latitude));
        float polarTerm = (float)(EARTH_POLAR_RADIUS*EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude));
        return (float)Math.pow((equatorialTerm*equatorialTerm + polarTerm*polarTerm)/
                ((float)(EARTH_EQUATORIAL_RADIUS*Math.cos(DEG2RAD*latitude)*
                ((EARTH_EQUATORIAL_RADIUS*Math.cos(DEG2RAD*latitude)))) +
                (float)(EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude) *
                (EARTH_POLAR_RADIUS*Math.sin(DEG2RAD*latitude)))), 0.5);
    }

    /**
     * Clamps to ±1e10. NaN is not clamped: Math.max and Math.min both return NaN for it, so NaN
     * passes through unchanged.
     */
    public static float eliminateInfinities(float value)
    {
        return Math.min(Math.max(-1E10f, value), 1E10f);
    }

    /**
     * The message must be non-null.
     */
    public static String MD5_Hash(String message)
    {
        MessageDigest digestMD5 = null;
        try {
            digestMD5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so a non-ASCII
        // password is hashed as its UTF-8 bytes.
        digestMD5.update(message.getBytes());
        // BigInteger drops leading zero bytes, so the loop below left-pads the hex string to the
        // full 32 digits of an MD5 digest.
        String md5Token = new BigInteger(1,digestMD5.digest()).toString(16);

        while(md5Token.length() < 32)
        {
            md5Token = "0"+md5Token;
        }

        return md5Token;
    }

    /**
     * Whole seconds since the epoch, with milliseconds truncated by the integer division.
     */
    public static String getUNIXTimeString()
    {
        String time = "" + System.currentTimeMillis() / 1000L;
        return time;
    }

    public static void setViewBackgroundDrawable(View view, Drawable drawable)
    {
        // View.setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < 16)
        {
            view.setBackgroundDrawable(drawable);
        }
        else
        {
            view.setBackground(drawable);
        }
    }

    /**
     * Sets a vertical gradient on view through setViewBackgroundDrawable, from the given colour at
     * the top to a darker opaque colour at the bottom.
     */
    public static void setViewBackgroundGradient(View view, int color)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int redSat = 100;
        int greenSat = 100;
        int blueSat = 100;

        // Each channel is darkened to 40% for the bottom of the gradient; for example,
        // (200,150,50) becomes (80,60,20). Pure black would stay black, so it gets a fixed grey
        // (100,100,100) instead. The bottom colour is always opaque.
        if ((red != 0) || (green != 0) || (blue != 0))
        {
            redSat = (int)(red*0.4);
            greenSat = (int)(green*0.4);
            blueSat = (int)(blue*0.4);
        }

        int satColor = Color.rgb(redSat, greenSat, blueSat);

        GradientDrawable backgroundGradient =
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {color,satColor});

        RenraRenApplication.setViewBackgroundDrawable(view, backgroundGradient);
    }

    /**
     * NaN, zero and negative values show the "-- h -- m" placeholder. Hours are not wrapped into
     * days; for example, 1500 minutes gives "25 h 0 m".
     */
    public static String convertMinutesToTextStringForTimeToSis(double minutes, Context context)
    {
        String TimeToSisText = "-- " + context.getString(R.string.hour_abbreviation) + " -- " +
                context.getString(R.string.minute_abbreviation);
        if(!Double.isNaN(minutes) && minutes > 0.0)
        {
            // Hours are the whole hours in the value and minutes the floored remainder. 90.7
            // minutes gives 1 and 30, shown with the localized hour and minute abbreviations.
            int hours = (int) Math.floor(minutes / 60.0);

            int mins = (int) Math.floor(minutes % 60.0);

            // The "#,##0" pattern groups digits with the default locale's separator, so 1500 hours
            // prints as "1,500" in an English locale.
            DecimalFormat decfor = new DecimalFormat("#,##0");

            TimeToSisText = decfor.format(hours) + " " +context.getString(R.string.hour_abbreviation) + " " +
                    decfor.format(mins) + " " + context.getString(R.string.minute_abbreviation);
        }

        return TimeToSisText;
    }

    /**
     * Splits the value into days, hours and minutes. For example, 1530.9 minutes gives "1 d 1 h 30
     * m". The day part is omitted when it is zero, and fractional minutes are floored.
     */
    public static String convertMinutesToTextString(double minutes, Context context)
    {
        String TimeToSisText =
                "-- "+context.getString(R.string.hour_abbreviation)+" -- "+
                        context.getString(R.string.minute_abbreviation);

        if(!Double.isNaN(minutes)&&minutes>0.0)
        {
            int days = (int)Math.floor(minutes/(24.0*60.0));
            minutes = minutes - (days*24.0*60.0);
            int hours = (int)Math.floor(minutes/60.0);
            minutes = minutes - (hours*60.0);
            int mins = (int)Math.floor(minutes);

            // Grouping separators follow the default locale.
            DecimalFormat decfor = new DecimalFormat("#,##0");

            TimeToSisText =
                    (days>0?decfor.format(days)+" "+context.getString(R.string.day_abbreviation)+" ":"")+
                            decfor.format(hours)+" "+
                            context.getString(R.string.hour_abbreviation)+" "+
                            decfor.format(mins)+" "+
                            context.getString(R.string.minute_abbreviation);
        }

        return TimeToSisText;
    }

    public String localizedCommandErrorText(String addString, int commandErrorCode)
    {
        // addString must not be null for any code: the Scanner is built before the switch, and new
        // Scanner(null) throws NullPointerException.
        String errorText = "";
        // Every run of non-digits is a delimiter, so the first group of digits in addString
        // becomes the integer. For example, "wait 30 s" yields 30. A minus sign is dropped, and
        // digits too large for an int make hasNextInt false.
        Scanner sc = new Scanner(addString).useDelimiter("[^0-9]+");
        // Codes other than 0 to 8 return an empty string.
        switch (commandErrorCode)
        {
            case 0:
                errorText = getString(R.string.kNoError);
                break;
            case 1:
                errorText = getString(R.string.kNoNewReading);
                break;
            case 2:
                errorText = getString(R.string.kUnitPoweredOff);
                break;
            case 3:
                errorText = getString(R.string.kNoCommands);
                break;
            case 4:
                // The wait time is passed as a format argument only when addString contains a
                // number; otherwise the unformatted string is used.
                if (sc.hasNextInt())
                {
                    errorText = getString(R.string.kPleaseWaitAndTryAgain, sc.nextInt());
                } else
                {
                    errorText = getString(R.string.kPleaseWaitAndTryAgain);
                }
                break;
            case 5:
                errorText = getString(R.string.control_not_allowed_title);
                break;
            case 6:
                errorText = getString(R.string.method_not_supported_title);
                break;
            case 7:
                errorText = getString(R.string.invalid_token_title);
                break;
            case 8:
                errorText = getString(R.string.unit_unavailable_title);
                break;
        }

        return errorText;
    }

    /**
     * Only Arabic is treated as right-to-left.
     */
    public static boolean usesRightToLeftLayout()
    {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    public static String getSemanticStringForDate(Context context, Date date,
                                                  DateFormat dateFormatter)
    {
        // All the calendars use the formatter's time zone. The today, yesterday and tomorrow
        // calendars start from the current time, so only their year and day-of-year are compared.
        Calendar dateToFormatCalendar = Calendar.getInstance();
        dateToFormatCalendar.setTimeZone(dateFormatter.getTimeZone());
        dateToFormatCalendar.setTime(date);

        Calendar todaysDateCalendar = Calendar.getInstance();
        todaysDateCalendar.setTimeZone(dateFormatter.getTimeZone());

        Calendar yesterdaysDateCalendar = Calendar.getInstance();
        yesterdaysDateCalendar.setTimeZone(dateFormatter.getTimeZone());
        // Calendar.add carries over month and year boundaries. On 1 January, yesterday is 31
        // December of the previous year and still matches by year and day-of-year.
        yesterdaysDateCalendar.add(Calendar.DAY_OF_YEAR, -1);

        Calendar tomorrowsDateCalendar = Calendar.getInstance();
        tomorrowsDateCalendar.setTimeZone(dateFormatter.getTimeZone());
        tomorrowsDateCalendar.add(Calendar.DAY_OF_YEAR, 1);

        String dateString;
        // Today, yesterday and tomorrow are matched by year and day-of-year in the formatter's
        // time zone, so the label follows that zone and not the device zone.
        if ((dateToFormatCalendar.get(Calendar.YEAR) == todaysDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        todaysDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.today_title);
        } else if ((dateToFormatCalendar.get(Calendar.YEAR) == yesterdaysDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        yesterdaysDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.yesterday_title);
        } else if ((dateToFormatCalendar.get(Calendar.YEAR) == tomorrowsDateCalendar.get(Calendar.YEAR)) &&
                (dateToFormatCalendar.get(Calendar.DAY_OF_YEAR) ==
                        tomorrowsDateCalendar.get(Calendar.DAY_OF_YEAR)))
        {
            dateString = context.getString(R.string.tomorrow_title);
        } else
        {
            // The date is truncated to its midnight so that any time on a day compares equally
            // against the midnight bounds below.
            dateToFormatCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dateToFormatCalendar.set(Calendar.MINUTE, 0);
            dateToFormatCalendar.set(Calendar.SECOND, 0);
            dateToFormatCalendar.set(Calendar.MILLISECOND, 0);

            Calendar fiveDaysAfterTomorrowCalendar = Calendar.getInstance();
            fiveDaysAfterTomorrowCalendar.setTimeZone(dateFormatter.getTimeZone());
            fiveDaysAfterTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 2);
            fiveDaysAfterTomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            fiveDaysAfterTomorrowCalendar.set(Calendar.MINUTE, 0);
            fiveDaysAfterTomorrowCalendar.set(Calendar.SECOND, 0);
            fiveDaysAfterTomorrowCalendar.set(Calendar.MILLISECOND, 0);

            Calendar sixDaysAfterTomorrowCalendar = Calendar.getInstance();
            sixDaysAfterTomorrowCalendar.setTimeZone(dateFormatter.getTimeZone());
            sixDaysAfterTomorrowCalendar.add(Calendar.DAY_OF_YEAR, 6);
            sixDaysAfterTomorrowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            sixDaysAfterTomorrowCalendar.set(Calendar.MINUTE, 0);
            sixDaysAfterTomorrowCalendar.set(Calendar.SECOND, 0);
            sixDaysAfterTomorrowCalendar.set(Calendar.MILLISECOND, 0);

            // Both bounds are local midnights, today + 2 days and today + 6 days, despite the
            // variable names. A date whose midnight falls in that span, inclusive, is shown as a
            // weekday name. Earlier past dates and later dates use dateFormatter.
            if (dateToFormatCalendar.getTimeInMillis() >= fiveDaysAfterTomorrowCalendar.getTimeInMillis() &&
                    dateToFormatCalendar.getTimeInMillis() <= sixDaysAfterTomorrowCalendar.getTimeInMillis())
            {
                // Example: if today is Monday, Tuesday is labelled tomorrow, Wednesday to Sunday
                // get weekday names in the default locale, and next Monday, seven days out, goes
                // to dateFormatter.
                SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.getDefault());
                dayFormatter.setTimeZone(dateFormatter.getTimeZone());
                dateString = dayFormatter.format(date);
            } else
            {
                // Past dates before yesterday, and dates more than six days ahead, are formatted
                // here.
                dateString = dateFormatter.format(date);
            }
        }

        return dateString;
    }

    /**
     * Metric pressure here is bar, not kPa. For example, 50 psi * 0.06895 ≈ 3.45 bar.
     */
    public static double convertPressureForCurrentUnitSystem(double pressure,
                                                             boolean useMetricUnits)
    {
        double newPressure = pressure;
        if (useMetricUnits)
        {
            newPressure = RenraRenApplication.convertValue(pressure,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_PSI,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_BAR);
        }

        return newPressure;
    }

    /**
     * Metric values are shown in cubic metres with up to three decimals, and gallons with up to
     * two. Trailing zeros are dropped; for example, 1000 gal gives "3.785".
     */
    public static String getMetricConvertedValuePanelFlow(double value, boolean metric)
    {
        DecimalFormat decformat = new DecimalFormat("#.###");
        DecimalFormat decformat2 = new DecimalFormat("#.##");

        if(metric)
        {
            return decformat.format(convertValue(value,
                    englishUnitType.ENGLISH_UNIT_GALLON, metricUnitType.METRIC_UNIT_CUBIC_METER));
        }else
        {
            return decformat2.format(value);
        }
    }

    /**
     * Metric volume here is cubic metres. For example, 1000 gal gives 3.78541 m³.
     */
    public static double convertVolumeForCurrentUnitSystem(double volume,
                                                           boolean useMetricUnits)
    {
        double newVolume = volume;
        if (useMetricUnits)
        {
            newVolume = RenraRenApplication.convertValue(volume,
                    RenraRenApplication.englishUnitType.ENGLISH_UNIT_GALLON,
                    RenraRenApplication.metricUnitType.METRIC_UNIT_CUBIC_METER);
        }

        return newVolume;
    }
    /**
     * How a load-control override was set. assignLoadControlOverrideType decodes the lowercase
     * text for it.
     */
    public enum loadControlOverrideType
    {
        OVERRIDE_MANUAL,
        OVERRIDE_COMMAND,
        OVERRIDE_PANEL;

        /**
         * Matching is exact and case-sensitive. Any string other than "manual" or "panel",
         * including "Manual" or an empty string, becomes OVERRIDE_COMMAND. A null argument throws
         * NullPointerException.
         */
        public static loadControlOverrideType assignLoadControlOverrideType(String overrideType)
        {
            if (overrideType.equals("manual"))
            {
                return OVERRIDE_MANUAL;
            }
            else if (overrideType.equals("panel"))
            {
                return OVERRIDE_PANEL;
            }
            else
            {
                return OVERRIDE_COMMAND;
            }
        }

        /**
         * This overload takes a Context for localized text. It does not override
         * Object.toString(), so a plain toString() still yields the constant name.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case OVERRIDE_MANUAL: return context.getString(R.string.manual_override_title);
                case OVERRIDE_COMMAND: return context.getString(R.string.command_override_title);
                case OVERRIDE_PANEL: return context.getString(R.string.panel_override_title);
                // The switch already covers every constant. The default branch lets the method end
                // in a return on every path.
                default: return context.getString(R.string.manual_override_title);
            }
        }
    }

    public enum climateType
    {
        CLIMATE_SUNNY_DAY,
        CLIMATE_PARTLY_CLOUDY_DAY,
        CLIMATE_CLOUDY_DAY,
        CLIMATE_CLEAR_NIGHT,
        CLIMATE_PARTLY_CLOUDY_NIGHT,
        CLIMATE_CLOUDY_NIGHT,
        CLIMATE_WINDY,
        CLIMATE_RAINY,
        CLIMATE_SNOWY;

        /**
         * Codes 0 to 8 follow declaration order. Any other value, negative ones included, falls
         * back to CLIMATE_SUNNY_DAY, so an unknown code shows the sunny-day image rather than
         * failing.
         */
        public static climateType assignClimateType(int climate)
        {
            switch (climate)
            {
                case 0: return CLIMATE_SUNNY_DAY;
                case 1: return CLIMATE_PARTLY_CLOUDY_DAY;
                case 2: return CLIMATE_CLOUDY_DAY;
                case 3: return CLIMATE_CLEAR_NIGHT;
                case 4: return CLIMATE_PARTLY_CLOUDY_NIGHT;
                case 5: return CLIMATE_CLOUDY_NIGHT;
                case 6: return CLIMATE_WINDY;
                case 7: return CLIMATE_RAINY;
                case 8: return CLIMATE_SNOWY;
                default: return CLIMATE_SUNNY_DAY;
            }
        }

        /**
         * Each climate maps to one drawable, with sunny day as the fallback image.
         */
        public int getImageResource()
        {
            switch (this)
            {
                case CLIMATE_SUNNY_DAY: return R.drawable.sunny_day;
                case CLIMATE_PARTLY_CLOUDY_DAY: return R.drawable.partly_cloudy_day;
                case CLIMATE_CLOUDY_DAY: return R.drawable.cloudy_day;
                case CLIMATE_CLEAR_NIGHT: return R.drawable.clear_night;
                case CLIMATE_PARTLY_CLOUDY_NIGHT: return R.drawable.partly_cloudy_night;
                case CLIMATE_CLOUDY_NIGHT: return R.drawable.cloudy_night;
                case CLIMATE_WINDY: return R.drawable.windy;
                case CLIMATE_RAINY: return R.drawable.rainy;
                case CLIMATE_SNOWY: return R.drawable.snowy;
                default: return R.drawable.sunny_day;
            }
        }
    }

    public enum weekdays
    {
        WEEKDAY_SUNDAY,
        WEEKDAY_MONDAY,
        WEEKDAY_TUESDAY,
        WEEKDAY_WEDNESDAY,
        WEEKDAY_THURSDAY,
        WEEKDAY_FRIDAY,
        WEEKDAY_SATURDAY;

        /**
         * Each day is a distinct bit equal to 1 << ordinal(), so days can be OR-ed into one mask.
         * Monday, Wednesday and Friday give 2 + 8 + 32 = 42. Reordering the constants would leave
         * these codes as they are but break that relation.
         */
        public int toInt()
        {
            switch (this)
            {
                case WEEKDAY_SUNDAY: return 1;
                case WEEKDAY_MONDAY: return 2;
                case WEEKDAY_TUESDAY: return 4;
                case WEEKDAY_WEDNESDAY: return 8;
                case WEEKDAY_THURSDAY: return 16;
                case WEEKDAY_FRIDAY: return 32;
                case WEEKDAY_SATURDAY: return 64;
                default: return 0;
            }
        }

        /**
         * This is a localized overload. A plain toString() still returns the constant name, such
         * as WEEKDAY_SUNDAY.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case WEEKDAY_SUNDAY: return context.getString(R.string.sunday_title);
                case WEEKDAY_MONDAY: return context.getString(R.string.monday_title);
                case WEEKDAY_TUESDAY: return context.getString(R.string.tuesday_title);
                case WEEKDAY_WEDNESDAY: return context.getString(R.string.wednesday_title);
                case WEEKDAY_THURSDAY: return context.getString(R.string.thursday_title);
                case WEEKDAY_FRIDAY: return context.getString(R.string.friday_title);
                case WEEKDAY_SATURDAY: return context.getString(R.string.saturday_title);
                default: return context.getString(R.string.sunday_title);
            }
        }
    }

    /**
     * These constants carry no explicit codes, so inserting or reordering them changes their
     * ordinal() and values() positions.
     */
    public enum pendingCommandType
    {
        PC_START_NOW,
        PC_STOP_NOW,
        PC_WAIT_FOR_PRESSURE_OFF,
        PC_WAIT_FOR_PRESSURE_ON,
        PC_PUMP_DRY,
        PC_PUMP_WET,
        PC_RELAY_OFF,
        PC_RELAY_ON,
        PC_LINKED_RELAY_MANUAL,
        PC_LINKED_RELAY_AUTO_OFF,
        PC_LINKED_RELAY_FULL_AUTO,
        PC_STOP_IN_SLOT_OFF,
        PC_STOP_IN_SLOT_ON,
        PC_STOP_IN_SLOT_ANGLE,
        PC_DUAL_SIS_OFF,
        PC_DUAL_SIS_ON,
        PC_DUAL_SIS_ANGLE,
        PC_DUAL_SIS_ANGLE_2,
        PC_STOP_IN_SLOT_FREQUENCY_ONCE,
        PC_STOP_IN_SLOT_FREQUENCY_ALWAYS,
        PC_STOP_AT_DIR_OFF,
        PC_STOP_AT_DIR_ONCE,
        PC_STOP_AT_DIR_ALWAYS,
        PC_DIRECTION_FORWARD,
        PC_DIRECTION_REVERSE,
        PC_DIRECTION_CHANGE,
        PC_AUTO_REVERSE,
        PC_FORWARD_ANGLE,
        PC_REVERSE_ANGLE,
        PC_CRUISE_CONTROL_OFF,
        PC_CRUISE_CONTROL_ON,
        PC_CRUISE_CONTROL_HOURS,
        PC_SPEED_PANEL,
        PC_FLAT_RATE,
        PC_FLAT_RATE_DIRECTION,
        PC_FLAT_RATE_FWD,
        PC_FLAT_RATE_REV,
        PC_FLAT_SPEED,
        PC_FLAT_SPEED_FWD,
        PC_FLAT_SPEED_REV,
        PC_SPEED_TABLE,
        PC_ENDGUN_OFF,
        PC_ENDGUN_ON,
        PC_ENDGUN_TABLE,
        PC_ENDGUN_2_OFF,
        PC_ENDGUN_2_ON,
        PC_ENDGUN_2_TABLE,
        PC_ENDGUN_3_OFF,
        PC_ENDGUN_3_ON,
        PC_ENDGUN_3_TABLE,
        PC_ENDGUN_4_OFF,
        PC_ENDGUN_4_ON,
        PC_ENDGUN_4_TABLE,
        PC_AUX_RELAY_1_TABLE_OFF,
        PC_AUX_RELAY_1_TABLE_ON,
        PC_AUX_RELAY_1_TABLE,
        PC_AUX_RELAY_2_TABLE_OFF,
        PC_AUX_RELAY_2_TABLE_ON,
        PC_AUX_RELAY_2_TABLE,
        PC_FORWARD_AUX_OFF,
        PC_FORWARD_AUX_ON,
        PC_REVERSE_AUX_OFF,
        PC_REVERSE_AUX_ON,
        PC_ARAS_OFF,
        PC_ARAS_ON,
        PC_ARAS_REVERSE,
        PC_ARAS_STOP,
        PC_AUTO_RESTART_OFF,
        PC_AUTO_RESTART_ON,
        PC_AUTO_RESTART_WFP_OFF,
        PC_AUTO_RESTART_WFP_ON,
        PC_FORWARD_ARAS_STOP,
        PC_FORWARD_ARAS_REVERSE,
        PC_FORWARD_ARAS_BY_SWITCH,
        PC_FORWARD_ARAS_BY_ANGLE,
        PC_FORWARD_ARAS_ANGLE,
        PC_REVERSE_ARAS_STOP,
        PC_REVERSE_ARAS_REVERSE,
        PC_REVERSE_ARAS_BY_SWITCH,
        PC_REVERSE_ARAS_BY_ANGLE,
        PC_REVERSE_ARAS_ANGLE,
        PC_VFD_FREQUENCY,
        PC_VFD_FLOW_RATE,
        PC_VFD_TABLE,
        PC_VRI_IS_SEND_THEN_ENABLE,
        PC_VRI_IS_SEND,
        PC_VRI_IS_ENABLE,
        PC_VRI_IS_DISABLE,
        PC_VRI_IS_DELETE,
        PC_SYSTEM_MODE_AUTOMATIC,
        PC_SYSTEM_MODE_MANUAL,
        PC_SET_POINT_PRESSURE,
        PC_SET_POINT_SPEED
    }

    public enum pumpNeedleAngle
    {
        pumpNeedleAngleOff,
        pumpNeedleAngleLow,
        pumpNeedleAngleNominalOk,
        pumpNeedleAngleNominalLeft,
        pumpNeedleAngleNominalRight,
        pumpNeedleAngleHigh;

        /**
         * Needle angles are in degrees, with 0 meaning nominal and ok. Values do not rise in
         * declaration order: NominalLeft (-25) is declared after NominalOk (0). Off and the
         * default both point at -90.
         */
        public double toDouble()
        {
            switch (this)
            {
                case pumpNeedleAngleOff: return -90.0;
                case pumpNeedleAngleLow: return -60.0;
                case pumpNeedleAngleNominalOk: return 0.0;
                case pumpNeedleAngleNominalLeft: return -25.0;
                case pumpNeedleAngleNominalRight: return 25.0;
                case pumpNeedleAngleHigh: return 60.0;
                default: return -90.0;
            }
        }
    }

    public enum cardinalDirection
    {
        CARDINAL_DIRECTION_NONE,
        CARDINAL_DIRECTION_NORTH,
        CARDINAL_DIRECTION_EAST,
        CARDINAL_DIRECTION_SOUTH,
        CARDINAL_DIRECTION_WEST;

        /**
         * Angles count counterclockwise from east: 0 east, 90 north, 180 west, 270 south. Only
         * these exact values match, so 45, 360 or -90 give CARDINAL_DIRECTION_NONE.
         */
        public static cardinalDirection setDirection(int direction)
        {
            switch (direction)
            {
                case 0: return CARDINAL_DIRECTION_EAST;
                case 90: return CARDINAL_DIRECTION_NORTH;
                case 180: return CARDINAL_DIRECTION_WEST;
                case 270: return CARDINAL_DIRECTION_SOUTH;
                default: return CARDINAL_DIRECTION_NONE;
            }
        }

        /**
         * NONE maps to -1, which setDirection() maps back to NONE, so every constant survives a
         * round trip through its int.
         */
        public int toInt()
        {
            switch (this)
            {
                case CARDINAL_DIRECTION_EAST: return 0;
                case CARDINAL_DIRECTION_NORTH: return 90;
                case CARDINAL_DIRECTION_WEST: return 180;
                case CARDINAL_DIRECTION_SOUTH: return 270;
                default: return -1;
            }
        }
    }

    public enum dateRangeType
    {
        DATE_RANGE_DAY,
        DATE_RANGE_2_DAY,
        DATE_RANGE_WEEK,
        DATE_RANGE_MONTH,
        DATE_RANGE_OTHER;

        /**
         * Codes are not in declaration order: 2_DAY is 4 and WEEK is 2, so ordinal() cannot stand
         * in for the code. Any unknown code, including 0, gives DATE_RANGE_OTHER, which toInt()
         * turns back into 0, so the round trip holds.
         */
        public static dateRangeType setType(int type)
        {
            switch (type)
            {
                case 1: return DATE_RANGE_DAY;
                case 2: return DATE_RANGE_WEEK;
                case 3: return DATE_RANGE_MONTH;
                case 4: return DATE_RANGE_2_DAY;
                default: return DATE_RANGE_OTHER;
            }
        }

        /**
         * The codes returned here must stay in step with setType() above. Changing one side alone
         * breaks the round trip.
         */
        public int toInt()
        {
            switch (this)
            {
                case DATE_RANGE_DAY: return 1;
                case DATE_RANGE_WEEK: return 2;
                case DATE_RANGE_MONTH: return 3;
                case DATE_RANGE_2_DAY: return 4;
                default: return 0;
            }
        }
    }

    public enum dataPlotType
    {
        DATAPLOT_LINE,
        DATAPLOT_BAR,
        DATAPLOT_CUMULATIVE_CHANGE_BAR,
        DATAPLOT_VERTICAL_DISPERSION;

        /**
         * Codes match declaration order. An unknown code falls back to DATAPLOT_LINE, whose code
         * is 0, so the round trip is lossy for bad input.
         */
        public static dataPlotType setType(int type)
        {
            switch (type)
            {
                case 0: return DATAPLOT_LINE;
                case 1: return DATAPLOT_BAR;
                case 2: return DATAPLOT_CUMULATIVE_CHANGE_BAR;
                case 3: return DATAPLOT_VERTICAL_DISPERSION;
                default: return DATAPLOT_LINE;
            }
        }

        /**
         * The codes returned here must stay in step with setType() above.
         */
        public int toInt()
        {
            switch (this)
            {
                case DATAPLOT_LINE: return 0;
                case DATAPLOT_BAR: return 1;
                case DATAPLOT_CUMULATIVE_CHANGE_BAR: return 2;
                case DATAPLOT_VERTICAL_DISPERSION: return 3;
                default: return 0;
            }
        }
    }

    /**
     * A unit's service level. The numeric service code of a reading follows declaration order, and
     * an unknown code gives BASIC.
     */
    public enum serviceType
    {
        BASIC,
        ENHANCED,
        PRO,
        LITE,
        MONITOR;

        public static serviceType setType(int type)
        {
            switch (type)
            {
                case 1: return ENHANCED;
                case 2: return PRO;
                case 3: return LITE;
                case 4: return MONITOR;
                default: return BASIC;
            }
        }

        /**
         * BASIC has no case of its own and gets the basic title through the default branch.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case ENHANCED: return context.getString(R.string.enhanced_title);
                case PRO: return context.getString(R.string.pro_title);
                case LITE: return context.getString(R.string.lite_title);
                case MONITOR: return context.getString(R.string.monitor_title);
                default: return context.getString(R.string.basic_title);
            }
        }
    }

    /**
     * Kinds of data group. No code mapping is defined, so a value is identified only by its
     * constant.
     */
    public enum dataGroupType
    {
        DATAGROUP_SENSORS,
        DATAGROUP_SOIL_SENSORS,
        DATAGROUP_GRAIN_BIN
    }

    /**
     * Line kinds within a data group. Like dataGroupType there is no numeric mapping, so
     * reordering the constants changes their ordinals.
     */
    public enum dataLineType
    {
        DATALINE_TIME,
        DATALINE_BAR_TIME,
        DATALINE_SOIL_SENSOR,
        DATALINE_SOIL_SENSOR_TEMP,
        DATALINE_FULL,
        DATALINE_STRESS,
        DATALINE_REFILL,
        DATALINE_SUM,
        DATALINE_AVERAGE,
        DATALINE_BATTERY,
        DATALINE_SIGNAL,
        DATALINE_PREV_DAY_ET,
        DATALINE_OTHER,
        DataLineAnalogSensor1,
        DataLineAnalogSensor2,
        DataLinePKTriggerSensor1,
        DataLinePKTriggerSensor2
    }

    public enum soilProbeMeasurementType
    {
        SOIL_PROBE_MEASUREMENT_VWC,
        SOIL_PROBE_MEASUREMENT_TEMP,
        SOIL_PROBE_MEASUREMENT_VIC,
        SOIL_PROBE_MEASUREMENT_SEC,
        SOIL_PROBE_MEASUREMENT_SWT,
        SOIL_PROBE_MEASUREMENT_DP;

        /**
         * One preference, "usesMetricUnits" (false when unset), picks metric or English units for
         * every measurement, not just temperature. The result is title + "(" + unit + ")" with no
         * space before the parenthesis, so VWC in metric reads as its title followed by "(%)".
         */
        public String toString(Context context)
        {
            String measurementTitle = "";
            String unitTitle = "";
            // The preference is read on every call, so a change shows up in the next label with no
            // cache to clear.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean usesMetricForSoilTempUnit = preferences.getBoolean("usesMetricUnits", false);
            switch (this)
            {
                case SOIL_PROBE_MEASUREMENT_VWC:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_TEMP:
                {
                    measurementTitle = measurementType.MEASUREMENT_TEMPERATURE.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_FAHRENHEIT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_CELSIUS.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_VIC:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_ION_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_SEC:
                {
                    measurementTitle = measurementType.MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_DSPM.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_DSPM.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_SWT:
                {
                    measurementTitle = measurementType.MEASUREMENT_SOIL_WATER_TENSION.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_CENTIBAR.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_CENTIBAR.toString(context);
                    }
                    break;
                }
                case SOIL_PROBE_MEASUREMENT_DP:
                {
                    // Dielectric permittivity returns the bare title, with no unit and no
                    // parentheses.
                    return measurementType.MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY.toString(context);
                }
                default:
                {
                    measurementTitle = measurementType.MEASUREMENT_VOLUMETRIC_WATER_CONTENT.toString(context);
                    unitTitle = englishUnitType.ENGLISH_UNIT_PERCENT.toString(context);
                    if (usesMetricForSoilTempUnit)
                    {
                        unitTitle = metricUnitType.METRIC_UNIT_PERCENT.toString(context);
                    }
                    break;
                }
            }
            // The trim() removes the leading space that most metricUnitType strings carry, so the
            // unit sits flush inside the parentheses.
            return  measurementTitle + "(" + unitTitle.trim() + ")";
        }
    }

    /**
     * Metric units used by convertValue and as display suffixes. Several, such as METRIC_UNIT_MPS,
     * METRIC_UNIT_VOLT and METRIC_UNIT_HERTZ, have no case in convertValue, so values given with
     * them come back unchanged.
     */
    public enum metricUnitType
    {
        METRIC_UNIT_NONE,
        METRIC_UNIT_KPA,
        METRIC_UNIT_CELSIUS,
        METRIC_UNIT_PERCENT,
        METRIC_UNIT_DEGREE,
        METRIC_UNIT_CENTIBAR,
        METRIC_UNIT_WPM2,
        METRIC_UNIT_LITER,
        METRIC_UNIT_CUBIC_METER,
        METRIC_UNIT_LPM,
        METRIC_UNIT_CUBIC_METERS_PER_HOUR,
        METRIC_UNIT_CUBIC_METERS_PER_MINUTE,
        METRIC_UNIT_MPS,
        METRIC_UNIT_KPH,
        METRIC_UNIT_METER,
        METRIC_UNIT_CENTIMETER,
        METRIC_UNIT_MILLIMETER,
        METRIC_UNIT_DSPM,
        METRIC_UNIT_VOLT,
        METRIC_UNIT_BAR,
        METRIC_UNIT_MILLIMETERS_PER_MINUTE,
        METRIC_UNIT_CENTIMETERS_PER_MINUTE,
        METRIC_UNIT_HECTARE_MILLIMETERS,
        METRIC_UNIT_AMPERE,
        METRIC_UNIT_MILLIAMPERE,
        METRIC_UNIT_GDD_CELSIUS,
        METRIC_UNIT_SECOND,
        METRIC_UNIT_MINUTE,
        METRIC_UNIT_HERTZ,
        METRIC_UNIT_DPM;

        /**
         * Word abbreviations start with a space so the result can be appended straight after a
         * number. Celsius, percent and the degree sign have no space and attach directly. NONE and
         * the default give an empty string.
         */
        public String toString(Context context)
        {
            switch (this)
            {
                case METRIC_UNIT_NONE: return "";
                case METRIC_UNIT_KPA: return " " + context.getString(R.string.kiloPascals_abbreviation);
                case METRIC_UNIT_CELSIUS: return context.getString(R.string.celsius_abbreviation);
                case METRIC_UNIT_PERCENT: return "%";
                case METRIC_UNIT_DEGREE: return "\u00B0";
                case METRIC_UNIT_CENTIBAR: return " " + context.getString(R.string.centibar_abbreviation);
                case METRIC_UNIT_WPM2: return " " + context.getString(R.string.watts_per_square_meter_abbreviation);
                case METRIC_UNIT_LITER: return " " + context.getString(R.string.liter_abbreviation);
                case METRIC_UNIT_CUBIC_METER: return " " + context.getString(R.string.cubic_meters_abbreviation);
                case METRIC_UNIT_LPM: return " " + context.getString(R.string.liters_per_minute_abbreviation);
                case METRIC_UNIT_CUBIC_METERS_PER_HOUR: return " " + context.getString(R.string.cubic_meters_per_hour_abbreviation);
                case METRIC_UNIT_CUBIC_METERS_PER_MINUTE: return " " + context.getString(R.string.cubic_meters_per_minute_abbreviation);
                case METRIC_UNIT_MPS: return " " + context.getString(R.string.meters_per_second_abbreviation);
                case METRIC_UNIT_KPH: return " " + context.getString(R.string.kilometers_per_hour_abbreviation);
                case METRIC_UNIT_METER: return " " + context.getString(R.string.meters_abbreviation);
                case METRIC_UNIT_CENTIMETER: return " " + context.getString(R.string.centimeter_abbreviation);
                case METRIC_UNIT_MILLIMETER: return " " + context.getString(R.string.millimeter_abbreviation);
                case METRIC_UNIT_DSPM: return " " + context.getString(R.string.deciSiemens_per_meter_abbreviation);
                case METRIC_UNIT_VOLT: return " " + context.getString(R.string.volts_abbreviation);
                case METRIC_UNIT_BAR: return " " + context.getString(R.string.bar_abbreviation);
                case METRIC_UNIT_MILLIMETERS_PER_MINUTE: return " " + context.getString(R.string.millimeters_per_minute_abbreviation);
                case METRIC_UNIT_CENTIMETERS_PER_MINUTE: return " " + context.getString(R.string.centimeters_per_minute_abbreviation);
                // Hectare-millimetres reuse the millimetre abbreviation after a value; only
                // toTitle gives them a title of their own.
                case METRIC_UNIT_HECTARE_MILLIMETERS: return " " + context.getString(R.string.millimeter_abbreviation);
                case METRIC_UNIT_AMPERE: return " " + context.getString(R.string.ampere_abbreviation);
                case METRIC_UNIT_MILLIAMPERE: return " " + context.getString(R.string.milliampere_abbreviation);
                case METRIC_UNIT_SECOND: return " " + context.getString(R.string.second_abbreviation);
                case METRIC_UNIT_MINUTE: return " " + context.getString(R.string.minute_abbreviation);
                case METRIC_UNIT_HERTZ: return " " + context.getString(R.string.hertz_abbreviation);
                case METRIC_UNIT_DPM: return " " + context.getString(R.string.dpm);
                default: return "";
            }
        }

        /**
         * Only volume, flow and length units have a dedicated title. Every other unit falls back
         * to toString(), so its title may begin with a space or be empty.
         */
        public String toTitle(Context context)
        {
            switch (this)
            {
                case METRIC_UNIT_LITER: return context.getString(R.string.liter_title);
                case METRIC_UNIT_CUBIC_METER: return context.getString(R.string.cubic_meter_title);
                case METRIC_UNIT_LPM: return context.getString(R.string.liters_per_minute_title);
                case METRIC_UNIT_CUBIC_METERS_PER_HOUR: return context.getString(R.string.cubic_meters_per_hour_title);
                case METRIC_UNIT_CUBIC_METERS_PER_MINUTE: return context.getString(R.string.cubic_meters_per_minute_title);
                case METRIC_UNIT_METER: return context.getString(R.string.meters_title);
                case METRIC_UNIT_MILLIMETER: return context.getString(R.string.millimeter_title);
                case METRIC_UNIT_HECTARE_MILLIMETERS: return context.getString(R.string.hectare_millimeters_title);
                default: return toString(context);
            }
        }
    }

    /**
     * Unit suffixes and titles for English-system values. The toString(Context) methods in these
     * enums are overloads, not overrides, so a plain toString() still returns the constant name,
     * such as "ENGLISH_UNIT_PSI".
     */
    public enum englishUnitType { ENGLISH_UNIT_NONE, ENGLISH_UNIT_PSI, ENGLISH_UNIT_FAHRENHEIT, ENGLISH_UNIT_PERCENT, ENGLISH_UNIT_DEGREE, ENGLISH_UNIT_CENTIBAR, ENGLISH_UNIT_WPM2, ENGLISH_UNIT_DSPM, ENGLISH_UNIT_GALLON, ENGLISH_UNIT_GPH, ENGLISH_UNIT_GPM, ENGLISH_UNIT_MPH, ENGLISH_UNIT_INCH, ENGLISH_UNIT_FEET, ENGLISH_UNIT_VOLT, ENGLISH_UNIT_IPM, ENGLISH_UNIT_ACRE_INCHES, ENGLISH_UNIT_AMPERE, ENGLISH_UNIT_MILLIAMPERE, ENGLISH_UNIT_GDD_FAHRENHEIT, ENGLISH_UNIT_SECOND, ENGLISH_UNIT_MINUTE, ENGLISH_UNIT_HERTZ,ENGLISH_UNIT_DPM;
        /**
         * Returns a suffix meant to be appended straight after a number. Word units carry a
         * leading space and symbols do not, so 12 gives "12 " plus the pressure abbreviation,
         * while 45 gives "45%" and 90 gives "90°".
         */
        public String toString(Context context) {
            switch (this) {
                case ENGLISH_UNIT_PSI:
                    return " " + context.getString(R.string.pressure_abbreviation);
                case ENGLISH_UNIT_FAHRENHEIT:
                    return context.getString(R.string.fahrenheit_abbreviation);
                case ENGLISH_UNIT_PERCENT:
                    return "%";
                case ENGLISH_UNIT_DEGREE:
                    return "\u00B0";
                case ENGLISH_UNIT_CENTIBAR:
                    return " " + context.getString(R.string.centibar_abbreviation);
                case ENGLISH_UNIT_WPM2:
                    return " " + context.getString(R.string.watts_per_square_meter_abbreviation);
                case ENGLISH_UNIT_DSPM:
                    return " " + context.getString(R.string.deciSiemens_per_meter_abbreviation);
                case ENGLISH_UNIT_GALLON:
                    return " " + context.getString(R.string.gallon_abbreviation);
                case ENGLISH_UNIT_GPH:
                    return " " + context.getString(R.string.gallons_per_hour_abbreviation);
                case ENGLISH_UNIT_GPM:
                    return " " + context.getString(R.string.gallons_per_minute_abbreviation);
                case ENGLISH_UNIT_MPH:
                    return " " + context.getString(R.string.miles_per_hour_abbreviation);
                case ENGLISH_UNIT_INCH:
                    return " " + context.getString(R.string.inch_abbreviation);
                case ENGLISH_UNIT_FEET:
                    return " " + context.getString(R.string.feet_abbreviation);
                case ENGLISH_UNIT_VOLT:
                    return " " + context.getString(R.string.volts_abbreviation);
                case ENGLISH_UNIT_IPM:
                    return " " + context.getString(R.string.inches_per_minute_abbreviation);
                // Acre-inches share the inch suffix on values and differ only in toTitle.
                case ENGLISH_UNIT_ACRE_INCHES:
                    return " " + context.getString(R.string.inch_abbreviation);
                case ENGLISH_UNIT_AMPERE:
                    return " " + context.getString(R.string.ampere_abbreviation);
                case ENGLISH_UNIT_MILLIAMPERE:
                    return " " + context.getString(R.string.milliampere_abbreviation);
                case ENGLISH_UNIT_SECOND:
                    return " " + context.getString(R.string.second_abbreviation);
                case ENGLISH_UNIT_MINUTE:
                    return " " + context.getString(R.string.minute_abbreviation);
                case ENGLISH_UNIT_HERTZ:
                    return " " + context.getString(R.string.hertz_abbreviation);
                case ENGLISH_UNIT_DPM:
                    return " " + context.getString(R.string.dpm);

                // ENGLISH_UNIT_NONE and ENGLISH_UNIT_GDD_FAHRENHEIT land here, so their values
                // show with no suffix at all.
                default:
                    return "";
            }
        }

        /**
         * Only the volume and length units have their own titles. Every other unit falls back to
         * its suffix, which may be empty or start with a space.
         */
        public String toTitle(Context context) {
            switch(this) {
                case ENGLISH_UNIT_GALLON:
                    return context.getString(R.string.gallons_title);
                case ENGLISH_UNIT_GPM:
                    return context.getString(R.string.gallons_per_minute_title);
                case ENGLISH_UNIT_INCH:
                    return context.getString(R.string.inches_title);
                case ENGLISH_UNIT_FEET:
                    return context.getString(R.string.feet_title);
                case ENGLISH_UNIT_ACRE_INCHES:
                    return context.getString(R.string.acre_inches_title);
                default:
                    return this.toString(context);
            }
        }
    }
    /**
     * Kinds of reading. Each constant needs a case in toString(Context), and may need one in
     * getSignificantDigits, to get anything other than the default.
     */
    public enum measurementType { MEASUREMENT_NONE, MEASUREMENT_ANGLE, MEASUREMENT_PRESSURE, MEASUREMENT_TEMPERATURE, MEASUREMENT_RELATIVE_HUMIDITY, MEASUREMENT_WIND_DIRECTION, MEASUREMENT_SOIL_WATER_TENSION, MEASUREMENT_TANK_LIQUID_VOLUME, MEASUREMENT_TANK_FILL_LEVEL, MEASUREMENT_TANK_LIQUID_HEIGHT, MEASUREMENT_LEAF_WETNESS, MEASUREMENT_SOLAR_RADIATION, MEASUREMENT_VOLUMETRIC_WATER_CONTENT, MEASUREMENT_FLOW_RATE, MEASUREMENT_FLOW_TOTAL_RATE, MEASUREMENT_WIND_SPEED, MEASUREMENT_WIND_GUST, MEASUREMENT_CURRENT_RAIN, MEASUREMENT_DAY_RAIN, MEASUREMENT_WEEK_RAIN, MEASUREMENT_YTD_RAIN, MEASUREMENT_PREV_DAY_ET, MEASUREMENT_CURRENT_ET, MEASUREMENT_DAY_ET, MEASUREMENT_YTD_ET, MEASUREMENT_VOLUMETRIC_ION_CONTENT, MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY, MEASUREMENT_VOLTAGE, MEASUREMENT_SIGNAL_STRENGTH, MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY, MEASUREMENT_CURRENT, MEASUREMENT_SWITCH, MEASUREMENT_12HR_RAIN, MEASUREMENT_1HR_FLUSHES, MEASUREMENT_12HR_FLUSHES, MEASUREMENT_24HR_FLUSHES, MEASUREMENT_YTD_FLUSHES, MEASUREMENT_GROWING_DEGREE_DAYS;

        /**
         * Returns a localized display title. Any constant without a case gets the "none" title.
         */
        public String toString(Context context) {
            switch (this) {
                case MEASUREMENT_NONE:
                    return context.getString(R.string.none_title);
                case MEASUREMENT_ANGLE:
                    return context.getString(R.string.angle_title);
                case MEASUREMENT_PRESSURE:
                    return context.getString(R.string.pressure_title);
                case MEASUREMENT_TEMPERATURE:
                    return context.getString(R.string.temperature);
                case MEASUREMENT_RELATIVE_HUMIDITY:
                    return context.getString(R.string.relative_humidity_title);
                case MEASUREMENT_WIND_DIRECTION:
                    return context.getString(R.string.wind_direction_title);
                case MEASUREMENT_SOIL_WATER_TENSION:
                    return context.getString(R.string.soil_water_tension_title);
                case MEASUREMENT_TANK_LIQUID_VOLUME:
                    return context.getString(R.string.current_liquid_volume_title);
                case MEASUREMENT_TANK_FILL_LEVEL:
                    return context.getString(R.string.tank_fill_level_title);
                case MEASUREMENT_TANK_LIQUID_HEIGHT:
                    return context.getString(R.string.current_liquid_height_title);
                case MEASUREMENT_LEAF_WETNESS:
                    return context.getString(R.string.leaf_surface_wetness_title);
                case MEASUREMENT_SOLAR_RADIATION:
                    return context.getString(R.string.solar_radiation_title);
                case MEASUREMENT_VOLUMETRIC_WATER_CONTENT:
                    return context.getString(R.string.volumetric_water_content_title);
                case MEASUREMENT_FLOW_RATE:
                    return context.getString(R.string.flow_rate_title);
                case MEASUREMENT_WIND_SPEED:
                    return context.getString(R.string.wind_speed_title);
                case MEASUREMENT_WIND_GUST:
                    return context.getString(R.string.wind_gust_title);
                case MEASUREMENT_CURRENT_RAIN:
                    return context.getString(R.string.current_rain_title);
                case MEASUREMENT_DAY_RAIN:
                    return context.getString(R.string.day_rain_title);
                case MEASUREMENT_WEEK_RAIN:
                    return context.getString(R.string.week_rainfall_title);
                case MEASUREMENT_YTD_RAIN:
                    return context.getString(R.string.ytd_rainfall_title);
                case MEASUREMENT_PREV_DAY_ET:
                    return context.getString(R.string.previous_day_et_title);
                case MEASUREMENT_CURRENT_ET:
                    return context.getString(R.string.current_et_title);
                case MEASUREMENT_DAY_ET:
                    return context.getString(R.string.day_et_title);
                case MEASUREMENT_YTD_ET:
                    return context.getString(R.string.ytd_et_title);
                case MEASUREMENT_VOLUMETRIC_ION_CONTENT:
                    return context.getString(R.string.volumetric_ion_content_title);
                case MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY:
                    return context.getString(R.string.soil_electrical_conductivity_title);
                case MEASUREMENT_VOLTAGE:
                    return context.getString(R.string.voltage_title);
                case MEASUREMENT_SIGNAL_STRENGTH:
                    return context.getString(R.string.signal_strength_title);
                case MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY:return context.getString(R.string.dielectric_permittivity_title);
                case MEASUREMENT_CURRENT:
                    return context.getString(R.string.electiric_current_title);
                case MEASUREMENT_SWITCH:
                    return context.getString(R.string.switch_title);
                case MEASUREMENT_12HR_RAIN:
                    return context.getString(R.string.twelve_hr_rain_title);
                case MEASUREMENT_1HR_FLUSHES:
                    return context.getString(R.string.flushes_1hr_title);
                case MEASUREMENT_12HR_FLUSHES:
                    return context.getString(R.string.flushes_12hr_title);
                case MEASUREMENT_24HR_FLUSHES:
                    return context.getString(R.string.flushes_24hr_title);
                case MEASUREMENT_YTD_FLUSHES:
                    return context.getString(R.string.flushes_ytd_title);
                // MEASUREMENT_FLOW_TOTAL_RATE and MEASUREMENT_GROWING_DEGREE_DAYS have no case and
                // reach this branch.
                default:
                    return context.getString(R.string.none_title);
            }
        }

        /**
         * Returns 0, 1 or 2. Any constant not named in the first two groups, including ones added
         * later, gets 1 through the default branch.
         */
        public int getSignificantDigits(){
            switch (this) {
                case MEASUREMENT_NONE:
                case MEASUREMENT_ANGLE:
                case MEASUREMENT_SOIL_WATER_TENSION:
                case MEASUREMENT_SOLAR_RADIATION:
                    return 0;
                case MEASUREMENT_PRESSURE:
                case MEASUREMENT_LEAF_WETNESS:
                case MEASUREMENT_FLOW_RATE:
                case MEASUREMENT_VOLTAGE:
                case MEASUREMENT_CURRENT:
                case MEASUREMENT_12HR_RAIN:
                case MEASUREMENT_CURRENT_RAIN:
                case MEASUREMENT_DAY_RAIN:
                case MEASUREMENT_WEEK_RAIN:
                case MEASUREMENT_YTD_RAIN:
                case MEASUREMENT_PREV_DAY_ET:
                case MEASUREMENT_CURRENT_ET:
                case MEASUREMENT_DAY_ET:
                case MEASUREMENT_YTD_ET:
                    return 2;
                case MEASUREMENT_TEMPERATURE:
                case MEASUREMENT_RELATIVE_HUMIDITY:
                case MEASUREMENT_WIND_DIRECTION:
                case MEASUREMENT_TANK_LIQUID_VOLUME:
                case MEASUREMENT_TANK_FILL_LEVEL:
                case MEASUREMENT_TANK_LIQUID_HEIGHT:
                case MEASUREMENT_VOLUMETRIC_WATER_CONTENT:
                case MEASUREMENT_FLOW_TOTAL_RATE:
                case MEASUREMENT_WIND_SPEED:
                case MEASUREMENT_WIND_GUST:
                case MEASUREMENT_VOLUMETRIC_ION_CONTENT:
                case MEASUREMENT_SOIL_ELECTRICAL_CONDUCTIVITY:
                case MEASUREMENT_SIGNAL_STRENGTH:
                case MEASUREMENT_SOIL_DIELECTRIC_PERMITTIVITY:
                case MEASUREMENT_SWITCH:
                case MEASUREMENT_1HR_FLUSHES:
                case MEASUREMENT_12HR_FLUSHES:
                case MEASUREMENT_24HR_FLUSHES:
                case MEASUREMENT_YTD_FLUSHES:
                case MEASUREMENT_GROWING_DEGREE_DAYS:
                default:
                    return 1;
            }
        }
    }
    /**
     * Selects a unit system. It has no code mapping or display text of its own.
     */
    public enum measurementSystemType { MEASUREMENT_SYSTEM_NONE, MEASUREMENT_SYSTEM_ENGLISH, MEASUREMENT_SYSTEM_METRIC }

    /**
     * Device list filters. setType decodes them from the integers 0 to 9, which follow the
     * declaration order here.
     */
    public enum FilterOption{
        FILTER_OPTION_ALL_DEVICES,
        FILTER_OPTION_RUNNING,
        FILTER_OPTION_IDLE,
        FILTER_OPTION_POWERED_OFF,
        FILTER_OPTION_COMM_ERROR,
        FILTER_OPTION_SPEED_TABLE,
        FILTER_OPTION_ENDGUN_TABLE,
        FILTER_OPTION_AUX_TABLE,
        FILTER_OPTION_SENSOR,
        FILTER_OPTION_LOAD_CONTROL;

        /**
         * Each filter has its own title resource; no current constant reaches the empty default.
         */
        public String toString(Context context){
            switch(this){
                case FILTER_OPTION_ALL_DEVICES:
                    return context.getString(R.string.all_devices_title);
                case FILTER_OPTION_RUNNING:
                    return context.getString(R.string.running_title);
                case FILTER_OPTION_IDLE:
                    return context.getString(R.string.idle_title);
                case FILTER_OPTION_POWERED_OFF:
                    return context.getString(R.string.powered_off_title);
                case FILTER_OPTION_COMM_ERROR:
                    return context.getString(R.string.comm_error_title);
                case FILTER_OPTION_SPEED_TABLE:
                    return context.getString(R.string.speed_table_title);
                case FILTER_OPTION_ENDGUN_TABLE:
                    return context.getString(R.string.endgun_table_title);
                case FILTER_OPTION_AUX_TABLE:
                    return context.getString(R.string.aux_table_title);
                case FILTER_OPTION_SENSOR:
                    return context.getString(R.string.sensor_title);
                case FILTER_OPTION_LOAD_CONTROL:
                    return context.getString(R.string.load_control_title);
                default:
                    return "";
            }

        }

        /**
         * The longer description for each filter, paired one to one with the titles in
         * toString(Context).
         */
        public String getDescriptionString(Context context){
            switch(this){
                case FILTER_OPTION_ALL_DEVICES:
                    return context.getString(R.string.filter_option_all_devices_description);
                case FILTER_OPTION_RUNNING:
                    return context.getString(R.string.filter_option_running_description);
                case FILTER_OPTION_IDLE:
                    return context.getString(R.string.filter_option_idle_description);
                case FILTER_OPTION_POWERED_OFF:
                    return context.getString(R.string.filter_option_powered_off_description);
                case FILTER_OPTION_COMM_ERROR:
                    return context.getString(R.string.filter_option_comm_error);
                case FILTER_OPTION_SPEED_TABLE:
                    return context.getString(R.string.filter_option_speed_table_description);
                case FILTER_OPTION_ENDGUN_TABLE:
                    return context.getString(R.string.filter_option_endgun_table_description);
                case FILTER_OPTION_AUX_TABLE:
                    return context.getString(R.string.filter_option_aux_table_description);
                case FILTER_OPTION_SENSOR:
                    return context.getString(R.string.filter_option_sensor_description);
                case FILTER_OPTION_LOAD_CONTROL:
                    return context.getString(R.string.filter_option_load_control_description);
                default:
                    return "";
            }
        }

        /**
         * Maps a stored integer to a filter. Anything outside 0 to 9, negatives included, falls
         * back to FILTER_OPTION_ALL_DEVICES, so a bad value never yields null. A new constant
         * needs its own case here, or it can never be decoded.
         */
        public static FilterOption setType(int type){
            switch(type){
                case 0:
                    return FILTER_OPTION_ALL_DEVICES;
                case 1:
                    return FILTER_OPTION_RUNNING;
                case 2:
                    return FILTER_OPTION_IDLE;
                case 3:
                    return FILTER_OPTION_POWERED_OFF;
                case 4:
                    return FILTER_OPTION_COMM_ERROR;
                case 5:
                    return FILTER_OPTION_SPEED_TABLE;
                case 6:
                    return FILTER_OPTION_ENDGUN_TABLE;
                case 7:
                    return FILTER_OPTION_AUX_TABLE;
                case 8:
                    return FILTER_OPTION_SENSOR;
                case 9:
                    return FILTER_OPTION_LOAD_CONTROL;
                default:
                    return FILTER_OPTION_ALL_DEVICES;
            }
        }

    }

    /**
     * Soil probe models. The integer codes read by setType do not follow the declaration order, so
     * ordinal() cannot stand in for a probe code.
     */
    public enum soilProbeType {SOIL_PROBE_ACCLIMA,SOIL_PROBE_AQUACHECK, SOIL_PROBE_SENTEK, SOIL_PROBE_DECAGON_5TE, SOIL_PROBE_DECAGON_MPS2, SOIL_PROBE_DECAGON_5TM, SOIL_PROBE_HYDRASCOUT, SOIL_PROBE_CS65X, SOIL_PROBE_DECAGON_GS3, SOIL_PROBE_WATERMARK_200SSVA, SOIL_PROBE_WATERMARK_200SS, SOIL_PROBE_DECAGON_10HS, SOIL_PROBE_SPECTRUM_SM100, SOIL_PROBE_DECAGON_GS1;

        /**
         * Only codes 0 to 6, 106 and 108 map to a probe. Every other code becomes
         * SOIL_PROBE_ACCLIMA, the same result as code 0, so a caller cannot tell an unknown code
         * from a real Acclima code.
         */
        public static soilProbeType setType(int type){
            switch(type) {
                case 0:
                    return SOIL_PROBE_ACCLIMA;
                case 1:
                    return SOIL_PROBE_AQUACHECK;
                case 2:
                    return SOIL_PROBE_SENTEK;
                case 3:
                    return SOIL_PROBE_DECAGON_5TE;
                case 4:
                    return SOIL_PROBE_DECAGON_MPS2;
                case 5:
                    return SOIL_PROBE_DECAGON_5TM;
                case 6:
                    return SOIL_PROBE_HYDRASCOUT;
                // The codes skip from 6 to 106, so SOIL_PROBE_CS65X (ordinal 7) is decoded from
                // 106 and SOIL_PROBE_DECAGON_GS3 (ordinal 8) from 108.
                case 106:
                    return SOIL_PROBE_CS65X;
                case 108:
                    return SOIL_PROBE_DECAGON_GS3;
                default:
                    return SOIL_PROBE_ACCLIMA;
            }
        }
    }

    /**
     * Duty cycle lengths. Each one has two integer forms: a coded value from toInt() and a length
     * in seconds from toInt(unitType) for the listed unit types.
     */
    public enum adjustableDutyCycleType {
        DUTY_CYCLE_30_SEC,
        DUTY_CYCLE_1_MIN,
        DUTY_CYCLE_1_MIN_30_SEC,
        DUTY_CYCLE_2_MIN,
        DUTY_CYCLE_3_MIN,
        DUTY_CYCLE_4_MIN,
        DUTY_CYCLE_5_MIN,
        DUTY_CYCLE_10_MIN;

        /**
         * Accepts either form, so both toInt() and toInt(unitType) round-trip. For example, 53 and
         * 90 both give DUTY_CYCLE_1_MIN_30_SEC. A new constant needs both its coded value and its
         * seconds value added here, and neither may match an existing case.
         */
        public static adjustableDutyCycleType setType(int type){
            switch(type){
                case 23:
                case 30:
                    return DUTY_CYCLE_30_SEC;
                case 38:
                case 60:
                    return DUTY_CYCLE_1_MIN;
                case 53:
                case 90:
                    return DUTY_CYCLE_1_MIN_30_SEC;
                case 68:
                case 120:
                    return DUTY_CYCLE_2_MIN;
                case 69:
                case 180:
                    return DUTY_CYCLE_3_MIN;
                case 70:
                case 240:
                    return DUTY_CYCLE_4_MIN;
                case 71:
                case 300:
                    return DUTY_CYCLE_5_MIN;
                case 76:
                case 600:
                    return DUTY_CYCLE_10_MIN;
                // Any unrecognized value, including 0 and negatives, becomes one minute rather
                // than failing.
                default:
                    return DUTY_CYCLE_1_MIN;
            }
        }

        /**
         * Coded form of the duty cycle. These values rise with length but are not seconds.
         */
        public int toInt(){
            switch(this){
                case DUTY_CYCLE_30_SEC:
                    return 23;
                case DUTY_CYCLE_1_MIN_30_SEC:
                    return 53;
                case DUTY_CYCLE_2_MIN:
                    return 68;
                case DUTY_CYCLE_3_MIN:
                    return 69;
                case DUTY_CYCLE_4_MIN:
                    return 70;
                case DUTY_CYCLE_5_MIN:
                    return 71;
                case DUTY_CYCLE_10_MIN:
                    return 76;
                // DUTY_CYCLE_1_MIN has no case of its own and is encoded here as 38. Any constant
                // added without a case would also encode as 38 and so decode back as one minute.
                default:
                    return 38;
            }
        }

        // These unit types take the duty cycle in seconds; all others use the coded value
        public int toInt(RenraRenApplication.unitTypeNumber unitType){
            // A null unitType fails both == checks and gets the coded value. For DUTY_CYCLE_2_MIN,
            // a COMMANDER_VP_UNIT_TYPE gets 120, while any other type gets 68.
            if(unitType == RenraRenApplication.unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == RenraRenApplication.unitTypeNumber.ICON_LINK_UNIT_TYPE){
                switch(this){
                    case DUTY_CYCLE_30_SEC:
                        return 30;
                    case DUTY_CYCLE_1_MIN_30_SEC:
                        return 90;
                    case DUTY_CYCLE_2_MIN:
                        return 120;
                    case DUTY_CYCLE_3_MIN:
                        return 180;
                    case DUTY_CYCLE_4_MIN:
                        return 240;
                    case DUTY_CYCLE_5_MIN:
                        return 300;
                    case DUTY_CYCLE_10_MIN:
                        return 600;
                    // DUTY_CYCLE_1_MIN reaches this default and is sent as 60 seconds.
                    default:
                        return 60;
                }
            } else {
                return this.toInt();
            }
        }

        /**
         * Builds a display label from literal numbers and localized abbreviations, for example "1
         * " + minute + " 30 " + second. Only the abbreviations are translated, not the digits or
         * their order.
         */
        public String toString(Context context){
            switch(this){
                case DUTY_CYCLE_30_SEC:
                    return "30 " + context.getString(R.string.second_abbreviation);
                case DUTY_CYCLE_1_MIN:
                    return "1 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_1_MIN_30_SEC:
                    return "1 " + context.getString(R.string.minute_abbreviation) + " 30 " + context.getString(R.string.second_abbreviation);
                case DUTY_CYCLE_2_MIN:
                    return "2 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_3_MIN:
                    return "3 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_4_MIN:
                    return "4 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_5_MIN:
                    return "5 " + context.getString(R.string.minute_abbreviation);
                case DUTY_CYCLE_10_MIN:
                    return "10 " + context.getString(R.string.minute_abbreviation);
                default:
                    return "1 " + context.getString(R.string.minute_abbreviation);
            }
        }
    }

    /**
     * Flow meter codes run 1 to 11, each one more than the constant's ordinal. FLOW_NETAFIM is 1
     * and FLOW_MCMAG_3000 is 11. A new constant needs a case in setType, toInt and toString.
     */
    public enum flowMeterType {
        FLOW_NETAFIM, // 1
        FLOW_GF_SIGNET_DIRECT, // 2
        FLOW_MCCROMETER, // 3
        FLOW_GF_SIGNET_8550, // 4
        FLOW_SEAMETRICS, // 5
        FLOW_ENDRESS_HAUSER, FLOW_SEAMETRICS_PE102, FLOW_SIEMENS_MAG5000, FLOW_SEAMETRICS_AG2000LF, FLOW_MCCROMETER_FC100, FLOW_MCMAG_3000;
        /**
         * Maps a numeric code to a constant. 0, negative values and anything above 11 are not
         * rejected.
         */
        public static flowMeterType setType(int flowMeterType) {
            flowMeterType type;
            switch (flowMeterType) {
                case 6:
                    type=FLOW_ENDRESS_HAUSER;
                    break;
                case 7:
                    type=FLOW_SEAMETRICS_PE102;
                    break;
                case 8:
                    type = FLOW_SIEMENS_MAG5000;
                    break;
                case 9:
                    type = FLOW_SEAMETRICS_AG2000LF;
                    break;
                case 10:
                    type = FLOW_MCCROMETER_FC100;
                    break;
                case 11:
                    type = FLOW_MCMAG_3000;
                    break;
                case 5:
                    type=FLOW_SEAMETRICS;
                    break;
                case 4:
                    type=FLOW_GF_SIGNET_8550;
                    break;
                case 3:
                    type=FLOW_MCCROMETER;
                    break;
                case 2:
                    type=FLOW_GF_SIGNET_DIRECT;
                    break;
                case 1:
                    type=FLOW_NETAFIM;
                    break;
                // Unknown codes, including 0, become FLOW_NETAFIM. A round trip of 0 therefore
                // comes back as 1.
                default:
                    type=FLOW_NETAFIM;
                    break;
            }
            return type;
        }

        /**
         * Returns a fixed display label for every current constant. context is read only in the
         * default branch.
         */
        public String toString(Context context) {
            String string = null;
            switch (this) {
                case FLOW_NETAFIM:
                    string = "Netafim/Dywer";
                    break;
                case FLOW_GF_SIGNET_DIRECT:
                    string="GF Signet Direct";
                    break;
                case FLOW_MCCROMETER:
                    string="McCrometer EA-631";
                    break;
                case FLOW_GF_SIGNET_8550:
                    string="GF Signet 8550/9900";
                    break;
                case FLOW_SEAMETRICS:
                    string="SeaMetrics AG2000HF";
                    break;
                case FLOW_ENDRESS_HAUSER:
                    string="Endress Hauser";
                    break;
                case FLOW_SEAMETRICS_PE102:
                    string="SeaMetrics PE102/FT520";
                    break;
                case FLOW_SIEMENS_MAG5000:
                    string="Siemens MAG5000";
                    break;
                case FLOW_SEAMETRICS_AG2000LF:
                    string="SeaMetrics AG2000LF";
                    break;
                case FLOW_MCCROMETER_FC100:
                    string = "McCrometer FC100-01";
                    break;
                case FLOW_MCMAG_3000:
                    string = "McMag 3000";
                    break;
                // No current constant reaches this branch, since every constant has a case above.
                // It only applies to a constant added without a case here.
                default:
                    string=context.getString(R.string.kDigitalFlowMeter);
                    break;
            }
            return string;
        }

        /**
         * Inverse of setType for every current constant. A null argument throws
         * NullPointerException, because a switch on an enum reads its ordinal.
         */
        public static int toInt(flowMeterType flowMeterType) {
            int type;
            switch (flowMeterType) {
                case FLOW_ENDRESS_HAUSER:
                    type=6;
                    break;
                case FLOW_SEAMETRICS_PE102:
                    type=7;
                    break;
                case FLOW_SIEMENS_MAG5000:
                    type = 8;
                    break;
                case FLOW_SEAMETRICS_AG2000LF:
                    type = 9;
                    break;
                case FLOW_MCCROMETER_FC100:
                    type = 10;
                    break;
                case FLOW_MCMAG_3000:
                    type = 11;
                    break;
                case FLOW_SEAMETRICS:
                    type=5;
                    break;
                case FLOW_GF_SIGNET_8550:
                    type=4;
                    break;
                case FLOW_MCCROMETER:
                    type=3;
                    break;
                case FLOW_GF_SIGNET_DIRECT:
                    type=2;
                    break;
                case FLOW_NETAFIM:
                    type=1;
                    break;
                // No current constant reaches this branch. 0 is not a code setType would give back
                // unchanged.
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Only DIGITAL_NONE through DIGITAL_SWITCH_CLOSURE have codes, 0 to 7, and these match their
     * ordinals. DIGITAL_TL_HYDRAULIC and the three ICON_LINK constants have no code.
     */
    public enum digitalSensorType {
        DIGITAL_NONE,
        DIGITAL_FLOW_METER,
        DIGITAL_DAVIS_WIND_SPEED,
        DIGITAL_TIPPING_BUCKET,
        DIGITAL_ET_GAGE,
        DIGITAL_PPC_MONITOR,
        DIGITAL_FLUSH_MONITOR,
        DIGITAL_SWITCH_CLOSURE,
        DIGITAL_TL_HYDRAULIC,
        DIGITAL_ICON_LINK_WIND_SPEED,
        DIGITAL_ICON_LINK_RAIN,
        DIGITAL_ICON_LINK_FLOW;
        /**
         * Codes outside 0 to 7 become DIGITAL_NONE. This method never returns DIGITAL_TL_HYDRAULIC
         * or any ICON_LINK constant.
         */
        public static digitalSensorType setType(int digitalSensorType) {
            digitalSensorType type;
            switch (digitalSensorType) {
                case 7:
                    type=DIGITAL_SWITCH_CLOSURE;
                    break;
                case 6:
                    type=DIGITAL_FLUSH_MONITOR;
                    break;
                case 5:
                    type=DIGITAL_PPC_MONITOR;
                    break;
                case 4:
                    type=DIGITAL_ET_GAGE;
                    break;
                case 3:
                    type=DIGITAL_TIPPING_BUCKET;
                    break;
                case 2:
                    type=DIGITAL_DAVIS_WIND_SPEED;
                    break;
                case 1:
                    type=DIGITAL_FLOW_METER;
                    break;
                case 0:
                    type=DIGITAL_NONE;
                    break;
                default:
                    type=DIGITAL_NONE;
                    break;
            }
            return type;
        }

        /**
         * DIGITAL_TL_HYDRAULIC and the ICON_LINK constants fall to the default and give 0. Saving
         * and reloading one of them therefore yields DIGITAL_NONE.
         */
        public static int toInt(digitalSensorType digitalSensorType) {
            int type;
            switch (digitalSensorType) {
                case DIGITAL_SWITCH_CLOSURE:
                    type=7;
                    break;
                case DIGITAL_FLUSH_MONITOR:
                    type=6;
                    break;
                case DIGITAL_PPC_MONITOR:
                    type=5;
                    break;
                case DIGITAL_ET_GAGE:
                    type=4;
                    break;
                case DIGITAL_TIPPING_BUCKET:
                    type=3;
                    break;
                case DIGITAL_DAVIS_WIND_SPEED:
                    type=2;
                    break;
                case DIGITAL_FLOW_METER:
                    type=1;
                    break;
                case DIGITAL_NONE:
                    type=0;
                    break;
                // Reached by the four constants without a code, as well as any added later.
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Codes 0 to 29 match the ordinals of ANALOG_NONE through ANALOG_UV_SENSOR. After that,
     * ordinal and code part ways. ANALOG_PK_ULTRASONIC has code 30 but ordinal 35, and ordinal 30
     * belongs to ANALOG_TRANSDUCER. ANALOG_TRANSDUCER, ANALOG_TRANSDUCER_OTHER, ANALOG_RAW_DATA,
     * ANALOG_TRANSDUCER_VALLEY and ANALOG_ICON_LINK_TEMPERATURE have no code.
     */
    public enum analogSensorType {
        ANALOG_NONE,
        ANALOG_TRANSDUCER_100,
        ANALOG_GEMS_TEMP,
        ANALOG_RHT_HUMIDITY,
        ANALOG_TRANSDUCER_200,
        ANALOG_TRANSDUCER_250,
        ANALOG_DAVIS_WIND_DIRECTION, //6
        ANALOG_THERMISTOR, //7
        ANALOG_WATERMARK_200SSVA,
        ANALOG_PRESSURE_SWITCH,
        ANALOG_IRROMETER_200,
        ANALOG_TANK_MONITOR,
        ANALOG_DECAGON_10HS,
        ANALOG_WATERMARK_200SS,
        ANALOG_A2X200, //14
        ANALOG_ROCHESTER_R3D,
        ANALOG_DECAGON_LEAF_WETNESS,
        ANALOG_SOLAR_RADIATION,
        ANALOG_SPECTRUM_SM100,
        ANALOG_TRANSDUCER_30,
        ANALOG_VOLTAGE_INPUT,
        ANALOG_DECAGON_GS1,
        ANALOG_CT_AMPS,
        ANALOG_E_TAPE_LIQUID_LEVELS,
        ANALOG_SURE_FIRE_400_PSI,
        ANALOG_SCALED_INPUT,
        ANALOG_420_MA,
        ANALOG_BAROMETRIC_PRESSURE,
        ANALOG_420_MA_TANK,
        ANALOG_UV_SENSOR,
        ANALOG_TRANSDUCER, ANALOG_TRANSDUCER_OTHER, ANALOG_RAW_DATA, ANALOG_TRANSDUCER_VALLEY, ANALOG_ICON_LINK_TEMPERATURE, ANALOG_PK_ULTRASONIC;
        /**
         * Maps codes 0 to 30. Any other value becomes ANALOG_NONE. The five constants without a
         * code are never returned.
         */
        public static analogSensorType setType(int analogSensorType) {
            analogSensorType type;
            switch (analogSensorType) {
                // 30 selects ANALOG_PK_ULTRASONIC, not values()[30], which would be
                // ANALOG_TRANSDUCER.
                case 30:
                    type=ANALOG_PK_ULTRASONIC;
                    break;
                case 29:
                    type=ANALOG_UV_SENSOR;
                    break;
                case 28:
                    type=ANALOG_420_MA_TANK;
                    break;
                case 27:
                    type=ANALOG_BAROMETRIC_PRESSURE;
                    break;
                case 26:
                    type=ANALOG_420_MA;
                    break;
                case 25:
                    type=ANALOG_SCALED_INPUT;
                    break;
                case 24:
                    type=ANALOG_SURE_FIRE_400_PSI;
                    break;
                case 23:
                    type=ANALOG_E_TAPE_LIQUID_LEVELS;
                    break;
                case 22:
                    type=ANALOG_CT_AMPS;
                    break;
                case 21:
                    type=ANALOG_DECAGON_GS1;
                    break;
                case 20:
                    type=ANALOG_VOLTAGE_INPUT;
                    break;
                case 19:
                    type=ANALOG_TRANSDUCER_30;
                    break;
                case 18:
                    type=ANALOG_SPECTRUM_SM100;
                    break;
                case 17:
                    type=ANALOG_SOLAR_RADIATION;
                    break;
                case 16:
                    type=ANALOG_DECAGON_LEAF_WETNESS;
                    break;
                case 15:
                    type=ANALOG_ROCHESTER_R3D;
                    break;
                case 14:
                    type=ANALOG_A2X200;
                    break;
                case 13:
                    type=ANALOG_WATERMARK_200SS;
                    break;
                case 12:
                    type=ANALOG_DECAGON_10HS;
                    break;
                case 11:
                    type=ANALOG_TANK_MONITOR;
                    break;
                case 10:
                    type=ANALOG_IRROMETER_200;
                    break;
                case 9:
                    type=ANALOG_PRESSURE_SWITCH;
                    break;
                case 8:
                    type=ANALOG_WATERMARK_200SSVA;
                    break;
                case 7:
                    type=ANALOG_THERMISTOR;
                    break;
                case 6:
                    type=ANALOG_DAVIS_WIND_DIRECTION;
                    break;
                case 5:
                    type=ANALOG_TRANSDUCER_250;
                    break;
                case 4:
                    type=ANALOG_TRANSDUCER_200;
                    break;
                case 3:
                    type=ANALOG_RHT_HUMIDITY;
                    break;
                case 2:
                    type=ANALOG_GEMS_TEMP;
                    break;
                case 1:
                    type=ANALOG_TRANSDUCER_100;
                    break;
                case 0:
                default:
                    type=ANALOG_NONE;
                    break;
            }
            return type;
        }

        /**
         * The five constants without a code fall to the default and give 0. Reloading one of them
         * yields ANALOG_NONE. A null argument throws NullPointerException.
         */
        public static int toInt(analogSensorType analogSensorType) {
            int type;
            switch (analogSensorType) {
                case ANALOG_PK_ULTRASONIC:
                    type=30;
                    break;
                case ANALOG_UV_SENSOR:
                    type=29;
                    break;
                case ANALOG_420_MA_TANK:
                    type=28;
                    break;
                case ANALOG_BAROMETRIC_PRESSURE:
                    type=27;
                    break;
                case ANALOG_420_MA:
                    type=26;
                    break;
                case ANALOG_SCALED_INPUT:
                    type=25;
                    break;
                case ANALOG_SURE_FIRE_400_PSI:
                    type=24;
                    break;
                case ANALOG_E_TAPE_LIQUID_LEVELS:
                    type=23;
                    break;
                case ANALOG_CT_AMPS:
                    type=22;
                    break;
                case ANALOG_DECAGON_GS1:
                    type=21;
                    break;
                case ANALOG_VOLTAGE_INPUT:
                    type=20;
                    break;
                case ANALOG_TRANSDUCER_30:
                    type=19;
                    break;
                case ANALOG_SPECTRUM_SM100:
                    type=18;
                    break;
                case ANALOG_SOLAR_RADIATION:
                    type=17;
                    break;
                case ANALOG_DECAGON_LEAF_WETNESS:
                    type=16;
                    break;
                case ANALOG_ROCHESTER_R3D:
                    type=15;
                    break;
                case ANALOG_A2X200:
                    type=14;
                    break;
                case ANALOG_WATERMARK_200SS:
                    type=13;
                    break;
                case ANALOG_DECAGON_10HS:
                    type=12;
                    break;
                case ANALOG_TANK_MONITOR:
                    type=11;
                    break;
                case ANALOG_IRROMETER_200:
                    type=10;
                    break;
                case ANALOG_PRESSURE_SWITCH:
                    type=9;
                    break;
                case ANALOG_WATERMARK_200SSVA:
                    type=8;
                    break;
                case ANALOG_THERMISTOR:
                    type=7;
                    break;
                case ANALOG_DAVIS_WIND_DIRECTION:
                    type=6;
                    break;
                case ANALOG_TRANSDUCER_250:
                    type=5;
                    break;
                case ANALOG_TRANSDUCER_200:
                    type=4;
                    break;
                case ANALOG_RHT_HUMIDITY:
                    type=3;
                    break;
                case ANALOG_GEMS_TEMP:
                    type=2;
                    break;
                case ANALOG_TRANSDUCER_100:
                    type=1;
                    break;
                case ANALOG_NONE:
                default:
                    type=0;
                    break;
            }
            return type;
        }

        /**
         * True for exactly the five types that getSoilProbeType maps to a probe. Keep the two
         * lists in step when adding a soil sensor.
         */
        public boolean isSoilMoistureSensor() {
            switch (this) {
                case ANALOG_WATERMARK_200SSVA:
                case ANALOG_DECAGON_10HS:
                case ANALOG_WATERMARK_200SS:
                case ANALOG_SPECTRUM_SM100:
                case ANALOG_DECAGON_GS1:
                    return true;
                case ANALOG_PK_ULTRASONIC:
                case ANALOG_CT_AMPS:
                case ANALOG_DAVIS_WIND_DIRECTION:
                case ANALOG_DECAGON_LEAF_WETNESS:
                case ANALOG_TRANSDUCER_VALLEY:
                case ANALOG_GEMS_TEMP:
                case ANALOG_NONE:
                case ANALOG_PRESSURE_SWITCH:
                case ANALOG_RHT_HUMIDITY:
                case ANALOG_A2X200:
                case ANALOG_BAROMETRIC_PRESSURE:
                case ANALOG_E_TAPE_LIQUID_LEVELS:
                case ANALOG_ICON_LINK_TEMPERATURE:
                case ANALOG_IRROMETER_200:
                case ANALOG_ROCHESTER_R3D:
                case ANALOG_SCALED_INPUT:
                case ANALOG_SOLAR_RADIATION:
                case ANALOG_SURE_FIRE_400_PSI:
                case ANALOG_TANK_MONITOR:
                case ANALOG_TRANSDUCER:
                case ANALOG_TRANSDUCER_100:
                case ANALOG_TRANSDUCER_200:
                case ANALOG_TRANSDUCER_250:
                case ANALOG_TRANSDUCER_30:
                case ANALOG_THERMISTOR:
                case ANALOG_TRANSDUCER_OTHER:
                case ANALOG_RAW_DATA:
                case ANALOG_VOLTAGE_INPUT:
                case ANALOG_420_MA:
                case ANALOG_420_MA_TANK:
                case ANALOG_UV_SENSOR:
                // The explicit cases above all return false as well. The default also sends any
                // new constant to false until it is listed above.
                default:
                    return false;
            }
        }

        /**
         * True only for ANALOG_PK_ULTRASONIC, the constant that setType decodes from code 30.
         */
        public boolean isPkUltraSonicSensor() {
            return this == ANALOG_PK_ULTRASONIC;
        }

        /**
         * Only meaningful when isSoilMoistureSensor() is true.
         */
        public soilProbeType getSoilProbeType() {
            switch (this) {
                case ANALOG_WATERMARK_200SSVA:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
                case ANALOG_DECAGON_10HS:
                    return soilProbeType.SOIL_PROBE_DECAGON_10HS;
                case ANALOG_WATERMARK_200SS:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SS;
                case ANALOG_SPECTRUM_SM100:
                    return soilProbeType.SOIL_PROBE_SPECTRUM_SM100;
                case ANALOG_DECAGON_GS1:
                    return soilProbeType.SOIL_PROBE_DECAGON_GS1;
                // Every non-soil type, ANALOG_NONE included, gets SOIL_PROBE_WATERMARK_200SSVA
                // here. The result alone cannot tell a real 200SSVA from a non-soil sensor.
                default:
                    return soilProbeType.SOIL_PROBE_WATERMARK_200SSVA;
            }
        }
    }

    /**
     * Uses lowercase string codes instead of numbers. setType and toString are exact inverses for
     * all six constants.
     */
    public enum PPPressureSensorType {
        PP_TRANSDUCER_NONE,
        PP_TRANSDUCER,
        PP_RAW_DATA,
        PP_PRESSURE_SWITCH,
        PP_TRANSDUCER_200PSI,
        PP_TRANSDUCER_OTHER;
        /**
         * Matching is exact and case-sensitive, so "None" or " raw" become PP_TRANSDUCER_NONE. A
         * null argument throws NullPointerException on the first equals call.
         */
        public static PPPressureSensorType setType(String ppPressureSensorType) {
            PPPressureSensorType type;
            if (ppPressureSensorType.equals("none")) {
                type=PP_TRANSDUCER_NONE;
            }
            else if(ppPressureSensorType.equals("msp300")) {
                type=PP_TRANSDUCER;
            }
            else if(ppPressureSensorType.equals("raw")) {
                type=PP_RAW_DATA;
            }
            else if(ppPressureSensorType.equals("pswitch")) {
                type=PP_PRESSURE_SWITCH;
            }
            else if(ppPressureSensorType.equals("200psi")) {
                type=PP_TRANSDUCER_200PSI;
            }
            else if(ppPressureSensorType.equals("other")) {
                type=PP_TRANSDUCER_OTHER;
            }
            else {
                type=PP_TRANSDUCER_NONE;
            }
            return type;
        }

        /**
         * Unlike the other enums here, this is a static method taking the constant, not an
         * override of Enum.toString(). A null argument throws NullPointerException.
         */
        public static String toString(PPPressureSensorType ppPressureSensorType) {
            String type;
            switch (ppPressureSensorType) {
                case PP_TRANSDUCER:
                    type="msp300";
                    break;
                case PP_RAW_DATA:
                    type="raw";
                    break;
                case PP_PRESSURE_SWITCH:
                    type="pswitch";
                    break;
                case PP_TRANSDUCER_200PSI:
                    type="200psi";
                    break;
                case PP_TRANSDUCER_OTHER:
                    type="other";
                    break;
                case PP_TRANSDUCER_NONE:
                default:
                    type="none";
                    break;
            }
            return type;
        }

    }

    /**
     * Codes are 0, 1, 4, 5, 6 and 7. 2 and 3 have no constant.
     */
    public enum FCPressureSensorType {
        TRANSDUCER_NONE,
        TRANSDUCER_100PSI,
        TRANSDUCER_200PSI,
        TRANSDUCER_250PSI,
        PRESSURE_SWITCH,
        IRROMETER_200PSI;
        /**
         * 2, 3 and any other unlisted value become TRANSDUCER_NONE. A round trip of 2 or 3
         * therefore yields 0.
         */
        public static FCPressureSensorType setType(int fcPressureSensorType) {
            FCPressureSensorType type;
            switch (fcPressureSensorType) {

                case 1:
                    type=TRANSDUCER_100PSI;
                    break;
                case 4:
                    type=TRANSDUCER_200PSI;
                    break;
                case 5:
                    type=TRANSDUCER_250PSI;
                    break;
                case 6:
                    type=PRESSURE_SWITCH;
                    break;
                case 7:
                    type=IRROMETER_200PSI;
                    break;

                case 0:
                default:
                    type=TRANSDUCER_NONE;
                    break;
            }
            return type;
        }

        /**
         * Gives the codes setType reads, so each of the six constants round-trips. A null argument
         * throws NullPointerException.
         */
        public static int toInt(FCPressureSensorType fcPressureSensorType) {
            int type;
            switch (fcPressureSensorType) {
                case TRANSDUCER_100PSI:
                    type=1;
                    break;
                case TRANSDUCER_200PSI:
                    type=4;
                    break;
                case TRANSDUCER_250PSI:
                    type=5;
                    break;

                case PRESSURE_SWITCH:
                    type=6;
                    break;

                case IRROMETER_200PSI:
                    type=7;
                    break;

                case TRANSDUCER_NONE:
                default:
                    type=0;
                    break;
            }
            return type;
        }
    }

    /**
     * Has no code mapping, so only its name or ordinal can identify a value. Reordering or
     * renaming the constants changes both.
     */
    public enum PressureType {
        PRESSURE_MV,
        PRESSURE_MA,
        PRESSURE_SWITCH,
        PRESSURE_END_TPMS;
    }

    /**
     * Codes 0 to 2 equal the ordinals.
     */
    public enum lateralType {
        CIRCLE, // 0
        LATERAL_NS, // 1
        LATERAL_EW; // 2

        /**
         * Codes other than 1 and 2 become CIRCLE.
         */
        public static lateralType setType(int lateralType) {
            lateralType type;
            switch (lateralType) {
                case 2:
                    type= LATERAL_EW;
                    break;
                case 1:
                    type= LATERAL_NS;
                    break;
                case 0:
                    type= CIRCLE;
                    break;
                default:
                    type= CIRCLE;
                    break;
            }
            return type;
        }

        /**
         * Codes 0, 1 and 2 match setType, so all three constants round-trip.
         */
        public int toInt() {
            int value;
            switch (this) {
                case LATERAL_EW:
                    value=2;
                    break;
                case LATERAL_NS:
                    value=1;
                    break;
                case CIRCLE:
                    value=0;
                    break;
                default:
                    value=0;
                    break;
            }
            return value;
        }

        /**
         * For FIELD_COMMANDER, COMMANDER_VP and ICON_LINK units, both lateral types show the same
         * linear title. Other units, null included, get the title plus a space and the two
         * direction abbreviations joined by a slash.
         */
        public String toString(Context context, unitTypeNumber unitType) {
            String string = null;
            switch (this) {
                case CIRCLE:
                    string=context.getString(R.string.circle_title);
                    break;
                case LATERAL_NS:
                    // The comparison uses ==, so a null unitType takes the else branch instead of
                    // throwing.
                    if (unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                        string=context.getString(R.string.linear_title);
                    }
                    else {
                        string=context.getString(R.string.linear_title)+" "+context.getString(R.string.north_abbreviation)+"/"+context.getString(R.string.south_abbreviation);
                    }
                break;
                case LATERAL_EW:
                    if (unitType == unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE || unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                        string=context.getString(R.string.linear_title);
                    }
                    else {
                        string=context.getString(R.string.linear_title)+" "+context.getString(R.string.east_abbreviation)+"/"+context.getString(R.string.west_abbreviation);
                    }
                    break;
                default:
                    string=context.getString(R.string.circle_title);
                    break;
            }
            return string;
        }

        /**
         * Builds a new list on each call, ordered by code (0, 1, 2). Callers may modify it.
         */
        public static ArrayList<lateralType> getLateralTypeDisplayArray() {
            ArrayList<lateralType> array = new ArrayList<>();
            array.add(CIRCLE);
            array.add(LATERAL_NS);
            array.add(LATERAL_EW);
            return array;
        }
    }
    /**
     * Codes 1 to 6 are each one more than the ordinal.
     */
    public enum pivotTypeNumber {
        VALLEY_PIVOT, // 1
        LINDSAY_PIVOT, // 2
        REINKE_PIVOT, // 3
        TL_PIVOT, // 4
        LOCKWOOD_PIVOT, // 5
        OTHER_PIVOT; // 6

        /**
         * OTHER_PIVOT has no case of its own. 6, 0 and every unknown code become OTHER_PIVOT,
         * which toInt writes back as 6.
         */
        public static pivotTypeNumber setType(int pivotTypeNumber) {
            pivotTypeNumber type;
            switch (pivotTypeNumber) {
                case 5:
                    type=LOCKWOOD_PIVOT;
                    break;
                case 4:
                    type=TL_PIVOT;
                    break;
                case 3:
                    type=REINKE_PIVOT;
                    break;
                case 2:
                    type=LINDSAY_PIVOT;
                    break;
                case 1:
                    type=VALLEY_PIVOT;
                    break;
                default:
                    type=OTHER_PIVOT;
                    break;
            }
            return type;
        }

        /**
         * OTHER_PIVOT and the default both give 6. Any code outside 1 to 5 is therefore normalised
         * to 6 on a round trip.
         */
        public int toInt() {
            int value;
            switch (this) {
                case LOCKWOOD_PIVOT:
                    value=5;
                    break;
                case TL_PIVOT:
                    value=4;
                    break;
                case REINKE_PIVOT:
                    value=3;
                    break;
                case LINDSAY_PIVOT:
                    value=2;
                    break;
                case VALLEY_PIVOT:
                    value=1;
                    break;
                case OTHER_PIVOT:
                default:
                    value=6;
                    break;
            }
            return value;
        }

        /**
         * Fixed labels for the named makes. context is read only for OTHER_PIVOT, so it can be
         * null for the other constants.
         */
        public String toString(Context context) {
            String string = null;
            switch (this) {
                case VALLEY_PIVOT:
                    string="Valley";
                    break;
                case LINDSAY_PIVOT:
                    string="Lindsay";
                    break;
                case REINKE_PIVOT:
                    string="Reinke";
                    break;
                case TL_PIVOT:
                    string="T-L";
                    break;
                case LOCKWOOD_PIVOT:
                    string="Lockwood";
                    break;
                case OTHER_PIVOT:
                    string=context.getString(R.string.other_title);
                    break;
                default:
                    string=context.getString(R.string.other_title);
                    break;
            }
            return string;
        }

        /**
         * Builds a new list on each call, in code order 1 to 6.
         */
        public static ArrayList<pivotTypeNumber> getPivotTypeDisplayArray() {
            ArrayList<pivotTypeNumber> array = new ArrayList<>();
            array.add(VALLEY_PIVOT);
            array.add(LINDSAY_PIVOT);
            array.add(REINKE_PIVOT);
            array.add(TL_PIVOT);
            array.add(LOCKWOOD_PIVOT);
            array.add(OTHER_PIVOT);
            return array;
        }

    }

    /**
     * Has no code mapping, so its name or ordinal is the only identity.
     */
    public enum pivotTableType {
        PIVOT_TABLE_SPEED,
        PIVOT_TABLE_RATE,
        PIVOT_TABLE_SPEED_RATE,
        PIVOT_TABLE_ENDGUN,
        PIVOT_TABLE_ENDGUN_2,
        PIVOT_TABLE_ENDGUN_3,
        PIVOT_TABLE_ENDGUN_4,
        PIVOT_TABLE_AUXILIARY,
        PIVOT_TABLE_BASE_RATE,
        PIVOT_TABLE_AUX_RELAY_1,
        PIVOT_TABLE_AUX_RELAY_2,
        PIVOT_TABLE_ZONE_VRI,
        PIVOT_TABLE_VFD;

        /**
         * SPEED, RATE, SPEED_RATE and BASE_RATE share one title, so the label cannot tell them
         * apart.
         */
        public String toString(Context context, unitTypeNumber unitType) {
            String string = null;
            switch (this) {
                case PIVOT_TABLE_SPEED:
                case PIVOT_TABLE_RATE:
                case PIVOT_TABLE_SPEED_RATE:
                case PIVOT_TABLE_BASE_RATE:
                    string=context.getString(R.string.speed_tables_title);
                    break;
                case PIVOT_TABLE_ENDGUN:
                    string=context.getString(R.string.endgun_tables_title);
                    break;
                case PIVOT_TABLE_ENDGUN_2:
                    if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE) {
                        string=context.getString(R.string.endgun_2_tables_title);
                    }
                    else {
                        string=context.getString(R.string.endgun_2_tables_title);
                    }
                    break;
                case PIVOT_TABLE_ENDGUN_3:
                    string=context.getString(R.string.endgun_3_table_title);
                    break;
                case PIVOT_TABLE_ENDGUN_4:
                    string=context.getString(R.string.endgun_4_tables_title);
                    break;
                case PIVOT_TABLE_AUXILIARY:
                    string=context.getString(R.string.aux_tables_title);
                    break;
                case PIVOT_TABLE_AUX_RELAY_1:
                    string=context.getString(R.string.aux_relay_1_tables_title);
                    break;
                case PIVOT_TABLE_AUX_RELAY_2:
                    string=context.getString(R.string.aux_relay_2_tables_title);
                    break;
                case PIVOT_TABLE_VFD:
                    string=context.getString(R.string.vfd_tables_title);
                    break;
                // PIVOT_TABLE_ZONE_VRI has no case and lands here, showing the speed tables title.
                default:
                    string=context.getString(R.string.speed_tables_title);
                    break;
            }
            return string;
        }

    }

/**
 * Relay command modes. The codes skip 2, and assignRelayCommandType and toInt use the same three
 * codes.
 */
public static enum relayCommandType {
    RELAY_COMMAND_MANUAL,
    RELAY_COMMAND_AUTO_OFF,
    RELAY_COMMAND_FULL_AUTO;

    /**
     * Codes are 0, 1 and 3. Code 2 and any other value fall back to manual. toInt returns the same
     * codes, so the three known codes round-trip.
     */
    public static relayCommandType assignRelayCommandType(int value){
        switch(value) {
            case 0:
                return relayCommandType.RELAY_COMMAND_MANUAL;
            case 1:
                return relayCommandType.RELAY_COMMAND_AUTO_OFF;
            case 3:
                return relayCommandType.RELAY_COMMAND_FULL_AUTO;
            default:
                return relayCommandType.RELAY_COMMAND_MANUAL;
        }
    }

    /**
     * The context is needed to resolve the string resources, so it must not be null. Unknown
     * constants fall back to the manual title.
     */
    public String toString(Context context) {
        switch (this) {
            case RELAY_COMMAND_MANUAL:
                return context.getString(R.string.manual_title);
            case RELAY_COMMAND_AUTO_OFF:
                return context.getString(R.string.auto_off_title);
            case RELAY_COMMAND_FULL_AUTO:
                return context.getString(R.string.full_auto_title);
            default:
                return context.getString(R.string.manual_title);
        }
    }

    /**
     * MANUAL and the default both give 0, which assignRelayCommandType reads back as manual.
     */
    public int toInt() {
        switch(this)
        {
            case RELAY_COMMAND_AUTO_OFF:
                return 1;
            case RELAY_COMMAND_FULL_AUTO:
                return 3;
            case RELAY_COMMAND_MANUAL:
            default:
                return 0;
        }
    }
}
/**
 * Relay uses, with three decoding tables: new API, old API and icon-link units. toInt matches only
 * the icon-link table. For example, CHEMIGATION encodes as 1, and decoding 1 for a unit type other
 * than icon-link gives RELAY_CONTROL_ENDGUN_2, because 1 means ENDGUN_2 in the old-API table.
 */
public static enum relayControlType {
    RELAY_CONTROL_NONE,
    RELAY_CONTROL_ENDGUN,
    RELAY_CONTROL_ENDGUN_2,
    RELAY_CONTROL_PUMP,
    RELAY_CONTROL_CHEMIGATION,
    RELAY_CONTROL_FERTIGATION,
    RELAY_CONTROL_DISCRETE_OUTPUT,
    RELAY_CONTROL_OTHER;

    /**
     * With the new API, 0 is ENDGUN_2 and 1 is PUMP. With the old API, 0 is NONE and the same
     * types shift up by one. Unknown codes give OTHER under the new API and NONE under the old
     * one.
     */
    public static relayControlType assignRelayControlType(int value, boolean useNewAPI) {
        if(useNewAPI){
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_ENDGUN_2;
                case 1:
                    return relayControlType.RELAY_CONTROL_PUMP;
                case 2:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_OTHER;
            }
        } else {
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_NONE;
                case 1:
                    return relayControlType.RELAY_CONTROL_ENDGUN_2;
                case 2:
                    return relayControlType.RELAY_CONTROL_PUMP;
                case 3:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_NONE;
            }
        }
    }

    /**
     * Only chemigation and fertigation have codes of their own, 1 and 2, matching the icon-link
     * decoding. Every other control type encodes as 0.
     */
    public int toInt() {
        switch (this)
        {
            case RELAY_CONTROL_CHEMIGATION:
                return 1;
            case RELAY_CONTROL_FERTIGATION:
                return 2;
            case RELAY_CONTROL_NONE:
            default:
                    return 0;
        }
    }

    /**
     * Icon-link units use their own table. Every other unit type uses the old-API table, whatever
     * useNewAPI holds.
     */
    public static relayControlType assignRelayControlType(int value, unitTypeNumber unitType) {
        if(unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE){
            switch (value) {
                case 0:
                    return relayControlType.RELAY_CONTROL_NONE;
                case 1:
                    return relayControlType.RELAY_CONTROL_CHEMIGATION;
                case 2:
                    return relayControlType.RELAY_CONTROL_FERTIGATION;
                case 3:
                    return relayControlType.RELAY_CONTROL_OTHER;
                default:
                    return relayControlType.RELAY_CONTROL_NONE;
            }
        } else {
            return assignRelayControlType(value, false);
        }
    }

    /**
     * Every constant has its own title, including RELAY_CONTROL_ENDGUN, which no decoder here
     * returns.
     */
    public String toString(Context context) {
        switch (this) {
            case RELAY_CONTROL_NONE:
                return context.getString(R.string.none_title);
            case RELAY_CONTROL_ENDGUN:
                return context.getString(R.string.endgun_title);
            case RELAY_CONTROL_ENDGUN_2:
                return context.getString(R.string.endgun_2_title);
            case RELAY_CONTROL_PUMP:
                return context.getString(R.string.pump_control_title);
            case RELAY_CONTROL_CHEMIGATION:
                return context.getString(R.string.chemigation_title);
            case RELAY_CONTROL_FERTIGATION:
                return context.getString(R.string.fertigation_title);
            case RELAY_CONTROL_OTHER:
                return context.getString(R.string.other_title);
            default:
                return context.getString(R.string.none_title);
        }
    }
}
public static enum commandFrequency {
    FREQUENCY_NONE,
    FREQUENCY_NOW,
    FREQUENCY_ONCE,
    FREQUENCY_ALWAYS;

    /**
     * Codes are 0 none, 1 once, 2 always and 3 now. Unknown values fall back to FREQUENCY_NONE.
     */
    public static commandFrequency assignCommandFrequency(int value) {
        switch (value){
            case 0:
                return commandFrequency.FREQUENCY_NONE;
            case 1:
                return commandFrequency.FREQUENCY_ONCE;
            case 2:
                return commandFrequency.FREQUENCY_ALWAYS;
            case 3:
                return commandFrequency.FREQUENCY_NOW;
            default:
                return commandFrequency.FREQUENCY_NONE;
        }
    }

    /**
     * FREQUENCY_NONE and the default both show as an empty string rather than a resource title.
     */
    public String toString(Context context) {
        switch (this) {
            case FREQUENCY_NONE:
                return "";
            case FREQUENCY_NOW:
                return context.getString(R.string.now);
            case FREQUENCY_ONCE:
                return context.getString(R.string.once);
            case FREQUENCY_ALWAYS:
                return context.getString(R.string.always);
            default:
                return "";
        }
    }

    /**
     * FREQUENCY_NOW encodes as 0, the same as FREQUENCY_NONE, but assignCommandFrequency decodes 3
     * as NOW. So assignCommandFrequency(3).toInt() returns 0, not 3.
     */
    public int toInt() {
        switch (this)
        {
            case FREQUENCY_NONE:
                return 0;
            case FREQUENCY_NOW:
                return 0;
            case FREQUENCY_ONCE:
                return 1;
            case FREQUENCY_ALWAYS:
                return 2;
            default:
                return 0;
        }
    }
}
/**
 * Whether direction angles apply once, always or not at all. Codes 0 to 2 follow declaration
 * order.
 */
public static enum directionAngleFrequency {
    DIRECTION_ANGLES_ONCE,
    DIRECTION_ANGLES_ALWAYS,
    DIRECTION_ANGLES_DISABLED;

    /**
     * Unknown codes give DIRECTION_ANGLES_DISABLED, which toInt encodes as 2, so any input comes
     * back out as 0, 1 or 2.
     */
    public static directionAngleFrequency assignDirectionAngleFrequency(int value) {
        switch (value){
            case 0:
                return directionAngleFrequency.DIRECTION_ANGLES_ONCE;
            case 1:
                return directionAngleFrequency.DIRECTION_ANGLES_ALWAYS;
            case 2:
                return directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
            default:
                return directionAngleFrequency.DIRECTION_ANGLES_DISABLED;
        }
    }

    /**
     * ONCE and ALWAYS get the one-time and persistent titles. DISABLED and the default share the
     * disabled text.
     */
    public String toString(Context context) {
        switch (this) {
            case DIRECTION_ANGLES_ONCE:
                return context.getString(R.string.one_time_title);
            case DIRECTION_ANGLES_ALWAYS:
                return context.getString(R.string.persistent_title);
            case DIRECTION_ANGLES_DISABLED:
                return context.getString(R.string.disabled);
            default:
                return context.getString(R.string.disabled);
        }
    }

    public int toInt() {
        switch (this)      {
            case DIRECTION_ANGLES_ONCE:
                return 0;
            case DIRECTION_ANGLES_ALWAYS:
                return 1;
            case DIRECTION_ANGLES_DISABLED:
            default:
                return 2;
        }
    }
}
/**
 * Stop options, each paired at declaration with the commandFrequency that goes with it.
 */
public static enum stopCommandOption {
    STOP_NONE(commandFrequency.FREQUENCY_NONE),
    STOP_NOW(commandFrequency.FREQUENCY_NOW),
    STOP_ONCE(commandFrequency.FREQUENCY_ONCE),
    STOP_ALWAYS(commandFrequency.FREQUENCY_ALWAYS),
    /**
     * STOP_AT_ANGLE shares FREQUENCY_ONCE with STOP_ONCE, and STOP_AT_ANGLE_ALWAYS shares
     * FREQUENCY_ALWAYS with STOP_ALWAYS, so the frequency alone cannot tell the angle variants
     * apart.
     */
    STOP_AT_ANGLE(commandFrequency.FREQUENCY_ONCE),
    STOP_AT_ANGLE_ALWAYS(commandFrequency.FREQUENCY_ALWAYS);

    /**
     * Set once per constant by its declaration; getFrequency is the only way to read it.
     */
    private commandFrequency _frequency;
    stopCommandOption(commandFrequency frequency) {
        this._frequency = frequency;
    }

    public commandFrequency getFrequency(){
        return this._frequency;
    }
}
public static enum startCommandOption {
    /**
     * START_NOW, START_FORWARD and START_REVERSE all carry FREQUENCY_NOW and differ only by
     * direction. The once and always options reuse the last direction.
     */
    START_NONE(commandFrequency.FREQUENCY_NONE, startDirectionOption.OPTION_NONE),
    START_NOW(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_LAST),
    START_FORWARD(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_FORWARD),
    START_REVERSE(commandFrequency.FREQUENCY_NOW,startDirectionOption.OPTION_REVERSE),
    START_ONCE(commandFrequency.FREQUENCY_ONCE,startDirectionOption.OPTION_LAST),
    START_ALWAYS(commandFrequency.FREQUENCY_ALWAYS,startDirectionOption.OPTION_LAST);

    /**
     * Both values are fixed per constant by its declaration and are read through the getters
     * below.
     */
    private commandFrequency _frequency;
    private startDirectionOption _direction;

    startCommandOption(commandFrequency frequency, startDirectionOption direction) {
        this._frequency = frequency;
        this._direction = direction;
    }

    public commandFrequency getFrequency() {
        return this._frequency;
    }
    public startDirectionOption getDirection() {
        return this._direction;
    }
}
/**
 * Direction choices for a start command. OPTION_LAST is the direction that START_NOW, START_ONCE
 * and START_ALWAYS carry.
 */
public static enum startDirectionOption {
    OPTION_NONE,
    OPTION_FORWARD,
    OPTION_REVERSE,
    OPTION_LAST,
    OPTION_UNDEFINED;

    /**
     * OPTION_NONE shows as an empty string, and OPTION_UNDEFINED uses the set-direction title.
     */
    public String toString(Context context) {
        switch(this){
            case OPTION_NONE:
                return "";
            case OPTION_FORWARD:
                return context.getString(R.string.forward);
            case OPTION_REVERSE:
                return context.getString(R.string.reverse);
            case OPTION_LAST:
                return context.getString(R.string.last_direction_title);
            case OPTION_UNDEFINED:
                return context.getString(R.string.set_direction_title);
            default:
                return "";
        }
    }
}
public static enum autoRestartSetting {
    AUTO_RESTART_DISABLED,
    AUTO_RESTART_BY_PRESSURE,
    AUTO_RESTART_BY_POWER,
    AUTO_RESTART_BY_BOTH;

    /**
     * Codes 0 to 3 follow declaration order, and toInt returns them unchanged. Unknown values give
     * AUTO_RESTART_DISABLED.
     */
    public static autoRestartSetting assignAutoRestartSetting(int value) {
        switch (value) {
            case 0:
                return autoRestartSetting.AUTO_RESTART_DISABLED;
            case 1:
                return autoRestartSetting.AUTO_RESTART_BY_PRESSURE;
            case 2:
                return autoRestartSetting.AUTO_RESTART_BY_POWER;
            case 3:
                return autoRestartSetting.AUTO_RESTART_BY_BOTH;
            default:
                return autoRestartSetting.AUTO_RESTART_DISABLED;
        }
    }

    /**
     * BY_BOTH shows the both text. A constant without a case would show the disabled text.
     */
    public String toString(Context context) {
        switch (this){
            case AUTO_RESTART_DISABLED:
                return context.getString(R.string.disabled);
            case AUTO_RESTART_BY_PRESSURE:
                return context.getString(R.string.pressure_title);
            case AUTO_RESTART_BY_POWER:
                return context.getString(R.string.power_title);
            case AUTO_RESTART_BY_BOTH:
                return context.getString(R.string.both);
            default:
                return context.getString(R.string.disabled);
        }
    }

    public int toInt() {
        switch (this) {
            case AUTO_RESTART_DISABLED:
                return 0;
            case AUTO_RESTART_BY_PRESSURE:
                return 1;
            case AUTO_RESTART_BY_POWER:
                return 2;
            case AUTO_RESTART_BY_BOTH:
                return 3;
            default:
                return 0;
        }
    }
}
public static enum autoStopRevOption {
    AUTO_STOP_REV_DISABLED,
    AUTO_STOP,
    AUTO_STOP_BY_SWITCH,
    AUTO_STOP_BY_ANGLE,
    AUTO_REVERSE,
    AUTO_REVERSE_BY_SWITCH,
    AUTO_REVERSE_BY_ANGLE;

    /**
     * Value 1 maps to the reverse family and 2 to the stop family. Every other value, 0 included,
     * gives AUTO_STOP_REV_DISABLED. getStateNumber and getSelectionNumber recover the value and
     * the location kind.
     */
    public static autoStopRevOption assignAutoStopRevOption(int value, double location) {
        switch (value) {
            case 0:
                return autoStopRevOption.AUTO_STOP_REV_DISABLED;
            case 1:
                // Location picks the variant by exact double comparison. 0.0 means switch, -1.0
                // means the plain option, and any other value, NaN included, means angle. For
                // example, (2, 45.0) gives AUTO_STOP_BY_ANGLE, whose state number is 2 and
                // selection number is 2.
                if (location == 0.0)  return autoStopRevOption.AUTO_REVERSE_BY_SWITCH;
                else if (location == -1.0) return autoStopRevOption.AUTO_REVERSE;
                else return autoStopRevOption.AUTO_REVERSE_BY_ANGLE;
            case 2:
                if (location == 0.0)  return autoStopRevOption.AUTO_STOP_BY_SWITCH;
                else if (location == -1.0) return autoStopRevOption.AUTO_STOP;
                else return autoStopRevOption.AUTO_STOP_BY_ANGLE;
            default:
                return autoStopRevOption.AUTO_STOP_REV_DISABLED;
        }
    }

    public String toString(Context context) {
        switch (this) {
            case AUTO_STOP_REV_DISABLED:
                return context.getResources().getString(R.string.disabled);
            case AUTO_STOP:
                return context.getString(R.string.auto_stop_title);
            case AUTO_STOP_BY_SWITCH:
                return context.getString(R.string.auto_stop_by_switch);
            case AUTO_STOP_BY_ANGLE:
                return context.getString(R.string.auto_stop_by_angle);
            case AUTO_REVERSE:
                return context.getString(R.string.auto_reverse_title);
            case AUTO_REVERSE_BY_SWITCH:
                return context.getString(R.string.auto_reverse_by_switch);
            case AUTO_REVERSE_BY_ANGLE:
                return context.getString(R.string.auto_reverse_by_angle);
            default:
                return context.getResources().getString(R.string.disabled);
        }
    }

    /**
     * This is the inverse of the value argument of assignAutoStopRevOption: 0 for disabled, 1 for
     * any reverse option, 2 for any stop option.
     */
    public int getStateNumber() {
        switch (this){
            case AUTO_STOP_REV_DISABLED:
                return 0;
            case AUTO_REVERSE:
            case AUTO_REVERSE_BY_SWITCH:
            case AUTO_REVERSE_BY_ANGLE:
                return 1;
            case AUTO_STOP:
            case AUTO_STOP_BY_SWITCH:
            case AUTO_STOP_BY_ANGLE:
                return 2;
            default:
                return 1;
        }
    }

    public int getStateNumber(unitTypeNumber unitType) {
        // Commander VP and icon-link units report 0 for a disabled option. Every other case defers
        // to getStateNumber.
        if ((unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) && this == AUTO_STOP_REV_DISABLED) {
            return 0;
        } else {
            return getStateNumber();
        }
    }

    /**
     * This mirrors the location kind used when decoding: 0 for plain and disabled, 1 for switch, 2
     * for angle.
     */
    public int getSelectionNumber() {
        switch (this){
            case AUTO_STOP_BY_SWITCH:
            case AUTO_REVERSE_BY_SWITCH:
                return 1;
            case AUTO_STOP_BY_ANGLE:
            case AUTO_REVERSE_BY_ANGLE:
                return 2;
            default:
                return 0;
        }
    }
}
public static enum startSideType {
    FORWARD_DRY,
    REVERSE_DRY,
    FORWARD_WET,
    REVERSE_WET,
    FORWARD_ONLY,
    REVERSE_ONLY,
    DRY_ONLY,
    WET_ONLY,
    NONE;

    /**
     * Codes run from 1 to 9 in declaration order, starting at FORWARD_DRY. No constant encodes as
     * 0, and the default also gives 1.
     */
    public int toInt() {
        switch(this) {
            case REVERSE_DRY:
                return 2;
            case FORWARD_WET:
                return 3;
            case REVERSE_WET:
                return 4;
            case FORWARD_ONLY:
                return 5;
            case REVERSE_ONLY:
                return 6;
            case DRY_ONLY:
                return 7;
            case WET_ONLY:
                return 8;
            case NONE:
                return 9;
            case FORWARD_DRY:
            default:
                return 1;
        }
    }

    /**
     * Without a unit type, the field commander wording with dry and wet titles is used.
     */
    public String toString(Context context){
        return toString(context, unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE);
    }

    /**
     * Commander VP and icon-link units label the sides with on and off strings instead of dry and
     * wet. The direction-only options and NONE read the same for every unit type.
     */
    public String toString(Context context, unitTypeNumber unitType){
        switch (this) {
            case FORWARD_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_off_title);
                } else {
                    return context.getString(R.string.forward_dry_title);
                }
            case REVERSE_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_off_title);
                } else {
                    return context.getString(R.string.reverse_dry_title);
                }
            case FORWARD_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_on_title);
                } else {
                    return context.getString(R.string.forward_wet_title);
                }
            case REVERSE_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_on_title);
                } else {
                    return context.getString(R.string.reverse_wet_title);
                }
            case FORWARD_ONLY:
                return context.getString(R.string.forward);
            case REVERSE_ONLY:
                return context.getString(R.string.reverse);
            case DRY_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.off);
                } else {
                    return context.getString(R.string.dry_title);
                }
            case WET_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.on);
                } else {
                    return context.getString(R.string.wet_title);
                }
            case NONE:
                return context.getString(R.string.none_title);
            default:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_off_title);
                } else {
                    return context.getString(R.string.forward_dry_title);
                }
        }
    }

    /**
     * Without a unit type, the field commander wording is used, as in toString.
     */
    public String toShortString(Context context){
        return toShortString(context, unitTypeNumber.FIELD_COMMANDER_UNIT_TYPE);
    }

    /**
     * Combined labels upper-case only the direction abbreviation and join it to the state word
     * with one space. FORWARD_ONLY and REVERSE_ONLY return the abbreviation as stored. NONE gives
     * an empty string here but the none title in toString.
     */
    public String toShortString(Context context, unitTypeNumber unitType){
        switch (this){
            case FORWARD_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
            case REVERSE_DRY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
            case FORWARD_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.on);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.wet_title);
                }
            case REVERSE_WET:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.on);
                } else {
                    return context.getString(R.string.reverse_short).toUpperCase() + " " + context.getString(R.string.wet_title);
                }
            case FORWARD_ONLY:
                return context.getString(R.string.forward_short);
            case REVERSE_ONLY:
                return context.getString(R.string.reverse_short);
            case DRY_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.off);
                } else {
                    return context.getString(R.string.dry_title);
                }
            case WET_ONLY:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.on);
                } else {
                    return context.getString(R.string.wet_title);
                }
            case NONE:
                return "";
            default:
                if (unitType == unitTypeNumber.COMMANDER_VP_UNIT_TYPE || unitType == unitTypeNumber.ICON_LINK_UNIT_TYPE) {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.off);
                } else {
                    return context.getString(R.string.forward_short).toUpperCase() + " " + context.getString(R.string.dry_title);
                }
        }
    }
}
public static enum VRIConfig {
    VRI_DISABLED,
    VRI_NORMAL,
    VRI_WITH_ZONE;

    /**
     * Matching is exact and case-sensitive, and any other string gives VRI_DISABLED. A null
     * argument throws NullPointerException because equals is called on it.
     */
    public static VRIConfig assignVRIConfig(String versionString) {
        if (versionString.equals("VRI-S"))
            return VRI_NORMAL;
        else if (versionString.equals("VRI-Z"))
            return VRI_WITH_ZONE;

        return VRI_DISABLED;
    }
}
/**
 * Acknowledgement state of a command. SendPendingCommandsTask sets COMMAND_PENDING on the unit
 * before it sends.
 */
public static enum commandStatus {
    COMMAND_UNKNOWN,
    COMMAND_ACKNOWLEDGED,
    COMMAND_NOT_ACKNOWLEDGED,
    COMMAND_PENDING;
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

    /**
     * Tags for unit requests. Many task constructors below add one of these to the unit's requests
     * collection when the task is built, not when it runs.
     */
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

    /**
     * Unit families. setType and toInt map them to the numeric type codes 29 and 33 to 41, the
     * same codes carried in the fifth field of an XML unit line.
     */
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
     * Sends a unit's graph defaults in one of two forms, chosen by the constructor used.
     */
    public static class SendGraphDefaultsTask implements Runnable {
        public Unit _unit;
        public ArrayList<String> _commands;
        public HashMap<String, Object> _commandsWithDetails;
        /**
         * True only when the task was built with the details map.
         */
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

    /**
     * Calls sendNewAPIGroupName on the group when run. No name is captured here, because that
     * method takes no argument.
     */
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

    /**
     * Holds a prepared URL, request body and context and passes them unchanged to
     * UnitGroup.sendName when run.
     */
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

    /**
     * Sends a modified timed command for one identifier and weekday, both captured at
     * construction.
     */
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

    /**
     * Clears one load-control override on the unit when run. SendLoadControlOverrideTask below
     * sets one.
     */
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

    /**
     * Marks the unit as pending, then sends a list of command strings.
     */
    public static class SendPendingCommandsTask implements Runnable {
        public Unit _unit;
        public ArrayList<String> _commands;

        public SendPendingCommandsTask(Unit unit, ArrayList<String> commands) {
            _unit = unit;
            _commands = commands;
        }

        @Override
        public void run() {
            // setPriority changes the thread, not the task. On a pool or timer thread, the raised
            // priority stays in effect for whatever runs on that thread afterwards.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            // The unit is marked pending before sending, so anything reading quickCommandStatus
            // during the send sees COMMAND_PENDING.
            _unit.quickCommandStatus = commandStatus.COMMAND_PENDING;
            _unit.sendPendingCommands(_commands);
        }
    }

    /**
     * Asks the unit for a new reading when run.
     */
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

    /**
     * Calls sendAliasTrigger on the unit when run.
     */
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

    /**
     * Disables a VRI table either through a PrecisionLink or through a TrackerSP with a table,
     * depending on the constructor used.
     */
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
            // sendNewAPIAuxTable takes "save only", the opposite of enable.
            _precisionLink = precisionLink;
            _thisTable = thisTable;
            _enable = enable;
        }

        @Override
        public void run() {
            _precisionLink.sendNewAPIAuxTable(_thisTable, !_enable);
        }
    }

    /**
     * Sends only a table's name through its controller.
     */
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
        /**
         * Posted when the refresh finishes. 100 also restarts the long-refresh timer; 500 sends
         * only the graph broadcast.
         */
        public boolean _withGraphData = false;
        public int _handlerInt;
        public int _cableNum = 0;
        /**
         * Lets callers see whether the timer has fired this task. It is never reset.
         */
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

        /**
         * Scheduled through a Timer, this runs on that timer's single thread, so the priority
         * change also applies to later tasks on the same timer.
         */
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
        /**
         * startLongRefreshTimer always builds this task with false, so timed long refreshes send
         * critical requests for every unit.
         */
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
        /**
         * Runs the long refresh on whichever thread executes it, and that thread blocks until
         * every unit request has finished.
         */
        public boolean _forTablet;

        public PerformLongRefreshTask(boolean forTablet) {
            _forTablet = forTablet;
        }

        @Override
        public void run() {
            performLongRefresh(_forTablet);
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

	/**
	 * Sends one relay's command through its unit. Like the other small tasks here, it only stores
	 * references and makes one call. An exception from that call ends run; when the task was
	 * submitted to an executor, the exception is kept in the returned Future.
	 */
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

	/**
	 * Deletes a note through the new API when run.
	 */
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

	/**
	 * Edits a note through the new API's edit call, while SendNoteTask below uses sendNote.
	 */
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

	/**
	 * Sends one lateral coordinate pair, captured as doubles at construction.
	 */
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

	/**
	 * Clears the controller's lateral coordinates when run.
	 */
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

	/**
	 * Calls sendMainConfig on the unit when run. No configuration is captured here.
	 */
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

	/**
	 * Clears the controller's stop angle when run.
	 */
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

	/**
	 * Clears the controller's stop command when run.
	 */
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

	/**
	 * Clears the controller's start command when run.
	 */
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

	/**
	 * Sends a stop command with the option, time and stop angle captured at construction.
	 */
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

	/**
	 * Sends or clears a timed command; the clear flag is passed through unchanged.
	 */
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

	/**
	 * Changes the pivot's direction, forward when the flag is true.
	 */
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

	/**
	 * Sends a start command built from the caller's list of options.
	 */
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

	/**
	 * The start-command counterpart of SendStopCommandTask. Its Date is also held by reference, so
	 * changes made to it before run affect the command.
	 */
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
		
		/**
		 * This constructor leaves both dates null, so run takes the cable-only request.
		 * performShortRefresh builds the task this way.
		 */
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

	/**
	 * Makes one XMLParser request with the stored context when run. Nothing is returned or stored.
	 */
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

	/**
	 * Unlike the other weather tasks, this one adds nothing to the unit's requests when it is
	 * built.
	 */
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

	/**
	 * Adds HOUR_WEATHER_REQUEST to the unit's requests at construction, as
	 * DayWeatherDataRequestTask does.
	 */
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

	/**
	 * Adds WEATHER_REQUEST at construction and runs the general weather request.
	 */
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
		
		/**
		 * Both constructors add DATA_REQUEST. This one leaves the dates null, which selects the
		 * dateless request in run.
		 */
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

	/**
	 * Adds NOTES_REQUEST when built and fetches the unit's notes when run.
	 */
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

	/**
	 * Adds CURRENT_ENDGUN_2_TABLE_REQUEST when built and fetches the controller's active second
	 * endgun table when run.
	 */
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

	/**
	 * Adds CURRENT_ENDGUN_TABLE_REQUEST when built and fetches the active endgun table when run.
	 */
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

	/**
	 * Adds CURRENT_SPEED_TABLE_REQUEST when built and fetches the active speed table when run.
	 */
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

	/**
	 * Adds TIMED_CMDS_REQUEST when built and fetches the controller's timed commands when run.
	 */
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

	/**
	 * Adds FIVE_CMDS_REQUEST when built and fetches the last five commands when run.
	 */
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
