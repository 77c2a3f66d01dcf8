/*
 * Collects a user's real name and 18-character ID number, encrypts both with RSAEncryption and
 * submits them for real-name verification under the logged-in user's id. The submit button stays
 * disabled until both fields pass the EditTextChanged check. On success the stored user is
 * replaced with the returned CustomerInfo. The flow then either closes, opens AddBankCardActivity
 * or calls next(), depending on the launching intent. The GO_BACK extra decides whether back and
 * the title's left button behave normally or call back().
 */
package com.lanrevik.bail.activity.financial;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.constant.ProcessStep;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证 Activity
 */

public class RealNameCertificationActivity extends BaseActivity {


    EditText et_name; //姓名
    EditText et_No; //身份证号
    Button bt_sure;

    BaseSubscriberOnNextListener realNameVerificationSubscriber;

    /**
     * From the GO_BACK extra; true makes the back key, the left button and a successful
     * verification simply finish this screen.
     */
    private boolean goBack = false;

    public RealNameCertificationActivity() {
        activity_LayoutId = R.layout.activity_certification;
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
        setTitleText("实名认证");


        goBack = getIntent().getBooleanExtra("GO_BACK", false);


        // Records in the shared Global.LoginStep that the flow is at the real-name step.
        Global.LoginStep = ProcessStep.REAL_NAME_CERTIFICATION.value();

        et_name = (EditText) findViewById(R.id.et_name);
        et_No = (EditText) findViewById(R.id.et_No);
        bt_sure = (Button) findViewById(R.id.bt_sure);

        TextView tv_home_page = (TextView)findViewById(R.id.tv_home_page);
        // Stays disabled until afterTextChanged sees both fields valid.
        bt_sure.setEnabled(false);


        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled during encryption and the call, then re-enabled as soon
                // as sendRealNameAuthenticationRequest returns, not when the response arrives.
                bt_sure.setEnabled(false);

                //RSA加密姓名身份证号
                String name = RSAEncryption.encrypt( et_name.getText().toString());
                String cardNo = RSAEncryption.encrypt(et_No.getText().toString());

                sendRealNameAuthenticationRequest(name, cardNo);

                bt_sure.setEnabled(true);

            }
        });


        et_name.addTextChangedListener(new EditTextChanged());
        et_No.addTextChangedListener(new EditTextChanged());

        tv_home_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        /**
         * 初始化 订阅
         */
        initSubscribers();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who is not logged in is sent to MainActivity tab 0. An already verified user
        // closes this screen, so the form is not shown again after verification.
        if (!SwimmingpoolAppApplication.isLogin()) {
            MainActivity.tab(0);
        } else if (SwimmingpoolAppApplication.getUsers().getStatus().getRealNameState()) {
            finish();
        }
    }

    @Override
    protected void leftButton(View view) {
        if (goBack) {
            super.leftButton(view);
        } else {
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the ACTION_DOWN of the back key is intercepted; without goBack it calls back()
            // and consumes the event.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (goBack) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    this.back();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化 订阅
     */
    private void initSubscribers() {
        realNameVerificationSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setRealNameVerificationData((JSONObject) result.getData(), result.getMessage());
            }

            @Override
            public void onError(int code, String msg, HttpErrorResult error) {
               // Delegates to the base listener's error handling.
               super.onError(code,msg,error);
            }
        };
    }

    /**
     * 发送实名验证
     *
     * @param realName 真实姓名
     * @param cardNo   真实身份证号
     */
    private void sendRealNameAuthenticationRequest(String realName, String cardNo) {
        // Uses the id of the user cached in SwimmingpoolAppApplication, so it needs a logged-in
        // user.
        coreApi.getCustomerApi().realName(new ProgressSubscriber<>(realNameVerificationSubscriber, this),SwimmingpoolAppApplication.getUsers().getId(),realName,cardNo);

    }

    /**
     * 实名认证结果处理
     */
    private void setRealNameVerificationData(JSONObject json, String msg) {
        // A null data object does nothing: no toast, no stored user and no navigation.
        if (json != null) {
            SwimmingpoolAppApplication.setUsers(CustomerInfo.objectFromData(json.toString()));
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // With extras, goBack decides between finishing and adding a bank card; without
            // extras, the base next() step runs.
            if (getIntent().getExtras() != null) {
                if (goBack) {
                    finish();
                } else {
                    this.startActivity(new Intent(this, AddBankCardActivity.class));
                }
            } else {
                next();
            }
        }
    }

    class EditTextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable et) {
            // Enabled only when the name is non-empty and the ID field holds exactly 18
            // characters; 17 or 19 characters keep the button disabled.
            if (!MassageUtils.isEmpty(et_name.getText().toString()) && !MassageUtils.isEmpty(et_No.getText().toString()) && et_No.length() == 18) {
                bt_sure.setEnabled(true);
            } else {
                bt_sure.setEnabled(false);
            }
        }
    }

}
