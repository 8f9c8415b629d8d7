/*
 * Stages cities from JSON in a temporary table and then copies them into the final cities table in
 * one step. The intended order is deleteAll to empty the temporary table, then create for each
 * JSON batch, then saveInFinalTable.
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

public class CitiesModel extends CommonModel
{
    private static final String TABLE_CITIES = "table_cities";
    private static final String TABLE_CITIES_TEMPORARY = "table_cities_temporary";

    private static final String KEY_CITY_NAME = "city_name";

    /**
     * Both tables have the same columns in the same order, which the SELECT * copy in
     * saveInFinalTable depends on.
     */
    private static final String CREATE_TABLE_CITIES ="CREATE TABLE "+ getTableCities()+ "(" +
            getKeyProvinceId() + " INTEGER," +
            getKeyCityId() + " INTEGER," +
            getKeyCityName() + " TEXT)";
    private static final String CREATE_TABLE_CITIES_TEMPORARY ="CREATE TABLE "+ getTableCitiesTemporary()+ "(" +
            getKeyProvinceId() + " INTEGER," +
            getKeyCityId() + " INTEGER," +
            getKeyCityName() + " TEXT)";

    public CitiesModel(Activity activity)
    {
        super(activity);
    }

    public static String getTableCities() {
        return TABLE_CITIES;
    }

    public static String getTableCitiesTemporary() {
        return TABLE_CITIES_TEMPORARY;
    }

    public static String getKeyCityName() {
        return KEY_CITY_NAME;
    }

    public static String getCreateTableCities() {
        return CREATE_TABLE_CITIES;
    }

    public static String getCreateTableCitiesTemporary() {
        return CREATE_TABLE_CITIES_TEMPORARY;
    }


    /**
     * Appends to the temporary table without clearing it, so two calls without a deleteAll in
     * between stage duplicate rows. A JSONException stops the loop but keeps the rows already
     * inserted. android.database.SQLException is unchecked and is not caught here, so an insert
     * failure propagates to the caller.
     */
    public long create(JSONArray cities)
    {
        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < cities.length(); i++) {
                JSONObject _city = (JSONObject) cities.get(i);
                ContentValues values = new ContentValues();
                values.put(getKeyProvinceId(), _city.getInt(getKeyProvinceId()));
                values.put(getKeyCityId(), _city.getInt(getKeyCityId()));
                values.put(getKeyCityName(), _city.getString(getKeyCityName()));

                inserted_id = dataBaseManager.insert(getTableCitiesTemporary(), null, values);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Empties the final table and copies every staged row into it. The temporary table keeps its
     * rows.
     */
    public void saveInFinalTable()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCities(),null,null);
            dataBaseManager.execSQL("INSERT INTO " + getTableCities() + " SELECT * FROM "+ getTableCitiesTemporary());
        }catch(SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Clears only the temporary table; the final cities table is not touched.
     */
    public void deleteAll()
    {
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.delete(getTableCitiesTemporary(),null,null);
        }catch(SQLException e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }
}
