/*
 * Looks up available languages from a game language, a device language and a connectivity flag.
 * The LocationAwareResponse is delivered through the Continuation, and the direct return is a
 * nullable Object.
 */
package app.language2;

import app.location2.LocationAwareResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LanguageFetcher {
    @Nullable
    Object fetchAvailableLanguages(
            @NotNull String gameLanguage,
            @NotNull String deviceLanguage,
            boolean hasInternet,
            @NotNull Continuation<? super LocationAwareResponse> continuation);
}
