/*
 * Runs a dashboard screen: link icons open fixed web or app addresses, a banner carousel and a
 * calendar pager are filled from two POST requests sent from onCreateView, and two module lists
 * are filled from a third request sent on each onResume. All three requests go through the shared
 * Volley queue in AppController, and the saved token, when present, goes in a bearer header. Each
 * reply reads the stored language code en, gu or hi to choose its JSON keys. onCreateView must run
 * before any request, because it loads the token and finds the views the replies fill. The replies
 * share image_base_url, and the carousel position lives in static fields shared by every instance.
 */
package com.ps.prernasetu.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.ps.prernasetu.Colors;
import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.DashAdapterSix;
import com.ps.prernasetu.adapter.DashAdapterSixTwo;
import com.ps.prernasetu.adapter.SlAdapterCalender;
import com.ps.prernasetu.adapter.SlAdapterThree;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.BannerData;
import com.ps.prernasetu.model.NewDashData;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained fragment. The field values, including the inflated rootView and the carousel timer,
 * outlive configuration changes, while the views are attached and detached again through
 * onCreateView and onDestroyView.
 */
public class NewVerticalDashbaordFragment extends Fragment {

    /**
     * token is read once, when the view is first built, and every request header reads it from
     * here. device_id holds the ANDROID_ID and is sent as userId by the module request when no
     * user is saved.
     */
    String token = "", device_id;
    View rootView;
    ImageView iv_facebook, iv_instagram, iv_website, iv_website2, iv_website3, iv_youtube, iv_twitter, iv_map, iv_pre, iv_next;
    /**
     * Both values are public and non-final, and getFacebookPageURL builds its link from whatever
     * they hold when it is called.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/ExamplePage/";
    public static String FACEBOOK_PAGE_ID = "000000000000000";
    RecyclerView rc_six, rc_six_two;
    ProgressBar progress;
    /**
     * Each of the three replies overwrites this with its own image_url before it builds image
     * paths in the same callback, so no reply depends on the value another one left.
     */
    String image_base_url;
    /**
     * fList gets modules 3 and 4 for rc_six, and fListTwo gets every other module for rc_six_two.
     * Both are replaced on every module reply.
     */
    ArrayList<NewDashData> fList, fListTwo;
    DashAdapterSix dSixAdapter;
    DashAdapterSixTwo dSixAdapterSixTwo;
    /**
     * ImagesArrayThree backs the banner carousel and ImagesArrayThreeTwo backs the calendar pager.
     * Each is rebuilt from scratch by its own reply.
     */
    private ArrayList<BannerData> ImagesArrayThree, ImagesArrayThreeTwo;
    private static final Integer[] IMAGESTHREE = {R.drawable.p_banner, R.drawable.p_banner, R.drawable.p_banner, R.drawable.p_banner};

    /**
     * These are static, so every instance shares them. The auto-swipe runnable and the arrow
     * listeners read sl_three when they run, which means they use the pager that was stored most
     * recently.
     */
    private static ViewPager sl_three, sl_three_3;
    /**
     * Index of the page the next auto-swipe shows. It is static, so it outlives onDestroyView and
     * carries over to new instances.
     */
    private static int currentPageThree = 0;
    private static int currentPageThreeTwo = 0;
    /**
     * Set to the banner count by each banner reply. The auto-swipe counter wraps back to 0 once it
     * reaches this value.
     */
    private static int NUM_PAGES_THREE = 0;
    private static int NUM_PAGES_THREETwo = 0;
    /**
     * swipeTimer3 holds the live carousel timer, so a later banner reply or onDestroyView can
     * cancel it.
     */
    Timer swipeTimer3, swipeTimer32;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a retained instance, onCreate is not called again after a configuration change, but
        // onCreateView and onResume are, and each sends its requests again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only once. setRetainInstance keeps this instance, and its
        // rootView, across configuration changes. Later calls detach rootView from any old parent
        // first, because a view that still has a parent throws IllegalStateException when it is
        // added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_vertical_dashboard, container, false);

