/*
 * Change-password screen. The confirm button is enabled once the old password and both
 * new-password fields are non-empty. On click, it checks that the two new entries match,
 * RSA-encrypts the old and new passwords, and sends them with the logged-in user's id. A success
 * reply shows the server message, if there is one, and closes the screen. Errors go to the base
 * listener and leave the screen open.
 */
package com.lanrevik.bail.activity.center;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.utils.CharacterFilter;
import com.lanrevik.bail.utils.MassageUtils;
import com.lanrevik.bail.utils.RSAEncryption;
import com.lanrevik.bail.utils.Utils;

import org.json.JSONException;

public class UpdatePassActivity extends BaseActivity {

    EditText etOldPassword;
    EditText etNewPassword1;
    EditText etNewPassword2;
    Button bt_sure;
    BaseSubscriberOnNextListener changeLoginPasswordSubscriber;

    public UpdatePassActivity() {
        activity_LayoutId = R.layout.activity_updatepass;
        activity_name = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("修改登录密码");
        etOldPassword = (EditText) findViewById(R.id.et_oldpass);
        etNewPassword1 = (EditText) findViewById(R.id.et_newpass1);
        etNewPassword2 = (EditText) findViewById(R.id.et_newpass2);
        bt_sure = (Button) findViewById(R.id.bt_sure);

        // Disabled until EditTextChanged sees all three fields filled.
        bt_sure.setEnabled(false);
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match check happens only on click; no length rule is enforced here, unlike
                // on the registration screen.
                if (!etNewPassword1.getText().toString().equals(etNewPassword2.getText().toString())) {
                    Toast.makeText(UpdatePassActivity.this, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the second new-password field is compared, not sent; the first one is
                // encrypted as the new password.
                sendChangeLoginPasswordRequest(RSAEncryption.encrypt(etOldPassword.getText().toString()), RSAEncryption.encrypt(etNewPassword1.getText().toString()));
            }
        });

        etOldPassword.addTextChangedListener(new EditTextChanged());
        etNewPassword1.addTextChangedListener(new EditTextChanged());
        etNewPassword2.addTextChangedListener(new EditTextChanged());

        // The character filter is applied only to the two new-password fields, so the old password
        // accepts whatever it was originally set with.
        etNewPassword1.setFilters(new InputFilter[]{new CharacterFilter(etNewPassword1)});
        etNewPassword2.setFilters(new InputFilter[]{new CharacterFilter(etNewPassword2)});

        initSubscribers();
    }

    private void initSubscribers() {
        changeLoginPasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setChangeLoginPasswordData(httpResult.getMessage());
            }

            @Override
            public void onError(int code, String message, HttpErrorResult httpErrorResult) {
                super.onError(code, message, httpErrorResult);
            }
        };

    }

    /**
     * Reads the user id from SwimmingpoolAppApplication.getUsers(), so a stored user is expected
     * whenever this screen is used.
     */
    private void sendChangeLoginPasswordRequest(String oldPass, String newPass) {
        coreApi.getCustomerApi().
                changeLoginPassword(new ProgressSubscriber(changeLoginPasswordSubscriber, this),
                        SwimmingpoolAppApplication.getUsers().getId(), oldPass, newPass);
    }

    /**
     * An empty message skips the toast, but the screen still closes.
     */
    private void setChangeLoginPasswordData(String msg) {
        if (!Utils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Attached to all three fields, so any edit re-checks them all; it tests only for non-empty
     * text.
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
            if (!MassageUtils.isEmpty(etOldPassword.getText().toString())
                    && !MassageUtils.isEmpty(etNewPassword1.getText().toString())
                    && !MassageUtils.isEmpty(etNewPassword2.getText().toString())) {
                bt_sure.setEnabled(true);
            } else {
                bt_sure.setEnabled(false);
            }
        }
    }

}
