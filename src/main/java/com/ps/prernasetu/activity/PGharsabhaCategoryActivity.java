package com.ps.prernasetu.activity;

public class PGharsabhaCategoryActivity extends BaseActivity {
}
