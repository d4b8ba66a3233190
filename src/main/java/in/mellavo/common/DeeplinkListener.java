/*
 * Answers the Adjust SDK's deferred deeplink callback by declining to open any link.
 */
package in.mellavo.common;

import android.net.Uri;

import com.adjust.sdk.OnDeferredDeeplinkResponseListener;

public class DeeplinkListener implements OnDeferredDeeplinkResponseListener {

    public final GameApplication application;

    public DeeplinkListener(GameApplication application) {
        this.application = application;
    }

    @Override
    public boolean launchReceivedDeeplink(Uri deeplink) {
        // Returning false tells the SDK not to launch the deferred deeplink itself.
        return false;
    }

}
