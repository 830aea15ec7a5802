/*
 * Robolectric tests that start the input method through the Ime helper, press the smiley key and
 * check the panel shown as the second child of the ViewFlipper that holds the keyboard view. They
 * check that there is one pager page and one tab per entry of category.json, that a tapped smiley
 * is typed and moved to the front of the recent list in category 0, and that the panel's space,
 * backspace, 123 and abc keys work. A third test checks how the active quick-text key falls back
 * when its preference names no known key, and that the key's long-press popup types the chosen
 * output.
 */
package com.prideria.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prideria.keyboard.update.smileymodel.SmileyCategory;
import com.prideria.keyboard.update.smileymodel.SmileyModel;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import app.quicktext.QuickTextKey;
import app.quicktext.QuickTextKeys;
import ime.core.service.EditorWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The smiley key's panel (categories, recent smileys kept in the model's file) and its quick-text popup. */
@RunWith(RobolectricTestRunner.class)
public class SmileyPanelTest {
    private Ime ime;

    @Before
    public void setUp() {
        // The model reads its assets in a background task: here it runs when started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing the static singleton makes the next getInstance build a fresh model for this
        // test.
        ReflectionHelpers.setStaticField(SmileyModel.class, "instance", null);
        ime = Ime.start();
    }

    private ViewFlipper flipper() {
        // The keyboard view's parent is a ViewFlipper: child 0 is the keyboard and child 1 is the
        // smiley panel, as the getDisplayedChild asserts show.
        return (ViewFlipper) ime.view().getParent();
    }

    private void click(int id) {
        flipper().findViewById(id).performClick();
        // Clicks can post work to the main looper, and idling runs that work before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private String recent(int i) {
        // Category 0 is the recent list, most recent first, and this reads the label at position
        // i.
        return SmileyModel.getInstance(ime.kb, null).getCategories().get(0).getSmiley(i).getLabel();
    }

    @Test
    public void smileyKeyShowsThePanelAndATappedSmileyIsTypedAndKeptAsRecent() throws Exception {
        ime.tap(EditorWrapper.KEYCODE_SMILEY);
        assertEquals(1, flipper().getDisplayedChild());
        ViewPager pager = flipper().findViewById(R.id.input_view_smiley_pager);
        TabLayout tabs = flipper().findViewById(R.id.input_view_smiley_tab_strip);
        // The expected count comes from the category.json asset, so the test follows the asset
        // rather than a fixed number.
        int categories = new JSONArray(new String(ime.kb.getAssets().open("category.json").readAllBytes(),
                StandardCharsets.UTF_8)).length();
        assertEquals(categories, pager.getAdapter().getCount());
        assertEquals(categories, tabs.getTabCount());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView grid = null;
        // The ViewPager keeps the pages next to the current one as children in no set order, so
        // the page at adapter position 1 is found through the private position field of its layout
        // params.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == 1) grid = (GridView) page;
        }
        // The label is read before the click so it can be compared with what gets typed.
        String smiley = ((TextView) grid.getChildAt(2)).getText().toString();
        grid.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // A tapped smiley is committed to the field as its label.
        assertEquals(smiley, ime.text());
        assertEquals(smiley, recent(0));

        // Another one goes before it; the first, tapped again, is moved back to the front, not added twice.
        grid.getChildAt(4).performClick();
        grid.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        SmileyCategory recent = SmileyModel.getInstance(ime.kb, null).getCategories().get(0);
        // Trace: taps on children 2, 4 and 2 leave the recent list as [child 2, child 4], so the
        // count is 2, not 3.
        assertEquals(2, recent.getSmileyCount());
        assertEquals(smiley, recent(0));
        assertEquals(((TextView) grid.getChildAt(4)).getText().toString(), recent(1));

        // Dropping the singleton again makes recent(0) build a new model, so these asserts check
        // that the recent list was saved and not only kept in memory.
        ReflectionHelpers.setStaticField(SmileyModel.class, "instance", null);
        assertEquals(smiley, recent(0));
        assertEquals(2, SmileyModel.getInstance(ime.kb, null).getCategories().get(0).getSmileyCount());
    }

    @Test
    public void panelKeysGoBackToLettersOrSymbolsDeleteAndTypeASpace() {
        // Letters as typed: no capital at the field's start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime.kb);
        // commit writes synchronously, so the value is stored before onPreferenceChanged reads it.
        prefs.edit().putBoolean(ime.kb.getString(R.string.settings_key_auto_cap), false).commit();
        // The listener is called by hand so the keyboard picks up the change at once.
        ime.kb.onPreferenceChanged(prefs, ime.kb.getString(R.string.settings_key_auto_cap));
        ime.tap(EditorWrapper.KEYCODE_SMILEY);
        click(R.id.input_view_smiley_tab_space);
        assertEquals(" ", ime.text());
        click(R.id.input_view_smiley_tab_backspace);
        assertEquals("", ime.text());

        click(R.id.input_view_smiley_tab_123);
        assertEquals(0, flipper().getDisplayedChild());
        // The 123 key leaves the panel (child 0) and puts the shared keyboard state at 1.
        assertEquals(1, EditorWrapper.Keyboard.getInstance().getState());
        ime.tap(EditorWrapper.KEYCODE_SMILEY);
        click(R.id.input_view_smiley_tab_abc);
        assertEquals(0, flipper().getDisplayedChild());
        // With auto-cap off, 'h' stays lower case, which shows that the abc key brought back the
        // letter layout.
        ime.tap('h');
        assertEquals("h", ime.text());
    }

    @Test
    public void activeQuickTextKeyIsTheBuiltInOneAndItsLongPressListTypesTheChoice() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime.kb);
        String key = ime.kb.getString(R.string.settings_key_active_quick_text_key);
        // An unknown id in the preference makes getActiveQuickTextKey fall back to
        // quick_text_smileys and write that id back.
        prefs.edit().putString(key, "no_such_key").commit();
        QuickTextKey active = QuickTextKeys.getActiveQuickTextKey(ime.kb);
        assertEquals("quick_text_smileys", active.getKey());
        assertEquals("quick_text_smileys", prefs.getString(key, null));
        // A removed preference also gets the default, and the returned key equals the earlier one.
        prefs.edit().remove(key).commit();
        assertEquals(active, QuickTextKeys.getActiveQuickTextKey(ime.kb));
        assertEquals("quick_text_smileys", prefs.getString(key, null));
        // The smiley key on the keyboard is labelled with the active quick-text key's label.
        assertEquals(active.getKeyLabel(), ime.key(EditorWrapper.KEYCODE_SMILEY).label.toString());

        ime.longPress(EditorWrapper.KEYCODE_SMILEY);
        // popupList is a private field of the keyboard view, holding the long-press list, and is
        // read by reflection.
        ListPopupWindow list = ReflectionHelpers.getField(ime.view(), "popupList");
        assertTrue(list.isShowing());
        list.performItemClick(3);
        ShadowLooper.idleMainLooper();
        // Item 3 types entry 3 of getPopupListOutputs, and the keyboard stays on child 0.
        assertEquals(active.getPopupListOutputs()[3], ime.text());
        assertEquals(0, flipper().getDisplayedChild());
    }
}
