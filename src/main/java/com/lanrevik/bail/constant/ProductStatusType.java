/*
 * Product status codes 1 to 3 with their int values; no lookup from an int is defined here.
 */
package com.lanrevik.bail.constant;

/**
 * 类描述：产品状态（与服务器返回的 Product.status 对应）
 */
public enum ProductStatusType {

    /**
     * 已发布（募集中）
     */
    PUBLISHED(1),
    /**
     * 收益中
     */
    EARNINGS(2),
    /**
     * 已结束
     */
    FINISHED(3);

    private int value;

    ProductStatusType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
