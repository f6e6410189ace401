/*
 * Shows a swipeable slider of event invitations fetched from the server. It has previous and next
 * arrows, plus buttons that play the attached video or open the feedback form of the item in view.
 * onCreateView calls init, which wires the views and listeners and, when online, posts the
 * invitation request. Its response fills kid_task_list, copies it into images through
 * setImagesData and sets the pager adapter. Selecting a page updates the arrows and buttons,
 * stores the page index in VIDEO_POSITION for the click handlers and reports the view through
 * postModuleCount.
 */
package com.ps.prernasetu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class NewEventsSlider extends Fragment {

    /**
     * Helper used here for stored preference strings and for the connectivity check before each
     * network action.
     */
    CommanClass cc;
    private FragmentStatePagerAdapter adapter;
    /**
     * Pages handed to the pager adapter; setImagesData fills it with the same items in the same
     * order as kid_task_list, so page i and list index i are the same event.
     */
    private ArrayList<SLiderImageData> images;

    Dialog dialog2;
    /**
     * Parsed events that have a usable image; null until the first invitation response arrives,
     * which the click handlers check before indexing it.
     */
    ArrayList<SLiderImageData> kid_task_list;
    String token, cat_id;
    /**
     * Index of the selected page in kid_task_list, read by the play and feedback handlers to pick
     * the item they act on.
     */
    int VIDEO_POSITION = 0;
    /**
     * Start index that setImagesData restores VIDEO_POSITION to whenever a new list is shown.
     */
    int VIDEO_FIRST_POS = 0;

    ImageView iv_previous, iv_next,img_youtube,img_feedback;
    ViewPager vp_slider;
    LinearLayout cd_tips_view, ln_no_tips,lin_play,lin_feedback_form;
    ProgressBar progress;

    /**
     * Base address from the response, prefixed to every image_name to form the full image address.
     */
    String image_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.task_with_image_slider_events, container, false);

        init(view);

        return view;
    }

    /**
     * Binds views, starts the pulse animation on both icons, requests the invitation list if
     * online and installs all listeners; the list arrives asynchronously, so every listener must
     * cope with an empty pager or a null kid_task_list.
     */
    private void init(View view) {

        cc = new CommanClass(getActivity());
        token = cc.loadPrefString("token");
        cd_tips_view = view.findViewById(R.id.cd_tips_view);
        ln_no_tips = view.findViewById(R.id.ln_no_tips);
        iv_previous = view.findViewById(R.id.iv_previous);
        iv_next = view.findViewById(R.id.iv_next);
        vp_slider = view.findViewById(R.id.vp_slider);
        lin_play = (LinearLayout) view.findViewById(R.id.lin_play);
        lin_feedback_form = (LinearLayout) view.findViewById(R.id.lin_feedback_form);
        img_youtube = (ImageView) view.findViewById(R.id.img_youtube);
        img_feedback = (ImageView) view.findViewById(R.id.img_feedback);

        img_youtube.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));

        img_feedback.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));

        progress = (ProgressBar) view.findViewById(R.id.progress);

        // When offline only a toast is shown and no request is made, so the pager stays without an
        // adapter until the fragment is recreated.
        if (!cc.isConnectingToInternet()) {
            Toasty.error(getActivity(), "No Internet Connection").show();
        } else {
            getImageDataWS();
        }

        // The request has only been queued at this point, so the pager is still on item 0 and the
        // previous arrow starts hidden.
        if (vp_slider.getCurrentItem() == 0) {
            iv_previous.setVisibility(View.GONE);
        } else {
            iv_previous.setVisibility(View.VISIBLE);
        }

        vp_slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                Log.e("@@SLIDE",".......//");
                // Arrows follow the position: with 3 events, page 0 hides previous, page 2 hides
                // next, and page 1 shows both.
                if (position == (vp_slider.getAdapter().getCount() - 1)) {
                    iv_next.setVisibility(View.GONE);
                } else {
                    iv_next.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    iv_previous.setVisibility(View.GONE);
                } else {
                    iv_previous.setVisibility(View.VISIBLE);
                }

                // Position indexes kid_task_list directly because images was copied from it in the
                // same order.
                String youtube_url = kid_task_list.get(position).getImage_video_url();

                if (youtube_url != null && !youtube_url.equals("")) {
                    lin_play.setVisibility(View.VISIBLE);
                } else {
                    lin_play.setVisibility(View.GONE);
                }

                String feedback_url = kid_task_list.get(position).getFeedback_form();

                if (feedback_url != null && !feedback_url.equals("")) {
                    lin_feedback_form.setVisibility(View.VISIBLE);
                } else {
                    lin_feedback_form.setVisibility(View.GONE);
                }

                // Stored so the play and feedback buttons act on the page now in view, then this
                // view of the event is reported under the module name "events".
                VIDEO_POSITION = position;
                postModuleCount(kid_task_list.get(position).getTask_id(),"events");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        iv_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops at page 0 so the index never goes negative.
                if (vp_slider.getCurrentItem() > 0) {
                    vp_slider.setCurrentItem(vp_slider.getCurrentItem() - 1);
                }
            }
        });

        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the target index within 0 .. count-1; before the list loads there is no page.
                if (vp_slider.getAdapter() != null && vp_slider.getCurrentItem() < vp_slider.getAdapter().getCount() - 1) {
                    vp_slider.setCurrentItem(vp_slider.getCurrentItem() + 1);
                }
            }
        });


        lin_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!cc.isConnectingToInternet()){
                    Toasty.error(getActivity(),"No Internet Connection").show();
                }else {
                    String youtube_url = "";
                    // Uses the item at VIDEO_POSITION; with no list loaded the address stays empty
                    // and nothing is opened.
                    if (kid_task_list != null && !kid_task_list.get(VIDEO_POSITION).getImage_video_url().equals("")) {
                        youtube_url = kid_task_list.get(VIDEO_POSITION).getImage_video_url();
                    }

                    if (youtube_url != null && !youtube_url.equals("")) {

                        // Passes the video address with fixed extras for an ordinary,
                        // non-notification launch, started in a new task.
                        startActivity(new Intent(getActivity(), YoutubeVideoActivity.class)
                                .putExtra("isFrom", "normal")
                                .putExtra("URL", youtube_url)
                                .putExtra("head_title", "Events")
                                .putExtra("notification_id", "")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        });

        lin_feedback_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback_url = "";

                if (!cc.isConnectingToInternet()){
                    Toasty.error(getActivity(),"No Internet Connection").show();
                }else {

                    // Same lookup as the play button, but for the feedback form address of the
                    // selected item.
                    if (kid_task_list != null && !kid_task_list.get(VIDEO_POSITION).getFeedback_form().equals("")) {
                        feedback_url = kid_task_list.get(VIDEO_POSITION).getFeedback_form();
                    }

                    if (feedback_url != null && !feedback_url.equals("")) {
                        // Opens the form as an article page titled with the event title.
                        Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
                        intent.putExtra("head", kid_task_list.get(VIDEO_POSITION).getTitle());
                        intent.putExtra("article_path", feedback_url);
                        intent.putExtra("isFrom", "local");
                        startActivity(intent);
                    }
                }
            }
        });

    }

    // reports a view of the given module item to the server
    private void postModuleCount(final String video_id, final String  module) {

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, PSetuWSUrl.ServiceType.modulecount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("modulecount",response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("module_name", module);
                params.put("id", video_id);
                // Sends the stored user_id when it is non-empty and an empty string otherwise, so
                // the key is always present.
                if (!cc.loadPrefString("user_id").equals("")&&cc.loadPrefString("user_id")!=""&&cc.loadPrefString("user_id")!=null){
                    params.put("user_id", cc.loadPrefString("user_id"));
                }else {
                    params.put("user_id", "");
                }
                Log.e("@RequestModule",params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added here, unlike the invitation request, which carries the
                // bearer token.
                Map<String, String> headers = new HashMap<>();
                Log.i("request header", headers.toString());
                return headers;
            }
        };

        // Zero is passed as the initial timeout together with Volley's default retry count and
        // backoff multiplier; both requests use this policy and the tag "Temp" on the app-wide
        // queue.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

    /**
     * Posts the user's id and stored location to fetch invitations, then builds the slider from
     * the reply on the main thread.
     */
    private void getImageDataWS() {

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                PSetuWSUrl.ServiceType.getinvitation,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("invitation data", response);
                        // A reply that arrives after the fragment has left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        // Both lists are replaced on every reply, so a repeated response never
                        // appends duplicates.
                        images = new ArrayList<>();
                        kid_task_list=new ArrayList<>();
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Only status "1" builds pages and status "0" shows the empty view;
                            // any other status, or a JSON error, leaves the views as they were.
                            if (jo.getString("status").equals("1")){

                                image_url = jo.getString("image_url");

                                JSONObject  obj=jo.getJSONObject("data");
                                JSONArray jarray = obj.getJSONArray("Invitation");

                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject oj = jarray.getJSONObject(i);
                                    String image_name=oj.getString("image_name");

                                    // Entries whose image_name is empty or the text "null" are
                                    // skipped. For example, if 3 entries have the second one
                                    // empty, the list holds 2 items and pages 0 and 1 map to the
                                    // first and third entries.
                                    if (image_name!=null && !image_name.equals("") && !image_name.equals("null")) {
                                        Log.e("@@CAll", "2");
                                        SLiderImageData data = new SLiderImageData();

                                        data.setTaskImage2(image_url+oj.getString("image_name"));
                                        data.setTask_id(oj.getString("id"));
                                        data.setTitle(oj.getString("title"));
                                        data.setFeedback_form(oj.getString("feedback_form"));
                                        data.setImage_video_url(oj.getString("image_video_url"));
                                        kid_task_list.add(data);
                                    }else {
                                        Log.e("@@CAll","1");
                                    }
                                }
                                // An event list that parsed but had no usable images is treated
                                // like status "0" and shows the empty view.
                                if (kid_task_list.size() == 0) {
                                    ln_no_tips.setVisibility(View.VISIBLE);
                                    cd_tips_view.setVisibility(View.GONE);
                                } else {
                                    ln_no_tips.setVisibility(View.GONE);
                                    cd_tips_view.setVisibility(View.VISIBLE);
                                    // Must run before the adapter is built, because it fills
                                    // images, which the adapter receives.
                                    setImagesData();

                                    // The adapter is built on the activity's fragment manager and
                                    // the images list.
                                    adapter = new ViewPagerSliderAdapterGalleryShare(getActivity().getSupportFragmentManager(), images);
                                    vp_slider.setAdapter(adapter);

                                    // The first page is set up here because onPageSelected only
                                    // runs when the page changes, so the buttons for page 0 would
                                    // otherwise stay in their default state.
                                    String youtube_url = kid_task_list.get(0).getImage_video_url();

                                    if (youtube_url != null && !youtube_url.equals("")) {
                                        lin_play.setVisibility(View.VISIBLE);
                                    } else {
                                        lin_play.setVisibility(View.GONE);
                                    }

                                    String feedback_url = kid_task_list.get(0).getFeedback_form();

                                    if (feedback_url != null && !feedback_url.equals("")) {
                                        lin_feedback_form.setVisibility(View.VISIBLE);
                                    } else {
                                        lin_feedback_form.setVisibility(View.GONE);
                                    }
                                }
                            }else if (jo.getString("status").equals("0")){
                                ln_no_tips.setVisibility(View.VISIBLE);
                                cd_tips_view.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error only a toast is shown, while the fragment is still
                // attached, and the pager keeps no adapter.
                if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored "village" value is sent under the key "address"; all values come from
                // preferences and may be empty.
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("country", cc.loadPrefString("country"));
                params.put("state", cc.loadPrefString("state"));
                params.put("city", cc.loadPrefString("city"));
                params.put("address", cc.loadPrefString("village"));
                Log.e("@@INVI", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Uses the token read once in init, so a token changed later is not picked up by
                // this fragment.
                headers.put("Authorization", "Bearer " + token);

                Log.i("request header", headers.toString());
                return headers;
            }
        };


        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");

    }

    /**
     * Copies kid_task_list into images and resets VIDEO_POSITION to the first item. With exactly
     * one event both arrows are hidden, because no page change will ever run to hide them.
     */
    private void setImagesData() {
        if (kid_task_list.size()==1){
            iv_next.setVisibility(View.GONE);
            iv_previous.setVisibility(View.GONE);
            VIDEO_POSITION=VIDEO_FIRST_POS;
        }else {
            VIDEO_POSITION=VIDEO_FIRST_POS;
        }
        for (int i = 0; i < kid_task_list.size(); i++) {
            images.add(kid_task_list.get(i));
        }
    }


}
