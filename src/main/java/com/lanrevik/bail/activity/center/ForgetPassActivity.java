/*
 * Resets the login password with a phone number, an SMS code and a new password. It reuses the
 * register layout with the tip row hidden. A TextWatcher enables the confirm button only when all
 * three fields are valid. The SMS button's countdown survives leaving and reopening the screen
 * through a global timestamp. The new password is RSA-encrypted before the reset request, and the
 * screen closes once the reset succeeds.
 */
package com.lanrevik.bail.activity.center;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.utils.CharacterFilter;
import com.lanrevik.bail.utils.Constants;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import org.json.JSONException;

public class ForgetPassActivity extends BaseActivity {


	{
		// Shares the register screen's layout; ll_tip is hidden below to fit this flow.
		activity_LayoutId = R.layout.activity_register;
		activity_name = this.getClass().getName();
	}

	EditText et_phone;
	EditText et_verif;
	EditText et_password;

	Button bt_verif;
	Button bt_sure;
	LinearLayout ll_tip;

	BaseActivity.TimeCount time;

	String first = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cancelFullProgressView();

	}

	@Override
	protected void initView() {
		super.initView();
		first = getIntent().getStringExtra("first");
		setTitleText("忘记密码");

		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_verif = (EditText) findViewById(R.id.et_verif);
		bt_verif = (Button) findViewById(R.id.bt_verif);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		// Resumes an unfinished countdown with the time left. If the counter were 60000 ms and
		// 20000 ms had passed, it would run for 40000 ms.
		if (System.currentTimeMillis() - Global.ForgetPasswordDateStamp < Constants.TimeCounterMillis) {
			time = new TimeCount(Constants.TimeCounterMillis - System.currentTimeMillis()
					+ Global.ForgetPasswordDateStamp, 1000L, bt_verif);
			time.start();
		} else {
			// Built but not started, so the SMS button stays usable until a code is requested.
			time = new TimeCount(Constants.TimeCounterMillis, 1000L, bt_verif);
		}

		// Stays disabled until EditTextChanged approves every field.
		bt_sure.setEnabled(false);
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendResetLoginPasswordRequest(et_phone.getText().toString(),
						RSAEncryption.encrypt(et_password.getText().toString()), et_verif
								.getText().toString());
				// Clearing the code fires the watchers, which disables the button again until a
				// new code is typed.
				et_verif.setText("");
			}
		});

		bt_verif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only too-short numbers are rejected here; longer input is trimmed by the
				// watcher.
				if (et_phone.getText().toString().length() < 11) {
					Toast.makeText(ForgetPassActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				getSms(et_phone.getText().toString());
			}
		});

		// The phone field gets two watchers: the shared utility one and the local validator.
		et_phone.addTextChangedListener(new com.lanrevik.bail.utils.EditTextChanged(
				ForgetPassActivity.this, et_phone, com.lanrevik.bail.utils.EditTextChanged.EditTextType.PHONE));
		et_phone.addTextChangedListener(new EditTextChanged());
		et_verif.addTextChangedListener(new EditTextChanged());
		et_password.addTextChangedListener(new EditTextChanged());

		et_password.setFilters(new InputFilter[] { new CharacterFilter(et_password) });

		ll_tip.setVisibility(View.GONE);

		initSubscribers();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep ticking on the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
	}

	private void initSubscribers() {
		getSmsSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {

			public void onNext(HttpResult result) throws JSONException {
				setGetSmsData(result.getMessage());
			};

			public void onError(int code, String message, HttpErrorResult errorModel) {
				super.onError(code, message, errorModel);
			}
		};

		resetLoginPasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
			public void onNext(HttpResult result) throws JSONException {
				setResetLoginPasswordData(result.getMessage());
			}
		};
	}

	private void getSms(String mobile) {
		coreApi.getCustomerApi().getSms(
				new ProgressSubscriber<HttpResult>(getSmsSubscriber, this), mobile);
	}

	BaseSubscriberOnNextListener getSmsSubscriber;

	private void sendResetLoginPasswordRequest(String mobile, String password, String verifyCode) {

		coreApi.getCustomerApi().resetLoginPassword(
				new ProgressSubscriber<HttpResult>(resetLoginPasswordSubscriber, this), mobile,
				password, verifyCode);
	}

	BaseSubscriberOnNextListener resetLoginPasswordSubscriber;

	/**
	 * Checks, in order: all three fields filled, phone exactly 11 characters, code exactly 4,
	 * password 6 to 12. Any failure disables the confirm button.
	 */
	class EditTextChanged implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (MassageUtils.isEmpty(et_verif.getText().toString())
					|| MassageUtils.isEmpty(et_phone.getText().toString())
					|| MassageUtils.isEmpty(et_password.getText().toString())) {
				bt_sure.setEnabled(false);
				return;
			}
			if (et_phone.getText().toString().length() > 11) {
				// Trimming with setText runs the watchers again on the shortened text.
				et_phone.setText(et_phone.getText().toString().substring(0, 11));
				Toast.makeText(ForgetPassActivity.this, "手机号不能超过11位数字！", Toast.LENGTH_LONG)
						.show();
				bt_sure.setEnabled(false);
				return;
			}

			if (et_phone.getText().toString().length() < 11) {
				Toast.makeText(ForgetPassActivity.this, "手机号输入有误！", Toast.LENGTH_LONG).show();
				bt_sure.setEnabled(false);
				return;
			}
			if (et_verif.getText().length() != 4) {
				bt_sure.setEnabled(false);
				return;
			}
			if (et_password.getText().length() < 6 || et_password.getText().length() > 12) {
				bt_sure.setEnabled(false);
				return;
			}

			bt_sure.setEnabled(true);

		}

	}

	private void setGetSmsData(String msg) throws JSONException {
		// Records when the code was sent, so initView can resume the countdown if the screen
		// reopens.
		Global.ForgetPasswordDateStamp = System.currentTimeMillis();
		time = new TimeCount(Constants.TimeCounterMillis, 1000L, bt_verif);
		time.start();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void setResetLoginPasswordData(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		// Closes the screen only after a successful reset; errors go to the base listener.
		finish();
	}

}
