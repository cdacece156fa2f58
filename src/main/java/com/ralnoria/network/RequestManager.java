package com.ralnoria.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    private RequestManager() {
    }

    /**
     * Creates the queue on first use, on the application context, and returns it.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}
