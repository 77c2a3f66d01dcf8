/*
 * Models one product record decoded from JSON: objectFromData passes the string to Gson, which
 * fills each private field whose name equals a JSON key, and the getters and setters then read and
 * write those fields one to one. Nothing is computed or cross-checked here, so related values such
 * as totalMoney, soldMoney, remainMoney and progress are only as consistent as the data that
 * arrives. InvestDto embeds a Product, so the same field mapping also applies to the nested object
 * inside an investment record.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Must stay Serializable because InvestDto holds a Product and serializing an InvestDto writes
 * this object too; every field is a primitive, a String or a Long, all of which serialize.
 */
public class Product implements Serializable {

    /**
     * With no naming annotations, Gson uses each field name verbatim as the JSON key, so renaming
     * a field such as freezenAmount or onInvestUsrCount stops it being filled, and no error is
     * raised.
     */
    private int id;
    private String code;
    private String name;
    private String subTitle;
    private String url;
    private String poster;
    private int recommend;
    /**
     * The int fields, unlike the Long time fields, can never be null; an absent key reads as 0,
     * which cannot be told apart from a real 0 in the JSON.
     */
    private int cycle;
    private int dueDate;
    private int productType;
    private int subType;
    private int targetType;
    private double annualRate;
    private double investLowLimit;
    private double investUpLimit;
    private double investStep;
    private double totalMoney;
    private double freezenAmount;
    private double soldMoney;
    private int gradeLimit;
    private String repaymentType;
    private int endMode;
    /**
     * The time fields use boxed Long, so an absent or null key leaves them null instead of 0;
     * getters pass that null on, and unboxing it into a long throws NullPointerException.
     */
    private Long bidStartDate;
    private Long bidEndDate;
    private int status;
    /**
     * A nullable Long here, while InvestDto stores its own startInterestDelay as an int that
     * defaults to 0.
     */
    private Long startInterestDelay;
    private Long payInterestTime;
    private Long repaymentTime;
    private int repaymentProgress;
    private Long expireTime;
    private Long createTime;
    private Long planPublishTime;
    private Long publishTime;
    private int repaymentStatus;
    private double repaymentAmt;
    private int repaymentCnt;
    private double perRevenue;
    private String intro;
    private int onInvestUsrCount;
    private int repaymentUsrCount;
    private int onsoldProductCnt;
    private int outSoldCnt;
    /**
     * progress and remainMoney are stored as received; neither is recalculated from totalMoney or
     * soldMoney, and the setters keep no link between them.
     */
    private int progress;
    private double remainMoney;
    private Long countDown;
    /**
     * An absent key leaves this false, the same result as an explicit false in the JSON.
     */
    private boolean canHongbao;
    private double buyPrice;
    private String warehouse;

