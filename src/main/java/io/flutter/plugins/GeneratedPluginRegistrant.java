/*
 * Adds one new JustSaveGalleryPlugin instance to the given engine's plugin registry on each call,
 * so every engine it runs for gets its own plugin.
 */
package io.flutter.plugins;

import com.example.just_save_gallery.JustSaveGalleryPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's Flutter plugins with the engine; FlutterActivity calls it. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new JustSaveGalleryPlugin());
    }
}
