/*
 * Robolectric tests of gesture and suggestion input. With swype_status on, a drag through letter
 * keys types the best-fitting word plus a space and lists the other fits in the candidate strip.
 * With candidates_on, a typed word lists words from its table in the swype database, and picking
 * one replaces the typed word and raises that word's frequency. Drags from backspace delete text
 * and put it back, and drags along the space bar toggle the candidate strip. drag turns a path
 * into touch events, strip reads the candidate view, frequency reads the database file directly,
 * and await and settle give background work time to run.
 */
package com.prideria.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnectionWrapper;

import com.prideria.keyboard.keyboards.views.CandidateView;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Swype typing, the suggestions of the word database and the words the keyboard learns. */
@RunWith(RobolectricTestRunner.class)
public class SwypeTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As LauncherActivity does on the first start.
        WordDatabaseHelper.copyDatabaseFromAssets(app, "flinkey_kbd_swype_db");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Auto-capitalise is off so that typed words stay lower case in the asserts.
        prefs.edit().putBoolean("auto_caps", false).commit();
    }

    @Test
    public void swypeTypesFirstFitWithSpaceAndListsTheOthers() {
        prefs.edit().putBoolean("swype_status", true).commit();
        Ime ime = Ime.start();
        // h, up to e, across the top row to l, a loop over l for its double letter, then o.
        drag(ime, ime.centre('h'), ime.centre('e'), ime.centre('l'), ime.centre('k'), ime.centre('l'), ime.centre('o'));
        // The strip fills after background work, so the test waits for it instead of asserting at
        // once.
        await(() -> strip(ime).size() > 0);
        assertEquals("hello ", ime.text());
        // hero fits too (the path crosses r after e); then the table's words.
        assertEquals(List.of("hero", "hello", "hero"), strip(ime));
        // The swyped word is learned: its frequency in sw_ho, a table named by its first and last
        // letters, stands at 255.
        assertEquals(255, frequency("sw_ho", "hello"));
    }

    @Test
    public void withoutSwypeOrOnAPasswordFieldTheSamePathTypesNoWord() {
        Ime ime = Ime.start();
        drag(ime, ime.centre('h'), ime.centre('e'), ime.centre('l'), ime.centre('k'), ime.centre('l'), ime.centre('o'));
        // settle is used rather than await because nothing should appear, so there is no condition
        // to wait for.
        settle();
        // At most one character: the drag may count as a key press but never types a word.
        assertTrue(ime.text(), ime.text().length() <= 1);

        prefs.edit().putBoolean("swype_status", true).commit();
        // A password field with swype on also types no word.
        Ime secret = Ime.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        drag(secret, secret.centre('h'), secret.centre('e'), secret.centre('l'), secret.centre('k'), secret.centre('l'), secret.centre('o'));
        settle();
        assertTrue(secret.text(), secret.text().length() <= 1);
    }

    @Test
    public void typedWordListsItsTableMostFrequentFirstAndAPickReplacesItAndIsLearned() {
        prefs.edit().putBoolean("candidates_on", true).commit();
        Ime ime = Ime.start();
        ime.type("he");
        await(() -> strip(ime).size() > 0);
        List<String> words = strip(ime);
        // The sw_he table yields 11 words, with the typed "he" first.
        assertEquals(11, words.size());
        assertEquals(List.of("he", "have"), words.subList(0, 2));
        for (int i = 1; i < words.size(); i++) {
            // Frequencies never rise along the strip, so the most frequent word comes first.
            assertTrue(words.toString(), frequency("sw_he", words.get(i - 1)) >= frequency("sw_he", words.get(i)));
        }
        // A finger tap on the strip's second word.
        CandidateView strip = ime.kb.getCandidateView();
        // wordWidth(0) is the width of the first word, so 5 px past it lands on the second word.
        float x = (float) ReflectionHelpers.callInstanceMethod(strip, "wordWidth", ClassParameter.from(int.class, 0)) + 5;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, 5, 0);
            strip.dispatchTouchEvent(e);
            e.recycle();
        }
        // The pick replaces the typed "he" and adds a space.
        assertEquals("have ", ime.text());
        // The pick is learned off the main thread, and have's frequency becomes 250.
        await(() -> frequency("sw_he", "have") == 250);
    }

    @Test
    public void aNewWordGetsItsTableAndFrequenciesStopAt255() {
        prefs.edit().putBoolean("candidates_on", true).commit();
        Ime ime = Ime.start();
        ime.type("hello qz ");
        // A word with no table gets a new table, sw_qz, where it starts at frequency 1.
        await(() -> frequency("sw_qz", "qz") == 1);
        // hello was already at 255 and stays there, because frequencies stop at 255.
        assertEquals(255, frequency("sw_ho", "hello"));
        ime.type("qz");
        // The next time qz is typed, its new table offers it as the only word.
        await(() -> strip(ime).equals(List.of("qz")));
    }

    @Test
    public void dragsFromBackspaceDeleteAndPutBack() {
        Ime ime = Ime.start();
        // Cursor at 5 is the end of "cd", on the second line.
        ime.field.setText("ab\ncd");
        ime.field.setSelection(5);
        // -5 is Keyboard.KEYCODE_DELETE.
        float[] del = ime.centre(-5);
        // Left: the line before the cursor goes.
        drag(ime, del, new float[]{del[0] - 100, del[1]});
        // Only "cd", the text after the newline, goes.
        await(() -> ime.text().equals("ab"));
        // Down: what went comes back.
        drag(ime, del, new float[]{del[0], del[1] + 60});
        await(() -> ime.text().equals("ab\ncd"));
        // Up: the whole text around the cursor goes, and down puts it back.
        ime.field.setSelection(3);
        drag(ime, del, new float[]{del[0], del[1] - 60});
        await(() -> ime.text().isEmpty());
        drag(ime, del, new float[]{del[0], del[1] + 60});
        await(() -> ime.text().equals("ab\ncd"));

        // An editor that gives no extracted text: the drag down is only the delete key's press.
        ReflectionHelpers.setField(ime.kb, "mStartedInputConnection",
                new InputConnectionWrapper(ime.kb.getCurrentInputConnection(), false) {
                    @Override
                    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
                        return null;
                    }
                });
        drag(ime, del, new float[]{del[0], del[1] + 60});
        settle();
        // The press deletes one character: "ab\ncd" becomes "ab\nc".
        assertEquals("ab\nc", ime.text());
    }

    @Test
    public void aDragThatStartedNoSwypeLeavesTheNextTapATap() {
        prefs.edit().putBoolean("swype_status", true).commit();
        Ime ime = Ime.start();
        // From '.', a key that starts no swype, across the letters.
        drag(ime, ime.centre('.'), ime.centre('h'), ime.centre('e'), ime.centre('l'));
        settle();
        // Clears the field so that only the next tap's letter is checked.
        ime.field.setText("");
        // A tap on a that moves a little.
        float[] a = ime.centre('a');
        long t = SystemClock.uptimeMillis();
        ime.touch(MotionEvent.ACTION_DOWN, t, a[0], a[1]);
        // A 2 px move after that earlier drag must still count as a tap.
        ime.touch(MotionEvent.ACTION_MOVE, t, a[0] + 2, a[1]);
        ime.touch(MotionEvent.ACTION_UP, t, a[0] + 2, a[1]);
        settle();
        assertEquals("a", ime.text());
    }

    @Test
    public void dragsAlongSpaceTurnTheCandidatesOnAndOffWhileSwypeIsOn() {
        // A new install: no candidate strip.
        Ime ime = Ime.start();
        // candidates_on is unset on a new install, so the strip is GONE.
        assertEquals(View.GONE, ime.kb.getCandidateView().getVisibility());
        Keyboard.Key space = ime.key(' ');
        // Points 5 px inside each end of the space key, at its vertical centre.
        float[] left = {space.x + 5, ime.centre(' ')[1]};
        float[] right = {space.x + space.width - 5, left[1]};
        // Swype off: nothing changes.
        drag(ime, left, right);
        settle();
        assertFalse(prefs.getBoolean("candidates_on", false));

        prefs.edit().putBoolean("swype_status", true).commit();
        drag(ime, left, right);
        settle();
        // Left to right turns candidates on, both in the preference and in the strip's visibility.
        assertTrue(prefs.getBoolean("candidates_on", false));
        assertEquals(View.VISIBLE, ime.kb.getCandidateView().getVisibility());
        drag(ime, right, left);
        settle();
        // The default is true here so that a missing key fails the check.
        assertFalse(prefs.getBoolean("candidates_on", true));
        assertEquals(View.GONE, ime.kb.getCandidateView().getVisibility());
    }

    /** A finger drawn through the points, 30 move events between each two. */
    private static void drag(Ime ime, float[]... points) {
        long t = SystemClock.uptimeMillis();
        float[] p = points[0];
        ime.touch(MotionEvent.ACTION_DOWN, t, p[0], p[1]);
        for (int i = 1; i < points.length; i++) {
            float[] q = points[i];
            // Each segment is interpolated linearly: step s is at fraction s/30, so step 30 lands
            // exactly on q.
            for (int s = 1; s <= 30; s++) {
                ime.touch(MotionEvent.ACTION_MOVE, t, p[0] + (q[0] - p[0]) * s / 30, p[1] + (q[1] - p[1]) * s / 30);
            }
            p = q;
        }
        // SwypeDeleter takes gestures that last longer than 50 ms.
        sleep(60);
        ime.touch(MotionEvent.ACTION_UP, t, p[0], p[1]);
        // Runs the work posted by the release before returning.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> strip(Ime ime) {
        List<String> words = new ArrayList<>();
        CharSequence w;
        while ((w = ime.kb.getCandidateView().getSuggestion(words.size())) != null) words.add(w.toString());
        return words;
    }

    private int frequency(String table, String word) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("flinkey_kbd_swype_db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The table name is concatenated into the SQL and the word is bound as a parameter.
        try (Cursor c = db.rawQuery("SELECT freq FROM " + table + " WHERE word = ?", new String[]{word})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException noTable) {
            return -1;
        } finally {
            db.close();
        }
    }

    /** Runs the main looper until the background work (query task, learning thread) shows done. */
    private static void await(BooleanSupplier done) {
        // Up to 200 rounds of 10 ms, about 2 s, before giving up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
        // Checks once more so that a timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Lets background work that should change nothing run. */
    private static void settle() {
        // A fixed 20 rounds, about 200 ms, with no condition to stop early.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
