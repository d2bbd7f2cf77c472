/*
 * Reads the current row's _ID column as a long and returns it as decimal text.
 */
package video.audio.masp.converter.util;

import android.database.Cursor;
import android.provider.BaseColumns;

public class CursorUtils {

    public static String getRowId(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID column.
        long _id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        return _id + "";
    }
}
