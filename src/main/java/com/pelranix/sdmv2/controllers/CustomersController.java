/*
 * Holds one customer record as a mutable bean whose getters and setters read and write fields with
 * no validation. Text fields start as empty strings and numbers as 0, while the two reference
 * lists and the photo start as null. A few members add behaviour: the day-visit setter can
 * substitute placeholder text, the NCF invoice getter derives its value from the NCF type on each
 * call, getAvailableCredit derives credit from limit and balance, and toString builds a display
 * label. No setter triggers another, so related fields are kept in step only by callers.
 */
package com.pelranix.sdmv2.controllers;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.updates.new_customers.BankReference;
import com.pelranix.sdmv2.updates.new_customers.ComercialReference;

import java.util.ArrayList;

public class CustomersController {
    private String CustomerCompanyID = "";
    private String CustomerCode = "";
    private String CustomerName = "";
    private String CustomerOwnerOrContact = "";
    private String CustomerPhone = "";
    private String CustomerEmail = "";
    private String CustomerRouteCode = "";
    private String CustomerAreaCode = "";
    private String CustomerAddress = "";
    private String CustomerRNC = "";
    /**
     * Dates here and in Date below are held as free text; nothing in the class parses them or
     * checks their format.
     */
    private String CustomerDateOfLastPurchase = "";
    private String CustomerSellerCode = "";
    /**
     * Starts as the empty string, not the placeholder that setCustomerDayVisitName may store, so a
     * record whose setter is never called still returns empty text here.
     */
    private String CustomerDayVisitName = "";

    /**
     * The text forms of the coordinates are stored apart from the double fields CustomerLongitude
     * and CustomerLatitude, and no setter converts one into the other. A caller that sets one form
     * must set the other too if both are read later.
     */
    private String CustomerLongitudeString = "";
    private String CustomerLatitudeString = "";
    private String CustomerNCFType = "";
    private String CustomerCityName = "";
    /**
     * Cache for getCustomerNCFTypeInvoice, which has no public setter. It is overwritten on every
     * call to that getter, so between calls it holds whatever the last call computed.
     */
    private String CustomerNCFTypeInvoice = "";
    private String CustomerOwnerIdentification = "";
    private String CustomerContact = "";
    private String Notes = "";
    private String Date = "";

    /**
     * All of these start at 0 and no setter checks a range, so any int a caller passes, including
     * negatives, is stored as given.
     */
    private int CustomerID = 0,
            CustomerCountryID = 0,
            CustomerProvinceID = 0,
            CustomerCityID = 0,
            CustomerSectorID = 0,
            CustomerTypePriceID = 0,
            CustomerDayID = 0,
            CustomerTypesAccountsReceivableID = 0,
            CustomerVisitedByOrder = 0,
            CustomerVisitedByVisit = 0,
            CustomerOrder = 0,
            CustomerStatus = 0,
            CustomerVisitedByReceiptIncome = 0,
            CustomerBarCodeOpen = 0,
            CustomerBarCodeClose = 0,
            CustomerInvoice = 0,
            CustomerVisitedByInvoice = 0,
            CustomerTempOrder = 0,
            AllowCheck = 0,
            AllowFuturisticCheck = 0,
            DiscountId = 0,
            RouteOrder = 0,
            Visited = 0,
            CustomerQuotation = 0,
            CustomerTempQuotation = 0,
            ClosedCredit = 0,
            CreditCondition = 0,
            PendingInvoicesLimit = 0;

    /**
     * The credit limit and balance feed getAvailableCredit; the two coordinates here are
     * independent of the text coordinate fields above.
     */
    private double CustomerCreditLimited = 0,
            CustomerBalance = 0,
            CustomerLongitude = 0,
            CustomerLatitude = 0,
            CustomerPercentDiscount = 0;

    /**
     * Both lists and the photo stay null until their setters run, so readers must handle null. The
     * setters store, and the getters return, the very object the caller passed, so a change made
     * through either side is seen by the other.
     */
    private ArrayList<ComercialReference> comercialReferences;
    private ArrayList<BankReference> bankReferences;
    private byte[] Photo;

    public String getCustomerCompanyID() {
        return CustomerCompanyID;
    }

