/*
 * Publishes the user_auto_text SQLite table as a content provider over two URI forms: the whole
 * table, and one row addressed by numeric id. Each method matches the URI with the matcher that
 * onCreate builds. Row URIs get their id folded into the selection by appendIdSelection. All reads
 * and writes go through BaseProvider's shared database helper. Writes that affect rows notify the
 * content resolver, reaching cursors that query registered.
 */
package com.prideria.keyboard.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.prideria.keyboard.provider.contract.UserAutoTextUri;

public class UserAutoTextProvider extends BaseProvider
{
    /**
     * Null until onCreate runs; every operation below matches against it.
     */
    private UriMatcher uriMatcher;

    /**
     * Returned by getType for the table URI; typeItem covers single-row URIs.
     */
    public String typeDir = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.prideria.userautotext";
    public String typeItem = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.prideria.userautotext";

    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs)
    {
        switch (uriMatcher.match(uri))
        {
        case 1:
            break;

        case 2:
            // Example: .../user_auto_text/3 with selection "a=?" becomes "_id=3 AND (a=?)".
            selection = appendIdSelection(selection, ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase sqlDB = getDatabaseHelper().getWritableDatabase();
        // With the table URI and a null selection, every user_auto_text row is removed.
        int numOfDeleted = sqlDB.delete("user_auto_text", selection, selectionArgs);

        // No notification is sent when zero rows matched.
        if (numOfDeleted != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return numOfDeleted;
    }

    @Override
    public String getType(final Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
        case 1:

            return typeDir;

        case 2:

            return typeItem;

        default:

            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {

        // Inserts are allowed only on the table URI; a row URI throws.
        switch (uriMatcher.match(uri))
        {
        case 1:
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase sqlDB = getDatabaseHelper().getWritableDatabase();

        // Failures surface as SQLException from insertOrThrow, so no URI is built and nothing is
        // notified.
        long newId = sqlDB.insertOrThrow("user_auto_text", null, values);

        // The returned URI comes from the contract constant plus the new row id, and that URI is
        // what gets notified.
        Uri newUri = ContentUris.withAppendedId(UserAutoTextUri.USER_AUTO_TEXT_URI, newId);

        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public boolean onCreate()
    {
        // 1 matches the whole table, 2 a single row by id
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.prideria.keyboard.provider.UserAutoTextProvider", "user_auto_text", 1);
        uriMatcher.addURI("com.prideria.keyboard.provider.UserAutoTextProvider", "user_auto_text/#", 2);

        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, String selection, final String[] selectionArgs, final String sortOrder)
    {
        switch (uriMatcher.match(uri))
        {
        case 1:
            break;
        case 2:
            selection = appendIdSelection(selection, ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();

        Cursor c = db.query("user_auto_text", projection, selection, selectionArgs, null, null, sortOrder);

        // Lets the returned cursor observe notifyChange calls on this URI from the write methods.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, String selection, final String[] selectionArgs)
    {
        int numOfUpdated;

        switch (uriMatcher.match(uri))
        {

        case 1:
            break;

        case 2:
            selection = appendIdSelection(selection, ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        // Returns the count of rows changed; on the table URI this covers every row the selection
        // matches.
        numOfUpdated = db.update("user_auto_text", values, selection, selectionArgs);

        if (numOfUpdated != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return numOfUpdated;
    }

}
