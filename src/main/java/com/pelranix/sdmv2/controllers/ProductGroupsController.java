/*
 * Getters and setters pass values through unchanged with no checks, so a setter can replace a ""
 * default with null.
 */
package com.pelranix.sdmv2.controllers;

/**
 * Holds one product group's company id, code and name. All three start as "".
 */
public class ProductGroupsController {

    /**
     * All three fields are declared in one statement and set only by the constructor and the
     * setters.
     */
    private String ProductGroupCompanyID, ProductGroupCode, ProductGroupName;

    /**
     * The non-null defaults let callers read a field before its setter has run.
     */
    public ProductGroupsController() {
        ProductGroupCompanyID = "";
        ProductGroupCode = "";
        ProductGroupName = "";
    }

    public String getProductGroupCompanyID() {
        return ProductGroupCompanyID;
    }

    public void setProductGroupCompanyID(String productGroupCompanyID) {
        ProductGroupCompanyID = productGroupCompanyID;
    }

    public String getProductGroupCode() {
        return ProductGroupCode;
    }

    public void setProductGroupCode(String productGroupCode) {
        ProductGroupCode = productGroupCode;
    }

    public String getProductGroupName() {
        return ProductGroupName;
    }

    public void setProductGroupName(String productGroupName) {
        ProductGroupName = productGroupName;
    }
}