    public void setCustomerCompanyID(String customerCompanyID) {
        this.CustomerCompanyID = customerCompanyID;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.CustomerCode = customerCode;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        this.CustomerName = customerName;
    }

    public String getCustomerOwnerOrContact() {
        return CustomerOwnerOrContact;
    }

    public void setCustomerOwnerOrContact(String customerOwnerOrContact) {
        this.CustomerOwnerOrContact = customerOwnerOrContact;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.CustomerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return CustomerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.CustomerEmail = customerEmail;
    }

    public String getCustomerRouteCode() {
        return CustomerRouteCode;
    }

    public void setCustomerRouteCode(String customerRouteCode) {
        this.CustomerRouteCode = customerRouteCode;
    }

    public String getCustomerAreaCode() {
        return CustomerAreaCode;
    }

    public void setCustomerAreaCode(String customerAreaCode) {
        this.CustomerAreaCode = customerAreaCode;
    }

    public String getCustomerAddress() {
        return CustomerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.CustomerAddress = customerAddress;
    }

    public String getCustomerRNC() {
        return CustomerRNC;
    }

    public void setCustomerRNC(String customerRNC) {
        this.CustomerRNC = customerRNC;
    }

    public String getCustomerDateOfLastPurchase() {
        return CustomerDateOfLastPurchase;
    }

    public void setCustomerDateOfLastPurchase(String customerDateOfLastPurchase) {
        this.CustomerDateOfLastPurchase = customerDateOfLastPurchase;
    }

    public String getCustomerSellerCode() {
        return CustomerSellerCode;
    }

    public void setCustomerSellerCode(String customerSellerCode) {
        this.CustomerSellerCode = customerSellerCode;
    }

    public int getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(int customerID) {
        this.CustomerID = customerID;
    }

    public int getCustomerCountryID() {
        return CustomerCountryID;
    }

    public void setCustomerCountryID(int customerCountryID) {
        this.CustomerCountryID = customerCountryID;
    }

    public int getCustomerProvinceID() {
        return CustomerProvinceID;
    }

    public void setCustomerProvinceID(int customerProvinceID) {
        this.CustomerProvinceID = customerProvinceID;
    }

    public int getCustomerCityID() {
        return CustomerCityID;
    }

    public void setCustomerCityID(int customerCityID) {
        this.CustomerCityID = customerCityID;
    }

    public int getCustomerSectorID() {
        return CustomerSectorID;
    }

    public void setCustomerSectorID(int customerSectorID) {
        this.CustomerSectorID = customerSectorID;
    }

    public int getCustomerTypePriceID() {
        return CustomerTypePriceID;
    }

    public void setCustomerTypePriceID(int customerTypePriceID) {
        this.CustomerTypePriceID = customerTypePriceID;
    }

    public int getCustomerDayID() {
        return CustomerDayID;
    }

    public void setCustomerDayID(int customerDayID) {
        this.CustomerDayID = customerDayID;
    }

    public int getCustomerTypesAccountsReceivableID() {
        return CustomerTypesAccountsReceivableID;
    }

    public void setCustomerTypesAccountsReceivableID(int customerTypesAccountsReceivableID) {
        this.CustomerTypesAccountsReceivableID = customerTypesAccountsReceivableID;
    }

    public int getCustomerVisitedByOrder() {
        return CustomerVisitedByOrder;
    }

    public void setCustomerVisitedByOrder(int customerVisitedByOrder) {
        this.CustomerVisitedByOrder = customerVisitedByOrder;
    }

    public int getCustomerVisitedByVisit() {
        return CustomerVisitedByVisit;
    }

    public void setCustomerVisitedByVisit(int customerVisitedByVisit) {
        this.CustomerVisitedByVisit = customerVisitedByVisit;
    }

    public int getCustomerOrder() {
        return CustomerOrder;
    }

    public void setCustomerOrder(int customerOrder) {
        this.CustomerOrder = customerOrder;
    }

    public double getCustomerCreditLimited() {
        return CustomerCreditLimited;
    }

    public void setCustomerCreditLimited(double customerCreditLimited) {
        this.CustomerCreditLimited = customerCreditLimited;
    }

