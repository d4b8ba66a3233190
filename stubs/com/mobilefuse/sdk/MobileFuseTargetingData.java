// Stand-in for the MobileFuse SDK (an ad network): keeps the extended user ids.
package com.mobilefuse.sdk;

import java.util.HashMap;
import java.util.Map;

public class MobileFuseTargetingData {
    private static final Map<String, String> extendedUserIds = new HashMap<>();

    public static void setExtendedUserId(String partner, String id) {
        extendedUserIds.put(partner, id);
    }
}
