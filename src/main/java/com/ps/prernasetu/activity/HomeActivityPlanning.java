/*
 * Hosts the launcher screen. It starts MyService, installs the drawer fragment and the dashboard
 * on a fresh start, and makes the menu button open the drawer. When online, it fetches the ads for
 * the carousel. The drawer container is managed by the support fragment manager, and the dashboard
 * by the platform fragment manager.
 */
package com.ps.prernasetu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.prernasetu.R;
import com.ps.prernasetu.advertise.ImageModel;
import com.ps.prernasetu.advertise.SlidingImage_Adapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.WSUrl;
import com.ps.prernasetu.fragment.FragmentDrawer;
import com.ps.prernasetu.fragment.NewVerticalDashbaordFragment;
import com.ps.prernasetu.receiver.MyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the dashboard fragment, the ad carousel under it and the drawer.
 */
public class HomeActivityPlanning extends BaseActivity {
    DrawerLayout drawer_layout;
    ImageView iv_menu;
    ViewPager vp_ads;
    ArrayList<ImageModel> imageModelArrayList;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_planning);
        // The service is started on every creation, including after the activity is recreated.
        startService(new Intent(this, MyService.class));
        // The token is read only at creation and is used by getAdvertisement.
        token = AppController.cc.loadPrefString("token");
        drawer_layout = findViewById(R.id.drawer_layout);
        iv_menu = findViewById(R.id.iv_menu);
        vp_ads = findViewById(R.id.vp_ads);

        // The fragment managers bring both fragments back when the activity is recreated.
        if (savedInstanceState == null) {
            // commitNow attaches the drawer fragment at once, so findFragmentById below finds it.
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, new FragmentDrawer()).commitNow();
            loadDashboard();
        }
        // On a fresh start this is the fragment just committed. After recreation it is the one the
        // manager restored.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        drawerFragment.setUp(drawer_layout);

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(GravityCompat.START);
            }
        });

        // The dashboard shows the no-internet toast.
        if (AppController.cc.isConnectingToInternet()) {
            getAdvertisement();
        }
    }

    /** A new dashboard, which reads the lan preference again. */
    public void loadDashboard() {
        // commit is asynchronous, so the new dashboard attaches after this method returns.
        getFragmentManager().beginTransaction().replace(R.id.container_body, new NewVerticalDashbaordFragment()).commit();
    }

    private void getAdvertisement() {
        StringRequest sr = new StringRequest(Request.Method.POST, WSUrl.ServiceType.getadvertisement,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("response:ads", response);
                        // The list is rebuilt on every reply.
                        imageModelArrayList = new ArrayList<>();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                JSONArray jsonArray = obj.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setImage_id(jObj.getString("id"));
                                    imageModel.setMain_image(jObj.getString("image"));
                                    imageModel.setLink(jObj.getString("link"));
                                    imageModelArrayList.add(imageModel);
                                }
                                // The adapter is set even for an empty list. The carousel is shown
                                // only when there is at least one image, and nothing here hides it
                                // again.
                                vp_ads.setAdapter(new SlidingImage_Adapter(HomeActivityPlanning.this, imageModelArrayList));
                                if (imageModelArrayList.size() > 0) {
                                    vp_ads.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing field leaves the carousel as it was.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the carousel stays as it was.
                Log.e("error:ads", String.valueOf(error));
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The parameter key here is user_id, not the userId the other screens send.
                params.put("user_id", AppController.cc.loadPrefString("user_id"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // With no token the Authorization header is left out entirely.
                if (!token.equals("")) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        // Each attempt waits 5000 ms, and one retry is allowed.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }
}
