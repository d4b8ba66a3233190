/*
 * Declares a header collection that can be changed in place. It re-declares each HeaderContainer
 * operation it overrides and adds buildImmutable, so one builder can produce either a
 * HeaderSnapshot through build or an ImmutableHeaders.
 */
package app.http.headers;

import app.http.values.HeaderContainer;
import app.http.values.HeaderSnapshot;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MutableHeaders extends HeaderContainer {
    @Override
    void append(@NotNull String name, @NotNull String value);

    @Override
    void appendAll(@NotNull HeaderSnapshot headerSnapshot);

    @Override
    void appendAll(@NotNull String name, @NotNull Iterable values);

    @Override
    void appendMissing(@NotNull HeaderSnapshot headerSnapshot);

    @Override
    void appendMissing(@NotNull String name, @NotNull Iterable values);

    /**
     * This is the only member not taken from HeaderContainer; it returns ImmutableHeaders, where
     * build returns a HeaderSnapshot.
     */
    @NotNull
    ImmutableHeaders buildImmutable();

    @Override
    @NotNull
    HeaderSnapshot build();

    @Override
    void clear();

    @Override
    boolean contains(@NotNull String name);

    @Override
    boolean contains(@NotNull String name, @NotNull String value);

    /**
     * Returns a raw Set, so the compiler gives callers no element type and each entry must be
     * cast.
     */
    @Override
    @NotNull
    Set entries();

    @Override
    @Nullable
    String get(@NotNull String name);

    /**
     * May return null, as the annotation marks, so callers must check before iterating the raw
     * List.
     */
    @Override
    @Nullable
    List getAll(@NotNull String name);

    @Override
    boolean getCaseInsensitiveName();

    @Override
    boolean isEmpty();

    @Override
    @NotNull
    Set names();

    @Override
    void remove(@NotNull String name);

    @Override
    boolean remove(@NotNull String name, @NotNull String value);

    @Override
    void removeKeysWithNoEntries();

    @Override
    void set(@NotNull String name, @NotNull String value);
}
