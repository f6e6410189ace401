/*
 * Shows a swipeable gallery of images for one category, loaded from a web service, with previous
 * and next arrows and a view count sent for each page the user selects. onCreate calls init, which
 * reads the intent extras and binds the views. If the device is online, init then starts
 * getGalleryWS and readNot. getGalleryWS parses the response into kid_task_list using the stored
 * language, and setImagesData copies that list into images before the pager adapter is built. The
 * page listener reads images by position, so images must be filled before any page can be
 * selected. Both are filled inside the same response handler.
 */
package com.ps.prernasetu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.ViewPagerSliderAdapterGalleryShare;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.SLiderImageData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGalleryActivitySlider extends BaseActivity {

    ViewPager vp_slider;
    ImageView iv_back;
    ImageView iv_previous;
    ImageView iv_next;

    ImageView img_youtube;
    LinearLayout lin_play;
    LinearLayout cd_tips_view;
    LinearLayout ln_no_tips;

    TextView tv_cat_title;
    ProgressBar progress;

    private FragmentStatePagerAdapter adapter;
    private ArrayList<SLiderImageData> images;

    /**
     * cat_id is sent as category_id to the gallery service. child_cat_id is set only when the
     * screen is opened from a notification, and it picks the page to jump to after loading.
     */
    String cat_title, cat_id, parent_cat_id, child_cat_id, img_url;
    ArrayList<SLiderImageData> kid_task_list;
    String device_id, token;
    CommanClass cc;

    Dialog dialog2;
    String isFrom;
    /**
     * Defaults to empty and is overwritten only when the screen is not opened from a notification,
     * so readNot sends whichever value results.
     */
    String notification_id="";

    /**
     * Holds the index of the selected page. It is reset to VIDEO_FIRST_POS, which is 0, each time
     * data loads, and is updated on every page change.
     */
    int VIDEO_POSITION = 0;
    int VIDEO_FIRST_POS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_with_image_slider);

        init();
    }

    private void init() {

        cc = new CommanClass(this);
        // ANDROID_ID serves as the userId for the gallery request when no user_id is stored.
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        token = cc.loadPrefString("token");


        isFrom = getIntent().getStringExtra("isFrom");

        // A notification supplies the category under "parent_cat_id" plus a child id to focus on,
        // and the title is fixed to "Gallery". Any other caller supplies "title", "cat_id" and
        // "notification_id" instead.
        if (isFrom.equals("notification")){
            cat_title = "Gallery";
            cat_id = getIntent().getStringExtra("parent_cat_id");
            child_cat_id = getIntent().getStringExtra("child_cat_id");
        }else {
            cat_title = getIntent().getStringExtra("title");
            cat_id = getIntent().getStringExtra("cat_id");
            notification_id = getIntent().getStringExtra("notification_id");
        }




        cd_tips_view = (LinearLayout) findViewById(R.id.cd_tips_view);
        ln_no_tips = (LinearLayout) findViewById(R.id.ln_no_tips);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        vp_slider = (ViewPager) findViewById(R.id.vp_slider);
        tv_cat_title = (TextView) findViewById(R.id.tv_cat_title);
        tv_cat_title.setText(cat_title);


        lin_play = (LinearLayout) findViewById(R.id.lin_play);
        img_youtube = (ImageView) findViewById(R.id.img_youtube);


        // The pulse animation starts once here and runs on the play icon for as long as the view
        // keeps it.
        Animation startRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        img_youtube.startAnimation(startRotateAnimation);
        progress = (ProgressBar) findViewById(R.id.progress);


        // Both requests are sent only when a connection is detected. Offline, only a toast
        // appears, and the pager stays without an adapter.
        if (!cc.isConnectingToInternet()){
            Toasty.error(this, "No Internet Connection").show();
        }else {
            getGalleryWS();
            readNot();
        }


        // No adapter is set yet at this point, so the current item is 0 and the previous arrow
        // starts hidden.
        if (vp_slider.getCurrentItem() == 0) {
            iv_previous.setVisibility(View.GONE);
        } else {
            iv_previous.setVisibility(View.VISIBLE);
        }


        vp_slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only after getGalleryWS sets the adapter, so the adapter is present
                // whenever this runs. For example, with 3 images, position 2 hides next and
                // position 0 hides previous, while position 1 shows both.
                if (position == vp_slider.getAdapter().getCount() - 1) {
                    iv_next.setVisibility(View.GONE);
                } else {
                    iv_next.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    iv_previous.setVisibility(View.GONE);
                } else {
                    iv_previous.setVisibility(View.VISIBLE);
                }


                VIDEO_POSITION = position;

                // images is indexed by the same positions the adapter was built from, so the item
                // matches the visible page.
                SLiderImageData sLiderImageData = images.get(position);


                if (cc.isConnectingToInternet()){
                    // The view count is posted only when online. A page selected offline is simply
                    // not counted.
                    postModuleCount(sLiderImageData.getTask_id(),"gallery");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays put on the first page, so index 0 is never decremented below zero.
                if (vp_slider.getCurrentItem() > 0) {
                    vp_slider.setCurrentItem(vp_slider.getCurrentItem() - 1);
                }

            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward only while there is a later page; the last index is count − 1. Before
                // the images load there is no page at all.
                if (vp_slider.getAdapter() != null && vp_slider.getCurrentItem() < (vp_slider.getAdapter().getCount() - 1)) {
                    vp_slider.setCurrentItem(vp_slider.getCurrentItem() + 1);
                }
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }


    /**
     * Fire-and-forget counter: posts the module name and item id, logs the reply and ignores
     * errors. Nothing in the screen depends on the result.
     */
    private void postModuleCount(final String item_id, final String module_name) {

        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.modulecount,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.e("modulecount" , response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("module_name", module_name);
                params.put("id", item_id);
                // The stored user_id is sent when it is non-empty. Otherwise user_id is sent as an
                // empty string rather than left out.
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id")!= "" && cc.loadPrefString("user_id")!= null ) {
                    params.put("user_id", cc.loadPrefString("user_id"));
                }else {
                    params.put("user_id","");
                }

                Log.e("@RequestModule", params.toString());
                return params;
            }



            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This request carries no headers, unlike the other two, which send a bearer
                // token.
                HashMap<String, String> headers = new HashMap<String, String>();
                Log.i("request header", headers.toString());

                return headers;
            }
        };

        // One retry with a backoff multiplier of 1.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    /**
     * Reports the notification as read under module name "category". The reply is parsed, but a
     * status of "1" triggers nothing, so the UI never changes based on it.
     */
    private void readNot() {

        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.readnotification,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        Log.e("response:read data", response);


                        try {
                            jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("1")) {


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("userId", cc.loadPrefString("user_id"));
                params.put("notification_id", notification_id);
                params.put("module_name", "category");

                Log.e("@RequestNot", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is sent as-is here, even when it is empty, giving a header of "Bearer
                // " followed by an empty string.
                headers.put("Authorization", "Bearer " + token);

                return headers;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1f));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }



    /**
     * Shows the progress bar, posts userId and category_id, and fills the pager from the reply.
     * Status "1" builds the slides, "404" shows the empty view, and any other status shows the
     * server's message as a toast.
     */
    private void getGalleryWS() {

        progress.setVisibility(View.VISIBLE);

        StringRequest strRequest = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.getgallery,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        // Both lists are recreated on every response, so a repeated load replaces
                        // the slides instead of appending to them.
                        images = new ArrayList<SLiderImageData>();
                        kid_task_list = new ArrayList<SLiderImageData>();


                        try {
                            jsonObject = new JSONObject(response);

                            if (jsonObject.getString("status").equals("1")) {
                                progress.setVisibility(View.GONE);

                                // Each image path in the array is relative. For example, with an
                                // image_url of ".../uploads/" and an eng_image of "a.jpg", the
                                // slide loads ".../uploads/a.jpg".
                                img_url = jsonObject.getString("image_url");


                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                JSONArray gharsabha = dataObject.getJSONArray("gharsabha");

                                for (int i = 0; i < gharsabha.length(); i++) {


                                    JSONObject list_obj = gharsabha.getJSONObject(i);

                                    // The stored language selects which image and title fields are
                                    // read. If it is none of "en", "gu" or "hi", no item is added,
                                    // the list stays empty, and the empty view is shown even when
                                    // the server sent items.
                                    if (cc.loadPrefString_2("lan").equals("en")) {
                                        SLiderImageData bean = new SLiderImageData();

                                        bean.setTaskImage2(img_url + list_obj.getString("eng_image"));
                                        bean.setTask_id(list_obj.getString("id"));
                                        bean.setTitle(list_obj.getString("eng_title"));
                                        kid_task_list.add(bean);
                                    } else if (cc.loadPrefString_2("lan").equals("gu")) {
                                        SLiderImageData bean = new SLiderImageData();
                                        bean.setTaskImage2(img_url + list_obj.getString("guj_image"));
                                        bean.setTask_id(list_obj.getString("id"));
                                        bean.setTitle(list_obj.getString("guj_title"));
                                        kid_task_list.add(bean);
                                    } else if (cc.loadPrefString_2("lan").equals("hi")) {
                                        SLiderImageData bean = new SLiderImageData();

                                        bean.setTaskImage2(img_url + list_obj.getString("hindi_image"));
                                        bean.setTask_id(list_obj.getString("id"));
                                        bean.setTitle(list_obj.getString("hindi_title"));
                                        kid_task_list.add(bean);
                                    }
                                }

                                if (kid_task_list.size() == 0 ){
                                    ln_no_tips.setVisibility(View.VISIBLE);
                                    cd_tips_view.setVisibility(View.GONE);
                                }else {
                                    ln_no_tips.setVisibility(View.GONE);
                                    cd_tips_view.setVisibility(View.VISIBLE);

                                    // This must run before the adapter is created, because the
                                    // adapter is built from images, which it fills.
                                    setImagesData();

                                    adapter = new ViewPagerSliderAdapterGalleryShare(getSupportFragmentManager(), images);
                                    vp_slider.setAdapter(adapter);

                                    // jump to the item opened from a notification
                                    for (int i = 0; i <images.size() ; i++) {
                                        SLiderImageData sliderItem = images.get(i);

                                        if (sliderItem.getTask_id().equals(child_cat_id)  ){
                                            // Passing true animates the scroll to the target page
                                            // instead of jumping there.
                                            vp_slider.setCurrentItem(i, true);
                                        }
                                    }
                                }
                            } else if (jsonObject.getString("status").equals("404")){
                                ln_no_tips.setVisibility(View.VISIBLE);
                                cd_tips_view.setVisibility(View.GONE);
                                progress.setVisibility(View.GONE);

                            }else {
                                progress.setVisibility(View.GONE);
                                cc.showToast(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the progress bar is hidden and a generic error
                // toast is shown. The slider and empty view keep their current visibility.
                progress.setVisibility(View.GONE);
                cc.showToast(getString(R.string.ws_error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                // A logged-in user is identified by the stored user_id, and anyone else by the
                // device's ANDROID_ID.
                if (!cc.loadPrefString("user_id").equals("") && cc.loadPrefString("user_id") != "" && cc.loadPrefString("user_id") != null) {

                    params.put("userId", cc.loadPrefString("user_id"));
                } else {
                    params.put("userId", device_id);
                }


                params.put("category_id", cat_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // An Authorization header is always present. It holds a bearer token when one is
                // stored and is an empty string otherwise.
                if (!token.equals("") && token != "" && token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }else {
                    headers.put("Authorization", "");
                }

                return headers;
            }
        };

        // Waits 5000 ms and retries once with a multiplier of 1, so the second attempt's timeout
        // becomes 5000 + 5000 × 1 = 10000 ms.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, 1, 1f));
        AppController.getInstance().addToRequestQueue(strRequest, "Temp");
    }

    /**
     * Called only when kid_task_list is non-empty. It resets the position and appends every item,
     * in order, to images.
     */
    private void setImagesData() {

        // With exactly one slide there is nowhere to move, so both arrows are hidden. The page
        // listener never fires on its own to set them otherwise.
        if (kid_task_list.size()==1){
            iv_next.setVisibility(View.GONE);
            iv_previous.setVisibility(View.GONE);
            VIDEO_POSITION = VIDEO_FIRST_POS;
        }else {
            VIDEO_POSITION = VIDEO_FIRST_POS;
        }

        // Copies the items in the same order, so pager positions match kid_task_list indices.
        for (int i = 0; i < kid_task_list.size(); i++) {


            SLiderImageData item = kid_task_list.get(i);

            images.add(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition after the activity finishes, in place of the default
        // animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
