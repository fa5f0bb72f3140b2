/*
 * Runs the app from its launcher screen on a local hub and web-service server and prints each
 * screen it reaches. The launcher activity is resolved from the manifest and started with
 * Robolectric. Then each activity that screen starts is built the same way, for at most five
 * screens. Each screen's title and the texts of its visible views go to standard output. Both
 * servers are stopped in a finally block even when a screen throws.
 */
package com.smarthome.smartlinc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HubStandIn;
import standin.WebServicesStandIn;

/**
 * Starts the app in its host, Robolectric, as a phone would: the application and the launcher
 * activity come from the manifest, with the hub and web-service stand-ins running. Prints each
 * screen it reaches (title and visible texts). Not part of the test suite: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HubStandIn hub = HubStandIn.start(0, null, null, null);
        WebServicesStandIn web = new WebServicesStandIn();
        // The web service lists hub 1A.2B.3C with both of its addresses on the HubStandIn's
        // loopback port, so whichever address the app picks reaches the same hub.
        web.addHub("1A.2B.3C", "127.0.0.1:" + hub.port(), "127.0.0.1:" + hub.port());
        web.start();
        try {
            System.out.println("hub stand-in on 127.0.0.1:" + hub.port());
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // Setting the class name gives the intent a component, which the loop reads for the
            // first screen just as it does for later ones.
            intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
            // The loop ends when a screen starts nothing (the intent turns null) or after five
            // screens, so screens that keep starting each other cannot run forever.
            for (int screen = 0; intent != null && screen < 5; screen++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
                print(activity.getWindow().getDecorView());
                // getNextStartedActivity consumes the intent, so each started screen is followed
                // only once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            web.stop();
            hub.stop();
        }
    }

    /**
     * A view that is not shown is skipped with its whole subtree. Any other view with text prints
     * as one indented line, and group children are visited depth first in child order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
