/*
 * Holds one line of a deal: product, unit, warehouse, quantity and price, plus an amount derived
 * from quantity and price. Setters store values unchanged, and fields default to 0 or the empty
 * string.
 */
package com.pelranix.sdmv2.controllers;

public class DetailsDealsController {
	private int DetailsDealsID = 0,DetailsDealsUnitID = 0;
    /**
     * Quantity and price are the only inputs to the amount getter; the amount field is held
     * separately from them.
     */
    private double DetailsDealsProductQuantity = 0, DetailsDealsProductPrice = 0, DetailsDealsAmount = 0;
	private String DetailsDealsCompanyID = "", DetailsDealsProductReference = "", DetailsDealsProductName = "", DetailsDealsUnitName = "", DetailsDealsWareHouseCode = "", DetailsDealsWareHouseName = "";

    public int getDetailsDealsID() {
        return DetailsDealsID;
    }

    public void setDetailsDealsID(int detailsDealsID) {
        DetailsDealsID = detailsDealsID;
    }

    public int getDetailsDealsUnitID() {
        return DetailsDealsUnitID;
    }

    public void setDetailsDealsUnitID(int detailsDealsUnitID) {
        DetailsDealsUnitID = detailsDealsUnitID;
    }

    public double getDetailsDealsProductQuantity() {
        return DetailsDealsProductQuantity;
    }

    public void setDetailsDealsProductQuantity(double detailsDealsProductQuantity) {
        DetailsDealsProductQuantity = detailsDealsProductQuantity;
    }

    public double getDetailsDealsProductPrice() {
        return DetailsDealsProductPrice;
    }

    public void setDetailsDealsProductPrice(double detailsDealsProductPrice) {
        DetailsDealsProductPrice = detailsDealsProductPrice;
    }

    public String getDetailsDealsCompanyID() {
        return DetailsDealsCompanyID;
    }

    public void setDetailsDealsCompanyID(String detailsDealsCompanyID) {
        DetailsDealsCompanyID = detailsDealsCompanyID;
    }

    public String getDetailsDealsProductReference() {
        return DetailsDealsProductReference;
    }

    public void setDetailsDealsProductReference(String detailsDealsProductReference) {
        DetailsDealsProductReference = detailsDealsProductReference;
    }

    public String getDetailsDealsProductName() {
        return DetailsDealsProductName;
    }

    public void setDetailsDealsProductName(String detailsDealsProductName) {
        DetailsDealsProductName = detailsDealsProductName;
    }

    public String getDetailsDealsUnitName() {
        return DetailsDealsUnitName;
    }

    public String getDetailsDealsWareHouseCode() {
        return DetailsDealsWareHouseCode;
    }

    public void setDetailsDealsWareHouseCode(String detailsDealsWareHouseCode) {
        DetailsDealsWareHouseCode = detailsDealsWareHouseCode;
    }

    public String getDetailsDealsWareHouseName() {
        return DetailsDealsWareHouseName;
    }

    public void setDetailsDealsWareHouseName(String detailsDealsWareHouseName) {
        DetailsDealsWareHouseName = detailsDealsWareHouseName;
    }

    public void setDetailsDealsUnitName(String detailsDealsUnitName) {
        DetailsDealsUnitName = detailsDealsUnitName;
    }

    /**
     * Computed on each call as quantity times price, so 3 units at 12.50 give 37.5, and either
     * input at 0 gives 0. As a double product it can carry binary rounding, such as 0.1 times 3
     * giving 0.30000000000000004.
     */
    public double getDetailsDealsAmount() {
        return this.getDetailsDealsProductQuantity()*this.getDetailsDealsProductPrice();
    }

    /**
     * The value stored here does not change what getDetailsDealsAmount returns, because that
     * getter multiplies quantity and price. To change the amount, change quantity or price.
     */
    public void setDetailsDealsAmount(double totalAmountTransformed) {
        DetailsDealsAmount = totalAmountTransformed;
    }
}
