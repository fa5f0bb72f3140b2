/*
 * Robolectric tests for the scene editor WizardConfigScene, the link and unlink screens it opens,
 * the scene removal in the scenes list, and SceneParser's reading of hub pages. A fresh HubStandIn
 * runs for each test. openRoom imports the home and opens Living Room, and openEditor opens the
 * editor in add mode (type 0) or for scene number type, waiting until the hub's settings are read.
 * Screens are chained with TestSupport.nextScreen, and returnResult passes a result back by
 * pausing the parent, calling its onActivityResult and resuming it, the order Android uses. Link
 * screens react to hub.press and to looper time, including a four-minute timeout.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.HubStandIn;

/** The scene editor against the hub stand-in's Living Room (room 0: Floor Lamp, Ceiling). */
@RunWith(RobolectricTestRunner.class)
public class SceneEditorTest {
    private HubStandIn hub;

    @Before
    public void startHub() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /** From the homes list to the home, then a tap on its first room. */
    private RoomActivity openRoom() {
        TestSupport.importHome(hub);
        return TestSupport.openRow(TestSupport.openHome().get(), "Living Room", RoomActivity.class).get();
    }

    /** The editor opened from the room's add row, or by a long press on the room's scene of that type, with the hub's settings read. */
    private static ActivityController<WizardConfigScene> openEditor(RoomActivity room, int type) {
        if (type == 0) {
            // Add mode clicks the list at addItemIndex + 1.
            room.sceneList.performItemClick(null, room.addItemIndex + 1, 0);
        } else {
            // In edit mode the long-click position is the type, so type 1 edits Floor Lamp and
            // type 2 edits Ceiling.
            room.sceneList.getOnItemLongClickListener().onItemLongClick(room.sceneList, null, type, 0);
        }
        ActivityController<WizardConfigScene> editor = nextScreen(room, WizardConfigScene.class);
        // gotLatest turns true once the scene's settings have been read from the hub, so the
        // checks that follow see the hub's values and not the room's cached ones.
        TestSupport.waitUntil("the scene's settings", () -> editor.get().gotLatest);
        return editor;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void pickTime(WizardConfigScene editor, int button, int hour, int minute) {
        // The button opens the editor's time picker, and the positive button confirms the picked
        // time.
        click(editor, button);
        editor.timePicker.updateTime(hour, minute);
        editor.timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Saves and waits until the editor is closed (saved) or shows an error. */
    private static void save(WizardConfigScene editor) {
        shadowOf(editor).clickMenuItem(R.id.menuItemSave);
        TestSupport.waitUntil("the save", () -> editor.isFinishing() || editor.errorDialog != null);
    }

    /** The link screens' countdown has started once their commands reached the hub. */
    private static void waitCountdown(Activity screen) {
        TestSupport.waitUntil("linking mode", () -> {
            // Each poll moves the main looper's clock by one second, so the countdown can tick
            // without the test waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !text(screen, R.id.countdown).equals("4:00");
        });
    }

    /** The finished screen's result reaches the screen that started it, which then resumes. */
    private static void returnResult(Activity from, ActivityController<?> to) {
        to.pause();
        // onActivityResult is protected, so it is called by reflection with request code 0 and the
        // finished screen's result code and intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, to.get(), "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, shadowOf(from).getResultCode()), ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()));
        to.resume();
    }

    @Test
    public void addsASceneWithItsControlsTimersDaysAndStatusDevice() {
        RoomActivity room = openRoom();
        WizardConfigScene editor = openEditor(room, 0).get();
        assertEquals(editor.getString(R.string.addscene), editor.getTitle());
        ((EditText) editor.findViewById(R.id.sceneName)).setText("Night Light");
        // Dim control, an on time of 07:15, a sunset off time, Saturday toggled and a status
        // device.
        click(editor, R.id.ctrlDim);
        click(editor, R.id.onTimerDisplay);
        pickTime(editor, R.id.buttOnTime, 7, 15);
        click(editor, R.id.offTimerDisplay);
        click(editor, R.id.buttOffSunset);
        click(editor, R.id.buttSat);
        click(editor, R.id.enableStatus);
        ((EditText) editor.findViewById(R.id.statusIID)).setText("AABB07");
        save(editor);
        assertNull(editor.errorDialog);
        // The expected line starts with the name and the 07:15 on time and carries the status id
        // as AABB07, without dots.
        assertEquals("Night Light=2=t=07:15=ff=00:00=ft=t=t=t=t=t=t=f=t=t=t=f=AABB07=t=t21", hub.sceneLine(0, 3));
        // The room model gets the new scene as number 3, the first free after scenes 1 and 2.
        assertEquals("Night Light", room.room.findScene(3).getName());
    }

    @Test
    public void editorShowsTheHubsSettings() throws Exception {
        RoomActivity room = openRoom();
        // The Ceiling scene (Mon-Fri, status device AA.BB.02) is changed on the hub's own page.
        URL url = new URL("http://127.0.0.1:" + hub.port() + "/2?S2=Ceiling%20Lights=2=t=00:00=ff=00:00=ff=t=t=t=t=t=t=t=t=t=t=t=AABB05=t=t21");
        HttpURLConnection post = (HttpURLConnection) url.openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.flush();
        }
        // An empty body is written and closed so the POST is sent before the response code is
        // read.
        assertEquals(200, post.getResponseCode());
        WizardConfigScene editor = openEditor(room, 2).get();
        assertEquals(editor.getString(R.string.editscene), editor.getTitle());
        assertEquals("Ceiling Lights", text(editor, R.id.sceneName));
        // Saturday and Sunday come out selected, the status id is shown with dots and the off time
        // reads as sunset.
        assertTrue(editor.findViewById(R.id.buttSat).isSelected() && editor.findViewById(R.id.buttSun).isSelected());
        assertEquals("AA.BB.05", text(editor, R.id.statusIID));
        assertTrue(((CheckBox) editor.findViewById(R.id.enableStatus)).isChecked());
        assertEquals(editor.getString(R.string.sunset), text(editor, R.id.offTime));
    }

    @Test
    public void linkTakesTheDeviceTheHubReportsAndTimesOutWithoutOne() {
        ActivityController<WizardConfigScene> editorScreen = openEditor(openRoom(), 1);
        WizardConfigScene editor = editorScreen.get();
        // The press is made before the link screen opens, so the hub already reports AA.BB.07 when
        // the screen asks.
        hub.press("AA.BB.07");
        click(editor, R.id.add_button);
        WizardConfigSceneLink link = nextScreen(editor, WizardConfigSceneLink.class).get();
        // Result code 1 is the single-device link result.
        TestSupport.waitUntil("the linked device", () -> shadowOf(link).getResultCode() == 1);
        returnResult(link, editorScreen);
        assertEquals("AA.BB.07", text(editor, R.id.statusIID));
        assertTrue(((CheckBox) editor.findViewById(R.id.enableStatus)).isChecked());

        click(editor, R.id.add_button);
        ActivityController<WizardConfigSceneLink> waiting = nextScreen(editor, WizardConfigSceneLink.class);
        waitCountdown(waiting.get());
        // With no device pressed, four minutes of looper time run the countdown out and show the
        // timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        AlertDialog timeout = waiting.get().errorDialog;
        assertTrue(timeout.isShowing());
        assertEquals(editor.getString(R.string.timedout), shadowOf(timeout).getTitle().toString());
        // Pausing the link screen stops it before the test ends.
        waiting.pause();
    }

    @Test
    public void multiLinkCollectsTwoDevicesAndOneIsChosen() {
        ActivityController<WizardConfigScene> editorScreen = openEditor(openRoom(), 1);
        WizardConfigScene editor = editorScreen.get();
        click(editor, R.id.add_button);
        ActivityController<WizardConfigSceneLink> link = nextScreen(editor, WizardConfigSceneLink.class);
        waitCountdown(link.get());
        link.get().findViewById(R.id.multiLink).performClick();
        // The link screen is paused because the multi-link screen is started from it.
        link.pause();
        WizardConfigSceneMultiLink multi = nextScreen(link.get(), WizardConfigSceneMultiLink.class).get();
        waitCountdown(multi);
        hub.press("AA.BB.08");
        // Each press adds one id to linkedIds.
        TestSupport.waitUntil("the first device", () -> multi.linkedIds.size() == 1);
        hub.press("AA.BB.09");
        TestSupport.waitUntil("the second device", () -> multi.linkedIds.size() == 2);
        shadowOf(multi).clickMenuItem(R.id.menuItemDone);
        // Item 1 of the choice is the second device, AA.BB.09; the multi-link screen then ends
        // with result code 2.
        shadowOf(multi.choiceDialog).clickOnItem(1);
        assertEquals(2, shadowOf(multi).getResultCode());
        returnResult(multi, link);
        returnResult(link.get(), editorScreen);
        assertEquals("AA.BB.09", text(editor, R.id.statusIID));
    }

    @Test
    public void unlinkKeepsAnotherStatusDeviceMultiUnlinkClearsTheMatchedOne() {
        ActivityController<WizardConfigScene> editorScreen = openEditor(openRoom(), 1);
        WizardConfigScene editor = editorScreen.get();
        // Scene 1's status device is AA.BB.01.
        assertEquals("AA.BB.01", text(editor, R.id.statusIID));
        hub.press("AA.BB.06");
        click(editor, R.id.remove_button);
        WizardConfigSceneUnlink unlink = nextScreen(editor, WizardConfigSceneUnlink.class).get();
        TestSupport.waitUntil("the unlinked device", () -> shadowOf(unlink).getResultCode() == Activity.RESULT_OK);
        // The unlinked id comes back without dots, and since it is not the status device the
        // editor keeps AA.BB.01.
        assertEquals("AABB06", shadowOf(unlink).getResultIntent().getStringExtra("did"));
        returnResult(unlink, editorScreen);
        assertEquals("AA.BB.01", text(editor, R.id.statusIID));

        click(editor, R.id.remove_button);
        ActivityController<WizardConfigSceneUnlink> single = nextScreen(editor, WizardConfigSceneUnlink.class);
        waitCountdown(single.get());
        single.get().findViewById(R.id.multiUnlink).performClick();
        single.pause();
        WizardConfigSceneMultiUnlink multi = nextScreen(single.get(), WizardConfigSceneMultiUnlink.class).get();
        waitCountdown(multi);
        hub.press("AA.BB.01");
        // Pressing the scene's own status device in multi-unlink counts one device, and after the
        // results pass back the status field is cleared and its box unchecked.
        TestSupport.waitUntil("the unlinked devices", () -> multi.count == 1);
        shadowOf(multi).clickMenuItem(R.id.menuItemDone);
        assertTrue(multi.isFinishing());
        returnResult(multi, single);
        returnResult(single.get(), editorScreen);
        assertEquals("", text(editor, R.id.statusIID));
        assertFalse(((CheckBox) editor.findViewById(R.id.enableStatus)).isChecked());
    }

    @Test
    public void scenesListRemovesASceneOnTheHubAndInTheDatabase() {
        String id = TestSupport.importHome(hub);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen MainActivity starts on its own is taken and dropped, so the next started
        // activity read below is the one the settings item opens.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.mmiSettings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf((ListView) settings.findViewById(R.id.listSmartLincs)).performItemClick(1);
        SmartLincInfoActivity info = nextScreen(settings, SmartLincInfoActivity.class).get();
        int row = 0;
        // The scenes list is reached through the details row of view type 2 whose value is "5".
        while (info.adapter.getItemViewType(row) != 2 || !info.adapter.getPair(row).getValue().equals("5")) {
            row++;
        }
        shadowOf((ListView) info.findViewById(R.id.detailsView)).performItemClick(row);
        WizardConfigScenes scenes = nextScreen(info, WizardConfigScenes.class).get();
        ListView list = scenes.findViewById(R.id.wz_configRooms);
        assertEquals("Living Room - Ceiling", scenes.adapter.getItem(1) == null ? null : ((SceneSlot) scenes.adapter.getItem(1)).name);
        long now = SystemClock.uptimeMillis();
        // A left-to-right swipe from x=10 to x=300 on the list, then a tap on row 1, reveals the
        // button that removes that scene.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 10, 0));
        shadowOf(list).performItemClick(1);
        scenes.button.performClick();
        // The negative button of the confirmation carries out the removal.
        scenes.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The list drops from three rows to two.
        TestSupport.waitUntil("the removal", () -> scenes.adapter.getCount() == 2);
        // The hub stores "-" as the removed scene's name.
        assertEquals("-", hub.sceneName(0, 2));
        SmartLinc stored = TestSupport.storedHome(id);
        assertNotNull(stored);
        assertNull(stored.findRoom(0).findScene(2));
        assertEquals("Floor Lamp", stored.findRoom(0).findScene(1).getName());
    }

    @Test
    public void equalOnAndOffTimesAreRefusedUntouchedTimersAreNot() {
        RoomActivity room = openRoom();
        WizardConfigScene editor = openEditor(room, 0).get();
        ((EditText) editor.findViewById(R.id.sceneName)).setText("Porch");
        pickTime(editor, R.id.buttOnTime, 19, 0);
        pickTime(editor, R.id.buttOffTime, 19, 0);
        save(editor);
        // The same picked time for on and off is refused with errSameTimers; the editor stays open
        // and the hub's slot 3 stays empty.
        assertEquals(editor.getString(R.string.errSameTimers), shadowOf(editor.errorDialog).getMessage().toString());
        assertFalse(editor.isFinishing());
        assertEquals("", hub.sceneName(0, 3));

        WizardConfigScene fresh = openEditor(room, 0).get();
        ((EditText) fresh.findViewById(R.id.sceneName)).setText("Porch");
        // The timers are left untouched, both at 00:00, and the save still goes through.
        save(fresh);
        assertNull(fresh.errorDialog);
        // the refused scene was not kept in the room, so the new one takes its slot
        assertTrue(hub.sceneLine(0, 3).startsWith("Porch=2=t=00:00=ff=00:00=ff="));
    }

    @Test
    public void hubPagesWithMissingEntriesAreReadWithoutThem() {
        SmartLinc home = new SmartLinc(null);
        // Room 1 is enabled but has no name entry.
        assertTrue(SceneParser.parseItems(home, "MA[0] = \"Den\";\nRCA[0] = \"true\";\nRCA[1] = \"true\";\n"));
        // One room results, since room 1 has no name entry.
        assertEquals(1, home.getRooms().size());
        // A short enabled string enables all 16 scenes, though only the first has a name entry.
        assertTrue(SceneParser.applySceneConfig(home, "MA[0] = \"Lamp\";\nMA[17] = \"t\";\n", 0));
        assertEquals("Lamp", home.findRoom(0).findScene(1).getName());
        // Only one Scene object is created, since only the first scene has a name entry.
        assertEquals(1, home.findRoom(0).scenes.size());
        // The end marker is missing.
        assertEquals("", SceneParser.extractBetween("var HA;\nHA[3] = \"Den", "HA[3] = \"", "\";"));
    }
}
