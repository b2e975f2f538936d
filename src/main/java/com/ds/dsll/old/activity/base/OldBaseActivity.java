package com.ds.dsll.old.activity.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens kept from the older app that build their own views in onCreate
 * (setContentView, then their own initData/initView), unlike module.base.ui.BaseActivity.
 */
public class OldBaseActivity extends AppCompatActivity {
}
