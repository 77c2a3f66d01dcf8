/*
 * Stand-in for android.support.v4.app.ActivityCompat, written for this project. It replaces the
 * ActivityCompat of support-v4 r7 on the classpath, so it keeps r7's two methods
 * (invalidateOptionsMenu, startActivities; startActivities is called by r7's TaskStackBuilder)
 * and adds requestPermissions, called by HomeFragment. All hand on to the Activity methods.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/**
 * 类描述：Activity 兼容方法
 */
public class ActivityCompat {

    /**
     * 重新生成菜单，返回 true 表示已处理
     */
    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    /**
     * 依次启动多个 Activity，返回 true 表示已处理
     */
    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    /**
     * 申请权限，结果回调 Activity.onRequestPermissionsResult
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // There is no branch for API levels below 23 here, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }
}