    public double getCustomerBalance() {
        return CustomerBalance;
    }

    public void setCustomerBalance(double customerBalance) {
        this.CustomerBalance = customerBalance;
    }

    public double getCustomerLongitude() {
        return CustomerLongitude;
    }

    public void setCustomerLongitude(double customerLongitude) {
        this.CustomerLongitude = customerLongitude;
    }

    public double getCustomerLatitude() {
        return CustomerLatitude;
    }

    public void setCustomerLatitude(double customerLatitude) {
        this.CustomerLatitude = customerLatitude;
    }

    public double getCustomerPercentDiscount() {
        return CustomerPercentDiscount;
    }

    public void setCustomerPercentDiscount(double customerPercentDiscount) {
        this.CustomerPercentDiscount = customerPercentDiscount;
    }

    public String getCustomerDayVisitName() {
        return this.CustomerDayVisitName;
    }

    /**
     * When ADGString.emptyOrNull(dayName) returns true, the fixed text "No posee" is stored
     * instead of the argument; any other value is stored unchanged.
     */
    public void setCustomerDayVisitName(String dayName) {
        this.CustomerDayVisitName = ADGString.emptyOrNull(dayName) ? "No posee" : dayName;
    }

    @Override
    public String toString() {
        // Builds the label from code and name: code "C001" and name "Central Store" give "C001 -
        // Central Store". Empty fields still keep the separator, so a fresh record prints " - ".
        return this.getCustomerCode() + " - " + this.getCustomerName();
    }

    public String getCustomerLongitudeString() {
        return CustomerLongitudeString;
    }

    public void setCustomerLongitudeString(String customerLongitudeString) {
        CustomerLongitudeString = customerLongitudeString;
    }

    public String getCustomerLatitudeString() {
        return CustomerLatitudeString;
    }

    public void setCustomerLatitudeString(String customerLatitudeString) {
        CustomerLatitudeString = customerLatitudeString;
    }

    public int getCustomerStatus() {
        return CustomerStatus;
    }

    public void setCustomerStatus(int customerStatus) {
        CustomerStatus = customerStatus;
    }

    public String getCustomerNCFType() {
        return CustomerNCFType;
    }

    public void setCustomerNCFType(String customerNCFType) {
        CustomerNCFType = customerNCFType;
    }

    public String getCustomerCityName() {
        return CustomerCityName;
    }

    public void setCustomerCityName(String customerCityName) {
        CustomerCityName = customerCityName;
    }

    public int getCustomerVisitedByReceiptIncome() {
        return CustomerVisitedByReceiptIncome;
    }

    public void setCustomerVisitedByReceiptIncome(int customerVisitedByReceiptIncome) {
        CustomerVisitedByReceiptIncome = customerVisitedByReceiptIncome;
    }

    public int getCustomerBarCodeOpen() {
        return CustomerBarCodeOpen;
    }

    public void setCustomerBarCodeOpen(int customerBarCodeOpen) {
        CustomerBarCodeOpen = customerBarCodeOpen;
    }

    public int getCustomerBarCodeClose() {
        return CustomerBarCodeClose;
    }

    public void setCustomerBarCodeClose(int customerBarCodeClose) {
        CustomerBarCodeClose = customerBarCodeClose;
    }

    public int getCustomerInvoice() {
        return CustomerInvoice;
    }

    public void setCustomerInvoice(int customerInvoice) {
        CustomerInvoice = customerInvoice;
    }

    public int getCustomerVisitedByInvoice() {
        return CustomerVisitedByInvoice;
    }

    public void setCustomerVisitedByInvoice(int customerVisitedByInvoice) {
        CustomerVisitedByInvoice = customerVisitedByInvoice;
    }

