/*
 * Holds a bound card's bank and card number, built from JSON by Gson and Serializable for Java
 * object storage.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 类描述：用户绑定的银行卡
 */
public class CardInfo implements Serializable {

    private Bank bank;
    /**
     * 银行卡号
     */
    private String bankCardNo;

    /**
     * Gson maps the JSON keys bank and bankCardNo onto the fields, and parses the nested bank
     * object as a Bank.
     */
    public static CardInfo objectFromData(String str) {

        return new Gson().fromJson(str, CardInfo.class);
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}
