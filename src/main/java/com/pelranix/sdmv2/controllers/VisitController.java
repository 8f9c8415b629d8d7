/*
 * Describes one visit to a customer: its type, status, company and seller, the customer's code,
 * name, RNC, address and phone, a note, a date, coordinates, and the list of detail records that
 * belong to it. Each VisitDetailController in that list carries a visit_id and a transaction, so a
 * visit and its details form a parent and child pair. The class has no logic beyond its getters
 * and setters, and its strings default to "" and its numbers to 0.
 */
package com.pelranix.sdmv2.controllers;

import java.util.ArrayList;

public class VisitController {

    private int VisitID = 0;
    /**
     * A second visit ID kept separate from VisitID; this class does not relate the two.
     */
    private int VisitIDReference = 0;
    /**
     * VisitTypeID and VisitTypeName are both stored here, so the type name can be read without a
     * VisitTypeController.
     */
    private int VisitTypeID = 0;
    private int VisitStatus = 0;
    private String VisitCompanyID = "";
    private String VisitCustomerCode = "";
    /**
     * The customer fields are held on the visit itself; setting them changes only this object.
     */
    private String VisitCustomerName = "";
    private String VisitCustomerRNC = "";
    private String VisitCustomerAddress = "";
    private String VisitCustomerPhone = "";
    private String VisitTypeName = "";
    private String VisitSellerCode = "";
    private String VisitNote = "";
    /**
     * Kept as a string; no date format is parsed or checked.
     */
    private String VisitDate = "";
    /**
     * Has no initializer, so it is null until setVisitDetails is called, and code that reads it on
     * a new instance must handle null.
     */
    private ArrayList<VisitDetailController> visitDetails;
    /**
     * Both start at 0, which is also a valid coordinate, so a value of 0,0 does not by itself show
     * that no location was set.
     */
    private double Longitude=0,Latitude=0;

    public int getVisitID() {
        return VisitID;
    }

    public void setVisitID(int visitID) {
        VisitID = visitID;
    }

    public int getVisitIDReference() {
        return VisitIDReference;
    }

    public void setVisitIDReference(int visitIDReference) {
        VisitIDReference = visitIDReference;
    }

    public int getVisitTypeID() {
        return VisitTypeID;
    }

    public void setVisitTypeID(int visitTypeID) {
        VisitTypeID = visitTypeID;
    }

    public int getVisitStatus() {
        return VisitStatus;
    }

    public void setVisitStatus(int visitStatus) {
        VisitStatus = visitStatus;
    }

    public String getVisitCompanyID() {
        return VisitCompanyID;
    }

    public void setVisitCompanyID(String visitCompanyID) {
        VisitCompanyID = visitCompanyID;
    }

    public String getVisitCustomerCode() {
        return VisitCustomerCode;
    }

    public void setVisitCustomerCode(String visitCustomerCode) {
        VisitCustomerCode = visitCustomerCode;
    }

    public String getVisitCustomerName() {
        return VisitCustomerName;
    }

    public void setVisitCustomerName(String visitCustomerName) {
        VisitCustomerName = visitCustomerName;
    }

    public String getVisitCustomerRNC() {
        return VisitCustomerRNC;
    }

    public void setVisitCustomerRNC(String visitCustomerRNC) {
        VisitCustomerRNC = visitCustomerRNC;
    }

    public String getVisitCustomerAddress() {
        return VisitCustomerAddress;
    }

    public void setVisitCustomerAddress(String visitCustomerAddress) {
        VisitCustomerAddress = visitCustomerAddress;
    }

    public String getVisitTypeName() {
        return VisitTypeName;
    }

    public void setVisitTypeName(String visitTypeName) {
        VisitTypeName = visitTypeName;
    }

    public String getVisitSellerCode() {
        return VisitSellerCode;
    }

    public void setVisitSellerCode(String visitSellerCode) {
        VisitSellerCode = visitSellerCode;
    }

    public String getVisitNote() {
        return VisitNote;
    }

    public void setVisitNote(String visitNote) {
        VisitNote = visitNote;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String visitDate) {
        VisitDate = visitDate;
    }

    public String getVisitCustomerPhone() {
        return VisitCustomerPhone;
    }

    public void setVisitCustomerPhone(String visitCustomerPhone) {
        VisitCustomerPhone = visitCustomerPhone;
    }

    /**
     * Returns the stored list itself, so adding items to the result or removing them changes this
     * visit's details.
     */
    public ArrayList<VisitDetailController> getVisitDetails() {
        return visitDetails;
    }

    public void setVisitDetails(ArrayList<VisitDetailController> visitDetails) {
        this.visitDetails = visitDetails;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }
}
