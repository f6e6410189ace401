/*
 * Feeds message bodies to MyFirebaseMessagingService.onMessageReceived the way Firebase would and
 * checks three results: the single notification it posts, the Intent behind that notification's
 * tap, and the rows the service stores through DatabaseHelper. Bodies are either module objects
 * built by module() or announcement objects and arrays. Tests then start the tapped screen from
 * the captured Intent to check what it shows, or open the announcement list to check its order and
 * the Intents its rows build.
 */
package com.ps.prernasetu.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.ps.prernasetu.R;
import com.ps.prernasetu.StandIn;
import com.ps.prernasetu.activity.AnnouncementListMain;
import com.ps.prernasetu.activity.AnnouncementParenting;
import com.ps.prernasetu.activity.AnnouncementParentingFromList;
import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.PGalleryActivitySlider;
import com.ps.prernasetu.activity.PGharsabhaCategoryActivity;
import com.ps.prernasetu.activity.PInvitationActivity;
import com.ps.prernasetu.activity.YoutubeVideoActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.databasehelper.DatabaseHelper;
import com.ps.prernasetu.fragment.PageFragmentSliderShare;
import com.ps.prernasetu.model.AnnouncementData;
import com.ps.prernasetu.receiver.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private static final String FILES = "http://webservice.example/files/";
    /**
     * A JSON array holding a text entry and then an image entry whose "text" is itself a JSON
     * array of file names under FILES; the slider test shows only the "Pics" entry is stored.
     */
    private static final String IMAGES = "[{\"title\":\"Old\",\"url\":\"" + FILES + "\",\"content_type\":\"announcement_noti\",\"type\":\"text\",\"text\":\"x\"},"
            + "{\"title\":\"Pics\",\"url\":\"" + FILES + "\",\"content_type\":\"announcement_noti\",\"type\":\"image\",\"text\":\"[\\\"blue.png\\\", \\\"green.png\\\"]\"}]";
    private MyFirebaseMessagingService service;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // The service is created fresh for every test.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a body as Firebase would and returns the tap intent of the one notification it posted. */
    private Intent receive(String body) {
        // Cancelling first means the posted list holds only this message's notification, so the
        // size check of 1 holds across repeated calls.
        nm.cancelAll();
        Bundle data = new Bundle();
        data.putString("body", body);
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // Every posted notification must use channel "99999" and the custom big view.
        assertEquals("99999", posted.get(0).getChannelId());
        assertEquals(R.layout.custom_notification_server, posted.get(0).bigContentView.getLayoutId());
        // Returns the Intent saved in the notification's PendingIntent, i.e. what a tap would
        // start.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    private List<AnnouncementData> rows() {
        // A new helper on each call, so every read sees the table's current rows.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNotes();
    }

    /**
     * category goes under "ctegory_id" and comes back as parent_cat_id, while the fixed id 9 comes
     * back as child_cat_id; a null category leaves the key out.
     */
    private static String module(String name, String category) {
        return "{\"title\":\"T\",\"content_type\":\"module\",\"module_name\":\"" + name + "\",\"id\":\"9\","
                + (category == null ? "" : "\"ctegory_id\":\"" + category + "\",") + "\"message\":\"<b>M</b>\"}";
    }

    @Test
    public void moduleBodyOpensItsScreenWithExtrasAndStoresRow() {
        String[] names = {"gallery", "gharsabha", "video", "events", "articles"};
        Class<?>[] screens = {PGalleryActivitySlider.class, PGharsabhaCategoryActivity.class, YoutubeVideoActivity.class,
                LoginActivityChanged.class, ArticleViewActivity.class};
        // The cat_id expected for each module name, in the same order as names and screens.
        String[] ids = {"1", "2", "2", "7", "6"};
        for (int i = 0; i < names.length; i++) {
            Intent tap = receive(module(names[i], "4"));
            assertEquals(screens[i].getName(), tap.getComponent().getClassName());
            // For gallery the five extras join to "gallery" + "1" + "notification" + "4" + "9",
            // i.e. "gallery1notification49".
            assertEquals(names[i] + ids[i] + "notification49", tap.getStringExtra("head_title") + tap.getStringExtra("cat_id")
                    + tap.getStringExtra("isFrom") + tap.getStringExtra("parent_cat_id") + tap.getStringExtra("child_cat_id"));
        }
        // Rows come back newest first, so row 0 is the articles body delivered last.
        AnnouncementData row = rows().get(0);
        assertEquals(5, rows().size());
        assertEquals("T <b>M</b> articles 6 notification 4 9", row.getNote() + " " + row.getDescription() + " " + row.getHead_title()
                + " " + row.getCat_id() + " " + row.getIsFrom() + " " + row.getParent_cat_id() + " " + row.getChild_cat_id());
    }

    @Test
    public void eachModuleNotificationOpensItsOwnItem() {
        Intent first = receive(module("gallery", "6"));
        // Same module and category but id 8: each notification must keep its own child_cat_id
        // instead of sharing the first one's.
        Intent second = receive(module("gallery", "6").replace("\"id\":\"9\"", "\"id\":\"8\""));
        assertEquals("9", first.getStringExtra("child_cat_id"));
        assertEquals("8", second.getStringExtra("child_cat_id"));
    }

    @Test
    public void loggedInEventWithoutCategoryOpensInvitationWithCategory100() {
        // With isLogin true the events module targets PInvitationActivity instead of
        // LoginActivityChanged, and with no category the parent id becomes "100".
        AppController.cc.savePrefBoolean("isLogin", true);
        Intent tap = receive(module("Invetation", null));
        assertEquals(PInvitationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("100", tap.getStringExtra("parent_cat_id"));
    }

    @Test
    public void announcementObjectOpensAnnouncementShowingHtml() {
        Intent tap = receive("{\"title\":\"News\",\"content_type\":\"announcement\",\"url\":\"" + FILES + "\",\"type\":\"html\",\"text\":\"<p>Hello</p>\"}");
        assertEquals(AnnouncementParenting.class.getName(), tap.getComponent().getClassName());
        // An html announcement is stored with head_title "simplee" and leaves "html" in the type
        // pref.
        assertEquals("simplee html", rows().get(0).getHead_title() + " " + AppController.cc.loadPrefString10("type"));
        Activity a = Robolectric.buildActivity(AnnouncementParenting.class, tap).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_text).getVisibility());
        // The HTML text goes to the WebView unchanged through loadDataWithBaseURL.
        assertEquals("<p>Hello</p>", shadowOf((WebView) a.findViewById(R.id.text_web)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void textLocalAnnouncementShowsPlainText() {
        Intent tap = receive("{\"title\":\"N\",\"content_type\":\"announcement\",\"url\":\"" + FILES + "\",\"type\":\"textLocal\",\"text\":\"Plain\"}");
        Activity a = Robolectric.buildActivity(AnnouncementParenting.class, tap).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_text_local).getVisibility());
        assertEquals("Plain", ((TextView) a.findViewById(R.id.tv_not_text_local)).getText().toString());
    }

    @Test
    public void imageArrayOpensSliderWhosePageSharesTheImage() throws Exception {
        Intent tap = receive(IMAGES);
        AnnouncementData row = rows().get(0);
        assertEquals(1, rows().size());
        assertEquals("Pics AnnouncementImage image", row.getNote() + " " + row.getHead_title() + " " + row.getTypetwo());
        Activity a = Robolectric.buildActivity(AnnouncementParenting.class, tap).setup().get();
        // Idling the main looper lets the pager attach its page fragments before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_multiple_image).getVisibility());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_slider)).getAdapter().getCount());
        // The first fragment is the first page, so sharing it sends blue.png.
        PageFragmentSliderShare page = (PageFragmentSliderShare) ((androidx.fragment.app.FragmentActivity) a)
                .getSupportFragmentManager().getFragments().get(0);
        page.img_share.performClick();
        StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started Intent wraps the actual send Intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("blue.png"));
    }

    @Test
    public void noAnnouncementPanelAndListIcon() {
        // Started without an Intent, the screen shows its empty panel.
        Activity a = Robolectric.buildActivity(AnnouncementParenting.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ln_no_announcement).getVisibility());
        a.findViewById(R.id.iv_list_notification).performClick();
        assertEquals(AnnouncementListMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatedBodyIsIgnoredOnceAsTheToggleSays() {
        String body = module("gallery", "5");
        receive(body);
        nm.cancelAll();
        Bundle data = new Bundle();
        data.putString("body", body);
        // The same body again posts nothing and stores nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, rows().size());
        // A third delivery is accepted again, so only the one repeat right after the first is
        // skipped: 2 rows.
        receive(body);
        assertEquals(2, rows().size());
    }

    @Test
    public void listShowsRowsNewestFirstAndOpensEach() {
        receive(IMAGES.replace("Pics", "Listed")); // bodies differ between tests: isDuplicate's list is static
        receive(module("gallery", "3"));
        Activity a = Robolectric.buildActivity(AnnouncementListMain.class).setup().get();
        RecyclerView rc = a.findViewById(R.id.rc_announcement);
        // measure(0, 0) measures both sides UNSPECIFIED, and the 480x800 layout then creates the
        // row views read below.
        rc.measure(0, 0);
        rc.layout(0, 0, 480, 800);
        // Newest first: the gallery module, received last, is child 0.
        assertEquals("T", ((TextView) rc.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        rc.getChildAt(0).performClick();
        Intent module = shadowOf(a).getNextStartedActivity();
        assertEquals(PGalleryActivitySlider.class.getName(), module.getComponent().getClassName());
        assertEquals("gallery 1 notification 3 9", module.getStringExtra("head_title") + " " + module.getStringExtra("cat_id") + " "
                + module.getStringExtra("isFrom") + " " + module.getStringExtra("parent_cat_id") + " " + module.getStringExtra("child_cat_id"));
        rc.getChildAt(1).performClick();
        Intent announcement = shadowOf(a).getNextStartedActivity();
        assertEquals(AnnouncementParentingFromList.class.getName(), announcement.getComponent().getClassName());
        // The image row passes FILES as urlNew, its type and the raw file-name array.
        assertEquals(FILES + " image [\"blue.png\", \"green.png\"]", announcement.getStringExtra("urlNew") + " "
                + announcement.getStringExtra("type") + " " + announcement.getStringExtra("image_array"));
        // url is urlNew and message joined with "/".
        assertEquals(announcement.getStringExtra("urlNew") + "/" + announcement.getStringExtra("message"), announcement.getStringExtra("url"));
        Activity shown = Robolectric.buildActivity(AnnouncementParentingFromList.class, announcement).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ln_multiple_image).getVisibility());
    }
}
