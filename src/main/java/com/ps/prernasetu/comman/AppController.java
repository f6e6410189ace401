/*
 * Application subclass that the platform creates before any screen. It publishes itself and one
 * shared CommanClass through static fields, and it seeds default preferences only when they are
 * empty. It also owns the single Volley queue, created on first use, that requests are added to.
 */
package com.ps.prernasetu.comman;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ps.prernasetu.R;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    public static CommanClass cc;
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        cc = new CommanClass(this);
        // The remote-config value PSetuWSUrl reads: no remote-config client here, so the setting seeds it
        if (cc.loadPrefStringFirebaseConfig("Base_Url").equals("")) {
            cc.savePrefStringFirebaseConfig("Base_Url", getString(R.string.base_url));
        }
        // The language falls back to English only when nothing is stored. A later choice in the
        // drawer overwrites "lan", and this check then leaves it alone.
        if (cc.loadPrefString_2("lan").equals("")) {
            cc.savePrefString_2("lan", "en");
        }
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built with the application context on first use, so the one queue outlives any single
        // screen.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag that Volley can
        // cancel as a group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
