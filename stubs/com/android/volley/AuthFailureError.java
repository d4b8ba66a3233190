// Stand-in for Volley's AuthFailureError (com.android.volley).
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) { super(message); }
}
