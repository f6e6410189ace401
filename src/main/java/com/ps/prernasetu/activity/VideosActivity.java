/*
 * Shows the videos of one category, fetched from the getvideo service, and tells the
 * readnotification service that the category's notification was read. init reads the extras and
 * the stored token and registers a local broadcast receiver for downloads. Then, only when online,
 * it starts both requests together; they don't depend on each other and either may finish first.
 * The list reply fills VideoData items in the app's language and brings either the list or the
 * no-video panel into view. The receiver stays registered until onDestroy.
 */
package com.ps.prernasetu.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.VideoAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.comman.VideoDownloader;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the videos of one category (extras of PVideoCategoryAdapter: cat_title, cat_id,
 * notification_id) and marks the category's notification read. A video plays in
 * YoutubeVideoDialogActivity (through VideoAdapter).
 */
public class VideosActivity extends BaseActivity {
    ImageView iv_back;
    RecyclerView rc_video;
    VideoAdapter vAdapter;
    CommanClass cc;
    ArrayList<VideoData> videoList;
    /**
     * Only notification_id has an initializer, and init replaces it with the intent extra, which
     * is null when that extra is absent; the other strings start null.
     */
    String device_id, token, cat_title, cat_id, image_url, notification_id = "";
    LinearLayout ln_no_video, ln_no_internet, ln_top;
    TextView tv_cat_title;
    ProgressBar progress;
    /**
     * Created when the activity object is built, before onCreate; this same receiver instance is
     * what onDestroy passes to unregisterReceiver.
     */
    private BroadcastReceiver mMessageReceiver = new VideoDownloader(this).mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_gharsabha_activity);
        init();
    }

    private void init() {
        cc = new CommanClass(this);
        // The device's ANDROID_ID, sent as userId when no user_id is stored.
        device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty token makes getVideoDataWS send an empty Authorization header.
        token = cc.loadPrefString("token");
        cat_title = getIntent().getStringExtra("cat_title");
        cat_id = getIntent().getStringExtra("cat_id");
        notification_id = getIntent().getStringExtra("notification_id");
        // VideoAdapter's download buttons send "custom-event-video"; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-video"));

        progress = findViewById(R.id.progress);
        tv_cat_title = findViewById(R.id.tv_cat_title);
        tv_cat_title.setText(cat_title);
        iv_back = findViewById(R.id.iv_back);
        ln_no_video = findViewById(R.id.ln_no_video);
        ln_top = findViewById(R.id.ln_top);
        ln_no_internet = findViewById(R.id.ln_no_internet);
        rc_video = findViewById(R.id.rc_video);
        rc_video.setLayoutManager(new LinearLayoutManager(this));

        // When offline, nothing is fetched and only the no-internet panel is shown.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
            ln_top.setVisibility(View.INVISIBLE);
        } else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            // init runs once per onCreate, so nothing is fetched later if the connection comes
            // back while this screen is open.
            getVideoDataWS();
            readNot();
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getVideoDataWS() {
        // Same spinner setup as the other list screens; both handlers stop this instance.
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getvideo,
                response -> {
                    Log.e("response:video data", response);
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    // Replaced on every reply, so the adapter built below never holds items from
                    // an earlier call.
                    videoList = new ArrayList<VideoData>();
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any status but "1" (e.g. an unknown category) shows the no-video panel.
                        if (object.getString("status").equals("1")) {
                            // Each item's image field is appended to this prefix as is, so any
                            // separator between them has to come from the service.
                            image_url = object.getString("image_url");
                            // The "lan" preference picks the eng_, guj_ or hindi_ fields.
                            String lan = cc.loadPrefString_2("lan");
                            // For example, lan "hi" reads hindi_title, hindi_url and hindi_image;
                            // any other value besides "gu", including an empty one, falls back to
                            // eng_.
                            String prefix = lan.equals("gu") ? "guj_" : lan.equals("hi") ? "hindi_" : "eng_";
                            JSONArray array = object.getJSONObject("data").getJSONArray("video");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VideoData data = new VideoData();
                                data.setVideo_title(jsonObject.getString(prefix + "title"));
                                // id, type, is_read and noti_id are read under the same keys
                                // whatever the language.
                                data.setVideo_id(jsonObject.getString("id"));
                                data.setVideo_link(jsonObject.getString(prefix + "url"));
                                data.setVideo_img(image_url + jsonObject.getString(prefix + "image"));
                                data.setType(jsonObject.getString("type"));
                                data.setIs_read(jsonObject.getString("is_read"));
                                data.setNoti_id(jsonObject.getString("noti_id"));
                                videoList.add(data);
                            }
                        }
                        // Reached only when parsing succeeded; after a JSONException the views
                        // keep their previous state and no adapter is set.
                        if (videoList.size() == 0) {
                            rc_video.setVisibility(View.INVISIBLE);
                            ln_no_video.setVisibility(View.VISIBLE);
                        } else {
                            rc_video.setVisibility(View.VISIBLE);
                            ln_no_video.setVisibility(View.INVISIBLE);
                        }
                        // The adapter gets the application context, not the activity.
                        vAdapter = new VideoAdapter(videoList, R.layout.rc_video_item, getApplicationContext());
                        rc_video.setAdapter(vAdapter);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                    // A failed list request hides the spinner and shows a toast; the list and
                    // no-video panel are left as they were.
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(VideosActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // Without a stored user_id the device's ANDROID_ID is sent as userId.
                if (cc.loadPrefString("user_id").equals("")) {
                    prams.put("userId", device_id);
                } else {
                    prams.put("userId", cc.loadPrefString("user_id"));
                }
                // The category whose videos are listed, taken from the cat_id extra.
                prams.put("category_id", cat_id);
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // An empty token still sends the header, with an empty value.
                if (token.equals("")) {
                    headers.put("Authorization", "");
                } else {
                    headers.put("Authorization", ("Bearer " + token));
                }
                // Logs only the header names, so the token value itself is not written to the log.
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // An initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Marks the category's notification read for the stored user, so its badge goes on the
     * category screen's next load. The reply is only logged.
     */
    private void readNot() {
        // The reply is only logged and errors are ignored, so this call never changes what the
        // list shows.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.readnotification,
                response -> Log.e("response:read data", response),
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // Sent as stored, even when empty; unlike getVideoDataWS there is no ANDROID_ID
                // fallback.
                prams.put("userId", cc.loadPrefString("user_id"));
                prams.put("notification_id", notification_id);
                // Every call from this screen sends the fixed module name "category".
                prams.put("module_name", "category");
                Log.e("@RequestNot", prams.toString());
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", ("Bearer " + token));
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide: the previous screen enters from the left and this one leaves to the
        // right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver gets no broadcasts once the screen
        // is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
