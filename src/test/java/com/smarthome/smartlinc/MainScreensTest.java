package com.smarthome.smartlinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HubStandIn;

/** The start screen, the settings and the about screen (J1, J24, J25, J29). */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private HubStandIn hub;

    @Before
    public void startHub() throws Exception {
        hub = HubStandIn.start(0, null, null, null);
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen with the stored homes, and the next screen it starts. */
    private static MainActivity main() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Opens the screen the activity starts next, from the intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    @Test
    public void noHomesOpensTheWizardWithItsTwoButtons() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Wizard wizard = next(main, Wizard.class);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.addNew).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.addExisting).getVisibility());
        wizard.findViewById(R.id.addNew).performClick();
        assertEquals(WizardChecklist.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedHomesAreListedAndATapOpensTheHome() {
        String id = TestSupport.importHome(hub);
        MainActivity main = main();
        ListView list = main.findViewById(R.id.smartlincList);
        shadowOf(list).populateItems();
        int row = shadowOf(list).findIndexOfItemContainingText(hub.houseName());
        assertTrue(row >= 0);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(id, home.getStringExtra("iid"));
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
        assertTrue(shadowOf(list).findIndexOfItemContainingText(settings.getString(R.string.enableSound)) > row);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent info = shadowOf(settings).getNextStartedActivity();
        assertEquals(SmartLincInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(id, info.getStringExtra("iid"));
    }

    @Test
    public void soundSettingIsStoredAndReadBackOnStart() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        ListView list = settings.findViewById(R.id.listSmartLincs);
        shadowOf(list).populateItems();
        CheckBox sound = null;
        for (int i = 0; i < list.getChildCount() && sound == null; i++) {
            sound = list.getChildAt(i).findViewById(R.id.enableSetting);
        }
        assertNotNull("sound checkbox", sound);
        sound.performClick();
        assertEquals(1, SmartLincApplication.getDatabase().getSettingFlags() & 1);
        SmartLincApplication app = (SmartLincApplication) RuntimeEnvironment.getApplication();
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
        assertTrue(shadowOf(list).findIndexOfItemContainingText("1.0 build 1") >= 0);
        assertTrue(shadowOf(list).findIndexOfItemContainingText(Build.MODEL) >= 0);
        shadowOf(about).clickMenuItem(R.id.amiEmail);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("House: " + hub.houseName()) && text.contains("INSTEON ID: " + id)
                && text.contains("Local IP: 127.0.0.1") && text.contains("Local Port: " + hub.port()));
    }
}
