package com.selmetix.tracker.Http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts params as form fields to url as soon as it is created, through one request queue shared
 * by the whole app, and hands type back to the callback with the answer.
 */
public class HttpRequestSingleton {
    private static RequestQueue requestQueue;

    public HttpRequestSingleton(Context context, String url, final HashMap<String, String> params, final int type, final HttpCallback callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error, type);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
