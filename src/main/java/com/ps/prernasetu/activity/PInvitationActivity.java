/*
 * Builds the invitation screen from three parts: an events slider and a videos fragment placed in
 * their containers, and a list of invitation images fetched here from getinvitation for the user's
 * stored place. Images and videos come back in one reply list, and this screen keeps only the
 * entries that carry an image name. It also registers, for as long as the activity lives, the
 * receiver that saves the videos the fragment asks to download. When opened from the home
 * dashboard it posts readnotification so that notification is marked read.
 */
package com.ps.prernasetu.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.ps.prernasetu.adapter.InvitationImageAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.comman.VideoDownloader;
import com.ps.prernasetu.fragment.PInvitationVideoFragment;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invitation module: the events slider, the invitation videos (whose downloads this screen
 * saves) and the invitation images, all from getinvitation for the logged-in user's place.
 */
public class PInvitationActivity extends BaseActivity {

    ImageView iv_back;
    TextView tv_head;
    RecyclerView rc_image;
    LinearLayout ln_no_image;
    ProgressBar progress;
    CommanClass cc;
    ArrayList<VideoData> imageList;
    /**
     * isFrom, notification_id and module start empty but are overwritten from the intent in
     * onCreate, where a missing extra gives null.
     */
    String head, token, image_url, isFrom = "", notification_id = "", module = "";

    /**
     * Built in the field initializer from a VideoDownloader on this activity, registered in
     * onCreate and unregistered in onDestroy, so it only hears download requests while the screen
     * exists.
     */
    private BroadcastReceiver mMessageReceiver = new VideoDownloader(this).mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_invitation_activity);
        cc = new CommanClass(this);
        token = cc.loadPrefString("token");
        // The equals checks below put the constant first, so a missing isFrom (null) simply falls
        // to the else branch.
        isFrom = getIntent().getStringExtra("isFrom");
        if ("notification".equals(isFrom)) {
            // A notification launch reads its title from head_title, and notification_id and
            // module keep their empty defaults; readNot never sends those defaults because it runs
            // only for isFrom "Home", which takes the else branch.
            head = getIntent().getStringExtra("head_title");
        } else {
            head = getIntent().getStringExtra("head");
            notification_id = getIntent().getStringExtra("notification_id");
            module = getIntent().getStringExtra("module");
        }

        iv_back = findViewById(R.id.iv_back);
        tv_head = findViewById(R.id.tv_head);
        rc_image = findViewById(R.id.rc_image);
        ln_no_image = findViewById(R.id.ln_no_image);
        progress = findViewById(R.id.progress);
        tv_head.setText(head);
        rc_image.setLayoutManager(new LinearLayoutManager(this));

        // The videos fragment's download buttons send "custom-event-video"; this screen saves them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-video"));

        // Only on first creation: after a recreation the fragment manager restores both fragments
        // itself, and adding them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_events, new NewEventsSlider())
                    .add(R.id.fl_videos, new PInvitationVideoFragment())
                    .commit();
        }

        // Offline, nothing is requested and readNot is skipped as well, so the notification is not
        // marked read on this visit.
        if (!cc.isConnectingToInternet()) {
            Toasty.error(this, getString(R.string.no_internet)).show();
        } else {
            getImageDataWS();
            if ("Home".equals(isFrom)) {
                readNot();
            }
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Requests the invitation data for the user's place, shows a spinner meanwhile, and fills
     * rc_image with the image entries or shows the no-image panel when there are none.
     */
    private void getImageDataWS() {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getinvitation,
                response -> {
                    Log.e("invitation images", response);
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    // A new list is made for each reply; a status other than "1" leaves it empty,
                    // which falls through to the no-image panel below.
                    imageList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {
                            image_url = object.getString("image_url");
                            JSONArray array = object.getJSONObject("data").getJSONArray("Invitation");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String image_name = jsonObject.getString("image_name");
                                // Only the items with an image are images; the others are videos.
                                if (!image_name.equals("") && !image_name.equals("null")) {
                                    VideoData data = new VideoData();
                                    data.setVideo_id(jsonObject.getString("id"));
                                    data.setVideo_title(jsonObject.getString("title"));
                                    // image_url from the reply is a prefix: with image_url "X/"
                                    // and image_name "a.jpg" the shown image is "X/a.jpg".
                                    data.setVideo_img(image_url + image_name);
                                    data.setVideo_link(jsonObject.getString("image_video_url"));
                                    data.setFeedback_form(jsonObject.getString("feedback_form"));
                                    imageList.add(data);
                                }
                            }
                        }
                        if (imageList.size() == 0) {
                            rc_image.setVisibility(View.INVISIBLE);
                            ln_no_image.setVisibility(View.VISIBLE);
                        } else {
                            rc_image.setVisibility(View.VISIBLE);
                            ln_no_image.setVisibility(View.GONE);
                            rc_image.setAdapter(new InvitationImageAdapter(imageList, R.layout.rc_invitation_image_item, PInvitationActivity.this));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                    // On a network or server error only a toast is shown, and the list views stay
                    // as they were.
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(PInvitationActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The place comes from the prefs that ProfileActivity writes after a successful
                // update; the village pref is sent under the name address.
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("country", cc.loadPrefString("country"));
                params.put("state", cc.loadPrefString("state"));
                params.put("city", cc.loadPrefString("city"));
                params.put("address", cc.loadPrefString("village"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // token is read once in onCreate, so a token changed elsewhere later is not seen
                // until this screen is opened again.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // Initial timeout of 0 with Volley's default retry count and backoff multiplier, the same
        // policy readNot uses.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Marks the dashboard notification of this module read for the stored user.
     */
    private void readNot() {
        // The reply is only logged and failures are dropped, so marking the notification read
        // never blocks or changes the screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.readnotification,
                response -> Log.e("response:read data", response),
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", cc.loadPrefString("user_id"));
                // notification_id and module come from the extras of the Home launch intent.
                params.put("notification_id", notification_id);
                params.put("module_name", module);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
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
        // Called after super so the slide animation replaces the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy to pair with the registration in onCreate; a
        // leftover registration would keep this activity reachable from LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
