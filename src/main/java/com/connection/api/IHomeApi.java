package com.connection.api;

import com.connection.orm.HttpResult;

import org.json.JSONObject;

import retrofit2.http.GET;

import rx.Observable;

/**
 * 类描述：首页模块接口
 */

public interface IHomeApi {
    /**
     * 首页项目列表
     */
    String INDEX_TYPE_HOME = "home";
    /**
     * 提示消息
     */
    String INDEX_TYPE_HOME_TIPS = "hometips";
    /**
     * Banner
     */
    String INDEX_TYPE_BANNER = "banner";

    /**
     * 获取首页项目列表
     *
     * @return
     */
    @GET(INDEX_TYPE_HOME)
    Observable<HttpResult<JSONObject>> getHomeProducts();

    /**
     * 获取首页提示
     *
     * @return
     */
    @GET(INDEX_TYPE_HOME_TIPS)
    Observable<HttpResult<JSONObject>> getHomeTips();

    /**
     * 获取首页Banner
     *
     * @return
     */
    @GET(INDEX_TYPE_BANNER)
    Observable<HttpResult<JSONObject>> getHomeBanner();
}
