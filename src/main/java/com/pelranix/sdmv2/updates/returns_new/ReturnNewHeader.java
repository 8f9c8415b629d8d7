/*
 * Plain data holder for one return header against an invoice. It holds the customer, invoice,
 * dates, note and reason, status flags, seller, return type, a start and end time, a position and
 * the list of returned lines. Each getter returns exactly what its setter last stored, with no
 * checks or conversions.
 */
package com.pelranix.sdmv2.updates.returns_new;

import java.util.ArrayList;

/**
 * Header of a return against one invoice (tables table_returns_new_header and its temporary twin).
 */
public class ReturnNewHeader {
    /**
     * 0 until set, like the other int and double fields.
     */
    private int return_id;
    private String company_id;
    private String customer_code;
    private String invoice_code;
    /**
     * Invoice, return, start and end dates are all kept as strings; no format is parsed or
     * compared here.
     */
    private String invoice_date;
    private String return_date;
    private String note;
    private String reason;
    /**
     * Status and printed are plain ints with no range check.
     */
    private int status;
    private int return_id_reference;
    private String seller_code;
    private int printed;
    /**
     * Only the id of the return type is kept, not its name.
     */
    private int return_type_id;
    private String start_date;
    private String end_date;
    /**
     * Latitude and longitude default to 0.0, and nothing here tells an unset position from one at
     * zero.
     */
    private double latitude;
    private double longitude;
    /**
     * Null until setReturnItems runs. The setter keeps the given list itself, so later changes to
     * that list show through the getter.
     */
    private ArrayList<ReturnNewItem> returnItems;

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
    public int getReturn_id_reference() { return return_id_reference; }
    public void setReturn_id_reference(int return_id_reference) { this.return_id_reference = return_id_reference; }
    public String getSeller_code() { return seller_code; }
    public void setSeller_code(String seller_code) { this.seller_code = seller_code; }
    public int getPrinted() { return printed; }
    public void setPrinted(int printed) { this.printed = printed; }
    public int getReturn_type_id() { return return_type_id; }
    public void setReturn_type_id(int return_type_id) { this.return_type_id = return_type_id; }
    public String getStart_date() { return start_date; }
    public void setStart_date(String start_date) { this.start_date = start_date; }
    public String getEnd_date() { return end_date; }
    public void setEnd_date(String end_date) { this.end_date = end_date; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public ArrayList<ReturnNewItem> getReturnItems() { return returnItems; }
    public void setReturnItems(ArrayList<ReturnNewItem> returnItems) { this.returnItems = returnItems; }
}
