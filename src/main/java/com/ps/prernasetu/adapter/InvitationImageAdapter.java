/*
 * Shows VideoData items as image cards, each with a title, an optional form button, and a progress
 * bar that hides once the image load ends. Tapping the image first checks connectivity. Then it
 * opens InvitationImageActivity with the image when the item has no video link, or
 * ArticleViewActivity with the link as "article_path". The form button appears only when the item
 * has a feedback form value, and a tap opens that value as a URI with ACTION_VIEW. Both tap paths
 * resolve the holder's position at tap time and show an error toast when offline.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.InvitationImageActivity;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class InvitationImageAdapter extends RecyclerView.Adapter<InvitationImageAdapter.ViewHolder> {

    private List<VideoData> videoList;
    /**
     * Layout resource id supplied by the caller; any layout used here must contain the
     * tv_video_title, iv_back, progress, ln_form_main and ln_form ids that the ViewHolder looks
     * up.
     */
    private int rowLayout;
    public Activity mContext;
    String downloadUrl;
    CommanClass cc;

    public InvitationImageAdapter(List<VideoData> videoList, int rowLayout, Activity mContext) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        cc = new CommanClass(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        VideoData data = videoList.get(i);
        viewHolder.tv_video_title.setText(data.getVideo_title());


        // A null or empty form value hides both the outer and the inner form containers. The else
        // branch makes them visible again, because a recycled row may have hidden them.
        if (data.getFeedback_form() == null || data.getFeedback_form().equals("") || data.getFeedback_form() == "") {

            viewHolder.ln_form_main.setVisibility(View.GONE);
            viewHolder.ln_form.setVisibility(View.GONE);

        } else {
            viewHolder.ln_form_main.setVisibility(View.VISIBLE);
            viewHolder.ln_form.setVisibility(View.VISIBLE);

            // The listener is attached only when the form is shown; a view set to GONE receives no
            // taps.
            viewHolder.ln_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked at tap time, and when offline the form is not
                    // opened.
                    if (!cc.isConnectingToInternet()) {
                        Toasty.error(mContext, "No Internet Connection").show();
                    } else {
                        getFormURL(viewHolder.getAdapterPosition());
                    }
                }
            });

        }


        // Both callbacks hide the spinner whether the load succeeds or fails, and return false so
        // Glide still places the image or error into iv_back as usual.
        Glide.with(mContext).load(data.getVideo_img()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                viewHolder.progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                viewHolder.progress.setVisibility(View.GONE);
                return false;
            }
        }).into(viewHolder.iv_back);

        viewHolder.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();
                } else {
                    getVideoID(viewHolder.getAdapterPosition());
                }
            }
        });

    }



    private void getFormURL(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData data = videoList.get(position);
        String url = data.getFeedback_form();
        // ACTION_VIEW lets the system pick an app for the parsed URI, for example a browser for an
        // http link; startActivity throws ActivityNotFoundException if no app can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    private void getVideoID(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData data = videoList.get(position);

        // A missing link, an empty link and the literal text "null" all go to the image viewer.
        // For example, a link of "null" opens InvitationImageActivity with the item's image URL
        // and title.
        if (data.getVideo_link() == null || data.getVideo_link().equals("null") || data.getVideo_link().equals("")) {
            Intent intent = new Intent(mContext, InvitationImageActivity.class);
            intent.putExtra("image", data.getVideo_img());
            intent.putExtra("title", data.getVideo_title());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            // A non-empty link opens in ArticleViewActivity, with the title as "head" and the link
            // as "article_path".
            Intent intent = new Intent(mContext, ArticleViewActivity.class);
            intent.putExtra("head", data.getVideo_title());
            intent.putExtra("article_path", data.getVideo_link());
            intent.putExtra("isFrom", "local");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

    }


    /**
     * The image and form taps are wired per bound item in onBindViewHolder, not in this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_video_title;
        ImageView iv_back;
        ProgressBar progress;
        LinearLayout ln_form_main, ln_form;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            iv_back = (ImageView) itemView.findViewById(R.id.iv_back);
            progress = itemView.findViewById(R.id.progress);
            ln_form_main = itemView.findViewById(R.id.ln_form_main);
            ln_form = itemView.findViewById(R.id.ln_form);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
