/*
 * Shows the keyboard layout settings screen with a toolbar action bar and an Up button. Between
 * its onCreate and onDestroy, the nested fragment listens on its SharedPreferences and forwards
 * every changed key to the application object.
 */
package com.prideria.keyboard.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;

public class Keyboards extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_keyboard_layout);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The layouts' switches (R.xml.prefs_keyboard_layout); each change is handed to the running keyboard.
     */
    public static class LayoutPreference extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_keyboard_layout);
            // Registered here and removed in onDestroy, so changes are forwarded only while the
            // fragment exists.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            // Unregistering before super.onDestroy stops callbacks from reaching a destroyed
            // fragment.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Passes the preferences object and changed key on unchanged; the application
            // singleton must already exist.
            FlinkApplication.getInstance().onPreferenceChanged(prefs, key);
        }
    }
}
