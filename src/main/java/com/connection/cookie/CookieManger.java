/*
 * Stores cookies for OkHttp in one static list shared by every instance. Saving a cookie first
 * drops any stored cookie with the same name, domain and path, then keeps the new one only if it
 * has not expired. Loading returns the stored cookies that match the URL and are still live. Both
 * paths lock the list, so concurrent requests see a consistent store.
 */
package com.connection.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 类描述：Cookie管理，所有实例共用同一份Cookie
 */

public class CookieManger implements CookieJar {
    private static final List<Cookie> cookieStore = new ArrayList<>();

    public CookieManger(Context context) {
        //Cookie保存在静态的cookieStore中，所有实例共用
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        synchronized (cookieStore) {
            for (Cookie cookie : cookies) {
                //同名同域同路径的Cookie以新的为准
                Iterator<Cookie> iterator = cookieStore.iterator();
                while (iterator.hasNext()) {
                    Cookie old = iterator.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        iterator.remove();
                    }
                }
                // The old match is removed even when the new cookie has already expired, so a
                // reply that sends a cookie with a past expiry deletes it.
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    cookieStore.add(cookie);
                }
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        synchronized (cookieStore) {
            for (Cookie cookie : cookieStore) {
                // Expired cookies are skipped here but stay in the list until a cookie with the
                // same key replaces or removes them.
                if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(cookie);
                }
            }
        }
        // A fresh list is returned, so callers iterate it outside the lock.
        return cookies;
    }
}