    /**
     * Recomputes the result from CustomerNCFType on every call rather than returning a stored
     * value, so it follows the latest setCustomerNCFType.
     */
    public String getCustomerNCFTypeInvoice() {
        // Resets to "-1" first so that a type outside the four handled cases never returns a code
        // left over from an earlier call; for example, type "7" yields "-1".
        this.setCustomerNCFTypeInvoice("-1");
        // A switch on a String compares with equals, so only the exact texts "1" to "4" match,
        // while " 1" or "01" fall to default. A null NCF type throws NullPointerException here.
        // Trace: type "3" stores "14" and returns it.
        switch (this.getCustomerNCFType()) {
            case "1":
                this.setCustomerNCFTypeInvoice("01");
                break;
            case "2":
                this.setCustomerNCFTypeInvoice("02");
                break;
            case "3":
                this.setCustomerNCFTypeInvoice("14");
                break;
            case "4":
                this.setCustomerNCFTypeInvoice("15");
                break;
            default:
                break;
        }
        return CustomerNCFTypeInvoice;
    }

    /**
     * Private, so the getter above is the only writer and the field stays tied to the NCF type
     * mapping.
     */
    private void setCustomerNCFTypeInvoice(String customerNCFTypeInvoice) {
        CustomerNCFTypeInvoice = customerNCFTypeInvoice;
    }

    public String getCustomerOwnerIdentification() {
        return CustomerOwnerIdentification;
    }

    public void setCustomerOwnerIdentification(String customerOwnerIdentification) {
        CustomerOwnerIdentification = customerOwnerIdentification;
    }

    public String getCustomerContact() {
        return CustomerContact;
    }

    public void setCustomerContact(String customerContact) {
        CustomerContact = customerContact;
    }

    public int getCustomerTempOrder() {
        return CustomerTempOrder;
    }

    public void setCustomerTempOrder(int customerTempOrder) {
        CustomerTempOrder = customerTempOrder;
    }

    public int getAllowFuturisticCheck() {
        return AllowFuturisticCheck;
    }

    public void setAllowFuturisticCheck(int allowFuturisticCheck) {
        AllowFuturisticCheck = allowFuturisticCheck;
    }

    public int getAllowCheck() {
        return AllowCheck;
    }

    public void setAllowCheck(int allowCheck) {
        AllowCheck = allowCheck;
    }

    public ArrayList<ComercialReference> getComercialReferences() {
        return comercialReferences;
    }

    public void setComercialReferences(ArrayList<ComercialReference> comercialReferences) {
        this.comercialReferences = comercialReferences;
    }

    public ArrayList<BankReference> getBankReferences() {
        return bankReferences;
    }

    public void setBankReferences(ArrayList<BankReference> bankReferences) {
        this.bankReferences = bankReferences;
    }

    public int getDiscountId() {
        return DiscountId;
    }

    public void setDiscountId(int discountId) {
        DiscountId = discountId;
    }

    public int getRouteOrder() {
        return RouteOrder;
    }

    public void setRouteOrder(int routeOrder) {
        RouteOrder = routeOrder;
    }

    public int getVisited() {
        return Visited;
    }

    public void setVisited(int visited) {
        Visited = visited;
    }

    public int getCustomerQuotation() {
        return CustomerQuotation;
    }

    public void setCustomerQuotation(int customerQuotation) {
        CustomerQuotation = customerQuotation;
    }

    public int getCustomerTempQuotation() {
        return CustomerTempQuotation;
    }

    public void setCustomerTempQuotation(int customerTempQuotation) {
        CustomerTempQuotation = customerTempQuotation;
    }

    public int getClosedCredit() {
        return ClosedCredit;
    }

    public void setClosedCredit(int closedCredit) {
        ClosedCredit = closedCredit;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes the photo held
     * by this record.
     */
    public byte[] getPhoto() {
        return Photo;
    }

    public void setPhoto(byte[] photo) {
        Photo = photo;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public int getCreditCondition() {
        return CreditCondition;
    }

    public void setCreditCondition(int creditCondition) {
        CreditCondition = creditCondition;
    }

    /**
     * Derived on each call as limit minus balance: limit 5000 and balance 1200 give 3800. It goes
     * negative when the balance exceeds the limit and is 0 for a fresh record where both are 0.
     */
    public double getAvailableCredit() {
        return CustomerCreditLimited - CustomerBalance;
    }

    public int getPendingInvoicesLimit() {
        return PendingInvoicesLimit;
    }

    public void setPendingInvoicesLimit(int pendingInvoicesLimit) {
        PendingInvoicesLimit = pendingInvoicesLimit;
    }
}
