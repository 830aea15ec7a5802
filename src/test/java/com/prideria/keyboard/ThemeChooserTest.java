/*
 * Checks the theme chooser under Robolectric. open stores a theme key in the default shared
 * preferences, then starts the keyboard and builds ThemeActivity. tap sends a down and up pair
 * onto its cover flow. Results are read back from the stored preference, the latest toast and the
 * keyboard view's recorded drawing. The tests rely on ThemeLoader's theme order, with index 0 as
 * the fallback for an unknown key.
 */
package com.prideria.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prideria.keyboard.update.ThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.keyboard.core.theme.Theme;
import lib.keyboard.core.util.ThemeLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ThemeActivity: the cover flow opens on the stored theme, and a tapped one reaches the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChooserTest {

    private List<Theme> themes;
    private String key;
    private Ime ime;
    private View coverFlow;

    @Before
    public void setUp() {
        themes = ThemeLoader.getThemes(RuntimeEnvironment.getApplication());
        key = RuntimeEnvironment.getApplication().getString(R.string.settings_key_keyboard_theme_key);
    }

    private void open(String storedKey) {
        // commit writes synchronously, so the key is stored before the keyboard and the activity
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, storedKey).commit();
        ime = Ime.start();
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        coverFlow = activity.findViewById(R.id.coverFlowView);
    }

    /** A tap at this fraction of the cover flow's width, half way down; then the 50 ms delay. */
    private void tap(float fraction) {
        float x = coverFlow.getWidth() * fraction;
        float y = coverFlow.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time and one point, making the pair a tap with no movement or
            // hold.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            coverFlow.dispatchTouchEvent(e);
            e.recycle();
        }
        // Sixty milliseconds leaves a margin over that delay.
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
    }

    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    /** What the running keyboard's view draws. */
    private String keyboardDrawing() {
        Canvas canvas = new Canvas();
        ime.view().draw(canvas);
        // The shadow canvas records draw calls as text, so a theme's background shows up as "draw
        // color" followed by its value.
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void tapOnAPreviewAppliesItsThemeToTheRunningKeyboard() {
        // The indexes follow ThemeLoader's order: with index 2 in front, a tap at 0.85 of the
        // width lands on the next cover to the right, index 3.
        Theme ocean = themes.get(2), rose = themes.get(3);
        open(ocean.getKey());
        assertTrue(keyboardDrawing().contains("draw color " + ocean.getBackgroundColor()));
        // The stored theme is in front: tapping the centre applies it again, silently.
        tap(0.5f);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(ocean.getKey(), stored());

        tap(0.85f);
        assertEquals(rose.getName() + " has been applied.", ShadowToast.getTextOfLatestToast());
        assertEquals(rose.getKey(), stored());
        // The keyboard rises on the test field.
        assertTrue(shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        String drawing = keyboardDrawing();
        assertTrue(drawing.contains("draw color " + rose.getBackgroundColor()));
        assertFalse(drawing.contains("draw color " + ocean.getBackgroundColor()));
    }

    @Test
    public void firstThemeAppliesLikeTheOthers() {
        Theme dark = themes.get(0);
        // With theme 1 in front, a tap at 0.15 of the width lands on the cover to its left, index
        // 0.
        open(themes.get(1).getKey());
        tap(0.15f);
        assertEquals(dark.getName() + " has been applied.", ShadowToast.getTextOfLatestToast());
        assertEquals(dark.getKey(), stored());
        assertTrue(keyboardDrawing().contains("draw color " + dark.getBackgroundColor()));
    }

    @Test
    public void unknownStoredKeySelectsTheFirstTheme() {
        open("no-such-theme");
        // An unknown key puts theme 0 in front, so the centre tap stores it without a toast.
        tap(0.5f);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(themes.get(0).getKey(), stored());
    }
}
