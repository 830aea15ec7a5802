/*
 * Fills a freshly created model on a background thread from bundled JSON assets and then saves it.
 * category.json supplies the category list, which is published to the listener's
 * onCategoriesChanged on the UI thread and stored in the model. Each category's smileys then come
 * from an asset named after its title plus ".json". onPostExecute fires onModelReady once loading
 * and saving finish, even if reading failed.
 */
package com.prideria.keyboard.update.smileymodel;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmileyReadingTask extends AsyncTask<Void, ArrayList<SmileyCategory>, Void> {

    private Context context;
    private SmileyListener listener;
    private SmileyModel model;

    SmileyReadingTask(Context context, SmileyListener listener, SmileyModel model) {
        this.model = model;
        this.context = context;
        this.listener = listener;
    }

    /**
     * If category.json cannot be read or parsed, setCategories is never reached, so the model's
     * categories stay null.
     */
    private void readJsonFiles(Context context) {
        ArrayList<SmileyCategory> categories;

        Log.i("SMILEY_READING_TASK", "SmileyReadingTask.readJsonFiles() " +
                ": Json File reading start ......");

        try {
            Gson gson = new Gson();
            AssetManager am = context.getAssets();
            InputStream is = am.open("category.json");
            Type type = new TypeToken<ArrayList<SmileyCategory>>() {
            }.getType();
            categories = gson.fromJson(new InputStreamReader(is), type);
            is.close();
            publishProgress(categories);

            model.setCategories(categories);
            for (SmileyCategory category : categories) {
                Log.i("SMILEY_READING_TASK", "SmileyReadingTask.readJsonFiles() " +
                        ": Category " + category.getTitle() + ".json File reading start ...");
                readCategoryFile(category, am);
                Log.i("SMILEY_READING_TASK", "SmileyReadingTask.readJsonFiles() " +
                        ": Category " + category.getTitle() + ".json File reading Completed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable category file is logged and skipped, which leaves that category's
     * list as it was.
     */
    private void readCategoryFile(SmileyCategory category, AssetManager am) {
        try {
            InputStream is = am.open(category.getTitle() + ".json");
            InputStreamReader reader = new InputStreamReader(is);
            Type type = new TypeToken<ArrayList<Smiley>>() {
            }.getType();
            ArrayList<Smiley> smileyRepository = new Gson().fromJson(reader, type);
            reader.close();
            category.setSmileys(smileyRepository);
            Log.i("SMILEY_READING_TASK", "SmileyReadingTask.readJson() " +
                    ": Category Smiles Size " + category.getSmileys().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        readJsonFiles(context);
        model.saveModel(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (listener != null) listener.onModelReady(model);
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(ArrayList<SmileyCategory>... values) {
        if (listener != null && values != null && values.length != 0)
            listener.onCategoriesChanged(values[0]);
        super.onProgressUpdate(values);
    }
}
