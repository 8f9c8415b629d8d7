/*
 * Holds one year's id and name, plus the column key names used to read year records.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

class YearModel {
    private int year_id;
    private String year_name;
    /**
     * The key names are static and not final, so the public setters change them for every caller
     * and every instance at once.
     */
    private static String KEY_YEAR_ID = "year_id";
    private static String KEY_YEAR_NAME = "year_name";

    YearModel() {

    }

    public YearModel(int year_id, String year_name) {
        this.year_id = year_id;
        this.year_name = year_name;
    }

    public int getYear_id() {
        return year_id;
    }

    void setYear_id(int year_id) {
        this.year_id = year_id;
    }

    public String getYear_name() {
        return year_name;
    }

    void setYear_name(String year_name) {
        this.year_name = year_name;
    }

    public static String getKeyYearId() {
        return KEY_YEAR_ID;
    }

    public static void setKeyYearId(String keyYearId) {
        YearModel.KEY_YEAR_ID = keyYearId;
    }

    static String getKeyYearName() {
        return KEY_YEAR_NAME;
    }

    public static void setKeyYearName(String keyYearName) {
        YearModel.KEY_YEAR_NAME = keyYearName;
    }
}
