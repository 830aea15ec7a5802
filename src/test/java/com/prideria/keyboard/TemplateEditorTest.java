/*
 * Robolectric tests of two list editors, each a RecyclerView with add and delete toolbar actions.
 * TemplateActivity lists and edits the template table of the seeded database, and PopupEditor
 * edits one category of the web-popup store. Each test resets the app's singletons and seeds the
 * defaults, and SeededIme.run is called after each action that starts background work, before the
 * list or column queries are checked. Helpers lay out the list to read its rows, press toolbar
 * items, fill the add or edit dialog, and search a view tree for a text.
 */
package com.prideria.keyboard;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.provider.database.DatabaseHelper;
import com.prideria.keyboard.ui.autotext.AutoTextManager;
import com.prideria.keyboard.ui.autotext.TemplateActivity;
import com.prideria.keyboard.ui.webpopup.PopupEditor;
import com.prideria.keyboard.ui.webpopup.PopupStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.init.DefaultDataSeeder;
import app.request.ServiceRequesterPool;
import app.ui.ProgressDialogHelper;
import app.ui.prefs.PrefsManager;

import static com.prideria.keyboard.AutoTextEditorTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TemplateActivity on the seeded database, and PopupEditor on the web-popup store. */
@RunWith(RobolectricTestRunner.class)
public class TemplateEditorTest {

    private Application app;
    private AppCompatActivity activity;

