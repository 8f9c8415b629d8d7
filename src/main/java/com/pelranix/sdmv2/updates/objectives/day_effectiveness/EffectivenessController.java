package com.pelranix.sdmv2.updates.objectives.day_effectiveness;

/**
 * Controller class of the day effectiveness data
 */

public class EffectivenessController {
    /**
     * Holds one customer row for a day, filled either from the local models or from the
     * dayEffectiveness JSON reply.
     */
    private String company_id;
    private String customer_code;
    private String customer_name;
    private int customer_id;
    private String seller_code;
    private int day_id;
    /**
     * These counts are long because the local count queries and the JSON reader both yield long.
     * The activity treats any value above zero as activity. Orders, invoices and receipts mark an
     * effective visit, while visit_quantity alone only marks the customer as visited. The getters
     * are package-private, so only this package reads the counts. The setters are public.
     */
    private long order_quantity;
    private long invoice_quantity;
    private long visit_quantity;
    private long receipts_quantity;

    /**
     * Gets the company code
     *
     * @return company code
     */
    public String getCompany_id() {
        return company_id;
    }

    /**
     * Sets the company code
     *
     * @param company_id to set
     */
    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * Gets the customer code
     *
     * @return customer code
     */
    public String getCustomer_code() {
        return customer_code;
    }

    /**
     * Sets the customer code
     *
     * @param customer_code to set
     */
    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    /**
     * Gets the customer name
     *
     * @return customer name
     */
    public String getCustomer_name() {
        return customer_name;
    }

    /**
     * Sets the customer name
     *
     * @param customer_name to set
     */
    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    /**
     * Gets the customer id
     *
     * @return customer id
     */
    public int getCustomer_id() {
        return customer_id;
    }

    /**
     * Sets the customer id
     *
     * @param customer_id to set
     */
    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    /**
     * Gets the seller code
     *
     * @return seller code
     */
    public String getSeller_code() {
        return seller_code;
    }

    /**
     * Sets the seller code
     *
     * @param seller_code to set
     */
    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    /**
     * Gets the day id
     *
     * @return day id
     */
    public int getDay_id() {
        return day_id;
    }

    /**
     * Sets the day id
     *
     * @param day_id to set
     */
    public void setDay_id(int day_id) {
        this.day_id = day_id;
    }

    /**
     * Gets the order quantity
     *
     * @return order quantity
     */
    long getOrder_quantity() {
        return order_quantity;
    }

    /**
     * Sets the order quantity
     *
     * @param order_quantity to set
     */
    public void setOrder_quantity(long order_quantity) {
        this.order_quantity = order_quantity;
    }

    /**
     * Gets the invoice quantity
     *
     * @return invoice quantity
     */
    long getInvoice_quantity() {
        return invoice_quantity;
    }

    /**
     * Sets the invoice quantity
     *
     * @param invoice_quantity to set
     */
    public void setInvoice_quantity(long invoice_quantity) {
        this.invoice_quantity = invoice_quantity;
    }

    /**
     * Gets the visit quantity
     *
     * @return visit quantity
     */
    long getVisit_quantity() {
        return visit_quantity;
    }

    /**
     * Sets the visit quantity
     *
     * @param visit_quantity to set
     */
    public void setVisit_quantity(long visit_quantity) {
        this.visit_quantity = visit_quantity;
    }

    /**
     * Gets the receipts quantity
     *
     * @return receipts quantity
     */
    long getReceipts_quantity() {
        return receipts_quantity;
    }

    /**
     * Sets the receipts quantity
     *
     * @param receipts_quantity to set
     */
    public void setReceipts_quantity(long receipts_quantity) {
        this.receipts_quantity = receipts_quantity;
    }
}
