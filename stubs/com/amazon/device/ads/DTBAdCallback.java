// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
