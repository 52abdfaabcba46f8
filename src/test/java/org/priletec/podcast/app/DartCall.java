/*
 * Plays the Dart side of a channel call: invoke turns name/value pairs into an argument map, sends
 * a MethodCall through the activity's engine messenger, and this object, passed as the result,
 * records the handler's reply in answer and value. A handler that replies at once has filled them
 * in by the time invoke returns; one that waits, such as a pending permission prompt, leaves
 * answer null until it replies.
 */
package org.priletec.podcast.app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** The Dart side of one channel call: it goes through the engine's messenger and keeps the answer. */
public final class DartCall implements MethodChannel.Result {
    /** "success", "error" or "notImplemented"; null while the call waits. */
    public String answer;
    /** The success value, or the error code. */
    public Object value;

    /** arguments: name, value, name, value, ... */
    public static DartCall invoke(MainActivity activity, String channel, String method, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Pairs are read two at a time: an odd count throws on the final name, and a repeated name
        // keeps the later value.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        DartCall call = new DartCall();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod(channel, new MethodCall(method, map), call);
        return call;
    }

    @Override
    public void success(Object result) {
        answer = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answer = "error";
        value = errorCode;
    }

    @Override
    public void notImplemented() {
        // value keeps whatever it held before, normally null.
        answer = "notImplemented";
    }
}
