/*
 * Single-method sink that takes non-null session state objects to add.
 */
package app.session;

import org.jetbrains.annotations.NotNull;

public interface SpanSink {
    void add(@NotNull state.SessionState data);
}
