/*
 * Holds the table and column names shared by the objective header table and its temp staging copy.
 * It also builds a CREATE TABLE statement for each. The CRUD classes read every name through the
 * static getters, so a name changed here changes both the SQL and the cursor and JSON lookups.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

public class ObjectiveHeaderDB {

    /**
     * The temp table has the same columns as the main table. This lets
     * ObjectiveHeaderCrud.insertFromTemp move rows with a plain select *.
     */
    private static String objective_header_temp_table_key = "table_objective_header_temp";
    private static String objective_header_table_key = "table_objective_header";
    private static String company_id_key = "company_id";
    private static String objective_name_key = "objective_name";
    private static String from_date_key = "from_date";
    private static String to_date_key = "to_date";
    private static String objective_id_key = "objective_id";
    private static String work_days_key = "work_days";
    private static String value_type_key = "value_type";
    private static String month_objective_key = "month_objective";

    /**
     * Reassigns the static names to the values they already hold. It has no effect on the CREATE
     * strings, which were built once when the class loaded.
     */
    public ObjectiveHeaderDB() {
        objective_header_temp_table_key = "table_objective_header_temp";
        objective_header_table_key = "table_objective_header";
        company_id_key = "company_id";
        objective_name_key = "objective_name";
        from_date_key = "from_date";
        to_date_key = "to_date";
        objective_id_key = "objective_id";
        work_days_key = "work_days";
        value_type_key = "value_type";
        month_objective_key = "month_objective";
    }
    public static String getObjective_header_temp_table_key() {
        return objective_header_temp_table_key;
    }
    public static String getObjective_header_table_key() {
        return objective_header_table_key;
    }

    static String getCompany_id_key() {
        return company_id_key;
    }

    static String getObjective_name_key() {
        return objective_name_key;
    }

    static String getTo_date_key() {
        return to_date_key;
    }

    static String getFrom_date_key() {
        return from_date_key;
    }

    static String getObjective_id_key() {
        return objective_id_key;
    }

    static String getWork_days_key() {
        return work_days_key;
    }

    static String getValue_type_key() {
        return value_type_key;
    }

    static String getMonth_objective_key() {
        return month_objective_key;
    }

    /**
     * Static initializers run in source order, so these name fields are already set when the
     * getters are called here. If this constant moved above them, the getters would return null
     * and the SQL would contain the word null. Dates are stored as TEXT, ids and counts as
     * INTEGER, and the month objective as REAL.
     */
    private static final String CREATE_TABLE_OBJECTIVE_HEADER = "CREATE TABLE " + getObjective_header_table_key() + "("
            + getCompany_id_key() + " TEXT," + getObjective_name_key() + " TEXT,"
            + getFrom_date_key() + " TEXT," + getTo_date_key() + " TEXT,"
            + getObjective_id_key() + " INTEGER," + getWork_days_key() + " INTEGER,"
            + getValue_type_key() + " INTEGER," + getMonth_objective_key() + " REAL"
            + ")";
    /**
     * This must keep the same column list and order as the main table, or the positional copy in
     * insertFromTemp would put values in the wrong columns.
     */
    private static final String CREATE_TEMP_TABLE_OBJECTIVE_HEADER = "CREATE TABLE " + getObjective_header_temp_table_key() + "("
            + getCompany_id_key() + " TEXT," + getObjective_name_key() + " TEXT,"
            + getFrom_date_key() + " TEXT," + getTo_date_key() + " TEXT,"
            + getObjective_id_key() + " INTEGER," + getWork_days_key() + " INTEGER,"
            + getValue_type_key() + " INTEGER," + getMonth_objective_key() + " REAL"
            + ")";

    public static String getCreateTableObjectiveHeader() {
        return CREATE_TABLE_OBJECTIVE_HEADER;
    }

    public static String getCreateTempTableObjectiveHeader() {
        return CREATE_TEMP_TABLE_OBJECTIVE_HEADER;
    }
}
