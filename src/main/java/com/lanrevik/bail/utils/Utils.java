/*
 * Static helpers for empty checks, for storing objects as files in the app's internal files
 * directory with Java serialization, and for reading the display size.
 */
package com.lanrevik.bail.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 类描述：通用工具：空判断、本地对象存取、屏幕尺寸
 */
public class Utils {

    private static final String TAG = "Utils";

    public static boolean isEmpty(CharSequence str) {
        // No trimming here, so " " is not empty, unlike MassageUtils.isEmpty.
        return str == null || str.length() == 0;
    }

    /**
     * 读取保存在本地的对象，没有保存过时返回null
     */
    public static Object loadDataFromLocate(Context context, String key) {
        // The key is used directly as the file name under getFilesDir.
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "loadDataFromLocate " + key, e);
            return null;
        }
    }

    /**
     * 把对象序列化保存到本地，value为null时删除
     */
    public static void saveDataToLocate(Context context, String key, Object value) {
        File file = new File(context.getFilesDir(), key);
        if (value == null) {
            file.delete();
            return;
        }
        // Writing replaces any earlier file for the key; the value must be Serializable, or the
        // exception is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            Log.e(TAG, "saveDataToLocate " + key, e);
        }
    }

    public static int getSceenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getSceenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
