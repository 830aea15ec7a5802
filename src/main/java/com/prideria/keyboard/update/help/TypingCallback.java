package com.prideria.keyboard.update.help;

/**
 * Callback for the typing done on {@link HelpActivity}
 */
public interface TypingCallback {
    /**
     * Called when all the text from the callback target is typed
     */
    void onTypingComplete();

    /**
     * Called to request that the given page be shown
     */
    void onPageRequested(int position);
}
