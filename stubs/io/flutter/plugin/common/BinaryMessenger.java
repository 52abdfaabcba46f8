// Stand-in for the Flutter embedding's BinaryMessenger (a host, not rebuilt): no codec, one method
// handler a channel name, reached by the Dart side's calls through invokeMethod.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The Dart side's call on a channel; with no handler on it, the call is answered notImplemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs synchronously inside this call, whereas the engine delivers channel
            // messages asynchronously.
            handler.onMethodCall(call, result);
        }
    }
}
