// Stand-in for Volley's RequestQueue (com.android.volley): runs each request over
// HttpURLConnection on a background thread, retrying as its RetryPolicy says, and delivers the
// result or the error on the main thread, as Volley does. The setting "volley.hosts"
// ("https://host=http://127.0.0.1:port;...") points the hosts the app names at local stand-ins.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    /**
     * shouldCache is never read and nothing is cached, unlike Volley's default queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse net = perform(request);
                response = request.parseNetworkResponse(net);
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (Exception e) {
                response = Response.error(new VolleyError(e.toString(), null, e));
            }
            final Response<T> done = response;
            main.post(() -> {
                if (done.isSuccess()) request.deliverResponse(done.result);
                else request.deliverError(done.error);
            });
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws Exception {
        int tries = Math.max(0, request.getRetryPolicy().getCurrentRetryCount()) + 1;
        Exception last = null;
        for (int i = 0; i < tries; i++) {
            try {
                return performOnce(request);
            } catch (java.io.IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private static String localUrl(String url) {
        for (String pair : System.getProperty("volley.hosts", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && url.startsWith(pair.substring(0, eq))) return pair.substring(eq + 1) + url.substring(eq);
        }
        return url;
    }

    private static NetworkResponse performOnce(Request<?> request) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(localUrl(request.getUrl())).openConnection();
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
        if (request.getMethod() == Request.Method.POST) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            try (OutputStream out = conn.getOutputStream()) {
                if (body != null) out.write(body);
            }
        }
        try {
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[8192];
                    for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
                }
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) headers.put(h.getKey(), h.getValue().get(0));
            }
            NetworkResponse net = new NetworkResponse(status, buf.toByteArray(), headers);
            if (status < 200 || status > 299) {
                // Any non-2xx status becomes a plain VolleyError here; Volley raises subtypes such
                // as ClientError and ServerError.
                throw new VolleyError("HTTP " + status, net, null);
            }
            return net;
        } finally {
            conn.disconnect();
        }
    }
}
