// Stand-in for Volley's Volley (com.android.volley.toolbox): makes a RequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }

    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        // The stack argument is ignored here; Volley sends requests through it.
        return new RequestQueue();
    }
}
