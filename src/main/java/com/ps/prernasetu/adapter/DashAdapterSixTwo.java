/*
 * Renders the same dashboard cards as the other dashboard adapter, using the same layout and
 * binding rules, but handles ids "5", "6" and "7". "5" opens PGalleryCategoryActivity and "6"
 * opens PEnlighteningEssayActivity, each with the heading, the notification id and a "module"
 * extra. "7" depends on the stored "isLogin" flag read through CommanClass. A logged-in user goes
 * to PInvitationActivity. Otherwise the login screen starts as a fresh task, this Activity
 * finishes and the navigation drawer closes.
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
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PEnlighteningEssayActivity;
import com.ps.prernasetu.activity.PGalleryCategoryActivity;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.fragment.FragmentDrawer;
import com.ps.prernasetu.model.NewDashData;

import java.util.ArrayList;

public class DashAdapterSixTwo extends RecyclerView.Adapter<DashAdapterSixTwo.ViewHolder> {
    private ArrayList<NewDashData> dataList;
    private Activity context;
    /**
     * Built once from the Activity and read only inside the click handler, so the login state is
     * checked at the moment of the tap rather than when the row was bound.
     */
    CommanClass cc;

    public DashAdapterSixTwo(Activity context, ArrayList<NewDashData> dataList) {
        this.dataList = dataList;
        this.context = context;
        cc = new CommanClass(context);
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
    public DashAdapterSixTwo.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.rc_new_dash_item, parent, false);
        // Return a new holder instance
        DashAdapterSixTwo.ViewHolder viewHolder = new DashAdapterSixTwo.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DashAdapterSixTwo.ViewHolder holder, int position) {
        // Get the data model based on position
        NewDashData dashData = dataList.get(position);

        // An empty heading and the literal text "null" both show as blank; setting "" also clears
        // text from a recycled row.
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
        // Replaces any image left in the recycled view, with the request bound to the Activity's
        // lifecycle.
        Glide.with(context).load(dashData.getLeft_image()).into(holder.iv_left_image);

        // The star stays visible only while the read flag is exactly "0"; any other value removes
        // it from the layout with GONE.
        if (dashData.getIs_read().equals("0")) {
            holder.iv_star.setVisibility(View.VISIBLE);
        } else {
            holder.iv_star.setVisibility(View.GONE);
        }

        holder.ln_cat_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are matched as strings; a card whose id is not "5", "6" or "7" ignores taps.
                if (dashData.getId().equals("5")) {
                    Intent intent = new Intent(context, PGalleryCategoryActivity.class);
                    intent.putExtra("head", dashData.getHeading());
                    intent.putExtra("notification_id", dashData.getNoti_id());
                    intent.putExtra("module", "module");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (dashData.getId().equals("6")) {
                    Intent intent = new Intent(context, PEnlighteningEssayActivity.class);
                    intent.putExtra("head", dashData.getHeading());
                    intent.putExtra("notification_id", dashData.getNoti_id());
                    intent.putExtra("module", "module");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (dashData.getId().equals("7")) {
                    // The boolean preference is read at tap time, so a user who logged in after
                    // this row was bound goes straight to the invitation screen.
                    if (cc.loadPrefBoolean("isLogin")) {
                        Intent intent = new Intent(context, PInvitationActivity.class);
                        intent.putExtra("head", dashData.getHeading());
                        intent.putExtra("notification_id", dashData.getNoti_id());
                        // This branch adds an "isFrom" extra of "Home" on top of the extras the
                        // other branches send.
                        intent.putExtra("isFrom", "Home");
                        intent.putExtra("module", "module");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        // No extras are passed to the login screen, so the tapped card's data is
                        // not carried over.
                        Intent intent = new Intent(context, LoginActivityChanged.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK together with CLEAR_TASK starts the login screen as the root of
                        // a new task and removes the existing back stack; finish() below also ends
                        // this Activity explicitly.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        context.finish();
                        // This is a static field on the drawer fragment and is used after
                        // finish(); it assumes the drawer has already stored its layout there.
                        FragmentDrawer.mDrawerLayout.closeDrawers();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
