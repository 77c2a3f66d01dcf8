/*
 * Settings screen with logout, about-us and FAQ entries. Logout sends a request through a
 * ProgressSubscriber; on success the local user info is cleared, the main screen is switched to
 * tab 0, the register, wake-up and login step globals are reset to -1, and the screen closes.
 * initView must build logoutSubscriber before logout() uses it.
 */
package com.lanrevik.bail.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.connection.exception.HttpErrorResult;
import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.activity.main.MainActivity;
import com.lanrevik.bail.activity.main.WebViewActivity;

import org.json.JSONException;

public class SettingActivity extends BaseActivity {

    public SettingActivity() {
        activity_LayoutId = R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("设置");
        initSubscribers();
    }

    public void loginOutClick(View view) {
        logout();
    }

    public void aboutusClick(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    public void questionClick(View view) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "常见问题"));
    }

    /**
     * Errors are left to the base listener, so a failed logout keeps the stored user and the
     * screen stays open.
     */
    private void initSubscribers() {
        logoutSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setLogoutData();
            }

            @Override
            public void onError(int code, String message, HttpErrorResult httpErrorResult) {
                super.onError(code, message, httpErrorResult);
            }
        };
    }

    private void logout() {
        coreApi.getCustomerApi().
                logout(new ProgressSubscriber(logoutSubscriber, this));
    }

    /**
     * Runs only after the server confirms the logout. Setting each step global to -1 resets all
     * three flows for the next user.
     */
    private void setLogoutData() throws JSONException {
        clearUserInfo();
        MainActivity.tab(0);
        Global.RegisterStep = -1;
        Global.WakeUpStep = -1;
        Global.LoginStep = -1;
        finish();
    }

    BaseSubscriberOnNextListener logoutSubscriber;
}
