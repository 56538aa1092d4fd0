/*
 * Drives the app's timed-command, notes, linked-relay and load-control screens through Robolectric
 * and checks what each action sends to the test back end. Each test logs in, selects a unit by
 * serial with open or select, reaches a tool screen from the device view, and acts through view
 * clicks and dialog buttons. Before each action it records the size of the back end's log, so
 * waitForLog only matches entries the action adds, then it checks the entry's endpoint and params.
 * Shared helpers move the main looper after taps (tapOk, closeAlert, runUntil) and read the
 * screens (titles, sundayCell, visibleButton).
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.alert;
import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.find;
import static net.renraren.wagnetmobile.AppTestSupport.latestAlert;
import static net.renraren.wagnetmobile.AppTestSupport.login;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.startNextController;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static net.renraren.wagnetmobile.AppTestSupport.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import net.renraren.wagnetmobile.activities.AddNoteActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.LinkedRelayActivity;
import net.renraren.wagnetmobile.activities.LoadControlActivity;
import net.renraren.wagnetmobile.activities.NotesActivity;
import net.renraren.wagnetmobile.activities.TabletGlanceActivity;
import net.renraren.wagnetmobile.activities.TabletNotesActivity;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.dataobjects.TimedCommand;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.views.RecurringCommandView;
import net.renraren.wagnetmobile.views.UnitInfoView;
import net.renraren.wagnetmobile.views.widget_views.TimeStartStopWidgetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Timed commands, notes, linked relays and load control, each opened from a unit's
 * device view after a login, against the back-end stand-in. "Hill Pivot" (IconLink 1000104) has
 * the stand-in's recurring start and stop on weekdays; "East Pivot" (PrecisionLink 1000102) is
 * linked to the CropLink "Well Pump" (relays "Pump" and "Chemical") and has a manual load-control
 * override. A tall screen lays out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class UnitToolsTest {

    /**
     * Runs after every test, including the timed-command test, which also calls it midway once its
     * refresh has arrived.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /**
     * One scenario runs in order: schedule a one-time start, schedule a recurring stop, reopen the
     * screen, clear the start, then change the stop's days, each on a fresh log offset.
     */
    @Test
    public void timedCommandsAreScheduledClearedAndChanged() {
        // Waits for the time start/stop widget because openTimedCommands looks up its time button
        // by type.
        GlanceActivity glance = open("1000104", TimeStartStopWidgetView.class);
        TimedCmdActivity timed = openTimedCommands(glance);
        View screen = timed.getWindow().getDecorView();
        // Held so later checks follow this unit's timedCommands list across the refresh that
        // replaces its entries.
        Unit unit = app().getCurrentUnit();
        // The stand-in's recurring start, Monday to Friday.
        assertTrue(texts(screen).contains("Recurring command\nSun\nMon\nTue\nWed\nThu\nFri\nSat\n"));
        // More than five pieces needs at least five inner "Fwd" lines, as the Monday-to-Friday
        // start would give.
        assertTrue(texts(screen).split("\nFwd\n").length > 5);

        // A one-time start tomorrow at 6:30, forward.
        int from = backend().log().size();
        clickText(screen, "Start");
        // The first selection button opens the date dialog; the time dialog follows after the
        // date's OK.
        timed.timedCommandAdapter.timeWidget.selection1Button.performClick();
        AlertDialog date = latestAlert();
        // Adding a day through Calendar rolls over month and year, so the last day of a month
        // becomes day 1 of the next, which the start_d check below expects.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tapOk(date);
        // The picker takes a 24-hour hour, so 6 is morning.
        pickTime(6, 30);
        clickText(screen, "Schedule command");
        Backend.LogEntry start = waitForLog(from, "timed command");
        // Across this test, start_timing and stop_timing are 1 for the one-time start, 2 for the
        // recurring stop and 3 for the clear.
        assertEquals("1", start.params.get("start_timing"));
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), start.params.get("start_d"));
        assertEquals("6", start.params.get("start_hr"));
        assertEquals("30", start.params.get("start_min"));
        assertEquals("1", start.params.get("dir"));
        // The result dialog has to be closed before the next action, or latestAlert would return
        // it instead of the next prompt.
        closeAlert("Command sent");

        // A recurring stop on Saturdays and Sundays at 18:15.
        from = backend().log().size();
        // Recurring must be chosen before the kind and days, since those options belong to the
        // recurring form.
        clickText(screen, "Recurring");
        clickText(screen, "Stop");
        clickText(screen, "Saturday");
        clickText(screen, "Sunday");
        timed.timedCommandAdapter.timeWidget.selection1Button.performClick();
        pickTime(18, 15);
        clickText(screen, "Schedule command");
        Backend.LogEntry stop = waitForLog(from, "timed command");
        assertEquals("2", stop.params.get("stop_timing"));
        // The days form a bit mask: Sunday is 1 and Saturday 64, so 1 + 64 = 65; Monday alone
        // gives 2 in the last test.
        assertEquals("65", stop.params.get("stop_days"));
        assertEquals("18", stop.params.get("stop_hr"));
        closeAlert("Command sent");

        // The unit's refresh after the commands brings the stand-in's list, which a new screen shows.
        // The refresh's later polls end there, as at a test's end: each reading gives the unit new
        // commands, and the clear of a screen opened before it removes an older one, which the
        // unit's list no longer holds.
        TimedCommand scheduled = unit.timedCommands.get(unit.timedCommands.size() - 1);
        // The refresh swaps in new command objects, so losing the identity of the last one
        // scheduled shows it has landed.
        runUntil("the refresh", () -> !unit.timedCommands.contains(scheduled));
        AppTestSupport.settle();
        // Up closes this screen; a fresh one is opened so its list is built from the refreshed
        // commands.
        shadowOf(timed).clickMenuItem(android.R.id.home);
        TimedCmdActivity reopened = openTimedCommands(glance);
        RecyclerView list = reopened.timedCommandList;
        // The one-time start shows in the 12-hour form of the 6:30 picked above.
        assertTrue(texts(list), texts(list).contains("Start\nForward off\nTomorrow - 6:30 AM\n"));
        // If either command is missing after the loop, its identifier read further down fails with
        // a null.
        TimedCommand oneTime = null;
        TimedCommand recurring = null;
        for (TimedCommand command : unit.timedCommands) {
            // Hour 6 picks out the one-time start scheduled above from any other one-time
            // commands.
            if (command.frequency == RenraRenApplication.commandFrequency.FREQUENCY_ONCE && command.time.getHours() == 6) {
                oneTime = command;
            } else if (command.days == 65) {
                recurring = command;
            }
        }

        // Clear the one-time start, then take Sunday off the recurring stop.
        from = backend().log().size();
        View row = AppTestSupport.findText(list, "Tomorrow - 6:30 AM");
        // Climbs from the label to the first ancestor that holds a delete button, which is the
        // command's row.
        while (row.findViewById(R.id.deleteBtn) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.deleteBtn).performClick();
        AlertDialog clear = latestAlert();
        assertEquals("Clear START", shadowOf(clear).getTitle().toString());
        tapOk(clear);
        Backend.LogEntry cleared = waitForLog(from, "timed command");
        assertEquals("3", cleared.params.get("start_timing"));
        // The clear names the command by the identifier the refreshed list gave it.
        assertEquals(String.valueOf(oneTime.identifier), cleared.params.get("start_id"));
        runUntil("the cleared start to leave the list", () -> !texts(list).contains("Tomorrow - 6:30 AM"));
        closeAlert("Command sent");

        from = backend().log().size();
        // The Sunday cell exists only while its top label shows, so it doubles as a check that
        // Sunday is still on.
        RecurringCommandView sunday = sundayCell(list, recurring);
        // The 18:15 picked above is shown as 6:15 PM.
        assertEquals("6:15 PM", sunday.topLabel.getText().toString());
        // The tap asks whether to take this day off; OK sends the change.
        sunday.performClick();
        tapOk(latestAlert());
        Backend.LogEntry changed = waitForLog(from, "timed command");
        // A change to an existing recurring command goes to the modify endpoint with its id, not
        // as a new schedule.
        assertEquals("sendNewAPIModifiedTimedCommandURL", changed.endpoint);
        assertEquals(String.valueOf(recurring.identifier), changed.params.get("id"));
        // Sunday's bit is gone: 65 - 1 = 64, leaving Saturday.
        assertEquals("64", changed.params.get("days"));
        // Once Sunday is off, no visible Sunday cell holds the command.
        assertEquals(null, sundayCell(list, recurring));
    }

    /**
     * "Weather Station" (WeatherTrac 2000204): the quick add-note dialog of its info tab, then the
     * notes screen's new, edit and delete, each in the stand-in's log and the list.
     */
    @Test
    public void notesAreAddedEditedAndDeleted() {
        // No widget is awaited, since this test only needs the info tab and notes.
        GlanceActivity glance = open("2000204", null);
        // The fourth device button brings up the info tab that holds the add-note button.
        glance.deviceFragment.deviceButtonView.imageButton4.performClick();
        UnitInfoView info = glance.deviceFragment.unitInfoView;
        int from = backend().log().size();
        // A visible button is required because the id can also occur inside parts that are hidden.
        runUntil("the info tab", () -> visibleButton(info, R.id.image_button) != null);
        visibleButton(info, R.id.image_button).performClick();
        AlertDialog quick = latestAlert();
        assertEquals("Add note", shadowOf(quick).getTitle().toString());
        find(quick.getWindow().getDecorView(), EditText.class).setText("Gauge replaced");
        tapOk(quick);
        // The quick dialog sends at once; the note's text travels as body.
        assertEquals("Gauge replaced", waitForLog(from, "note").params.get("body"));

        // After the refresh the notes row lists it.
        Unit unit = app().getCurrentUnit();
        shadowOf(glance).clickMenuItem(R.id.menu_glance_refresh);
        // Two notes means the refreshed unit now holds the quick note beside the back end's own
        // note.
        runUntil("the refresh", () -> unit.notes.size() == 2);
        tapRow(AppTestSupport.findText(info, "Notes"));
        // A controller is kept so the notes screen's lifecycle can be driven later by backTo and
        // openNote.
        ActivityController<NotesActivity> notes = startNextController(glance, NotesActivity.class);
        runUntil("the screen", () -> true);
        ListView list = notes.get().notesFragment.notesList;
        // Newest note first, so the quick note sits above the back end's older one.
        assertEquals("Gauge replaced\nSensor cleaned.\n", titles(list));

        // New note.
        from = backend().log().size();
        shadowOf(notes.get()).clickMenuItem(R.id.menu_notes_new);
        AddNoteActivity add = startNext(notes.get(), AddNoteActivity.class);
        ((EditText) add.findViewById(R.id.note_text_view)).setText("Tank refilled");
        shadowOf(add).clickMenuItem(R.id.menu_notes_save);
        Backend.LogEntry added = waitForLog(from, "note");
        assertEquals("sendNewAPINoteURL", added.endpoint);
        assertEquals("Tank refilled", added.params.get("body"));
        closeAlert("Note sent");
        // Saving closes the add-note screen once the result is shown.
        assertTrue(add.isFinishing());
        backTo(notes);
        // The new note is placed at the top.
        assertEquals("Tank refilled\nGauge replaced\nSensor cleaned.\n", titles(list));

        // Edit the quick note, then delete it.
        from = backend().log().size();
        // Index 1 of the unit's notes is taken as the quick note, matching its row 1 in the list
        // above.
        int quickId = unit.notes.get(1).identifier;
        AddNoteActivity edit = openNote(notes, 1);
        ((EditText) edit.findViewById(R.id.note_text_view)).setText("Gauge replaced twice");
        shadowOf(edit).clickMenuItem(R.id.menu_notes_save);
        Backend.LogEntry edited = waitForLog(from, "note");
        assertEquals("sendNewAPIEditNoteURL", edited.endpoint);
        assertEquals(String.valueOf(quickId), edited.params.get("id"));
        assertEquals("Gauge replaced twice", edited.params.get("body"));
        closeAlert("Note sent");
        backTo(notes);
        assertEquals("Tank refilled\nGauge replaced twice\nSensor cleaned.\n", titles(list));

        from = backend().log().size();
        AddNoteActivity delete = openNote(notes, 1);
        shadowOf(delete).clickMenuItem(R.id.menu_notes_delete);
        tapOk(latestAlert());
        // The delete names the note by the same id the edit used.
        assertEquals(String.valueOf(quickId), waitForLog(from, "note").params.get("id"));
        closeAlert("Note Deleted");
        backTo(notes);
        // The deleted note is gone while the other two keep their order.
        assertEquals("Tank refilled\nSensor cleaned.\n", titles(list));
    }

    /** A note written after the user left the add-note screen and came back is answered and listed. */
    @Test
    public void noteSentAfterLeavingTheScreenIsAnsweredAndListed() {
        GlanceActivity glance = open("1000106", null);
        // The notes row appears only after the unit's data is laid out, so the click waits for it.
        runUntil("the notes row", () -> glance.deviceFragment.getView().findViewById(R.id.notes_container_layout) != null);
        glance.deviceFragment.getView().findViewById(R.id.notes_container_layout).performClick();
        ActivityController<NotesActivity> notes = startNextController(glance, NotesActivity.class);
        runUntil("the screen", () -> true);
        shadowOf(notes.get()).clickMenuItem(R.id.menu_notes_new);
        ActivityController<AddNoteActivity> add = startNextController(notes.get(), AddNoteActivity.class);
        // Pausing, stopping and restarting the add-note screen before writing mimics leaving it
        // and coming back.
        add.pause().stop().restart().start().resume();

        int from = backend().log().size();
        ((EditText) add.get().findViewById(R.id.note_text_view)).setText("Hose mended");
        shadowOf(add.get()).clickMenuItem(R.id.menu_notes_save);
        assertEquals("Hose mended", waitForLog(from, "note").params.get("body"));
        closeAlert("Note sent");
        backTo(notes);
        // Only the top row is checked, since the unit may already hold other notes.
        assertTrue(titles(notes.get().notesFragment.notesList).startsWith("Hose mended\n"));
    }

    /**
     * On a tablet the notes row opens the two-pane notes screen with its add, save and delete
     * buttons; opened again after the last note is deleted, it writes a new note.
     */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h4000dp")
    public void tabletNotesScreenAddsEditsAndDeletes() {
        // Logs in by typing the credentials; on this tablet configuration the next screen is the
        // tablet unit screen.
        ActivityController<TabletGlanceActivity> glanceScreen = startNextController(
                AppTestSupport.typeLogin(AppTestSupport.USER, AppTestSupport.PASSWORD), TabletGlanceActivity.class);
        GlanceActivity glance = glanceScreen.get();
        // Selecting before the groups load and the batch work ends could find no unit for the
        // serial.
        runUntil("the unit list", () -> !app().userGroups.isEmpty() && !app().waitingForBatchOperations);
        select(glance, "1000103", null);
        TabletNotesActivity notes = openTabletNotes(glanceScreen);
        ListView list = notes.findViewById(R.id.notes_ListView);
        EditText field = notes.findViewById(R.id.note_text_view);
        // The tablet screen opens with its only note selected, so the editor field already holds
        // its text.
        assertEquals("Checked the tower boxes.\n", titles(list));
        assertEquals("Checked the tower boxes.", field.getText().toString());

        int from = backend().log().size();
        notes.addNoteButton.performClick();
        field.setText("Probe moved");
        notes.saveNoteButton.performClick();
        assertEquals("Probe moved", waitForLog(from, "note").params.get("body"));
        closeAlert("Note sent");
        // Lets the list redraw with the new note on the main looper.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Probe moved\nChecked the tower boxes.\n", titles(list));

        // The stand-in's note: edit, then delete.
        from = backend().log().size();
        // Row 1 is the back end's note, with id 1, which the edit then sends.
        list.performItemClick(list.getChildAt(1), 1, 1);
        field.setText("Checked the tower boxes again.");
        notes.saveNoteButton.performClick();
        Backend.LogEntry edited = waitForLog(from, "note");
        assertEquals("sendNewAPIEditNoteURL", edited.endpoint);
        assertEquals("1", edited.params.get("id"));
        closeAlert("Note sent");

        from = backend().log().size();
        // The selected note is still the edited one, so the delete sends id 1 too.
        notes.deleteNoteButton.performClick();
        tapOk(latestAlert());
        Backend.LogEntry deleted = waitForLog(from, "note");
        assertEquals("sendNewAPIDeleteNoteURL", deleted.endpoint);
        assertEquals("1", deleted.params.get("id"));
        closeAlert("Note Deleted");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Probe moved\n", titles(list));
        // After the delete the remaining note becomes the selection and fills the field.
        assertEquals("Probe moved", field.getText().toString());

        // With the last note deleted the editor is left empty for a new note.
        notes.deleteNoteButton.performClick();
        tapOk(latestAlert());
        closeAlert("Note Deleted");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With no notes left the list shows a single None row.
        assertEquals("None\n", titles(list));
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, notes.deleteNoteButton.getVisibility());

        // North Pivot's one note deleted, Up, then Notes again on the unit with no notes: the typed
        // note is sent as a new one and listed.
        backToGlance(glanceScreen, notes);
        // The same unit screen now selects the unit whose only note is deleted next.
        select(glance, "1000101", null);
        TabletNotesActivity pivotNotes = openTabletNotes(glanceScreen);
        pivotNotes.deleteNoteButton.performClick();
        tapOk(latestAlert());
        closeAlert("Note Deleted");
        backToGlance(glanceScreen, pivotNotes);
        // A fresh notes screen for a unit with no notes opens on an empty editor.
        TabletNotesActivity again = openTabletNotes(glanceScreen);
        from = backend().log().size();
        ((EditText) again.findViewById(R.id.note_text_view)).setText("Valve greased");
        again.saveNoteButton.performClick();
        // With no note selected, saving goes to the new-note endpoint rather than the edit one.
        assertEquals("sendNewAPINoteURL", waitForLog(from, "note").endpoint);
        closeAlert("Note sent");
        // The list is checked only after the send's follow-up requests and the redraw are done.
        AppTestSupport.waitForRequests();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Valve greased\n", titles(again.findViewById(R.id.notes_ListView)));
    }

    /** On a tablet, a note saved after the user left the notes screen and came back is answered and listed. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h4000dp")
    public void tabletNoteSavedAfterLeavingTheScreenIsAnsweredAndListed() {
        ActivityController<TabletGlanceActivity> glanceScreen = startNextController(
                AppTestSupport.typeLogin(AppTestSupport.USER, AppTestSupport.PASSWORD), TabletGlanceActivity.class);
        GlanceActivity glance = glanceScreen.get();
        runUntil("the unit list", () -> !app().userGroups.isEmpty() && !app().waitingForBatchOperations);
        // The unit is selected on the tablet unit screen, which keeps its device view beside the
        // list.
        select(glance, "1000102", null);
        runUntil("the notes row", () -> glance.deviceFragment.getView().findViewById(R.id.notes_container_layout) != null);
        glance.deviceFragment.getView().findViewById(R.id.notes_container_layout).performClick();
        // Pausing before the notes screen starts and stopping after matches the order in which one
        // screen covers another.
        glanceScreen.pause();
        ActivityController<TabletNotesActivity> notes = startNextController(glance, TabletNotesActivity.class);
        glanceScreen.stop();
        // The round trip through stop and restart stands for leaving the notes screen and coming
        // back before saving.
        notes.pause().stop().restart().start().resume();

        int from = backend().log().size();
        notes.get().addNoteButton.performClick();
        ((EditText) notes.get().findViewById(R.id.note_text_view)).setText("Filter changed");
        notes.get().saveNoteButton.performClick();
        assertEquals("Filter changed", waitForLog(from, "note").params.get("body"));
        closeAlert("Note sent");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only the first title is checked; the unit's other notes may follow it.
        assertTrue(titles(notes.get().findViewById(R.id.notes_ListView)).startsWith("Filter changed\n"));
    }

    /** Taps the device view's notes row; the tablet notes screen covers the unit's screen. */
    private static TabletNotesActivity openTabletNotes(ActivityController<TabletGlanceActivity> glanceScreen) {
        // The notes row is awaited since it lays out after the unit's data arrives.
        GlanceActivity glance = glanceScreen.get();
        runUntil("the notes row", () -> glance.deviceFragment.getView().findViewById(R.id.notes_container_layout) != null);
        glance.deviceFragment.getView().findViewById(R.id.notes_container_layout).performClick();
        return AppTestSupport.startOver(glanceScreen, TabletNotesActivity.class);
    }

    /** Taps Up on the notes screen; the unit's screen is restarted, given its result and resumed. */
    private static void backToGlance(ActivityController<TabletGlanceActivity> glanceScreen, TabletNotesActivity notes) {
        // Up finishes the notes screen before the unit screen is brought back.
        shadowOf(notes).clickMenuItem(android.R.id.home);
        AppTestSupport.returnTo(glanceScreen, notes);
    }

    /** "East Pivot": its linked CropLink's relays, a changed one sent on Up, and the jump to the CropLink. */
    @Test
    public void linkedRelaysAreSentOnUpAndLeadToTheirUnit() {
        // The unit with linked relays is opened without waiting for a widget.
        GlanceActivity glance = open("1000102", null);
        LinkedRelayActivity relays = openExtra(glance, R.id.linked_relays_container_layout, LinkedRelayActivity.class);
        // The CropLink's name heads the list, then each relay with its three modes.
        assertTrue(texts(relays.getLinkedRelayList()).startsWith(
                "Well Pump\nPump\nManual\nAuto off\nFull auto\nChemical\nManual\nAuto off\nFull auto\n"));

        int from = backend().log().size();
        // The first "Auto off" in the list belongs to the first relay, Pump.
        clickText(relays.getLinkedRelayList(), "Auto off");
        shadowOf(relays).clickMenuItem(android.R.id.home);
        // Leaving with Up sends the change as a command; the param starts with the CropLink's
        // serial followed by the values the assertion pins.
        assertEquals("2000201,1,0", waitForLog(from, "command").params.get("pclinkedrelays1"));
        // Up also closes the relay screen.
        assertTrue(relays.isFinishing());

        LinkedRelayActivity again = openExtra(glance, R.id.linked_relays_container_layout, LinkedRelayActivity.class);
        // The list's image button leaves the relay screen and switches the device view to the
        // linked unit.
        again.getLinkedRelayList().findViewById(R.id.image_button).performClick();
        assertTrue(again.isFinishing());
        // The switch is done once the device fragment's unit carries the CropLink's serial.
        runUntil("the CropLink's view", () -> "2000201".equals(glance.deviceFragment.thisUnit.serial));
        assertEquals("Well Pump", glance.getSupportActionBar().getTitle().toString());
    }

    /** "East Pivot": its manual override listed and cleared, a 12-hour override, and a changed setting sent on Up. */
    @Test
    public void loadControlOverridesAndSettingsReachTheStandIn() {
        GlanceActivity glance = open("1000102", null);
        LoadControlActivity control = openExtra(glance, R.id.load_control_container_layout, LoadControlActivity.class);
        View list = control.loadControlList;
        // The manual override comes from the back end's data and is listed under the scheduled
        // overrides.
        assertTrue(texts(list).contains("Scheduled overrides\nManual override - grower\n"));
        assertTrue(texts(list), texts(list).contains("Twelve hour override\nThe override lasts twelve hours.\nSchedule\n"
                + "Schedule override\nThe override takes effect at the next reading.\nSchedule\n"));

        int from = backend().log().size();
        // findViewById returns the first schedule button in the list's view tree.
        list.findViewById(R.id.schedule_button).performClick();
        AlertDialog schedule = latestAlert();
        assertEquals("Schedule override", shadowOf(schedule).getTitle().toString());
        tapOk(schedule);
        Backend.LogEntry override = waitForLog(from, "load control override");
        assertEquals("sendNewAPILoadControlOverrideURL", override.endpoint);
        assertEquals("manual", override.params.get("type"));
        // Start and stop are in seconds, 12 × 3600 = 43200 apart for a twelve-hour override.
        assertEquals(12 * 3600, Long.parseLong(override.params.get("stop")) - Long.parseLong(override.params.get("start")));
        closeAlert("Command sent");

        from = backend().log().size();
        // The first delete button belongs to the listed manual override, whose id is 9.
        list.findViewById(R.id.delete_button).performClick();
        tapOk(latestAlert());
        Backend.LogEntry cleared = waitForLog(from, "load control override");
        assertEquals("sendNewAPIClearLoadControlOverrideURL", cleared.endpoint);
        assertEquals("9", cleared.params.get("id"));
        closeAlert("Command sent");
        // The cleared override leaves the list without a refresh.
        assertFalse(texts(list).contains("Manual override - grower"));

        from = backend().log().size();
        View row = AppTestSupport.findText(list, "Ignore timed commands");
        // Climbs from the setting's label to the ancestor that holds its switch.
        while (row.findViewById(R.id.switch_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.switch_button).performClick();
        // The setting is sent only when the screen is left with Up.
        shadowOf(control).clickMenuItem(android.R.id.home);
        Backend.LogEntry setting = waitForLog(from, "command");
        assertEquals("1", setting.params.get("loadcontrolignoretimedcmds"));
        assertTrue(control.isFinishing());
    }

    /**
     * A recurring command needs a day (a day tapped twice is off again), and a powered-off unit's
     * refusal shows the stand-in's reason. "West Pivot" (FieldCommander 1000106) is powered off.
     */
    @Test
    public void timedCommandWithoutADayOrToAPoweredOffUnitIsNotScheduled() {
        // The powered-off unit still offers its timed commands screen.
        TimedCmdActivity timed = openTimedCommands(open("1000106", TimeStartStopWidgetView.class));
        View screen = timed.getWindow().getDecorView();
        int from = backend().log().size();
        clickText(screen, "Recurring");
        clickText(screen, "Monday");
        // Tapping a day a second time turns it off again, so no day is left.
        clickText(screen, "Monday");
        clickText(screen, "Schedule command");
        // The empty day set is rejected on the device before any request.
        assertEquals("Invalid days", shadowOf(latestAlert()).getTitle().toString());
        tapOk(latestAlert());

        // With Monday turned on, the request goes out even though the unit is off.
        clickText(screen, "Monday");
        clickText(screen, "Schedule command");
        // Monday alone is bit 2; start is the kind sent without choosing one.
        assertEquals("2", waitForLog(from, "timed command").params.get("start_days"));
        // closeAlert returns the dialog, so the refusal's message can still be read after OK.
        assertEquals("The unit is powered off.", shadowOf(closeAlert("Command not sent")).getMessage().toString());
    }

    // The app's own steps, as a user takes them.

    private static GlanceActivity open(String serial, Class<? extends View> widget) {
        // login() returns the unit screen, on which the unit is then selected.
        return select(login(), serial, widget);
    }

    /** Taps the unit in the list and waits for its device view (and the widget, if given). */
    private static GlanceActivity select(GlanceActivity glance, String serial, Class<? extends View> widget) {
        // Called as a tap in the unit list would call it.
        glance.unitListFragment.onUnitClick(app().getUnitWithSerial(serial));
        AppTestSupport.waitForRequests();
        // Identity with the current unit makes sure the device view shows the new unit and not the
        // previously selected one.
        runUntil("the unit's view", () -> glance.deviceFragment.getView() != null
                && glance.deviceFragment.thisUnit == app().getCurrentUnit()
                && (widget == null || find(glance.deviceFragment.getView(), widget) != null));
        // Returns the same screen, for chaining.
        return glance;
    }

    /** The first line of each row of the notes list. */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Only the rows laid out as children are read, which the tall screen makes all of them.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.text_label)).getText()).append('\n');
        }
        return titles.toString();
    }

    /** Returns to a paused screen; its list lays out on the next frame. */
    private static void backTo(ActivityController<?> screen) {
        // Pausing then resuming makes the screen redo its resume work, which reloads the notes.
        screen.pause().resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static AddNoteActivity openNote(ActivityController<NotesActivity> notes, int row) {
        ListView list = notes.get().notesFragment.notesList;
        // Selects the note in the list, which starts the note screen over the list.
        list.performItemClick(list.getChildAt(row), row, row);
        // The list is paused here because the note screen covers it; backTo resumes it later.
        notes.pause();
        return startNext(notes.get(), AddNoteActivity.class);
    }

    /** Taps the row that holds this view, as a touch on the row's text reaches the row. */
    private static void tapRow(View view) {
        // Climbs to the first ancestor with a click listener; if none has one, the walk leaves the
        // view tree and fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View visibleButton(View root, int id) {
        // A hidden or gone view hides its whole subtree, so the search stops there.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Searches depth first and returns the first visible match in child order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = visibleButton(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a button of the device view's notes, linked relays and load control row. */
    private static <T extends Activity> T openExtra(GlanceActivity glance, int button, Class<T> type) {
        // The row is awaited because it lays out only after the unit's data arrives.
        runUntil("the row", () -> glance.deviceFragment.getView().findViewById(button) != null);
        glance.deviceFragment.getView().findViewById(button).performClick();
        T screen = startNext(glance, type);
        // One turn of the looper lets the new screen fill its list.
        runUntil("the screen", () -> true);
        return screen;
    }

    /** The Sunday cell of the recurring grid that shows this command, or null. */
    private static RecurringCommandView sundayCell(RecyclerView list, TimedCommand command) {
        // Only attached rows are scanned; a command whose row is off screen gives null as well.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(R.id.command1);
            // The command is matched by identity, so an equal copy from another refresh does not
            // count.
            if (cell != null && ((RecurringCommandView) cell).thisCmd == command
                    && ((RecurringCommandView) cell).topLabel.getVisibility() == View.VISIBLE) {
                return (RecurringCommandView) cell;
            }
        }
        return null;
    }

    private static TimedCmdActivity openTimedCommands(GlanceActivity glance) {
        // The time button of the time start/stop widget opens the timed commands screen.
        find(glance.deviceFragment.getView(), TimeStartStopWidgetView.class).timeButton.performClick();
        TimedCmdActivity timed = startNext(glance, TimedCmdActivity.class);
        // Waits until at least one row is laid out.
        runUntil("the list", () -> timed.timedCommandList.getChildCount() > 0);
        return timed;
    }

    private static void pickTime(int hour, int minute) {
        AlertDialog dialog = latestAlert();
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        // setHour takes 0 to 23, and the dialog shows it in 12-hour form.
        picker.setHour(hour);
        picker.setMinute(minute);
        tapOk(dialog);
    }

    /** Waits for the result dialog with this title and taps its OK. */
    private static AlertDialog closeAlert(String title) {
        // Waits until a dialog with this exact title shows.
        AlertDialog alert = alert(title);
        tapOk(alert);
        return alert;
    }

    /** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
    private static void tapOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so the posted tap reaches the dialog's listener before the test moves
        // on.
        runUntil("the tap", () -> true);
    }
}
