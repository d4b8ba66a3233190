// Stand-in for Volley's DefaultRetryPolicy (com.android.volley): a timeout and a retry count.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {
    private final int timeoutMs;
    private final int maxRetries;

    public DefaultRetryPolicy() { this(2500, 1, 1f); }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.maxRetries = maxNumRetries;
    }

    @Override public int getCurrentTimeout() { return timeoutMs; }

    /**
     * Returns the retry limit, where Volley's DefaultRetryPolicy returns the retries made so far.
     */
    @Override public int getCurrentRetryCount() { return maxRetries; }
}
