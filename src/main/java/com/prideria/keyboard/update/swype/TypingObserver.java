package com.prideria.keyboard.update.swype;

import android.content.Context;

import java.util.ArrayList;

/**
 * Watches what the keyboard typed and changed on its own, so that later keys can tell a user's
 * undo from new typing.
 * <p>
 * Auto-text: the last replacement (typed word -> expansion) with the cursor at which the user,
 * having deleted the expansion and typed the word again, would stand, and the backspaces pressed
 * since. Swype: the text and cursor when a swipe began on backspace, and the texts that swipes
 * deleted, last deleted first.
 */
public class TypingObserver {

    private static TypingObserver instance;

    private String correctedWord = "";
    private int observedCursor = -1;
    private int backspaceCount;

    private final ArrayList<String> pendingWords = new ArrayList<>();
    private String swipeStartText = "";
    private int swipeStartCursor;

    private TypingObserver() {
    }

    public static synchronized TypingObserver getInstance(Context context) {
        if (instance == null) {
            instance = new TypingObserver();
        }
        return instance;
    }

    /**
     * Records a replacement of typed by expanded that ended with the cursor at cursorPos. The
     * observed cursor is where the typed word ends once the expansion is deleted and the word is
     * typed again at the same place, e.g. "brb " -> "be right back" ending at 13 gives 4.
     */
    public void setCorrection(String typed, String expanded, int cursorPos) {
        correctedWord = typed == null ? "" : typed;
        int expandedLength = expanded == null ? 0 : expanded.length();
        observedCursor = cursorPos - expandedLength + correctedWord.length();
        backspaceCount = 0;
    }

    public int getObservedCursor() {
        return observedCursor;
    }

    public String getCorrectedWord() {
        return correctedWord;
    }

    /**
     * The keyboard calls this on each press of its delete key.
     */
    public void onBackspace() {
        backspaceCount++;
    }

    public int getBackspaceCount() {
        return backspaceCount;
    }

    public void resetBackspaceCount() {
        backspaceCount = 0;
    }

    /**
     * Records a word that a swype committed, ending with the cursor at cursorPos: typing is
     * observed from there on as after a replacement, with the word as both its typed and its
     * final form. corrected, swyped and wordCount describe the word and change nothing here.
     */
    public void setSwypeWord(String word, boolean corrected, boolean swyped, int cursorPos, int wordCount) {
        setCorrection(word, word, cursorPos);
    }

    /**
     * Remembers the whole text and the cursor position when a swipe begins on backspace.
     */
    public void setSwipeStartText(CharSequence text, int cursorPos) {
        swipeStartText = text == null ? "" : text.toString();
        swipeStartCursor = cursorPos;
    }

    /**
     * Keeps a text that a swipe deleted, so that a later swipe can put it back.
     */
    public void addPendingWord(String word) {
        if (word != null) {
            pendingWords.add(word);
        }
    }

    /**
     * The text deleted last, which is then forgotten; null when there is none.
     */
    public String popPendingWord() {
        if (pendingWords.isEmpty()) {
            return null;
        }
        return pendingWords.remove(pendingWords.size() - 1);
    }

    public int getSwipeStartCursor() {
        return swipeStartCursor;
    }

    public String getSwipeStartText() {
        return swipeStartText;
    }
}
