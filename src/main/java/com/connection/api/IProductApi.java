package com.connection.api;

import com.connection.orm.HttpResult;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 类描述：产品相关请求的Api
 */

public interface IProductApi {
    /**
     * 获取产品列表
     *
     * @param page
     * @param targetType
     * @return
     */
    @GET("product")
    Observable<HttpResult<JSONObject>> getProductList(@Query("page") int page, @Query("targetType") int targetType);

    /**
     * 获取产品详情
     *
     * @param id
     * @return
     */
    @GET("product/{id}")
    Observable<HttpResult<JSONObject>> getProductDetail(@Path("id") String id);

    /**
     * 购买产品
     *
     * @param params
     * @return
     */
    @POST("order")
    Observable<HttpResult<JSONObject>> orderProduct(@Body HashMap<String, String> params);

    /**
     * 获取活期售出信息
     *
     * @return
     */
    @GET("redeem")
    Observable<HttpResult<JSONObject>> getRedeemInfo();

    /**
     * 活期售出
     *
     * @param params
     * @return
     */
    @POST("redeem")
    Observable<HttpResult<JSONObject>> redeem(@Body HashMap<String, String> params);
}
