/*
 * Drives HomeActivity under Robolectric against a HubStandIn server. Each test imports a home,
 * restarts the app and opens the home screen, then uses waitUntil to poll until the room list, the
 * temperature, the login dialog or the error dialog appears. The hub field is shared between a
 * test and stopHub, which stops any hub still left running. The private helpers read rows straight
 * from the room list adapter, building each row view afresh. They drive LoginDialog through its
 * text fields, checkbox and OK button.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HubStandIn;

/** Opening a home (connect, login on 401, connect error) and the thermostat poll. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HubStandIn hub;

	@After
	public void stopHub() {
		// Tests that stop their hub themselves set this field to null, so a hub is never stopped
		// twice.
		if (hub != null) {
			hub.stop();
		}
	}

	@Test
	public void opensHomeFromListWithRoomsAndTemperature() throws Exception {
		// No user or password is given, so the home opens without a login dialog.
		hub = HubStandIn.start(0, null, null, null);
		HomeActivity home = openFromHomesList(TestSupport.importHome(hub));
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);

		String temperature = (int) hub.temperature() + "\u00b0";
		// Four rows are expected: two named rooms, the temperature row at index 2 and the Add Room
		// row last. The int cast drops the fraction to match the whole degrees the row shows.
		waitUntil("the rooms and the temperature", () -> rowCount(home) == 4 && temperature.equals(value(home, 2)));
		assertEquals(hub.roomName(0), title(home, 0));
		assertEquals(hub.roomName(1), title(home, 1));
		assertEquals("Add Room", title(home, 3));
		assertEquals(hub.houseName(), home.getTitle().toString());
		waitUntil("the temperature in the action bar", () -> temperature.equals(String.valueOf(menu.getItem(1).getTitle())));
	}

	@Test
	public void pollShowsTheNewTemperature() throws Exception {
		hub = HubStandIn.start(0, null, null, null);
		HomeActivity home = openFromHomesList(TestSupport.importHome(hub));
		waitUntil("the temperature", () -> value(home, 2).equals((int) hub.temperature() + "\u00b0"));

		// 64.5 must show as 64°, so the half is dropped rather than rounded up.
		hub.setTemperature(64.5);
		// The poll's ten-minute wait ends.
		SmartLincApplication.getManager().pollSignal.signal();
		waitUntil("the new temperature", () -> value(home, 2).equals("64\u00b0"));
	}

	@Test
	public void loginOn401RefusesWrongPasswordAndOpensWithRightOne() throws Exception {
		hub = HubStandIn.start(0, null, null, null);
		String iid = TestSupport.importHome(hub);
		int port = hub.port();
		// The hub restarts on the same port the imported home points at, but now it asks for owner
		// and secret.
		hub.stop();
		hub = HubStandIn.start(port, "owner", "secret", null);
		HomeActivity home = openFromHomesList(iid);

		Dialog first = waitForLogin(null);
		logIn(first, "owner", "wrong", false);
		// A wrong password must bring up a fresh login dialog, and no rooms load in the meantime.
		Dialog second = waitForLogin(first);
		assertEquals(0, rowCount(home));

		// The save box is checked, so the login is stored; the stored-home check below confirms
		// this.
		logIn(second, "owner", "secret", true);
		waitUntil("the rooms", () -> rowCount(home) == 4);
		assertEquals(hub.roomName(0), title(home, 0));
		assertEquals(SmartLincManager.encodeAuthentication("owner", "secret"),
				home.currentHome.getConnectionInfo().token);
		// saved: the stored home carries the login the next time it is loaded
		SmartLinc stored = TestSupport.storedHome(iid);
		assertNotNull(stored);
		assertEquals(home.currentHome.getConnectionInfo().token, stored.getConnectionInfo().token);
	}

	@Test
	public void stoppedHubShowsConnectError() throws Exception {
		hub = HubStandIn.start(0, null, null, null);
		String iid = TestSupport.importHome(hub);
		hub.stop();
		// Cleared so that stopHub does not stop the already stopped hub again.
		hub = null;
		HomeActivity home = openFromHomesList(iid);

		waitUntil("the connect error", () -> home.dialog != null && home.dialog.isShowing());
		String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(home.getString(R.string.errConnectionTimedOut), message);
	}

	@Test
	public void leavingBeforeTheHubAnswers() throws Exception {
		hub = HubStandIn.start(0, null, null, null);
		TestSupport.importHome(hub);
		int port = hub.port();
		hub.stop();
		hub = null;
		// The hub takes the connection but has not answered yet when the user leaves the screen.
		try (ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			// The bound ServerSocket never accepts, so the connect waits with no reply. It is
			// closed when the try block ends.
			TestSupport.restartApp();
			ActivityController<HomeActivity> screen = TestSupport.startHome();
			// No home is loaded before the hub answers, and pausing while the connect is still
			// pending must not fail.
			assertNull(screen.get().currentHome);
			screen.pause();
		}
	}

	/**
	 * The app starts afresh with the home stored (a new process: a new manager with no hub cached
	 * and its own poll thread), the user taps the home in the homes list and the home screen
	 * comes up.
	 */
	private static HomeActivity openFromHomesList(String iid) throws Exception {
		TestSupport.restartApp();
		// startHome is expected to open the imported home, which the iid extra confirms.
		HomeActivity home = TestSupport.startHome().get();
		assertEquals(iid, home.getIntent().getStringExtra("iid"));
		return home;
	}

	private static Dialog waitForLogin(Dialog previous) {
		// The dialog must differ from previous, so a retry counts only once a new dialog appears,
		// not the one just submitted.
		waitUntil("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void logIn(Dialog login, String user, String password, boolean save) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		((CheckBox) login.findViewById(R.id.saveLogin)).setChecked(save);
		login.findViewById(R.id.ok_button).performClick();
	}

	private static int rowCount(HomeActivity home) {
		return home.roomList.getAdapter().getCount();
	}

	private static String title(HomeActivity home, int row) {
		return text(home, row, R.id.nameField, R.id.textLabel);
	}

	private static String value(HomeActivity home, int row) {
		// Returns an empty string until the row exists, so waitUntil can poll before the list is
		// filled.
		return rowCount(home) > row ? text(home, row, R.id.valueField, R.id.valueField) : "";
	}

	/** The text a row of the room list shows in the given view. */
	private static String text(HomeActivity home, int row, int id, int addRowId) {
		android.view.View view = home.roomList.getAdapter().getView(row, null, home.roomList);
		TextView field = view.findViewById(id);
		// The Add Room row has no nameField, so its title is read from the fallback view id.
		if (field == null) {
			field = view.findViewById(addRowId);
		}
		return field.getText().toString();
	}
}
