/*
 * Process-wide static state: flow steps, device fields for request headers, SMS send times and the
 * remaining gesture tries. All of it returns to its initial values when the process starts again.
 */
package com.lanrevik.bail;

import android.os.Build;

/**
 * 类描述：全局变量
 */

public class Global {
    /**
     * 注册、登录、唤醒流程当前的步骤，-1表示不在流程中
     */
    public static int RegisterStep = -1;
    /**
     * Same convention as RegisterStep: -1 outside the flow, otherwise a ProcessStep value.
     */
    public static int LoginStep = -1;
    public static int WakeUpStep = -1;

    /**
     * 请求头中的设备信息，启动页会重新设置
     */
    public static String AppVersion = "";
    /**
     * Device fields are read once, when the class loads.
     */
    public static String Manufacturer = Build.MANUFACTURER;
    public static String SystemVersion = Build.VERSION.RELEASE;
    public static String UUID = "";

    /**
     * 最后一次进入后台的时间，本地保存用的key
     */
    public static final String LastPauseDate = "LastPauseDate";

    /**
     * 最后一次发送短信验证码的时间
     */
    public static long RegisterDateStamp;
    public static long ForgetPasswordDateStamp;
    public static long AddBankCardDateStamp;

    /**
     * 手势密码剩余的尝试次数
     */
    private static int gesturePasswordCount = 5;

    public static int getGesturePasswordCount() {
        return gesturePasswordCount;
    }

    /**
     * No range check is made. GestureVerifyActivity decrements the count on each miss and sets it
     * back to 5 on success.
     */
    public static void setGesturePasswordCount(int count) {
        gesturePasswordCount = count;
    }
}
