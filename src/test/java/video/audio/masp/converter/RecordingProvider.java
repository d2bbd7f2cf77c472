/*
 * A content provider that tests register under a real authority. query returns whatever cursor is
 * in rows, null until one is set. insert keeps the values and returns the given Uri with the
 * insert count appended. update records one line of values, selection and args and reports one row
 * changed.
 */
package video.audio.masp.converter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's content provider for the tests (Robolectric has no contacts provider, and its media
 * provider refuses the _data column that apps targeting SDK 29 may still set): it answers queries
 * with the rows given and records what is inserted and updated.
 */
public class RecordingProvider extends ContentProvider {
    public MatrixCursor rows;
    public final List<ContentValues> inserted = new ArrayList<>();
    public final List<String> updated = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        // The first insert gives .../1, the second .../2.
        return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Kept as "values where selection args", with the args joined by commas, so tests compare
        // a single string.
        updated.add(values + " where " + selection + " " + String.join(",", args));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
