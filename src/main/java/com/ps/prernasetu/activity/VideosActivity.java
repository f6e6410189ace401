package com.ps.prernasetu.activity;

public class VideosActivity extends BaseActivity {
}
