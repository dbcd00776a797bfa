/*
 * Sends GET and POST requests and hands each outcome, with the caller's tag, to a NetworkListeners
 * callback. Every public method goes through send. send checks connectivity, builds the headers,
 * and wraps a StringRequest whose overrides supply the JSON body or the form parameters. It then
 * adds the request to the queue from getRequestQueue. The tag is also set on the request, so the
 * queue can cancel requests by tag.
 */
package com.syvetor.store.wooplazamode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvetor.store.wooplazamode.interfaces.NetworkListeners;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests go through one app-wide Volley queue. The boolean of each call says whether the
 * url is the store API: store requests carry the store's common header (Accept-Language with the
 * saved language, "fa" by default); app builder requests (expire, pluginlist) go out bare.
 */
public class NetworkRequests {

    private static final String TAG = "NetworkRequests";
    /**
     * Shared by all calls and touched only inside the synchronized getRequestQueue.
     */
    private static RequestQueue sRequestQueue;
    /**
     * The application context the queue was made for, compared by identity to detect a new
     * application.
     */
    private static Context sQueueContext;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        // One queue per application (a test host creates a new application for each test).
        if (sRequestQueue == null || sQueueContext != context.getApplicationContext()) {
            if (sRequestQueue != null) {
                // The old queue is stopped so its dispatcher threads end before it is replaced.
                sRequestQueue.stop();
            }
            sQueueContext = context.getApplicationContext();
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    public static void getRequest(Context context, String url, boolean storeApi, NetworkListeners listener, String tag) {
        send(context, Request.Method.GET, url, null, null, storeApi, listener, tag);
    }

    public static void postRequest(Context context, String url, JSONObject body, boolean storeApi, NetworkListeners listener, String tag) {
        // The body is encoded once as UTF-8 bytes; a null body throws NullPointerException before
        // anything is queued.
        send(context, Request.Method.POST, url, body.toString().getBytes(StandardCharsets.UTF_8), null, storeApi, listener, tag);
    }

    public static void postRequest(Context context, String url, Map<String, String> formParams, boolean storeApi, NetworkListeners listener, String tag) {
        // jsonBody is null here, so Volley's default body encodes these parameters as a form.
        send(context, Request.Method.POST, url, null, formParams, storeApi, listener, tag);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private static void send(Context context, int method, String url, final byte[] jsonBody, final Map<String, String> formParams,
                             boolean storeApi, final NetworkListeners listener, final String tag) {
        if (!isOnline(context)) {
            // Nothing is queued, so neither onResponse nor onError follows for this tag.
            listener.onOffline(tag);
            return;
        }
        final Map<String, String> headers = new HashMap<>();
        if (storeApi) {
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("default_lang", null);
            // For example, a saved "en" sends Accept-Language: en, and nothing saved sends fa.
            headers.put("Accept-Language", lang != null ? lang : "fa");
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Exceptions the listener throws while handling the body are only logged; they
                    // never reach onError.
                    listener.onResponse(response, tag);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error, tag);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Bodies are UTF-8 whatever the charset header says (StringRequest would fall back to ISO-8859-1).
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }

            @Override
            public String getBodyContentType() {
                // JSON bodies are labelled as UTF-8 JSON, while form posts keep Volley's
                // form-encoded type.
                return jsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // For form posts super.getBody encodes getParams; for GETs both are null and no
                // body is sent.
                return jsonBody != null ? jsonBody : super.getBody();
            }
        };
        if (method == Request.Method.POST) {
            // POSTs get zero retries, so a timed-out request is not sent again, and they skip the
            // cache.
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
        }
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }
}
