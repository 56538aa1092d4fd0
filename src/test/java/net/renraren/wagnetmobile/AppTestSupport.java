package net.renraren.wagnetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import backend.Backend;
import net.renraren.wagnetmobile.activities.GlanceActivity;
import net.renraren.wagnetmobile.activities.LoginActivity;
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication;
import net.renraren.wagnetmobile.fragments.DeviceFragment;
import net.renraren.wagnetmobile.fragments.UnitListFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Support for the job tests: the back-end stand-in in this JVM on the port the app's URL
 * resources name, a login through LoginActivity as a user makes it, and running the app's
 * background threads and main looper until a condition holds.
 */
public final class AppTestSupport {

    public static final String USER = "grower";
    public static final String PASSWORD = "irrigate";

    private static Backend backend;
    /** The threads that were there as the test began: the JVM's and the stand-in's, then those left by each settle. */
    private static Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    private AppTestSupport() {
    }

    /** The stand-in, started once for the JVM with stubs/backend/data.json. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(Backend.DEFAULT_PORT, null);
                threadsBefore = Thread.getAllStackTraces().keySet();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /** The stand-in's log entries from index {@code from} on, of {@code kind} (null for all). */
    public static List<Backend.LogEntry> logSince(int from, String kind) {
        List<Backend.LogEntry> log = backend().log();
        List<Backend.LogEntry> entries = new ArrayList<>();
        for (int i = from; i < log.size(); i++) {
            if (kind == null || kind.equals(log.get(i).kind)) {
                entries.add(log.get(i));
            }
        }
        return entries;
    }

