/*
 * Holds one invoice line as a mutable bean: identifiers, status and offer links as int; codes,
 * names, tax format and date as String; and quantities, prices, tax and amounts as double. Nothing
 * is computed here. Callers fill fields through setters and read them back through getters, and no
 * setter checks ranges or how fields relate to each other. The six money and tax setters pass
 * their argument through ADGMath.roundToDecimals before storing it, while the quantity setters and
 * QuantityEquivalent store values exactly as given. Every field starts at 0 or an empty string, so
 * an untouched instance returns those defaults rather than null.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGMath;

/**
 * Clase Controller que contiene los datos y métodos del detalle de la factura
 */
public class DetailsOfTheInvoiceController {

    private int InvoiceItemID=0;
    private int InvoiceItemUniteID=0;
    /**
     * An int with no range check; any value the caller passes is stored, and no method here gives
     * it meaning.
     */
    private int InvoiceItemStatus=0;
    /**
     * The three quantity fields are independent doubles; no setter keeps them consistent with one
     * another or with QuantityEquivalent.
     */
    private double InvoiceItemQuantity=0;
    private double InvoiceItemQuantityUnit=0;
    private double InvoiceItemQuantityBox=0;
    private int InvoiceItemOfferID=0;
    private String InvoiceItemCompanyID="";
    private String InvoiceItemWarehouseCode="";
    private String InvoiceItemProductReference="";
    private String InvoiceItemProductName="";
    private String InvoiceItemTaxFormat="";
    /**
     * The date is kept as plain text with no parsing or format check, so any string is accepted.
     */
    private String InvoiceItemDate="";
    private String InvoiceItemCostCenterCode ="";
    private String InvoiceItemProductCode ="";

    /**
     * The fields from here to InvoiceItemTotalAmount are written only through their rounding
     * setters, so after a set they hold the value returned by ADGMath.roundToDecimals, not the
     * caller's raw double.
     */
    private double InvoiceItemSalePrice=0;
    private double InvoiceItemListPrice=0;
    private double InvoiceItemTaxAmount=0;
    private double InvoiceItemTaxPercent=0;
    private double InvoiceItemAmount=0;
    private double InvoiceItemTotalAmount=0;
    /**
     * Kept as an int rather than a boolean; the setter accepts any value without limiting it to a
     * flag range.
     */
    private int InvoiceItemBelongToAnOffer=0;
    private double QuantityEquivalent=0;

    public int getInvoiceItemID() {
        return InvoiceItemID;
    }

    public void setInvoiceItemID(int invoiceItemID) {
        InvoiceItemID = invoiceItemID;
    }

    public int getInvoiceItemUniteID() {
        return InvoiceItemUniteID;
    }

    public void setInvoiceItemUniteID(int invoiceItemUniteID) {
        InvoiceItemUniteID = invoiceItemUniteID;
    }

    public int getInvoiceItemStatus() {
        return InvoiceItemStatus;
    }

    public void setInvoiceItemStatus(int invoiceItemStatus) {
        InvoiceItemStatus = invoiceItemStatus;
    }

    public double getInvoiceItemQuantity() {
        return InvoiceItemQuantity;
    }

    /**
     * Stored as given; unlike the price and tax setters, no rounding is applied.
     */
    public void setInvoiceItemQuantity(double invoiceItemQuantity) {
        InvoiceItemQuantity = invoiceItemQuantity;
    }

    public double getInvoiceItemQuantityUnit() {
        return InvoiceItemQuantityUnit;
    }

    public void setInvoiceItemQuantityUnit(double invoiceItemQuantityUnit) {
        InvoiceItemQuantityUnit = invoiceItemQuantityUnit;
    }

    public double getInvoiceItemQuantityBox() {
        return InvoiceItemQuantityBox;
    }

    public void setInvoiceItemQuantityBox(double invoiceItemQuantityBox) {
        InvoiceItemQuantityBox = invoiceItemQuantityBox;
    }

    public int getInvoiceItemOfferID() {
        return InvoiceItemOfferID;
    }

    public void setInvoiceItemOfferID(int invoiceItemOfferID) {
        InvoiceItemOfferID = invoiceItemOfferID;
    }

    public String getInvoiceItemCompanyID() {
        return InvoiceItemCompanyID;
    }

    /**
     * Strings are assigned directly, so passing null is accepted and the getter then returns null
     * instead of the empty-string default.
     */
    public void setInvoiceItemCompanyID(String invoiceItemCompanyID) {
        InvoiceItemCompanyID = invoiceItemCompanyID;
    }

