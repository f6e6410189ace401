package com.ps.prernasetu.activity;

public class HomeActivityPlanning extends BaseActivity {
}
