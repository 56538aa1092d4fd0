/*
 * Drives the app through Robolectric. Each test logs in, picks a unit by serial from the unit
 * list, switches the device view's segments and acts on widgets, menus and dialogs. It then checks
 * the texts shown and the parameters of the requests recorded in the Backend log. The private
 * helpers at the end hold the order of steps the screens need: select waits for the unit's reading
 * before tapping it and for its view to be built, and tab waits until no batch operation runs.
 * Request checks read the log from a size taken just before the action, so only newer entries
 * count.
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.alert;
import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.find;
import static net.renraren.wagnetmobile.AppTestSupport.findAll;
import static net.renraren.wagnetmobile.AppTestSupport.findText;
import static net.renraren.wagnetmobile.AppTestSupport.latestAlert;
import static net.renraren.wagnetmobile.AppTestSupport.login;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static net.renraren.wagnetmobile.AppTestSupport.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import backend.Backend;
import net.renraren.wagnetmobile.activities.BigGraphActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.GraphSettingsActivity;
import net.renraren.wagnetmobile.adapters.SerialDeviceAdapter;
import net.renraren.wagnetmobile.dataobjects.DataLine;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dataPlotType;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.dateRangeType;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.views.GrainBinContainerView;
import net.renraren.wagnetmobile.views.GraphContainerView;
import net.renraren.wagnetmobile.views.PumpsContainerView;
import net.renraren.wagnetmobile.views.SensorsView;
import net.renraren.wagnetmobile.views.SerialDeviceView;
import net.renraren.wagnetmobile.views.SoilProbeContainerView;
import net.renraren.wagnetmobile.views.UnitInfoView;
import net.renraren.wagnetmobile.views.widget_views.SerialTimeStartStopWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDWidgetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sensors and data, from the device view of a unit of the right type after a login
 * against the back-end stand-in. South Farm: CropLink "Well Pump" 2000201 (relays, VFD, a PK
 * ultrasonic tank level), CropLink 2000202 (grain bin), AquaTrac 2000203 (soil probe, graph groups
 * "Sensors" and "Soil moisture"), WeatherTrac 2000204, pump controller 2000205 (two pumps, the
 * second with no enable or disable available now, an active alarm); North Farm: FieldCommander
 * "North Pivot" 1000101 (analog and digital sensor). A tall screen lays out whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class SensorsAndDataTest {

    /**
     * Runs after every test, whether it passes or fails, so AppTestSupport.settle is called once
     * per test.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /**
     * The serial units' sensors segments show their last reading; a relay, a start and a system
     * mode with its set point go out through the pending commands (a sent list is emptied without
     * breaking the next screen).
     */
    @Test
    public void serialUnitsShowTheirReadingAndSendThroughThePendingCommands() {
        // The serial device view's whole text is matched as one run, so the order of rows is
        // checked as well as their presence.
        GlanceActivity glance = open("2000201");
        String cropLink = texts(view(glance, SerialDeviceView.class));
        assertTrue(cropLink, cropLink.contains("Relay 1\nRelay 2\nRelay 3\nRelay 4\nMonitor\nOFF\n"
                + "VFD\nFrequency (Hz):\n50\nHz\nDrive:\n42,000\ngph\nSensors\nTank level\n36.0”\n60.0 in\n12.0 in\nLine pressure (1)\n42.50 psi\n"));
        // relayButtons is indexed from zero, so index 1 is Relay 2; the tap only queues it as one
        // pending command.
        tap(((SerialDeviceAdapter) glance.deviceFragment.serialDeviceView.deviceAdapter).relayButtons.get(1));
        assertTrue(texts(glance.deviceFragment.getView()).contains("1 Pending command\nRelay 2\nOn\n"));
        // The queued relay goes out as pcrelay2 = 1, together with the grower's login token.
        Backend.LogEntry relay = send(glance);
        assertEquals("1", relay.params.get("pcrelay2"));
        assertEquals("tok-grower", relay.params.get("token"));

        // Switching units in the same activity: the start button and the Manual set point row, two
        // taps, give three pending commands: Start, the system mode and a set point of 65.0 psi.
        select(glance, "2000205");
        tap(find(glance.deviceFragment.containerLayout, SerialTimeStartStopWidgetView.class).startButton);
        tap(findText(view(glance, SerialDeviceView.class), "Manual set point"));
        String pending = texts(glance.deviceFragment.getView());
        assertTrue(pending, pending.contains("3 Pending commands\nRun\nStart\nSystem mode\nManual set point\nSet point\n65.0 psi\n"));
        // All three go out in one command request: pcstart 1, pcsystemmode 2 and the set point as
        // 65.0, the value shown.
        Backend.LogEntry sent = send(glance);
        assertEquals("1", sent.params.get("pcstart"));
        assertEquals("2", sent.params.get("pcsystemmode"));
        assertEquals("65.0", sent.params.get("pcsetpointpressure"));

        // The weather unit's first segment and the AquaTrac's second segment each list their
        // sensors with the last reading.
        select(glance, "2000204");
        assertTrue(texts(view(glance, SerialDeviceView.class)).contains("Weather\nTemperature (1)\n71.5°F\nHumidity (2)\n48.0%\n"));
        select(glance, "2000203");
        tab(glance, 2);
        assertTrue(texts(view(glance, SerialDeviceView.class)).contains("Sensor\nLine pressure (1)\n38.00 psi\n"));
    }

    /** Done on the VFD frequency as shown (49.6 Hz read, 50 shown) queues nothing; a new frequency queues it. */
    @Test
    public void vfdFrequencyQueuesOnlyAChangeFromWhatIsShown() {
        GlanceActivity glance = open("2000201");
        VFDWidgetView vfd = view(glance, VFDWidgetView.class);
        assertEquals("50", vfd.textField1.getText().toString());
        // Done with the text untouched; the check below expects the field to still read 50 and the
        // pending list to stay at No commands.
        vfd.textField1.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A condition that is already true acts as a single step, so the editor action's effects
        // land before the screen is read.
        runUntil("the field", () -> true);
        String shown = texts(glance.deviceFragment.getView());
        assertTrue(shown, shown.contains("VFD\nFrequency (Hz):\n50\nHz\nDrive:\n42,000\ngph\n") && shown.contains("No commands\n"));
        // A different value, 55, does queue a VFD command, shown with its Hz unit.
        vfd.textField1.setText("55");
        vfd.textField1.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil("the new frequency", () -> texts(glance.deviceFragment.getView()).contains("1 Pending command\nVFD\n55 Hz\n"));
    }

    @Test
    public void pivotSensorsSegmentListsItsSensorsAndRelays() {
        // The whole SensorsView text is compared, so any added, missing or reordered row fails
        // this test.
        GlanceActivity glance = open("1000101");
        tab(glance, 2);
        assertEquals("Analog input 1\nAnalog 1\nTransducer 100 PSI\nPressure\n42.00 psi\nLow trigger\n10.00 psi\nHigh trigger\n80.00 psi\n"
                + "Digital input 1\nDigital 1\nT-L hydraulic\nNone\n0\nRelays\nRelay 1 (persistent)\nWater\nRelay 2 (persistent)\n",
                texts(view(glance, SensorsView.class)));
    }

    /** The save item shows only once an edit's save reminder is confirmed. */
    @Test
    public void sensorNameAndTriggersAreEditedAndSavedFromTheMenu() {
        GlanceActivity glance = open("1000101");
        tab(glance, 2);
        SensorsView sensors = view(glance, SensorsView.class);
        // Nothing has been edited yet, so the save menu item starts hidden.
        assertFalse(glance.saveItem.isVisible());

        // The name row opens a rename dialog with one text field; its OK raises the save reminder
        // that is confirmed next.
        row(sensors, "Digital 1").performClick();
        AlertDialog rename = latestAlert();
        assertEquals("Edit sensor name", shadowOf(rename).getTitle().toString());
        fields(rename).get(0).setText("Flow meter");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert("Save sensor properties").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The trigger row opens a dialog whose first field is the low trigger and whose second is
        // the high trigger.
        row(sensors, "Low trigger").performClick();
        AlertDialog triggers = latestAlert();
        fields(triggers).get(0).setText("15");
        fields(triggers).get(1).setText("75");
        triggers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edits show in the list before anything is saved, with the entered 15 and 75 given
        // two decimals and psi.
        runUntil("the list", () -> texts(sensors).contains("Digital input 1\nFlow meter\n"));
        assertTrue(texts(sensors).contains("Low trigger\n15.00 psi\nHigh trigger\n75.00 psi\n"));
        assertTrue(glance.saveItem.isVisible());

        // Log size before the save, so waitForLog only looks at entries added after this point.
        int from = backend().log().size();
        shadowOf(glance).clickMenuItem(R.id.menu_glance_save);
        alert("Save sensor properties").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.LogEntry saved = waitForLog(from, "config");
        // The triggers go into the config request as decimals, 15.0 and 75.0, although they were
        // entered as 15 and 75.
        assertEquals("15.0", saved.params.get("an1trlo"));
        assertEquals("75.0", saved.params.get("an1trhi"));
        // The unit's new reading, polled after the save, reloads the list.
        alert("Command sent").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new SensorsView instance, not the same object, shows that the list was rebuilt; after
        // that the save item is hidden again.
        runUntil("the new reading", () -> view(glance, SensorsView.class) != sensors);
        assertFalse(glance.saveItem.isVisible());
    }

    @Test
    public void pumpIsDisabledFromThePumpsSegment() {
        GlanceActivity glance = open("2000205");
        tab(glance, 2);
        PumpsContainerView pumps = view(glance, PumpsContainerView.class);
        // Pump 1 is listed first, with its enabled row, running state and speed.
        assertTrue(texts(pumps).startsWith("Pump 1\nPump enabled\nPump state\nRunning\nSpeed\n52%\n"));

        int from = backend().log().size();
        // The enabled row asks before acting; confirming sends a command with pcpumpdisable = 1.
        row(pumps, "Pump enabled").performClick();
        AlertDialog prompt = latestAlert();
        assertEquals("Disable pump 1?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", waitForLog(from, "command").params.get("pcpumpdisable"));
    }

    /** Pump 2's enable and disable are not available now: its row, scrolled to on a phone, opens no prompt. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void pumpWithoutAnAvailableEnableCommandOpensNoPrompt() {
        GlanceActivity glance = open("2000205");
        tab(glance, 2);
        RecyclerView list = view(glance, PumpsContainerView.class).getPumpsList();
        // Scrolls 40 pixels at a time until Pump 2's header is bound and its bottom sits in the
        // upper half of the list; on this short screen it starts out of view.
        while (findText(list, "Pump 2") == null || row(list, "Pump 2").getBottom() > list.getHeight() / 2) {
            list.scrollBy(0, 40);
            runUntil("the scroll", () -> true);
        }
        // The latest dialog before the tap; assertSame then proves the tap opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Among the list's children, the one right after Pump 2's header is its Pump enabled row,
        // and its text is checked before the tap.
        View enabled = list.getChildAt(list.indexOfChild(row(list, "Pump 2")) + 1);
        assertEquals("Pump enabled\n", texts(enabled));
        tap(enabled);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Lines, bar and stack toggles, date range buttons, groups and the details of a touch. */
    @Test
    public void graphsLoadAndTheirControlsWork() {
        GlanceActivity glance = open("2000203");
        GraphContainerView graphs = graphs(glance);
        // The first group shown is Sensors, with line pressure and previous day ET as its
        // selectable lines.
        assertEquals("Sensors", graphs.graphView.thisDataGroup.title);
        assertTrue(texts(graphs).endsWith("Line pressure (psi)\nPrevious day ET (in)\n"));
        // The line is drawn in a visible colour, which its checked row shows.
        DataLine pressure = graphs.graphView.graphAxesView.mLinesToPlot.get(0);
        // The first plotted line is line pressure; its colour is fully opaque (alpha 255) and
        // equals the ColorDrawable behind its row.
        assertEquals(255, Color.alpha(pressure.color));
        assertEquals(pressure.color, ((ColorDrawable) row(graphs.selectionList, "Line pressure (psi)").getBackground()).getColor());
        // With only a line series checked, the bar toggle is hidden.
        assertEquals(View.GONE, graphs.barButton.getVisibility());
        // The plot has its height and draws its axes for the checked line before any touch.
        draw(glance);
        assertTrue(graphs.graphView.graphAxesView.getHeight() > 0 && graphs.graphView.graphAxesView.mYMax > graphs.graphView.graphAxesView.mYMin);

        // Checking ET saves the graph defaults with pcgraphdefaultlines set to et, shows the bar
        // toggle and switches the plot to bars.
        int from = backend().log().size();
        tap(row(graphs.selectionList, "Previous day ET (in)"));
        assertEquals("et", waitForLog(from, "graph defaults").params.get("pcgraphdefaultlines"));
        assertEquals(View.VISIBLE, graphs.barButton.getVisibility());
        assertEquals(dataPlotType.DATAPLOT_BAR, graphs.graphView.graphAxesView.mGraphType);
        touch(glance, graphs);
        // A touch at the right edge shows the last bar.
        List<Object> bars = graphs.graphView.graphAxesView.mBarValues;
        // mBarValues holds Object entries; the last one is formatted with two decimals, so a value
        // of 0.218 would be expected as 0.22.
        String lastDay = String.format("Previous day ET (in)\n%.2f\n", bars.get(bars.size() - 1));
        assertTrue(texts(graphs), texts(graphs).endsWith(lastDay));
        graphs.closeDetailsButton.performClick();
        // Each range downloads the readings again; they keep their times, so the last day's bar keeps its value.
        for (String range : new String[] {"Week", "Day", "Week"}) {
            tap(findText(graphs, range));
            AppTestSupport.waitForRequests();
        }
        touch(glance, graphs);
        assertTrue(texts(graphs), texts(graphs).endsWith(lastDay));
        graphs.closeDetailsButton.performClick();
        // The bar toggle turns the plot back to lines, and the Week tap after it sets the week
        // range.
        graphs.barButton.performClick();
        assertEquals(dataPlotType.DATAPLOT_LINE, graphs.graphView.graphAxesView.mGraphType);
        tap(findText(graphs, "Week"));
        assertEquals(dateRangeType.DATE_RANGE_WEEK, graphs.graphView.dateRange);
        // The week's data comes from the stand-in; a touch before it lands would point at other samples.
        AppTestSupport.waitForRequests();

        touch(glance, graphs);
        String details = texts(graphs);
        // The details start with the date label's text and end with the touched point's ET value,
        // 0.22.
        assertTrue(details, details.startsWith(graphs.currentDateLabel.getText() + "\n") && details.endsWith("Previous day ET (in)\n0.22\n"));
        graphs.closeDetailsButton.performClick();
        // Closing the details hides the date label again; touch waits for that same label to
        // become visible.
        assertEquals(View.GONE, graphs.currentDateLabel.getVisibility());

        // Switching to the Soil moisture group shows the stack toggle, and each of its three lines
        // gets a different colour.
        tap(row(graphs, "Soil moisture"));
        assertEquals("Soil moisture", graphs.graphView.thisDataGroup.title);
        assertEquals(View.VISIBLE, graphs.stackButton.getVisibility());
        assertEquals(3, graphs.graphView.graphAxesView.mLinesToPlot.stream().mapToInt(line -> line.color).distinct().count());
        dataPlotType before = graphs.graphView.graphAxesView.mGraphType;
        // The stack toggle changes the plot type, and the final touch checks that details still
        // appear for the new type.
        graphs.stackButton.performClick();
        assertTrue(before != graphs.graphView.graphAxesView.mGraphType);
        touch(glance, graphs);
    }

    /** After a switch of group, a touch shows the new group's values beside its lines. */
    @Test
    public void graphTouchAfterAGroupSwitchShowsTheNewGroupsValues() {
        GlanceActivity glance = open("2000203");
        GraphContainerView graphs = graphs(glance);
        // Soil moisture's three depths show 30, 28 and 27 percent in the details, not the Sensors
        // group's values.
        tap(row(graphs, "Soil moisture"));
        touch(glance, graphs);
        String details = texts(graphs);
        assertTrue(details, details.contains("4 in (%)\n30.00\n8 in (%)\n28.00\n12 in (%)\n27.00\n"));
    }

    @Test
    public void graphSettingsSetARangeAndExclusionsAndLandscapeOpensTheBigGraph() {
        GlanceActivity glance = open("2000203");
        // The settings button starts GraphSettingsActivity, which startNext returns so it can be
        // driven directly.
        graphs(glance).settingsButton.performClick();
        GraphSettingsActivity settings = startNext(glance, GraphSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        row(screen, "Start").performClick();
        AlertDialog picker = latestAlert();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2026, 10, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(screen, "S2").performClick();
        runUntil("the settings", () -> texts(screen).contains("Start\nNovember 20, 2026\n"));

        int from = backend().log().size();
        // Back finishes the settings; receiveResult hands its result code and intent to the glance
        // activity for the request it started.
        settings.onBackPressed();
        shadowOf(glance).receiveResult(shadowOf(glance).getNextStartedActivityForResult().intent,
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        GraphContainerView graphs = view(glance, GraphContainerView.class);
        // The chosen start makes the range Other and becomes the plot's first date; the defaults
        // sent carry pcsoilmoisutresums = 2.
        assertEquals(dateRangeType.DATE_RANGE_OTHER, graphs.graphView.dateRange);
        assertEquals(settings.getGraphSettingsAdapter().getRangeStart(), graphs.graphView.graphAxesView.mFirstDate);
        assertEquals("2", waitForLog(from, "graph defaults").params.get("pcsoilmoisutresums"));

        // Turning auto-rotate on, adding a landscape qualifier and then passing the configuration
        // change makes the glance activity start BigGraphActivity.
        Settings.System.putInt(glance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        glance.onConfigurationChanged(glance.getResources().getConfiguration());
        BigGraphActivity big = startNext(glance, BigGraphActivity.class);
        assertTrue(texts(big.getWindow().getDecorView()).contains("Sensors\nSoil moisture\nLine pressure (psi)\n"));
        // The big graph's sensor button opens its selection list; checking ET shows the bar
        // toggle, which then leaves the plot as lines, and its settings button opens the same
        // settings screen.
        big.sensorButton.performClick();
        assertFalse(big.selectionListStowed);
        tap(row(big.selectionList, "Previous day ET (in)"));
        assertEquals(View.VISIBLE, big.barButton.getVisibility());
        big.barButton.performClick();
        assertEquals(dataPlotType.DATAPLOT_LINE, big.graphView.graphAxesView.mGraphType);
        big.settingsButton.performClick();
        startNext(big, GraphSettingsActivity.class);
    }

    @Test
    public void grainBinShowsItsCablesAsListOrGradient() {
        GlanceActivity glance = open("2000202");
        GrainBinContainerView bin = view(glance, GrainBinContainerView.class);
        String shown = texts(bin);
        // In list mode each cable is shown with its sensor temperatures and then the reading time.
        assertTrue(shown, shown.contains("C1\n64°\n63°\n61°\nC2\n66°\n62°\n60°\nReading: "));
        // Its white cable prompt and reading time stand on an opaque ground dark enough to read.
        Drawable ground = glance.deviceFragment.grainBinView.getBackground();
        // The ground must be opaque, and the contrast ratio of white over it, 1.05 / (L + 0.05),
        // must be at least 4.5; that holds for a relative luminance L up to about 0.183.
        assertTrue(ground instanceof ColorDrawable && Color.alpha(((ColorDrawable) ground).getColor()) == 255
                && 1.05f / (Color.luminance(((ColorDrawable) ground).getColor()) + 0.05f) >= 4.5f);
        // The gradient menu item toggles the view: the first click shows the gradient with its
        // legend and the first cable's first sensor, and the second click returns to the cable
        // list.
        shadowOf(glance).clickMenuItem(R.id.menu_glance_gradient);
        assertTrue(glance.deviceFragment.grainBinView.gradientView);
        assertEquals("Temp (°F)\nCable 1\nSensor 1\n61\n", texts(bin));
        shadowOf(glance).clickMenuItem(R.id.menu_glance_gradient);
        assertTrue(texts(bin).contains("C2\n66°\n62°\n60°\nReading: "));
    }

    @Test
    public void soilProbeMeasurementIsChosenFromTheMenu() {
        GlanceActivity glance = open("2000203");
        SoilProbeContainerView soil = view(glance, SoilProbeContainerView.class);
        // For this probe unit the first segment button shows the graphic_white drawable, and the
        // soil menu item is offered.
        assertEquals(R.drawable.graphic_white, shadowOf(glance.deviceFragment.deviceButtonView.imageButton1.getDrawable()).getCreatedFromResId());
        assertTrue(texts(soil).contains("Volumetric water content(%)\n"));
        // Each depth is shown with its sensor index and value: 4, 8 and 12 inches at 30, 28 and 27
        // percent.
        assertTrue(texts(soil).contains("4\" s1 = 30.00%\n8\" s2 = 28.00%\n12\" s3 = 27.00%\n"));
        assertTrue(glance.soilItem.isVisible());

        shadowOf(glance).clickMenuItem(R.id.menu_glance_soil_sensors);
        AlertDialog dialog = latestAlert();
        // Item 1 is the second entry of the soil sensors list; choosing it and pressing OK
        // switches the readings to temperature.
        shadowOf(dialog.getListView()).performItemClick(1);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(texts(soil).contains("Temperature(°F)\n"));
        assertTrue(texts(soil).contains("4\" s1 = 64.00°F\n8\" s2 = 62.00°F\n12\" s3 = 60.00°F\n"));
    }

    @Test
    public void unitInfoRequestsAReadingAndResetsAlarms() {
        GlanceActivity glance = open("2000205");
        // The fourth segment is unit info; it begins with the recent commands and lists this
        // unit's active alarm.
        tab(glance, 4);
        UnitInfoView info = view(glance, UnitInfoView.class);
        String shown = texts(info);
        assertTrue(shown, shown.startsWith("Recent commands\nReading request\n"));
        assertTrue(shown.contains("Unit Info\nSerial number\n2000205\n"));
        assertTrue(shown.contains("System amps\n41.0 A\nSystem type\nbooster\n"));
        assertTrue(shown.contains("Power type\nSolar\nService level\nEnhanced\nCarrier\nSatellite\n"));
        assertTrue(shown.contains("Active alarms\nLow suction pressure\nSystem\nPLC version\n2.4\n"));

        int from = backend().log().size();
        // The reading request button asks for confirmation; once the request is logged, a Command
        // sent alert follows and the alarm is still listed.
        info.findViewById(R.id.reading_request_btn).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLog(from, "reading request");
        alert("Command sent").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(texts(view(glance, UnitInfoView.class)).contains("Active alarms\nLow suction pressure\n"));

        from = backend().log().size();
        ((View) findText(view(glance, UnitInfoView.class), "Active alarms").getParent()).findViewById(R.id.image_button).performClick();
        alert("Send command").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", waitForLog(from, "command").params.get("pcresetalarms"));
        runUntil("the alarms cleared", () -> !texts(view(glance, UnitInfoView.class)).contains("Active alarms"));
    }

    /** A PrecisionLink without faults lists its info up to the carrier and no fault row. */
    @Test
    public void precisionLinkUnitInfoWithoutFaultsEndsAtTheCarrier() {
        GlanceActivity glance = open("1000102");
        tab(glance, 4);
        String shown = texts(view(glance, UnitInfoView.class));
        assertTrue(shown, shown.contains("Unit Info\nSerial number\n1000102\n"));
        assertTrue(shown, shown.contains("\nCarrier\n"));
        assertFalse(shown, shown.contains("Safety faults"));
    }

    // The app's own steps, as a user takes them.

    private static GlanceActivity open(String serial) {
        // Logs in afresh each time and then selects the unit, so every test starts from the unit
        // list after login.
        GlanceActivity glance = login();
        select(glance, serial);
        return glance;
    }

    /** Taps the unit in the unit list once its reading is in. */
    private static void select(GlanceActivity glance, String serial) {
        // The unit must have its reading before it is tapped. The requests the tap starts are
        // waited out, and the view counts as ready only when no batch operation runs, the fragment
        // holds this serial and its container has children.
        Unit unit = app().getUnitWithSerial(serial);
        runUntil("the unit's reading", () -> unit.dataIsAvailable);
        glance.unitListFragment.onUnitClick(unit);
        AppTestSupport.waitForRequests();
        runUntil("the unit's view", () -> glance.deviceFragment.getView() != null && !app().waitingForBatchOperations
                && glance.deviceFragment.thisUnit != null && serial.equals(glance.deviceFragment.thisUnit.serial)
                && glance.deviceFragment.containerLayout.getChildCount() > 0);
    }

    /** Taps the device view's segment button (1 to 4). */
    private static void tab(GlanceActivity glance, int index) {
        // Segment buttons are numbered from 1, so an index of 0 or above 4 throws
        // ArrayIndexOutOfBoundsException; the wait after the click ends when no batch operation is
        // running.
        View[] tabs = {glance.deviceFragment.deviceButtonView.imageButton1, glance.deviceFragment.deviceButtonView.imageButton2,
                glance.deviceFragment.deviceButtonView.imageButton3, glance.deviceFragment.deviceButtonView.imageButton4};
        tabs[index - 1].performClick();
        runUntil("the segment", () -> !app().waitingForBatchOperations);
    }

    private static void tap(View view) {
        view.performClick();
        // A condition that is already true gives the click's follow-up work one step before the
        // caller reads the screen.
        runUntil("the tap", () -> true);
    }

    /** Draws the screen, as the system does for each frame. */
    private static void draw(GlanceActivity glance) {
        View screen = glance.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so the
        // screen must already be laid out.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Touches the drawn graph at its right edge and waits for the details. */
    private static void touch(GlanceActivity glance, GraphContainerView graphs) {
        draw(glance);
        // A down event at the graph's last pixel column and half its height: for a graph 1080 wide
        // and 600 tall, that is x = 1079, y = 300.
        graphs.graphView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                graphs.graphView.getWidth() - 1, graphs.graphView.getHeight() * 0.5f, 0));
        runUntil("the details", () -> graphs.currentDateLabel.getVisibility() == View.VISIBLE);
    }

    private static GraphContainerView graphs(GlanceActivity glance) {
        // The third segment holds the graphs; the wait ends once the graph view has a data group.
        tab(glance, 3);
        GraphContainerView graphs = view(glance, GraphContainerView.class);
        runUntil("the graph data", () -> graphs.graphView.thisDataGroup != null);
        return graphs;
    }

    private static <T extends View> T view(GlanceActivity glance, Class<T> type) {
        // Searches only the device fragment's container, and fails the test by naming the type
        // instead of returning null.
        T found = find(glance.deviceFragment.containerLayout, type);
        if (found == null) {
            throw new AssertionError("No " + type.getSimpleName());
        }
        return found;
    }

    /** The row of a list that shows text. */
    private static View row(View root, String text) {
        // Waits for the text to appear, then climbs from its view to the ancestor whose parent is
        // an AdapterView or RecyclerView, which is the tappable row; the text must lie inside such
        // a list.
        runUntil("the list", () -> findText(root, text) != null);
        View view = findText(root, text);
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<EditText> fields(AlertDialog dialog) {
        // Every EditText in the dialog's window, in the order findAll returns them; the callers
        // read index 0 and index 1 as the first and second fields.
        return findAll(dialog.getWindow().getDecorView(), EditText.class);
    }

    /** Taps the pending commands' Send and returns the command that reached the stand-in. */
    private static Backend.LogEntry send(GlanceActivity glance) {
        // The log size is taken first so the returned entry is the command sent by this Send; the
        // wait for Command sent then shows the pending list was emptied.
        int from = backend().log().size();
        clickText(glance.deviceFragment.getView(), "Send");
        Backend.LogEntry sent = waitForLog(from, "command");
        runUntil("the sent list", () -> texts(glance.deviceFragment.getView()).contains("Command sent\n"));
        return sent;
    }
}
