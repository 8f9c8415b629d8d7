/*
 * Records one entry within a visit: the visit it belongs to, a transaction given by ID and name, a
 * module code, and start and end dates. The class only stores these values through getters and
 * setters; its strings start as "" and its IDs as 0.
 */
package com.pelranix.sdmv2.controllers;

public class VisitDetailController {

    private int visit_detail_id = 0;
    /**
     * Holds the VisitID of the parent visit; setting it does not add this record to that visit's
     * detail list.
     */
    private int visit_id = 0;
    private int transaction_id = 0;
    private String module_code = "";
    private String transaction_name = "";
    /**
     * Both dates are plain strings, and nothing here checks that end_date comes after start_date.
     */
    private String start_date = "";
    private String end_date = "";

    public int getVisit_detail_id() {
        return visit_detail_id;
    }

    public void setVisit_detail_id(int visit_detail_id) {
        this.visit_detail_id = visit_detail_id;
    }

    public int getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

    public int getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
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
