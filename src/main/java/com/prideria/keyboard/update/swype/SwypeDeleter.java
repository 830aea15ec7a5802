/*
 * Acts on a finished stroke that began on the delete key or on the space key, reading its
 * direction from the first and last x,y pair of the trail. On delete, a left stroke removes text
 * back to the start of the line, an up stroke removes all text around the cursor, and any other
 * stroke re-commits the word that TypingObserver holds. The two deletions store what they remove
 * there as a pending word, so a later stroke can bring it back. On space, left and right strokes
 * switch the candidate view off and on.
 */
package com.prideria.keyboard.update.swype;

import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import ime.core.service.EditorWrapper;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.update.TextCommitter;

import java.util.Vector;

class SwypeDeleter {
    private static final int SWIPE_RIGHT = 4;
    private static final int SWIPE_LEFT = 3;
    private static final int SWIPE_DOWN = 2;
    private static final int SWIPE_UP = 1;
    private static final int MINIMUM_POINT_SIZE = 10;
    /**
     * Serves twice: as the least stroke duration in milliseconds and as the least travel along
     * either axis in view coordinates.
     */
    private static final int MINIMUM_SWIPE_LENGTH = 50;
    private static final int NO_SWIPE = -1;

    /**
     * points holds interleaved x,y floats; diffTime is the stroke's duration in milliseconds, and
     * pendingKeyCode is the first code of the key the stroke began on.
     */
    void handleSwipe(EditorWrapper ime, Vector<Float> points, long diffTime, int pendingKeyCode) {
        /* Ignore swipes lasting 50 ms or less
        * */
        if (MINIMUM_SWIPE_LENGTH >= diffTime) return;
        /* Detect Swipe Directions */
        int direction = getSwipeDirection(points);
        /* If the Swipe Is False Return From Here*/
        if (NO_SWIPE == direction) return;
        /* If Pending Key is Backspace */
        if (pendingKeyCode == Keyboard.KEYCODE_DELETE) {
            InputConnection ic = ime.getCurrentInputConnection();
            ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            /* Without text only a downward swipe goes on, and only where the editor gave its text */
            if (!isNonNull(extractedText) || TextUtils.isEmpty(extractedText.text)) {
                if (direction != SWIPE_DOWN || !isNonNull(extractedText)) return;
            }
            /* Do Operation*/
            Log.i("SWYPE_ON_DELETE", "DO_OPERATION : ALL_TEXT : " + extractedText.text);
            // Composing text is finished before the cursor offset is read, so no composing region
            // is pending during the edits below.
            ic.finishComposingText();
            TypingObserver observer = TypingObserver.getInstance(ime);
            // Absolute cursor offset, since startOffset is where the extracted text begins in the
            // field: with startOffset 0 and selectionStart 12 the cursor sits at 12.
            int posInText = extractedText.startOffset + extractedText.selectionStart;
            Log.i("SWYPE_ON_DELETE", "DO_OPERATION : CURSOR_POSITION : " + posInText);

            // The batch opened here and closed after the branch makes the editor apply the
            // deletion or re-commit as one change.
            ic.beginBatchEdit();

            String allText = extractedText.text == null ? "" : extractedText.text.toString();
            // A right stroke also reaches the final branch, so it re-commits just as a down stroke
            // does.
            if (direction == SWIPE_LEFT) {
                /*  Deleting With Cursor
                * */
                deleteToLineStart(allText, observer, ime, posInText, ic);
            } else if (direction == SWIPE_UP) {
                /*  Deleting Around Cursor Position
                * */
                deleteAroundCursor(allText, observer, ime, ic);
            } else {
            /*  Committing the pending text again
            * */
                recommitPendingWord(observer, ime, ic);
            }
            ic.endBatchEdit();
        } else if (pendingKeyCode == 32) {
            /* If Direction is Right/Left Toggle Candidate View
             * Check if Swype is Enabled */
            if (direction == SWIPE_DOWN) return;
            if (direction == SWIPE_UP) return;
            if (!ime.getKeyboardSettings().isSwypeActive()) return;
            toggleCandidates(ime, direction);
        }
    }

