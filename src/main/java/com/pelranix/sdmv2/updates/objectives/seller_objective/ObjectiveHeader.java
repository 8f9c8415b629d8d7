/*
 * Holds one seller objective as plain fields with getters and setters: its id, company, name, from
 * and to dates kept as strings, work days, value type, monthly target amount and the list of its
 * detail rows. Nothing is validated or converted here, and each setter stores its value as given.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

import java.util.ArrayList;

public class ObjectiveHeader{
    private String company_id;
    private String objective_name;
    private String from_date;
    private int work_days;
    private int objective_id;
    private String to_date;
    private int value_type;
    private double month_objective;
    /**
     * Null until setDetails runs. The setter and getter pass the same list reference, so edits
     * made through either are seen by both.
     */
    private ArrayList<ObjectiveDetail> details;

    /**
     * Package-private, so only code in this package creates headers. Fields start at null or zero.
     */
    ObjectiveHeader() {
        /**
         * default constructor
         **/
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    String getObjective_name() {
        return objective_name;
    }

    void setObjective_name(String objective_name) {
        this.objective_name = objective_name;
    }

    public String getFrom_date() {
        return from_date;
    }

    void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public int getWork_days() {
        return work_days;
    }

    void setWork_days(int work_days) {
        this.work_days = work_days;
    }

    public int getObjective_id() {
        return objective_id;
    }

    void setObjective_id(int objective_id) {
        this.objective_id = objective_id;
    }

    public String getTo_date() {
        return to_date;
    }

    void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public int getValue_type() {
        return value_type;
    }

    void setValue_type(int value_type) {
        this.value_type = value_type;
    }

    double getMonth_objective() {
        return month_objective;
    }

    void setMonth_objective(double month_objective) {
        this.month_objective = month_objective;
    }

    public ArrayList<ObjectiveDetail> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<ObjectiveDetail> details) {
        this.details = details;
    }
}
