/*
 * Carries one restock entry, made up of a company id, a product reference and a quantity, each
 * with a getter and setter.
 */
package com.pelranix.sdmv2.controllers;

public class Restocking {

    /**
     * These fields have no initializer, so both strings read as null and the quantity as 0.0 until
     * they are set.
     */
    private String CompanyID;
    private String ProductReference;
    private double ProductQuantity;

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String CompanyID) {
        this.CompanyID = CompanyID;
    }

    public String getProductReference() {
        return ProductReference;
    }

    public void setProductReference(String ProductReference) {
        this.ProductReference = ProductReference;
    }

    public double getProductQuantity() {
        return ProductQuantity;
    }

    public void setProductQuantity(double ProductQuantity) {
        this.ProductQuantity = ProductQuantity;
    }

}
