// Stand-in for Amazon Publisher Services (an ad service): bids answer at once on the main thread.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
