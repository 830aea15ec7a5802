/*
 * Shared base for the keyboard's content providers: it supplies the process-wide database helper
 * and narrows a selection to one row id.
 */
package com.prideria.keyboard.provider;

import android.content.ContentProvider;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.prideria.keyboard.provider.database.DatabaseHelper;

public abstract class BaseProvider extends ContentProvider
{
    protected DatabaseHelper getDatabaseHelper()
    {
        return DatabaseHelper.getInstance(getContext());
    }

    // Restricts the selection to the row with the given id
    protected String appendIdSelection(String selection, final long id)
    {
        // A null or empty selection yields just "_id=7". Otherwise the caller's clause is
        // parenthesised so an OR inside it cannot widen the id filter.
        return BaseColumns._ID + '=' + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
    }

}
