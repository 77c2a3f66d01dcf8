/*
 * Holds one investment record decoded from JSON by objectFromData through Gson, with its Product
 * nested inside. Besides plain accessors it derives two totals from quantity: getTotalInvestMoney
 * scales the unit investMoney, and getTotalRevenue scales investMoney plus estimateRevenue, both
 * giving 0 when quantity is not positive. getUseRedEnvelope reduces hongbaoAmount to a yes or no
 * answer.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

public class InvestDto implements Serializable {

    private int id;
    private Product product;
    /**
     * A boxed Long, so an absent or null key leaves it null rather than 0, as with repaymentTime;
     * unboxing it without a check throws NullPointerException.
     */
    private Long investTime;
    private double investMoney;
    private double investRevenue;
    private double estimateRevenue;
    private int status;
    private int quantity;
    private double discountPrice;
    private double initialPrice;
    private String imageUrl;
    private String giftName;
    private double annualRate;
    private Long repaymentTime;
    private double hongbaoAmount;
    private double hongbaoInterest;
    private int startInterestDelay;

    public static InvestDto objectFromData(String str) {

        return new Gson().fromJson(str, InvestDto.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Long getInvestTime() {
        return investTime;
    }

    public void setInvestTime(Long investTime) {
        this.investTime = investTime;
    }

    public double getInvestMoney() {
        return investMoney;
    }

    public void setInvestMoney(double investMoney) {
        this.investMoney = investMoney;
    }

    public double getInvestRevenue() {
        return investRevenue;
    }

    public void setInvestRevenue(double investRevenue) {
        this.investRevenue = investRevenue;
    }

    public double getEstimateRevenue() {
        return estimateRevenue;
    }

    public void setEstimateRevenue(double estimateRevenue) {
        this.estimateRevenue = estimateRevenue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Both total methods read quantity on every call and nothing is cached, so a change here shows
     * in their next results.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setInitialPrice(double initialPrice) {
        this.initialPrice = initialPrice;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     * Example: quantity 3 and investMoney 1000.0 give 3000.0; a quantity of 0 or below gives 0
     * instead of a zero or negative product.
     */
    public double getTotalInvestMoney() {
        double total = 0;
        if (quantity > 0) {
            total = quantity * investMoney;
        }
        return total;
    }

    /**
     * Principal is added to the estimate before scaling: quantity 2, investMoney 500.0 and
     * estimateRevenue 25.0 give 2 * 525.0 = 1050.0; a quantity of 0 or less gives 0.
     */
    public double getTotalRevenue() {
        double totalRevenue = 0;
        if (quantity > 0) {
            totalRevenue = quantity * (estimateRevenue + investMoney);
        }

        return totalRevenue;
    }

    public String getGiftName() {
        return giftName;
    }

    /**
     * The primitive field is autoboxed into a Double, so the result is never null; an absent key
     * yields 0.0.
     */
    public Double getInitialPrice() {
        return initialPrice;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public double getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(double annualRate) {
        this.annualRate = annualRate;
    }

    public Long getRepaymentTime() {
        return repaymentTime;
    }

    public void setRepaymentTime(Long repaymentTime) {
        this.repaymentTime = repaymentTime;
    }

    /**
     * True only when hongbaoAmount is strictly positive; 0, negative amounts and NaN all give
     * false.
     */
    public boolean getUseRedEnvelope(){
        return hongbaoAmount > 0 ;
    }
    public void setHongbaoAmount(double hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }

    public double getHongbaoAmount() {
        return hongbaoAmount;
    }
    public double getHongbaoInterest() {
        return hongbaoInterest;
    }

    public void setHongbaoInterest(double hongbaoInterest) {
        this.hongbaoInterest = hongbaoInterest;
    }

    /**
     * An int here that defaults to 0, while Product keeps its own startInterestDelay as a nullable
     * Long.
     */
    public int getStartInterestDelay() {
        return startInterestDelay;
    }

    public void setStartInterestDelay(int startInterestDelay) {
        this.startInterestDelay = startInterestDelay;
    }
}