    /**
     * Compares the first pair with the last one and needs at least ten floats, that is five
     * points. Example: start (300, 400) and end (120, 410) give dx 180 and dy -10; x dominates and
     * dx is positive, so the result is SWIPE_LEFT. If both |dx| and |dy| stay under 50, NO_SWIPE
     * is returned.
     */
    private int getSwipeDirection(Vector<Float> points) {
        if (isNonNull(points) && points.size() >= MINIMUM_POINT_SIZE) {
            // Dx is start X point - last X Point
            // Dy - Start Y Point - Last Y Point
            int pointSize = points.size();
            // The last two floats are the end point's x and y, which holds while the vector has an
            // even size.
            float dx = points.get(0) - points.get(pointSize - 2);
            float dy = points.get(1) - points.get(pointSize - 1);
            Log.i("SWYPE_ON_DELETE", "GET_SWIPE_DIRECTION : DX :" + dx + ":DY:" + dy);
            if (Math.abs(dx) < MINIMUM_SWIPE_LENGTH && Math.abs(dy) < MINIMUM_SWIPE_LENGTH) {
                return NO_SWIPE;
            }
            // A tie between |dx| and |dy| counts as horizontal.
            if (Math.max(Math.abs(dx), Math.abs(dy)) == Math.abs(dx)) {
                // Screen x grows to the right and y grows downward, so a positive dx means the
                // finger ended left of its start and a positive dy means it ended higher.
                if (dx > 0) {
                    Log.i("SWYPE_ON_DELETE", "getSwipedirection :SWIPE_LEFT");
                    return SWIPE_LEFT;
                } else if (dx < 0) {
                    Log.i("SWYPE_ON_DELETE", "getSwipedirection :SWIPE_RIGHT");
                    return SWIPE_RIGHT;
                }
            } else {
                if (dy > 0) {
                    Log.i("SWYPE_ON_DELETE", "getSwipedirection :SWIPE_UP");
                    return SWIPE_UP;
                } else if (dy < 0) {
                    Log.i("SWYPE_ON_DELETE", "getSwipedirection :SWIPE_DOWN");
                    return SWIPE_DOWN;
                }
            }
        }
        return NO_SWIPE;
    }

    /**
     * Moves the keyboard helper from one step to the next through the static controller; each
     * delete operation passes its own pair: 7 to 8, 8 to 9 and 9 to 10.
     */
    private void switchHelpStep(int from, int to) {
        EditorWrapper.controller.getKeyboardHelper().switchStep(from, to);
    }

