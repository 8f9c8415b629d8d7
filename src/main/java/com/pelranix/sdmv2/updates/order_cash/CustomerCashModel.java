/*
 * Stores customer details for cash sales in SQLite, using a main table searched by order id and a
 * temporary table with the identical column layout that holds the record being edited. Column
 * names and both CREATE statements are exposed through static getters, so schema creation and
 * queries share one spelling. Each operation opens its own DatabaseManager from the activity and
 * handler inherited from CommonModel. A caught exception is reported through showingErrorMessage
 * and HandleTryCatchException, and the method then returns false, 0 or null. Editing an order
 * copies its rows into the temp table with putInTemporaryTable, and writes the temp rows back in
 * their place with insertFromTemp.
 */
package com.pelranix.sdmv2.updates.order_cash;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

public class CustomerCashModel extends CommonModel {

    private static final String TABLE_CUSTOMER_CASH = "table_customer_cash";
    private static final String TABLE_CUSTOMER_CASH_TEMP = "table_customer_cash_temp";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_CUSTOMER_NAME = "customer_name";
    private static final String KEY_CUSTOMER_RNC = "customer_rnc";
    private static final String KEY_CUSTOMER_OWNER = "customer_owner";
    private static final String KEY_OWNER_ID = "owner_id";
    private static final String KEY_CUSTOMER_PHONE = "customer_phone";
    private static final String KEY_CUSTOMER_CITY = "customer_city";
    private static final String KEY_CUSTOMER_ADDRESS = "customer_address";
    private static final String KEY_NCF_TYPE = "ncf_type";
    /**
     * Both CREATE statements list the same columns in the same order. insertFromTemp and
     * putInTemporaryTable copy rows with SELECT *, which pairs columns by position, so any column
     * change must be made to both tables identically. The getters used here return compile-time
     * constants, so they already hold their values while these static fields are being
     * initialised.
     */
    private static final String CREATE_TABLE_CUSTOMERS_CASH = "CREATE TABLE " + getTableCustomerCash()
            + "("
            + getKeyOrderId() + " INTEGER,"
            + getKeyCustomerName() + " TEXT,"
            + getKeyCustomerRnc() + " TEXT,"
            + getKeyCustomerOwner() + " TEXT,"
            + getKeyOwnerId() + " TEXT,"
            + getKeyCustomerPhone() + " TEXT,"
            + getKeyCustomerCity() + " TEXT,"
            + getKeyCustomerAddress() + " TEXT,"
            + getKeyNcfType() + " TEXT"
            + ")";
    private static final String CREATE_TABLE_CUSTOMERS_CASH_TEMP = "CREATE TABLE " + getTableCustomerCashTemp()
            + "("
            + getKeyOrderId() + " INTEGER,"
            + getKeyCustomerName() + " TEXT,"
            + getKeyCustomerRnc() + " TEXT,"
            + getKeyCustomerOwner() + " TEXT,"
            + getKeyOwnerId() + " TEXT,"
            + getKeyCustomerPhone() + " TEXT,"
            + getKeyCustomerCity() + " TEXT,"
            + getKeyCustomerAddress() + " TEXT,"
            + getKeyNcfType() + " TEXT"
            + ")";

    public CustomerCashModel(Activity activity) {
        super(activity);
    }

    public static String getTableCustomerCash() {
        return TABLE_CUSTOMER_CASH;
    }

    public static String getTableCustomerCashTemp() {
        return TABLE_CUSTOMER_CASH_TEMP;
    }

    public static String getKeyOrderId() {
        return KEY_ORDER_ID;
    }

    public static String getKeyCustomerName() {
        return KEY_CUSTOMER_NAME;
    }

    public static String getKeyCustomerRnc() {
        return KEY_CUSTOMER_RNC;
    }

    public static String getKeyCustomerOwner() {
        return KEY_CUSTOMER_OWNER;
    }

    public static String getKeyOwnerId() {
        return KEY_OWNER_ID;
    }

    public static String getKeyCustomerPhone() {
        return KEY_CUSTOMER_PHONE;
    }

    public static String getKeyCustomerCity() {
        return KEY_CUSTOMER_CITY;
    }

    public static String getKeyCustomerAddress() {
        return KEY_CUSTOMER_ADDRESS;
    }

    public static String getKeyNcfType() {
        return KEY_NCF_TYPE;
    }

    public static String getCreateTableCustomersCash() {
        return CREATE_TABLE_CUSTOMERS_CASH;
    }

    public static String getCreateTableCustomersCashTemp() {
        return CREATE_TABLE_CUSTOMERS_CASH_TEMP;
    }

