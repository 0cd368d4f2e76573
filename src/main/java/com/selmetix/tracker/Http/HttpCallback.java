package com.selmetix.tracker.Http;

import com.android.volley.VolleyError;

/**
 * Receives the answer of an HttpRequestSingleton together with the type it was created with.
 */
public interface HttpCallback {
    void onResponse(String response, int type);

    void onError(VolleyError error, int type);
}
