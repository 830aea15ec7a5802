/*
 * Robolectric tests that drive the keyboard with taps and long presses through the Ime harness and
 * then check what those presses open: the settings dialog, the bookmark dialog activity, the
 * remove-bookmark alert and the popup lists. Each test starts a new keyboard, so preferences or
 * bookmarks committed before Ime.start are what it reads as it comes up. The application's shadow
 * hands out started activities one at a time through getNextStartedActivity, so a read after a
 * long press returns that press's activity only if every earlier one has already been read.
 */
package com.prideria.keyboard;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.prideria.keyboard.ui.activity.UserDictionaryEditorActivity;
import com.prideria.keyboard.ui.webpopup.PopupStore;
import com.prideria.keyboard.update.ActivityDialogs;
import com.prideria.keyboard.update.DialogHelper;
import com.prideria.keyboard.update.SettingsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard's settings dialog, the web layout's bookmark keys and the popup lists. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogsTest {
    /**
     * The Robolectric application; it gives the system services and the record of activities that
     * the keyboard starts.
     */
    private Application app;
    /**
     * The default preferences, the same store the keyboard reads. Every write here uses commit(),
     * so the value is stored before the next step runs.
     */
    private SharedPreferences prefs;

    /** Counts the key sounds played (the framework's audio manager keeps no record of them). */
    @Implements(AudioManager.class)
    public static class KeySounds extends ShadowAudioManager {
        /**
         * Static, so it is shared by every shadow instance and by every test. Tests set it to zero
         * just before the tap they measure instead of in setUp.
         */
        static int played;

        /**
         * Takes the place of the framework method and counts every call, whatever the effect type
         * and volume.
         */
        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played++;
        }
    }

    /**
     * Only fetches handles. It writes no defaults, so each test sets the preferences it depends
     * on.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * KeySounds is installed for this test alone, so only here does a key sound show up in the
     * count.
     */
    @Test
    @Config(shadows = KeySounds.class)
    public void enterLongPressOpensTheSettingsDialogWhoseBoxesSwitchTheKeyboard() {
        // Sound is on before the keyboard starts, so the first tap is heard and the count goes
        // from 0 to 1.
        prefs.edit().putBoolean("sound_on", true).commit();
        Ime ime = Ime.start();
        KeySounds.played = 0;
        // This test leaves auto_caps as stored, and the tap yields the capital "A" that is
        // asserted below.
        ime.tap('a');
        assertEquals(1, KeySounds.played);

        // Ime.longPress holds the key for 1000 ms, which is long enough for the long press on
        // enter to open the settings dialog.
        ime.longPress('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the dialog shown most recently, which here is the one opened by
        // the long press.
        assertTrue(dialog instanceof SettingsDialog && dialog.isShowing());
        CheckBox sound = dialog.findViewById(R.id.check_sound);
        assertTrue(sound.isChecked());
        // The boxes mirror the stored preferences. Swipe and vibration were never set, so both
        // read as unchecked.
        assertFalse(((CheckBox) dialog.findViewById(R.id.check_swipe)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.check_vibration)).isChecked());
        // The long press typed no new line.
        assertEquals("A", ime.text());

        // Clicking the box writes sound_on at once. The default of true in the read makes a stored
        // false the only way this assert can pass.
        sound.performClick();
        assertFalse(prefs.getBoolean("sound_on", true));
        // The label switches its box: vibration on stores the light duration.
        dialog.findViewById(R.id.text_vibration).performClick();
        // That 20 ms is also what the vibrator shadow reports after the next tap.
        assertEquals(20, prefs.getInt("vibrate_on_key_press_duration", 0));
        // Reset so that the tap with sound now off has to leave the count at 0.
        KeySounds.played = 0;
        ime.tap('a');
        assertEquals(0, KeySounds.played);
        // The shadow vibrator's getMilliseconds gives the duration of the last vibrate call, so
        // the tap vibrated for the stored 20 ms.
        assertEquals(20, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());

        // The dictionary button starts the user dictionary editor and dismisses the settings
        // dialog.
        dialog.findViewById(R.id.override_default_dictionary).performClick();
        assertEquals(UserDictionaryEditorActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /**
     * Walks one bookmark slot through add, rename and a short address, then leaves the layout that
     * holds it.
     */
    @Test
    public void bookmarkKeysShowTheirNameTypeTheirAddressAndAreSetInTheBookmarkDialog() {
        Ime ime = Ime.start();
        // The key with code -233 switches to the layout that carries the bookmark keys, and "+" is
        // the label of an empty slot.
        ime.tap(-233);
        assertEquals("+", ime.key(-235).label.toString());

        // A long press on the first (empty) bookmark key: add one.
        ActivityDialogs dialog = bookmarkDialog(ime, -235);
        // The dialog for an empty slot opens with no name filled in.
        assertEquals("", text(dialog, R.id.dialog_bookmark_name));
        save(dialog, "news", "www.example.com");
        // save idles one second, so by now the keyboard is back and the key shows the new name.
        assertEquals("news", ime.key(-235).label.toString());
        ime.tap(-235);
        // Tapping a saved bookmark types its address into the field.
        assertEquals("www.example.com", ime.text());

        // Renamed and re-pointed: the old name's address goes.
        dialog = bookmarkDialog(ime, -235);
        // The dialog is filled from the stored bookmark, with its name and its address.
        assertEquals("news", text(dialog, R.id.dialog_bookmark_name));
        assertEquals("www.example.com", text(dialog, R.id.dialog_bookmark_url));
        save(dialog, "blog", "blog.example.com");
        assertEquals("blog", ime.key(-235).label.toString());
        // The old name was the preference key for its address, so renaming the bookmark removes
        // that entry.
        assertNull(prefs.getString("news", null));
        ime.tap(-235);
        // The field was not cleared, so the new address follows the old one.
        assertEquals("www.example.comblog.example.com", ime.text());

        // An address shorter than the dialog's "www." opens again.
        save(bookmarkDialog(ime, -235), "blog", "b.c");
        // The three-letter address comes back as it was saved.
        assertEquals("b.c", text(bookmarkDialog(ime, -235), R.id.dialog_bookmark_url));

        // The key back to the letters.
        ime.tap(-233);
        // key returns null on the letters layout, because the bookmark key is not part of it.
        assertNull(ime.key(-235));
    }

    /**
     * Long presses that open a ListPopupWindow: picking an item types it, and the URL key's list
     * comes from a resource array.
     */
    @Test
    public void longPressListsArePickedAndTyped() {
        Ime ime = Ime.start();
        // -233 switches to the layout whose '@' key has a popup list.
        ime.tap(-233);
        ime.longPress('@');
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(list.isShowing());
        // The list shows exactly PopupStore's entries at index 0, in order.
        assertEquals(PopupStore.getInstance(app).getPopups(0), items(list));
        // Clicking item 1 types that entry and closes the list.
        list.performItemClick(1);
        assertEquals(PopupStore.getInstance(app).getPopups(0).get(1), ime.text());
        assertFalse(list.isShowing());

        // Cleared so that the next assert sees only the URL key's text.
        ime.field.setText("");
        ime.tap(-226);
        assertEquals("http://", ime.text());
        ime.longPress(-226);
        list = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.web_auto_url)), items(list));
    }

    /**
     * DialogHelper's confirmation for removing the bookmark on key -235: cancel keeps it and
     * confirm deletes it.
     */
    @Test
    public void bookmarkRemoveDialogDeletesTheBookmarkOrKeepsIt() {
        // A bookmark is stored as two entries: the key code as text mapped to the name, and the
        // name mapped to the address. Both are written before the start, so the key shows "news".
        prefs.edit().putString("-235", "news").putString("news", "www.example.com").commit();
        Ime ime = Ime.start();
        ime.tap(-233);
        // The host activity only supplies a fragment manager for DialogHelper.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Idling the main looper lets the fragment transaction run and the dialog appear before
        // getLatestDialog reads it.
        DialogHelper.showDialog(2, -235, ime.kb, host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog, so both entries and the key's label stay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("news", ime.key(-235).label.toString());

        DialogHelper.showDialog(2, -235, ime.kb, host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button removes both entries, and the key goes back to the empty "+" label.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(prefs.getString("-235", null));
        assertNull(prefs.getString("news", null));
        assertEquals("+", ime.key(-235).label.toString());
    }

    /** A long press on the bookmark key, then the dialog activity it starts. */
    private ActivityDialogs bookmarkDialog(Ime ime, int code) {
        // Holds the key for 1000 ms so the long press fires and starts the dialog activity.
        ime.longPress(code);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialogs.class.getName(), intent.getComponent().getClassName());
        // The key code travels as an int extra whose name is the key_code string. The default of 0
        // makes a missing extra fail the assert.
        assertEquals(code, intent.getIntExtra(app.getString(R.string.key_code), 0));
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        return Robolectric.buildActivity(ActivityDialogs.class, intent).setup().get();
    }

    /** Saves the bookmark; the keyboard comes back a second later. */
    private static void save(ActivityDialogs dialog, String name, String url) {
        ((EditText) dialog.findViewById(R.id.dialog_bookmark_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.dialog_bookmark_url)).setText(url);
        // The positive button finishes the dialog activity, and isFinishing confirms it.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(dialog.isFinishing());
        // Idling for a second runs the delayed step that brings the keyboard back, so a key label
        // read after save shows the new bookmark.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Current text of one of the dialog's EditText fields.
     */
    private static String text(ActivityDialogs dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Copies the adapter's items in order into a List. List.equals compares element by element, so
     * the result equals any list of the same items in the same order.
     */
    static List<Object> items(ListPopupWindow list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
            items.add(list.getListView().getAdapter().getItem(i));
        }
        return items;
    }
}
