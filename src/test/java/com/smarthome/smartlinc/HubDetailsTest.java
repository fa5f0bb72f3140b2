/*
 * Drives the hub details screen reached from the Settings list with Robolectric, against a
 * HubStandIn started for each test and stored as a home through TestSupport. The helpers details
 * and detailsOf take the path from a Settings list row to SmartLincInfoActivity. The tests then
 * tap its rows or menu items and check both the HubStandIn's state and the app's database. The
 * fields hub, id and settings are set by those helpers and read by later assertions and by
 * stopHub, so a test must call a helper that sets them before it uses storedName or settings.
 * Several tests skip the screens and call SmartLincManager or SunCalculator directly.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HubStandIn;
import standin.WebServicesStandIn;

/** The hub's details screen from Settings and the screens it opens; the hub link and storage under them. */
@RunWith(RobolectricTestRunner.class)
public class HubDetailsTest {
    /**
     * Set by details, connectedHub or a test's own start call; it stays null in tests that never
     * start a hub, which is why stopHub checks it.
     */
    private HubStandIn hub;
    /**
     * The stored home's id as returned by TestSupport.importHome; storedName looks up the database
     * row with it.
     */
    private String id;
    /**
     * Set only by detailsOf and kept so tests can pause and resume Settings, which makes it show
     * the database's changes in its list.
     */
    private ActivityController<SettingsActivity> settings;

    /**
     * Runs after every test, passing or failing, so each started hub is stopped; a second hub a
     * test starts itself is stopped in that test's own finally block.
     */
    @After
    public void stopHub() {
        if (hub != null) {
            hub.stop();
        }
    }

    /** Stores the stand-in's hub (default house plus these lines) as a home and opens its details from the Settings list. */
    private SmartLincInfoActivity details(String... houseLines) throws Exception {
        // Order matters: the hub must be running before importHome can read it, and the home must
        // be stored before Settings is built, so that its row exists when detailsOf looks for it.
        hub = TestSupport.startHub(houseLines);
        id = TestSupport.importHome(hub);
        return detailsOf(hub.houseName());
    }

    /** Opens the details of the stored home with that name from the Settings list. */
    private SmartLincInfoActivity detailsOf(String name) {
        // setup() takes the activity to resumed, so the list shows the homes stored at this point;
        // tests pause and resume this controller later to see changes.
        settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        // tap returns Settings, the activity that received the click, and next is given it
        // together with the screen class the row is expected to open.
        return next(tap(settings.get().findViewById(R.id.listSmartLincs), name), SmartLincInfoActivity.class);
    }

    /** Edit House Name from the details, a new name, Done; waits for the save. */
    private static void rename(SmartLincInfoActivity info, String newName) {
        // Same two steps as detailsOf: tap the edit row in the details list, then hand the details
        // activity to next with WizardConfigHouse.
        WizardConfigHouse house = next(tap(info.findViewById(R.id.detailsView), info.getString(R.string.editHouseName)),
                WizardConfigHouse.class);
        ((EditText) house.findViewById(R.id.wz_smartlincName)).setText(newName);
        // Done is a menu item, so it is clicked through the activity's shadow and not through a
        // view.
        shadowOf(house).clickMenuItem(R.id.ahDone);
        // The save ends by finishing the screen, so the test polls isFinishing before any
        // assertion on the hub or the database reads the new name.
        TestSupport.waitUntil("the save", house::isFinishing);
    }

    /** Taps the list row that shows the text; returns the list's activity. */
    private static Activity tap(ListView list, String text) {
        // The shadow creates the row views from the adapter, so getChildAt and the text search
        // have children to work on.
        shadowOf(list).populateItems();
        // The index is -1 when no row contains the text, and the assertion below turns that into a
        // failure that names the text.
        int row = shadowOf(list).findIndexOfItemContainingText(text);
        assertTrue("no row " + text, row >= 0);
        // The row index serves as both position and id; the click reaches the list's item-click
        // listener as a user's tap would.
        list.performItemClick(list.getChildAt(row), row, row);
        // The list's context is the activity that owns it, so callers get the screen the tap
        // started from.
        return (Activity) list.getContext();
    }

