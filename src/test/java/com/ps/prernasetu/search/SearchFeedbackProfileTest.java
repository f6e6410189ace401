/*
 * Robolectric tests that drive SearchActivity, FeedbackActivity and ProfileActivity through their
 * views and check what each screen shows, which activity it starts and which preferences it
 * leaves. post calls the web service directly. logIn uses post to run the OTP flow and writes the
 * preferences that the activities read, so it must run before the activity is built. pickRow waits
 * for a popup dialog and taps one of its rows. queued records Volley requests, so the refusal
 * tests can assert that nothing was sent.
 */
package com.ps.prernasetu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.FeedbackActivity;
import com.ps.prernasetu.activity.ProfileActivity;
import com.ps.prernasetu.activity.SearchActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFeedbackProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because post targets the service and logIn reads files under
        // StandIn.state.
        StandIn.start();
    }

    /**
     * Sends body as a form-encoded request to BASE_URL + name (for example "sendotp") and parses
     * the whole reply as JSON. An error status makes getInputStream throw, which fails the test.
     */
    private static JSONObject post(String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PSetuWSUrl.ServiceType.BASE_URL + name).openConnection();
        // setDoOutput(true) is what lets getOutputStream be called at all and turns the request
        // into a POST. Without it HttpURLConnection throws a ProtocolException.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs in on the stand-in server (sendotp, the SMS code, verifyotp, login) and saves the prefs as the app does. */
    private static void logIn() throws Exception {
        String mobile = "9100000011";
        post("sendotp", "mobile=" + mobile);
        // Keeps the last line for this number, so an older code from an earlier sendotp is
        // skipped. get() throws NoSuchElementException when no line matches.
        String sms = Files.readAllLines(new File(StandIn.state, "sms_outbox.txt").toPath()).stream()
                .filter(l -> l.startsWith(mobile + ":")).reduce((a, b) -> b).get();
        // The code is taken as the line's last four characters: a line ending in 1234 sends
        // otp=1234.
        post("verifyotp", "mobile=" + mobile + "&otp=" + sms.substring(sms.length() - 4));
        // The reply must carry data.user_id and data.token. getString throws JSONException if
        // either is missing.
        JSONObject data = post("login", "mobile=" + mobile + "&country=1&state=1").getJSONObject("data");
        AppController.cc.savePrefString("user_id", data.getString("user_id"));
        AppController.cc.savePrefString("token", data.getString("token"));
        AppController.cc.savePrefBoolean("isLogin", true);
    }

    /** Taps row pos of the popup list once it is shown and laid out. */
    private static void pickRow(int pos) throws Exception {
        // Requires the latest dialog to be showing and rc_popup to hold more than pos children.
        // For pos 1 that means at least two rows have been laid out.
        StandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && ((RecyclerView) d.findViewById(R.id.rc_popup)).getChildCount() > pos;
        });
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rc_popup)).getChildAt(pos)
                .findViewById(R.id.header_click).performClick();
        // Runs the main-thread work the click posted, such as dismissing the dialog and updating
        // the field, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the app queues from now on. */
    private static List<Request<?>> queued() {
        List<Request<?>> queued = new ArrayList<>();
        // The listener only sees requests added after this call, so requests sent while the
        // activity was being set up are not counted. It is never removed.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only REQUEST_QUEUED is kept, so each request is counted once whatever events follow.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        });
        // The list is live and fills as requests are queued, so callers read it after acting.
        return queued;
    }

    @Test
    public void searchShowsResultsAndATapOpensItsScreen() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_search)).setText("prayer");
        a.findViewById(R.id.btn_search).performClick();
        RecyclerView rc = a.findViewById(R.id.rc_search);
        // The results arrive asynchronously, so the test waits until at least one row is bound.
        StandIn.waitFor(() -> rc.getChildCount() > 0);
        // The result title is read from a view with id tv_country_name, because that is the id the
        // row layout gives it.
        assertEquals("Morning prayer", ((TextView) rc.getChildAt(0).findViewById(R.id.tv_country_name)).getText().toString());
        rc.getChildAt(0).findViewById(R.id.btn_view).performClick();
        // The row's btn_view starts YoutubeVideoActivity, and child_cat_id carries the result's
        // id, "1".
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("child_cat_id"));
    }

    @Test
    public void emptyQuerySendsNothing() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Recording starts after setup, so only requests caused by the click count.
        List<Request<?>> queued = queued();
        ((EditText) a.findViewById(R.id.et_search)).setText("  ");
        a.findViewById(R.id.btn_search).performClick();
        // RequestQueue.add reports REQUEST_QUEUED as it runs, so the check needs no wait.
        assertTrue(queued.isEmpty());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // Logs in first so the submit can send user_id and token.
        logIn();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.tv_feedback_type).performClick();
        // Row 1 of the feedback-type popup is "Problem".
        pickRow(1);
        assertEquals("Problem", ((TextView) a.findViewById(R.id.tv_feedback_type)).getText().toString());
        ((EditText) a.findViewById(R.id.et_message)).setText("The video stops");
        a.findViewById(R.id.btn_submit).performClick();
        // The activity finishes only after the server's reply, so finishing marks a successful
        // submit.
        StandIn.waitFor(a::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutTypeOrMessageIsRefused() {
        // No login here: both refusals must happen before any request is built.
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        List<Request<?>> queued = queued();
        ((EditText) a.findViewById(R.id.et_message)).setText("Hello");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.select_feedback_type), ShadowToast.getTextOfLatestToast());
        // The broadcast sets the feedback type the way a popup row does. With a type now set, the
        // next refusal must be about the message.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("custom-event-name")
                .putExtra("feedback_name", "Suggestion").putExtra("feedback_id", "1"));
        // LocalBroadcastManager delivers on the main looper, so it must be idled before the next
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_message)).setText(" ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.enter_feedback), ShadowToast.getTextOfLatestToast());
        // Neither refused submit queued a request.
        assertTrue(queued.isEmpty());
    }

    @Test
    public void profileUpdateSavesAndPrefsFollow() throws Exception {
        logIn();
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView country = a.findViewById(R.id.tv_country);
        // Waits until the profile has loaded and shows the saved country, India.
        StandIn.waitFor(() -> country.getText().toString().equals("India"));
        country.performClick();
        // Picks row 1 of the country list, then row 1 of the state list, which depends on the new
        // country.
        pickRow(1);
        a.findViewById(R.id.tv_state).performClick();
        pickRow(1);
        a.findViewById(R.id.btn_save).performClick();
        // The toast appears only after the server's reply to the save.
        StandIn.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Scotland", ((TextView) a.findViewById(R.id.tv_state)).getText().toString());
        // The preferences now hold the ids of the picked rows: country "2", state "4".
        assertEquals("2", AppController.cc.loadPrefString("country"));
        assertEquals("4", AppController.cc.loadPrefString("state"));
    }
}
