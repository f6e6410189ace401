package com.ps.prernasetu.activity;

public class FeedbackActivity extends BaseActivity {
}
