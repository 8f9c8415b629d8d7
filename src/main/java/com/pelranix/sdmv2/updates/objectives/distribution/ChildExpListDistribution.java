/*
 * Plain data holder with no logic. Each getter returns what its setter last stored, with null for
 * an unset code or name and 0.0 for an unset amount or quantity. The two doubles are kept as
 * given, with no rounding or range checks.
 */
package com.pelranix.sdmv2.updates.objectives.distribution;

/**
 * One customer under a product of the distribution report, with the amount and quantity bought.
 */
public class ChildExpListDistribution {
    private String customer_code;
    private String customer_name;
    private double amount;
    private double quantity;

    public String getCustomer_code() { return customer_code; }
    public void setCustomer_code(String customer_code) { this.customer_code = customer_code; }
    public String getCustomer_name() { return customer_name; }
    public void setCustomer_name(String customer_name) { this.customer_name = customer_name; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getQuantity() { return quantity; }
    public void setQuantity(double quantity) { this.quantity = quantity; }
}
