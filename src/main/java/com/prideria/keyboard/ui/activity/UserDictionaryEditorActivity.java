package com.prideria.keyboard.ui.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.prideria.keyboard.R;
import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.update.BaseListActivity;
import com.prideria.keyboard.update.suggest.WordDatabaseHelper;

import lib.common.app.widget.list.ItemListAdapter;
import lib.common.app.widget.list.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The user's dictionary: the words of the word database (flinkey_kbd_swype_db) that the keyboard
 * suggests from and learns into, in alphabetical order. The user adds a word (+) or deletes the
 * selected ones. As in WordDatabaseHelper, a word lives in the table sw_ + its first and last
 * letter.
 */
public class UserDictionaryEditorActivity extends BaseListActivity<UserDictionaryEditorActivity.Word> {

    /**
     * Weight of a word the user adds, in the database's 0..255 frequency range.
     */
    private static final int USER_WORD_FREQUENCY = 128;

    private WordDatabaseHelper database;

    @Override
    protected void initViews() {
        getSupportActionBar().setTitle("User dictionary");
        database = new WordDatabaseHelper(this, "flinkey_kbd_swype_db", null, 1);
        adapter = new WordAdapter(loadWords());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    private static String tableName(String word) {
        return "sw_" + word.charAt(0) + word.charAt(word.length() - 1);
    }

    private ArrayList<Word> loadWords() {
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        ArrayList<String> tables = new ArrayList<>();
        Cursor tableCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name GLOB 'sw_*'", null);
        while (tableCursor.moveToNext()) {
            tables.add(tableCursor.getString(0));
        }
        tableCursor.close();
        for (String table : tables) {
            Cursor cursor = db.query(table, new String[]{"word"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                words.add(new Word(cursor.getString(0)));
            }
            cursor.close();
        }
        Collections.sort(words, new Comparator<Word>() {
            @Override
            public int compare(Word w1, Word w2) {
                return w1.word.compareTo(w2.word);
            }
        });
        return words;
    }

    private int indexOf(String word) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).word.equals(word)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a word as the database stores it: lower case, at least two characters, starting and
     * ending with a letter, no space. It goes to the database and to its place in the list.
     */
    private boolean addWord(String text) {
        String word = text.trim().toLowerCase(Locale.getDefault());
        if (word.length() < 2 || word.contains(" ") || !Character.isLetter(word.charAt(0))
                || !Character.isLetter(word.charAt(word.length() - 1))) {
            Toast.makeText(this, "Enter one word of two or more letters", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (indexOf(word) != -1) {
            Toast.makeText(this, "The word is already in the dictionary", Toast.LENGTH_SHORT).show();
            return false;
        }
        database.addWordInBackground(word, USER_WORD_FREQUENCY);
        int position = 0;
        while (position < adapter.getItemCount() && adapter.getItem(position).word.compareTo(word) < 0) {
            position++;
        }
        adapter.insertItem(new Word(word), position);
        recyclerView.scrollToPosition(position);
        return true;
    }

    @Override
    protected void onAddPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_new_popup_item, null);
        final AppCompatEditText editText = dialogView.findViewById(R.id.edit_text_dialog_webpopup);
        editText.setHint("Word");
        builder.setView(dialogView);
        builder.setTitle("Add word");
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                addWord(editText.getText().toString());
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * One word of the dictionary. Its id is unused: a word is found by its text.
     */
    public static class Word extends BaseModel {
        final String word;

        Word(String word) {
            this.word = word;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(word);
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /**
     * Tapping a word does nothing: words are only added and deleted here. A deleted word leaves
     * the database as well.
     */
    class WordAdapter extends ItemListAdapter<Word> {

        WordAdapter(ArrayList<Word> words) {
            super(words);
        }

        @Override
        protected void onItemClick(int position, Word item) {
        }

        @Override
        protected void onItemDeleted(Word item) {
            database.getWritableDatabase().delete(tableName(item.word), "word = ?", new String[]{item.word});
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.auto_text_word_row, viewGroup, false));
        }
    }
}
