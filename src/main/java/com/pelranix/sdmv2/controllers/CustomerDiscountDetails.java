/*
 * Mutable holder for one discount tier: an ID, a day range from from_days to to_days, and the
 * percentage for that range. With no constructor declared, every field starts at 0, and nothing
 * checks that from_days is not above to_days.
 */
package com.pelranix.sdmv2.controllers;

public class CustomerDiscountDetails {
    private int discount_id;
    private int from_days;
    private int to_days;
    private double discount_percent;

    public int getDiscount_id() {
        return this.discount_id;
    }

    public void setDiscount_id(int value) {
        this.discount_id = value;
    }

    public int getFrom_days() {
        return this.from_days;
    }

    public void setFrom_days(int value) {
        this.from_days = value;
    }

    public int getTo_days() {
        return this.to_days;
    }

    public void setTo_days(int value) {
        this.to_days = value;
    }

    public double getDiscount_percent() {
        return this.discount_percent;
    }

    public void setDiscount_percent(double value) {
        this.discount_percent = value;
    }
}
