/*
 * Plain holder for one subclassification row with four text fields, each set to an empty string by
 * the constructor and read or replaced through its own getter and setter pair.
 */
package com.pelranix.sdmv2.controllers;

/**
 * Holds one subclassification: company id, its own code and name, and the code of the
 * classification it belongs to. All start as "".
 */
public class SubClassificationsController {

    private String SubClassificationCompanyID, SubClassificationCode, SubClassificationName, ClassificationCode;

    /**
     * Because every field starts as "", any getter can be read before its setter without a null
     * check. A null only appears if a caller passes one to a setter.
     */
    public SubClassificationsController() {
        SubClassificationCompanyID = "";
        SubClassificationCode = "";
        SubClassificationName = "";
        ClassificationCode = "";
    }

    public String getSubClassificationCompanyID() {
        return SubClassificationCompanyID;
    }

    public void setSubClassificationCompanyID(String subClassificationCompanyID) {
        SubClassificationCompanyID = subClassificationCompanyID;
    }

    public String getSubClassificationCode() {
        return SubClassificationCode;
    }

    public void setSubClassificationCode(String subClassificationCode) {
        SubClassificationCode = subClassificationCode;
    }

    public String getSubClassificationName() {
        return SubClassificationName;
    }

    public void setSubClassificationName(String subClassificationName) {
        SubClassificationName = subClassificationName;
    }

    public String getClassificationCode() {
        return ClassificationCode;
    }

    public void setClassificationCode(String classificationCode) {
        ClassificationCode = classificationCode;
    }
}
