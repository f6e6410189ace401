/*
 * Renders dashboard cards from NewDashData and opens a category screen when a card is tapped.
 * Binding fills three text lines, loads the left image with Glide, and shows the star icon only
 * while the item's read flag is exactly "0". A tap routes by the item's id: "3" opens
 * PVideoCategoryActivity and "4" opens PGharsabhaCategoryActivity. Both receive the heading, the
 * notification id and a fixed "module" extra, and any other id does nothing. The Activity given to
 * the constructor serves both for Glide and for starting screens with a slide animation.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.PGharsabhaCategoryActivity;
import com.ps.prernasetu.activity.PVideoCategoryActivity;
import com.ps.prernasetu.model.NewDashData;

import java.util.ArrayList;

public class DashAdapterSix extends RecyclerView.Adapter<DashAdapterSix.ViewHolder> {
    private ArrayList<NewDashData> dataList;
    /**
     * Must be an Activity rather than a plain Context, because the click handler calls
     * overridePendingTransition on it.
     */
    private Activity context;

    public DashAdapterSix(Activity context, ArrayList<NewDashData> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_left_image, iv_star;
        LinearLayout ln_cat_click;
        TextView tv_heading_title, tv_sub_heading, tv_sub_sub_head, tv_star;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            iv_left_image = (ImageView) itemView.findViewById(R.id.iv_left_image);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star);
            ln_cat_click = (LinearLayout) itemView.findViewById(R.id.ln_cat_click);
            tv_heading_title = (TextView) itemView.findViewById(R.id.tv_heading_title);
            tv_sub_heading = (TextView) itemView.findViewById(R.id.tv_sub_heading);
            tv_sub_sub_head = (TextView) itemView.findViewById(R.id.tv_sub_sub_head);
            tv_star = (TextView) itemView.findViewById(R.id.tv_star);
        }
    }

    @NonNull
    @Override
    public DashAdapterSix.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.rc_new_dash_item, parent, false);
        // Return a new holder instance
        DashAdapterSix.ViewHolder viewHolder = new DashAdapterSix.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DashAdapterSix.ViewHolder holder, int position) {
        // Get the data model based on position
        NewDashData dashData = dataList.get(position);

        // The literal text "null" is treated like the empty string, so a value stored as that text
        // shows as a blank line. Setting "" explicitly also clears text left over from a recycled
        // row.
        if (dashData.getHeading().equals("") || dashData.getHeading().equals("null")) {
            holder.tv_heading_title.setText("");
        } else {
            holder.tv_heading_title.setText(dashData.getHeading());
        }

        if (dashData.getSub_heading().equals("") || dashData.getSub_heading().equals("null")) {
            holder.tv_sub_heading.setText("");
        } else {
            holder.tv_sub_heading.setText(dashData.getSub_heading());
        }

        if (dashData.getSub_sub_heading().equals("") || dashData.getSub_sub_heading().equals("null")) {
            holder.tv_sub_sub_head.setText("");
        } else {
            holder.tv_sub_sub_head.setText(dashData.getSub_sub_heading());
        }

        // The load is tied to the Activity's lifecycle and replaces whatever image the recycled
        // view held before.
        Glide.with(context).load(dashData.getLeft_image()).into(holder.iv_left_image);

        // Any read flag other than exactly "0", for example "1", hides the star with GONE, so it
        // takes up no space in the row.
        if (dashData.getIs_read().equals("0")) {
            holder.iv_star.setVisibility(View.VISIBLE);
        } else {
            holder.iv_star.setVisibility(View.GONE);
        }

        // The listener captures the item bound here and is replaced on every bind, so a recycled
        // row never opens the item it showed before.
        holder.ln_cat_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are compared as strings; "3" and "4" are the only values this adapter acts
                // on.
                if (dashData.getId().equals("3")) {
                    Intent intent = new Intent(context, PVideoCategoryActivity.class);
                    intent.putExtra("head", dashData.getHeading());
                    intent.putExtra("notification_id", dashData.getNoti_id());
                    intent.putExtra("module", "module");
                    // The slide transition set right after startActivity replaces the default
                    // animation for this launch and must follow the start call to take effect.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (dashData.getId().equals("4")) {
                    Intent intent = new Intent(context, PGharsabhaCategoryActivity.class);
                    intent.putExtra("head", dashData.getHeading());
                    intent.putExtra("notification_id", dashData.getNoti_id());
                    intent.putExtra("module", "module");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
