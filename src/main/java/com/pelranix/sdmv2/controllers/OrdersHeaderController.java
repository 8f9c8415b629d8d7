/*
 * Carries the header of one order as mutable state: int identifiers and counters, customer,
 * seller, note and date text, and double totals and coordinates. Callers fill it with setters and
 * read it back with getters, and no field is derived from another. Five string getters return a
 * trimmed copy of their field, so those fields must not hold null, while the stored text keeps its
 * spaces. Three of the six total setters pass input through ADGMath.roundToDecimals; gross, tax
 * and final amount are stored as given.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGMath;

public class OrdersHeaderController {

    /**
     * Int fields stored as given by their setters; the codes used for type, status, modifying and
     * condition are not checked here.
     */
    private int     OrderID, OrderIDReference, OrderType, OrderStatus, OrderModifying,
                    OrderDetailsCount, OrderCondition;
    private String  OrderCompanyID, OrderCostCenterCode, OrderCustomerCode, OrderCustomerName,
                    OrderCustomerAddress, OrderCustomerRNC, OrderCustomerPhone, OrderSellerCode,
                    OrderSellerName, OrderNote, OrderDate, OrderDateFinish, CustomerEmail;
    private double  OrderGrossAmount, OrderDiscountAmount, OrderDiscountPercent, OrderTaxAmount,
                    OrderTaxedAmount, OrderAmount, Longitude, Latitude;

    /**
     * Every string starts as empty text, so the trimming getters work on a fresh instance before
     * any setter is called.
     */
    public OrdersHeaderController() {
        OrderID                 = 0;
        OrderIDReference        = 0;
        OrderType               = 0;
        OrderStatus             = 0;
        OrderModifying          = 0;
        OrderCondition          = 0;
        OrderDetailsCount       = 0;
        OrderCompanyID          = "";
        OrderCostCenterCode     = "";
        OrderCustomerCode       = "";
        OrderCustomerName       = "";
        OrderCustomerAddress    = "";
        OrderCustomerRNC        = "";
        OrderCustomerPhone      = "";
        OrderSellerCode         = "";
        OrderSellerName         = "";
        OrderNote               = "";
        OrderDate               = "";
        OrderDateFinish         = "";
        OrderGrossAmount        = 0;
        OrderDiscountAmount     = 0;
        OrderDiscountPercent    = 0;
        OrderTaxAmount          = 0;
        OrderTaxedAmount        = 0;
        OrderAmount             = 0;
        Longitude               = 0;
        Latitude                = 0;
        CustomerEmail           = "";
    }

    public int getOrderID() {
        return OrderID;
    }

    public void setOrderID(int orderID) {
        OrderID = orderID;
    }

    public int getOrderIDReference() {
        return OrderIDReference;
    }

    public void setOrderIDReference(int orderIDReference) {
        OrderIDReference = orderIDReference;
    }

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getOrderCompanyID() {
        // Returns the trimmed field, so a stored value of "  C01 " reads back as "C01"; if
        // setOrderCompanyID was given null, this call throws NullPointerException.
        return OrderCompanyID.trim();
    }

    /**
     * Stores the text untrimmed; trimming happens only on read, so the field itself may keep
     * leading or trailing spaces.
     */
    public void setOrderCompanyID(String orderCompanyID) {
        OrderCompanyID = orderCompanyID;
    }

    public String getOrderCustomerCode() {
        return OrderCustomerCode.trim();
    }

    public void setOrderCustomerCode(String orderCustomerCode) {
        OrderCustomerCode = orderCustomerCode;
    }

    public String getOrderSellerCode() {
        return OrderSellerCode.trim();
    }

    public void setOrderSellerCode(String orderSellerCode) {
        OrderSellerCode = orderSellerCode;
    }

    public String getOrderNote() {
        // Follows the same trim-on-read rule as the company id, so a note made only of spaces
        // reads back as empty text.
        return OrderNote.trim();
    }

    public void setOrderNote(String orderNote) {
        OrderNote = orderNote;
    }

    public String getOrderDate() {
        return OrderDate.trim();
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public double getOrderGrossAmount() {
        return OrderGrossAmount;
    }

    /**
     * Stored without ADGMath.roundToDecimals, unlike the discount and taxed setters, so
     * getOrderGrossAmount returns the raw double.
     */
    public void setOrderGrossAmount(double orderGrossAmount) {
        OrderGrossAmount = orderGrossAmount;
    }

    public double getOrderDiscountAmount() {
        return OrderDiscountAmount;
    }

    /**
     * Passed through ADGMath.roundToDecimals before storage; the getter returns that result, not
     * the raw input.
     */
    public void setOrderDiscountAmount(double orderDiscountAmount) {
        OrderDiscountAmount = ADGMath.roundToDecimals(orderDiscountAmount);
    }

    public double getOrderDiscountPercent() {
        return OrderDiscountPercent;
    }

    /**
     * Kept separately from the discount amount; setting the percent does not recompute
     * OrderDiscountAmount or any total.
     */
    public void setOrderDiscountPercent(double orderDiscountPercent) {
        OrderDiscountPercent = ADGMath.roundToDecimals(orderDiscountPercent);
    }

    public double getOrderTaxAmount() {
        return OrderTaxAmount;
    }

    /**
     * Stored as given, while the taxed amount setter goes through ADGMath.roundToDecimals, so
     * callers comparing the two see the tax in raw form.
     */
    public void setOrderTaxAmount(double orderTaxAmount) {
        OrderTaxAmount = orderTaxAmount;
    }

    public double getOrderTaxedAmount() {
        return OrderTaxedAmount;
    }

    public void setOrderTaxedAmount(double orderTaxedAmount) {
        OrderTaxedAmount = ADGMath.roundToDecimals(orderTaxedAmount);
    }

    public String getOrderCustomerName() {
        // Returned as stored: unlike the code getters, the name is not trimmed.
        return OrderCustomerName;
    }

    public void setOrderCustomerName(String orderCustomerName) {
        OrderCustomerName = orderCustomerName;
    }

    public String getOrderCustomerAddress() {
        return OrderCustomerAddress;
    }

    public void setOrderCustomerAddress(String orderCustomerAddress) {
        OrderCustomerAddress = orderCustomerAddress;
    }

    public String getOrderCustomerRNC() {
        return OrderCustomerRNC;
    }

    public void setOrderCustomerRNC(String orderCustomerRNC) {
        OrderCustomerRNC = orderCustomerRNC;
    }

    public String getOrderCustomerPhone() {
        return OrderCustomerPhone;
    }

    public void setOrderCustomerPhone(String orderCustomerPhone) {
        OrderCustomerPhone = orderCustomerPhone;
    }

    public String getOrderSellerName() {
        return OrderSellerName;
    }

    public void setOrderSellerName(String orderSellerName) {
        OrderSellerName = orderSellerName;
    }

    public double getOrderAmount() {
        return OrderAmount;
    }

    /**
     * Stored as given and not derived from gross, discount or tax; the caller supplies the final
     * value.
     */
    public void setOrderAmount(double orderAmount) {
        OrderAmount = orderAmount;
    }

    public String getOrderCostCenterCode() {
        return OrderCostCenterCode;
    }

    public void setOrderCostCenterCode(String orderCostCenterCode) {
        OrderCostCenterCode = orderCostCenterCode;
    }

    public double getLongitude() {
        return Longitude;
    }

    /**
     * No range check; a fresh instance reports 0 for both coordinates until they are set.
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getOrderDateFinish() {
        return OrderDateFinish;
    }

    public void setOrderDateFinish(String orderDateFinish) {
        OrderDateFinish = orderDateFinish;
    }

    public int getOrderModifying() {
        return OrderModifying;
    }

    public void setOrderModifying(int orderModifying) {
        OrderModifying = orderModifying;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        CustomerEmail = customerEmail;
    }

    public int getOrderDetailsCount() {
        return OrderDetailsCount;
    }

    /**
     * Kept up to date by the caller; nothing here counts detail lines.
     */
    public void setOrderDetailsCount(int orderDetailsCount) {
        OrderDetailsCount = orderDetailsCount;
    }

    public int getOrderCondition() {
        return OrderCondition;
    }

    /**
     * Stored as given, independent of OrderStatus and OrderType.
     */
    public void setOrderCondition(int orderCondition) {
        OrderCondition = orderCondition;
    }
}
