/*
 * Runs the main configuration screen. A fragment declared in the layout holds an editable copy of
 * the current unit, and this activity adds the action bar, a save item and two local broadcast
 * receivers around it. The receivers are registered in onStart and unregistered in onStop, so
 * command replies and set-center broadcasts only reach the screen while it is started. A command
 * reply shows a sent or not-sent dialog, and a success also pushes pending lateral coordinates.
 * Irrigation link values go out as intent extras in presentIrrigationLinkActivity and return
 * through onActivityResult into the pump controller copy.
 */
package net.renraren.wagnetmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import net.renraren.wagnetmobile.R;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.ValleyPumpController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.MainConfigFragment;

public class MainConfigActivity extends AppCompatActivity {
    /**
     * Request code that both presentIrrigationLinkActivity and onActivityResult use; if the two
     * sides disagree, every returned link is dropped.
     */
    public static final int IRRIGATION_LINK = 1;
    /**
     * Built once in the constructor so that onStop can unregister the same instance that onStart
     * registered.
     */
    private BroadcastReceiver commandResponseReceiver;
    /**
     * Assigned in onCreate from the layout. The receivers, the menu handlers and onStop all
     * dereference it, so they depend on onCreate having run first.
     */
    public MainConfigFragment mainConfigFragment;
    /**
     * A single receiver serves both the show and the dismiss set-center actions and tells them
     * apart by the intent action.
     */
    private BroadcastReceiver setCenterReceiver;
    /**
     * Captured in onCreateOptionsMenu so that onPrepareOptionsMenu can toggle its visibility.
     */
    public MenuItem saveItem;

