/*
 * Binds stored notification records to list rows and turns a tap on a row into an intent.
 * onBindViewHolder fills in the title, the message rendered from HTML, and the time. The click
 * handler asks moduleScreen for a target from the record's head_title. A known module gets the
 * category and video extras; anything else goes to the announcement screen with its image and
 * message extras. The activity passed in starts the screens and sets their transitions.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.AnnouncementParentingFromList;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.activity.PGharsabhaCategoryActivity;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.model.AnnouncementData;

import java.util.ArrayList;

/**
 * Rows of the stored notifications. A module row opens the screen its notification opened, with the
 * same extras; any other row opens the stored announcement.
 */
public class AnnouncementListAdapter extends RecyclerView.Adapter<AnnouncementListAdapter.ViewHolder> {
    /**
     * Kept as passed, not copied, so the caller's later changes show once the adapter is notified.
     */
    private ArrayList<AnnouncementData> dataList;
    /**
     * An Activity rather than a plain Context, because overridePendingTransition is called on it.
     */
    private Activity context;

    public AnnouncementListAdapter(Activity context, ArrayList<AnnouncementData> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ln_announcement;
        TextView tv_title, tv_message, tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ln_announcement = (LinearLayout) itemView.findViewById(R.id.ln_announcement);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    @NonNull
    @Override
    public AnnouncementListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_announcement_item, parent, false);
        return new AnnouncementListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementListAdapter.ViewHolder holder, int position) {
        final AnnouncementData data = dataList.get(position);
        holder.tv_title.setText(data.getNote());
        // A null description shows as empty text; otherwise its HTML is rendered, so "<b>Hi</b>"
        // appears as a bold Hi.
        holder.tv_message.setText(data.getDescription() == null ? "" : Html.fromHtml(data.getDescription()));
        holder.tv_time.setText(data.getTimestamp());
        holder.ln_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // head_title holds the module_name, as MyFirebaseMessagingService stored it.
                Class target = moduleScreen(data.getHead_title());
                Intent intent;
                if (target != null) {
                    intent = new Intent(context, target);
                    // All five extras are sent for every module target, whichever screen it is.
                    intent.putExtra("head_title", data.getHead_title());
                    intent.putExtra("cat_id", data.getCat_id());
                    intent.putExtra("isFrom", data.getIsFrom());
                    intent.putExtra("parent_cat_id", data.getParent_cat_id());
                    intent.putExtra("child_cat_id", data.getChild_cat_id());
                } else {
                    intent = new Intent(context, AnnouncementParentingFromList.class);
                    intent.putExtra("url", data.getImageurl());
                    intent.putExtra("urlNew", data.getImageurlnew());
                    intent.putExtra("message", data.getDescription());
                    intent.putExtra("type", data.getTypetwo());
                    intent.putExtra("image_array", data.getImagearray());
                }
                context.startActivity(intent);
                // Slides the opened screen in from the right, the reverse of the back transition
                // those screens use.
                context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    /**
     * The screens MyFirebaseMessagingService.createNotification2 opens per module_name; null for an
     * announcement.
     */
    private static Class moduleScreen(String module_name) {
        // Calling equals on the literal lets a null module_name fall through to null rather than
        // throw.
        if ("gallery".equals(module_name)) {
            return PGalleryActivitySlider.class;
        } else if ("gharsabha".equals(module_name)) {
            return PGharsabhaCategoryActivity.class;
        } else if ("video".equals(module_name)) {
            return YoutubeVideoActivity.class;
        } else if ("Invetation".equals(module_name) || "events".equals(module_name)) {
            // The login flag is read at tap time, so signing in later changes where the same row
            // leads.
            return AppController.cc.loadPrefBoolean("isLogin") ? PInvitationActivity.class : LoginActivityChanged.class;
        } else if ("articles".equals(module_name)) {
            return ArticleViewActivity.class;
        }
        // Unmatched names, including null, open the announcement screen.
        return null;
    }

    @Override
    public int getItemCount() {
        // One row per stored record, in list order.
        return dataList.size();
    }
}
