/*
 * Mutable holder whose accessors are package-private, so only classes in this package can fill or
 * read an order line's id, date and quantity.
 */
package com.pelranix.sdmv2.updates.historic;

/**
 * One order line of a month in the product history.
 */
public class ChildExpListHistoric {

    private int order_id;
    private String date;
    private double quantity;

    int getOrder_id() {
        return order_id;
    }

    void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    double getQuantity() {
        return quantity;
    }

    void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
