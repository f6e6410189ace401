/*
 * Sends the typed query to the searchdata service and lists the items that come back. A tap on the
 * search button starts searchWS, which shows a spinner and posts the query with the stored
 * language and bearer token. On reply it builds SearchModuleData rows and hands them to a fresh
 * SearchModuleAdapter. The token is read once in onCreate and reused by every request the screen
 * sends.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.SearchModuleAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.SearchModuleData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query field and its results from searchdata; SearchModuleAdapter opens the screen of a result.
 */
public class SearchActivity extends BaseActivity {
    CommanClass cc;
    EditText et_search;
    RecyclerView rc_search;
    LinearLayout ln_no_data;
    ProgressBar progress;
    /**
     * Read from preferences once in onCreate; an empty string means there is no token and gives an
     * empty Authorization header.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        cc = new CommanClass(this);
        token = cc.loadPrefString("token");
        et_search = findViewById(R.id.et_search);
        ln_no_data = findViewById(R.id.ln_no_data);
        progress = findViewById(R.id.progress);
        rc_search = findViewById(R.id.rc_search);
        rc_search.setLayoutManager(new LinearLayoutManager(this));
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> onBackPressed());
        Button btn_search = findViewById(R.id.btn_search);
        btn_search.setOnClickListener(v -> {
            // Trimmed, so a query of only spaces counts as empty.
            String query = et_search.getText().toString().trim();
            // An empty query sends nothing.
            if (!query.isEmpty()) {
                searchWS(query);
            }
        });
    }

    private void searchWS(String query) {
        // A new spinner drawable for each request; the response and error handlers stop this same
        // instance.
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.searchdata,
                response -> {
                    Log.e("response:search data", response);
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    // Built fresh for each reply, so each search replaces the previous results
                    // rather than adding to them.
                    ArrayList<SearchModuleData> searchList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any status other than "1" leaves the list empty, which shows the no-data
                        // panel.
                        if (object.getString("status").equals("1")) {
                            // Rows are expected at data.search, and each needs module_name,
                            // category_id, itemid and title, or getString throws.
                            JSONArray array = object.getJSONObject("data").getJSONArray("search");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                SearchModuleData data = new SearchModuleData();
                                data.setModule_name(jsonObject.getString("module_name"));
                                data.setCategory_id(jsonObject.getString("category_id"));
                                data.setItemid(jsonObject.getString("itemid"));
                                data.setTitle(jsonObject.getString("title"));
                                searchList.add(data);
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    ln_no_data.setVisibility(searchList.size() == 0 ? View.VISIBLE : View.GONE);
                    // A new adapter for each reply; the activity is passed so a row can start its
                    // result's screen.
                    rc_search.setAdapter(new SearchModuleAdapter(searchList, R.layout.search_result_item, SearchActivity.this));
                },
                error -> {
                    doubleBounce.stop();
                    progress.setVisibility(View.GONE);
                    Toasty.error(SearchActivity.this, getString(R.string.ws_error)).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these when it builds the form body, so the query captured by this
                // searchWS call is what gets sent.
                Map<String, String> prams = new HashMap<>();
                prams.put("search", query);
                prams.put("user_lang", cc.loadPrefString_2("lan"));
                return prams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // With no token the header is still sent, with an empty value; otherwise it is
                // "Bearer " plus the token.
                headers.put("Authorization", token.equals("") ? "" : "Bearer " + token);
                return headers;
            }
        };
        // Queued on the app-wide request queue under the tag "Temp".
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }
}
