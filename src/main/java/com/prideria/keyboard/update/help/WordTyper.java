/*
 * Replays a word on the keyboard view as synthetic touches. For each character it builds a press
 * task and a release task; each one finds the matching key on the view's current layout and sends
 * a MotionEvent at that key's centre. The tasks are posted on the view with delays and kept in two
 * lists, so that cancelPending can remove them before a new word starts or after the last release.
 * The last release also notifies the TypingCallback. getInstance hands out one shared instance,
 * which reset discards.
 */
package com.prideria.keyboard.update.help;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import ime.core.service.layout.KeyboardLayout;

import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;

import java.util.List;
import java.util.Vector;

public class WordTyper {
    /**
     * Filled in pairs by typeWord, so cancelPending can remove entry i of both lists in one loop.
     */
    private Vector<Runnable> releaseTasks = new Vector<>();
    private Vector<Runnable> pressTasks = new Vector<>();
    private static WordTyper instance;
    private TypingCallback typingCallback;


    private WordTyper() {
    }


    // Touch lands on the centre of the key; a release event reports a press that started 500 ms earlier.
    private MotionEvent createTouchEvent(KeyboardLayout.Key key, boolean isReleaseEvent) {
        long when = SystemClock.uptimeMillis();
        if (key == null) {
            return null;
        }
        return MotionEvent.obtain(when, isReleaseEvent ?
                        when - 500 : when, isReleaseEvent ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN,
                key.x + (key.width >> 1),
                key.y + (key.height >> 1), 0);

    }

    /**
     * Compares the lower-cased first code of each key with the lower-cased character, and the
     * first match wins. With no match it returns null, so createTouchEvent returns null too and
     * that character is skipped.
     */
    private KeyboardLayout.Key findKey(char charToPress, List<KeyboardLayout.Key> availableKeys) {

        for (int i = 0; i < availableKeys.size(); i++) {
            KeyboardLayout.Key key = availableKeys.get(i);
            char currentKeyCode = Character.toLowerCase((char) key.codes[0]);
            charToPress = Character.toLowerCase(charToPress);
            if (currentKeyCode == charToPress) {
                return key;
            }
        }
        return null;
    }

    private Runnable createKeyTask(
            final boolean isReleaseEvent,
            final FlinkKeyboardView keyboardView,
            final char charToPress, final boolean isLast) {
        return new Runnable() {
            @Override
            public void run() {
                if (keyboardView == null || keyboardView.getKeyboard() == null) {
                } else {
                    List<KeyboardLayout.Key> availableKeys = keyboardView.getKeyboard().getKeys();
                    // A character with no key on the layout is skipped.
                    MotionEvent event = createTouchEvent(findKey(charToPress, availableKeys),
                            isReleaseEvent);
                    if (event != null) keyboardView.onTouchEvent(event);
                }
                // Completion fires on the last release even if the view, layout or key was
                // missing. cancelPending then empties both lists; removing tasks that have already
                // run has no effect on the view.
                if (typingCallback != null && isLast) {
                    typingCallback.onTypingComplete();
                    cancelPending(keyboardView);
                }
            }
        };
    }

    /**
     * Created lazily on the first call; after reset the next call builds a fresh instance.
     */
    public static WordTyper getInstance() {
        if (instance == null) {
            instance = new WordTyper();
        }
        return instance;
    }

    /**
     * Clearing the lists does not remove tasks already posted on a view, so those still run.
     */
    public void reset(){
        instance = null;
        if(releaseTasks != null){
            releaseTasks.clear();
        }
        if(pressTasks != null){
            pressTasks.clear();
        }
    }

    // Each character gets a press and a release, scheduled half an interval apart.
    public void typeWord(int keyInterval, final FlinkKeyboardView mainKeyboardView, String word) {

        if (TextUtils.isEmpty(word)) return;
        Log.i("Typer", "Word:" + word);
        // Drops the previous word's unfinished presses and releases so two words do not interleave
        // on the view.
        cancelPending(mainKeyboardView);


        // index runs at twice the character position, so press k is posted at half-interval times
        // 2k and its release at times 2k+1. For example, keyInterval 200 gives a half of 100: 'a'
        // is pressed at 0 and released at 100, then 'b' is pressed at 200 and released at 300. An
        // odd interval is rounded down, so 201 also gives 100.
        for (int index = 0; index < word.length() * 2; index = index + 2) {
            try {
                int currentIndex = index >> 1;
                char charToPress = word.charAt(currentIndex);
                Runnable pressTask = createKeyTask(false, mainKeyboardView, charToPress, false);
                // Only the release of the final character is marked last, so the callback fires
                // once, after all the keys.
                Runnable releaseTask = createKeyTask(true, mainKeyboardView, charToPress, currentIndex == word.length() - 1);
                releaseTasks.add(releaseTask);
                pressTasks.add(pressTask);
                mainKeyboardView.postDelayed(pressTask, (keyInterval>>1) * index);
                mainKeyboardView.postDelayed(releaseTask, (keyInterval>>1) * (index + 1));
                }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public void cancelPending(FlinkKeyboardView mainKeyboardView) {
        // Returns early when either list is empty.
        if (pressTasks == null || releaseTasks == null || ! (releaseTasks.size()>0) || !(pressTasks.size()>0)) {
            return;
        }
        for (int i = 0; i < releaseTasks.size(); i++) {
            mainKeyboardView.removeCallbacks(releaseTasks.get(i));
            mainKeyboardView.removeCallbacks(pressTasks.get(i));
        }
        releaseTasks.clear();
        pressTasks.clear();
    }

    public void setTypingCallback(TypingCallback typingCallback) {
        this.typingCallback = typingCallback;
    }
}
