/*
 * A mutable holder whose id defaults to 0 and whose name defaults to null, since no constructor
 * sets them.
 */
package com.pelranix.sdmv2.controllers;

import java.util.ArrayList;

/**
 * Plain holder for a customer discount and its steps by days. The steps list starts empty.
 */
public class CustomerDiscount {
    private int discount_id;
    private String discount_name;
    /**
     * Starts as a new list, so the getter does not return null unless null is passed to the
     * setter.
     */
    private ArrayList<CustomerDiscountDetails> customerDiscountDetails = new ArrayList<>();

    public int getDiscount_id() {
        return this.discount_id;
    }

    public void setDiscount_id(int value) {
        this.discount_id = value;
    }

    public String getDiscount_name() {
        return this.discount_name;
    }

    public void setDiscount_name(String value) {
        this.discount_name = value;
    }

    /**
     * Returns the stored list itself, so adding to it changes this discount.
     */
    public ArrayList<CustomerDiscountDetails> getCustomerDiscountDetails() {
        return this.customerDiscountDetails;
    }

    public void setCustomerDiscountDetails(ArrayList<CustomerDiscountDetails> value) {
        // Stores the given reference without copying it.
        this.customerDiscountDetails = value;
    }
}
