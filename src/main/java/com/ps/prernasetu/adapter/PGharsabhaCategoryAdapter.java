/*
 * Supplies category cards to an AdapterView, one p_category_rc_item per entry, showing the title
 * and a Glide-loaded image. Categories whose is_read is "0" get a blinking badge. Tapping the
 * image while online opens PGarbhsabhaActivity for that category. The launch passes the category's
 * title, id and notification id, with "local" as isFrom.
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
import com.ps.prernasetu.activity.PGarbhsabhaActivity;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.model.PVideoCategoryData;
import com.ps.prernasetu.utils.SquareImageView;

import java.util.ArrayList;

public class PGharsabhaCategoryAdapter extends BaseAdapter {



    private Context mContext;
    private final ArrayList<PVideoCategoryData> vCatelist;
    CommanClass cc;

    public PGharsabhaCategoryAdapter(Context c, ArrayList<PVideoCategoryData> vcatelist) {
        mContext = c;
        vCatelist = vcatelist;
        cc = new CommanClass(mContext);
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null. Changes to it appear only after the
        // owner calls notifyDataSetChanged.
        return vCatelist.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so they do not stay with an item when the list changes.
        return i;
    }

    public class ViewHolder {

        SquareImageView imageView;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as it is and only a missing one is inflated. The text, image,
        // badge and listener are all set again below, so nothing from the view's previous position
        // remains.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.p_category_rc_item, parent, false);

        }

        TextView tv_cat_title = convertView.findViewById(R.id.tv_cat_title);
        ImageView iv_back = convertView.findViewById(R.id.iv_back);
        LinearLayout ln_not = convertView.findViewById(R.id.ln_not_3);

        final PVideoCategoryData data = vCatelist.get(position);
        tv_cat_title.setText(data.getCategory_title());


        // thumbnail(0.5f) shows the same image at half size first, while the full one loads.
        Glide.with(mContext).load(data.getCat_image())
                .thumbnail(0.5f)
                .into(iv_back);

        // Only the exact string "0" counts as unread; any other value hides the badge.
        if (data.getIs_read().equals("0")){
            ln_not.setVisibility(View.VISIBLE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

            // Alpha runs from fully visible to invisible in 300 ms, then reverses. Fifteen repeats
            // give 16 passes, about 4.8 seconds, and the even count ends at full opacity.
            alphaAnimation.setDuration(300); // Manage the blinking time with this parameter
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(15); // put -1 to repeat the animation forever
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            ln_not.setAnimation(alphaAnimation);
        }else {
            ln_not.setVisibility(View.GONE);
        }

        // position is captured per getView call. Because the listener is replaced on every call, a
        // reused view always opens the item it currently shows.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cc.isConnectingToInternet())
                {
                    cc.showToast("No Internet Connection");
                }
                else
                {
                    getGharData(position);
                }
            }
        });

        return convertView;
    }

    private void getGharData(int position) {
        PVideoCategoryData data = vCatelist.get(position);
        mContext.startActivity(new Intent(mContext, PGarbhsabhaActivity.class)
                .putExtra("title", data.getCategory_title())
                .putExtra("cat_id", data.getId())
                .putExtra("isFrom", "local")
                .putExtra("notification_id", data.getNoti_id())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
