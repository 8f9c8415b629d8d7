/*
 * Keeps, per user and company, a set of operational codes (cost center, seller, warehouse, box,
 * billing warehouse, NCF type, collector) and a barcode flag in a local table, and reads them back
 * as UsersCompaniesController objects. createNewUsersCompanies replaces the table's contents with
 * the rows of a JSON array. getAllUsersCompanies resolves a user through UsersModel from a name
 * and password, then lists that user's rows; getUsersCompanies looks up a single row by company id
 * and user nickname. Both reads join the users table to pick up the user's Bluetooth address.
 * Errors are caught, shown and handed to HandleTryCatchException instead of being thrown to the
 * caller.
 */
package com.pelranix.sdmv2.models.system;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.UsersCompaniesController;
import com.pelranix.sdmv2.controllers.UsersControllers;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation UsersCompaniesModel
 */
public class UsersCompaniesModel extends CommonModel {

    /**
     * Static Properties
     */
    private static final String TABLE_USERS_COMPANIES = "table_users_companies";
    public static String getTableUsersCompanies(){
        return TABLE_USERS_COMPANIES;
    }

    private static final String KEY_CREATED_AT = "created_at";
    public static String getKeyCreatedAt(){
        return KEY_CREATED_AT;
    }

    private static final String KEY_REQUIRED_BAR_CODE = "required_bar_code";
    public static String getKeyRequiredBarCode(){
        return KEY_REQUIRED_BAR_CODE;
    }

    private static final String KEY_BOX_NOTE = "box_note";
    public static String getKeyBoxNote(){
        return KEY_BOX_NOTE;
    }

    private static final String KEY_COLLECTOR_CODE = "collector_code";
    public static String getKeyCollectorCode(){
        return KEY_COLLECTOR_CODE;
    }


    /**
     * Rows written by createNewUsersCompanies always supply created_at, so the current_date
     * default only applies to inserts that leave that column out; required_bar_code is stored as
     * an INTEGER flag.
     */
    private static final String CREATE_TABLE_USERS_COMPANIES
            = "CREATE TABLE " + getTableUsersCompanies() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyUserId() + " INTEGER,"
            + getKeyCostCenterCode() + " TEXT,"
            + getKeySellerCode() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyBoxCode() + " TEXT,"
            + getKeyNcfTypeDefault() + " TEXT,"
            + getKeyWarehouseBillingCode() + " TEXT,"
            + getKeyBoxNote() + " TEXT,"
            + getKeyCreatedAt()+ " DATE default current_date,"
            + getKeyRequiredBarCode() + " INTEGER,"
            + getKeyCollectorCode() + " TEXT"
            +")";
    public static String getCreateTableUsersCompanies(){
        return CREATE_TABLE_USERS_COMPANIES;
    }

    /**
     * Constructor UsersCompaniesModel
     */
    public UsersCompaniesModel(Activity currentActivity) {
        super(currentActivity);
    }

    /**
     * INSERT UsersCompanies
     * @return long
     */
    public long createNewUsersCompanies(JSONArray listUserCompanies) {

        // Stays 0 when the array is empty or no insert succeeds; otherwise it holds the id
        // returned by the last successful insert, not a row count, and keeps that value if later
        // inserts fail.
        long inserted_id = 0;

        try {
            // The table is cleared before any element is parsed, so a malformed array still leaves
            // it empty; deleteAllUsersCompanies handles its own errors, so the loop runs even if
            // the delete failed.
            this.deleteAllUsersCompanies();
            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());

            for (int i = 0; i < listUserCompanies.length(); i++){
                // An element that is not a JSONObject throws here and goes to the outer catch,
                // which ends the loop and keeps the rows inserted so far.
                JSONObject _user = (JSONObject) listUserCompanies.get(i);

                ContentValues values = new ContentValues();
                // getInt and getString throw when a key is missing or cannot be converted; that
                // also lands in the outer catch and stops the remaining elements.
                values.put(getKeyUserId(), _user.getInt(getKeyUserId()));
                values.put(getKeyCompanyId(), _user.getString(getKeyCompanyId()));
                values.put(getKeyCostCenterCode(), _user.getString(getKeyCostCenterCode()));
                values.put(getKeySellerCode(), _user.getString(getKeySellerCode()));
                values.put(getKeyWarehouseCode(), _user.getString(getKeyWarehouseCode()));
                values.put(getKeyBoxCode(), _user.getString(getKeyBoxCode()));
                values.put(getKeyWarehouseBillingCode(), _user.getString(getKeyWarehouseBillingCode()));
                values.put(getKeyNcfTypeDefault(), _user.getString(getKeyNcfTypeDefault()));
                values.put(getKeyCreatedAt(), _user.getString(getKeyCreatedAt()));
                values.put(getKeyRequiredBarCode(), _user.getInt(getKeyRequiredBarCode()));
                values.put(getKeyCollectorCode(), _user.getString(getKeyCollectorCode()));

                // Only the insert itself is caught per row, so one failed insert is reported and
                // the loop moves on to the next element.
                try {
                    inserted_id = dataBaseManager.insert(getTableUsersCompanies(), null, values);
                }catch(Exception ex){
                    this.showingErrorMessage(ex.getMessage());
                }
            }

        } catch (Exception ex) {
            this.showingErrorMessage(ex.getMessage());
            // The handler is built only for what its constructor does; the instance is not kept.
            new HandleTryCatchException(this.getActivity(), this.getActivity(), ex);
        }

