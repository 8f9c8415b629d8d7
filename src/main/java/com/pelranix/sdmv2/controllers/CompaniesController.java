/*
 * Mutable holder for a company's ID, name, address, town, phones, RNC, owner, catalog ID and Cxc
 * value, all strings that start empty. The getters for ID, name, address, town, phones, RNC and
 * owner trim on read, while the catalog ID and Cxc come back as stored. toString builds "ID -
 * name" from the trimmed ID and name.
 */
package com.pelranix.sdmv2.controllers;

public class CompaniesController {
    private String CompanyID;
    private String CompanyName;
    private String CompanyAddress;
    private String CompanyTown;
    private String CompanyPhones;
    private String CompanyRnc;
    private String CompanyOwner;
    private String CompanyCatalogID;
    private String CompanyCxc;

    public CompaniesController(){
        CompanyID = "";
        CompanyName = "";
        CompanyAddress = "";
        CompanyTown = "";
        CompanyPhones = "";
        CompanyRnc = "";
        CompanyOwner = "";
        CompanyCatalogID = "";
        CompanyCxc = "";

        // The fields were just set to empty, so this check always passes and initializeVariables
        // runs on every construction.
        if(this.CompanyID.length() == 0)
            initializeVariables();
    }

    /**
     * Sets all nine fields to empty strings again, this time through their setters.
     */
    private void initializeVariables(){
        setCompanyAddress("");
        setCompanyID("");
        setCompanyCatalogID("");
        setCompanyName("");
        setCompanyOwner("");
        setCompanyPhones("");
        setCompanyRnc("");
        setCompanyTown("");
        setCompanyCxc("");
    }



    /**
     * Trimmed on read only; a null given to setCompanyID makes this getter and toString throw.
     */
    public String getCompanyID() {
        return CompanyID.trim();
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    /**
     * Example: ID " 01 " and name "Main Store " give "01 - Main Store". Both fields are trimmed
     * directly, so a null in either one throws.
     */
    @Override
    public String toString() {
        return  this.CompanyID.trim() +
                " - " +
                this.CompanyName.trim();
    }

    public String getCompanyName() {
        return CompanyName.trim();
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyAddress() {
        return CompanyAddress.trim();
    }

    public void setCompanyAddress(String companyAddress) {
        CompanyAddress = companyAddress;
    }

    public String getCompanyTown() {
        return CompanyTown.trim();
    }

    public void setCompanyTown(String companyTown) {
        CompanyTown = companyTown;
    }

    public String getCompanyPhones() {
        return CompanyPhones.trim();
    }

    public void setCompanyPhones(String companyPhones) {
        CompanyPhones = companyPhones;
    }

    public String getCompanyRnc() {
        return CompanyRnc.trim();
    }

    public void setCompanyRnc(String companyRnc) {
        CompanyRnc = companyRnc;
    }

    public String getCompanyOwner() {
        return CompanyOwner.trim();
    }

    public void setCompanyOwner(String companyOwner) {
        CompanyOwner = companyOwner;
    }

    /**
     * Unlike most getters here, this one returns the value untrimmed.
     */
    public String getCompanyCatalogID() {
        return CompanyCatalogID;
    }

    public void setCompanyCatalogID(String companyCatalogID) {
        CompanyCatalogID = companyCatalogID;
    }

    public String getCompanyCxc() {
        return CompanyCxc;
    }

    public void setCompanyCxc(String companyCxc) {
        this.CompanyCxc = companyCxc;
    }
}
