/*
 * Holds one seller's id, code, name, company, phone, warehouse code, price setting, discount
 * percent, barcode flag and last known position with its time, each behind a getter and setter
 * pair. String getters trim on read, numbers are returned as stored, and toString joins code and
 * name for display.
 */
package com.pelranix.sdmv2.controllers;

public class SellersController {
    private int SellerID = 0;
    /**
     * SellerPrice and SellerRequiredBarCode are ints with no range check; the setters keep any
     * value.
     */
    private int SellerPrice = 0;
    private int SellerRequiredBarCode = 0;
    private String SellerCode = "";
    private String SellerName = "";
    private String SellerCompanyID = "";
    private String SellerPhone = "";
    private String SellerWarehouseCode = "";
    /**
     * Stored and returned as text; this getter does not trim, unlike the other string getters.
     */
    private String SellerLocationDateTime = "";
    /**
     * The percent is stored as given, so callers must agree on its scale themselves.
     */
    private double SellerDiscountPercent = 0;
    /**
     * Latitude and Longitude default to 0, so an unset position reads as 0,0.
     */
    private double Latitude = 0;
    private double Longitude = 0;

    public int getSellerID() {
        return SellerID;
    }

    public void setSellerID(int SellerID) {
        this.SellerID = SellerID;
    }

    /**
     * Code, name, company, phone and warehouse code are trimmed on every read, so a null passed to
     * these setters makes the getter throw NullPointerException.
     */
    public String getSellerCode() {
        return SellerCode.trim();
    }

    public void setSellerCode(String SellerCode) {
        this.SellerCode = SellerCode;
    }

    public String getSellerName() {
        return SellerName.trim();
    }

    public void setSellerName(String SellerName) {
        this.SellerName = SellerName;
    }

    public String getSellerCompanyID() {
        return SellerCompanyID.trim();
    }

    public void setSellerCompanyID(String SellerCompanyID) {
        this.SellerCompanyID = SellerCompanyID;
    }

    public String getSellerPhone() {
        return SellerPhone.trim();
    }

    public void setSellerPhone(String SellerPhone) {
        this.SellerPhone = SellerPhone;
    }

    public int getSellerPrice() {
        return SellerPrice;
    }

    public void setSellerPrice(int SellerPrice) {
        this.SellerPrice = SellerPrice;
    }

    public double getSellerDiscountPercent() {
        return SellerDiscountPercent;
    }

    public void setSellerDiscountPercent(double SellerDiscountPercent) {
        this.SellerDiscountPercent = SellerDiscountPercent;
    }

    public String getSellerWarehouseCode() {
        return SellerWarehouseCode.trim();
    }

    public void setSellerWarehouseCode(String SellerWarehouseCode) {
        this.SellerWarehouseCode = SellerWarehouseCode;
    }
    
    
    /**
     * Puts " - " between the trimmed code and name: code "S1 " and name " Main" give "S1 - Main".
     */
    @Override
    public String toString() {
        return this.getSellerCode()+" - "+this.getSellerName();
    }

    public int getSellerRequiredBarCode() {
        return SellerRequiredBarCode;
    }

    public void setSellerRequiredBarCode(int SellerRequiredBarCode) {
        this.SellerRequiredBarCode = SellerRequiredBarCode;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public String getSellerLocationDateTime() {
        return SellerLocationDateTime;
    }

    public void setSellerLocationDateTime(String SellerLocationDateTime) {
        this.SellerLocationDateTime = SellerLocationDateTime;
    }

    
}
