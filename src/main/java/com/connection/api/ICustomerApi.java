package com.connection.api;

import android.support.annotation.Nullable;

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
 * 类描述：用户相关请求的Api
 */

public interface ICustomerApi {
    /**
     * 检查Session是否存在
     *
     * @param params
     * @return
     */
    @POST("session")
    Observable<HttpResult<JSONObject>> checkSession(@Body HashMap<String, String> params);

    /**
     * 获取短信验证码
     *
     * @param params
     * @return
     */
    @POST("sms")
    Observable<HttpResult<JSONObject>> getSms(@Body HashMap<String, String> params);

    /**
     * 获取注册短信验证码
     *
     * @param params
     * @return
     */
    @POST("register/sms")
    Observable<HttpResult<JSONObject>> getRegisterSms(@Body HashMap<String, String> params);

    /**
     * 登录
     *
     * @param params
     * @return
     */
    @POST("login")
    Observable<HttpResult<JSONObject>> login(@Body HashMap<String, String> params);

    /**
     * 登出
     *
     * @return
     */
    @POST("logout")
    Observable<HttpResult<JSONObject>> logout();

    /**
     * 注册
     *
     * @param params
     * @return
     */
    @POST("register/quick")
    Observable<HttpResult<JSONObject>> register(@Body HashMap<String, String> params);

    /**
     * 实名认证
     *
     * @return
     */
    @POST("verification/realname")
    Observable<HttpResult<JSONObject>> realName(@Body HashMap<String, String> params);

    /**
     * 修改登陆密码
     *
     * @param params
     * @return
     */
    @POST("password/change")
    Observable<HttpResult<JSONObject>> changeLoginPassword(@Body HashMap<String, String> params);

    /**
     * 重置登录密码
     *
     * @param params
     * @return
     */
    @POST("password/reset")
    Observable<HttpResult<JSONObject>> resetLoginPassword(@Body HashMap<String, String> params);

    /**
     * 核对登录密码
     *
     * @param params
     * @return
     */
    @POST("password/check")
    Observable<HttpResult<JSONObject>> checkLoginPassword(@Body HashMap<String, String> params);

    /**
     * 设置手势密码
     *
     * @param params
     * @return
     */
    @POST("password/gesture/set")
    Observable<HttpResult<JSONObject>> setGesturePassword(@Body HashMap<String, String> params);

    /**
     * 获取用户银行卡信息
     *
     * @return
     */
    @GET("{userId}/card")
    Observable<HttpResult<JSONObject>> getCardInfo(@Path("userId") int userId);

    /**
     * 绑定银行卡
     *
     * @param params
     * @return
     */
    @POST("{userId}/card/")
    Observable<HttpResult<JSONObject>> bandCard(@Path("userId") int userId, @Body HashMap<String, String> params);

    /**
     * 获取用户信息
     *
     * @return
     */
    @GET("{userId}")
    Observable<HttpResult<JSONObject>> getUserInfo(@Path("userId") int userId);

    /**
     * 获取用户账户余额
     *
     * @return
     */
    @GET("{userId}/balance")
    Observable<HttpResult<JSONObject>> getBalance(@Path("userId") int userId);

    /**
     * 获取与用户资金相关的流水
     *
     * @param page
     * @return
     */
    @GET("{userId}/financerecord")
    Observable<HttpResult<JSONObject>> getFundsFlow(@Path("userId") int userId, @Query("page") int page, @Query("state") String state);

    /**
     * 获取用户定期投资
     *
     * @param page
     * @return
     */
    @GET("{userId}/invest")
    Observable<HttpResult<JSONObject>> getRegularInvest(@Path("userId") int userId, @Query("page") int page, @Query("state") @Nullable String state, @Query("type") String type);

    /**
     * 获取用户活期理财列表
     *
     * @param page
     * @return
     */
    @GET("{userId}/current")
    Observable<HttpResult<JSONObject>> getCurrentInvest(@Path("userId") int userId, @Query("page") int page);

    /**
     * 获取满标定期投资的回款列表
     *
     * @param page
     * @return
     */
    @GET("{userId}/invest_interest")
    Observable<HttpResult<JSONObject>> getInvestInterestList(@Path("userId") int userId, @Query("page") int page, @Query("state") String state, @Query("type") String type);

    /**
     * 获取用户活期的收益流水
     *
     * @param page
     * @return
     */
    @GET("{userId}/current_interest")
    Observable<HttpResult<JSONObject>> getCurrentInterestList(@Path("userId") int userId, @Query("page") int page);

    /**
     * 获取小猪宝箱收益
     *
     * @return
     */
    @GET("{userId}/sina")
    Observable<HttpResult<JSONObject>> getPiggyBankEarnings(@Path("userId") int userId);

    /**
     * 发起提现
     *
     * @param params
     * @return
     */
    @POST("{userId}/withdraw")
    Observable<HttpResult<JSONObject>> withdraw(@Path("userId") int userId, @Body HashMap<String, String> params);

    /**
     * 发起充值
     *
     * @param params
     * @return
     */
    @POST("{userId}/deposit")
    Observable<HttpResult<JSONObject>> deposit(@Path("userId") int userId, @Body HashMap<String, String> params);

    /**
     * 获取用户的还款日历
     *
     * @return
     */
    @GET("{userId}/calender")
    Observable<HttpResult<JSONObject>> getRepayCalendar(@Path("userId") int userId);

    /**
     * 获取红包码列表
     *
     * @param userId
     * @return
     */
    @GET("{userId}/current")
    Observable<HttpResult<JSONObject>> getRedEnvelopeList(@Path("userId") int userId);
}
