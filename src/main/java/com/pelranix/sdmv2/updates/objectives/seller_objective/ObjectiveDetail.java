/*
 * Holds one row of the objective details table: company, seller, product, classification,
 * subclassification and family codes, plus objective and brand ids and an amount.
 * ObjectiveDetailCrud.getDetails creates one per cursor row and fills every field. The setters are
 * package-private, so only this package writes them.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

public class ObjectiveDetail {

    private String company_id;
    private String seller_code;
    private String product_reference;
    private String classification_code;
    private String subclassification_code;
    private String family_code;
    /**
     * The column that getDetails and getCount filter on. Nothing in the table schema makes it
     * unique, so several details can share one objective_id.
     */
    private int objective_id;
    private int brand_id;
    private double amount;

    /**
     * Package-private and empty, so the fields start as null, 0 or 0.0 until the setters run.
     */
    ObjectiveDetail() {

    }

    String getCompany_id() {
        return company_id;
    }

    void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    String getSeller_code() {
        return seller_code;
    }

    void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public String getProduct_reference() {
        return product_reference;
    }

    void setProduct_reference(String product_reference) {
        this.product_reference = product_reference;
    }

    public String getSubclassification_code() {
        return subclassification_code;
    }

    void setSubclassification_code(String subclassification_code) {
        this.subclassification_code = subclassification_code;
    }

    public String getClassification_code() {
        return classification_code;
    }

    void setClassification_code(String classification_code) {
        this.classification_code = classification_code;
    }

    public String getFamily_code() {
        return family_code;
    }

    void setFamily_code(String family_code) {
        this.family_code = family_code;
    }

    int getObjective_id() {
        return objective_id;
    }

    void setObjective_id(int objective_id) {
        this.objective_id = objective_id;
    }

    public int getBrand_id() {
        return brand_id;
    }

    void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public double getAmount() {
        return amount;
    }

    void setAmount(double amount) {
        this.amount = amount;
    }

}
