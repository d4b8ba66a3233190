/*
 * Returns a new FeaturePlatformImpl as the FeaturePlatform on every call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

public abstract class FeaturePlatformFactory {
    @NotNull
    public static final FeaturePlatform getFeaturePlatform() {
        return new FeaturePlatformImpl();
    }
}
