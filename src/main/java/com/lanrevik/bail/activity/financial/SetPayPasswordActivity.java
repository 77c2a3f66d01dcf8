/*
 * Sends the user to a web page where they set or recover their payment password. During initView
 * it marks the login flow as being at the pay-password step and builds two response listeners. It
 * then asks the config API for a set-password page if the cached user has no pay password yet, or
 * for a reset page if they already have one. Both listeners pass the response data to
 * requestPayPasswordView, which opens WebViewActivity and closes this screen.
 */
package com.lanrevik.bail.activity.financial;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.main.WebViewActivity;
import com.lanrevik.bail.constant.ProcessStep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码设置 或 找回页面
 */
public class SetPayPasswordActivity extends BaseActivity {

    BaseSubscriberOnNextListener resetPayPasswordSubscriber;
    BaseSubscriberOnNextListener setPayPasswordSubscriber;

    /**
     * Sets the inherited layout id and activity name before any lifecycle method runs.
     */
    public SetPayPasswordActivity() {
        activity_LayoutId = R.layout.activity_setpaypass;
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        Global.LoginStep = ProcessStep.PAY_PASSWORD.value();
        // The listeners must exist before either request is made, because each request wraps its
        // listener in a ProgressSubscriber.
        this.initSubscribers();
        // A false pay-password state means none has been set yet, so the set flow runs. A true
        // state runs the reset (recovery) flow.
        if (!SwimmingpoolAppApplication.getUsers().getStatus().getPayPasswordState()) {
            this.setPayPassword();
        } else {
            this.resetPayPassword();
        }

    }

    private void initSubscribers() {

        resetPayPasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                // The true flag selects the recovery title in requestPayPasswordView.
                requestPayPasswordView((JSONObject) httpResult.getData(), true);
            }
        };

        setPayPasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                requestPayPasswordView((JSONObject) httpResult.getData(), false);
            }
        };

    }

    private void resetPayPassword() {
        coreApi.getConfigApi().resetPayPassword(new ProgressSubscriber(resetPayPasswordSubscriber, this), SwimmingpoolAppApplication.getUsers().getId());
    }

    private void setPayPassword() {
        coreApi.getConfigApi().setPayPassword(new ProgressSubscriber(setPayPasswordSubscriber, this), SwimmingpoolAppApplication.getUsers().getId());
    }

    /**
     * The find flag only picks the page title. Null data shows a failure toast and leaves this
     * screen open.
     */
    private void requestPayPasswordView(JSONObject result, boolean find) throws JSONException {
        if (result != null) {
            // org.json's optString returns an empty string when "url" is absent, so the web view
            // may still open, with an empty URL.
            this.startActivity(new Intent(SetPayPasswordActivity.this, WebViewActivity.class).putExtra("title", find ? "找回支付密码" : "设置支付密码").putExtra("URL", result.optString("url")));
            this.finish();
            this.showFullProgressView();
        } else {
            Toast.makeText(this, "数据请求失败", Toast.LENGTH_SHORT).show();
        }
    }
}
