package com.ps.prernasetu.activity;

public class YoutubeVideoActivity extends BaseActivity {
}
