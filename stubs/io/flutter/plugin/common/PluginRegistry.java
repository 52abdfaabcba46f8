// Stand-in for the Flutter embedding's io.flutter.plugin.common.PluginRegistry (a host, not
// rebuilt): only the permission listener that plugins implement.
package io.flutter.plugin.common;

/**
 * Declares only the nested permission-result listener.
 */
public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
