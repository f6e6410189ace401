package com.ps.prernasetu.activity;

public class AnnouncementListMain extends BaseActivity {
}
