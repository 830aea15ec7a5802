package com.prideria.keyboard.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;

/**
 * Commits text on a background thread, and notifies via a given listener
 */
public class TextCommitter extends Thread {
    private String text;
    /**
     * The handler and listener are static and shared by every writer, so a listener set through
     * one writer applies to all of them.
     */
    private static Handler handler;

    /**
     * Notified through the handler when the text has been committed
     */
    public interface CompletionListener {
        void onComplete();
    }

    private static CompletionListener listener;
    private InputConnection inputConnection;

    private TextCommitter(int flag, InputConnection inputConnection, String text) {

        this.inputConnection = inputConnection;
        this.text = text;
        // Each new writer clears the shared listener, so setListener must be called again after
        // writeText.
        listener = null;
    }

    /**
     * Call this to trigger the commit process on a background thread
     *
     * @param flag            int
     * @param inputConnection {@link InputConnection} to write into
     * @param txt             String to write
     * @return the writer created, or {@code null} if there is no text
     */
    public static TextCommitter writeText(int flag, InputConnection inputConnection, String txt) {
        // Null or empty text starts no thread and returns null, so callers must check the result
        // before calling setListener.
        if (TextUtils.isEmpty(txt)) return null;

        TextCommitter writer = new TextCommitter(flag, inputConnection, txt);
        if (handler == null) {
            // This is created once, on the thread that first calls writeText. Handler() binds to
            // that thread's looper, and onComplete later runs there.
            handler = createHandler();
        }

        writer.start();
        return writer;
    }

    private static Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (listener != null) listener.onComplete();
            }
        };
    }

    /**
     * Sets completion listener to notify with
     *
     * @param listener the listener to notify
     */
    public void setListener(CompletionListener listener) {
        TextCommitter.listener = listener;
    }

    @Override
    public void run() {
        Log.e("WRITER", "CURRNTLY ACTIVE THREAD >" + Thread.activeCount());
        // The composing text is finished first so the commit does not replace it. A cursor
        // position of 1 places the cursor after the committed text.
        inputConnection.finishComposingText();
        inputConnection.commitText(text, 1);
        // Read when the message is handled, so a listener set just after writeText is notified.
        handler.sendEmptyMessage(0);
        super.run();
        Log.e("WRITER", "CURRNTLY ACTIVE THREAD AFTER SUPER CALL>" + Thread.activeCount());
    }
}
