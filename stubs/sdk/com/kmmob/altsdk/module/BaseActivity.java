// Stand-in for the maker's SDK com.kmmob.altsdk: base of the app's activities.
package com.kmmob.altsdk.module;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void initData() {
    }

    public void initView() {
    }
}
