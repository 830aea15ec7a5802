/*
 * Callbacks fired when categories become available and when the model is ready for display.
 */
package com.prideria.keyboard.update.smileymodel;

import java.util.ArrayList;

public interface SmileyListener {
    void onCategoriesChanged(ArrayList<SmileyCategory> categories);
    void onModelReady(SmileyModel model);
}
