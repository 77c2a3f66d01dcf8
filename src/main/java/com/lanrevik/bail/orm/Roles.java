/*
 * Holds one role entry of the user, parsed from JSON and serializable together with CustomerInfo.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 类描述：用户角色，type 为 level 时 name 为会员等级（new、normal、vip、vvip）
 */
public class Roles implements Serializable {

    private String type;
    private String name;
    private String description;

    /**
     * Gson maps type, name and description by field name; absent keys stay null.
     */
    public static Roles objectFromData(String str) {

        return new Gson().fromJson(str, Roles.class);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
