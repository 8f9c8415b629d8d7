package com.pelranix.sdmv2.updates.objectives.drop_size;

import java.util.ArrayList;

/**
 * Filter of the drop size report: date range and the chosen route codes (empty list = all routes).
 */
public class DropSize {

    private String fromDate;
    private String toDate;
    private final ArrayList<String> routeCodes = new ArrayList<>();

    public String getFromDate() { return fromDate; }
    public void setFromDate(String fromDate) { this.fromDate = fromDate; }
    public String getToDate() { return toDate; }
    public void setToDate(String toDate) { this.toDate = toDate; }
    public ArrayList<String> getRouteCodes() { return routeCodes; }
}