            // The ANDROID_ID stands in as the user id for a guest in the module request only. The
            // banner and calendar requests send an empty userId instead.
            device_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Because rootView is kept, this line runs only on the first onCreateView. A token
            // saved after that is not seen by this instance.
            token = AppController.cc.loadPrefString("token");

            iv_facebook = rootView.findViewById(R.id.iv_facebook);
            iv_instagram = rootView.findViewById(R.id.iv_instagram);
            iv_website = rootView.findViewById(R.id.iv_website);
            iv_website2 = rootView.findViewById(R.id.iv_website2);
            iv_website3 = rootView.findViewById(R.id.iv_website3);
            iv_map = rootView.findViewById(R.id.iv_map);
            iv_pre = rootView.findViewById(R.id.iv_pre);
            iv_next = rootView.findViewById(R.id.iv_next);
            iv_twitter = rootView.findViewById(R.id.iv_twitter);
            iv_youtube = rootView.findViewById(R.id.iv_youtube);
            progress = rootView.findViewById(R.id.progress);

            iv_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getFacebookPageURL chooses between an app link and a web link, depending on
                    // whether the Facebook app is installed and which version it is.
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(getActivity())));
                    startActivity(facebookIntent);
                }
            });

            iv_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            iv_website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each website icon fires ACTION_VIEW with a fixed address, and the system
                    // picks the app that handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mission.example/"));
                    startActivity(browserIntent);
                }
            });

            iv_website2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://founder.example/"));
                    startActivity(browserIntent2);
                }
            });

            iv_website3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://temple.example/"));
                    startActivity(browserIntent3);
                }
            });

            iv_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent5 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mission.example/Global-Network"));
                    startActivity(browserIntent5);
                }
            });

            iv_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleChannel"));
                    startActivity(browserIntent4);
                }
            });

            rc_six = (RecyclerView) rootView.findViewById(R.id.rc_six);
            // setHasFixedSize tells the list that item changes never alter its own size. With
            // nested scrolling off, the list does not pass scroll events to a nested-scrolling
            // parent.
            rc_six.setHasFixedSize(true);
            rc_six.setNestedScrollingEnabled(false);
            // Only the layout managers are set here. The adapters are attached when a module reply
            // arrives, so the lists stay empty until then.
            RecyclerView.LayoutManager lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rc_six.setLayoutManager(lManager);

            rc_six_two = (RecyclerView) rootView.findViewById(R.id.rc_six_two);
            rc_six_two.setHasFixedSize(true);
            rc_six_two.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager lManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rc_six_two.setLayoutManager(lManager2);

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // This runs on every onCreateView, including when a retained rootView is reused, so the
        // banners and the calendar are fetched again each time. When there is no connection, only
        // a toast is shown and both pagers keep their old content.
        if (!AppController.cc.isConnectingToInternet()) {
            AppController.cc.showToast(getString(R.string.no_internet));
        } else {
            getBanner(rootView);
            getCalender(rootView);
        }

        return rootView;
    }

    /**
     * Returns a URI string for ACTION_VIEW. With the app installed at or above the version
     * threshold, the result wraps FACEBOOK_URL in an app link. Below the threshold, the result is
     * an app link built from FACEBOOK_PAGE_ID. Without the app, the result is the plain web URL.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch below turns that into the web-URL fallback.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Reports whether a package with the given name is installed. It asks PackageManager for the
     * package info and maps NameNotFoundException to false.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Fetches the dashboard modules and fills both RecyclerViews. It is called from onResume,
     * after onCreateView has set progress, rc_six, rc_six_two and token. A spinner shows while the
     * request is in flight.
     */
    private void getCatDataWS() {

        // The spinner drawable is created on each call. The reply and error callbacks below
        // capture it to stop it.
        FadingCircle doubleBounce = new FadingCircle();
        doubleBounce.setBounds(100, 100, 100, 100);
        doubleBounce.setColor(Colors.colors[7]);
        progress.setIndeterminateDrawable(doubleBounce);
        doubleBounce.start();
        progress.setVisibility(View.VISIBLE);

        // POST to the module endpoint. The reply is parsed on the callback thread, and the
        // adapters are set directly from there.
        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.getmodule,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Log.i("response:dash data", response);
                        // A reply that arrives after the fragment has left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // New lists on every reply, so a repeated onResume replaces the module
                        // lists instead of adding to them.
                        fList = new ArrayList<>();
                        fListTwo = new ArrayList<>();

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // Only status "1" fills the lists. Any other status just hides the
                            // spinner and leaves the lists as they were. A parse error is printed
                            // and the rest of the reply is ignored.
                            if (obj.getString("status").equals("1")) {

                                image_base_url = obj.getString("image_url");
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                                // Modules are read from data.module, in the order they arrive.
                                JSONArray jsonBannerArray = obj.getJSONObject("data").getJSONArray("module");

                                for (int i = 0; i < jsonBannerArray.length(); i++) {
                                    JSONObject jObjBanner = jsonBannerArray.getJSONObject(i);

                                    // The language preference picks the key prefix eng_, guj_ or
                                    // hindi_. When the stored code is none of en, gu or hi, the
                                    // item is still added to its list, but with no fields set.
                                    NewDashData f = new NewDashData();
                                    // Modules 3 and 4 go to the first list, all others to the second
                                    if (jObjBanner.getString("id").equals("3") || jObjBanner.getString("id").equals("4")) {
                                        if (AppController.cc.loadPrefString_2("lan").equals("en")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("eng_module_name"));
                                            f.setSub_heading(jObjBanner.getString("eng_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("eng_content_2"));
                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));

                                            // The base URL and image_name are joined with no slash
                                            // between them. A base of "b/" and a name of "x.png"
                                            // give "b/x.png". The banner and calendar parsers
                                            // insert "/" themselves.
                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));

                                            Log.e("@@@MODULE", jObjBanner.getString("eng_module_name"));
                                        } else if (AppController.cc.loadPrefString_2("lan").equals("gu")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("guj_module_name"));
                                            f.setSub_heading(jObjBanner.getString("guj_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("guj_content_2"));
                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));
                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));
                                        } else if (AppController.cc.loadPrefString_2("lan").equals("hi")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("hindi_module_name"));
                                            f.setSub_heading(jObjBanner.getString("hindi_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("hindi_content_2"));
                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));
                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));
                                        }
                                        fList.add(f);
                                    } else {
                                        if (AppController.cc.loadPrefString_2("lan").equals("en")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("eng_module_name"));
                                            f.setSub_heading(jObjBanner.getString("eng_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("eng_content_2"));

                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));

                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));
                                        } else if (AppController.cc.loadPrefString_2("lan").equals("gu")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("guj_module_name"));
                                            f.setSub_heading(jObjBanner.getString("guj_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("guj_content_2"));
                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));
                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));
                                        } else if (AppController.cc.loadPrefString_2("lan").equals("hi")) {
                                            f.setId(jObjBanner.getString("id"));
                                            f.setHeading(jObjBanner.getString("hindi_module_name"));
                                            f.setSub_heading(jObjBanner.getString("hindi_content_1"));
                                            f.setSub_sub_heading(jObjBanner.getString("hindi_content_2"));

                                            f.setLeft_image(image_base_url + jObjBanner.getString("image_name"));
                                            f.setIs_read(jObjBanner.getString("is_read"));
                                            f.setNoti_id(jObjBanner.getString("noti_id"));
                                            f.setModule_name(jObjBanner.getString("module_name"));
                                        }
                                        fListTwo.add(f);
                                    }
                                }

                                // New adapters are built from getActivity() on each reply. The
                                // isAdded check above keeps getActivity() from being null here.
                                dSixAdapter = new DashAdapterSix(getActivity(), fList);
                                rc_six.setAdapter(dSixAdapter);

                                dSixAdapterSixTwo = new DashAdapterSixTwo(getActivity(), fListTwo);
                                rc_six_two.setAdapter(dSixAdapterSixTwo);

                            } else {
                                doubleBounce.stop();
                                progress.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is stopped whether or not the fragment is attached. The toast needs
                // getString and an activity, so it is shown only while the fragment is added.
                doubleBounce.stop();
                progress.setVisibility(View.GONE);
                if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the saved user_id when there is one, and otherwise the device's
                // ANDROID_ID.
                if (AppController.cc.loadPrefString("user_id").equals("") || AppController.cc.loadPrefString("user_id") == "" || AppController.cc.loadPrefString("user_id") == null) {
                    params.put("userId", device_id);
                } else {
                    params.put("userId", AppController.cc.loadPrefString("user_id"));
                }

                // user_lang is left out of the request when the stored code is not en, gu or hi.
                if (AppController.cc.loadPrefString_2("lan").equals("en")) {
                    params.put("user_lang", "en");
                } else if (AppController.cc.loadPrefString_2("lan").equals("gu")) {
                    params.put("user_lang", "gu");
                } else if (AppController.cc.loadPrefString_2("lan").equals("hi")) {
                    params.put("user_lang", "hi");
                }

                Log.e("@@GETMODULEPOST", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // With no token, the Authorization header is left out. The banner and calendar
                // requests send it empty instead.
                if (token.equals("") || token == "" || token == null) {
                    Log.e("@@@@TOKEN", "NO");
                } else {
                    Log.e("@@@@TOKEN", "YES");
                    headers.put("Authorization", "Bearer " + token);
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };

        // Initial timeout argument of 0, with Volley's default retry count and backoff multiplier.
        // The banner and calendar requests use the same policy.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All three requests in this class are queued under the same tag, "Temp".
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }

    /**
     * Fetches the banners into the auto-swiping carousel sl_three and wires the previous and next
     * arrows. v is the root view passed in from onCreateView, and the pager is looked up in it.
     */
    private void getBanner(View v) {
        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.getbanner,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Log.e("response:banner data", response);
                        // A reply that arrives after onDestroyView, or after the fragment has left
                        // its activity, starts no carousel.
                        if (getView() == null) {
                            return;
                        }
                        // Rebuilt on each reply, so a refetch replaces the pages instead of adding
                        // to them.
                        ImagesArrayThree = new ArrayList<>();

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            // With any status other than "1", nothing changes. The old adapter,
                            // timer and arrow state stay as they were.
                            if (obj.getString("status").equals("1")) {

                                image_base_url = obj.getString("image_url");
                                // Banners sit under data.banner. The language decides which key
                                // set is read: eng_, guj_ or hindi_. The Gujarati image key is
                                // guj_image_name, while the other two use eng_image and
                                // hindi_image. When the stored code is none of en, gu or hi, no
                                // page is added.
                                JSONArray jsonBannerArray = obj.getJSONObject("data").getJSONArray("banner");

                                for (int i = 0; i < jsonBannerArray.length(); i++) {
                                    JSONObject jObjBanner = jsonBannerArray.getJSONObject(i);

                                    BannerData ld = new BannerData();
                                    if (AppController.cc.loadPrefString_2("lan").equals("en")) {
                                        ld.setId(jObjBanner.getString("id"));
                                        ld.setTitle(jObjBanner.getString("title"));
                                        ld.setType(jObjBanner.getString("eng_type"));
                                        ld.setUrl_link(jObjBanner.getString("eng_url_link"));
                                        // Joined with an explicit "/", so a base of "b" and a name
                                        // of "x.png" give "b/x.png".
                                        ld.setImage(image_base_url + "/" + jObjBanner.getString("eng_image"));
                                        ImagesArrayThree.add(ld);
                                    } else if (AppController.cc.loadPrefString_2("lan").equals("gu")) {
                                        ld.setId(jObjBanner.getString("id"));
                                        ld.setTitle(jObjBanner.getString("title"));
                                        ld.setType(jObjBanner.getString("guj_type"));
                                        ld.setUrl_link(jObjBanner.getString("guj_url_link"));
                                        ld.setImage(image_base_url + "/" + jObjBanner.getString("guj_image_name"));
                                        ImagesArrayThree.add(ld);
                                    } else if (AppController.cc.loadPrefString_2("lan").equals("hi")) {
                                        ld.setId(jObjBanner.getString("id"));
                                        ld.setTitle(jObjBanner.getString("title"));
                                        ld.setType(jObjBanner.getString("hindi_type"));
                                        ld.setUrl_link(jObjBanner.getString("hindi_url_link"));
                                        ld.setImage(image_base_url + "/" + jObjBanner.getString("hindi_image"));
                                        ImagesArrayThree.add(ld);
                                    }
                                }

                                // The pager is found in the root view passed in and stored in the
                                // static field. The runnable and listeners below read that field.
                                sl_three = (ViewPager) v.findViewById(R.id.sl_three);
                                SlAdapterThree slAdapterTwo = new SlAdapterThree(getActivity(), ImagesArrayThree);
                                sl_three.setAdapter(slAdapterTwo);

                                final float density = getResources().getDisplayMetrics().density;

                                // Example: 4 banners set this to 4, and the counter then cycles
                                // through 0 to 3.
                                NUM_PAGES_THREE = ImagesArrayThree.size();

                                // Auto start of viewpager
                                final Handler handler = new Handler();
                                // The counter is advanced after it is used, and it wraps when it
                                // reaches the page count. With 3 banners the pages shown are 0, 1,
                                // 2, 0, 1, and so on. The counter is static, so a new instance of
                                // the fragment resumes from the old position, or from 0 when it has
                                // fewer banners.
                                final Runnable Update = new Runnable() {
                                    // With no banners, the count is 0, so the counter is reset to
                                    // 0 every time and setCurrentItem(0) runs on each tick.
                                    public void run() {
                                        if (currentPageThree >= NUM_PAGES_THREE) {
                                            currentPageThree = 0;
                                        }
                                        sl_three.setCurrentItem(currentPageThree++, true);
                                    }
                                };
                                // The first auto-swipe comes 2000 ms after the banners load, then
                                // one every 2000 ms. Every banner response cancels and replaces the
                                // timer held in swipeTimer3, and onDestroyView cancels whichever
                                // timer this field holds at that point.
                                if (swipeTimer3 != null) {
                                    swipeTimer3.cancel();
                                }
                                swipeTimer3 = new Timer();
                                // The TimerTask runs on the Timer's own background thread. It only
                                // posts the runnable, because views must be changed on the main
                                // thread.
                                swipeTimer3.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, 2000, 2000);

                                Log.e("@@@MSIZEE", String.valueOf(ImagesArrayThree.size()));
                                // A single banner hides both arrows. Any other count, including
                                // zero, starts on page 0 with only the next arrow shown.
                                if (ImagesArrayThree.size() == 1) {
                                    iv_pre.setVisibility(View.GONE);
                                    iv_next.setVisibility(View.GONE);
                                } else {
                                    iv_pre.setVisibility(View.GONE);
                                    iv_next.setVisibility(View.VISIBLE);
                                }

                                // onPageSelected fires for auto-swipes and for arrow moves alike,
                                // so the arrows always follow the page shown. Example with 3
                                // pages: position 0 shows only next, position 1 shows both, and
                                // position 2 shows only previous.
                                sl_three.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        if (position == sl_three.getAdapter().getCount() - 1) {
                                            iv_next.setVisibility(View.GONE);
                                        } else {
                                            iv_next.setVisibility(View.VISIBLE);
                                        }
                                        if (position == 0) {
                                            iv_pre.setVisibility(View.GONE);
                                        } else {
                                            iv_pre.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

                                // The arrows move the pager but leave currentPageThree unchanged.
                                // The next auto-swipe therefore goes to the counter's page, not to
                                // the page after the one shown.
                                iv_pre.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (sl_three.getCurrentItem() > 0) {
                                            sl_three.setCurrentItem(sl_three.getCurrentItem() - 1);
                                        }
                                    }
                                });

                                // Guarded by the adapter count, so pressing next on the last page
                                // does nothing. It does not wrap around the way the auto-swipe
                                // does.
                                iv_next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (sl_three.getCurrentItem() < sl_three.getAdapter().getCount() - 1) {
                                            sl_three.setCurrentItem(sl_three.getCurrentItem() + 1);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed banner request only shows a toast, and only while the fragment is
                // attached. The carousel keeps its previous pages.
                if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Guests send an empty userId here, not the device id used by the module request.
                if (AppController.cc.loadPrefString("user_id").equals("") || AppController.cc.loadPrefString("user_id") == "" || AppController.cc.loadPrefString("user_id") == null) {
                    params.put("userId", "");
                } else {
                    params.put("userId", AppController.cc.loadPrefString("user_id"));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Without a token, an empty Authorization header is still sent.
                if (token.equals("") || token == "" || token == null) {
                    headers.put("Authorization", "");
                } else {
                    headers.put("Authorization", "Bearer " + token);
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }

    /**
     * Fetches calendar images into the pager sl_three_3 and keeps only the entries in the current
     * language. This pager has no timer and no arrows.
     */
    private void getCalender(View v) {
        StringRequest sr = new StringRequest(Request.Method.POST, PSetuWSUrl.ServiceType.getcalender,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        Log.e("response:calender data", response);
                        if (!isAdded()) {
                            return;
                        }
                        // Rebuilt on each reply, so the pager shows only the entries from the
                        // latest reply.
                        ImagesArrayThreeTwo = new ArrayList<>();

                        JSONObject obj;
                        try {
                            obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {

                                image_base_url = obj.getString("image_url");
                                // The entries are a top-level data array here, not nested inside
                                // an object as in the banner and module replies.
                                JSONArray jsonBannerArray = obj.getJSONArray("data");

                                for (int i = 0; i < jsonBannerArray.length(); i++) {
                                    JSONObject jObjBanner = jsonBannerArray.getJSONObject(i);

                                    BannerData ld = new BannerData();
                                    // The short code is matched to the full language word in the
                                    // entry: en to "english", gu to "gujrati", hi to "hindi".
                                    // Example: a reply with 3 entries, only one of them "english",
                                    // gives a one-page pager for en. Any other stored code gives
                                    // an empty pager.
                                    if (AppController.cc.loadPrefString_2("lan").equals("en")) {
                                        if (jObjBanner.getString("language").equals("english")) {
                                            ld.setId(jObjBanner.getString("id"));
                                            ld.setImage(image_base_url + "/" + jObjBanner.getString("image_name"));
                                            ImagesArrayThreeTwo.add(ld);
                                        }
                                    } else if (AppController.cc.loadPrefString_2("lan").equals("gu")) {
                                        if (jObjBanner.getString("language").equals("gujrati")) {
                                            ld.setId(jObjBanner.getString("id"));
                                            ld.setImage(image_base_url + "/" + jObjBanner.getString("image_name"));
                                            ImagesArrayThreeTwo.add(ld);
                                        }
                                    } else if (AppController.cc.loadPrefString_2("lan").equals("hi")) {
                                        if (jObjBanner.getString("language").equals("hindi")) {
                                            ld.setId(jObjBanner.getString("id"));
                                            ld.setImage(image_base_url + "/" + jObjBanner.getString("image_name"));
                                            ImagesArrayThreeTwo.add(ld);
                                        }
                                    }
                                }

                                // The pager is looked up in the root view passed in and given a
                                // new adapter on every successful reply.
                                sl_three_3 = (ViewPager) v.findViewById(R.id.sl_three_3);
                                SlAdapterCalender slAdapterTwo = new SlAdapterCalender(getActivity(), ImagesArrayThreeTwo);
                                sl_three_3.setAdapter(slAdapterTwo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toasty.error(getActivity(), getString(R.string.ws_error)).show();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (AppController.cc.loadPrefString("user_id").equals("") || AppController.cc.loadPrefString("user_id") == "" || AppController.cc.loadPrefString("user_id") == null) {
                    params.put("userId", "");
                } else {
                    params.put("userId", AppController.cc.loadPrefString("user_id"));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (token.equals("") || token == "" || token == null) {
                    headers.put("Authorization", "");
                } else {
                    headers.put("Authorization", "Bearer " + token);
                }
                Log.i("request header", headers.keySet().toString());
                return headers;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "Temp");
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!AppController.cc.isConnectingToInternet()) {
            AppController.cc.showToast(getString(R.string.no_internet));
        } else {
            getCatDataWS();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (swipeTimer3 != null) {
            swipeTimer3.cancel();
        }
    }
}
