/*
 * Base for turning database rows into model objects; readBase copies the shared _id column into
 * any model builder.
 */
package com.prideria.keyboard.provider.cursor;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.prideria.keyboard.model.BaseModel;

public abstract class CursorMapper<T>
{

    protected void readBase(final BaseModel.BaseBuilder builder, final Cursor c)
    {
        // The cursor's projection must include _id; otherwise getColumnIndex returns -1.
        builder.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
    }

}
