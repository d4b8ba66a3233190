// Stand-in for the InMobi SDK (an ad network): keeps the publisher's unified id.
package com.inmobi.sdk;

import org.json.JSONObject;

public class InMobiSdk {
    private static JSONObject publisherProvidedUnifiedId;

    public static void setPublisherProvidedUnifiedId(JSONObject unifiedId) {
        publisherProvidedUnifiedId = unifiedId;
    }
}
