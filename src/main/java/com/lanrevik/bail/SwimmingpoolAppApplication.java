/*
 * The Application holds the static instance, the shared CookieManger, the current user and the
 * image-loading helpers. onCreate must run before getContext, getUsers or any display method is
 * used, since they rely on instance and on the initialised ImageLoader. The user is cached in a
 * static field and mirrored to local storage through Utils, keyed by the CustomerInfo simple class
 * name. The activity lists drop destroyed pages whenever a new page is added.
 */
package com.lanrevik.bail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.connection.cookie.CookieManger;
import com.lanrevik.bail.orm.CardInfo;
import com.lanrevik.bail.orm.CustomerInfo;
import com.lanrevik.bail.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：应用的Application，保存当前用户、打开的页面，负责图片显示
 */

public class SwimmingpoolAppApplication extends Application {
    /**
     * Set in onCreate and returned by getContext; it stays null until then.
     */
    private static SwimmingpoolAppApplication instance;
    /**
     * 当前登录的用户
     */
    private static CustomerInfo users;
    /**
     * 页面背景，-1时使用app_bg颜色
     */
    public static int layout_bg = -1;
    public static CookieManger CookieManger;
    /**
     * 网络图片的显示配置
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * 启动页图片的显示配置，不缓存
     */
    public static DisplayImageOptions optionForguide = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private List<Activity> activityList = new ArrayList<>();
    private List<BaseActivity> baseActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A single CookieManger is created here; since its store is static, any other instance
        // shares the same cookies.
        CookieManger = new CookieManger(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static SwimmingpoolAppApplication getContext() {
        return instance;
    }

    /**
     * 记录打开的页面，已销毁的页面顺便移除
     */
    public void addActivity(Activity activity) {
        // Destroyed pages are pruned before adding, so the list does not keep growing with dead
        // pages as screens open.
        activityList.removeIf(Activity::isDestroyed);
        activityList.add(activity);
    }

    public void addBaseActivity(BaseActivity activity) {
        baseActivityList.removeIf(Activity::isDestroyed);
        baseActivityList.add(activity);
    }

    /**
     * 获取当前用户，内存中没有时从本地读取
     */
    public static CustomerInfo getUsers() {
        if (users == null) {
            // While logged out, users stays null, so each call reads local storage again.
            users = (CustomerInfo) Utils.loadDataFromLocate(getContext(), CustomerInfo.class.getSimpleName());
        }
        return users;
    }

    /**
     * 设置当前用户并保存到本地，null表示退出登录
     */
    public static void setUsers(CustomerInfo user) {
        users = user;
        // The same value is written to storage, so setUsers(null) replaces the saved user as well
        // as the cached one.
        Utils.saveDataToLocate(getContext(), CustomerInfo.class.getSimpleName(), user);
    }

    public static boolean isLogin() {
        return getUsers() != null;
    }

    /**
     * 把选择的银行（连同它的省份、城市）写入当前用户的银行卡信息，null表示清除选择
     */
    public static void setBank(CardInfo cardInfo) {
        CustomerInfo user = getUsers();
        // Does nothing when no one is logged in.
        if (user == null) {
            return;
        }
        if (user.getCardInfo() == null) {
            // Creating an empty CardInfo first means the next line never calls into a null card.
            user.setCardInfo(new CardInfo());
        }
        // Only the bank field of the given card is copied. The change stays in memory and is not
        // saved until setUsers is called.
        user.getCardInfo().setBank(cardInfo == null ? null : cardInfo.getBank());
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 显示本地图片
     */
    public static void displayFromSDCard(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }

    public static void displayFromSDCard(String path, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
    }
}
