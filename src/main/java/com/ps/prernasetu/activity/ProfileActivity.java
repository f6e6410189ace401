/*
 * Loads the logged-in user's profile into the form, lets the user change country and state through
 * list popups, and posts the whole form back. getprofile and updateprofile share one request
 * builder and one reply handler, so the reply to a save refills the form exactly as a load does.
 * The popups are RecyclerViews whose adapters answer by local broadcast; the two receivers here
 * store the chosen id and name and close the popup held in listDialog. country_id and state_id are
 * the shared state: the load and the pickers set them, and the save and the state lookup send
 * them.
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
import com.ps.prernasetu.adapter.SelectCountryAdapter;
import com.ps.prernasetu.adapter.SelectStateAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.CountryItem;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's profile from getprofile; country and state are picked in popups
 * (SelectCountryAdapter / SelectStateAdapter broadcasts) and updateprofile saves it.
 */
public class ProfileActivity extends BaseActivity {
    CommanClass cc;
    TextView tv_mobile, tv_country, tv_state;
    EditText et_name, et_email, et_city, et_village;
    ProgressBar progress;
    FadingCircle doubleBounce;
    Dialog listDialog;
    /**
     * country_id and state_id hold the ids sent to the server; tv_country and tv_state only show
     * the names.
     */
    String token, country_id = "", state_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        cc = new CommanClass(this);
        token = cc.loadPrefString("token");
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_country = findViewById(R.id.tv_country);
        tv_state = findViewById(R.id.tv_state);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_city = findViewById(R.id.et_city);
        et_village = findViewById(R.id.et_village);
        progress = findViewById(R.id.progress);
        // One spinner drawable is made here and reused by every request through showProgress.
        doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        // Both receivers are registered in onCreate, before any tap can open a popup whose adapter
        // broadcasts a pick.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCountryReceiver, new IntentFilter("select_country"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mStateReceiver, new IntentFilter("select_state"));
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> onBackPressed());
        // Each tap fetches the list again; nothing is cached between taps.
        tv_country.setOnClickListener(v -> getPlaceWS(PSetuWSUrl.ServiceType.getcountrynew, "country", "country_name"));
        tv_state.setOnClickListener(v -> getPlaceWS(PSetuWSUrl.ServiceType.getstatenew, "state", "state_name"));
        // Save posts updateprofile with update true, so its reply also refreshes the stored place
        // prefs.
        findViewById(R.id.btn_save).setOnClickListener(v -> profileWS(PSetuWSUrl.ServiceType.updateprofile, true));
        // The first load fills both the form and the ids that later popups and saves use.
        profileWS(PSetuWSUrl.ServiceType.getprofile, false);
    }

    /**
     * Starts or stops the spinner animation together with its visibility, so a hidden spinner does
     * not keep animating.
     */
    private void showProgress(boolean show) {
        if (show) {
            doubleBounce.start();
        } else {
            doubleBounce.stop();
        }
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** getprofile (shows the reply) or updateprofile (sends the fields, then the P11 place prefs follow the reply). */
    private void profileWS(String url, boolean update) {
        showProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e("response:profile", response);
                    // Hidden before parsing, so a malformed reply cannot leave the spinner
                    // running.
                    showProgress(false);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {
                            JSONObject data = object.getJSONObject("data");
                            // Both calls get the same data object back, so after a save the form
                            // is refilled from the reply rather than left as typed.
                            tv_mobile.setText(data.getString("mobile"));
                            et_name.setText(data.getString("name"));
                            et_email.setText(data.getString("email"));
                            et_city.setText(data.getString("city"));
                            et_village.setText(data.getString("village"));
                            // The ids come from data's country and state fields and the shown
                            // names from country_name and state_name, keeping each id paired with
                            // its label.
                            country_id = data.getString("country");
                            state_id = data.getString("state");
                            tv_country.setText(data.getString("country_name"));
                            tv_state.setText(data.getString("state_name"));
                            // Prefs are written only after an update, and a plain load never
                            // changes them; PInvitationActivity sends these prefs as the user's
                            // place.
                            if (update) {
                                cc.savePrefString("country", country_id);
                                cc.savePrefString("state", state_id);
                                cc.savePrefString("city", data.getString("city"));
                                cc.savePrefString("village", data.getString("village"));
                                Toasty.success(ProfileActivity.this, object.getString("message")).show();
                            }
                        } else {
                            // A status other than "1" shows the server's message for either call,
                            // and the form keeps its current values.
                            Toasty.error(ProfileActivity.this, object.getString("message")).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                    showProgress(false);
                    Toasty.error(ProfileActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A load sends userId alone; an update adds the trimmed fields and the two ids
                // from the pickers.
                Map<String, String> prams = new HashMap<>();
                prams.put("userId", cc.loadPrefString("user_id"));
                if (update) {
                    prams.put("name", et_name.getText().toString().trim());
                    prams.put("email", et_email.getText().toString().trim());
                    prams.put("country", country_id);
                    prams.put("state", state_id);
                    prams.put("city", et_city.getText().toString().trim());
                    prams.put("village", et_village.getText().toString().trim());
                }
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retries apply.
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /** getcountrynew (key "country") or getstatenew of the chosen country (key "state"), shown in a popup. */
    private void getPlaceWS(String url, String key, String nameKey) {
        showProgress(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e("response:" + key, response);
                    showProgress(false);
                    // The list is built before the dialog, so a failed parse or a non-"1" reply
                    // still opens the popup, just empty.
                    ArrayList<CountryItem> list = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getString("status").equals("1")) {
                            // key names both the array in the reply and the adapter choice, and
                            // nameKey picks the name field, country_name or state_name.
                            JSONArray array = object.getJSONObject("data").getJSONArray(key);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                list.add(new CountryItem(jsonObject.getString("id"), jsonObject.getString(nameKey)));
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    // A new Dialog is made each time and replaces listDialog, which the receivers
                    // dismiss after a pick.
                    listDialog = new Dialog(ProfileActivity.this);
                    listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    listDialog.setContentView(R.layout.feedback_profile_popup);
                    RecyclerView rc_popup = listDialog.findViewById(R.id.rc_popup);
                    rc_popup.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
                    // Any key other than "country" gets the state adapter.
                    rc_popup.setAdapter(key.equals("country")
                            ? new SelectCountryAdapter(list, R.layout.profile_select_item, ProfileActivity.this)
                            : new SelectStateAdapter(list, R.layout.profile_select_item, ProfileActivity.this));
                    listDialog.show();
                },
                error -> {
                    showProgress(false);
                    Toasty.error(ProfileActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prams = new HashMap<>();
                // States are requested for the current country_id, so after a new country is
                // picked the next state popup lists that country's states.
                if (key.equals("state")) {
                    prams.put("country_id", country_id);
                }
                return prams;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Expects listDialog to be the open popup that getPlaceWS created, since the pick comes from
     * its list.
     */
    private BroadcastReceiver mCountryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            country_id = intent.getStringExtra("country_id_p");
            tv_country.setText(intent.getStringExtra("country_name_p"));
            // A state belongs to its country: a new country needs its state picked again.
            state_id = "";
            tv_state.setText("");
            listDialog.dismiss();
        }
    };

    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the state changes here; country_id is kept.
            state_id = intent.getStringExtra("state_id_p");
            tv_state.setText(intent.getStringExtra("state_name_p"));
            listDialog.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy, matching their registration in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCountryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStateReceiver);
        super.onDestroy();
    }
}
