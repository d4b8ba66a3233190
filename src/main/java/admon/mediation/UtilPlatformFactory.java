/*
 * Returns a new PlatformBridge as the UtilPlatform on every call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

public abstract class UtilPlatformFactory {
    @NotNull
    public static final UtilPlatform getUtilPlatform() {
        return new PlatformBridge();
    }
}
