/*
 * Feeds a ViewPager with one page per BannerData; each page inflates sl_viewpager_item and loads
 * the banner image with Glide while a progress bar shows. The pager calls instantiateItem and
 * destroyItem as pages enter and leave range. The view returned from instantiateItem also serves
 * as the page key, which isViewFromObject compares. No page state is saved or restored.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.model.BannerData;

import java.util.ArrayList;

public class SlAdapterCalender extends PagerAdapter {

    private ArrayList<BannerData> IMAGES;
    private LayoutInflater inflater;
    private Context context;

    public SlAdapterCalender(Context context, ArrayList<BannerData> imageList) {
        this.context = context;
        this.IMAGES = imageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false because the view is added to the container by hand below.
        View imageLayout = inflater.inflate(R.layout.sl_viewpager_item, view, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar progress_bar = imageLayout.findViewById(R.id.progress_bar);

        BannerData bannerData = IMAGES.get(position);
        // Both callbacks only hide the progress bar and return false, so Glide still goes on to
        // put the image, or its failure result, into imageView.
        Glide.with(context).load(bannerData.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress_bar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress_bar.setVisibility(View.GONE);
                        return false;
                    }

                }).into(imageView);

        // Inserts the page at child index 0 of the container before returning it as the key.
        view.addView(imageLayout, 0);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIntent(position);
            }
        });
        return imageLayout;
    }

    private void openIntent(int position) {
        BannerData bannerData = IMAGES.get(position);
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The key is the view returned by instantiateItem, so casting it and removing it undoes
        // the addView made there.
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        // IMAGES must be non-null; its size is the number of pages the pager shows.
        return IMAGES.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state when it is saved and restored.
        return null;
    }
}
