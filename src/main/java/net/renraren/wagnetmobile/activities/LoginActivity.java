/*
 * Runs the sign-in screen. It restores saved credentials and the stay-logged-in choice, checks a
 * login on a background thread, and turns the result into an account-lock alert, an invalid-login
 * alert, a network-error alert or navigation onward. A worker Runnable, chosen by the
 * application's useNewAPI flag, asks the application object to check the credentials. It copies
 * the lock and message fields into this activity and posts one integer code to requestHandler.
 * LoginActivityHandler handles each code on the main thread: on success it saves credentials, then
 * opens GlanceActivity, TabletGlanceActivity or email verification. Callers must set the
 * application's name and pass before validateLogin, because the success path saves those fields
 * rather than the arguments.
 */
package net.renraren.wagnetmobile.activities;

import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_ACCOUNT_INFO;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_CLOSED_ACCOUNT;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_FUTURE_PAYMENT;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_MAX_ATTEMPT;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.ACCOUNT_LOCKED_PAYMENT;
import static net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType.LOGIN_INVALID_ERROR_WITH_ATTEMPTS;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.LoginErrorMessageType;
import net.renraren.wagnetmobile.views.LoadingView;

public class LoginActivity extends AppCompatActivity {


    private static final String TAG = "LoginActivity";

    /**
     * Older login path. The server reply gives a user ID plus a lock code and text. A null ID
     * means the request failed, and the ID "-1" means the credentials were rejected.
     */
    private class GetUserIDTask implements Runnable {

        private String _username;
        private String _password;

        /*
         * Constructor that will hold the credentials for the task
         */
        private GetUserIDTask(String username, String password) {
            this._username = username;
            this._password = password;
        }

        /**
         * Runs on a worker thread started by validateLogin. It only writes fields and posts a
         * message; all UI work is left to requestHandler on the main thread.
         */
        public void run() {


            RenraRenApplication thisApp = ((RenraRenApplication)getApplication());

            HashMap<String,String> userIDandLockMessges = thisApp.getUserIDandLockMessges(_username, _password);
            String useridFromRequest =  userIDandLockMessges.get("uid");

            // A missing or non-numeric lock code ends up as 0 (Integer.parseInt also throws
            // NumberFormatException for null), which the VALID handler reads as no lock alert. For
            // example, "3" selects the password-expiration title, while null gives 0.
            try{
                lockMessage = Integer.parseInt(userIDandLockMessges.get("lockMessage"));
            } catch (NumberFormatException e) {
                lockMessage = 0;
            }
            lockText = userIDandLockMessges.get("lockText");

            // The checks go null first, then "-1", so equals is never called on a null ID.
            if(useridFromRequest == null){
                Message message = Message.obtain(requestHandler, NETWORK_ERROR);
                requestHandler.sendMessage(message);
            }else if(useridFromRequest.equals("-1")){
                Message message = Message.obtain(requestHandler, INVALID);
                requestHandler.sendMessage(message);
            }else{
                // userID is stored on the application before VALID is posted, because the handler
                // saves thisApp.userID to preferences.
                thisApp.userID = useridFromRequest;

                Message message = Message.obtain(requestHandler, VALID);
                requestHandler.sendMessage(message);
            }

        }
    }

    /**
     * Token-based login path. The reply map carries a token, uid, a numeric messageCode, an
     * optional lockMessage text and a message. The branches below are tested in order, so the
     * first matching messageCode decides the outcome.
     */
    private class GetNewAPIUserIDTask implements Runnable {

        private String _username;
        private String _password;

        /*
         * Constructor that will hold the credentials for the task
         */
        private GetNewAPIUserIDTask(String username, String password) {
            this._username = username;
            this._password = password;
        }

