/*
 * Robolectric tests that drive RoomActivity the way a user reaches it: TestSupport imports the
 * HubStandIn home, opens HomeActivity once, then taps a room's row to start the room screen. Each
 * test starts its own hub, plus a WebcamStandIn when the room has a webcam, and the fields hub,
 * webcam, controller and home are shared between the helpers and the teardown. Scene rows are
 * found through ExpandableListView packed positions. Most checks poll with TestSupport.waitUntil,
 * because hub requests and webcam streaming finish off the main thread. The teardown pauses the
 * last opened room, waits for its stream task to end, and only then stops the servers.
 */
package com.smarthome.smartlinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.HubStandIn;
import standin.WebcamStandIn;

/** The room screen against the hub and webcam stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    private HubStandIn hub;
    private WebcamStandIn webcam;
    /**
     * Set by each openRoom call, so when a test opens a second room only the last controller is
     * paused by the teardown.
     */
    private ActivityController<RoomActivity> controller;
    /**
     * Imported and opened at most once per test; a later openRoom call taps a row on the same home
     * without importing again.
     */
    private HomeActivity home;

    @After
    public void stop() {
        // Pausing comes first, and the servers are stopped only after the room's VideoStreamTask
        // has never started or has reached FINISHED, so no stream task of this test is still
        // reading when the next test begins.
        if (controller != null) {
            RoomActivity room = controller.pause().get();
            TestSupport.waitUntil("the stream to stop", () -> room.videoStreamTask == null
                    || room.videoStreamTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        }
        if (hub != null) {
            hub.stop();
        }
        if (webcam != null) {
            webcam.stop();
        }
    }

    /**
     * The arguments are extra configuration lines such as scene.1.2.custom=tf or room.2.url=…;
     * with none, the tests see the house with Living Room and Kitchen.
     */
    private void startHub(String... lines) throws Exception {
        hub = TestSupport.startHub(lines);
    }

    /** From the homes list to the home (once), then a tap on the room's row. */
    private RoomActivity openRoom(String name) {
        // The import and the opening of HomeActivity happen only on the first call in a test.
        if (home == null) {
            TestSupport.importHome(hub);
            home = TestSupport.openHome().get();
        }
        controller = TestSupport.openRow(home, name, RoomActivity.class);
        return controller.get();
    }

    /** The shown row of a group (true) or of its controls (false). */
    private static View row(RoomActivity room, int group, boolean groupRow) {
        ExpandableListView list = room.sceneList;
        // A group row and the first child row get different packed positions; getFlatListPosition
        // maps either one to the list's flat index, or to -1 when a child's group is collapsed.
        long packed = groupRow ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, 0);
        // The flat index minus the first visible position is the index among the list's shown
        // children; getChildAt returns null when that index is out of range, which lets waits poll
        // until a row appears.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    /** A tap on a group's row: it opens the scene's controls, or after a swipe shows its delete button. */
    private static void tap(RoomActivity room, int group) {
        // The click goes through the shadow at the group's flat position, so the list's own
        // item-click handling runs.
        shadowOf(room.sceneList).performItemClick(room.sceneList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private static String status(RoomActivity room, int group) {
        View row = row(room, group, true);
        // An empty string instead of an exception while the row is not shown lets waitStatus keep
        // polling.
        return row == null ? "" : ((TextView) row.findViewById(R.id.sceneStatus)).getText().toString();
    }

    private static void waitStatus(RoomActivity room, int group, String expected) {
        TestSupport.waitUntil("status " + expected, () -> expected.equals(status(room, group)));
    }

    /** What a wall switch does: a direct command to the device, not through the app. */
    private void setLevelOutside(String id, int level) throws Exception {
        // The command goes straight to the hub's port, so the app learns of the change only when
        // it reads levels again.
        try (Socket socket = new Socket("127.0.0.1", hub.port())) {
            OutputStream out = socket.getOutputStream();
            // The id loses its dots ("AA.BB.02" becomes "AABB02") and the level is written as two
            // uppercase hex digits (0x80 becomes "80").
            out.write(String.format("POST 3?0262%s0F11%02X=I=3 HTTP/1.0\r\n\r\n", id.replace(".", ""), level).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // Reading one byte blocks until the hub answers, so the level is set on the hub before
            // the method returns.
            socket.getInputStream().read();
        }
    }

    private static void hold(View button) {
        long now = SystemClock.uptimeMillis();
        // Both events hit the same point inside the button; the up event's timestamp is 500 ms
        // after the down event, and no looper time passes between them.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void opensARoomWithTheHubsLevelsAndRefreshRereadsThemAll() throws Exception {
        startHub();
        RoomActivity room = openRoom("Living Room");
        assertEquals("Living Room", room.getTitle().toString());
        waitStatus(room, 0, "On");
        waitStatus(room, 1, "Off");
        // Two scenes and the add row, which sits at index 2.
        assertEquals(3, room.adapter.getGroupCount());
        assertEquals("Add Device / Scene", room.adapter.getScene(2).getName());

        // 0x80 is 128 of 255, which the row shows as 50% once the level is read again.
        setLevelOutside("AA.BB.02", 0x80);
        // A resume re-reads only levels older than three minutes.
        controller.pause().resume();
        assertEquals("Off", room.adapter.getScene(1).status);
        // The refresh item re-reads every level whatever its age, so scene 1 picks up the outside
        // change while scene 0 stays On.
        room.onOptionsItemSelected(new RoboMenuItem(R.id.rmiRefresh));
        waitStatus(room, 1, "50%");
        assertEquals("On", status(room, 0));
    }

    @Test
    public void onOffBrightAndDimChangeTheLevelAndTheRowFollows() throws Exception {
        // The ceiling scene has a custom on-level (its flags are the second pair of the hub's string).
        startHub("scene.1.2.custom=tf", "device.AA.BB.02.preset=100");
        // Every media source gets a 100 ms duration, which lets the tap sound's MediaPlayer
        // prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ((SmartLincApplication) RuntimeEnvironment.getApplication()).setSoundEnabled(true);
        RoomActivity room = openRoom("Living Room");
        waitStatus(room, 1, "Off");
        tap(room, 1);
        // The tap expands group 1, and its control row exists only once the list lays it out.
        TestSupport.waitUntil("the controls", () -> row(room, 1, false) != null);

        row(room, 1, false).findViewById(R.id.controlOn).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(room.tapSound).getState());
        // On goes to the preset level 100 rather than full: 100 of 255 is 39.2, shown as 39%.
        waitStatus(room, 1, "39%");
        assertEquals(100, hub.deviceLevel("AA.BB.02"));

        // Holding Bright raises the level from 100 to 164, which is 64.3% of 255, shown as 64%.
        hold(row(room, 1, false).findViewById(R.id.controlBright));
        waitStatus(room, 1, "64%");
        assertEquals(164, hub.deviceLevel("AA.BB.02"));

        // Holding Dim brings the level back down, and the row shows 39% again.
        hold(row(room, 1, false).findViewById(R.id.controlDim));
        waitStatus(room, 1, "39%");

        row(room, 1, false).findViewById(R.id.controlOff).performClick();
        waitStatus(room, 1, "Off");
        assertEquals(0, hub.deviceLevel("AA.BB.02"));
    }

    private static BitmapDrawable image(RoomActivity room) {
        // Null while the image view is hidden, as in the HTML header mode, so waits on a frame
        // stay false until the image view shows.
        return room.webcamImage.getVisibility() == View.VISIBLE ? (BitmapDrawable) room.webcamImage.getDrawable() : null;
    }

    /** The Kitchen, whose webcam serves an MJPEG stream, once its first frame shows. */
    private RoomActivity kitchenWithStream() throws Exception {
        // The webcam server is started with frameMillis set to 50, and its address is read back
        // through url(), so nothing depends on a fixed port.
        webcam = new WebcamStandIn().start(0).frameMillis(50);
        startHub("room.2.url=" + webcam.url(WebcamStandIn.MJPEG));
        RoomActivity room = openRoom("Kitchen");
        TestSupport.waitUntil("a frame", () -> image(room) != null && image(room).getBitmap() != null);
        return room;
    }

    @Test
    public void theWebcamHeaderShowsTheStreamsFrames() throws Exception {
        RoomActivity room = kitchenWithStream();
        Bitmap first = image(room).getBitmap();
        // A different Bitmap object means a newly decoded frame has replaced the first.
        TestSupport.waitUntil("the next frame", () -> image(room).getBitmap() != first);
        assertTrue(first.getWidth() > 0);
        assertEquals(View.GONE, room.webcamProgress.getVisibility());
        // The scenes still answer while the stream runs.
        tap(room, 0);
        TestSupport.waitUntil("the controls", () -> row(room, 0, false) != null);
        row(room, 0, false).findViewById(R.id.controlOn).performClick();
        TestSupport.waitUntil("the light on", () -> hub.deviceLevel("AA.BB.03") == 255);
    }

    @Test
    public void theWebcamHeaderShowsThePageAndTheJpegAfterTheLogin() throws Exception {
        webcam = new WebcamStandIn().start(0);
        startHub("room.1.url=" + webcam.url(WebcamStandIn.HTML), "room.2.url=" + webcam.url(WebcamStandIn.JPEG));
        RoomActivity page = openRoom("Living Room");
        // In HTML mode the header loads the page's address into the WebView instead of decoding
        // images.
        TestSupport.waitUntil("the page", () -> webcam.url(WebcamStandIn.HTML).equals(shadowOf(page.webcamHtml).getLastLoadedUrl()));
        assertTrue(shadowOf(page.webcamHtml).getWebViewClient() instanceof RoomWebViewClient);
        // The first room is paused before the second one opens, so its header stops first.
        controller.pause();

        // From here on the webcam asks for credentials, so the Kitchen's JPEG fetch brings up a
        // LoginDialog.
        webcam.login("cam", "secret");
        RoomActivity room = openRoom("Kitchen");
        TestSupport.waitUntil("the login", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        // No webcam user is stored, so the login offers the default one.
        assertEquals("admin", login.userField.getText().toString());
        login.userField.setText("cam");
        login.passwordField.setText("secret");
        login.okButton.performClick();
        TestSupport.waitUntil("the image", () -> image(room) != null && image(room).getBitmap() != null);
        assertTrue(image(room).getBitmap().getWidth() > 0);
        // The refresh menu fetches the next image.
        int fetched = webcam.requests(WebcamStandIn.JPEG);
        room.onOptionsItemSelected(new RoboMenuItem(R.id.rmiRefresh));
        TestSupport.waitUntil("the next image", () -> webcam.requests(WebcamStandIn.JPEG) > fetched);
    }

    @Test
    public void aRemovedSceneIsGoneFromTheHubTheListAndTheDatabase() throws Exception {
        startHub();
        RoomActivity room = openRoom("Living Room");
        waitStatus(room, 1, "Off");
        long now = SystemClock.uptimeMillis();
        // A left-to-right swipe from x=10 to x=300 over 100 ms puts the list in delete mode, so
        // the next tap on group 1 reveals the row's delete button instead of opening its controls.
        room.sceneList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        room.sceneList.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 5, 0));
        tap(room, 1);
        View delete = row(room, 1, true).findViewById(R.id.deleteScene);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's negative button is the one that carries out the removal.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The group count drops from 3 to 2 and Floor Lamp stays first, so the Ceiling scene,
        // number 2, is the one that went.
        TestSupport.waitUntil("the removal", () -> room.adapter.getGroupCount() == 2);
        assertEquals("Floor Lamp", room.adapter.getScene(0).getName());
        // On the hub only scene 2 of room 0 is disabled; scene 1 keeps its state.
        assertFalse(hub.sceneEnabled(0, 2));
        assertTrue(hub.sceneEnabled(0, 1));

        // The home is read back from the database, which must match the hub and the list.
        SmartLinc stored = TestSupport.storedHome(room.smartLinc.getInsteonId());
        assertNull(stored.findRoom(0).findScene(2));
        assertEquals("Floor Lamp", stored.findRoom(0).findScene(1).getName());
    }

    @Test
    public void aRoomIndexWithNoRoomClosesTheScreen() throws Exception {
        startHub();
        TestSupport.importHome(hub);
        home = TestSupport.openHome().get();
        // The house has no room at index 9, so setup's onCreate must end in finish.
        Intent intent = new Intent(home, RoomActivity.class).putExtra("roomindex", 9).putExtra("sliid", home.homeId);
        assertTrue(Robolectric.buildActivity(RoomActivity.class, intent).setup().get().isFinishing());
    }

    /** A tap on the playing stream opens it again, and the new stream's frames show. */
    @Test
    public void aTapOnThePlayingWebcamReconnectsIt() throws Exception {
        RoomActivity room = kitchenWithStream();
        // A click on the shown image starts a new stream connection to the same webcam.
        room.webcamImage.performClick();
        TestSupport.waitUntil("the new stream", () -> webcam.requests(WebcamStandIn.MJPEG) == 3);
        Bitmap shown = image(room).getBitmap();
        TestSupport.waitUntil("its frames", () -> image(room).getBitmap() != shown);
    }

    /** Thirty taps in a row: each ends the stream task before it, and the last stream's frames show. */
    @Test
    public void tapsInARowLeaveOneStreamTaskRunning() throws Exception {
        RoomActivity room = kitchenWithStream();
        List<VideoStreamTask> replaced = new ArrayList<>();
        for (int tap = 0; tap < 30; tap++) {
            // The task that the coming tap should replace is recorded before the tap.
            replaced.add(room.videoStreamTask);
            room.webcamImage.performClick();
            // Idling the main looper after each tap runs the tap's posted work before the next
            // tap, so each replacement happens in turn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each of the 30 replaced tasks must reach FINISHED, and only the current one is left
        // running below.
        TestSupport.waitUntil("the replaced tasks' end", () -> replaced.stream().allMatch(task -> task.getStatus() == AsyncTask.Status.FINISHED));
        Bitmap shown = image(room).getBitmap();
        TestSupport.waitUntil("the last stream's frames", () -> image(room).getBitmap() != shown);
        assertEquals(AsyncTask.Status.RUNNING, room.videoStreamTask.getStatus());
    }

    /** When the camera's stream ends, its reader ends too, and a tap that finds no camera starts none. */
    @Test
    public void aStreamThatEndsLeavesNoReaderRunning() throws Exception {
        RoomActivity room = kitchenWithStream();
        // streamThread is a private field of MjpegStream, read by reflection to watch the reader
        // thread the connection started.
        java.lang.reflect.Field field = MjpegStream.class.getDeclaredField("streamThread");
        field.setAccessible(true);
        Thread reader = (Thread) field.get(room.connection);
        webcam.stop();
        // The field is cleared so the teardown does not stop the webcam a second time.
        webcam = null;
        TestSupport.waitUntil("the reader's end", () -> reader.getState() == Thread.State.TERMINATED);
        MjpegStream stream = (MjpegStream) room.connection;
        // With the camera gone, the tap's reconnect fails: running turns false, and streamThread
        // still holds the old, ended reader, so no new reader was started.
        room.webcamImage.performClick();
        TestSupport.waitUntil("the failed reconnect", () -> !stream.running);
        assertEquals(reader, field.get(stream));
    }
}
