/*
 * Sets a gesture password in two draws. The first valid draw is held in firstPassword. A matching
 * second draw is hashed with SHA256 and sent for the current user, while a mismatch clears the
 * first draw so both must be drawn again. On success the hash is stored on the user and saved. The
 * page then finishes when opened with EXTRA_GO_BACK, or moves the flow on with next() otherwise.
 * The back key and the left button follow the same split.
 */
package com.lanrevik.bail.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.orm.HttpResult;
import com.connection.subscribers.ProgressSubscriber;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.R;
import com.lanrevik.bail.SwimmingpoolAppApplication;
import com.lanrevik.bail.fund.widget.GestureLockView;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.SHA256Encrypt;

import org.json.JSONException;

/**
 * 类描述：设置手势密码。画两次相同的手势（至少连接4个点）后提交。
 * 注册、登录流程中（"first"）完成后进入下一步；从个人中心修改（"GO_BACK"）完成后返回
 */
public class GestureEditActivity extends BaseActivity {

    /**
     * Checked against the length of the gesture string that the lock view reports.
     */
    private static final int MIN_POINT_COUNT = 4;

    TextView tv_tip;
    GestureLockView gestureLockView;

    BaseSubscriberOnNextListener setGesturePasswordSubscriber;

    private boolean goBack = false;
    /**
     * 第一次画的手势
     */
    private String firstPassword;
    /**
     * 提交的手势密码（SHA256）
     */
    private String gesturePassword;
    /**
     * Set once the password is saved, so onResume finishes this page if the flow comes back to it.
     */
    private boolean passwordSaved = false;

    public GestureEditActivity() {
        activity_LayoutId = R.layout.activity_gesture_edit; // 布局文件
        activity_name = this.getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 流程中设置完成后又回到本界面时，结束本界面
        if (passwordSaved) {
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("设置手势密码");
        // Defaults to false, which means flow mode.
        goBack = getIntent().getBooleanExtra(EXTRA_GO_BACK, false);

        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setText("请绘制手势密码，至少连接" + MIN_POINT_COUNT + "个点");
        gestureLockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(String password) {
                checkGesture(password);
            }
        });

        // Built during view setup, so the listener exists before any gesture can be submitted.
        initSubscribers();
    }

    private void initSubscribers() {
        // Raw HttpResult type, because ProgressSubscriber passes the whole result; its message
        // becomes the success toast.
        setGesturePasswordSubscriber = new BaseSubscriberOnNextListener<HttpResult>() {
            @Override
            public void onNext(HttpResult httpResult) throws JSONException {
                setGesturePasswordData(httpResult.getMessage());
            }
        };
    }

    /**
     * 第一次画记下手势，第二次画与第一次相同时提交
     */
    private void checkGesture(String password) {
        // For example, a 3-point draw is rejected and leaves firstPassword untouched. A 5-point
        // draw followed by the same 5 points submits. A different second draw resets to the first
        // step.
        if (password.length() < MIN_POINT_COUNT) {
            tv_tip.setText("至少连接" + MIN_POINT_COUNT + "个点，请重新绘制");
            gestureLockView.showWrong();
        } else if (firstPassword == null) {
            firstPassword = password;
            tv_tip.setText("请再次绘制手势密码");
            gestureLockView.clear();
        } else if (firstPassword.equals(password)) {
            gestureLockView.clear();
            // Only the hash is sent and later stored on the user.
            sendSetGesturePasswordRequest(SHA256Encrypt.encrypt(password));
        } else {
            firstPassword = null;
            tv_tip.setText("与上次绘制不一致，请重新绘制");
            gestureLockView.showWrong();
        }
    }

    private void sendSetGesturePasswordRequest(String password) {
        // Kept in a field so the success handler can write the same hash to the user.
        gesturePassword = password;
        // Requires a logged-in user, since getUsers() is dereferenced directly.
        coreApi.getCustomerApi().setGesturePassword(new ProgressSubscriber<>(setGesturePasswordSubscriber, this),
                SwimmingpoolAppApplication.getUsers().getId(), gesturePassword);
    }

    /**
     * 设置成功：保存到当前用户，流程中进入下一步，否则返回
     */
    private void setGesturePasswordData(String msg) {
        CustomerInfo user = SwimmingpoolAppApplication.getUsers();
        // The cached user is updated first, and setUsers then saves the changed object locally.
        user.setGesturePassword(gesturePassword);
        user.getStatus().setGesturePasswordState(true);
        SwimmingpoolAppApplication.setUsers(user);
        passwordSaved = true;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Edit mode simply closes; flow mode advances the flow.
        if (goBack) {
            finish();
        } else {
            next();
        }
    }

    @Override
    protected void leftButton(View view) {
        // In flow mode the left button goes through back() instead of closing the page.
        if (goBack) {
            super.leftButton(view);
        } else {
            back();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same split as the left button.
        if (goBack) {
            super.onBackPressed();
        } else {
            back();
        }
    }
}
