/*
 * Walks the first-run path by faking what the system would report. enableKeyboard puts the
 * keyboard in the input method manager's enabled list, writing DEFAULT_INPUT_METHOD marks it as
 * chosen, and notifyEnabledInputMethods sends the change an observer of that setting would
 * receive. Each test sets this state, then builds an activity and checks the intent it started
 * next, whether it is finishing, or what it stored in the default preferences. The state is set
 * before the activity that reads it is built or gains focus.
 */
package com.prideria.keyboard;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.prideria.keyboard.ui.activity.LauncherActivity;
import com.prideria.keyboard.ui.activity.MainActivity;
import com.prideria.keyboard.ui.activity.SelectFlinkKeyboardActivity;
import com.prideria.keyboard.update.InstallerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setup flow: launcher, setup dialog, input method settings, keyboard choice, settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    /**
     * The keyboard's component id in package/.class form; its class matches the one enableKeyboard
     * registers.
     */
    private static final String IME_ID = "com.prideria.keyboard/.app.SoftKeyboard";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherLeadsThroughSetupToMainActivity() throws Exception {
        // Not enabled: the setup dialog shows and its button opens the input method settings.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Nothing is enabled yet, so the launcher shows the setup dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        // Opening the settings leaves the launcher running, so it is there when the user comes
        // back.
        assertFalse(launcher.isFinishing());

        // Enabled: back from the settings, the launcher moves on to the keyboard choice.
        enableKeyboard();
        // A new launcher instance finds the keyboard enabled and moves on without a dialog.
        ActivityController<LauncherActivity> again = Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(SelectFlinkKeyboardActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());

        // Chosen as the default: the choice screen opens the settings screen once it has focus.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME_ID);
        // windowFocusChanged(true) is needed, because the choice screen makes its check when it
        // gains focus.
        SelectFlinkKeyboardActivity select = Robolectric.buildActivity(SelectFlinkKeyboardActivity.class)
                .setup().windowFocusChanged(true).get();
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());

        // The launcher copied the swype word database into the databases folder.
        File db = app.getDatabasePath("flinkey_kbd_swype_db");
        long size;
        try (InputStream in = app.getAssets().open("flinkey_kbd_swype_db")) {
            // available() on the asset stream is taken as the file's full size.
            size = in.available();
        }
        // The copy may end after setup returns, so this polls up to 100 times at 50 ms each.
        for (int i = 0; i < 100 && db.length() != size; i++) Thread.sleep(50);
        assertEquals(size, db.length());
    }

    @Test
    public void configureButtonMovesOnOnceTheKeyboardIsEnabled() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.howto_button_configure_imes).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // Another input method changes: the launcher stays.
        notifyEnabledInputMethods();
        // Notified while the keyboard is still not enabled, the launcher starts nothing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        enableKeyboard();
        notifyEnabledInputMethods();
        assertEquals(SelectFlinkKeyboardActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void choiceScreenChecksOnceMoreAfterAShortWhile() {
        SelectFlinkKeyboardActivity select = Robolectric.buildActivity(SelectFlinkKeyboardActivity.class)
                .setup().windowFocusChanged(true).get();
        // No default is set yet, so the first check on focus starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        // The user picks the keyboard within the 300 ms of the second check.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME_ID);
        // Moves the clock 300 ms ahead so the delayed second check runs and finds the default.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstOpenAfterSetupStoresTheWebKeysOnce() {
        // Enabled and chosen before the launcher is built, so no setup dialog appears.
        enableKeyboard();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME_ID);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The locale's country (US) has no arrays of its own: the IN ones are used.
        String[] names = app.getResources().getStringArray(R.array.web_n_IN);
        String[] addresses = app.getResources().getStringArray(R.array.web_s_IN);
        // Preference keys of the six web keys, in array order: each code maps to a name, and each
        // name maps to its address.
        String[] codes = {"-235", "-236", "-237", "-238", "-239", "-219"};
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (int i = 0; i < codes.length; i++) {
            assertEquals(names[i], prefs.getString(codes[i], null));
            assertEquals(addresses[i], prefs.getString(names[i], null));
        }

        // The user changes a web key; the next open leaves it.
        prefs.edit().putString(codes[0], "Maps").commit();
        // The second open keeps the edited value, which shows the defaults are written only on the
        // first open.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals("Maps", prefs.getString(codes[0], null));
    }

    @Test
    public void installerShowsTheSetupDialog() {
        InstallerActivity installer = Robolectric.buildActivity(InstallerActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The installer shows the same setup dialog as the launcher.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(installer).getNextStartedActivity().getAction());
    }

    /**
     * Registers this keyboard as the only enabled input method; List.of gives an immutable
     * one-element list.
     */
    private void enableKeyboard() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo info = new InputMethodInfo("com.prideria.keyboard", "com.prideria.keyboard.app.SoftKeyboard", "Keyboard", null);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(info));
    }

    /**
     * Notifies observers of ENABLED_INPUT_METHODS, then runs the main looper so the launcher's
     * observer has handled the change before the next check.
     */
    private void notifyEnabledInputMethods() {
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), null);
        ShadowLooper.idleMainLooper();
    }
}
