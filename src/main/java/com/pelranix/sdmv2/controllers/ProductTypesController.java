/*
 * Getters and setters pass values through unchanged with no checks; the numeric id and the three
 * strings are independent of one another.
 */
package com.pelranix.sdmv2.controllers;

/**
 * Holds one product type's company id, id, code and name. The id starts at 0, the strings at "".
 */
public class ProductTypesController {

    /**
     * Defaults to 0 in the constructor, so 0 is what is read before the setter runs.
     */
    private int ProductTypeID;
    /**
     * The three strings are declared together and start as "", so callers can read them before any
     * setter without a null check.
     */
    private String ProductTypeCompanyID, ProductTypeCode, ProductTypeName;

    public ProductTypesController() {
        ProductTypeID = 0;
        ProductTypeCompanyID = "";
        ProductTypeCode = "";
        ProductTypeName = "";
    }

    public int getProductTypeID() {
        return ProductTypeID;
    }

    public void setProductTypeID(int productTypeID) {
        ProductTypeID = productTypeID;
    }

    public String getProductTypeCompanyID() {
        return ProductTypeCompanyID;
    }

    public void setProductTypeCompanyID(String productTypeCompanyID) {
        ProductTypeCompanyID = productTypeCompanyID;
    }

    public String getProductTypeCode() {
        return ProductTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        ProductTypeCode = productTypeCode;
    }

    public String getProductTypeName() {
        return ProductTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        ProductTypeName = productTypeName;
    }
}
