/*
 * A plain mutable record of one product line, with invoice, customer, seller, warehouse and unit
 * details, a selection flag and a return quantity. Every setter stores its value as given, with no
 * checks or conversions, and every getter hands back the stored value. Because items has this same
 * type, one instance can hold a list of other instances.
 */
package com.pelranix.sdmv2.updates.returns_new;

import java.util.ArrayList;

public class ReturnInvoiceProduct {

    private int return_invoice_product_id;
    private String company_id;
    private String cost_center_code;
    private String invoice_code;
    /**
     * The date is kept as text and is never parsed here, so its format is whatever the caller
     * supplies.
     */
    private String invoice_date;
    private String customer_code;
    private String seller_code;
    private String product_reference;
    private String product_name;
    private String unit_name;
    private String warehouse_code;
    /**
     * A double, so fractional quantities such as 2.5 are allowed.
     */
    private double product_quantity;
    private int unit_id;
    /**
     * Null until setItems is called, so callers must handle a null list from getItems.
     */
    private ArrayList<ReturnInvoiceProduct> items;
    /**
     * Defaults to false until setSelected(true) is called.
     */
    private boolean selected;
    /**
     * Kept apart from product_quantity and defaults to 0.0; nothing here compares the two values.
     */
    private double return_quantity;


    public int getReturn_invoice_product_id() {
        return return_invoice_product_id;
    }

    public void setReturn_invoice_product_id(int return_invoice_product_id) {
        this.return_invoice_product_id = return_invoice_product_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCost_center_code() {
        return cost_center_code;
    }

    public void setCost_center_code(String cost_center_code) {
        this.cost_center_code = cost_center_code;
    }

    public String getInvoice_code() {
        return invoice_code;
    }

    public void setInvoice_code(String invoice_code) {
        this.invoice_code = invoice_code;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public String getInvoice_date() {
        return invoice_date;
    }

    public void setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public String getSeller_code() {
        return seller_code;
    }

    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public String getProduct_reference() {
        return product_reference;
    }

    public void setProduct_reference(String product_reference) {
        this.product_reference = product_reference;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getWarehouse_code() {
        return warehouse_code;
    }

    public void setWarehouse_code(String warehouse_code) {
        this.warehouse_code = warehouse_code;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public double getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(double product_quantity) {
        this.product_quantity = product_quantity;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public double getReturn_quantity() {
        return return_quantity;
    }

    public void setReturn_quantity(double return_quantity) {
        this.return_quantity = return_quantity;
    }

    /**
     * Returns the stored list itself, so adding or removing elements through it changes this
     * object's items.
     */
    public ArrayList<ReturnInvoiceProduct> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void setItems(ArrayList<ReturnInvoiceProduct> items) {
        this.items = items;
    }
}
