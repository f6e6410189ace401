/*
 * Exercises the category grid and the video list. Each test builds the intent the app's own
 * callers build, waits for the server's reply to fill an adapter, then clicks rows and checks the
 * next intent or the toast a download produces. The list activity is kept in a field so tearDown
 * can destroy it. Downloads go through a local broadcast named custom-event-video: a row's
 * download button sends one, and the list's receiver fetches the link and reports the outcome in a
 * toast.
 */
package com.ps.prernasetu.garbhsabha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.PGarbhsabhaActivity;
import com.ps.prernasetu.activity.PGharsabhaCategoryActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GarbhsabhaTest {

    private Application app;
    /**
     * Set by list() and by the notification test. It stays null when a test never opens the list.
     */
    private ActivityController<PGarbhsabhaActivity> list;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // a device has one; the lists send it as userId when nobody is logged in
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device");
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: unregister the list's download receiver
        if (list != null) {
            // Destroying runs onDestroy. Without it, a receiver from this test could answer the
            // next test's broadcasts.
            list.destroy();
        }
    }

    /** The category screen's adapter opens the list with these extras (PGharsabhaCategoryAdapter). */
    private RecyclerView list(String catId) throws Exception {
        Intent i = new Intent(app, PGarbhsabhaActivity.class).putExtra("title", "First months")
                .putExtra("cat_id", catId).putExtra("isFrom", "local").putExtra("notification_id", "301");
        // The controller is stored, not just the activity, so tearDown can destroy it.
        list = Robolectric.buildActivity(PGarbhsabhaActivity.class, i).setup();
        RecyclerView rv = list.get().findViewById(R.id.rc_video);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Measures the list at 1080 by 4000 so the test rows get bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private static View row(RecyclerView rv, int pos, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void moduleFourShowsCategoriesAndATileOpensItsList() throws Exception {
        // as DashAdapterSix builds it for module "4"
        Intent i = new Intent(app, PGharsabhaCategoryActivity.class).putExtra("head", "Garbhsabha")
                .putExtra("notification_id", "102").putExtra("module", "module");
        PGharsabhaCategoryActivity a = Robolectric.buildActivity(PGharsabhaCategoryActivity.class, i).setup().get();
        GridView grid = a.findViewById(R.id.grid_video_cat);
        StandIn.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Tile 1 is the second category. Its click starts the list with that category's id and
        // title, "2" and "Last months".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_back).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PGarbhsabhaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("cat_id"));
        assertEquals("Last months", next.getStringExtra("title"));
    }

    @Test
    public void notificationOpensTheNotifiedEntryOnly() throws Exception {
        // as MyFirebaseMessagingService.showNotification2 builds it for module "gharsabha"
        Intent i = new Intent(app, PGharsabhaCategoryActivity.class).putExtra("head_title", "gharsabha")
                .putExtra("cat_id", "2").putExtra("isFrom", "notification")
                .putExtra("parent_cat_id", "1").putExtra("child_cat_id", "2");
        PGharsabhaCategoryActivity a = Robolectric.buildActivity(PGharsabhaCategoryActivity.class, i).setup().get();
        // A notification intent makes the category screen forward straight to the list during
        // setup, so the started intent is already recorded.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PGarbhsabhaActivity.class.getName(), next.getComponent().getClassName());
        list = Robolectric.buildActivity(PGarbhsabhaActivity.class, next).setup();
        RecyclerView rv = list.get().findViewById(R.id.rc_video);
        StandIn.waitFor(() -> rv.getAdapter() != null);
        // Only the entry named by child_cat_id 2 is listed: one row, not the whole category.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Healthy food", ((android.widget.TextView) row(rv, 0, R.id.tv_video_title)).getText().toString());
    }

    @Test
    public void listPlaysReadsAndOpensTheForm() throws Exception {
        RecyclerView rv = list("1");
        // row() lays out again before each lookup, so each click reaches a current holder.
        row(rv, 0, R.id.ln_play).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(YoutubeVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vidStory004", play.getStringExtra("URL"));
        row(rv, 0, R.id.ln_form).performClick();
        // The form is started with this category's form URL as its data.
        assertEquals("http://articles.example/form/gharsabha/1", shadowOf(app).getNextStartedActivity().getDataString());
        // Row 1 has no video, so its play button is gone and its web button opens the article.
        assertEquals(View.GONE, row(rv, 1, R.id.ln_play).getVisibility());
        row(rv, 1, R.id.ln_web).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://articles.example/articles/2?lang=en", web.getStringExtra("article_path"));
    }

    @Test
    public void downloadSavesTheVideoAndNamesIt() throws Exception {
        RecyclerView rv = list("1");
        // A one-element array lets the anonymous receiver bump a count the test reads later, since
        // captured locals must be effectively final.
        int[] links = {0};
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                links[0]++;
            }
        };
        // Registered before the click so the row's broadcast is counted. The list's own receiver
        // still gets it too.
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter("custom-event-video"));
        row(rv, 0, R.id.ln_download).performClick();
        // one broadcast, hence one download, for the first stream found (itags 22, 137, 18)
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Unregistered before the assertions, so a failed assertion leaves no receiver behind.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
        assertEquals(1, links[0]);
        String msg = ShadowToast.getTextOfLatestToast();
        // The file lands in GarbhsanskarVideo under external storage. Its name ends in
        // _vidStory004.mp4 after a prefix the test does not fix.
        File dir = new File(Environment.getExternalStorageDirectory(), "GarbhsanskarVideo");
        assertTrue(msg, msg.startsWith("Downloaded at: " + dir.getPath() + "/") && msg.endsWith("_vidStory004.mp4"));
        File saved = new File(msg.substring("Downloaded at: ".length()));
        // The size must equal the file the server serves, so the whole body was written.
        assertEquals(new File("stubs/files/clip.mp4").length(), saved.length());
    }

    @Test
    public void failedDownloadSaysSomethingWentWrong() throws Exception {
        list("2");
        // Skips the row and sends the broadcast directly, with a stream link the server has no
        // file for, so the download fails.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("custom-event-video")
                .putExtra("videolink", "http://webservice.example/stream/22/unknown.mp4"));
        StandIn.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
