/*
 * Builds the sheet's views in code and shows it at once from create, after which the caller
 * attaches a listener. Each option keeps its own array position, so the listener receives that
 * index. The click handler reads the listener field only when tapped, so a listener set after the
 * sheet shows still gets called; with none set, a tap just closes the sheet.
 */
package com.prideria.keyboard.ui.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet that lists the entries of a string array under a title. A tap on an entry is
 * reported with its position, then the sheet closes.
 */
public class BottomSheetPicker {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int optionPosition, View clicked);
    }

    private final BottomSheetDialog dialog;
    private OnOptionSelectedListener listener;

    private BottomSheetPicker(Activity activity, int optionsArrayRes, int titleRes) {
        dialog = new BottomSheetDialog(activity);
        // 16 dp in pixels for the current screen; at density 2.0 that is 32 px, used on all four
        // sides of the title and of each option.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(activity);
        title.setText(titleRes);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(padding, padding, padding, padding);
        list.addView(title);

        String[] options = activity.getResources().getStringArray(optionsArrayRes);
        for (int i = 0; i < options.length; i++) {
            // Copied to a final local so each click handler keeps its own index; options[0]
            // reports 0 even though the title is the list's first child.
            final int position = i;
            TextView option = new TextView(activity);
            option.setText(options[i]);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOptionSelected(position, v);
                    }
                    dialog.dismiss();
                }
            });
            list.addView(option);
        }

        // A ScrollView takes a single child, so the title and options share one LinearLayout, and
        // long arrays scroll inside the sheet.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        dialog.setContentView(scrollView);
    }

    /**
     * Shows the options of optionsArrayRes under the title titleRes.
     */
    public static BottomSheetPicker create(Activity activity, int optionsArrayRes, int titleRes) {
        // The private constructor leaves the dialog hidden; it is shown only here.
        BottomSheetPicker picker = new BottomSheetPicker(activity, optionsArrayRes, titleRes);
        picker.dialog.show();
        return picker;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
