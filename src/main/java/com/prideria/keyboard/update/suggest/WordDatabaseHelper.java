/*
 * Stores learned words in SQLite, spread over tables named "sw_" plus a word's first and last
 * letters, each with word and freq columns. addWord looks a word up. A known word has its
 * frequency adjusted and clamped. A new word first causes the lowest-frequency row of a full table
 * to be evicted, then is inserted, with its table created on first use. addWordInBackground runs
 * addWord on its own thread, and searchWords hands reads to WordQueryTask, which reads the same
 * tables. onCreate and onUpgrade do nothing, so tables come only from the asset copy or from
 * insertWord.
 */
package com.prideria.keyboard.update.suggest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WordDatabaseHelper extends SQLiteOpenHelper {

	public WordDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	// returns -1 if the word doesn't exist
	private int getFrequency(String word) {
		// get the frequency of the word
		int frequency = -1;
		// Also returns -1 when the word is absent or when its table is missing, since that query
		// throws and the exception is caught.
		if (TextUtils.isEmpty(word) || word.length() <= 1) {
			return frequency;
		}
		// Stored words are lower-cased and trimmed, so lookups use the same form: "Hello " becomes
		// "hello" and is looked up in sw_ho.
		word = word.toLowerCase(Locale.getDefault()).trim();
		String tableName = tableName(word);
		Cursor query = null;
		try {
			query = getReadableDatabase().query(tableName,
					new String[] { "freq" }, "word = ?" ,
					new String[] { word }, null, null, null);
			if (query != null) {
				if (query.getCount() > 0) {
					// Only the first matching row's freq is used, even if the word appears more
					// than once.
					while (query.moveToNext()) {
						frequency = query.getInt(0);
						break;
					}
				}
				query.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return frequency;
	}

	public static void copyDatabaseFromAssets(Context con, String dbName) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			Log.e("SWYPE_DB_HELPER", "copyDatabaseIntoAppPrivateStorage() : Start");
			// Opening and closing the database first makes its file exist at getDatabasePath
			// before the asset bytes are written over it.
			con.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
					.close();
			File dbFile = con.getDatabasePath(dbName);
			is = con.getAssets().open(dbName);
			byte[] buffer = new byte[8192];
			fos = new FileOutputStream(dbFile.getAbsolutePath());
			// A read may return fewer bytes than the asset holds, so it is read until its end.
			int count;
			while ((count = is.read(buffer)) != -1)
				fos.write(buffer, 0, count);
			Log.e("SWYPE_DB_HELPER", "copyDatabaseIntoAppPrivateStorage() : Complete");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}

	// make sure it is not called on Main /UI thread
	private void removeLeastUsed(String tableName, SQLiteDatabase database) {
		if (tableName == null || database == null) {
			return;
		}
		try {
			// Rows come back by ascending freq. Only when the table holds 1000 or more rows is the
			// first one deleted, which is the least-used word. Column 0 is word, as created by
			// insertWord.
			Cursor query = database.query(tableName, null, null, null, null,
					null, "freq ASC");
			if (query != null) {
				int maxCount = 1000;
				if (query.getCount() >= maxCount) {
					while (query.moveToNext()) {
						String theWord = query.getString(0);
						database.delete(tableName, "word = ?",
								new String[] { theWord });
						Log.i("SWYPE_DB_HELPER","SwypeDataBaseHelper.checkToRemoveTheWord()"+theWord);
						break;
					}
				}
				query.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both end characters must be letters, otherwise null is returned. "hello" gives "sw_ho",
	 * while "42x" gives null.
	 */
	private String tableName(String word) {
		char c1 = word.charAt(0);
		char c2 = word.charAt(word.length() - 1);
		if (!Character.isLetter(c1) || !Character.isLetter(c2)) {
			return null;
		}
		return "sw_" + c1 + c2;
	}

	private boolean insertWord(String word, int frequency) {
		// containsWord lower-cases on its own, so checking before the local lower-casing still
		// finds stored words.
		boolean wordExists = containsWord(word);
		if(wordExists) {
			Log.e("SWYPE_DB_HELPER", "Word Exist"+ word);
		}
		if (TextUtils.isEmpty(word) || word.length() <= 1 || wordExists) {
			return false;
		}
		try {
			word = word.toLowerCase(Locale.getDefault())
					.trim();
			SQLiteDatabase db = getWritableDatabase();
			String tableName = tableName(word);
			// create the table if it doesn't exist yet
			Cursor query = null;
			try {
				// Probes for the table. A missing table throws, leaving query null, and that
				// triggers CREATE TABLE.
				query = db.query(tableName, null, null, null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (query == null) {
				db.execSQL("CREATE TABLE " + tableName
						+ " (word TEXT ,freq INTEGER)");
			} else {
				query.close();
			}
			ContentValues values = new ContentValues();
			values.put("word", word);
			values.put("freq", frequency);
			long resultRow = db.insert(tableName, null, values);
			Log.i("SWYPE_DB_HELPER","Word |" + word + "| inserted at row no |" + resultRow+"|");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean containsWord(String word) {
		return getFrequency(word) != -1;
	}

	/**
	 * Synchronized so that the read, evict and write steps of concurrent background threads do not
	 * interleave.
	 */
	private synchronized boolean addWord(String word, int changeInWeight) {

		if (TextUtils.isEmpty(word) || word.length() <= 1) {
			return false;
		}
		int frequency = getFrequency(word);
		
		SQLiteDatabase db = getWritableDatabase();
		word = word.toLowerCase(Locale.getDefault()).trim();
		String tableName = tableName(word);
		// Evicting before a new word is added keeps each table near 1000 rows; a stored word is
		// only updated, so it is never evicted first.
		if (frequency == -1) removeLeastUsed(tableName,db);

		// frequency == -1 means the word doesn't exist yet

		if (frequency != -1) {
			// Clamps the result to 0..255. For example, 250 + 10 gives 255 and 3 - 5 gives 0.
			frequency = frequency + changeInWeight;
			if (frequency > 255) {
				frequency = 255;
			}
			if (frequency < 0) {
				frequency = 0;
			}
			ContentValues values = new ContentValues();
			values.put("freq", frequency);
			db.update(tableName, values, "word = ?",
					new String[] { word });
			Log.i("SWYPE_DB_HELPER", "Frequency Update  of :" + word + ":with:"
					+ frequency);
			return true;
		} else {
			// A new word is stored with the weight change itself as its starting frequency.
			return insertWord(word,changeInWeight);
		}
	}

	public WordQueryTask searchWords(String word,
			SuggestionCallback suggestionCallback) {
		WordQueryTask query = null;
		if (word != null && word.length() > 1) {

			SQLiteDatabase db = getReadableDatabase();
			WordQueryTask.Builder queryBuilder = new WordQueryTask.Builder(db);
			query = queryBuilder.search(word, suggestionCallback);

		}
		return query;
	}

	public void addWordInBackground(final String word, final int frequency) {
		// Runs each add on a new thread, because removeLeastUsed and the writes must stay off the
		// main thread; addWord takes them one at a time.
		new Thread(){
			
			@Override
			public void run() {
				addWord(word, frequency);
				super.run();
			}
		}.start();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
