/*
 * Lists CountryItem names in country_list_rv_item rows. A tap on a row is sent as a local
 * broadcast with action "state_pop_data", carrying extras "cname" and "cid", so a registered
 * receiver can take the choice. filterList swaps in a new list, and taps resolve against the list
 * that is current when the tap happens.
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
import com.ps.prernasetu.model.CountryItem;

import java.util.ArrayList;

public class StatePopUpAdapter extends RecyclerView.Adapter<StatePopUpAdapter.ViewHolder> {

    private ArrayList<CountryItem> allItemList;
    private Activity context;

    public StatePopUpAdapter(Activity context, ArrayList<CountryItem> allItemList) {
        this.allItemList = allItemList;
        this.context = context;
    }

    @Override
    public StatePopUpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is fixed here rather than passed in, so every row uses
        // country_list_rv_item.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_rv_item, parent, false);
        return new StatePopUpAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final CountryItem item = allItemList.get(position);
        viewHolder.tv_country_name.setText(item.getCountryName());
        // The position is read at tap time, because filterList can move items after this holder
        // was bound.
        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToActivity(viewHolder.getAdapterPosition());
            }
        });
    }

    private void sendDataToActivity(int pos) {
        // NO_POSITION means the holder is detached or waiting for layout; using it as an index
        // would throw, so the tap is dropped.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final CountryItem item = allItemList.get(pos);
        Intent intentToSend = new Intent("state_pop_data");
        intentToSend.putExtra("cname", item.getCountryName());
        intentToSend.putExtra("cid", item.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToSend);
    }

    @Override
    public int getItemCount() {
        // allItemList must be non-null here, since there is no null guard.
        return allItemList.size();
    }

    /**
     * Stores the given list as the data and rebinds every row; an empty list shows nothing.
     */
    public void filterList(ArrayList<CountryItem> filterdNames) {
        this.allItemList = filterdNames;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_country_name;
        LinearLayout header_click;

        public ViewHolder(View itemView) {
            super(itemView);

            header_click = itemView.findViewById(R.id.header_click);
            tv_country_name = itemView.findViewById(R.id.tv_country_name);


        }
    }
}
