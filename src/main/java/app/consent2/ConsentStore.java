/*
 * Declares fetching remote user consents from a URL with two Block callbacks, processing buffered
 * consents and saving a ConsentState.
 */
package app.consent2;

import app.consent.data.ConsentState;
import app.function.Block;

import org.jetbrains.annotations.NotNull;

public interface ConsentStore {
    void getRemoteUserConsents(@NotNull String url, @NotNull Block block, @NotNull Block block2);

    void processConsentsBuffer();

    void saveConsentsState(@NotNull ConsentState consentState);
}
