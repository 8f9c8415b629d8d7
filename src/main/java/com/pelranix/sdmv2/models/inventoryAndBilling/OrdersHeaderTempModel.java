/*
 * Keeps a working table of order headers for the device's company and seller. create writes a
 * header from an OrdersHeaderController with status, reference, modifying flag and detail count
 * forced to 0. get(customer_code) and exist(customer_code) read headers back by company and
 * customer. get() lists every header of the device's company and seller, joined with customer and
 * seller data, and adds a computed total. The two delete overloads remove one customer's headers
 * or empty the table. Each database call builds a new DatabaseManager over the inherited handler,
 * and SQL errors are reported and turned into default return values.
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

public class OrdersHeaderTempModel extends CommonModel {

    /**
     * Supplies the company and seller codes for every query and for the per-customer delete; it is
     * dereferenced without a null check, so it must be set before those calls.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Table name used by the CREATE statement and by every query and delete here.
     */
    private static final String TABLE_ORDERS_HEADER_TEMP    = "table_orders_header_temp";
    /**
     * Names of header columns that the shared base keys do not cover. The CREATE statement spells
     * column names as literal text rather than using these constants, so each constant must match
     * its name there.
     */
    private static final String KEY_ORDER_DATE              = "order_date";
    private static final String KEY_ORDER_GROSS_AMOUNT      = "order_gross_amount";
    private static final String KEY_ORDER_DISCOUNT_AMOUNT   = "order_discount_amount";
    private static final String KEY_ORDER_DISCOUNT_PERCENT  = "order_discount_percent";
    private static final String KEY_ORDER_TAX_AMOUNT        = "order_tax_amount";
    private static final String KEY_ORDER_TAXED_AMOUNT      = "order_taxed_amount";
    private static final String KEY_ORDER_TYPE              = "order_type";
    private static final String KEY_ORDER_NOTE              = "order_note";
    private static final String KEY_ORDER_ID_REFERENCE      = "order_id_reference";
    private static final String KEY_ORDER_LONGITUDE         = "order_longitude";
    private static final String KEY_ORDER_LATITUDE          = "order_latitude";
    private static final String KEY_ORDER_DATE_FINISH       = "order_date_finish";
    private static final String KEY_ORDER_MODIFYING         = "order_modifying";
    private static final String KEY_ORDER_DETAILS_COUNT     = "order_details_count";
    private static final String KEY_ORDER_CONDITION         = "order_condition";

    /* CreateTableOrdersHeaderTemp */
    private static final String CREATE_TABLE_ORDERS_HEADER_TEMP = "CREATE TABLE " + getTableOrdersHeaderTemp() +
            "(company_id TEXT,cost_center_code TEXT,order_id INTEGER PRIMARY KEY AUTOINCREMENT,customer_code TEXT," +
            "seller_code TEXT,order_date DATE,order_date_finish DATE,order_gross_amount REAL,order_discount_amount REAL," +
            "order_discount_percent REAL,order_tax_amount REAL,order_taxed_amount REAL," +
            "order_type INTEGER,order_note TEXT,status INTEGER,order_id_reference INTEGER," +
            "order_longitude REAL,order_latitude REAL,order_modifying INTEGER,order_details_count INTEGER,order_condition INTEGER)";

    /**
     * The activity goes to CommonModel; the settings are kept so queries can filter by company and
     * seller.
     */
    public OrdersHeaderTempModel(Activity activity, DeviceSettingsController deviceSettings){
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    /* GET Values */
    /* Table */
    public static String getTableOrdersHeaderTemp() {
        return TABLE_ORDERS_HEADER_TEMP;
    }
    /**
     * Static accessors let other models build SQL against these column names without an instance.
     */
    public static String getKeyOrderDate(){ return KEY_ORDER_DATE;}
    public static String getKeyOrderGrossAmount(){
        return KEY_ORDER_GROSS_AMOUNT;
    }
    public static String getKeyOrderDiscountAmount(){
        return KEY_ORDER_DISCOUNT_AMOUNT;
    }
    public static String getKeyOrderDiscountPercent(){
        return KEY_ORDER_DISCOUNT_PERCENT;
    }
    public static String getKeyOrderTaxAmount(){
        return KEY_ORDER_TAX_AMOUNT;
    }
    public static String getKeyOrderTaxedAmount(){
        return KEY_ORDER_TAXED_AMOUNT;
    }
    public static String getKeyOrderType(){
        return KEY_ORDER_TYPE;
    }
    public static String getKeyOrderNote(){
        return KEY_ORDER_NOTE;
    }
    public static String getKeyOrderIdReference(){
        return KEY_ORDER_ID_REFERENCE;
    }
    /* Longitude */
    public static String getKeyOrderLongitude(){
        return KEY_ORDER_LONGITUDE;
    }
    /* Latitude */
    public static String getKeyOrderLatitude(){
        return KEY_ORDER_LATITUDE;
    }
    /* Order Date Finish */
    public static String getKeyOrderDateFinish() {
        return KEY_ORDER_DATE_FINISH;
    }
    /* Order Modifying */
    public static String getKeyOrderModifying() {
        return KEY_ORDER_MODIFYING;
    }
    /* Order Details Count */
    public static String getKeyOrderDetailsCount() {
        return KEY_ORDER_DETAILS_COUNT;
    }
    /* Order Condition */
    public static String getKeyOrderCondition(){
        return  KEY_ORDER_CONDITION;
    }
    /* GET CreatingTableOrdersHeaderTemp */
    public static String getCreateTableOrdersHeaderTemp(){
        return CREATE_TABLE_ORDERS_HEADER_TEMP;
    }

    /* Create */
    public long create(OrdersHeaderController ordersHeader){
        // inserted_id is an inherited field; resetting it means a failed insert returns 0 rather
        // than an earlier call's id.
        inserted_id = 0;

        // order_id is not put because the AUTOINCREMENT primary key assigns it, and insert returns
        // that new row id.
        ContentValues values = new ContentValues();
        values.put(getKeyCompanyId(), ordersHeader.getOrderCompanyID());
        values.put(getKeyCostCenterCode(), ordersHeader.getOrderCostCenterCode());
        values.put(getKeyCustomerCode(), ordersHeader.getOrderCustomerCode());
        // The seller code comes from the controller. get() and the per-customer delete only see
        // headers whose seller code matches the device's seller.
        values.put(getKeySellerCode(), ordersHeader.getOrderSellerCode());
        values.put(getKeyOrderDate(), ordersHeader.getOrderDate());
        values.put(getKeyOrderDateFinish(), ordersHeader.getOrderDateFinish());
        values.put(getKeyOrderGrossAmount(), ordersHeader.getOrderGrossAmount());
        values.put(getKeyOrderDiscountAmount(), ordersHeader.getOrderDiscountAmount());
        values.put(getKeyOrderDiscountPercent(), ordersHeader.getOrderDiscountPercent());
        values.put(getKeyOrderTaxAmount(), ordersHeader.getOrderTaxAmount());
        values.put(getKeyOrderTaxedAmount(), ordersHeader.getOrderTaxedAmount());
        values.put(getKeyOrderType(), ordersHeader.getOrderType());
        values.put(getKeyOrderNote(), ordersHeader.getOrderNote());
        // A new header always starts with status, reference id, modifying flag and detail count at
        // 0, whatever the controller holds.
        values.put(getKeyStatus(), 0);
        values.put(getKeyOrderIdReference(), 0);
        values.put(getKeyOrderLatitude(), ordersHeader.getLatitude());
        values.put(getKeyOrderLongitude(), ordersHeader.getLongitude());
        values.put(getKeyOrderModifying(), 0);
        values.put(getKeyOrderDetailsCount(), 0);
        values.put(getKeyOrderCondition(), ordersHeader.getOrderCondition());

        try {
            // On SQLException the message is shown, the handler is created, and the 0 set above is
            // returned.
            inserted_id = new DatabaseManager(activity, dbHandler).insert(TABLE_ORDERS_HEADER_TEMP,  null, values);
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity,activity,ex);
        }
        return inserted_id;
    }

    /* Consult */
    public OrdersHeaderController get(String customer_code){
        // Returned even when nothing matches, so callers get a controller with default field
        // values instead of null; exist tells the two cases apart.
        OrdersHeaderController ordersHeader = new OrdersHeaderController();

        try {
            // Company codes are trimmed on both sides. Single quotes in the customer code are
            // doubled, so O'Neil becomes O''Neil inside the literal, and the customer comparison
            // itself is exact.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemp()+
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "') " +
                    " AND " + getKeyCustomerCode() + " = '" + (customer_code == null ? null : customer_code.replace("'", "''")) + "';";

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read; any further headers for the same customer are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                ordersHeader.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                ordersHeader.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                ordersHeader.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                ordersHeader.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                ordersHeader.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                ordersHeader.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                ordersHeader.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                // Amount and coordinate columns are REAL and read as doubles. Type, status,
                // reference, modifying flag, detail count and condition are INTEGER and read as
                // ints.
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
                ordersHeader.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));
                ordersHeader.setOrderCondition(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderCondition()));
            }

            // The cursor is closed whether or not a row was found. On SQLException the controller
            // is still returned as built so far.
            if(cursor != null){
                cursor.close();
            }

        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity, activity, ex);
        }

        return ordersHeader;
    }

    /* Consult */
    public boolean exist(String customer_code){
        // Stays 0 when the query fails or returns no rows, so exist answers false in both cases.
        int rows_exist = 0;

        try {
            // Same filter as get(customer_code): trimmed company match, and an exact customer
            // match with quotes doubled.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemp() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                    " AND " + getKeyCustomerCode() + " = '" + (customer_code == null ? null : customer_code.replace("'", "''")) + "';";

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {
                // getCount gives the full number of matching rows, but only whether it is above
                // zero matters.
                rows_exist = cursor.getCount();
            }

            if(cursor != null){
                cursor.close();
            }

        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity,activity,ex);
        }
        return rows_exist > 0;
    }

    /* GET All Values */
    public ArrayList<OrdersHeaderController> get(){

        // Starts empty and is returned as it is, so a failed query yields an empty list rather
        // than null.
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();

        try {
            // Customers are LEFT JOINed, so a header without a matching customer row still appears
            // with null name, address, RNC and phone. Sellers are INNER JOINed, so a header whose
            // seller has no row for the same company is left out. Both joins match on company id
            // as well as the code. The WHERE clause keeps only the device's company and seller,
            // trimming both sides.
            String SQLQuery = "SELECT h.*,c. " + CustomersModel.getKeyCustomerName() + ", " + CustomersModel.getKeyCustomerAddress() + ", " + CustomersModel.getKeyCustomerRnc() +
                              ", " + CustomersModel.getKeyCustomerPhone() + ", " +
                              SellersModel.getKeySellerName() + " FROM " + getTableOrdersHeaderTemp() + " h " +

                              " LEFT JOIN " + CustomersModel.getTableCustomers() + " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                              " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " )" +

                              " INNER JOIN " + SellersModel.getTableSellers() + " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                              " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ") WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM('" + deviceSettings.getDeviceSettingCompanyCode() + "')" +
                              " AND TRIM(h." + getKeySellerCode() + ") = TRIM('" + deviceSettings.getDeviceSettingSellerCode() + "')";


            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // An empty result leaves the list empty; otherwise each joined row becomes one
            // controller.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrdersHeaderController orderHeader = new OrdersHeaderController();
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
                    // The order amount is derived, not stored: gross minus discount plus tax. For
                    // example, 100 - 10 + 18 = 108. The stored taxed amount plays no part. This
                    // line must run after the three amounts above are set on the controller.
                    orderHeader.setOrderAmount(orderHeader.getOrderGrossAmount() - orderHeader.getOrderDiscountAmount() + orderHeader.getOrderTaxAmount());
                    orderHeader.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    orderHeader.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));
                    orderHeader.setOrderCondition(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderCondition()));
                    OrdersHeader.add(orderHeader);
                } while( cursor.moveToNext() );
            }

            if(cursor != null){
                cursor.close();
            }

        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity, activity, ex);
        }

        return OrdersHeader;
    }

    /* Delete */
    public long delete(String customer_code){
        // Returns the number of rows removed; this is 0 when none match or when SQLException is
        // caught.
        long deleted = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Values bind to the ? placeholders in this order: company, seller, customer. Matching
            // is exact, unlike the trimmed comparisons in the queries, and a header is removed
            // only when all three agree.
            String[] args = new String[]{deviceSettings.getDeviceSettingCompanyCode(), deviceSettings.getDeviceSettingSellerCode(), customer_code};
            deleted = dataBaseManager.delete(getTableOrdersHeaderTemp(), getKeyCompanyId() + " = ? AND " + getKeySellerCode() + " = ? AND " + getKeyCustomerCode() + " = ?", args);
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity,activity, ex);
        }
        return deleted;
    }

    /* Delete */
    public long delete(){
        long record = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // A null where clause removes every header regardless of company or seller, and the
            // number removed is returned.
            record = dataBaseManager.delete(getTableOrdersHeaderTemp(), null, null);
        } catch (SQLException ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(activity,activity, ex);
        }

        return record;
    }
}
