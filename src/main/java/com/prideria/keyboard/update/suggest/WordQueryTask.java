/*
 * Reads suggestions off the main thread. Builder.search turns a word's first and last characters
 * into a sw_ table name and starts the task. doInBackground walks that table by descending
 * frequency, publishing each word as progress and collecting all of them. Following AsyncTask, the
 * callback gets single words through onProgress and the whole list through onResult on the main
 * thread. The stopped flag is checked between rows to end the walk early.
 */
package com.prideria.keyboard.update.suggest;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class WordQueryTask extends AsyncTask<String, String, ArrayList<CharSequence>> {

    private SQLiteDatabase database;
    private boolean stopped;
    private SuggestionCallback listener;

    private WordQueryTask(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    protected ArrayList<CharSequence> doInBackground(String... params) {

        // params[0] holds the two letters passed by Builder.search.
        final String letters = params[0];
        ArrayList<CharSequence> results = new ArrayList<CharSequence>();
        if (database == null) {
            return results;
        }
        // letters is the lower-cased first and last characters of the word, so it matches the sw_
        // tables WordDatabaseHelper writes.
        final String tableName = "sw_" + letters;

        Cursor query = null;
        try {
            // A missing table throws here. The exception is caught, query stays null, and an empty
            // list is returned.
            query = database.query(tableName, null, null, null, null, null, "freq DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (query != null && query.getCount() > 0) {
            // Column 0 is the word column. Words already read stay in the results if the walk is
            // stopped.
            while (query.moveToNext() && !isStopped()) {
                String word = query.getString(0);
                publishProgress(word);
                results.add(word);
            }
            query.close();
            database.close();
        } else if (query != null) {
            query.close();
        }
        Log.i("WORD_REQUEST", "REQUEST COMPLETED");
        return results;
    }

    public void setListener(SuggestionCallback listener) {
        this.listener = listener;

    }

    @Override
    protected void onPostExecute(ArrayList<CharSequence> result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onResult(result);
        }
        // The database handle given by the Builder is closed once the results are delivered.
        database.close();
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // publishProgress is called with one word at a time, so only values[0] is read.
            listener.onProgress(values[0]);
        }
    }

    public final static class Builder {
        private final SQLiteDatabase database;

        public Builder(SQLiteDatabase database) {
            this.database = database;
        }

        @SuppressLint("DefaultLocale")
        public WordQueryTask search(String word, SuggestionCallback suggestionCallback) {

            WordQueryTask task = null;

            if (word == null || word.length() < 2) {
                return task;
            }

            // "Hello" gives "Ho", which becomes "ho" and table sw_ho. A null word or one of fewer
            // than 2 characters returns null and starts no task.
            final String firstAndLast = "" + word.charAt(0) + word.charAt(word.length() - 1);
            final String letters = firstAndLast.trim().toLowerCase();
            task = new WordQueryTask(database);
            task.setListener(suggestionCallback);
            task.execute(letters);

            return task;

        }

    }
}
