/*
 * Turns each row of a cursor into a Translation, with short_word as source, expand_words as
 * target, plus the id and both timestamps.
 */
package com.prideria.keyboard.provider.cursor;

import android.database.Cursor;

import com.prideria.keyboard.model.Translation;

import java.util.ArrayList;

public class ExpandCursorMapper extends CursorMapper<Translation>
{

    public ArrayList<Translation> readList(Cursor c)
    {
        // A null cursor yields null rather than an empty list; an empty cursor yields an empty
        // list.
        if (c == null)
            return null;
        final ArrayList<Translation> result = new ArrayList<Translation>(c.getCount());

        // Reads from the cursor's current position onward and does not close it, so the caller
        // keeps ownership.
        while (c.moveToNext())
        {
            final Translation.TranslationBuilder builder = new Translation.TranslationBuilder();
            readBase(builder, c);

            builder.setSource(c.getString(c.getColumnIndex("short_word")));
            builder.setTarget(c.getString(c.getColumnIndex("expand_words")));

            builder.setUpdatedTimestamp(c.getLong(c.getColumnIndex("updated_timestamp")));
            builder.setTimestamp(c.getLong(c.getColumnIndex("created_timestamp")));

            result.add(builder.build());
        }
        return result;

    }
}
