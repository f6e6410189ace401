/*
 * Shows one image, loaded by Glide from the "image" extra, under the "title" extra. A spinner
 * stays up until the load ends, whether it succeeds or fails.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;

/**
 * One invitation image, full screen under its title (extras "image" and "title").
 */
public class InvitationImageActivity extends BaseActivity {

    ImageView iv_back, iv_image;
    TextView tv_title;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_image_activity);
        iv_back = findViewById(R.id.iv_back);
        iv_image = findViewById(R.id.iv_image);
        tv_title = findViewById(R.id.tv_title);
        progress = findViewById(R.id.progress);
        tv_title.setText(getIntent().getStringExtra("title"));

        // The listener only hides the spinner. Returning false in both callbacks lets Glide go on
        // to set the image, or its error handling, on the target.
        Glide.with(this).load(getIntent().getStringExtra("image"))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The spinner is hidden on failure too, so it never stays visible.
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(iv_image);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide is applied after the back handling, so the screen leaves to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
