// Stand-in for the Flutter engine's DartExecutor (a host, not rebuilt): it holds the engine's
// messenger, through which the Dart side's calls reach the channels.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
