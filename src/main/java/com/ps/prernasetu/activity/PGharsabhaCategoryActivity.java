package com.ps.prernasetu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.PGharsabhaCategoryAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.PVideoCategoryData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the garbhsabha categories in a grid. Opened from a notification, it also opens the
 * notified entry in PGarbhsabhaActivity, with the notification's extras.
 */
public class PGharsabhaCategoryActivity extends BaseActivity {

    String head, token, notification_id = "", module = "", isFrom = "";
    TextView tv_head;
    ImageView iv_back;
    CommanClass cc;
    GridView grid_video_cat;
    ArrayList<PVideoCategoryData> catList;
    ArrayList<PVideoCategoryData> catListReadCount;
    PGharsabhaCategoryAdapter gCatAdapter;
    ProgressBar progress;
    LinearLayout ln_no_internet, ln_top;
    String device_id, image_base_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_video_category_activity);
        init();
    }

    private void init() {
        cc = new CommanClass(PGharsabhaCategoryActivity.this);
        device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        token = cc.loadPrefString("token");
        isFrom = getIntent().getStringExtra("isFrom");
        if ("notification".equals(isFrom)) {
            head = getIntent().getStringExtra("head_title");
        } else {
            head = getIntent().getStringExtra("head");
            notification_id = getIntent().getStringExtra("notification_id");
            module = getIntent().getStringExtra("module");
        }
        tv_head = findViewById(R.id.tv_head);
        progress = findViewById(R.id.progress);
        grid_video_cat = findViewById(R.id.grid_video_cat);
        iv_back = findViewById(R.id.iv_back);
        ln_top = findViewById(R.id.ln_top);
        ln_no_internet = findViewById(R.id.ln_no_internet);
        tv_head.setText(head);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The notified entry opens over the grid; PGarbhsabhaActivity reads isFrom, parent_cat_id
        // and child_cat_id from the same extras.
        if ("notification".equals(isFrom)) {
            startActivity(new Intent(this, PGarbhsabhaActivity.class).putExtras(getIntent()));
        }
    }

    /**
     * Marks the notification that opened this screen as read for the stored user.
     */
    private void readNot() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.readnotification,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:read data", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("notification_id", notification_id);
                params.put("module_name", module);
                Log.e("@RequestNot", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    private void getGharsabhaCatDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.gharsabhacategory,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:gharcat data", response);
                        catList = new ArrayList<>();
                        catListReadCount = new ArrayList<>();
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getString("status").equals("1")) {
                                image_base_url = jobj.getString("image_url");
                                JSONArray jarr = jobj.getJSONObject("data").getJSONArray("gharsabhaCategory");
                                String lan = cc.loadPrefString_2("lan");
                                String name = lan.equals("gu") ? "guj_name" : lan.equals("hi") ? "hindi_name" : "eng_name";
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jsonData = jarr.getJSONObject(i);
                                    PVideoCategoryData data = new PVideoCategoryData();
                                    data.setId(jsonData.getString("id"));
                                    data.setCategory_title(jsonData.getString(name));
                                    data.setCat_image(image_base_url + jsonData.getString("image_name"));
                                    data.setIs_read(jsonData.getString("is_read"));
                                    data.setNoti_id(jsonData.getString("noti_id"));
                                    if (jsonData.getString("is_read").equals("0")) {
                                        catListReadCount.add(data);
                                    }
                                    catList.add(data);
                                }
                                // No unread category left: mark the notification as read
                                if (catListReadCount.size() == 0) {
                                    readNot();
                                }
                                gCatAdapter = new PGharsabhaCategoryAdapter(getApplicationContext(), catList);
                                grid_video_cat.setAdapter(gCatAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doubleBounce.stop();
                progress.setVisibility(View.GONE);
                Toasty.error(PGharsabhaCategoryActivity.this, getString(R.string.ws_error)).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (cc.loadPrefString("user_id").equals("")) {
                    params.put("userId", device_id);
                } else {
                    params.put("userId", cc.loadPrefString("user_id"));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                if (token.equals("")) {
                    params.put("Authorization", "");
                } else {
                    params.put("Authorization", "Bearer " + token);
                }
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a category shows its read state.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
            ln_top.setVisibility(View.INVISIBLE);
        } else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            getGharsabhaCatDataWS();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
