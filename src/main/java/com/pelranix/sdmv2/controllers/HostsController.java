/*
 * Holds host connection and serial settings: an identifier, user, password and port, two serial
 * strings and a validation flag. The identifier, user and password are trimmed both when set and
 * when read, while the serials and TestColumn are stored as given. The constructor resets every
 * field except TestColumn through initializeVariables.
 */
package com.pelranix.sdmv2.controllers;

public class HostsController {

    private String  HostID      ="";
    private String  HostUser    ="";
    private String HostPassword ="";
    private String CompanySerial="";
    private String UserSerial   ="";
    private  String TestColumn="";

    private  int HostPort     =0;
    private int  SerialValidated =0;

    public HostsController()
    {

        // HostID has already been set to an empty string by its initializer when this runs, so the
        // test always passes and initializeVariables always runs on construction.
        if(getHostID().length()==0) {
            initializeVariables();
        }

    }

    /**
     * Resets through the setters so the trimming rules apply; TestColumn is not touched and keeps
     * its empty default.
     */
    private void initializeVariables() {
        setHostID("");
        setHostPassword("");
        setHostPort(0);
        setHostUser("");
        setCompanySerial("");
        setUserSerial("");
        setSerialValidated(0);
    }

    public String getHostID() {
        return HostID.trim();
    }

    public void setHostID(String hostID) {
        // Because trim() is called in the setter, passing null throws NullPointerException here
        // rather than storing null.
        HostID = hostID.trim();
    }

    public String getHostUser() {
        return HostUser.trim();
    }

    public void setHostUser(String hostUser) {
        HostUser = hostUser.trim();
    }

    public String getHostPassword() {
        return HostPassword.trim();
    }

    public void setHostPassword(String hostPassword) {
        HostPassword = hostPassword.trim();
    }

    public int getHostPort() {
        return HostPort;
    }

    public void setHostPort(int hostPort) {
        HostPort = hostPort;
    }

    public String getCompanySerial() {
        return CompanySerial;
    }

    public void setCompanySerial(String companySerial) {
        // Stored without trimming, unlike the host identifier, user and password.
        CompanySerial = companySerial;
    }

    public String getUserSerial() {
        return UserSerial;
    }

    public void setUserSerial(String userSerial) {
        UserSerial = userSerial;
    }

    public int getSerialValidated() {
        return SerialValidated;
    }

    public void setSerialValidated(int serialValidated) {
        SerialValidated = serialValidated;
    }

    public String getTestColumn() {
        return TestColumn;
    }

    public void setTestColumn(String testColumn) {
        TestColumn = testColumn;
    }
}
