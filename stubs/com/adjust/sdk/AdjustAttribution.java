// Stand-in for Adjust's AdjustAttribution.
package com.adjust.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        put(map, "trackerToken", trackerToken);
        put(map, "trackerName", trackerName);
        put(map, "network", network);
        put(map, "campaign", campaign);
        put(map, "adgroup", adgroup);
        put(map, "creative", creative);
        put(map, "adid", adid);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
