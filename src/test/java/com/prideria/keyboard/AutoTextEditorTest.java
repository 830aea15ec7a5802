/*
 * Drives AutoTextActivity against a freshly seeded database. Each test resets the app's
 * singletons, seeds the defaults and opens the activity, then acts through toolbar menu items, row
 * taps and dialog fields. It checks both the rows the list shows and the tables, read back with
 * raw SQL. SeededIme.run() follows every step that saves through a dialog, so the list and the
 * tables are read only after the queued work has run. The list helpers lay the RecyclerView out at
 * a fixed, very tall size, so each row has a bound view holder to read or tap.
 */
package com.prideria.keyboard;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.provider.database.DatabaseHelper;
import com.prideria.keyboard.ui.autotext.AutoTextActivity;
import com.prideria.keyboard.ui.autotext.AutoTextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import app.init.DefaultDataSeeder;
import app.request.ServiceRequesterPool;
import app.ui.ProgressDialogHelper;
import app.ui.prefs.PrefsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AutoTextActivity on the seeded database: list, add, edit, rename, delete and the switch. */
@RunWith(RobolectricTestRunner.class)
public class AutoTextEditorTest {

    /**
     * Set anew in seed() before each test; the tests use it for resources, strings and database
     * queries.
     */
    private Application app;
    private AutoTextActivity activity;

