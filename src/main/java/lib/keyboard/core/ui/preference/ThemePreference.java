package lib.keyboard.core.ui.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;

import lib.keyboard.core.theme.Theme;

import com.prideria.keyboard.R;

/**
 * The keyboard theme setting: shows the selected theme's name and stores its key under
 * settings_key_keyboard_theme_key in the default preferences, where the keyboard reads it
 * (ThemeLoader.getSelectedTheme).
 */
public class ThemePreference extends Preference {

    public ThemePreference(Context context) {
        super(context);
        setKey(context.getString(R.string.settings_key_keyboard_theme_key));
    }

    public void setSelectedTheme(Theme theme) {
        setSummary(theme.getName());
    }

    public void setValue(String themeKey) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(getKey(), themeKey).commit();
    }
}
