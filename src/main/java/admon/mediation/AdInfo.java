/*
 * Describes one served ad through seven string getters whose nullness is marked by annotations;
 * only the format label may be null. The nested AdInfoDefaults offers static fallbacks that take
 * an instance and ignore it, so an implementer can delegate to them instead of writing its own
 * constants.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdInfo {
    @NotNull
    String getAdUnitId();

    @Nullable
    String getFormatLabel();

    @NotNull
    String getNetworkName();

    @NotNull
    String getNetworkPlacement();

    @NotNull
    String getRevenue();

    @NotNull
    String getAdName();

    @NotNull
    String getAdPlacement();

    /**
     * Each fallback returns a constant and never reads its argument; revenue stays a string,
     * defaulting to the decimal text 0.0 rather than a number.
     */
    public abstract class AdInfoDefaults {
        @NotNull
        public static String getAdName(@NotNull AdInfo adInfo) {
            return "";
        }

        @NotNull
        public static String getAdUnitId(@NotNull AdInfo adInfo) {
            return "";
        }

        @Nullable
        public static String getFormatLabel(@NotNull AdInfo adInfo) {
            return null;
        }

        @NotNull
        public static String getNetworkName(@NotNull AdInfo adInfo) {
            return "";
        }

        @NotNull
        public static String getNetworkPlacement(@NotNull AdInfo adInfo) {
            return "";
        }

        @NotNull
        public static String getRevenue(@NotNull AdInfo adInfo) {
            return "0.0";
        }
    }
}
