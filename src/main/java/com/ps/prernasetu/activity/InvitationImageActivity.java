package com.ps.prernasetu.activity;

public class InvitationImageActivity extends BaseActivity {
}
