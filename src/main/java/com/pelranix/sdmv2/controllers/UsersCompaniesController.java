/*
 * Carries one user's settings for a single company: the cost center, seller, warehouse, billing
 * warehouse, box and collector codes, a barcode flag, a default NCF type, a Bluetooth address and
 * a creation time. The class holds no logic; each property is read and written through its own
 * getter and setter. Strings start as "" and ints as 0, so a new instance returns non-null values
 * until a null is set.
 */
package com.pelranix.sdmv2.controllers;

public class UsersCompaniesController {

    private int UserID = 0;
    /**
     * An int used as a flag; the setter stores any value as given, not only 0 or 1.
     */
    private int RequiredBarCode = 0;
    private String CompanyID = "";
    private String CostCenterCode = "";
    private String SellerCode = "";
    private String WarehouseCode = "";
    private String NCFTypeDefault = "";
    /**
     * A separate field from WarehouseCode; the two are set and read independently of each other.
     */
    private String WarehouseBillingCode = "";
    private String BoxCode = "";
    private String BluetoothAddress = "";
    private String CollectorCode = "";
    /**
     * Kept as a string rather than a date type, and no format is checked.
     */
    private String CreatedAt = "";

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getCostCenterCode() {
        return CostCenterCode;
    }

    public void setCostCenterCode(String costCenterCode) {
        CostCenterCode = costCenterCode;
    }

    public String getSellerCode() {
        return SellerCode;
    }

    public void setSellerCode(String sellerCode) {
        SellerCode = sellerCode;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    public int getRequiredBarCode() {
        return RequiredBarCode;
    }

    public void setRequiredBarCode(int requiredBarCode) {
        RequiredBarCode = requiredBarCode;
    }

    public String getNCFTypeDefault() {
        return NCFTypeDefault;
    }

    public void setNCFTypeDefault(String NCFTypeDefault) {
        this.NCFTypeDefault = NCFTypeDefault;
    }

    public String getWarehouseBillingCode() {
        return WarehouseBillingCode;
    }

    public void setWarehouseBillingCode(String warehouseBillingCode) {
        WarehouseBillingCode = warehouseBillingCode;
    }

    public String getBoxCode() {
        return BoxCode;
    }

    public void setBoxCode(String boxCode) {
        BoxCode = boxCode;
    }

    public String getBluetoothAddress() {
        return BluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        BluetoothAddress = bluetoothAddress;
    }

    public String getCollectorCode() {
        return CollectorCode;
    }

    public void setCollectorCode(String collectorCode) {
        CollectorCode = collectorCode;
    }

    public String getWarehouseCode() {
        return WarehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
        WarehouseCode = warehouseCode;
    }
}
