/*
 * Holds the filter for a distribution query: a date range, integer flags, and lists of route, area
 * and product codes. The constructor gives every list an empty ArrayList, so getters return
 * non-null lists unless a setter was passed null. BuildDataDistribution reads onlyCustomersNotBuy
 * to choose between the bought and not-bought queries, and it passes the whole object to the model
 * queries. Every field type is String, int, or an ArrayList of String or Integer, all of which are
 * serializable.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

import java.io.Serializable;
import java.util.ArrayList;

public class Distribution implements Serializable {

    /**
     * Dates are kept as strings and passed on unparsed; this class checks neither their format nor
     * that fromDate comes before toDate.
     */
    private String fromDate;
    private String toDate;

    private int onlyCustomersOfTheDay;

    /**
     * Zero selects items and customers that did buy; any other value selects those that did not,
     * since BuildDataDistribution tests only for zero.
     */
    private int onlyCustomersNotBuy;

    private int dataOrigin;

    private ArrayList<String> routeCodes;

    private ArrayList<String> areaCodes;

    //set products
    private ArrayList<String> productReferences;
    private ArrayList<String> classificationCodes;
    private ArrayList<String> subClassificationCodes;
    private ArrayList<String> familyCodes;
    private ArrayList<String> productTypeCodes;
    private ArrayList<String> groupCodes;
    private ArrayList<Integer> brandId;

    /**
     * Lists start empty rather than null so callers can add codes straight to the lists the
     * getters return.
     */
    public Distribution()
    {
        this.routeCodes          = new ArrayList<>();
        this.areaCodes           = new ArrayList<>();
        this.productReferences   = new ArrayList<>();
        this.classificationCodes = new ArrayList<>();
        this.subClassificationCodes  = new ArrayList<>();
        this.familyCodes             = new ArrayList<>();
        this.productTypeCodes        = new ArrayList<>();
        this.groupCodes              = new ArrayList<>();
        this.brandId                 = new ArrayList<>();
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getOnlyCustomersOfTheDay() {
        return onlyCustomersOfTheDay;
    }

    public void setOnlyCustomersOfTheDay(int onlyCustomersOfTheDay) {
        this.onlyCustomersOfTheDay = onlyCustomersOfTheDay;
    }

    public int getOnlyCustomersNotBuy() {
        return onlyCustomersNotBuy;
    }

    public void setOnlyCustomersNotBuy(int onlyCustomersNotBuy) {
        this.onlyCustomersNotBuy = onlyCustomersNotBuy;
    }

    public int getDataOrigin() {
        return dataOrigin;
    }

    public void setDataOrigin(int dataOrigin) {
        this.dataOrigin = dataOrigin;
    }

    /**
     * Returns the live list, so adding to it changes this filter.
     */
    public ArrayList<String> getRouteCodes() {
        return routeCodes;
    }

    /**
     * Stores the reference it is given, not a copy, so later changes to the caller's list also
     * change this filter; the same holds for every list setter below.
     */
    public void setRouteCodes(ArrayList<String> routeCodes) {
        this.routeCodes = routeCodes;
    }

    public ArrayList<String> getAreaCodes() {
        return areaCodes;
    }

    public void setAreaCodes(ArrayList<String> areaCodes) {
        this.areaCodes = areaCodes;
    }

    public ArrayList<String> getProductReferences() {
        return productReferences;
    }

    public void setProductReferences(ArrayList<String> productReferences) {
        this.productReferences = productReferences;
    }

    public ArrayList<String> getClassificationCodes() {
        return classificationCodes;
    }

    public void setClassificationCodes(ArrayList<String> classificationCodes) {
        this.classificationCodes = classificationCodes;
    }

    public ArrayList<String> getSubClassificationCodes() {
        return subClassificationCodes;
    }

    public void setSubClassificationCodes(ArrayList<String> subClassificationCodes) {
        this.subClassificationCodes = subClassificationCodes;
    }

    public ArrayList<String> getFamilyCodes() {
        return familyCodes;
    }

    public void setFamilyCodes(ArrayList<String> familyCodes) {
        this.familyCodes = familyCodes;
    }

    public ArrayList<String> getProductTypeCodes() {
        return productTypeCodes;
    }

    public void setProductTypeCodes(ArrayList<String> productTypeCodes) {
        this.productTypeCodes = productTypeCodes;
    }

    public ArrayList<String> getGroupCodes() {
        return groupCodes;
    }

    public void setGroupCodes(ArrayList<String> groupCodes) {
        this.groupCodes = groupCodes;
    }

    /**
     * The brand filter holds Integer ids, unlike the string code lists above.
     */
    public ArrayList<Integer> getBrandId() {
        return brandId;
    }

    public void setBrandId(ArrayList<Integer> brandId) {
        this.brandId = brandId;
    }
}
