/*
 * Builds three lookup maps once in the static initializer and exposes them through a singleton
 * INSTANCE with getters. One map links integer codes 0 to 4 to screen names. The other two are
 * string maps with the same keys, url, subscriptionId and publicKey, for staging and production.
 * Each getter returns the shared static map, so every caller gets the same object.
 */
package app.zalrabex;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class AdConfigs {

    public static final Map<Integer, String> AD_APP_OPEN_SURFACE_SCREEN_MAP;
    public static final Map<String, String> AD_UID_PROD_CONFIG;
    public static final Map<String, String> AD_UID_STAGING_CONFIG;
    /**
     * The getters read the static fields at call time. Because of this, it does not matter that
     * INSTANCE is created before the static block fills the maps.
     */
    public static final AdConfigs INSTANCE = new AdConfigs();

    static {
        // Kotlin mapOf keeps pair order, so iteration runs from 0 to 4. If a key were repeated,
        // only its last value would be kept.
        Pair[] pairs = new Pair[5];
        Integer zero = 0;
        pairs[0] = TuplesKt.to(zero, "actual_minimize");
        Integer pairs_one = 1;
        pairs[1] = TuplesKt.to(pairs_one, "payment");
        Integer pairs_two = 2;
        pairs[2] = TuplesKt.to(pairs_two, "help_center");
        Integer pairs_three = 3;
        pairs[3] = TuplesKt.to(pairs_three, "banner_click");
        Integer pairs_four = 4;
        pairs[4] = TuplesKt.to(pairs_four, "other_screens");
        AD_APP_OPEN_SURFACE_SCREEN_MAP = MapsKt.mapOf(pairs);
        // Both environment maps use the same three keys, so a caller picks an environment just by
        // choosing which map to read.
        Pair[] pairs2 = new Pair[3];
        pairs2[0] = TuplesKt.to("url", "https://operator-integ.uidapi.com");
        pairs2[1] = TuplesKt.to("subscriptionId", "YOUR_UID2_STAGING_SUBSCRIPTION_ID");
        pairs2[2] = TuplesKt.to("publicKey", "YOUR_UID2_STAGING_PUBLIC_KEY");
        AD_UID_STAGING_CONFIG = MapsKt.mapOf(pairs2);
        Pair[] pairs3 = new Pair[3];
        pairs3[0] = TuplesKt.to("url", "https://prod.uidapi.com");
        pairs3[1] = TuplesKt.to("subscriptionId", "YOUR_UID2_PROD_SUBSCRIPTION_ID");
        pairs3[2] = TuplesKt.to("publicKey", "YOUR_UID2_PROD_PUBLIC_KEY");
        AD_UID_PROD_CONFIG = MapsKt.mapOf(pairs3);
    }

    @NotNull
    public final Map<Integer, String> getAD_APP_OPEN_SURFACE_SCREEN_MAP() {
        return AD_APP_OPEN_SURFACE_SCREEN_MAP;
    }

    @NotNull
    public final Map<String, String> getAD_UID_STAGING_CONFIG() {
        return AD_UID_STAGING_CONFIG;
    }

    @NotNull
    public final Map<String, String> getAD_UID_PROD_CONFIG() {
        return AD_UID_PROD_CONFIG;
    }
}
