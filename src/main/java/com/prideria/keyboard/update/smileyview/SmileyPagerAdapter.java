/*
 * Turns the model's category list into swipeable pages, one GridView per category. Each tab is
 * titled with its category's first smiley, except the recent page at position 0, which gets a
 * clock symbol. The grid has 8 columns in landscape and 5 in portrait, based on the rotation read
 * at construction. Each page's grid gets a copy of its category's smileys, so later model changes
 * show only when the page is rebuilt.
 */
package com.prideria.keyboard.update.smileyview;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.smileymodel.Smiley;
import com.prideria.keyboard.update.smileymodel.SmileyCategory;

import java.util.ArrayList;

public class SmileyPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<SmileyCategory> categories;
    private int rotation;

    public SmileyPagerAdapter(Context context, ArrayList<SmileyCategory> categories) {
        this.context = context;
        this.categories = categories;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        rotation = display.getRotation();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return "🕚";
        // Every category after the first needs at least one smiley, since getSmiley returns null
        // for an empty list.
        return categories.get(position).getSmiley(0).getLabel();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        GridView gridView = new GridView(context);

        gridView.setGravity(Gravity.CENTER);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setScrollingCacheEnabled(false);
        gridView.setDrawingCacheEnabled(false);
        gridView.setGravity(Gravity.CENTER);
        int verticalSpacing = (int)context.getResources().getDimension(R.dimen.vertical_spacing);
        gridView.setVerticalSpacing(verticalSpacing);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
            gridView.setNumColumns(8);
        else
            gridView.setNumColumns(5);
        ArrayList<Smiley> smileys = categories.get(position).getSmileys();
        gridView.setAdapter(new SmileyGridAdapter(smileys, context, position == 0));
        ((ViewGroup) collection).addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (container != null)
            ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is identified by its GridView, which instantiateItem returns as the page key.
        return object == view;
    }
}
