/*
 * Holds the logged-in user as parsed from JSON: ids, session, gesture password, contact and login
 * names, plus nested status, real-name profile, card, balance and roles. objectFromData builds it
 * with Gson. Only the gesture password, card and balance have setters, so those are the parts that
 * can change after parsing.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：登录用户信息
 */
public class CustomerInfo implements Serializable {

    private int id;
    /**
     * The session value is what AppTest.call sends back in the SESSION cookie for signed-in
     * requests.
     */
    private String session;
    private String gesturePassword;
    private String mobile;
    private String loginName;
    /**
     * 用户各项设置状态
     */
    private Status status;
    /**
     * 实名信息
     */
    private CustomerProfile customerProfile;
    /**
     * 银行卡信息
     */
    private CardInfo cardInfo;
    /**
     * 资产
     */
    private Balance balance;
    /**
     * 用户角色（会员等级）
     */
    private List<Roles> roles;

    /**
     * Gson fills roles as a list of Roles; Java serialization of a CustomerInfo also writes each
     * non-null nested object, so those nested types must be Serializable as well.
     */
    public static CustomerInfo objectFromData(String str) {

        return new Gson().fromJson(str, CustomerInfo.class);
    }

    public int getId() {
        return id;
    }

    public String getSession() {
        return session;
    }

    public String getGesturePassword() {
        return gesturePassword;
    }

    public void setGesturePassword(String gesturePassword) {
        this.gesturePassword = gesturePassword;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLoginName() {
        return loginName;
    }

    public Status getStatus() {
        return status;
    }

    public CustomerProfile getCustomerProfile() {
        return customerProfile;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public List<Roles> getRoles() {
        return roles;
    }
}
