/*
 * Collects a feedback type and message and POSTs them. Tapping the type field fetches the
 * categories and opens a dialog listing them. The adapter's pick comes back as a local broadcast
 * that sets feedback_id and the label and closes the dialog. Submit sends only when a type is
 * picked and the message is not blank, and a status "1" reply closes the screen. One spinner
 * drawable is shared by both requests through showProgress.
 */
package com.ps.prernasetu.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.FeedbackTypeAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.FeedbackData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a feedback message of a type picked in a popup (FeedbackTypeAdapter, "custom-event-name").
 */
public class FeedbackActivity extends BaseActivity {
    CommanClass cc;
    TextView tv_feedback_type;
    EditText et_message;
    ProgressBar progress;
    /**
     * Both requests share this drawable, so when two overlap, the first reply to arrive hides the
     * spinner.
     */
    FadingCircle doubleBounce;
    Dialog typeDialog;
    /**
     * feedback_id stays empty until a type is picked. Empty is what submit checks.
     */
    String token, feedback_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        cc = new CommanClass(this);
        token = cc.loadPrefString("token");
        tv_feedback_type = findViewById(R.id.tv_feedback_type);
        et_message = findViewById(R.id.et_message);
        progress = findViewById(R.id.progress);
        doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        // The receiver is registered in onCreate and unregistered in onDestroy, so picks are
        // handled for the activity's whole life.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTypeReceiver,
                new IntentFilter("custom-event-name"));
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> onBackPressed());
        tv_feedback_type.setOnClickListener(v -> getFeedbackTypeWS());
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The type is checked before the message. A message of only spaces trims to empty and
            // is rejected.
            if (feedback_id.equals("")) {
                Toasty.error(this, getString(R.string.select_feedback_type)).show();
            } else if (et_message.getText().toString().trim().isEmpty()) {
                Toasty.error(this, getString(R.string.enter_feedback)).show();
            } else {
                sendFeedbackWS();
            }
        });
    }

    private void showProgress(boolean show) {
        if (show) {
            doubleBounce.start();
        } else {
            doubleBounce.stop();
        }
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Each tap sends a new request and builds a new dialog. typeDialog then points at the newest
     * one, so a pick dismisses only that one.
     */
    private void getFeedbackTypeWS() {
        showProgress(true);
        // This request carries no parameters and no Authorization header.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getfeedbackcategory,
                response -> {
                    Log.e("response:feedback type", response);
                    showProgress(false);
                    ArrayList<FeedbackData> feedbackList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {
                            String lan = cc.loadPrefString_2("lan");
                            // The same language rule as the category grids applies: "gu" gives
                            // guj_name, "hi" gives hindi_name, and anything else gives eng_name.
                            String field = lan.equals("gu") ? "guj_name" : lan.equals("hi") ? "hindi_name" : "eng_name";
                            JSONArray array = object.getJSONObject("data").getJSONArray("feedbackCategory");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // A missing field stops the loop. The entries parsed before it
                                // stay in the list and are shown.
                                feedbackList.add(new FeedbackData(jsonObject.getString("id"), jsonObject.getString(field)));
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    // The dialog opens even when the status is not "1" or parsing failed, and then
                    // it lists nothing or only part of the categories.
                    typeDialog = new Dialog(FeedbackActivity.this);
                    typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    typeDialog.setContentView(R.layout.feedback_profile_popup);
                    RecyclerView rc_popup = typeDialog.findViewById(R.id.rc_popup);
                    rc_popup.setLayoutManager(new LinearLayoutManager(FeedbackActivity.this));
                    rc_popup.setAdapter(new FeedbackTypeAdapter(feedbackList, FeedbackActivity.this));
                    typeDialog.show();
                },
                error -> {
                    showProgress(false);
                    Toasty.error(FeedbackActivity.this, getString(R.string.ws_error)).show();
                });
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    private void sendFeedbackWS() {
        showProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.userfeedback,
                response -> {
                    Log.e("response:feedback", response);
                    showProgress(false);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Only status "1" closes the screen. Any other status shows the server's
                        // message and keeps the form as it is.
                        if (object.getString("status").equals("1")) {
                            Toasty.success(FeedbackActivity.this, object.getString("message")).show();
                            finish();
                        } else {
                            Toasty.error(FeedbackActivity.this, object.getString("message")).show();
                        }
                    } catch (JSONException jsonException) {
                        // A reply with no status or message is only printed. The spinner was
                        // already hidden above.
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                    showProgress(false);
                    Toasty.error(FeedbackActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                prams.put("userId", cc.loadPrefString("user_id"));
                prams.put("category_id", feedback_id);
                prams.put("message", et_message.getText().toString().trim());
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // With no token the header is sent with an empty value rather than left out.
                headers.put("Authorization", token.equals("") ? "" : "Bearer " + token);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    private BroadcastReceiver mTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras come from the broadcast. A missing feedback_id makes it null.
            feedback_id = intent.getStringExtra("feedback_id");
            tv_feedback_type.setText(intent.getStringExtra("feedback_name"));
            // typeDialog is null until the first type reply has built a dialog.
            if (typeDialog != null) {
                typeDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTypeReceiver);
        super.onDestroy();
    }
}
