// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /** A bid for the sizes when APS has an app id and each size a slot, else a failure. */
    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DTBAdSize size : sizes) {
                if (size.slotUUID == null || size.slotUUID.isEmpty()) {
                    callback.onFailure(new AdError("No slot id"));
                    return;
                }
            }
            if (AdRegistration.isInitialized() && sizes.length > 0) callback.onSuccess(new DTBAdResponse(sizes));
            else callback.onFailure(new AdError("APS is not initialized"));
        });
    }
}
