/*
 * Collects a bank card number and phone for the logged-in user, showing the user's real name and
 * ID card beside the bank name and address held on the user's card info. Bank and address are
 * picked in other screens and read back in onResume each time this screen returns. The confirm
 * button is enabled only while bank, address, card number and phone are all non-empty. Confirming
 * writes the number and phone into the shared user's card info and moves on to the SMS-code step.
 */
package com.lanrevik.bail.activity.financial;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.orm.Bank;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;

public class AddBankCardActivity extends BaseActivity{

	TextView tv_bank,tv_bank_address,tv_name,tv_No;
	EditText et_bank_no,et_phone;
	Button bt_sure;
	Bank bank;

	public AddBankCardActivity() {
        activity_LayoutId = R.layout.activity_addbankcard;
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
		setTitleText(getString(R.string.activity_add_bank_card_lbl_title));
		bt_sure = (Button) findViewById(R.id.bt_sure);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_No = (TextView) findViewById(R.id.tv_No);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address);

		et_bank_no = (EditText) findViewById(R.id.et_bank_no);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_bank_no.addTextChangedListener(new EditTextChanged());
		et_phone.addTextChangedListener(new EditTextChanged());

		final CustomerInfo user = SwimmingpoolAppApplication.getUsers();
		tv_name.setText(user.getCustomerProfile().getRealName());
		tv_No.setText(user.getCustomerProfile().getIdCard());
		bt_sure.setClickable(false);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values go into the application-wide user object rather than intent extras, so
				// AddBankCardSuccessActivity reads them from the same card info; a missing Bank is
				// created first so the phone has somewhere to go.
				user.getCardInfo().setBankCardNo(et_bank_no.getText()
						.toString().trim());
				if (user.getCardInfo().getBank() == null) {
					user.getCardInfo()
							.setBank(new Bank());
				}
				user.getCardInfo()
						.getBank()
						.setMobile(et_phone.getText().toString().trim());
				startActivity(new Intent(AddBankCardActivity.this,
						AddBankCardSuccessActivity.class));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user is sent to the first main tab, and the rest of the refresh is skipped.
		if (!SwimmingpoolAppApplication.isLogin()) {
			MainActivity.tab(0);
			return;
		}

		// Once AddBankCardSuccessActivity has marked the card bound, this screen has nothing left
		// to do, so it clears the pending bank selection and closes.
		if (SwimmingpoolAppApplication.getUsers().getStatus()
				.getBindCardState()) {
			SwimmingpoolAppApplication.setBank(null);
			finish();
			return;
		}
		if (SwimmingpoolAppApplication.getUsers().getCardInfo() != null) {
			bank = SwimmingpoolAppApplication.getUsers().getCardInfo()
					.getBank();
			if (bank != null) {
				if (!MassageUtils.isEmpty(bank.getName())) {
					tv_bank.setText(bank.getName());
				}
				// The address is shown only when both province and city are present;
				// choosecityClick nulls both, so the label stays empty until a new choice is read
				// back.
				if (bank.getProvince() != null && bank.getCity() != null) {
					tv_bank_address.setText(bank.getProvince().getName() + " "
							+ bank.getCity().getName());
				}
			}

		}
		// Rechecked here because the bank and address labels change without any text watcher
		// firing.
		if (validateConditions()) {
			bt_sure.setEnabled(true);
		} else {
			bt_sure.setEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SwimmingpoolAppApplication.setBank(null);
	}
	
	public void certificateBankClick(View v){
		startActivity(new Intent(this, CertificationBankActivity.class));
	}
	
	public void cerbankClick2(View v){
		startActivity(new Intent(this, CertificationBankActivity.class).putExtra("type", "choose"));
	}
	
	/**
	 * Clearing the old province and city first makes validateConditions fail until a new address
	 * comes back through onResume.
	 */
	public void choosecityClick(View v){
		bank = SwimmingpoolAppApplication.getUsers().getCardInfo().getBank();
		if (bank != null) {
			bank.setProvince(null);
			bank.setCity(null);
			tv_bank_address.setText("");
		}
		startActivity(new Intent(this, ChooseProvinceActivity.class));
	}
	
	class EditTextChanged implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (validateConditions()){
				bt_sure.setEnabled(true);
			}else{
				bt_sure.setEnabled(false);
			}
		}
	}
	
	/**
	 * Reads the displayed texts, not the Bank object, so the labels must be refreshed, as onResume
	 * does, for this to follow the chosen bank.
	 */
	private boolean validateConditions(){
		return !MassageUtils.isEmpty(tv_bank.getText().toString())
				&& !MassageUtils.isEmpty(tv_bank_address.getText().toString())
				&& !MassageUtils.isEmpty(et_bank_no.getText().toString())
				&& !MassageUtils.isEmpty(et_phone.getText().toString());
	}
}
