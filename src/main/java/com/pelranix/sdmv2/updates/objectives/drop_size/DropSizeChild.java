/*
 * Holds one classification's drop-size row: its code and name, a total amount, a count, and the
 * average derived from them. DropSizeApi fills it from either orders or invoices data, using the
 * same fields for both.
 */
package com.pelranix.sdmv2.updates.objectives.drop_size;

public class DropSizeChild {

    private String classification_code;
    private String classification_name;
    private double orders_amount;
    /**
     * DropSizeApi sets this to orders_amount divided by orders_quantity, or to 0 when the quantity
     * is not positive. No setter here recomputes it when the amount or quantity changes.
     */
    private double drop_size_amount;
    private int orders_quantity;

    public String getClassification_code() {
        return classification_code;
    }

    public void setClassification_code(String classification_code) {
        this.classification_code = classification_code;
    }

    String getClassification_name() {
        return classification_name;
    }

    public void setClassification_name(String classification_name) {
        this.classification_name = classification_name;
    }

    public double getOrders_amount() {
        return orders_amount;
    }

    public void setOrders_amount(double orders_amount) {
        this.orders_amount = orders_amount;
    }

    double getDrop_size_amount() {
        return drop_size_amount;
    }

    public void setDrop_size_amount(double drop_size_amount) {
        this.drop_size_amount = drop_size_amount;
    }

    public int getOrders_quantity() {
        return orders_quantity;
    }

    public void setOrders_quantity(int orders_quantity) {
        this.orders_quantity = orders_quantity;
    }
}
