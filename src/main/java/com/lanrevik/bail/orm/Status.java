/*
 * Carries six yes-or-no flags about the account's setup, each described on its field, and decodes
 * them from JSON through Gson. Unlike the other models, objectFromData is an instance method, so a
 * Status must already exist to decode another; it returns a fresh instance and leaves the receiver
 * unchanged.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

public class Status implements Serializable {

    /**
     * 是否绑定银行卡
     */
    private boolean bindCardState;
    /**
     * 是否设置交易密码
     */
    private boolean payPasswordState;
    /**
     * 是否设置真实姓名
     */
    private boolean realNameState;
    /**
     * 是否设置手势密码
     */
    private boolean gesturePasswordState;
    /**
     * 是否设置地址
     */
    private boolean addressState;
    /**
     * 是否填写问题调查
     */
    private boolean investigationState;


    /**
     * Gson matches JSON keys to the field names, and any flag whose key is absent stays false, the
     * same result as an explicit false; malformed JSON makes Gson throw JsonSyntaxException.
     */
    public Status objectFromData(String str) {

        return new Gson().fromJson(str, Status.class);
    }

    public boolean getBindCardState() {
        return bindCardState;
    }

    public void setBindCardState(boolean bindCardState) {
        this.bindCardState = bindCardState;
    }

    public boolean getPayPasswordState() {
        return payPasswordState;
    }

    public void setPayPasswordState(boolean payPasswordState) {
        this.payPasswordState = payPasswordState;
    }

    public boolean getRealNameState() {
        return realNameState;
    }

    public void setRealNameState(boolean realNameState) {
        this.realNameState = realNameState;
    }

    public boolean getGesturePasswordState() {
        return gesturePasswordState;
    }

    public void setGesturePasswordState(boolean gesturePasswordState) {
        this.gesturePasswordState = gesturePasswordState;
    }

    public boolean getAddressState() {
        return addressState;
    }

    public void setAddressState(boolean addressState) {
        this.addressState = addressState;
    }

    public boolean getInvestigationState() {
        return investigationState;
    }

    public void setInvestigationState(boolean investigationState) {
        this.investigationState = investigationState;
    }
}
