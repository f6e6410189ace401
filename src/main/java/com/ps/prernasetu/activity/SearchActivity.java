package com.ps.prernasetu.activity;

public class SearchActivity extends BaseActivity {
}
