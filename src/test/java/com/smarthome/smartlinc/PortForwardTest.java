/*
 * Covers the wizard's port-forward screen and the mapping done again when a home kept logged in is
 * reopened, using HubStandIn, RouterStandIn and WebServicesStandIn together. setUp links the
 * router to the web service, so each mapping the router accepts is also passed to it, then starts
 * both; tearDown stops all three. Most tests build WizardConfigPortForward straight from an intent
 * and press one of its buttons. They then wait for the import it starts and check the router's
 * mappings, the hub's network setting and the stored home's keep-logged-in flag and port. The
 * checks poll, because the screen's mapping, power-cycle wait and import run as background tasks.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.homeCount;
import static com.smarthome.smartlinc.TestSupport.next;
import static com.smarthome.smartlinc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HubStandIn;
import standin.RouterStandIn;
import standin.WebServicesStandIn;

/** Opening a router port from the wizard, and a kept-logged-in home mapping its port again. */
@RunWith(RobolectricTestRunner.class)
public class PortForwardTest {
    /**
     * The id every test's home is stored under; portForwardScreen puts it in the ConnectionInfo,
     * and the first test lists it with web.addHub.
     */
    private static final String HUB_ID = "1A.2B.3C";

    private HubStandIn hub;
    /**
     * Built with each test instance and started in setUp, so no state carries over between tests.
     */
    private final WebServicesStandIn web = new WebServicesStandIn();
    private final RouterStandIn router = new RouterStandIn();

    @Before
    public void setUp() throws Exception {
        // Registered before start, so every mapping the router accepts also reaches web.addMapping
        // with its internal client and external port.
        router.onMapping(m -> web.addMapping(m.internalClient, m.externalPort));
        router.start(1901, 0);
        web.start();
    }

    @After
    public void tearDown() {
        if (hub != null) {
            hub.stop();
        }
        web.stop();
        router.stop();
    }

    @Test
    public void setUpMapsThePortPostsTheNetworkAndImportsKeptLoggedIn() throws Exception {
        // Port 80 matches the address the web service lists for HUB_ID on the next line.
        hub = HubStandIn.start(80, null, null, null);
        web.addHub(HUB_ID, "127.0.0.1:80", "127.0.0.1:80");
        WizardConfigPortForward screen = portForwardScreenFromAppStart();
        int port = freePort();
        screen.forwardPort.setText(String.valueOf(port));
        screen.findViewById(R.id.setupPortForward).performClick();

        // The app must post a network setting to the hub that ends with =port.
        waitUntil("the network settings on the hub", () -> hub.network().endsWith("=" + port));
        // Exactly one mapping: the chosen external port to the local client.
        assertEquals(1, router.mappings().size());
        assertEquals(port, router.mappings().get(0).externalPort);
        assertEquals("127.0.0.1", router.mappings().get(0).internalClient);
        // The user cycles the hub's power: it comes back on the new port.
        hub.stop();
        // Restarted on the new port, where the screen's wait must find it.
        hub = HubStandIn.start(port, null, null, null);

        // positiveButton is null until the dialog is built, so it is checked first; once it is
        // enabled, the wait has found the hub.
        waitUntil("the status page to list the hub", () -> screen.positiveButton != null && screen.positiveButton.isEnabled());
        assertTrue(screen.dialog.isShowing());
        screen.positiveButton.performClick();
        // With portMapped true, the home must be stored kept logged in, with the new port.
        assertTrue(importFrom(screen).getBooleanExtra("portMapped", false));
        SmartLinc home = SmartLincApplication.getManager().getSmartLinc(HUB_ID);
        assertTrue(home.isKeepLoggedIn());
        assertEquals(port, home.getConnectionInfo().port);
    }

