/*
 * Shows a list of countries, one name per row, and reports a tapped country to the rest of the app
 * through a local broadcast instead of a callback. A row click takes the holder's current adapter
 * position and reads that CountryItem from whichever list the adapter holds at that moment. It
 * then sends the country's name and id under the action "country_pop_data". filterList swaps in a
 * new list and redraws every row, so later taps and binds index into the newest list.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.model.CountryItem;

import java.util.ArrayList;

public class CountryPopUpAdapter extends RecyclerView.Adapter<CountryPopUpAdapter.ViewHolder> {

    /**
     * Replaced wholesale by filterList; every position used in binding and in click handling
     * indexes into this current list.
     */
    private ArrayList<CountryItem> allItemList;
    /**
     * Kept only to obtain the LocalBroadcastManager instance in sendDataToActivity.
     */
    private Activity context;

    public CountryPopUpAdapter(Activity context, ArrayList<CountryItem> allItemList) {
        this.allItemList = allItemList;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.country_list_rv_item, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        CountryItem item = allItemList.get(position);

        viewHolder.tv_country_name.setText(item.getCountryName());
        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so after a
                // filter or a move the tap still maps to the row's current item.
                sendDataToActivity(viewHolder.getAdapterPosition());
            }
        });

    }

    private void sendDataToActivity(int position) {

        // NO_POSITION is returned while the holder is being removed or the data has changed but
        // not yet been laid out; returning early avoids a get(-1) on the list.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        CountryItem item = allItemList.get(position);
        String c_name = item.getCountryName();
        String c_id = item.getId();

        // The broadcast is delivered only inside this app's process; a receiver must register for
        // this exact action string and read the "cname" and "cid" extras.
        Intent intent = new Intent("country_pop_data");
        intent.putExtra("cname", c_name);
        intent.putExtra("cid", c_id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return allItemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout header_click;
        TextView tv_country_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            header_click = itemView.findViewById(R.id.header_click);
            tv_country_name = itemView.findViewById(R.id.tv_country_name);
        }
    }

    public void filterList(ArrayList<CountryItem> filterllist) {
        // The given list is kept by reference, and notifyDataSetChanged rebinds every visible row
        // because no per-item difference is computed.
        allItemList = filterllist;
        notifyDataSetChanged();
    }
}
