/*
 * Mutable holder that ties a company and customer code to a classification code and its discount
 * percentage.
 */
package com.pelranix.sdmv2.controllers;

public class ClassificationDiscountController {
    private String company_id;
    private String customer_code;
    private String classification_code;
    private double percent_discount;

    /**
     * No constructor is declared, so the strings start as null and the percentage as 0.0 until
     * set.
     */
    public String getCompany_id() {
        return this.company_id;
    }
    public void setCompany_id(String value){
        this.company_id = value;
    }

    public String getCustomer_code() {
        return this.customer_code;
    }
    public void setCustomer_code(String value){
        this.customer_code = value;
    }

    public String getClassification_code() {
        return this.classification_code;
    }

    public void setClassification_code(String value){
        this.classification_code = value;
    }

    public double getPercent_discount() {
        return this.percent_discount;
    }


    /**
     * Stored as given with no range check, so it is up to the caller whether the value is a
     * fraction or a whole percent.
     */
    public void setPercent_discount(double value){
        this.percent_discount = value;
    }
}
