// Stand-in for the AppLovin MAX SDK's settings (an ad service).
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled;
    private String userIdentifier;
    private final Map<String, String> extraParameters = new HashMap<>();

    /**
     * The value is only stored and nothing reads it, where the real SDK then writes verbose logs.
     */
    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }
}
