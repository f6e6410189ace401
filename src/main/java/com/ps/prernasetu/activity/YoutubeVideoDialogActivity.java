package com.ps.prernasetu.activity;

public class YoutubeVideoDialogActivity extends BaseActivity {
}
