/*
 * Describes one product's stock in one warehouse for a company, pairing the product reference and
 * warehouse code with display names, a unit id and name, and an in-stock quantity. Fields start as
 * empty text or 0, and setters store values unchanged. Names are not looked up from codes here, so
 * callers must set them alongside the codes.
 */
package com.pelranix.sdmv2.controllers;

public class ProductWarehousesController {

    private String  CompanyID, ProductReference, WarehouseCode,
                    ProductName, WarehouseName, UnitName;
    /**
     * A double, so fractional stock such as 1.5 is kept; negative values are also accepted, since
     * the setter does no check.
     */
    private double  InStock;
    /**
     * Held apart from UnitName; setting one does not update the other.
     */
    private int     UnitId;

    public ProductWarehousesController() {
        CompanyID = "";
        ProductReference = "";
        WarehouseCode = "";
        ProductName = "";
        WarehouseName = "";
        UnitName = "";
        InStock = 0;
        UnitId = 0;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getProductReference() {
        return ProductReference;
    }

    public void setProductReference(String productReference) {
        ProductReference = productReference;
    }

    public String getWarehouseCode() {
        return WarehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        WarehouseCode = warehouseCode;
    }

    public double getInStock() {
        return InStock;
    }

    public void setInStock(double inStock) {
        InStock = inStock;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getWarehouseName() {
        return WarehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        WarehouseName = warehouseName;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public int getUnitId() {
        return UnitId;
    }

    public void setUnitId(int unitId) {
        UnitId = unitId;
    }
}
