/*
 * Holds the user's real name and ID card number as parsed from JSON.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 类描述：用户实名信息
 */
public class CustomerProfile implements Serializable {

    /**
     * 真实姓名
     */
    private String realName;
    /**
     * 身份证号
     */
    private String idCard;

    /**
     * Fields absent from the JSON stay null, so callers need to check them before showing them.
     */
    public static CustomerProfile objectFromData(String str) {

        return new Gson().fromJson(str, CustomerProfile.class);
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }
}
