/*
 * Runs the phone sign-up screen: the user enters a phone number, requests an SMS code, then
 * submits the phone, the RSA-encrypted password and the code to the customer API. A TextWatcher on
 * all three fields re-validates them on every edit and enables the confirm button only when each
 * one passes. A countdown tied to bt_verif limits repeated SMS requests. Its start time is kept in
 * Global.RegisterDateStamp, so reopening the screen within Constants.TimeCounterMillis resumes the
 * remaining time. Replies arrive through two listeners built in initSubscribers, and a successful
 * registration stores the returned user and closes the screen.
 */
package com.lanrevik.bail.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.constant.ProcessStep;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.CharacterFilter;
import com.lanrevik.bail.utils.Constants;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    EditText et_phone;
    EditText et_password;
    EditText et_verif;
    Button bt_verif;
    Button bt_sure;
    TextView tv_agreement;
    /**
     * Countdown for the SMS button; it is replaced after each successful SMS request and cancelled
     * in onDestroy.
     */
    BaseActivity.TimeCount time;
    BaseSubscriberOnNextListener getRegisterSmsSubscriber;
    BaseSubscriberOnNextListener registerSubscriber;

    public RegisterActivity() {
        activity_LayoutId = R.layout.activity_register;
        activity_name = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed; Global.RegisterDateStamp still holds
        // the request time, so a new instance can resume it.
        if(time != null)
            time.cancel();
    }

    @Override
    protected void initView() {
        super.initView();
        // Puts the registration step back to START whenever the view is built; setRegisterData
        // does the same again on success.
        Global.RegisterStep = ProcessStep.START.value();
        setTitleText("注册");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_verif = (EditText) findViewById(R.id.et_verif);
        bt_verif = (Button) findViewById(R.id.bt_verif);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);

        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, WebViewActivity.class).putExtra("title", "服务条款及隐私政策"));
            }
        });

        // Resume the SMS countdown if a code was requested recently
        if (System.currentTimeMillis() - Global.RegisterDateStamp < Constants.TimeCounterMillis) {
            // The remaining time is the window minus the elapsed time. With a 60000 ms window and
            // a code requested 20000 ms ago, this gives 60000 - now + (now - 20000) = 40000 ms,
            // ticking every 1000 ms.
            time = new BaseActivity.TimeCount(Constants.TimeCounterMillis - System.currentTimeMillis() + Global.RegisterDateStamp, 1000, bt_verif);
            time.start();
        } else {
            // Outside the window, a full-length timer is created but not started; setGetSmsData
            // starts a fresh one once an SMS request succeeds.
            time = new BaseActivity.TimeCount(Constants.TimeCounterMillis, 1000, bt_verif);
        }

        // Stays disabled until EditTextChanged finds every field valid.
        bt_sure.setEnabled(false);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 6–12 bound is inclusive. The password is encrypted before it is sent, and
                // both the password and code fields are cleared as soon as the request goes out,
                // not when the reply arrives.
                if (et_password.getText().toString().length() <= 12 && et_password.getText().toString().length() >= 6) {
                    sendRegisterRequest(et_phone.getText().toString(), RSAEncryption.encrypt(et_password.getText().toString()), et_verif.getText().toString());
                    et_password.setText("");
                    et_verif.setText("");
                } else {
                    Toast.makeText(RegisterActivity.this, "密码长度为6-12位字符！", Toast.LENGTH_LONG).show();
                    et_phone.setSelection(et_phone.getText().toString().length());
                }
            }
        });

        bt_verif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rejects numbers that are too short; the watcher already truncates longer
                // input to 11 characters.
                if (et_phone.getText().toString().length() < 11) {
                    Toast.makeText(RegisterActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
                    return;
                }
                getRegisterSms(et_phone.getText().toString());
            }
        });

        // Watchers run in the order they are added, so the phone-format watcher sees each edit
        // before this screen's validity watcher.
        et_phone.addTextChangedListener(new com.lanrevik.bail.utils.EditTextChanged(this, et_phone,
                com.lanrevik.bail.utils.EditTextChanged.EditTextType.PHONE));
        et_phone.addTextChangedListener(new EditTextChanged());
        et_verif.addTextChangedListener(new EditTextChanged());
        et_password.addTextChangedListener(new EditTextChanged());

        et_password.setFilters(new InputFilter[]{new CharacterFilter(et_password)});

        initSubscribers();
    }

    private void initSubscribers() {
        // On success, only the server message is used, to start the countdown; errors go to the
        // base listener's handling.
        getRegisterSmsSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setGetSmsData(httpResult.getMessage());
            }

            @Override
            public void onError(int code, String message, HttpErrorResult httpErrorResult) {
                super.onError(code, message, httpErrorResult);
            }
        };

        registerSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setRegisterData((JSONObject) httpResult.getData(), httpResult.getMessage());
            }

            @Override
            public void onError(int code, String message, HttpErrorResult httpErrorResult) {
                super.onError(code, message, httpErrorResult);
            }
        };

    }

    private void getRegisterSms(String phone) {
        coreApi.getCustomerApi().
                getRegisterSms(new ProgressSubscriber(getRegisterSmsSubscriber, this, false), phone);
    }

    private void sendRegisterRequest(String phone, String password, String smsCode) {
        coreApi.getCustomerApi().
                register(new ProgressSubscriber(registerSubscriber, this, false), phone, password, smsCode);
    }

    /**
     * Records the request time so that initView can resume the countdown if the screen is reopened
     * within the window.
     */
    private void setGetSmsData(String msg) {
        time = new BaseActivity.TimeCount(Constants.TimeCounterMillis, 1000, bt_verif);
        time.start();
        Global.RegisterDateStamp = System.currentTimeMillis();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the data is null, nothing happens and the screen stays open; otherwise the parsed user
     * is stored before next() and finish() run.
     */
    private void setRegisterData(JSONObject jsonObject, String msg) {
        if (jsonObject != null) {
            SwimmingpoolAppApplication.setUsers(CustomerInfo.objectFromData(jsonObject.toString()));
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            Global.RegisterStep = ProcessStep.START.value();
            next();
            finish();
        }
    }

    /**
     * Rules for enabling the button: all three fields are non-empty, the phone has exactly 11
     * characters, the code exactly 4, and the password 6–12. Example: a 10-character phone shows
     * an error toast on every edit and keeps the button disabled.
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
            if (!MassageUtils.isEmpty(et_verif.getText().toString())
                    && !MassageUtils.isEmpty(et_phone.getText().toString())
                    && !MassageUtils.isEmpty(et_password.getText().toString())) {
                // setText here fires the watchers again, so this method runs a second time on the
                // 11-character text before the toast below is shown.
                if (et_phone.getText().toString().length() > 11) {
                    et_phone.setText(et_phone.getText().toString().substring(0, 11));
                    Toast.makeText(RegisterActivity.this, "手机号不能超过11位数字！", Toast.LENGTH_LONG).show();
                    bt_sure.setEnabled(false);
                    return;
                } else if (et_phone.getText().toString().length() < 11) {
                    Toast.makeText(RegisterActivity.this, "手机号输入有误！", Toast.LENGTH_LONG).show();
                    bt_sure.setEnabled(false);
                    return;
                } else if (et_verif.getText().length() != 4) {
                    bt_sure.setEnabled(false);
                    return;
                } else if (et_password.getText().length() < 6 || et_password.getText().length() > 12) {
                    bt_sure.setEnabled(false);
                    return;
                }
                bt_sure.setEnabled(true);
            } else {
                bt_sure.setEnabled(false);
            }

        }
    }
}
