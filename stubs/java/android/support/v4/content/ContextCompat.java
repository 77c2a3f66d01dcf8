/*
 * Stand-in for android.support.v4.content.ContextCompat (later support-v4 releases; the
 * support-v4 r7 on the classpath has no ContextCompat), written for this project from its
 * caller HomeFragment (checkSelfPermission). Hands on to Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * 类描述：Context 兼容方法
 */
public class ContextCompat {

    /**
     * 检查是否已获得权限，返回 PackageManager.PERMISSION_GRANTED 或 PERMISSION_DENIED
     */
    public static int checkSelfPermission(Context context, String permission) {
        // There is no null check here, unlike the support library, which throws.
        return context.checkSelfPermission(permission);
    }
}
