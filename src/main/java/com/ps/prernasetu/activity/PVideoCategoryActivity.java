/*
 * Feeds the shared category grid the video categories by returning their endpoint, key and
 * adapter, and uses the grid's reload hook to report each visit to the tracking service. The
 * tracking call is fire and forget: its reply is only logged and its failures are ignored.
 */
package com.ps.prernasetu.activity;

import android.util.Log;
import android.widget.BaseAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.prernasetu.adapter.PVideoCategoryAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.PVideoCategoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the video categories in a grid. A category opens VideosActivity (through
 * PVideoCategoryAdapter). Every resume also posts a tracking hit.
 */
public class PVideoCategoryActivity extends CategoryGridActivity {

    @Override
    protected String categoryUrl() {
        return PSetuWSUrl.ServiceType.videocategory;
    }

    @Override
    protected String categoryKey() {
        return "videoCategory";
    }

    @Override
    protected BaseAdapter categoryAdapter(ArrayList<PVideoCategoryData> catList) {
        return new PVideoCategoryAdapter(getApplicationContext(), catList);
    }

    @Override
    protected void onReload() {
        // This activity uses the base class's reload hook only for tracking and leaves the grid
        // itself to the base class.
        trackingWS();
    }

    /**
     * Posts a visit to the video module for this device. The reply is only logged.
     */
    private void trackingWS() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.trakingscreen,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:track data", response);
                    }
                }, new Response.ErrorListener() {
            // Failures are dropped, so a lost tracking hit shows nothing to the user.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // device_id and token are fields of the base class; the hit is keyed by device_id
                // and the fixed module name video, not by user.
                params.put("device_token", device_id);
                params.put("module_name", "video");
                Log.e("@RequestNot", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                // Only the key set is logged, so the bearer token itself is not written to the
                // log.
                Log.i("request header", params.keySet().toString());
                return params;
            }
        };
        // Initial timeout of 0 with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }
}
