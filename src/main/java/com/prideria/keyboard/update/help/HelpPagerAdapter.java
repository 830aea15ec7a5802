/*
 * Supplies one HelpPageFragment for each below-owl text, so the text array's length is the page
 * count. Each fragment is cached by position, so repeated getItem calls for a page return the same
 * instance; HelpActivity relies on this to find the selected page's view.
 */
package com.prideria.keyboard.update.help;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * A pager adapter backed by {@link HelpPageFragment}
 */
class HelpPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, HelpPageFragment> fragments;
    private String[] texts;
    private Context context;

    HelpPagerAdapter(Context context, FragmentManager fm, String[] texts) {
        super(fm);
        this.context = context;
        this.texts = texts;
        fragments = new HashMap<>();
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Fragment getItem(int position) {
        HelpPageFragment fragment = fragments.get(position);
        if (fragment == null) {
            // A new fragment gets its position and text before the pager adds it, so its view is
            // built with both.
            fragment = (HelpPageFragment) Fragment.instantiate(context, HelpPageFragment.class.getName());
            fragment.setPage(position, texts[position]);
            fragments.put(position, fragment);
        }
        return fragment;
    }
}
