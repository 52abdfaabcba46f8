// Stand-in for the audio_service plugin's activity (not served by a registry): a FlutterActivity,
// as the plugin's own is.
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterActivity;

/**
 * Empty here; audio_service's own activity overrides provideFlutterEngine to reuse the plugin's
 * shared engine instead of creating one per activity.
 */
public class AudioServiceActivity extends FlutterActivity {
}
