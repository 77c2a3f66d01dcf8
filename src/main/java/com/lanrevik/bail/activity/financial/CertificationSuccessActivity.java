/*
 * Shows the logged-in user's real name and ID card number after real-name certification, read from
 * the application-wide user profile.
 */
package com.lanrevik.bail.activity.financial;

import android.os.Bundle;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.utils.MassageUtils;

/**
 * 实名认证显示结果
 */
public class CertificationSuccessActivity extends BaseActivity {
	
	TextView tv_name, tv_No;
	
	String name = "";
	String identity = "";
	
	public CertificationSuccessActivity() {
        activity_LayoutId = R.layout.activity_certification_success;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("实名认证");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_No = (TextView) findViewById(R.id.tv_No);
		// The views are filled only when both name and ID are non-empty; otherwise both keep
		// whatever the layout sets.
		if (!MassageUtils.isEmpty(SwimmingpoolAppApplication.getUsers()
				.getCustomerProfile().getRealName()) && !MassageUtils.isEmpty(SwimmingpoolAppApplication.getUsers()
						.getCustomerProfile().getIdCard())) {
			tv_name.setText(SwimmingpoolAppApplication.getUsers().getCustomerProfile().getRealName());
			tv_No.setText(SwimmingpoolAppApplication.getUsers().getCustomerProfile().getIdCard());
		}
	}
}