        public void run() {

            RenraRenApplication thisApp = ((RenraRenApplication)getApplication());
            HashMap<String,String> tokenAndLockMessges = thisApp.getTokenandLockMessges(_username, _password);
            String token = tokenAndLockMessges.get("token");
            String useridFromRequest = tokenAndLockMessges.get("uid");

            // The lock text from the server is stored in lockText. Any non-empty text sets
            // lockMessage to 4, so getLockAlertMessage later returns that text unchanged as the
            // dialog body.
            messageCode = Integer.parseInt(tokenAndLockMessges.get("messageCode"));
            lockText = tokenAndLockMessges.get("lockMessage");
            if( !(lockText == null) && !lockText.equals("")){
                lockMessage = 4;
            }
            responseMessage = tokenAndLockMessges.get("message");

            // Rejected credentials take the server message, read under the key held in the
            // kmessage string resource, and show it through presentInvalidLoginAlert(String).
            if (messageCode == LoginErrorMessageType.LOGIN_INVALID_ERROR.getError()) {

                responseMessage = tokenAndLockMessges.get(getString(R.string.kmessage));
                Message message = Message.obtain(requestHandler, INVALID_CREDENTIALS);
                requestHandler.sendMessage(message);
            }
            else if (messageCode == ACCOUNT_LOCKED_ACCOUNT_INFO.getError() || messageCode == ACCOUNT_LOCKED_CLOSED_ACCOUNT.getError() || messageCode == ACCOUNT_LOCKED_MAX_ATTEMPT.getError() ||
                    messageCode == ACCOUNT_LOCKED_PAYMENT.getError()) {
                // For these lock codes the VALID-path lock dialog is not wanted, so lockMessage is
                // reset to 0. INVALID then leads to presentLockedAccountAlert, which picks its
                // text from the application's messageCode.
                lockMessage = 0;
            
                Message message = Message.obtain(requestHandler, INVALID);
                requestHandler.sendMessage(message);

            } else if (messageCode == LOGIN_INVALID_ERROR_WITH_ATTEMPTS.getError()) {
                responseMessage = tokenAndLockMessges.get(getString(R.string.kmessage));

                Message message = Message.obtain(requestHandler, INVALID_CREDENTIALS);
                System.out.println(message);
                requestHandler.sendMessage(message);
            }
            else if(token == null && !thisApp.isLocked){
                // This is a network error only when no token came back and the application is not
                // marked locked. With a null token and isLocked set, control falls into the
                // success branch below and still posts VALID.
                Message message = Message.obtain(requestHandler, NETWORK_ERROR);
                requestHandler.sendMessage(message);
            }else {
                // Future-lock codes still count as a successful login. They set a persisted
                // preference flag and an application flag so that a warning can be shown later,
                // and the VALID handler skips its own lock dialog for them.
                if (messageCode == ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT.getError() || messageCode == ACCOUNT_LOCKED_FUTURE_PAYMENT.getError() || messageCode == ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO.getError()){
                    Boolean isFutureAccountLockedSetFlag = PreferenceManager.getDefaultSharedPreferences(thisApp).edit().putBoolean("isFutureAccountLocked", true).commit();
                    thisApp.shouldShowFutureLockMessageAlert = true;
                }
                thisApp.token = token;
                thisApp.userID = useridFromRequest;
                // Token and userID are placed on the application before requestCheckLogin is
                // called with this activity, and before the token is written to RENRAREN_PREFS.
                thisApp.requestCheckLogin(LoginActivity.this);

                SharedPreferences sharedPreferences = getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("token", thisApp.token);
                edit.putBoolean("observeDST", thisApp.observeDST);
                edit.commit();

                Message message = Message.obtain(requestHandler, VALID);
                requestHandler.sendMessage(message);
            }
        }
    }

    /**
     * Posts HIDE_WEATHER_TAB from a new thread, so the handler moves on to email verification or a
     * glance screen without the weather tab.
     */
    private class GetWeatherGroupsTask implements Runnable {
        public void run() {
            Message message = Message.obtain(requestHandler, HIDE_WEATHER_TAB);
            requestHandler.sendMessage(message);
        }
    }

    public EditText usernameField;
    public EditText passwordField;
    public LoadingView loadingView;

