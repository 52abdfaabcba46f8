/*
 * Checks the home widget, which reads its texts and progress from the FlutterSharedPreferences
 * file under keys prefixed "flutter.flutter_android_widgets_widget_". ShadowAppWidgetManager
 * places a widget and keeps its rendered views, which the tests read by view id. Missing keys show
 * built-in defaults and the progress value is clamped. The second test shows that a placed widget
 * changes only after the widgets channel asks for an update and the main looper runs.
 */
package org.priletec.podcast.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PodcastHomeWidgetProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow creates widgets and keeps the views each update renders, which getViewFor
     * returns.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    private void store(String key, String value) {
        // commit writes synchronously, so a widget placed right after sees the new value.
        SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.flutter_android_widgets_widget_" + key, value).commit();
    }

    private int placeWidget() {
        // Each call places a new widget id, rendered at creation from the values stored at that
        // moment.
        return widgets.createWidget(PodcastHomeWidgetProvider.class, R.layout.widget_podcast_home_widget_provider);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsStoredValuesAndDefaults() {
        store("title", "Genesis 5");
        store("current_time", "12:34");
        store("item_2_subtitle", "Psalms");
        View widget = widgets.getViewFor(placeWidget());

        assertEquals("Genesis 5", text(widget, R.id.text_0));
        // Title and current time come from storage; the other texts shown are defaults for keys
        // that were never stored.
        assertEquals("和 合本 磐石聆听版1.00x", text(widget, R.id.text_1));
        assertEquals("12:34", text(widget, R.id.text_current_time));
        assertEquals("30:00", text(widget, R.id.text_total_time));
        assertEquals("创 第2章", text(widget, R.id.text_item_1_title));
        assertEquals("Psalms", text(widget, R.id.text_item_2_subtitle));
        assertEquals("创 第4章", text(widget, R.id.text_item_3_title));
        ProgressBar progress = widget.findViewById(R.id.progress_0);
        assertEquals(100, progress.getMax());
        // With no stored progress the bar shows 18 out of a maximum of 100.
        assertEquals(18, progress.getProgress());

        // Stored text against shown progress: 150 is capped at 100, -5 is raised to 0, and text
        // that is not a number falls back to the default 18.
        String[][] progressRule = {{"150", "100"}, {"-5", "0"}, {"abc", "18"}};
        for (String[] rule : progressRule) {
            store("progress", rule[0]);
            // A new widget is placed for each value because rendering happens when a widget is
            // placed.
            ProgressBar bar = widgets.getViewFor(placeWidget()).findViewById(R.id.progress_0);
            assertEquals(rule[0], Integer.parseInt(rule[1]), bar.getProgress());
        }
    }

    @Test
    public void widgetsChannelRefreshesThePlacedWidget() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Placed before the title is stored, so the new title can only appear through the
        // channel's refresh.
        int id = placeWidget();
        store("title", "Exodus 3");

        assertEquals("success", DartCall.invoke(activity, "flutter_android_widgets", "updateAll").answer);
        // The refresh takes effect only once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exodus 3", text(widgets.getViewFor(id), R.id.text_0));

        store("title", "Exodus 4");
        // A className naming a different provider still answers success, but this widget keeps its
        // old title.
        assertEquals("success", DartCall.invoke(activity, "flutter_android_widgets", "updateWidget", "className", "OtherWidgetProvider").answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exodus 3", text(widgets.getViewFor(id), R.id.text_0));

        assertEquals("success", DartCall.invoke(activity, "flutter_android_widgets", "updateWidget", "className", "PodcastHomeWidgetProvider").answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exodus 4", text(widgets.getViewFor(id), R.id.text_0));

        // The widgets channel does not know "refresh", so the call is answered notImplemented.
        assertEquals("notImplemented", DartCall.invoke(activity, "flutter_android_widgets", "refresh").answer);
    }
}
