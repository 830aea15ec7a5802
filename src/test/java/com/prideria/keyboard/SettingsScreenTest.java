/*
 * Drives the settings screen with Robolectric while a keyboard runs, checking each result in three
 * places: the default preferences, fields of the running keyboard read by reflection, and the
 * intents the screen started. Each test taps a list row, a dialog option or a menu item, then runs
 * the main looper's pending work before it checks anything. setUp starts the keyboard before it
 * builds the screen, and tearDown destroys the keyboard after every test. Small helpers find a row
 * by its adapter position, tap it, pick a dialog option by its text, or press an alert dialog
 * button. The dictionary and wifi tests go beyond the UI: one reads the copied word database
 * directly, the other connects a real socket to the local port.
 */
package com.prideria.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.ui.activity.GestureActivity;
import com.prideria.keyboard.ui.activity.Keyboards;
import com.prideria.keyboard.ui.activity.MainActivity;
import com.prideria.keyboard.ui.activity.UserDictionaryEditorActivity;
import com.prideria.keyboard.ui.autotext.AutoTextActivity;
import com.prideria.keyboard.ui.autotext.TemplateActivity;
import com.prideria.keyboard.update.ThemeActivity;
import com.prideria.keyboard.update.help.HelpActivity;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;
import com.prideria.keyboard.update.wifi.WifiKeyboardHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen (MainActivity) with the keyboard running on a text field: each row stores
 * its change in the default preferences and hands it through FlinkApplication to the keyboard,
 * opens its screen or its picker; the screens it opens do their job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsScreenTest {

    /**
     * Started anew for each test; its typed text and key sizes are what several tests check.
     */
    private Ime ime;
    /**
     * Some tests rebuild this screen so that it reads preferences written after setUp.
     */
    private MainActivity main;
    /**
     * The store the rows write to; tests read values back from it, and also seed it before they
     * build a screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Started before the screen is built, so the keyboard is already running when the rows
        // change settings.
        ime = Ime.start();
        // setup() takes the activity through create, start, resume and visible, so the list's view
        // holders exist by the time row() looks for them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /** Stops the keyboard, so that no later test finds it running (KeyboardController). */
    @After
    public void tearDown() {
        ime.kb.onDestroy();
    }

    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.recycler_view_setting);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper after the click, so anything the click posted, such as a dialog or a
     * preference change, has happened before the test checks it.
     */
    private void tap(int position) {
        row(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call removes the next started intent from the shadow's queue and returns null once the
     * queue is empty; tests rely on that null to show that nothing else was started.
     */
    private Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Object field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text equals the given
     * text. performClick returns false when the view has no click listener, and in that case the
     * parent's loop goes on to the next child. contentEquals compares characters, so styled text
     * also matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the latest dialog's option with this text. */
    private static void choose(String text) {
        // Null when no dialog has been shown, and the next line then throws.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The option's text doubles as the failure message.
        assertTrue(text, clickText(sheet.getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
        // Picking an option must also close the dialog.
        assertFalse(sheet.isShowing());
    }

    /**
     * Takes a DialogInterface button constant; the latest dialog must be an androidx AlertDialog,
     * or the cast fails.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps each row once and checks the change both in the preferences and in the running
     * keyboard. Rows 9 and 13 store a string value rather than a boolean, and row 15 turns a
     * setting that is on by default off, so its box ends unchecked.
     */
    @Test
    public void checkBoxRowsFlipStoreAndReachTheKeyboard() {
        // A new install shows no candidate strip and the row unchecked.
        assertEquals(View.GONE, ime.kb.getCandidateView().getVisibility());
        // Read before any tap, to show that the row starts unchecked.
        assertFalse(((CheckBox) row(7).findViewById(R.id.checkbox_setting)).isChecked());
        for (int position : new int[]{7, 9, 13, 15}) tap(position);

        // The default here is false, so only a stored true passes.
        assertTrue(prefs.getBoolean("candidates_on", false));
        assertEquals(View.VISIBLE, ime.kb.getCandidateView().getVisibility());
        assertEquals("voice_input_on", prefs.getString("ext_kbd_bottom_row_key", null));
        assertTrue((boolean) field(ime.kb, "voiceKey"));
        assertEquals("split_in_landscape", prefs.getString("default_split_state", null));
        assertTrue((boolean) field(ime.kb, "splitInLandscape"));
        // The default here is true, so only a stored false passes.
        assertFalse(prefs.getBoolean("auto_caps", true));
        assertFalse(ime.kb.getSettings().isAutoCapitalize());
        assertFalse(((CheckBox) row(15).findViewById(R.id.checkbox_setting)).isChecked());
        for (int position : new int[]{7, 9}) {
            assertTrue(((CheckBox) row(position).findViewById(R.id.checkbox_setting)).isChecked());
        }
    }

    @Test
    public void rowsShowTheStoredStringStates() {
        // Row 9 is unchecked only for the unchecked value, row 13 checked only for split in landscape.
        prefs.edit().putString("ext_kbd_bottom_row_key", "other").putString("default_split_state", "other")
                .putBoolean("swype_status", true).commit();
        // Rebuilt after the commit so that the rows read the seeded values when the screen is
        // created.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) row(9).findViewById(R.id.checkbox_setting)).isChecked());
        assertFalse(((CheckBox) row(13).findViewById(R.id.checkbox_setting)).isChecked());
        // With swype_status true, the gesture row's text is disabled and rows 1 and 6 are hidden.
        assertFalse(row(2).findViewById(R.id.text_setting).isEnabled());
        assertEquals(View.GONE, row(1).getVisibility());
        assertEquals(View.GONE, row(6).getVisibility());
    }

    @Test
    public void soundRowsOpenTheSoundDialogAndAChoiceIsStoredAndTyped() {
        // While sound is still off, row 11 only shows a toast and opens no dialog.
        tap(11);
        assertEquals(main.getString(R.string.toast_on_sound_click), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Row 10 turns sound on and also shows a dialog; that dialog is dismissed so the one
        // opened by the next tap becomes the latest.
        tap(10);
        assertTrue(prefs.getBoolean("sound_on", false));
        assertTrue((boolean) field(ime.kb, "soundOn"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(11);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView sounds = dialog.getListView();
        assertEquals(5, sounds.getCount());
        // Position 3 is clicked, and the stored value below is that same 3, not an entry from the
        // list's labels.
        sounds.performItemClick(null, 3, 3);
        // Moves the looper's clock six seconds ahead, so that work the choice posted with a delay,
        // such as typing the sample word, has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The default 1 differs from 3, so this passes only if the choice was written.
        assertEquals(3, prefs.getInt("selected_sound_pos", 1));
        assertEquals(3, (int) field(ime.kb, "soundPosition"));
        assertEquals(main.getString(R.string.word_to_type_on_sound), ime.text());
    }

    @Test
    public void pickerRowsStoreTheValueTheirHandlerComputes() {
        tap(3);
        choose("Do nothing");
        // The picker stores a computed number, not the label: "Do nothing" becomes 2.
        assertEquals(2, prefs.getInt("long_press_selected_option", -1));

        tap(12);
        choose("Medium");
        // Stores milliseconds rather than the entry's index: Medium is 40, and the keyboard takes
        // the same value.
        assertEquals(40, prefs.getInt("vibrate_on_key_press_duration", -1));
        assertEquals(40, (int) field(ime.kb, "vibrationMs"));

        // The height picker stores the picked entry's factor in both keys, and the keys follow.
        int height = ime.key('q').height;
        // With Tall, a 50 px key becomes Math.round(50 * 1.2f) = 60.
        tap(14);
        choose("Tall");
        assertEquals("1.2", prefs.getString("zoom_factor_keys_in_portrait", null));
        assertEquals("1.2", prefs.getString("zoom_factor_keys_in_landscape", null));
        assertEquals(Math.round(height * 1.2f), ime.key('q').height);
        // After Short, the key must end below the starting height, not merely below the Tall
        // height.
        tap(14);
        choose("Short");
        assertEquals("0.8", prefs.getString("zoom_factor_keys_in_landscape", null));
        assertTrue(ime.key('q').height < height);
    }

    @Test
    public void rowsStartTheirScreensAndTheStoreIntents() {
        // screens[i] is the activity expected from rows[i], so both arrays must keep the same
        // length and order.
        Class<?>[] screens = {ThemeActivity.class, GestureActivity.class, TemplateActivity.class,
                AutoTextActivity.class, UserDictionaryEditorActivity.class, WifiKeyboardHandler.class};
        int[] rows = {0, 2, 4, 5, 8, 20};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }

        // Rows 16 and 18 start view intents by URI. Row 17 wraps a send intent in a chooser, so
        // its text and subject are read from the chooser's EXTRA_INTENT.
        tap(16);
        assertEquals("market://details?id=com.prideria.keyboard", started(main).getDataString());
        tap(17);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        tap(18);
        assertEquals("market://search?q=pub:Prideria", started(main).getDataString());

        // While swype is on, the gesture row shows a toast instead.
        prefs.edit().putBoolean("swype_status", true).commit();
        // The taps above each consumed their intent, so a null here shows that this tap started
        // nothing.
        tap(2);
        assertNull(started(main));
        assertEquals(main.getString(R.string.toast_on_gesture_click), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpMenuOpensTheHelpOrTheFeedbackMail() {
        // The help menu opens a question: the positive button leads to the help screen, the
        // negative one to a mail intent.
        shadowOf(main).clickMenuItem(R.id.ic_help);
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HelpActivity.class.getName(), started(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.ic_help);
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@prideria.com", mail.getDataString());
        assertEquals(main.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Turned while the question shows: the screen is made again, and the question closes.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        // A separate screen, so recreating it leaves main untouched.
        shadowOf(turned.get()).clickMenuItem(R.id.ic_help);
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and builds a new instance, and the check runs on the new
        // instance's fragment manager.
        turned.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentImp"));
    }

    @Test
    public void backAsksForARatingOnTheSecondUseUntilAnswered() {
        // First use: back finishes the screen at once, without a dialog.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // A second screen built in the same test: back shows the rating dialog instead of
        // finishing, until the negative answer finishes it.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isFinishing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());

        // Clears the shadow's record, so a null latest dialog below shows the third screen made no
        // dialog.
        ShadowDialog.reset();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gestureAndLayoutScreensStoreTheirChoices() {
        GestureActivity gestures = Robolectric.buildActivity(GestureActivity.class).setup().get();
        PreferenceFragment swipes = (PreferenceFragment) gestures.getFragmentManager().findFragmentById(R.id.gesture_preference);
        // Four swipe preferences, the first keyed gesture_swipe_up.
        assertEquals(4, swipes.getPreferenceScreen().getPreferenceCount());
        assertEquals("gesture_swipe_up", swipes.getPreferenceScreen().getPreference(0).getKey());

        // The keyboard's own entry opens the layouts screen; its switches decide the keyboard's layouts.
        ime.kb.openKeyboardSettings();
        // The keyboard's start is recorded on the application, so it is read there rather than
        // from main's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Keyboards keyboards = Robolectric.buildActivity(Keyboards.class, intent).setup().get();
        ListView switches = keyboards.findViewById(android.R.id.list);
        assertEquals(3, switches.getCount());
        // Position 2 turns keyboard_key_16 on and position 0 turns keyboard_qwerty_without_symbols
        // off, as the checks below show.
        switches.performItemClick(null, 2, 2);
        switches.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("keyboard_key_16", false));
        assertFalse(prefs.getBoolean("keyboard_qwerty_without_symbols", true));
        assertEquals("keyboard_key_16", ime.view().getKeyboardPrefId());
    }

    @Test
    public void dictionaryScreenListsAddsAndDeletesWords() throws Exception {
        // As the launcher does on the first start.
        WordDatabaseHelper.copyDatabaseFromAssets(main, "flinkey_kbd_swype_db");
        // Flag 0 opens the file for reading and writing; this is the same file the editor changes,
        // so the editor's writes can be checked here.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("flinkey_kbd_swype_db").getPath(), null, 0);
        int stored = 0;
        // GLOB is case sensitive and * matches any suffix, so the sum counts the rows of every
        // table whose name starts with sw_, which is what the editor should list.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name GLOB 'sw_*'", null);
        while (tables.moveToNext()) stored += (int) DatabaseUtils.queryNumEntries(db, tables.getString(0));
        tables.close();

        tap(8);
        UserDictionaryEditorActivity editor = Robolectric.buildActivity(UserDictionaryEditorActivity.class, started(main)).setup().get();
        RecyclerView list = editor.findViewById(R.id.editor_recycler_view);
        assertEquals(stored, list.getAdapter().getItemCount());

        // One word of two or more letters that is not there yet: "a", "two words" and "hello" are refused.
        for (String word : new String[]{"a", "two words", "hello", "Zyzzyva"}) {
            // Each word goes through the add dialog, but only the last is accepted, so the count
            // rises by one.
            shadowOf(editor).clickMenuItem(R.id.ic_add);
            ShadowLooper.idleMainLooper();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_dialog_webpopup)).setText(word);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(stored + 1, list.getAdapter().getItemCount());
        // The insert may not be visible at once, so this polls up to 100 times at 20 ms each,
        // about two seconds.
        for (int i = 0; i < 100 && count(db, "zyzzyva") == 0; i++) Thread.sleep(20);
        assertEquals(1, count(db, "zyzzyva"));

        // Delete is clicked, the new word is selected at index stored (the end of the list) once a
        // 100 ms idle has laid it out, and delete is clicked again, then confirmed.
        shadowOf(editor).clickMenuItem(R.id.ic_delete);
        list.scrollToPosition(stored);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(stored).itemView.performClick();
        shadowOf(editor).clickMenuItem(R.id.ic_delete);
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(stored, list.getAdapter().getItemCount());
        assertEquals(0, count(db, "zyzzyva"));
        db.close();
    }

    private static int count(SQLiteDatabase db, String word) {
        // Words live in tables named by their first and last letter: "zyzzyva" is looked up in
        // sw_za. The name is joined into the SQL because a table name cannot be bound as a
        // parameter.
        String table = "sw_" + word.charAt(0) + word.charAt(word.length() - 1);
        try {
            return (int) DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + table + " WHERE word = ?", new String[]{word});
        } catch (RuntimeException noTable) {
            return 0;
        }
    }

    @Test
    public void wifiScreenTypesReceivedLinesUntilClosed() throws Exception {
        tap(20);
        // Built from the intent row 20 started, so the screen gets whatever extras that intent
        // carries.
        ActivityController<WifiKeyboardHandler> wifi = Robolectric.buildActivity(WifiKeyboardHandler.class, started(main)).setup();
        TextView status = (TextView) ((ViewGroup) wifi.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(status.getText().toString().contains("port " + WifiKeyboardHandler.PORT));
        // A real TCP connection to the loopback port; the line ends in a newline, and the check
        // below expects the text without it.
        try (Socket socket = new Socket("127.0.0.1", WifiKeyboardHandler.PORT)) {
            OutputStream out = socket.getOutputStream();
            out.write("sent over wifi\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Polls for about two seconds, idling the main looper each pass so text handed to the
            // main thread gets typed.
            for (int i = 0; i < 100 && ime.text().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals("sent over wifi", ime.text());

        // After destroy the port must refuse connections: a ConnectException passes, and a
        // connection that succeeds fails the test.
        wifi.pause().stop().destroy();
        try (Socket socket = new Socket("127.0.0.1", WifiKeyboardHandler.PORT)) {
            fail("still listening");
        } catch (ConnectException expected) {
            // closed with the screen
        }
    }
}
