package com.smarthome.smartlinc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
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
        info.localEnabled = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardImportSmartLinc.class);
        intent.putExtra("connectInfo", info);
        intent.putExtra("regAcct", false);
        intent.putExtra("getconn", true);
        int before = homeCount();
        Robolectric.buildActivity(WizardImportSmartLinc.class, intent).setup();
        waitUntil("the import", () -> homeCount() > before);
        Cursor cursor = SmartLincApplication.getDatabase().querySmartlincSummaries();
        try {
            cursor.moveToLast();
            return cursor.getString(1);
        } finally {
            cursor.close();
        }
    }

    /** A second hub with its own id and name, for two stored homes. */
    static HubStandIn startSecondHub() throws Exception {
        File house = File.createTempFile("house", ".txt");
        house.deleteOnExit();
        Files.writeString(house.toPath(), Files.readString(Paths.get(HubStandIn.DEFAULT_HOUSE))
                + "\nid=4D.5E.6F\nname=Second Home\n");
        return HubStandIn.start(0, null, null, house.getPath());
    }

    /**
     * The app's start with the stored homes: the homes list opens the only home itself, or a tap
     * on its first row does; returns the home screen once its rows are shown.
     */
    static ActivityController<HomeActivity> openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            shadowOf((ListView) main.findViewById(R.id.smartlincList)).performItemClick(0);
            intent = shadowOf(main).getNextStartedActivity();
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitUntil("the home's rooms", () -> home.get().adapter.getCount() > 1 && home.get().roomList.getChildCount() > 1);
        return home;
    }
}
