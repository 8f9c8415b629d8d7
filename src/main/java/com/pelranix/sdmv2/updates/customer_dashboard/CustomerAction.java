/*
 * Holds one customer dashboard entry as plain fields with getters and setters and no logic. In the
 * shown code, the bottom sheets load their records by transaction_id. CustomerActionAdapter shows
 * start_date and transaction_name, and picks its sync icon from status.
 */
package com.pelranix.sdmv2.updates.customer_dashboard;

public class CustomerAction {

    /**
     * Numeric ids and status default to 0 until set. For status, 0 is the value
     * CustomerActionAdapter shows with the not-synced icon.
     */
    private int visit_id, visit_type_id, status, visit_detail_id, transaction_id;
    /**
     * Dates are kept as strings. CustomerActionAdapter passes start_date to
     * DateTime.getDateInShortFormat for display.
     */
    private String company_id, customer_code, seller_code, visit_date, module_code, transaction_name, start_date, end_date;

    public int getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

    public int getVisit_type_id() {
        return visit_type_id;
    }

    public void setVisit_type_id(int visit_type_id) {
        this.visit_type_id = visit_type_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVisit_detail_id() {
        return visit_detail_id;
    }

    public void setVisit_detail_id(int visit_detail_id) {
        this.visit_detail_id = visit_detail_id;
    }

    /**
     * The key that both bottom sheet fragments pass to their models to find the receipt or return
     * header.
     */
    public int getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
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

    public String getVisit_date() {
        return visit_date;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getModule_code() {
        return module_code;
    }

    public void setModule_code(String module_code) {
        this.module_code = module_code;
    }

    public String getTransaction_name() {
        return transaction_name;
    }

    public void setTransaction_name(String transaction_name) {
        this.transaction_name = transaction_name;
    }

    /**
     * The date shown in each row of CustomerActionAdapter.
     */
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
