/*
 * Matches a finished swype against stored words. start turns the recorded keys into a letter
 * string and passes it to WordDatabaseHelper.searchWords with this object as the callback; it must
 * run before any callback, because it sets the state they read. The first onProgress word that
 * passes matchesSwype is committed to the editor, and later ones are kept. onResult puts the kept
 * words ahead of the final list in the candidate view.
 */
package com.prideria.keyboard.update.swype;

import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import ime.core.service.EditorWrapper;
import ime.core.service.SuggestionSink;
import ime.core.service.layout.KeyboardLayout;

import com.prideria.keyboard.R;
import com.prideria.keyboard.keyboards.views.CandidateView;
import com.prideria.keyboard.update.suggest.SuggestionCallback;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class SwypeSuggestionBuilder implements SuggestionCallback {
    private String[] keyboardRows;
    private String swypeWord;
    private CandidateView candidateView;
    private EditorWrapper keyboardService;
    private Vector<KeyboardLayout.Key> keys;
    private ArrayList<String> pendingSuggestions;
    private boolean wordCommitted;

    /**
     * Index of the first row string from keyboard_rows that contains c, or -1 when none does.
     */
    private int findRowOf(char c) {
        int i, j, len;
        for (i = 0; i < keyboardRows.length; i++) {
            len = keyboardRows[i].length();
            for (j = 0; j < len; j++) {
                if (keyboardRows[i].charAt(j) == c) return i;
            }
        }
        return -1;
    }

    /**
     * Takes the first code of each recorded key and skips null or codeless keys. One recorded key
     * yields an empty string, which matchesSwype rejects.
     */
    private String buildSwypeWord() {
        String swypeWord = "";
        if (keys != null && keys.size() > 1) {
            for (int i = 0; i < keys.size(); i++) {
                KeyboardLayout.Key key = keys.get(i);
                if (key == null || key.codes == null || key.codes.length <= 0) continue;
                char c = (char) key.codes[0];
                swypeWord += c;
            }
        }
        return swypeWord;
    }

    private void notifyCursorChange(InputConnection ic) {
        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
            String textAtCursor = ic.getTextBeforeCursor(1, 0).toString();
            if (!TextUtils.isEmpty(textAtCursor) && !textAtCursor.equals(" ")
                    || TextUtils.isEmpty(textAtCursor)) {
                // Update suggestions unless the character before the cursor is a space
                keyboardService.updateSuggestions();
            }
        }
    }

    // [1,7]=>[1,7] [1,3,1]=>[1,3,1] [1,6,6,6,6]=>[1,6]
    private ArrayList<Integer> removeAdjacentDuplicates(ArrayList<Integer> list) {
        ArrayList<Integer> refined = new ArrayList<>();
        int item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (refined.size() > 0 && refined.get(refined.size() - 1) == item) {
                continue;
            }
            refined.add(item);
        }
        return refined;
    }

    /**
     * Commits the word plus a space in one batch. The first letter is upper-cased when
     * auto-capitalisation is on and the cursor is at 0, the whole word is upper-cased when all
     * caps is set, and otherwise the word goes in as is. The plain candidate is recorded with the
     * service and passed to TypingObserver with the cursor position after the commit.
     */
    private void commitWord(String candidate) {
        if (TextUtils.isEmpty(candidate)) return;
        Log.i("SWYPESUGGESTION_BUILDER", "SwypeSuggestionBuilder.commitWord()");
        InputConnection ic = keyboardService.getCurrentInputConnection();
        notifyCursorChange(ic);
        ic.beginBatchEdit();
        ic.finishComposingText();
        if (keyboardService.getSettings().isAutoCapitalize()
                && keyboardService.getCursorPosition(ic) == 0) {
            String capitalizeCommit = Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
            ic.commitText(capitalizeCommit + " ", 1);
        } else if (!keyboardService.getSettings().isAllCaps()) {
            ic.commitText(candidate + " ", 1);
        } else {
            String allCaps = candidate.toUpperCase(Locale.getDefault());
            ic.commitText(allCaps + " ", 1);
        }
        keyboardService.recordWord(candidate);
        ic.endBatchEdit();
        notifyCursorChange(ic);
        TypingObserver.getInstance(keyboardService).setSwypeWord(candidate + " ", false,
                true, keyboardService.getCursorPosition(ic), 1);
    }

    /**
     * True when the characters of swypeCandidate appear in word in order. matchesSwype passes the
     * swype letters as word, so "hgfdello" accepts "hello" because h, e, l, l and o are found left
     * to right.
     */
    private boolean isSubsequence(String word, String swypeCandidate) {
        int candChars = 0, wordLen = word.length(), swypeLen = swypeCandidate.length();
        for (int i = 0, j = 0; i < wordLen && j < swypeLen; i++) {
            if (word.charAt(i) == swypeCandidate.charAt(j)) {
                j++;
                candChars++;
            }
        }
        return candChars >= swypeCandidate.length();
    }

    private int countDistinctRows(String availableWord) {
        ArrayList<Integer> rowChanges = new ArrayList<Integer>(availableWord.length());
        for (int i = 0; i < availableWord.length(); i++) {
            rowChanges.add(findRowOf(availableWord.charAt(i)));
        }
        rowChanges = removeAdjacentDuplicates(rowChanges);
        // Example: rows [1,1,2,2,1] collapse to [1,2,1], three runs, so the tolerance is 0; six
        // runs give 3. Characters found in no row count as row -1.
        int tolerance = rowChanges.size() - 3;
        // Clamp at zero; a negative tolerance would accept words of any length
        return (tolerance < 0) ? 0 : tolerance;
    }

    public void start(EditorWrapper keyboardService, Vector<KeyboardLayout.Key> keys, CandidateView candidateView, SuggestionSink sink) {
        this.keyboardService = keyboardService;
        this.keys = keys;
        this.wordCommitted = false;
        pendingSuggestions = new ArrayList<>();
        keyboardRows = keyboardService.getResources().getStringArray(R.array.keyboard_rows);
        this.candidateView = candidateView;

        swypeWord = buildSwypeWord();

        // Results come back through onProgress and onResult of this object.
        WordDatabaseHelper db = new WordDatabaseHelper(keyboardService, "flinkey_kbd_swype_db", null, 1);
        db.searchWords(swypeWord, this);
    }

    @Override
    public void onProgress(String output) {
        // Only the first match is committed; wordCommitted is reset in start, so each swype
        // commits at most one word.
        if (matchesSwype(swypeWord, output)) {
            if (!wordCommitted) {
                commitWord(output);
                wordCommitted = true;
            } else pendingSuggestions.add(output);
        }

    }

    @Override
    public void onResult(ArrayList<CharSequence> swypeCandidates) {
        // The kept matches go to the front of the final list and are then cleared; the committed
        // word is not among them.
        swypeCandidates.addAll(0, pendingSuggestions);
        candidateView.setSuggestions(swypeCandidates, false, true, true);
        pendingSuggestions.clear();
        Log.i("SWYPESUGGESTION_BUILDER", "SwypeSuggestionBuilder.onRequestCompleted()");
    }

    public boolean matchesSwype(String swypeWord, String availableWord) {
        if (TextUtils.isEmpty(swypeWord) || TextUtils.isEmpty(availableWord))
            return false;
        // The dictionary word must also be longer than the row-change tolerance of the swype
        // letters, so a path with six row runs rejects words of three letters or fewer.
        return isSubsequence(swypeWord, availableWord)
                && availableWord.length() > countDistinctRows(swypeWord);

    }
}
