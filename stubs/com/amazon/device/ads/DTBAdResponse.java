// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }
}
