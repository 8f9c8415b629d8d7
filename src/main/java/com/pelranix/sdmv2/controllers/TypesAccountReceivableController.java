/*
 * Holds one receivable type's company id, code, name and numeric id, trims the strings when they
 * are read, and prints as code and name.
 */
package com.pelranix.sdmv2.controllers;

public class TypesAccountReceivableController {
    private String TypesAccountsReceivableCompanyID = "";
    private String TypesAccountsReceivableCode = "";
    private String TypesAccountsReceivableName = "";
    /**
     * The id is returned as stored and is not used by toString.
     */
    private int TypesAccountsReceivableID = 0;

    /**
     * The string getters trim on every read, so a value set as " CR " reads back as "CR", and a
     * null passed to a setter makes its getter throw NullPointerException.
     */
    public String getTypesAccountsReceivableCompanyID() {
        return TypesAccountsReceivableCompanyID.trim();
    }

    public void setTypesAccountsReceivableCompanyID(String TypesAccountsReceivableCompanyID) {
        this.TypesAccountsReceivableCompanyID = TypesAccountsReceivableCompanyID;
    }

    public String getTypesAccountsReceivableCode() {
        return TypesAccountsReceivableCode.trim();
    }

    public void setTypesAccountsReceivableCode(String TypesAccountsReceivableCode) {
        this.TypesAccountsReceivableCode = TypesAccountsReceivableCode;
    }

    public String getTypesAccountsReceivableName() {
        return TypesAccountsReceivableName.trim();
    }

    public void setTypesAccountsReceivableName(String TypesAccountsReceivableName) {
        this.TypesAccountsReceivableName = TypesAccountsReceivableName;
    }

    public int getTypesAccountsReceivableID() {
        return TypesAccountsReceivableID;
    }

    public void setTypesAccountsReceivableID(int TypesAccountsReceivableID) {
        this.TypesAccountsReceivableID = TypesAccountsReceivableID;
    }
    
    
    /**
     * Joins the trimmed code and name with " - ": code " CR" and name "Credit " give "CR -
     * Credit".
     */
    @Override
    public String toString() {
        return this.getTypesAccountsReceivableCode()+" - "+this.getTypesAccountsReceivableName();
    }

    
}
