/*
 * Static helpers for blank-string checks, the current connection state and string values in
 * private SharedPreferences files.
 */
package com.lanrevik.bail.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类描述：字符串判断、网络状态、SharedPreferences 读写
 */
public class MassageUtils {

    /**
     * 字符串为null或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        // Trims first, so "  " counts as empty, unlike Utils.isEmpty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 从SharedPreferences读取，不存在时返回空字符串
     */
    public static String getFromSP(Context context, String spName, String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both read as "".
        return sp.getString(key, "");
    }

    /**
     * 保存到SharedPreferences
     */
    public static void saveToSP(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // apply writes to disk in the background, while the in-memory value is visible to
        // getFromSP at once.
        sp.edit().putString(key, value).apply();
    }
}
