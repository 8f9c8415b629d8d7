/*
 * Holds one order line as a mutable bean. It has the same shape as the invoice detail, plus a unit
 * name, a net price and two pairs of discount fields, plain and manual, each split into a percent
 * and an amount. Fields are only read and written; no method computes a price, discount or total
 * from the others. The sale price, list price, tax percent, tax amount, amount and total amount
 * setters store their argument after ADGMath.roundToDecimals. The net price, all four discount
 * setters, the quantities and QuantityEquivalent store their argument unchanged. Defaults are 0
 * and empty strings, so fresh instances return no null until a setter is given one.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGMath;

public class DetailsOfTheOrderController {

    private int OrderItemID=0;
    private int OrderItemUniteID=0;
    /**
     * An int with no range check; no method here interprets its values.
     */
    private int OrderItemStatus=0;
    /**
     * The three quantity doubles are independent; no setter ties them to each other or to
     * QuantityEquivalent, so callers keep them in step.
     */
    private double OrderItemQuantityUnit=0;
    private double OrderItemQuantity=0;
    private double OrderItemQuantityBox=0;
    private int OrderItemOfferID=0;
    private String OrderItemCompanyID="";
    private String OrderItemWarehouseCode="";
    private String OrderItemProductReference="";
    private String OrderItemProductName="";
    private String OrderItemProductCode="";
    /**
     * Kept alongside OrderItemUniteID with nothing linking the two, so setting one does not update
     * the other.
     */
    private String OrderItemUnitName="";
    private String OrderItemTaxFormat="";
    /**
     * The six fields from sale price to total amount are written only through rounding setters;
     * the discount and net price fields below are not.
     */
    private double OrderItemSalePrice=0;
    private double OrderItemListPrice=0;
    private double OrderItemTaxPercent=0;
    private double OrderItemTaxAmount=0;
    private double OrderItemAmount=0;
    private double OrderItemTotalAmount=0;
    /**
     * The date is held as text with no parsing, so any string, including null, is accepted.
     */
    private String OrderItemDate="";
    private double QuantityEquivalent=0;
    private String OrderItemCostCenterCode="";
    /**
     * The net price is stored as given; nothing here derives it from the sale price minus
     * discounts, and it does not get the rounding that OrderItemSalePrice gets.
     */
    private double OrderItemPriceNet=0;
    /**
     * The percent and amount of each discount are separate fields; setting one leaves the other
     * unchanged, so callers must keep them consistent.
     */
    private double OrderItemDiscountPercent=0;
    private double OrderItemDiscountAmount=0;
    /**
     * The manual discount pair is independent of the plain discount pair above; no method combines
     * them or decides which applies.
     */
    private double OrderItemManualDiscountPercent=0;
    private double OrderItemManualDiscountAmount=0;

    public int getOrderItemStatus() {
        return OrderItemStatus;
    }

    public void setOrderItemStatus(int orderItemStatus) {
        OrderItemStatus = orderItemStatus;
    }

    public int getOrderItemID() {
        return OrderItemID;
    }

    public void setOrderItemID(int orderItemID) {
        OrderItemID = orderItemID;
    }

    public int getOrderItemUniteID() {
        return OrderItemUniteID;
    }

    public void setOrderItemUniteID(int orderItemUniteID) {
        OrderItemUniteID = orderItemUniteID;
    }

    public String getOrderItemCompanyID() {
        return OrderItemCompanyID;
    }

    public void setOrderItemCompanyID(String orderItemCompanyID) {
        OrderItemCompanyID = orderItemCompanyID;
    }

    public String getOrderItemWarehouseCode() {
        return OrderItemWarehouseCode;
    }

    public void setOrderItemWarehouseCode(String orderItemWarehouseCode) {
        OrderItemWarehouseCode = orderItemWarehouseCode;
    }

    public String getOrderItemProductReference() {
        return OrderItemProductReference;
    }

    public void setOrderItemProductReference(String orderItemProductReference) {
        OrderItemProductReference = orderItemProductReference;
    }

    public String getOrderItemProductName() {
        return OrderItemProductName;
    }

    public void setOrderItemProductName(String orderItemProductName) {
        OrderItemProductName = orderItemProductName;
    }

    public String getOrderItemTaxFormat() {
        return OrderItemTaxFormat;
    }

    public void setOrderItemTaxFormat(String orderItemTaxFormat) {
        OrderItemTaxFormat = orderItemTaxFormat;
    }

    public double getOrderItemSalePrice() {
        return OrderItemSalePrice;
    }

    public void setOrderItemSalePrice(double orderItemSalePrice)
    {
        // Rounding happens on write, so the caller's unrounded value is lost and the getter
        // returns only the rounded result.
        OrderItemSalePrice = ADGMath.roundToDecimals(orderItemSalePrice);
    }

    public double getOrderItemListPrice() {
        return OrderItemListPrice;
    }

    public void setOrderItemListPrice(double orderItemListPrice)
    {
        OrderItemListPrice = ADGMath.roundToDecimals(orderItemListPrice);
    }

    public double getOrderItemTaxPercent() {
        return OrderItemTaxPercent;
    }

    public void setOrderItemTaxPercent(double orderItemTaxPercent)
    {
        // The percentage goes through the same rounding call as the money amounts, so it is stored
        // the same way they are.
        OrderItemTaxPercent = ADGMath.roundToDecimals(orderItemTaxPercent);
    }

    public double getOrderItemQuantityUnit() {
        return OrderItemQuantityUnit;
    }

    public void setOrderItemQuantityUnit(double orderItemQuantityUnit) {
        OrderItemQuantityUnit = orderItemQuantityUnit;
    }

    public double getOrderItemQuantity() {
        return OrderItemQuantity;
    }

    public void setOrderItemQuantity(double orderItemQuantity) {
        OrderItemQuantity = orderItemQuantity;
    }

    public double getOrderItemQuantityBox() {
        return OrderItemQuantityBox;
    }

    public void setOrderItemQuantityBox(double orderItemQuantityBox) {
        OrderItemQuantityBox = orderItemQuantityBox;
    }

    public double getOrderItemAmount() {
        return OrderItemAmount;
    }

    public void setOrderItemAmount(double orderItemAmount)
    {
        OrderItemAmount = ADGMath.roundToDecimals(orderItemAmount);
    }

    public double getOrderItemTaxAmount() {
        return OrderItemTaxAmount;
    }

    public void setOrderItemTaxAmount(double orderItemTaxAmount)
    {
        OrderItemTaxAmount = ADGMath.roundToDecimals(orderItemTaxAmount);
    }

    public String getOrderItemDate() {
        return OrderItemDate;
    }

    public void setOrderItemDate(String orderItemDate) {
        OrderItemDate = orderItemDate;
    }

    public double getOrderItemTotalAmount() {
        return OrderItemTotalAmount;
    }

    public void setOrderItemTotalAmount(double orderItemTotalAmount)
    {
        // Stored independently of OrderItemAmount and OrderItemTaxAmount; no method recomputes the
        // total when either changes.
        OrderItemTotalAmount = ADGMath.roundToDecimals(orderItemTotalAmount);
    }

    public int getOrderItemOfferID() {
        return OrderItemOfferID;
    }

    public void setOrderItemOfferID(int orderItemOfferID) {
        OrderItemOfferID = orderItemOfferID;
    }

    public String getOrderItemCostCenterCode() {
        return OrderItemCostCenterCode;
    }

    public void setOrderItemCostCenterCode(String orderItemCostCenterCode) {
        OrderItemCostCenterCode = orderItemCostCenterCode;
    }

    public double getQuantityEquivalent() {
        return QuantityEquivalent;
    }

    public void setQuantityEquivalent(double quantityEquivalent) {
        QuantityEquivalent = quantityEquivalent;
    }

    public double getOrderItemPriceNet() {
        return OrderItemPriceNet;
    }

    public void setOrderItemPriceNet(double orderItemPriceNet) {
        // Stored without rounding, unlike OrderItemSalePrice and OrderItemListPrice.
        OrderItemPriceNet = orderItemPriceNet;
    }

    public double getOrderItemDiscountPercent() {
        return OrderItemDiscountPercent;
    }

    public void setOrderItemDiscountPercent(double orderItemDiscountPercent) {
        // Stored unrounded, and OrderItemDiscountAmount is not recalculated from it.
        OrderItemDiscountPercent = orderItemDiscountPercent;
    }

    public double getOrderItemDiscountAmount() {
        return OrderItemDiscountAmount;
    }

    public void setOrderItemDiscountAmount(double orderItemDiscountAmount) {
        OrderItemDiscountAmount = orderItemDiscountAmount;
    }

    public String getOrderItemProductCode() {
        return OrderItemProductCode;
    }

    public void setOrderItemProductCode(String orderItemProductCode) {
        OrderItemProductCode = orderItemProductCode;
    }

    public double getOrderItemManualDiscountPercent() {
        return OrderItemManualDiscountPercent;
    }

    public void setOrderItemManualDiscountPercent(double orderItemManualDiscountPercent) {
        // Stored unrounded; setting it does not change the manual discount amount or any price
        // field.
        OrderItemManualDiscountPercent = orderItemManualDiscountPercent;
    }

    public double getOrderItemManualDiscountAmount() {
        return OrderItemManualDiscountAmount;
    }

    public void setOrderItemManualDiscountAmount(double orderItemManualDiscountAmount) {
        OrderItemManualDiscountAmount = orderItemManualDiscountAmount;
    }

    public String getOrderItemUnitName() {
        return OrderItemUnitName;
    }

    public void setOrderItemUnitName(String orderItemUnitName) {
        OrderItemUnitName = orderItemUnitName;
    }
}
