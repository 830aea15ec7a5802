package lib.keyboard.core.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import ime.core.service.EditorWrapper;

import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;
import com.prideria.keyboard.update.help.HelpOverlay;
import com.prideria.keyboard.update.help.TypingCallback;
import com.prideria.keyboard.update.help.WordTyper;

/**
 * Joins the app's screens to the running keyboard: it knows the keyboard service, brings the
 * keyboard back after a dialog, and drives it for the interactive help (the help page's overlay
 * over the keyboard view, text typed through the view's keys).
 */
public class KeyboardController {

    private static KeyboardController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditorWrapper keyboard;
    private HelpOverlay overlay;
    private View overlayView;
    private Activity helpActivity;
    private int helpPage = -1;
    private boolean enabled;
    private TypingCallback typingCallback;

    public static synchronized KeyboardController getInstance() {
        if (instance == null) {
            instance = new KeyboardController();
        }
        return instance;
    }

    /** The running keyboard service, or null when none runs. */
    public void setKeyboard(EditorWrapper keyboard) {
        this.keyboard = keyboard;
    }

    public EditorWrapper getKeyboard() {
        return keyboard;
    }

    private FlinkKeyboardView getKeyboardView() {
        return keyboard == null ? null : keyboard.getKeyboardView();
    }

    /**
     * Shows the keyboard again after delayMs, on its web layout when web is true (with the
     * bookmarks' current names).
     */
    public void resumeKeyboard(int delayMs, boolean helpShowing, final boolean web) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keyboard != null) keyboard.resumeInput(web);
            }
        }, delayMs);
    }

    /** The help page whose overlay lies over the keyboard (11 is the bookmark step), or -1. */
    public int getHelpPage() {
        return helpPage;
    }

    /**
     * Lays the help's overlay for page over the keyboard view (HelpOverlay.show), replacing the
     * previous page's.
     */
    public void showPage(Activity activity, int page) {
        helpActivity = activity;
        helpPage = page;
        FlinkKeyboardView view = getKeyboardView();
        if (!enabled || view == null) return;
        removeOverlay();
        keyboard.showHelpLayout(page);
        if (overlay == null) overlay = new HelpOverlay();
        overlayView = overlay.show(activity, view, page);
    }

    /** Shows page again (or removes the overlay when page is negative) and sets the callback. */
    public void updatePage(int page, TypingCallback callback) {
        setTypingCallback(callback);
        if (page < 0) {
            removeOverlay();
            helpPage = -1;
        } else if (helpActivity != null) {
            showPage(helpActivity, page);
        }
    }

    /** Types text for page when that page is the one shown. */
    public void showPageText(int page, String text) {
        if (page == helpPage) typeText(text, 200);
    }

    /** Types text through the keyboard view's keys, one key every intervalMs. */
    public void typeText(String text, int intervalMs) {
        FlinkKeyboardView view = getKeyboardView();
        if (view == null) return;
        WordTyper typer = WordTyper.getInstance();
        typer.setTypingCallback(typingCallback);
        typer.typeWord(intervalMs, view, text);
    }

    public void stopTyping() {
        FlinkKeyboardView view = getKeyboardView();
        if (view != null) WordTyper.getInstance().cancelPending(view);
    }

    public void resetTyping() {
        stopTyping();
        WordTyper.getInstance().reset();
    }

    public void setTypingCallback(TypingCallback callback) {
        typingCallback = callback;
        WordTyper.getInstance().setTypingCallback(callback);
    }

    /** While disabled no overlay is shown; disabling removes it and stops the typing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopTyping();
            removeOverlay();
        }
    }

    /** Ends the help: the typing stops, the overlay goes and the keys show previews again. */
    public void release() {
        stopTyping();
        removeOverlay();
        helpActivity = null;
        helpPage = -1;
        FlinkKeyboardView view = getKeyboardView();
        if (view != null) view.setPreviewEnabled(true);
    }

    /** The help's step from moves on to step to when from is the page shown. */
    public void switchStep(int from, int to) {
        if (helpPage == from && typingCallback != null) typingCallback.onPageRequested(to);
    }

    private void removeOverlay() {
        if (overlayView == null) return;
        try {
            ((WindowManager) overlayView.getContext().getSystemService(Context.WINDOW_SERVICE))
                    .removeViewImmediate(overlayView);
        } catch (IllegalArgumentException e) {
            // The activity's windows are already gone.
        }
        overlayView = null;
    }
}
