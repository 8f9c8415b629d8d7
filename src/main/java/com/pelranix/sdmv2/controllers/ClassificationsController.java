/*
 * Getters and setters pass values through unchanged with no checks, so a setter can replace a ""
 * default with null.
 */
package com.pelranix.sdmv2.controllers;

/**
 * Holds one classification's company id, code and name. All three start as "".
 */
public class ClassificationsController {

    /**
     * All three fields are declared in one statement and set only by the constructor and the
     * setters.
     */
    private String ClassificationCompanyID, ClassificationCode, ClassificationName;

    /**
     * The non-null defaults let callers read a field before its setter has run.
     */
    public ClassificationsController() {
        ClassificationCompanyID = "";
        ClassificationCode = "";
        ClassificationName = "";
    }

    public String getClassificationCompanyID() {
        return ClassificationCompanyID;
    }

    public void setClassificationCompanyID(String classificationCompanyID) {
        ClassificationCompanyID = classificationCompanyID;
    }

    public String getClassificationCode() {
        return ClassificationCode;
    }

    public void setClassificationCode(String classificationCode) {
        ClassificationCode = classificationCode;
    }

    public String getClassificationName() {
        return ClassificationName;
    }

    public void setClassificationName(String classificationName) {
        ClassificationName = classificationName;
    }
}
