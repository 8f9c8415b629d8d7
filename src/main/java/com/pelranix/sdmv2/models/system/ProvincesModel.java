/*
 * Loads province rows from a JSON array into a staging table, then copies them into the final
 * provinces table. Both tables share one column layout (country id, province id, name), and the
 * copy depends on it. The expected order is deleteAll to clear staging, create to fill it, and
 * saveInFinalTable to replace the final table. The final table is not touched until that last
 * call.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvincesModel extends CommonModel {
    private static final String TABLE_PROVINCES           = "table_provinces";
    private static final String TABLE_PROVINCES_TEMPORARY = "table_provinces_temporary";
    private static final String KEY_PROVINCE_NAME = "province_name";

    /**
     * Keep this column order identical to the temporary table below, because saveInFinalTable
     * copies with SELECT * and matches columns by position.
     */
    private static final String CREATE_TABLE_PROVINCES =
            "CREATE TABLE " + getTableProvinces() + "(" + getKeyCountryId() + " INTEGER," + getKeyProvinceId()  + " INTEGER," + getKeyProvinceName()  + " TEXT)";
    private static final String CREATE_TABLE_PROVINCES_TEMPORARY =
            "CREATE TABLE " + getTableProvincesTemporary() + "(" + getKeyCountryId() + " INTEGER," + getKeyProvinceId()  + " INTEGER," + getKeyProvinceName()  + " TEXT)";

    public ProvincesModel(Activity activity) {
        super(activity);
    }



    public static String getTableProvinces() {
        return TABLE_PROVINCES;
    }
    public static String getTableProvincesTemporary() {
        return TABLE_PROVINCES_TEMPORARY;
    }
    public static String getKeyProvinceName() {
        return KEY_PROVINCE_NAME;
    }
    public static String getCreateTableProvinces() {
        return CREATE_TABLE_PROVINCES;
    }
    public static String getCreateTableProvincesTemporary() {
        return CREATE_TABLE_PROVINCES_TEMPORARY;
    }



    /**
     * Inserts one staging row per array element and returns what insert gave for the last row, or
     * 0 for an empty array. If an element is not an object or lacks country_id, province_id or
     * province_name, the loop stops at that element. Rows inserted before it stay, and the error
     * is shown and reported.
     */
    public long create(JSONArray provinces) {
        long inserted_id = 0;

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for(int i = 0; i < provinces.length(); i++)
            {
                JSONObject _province = (JSONObject) provinces.get(i);

                ContentValues values = new ContentValues();
                values.put(getKeyCountryId(), _province.getInt("country_id"));
                values.put(getKeyProvinceId(), _province.getInt("province_id"));
                values.put(getKeyProvinceName(), _province.getString("province_name"));

                inserted_id = dataBaseManager.insert(getTableProvincesTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Empties the final table, then fills it with every staging row, leaving staging as it is.
     * Only SQLException is caught; it is shown but not passed to HandleTryCatchException.
     */
    public void saveInFinalTable()
    {
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(this.getTableProvinces(), null, null);

            String SQLQuery = "INSERT INTO " + getTableProvinces() + " SELECT * FROM " + getTableProvincesTemporary();

            dataBaseManager.execSQL(SQLQuery);

        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
        }
    }

    /**
     * Clears only the staging table so the next create does not mix with the previous batch.
     */
    public void deleteAll()
    {
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(this.getTableProvincesTemporary(), null, null);

        } catch (SQLException e){
            showingErrorMessage(e.getMessage());
        }
    }
}
