/*
 * Shows a single article's web page in an embedded WebView, with downloads handed to the system
 * DownloadManager. Opened from a notification, it first posts getarticle, finds the article whose
 * id equals the child_cat_id extra, and takes the title and URL in the preferred language; opened
 * any other way, it reads both straight from the intent extras. Both paths end in the same step:
 * set the header title, call startWebView and wire the back button.
 */
package com.ps.prernasetu.activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.prernasetu.R;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.databinding.ArticleWebviewBinding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout views are reached both through the data-binding object and through findViewById.
 */
public class ArticleViewActivity extends BaseActivity {
ArticleWebviewBinding binding;
ImageView iv_back;
TextView tv_head_title;
/**
 * head_title and article_path come from the intent or the server lookup and must be set before
 * startWebView runs.
 */
String head_title,article_path,isFrom,child_cat_id;
CommanClass cc;
String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this, R.layout.article_webview);
        init();
    }
    /**
     * The "isFrom" extra decides which path runs: "notification" fetches the article first,
     * anything else loads at once.
     */
    private void init() {
        cc=new CommanClass(this);
        token=cc.loadPrefString("token");
        isFrom=getIntent().getStringExtra("isFrom");
        if (isFrom.equals("notification")){
            child_cat_id=getIntent().getStringExtra("child_cat_id");
            // Offline on the notification path, only a toast is shown and no page loads.
            if (!cc.isConnectingToInternet()) {
                cc.showToast("No Internet Connection");
            } else {
                getEnlighteningDataWS(child_cat_id);
            }
        }
        else {
            // The non-notification path expects the caller to supply "head" and "article_path".
            head_title = getIntent().getStringExtra("head");
            article_path = getIntent().getStringExtra("article_path");
            iv_back = (ImageView) findViewById(R.id.iv_back);
            tv_head_title = (TextView) findViewById(R.id.tv_head_title);
            tv_head_title.setText(head_title);
            startWebView(article_path);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }
    /**
     * Runs asynchronously; the title, page and back button are set only once a response with
     * status "1" arrives.
     */
    private void getEnlighteningDataWS(String child_cat_id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                PSetuWSUrl.ServiceType.getarticle,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("getarticle data", response);
                        try {
                            JSONObject jsonObject_main = new JSONObject(response);
                            // Any status other than "1", or a JSON error, leaves the header empty
                            // and no page loaded.
                            if (jsonObject_main.getString("status").equals("1")) {
                                JSONObject jsonObject_data = jsonObject_main.getJSONObject("data");
                                JSONArray jsonArray_techSkills = jsonObject_data.getJSONArray("article");
                                for (int k = 0; k < jsonArray_techSkills.length(); k++) {
                                    JSONObject jsonObject_skills = jsonArray_techSkills.getJSONObject(k);
                                    // Ids are compared as strings; if several entries match, the
                                    // last one wins, and if none match, both fields keep their
                                    // earlier values, which are unset on this path.
                                    if (jsonObject_skills.getString("id").equals(child_cat_id)) {
                                        // Language preference picks the field pair: "en"
                                        // eng_title/eng_url, "gu" guj_title/guj_url, "hi"
                                        // hindi_title/hindi_url.
                                        if (cc.loadPrefString_2("lan").equals("en")) {
                                            head_title=jsonObject_skills.getString("eng_title");
                                            article_path = jsonObject_skills.getString("eng_url");

                                        }
                                        else if (cc.loadPrefString_2("lan").equals("gu")) {
                                            head_title=jsonObject_skills.getString("guj_title");
                                            article_path = jsonObject_skills.getString("guj_url");

                                        }
                                        else if (cc.loadPrefString_2("lan").equals("hi")) {
                                            head_title=jsonObject_skills.getString("hindi_title");
                                            article_path = jsonObject_skills.getString("hindi_url");

                                        }
                                    }
                                }
                                // Same view wiring as the direct path in init, done here because
                                // the title and URL are only known now.
                                iv_back = (ImageView) findViewById(R.id.iv_back);
                                tv_head_title = (TextView) findViewById(R.id.tv_head_title);
                                tv_head_title.setText(head_title);
                                startWebView(article_path);
                                iv_back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onBackPressed();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown on network failure; the WebView stays empty.
                cc.showToast(getString(R.string.ws_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {
                    params.put("userId", cc.loadPrefString("user_id"));
                } else params.put("userId", "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends "Bearer <token>" when a token is saved, otherwise an empty Authorization
                // header.
                Map<String, String> headers = new HashMap<String, String>();
                if (!token.equals("") && token != "" && token != null) {
                    headers.put("Authorization", "Bearer " + token);
                } else headers.put("Authorization", "");

                Log.i("request header", headers.toString());
                return headers;
            }
        };
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    @Override
    public void onBackPressed() {
        // The slide transition is applied after the activity starts finishing.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    /**
     * Configures the WebView, shows the progress bar until the page finishes or fails, then loads
     * the URL.
     */
    private void startWebView(String url) {
        binding.webViewArticle.getSettings();
        binding.webViewArticle.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript and DOM storage are turned on so that scripted article pages can run.
        binding.webViewArticle.getSettings().setJavaScriptEnabled(true);
        binding.webViewArticle.getSettings().setDomStorageEnabled(true);
        binding.webViewArticle.getSettings().setBuiltInZoomControls(true);
        // Wide viewport with overview mode fits a desktop-width page to the screen, and built-in
        // zoom lets the reader enlarge it.
        binding.webViewArticle.getSettings().setUseWideViewPort(true);
        binding.webViewArticle.getSettings().setLoadWithOverviewMode(true);
        binding.progress.setVisibility(View.VISIBLE);
        binding.webViewArticle.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL here keeps link taps inside this WebView
            // instead of opening another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("@@@UU",url);
                view.loadUrl(url);
                return true;
            }
            // The progress bar is hidden whether the load ends normally or with an error, so it
            // cannot stay up after a failed page.
            public void onPageFinished(WebView view, String url) {
                binding.progress.setVisibility(View.GONE);
            }
            public  void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                binding.progress.setVisibility(View.GONE);
            }
        });
        // When a link leads to a file rather than a page, the file is handed to DownloadManager
        // instead of being shown.
        binding.webViewArticle.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setMimeType(mimeType);
                // Copies the WebView's cookies and user agent onto the download so the server sees
                // the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the same name is used again as the saved file name.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                // The notification stays visible during the download and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the shared public Downloads folder.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File...", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();

            }
        });
        // Called last, after the clients are attached, so the first page load already reports to
        // the progress handlers.
        binding.webViewArticle.loadUrl(url);
    }
}
