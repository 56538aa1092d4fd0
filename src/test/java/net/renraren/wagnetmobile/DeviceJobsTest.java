/*
 * Robolectric tests that log in, open units from the unit list and check what each device screen
 * shows and what its widgets send. Each widget tap queues a pending command, and assertSent taps
 * Send and checks the next "command" entry in the backend's request log. Every user step goes
 * through the private helpers: open uses tapRow and row to reach a list row and then waits for the
 * device fragment to show that unit, and tap and type settle the main looper with runUntil after
 * acting. Tests share the app object and backend through AppTestSupport's static helpers, and
 * settle runs after each test.
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.findAll;
import static net.renraren.wagnetmobile.AppTestSupport.findText;
import static net.renraren.wagnetmobile.AppTestSupport.latestAlert;
import static net.renraren.wagnetmobile.AppTestSupport.login;
import static net.renraren.wagnetmobile.AppTestSupport.loginController;
import static net.renraren.wagnetmobile.AppTestSupport.nextIntent;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.returnTo;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.startOver;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static net.renraren.wagnetmobile.AppTestSupport.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import net.renraren.wagnetmobile.activities.EditorActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.LinkedRelayActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.activities.WeatherDeviceActivity;
import net.renraren.wagnetmobile.adapters.archived.CommandAdapter;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.views.DeviceButtonView;
import net.renraren.wagnetmobile.views.PendingCommandView;
import net.renraren.wagnetmobile.views.PivotStatusView;
import net.renraren.wagnetmobile.views.widget_views.ARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxRelayTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.CruiseControlWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DirectionWidgetView;
import net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLARASWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PLAutoRestartWidgetView;
import net.renraren.wagnetmobile.views.widget_views.PumpWidgetView;
import net.renraren.wagnetmobile.views.widget_views.RelayWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView;
import net.renraren.wagnetmobile.views.widget_views.StopAtDirChangeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SystemModeWidgetView;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.WFPWidgetView;
import net.renraren.wagnetmobile.views.widget_views.YearlyAllotmentWidgetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The device jobs, each from a login and a tap on a unit in the list, against the
 * back-end stand-in. grower's pivots: North (FieldCommander), East (PrecisionLink), River
 * (CommanderVP), Hill (IconLink, CommanderVP's sender) and Creek (TrackerSP, old XML API).
 * tenant's Leased Farm: Leased Pivot (under load control; its readings follow a sent start or
 * stop), Rented Pivot (load control override, powered off), Shared Pivot (owner locked), Old
 * Pivot (unavailable) and Pressure Pivot (wait for pressure: version 38, w2cp). A tall screen lays
 * out the unit list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class DeviceJobsTest {

    /**
     * Runs after every test, whether it passed or failed, so AppTestSupport.settle has its turn
     * before the next test logs in against the same shared app and backend.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void tappingAUnitOpensItsDeviceViewWithItsSegmentsAndBannersOrTellsWhyNot() {
        GlanceActivity glance = login("tenant", "irrigate");
        open(glance, "Leased Pivot");
        // "1234" means all four segment buttons are visible; segments appends the number of each
        // visible button in order.
        assertEquals("1234", segments(glance));
        assertTrue(shown(glance.deviceFragment.loadControlLayout));
        assertFalse(shown(glance.deviceFragment.overrideLayout));
        assertTrue(texts(glance.deviceFragment.loadControlLayout).startsWith("Under load control\n"));

        open(glance, "Rented Pivot");
        assertFalse(shown(glance.deviceFragment.loadControlLayout));
        assertTrue(texts(glance.deviceFragment.overrideLayout).startsWith("Load control override\n"));

        // These units are reached with tapRow rather than open, because open would wait forever
        // for a unit that never opens.
        for (String[] refused : new String[][] {{"Shared Pivot", "Owner locked"}, {"Old Pivot", "Unit unavailable"}}) {
            tapRow(glance, refused[0]);
            assertEquals(refused[1], shadowOf(latestAlert()).getTitle().toString());
            latestAlert().dismiss();
            // A refused tap leaves the previously opened unit in place, so the fragment still
            // holds Rented Pivot after each alert.
            assertEquals("Rented Pivot", glance.deviceFragment.thisUnit.alias);
        }
    }

    /** A serial unit's segments: a grain bin has only its bin; a pump controller its sensors and pumps. */
    @Test
    public void serialUnitsOpenWithTheSegmentsOfWhatTheyHold() {
        GlanceActivity glance = login("demoweather", "weather1");
        open(glance, "Grain Bin");
        // "234" means the first segment button is hidden for the grain bin while the other three
        // show.
        assertEquals("234", segments(glance));
        open(glance, "Booster Station");
        assertEquals("1234", segments(glance));
        runUntil("the system mode", () -> AppTestSupport.find(glance.deviceFragment.containerLayout, SystemModeWidgetView.class) != null);
        SystemModeWidgetView mode = AppTestSupport.find(glance.deviceFragment.containerLayout, SystemModeWidgetView.class);
        String highlighted = "";
        // Concatenates the text of each button drawn in white, so the check only passes when
        // exactly one button, Automatic, is highlighted.
        for (Button each : new Button[] {mode.selection1Button, mode.selection2Button, mode.selection3Button}) {
            highlighted += each.getCurrentTextColor() == Color.WHITE ? each.getText() : "";
        }
        assertEquals("Automatic", highlighted);
    }

    @Test
    public void pivotStatusShowsTheLastReadingAndTheWeatherBlockOpensTheUnitsWeather() {
        GlanceActivity glance = login();
        open(glance, "North Pivot");
        // The reading's time line is already cut off by status, so the comparison does not depend
        // on when the reading was taken.
        assertEquals("ON\nFWD\n135.5 °\n75.0%\n42.0 psi\n1.20\"\nEndgun\nON\n", status(glance));
        assertFalse(shown(glance.deviceFragment.pivotMapWidgetView.weatherLayout));

        // The old API's unit requests bring the weather; the view shows it when next built.
        open(glance, "Creek Pivot");
        // Creek's status carries one more line, a voltage, after the endgun state.
        assertEquals("ON\nFWD\n210 °\n60%\n38.0 psi\n0.00\"\nEndgun\nOFF\n13 V\n", status(glance));
        runUntil("the weather", () -> glance.deviceFragment.thisUnit.weatherData.isValid());
        // Opening another unit and coming back rebuilds Creek's view, which is when the weather
        // that has now arrived is drawn.
        open(glance, "North Pivot");
        open(glance, "Creek Pivot");
        View weather = glance.deviceFragment.pivotMapWidgetView.weatherLayout;
        assertEquals("70°\n20%\n79°/57°\n6 mph\n", texts(weather));
        // Waits for the weather manager's list data before the tap, so it is in place when the
        // forecast screen opens.
        runUntil("the weather list", () -> app().weatherDataManager.hasListDataReady());

        tap(weather);
        WeatherDeviceActivity forecast = startNext(glance, WeatherDeviceActivity.class);
        assertEquals("Creek Pivot", forecast.getSupportActionBar().getTitle().toString());
        // Two line charts, precipitation and temperature, mark the forecast screen as built before
        // its texts are read.
        runUntil("the charts", () -> findAll(forecast.getMainLayout(), LineChart.class).size() == 2);
        String shown = texts(forecast.getMainLayout());
        assertTrue(shown, shown.startsWith("Hourly forecast\nNow\n70˚\n"));
        assertTrue(shown, shown.contains("Daily forecast\nToday\n80˚\n58˚\n"));
        assertTrue(shown, shown.contains("Precipitation\n") && shown.contains("Temperature\n"));
    }

    @Test
    public void startStopAndDirectionWidgetsQueueTheirCommands() {
        GlanceActivity glance = login();
        open(glance, "North Pivot");
        tap(widget(glance, TimeStartStopWidgetView.class).stopButton);
        tap(widget(glance, DirectionWidgetView.class).changeDirButton);
        tap(widget(glance, StopAtDirChangeWidgetView.class).selection2Button);
        tap(widget(glance, PLAutoRestartWidgetView.class).switchButton1);
        // The list holds three rows at a time; the fourth shows once it scrolls.
        assertEquals("4 Pending commands\nRun\nStop\nDirection\nChange\nStop at Dir Change\nOne time\n", pending(glance));
        // Scrolls the command list by 200 pixels so the fourth row is laid out and its text can be
        // read.
        glance.deviceFragment.deviceView.pendingCommandView.commandList.scrollListBy(200);
        runUntil("the scrolled list", () -> pending(glance).endsWith("\nStop at Dir Change\nOne time\nAuto restart\nOff\n"));
        // All four queued commands must arrive together in the single request that one Send makes.
        assertSent(glance, "pcstop=1", "pcdirection=1", "pcstopatdirchange=1", "pcautorestart=0");

        open(glance, "East Pivot");
        tap(widget(glance, TimeStartStopWidgetView.class).startButton);
        tap(widget(glance, PLARASWidgetView.class).switchButton1);
        // The single switch tap on this widget queues several parameters, which all appear in the
        // one request.
        assertSent(glance, "pcstart=1", "pcautorevautostop=1", "pcarasfwd=2", "pcarasrev=2", "pcarasfwdselection=1", "pcarasrevselection=1");

        for (String commanderVP : new String[] {"River Pivot", "Hill Pivot"}) {
            open(glance, commanderVP);
            tap(widget(glance, ARASWidgetView.class).selection3Button);
            assertEquals("1 Pending command\nAS/AR\nStop\n", pending(glance));
            assertSent(glance, "pcautorevautostop=2");
        }

        open(glance, "Creek Pivot");
        tap(widget(glance, TimeStartStopWidgetView.class).stopButton);
        tap(widget(glance, DirectionWidgetView.class).switchButton1);
        // The returned log entry shows that this unit's commands go to the
        // "sendPendingCommandsURL" endpoint rather than the usual one.
        assertEquals("sendPendingCommandsURL", assertSent(glance, "pcstop=1", "pcdirection=2").endpoint);
    }

    @Test
    public void waitForPressureWidgetQueuesItsCommandWithAStart() {
        GlanceActivity glance = login("tenant", "irrigate");
        open(glance, "Pressure Pivot");
        tap(widget(glance, TimeStartStopWidgetView.class).startButton);
        tap(widget(glance, WFPWidgetView.class).switchButton1);
        assertEquals("2 Pending commands\nRun\nStart\nWait for pressure\nOn\n", pending(glance));
        assertSent(glance, "pcstart=1", "pcwaitforpressure=1");
    }

    /**
     * A custom start of "North Pivot", linked to the CropLink "Well Pump": the confirmation lists
     * the options and its Send sends them. The start is set as it is for an idle pivot.
     */
    @Test
    public void customStartOfAPivotWithALinkedCropLinkIsConfirmedAndSent() {
        GlanceActivity glance = login();
        open(glance, "North Pivot");
        // Builds the command adapter directly on the activity; its tempUnit is the open pivot,
        // which has one linked unit.
        CommandAdapter commands = new CommandAdapter(glance);
        assertEquals(1, ((PivotController) commands.tempUnit).linkedCLs.size());
        commands.startCommand = RenraRenApplication.startCommandOption.START_NOW;
        // Builds the custom start section's group view with no view to reuse and a fresh
        // FrameLayout as its parent, then taps its Send button.
        tap(commands.getGroupView(commands.customStartSection, true, null, new FrameLayout(glance)).findViewById(R.id.sendButton));
        AlertDialog confirm = latestAlert();
        assertEquals("Confirm CUSTOM START", shadowOf(confirm).getTitle().toString());
        assertTrue(shadowOf(confirm).getMessage().toString().contains("\nDirection: Forward\nStop at angle: "));
        // The log size is read before Send is confirmed, so waitForLog only sees the command that
        // this tap produces.
        int from = backend().log().size();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Forward is sent as dir=1.
        assertEquals("1", waitForLog(from, "command").params.get("dir"));
    }

    @Test
    public void speedWidgetsQueueTheirCommands() {
        GlanceActivity glance = login();
        open(glance, "North Pivot");
        SpeedWidgetView speed = widget(glance, SpeedWidgetView.class);
        tap(speed.selection1Button);
        // The first choice is Panel, and choosing it alone queues the speed command.
        assertEquals("1 Pending command\nSpeed\nPanel\n", pending(glance));
        tap(speed.selection2Button);
        // type ends with the Done action, which is what makes the widget queue the typed value.
        type(speed.textField1, "50");
        assertEquals("1 Pending command\nFlat rate\n50.0 %\n", pending(glance));
        // A full circle of 20 hours takes 40 at 50%; 80 hours typed there queue 25%.
        assertEquals("40.0", speed.textField3.getText().toString());
        // The typed 50 is sent as "50.0"; assertSent compares strings, so the formatting matters.
        assertSent(glance, "pcspeed=6", "pcdutycycle=50.0");
        // The widget is looked up again after the send instead of reusing the earlier reference.
        type(widget(glance, SpeedWidgetView.class).textField3, "80");
        assertSent(glance, "pcspeed=6", "pcdutycycle=25.0");

        open(glance, "East Pivot");
        speed = widget(glance, SpeedWidgetView.class);
        tap(speed.tableButton);
        // The speed table button only starts TableListActivity; nextIntent checks the speed table
        // type in the intent it sent.
        assertEquals(RenraRenApplication.pivotTableType.PIVOT_TABLE_SPEED, nextIntent(glance, TableListActivity.class).getSerializableExtra("tableType"));
        tap(speed.selection1Button);
        type(speed.textField1, "0.5");
        // On this unit the first choice takes a depth, and 0.5 is sent with two decimals as
        // "0.50".
        assertSent(glance, "pcspeed=6", "pcappdepth=0.50");

        for (String commanderVP : new String[] {"River Pivot", "Hill Pivot"}) {
            open(glance, commanderVP);
            speed = widget(glance, SpeedWidgetView.class);
            tap(speed.selection1Button);
            type(speed.textField1, "40");
            tap(widget(glance, CruiseControlWidgetView.class).switchButton1);
            // Flat speed and cruise control queue as separate rows; only the start of the list is
            // checked.
            assertTrue(pending(glance).startsWith("3 Pending commands\nFlat speed\n40.0%\nCruise control\nOn\n"));
            assertSent(glance, "pcspeed=6", "pcdutycycle=40.0", "pccruisecontrol=1");
        }

        open(glance, "Creek Pivot");
        speed = widget(glance, SpeedWidgetView.class);
        tap(speed.selection1Button);
        type(speed.textField1, "40");
        // This unit shows and sends whole percentages and uses speed code 7 rather than 6.
        assertEquals("1 Pending command\nFlat speed\n40%\n", pending(glance));
        assertSent(glance, "pcspeed=7", "pcdutycycle=40");
    }

    /** Hours typed while cruise control is off wait for the switch; they queue nothing alone. */
    @Test
    public void cruiseControlHoursQueueNothingWhileCruiseIsOff() {
        GlanceActivity glance = login();
        open(glance, "River Pivot");
        type(widget(glance, CruiseControlWidgetView.class).textField1, "12");
        // The typed hours alone leave the pending list empty.
        assertEquals("No commands\n", pending(glance));
        tap(widget(glance, CruiseControlWidgetView.class).switchButton1);
        // Turning the switch on sends the hours typed earlier together with it, formatted as
        // "12.0".
        assertSent(glance, "pccruisecontrol=1", "pccruisecontrolhours=12.0");
    }

    @Test
    public void endgunAndTableWidgetsQueueTheirCommandsAndTheirTableButtonsOpenTheTables() {
        // Keeps the ActivityController, because pickTable needs it to start the table list over
        // the unit's screen and return to it.
        ActivityController<GlanceActivity> controller = loginController();
        GlanceActivity glance = controller.get();
        open(glance, "North Pivot");
        tap(widget(glance, EndgunWidgetView.class).selection2Button);
        assertEquals("1 Pending command\nEndgun\nOff\n", pending(glance));
        assertSent(glance, "pcendgun=5");
        tap(widget(glance, VFDTableWidgetView.class).tableButton);
        Intent tables = nextIntent(glance, TableListActivity.class);
        assertEquals(RenraRenApplication.pivotTableType.PIVOT_TABLE_VFD, tables.getSerializableExtra("tableType"));
        // The VFD table list is opened for the linked unit, whose serial travels in the intent.
        assertEquals("2000201", tables.getStringExtra("cropLinkSerial"));

        open(glance, "East Pivot");
        tap(widget(glance, EndgunWidgetView.class).selection1Button);
        tap(widget(glance, AuxTableWidgetView.class).selection1Button);
        assertSent(glance, "pcendgun=4", "pcfwdaux=1");
        tap(widget(glance, AuxTableWidgetView.class).tableButton);
        assertEquals(RenraRenApplication.pivotTableType.PIVOT_TABLE_AUXILIARY, nextIntent(glance, EditorActivity.class).getSerializableExtra("tableType"));

        // The lists show the names the tables download with: River's relay 2 table 2, Hill's relay 1 table 3.
        for (String[] commanderVP : new String[][] {{"River Pivot", "Table 3", "Night lights"}, {"Hill Pivot", "Dawn spray", "Table 2"}}) {
            open(glance, commanderVP[0]);
            // These pivots have four endgun widgets and two relay table widgets; tapping each one
            // queues pcendgun through pcendgun4 and both relay tables, as the next line checks.
            for (View endgun : widgets(glance, EndgunWidgetView.class)) {
                tap(((EndgunWidgetView) endgun).selection1Button);
            }
            for (View relay : widgets(glance, AuxRelayTableWidgetView.class)) {
                tap(((AuxRelayTableWidgetView) relay).selection2Button);
            }
            assertSent(glance, "pcendgun=4", "pcendgun2=4", "pcendgun3=4", "pcendgun4=4", "pcauxrelay1table=5", "pcauxrelay2table=5");
            tap(widget(glance, AuxRelayTableWidgetView.class).tableButton);
            // The expected rows begin with the header "Aux one", then tables 2 and 3 under the
            // names they downloaded with; picking "Table 2" queues 2 for relay 1.
            pickTable(controller, RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_1, "Aux one\nTable 2\n" + commanderVP[1] + "\n", "Table 2");
            // The second relay widget in adapter order is relay 2, which its title confirms before
            // its table button is tapped.
            AuxRelayTableWidgetView relay2 = (AuxRelayTableWidgetView) widgets(glance, AuxRelayTableWidgetView.class).get(1);
            assertEquals("Aux relay 2 table", relay2.titleLabel.getText().toString());
            tap(relay2.tableButton);
            pickTable(controller, RenraRenApplication.pivotTableType.PIVOT_TABLE_AUX_RELAY_2, "Aux two\n" + commanderVP[2] + "\nTable 3\n", "Table 3");
            assertSent(glance, "pcauxrelay1table=2", "pcauxrelay2table=3");
            // The fourth endgun's table button is found by id and must open the fourth endgun
            // table.
            tap(widgets(glance, EndgunWidgetView.class).get(3).findViewById(R.id.table_button));
            assertEquals(RenraRenApplication.pivotTableType.PIVOT_TABLE_ENDGUN_4, nextIntent(glance, TableListActivity.class).getSerializableExtra("tableType"));
        }
    }

    @Test
    public void pumpAndRelayWidgetsQueueTheirCommands() {
        GlanceActivity glance = login();
        open(glance, "East Pivot");
        tap(widget(glance, PumpWidgetView.class).switchButton1);
        // One tap on the pump switch on this unit queues Wet, which is sent as pcpumpstate=1.
        assertEquals("1 Pending command\nPump state\nWet\n", pending(glance));
        assertSent(glance, "pcpumpstate=1");
        // Tapping the linked relays area starts LinkedRelayActivity, which nextIntent asserts.
        tap(glance.deviceFragment.getView().findViewById(R.id.linked_relays_container_layout));
        nextIntent(glance, LinkedRelayActivity.class);

        for (String commanderVP : new String[] {"River Pivot", "Hill Pivot"}) {
            open(glance, commanderVP);
            tap(widget(glance, PumpWidgetView.class).switchButton1);
            // Each relay widget's switch queues its own auxN state, so both aux parameters arrive
            // in one send.
            for (View relay : widgets(glance, RelayWidgetView.class)) {
                tap(((RelayWidgetView) relay).switchButton1);
            }
            assertSent(glance, "pcpumpstate=1", "pcaux1state=1", "pcaux2state=1");
        }

        open(glance, "Creek Pivot");
        tap(widget(glance, PumpWidgetView.class).switchButton1);
        for (View relay : widgets(glance, RelayWidgetView.class)) {
            tap(((RelayWidgetView) relay).switchButton1);
        }
        // On this unit the same pump tap queues Dry, sent as 0, unlike the other pivots.
        assertEquals("3 Pending commands\nPump state\nDry\nAuxiliary 1\nOn\nAuxiliary 2\nOn\n", pending(glance));
        assertSent(glance, "pcpumpstate=0", "pcaux1state=1", "pcaux2state=1");
    }

    /**
     * A lone stop goes out with the single-command button; the polled refresh then loads the
     * stopped reading. A refused command brings the result alert with the server's error.
     */
    @Test
    public void pendingCommandsAreSentAndThePolledRefreshShowsTheNewReading() {
        GlanceActivity glance = login("tenant", "irrigate");
        open(glance, "Leased Pivot");
        PendingCommandView pending = glance.deviceFragment.deviceView.pendingCommandView;
        tap(widget(glance, TimeStartStopWidgetView.class).stopButton);
        // With only one command queued, the panel's single-command label names it.
        assertEquals("Stop", pending.singleCommandLabel.getText().toString());
        // Stowed, the opaque panel shows only its head, with the arrow that opens it, below the widget list.
        View panel = glance.deviceFragment.deviceView.findViewById(R.id.frame_layout);
        // Stowed means the panel's bottom lies below the device view and the widget list ends
        // above the panel's top.
        runUntil("the stowed panel", () -> panel.getBottom() > glance.deviceFragment.deviceView.getHeight()
                && glance.deviceFragment.deviceView.deviceList.getBottom() <= panel.getTop());
        // The panel's background must be a fully opaque color, alpha 255, so nothing behind it
        // shows through.
        assertTrue(panel.getBackground() instanceof ColorDrawable && ((ColorDrawable) panel.getBackground()).getAlpha() == 255);
        assertEquals(R.drawable.command_list_arrow, shadowOf(pending.arrowImage.getDrawable()).getCreatedFromResId());
        // Nothing of the list shows below the head; opened, the list and Clear/Send show whole.
        assertFalse(pending.commandList.getGlobalVisibleRect(new Rect()));
        tap(glance.deviceFragment.deviceView.animateButton);
        runUntil("the open panel", () -> panel.getBottom() == glance.deviceFragment.deviceView.getHeight());
        for (View shown : new View[] {pending.commandList, pending.clearButton, pending.sendButton}) {
            Rect visible = new Rect();
            // Each control's visible rectangle must be as tall as the control itself, and that
            // height must be non-zero, so none of them is clipped.
            assertTrue(shown.getGlobalVisibleRect(visible) && visible.height() == shown.getHeight() && shown.getHeight() > 0);
        }

        int from = backend().log().size();
        // The single-command button sends the lone stop without opening the list.
        tap(pending.singleCommandButton);
        // The result puts up the bar, which the first poll of the refresh (5 s on) changes.
        runUntil("the result", () -> pending(glance).equals("Command sent\n"));
        assertEquals("Checking data", glance.loadingBarView.messageText);
        assertEquals("1", waitForLog(from, "command").params.get("pcstop"));
        // This unit's readings follow a sent stop, so the power label turns OFF once the polled
        // refresh loads the new reading.
        runUntil("the new reading", () -> "OFF".contentEquals(((TextView) widget(glance, PivotStatusView.class).findViewById(R.id.powerLabel)).getText()));

        open(glance, "Rented Pivot");
        tap(widget(glance, TimeStartStopWidgetView.class).startButton);
        tap(widget(glance, DirectionWidgetView.class).switchButton1);
        // Rented Pivot is powered off, so the server refuses the send and its message appears in
        // the alert.
        tap(glance.deviceFragment.deviceView.pendingCommandView.sendButton);
        AlertDialog alert = latestAlert();
        assertEquals("Command not sent", shadowOf(alert).getTitle().toString());
        assertEquals("The unit is powered off.", shadowOf(alert).getMessage().toString());
    }

    /** Cleared commands take their edits with them: a value queued again is sent as last typed. */
    @Test
    public void commandsQueuedAfterClearingCarryTheirNewValues() {
        GlanceActivity glance = login("tenant", "irrigate");
        open(glance, "Leased Pivot");
        SpeedWidgetView speed = widget(glance, SpeedWidgetView.class);
        tap(speed.selection2Button);
        type(speed.textField1, "40");
        // Clear empties the queue and discards the edits made with it.
        tap(glance.deviceFragment.deviceView.pendingCommandView.clearButton);
        assertEquals("No commands\n", pending(glance));

        // The widget is looked up afresh after Clear, and the newly typed 60 must be what is sent.
        speed = widget(glance, SpeedWidgetView.class);
        tap(speed.selection2Button);
        type(speed.textField1, "60");
        assertSent(glance, "pcspeed=6", "pcdutycycle=60.0");
    }

    @Test
    public void waterAllotmentAndWaterReportShowTheirFigures() {
        GlanceActivity glance = login();
        // Each of the three pivots must show the same used and total allotment; runUntil waits for
        // it to load.
        for (String pivot : new String[] {"North Pivot", "River Pivot", "Hill Pivot"}) {
            open(glance, pivot);
            runUntil("the allotment", () -> texts(widget(glance, YearlyAllotmentWidgetView.class)).contains("120 / 500\nGallons\n"));
        }
        open(glance, "Well Pump");
        // Waits for the well pump's water report; the double space before "gal" is part of the
        // shown text.
        runUntil("the water report", () -> texts(glance.deviceFragment.getView()).contains("Flow Total (1)\n1200  gal\n"));
        assertTrue(texts(glance.deviceFragment.getView()).contains("Flow (1)\n250.00 gpm\nFlow Allotment (1)\n300  gal\n"));
    }

    // The app's own steps, as a user takes them.

    /** Goes back to the unit list with the bottom navigation and taps the unit's row. */
    private static void open(GlanceActivity glance, String alias) {
        // Each step must finish before the next: tap the row, let the requests go out, then wait
        // for the screen.
        tapRow(glance, alias);
        AppTestSupport.waitForRequests();
        // The unit counts as open only once the fragment has a view, its unit has this alias, no
        // batch operations are pending and the container holds at least one widget.
        runUntil(alias, () -> glance.deviceFragment != null && glance.deviceFragment.getView() != null
                && glance.deviceFragment.thisUnit != null && alias.equals(glance.deviceFragment.thisUnit.alias)
                && !app().waitingForBatchOperations && glance.deviceFragment.containerLayout.getChildCount() > 0);
    }

    private static void tapRow(GlanceActivity glance, String alias) {
        ((BottomNavigationView) glance.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.overview_item);
        runUntil("the list", () -> row(glance, alias) != null);
        row(glance, alias).performClick();
        // A condition that is already true lets runUntil return at its first check, so this only
        // gives the click whatever runUntil does before that check.
        runUntil("the tap", () -> true);
    }

    /** The list's row of this unit, once the list has laid it out. */
    private static View row(GlanceActivity glance, String alias) {
        // Starts at the view showing the alias and walks up until its parent is the RecyclerView,
        // which makes it the row itself.
        View row = findText(glance.unitListFragment.getView(), alias);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // An adapter position below zero means the row is not bound yet; requesting a layout and
        // returning null makes the waiting runUntil try again.
        if (row == null || ((RecyclerView) row.getParent()).getChildViewHolder(row).getAdapterPosition() < 0) {
            glance.unitListFragment.getView().requestLayout();
            return null;
        }
        return row;
    }

    /** Taps a control the user can see (the list may not have scrolled to its widget yet). */
    private static void tap(View view) {
        // Walks from the control up through each parent View to the root and requires each one to
        // be VISIBLE, so a hidden section fails the test instead of being clicked.
        for (View each = view; each != null; each = each.getParent() instanceof View ? (View) each.getParent() : null) {
            assertEquals(View.VISIBLE, each.getVisibility());
        }
        view.performClick();
        runUntil("the tap", () -> true);
    }

    private static void type(TextView field, String text) {
        // Setting the text and then sending IME_ACTION_DONE reaches the field's editor-action
        // handling, as the keyboard's Done key would.
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil("the field", () -> true);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The visible segment buttons, numbered 1 to 4. */
    private static String segments(GlanceActivity glance) {
        DeviceButtonView buttons = glance.deviceFragment.deviceButtonView;
        View[] each = {buttons.imageButton1, buttons.imageButton2, buttons.imageButton3, buttons.imageButton4};
        StringBuilder visible = new StringBuilder();
        for (int i = 0; i < each.length; i++) {
            // For example, with only buttons 2, 3 and 4 visible the result is "234"; with none
            // visible it is empty.
            visible.append(shown(each[i]) ? String.valueOf(i + 1) : "");
        }
        return visible.toString();
    }

    /** The status view's texts after its last-reading time. */
    private static String status(GlanceActivity glance) {
        String shown = texts(widget(glance, PivotStatusView.class));
        // Drops everything up to the first newline; without a newline, indexOf returns -1, so the
        // whole text is kept.
        return shown.substring(shown.indexOf('\n') + 1);
    }

    /** The pending commands' title and list, without the Clear and Send buttons. */
    private static String pending(GlanceActivity glance) {
        // Removes every occurrence of "Clear\nSend\n" so the expected strings hold only the title
        // and the rows.
        return texts(glance.deviceFragment.deviceView.pendingCommandView).replace("Clear\nSend\n", "");
    }

    /** The unit's widgets of this type, whether or not the list has scrolled to them. */
    private static List<View> widgets(GlanceActivity glance, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        // Reads the adapter's widgetArray directly, so widgets are found in adapter order even
        // when their rows are not on screen.
        for (List<View> row : glance.deviceFragment.deviceView.deviceAdapter.widgetArray) {
            for (View each : row) {
                if (type.isInstance(each)) {
                    found.add(each);
                }
            }
        }
        return found;
    }

    private static <T extends View> T widget(GlanceActivity glance, Class<T> type) {
        // Takes the first match; with no widget of the type, get(0) throws and fails the test.
        return type.cast(widgets(glance, type).get(0));
    }

    /**
     * The table list of this type that the unit's screen starts, over it: once it lists {@code rows}
     * (tables 1 to 3, by the names they downloaded with), Select on {@code table} and Back queue the
     * pick on the unit's screen, whose pending commands list it.
     */
    private static void pickTable(ActivityController<GlanceActivity> glance, RenraRenApplication.pivotTableType type, String rows, String table) {
        // startOver starts the TableListActivity that the unit's screen asked for, over the kept
        // controller.
        TableListActivity list = startOver(glance, TableListActivity.class);
        assertEquals(type, list.getIntent().getSerializableExtra("tableType"));
        // Each name in rows is followed by its Edit and Select labels, so "Aux one\nTable 2\n"
        // must appear as "Aux one\nEdit\nSelect\nTable 2\nEdit\nSelect\n".
        runUntil("the tables", () -> !app().waitingForBatchOperations && texts(list.tableList).contains(rows.replace("\n", "\nEdit\nSelect\n")));
        // The row's right button is its Select.
        AppTestSupport.row(list.tableList, table).findViewById(R.id.right_button).performClick();
        list.onBackPressed();
        // Back finishes the list, and returnTo brings the result to the unit's screen, whose
        // pending list must then name the picked table.
        returnTo(glance, list);
        assertTrue(pending(glance.get()), pending(glance.get()).contains(table + "\n"));
    }

    /** Taps Send; the one command that reaches the stand-in must carry these parameters. */
    private static Backend.LogEntry assertSent(GlanceActivity glance, String... params) {
        // Records the log size first, so waitForLog returns the first "command" entry that this
        // Send produced.
        int from = backend().log().size();
        tap(glance.deviceFragment.deviceView.pendingCommandView.sendButton);
        Backend.LogEntry sent = waitForLog(from, "command");
        for (String param : params) {
            // Splits, for example, "pcdutycycle=50.0" into the key pcdutycycle and the string
            // "50.0"; only the listed keys are checked, so other parameters in the request are
            // allowed.
            String[] pair = param.split("=");
            assertEquals(param + " in " + sent.params, pair[1], sent.params.get(pair[0]));
        }
        // The pending view reading only "Command sent" marks the send as finished before the test
        // takes its next step.
        runUntil("the result", () -> pending(glance).equals("Command sent\n"));
        return sent;
    }
}
