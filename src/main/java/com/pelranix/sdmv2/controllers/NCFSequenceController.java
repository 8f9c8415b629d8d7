/*
 * Holds one NCF sequence record: text keys and dates for company, seller, box, serie and type,
 * plus int counters for start, end, current and alert and int markers for active and expired. The
 * constructor routes every default through its setter, so fields start as empty text or 0, and any
 * logic later added to a setter also runs at construction. Setters store values without checks, so
 * the order of start, current, end and alert is kept only by callers.
 */
package com.pelranix.sdmv2.controllers;

public class NCFSequenceController {

    /**
     * Dates here are plain strings, so nothing compares creation_date with expiration_date or sets
     * expired from them.
     */
    private String
            company_id,
            seller_code,
            box_code,
            serie,
            ncf_type,
            creation_date,
            expiration_date;
    private int
            sequence_id,
            ncf_start,
            ncf_end,
            ncf_current,
            ncf_alert,
            active,
            expired;

    public NCFSequenceController() {
        setCompany_id("");
        setSeller_code("");
        setBox_code("");
        setSerie("");
        setNcf_type("");
        setCreation_date("");
        setExpiration_date("");
        setSequence_id(0);
        setNcf_start(0);
        setNcf_end(0);
        setNcf_current(0);
        setNcf_alert(0);
        setActive(0);
        setExpired(0);
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getSeller_code() {
        return seller_code;
    }

    public void setSeller_code(String seller_code) {
        this.seller_code = seller_code;
    }

    public String getBox_code() {
        return box_code;
    }

    public void setBox_code(String box_code) {
        this.box_code = box_code;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getNcf_type() {
        return ncf_type;
    }

    public void setNcf_type(String ncf_type) {
        this.ncf_type = ncf_type;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public int getSequence_id() {
        return sequence_id;
    }

    public void setSequence_id(int sequence_id) {
        this.sequence_id = sequence_id;
    }

    public int getNcf_start() {
        return ncf_start;
    }

    public void setNcf_start(int ncf_start) {
        this.ncf_start = ncf_start;
    }

    public int getNcf_end() {
        return ncf_end;
    }

    public void setNcf_end(int ncf_end) {
        this.ncf_end = ncf_end;
    }

    public int getNcf_current() {
        return ncf_current;
    }

    public void setNcf_current(int ncf_current) {
        // Stored as given; nothing advances it or checks it against ncf_start and ncf_end, so
        // callers must move it and test the bounds themselves.
        this.ncf_current = ncf_current;
    }

    public int getNcf_alert() {
        return ncf_alert;
    }

    public void setNcf_alert(int ncf_alert) {
        this.ncf_alert = ncf_alert;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getExpired() {
        return expired;
    }

    /**
     * Independent of expiration_date and active; setting it changes no other field.
     */
    public void setExpired(int expired) {
        this.expired = expired;
    }
}
