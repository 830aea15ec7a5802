/*
 * Robolectric tests that set a preference and then check, through the Ime harness, that the
 * keyboard follows it: key sounds, vibration, the candidate strip, auto-capitalisation, the voice
 * key, split and zoom, long-press options, swipes and the layouts offered. store works as the
 * settings screens do, committing the value and then calling the application's onPreferenceChanged
 * so the running keyboard reacts. Other tests commit directly, either before a start or for a
 * value the keyboard reads when it is used. The SoundEffects shadow applies to the whole class,
 * and setUp clears its record and turns auto_caps off before every test.
 */
package com.prideria.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.prideria.keyboard.app.FlinkApplication;

import ime.core.service.EditorWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The running keyboard applies each setting that the settings screens store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardSettingsTest.SoundEffects.class)
public class KeyboardSettingsTest {
    /**
     * Default preferences shared with the keyboard. setUp turns auto_caps off in it before each
     * test.
     */
    private SharedPreferences prefs;

    /** Records the key sounds played (Robolectric's AudioManager plays none). */
    @Implements(AudioManager.class)
    public static class SoundEffects extends ShadowAudioManager {
        /**
         * Effect types in the order they were played. The list is static, so it lasts across tests
         * and setUp must clear it.
         */
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            // Stores the effect type itself, so a test can check which sound a setting picks and
            // not only that one played.
            played.add(effectType);
        }
    }

    @Before
    public void setUp() {
        SoundEffects.played.clear();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("auto_caps", false).commit();
    }

    /** Stores a setting and tells the application, as the settings screens do. */
    private void store(String key, Object value) {
        // The put method is chosen by the value's runtime type: Boolean, then Integer, and any
        // other value is cast to String.
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
        // The same notification the settings screens send. The idle afterwards runs anything the
        // keyboard posts in response.
        FlinkApplication.getInstance().onPreferenceChanged(prefs, key);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keySoundFollowsSettingAndRingerMode() {
        Ime ime = Ime.start();
        // Sound is off by default, so a tap plays nothing.
        ime.tap('a');
        assertTrue(SoundEffects.played.isEmpty());

        store("sound_on", true);
        // With sound position 3 stored, a letter key plays FX_KEYPRESS_DELETE, as the next assert
        // shows.
        store("selected_sound_pos", 3);
        ime.tap('a');
        assertEquals(List.of(AudioManager.FX_KEYPRESS_DELETE), SoundEffects.played);

        // A silent phone stays silent: the keyboard's receiver re-reads the ringer mode.
        AudioManager audio = (AudioManager) ime.kb.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The broadcast is sent by hand so that the keyboard's receiver runs and reads the new
        // silent mode.
        ime.kb.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        ime.tap('a');
        // Still one entry, the sound from before the phone went silent, so the tap in silent mode
        // played none.
        assertEquals(1, SoundEffects.played.size());
    }

    @Test
    public void keyPressVibratesForTheStoredDuration() {
        Ime ime = Ime.start();
        Vibrator vibrator = (Vibrator) ime.kb.getSystemService(Context.VIBRATOR_SERVICE);
        ime.tap('a');
        // Nothing is stored yet, so the tap does not vibrate and the shadow reports 0.
        assertEquals(0, Shadows.shadowOf(vibrator).getMilliseconds());
        // Any entry of the settings screen's duration values works. The third one is stored, and
        // the next tap must vibrate for exactly that many ms.
        int[] values = ime.kb.getResources().getIntArray(R.array.vibration_option_value);
        store("vibrate_on_key_press_duration", values[2]);
        ime.tap('a');
        assertEquals(values[2], Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void candidateStripFollowsSettingAtNextStartAndHidesOnPasswords() {
        prefs.edit().putBoolean("candidates_on", false).commit();
        // candidates_on is read when the keyboard starts, so each new Ime.start here reflects the
        // value committed just before it.
        assertEquals(View.GONE, Ime.start().kb.getCandidateView().getVisibility());
        prefs.edit().putBoolean("candidates_on", true).commit();
        assertEquals(View.VISIBLE, Ime.start().kb.getCandidateView().getVisibility());
        // A password field hides the strip even though the setting is on.
        Ime password = Ime.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals(View.GONE, password.kb.getCandidateView().getVisibility());
    }

    @Test
    public void autoCapCapitalisesFieldAndSentenceStarts() {
        prefs.edit().putBoolean("auto_caps", true).commit();
        Ime ime = Ime.start();
        // "hi. yo" gives capitals at the start of the field and after ". ".
        for (char c : "hi. yo".toCharArray()) ime.tap(c);
        assertEquals("Hi. Yo", ime.text());

        ime.field.setText("");
        // Turned off while the keyboard runs, so the next letters stay lower case.
        store("auto_caps", false);
        ime.tap('h');
        ime.tap('i');
        assertEquals("hi", ime.text());

        // Never in a mail address field.
        store("auto_caps", true);
        // A new keyboard on an e-mail address field does not capitalise, even with auto_caps on.
        Ime mail = Ime.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mail.tap('h');
        assertEquals("h", mail.text());
    }

    @Test
    public void voiceKeyShownOnlyWhenCheckedAndStartsRecogniser() {
        Ime ime = Ime.start();
        // The voice key is absent by default.
        assertNull(ime.key(EditorWrapper.KEYCODE_VOICE));
        store("ext_kbd_bottom_row_key", "voice_input_on");
        // The stored choice rebuilds the current layout without a restart.
        assertNotNull(ime.key(EditorWrapper.KEYCODE_VOICE));
        ime.tap(EditorWrapper.KEYCODE_VOICE);
        // The voice key starts an activity with the speech recognition action.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        store("ext_kbd_bottom_row_key", "voice_input_off");
        assertNull(ime.key(EditorWrapper.KEYCODE_VOICE));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRowsSplitOnlyWhenSetSo() {
        Ime ime = Ime.start();
        Keyboard.Key t = ime.key('t'), y = ime.key('y');
        // Unsplit, 'y' starts exactly where 't' ends.
        assertEquals(t.x + t.width, y.x);
        store("default_split_state", "split_in_landscape");
        t = ime.key('t');
        y = ime.key('y');
        // After the split, a gap of at least a seventh of the keyboard's minimum width, in integer
        // division, separates the two halves.
        assertTrue(y.x - (t.x + t.width) >= ime.view().getKeyboard().getMinWidth() / 7);
        ime.tap('y');
        // centre reads the keys' new positions, so the tap still lands on 'y'.
        assertEquals("y", ime.text());
    }

    @Test
    public void zoomFactorScalesKeyHeight() {
        Ime ime = Ime.start();
        // Height before any zoom, for example 120.
        int height = ime.key('q').height;
        store("zoom_factor_keys_in_portrait", "1.5");
        // Scaled and rounded, so 120 becomes 180. The 'a' row begins at that same value, which
        // shows the 'q' row starting at 0 with the new height.
        assertEquals(Math.round(height * 1.5f), ime.key('q').height);
        assertEquals(Math.round(height * 1.5f), ime.key('a').y);
        ime.tap('a');
        assertEquals("a", ime.text());
    }

    @Test
    public void eachLongPressOptionGivesItsResult() {
        prefs.edit().putBoolean("keyboard_qwerty_with_symbols", true).commit();
        Ime ime = Ime.start();
        ime.longPress('q');
        assertEquals("", ime.text());
        // The default option types nothing and opens extra characters, and handleBack returns true
        // as it closes them.
        assertTrue("extra characters shown", ime.view().handleBack());

        store("long_press_selected_option", 1);
        ime.longPress('q');
        // Option 1 types the capital letter.
        assertEquals("Q", ime.text());

        store("long_press_selected_option", 2);
        ime.longPress('q');
        // The field still holds the earlier "Q", so option 2 added a lower-case 'q'. handleBack
        // then returns false because no popup is open.
        assertEquals("Qq", ime.text());
        assertFalse(ime.view().handleBack());
    }

    @Test
    public void swipeRunsTheStoredGestureWhileSwypeIsOff() {
        Ime ime = Ime.start();
        prefs.edit().putString("gesture_swipe_left", "switch_layout").commit();
        // With the left swipe set to switch_layout, the fling brings up a layout that has a '1'
        // key.
        fling(ime);
        assertNotNull(ime.key('1'));

        store("swype_status", true);
        fling(ime);
        // After swype_status is turned on, a second fling still leaves a layout with a '1' key.
        assertNotNull(ime.key('1'));

        // The default left swipe deletes the word before the cursor with the spaces after it.
        prefs.edit().remove("gesture_swipe_left").putBoolean("swype_status", false).commit();
        // Two spaces follow "two", and the left swipe removes "two" together with both of them.
        ime.field.append("one two  ");
        ime.kb.swipeLeft();
        assertEquals("one ", ime.text());
    }

    @Test
    public void disabledLayoutIsNoLongerOffered() {
        // Two layouts are turned on before the start, so the layout key moves between them.
        prefs.edit().putBoolean("keyboard_qwerty_with_symbols", true).putBoolean("keyboard_key_16", true).commit();
        Ime ime = Ime.start();
        assertEquals(Set.of("keyboard_qwerty_with_symbols", "keyboard_key_16"), offeredLayouts(ime));
        store("keyboard_key_16", false);
        assertEquals(Set.of("keyboard_qwerty_with_symbols"), offeredLayouts(ime));
        store("keyboard_qwerty_with_symbols", false);
        // With both turned off, the set holds only keyboard_qwerty_without_symbols.
        assertEquals(Set.of("keyboard_qwerty_without_symbols"), offeredLayouts(ime));
    }

    /**
     * Reads the current layout's preference id, then presses the layout key, four times over. For
     * two enabled layouts A and B the reads are A, B, A, B, which gives the set {A, B}.
     */
    private static Set<String> offeredLayouts(Ime ime) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            ids.add(ime.view().getKeyboardPrefId());
            ime.press(EditorWrapper.KEYCODE_LAYOUT);
        }
        return ids;
    }

    /** A quick right-to-left fling across the letter rows. */
    private static void fling(Ime ime) {
        // Starts a third of the way down and 20 px in from the right edge.
        float y = ime.view().getHeight() / 3f, x = ime.view().getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        ime.touch(MotionEvent.ACTION_DOWN, t, x, y);
        // Six moves, each a seventh of the width and 10 ms apart. With a width of 1080 that is
        // about 154 px a step, from 1060 down to about 134.
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            x -= ime.view().getWidth() / 7f;
            ime.touch(MotionEvent.ACTION_MOVE, t, x, y);
        }
        // Lifts the finger at the last point, and the idle lets the gesture's handling finish.
        ime.touch(MotionEvent.ACTION_UP, t, x, y);
        ShadowLooper.idleMainLooper();
    }
}
