/*
 * Loads a list of invitation videos from a web service and shows them in a vertical list that
 * fades in. onCreateView reads the saved token and binds the views. It then calls getVideoDataWS
 * only when the device reports a connection; otherwise it shows the no-internet panel and sends
 * nothing. getVideoDataWS shows a spinner and posts the user's saved id and location with a bearer
 * token. Its response listener parses the JSON, keeps the entries that have a video link, and
 * either fills the list or shows the no-video panel; both listeners share the spinner drawable and
 * stop it.
 */
package com.ps.prernasetu.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.InvitationVideoAdapter;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.CommanClass;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.VideoData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PInvitationVideoFragment extends Fragment {

    /**
     * Rebuilt from empty on every successful reply and handed to the adapter, so it only ever
     * holds the latest reply's videos.
     */
    ArrayList<VideoData> videoList;
    LinearLayout ln_no_internet, ln_no_video;
    /**
     * Base prefix taken from the reply and joined to each entry's youtube_image name to build its
     * thumbnail address.
     */
    String image_url;
    RecyclerView rc_video;
    InvitationVideoAdapter vAdapter;
    ProgressBar progress;
    /**
     * Read once when the view is created; the request header uses this cached copy rather than
     * reading the preference again.
     */
    String token;
    CommanClass cc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p_invitation_video_frag, container, false);

        cc = new CommanClass(getActivity());
        token = cc.loadPrefString("token");

        progress = view.findViewById(R.id.progress);
        ln_no_video = view.findViewById(R.id.ln_no_video);
        ln_no_internet = view.findViewById(R.id.ln_no_internet);
        rc_video = view.findViewById(R.id.rc_video);
        rc_video.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Offline, no request is made and nothing retries later from here; the list and the
        // no-video panel keep their layout state.
        if (!cc.isConnectingToInternet()) {
            ln_no_internet.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the panel but keeps its space in the layout, unlike GONE.
            ln_no_internet.setVisibility(View.INVISIBLE);
            getVideoDataWS();
        }


        return view;
    }

    private void getVideoDataWS() {

        // Each call makes its own drawable, and both listeners capture it so whichever runs can
        // stop the animation.
        final FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, so they can touch the views directly.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, PSetuWSUrl.ServiceType.getinvitation,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("invitation data", response);
                        // A reply that arrives after the fragment has left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // A fresh list per reply, so a repeated request replaces the earlier
                        // results instead of appending to them.
                        videoList = new ArrayList<>();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Any status other than "1" is handled as "no videos". A missing
                            // status key throws and lands in the catch block.
                            if (jObj.getString("status").equals("1")) {
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);

                                image_url = jObj.getString("image_url");

                                // The expected shape is data.Invitation, an array of objects each
                                // holding title, id, youtube_link and youtube_image.
                                JSONObject jsonObject = jObj.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("Invitation");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    VideoData vData = new VideoData();

                                    // getString throws if the key is absent, which aborts the
                                    // whole loop into the catch block; a JSON null comes back as
                                    // the text "null", hence the check below.
                                    String youtube_link = jsonObject1.getString("youtube_link");

                                    // skip entries without a usable video link
                                    if (youtube_link != null && !youtube_link.equals("") && !youtube_link.equals("null")) {
                                        vData.setVideo_title(jsonObject1.getString("title"));
                                        vData.setVideo_id(jsonObject1.getString("id"));
                                        vData.setVideo_link(jsonObject1.getString("youtube_link"));
                                        // For example, an image_url of "base/" and a youtube_image
                                        // of "a.jpg" give the thumbnail "base/a.jpg"; no separator
                                        // is added.
                                        vData.setVideo_img(image_url + jsonObject1.getString("youtube_image"));

                                        videoList.add(vData);
                                    }

                                }

                                // For example, three entries with one blank link give two items
                                // and the list is shown. If every link is blank, the size is 0 and
                                // the no-video panel appears, though the empty adapter is still
                                // attached below.
                                if (videoList.size() == 0) {
                                    rc_video.setVisibility(View.INVISIBLE);
                                    ln_no_video.setVisibility(View.VISIBLE);
                                } else {
                                    rc_video.setVisibility(View.VISIBLE);
                                    ln_no_video.setVisibility(View.INVISIBLE);
                                }

                                vAdapter = new InvitationVideoAdapter(videoList, R.layout.rc_video_item, getActivity());
                                AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(vAdapter);
                                // With firstOnly false, rows fade in every time they are bound
                                // while scrolling, not just on first display, over 1000 ms with a
                                // mild overshoot.
                                animationAdapter.setFirstOnly(false);
                                animationAdapter.setDuration(1000);
                                animationAdapter.setInterpolator(new OvershootInterpolator(.5f));
                                rc_video.setAdapter(animationAdapter);

                            } else {
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                                rc_video.setVisibility(View.INVISIBLE);
                                ln_no_video.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // The spinner may already be stopped by the success branch; stopping
                            // it again is harmless. Entries parsed before the failure are never
                            // shown, because the adapter is not set.
                            e.printStackTrace();
                            doubleBounce.stop();
                            progress.setVisibility(View.GONE);
                            Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failure hides the spinner and, while the fragment is
                        // still attached, shows a toast. The list and panels are left as they were.
                        doubleBounce.stop();
                        progress.setVisibility(View.GONE);
                        if (isAdded()) {
                            Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Values are read from preferences when Volley builds the body, so they reflect
                // the state at send time; the "address" field carries the "village" preference.
                params.put("userId", cc.loadPrefString("user_id"));
                params.put("country", cc.loadPrefString("country"));
                params.put("state", cc.loadPrefString("state"));
                params.put("city", cc.loadPrefString("city"));
                params.put("address", cc.loadPrefString("village"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + token);
                // Only the header names are logged, so the token value does not reach the log.
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };
        // Allows one retry, and a backoff multiplier of 1.0 keeps the same timeout on that retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Queued on the app-wide queue held by AppController under the tag "Temp".
        AppController.getInstance().addToRequestQueue(stringRequest, "Temp");
    }

}
