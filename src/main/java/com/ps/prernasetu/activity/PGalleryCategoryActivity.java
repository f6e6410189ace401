/*
 * Shows a grid of gallery categories fetched from the server, labelled in the language stored
 * under "lan", and reports visits and notification state back to the server. onCreate binds the
 * views and reads the intent extras and the stored token. Each onResume checks connectivity and,
 * when online, posts the category request and a screen-tracking request through the shared
 * AppController queue. The category response fills catList for the grid adapter and counts entries
 * whose is_read is "0" in catListReadCount; when that count is zero, readNot posts the
 * notification id and module taken from the intent. The token field, read once in init, supplies
 * the bearer header for all three requests.
 */
package com.ps.prernasetu.activity;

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
import com.ps.prernasetu.adapter.PGalleryCategoryAdapter;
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

public class PGalleryCategoryActivity extends BaseActivity {

    /**
     * The "" defaults for notification_id and module are replaced in init by getStringExtra, which
     * gives null when the intent lacks that extra; readNot then sends whatever value they hold.
     */
    String head, cat_id = "", token, notification_id = "", module = "";
    TextView tv_head;
    ImageView iv_back;
    CommanClass cc;
    GridView grid_video_cat;
    /**
     * Holds one entry per category from the latest successful response; it is rebuilt on every
     * response, so it never keeps items from an earlier load.
     */
    ArrayList<PVideoCategoryData> catList;
    /**
     * Holds one placeholder per unread category. Only its size is read, to decide whether readNot
     * runs.
     */
    ArrayList<PVideoCategoryData> catListReadCount;
    PGalleryCategoryAdapter gCatAdapter;
    ProgressBar progress;
    LinearLayout ln_no_video, ln_no_internet, ln_top;
    /**
     * device_id is the ANDROID_ID and stands in for userId when no user_id is stored.
     * image_base_url is the prefix from the response that is put in front of every image_name.
     */
    String device_id, image_base_url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_video_category_activity);
        // init runs in onCreate, before onResume, so cc, the views and token already exist when
        // onResume starts the requests.
        init();
    }

    private void init() {
        cc = new CommanClass(PGalleryCategoryActivity.this);
        device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        head = getIntent().getStringExtra("head");
        // The token is read only here and is not reloaded in onResume. Every later request in this
        // activity uses this value, even if the stored token changes while the screen is open.
        token = cc.loadPrefString("token");
        notification_id = getIntent().getStringExtra("notification_id");
        module = getIntent().getStringExtra("module");
        tv_head = (TextView) findViewById(R.id.tv_head);
        progress = (ProgressBar) findViewById(R.id.progress);
        grid_video_cat = (GridView) findViewById(R.id.grid_video_cat);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ln_top = (LinearLayout) findViewById(R.id.ln_top);
        ln_no_internet = (LinearLayout) findViewById(R.id.ln_no_internet);
        tv_head.setText(head);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Posts the device id with the fixed module name "gallery" to the tracking service. The
     * response is only logged and parsed, and the error listener does nothing, so a failed
     * tracking call never affects the screen. The parameter shadows the device_id field.
     */
    private void trackingWS(final String device_id) {
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.trakingscreen,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response:track data", response);

                        try {
                            JSONObject jobj = new JSONObject(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", device_id);
                params.put("module_name", "gallery");
                Log.e("@RequestNot", params.toString());
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                Log.i("request header", params.keySet().toString());
                return params;
            }

        };
        // The arguments are the initial timeout (0 ms), then Volley's default retry count and
        // backoff multiplier. The same policy is used by all three requests in this activity.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    /**
     * Called only from the category response, when no category is unread. It sends the stored
     * user_id together with the notification_id and module that came with the intent. The response
     * is only logged, so the outcome is not shown to the user.
     */
    private void readNot() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.readnotification,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response:read data", response);

                        try {
                            JSONObject jobj = new JSONObject(response);

                            if (jobj.getString("status").equals("1")) {

                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                Log.i("request header", params.keySet().toString());
                return params;
            }

        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    /**
     * Shows the spinner before the request is queued. The success path, the non-"1" status path,
     * the JSONException path and the network error listener each stop the spinner and hide it
     * again.
     */
    private void getGalleryCatDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.graphicscategory,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:videocat data", response);
                        // The lists are recreated here rather than in init. Because onResume calls
                        // this method again each time the screen returns, the grid is rebuilt
                        // rather than appended to, so items are not duplicated.
                        catList = new ArrayList<>();
                        catListReadCount = new ArrayList<>();
                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Only status "1" fills the grid; any other status just stops the
                            // spinner and leaves the grid as it was. A JSONException stops the
                            // spinner in the catch below and shows the error toast.
                            if (jobj.getString("status").equals("1")) {
                                // image_url is read once before the loop. Each image path is this
                                // prefix joined to image_name; for example "img/" plus "a.png"
                                // gives "img/a.png".
                                image_base_url = jobj.getString("image_url");
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                                // A missing "data" or "graphicsCategory" key throws JSONException,
                                // which leads to the error toast in the catch. By that point the
                                // spinner has already been stopped.
                                JSONArray jarr = jobj.getJSONObject("data").getJSONArray("graphicsCategory");

                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jsonData = jarr.getJSONObject(i);
                                    PVideoCategoryData data = new PVideoCategoryData();
                                    PVideoCategoryData data1 = new PVideoCategoryData();
                                    // The title field is picked per item from the "lan"
                                    // preference: eng_name for "en", guj_name for "gu", hindi_name
                                    // for "hi". For any other value, data is added to catList with
                                    // no fields set, and nothing goes into catListReadCount, so
                                    // readNot would run.
                                    if (cc.loadPrefString_2("lan").equals("en")) {
                                        data.setId(jsonData.getString("id"));
                                        data.setCategory_title(jsonData.getString("eng_name"));
                                        data.setCat_image(image_base_url + jsonData.getString("image_name"));
                                        data.setIs_read(jsonData.getString("is_read"));
                                        data.setNoti_id(jsonData.getString("noti_id"));

                                        // data1 stores only is_read, because only the number of
                                        // unread items matters. For example, 5 categories with two
                                        // marked "0" give a size of 2, so readNot is skipped.
                                        if (jsonData.getString("is_read").equals("0")) {
                                            data1.setIs_read(jsonData.getString("is_read"));
                                            catListReadCount.add(data1);
                                        }
                                    } else if (cc.loadPrefString_2("lan").equals("gu")) {
                                        data.setId(jsonData.getString("id"));
                                        data.setCategory_title(jsonData.getString("guj_name"));
                                        data.setCat_image(image_base_url + jsonData.getString("image_name"));
                                        data.setIs_read(jsonData.getString("is_read"));
                                        data.setNoti_id(jsonData.getString("noti_id"));

                                        if (jsonData.getString("is_read").equals("0")) {
                                            data1.setIs_read(jsonData.getString("is_read"));
                                            catListReadCount.add(data1);
                                        }
                                    } else if (cc.loadPrefString_2("lan").equals("hi")) {
                                        data.setId(jsonData.getString("id"));
                                        data.setCategory_title(jsonData.getString("hindi_name"));
                                        data.setCat_image(image_base_url + jsonData.getString("image_name"));
                                        data.setIs_read(jsonData.getString("is_read"));
                                        data.setNoti_id(jsonData.getString("noti_id"));

                                        if (jsonData.getString("is_read").equals("0")) {
                                            data1.setIs_read(jsonData.getString("is_read"));
                                            catListReadCount.add(data1);
                                        }
                                    }

                                    catList.add(data);
                                }
                                // No unread category left: mark the notification as read
                                if (catListReadCount.size() == 0) {

                                    Log.e("@@CatCount", "Read");
                                    readNot();
                                } else {
                                    Log.e("@@CatCount", "Not Read");
                                }
                                // A new adapter is built on each successful response. It uses the
                                // application context rather than the activity.
                                gCatAdapter = new PGalleryCategoryAdapter(getApplicationContext(), catList);
                                grid_video_cat.setAdapter(gCatAdapter);
                            } else {
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            Toasty.error(PGalleryCategoryActivity.this, getString(R.string.ws_error)).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                doubleBounce.stop();
                progress.setVisibility(View.GONE);
                Toasty.error(PGalleryCategoryActivity.this, getString(R.string.ws_error)).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // When no user id is stored, the device's ANDROID_ID is sent as userId, so a user
                // who has not logged in still gets the category list.
                if (cc.loadPrefString("user_id").equals("") || cc.loadPrefString("user_id") == "" || cc.loadPrefString("user_id") == null) {
                    params.put("userId", device_id);
                } else {
                    params.put("userId", cc.loadPrefString("user_id"));
                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // With an empty token, the Authorization header is sent empty instead of as
                // "Bearer " followed by nothing.
                if (token.equals("") || token == "" || token == null) {
                    params.put("Authorization", "");
                } else {
                    params.put("Authorization", "Bearer " + token);
                }

                Log.i("request header", params.keySet().toString());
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
        // Offline, the no-internet panel is shown and the content is hidden with INVISIBLE, which
        // keeps its layout space. Because this runs in onResume, the check and both requests
        // repeat every time the user comes back to this screen.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
            ln_top.setVisibility(View.INVISIBLE);
        } else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            if (!cc.isConnectingToInternet()) {
                cc.showToast(getString(R.string.no_internet));
            } else {
                getGalleryCatDataWS();
                // This local variable shadows the field but reads the same ANDROID_ID value, which
                // is passed straight to trackingWS.
                String device_id = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                trackingWS(device_id);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must run after super.onBackPressed has finished the activity, so that the slide-out
        // animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
