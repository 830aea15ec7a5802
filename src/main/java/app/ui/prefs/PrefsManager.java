/*
 * Reads and writes preferences in two layers. The default shared preferences hold the current
 * profile name and a first-run flag, and that stored name selects a separate private preferences
 * file for per-profile booleans. setCurrentPref has to run before the boolean accessors for them
 * to reach the intended file.
 */
package app.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prideria.keyboard.R;

public class PrefsManager {

    private static PrefsManager instance;

    public static PrefsManager getInstance() {
        return instance == null ? new PrefsManager() : instance;
    }

    public String getCurrentPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_current_pref), null);
    }

    public void setCurrentPref(Context context, String currentPref) {
        // commit writes synchronously, so the new name is stored before any later boolean read or
        // write looks it up.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.pref_key_current_pref), currentPref).commit();
    }

    public void putPrefBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getCurrentPref(context), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFirstTime(Context context, boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_is_app_first_time), firstTime).commit();
    }

    /**
     * defaultResId is a boolean resource id, read as the fallback when the key is absent.
     */
    public boolean getPrefBoolean(Context context, String key, int defaultResId) {
        SharedPreferences sp = context.getSharedPreferences(getCurrentPref(context), Context.MODE_PRIVATE);
        // The fallback is read from resources on every call; an id that is not a boolean resource
        // makes getBoolean throw Resources.NotFoundException.
        return sp.getBoolean(key, context.getResources().getBoolean(defaultResId));
    }

    public boolean isFirstTime(Context context) {
        // Defaults to true, so a fresh install counts as first time until setFirstTime stores
        // false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_is_app_first_time), true);
    }
}
