package com.ps.prernasetu.activity;

public class ProfileActivity extends BaseActivity {
}
