package com.pelranix.sdmv2.updates.sync_log;

/**
 * One line of a sync log: what was synced (e.g. "Clientes") for a company and how many rows.
 */
public class SyncLogDetails {
    private String company_id;
    private String description;
    private int quantity;

    public SyncLogDetails(String company_id, String description, int quantity) {
        this.company_id = company_id;
        this.description = description;
        this.quantity = quantity;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
