package com.lanrevik.bail.constant;

/**
 * 类描述：首页下载保存到本地的图片类型
 */
public enum PersistenceFileType {

    /**
     * 首页广告图
     */
    BANNER_IMAGE,
    /**
     * 提示图片
     */
    TIPS_IMAGE
}
