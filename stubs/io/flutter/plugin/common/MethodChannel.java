// Stand-in for the Flutter embedding's MethodChannel (a host, not rebuilt): it sets its handler on
// the messenger under the channel's name.
package io.flutter.plugin.common;

/**
 * Registers the handler raw on the messenger, where Flutter wraps it to decode messages with a
 * codec.
 */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to the Dart side, handed in by the caller. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
