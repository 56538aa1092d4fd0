/*
 * Drives the app's glance screen end to end under Robolectric, checking what its views show and
 * which requests reach the back end. Each test first logs in through loginAndLoad, which stores
 * the glance screen's activity controller. open, back and returned need that controller to start
 * child screens over the glance screen and bring their results back. Requests are checked by
 * noting the back end log's size before an action and reading only the entries logged after that
 * mark. frame advances the main looper so that posted work and layout run between steps.
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.findText;
import static net.renraren.wagnetmobile.AppTestSupport.logSince;
import static net.renraren.wagnetmobile.AppTestSupport.row;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import net.renraren.wagnetmobile.activities.FilterOptionsActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.GroupOptionsActivity;
import net.renraren.wagnetmobile.activities.LegendActivity;
import net.renraren.wagnetmobile.activities.MapSettingsActivity;
import net.renraren.wagnetmobile.activities.NewsArticleActivity;
import net.renraren.wagnetmobile.activities.NewsfeedActivity;
import net.renraren.wagnetmobile.activities.TimedCmdActivity;
import net.renraren.wagnetmobile.dataobjects.PivotController;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication.UpdateGroupNameTask;
import net.renraren.wagnetmobile.dataobjects.Unit;
import net.renraren.wagnetmobile.dataobjects.UnitGroup;
import net.renraren.wagnetmobile.fragments.UnitListFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The overview jobs, each from a login through LoginActivity against the back-end
 * stand-in (grower: North Farm and South Farm). A tall screen lays out the whole unit list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class OverviewJobsTest {

    @After
    public void settle() {
        // Runs after every test, even a failing one, and hands cleanup to the shared support
        // class.
        AppTestSupport.settle();
    }

    @Test
    public void unitListShowsGroupsAndLiveStatusAndRefreshReloadsThem() throws Exception {
        GlanceActivity glance = loginAndLoad();
        String list = listTexts(glance);
        // Each view's text is followed by a newline, so a group header sits directly before its
        // first unit's alias and that unit's live readings.
        assertTrue(list, list.contains("North Farm\nNorth Pivot\n135.5 °\n42.0 psi\n75.0%\n"));
        assertTrue(list, list.contains("South Farm\nWell Pump\n"));
        assertTrue(list, list.contains("Weather Station\nTemperature: 71.5°F\n"));
        // The bottom bar is dark green, its selected item white and the others light green.
        int bar = glance.getColor(R.color.agsense_dark_green), selected = glance.getColor(R.color.white), other = glance.getColor(R.color.agsense_light_green);
        // Seven values: the bar's fill, then a text and an icon colour for each of three items,
        // with only the first item selected.
        assertEquals(List.of(bar, selected, selected, other, other, other, other), barColors(glance));

        // Changing the angle in the app's own model means the wait below succeeds only once the
        // refresh has replaced the model with the back end's 135.5 again.
        PivotController north = (PivotController) app().userGroups.get(0).units.get(0);
        north.pivotAngle = 1;
        shadowOf(glance).clickMenuItem(R.id.menu_glance_refresh);
        // The reload finishes on other threads, so the test polls until the list shows it instead
        // of asserting right after the click.
        runUntil("the reloaded list", () -> listTexts(glance).contains("North Pivot\n135.5 °\n"));
    }

    @Test
    public void searchNarrowsTheListByGroupAliasOrSerial() throws Exception {
        GlanceActivity glance = loginAndLoad();
        // Opening the search item sets up mSearchView. The test expects setQuery with false to
        // narrow the list on each text change, without a submit.
        shadowOf(glance).clickMenuItem(R.id.menu_search);
        glance.mSearchView.setQuery("river", false);
        String list = listTexts(glance);
        // A match on a unit's alias keeps only that unit and its group header, and drops the other
        // units and the other group.
        assertTrue(list, list.contains("North Farm\nRiver Pivot\n") && !list.contains("North Pivot") && !list.contains("South"));
        // A string of digits narrows the list to the one unit it matches under South Farm.
        glance.mSearchView.setQuery("2000203", false);
        list = listTexts(glance);
        assertTrue(list, list.contains("South Farm\nSoil Probe\n") && !list.contains("Well Pump") && !list.contains("North"));
        // A match on a group's name keeps every unit of that group.
        glance.mSearchView.setQuery("south", false);
        list = listTexts(glance);
        assertTrue(list, list.contains("South Farm\nWell Pump\n") && list.contains("Booster Station") && !list.contains("North"));
    }

    /** tenant: Leased Farm, with a locked and an unavailable unit, and no Valley365 banner. */
    @Test
    public void lockedAndUnavailableUnitsAreListedButNeverPassAFilter() throws Exception {
        // The tenant account lists one group and then a locked-account section.
        GlanceActivity glance = loginAndLoad("tenant");
        String list = listTexts(glance);
        assertTrue(list, list.startsWith("Leased Farm\nLeased Pivot\n"));
        // The unavailable unit shows Unavailable where other rows show readings.
        assertTrue(list, list.contains("Account Locked\nOld Pivot\nUnavailable\n"));
        // Tapping an unavailable row shows this alert and does not open the unit.
        row(glance.unitListFragment.unitList, "Old Pivot").performClick();
        assertEquals("This unit is not available right now.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        filterRunning(glance);
        list = listTexts(glance);
        assertTrue(list, list.contains("Leased Pivot") && list.contains("Rented Pivot"));
        // The entries under the locked account and the unavailable unit drop out, while the
        // tenant's other pivots stay.
        assertFalse(list, list.contains("Shared Pivot") || list.contains("Old Pivot"));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        GlanceActivity glance = loginAndLoad();
        filterRunning(glance);
        // The filter button's label changes to the option that was picked.
        assertEquals("Running", glance.unitListFragment.filterListButton.getText().toString());
        String list = listTexts(glance);
        assertTrue(list, list.contains("North Farm\nNorth Pivot\n"));
        // A group left with no matching unit loses its header as well.
        assertFalse(list, list.contains("South Farm"));
    }

    @Test
    public void groupMapShowsUnitsCalloutsZoomsAndSettings() throws Exception {
        GlanceActivity glance = loginAndLoad();
        UnitListFragment fragment = glance.unitListFragment;
        // Both locations are in window coordinates. Subtracting the fragment root's location and
        // adding 5 gives a point just inside the button in the root's own coordinates.
        int[] root = new int[2], button = new int[2];
        fragment.getView().getLocationInWindow(root);
        fragment.groupButton.getLocationInWindow(button);
        // Down followed by cancel never clicks. The button must stay unpressed because the list
        // above the map should take the touch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, button[0] - root[0] + 5, button[1] - root[1] + 5, 0);
            fragment.getView().dispatchTouchEvent(event);
            assertFalse("the list covers the map's buttons", fragment.groupButton.isPressed());
        }
        clickText(fragment.getView(), "Map");
        frame();
        MapView mapView = fragment.getView().findViewById(R.id.group_map);
        // mapOf relies on the map being handed over before getMapAsync returns.
        GoogleMap map = mapOf(mapView);
        Unit river = app().userGroups.get(0).units.get(2);
        // Third unit of the first group.
        tap(mapView, map, river);
        assertTrue(texts(mapView), texts(mapView).contains("River Pivot"));
        // The label under the map shows the tapped unit's details.
        assertTrue(fragment.mapUnitLabelView.isShown());

        fragment.groupZoomButton.performClick();
        float groupZoom = map.getCameraPosition().zoom;
        fragment.deviceZoomButton.performClick();
        // Zooming to the device frames it closer than zooming to the group.
        assertTrue(map.getCameraPosition().zoom > groupZoom);

        fragment.groupButton.performClick();
        MapSettingsActivity settings = open(MapSettingsActivity.class);
        // Picks South Farm for the map and turns its pins off, then returns with Up.
        clickRow(settings.getMapSettingsList(), "South Farm");
        clickRow(settings.getMapSettingsList(), "Show map pins");
        back(settings);
        assertFalse(fragment.canShowPins);
        frame();
        // Group index 1 is South Farm, and its fifth unit is the one the pin tap should reach.
        Unit booster = app().userGroups.get(1).units.get(4);
        tap(mapView, map, booster);
        assertTrue(texts(mapView), texts(mapView).contains("Booster Station"));

        // The callout is a view inside the MapView. Touching its centre should open that unit's
        // device page.
        View callout = row(mapView, "Booster Station");
        touch(mapView, callout.getLeft() + callout.getWidth() / 2, callout.getTop() + callout.getHeight() / 2);
        // Opening the device page runs asynchronously, so the test waits for the selected section
        // to change.
        runUntil("the device page", () -> glance.selectedItemId == R.string.kDeviceSection);
        assertEquals("Booster Station", glance.getSupportActionBar().getTitle().toString());
    }

    /** West Pivot (powered off, so the stand-in refuses it) offers all four quick commands. */
    @Test
    public void quickCommandFromALongPressReachesTheUnit() throws Exception {
        GlanceActivity glance = loginAndLoad();
        // Only log entries added after this mark count as this test's command.
        int mark = backend().log().size();
        // The row's quick commands are its long-press menu; the row shows no command buttons.
        for (int button : new int[] {R.id.startButton, R.id.startFwdButton, R.id.startRevButton, R.id.stopButton}) {
            assertFalse(row(glance.unitListFragment.unitList, "West Pivot").findViewById(button).isShown());
        }
        // A long press opens the quick-command menu as an AlertDialog.
        row(glance.unitListFragment.unitList, "West Pivot").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog's list lay out its rows so texts can read them.
        frame();
        assertEquals("Start\nStart Forward\nStart Reverse\nStop\n", texts(menu.getListView()));
        clickItem(menu.getListView(), "Start Forward");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send Start Forward to West Pivot?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The command goes out on another thread, so the test polls the log until it shows up.
        runUntil("the command", () -> !logSince(mark, "command").isEmpty());
        Backend.LogEntry sent = logSince(mark, "command").get(0);
        assertEquals("1000106", sent.serial);
        // The parameter names are read from the app's string resources, the same keys the app
        // sends.
        assertEquals("1", sent.params.get(app().getString(R.string.kPCStart)));
        assertEquals("1", sent.params.get(app().getString(R.string.kPCDirection)));
    }

    @Test
    public void groupOptionsRenameTheGroupAndShowItsMap() throws Exception {
        GlanceActivity glance = loginAndLoad();
        int mark = backend().log().size();
        GroupOptionsActivity options = openGroupOptions(glance, "South Farm");
        // The finally restores the name even when an assert fails, so later tests in the same JVM
        // still find South Farm.
        try {
            clickRow(options.getGroupOptionsList(), "Group name");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText1)).setText("Home Farm");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runUntil("the rename", () -> !logSince(mark, "rename").isEmpty());
            Backend.LogEntry sent = logSince(mark, "rename").get(0);
            assertEquals("PUT", sent.method);
            // The request body carries the new name as a quoted JSON string.
            assertTrue(sent.body, sent.body.contains("\"Home Farm\""));
            back(options);
            // Back on the glance screen, the list shows the renamed header above the group's
            // units.
            assertTrue(listTexts(glance).contains("Home Farm\nWell Pump\n"));
        } finally {
            // Sends the old name for group id 2 straight to the back end.
            rename(glance, 2, "South Farm");
        }

        options = openGroupOptions(glance, "North Farm");
        clickRow(options.getGroupOptionsList(), "View group map");
        // This option closes the options screen by itself, so the test only returns its result and
        // does not tap Up.
        returned(options);
        // The unit list hides and the group map shows in its place.
        assertTrue(glance.unitListFragment.getView().findViewById(R.id.group_map).isShown());
        assertFalse(glance.unitListFragment.unitList.isShown());
    }

    @Test
    public void groupCommandsGoToEveryPivotOfTheGroup() throws Exception {
        GlanceActivity glance = loginAndLoad();
        GroupOptionsActivity options = openGroupOptions(glance, "North Farm");
        clickRow(options.getGroupOptionsList(), "Group commands");
        // startNext returns the activity that the options screen just started.
        TimedCmdActivity commands = startNext(options, TimedCmdActivity.class);
        frame();
        String summary = texts(commands.timedCommandList);
        // The summary lists the group's pivots, North Pivot first and West Pivot among them.
        assertTrue(summary, summary.contains("Summary\nNorth Pivot\n") && summary.contains("\nWest Pivot\n"));
        sendToGroup(commands, "Send command", "command");
        // Each mode changes the button's label, and sendToGroup taps that label.
        clickText(commands.timedCommandList, "Schedule one time");
        sendToGroup(commands, "Schedule command", "timed command");
        clickText(commands.timedCommandList, "Schedule recurring");
        clickText(commands.timedCommandList, "Monday");
        // A recurring schedule with Monday ticked sends the timing and day fields checked below.
        Backend.LogEntry recurring = sendToGroup(commands, "Schedule command", "timed command");
        assertEquals("2", recurring.params.get("start_timing"));
        assertEquals("2", recurring.params.get("start_days"));
    }

    @Test
    public void valley365BannerCollapsesExpandsAndOpensTheStore() throws Exception {
        GlanceActivity glance = loginAndLoad();
        RecyclerView list = glance.unitListFragment.unitList;
        // The banner is the list's first row, before the first group header.
        assertTrue(listTexts(glance).startsWith("Valley365\nFollow your irrigation in the Valley365 app.\nGet the app\nNorth Farm\n"));
        View banner = list.getChildAt(0);
        // Closing collapses the banner to a small logo instead of removing it.
        banner.findViewById(R.id.close_button).performClick();
        // Called only for its layout pass, so the list rebinds its rows before they are read.
        listTexts(glance);
        // Fetches child 0 again, because the rebinding may have swapped the view.
        banner = list.getChildAt(0);
        assertFalse(banner.findViewById(R.id.body_label).isShown());
        assertTrue(banner.findViewById(R.id.small_logo).isShown());
        assertTrue(((ImageView) banner.findViewById(R.id.small_logo)).getDrawable() != null);
        // Tapping the collapsed banner expands its body again.
        banner.performClick();
        listTexts(glance);
        assertTrue(list.getChildAt(0).findViewById(R.id.body_label).isShown());
        // The preview label opens the store page as an ACTION_VIEW intent, which the test reads
        // from the shadow instead of launching.
        list.getChildAt(0).findViewById(R.id.preview_label).performClick();
        Intent store = shadowOf(glance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.torvotor.valley365", store.getDataString());
    }

    @Test
    public void moreTabOpensTheNewsFeedAndItsArticles() throws Exception {
        GlanceActivity glance = loginAndLoad();
        // Switches the pager to the More tab and waits a frame for its list.
        glance.findViewById(R.id.more_item).performClick();
        frame();
        // The More page's list is the direct parent of the row that shows Newsfeed.
        ListView more = (ListView) findText(glance.mPager, "Newsfeed").getParent();
        assertEquals("Newsfeed\nLegend\n", texts(more));
        clickItem(more, "Newsfeed");
        NewsfeedActivity news = startNext(glance, NewsfeedActivity.class);
        // The newsfeed loads asynchronously, so the test polls its window's text.
        runUntil("the news", () -> texts(news.getWindow().getDecorView()).contains("Spring start-up checklist"));
        assertTrue(texts(news.getWindow().getDecorView()).contains("Weather stations"));
        View post = findText(news.getWindow().getDecorView(), "Spring start-up checklist");
        // Climbs from the title view to the row that is a direct child of the ListView.
        while (!(post.getParent() instanceof ListView)) {
            post = (View) post.getParent();
        }
        ListView posts = (ListView) post.getParent();
        // Waits until the first article has images, so its page has one to show when it opens.
        runUntil("the images", () -> !app().newsDataManager.getNewsfeed().getArticles().get(0).getImages().isEmpty());
        // Passes the child index as the position, which equals the adapter position only while the
        // list is scrolled to its top.
        posts.performItemClick(post, posts.indexOfChild(post), 0);
        NewsArticleActivity article = startNext(news, NewsArticleActivity.class);
        View page = article.getWindow().getDecorView();
        assertTrue(texts(page), texts(page).startsWith("Spring start-up checklist\nBy Field team on "));
        assertTrue(texts(page), texts(page).contains("Check the tower boxes and the end gun before the first pass.\n"));
        assertTrue(hasImage(page));
        // Taps the parent of the link text, which should start a view of that URL.
        touch((View) findText(page, "http://localhost:18765/news/startup").getParent(), 1, 1);
        assertEquals("http://localhost:18765/news/startup", shadowOf(article).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsFeedShowsThePostThatEndsWithAParagraphTag() throws Exception {
        GlanceActivity glance = loginAndLoad();
        glance.findViewById(R.id.more_item).performClick();
        frame();
        clickItem((ListView) findText(glance.mPager, "Newsfeed").getParent(), "Newsfeed");
        NewsfeedActivity news = startNext(glance, NewsfeedActivity.class);
        // Polls until this post's title appears, then checks that its text shows in full up to the
        // closing paragraph tag.
        runUntil("the news", () -> texts(news.getWindow().getDecorView()).contains("Weather stations"));
        assertTrue(texts(news.getWindow().getDecorView()).contains("Weather stations now report every 15 minutes.\n"));
    }

    @Test
    public void legendShowsItsRows() throws Exception {
        GlanceActivity glance = loginAndLoad();
        glance.findViewById(R.id.more_item).performClick();
        frame();
        clickItem((ListView) findText(glance.mPager, "Legend").getParent(), "Legend");
        LegendActivity legend = startNext(glance, LegendActivity.class);
        String rows = texts(legend.getWindow().getDecorView());
        // The legend opens on its navigation rows, in this order.
        assertTrue(rows, rows.startsWith("Navigation\nRefresh\nGroups\n"));
    }

    /** Taps the send or schedule button, confirms, and returns one of the five pivots' requests. */
    private static Backend.LogEntry sendToGroup(TimedCmdActivity commands, String button, String kind) {
        // Every log entry after this mark belongs to this send.
        int mark = backend().log().size();
        frame();
        clickText(commands.timedCommandList, button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm message is the app's string, a blank line, and then each target pivot on its
        // own line.
        assertEquals(commands.getString(R.string.units_command_message) + "\n\nNorth Pivot\nEast Pivot\nRiver Pivot\nHill Pivot\nWest Pivot\n",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirm dialog has been replaced by the result dialog.
        runUntil("the answers", () -> ShadowDialog.getLatestDialog() != confirm);
        // West Pivot is powered off: the stand-in refuses its command.
        assertEquals("Commands not sent", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        List<Backend.LogEntry> sent = logSince(mark, kind);
        // All five requests are logged, including the one the back end refuses, so the count is 5
        // even though the title reports a failure.
        assertEquals(sent.toString(), 5, sent.size());
        return sent.get(0);
    }

    private GroupOptionsActivity openGroupOptions(GlanceActivity glance, String group) {
        // The group header's parent holds the image_button that opens the group options.
        View header = findText(glance.unitListFragment.unitList, group);
        ((View) header.getParent()).findViewById(R.id.image_button).performClick();
        return open(GroupOptionsActivity.class);
    }

    /** Sets a group's name back on the stand-in, which keeps names for the whole test JVM. */
    private static void rename(GlanceActivity glance, int index, String name) throws Exception {
        // Builds a JSON body that sends the group id as a string next to the name. The keys come
        // from string resources, as the app uses them.
        String body = "{\"" + glance.getString(R.string.kGroupId) + "\":\"" + index + "\",\"" + glance.getString(R.string.KGroupName) + "\":\"" + name + "\"}";
        // Calls run directly so the rename completes on this thread before the test ends.
        new UpdateGroupNameTask(new UnitGroup(), new URL(glance.getString(R.string.apiPath) + glance.getString(R.string.updateGroup)), body, glance).run();
    }

    /**
     * Logs in as grower and returns the glance screen with its units loaded. The screen is shown
     * only once every unit's reading is in: rows laid out while the app's threads still write
     * their units could be bound with another row type than the one they were created for.
     */
    private GlanceActivity loginAndLoad() {
        return loginAndLoad(AppTestSupport.USER);
    }

    private GlanceActivity loginAndLoad(String user) {
        // Signs in with the given user and a fixed password. The helper returns the controller,
        // which open and returned need later.
        glanceController = AppTestSupport.loginController(user, "irrigate");
        return glanceController.get();
    }

    /**
     * Set by loginAndLoad. open, back and returned read it, so they may only run after a login.
     */
    private ActivityController<GlanceActivity> glanceController;

    /** The screen the glance screen started, with the glance screen paused behind it. */
    private <T extends Activity> T open(Class<T> type) {
        // Starts the activity the glance screen launched on the same controller, with the glance
        // screen paused behind it.
        return AppTestSupport.startOver(glanceController, type);
    }

    /** Picks Running on the unit list's filter screen and goes back to the list. */
    private void filterRunning(GlanceActivity glance) {
        glance.unitListFragment.filterListButton.performClick();
        FilterOptionsActivity filter = open(FilterOptionsActivity.class);
        clickRow(filter.getFilterOptionsList(), "Running");
        back(filter);
    }

    /** Taps Up on the child screen and returns its result to the glance screen, which resumes. */
    private void back(Activity child) {
        shadowOf(child).clickMenuItem(android.R.id.home);
        returned(child);
    }

    private void returned(Activity child) {
        // Up or the chosen option must have finished the child before its result is passed back.
        assertTrue(child.isFinishing());
        AppTestSupport.returnTo(glanceController, child);
        // Lets the resumed glance screen handle the result and lay out again.
        frame();
    }

    /** Taps the row of a list that shows text. */
    private static void clickRow(ViewGroup list, String text) {
        // Waits a frame so the rows are laid out before one is searched for.
        frame();
        row(list, text).performClick();
    }

    private static void clickItem(ListView list, String text) {
        // Looks only at laid-out children. A row matches only if it shows exactly this text and
        // nothing else.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(text + "\n")) {
                // Passes the child index as the position, which holds while the list is scrolled
                // to its top.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No item " + text + " in " + texts(list));
    }

    private static void frame() {
        // Advances the main looper's clock by 50 ms, which runs the posted and delayed work that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static GoogleMap mapOf(MapView mapView) {
        GoogleMap[] map = new GoogleMap[1];
        // A one-slot array lets the lambda write the result. If the callback were not called at
        // once, this would return null.
        mapView.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static void tap(MapView mapView, GoogleMap map, Unit unit) {
        // Projects the unit's pin location to pixels inside the map view.
        Point point = map.getProjection().toScreenLocation(new LatLng(unit.getPinLocation().getLatitude(), unit.getPinLocation().getLongitude()));
        // Touches five pixels above the pin's projected point.
        touch(mapView, point.x, point.y - 5);
    }

    private static void touch(View view, int x, int y) {
        // Down then up acts as a tap at that point in the view's coordinates. Each event is
        // recycled after it is sent.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets whatever the tap started run before returning.
        frame();
    }

    private static boolean hasImage(View view) {
        // A depth-first search that returns true at the first ImageView with a drawable.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bottom bar's colour (black where it has none), then the text and icon colours of each
     * item in the state it shows.
     */
    private static List<Integer> barColors(GlanceActivity glance) {
        BottomNavigationView bar = glance.bottomNavView;
        // The fill is read from the bar's background drawable. A null fill is recorded as black.
        ColorStateList fill = ((MaterialShapeDrawable) bar.getBackground()).getFillColor();
        List<Integer> colors = new ArrayList<>(List.of(fill == null ? Color.BLACK : fill.getDefaultColor()));
        for (int i = 0; i < bar.getMenu().size(); i++) {
            MenuItem item = bar.getMenu().getItem(i);
            View itemView = bar.findViewById(item.getItemId());
            // The label is found by the item's title, and its current colour reflects the item's
            // state.
            colors.add(((TextView) findText(itemView, item.getTitle().toString())).getCurrentTextColor());
            View icon = itemView.findViewById(com.google.android.material.R.id.icon);
            // Resolves the icon tint for the icon's present drawable state, so a selected item
            // gets the selected colour. It falls back to 0 when no state matches.
            colors.add(bar.getItemIconTintList().getColorForState(icon.getDrawableState(), 0));
        }
        return colors;
    }

    /** The unit list's texts after a layout pass, as the next frame would give it. */
    private static String listTexts(GlanceActivity glance) {
        View list = glance.unitListFragment.unitList;
        // Measures and lays out at the list's current size, so the RecyclerView applies pending
        // changes now instead of waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return texts(list);
    }
}
