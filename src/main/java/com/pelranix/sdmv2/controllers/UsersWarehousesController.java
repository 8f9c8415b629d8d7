/*
 * Links one user to a company code, together with the seller, warehouse and cost center codes used
 * there. It only stores these values through getter and setter pairs; the strings start as "" and
 * UserID as 0.
 */
package com.pelranix.sdmv2.controllers;

public class UsersWarehousesController {

    private int UserID = 0;
    /**
     * Called CompanyCode here, while UsersCompaniesController names its company field CompanyID.
     */
    private String CompanyCode = "";
    private String SellerCode = "";
    private String WarehouseCode = "";
    private String CostCenterCode = "";

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String companyCode) {
        CompanyCode = companyCode;
    }

    public String getSellerCode() {
        return SellerCode;
    }

    public void setSellerCode(String sellerCode) {
        SellerCode = sellerCode;
    }

    public String getWarehouseCode() {
        return WarehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        WarehouseCode = warehouseCode;
    }

    public String getCostCenterCode() {
        return CostCenterCode;
    }

    public void setCostCenterCode(String costCenterCode) {
        CostCenterCode = costCenterCode;
    }
}
