// Stand-in for Flutter's DartExecutor as the engine's BinaryMessenger, in process (no Dart VM):
// callFromDart plays a Dart call on a channel; what native code sends goes to the listeners.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<DartListener> everyEngine = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<DartListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void sendToDart(String channel, String method, Object payload, MethodChannel.Result reply) {
        for (DartListener listener : listeners) {
            listener.onMessage(channel, method, payload, reply);
        }
        for (DartListener listener : everyEngine) {
            listener.onMessage(channel, method, payload, reply);
        }
    }

    /** Hears what native code sends to Dart on every engine, also those made later (the host's view). */
    public static void addListenerToEveryEngine(DartListener listener) {
        everyEngine.add(listener);
    }

    public void addDartListener(DartListener listener) {
        listeners.add(listener);
    }

    /** Dart calls method on channel; the reply comes through result. False if no handler is set. */
    public boolean callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }
}
