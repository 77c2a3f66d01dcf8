/*
 * Shows the logged-in user's mobile number, read from the cached user each time the view is set
 * up.
 */
package com.lanrevik.bail.activity.center;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;

public class BandPhoneActivity extends BaseActivity {
	{
		activity_LayoutId = R.layout.activity_band_phone;
		activity_name = this.getClass().getName();
	}

	TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("手机号");
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Shows the cached number as is, with no formatting.
		tv_phone.setText(SwimmingpoolAppApplication.getUsers().getMobile());
	}

}
