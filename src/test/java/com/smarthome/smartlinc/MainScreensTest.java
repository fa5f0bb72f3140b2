/*
 * Drives the start screen, Settings and About with Robolectric against a HubStandIn that startHub
 * starts before every test and stopHub stops after it. Homes are stored through
 * TestSupport.importHome; then the screens are built and their lists populated, so rows can be
 * found by text and clicked. Started activities are read from each activity shadow's queue, which
 * main and back clear first, so only intents caused by the test remain. The sound test also runs
 * the application's onCreate again to show the stored setting flag is read back.
 */
package com.smarthome.smartlinc;

import static com.smarthome.smartlinc.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HubStandIn;

/** The start screen, the settings and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Started fresh for each test; a test that needs a second hub starts and stops it itself.
     */
    private HubStandIn hub;

    @Before
    public void startHub() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    /**
     * setup() takes the activity to resumed, so its lists are built when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen with the stored homes; a screen it starts by itself is dropped. */
    private static MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Clearing the queue makes the first getNextStartedActivity in a test return an intent
        // that the test itself caused.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Back from the screens started over the homes list (what they started is dropped): the list
     * is stopped, then shown again.
     */
    private static void back(ActivityController<MainActivity> main) {
        shadowOf(main.get()).clearNextStartedActivities();
        // The full cycle, not only a resume, is what the main screen goes through when screens
        // started over it finish.
        main.pause().stop().restart().start().resume();
    }

    /** The homes list's row that shows the text. */
    private static int row(MainActivity main, String text) {
        ListView list = main.findViewById(R.id.smartlincList);
        shadowOf(list).populateItems();
        // The index is -1 when no row shows the text.
        return shadowOf(list).findIndexOfItemContainingText(text);
    }

    @Test
    public void homesAddedThroughTheWizardAreListedOnReturnAndEachOpensItsOwnHome() throws Exception {
        // Built with no homes stored; next checks that it starts the Wizard.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        next(main.get(), Wizard.class);
        // Storing the home takes the place of finishing that wizard; back then returns to the
        // list.
        String first = TestSupport.importHome(hub);
        back(main);
        // Once a home exists, coming back must not start the wizard again.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(row(main.get(), hub.houseName()) >= 0);

        HubStandIn second = TestSupport.startHub("id=4D.5E.6F", "name=Second Home");
        try {
            shadowOf(main.get()).clickMenuItem(R.id.mmiSettings);
            SettingsActivity settings = next(main.get(), SettingsActivity.class);
            // The second home comes through Settings' add item, which must also start the Wizard.
            shadowOf(settings).clickMenuItem(R.id.smiAdd);
            next(settings, Wizard.class);
            String secondId = TestSupport.importHome(second);
            back(main);
            ListView list = main.get().findViewById(R.id.smartlincList);
            // Parallel arrays: clicking the row with names[i] must start a screen whose iid extra
            // is ids[i], so each row opens its own home and not the first one.
            String[] ids = {first, secondId};
            String[] names = {hub.houseName(), second.houseName()};
            for (int i = 0; i < 2; i++) {
                int row = row(main.get(), names[i]);
                assertTrue(names[i], row >= 0);
                list.performItemClick(list.getChildAt(row), row, row);
                assertEquals(ids[i], shadowOf(main.get()).getNextStartedActivity().getStringExtra("iid"));
            }
        } finally {
            second.stop();
        }
    }

    @Test
    public void settingsListHomesAndSound() {
        String id = TestSupport.importHome(hub);
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.mmiSettings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        ListView list = settings.findViewById(R.id.listSmartLincs);
        shadowOf(list).populateItems();
        int row = shadowOf(list).findIndexOfItemContainingText(hub.houseName());
        assertTrue(row >= 0);
        // The sound row must come after the home's row.
        assertTrue(shadowOf(list).findIndexOfItemContainingText(settings.getString(R.string.enableSound)) > row);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent info = shadowOf(settings).getNextStartedActivity();
        assertEquals(SmartLincInfoActivity.class.getName(), info.getComponent().getClassName());
        // The details screen receives the home's id as its iid extra.
        assertEquals(id, info.getStringExtra("iid"));
    }

    @Test
    public void soundSettingIsStoredAndReadBackOnStart() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        ListView list = settings.findViewById(R.id.listSmartLincs);
        shadowOf(list).populateItems();
        CheckBox sound = null;
        // Stops at the first row that has an enableSetting child; if no row has one, sound stays
        // null and the assertion fails.
        for (int i = 0; i < list.getChildCount() && sound == null; i++) {
            sound = list.getChildAt(i).findViewById(R.id.enableSetting);
        }
        assertNotNull("sound checkbox", sound);
        sound.performClick();
        // After the click, bit 0 of the stored setting flags is set.
        assertEquals(1, SmartLincApplication.getDatabase().getSettingFlags() & 1);
        SmartLincApplication app = (SmartLincApplication) RuntimeEnvironment.getApplication();
        // Running onCreate again makes the app read the flags anew; the second click clears the
        // bit, and onCreate must then report sound off.
        app.onCreate();
        assertTrue(app.isSoundEnabled());
        sound.performClick();
        app.onCreate();
        assertEquals(false, app.isSoundEnabled());
    }

    @Test
    public void aboutListsVersionAndDeviceAndMailsEachHome() {
        String id = TestSupport.importHome(hub);
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.mmiAbout);
        AboutActivity about = next(main, AboutActivity.class);
        ListView list = about.findViewById(R.id.aboutList);
        shadowOf(list).populateItems();
        // The version is matched as the About list shows it, together with the device model.
        assertTrue(shadowOf(list).findIndexOfItemContainingText("1.0 build 1") >= 0);
        assertTrue(shadowOf(list).findIndexOfItemContainingText(Build.MODEL) >= 0);
        shadowOf(about).clickMenuItem(R.id.amiEmail);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The started intent is a chooser, and the mail intent is carried in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must name the stored home's house, id, local IP and port.
        assertTrue(text, text.contains("House: " + hub.houseName()) && text.contains("INSTEON ID: " + id)
                && text.contains("Local IP: 127.0.0.1") && text.contains("Local Port: " + hub.port()));
    }

    @Test
    public void detailsOfAHomeWithNoStoredRowOpenNothing() {
        // The iid names a home that was never stored, so the details screen has no row in the
        // database to work from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartLincInfoActivity.class).putExtra("iid", "4D5E6F");
        SmartLincInfoActivity info = start(SmartLincInfoActivity.class, intent);
        ListView list = info.findViewById(R.id.detailsView);
        shadowOf(list).populateItems();
        for (int text : new int[] {R.string.getLatest, R.string.editHouseName}) {
            int row = shadowOf(list).findIndexOfItemContainingText(info.getString(text));
            list.performItemClick(list.getChildAt(row), row, row);
            // Neither the Get Latest row nor the Edit House Name row may start a screen for such a
            // home.
            assertNull(shadowOf(info).getNextStartedActivity());
        }
    }
}
