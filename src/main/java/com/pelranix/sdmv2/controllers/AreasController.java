/*
 * Mutable holder for one area record: numeric area and day IDs plus company ID, area code, area
 * name and seller code strings, each with a getter and a setter.
 */
package com.pelranix.sdmv2.controllers;

public class AreasController {
    private int AreaID;
    private int DayID;
    private String CompanyID;
    private String AreaCode;
    private String AreaName;
    private String SellerCode;

    /**
     * Numbers start at 0 and strings start empty, so the getters return no null until a setter is
     * given null.
     */
    public AreasController() {
        AreaID = 0;
        DayID = 0;
        CompanyID = "";
        AreaCode = "";
        AreaName = "";
        SellerCode = "";
    }

    public int getAreaID() {
        return AreaID;
    }

    public void setAreaID(int areaID) {
        AreaID = areaID;
    }

    public int getDayID() {
        return DayID;
    }

    public void setDayID(int dayID) {
        DayID = dayID;
    }

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getAreaCode() {
        return AreaCode;
    }

    public void setAreaCode(String areaCode) {
        AreaCode = areaCode;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getSellerCode() {
        return SellerCode;
    }

    public void setSellerCode(String sellerCode) {
        SellerCode = sellerCode;
    }
}
