/*
 * Checks auto-text expansion while typing through the Ime test helper, on a keyboard started over
 * the seeded database. Each test begins with the user's "brb" entry inserted through the request
 * pool and auto-capitalisation off. type() calls SeededIme.run() between typing and reading the
 * field, the same draining used after the insert.
 */
package com.prideria.keyboard;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.text.InputType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.request.ServiceRequesterPool;
import app.request.model.PostRequest;
import app.ui.prefs.PrefsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Auto-text expansion while typing: a short word and a space become its text on the seeded database. */
@RunWith(RobolectricTestRunner.class)
public class AutoTextExpansionTest {
    private Ime ime;

    @Before
    public void setUp() {
        // Words as typed: no capital at the field's start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.settings_key_auto_cap), false).commit();
        // SeededIme.start() gives a keyboard whose database already holds the seeded commands and
        // the user's "sig".
        ime = SeededIme.start();
        ContentValues v = new ContentValues();
        v.put("short_word", "brb");
        v.put("expand_words", "be right back");
        // Requester 1 takes a PostRequest holding the values; the column names are those of
        // user_auto_text as queried in AutoTextEditorTest.
        ServiceRequesterPool.getInstance(ime.kb).getRequester(1)
                .submit(new PostRequest.PostRequestBuilder().setValues(v).build());
        SeededIme.run();
    }

    private String type(String s) {
        ime.type(s);
        SeededIme.run();
        return ime.text();
    }

    @Test
    public void shortWordsAndCommandsExpandOnSpace() {
        assertEquals("be right back", type("brb "));
        ime.field.setText("");
        // The "ct" command becomes the current time as two digits, colon, two digits, colon and AM
        // or PM, for example "07:05:AM".
        assertTrue(type("ct ").matches("\\d\\d:\\d\\d:(AM|PM)"));
        ime.field.setText("");
        // A word with no auto-text stays as typed, with its trailing space.
        assertEquals("hello ", type("hello "));
        ime.field.setText("");
        // The user's own auto-text seeded on the first start, after another word.
        type("hi ");
        // Only the short word is replaced, so the earlier "hi " stays in front of the signature
        // text.
        assertEquals("hi " + ime.kb.getString(R.string.sig_expand), type("sig "));
    }

    @Test
    public void nothingExpandsWithAutoTextOffOrInAPasswordField() {
        PrefsManager.getInstance().putPrefBoolean(ime.kb, ime.kb.getString(R.string.pref_key_is_auto_text_activated), false);
        // With the setting off, "brb" and its space stay as typed.
        assertEquals("brb ", type("brb "));

        PrefsManager.getInstance().putPrefBoolean(ime.kb, ime.kb.getString(R.string.pref_key_is_auto_text_activated), true);
        // A fresh keyboard on a password field; the setting is back on, yet nothing expands.
        ime = Ime.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals("brb ", type("brb "));
    }

    @Test
    public void aReplacementUndoneWithBackspaceIsNotRepeated() {
        assertEquals("be right back", type("brb "));
        // "be right back" has 13 characters, so 13 delete presses empty the field.
        for (int i = 0; i < "be right back".length(); i++) ime.press(android.inputmethodservice.Keyboard.KEYCODE_DELETE);
        assertEquals("", ime.text());

        // Typing "brb " again right there is not expanded.
        assertEquals("brb ", type("brb "));
        // Elsewhere the word expands again.
        assertEquals("brb be right back", type("brb "));
    }
}