    /** Waits for the stand-in's log entry of {@code kind} from index {@code from} on, which must be the only one. */
    public static Backend.LogEntry waitForLog(int from, String kind) {
        runUntil("the stand-in's log", () -> !logSince(from, kind).isEmpty());
        List<Backend.LogEntry> entries = logSince(from, kind);
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    /** Runs the main looper while the app's threads work, until {@code condition} holds (20 s at most). */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static RenraRenApplication app() {
        return (RenraRenApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * What a new process would give the app: the static fragment instances and the broadcast
     * manager of the previous test forgotten.
     */
    public static void freshProcess() {
        // A thread that dies would end the whole test JVM through AppCenter's crash handler, which
        // exits when no other handler is set: print it instead, and let the test fail on its own.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
        clearStatic(DeviceFragment.class, "deviceFragment");
        clearStatic(UnitListFragment.class, "unitListFragment");
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * Ends a test as the app's process would end, so that nothing of it reaches the next test: the
     * tasks that the app's timers hold (polled refreshes and their notices, the long refresh,
     * weather polls) are cancelled, and then its requests are waited for.
     */
    public static void settle() {
        waitForRequests(true);
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /**
     * Runs the main looper until every request the app set going has been answered and handled: no
     * thread started since the test began works for the app (runs, or waits inside the app's code)
     * and the looper has nothing to run, for ten checks in a row, as a task handed to an idle pool
     * thread takes a moment to show.
     */
    public static void waitForRequests() {
        waitForRequests(false);
    }

    private static void waitForRequests(boolean cancellingTimers) {
        int[] quiet = {0};
        runUntil("the app's requests", () -> {
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            boolean cancelled = cancellingTimers && cancelTimers(threads.keySet());
            quiet[0] = !cancelled && !appWorking(threads) && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] == 10;
        });
    }

    /** Cancels every task of the app that a timer thread (java.util's, opened to the tests by the pom) holds; whether there was one. */
    private static boolean cancelTimers(Set<Thread> threads) {
        boolean cancelled = false;
        for (Thread thread : threads) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = field(thread, "queue");
                synchronized (queue) {
                    for (Object task : (Object[]) field(queue, "queue")) {
                        if (task != null && task.getClass().getName().startsWith("net.renraren.")) {
                            cancelled |= ((TimerTask) task).cancel();
                        }
                    }
                }
            }
        }
        return cancelled;
    }

    private static boolean appWorking(Map<Thread, StackTraceElement[]> threads) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            if (threadsBefore.contains(thread.getKey())) {
                continue;
            }
            Thread.State state = thread.getKey().getState();
            if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("net.renraren.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher screen as a new process would. */
    public static LoginActivity launch() {
        backend();
        freshProcess();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the user and password into the login screen and taps the login button. */
    public static LoginActivity typeLogin(LoginActivity login, String user, String password) {
        login.usernameField.setText(user);
        login.passwordField.setText(password);
        clickText(login.getWindow().getDecorView(), "Log in");
        return login;
    }

    /** Starts the launcher screen as a new process would, types the user and password and taps the login button. */
    public static LoginActivity typeLogin(String user, String password) {
        return typeLogin(launch(), user, password);
    }

    /** Logs in as {@code user} and returns the GlanceActivity that the login starts, its unit list loaded. */
    public static GlanceActivity login(String user, String password) {
        return loginController(user, password).get();
    }

    public static GlanceActivity login() {
        return login(USER, PASSWORD);
    }

    /** As login, with the controller that pauses and resumes the GlanceActivity. */
    public static ActivityController<GlanceActivity> loginController(String user, String password) {
        ActivityController<GlanceActivity> glance = startNextController(typeLogin(user, password), GlanceActivity.class);
        runUntil("the unit list", () -> !app().waitingForBatchOperations);
        return glance;
    }

    public static ActivityController<GlanceActivity> loginController() {
        return loginController(USER, PASSWORD);
    }

    /** Waits for the next activity that {@code from} starts, which must be of {@code type}, and returns its intent. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        runUntil(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return intent;
    }

    /** The activity that startNextController builds. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return startNextController(from, type).get();
    }

    /**
     * Waits for the next activity that {@code from} starts, then builds it with that intent. A
     * GlanceActivity is shown once its first readings are in: its unit list picks each row's layout
     * from the unit's dataIsAvailable, which the reading threads set, so a list laid out while they
     * run can bind a row to the holder of another layout. The controller lets a test pause and resume it.
     */
    public static <T extends Activity> ActivityController<T> startNextController(Activity from, Class<T> type) {
        Intent intent = nextIntent(from, type);
        if (!GlanceActivity.class.isAssignableFrom(type)) {
            return Robolectric.buildActivity(type, intent).setup();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        Handler handler = ((GlanceActivity) controller.get()).requestHandler;
        long end = System.currentTimeMillis() + 20000;
        while (!handler.hasMessages(GlanceActivity.REQUESTS_COMPLETE) && !handler.hasMessages(GlanceActivity.NO_SUPPORTED_UNITS)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the first readings");
            }
            sleep(10);
        }
        return controller.start().postCreate(null).resume().visible();
    }

    /**
     * The screen that {@code from}'s screen starts, over it: as the system does, it pauses the
     * screen it covers once that has started it, and stops it once the new screen shows.
     */
    public static <T extends Activity> T startOver(ActivityController<? extends Activity> from, Class<T> type) {
        Intent intent = nextIntent(from.get(), type);
        from.pause();
        T child = Robolectric.buildActivity(type, intent).setup().get();
        from.stop();
        return child;
    }

    /**
     * Back from {@code child}, which has finished, to the screen it covered: as the system does,
     * that screen is restarted, given the child's result and resumed, and the requests that its
     * restart sends are answered.
     */
    public static void returnTo(ActivityController<? extends Activity> to, Activity child) {
        runUntil(child.getClass().getSimpleName() + " to close", child::isFinishing);
        to.restart();
        shadowOf(to.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        to.resume();
        waitForRequests();
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of this type in the tree. */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The child of {@code list} (a list's row) that holds the view showing {@code text}. */
    public static View row(View list, String text) {
        View view = findText(list, text);
        assertNotNull(text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Every visible text in the tree, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collectTexts(root, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the visible view whose text is {@code text}. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No visible view reads \"" + text + "\"");
        }
        view.performClick();
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest dialog, once it is an AlertDialog that shows. */
    public static AlertDialog latestAlert() {
        runUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog, once it is an AlertDialog titled {@code title} that shows. */
    public static AlertDialog alert(String title) {
        runUntil(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
