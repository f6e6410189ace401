package com.ps.prernasetu.activity;

public class PVideoCategoryActivity extends BaseActivity {
}
