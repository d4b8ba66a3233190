/*
 * Returns a new AdNetworkBridge2 as the MaxPlatform on every call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

public abstract class MaxPlatformFactory {
    @NotNull
    public static final MaxPlatform getMaxPlatform() {
        return new AdNetworkBridge2();
    }
}