    public String getInvoiceItemWarehouseCode() {
        return InvoiceItemWarehouseCode;
    }

    public void setInvoiceItemWarehouseCode(String invoiceItemWarehouseCode) {
        InvoiceItemWarehouseCode = invoiceItemWarehouseCode;
    }

    public String getInvoiceItemProductReference() {
        return InvoiceItemProductReference;
    }

    public void setInvoiceItemProductReference(String invoiceItemProductReference) {
        InvoiceItemProductReference = invoiceItemProductReference;
    }

    public String getInvoiceItemProductName() {
        return InvoiceItemProductName;
    }

    public void setInvoiceItemProductName(String invoiceItemProductName) {
        InvoiceItemProductName = invoiceItemProductName;
    }

    public String getInvoiceItemTaxFormat() {
        return InvoiceItemTaxFormat;
    }

    public void setInvoiceItemTaxFormat(String invoiceItemTaxFormat) {
        InvoiceItemTaxFormat = invoiceItemTaxFormat;
    }

    public String getInvoiceItemDate() {
        return InvoiceItemDate;
    }

    public void setInvoiceItemDate(String invoiceItemDate) {
        InvoiceItemDate = invoiceItemDate;
    }

    public String getInvoiceItemCostCenterCode() {
        return InvoiceItemCostCenterCode;
    }

    public void setInvoiceItemCostCenterCode(String invoiceItemCostCenterCode) {
        InvoiceItemCostCenterCode = invoiceItemCostCenterCode;
    }

    public double getInvoiceItemSalePrice() {
        return InvoiceItemSalePrice;
    }

    public void setInvoiceItemSalePrice(double invoiceItemSalePrice)
    {
        // Rounding happens on write, so the original input is not kept and the getter returns only
        // the rounded value.
        InvoiceItemSalePrice = ADGMath.roundToDecimals(invoiceItemSalePrice);
    }

    public double getInvoiceItemListPrice() {
        return InvoiceItemListPrice;
    }

    public void setInvoiceItemListPrice(double invoiceItemListPrice)
    {
        InvoiceItemListPrice = ADGMath.roundToDecimals(invoiceItemListPrice);
    }

    public double getInvoiceItemTaxAmount() {
        return InvoiceItemTaxAmount;
    }

    public void setInvoiceItemTaxAmount(double invoiceItemTaxAmount)
    {
        InvoiceItemTaxAmount = ADGMath.roundToDecimals(invoiceItemTaxAmount);
    }

    public double getInvoiceItemTaxPercent() {
        return InvoiceItemTaxPercent;
    }

    public void setInvoiceItemTaxPercent(double invoiceItemTaxPercent)
    {
        // The percentage goes through the same ADGMath.roundToDecimals call as the money amounts,
        // so it is stored the same way they are.
        InvoiceItemTaxPercent = ADGMath.roundToDecimals(invoiceItemTaxPercent);
    }

    public double getInvoiceItemAmount() {
        return InvoiceItemAmount;
    }

    public void setInvoiceItemAmount(double invoiceItemAmount)
    {
        InvoiceItemAmount = ADGMath.roundToDecimals(invoiceItemAmount);
    }

    public double getInvoiceItemTotalAmount() {
        return InvoiceItemTotalAmount;
    }

    public void setInvoiceItemTotalAmount(double invoiceItemTotalAmount)
    {
        // The total is stored independently; nothing here derives it from the amount and the tax
        // amount, so callers must set it themselves.
        InvoiceItemTotalAmount = ADGMath.roundToDecimals(invoiceItemTotalAmount);
    }

    public int getInvoiceItemBelongToAnOffer() {
        return InvoiceItemBelongToAnOffer;
    }

    public void setInvoiceItemBelongToAnOffer(int invoiceItemBelongToAnOffer) {
        InvoiceItemBelongToAnOffer = invoiceItemBelongToAnOffer;
    }

    public double getQuantityEquivalent() {
        return QuantityEquivalent;
    }

    public void setQuantityEquivalent(double quantityEquivalent) {
        // Unlike the amount setters, this stores the value without rounding.
        QuantityEquivalent = quantityEquivalent;
    }

    public String getInvoiceItemProductCode() {
        return InvoiceItemProductCode;
    }

    public void setInvoiceItemProductCode(String invoiceItemProductCode) {
        InvoiceItemProductCode = invoiceItemProductCode;
    }
}
