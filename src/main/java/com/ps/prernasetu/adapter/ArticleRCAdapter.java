/*
 * Binds each ImagePdf in the given list to one row inflated from the caller's layout, showing the
 * title and a poster loaded by Glide, and makes the row clickable to launch ArticleViewActivity
 * with the title, the article path and "local". The list is kept by reference, so the caller
 * changes it and then calls one of RecyclerView's notify methods. ViewHolder looks up the two
 * views once per row and every later bind reuses them.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.model.ImagePdf;

import java.util.ArrayList;

/**
 * Grid of article posters with their titles. A tap opens the poster's article in ArticleViewActivity.
 */
public class ArticleRCAdapter extends RecyclerView.Adapter<ArticleRCAdapter.ViewHolder> {

    /**
     * Stored as given, not copied. A null list shows zero rows through getItemCount, so
     * onBindViewHolder is never asked for a position in it.
     */
    private ArrayList<ImagePdf> posterList;
    /**
     * Layout resource used for every row. It must contain views with the ids iv_poster and
     * tv_poster_title, because ViewHolder looks them up.
     */
    private int rowLayout;
    private Context mContext;

    public ArticleRCAdapter(ArrayList<ImagePdf> list, int rowLayout, Context context) {
        this.posterList = list;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    @NonNull
    @Override
    public ArticleRCAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the row's layout params are built against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ArticleRCAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ArticleRCAdapter.ViewHolder viewHolder, int i) {
        ImagePdf poster = posterList.get(i);
        viewHolder.tv_poster_title.setText(poster.getPoster_title());
        Glide.with(mContext).load(poster.getPoster_url()).into(viewHolder.iv_poster);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time instead of reusing i, because i is fixed when
                // the row is bound and goes stale once items move. NO_POSITION means the row is
                // being removed, so the click is dropped.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The article page's URL is kept in poster_type.
                ImagePdf p = posterList.get(position);
                Intent intent = new Intent(mContext, ArticleViewActivity.class);
                intent.putExtra("head", p.getPoster_title());
                intent.putExtra("article_path", p.getPoster_type());
                intent.putExtra("isFrom", "local");
                // NEW_TASK because the adapter is given the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posterList == null ? 0 : posterList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_poster;
        TextView tv_poster_title;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_poster = itemView.findViewById(R.id.iv_poster);
            tv_poster_title = itemView.findViewById(R.id.tv_poster_title);
        }
    }
}
