/*
 * Holds one route's id, order, day id, code, name, seller code and company id, and prints as its
 * code followed by its name.
 */
package com.pelranix.sdmv2.controllers;

public class RoutesController {
    /**
     * The ints are stored as given, with no range or uniqueness check on id, order or day.
     */
    private int RouteID = 0;
    private int RouteOrder = 0;
    private int RouteDayID = 0;
    private String RouteCode = "";
    private String RouteName = "";
    private String RouteSellerCode = "";
    private String RouteCompanyID = "";

    public int getRouteID() {
        return RouteID;
    }

    public void setRouteID(int RouteID) {
        this.RouteID = RouteID;
    }

    public int getRouteOrder() {
        return RouteOrder;
    }

    public void setRouteOrder(int RouteOrder) {
        this.RouteOrder = RouteOrder;
    }

    public int getRouteDayID() {
        return RouteDayID;
    }

    public void setRouteDayID(int RouteDayID) {
        this.RouteDayID = RouteDayID;
    }

    public String getRouteCode() {
        return RouteCode;
    }

    public void setRouteCode(String RouteCode) {
        this.RouteCode = RouteCode;
    }

    /**
     * Name, seller code and company id are trimmed when read, so a null passed to their setters
     * makes these getters throw NullPointerException; RouteCode is returned untrimmed.
     */
    public String getRouteName() {
        return RouteName.trim();
    }

    public void setRouteName(String RouteName) {
        this.RouteName = RouteName;
    }

    public String getRouteSellerCode() {
        return RouteSellerCode.trim();
    }

    public void setRouteSellerCode(String RouteSellerCode) {
        this.RouteSellerCode = RouteSellerCode;
    }

    public String getRouteCompanyID() {
        return RouteCompanyID.trim();
    }

    public void setRouteCompanyID(String RouteCompanyID) {
        this.RouteCompanyID = RouteCompanyID;
    }
    
    
    /**
     * Joins code and name with " -", leaving no space after the dash: code "R1" and name "North  "
     * give "R1 -North".
     */
    @Override
    public String toString() {
        return this.getRouteCode()+" -"+this.getRouteName();
    }
    
}
