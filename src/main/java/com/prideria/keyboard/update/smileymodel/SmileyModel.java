/*
 * Keeps one process-wide model of smiley categories, with category 0 used as the recently used
 * list. getInstance first tries to deserialize a saved model from private app storage. If that
 * fails, it returns an empty model and starts a SmileyReadingTask that fills it from assets and
 * saves it, so callers must wait for onModelReady before reading categories. recordUse and
 * promoteSmiley reorder the recent list, and saveModel writes the whole object back to the same
 * file.
 */
package com.prideria.keyboard.update.smileymodel;

import android.content.Context;
import android.util.Log;

import com.prideria.keyboard.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class SmileyModel implements Serializable {

    private static SmileyModel instance;
    private ArrayList<SmileyCategory> categories;

    private SmileyModel() {
    }

    /**
     * A cached or freshly loaded model notifies a non-null listener at once. On a new empty model
     * the reading task notifies it later, and getCategories stays null until then.
     */
    public static SmileyModel getInstance(Context context, SmileyListener listener) {
        if (instance == null) {
            instance = loadModel(context);
            if (instance == null) {
                instance = new SmileyModel();
                new SmileyReadingTask(context, listener, instance).execute();
                return instance;
            }
        }
        if (listener != null) {
            listener.onCategoriesChanged(instance.getCategories());
            listener.onModelReady(instance);
        }
        return instance;
    }

    /**
     * Compares by label, so a different Smiley object with the same text counts as present;
     * returns -1 when the smiley is not in the recent list.
     */
    private int indexOf(Smiley smiley) {
        ArrayList<SmileyCategory> categories = getCategories();
        SmileyCategory categoryRecent = categories.get(0);
        int count = categoryRecent.getSmileyCount();
        if (count == 0) return -1;
        for (int i = 0; i < count; i++) {
            Smiley temp = categoryRecent.getSmiley(i);
            if (temp.getLabel().equals(smiley.getLabel())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Any read or cast failure, including a missing file, yields null, which makes getInstance
     * rebuild the model from assets.
     */
    private static SmileyModel loadModel(Context context) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        SmileyModel model = null;
        try {
            fis = context.openFileInput(context.getString(R.string.paid_smiley_model_file_name));
            ois = new ObjectInputStream(fis);
            model = (SmileyModel) ois.readObject();
            ois.close();
            fis.close();
            Log.i("SMILEY_MODEL", "Smiley Model Read Completed");
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<SmileyCategory> getCategories() {
        return categories;
    }

    /**
     * Moves the smiley at index to the front of the recent list, e.g. index 3 in [a,b,c,d] gives
     * [d,a,b,c]; an index past the end is ignored.
     */
    public void promoteSmiley(int index) {
        SmileyCategory recent = getCategories().get(0);
        if (index < recent.getSmileyCount()) {
            Smiley smiley = recent.getSmiley(index);
            recent.removeSmiley(index);
            recent.addFirst(smiley);
        }
    }

    /**
     * A new smiley goes first, and the list is cut back by one once it exceeds 20; e.g. 20 entries
     * become 21, then the last is dropped. A known smiley is moved to the front instead.
     */
    public void recordUse(Smiley s) {
        SmileyCategory recent = getCategories().get(0);
        int idx = indexOf(s);
        if (idx == -1) {
            recent.addFirst(s);
            if (recent.getSmileys().size() > 20) recent.removeLast();
        } else {
            promoteSmiley(idx);
        }
    }

    void setCategories(ArrayList<SmileyCategory> categories) {
        this.categories = categories;
    }

    /**
     * Returns false on any write failure; it uses the same file name as loadModel, so the next
     * getInstance reads this data back.
     */
    public boolean saveModel(Context context) {
        FileOutputStream fos;
        ObjectOutputStream oos;
        try {
            fos = context.openFileOutput(context.getString(R.string.paid_smiley_model_file_name), Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            oos.close();
            fos.close();
            Log.i("SMILEY_MODEL", "Smiley Model Write Completed");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
