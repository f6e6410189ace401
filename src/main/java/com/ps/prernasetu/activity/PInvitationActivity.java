package com.ps.prernasetu.activity;

public class PInvitationActivity extends BaseActivity {
}
