/*
 * Runs the keyboard tutorial: a ViewPager of HelpPageFragment pages above a shared typing field,
 * driven together with the KeyboardController singleton. Selecting a page clears the field and
 * animates the page's owl and text. handlePage then applies that page's keyboard, orientation and
 * swype settings before it may start demo typing. The controller calls back through TypingCallback
 * to request pages, which may be shown after a delay through the single pendingRunnable, or to
 * report finished typing. On resume the user's keyboard settings are captured and the tutorial's
 * are applied; on pause pending page changes are dropped and the user's settings are written back.
 */
package com.prideria.keyboard.update.help;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.update.util.KeyboardUtil;

import lib.keyboard.core.controller.KeyboardController;
import app.ui.prefs.PrefsManager;

import java.lang.reflect.Field;

public class HelpActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, TypingCallback {
    private KeyboardController keyboardController;
    private String[] belowOwlTexts;
    private String[] typingTexts;
    /**
     * The page whose settings are in effect. It is saved across recreation and used on resume,
     * because the pager does not select that page again.
     */
    private int currentPage;
    private String swypePrefKey;
    private SharedPreferences prefs;
    private EditText typingField;
    private ViewPager viewPager;
    /**
     * These hold the user's own settings, captured on resume by syncSettings and written back on
     * pause.
     */
    private boolean swypeEnabled;
    private boolean candidatesOn;
    private boolean autoTextActivated;
    private boolean qwertyWithoutSymbols;
    private boolean qwertyWithSymbols;
    private boolean key16Enabled;
    /**
     * The one pending delayed action, either a page change or the delayed typing on page 17.
     * Queuing a new one or handling a page cancels the old one.
     */
    private Runnable pendingRunnable;
    private HelpPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies from the start.
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The pager restores the page it showed; the page's settings follow it on resume.
        if (savedInstanceState != null) currentPage = savedInstanceState.getInt("shown_fragment_pos");
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears text left from the previous page before the controller shows the new one.
        clearTypingField();
        keyboardController.showPage(this, position);
        final Fragment fragment = pagerAdapter.getItem(position);
        final View fragmentView = fragment.getView();
        // The fragment's view is null until it has been created. In that case the entry animations
        // are skipped, but the page's settings still apply.
        if (fragmentView != null) {
            final ImageView owl = fragmentView.findViewById(R.id.owl_image);
            animateOwl(owl);
            final TextView text = fragmentView.findViewById(R.id.text_below_owl);
            animateText(text);
        }
        handlePage(position);
    }

    /**
     * Animates the owl entrance
     *
     * @param owl the owl {@link ImageView} of the selected page
     */
    private void animateOwl(final ImageView owl) {
        // Drops the owl from one parent height above into place over 1.4 s, running its frame
        // animation only while it moves. The cast below requires the owl's drawable to be an
        // AnimationDrawable.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(1400);

        owl.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((AnimationDrawable) owl.getDrawable()).start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((AnimationDrawable) owl.getDrawable()).stop();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Animates the text below the owl's entrance
     *
     * @param owlText the {@link TextView} below the owl of the selected page
     */
    private void animateText(TextView owlText) {
        // Slides the text in from one parent width to the left. The overshoot tension of 4 makes
        // it pass its place and spring back.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setInterpolator(new OvershootInterpolator(4));
        animation.setDuration(600);
        owlText.startAnimation(animation);
    }

    /**
     * Saves the user's keyboard settings and applies the ones for the help,
     * or restores the saved settings
     *
     * @param starting {@code true} when resuming the help, {@code false} when pausing it
     */
    private void syncSettings(boolean starting) {
        // The values are captured before any tutorial value is written, so the user's own values
        // are the ones restored later.
        if (starting) {
            swypeEnabled = prefs.getBoolean(swypePrefKey, getResources().getBoolean(R.bool.settings_default_swype_status));
            candidatesOn = prefs.getBoolean("candidates_on", true);
            autoTextActivated = PrefsManager.getInstance().getPrefBoolean(this,
                    getString(R.string.pref_key_is_auto_text_activated),
                    R.bool.pref_default_key_is_auto_text_activated);
            qwertyWithoutSymbols = prefs.getBoolean("keyboard_" +
                    getString(R.string.qwerty_with_out_symbols), false);
            qwertyWithSymbols = prefs.getBoolean("keyboard_" +
                    getString(R.string.qwerty_with_symbols_id), false);
            key16Enabled = prefs.getBoolean("keyboard_" +
                    getString(R.string.key_16_id), false);

            // The tutorial runs on the QWERTY layout without symbols, with the other two layouts
            // turned off.
            saveKeyboardSettings(true, false, false);
        } else {
            PrefsManager.getInstance().putPrefBoolean(this,
                    getString(R.string.pref_key_is_auto_text_activated), autoTextActivated);

            prefs.edit().putBoolean(swypePrefKey, swypeEnabled)
                    .putBoolean("candidates_on", candidatesOn).commit();

            // The application is told about the swype change here; the three layout keys are
            // announced inside saveKeyboardSettings.
            FlinkApplication.getInstance().onPreferenceChanged(prefs, swypePrefKey);

            saveKeyboardSettings(qwertyWithoutSymbols, qwertyWithSymbols, key16Enabled);
        }
    }

    private void saveKeyboardSettings(boolean qwertyWithoutSymbols,
                                      boolean qwertyWithSymbols, boolean key16Enabled) {
        String qwertyOut = "keyboard_" +
                getString(R.string.qwerty_with_out_symbols);
        String qwertySymbols = "keyboard_" +
                getString(R.string.qwerty_with_symbols_id);
        String key16 = "keyboard_" +
                getString(R.string.key_16_id);

        // commit writes synchronously, so the preferences already hold the new values when the
        // application is notified below.
        prefs.edit().putBoolean(qwertyOut, qwertyWithoutSymbols)
                .putBoolean(qwertySymbols, qwertyWithSymbols)
                .putBoolean(key16, key16Enabled).commit();

        FlinkApplication.getInstance().onPreferenceChanged(prefs, key16);
        FlinkApplication.getInstance().onPreferenceChanged(prefs, qwertyOut);
        FlinkApplication.getInstance().onPreferenceChanged(prefs, qwertySymbols);
    }

    private void handlePage(final int position) {
        if (keyboardController != null) {
            if (position != 10 && position != 11 && position != 4) {
                keyboardController.resetTyping();
            }
        }

        currentPage = position;

        // Handling a page cancels a delayed page change or delayed typing that was queued for
        // another page.
        if (pendingRunnable != null) viewPager.removeCallbacks(pendingRunnable);

        switch (position) {
            case 3: {
                KeyboardUtil.showKeyboardDelayed(typingField, 800);
                break;
            }
            case 16: {
                // The user's own candidates setting is written back on pause from the value
                // syncSettings captured.
                prefs.edit().putBoolean("candidates_on", true).commit();
                break;
            }
            case 12:
            case 13: {
                KeyboardUtil.showKeyboard(typingField);
                break;
            }
            case 4:
            case 8:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Pages 5 to 7 type as the screen turns, so the portrait that page 4 held is freed.
            case 5:
            case 6:
            case 7:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 18: {
                KeyboardUtil.showKeyboardDelayed(typingField, 100);
                // The user's own auto-text flag is written back on pause by syncSettings.
                PrefsManager.getInstance().putPrefBoolean(this,
                        getString(R.string.pref_key_is_auto_text_activated), true);
                break;
            }
            case 19: {
                KeyboardUtil.hideKeyboardDelayed(typingField, 100);
                break;
            }
        }

        // Swype is on only for pages 7, 8, 9 and 16 and is turned off on every other page, so it
        // follows the page in both directions.
        prefs.edit().putBoolean(swypePrefKey, position == 7 || position == 8 || position == 9 || position == 16).commit();

        updateTypingHint();
    }

    private void setCurrentPage(int page) {
        if (viewPager != null) viewPager.setCurrentItem(page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageRequested(int position) {
        // Every requested page except 5 to 7 locks portrait before it is shown.
        switch (position) {
            case 5:
            case 6:
            case 7: {
                break;
            }
            default: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }

        int delay = 0;

        // Pages 5, 7 and 10 appear after 500 ms and page 19 after 2300 ms. Any other page is shown
        // at once.
        switch (position) {
            case 10:
            case 5:
            case 7: {
                delay = 500;
                break;
            }
            case 19: {
                delay = 2300;
                break;
            }
        }

        showPageDelayed(position, delay);
    }

    /**
     * Shows the page fragment after some delay
     *
     * @param page  the page to show
     * @param delay the delay to consume
     */
    private void showPageDelayed(final int page, long delay) {
        // Cancel any page change that is still pending
        if (viewPager != null && pendingRunnable != null) {
            viewPager.removeCallbacks(pendingRunnable);
        }

        // If no delay to consume, then run the needed action now
        if (delay == 0) setCurrentPage(page);
        else {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    setCurrentPage(page);
                }
            };

            viewPager.postDelayed(pendingRunnable, delay);
        }
    }

    @Override
    public void onTypingComplete() {
        // Only pages 0 and 17 advance on their own, moving to the pager's next item 200 ms after
        // typing ends. For example, finishing on page 0 shows page 1.
        switch (currentPage) {
            case 0:
            case 17: {
                int nextPage = viewPager.getCurrentItem() + 1;
                showPageDelayed(nextPage, 200);
                break;
            }
        }
        System.out.println("HelpActivity.onTypingComplete()");
    }

    /**
     * Clears the shared {@link EditText} normally when the content changes
     */
    private void clearTypingField() {
        if (typingField != null) typingField.getText().clear();
    }

    private void initViews() {
        typingField = findViewById(R.id.test_the_typing);
        viewPager = findViewById(R.id.help_view_pager);
        keyboardController = KeyboardController.getInstance();
        belowOwlTexts = getResources().getStringArray(R.array.text_below_owl);
        typingTexts = getResources().getStringArray(R.array.text_to_type);
        // The adapter takes the below-owl texts, so their count sets the number of pages.
        pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager(), belowOwlTexts);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        // setFastScroller then swaps in a scroller with a fixed duration for page changes.
        setPageTransformer();
        swypePrefKey = getString(R.string.swype_status);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((EditText) findViewById(R.id.test_the_typing)).setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setFastScroller();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyboardUtil.showKeyboardDelayed(typingField, 100);
    }

    @Override
    protected void onDestroy() {
        if (keyboardController != null) {
            keyboardController.stopTyping();
            keyboardController.updatePage(-1, null);
        }

        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        // Runs when the window detaches, clearing the controller callback and the page listener
        // that resumeHelp set.
        keyboardController.release();
        keyboardController.setTypingCallback(null);
        viewPager.setOnPageChangeListener(null);
    }

    @Override
    protected void onPause() {
        // The user's settings are restored before the controller is disabled. A pending page change
        // would set the tutorial's again, so it is dropped; resume sets the shown page's settings.
        if (pendingRunnable != null) viewPager.removeCallbacks(pendingRunnable);
        syncSettings(false);
        keyboardController.setEnabled(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeHelp();
    }

    /**
     * Restores the help activity state
     */
    private void resumeHelp() {
        // Settings are captured before handlePage writes the page's swype value, so the user's
        // value is not replaced by the tutorial's.
        syncSettings(true);
        viewPager.setOnPageChangeListener(this);
        // The pager does not select the page it shows again: the page's settings are set here.
        handlePage(currentPage);
        keyboardController.setTypingCallback(this);
        keyboardController.setEnabled(true);
        if (currentPage != 11 && currentPage != 10 && currentPage != 12) {
            keyboardController.showPage(this, currentPage);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("shown_fragment_pos", currentPage);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the adapter again rebuilds the pager for the new configuration and returns it to
        // currentPage.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPage);
        }

        keyboardController.updatePage(currentPage, this);

        // Maps pages 5 to 7 to entries 0 to 2 of the typing texts. The text is shown for page 7 in
        // portrait or for pages 5 and 6 in landscape; page 6, for example, uses entry 1. The
        // bounds check skips pages that have no text entry.
        int contentIndex = currentPage - 5;

        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && currentPage == 7) ||
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (currentPage == 5 || currentPage == 6))) {
            if (contentIndex < typingTexts.length && contentIndex >= 0) {
                keyboardController.showPageText(currentPage, typingTexts[contentIndex]);
            }
        }
    }

    private void setPageTransformer() {
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void transformPage(View view, float position) {
                // Scale and alpha are 1 at the centre and fall to 0 one page away. For example,
                // position 0.5 gives 0.5 scale and alpha and a -45 degree turn about Y, and
                // position -1 gives a 90 degree turn.
                float scale = Math.abs(Math.abs(position) - 1f);

                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotationY(position * -90f);
                view.setAlpha(scale);
            }
        });
    }

    private void setFastScroller() {
        try {

            // ViewPager keeps its scroller in the private field mScroller, which is reached by
            // reflection. If that fails, the stack trace is printed and the default scroller stays
            // in use.
            Field scrollerRef = ViewPager.class.getDeclaredField("mScroller");
            scrollerRef.setAccessible(true);
            scrollerRef.set(viewPager, new ScrollerWithDuration(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTypingHint() {
        // The page the pager shows decides whether typing starts, and currentPage picks the text.
        // textIndex is the page minus 5, so page 8 uses entry 3 and page 15 uses entry 10, if the
        // array has that entry.
        int page = viewPager.getCurrentItem();
        final int textIndex = currentPage - 5;
        // Typing already under way is stopped before a new run may start.
        keyboardController.stopTyping();
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        if (textIndex < typingTexts.length && textIndex >= 0) {
            // Pages 7 and 8 type only at rotation 0 or 180, and pages 5 and 6 only at 90 or 270.
            // Pages 15 and 16 type at any rotation.
            if ((page == 7 || page == 8) && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) {
                keyboardController.typeText(typingTexts[textIndex], 200);
            } else if ((page == 5 || page == 6) && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
                keyboardController.typeText(typingTexts[textIndex], 200);
            } else if (page == 15) {
                keyboardController.typeText(typingTexts[textIndex], 200);
            } else if (page == 16) {
                keyboardController.typeText(typingTexts[textIndex], 200);
            } else if (page == 17) {
                // Page 17 starts typing 2.5 s later through pendingRunnable, so leaving the page
                // or pausing before then cancels it. The callback is set again so that finished
                // typing advances the page.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        keyboardController.typeText(typingTexts[textIndex], 500);
                        keyboardController.setTypingCallback(HelpActivity.this);
                    }
                };
                viewPager.postDelayed(pendingRunnable, 2500);
            }
        }
    }
}
