/*
 * Keeps a local SQLite table that links users to seller, warehouse and cost-center codes per
 * company, and turns its rows into UsersWarehousesController objects. createNewUsersWarehouses
 * empties the table and reloads it from a JSON array. The three readers filter those rows by the
 * credentials of a local user, by seller code, or by seller code limited to warehouses that appear
 * in the temporary order-details table. Each method opens its own DatabaseManager over the
 * inherited handler. SQL and JSON errors are shown through showingErrorMessage instead of being
 * thrown, so callers get 0 or an empty or partial list.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.controllers.UsersWarehousesController;
import com.pelranix.sdmv2.models.inventoryAndBilling.DetailsOfTheOrdersModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersWarehousesModel extends CommonModel {
    private static final String TABLE_USERS_WAREHOUSES = "table_users_warehouses";
    /**
     * The table has no primary key or unique constraint, so it accepts duplicate rows;
     * createNewUsersWarehouses avoids piling them up by clearing the table before each load.
     */
    private static final String CREATE_TABLE_USERS_WAREHOUSES = "CREATE TABLE " + getTableUsersWarehouses()
            + "(" + getKeyCompanyId() + " TEXT," + getKeyUserId() + " INTEGER," + getKeySellerCode() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT," + getKeyCostCenterCode() + " TEXT)";

    //Constructor
    public UsersWarehousesModel(Activity activity) {
        super(activity);
    }

    //Getters
    public static String getTableUsersWarehouses() {
        return TABLE_USERS_WAREHOUSES;
    }
    public static String getCreateTableUsersWarehouses() {
        return CREATE_TABLE_USERS_WAREHOUSES;
    }

    //Create/Insert/Delete
    public long createNewUsersWarehouses (JSONArray usersWarehouses) {
        // Each successful insert overwrites this value, so the method returns the result of the
        // last insert that did not throw; an empty array returns 0.
        long inserted_id = 0;
        try {
            // Clearing first makes each load a full replacement: the table ends up empty even when
            // the array is empty or its first element fails to parse.
            delete();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i=0; i < usersWarehouses.length(); i++) {
                JSONObject _userWarehouse = (JSONObject)usersWarehouses.get(i);
                //Content values
                ContentValues values = new ContentValues();
                // A missing key makes getString or getInt throw JSONException, which ends the
                // whole loop; rows inserted before that element stay, and later elements are
                // skipped. org.json's getInt also accepts numeric strings, so "12" is stored as
                // 12.
                values.put(getKeyCompanyId(), _userWarehouse.getString(getKeyCompanyId()));
                values.put(getKeyUserId(), _userWarehouse.getInt(getKeyUserId()));
                values.put(getKeySellerCode(), _userWarehouse.getString(getKeySellerCode()));
                values.put(getKeyWarehouseCode(), _userWarehouse.getString(getKeyWarehouseCode()));
                values.put(getKeyCostCenterCode(), _userWarehouse.getString(getKeyCostCenterCode()));
                //Insert
                try {
                    // The SQLException is caught per row, so one failed insert only shows a
                    // message and the loop goes on; unlike the outer handlers it does not create a
                    // HandleTryCatchException.
                    inserted_id = dataBaseManager.insert(getTableUsersWarehouses(), null, values);
                } catch (SQLException e) {
                    showingErrorMessage(e.getMessage());
                }
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }
    private void delete() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Passing a null where clause with null arguments deletes every row of the table.
            dataBaseManager.delete(getTableUsersWarehouses(),null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    //Reading
    public ArrayList<UsersWarehousesController> get (String _user_name, String _user_password) {
        //Find the local user by user name and password
        UsersModel userModel = new UsersModel(getActivity());
        // The user row found by name and password supplies the user ID that filters the warehouse
        // rows below.
        UsersControllers user = userModel.getLocalUser(_user_name, _user_password);
        //Users warehouses
        ArrayList<UsersWarehousesController> usersWarehousesControllers = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Null columns selects all columns. The ID is bound as text, and SQLite converts it to
            // a number when comparing it with the INTEGER column, so "5" matches 5.
            Cursor cursor = dataBaseManager.query(getTableUsersWarehouses(),
                    null,
                    getKeyUserId() + " = ?",
                    new String[] {String.valueOf(user.getUserID())});
            // The same five-column mapping appears in all three readers, so a column added to the
            // create statement must also be read here and in the other two methods.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        UsersWarehousesController usersWarehousesController = new UsersWarehousesController();
                        usersWarehousesController.setCompanyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        usersWarehousesController.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserId()));
                        usersWarehousesController.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        usersWarehousesController.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                        usersWarehousesController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                        //Adds controller
                        usersWarehousesControllers.add(usersWarehousesController);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            // If the exception comes while rows are being read, the list already holds the rows
            // mapped before it and is returned as it stands.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return usersWarehousesControllers;
    }
    public ArrayList<UsersWarehousesController> get (String seller_code) {
        //Users warehouses
        ArrayList<UsersWarehousesController> usersWarehousesControllers = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The seller code goes in as a bound argument, so quotes in it need no escaping,
            // unlike getInOrder.
            Cursor cursor = dataBaseManager.query(getTableUsersWarehouses(),
                    null,
                    getKeySellerCode() + " = ?",
                    new String[] {seller_code});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        UsersWarehousesController usersWarehousesController = new UsersWarehousesController();
                        usersWarehousesController.setCompanyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        usersWarehousesController.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserId()));
                        usersWarehousesController.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        usersWarehousesController.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                        usersWarehousesController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                        //Adds controller
                        usersWarehousesControllers.add(usersWarehousesController);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return usersWarehousesControllers;
    }

    /**
     * Same mapping as get(seller_code), but only for warehouses that have lines in the temporary
     * order-details table of DetailsOfTheOrdersModel.
     */
    public ArrayList<UsersWarehousesController> getInOrder (String seller_code) {
        //Users warehouses
        ArrayList<UsersWarehousesController> usersWarehousesControllers = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            //Escape single quotes so the value stays inside the SQL literal
            String sellerCode = seller_code == null ? null : seller_code.replace("'", "''");
            // IN only checks membership, so a warehouse listed in many order-detail rows still
            // yields each matching warehouse row once.
            String SQLQuery = "SELECT * FROM " + getTableUsersWarehouses() + " WHERE " + getKeySellerCode() + " = '" + sellerCode + "' AND " + getKeyWarehouseCode() + " IN(SELECT " + getKeyWarehouseCode() + " FROM " + DetailsOfTheOrdersModel.getTableOrdersDetailsTemporary() + ");";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        UsersWarehousesController usersWarehousesController = new UsersWarehousesController();
                        usersWarehousesController.setCompanyCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                        usersWarehousesController.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUserId()));
                        usersWarehousesController.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                        usersWarehousesController.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                        usersWarehousesController.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                        //Adds controller
                        usersWarehousesControllers.add(usersWarehousesController);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            // The same error path as the other readers: a message and a HandleTryCatchException,
            // with the list built so far returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return usersWarehousesControllers;
    }
}
