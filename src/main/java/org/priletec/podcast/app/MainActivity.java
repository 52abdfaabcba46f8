/*
 * Hosts the Flutter UI on an audio-service activity and, when the engine is configured, registers
 * four native method channels. The widget channel is delegated to FlutterAndroidWidgetsChannel,
 * while the image, update and device channels are handled here. The image channel stores PNG data
 * in the DCIM collection and the update channel opens the system installer for an APK path; both
 * return a boolean. The device channel returns the ANDROID_ID setting. Each handler here turns
 * failures into false or null rather than a channel error, so Dart does not see exceptions from
 * these calls.
 */
package org.priletec.podcast.app;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;

import com.ryanheise.audioservice.AudioServiceActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 主活动类，负责处理Flutter引擎的配置和示图的交互
 * 主要功能：
 * 1. 配置Flutter引擎和相关通道
 * 2. 处理示图到相册的保存功能
 * 3. 处理APK的安装功能
 */
public final class MainActivity extends AudioServiceActivity {

    /**
     * 示图保存功能的方法通道名称
     * 用于Flutter和原生代码之间的通信
     */
    private final String IMAGE_CHANNEL = "org.priletec.podcast.app/image";

    /**
     * APK更新功能的方法通道名称
     * 用于Flutter和原生代码之间的通信
     */
    private final String APK_CHANNEL = "org.priletec.podcast.app/update";

    /**
     * 设备信息通道名称，用于 Flutter 获取 Android Device ID（getAndroidId）。
     */
    private final String DEVICE_CHANNEL = "org.priletec.podcast.app/device";

    /**
     * 安装APK文件
     * 主要功能：
     * 1. 检查APK文件是否存在
     * 2. 创建安装Intent
     * 3. 启动安装过程
     * 
     * @param apkPath APK文件的完整路径
     * @return 安装是否成功启动
     */
    private final boolean installApk(String apkPath) {
        // Any exception is caught and reported as false, including the one getUriForFile throws
        // for a path outside the FileProvider's configured paths.
        try {
            // 检查文件是否存在
            File apkFile = new File(apkPath);
            // A path that does not exist returns false before any intent is built.
            if (!apkFile.exists()) {
                return false;
            }
            
            // 创建安装Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The installer is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Android 7.0 及以上版本需要使用FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared for this app; otherwise getUriForFile throws and the
                // method returns false.
                android.net.Uri apkUri = androidx.core.content.FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    apkFile
                );
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI, which it otherwise could
                // not read.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before API 24 a plain file URI is passed directly.
                intent.setDataAndType(
                    android.net.Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                );
            }
            
            // 启动安装
            startActivity(intent);
            // True means only that the installer activity was started, not that installation
            // finished.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 兼容模式保存图片到相册
     * Android 10 及以上通过 MediaStore 写入，以下版本直接写入 DCIM 目录并通知媒体扫描
     * 包含完整的错误处理和资源管理
     * 
     * @return 保存是否成功
     */
    private final boolean saveImageToGalleryCompat(byte[] bytes) {
        try {
            // The name comes from the current time in milliseconds, e.g. QR_123456789.png, so two
            // saves in the same millisecond get the same name.
            String fileName = "QR_" + System.currentTimeMillis() + ".png";
            // decodeByteArray returns null for undecodable data. On the API 29+ path that null
            // makes compress throw, and the outer catch turns this into false. The older path
            // never uses the bitmap and writes the bytes unchanged.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // The image goes into the top level of the shared DCIM folder.
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // The MediaStore entry is created before any data is written; a null Uri means the
                // insert was refused.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    try (
                        OutputStream outputStream = getContentResolver().openOutputStream(uri)
                    ) {
                        // The image is re-encoded as PNG; the quality value 100 has no effect
                        // for PNG. Without a stream or a written image the empty row is removed.
                        if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                            getContentResolver().delete(uri, null, null);
                            return false;
                        }
                    } catch (Exception e) {
                        // The entry is removed before rethrowing, so no empty image is left
                        // behind; the outer catch then returns false.
                        getContentResolver().delete(uri, null, null);
                        throw e;
                    }
                } else {
                    return false;
                }
            } else {
                // On these versions writing here needs storage permission; a denied write throws
                // and yields false.
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (!directory.exists()) {
                    // The result of mkdirs is ignored; if the folder still can't be created,
                    // FileOutputStream throws and the method returns false.
                    directory.mkdirs();
                }
                File file = new File(directory, fileName);
                try (
                    FileOutputStream fileOutputStream = new FileOutputStream(file)
                ) {
                    fileOutputStream.write(bytes);
                }
                // Scanning makes the new file visible to gallery apps; with no callback,
                // completion is not awaited.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 配置Flutter引擎
     * 主要功能：
     * 1. 配置插件通道（通过 FlutterAndroidWidgetsChannel）
     * 2. 配置示图保存方法通道
     * 3. 配置APK更新方法通道
     * 4. 处理各种方法调用和错误情况
     * 
     * @param flutterEngine Flutter引擎实例
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        // The superclass setup, including plugin registration, runs before the channel handlers
        // below are added.
        super.configureFlutterEngine(flutterEngine);

        // flutter_android_widgets：在宿主中用通道实现 updateAll、updateWidget
        FlutterAndroidWidgetsChannel.INSTANCE.configure(this, flutterEngine);

        // 配置示图保存通道
        MethodChannel imageChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), IMAGE_CHANNEL);
        imageChannel.setMethodCallHandler((call, result) -> {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            
            // 处理保存图片到相册的请求
            if (Intrinsics.areEqual(call.method, "saveToGallery")) {
                try {
                    // A Dart Uint8List arrives as byte[] through the standard codec; a missing
                    // argument gives null, which is answered with false.
                    byte[] bytes = (byte[]) call.argument("bytes");
                    if (bytes == null) {
                        result.success(false);
                        return;
                    }

                    // 按系统版本选择保存方式
                    boolean success = saveImageToGalleryCompat(bytes);
                    result.success(success);
                } catch (Exception e) {
                    result.success(false);
                }
            }
        });

        // 配置APK更新通道
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), APK_CHANNEL);
        channel.setMethodCallHandler((call, result) -> {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            
            // 处理APK安装请求
            if (Intrinsics.areEqual(call.method, "installApk")) {
                try {
                    // 从调用参数中获取APK文件路径
                    String apkPath = (String) call.argument("apkPath");
                    if (apkPath == null) {
                        result.success(false);
                        return;
                    }
                    
                    // 执行APK安装
                    boolean success = installApk(apkPath);
                    result.success(success);
                } catch (Exception e) {
                    // 安装失败时返回false
                    result.success(false);
                }
            }
        });

        // 设备信息通道：getAndroidId（Settings.Secure ANDROID_ID）
        final MethodChannel deviceChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), DEVICE_CHANNEL);
        deviceChannel.setMethodCallHandler((call, result) -> {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            if (Intrinsics.areEqual(call.method, "getAndroidId")) {
                try {
                    // getString returns the setting or null, and either is passed to Dart
                    // unchanged.
                    String androidId = android.provider.Settings.Secure.getString(
                        getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID
                    );
                    result.success(androidId);
                } catch (Exception e) {
                    result.success(null);
                }
            } else {
                // Only getAndroidId is served on this channel.
                result.notImplemented();
            }
        });
    }
}
