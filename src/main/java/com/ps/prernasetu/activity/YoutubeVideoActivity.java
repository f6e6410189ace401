/*
 * Plays one video in a WebView, either from a URL passed in the intent or, for a notification, by
 * looking the video up in its category through the getvideo service. init branches on the isFrom
 * extra. Only the notification path needs the network and the stored token, and it calls
 * startWebView once a URL is found. The static startWebView is also used by
 * YoutubeVideoDialogActivity, so a change to it affects both screens.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.prernasetu.R;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video in a WebView on its page. isFrom "normal" (banners, gharsabha, invitations,
 * events) plays the URL extra under head_title; isFrom "notification" (search results and video
 * notifications) finds the video child_cat_id of category parent_cat_id in getvideo first.
 */
public class YoutubeVideoActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_head_title;
    WebView web_view_video;
    ProgressBar progress;
    /**
     * parent_cat_id and child_cat_id are set only on the notification path; head_title may be
     * replaced by the fetched title.
     */
    String head_title, isFrom, parent_cat_id, child_cat_id, token;
    CommanClass cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_activity);
        init();
    }

    private void init() {
        cc = new CommanClass(this);
        token = cc.loadPrefString("token");
        isFrom = getIntent().getStringExtra("isFrom");
        head_title = getIntent().getStringExtra("head_title");
        iv_back = findViewById(R.id.iv_back);
        tv_head_title = findViewById(R.id.tv_head_title);
        web_view_video = findViewById(R.id.web_view_video);
        progress = findViewById(R.id.progress);
        tv_head_title.setText(head_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Any isFrom other than "notification" is treated as a direct URL in the URL extra.
        if (isFrom.equals("notification")) {
            parent_cat_id = getIntent().getStringExtra("parent_cat_id");
            child_cat_id = getIntent().getStringExtra("child_cat_id");
            // Offline, only a toast is shown and the WebView stays empty.
            if (!cc.isConnectingToInternet()) {
                cc.showToast(getString(R.string.no_internet));
            } else {
                getVideoDataWS();
            }
        } else {
            startWebView(getIntent().getStringExtra("URL"));
        }
    }

    /**
     * Loads the videos of parent_cat_id and plays the one whose id is child_cat_id, under its
     * title in the app's language. No such video (or category): a no-video toast.
     */
    private void getVideoDataWS() {
        // The plain progress bar is used here, without a custom spinner drawable.
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getvideo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("getvideo data", response);
                        progress.setVisibility(View.GONE);
                        // Stays null unless a video with a matching id is found, and null is what
                        // leads to the no-video toast.
                        String video_url = null;
                        try {
                            JSONObject jsonObject_main = new JSONObject(response);
                            if (jsonObject_main.getString("status").equals("1")) {
                                String lan = cc.loadPrefString_2("lan");
                                String prefix = lan.equals("gu") ? "guj_" : lan.equals("hi") ? "hindi_" : "eng_";
                                JSONArray jsonArray = jsonObject_main.getJSONObject("data").getJSONArray("video");
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    // The loop doesn't stop at a match, so if two videos share the
                                    // id the last one wins; ids compare as strings, so "12"
                                    // matches "12" but not "012".
                                    if (jsonObject.getString("id").equals(child_cat_id)) {
                                        // Title and URL use the same language prefix as the video
                                        // list; for example lan "gu" reads guj_title and guj_url.
                                        head_title = jsonObject.getString(prefix + "title");
                                        video_url = jsonObject.getString(prefix + "url");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error leaves video_url null unless a match was already read
                            // before it, so it usually ends in the no-video toast.
                            e.printStackTrace();
                        }
                        if (video_url == null) {
                            Toasty.error(YoutubeVideoActivity.this, getString(R.string.no_video)).show();
                        } else {
                            // The fetched title replaces the one taken from the intent.
                            tv_head_title.setText(head_title);
                            startWebView(video_url);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.setVisibility(View.GONE);
                Toasty.error(YoutubeVideoActivity.this, getString(R.string.ws_error)).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as stored, even when empty.
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("category_id", parent_cat_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("")) {
                    headers.put("Authorization", "Bearer " + token);
                } else headers.put("Authorization", "");
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // An initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Binds the shared static helper to this screen's views.
     */
    private void startWebView(String url) {
        startWebView(web_view_video, progress, url);
    }

    /** Plays a video's URL in the screen's WebView, the spinner showing until the page has loaded. */
    static void startWebView(WebView web_view_video, final ProgressBar progress, String url) {
        // JavaScript and DOM storage are turned on so the loaded page's scripts and web storage
        // can run in the WebView.
        web_view_video.getSettings().setJavaScriptEnabled(true);
        web_view_video.getSettings().setDomStorageEnabled(true);
        progress.setVisibility(View.VISIBLE);
        // Setting a WebViewClient keeps links the page opens inside this WebView; onPageFinished
        // hides the spinner and may run again if the page navigates.
        web_view_video.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        web_view_video.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide: the previous screen enters from the left and this one leaves to the
        // right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
