// Stand-in for Volley's HurlStack (com.android.volley.toolbox): the HttpURLConnection stack,
// which is the only one RequestQueue here uses.
package com.android.volley.toolbox;

public class HurlStack {
}
