// Stand-in for Flutter's MessageCodec: messages stay objects in process, so it only names the type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
