/*
 * Shows a list of articles fetched from a web service, using the title, link and image for the
 * language saved in preferences. On creation, init reads the saved token, the device id and the
 * intent extras, and binds the views. If there is a connection it sends three Volley POST
 * requests: getEnlighteningDataWS fills the RecyclerView, readNot reports the notification as
 * read, and trackingWS logs the screen visit under the module "article". Without a connection it
 * shows only the no-internet panel. All three requests read the shared token field for their
 * Bearer header and go on the app-wide queue with the tag "Temp", and no code depends on the order
 * their responses arrive in.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.ps.prernasetu.adapter.PEnlighteningEssayAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PEnlighteningEssayActivity extends BaseActivity {


    ImageView iv_back;
    TextView tv_cat_title;
    /**
     * notification_id and module start as empty strings, but init replaces them with
     * getStringExtra, which returns null when the intent lacks that extra.
     */
    String cat_title,cat_id,device_id,token,notification_id="",module="";
    CommanClass cc;
    /**
     * Rebuilt from scratch in each successful article response, so a repeated call replaces the
     * list rather than appending to it.
     */
    ArrayList<VideoData> videoList;
    RecyclerView rc_video;
    PEnlighteningEssayAdapter vAdapter;
    ProgressBar progress;
    LinearLayout ln_top,ln_no_video;
    /**
     * Base address from the article response; it is placed in front of each per-language image
     * name to form the full image address.
     */
    String image_url;
    LinearLayout ln_no_internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up in init, or findViewById returns null
        // and the later setText or setVisibility calls throw.
        setContentView(R.layout.p_gharsabha_activity);
        init();
    }

    private void init() {

        cc=new CommanClass(PEnlighteningEssayActivity.this);
        // The same ANDROID_ID is read again when the tracking request is started, so the tracking
        // call and this field carry one device value.
        device_id= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        token=cc.loadPrefString("token");
        cat_title=getIntent().getStringExtra("head");
        notification_id=getIntent().getStringExtra("notification_id");
        module=getIntent().getStringExtra("module");
        progress=(ProgressBar)findViewById(R.id.progress);
        tv_cat_title=(TextView)findViewById(R.id.tv_cat_title);
        tv_cat_title.setText(cat_title);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        ln_no_video=(LinearLayout) findViewById(R.id.ln_no_video);
        ln_top=(LinearLayout) findViewById(R.id.ln_top);
        ln_no_internet=(LinearLayout) findViewById(R.id.ln_no_internet);
        rc_video=(RecyclerView) findViewById(R.id.rc_video);
        rc_video.setLayoutManager(new LinearLayoutManager(PEnlighteningEssayActivity.this));

        // Offline, no request is sent and nothing in this class retries once a connection returns,
        // so the screen stays on the no-internet panel until it is reopened.
        if (!cc.isConnectingToInternet()){
            ln_no_internet.setVisibility(View.VISIBLE);
            ln_top.setVisibility(View.INVISIBLE);
        }else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            getEnlighteningDataWS();
            readNot();
            trackingWS(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }



        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is set here and again in onBackPressed, so the slide animation is
                // applied whichever way the user leaves.
                PEnlighteningEssayActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                onBackPressed();
            }
        });

    }
    private void trackingWS(String device_id) {
        // Sends a fire-and-forget visit record; the response is only logged and parsed, and errors
        // are ignored, so a failed call leaves the screen unaffected.
        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.trakingscreen, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response:track data", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", device_id);
                params.put("module_name", "article");
                Log.e("@RequestNot", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+token);

                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // A zero initial timeout, one retry and a backoff multiplier of 1, unlike the article
        // request, which uses Volley's default timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }

    /**
     * Reports the notification that opened this screen as read, sending the user id from
     * preferences plus the notification id and module from the intent. The response is parsed only
     * for its status, and nothing on screen changes either way.
     */
    private void readNot() {
        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.readnotification, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response:read data", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status;
                    status = jsonObject.getString("status");
                    if (status.equals("1")) {


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + token);

                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }




    private void getEnlighteningDataWS() {

        // The spinner drawable is created on every call and captured by both callbacks, so the
        // success, failure, parse-error and network-error paths can each stop it and hide the
        // progress bar.
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);


        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.getarticle, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("getarticle data", response);
                // The list is created before parsing, so if JSON parsing fails partway, entries
                // parsed earlier stay in this list but never reach the adapter.
                videoList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only status "1" fills the list; any other status hides the list and shows
                    // the no-video panel without an error toast.
                    if (status.equals("1")) {
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        image_url=jsonObject.getString("image_url");
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray article=data.getJSONArray("article");
                        for (int i = 0; i < article.length(); i++) {
                            JSONObject jobj = article.getJSONObject(i);
                            VideoData vd=new VideoData();

                            // The language preference picks the field set: "en" reads eng_*, "gu"
                            // reads guj_* and "hi" reads hindi_*. For example, with "gu",
                            // image_url "base/" and guj_image "a.jpg", the image becomes
                            // "base/a.jpg". Any other value adds a VideoData with no fields set.
                            if (cc.loadPrefString_2("lan").equals("en")){
                                vd.setVideo_title(jobj.getString("eng_title"));
                                vd.setVideo_id(jobj.getString("id"));
                                vd.setVideo_link(jobj.getString("eng_url"));
                                vd.setVideo_img(image_url+jobj.getString("eng_image"));
                            }else if (cc.loadPrefString_2("lan").equals("gu")){
                                vd.setVideo_title(jobj.getString("guj_title"));
                                vd.setVideo_id(jobj.getString("id"));
                                vd.setVideo_link(jobj.getString("guj_url"));
                                vd.setVideo_img(image_url+jobj.getString("guj_image"));
                            }else if (cc.loadPrefString_2("lan").equals("hi")){
                                vd.setVideo_title(jobj.getString("hindi_title"));
                                vd.setVideo_id(jobj.getString("id"));
                                vd.setVideo_link(jobj.getString("hindi_url"));
                                vd.setVideo_img(image_url+jobj.getString("hindi_image"));
                            }

                            videoList.add(vd);
                        }
                        // An empty article array swaps the list for the no-video panel, but the
                        // adapter below is still attached with the empty list.
                        if (videoList.size() == 0) {
                            rc_video.setVisibility(View.INVISIBLE);
                            ln_no_video.setVisibility(View.VISIBLE);
                        } else {
                            rc_video.setVisibility(View.VISIBLE);
                            ln_no_video.setVisibility(View.INVISIBLE);
                        }

                        // The adapter gets the application context, not the activity context.
                        vAdapter = new PEnlighteningEssayAdapter(videoList,R.layout.rc_gharsabha_item, getApplicationContext());
                        rc_video.setAdapter(vAdapter);
                    } else {
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        rc_video.setVisibility(View.INVISIBLE);
                        ln_no_video.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body hides the spinner and shows the generic
                    // error toast; the visibility of the list and the empty panel is left as it
                    // was.
                    e.printStackTrace();
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(PEnlighteningEssayActivity.this, getString(R.string.ws_error)).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors take the same path as a parse error: the spinner stops
                // and the generic error toast appears.
                doubleBounce.stop();
                progress.setVisibility(View.GONE);
                Toasty.error(PEnlighteningEssayActivity.this, getString(R.string.ws_error)).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the stored user id when it is non-empty and an empty string otherwise, so
                // the request always carries the userId key.
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {
                    params.put("userId", cc.loadPrefString("user_id"));
                } else {
                    params.put("userId", "");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // With an empty token the Authorization header is sent as an empty string instead
                // of "Bearer ".
                if (!token.equals("") && token != "" && token != null) {
                    headers.put("Authorization", "Bearer " + token);
                } else {
                    headers.put("Authorization", "");
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // One retry at Volley's default timeout, so this request can be sent at most twice.
        sr.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1f));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }


    @Override
    public void onBackPressed() {
        // The transition is applied after super.onBackPressed starts finishing the activity, so
        // the exit uses the slide animation instead of the default one.
        super.onBackPressed();
        PEnlighteningEssayActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
