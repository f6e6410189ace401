/*
 * Covers the home screen. startHome() builds the launcher activity and waits until both dashboard
 * lists have their rows; each test then taps a view and checks the started intent, toast,
 * preference or log. list() advances the main looper 20 ms on every call, so polling through it
 * also drives layout. tearDown destroys the activity unless a test already did, because the
 * dashboard runs a banner timer. The last tests use StandIn.Hold to delay or fail replies, then
 * count log lines, timer threads and toasts to show that late replies to a turned or finished
 * activity show nothing.
 */
package com.ps.prernasetu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.ArticleGridActivity;
import com.ps.prernasetu.activity.HomeActivityPlanning;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PVideoCategoryActivity;
import com.ps.prernasetu.activity.ProfileActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.fragment.NewVerticalDashbaordFragment;
import com.ps.prernasetu.receiver.MyService;

import java.time.Duration;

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

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app;
    /**
     * Set by startHome() or by a test; tearDown reads it.
     */
    ActivityController<HomeActivityPlanning> controller;
    HomeActivityPlanning home;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // the module list is asked for by ANDROID_ID when logged out; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-home");
    }

    @After
    public void tearDown() {
        // The isDestroyed check avoids a second destroy when a test has already destroyed the
        // activity, as the reply test does.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy(); // the dashboard's banner timer stops with its view
        }
    }

    private void startHome() throws Exception {
        controller = Robolectric.buildActivity(HomeActivityPlanning.class).setup();
        home = controller.get();
        // Expects three rows in rc_six_two and two in rc_six. The lambda goes through list(), so
        // every poll also advances the looper.
        StandIn.waitFor(() -> list(R.id.rc_six_two).getChildCount() == 3 && list(R.id.rc_six).getChildCount() == 2);
    }

    private RecyclerView list(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a layout frame
        return home.findViewById(id);
    }

    private static String heading(View row) {
        return ((TextView) row.findViewById(R.id.tv_heading_title)).getText().toString();
    }

    /** The page a pager builds for a position, as the pager asks its adapter for it. */
    private static View page(ViewPager pager, int position) {
        // Asking the adapter directly returns the view for any position without paging the pager
        // to it.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void dashboardListsModulesAndOpensThem() throws Exception {
        startHome();
        // Starting home also starts MyService, the first service recorded.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View videos = list(R.id.rc_six).getChildAt(0);
        assertEquals("Videos", heading(videos));
        assertEquals(View.VISIBLE, videos.findViewById(R.id.iv_star).getVisibility());
        // the calendar keeps the English pages only
        ViewPager calendar = home.findViewById(R.id.sl_three_3);
        assertEquals(2, calendar.getAdapter().getCount());

        home.findViewById(R.id.iv_website).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.mission.example/", browser.getDataString());
        // no Facebook app here, so the page's web address
        home.findViewById(R.id.iv_facebook).performClick();
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(NewVerticalDashbaordFragment.FACEBOOK_URL, facebook.getDataString());

        // The Videos row carries head "Videos" and notification id "101" into the category screen.
        videos.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PVideoCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Videos", next.getStringExtra("head"));
        assertEquals("101", next.getStringExtra("notification_id"));
    }

    @Test
    public void bannerTapOpensItsVideo() throws Exception {
        startHome();
        ViewPager banners = home.findViewById(R.id.sl_three);
        StandIn.waitFor(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
        // The click on page 0 opens the first banner's video.
        page(banners, 0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vidMorning1", next.getStringExtra("URL"));
    }

    @Test
    public void languageChoiceReloadsDashboardInGujarati() throws Exception {
        startHome();
        // The tap saves "gu" at once, but the reload is asynchronous, so the list is polled until
        // the heading turns Gujarati.
        home.findViewById(R.id.tv_gujarati).performClick();
        assertEquals("gu", AppController.cc.loadPrefString_2("lan"));
        StandIn.waitFor(() -> list(R.id.rc_six).getChildCount() == 2 && heading(list(R.id.rc_six).getChildAt(0)).equals("વિડિયો"));
        // The calendar drops to one page once the language is Gujarati.
        StandIn.waitFor(() -> ((ViewPager) home.findViewById(R.id.sl_three_3)).getAdapter().getCount() == 1);
    }

    @Test
    public void drawerEntryStartsItsScreen() throws Exception {
        startHome();
        home.findViewById(R.id.tv_articles).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Articles", next.getStringExtra("head"));
    }

    @Test
    public void profileEntryOpensLoginOrProfile() throws Exception {
        startHome();
        home.findViewById(R.id.tv_profile).performClick();
        // Logged out, the entry opens login. After isLogin is saved as true, the same tap opens
        // the profile, so the flag is read at each click.
        assertEquals(LoginActivityChanged.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppController.cc.savePrefBoolean("isLogin", true);
        home.findViewById(R.id.tv_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsShowAndTapReportsClick() throws Exception {
        startHome();
        ViewPager ads = home.findViewById(R.id.vp_ads);
        StandIn.waitFor(() -> ads.getVisibility() == View.VISIBLE && ads.getChildCount() > 0);
        assertEquals(2, ads.getAdapter().getCount());
        // The image click opens the ad's link; the click report to the server is checked through
        // the log below.
        page(ads, 0).findViewById(R.id.image).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://articles.example/articles/2?lang=en", browser.getDataString());
        // the adapter logs the server's reply to the click report
        StandIn.waitFor(() -> ShadowLog.getLogsForTag("response:readads").stream()
                .anyMatch(l -> l.msg.contains("Click recorded") && l.msg.contains("\"ad_id\": \"1\"")));
    }

    @Test
    public void invitationsLoggedOutGoToLogin() throws Exception {
        startHome();
        // Row 2 of rc_six_two is the third module.
        View invitations = list(R.id.rc_six_two).getChildAt(2);
        assertEquals("Invitations", heading(invitations));
        invitations.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivityChanged.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK together with home finishing means login replaces the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void rotationReusesRetainedDashboard() throws Exception {
        startHome();
        // the platform fragment manager has already taken the retained view out of its old container
        controller.recreate();
        // recreate() builds a new activity instance, so the reference is fetched again.
        home = controller.get();
        StandIn.waitFor(() -> list(R.id.rc_six).getChildCount() == 2);
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts running timers
        // in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void repliesAfterTurningOrLeavingTheDashboardAreSafe() throws Exception {
        // Baseline, so the checks compare against the timers already running before this test.
        long timers = timerThreads();
        // turned before its banners arrive: each of the two replies runs the carousel, one timer at a time
        ActivityController<HomeActivityPlanning> turned;
        // While held, http requests wait, so setup and recreate both finish before any reply.
        // release() then lets both instances' banner requests through, giving two banner logs.
        try (StandIn.Hold hold = new StandIn.Hold()) {
            turned = Robolectric.buildActivity(HomeActivityPlanning.class).setup();
            turned.recreate();
            hold.release();
            StandIn.waitFor(() -> ShadowLog.getLogsForTag("response:banner data").size() == 2);
        }
        // Destroying the surviving instance must stop every timer the replies started, back to the
        // baseline.
        turned.destroy();
        StandIn.waitFor(() -> timerThreads() <= timers);
        // left before its banners, calendar and modules arrive
        try (StandIn.Hold hold = new StandIn.Hold()) {
            // Assigned to controller, so tearDown sees it already destroyed and skips it.
            controller = Robolectric.buildActivity(HomeActivityPlanning.class).setup();
            controller.destroy();
            hold.release();
            // The log counts add up over the test: three of each means the destroyed activity's
            // banner, calendar and module replies have all been handled.
            StandIn.waitFor(() -> ShadowLog.getLogsForTag("response:banner data").size() == 3
                    && ShadowLog.getLogsForTag("response:calender data").size() == 3
                    && ShadowLog.getLogsForTag("response:dash data").size() == 3);
        }
        // Replies handled after destroy started no timer.
        assertEquals(timers, timerThreads());
        // left before its requests fail
        try (StandIn.Hold hold = new StandIn.Hold()) {
            Robolectric.buildActivity(HomeActivityPlanning.class).setup().destroy();
            // Instead of releasing, fail() makes every held request end in an error.
            hold.fail();
            StandIn.waitFor(() -> !ShadowLog.getLogsForTag("error:ads").isEmpty());
            // A 500 ms grace after the first error, with the looper still running, lets the other
            // failed requests report too before toasts are counted.
            long until = System.currentTimeMillis() + 500;
            StandIn.waitFor(() -> System.currentTimeMillis() > until);
        }
        // No toast: errors arriving for a destroyed activity show nothing.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void noInternetShowsToast() throws Exception {
        // With no default network active, setup shows the no-connection toast and leaves the ads
        // pager hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        controller = Robolectric.buildActivity(HomeActivityPlanning.class).setup();
        home = controller.get();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.vp_ads).getVisibility());
    }
}