        return inserted_id;
    }

    /**
     * DELETE ALL UsersCompanies
     */
    private void deleteAllUsersCompanies(){
        try{

            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            // A null where clause and null arguments delete every row of the table.
            dataBaseManager.delete(this.getTableUsersCompanies(), null, null);

        } catch (Exception ex) {
            this.showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), ex);
        }
    }

    /**
     * GET ALL UsersCompanies
     */
    public ArrayList<UsersCompaniesController> getAllUsersCompanies(String _user_name, String _user_password){
        // This lookup runs outside the try block; its result is first used inside the try, at the
        // query's selection argument.
        UsersModel userModel = new UsersModel(this.getActivity());
        UsersControllers user = userModel.getLocalUser(_user_name, _user_password);

        UsersCompaniesController usersCompanies;
        Cursor cursor = null;

        ArrayList<UsersCompaniesController> usersCompaniesList = new ArrayList<UsersCompaniesController>();

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            // The LEFT JOIN keeps a row even when no user matches, leaving the Bluetooth column
            // null; the WHERE clause limits rows to the resolved user's id, for example id 7
            // becomes the argument "7". If the user is null, getUserID throws inside the try and
            // the empty list is returned.
            cursor = dataBaseManager.query(this.getTableUsersCompanies() + " AS uc LEFT JOIN " + UsersModel.getTableUsers() + " AS u ON(uc." + this.getKeyUserId() + " = u." + this.getKeyUserId() + ")",
                    new String[]{ "uc.*", "u." + UsersModel.getKeyUserBluetoothAddress() }, "uc." + this.getKeyUserId() + " = ?", new String[]{ String.valueOf(user.getUserID()) });

            // With no matching rows the loop is skipped and an empty list, never null, is
            // returned.
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    usersCompanies = new UsersCompaniesController();
                    usersCompanies.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
                    usersCompanies.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCostCenterCode()));
                    usersCompanies.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerCode()));
                    usersCompanies.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseCode()));
                    usersCompanies.setBoxCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyBoxCode()));
                    usersCompanies.setWarehouseBillingCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseBillingCode()));
                    usersCompanies.setNCFTypeDefault(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyNcfTypeDefault()));
                    usersCompanies.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyUserId()));
                    usersCompanies.setRequiredBarCode(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyRequiredBarCode()));
                    usersCompanies.setBluetoothAddress(ADGCursorGetString.getStringByColumnName(cursor, UsersModel.getKeyUserBluetoothAddress()));
                    usersCompanies.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCollectorCode()));
                    // Unlike getUsersCompanies, this path also copies created_at into the
                    // controller.
                    usersCompanies.setCreatedAt(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCreatedAt()));

                    usersCompaniesList.add(usersCompanies);

                } while (cursor.moveToNext());

            }

            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            this.showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), ex);
        }

        return usersCompaniesList;
    }

    /**
     * GET USERS COMPANIES
     */
    public UsersCompaniesController getUsersCompanies(String _company_id, String _user_name){
        UsersCompaniesController usersCompanies = new UsersCompaniesController();
        Cursor cursor = null;

        try {
            // Both values are escaped and wrapped in quotes, and TRIM runs on both sides, so
            // padding in the stored value or the argument does not stop a match: a company id " 01
            // " matches a stored "01 ". The company id is also trimmed in Java, and a null company
            // id throws there, which leads to the catch and an empty controller.
            String SQLQuery = "SELECT uc.*, u." + UsersModel.getKeyUserBluetoothAddress() + " FROM " + this.getTableUsersCompanies() + " AS uc "
                    + "INNER JOIN " + UsersModel.getTableUsers() + " AS u ON(uc." + this.getKeyUserId() + " = u." + this.getKeyUserId() + ") "
                    + "WHERE TRIM(uc." + this.getKeyCompanyId() + ") = TRIM('" + escapeSqlLiteral(_company_id.trim()) + "') "
                    + "AND TRIM(u." + UsersModel.getKeyUserNickname() + ") = TRIM('" + escapeSqlLiteral(_user_name) + "')";

            DatabaseManager dataBaseManager = new DatabaseManager(this.getActivity(), this.getDbHandler());
            cursor = dataBaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read; if none match, the controller is returned with
            // no fields set.
            if (cursor != null && cursor.moveToFirst()) {

                usersCompanies.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCompanyId()));
                usersCompanies.setCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCostCenterCode()));
                usersCompanies.setSellerCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeySellerCode()));
                usersCompanies.setWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseCode()));
                usersCompanies.setBoxCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyBoxCode()));
                usersCompanies.setWarehouseBillingCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyWarehouseBillingCode()));
                usersCompanies.setNCFTypeDefault(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyNcfTypeDefault()));
                usersCompanies.setUserID(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyUserId()));
                usersCompanies.setRequiredBarCode(ADGCursorGetInt.getIntByColumnName(cursor, this.getKeyRequiredBarCode()));
                usersCompanies.setBluetoothAddress(ADGCursorGetString.getStringByColumnName(cursor, UsersModel.getKeyUserBluetoothAddress()));
                usersCompanies.setCollectorCode(ADGCursorGetString.getStringByColumnName(cursor, this.getKeyCollectorCode()));

            }

            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            this.showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(this.getActivity(), this.getActivity(), ex);
        }

        // The result is never null; callers tell "not found" apart only by the fields being unset.
        return usersCompanies;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal.
     */
    private static String escapeSqlLiteral(String value){
        // Doubling each quote keeps the value inside its SQL literal, for example O'Neil becomes
        // O''Neil; a null input is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
