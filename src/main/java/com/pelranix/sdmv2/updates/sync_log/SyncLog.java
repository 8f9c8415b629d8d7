/*
 * Plain data holder for one sync record: company id, seller code, date and sync type as strings,
 * plus a list of SyncLogDetails entries. The full constructor routes each value through its
 * setter, while the no-argument constructor leaves every field null.
 */
package com.pelranix.sdmv2.updates.sync_log;

import java.util.ArrayList;

public class SyncLog {
    private String company_id;
    private String seller_code;
    private String date;
    private String sync_type;
    private ArrayList<SyncLogDetails> details;

    public SyncLog(){

    }

    public SyncLog(String company_id, String seller_code, String date, String sync_type, ArrayList<SyncLogDetails> details) {
        setCompany_id(company_id);
        setSeller_code(seller_code);
        setDate(date);
        setSync_type(sync_type);
        setDetails(details);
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<SyncLogDetails> getDetails() {
        return details;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getDetails and the reverse.
     */
    public void setDetails(ArrayList<SyncLogDetails> details) {
        this.details = details;
    }

    public String getSync_type() {
        return sync_type;
    }

    public void setSync_type(String sync_type) {
        this.sync_type = sync_type;
    }
}