    /** The texts of each shown row, joined by "|". */
    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            View view = list.getChildAt(i);
            // A row that is not a ViewGroup is treated as its own only child, so the inner loop
            // runs once with the row itself.
            ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
            for (int j = 0; j < (group == null ? 1 : group.getChildCount()); j++) {
                View child = group == null ? view : group.getChildAt(j);
                // Only direct children of the row are read, so text nested deeper inside a row is
                // left out.
                if (child instanceof TextView) {
                    // The separator goes before every text but the first: a label and value row
                    // gives label|value, which matches what the first test builds; a row with no
                    // text gives an empty string.
                    row.append(row.length() > 0 ? "|" : "").append(((TextView) child).getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Opens a new SmartLincDbHelper on the application context on each call and counts every row
     * of the named table.
     */
    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(new SmartLincDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), table);
    }

    private String storedName() {
        // Reads the third column (index 2) of the home's row, which the rename tests compare with
        // the new name; the result is null when id has no row.
        Cursor cursor = SmartLincApplication.getDatabase().querySmartlinc(id);
        try {
            return cursor.moveToFirst() ? cursor.getString(2) : null;
        } finally {
            // Closed in finally, so a missing row or a failing read still releases the cursor.
            cursor.close();
        }
    }

    /** Stores the stand-in's hub as a home and connects to it as opening the home does; returns the manager's hub. */
    private SmartLinc connectedHub() throws Exception {
        // No screen is opened here: the manager connects directly, the same way opening the home
        // does.
        hub = TestSupport.startHub();
        id = TestSupport.importHome(hub);
        // Requires ErrorCode.None, so the tests that use this start from a connected hub;
        // getSmartLinc then returns the manager's object for id.
        assertEquals(ErrorCode.None, SmartLincApplication.getManager().connectSmartLinc(id));
        return SmartLincApplication.getManager().getSmartLinc(id);
    }

    /**
     * The expected versions 9B, 2.5 and 1.3 are what the hub from details() with no extra lines
     * reports, and the IP and port are the hub's own address.
     */
    @Test
    public void detailsListTheStoredHubAndTheirRowsOpenTheEditScreens() throws Exception {
        SmartLincInfoActivity info = details();
        ListView list = info.findViewById(R.id.detailsView);
        List<String> rows = rows(list);
        // All the checks sit in one assertTrue, so a failure prints the whole list of rows.
        assertTrue(rows.toString(), rows.contains(info.getString(R.string.smartlincLabel) + "|" + hub.houseName())
                && rows.contains(info.getString(R.string.insteonIDLabel) + "|" + id)
                && rows.contains(info.getString(R.string.plmVersionLabel) + "|9B")
                && rows.contains(info.getString(R.string.binVersionLabel) + "|2.5")
                && rows.contains(info.getString(R.string.smartlincVersionLabel) + "|1.3")
                && rows.contains(info.getString(R.string.localIPLabel) + "|127.0.0.1")
                && rows.contains(info.getString(R.string.lblLocalPort) + "|" + hub.port()));
        // labels and screens are parallel arrays: the row at index i must start the screen at
        // index i, for example editTime starts WizardConfigDateTime.
        int[] labels = {R.string.getLatest, R.string.editTime, R.string.editHouseName, R.string.editRooms, R.string.editScenes};
        Class<?>[] screens = {WizardImportSmartLinc.class, WizardConfigDateTime.class, WizardConfigHouse.class,
                WizardConfigRooms.class, WizardConfigScenes.class};
        for (int i = 0; i < labels.length; i++) {
            tap(list, info.getString(labels[i]));
            // Each tap's intent is taken off the queue right away, so each check sees only what
            // the last tap started.
            Intent intent = shadowOf(info).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void getLatestPicksUpARoomRenamedOnTheHub() throws Exception {
        SmartLincInfoActivity info = details();
        // rename the first room on the hub itself, in the form the app's room editor posts
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + hub.port() + "/rooms.htm?Post").openConnection();
        // With output enabled, the connection sends a POST with the body written below.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("S1=tDen".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; 200 shows the hub took the form before the
        // refresh reads it back.
        assertEquals(200, post.getResponseCode());
        // Refresh starts an import marked reimport instead of editing in place, and the test
        // builds that import activity from the intent itself.
        shadowOf(info).clickMenuItem(R.id.slmenuRefresh);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("reimport", false));
        Robolectric.buildActivity(WizardImportSmartLinc.class, intent).setup();
        // The import runs in the background, so this polls; the null check comes first because
        // storedHome gives null until the home is stored again.
        TestSupport.waitUntil("the re-import", () -> TestSupport.storedHome(id) != null
                && TestSupport.storedHome(id).getRooms().get(0).getName().equals("Den"));
        // The re-import must update the existing home and not add a second one.
        assertEquals(1, TestSupport.homeCount());
    }

    @Test
    public void removeDeletesTheHubWithItsRoomsAndScenes() throws Exception {
        SmartLincInfoActivity info = details();
        // Precondition: the import stored rooms and scenes, so the zero counts below show removal
        // and not a home that never had any.
        assertTrue(count("rooms") > 0 && count("scenes") > 0);
        shadowOf(info).clickMenuItem(R.id.slmenuRemove);
        // Remove asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click before the counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.isFinishing());
        assertEquals(0, count("smartlincs"));
        assertEquals(0, count("rooms"));
        assertEquals(0, count("scenes"));
        // Settings is paused and resumed so its list is rebuilt from the database; the removed
        // home's name must then give -1.
        settings.pause().resume();
        ListView list = settings.get().findViewById(R.id.listSmartLincs);
        shadowOf(list).populateItems();
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(hub.houseName()));
    }

