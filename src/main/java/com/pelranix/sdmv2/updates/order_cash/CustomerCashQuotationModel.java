/*
 * Keeps the customer details of cash quotations in two SQLite tables with the same nine columns: a
 * main table holding rows by order id, and a temp table used as a working copy for one order.
 * putInTemporaryTable empties the temp table and copies one order's rows into it, getTemp reads
 * the first temp row, and setOrderID stamps one order id on every temp row. insertFromTemp then
 * deletes that order's rows from the main table and sends an INSERT ... SELECT from the temp table
 * through rawQuery. Each method builds its own DatabaseManager from the inherited activity and
 * handler. On any exception it shows the message, hands the exception to HandleTryCatchException,
 * and falls through to its false, null or zero result.
 */
package com.pelranix.sdmv2.updates.order_cash;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

public class CustomerCashQuotationModel extends CommonModel {
    /**
     * Both tables must keep identical column lists in identical order, because the INSERT ...
     * SELECT * copies between them match columns by position, not by name.
     */
    private static final String TABLE_CUSTOMER_CASH = "table_customer_cash_quotation";
    private static final String TABLE_CUSTOMER_CASH_TEMP = "table_customer_cash_quotation_temp";

    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_CUSTOMER_NAME = "customer_name";
    private static final String KEY_CUSTOMER_RNC = "customer_rnc";
    private static final String KEY_CUSTOMER_OWNER = "customer_owner";
    private static final String KEY_OWNER_ID = "owner_id";
    private static final String KEY_CUSTOMER_PHONE = "customer_phone";
    private static final String KEY_CUSTOMER_CITY = "customer_city";
    private static final String KEY_CUSTOMER_ADDRESS = "customer_address";
    private static final String KEY_NCF_TYPE = "ncf_type";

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

    /**
     * There is no primary key or unique constraint, so one order id can have several rows. In that
     * case get reads only the first row the query returns.
     */
    private static final String CREATE_TABLE_CUSTOMERS_CASH = "CREATE TABLE "
            + getTableCustomerCash() + "("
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

    private static final String CREATE_TABLE_CUSTOMERS_CASH_TEMP = "CREATE TABLE "
            + getTableCustomerCashTemp() + "("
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

    /**
     * Exposes the schema statements to callers that create the tables. Neither is run anywhere in
     * this class.
     */
    public static String getCreateTableCustomersCash() {
        return CREATE_TABLE_CUSTOMERS_CASH;
    }

    public static String getCreateTableCustomersCashTemp() {
        return CREATE_TABLE_CUSTOMERS_CASH_TEMP;
    }

    public CustomerCashQuotationModel(Activity activity) {
        super(activity);
    }

    /**
     * Writes all nine columns from the record into the main table. It returns true only when the
     * id returned by the insert is above zero. Any other id, or an exception, gives false.
     */
    public boolean insert(CustomerCash record) {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues values = new ContentValues();
            values.put(getKeyOrderId(), record.getOrder_id());
            values.put(getKeyCustomerName(), record.getCustomer_name());
            values.put(getKeyCustomerRnc(), record.getCustomer_rnc());
            values.put(getKeyCustomerOwner(), record.getCustomer_owner());
            values.put(getKeyOwnerId(), record.getOwner_id());
            values.put(getKeyCustomerPhone(), record.getCustomer_phone());
            values.put(getKeyCustomerCity(), record.getCustomer_city());
            values.put(getKeyCustomerAddress(), record.getCustomer_address());
            values.put(getKeyNcfType(), record.getNcf_type());

            long id = db.insert(getTableCustomerCash(), null, values);
            return id > 0;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return  false;
    }

    /**
     * Package-private twin of insert that targets the temp table. The values are built the same
     * way, so a change to one column list must be made in both methods.
     */
    boolean insertTemp(CustomerCash record) {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues values = new ContentValues();
            values.put(getKeyOrderId(), record.getOrder_id());
            values.put(getKeyCustomerName(), record.getCustomer_name());
            values.put(getKeyCustomerRnc(), record.getCustomer_rnc());
            values.put(getKeyCustomerOwner(), record.getCustomer_owner());
            values.put(getKeyOwnerId(), record.getOwner_id());
            values.put(getKeyCustomerPhone(), record.getCustomer_phone());
            values.put(getKeyCustomerCity(), record.getCustomer_city());
            values.put(getKeyCustomerAddress(), record.getCustomer_address());
            values.put(getKeyNcfType(), record.getNcf_type());

            long id = db.insert(getTableCustomerCashTemp(), null, values);
            return id > 0;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return  false;
    }


