package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ps.prernasetu.R;

/**
 * Plays one video of the video list (extras of VideoAdapter: URL, titleVid) in a WebView on the
 * video's page.
 */
public class YoutubeVideoDialogActivity extends BaseActivity {
    ImageView iv_back;
    TextView tv_head_title;
    WebView web_view_video;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_dialog_activity);
        iv_back = findViewById(R.id.iv_back);
        tv_head_title = findViewById(R.id.tv_head_title);
        web_view_video = findViewById(R.id.web_view_video);
        progress = findViewById(R.id.progress);
        tv_head_title.setText(getIntent().getStringExtra("titleVid"));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        startWebView(getIntent().getStringExtra("URL"));
    }

    private void startWebView(String url) {
        web_view_video.getSettings().setJavaScriptEnabled(true);
        web_view_video.getSettings().setDomStorageEnabled(true);
        progress.setVisibility(View.VISIBLE);
        web_view_video.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        web_view_video.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
