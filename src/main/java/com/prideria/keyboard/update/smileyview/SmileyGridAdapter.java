/*
 * Supplies square text cells for one page of smileys in a grid. Cell size is a fixed fraction of
 * screen width, chosen at construction from the display rotation. Clicking a cell commits the
 * smiley's label to the editor and saves the shared model. Unless the page is the recent list
 * itself, the click first records the smiley as recently used.
 */
package com.prideria.keyboard.update.smileyview;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ime.core.service.EditorWrapper;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.smileymodel.Smiley;
import com.prideria.keyboard.update.smileymodel.SmileyModel;

import java.util.ArrayList;

public class SmileyGridAdapter extends BaseAdapter {

    private ArrayList<Smiley> smileys;
    private Context context;
    private int cellSize;
    private SmileyModel model;
    private boolean recentMode;
    private int padding;

    /**
     * Cell size is screen width divided by 12 in landscape and by 9 in portrait; e.g. a
     * 1080-pixel-wide portrait screen gives 120-pixel cells. The context must also be an
     * EditorWrapper, because clicks cast it to one.
     */
    public SmileyGridAdapter(ArrayList<Smiley> smileys, Context context, boolean recentMode) {
        this.context = context;
        model = SmileyModel.getInstance(this.context, null);
        this.smileys = smileys;
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            cellSize = dispMetrics.widthPixels / 12;
        } else {
            cellSize = dispMetrics.widthPixels / 9;
        }
        this.recentMode = recentMode;
        padding = (int) this.context.getResources().getDimension(R.dimen.smiley_padding);
    }

    /**
     * Uses the position captured at bind time, so a recycled view gets a new listener on each
     * getView call.
     */
    private void attachClickListener(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Smiley smiley = smileys.get(position);
                // Skipping recordUse on the recent page means taps there leave the model's recent
                // order unchanged.
                if (!recentMode)
                    model.recordUse(smiley);
                model.saveModel(context);
                ((EditorWrapper) context).commitText(smiley.getLabel());
            }
        });
    }

    @Override
    public int getCount() {
        return smileys.size();
    }

    @Override
    public Object getItem(int i) {
        return smileys.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        TextView v;
        if (view == null) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cellSize, cellSize);
            v = new TextView(context);
            v.setLayoutParams(layoutParams);
            v.setTextSize(26);
            v.setGravity(Gravity.CENTER);
            v.setPadding(0, 0, 0, padding);
            v.setTextColor(Color.WHITE);
            v.setBackgroundResource(R.drawable.selector_smiley);
        } else {
            v = (TextView) view;
        }
        // Set Values to each grid smiley
        v.setText(smileys.get(i).getLabel());
        // Set ClickListener to target view
        attachClickListener(v, i);
        return v;
    }
}
