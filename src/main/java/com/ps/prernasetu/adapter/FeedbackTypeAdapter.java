/*
 * Lists feedback types using the same row layout as the country picker and broadcasts the chosen
 * type within the app. A click takes the holder's current position and reads that FeedbackData. It
 * then sends the item's name and id under the action "custom-event-name" through
 * LocalBroadcastManager. Any screen registered for that action receives the selection.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.FeedbackData;

import java.util.List;

public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.ViewHolder>
{

    CommanClass cc;
    private List<FeedbackData> feedbackList;
    public Activity mContext;

    public FeedbackTypeAdapter(List<FeedbackData> feedbackList, Activity mContext) {
        cc = new CommanClass(mContext);
        this.feedbackList = feedbackList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return feedbackList == null ? 0 : feedbackList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the country row layout, so the ViewHolder depends on its header_click and
        // tv_country_name ids.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_rv_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        FeedbackData data = feedbackList.get(position);
        viewHolder.tv_country_name.setText(data.getName());
        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position is taken when the tap happens, so the broadcast matches the row's
               // current item even if rows have shifted since binding.
               getFeedbackDataByPosition(viewHolder.getAdapterPosition());
            }
        });
    }

    private void getFeedbackDataByPosition(int position) {

        // NO_POSITION appears while a holder is being removed or before a pending layout;
        // returning here avoids a get(-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        FeedbackData data = feedbackList.get(position);
        String feedbackName = data.getName();
        String id = data.getId();

        // The receiver reads the selection from the "feedback_name" and "feedback_id" extras.
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("feedback_name", feedbackName);
        intent.putExtra("feedback_id", id);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Static, so it holds no reference to the adapter; text and click wiring are done in
     * onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_country_name;
        public LinearLayout header_click;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_country_name = (TextView) itemView.findViewById(R.id.tv_country_name);
            header_click = (LinearLayout) itemView.findViewById(R.id.header_click);
        }
    }
}
