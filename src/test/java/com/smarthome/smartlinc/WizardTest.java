/*
 * Walks the setup wizard from an empty app to a stored home, against a HubStandIn and a
 * WebServicesStandIn that lists that hub as 1A.2B.3C. Each test taps through the screens with
 * TestSupport.next, which waits for the started intent and builds the activity it names. It then
 * checks shown texts, alert messages or the homes stored in the app's database. Some tests start a
 * second hub with their own house file and stop it in a finally block. Both shared servers are
 * created before each test and stopped after it.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.createLogin;
import static com.smarthome.smartlinc.TestSupport.next;
import static com.smarthome.smartlinc.TestSupport.startEmptyApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.HubStandIn;
import standin.WebServicesStandIn;

/** The setup wizard: from an empty app's start to a stored home. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private HubStandIn hub;
    private WebServicesStandIn web;

    @Before
    public void startStandIns() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
        web = new WebServicesStandIn();
        // The hub's local and remote addresses both point at its loopback port.
        web.addHub("1A.2B.3C", "127.0.0.1:" + hub.port(), "127.0.0.1:" + hub.port());
        web.start();
    }

    @After
    public void stopStandIns() {
        // The web service is stopped before the hub. Each test gets a fresh pair, so accounts and
        // hubs added in one test do not reach another.
        web.stop();
        hub.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert dialog, once one (not a progress dialog) shows. */
    private static String dialogMessage() {
        // The messages come from background tasks, so this waits for them. ProgressDialog is a
        // subclass of AlertDialog, so without the type check a progress spinner would be taken as
        // the awaited message. isShowing excludes a dialog that has already been dismissed.
        TestSupport.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emptyAppOpensWizardWithNewAndExistingWays() {
        Wizard wizard = startEmptyApp();
        wizard.findViewById(R.id.addNew).performClick();
        WizardChecklist checklist = next(wizard, WizardChecklist.class);
        checklist.findViewById(R.id.ready).performClick();
        next(checklist, WizardCreateLogin.class);
        // The wizard is still usable after the new-account path. next consumes each started
        // intent, so the second branch finds its own screen.
        wizard.findViewById(R.id.addExisting).performClick();
        next(wizard, WizardExistingLogin.class);
    }

    @Test
    public void newAccountFindsHubRegistersAndImports() {
        // With only one hub listed, the wizard goes straight to WizardShowSmartLinc; the two-hubs
        // test below gets a list instead.
        WizardCreateLogin login = createLogin("newuser", "secret1", "secret1");
        WizardShowSmartLinc show = next(login, WizardShowSmartLinc.class);
        assertEquals("1A.2B.3C", text(show, R.id.deviceID));
        assertEquals("127.0.0.1:" + hub.port(), text(show, R.id.deviceIP));
        // The hub's name arrives later than its id and address, so the test waits for it.
        TestSupport.waitUntil("the hub's name", () -> text(show, R.id.deviceName).equals(hub.houseName()));
        show.findViewById(R.id.addButton).performClick();
        WizardImportSmartLinc importer = next(show, WizardImportSmartLinc.class);
        assertEquals("1A.2B.3C", next(importer, HomeActivity.class).getIntent().getStringExtra("iid"));
        assertEquals(1, TestSupport.homeCount());
    }

    private static WizardExistingLogin existingLogin() {
        Wizard wizard = startEmptyApp();
        wizard.findViewById(R.id.addExisting).performClick();
        return next(wizard, WizardExistingLogin.class);
    }

    /** The manual connect screen, from the wizard's start, with the address typed and connect pressed. */
    private static WizardAdvancedConnect connectManually(WizardExistingLogin login, String ip, String port) {
        // The login screen's button opens WizardAdvancedConnect. That screen's own button, with
        // the same id, starts the connect.
        login.findViewById(R.id.manualConnectButton).performClick();
        WizardAdvancedConnect connect = next(login, WizardAdvancedConnect.class);
        type(connect, R.id.localIP, ip);
        type(connect, R.id.localPort, port);
        connect.findViewById(R.id.manualConnectButton).performClick();
        return connect;
    }

    @Test
    public void existingAccountImportsThroughLookUp() {
        // The account maps this username and password to hub 1A.2B.3C, which is the only way the
        // quick connect can find it.
        web.addAccount("olduser", "pw1", "1A.2B.3C");
        WizardExistingLogin login = existingLogin();
        type(login, R.id.slusername, "olduser");
        type(login, R.id.slpassword, "pw1");
        login.findViewById(R.id.quickConnectButton).performClick();
        next(next(login, WizardImportSmartLinc.class), HomeActivity.class);
        assertEquals(1, TestSupport.homeCount());
    }

    @Test
    public void importStoresRoomsScenesThermostatAndOpensHome() {
        WizardAdvancedConnect connect = connectManually(existingLogin(), "127.0.0.1", "" + hub.port());
        HomeActivity home = next(next(connect, WizardImportSmartLinc.class), HomeActivity.class);
        assertEquals("1A.2B.3C", home.getIntent().getStringExtra("iid"));
        SmartLinc stored = TestSupport.storedHome("1A.2B.3C");
        assertNotNull(stored);
        assertEquals(hub.houseName(), stored.getName());
        StringBuilder rooms = new StringBuilder();
        for (Room room : stored.getRooms()) {
            rooms.append(room.getName()).append(room.scenes.size()).append(' ');
        }
        // Each stored room is written as its name followed by its scene count. The hub's rooms 0,
        // 1 and 15 are stored in that order, with 2, 1 and 0 scenes.
        assertEquals(hub.roomName(0) + "2 " + hub.roomName(1) + "1 " + hub.roomName(15) + "0 ", rooms.toString());
        // Scene 2 of hub room 0 becomes the second stored scene (index 1) of that room, so scene
        // numbers and list positions differ.
        assertEquals(hub.sceneName(0, 2), ((Scene) stored.getRooms().get(0).scenes.get(1)).getName());
        // The third stored room holds the thermostat, under the hub's thermostat id with its dots
        // removed.
        assertEquals(hub.thermostatId().replace(".", ""), stored.getRooms().get(2).getInsteonId());
    }

    /** A page line that holds "401", here a webcam address's port, is no refused login: the import goes on. */
    @Test
    public void aHubPageLineHolding401IsImported() throws Exception {
        // The added room URL holds 8401, which contains 401, yet the import must still store it.
        HubStandIn other = TestSupport.startHub("room.2.url=http://127.0.0.1:8401/video.mjpg");
        try {
            assertEquals("http://127.0.0.1:8401/video.mjpg", TestSupport.storedHome(TestSupport.importHome(other)).findRoom(1).getUrl());
        } finally {
            other.stop();
        }
    }

    @Test
    public void aManualConnectToAnAddressThatIsNoHubSaysSo() {
        WizardAdvancedConnect connect = connectManually(existingLogin(), "127.0.0.2", "80");
        next(connect, WizardImportSmartLinc.class);
        assertEquals(connect.getString(R.string.errCantFindSmartLinc), dialogMessage());
    }

    /** The import screen for a hub's local address, given as "host:port". */
    private static ActivityController<WizardImportSmartLinc> importing(int port) {
        ConnectionInfo info = new ConnectionInfo();
        // Only the local address is given, with no hub id.
        info.setAddress("", "127.0.0.1:" + port);
        return TestSupport.importScreen(info);
    }

    @Test
    public void importGoesOnWhileCoveredAndReleasesItsWakeLockWhenClosed() {
        ActivityController<WizardImportSmartLinc> covered;
        // While the test holds the stand-in's lock it answers nothing, so the import is still running.
        synchronized (hub) {
            covered = importing(hub.port()).pause().stop().restart().start().resume();
        }
        // Once the lock is released, the hub answers and the covered import runs to its end.
        TestSupport.waitUntil("the import", covered.get()::isFinishing);
        assertEquals(1, TestSupport.homeCount());

        ActivityController<WizardImportSmartLinc> closed;
        synchronized (hub) {
            // This screen is destroyed while the import is held waiting.
            closed = importing(hub.port()).pause().stop().destroy();
        }
        TestSupport.waitUntil("the import to stop", () -> closed.get().importTask.getStatus() == AsyncTask.Status.FINISHED);
        // After the task ends, the wake lock it took must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aHubLoginGivenDuringImportIsStoredAsTheHubsLogin() throws Exception {
        // This hub asks for the login admin / hubpw, so the import shows a LoginDialog.
        HubStandIn locked = HubStandIn.start(0, "admin", "hubpw", null);
        try {
            WizardImportSmartLinc importer = importing(locked.port()).get();
            TestSupport.waitUntil("the login", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
            LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
            login.userField.setText("admin");
            login.passwordField.setText("hubpw");
            ((CheckBox) login.findViewById(R.id.saveLogin)).setChecked(true);
            login.okButton.performClick();
            TestSupport.waitUntil("the import", importer::isFinishing);
            SmartLinc stored = TestSupport.storedHome("1A.2B.3C");
            assertNotNull(stored);
            ConnectionInfo info = stored.getConnectionInfo();
            assertEquals("admin", info.hubUsername);
            assertEquals("hubpw", info.hubPassword);
            // The hub login goes to the hub fields only, and the account password stays empty.
            assertEquals("", info.accountPassword);
        } finally {
            locked.stop();
        }
    }

    @Test
    public void newAccountErrorsShowTheirMessage() {
        WizardCreateLogin mismatched = createLogin("newuser", "secret1", "secret2");
        assertEquals("Password and Confirm Password do not match.", dialogMessage());
        // After the mismatch no screen was started, so the wizard stays on the form.
        assertEquals(null, shadowOf(mismatched).getNextStartedActivity());

        // A username already taken passes the form. The error shows only when Add is pressed on
        // the found-hub screen.
        web.addAccount("taken", "pw", "1A.2B.3C");
        WizardShowSmartLinc show = next(createLogin("taken", "secret1", "secret1"), WizardShowSmartLinc.class);
        show.findViewById(R.id.addButton).performClick();
        assertEquals(show.getString(R.string.errAccountTaken, "taken"), dialogMessage());
    }

    @Test
    public void existingAccountErrorsShowTheirMessage() {
        WizardExistingLogin login = existingLogin();
        type(login, R.id.slusername, "nobody");
        type(login, R.id.slpassword, "pw1");
        login.findViewById(R.id.quickConnectButton).performClick();
        // An unknown user gets errNoConnectionInfo.
        assertEquals(login.getString(R.string.errNoConnectionInfo), dialogMessage());

        // The same login screen then goes on to the manual connect with empty fields, which is
        // refused as an invalid IP address.
        connectManually(login, "", "");
        assertEquals("Invalid IP address.", dialogMessage());
    }

    @Test
    public void twoHubsOnTheListingPageGiveAListToChooseFrom() {
        // A second id at the same address makes two listed hubs. Item 1 is the second one added.
        web.addHub("4D.5E.6F", "127.0.0.1:" + hub.port(), "127.0.0.1:" + hub.port());
        WizardListSmartLincs list = next(createLogin("newuser", "secret1", "secret1"), WizardListSmartLincs.class);
        ListView results = list.findViewById(R.id.resultView);
        assertEquals(2, results.getCount());
        shadowOf(results).performItemClick(1);
        WizardShowSmartLinc show = next(list, WizardShowSmartLinc.class);
        assertEquals("4D.5E.6F", text(show, R.id.deviceID));
    }

    @Test
    public void homeWithoutRoomsIsNamedInConfigHouse() throws Exception {
        Path house = Files.createTempFile("house", ".txt");
        // A house with a name and an id but no rooms sends the import to WizardConfigHouse instead
        // of the home.
        Files.writeString(house, "name=Empty Hub\nid=2B.3C.4D\n");
        HubStandIn empty = HubStandIn.start(0, null, null, house.toString());
        try {
            WizardAdvancedConnect connect = connectManually(existingLogin(), "127.0.0.1", "" + empty.port());
            WizardConfigHouse config = next(next(connect, WizardImportSmartLinc.class), WizardConfigHouse.class);
            assertEquals("Empty Hub", text(config, R.id.wz_smartlincName));
            type(config, R.id.wz_smartlincName, "Beach House");
            shadowOf(config).clickMenuItem(R.id.ahDone);
            assertEquals("2B.3C.4D", next(config, HomeActivity.class).getIntent().getStringExtra("iid"));
            // The name typed in the house settings is written back to the hub.
            assertEquals("Beach House", empty.houseName());
        } finally {
            empty.stop();
            Files.delete(house);
        }
    }

    @Test
    public void foundScreensShowTheirExtras() {
        ConnectionInfo info = new ConnectionInfo();
        info.setAddress("1A.2B.3C", "http://127.0.0.1:" + hub.port());
        info.displayName = "Found Hub";
        Intent intent = new Intent().putExtra("connectInfo", info);
        WizardFoundConfigured found = Robolectric.buildActivity(WizardFoundConfigured.class, intent).setup().get();
        assertEquals("Found Hub 1A.2B.3C 127.0.0.1:" + hub.port(), text(found, R.id.foundName) + " "
                + text(found, R.id.foundID) + " " + text(found, R.id.foundIP));
        found.findViewById(R.id.addFound).performClick();
        // Add on the found screen starts the import screen.
        assertEquals(WizardImportSmartLinc.class.getName(),
                shadowOf(found).getNextStartedActivity().getComponent().getClassName());

        intent = new Intent().putExtra("url", "http://127.0.0.1:" + hub.port());
        WizardFoundNotConfigured notConfigured = Robolectric.buildActivity(WizardFoundNotConfigured.class, intent).setup().get();
        assertEquals("http://127.0.0.1:" + hub.port(), text(notConfigured, R.id.sllink));
    }
}
