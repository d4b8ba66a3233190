/*
 * Returns a new AdNetworkBridge as the AudioPlatform on every call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

public abstract class AudioPlatformFactory {
    @NotNull
    public static final AudioPlatform getAudioPlatform() {
        return new AdNetworkBridge();
    }
}
