/*
 * Holds one product family for a company as three text fields: company id, code and name. Each
 * starts as empty text and is read and written through a get and set pair that stores values
 * unchanged; nothing here checks that a code is unique or non-empty.
 */
package com.pelranix.sdmv2.controllers;

public class ProductFamiliesController {

    private String ProductFamilyCompanyID, ProductFamilyCode, ProductFamilyName;

    public ProductFamiliesController() {
        ProductFamilyCompanyID = "";
        ProductFamilyCode = "";
        ProductFamilyName = "";
    }

    public String getProductFamilyCompanyID() {
        return ProductFamilyCompanyID;
    }

    public void setProductFamilyCompanyID(String productFamilyCompanyID) {
        ProductFamilyCompanyID = productFamilyCompanyID;
    }

    public String getProductFamilyCode() {
        return ProductFamilyCode;
    }

    public void setProductFamilyCode(String productFamilyCode) {
        ProductFamilyCode = productFamilyCode;
    }

    public String getProductFamilyName() {
        return ProductFamilyName;
    }

    public void setProductFamilyName(String productFamilyName) {
        ProductFamilyName = productFamilyName;
    }
}
