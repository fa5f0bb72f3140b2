/*
 * Robolectric tests for adding, renaming and removing rooms and for setting a room's webcam
 * address and thermostat, through WizardConfigRoom and the name, webcam and thermostat screens it
 * opens. openHome starts a HubStandIn with an optional house file, imports it and opens
 * HomeActivity. Each next screen is taken with TestSupport.next, and back() hands a finished
 * screen's result to its parent by hand. Every change is checked in up to three places: the hub's
 * state, the rooms table read through SmartLincDbHelper, and the rows of the home screen or of the
 * rooms list. touch() builds list gestures, moving the main looper's clock between down and up so
 * long presses and swipes are recognised.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HubStandIn;
import standin.UrlShortenerStandIn;

/** Adding, editing and removing rooms against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomConfigTest {
    private HubStandIn hub;
    /**
     * Paused before a room screen is started from the home and resumed by save, so the home
     * reloads its rows after the room screen closes.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @After
    public void stopHub() {
        if (hub != null) {
            hub.stop();
        }
    }

    /** From the app's start to the home of a hub stand-in with the given house (null: the default). */
    private void openHome(String houseFile) throws Exception {
        // A null house file keeps the default house of Living Room (room 0), Kitchen (room 1) and
        // Thermostat (room 15).
        hub = HubStandIn.start(0, null, null, houseFile);
        TestSupport.importHome(hub);
        homeController = TestSupport.openHome();
        home = homeController.get();
    }

    private int homeRow(String title) {
        // A linear search by title; the -1 result serves both as "no such row" in assertions and
        // as a value to compare against.
        for (int i = 0; i < home.adapter.getCount(); i++) {
            if (home.adapter.getRow(i).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** A finger on a list row: a tap, a long press, or a left-to-right swipe. */
    private static void touch(ListView list, int position, float toX, long holdMillis) {
        // setSelection scrolls the row into view, and idling lays it out, so getChildAt below
        // finds it.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch lands at the row's vertical centre; only x differs between down and up.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The looper clock moves by the hold time between down and up: 1000 ms lets a long press
        // fire, 50 ms with a move from x=10 to x=250 reads as a swipe, and 0 ms without a move is
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, toX, y, 0));
        // 300 ms after the up event lets the tap, swipe or long press finish its posted work
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void swipe(ListView list, int position) {
        touch(list, position, 250, 50);
    }

    private static void longPress(ListView list, int position) {
        touch(list, position, 10, 1000);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // A child that has not finished has no final result to hand back.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void click(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
    }

    /** Saves the room screen and shows the home again. */
    private void save(WizardConfigRoom room) {
        click(room, R.id.menuItemSave);
        // Saving either finishes the screen or shows a dialog; the null check turns a dialog into
        // a test failure.
        TestSupport.waitUntil("the room's save", () -> room.isFinishing() || room.dialog != null);
        assertNull(room.dialog);
        homeController.resume();
    }

    private static WizardConfigRoomName nameScreen(WizardConfigRoom room) {
        // Row 0 of the room's list opens the name screen; the tests use row 1 for the webcam
        // screen and row 2 for the thermostat screen.
        shadowOf((ListView) room.findViewById(R.id.wz_configRoomView)).performItemClick(0);
        return next(room, WizardConfigRoomName.class);
    }

    private static void rename(WizardConfigRoom room, String name) {
        WizardConfigRoomName screen = nameScreen(room);
        screen.roomName.setText(name);
        click(screen, R.id.menuItemDone);
        back(room, screen);
    }

    private WizardConfigRoom editRoom(String title) {
        // The home is paused before the long press so the room screen it starts follows it in the
        // same lifecycle order a device would use.
        homeController.pause();
        longPress(home.roomList, homeRow(title));
        return next(home, WizardConfigRoom.class);
    }

    /** A stored room's column, or null when no room has that number. */
    private static String stored(int room, String column) {
        // The column name is joined into the SQL text while the room number is a bound argument;
        // the cursor is closed in finally, and null means no row has that number.
        Cursor c = new SmartLincDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM rooms WHERE room_number=?", new String[] {String.valueOf(room)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void addsARoom() throws Exception {
        openHome(null);
        homeController.pause();
        // The home list's last row is its Add Room row.
        shadowOf(home.roomList).performItemClick(home.adapter.getCount() - 1);
        WizardConfigRoom room = next(home, WizardConfigRoom.class);
        // The new room gets index 2, the first free one after the default house's rooms 0 and 1.
        assertEquals(2, room.roomIndex);
        rename(room, "Office");
        save(room);
        assertEquals("Office", hub.roomName(2));
        assertEquals("Office", stored(2, "name"));
        assertTrue(homeRow("Office") >= 0);
    }

    @Test
    public void editsARoomsName() throws Exception {
        openHome(null);
        WizardConfigRoom room = editRoom("Kitchen");
        rename(room, "Pantry");
        save(room);
        assertEquals("Pantry", hub.roomName(1));
        assertEquals("Pantry", stored(1, "name"));
        assertTrue(homeRow("Pantry") >= 0);
        assertEquals(-1, homeRow("Kitchen"));
    }

    @Test
    public void shortensALongWebcamAddress() throws Exception {
        UrlShortenerStandIn shortener = new UrlShortenerStandIn();
        shortener.start();
        try {
            openHome(null);
            WizardConfigRoom room = editRoom("Living Room");
            shadowOf((ListView) room.findViewById(R.id.wz_configRoomView)).performItemClick(1);
            WizardConfigRoomWebcam webcam = next(room, WizardConfigRoomWebcam.class);
            String address = "camera.example:8080/videostream.cgi?resolution=640x480&rate=15&user=cam";
            ((EditText) webcam.findViewById(R.id.wz_url)).setText(address);
            webcam.urlUser.setText("cam");
            webcam.urlPass.setText("secret");
            click(webcam, R.id.menuItemDone);
            // The webcam screen finishes only after the shortened address has come back.
            TestSupport.waitUntil("the short address", webcam::isFinishing);
            back(room, webcam);
            save(room);

            // The hub receives the short address, while the database keeps the full address, the
            // short one, the user and the password in separate columns.
            String shortUrl = hub.roomUrl(0);
            assertTrue(shortUrl, shortUrl.startsWith("http://tinyurl.com/"));
            assertEquals("http://" + address, stored(0, "url"));
            assertEquals(shortUrl, stored(0, "url_short"));
            assertEquals("cam", stored(0, "url_user"));
            assertEquals("secret", stored(0, "url_pass"));
        } finally {
            shortener.stop();
        }
    }

    /** A secure webcam address is stored as it is. */
    @Test
    public void keepsASecureWebcamAddress() throws Exception {
        openHome(null);
        WizardConfigRoom room = editRoom("Living Room");
        shadowOf((ListView) room.findViewById(R.id.wz_configRoomView)).performItemClick(1);
        WizardConfigRoomWebcam webcam = next(room, WizardConfigRoomWebcam.class);
        ((EditText) webcam.findViewById(R.id.wz_url)).setText("https://camera.example/video.mjpg");
        click(webcam, R.id.menuItemDone);
        back(room, webcam);
        save(room);
        assertEquals("https://camera.example/video.mjpg", stored(0, "url"));
    }

    @Test
    public void setsTheThermostatId() throws Exception {
        openHome(null);
        WizardConfigRoom room = editRoom("Thermostat");
        shadowOf((ListView) room.findViewById(R.id.wz_configRoomView)).performItemClick(2);
        WizardConfigRoomThermostat thermo = next(room, WizardConfigRoomThermostat.class);
        // The stored id shows with dots, while the new id below is typed without them and is
        // stored just as typed.
        assertEquals("CC.DD.0E", thermo.thermoId.getText().toString());
        thermo.thermoId.setText("");
        thermo.thermoId.setText("112233");
        ((CheckBox) thermo.findViewById(R.id.wz_thermoHumidity)).setChecked(true);
        click(thermo, R.id.menuItemDone);
        back(room, thermo);
        save(room);
        assertEquals("112233", hub.thermostatId());
        // The thermostat is room 15 of the rooms table.
        assertEquals("112233", stored(15, "insteon_id"));
        // A checked humidity box sets bit 0 of thermo_flags.
        assertEquals(1, Integer.parseInt(stored(15, "thermo_flags")) & 1);
        // The home's thermostat object takes the new id too, not only the hub and the database.
        assertEquals("112233", home.thermostat.getDeviceId());
    }

    @Test
    public void removesARoomFromTheHomeScreen() throws Exception {
        openHome(null);
        swipe(home.roomList, homeRow("Kitchen"));
        // The swipe reveals the row's button, which RowHolder, the row view's tag, holds.
        RowHolder row = (RowHolder) home.roomList.getChildAt(homeRow("Kitchen")).getTag();
        assertEquals(View.VISIBLE, row.button.getVisibility());
        row.button.performClick();
        // The confirmation's negative button is the one that removes the room.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("the room's removal", () -> homeRow("Kitchen") < 0);
        // The hub's name for room 1 becomes empty and its database row is deleted, while room 0
        // stays on both.
        assertEquals("", hub.roomName(1));
        assertNull(stored(1, "name"));
        assertEquals("Living Room", hub.roomName(0));
        assertEquals("Living Room", stored(0, "name"));
    }

    @Test
    public void removesARoomFromTheRoomsList() throws Exception {
        openHome(null);
        click(home, R.id.hmiSettings);
        Activity settings = next(home, SettingsActivity.class);
        shadowOf((ListView) settings.findViewById(R.id.listSmartLincs)).performItemClick(1);
        SmartLincInfoActivity info = next(settings, SmartLincInfoActivity.class);
        ListView infoList = info.findViewById(R.id.detailsView);
        // The rooms list is reached through the details row of view type 2 whose value is "4"; the
        // loop clicks every such row.
        for (int i = 0; i < info.adapter.getCount(); i++) {
            if (info.adapter.getItemViewType(i) == 2 && "4".equals(info.adapter.getPair(i).getValue())) {
                shadowOf(infoList).performItemClick(i);
            }
        }
        WizardConfigRooms rooms = next(info, WizardConfigRooms.class);
        ListView list = rooms.findViewById(R.id.wz_configRooms);
        // The list shows Living Room, Kitchen and Thermostat once loaded, so it has three rows.
        TestSupport.waitUntil("the rooms list", () -> list.getChildCount() == 3);
        swipe(list, 1);
        assertEquals("Kitchen", ((TextView) list.getChildAt(1).findViewById(R.id.textLabel)).getText().toString());
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The removal runs in deleteTask, and the checks below wait for it to finish.
        TestSupport.waitUntil("the room's removal", () -> rooms.deleteTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("", hub.roomName(1));
        assertNull(stored(1, "name"));
        assertEquals("Living Room", stored(0, "name"));
        assertEquals("Thermostat", stored(15, "name"));
        // After the removal Thermostat moves up to position 1 of the list's adapter.
        assertEquals("Thermostat", ((Room) list.getAdapter().getItem(1)).getName());
    }

    // Done needs a name; a house with all 15 rooms taken takes no more.

    @Test
    public void emptyNameKeepsDoneOff() throws Exception {
        openHome(null);
        homeController.pause();
        shadowOf(home.roomList).performItemClick(home.adapter.getCount() - 1);
        WizardConfigRoomName screen = nameScreen(next(home, WizardConfigRoom.class));
        // The menu is created once; the checks below show the Done item's visibility following
        // each text change in the name field.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem done = menu.findItem(R.id.menuItemDone);
        assertFalse(done.isVisible());
        screen.roomName.setText("Den");
        assertTrue(done.isVisible());
        screen.roomName.setText("");
        assertFalse(done.isVisible());
    }

    @Test
    public void allRoomsTakenShowsErrNoRoomAvail() throws Exception {
        File house = File.createTempFile("house", ".txt");
        // The temporary house file holds a name, an id and rooms 1 to 15.
        StringBuilder rooms = new StringBuilder("name=Full House\nid=1A.2B.4D\n");
        for (int i = 1; i <= 15; i++) {
            rooms.append("room.").append(i).append("=Room ").append(i).append('\n');
        }
        Files.writeString(house.toPath(), rooms);
        try {
            openHome(house.getPath());
            // A plain tap with no hold and no move on the last row, which must still be the Add
            // Room row.
            touch(home.roomList, home.adapter.getCount() - 1, 10, 0);
            assertEquals("Add Room", home.adapter.getRow(home.adapter.getCount() - 1).title);
            // No screen is started; the tap shows the errNoRoomAvail alert instead.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals(home.getString(R.string.errNoRoomAvail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // The temporary house file is deleted even when an assertion fails.
            house.delete();
        }
    }
}
