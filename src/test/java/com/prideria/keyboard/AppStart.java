/*
 * Opens the launcher activity and gathers the visible texts of its window and of the latest
 * dialog, if any. It then starts the keyboard through the Ime test helper, lists each key's label
 * and types "hi", printing all three results. Only emptiness is asserted: the test fails only when
 * the launcher shows no text or the keyboard has no keys.
 */
package com.prideria.keyboard;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prideria.keyboard.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

/** The README's start command: the launcher screen and the keyboard on a text field, printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collect(launcher.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null when the launcher opened none; otherwise its texts follow the
        // activity's.
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("Launcher shows: " + texts);

        Ime ime = Ime.start();
        List<String> labels = new ArrayList<>();
        for (Keyboard.Key k : ime.view().getKeyboard().getKeys()) {
            // A key without a label falls back to its first key code, printed as a number.
            labels.add(k.label != null ? k.label.toString() : String.valueOf(k.codes[0]));
        }
        System.out.println("Keyboard keys: " + labels);
        ime.type("hi");
        System.out.println("Typed h, i: \"" + ime.text() + "\"");
        // Only the two gathered lists are checked; the typed text is printed and not asserted.
        assertFalse(texts.isEmpty() || labels.isEmpty());
    }

    /**
     * Depth-first walk that appends the text of each visible TextView whose text is non-empty, in
     * view-tree order. The visibility check applies only to the TextView itself, so the children
     * of a hidden ViewGroup are still visited.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
