// Stand-in for Flutter's BinaryMessenger. There is no Dart VM here: the messenger works in
// process, keeping each channel's native handler and handing what native code sends to Dart
// to whoever listens (the start's script player, tests).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The Dart side: receives each method call or message the native side sends. */
    interface DartListener {
        /** method is null for a BasicMessageChannel message; reply may be null. */
        void onMessage(String channel, String method, Object payload, MethodChannel.Result reply);
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void sendToDart(String channel, String method, Object payload, MethodChannel.Result reply);
}
