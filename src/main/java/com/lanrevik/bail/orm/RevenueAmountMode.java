/*
 * Pairs an investment revenue with a creation time given in seconds, which the setter turns into a
 * Date by multiplying by 1000 to get milliseconds; productName is set separately after
 * construction.
 */
package com.lanrevik.bail.orm;

import java.io.Serializable;
import java.util.Date;

public class RevenueAmountMode implements Serializable {
    private Date DisplayCreateTime;
    private double investrevenue;
    private String productName;

    public RevenueAmountMode(long createTime, double revenue) {
        setDisplayCreateTime(createTime);
        setInvestrevenue(revenue);
    }

    public Date getDisplayCreateTime() {
        return DisplayCreateTime;
    }

    /**
     * Example: 1,000 seconds becomes new Date(1000000), one thousand seconds after the epoch; the
     * product is computed in long, so large second counts do not overflow int.
     */
    public void setDisplayCreateTime(long createTime) {
        this.DisplayCreateTime = new Date(createTime * 1000);
    }

    public double getInvestrevenue() {
        return investrevenue;
    }

    public void setInvestrevenue(double investrevenue) {
        this.investrevenue = investrevenue;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
