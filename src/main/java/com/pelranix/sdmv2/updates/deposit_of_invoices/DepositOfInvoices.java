/*
 * Holds one deposit of invoices as a plain bean: identifiers, codes, a date, a note, a total
 * amount, two int flags, a date range and its item list, each with a getter and setter. No method
 * checks or derives a value; every setter stores what it is given and every getter returns the
 * stored field.
 */
package com.pelranix.sdmv2.updates.deposit_of_invoices;

import java.util.ArrayList;

public class DepositOfInvoices {
    private int deposit_of_invoices_id;
    private String company_id;
    private String cost_center_code;
    private String customer_code;
    private String seller_code;
    private String deposit_of_invoices_date;
    private String deposit_of_invoices_note;
    /**
     * Stored as given; nothing here sums the items, so it stays whatever the caller set even if
     * the item list changes.
     */
    private double deposit_of_invoices_total_amount;
    /**
     * Null until setDepositOfInvoicesItems is called; the getter and setter pass the same list
     * reference, so changes made through either are seen by this object.
     */
    private ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems;
    /**
     * printed and status are bare ints with no range check, and any int is kept.
     */
    private int printed;
    private int status;
    private int deposit_of_invoices_id_reference;
    /**
     * start_date and end_date are kept as text with no parsing or ordering check, so an end before
     * the start is stored as is.
     */
    private String start_date;
    private String end_date;


    /**
     * Leaves every String field and the item list null and every number 0 until its setter runs.
     */
    public DepositOfInvoices() {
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

    public String getSeller_code() {
        return seller_code;
    }

    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public String getDeposit_of_invoices_date() {
        return deposit_of_invoices_date;
    }

    public void setDeposit_of_invoices_date(String deposit_of_invoices_date) {
        this.deposit_of_invoices_date = deposit_of_invoices_date;
    }

    public String getDeposit_of_invoices_note() {
        return deposit_of_invoices_note;
    }

    public void setDeposit_of_invoices_note(String deposit_of_invoices_note) {
        this.deposit_of_invoices_note = deposit_of_invoices_note;
    }

    public double getDeposit_of_invoices_total_amount() {
        return deposit_of_invoices_total_amount;
    }

    public void setDeposit_of_invoices_total_amount(double deposit_of_invoices_total_amount) {
        this.deposit_of_invoices_total_amount = deposit_of_invoices_total_amount;
    }

    public ArrayList<DepositOfInvoicesItem> getDepositOfInvoicesItems() {
        return depositOfInvoicesItems;
    }

    public void setDepositOfInvoicesItems(ArrayList<DepositOfInvoicesItem> depositOfInvoicesItems) {
        this.depositOfInvoicesItems = depositOfInvoicesItems;
    }

    public int getPrinted() {
        return printed;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeposit_of_invoices_id_reference() {
        return deposit_of_invoices_id_reference;
    }

    public void setDeposit_of_invoices_id_reference(int deposit_of_invoices_id_reference) {
        this.deposit_of_invoices_id_reference = deposit_of_invoices_id_reference;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
