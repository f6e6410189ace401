package com.ps.prernasetu;

import static org.junit.Assert.assertEquals;

import com.ps.prernasetu.activity.ArticleViewActivity;
import com.ps.prernasetu.comman.AppController;
import com.ps.prernasetu.comman.PSetuWSUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertEquals("http://webservice.example/api/getbanner", PSetuWSUrl.ServiceType.getbanner);
        assertEquals("en", AppController.cc.loadPrefString_2("lan"));
        android.content.Intent i = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ArticleViewActivity.class);
        i.putExtra("isFrom", "local"); i.putExtra("head", "x"); i.putExtra("article_path", "http://webservice.example/files/a.png");
        Robolectric.buildActivity(ArticleViewActivity.class, i).setup();
    }
}
