/*
 * Builds the themes from parallel resource arrays and picks the one the settings name. getThemes
 * reads a key, a name and four colours at each index and wraps them in a BitmapTheme.
 * getSelectedTheme reads the stored key and searches that list.
 */
package lib.keyboard.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import lib.keyboard.core.theme.BitmapTheme;
import lib.keyboard.core.theme.Theme;

import com.prideria.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the keyboard themes from the app's resources (res/values/themes.xml: keys, names and four
 * colour arrays, one entry per theme at the same index).
 */
public class ThemeLoader {

    public static List<Theme> getThemes(Context context) {
        Resources res = context.getResources();
        String[] keys = res.getStringArray(R.array.theme_keys);
        String[] names = res.getStringArray(R.array.theme_names);
        TypedArray backgrounds = res.obtainTypedArray(R.array.theme_background_colors);
        TypedArray keyColors = res.obtainTypedArray(R.array.theme_key_colors);
        TypedArray keyPressedColors = res.obtainTypedArray(R.array.theme_key_pressed_colors);
        TypedArray keyTextColors = res.obtainTypedArray(R.array.theme_key_text_colors);
        List<Theme> themes = new ArrayList<>();
        // The loop runs over keys, so names and every colour array need at least as many entries.
        // A colour entry that is undefined comes out as 0.
        for (int i = 0; i < keys.length; i++) {
            themes.add(new BitmapTheme(res, keys[i], names[i], backgrounds.getColor(i, 0),
                    keyColors.getColor(i, 0), keyPressedColors.getColor(i, 0), keyTextColors.getColor(i, 0)));
        }
        // TypedArrays are pooled by the framework and must be recycled once read; they cannot be
        // used after that.
        backgrounds.recycle();
        keyColors.recycle();
        keyPressedColors.recycle();
        keyTextColors.recycle();
        return themes;
    }

    /**
     * The theme whose key is stored under settings_key_keyboard_theme_key (default
     * settings_default_keyboard_theme_key); the first theme when no theme has that key.
     */
    public static Theme getSelectedTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = prefs.getString(context.getString(R.string.settings_key_keyboard_theme_key),
                context.getString(R.string.settings_default_keyboard_theme_key));
        // Each call reads the resources again and builds new themes, so a preview drawn for one
        // returned theme is not reused by the next call.
        List<Theme> themes = getThemes(context);
        for (Theme theme : themes) {
            if (theme.getKey().equals(key)) {
                return theme;
            }
        }
        // With an empty key array this throws IndexOutOfBoundsException instead of returning a
        // fallback.
        return themes.get(0);
    }
}
