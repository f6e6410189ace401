/*
 * Shows VideoData items as article rows in a RecyclerView, using the same row layout and image
 * loading as the video list but opening web content instead of video. On every bind it hides the
 * play area and shows the web area. Taps on the web area or the image, when the device is online,
 * go to getWebID. getWebID posts a count under "articals" and then opens ArticleViewActivity,
 * passing the item's link as the article path. The count request is queued and runs
 * asynchronously, so the activity starts without waiting for the server.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller's list is held by reference, so changes to it must be followed by notify calls for
 * the row positions used in getWebID to stay correct.
 */
public class PEnlighteningEssayAdapter extends RecyclerView.Adapter<PEnlighteningEssayAdapter.ViewHolder> {

    private List<VideoData> videoList;
    private int rowLayout;
    public Context mContext;
    String downloadUrl;
    /**
     * Used to check connectivity before opening an article and to read the stored user_id for the
     * count request.
     */
    CommanClass cc;

    public PEnlighteningEssayAdapter(List<VideoData> videoList, int rowLayout, Context context) {
        this.videoList = videoList;
        this.rowLayout = rowLayout;
        this.mContext = context;
        cc = new CommanClass(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return videoList == null ? 0 : videoList.size();
    }

    @NonNull
    @Override
    public PEnlighteningEssayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new PEnlighteningEssayAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PEnlighteningEssayAdapter.ViewHolder viewHolder, int i) {
        VideoData videoData = videoList.get(i);
        viewHolder.tv_video_title.setText(videoData.getVideo_title());
        // Both visibilities are set on every bind, so a recycled row always shows the web area and
        // never the play area.
        viewHolder.ln_play.setVisibility(View.GONE);
        viewHolder.ln_web.setVisibility(View.VISIBLE);

        // The spinner is hidden whether the image loads or fails; returning false leaves Glide's
        // normal handling of iv_back in place.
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


        // The position is read at tap time, so the current item opens even if the list changed
        // after this row was bound.
        viewHolder.ln_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();
                } else {
                    getWebID(viewHolder.getAdapterPosition());
                }
            }
        });


        viewHolder.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();
                } else {
                    getWebID(viewHolder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Records the view and then opens the article for the item at position; the intent carries the
     * title as "head" and the item's link as "article_path".
     */
    private void getWebID(int position) {
        // NO_POSITION means the row is being removed or laid out; returning here avoids
        // videoList.get(-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoData p = videoList.get(position);
        // The count request is only queued here and runs in the background, so the activity below
        // starts without waiting for it.
        postModuleCount(p.getVideo_id(), "articals");
        Intent intent = new Intent(mContext, ArticleViewActivity.class);
        intent.putExtra("head", p.getVideo_title());
        intent.putExtra("article_path", p.getVideo_link());
        intent.putExtra("isFrom", "local");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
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
                // Volley calls getParams when it builds the body, so the stored user_id is read at
                // send time.
                Map<String, String> json = new HashMap<>();
                json.put("module_name", module_name);
                json.put("id", last_list_id);

                // When no user_id is stored, an empty string is sent, so the key is always
                // present.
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
                HashMap<String, String> header = new HashMap<>();
                Log.i("request header", header.toString());
                return header;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");

    }

    /**
     * Looks up each row's views once per inflation. The row-level onClick does nothing; taps are
     * handled by the listeners set in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_video_title;
        ImageView iv_back;
        ProgressBar progress;
        LinearLayout ln_play, ln_download, ln_web;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_video_title = itemView.findViewById(R.id.tv_video_title);
            iv_back = itemView.findViewById(R.id.iv_back);
            progress = itemView.findViewById(R.id.progress);
            ln_play = itemView.findViewById(R.id.ln_play);
            ln_web = itemView.findViewById(R.id.ln_web);
            ln_download = itemView.findViewById(R.id.ln_download);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
