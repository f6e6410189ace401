/*
 * Shows search hits from several content modules as a RecyclerView list of titles. The row header
 * and the view button both call openResult. openResult reads the hit at the holder's current
 * position and picks the target screen from module_name: video, articles, gallery or gharsabha.
 * Each launch marks its origin as "notification" and sends the hit's item id as child_cat_id. A
 * module_name that matches none of the four opens nothing.
 */
package com.ps.prernasetu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.activity.PGarbhsabhaActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.SearchModuleData;

import java.util.List;

public class SearchModuleAdapter extends RecyclerView.Adapter<SearchModuleAdapter.ViewHolder> {

    /**
     * Read on bind and on click; a null list shows no rows.
     */
    private List<SearchModuleData> searchList;
    /**
     * Row layout resource; it must provide tv_country_name, btn_view and header_click.
     */
    private int rowLayout;
    public Activity mContext;
    CommanClass cc;


    /**
     * Looks up the row views once. The row's own click handler is empty; taps are handled by
     * header_click and btn_view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_country_name;
        Button btn_view;
        LinearLayout header_click;

        public ViewHolder(View v) {
            super(v);

            tv_country_name = v.findViewById(R.id.tv_country_name);
            btn_view = v.findViewById(R.id.btn_view);
            header_click = v.findViewById(R.id.header_click);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public int getItemCount() {
        return (searchList == null) ? 0 : searchList.size();
    }

    public SearchModuleAdapter(List<SearchModuleData> searchList, int rowLayout, Activity mContext) {
        this.searchList = searchList;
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

        final SearchModuleData data = searchList.get(i);
        viewHolder.tv_country_name.setText(data.getTitle());

        // The header and the button lead to the same result, so either tap target works.
        viewHolder.header_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResult(viewHolder.getAdapterPosition());
            }
        });

        viewHolder.btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openResult(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * NO_POSITION means the row has no current item, for example while the list is changing, so
     * the tap is ignored.
     */
    private void openResult(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        SearchModuleData data = searchList.get(adapterPosition);

        // Module names are matched exactly and case-sensitively, and module_name must not be null.
        if (data.getModule_name().equals("video")) {

            // Video hits send the title for the header, the category id as parent_cat_id and the
            // item id as child_cat_id.
            Intent youtube = new Intent(mContext, YoutubeVideoActivity.class);
            youtube.putExtra("head_title", data.getTitle());
            youtube.putExtra("isFrom", "notification");
            youtube.putExtra("parent_cat_id", data.getCategory_id());
            youtube.putExtra("child_cat_id", data.getItemid());
            youtube.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(youtube);

        } else if (data.getModule_name().equals("articles")) {

            // Article hits send only the item id; no parent category or title is passed.
            Intent webView = new Intent(mContext, ArticleViewActivity.class);
            webView.putExtra("isFrom", "notification");
            webView.putExtra("child_cat_id", data.getItemid());
            webView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(webView);

        } else if (data.getModule_name().equals("gallery")) {

            // Gallery hits send the same pair of ids as video hits, without a title.
            Intent gallery = new Intent(mContext, PGalleryActivitySlider.class);
            gallery.putExtra("isFrom", "notification");
            gallery.putExtra("parent_cat_id", data.getCategory_id());
            gallery.putExtra("child_cat_id", data.getItemid());
            gallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(gallery);

        } else if (data.getModule_name().equals("gharsabha")) {

            // The module name "gharsabha" maps to PGarbhsabhaActivity, again with both ids and no
            // title.
            Intent garbhsabha = new Intent(mContext, PGarbhsabhaActivity.class);
            garbhsabha.putExtra("isFrom", "notification");
            garbhsabha.putExtra("parent_cat_id", data.getCategory_id());
            garbhsabha.putExtra("child_cat_id", data.getItemid());
            garbhsabha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(garbhsabha);
        }
    }
}
