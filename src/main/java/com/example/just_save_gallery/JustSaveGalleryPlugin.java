/*
 * Bridges Flutter method calls to GallerySaver: saveBytes and saveFile requests arrive on a method
 * channel and are answered with the saved item's URI string or an error code. On API 28 and below,
 * when the call asks for it (the default), the write-storage permission is checked first. If it is
 * missing, the call and its result are parked in pendingCall and pendingResult, a system prompt is
 * shown, and onRequestPermissionsResult resumes or rejects the save. Only one call can be parked
 * at a time. The engine callbacks create the channel and saver, and the activity callbacks track
 * the current activity and register for permission answers.
 */
package com.example.just_save_gallery;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.IOException;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class JustSaveGalleryPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    /**
     * Tags the storage prompt so that onRequestPermissionsResult can ignore answers to other
     * requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 29741;
    public static final Companion Companion = new Companion(null);
    /**
     * Current activity, needed to check and request permission; it is null between a detach and
     * the next attach.
     */
    private Activity activity;
    private MethodChannel channel;
    /**
     * Built in onAttachedToEngine from the application context, so saving does not depend on an
     * activity.
     */
    private GallerySaver saver;
    /**
     * Set together with pendingCall while a prompt is open and cleared together by clearPending; a
     * non-null value means a prompt is outstanding.
     */
    private MethodChannel.Result pendingResult;
    private MethodCall pendingCall;

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }

    private final void clearPending() {
        this.pendingResult = null;
        this.pendingCall = null;
    }

    /**
     * Reads the arguments and runs the save synchronously, answering through result. Any mediaType
     * other than "video", including a missing one, saves as an image, and albumName may be null. A
     * missing name, bytes or filePath makes checkNotNull throw, and the last catch reports that as
     * UNKNOWN.
     */
    private final void executeSave(MethodCall call, MethodChannel.Result result) {
        try {
            String name = call.argument("name");
            Intrinsics.checkNotNull(name);

            String albumName = call.argument("albumName");

            boolean isVideo = Intrinsics.areEqual(call.argument("mediaType"), "video");

            if (Intrinsics.areEqual(call.method, "saveBytes")) {
                byte[] bytes = call.argument("bytes");
                Intrinsics.checkNotNull(bytes);

                GallerySaver galleryFileSaver = this.saver;
                if (galleryFileSaver == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saver");
                    galleryFileSaver = null;
                }
                result.success(galleryFileSaver.saveBytes(bytes, name, albumName, isVideo));
                return;
            } else if (Intrinsics.areEqual(call.method, "saveFile")) {
                String filePath = call.argument("filePath");
                Intrinsics.checkNotNull(filePath);

                GallerySaver galleryFileSaver2 = this.saver;
                if (galleryFileSaver2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saver");
                    galleryFileSaver2 = null;
                }
                result.success(galleryFileSaver2.saveFile(filePath, name, albumName, isVideo));
                return;
            } else {
                result.notImplemented();
                return;
            }
        } catch (GallerySaver.FileNotFoundException e) {
            // Placed before the IOException catch because this type is a subclass and needs its
            // own code.
            result.error("FILE_NOT_FOUND", e.getMessage(), null);
        } catch (SecurityException e2) {
            // Any SecurityException from the save is reported with the same code as a refused
            // prompt.
            result.error("PERMISSION_DENIED", e2.getMessage(), null);
        } catch (IOException e3) {
            // Matching is case-insensitive. For example, "write failed: ENOSPC (No space left on
            // device)" lowercases to text containing "no space" and gives DISK_FULL. A null
            // message becomes empty and gives UNKNOWN.
            String message = e3.getMessage();
            String lowerCase;
            if (message != null) {
                lowerCase = message.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            } else {
                lowerCase = "";
            }
            // A full disk is reported through the exception message only
            if (!StringsKt.contains(lowerCase, "no space", false) && !StringsKt.contains(lowerCase, "enospc", false)) {
                result.error("UNKNOWN", e3.getMessage(), null);
            } else {
                result.error("DISK_FULL", e3.getMessage(), null);
            }
        } catch (Exception e4) {
            // Anything else, including the failed null-argument checks, becomes UNKNOWN with the
            // exception's message.
            result.error("UNKNOWN", e4.getMessage(), null);
        }
    }

    /**
     * Decides whether to prompt before saving. requestPermission defaults to true when absent, and
     * the prompt happens only on API 28 and below when the permission is not already held;
     * otherwise the save runs at once.
     */
    private final void handleSave(MethodCall call, MethodChannel.Result result) {
        Boolean requestPermissionArgument = call.argument("requestPermission");
        boolean requestPermission = requestPermissionArgument != null ? requestPermissionArgument : true;
        if (requestPermission && needsPermission() && !hasPermission()) {
            // Only one prompt can be open, so a save that arrives while one waits is turned away.
            if (this.pendingResult != null) {
                result.error("PERMISSION_DENIED", "A permission request is already pending", null);
                return;
            }
            // Parked until onRequestPermissionsResult answers, or until requestPermission rejects
            // it at once when there is no activity.
            this.pendingResult = result;
            this.pendingCall = call;
            requestPermission();
            return;
        }
        executeSave(call, result);
    }

    /**
     * Without an activity the permission counts as missing, which routes the call to
     * requestPermission and its no-activity error. A result of 0 means PERMISSION_GRANTED.
     */
    private final boolean hasPermission() {
        Activity activity = this.activity;
        if (activity == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    /**
     * Only API 28 and below check the write-storage permission; saves on later releases go
     * straight through.
     */
    private final boolean needsPermission() {
        return Build.VERSION.SDK_INT <= 28;
    }

    private final void requestPermission() {
        Activity activity = this.activity;
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, PERMISSION_REQUEST_CODE);
            return;
        }
        // With no activity to show a prompt, the parked call is rejected now and cleared, so a
        // later save is not turned away as already pending.
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            result.error("PERMISSION_DENIED", "No activity available to request permission", null);
        }
        clearPending();
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
        // Registered so the prompt's answer reaches onRequestPermissionsResult; reattaching after
        // a configuration change registers again on the new binding.
        binding.addRequestPermissionsResultListener(this);
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        // Calls arrive on the channel named just_save_gallery and are handled by onMethodCall.
        this.channel = new MethodChannel(binaryMessenger, "just_save_gallery");
        MethodChannel methodChannel = this.channel;
        methodChannel.setMethodCallHandler(this);
        Context applicationContext = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.saver = new GallerySaver(applicationContext);
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivityForConfigChanges() {
        // The activity is cleared while it is recreated. A save arriving then on API 28 or below
        // that does not opt out of the prompt is rejected because no activity is available.
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        // Stops delivery of further calls to this plugin.
        methodChannel.setMethodCallHandler(null);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Only these two names reach handleSave; executeSave branches on the same names again.
        if (Intrinsics.areEqual(call.method, "saveBytes") || Intrinsics.areEqual(call.method, "saveFile")) {
            handleSave(call, result);
        } else {
            result.notImplemented();
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
        binding.addRequestPermissionsResultListener(this);
    }

    @Override // io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Returning false leaves answers to other requests, or arriving with nothing parked, to
        // other listeners.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return false;
        }
        MethodCall call = this.pendingCall;
        if (call == null) {
            return false;
        }
        MethodChannel.Result result = this.pendingResult;
        if (result == null) {
            return false;
        }
        // Only one permission is requested, so the first entry decides; an empty array counts as
        // denied.
        boolean granted = (grantResults.length != 0) && grantResults[0] == 0;
        if (granted) {
            executeSave(call, result);
        } else {
            result.error("PERMISSION_DENIED", "Storage permission denied by user", null);
        }
        // Cleared after replying so the next save can prompt again; returning true marks the
        // answer as handled.
        clearPending();
        return true;
    }
}
