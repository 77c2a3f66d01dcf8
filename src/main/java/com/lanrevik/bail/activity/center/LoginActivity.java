/*
 * Collects a phone number and password, checks them on the device, and sends a login request with
 * the password RSA-encrypted. The login button's listener checks in order: empty phone, empty
 * password, then a length outside 6–12. Only input that passes reaches sendLoginRequest, whose
 * ProgressSubscriber hands the reply to loginSubscriber and then setLoginData. A successful reply
 * replaces the application-wide user and resets the gesture password count. It then either
 * continues the login flow with next() or simply finishes when the caller passed GO_BACK. The back
 * key and closeClick both leave through goHome.
 */
package com.lanrevik.bail.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lanrevik.bail.utils.CharacterFilter;
import com.lanrevik.bail.utils.EditTextChanged;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    EditText et_phone;
    EditText et_password;
    Button bt_login;
    TextView tv_close;
    Button bt_register;
    Button bt_forget;
    BaseSubscriberOnNextListener loginSubscriber;
    /**
     * Holds the "first" intent extra, which goHome compares with "true". It is null when the extra
     * is absent, and "true".equals(null) is then false.
     */
    String first = "";
    /**
     * Comes from the GO_BACK extra. When it is true, a successful login only finishes this screen,
     * so the caller resumes. When it is false, setLoginData shows the full progress view and calls
     * next().
     */
    private boolean goBack = false;

    /**
     * Fills the fields inherited from BaseActivity before any lifecycle method runs. No views
     * exist yet, so nothing else can be set up here.
     */
    public LoginActivity() {
        activity_LayoutId = R.layout.activity_login; // 布局文件
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();//登录界面默认结束掉全屏进度条
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. A logged-in user whose status reports a gesture password state of
        // true is sent straight to MainActivity, so this form is skipped.
        if (SwimmingpoolAppApplication.isLogin() && SwimmingpoolAppApplication.getUsers().getStatus().getGesturePasswordState()) {
            goHome();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Puts the login step back to START each time the views are built, so a flow left part-way
        // starts over.
        Global.LoginStep=ProcessStep.START.value();
        first = getIntent().getStringExtra("first");
        goBack = getIntent().getBooleanExtra("GO_BACK", false);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shake animation is loaded on each click and played only on the first empty
                // field found.
                final Animation animation = AnimationUtils.loadAnimation(
                        LoginActivity.this, R.anim.shake);
                if (MassageUtils.isEmpty(et_phone.getText().toString())) {
                    et_phone.startAnimation(animation);
                } else if (MassageUtils.isEmpty(et_password.getText().toString())) {
                    et_password.startAnimation(animation);
                } else if (et_password.getText().toString().length() > 12 || et_password.getText().toString().length() < 6) {
                    Toast.makeText(LoginActivity.this, "密码长度为6-12位字符！", Toast.LENGTH_LONG).show();
                    et_phone.setSelection(et_phone.getText().toString().length());
                } else {
                    // Only the password is encrypted; the phone number is sent exactly as typed.
                    sendLoginRequest(et_phone.getText().toString(), RSAEncryption.encrypt(et_password.getText().toString()));
                }
            }
        });
        tv_close = (TextView) findViewById(R.id.tv_close);

        bt_register = (Button) findViewById(R.id.bt_register);
        bt_forget = (Button) findViewById(R.id.bt_forget);
        bt_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPassActivity.class));
            }
        });
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // Attaches the phone-type watcher from the utils package to the phone field.
        et_phone.addTextChangedListener(new EditTextChanged(LoginActivity.this, et_phone, EditTextChanged.EditTextType.PHONE));
        // Replaces any existing input filters on the password field with a single CharacterFilter.
        et_password.setFilters(new InputFilter[]{new CharacterFilter(et_password)});
        initSubscribers();
    }

    public void closeClick(View view) {
        goHome();
    }


    /**
     * Whatever the value of first, it starts MainActivity, selects tab 0 and finishes this
     * activity, so the login screen leaves the back stack.
     */
    private void goHome() {
        if ("true".equals(first)) {
            startActivity(new Intent(this, MainActivity.class));
            MainActivity.tab(0);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            MainActivity.tab(0);
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the key-down of back. Returning true stops the default finish, so back
        // leads to MainActivity's first tab instead of the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initSubscribers() {
        // onNext assumes the reply's data is a JSONObject and passes it on with the server
        // message. onError keeps the base handling.
        loginSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult result) throws JSONException {
                setLoginData((JSONObject) result.getData(), result.getMessage());
            }

            @Override
            public void onError(int errorCode, String msg, HttpErrorResult result) {
                super.onError(errorCode, msg, result);
            }
        };
    }

    private void sendLoginRequest(String loginName, String loginPassword) {
        // Sets the register step to -1 before every login request.
        Global.RegisterStep=-1;
        coreApi.getCustomerApi().login(new ProgressSubscriber(loginSubscriber, this), loginName, loginPassword);
    }

    private void setLoginData(JSONObject jsonObject, String msg) {
        // When the data is null nothing happens: no toast, no navigation, and the form stays
        // filled in.
        if (jsonObject != null) {
            SwimmingpoolAppApplication.setUsers(CustomerInfo.objectFromData(jsonObject.toString()));
            // Each successful login sets the gesture password count back to 5.
            Global.setGesturePasswordCount(5);
            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            if (!goBack) {
                showFullProgressView();
                Global.LoginStep=ProcessStep.START.value();
                next();
            } else {
                finish();
            }
        }
    }

}
