/*
 * Wraps the user endpoints for session check, SMS codes, login, registration, identity check,
 * passwords, bank card, balance, investment and income lists, withdrawals, deposits and the
 * repayment calendar. Each method packs its arguments into the path, query or a string-to-string
 * JSON body for the ICustomerApi proxy, which is cached by getICustomerApi in CoreApi. It then
 * maps the HttpResult<JSONObject> through HttpResultFunc to the JSONObject its Subscriber takes,
 * and hands both to toSubscribe. The request is sent on an io thread and the subscriber is called
 * on the Android main thread. Argument values are passed on as given, with no checks here.
 */
package com.connection.api;

import com.connection.HttpResultFunc;
import com.connection.orm.HttpResult;
import com.lanrevik.bail.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 类描述：用户相关请求的Api
 */

public class CustomerApi extends CoreApi {
    /**
     * The cast is required because CoreApi extends BaseApi as a raw type; each call builds a new
     * client using the current shared timeout.
     */
    public ICustomerApi getInstance(String baseUrl) {
        return (ICustomerApi) CreateRetrofit(baseUrl, ICustomerApi.class);
    }

    /**
     * 检查Session是否存在
     *
     * @param subscriber
     * @param session
     */
    public void checkSession(Subscriber<JSONObject> subscriber, String session) {
        // The session string goes into the body under the key checkSession, not in a header. The
        // interceptor in BaseApi still adds the stored session cookie when a user is present.
        HashMap<String, String> params = new HashMap<>();
        params.put("checkSession", session);

        // Creates and caches the proxy on the first request through this CustomerApi.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().checkSession(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取短信验证码
     *
     * @param subscriber
     * @param mobile
     */
    public void getSms(Subscriber<JSONObject> subscriber, String mobile) {
        // getSms and getRegisterSms send the same one-key body and differ only in the endpoint
        // they post to.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getSms(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取注册短信验证码
     *
     * @param subscriber
     * @param mobile
     */
    public void getRegisterSms(Subscriber<JSONObject> subscriber, String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getRegisterSms(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 登录
     *
     * @param subscriber
     * @param mobile
     * @param loginPassword
     */
    public void login(Subscriber<JSONObject> subscriber, String mobile, String loginPassword) {
        // Credentials go in the JSON body of a POST to login, both under the names shown here.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("loginPassword", loginPassword);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().login(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 登出
     *
     * @param subscriber
     */
    public void logout(Subscriber<JSONObject> subscriber) {
        // A POST to logout with no body; the session is identified only through the headers added
        // in BaseApi.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().logout();

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 注册
     *
     * @param subscriber
     * @param mobile
     * @param loginPassword
     * @param mobileVerify
     */
    public void register(Subscriber<JSONObject> subscriber, String mobile, String loginPassword, String mobileVerify) {
        // All three fields are sent together to register/quick, with mobileVerify carrying the SMS
        // code.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("loginPassword", loginPassword);
        params.put("mobileVerify", mobileVerify);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().register(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 实名认证
     *
     * @param subscriber
     * @param id
     * @param realName
     * @param identityCardNumber
     */
    public void realName(Subscriber<JSONObject> subscriber, int id, String realName, String identityCardNumber) {
        // id is sent as a decimal string, and identityCardNumber travels under the key idCard.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("realName", realName);
        params.put("idCard", identityCardNumber);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().realName(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 修改登陆密码
     *
     * @param subscriber
     * @param id
     * @param oldPassword
     * @param newPassword
     */
    public void changeLoginPassword(Subscriber<JSONObject> subscriber, int id, String oldPassword, String newPassword) {
        // The old and new passwords use the keys oldLoginPassword and newLoginPassword, next to
        // the user id as a string.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("oldLoginPassword", oldPassword);
        params.put("newLoginPassword", newPassword);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().changeLoginPassword(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 重置登录密码
     *
     * @param subscriber
     * @param mobile
     * @param newPassword
     * @param verificationCode
     */
    public void resetLoginPassword(Subscriber<JSONObject> subscriber, String mobile, String newPassword, String verificationCode) {
        // No user id is sent; the account is named by mobile, and the new password travels under
        // loginPassword with the SMS verificationCode.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("loginPassword", newPassword);
        params.put("verificationCode", verificationCode);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().resetLoginPassword(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 核对登录密码
     *
     * @param subscriber
     * @param id
     * @param password
     */
    public void checkLoginPassword(Subscriber<JSONObject> subscriber, int id, String password) {
        // The password goes under loginPassword, the same key that login uses, together with the
        // user id as a string.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("loginPassword", password);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().checkLoginPassword(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 设置手势密码
     *
     * @param subscriber
     * @param id
     * @param gesturePassword
     */
    public void setGesturePassword(Subscriber<JSONObject> subscriber, int id, String gesturePassword) {
        // Sent as the user id string plus the gesturePassword string, exactly as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("gesturePassword", gesturePassword);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().setGesturePassword(params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户银行卡信息
     *
     * @param subscriber
     * @param userId
     */
    public void getCardInfo(Subscriber<JSONObject> subscriber, int userId) {
        // userId fills the path, so 5 requests 5/card under the user base URL.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getCardInfo(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 绑定银行卡
     *
     * @param subscriber
     * @param userId
     * @param bankCode
     * @param bankAccountNo
     * @param mobile
     * @param province
     * @param city
     */
    public void bandCard(Subscriber<JSONObject> subscriber, int userId, String bankCode, String bankAccountNo,
                         String mobile, String province, String city) {
        // Passes null as validCode to the full overload.
        bandCard(subscriber, userId, bankCode, bankAccountNo, mobile, province, city, null);
    }

    /**
     * 绑定银行卡
     *
     * @param subscriber
     * @param userId
     * @param bankCode
     * @param bankAccountNo
     * @param mobile
     * @param province
     * @param city
     * @param validCode
     */
    public void bandCard(Subscriber<JSONObject> subscriber, int userId, String bankCode, String bankAccountNo,
                         String mobile, String province, String city, String validCode) {
        // userId goes into the path while the card fields form the body, so userId never appears
        // in params.
        HashMap<String, String> params = new HashMap<>();
        params.put("bankCode", bankCode);
        params.put("bankAccountNo", bankAccountNo);
        params.put("mobile", mobile);
        params.put("province", province);
        params.put("city", city);
        // The shorter overload passes null here, so whether a validCode key is sent then depends
        // on how Utils.isEmpty treats null.
        if (!Utils.isEmpty(validCode))
            params.put("validCode", validCode);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().bandCard(userId, params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户信息
     *
     * @param subscriber
     * @param userId
     */
    public void getUserInfo(Subscriber<JSONObject> subscriber, int userId) {
        // A GET whose path is just the user id.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getUserInfo(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户账户余额
     *
     * @param subscriber
     * @param userId
     */
    public void getBalance(Subscriber<JSONObject> subscriber, int userId) {
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getBalance(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取与用户资金相关的流水
     *
     * @param subscriber
     * @param userId
     * @param page
     * @param queryType  筛选状态
     */
    public void getFundsFlow(Subscriber<JSONObject> subscriber, int userId, int page, String queryType) {
        // queryType is sent as the query parameter state; Retrofit leaves a null value out of the
        // URL.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getFundsFlow(userId, page, queryType);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户定期投资
     *
     * @param subscriber
     * @param userId
     * @param page
     * @param queryType  筛选状态
     * @param queryName  筛选类型
     */
    public void getRegularInvest(Subscriber<JSONObject> subscriber, int userId, int page, String queryType, String queryName) {
        // queryType maps to the query parameter state and queryName to type; either one is dropped
        // from the URL when null.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getRegularInvest(userId, page, queryType, queryName);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户活期理财列表
     *
     * @param subscriber
     * @param userId
     * @param page
     */
    public void getCurrentInvest(Subscriber<JSONObject> subscriber, int userId, int page) {
        // Only the page is sent as a query parameter, with no state or type filter.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getCurrentInvest(userId, page);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取满标定期投资的回款列表
     *
     * @param subscriber
     * @param userId
     * @param page
     * @param queryType  筛选状态
     * @param queryName  筛选类型
     */
    public void getInvestInterestList(Subscriber<JSONObject> subscriber, int userId, int page, String queryType, String queryName) {
        // Uses the same state and type mapping as getRegularInvest, against the invest_interest
        // path.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getInvestInterestList(userId, page, queryType, queryName);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户活期的收益流水
     *
     * @param subscriber
     * @param userId
     * @param page
     */
    public void getCurrentInterestList(Subscriber<JSONObject> subscriber, int userId, int page) {
        // page is the only query parameter, as in getCurrentInvest.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getCurrentInterestList(userId, page);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取小猪宝箱收益
     *
     * @param subscriber
     * @param userId
     */
    public void getPiggyBankEarnings(Subscriber<JSONObject> subscriber, int userId) {
        // A GET with userId in the path and no other parameters.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getPiggyBankEarnings(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 发起提现
     *
     * @param subscriber
     * @param userId
     * @param withdrawAmount 提现金额
     */
    public void withdraw(Subscriber<JSONObject> subscriber, int userId, String withdrawAmount) {
        HashMap<String, String> params = new HashMap<>();
        // The amount is sent as the string given, with no parsing or rounding here; userId goes in
        // the path.
        params.put("withdrawAmount", withdrawAmount);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().withdraw(userId, params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 发起充值
     *
     * @param subscriber
     * @param userId
     * @param depositAmount 充值金额
     */
    public void deposit(Subscriber<JSONObject> subscriber, int userId, String depositAmount) {
        HashMap<String, String> params = new HashMap<>();
        // Same shape as withdraw: the amount string under depositAmount in the body and userId in
        // the path.
        params.put("depositAmount", depositAmount);

        Observable<HttpResult<JSONObject>> observable = getICustomerApi().deposit(userId, params);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

    /**
     * 获取用户的还款日历
     *
     * @param subscriber
     * @param userId
     */
    public void getRepayCalendar(Subscriber<JSONObject> subscriber, int userId) {
        // A GET with userId in the path and no other parameters.
        Observable<HttpResult<JSONObject>> observable = getICustomerApi().getRepayCalendar(userId);

        toSubscribe(observable.map(new HttpResultFunc<JSONObject>()), subscriber);
    }

}
