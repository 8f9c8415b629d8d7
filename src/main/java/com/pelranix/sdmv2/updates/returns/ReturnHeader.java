/*
 * Plain data holder for one return header: the customer and invoice it belongs to, dates, note and
 * reason, status flags, the seller, the money totals and the list of returned lines. It does no
 * checks or conversions, so every getter returns exactly what its setter last stored.
 */
package com.pelranix.sdmv2.updates.returns;

import java.util.ArrayList;

/**
 * Header of a return in the old flow (table_returns_header and its temporary twin).
 */
public class ReturnHeader {
    /**
     * Defaults to 0 until a value is set.
     */
    private int return_id;
    private String company_id;
    private String customer_code;
    private String invoice_code;
    /**
     * Dates are kept as strings; no format is parsed or checked here.
     */
    private String invoice_date;
    private String return_date;
    private String note;
    private String reason;
    /**
     * Status, itbis and printed are plain ints with no range check, so any value a caller sets is
     * kept.
     */
    private int status;
    private int itbis;
    private int return_id_reference;
    private String seller_code;
    /**
     * The three amounts are independent doubles; nothing here derives one from another or rounds
     * them.
     */
    private double gross_amount;
    private double discount_amount;
    private double tax_amount;
    private int printed;
    /**
     * Null until setReturnItems is called. The setter stores the given list itself, so later
     * changes to that list show through the getter.
     */
    private ArrayList<ReturnItem> returnItems;

    public int getReturn_id() { return return_id; }
    public void setReturn_id(int return_id) { this.return_id = return_id; }
    public String getCompany_id() { return company_id; }
    public void setCompany_id(String company_id) { this.company_id = company_id; }
    public String getCustomer_code() { return customer_code; }
    public void setCustomer_code(String customer_code) { this.customer_code = customer_code; }
    public String getInvoice_code() { return invoice_code; }
    public void setInvoice_code(String invoice_code) { this.invoice_code = invoice_code; }
    public String getInvoice_date() { return invoice_date; }
    public void setInvoice_date(String invoice_date) { this.invoice_date = invoice_date; }
    public String getReturn_date() { return return_date; }
    public void setReturn_date(String return_date) { this.return_date = return_date; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getItbis() { return itbis; }
    public void setItbis(int itbis) { this.itbis = itbis; }
    public int getReturn_id_reference() { return return_id_reference; }
    public void setReturn_id_reference(int return_id_reference) { this.return_id_reference = return_id_reference; }
    public String getSeller_code() { return seller_code; }
    public void setSeller_code(String seller_code) { this.seller_code = seller_code; }
    public double getGross_amount() { return gross_amount; }
    public void setGross_amount(double gross_amount) { this.gross_amount = gross_amount; }
    public double getDiscount_amount() { return discount_amount; }
    public void setDiscount_amount(double discount_amount) { this.discount_amount = discount_amount; }
    public double getTax_amount() { return tax_amount; }
    public void setTax_amount(double tax_amount) { this.tax_amount = tax_amount; }
    public int getPrinted() { return printed; }
    public void setPrinted(int printed) { this.printed = printed; }
    public ArrayList<ReturnItem> getReturnItems() { return returnItems; }
    public void setReturnItems(ArrayList<ReturnItem> returnItems) { this.returnItems = returnItems; }
}
