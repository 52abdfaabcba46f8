/*
 * Renders the podcast home-screen widget from values the Flutter side stored in its shared
 * preferences. onUpdate calls updateAppWidget for each placed widget id. That method builds a
 * RemoteViews from the widget layout and fills in the current title and subtitle, elapsed and
 * total time, a 0–100 progress bar and three further items, then hands the views to
 * AppWidgetManager. A missing key falls back to a fixed default, so placeholder text shows until
 * Flutter has written values. Refreshes come from the system or from the broadcast sent by
 * FlutterAndroidWidgetsChannel.
 */
package org.priletec.podcast.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

/**
 * 播客首页桌面小组件：从 FlutterSharedPreferences 读取当前播放信息、进度和 3 个条目，更新 RemoteViews。
 */
public final class PodcastHomeWidgetProvider extends AppWidgetProvider {

    /**
     * Shared empty holder; it carries no members.
     */
    public static final Companion Companion = new Companion();
    /**
     * Preference file used by Flutter's shared_preferences plugin on Android, so values written
     * from Dart are read here.
     */
    private static final String PREFS_NAME = "FlutterSharedPreferences";
    /**
     * Full keys are "flutter." + this prefix + name, e.g.
     * "flutter.flutter_android_widgets_widget_title".
     */
    private static final String KEY_PREFIX = "flutter_android_widgets_";

    private final void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_podcast_home_widget_provider);

        // Flutter 的 SharedPreferences 键带有 "flutter." 前缀
        String title = prefs.getString("flutter." + KEY_PREFIX + "widget_title", "创 第1章");
        views.setTextViewText(R.id.text_0, title != null ? title : "创 第1章");
        String subtitle = prefs.getString("flutter." + KEY_PREFIX + "widget_subtitle", "和 合本 磐石聆听版1.00x");
        views.setTextViewText(R.id.text_1, subtitle != null ? subtitle : "和 合本 磐石聆听版1.00x");
        String currentTime = prefs.getString("flutter." + KEY_PREFIX + "widget_current_time", "01:00");
        views.setTextViewText(R.id.text_current_time, currentTime != null ? currentTime : "01:00");
        String totalTime = prefs.getString("flutter." + KEY_PREFIX + "widget_total_time", "30:00");
        views.setTextViewText(R.id.text_total_time, totalTime != null ? totalTime : "30:00");

        // Progress must be stored as a string, because a value stored as a number makes getString
        // throw ClassCastException.
        String progressStr = prefs.getString("flutter." + KEY_PREFIX + "widget_progress", "18");
        // The value is parsed and clamped to 0–100, and an unparsable value gives 18; for example
        // "42" gives 42, "150" gives 100, "-5" gives 0 and "abc" gives 18.
        int progress = progressStr != null ? (StringsKt.toIntOrNull(progressStr) != null ? RangesKt.coerceIn(StringsKt.toIntOrNull(progressStr).intValue(), 0, 100) : 18) : 18;
        // The bar has a maximum of 100 and is determinate, so the clamped value is a percentage.
        views.setProgressBar(R.id.progress_0, 100, progress, false);

        String item1Title = prefs.getString("flutter." + KEY_PREFIX + "widget_item_1_title", "创 第2章");
        views.setTextViewText(R.id.text_item_1_title, item1Title != null ? item1Title : "创 第2章");
        String item1Subtitle = prefs.getString("flutter." + KEY_PREFIX + "widget_item_1_subtitle", "和 合本 磐石聆听版1.00x");
        views.setTextViewText(R.id.text_item_1_subtitle, item1Subtitle != null ? item1Subtitle : "和 合本 磐石聆听版1.00x");
        String item2Title = prefs.getString("flutter." + KEY_PREFIX + "widget_item_2_title", "创 第3章");
        views.setTextViewText(R.id.text_item_2_title, item2Title != null ? item2Title : "创 第3章");
        String item2Subtitle = prefs.getString("flutter." + KEY_PREFIX + "widget_item_2_subtitle", "和 合本 磐石聆听版1.00x");
        views.setTextViewText(R.id.text_item_2_subtitle, item2Subtitle != null ? item2Subtitle : "和 合本 磐石聆听版1.00x");
        String item3Title = prefs.getString("flutter." + KEY_PREFIX + "widget_item_3_title", "创 第4章");
        views.setTextViewText(R.id.text_item_3_title, item3Title != null ? item3Title : "创 第4章");
        String item3Subtitle = prefs.getString("flutter." + KEY_PREFIX + "widget_item_3_subtitle", "和 合本 磐石聆听版1.00x");
        views.setTextViewText(R.id.text_item_3_subtitle, item3Subtitle != null ? item3Subtitle : "和 合本 磐石聆听版1.00x");

        // The update replaces the whole view of this widget id with the views built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        // Each id is rendered independently from the same preferences, so every placed instance
        // shows the same content; an empty array does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Has no members and a private constructor; only the single Companion field holds an instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
