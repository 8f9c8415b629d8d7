/*
 * Keeps product families in a temporary table that create fills from JSON, and in a final table
 * that saveInFinalTable overwrites with the temporary rows. Reads go to the final table and return
 * only the company whose catalog code the injected device settings give. New data reaches the read
 * methods only after create and then saveInFinalTable, and deleteAll clears leftover temporary
 * rows beforehand. The CREATE TABLE and CREATE INDEX statements are exposed through static
 * getters; this class does not run them itself.
 */
package com.pelranix.sdmv2.models.products;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.ProductFamiliesController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFamiliesModel extends CommonModel {
    /**
     * Supplies the company catalog code that every read method filters on; the code is fetched on
     * each query rather than stored here.
     */
    private final DeviceSettingsController deviceSettings;

    //========= Product Families Table Name =========//
    private static final String TABLE_PRODUCT_FAMILIES = "table_product_families";
    //========= Product Families Temporary Table Name =========//
    private static final String TABLE_PRODUCT_FAMILIES_TEMPORARY = "table_product_families_temporary";

    //========= Product Families Table Keys =========//
    private static final String KEY_FAMILY_NAME = "family_name";

    //========= SQL Statement To Create Table Product Families =========//
    private static final String CREATE_TABLE_PRODUCT_FAMILIES = "CREATE TABLE "
            + getTableProductFamilies()
            + "("
            + "company_id TEXT,"
            + "family_code TEXT,"
            + getKeyFamilyName() + " TEXT"
            + ")";

    //========= SQL Statement To Create Table Product Families Temporary =========//
    private static final String CREATE_TABLE_PRODUCT_FAMILIES_TEMPORARY = "CREATE TABLE "
            + getTableProductFamiliesTemporary()
            + "("
            + "company_id TEXT,"
            + "family_code TEXT,"
            + getKeyFamilyName() + " TEXT"
            + ")";

    //========= Product Families Indexes =========//
    private static final String CREATE_INDEX_PRODUCT_FAMILIES_COMPANY = "CREATE INDEX product_families_company_index ON "
            + getTableProductFamilies()
            + " ("
            + getKeyCompanyId()
            + ");";

    /**
     * Both indexes are built on the final table only; the temporary table gets none.
     */
    private static final String CREATE_INDEX_PRODUCT_FAMILIES_COMPANY_AND_CODE = "CREATE INDEX product_families_company_and_code_index ON "
            + getTableProductFamilies()
            + " ("
            + getKeyCompanyId()
            + ", "
            + getKeyFamilyCode()
            + ");";

    /**
     * deviceSettingsController must not be null, because getAllProductFamilies and
     * getProductFamily call it on every query.
     */
    public ProductFamiliesModel (Activity _activity, DeviceSettingsController deviceSettingsController) {
        super(_activity);
        deviceSettings = deviceSettingsController;
    }

    //========= Getters =========//
    public static String getTableProductFamilies() {
        return TABLE_PRODUCT_FAMILIES;
    }

    public static String getTableProductFamiliesTemporary() {
        return TABLE_PRODUCT_FAMILIES_TEMPORARY;
    }

    static String getKeyFamilyName() {
        return KEY_FAMILY_NAME;
    }

    public static String getCreateTableProductFamilies() {
        return CREATE_TABLE_PRODUCT_FAMILIES;
    }

    public static String getCreateTableProductFamiliesTemporary() {
        return CREATE_TABLE_PRODUCT_FAMILIES_TEMPORARY;
    }

    public static String getCreateIndexProductFamiliesCompany() {
        return CREATE_INDEX_PRODUCT_FAMILIES_COMPANY;
    }

    public static String getCreateIndexProductFamiliesCompanyAndCode() {
        return CREATE_INDEX_PRODUCT_FAMILIES_COMPANY_AND_CODE;
    }

    /**
     * This method create all the Product Families from a JSON Array
     */
    public long create(JSONArray productFamilies) {
        // Returns the result of the last insert, or 0 when the array is empty or its first element
        // fails to parse.
        long inserted_id = 0;

        try {
            // Unlike WarehousesModel's loader, this does not clear the temporary table first;
            // without a prior deleteAll, rows from earlier loads stay and saveInFinalTable copies
            // them again.
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            for (int i = 0; i < productFamilies.length(); i++) {
                JSONObject _productFamilies = (JSONObject) productFamilies.get(i);

                ContentValues values = new ContentValues();
                // Neither table has a key column, so repeated company_id and family_code pairs are
                // each inserted as a separate row.
                values.put("company_id", _productFamilies.getString("company_id"));
                values.put("family_code", _productFamilies.getString("family_code"));
                values.put(getKeyFamilyName(), _productFamilies.getString(getKeyFamilyName()));

                //========= Inserting Row =========//
                inserted_id = dataBaseManager.insert(getTableProductFamiliesTemporary(), null, values);
            }
        } catch (JSONException e) {
            // A missing key or a wrong type ends the loop at that element, and the rows inserted
            // so far stay in the temporary table.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public ArrayList<ProductFamiliesController> getAllProductFamilies() {
        // Starts empty and is returned as it is when nothing matches or the query fails, so
        // callers get an empty list rather than null.
        ArrayList<ProductFamiliesController> productFamiliesList = new ArrayList<>();

        try {
            //========= Quotes are doubled so the value stays a SQL literal =========//
            String SQLQuery = "SELECT * FROM "
                    + getTableProductFamilies()
                    + " WHERE TRIM("
                    + "company_id"
                    + ") = TRIM('"
                    + String.valueOf(deviceSettings.getDeviceSettingCompanyCatalogCode()).replace("'", "''")
                    + "')"
                    ;

            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            // The match trims both sides, so a stored company_id of ' 7 ' matches a catalog code
            // of '7'.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    //========= Loading The Array List =========//
                    ProductFamiliesController productFamilies = new ProductFamiliesController();
                    productFamilies.setProductFamilyCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    productFamilies.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, "family_code"));
                    productFamilies.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyName()));
                    productFamiliesList.add(productFamilies);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            // Unlike the other readers, this one prints the stack trace instead of calling
            // showingErrorMessage, and then passes the exception to HandleTryCatchException.
            e.printStackTrace();
            new HandleTryCatchException(activity, activity, e);
        }

        return productFamiliesList;
    }

    public ProductFamiliesController getProductFamily(String _productFamilyCode) {
        // Returned even when no row matches, so a missing family comes back as an object with
        // unset fields, not as null.
        ProductFamiliesController productFamilyList = new ProductFamiliesController();

        // A null _productFamilyCode throws NullPointerException while the query is built; only
        // SQLException is caught, so it reaches the caller.
        try {
            //========= Quotes are doubled so the values stay SQL literals =========//
            String SQLQuery = "SELECT * FROM "
                    + getTableProductFamilies()
                    + " WHERE TRIM("
                    + "company_id"
                    + ") = TRIM('"
                    + String.valueOf(deviceSettings.getDeviceSettingCompanyCatalogCode()).replace("'", "''")
                    + "') AND TRIM("
                    + "family_code"
                    + ") = TRIM('"
                    + _productFamilyCode.trim().replace("'", "''")
                    + "')"
                    ;

            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            // When several rows share the same company and family code, only the first row the
            // cursor returns is read.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if ((cursor != null) && (cursor.moveToFirst())) {
                //========= Loading The Product Family =========//
                productFamilyList.setProductFamilyCompanyID(ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                productFamilyList.setProductFamilyCode(ADGCursorGetString.getStringByColumnName(cursor, "family_code"));
                productFamilyList.setProductFamilyName(ADGCursorGetString.getStringByColumnName(cursor, getKeyFamilyName()));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return productFamilyList;
    }

    /**
     * This method moved all Product Families temporary to the final table
     * product families
     *
     * @return void
     */
    public void saveInFinalTable() {
        // Meant to run after create: the final table is replaced by whatever the temporary table
        // holds, so an empty temporary table empties the final one.
        try {
            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            //========= Deleting All Previous Records =========//
            dataBaseManager.delete(getTableProductFamilies(), null, null);

            //========= Inserting All Records =========//
            String SQLQuery = "INSERT INTO "
                    + getTableProductFamilies()
                    + " SELECT * FROM "
                    + getTableProductFamiliesTemporary()
                    ;
            // SELECT * copies by column position, which relies on both CREATE statements listing
            // the same three columns in the same order.
            dataBaseManager.execSQL(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Deletes all the Product Families from the temporary table TABLE_PRODUCT_FAMILIES_TEMPORARY
     */
    public void deleteAll() {
        //========= Deleting All Previous =========//
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // With no selection, every temporary row is removed; the final table keeps its rows
            // until the next saveInFinalTable.
            dataBaseManager.delete(getTableProductFamiliesTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

    }
}
