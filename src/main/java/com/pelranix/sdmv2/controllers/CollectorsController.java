/*
 * Mutable holder for a collector: numeric ID plus code, name and owning company ID, which start as
 * 0 and empty strings.
 */
package com.pelranix.sdmv2.controllers;

public class CollectorsController {
    private int CollectorID;
    private String CollectorCode;
    private String CollectorName;
    private String CollectorCompanyID;

    public CollectorsController() {
        CollectorID = 0;
        CollectorCode = "";
        CollectorName = "";
        CollectorCompanyID = "";
    }

    public int getCollectorID() {
        return CollectorID;
    }

    public void setCollectorID(int collectorID) {
        CollectorID = collectorID;
    }

    public String getCollectorCode() {
        return CollectorCode;
    }

    public void setCollectorCode(String collectorCode) {
        CollectorCode = collectorCode;
    }

    public String getCollectorName() {
        return CollectorName;
    }

    public void setCollectorName(String collectorName) {
        CollectorName = collectorName;
    }

    public String getCollectorCompanyID() {
        return CollectorCompanyID;
    }

    public void setCollectorCompanyID(String collectorCompanyID) {
        CollectorCompanyID = collectorCompanyID;
    }

    /**
     * Joins code and name with a dash, e.g. code C01 and name Route gives "C01 - Route"; a new
     * instance gives " - ". The values are not trimmed.
     */
    @Override
    public String toString() {
        return  getCollectorCode() + " - " + getCollectorName();
    }
}
