/*
 * Checks the gesture in the wake-up flow. The drawn gesture is hashed and compared with the
 * current user's stored hash. A match resets the try counter to 5, ends the wake-up flow and moves
 * on. Each miss uses one try from the count kept in Global, so the count survives leaving and
 * reopening this page. When the tries reach zero, the user is logged out and sent to the login
 * page.
 */
package com.lanrevik.bail.fund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.Global;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.activity.center.LoginActivity;
import com.lanrevik.bail.fund.widget.GestureLockView;
import com.lanrevik.bail.utils.SHA256Encrypt;

/**
 * 类描述：验证手势密码（唤醒流程）。正确进入主界面；错误次数用完后退出登录，重新登录
 */
public class GestureVerifyActivity extends BaseActivity {

    TextView tv_tip;
    GestureLockView gestureLockView;

    public GestureVerifyActivity() {
        activity_LayoutId = R.layout.activity_gesture_verify; // 布局文件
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
        setTitleText("验证手势密码");

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("请绘制手势密码");
        gestureLockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(String password) {
                verifyGesture(password);
            }
        });
    }

    private void verifyGesture(String password) {
        // Requires a logged-in user; the stored hash is compared with the SHA256 of the drawn
        // string.
        if (SHA256Encrypt.encrypt(password).equals(SwimmingpoolAppApplication.getUsers().getGesturePassword())) {
            gestureLockView.clear();
            Global.setGesturePasswordCount(5);
            // 唤醒流程到此结束，next() 不在流程中时进入主界面
            Global.WakeUpStep = -1;
            // next() runs before finish(), so the following screen is started while this page is
            // still open.
            next();
            finish();
        } else {
            // Starting from 5 tries, the misses show 4, 3, 2 and 1 left, and the fifth miss logs
            // the user out.
            int count = Global.getGesturePasswordCount() - 1;
            Global.setGesturePasswordCount(count);
            if (count > 0) {
                tv_tip.setText("手势密码错误，还可以再输入" + count + "次");
                gestureLockView.showWrong();
            } else {
                Toast.makeText(this, "手势密码错误次数过多，请重新登录", Toast.LENGTH_LONG).show();
                // The counter is left at 0 here; only a later successful check sets it back to 5.
                clearUserInfo();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void leftButton(View view) {
        // Both back paths defer to the flow's back(); this page finishes itself only on success or
        // lockout.
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
