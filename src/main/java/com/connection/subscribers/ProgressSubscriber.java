/*
 * Links an Rx request to a page. When asked, it shows the page's progress dialog on start, and it
 * clears the overlay and dialog on completion or error. Items and errors go to a
 * BaseSubscriberOnNextListener. HTTP errors take the code and message from the error body when it
 * parses, and a 401 also logs the user out. Any other throwable gets code -1 and a fixed network
 * message.
 */
package com.connection.subscribers;

import android.util.Log;

import com.connection.exception.HttpErrorResult;
import com.lanrevik.bail.BaseActivity;
import com.lanrevik.bail.BaseSubscriberOnNextListener;
import com.lanrevik.bail.SwimmingpoolAppApplication;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * 类描述：请求的订阅者，请求开始时显示进度对话框，结束时取消，并把结果交给BaseSubscriberOnNextListener处理
 */

public class ProgressSubscriber<T> extends Subscriber {
    /**
     * 非Http错误（网络不通、超时、解析失败）时的错误码
     */
    private static final int ERROR_CODE_NETWORK = -1;

    private BaseSubscriberOnNextListener mSubscriberOnNextListener;
    private BaseActivity context;
    private boolean showProgress;

    public ProgressSubscriber(BaseSubscriberOnNextListener mSubscriberOnNextListener, BaseActivity context) {
        this(mSubscriberOnNextListener, context, true);
    }

    /**
     * @param showProgress 是否显示进度对话框
     */
    public ProgressSubscriber(BaseSubscriberOnNextListener mSubscriberOnNextListener, BaseActivity context, boolean showProgress) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        this.showProgress = showProgress;
    }

    @Override
    public void onStart() {
        if (showProgress) {
            context.showProgress();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        HttpErrorResult result;
        int code;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            code = httpException.code();
            // Clearing the stored user makes isLogin false, which is what keeps the login page
            // from moving on.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                //登录已失效，清除本地用户，登录页才会停留
                SwimmingpoolAppApplication.setUsers(null);
            }
            try {
                JSONObject json = new JSONObject(httpException.response().errorBody().string());
                // The body's code wins inside the result, but the listener still gets the HTTP
                // status. For example, a 400 reply with body code 1002 gives result code 1002,
                // while onError receives code 400.
                result = new HttpErrorResult(json.optInt("code", code), json.optString("message"), json.optJSONObject("data"));
            } catch (IOException | JSONException ex) {
                // A body that cannot be read or is not JSON falls back to the status code and the
                // HTTP reason text.
                result = new HttpErrorResult(code, httpException.message(), null);
            }
        } else {
            Log.e("ProgressSubscriber", "请求失败", e);
            // Covers timeouts, lost connections and parse failures alike, so the listener cannot
            // tell them apart.
            code = ERROR_CODE_NETWORK;
            result = new HttpErrorResult(code, "网络连接失败", null);
        }
        mSubscriberOnNextListener.onError(code, result.getMessage(), result);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object t) {
        //先去掉全屏的进度，页面在onNext里可能会重新显示它
        context.cancelDialog();
        try {
            // A JSONException thrown while the listener reads the item goes to onError. It is not
            // an HttpException, so it is reported as code -1 with the network message.
            mSubscriberOnNextListener.onNext(t);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * 去掉全屏进度和进度对话框
     */
    private void dismiss() {
        // The overlay is always cleared; the dialog is only cancelled when this subscriber showed
        // it.
        context.cancelDialog();
        if (showProgress) {
            context.cancelProgress();
        }
    }
}
