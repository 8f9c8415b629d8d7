/*
 * Names the objective details table, its temp twin and their nine columns, and builds the CREATE
 * TABLE statements for both from those names. Both statements use the same column list in the same
 * order, which ObjectiveDetailCrud.insertFromTemp relies on when it copies with select *. Other
 * classes reach everything through the static getters.
 */
package com.pelranix.sdmv2.updates.objectives.seller_objective;

public class ObjectiveDetailDB {

    // Detail
    private static String objective_details_table_key = "table_objective_details";
    /**
     * The temp table shares the main table's schema and is where ObjectiveDetailTempCrud.insert
     * writes.
     */
    private static String objective_details_temp_table_key = "table_objective_details_temp";
    /**
     * Every column name here doubles as the JSON field name that ObjectiveDetailTempCrud reads.
     * Renaming one changes both the schema and the key the incoming details must carry.
     */
    private static String company_id_key = "company_id";
    private static String seller_code_key = "seller_code";
    private static String product_reference_key = "product_reference";
    private static String classification_code_key = "classification_code";
    private static String subclassification_code_key = "subclassification_code";
    private static String family_code_key = "family_code";
    private static String objective_id_key = "objective_id";
    private static String brand_id_key = "brand_id";
    private static String amount_key = "amount";


    /**
     * Assigns each static name the same literal as its declaration, so creating an instance leaves
     * every value as it was.
     */
    public ObjectiveDetailDB() {

        // Detail
        objective_details_table_key = "table_objective_details";
        objective_details_temp_table_key = "table_objective_details_temp";
        company_id_key = "company_id";
        seller_code_key = "seller_code";
        product_reference_key = "product_reference";
        classification_code_key = "classification_code";
        subclassification_code_key = "subclassification_code";
        family_code_key = "family_code";
        objective_id_key = "objective_id";
        brand_id_key = "brand_id";
        amount_key = "amount";
    }

    public static String getObjective_details_table_key() {
        return objective_details_table_key;
    }

    public static String getObjective_details_temp_table_key() {
        return objective_details_temp_table_key;
    }

    static String getCompany_id_key() {
        return company_id_key;
    }

    static String getSeller_code_key() {
        return seller_code_key;
    }

    static String getProduct_reference_key() {
        return product_reference_key;
    }

    static String getClassification_code_key() {
        return classification_code_key;
    }

    static String getSubclassification_code_key() {
        return subclassification_code_key;
    }

    static String getFamily_code_key() {
        return family_code_key;
    }

    static String getObjective_id_key() {
        return objective_id_key;
    }

    static String getBrand_id_key() {
        return brand_id_key;
    }

    static String getAmount_key() {
        return amount_key;
    }

    /* ---------- Detail ---------- */

    public static String getCreateTableObjectiveDetails() {
        return CREATE_TABLE_OBJECTIVE_DETAILS;
    }

    public static String getCreateTempTableObjectiveDetails() {
        return CREATE_TEMP_TABLE_OBJECTIVE_DETAILS;
    }


    /**
     * Built during class initialization by calling the getters. This works because static
     * initializers run in textual order, so the name fields above are already set. Moving these
     * constants above the name fields would make the getters return null here, putting the text
     * null into the statement.
     */
    private static final String CREATE_TABLE_OBJECTIVE_DETAILS =
            "CREATE TABLE "
                    + getObjective_details_table_key() +
                    "("
                    + getCompany_id_key() + " TEXT,"
                    + getSeller_code_key() + " TEXT,"
                    + getProduct_reference_key() + " TEXT,"
                    + getClassification_code_key() + " TEXT,"
                    + getSubclassification_code_key() + " TEXT,"
                    + getFamily_code_key() + " TEXT,"
                    + getObjective_id_key() + " INTEGER,"
                    + getBrand_id_key() + " INTEGER,"
                    + getAmount_key() + " REAL)";


    /**
     * Same columns, types and order as the main table, differing only in the table name. The two
     * lists must stay in step for the select * copy.
     */
    private static final String CREATE_TEMP_TABLE_OBJECTIVE_DETAILS =
            "CREATE TABLE "
                    + getObjective_details_temp_table_key() +
                    "("
                    + getCompany_id_key() + " TEXT,"
                    + getSeller_code_key() + " TEXT,"
                    + getProduct_reference_key() + " TEXT,"
                    + getClassification_code_key() + " TEXT,"
                    + getSubclassification_code_key() + " TEXT,"
                    + getFamily_code_key() + " TEXT,"
                    + getObjective_id_key() + " INTEGER,"
                    + getBrand_id_key() + " INTEGER,"
                    + getAmount_key() + " REAL)";

     /* ---------- Detail ---------- */

}
