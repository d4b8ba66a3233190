/*
 * Fetches a rule set for an API key and production flag in Kotlin suspend form: the FetchResult
 * comes back directly or through the Continuation.
 */
package ruleset;

import result.FetchResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RuleSetFetcher {
    @Nullable
    Object fetchRuleSet(@NotNull String apiKey, boolean isProduction, @NotNull Continuation<? super FetchResult> continuation);
}
