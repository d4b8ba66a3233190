/*
 * Receives two separate string payloads, each through its own non-null callback.
 */
package app.ads.listener;

import org.jetbrains.annotations.NotNull;

public interface RewardDataListener {
    void fenviRelPayersData(@NotNull String payloadJson);
    void ralbeNorData(@NotNull String payloadJson);
}
