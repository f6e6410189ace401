/*
 * Runs login as a chain of POSTs through one helper, post, which shows a spinner and passes
 * replies with status "1" to a callback. sendOtp stores the number. verifyOtp sends the number
 * with the code and sets isVerified. A registered number then logs in at once; otherwise the place
 * pickers appear and the verify button becomes the login button. Country and state come back from
 * the popup adapters as local broadcasts that set the ids. A code in an incoming SMS, seen by
 * either receiver, is copied into the code field by fillOtp. On success, login saves the user's
 * id, token and place in preferences and moves on.
 */
package com.ps.prernasetu.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.CountryPopUpAdapter;
import com.ps.prernasetu.adapter.StatePopUpAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.CountryItem;
import com.ps.prernasetu.receiver.SMSReceive;
import com.ps.prernasetu.receiver.SmsHandler;
import com.ps.prernasetu.receiver.SmsInterceptor;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login by mobile number and one-time code (sendotp, verifyotp, login). The code is filled from the
 * SMS through SMSReceive (SMS Retriever) and SmsInterceptor. A user the server does not know yet
 * picks a country and a state in the popups first. Opened from an events notification, it goes on
 * to PInvitationActivity with the notification's extras; otherwise home.
 */
public class LoginActivityChanged extends BaseActivity implements SMSReceive.OTPReceiveListener, SmsHandler {
    EditText et_mobile, et_otp;
    Button btn_send_otp, btn_verify;
    LinearLayout ln_place;
    TextView tv_country, tv_state;
    ProgressBar progress;
    Dialog dialog;
    SMSReceive smsReceiver;
    SmsInterceptor smsInterceptor;
    /**
     * mobile is captured only in sendOtp, so verify and login use the number the code was sent to,
     * even if the field is edited afterwards.
     */
    String mobile = "", country_id = "", state_id = "";
    /**
     * isVerified is true after a successful verify and false again after a new code is sent. It
     * decides what the verify button does.
     */
    boolean isVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_changed);
        init();
    }

    private void init() {
        et_mobile = findViewById(R.id.et_mobile);
        et_otp = findViewById(R.id.et_otp);
        btn_send_otp = findViewById(R.id.btn_send_otp);
        btn_verify = findViewById(R.id.btn_verify);
        ln_place = findViewById(R.id.ln_place);
        tv_country = findViewById(R.id.tv_country);
        tv_state = findViewById(R.id.tv_state);
        progress = findViewById(R.id.progress);

        // The popup adapters report picks on these two actions, and the receivers stay registered
        // until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(countryReceiver, new IntentFilter("country_pop_data"));
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("state_pop_data"));
        // The code can arrive by two routes. The SMS Retriever listener needs no SMS permission,
        // and the interceptor relies on RECEIVE_SMS, which is requested below if missing.
        startSMSListener();
        smsInterceptor = new SmsInterceptor(this);
        // The interceptor is registered before the permission is granted. Without the permission
        // it receives nothing.
        registerReceiver(smsInterceptor, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }

        btn_send_otp.setOnClickListener(v -> sendOtp());
        btn_verify.setOnClickListener(v -> {
            // Once the code is accepted the button logs in (after the pickers, for a new user).
            if (isVerified) {
                login();
            } else if (et_otp.getText().toString().trim().equals("")) {
                Toasty.error(LoginActivityChanged.this, getString(R.string.login_enter_otp)).show();
            } else {
                verifyOtp(et_otp.getText().toString().trim());
            }
        });
        tv_country.setOnClickListener(v -> getCountry());
        tv_state.setOnClickListener(v -> {
            // getState sends country_id, so a country must be picked first.
            if (country_id.equals("")) {
                Toasty.error(LoginActivityChanged.this, getString(R.string.login_country)).show();
            } else {
                getState();
            }
        });
    }

    private void startSMSListener() {
        smsReceiver = new SMSReceive();
        smsReceiver.setOTPListener(this);
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        // A failure to start the retriever is only logged, and the interceptor route still works.
        SmsRetriever.getClient(this).startSmsRetriever()
                .addOnFailureListener(e -> Log.e("SmsRetriever", "start failed", e));
    }

    private void sendOtp() {
        // The number is not checked here. An empty number is sent, and a reply with a status other
        // than "1" shows the server's message.
        mobile = et_mobile.getText().toString().trim();
        Map<String, String> prams = new HashMap<>();
        prams.put("mobile", mobile);
        post(PSetuWSUrl.ServiceType.sendotp, prams, object -> {
            // Sending a new code resets isVerified, so the button verifies again.
            isVerified = false;
            Toasty.success(LoginActivityChanged.this, object.getString("message")).show();
        });
    }

    private void verifyOtp(String otp) {
        Map<String, String> prams = new HashMap<>();
        prams.put("mobile", mobile);
        prams.put("otp", otp);
        post(PSetuWSUrl.ServiceType.verifyotp, prams, object -> {
            isVerified = true;
            // A number the server does not know yet needs a country and a state for its first login.
            if (object.getJSONObject("data").getString("is_registered").equals("1")) {
                login();
            } else {
                ln_place.setVisibility(View.VISIBLE);
                Toasty.success(LoginActivityChanged.this, getString(R.string.login_select_place)).show();
            }
        });
    }

    private void login() {
        // Pickers are required only when they are visible, which happens after verifying an
        // unregistered number. A registered user logs in with empty country and state.
        if (ln_place.getVisibility() == View.VISIBLE && (country_id.equals("") || state_id.equals(""))) {
            Toasty.error(LoginActivityChanged.this, getString(R.string.login_select_place)).show();
            return;
        }
        Map<String, String> prams = new HashMap<>();
        prams.put("mobile", mobile);
        prams.put("country", country_id);
        prams.put("state", state_id);
        post(PSetuWSUrl.ServiceType.login, prams, object -> {
            JSONObject data = object.getJSONObject("data");
            AppController.cc.savePrefBoolean("isLogin", true);
            AppController.cc.savePrefString("user_id", data.getString("user_id"));
            AppController.cc.savePrefString("token", data.getString("token"));
            AppController.cc.savePrefString("country", data.getString("country"));
            AppController.cc.savePrefString("state", data.getString("state"));
            Intent intent;
            // The isFrom extra marks a launch from a notification.
            if ("notification".equals(getIntent().getStringExtra("isFrom"))) {
                // head_title, cat_id, isFrom, parent_cat_id and child_cat_id go on as they came.
                intent = new Intent(LoginActivityChanged.this, PInvitationActivity.class);
                // putExtras copies every extra of the launching intent.
                intent.putExtras(getIntent());
            } else {
                intent = new Intent(LoginActivityChanged.this, HomeActivityPlanning.class);
                // Clearing the task means back from home does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            // Login is finished on both paths.
            finish();
        });
    }

    private void getCountry() {
        post(PSetuWSUrl.ServiceType.getcountrynew, new HashMap<>(), object -> {
            JSONArray array = object.getJSONObject("data").getJSONArray("country");
            ArrayList<CountryItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new CountryItem(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("country_name")));
            }
            // Each popup replaces dialog, which the receivers dismiss after a pick.
            showPopup(new CountryPopUpAdapter(LoginActivityChanged.this, list));
        });
    }

    private void getState() {
        Map<String, String> prams = new HashMap<>();
        prams.put("country_id", country_id);
        post(PSetuWSUrl.ServiceType.getstatenew, prams, object -> {
            JSONArray array = object.getJSONObject("data").getJSONArray("state");
            ArrayList<CountryItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new CountryItem(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("state_name")));
            }
            showPopup(new StatePopUpAdapter(LoginActivityChanged.this, list));
        });
    }

    /**
     * dialog always refers to the most recent popup, and a pick dismisses only that one.
     */
    private void showPopup(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        dialog = new Dialog(this);
        dialog.setContentView(rv);
        dialog.show();
    }

    /**
     * The callback may throw JSONException, so post's catch also covers parsing inside the
     * callbacks.
     */
    private interface OnSuccess {
        void onSuccess(JSONObject object) throws JSONException;
    }

    /** POSTs the params; a reply with status "1" goes to onSuccess, any other shows its message. */
    private void post(String url, Map<String, String> prams, OnSuccess onSuccess) {
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.e("response:login", response);
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        // An exception thrown inside onSuccess is caught below as well. A success
                        // reply with a missing field is only printed, with no toast.
                        if (object.getString("status").equals("1")) {
                            onSuccess.onSuccess(object);
                        } else {
                            Toasty.error(LoginActivityChanged.this, object.getString("message")).show();
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                },
                error -> {
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(LoginActivityChanged.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same map is returned on every call, so it must not be changed after posting.
                return prams;
            }
        };
        // The initial timeout is 0, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    private BroadcastReceiver countryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            country_id = intent.getStringExtra("cid");
            tv_country.setText(intent.getStringExtra("cname"));
            // Changing the country clears the state, because the old state belonged to the
            // previous country.
            state_id = "";
            tv_state.setText("");
            // dialog is the popup whose adapter sent this pick.
            dialog.dismiss();
        }
    };

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state adapter uses the same cid and cname extras as the country adapter.
            state_id = intent.getStringExtra("cid");
            tv_state.setText(intent.getStringExtra("cname"));
            dialog.dismiss();
        }
    };

    /** The code is the first run of 4 to 6 digits in the SMS text. */
    private void fillOtp(String message) {
        // For example, "Your code is 482913" gives "482913". "1234567" gives "123456", because the
        // match is greedy up to six digits. "Code 12" has no match, and the field is left
        // unchanged.
        Matcher matcher = Pattern.compile("\\d{4,6}").matcher(message);
        if (matcher.find()) {
            et_otp.setText(matcher.group());
        }
    }

    @Override
    public void onOTPReceived(String otp) {
        // Whatever SMSReceive passes is searched the same way as an intercepted message.
        fillOtp(otp);
    }

    @Override
    public void onOTPTimeOut() {
        // A timeout only shows a toast. The interceptor can still fill the code.
        Toasty.error(this, getString(R.string.login_otp_timeout)).show();
    }

    @Override
    public void onOTPReceivedError(String error) {
        Toasty.error(this, error).show();
    }

    @Override
    public void handleSms(String sender, String message) {
        fillOtp(message);
    }

    @Override
    protected void onDestroy() {
        // All four receivers registered in init are removed before super.onDestroy.
        unregisterReceiver(smsReceiver);
        unregisterReceiver(smsInterceptor);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }
}
