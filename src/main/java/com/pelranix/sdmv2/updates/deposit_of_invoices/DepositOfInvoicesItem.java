/*
 * Carries one invoice line of a deposit of invoices as a plain bean, with a getter and setter per
 * field and no checks or derived values; DepositOfInvoicesDetailsAdapter reads its invoice code,
 * payment code, date and balance to draw a row.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

public class DepositOfInvoicesItem {
    /**
     * Same field name as on DepositOfInvoices; nothing here links an item to its deposit beyond
     * storing this int.
     */
    private int deposit_of_invoices_id;
    private String company_id;
    private String invoice_code;
    /**
     * May be null or empty, in which case the details adapter shows the invoice code alone.
     */
    private String payment_code;
    private String cost_center_code;
    private String customer_code;
    /**
     * invoice_date and invoice_expiration_date are plain strings with no parsing; the details
     * adapter prints invoice_date as it is.
     */
    private String invoice_date;
    private double invoice_amount;
    private String invoice_expiration_date;
    /**
     * Stored apart from invoice_amount; nothing checks that the balance stays at or below the
     * amount.
     */
    private double invoice_balance;

    /**
     * Fields left unset read as null for strings and 0 for numbers.
     */
    public DepositOfInvoicesItem() {
    }

    public int getDeposit_of_invoices_id() {
        return deposit_of_invoices_id;
    }

    public void setDeposit_of_invoices_id(int deposit_of_invoices_id) {
        this.deposit_of_invoices_id = deposit_of_invoices_id;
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

    public String getPayment_code() {
        return payment_code;
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public String getCost_center_code() {
        return cost_center_code;
    }

    public void setCost_center_code(String cost_center_code) {
        this.cost_center_code = cost_center_code;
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

    public double getInvoice_amount() {
        return invoice_amount;
    }

    public void setInvoice_amount(double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public String getInvoice_expiration_date() {
        return invoice_expiration_date;
    }

    public void setInvoice_expiration_date(String invoice_expiration_date) {
        this.invoice_expiration_date = invoice_expiration_date;
    }

    public double getInvoice_balance() {
        return invoice_balance;
    }

    public void setInvoice_balance(double invoice_balance) {
        this.invoice_balance = invoice_balance;
    }
}
