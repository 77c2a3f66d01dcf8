/*
 * Page hooks that a request subscriber uses: clearing the full-screen overlay, an identifying key
 * and an Android context.
 */
package com.lanrevik.bail;

import android.content.Context;

/**
 * 类描述：页面上下文，请求的订阅者通过它操作页面
 */

public interface SwimmingpoolContext {
    /**
     * 取消全屏的进度
     */
    void cancelDialog();

    /**
     * 页面的唯一标识
     */
    String getActivityKey();

    Context getActivity();
}
