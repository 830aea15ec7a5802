package com.prideria.keyboard.ui.view;

import android.graphics.Bitmap;

/**
 * The pictures that a {@link CoverFlowView} shows, one per position.
 */
public abstract class CoverFlowAdapter {

    public abstract int getCount();

    public abstract Bitmap getBitmap(int position);
}
