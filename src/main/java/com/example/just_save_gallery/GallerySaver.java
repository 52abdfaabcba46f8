/*
 * Saves images and videos into the shared media store, either from a byte array or by copying a
 * file on disk, and returns the new item's content URI as a string. Each save calls
 * insertMediaEntry, which picks the image or video collection, finds a free display name and
 * inserts a row. It then opens that row for writing, writes the data, closes the stream and clears
 * the pending flag. On API 29 and above the row is inserted as pending under Pictures or Movies
 * plus an optional subfolder, so it stays hidden until finalizePendingEntry publishes it. When
 * writing throws, the row is deleted before the error is rethrown.
 */
package com.example.just_save_gallery;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class GallerySaver {
    /**
     * Application context passed in by the plugin; every content resolver call goes through it.
     */
    private final Context context;

    public GallerySaver(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Sets is_pending back to 0 so the finished item becomes visible. This runs only on API 29 and
     * above, the only case in which insertMediaEntry sets the flag.
     */
    private final void finalizePendingEntry(Uri uri) {
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put("is_pending", 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Picks the MIME type from the text after the last dot, lowercased with the root locale: for
     * example, "Clip.MOV" gives "mov" and so "video/quicktime". A name with no dot, or an
     * extension not listed, falls back to video/mp4 or image/jpeg depending on isVideo. A listed
     * extension decides the type whatever isVideo says.
     */
    private final String inferMimeType(String fileName, boolean isVideo) {
        String extension = StringsKt.substringAfterLast(fileName, '.', "");
        Locale locale = Locale.ROOT;
        String it = extension.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(it, "toLowerCase(...)");
        switch (it) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "heic":
                return "image/heif";
            case "heif":
                return "image/heif";
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            case "avi":
                return "video/x-msvideo";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "3gp":
                return "video/3gpp";
            default:
                return isVideo ? "video/mp4" : "image/jpeg";
        }
    }

    /**
     * Builds and inserts the row: the collection comes from isVideo and the API level, the type
     * from inferMimeType, and the display name is made unique within that collection. On API 29
     * and above it also sets relative_path and marks the row pending: albumName "Trips" for an
     * image gives "Pictures/Trips", and a null albumName gives just "Pictures". Returns whatever
     * insert returns; callers treat null as failure.
     */
    private final Uri insertMediaEntry(String fileName, String relativeSubdir, boolean isVideo) throws IOException {
        String mimeType;
        Uri collection;
        String displayName;
        String relativePath;
        if (isVideo) {
            // From API 29 the primary external volume is named explicitly; older releases use the
            // single external content URI.
            if (Build.VERSION.SDK_INT >= 29) {
                collection = MediaStore.Video.Media.getContentUri("external_primary");
            } else {
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
        } else if (Build.VERSION.SDK_INT >= 29) {
            collection = MediaStore.Images.Media.getContentUri("external_primary");
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        mimeType = inferMimeType(fileName, isVideo);
        Intrinsics.checkNotNull(collection);
        // Resolved before inserting, so the new row is never counted as a clash with itself.
        displayName = resolveUniqueName(collection, fileName);
        ContentValues values = new ContentValues();
        values.put("_display_name", displayName);
        values.put("mime_type", mimeType);
        if (Build.VERSION.SDK_INT >= 29) {
            String root = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            if (relativeSubdir != null) {
                relativePath = root + "/" + relativeSubdir;
            } else {
                relativePath = root;
            }
            values.put("relative_path", relativePath);
            values.put("is_pending", 1);
        }
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * Reports whether any row in the collection already has this display name, querying only the
     * _id column with a bound argument. A null cursor counts as no match, which ends the loop in
     * resolveUniqueName. closeFinally closes the cursor whether or not counting throws.
     */
    private final boolean nameExists(Uri uri, String displayName) throws IOException {
        String[] projection = {"_id"};
        String[] selectionArgs = {displayName};
        Cursor cursor = context.getContentResolver().query(uri, projection, "_display_name = ?", selectionArgs, null);
        if (cursor == null) {
            return false;
        }
        Throwable throwable = null;
        try {
            return cursor.getCount() > 0;
        } catch (Throwable e) {
            throwable = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(cursor, throwable);
        }
    }

    /**
     * Puts (1), (2) and so on before the extension until nameExists finds no match, with one query
     * per attempt. For example, "photo.jpg" with photo.jpg and photo(1).jpg taken gives
     * photo(2).jpg. "archive.tar.gz" splits at the last dot, giving archive.tar(1).gz, and a name
     * with no dot gets the counter at the end, as in "photo(1)".
     */
    private final String resolveUniqueName(Uri collection, String desired) throws IOException {
        String stem = StringsKt.substringBeforeLast(desired, '.', desired);
        String ext = StringsKt.contains(desired, '.', false)
                ? "." + StringsKt.substringAfterLast(desired, '.', desired)
                : "";
        String candidate = desired;
        int counter = 1;
        while (nameExists(collection, candidate)) {
            candidate = stem + "(" + counter + ")" + ext;
            counter++;
        }
        return candidate;
    }

    /**
     * Opens the new row for writing. A row that gets no stream, because the open answers null or
     * throws, is removed, so no empty entry stays behind.
     */
    private final OutputStream openOutputStreamOrDelete(Uri uri) throws IOException {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
        } finally {
            // Runs in finally, so the row is removed whether openOutputStream returns null or
            // throws; a thrown exception still propagates.
            if (out == null) {
                context.getContentResolver().delete(uri, null, null);
            }
        }
        return out;
    }

    /**
     * Order matters: insert, write, close, then publish. A failure after the insert removes the row;
     * any failure is thrown as an IOException or its cause.
     */
    public final String saveBytes(byte[] bytes, String name, String albumName, boolean isVideo) throws IOException {
        Uri uri;
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        Intrinsics.checkNotNullParameter(name, "name");
        uri = insertMediaEntry(name, albumName, isVideo);
        // A null insert leaves no row to clean up, so the error is thrown straight away.
        if (uri == null) {
            throw new IOException("Failed to create MediaStore entry");
        }

        OutputStream out = openOutputStreamOrDelete(uri);
        // Reached only when the open returned null, in which case the row has already been
        // deleted.
        if (out == null) {
            throw new IOException("Failed to open output stream for " + uri);
        }

        Throwable outError = null;
        try {
            out.write(bytes);
        } catch (Throwable e) {
            outError = e;
            // Deleting before rethrowing stops a partly written row from staying in the store.
            // closeFinally then closes the stream and adds any close error to the original as a
            // suppressed exception.
            context.getContentResolver().delete(uri, null, null);
            throw e;
        } finally {
            CloseableKt.closeFinally(out, outError);
        }

        // Publishing only after the stream is closed keeps the item hidden on API 29 and above
        // until its data is complete.
        finalizePendingEntry(uri);
        String string = uri.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * Follows the same steps as saveBytes, but streams the file's contents into the row instead of
     * writing an array.
     */
    public final String saveFile(String filePath, String name, String albumName, boolean isVideo) throws IOException {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(name, "name");

        File file = new File(filePath);
        // Checked before any row is inserted, so a missing source leaves nothing behind. It raises
        // the nested FileNotFoundException, which the plugin maps to its own error code.
        if (!file.exists()) {
            throw new FileNotFoundException("Source file not found: " + filePath);
        }

        Uri uri;
        uri = insertMediaEntry(name, albumName, isVideo);
        if (uri == null) {
            throw new IOException("Failed to create MediaStore entry");
        }

        OutputStream out = openOutputStreamOrDelete(uri);
        if (out == null) {
            throw new IOException("Failed to open output stream for " + uri);
        }

        Throwable outError = null;
        try {
            // The input is opened inside the outer try, so failing to open it also deletes the
            // row.
            FileInputStream input = new FileInputStream(file);
            Throwable inputError = null;
            try {
                // Copies in chunks of Kotlin's default buffer size; the input is closed before the
                // output.
                ByteStreamsKt.copyTo(input, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
            } catch (Throwable e) {
                inputError = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(input, inputError);
            }
        } catch (Throwable e) {
            outError = e;
            context.getContentResolver().delete(uri, null, null);
            throw e;
        } finally {
            CloseableKt.closeFinally(out, outError);
        }

        finalizePendingEntry(uri);
        String string = uri.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * Extends IOException, so a handler catching IOException also catches it unless it catches
     * this type first.
     */
    public static final class FileNotFoundException extends IOException {
        public FileNotFoundException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "message");
        }
    }
}