    @Before
    public void seed() {
        // The app's singletons keep the previous test's context, database and store.
        for (Class<?> c : new Class<?>[]{ServiceRequesterPool.class, AutoTextManager.class,
                DefaultDataSeeder.class, DatabaseHelper.class, PopupStore.class}) {
            // Each listed class keeps its singleton in a static field named instance; nulling all
            // of them makes this test build new ones on its own context.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // ProgressDialogHelper keeps a static dialog, which is cleared so that none from an
        // earlier test is reused.
        ReflectionHelpers.setStaticField(ProgressDialogHelper.class, "dialog", null);
        app = RuntimeEnvironment.getApplication();
        // Sets the current preference file before the defaults are seeded.
        PrefsManager.getInstance().setCurrentPref(app, "my_f_preference");
        // Seeds the defaults, and SeededIme.run then processes the work that started.
        DefaultDataSeeder.getInstance(app).initialize(app);
        SeededIme.run();
    }

    private List<String> rows() {
        RecyclerView rv = activity.findViewById(R.id.editor_recycler_view);
        // A 20000 px height lays out every row, so findViewHolderForAdapterPosition returns a
        // holder for each position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Reads each row's TextView with the id text.
            rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    private View rowView(String text) {
        // The text must be on the list, since indexOf gives -1 otherwise.
        int position = rows().indexOf(text);
        return ((RecyclerView) activity.findViewById(R.id.editor_recycler_view))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Types into the open add/edit dialog and presses its positive button. */
    private EditText fill(String text) {
        // The latest dialog is the one opened by the last menu action or row click.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(R.id.edit_text_dialog_webpopup);
        field.setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the field so that callers can check its error.
        return field;
    }

    /**
     * Walks the view tree depth-first for a TextView showing exactly this text.
     */
    private boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void openTemplates() {
        activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Opening the activity starts a load, and running it fills the list.
        SeededIme.run();
    }

    @Test
    public void listsAddsEditsAndDeletesTemplates() {
        openTemplates();
        String[] seeded = app.getResources().getStringArray(R.array.templates);
        // Compared as sets, since the order is not checked here.
        assertEquals(new HashSet<>(Arrays.asList(seeded)), new HashSet<>(rows()));

        menu(R.id.ic_add);
        fill("See you soon");
        SeededIme.run();
        // A new template is placed at the top of the list.
        assertEquals("See you soon", rows().get(0));
        assertEquals(List.of("See you soon"), column(app, "SELECT text FROM template WHERE text='See you soon'"));

        // Tapping a row opens the edit dialog for that template.
        rowView(seeded[2]).performClick();
        fill("On my way, 5 minutes!");
        SeededIme.run();
        assertTrue(rows().contains("On my way, 5 minutes!"));
        assertFalse(rows().contains(seeded[2]));
        // An edit replaces the row's text: the new text appears once and the old one is gone.
        assertEquals(1, column(app, "SELECT _id FROM template WHERE text='On my way, 5 minutes!'").size());
        assertTrue(column(app, "SELECT _id FROM template WHERE text='" + seeded[2] + "'").isEmpty());

        // The first delete action enters selection mode; row taps then select rows, and the second
        // delete asks for confirmation.
        menu(R.id.ic_delete);
        rowView("See you soon").performClick();
        rowView(seeded[4]).performClick();
        menu(R.id.ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeededIme.run();
        // The list held seeded.length + 1 rows, and two were deleted.
        assertEquals(seeded.length - 1, rows().size());
        assertFalse(rows().contains("See you soon") || rows().contains(seeded[4]));
        assertEquals(seeded.length - 1, column(app, "SELECT _id FROM template").size());
        assertTrue(column(app, "SELECT _id FROM template WHERE text='" + seeded[4] + "'").isEmpty());
    }

    @Test
    public void refusesDuplicateAndEmptyTemplates() {
        openTemplates();
        String[] seeded = app.getResources().getStringArray(R.array.templates);
        menu(R.id.ic_add);
        fill(seeded[0]);
        SeededIme.run();
        // A duplicate is refused with a message in the activity's window, and neither the list nor
        // the table grows.
        assertTrue(shows(activity.getWindow().getDecorView(), "Duplicate template"));
        assertEquals(seeded.length, rows().size());
        assertEquals(seeded.length, column(app, "SELECT _id FROM template").size());

        menu(R.id.ic_add);
        EditText field = fill("");
        // An empty text is flagged on the field and no Service is started.
        assertEquals("Enter template text", String.valueOf(field.getError()));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    private PopupEditor openPopups(int category) {
        // The extra chooses the store's category; category 0 lists the entries of R.array.ma_IN,
        // each shown with a leading '@'.
        Intent intent = new Intent(app, PopupEditor.class).putExtra(app.getString(R.string.key_categories_pos), category);
        PopupEditor editor = Robolectric.buildActivity(PopupEditor.class, intent).setup().get();
        activity = editor;
        return editor;
    }

    @Test
    public void popupEditorListsAndAddsMailEntries() {
        openPopups(0);
        List<String> mails = new ArrayList<>();
        for (String m : app.getResources().getStringArray(R.array.ma_IN)) mails.add("@" + m);
        assertEquals(mails, rows());

        menu(R.id.ic_add);
        fill("example.org");
        // The entry is typed without '@'; the editor adds it and puts the entry at the top.
        assertEquals("@example.org", rows().get(0));

        menu(R.id.ic_add);
        fill("example.org");
        // A repeat, text containing '@' and an empty text are each refused with a toast, and none
        // of them adds a row.
        assertEquals("Word Exist !", ShadowToast.getTextOfLatestToast());
        menu(R.id.ic_add);
        fill("a@b");
        assertEquals("Enter the valid text!", ShadowToast.getTextOfLatestToast());
        menu(R.id.ic_add);
        fill("");
        assertEquals("Please, Enter the word", ShadowToast.getTextOfLatestToast());
        assertEquals(mails.size() + 1, rows().size());

        // The store read back from its file holds the new entry.
        ReflectionHelpers.setStaticField(PopupStore.class, "instance", null);
        assertEquals("@example.org", PopupStore.getInstance(app).getPopups(0).get(0));
        assertEquals(mails.size() + 1, PopupStore.getInstance(app).getPopups(0).size());
    }

    @Test
    public void popupEditorDeletesSelectedEntriesForGood() {
        openPopups(0);
        List<String> mails = rows();
        String first = mails.get(0), third = mails.get(2);
        menu(R.id.ic_delete);
        rowView(first).performClick();
        rowView(third).performClick();
        menu(R.id.ic_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting popups needs no SeededIme.run; idling the main looper is enough.
        ShadowLooper.idleMainLooper();
        List<String> kept = new ArrayList<>(mails);
        kept.removeAll(List.of(first, third));
        assertEquals(kept, rows());

        // The store read back from its file lacks them, and so does the '@' key's long-press list.
        ReflectionHelpers.setStaticField(PopupStore.class, "instance", null);
        assertEquals(kept, PopupStore.getInstance(app).getPopups(0));
        // Cleared again so that the keyboard also loads the store from its file.
        ReflectionHelpers.setStaticField(PopupStore.class, "instance", null);
        Ime ime = Ime.start();
        ime.tap(-233);
        ime.longPress('@');
        // KeyboardDialogsTest.items reads the entries of the latest list popup, which is the '@'
        // key's long-press list.
        assertEquals(kept, KeyboardDialogsTest.items(ShadowListPopupWindow.getLatestListPopupWindow()));
    }
}
