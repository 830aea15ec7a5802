/*
 * Runs HelpActivity's pager of help pages with the keyboard attached to the help's own typing
 * field. It checks which settings each page switches, what text it types through the keys, when it
 * moves to the next page, and how the overlay passes touches on. setUp pauses the choreographer
 * with a 50 ms frame delay, and idle() advances the main looper in 100 ms steps, so scripted
 * typing gets only as far as a test moves the clock. The helpers that read the pager, overlay or
 * keyboard need open() first, and tearDown ends whatever a test built.
 */
package com.prideria.keyboard;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prideria.keyboard.update.help.HelpActivity;
import com.prideria.keyboard.update.help.ScrollerWithDuration;

import app.ui.prefs.PrefsManager;
import ime.core.service.EditorWrapper;
import lib.keyboard.core.controller.KeyboardController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The interactive help: HelpActivity with the running keyboard on its own typing field. The help
 * pages' overlays animate endlessly, so frames run only as the clock is moved on, in short steps.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Set by open(), or directly by the saved-state test; tearDown checks each for null.
     */
    private ActivityController<HelpActivity> help;
    private Ime ime;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // While frames are paused they fall due every 50 ms of looper time, so each 100 ms idle
        // step can run two.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
    }

    /** The help over its field with the keyboard laid out on it, then resumed as the user opens it. */
    private void open() {
        // The help is created, started and post-created but not yet visible, so Ime.on can attach
        // the keyboard to the typing field before the window shows.
        help = Robolectric.buildActivity(HelpActivity.class).create().start().postCreate(null);
        prefs = PreferenceManager.getDefaultSharedPreferences(help.get());
        ime = Ime.on(help.get(), (EditText) help.get().findViewById(R.id.test_the_typing));
        help.visible();
        idle(100);
        // Each of visible() and resume() is followed by 100 ms of looper time, so work posted on
        // those steps has run when open() returns.
        help.resume();
        idle(100);
    }

    @After
    public void tearDown() {
        // The help is torn down only when it exists and was not destroyed already; the keyboard's
        // onDestroy follows.
        if (help != null && !help.get().isDestroyed()) help.pause().stop().destroy();
        if (ime != null) ime.kb.onDestroy();
    }

    private static void idle(long ms) {
        // Runs ceil(ms / 100) steps of 100 ms each: idle(1400) runs 14 steps, while idle(150) runs
        // 2 steps, which is 200 ms.
        for (long t = 0; t < ms; t += 100) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private ViewPager pager() {
        return help.get().findViewById(R.id.help_view_pager);
    }

    private TextView pageText(int page, int id) {
        // Looks a view up by id inside the fragment the pager's adapter returns for that page.
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(page).getView().findViewById(id);
    }

    private RelativeLayout overlay() {
        // The overlay is read from the controller's private overlayView field.
        return ReflectionHelpers.getField(KeyboardController.getInstance(), "overlayView");
    }

    private void touchOverlay(int action, long downTime, float x, float y) {
        // The down time stays fixed across a gesture while the event time is taken fresh, and the
        // event goes straight to the overlay view.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        overlay().dispatchTouchEvent(e);
        e.recycle();
    }

    private void showPage(int page) {
        pager().setCurrentItem(page);
        // 100 ms let the new page's own start run.
        idle(100);
    }

    @Test
    public void openingStoresTutorialSettingsAndLeavingRestoresTheUsers() {
        // The user's own: swype on, candidates off, auto-text off, QWERTY with symbols and 16 keys.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("swype_status", true).putBoolean("candidates_on", false)
                .putBoolean("keyboard_qwerty_with_symbols", true).putBoolean("keyboard_key_16", true).commit();
        PrefsManager.getInstance().putPrefBoolean(RuntimeEnvironment.getApplication(), "is_auto_text_activated", false);
        open();

        // Opening has stored the tutorial's settings over the user's: swype off, QWERTY without
        // symbols, and no 16-key layout.
        assertFalse(prefs.getBoolean("swype_status", true));
        assertTrue(prefs.getBoolean("keyboard_qwerty_without_symbols", false));
        assertFalse(prefs.getBoolean("keyboard_qwerty_with_symbols", true));
        assertFalse(prefs.getBoolean("keyboard_key_16", true));
        // The keyboard view already uses the tutorial's layout id.
        assertEquals("keyboard_qwerty_without_symbols", ime.view().getKeyboardPrefId());
        // Page 16 wants swype and candidates, page 18 auto-text.
        showPage(16);
        // Pages turn on what they demonstrate: swype and candidates here, auto-text on page 18.
        assertTrue(prefs.getBoolean("swype_status", false));
        assertTrue(prefs.getBoolean("candidates_on", false));
        showPage(18);
        // The default is passed as a boolean resource id.
        assertTrue(PrefsManager.getInstance().getPrefBoolean(help.get(), "is_auto_text_activated", R.bool.pref_default_key_is_auto_text_activated));
        View overlay = overlay();
        assertTrue(overlay.isAttachedToWindow());

        help.pause();
        // Pausing detaches the overlay and puts back every value the user had before, including
        // the keyboard layout id.
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(prefs.getBoolean("swype_status", false));
        assertFalse(prefs.getBoolean("candidates_on", true));
        assertFalse(PrefsManager.getInstance().getPrefBoolean(help.get(), "is_auto_text_activated", R.bool.pref_default_key_is_auto_text_activated));
        assertFalse(prefs.getBoolean("keyboard_qwerty_without_symbols", true));
        assertTrue(prefs.getBoolean("keyboard_qwerty_with_symbols", false));
        assertTrue(prefs.getBoolean("keyboard_key_16", false));
        assertEquals("keyboard_qwerty_with_symbols", ime.view().getKeyboardPrefId());
    }

    @Test
    public void pageZeroTapTypesWelcomeThroughTheKeysAndMovesOn() {
        open();
        assertEquals("Welcome to Prideria Keyboard", pageText(0, R.id.text_above_owl).getText().toString());
        assertEquals("Tap here and watch the keyboard type", pageText(0, R.id.text_below_owl).getText().toString());
        // The overlay lies over the keyboard in a window of the help, the keyboard's size.
        RelativeLayout overlay = overlay();
        assertTrue(overlay.isAttachedToWindow());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The overlay's window parameters match the keyboard view's measured width and height.
        assertEquals(ime.view().getWidth(), lp.width);
        assertEquals(ime.view().getHeight(), lp.height);
        assertEquals(2, overlay.getChildCount());
        // The pager's private scroller has been replaced with ScrollerWithDuration.
        assertTrue(ReflectionHelpers.getField(pager(), "mScroller") instanceof ScrollerWithDuration);

        // Tapping the text below the owl starts the typing: by 1400 ms "Welcome" is in the field
        // with the pager still on page 0, and 300 ms later the pager is on page 1 with the field
        // cleared.
        pageText(0, R.id.text_below_owl).performClick();
        idle(1400);
        assertEquals("Welcome", ime.text());
        assertEquals(0, pager().getCurrentItem());
        idle(300);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("", ime.text());
    }

    @Test
    public void pageSevenTypesItsSampleThroughTheKeysWithSwypeOn() {
        open();
        showPage(7);
        // Page 7 turns swype on before typing its line, which is complete after 5.9 s.
        assertTrue(prefs.getBoolean("swype_status", false));
        idle(5900);
        assertEquals("This line is about to go away", ime.text());
    }

    @Test
    public void autoTextHintTypesItsSentenceAndMovesToStep15() {
        open();
        showPage(14);
        idle(4600);
        // The expected text is the page's sample exactly as the keys type it.
        assertEquals("I'driving right now.I'll call you back as soon as posible.", ime.text());
        assertEquals(14, pager().getCurrentItem());
        idle(1500);
        // The page holds for the 4.6 s of typing and has moved to 15 within a further 1.5 s.
        assertEquals(15, pager().getCurrentItem());
    }

    @Test
    public void pagesFifteenAndSixteenTypeTheirWholeSamplesBeforeMovingOn() {
        // Entries 10 and 11 of this array are the samples of pages 15 and 16.
        String[] samples = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.text_to_type);
        open();
        showPage(15);
        idle(5800);
        assertEquals(15, pager().getCurrentItem());
        assertEquals(samples[10], ime.text());
        idle(300);
        // Page 15 holds until its sample is complete, then moves to 16 within 300 ms; page 16
        // types its own sample the same way.
        assertEquals(16, pager().getCurrentItem());
        idle(5500);
        assertEquals(16, pager().getCurrentItem());
        assertEquals(samples[11], ime.text());
    }

    @Test
    public void pageSevenDeleteSwipeClearsTheLineAndPageEightTypesItsWholeSentence() throws Exception {
        open();
        showPage(7);
        idle(5900);
        // -5 is Keyboard.KEYCODE_DELETE, so this is the centre of the delete key.
        float[] del = ime.centre(-5);
        long t = SystemClock.uptimeMillis();
        touchOverlay(MotionEvent.ACTION_DOWN, t, del[0], del[1]);
        // Ten moves of 20 pixels each carry the finger 200 pixels to the left of the key.
        for (int s = 1; s <= 10; s++) touchOverlay(MotionEvent.ACTION_MOVE, t, del[0] - 20 * s, del[1]);
        // SwypeDeleter takes gestures that last longer than 50 ms.
        Thread.sleep(60);
        touchOverlay(MotionEvent.ACTION_UP, t, del[0] - 200, del[1]);
        // Right after the up event, with no idling, the line is cleared and the pager is on page
        // 8.
        assertEquals("", ime.text());
        assertEquals(8, pager().getCurrentItem());
        idle(8000);
        assertEquals("Everything you see here will be deleted", ime.text());
    }

    @Test
    public void pageEighteenTypesTheFirstCommandWhichExpandsAndMovesOn() {
        // The database is reset before the help opens and seeded after it, before page 18 is
        // shown.
        SeededIme.reset();
        open();
        SeededIme.seed();
        showPage(18);
        // The host runs the storage Service's requests as they come: the template window's at
        // 2 s, the page's at 4.55 s; the page moves on at 8.35 s.
        for (int ms : new int[]{2100, 2500, 3500}) {
            idle(ms);
            SeededIme.run();
        }
        assertTrue(ime.text(), ime.text().matches("\\d\\d:\\d\\d:(AM|PM)"));
        idle(400);
        assertEquals(19, pager().getCurrentItem());
    }

    @Test
    public void aStepSwitchMovesOnlyFromThePageShown() {
        open();
        showPage(8);
        // The first argument must be the page shown: from page 8, a switch from 9 to 10 leaves the
        // pager in place, while one from 8 to 9 moves it.
        EditorWrapper.controller.getKeyboardHelper().switchStep(9, 10);
        idle(600);
        assertEquals(8, pager().getCurrentItem());
        EditorWrapper.controller.getKeyboardHelper().switchStep(8, 9);
        idle(100);
        assertEquals(9, pager().getCurrentItem());
    }

    @Test
    public void pageFourHoldsPortraitAndTheRotationPagesFreeIt() {
        open();
        showPage(4);
        // Page 4 holds portrait orientation; page 5 sets it back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, help.get().getRequestedOrientation());
        showPage(5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, help.get().getRequestedOrientation());
    }

    @Test
    public void pagesKeepTheirTextsWhenTheHelpIsMadeAgain() {
        String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.text_below_owl);
        // The system makes the help again from its saved state, as after a rotation.
        help = Robolectric.buildActivity(HelpActivity.class).setup();
        idle(100);
        Bundle state = new Bundle();
        // The state is saved before teardown, and the second build restores its fragments from
        // that bundle.
        help.saveInstanceState(state).pause().stop().destroy();
        help = Robolectric.buildActivity(HelpActivity.class).setup(state);
        idle(100);
        List<Fragment> pages = help.get().getSupportFragmentManager().getFragments();
        assertFalse(pages.isEmpty());
        for (Fragment page : pages) {
            // Each restored page's private position indexes the text array, so every page must
            // show its own text.
            int position = ReflectionHelpers.getField(page, "position");
            assertEquals(texts[position], ((TextView) page.getView().findViewById(R.id.text_below_owl)).getText().toString());
        }
    }

    @Test
    public void aTouchOnTheOverlayReachesTheKeyboardUnderIt() {
        open();
        showPage(2);
        // The centre of the 'a' key, in the same coordinates the overlay receives.
        float[] a = ime.centre('a');
        float x = a[0], y = a[1];
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) touchOverlay(action, t, x, y);
        idle(100);
        // The letter arrives capitalised because the field starts empty and auto-capitalisation is
        // left at its setting here.
        assertEquals("A", ime.text());
    }

    @Test
    public void lastPageTapClosesTheHelp() {
        open();
        showPage(19);
        // A click on the last page's text finishes the help.
        pageText(19, R.id.text_below_owl).performClick();
        assertTrue(help.get().isFinishing());
    }
}
