// Stand-in for Volley's StringRequest (com.android.volley.toolbox): the body as a string.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Defaults to UTF-8, where Volley's StringRequest falls back to ISO-8859-1 when no charset
        // is given.
        Charset charset = StandardCharsets.UTF_8;
        String type = response.headers.get("Content-Type");
        if (type != null && type.contains("charset=")) {
            try {
                charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
            } catch (Exception ignored) {
            }
        }
        return Response.success(new String(response.data, charset));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }
}
