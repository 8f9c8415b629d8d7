/*
 * Holds the criteria for filtering a customer list: a day, area, route, receivable-type code, free
 * search text and a set of int settings. Setters store values exactly as given, while the four
 * text getters return them trimmed. The stored value therefore keeps its spaces, but every read
 * sees them removed. The empty constructor leaves every int at 0 and every text at the empty
 * string.
 */
package com.pelranix.sdmv2.controllers;

public class CustomersFilterController {
    /**
     * Code, Name, OwnerOrContact, Phone and Address hold ints rather than customer text, unlike
     * the same-named fields on a customer record, and like the rest they start at 0.
     */
    private int CustomersFilterDayID = 0,
            CustomersFilterShowing = 0,
            CustomersFilterLastSelection = 0,
            CustomersFilterBalance = 0,
            Code = 0,
            Name = 0,
            OwnerOrContact = 0,
            Phone = 0,
            Address = 0,
            JustSellerCustomers = 0,
            TempOrder = 0;

    /**
     * These must not be set to null. Each getter calls trim(), which throws NullPointerException
     * on a null value, even though the setters accept null silently.
     */
    private String CustomersFilterAreaCode = "",
            CustomersFilterRouteCode = "",
            CustomersFilterTypesAccountReceivableCode = "",
            CustomersFilterTextSearch = "";

    public CustomersFilterController() {
    }

    public int getCustomersFilterDayID() {
        return CustomersFilterDayID;
    }

    public void setCustomersFilterDayID(int customersFilterDayID) {
        CustomersFilterDayID = customersFilterDayID;
    }

    public int getCustomersFilterShowing() {
        return CustomersFilterShowing;
    }

    public void setCustomersFilterShowing(int customersFilterShowing) {
        CustomersFilterShowing = customersFilterShowing;
    }

    /**
     * Trims on read: a stored " A12 " returns "A12", and a value made only of spaces returns the
     * empty string.
     */
    public String getCustomersFilterAreaCode() {
        return CustomersFilterAreaCode.trim();
    }

    public void setCustomersFilterAreaCode(String customersFilterAreaCode) {
        CustomersFilterAreaCode = customersFilterAreaCode;
    }

    public String getCustomersFilterRouteCode() {
        return CustomersFilterRouteCode.trim();
    }

    public void setCustomersFilterRouteCode(String customersFilterRouteCode) {
        CustomersFilterRouteCode = customersFilterRouteCode;
    }

    public String getCustomersFilterTypesAccountReceivableCode() {
        return CustomersFilterTypesAccountReceivableCode.trim();
    }

    public void setCustomersFilterTypesAccountReceivableCode(String customersFilterTypesAccountReceivableCode) {
        CustomersFilterTypesAccountReceivableCode = customersFilterTypesAccountReceivableCode;
    }

    /**
     * The search text is trimmed the same way, so a query of only spaces reads as empty and
     * leading or trailing spaces never reach the caller.
     */
    public String getCustomersFilterTextSearch() {
        return CustomersFilterTextSearch.trim();
    }

    public void setCustomersFilterTextSearch(String customersFilterTextSearch) {
        CustomersFilterTextSearch = customersFilterTextSearch;
    }

    public int getCustomersFilterLastSelection() {
        return CustomersFilterLastSelection;
    }

    public void setCustomersFilterLastSelection(int customersFilterLastSelection) {
        CustomersFilterLastSelection = customersFilterLastSelection;
    }

    public int getCustomersFilterBalance() {
        return CustomersFilterBalance;
    }

    public void setCustomersFilterBalance(int customersFilterBalance) {
        CustomersFilterBalance = customersFilterBalance;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getName() {
        return Name;
    }

    public void setName(int name) {
        Name = name;
    }

    public int getOwnerOrContact() {
        return OwnerOrContact;
    }

    public void setOwnerOrContact(int ownerOrContact) {
        OwnerOrContact = ownerOrContact;
    }

    public int getPhone() {
        return Phone;
    }

    public void setPhone(int phone) {
        Phone = phone;
    }

    public int getAddress() {
        return Address;
    }

    public void setAddress(int address) {
        Address = address;
    }

    public int getJustSellerCustomers() {
        return JustSellerCustomers;
    }

    public void setJustSellerCustomers(int justSellerCustomers) {
        JustSellerCustomers = justSellerCustomers;
    }

    public int getTempOrder() {
        return TempOrder;
    }

    public void setTempOrder(int tempOrder) {
        TempOrder = tempOrder;
    }
}
