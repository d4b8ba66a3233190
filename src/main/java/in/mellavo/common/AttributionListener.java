/*
 * Forwards each attribution change reported by the Adjust SDK to
 * NativeBridge.onAttributionChangedCallback; the application passed to the constructor is only
 * stored.
 */
package in.mellavo.common;

import analytics2.NativeBridge;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

public class AttributionListener implements OnAttributionChangedListener {

    public final GameApplication application;

    public AttributionListener(GameApplication application) {
        this.application = application;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution adjustAttribution) {
        // The attribution object is passed on as received, without any filtering here.
        NativeBridge.onAttributionChangedCallback(adjustAttribution);
    }

}
