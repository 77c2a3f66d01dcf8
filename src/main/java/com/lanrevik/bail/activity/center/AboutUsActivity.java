/*
 * Shows the about screen with its title and the app's version name.
 */
package com.lanrevik.bail.activity.center;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    {
        // Picks the about layout before the base activity builds the view.
        activity_LayoutId = R.layout.activity_aboutus;
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.activity_about_us_lbl_title));
        ((TextView) findViewById(R.id.app_version)).setText(getAppVersionName(this));
    }


}
