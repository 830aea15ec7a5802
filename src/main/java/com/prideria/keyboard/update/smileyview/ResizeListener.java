/*
 * Callback giving the new width and height of the keyboard area, in pixels.
 */
package com.prideria.keyboard.update.smileyview;

public interface ResizeListener {
    void onResize(int width, int height);
}
