/*
 * Keeps a local copy of warehouses in two tables that have the same columns: a temporary table
 * that each load fills, and a final table that receives the temporary rows on demand.
 * createNewWarehouse clears the temporary table and fills it from a JSON array.
 * saveWarehousesInFinalTable then replaces the final table with that content, and
 * getAllWarehousesLists builds two parallel picker lists for one company from the temporary table.
 * The activity, database handler, error display and list fields all come from CommonModel.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.WarehousesController;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarehousesModel extends CommonModel {

    //========= Warehouse Table Name =========//
    private static final String TABLE_WAREHOUSE = "table_warehouse";
    //========= Warehouse Temporary Table Name =========//
    private static final String TABLE_WAREHOUSE_TEMPORARY = "table_warehouse_temporary";


    //========= Warehouse Table Columns Names =========//
    private static final String KEY_WAREHOUSE_ID = "warehouse_id";
    private static final String KEY_WAREHOUSE_NAME = "warehouse_name";

    //========= Creating Warehouse Table SQL Statement =========//
    private static final String CREATE_TABLE_WAREHOUSE = "CREATE TABLE "
            + getTableWarehouse()
            + " ("
            + getKeyWarehouseId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "company_id TEXT,"
            + "warehouse_code TEXT,"
            + getKeyWarehouseName() + " TEXT"
            + ")";

    //========= Creating Warehouse Temporary Table SQL Statement =========//
    private static final String CREATE_TABLE_WAREHOUSE_TEMPORARY = "CREATE TABLE "
            + getTableWarehouseTemporary()
            + " ("
            + getKeyWarehouseId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "company_id TEXT,"
            + "warehouse_code TEXT,"
            + getKeyWarehouseName() + " TEXT"
            + ")";

    public WarehousesModel(Activity _activity) {
        super(_activity);
    }

    //========= Getters =========//
    public static String getTableWarehouse() {
        return TABLE_WAREHOUSE;
    }

    public static String getTableWarehouseTemporary() {
        return TABLE_WAREHOUSE_TEMPORARY;
    }

    public static String getKeyWarehouseId() {
        return KEY_WAREHOUSE_ID;
    }

    public static String getKeyWarehouseName() {
        return KEY_WAREHOUSE_NAME;
    }

    public static String getCreateTableWarehouse() {
        return CREATE_TABLE_WAREHOUSE;
    }

    public static String getCreateTableWarehouseTemporary() {
        return CREATE_TABLE_WAREHOUSE_TEMPORARY;
    }


    /**
     * This method create all warehouse
     *
     * @return Long
     */
    public long createNewWarehouse(JSONArray warehouses) {
        // Holds the result of the latest insert only; it stays 0 when the array is empty or the
        // first element fails to parse.
        long inserted_id = 0;
        // One controller object is reused for every element; each pass sets all four fields before
        // they are copied into a new ContentValues, so no value carries over from one row to the
        // next.
        WarehousesController warehouse = new WarehousesController();

        try {
            //========= Deleting All Previous Warehouse Temporary =========//
            deleteAllWarehouses();

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            for (int i = 0; i < warehouses.length(); i++) {
                JSONObject _warehouses = (JSONObject) warehouses.get(i);

                // The incoming warehouse_id is written explicitly, so AUTOINCREMENT does not
                // choose the key, and two elements with the same id clash on the primary key.
                warehouse.setWarehouseID(_warehouses.getInt(getKeyWarehouseId()));
                warehouse.setWarehouseCompanyID(_warehouses.getString("company_id"));
                warehouse.setWarehouseCode(_warehouses.getString("warehouse_code"));
                warehouse.setWarehouseName(_warehouses.getString(getKeyWarehouseName()));

                ContentValues values = new ContentValues();
                values.put(getKeyWarehouseId(), warehouse.getWarehouseID());
                values.put("company_id", warehouse.getWarehouseCompanyID());
                values.put("warehouse_code", warehouse.getWarehouseCode());
                values.put(getKeyWarehouseName(), warehouse.getWarehouseName());

                //========= Inserting Row =========//
                inserted_id = dataBaseManager.insert(getTableWarehouseTemporary(), null, values);
            }
        } catch (JSONException e) {
            // A missing key or a wrong type ends the loop at that element, so rows inserted before
            // it stay in the temporary table and the return value is the last of their ids.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return inserted_id;
    }


    /**
     * This method return all warehouse lists record
     *
     * @return ArrayList
     */
    public ArrayList<ArrayList<String>> getAllWarehousesLists(String company_id) {
        //========= Loading Lists Arrays =========//
        Lists = new ArrayList<>();
        // The three shared list fields are replaced with new lists on each call, so a list
        // returned earlier is not changed by a later call.
        ListDisplayAdapter = new ArrayList<>();
        ListValuesAdapter = new ArrayList<>();

        // A null company_id throws NullPointerException while the query is built; only
        // SQLException is caught, so it reaches the caller.
        try {
            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            //========= Quotes are doubled so the value stays a SQL literal =========//
            String SQLQuery = "SELECT * FROM "
                    + getTableWarehouseTemporary()
                    + " WHERE TRIM("
                    + "company_id"
                    + ") = TRIM('"
                    + company_id.trim().replace("'", "''")
                    + "')"
                    ;
            // Reads the temporary table, not the final one, and trims both sides, so a stored
            // company_id of ' 12 ' matches an argument of '12'.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if ((cursor != null) && (cursor.moveToFirst())) {
                // Each row adds to both lists at the same index: warehouse_code 'W1' with name
                // 'Main' gives display 'W1 - Main' and value 'W1', so a position picked in the
                // display list maps to the code at that position.
                do {
                    //========= Loading Cursor Info =========//
                    ListDisplayAdapter.add(ADGCursorGetString.getStringByColumnName(cursor, "warehouse_code") + " - " + ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseName()));
                    ListValuesAdapter.add(ADGCursorGetString.getStringByColumnName(cursor, "warehouse_code"));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        // The result always has two entries, display texts at index 0 and codes at index 1; when
        // no row matches, both are empty.
        Lists.add(ListDisplayAdapter);
        Lists.add(ListValuesAdapter);

        return Lists;
    }


    /**
     * This method moved all warehouse temporary to the final table
     * warehouse
     *
     * @return void
     */
    public void saveWarehousesInFinalTable() {
        // Meant to run after createNewWarehouse: the final table ends up with exactly the
        // temporary rows, so an empty temporary table leaves it empty too.
        try {
            //========= Initializing The DataBase =========//
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);

            //========= Deleting All Previous Warehouses =========//
            dataBaseManager.delete(getTableWarehouse(), null, null);

            //========= Inserting All Warehouses =========//
            String SQLQuery = "INSERT INTO "
                    + getTableWarehouse()
                    + " SELECT * FROM "
                    + getTableWarehouseTemporary()
                    ;
            // SELECT * copies by column position, which works because both CREATE statements list
            // the same columns in the same order; deleting first keeps copied warehouse_id values
            // from clashing with old rows.
            dataBaseManager.execSQL(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }


    /**
     * This method deletes all warehouse from temporary
     * table warehouse_temporary
     *
     * @return void
     */
    private void deleteAllWarehouses() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // A null selection and null arguments delete every row of the temporary table; the
            // final table is left alone.
            dataBaseManager.delete(getTableWarehouseTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

    }


}
