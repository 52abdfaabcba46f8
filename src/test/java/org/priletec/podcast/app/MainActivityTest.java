/*
 * Launches MainActivity and calls its channels through DartCall to check that each channel is
 * registered and how it answers missing or bad arguments. One test writes a PNG through the image
 * channel into a registered MediaProvider and decodes it back. Another checks that installApk
 * starts a VIEW intent on a file-provider URI for a file in the cache directory.
 */
package org.priletec.podcast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.providers.media.MediaProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startRegistersTheFiveChannels() {
        MainActivity activity = launch();
        // A known Android ID is stored so getAndroidId can be checked against an exact value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");

        // updateWidget with no className is refused with the INVALID_ARG error code.
        assertEquals("INVALID_ARG", DartCall.invoke(activity, "flutter_android_widgets", "updateWidget").value);
        // saveToGallery with no bytes and installApk with no path both answer false rather than an
        // error.
        assertEquals(false, DartCall.invoke(activity, "org.priletec.podcast.app/image", "saveToGallery").value);
        assertEquals(false, DartCall.invoke(activity, "org.priletec.podcast.app/update", "installApk").value);
        assertEquals("5f3c9a1e7b2d4c60", DartCall.invoke(activity, "org.priletec.podcast.app/device", "getAndroidId").value);
        // The device channel is registered but does not know getSerial, so it answers
        // notImplemented.
        assertEquals("notImplemented", DartCall.invoke(activity, "org.priletec.podcast.app/device", "getSerial").answer);
        // saveBytes without a name fails inside the plugin's handler
        assertEquals("UNKNOWN", DartCall.invoke(activity, "just_save_gallery", "saveBytes").value);
    }

    /**
     * Native graphics mode makes compress and decode work on real pixels, which the pixel check
     * below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveToGalleryWritesAPngIntoDcim() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = launch();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // An opaque colour, so the lossless PNG round trip must give back exactly this value.
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        assertEquals(true, DartCall.invoke(activity, "org.priletec.podcast.app/image", "saveToGallery", "bytes", png.toByteArray()).value);

        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The name is "QR_" followed by digits, and the file is placed in DCIM with MIME type
            // image/png.
            assertTrue(cursor.getString(cursor.getColumnIndexOrThrow("_display_name")).matches("QR_\\d+\\.png"));
            assertEquals("image/png", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
            assertEquals("DCIM", cursor.getString(cursor.getColumnIndexOrThrow("relative_path")));
            // The query lists the whole collection, so the single row's URI is rebuilt from its
            // _id.
            Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            try (InputStream saved = resolver.openInputStream(row)) {
                Bitmap decoded = BitmapFactory.decodeStream(saved);
                assertNotNull(decoded);
                assertEquals(0xFF3366CC, decoded.getPixel(1, 1));
            }
        }

        // Three bytes that do not decode as an image answer false.
        assertEquals(false, DartCall.invoke(activity, "org.priletec.podcast.app/image", "saveToGallery", "bytes", new byte[]{1, 2, 3}).value);
    }

    @Test
    public void installApkOpensThePackageInstaller() throws Exception {
        MainActivity activity = launch();
        File apk = new File(activity.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{0x50, 0x4b, 3, 4});
        }

        // true means the install activity was started; the intent is checked next.
        assertEquals(true, DartCall.invoke(activity, "org.priletec.podcast.app/update", "installApk", "apkPath", apk.getPath()).value);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A file directly in the cache directory maps to the provider's "cache" path segment under
        // the app's file provider authority.
        assertEquals("content://org.priletec.podcast.app.fileprovider/cache/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Without the read grant, the installer could not open this content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A file that does not exist answers false.
        assertEquals(false, DartCall.invoke(activity, "org.priletec.podcast.app/update", "installApk", "apkPath", new File(activity.getCacheDir(), "gone.apk").getPath()).value);
    }
}
