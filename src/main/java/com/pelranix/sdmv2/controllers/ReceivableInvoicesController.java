/*
 * Holds the values of one invoice row as plain mutable state: eight strings, eight double amounts,
 * two ints and a boolean, each read and written through its own getter and setter pair. No method
 * computes anything, so none of the amounts is derived from another, and whoever sets the balance,
 * payment, pending, discount and credit note values must keep them consistent. Strings start empty
 * and numbers start at zero, so an instance read before any setter returns those defaults and not
 * null.
 */
package com.pelranix.sdmv2.controllers;

public class ReceivableInvoicesController {
    
    private String CompanyID = "";
    private String InvoiceCode = "";
    private String CostCenterCode = "";
    private String CustomerCode = "";
    private String InvoiceDate = "";
    private String ExpirationDate = "";
    private String PaymentCode = "";
    /**
     * This field keeps a snake_case name, so its accessors are getSeller_code and setSeller_code,
     * unlike the capitalized names around it.
     */
    private String seller_code = "";
    
    /**
     * The amounts are doubles, so sums and differences built from them carry binary rounding;
     * adding 0.1 and 0.2 gives 0.30000000000000004, so round before comparing or showing them.
     */
    private double InvoiceAmount = 0;
    private double InvoiceBalance = 0;
    private double TotalAmount = 0;
    private double PaymentAmount = 0;
    private double PendingAmount = 0;
    private double DiscountAmount = 0;
    /**
     * DiscountPercent is kept apart from DiscountAmount, and setting one never updates the other,
     * so a caller that changes the percent must also set the matching amount.
     */
    private double DiscountPercent = 0;
    private double CreditNoteAmount = 0;
    
    private int InvoiceID = 0;
    /**
     * Plain int with no range check; any value given to its setter is kept as is.
     */
    private int FuturisticCheck = 0;
    
    /**
     * Starts false; no method here reads it, so it only matters to callers that mark rows.
     */
    private boolean Selected = false;

    public String getCompanyID() {
        return CompanyID;
    }

    /**
     * Setters store the argument unchanged, null included, and these getters return it without
     * trimming, so a null passed in comes back as null.
     */
    public void setCompanyID(String CompanyID) {
        this.CompanyID = CompanyID;
    }

    public String getInvoiceCode() {
        return InvoiceCode;
    }

    public void setInvoiceCode(String InvoiceCode) {
        this.InvoiceCode = InvoiceCode;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String CustomerCode) {
        this.CustomerCode = CustomerCode;
    }

    public String getInvoiceDate() {
        return InvoiceDate;
    }

    public void setInvoiceDate(String InvoiceDate) {
        this.InvoiceDate = InvoiceDate;
    }

    public double getInvoiceAmount() {
        return InvoiceAmount;
    }

    public void setInvoiceAmount(double InvoiceAmount) {
        this.InvoiceAmount = InvoiceAmount;
    }

    public double getInvoiceBalance() {
        return InvoiceBalance;
    }

    public void setInvoiceBalance(double InvoiceBalance) {
        this.InvoiceBalance = InvoiceBalance;
    }

    public String getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(String ExpirationDate) {
        this.ExpirationDate = ExpirationDate;
    }

    public String getPaymentCode() {
        return PaymentCode;
    }

    public void setPaymentCode(String PaymentCode) {
        this.PaymentCode = PaymentCode;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean Selected) {
        this.Selected = Selected;
    }

    public String getCostCenterCode() {
        return CostCenterCode;
    }

    public void setCostCenterCode(String CostCenterCode) {
        this.CostCenterCode = CostCenterCode;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    public double getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(double PaymentAmount) {
        this.PaymentAmount = PaymentAmount;
    }

    public int getInvoiceID() {
        return InvoiceID;
    }

    public void setInvoiceID(int InvoiceID) {
        this.InvoiceID = InvoiceID;
    }

    public String getSeller_code() {
        return seller_code;
    }

    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public int getFuturisticCheck() {
        return FuturisticCheck;
    }

    public void setFuturisticCheck(int FuturisticCheck) {
        this.FuturisticCheck = FuturisticCheck;
    }

    public double getPendingAmount() {
        return PendingAmount;
    }

    public void setPendingAmount(double PendingAmount) {
        this.PendingAmount = PendingAmount;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double DiscountAmount) {
        this.DiscountAmount = DiscountAmount;
    }

    public double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(double DiscountPercent) {
        this.DiscountPercent = DiscountPercent;
    }

    public double getCreditNoteAmount() {
        return CreditNoteAmount;
    }

    public void setCreditNoteAmount(double CreditNoteAmount) {
        this.CreditNoteAmount = CreditNoteAmount;
    }
    
}
