/*
 * Mutable holder for one top-sales entry, filled through setters: a document count, a total
 * amount, a company id and the customer's code and name.
 */
package com.pelranix.sdmv2.updates.dashboard_activity;

/**
 * One bar of a dashboard top-sales chart: a customer, how many documents and their total amount.
 */
public class TopSale {
    private int quantity;
    private double amount;
    /**
     * The company id is stored as a String beside the customer fields; the class itself never
     * reads it.
     */
    private String company_id;
    private String customer_code;
    private String customer_name;

    /**
     * Count and amount are independent; neither is computed from the other here.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }
}
