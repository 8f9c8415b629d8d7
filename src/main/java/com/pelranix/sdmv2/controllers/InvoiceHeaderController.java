/*
 * Carries the header of one invoice as mutable state: identifiers and markers as ints, customer,
 * seller, NCF and payment text as strings, and money and coordinates as doubles. A caller creates
 * an empty instance, fills it with setters and reads it back with getters. No field is derived
 * from another, so changing one total does not recompute gross, discount, tax or amount. The six
 * total setters pass their input through ADGMath.roundToDecimals before storing it, while the
 * cash, check and card amounts and the coordinates are stored unchanged.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGMath;

public class InvoiceHeaderController {

    /**
     * Integer fields whose setters store any int without range checks, so whatever codes a caller
     * uses for type, status or the null, printed and confirmed markers are kept as given.
     */
    private int     InvoiceID, InvoiceIDReference, InvoiceType, InvoiceStatus,
                    InvoiceNull,InvoicePrinted,InvoiceConfirmed, FuturisticCheck,
                    InvoiceDetailsCount;
    /**
     * String fields, all set to empty text by the constructor, so getters return non-null values
     * until a caller stores null through a setter. Dates are kept as text, so no format is checked
     * or parsed here.
     */
    private String  InvoiceCompanyID, InvoiceCostCenterCode, InvoiceCustomerCode,
                    InvoiceCustomerName, InvoiceCustomerAddress, InvoiceCustomerRNC,
                    InvoiceCustomerPhone, InvoiceSellerCode,
                    InvoiceSellerName, InvoiceNote, InvoiceDate, InvoiceDateFinish,
                    InvoiceNCFType, InvoiceNCF, InvoiceBox, CheckAccount,
                    BankAccount,CheckNumber, CardNumber, CardBank,
                    FuturisticCheckDate, InvoiceNCFExpirationDate;
    /**
     * Double fields; only the six invoice total setters go through ADGMath.roundToDecimals, so a
     * CashAmount of 10.005, for example, is returned by its getter unchanged.
     */
    private double  InvoiceGrossAmount, InvoiceDiscountAmount,
                    InvoiceDiscountPercent, InvoiceTaxAmount,
                    InvoiceTaxedAmount, InvoiceAmount, Longitude, Latitude, CashAmount,
                    CheckAmount, CardAmount;

    /**
     * Assigns fields directly instead of through the setters, so the ADGMath.roundToDecimals step
     * in the total setters does not run here; with every starting value at zero this makes no
     * difference.
     */
    public InvoiceHeaderController() {
        InvoiceID = 0;
        InvoiceIDReference = 0;
        InvoiceType = 0;
        InvoiceStatus = 0;
        InvoiceNull = 0;
        InvoicePrinted = 0;
        InvoiceConfirmed = 0;
        FuturisticCheck = 0;
        InvoiceDetailsCount = 0;
        InvoiceCompanyID = "";
        InvoiceCostCenterCode = "";
        InvoiceCustomerCode = "";
        InvoiceCustomerName = "";
        InvoiceCustomerAddress = "";
        InvoiceCustomerRNC = "";
        InvoiceCustomerPhone = "";
        InvoiceSellerCode = "";
        InvoiceSellerName = "";
        InvoiceNote = "";
        InvoiceDate = "";
        InvoiceDateFinish = "";
        InvoiceNCFType = "";
        InvoiceNCF = "";
        InvoiceBox = "";
        CheckAccount = "";
        BankAccount = "";
        CheckNumber = "";
        CardNumber = "";
        CardBank = "";
        FuturisticCheckDate = "";
        InvoiceNCFExpirationDate = "";
        InvoiceGrossAmount = 0;
        InvoiceDiscountAmount = 0;
        InvoiceDiscountPercent = 0;
        InvoiceTaxAmount = 0;
        InvoiceTaxedAmount = 0;
        InvoiceAmount = 0;
        Longitude = 0;
        Latitude = 0;
        CashAmount = 0;
        CheckAmount = 0;
        CardAmount = 0;
    }

    public int getInvoiceID() {
        return InvoiceID;
    }

    /**
     * Stores the id as given; no uniqueness or sign check is made, and the constructor's 0 stays
     * until this is called.
     */
    public void setInvoiceID(int invoiceID) {
        InvoiceID = invoiceID;
    }

    public int getInvoiceIDReference() {
        return InvoiceIDReference;
    }

    /**
     * Independent of InvoiceID: setting one never changes the other.
     */
    public void setInvoiceIDReference(int invoiceIDReference) {
        InvoiceIDReference = invoiceIDReference;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public int getInvoiceStatus() {
        return InvoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        InvoiceStatus = invoiceStatus;
    }

    public String getInvoiceCompanyID() {
        return InvoiceCompanyID;
    }

    public void setInvoiceCompanyID(String invoiceCompanyID) {
        InvoiceCompanyID = invoiceCompanyID;
    }

    public String getInvoiceCostCenterCode() {
        return InvoiceCostCenterCode;
    }

    public void setInvoiceCostCenterCode(String invoiceCostCenterCode) {
        InvoiceCostCenterCode = invoiceCostCenterCode;
    }

    public String getInvoiceCustomerCode() {
        return InvoiceCustomerCode;
    }

    public void setInvoiceCustomerCode(String invoiceCustomerCode) {
        InvoiceCustomerCode = invoiceCustomerCode;
    }

    public String getInvoiceCustomerName() {
        return InvoiceCustomerName;
    }

    public void setInvoiceCustomerName(String invoiceCustomerName) {
        InvoiceCustomerName = invoiceCustomerName;
    }

    public String getInvoiceCustomerAddress() {
        return InvoiceCustomerAddress;
    }

    public void setInvoiceCustomerAddress(String invoiceCustomerAddress) {
        InvoiceCustomerAddress = invoiceCustomerAddress;
    }

    public String getInvoiceCustomerRNC() {
        return InvoiceCustomerRNC;
    }

    public void setInvoiceCustomerRNC(String invoiceCustomerRNC) {
        InvoiceCustomerRNC = invoiceCustomerRNC;
    }

    public String getInvoiceCustomerPhone() {
        return InvoiceCustomerPhone;
    }

    public void setInvoiceCustomerPhone(String invoiceCustomerPhone) {
        InvoiceCustomerPhone = invoiceCustomerPhone;
    }

    public String getInvoiceSellerCode() {
        return InvoiceSellerCode;
    }

    public void setInvoiceSellerCode(String invoiceSellerCode) {
        InvoiceSellerCode = invoiceSellerCode;
    }

    public String getInvoiceSellerName() {
        return InvoiceSellerName;
    }

    public void setInvoiceSellerName(String invoiceSellerName) {
        InvoiceSellerName = invoiceSellerName;
    }

    public String getInvoiceNote() {
        return InvoiceNote;
    }

    public void setInvoiceNote(String invoiceNote) {
        InvoiceNote = invoiceNote;
    }

    public String getInvoiceDate() {
        return InvoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        InvoiceDate = invoiceDate;
    }

    public double getInvoiceGrossAmount() {
        return InvoiceGrossAmount;
    }

    /**
     * The gross value goes through ADGMath.roundToDecimals, so a later get returns that call's
     * result rather than the raw input; discount, tax and amount are not derived from it.
     */
    public void setInvoiceGrossAmount(double invoiceGrossAmount) {
        InvoiceGrossAmount = ADGMath.roundToDecimals(invoiceGrossAmount);
    }

    public double getInvoiceDiscountAmount() {
        return InvoiceDiscountAmount;
    }

    public void setInvoiceDiscountAmount(double invoiceDiscountAmount) {
        InvoiceDiscountAmount = ADGMath.roundToDecimals(invoiceDiscountAmount);
    }

    public double getInvoiceDiscountPercent() {
        return InvoiceDiscountPercent;
    }

    /**
     * Stored separately from InvoiceDiscountAmount; setting one does not update the other, so
     * callers must keep the two consistent themselves.
     */
    public void setInvoiceDiscountPercent(double invoiceDiscountPercent) {
        InvoiceDiscountPercent = ADGMath.roundToDecimals(invoiceDiscountPercent);
    }

    public double getInvoiceTaxAmount() {
        return InvoiceTaxAmount;
    }

    public void setInvoiceTaxAmount(double invoiceTaxAmount) {
        InvoiceTaxAmount = ADGMath.roundToDecimals(invoiceTaxAmount);
    }

    public double getInvoiceTaxedAmount() {
        return InvoiceTaxedAmount;
    }

    public void setInvoiceTaxedAmount(double invoiceTaxedAmount) {
        InvoiceTaxedAmount = ADGMath.roundToDecimals(invoiceTaxedAmount);
    }

    public double getInvoiceAmount() {
        return InvoiceAmount;
    }

    /**
     * Not recomputed from the other totals; the caller supplies the final amount, which is stored
     * after ADGMath.roundToDecimals.
     */
    public void setInvoiceAmount(double invoiceAmount) {
        InvoiceAmount = ADGMath.roundToDecimals(invoiceAmount);
    }

    public double getLongitude() {
        return Longitude;
    }

    /**
     * Coordinates are stored with no range check, so the constructor's default 0 cannot be told
     * apart from a real reading of 0.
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

    public String getInvoiceNCFType() {
        return InvoiceNCFType;
    }

    public void setInvoiceNCFType(String invoiceNCFType) {
        InvoiceNCFType = invoiceNCFType;
    }

    public String getInvoiceNCF() {
        return InvoiceNCF;
    }

    /**
     * Kept as plain text; nothing here ties it to InvoiceNCFType or InvoiceNCFExpirationDate, so
     * callers set the three together.
     */
    public void setInvoiceNCF(String invoiceNCF) {
        InvoiceNCF = invoiceNCF;
    }

    public String getInvoiceBox() {
        return InvoiceBox;
    }

    public void setInvoiceBox(String invoiceBox) {
        InvoiceBox = invoiceBox;
    }

    public int getInvoiceNull() {
        return InvoiceNull;
    }

    public void setInvoiceNull(int invoiceNull) {
        InvoiceNull = invoiceNull;
    }

    public int getInvoicePrinted() {
        return InvoicePrinted;
    }

    public void setInvoicePrinted(int invoicePrinted) {
        InvoicePrinted = invoicePrinted;
    }

    public int getInvoiceConfirmed() {
        return InvoiceConfirmed;
    }

    public void setInvoiceConfirmed(int invoiceConfirmed) {
        InvoiceConfirmed = invoiceConfirmed;
    }

    public String getCheckAccount() {
        return CheckAccount;
    }

    public void setCheckAccount(String checkAccount) {
        CheckAccount = checkAccount;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }

    public double getCashAmount() {
        return CashAmount;
    }

    /**
     * Unlike the invoice totals, cash is stored without ADGMath.roundToDecimals, so getCashAmount
     * returns exactly the double passed in.
     */
    public void setCashAmount(double cashAmount) {
        CashAmount = cashAmount;
    }

    public double getCheckAmount() {
        return CheckAmount;
    }

    public void setCheckAmount(double checkAmount) {
        CheckAmount = checkAmount;
    }

    public String getInvoiceDateFinish() {
        return InvoiceDateFinish;
    }

    public void setInvoiceDateFinish(String invoiceDateFinish) {
        InvoiceDateFinish = invoiceDateFinish;
    }

    public String getCheckNumber() {
        return CheckNumber;
    }

    public void setCheckNumber(String checkNumber) {
        CheckNumber = checkNumber;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getCardBank() {
        return CardBank;
    }

    public void setCardBank(String cardBank) {
        CardBank = cardBank;
    }

    public double getCardAmount() {
        return CardAmount;
    }

    /**
     * Stored as given, like cash and check; nothing here checks that cash, check and card add up
     * to InvoiceAmount.
     */
    public void setCardAmount(double cardAmount) {
        CardAmount = cardAmount;
    }

    public int getFuturisticCheck() {
        return FuturisticCheck;
    }

    /**
     * Accepts any int; FuturisticCheckDate is kept separately and is not cleared or checked when
     * this changes.
     */
    public void setFuturisticCheck(int futuristicCheck) {
        FuturisticCheck = futuristicCheck;
    }

    public String getFuturisticCheckDate() {
        return FuturisticCheckDate;
    }

    public void setFuturisticCheckDate(String futuristicCheckDate) {
        FuturisticCheckDate = futuristicCheckDate;
    }

    public String getInvoiceNCFExpirationDate() {
        return InvoiceNCFExpirationDate;
    }

    public void setInvoiceNCFExpirationDate(String invoiceNCFExpirationDate) {
        InvoiceNCFExpirationDate = invoiceNCFExpirationDate;
    }

    public int getInvoiceDetailsCount() {
        return InvoiceDetailsCount;
    }

    /**
     * Set by the caller; nothing here counts detail lines, so the value stays whatever was last
     * stored, 0 by default.
     */
    public void setInvoiceDetailsCount(int invoiceDetailsCount) {
        InvoiceDetailsCount = invoiceDetailsCount;
    }
}
