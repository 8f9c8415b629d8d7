/*
 * Links a company, a receivable type id and a deal id as one record, with plain accessors and
 * defaults of empty text and 0.
 */
package com.pelranix.sdmv2.controllers;

public class DealsTypesOfAccountsReceivableController {

    /**
     * With no access modifier, CompanyID can also be read and written directly by classes in this
     * package, bypassing the setter.
     */
    String CompanyID = "";
    private int TypesAccountsReceivableID = 0, DealID = 0;

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public int getTypesAccountsReceivableID() {
        return TypesAccountsReceivableID;
    }

    public void setTypesAccountsReceivableID(int typesAccountsReceivableID) {
        TypesAccountsReceivableID = typesAccountsReceivableID;
    }

    public int getDealID() {
        return DealID;
    }

    public void setDealID(int dealID) {
        DealID = dealID;
    }

}