    public MainConfigActivity() {
        this.commandResponseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A reply with no "good" extra is treated as a failure.
                final boolean good = intent.getBooleanExtra("good", false);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainConfigActivity.this, R.style.agsense_alert_dialog_style);
                String title;
                String message;
                if (good) {
                    title = MainConfigActivity.this.getString(R.string.command_sent_title);
                    message = MainConfigActivity.this.getString(R.string.command_sent_message);
                    // Corners set on the set-center screen are sent once the config is, and only once.
                    if (MainConfigActivity.this.mainConfigFragment.didChangeCoords) {
                        ((PivotController)MainConfigActivity.this.mainConfigFragment.configAdapter.tempUnit).sendLateralCoords();
                        MainConfigActivity.this.mainConfigFragment.didChangeCoords = false;
                    }
                }
                else {
                    // Only failures get the yellow warning icon.
                    alertDialog.setIcon(R.drawable.yellow_alert);
                    title = MainConfigActivity.this.getString(R.string.command_not_sent_title);
                    final String error = intent.getStringExtra("error");
                    // If the sender supplies a non-empty error text, it is shown as it is; a null
                    // or empty extra falls back to the generic not-sent message.
                    if (error != null && !error.equals("")) {
                        message = error;
                    }
                    else {
                        message = MainConfigActivity.this.getString(R.string.command_not_sent_message);
                    }
                }
                // The OK button only closes the dialog; no follow-up work hangs on it.
                alertDialog.setPositiveButton(MainConfigActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                    }
                });
                final AlertDialog dialog = alertDialog.create();
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.show();
            }
        };
        this.setCenterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Both string-resource actions are registered for this receiver in onStart, so any
                // other action is ignored here.
                if (intent.getAction().equals(MainConfigActivity.this.getResources().getString(R.string.kShowSetCenterBroadcast))) {
                    final Unit currentUnit = ((RenraRenApplication)MainConfigActivity.this.getApplicationContext()).getCurrentUnit();
                    // Units that report isFieldCommander, isCommanderVP or isIconLink open
                    // NewSetCenterActivity. Every other unit, and the case where there is no
                    // current unit at all, goes to SetCenterActivity.
                    if (currentUnit != null && (currentUnit.isFieldCommander() || currentUnit.isCommanderVP() || currentUnit.isIconLink())) {
                        MainConfigActivity.this.startActivity(new Intent(MainConfigActivity.this, NewSetCenterActivity.class));
                    }
                    else {
                        MainConfigActivity.this.startActivity(new Intent(MainConfigActivity.this, SetCenterActivity.class));
                    }
                }
                else if (intent.getAction().equals(MainConfigActivity.this.getResources().getString(R.string.kDismissSetCenterBroadcast))) {
                    // A missing extra reads as false and overwrites any earlier true. After that,
                    // a later successful command reply will not send coordinates.
                    final boolean didChangeCoords = intent.getBooleanExtra("didChangeCoords", false);
                    MainConfigActivity.this.mainConfigFragment.didChangeCoords = didChangeCoords;
                }
            }
        };
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IRRIGATION_LINK is the code presentIrrigationLinkActivity uses. A cancelled editor
        // adds nothing.
        if (requestCode == IRRIGATION_LINK && resultCode == RESULT_OK) {
            // The keys match the ones written in presentIrrigationLinkActivity, so all seven
            // values survive the round trip. Missing extras fall back to index 1, pressure type 0
            // and set points of 0.0, and the serial may be null.
            final int index = data.getIntExtra("index", 1);
            final String serial = data.getStringExtra("serial");
            final int pressureType = data.getIntExtra("pressure_type", 0);
            final double setPoint = data.getDoubleExtra("set_point", 0.0);
            final double centerSetPoint = data.getDoubleExtra("center_set_point", 0.0);
            final double endSetPoint = data.getDoubleExtra("end_set_point", 0.0);
            final double suctionSetPoint = data.getDoubleExtra("suction_set_point", 0.0);
            final HashMap<String, Object> irrigationLink = new HashMap<String, Object>();
            irrigationLink.put("index", index);
            irrigationLink.put("serial", serial);
            irrigationLink.put("pressure_type", pressureType);
            irrigationLink.put("set_point", setPoint);
            irrigationLink.put("center_set_point", centerSetPoint);
            irrigationLink.put("end_set_point", endSetPoint);
            irrigationLink.put("suction_set_point", suctionSetPoint);
            // Only a pump controller copy takes the link; for any other unit type the result is
            // discarded. notifyDataSetChanged redraws the fragment's list so the new link appears.
            if (this.mainConfigFragment.configAdapter.tempUnit.isValleyPumpController()) {
                ((ValleyPumpController)this.mainConfigFragment.configAdapter.tempUnit).addIrrigationLink(irrigationLink);
                this.mainConfigFragment.configAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Screens whose smallest side is under 550 dp are locked to portrait; wider screens
        // may rotate.
        if (this.getSmallestWidthDp() < 550.0f) {
            // Example: a 1080x1920 px screen at density 3.0 has a smallest side of 360 dp, which
            // is under 550, so it is locked to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setTitle(this.getString(R.string.kMainConfigSection));
        final Unit currentUnit = ((RenraRenApplication)this.getApplicationContext()).getCurrentUnit();
        String subtitle;
        // With no current unit, or a unit with no alias, the subtitle is left empty rather than
        // being skipped.
        if (currentUnit != null && currentUnit.alias != null) {
            subtitle = currentUnit.alias;
        }
        else {
            subtitle = "";
        }
        // Html.fromHtml renders the font tag, which makes the subtitle text white.
        supportActionBar.setSubtitle(Html.fromHtml("<font color=\"#ffffff\">" + subtitle + "</font>"));
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.agsense_green)));
        supportActionBar.setStackedBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.agsense_green)));
        // The status bar colour can only be set from API 21 onward; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.agsense_dark_green));
        }
        this.setContentView(R.layout.activity_main_config);
        // The lookup must come after setContentView, because the fragment is declared inside that
        // layout.
        this.mainConfigFragment = (MainConfigFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_config_fragment);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_main_config, menu);
        // Kept so that onPrepareOptionsMenu can reach the item, since that method runs after this
        // one.
        this.saveItem = menu.findItem(R.id.menu_main_config_save);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        else if (menuItem.getItemId() == R.id.menu_main_config_save) {
            // Save only opens the fragment's confirmation dialog. The outcome of the command
            // arrives later through commandResponseReceiver.
            this.mainConfigFragment.showConfirmConfigDialog();
        }
        // Items handled above still fall through to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The item is hidden by default and shown only when a current unit exists and its
        // allowsConfig returns true.
        this.saveItem.setVisible(false);
        final Unit currentUnit = ((RenraRenApplication)this.getApplication()).getCurrentUnit();
        if (currentUnit != null && currentUnit.allowsConfig()) {
            this.saveItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        // The filters use local broadcasts, so only senders inside this app's process reach these
        // receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.commandResponseReceiver, new IntentFilter(this.getString(R.string.kCommandBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.setCenterReceiver, new IntentFilter(this.getString(R.string.kShowSetCenterBroadcast)));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.setCenterReceiver, new IntentFilter(this.getString(R.string.kDismissSetCenterBroadcast)));
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.commandResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.setCenterReceiver);
        // The null checks cover an adapter that was never set and an adapter with no unit, so that
        // stopping the screen can clear checkForNewReading without failing.
        if (this.mainConfigFragment.configAdapter != null && this.mainConfigFragment.configAdapter.thisUnit != null) {
            this.mainConfigFragment.configAdapter.thisUnit.checkForNewReading = false;
        }
    }
    
    public void presentIrrigationLinkActivity(HashMap<String, Object> nextIrrigationLink) {
        // When the argument is null, the next link comes from the pump controller. The current
        // copy must then be a ValleyPumpController, or the cast throws ClassCastException.
        if (nextIrrigationLink == null) {
            nextIrrigationLink = ((ValleyPumpController)this.mainConfigFragment.configAdapter.tempUnit).getNextIrrigationLink();
        }
        final Intent intent = new Intent(this, IrrigationLinkActivity.class);
        // Each map value must be a non-null boxed value of the cast type. A null is unboxed for
        // putExtra and throws, and any other type fails the cast.
        intent.putExtra("index", (Integer)nextIrrigationLink.get("index"));
        intent.putExtra("serial", (String)nextIrrigationLink.get("serial"));
        intent.putExtra("pressure_type", (Integer)nextIrrigationLink.get("pressure_type"));
        intent.putExtra("set_point", (Double)nextIrrigationLink.get("set_point"));
        intent.putExtra("center_set_point", (Double)nextIrrigationLink.get("center_set_point"));
        intent.putExtra("end_set_point", (Double)nextIrrigationLink.get("end_set_point"));
        intent.putExtra("suction_set_point", (Double)nextIrrigationLink.get("suction_set_point"));
        // The result comes back to onActivityResult under IRRIGATION_LINK.
        this.startActivityForResult(intent, IRRIGATION_LINK);
    }
    
    /**
     * Takes the shorter side in pixels and divides it by density to give dp. Example: 1440x2560 px
     * at 3.5 gives about 411.4 dp.
     */
    public float getSmallestWidthDp() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width;
        // A square display skips the min call and keeps its width, which equals either side
        // anyway.
        if ((width = displayMetrics.widthPixels) != displayMetrics.heightPixels) {
            width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return width / displayMetrics.density;
    }
}
