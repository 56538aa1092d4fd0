/*
 * Drives the real activities under Robolectric through the account flows as a user would: launch,
 * typeLogin, clickText and menu clicks. runUntil polls for results of background requests, and
 * answer finds each alert by its title, checks it and taps a button. freshProcess runs before and
 * after every test and stops every screen still tracked, so no test sees another's screens.
 * network swaps the default ProxySelector to refuse or delay requests, and restores it afterwards.
 * Unit lists are read as one string of newline-ended texts, gathered by scrolling the list to its
 * end.
 */
package net.renraren.wagnetmobile;

import static net.renraren.wagnetmobile.AppTestSupport.USER;
import static net.renraren.wagnetmobile.AppTestSupport.app;
import static net.renraren.wagnetmobile.AppTestSupport.backend;
import static net.renraren.wagnetmobile.AppTestSupport.clickText;
import static net.renraren.wagnetmobile.AppTestSupport.findText;
import static net.renraren.wagnetmobile.AppTestSupport.launch;
import static net.renraren.wagnetmobile.AppTestSupport.logSince;
import static net.renraren.wagnetmobile.AppTestSupport.login;
import static net.renraren.wagnetmobile.AppTestSupport.nextIntent;
import static net.renraren.wagnetmobile.AppTestSupport.runUntil;
import static net.renraren.wagnetmobile.AppTestSupport.startNext;
import static net.renraren.wagnetmobile.AppTestSupport.texts;
import static net.renraren.wagnetmobile.AppTestSupport.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import backend.Backend;
import net.renraren.wagnetmobile.activities.EmailVerificationActivity;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.activities.SettingsActivity;
import net.renraren.wagnetmobile.activities.TabletGlanceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs, each started from LoginActivity against the back-end stand-in: log
 * in (stay logged in, the automatic login, the units setting of the first login), the demo
 * logins, the login errors, the help links, the e-mail verification, log out and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AccountJobsTest {

    @Test
    public void loginOpensUnitListAndStaysLoggedIn() {
        // Ticking the box before logging in is what lets the later launch log in by itself without
        // typing.
        LoginActivity login = launch();
        clickText(login.getWindow().getDecorView(), "Stay logged in");
        GlanceActivity glance = startNext(typeLogin(login, USER, "irrigate"), GlanceActivity.class);
        // unitList waits until the groups are loaded and no batch request is pending, so the
        // readings are already in the rows.
        String list = unitList(glance);
        assertTrue(list, list.contains("North Farm\n") && list.contains("East Pivot\n") && list.contains("Well Pump\n")
                && list.contains("Logged in as grower\n"));
        // The first login stores the account's unit system ("0": not metric).
        assertTrue(prefs().contains("usesMetricUnits"));
        // The default of true passed here makes this fail if the value were missing or true, so it
        // proves a stored false.
        assertFalse(prefs().getBoolean("usesMetricUnits", true));

        // Logging out keeps the user, and that login screen waits for a tap.
        login = logOut(glance);
        assertEquals(USER, login.usernameField.getText().toString());
        assertEquals(View.INVISIBLE, login.loadingView.getVisibility());

        // The next start of the app (a new process) logs in by itself.
        app().hasRequestedAutomaticLogin = false;
        // Clearing hasRequestedAutomaticLogin first makes this launch behave like a new process
        // that has not yet asked for the automatic login.
        glance = startNext(launch(), GlanceActivity.class);

        // A user name that needs encoding gets its units' readings: the stand-in checks its token.
        list = unitList(startNext(typeLogin(logOut(glance), "Hill&Dale+Co", "irrigate"), GlanceActivity.class));
        // Each text ends in a newline and the texts follow in screen order, so a unit's name must
        // directly precede its readings for these to match.
        assertTrue(list, list.contains("Well Pump\n36.0”\nLine pressure: 42.50 psi\n") && list.contains("Soil Probe\nLine pressure: 38.00 psi\n"));
    }

    /** A password with a letter outside ASCII logs in too. */
    @Test
    public void passwordWithANonAsciiLetterLogsIn() {
        // typeLogin without an activity argument returns the LoginActivity it typed into, which
        // startNext then follows.
        String list = unitList(startNext(typeLogin("gardener", "wässern"), GlanceActivity.class));
        assertTrue(list, list.contains("Logged in as gardener\n"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h1600dp")
    public void demoLoginsOpenTheDemoAccountsOnATablet() {
        LoginActivity login = launch();
        clickText(login.getWindow().getDecorView(), "Demo");
        // The demo row logs in without typing, so the login screen itself starts the tablet glance
        // screen that sw600dp selects.
        GlanceActivity glance = startNext(login, TabletGlanceActivity.class);
        String list = unitList(glance);
        assertTrue(list, list.contains("East Pivot\n") && list.contains("Logged in as demo\n"));

        login = logOut(glance);
        clickText(login.getWindow().getDecorView(), "Weather demo");
        // The weather demo list must not contain East Pivot, which checks that the first demo
        // account's groups were not carried over.
        list = unitList(startNext(login, TabletGlanceActivity.class));
        assertTrue(list, list.contains("Weather Station\n") && !list.contains("East Pivot\n")
                && list.contains("Logged in as demoweather\n"));
    }

    @Test
    public void wrongPasswordAndLockedAccountsStayOnTheLoginScreen() {
        typeLogin(USER, "wrong");
        // One wrong attempt has been made in this fresh process, and the message is compared word
        // for word.
        answer("Invalid Login", "Invalid email or password. 4 attempts left.", AlertDialog.BUTTON_POSITIVE);
        String[] messages = {"This account is not currently used. Please contact support.",
                "A payment is due on this account. Please contact support.",
                "Your account needs updated information. Please contact support.", "Maximum invalid attempts"};
        // Codes map to messages by offset: for example, code 1036 gives messages[2], the
        // updated-information lock. Each locked user must start no activity and leave the loading
        // cover hidden.
        for (int code = 1034; code <= 1037; code++) {
            LoginActivity login = typeLogin("lock" + code, "locked");
            answer("Account Lock", messages[code - 1034], AlertDialog.BUTTON_POSITIVE);
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals(View.INVISIBLE, login.loadingView.getVisibility());
        }
    }

    @Test
    public void futureLocksLogInWithANotice() {
        String[] messages = {"This account is not currently used. It will be locked in 30 Days 0 Hours 0 Minutes 0 Seconds.",
                "A payment is due. Your account will be locked in 14 Days 0 Hours 0 Minutes 0 Seconds.",
                "Your account needs updated information. It will be locked in 7 Days 0 Hours 0 Minutes 0 Seconds."};
        LoginActivity login = launch();
        // Codes 1031 to 1033 still reach GlanceActivity, unlike 1034 to 1037; code 1032 pairs with
        // messages[1], the 14-day payment notice. Each round logs out so that the next one reuses
        // the login screen.
        for (int code = 1031; code <= 1033; code++) {
            GlanceActivity glance = startNext(typeLogin(login, "lock" + code, "locked"), GlanceActivity.class);
            answer("Wagnet Mobile", messages[code - 1031], AlertDialog.BUTTON_POSITIVE);
            login = logOut(glance);
        }
    }

    @Test
    public void serverThatDoesNotAnswerShowsNetworkError() throws IOException {
        // Every request of the app goes through a proxy on a port where nothing listens.
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at the end of
        // the try block leaves nothing listening there, so connecting to the proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", closedPort));
        // The route ignores the URI, so every request, the login included, is sent to the closed
        // port.
        network(uri -> nowhere, () -> {
            LoginActivity login = typeLogin(USER, "irrigate");
            answer("Network Error", "Could not reach the server. Please check your connection.", AlertDialog.BUTTON_POSITIVE);
            // The cover must be hidden again once the failed request has been reported.
            assertEquals(View.INVISIBLE, login.loadingView.getVisibility());
        });
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void helpLinksOpenTheirAddresses() {
        // Support shows only where the longer side has 575 dp.
        assertNull(findText(launch().getWindow().getDecorView(), "Support"));
        // setQualifiers only affects activities launched after it, so the earlier screen at h470dp
        // lacked Support and this one at h600dp shows it.
        RuntimeEnvironment.setQualifiers("h600dp");
        LoginActivity login = launch();
        String[][] links = {{"Forgot password", "https://www.portal.example/index.php?content=forgot"},
                {"Support", "https://www.portal.example/index.php?content=support"},
                {"Website", "https://www.portal.example"}, {"Legal", "http://www.company.example/legal-policy"}};
        for (String[] link : links) {
            clickText(login.getWindow().getDecorView(), link[0]);
            // getNextStartedActivity removes the intent it returns, so each link is checked only
            // against the intent its own click started.
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    @Test
    public void unverifiedAccountSendsItsEmailAddress() {
        // mark is the log's size before this login, so logSince reads only the entries this flow
        // caused.
        int mark = backend().log().size();
        EmailVerificationActivity verify = startNext(typeLogin("unverified", "irrigate"), EmailVerificationActivity.class);
        View screen = verify.getWindow().getDecorView();
        assertTrue(texts(screen).contains("Verify email address\n"));
        // While the e-mail field is still empty, Verify is disabled.
        assertFalse(findText(screen, "Verify").isEnabled());

        ((EditText) verify.findViewById(R.id.email_field)).setText("grower+tag@farm.example");
        clickText(screen, "Verify");
        // The send completes later, so runUntil polls for the confirmation instead of checking
        // right after the click.
        runUntil("the answer", () -> texts(screen).contains("Verification email sent\n"));
        Backend.LogEntry sent = logSince(mark, "account details").get(0);
        assertEquals("unverified", sent.user);
        assertEquals("grower+tag@farm.example", sent.params.get("email"));
        clickText(screen, "Dismiss");
        // Dismiss leaves the verification screen for LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksFromMenuAndBack() {
        GlanceActivity glance = login();
        shadowOf(glance).clickMenuItem(R.id.menu_glance_logout);
        // BUTTON_NEGATIVE declines, so the glance screen must still be open; back then asks the
        // same question, and accepting it finishes the screen.
        answer("Log Out", "Do you want to log out?", AlertDialog.BUTTON_NEGATIVE);
        assertFalse(glance.isFinishing());

        glance.onBackPressed();
        answer("Log Out", "Do you want to log out?", AlertDialog.BUTTON_POSITIVE);
        assertTrue(glance.isFinishing());
        // Without "stay logged in" the user and password are forgotten.
        assertEquals("", startNext(glance, LoginActivity.class).usernameField.getText().toString());
    }

    @Test
    public void invalidTokenLogsOutWithItsAlert() {
        // The groups request is answered once the screen is up, as over a real network.
        CountDownLatch shown = new CountDownLatch(1);
        // An array gives the lambda a slot to hand the activity out, since captured locals must be
        // effectively final.
        GlanceActivity[] glance = new GlanceActivity[1];
        network(uri -> {
            try {
                // Only requests whose path contains Groups wait, for up to 20 seconds, for the
                // latch; all others pass at once with a zero timeout.
                shown.await(uri.getPath().contains("Groups") ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // select cannot throw a checked exception, so an interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            // Once its wait is over, each request goes straight to its address without a proxy.
            return Proxy.NO_PROXY;
        }, () -> {
            LoginActivity login = typeLogin("expired", "irrigate");
            // The glance screen is built from the intent the login queued, and is fully set up
            // before countDown lets the groups request through, so the expired-token answer
            // arrives while the screen is showing.
            glance[0] = Robolectric.buildActivity(GlanceActivity.class, nextIntent(login, GlanceActivity.class)).setup().get();
            shown.countDown();
            answer("Invalid token", "Your session has ended. Please log in again.", AlertDialog.BUTTON_POSITIVE);
        });
        // Accepting the alert must start LoginActivity from the glance screen, which startNext
        // checks.
        startNext(glance[0], LoginActivity.class);
    }

    @Test
    public void settingsSwitchTheUnitsShownAndKeepThem() {
        GlanceActivity glance = login();
        // The first login's units are imperial: psi, in/min and inches.
        assertTrue(unitList(glance).contains("East Pivot\n136 °\n42.0 psi\n0 in/min\n0.60\"\n"));
        shadowOf(glance).clickMenuItem(R.id.menu_glance_settings);
        SettingsActivity settings = startNext(glance, SettingsActivity.class);
        // The switch is toggled and the settings screen left with back; the refresh below then
        // reloads the list in the new units.
        clickText(settings.getWindow().getDecorView(), "Show metric units");
        settings.onBackPressed();
        shadowOf(glance).clickMenuItem(R.id.menu_glance_refresh);
        String metric = "East Pivot\n136 °\n2.9 bar\n1 cm/min\n15.2 mm\n";
        // The refresh runs on a thread that may not have begun yet: the list in metric units is waited for.
        runUntil("the list in metric units", () -> unitList(glance).contains(metric));
        String list = unitList(glance);
        // Booster Station shows two pressures, and both must be converted to bar.
        assertTrue(list, list.contains(metric) && list.contains("Booster Station\n4.4 bar\n4.5 bar\n"));
        // The serial units' sensor lines follow the setting before their own screens are opened.
        assertTrue(list, list.contains("Line pressure: 2.93 bar\nTank level: 91 cm\nFlow: 0.95 m³/min\n")
                && list.contains("Temperature: 21.9°C\n"));

        // Only the first login sets the units from the account.
        LoginActivity login = typeLogin(logOut(glance), USER, "irrigate");
        // The list after this second login must still be metric, the value chosen on the settings
        // screen.
        assertTrue(unitList(startNext(login, GlanceActivity.class)).contains(metric));
    }

    /**
     * Starts and ends each test as a new process of the app would: earlier screens out of sight and
     * the shared fragments (static in the app) not yet made.
     */
    @Before
    @After
    public void freshProcess() {
        AppTestSupport.settle();
        // Every lifecycle stage is scanned, but close acts only on screens that are started,
        // paused or resumed.
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                close(activity);
            }
        }
        AppTestSupport.freshProcess();
    }

    /** Takes a screen out of sight, as the system does once another covers it. */
    private static void close(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
        // Pause runs only from RESUMED, and stop runs from RESUMED, PAUSED or STARTED, keeping the
        // lifecycle's order; a screen that is already stopped or destroyed is left as it is.
        if (stage == Stage.RESUMED) {
            instrumentation.callActivityOnPause(activity);
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
            instrumentation.callActivityOnStop(activity);
        }
        // Idling the main looper runs whatever these callbacks posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The app's own steps, as a user takes them.

    private static LoginActivity logOut(GlanceActivity glance) {
        shadowOf(glance).clickMenuItem(R.id.menu_glance_logout);
        answer("Log Out", "Do you want to log out?", AlertDialog.BUTTON_POSITIVE);
        LoginActivity login = startNext(glance, LoginActivity.class);
        // The logout's requests must finish before the covered glance screen is stopped and the
        // next step begins.
        runUntil("the app's requests", () -> !app().waitingForBatchOperations);
        close(glance);
        return login;
    }

    /** The unit list's texts, scrolled through from top to bottom once its readings are in. */
    private static String unitList(GlanceActivity glance) {
        runUntil("the unit list", () -> app().userGroups != null && !app().userGroups.isEmpty()
                && !app().waitingForBatchOperations);
        RecyclerView list = glance.unitListFragment.unitList;
        StringBuilder texts = new StringBuilder(texts(list));
        // Each step scrolls one list height and idles so that the RecyclerView binds the new rows;
        // canScrollVertically(1) turns false at the bottom. A row cut off at a screen's edge can
        // appear in two reads, which contains checks allow.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            texts.append(texts(list));
        }
        return texts.toString();
    }

    /** Waits for the alert titled {@code title}, checks its message and taps {@code button}. */
    private static void answer(String title, String message, int button) {
        // The alert may come from a background request, so runUntil waits until it shows.
        runUntil("the alert " + title, () -> alert(title) != null);
        AlertDialog alert = alert(title);
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // Clicking and then idling runs the button's listener and anything it posts.
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only alerts still showing count, so a dismissed one with the same title is skipped.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Runs {@code steps} with each request of the app sent the way {@code route} picks. */
    private static void network(Function<URI, Proxy> route, Runnable steps) {
        // The old selector is restored in finally, so a failing step cannot leave this routing in
        // place for later tests.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Each URI gets exactly one proxy, the one route picks for it.
                return Collections.singletonList(route.apply(uri));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    private static SharedPreferences prefs() {
        // These are the app's default preferences, where the first login stores usesMetricUnits.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }
}
