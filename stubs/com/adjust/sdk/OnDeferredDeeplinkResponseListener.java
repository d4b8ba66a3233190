// Stand-in for Adjust's OnDeferredDeeplinkResponseListener.
package com.adjust.sdk;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