    @Before
    public void seed() {
        // The app's singletons keep the previous test's context and database.
        for (Class<?> c : new Class<?>[]{ServiceRequesterPool.class, AutoTextManager.class,
                DefaultDataSeeder.class, DatabaseHelper.class}) {
            // With "instance" null, the next getInstance call builds the object again, this time
            // on this test's application.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(ProgressDialogHelper.class, "dialog", null);
        app = RuntimeEnvironment.getApplication();
        // As LauncherActivity does on the first start.
        PrefsManager.getInstance().setCurrentPref(app, "my_f_preference");
        // The seeder writes the command rows and the user's "sig" auto-text that the tests expect
        // to find.
        DefaultDataSeeder.getInstance(app).initialize(app);
        // SeededIme.run() follows both the seeding and the activity setup, the same step the tests
        // take after each save.
        SeededIme.run();
        activity = Robolectric.buildActivity(AutoTextActivity.class).setup().get();
        SeededIme.run();
    }

    /**
     * Runs a raw query on the helper's readable database and returns column 0 of each row as a
     * string, in cursor order. An empty result gives an empty list. The cursor is closed by
     * try-with-resources even when reading fails.
     */
    static List<String> column(Context context, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    private RecyclerView list() {
        RecyclerView rv = activity.findViewById(R.id.editor_recycler_view);
        // Measuring at 1080 by 20000 pixels, exactly, and then laying out makes the RecyclerView
        // bind a holder for each row. findViewHolderForAdapterPosition finds holders only for rows
        // that have been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private List<String> rows() {
        RecyclerView rv = list();
        List<String> rows = new ArrayList<>();
        // Each row's text is read through row(i), which lays the list out again, so the texts
        // reflect the adapter's current data.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) rows.add(row(i).getText().toString());
        return rows;
    }

    private TextView row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text);
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Triggers the toolbar item as if it were chosen from the menu, then idles the main looper
        // so posted work, such as a dialog being shown, runs before the method returns.
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Fills the open auto-text dialog and presses its positive button. */
    private void fill(String key, String value) {
        // The latest dialog must be the auto-text AlertDialog holding both fields; the key and
        // value are set before the positive button is clicked.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.auto_text_key)).setText(key);
        ((EditText) d.findViewById(R.id.auto_text_value)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is followed by SeededIme.run(), so callers can read rows or tables straight
        // away.
        SeededIme.run();
    }

    private String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        // Returns null when the latest dialog is no longer showing or has no message view, so an
        // expected message must come from a dialog that is still open.
        return d.isShowing() && message != null ? message.getText().toString() : null;
    }

    private boolean snackbarShows(String text) {
        // The snackbar is looked for as a TextView anywhere in the activity's decor view.
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; it returns on
     * the first match and compares the text exactly, not by containment.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (find(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private View rowView(String text) {
        List<String> rows = rows();
        // Finds the row by its shown text, so the text must match a row's "key = value" label
        // exactly.
        return list().findViewHolderForAdapterPosition(rows.indexOf(text)).itemView;
    }

    /** A finger tap on the list row that shows this text. */
    private void tap(String text) {
        View v = rowView(text);
        // Both events share down time and event time t and land at (10, 10) inside the row. Idling
        // afterwards runs the click the view posts on ACTION_UP.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The snackbar text compared whole by find(), including its spacing.
     */
    private static final String DUPLICATE = "enter key string is duplicate . Please try again with new string.";

    @Test
    public void listsCommandsThenUserAutoTextsAndAddsOne() {
        List<String> rows = rows();
        String[] commands = app.getResources().getStringArray(R.array.auto_text_commands);
        String[] descriptions = app.getResources().getStringArray(R.array.auto_text_commands_short_description);
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < commands.length; i++) expected.add(commands[i] + " = " + descriptions[i]);
        // The commands come first in any order, so they are compared as a set over the first
        // commands.length rows.
        assertEquals(expected, new HashSet<>(rows.subList(0, commands.length)));
        // After the commands exactly one user row follows: the seeded "sig".
        assertEquals(List.of("sig = " + app.getString(R.string.sig_expand)), rows.subList(commands.length, rows.size()));

        menu(R.id.ic_add);
        fill("brb", "be right back");
        rows = rows();
        // The new row is expected at the first user position, right after the commands and ahead
        // of "sig".
        assertEquals("brb = be right back", rows.get(commands.length));
        assertEquals(List.of("be right back"), column(app, "SELECT expand_words FROM user_auto_text WHERE short_word='brb'"));
    }

    @Test
    public void refusesEmptySpacedAndExistingKeys() {
        menu(R.id.ic_add);
        fill("", "x");
        // An empty key opens the invalid-data message dialog rather than saving.
        assertEquals(app.getString(R.string.invalid_data_text), message());
        menu(R.id.ic_add);
        fill("b r b", "be right back");
        // A key with spaces opens the remove-space message dialog.
        assertEquals(app.getString(R.string.remove_space_text), message());
        menu(R.id.ic_add);
        fill("ct", "a command's key");
        // A key that clashes with a command key gets the duplicate snackbar, not a dialog.
        assertTrue(snackbarShows(DUPLICATE));
        // Ten seconds of looper time let the snackbar leave the window, so the next check can only
        // match a new snackbar.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(snackbarShows(DUPLICATE));
        menu(R.id.ic_add);
        fill("sig", "a user's key");
        assertTrue(snackbarShows(DUPLICATE));
        // Seven rows remain: the six commands and "sig", which the two table queries confirm.
        assertEquals(7, rows().size());
        assertEquals(List.of("sig"), column(app, "SELECT short_word FROM user_auto_text"));
        assertEquals(6, column(app, "SELECT short_word FROM auto_text_command").size());

        // An edit to a key in use is refused as well, also when its text changes too.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        menu(R.id.ic_add);
        fill("brb", "be right back");
        // Tapping the new row opens its edit dialog; renaming it to the user key "sig" with new
        // text is refused, and both rows keep their old text.
        tap("brb = be right back");
        fill("sig", "see you");
        assertTrue(snackbarShows(DUPLICATE));
        assertEquals(List.of("brb|be right back", "sig|" + app.getString(R.string.sig_expand)),
                column(app, "SELECT short_word || '|' || expand_words FROM user_auto_text ORDER BY short_word"));
    }

    @Test
    public void editsAutoTextAndRenamesCommand() {
        String sig = "sig = " + app.getString(R.string.sig_expand);
        // Keeping the key and changing the text updates the row in place.
        tap(sig);
        fill("sig", "Regards");
        assertTrue(rows().contains("sig = Regards"));
        tap("sig = Regards");
        // Changing the key renames the row; the table still holds a single user row, now under
        // "rg".
        fill("rg", "Regards");
        assertTrue(rows().contains("rg = Regards"));
        assertEquals(List.of("rg|Regards"), column(app, "SELECT short_word || '|' || expand_words FROM user_auto_text"));

        // A command row: only its short word can be changed.
        tap("ct = Current time");
        // For a command the value field is ignored: the row keeps its description and only
        // short_word changes in the table, with no row left under "ct".
        fill("tm", "ignored");
        assertTrue(rows().contains("tm = Current time"));
        assertEquals(List.of("Current time"), column(app, "SELECT short_description FROM auto_text_command WHERE short_word='tm'"));
        assertTrue(column(app, "SELECT _id FROM auto_text_command WHERE short_word='ct'").isEmpty());
    }

    @Test
    public void deletesSelectedUserRows() {
        menu(R.id.ic_add);
        fill("brb", "be right back");
        // In this sequence the first delete item starts selection, the taps pick rows, and the
        // second delete item opens a confirmation whose positive button removes them.
        menu(R.id.ic_delete);
        tap("brb = be right back");
        tap("sig = " + app.getString(R.string.sig_expand));
        // A command row cannot be selected.
        tap("ct = Current time");
        menu(R.id.ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeededIme.run();
        // Six rows remain, the commands; the user table is empty and the command table keeps all
        // six rows.
        assertEquals(6, rows().size());
        assertFalse(rows().contains("brb = be right back"));
        assertTrue(column(app, "SELECT _id FROM user_auto_text").isEmpty());
        assertEquals(6, column(app, "SELECT _id FROM auto_text_command").size());
    }

    @Test
    public void switchStoresSettingAndGreysCommands() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The switch is the action view of the toolbar's switch item.
        Switch toggle = (Switch) toolbar.getMenu().findItem(R.id.ic_switch).getActionView();
        boolean on = toggle.isChecked();
        toggle.setChecked(!on);
        String key = app.getString(R.string.pref_key_is_auto_text_activated);
        // Reading with the old value as default means a setting that was never written makes the
        // check fail.
        assertEquals(!on, app.getSharedPreferences("my_f_preference", Context.MODE_PRIVATE).getBoolean(key, on));
        // Set to false explicitly, whatever the first toggle left, so the greyed state is tested
        // from a known value.
        toggle.setChecked(false);
        // With auto-text off, command rows are disabled while user rows stay enabled.
        assertFalse(rowView("ct = Current time").isEnabled());
        assertTrue(rowView("sig = " + app.getString(R.string.sig_expand)).isEnabled());
        // A greyed command opens no dialog; once on again, a tap opens its rename dialog.
        tap("ct = Current time");
        // No AlertDialog is expected after tapping a greyed row; the latest dialog may be null or
        // of another kind.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        toggle.setChecked(true);
        assertTrue(rowView("ct = Current time").isEnabled());
        tap("ct = Current time");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
