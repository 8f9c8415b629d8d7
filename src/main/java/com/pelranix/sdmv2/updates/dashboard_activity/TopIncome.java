/*
 * Mutable holder with a no-argument constructor, filled field by field through setters: receipt
 * count, total amount, and customer code and name.
 */
package com.pelranix.sdmv2.updates.dashboard_activity;

/**
 * One bar of the dashboard top-incomes chart: a customer, how many receipts and their total.
 */
public class TopIncome {
    /**
     * Count and amount are kept separately, and nothing here derives one from the other.
     */
    private int quantity;
    private double amount;
    /**
     * Code and name are independent strings; nothing here keeps them consistent.
     */
    private String customer_code;
    private String customer_name;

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
