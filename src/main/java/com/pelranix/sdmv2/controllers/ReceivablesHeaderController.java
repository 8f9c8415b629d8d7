/*
 * Holds the header of one receipt: customer and seller codes and contact text, check and bank
 * details, cash, check and transfer amounts, a status, a print counter, a deposit reference,
 * coordinates and a date range, each behind a getter and setter pair. Nothing here totals, checks
 * or links these values, so every field holds exactly what its last setter was given. Strings
 * start empty and numbers at zero. The only exceptions are the transfer date, which starts as a
 * fixed date-shaped text, and the voucher bytes, which start null.
 */
package com.pelranix.sdmv2.controllers;

public class ReceivablesHeaderController {
    private String CompanyID = "";
    private String CostCenterCode = "";
    private String ReceiptIncomeDate = "";
    private String CustomerCode = "";
    /**
     * The customer name, address, phone and tax id are separate copies, not looked up from
     * CustomerCode, so changing the code leaves them as they were.
     */
    private String CustomerName = "";
    private String CheckNumber = "";
    private String CheckAccount = "";
    /**
     * BankCode and BankName are set independently; neither setter fills in the other.
     */
    private String BankCode = "";
    private String CustomerAddress = "";
    private String CustomerPhone = "";
    private String CustomerRNC = "";
    private String SellerCode = "";
    private String BankName = "";
    private String CollectorCode = "";
    /**
     * This text date is separate from the FuturisticCheck int, and setting one does not change the
     * other.
     */
    private String FuturisticCheckDate = "";
    private String PaymentNote = "";
    private String CustomerEmail = "";
    /**
     * StartDate and EndDate are stored as text and never parsed or ordered here, so an end before
     * the start is kept without complaint.
     */
    private String StartDate = "";
    private String EndDate = "";
    
    /**
     * InvoiceBalance and CustomerBalance are separate fields, and neither is worked out from the
     * other.
     */
    private double InvoiceBalance = 0;
    /**
     * ReceiptIncomeAmount is not computed from the cash, check and transfer amounts; after setting
     * cash to 100 and check to 50 it still holds whatever was last set, which is 0 if nothing was.
     */
    private double ReceiptIncomeAmount = 0;
    private double CashAmount = 0;
    private double CheckAmount = 0;
    private double CustomerBalance = 0;
    private double DiscountAmount = 0;
    /**
     * Coordinates default to 0, so an unset position reads as 0,0 and cannot be told apart from a
     * real point there.
     */
    private double Longitude = 0;
    private double Latitude = 0;
    
    private int ReceiptIncomeCode = 0;
    /**
     * Status, print counter and reference are plain ints with no range check; any value passed in
     * is stored.
     */
    private int ReceiptIncomeStatus = 0;
    private int FuturisticCheck = 0;
    /**
     * Lower-case field name, but its accessors are still getPrinted and setPrinted.
     */
    private int printed = 0;
    private int ReceiptIncomeReference = 0;
    private int BankDepositId = 0;// es la referencia del deposito.
    
    /**
     * Starts false and is not read by any method here.
     */
    private boolean Selected = false;
    
    // datos de transferencia
    private String TransferOrigin = "";
    private String TransferAccount = "";
    /**
     * Starts as a fixed date-shaped text, not empty, so code testing for an unset transfer date
     * must compare against this initial value.
     */
    private String TransferDate = "0000-00-00";
    private String TransferReference = "";
    /**
     * Kept apart from CashAmount and CheckAmount; nothing adds it into ReceiptIncomeAmount.
     */
    private double TransferAmount = 0;
    /**
     * Only field with no initializer, so getTransferVoucher returns null until setTransferVoucher
     * is called.
     */
    private byte[] TransferVoucher;
    
    public String getCostCenterCode() {
        return CostCenterCode;
    }

    public void setCostCenterCode(String CostCenterCode) {
        this.CostCenterCode = CostCenterCode;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String CompanyID) {
        this.CompanyID = CompanyID;
    }

    public int getReceiptIncomeCode() {
        return ReceiptIncomeCode;
    }

    public void setReceiptIncomeCode(int ReceiptIncomeCode) {
        this.ReceiptIncomeCode = ReceiptIncomeCode;
    }

    public String getReceiptIncomeDate() {
        return ReceiptIncomeDate;
    }

    public void setReceiptIncomeDate(String ReceiptIncomeDate) {
        this.ReceiptIncomeDate = ReceiptIncomeDate;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String CustomerCode) {
        this.CustomerCode = CustomerCode;
    }

    public String getCheckNumber() {
        return CheckNumber;
    }

    public void setCheckNumber(String CheckNumber) {
        this.CheckNumber = CheckNumber;
    }

    public String getCheckAccount() {
        return CheckAccount;
    }

