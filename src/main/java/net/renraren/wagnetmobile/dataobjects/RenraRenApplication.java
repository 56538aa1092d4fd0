package net.renraren.wagnetmobile.dataobjects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class RenraRenApplication extends MultiDexApplication {
	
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
		
		private int error;
		
		private LoginErrorMessageType (int error) {
			this.error = error;
		}
		
		public int getError() {
	        return error;
	    }
	}
			
	public String name = null;
	public String pass = null;
	
	public ArrayList<UnitGroup> userGroups = new ArrayList<UnitGroup>();
	
	public int currentIdentifier;
	
	public Unit tempUnit = null;
	public PivotTable currentTable = null;
	public PivotTable editedTable = null;
	public DataGroup currentDataGroup = null;
	
	public PendingCommandAdapter currentPendingCmdAdapter = null;

	public WeatherData localWeatherData = new WeatherData(this);
	public WeatherDataManager weatherDataManager = new WeatherDataManager(this);
	
	public NewsDataManager newsDataManager = new NewsDataManager(this);
	
	public RefreshManager refreshManager;

	public boolean waitingForBatchOperations = false;
		
	public boolean tokenIsInvalid;
	public boolean emailIsVerified;
	public boolean emailRouteIsDismissible;
	public boolean valley365OnBoarding;

	public boolean hasRequestedAutomaticLogin;

	public String latestError = "";
	
	public String token;
	public String userID;
	public String unitsys = null;

	public boolean useNewAPI = true;
	
	public int messageCode;
	public int reasonCode = 0;
	public boolean isLocked;
	public boolean shouldShowFutureLockMessageAlert = false;
	public boolean shouldShowSecurePwdWarningAlert = false;
	public String lockTime = "";
	public boolean observeDST;
	
	public Timer longRefreshTimer;

	// App-level default data refresh times
	public static final int LONG_DATA_REFRESH_DELAY = 900000;  // refresh every 15 minutes
	public static final int SHORT_DATA_REFRESH_DELAY = 30000;  // refresh every 30 seconds	

	public static final int DATA_REFRESH_COMPLETE = 100;
	public static final int GRAPH_DATA_REFRESH_COMPLETE = 500;
	
	private static class RenraRenApplicationHandler extends Handler {

		private final WeakReference<RenraRenApplication> _thisApp;

		public RenraRenApplicationHandler(RenraRenApplication app) {
			_thisApp = new WeakReference<>(app);
		}

		@Override
		public void handleMessage(Message msg) {
			RenraRenApplication thisApp = _thisApp.get();

			switch (msg.what) {
				case DATA_REFRESH_COMPLETE: {
					// Tell listeners that fresh data is ready, then schedule the next refresh
					Intent intentDataRefreshed = new Intent(thisApp.getString(R.string.kDataRefreshedBroadcast));

					LocalBroadcastManager.getInstance(thisApp).sendBroadcast(intentDataRefreshed);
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

	public RenraRenApplicationHandler requestHandler = new RenraRenApplicationHandler(this);
	
	public static final int SPEED_TABLE_PANEL_SPEED_INDEX = 4;
	public static final int SPEED_TABLE_TKR_FLAT_SPEED_INDEX = 7;
	public static final int SPEED_TABLE_REV_TKR_FLAT_SPEED_INDEX = 9;
	public static final int SPEED_TABLE_FLAT_RATE_INDEX = 6;
	public static final int SPEED_TABLE_REV_FLAT_RATE_INDEX = 8;
	public static final int SPEED_TABLE_VRI_FLAT_RATE_INDEX = 11;
	public static final int SPEED_TABLE_REV_VRI_FLAT_RATE_INDEX = 13;
	public static final int SPEED_TABLE_VRI_FLAT_SPEED_INDEX = 12;
	public static final int SPEED_TABLE_REV_VRI_FLAT_SPEED_INDEX = 14;
	
	public static int COMMANDER_VP_BIG_SPEED_TABLE_SIZE = 100;
	public static int COMMANDER_VP_MAX_BIG_SPEED_TABLE_SIZE = 180;
	public static int COMMANDER_VP_DIGITAL_INPUT_SIZE = 2;
	public static int COMMANDER_VP_ANALOG_INPUT_SIZE = 1;
	public static int COMMANDER_VP_AUX_RELAY_TABLE_SIZE = 9;
	public static int COMMANDER_VP_ENDGUN_TABLE_SIZE = 9;
	
	public static int FIELD_COMMANDER_REGULAR_SPEED_TABLE_SIZE = 9;
	public static int FIELD_COMMANDER_BIG_SPEED_TABLE_SIZE = 100;
	public static int FIELD_COMMANDER_DIGITAL_INPUT_SIZE = 2;
	public static int FIELD_COMMANDER_ANALOG_INPUT_SIZE = 1;
	public static int FIELD_COMMANDER_ENDGUN_TABLE_SIZE = 10;
	
	public static int TRACKER_SP_BIG_SPEED_TABLE_SIZE = 120;
	public static int TRACKER_SP_MAX_BIG_SPEED_TABLE_SIZE = 180;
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
	public static float EARTH_EQUATORIAL_RADIUS = 6378137;
	public static float EARTH_POLAR_RADIUS = 6356752;
	
	public static int DEFAULT_CORNER_RADIUS = 5;
	
	public static int DEFAULT_MAP_MARGIN = 30;
	
	public static double METERS_PER_DEGREE_LATITUDE = 111000;
	
	public static int MAP_MARKER_HEIGHT_ACCESSORY = 20;
	public static int MAP_MARKER_HEIGHT_DEFAULT = 40;
	public static int MAP_MARKER_HEIGHT_CUSTOM = 60;
	
	public static double DEG2RAD = (Math.PI / 180.0f);
	
	public static double MILES2KILOMETERS = 1.60934;
	public static double FEET2METERS = 0.3047999902464003;
	public static double FAHRENHEIT2CELSIUS =  0.5555555555555556;
	public static double GALLONS2CUBIC_METERS = .00378541;
	public static double GALLONS2LITERS = 3.78541;
	public static double GALLONS_PER_MINUTE2CUBIC_METERS_PER_HOUR = .227125; 
	public static double INCHES2CENTIMETERS = 2.54;
	public static double PSI2KPA = 6.89476;
	public static double PSI2BAR = .06895;
	public static double ACRE_INCHES2HECTARE_MILLIMETERS = 10.27902;
	
	public static int MAP_GRAPHIC_TRANSPARENCY_ZOOM = 12;

	@Override
	public void onCreate() {
		super.onCreate();

		// Delete the cached map data files once
		try {
			SharedPreferences prefs = getSharedPreferences("google_bug_154855417", 0);
			if (!prefs.contains("fixed")) {
				File f1 = new File(getFilesDir(), "ZoomTables.data");
				File f2 = new File(getFilesDir(), "SavedClientParameters.data.cs");
				File f3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data."+getBaseContext().getPackageName());
				File f4 = new File(getFilesDir(),"DATA_ServerControlledParametersManager.data.v1."+getBaseContext().getPackageName());
				f1.delete();
				f2.delete();
				f3.delete();
				f4.delete();
				prefs.edit().putBoolean("fixed", true).apply();
			}
		} catch (Exception ignored) {}
    }
	
	public void handleError(String errorMessage,Context context) {
		
		this.latestError = errorMessage;
		System.out.println("Calling handleError and the message is " + errorMessage);
		if(!this.waitingForBatchOperations) {
			System.out.println("Calling showErrorDialog");
			if(!errorMessage.equals(getResources().getString(R.string.timeout_error_title))) {
				errorMessage = getResources().getString(R.string.http_error_title);
			}
			
			showErrorDialog(errorMessage,context);
			this.latestError = "";
		}
    }
    
    public void showErrorDialog(String errorMessage,Context context) {
    	try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.agsense_alert_dialog_style);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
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

		String encodedEmail = "";
		try {
			encodedEmail = URLEncoder.encode(email, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String strURL = getString(R.string.apiPath) + getString(R.string.getNewAPIUserIDURL) + encodedEmail + "&p=" + MD5_Hash(password);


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

			String smsg = "";
			String loginAttempts = "0";
			ArrayList<String> accountLockedTime = new ArrayList<>();

			// Token
			if (!json.isNull(getString(R.string.kToken))) {
				tokenToReturn = ParseTool.parseString(json, getString(R.string.kToken));
			}

			if(!json.isNull(getString(R.string.kMsgCode))) {
				messageCode = ParseTool.parseInt(json,getString(R.string.kMsgCode));
				this.messageCode = messageCode;
			}

			if(!json.isNull(getString(R.string.kLoginAttempts))){
				loginAttempts =  ParseTool.parseString(json,getString(R.string.kLoginAttempts));
			}

			if(!json.isNull(getString(R.string.kAccount_lock_exp_time))){
				JSONArray dataArray = ParseTool.parseJSONArray(json, getString(R.string.kAccount_lock_exp_time));
				if (dataArray != null) {
					for (int j = 0; j < dataArray.length(); j++) {
						try {
							accountLockedTime.add(dataArray.getString(j));
						} catch (Exception e) {
							accountLockedTime.add("0");
						}
					}
				}
				if (accountLockedTime.size()>5){
					lockTime = String.format("%s Days %s Hours %s Minutes %s Seconds",
							accountLockedTime.get(2), accountLockedTime.get(3), accountLockedTime.get(4),accountLockedTime.get(5));
				}else{
					lockTime = "few hours";
				}
			}

			if(!json.isNull(getString(R.string.kMsg))) {
				smsg = ParseTool.parseString(json,getString(R.string.kMsg));


				if (messageCode == LoginErrorMessageType.LOGIN_INVALID_ERROR_WITH_ATTEMPTS.getError()){
					smsg = String.format(getString(R.string.invalid_login_with_attempts), Integer.parseInt(loginAttempts));
				}

				messageToReturn = smsg;
			} else if (!json.isNull(getString(R.string.kmessage))){

				smsg = ParseTool.parseString(json,getString(R.string.kmessage));

				messageToReturn = smsg;
			}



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

			this.valley365OnBoarding = (ParseTool.parseString(json, "dealer_type").toLowerCase().equals("valley usa"));
			// Successful request, so email must be verified at this point.
			this.emailIsVerified = true;

		}
		HashMap<String, String> userinfo = new HashMap<>();
		userinfo.put("token", tokenToReturn);

		userinfo.put(getString(R.string.kmessage), messageToReturn);

		userinfo.put("lockMessage", lockMessageToReturn);
		userinfo.put("lockText", lockTextToReturn);
		userinfo.put("uid", uidToReturn);
		userinfo.put("lockReason", lockReasonToReturn);
		userinfo.put("messageCode", String.valueOf(messageCode));

		return userinfo;

	}


	public HashMap<String, String> getUserIDandLockMessges(String email, String password) {
		String emailToSend = "";
		try {
			emailToSend = URLEncoder.encode(email, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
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
		    xpp.setInput(new StringReader(pageContent));
		    int eventType = xpp.getEventType();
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
	
    public void getListedGroups() {
    	
    	if (userID == null) {
			// Get the username and password from the SharedPreferences
			SharedPreferences settings = getSharedPreferences("RENRAREN_PREFS", 0);
			String tempUN = settings.getString("user", null);
			String tempPS = settings.getString("pass", null);
			name = tempUN;
			pass = tempPS;

			userID = getUid(name, pass);
			if (userID == null) {
				return;
			}
    	}
    	
    	if(useNewAPI) {
    		requestNewAPIGroups();
    		return;
    	}
		
		String xmlURL = getString(R.string.getListedGroupsURL) + userID + "&app=1&d=" + getUNIXTimeString();
		String pageContent = XMLParser.getXmlFromUrl(xmlURL, this);
		
		if ((pageContent == null) || (pageContent.equals(""))) {
			return;
		}
		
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
		    		if (name.startsWith(getResources().getString(R.string.kGroupPrefix))) {
		    			String value = "";
	    				try {
	    					value = xpp.nextText().trim();
	    				}
	    				catch (Exception e) {
	    					value = "";
	    				}
	    				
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
	    for (Integer i : keys){
	    	String name = groupNames.get(i);
	    	for (int j = 0; j < userGroups.size(); j++) {
		    	UnitGroup tempUnit = userGroups.get(j);
		    	if( tempUnit.index == i ){
		    		tempUnit.name = name;
		    	}
	    	}
	    }
	    startLongRefreshTimer();
    }

    // GetNewAPIUserID
	public String getUid(String email, String password) {

		HashMap<String, String> data = getTokenandLockMessges(email == null ? "" : email, password == null ? "" : password);
		
		return String.valueOf(data.get("uid"));
	}

}
