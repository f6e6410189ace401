/*
 * Drives the invitations screen end to end against the HTTP service at webservice.example. setUp
 * gets a login code through the sendotp, verifyotp and login calls, stores the returned user id
 * and token in AppController's prefs, then builds PInvitationActivity with the extras the
 * dashboard passes. Each test waits for the slider or a RecyclerView to get its adapter, lays the
 * list out so row holders exist, then clicks views and reads the next started Intent, toasts or
 * log tags. tearDown destroys the main controller, and tests that build extra instances of the
 * screen destroy those themselves.
 */
package com.ps.prernasetu.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.InvitationImageActivity;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * setUp picks this number's code out of the shared outbox by the prefix MOBILE + ":".
     */
    private static final String MOBILE = "9000000806";
    private ActivityController<PInvitationActivity> controller;
    private PInvitationActivity a;

    /**
     * setDoOutput turns the default GET into a POST carrying body, and the whole reply is parsed
     * as one JSON object. An error status (400 or above) makes getInputStream throw, so a failed
     * step aborts setUp instead of leaving empty prefs.
     */
    private static JSONObject post(String api, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://webservice.example/api/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Logs in on the server (OTP from the SMS outbox), saves the P11 prefs, opens the screen as module "7" does. */
    @Before
    public void setUp() throws Exception {
        // Started before the first post, since every request below goes to it.
        StandIn.start();
        // sendotp must run first: the code read on the next lines only exists once this call has
        // appended it to sms_outbox.txt.
        post("sendotp", "mobile=" + MOBILE);
        List<String> sms = Files.readAllLines(new File(StandIn.state, "sms_outbox.txt").toPath());
        // reduce((x, y) -> y) keeps the last matching line, so older lines for the same number are
        // ignored; get() throws if no line matched.
        String otp = sms.stream().filter(l -> l.startsWith(MOBILE + ":")).reduce((x, y) -> y).get();
        // Only the last four characters of that line are sent as the code.
        post("verifyotp", "mobile=" + MOBILE + "&otp=" + otp.substring(otp.length() - 4));
        JSONObject user = post("login", "mobile=" + MOBILE + "&country=1&state=1").getJSONObject("data");
        // The prefs are written before buildActivity, so the screen's first requests already go
        // out as this logged-in user.
        AppController.cc.savePrefString("user_id", user.getString("user_id"));
        AppController.cc.savePrefString("token", user.getString("token"));
        AppController.cc.savePrefString("country", "1");
        AppController.cc.savePrefString("state", "1");
        AppController.cc.savePrefBoolean("isLogin", true);
        // as DashAdapterSixTwo builds it for module "7"
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PInvitationActivity.class)
                .putExtra("head", "Invitations").putExtra("notification_id", "105")
                .putExtra("isFrom", "Home").putExtra("module", "module");
        // setup() takes the screen through create, start and resume before any test touches it.
        controller = Robolectric.buildActivity(PInvitationActivity.class, i).setup();
        a = controller.get();
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: unregister the screen's download receiver
        controller.destroy();
    }

    /**
     * Returns the list only after its adapter is set, measured and laid out.
     */
    private RecyclerView loaded(int id) throws Exception {
        RecyclerView rv = a.findViewById(id);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        // An exact 1080x4000 measure plus layout makes the RecyclerView create holders for its
        // rows; without it findViewHolderForAdapterPosition returns null and row() fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Throws NullPointerException if pos has no bound holder, so callers must go through loaded
     * first.
     */
    private static View row(RecyclerView rv, int pos, int id) {
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void eventsSliderPlaysOpensTheFormAndCountsEachPage() throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_slider);
        StandIn.waitFor(() -> vp.getAdapter() != null);
        // The slider holds two event pages.
        assertEquals(2, vp.getAdapter().getCount());
        a.findViewById(R.id.lin_play).performClick();
        // getNextStartedActivity removes the Intent it returns, so the next call below sees only
        // the form's Intent.
        assertEquals("https://youtu.be/vidFestiv06", shadowOf(a).getNextStartedActivity().getStringExtra("URL"));
        a.findViewById(R.id.lin_feedback_form).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("http://articles.example/form/invitation/1", form.getStringExtra("article_path"));
        // On page 1 the play button is hidden.
        vp.setCurrentItem(1);
        assertEquals(View.GONE, a.findViewById(R.id.lin_play).getVisibility());
        // Both log tags are written from asynchronous replies, so the test waits for both before
        // reading their first entries.
        StandIn.waitFor(() -> !ShadowLog.getLogsForTag("modulecount").isEmpty()
                && !ShadowLog.getLogsForTag("response:read data").isEmpty());
        // The first modulecount entry must name module id 3.
        assertTrue(ShadowLog.getLogsForTag("modulecount").get(0).msg.contains("\"id\": \"3\""));
        // opened from the dashboard, the module's notification is marked read
        assertTrue(ShadowLog.getLogsForTag("response:read data").get(0).msg.contains("\"status\": \"1\""));
    }

    @Test
    public void videosPlayAndTheirDownloadIsSavedHere() throws Exception {
        RecyclerView rv = loaded(R.id.rc_video);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, 0, R.id.ln_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vidFestiv06", play.getStringExtra("URL"));
        row(rv, 0, R.id.ln_download).performClick();
        // The download finishes off the click, so the toast is awaited rather than read at once.
        StandIn.waitFor(() -> ShadowToast.shownToastCount() >= 1);
        String msg = ShadowToast.getTextOfLatestToast();
        File dir = new File(Environment.getExternalStorageDirectory(), "GarbhsanskarVideo");
        assertTrue(msg, msg.startsWith("Downloaded at: " + dir.getPath() + "/") && msg.endsWith("_vidFestiv06.mp4"));
        // "Downloaded at: " is 15 characters, so substring(15) is the saved file's path; its size
        // must equal that of stubs/files/clip.mp4.
        assertEquals(new File("stubs/files/clip.mp4").length(), new File(msg.substring(15)).length());
    }

    @Test
    public void rowsOpenFromTheirOwnScreenAfterAnotherOneCloses() throws Exception {
        loaded(R.id.rc_image);
        loaded(R.id.rc_video);
        // A second screen from the same Intent; both of its lists are awaited before destroy, so
        // its replies have all arrived.
        ActivityController<PInvitationActivity> other = Robolectric.buildActivity(PInvitationActivity.class, a.getIntent()).setup();
        RecyclerView otherImages = other.get().findViewById(R.id.rc_image);
        RecyclerView otherVideos = other.get().findViewById(R.id.rc_video);
        StandIn.waitFor(() -> otherImages.getAdapter() != null && otherVideos.getAdapter() != null);
        other.destroy();
        // this screen's rows are bound again (their images load) and tapped
        a.<RecyclerView>findViewById(R.id.rc_image).getAdapter().notifyDataSetChanged();
        a.<RecyclerView>findViewById(R.id.rc_video).getAdapter().notifyDataSetChanged();
        RecyclerView images = loaded(R.id.rc_image);
        RecyclerView videos = loaded(R.id.rc_video);
        // The started Intents are read from shadowOf(a), so the taps must start screens from this
        // activity and not from the destroyed one.
        row(images, 1, R.id.iv_back).performClick();
        assertEquals(InvitationImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(videos, 0, R.id.ln_play).performClick();
        assertEquals(YoutubeVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repliesAfterTheScreenIsLeftAreDropped() throws Exception {
        ViewPager vp = a.findViewById(R.id.vp_slider);
        StandIn.waitFor(() -> vp.getAdapter() != null);
        loaded(R.id.rc_video);
        // the events slider and the videos each log their reply, then find their screen gone
        int replies = ShadowLog.getLogsForTag("invitation data").size();
        try (StandIn.Hold hold = new StandIn.Hold()) {
            // Inside the Hold, a third screen is built and destroyed before its replies are let
            // through by release().
            Robolectric.buildActivity(PInvitationActivity.class, a.getIntent()).setup().destroy();
            hold.release();
            StandIn.waitFor(() -> ShadowLog.getLogsForTag("invitation data").size() == replies + 2);
        }
        // and requests that fail once the screen is gone: only the screen's own error is shown
        int toasts = ShadowToast.shownToastCount();
        // Second round: the held requests of another destroyed screen end with fail().
        try (StandIn.Hold hold = new StandIn.Hold()) {
            Robolectric.buildActivity(PInvitationActivity.class, a.getIntent()).setup().destroy();
            hold.fail();
            StandIn.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // After the first new toast the test keeps waiting another 500 ms, so any extra toast
            // would be counted before the exact check below.
            long until = System.currentTimeMillis() + 500;
            StandIn.waitFor(() -> System.currentTimeMillis() > until);
        }
        // Exactly one toast more than before the second round.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void imagesOpenFullScreenOrTheirLinkAndTheForm() throws Exception {
        RecyclerView rv = loaded(R.id.rc_image);
        // Two image rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        row(rv, 0, R.id.iv_back).performClick();
        // Row 0's tap carries the youtu.be link in article_path.
        assertEquals("https://youtu.be/vidFestiv06", shadowOf(a).getNextStartedActivity().getStringExtra("article_path"));
        row(rv, 1, R.id.iv_back).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals("http://webservice.example/files/green.png", image.getStringExtra("image"));
        row(rv, 1, R.id.ln_form).performClick();
        // The form link travels as the Intent's data, not as an extra.
        assertEquals("http://articles.example/form/invitation/3", shadowOf(a).getNextStartedActivity().getDataString());
        // The Intent captured from row 1 is reused to start the full-screen image, which must show
        // that image's title.
        InvitationImageActivity full = Robolectric.buildActivity(InvitationImageActivity.class, image).setup().get();
        assertEquals("Youth camp in Gujarat", ((TextView) full.findViewById(R.id.tv_title)).getText().toString());
    }
}
