/*
 * Creates and opens the app's SQLite database through one shared SQLiteOpenHelper and defines
 * three tables, each with an autoincrement _id key and created/updated timestamp columns. The
 * first open on a device runs onCreate, which builds all three tables in one pass. The open and
 * upgrade hooks do nothing.
 */
package com.prideria.keyboard.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database constants
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "knilf.db";
    /**
     * Held for the life of the process once getInstance creates it.
     */
    private static DatabaseHelper instance;
    public final String tag = DatabaseHelper.class.getSimpleName();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Return a singleton helper for the SQLite database.
     */
    public static DatabaseHelper getInstance(Context context) {
        // Created on the first call; every later call returns the same helper whatever context is
        // passed, so the context from that first call is the one kept.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Create the AutoTextCommand container table in the database.
     */
    private void createAutoTextCommandTable(SQLiteDatabase db) {
        // short_word is NOT NULL and UNIQUE, so inserting a row with no short word, or with one
        // already stored, fails with a constraint error.
        db.execSQL("CREATE TABLE auto_text_command ("

            + "_id INTEGER PRIMARY KEY   AUTOINCREMENT, "

            + "short_word TEXT NOT NULL UNIQUE, "

            + "short_description TEXT, "

            + "long_description TEXT, "

            + "updated_timestamp INTEGER, "

            + "created_timestamp INTEGER"

            + ")");
    }

    /**
     * Create the Template container table in the database.
     */
    private void createTemplateTable(SQLiteDatabase db) {
        // text is unique, so the same template text can be stored only once.
        db.execSQL("CREATE TABLE template ("

            + "_id INTEGER PRIMARY KEY   AUTOINCREMENT, "

            + "text TEXT NOT NULL unique, "

            + "updated_timestamp INTEGER, "

            + "created_timestamp INTEGER"

            + ")");
    }

    /**
     * Create the UserAutoText container table in the database.
     */
    private void createUserAutoTextTable(SQLiteDatabase db) {
        // As in auto_text_command, short_word is required and unique; expand_words may be null.
        db.execSQL("CREATE TABLE user_auto_text ("

            + "_id INTEGER PRIMARY KEY   AUTOINCREMENT, "

            + "short_word TEXT NOT NULL UNIQUE, "

            + "expand_words TEXT, "

            + "updated_timestamp INTEGER, "

            + "created_timestamp INTEGER"

            + ")");
    }

    /**
     * Create all tables.
     */
    private void createAllTables(SQLiteDatabase db) {
        // The CREATE TABLE statements have no IF NOT EXISTS, so this must run only against a fresh
        // database, which onCreate provides.
        createUserAutoTextTable(db);
        createAutoTextCommandTable(db);
        createTemplateTable(db);
        Log.e(tag, " All Tables are created.");
    }

    /**
     * Create all the database tables when needed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        createAllTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    /**
     * Empty, so raising VERSION above 1 makes SQLiteOpenHelper call this without any table being
     * changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
    }
}
