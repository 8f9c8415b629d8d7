/*
 * Keeps draft quotation headers in the local SQLite table table_quotations_header_temp and maps
 * its rows to and from OrdersHeaderController objects. create inserts a header, get(customerCode)
 * and exist read the row for the current company and a customer, get() lists the current company's
 * and seller's headers joined with customer and seller details, and the two delete methods remove
 * one customer's rows or the whole table. Company and seller codes for filtering come from the
 * DeviceSettingsController given to the constructor, while create takes the company from the
 * header itself. Each operation opens its own DatabaseManager on the inherited activity and
 * dbHandler; on SQLException it shows the message, passes it to HandleTryCatchException and
 * returns its default value.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

public class QuotationsHeaderTempModel extends CommonModel {
    /**
     * Supplies the company and seller codes that scope the reads and delete(customerCode); create
     * and delete() never consult it.
     */
    private final DeviceSettingsController deviceSettings;

    /**
     * deviceSettings must be non-null before any read or delete(customerCode), because those call
     * its getters while building the filter.
     */
    public QuotationsHeaderTempModel(Activity activity, DeviceSettingsController deviceSettings) {
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    //table_quotations_header_temp
    private static final String TABLE_ORDERS_HEADER_TEMP = "table_quotations_header_temp";
    private static final String KEY_ORDER_DATE = "order_date";
    private static final String KEY_ORDER_DATE_FINISH = "order_date_finish";
    private static final String KEY_ORDER_GROSS_AMOUNT = "order_gross_amount";
    private static final String KEY_ORDER_DISCOUNT_AMOUNT = "order_discount_amount";
    private static final String KEY_ORDER_DISCOUNT_PERCENT = "order_discount_percent";
    private static final String KEY_ORDER_TAX_AMOUNT= "order_tax_amount";
    private static final String KEY_ORDER_TAXED_AMOUNT = "order_taxed_amount";
    private static final String KEY_ORDER_TYPE = "order_type";
    private static final String KEY_ORDER_NOTE = "order_note";
    private static final String KEY_ORDER_ID_REFERENCE = "order_id_reference";
    private static final String KEY_ORDER_LONGITUDE = "order_longitude";
    private static final String KEY_ORDER_LATITUDE = "order_latitude";
    private static final String KEY_ORDER_MODIFYING = "order_modifying";

    /**
     * The static getters let other models and the database setup use the same table and column
     * names without an instance.
     */
    public static String getTableOrdersHeaderTemp() {
        return TABLE_ORDERS_HEADER_TEMP;
    }

    public static String getKeyOrderDate() {
        return KEY_ORDER_DATE;
    }

    public static String getKeyOrderGrossAmount() {
        return KEY_ORDER_GROSS_AMOUNT;
    }

    public static String getKeyOrderDiscountAmount() {
        return KEY_ORDER_DISCOUNT_AMOUNT;
    }

    public static String getKeyOrderDiscountPercent() {
        return KEY_ORDER_DISCOUNT_PERCENT;
    }

    public static String getKeyOrderTaxAmount() {
        return KEY_ORDER_TAX_AMOUNT;
    }

    public static String getKeyOrderTaxedAmount() {
        return KEY_ORDER_TAXED_AMOUNT;
    }

    public static String getKeyOrderType() {
        return KEY_ORDER_TYPE;
    }

    public static String getKeyOrderNote() {
        return KEY_ORDER_NOTE;
    }

    public static String getKeyOrderIdReference() {
        return KEY_ORDER_ID_REFERENCE;
    }

    public static String getKeyOrderLongitude() {
        return KEY_ORDER_LONGITUDE;
    }

    public static String getKeyOrderLatitude() {
        return KEY_ORDER_LATITUDE;
    }

    public static String getKeyOrderDateFinish() {
        return KEY_ORDER_DATE_FINISH;
    }

    public static String getKeyOrderModifying() {
        return KEY_ORDER_MODIFYING;
    }

    /**
     * Column names in this literal must stay in step with the key constants, since renaming one
     * without the other breaks every query here; order_id is the AUTOINCREMENT key, so the row id
     * an insert returns is the new order id.
     */
    private static final String CREATE_TABLE_ORDERS_HEADER_TEMP = "CREATE TABLE table_quotations_header_temp(company_id TEXT,cost_center_code TEXT,order_id INTEGER PRIMARY KEY AUTOINCREMENT,customer_code TEXT,seller_code TEXT,order_date DATE,order_date_finish DATE,order_gross_amount REAL,order_discount_amount REAL,order_discount_percent REAL,order_tax_amount REAL,order_taxed_amount REAL,order_type INTEGER,order_note TEXT,status INTEGER,order_id_reference INTEGER,order_longitude REAL,order_latitude REAL,order_modifying INTEGER)";

    public static String getCreateTableOrdersHeaderTemp() {
        return CREATE_TABLE_ORDERS_HEADER_TEMP;
    }

    //Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien, so the quote stays inside the '...' literal instead
        // of ending it; a null value passes through and string concatenation then writes the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //Insert an Order
    public long create(OrdersHeaderController ordersHeader) {
        // Reset first so that a caught SQLException makes the method return 0 instead of the id
        // left by an earlier insert.
        inserted_id = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(getKeyCompanyId(), ordersHeader.getOrderCompanyID());
        contentValues.put(getKeyCostCenterCode(), ordersHeader.getOrderCostCenterCode());
        contentValues.put(getKeyCustomerCode(), ordersHeader.getOrderCustomerCode());
        contentValues.put(getKeySellerCode(), ordersHeader.getOrderSellerCode());
        contentValues.put(getKeyOrderDate(), ordersHeader.getOrderDate());
        contentValues.put(getKeyOrderDateFinish(), ordersHeader.getOrderDateFinish());
        contentValues.put(getKeyOrderGrossAmount(), ordersHeader.getOrderGrossAmount());
        contentValues.put(getKeyOrderDiscountAmount(), ordersHeader.getOrderDiscountAmount());
        contentValues.put(getKeyOrderDiscountPercent(), ordersHeader.getOrderDiscountPercent());
        contentValues.put(getKeyOrderTaxAmount(), ordersHeader.getOrderTaxAmount());
        contentValues.put(getKeyOrderTaxedAmount(), ordersHeader.getOrderTaxedAmount());
        contentValues.put(getKeyOrderType(), ordersHeader.getOrderType());
        contentValues.put(getKeyOrderNote(), ordersHeader.getOrderNote());
        // Status, id reference and modifying flag always start at 0 here, whatever the controller
        // holds.
        contentValues.put(getKeyStatus(), 0);
        contentValues.put(getKeyOrderIdReference(), 0);
        contentValues.put(getKeyOrderLatitude(), ordersHeader.getLatitude());
        contentValues.put(getKeyOrderLongitude(), ordersHeader.getLongitude());
        contentValues.put(getKeyOrderModifying(), 0);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            inserted_id = dataBaseManager.insert(getTableOrdersHeaderTemp(), null, contentValues);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    //Get an Order
    public OrdersHeaderController get(String customerCode) {
        OrdersHeaderController ordersHeader = new OrdersHeaderController();
        try {
            // TRIM is applied to both sides of the company comparison so padding in the stored or
            // configured code does not block a match, but the customer code must match exactly.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemp()
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode())+"') "
                    + " AND " + getKeyCustomerCode() + " = '" + escapeSql(customerCode) + "';";
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // Only the first matching row is read; with no match the method still returns a fresh
            // OrdersHeaderController with its default field values, so callers need exist to tell
            // the two cases apart.
            if (cursor != null && cursor.moveToFirst()) {
                ordersHeader.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                ordersHeader.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                ordersHeader.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                ordersHeader.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                ordersHeader.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                ordersHeader.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                ordersHeader.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                ordersHeader.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                ordersHeader.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                ordersHeader.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                ordersHeader.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                ordersHeader.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                ordersHeader.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                ordersHeader.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                ordersHeader.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                ordersHeader.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                ordersHeader.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                ordersHeader.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                ordersHeader.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Never returns null, even after an SQLException.
        return ordersHeader;
    }

    //Check if exist a current order header for the customer code
    public boolean exist(String customerCode) {
        // exist filters by company and customer only, not by seller, so it can report a header
        // that get() would leave out for the current seller.
        int existe = 0;
        try {
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemp()
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode())+"') AND "
                    + getKeyCustomerCode() + " = '" + escapeSql(customerCode) + "';";
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                // getCount is taken only after moveToFirst succeeds, so existe stays 0 for an
                // empty or null cursor and any positive count yields true.
                existe = cursor.getCount();
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return existe > 0;
    }

    //Get all OrdersHeader
    public ArrayList<OrdersHeaderController> get() {
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();
        try {
            // Selects every header column plus customer name, address, RNC and phone and the
            // seller name; the LEFT JOIN keeps headers whose customer row is missing, with those
            // four fields empty, while the INNER JOIN drops headers whose seller code has no
            // matching seller row for that company.
            String SQLQuery = "SELECT h.*,c. "
                    + CustomersModel.getKeyCustomerName() + ", "
                    + CustomersModel.getKeyCustomerAddress() + ", "
                    + CustomersModel.getKeyCustomerRnc() + ", "
                    + CustomersModel.getKeyCustomerPhone()+ ", "
                    + SellersModel.getKeySellerName()
                    + " FROM " + getTableOrdersHeaderTemp() + " h "
                    + " LEFT JOIN " + CustomersModel.getTableCustomers() + " c "
                    + " ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId()
                    + " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) "
                    + " INNER JOIN " + SellersModel.getTableSellers() + " s "
                    + " ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId()
                    + " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ") "
                    + " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingCompanyCode())+"') "
                    + " AND TRIM(h." + getKeySellerCode() + ") = TRIM('" + escapeSql(deviceSettings.getDeviceSettingSellerCode()) + "')";

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrdersHeaderController orderHeader = new OrdersHeaderController();
                    // Columns are read by name from the joined cursor, so a header column must not
                    // share its name with the customer or seller columns selected above.
                    orderHeader.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    orderHeader.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    orderHeader.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    orderHeader.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    orderHeader.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    orderHeader.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    orderHeader.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    orderHeader.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    orderHeader.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    orderHeader.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                    orderHeader.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                    orderHeader.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                    orderHeader.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                    orderHeader.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                    orderHeader.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                    orderHeader.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                    orderHeader.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                    orderHeader.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                    orderHeader.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    orderHeader.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                    orderHeader.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                    orderHeader.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                    // The order amount is derived rather than stored: gross minus discount plus
                    // tax, for example 100 - 10 + 18 = 108; the stored taxed amount takes no part
                    // in it.
                    orderHeader.setOrderAmount(orderHeader.getOrderGrossAmount() - orderHeader.getOrderDiscountAmount() + orderHeader.getOrderTaxAmount());
                    // The modifying flag is read last, after the amount has been computed, so it
                    // does not affect that amount.
                    orderHeader.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    OrdersHeader.add(orderHeader);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Returns an empty list, never null, when no rows match or the query fails.
        return OrdersHeader;
    }

    //Delete data by customer code
    public long delete(String customerCode) {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Values are bound to the ? placeholders, so no escaping is needed, but the
            // comparisons are exact with no TRIM, unlike the reads, and they also require the
            // current seller code.
            String[] args = new String[]{deviceSettings.getDeviceSettingCompanyCode(), deviceSettings.getDeviceSettingSellerCode(), customerCode};
            // The result is whatever count DatabaseManager.delete reports, and stays 0 if an
            // SQLException is caught.
            deleted = dataBaseManager.delete(getTableOrdersHeaderTemp(),
                    getKeyCompanyId() + " = ? AND " + getKeySellerCode() + " = ? AND " + getKeyCustomerCode() + " = ?", args);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return deleted;
    }

    //Delete all data
    public long delete() {
        long record=0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // A null where clause and null arguments remove every row in the table, for all
            // companies, sellers and customers.
            record = dataBaseManager.delete(getTableOrdersHeaderTemp(),null,null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return record;
    }
}
