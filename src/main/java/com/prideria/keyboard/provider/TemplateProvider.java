/*
 * Publishes the template SQLite table as a content provider over a table URI and a single-row URI
 * with a numeric id. It follows the same match, merge-id, access, notify path as the other
 * providers. The difference is that constraint violations during insert and update are caught and
 * printed rather than thrown. A rejected insert therefore returns null, and a rejected update
 * returns 0, with no change notification in either case.
 */
package com.prideria.keyboard.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.prideria.keyboard.provider.contract.TemplateUri;

public class TemplateProvider extends BaseProvider
{
    private UriMatcher uriMatcher;

    /**
     * MIME type for the table URI; typeItem is returned for a row URI.
     */
    public String typeDir = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.prideria.template";
    public String typeItem = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.prideria.template";

    @Override
    public int delete(final Uri uri, String selection, String[] selectionArgs)
    {
        switch (uriMatcher.match(uri))
        {
        case 1:
            break;

        case 2:
            // Example: .../template/12 with a null selection becomes "_id=12".
            selection = appendIdSelection(selection, ContentUris.parseId(uri));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase sqlDB = getDatabaseHelper().getWritableDatabase();
        int numOfDeleted = sqlDB.delete("template", selection, selectionArgs);

        // Observers are notified only when a row was actually removed.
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

        // Only the table URI may be inserted into; row URIs throw IllegalArgumentException.
        switch (uriMatcher.match(uri))
        {
        case 1:
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase sqlDB = getDatabaseHelper().getWritableDatabase();

        // -1 stays as the sentinel when insertOrThrow throws a constraint exception, so the check
        // below can tell failure from success.
        long newId = -1;
        try
        {
            newId = sqlDB.insertOrThrow("template", null, values);
        }
        catch (SQLiteConstraintException e)
        {
            // Only constraint violations are swallowed here; any other SQLException from
            // insertOrThrow still propagates to the caller.
            e.printStackTrace();
        }

        // A failed insert returns null without notifying, so callers must check for null before
        // using the result.
        if (newId != -1)
        {
            Uri newUri = ContentUris.withAppendedId(TemplateUri.TEMPLATE_URI, newId);

            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }
        return null;
    }

    @Override
    public boolean onCreate()
    {
        // 1 matches the whole table, 2 a single row by id
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.prideria.keyboard.provider.TemplateProvider", "template", 1);
        uriMatcher.addURI("com.prideria.keyboard.provider.TemplateProvider", "template/#", 2);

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

        Cursor c = db.query("template", projection, selection, selectionArgs, null, null, sortOrder);

        // The cursor watches the requested URI, so later notifyChange calls for this URI or its
        // rows can reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, String selection, final String[] selectionArgs)
    {
        // Starts at 0 so that a swallowed constraint failure reports no updated rows and skips the
        // notification.
        int numOfUpdated = 0;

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

        try
        {
            // A constraint violation aborts this update statement, and the caller receives 0
            // instead of an exception.
            numOfUpdated = db.update("template", values, selection, selectionArgs);
        }
        catch (SQLiteConstraintException e)
        {
            e.printStackTrace();
        }

        if (numOfUpdated != 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return numOfUpdated;
    }

}