    /**
     * Adds one row to the main table built from the object's nine fields. Unlike the other methods
     * it catches every Exception, so any failure, including a null argument, ends in the error
     * message and false. It returns true only when DatabaseManager.insert returns a value above
     * zero.
     */
    public boolean insert(CustomerCash customerCash) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            ContentValues args = new ContentValues();
            args.put(getKeyOrderId(), customerCash.getOrder_id());
            args.put(getKeyCustomerName(), customerCash.getCustomer_name());
            args.put(getKeyCustomerRnc(), customerCash.getCustomer_rnc());
            args.put(getKeyCustomerOwner(), customerCash.getCustomer_owner());
            args.put(getKeyOwnerId(), customerCash.getOwner_id());
            args.put(getKeyCustomerPhone(), customerCash.getCustomer_phone());
            args.put(getKeyCustomerCity(), customerCash.getCustomer_city());
            args.put(getKeyCustomerAddress(), customerCash.getCustomer_address());
            args.put(getKeyNcfType(), customerCash.getNcf_type());
            return dataBaseManager.insert(getTableCustomerCash(), null, args) > 0;
        } catch (Exception ignored) {
            showingErrorMessage(ignored.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ignored);
        }
        return false;
    }

    /**
     * Uses the same field mapping as insert but writes to the temp table, and it is
     * package-private. It does not clear the table first, so repeated calls leave several temp
     * rows, and getTemp reads only the first of them.
     */
    boolean insertTemp(CustomerCash customerCash) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            ContentValues args = new ContentValues();
            args.put(getKeyOrderId(), customerCash.getOrder_id());
            args.put(getKeyCustomerName(), customerCash.getCustomer_name());
            args.put(getKeyCustomerRnc(), customerCash.getCustomer_rnc());
            args.put(getKeyCustomerOwner(), customerCash.getCustomer_owner());
            args.put(getKeyOwnerId(), customerCash.getOwner_id());
            args.put(getKeyCustomerPhone(), customerCash.getCustomer_phone());
            args.put(getKeyCustomerCity(), customerCash.getCustomer_city());
            args.put(getKeyCustomerAddress(), customerCash.getCustomer_address());
            args.put(getKeyNcfType(), customerCash.getNcf_type());
            return dataBaseManager.insert(getTableCustomerCashTemp(), null, args) > 0;
        } catch (Exception ignored) {
            showingErrorMessage(ignored.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), ignored);
        }
        return false;
    }

    /**
     * Builds a CustomerCash from the first main-table row whose order_id equals the argument,
     * which is bound as a query argument. Any further rows with the same id are ignored, and with
     * no match the result stays null. Only SQLException is caught, so getColumnIndexOrThrow's
     * IllegalArgumentException for a missing column reaches the caller.
     */
    public CustomerCash get(int order_id) {
        CustomerCash customerCash = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] whereArgs = {String.valueOf(order_id)};
            Cursor cursor = dataBaseManager
                    .query(getTableCustomerCash(), null, getKeyOrderId() + " =?", whereArgs);

            if (cursor != null && cursor.moveToFirst()) {
                customerCash = new CustomerCash();
                customerCash.setOrder_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyOrderId())));
                customerCash.setCustomer_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerName())));
                customerCash.setCustomer_rnc(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerRnc())));
                customerCash.setCustomer_owner(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerOwner())));
                customerCash.setOwner_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyOwnerId())));
                customerCash.setCustomer_phone(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerPhone())));
                customerCash.setCustomer_city(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCity())));
                customerCash.setCustomer_address(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerAddress())));
                customerCash.setNcf_type(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNcfType())));
                cursor.close();
            }
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return customerCash;
    }

    /**
     * Queries the temp table with no where clause and maps whichever row comes back first. When
     * the table is empty it returns null.
     */
    public CustomerCash getTemp() {
        CustomerCash customerCash = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager
                    .query(getTableCustomerCashTemp(), null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                customerCash = new CustomerCash();
                customerCash.setOrder_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyOrderId())));
                customerCash.setCustomer_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerName())));
                customerCash.setCustomer_rnc(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerRnc())));
                customerCash.setCustomer_owner(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerOwner())));
                customerCash.setOwner_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyOwnerId())));
                customerCash.setCustomer_phone(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerPhone())));
                customerCash.setCustomer_city(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCity())));
                customerCash.setCustomer_address(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerAddress())));
                customerCash.setNcf_type(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNcfType())));
                cursor.close();
            }
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return customerCash;
    }

    /**
     * Removes every main-table row for the order. It returns true only when the returned count is
     * above zero, so an id with no rows gives false and shows no error message.
     */
    public boolean delete(int order_id) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] whereArgs = {String.valueOf(order_id)};
            return dataBaseManager.delete(getTableCustomerCash(), getKeyOrderId() + " =?", whereArgs) > 0;
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return false;
    }

    /**
     * Passing no where clause targets every temp row. When the table is already empty the count is
     * zero, so the method returns false even though nothing failed.
     */
    public boolean deleteAllTemp() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            return dataBaseManager.delete(getTableCustomerCashTemp(), null, null) > 0;
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return false;
    }

    /**
     * Writes the given order id into every temp row. It returns DatabaseManager.update's result
     * through the inherited inserted_id field, which is reset to 0 first so that a caught
     * SQLException returns 0.
     */
    public long setOrderID(long order_id) {
        inserted_id = 0;
        ContentValues args = new ContentValues();
        args.put(getKeyOrderId(), order_id);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.update(getTableCustomerCashTemp(), args, null, null);
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return inserted_id;
    }

    /**
     * Replaces the order's main-table rows with the temp rows: it deletes by order_id, then copies
     * every temp column by position. The copied rows keep the order_id stored in the temp table,
     * not the argument. So when the temp rows carry a different id, setOrderID(order_id) must run
     * first, or the deleted rows come back under that other id. Failures are only reported, and
     * the caller gets no result.
     */
    public void insertFromTemp(long order_id) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.execSQL("DELETE FROM " + getTableCustomerCash() + " WHERE " + getKeyOrderId() + " = " + order_id);
            dataBaseManager.rawQuery("INSERT INTO " + getTableCustomerCash() + " SELECT * FROM " + getTableCustomerCashTemp());
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
    }

    /**
     * Loads an order for editing. It empties the temp table, then copies that order's main-table
     * rows into it, so a later getTemp returns the order's record, or null if the order had no
     * rows. It returns true whenever neither statement throws, even when no row matched.
     */
    public boolean putInTemporaryTable(int order_id) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.execSQL("DELETE FROM " + getTableCustomerCashTemp());
            dataBaseManager.execSQL("INSERT INTO " + getTableCustomerCashTemp() + " SELECT * FROM " + getTableCustomerCash() + " WHERE " + getKeyOrderId() + " = " + order_id);
            return true;
        } catch (SQLException exc) {
            showingErrorMessage(exc.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), exc);
        }
        return false;
    }

}
