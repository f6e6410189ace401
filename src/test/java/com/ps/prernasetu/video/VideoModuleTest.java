/*
 * Robolectric tests for the video flow: a dashboard row opens the category grid, a category opens
 * its video list, and a video opens the player, followed by download, notification-mode playback
 * and the offline panel. setUp fixes the device's ANDROID_ID and records the URL of every finished
 * Volley request in done. waitDone can then block until a given request has had its reply, after
 * which ws reads the service to check read flags and counters. Each test that builds
 * VideosActivity keeps its controller in list, so tearDown can destroy it.
 */
package com.ps.prernasetu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.PVideoCategoryActivity;
import com.ps.prernasetu.activity.VideosActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.activity.YoutubeVideoDialogActivity;
import com.ps.prernasetu.adapter.DashAdapterSix;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.NewDashData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** URLs of the app's requests that have had their reply. */
    private final List<String> done = Collections.synchronizedList(new ArrayList<>());
    /**
     * JUnit makes a new instance for each test, so list is null unless the current test built a
     * VideosActivity.
     */
    private ActivityController<VideosActivity> list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // Gives the device a fixed ANDROID_ID, "video-device", in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "video-device");
        // Registered before any activity is built, so no reply is missed.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> done.add(r.getUrl()));
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: unregister the list's download receiver
        if (list != null) {
            list.destroy();
        }
    }

    /**
     * Counts exact URL matches. times 2 waits for a second reply to the same endpoint, for example
     * readnotification sent by both the activity and the adapter. A request whose URL also carried
     * a query would never match.
     */
    private void waitDone(String url, int times) throws InterruptedException {
        StandIn.waitFor(() -> Collections.frequency(done, url) >= times);
    }

    /** A direct call to the stand-in web service, to see what the app left there. */
    private static JSONObject ws(String name, String query) throws Exception {
        // A GET with the query placed in the URL as given. Callers pass it ready-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.port + "/api/" + name + "?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns is_read of the entry in data.<list> whose id equals id, or null when no entry has
     * that id. It throws JSONException if data or the array is missing.
     */
    private static String isRead(String endpoint, String query, String list, String id) throws Exception {
        JSONArray a = ws(endpoint, query).getJSONObject("data").getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("id").equals(id)) {
                return a.getJSONObject(i).getString("is_read");
            }
        }
        return null;
    }

    /** The Intent the dashboard's module "3" row builds. */
    private Intent dashboardIntent() {
        // A bare Activity hosts the adapter, so the Intent it starts can be read from this
        // activity's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewDashData d = new NewDashData();
        d.setId("3");
        d.setHeading("Videos");
        // The module is "3" with notification id "101".
        d.setNoti_id("101");
        ArrayList<NewDashData> list = new ArrayList<>();
        list.add(d);
        DashAdapterSix adapter = new DashAdapterSix(home, list);
        // The holder is created and bound by hand instead of through a RecyclerView, so the click
        // handler is set without any layout.
        DashAdapterSix.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(h, 0);
        h.itemView.findViewById(R.id.ln_cat_click).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void dashboardOpensCategoriesAndACategoryOpensItsVideos() throws Exception {
        // Each test uses its own user_id (vu-cat, vu-allread, vu-list), so read flags left by one
        // test do not change another.
        AppController.cc.savePrefString("user_id", "vu-cat");
        PVideoCategoryActivity a = Robolectric.buildActivity(PVideoCategoryActivity.class, dashboardIntent()).setup().get();
        assertEquals("Videos", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
        GridView grid = a.findViewById(R.id.grid_video_cat);
        // The adapter is set only after the category reply, so the test waits for it.
        StandIn.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Passing null as convertView inflates a fresh row for position 0.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Prayers", ((TextView) row.findViewById(R.id.tv_cat_title)).getText().toString());
        // ln_not_3 is visible here for an unread category.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ln_not_3).getVisibility());
        waitDone(PSetuWSUrl.ServiceType.trakingscreen, 1);
        // The count is checked as a lower bound, so visits counted earlier do not break the test.
        assertTrue(Integer.parseInt(ws("trakingscreen", "device_token=t&module_name=video").getJSONObject("data").getString("count")) >= 2);

        // The tap target is iv_back. That view opens the category's videos.
        row.findViewById(R.id.iv_back).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Prayers", next.getStringExtra("cat_title"));
        assertEquals("1", next.getStringExtra("cat_id"));
        // The category's notification id, 201, is passed on to VideosActivity.
        assertEquals("201", next.getStringExtra("notification_id"));
    }

    @Test
    public void noUnreadCategoryMarksTheModuleNotificationRead() throws Exception {
        AppController.cc.savePrefString("user_id", "vu-allread");
        // Marks both category notifications, 201 and 202, read for this user before the screen
        // opens, so no category is unread.
        ws("readnotification", "userId=vu-allread&notification_id=201&module_name=category");
        ws("readnotification", "userId=vu-allread&notification_id=202&module_name=category");
        Robolectric.buildActivity(PVideoCategoryActivity.class, dashboardIntent()).setup();
        waitDone(PSetuWSUrl.ServiceType.readnotification, 1);
        // With no unread category, the app sends readnotification for the module, and module 3
        // then reads is_read "1".
        assertEquals("1", isRead("getmodule", "userId=vu-allread", "module", "3"));
    }

    @Test
    public void categoryListsItsVideosAndATapPlaysOne() throws Exception {
        AppController.cc.savePrefString("user_id", "vu-list");
        Intent fromCategory = new Intent(app, VideosActivity.class).putExtra("cat_title", "Prayers")
                .putExtra("cat_id", "1").putExtra("notification_id", "201").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // visible() attaches the window, so the RecyclerView lays out rows and
        // findViewHolderForAdapterPosition can return them.
        VideosActivity a = (list = Robolectric.buildActivity(VideosActivity.class, fromCategory).setup().visible()).get();
        RecyclerView rc = a.findViewById(R.id.rc_video);
        StandIn.waitFor(() -> rc.getAdapter() != null && rc.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, rc.getAdapter().getItemCount());
        waitDone(PSetuWSUrl.ServiceType.readnotification, 1);
        // Opening the list with notification_id 201 marks category 1 read for vu-list.
        assertEquals("1", isRead("videocategory", "userId=vu-list", "videoCategory", "1"));
        View row = rc.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.ln_not_3).getVisibility());

        row.findViewById(R.id.ln_play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubeVideoDialogActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vidMorning1", play.getStringExtra("URL"));
        // VideoAdapter's readnotification and modulecount reached the server
        waitDone(PSetuWSUrl.ServiceType.readnotification, 2);
        waitDone(PSetuWSUrl.ServiceType.modulecount, 1);
        assertEquals("1", isRead("getvideo", "userId=vu-list&category_id=1", "video", "1"));
        // The count is checked as a lower bound, because earlier taps may already have been
        // counted.
        assertTrue(Integer.parseInt(ws("modulecount", "module_name=video&id=1&user_id=").getJSONObject("data").getString("count")) >= 2);

        // The player is built from the same Intent the tap started, so it gets the same URL and
        // title extras.
        YoutubeVideoDialogActivity p = Robolectric.buildActivity(YoutubeVideoDialogActivity.class, play).setup().get();
        assertEquals("Morning prayer", ((TextView) p.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals("https://www.youtube.com/watch?v=vidMorning1", shadowOf((WebView) p.findViewById(R.id.web_view_video)).getLastLoadedUrl());
    }

    @Test
    public void downloadSavesTheVideoUnderGarbhsanskarVideo() throws Exception {
        // notification_id is empty and no user_id is saved in this test.
        Intent i = new Intent(app, VideosActivity.class).putExtra("cat_title", "Prayers").putExtra("cat_id", "1").putExtra("notification_id", "");
        RecyclerView rc = (list = Robolectric.buildActivity(VideosActivity.class, i).setup().visible()).get().findViewById(R.id.rc_video);
        StandIn.waitFor(() -> rc.getAdapter() != null && rc.findViewHolderForAdapterPosition(0) != null);
        rc.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ln_download).performClick();
        // one download, of the first stream found (itags 22, 137, 18)
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        String msg = ShadowToast.getTextOfLatestToast();
        File dir = new File(Environment.getExternalStorageDirectory(), "GarbhsanskarVideo");
        // msg is passed as the assertion message, so a failure shows the toast's real text. The
        // file must lie directly under GarbhsanskarVideo and end in _vidMorning1.mp4.
        assertTrue(msg, msg.startsWith("Downloaded at: " + dir.getPath() + "/") && msg.endsWith("_vidMorning1.mp4"));
        // Compares sizes with stubs/files/clip.mp4, a path resolved from the working directory.
        assertEquals(new File("stubs/files/clip.mp4").length(), new File(msg.substring("Downloaded at: ".length())).length());
    }

    @Test
    public void unknownCategoryShowsNoVideos() throws Exception {
        Intent i = new Intent(app, VideosActivity.class).putExtra("cat_title", "X").putExtra("cat_id", "99").putExtra("notification_id", "");
        VideosActivity a = (list = Robolectric.buildActivity(VideosActivity.class, i).setup()).get();
        StandIn.waitFor(() -> a.findViewById(R.id.ln_no_video).getVisibility() == View.VISIBLE);
        // The list is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rc_video).getVisibility());
    }

    @Test
    public void normalModePlaysTheUrlUnderItsTitle() {
        // In normal mode the URL and head_title are used as given, with no request.
        Intent i = new Intent(app, YoutubeVideoActivity.class).putExtra("isFrom", "normal")
                .putExtra("URL", "https://youtu.be/vidEvening2").putExtra("head_title", "BAPS").putExtra("notification_id", "");
        YoutubeVideoActivity a = Robolectric.buildActivity(YoutubeVideoActivity.class, i).setup().get();
        assertEquals("BAPS", ((TextView) a.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals("https://youtu.be/vidEvening2", shadowOf((WebView) a.findViewById(R.id.web_view_video)).getLastLoadedUrl());
    }

    /**
     * In notification mode the activity is given only category and video ids and has to look the
     * video up.
     */
    private Intent notificationIntent(String parent, String child) {
        return new Intent(app, YoutubeVideoActivity.class).putExtra("head_title", "video").putExtra("isFrom", "notification")
                .putExtra("parent_cat_id", parent).putExtra("child_cat_id", child);
    }

    @Test
    public void notificationModeFindsTheVideo() throws Exception {
        // Selects Hindi, so the title shown is the Hindi one.
        AppController.cc.savePrefString_2("lan", "hi");
        YoutubeVideoActivity a = Robolectric.buildActivity(YoutubeVideoActivity.class, notificationIntent("1", "2")).setup().get();
        WebView web = a.findViewById(R.id.web_view_video);
        // The lookup is asynchronous, so the test waits for the WebView to load something.
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("https://youtu.be/vidNight003", shadowOf(web).getLastLoadedUrl());
        assertEquals("रात की प्रार्थना", ((TextView) a.findViewById(R.id.tv_head_title)).getText().toString());
    }

    @Test
    public void notificationModeUnknownVideoPlaysNothing() throws Exception {
        // video 3 is in category 2, not 1
        YoutubeVideoActivity a = Robolectric.buildActivity(YoutubeVideoActivity.class, notificationIntent("1", "3")).setup().get();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
        // A null URL means the WebView never loaded anything.
        assertNull(shadowOf((WebView) a.findViewById(R.id.web_view_video)).getLastLoadedUrl());
    }

    @Test
    public void offlineCategoriesShowTheNoInternetPanel() {
        // Marks every network disconnected before the screen is built, so its connectivity check
        // fails.
        for (NetworkInfo n : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        PVideoCategoryActivity a = Robolectric.buildActivity(PVideoCategoryActivity.class, dashboardIntent()).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_no_internet).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ln_top).getVisibility());
        // The spinner is GONE, since no request is made while offline.
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }
}
