/*
 * Fetches the article list for the signed-in user, keeps only entries whose language matches the
 * saved "lan" preference, and shows them as a two-column grid of tiles. init wires the views and,
 * only when the device is online, calls getCalenderDataWS; the Volley response callback then
 * rebuilds the list and chooses between the grid and the no-data panel. The token and user id from
 * preferences are read when the request is built and sent as the Authorization header and the
 * userId form field.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.ArticleRCAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.ImagePdf;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleGridActivity extends BaseActivity {
    /**
     * Grid that receives an ArticleRCAdapter once at least one matching article has been parsed.
     */
    RecyclerView rc_poster;
    ImagePdf td;
    /**
     * Articles kept after language filtering; replaced with a fresh list on every response.
     */
    ArrayList<ImagePdf> bitmaps;
    ImageView iv_back;
    TextView tv_title;
    CommanClass cc;
    /**
     * token is loaded once in init and reused by getHeaders; img_url is the base that each item's
     * image name is appended to.
     */
    String token,img_url,title_gallery;
    ProgressBar progress;
    /**
     * ln_top holds the normal content and ln_no_internet the offline message; exactly one of the
     * two is made visible in init.
     */
    LinearLayout ln_no_internet, ln_no_data,ln_top;
    ArticleRCAdapter gPdfAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_two_activity);
        init();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the
     * poster_two_activity layout being inflated.
     */
    private void init() {
        cc=new CommanClass(this);
        token=cc.loadPrefString("token");
        title_gallery=getIntent().getStringExtra("head");
        progress = findViewById(R.id.progress);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        ln_top = findViewById(R.id.ln_top);
        ln_no_data = findViewById(R.id.ln_no_data);
        ln_no_internet = findViewById(R.id.ln_no_internet);
        rc_poster = findViewById(R.id.rc_poster);
        // Two columns, so for example five articles fill three rows, with the last row holding a
        // single tile.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rc_poster.setHasFixedSize(true);
        rc_poster.setLayoutManager(gridLayoutManager);
        tv_title.setText(title_gallery);
        bitmaps = new ArrayList<>();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                onBackPressed();
            }
        });
        // When offline, no request is sent and the offline panel stays visible until the activity
        // is reopened.
        if (!cc.isConnectingToInternet()) {
            ln_top.setVisibility(View.INVISIBLE);
            ln_no_internet.setVisibility(View.VISIBLE);
        } else {
            ln_top.setVisibility(View.VISIBLE);
            ln_no_internet.setVisibility(View.INVISIBLE);

            getCalenderDataWS();
        }
    }

    /**
     * Shows the spinner, posts the request and returns at once; the list and visibility changes
     * happen later in the Volley callbacks on the main thread.
     */
    private void getCalenderDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        // POST so that getParams below is sent as a form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://webservice.example/api/article",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:calender data", response);
                        // Starting a new list keeps a repeated response from adding duplicate
                        // tiles.
                        bitmaps=new ArrayList<>();
                        try {
                            JSONObject jsonObject_main = new JSONObject(response);
                            // The status is compared as text; org.json getString also turns a
                            // numeric 200 into "200", so either form passes.
                            if (jsonObject_main.getString("status").equals("200")) {
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                                // Each tile's image URL is this prefix plus the item's "image"
                                // value, so a prefix ending in "/" with "a.png" gives ".../a.png".
                                img_url = jsonObject_main.getString("image_url");
                                JSONArray jsonArray_template_category = jsonObject_main.getJSONArray("data");
                                for (int k = 0; k < jsonArray_template_category.length(); k++) {
                                    JSONObject jsonObject_template_category = jsonArray_template_category.getJSONObject(k);

                                    // Keeps an entry only when its language matches the
                                    // preference: "en" to English, "gu" to Gujarati, "hi" to
                                    // Hindi; any other preference value keeps nothing, which leads
                                    // to the no-data panel.
                                    if (cc.loadPrefString_2("lan").equals("en")) {
                                        if (jsonObject_template_category.getString("language").equals("English")) { ImagePdf td=new ImagePdf();
                                            td.setPoster_id(jsonObject_template_category.getString("id"));
                                            td.setPoster_url(img_url + jsonObject_template_category.getString("image"));
                                            // The item's "url" field is stored as the poster type;
                                            // ArticleRCAdapter receives it along with the title
                                            // and id.
                                            td.setPoster_type(jsonObject_template_category.getString("url"));
                                            td.setPoster_title(jsonObject_template_category.getString("title"));
                                            bitmaps.add(td);}
                                    }
                                    else if (cc.loadPrefString_2("lan").equals("gu")) {
                                        if (jsonObject_template_category.getString("language").equals("Gujarati")) { ImagePdf td=new ImagePdf();
                                            td.setPoster_id(jsonObject_template_category.getString("id"));
                                            td.setPoster_url(img_url + jsonObject_template_category.getString("image"));
                                            td.setPoster_type(jsonObject_template_category.getString("url"));
                                            td.setPoster_title(jsonObject_template_category.getString("title"));
                                            bitmaps.add(td);}
                                    }
                                    else if (cc.loadPrefString_2("lan").equals("hi")) {
                                        if (jsonObject_template_category.getString("language").equals("Hindi")){ImagePdf td=new ImagePdf();
                                            td.setPoster_id(jsonObject_template_category.getString("id"));
                                            td.setPoster_url(img_url + jsonObject_template_category.getString("image"));
                                            td.setPoster_type(jsonObject_template_category.getString("url"));
                                            td.setPoster_title(jsonObject_template_category.getString("title"));
                                            bitmaps.add(td);}
                                    }


                                }
                                // An empty result, from an empty "data" array or from no entry in
                                // the chosen language, shows ln_no_data instead of the grid.
                                if (bitmaps.size() == 0) {
                                    rc_poster.setVisibility(View.GONE);
                                    ln_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    rc_poster.setVisibility(View.VISIBLE);
                                    ln_no_data.setVisibility(View.GONE);
                                    rc_poster.setVisibility(View.VISIBLE);
                                    // The application context is passed, not the activity, and a
                                    // new adapter replaces any earlier one.
                                    gPdfAdapter = new ArticleRCAdapter(bitmaps, R.layout.rc_poster_item, getApplicationContext());
                                    rc_poster.setAdapter(gPdfAdapter);
                                }
                            } else {
                                rc_poster.setVisibility(View.GONE);
                                ln_no_data.setVisibility(View.VISIBLE);
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                                rc_poster.setVisibility(View.INVISIBLE);
                                Toasty.error(ArticleGridActivity.this, jsonObject_main.getString("message")).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            Toasty.error(ArticleGridActivity.this, getString(R.string.ws_error)).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                doubleBounce.stop();
                progress.setVisibility(View.GONE);
                Toasty.error(ArticleGridActivity.this, getString(R.string.ws_error)).show();
            }
        })


        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {
                    params.put("userId", cc.loadPrefString("user_id"));
                } else params.put("userId", "");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("") && token != "" && token != null) {
                    headers.put("Authorization", "Bearer " + token);
                } else headers.put("Authorization", "");

                Log.i("request header", headers.toString());
                return headers;
            }
        };

        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // The request is queued under the tag "Temp" through the app-wide AppController queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
