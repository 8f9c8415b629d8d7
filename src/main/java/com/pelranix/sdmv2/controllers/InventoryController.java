/*
 * Holds one product's stock record for a company: a reference, a name and a quantity. Each is read
 * and written through a matching get and set pair with no checks or conversions, so reads return
 * whatever a caller last stored.
 */
package com.pelranix.sdmv2.controllers;

public class InventoryController {

    /**
     * Kept as a double, so a fractional quantity such as 2.5 is stored as given.
     */
    private double ProductQuantity;
    private String CompanyID,ProductReference,ProductName;

    public InventoryController() {
        ProductQuantity = 0;
        CompanyID = "";
        ProductReference = "";
        ProductName = "";
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductReference() {
        return ProductReference;
    }

    public void setProductReference(String productReference) {
        ProductReference = productReference;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public double getProductQuantity() {
        return ProductQuantity;
    }

    public void setProductQuantity(double productQuantity) {
        ProductQuantity = productQuantity;
    }
}
