/*
 * Drives the gallery, essay and article screens against the local server. A dashboard tap or a
 * notification intent opens a screen, and the test waits on the main looper until the reply fills
 * an adapter. It then lays the views out and clicks through to the next screen. Started intents
 * are read from Robolectric's record and fed into the next buildActivity, so each test follows the
 * same hand-offs the app makes. The expected titles, counts and URLs are the data the server
 * returns for each category or id.
 */
package com.ps.prernasetu.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.ArticleGridActivity;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.PEnlighteningEssayActivity;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.activity.PGalleryCategoryActivity;
import com.ps.prernasetu.adapter.DashAdapterSixTwo;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.model.NewDashData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (the gallery sends it as userId when logged out); Robolectric has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    /** The intent DashAdapterSixTwo starts for a tap on the dashboard row of module id. */
    private Intent dashIntent(String id) {
        // A bare Activity is enough as the adapter's context. The tap's startActivity is recorded
        // on it, which is why the intent is read from home rather than the application.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewDashData d = new NewDashData();
        d.setId(id);
        d.setHeading("Module " + id);
        // The notification id is "10" followed by the module id, for example "105" for module 5.
        d.setNoti_id("10" + id);
        DashAdapterSixTwo adapter = new DashAdapterSixTwo(home, new ArrayList<>(java.util.Arrays.asList(d)));
        // The FrameLayout only supplies layout params for inflation; the tests use view type 0
        // only.
        DashAdapterSixTwo.ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(h, 0);
        // The click runs the adapter's listener synchronously, so the intent is recorded when this
        // returns.
        h.itemView.findViewById(R.id.ln_cat_click).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Measures and lays out the whole window at 480 by 800 so RecyclerView and ViewPager create
     * the children that the tests then read by index.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Carries the extras a notification tap has: isFrom set to "notification" plus parent and
     * child category ids. A null parent is stored as a null extra.
     */
    private static Intent notification(Class<?> screen, String parent, String child) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("isFrom", "notification")
                .putExtra("parent_cat_id", parent).putExtra("child_cat_id", child);
    }

    @Test
    public void categoriesOpenSliderWhosePageSharesTheDownloadedImage() throws Exception {
        // Module "5" from the dashboard opens the gallery categories.
        PGalleryCategoryActivity cats = Robolectric.buildActivity(PGalleryCategoryActivity.class, dashIntent("5")).setup().get();
        GridView grid = cats.findViewById(R.id.grid_video_cat);
        StandIn.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate and bind a fresh row, so the row is checked
        // without laying out the grid.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Festivals", ((TextView) row.findViewById(R.id.tv_cat_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ln_not_3).getVisibility());
        // The started intent is recorded on the application, so it is read from there rather than
        // from the category activity.
        row.findViewById(R.id.iv_back).performClick();
        Intent toSlider = shadowOf(app).getNextStartedActivity();

        PGalleryActivitySlider slider = Robolectric.buildActivity(PGalleryActivitySlider.class, toSlider).setup().get();
        ViewPager vp = slider.findViewById(R.id.vp_slider);
        StandIn.waitFor(() -> vp.getAdapter() != null);
        // Layout after the adapter is set, so the pager creates its page views for getChildAt(0).
        layout(slider);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals("Festival of lights", ((TextView) vp.getChildAt(0).findViewById(R.id.tv_img_title)).getText().toString());
        // With two pages, next from page 0 lands on page 1, the last. So previous shows and next
        // hides.
        slider.findViewById(R.id.iv_next).performClick();
        assertEquals(1, vp.getCurrentItem());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.iv_previous).getVisibility());
        assertEquals(View.GONE, slider.findViewById(R.id.iv_next).getVisibility());

        // Child 0 is still page 0, kept as page 1's neighbour. Sharing downloads the image first,
        // so the chooser starts later and is polled for.
        vp.getChildAt(0).findViewById(R.id.img_share).performClick();
        StandIn.waitFor(() -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am inviting you"));
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.getPath().endsWith("/red.png"));
        // The file shared by URI must exist under the cache folder's omega directory with some
        // bytes in it.
        assertTrue(new File(app.getCacheDir(), "omega/red.png").length() > 0);
    }

    @Test
    public void notificationJumpsToItsItem() throws Exception {
        // Parent category 1, child id 2: the test expects that child at index 1 of the slider.
        PGalleryActivitySlider slider = Robolectric.buildActivity(PGalleryActivitySlider.class,
                notification(PGalleryActivitySlider.class, "1", "2")).setup().get();
        ViewPager vp = slider.findViewById(R.id.vp_slider);
        StandIn.waitFor(() -> vp.getAdapter() != null);
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void unknownGalleryCategoryShowsNoData() throws Exception {
        // Category 99 yields no items. The empty view replaces the card, and next must leave the
        // pager at 0.
        PGalleryActivitySlider slider = Robolectric.buildActivity(PGalleryActivitySlider.class,
                notification(PGalleryActivitySlider.class, "99", "1")).setup().get();
        View none = slider.findViewById(R.id.ln_no_tips);
        StandIn.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, slider.findViewById(R.id.cd_tips_view).getVisibility());
        slider.findViewById(R.id.iv_next).performClick();
        assertEquals(0, ((ViewPager) slider.findViewById(R.id.vp_slider)).getCurrentItem());
    }

    @Test
    public void essaysInChosenLanguageOpenTheArticle() throws Exception {
        // The language preference is read when the essays are requested, so it is set before the
        // activity is built.
        AppController.cc.savePrefString_2("lan", "gu");
        PEnlighteningEssayActivity essays = Robolectric.buildActivity(PEnlighteningEssayActivity.class, dashIntent("6")).setup().get();
        RecyclerView rc = essays.findViewById(R.id.rc_video);
        StandIn.waitFor(() -> rc.getAdapter() != null);
        layout(essays);
        View row = rc.getChildAt(0);
        assertEquals("પ્રાર્થનાની શક્તિ", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());
        // a tap while the list is being rebound, before the row has its position again, opens nothing
        rc.getAdapter().notifyDataSetChanged();
        row.findViewById(R.id.ln_web).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The layout pass rebinds the holders. The row is fetched again because the rebound child
        // need not be the same view.
        layout(essays);
        row = rc.getChildAt(0);
        row.findViewById(R.id.ln_web).performClick();
        Intent toArticle = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), toArticle.getComponent().getClassName());

        // No wait is needed: the title and URL come from the list's intent extras, not from a new
        // request.
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class, toArticle).setup().get();
        assertEquals("પ્રાર્થનાની શક્તિ", ((TextView) article.findViewById(R.id.tv_head_title)).getText().toString());
        WebView web = article.findViewById(R.id.web_view_article);
        // The URL carries lang=gu, the language chosen at the start of the test.
        assertEquals("http://articles.example/articles/1?lang=gu", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void articleNotificationLoadsItsPageAndHandsDownloadsOn() throws Exception {
        // The notification carries only child id 2, so the title and URL come from the server and
        // the test waits for the first load.
        ArticleViewActivity article = Robolectric.buildActivity(ArticleViewActivity.class,
                notification(ArticleViewActivity.class, null, "2")).setup().get();
        WebView web = article.findViewById(R.id.web_view_article);
        StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // With no language chosen in this test, the URL asks for en.
        assertEquals("http://articles.example/articles/2?lang=en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Healthy food", ((TextView) article.findViewById(R.id.tv_head_title)).getText().toString());

        String file = "http://webservice.example/files/clip.mp4";
        // Simulates the page starting a download; the listener passes the URL on to
        // DownloadManager, whose first queued request is checked.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "UA", "", "video/mp4", 1646);
        DownloadManager dm = (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(file), shadowOf(shadowOf(dm).getRequest(0)).getUri());
    }

    @Test
    public void articleGridListsPostersAndOpensOne() throws Exception {
        // As the drawer opens it, with only the head title.
        Intent fromDrawer = new Intent(app, ArticleGridActivity.class).putExtra("head", "Articles");
        ArticleGridActivity grid = Robolectric.buildActivity(ArticleGridActivity.class, fromDrawer).setup().get();
        RecyclerView rc = grid.findViewById(R.id.rc_poster);
        StandIn.waitFor(() -> rc.getAdapter() != null);
        layout(grid);
        assertEquals(2, rc.getAdapter().getItemCount());
        View row = rc.getChildAt(1);
        assertEquals("Healthy food", ((TextView) row.findViewById(R.id.tv_poster_title)).getText().toString());
        // Clicking the whole row opens the article with isFrom "local" and the URL already filled
        // in, unlike the notification path, which fetches it.
        row.performClick();
        Intent toArticle = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), toArticle.getComponent().getClassName());
        assertEquals("local", toArticle.getStringExtra("isFrom"));
        assertEquals("Healthy food", toArticle.getStringExtra("head"));
        assertEquals("http://articles.example/articles/2?lang=en", toArticle.getStringExtra("article_path"));
    }
}
