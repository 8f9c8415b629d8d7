/*
 * Names one kind of visit for a company, identified by VisitTypeID; VisitController stores a
 * matching VisitTypeID and VisitTypeName. The class holds no logic beyond its getters and setters.
 */
package com.pelranix.sdmv2.controllers;

public class VisitTypeController {

    private int VisitTypeID = 0;
    private String VisitTypeCompanyID = "";
    private String VisitTypeName = "";

    public int getVisitTypeID() {
        return VisitTypeID;
    }

    public void setVisitTypeID(int visitTypeID) {
        VisitTypeID = visitTypeID;
    }

    public String getVisitTypeCompanyID() {
        return VisitTypeCompanyID;
    }

    public void setVisitTypeCompanyID(String visitTypeCompanyID) {
        VisitTypeCompanyID = visitTypeCompanyID;
    }

    public String getVisitTypeName() {
        return VisitTypeName;
    }

    public void setVisitTypeName(String visitTypeName) {
        VisitTypeName = visitTypeName;
    }

}
