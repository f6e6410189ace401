/*
 * Binds a list of VideoData to RecyclerView rows, each showing a title and an image, and handles
 * taps on those rows. A tap on the play area or the image first checks connectivity. If the device
 * is online, getVideoID opens YoutubeVideoActivity with the row's link and title, then posts a
 * view count to the modulecount service. A tap on the download area runs YouTubeExtractor and
 * sends the first matching stream URL as a local broadcast, for whatever receiver listens for it.
 * Every click handler reads the row's position when the tap happens, and taps on rows with no
 * position are dropped.
 */
package com.ps.prernasetu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller's list is held by reference, not copied, so any change the caller makes to it must be
 * followed by a RecyclerView notify call to keep rows and positions in step.
 */
public class InvitationVideoAdapter extends RecyclerView.Adapter<InvitationVideoAdapter.ViewHolder> {

    private List<VideoData> videoList;
    private int rowLayout;
    public Context mContext;
    String downloadUrl;
    /**
     * Shared by every tap path: it checks connectivity before playback and reads the stored
     * user_id that postModuleCount sends.
     */
    CommanClass cc;

    public InvitationVideoAdapter(List<VideoData> videoList, int rowLayout, Context context) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mContext = context;
        cc= new CommanClass(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing, so an adapter built before its data
        // arrives shows an empty list.
        return videoList == null ? 0 : videoList.size();
    }

    @NonNull
    @Override
    public InvitationVideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's XML layout params take effect.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new InvitationVideoAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final InvitationVideoAdapter.ViewHolder viewHolder, int i) {
        // The bind index i is used only for display, because clicks re-read the position at tap
        // time.
        VideoData videoData = videoList.get(i);
        viewHolder.tv_video_title.setText(videoData.getVideo_title());

        // The spinner is hidden on both success and failure; returning false from each callback
        // lets Glide go on to set the drawable or error state on iv_back.
        Glide.with(mContext).load(videoData.getVideo_img())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        viewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        viewHolder.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(viewHolder.iv_back);


        // The play area and the image share the same path. getAdapterPosition is read inside
        // onClick, so a row that moved after binding still resolves to its current item.
        viewHolder.ln_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();

                } else {
                    getVideoID(viewHolder.getAdapterPosition());
                }
            }
        });


        viewHolder.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();

                } else {
                    getVideoID(viewHolder.getAdapterPosition());
                }
            }
        });

        // Like the other handlers, this one passes the position read at tap time.
        viewHolder.ln_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVideoIDForDownload(viewHolder.getAdapterPosition());
            }
        });

    }
    /**
     * Resolves the row's link through YouTubeExtractor and broadcasts the first stream URL found,
     * with action "custom-event-video" and extra "videolink".
     */
    private void getVideoIDForDownload(int position) {
        // NO_POSITION is returned for a row that was removed or is waiting for layout; returning
        // here keeps videoList.get(-1) from throwing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData p = videoList.get(position);
        final String youtubeLink = p.getVideo_link();

        // The lint warning is about this anonymous subclass holding references to the adapter and
        // its Context while extraction runs.
        @SuppressLint("StaticFieldLeak")
        YouTubeExtractor mExtractor = new YouTubeExtractor(mContext) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // When extraction yields no files, nothing is broadcast.
                if (ytFiles != null) {
                    // Broadcast the stream URL of the first available itag
                    List<Integer> iTags = Arrays.asList(new Integer[]{22,137,18});
                    YtFile ytFile = null;
                    // Tags are tried in the order 22, 137, 18 and the first one present is
                    // broadcast, so a receiver gets one intent per tap.
                    for (Integer iTag : iTags) {
                        ytFile = ytFiles.get(iTag);
                        if (ytFile != null) {
                            String url = ytFile.getUrl();
                            Intent intent = new Intent("custom-event-video");
                            intent.putExtra("videolink", url);
                            // LocalBroadcastManager delivers only inside this app. A receiver must
                            // register for the action "custom-event-video" and read the URL from
                            // the extra "videolink".
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        };
        // Extraction runs asynchronously: this method returns at once, and onExtractionComplete
        // runs later.
        mExtractor.extract(youtubeLink, true, true);
    }

    /**
     * Opens the player for the row at position, then records the view; both read the same
     * VideoData taken at tap time.
     */
    private void getVideoID(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData p = videoList.get(position);
        final String youtubeLink = p.getVideo_link();
        final String youtubeTitle = p.getVideo_title();

        // A null or empty link skips the player, but the count below is still posted. For example,
        // a row with link "" starts no activity yet still sends its video id under "events".
        if (youtubeLink != null && !youtubeLink.equals("")) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
            // Activity, because Android requires it when starting from a non-Activity context.
            mContext.startActivity(
                    new Intent(mContext, YoutubeVideoActivity.class)
                            .putExtra("isFrom", "normal")
                            .putExtra("URL", youtubeLink)
                            .putExtra("head_title", youtubeTitle)
                            .putExtra("notification_id", "")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        postModuleCount(p.getVideo_id(), "events");

    }

    //Send Module count
    private void postModuleCount(final String last_list_id, final String module_name) {

        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.modulecount,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("modulecount", response);


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so user_id is read at send
                // time, not when postModuleCount is called.
                Map<String, String> json = new HashMap<>();
                json.put("module_name", module_name);
                json.put("id", last_list_id);

                // When no user_id is stored, an empty string is sent, so the user_id key is always
                // present in the form.
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {
                    json.put("user_id", cc.loadPrefString("user_id"));
                } else {
                    json.put("user_id", "");
                }

                Log.e("@RequestModule", json.toString());
                return json;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added; the map is returned empty.
                HashMap<String, String> header = new HashMap<>();
                Log.i("request header", header.toString());
                return header;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");

    }
    /**
     * Looks up each row's views once per inflation, so that binding a recycled row does not repeat
     * findViewById. The row-level onClick is empty; taps are handled only by the listeners set in
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_video_title;
        ImageView iv_back;
        ProgressBar progress;
        LinearLayout ln_play,ln_download;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_video_title=itemView.findViewById(R.id.tv_video_title);
            iv_back=itemView.findViewById(R.id.iv_back);
            progress=itemView.findViewById(R.id.progress);
            ln_play=itemView.findViewById(R.id.ln_play);
            ln_download=itemView.findViewById(R.id.ln_download);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
