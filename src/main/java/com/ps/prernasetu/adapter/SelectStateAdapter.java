/*
 * Shows a list of CountryItem names and turns a tap on a row into a local broadcast with action
 * "select_state", carrying the item's name and id. A receiver elsewhere in the app learns the
 * choice without holding this adapter. filterList swaps the list out in one step, and a tap looks
 * its item up in whichever list is current when the tap happens.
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
import com.ps.prernasetu.model.CountryItem;

import java.util.ArrayList;
import java.util.List;

public class SelectStateAdapter extends RecyclerView.Adapter<SelectStateAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows; filterList replaces it as a
     * whole.
     */
    private List<CountryItem> countryList;
    private int rowLayout;
    public Activity mContext;
    CommanClass cc;

    public SelectStateAdapter(List<CountryItem> countryList, int rowLayout, Activity mContext) {
        this.countryList = countryList;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        cc = new CommanClass(mContext);
    }

    @Override
    public int getItemCount() {
        return countryList == null ? 0 : countryList.size();
    }

    @Override
    public SelectStateAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates the layout id given to the constructor, so that layout must contain
        // tv_country_name and header_click or the holder's fields come back null.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new SelectStateAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SelectStateAdapter.ViewHolder viewHolder, int position) {
        final CountryItem item = countryList.get(position);
        viewHolder.tv_country_name.setText(item.getCountryName());

        // The position is read when the tap happens rather than captured at bind time, because
        // filterList can change which item sits at each row after binding.
        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStateID(viewHolder.getAdapterPosition());
            }
        });

    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_country_name;
        LinearLayout header_click;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_country_name = itemView.findViewById(R.id.tv_country_name);
            header_click = itemView.findViewById(R.id.header_click);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }


    private void getStateID(int pos) {
        // A holder that was removed or is waiting for layout reports NO_POSITION; indexing the
        // list with it would throw, so the tap is dropped.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        final CountryItem item = countryList.get(pos);
        Intent intentToSend = new Intent("select_state");
        intentToSend.putExtra("state_name_p", item.getCountryName());
        intentToSend.putExtra("state_id_p", item.getId());

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentToSend);


    }


    /**
     * Keeps the given list as the new data and rebinds every row; an empty list leaves zero rows.
     */
    public void filterList(ArrayList<CountryItem> filterdNames) {
        this.countryList = filterdNames;
        notifyDataSetChanged();
    }

}
