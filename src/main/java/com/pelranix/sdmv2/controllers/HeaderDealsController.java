/*
 * Holds one deal header as a mutable bean: int ids, type, status, bonus, discount and unit fields;
 * text company, product, date and description fields; and double quantity, limit, used quantity
 * and discount percent. Every method is a plain getter or setter with no rounding, trimming or
 * validation. Nothing keeps fields consistent with each other, for example used quantity against
 * the limit or the start date against the end date. Defaults are 0 and empty strings.
 */
package com.pelranix.sdmv2.controllers;

public class HeaderDealsController {

    private int     HeaderDealsID=0;
    /**
     * The int fields from here to UnitId accept any value, and no method here gives their values a
     * meaning or limits their range.
     */
    private int     HeaderDealsStatus=0;
    private int     HeaderDealType=0;
    private int     BonusClassification=0;
    private int     ApplyForDiscount=0;
    private int     UnitId=0;
    private String  HeaderDealsCompanyID="";
    private String  HeaderDealsProductReference="";
    private String  HeaderDealsProductName="";
    /**
     * Start and end dates are plain strings with no parsing, so nothing checks their format or
     * that the start comes before the end.
     */
    private String  HeaderDealsStartDate="";
    private String  HeaderDealsEndDate="";
    private String  Description="";
    /**
     * Quantity, limit and used quantity are independent doubles; no setter compares them, so a
     * used quantity above the limit is stored without complaint.
     */
    private double  HeaderDealsQuantity=0;
    private double  HeaderDealsLimit=0;
    private double  UsedQuantity=0;
    /**
     * Stored exactly as given, with no rounding, unlike the price fields on order and invoice
     * lines.
     */
    private double  DiscountPercent=0;

    public int getHeaderDealsID() {
        return HeaderDealsID;
    }

    public void setHeaderDealsID(int headerDealsID) {
        HeaderDealsID = headerDealsID;
    }

    public int getHeaderDealsStatus() {
        return HeaderDealsStatus;
    }

    public void setHeaderDealsStatus(int headerDealsStatus) {
        HeaderDealsStatus = headerDealsStatus;
    }

    public String getHeaderDealsCompanyID() {
        return HeaderDealsCompanyID;
    }

    public void setHeaderDealsCompanyID(String headerDealsCompanyID) {
        HeaderDealsCompanyID = headerDealsCompanyID;
    }

    public String getHeaderDealsProductReference() {
        return HeaderDealsProductReference;
    }

    public void setHeaderDealsProductReference(String headerDealsProductReference) {
        HeaderDealsProductReference = headerDealsProductReference;
    }

    public String getHeaderDealsProductName() {
        return HeaderDealsProductName;
    }

    public void setHeaderDealsProductName(String headerDealsProductName) {
        HeaderDealsProductName = headerDealsProductName;
    }

    public String getHeaderDealsStartDate() {
        return HeaderDealsStartDate;
    }

    public void setHeaderDealsStartDate(String headerDealsStartDate) {
        HeaderDealsStartDate = headerDealsStartDate;
    }

    public String getHeaderDealsEndDate() {
        return HeaderDealsEndDate;
    }

    public void setHeaderDealsEndDate(String headerDealsEndDate) {
        HeaderDealsEndDate = headerDealsEndDate;
    }

    public double getHeaderDealsQuantity() {
        return HeaderDealsQuantity;
    }

    public void setHeaderDealsQuantity(double headerDealsQuantity) {
        HeaderDealsQuantity = headerDealsQuantity;
    }

    public double getHeaderDealsLimit() {
        return HeaderDealsLimit;
    }

    public void setHeaderDealsLimit(double headerDealsLimit) {
        HeaderDealsLimit = headerDealsLimit;
    }

    public int getHeaderDealType() {
        return HeaderDealType;
    }

    public void setHeaderDealType(int headerDealType) {
        HeaderDealType = headerDealType;
    }

    public int getBonusClassification() {
        return BonusClassification;
    }

    public void setBonusClassification(int bonusClassification) {
        BonusClassification = bonusClassification;
    }

    public int getApplyForDiscount() {
        return ApplyForDiscount;
    }

    public void setApplyForDiscount(int applyForDiscount) {
        ApplyForDiscount = applyForDiscount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public double getUsedQuantity() {
        return UsedQuantity;
    }

    public void setUsedQuantity(double usedQuantity) {
        // No accumulation happens here; the setter replaces the value, so callers must add to the
        // current amount themselves.
        UsedQuantity = usedQuantity;
    }

    public double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        // Stored unchanged; no method applies it to a price.
        DiscountPercent = discountPercent;
    }

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }
}