    @Test
    public void renameStoresTheNameOnTheHubAndInTheDatabase() throws Exception {
        // Both the hub and the database row are checked, so a save that changes only one side
        // fails.
        rename(details(), "Beach House");
        assertEquals("Beach House", hub.houseName());
        assertEquals("Beach House", storedName());
    }

    @Test
    public void renameAfterAFreshStartReachesAHubNotOpenedYet() throws Exception {
        // The first hub's home is stored too, so two homes exist and the renamed one must be
        // picked by its name.
        hub = HubStandIn.start(0, null, null, null);
        TestSupport.importHome(hub);
        HubStandIn second = TestSupport.startHub("id=4D.5E.6F", "name=Second Home");
        try {
            id = TestSupport.importHome(second);
            // The restart comes after both imports, so the second hub has not been connected in
            // this process when rename runs; id still holds the second home's id for storedName.
            TestSupport.restartApp();
            rename(detailsOf(second.houseName()), "Lake House");
            assertEquals("Lake House", second.houseName());
            assertEquals("Lake House", storedName());
            // The new name must reach both home lists: Settings after a resume, and a MainActivity
            // built afresh.
            settings.pause().resume();
            assertTrue(rows(settings.get().findViewById(R.id.listSmartLincs)).toString().contains("Lake House"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(rows(main.findViewById(R.id.smartlincList)).toString().contains("Lake House"));
        } finally {
            // The second hub is not held in the hub field, so stopHub would not stop it; this
            // block does.
            second.stop();
        }
    }

    @Test
    public void dateTimeShowsTheHubsSettingsAndSavesTheChosenCitysSunTable() throws Exception {
        // The extra house lines set the hub's city, time and date, which the screen must show.
        SmartLincInfoActivity info = details("city=Boston, MA", "time=07:45", "date=03/14");
        WizardConfigDateTime screen = next(tap(info.findViewById(R.id.detailsView), info.getString(R.string.editTime)),
                WizardConfigDateTime.class);
        // The date shows only after the screen has read the hub, so it is polled; only the month
        // and day are fixed, and the year follows them.
        TestSupport.waitUntil("the hub's date", () -> screen.dateDisplay.getText().toString().contains("03/14/"));
        // the hub's clock runs on from 07:45
        assertTrue(screen.timeDisplay.getText().toString().startsWith("07:4"));
        // The city spinner selects the hub's city, and daylight saving shows as on.
        assertEquals("Boston, MA", screen.cityList.getSelectedItem());
        assertTrue(screen.daylightEnabled.isChecked());

        String[] cities = screen.getResources().getStringArray(R.array.cities);
        // The city is chosen by its index in the cities array, so the save must send Seattle's
        // table.
        screen.cityList.setSelection(java.util.Arrays.asList(cities).indexOf("Seattle, WA"));
        // Clicking the time display opens timePicker; setting 9:30 and confirming must update the
        // display, as checked next.
        screen.timeDisplay.performClick();
        screen.timePicker.updateTime(9, 30);
        screen.timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:30", screen.timeDisplay.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menuItemSave);
        TestSupport.waitUntil("the save", screen::isFinishing);

        // City and time are the chosen ones, while date and daylight saving keep the hub's earlier
        // values.
        assertEquals("Seattle, WA", hub.city());
        assertEquals("09:30", hub.time());
        assertEquals("03/14", hub.date());
        assertTrue(hub.dst());
        // Rebuilds the expected table: Seattle with daylight saving from March 14 to November 1,
        // for the screen's year and day 14.
        CityLocation seattle = new SunCalculator().getCity("Seattle, WA");
        seattle.dstStartMonth = 3;
        seattle.dstStartDay = 14;
        seattle.dstEndMonth = 11;
        seattle.dstEndDay = 1;
        SunTimes sun = SunCalculator.computeSunTimes(seattle, screen.year, 14);
        // The hub's entries run from 0 to 11 while SunTimes is indexed 1 to 12, so month m is
        // compared with entry m-1; each entry is the sunrise text followed by the sunset text.
        for (int month = 1; month <= 12; month++) {
            assertEquals(sun.sunrises[month] + sun.sunsets[month], hub.sunEntry(month - 1));
        }
        // the table is the chosen city's, not the one the hub held before
        SunTimes boston = SunCalculator.computeSunTimes(new SunCalculator().getCity("Boston, MA"), screen.year, 14);
        // June is checked: the hub's entry 5 against Boston's month 6, with the same index shift.
        assertFalse(hub.sunEntry(5).equals(boston.sunrises[6] + boston.sunsets[6]));
    }

    @Test
    public void connectionCheckClosesItsSocket() throws Exception {
        // Port 0 lets the system pick a free port, which getLocalPort reads back.
        try (ServerSocket server = new ServerSocket(0)) {
            // verifyConnection blocks, so it runs on its own thread while this thread plays the
            // server.
            FutureTask<Void> check = new FutureTask<>(() -> {
                SmartLincApplication.getManager().verifyConnection("127.0.0.1", server.getLocalPort(), null, 5000);
                return null;
            });
            new Thread(check).start();
            try (Socket client = server.accept()) {
                // A minimal HTTP response, then shutdownOutput sends end-of-stream so the client's
                // read can finish.
                client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.shutdownOutput();
                // Bounds the read below: if the socket stays open, readAllBytes fails after 5
                // seconds instead of hanging.
                client.setSoTimeout(5000);
                // the request, then the end of the stream once the check has closed its socket
                assertTrue(new String(client.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).startsWith("POST 1?XB=M=1 "));
            }
            // Waits for the check to return and rethrows any exception it threw.
            check.get();
        }
    }

    @Test
    public void aFailedServiceLookUpFailsTheConnectAndKeepsTheHubsAddress() throws Exception {
        // connectedHub leaves a connected home; its ConnectionInfo is kept so host can be read
        // after the failed connects.
        ConnectionInfo info = connectedHub().getConnectionInfo();
        SmartLincManager manager = SmartLincApplication.getManager();
        // a home found through the web account asks the service when its hub does not answer
        info.manualSetup = false;
        // With the hub stopped and no web service running, the connect must give
        // ErrorCode.Unknown.
        hub.stop();
        assertEquals(ErrorCode.Unknown, manager.connectSmartLinc(id));
        WebServicesStandIn web = new WebServicesStandIn();
        web.start();
        try {
            // The web service runs here with no hub added, so the lookup gives NoAccountFound.
            assertEquals(ErrorCode.NoAccountFound, manager.connectSmartLinc(id));
        } finally {
            web.stop();
        }
        // After both failures the host must still be the hub's 127.0.0.1.
        assertEquals("127.0.0.1", info.host);
    }

    @Test
    public void aSceneNamedDashIsSavedAsAnEmptySlot() throws Exception {
        SmartLinc smartLinc = connectedHub();
        // Room 0, scene slot 2; the same two numbers are checked on the hub below.
        Scene scene = smartLinc.findRoom(0).findScene(2);
        // a name as typed into the editor, not the literal
        scene.setName(new String("-"));
        // saveScene is static and takes the slot number on its own, apart from the scene.
        SmartLincManager.saveScene(smartLinc, scene, 2);
        assertFalse(hub.sceneEnabled(0, 2));
    }

    @Test
    public void removingAThermostatFromAHubThatHasNoneLeavesItEmpty() {
        // A SmartLinc built from null, with no thermostats; removing an id it never held must not
        // throw and must leave it with none.
        SmartLinc smartLinc = new SmartLinc(null);
        smartLinc.removeThermostat("AABBCC");
        assertFalse(smartLinc.hasThermostats());
    }

    @Test
    public void sanAntonioSunTimesAreOnCentralTime() {
        // January 15th: the sun rises there at about 7:25 in the morning, Central time
        SunTimes sun = SunCalculator.computeSunTimes(new SunCalculator().getCity("San Antonio, TX"), 2024, 15);
        // sunrises is indexed by month from 1, so [1] is January; only the leading hour is
        // checked, and an hour off either way would give 6: or 8:.
        assertEquals("7:", sun.sunrises[1].substring(0, 2));
    }
}
