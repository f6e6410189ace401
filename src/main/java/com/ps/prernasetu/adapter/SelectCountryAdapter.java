/*
 * Shows a list of countries to pick from and reports the choice through a local broadcast. A tap
 * on a row's header reads the country at the holder's current position. It sends action
 * "select_country" with the country's name and id. Any receiver registered with
 * LocalBroadcastManager in this process for that action gets it. filterList swaps in a new list,
 * for example a search result, and redraws every row.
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

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.ViewHolder> {

    /**
     * Replaced wholesale by filterList and not copied, so later changes to the passed list show up
     * on the next bind.
     */
    private List<CountryItem> countryList;
    private int rowLayout;
    public Activity mContext;
    CommanClass cc;


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_country_name;
        LinearLayout header_click;

        public ViewHolder(View v) {
            super(v);

            tv_country_name = v.findViewById(R.id.tv_country_name);
            header_click = v.findViewById(R.id.header_click);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (countryList == null) ? 0 : countryList.size();
    }

    public SelectCountryAdapter(List<CountryItem> countryList, int rowLayout, Activity mContext) {
        this.countryList = countryList;
        this.rowLayout = rowLayout;
        this.mContext = mContext;
        cc = new CommanClass(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final CountryItem data = countryList.get(i);
        viewHolder.tv_country_name.setText(data.getCountryName());

        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so after filterList the tap maps to the row in
                // the filtered list, not the list at bind time.
                getCountryID(viewHolder.getAdapterPosition());
            }
        });

    }

    private void getCountryID(int adapterPosition) {
        // A holder with no current item, such as one being removed, sends nothing.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        CountryItem data = countryList.get(adapterPosition);
        // The extra keys "country_name_p" and "country_id_p" must match what the receiver reads.
        Intent intent = new Intent("select_country");
        intent.putExtra("country_name_p", data.getCountryName());
        intent.putExtra("country_id_p", data.getId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * notifyDataSetChanged rebinds every visible row; an empty list simply shows no rows.
     */
    public void filterList(ArrayList<CountryItem> filteredList) {
        countryList = filteredList;
        notifyDataSetChanged();
    }
}
