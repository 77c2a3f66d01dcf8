package com.lanrevik.bail.utils;

/**
 * 类描述：公用常量
 */
public class Constants {

    /**
     * 获取短信验证码后重新获取的等待时长（毫秒）
     */
    public static final long TimeCounterMillis = 60 * 1000;
}