    /**
     * A left stroke turns candidates off and a right stroke turns them on. Nothing changes and no
     * toast appears when the stored candidates_on value, false if absent, already matches.
     */
    private void toggleCandidates(EditorWrapper ime, int direction) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ime);
        SharedPreferences.Editor editPref = pref.edit();
        boolean shouldEnable = direction != SWIPE_LEFT;
        boolean existingPref = pref.getBoolean("candidates_on", false);
        Log.i("SWYPE_ON_DELETE", "ENABLE DISABLE CANDIDATE VIEW , CANDIDATE VIEW ENABLE : " + shouldEnable);
        // If the Existing Pref and Should Enable Value is same Just Return From Here.
        if (existingPref == shouldEnable) return;
        // Generate a Toast Message on change of candidate status
        int resId = shouldEnable ? R.string.personal_dictionary_enable
                : R.string.personal_dictionary_disabled;
        //  Enable / Disable the candidates
        ime.setCandidatesViewShown(shouldEnable);
        // The value is saved synchronously with commit before the application is told which key
        // changed.
        editPref.putBoolean("candidates_on", shouldEnable);
        editPref.commit();
        FlinkApplication.getInstance().onPreferenceChanged(pref, "candidates_on");
        Toast.makeText(ime, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pops the word stored by the last deletion and commits it at the cursor. Auto-capitalisation
     * is turned off after a restore, and the helper step advances even when nothing was pending.
     */
    private void recommitPendingWord(TypingObserver observer, EditorWrapper ime, InputConnection ic) {
        /* Commit the pending text from the observer again */
        String newWord = observer.popPendingWord();
        Log.i("SWYPE_ON_DELETE", "DELETING LINE : SWIPE_DOWN" + " TEXT:" + newWord);
        if (!TextUtils.isEmpty(newWord)) {
            ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (!TextUtils.isEmpty(extractedText.text)) {
                int posInText = extractedText.startOffset + extractedText.selectionStart;
                // When the cursor stood further on as the swipe began, the text from the cursor to
                // that position is placed before the recommitted word.
                if (observer.getSwipeStartCursor() > posInText) {
                    // Example: swipe-start text "hello world" with start cursor 11 and current
                    // cursor 6 gives "world", which goes in front of the popped word.
                    String lastWord = observer.getSwipeStartText().substring(posInText, observer
                            .getSwipeStartCursor());
                    newWord = lastWord + newWord;
                }
            }
            TextCommitter.writeText(1, ic, newWord);
            ime.getSettings().setAutoCapitalize(false);
        }
        switchHelpStep(9, 10);
    }

    /**
     * Removes text from the cursor back to the newline before the swipe-start cursor, newline
     * included, or back to offset 0 when there is none. The removed span, read from the text saved
     * at swipe start, becomes the pending word.
     */
    private void deleteToLineStart(String allText, TypingObserver observer, EditorWrapper ime, int posInText, InputConnection ic) {
        int actualDeleteStartPos;
        String lastWord = observer.getSwipeStartText();
        // 10 is the newline character; the search starts just before the swipe's start cursor.
        // Example: "ab\ncd" with position 5 gives 2, so "\ncd" is removed.
        int lastWordStartLine = lastWord.lastIndexOf(10, observer.getSwipeStartCursor() - 1);
        // currentStartLine only feeds the auto-capitalisation test below and is forced to 0 when
        // the saved text has no newline.
        int currentStartLine = allText.lastIndexOf(10, posInText);
        if (lastWordStartLine == -1) {
            actualDeleteStartPos = 0;
            currentStartLine = 0;
        } else
            actualDeleteStartPos = lastWordStartLine;
        Log.i("SWYPE_ON_DELETE", "DELETING LINE : SWIPE_LEFT : " + "STARTING_INDEX : " + actualDeleteStartPos);
        lastWord = lastWord.substring(actualDeleteStartPos, observer.getSwipeStartCursor());
        observer.addPendingWord(lastWord);

        // Deletes posInText - actualDeleteStartPos characters before the cursor; with "ab\ncd",
        // cursor 5 and start 2, that is 3 characters.
        ic.deleteSurroundingText(posInText - actualDeleteStartPos, 0);
        // Auto-capitalisation is switched on only when the deletion reached offset 0, as when no
        // newline precedes the swipe-start cursor.
        if (currentStartLine == 0 && actualDeleteStartPos == 0) {
            //Enable auto Capitalisation
            ime.getSettings().setAutoCapitalize(true);
        }
        switchHelpStep(7, 8);
    }

    /**
     * Asks the editor for up to allText.length() characters on each side of the cursor and deletes
     * exactly as many as it returned. The whole swipe-start text is stored as the pending word,
     * and the next word will be capitalised.
     */
    private void deleteAroundCursor(String allText, TypingObserver observer, EditorWrapper ime, InputConnection ic) {
        int beforeCursorLength, afterCursorLength;
        afterCursorLength = ic.getTextAfterCursor(allText.length(), 0).length();
        beforeCursorLength = ic.getTextBeforeCursor(allText.length(), 0).length();
        observer.addPendingWord(observer.getSwipeStartText());
        Log.i("SWYPE_ON_DELETE", "DELETING LINE : SWIPE_UP : " + "TEXT_BEFORE_CURSOR : "
                + beforeCursorLength + ": TEXT_AFTER_CURSOR :" + afterCursorLength);
        ic.deleteSurroundingText(beforeCursorLength, afterCursorLength);

        ime.getSettings().setAutoCapitalize(true);
        switchHelpStep(8, 9);
    }

    private boolean isNonNull(Object o) {
        return o != null;
    }

}
