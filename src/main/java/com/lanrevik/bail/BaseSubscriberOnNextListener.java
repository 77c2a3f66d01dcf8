/*
 * ProgressSubscriber calls this callback. Subclasses handle each result in onNext; errors show a
 * short toast of the message unless onError is overridden.
 */
package com.lanrevik.bail;

import android.widget.Toast;

import com.connection.exception.HttpErrorResult;

import org.json.JSONException;

/**
 * 类描述：请求结果的回调，onError默认提示错误信息
 */

public abstract class BaseSubscriberOnNextListener<T> {
    /**
     * 调用方自己设置的标记
     */
    public String Tag;

    public abstract void onNext(T t) throws JSONException;

    public void onError(int code, String msg, HttpErrorResult e) {
        Toast.makeText(SwimmingpoolAppApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
