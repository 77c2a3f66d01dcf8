/*
 * Holds one home-page entry parsed from JSON and read through getters only; how detail is used
 * depends on navigateType.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

/**
 * 类描述：首页广告图、提示
 */
public class ImageDto {

    private int id;
    /**
     * 展示方式：IMAGE / TEXT（TipsNavigateEnum）
     */
    private String navigateType;
    private String imageUrl;
    /**
     * 图片提示为点击后打开的地址，文字提示为提示内容
     */
    private String detail;
    private String title;

    /**
     * Gson fills fields by their names; navigateType stays a plain string, not an enum, so unknown
     * values pass through unchanged.
     */
    public static ImageDto objectFromData(String str) {

        return new Gson().fromJson(str, ImageDto.class);
    }

    public int getId() {
        return id;
    }

    public String getNavigateType() {
        return navigateType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
}
