/*
 * Fills the shared category grid with the garbhsabha categories by supplying its endpoint, reply
 * key and adapter, and when opened from a notification also launches the entry screen on top.
 */
package com.ps.prernasetu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ps.prernasetu.adapter.PGharsabhaCategoryAdapter;
import com.ps.prernasetu.comman.PSetuWSUrl;
import com.ps.prernasetu.model.PVideoCategoryData;

import java.util.ArrayList;

/**
 * Shows the garbhsabha categories in a grid. Opened from a notification, it also opens the
 * notified entry in PGarbhsabhaActivity, with the notification's extras.
 */
public class PGharsabhaCategoryActivity extends CategoryGridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notified entry opens over the grid; PGarbhsabhaActivity reads isFrom, parent_cat_id
        // and child_cat_id from the same extras.
        if ("notification".equals(isFrom)) {
            // The whole launching intent's extras are forwarded unchanged, so the entry screen
            // gets exactly the values this screen received.
            startActivity(new Intent(this, PGarbhsabhaActivity.class).putExtras(getIntent()));
        }
    }

    @Override
    protected String categoryUrl() {
        return PSetuWSUrl.ServiceType.gharsabhacategory;
    }

    @Override
    protected String categoryKey() {
        return "gharsabhaCategory";
    }

    @Override
    protected BaseAdapter categoryAdapter(ArrayList<PVideoCategoryData> catList) {
        // The adapter is built on the application context rather than on this activity.
        return new PGharsabhaCategoryAdapter(getApplicationContext(), catList);
    }
}
