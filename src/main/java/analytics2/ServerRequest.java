/*
 * Sends form-encoded POST requests to one URL per instance through a single Volley queue shared by
 * the whole process. Each reply goes to the instance's ResponseHandler, or, for successes with no
 * handler, to FlutterGameBridge. setContext must be called first, because sendHttpRequest returns
 * silently while the static context is null. Volley delivers both callbacks asynchronously on the
 * main thread.
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import app.notif.FlutterGameBridge;

public class ServerRequest {

    public String url;
    public ResponseHandler handler = null;

    /**
     * Shared by every instance and set through setContext.
     */
    public static Context context = null;

    private static RequestQueue requestQueue = null;

    /**
     * Synchronized so concurrent first calls cannot build two queues. The application context is
     * preferred so the long-lived queue does not hold an activity, with c as the fallback if it is
     * null.
     */
    private static synchronized RequestQueue getQueue(Context c) {
        if (requestQueue == null) {
            Context app = c.getApplicationContext();
            requestQueue = Volley.newRequestQueue(app != null ? app : c);
        }
        return requestQueue;
    }

    public ServerRequest(String url) {
        this.url = url;
    }

    public static void setContext(Context context) {
        ServerRequest.context = context;
    }

    /**
     * With no handler, errors are dropped after the log line in sendHttpRequest.
     */
    public void processError(VolleyError error) {
        if (handler != null) {
            handler.onFailure(error);
        }
    }

    /**
     * Without a handler, successful bodies are forwarded to the Flutter bridge.
     */
    public void processResponse(String response) {
        if (handler != null) {
            handler.onSuccess(response);
        } else {
            FlutterGameBridge.processResponse(response);
        }
    }

    /**
     * controller and action only label the log lines; the endpoint is the URL given to the
     * constructor.
     */
    public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> params) {

        try {

            final Context c = context;
            if (c == null) {
                return;
            }

            // One request queue is shared by all calls.
            RequestQueue queue = getQueue(c);

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("WordConnectAssocaitons", "Controller:" + controller + ";Action:" + action + " success response" + response);
                            processResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("WordConnectAssocaitons", "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage());
                            processError(error);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                public Map getParams() {
                    return params;
                }
            };

            queue.add(stringRequest);

        } catch (Exception ex) {
            Analytics.logException(ex);
        }
    }

    public void setServerRespHandlerObject(ResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * Subclasses override either callback; one left out just logs an error.
     */
    public abstract static class ResponseHandler {
        public void onSuccess(String response) {
            Log.e("WordConnectAssocaitons", "ServerResponseHandler onSuccess not handled");
        }

        public void onFailure(VolleyError error) {
            Log.e("WordConnectAssocaitons", "ServerResponseHandler onFailure not handled");
        }
    }
}
