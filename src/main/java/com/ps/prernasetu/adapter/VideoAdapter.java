/*
 * Lists videos with a title, a thumbnail and a blinking unread marker, and wires three row
 * actions. Play, from ln_play or the thumbnail, checks connectivity and opens
 * YoutubeVideoDialogActivity for a non-empty link. It then fires two Volley POSTs: one counts a
 * use of the "video" module, the other marks the row's notification read. Download resolves stream
 * URLs through YouTubeExtractor and hands the chosen one to a local broadcast receiver. The bearer
 * token is read from preferences once, in the constructor, and reused by every read request this
 * adapter sends.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.YoutubeVideoDialogActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private List<VideoData> videoList;
    private int rowLayout;
    public Context mContext;
    CommanClass cc;
    String token;
    String downloadUrl;


    public VideoAdapter(List<VideoData> videoList, int rowLayout, Context mContext) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        cc = new CommanClass(mContext);
        // Read once per adapter, so a token saved later is not seen until a new adapter is built.
        token = cc.loadPrefString("token");
    }

    @Override
    public int getItemCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new VideoAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.ViewHolder viewHolder, int position) {
        final VideoData aData = videoList.get(position);
        viewHolder.tv_video_title.setText(aData.getVideo_title());

        // is_read "0" marks an unread item and turns on the marker; any other value hides it.
        if (aData.getIs_read().equals("0")) {
            viewHolder.ln_not_3.setVisibility(View.VISIBLE);
            // Fades from 1 to 0 over 300 ms, then repeats 15 times in REVERSE mode: 16 passes in
            // all, alternating fade-out and fade-in. Pass 16 is a fade-in, so the marker ends
            // fully visible after 4.8 s.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300); //You can manage the time of the blink with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(15);
            anim.setRepeatMode(Animation.REVERSE);
            viewHolder.ln_not_3.setAnimation(anim);
        } else {
            // Needed because holders are recycled: a holder that showed an unread row must drop
            // the marker when it is rebound to a read one.
            viewHolder.ln_not_3.setVisibility(View.GONE);
        }

        // Both callbacks only hide the progress bar and return false, so Glide still delivers its
        // result into iv_back.
        Glide.with(mContext).load(aData.getVideo_img())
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

                }).into(viewHolder.iv_back);


        // Play and thumbnail taps take the same path; when offline, only a toast is shown, and
        // neither the view count nor the read request is sent.
        viewHolder.ln_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();
                } else {
                    // The position is resolved at tap time rather than captured at bind time.
                    getVideoID(viewHolder.getAdapterPosition());
                }
            }
        });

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

        // Unlike play, download makes no connectivity check before starting extraction.
        viewHolder.ln_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoIDForDownload(viewHolder.getAdapterPosition());
            }
        });

    }


    /**
     * Resolves the row's link through YouTubeExtractor and broadcasts the first stream URL found
     * (itags 22, 137, 18 in that order), with action "custom-event-video" and extra "videolink".
     */
    private void getVideoIDForDownload(int pos) {
        // NO_POSITION means the holder is no longer bound to a row; indexing with it would throw.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final VideoData aData = videoList.get(pos);
        Log.e("@@VidUrl", aData.getVideo_link());
        new YouTubeExtractor(mContext) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // When extraction yields null, or none of the three itags is present, no broadcast
                // is sent, so the receiver gets nothing for this tap.
                if (ytFiles != null) {
                    for (int itag : new int[]{22, 137, 18}) {
                        YtFile ytFile = ytFiles.get(itag);
                        if (ytFile != null) {
                            Intent intent = new Intent("custom-event-video").putExtra("videolink", ytFile.getUrl());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                        }
                    }
                }
            }
        }.extract(aData.getVideo_link(), true, true);
    }

    private void getVideoID(int pos) {
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final VideoData aData = videoList.get(pos);
        String youtubeLink = aData.getVideo_link();
        // Only a non-null, non-empty link opens the dialog; the count and read requests below are
        // sent either way.
        if (youtubeLink != null && !youtubeLink.equals("")) {

            Log.e("@@VidUrl", youtubeLink);
            Intent intent = new Intent(mContext, YoutubeVideoDialogActivity.class);
            intent.putExtra("URL", youtubeLink);
            intent.putExtra("titleVid", aData.getVideo_title());
            // mContext is a plain Context that need not be an Activity, and starting an activity
            // from such a context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        postModuleCount(aData.getVideo_id(), "video");
        readNot(aData.getNoti_id());
    }

    /**
     * Posts to the readnotification endpoint with the stored user id, the given notification id
     * and a fixed module_name of "module", authenticated by the bearer token loaded in the
     * constructor. The reply is only logged.
     */
    private void readNot(final String notification_id) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.readnotification,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response:read data", response);
                        try {
                            new JSONObject(response).getString("status").equals("1");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are dropped without any log, so a failed read request leaves no
                    // trace.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("notification_id", notification_id);

                params.put("module_name", "module");
                Log.e("@RequestNot", params.toString());
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                // only the header names are logged, the bearer token stays out of the log
                Log.i("request header", params.keySet().toString());
                return params;
            }

        };
        // DefaultRetryPolicy(0, 1, 1) gives an initial timeout of 0 ms, one retry and a backoff
        // multiplier of 1. The retry's timeout grows by 0 × 1, so it also stays 0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, "Temp");
    }

    /**
     * Reports one use of an item to the modulecount endpoint, with module_name set to the given
     * type ("video" from getVideoID) and the item's id. The request carries no Authorization
     * header, unlike readNot.
     */
    private void postModuleCount(final String vId, final String type) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.modulecount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("modulecount", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("module_name", type);
                params.put("id", vId);


                // Sends the stored user id when it is non-empty, and an empty string otherwise, so
                // the count is still posted when no user id is stored.
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {
                    params.put("user_id", cc.loadPrefString("user_id"));

                } else {
                    params.put("user_id", "");
                }

                Log.e("@RequestModule", params.toString());
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map stays empty, so this request goes out without a bearer token.
                Map<String, String> params = new HashMap<String, String>();
                Log.i("request header", params.toString());
                return params;
            }

        };
        int socketTimeout = 0;
        // Same policy as readNot: a 0 ms timeout, one retry, and a multiplier that leaves the
        // timeout at 0.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        postRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(postRequest, "Temp");
    }

    /**
     * Looks up each row's views once per inflated view, so binding does not search the tree again;
     * the row actions themselves are attached on every bind in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_video_title;
        ImageView iv_back;
        ProgressBar progress;
        LinearLayout ln_play;
        LinearLayout ln_download;
        LinearLayout ln_not_3;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_video_title = itemView.findViewById(R.id.tv_video_title);
            iv_back = (ImageView) itemView.findViewById(R.id.iv_back);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            ln_play = (LinearLayout) itemView.findViewById(R.id.ln_play);
            ln_download = (LinearLayout) itemView.findViewById(R.id.ln_download);
            ln_not_3 = (LinearLayout) itemView.findViewById(R.id.ln_not_3);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
