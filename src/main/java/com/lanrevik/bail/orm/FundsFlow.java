/*
 * Holds one funds-flow record from JSON: business type, amount, fee, status code and creation time
 * in seconds.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.util.Date;

/**
 * 类描述：资金流水
 */
public class FundsFlow {

    /**
     * 业务类型：1、5 采购，2 回购，3 充值，4 提现，6 赎回
     */
    private int serviceType;
    /**
     * 交易金额
     */
    private double transAmt;
    /**
     * 手续费
     */
    private double feeAmt;
    /**
     * 状态：1 处理中，2 处理成功，3 处理失败
     */
    private int status;
    /**
     * 创建时间（秒）
     */
    private long createTime;

    public static FundsFlow objectFromData(String str) {

        return new Gson().fromJson(str, FundsFlow.class);
    }

    public int getServiceType() {
        return serviceType;
    }

    public double getTransAmt() {
        return transAmt;
    }

    public double getFeeAmt() {
        return feeAmt;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Seconds are multiplied by 1000 in long arithmetic to give the milliseconds Date expects, for
     * example 1500000000 becomes 1500000000000; a missing createTime gives the epoch.
     */
    public Date getDisplayCreateTime() {
        return new Date(createTime * 1000);
    }
}
