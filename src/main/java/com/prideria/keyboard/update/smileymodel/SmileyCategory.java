/*
 * Keeps a named, ordered list of smileys. Model code in the same package edits it through
 * package-private methods, while getSmileys returns a shallow copy, so callers that change the
 * returned list leave this category untouched.
 */
package com.prideria.keyboard.update.smileymodel;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SmileyCategory implements Serializable {

    @SerializedName("cat")
    private String title = "";
    private ArrayList<Smiley> smileys = new ArrayList<>();

    SmileyCategory() {
    }

    /**
     * Returns null for an index at or past the end; a negative index still throws.
     */
    public Smiley getSmiley(int index) {
        if (index < smileys.size())
            return smileys.get(index);
        return null;
    }

    public String getTitle() {
        return title;
    }

    void addFirst(Smiley smiley) {
        Log.i("SMILEY_CATEGORY", "Smiley inserted at first position");
        smileys.add(0, smiley);
    }

    void setSmileys(ArrayList<Smiley> smileys) {
        this.smileys = smileys;
    }

    public int getSmileyCount() {
        return smileys.size();
    }

    void removeSmiley(int index) {
        smileys.remove(index);
    }

    public ArrayList<Smiley> getSmileys() {
        return (ArrayList<Smiley>) this.smileys.clone();
    }

    /**
     * Leaves a list of one or zero smileys unchanged, because lastIndex - 1 is then negative; e.g.
     * size 1 gives lastIndex 0 and a check value of -1.
     */
    void removeLast() {
        int lastIndex = smileys.size() - 1;
        if ((lastIndex - 1) < 0) return;
        smileys.remove(lastIndex);
    }
}
