/*
 * Binds a list of VideoData rows into a RecyclerView. Each row shows a title and a Glide-loaded
 * thumbnail, plus action buttons chosen per item. Items of type "YL" show a play button that opens
 * YoutubeVideoActivity. Other items show a web button that opens ArticleViewActivity. A non-empty
 * feedback form shows a button that opens the form URL with ACTION_VIEW. The download button
 * resolves stream URLs with YouTubeExtractor and hands one URL back through a local broadcast.
 * Every click handler reads the row's current adapter position at tap time and looks the item up
 * again in videoList.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class PGarbhsabhaAdapter extends RecyclerView.Adapter<PGarbhsabhaAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every bind and click; a null list yields zero rows in
     * getItemCount, so no bind is attempted.
     */
    private List<VideoData> videoList;
    /**
     * Layout resource inflated for every row; it must contain each view id that ViewHolder looks
     * up, or the bind calls fail on a null view.
     */
    private int rowLayout;
    public Context mContext;
    /**
     * Used for the connectivity check before the form, play and web buttons act.
     */
    CommanClass cc;
    String downloadUrl;


    /**
     * Looks up the row's views once per inflated row so binding only sets data. Its own click
     * handler does nothing; each button gets its listener in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_video_title;
        ImageView iv_back;
        ProgressBar progress;
        LinearLayout ln_play,ln_web,ln_form,ln_download;

        public ViewHolder(View v) {
            super(v);
            tv_video_title = v.findViewById(R.id.tv_video_title);
            iv_back = v.findViewById(R.id.iv_back);
            progress = v.findViewById(R.id.progress);
            ln_play = v.findViewById(R.id.ln_play);
            ln_web = v.findViewById(R.id.ln_web);
            ln_form = v.findViewById(R.id.ln_form);
            ln_download = v.findViewById(R.id.ln_download);

            v.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public int getItemCount() {
        return (videoList == null) ? 0 : videoList.size();
    }

    public PGarbhsabhaAdapter(List<VideoData> videoList, int rowLayout, Context mContext) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        cc = new CommanClass(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Position i is valid only for this bind. The click handlers below ask the holder for its
        // position again, because rows can move after binding.
        final VideoData data = videoList.get(i);
        viewHolder.tv_video_title.setText(data.getVideo_title());

        // Exactly one of play and web is visible per row: type "YL" selects play, and any other
        // type selects web. Both are set on every bind because holders are reused across items.
        if (data.getType().equals("YL")){
            viewHolder.ln_play.setVisibility(View.VISIBLE);
            viewHolder.ln_web.setVisibility(View.GONE);
        }else {
            viewHolder.ln_play.setVisibility(View.GONE);
            viewHolder.ln_web.setVisibility(View.VISIBLE);
        }

        // A null or empty form hides the button. The listener is attached only when a form exists;
        // a recycled row that keeps an older listener has the button hidden, so that listener
        // cannot be tapped.
        if (data.getFeedback_form() == null || data.getFeedback_form().equals("") || data.getFeedback_form() == ""){
            viewHolder.ln_form.setVisibility(View.GONE);
        }else {
            viewHolder.ln_form.setVisibility(View.VISIBLE);
            viewHolder.ln_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cc.isConnectingToInternet())
                    {
                        Toasty.error(mContext, "No Internet Connection").show();
                    }
                    else
                    {
                        getFormURL(viewHolder.getAdapterPosition());
                    }
                }
            });
        }

        // The progress bar is hidden whether the image loads or fails. Returning false from both
        // callbacks leaves Glide to handle the target as it normally would.
        Glide.with(mContext)
                .load(data.getVideo_img())
                .listener(new RequestListener<String, GlideDrawable>() {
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
                })
                .into(viewHolder.iv_back);


        viewHolder.ln_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet())
                {
                    Toasty.error(mContext, "No Internet Connection").show();

                }
                else
                {
                    getVideoID(viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.ln_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet())
                {
                    Toasty.error(mContext, "No Internet Connection").show();
                }
                else
                {
                    getWebID(viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.ln_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoIDForDownload(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Hands the form URL to whatever app handles ACTION_VIEW for it. NEW_TASK is set because
     * mContext may not be an Activity, and starting an activity from a non-Activity context
     * requires that flag.
     */
    private void getFormURL(int adapterPosition) {
        // NO_POSITION means the holder is no longer tied to an item, for example during a data
        // change, so the tap is dropped.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData data = videoList.get(adapterPosition);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getFeedback_form()))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Shows non-YL items as web content: the item's video link is passed as the article path, with
     * the title as the heading.
     */
    private void getWebID(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData data = videoList.get(adapterPosition);
        mContext.startActivity(new Intent(mContext, ArticleViewActivity.class).putExtra("head", data.getVideo_title()).putExtra("article_path", data.getVideo_link()).putExtra("isFrom", "local").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The result is not returned to the caller. The first URL found is sent as a local broadcast
     * with action "custom-event-video" and extra "videolink".
     */
    private void getVideoIDForDownload(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // The item is read before extraction starts, because extract works in the background and
        // calls onExtractionComplete later.
        final VideoData data = videoList.get(adapterPosition);
        String youtubeLink = data.getVideo_link();

        YouTubeExtractor ytEx = new YouTubeExtractor(mContext) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // When ytFiles is null, nothing is broadcast and the tap has no effect from here.
                if (ytFiles != null) {
                    // These formats are checked in this order, and the first one present is
                    // broadcast, so one tap downloads the video once.
                    int[] itags = {22, 137, 18};
                    // Example: the result holds formats 137 and 18 but not 22. The lookup for 22
                    // gives null, 137 is found, its URL is broadcast and the loop stops, so 18 is
                    // never sent. If none of the three is present, nothing is sent.
                    for (int itag : itags) {
                        YtFile ytFile = ytFiles.get(itag);
                        if (ytFile != null) {
                            String url = ytFile.getUrl();
                            Intent intent = new Intent("custom-event-video");
                            intent.putExtra("videolink", url);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        };

        ytEx.extract(youtubeLink, true, true);

    }

    /**
     * Opens the player for the tapped row, passing the link as "URL" and the title as
     * "head_title".
     */
    private void getVideoID(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        final VideoData data = videoList.get(adapterPosition);
        String youtubeLink = data.getVideo_link();
        String youtubeTitle = data.getVideo_title();

        // A null or empty link makes the tap do nothing, and the user sees no message.
        if (youtubeLink != null && !youtubeLink.equals("")) {

            //launching youtube video activity from here
            mContext.startActivity(new Intent(mContext, YoutubeVideoActivity.class)
                    .putExtra("isFrom", "normal")
                    .putExtra("URL", youtubeLink)
                    .putExtra("head_title", youtubeTitle)
                    .putExtra("notification_id", "")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
