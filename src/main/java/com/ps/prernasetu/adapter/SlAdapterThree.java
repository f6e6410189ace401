/*
 * Feeds a ViewPager with one banner page per BannerData, loading each image with Glide and hiding
 * a progress bar once the load ends either way. A tap on a page sends it by its banner type. "yl"
 * opens YoutubeVideoActivity with the banner's link, and "wl" opens ArticleViewActivity with the
 * link as article_path. Any other type does nothing. The view built in instantiateItem is also the
 * page key that isViewFromObject and destroyItem rely on. No state is saved.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.model.BannerData;

import java.util.ArrayList;

public class SlAdapterThree extends PagerAdapter {

    private ArrayList<BannerData> IMAGES;
    private LayoutInflater inflater;
    private Context context;

    public SlAdapterThree(Context context, ArrayList<BannerData> imageList) {
        this.context = context;
        this.IMAGES = imageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.sl_viewpager_item, view, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar progress_bar = imageLayout.findViewById(R.id.progress_bar);

        BannerData bannerData = IMAGES.get(position);
        // Both callbacks only hide the progress bar and return false, so Glide still places the
        // loaded or failure result into imageView.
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

        // Inserts the page at child index 0 of the container; that view is returned below as the
        // key.
        view.addView(imageLayout, 0);

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page index captured at creation is looked up again in IMAGES when the tap
                // happens.
                openIntent(position);
            }
        });
        return imageLayout;
    }

    private void openIntent(int position) {
        BannerData bannerData = IMAGES.get(position);
        if (bannerData.getType().equals("yl")) {
            String url_link = bannerData.getUrl_link();
            // A "yl" banner whose link is null or empty is ignored, so the video screen never
            // opens without a URL.
            if (url_link != null && !url_link.equals("")) {
                // FLAG_ACTIVITY_NEW_TASK is added because context is a plain Context that need not
                // be an Activity, and Android requires that flag to start an activity from a
                // non-Activity context.
                context.startActivity(new Intent(context, YoutubeVideoActivity.class)
                        .putExtra("isFrom", "normal")
                        .putExtra("URL", url_link)
                        .putExtra("head_title", "BAPS")
                        .putExtra("notification_id", "")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (bannerData.getType().equals("wl")) {
            Intent intent = new Intent(context, ArticleViewActivity.class);
            intent.putExtra("head", "BAPS");
            // Unlike the "yl" branch, the link is passed on without an empty check, and isFrom is
            // "local" instead of "normal".
            intent.putExtra("article_path", bannerData.getUrl_link());
            intent.putExtra("isFrom", "local");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The key is the view returned by instantiateItem, so removing it undoes the addView
        // there.
        view.removeView((View) object);
    }

    @Override
    public int getCount() {
        // IMAGES must be non-null; its size is the page count.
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
        // Returning null means the pager keeps no adapter state across save and restore.
        return null;
    }
}
