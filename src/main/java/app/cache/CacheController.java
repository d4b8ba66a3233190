/*
 * Contract for a cache component: start caching for a session and settings with a completion
 * callback, stop it, report background activity changes, and shut down.
 */
package app.cache;

import session.InitialSession;

import settings.CacheSettings;

import org.jetbrains.annotations.NotNull;

import app.function.Callback;

import lifecycle.Shutdownable;

public interface CacheController extends Shutdownable {

    void reportBackgroundActivityStateChange();

    @Override
    void shutdown();

    void startCaching(@NotNull InitialSession session, @NotNull CacheSettings settings, @NotNull Callback onCachingCompleted);

    void stopCaching();
}
