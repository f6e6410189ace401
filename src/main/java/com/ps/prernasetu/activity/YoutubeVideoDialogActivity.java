/*
 * Plays one video from the list in a WebView, using YoutubeVideoActivity's static startWebView
 * with this screen's own views; the title and URL come straight from the intent and nothing is
 * fetched.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
        setContentView(R.layout.youtube_video_activity);
        iv_back = findViewById(R.id.iv_back);
        tv_head_title = findViewById(R.id.tv_head_title);
        web_view_video = findViewById(R.id.web_view_video);
        progress = findViewById(R.id.progress);
        // A missing titleVid extra leaves the header blank.
        tv_head_title.setText(getIntent().getStringExtra("titleVid"));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Loading starts at once in onCreate; no connection check is made first.
        YoutubeVideoActivity.startWebView(web_view_video, progress, getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide: the previous screen enters from the left and this one leaves to the
        // right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
