/*
 * Shows one announcement whose fields arrive as intent extras, choosing a panel by type: text or
 * html is rendered in a WebView, textLocal in a TextView, and image as a pager of images. Unlike
 * AnnouncementParenting, no stored flag gates the content, and a type matching no branch changes
 * no panel visibility. For images, multipleImage turns the bracketed name list into
 * SLiderImageData items for the pager adapter, and the arrows and onPageSelected track the current
 * page. Back clears the task and opens HomeActivityPlanning.
 */
package com.ps.prernasetu.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.ViewPagerSliderAdapterShare;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.model.SLiderImageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnnouncementParentingFromList extends BaseActivity {

    ImageView iv_back, iv_image,iv_share,iv_list_notification,iv_img,iv_previous,iv_next;
    LinearLayout ln_image,ln_text,ln_no_announcement,ln_text_local,ln_multiple_image;
    TextView tv_not_text_local;
    WebView text_web;
    ProgressBar pb;
    /**
     * Taken from intent extras in init. imageArray uses the same bracketed, quoted,
     * comma-separated form as in AnnouncementParenting, and each name is appended to urlNew.
     */
    String url,urlNew,message,type,imageArray;
    ViewPager vp_slider;
    private FragmentStatePagerAdapter adapter;
    private ArrayList<SLiderImageData> images;
    ViewGroup webGroup;
    /**
     * Filled by multipleImage, then copied by setImagesData into images for the adapter.
     */
    ArrayList<SLiderImageData> kid_task_list;
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.announcement_parenting_activity);
        // On API 11 and above, FLAG_SECURE keeps this window out of screenshots and away from
        // non-secure displays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        init();

    }
    //Intialization
    private void init() {
        // Resets the value under count to "0" each time this screen is created, the same as
        // AnnouncementParenting does.
        AppController.cc.savePrefStringCount("count", "0");
        // Each field is read from the launching intent by key, so the caller must supply type and
        // whatever that type needs.
        url=getIntent().getStringExtra("url");
        urlNew=getIntent().getStringExtra("urlNew");
        message=getIntent().getStringExtra("message");
        type=getIntent().getStringExtra("type");
        imageArray=getIntent().getStringExtra("image_array");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_list_notification = (ImageView) findViewById(R.id.iv_list_notification);
        ln_image = (LinearLayout) findViewById(R.id.ln_image);
        ln_multiple_image = (LinearLayout) findViewById(R.id.ln_multiple_image);
        ln_text = (LinearLayout) findViewById(R.id.ln_text);
        ln_text_local = (LinearLayout) findViewById(R.id.ln_text_local);
        ln_no_announcement = (LinearLayout) findViewById(R.id.ln_no_announcement);
        tv_not_text_local = (TextView) findViewById(R.id.tv_not_text_local);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        pb = (ProgressBar) findViewById(R.id.pb);
        iv_previous = (ImageView) findViewById(R.id.iv_previous);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        vp_slider = (ViewPager) findViewById(R.id.vp_slider);
        // Every announcement that reaches this screen is shown; there is no no-announcement branch
        // here.
        if (type.equals("text") || type.equals("html")) {
            ln_text.setVisibility(View.VISIBLE);
            ln_text_local.setVisibility(View.GONE);
            ln_image.setVisibility(View.GONE);
            ln_no_announcement.setVisibility(View.GONE);
            ln_multiple_image.setVisibility(View.GONE);
            WebView webview = (WebView) findViewById(R.id.text_web);
            // message is loaded as HTML with no base URL, so it is rendered from the string
            // itself.
            webview.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type.equals("text") || type.equals("html")) {
                        // The shared text is message with its tags removed; for example, "<p>Read
                        // this</p>" is shared as "Read this".
                        Spanned s = Html.fromHtml(message);
                        String message1=String.valueOf(s);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Parenting Guru");
                        share.putExtra(Intent.EXTRA_TEXT, message1);
                        startActivity(Intent.createChooser(share, "Share with!"));
                    }
                }
            });
        }
        else if(type.equals("textLocal")){
            ln_text_local.setVisibility(View.VISIBLE);
            ln_text.setVisibility(View.GONE);
            ln_image.setVisibility(View.GONE);
            ln_no_announcement.setVisibility(View.GONE);
            ln_multiple_image.setVisibility(View.GONE);
            // textLocal is shown and shared unchanged, with no HTML stripping.
            tv_not_text_local.setText(message);
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type.equals("textLocal")) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Parenting Guru");
                        share.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(share, "Share with!"));
                    }
                }
            });
        }
        else if(type.equals("image")){
            ln_text.setVisibility(View.GONE);
            ln_image.setVisibility(View.GONE);
            ln_no_announcement.setVisibility(View.GONE);
            ln_multiple_image.setVisibility(View.VISIBLE);
            // There is no share action for images; the icon is hidden.
            iv_share.setVisibility(View.GONE);
            // The adapter is not set yet, so the current item is 0 and both arrows start hidden;
            // multipleImage shows next when there is more than one page, then onPageSelected runs.
            if (vp_slider.getCurrentItem() == 0) {
                iv_previous.setVisibility(View.GONE);
                iv_next.setVisibility(View.GONE);
            } else {
                iv_previous.setVisibility(View.VISIBLE);
            }
            vp_slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The last index is count - 1; with 2 pages, selecting 1 hides next and shows
                    // previous.
                    if (position == vp_slider.getAdapter().getCount() - 1) {
                        iv_next.setVisibility(View.GONE);
                    } else {
                        iv_next.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        iv_previous.setVisibility(View.GONE);
                    } else {
                        iv_previous.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            iv_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing on page 0, so the index never goes negative.
                    if (vp_slider.getCurrentItem() > 0) {
                        vp_slider.setCurrentItem(vp_slider.getCurrentItem() - 1);
                    }
                }
            });
            iv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advances only while below the last index, so the final image is never
                    // passed.
                    if (vp_slider.getCurrentItem() < vp_slider.getAdapter().getCount() - 1) {
                        vp_slider.setCurrentItem(vp_slider.getCurrentItem() + 1);
                    }
                }
            });
            // The arrows and page listener are wired before the adapter is set inside this call.
            multipleImage(imageArray);
        }
        clickListner();
    }

    private void multipleImage(String imageArray) {
        // Brackets of any kind are removed here and quotes on the next line; for example,
        // ["x.png","y.png"] becomes x.png,y.png.
        String remove_bracket = imageArray.replaceAll("[\\[\\](){}]","");
        String remove_qoutes = remove_bracket.replace("\"","");
        images = new ArrayList<>();
        kid_task_list = new ArrayList<SLiderImageData>();
        // Splits on commas and drops surrounding spaces; an empty list string yields a single
        // empty name and therefore one slide pointing at urlNew.
        List<String> myListUpdated = new ArrayList<String>(Arrays.asList(remove_qoutes.split("\\s*,\\s*")));
        for (int i = 0; i < myListUpdated.size(); i++) {
            SLiderImageData kidTaskData = new SLiderImageData();

            // The two strings are joined directly, so "dir/" + "x.png" becomes "dir/x.png".
            kidTaskData.setTaskImage2(urlNew+myListUpdated.get(i));
            kidTaskData.setTask_id("1");
            kid_task_list.add(kidTaskData);
        }
        setImagesData();
        adapter = new ViewPagerSliderAdapterShare(getSupportFragmentManager(), images);
        vp_slider.setAdapter(adapter);
        // Next is visible only when a second image exists; previous stays hidden on page 0.
        iv_next.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void setImagesData() {
        for (int i = 0; i < kid_task_list.size(); i++) {
            // images was just created empty, so after this loop it mirrors kid_task_list in order.
            images.add(kid_task_list.get(i));
        }
    }

    private void clickListner() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Opens the announcement list over this screen; this activity is not finished.
        iv_list_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AnnouncementParentingFromList.this, AnnouncementListMain.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After super finishes this activity, NEW_TASK and CLEAR_TASK empty the task so
        // HomeActivityPlanning becomes its only activity, whichever screen opened this one.
        super.onBackPressed();

        Intent intent = new Intent(this,
                HomeActivityPlanning.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }
}
