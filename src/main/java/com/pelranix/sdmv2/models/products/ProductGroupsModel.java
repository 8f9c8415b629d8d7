/*
 * Stores product groups the same way product families are stored. create loads JSON rows into a
 * temporary table, saveInFinalTable replaces the final table with them, and getAllProductGroups
 * reads the final table for the company whose catalog code the device settings give. deleteAll
 * clears only the temporary table, and create does not clear it, so deleteAll must run before each
 * load to drop older rows. The CREATE TABLE and CREATE INDEX statements are only exposed through
 * static getters here.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductGroupsController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroupsModel extends CommonModel {
    /**
     * Queried for the company catalog code on every call to getAllProductGroups, so it must not be
     * null.
     */
    private final DeviceSettingsController deviceSettings;

    //========= Product Groups Table Name =========//
    private static final String TABLE_PRODUCT_GROUPS = "table_product_groups";
    //========= Product Groups Temporary Table Name =========//
    private static final String TABLE_PRODUCT_GROUPS_TEMPORARY = "table_product_groups_temporary";

    //========= Product Groups Table Keys =========//
    private static final String KEY_GROUP_NAME = "group_name";

    //========= SQL Statement To Create Table Product Groups =========//
    private static final String CREATE_TABLE_PRODUCT_GROUPS = "CREATE TABLE "
            + getTableProductGroups()
            + "("
            + "company_id TEXT,"
            + "group_code TEXT,"
            + getKeyGroupName() + " TEXT"
            + ")";

    //========= SQL Statement To Create Table Product Groups Temporary =========//
    private static final String CREATE_TABLE_PRODUCT_GROUPS_TEMPORARY = "CREATE TABLE "
            + getTableProductGroupsTemporary()
            + "("
            + "company_id TEXT,"
            + "group_code TEXT,"
            + getKeyGroupName() + " TEXT"
            + ")";

    //========= Product Groups Indexes =========//
    private static final String CREATE_INDEX_PRODUCT_GROUPS_COMPANY = "CREATE INDEX product_groups_company_index ON "
            + getTableProductGroups()
            + " ("
            + getKeyCompanyId()
            + ");";

    /**
     * Both indexes target the final table; the temporary table gets none, and neither table has a
     * key, so duplicate rows are kept.
     */
    private static final String CREATE_INDEX_PRODUCT_GROUPS_COMPANY_AND_CODE = "CREATE INDEX product_groups_company_and_code_index ON "
            + getTableProductGroups()
            + " ("
            + getKeyCompanyId()
            + ", "
            + getKeyGroupCode()
            + ");";

    public ProductGroupsModel (Activity _activity, DeviceSettingsController deviceSettingsController) {
        super(_activity);
        deviceSettings = deviceSettingsController;
    }

    //========= Getters =========//
    public static String getTableProductGroups() {
        return TABLE_PRODUCT_GROUPS;
    }

    public static String getTableProductGroupsTemporary() {
        return TABLE_PRODUCT_GROUPS_TEMPORARY;
    }

    static String getKeyGroupName() {
        return KEY_GROUP_NAME;
    }

    public static String getCreateTableProductGroups() {
        return CREATE_TABLE_PRODUCT_GROUPS;
    }

    public static String getCreateTableProductGroupsTemporary() {
        return CREATE_TABLE_PRODUCT_GROUPS_TEMPORARY;
    }

    public static String getCreateIndexProductGroupsCompany() {
        return CREATE_INDEX_PRODUCT_GROUPS_COMPANY;
    }

    public static String getCreateIndexProductGroupsCompanyAndCode() {
        return CREATE_INDEX_PRODUCT_GROUPS_COMPANY_AND_CODE;
    }

    /**
     * This method create all the Product Groups from a JSON Array
     */
    public long create(JSONArray productGroups) {
        // Holds the result of the last insert only; 0 means the array was empty or failed on its
        // first element.
        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            // The temporary table is not emptied here; rows from a previous create stay unless
            // deleteAll ran before this call.
            for (int i = 0; i < productGroups.length(); i++) {
                JSONObject _productGroups = (JSONObject) productGroups.get(i);

                ContentValues values = new ContentValues();
                values.put("company_id", _productGroups.getString("company_id"));
                values.put("group_code", _productGroups.getString("group_code"));
                values.put(getKeyGroupName(), _productGroups.getString(getKeyGroupName()));

                //========= Inserting Row =========//
                inserted_id = dataBaseManager.insert(getTableProductGroupsTemporary(), null, values);
            }
        } catch (JSONException e) {
            // A JSON error stops the loop after the rows already inserted, and those rows remain
            // in the temporary table.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public ArrayList<ProductGroupsController> getAllProductGroups() {
        // An empty list, never null, comes back when no group matches or the query fails.
        ArrayList<ProductGroupsController> productGroupsList = new ArrayList<>();

        try {
            //========= Quotes are doubled so the value stays a SQL literal =========//
            String SQLQuery = "SELECT * FROM "
                    + getTableProductGroups()
                    + " WHERE TRIM("
                    + "company_id"
                    + ") = TRIM('"
                    + String.valueOf(deviceSettings.getDeviceSettingCompanyCatalogCode()).replace("'", "''")
                    + "')"
                    ;

            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            // TRIM on both sides lets a stored company_id of ' 7 ' match a catalog code of '7'.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if ((cursor != null) && (cursor.moveToFirst())) {
                // Each row becomes a new controller, so list entries never share state.
                do {
                    //========= Loading The Array List =========//
                    ProductGroupsController productGroups = new ProductGroupsController();
                    productGroups.setProductGroupCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    productGroups.setProductGroupCode(ADGCursorGetString.getStringByColumnName(cursor, "group_code"));
                    productGroups.setProductGroupName(ADGCursorGetString.getStringByColumnName(cursor, getKeyGroupName()));
                    productGroupsList.add(productGroups);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return productGroupsList;
    }

    /**
     * This method moved all Product Groups temporary to the final table
     * product groups
     *
     * @return void
     */
    public void saveInFinalTable() {
        // Meant to run after create: the final table ends up holding exactly the temporary rows,
        // and an empty temporary table leaves it empty.
        try {
            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            //========= Deleting All Previous Records =========//
            dataBaseManager.delete(getTableProductGroups(), null, null);

            //========= Inserting All Records =========//
            String SQLQuery = "INSERT INTO "
                    + getTableProductGroups()
                    + " SELECT * FROM "
                    + getTableProductGroupsTemporary()
                    ;
            // The positional SELECT * copy depends on both CREATE statements listing company_id,
            // group_code and group_name in the same order.
            dataBaseManager.execSQL(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Deletes all the Product Groups from the temporary table TABLE_PRODUCT_GROUPS_TEMPORARY
     */
    public void deleteAll() {
        //========= Deleting All Previous =========//
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Only the temporary table is cleared; the final table keeps its rows until
            // saveInFinalTable runs.
            dataBaseManager.delete(getTableProductGroupsTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

    }
}
