package com.lanrevik.bail.autoUpdate;

/**
 * 类描述：版本更新对话框的回调
 */
public interface ICallback {

    /**
     * 强制更新时取消：结束界面
     */
    void finishActivity();

    /**
     * 不更新或开始下载后：继续启动
     */
    void data();

    /**
     * 提示信息（可能不在主线程调用）
     */
    void showToast(String msg);
}
