/*
 * Holds device configuration: company, catalog, cost center, seller, warehouse, collector and Cxc
 * codes, plus the last download date and hour as text and two int flags. Only the company, catalog
 * and seller getters trim their value on read. The setters store input as given, so the stored
 * text may still carry spaces and the other getters return it untouched. Defaults are empty
 * strings and 0.
 */
package com.pelranix.sdmv2.controllers;

public class DeviceSettingsController {

    private String DeviceSettingCompanyCode = "";
    private String DeviceSettingCompanyCatalogCode = "";
    private String DeviceSettingCostCenterCode = "";
    private String DeviceSettingSellerCode = "";
    private String DeviceSettingWarehouseCode = "";
    private String DeviceSettingCollectorCode = "";
    private String DeviceSettingCompanyCxc = "";
    /**
     * Date and hour are kept as two separate strings with no parsing, so nothing checks that they
     * are valid or that they stay in step.
     */
    private String LastDownloadDate = "";
    private String LastDownloadHour = "";
    /**
     * An int rather than a boolean; any value is accepted and no method here interprets it.
     */
    private int DeviceSettingExists = 0;
    private int Updating = 0;

    public int getDeviceSettingExists() {
        return DeviceSettingExists;
    }

    public void setDeviceSettingExists(int deviceSettingExists) {
        DeviceSettingExists = deviceSettingExists;
    }

    public String getDeviceSettingCompanyCode() {
        // Because it trims on read, a null stored through the setter makes this getter throw
        // NullPointerException, whereas untrimmed getters such as getDeviceSettingCostCenterCode
        // just return null.
        return DeviceSettingCompanyCode.trim();
    }

    public void setDeviceSettingCompanyCode(String deviceSettingCompanyCode) {
        DeviceSettingCompanyCode = deviceSettingCompanyCode;
    }

    public String getDeviceSettingCompanyCatalogCode() {
        return DeviceSettingCompanyCatalogCode.trim();
    }

    public void setDeviceSettingCompanyCatalogCode(String deviceSettingCompanyCatalogCode) {
        DeviceSettingCompanyCatalogCode = deviceSettingCompanyCatalogCode;
    }

    public String getDeviceSettingSellerCode() {
        return DeviceSettingSellerCode.trim();
    }

    public void setDeviceSettingSellerCode(String deviceSettingSellerCode) {
        DeviceSettingSellerCode = deviceSettingSellerCode;
    }

    public String getDeviceSettingCostCenterCode() {
        // Returned without trimming, unlike the company, catalog and seller codes, so surrounding
        // spaces from the setter reach the caller.
        return DeviceSettingCostCenterCode;
    }

    public void setDeviceSettingCostCenterCode(String deviceSettingCostCenterCode) {
        DeviceSettingCostCenterCode = deviceSettingCostCenterCode;
    }

    public String getDeviceSettingWarehouseCode() {
        return DeviceSettingWarehouseCode;
    }

    public void setDeviceSettingWarehouseCode(String deviceSettingWarehouseCode) {
        DeviceSettingWarehouseCode = deviceSettingWarehouseCode;
    }

    public int getUpdating() {
        return Updating;
    }

    public void setUpdating(int updating) {
        // Stored as given with no range check; nothing here reads it to block other setters.
        Updating = updating;
    }

    public String getDeviceSettingCollectorCode() {
        return DeviceSettingCollectorCode;
    }

    public void setDeviceSettingCollectorCode(String deviceSettingCollectorCode) {
        DeviceSettingCollectorCode = deviceSettingCollectorCode;
    }

    public String getDeviceSettingCompanyCxc() {
        return DeviceSettingCompanyCxc;
    }

    public void setDeviceSettingCompanyCxc(String deviceSettingCompanyCxc) {
        DeviceSettingCompanyCxc = deviceSettingCompanyCxc;
    }

    public String getLastDownloadDate() {
        return LastDownloadDate;
    }

    public void setLastDownloadDate(String lastDownloadDate) {
        LastDownloadDate = lastDownloadDate;
    }

    public String getLastDownloadHour() {
        return LastDownloadHour;
    }

    public void setLastDownloadHour(String lastDownloadHour) {
        LastDownloadHour = lastDownloadHour;
    }
}
