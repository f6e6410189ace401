/*
 * Lists the stored notifications in a vertical RecyclerView. onCreate reads all of them from
 * DatabaseHelper and hands them to AnnouncementListAdapter, and the back arrow acts as the system
 * back.
 */
package com.ps.prernasetu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ps.prernasetu.R;
import com.ps.prernasetu.adapter.AnnouncementListAdapter;
import com.ps.prernasetu.databasehelper.DatabaseHelper;

/**
 * The notifications stored by MyFirebaseMessagingService, newest first.
 */
public class AnnouncementListMain extends BaseActivity {
    ImageView iv_back;
    RecyclerView rc_announcement;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.announcement_list_main);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rc_announcement = (RecyclerView) findViewById(R.id.rc_announcement);
        rc_announcement.setLayoutManager(new LinearLayoutManager(this));
        // The notes are read only here, once per creation of the screen, and synchronously in
        // onCreate.
        rc_announcement.setAdapter(new AnnouncementListAdapter(this, new DatabaseHelper(this).getAllNotes()));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
