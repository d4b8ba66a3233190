// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {}
}
