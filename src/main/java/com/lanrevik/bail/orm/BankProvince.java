/*
 * Holds one province or city entry, an id and a name, filled by Gson from JSON.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 类描述：开户行所在省份/城市
 */
public class BankProvince implements Serializable {

    private int id;
    private String name;

    /**
     * Gson fills the private fields by name; keys absent from the JSON leave id at 0 and name
     * null.
     */
    public static BankProvince objectFromData(String str) {

        return new Gson().fromJson(str, BankProvince.class);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
