/*
 * Holds one RequestQueue built on the application context. getInstance rebuilds it only when
 * called with a different application context, so all screens add to the same queue.
 */
package cn.dallavo.edu.app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class VolleyHelper {
    private static VolleyHelper sInstance;
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        // Any context passed in is reduced to the application context, so an activity is not
        // retained.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new VolleyHelper(app);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
