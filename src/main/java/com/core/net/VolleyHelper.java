/*
 * Holds one process-wide Volley request queue, built with an OkHttpStack on the first getInstance
 * call, and lets callers enqueue requests and cancel them by tag.
 */
package com.core.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
	private RequestQueue mQueue;
    private static volatile VolleyHelper sInstance;

    /**
     * Double-checked locking on the volatile field creates the helper once, and the context passed
     * to any later call is ignored.
     */
    public static VolleyHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VolleyHelper.class) {
                if (sInstance == null) {
                    sInstance = new VolleyHelper(context);
                }
            }
        }
        return sInstance;

    }

    private VolleyHelper(Context context) {
        mQueue = Volley.newRequestQueue(context, new OkHttpStack());
    }

    public <T> VolleyHelper add(Request<T> request) {
        mQueue.add(request);
        return this;
    }

    public void cancelAll(String tag) {
        mQueue.cancelAll(tag);
    }

}
