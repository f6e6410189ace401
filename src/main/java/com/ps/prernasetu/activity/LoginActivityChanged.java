package com.ps.prernasetu.activity;

public class LoginActivityChanged extends BaseActivity {
}
