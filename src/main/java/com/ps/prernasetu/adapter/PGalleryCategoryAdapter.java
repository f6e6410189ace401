/*
 * Supplies gallery category cells to an AdapterView through BaseAdapter. Each cell shows the
 * category image and title. A blinking badge appears when the category's is_read value is "0". A
 * tap on the image, when the device is online, opens PGalleryActivitySlider with the category's
 * title, id and notification id.
 */
package com.ps.prernasetu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.PVideoCategoryData;
import com.ps.prernasetu.utils.SquareImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class PGalleryCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private final ArrayList<PVideoCategoryData> vCatelist;
    CommanClass cc;

    public PGalleryCategoryAdapter(Context c, ArrayList<PVideoCategoryData> vCatelist) {
        mContext = c;
        this.vCatelist = vCatelist;
        cc=new CommanClass(mContext);
    }

    @Override
    public int getCount() {
        // vCatelist must be non-null, because its size is read directly.
        return vCatelist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused instead of being inflated again, but its child views
        // are still looked up on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.p_category_rc_item, parent, false);
        }
        TextView tv_cat_title = (TextView) convertView.findViewById(R.id.tv_cat_title);
        ImageView iv_back = (ImageView) convertView.findViewById(R.id.iv_back);
        LinearLayout ln_not_3 = (LinearLayout) convertView.findViewById(R.id.ln_not_3);

        PVideoCategoryData p = vCatelist.get(position);

        Glide.with(mContext).load(p.getCat_image()).thumbnail(0.5f).into(iv_back);

        // Only the exact string "0" shows the badge. It fades from alpha 1 to 0 over 300 ms and
        // repeats 15 times in REVERSE mode, so 16 runs of 300 ms take 4.8 s and the sixteenth run
        // ends fully visible. The else branch matters because a recycled cell may still show an
        // earlier category's badge.
        if (p.getIs_read().equals("0")) {
            ln_not_3.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(15);
            animation.setRepeatMode(Animation.REVERSE);
            ln_not_3.setAnimation(animation);
        } else {
            ln_not_3.setVisibility(View.GONE);
        }

        tv_cat_title.setText(p.getCategory_title());
        // A new listener is attached on every getView call, so a recycled cell always carries the
        // position it was last bound to.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet()) {
                    Toasty.error(mContext, "No Internet Connection").show();

                } else {
                    getGalleryID(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        SquareImageView imageView;
    }
    /**
     * Opens the slider for the category at position. FLAG_ACTIVITY_NEW_TASK lets startActivity
     * work even when mContext is not an Activity.
     */
    private void getGalleryID(int position){
        PVideoCategoryData p = vCatelist.get(position);
        Intent ins = new Intent(mContext, PGalleryActivitySlider.class);
        ins.putExtra("title",p.getCategory_title());
        ins.putExtra("cat_id",p.getId());
        ins.putExtra("notification_id",p.getNoti_id());
        ins.putExtra("isFrom", "local");
        ins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(ins);
    }

}
