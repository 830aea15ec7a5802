/*
 * Shows the gesture settings screen. The activity sets a toolbar as its action bar with an Up
 * button, and the nested fragment inflates its own layout and loads the gesture preferences from
 * XML.
 */
package com.prideria.keyboard.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.prideria.keyboard.R;

public class GestureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_list);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Not null here because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Finishes this activity and opens the parent activity declared for it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Items other than Up return false, so they are not consumed here.
        return false;
    }

    public static class GesturePreference extends PreferenceFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_gesture_preference, container, false);
            // The preferences are loaded after inflating, and the returned layout replaces the
            // fragment's default preference view.
            addPreferencesFromResource(R.xml.prefs_gesture);
            return rootView;
        }
    }

}