    public void setCheckAccount(String CheckAccount) {
        this.CheckAccount = CheckAccount;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String BankCode) {
        this.BankCode = BankCode;
    }

    public double getInvoiceBalance() {
        return InvoiceBalance;
    }

    public void setInvoiceBalance(double InvoiceBalance) {
        this.InvoiceBalance = InvoiceBalance;
    }

    public double getReceiptIncomeAmount() {
        return ReceiptIncomeAmount;
    }

    public void setReceiptIncomeAmount(double ReceiptIncomeAmount) {
        this.ReceiptIncomeAmount = ReceiptIncomeAmount;
    }

    public double getCashAmount() {
        return CashAmount;
    }

    public void setCashAmount(double CashAmount) {
        this.CashAmount = CashAmount;
    }

    public double getCheckAmount() {
        return CheckAmount;
    }

    public void setCheckAmount(double CheckAmount) {
        this.CheckAmount = CheckAmount;
    }

    public int getReceiptIncomeStatus() {
        return ReceiptIncomeStatus;
    }

    public void setReceiptIncomeStatus(int ReceiptIncomeStatus) {
        this.ReceiptIncomeStatus = ReceiptIncomeStatus;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public String getCustomerAddress() {
        return CustomerAddress;
    }

    public void setCustomerAddress(String CustomerAddress) {
        this.CustomerAddress = CustomerAddress;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String CustomerPhone) {
        this.CustomerPhone = CustomerPhone;
    }

    public String getCustomerRNC() {
        return CustomerRNC;
    }

    public void setCustomerRNC(String CustomerRNC) {
        this.CustomerRNC = CustomerRNC;
    }

    public String getSellerCode() {
        return SellerCode;
    }

    public void setSellerCode(String SellerCode) {
        this.SellerCode = SellerCode;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public String getCollectorCode() {
        return CollectorCode;
    }

    public void setCollectorCode(String CollectorCode) {
        this.CollectorCode = CollectorCode;
    }

    public String getFuturisticCheckDate() {
        return FuturisticCheckDate;
    }

    public void setFuturisticCheckDate(String FuturisticCheckDate) {
        this.FuturisticCheckDate = FuturisticCheckDate;
    }

    public int getFuturisticCheck() {
        return FuturisticCheck;
    }

    public void setFuturisticCheck(int FuturisticCheck) {
        this.FuturisticCheck = FuturisticCheck;
    }

    public String getPaymentNote() {
        return PaymentNote;
    }

    public void setPaymentNote(String PaymentNote) {
        this.PaymentNote = PaymentNote;
    }

    public int getPrinted() {
        return printed;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }

    public int getBankDepositId() {
        return BankDepositId;
    }

    public void setBankDepositId(int BankDepositId) {
        this.BankDepositId = BankDepositId;
    }

    public int getReceiptIncomeReference() {
        return ReceiptIncomeReference;
    }

    public void setReceiptIncomeReference(int ReceiptIncomeReference) {
        this.ReceiptIncomeReference = ReceiptIncomeReference;
    }

    public double getCustomerBalance() {
        return CustomerBalance;
    }

    public void setCustomerBalance(double CustomerBalance) {
        this.CustomerBalance = CustomerBalance;
    }

    public double getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(double DiscountAmount) {
        this.DiscountAmount = DiscountAmount;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public void setCustomerEmail(String CustomerEmail) {
        this.CustomerEmail = CustomerEmail;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean Selected) {
        this.Selected = Selected;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }


    public String getTransferOrigin() {
        return TransferOrigin;
    }

    public void setTransferOrigin(String TransferOrigin) {
        this.TransferOrigin = TransferOrigin;
    }

    public String getTransferAccount() {
        return TransferAccount;
    }

    public void setTransferAccount(String TransferAccount) {
        this.TransferAccount = TransferAccount;
    }

    public String getTransferDate() {
        return TransferDate;
    }

    public void setTransferDate(String TransferDate) {
        this.TransferDate = TransferDate;
    }

    public String getTransferReference() {
        return TransferReference;
    }

    public void setTransferReference(String TransferReference) {
        this.TransferReference = TransferReference;
    }

    public double getTransferAmount() {
        return TransferAmount;
    }

    public void setTransferAmount(double TransferAmount) {
        this.TransferAmount = TransferAmount;
    }

    /**
     * Returns the held array itself, not a copy, so a caller that edits the bytes changes this
     * object's voucher too.
     */
    public byte[] getTransferVoucher() {
        return TransferVoucher;
    }

    /**
     * Stores the reference passed in; later changes to that array by the caller show up here.
     */
    public void setTransferVoucher(byte[] TransferVoucher) {
        this.TransferVoucher = TransferVoucher;
    }
}
