/*
 * Drives the just_save_gallery channel through DartCall on a launched MainActivity, with
 * MediaProvider, or a subclass that fails on purpose, registered under the "media" authority. Each
 * save's answer is a content URI, which the helpers read back through the application's content
 * resolver as a row of string values and as the written bytes. The tests cover which collection
 * and MIME type a name and media type lead to, how names are made unique, copying a file, the
 * error codes for failures, and the Android 9 path that waits on the write permission prompt.
 */
package com.example.just_save_gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.android.providers.media.MediaProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.priletec.podcast.app.DartCall;
import org.priletec.podcast.app.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JustSaveGalleryPluginTest {
    /**
     * The payload of every saveBytes call here; content() results are compared against it.
     */
    private static final byte[] BYTES = {9, 8, 7, 6, 5};

    /**
     * setup() runs the activity through create, start and resume, and onCreate registers the
     * plugins, so the channel answers as soon as this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** saveBytes with BYTES under the given name, and more arguments. */
    private static DartCall saveBytes(MainActivity activity, String name, Object... more) {
        // Four fixed slots hold the bytes and the name, and the extra pairs are copied after them;
        // for example, more = {"albumName", "Trips"} gives a six-slot array that DartCall.invoke
        // reads as three name/value pairs, so more must have an even length.
        Object[] arguments = new Object[more.length + 4];
        arguments[0] = "bytes";
        arguments[1] = BYTES;
        arguments[2] = "name";
        arguments[3] = name;
        System.arraycopy(more, 0, arguments, 4, more.length);
        return DartCall.invoke(activity, "just_save_gallery", "saveBytes", arguments);
    }

    /**
     * Fails the test unless the plugin answered success, then returns its value, the new row's
     * content URI.
     */
    private static String save(MainActivity activity, String name, Object... more) {
        DartCall call = saveBytes(activity, name, more);
        assertEquals("success", call.answer);
        return (String) call.value;
    }

    /**
     * Every column is read with getString, so numbers come back as text, such as "0" for
     * is_pending; the assert requires the URI to match exactly one row.
     */
    private static ContentValues row(String uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            for (String column : cursor.getColumnNames()) {
                values.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
            return values;
        }
    }

    /**
     * Reads through openInputStream, which reaches the provider's openFile for that row.
     */
    private static byte[] content(String uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void saveBytesWritesIntoTheImageOrVideoCollection() throws Exception {
        // Registered before the activity launches, so the plugin's first insert already reaches
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = launch();

        // An album name puts the image under Pictures/<album> in the external_primary images
        // collection.
        String image = save(activity, "photo.jpg", "albumName", "Trips");
        assertTrue(image, image.startsWith("content://media/external_primary/images/media/"));
        ContentValues values = row(image);
        assertEquals("photo.jpg", values.getAsString("_display_name"));
        assertEquals("image/jpeg", values.getAsString("mime_type"));
        assertEquals("Pictures/Trips", values.getAsString("relative_path"));
        // A value of "0" shows the row was marked finished after its bytes were written.
        assertEquals("0", values.getAsString("is_pending"));
        assertArrayEquals(BYTES, content(image));

        // A video media type selects the video collection; ".mov" maps to video/quicktime, and
        // with no album the path is plain "Movies".
        String video = save(activity, "clip.mov", "mediaType", "video");
        assertTrue(video, video.startsWith("content://media/external_primary/video/media/"));
        assertEquals("video/quicktime", row(video).getAsString("mime_type"));
        assertEquals("Movies", row(video).getAsString("relative_path"));
    }

    @Test
    public void mimeTypesAndUniqueNames() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = launch();

        // The extension is matched regardless of case ("HEIC" gives image/heif), and an unknown
        // extension falls back to image/jpeg.
        assertEquals("image/heif", row(save(activity, "IMG.HEIC")).getAsString("mime_type"));
        assertEquals("image/jpeg", row(save(activity, "scan.xyz")).getAsString("mime_type"));
        // A video with no extension gets video/mp4, while an unrecognised media type such as
        // "audio" is saved as an image with image/jpeg.
        assertEquals("video/mp4", row(save(activity, "movie", "mediaType", "video")).getAsString("mime_type"));
        assertEquals("image/jpeg", row(save(activity, "movie", "mediaType", "audio")).getAsString("mime_type"));

        // The first photo.jpg keeps its name; the next two, one in another album and one with no
        // album, become photo(1).jpg and photo(2).jpg, so uniqueness is checked across albums and
        // the counter goes before the extension.
        assertEquals("photo.jpg", row(save(activity, "photo.jpg", "albumName", "A")).getAsString("_display_name"));
        assertEquals("photo(1).jpg", row(save(activity, "photo.jpg", "albumName", "B")).getAsString("_display_name"));
        assertEquals("photo(2).jpg", row(save(activity, "photo.jpg")).getAsString("_display_name"));
        // A video named "movie" already exists from earlier in this test, so the name gains "(1)"
        // with no extension to put it before.
        assertEquals("movie(1)", row(save(activity, "movie", "mediaType", "video")).getAsString("_display_name"));
    }

    @Test
    public void saveFileCopiesTheFileAndReportsAMissingOne() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = launch();
        // 20000 bytes with only the last one nonzero, so a copy that stops short or drops the tail
        // fails the array comparison.
        File source = new File(activity.getCacheDir(), "recording.mp4");
        byte[] large = new byte[20000];
        large[19999] = 42;
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(large);
        }

        DartCall saved = DartCall.invoke(activity, "just_save_gallery", "saveFile", "filePath", source.getPath(), "name", "recording.mp4", "mediaType", "video");
        assertEquals("success", saved.answer);
        assertArrayEquals(large, content((String) saved.value));
        assertEquals("Movies", row((String) saved.value).getAsString("relative_path"));

        // A path that does not exist answers FILE_NOT_FOUND, and the count below shows that the
        // video collection still holds only the first saved row.
        DartCall missing = DartCall.invoke(activity, "just_save_gallery", "saveFile", "filePath", source.getPath() + ".gone", "name", "x.mp4", "mediaType", "video");
        assertEquals("FILE_NOT_FOUND", missing.value);
        try (Cursor all = activity.getContentResolver().query(Uri.parse("content://media/external_primary/video/media"), null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
    }

    /**
     * An insert that throws SecurityException must surface as the PERMISSION_DENIED error code.
     */
    public static class DeniedMedia extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new SecurityException("not allowed");
        }
    }

    /**
     * Inserting works, but opening the row's file fails with an ENOSPC message, which the plugin
     * must report as DISK_FULL.
     */
    public static class FullMedia extends MediaProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("write failed: ENOSPC (No space left on device)");
        }
    }

    /**
     * An insert that returns no URI has no specific code and must surface as UNKNOWN.
     */
    public static class RefusingMedia extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void errorCodes() {
        // Launched before any provider is registered; each later setupContentProvider call for
        // "media" is relied on to replace the previous provider for the next save.
        MainActivity activity = launch();
        Robolectric.setupContentProvider(DeniedMedia.class, "media");
        assertEquals("PERMISSION_DENIED", saveBytes(activity, "a.jpg").value);
        Robolectric.setupContentProvider(FullMedia.class, "media");
        // A fresh FullMedia numbers its first insert 1, so images/media/1 is the row that this
        // failed save created.
        assertEquals("DISK_FULL", saveBytes(activity, "a.jpg").value);
        // the row is removed when no stream opens for it
        assertEquals(0, activity.getContentResolver().query(Uri.parse("content://media/external_primary/images/media/1"), null, null, null, null).getCount());
        Robolectric.setupContentProvider(RefusingMedia.class, "media");
        assertEquals("UNKNOWN", saveBytes(activity, "a.jpg").value);
        // The plugin's channel has no saveToGallery method, so the call is answered
        // notImplemented.
        assertEquals("notImplemented", DartCall.invoke(activity, "just_save_gallery", "saveToGallery").answer);
    }

    @Test
    public void android9AsksForTheWritePermissionFirst() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The real value is kept so the finally block can restore it, since the field is static
        // and other tests depend on it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            MainActivity activity = launch();
            String[] write = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            // On Android 9 without the permission, the call stays unanswered (answer is null)
            // while the plugin requests it with code 29741.
            DartCall granted = saveBytes(activity, "old.jpg");
            assertNull(granted.answer);
            assertEquals(29741, shadowOf(activity).getLastRequestedPermission().requestCode);
            // A second save while the prompt is open is turned away; the first keeps its answer
            assertEquals("PERMISSION_DENIED", saveBytes(activity, "old.jpg").value);
            // Granting the request completes the waiting call, which saves into the "external"
            // volume rather than "external_primary".
            activity.onRequestPermissionsResult(29741, write, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue((String) granted.value, ((String) granted.value).startsWith("content://media/external/images/media/"));
            assertArrayEquals(BYTES, content((String) granted.value));

            // Denying the prompt answers the waiting call with PERMISSION_DENIED.
            DartCall refused = saveBytes(activity, "old.jpg");
            activity.onRequestPermissionsResult(29741, write, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("PERMISSION_DENIED", refused.value);

            // With requestPermission false, no prompt is shown and the save completes at once.
            assertEquals("success", saveBytes(activity, "new.jpg", "requestPermission", false).answer);

            // An engine that runs without an activity cannot ask
            FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
            // This engine has no activity attached, so the plugin has no binding through which to
            // request the permission.
            GeneratedPluginRegistrant.registerWith(engine);
            // Created directly because DartCall.invoke needs an activity to find its engine.
            DartCall noActivity = new DartCall();
            engine.getDartExecutor().getBinaryMessenger().invokeMethod("just_save_gallery",
                    new MethodCall("saveBytes", Map.of("bytes", BYTES, "name", "bg.jpg")), noActivity);
            assertEquals("PERMISSION_DENIED", noActivity.value);
        } finally {
            // Restored even when an assertion fails, so later tests see the runner's own SDK
            // level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
