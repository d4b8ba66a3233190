/*
 * Resolves a language from a country code, the device language and the IP language in Kotlin's
 * continuation style, delivering a Result that holds a LocationAwareResponse.
 */
package app.language;

import app.location2.LocationAwareResponse;

import kotlin.Result;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LanguageResolver {

    @Nullable
    Object resolveLanguage(
            @NotNull String countryCode,
            @NotNull String deviceLanguage,
            @NotNull String ipLanguage,
            boolean isRemoteConfigSupported,
            @NotNull Continuation<? super Result<LocationAwareResponse>> continuation
    );

}
