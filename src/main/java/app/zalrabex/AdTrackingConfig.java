/*
 * Builds two tables that map reason strings to integer priorities. Each table is built once at
 * class load and exposed through a singleton with getters. Several keys share a priority value, so
 * a lookup can return a tie.
 */
package app.zalrabex;

import java.util.Map;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class AdTrackingConfig {
    public static final Map<String, Integer> AD_APP_OPEN_TRACKING_PRIORITY;
    public static final Map<String, Integer> AD_AUDIO_AD_TRACKING_PRIORITY;
    public static final AdTrackingConfig INSTANCE = new AdTrackingConfig();

    static {
        // createMapBuilder returns a mutable map, and build turns it into a read-only one, so
        // every put must come before build. Here three cooldown keys all get rank 3.
        Map<String, Integer> priority_map = MapsKt.createMapBuilder();
        priority_map.put("min_session", 0);
        priority_map.put("frequency_gap", 1);
        priority_map.put("puzzle_gap", 2);
        priority_map.put("it_ad_cooldown", 3);
        priority_map.put("w2e_ad_cooldown", 3);
        priority_map.put("launch_cooldown_time", 3);
        AD_APP_OPEN_TRACKING_PRIORITY = MapsKt.build(priority_map);
        // This audio table runs from 0 to 7, and four keys share rank 4. The keys it_ad_cooldown
        // and w2e_ad_cooldown appear in both tables with different values: 3 in the app-open table
        // and 4 here. The same key can therefore rank differently depending on which map is read.
        Map<String, Integer> priorityHashMap = MapsKt.createMapBuilder();
        priorityHashMap.put("pnp_status", 0);
        priorityHashMap.put("sound_not_on", 1);
        priorityHashMap.put("grid_cell_overlap", 2);
        priorityHashMap.put("puzzle_gap_limit", 3);
        priorityHashMap.put("audio_ad_cooldown", 4);
        priorityHashMap.put("it_ad_cooldown", 4);
        priorityHashMap.put("w2e_ad_cooldown", 4);
        priorityHashMap.put("puzzle_open_cooldown", 4);
        priorityHashMap.put("puzzle_left_words", 5);
        priorityHashMap.put("audio_ads_seen_limit", 6);
        priorityHashMap.put("ad_not_available", 7);
        AD_AUDIO_AD_TRACKING_PRIORITY = MapsKt.build(priorityHashMap);
    }

    @NotNull
    public final Map<String, Integer> getAD_AUDIO_AD_TRACKING_PRIORITY() {
        return AD_AUDIO_AD_TRACKING_PRIORITY;
    }

    @NotNull
    public final Map<String, Integer> getAD_APP_OPEN_TRACKING_PRIORITY() {
        return AD_APP_OPEN_TRACKING_PRIORITY;
    }
}
