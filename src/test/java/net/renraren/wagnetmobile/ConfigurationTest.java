/*
 * Drives a unit's configuration screens through Robolectric after a login, and checks what the app
 * sends to the Backend running in the same JVM. Each test opens a unit's device view, opens the
 * config screen from the Glance menu, edits rows through dialogs or child screens, and saves.
 * Saving marks the Backend's log size, confirms the save dialog and returns the single "config"
 * entry logged after that mark. Child screens are built by hand, so the helpers drive the
 * lifecycle in the system's order: pause the parent, build the child, stop the parent, then
 * restart the parent before destroying the child.
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.alert;
import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.findText;
import static net.renraren.wagnetmobile.AppTestSupport.latestAlert;
import static net.renraren.wagnetmobile.AppTestSupport.login;
import static net.renraren.wagnetmobile.AppTestSupport.logSince;
import static net.renraren.wagnetmobile.AppTestSupport.row;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.startNextController;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static net.renraren.wagnetmobile.AppTestSupport.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.IrrigationLinkActivity;
import net.renraren.wagnetmobile.activities.MainConfigActivity;
import net.renraren.wagnetmobile.activities.NewSetCenterActivity;
import net.renraren.wagnetmobile.activities.PressureSetPointActivity;
import net.renraren.wagnetmobile.activities.SetCenterActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A unit's configuration from the Glance menu's config item after a login, against the
 * back-end stand-in: the main config (Booster Station, ValleyPumpController 2000205), the pivot
 * centre (North Pivot, FieldCommander 1000101) and lateral corners (East Pivot, PrecisionLink
 * 1000102), and irrigation links. Tests that save the pump controller put the stand-in's copy back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class ConfigurationTest {

    /**
     * Runs after every test: it cancels the app's timer tasks and waits out its requests, so that
     * no refresh from this test reaches the next one.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void mainConfigEditsDeletesAndSaves() throws InterruptedException {
        // Booster Station's device view is open from here on, and its unit is the app's current
        // unit.
        GlanceActivity glance = open("2000205");
        // The copy is taken before any edit, so that restore can send back the values the Backend
        // held before this test saved.
        Unit original = app().getCurrentUnit().copy();
        MainConfigActivity config = openConfig(glance).get();
        View list = config.mainConfigFragment.configList;
        // The list's visible texts come one per line in tree order, so this also fixes the row
        // order: name, variance, the links header, then Link 1.
        assertTrue(texts(list).contains("Name\nBooster Station\nAllowed pressure variance\n2.5 psi\nIrrigation links\nLink 1\nNorth Pivot\n"));

        // Clicking a row opens an edit dialog for its value; type fills the dialog's field and
        // presses OK.
        row(list, "Booster Station").performClick();
        type(latestAlert(), "Booster Two");
        row(list, "2.5 psi").performClick();
        type(latestAlert(), "3");
        // A long click on a link row opens a menu, and clickOnItem(0) relies on "Delete row" being
        // its first item.
        row(list, "North Pivot").performLongClick();
        AlertDialog menu = latestAlert();
        assertTrue(texts(menu.getWindow().getDecorView()).contains("Delete row"));
        shadowOf(menu).clickOnItem(0);
        // The list is redrawn after the deletion, so the test waits until "None" stands under the
        // links header.
        runUntil("the list", () -> texts(list).contains("Irrigation links\nNone\n"));
        // The typed "3" is shown back as "3.0 psi", so the variance is kept as a number and
        // redrawn with one decimal.
        assertTrue(texts(list).contains("Name\nBooster Two\nAllowed pressure variance\n3.0 psi\n"));

        Backend.LogEntry sent = save(config);
        assertEquals("Booster Two", sent.params.get("alias"));
        assertEquals("3.0", sent.params.get("variance"));
        // With the only link deleted, vpc_pivot_links is sent as "0".
        assertEquals("0", sent.params.get("vpc_pivot_links"));
        // The Glance action bar takes the new alias only once the device view refreshes after the
        // save, so the test waits for it.
        runUntil("the device view's refresh", () -> "Booster Two".equals(String.valueOf(glance.getSupportActionBar().getTitle())));
        // There is one Backend for the whole JVM, so the old config is sent back before the next
        // test logs in.
        restore(original);
    }

    @Test
    public void pivotEditAndCentreFromTheCrossHairGoWithTheConfig() {
        ActivityController<MainConfigActivity> config = openConfig(open("1000101"));
        View list = config.get().mainConfigFragment.configList;
        // The pivot's latitude and longitude are shown with a degree sign, above the SET CENTER
        // row.
        assertTrue(texts(list).contains("Latitude\n41.5901°\nLongitude\n-93.6201°\nSET CENTER\n"));
        // The pivot length is shown with grouping ("1,300"), so the row is found by that text.
        row(list, "1,300").performClick();
        type(latestAlert(), "1400");
        assertTrue(texts(list).contains("Pivot length (ft)\n1,400\n"));
        row(list, "SET CENTER").performClick();
        // For this FieldCommander, SET CENTER starts NewSetCenterActivity, with the config screen
        // paused and stopped behind it.
        ActivityController<NewSetCenterActivity> setCenter = showSetCenter(config, NewSetCenterActivity.class);

        // The finger moves the map 40 px right and 60 px down from its centre; the new centre is
        // read back from the camera rather than worked out, so the test does not depend on the
        // map's scale.
        drag(setCenter.get(), 40, 60);
        LatLng centre = target(setCenter.get());
        View screen = setCenter.get().getWindow().getDecorView();
        clickText(screen, "Set center");
        clickText(screen, "Confirm");
        // The config screen is started and resumed before the set-center screen is destroyed, as
        // the system orders it.
        closeSetCenter(config, setCenter);
        // The pattern "#.#####" gives at most five decimals and no trailing zeros; for example
        // 41.590123 shows as "41.59012". The expected list text is built with the same rounding.
        DecimalFormat shown = new DecimalFormat("#.#####");
        assertTrue(texts(list).contains("Latitude\n" + shown.format(centre.latitude) + "°\nLongitude\n" + shown.format(centre.longitude) + "°\n"));

        Backend.LogEntry sent = save(config.get());
        // The list rounds to five decimals, but the request carries the full centre, so it is
        // compared within 1e-9.
        assertEquals(centre.latitude, Double.parseDouble(sent.params.get("lat")), 1e-9);
        assertEquals(centre.longitude, Double.parseDouble(sent.params.get("lng")), 1e-9);
        // The length goes out as "1400", without the grouping the list shows.
        assertEquals("1400", sent.params.get("pivot_length"));
    }

    /** A pivot length with no number in it is refused, and the length stays as it was. */
    @Test
    public void pivotLengthWithoutANumberKeepsTheLength() {
        View list = openConfig(open("1000101")).get().mainConfigFragment.configList;
        row(list, "1,300").performClick();
        // "." holds no digit; type still presses OK, so the refusal must come from the app.
        type(latestAlert(), ".");
        assertTrue(texts(list).contains("Pivot length (ft)\n1,300\n"));
    }

    @Test
    public void cornersSetOnTheMapAreClearedAndSentAfterTheConfig() {
        ActivityController<MainConfigActivity> config = openConfig(open("1000102"));
        View list = config.get().mainConfigFragment.configList;
        // Clicking the "Circle" row opens a single-choice dialog; the item at position 1 is picked
        // and OK pressed.
        row(list, "Circle").performClick();
        AlertDialog lateral = latestAlert();
        shadowOf(lateral).clickOnItem(1);
        lateral.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The SET CORNERS row appears only once that choice is applied to the list.
        runUntil("the corners row", () -> findText(list, "SET CORNERS") != null);
        row(list, "SET CORNERS").performClick();
        // For this PrecisionLink the corners screen is SetCenterActivity, while the FieldCommander
        // tests get NewSetCenterActivity.
        ActivityController<SetCenterActivity> setCenter = showSetCenter(config, SetCenterActivity.class);

        // The finger moves the map, so the cross-hair goes to the NW, NE, SE and SW corners.
        View screen = setCenter.get().getWindow().getDecorView();
        // Each drag starts from the map's centre, so the moves add up on the camera. The finger
        // offsets total (60,60), (-60,60), (-60,-60) and (60,-60): the four corners of a 120 px
        // square around the start.
        int[][] moves = {{60, 60}, {-120, 0}, {0, -120}, {120, 0}};
        LatLng[] corners = new LatLng[4];
        for (int i = 0; i < 4; i++) {
            drag(setCenter.get(), moves[i][0], moves[i][1]);
            // The target is read before "Set corner" is tapped, so each recorded corner is the
            // point that the button stores.
            corners[i] = target(setCenter.get());
            clickText(screen, "Set corner");
        }
        clickText(screen, "Confirm");
        closeSetCenter(config, setCenter);

        // Only entries logged after this mark count, so the corner requests of earlier tests are
        // left out.
        int mark = backend().log().size();
        Backend.LogEntry sent = save(config.get());
        assertEquals("1", sent.params.get("lateral"));
        for (int i = 0; i < 4; i++) {
            // Corner i is sent under the keys lat(i+1) and lng(i+1), in the order the corners were
            // set.
            assertEquals(corners[i].latitude, Double.parseDouble(sent.params.get("lat" + (i + 1))), 1e-9);
            assertEquals(corners[i].longitude, Double.parseDouble(sent.params.get("lng" + (i + 1))), 1e-9);
        }
        // The corner requests follow the config request, so the test waits for all five: one clear
        // and four corners.
        runUntil("the corners", () -> logSince(mark, "coordinates").size() == 5);
        List<Backend.LogEntry> coordinates = logSince(mark, "coordinates");
        int cleared = 0;
        boolean[] found = new boolean[4];
        for (Backend.LogEntry entry : coordinates) {
            // The clear request carries no corner, so it is counted and skipped before any lat or
            // lng is parsed.
            if (entry.endpoint.equals("clearLateralCoordURL")) {
                cleared++;
                continue;
            }
            // Each corner entry is matched against all four recorded corners, so the order in
            // which the app sends them does not matter; found[i] turns true once any entry matches
            // corner i.
            for (int i = 0; i < 4; i++) {
                found[i] |= Math.abs(corners[i].latitude - Double.parseDouble(entry.params.get("lat"))) < 1e-9
                        && Math.abs(corners[i].longitude - Double.parseDouble(entry.params.get("lng"))) < 1e-9;
            }
        }
        assertEquals(1, cleared);
        assertEquals("[true, true, true, true]", Arrays.toString(found));
    }

    /** Cancel after the fourth corner on a Field Commander goes back to placing it: the button asks for a corner again. */
    @Test
    public void cancelAfterTheFourthCornerAsksForTheCornerAgain() {
        // The same steps on a FieldCommander, whose corners screen is NewSetCenterActivity.
        ActivityController<MainConfigActivity> config = openConfig(open("1000101"));
        View list = config.get().mainConfigFragment.configList;
        row(list, "Circle").performClick();
        AlertDialog lateral = latestAlert();
        shadowOf(lateral).clickOnItem(1);
        lateral.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the corners row", () -> findText(list, "SET CORNERS") != null);
        row(list, "SET CORNERS").performClick();
        ActivityController<NewSetCenterActivity> setCenter = showSetCenter(config, NewSetCenterActivity.class);

        View screen = setCenter.get().getWindow().getDecorView();
        int[][] moves = {{60, 60}, {-120, 0}, {0, -120}, {120, 0}};
        for (int[] move : moves) {
            drag(setCenter.get(), move[0], move[1]);
            clickText(screen, "Set corner");
        }
        // After the fourth corner the confirm button reads "Confirm"; texts of the button alone
        // yields just its label.
        assertEquals("Confirm\n", texts(screen.findViewById(R.id.confirm_button)));
        // Cancel at that point drops back to placing the fourth corner, not out of the screen.
        clickText(screen, "Cancel");
        assertEquals("Set corner\n", texts(screen.findViewById(R.id.confirm_button)));
    }

    @Test
    public void irrigationLinkIsAddedAndSaved() throws InterruptedException {
        GlanceActivity glance = open("2000205");
        Unit original = app().getCurrentUnit().copy();
        MainConfigActivity config = openConfig(glance).get();
        View list = config.mainConfigFragment.configList;
        ((View) findText(list, "Irrigation links").getParent()).findViewById(R.id.image_button).performClick();
        // The intent is peeked now, because startNext takes it off the queue; it is needed later
        // to hand the link screen's result back.
        Intent linkIntent = shadowOf(config).peekNextStartedActivityForResult().intent;
        IrrigationLinkActivity links = startNext(config, IrrigationLinkActivity.class);
        // The query "East" narrows the list to East Pivot alone, which the exact match below
        // checks.
        links.getSearchView().setQuery("East", false);
        runUntil("the search", () -> texts(links.getLinkList()).equals("East Pivot\n"));
        row(links.getLinkList(), "East Pivot").performClick();
        // The Next item becomes visible only once a link is picked.
        runUntil("the pick", () -> links.getNextItem().isVisible());
        ((Toolbar) links.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_irrigation_link_next, 0);

        Intent pressureIntent = shadowOf(links).peekNextStartedActivityForResult().intent;
        PressureSetPointActivity pressure = startNext(links, PressureSetPointActivity.class);
        // One link already exists, so the new one is titled "Link 2".
        assertEquals("Link 2", pressure.getSupportActionBar().getTitle().toString());
        runUntil("the set point", () -> texts(pressure.getSetPointList()).equals("End set point\n0.0 psi\n"));
        pressure.getSetPointList().getChildAt(0).performClick();
        type(latestAlert(), "30");
        ((Toolbar) pressure.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_pressure_set_point_done, 0);
        // Results are handed back by hand, innermost first: the pressure screen's to the links
        // screen, then the links screen's to the config screen.
        shadowOf(links).receiveResult(pressureIntent, shadowOf(pressure).getResultCode(), shadowOf(pressure).getResultIntent());
        shadowOf(config).receiveResult(linkIntent, shadowOf(links).getResultCode(), shadowOf(links).getResultIntent());
        runUntil("the new link", () -> texts(list).contains("Link 1\nNorth Pivot\nLink 2\nEast Pivot\n"));

        Backend.LogEntry sent = save(config);
        // The new link, Link 2, goes out under keys ending in "-1", with East Pivot's serial and
        // the typed 30 psi as "30.0".
        assertEquals("1000102", sent.params.get("vpc_pivot_links-1"));
        assertEquals("30.0", sent.params.get("pivotendsetpoint-1"));
        restore(original);
    }

    /** With the only irrigation link deleted, the link added next is Link 1. */
    @Test
    public void irrigationLinkAddedAfterDeletingTheOnlyOneIsLink1() {
        MainConfigActivity config = openConfig(open("2000205")).get();
        View list = config.mainConfigFragment.configList;
        // Deleting the only link leaves the list with "None" before the new one is added.
        row(list, "North Pivot").performLongClick();
        shadowOf(latestAlert()).clickOnItem(0);
        runUntil("the list", () -> texts(list).contains("Irrigation links\nNone\n"));
        ((View) findText(list, "Irrigation links").getParent()).findViewById(R.id.image_button).performClick();
        IrrigationLinkActivity links = startNext(config, IrrigationLinkActivity.class);
        runUntil("the links", () -> texts(links.getLinkList()).contains("East Pivot\n"));
        row(links.getLinkList(), "East Pivot").performClick();
        runUntil("the pick", () -> links.getNextItem().isVisible());
        ((Toolbar) links.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_irrigation_link_next, 0);
        PressureSetPointActivity pressure = startNext(links, PressureSetPointActivity.class);
        // With no link left, numbering starts over at "Link 1" rather than going on to Link 2.
        assertEquals("Link 1", pressure.getSupportActionBar().getTitle().toString());
    }

    /** With metric units shown, a link's set point is typed in bar and goes back to the config in psi. */
    @Test
    public void irrigationLinkSetPointTypedInBarGoesBackInPsi() {
        GlanceActivity glance = open("2000205");
        // commit writes the preference at once, before the config screen and its children read it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("usesMetricUnits", true).commit();
        MainConfigActivity config = openConfig(glance).get();
        ((View) findText(config.mainConfigFragment.configList, "Irrigation links").getParent()).findViewById(R.id.image_button).performClick();
        IrrigationLinkActivity links = startNext(config, IrrigationLinkActivity.class);
        runUntil("the links", () -> texts(links.getLinkList()).contains("East Pivot\n"));
        row(links.getLinkList(), "East Pivot").performClick();
        runUntil("the pick", () -> links.getNextItem().isVisible());
        ((Toolbar) links.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_irrigation_link_next, 0);
        PressureSetPointActivity pressure = startNext(links, PressureSetPointActivity.class);
        runUntil("the set point", () -> texts(pressure.getSetPointList()).equals("End set point\n0.0 bar\n"));
        pressure.getSetPointList().getChildAt(0).performClick();
        type(latestAlert(), "2");
        // The list relays itself out after the edit, so the test waits for the layout before
        // reading "2.0 bar".
        runUntil("the list", () -> !pressure.getSetPointList().isLayoutRequested());
        assertEquals("End set point\n2.0 bar\n", texts(pressure.getSetPointList()));
        ((Toolbar) pressure.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_pressure_set_point_done, 0);
        // The result goes back in psi: the typed 2 bar divided by PSI2BAR, compared within 1e-9.
        assertEquals(2 / RenraRenApplication.PSI2BAR, shadowOf(pressure).getResultIntent().getDoubleExtra("end_set_point", 0), 1e-9);
    }

    /** A CommanderVP's and an IconLink's sensors come from their config: main config lists and sends them, with a SeaMetrics meter and its size picked on Digital 2. */
    @Test
    public void commanderVPAndIconLinkMainConfigShowsAndSendsTheirSensors() {
        // One login serves both units; the device view is switched from the unit list on each
        // pass.
        GlanceActivity glance = login();
        for (String serial : new String[] {"1000103", "1000104"}) {
            Unit unit = app().getUnitWithSerial(serial);
            runUntil("the unit's reading", () -> unit.dataIsAvailable);
            glance.unitListFragment.onUnitClick(unit);
            AppTestSupport.waitForRequests();
            // The wait names the unit, because on the second pass the first unit's device view is
            // already there and would pass a check on the view alone.
            runUntil("the unit", () -> glance.deviceFragment.thisUnit == unit && !app().waitingForBatchOperations);
            ActivityController<MainConfigActivity> config = openConfig(glance);
            View list = config.get().mainConfigFragment.configList;
            // The texts are the assertion's message, so a failure shows what the list held.
            assertTrue(texts(list), texts(list).contains("Analog 1\nThermistor\nDigital 1\nTipping bucket\nDigital 2\nNone\n"));
            row(list, "Digital 2").performClick();
            // Each choice opens the next dialog, found by its title: the input, the meter, its
            // size, then the count-pulses question.
            choose(alert("Digital 2"), "Flow meter");
            choose(alert("Select flow meter"), "SeaMetrics AG2000HF");
            choose(alert("Meter size"), "6\"");
            choose(alert("Count pulses"), "No");
            Backend.LogEntry sent = save(config.get());
            assertEquals("7", sent.params.get("an1sel"));
            assertEquals("3", sent.params.get("dig1sel"));
            assertEquals("1 5 6.00", sent.params.get("dig2sel") + " " + sent.params.get("dig2m") + " " + sent.params.get("dig2v"));
            // The config screen is destroyed before the next pass opens another one over the same
            // Glance screen.
            config.pause().stop().destroy();
        }
    }

    /** A PrecisionLink's new digital picks are sent: a SeaMetrics size stored as an Integer, and a tipping bucket's Count pulses answer, its only value. */
    @Test
    public void precisionLinkMainConfigSendsNewDigitalPicks() {
        ActivityController<MainConfigActivity> config = openConfig(open("1000102"));
        View list = config.get().mainConfigFragment.configList;
        row(list, "Digital 1").performClick();
        choose(alert("Digital 1"), "Flow meter");
        choose(alert("Select flow meter"), "SeaMetrics AG2000HF");
        choose(alert("Meter size"), "8\"");
        choose(alert("Count pulses"), "No");
        row(list, "Digital 2").performClick();
        choose(alert("Digital 2"), "Tipping bucket");
        choose(alert("Count pulses"), "Yes");
        Map<String, String> sent = save(config.get()).params;
        // The fields are joined into one string, so that a failing assertion shows all of them at
        // once.
        assertEquals("1 5 5 8.00 0", sent.get("dig1sel") + " " + sent.get("innerd1") + " " + sent.get("distance1") + " " + sent.get("kfactor1") + " " + sent.get("cps1"));
        assertEquals("3 0 0.00 1", sent.get("dig2sel") + " " + sent.get("innerd2") + " " + sent.get("kfactor2") + " " + sent.get("cps2"));
    }

    /** A PrecisionLink's stored digital input, left as it is, is sent with the changed flow rate. */
    @Test
    public void precisionLinkMainConfigSendsAStoredDigitalInput() {
        ActivityController<MainConfigActivity> config = openConfig(open("1000102"));
        View list = config.get().mainConfigFragment.configList;
        // The stored Digital 1 pick (Tipping bucket) and the 850 gpm flow rate are checked before
        // the edit.
        assertTrue(texts(list), texts(list).contains("Flow rate (gpm)\n850\n") && texts(list).contains("Digital 1\nTipping bucket\n"));
        row(list, "850").performClick();
        type(latestAlert(), "905");
        Map<String, String> sent = save(config.get()).params;
        // The digital input is left untouched, yet it is still sent alongside the new flow rate of
        // "905.0".
        assertEquals("3 0 905.0", sent.get("dig1sel") + " " + sent.get("cps1") + " " + sent.get("estflow"));
    }

    /** Logs in and opens the unit's device view from the unit list. */
    private static GlanceActivity open(String serial) {
        GlanceActivity glance = login();
        Unit unit = app().getUnitWithSerial(serial);
        // The unit list picks each row's layout from dataIsAvailable, so the click waits for the
        // unit's reading.
        runUntil("the unit's reading", () -> unit.dataIsAvailable);
        glance.unitListFragment.onUnitClick(unit);
        // The click sends requests on other threads; the device view is checked only after they
        // are all answered.
        AppTestSupport.waitForRequests();
        runUntil("the unit", () -> glance.deviceFragment.getView() != null && !app().waitingForBatchOperations);
        return glance;
    }

    private static ActivityController<MainConfigActivity> openConfig(GlanceActivity glance) {
        // The options menu is rebuilt so that the config item belongs to the menu for the unit now
        // shown.
        glance.invalidateOptionsMenu();
        shadowOf(glance).clickMenuItem(R.id.menu_glance_config);
        ActivityController<MainConfigActivity> config = startNextController(glance, MainConfigActivity.class);
        // The rows are filled after the screen shows, so the test waits for the first child.
        runUntil("the rows", () -> config.get().mainConfigFragment.configList.getChildCount() > 0);
        return config;
    }

    /** The set-center screen that the config screen starts; the config screen stops behind it. */
    private static <T extends Activity> ActivityController<T> showSetCenter(ActivityController<MainConfigActivity> config, Class<T> type) {
        config.pause();
        ActivityController<T> setCenter = startNextController(config.get(), type);
        config.stop();
        // A condition that always holds makes runUntil idle the main looper once, running what the
        // map posted.
        runUntil("the map", () -> true);
        return setCenter;
    }

    /** The set-center screen finishes: the config screen starts again before it is destroyed. */
    private static void closeSetCenter(ActivityController<MainConfigActivity> config, ActivityController<?> setCenter) {
        // The finished screen is paused, then the config screen started and resumed, and only then
        // is the set-center screen stopped and destroyed.
        runUntil("the set-center screen to finish", setCenter.get()::isFinishing);
        setCenter.pause();
        config.start().resume();
        setCenter.stop().destroy();
        runUntil("the config screen", () -> true);
    }

    /** A finger drag across the map by dx, dy pixels. */
    private static void drag(Activity activity, int dx, int dy) {
        View map = activity.findViewById(R.id.set_center_map);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // Down, move and up events 10 ms apart, all starting from the map's centre, make one drag
        // of dx, dy.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // The main looper is idled once, so that the camera move is applied before the target is
        // read.
        runUntil("the map", () -> true);
    }

    /** Where the cross-hair points: the map's camera target. */
    private static LatLng target(Activity activity) {
        // The one-element array lets the callback store the camera target, which is read as soon
        // as getMapAsync returns.
        LatLng[] target = new LatLng[1];
        ((MapView) activity.findViewById(R.id.set_center_map)).getMapAsync(map -> target[0] = map.getCameraPosition().target);
        return target[0];
    }

    /** Picks the item that reads text in a choice dialog and presses OK. */
    private static void choose(AlertDialog dialog, String text) {
        ListView items = dialog.getListView();
        int i = 0;
        // Items are scanned from position 0 until one reads text, and that position is then
        // clicked.
        while (!text.contentEquals((CharSequence) items.getItemAtPosition(i))) {
            i++;
        }
        shadowOf(dialog).clickOnItem(i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the dialog", () -> true);
    }

    private static void type(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the dialog", () -> true);
    }

    /** Saves the config as the user confirms it; returns what reached the stand-in once the app shows it was sent. */
    private static Backend.LogEntry save(MainConfigActivity config) {
        // Only the entries logged after this mark count, so waitForLog can insist on exactly one
        // "config" entry.
        int mark = backend().log().size();
        shadowOf(config).clickMenuItem(R.id.menu_main_config_save);
        AlertDialog confirm = latestAlert();
        // The menu item first asks for confirmation in a dialog titled "Save config".
        assertEquals("Save config", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.LogEntry sent = waitForLog(mark, "config");
        // The request is logged before the app finishes with it, so the test also waits for the
        // "Command sent" dialog.
        runUntil("the answer", () -> shadowOf(latestAlert()).getTitle().toString().equals("Command sent"));
        return sent;
    }

    /** Puts the stand-in's copy of the unit back as it was, through the app's own sender. */
    private static void restore(Unit original) throws InterruptedException {
        int mark = backend().log().size();
        // sendMainConfig runs on its own thread, which is joined, so the send is done before the
        // log is checked.
        Thread send = new Thread(original::sendMainConfig);
        send.start();
        send.join();
        waitForLog(mark, "config");
        // The main looper is idled once, running whatever the answer posted.
        runUntil("the answer", () -> true);
    }
}
