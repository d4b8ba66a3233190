// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) instance = new AdRegistration(appId);
        return instance;
    }

    static boolean isInitialized() {
        return instance != null && instance.appId != null && !instance.appId.isEmpty();
    }

    /**
     * This setter and the four below do nothing here, whereas APS stores these options.
     */
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {}

    public static void setMRAIDSupportedVersions(String[] versions) {}

    public static void setMRAIDPolicy(MRAIDPolicy policy) {}

    public static void enableTesting(boolean enabled) {}

    public static void enableLogging(boolean enabled) {}
}