    /**
     * Binds the order id as a string argument to the order_id filter and fills a CustomerCash from
     * the first matching row only. It returns null when no row matches or when the query itself
     * fails.
     */
    public CustomerCash get(int order_id) {
        CustomerCash record = null;
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            String[] selectArg = {String.valueOf(order_id)};

            Cursor cursor = db.query(
                    getTableCustomerCash(),
                    null,
                    getKeyOrderId() + " =?",
                    selectArg
            );

            if (cursor != null && cursor.moveToFirst()) {
                record = new CustomerCash();
                record.setOrder_id(
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow(getKeyOrderId())
                        )
                );
                record.setCustomer_name(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerName())
                        )
                );
                record.setCustomer_rnc(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerRnc())
                        )
                );
                record.setCustomer_owner(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerOwner())
                        )
                );
                record.setOwner_id(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyOwnerId())
                        )
                );
                record.setCustomer_phone(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerPhone())
                        )
                );
                record.setCustomer_city(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerCity())
                        )
                );
                record.setCustomer_address(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerAddress())
                        )
                );
                record.setNcf_type(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyNcfType())
                        )
                );

                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return record;
    }

    /**
     * Has no selection, so it reads whatever row comes first in the temp table. After
     * putInTemporaryTable that is the single order copied in, if that order had a row.
     */
    public CustomerCash getTemp() {
        CustomerCash record = null;
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.query(
                    getTableCustomerCashTemp(),
                    null, null, null
            );

            if (cursor != null && cursor.moveToFirst()) {
                record = new CustomerCash();
                record.setOrder_id(
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow(getKeyOrderId())
                        )
                );
                record.setCustomer_name(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerName())
                        )
                );
                record.setCustomer_rnc(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerRnc())
                        )
                );
                record.setCustomer_owner(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerOwner())
                        )
                );
                record.setOwner_id(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyOwnerId())
                        )
                );
                record.setCustomer_phone(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerPhone())
                        )
                );
                record.setCustomer_city(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerCity())
                        )
                );
                record.setCustomer_address(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyCustomerAddress())
                        )
                );
                record.setNcf_type(
                        cursor.getString(
                                cursor.getColumnIndexOrThrow(getKeyNcfType())
                        )
                );

                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return record;
    }

    /**
     * Returns true when at least one row was removed. An order id with no rows returns false even
     * though nothing failed, so callers cannot tell "absent" from "error" by the result alone.
     */
    public boolean delete(int order_id) {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            String[] selectArg = {String.valueOf(order_id)};

            long id = db.delete(getTableCustomerCash(), getKeyOrderId() + " =?", selectArg);
            return id > 0;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return false;
    }

    /**
     * A null where clause removes every row. On an already empty table the count is 0, so the
     * result is false.
     */
    public boolean deleteAll() {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            long id = db.delete(getTableCustomerCash(), null, null);
            return id > 0;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return false;
    }

    /**
     * Same as deleteAll but for the temp table. It is false when the temp table was already empty.
     */
    public boolean deleteAllTemp() {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            long id = db.delete(getTableCustomerCashTemp(), null, null);
            return id > 0;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return false;
    }

    /**
     * inserted_id is an inherited field reset to 0 first, so a failed update returns 0. The null
     * where clause updates every temp row. For example, one temp row with any order id and
     * setOrderID(57) gives that row order id 57 and returns 1.
     */
    public long setOrderID(long order_id) {
        inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(getKeyOrderId(), order_id);

        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            // Run this before insertFromTemp with the same id. That statement copies temp rows
            // whatever their order id, so the ids must already match the order being saved.
            inserted_id = db.update(getTableCustomerCashTemp(), values, null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Deletes before inserting so that saving an order again replaces its rows rather than adding
     * duplicates beside them. The id is a long, so concatenating it into the SQL text can only
     * produce digits and a sign.
     */
    public void insertFromTemp(long order_id) {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            db.execSQL("DELETE FROM " + getTableCustomerCash() + " WHERE " + getKeyOrderId() + " = " + order_id);
            // The INSERT runs through rawQuery, not execSQL, and its result is not read. It copies
            // every temp row, not only rows with the given order id.
            db.rawQuery("INSERT INTO " + getTableCustomerCash() + " SELECT * FROM " + getTableCustomerCashTemp());

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Clears the temp table first so it holds only the requested order. The method returns true
     * even when no row matched. For example, order 42 with no customer row leaves the temp table
     * empty, and getTemp then returns null.
     */
    public boolean putInTemporaryTable(int order_id) {
        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            db.execSQL("DELETE FROM " + getTableCustomerCashTemp());
            // A plain execSQL insert-select. Because of the SELECT *, the column order of both
            // CREATE statements must stay identical.
            db.execSQL("INSERT INTO " + getTableCustomerCashTemp() + " SELECT * FROM " + getTableCustomerCash() + " WHERE " + getKeyOrderId() + " = " + order_id);

            return true;
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return false;
    }
}
