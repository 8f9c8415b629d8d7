/*
 * Holds one unit of measure for a product in a company: four price levels, a separate unit price,
 * a conversion factor, and int flags for default sales unit, default purchase unit and fractional
 * quantities. Every field is a plain value written through its setter. getPrice is the only method
 * with logic; it maps a price level number from 1 to 4 onto one of the four stored prices. No
 * field has an initializer, so the strings start as null and the numbers as 0 until they are set.
 */
package com.pelranix.sdmv2.controllers;

public class UnitDetailController {


    private String company_id;
    private String product_reference;
    /**
     * Stored as text next to unit_factor; nothing in this class reads it or applies it to the
     * factor.
     */
    private String unit_add_subtract;
    private double unit_factor;
    private int unit_id;
    private double unit_first_price;
    private double unit_second_price;
    private double unit_third_price;
    private double unit_fourth_price;
    private String unit_name;
    /**
     * default_sales_unit, default_purchases_unit and fractional are ints, not booleans, and the
     * setters store any number as given.
     */
    private int default_sales_unit;
    private int default_purchases_unit;
    /**
     * Kept apart from the four leveled prices; getPrice never returns this field.
     */
    private double unit_price;
    private int fractional;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getProduct_reference() {
        return product_reference;
    }

    public void setProduct_reference(String product_reference) {
        this.product_reference = product_reference;
    }

    public String getUnit_add_subtract() {
        return unit_add_subtract;
    }

    public void setUnit_add_subtract(String unit_add_subtract) {
        this.unit_add_subtract = unit_add_subtract;
    }

    public double getUnit_factor() {
        return unit_factor;
    }

    public void setUnit_factor(double unit_factor) {
        this.unit_factor = unit_factor;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public double getUnit_first_price() {
        return unit_first_price;
    }

    public void setUnit_first_price(double unit_first_price) {
        this.unit_first_price = unit_first_price;
    }

    public double getUnit_second_price() {
        return unit_second_price;
    }

    public void setUnit_second_price(double unit_second_price) {
        this.unit_second_price = unit_second_price;
    }

    public double getUnit_third_price() {
        return unit_third_price;
    }

    public void setUnit_third_price(double unit_third_price) {
        this.unit_third_price = unit_third_price;
    }

    public double getUnit_fourth_price() {
        return unit_fourth_price;
    }

    public void setUnit_fourth_price(double unit_fourth_price) {
        this.unit_fourth_price = unit_fourth_price;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public int getDefault_sales_unit() {
        return default_sales_unit;
    }

    public void setDefault_sales_unit(int default_sales_unit) {
        this.default_sales_unit = default_sales_unit;
    }

    public int getDefault_purchases_unit() {
        return default_purchases_unit;
    }

    public void setDefault_purchases_unit(int default_purchases_unit) {
        this.default_purchases_unit = default_purchases_unit;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(double unit_price) {
        this.unit_price = unit_price;
    }

    public int getFractional() {
        return fractional;
    }

    public void setFractional(int fractional) {
        this.fractional = fractional;
    }

    /**
     * Returns the price for a level by reading the matching getter: 1 gives unit_first_price, 2
     * the second, 3 the third and 4 the fourth, so getPrice(3) returns unit_third_price. Each case
     * returns at once, so no break statements are needed.
     */
    public double getPrice(int price) {

        switch (price) {
            case 1:
                return this.getUnit_first_price();
            case 2:
                return this.getUnit_second_price();
            case 3:
                return this.getUnit_third_price();
            case 4:
                return this.getUnit_fourth_price();
        }

        // Any level outside 1 to 4, such as 0 or 5, reaches this line and yields 0, the same value
        // an unset price has.
        return 0;
    }

}
