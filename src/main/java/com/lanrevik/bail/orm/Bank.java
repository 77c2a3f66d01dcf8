/*
 * Describes a bank entry decoded from JSON by objectFromData through Gson, which matches keys to
 * field names; the nested province and city objects are both decoded with the BankProvince type.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

public class Bank implements Serializable {

    private String name;
    private String icon;
    private String iconMin;
    private String mobile;
    private String sinaBankCode;
    /**
     * City reuses the BankProvince type, so Gson decodes both nested objects with that class's
     * field set and drops keys it lacks.
     */
    private BankProvince province;
    private BankProvince city;

    /**
     * Keys absent from the JSON leave the String and BankProvince fields null, so every getter
     * here can return null.
     */
    public static Bank objectFromData(String str) {

        return new Gson().fromJson(str, Bank.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconMin() {
        return iconMin;
    }

    public void setIconMin(String iconMin) {
        this.iconMin = iconMin;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSinaBankCode() {
        return sinaBankCode;
    }

    public void setSinaBankCode(String sinaBankCode) {
        this.sinaBankCode = sinaBankCode;
    }

    public BankProvince getProvince() {
        return province;
    }

    public void setProvince(BankProvince province) {
        this.province = province;
    }

    public BankProvince getCity() {
        return city;
    }

    public void setCity(BankProvince city) {
        this.city = city;
    }
}
