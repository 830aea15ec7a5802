/*
 * Builds every activity the app's package reports to the package manager, by its class name, and
 * checks each one gets a decor view after a full start. A missing class or an error in layout
 * inflation fails the test. The paused choreographer is set once before the loop and holds for
 * every activity built in it.
 */
package com.prideria.keyboard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every activity that the manifest registers opens with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyManifestActivityOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.prideria.keyboard", PackageManager.GET_ACTIVITIES).activities;
        // At least 14 must be found, so a lookup that returns too few activities fails here rather
        // than passing through a short or empty loop.
        assertTrue(activities.length >= 14);
        // The help's animations repeat forever: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        for (ActivityInfo info : activities) {
            // Class.forName throws ClassNotFoundException for a registered name with no class, and
            // the method's throws clause turns that into a failure.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // Robolectric's setup() runs create, start, postCreate, resume and visible, so layout
            // inflation and resource lookups happen here.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            assertNotNull(info.name, c.get().getWindow().getDecorView());
            // Each activity is torn down before the next is built.
            c.pause().stop().destroy();
        }
    }
}
