/*
 * Checks the thermostat screen against a HubStandIn whose house file sets the thermostat's state.
 * Each test starts the hub with extra house lines and imports it as the stored home. It then opens
 * the thermostat screen through the homes list and the home's rows. After the screen reads or
 * after each choice, waitRead blocks until all spinners are hidden and the refresh task has ended.
 * Only then are the shown texts or the hub's recorded state compared. The hub is stopped after
 * every test.
 */
package com.smarthome.smartlinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.core.FanMode;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HubStandIn;

/** The thermostat screen against the hub stand-in's thermostat CC.DD.0E. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatTest {
    /**
     * Stays null until startHub succeeds, which is why stopHub checks it.
     */
    private HubStandIn hub;
    /**
     * The insteon id the home was stored under. Only the humidity test needs it, to open that
     * home's room settings.
     */
    private String homeId;

    /** Starts the hub on the default house plus these lines, and imports it as the home. */
    private void startHub(String... lines) throws Exception {
        hub = TestSupport.startHub(lines);
        homeId = TestSupport.importHome(hub);
    }

    @After
    public void stopHub() {
        // If TestSupport.startHub throws, hub is still null. The check keeps a
        // NullPointerException from hiding that first failure.
        if (hub != null) {
            hub.stop();
        }
    }

    /** The homes list, then the home, then a tap on its thermostat row. */
    private static ThermostatActivity openThermostat() {
        return TestSupport.openRow(TestSupport.openHome().get(), "Thermostat", ThermostatActivity.class).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // Tests only this view's own visibility, not its parents'. This is enough for the
        // spinners, which are hidden by setting their visibility.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the screen's refresh has read back the values it wanted. */
    private static void waitRead(ThermostatActivity screen) {
        // Both kinds of check are needed. With the spinners alone, the refresh task could still be
        // running its last step when the assertions read the views.
        TestSupport.waitUntil("the thermostat's values", () -> !shown(screen, R.id.temperatureProgress)
                && !shown(screen, R.id.thermoModeProgress) && !shown(screen, R.id.fanModeProgress)
                && !shown(screen, R.id.heatPointProgress) && !shown(screen, R.id.coolPointProgress)
                && refreshFinished(screen));
        // One more idle runs any main-thread work queued by the finished task before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's own refresh task has ended (its last step runs after the spinners are hidden). */
    private static boolean refreshFinished(ThermostatActivity screen) {
        try {
            java.lang.reflect.Field task = ThermostatActivity.class.getDeclaredField("refreshTask");
            task.setAccessible(true);
            AsyncTask<?, ?, ?> refresh = (AsyncTask<?, ?, ?>) task.get(screen);
            // A null task counts as finished, since there is then no refresh to wait for.
            return refresh == null || refresh.getStatus() == AsyncTask.Status.FINISHED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the screen and picks an item of its choice dialog. */
    private static void choose(ThermostatActivity screen, int row, int item) {
        screen.findViewById(row).performClick();
        // The row's click shows its choice dialog synchronously, so the latest alert dialog is
        // that one, and the item index selects a list position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void showsTheThermostatsValues() throws Exception {
        startHub("thermostat.mode=auto");
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        assertEquals("71°", text(screen, R.id.temperature));
        assertEquals("Auto", text(screen, R.id.thermoMode));
        assertEquals("Fan Auto", text(screen, R.id.fanMode));
        assertEquals("68°", text(screen, R.id.heatPoint));
        assertEquals("76°", text(screen, R.id.coolPoint));
        // With no humidity flag in the room's settings, the humidity row stays hidden. The
        // humidity test below shows the opposite case.
        assertFalse(screen.findViewById(R.id.humidLayout).isShown());
    }

    @Test
    public void choosingAModeSetsIt() throws Exception {
        startHub();
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        assertEquals("Heat", text(screen, R.id.thermoMode));
        // Item 2 gives Cool. The hub then records mode 2, so here the list position and the hub's
        // mode number agree.
        choose(screen, R.id.thermoModeRow, 2);
        waitRead(screen);
        assertEquals(2, hub.thermostatMode());
        assertEquals("Cool", text(screen, R.id.thermoMode));
        // After the switch to cool, the cool point is read and shown.
        assertEquals("76°", text(screen, R.id.coolPoint));
    }

    @Test
    public void choosingAFanModeSetsIt() throws Exception {
        startHub();
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        // Item 1 of the fan choice is On, which the hub records as fan on.
        choose(screen, R.id.fanModeRow, 1);
        waitRead(screen);
        assertTrue(hub.fanOn());
        assertEquals("Fan On", text(screen, R.id.fanMode));
    }

    /** Raising the heat point and lowering the cool point; neither may come within 2° of the other. */
    @Test
    public void choosingSetPointsSetsThem() throws Exception {
        startHub("thermostat.mode=auto");
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        // The item index is the temperature minus the list's first value. Item 70 - 35 = 35 gives
        // 70°, as the next assertions confirm. The cool list starts at 37 in the same way.
        choose(screen, R.id.heatPointRow, 70 - 35);
        waitRead(screen);
        assertEquals(70.0, hub.heatPoint(), 0);
        assertEquals("70°", text(screen, R.id.heatPoint));
        choose(screen, R.id.coolPointRow, 74 - 37);
        waitRead(screen);
        assertEquals(74.0, hub.coolPoint(), 0);
        assertEquals("74°", text(screen, R.id.coolPoint));

        // Heat 73 is within 2° of cool 74, and cool 71 is within 2° of heat 70. So both choices
        // are rejected. The assertions follow at once, with no waitRead, and expect the earlier
        // values.
        choose(screen, R.id.heatPointRow, 73 - 35);
        choose(screen, R.id.coolPointRow, 71 - 37);
        assertEquals("70°", text(screen, R.id.heatPoint));
        assertEquals("74°", text(screen, R.id.coolPoint));
    }

    @Test
    public void refreshReadsAllAgain() throws Exception {
        startHub("thermostat.mode=auto");
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        // the thermostat is set at the device itself: cool mode, fan on
        for (String command : new String[] {"6B05", "6B07"}) {
            try (InputStream in = new URL("http://127.0.0.1:" + hub.port() + "/3?0262CCDD0E0F" + command + "=I=3").openStream()) {
                in.readAllBytes();
            }
        }
        // The screen does not pick up the change by itself; only the refresh below reads it.
        assertEquals("Auto", text(screen, R.id.thermoMode));
        shadowOf(screen).clickMenuItem(R.id.thermoRefresh);
        waitRead(screen);
        assertEquals("71°", text(screen, R.id.temperature));
        assertEquals("Cool", text(screen, R.id.thermoMode));
        assertEquals("Fan On", text(screen, R.id.fanMode));
        assertEquals("76°", text(screen, R.id.coolPoint));
    }

    /** In fan mode the fan runs: the screen shows it on and keeps it so. */
    @Test
    public void fanModeHasTheFanOn() throws Exception {
        startHub("thermostat.mode=fan");
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        assertEquals("Fan On", text(screen, R.id.fanMode));
        // The screen's fanMode field is checked as well as its text, so that later fan updates
        // start from On.
        assertEquals(FanMode.On, screen.fanMode);
    }

    /** In program-cool mode the one set point read is the cool point. */
    @Test
    public void programCoolModeShowsTheCoolPoint() throws Exception {
        startHub("thermostat.mode=program-cool");
        ThermostatActivity screen = openThermostat();
        waitRead(screen);
        assertEquals("76°", text(screen, R.id.coolPoint));
    }

    /** With the humidity flag set in the room's settings, the room's thermostat row shows humidity. */
    @Test
    public void humidityShownWithTheRoomsFlag() throws Exception {
        startHub();
        // The room settings for room 0 of the stored home. Item 2 of its list opens the thermostat
        // settings for a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardConfigRoom.class);
        WizardConfigRoom room = Robolectric.buildActivity(WizardConfigRoom.class,
                intent.putExtra("roomindex", 0).putExtra("sliid", homeId)).setup().get();
        shadowOf((ListView) room.findViewById(R.id.wz_configRoomView)).performItemClick(2);
        Intent thermoIntent = shadowOf(room).getNextStartedActivityForResult().intent;
        WizardConfigRoomThermostat thermo = Robolectric.buildActivity(WizardConfigRoomThermostat.class, thermoIntent).setup().get();
        ((EditText) thermo.findViewById(R.id.wz_thermoId)).setText("CCDD0E");
        ((CheckBox) thermo.findViewById(R.id.wz_thermoHumidity)).setChecked(true);
        shadowOf(thermo).clickMenuItem(R.id.menuItemDone);
        // Each activity here is built on its own, so the thermostat settings' result is handed
        // back to the room screen by hand before the room is saved.
        shadowOf(room).receiveResult(thermoIntent, shadowOf(thermo).getResultCode(), shadowOf(thermo).getResultIntent());
        shadowOf(room).clickMenuItem(R.id.menuItemSave);
        TestSupport.waitUntil("the room's save", room::isFinishing);

        RoomActivity roomScreen = TestSupport.openRow(TestSupport.openHome().get(), "Living Room", RoomActivity.class).get();
        ExpandableListView list = roomScreen.sceneList;
        // performItemClick takes a flat list position, so the group at arrowItemIndex is converted
        // through its packed position before the tap.
        shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(roomScreen.arrowItemIndex)));
        ThermostatActivity screen = TestSupport.next(roomScreen, ThermostatActivity.class);
        waitRead(screen);
        assertTrue(screen.findViewById(R.id.humidLayout).isShown());
        assertEquals("42%", text(screen, R.id.humidity));
    }

    /** A thermostat room whose thermostat has no id: the screen and its refresh say so. */
    @Test
    public void noValidIdShowsErrThermoID() throws Exception {
        // The house names thermostat 00.00.00. The error dialog is checked straight after opening,
        // with no waitRead.
        startHub("thermostat=00.00.00");
        ThermostatActivity screen = openThermostat();
        String error = screen.getString(R.string.errThermoID);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(error, shadowOf(dialog).getMessage().toString());
        // The first dialog is dismissed before the refresh, which ends with the same message. The
        // temperature keeps its placeholder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen).clickMenuItem(R.id.thermoRefresh);
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("--", text(screen, R.id.temperature));
    }
}
