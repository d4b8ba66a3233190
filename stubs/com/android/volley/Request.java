// Stand-in for Volley's Request (com.android.volley, an AAR no registry here serves): the
// members this app calls. The work is done by RequestQueue over HttpURLConnection.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {
    /**
     * Only GET and POST exist here; Volley's Method also has PUT, DELETE, HEAD, OPTIONS, TRACE and
     * PATCH.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    public enum Priority { LOW, NORMAL, HIGH, IMMEDIATE }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() { return method; }

    public String getUrl() { return url; }

    public Object getTag() { return tag; }

    public Request<?> setTag(Object tag) { this.tag = tag; return this; }

    public RetryPolicy getRetryPolicy() { return retryPolicy; }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) { this.retryPolicy = retryPolicy; return this; }

    public final Request<?> setShouldCache(boolean shouldCache) { this.shouldCache = shouldCache; return this; }

    public final boolean shouldCache() { return shouldCache; }

    public Priority getPriority() { return Priority.NORMAL; }

    public Map<String, String> getHeaders() throws AuthFailureError { return Collections.emptyMap(); }

    protected Map<String, String> getParams() throws AuthFailureError { return null; }

    public String getBodyContentType() { return "application/x-www-form-urlencoded; charset=UTF-8"; }

    /** The form-encoded params, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // A null value is sent as an empty string here, where Volley throws
                // IllegalArgumentException for a null key or value.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
