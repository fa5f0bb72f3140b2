package com.smarthome.smartlinc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HubStandIn;

/** Shared steps of the tests: waiting on the app's tasks and storing a home through its own import. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app starts afresh with what is stored: a new process has a new manager, with no hub
     * cached and its own temperature poll (Robolectric ends the old one's at each test's end).
     */
    static void restartApp() throws Exception {
        SmartLincApplication.getManager().stop();
        Field manager = SmartLincApplication.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, new SmartLincManager());
    }

    /** Number of stored homes. */
    static int homeCount() {
        Cursor cursor = SmartLincApplication.getDatabase().querySmartlincSummaries();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the hub as a home the way the wizard's manual connect does (local address and port,
     * then WizardImportSmartLinc), and returns the insteon id it was stored under.
     */
    static String importHome(HubStandIn hub) {
        ConnectionInfo info = new ConnectionInfo();
        info.host = "127.0.0.1";
        info.port = hub.port();
        info.manualSetup = true;
        WizardImportSmartLinc importer = importScreen(info).get();
        waitUntil("the import", importer::isFinishing);
        Cursor cursor = SmartLincApplication.getDatabase().querySmartlincSummaries();
        try {
            cursor.moveToLast();
            return cursor.getString(1);
        } finally {
            cursor.close();
        }
    }

    /** The import screen, started as the wizard's manual connect starts it, for that connection. */
    static ActivityController<WizardImportSmartLinc> importScreen(ConnectionInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardImportSmartLinc.class);
        intent.putExtra("connectInfo", info);
        intent.putExtra("regAcct", false);
        intent.putExtra("getconn", true);
        return Robolectric.buildActivity(WizardImportSmartLinc.class, intent).setup();
    }

    /** The home stored under that insteon id, as the app loads it; null when none is stored. */
    static SmartLinc storedHome(String id) {
        SmartLinc stored = new SmartLinc(null);
        stored.getConnectionInfo().insteonId = id;
        return SmartLincApplication.getDatabase().loadSmartlinc(stored) ? stored : null;
    }

    /** A hub stand-in on the default house with these lines added (a key given again takes the new value). */
    static HubStandIn startHub(String... lines) throws Exception {
        File house = File.createTempFile("house", ".txt");
        house.deleteOnExit();
        Files.writeString(house.toPath(), Files.readString(Paths.get(HubStandIn.DEFAULT_HOUSE))
                + "\n" + String.join("\n", lines) + "\n");
        return HubStandIn.start(0, null, null, house.getPath());
    }

    /** Waits until a screen of that type has been started, and starts it as the system would. */
    static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextScreen(from, type).get();
    }

    /** The empty app's start: the homes list opens the wizard. */
    static Wizard startEmptyApp() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), Wizard.class);
    }

    /** From the empty app's start to the new-account screen, with these typed in and Submit pressed. */
    static WizardCreateLogin createLogin(String user, String pass, String confirm) {
        Wizard wizard = startEmptyApp();
        wizard.findViewById(R.id.addNew).performClick();
        WizardChecklist checklist = next(wizard, WizardChecklist.class);
        checklist.findViewById(R.id.ready).performClick();
        WizardCreateLogin login = next(checklist, WizardCreateLogin.class);
        ((EditText) login.findViewById(R.id.newUsername)).setText(user);
        ((EditText) login.findViewById(R.id.newPassword)).setText(pass);
        ((EditText) login.findViewById(R.id.confirmPassword)).setText(confirm);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    /**
     * The app's start with the stored homes: the homes list opens the only home itself, or a tap
     * on its first row does.
     */
    static ActivityController<HomeActivity> startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (shadowOf(main).peekNextStartedActivity() == null) {
            shadowOf((ListView) main.findViewById(R.id.smartlincList)).performItemClick(0);
        }
        return nextScreen(main, HomeActivity.class);
    }

    /** The home screen as the app's start opens it, once its rows are shown. */
    static ActivityController<HomeActivity> openHome() {
        ActivityController<HomeActivity> home = startHome();
        waitUntil("the home's rooms", () -> home.get().adapter.getCount() > 1 && home.get().roomList.getChildCount() > 1);
        return home;
    }

    /** A tap on the home's row with that title; returns the screen it starts. */
    static <T extends Activity> ActivityController<T> openRow(HomeActivity home, String title, Class<T> type) {
        int row = 0;
        while (!title.equals(home.adapter.getRow(row).title)) {
            row++;
        }
        shadowOf(home.roomList).performItemClick(row);
        return nextScreen(home, type);
    }
}
