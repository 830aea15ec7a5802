/*
 * Robolectric tests of the keyboard's basic paths through the Ime harness: starting on a field,
 * typing letters, delete, shift, the mode key, the enter action, hardware keys, a preference
 * change and the controller bringing the keyboard back. Each test starts its own keyboard on a new
 * field, and checks the field's text or the current layout's keys.
 */
package com.prideria.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ime.core.service.EditorWrapper;

import lib.keyboard.core.controller.KeyboardController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The keyboard service starts on a text field, shows its keys and types. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Default preferences. setUp writes auto_caps false into them before each test.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Auto-cap is KeyboardSettingsTest's; here each letter is typed as it is.
        prefs.edit().putBoolean("auto_caps", false).commit();
    }

    @Test
    public void startsAndTypesThroughTheKeys() {
        Ime ime = Ime.start();
        ViewFlipper flipper = (ViewFlipper) ime.view().getParent();
        // The key view is the first child of a ViewFlipper that also holds the smiley keyboard,
        // and the flipper shows child 0.
        assertSame(ime.view(), flipper.getChildAt(0));
        assertNotNull(flipper.findViewById(R.id.smileyKeyboard));
        assertEquals(0, flipper.getDisplayedChild());
        assertNotNull(ime.key('q'));
        // The controller's singleton points at this running service.
        assertSame(ime.kb, KeyboardController.getInstance().getKeyboard());

        for (char c : "hello".toCharArray()) ime.tap(c);
        assertEquals("hello", ime.text());
        ime.tap(Keyboard.KEYCODE_DELETE);
        assertEquals("hell", ime.text());
        ime.tap(' ');
        ime.tap('\n');
        assertEquals("hell \n", ime.text());
        // Delete takes an emoji (a surrogate pair) whole, and a selection alone.
        ime.field.append("\uD83D\uDE00");
        ime.tap(Keyboard.KEYCODE_DELETE);
        // The emoji is two chars, a surrogate pair, and one delete removes both.
        assertEquals("hell \n", ime.text());
        ime.field.setSelection(1, 3);
        ime.tap(Keyboard.KEYCODE_DELETE);
        // The selection from 1 to 3 covers "el" in "hell \n", which leaves "hl \n".
        assertEquals("hl \n", ime.text());
    }

    @Test
    public void shiftCapitalisesOneLetterAndTwiceLocks() {
        Ime ime = Ime.start();
        ime.tap(Keyboard.KEYCODE_SHIFT);
        // One shift tap capitalises only the next letter, then clears itself.
        assertTrue(ime.view().isShifted());
        ime.tap('a');
        ime.tap('b');
        assertEquals("Ab", ime.text());
        assertFalse(ime.view().isShifted());

        ime.tap(Keyboard.KEYCODE_SHIFT);
        // Two taps lock shift for "CD", and a third tap releases it before 'e'.
        ime.tap(Keyboard.KEYCODE_SHIFT);
        ime.tap('c');
        ime.tap('d');
        ime.tap(Keyboard.KEYCODE_SHIFT);
        ime.tap('e');
        assertEquals("AbCDe", ime.text());
    }

    @Test
    public void modeKeySwitchesToSymbolsAndBack() {
        Ime ime = Ime.start();
        FlinkKeyboardView view = ime.view();
        // Kept so the mode key's return can be checked to restore the same Keyboard object, not a
        // rebuilt one.
        Keyboard alphabet = view.getKeyboard();
        ime.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertNotNull(ime.key('1'));
        ime.tap('1');
        assertEquals("1", ime.text());
        ime.tap(Keyboard.KEYCODE_MODE_CHANGE);
        assertSame(alphabet, view.getKeyboard());
        // A number field starts on the symbols.
        assertNotNull(Ime.start(InputType.TYPE_CLASS_NUMBER).key('1'));
    }

    @Test
    public void enterRunsTheFieldsAction() {
        Ime ime = Ime.start();
        // The field's own EditorInfo is changed after the start, and enter then runs the search
        // action instead of typing a new line.
        ime.info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        // A one-element array, so the listener lambda can record the action id.
        int[] action = {0};
        ime.field.setOnEditorActionListener((v, id, e) -> {
            action[0] = id;
            return true;
        });
        ime.tap('\n');
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        assertEquals("", ime.text());
    }

    @Test
    public void hardwareShiftThenLetterTypesCapital() {
        Ime ime = Ime.start();
        // A full press and release of shift acts as a one-shot shift, which gives "Ab".
        hardKey(ime, KeyEvent.KEYCODE_SHIFT_LEFT);
        hardKey(ime, KeyEvent.KEYCODE_A);
        hardKey(ime, KeyEvent.KEYCODE_B);
        assertEquals("Ab", ime.text());
        // Held down, shift lasts until it is released.
        ime.kb.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        hardKey(ime, KeyEvent.KEYCODE_C);
        hardKey(ime, KeyEvent.KEYCODE_D);
        ime.kb.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        hardKey(ime, KeyEvent.KEYCODE_E);
        assertEquals("AbCDe", ime.text());
    }

    @Test
    public void preferenceChangeReachesTheRunningKeyboard() {
        Ime ime = Ime.start();
        prefs.edit().putBoolean("candidates_on", false).commit();
        FlinkApplication.getInstance().onPreferenceChanged(prefs, "candidates_on");
        // The direct onPreferenceChanged call hides the strip on the running keyboard at once.
        assertEquals(android.view.View.GONE, ime.kb.getCandidateView().getVisibility());
    }

    @Test
    public void controllerBringsTheKeyboardBackOnItsWebLayout() {
        Ime ime = Ime.start();
        // The one-second idle lets whatever resumeKeyboard posts run before the layout is read.
        KeyboardController.getInstance().resumeKeyboard(1000, false, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The keyboard returns on the layout with bookmark keys, where the first slot is empty and
        // labelled "+".
        assertEquals("+", ime.key(EditorWrapper.BOOKMARK_CODES[0]).label.toString());
        // The web key switches back to the letters.
        ime.tap(EditorWrapper.KEYCODE_WEB);
        assertNotNull(ime.key('q'));
    }

    private static void hardKey(Ime ime, int code) {
        // A down followed by an up, the way a hardware key arrives.
        ime.kb.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ime.kb.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
