/*
 * Wraps the endpoints for app version, customer addresses, regions, banks and payment passwords
 * behind callback-style methods. Each method takes the IConfigApi proxy cached by getIConfigApi in
 * CoreApi and builds an Observable for one request. It maps the HttpResult<JSONObject> to the
 * JSONObject its Subscriber takes through HttpResultFunc, then passes both to toSubscribe.
 * toSubscribe sends the request on an io thread and calls the subscriber on the Android main
 * thread. Retrofit's observable sends nothing until it is subscribed, and no method returns the
 * subscription, so a caller cancels through the Subscriber it passed in.
 */
package com.connection.api;

import com.connection.HttpResultFunc;
import com.connection.orm.HttpResult;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 类描述：更新配置信息相关请求的Api
 */

public class ConfigApi extends CoreApi {
    /**
     * CoreApi extends BaseApi as a raw type, so CreateRetrofit returns Object here and the cast is
     * required. Each call builds a new OkHttpClient with the timeout current at that moment.
     */
    public IConfigApi getInstance(String baseUrl) {
        return (IConfigApi) CreateRetrofit(baseUrl, IConfigApi.class);
    }

    /**
     * 获取最小版本
     *
     * @param subscriber
     */
    public void getMinVersion(Subscriber<JSONObject> subscriber) {
        // The first call on this ConfigApi creates and caches its proxy; later calls reuse it
        // until setConnectionTimeout clears the cache.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getMinVersion();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }


    /**
     * 获取地址
     *
     * @param subscriber
     * @param customerId
     */
    public void getAddress(Subscriber<JSONObject> subscriber, int customerId) {
        // customerId fills the URL path, so 7 requests address/customer/7.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getAddress(customerId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 更新地址
     *
     * @param subscriber
     * @param customerId
     * @param id
     * @param consigneeName
     * @param phone
     * @param regionId
     * @param address
     */
    public void updateAddress(Subscriber<JSONObject> subscriber, int customerId, int id, String consigneeName, String phone
            , String regionId, String address) {
        // customerId goes into the JSON body as a decimal string (42 becomes "42"), while id fills
        // the path of the PUT URL, so the two ids must not be swapped.
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", customerId + "");
        params.put("consigneeName", consigneeName);
        params.put("phone", phone);
        params.put("regionId", regionId);
        params.put("address", address);

        // Sent as a PUT to address/{id}, with params as the JSON body.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().updateAddress(id, params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 设置地址
     *
     * @param subscriber
     * @param customerId
     * @param consigneeName
     * @param phone
     * @param regionId
     * @param address
     */
    public void setAddress(Subscriber<JSONObject> subscriber, int customerId, String consigneeName, String phone
            , String regionId, String address) {
        // Same body as updateAddress but with no id, so this one creates an address through a POST
        // to address.
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", customerId + "");
        params.put("consigneeName", consigneeName);
        params.put("phone", phone);
        params.put("regionId", regionId);
        params.put("address", address);

        Observable<HttpResult<JSONObject>> observable = getIConfigApi().setAddress(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取地区
     *
     * @param subscriber
     * @param type
     * @param id
     */
    public void getAddressRegion(Subscriber<JSONObject> subscriber, String type, int id) {
        // Both values are sent as the query parameters type and id. Retrofit drops a query
        // parameter whose value is null, so a null type is left out of the URL.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getAddressRegion(type, id);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取支持的银行列表
     *
     * @param subscriber
     */
    public void getBankList(Subscriber<JSONObject> subscriber) {
        // A GET with no parameters; the bank province list below works the same way.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getBankList();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取支持的银行省份列表
     *
     * @param subscriber
     */
    public void getBankProvinceList(Subscriber<JSONObject> subscriber) {
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getBankProvinceList();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取支持的银行城市列表
     *
     * @param subscriber
     * @param provinceId
     */
    public void getBankCityList(Subscriber<JSONObject> subscriber, int provinceId) {
        // provinceId fills the path, so 3 requests bank/province/3/city.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getBankCityList(provinceId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 设置新浪存管支付密码
     *
     * @param subscriber
     * @param userId
     */
    public void setPayPassword(Subscriber<JSONObject> subscriber, int userId) {
        // A POST with only userId in the path and no request body.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().setPayPassword(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 重置新浪存管支付密码
     *
     * @param subscriber
     * @param userId
     */
    public void resetPayPassword(Subscriber<JSONObject> subscriber, int userId) {
        // Same shape as setPayPassword, posted to the reset endpoint under the same userId path.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().resetPayPassword(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 检查新浪存管支付密码状态
     *
     * @param subscriber
     * @param userId
     */
    public void getPayPasswordState(Subscriber<JSONObject> subscriber, int userId) {
        // Also sent as a POST with no body, to the check endpoint.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getPayPasswordState(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 检查新浪存管是否开户
     *
     * @param subscriber
     * @param userId
     */
    public void getSinaProfile(Subscriber<JSONObject> subscriber, int userId) {
        // A GET with userId in the path.
        Observable<HttpResult<JSONObject>> observable = getIConfigApi().getSinaProfile(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

}
