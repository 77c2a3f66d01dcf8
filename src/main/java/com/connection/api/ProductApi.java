/*
 * Wraps the product and redeem endpoints of IProductApi. Each method builds its request, maps the
 * reply through HttpResultFunc, and hands the mapped observable and the subscriber to toSubscribe
 * from CoreApi. Because that cast is unchecked, the item that reaches the subscriber at run time
 * is the HttpResult itself, not a JSONObject. Order and redeem send their values as a
 * String-to-String map body.
 */
package com.connection.api;

import com.connection.HttpResultFunc;
import com.connection.orm.HttpResult;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 类描述：产品相关请求的Api
 */

public class ProductApi extends CoreApi {
    /**
     * The cast is needed because CreateRetrofit is called with the interface class and its result
     * must be narrowed to IProductApi.
     */
    public IProductApi getInstance(String baseUrl) {
        return (IProductApi) CreateRetrofit(baseUrl, IProductApi.class);
    }

    /**
     * 获取产品列表
     *
     * @param subscriber
     * @param page
     * @param targetType 产品类型
     */
    public void getProductList(Subscriber<JSONObject> subscriber, int page, int targetType) {
        Observable<HttpResult<JSONObject>> observable = getIProductApi().getProductList(page, targetType);

        // The map step only makes the item type match the subscriber; it does not change or unwrap
        // the item.
        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取产品详情
     *
     * @param subscriber
     * @param id         产品id或加密的产品编码
     */
    public void getProductDetail(Subscriber<JSONObject> subscriber, String id) {
        Observable<HttpResult<JSONObject>> observable = getIProductApi().getProductDetail(id);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 购买产品，不使用红包
     *
     * @param subscriber
     * @param id
     * @param amount     购买金额
     * @param kind       regular:定期 current:活期
     */
    public void orderProduct(Subscriber<JSONObject> subscriber, String id, long amount, String kind) {
        // Delegates with useRedEnvelope false, so both overloads send the same four keys.
        orderProduct(subscriber, id, amount, kind, false);
    }

    /**
     * 购买产品
     *
     * @param subscriber
     * @param id
     * @param amount         购买金额
     * @param kind           regular:定期 current:活期
     * @param useRedEnvelope 是否使用红包
     */
    public void orderProduct(Subscriber<JSONObject> subscriber, String id, long amount, String kind, boolean useRedEnvelope) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // The body map only holds strings, so numbers and flags are concatenated into text; for
        // example amount 1500 becomes "1500" and false becomes "false".
        params.put("amount", amount + "");
        params.put("kind", kind);
        params.put("useRedEnvelope", useRedEnvelope + "");

        Observable<HttpResult<JSONObject>> observable = getIProductApi().orderProduct(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取活期售出信息
     *
     * @param subscriber
     */
    public void getRedeemInfo(Subscriber<JSONObject> subscriber) {
        Observable<HttpResult<JSONObject>> observable = getIProductApi().getRedeemInfo();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 活期售出
     *
     * @param subscriber
     * @param amount     售出金额
     */
    public void redeem(Subscriber<JSONObject> subscriber, double amount) {
        HashMap<String, String> params = new HashMap<>();
        // BigDecimal.valueOf uses the double's shortest decimal form, and toPlainString avoids
        // exponents. So 0.1 is sent as "0.1", and 1.0E7 is sent as "10000000" rather than "1.0E7".
        params.put("amount", BigDecimal.valueOf(amount).toPlainString());

        Observable<HttpResult<JSONObject>> observable = getIProductApi().redeem(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }
}
