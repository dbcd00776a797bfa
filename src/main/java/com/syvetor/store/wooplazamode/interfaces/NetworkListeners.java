/*
 * Callbacks for one HTTP request made through NetworkRequests: the response body, a Volley error,
 * or no connection, each with the request's tag. onResponse may throw I/O and JSON exceptions so
 * handlers can parse without catching.
 */
package com.syvetor.store.wooplazamode.interfaces;

import com.android.volley.VolleyError;

import java.io.IOException;

import org.json.JSONException;

public interface NetworkListeners {
    void onResponse(String response, String tag) throws IOException, JSONException;

    void onError(VolleyError volleyError, String tag);

    void onOffline(String tag);
}
