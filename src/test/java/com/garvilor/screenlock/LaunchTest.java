/*
 * Tests what the user sees first. The launcher intent is read from the manifest and its activity
 * is built. With nothing stored, it must be the pattern screen in setup mode, with the dial pad
 * shown and no forgot-password button.
 */
package com.garvilor.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, through the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensPatternSetupWithDialPad() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garvilor.screenlock");
        // The class comes from the resolved component, so the test follows whatever activity the
        // manifest names as launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof PatternViewScreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dial_pad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_forgot_password).getVisibility());
    }
}
