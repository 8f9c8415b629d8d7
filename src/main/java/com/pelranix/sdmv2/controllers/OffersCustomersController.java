/*
 * Links one customer code to a deal id within a company. The three fields start as empty text or 0
 * and are read and written directly with no checks, so a duplicate link is not detected here.
 */
package com.pelranix.sdmv2.controllers;

public class OffersCustomersController {

    private String CompanyID,CustomerCode;
    private int DealID;

    public OffersCustomersController() {
        CompanyID = "";
        CustomerCode = "";
        DealID = 0;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getCustomerCode() {
        return CustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        CustomerCode = customerCode;
    }

    public int getDealID() {
        return DealID;
    }

    public void setDealID(int dealID) {
        DealID = dealID;
    }
}
