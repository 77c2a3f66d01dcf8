package com.lanrevik.bail.constant;

/**
 * 类描述：首页提示的展示方式（ImageDto.navigateType）
 */
public enum TipsNavigateEnum {

    /**
     * 图片提示
     */
    IMAGE,
    /**
     * 文字提示
     */
    TEXT
}
