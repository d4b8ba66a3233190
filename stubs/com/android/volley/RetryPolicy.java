// Stand-in for Volley's RetryPolicy (com.android.volley).
package com.android.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();
}
