/*
 * Wraps the three home-screen requests, which return the product list, the tips and the banner.
 * Each one takes the IHomeApi proxy cached by getIHomeApi and maps its HttpResult through
 * HttpResultFunc. It then delivers the JSONObject to the subscriber on the main thread by way of
 * toSubscribe.
 */
package com.connection.api;

import com.connection.HttpResultFunc;
import com.connection.orm.HttpResult;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 类描述：首页相关的Api
 */

public class HomeApi extends CoreApi {
    /**
     * The cast is required because CoreApi extends BaseApi as a raw type.
     */
    public IHomeApi getInstance(String baseUrl) {
        return (IHomeApi) CreateRetrofit(baseUrl, IHomeApi.class);
    }

    /**
     * 获取首页项目列表
     *
     * @param subscriber
     */
    public void getHomeProducts(Subscriber<JSONObject> subscriber) {
        // A GET with no parameters, resolved against the home base URL from CoreApi; the tips and
        // banner requests below work the same way.
        Observable<HttpResult<JSONObject>> observable = getIHomeApi().getHomeProducts();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取首页提示
     *
     * @param subscriber
     */
    public void getHomeTips(Subscriber<JSONObject> subscriber) {
        Observable<HttpResult<JSONObject>> observable = getIHomeApi().getHomeTips();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取首页Banner
     *
     * @param subscriber
     */
    public void getHomeBanner(Subscriber<JSONObject> subscriber) {
        Observable<HttpResult<JSONObject>> observable = getIHomeApi().getHomeBanner();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

}
