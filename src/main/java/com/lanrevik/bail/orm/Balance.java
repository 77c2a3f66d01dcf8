/*
 * Holds an account balance snapshot decoded from JSON. objectFromData hands the string to Gson,
 * which fills the private fields by matching JSON keys to field names, and the rest of the app
 * reads the values through the getters. Every field is a plain stored value with no derived logic,
 * so setting one, for example available, leaves total and the others unchanged.
 */
package com.lanrevik.bail.orm;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Serializable so a decoded snapshot can be written with Java serialization; since every field is
 * a primitive, the whole state is carried by default.
 */
public class Balance implements Serializable {

    /**
     * There are no naming annotations, so Gson uses each field name verbatim as its JSON key;
     * renaming a field such as currentInterestFreezen stops it being filled, and no error is
     * raised.
     */
    private int id;
    private double total;
    private double investTotal;
    private double currentInvestTotal;
    private double available;
    private double investAmount;
    private double investInterest;
    private double investInterestPadding;
    private double currentAmount;
    private double currentFrozen;
    private double currentInterestTotal;
    private double currentInterestYesterday;
    private double currentInterestPadding;
    private double currentInterestFreezen;
    private double currentCreditTotal;
    private double currentCreditRemain;
    /**
     * Stored exactly as received; the class does no scaling or rounding, so the form of the rate
     * is whatever the JSON holds.
     */
    private double annualRate;
    private double investFrozen;
    /**
     * Like every field here, this stays 0 when the JSON has no matching key, because Gson only
     * sets the fields it finds.
     */
    private double hongbaoAmount;

    /**
     * A new Gson is built on each call; malformed JSON makes Gson throw JsonSyntaxException, and
     * JSON keys with no matching field are ignored.
     */
    public static Balance objectFromData(String str) {

        return new Gson().fromJson(str, Balance.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getInvestTotal() {
        return investTotal;
    }

    public void setInvestTotal(double investTotal) {
        this.investTotal = investTotal;
    }

    public double getCurrentInvestTotal() {
        return currentInvestTotal;
    }

    public void setCurrentInvestTotal(double currentInvestTotal) {
        this.currentInvestTotal = currentInvestTotal;
    }

    public double getAvailable() {
        return available;
    }

    /**
     * Setters accept any double, including negatives or NaN, and check nothing against the other
     * fields.
     */
    public void setAvailable(double available) {
        this.available = available;
    }

    public double getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(double investAmount) {
        this.investAmount = investAmount;
    }

    public double getInvestInterest() {
        return investInterest;
    }

    public void setInvestInterest(double investInterest) {
        this.investInterest = investInterest;
    }

    public double getInvestInterestPadding() {
        return investInterestPadding;
    }

    public void setInvestInterestPadding(double investInterestPadding) {
        this.investInterestPadding = investInterestPadding;
    }

    /**
     * The accessors sit with the invest group though the field is declared after annualRate;
     * declaration order has no effect on how Gson fills it.
     */
    public double getInvestFrozen() {
        return investFrozen;
    }

    public void setInvestFrozen(double investFrozen) {
        this.investFrozen = investFrozen;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(double currentAmount) {
        this.currentAmount = currentAmount;
    }

    public double getCurrentFrozen() {
        return currentFrozen;
    }

    public void setCurrentFrozen(double currentFrozen) {
        this.currentFrozen = currentFrozen;
    }

    public double getCurrentInterestTotal() {
        return currentInterestTotal;
    }

    public void setCurrentInterestTotal(double currentInterestTotal) {
        this.currentInterestTotal = currentInterestTotal;
    }

    public double getCurrentInterestYesterday() {
        return currentInterestYesterday;
    }

    public void setCurrentInterestYesterday(double currentInterestYesterday) {
        this.currentInterestYesterday = currentInterestYesterday;
    }

    public double getCurrentInterestPadding() {
        return currentInterestPadding;
    }

    public void setCurrentInterestPadding(double currentInterestPadding) {
        this.currentInterestPadding = currentInterestPadding;
    }

    /**
     * The field name, not this accessor's name, decides which JSON key Gson reads, so the Freezen
     * spelling has to match the incoming key.
     */
    public double getCurrentInterestFreezen() {
        return currentInterestFreezen;
    }

    public void setCurrentInterestFreezen(double currentInterestFreezen) {
        this.currentInterestFreezen = currentInterestFreezen;
    }

    public double getCurrentCreditTotal() {
        return currentCreditTotal;
    }

    public void setCurrentCreditTotal(double currentCreditTotal) {
        this.currentCreditTotal = currentCreditTotal;
    }

    public double getCurrentCreditRemain() {
        return currentCreditRemain;
    }

    public void setCurrentCreditRemain(double currentCreditRemain) {
        this.currentCreditRemain = currentCreditRemain;
    }

    public double getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(double annualRate) {
        this.annualRate = annualRate;
    }

    public double getHongbaoAmount() {
        return hongbaoAmount;
    }

    public void setHongbaoAmount(double hongbaoAmount) {
        this.hongbaoAmount = hongbaoAmount;
    }
}
