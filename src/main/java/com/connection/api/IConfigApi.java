package com.connection.api;

import com.connection.orm.HttpResult;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 类描述：更新配置信息相关请求的Api
 */

public interface IConfigApi {
    /**
     * 获取最小版本
     *
     * @return
     */
    @GET("config/version")
    Observable<HttpResult<JSONObject>> getMinVersion();

    /**
     * 获取地址
     *
     * @param customerId
     * @return
     */
    @GET("address/customer/{customerId}")
    Observable<HttpResult<JSONObject>> getAddress(@Path("customerId") int customerId);

    /**
     * 更新地址
     *
     * @param id
     * @param params
     * @return
     */
    @PUT("address/{userId}")
    Observable<HttpResult<JSONObject>> updateAddress(@Path("userId") int id, @Body HashMap<String, String> params);

    /**
     * 设置地址
     *
     * @param params
     * @return
     */
    @POST("address")
    Observable<HttpResult<JSONObject>> setAddress(@Body HashMap<String, String> params);

    /**
     * 获取地区
     *
     * @param type
     * @param provinceId
     * @return
     */
    @GET("region")
    Observable<HttpResult<JSONObject>> getAddressRegion(@Query("type") String type, @Query("id") int provinceId);

    /**
     * 获取支持的银行列表
     *
     * @return
     */
    @GET("bank/bank")
    Observable<HttpResult<JSONObject>> getBankList();

    /**
     * 获取支持的银行省份列表
     *
     * @return
     */
    @GET("bank/province")
    Observable<HttpResult<JSONObject>> getBankProvinceList();

    /**
     * 获取支持的银行城市列表
     *
     * @param provinceId
     * @return
     */
    @GET("bank/province/{provinceId}/city")
    Observable<HttpResult<JSONObject>> getBankCityList(@Path("provinceId") int provinceId);

    /**
     * 设置新浪存管支付密码
     *
     * @param id
     * @return
     */
    @POST("sina/{id}/password")
    Observable<HttpResult<JSONObject>> setPayPassword(@Path("id") int id);

    /**
     * 重置新浪存管支付密码
     *
     * @param id
     * @return
     */
    @POST("sina/{id}/password/reset")
    Observable<HttpResult<JSONObject>> resetPayPassword(@Path("id") int id);

    /**
     * 检查新浪存管支付密码是否设置
     *
     * @param id
     * @return
     */
    @POST("sina/{id}/password/check")
    Observable<HttpResult<JSONObject>> getPayPasswordState(@Path("id") int id);

    /**
     * 检查新浪存管是否开户
     *
     * @param id
     * @return
     */
    @GET("sina/{id}/profile")
    Observable<HttpResult<JSONObject>> getSinaProfile(@Path("id") int id);
}