    /**
     * Values for Message.what that are sent to requestHandler. Each value is handled by one case
     * in LoginActivityHandler.handleMessage.
     */
    public static final int VALID = 100;
    public static final int INVALID = 200;
    public static final int NETWORK_ERROR = 300;
    public static final int SHOW_WEATHER_TAB = 400;
    public static final int HIDE_WEATHER_TAB = 500;
    public static final int LICENSE_AGREEMENT = 600;
    public static final int INVALID_CREDENTIALS = 700;
    /**
     * Worker threads write these fields and the handler and dialogs read them. lockMessage 0 means
     * no lock dialog on success, 3 selects the password-expiration title, and 4 means lockText is
     * shown as is.
     */
    public int lockMessage;
    public String lockText;
    public int messageCode;
    public String responseMessage;
    
    /**
     * Created in onCreate on the main thread. The no-argument Handler constructor binds to that
     * thread's looper, so every message is handled on the UI thread.
     */
    public LoginActivityHandler requestHandler;
    
    /**
     * Holds the activity only through a WeakReference. A queued message therefore does not keep a
     * finished activity from being garbage-collected.
     */
    private static class LoginActivityHandler extends Handler {
        
        private final WeakReference<LoginActivity> _thisActivity;
        
        public LoginActivityHandler(LoginActivity thisActivity) {
            _thisActivity = new WeakReference<LoginActivity>(thisActivity);
        }
        
        public void handleMessage(Message msg) {

            LoginActivity thisActivity = _thisActivity.get();
            
            switch (msg.what) {
                
                case VALID:
                    // the user's ID has been set representing a valid USER/PW.
                    // now request the user's WeatherGroups, or proceed to GlanceActivity if we have what we need.

                    RenraRenApplication thisApp = ((RenraRenApplication)thisActivity.getApplication());
                    // Saves the application's name, pass and userID, which the caller set before
                    // validateLogin. This lets the next onCreate prefill the fields and auto-login
                    // when stayLoggedIn is set.
                    SharedPreferences sharedPreferences = thisActivity.getSharedPreferences("RENRAREN_PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("user", thisApp.name);
                    edit.putString("pass", thisApp.pass);
                    edit.putString("userID", thisApp.userID);
                    edit.commit();

                    // The hasLoggedIn flag makes the unit preference get written only on the first
                    // successful login. Later logins keep whatever the user has since chosen.
                    boolean isFirstLogin = !sharedPreferences.getBoolean("hasLoggedIn", false);
                    if(isFirstLogin){

                        String countryCode = Locale.getDefault().getCountry();
                        boolean defaultUseImperial = countryCode.equals("US")
                                                    || countryCode.equals("LR")
                                                    || countryCode.equals("MM");

                        SharedPreferences cachedPref = PreferenceManager.getDefaultSharedPreferences(thisApp);
                        SharedPreferences.Editor editor = cachedPref.edit();
                        // usesMetricUnits becomes true whenever the application's unitsys converts
                        // to a non-zero integer. For example, 0 gives false and 1 gives true.
                        editor.putBoolean("usesMetricUnits",  Integer.valueOf(thisApp.unitsys) != 0);
                        editor.commit();

                        edit = sharedPreferences.edit();
                        edit.putBoolean("hasLoggedIn", true);
                        edit.commit();
                    }

                    // A non-zero lockMessage means a lock notice arrived with a successful login.
                    // Future-lock codes go straight on without a dialog, while other codes show
                    // the alert first and continue only when it is dismissed.
                    if (thisActivity.lockMessage != 0) {
                        if (thisActivity.messageCode == ACCOUNT_LOCKED_FUTURE_CLOSED_ACCOUNT.getError() || thisActivity.messageCode == ACCOUNT_LOCKED_FUTURE_PAYMENT.getError() || thisActivity.messageCode == ACCOUNT_LOCKED_FUTURE_ACCOUNT_INFO.getError()){
                            thisActivity.requestWeatherGroups();
                        }
                        else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.agsense_alert_dialog_style);
                            builder.setIcon(R.drawable.agsense_green_logo);
                            if (thisActivity.lockMessage == 3) {
                                builder.setTitle(thisActivity.getString(R.string.password_expiration_title));
                            } else {
                                builder.setTitle(R.string.account_lock_title);
                            }
                            builder.setMessage(thisActivity.getLockAlertMessage(thisActivity.lockMessage, thisActivity.lockText));
                            builder.setPositiveButton(thisActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // When the application is marked locked, dismissing the alert
                                    // only hides the loading view and the user stays on the login
                                    // screen. Otherwise the flow continues to
                                    // requestWeatherGroups.
                                    if (!thisApp.isLocked) {
                                        thisActivity.requestWeatherGroups();
                                    } else {
                                        thisActivity.showLoadingView(false);
                                    }
                                }
                            });
                            builder.create().show();
                        }

                    } else {
                        if (!thisApp.isLocked) {
                            thisActivity.requestWeatherGroups();
                        } else {
                            thisActivity.showLoadingView(false);
                        }
                    }