    @Test
    public void dontOpenImportsWithoutKeepingLoggedIn() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
        WizardConfigPortForward screen = portForwardScreen(hub.port());
        screen.findViewById(R.id.dontOpenPort).performClick();
        // The default here is true, so a missing extra also fails the check.
        assertFalse(importFrom(screen).getBooleanExtra("portMapped", true));
        assertFalse(SmartLincApplication.getManager().getSmartLinc(HUB_ID).isKeepLoggedIn());
        reopenHome();
        // Reopening a home that is not kept logged in must not search for the router at all.
        assertEquals(0, router.searches());
    }

    @Test
    public void aRefusedMappingLeavesTheHubsNetworkAndStartsNoWait() throws Exception {
        // Set before the screen runs, so the mapping attempt is refused.
        router.refuseMappings();
        hub = HubStandIn.start(0, null, null, null);
        // Recorded before the press and compared after it.
        String network = hub.network();
        WizardConfigPortForward screen = portForwardScreen(hub.port());
        screen.findViewById(R.id.setupPortForward).performClick();
        // Waits on the task's status, since a refused mapping leaves nothing else to observe.
        waitUntil("the mapping task", () -> screen.portMappingTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(network, hub.network());
        // Without a mapping, no power-cycle wait is started.
        assertEquals(null, screen.powerCycleWaitTask);
    }

    @Test
    public void portFieldAndInstructionsPage() throws Exception {
        WizardConfigPortForward screen = portForwardScreen(80);
        // 25005 is the value the field must show when the screen opens.
        assertEquals("25005", screen.forwardPort.getText().toString());
        screen.forwardPort.setText("");
        // An empty port field must disable the setup button.
        assertFalse(screen.findViewById(R.id.setupPortForward).isEnabled());
        screen.findViewById(R.id.showInstr).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WizardConfigPortForwardInstructions.class, intent).setup().get();
        // The page's WebView is the first child of the content view.
        WebView view = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/Manual_UPNP.htm", shadowOf(view).getLastLoadedUrl());
        // Opening and closing the asset shows the file is packaged with the app; open throws if it
        // is absent.
        page.getAssets().open("Manual_UPNP.htm").close();
    }

    @Test
    public void reopeningAKeptLoggedInHomeMapsItsPortAgain() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
        WizardConfigPortForward screen = portForwardScreen(hub.port());
        // Calls startImport directly with true, so the home is stored kept logged in while the
        // router is left untouched until reopenHome.
        WizardConfigPortForward.startImport(screen, true);
        importFrom(screen);
        reopenHome();
        assertEquals(1, router.mappings().size());
        assertEquals(hub.port(), router.mappings().get(0).externalPort);
        assertEquals("127.0.0.1", router.mappings().get(0).internalClient);
    }

    /** From the empty app's start through the new-account wizard, with the hub listed on port 80. */
    private static WizardConfigPortForward portForwardScreenFromAppStart() {
        // The login has matching passwords; next checks that the screen that follows is
        // WizardShowSmartLinc.
        Activity show = next(TestSupport.createLogin("owner", "secret1", "secret1"), WizardShowSmartLinc.class);
        // Its add button must lead to the port-forward screen.
        show.findViewById(R.id.addButton).performClick();
        return next(show, WizardConfigPortForward.class);
    }

    /** The screen as RegisterTask opens it for a listed hub on 127.0.0.1:port. */
    private static WizardConfigPortForward portForwardScreen(int port) {
        ConnectionInfo info = new ConnectionInfo();
        info.setAddress(HUB_ID, "127.0.0.1:" + port);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardConfigPortForward.class);
        intent.putExtra("connectInfo", info);
        // regAcct is false, so the screen runs as for an account that already exists.
        intent.putExtra("regAcct", false);
        return Robolectric.buildActivity(WizardConfigPortForward.class, intent).setup().get();
    }

    /** The import the screen starts; returns its intent once the home is stored. */
    private static Intent importFrom(Activity screen) {
        Intent intent = next(screen, WizardImportSmartLinc.class).getIntent();
        // Waits for exactly one stored home, so it relies on none being stored before.
        waitUntil("the import", () -> homeCount() == 1);
        return intent;
    }

    /** A free port without "401", which the app would take for a refused login on the hub's pages. */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Draws ports until one lacks the text; the socket is closed on return, so the port is
            // free for the hub to take later.
            return String.valueOf(socket.getLocalPort()).contains("401") ? freePort() : socket.getLocalPort();
        }
    }

    /**
     * The app starts again (a new process has no hub cached in the manager, the home comes from the
     * database) and opens its one home; returns once the home has connected.
     */
    private static void reopenHome() throws Exception {
        TestSupport.restartApp();
        HomeActivity home = TestSupport.startHome().get();
        // refreshTask is null until the home starts it; once it is FINISHED, the test can check
        // the router's state.
        waitUntil("the home to connect", () -> home.refreshTask != null && home.refreshTask.getStatus() == AsyncTask.Status.FINISHED);
    }
}
