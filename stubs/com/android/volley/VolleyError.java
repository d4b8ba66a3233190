// Stand-in for Volley's VolleyError (com.android.volley).
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(String message) { this(message, null, null); }

    /**
     * Volley itself has no three-argument constructor.
     */
    public VolleyError(String message, NetworkResponse response, Throwable cause) {
        super(message, cause);
        this.networkResponse = response;
    }
}