                    break;
                case SHOW_WEATHER_TAB:                   
                    // The smallest screen side in dp chooses the target activity. For example,
                    // 1080×1920 px at density 3.0 is 360×640 dp, and 360 < 550 opens
                    // GlanceActivity. In both branches finish() removes the login screen from the
                    // back stack.
                    if(thisActivity.getSmallestWidthDp() < 550) {
                        Intent intent = new Intent(thisActivity, GlanceActivity.class);
                        intent.putExtra("showWeatherTab", true);
                        thisActivity.startActivity(intent);
                        thisActivity.finish();
                    }
                    else{
                        Intent intent = new Intent(thisActivity, TabletGlanceActivity.class);
                        intent.putExtra("showWeatherTab", true);
                        thisActivity.startActivity(intent);
                        thisActivity.finish();
                    }
                    break;
                // When the application reports that the email is not verified, the email
                // verification screen is opened instead of a glance screen, whatever the screen
                // size.
                case HIDE_WEATHER_TAB:
                    // go to the GlanceActivity with no weather tab
                    if (!((RenraRenApplication) thisActivity.getApplication()).emailIsVerified) {
                        thisActivity.presentEmailVerificationActivity();
                    }
                    else if(thisActivity.getSmallestWidthDp() < 550) {
                        Intent intent = new Intent(thisActivity, GlanceActivity.class);
                        intent.putExtra("showWeatherTab", false);
                        thisActivity.startActivity(intent);
                        thisActivity.finish();
                    }
                    else{
                        Intent intent = new Intent(thisActivity, TabletGlanceActivity.class);
                        intent.putExtra("showWeatherTab", false);
                        thisActivity.startActivity(intent);
                        thisActivity.finish();
                    }
                    break;
                case INVALID:
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Skips the dialog while the activity is finishing, because showing a
                            // dialog on a window that is going away can throw.
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentLockedAccountAlert();
                            }
                        }
                    });
                    break;
                case INVALID_CREDENTIALS:
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentInvalidLoginAlert(thisActivity.responseMessage);
                            }
                        }
                    });
                    break;

                case NETWORK_ERROR:
                    thisActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!thisActivity.isFinishing()) {
                                thisActivity.presentNetworkErrorAlert();
                            }
                        }
                    });
                    break;
                    
                default:
                    // nothing
                    break;
                
            }
        }
    }
    
    /**
     * Forces text to ignore the system font size before super.onCreate. It then fills the view
     * references, restores saved credentials and may start an automatic login.
     */
    public void onCreate(Bundle savedInstanceState) {


        // The application configuration's fontScale is forced to 1, so later text measurement
        // ignores the user's font-size setting.
        Configuration configuration = new Configuration();
        configuration.fontScale = (float) 1;
        getApplicationContext().getResources().getConfiguration().updateFrom(configuration);
        configuration = getApplicationContext().getResources().getConfiguration();

        // App Center analytics and crash reporting are started before any other setup in this
        // method.
        AppCenter.start(getApplication(), "APP_CENTER_SECRET_PLACEHOLDER", Analytics.class, Crashes.class);
        
        // Initialize the DisplayMetrics density to match the scaledDensity
        // scaledDensity depends on the currently set fontScale for the device
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // scaledDensity is made equal to fontScale × density, which is simply density once
        // fontScale is 1. For example, at density 2.0 a 14sp text is 28 px whatever the system
        // font setting.
        dm.scaledDensity = configuration.fontScale *dm.density;
        getBaseContext().getResources().updateConfiguration(configuration, dm);
        
        
        super.onCreate(savedInstanceState);
        
        // The handler must exist before validateLogin can be called further down, because worker
        // tasks post to it.
        requestHandler = new LoginActivityHandler(this);

        // Check smallest dimension, if it is under 550 dp set orientation to portrait
       if(getSmallestWidthDp() < 550)
        {
            // Screens with a smallest side under 550 dp are fixed to portrait. The same threshold
            // later chooses GlanceActivity over TabletGlanceActivity.
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        
        setContentView(R.layout.activity_login);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.agsense_dark_green));
        }
        // get a reference to the views we want to access
        usernameField = (EditText)findViewById(R.id.username_edit_text);
        passwordField = (EditText)findViewById(R.id.password_edit_text);

        // Keeps the soft keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView app_version_label = (TextView) findViewById(R.id.version_label);
        TextView copyright_textView = (TextView) findViewById(R.id.copyright_textView);
        app_version_label.setText("v"+"1.25.41");
        String copyright = getString(R.string.copyright_label);
        // The © sign is added only when the resource text does not already start with it, so it
        // never appears twice.
        if(copyright.startsWith("©")){
            copyright_textView.setText(copyright);
        }else{
            copyright_textView.setText("©"+" "+getString(R.string.copyright_label));
        }

        // hide the loading view
        showLoadingView(false);
        
        //get the stored prefs
        SharedPreferences settings = this.getSharedPreferences("RENRAREN_PREFS", Context.MODE_PRIVATE);
        // user and pass are the values saved by the VALID handler. Either one may be null before
        // the first successful login.
        final boolean stayLoggedIn = settings.getBoolean("stayLoggedIn", false);
        String usernameString = settings.getString("user", null);
        String passwordString = settings.getString("pass", null);
        
        RenraRenApplication thisApp = (RenraRenApplication)getApplication();
        thisApp.name = usernameString;
        thisApp.pass = passwordString;

        System.out.println("user=" + usernameString + " stayLoggedIn=" + stayLoggedIn);
        
        final CheckBox checkbox = (CheckBox)findViewById(R.id.checkBox1);
        checkbox.setChecked(stayLoggedIn);
        checkbox.setBackgroundColor(Color.WHITE);
        // The choice is saved as soon as the box is toggled, not when the login succeeds.
        // Unchecking it takes effect even if no login follows.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = settings.edit();
                if (isChecked) {
                    editor.putBoolean("stayLoggedIn", true);
                } else {
                    editor.putBoolean("stayLoggedIn", false);
                }
                editor.commit(); 
            }
        });
        
        // if there is an actionbar, hide it on this view
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }

        // Hides the support button when even the longer screen side is under 575 dp. For example,
        // 320×480 dp hides it, while 360×640 dp keeps it.
        if(getLargestWidthDp() < 575.0f){
            Button supportButton = (Button) findViewById(R.id.support_button);
            supportButton.setVisibility(View.GONE);
        }

        // Prefilling needs both saved values. Automatic login also needs stayLoggedIn and that the
        // application has not already tried one in this process.
        if (usernameString != null && passwordString != null) {
            usernameField.setText(usernameString);
            passwordField.setText(passwordString);

            // We do the automatic login only when if stayLoggedIn is yes and we haven't already done an automatic login
            if (stayLoggedIn && !thisApp.hasRequestedAutomaticLogin) {
                // The flag lives on the application object, so returning to this screen later in
                // the same process shows the prefilled fields without logging in again.
                validateLogin(usernameString, passwordString);
                thisApp.hasRequestedAutomaticLogin = true;
            }
        }

        // tokenIsInvalid is cleared on every creation of this screen, whichever branch ran above.
        thisApp.tokenIsInvalid = false; 
    }
    
    /*
     * Validates the user's credentials with the server.
     * 
     * Resolves into allowing the user into the Glance activity, or failing back to login.
     * 
     * @param username
     * @param password
     */
    public void validateLogin(String username, String password) {
        // The loading view is shown before the thread starts, and each result path hides it again
        // through an alert or an OK button.
        this.showLoadingView(true);

        // Only one of the two tasks runs. Both post their result codes to requestHandler.
        if (((RenraRenApplication)getApplication()).useNewAPI) {
            GetNewAPIUserIDTask getUserIDTask = new GetNewAPIUserIDTask(username, password);
            new Thread(getUserIDTask).start();
        } else {
            GetUserIDTask getUserIDTask = new GetUserIDTask(username, password);
            new Thread(getUserIDTask).start();
        }
    }

    /*
     * Proceeds to the Glance activity without the weather tab.
     */
    public void requestWeatherGroups() {
        // Runs the task on its own thread. The resulting message is still handled on the main
        // thread by requestHandler.
        GetWeatherGroupsTask getWeatherGroupsTask = new GetWeatherGroupsTask();
        new Thread(getWeatherGroupsTask).start();
    }

    public void presentNetworkErrorAlert () {
        // A BadTokenException, thrown when the window is no longer valid, is caught so the alert
        // is dropped instead of crashing. Pressing OK hides the loading view so the user can try
        // again.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
            builder.setIcon(R.drawable.yellow_alert);
            builder.setTitle(getString(R.string.network_error));
            builder.setMessage(getString(R.string.network_error_message));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    showLoadingView(false);
                }
            });
            builder.create().show();        
        } catch (WindowManager.BadTokenException e) {
            
        }
    }

    public void presentLockedAccountAlert() {
        RenraRenApplication thisApp = ((RenraRenApplication) getApplication());
        // The alert text comes from the application's messageCode, not from this activity's
        // messageCode field.
        this.getLockAlertMessageNew(thisApp.messageCode);
        }

    /**
     * The body is lockText when it is non-empty, and otherwise the generic invalid-login string.
     * Pressing OK hides the loading view.
     */
    public void presentInvalidLoginAlert() {
        try {
            String description = getString(R.string.invalid_login_message);
            if(lockText != null && !(lockText.equals(""))){
                description = lockText;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
            builder.setIcon(R.drawable.yellow_alert);
            builder.setTitle(getString(R.string.account_lock_title));
            builder.setMessage(description);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    showLoadingView(false);
                }
            });
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    public void presentInvalidLoginAlert(String message) {
        // The loading view is hidden before the dialog is built, so the OK button needs no action
        // of its own.
        showLoadingView(false);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
            builder.setIcon(R.drawable.yellow_alert);
            builder.setTitle(getString(R.string.invalid_login));
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create().show();
        } catch (WindowManager.BadTokenException e) {

        }
    }

    public void presentEmailVerificationActivity(){
        // finish() takes the login screen off the back stack once verification opens.
        Intent intent = new Intent(this, EmailVerificationActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public void getLockAlertMessageNew(int messageCode){
        // Each listed code picks its own string resource, and only 1035 turns on the payment flag.
        // Any other code falls back to the account-information text.
        switch (messageCode){
            case 1034:
                showLockMessageAlert(getString(R.string.not_currently_used), false);
                break;

            case 1035:

                showLockMessageAlert(getString(R.string.payment), true);
                break;

            case 1036:
                showLockMessageAlert(getString(R.string.account_information_needed), false);
                break;

            case 1037:
                showLockMessageAlert(getString(R.string.maximum_invalid_attempts), false);
                break;

            default:
                showLockMessageAlert(getString(R.string.account_information_needed), false);
                break;

        }
    }

    private void showLockMessageAlert(String message, boolean isPaymentbtnenable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.agsense_alert_dialog_style);
        // The title follows this activity's lockMessage, and 3 picks the password-expiration
        // title. Pressing OK either continues or hides the loading view, depending on the
        // application's isLocked flag.
        if (lockMessage == 3) {
            builder.setTitle(getString(R.string.password_expiration_title));
        } else {
            builder.setTitle(R.string.account_lock_title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), (dialog1, id2) -> {
            if (!((RenraRenApplication) getApplication()).isLocked) {
                requestWeatherGroups();
            } else {
                showLoadingView(false);
            }
        });
        builder.create().show();
    }

    /*
     * Public action handlers
     */
    
    public void demoLogin(View view) {
        // The fixed demo credentials are set on the application before validation, so a successful
        // demo login saves them just like a typed login.
        RenraRenApplication thisApp = ((RenraRenApplication)getApplication());
        // auth as demo user
        thisApp.name = "demo";
        thisApp.pass = "agsense";
        
        validateLogin(thisApp.name, thisApp.pass);
    }
    
    public void weatherDemoLogin(View view) {
        // Same flow as demoLogin, with the weather demo account's credentials.
        RenraRenApplication thisApp = ((RenraRenApplication)getApplication());
        
        thisApp.name = "demoweather";
        thisApp.pass = "weather1";
        
        validateLogin(thisApp.name, thisApp.pass);
    }
    
    public void userLogin(View view){
        // get the username and password
        String usernameString = usernameField.getText().toString();
        String passwordString = passwordField.getText().toString();
        
        // request login for actual user
        RenraRenApplication thisApp = ((RenraRenApplication)getApplication());
        // The typed values are copied onto the application because the VALID handler saves
        // thisApp.name and thisApp.pass, not the arguments given to validateLogin.
        thisApp.name = usernameString;
        thisApp.pass = passwordString;
        
        validateLogin(usernameString, passwordString);
    }
    
    public void forgotPasswordAction(View view) {
        String url = "https://www.portal.example/index.php?content=forgot";
        this.openLink(url);
    }

    public void supportAction(View view) {
        String url = "https://www.portal.example/index.php?content=support";
        this.openLink(url);
    }

    public void websiteAction(View view) {
        String url = "https://www.portal.example";
        this.openLink(url);
    }

    public void legalAction(View view) {
        String url = "http://www.company.example/legal-policy";
        this.openLink(url);
    }
    
    /**
     * Opens the address in whatever app handles ACTION_VIEW. When no such app exists, the
     * ActivityNotFoundException is caught and the tap does nothing.
     */
    public void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
    
        }
    }

    public String getLockAlertMessage(int lockMessage, String lockText) {
        String msg = "";
        // Case 1 and case 3 return fixed string resources, while case 2 returns its own resource.
        // Case 4 returns lockText as the message, and any other value leaves msg as the initial
        // "".
        switch(lockMessage) {
        case 1:
            int remainingAttempts = 0;
            try {
                remainingAttempts = Integer.parseInt(lockText);
            } catch (NumberFormatException e) {
            
            } catch (NullPointerException e) {
                    
            }
            msg = getString(R.string.account_lock_message);
            break;
        case 2:
            msg = getString(R.string.account_lock_message_2);
            break;
        case 3:
            int daysUntilExpiration = 0;
            try {
                daysUntilExpiration = Integer.parseInt(lockText);
            } catch (NumberFormatException e) {
            
            } catch (NullPointerException e) {
                                
            }
            msg = getString(R.string.password_expiration_message);
            break;
        case 4:
            msg = lockText;
        }
        return msg;
    }
    
    public float getSmallestWidthDp ()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;

        // Converts pixels to dp by dividing by density. For example, 720 px at density 2.0 is 360
        // dp. The smaller of the two sides is then returned, so the value does not change with
        // orientation.
        float widthDp = widthPixels/density;
        float heightDp = heightPixels/density;
        
        System.out.println("width is " + widthDp);
        System.out.println("height is " + heightDp);

        float smallestWidth  = Math.min(widthDp,heightDp);
        return smallestWidth;
    }

    public float getLargestWidthDp ()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;

        float widthDp = widthPixels/density;
        float heightDp = heightPixels/density;

        System.out.println("width is " + widthDp);
        System.out.println("height is " + heightDp);

        // Returns the longer side in dp. onCreate compares it with 575 to decide whether the
        // support button is shown.
        float largestWidth  = Math.max(widthDp,heightDp);
        return largestWidth;
    }
    
    public void showLoadingView(boolean shouldShow) {
        Log.d(TAG, "showLoadingView(" + shouldShow + ")");
        // Any view held from an earlier call is hidden first. The view is then looked up by ID
        // again on every call, so the field always points at the current layout's view.
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        loadingView = null;
        loadingView = (LoadingView) this.findViewById(R.id.loadingView1);
        // The "logging in" text is set on every call, shown or hidden, so the view always carries
        // that text when it becomes visible.
        loadingView.setDescriptionText(getString(R.string.logging_in_title));
        if (shouldShow) {
            Log.d(TAG, "shouldShow, set visible");
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }
}
