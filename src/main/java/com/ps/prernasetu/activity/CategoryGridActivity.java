/*
 * Base of the category-grid screens. A subclass supplies the endpoint, the JSON key of the list
 * and the grid adapter, and this class does the rest. onCreate reads the intent and binds the
 * views. Every onResume with a connection POSTs for the categories, rebuilds the list in the
 * chosen language and then calls onReload. When a parsed reply has no unread entry, readNot tells
 * the server that the opening notification is read, using the user id, token, notification id and
 * module kept in fields shared by both requests.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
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
 * A grid of a module's categories (the video and garbhsabha modules), titled in the app's chosen
 * language, that marks the opening notification read once no category is unread.
 */
public abstract class CategoryGridActivity extends BaseActivity {

    /**
     * notification_id and module start empty and stay empty on the notification path. On the
     * dashboard path they take the intent extras, which are null when an extra is absent.
     */
    String head, token, notification_id = "", module = "", isFrom = "";
    TextView tv_head;
    ImageView iv_back;
    CommanClass cc;
    GridView grid_video_cat;
    ArrayList<PVideoCategoryData> catList;
    ProgressBar progress;
    LinearLayout ln_no_internet, ln_top;
    /**
     * device_id replaces the user id when none is stored. image_base_url is prefixed to every
     * image_name of the last successful reply.
     */
    String device_id, image_base_url;

    /** The endpoint of the module's categories. */
    protected abstract String categoryUrl();

    /** The key of the category list under data in its reply. */
    protected abstract String categoryKey();

    /**
     * Builds the grid's adapter from the freshly parsed list. It is called once per reply with
     * status "1" that parses completely.
     */
    protected abstract BaseAdapter categoryAdapter(ArrayList<PVideoCategoryData> catList);

    /** Called on each resume with a connection, after the categories are asked for. */
    protected void onReload() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_video_category_activity);
        init();
    }

    private void init() {
        cc = new CommanClass(this);
        // ANDROID_ID is read once here and is sent only when no user id is stored.
        device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The token is read only at creation. A token saved later is not used until the activity
        // is created again.
        token = cc.loadPrefString("token");
        // A notification gives the title as head_title; the dashboard (DashAdapterSix) gives head,
        // and the notification id and module that readNot marks read.
        isFrom = getIntent().getStringExtra("isFrom");
        if ("notification".equals(isFrom)) {
            head = getIntent().getStringExtra("head_title");
        } else {
            head = getIntent().getStringExtra("head");
            notification_id = getIntent().getStringExtra("notification_id");
            module = getIntent().getStringExtra("module");
        }
        tv_head = (TextView) findViewById(R.id.tv_head);
        progress = (ProgressBar) findViewById(R.id.progress);
        grid_video_cat = (GridView) findViewById(R.id.grid_video_cat);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ln_top = (LinearLayout) findViewById(R.id.ln_top);
        ln_no_internet = (LinearLayout) findViewById(R.id.ln_no_internet);
        // If the extra read on the chosen path is missing, head is null and the title shows no
        // text.
        tv_head.setText(head);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Marks the notification that opened this screen as read for the stored user. The reply is
     * only logged.
     */
    private void readNot() {
        // Unlike the category request, this one always sends "Bearer " plus the token, even when
        // the token is empty.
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
     * Shows a fresh spinner and POSTs for the module's categories. On status "1" it replaces
     * catList and the grid adapter. On a network error it hides the spinner and shows a toast.
     */
    private void getCatDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest strRequest = new StringRequest(Request.Method.POST, categoryUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:category data", response);
                        // The spinner is stopped before parsing, so a malformed reply still clears
                        // it.
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        // The list is rebuilt on every response, so a reload from onResume
                        // replaces the earlier rows.
                        catList = new ArrayList<>();
                        // The count starts at zero on every reply, so it reflects only the current
                        // list.
                        int unread = 0;
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only status "1" fills the grid; any other status leaves it as it was.
                            if (jobj.getString("status").equals("1")) {
                                image_base_url = jobj.getString("image_url");
                                // The "lan" preference picks the name field: eng_, guj_ or hindi_.
                                String lan = cc.loadPrefString_2("lan");
                                // For example, lan "hi" reads hindi_name and "gu" reads guj_name.
                                // Any other value, "en" included, reads eng_name.
                                String prefix = lan.equals("gu") ? "guj_" : lan.equals("hi") ? "hindi_" : "eng_";
                                // If any entry lacks a field, a JSONException abandons the whole
                                // reply. catList is then a new partial list, the grid keeps its
                                // old adapter and readNot is not sent.
                                JSONArray jarr = jobj.getJSONObject("data").getJSONArray(categoryKey());
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jsonData = jarr.getJSONObject(i);
                                    PVideoCategoryData data = new PVideoCategoryData();
                                    data.setId(jsonData.getString("id"));
                                    data.setCategory_title(jsonData.getString(prefix + "name"));
                                    // The strings are joined with no separator: "base/" and
                                    // "a.png" give "base/a.png".
                                    data.setCat_image(image_base_url + jsonData.getString("image_name"));
                                    data.setIs_read(jsonData.getString("is_read"));
                                    data.setNoti_id(jsonData.getString("noti_id"));
                                    // Only an is_read of exactly "0" counts as unread.
                                    if (data.getIs_read().equals("0")) {
                                        unread++;
                                    }
                                    catList.add(data);
                                }
                                // No unread category left: mark the notification as read
                                if (unread == 0) {
                                    Log.e("@@CatCount", "Read");
                                    readNot();
                                } else {
                                    Log.e("@@CatCount", "Not Read");
                                }
                                // The adapter is set after the loop, so it always receives the
                                // complete list.
                                grid_video_cat.setAdapter(categoryAdapter(catList));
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
                // Nothing else changes on error, so the grid keeps whatever the last successful
                // reply set.
                Toasty.error(CategoryGridActivity.this, getString(R.string.ws_error)).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Without a stored user id the device's ANDROID_ID is sent as userId.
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
                // Without a token the Authorization header is sent empty.
                if (token.equals("")) {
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
        // With no connection the content is hidden, the no-internet panel shown and nothing sent.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, keeps the hidden content's space in the layout.
            ln_top.setVisibility(View.INVISIBLE);
        } else {
            ln_no_internet.setVisibility(View.INVISIBLE);
            ln_top.setVisibility(View.VISIBLE);
            // Every resume reloads the categories (a category read meanwhile loses its badge) and
            // checks the unread count again.
            getCatDataWS();
            // onReload runs right after the request is queued, before any reply has arrived.
            onReload();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide is applied after the back handling, so the screen leaves to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
