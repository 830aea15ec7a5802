/*
 * Calls the app's small helpers directly, with Robolectric supplying Android's build fields, log,
 * XML parser and key events. It covers string distance, the out-of-memory retrier, device checks,
 * XML start-tag helpers, the pending-state flags, tag-padded logging and meta-key state. Each test
 * stands alone, except that the meta-key test threads one long state value through its down and up
 * helpers.
 */
package com.prideria.keyboard;

import android.os.Build;
import android.text.method.MetaKeyKeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.util.List;

import app.ui.DeviceCompat;
import app.ui.PendingState;
import app.ui.StringDistance;
import app.ui.XmlParserUtils;
import app.ui.log.AppLog;
import keyboard.metakey.MetaKeyTracker;
import keyboard.metakey.MetaKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The small helpers, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Mask constants of MetaKeyKeyListener, passed to getModifierFlag to pick which modifier's
     * flag is read.
     */
    private static final int SHIFT = MetaKeyKeyListener.META_SHIFT_ON;
    private static final int ALT = MetaKeyKeyListener.META_ALT_ON;

    @Test
    public void distanceIsCaseInsensitiveAndCountsASwapAsOneEdit() {
        // "ab" against "BA" is one edit: case is ignored and an adjacent swap counts once. "abcd"
        // against "badc" is two such swaps, "kitten" to "sitting" is two substitutions and an
        // insertion, and "" to "abc" is three insertions.
        assertEquals(1, StringDistance.distance("ab", "BA"));
        assertEquals(3, StringDistance.distance("kitten", "sitting"));
        assertEquals(0, StringDistance.distance("Hello", "hELLO"));
        assertEquals(3, StringDistance.distance("", "abc"));
        assertEquals(2, StringDistance.distance("abcd", "badc"));
        // A null argument throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> StringDistance.distance(null, "a"));
    }

    @Test
    public void memoryRetrierBacksOffAndRethrowsOnlyWhenInterruptedAndAsked() {
        StringDistance.MemoryRetrier retrier = StringDistance.MemoryRetrier.getInstance();
        boolean[] ran = {false};
        // An operation that runs without error gives true.
        assertTrue(retrier.execute("op", () -> ran[0] = true, true));
        assertTrue(ran[0]);
        StringDistance.MemoryRetrier.Operation oom = () -> {
            throw new OutOfMemoryError();
        };
        // The back-off sleeps and allows a retry: the call reports false, even when asked to rethrow.
        assertFalse(retrier.execute("op", oom, true));
        // An interrupted back-off refuses: the error comes back only with the flag set.
        Thread.currentThread().interrupt();
        assertFalse(retrier.execute("op", oom, false));
        // The flag is set again before the second call, so both calls start interrupted.
        Thread.currentThread().interrupt();
        assertThrows(OutOfMemoryError.class, () -> retrier.execute("op", oom, true));
    }

    @Test
    public void deviceCompatReadsTheDevice() {
        // The reported SDK version equals Build.VERSION.SDK_INT.
        assertEquals(Build.VERSION.SDK_INT, DeviceCompat.getSdkVersion());
        // Hebrew alef, Arabic alef and the right-to-left override mark count as right-to-left; a
        // Latin letter and a digit do not.
        assertTrue(DeviceCompat.isRtlChar('\u05D0'));
        assertTrue(DeviceCompat.isRtlChar('\u0627'));
        assertTrue(DeviceCompat.isRtlChar('\u202E'));
        assertFalse(DeviceCompat.isRtlChar('a'));
        assertFalse(DeviceCompat.isRtlChar('1'));
        // Only Eclair had the MMS field quirk.
        EditorInfo mms = new EditorInfo();
        mms.packageName = "com.android.mms";
        // Only the package name and field id are set; on this SDK the check is false, and it is
        // false for null too.
        mms.fieldId = R.integer.key_code_arrow_right;
        assertFalse(DeviceCompat.isMmsField(mms));
        assertFalse(DeviceCompat.isMmsField(null));
        // The model is read from Build.MODEL, which ShadowBuild sets for this test.
        ShadowBuild.setModel("DROID");
        assertTrue(DeviceCompat.isLegacyModel());
        ShadowBuild.setModel("Milestone 2");
        assertFalse(DeviceCompat.isLegacyModel());
    }

    @Test
    public void xmlParserUtilsFindStartTagsAndReportTheTwoErrors() throws Exception {
        XmlPullParser parser = parser("<root><a/><b>text</b></root>");
        // expectStartTag moves onto root. Each skipToStartTag then stops at the next start tag:
        // "a", then "b" past a's end tag, and at END_DOCUMENT once none is left.
        XmlParserUtils.expectStartTag(parser, "root");
        XmlParserUtils.skipToStartTag(parser);
        assertEquals("a", parser.getName());
        XmlParserUtils.skipToStartTag(parser);
        assertEquals("b", parser.getName());
        XmlParserUtils.skipToStartTag(parser);
        assertEquals(XmlPullParser.END_DOCUMENT, parser.getEventType());

        XmlPullParserException e = assertThrows(XmlPullParserException.class,
                () -> XmlParserUtils.expectStartTag(parser("<Root/>"), "root"));
        // Tag names are compared with case: "Root" is not "root".
        assertTrue(e.getMessage().startsWith("Unexpected start tag: found Root, expected root"));
        XmlPullParser ended = parser("<root/>");
        XmlParserUtils.expectStartTag(ended, "root");
        // Once root has been consumed, a second call on the same parser reports that no start tag
        // was found.
        e = assertThrows(XmlPullParserException.class, () -> XmlParserUtils.expectStartTag(ended, "root"));
        assertTrue(e.getMessage().startsWith("No start tag found"));
    }

    @Test
    public void pendingStateFinishesOnlyAfterAStart() {
        PendingState state = new PendingState();
        // complete() before start() leaves the state not done; reset() and clear() each clear a
        // finished state.
        state.complete();
        assertFalse(state.isDone());
        state.start();
        state.complete();
        assertTrue(state.isDone());
        state.reset();
        assertFalse(state.isDone());
        state.start();
        state.complete();
        state.clear();
        assertFalse(state.isDone());
    }

    @Test
    public void appLogWritesUnderItsTagWithThePaddedName() {
        AppLog.setTag("Tag");
        AppLog.logError("Net", "hi");
        AppLog.logError("ABCDEFGHIJKLMNOPQRSTUVWXYZ", "long");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tag");
        // The bracketed name and its padding take 23 characters before the message: 1 + 3 + 1 + 18
        // for "Net", and 1 + 20 + 1 + 1 for a name cut to 20 letters.
        assertEquals("[Net]" + " ".repeat(18) + "hi", logs.get(0).msg);
        assertEquals("[ABCDEFGHIJKLMNOPQRST] long", logs.get(1).msg);
    }

    @Test
    public void metaKeysTrackPressReleaseStickyAndUse() {
        // Press and release: shift is on for the next key; normalize spends it.
        long state = up(down(0, KeyEvent.KEYCODE_SHIFT_LEFT), KeyEvent.KEYCODE_SHIFT_LEFT);
        // The flag reads 1 after a press and release, 2 when locked and 0 when off.
        assertEquals(1, MetaKeys.getModifierFlag(state, SHIFT));
        assertEquals(0, MetaKeys.getModifierFlag(MetaKeys.normalize(state), SHIFT));

        // A second press locks it (2) through releases and normalize; a third press turns it off.
        state = down(state, KeyEvent.KEYCODE_SHIFT_RIGHT);
        assertEquals(2, MetaKeys.getModifierFlag(state, SHIFT));
        state = MetaKeys.normalize(up(state, KeyEvent.KEYCODE_SHIFT_RIGHT));
        assertEquals(2, MetaKeys.getModifierFlag(state, SHIFT));
        MetaKeyTracker tracker = new MetaKeyTracker();
        tracker.update(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), state);
        assertTrue(tracker.isShiftPressed());
        assertFalse(tracker.isAltPressed());
        // A third shift press turns a locked shift off.
        assertEquals(0, MetaKeys.getModifierFlag(down(state, KeyEvent.KEYCODE_SHIFT_LEFT), SHIFT));

        // Held while another key is typed (normalize), then released: off, and only that modifier.
        state = MetaKeys.normalize(down(down(0, KeyEvent.KEYCODE_NUM), KeyEvent.KEYCODE_SHIFT_LEFT));
        // A held NUM key shows as ALT; releasing it clears only ALT, shift stays at 1, and
        // releasing shift turns it off.
        assertEquals(1, MetaKeys.getModifierFlag(state, ALT));
        tracker.update(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), state);
        assertTrue(tracker.isAltPressed());
        state = up(state, KeyEvent.KEYCODE_NUM);
        assertEquals(0, MetaKeys.getModifierFlag(state, ALT));
        assertEquals(1, MetaKeys.getModifierFlag(state, SHIFT));
        assertEquals(0, MetaKeys.getModifierFlag(up(state, KeyEvent.KEYCODE_SHIFT_LEFT), SHIFT));
    }

    /**
     * Builds a down event for the same code and returns the new state; the passed state itself is
     * left unchanged.
     */
    private static long down(long state, int code) {
        return MetaKeys.onKeyDown(state, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Builds an up event for the same code and returns the new state.
     */
    private static long up(long state, int code) {
        return MetaKeys.onKeyUp(state, code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * An Android pull parser reading the string from its start.
     */
    private static XmlPullParser parser(String xml) throws XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }
}
