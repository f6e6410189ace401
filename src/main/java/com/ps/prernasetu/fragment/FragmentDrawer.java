package com.ps.prernasetu.fragment;

import androidx.drawerlayout.widget.DrawerLayout;

public class FragmentDrawer {
    public static DrawerLayout mDrawerLayout;
}
