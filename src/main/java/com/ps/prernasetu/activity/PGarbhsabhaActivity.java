/*
 * Shows the videos of one category, fetched from a web service, either as the whole category or as
 * the single entry named by a notification. init reads the intent extras, picks the path from
 * isFrom, checks connectivity, and then sends one of two POST requests through the shared
 * AppController queue, plus a read-notification request. Each response rebuilds videoList from the
 * "gharsabha" array, picking title, link and image by the stored language code, and hands the list
 * to PGarbhsabhaAdapter inside rc_video. A local broadcast receiver taken from VideoDownloader is
 * registered in init and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.ps.prernasetu.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.ps.prernasetu.adapter.PGarbhsabhaAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.comman.VideoDownloader;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that both request callbacks write to, so a later response replaces
 * the list and adapter built by an earlier one.
 */
public class PGarbhsabhaActivity extends BaseActivity {
    ImageView iv_back;
    RecyclerView rc_video;
    PGarbhsabhaAdapter vAdapter;

    CommanClass cc;
    ArrayList<VideoData> videoList;
    /**
     * notification_id, isFrom and child_cat_id start as empty strings because each launch path
     * fills only some of them; on the notification path notification_id keeps that empty value.
     */
    String device_id, token, cat_title, cat_id, image_url, notification_id = "", isFrom = "", child_cat_id = "";
    LinearLayout ln_no_video, ln_no_internet, ln_top;
    TextView tv_cat_title;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_gharsabha_activity);
        // init must run after setContentView, because every findViewById in it needs the inflated
        // layout.
        init();
    }

    private void init() {
        cc = new CommanClass(this);
        // The Android ID is the device's fallback user id, sent as userId whenever no user_id is
        // stored.
        device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        token = cc.loadPrefString("token");
        isFrom = getIntent().getStringExtra("isFrom");
        // The exact value "notification" picks the single-item path, which uses parent_cat_id and
        // child_cat_id. Any other value reads title, cat_id and notification_id instead.
        if (isFrom.equals("notification")) {
            cat_title = "Garbhsabha";
            cat_id = getIntent().getStringExtra("parent_cat_id");
            child_cat_id = getIntent().getStringExtra("child_cat_id");
        } else {
            cat_title = getIntent().getStringExtra("title");
            cat_id = getIntent().getStringExtra("cat_id");
            notification_id = getIntent().getStringExtra("notification_id");
        }

        progress = findViewById(R.id.progress);
        tv_cat_title = findViewById(R.id.tv_cat_title);
        tv_cat_title.setText(cat_title);
        // Receives local broadcasts with the action "custom-event-video". The matching unregister
        // call in onDestroy keeps LocalBroadcastManager from holding this activity after it
        // closes.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-video"));
        iv_back = findViewById(R.id.iv_back);
        ln_no_video = findViewById(R.id.ln_no_video);
        ln_top = findViewById(R.id.ln_top);
        ln_no_internet = findViewById(R.id.ln_no_internet);
        rc_video = findViewById(R.id.rc_video);
        rc_video.setLayoutManager(new LinearLayoutManager(this));

        // When offline, nothing is requested at all: the no-internet layout is shown and the top
        // bar is hidden, so the list area stays empty.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
            ln_top.setVisibility(View.INVISIBLE);
        } else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            if (isFrom.equals("notification")) {
                getVideoDataWSFromNot(cat_id, child_cat_id);
            } else {
                getVideoDataWS();
            }
            // Sent on both paths once the device is online, right after the list request. The two
            // requests run independently, and neither waits for the other.
            readNot();
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the slide animation before onBackPressed, which sets it again after
                // finishing.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                onBackPressed();
            }
        });
    }

    /**
     * Fetches every entry of cat_id and always installs an adapter, even when the list is empty.
     * The spinner is started here and is stopped on every way out: success, non-1 status, JSON
     * failure and network error.
     */
    private void getVideoDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        // Volley calls getParams and getHeaders when it builds the request. It delivers the
        // response and error listeners on the main thread, so they can change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getgharsabha,
                response -> {
                    Log.e("response:gharsabha data", response);
                    // A new list is made for each response, so a repeated call never adds to
                    // earlier results.
                    videoList = new ArrayList<VideoData>();
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any status other than "1" is treated as "no videos" with no toast. Only
                        // a parse failure or a network error shows ws_error.
                        if (object.getString("status").equals("1")) {
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            // image_url is a prefix joined to each file name. For example, prefix
                            // "X/" and guj_image "a.jpg" give a video_img of "X/a.jpg".
                            image_url = object.getString("image_url");
                            JSONObject objData = object.getJSONObject("data");
                            JSONArray array = objData.getJSONArray("gharsabha");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VideoData data = new VideoData();
                                // The stored language code picks the field family: "en" gives
                                // eng_*, "gu" gives guj_*, "hi" gives hindi_*. The id, type and
                                // feedback_form fields are the same in all three.
                                if (cc.loadPrefString_2("lan").equals("en")) {
                                    data.setVideo_title(jsonObject.getString("eng_title"));
                                    data.setVideo_id(jsonObject.getString("id"));
                                    data.setVideo_link(jsonObject.getString("eng_url"));
                                    data.setVideo_img(image_url + jsonObject.getString("eng_image"));
                                    data.setType(jsonObject.getString("type"));
                                    data.setFeedback_form(jsonObject.getString("feedback_form"));
                                } else if (cc.loadPrefString_2("lan").equals("gu")) {
                                    data.setVideo_title(jsonObject.getString("guj_title"));
                                    data.setVideo_id(jsonObject.getString("id"));
                                    data.setVideo_link(jsonObject.getString("guj_url"));
                                    data.setVideo_img(image_url + jsonObject.getString("guj_image"));
                                    data.setType(jsonObject.getString("type"));
                                    data.setFeedback_form(jsonObject.getString("feedback_form"));
                                } else if (cc.loadPrefString_2("lan").equals("hi")) {
                                    data.setVideo_title(jsonObject.getString("hindi_title"));
                                    data.setVideo_id(jsonObject.getString("id"));
                                    data.setVideo_link(jsonObject.getString("hindi_url"));
                                    data.setVideo_img(image_url + jsonObject.getString("hindi_image"));
                                    data.setType(jsonObject.getString("type"));
                                    data.setFeedback_form(jsonObject.getString("feedback_form"));
                                }
                                // This add sits outside the language branches. If "lan" holds any
                                // other code, a VideoData with no fields set is still added, so
                                // the row count always equals the array length.
                                videoList.add(data);
                            }
                            // An empty "gharsabha" array shows ln_no_video. The adapter below is
                            // still set, with zero rows.
                            if (videoList.size() == 0) {
                                rc_video.setVisibility(View.INVISIBLE);
                                ln_no_video.setVisibility(View.VISIBLE);
                            } else {
                                rc_video.setVisibility(View.VISIBLE);
                                ln_no_video.setVisibility(View.INVISIBLE);
                            }
                            // getApplicationContext is passed rather than the activity, so the
                            // adapter does not keep this activity alive through its context.
                            vAdapter = new PGarbhsabhaAdapter(videoList, R.layout.rc_gharsabha_item, getApplicationContext());
                            rc_video.setAdapter(vAdapter);
                        } else {
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            rc_video.setVisibility(View.INVISIBLE);
                            ln_no_video.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException jsonException) {
                        // On a parse error the views are left as they were and only a toast
                        // reports it. The new empty videoList is never shown.
                        jsonException.printStackTrace();
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        Toasty.error(PGarbhsabhaActivity.this, getString(R.string.ws_error)).show();
                    }
                },
                error -> {
                    // Network and HTTP errors land here. No retry is scheduled beyond what the
                    // retry policy below allows.
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(PGarbhsabhaActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // A stored user_id that is empty falls back to device_id, so the server always
                // gets a userId.
                if (cc.loadPrefString("user_id").equals("") || cc.loadPrefString("user_id") == "" || cc.loadPrefString("user_id") == null) {
                    prams.put("userId", device_id);
                } else {
                    prams.put("userId", cc.loadPrefString("user_id"));
                }
                // cat_id comes from the "cat_id" extra on this path.
                prams.put("category_id", cat_id);
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // With no token, the Authorization header is still sent, but with an empty value
                // instead of a Bearer value.
                if (token.equals("") || token == "" || token == null) {
                    headers.put("Authorization", "");
                } else {
                    headers.put("Authorization", ("Bearer " + token));
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // The retry policy uses an initial timeout of 0 ms with the default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // "Temp" is the tag these requests are queued under. All three requests in this class use
        // the same tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Same request as getVideoDataWS, but it keeps only the entry with id item_id. The adapter
     * is set only when a match is found.
     */
    private void getVideoDataWSFromNot(String category_id, String item_id) {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        // Same endpoint, body and headers as getVideoDataWS, except that category_id comes from
        // the parameter, which is the notification's parent_cat_id.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getgharsabha,
                response -> {
                    Log.e("response:gharsabha data", response);
                    videoList = new ArrayList<VideoData>();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            // The prefix is read before the loop, so each kept entry's image path
                            // is complete before it is added.
                            image_url = object.getString("image_url");
                            JSONObject objData = object.getJSONObject("data");
                            JSONArray array = objData.getJSONArray("gharsabha");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VideoData data = new VideoData();
                                // Only the entry whose id equals item_id (the child_cat_id from
                                // the notification) is kept. Every other entry in the category is
                                // dropped, so the list holds at most the matching entries.
                                if (jsonObject.getString("id").equals(item_id)) {
                                    // Here the add is inside each language branch. An entry with a
                                    // matching id but an unknown "lan" code is skipped, which can
                                    // leave the list empty.
                                    if (cc.loadPrefString_2("lan").equals("en")) {
                                        data.setVideo_title(jsonObject.getString("eng_title"));
                                        data.setVideo_id(jsonObject.getString("id"));
                                        data.setVideo_link(jsonObject.getString("eng_url"));
                                        data.setVideo_img(image_url + jsonObject.getString("eng_image"));
                                        data.setType(jsonObject.getString("type"));
                                        data.setFeedback_form(jsonObject.getString("feedback_form"));
                                        videoList.add(data);
                                    } else if (cc.loadPrefString_2("lan").equals("gu")) {
                                        data.setVideo_title(jsonObject.getString("guj_title"));
                                        data.setVideo_id(jsonObject.getString("id"));
                                        data.setVideo_link(jsonObject.getString("guj_url"));
                                        data.setVideo_img(image_url + jsonObject.getString("guj_image"));
                                        data.setType(jsonObject.getString("type"));
                                        data.setFeedback_form(jsonObject.getString("feedback_form"));
                                        videoList.add(data);
                                    } else if (cc.loadPrefString_2("lan").equals("hi")) {
                                        data.setVideo_title(jsonObject.getString("hindi_title"));
                                        data.setVideo_id(jsonObject.getString("id"));
                                        data.setVideo_link(jsonObject.getString("hindi_url"));
                                        data.setVideo_img(image_url + jsonObject.getString("hindi_image"));
                                        data.setType(jsonObject.getString("type"));
                                        data.setFeedback_form(jsonObject.getString("feedback_form"));
                                        videoList.add(data);
                                    }
                                }
                            }
                            // No match, or an empty array, shows ln_no_video and leaves whatever
                            // adapter rc_video already had.
                            if (videoList.size() == 0) {
                                rc_video.setVisibility(View.INVISIBLE);
                                ln_no_video.setVisibility(View.VISIBLE);
                            } else {
                                rc_video.setVisibility(View.VISIBLE);
                                ln_no_video.setVisibility(View.INVISIBLE);
                                vAdapter = new PGarbhsabhaAdapter(videoList, R.layout.rc_gharsabha_item, getApplicationContext());
                                rc_video.setAdapter(vAdapter);
                            }
                        } else {
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            rc_video.setVisibility(View.INVISIBLE);
                            ln_no_video.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException jsonException) {
                        // Handled the same way as the category-wide request: the spinner stops, a
                        // toast appears, and the views stay unchanged.
                        jsonException.printStackTrace();
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        Toasty.error(PGarbhsabhaActivity.this, getString(R.string.ws_error)).show();
                    }
                },
                error -> {
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(PGarbhsabhaActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                if (cc.loadPrefString("user_id").equals("") || cc.loadPrefString("user_id") == "" || cc.loadPrefString("user_id") == null) {
                    prams.put("userId", device_id);
                } else {
                    prams.put("userId", cc.loadPrefString("user_id"));
                }
                // Uses the method parameter, not the cat_id field, though on this path both hold
                // parent_cat_id.
                prams.put("category_id", category_id);
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (token.equals("") || token == "" || token == null) {
                    headers.put("Authorization", "");
                } else {
                    headers.put("Authorization", ("Bearer " + token));
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Marks the notification as read on the server, with module_name "category". The reply is
     * logged and parsed, but nothing on screen depends on it, and network errors are ignored.
     */
    private void readNot() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.readnotification,
                response -> {
                    Log.e("response:read data", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {

                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // Unlike the list requests, this sends the stored user_id as is, with no device_id
                // fallback.
                prams.put("userId", cc.loadPrefString("user_id"));
                // On the notification path this is the initial empty string, because only the
                // other path reads the "notification_id" extra.
                prams.put("notification_id", notification_id);
                prams.put("module_name", "category");
                Log.e("@RequestNot", prams.toString());
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Always sends a Bearer value, even when token is empty.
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

    /**
     * Field initializers run while the activity is being constructed, before onCreate. So
     * VideoDownloader gets this activity before any view exists, and only its receiver is kept.
     */
    private BroadcastReceiver mMessageReceiver = new VideoDownloader(this).mMessageReceiver;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation applies to the finish that super
        // starts.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // The receiver is unregistered before super.onDestroy, so no broadcast reaches it while
        // the activity tears down.
        super.onDestroy();
    }
}
