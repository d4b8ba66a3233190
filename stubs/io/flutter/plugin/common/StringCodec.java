// Stand-in for Flutter's StringCodec.
package io.flutter.plugin.common;

/**
 * Encodes and decodes nothing, unlike Flutter's UTF-8 codec.
 */
public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
