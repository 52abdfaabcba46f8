/*
 * Bridges a Flutter method channel named flutter_android_widgets to refreshes of Android
 * home-screen widgets. configure installs a handler that maps "updateAll" to a refresh of every
 * registered provider, and "updateWidget" to a refresh of the provider whose simple class name
 * equals the "className" argument. A refresh asks AppWidgetManager for the ids of that provider's
 * placed widgets. If there are any, it broadcasts ACTION_APPWIDGET_UPDATE addressed to the
 * provider, which then runs its onUpdate.
 */
package org.priletec.podcast.app;

import kotlin.collections.CollectionsKt;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * flutter_android_widgets 插件 Channel，只响应 updateAll、updateWidget。
 */
public final class FlutterAndroidWidgetsChannel {

    /**
     * Single shared instance, since the constructor is private; the channel handler calls back
     * through it.
     */
    public static final FlutterAndroidWidgetsChannel INSTANCE = new FlutterAndroidWidgetsChannel();

    private static final String CHANNEL = "flutter_android_widgets";
    /**
     * Registry that both refresh paths iterate, so a provider missing from this list can't be
     * refreshed from Dart; it holds one class, PodcastHomeWidgetProvider.
     */
    private static final List<Class<PodcastHomeWidgetProvider>> widgetProviders = CollectionsKt.listOf(PodcastHomeWidgetProvider.class);

    private FlutterAndroidWidgetsChannel() {
    }

    private final void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (Class<PodcastHomeWidgetProvider> providerClass : widgetProviders) {
            // Ids of this provider's widgets currently placed on the home screen; the array is
            // empty when the user has placed none.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, providerClass));
            Intrinsics.checkNotNull(appWidgetIds);
            // With no placed widgets the broadcast is skipped, so the provider is not woken for
            // nothing.
            if (!(appWidgetIds.length == 0)) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The explicit component makes the update reach only this provider and not other
                // receivers of the same action.
                intent.setComponent(new ComponentName(context, providerClass));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Matching uses getSimpleName, so Dart must pass "PodcastHomeWidgetProvider" without the
     * package; an unknown name does nothing, and the caller still receives success.
     */
    private final void updateWidgetByName(Context context, String className) {
        Class<PodcastHomeWidgetProvider> providerClass = null;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (Class<PodcastHomeWidgetProvider> candidate : widgetProviders) {
            if (Intrinsics.areEqual(candidate.getSimpleName(), className)) {
                providerClass = candidate;
                break;
            }
        }
        if (providerClass != null) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, providerClass));
            Intrinsics.checkNotNull(appWidgetIds);
            if (!(appWidgetIds.length == 0)) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setComponent(new ComponentName(context, providerClass));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                context.sendBroadcast(intent);
            }
        }
    }

    /** 在 MainActivity.configureFlutterEngine 中调用，只响应 updateAll / updateWidget。 */
    public final void configure(Context context, FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        // The channel is bound to this engine's messenger, and the handler keeps the given context
        // for every later call.
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        methodChannel.setMethodCallHandler((call, result) -> {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
            String method = call.method;
            if (Intrinsics.areEqual(method, "updateAll")) {
                INSTANCE.updateAllWidgets(context);
                result.success(null);
            } else if (Intrinsics.areEqual(method, "updateWidget")) {
                // A missing argument yields null and the INVALID_ARG error below; a non-string
                // value fails this cast.
                String className = (String) call.argument("className");
                if (className != null) {
                    INSTANCE.updateWidgetByName(context, className);
                    result.success(null);
                } else {
                    result.error("INVALID_ARG", "className is required", null);
                }
            } else {
                // Any other method name is reported to Dart as not implemented.
                result.notImplemented();
            }
        });
    }
}
