/*
 * Connects the smiley keyboard view to the input method service. setupViews must run first: it
 * finds the pager, the tab strip and four control buttons inside the flipper's smiley view, then
 * requests the shared model with this panel as listener. When the model is ready, the pager and
 * tabs are built from its categories. The buttons switch back to the letter or symbol keyboard,
 * delete a character or insert a space, and onResize fits the pager and panel to a new height.
 */
package com.prideria.keyboard.update.smileyview;

import android.inputmethodservice.Keyboard;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import ime.core.service.EditorWrapper;
import ime.core.service.layout.KeyboardLayout;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.smileymodel.SmileyCategory;
import com.prideria.keyboard.update.smileymodel.SmileyListener;
import com.prideria.keyboard.update.smileymodel.SmileyModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SmileyPanel implements View.OnClickListener, SmileyListener, ResizeListener {

    private EditorWrapper imeService;
    private View smileyView;
    private TabLayout tabLayout;
    private ViewPager pager;
    private ViewFlipper flipper;


    public SmileyPanel(EditorWrapper imeService) {
        this.imeService = imeService;
    }

    @Override
    public void onResize(int w, int h) {
        if (pager != null) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = (int) (h - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61,
                    imeService.getResources().getDisplayMetrics()));
            pager.setLayoutParams(params);

            params = smileyView.getLayoutParams();
            params.height = h;
            smileyView.setLayoutParams(params);

            EditorWrapper.Keyboard keyboard = EditorWrapper.Keyboard.getInstance();
            // Rebuilds and refreshes the main keyboard for its current state and mode, except in
            // modes 10, 11, 14, 15 and 18.
            if (keyboard.getMode() != 10 &&
                    keyboard.getMode() != 11 &&
                    keyboard.getMode() != 15 &&
                    keyboard.getMode() != 14 &&
                    keyboard.getMode() != 18) {
                keyboard.update(keyboard.getState(), keyboard.getMode());
                keyboard.refresh();
            }

        }
    }

    public void setupViews(ViewFlipper flipper) {
        this.flipper = flipper;
        smileyView = flipper.findViewById(R.id.smileyKeyboard);
        pager = smileyView.findViewById(R.id.input_view_smiley_pager);
        tabLayout = smileyView.findViewById(R.id.input_view_smiley_tab_strip);
        smileyView.findViewById(R.id.input_view_smiley_tab_abc).setOnClickListener(this);
        smileyView.findViewById(R.id.input_view_smiley_tab_123).setOnClickListener(this);
        smileyView.findViewById(R.id.input_view_smiley_tab_backspace).setOnClickListener(this);
        smileyView.findViewById(R.id.input_view_smiley_tab_space).setOnClickListener(this);
        SmileyModel.getInstance(imeService, this);
    }

    @Override
    public void onCategoriesChanged(ArrayList<SmileyCategory> categories) {

    }

    @Override
    public void onModelReady(SmileyModel model) {
        SmileyPagerAdapter pagerAdapter = new SmileyPagerAdapter(imeService, model.getCategories());
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.input_view_smiley_tab_abc) {
            imeService.getKeyboard().setShifted(false);
            flipper.setDisplayedChild(0);
            imeService.setInputMode(imeService.getCurrentInputEditorInfo(), KeyboardLayout.Mode.Alphabet);
        } else if (view.getId() == R.id.input_view_smiley_tab_123) {
            flipper.setDisplayedChild(0);
            imeService.getKeyboard().resetShift();
            imeService.setInputMode(imeService.getCurrentInputEditorInfo(), KeyboardLayout.Mode.Symbols);
        } else if (view.getId() == R.id.input_view_smiley_tab_backspace) {
            imeService.handleKey(Keyboard.KEYCODE_DELETE, null, 0, null, true);
        } else if (view.getId() == R.id.input_view_smiley_tab_space) {
            imeService.commitSpace();
        }
    }
}