    /**
     * The warehouse accessors sit ahead of objectFromData; member order has no effect on how Gson
     * fills the fields.
     */
    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Builds a new Gson on each call; malformed JSON makes it throw JsonSyntaxException, keys with
     * no matching field are ignored, and int and double fields without a key stay 0.
     */
    public static Product objectFromData(String str) {

        return new Gson().fromJson(str, Product.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public double getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(double annualRate) {
        this.annualRate = annualRate;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getGradeLimit() {
        return gradeLimit;
    }

    public void setGradeLimit(int gradeLimit) {
        this.gradeLimit = gradeLimit;
    }

    /**
     * Nothing ties investLowLimit, investUpLimit and investStep together, so a low limit above the
     * up limit is stored as given.
     */
    public double getInvestLowLimit() {
        return investLowLimit;
    }

    public void setInvestLowLimit(double investLowLimit) {
        this.investLowLimit = investLowLimit;
    }

    public double getInvestUpLimit() {
        return investUpLimit;
    }

    public void setInvestUpLimit(double investUpLimit) {
        this.investUpLimit = investUpLimit;
    }

    public double getInvestStep() {
        return investStep;
    }

    public void setInvestStep(double investStep) {
        this.investStep = investStep;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public int getEndMode() {
        return endMode;
    }

    public void setEndMode(int endMode) {
        this.endMode = endMode;
    }

    public Long getBidStartDate() {
        return bidStartDate;
    }

    public void setBidStartDate(Long bidStartDate) {
        this.bidStartDate = bidStartDate;
    }

    public Long getBidEndDate() {
        return bidEndDate;
    }

    public void setBidEndDate(Long bidEndDate) {
        this.bidEndDate = bidEndDate;
    }

    public double getSoldMoney() {
        return soldMoney;
    }

    public void setSoldMoney(double soldMoney) {
        this.soldMoney = soldMoney;
    }

    public double getFreezenAmount() {
        return freezenAmount;
    }

    public void setFreezenAmount(double freezenAmount) {
        this.freezenAmount = freezenAmount;
    }

    public int getDueDate() {
        return dueDate;
    }

    public void setDueDate(int dueDate) {
        this.dueDate = dueDate;
    }

    public Long getStartInterestDelay() {
        return startInterestDelay;
    }

    public void setStartInterestDelay(Long startInterestDelay) {
        this.startInterestDelay = startInterestDelay;
    }

    public Long getPayInterestTime() {
        return payInterestTime;
    }

    public void setPayInterestTime(Long payInterestTime) {
        this.payInterestTime = payInterestTime;
    }

    public Long getRepaymentTime() {
        return repaymentTime;
    }

    public void setRepaymentTime(Long repaymentTime) {
        this.repaymentTime = repaymentTime;
    }

    public int getRepaymentProgress() {
        return repaymentProgress;
    }

    public void setRepaymentProgress(int repaymentProgress) {
        this.repaymentProgress = repaymentProgress;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * Returns the int field autoboxed to an Integer but typed as Object, while setSubType takes a
     * plain int; callers must cast the result to Integer to use it as a number.
     */
    public Object getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getPlanPublishTime() {
        return planPublishTime;
    }

    public void setPlanPublishTime(Long planPublishTime) {
        this.planPublishTime = planPublishTime;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRepaymentStatus() {
        return repaymentStatus;
    }

    public void setRepaymentStatus(int repaymentStatus) {
        this.repaymentStatus = repaymentStatus;
    }


    public double getRepaymentAmt() {
        return repaymentAmt;
    }

    public void setRepaymentAmt(double repaymentAmt) {
        this.repaymentAmt = repaymentAmt;
    }

    public int getRepaymentCnt() {
        return repaymentCnt;
    }

    public void setRepaymentCnt(int repaymentCnt) {
        this.repaymentCnt = repaymentCnt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getOnInvestUsrCount() {
        return onInvestUsrCount;
    }

    public void setOnInvestUsrCount(int onInvestUsrCount) {
        this.onInvestUsrCount = onInvestUsrCount;
    }

    public int getRepaymentUsrCount() {
        return repaymentUsrCount;
    }

    public void setRepaymentUsrCount(int repaymentUsrCount) {
        this.repaymentUsrCount = repaymentUsrCount;
    }

    public int getOnsoldProductCnt() {
        return onsoldProductCnt;
    }

    public void setOnsoldProductCnt(int onsoldProductCnt) {
        this.onsoldProductCnt = onsoldProductCnt;
    }

    public int getOutSoldCnt() {
        return outSoldCnt;
    }

    public void setOutSoldCnt(int outSoldCnt) {
        this.outSoldCnt = outSoldCnt;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getRemainMoney() {
        return remainMoney;
    }

    public void setRemainMoney(double remainMoney) {
        this.remainMoney = remainMoney;
    }

    public Long getCountDown() {
        return countDown;
    }

    public void setCountDown(Long countDown) {
        this.countDown = countDown;
    }

    /**
     * Stored as sent; nothing in this class combines it with an amount or with annualRate.
     */
    public double getPerRevenue() {
        return perRevenue;
    }

    public void setPerRevenue(double perRevenue) {
        this.perRevenue = perRevenue;
    }

    /**
     * Only the field name matters to Gson, so the get prefix on this boolean accessor has no
     * effect on decoding.
     */
    public boolean getCanHongbao() {
        return canHongbao;
    }

    public void setCanHongbao(boolean canHongbao) {
        this.canHongbao = canHongbao;
    }

    /**
     * Read straight from the field; buyPrice is not derived from totalMoney or the invest limits.
     */
    public double getBuyPrice() {
        return this.buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }
}
