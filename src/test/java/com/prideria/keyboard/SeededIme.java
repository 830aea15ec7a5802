package com.prideria.keyboard;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prideria.keyboard.provider.database.DatabaseHelper;
import com.prideria.keyboard.service.Service;
import com.prideria.keyboard.update.TextCommitter;
import com.prideria.keyboard.update.swype.TypingObserver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.init.DefaultDataSeeder;
import app.request.ServiceRequesterPool;

import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard on a text field over the app's database, seeded as LauncherActivity's first start
 * does; run() plays the part of the host: it runs the storage Service's intents that the app
 * starts, the keyboard's background commits and the main looper's posted work.
 */
final class SeededIme {
    private SeededIme() {
    }

    static Ime start() {
        reset();
        Ime ime = Ime.start();
        seed();
        return ime;
    }

    /** The app's singletons keep the context (and the state) of an earlier test. */
    static void reset() {
        ReflectionHelpers.setStaticField(ServiceRequesterPool.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DefaultDataSeeder.class, "instance", null);
        ReflectionHelpers.setStaticField(TypingObserver.class, "instance", null);
    }

    /** Seeds the database as LauncherActivity's first start does. */
    static void seed() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultDataSeeder.getInstance(app).initialize(app);
        run();
    }

    static void run() {
        boolean busy = true;
        while (busy) {
            ShadowLooper.idleMainLooper();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof TextCommitter) {
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    busy = true;
                }
            }
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (!Service.class.getName().equals(intent.getComponent().getClassName())) continue;
                Service service = Robolectric.buildIntentService(Service.class, intent).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
                busy = true;
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }
}
