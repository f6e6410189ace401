/*
 * Feeds a ViewPager with advertisement pages, one for each ImageModel in the list it is given. For
 * each position the pager asks for, instantiateItem inflates a page and starts a Glide load of the
 * model's main image. A spinner on the page hides once the load succeeds or fails, and a tap
 * handler is wired to the image. A tap goes through getImageURl, which opens the model's link in a
 * browser and then reports the click through readAds. readAds sends a Volley POST that carries the
 * stored user id and bearer token. The list is kept by reference, so getCount follows whatever
 * size it has at the time.
 */
package com.ps.prernasetu.advertise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ps.prernasetu.R;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.WSUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingImage_Adapter extends PagerAdapter {


    /**
     * Positions passed in by the pager index straight into this list. If it changes without the
     * adapter being notified, getCount and the pages already built fall out of step.
     */
    private ArrayList<ImageModel> imageModelArrayList;
    private LayoutInflater inflater;
    /**
     * Kept as an Activity because getImageURl starts a browser activity from it. It also scopes
     * the Glide loads and supplies resources for scaleImage.
     */
    private Activity context;
    /**
     * Points only at the spinner of the page inflated most recently. Each page hides its own
     * spinner through the local copy captured in instantiateItem, never through this field.
     */
    ProgressBar progress;


    public SlidingImage_Adapter(Activity context, ArrayList<ImageModel> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);


    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned, so exactly that page is detached.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        final ImageView imageView = (ImageView) imageLayout
                .findViewById(R.id.image);

        progress = (ProgressBar) imageLayout
                .findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        // Each page hides its own progress bar once the image has loaded
        final ProgressBar itemProgress = progress;

        // Both callbacks return false, so Glide still puts the loaded image or its error drawable
        // into the ImageView itself.
        Glide.with(context).load(imageModelArrayList.get(position).getMain_image())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        itemProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        itemProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);

        // position is captured as final, so a tap always resolves to the model that built this
        // page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageURl(position);
            }
        });

        // Index 0 puts the page first among the children. The pager finds pages through
        // isViewFromObject, not through child order.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    /**
     * Stretches the ImageView's bitmap to the parent's size in each axis separately, so aspect
     * ratio is not kept. For example, a 200x100 bitmap in a 400x400 parent scales by 2 across and
     * 4 down. The drawable must be a BitmapDrawable and the layout params must be
     * LinearLayout.LayoutParams, or a ClassCastException is thrown.
     */
    private void scaleImage(ImageView view) {
        // Get bitmap from the the ImageView.
        Drawable drawing = view.getDrawable();

        // With no drawable yet, for example before Glide has delivered, there is nothing to scale.
        if (drawing == null) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

        // Get current dimensions AND the size of the parent view
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int parentWidth = ((View) view.getParent()).getWidth();
        int parentHeight = ((View) view.getParent()).getHeight();

        // Stretch the bitmap to fill the parent
        Matrix matrix = new Matrix();
        matrix.postScale((float) parentWidth / width, (float) parentHeight / height);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // Read back from the scaled bitmap so the layout params match the pixels actually
        // produced, which rounding can make differ from the parent size.
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(context.getResources(), scaledBitmap);

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Only a link that is non-empty and is not the literal text "null" opens a browser and records
     * a click. getLink must not return null.
     */
    private void getImageURl(int position) {
        ImageModel imgmodal = imageModelArrayList.get(position);

        if (!imgmodal.getLink().equals("") && !imgmodal.getLink().equals("null")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgmodal.getLink()));
            context.startActivity(browserIntent);
            readAds(imgmodal.getImage_id());
        }

    }

    /**
     * Sends one POST marking ad_id as clicked by the current user. The response is only logged and
     * parsed and errors are dropped, so nothing on screen depends on the outcome.
     */
    private void readAds(final String ad_id) {


        StringRequest postRequest = new StringRequest(Request.Method.POST, WSUrl.ServiceType.clickuseradvertisement,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("response:readads", response);
                        try {
                            // Parsed only so that a malformed body prints a stack trace; the
                            // object itself is discarded.
                            new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Read from the main store of CommanClass, which yields an empty string when no
                // user id is saved, for example after logoutapp.
                params.put("user_id", AppController.cc.loadPrefString("user_id"));
                params.put("ad_id", ad_id);
                params.put("status", "click");

                Log.e("request email", params.toString());

                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // After logoutapp clears the main store the token reads as empty, leaving only the
                // Bearer prefix.
                headers.put("Authorization", "Bearer " + AppController.cc.loadPrefString("token"));

                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };

        // Timeout of 5000 ms with one retry, using Volley's default backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest, "Temp");


    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across recreation, which matches restoreState
        // ignoring what it is given.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager matches pages to items by checking that a view is the same one instantiateItem
        // returned.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
