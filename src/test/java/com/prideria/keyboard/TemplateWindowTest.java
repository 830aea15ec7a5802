/*
 * Exercises the keyboard's template window under Robolectric: each test starts a seeded keyboard
 * and long-presses space to open the window. It then switches the window's two ViewPager pages,
 * taps list rows and presses buttons. Results are checked in the typed text, the toasts, and the
 * template and user auto-text content-provider tables. Most helpers end with SeededIme.run() so
 * that queued work settles before anything is asserted.
 */
package com.prideria.keyboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.prideria.keyboard.provider.contract.TemplateUri;
import com.prideria.keyboard.provider.contract.UserAutoTextUri;
import com.prideria.keyboard.update.ActivityDialogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.prefs.PrefsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The space key's template window: templates and auto-texts typed, added and deleted from the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class TemplateWindowTest {
    private Ime ime;
    private Dialog window;
    /**
     * Template strings from resources; the window's template list and its table start with exactly
     * these.
     */
    private String[] templates;
    /**
     * Count of built-in auto-text commands: they fill rows 0 to commands-1 of the Auto Text page,
     * and user auto-texts follow from index commands.
     */
    private int commands;

    @Before
    public void setUp() {
        ime = SeededIme.start();
        templates = ime.kb.getResources().getStringArray(R.array.templates);
        commands = ime.kb.getResources().getStringArray(R.array.auto_text_commands).length;
        longPressSpace();
    }

    private void longPressSpace() {
        ime.longPress(' ');
        SeededIme.run();
        // The newest dialog is taken as the window, so this must follow the long press directly,
        // before any other dialog opens.
        window = ShadowDialog.getLatestDialog();
    }

    private void tab(int page) {
        ((ViewPager) window.findViewById(R.id.auto_text_view_pager)).setCurrentItem(page);
        SeededIme.run();
    }

    private ListView list(int page) {
        // Reached through the view's private templateWindow field and its page fields, so renaming
        // any of them breaks this lookup; page 0 gives templates, any other page gives auto-texts.
        Object templateWindow = ReflectionHelpers.getField(ime.view(), "templateWindow");
        View view = ReflectionHelpers.getField(templateWindow, page == 0 ? "templatePage" : "autoTextPage");
        return view.findViewById(android.R.id.list);
    }

    /** A tap on the list's row at position, scrolled into view. */
    private void tapRow(ListView list, int position) {
        list.setSelection(position);
        // Idling lets the list lay out after setSelection so the row has a child view; children
        // are indexed from the first visible row, so position 12 with first visible 9 clicks child
        // 3.
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        SeededIme.run();
    }

    private List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(list.getAdapter().getItem(i).toString());
        return out;
    }

    private void click(int id) {
        window.findViewById(id).performClick();
        SeededIme.run();
    }

    private boolean closed() {
        // Advances the looper a second so a delayed dismiss has run before isShowing is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return !window.isShowing();
    }

    private List<String> table(Uri uri, String column) {
        List<String> out = new ArrayList<>();
        try (Cursor c = ime.kb.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * On the window's page (opened again once closed), the add button's ActivityDialogs: the fields
     * filled in and Add pressed.
     */
    private void add(int page, int[] fields, String... values) {
        // If the window has closed since the last step, it is reopened first, which also replaces
        // window with the new dialog.
        if (closed()) longPressSpace();
        tab(page);
        click(R.id.add_user_word);
        Intent intent = shadowOf(ime.kb.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDialogs.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ActivityDialogs.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fields and values are paired by index, so values needs at least as many entries as
        // fields.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeededIme.run();
    }

    @Test
    public void longPressOnSpaceShowsTheListsAndTypesTheFirstTemplate() {
        assertTrue(window.isShowing());
        assertEquals(templates.length, list(0).getCount());
        tab(1);
        // One row more than the commands: the single seeded user auto-text.
        assertEquals(commands + 1, list(1).getCount());
        tab(0);
        String first = list(0).getAdapter().getItem(0).toString();
        tapRow(list(0), 0);
        assertEquals(first, ime.text());
        assertTrue(closed());
    }

    @Test
    public void autoTextTabTypesTheExpansionOrTheCommandsValue() {
        tab(1);
        // Row commands is the seeded user auto-text, which types sig_expand; row 0 is a command
        // that types a time such as 09:41:AM.
        tapRow(list(1), commands);
        assertEquals(ime.kb.getString(R.string.sig_expand), ime.text());
        assertTrue(closed());

        ime.field.setText("");
        longPressSpace();
        tab(1);
        tapRow(list(1), 0);
        assertTrue(ime.text().matches("\\d\\d:\\d\\d:(AM|PM)"));
    }

    @Test
    public void addedTemplateIsStoredAndShownFirstEmptyAndDuplicateAreRefused() {
        int[] field = {R.id.dialog_command_edittext};
        add(0, field, "");
        assertEquals("Please , Enter the template", ShadowToast.getTextOfLatestToast());
        // templates[2] is already stored, so it is refused and the table keeps templates.length
        // rows.
        add(0, field, templates[2]);
        assertEquals("Duplicate Template , Enter the valid template", ShadowToast.getTextOfLatestToast());
        assertEquals(templates.length, table(TemplateUri.TEMPLATE_URI, "text").size());

        add(0, field, "Thanks a lot");
        assertEquals("Thanks a lot", list(0).getAdapter().getItem(0).toString());
        assertTrue(table(TemplateUri.TEMPLATE_URI, "text").contains("Thanks a lot"));
    }

    @Test
    public void addedAutoTextIsStoredAndShownAfterTheCommandsKeysWithSpacesOrTakenAreRefused() {
        int[] fields = {R.id.auto_text_key, R.id.auto_text_value};
        // A key containing a space is refused, as is the taken key ct, so only the seeded user row
        // is left.
        add(1, fields, "t y", "thank you");
        assertEquals(ime.kb.getString(R.string.remove_space_text), ShadowToast.getTextOfLatestToast());
        add(1, fields, "ct", "see you");
        assertEquals(ime.kb.getString(R.string.enter_duplicate_value), ShadowToast.getTextOfLatestToast());
        assertEquals(1, table(UserAutoTextUri.USER_AUTO_TEXT_URI, "short_word").size());

        add(1, fields, "ty", "thank you");
        // Rows are objects, so getSource is called by reflection; "ty" at index commands puts the
        // new entry ahead of the seeded one.
        assertEquals("ty", ReflectionHelpers.callInstanceMethod(list(1).getAdapter().getItem(commands), "getSource"));
        assertTrue(table(UserAutoTextUri.USER_AUTO_TEXT_URI, "expand_words").contains("thank you"));
    }

    @Test
    public void selectedRowsAreDeletedFromTheListAndTheTable() {
        // The first press starts selection, the taps select rows 0 and 2, and the second press
        // asks for confirmation.
        click(R.id.delete_all);
        List<String> before = texts(list(0));
        tapRow(list(0), 0);
        tapRow(list(0), 2);
        click(R.id.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeededIme.run();
        List<String> left = new ArrayList<>(before);
        // Index 2 is removed before 0 so the first removal doesn't shift it; rows A,B,C,D leave
        // B,D.
        left.remove(2);
        left.remove(0);
        assertEquals(left, texts(list(0)));
        List<String> stored = table(TemplateUri.TEMPLATE_URI, "text");
        assertTrue(stored.containsAll(left) && stored.size() == left.size());

        // Select all on the Auto Text tab takes the user's auto-texts, never the commands.
        tab(1);
        click(R.id.delete_all);
        ((View) list(1).getParent()).findViewById(R.id.select_all_text).performClick();
        click(R.id.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeededIme.run();
        assertEquals(commands, list(1).getCount());
        assertTrue(table(UserAutoTextUri.USER_AUTO_TEXT_URI, "short_word").isEmpty());

        // Opened again, delete is pressed before the storage has answered.
        click(R.id.hide_window);
        assertTrue(closed());
        // No SeededIme.run() here, so the storage query has not answered when delete is pressed.
        ime.longPress(' ');
        window = ShadowDialog.getLatestDialog();
        window.findViewById(R.id.delete_all).performClick();
        assertEquals("Please, Insert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchStoresTheAutoTextSettingAndHideClosesTheWindow() {
        tab(1);
        ((Switch) window.findViewById(R.id.autotext_enable_disable)).setChecked(false);
        assertFalse(PrefsManager.getInstance().getPrefBoolean(ime.kb,
                ime.kb.getString(R.string.pref_key_is_auto_text_activated), R.bool.pref_default_key_is_auto_text_activated));
        assertFalse(list(1).isEnabled());
        click(R.id.hide_window);
        assertTrue(closed());
    }
}
