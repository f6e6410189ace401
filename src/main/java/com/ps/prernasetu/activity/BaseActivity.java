package com.ps.prernasetu.activity;

import androidx.appcompat.app.AppCompatActivity;

/** The common base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
}
