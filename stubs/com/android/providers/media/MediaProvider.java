// Stand-in for the device's MediaStore provider (authority "media"), which tests register with
// Robolectric as the device would hold it. insert keeps the row's values and answers its content
// URI, query answers a collection's rows (or one row), optionally "_display_name = ?", update
// changes a row, openFile gives a file for the row, and delete removes a row and its file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, nextId++);
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null && !selection.equals("_display_name = ?")) {
            throw new IllegalArgumentException("Unsupported selection: " + selection);
        }
        // sortOrder is ignored, and with no projection only these five columns are returned, where
        // the platform's media provider gives every column of the collection.
        String[] columns = projection != null ? projection : new String[]{"_id", "_display_name", "mime_type", "relative_path", "is_pending"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            boolean inUri = row.getKey().equals(uri) || row.getKey().toString().startsWith(uri + "/");
            if (inUri && (selection == null || selectionArgs[0].equals(row.getValue().getAsString("_display_name")))) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].equals("_id") ? ContentUris.parseId(row.getKey()) : row.getValue().get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /**
     * update and delete ignore the selection and act only on an exactly matching row URI, where
     * the platform provider applies the selection and also accepts collection URIs.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!rows.containsKey(uri)) {
            throw new FileNotFoundException("No media row " + uri);
        }
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (rows.remove(uri) == null) {
            return 0;
        }
        fileOf(uri).delete();
        return 1;
    }

    private File fileOf(Uri row) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(row));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(uri);
        return row == null ? null : row.getAsString("mime_type");
    }
}
