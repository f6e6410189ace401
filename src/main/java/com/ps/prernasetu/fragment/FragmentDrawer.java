/*
 * Drawer menu fragment. onCreateView wires eight rows to one click handler. That handler first
 * closes the drawer, then either stores a language and asks the host HomeActivityPlanning to
 * rebuild its dashboard, or starts another screen with a slide animation. setUp must run before
 * the first click, because onClick uses the DrawerLayout that setUp stores. The profile row opens
 * ProfileActivity or the login screen depending on the isLogin preference.
 */
package com.ps.prernasetu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ps.prernasetu.R;
import com.ps.prernasetu.activity.AnnouncementListMain;
import com.ps.prernasetu.activity.ArticleGridActivity;
import com.ps.prernasetu.activity.FeedbackActivity;
import com.ps.prernasetu.activity.HomeActivityPlanning;
import com.ps.prernasetu.activity.LoginActivityChanged;
import com.ps.prernasetu.activity.ProfileActivity;
import com.ps.prernasetu.activity.SearchActivity;
import com.ps.prernasetu.comman.AppController;

/**
 * The home's drawer: the language (en, gu, hi, saved as "lan") and the screens the dashboard does not
 * list. The home hands it its DrawerLayout through setUp.
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it and it keeps the last layout passed to setUp. It stays
     * null until setUp runs.
     */
    public static DrawerLayout mDrawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_drawer, container, false);
        // Every id here must exist in fragment_drawer, because findViewById returns null for a
        // missing view and setting the listener on it then fails.
        int[] ids = {R.id.tv_english, R.id.tv_gujarati, R.id.tv_hindi, R.id.tv_articles, R.id.tv_announcements,
                R.id.tv_profile, R.id.tv_feedback, R.id.tv_search};
        for (int id : ids) {
            layout.findViewById(id).setOnClickListener(this);
        }
        return layout;
    }

    public void setUp(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View v) {
        // Closing first lets the drawer start sliding shut before the new screen or the reloaded
        // dashboard appears.
        mDrawerLayout.closeDrawers();
        int id = v.getId();
        if (id == R.id.tv_english) {
            setLanguage("en");
        } else if (id == R.id.tv_gujarati) {
            setLanguage("gu");
        } else if (id == R.id.tv_hindi) {
            setLanguage("hi");
        } else if (id == R.id.tv_articles) {
            Intent intent = new Intent(getActivity(), ArticleGridActivity.class);
            intent.putExtra("head", getString(R.string.home_articles));
            open(intent);
        } else if (id == R.id.tv_announcements) {
            open(new Intent(getActivity(), AnnouncementListMain.class));
        } else if (id == R.id.tv_profile) {
            if (AppController.cc.loadPrefBoolean("isLogin")) {
                open(new Intent(getActivity(), ProfileActivity.class));
            } else {
                open(new Intent(getActivity(), LoginActivityChanged.class));
            }
        } else if (id == R.id.tv_feedback) {
            open(new Intent(getActivity(), FeedbackActivity.class));
        } else if (id == R.id.tv_search) {
            open(new Intent(getActivity(), SearchActivity.class));
        }
    }

    /**
     * The cast requires the host activity to be HomeActivityPlanning. The language is saved before
     * loadDashboard is called, so it is already stored when the rebuild runs.
     */
    private void setLanguage(String lan) {
        AppController.cc.savePrefString_2("lan", lan);
        ((HomeActivityPlanning) getActivity()).loadDashboard();
    }

    /**
     * The slide animation is set after startActivity, because overridePendingTransition applies to
     * the transition that was just started.
     */
    private void open(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
