/*
 * Mutable data holder for one returned product line. It carries the return, company, invoice and
 * product it belongs to, the quantity and unit price, and tax, discount and gross figures. It has
 * no logic: every field has a matching getter and setter, and fields keep Java defaults (0 or
 * null) until set. In the shown code, the detail adapter reads name, reference, price and
 * quantity. The edit dialog reads name and reference and writes quantity and price through
 * ReturnModel rather than through these setters.
 */
package com.pelranix.sdmv2.updates.returns;

public class ReturnItem {
    private int return_id;
    private String company_id;
    private String invoice_code;
    /**
     * The key that ReturnModel is given when this line is deleted or its quantity or price is
     * updated.
     */
    private String product_reference;
    /**
     * Stored as a double, so fractional quantities fit. Shown via String.valueOf, a whole 2
     * appears as "2.0".
     */
    private double item_quantity;
    /**
     * Unit price. The detail adapter formats it with two decimals.
     */
    private double item_price;
    private String product_name;
    private int itbis;
    private int status;

    /**
     * The tax, discount and gross figures are stored exactly as set. Nothing here derives one from
     * another, so whoever fills them keeps them consistent.
     */
    private double item_tax_percent;
    private double item_tax_amount;
    private double item_discount_percent;
    private double item_discount_amount;
    private double item_gross_amount;


    public int getReturn_id() {
        return return_id;
    }

    public void setReturn_id(int return_id) {
        this.return_id = return_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getInvoice_code() {
        return invoice_code;
    }

    public void setInvoice_code(String invoice_code) {
        this.invoice_code = invoice_code;
    }

    public String getProduct_reference() {
        return product_reference;
    }

    public void setProduct_reference(String product_reference) {
        this.product_reference = product_reference;
    }

    public double getItem_quantity() {
        return item_quantity;
    }

    public void setItem_quantity(double item_quantity) {
        this.item_quantity = item_quantity;
    }

    public double getItem_price() {
        return item_price;
    }

    public void setItem_price(double item_price) {
        this.item_price = item_price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getItbis() {
        return itbis;
    }

    public void setItbis(int itbis) {
        this.itbis = itbis;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getItem_tax_percent() {
        return item_tax_percent;
    }

    public void setItem_tax_percent(double item_tax_percent) {
        this.item_tax_percent = item_tax_percent;
    }

    public double getItem_tax_amount() {
        return item_tax_amount;
    }

    public void setItem_tax_amount(double item_tax_amount) {
        this.item_tax_amount = item_tax_amount;
    }

    public double getItem_discount_percent() {
        return item_discount_percent;
    }

    public void setItem_discount_percent(double item_discount_percent) {
        this.item_discount_percent = item_discount_percent;
    }

    public double getItem_discount_amount() {
        return item_discount_amount;
    }

    public void setItem_discount_amount(double item_discount_amount) {
        this.item_discount_amount = item_discount_amount;
    }

    public double getItem_gross_amount() {
        return item_gross_amount;
    }

    public void setItem_gross_amount(double item_gross_amount) {
        this.item_gross_amount = item_gross_amount;
    }
}
