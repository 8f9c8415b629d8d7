/*
 * Carries the values of one receivable line: company, cost center, invoice and payment codes,
 * invoice date, invoice balance, payment and discount amounts, new balance and a receipt income
 * code. It is a plain record. No method computes one amount from another, so NewBalance,
 * DiscountAmount and DiscountPercent hold only what callers store.
 */
package com.pelranix.sdmv2.controllers;

public class ReceivableDetailsController {
    private String CompanyID;
    private String CostCenterCode;
    private String InvoiceCode;
    private String PaymentCode;
    private String InvoiceDate;
    private double InvoiceBalance;
    private double PaymentAmount;
    private double DiscountAmount;
    /**
     * Stored separately from DiscountAmount; nothing in this class derives one from the other or
     * keeps the two consistent.
     */
    private double DiscountPercent;
    private double NewBalance;
    private int ReceiptIncomeCode;

    /**
     * Every string starts empty and every number starts at 0. Getters therefore return no nulls
     * unless a setter is later given null, and a fresh instance shows a zero balance, no payment
     * and no discount.
     */
    public ReceivableDetailsController(){
        CompanyID = "";
        CostCenterCode = "";
        InvoiceCode = "";
        PaymentCode = "";
        InvoiceDate = "";
        InvoiceBalance = 0;
        PaymentAmount = 0;
        DiscountAmount = 0;
        DiscountPercent = 0;
        NewBalance = 0;
        ReceiptIncomeCode = 0;
    }

    public String getCostCenterCode() {
        return CostCenterCode;
    }

    public void setCostCenterCode(String costCenterCode) {
        CostCenterCode = costCenterCode;
    }

    public int getReceiptIncomeCode() {
        return ReceiptIncomeCode;
    }

    public void setReceiptIncomeCode(int receiptIncomeCode) {
        ReceiptIncomeCode = receiptIncomeCode;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getInvoiceCode() {
        return InvoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        InvoiceCode = invoiceCode;
    }

    public String getPaymentCode() {
        return PaymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        PaymentCode = paymentCode;
    }

    public double getInvoiceBalance() {
        return InvoiceBalance;
    }

    public void setInvoiceBalance(double invoiceBalance) {
        InvoiceBalance = invoiceBalance;
    }

    public double getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        PaymentAmount = paymentAmount;
    }

    public String getInvoiceDate() {
        return InvoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        InvoiceDate = invoiceDate;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        DiscountAmount = discountAmount;
    }

    public double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        DiscountPercent = discountPercent;
    }

    public double getNewBalance() {
        return NewBalance;
    }

    public void setNewBalance(double newBalance) {
        NewBalance = newBalance;
    }
}
