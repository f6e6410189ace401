package com.ps.prernasetu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.model.ImagePdf;

import java.util.ArrayList;

public class ArticleRCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArticleRCAdapter(ArrayList<ImagePdf> list, int rowLayout, Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
