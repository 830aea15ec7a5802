/*
 * Launch screen that gets the keyboard enabled before moving on. onCreate seeds default data on
 * the first run and copies the word database from assets on a background thread. It then shows the
 * setup dialog, or, once setup is complete, writes per-country web key strings on the first open.
 * The button opens the system input method settings and watches the enabled-input-methods setting.
 * When this keyboard shows up in the enabled list, either in that observer or in onResume, the
 * activity starts the next screen and finishes. onDestroy removes the observer.
 */
package com.prideria.keyboard.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.init.DefaultDataSeeder;
import app.ui.prefs.PrefsManager;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.setup.KeyboardSetupChecker;
import com.prideria.keyboard.update.smileymodel.SmileyModel;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;

import java.util.List;

public class LauncherActivity extends Activity implements View.OnClickListener{

    private ContentObserver contentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefsManager manager = PrefsManager.getInstance();
        // Chooses which preference file PrefsManager works with, before the first-time flag is
        // read from it.
        manager.setCurrentPref(this, "my_f_preference");
        if(manager.isFirstTime(this)){
            DefaultDataSeeder.getInstance(this).initialize(this);
            // Cleared only after seeding returns, so if initialize throws, seeding runs again on
            // the next launch.
            manager.setFirstTime(this, false);
        }

        setContentView(R.layout.activity_welcome_enable);

        // The asset copy runs off the main thread and is not waited on, so the rest of onCreate,
        // and later screens, may run before it finishes.
        Thread thread = new Thread() {
            @Override
            public void run() {
                WordDatabaseHelper.copyDatabaseFromAssets(LauncherActivity.this, "flinkey_kbd_swype_db");

            }
        };

        thread.start();

        SmileyModel.getInstance(this, null);
        if (!KeyboardSetupChecker.isSetupComplete(this)) {
            // Managed dialog: the first call for id 0 gets its dialog from onCreateDialog, and
            // later calls reuse it.
            showDialog(0);
        } else {
            //This need to be executed only once
            SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // An absent key reads as true, so the web strings are written on the first open after
            // setup is complete and never again.
            if(defaultSharedPref.getBoolean(getString(R.string.is_app_first_time_open), true)) {
                SharedPreferences.Editor editor = defaultSharedPref.edit();
                editor.putBoolean(getString(R.string.is_app_first_time_open), false);
                putWebStrings(editor);

                // Using commit rather than apply make it run in synchronous mode.
                editor.commit();
            }
        }

        final View buttonConfigureIme = findViewById(R.id.howto_button_configure_imes);
        buttonConfigureIme.setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id gets the same setup dialog.
        return KeyboardSetupChecker.createSetupDialog(this);
    }

    /**
     * Stores the web key names and values for the current country, falling back to IN.
     * @param editor - The Instance of Editor.
     */
    private void putWebStrings(SharedPreferences.Editor editor){
        Resources resources = getResources();
        // With a device locale in the US this is "US", so the lookups below ask for arrays named
        // web_s_US and web_n_US.
        String country = resources.getConfiguration().locale.getCountry();

        int sArrayId = resources.getIdentifier(
                        "web_s_" + country, "array", getPackageName());
        // getIdentifier returns 0 when no array of that name exists, and the IN array is used
        // instead.
        if(sArrayId==0){
            sArrayId = resources.getIdentifier("web_s_IN", "array", getPackageName());
        }
        int nArrayId = resources.getIdentifier(
                "web_n_" + country, "array", getPackageName());
        if(nArrayId==0){
            nArrayId = resources.getIdentifier("web_n_IN", "array", getPackageName());
        }

        String[] s_data = resources.getStringArray(sArrayId);
        String[] n_data = resources.getStringArray(nArrayId);

        // There are six key codes, so both arrays need at least six entries or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] key_codes = {"-235", "-236", "-237", "-238", "-239", "-219"};

        for(int i=0; i<key_codes.length; i++){
            // Each pass stores two mappings, key code to name and name to value. With i = 0,
            // "-235" maps to n_data[0] and n_data[0] maps to s_data[0]. A name repeated in n_data
            // keeps the value written last.
            editor.putString(key_codes[i], n_data[i])
                  .putString(n_data[i], s_data[i]);
        }

    }

    private boolean isImeEnabled() {
        final InputMethodManager imm =
                (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only enabled input methods are checked, matched on their service class name.
        List<InputMethodInfo> inputMethodInfoList = imm.getEnabledInputMethodList();
        boolean isImeEnabled = false;
        for (InputMethodInfo inputMethodInfo : inputMethodInfoList) {
            if ("com.prideria.keyboard.app.SoftKeyboard".equals(inputMethodInfo.getServiceName())) {
                isImeEnabled = true;
                break;
            }
        }
        return isImeEnabled;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() != R.id.howto_button_configure_imes) {
            return;
        }

        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        // Watching this setting, descendants included, lets the activity react when the user
        // enables a keyboard in the settings screen just opened.
        Uri uriToObserve = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);

        // new Handler() binds to this thread's looper, and onClick runs on the main thread, so
        // onChange is delivered there. An observer from an earlier press is replaced.
        if (contentObserver != null) getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Any change to the setting rechecks the enabled list. Once this keyboard is
                // enabled, the activity moves on and finishes, and onDestroy then removes the
                // observer.
                super.onChange(selfChange, uri);
                if (isImeEnabled()) {
                    Intent i = new Intent(LauncherActivity.this, SelectFlinkKeyboardActivity.class);
                    startActivity(i);
                    LauncherActivity.this.finish();
                }
            }
        };

        getContentResolver().registerContentObserver(
                uriToObserve,
                true,
                contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if the button was never pressed.
        if (contentObserver != null)
        {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the return from the settings screen, and also a launch when the keyboard was
        // already enabled, by starting the next activity and finishing this one.
        if (isImeEnabled()) {
            Intent i = new Intent(LauncherActivity.this, SelectFlinkKeyboardActivity.class);
            startActivity(i);
            finish();
        }
    }
}
