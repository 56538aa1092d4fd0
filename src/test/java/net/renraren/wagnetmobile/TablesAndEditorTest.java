package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.find;
import static net.renraren.wagnetmobile.AppTestSupport.latestAlert;
import static net.renraren.wagnetmobile.AppTestSupport.loginController;
import static net.renraren.wagnetmobile.AppTestSupport.logSince;
import static net.renraren.wagnetmobile.AppTestSupport.returnTo;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import backend.Backend;
import net.renraren.wagnetmobile.activities.EditorActivity;
import net.renraren.wagnetmobile.activities.EditorOptionsActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.TableListActivity;
import net.renraren.wagnetmobile.dataobjects.EndgunTable;
import net.renraren.wagnetmobile.dataobjects.FieldCommander;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.SpeedTable;
import net.renraren.wagnetmobile.fragments.EditorFragment;
import net.renraren.wagnetmobile.views.PivotTableHeaderView;
import net.renraren.wagnetmobile.views.widget_views.AutoReverseWidgetView;
import net.renraren.wagnetmobile.views.widget_views.AuxTableWidgetView;
import net.renraren.wagnetmobile.views.widget_views.DualSISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.EndgunWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SISWidgetView;
import net.renraren.wagnetmobile.views.widget_views.SpeedWidgetView;
import net.renraren.wagnetmobile.views.widget_views.VFDTableWidgetView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The table list, the table editor, the angle editor and the editor options, each
 * reached from a unit's widgets after a login, against the back-end stand-in. "North Pivot"
 * (FieldCommander 1000101) has the speed tables "Spring" (0-180° at 80%, 180-360° at 60%) and
 * "Table 2", "East Pivot" (PrecisionLink 1000102) the aux tables and "River Pivot" (CommanderVP
 * 1000103) the endgun table "Corners" (45-90°, 200-230°). A tall screen lays out all of a unit's
 * widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class TablesAndEditorTest {

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void tableListSelectionIsQueuedAndSent() {
        GlanceActivity glance = openNorthPivot();
        TableListActivity list = openSpeedTables(glance);
        assertEquals("Speed tables", list.getSupportActionBar().getTitle().toString());
        assertTrue(texts(list.tableList).contains("Spring\nDirection: Any\nEdit\nSelect\n"));

        // Select, deselect (the selection is undone) and select again.
        clickRowButton(list, "Table 2", R.id.right_button);
        assertEquals("Deselect", rowButtonText(list, "Table 2", R.id.right_button));
        clickRowButton(list, "Table 2", R.id.right_button);
        assertEquals("Select", rowButtonText(list, "Table 2", R.id.right_button));
        clickRowButton(list, "Table 2", R.id.right_button);

        leave(list);
        runUntil("the pending list", () -> texts(glance.deviceFragment.getView()).contains("1 Pending command\nSpeed\nTable 2\n"));

        Backend.LogEntry sent = send(glance, "command");
        assertEquals("2", sent.params.get("pcspeed"));
    }

    /**
     * Hill Pivot (IconLink 1000104) has VRI-IS: an endgun pick is queued and sent as on any unit,
     * and the Select of its VRI table "Zone 1" (send, enable and disable allowed, not running) lists
     * the actions the table offers.
     */
    @Test
    public void vriIsUnitQueuesEndgunPicksAndListsItsTableActions() {
        GlanceActivity glance = openUnit("1000104", EndgunWidgetView.class);
        widget(glance, EndgunWidgetView.class).tableButton.performClick();
        TableListActivity list = startOver(glanceController, TableListActivity.class);
        runUntil("the tables", () -> !AppTestSupport.app().waitingForBatchOperations && row(list, "Table 2") != null);
        clickRowButton(list, "Table 2", R.id.right_button);
        leave(list);
        runUntil("the pending list", () -> texts(glance.deviceFragment.getView()).contains("1 Pending command\nEndgun\nTable 2\n"));
        assertEquals("2", send(glance, "command").params.get("pcendgun"));

        clickRowButton(openSpeedTables(glance), "Zone 1", R.id.right_button);
        assertEquals("Send only\nEnable only\n", texts(latestAlert().getListView()));
    }

    @Test
    public void tableEditedOnTheMapIsSent() {
        EditorActivity editor = openSpringEditor();
        assertEquals("Spring", editor.getSupportActionBar().getTitle().toString());
        assertRowStartsWith(editor, 0, "1\n0.0°\n180.0°\n80.0%\n");

        // Tap the first row's stop, then the map east-south-east of the pivot.
        rowLabel(editor, 0, R.id.textView3).performClick();
        touchMap(editor, 135);
        assertEquals("135.0°", rowLabel(editor, 0, R.id.textView3).getText().toString());
        assertEquals("135", ((EditText) editor.findViewById(R.id.text_field)).getText().toString());

        int from = backend().log().size();
        shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        AlertDialog prompt = latestAlert();
        assertEquals("Send Spring", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.LogEntry sent = waitForLog(from, "table");
        assertEquals("sendNewAPISpeedTableURL", sent.endpoint);
        assertEquals("0.0,135.0,80.0,180.0,360.0,60.0", sent.params.get("tbltry"));
        runUntil("the send result", () -> "Table sent".equals(String.valueOf(shadowOf(latestAlert()).getTitle())));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the editor to close", editor::isFinishing);
    }

    /**
     * An aux table button opens the editor straight on that table; enabling or sending the table
     * sends it to the unit (send=1).
     */
    @Test
    public void auxTableButtonOpensTheEditorAndSendsTheTable() {
        GlanceActivity glance = openUnit("1000102", AuxTableWidgetView.class);
        widget(glance, AuxTableWidgetView.class).tableButton.performClick();
        EditorActivity editor = startNext(glance, EditorActivity.class);
        runUntil("the rows", () -> ((ListView) editor.findViewById(R.id.editor_table_list)).getChildCount() > 0);
        assertEquals("Fwd Aux table", editor.getSupportActionBar().getTitle().toString());
        rowLabel(editor, 0, R.id.textView3).performClick();
        touchMap(editor, 90);
        assertRowStartsWith(editor, 0, "1\n0°\n90°\n");

        int from = backend().log().size();
        shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        // The enable prompt, or for an enabled table the send/disable choice with send checked.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.LogEntry sent = waitForLog(from, "table");
        assertEquals("sendNewAPIPLAuxTableURL", sent.endpoint);
        assertEquals("1", sent.params.get("send"));
        assertTrue(sent.params.get("tbltry").startsWith("0,90,"));
    }

    /** A new endgun row starts at the last row's stop and runs to the end of the circle. */
    @Test
    public void endgunRowAddedAndMovedOnTheMapIsSent() {
        GlanceActivity glance = openUnit("1000103", EndgunWidgetView.class);
        EditorActivity editor = openEditor(glance, widget(glance, EndgunWidgetView.class).tableButton, "Corners");
        runUntil("the rows", () -> ((ListView) editor.findViewById(R.id.editor_table_list)).getChildCount() == 3);

        AppTestSupport.clickText(editor.findViewById(R.id.editor_table_list), "Add row");
        assertRowStartsWith(editor, 2, "3\n230.0°\n360.0°\n");
        touchMap(editor, 300);
        assertRowStartsWith(editor, 2, "3\n300.0°\n360.0°\n");

        int from = backend().log().size();
        shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.LogEntry sent = waitForLog(from, "table");
        assertEquals("sendNewAPIEndgunTableURL", sent.endpoint);
        assertEquals("300.0", sent.params.get("start2"));
        assertEquals("360.0", sent.params.get("stop2"));
    }

    /** The editor of a VFD table of North Pivot's Well Pump (2000201, flow in the default gph) heads the flow column with the flow unit. */
    @Test
    public void vfdTableEditorHeadsTheFlowColumnWithTheFlowUnit() {
        GlanceActivity glance = openUnit("1000101", VFDTableWidgetView.class);
        EditorActivity editor = openEditor(glance, widget(glance, VFDTableWidgetView.class).tableButton, "Table 1");
        runUntil("the rows", () -> ((ListView) editor.findViewById(R.id.editor_table_list)).getChildCount() > 0);
        View header = find(editor.getWindow().getDecorView(), PivotTableHeaderView.class);
        runUntil("the flow unit", () -> texts(header).equals("#\nStart\nStop\nFrequency (Hz)\ngph\n"));
    }

    @Test
    public void stopInSlotAngleSetOnTheMapIsQueuedAndSent() {
        GlanceActivity glance = openNorthPivot();
        widget(glance, SISWidgetView.class).tableButton.performClick();
        EditorActivity editor = startOver(glanceController, EditorActivity.class);
        assertEquals("SIS", editor.getSupportActionBar().getTitle().toString());
        assertEquals("270", ((EditText) editor.findViewById(R.id.text_field)).getText().toString());

        touchMap(editor, 90);
        assertEquals("90", ((EditText) editor.findViewById(R.id.text_field)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        assertTrue(editor.isFinishing());
        returnTo(glanceController, editor);
        runUntil("the pending list", () -> texts(glance.deviceFragment.getView()).contains("SIS angle\n90.0°\n"));

        assertEquals("90.0", send(glance, "command").params.get("pcsisangle"));
    }

    /**
     * Dual stop-in-slot turns single stop-in-slot off and dual on (shown in the pending list);
     * auto-reverse takes its second angle after the arrow button.
     */
    @Test
    public void dualStopInSlotAndAutoReverseAnglesAreQueued() {
        GlanceActivity glance = openNorthPivot();
        widget(glance, DualSISWidgetView.class).tableButton.performClick();
        EditorActivity dual = startOver(glanceController, EditorActivity.class);
        // Each touch moves the nearer of the two angles (90° and 180°).
        touchMap(dual, 100);
        touchMap(dual, 200);
        shadowOf(dual).clickMenuItem(R.id.menu_editor_confirm);
        returnTo(glanceController, dual);
        runUntil("the pending list", () -> texts(glance.deviceFragment.getView())
                .contains("SIS\nOff\nDual SIS\nOn\nDual SIS angle\n100.0°\n"));
        // The list holds three rows at a time; the fourth shows once it scrolls.
        glance.deviceFragment.deviceView.pendingCommandView.commandList.scrollListBy(200);
        runUntil("the scrolled list", () -> texts(glance.deviceFragment.getView())
                .contains("Dual SIS\nOn\nDual SIS angle\n100.0°\nDual SIS angle 2\n200.0°\n"));

        widget(glance, AutoReverseWidgetView.class).tableButton.performClick();
        EditorActivity autoReverse = startOver(glanceController, EditorActivity.class);
        assertEquals("Auto reverse", autoReverse.getSupportActionBar().getTitle().toString());
        touchMap(autoReverse, 45);
        autoReverse.findViewById(R.id.arrow_next).performClick();
        touchMap(autoReverse, 315);
        shadowOf(autoReverse).clickMenuItem(R.id.menu_editor_confirm);
        returnTo(glanceController, autoReverse);

        Backend.LogEntry sent = send(glance, "command");
        assertEquals("100.0", sent.params.get("pcdualsisangle"));
        assertEquals("200.0", sent.params.get("pcdualsisangle2"));
        assertEquals("45.0", sent.params.get("pcdirfwdangle"));
        assertEquals("315.0", sent.params.get("pcdirrevangle"));
    }

    /** Done on the forward angle field applies that field's own text, not the reverse angle's. */
    @Test
    public void autoReverseAngleFieldsEachApplyTheirOwnText() {
        GlanceActivity glance = openNorthPivot();
        AutoReverseWidgetView autoReverse = widget(glance, AutoReverseWidgetView.class);
        autoReverse.textField2.setText("300");
        autoReverse.textField2.onEditorAction(EditorInfo.IME_ACTION_DONE);
        autoReverse.textField1.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil("the pending list", () -> texts(glance.deviceFragment.getView()).contains("Reverse at\n300.0°\n"));
        assertFalse(texts(glance.deviceFragment.deviceView.pendingCommandView).contains("Forward at"));
        assertEquals("300.0", send(glance, "command").params.get("pcdirrevangle"));
    }

    @Test
    public void editorOptionsRenameTheTableAndSetDirectionAndIndicators() {
        // Table 3: the stand-in keeps the new name.
        EditorActivity editor = openEditor("Table 3");
        editor.findViewById(R.id.editor_options_button).performClick();
        EditorOptionsActivity options = startNext(editor, EditorOptionsActivity.class);
        View screen = options.getWindow().getDecorView();
        assertTrue(texts(screen).startsWith("Table options\nName\nTable 3\nDirection\nAny\n"));

        int from = backend().log().size();
        clickRow(screen, "Table 3");
        AlertDialog rename = latestAlert();
        ((EditText) rename.findViewById(R.id.editText1)).setText("Summer");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.LogEntry renamed = waitForLog(from, "table name");
        assertEquals("sendNewAPISpeedTableNameURL", renamed.endpoint);
        assertEquals("Summer", new String(java.util.Base64.getMimeDecoder().decode(renamed.params.get("name"))));

        clickRow(screen, "Any");
        clickRow(screen, "Show angle indicators on the map.");
        runUntil("the options", () -> texts(screen).contains("Name\nSummer\nDirection\nForward\n"));
        shadowOf(options).clickMenuItem(android.R.id.home);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        EditorFragment fragment = editor.getEditorFragment();
        assertEquals("Summer", editor.getSupportActionBar().getTitle().toString());
        assertEquals(RenraRenApplication.directionStatus.DIRECTION_FORWARD, fragment.tempTable.direction);
        assertTrue(fragment.getTempUnit().showAngleIndicators);
    }

    /**
     * Rows the list marks red (backward angles) or yellow (overlapping another row) stop the send
     * with the fix-errors prompt; once they are fixed the send prompt comes.
     */
    @Test
    public void rowsMarkedRedOrYellowAreNotSent() {
        EditorActivity editor = openSpringEditor();
        int from = backend().log().size();

        rowLabel(editor, 1, R.id.textView3).performClick();
        touchMap(editor, 90);
        assertEquals(editor.getResources().getColor(R.color.agsense_alert_red), background(rowLabel(editor, 1, R.id.textView2)));
        assertConfirmShows(editor, "Fix the table");

        touchMap(editor, 359);
        rowLabel(editor, 0, R.id.textView3).performClick();
        touchMap(editor, 270);
        assertEquals(editor.getResources().getColor(R.color.agsense_alert_yellow), background(rowLabel(editor, 1, R.id.textView2)));
        assertConfirmShows(editor, "Fix the table");

        rowLabel(editor, 1, R.id.textView2).performClick();
        touchMap(editor, 270);
        assertConfirmShows(editor, "Send Spring");
        assertTrue(logSince(from, "table").isEmpty());
    }

    /**
     * A speed typed into the value field stays within 0-100% and the row's rate follows it.
     */
    @Test
    public void speedFieldKeepsTheRateInStep() {
        EditorActivity editor = openSpringEditor();
        PivotController unit = editor.getEditorFragment().getTempUnit();
        rowLabel(editor, 0, R.id.textView4).performClick();
        EditText field = editor.findViewById(R.id.text_field);
        assertEquals("80", field.getText().toString());

        field.setText("120");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        runUntil("the row", () -> "100.0%".equals(rowLabel(editor, 0, R.id.textView4).getText().toString()));
        SpeedTable table = (SpeedTable) editor.getEditorFragment().tempTable;
        assertEquals(unit.getRateForSpeed(100), table.rates[0], 1e-9);

        field.setText("-5");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, table.speeds[0], 0);
        assertEquals(0, table.rates[0], 0);
    }

    /**
     * On a pivot that sweeps 200-300°, the overlay draws Spring (0-180° at 80%, 180-360° at 60%)
     * as 200-300° at 60%; a base-rate table likewise, with its base rate at 200-300°.
     */
    @Test
    public void speedTableOverlayKeepsToThePivotsSweep() {
        EditorActivity editor = openSpringEditor();
        PivotController unit = editor.getEditorFragment().getTempUnit();
        SpeedTable spring = (SpeedTable) editor.getEditorFragment().tempTable;
        SpeedTable shown = unit.getSpeedTableForDisplay(spring, 200, 300);
        assertEquals("[200.0] [300.0] [60.0]", Arrays.toString(shown.starts) + " " + Arrays.toString(shown.stops) + " " + Arrays.toString(shown.speeds));

        SpeedTable baseRate = spring.copy();
        baseRate.type = RenraRenApplication.pivotTableType.PIVOT_TABLE_BASE_RATE;
        baseRate.hasBaseRate = true;
        baseRate.bases[0] = 0.8;
        baseRate.bases[1] = 0.6;
        shown = unit.getSpeedTableForDisplay(baseRate, 200, 300);
        assertEquals("[200.0] [300.0] [0.6]", Arrays.toString(shown.starts) + " " + Arrays.toString(shown.stops) + " " + Arrays.toString(shown.bases));
    }

    /**
     * The map overlay of a north-south lateral's endgun table (a run from 100 to 400 ft) draws the
     * run as a line in the endgun's colour beside the field. Only the overlay is drawn: no screen,
     * as screens drawn with native graphics keep a render thread running.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lateralEndgunTableOverlayShowsTheRun() throws Exception {
        FieldCommander unit = new FieldCommander(AppTestSupport.app(), "");
        unit.assignNewAPIMainConfig(new JSONObject("{\"pivottype\": 1, \"lateral\": 1, \"lateralconfig\": {\"bounds\": "
                + "[\"41.602,-93.612\", \"41.602,-93.608\", \"41.598,-93.608\", \"41.598,-93.612\"]}}"));
        EndgunTable table = new EndgunTable(AppTestSupport.app(), 10, 1);
        table.starts[0] = 100;
        table.stops[0] = 400;
        Bitmap overlay = unit.drawEndgunTableOverlayBitmap(table);
        int endgunBlue = 0;
        for (int x = 0; x < overlay.getWidth(); x++) {
            for (int y = 0; y < overlay.getHeight(); y++) {
                int pixel = overlay.getPixel(x, y);
                if (Color.blue(pixel) - Color.red(pixel) > 60) {
                    endgunBlue++;
                }
            }
        }
        assertTrue("endgun pixels: " + endgunBlue, endgunBlue > 1000);
    }

    // The app's own steps, as a user takes them.

    private static GlanceActivity openNorthPivot() {
        return openUnit("1000101", SpeedWidgetView.class);
    }

    /** The unit's screen that openUnit opens, which the screens it starts cover. */
    private static ActivityController<GlanceActivity> glanceController;

    /** Logs in and opens the unit, as a tap on it in the list does, until its widget of {@code type} shows. */
    private static GlanceActivity openUnit(String serial, Class<? extends View> type) {
        glanceController = loginController();
        GlanceActivity glance = glanceController.get();
        glance.unitListFragment.onUnitClick(AppTestSupport.app().getUnitWithSerial(serial));
        AppTestSupport.waitForRequests();
        runUntil("the unit's widgets", () -> glance.deviceFragment.getView() != null && !AppTestSupport.app().waitingForBatchOperations
                && find(glance.deviceFragment.getView(), type) != null);
        return glance;
    }

    /** The speed tables, over the unit's screen. */
    private static TableListActivity openSpeedTables(GlanceActivity glance) {
        widget(glance, SpeedWidgetView.class).tableButton.performClick();
        TableListActivity list = startOver(glanceController, TableListActivity.class);
        runUntil("the tables", () -> !AppTestSupport.app().waitingForBatchOperations && row(list, "Table 2") != null);
        return list;
    }

    /** Leaves the table list with Back, back to the unit's screen. */
    private static void leave(TableListActivity list) {
        list.onBackPressed();
        returnTo(glanceController, list);
    }

    private static EditorActivity openSpringEditor() {
        return openEditor("Spring");
    }

    private static EditorActivity openEditor(String table) {
        TableListActivity list = openSpeedTables(openNorthPivot());
        clickRowButton(list, table, R.id.left_button);
        EditorActivity editor = startNext(list, EditorActivity.class);
        runUntil("the rows", () -> ((ListView) editor.findViewById(R.id.editor_table_list)).getChildCount() > 0);
        return editor;
    }

    /** Taps the widget's table button and Edit on {@code table} in the table list that covers the unit's screen. */
    private static EditorActivity openEditor(GlanceActivity glance, View tableButton, String table) {
        tableButton.performClick();
        TableListActivity list = startOver(glanceController, TableListActivity.class);
        runUntil("the tables", () -> !AppTestSupport.app().waitingForBatchOperations && row(list, table) != null);
        clickRowButton(list, table, R.id.left_button);
        return startNext(list, EditorActivity.class);
    }

    private static <T extends View> T widget(GlanceActivity glance, Class<T> type) {
        return find(glance.deviceFragment.getView(), type);
    }

    /** Taps the list row that shows {@code text}. */
    private static void clickRow(View screen, String text) {
        View view = AppTestSupport.findText(screen, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        runUntil("the list", () -> true);
    }

    private static View row(TableListActivity list, String title) {
        RecyclerView rows = list.tableList;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.table_title_label);
            if (label != null && title.contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickRowButton(TableListActivity list, String title, int button) {
        row(list, title).findViewById(button).performClick();
        runUntil("the list", () -> true);
    }

    private static String rowButtonText(TableListActivity list, String title, int button) {
        return ((TextView) row(list, title).findViewById(button)).getText().toString();
    }

    private static String rowTexts(EditorActivity editor, int row) {
        runUntil("the rows", () -> true);
        return texts(((ListView) editor.findViewById(R.id.editor_table_list)).getChildAt(row));
    }

    private static void assertRowStartsWith(EditorActivity editor, int row, String start) {
        String texts = rowTexts(editor, row);
        assertTrue(texts, texts.startsWith(start));
    }

    private static TextView rowLabel(EditorActivity editor, int row, int label) {
        runUntil("the rows", () -> true);
        return ((ListView) editor.findViewById(R.id.editor_table_list)).getChildAt(row).findViewById(label);
    }

    private static int background(View view) {
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    /** Touches the map 40 px from the pivot's centre at the given compass angle. */
    private static void touchMap(EditorActivity editor, double angle) {
        EditorFragment fragment = editor.getEditorFragment();
        int[] mapOrigin = new int[2];
        fragment.getMapView().getLocationOnScreen(mapOrigin);
        Point centre = fragment.getPivotMap().getProjection().toScreenLocation(fragment.getOverlayCenter());
        float x = (float) (mapOrigin[0] + centre.x + 40 * Math.sin(Math.toRadians(angle)));
        float y = (float) (mapOrigin[1] + centre.y - 40 * Math.cos(Math.toRadians(angle)));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        runUntil("the touch", () -> true);
    }

    private static void assertConfirmShows(EditorActivity editor, String title) {
        shadowOf(editor).clickMenuItem(R.id.menu_editor_confirm);
        AlertDialog alert = latestAlert();
        assertEquals(title, shadowOf(alert).getTitle().toString());
        alert.dismiss();
        assertFalse(editor.isFinishing());
    }

    /** Taps the pending commands' Send and returns what reached the stand-in once the list shows the answer. */
    private static Backend.LogEntry send(GlanceActivity glance, String kind) {
        int from = backend().log().size();
        clickText(glance.deviceFragment.getView(), "Send");
        Backend.LogEntry sent = waitForLog(from, kind);
        runUntil("the answer", () -> texts(glance.deviceFragment.getView()).contains("Pending commands\nCommand sent\n"));
        return sent;
    }
}
