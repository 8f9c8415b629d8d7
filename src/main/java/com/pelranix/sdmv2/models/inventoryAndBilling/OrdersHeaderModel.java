/*
 * Stores and reads order headers in two SQLite tables with identical columns: a main table of
 * saved orders and a temporary table that holds the order being edited. An order is staged in the
 * temporary table by setCustomerToOrder, putOrderHeaderInTemporaryTable or
 * updateOrderHeaderTemporary. It is then written to the main table by createNewOrder, which also
 * registers an effective visit, and is later flagged as synchronized by markOrdersAsSynchronized.
 * Every query except getCount filters by the device's company code, and the list and count queries
 * also filter by its seller code. The list queries refill four public running totals on the
 * instance, so those getters reflect only the most recent list query.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.controllers.SettingsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.receivables.CustomersModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.system.DeviceSettingsModel;
import com.pelranix.sdmv2.models.system.SellersModel;
import com.pelranix.sdmv2.models.system.SettingsModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.dashboard_activity.TopSale;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.EffectivenessController;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends CommonModel. From it come the activity, the database handler, showingErrorMessage, the
 * inserted_id field and the static key getters for the shared columns (company, cost center, order
 * id, customer, seller, status, day id, route code), plus getCodesString. The methods below use
 * these without declaring them.
 */
public class OrdersHeaderModel extends CommonModel {
    /**
     * Main table of saved orders. createNewOrder writes here, and the list, count, delete and
     * synchronization methods read or change it.
     */
    private static final String TABLE_ORDERS_HEADER = "table_orders_header";
    /**
     * Staging table for the order under edit. The read methods take only its first row for the
     * device company, and putOrderHeaderInTemporaryTable empties the whole table before each copy.
     */
    private static final String TABLE_ORDERS_HEADER_TEMPORARY ="table_orders_header_temporary";

    /**
     * Names of the order-specific columns. The shared columns come from the CommonModel getters,
     * and the CREATE statements combine both sets.
     */
    private static final String KEY_ORDER_DATE = "order_date";
    private static final String KEY_ORDER_GROSS_AMOUNT = "order_gross_amount";
    private static final String KEY_ORDER_DISCOUNT_AMOUNT ="order_discount_amount";
    private static final String KEY_ORDER_DISCOUNT_PERCENT = "order_discount_percent";
    private static final String KEY_ORDER_TAX_AMOUNT = "order_tax_amount";
    private static final String KEY_ORDER_TAXED_AMOUNT = "order_taxed_amount";
    private static final String KEY_ORDER_TYPE ="order_type";
    private static final String KEY_ORDER_NOTE = "order_note";
    private static final String KEY_ORDER_ID_REFERENCE ="order_id_reference";
    private static final String KEY_ORDER_LONGITUDE = "order_longitude";
    private static final String KEY_ORDER_LATITUDE = "order_latitude";
    /**
     * Holds a date-time string. getCountByDate matches it by prefix with LIKE, so the stored text
     * must begin with the date in the form the caller passes.
     */
    private static final String KEY_ORDER_DATE_FINISH = "order_date_finish";
    /**
     * Holds an order id rather than a flag. setModifying(OrdersHeaderController) stores a row's
     * own id here, and unsynchronized and unsyncBeforeToday skip rows where it is not 0.
     * createNewOrder resets it to 0 on the row it writes.
     */
    private static final String KEY_ORDER_MODIFYING ="order_modifying";
    private static final String KEY_ORDER_DETAILS_COUNT ="order_details_count";
    /**
     * setCustomerToOrder(CustomersController, double[]) fills this from the customer's credit
     * condition, or 0 when no customer is given. The column also defaults to 0.
     */
    private static final String KEY_ORDER_CONDITION ="order_condition";

    /**
     * The getters used here return compile-time constant fields, so their values are ready even
     * though this initializer runs during class initialization. order_id is INTEGER PRIMARY KEY
     * AUTOINCREMENT, so SQLite never hands out an id below the largest one already used. An
     * explicit id in an insert therefore sets the point from which later ids continue.
     */
    private static final String CREATE_TABLE_ORDERS_HEADER =
            "CREATE TABLE "+ OrdersHeaderModel.getTableOrdersHeader()
                    +"("+OrdersHeaderModel.getKeyCompanyId()+" TEXT,"
                    +OrdersHeaderModel.getKeyCostCenterCode()+" TEXT,"
                    +OrdersHeaderModel.getKeyOrderId()+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +OrdersHeaderModel.getKeyCustomerCode()+" TEXT,"
                    +OrdersHeaderModel.getKeySellerCode()+" TEXT,"
                    +OrdersHeaderModel.getKeyOrderDate()+" DATE,"
                    +OrdersHeaderModel.getKeyOrderDateFinish()+" DATE,"
                    +OrdersHeaderModel.getKeyOrderGrossAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderDiscountAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderDiscountPercent()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderTaxAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderTaxedAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderType()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderNote()+" TEXT,"
                    +OrdersHeaderModel.getKeyStatus()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderIdReference()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderLongitude()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderLatitude()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderModifying()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderDetailsCount()+" INTEGER DEFAULT 0,"
                    +OrdersHeaderModel.getKeyOrderCondition()+" INTEGER DEFAULT 0)";

    /**
     * Must list the same columns in the same order as the main table.
     * putOrderHeaderInTemporaryTable copies rows with INSERT ... SELECT *, which matches columns
     * by position, not by name. This table keeps its own AUTOINCREMENT counter, and createNewOrder
     * never copies the staged order id on insert.
     */
    private static final String CREATE_TABLE_ORDERS_HEADER_TEMPORARY =
            "CREATE TABLE "+ OrdersHeaderModel.getTableOrdersHeaderTemporary()
                    +"("+OrdersHeaderModel.getKeyCompanyId()+" TEXT,"
                    +OrdersHeaderModel.getKeyCostCenterCode()+" TEXT,"
                    +OrdersHeaderModel.getKeyOrderId()+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +OrdersHeaderModel.getKeyCustomerCode()+" TEXT,"
                    +OrdersHeaderModel.getKeySellerCode()+" TEXT,"
                    +OrdersHeaderModel.getKeyOrderDate()+" DATE,"
                    +OrdersHeaderModel.getKeyOrderDateFinish()+" DATE,"
                    +OrdersHeaderModel.getKeyOrderGrossAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderDiscountAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderDiscountPercent()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderTaxAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderTaxedAmount()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderType()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderNote()+" TEXT,"
                    +OrdersHeaderModel.getKeyStatus()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderIdReference()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderLongitude()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderLatitude()+" REAL,"
                    +OrdersHeaderModel.getKeyOrderModifying()+" INTEGER,"
                    +OrdersHeaderModel.getKeyOrderDetailsCount()+" INTEGER DEFAULT 0,"
                    +OrdersHeaderModel.getKeyOrderCondition()+" INTEGER DEFAULT 0)";

    /**
     * Static accessors for table names, column names and DDL, so queries and table creation can be
     * built without an instance.
     */
    public static String getTableOrdersHeader() {return TABLE_ORDERS_HEADER;}

    public static String getTableOrdersHeaderTemporary(){return TABLE_ORDERS_HEADER_TEMPORARY;}

    public static String getKeyOrderDate(){return KEY_ORDER_DATE;}

    public static String getKeyOrderGrossAmount(){return KEY_ORDER_GROSS_AMOUNT;}

    public static String getKeyOrderDiscountAmount(){return KEY_ORDER_DISCOUNT_AMOUNT;}

    public static String getKeyOrderDiscountPercent(){return KEY_ORDER_DISCOUNT_PERCENT;}

    public static String getKeyOrderTaxAmount(){return KEY_ORDER_TAX_AMOUNT;}

    public static String getKeyOrderTaxedAmount(){return KEY_ORDER_TAXED_AMOUNT;}

    public static String getKeyOrderType(){return KEY_ORDER_TYPE;}

    public static String getKeyOrderNote(){return KEY_ORDER_NOTE;}

    /**
     * The DDL strings are only exposed here; nothing in this class runs them.
     */
    public static String getCreateTableOrdersHeader(){ return CREATE_TABLE_ORDERS_HEADER; }

    public static String getCreateTableOrdersHeaderTemporary(){ return CREATE_TABLE_ORDERS_HEADER_TEMPORARY; }

    public static String getKeyOrderIdReference() {
        return KEY_ORDER_ID_REFERENCE;
    }

    public static String getKeyOrderLongitude() {
        return KEY_ORDER_LONGITUDE;
    }

    public static String getKeyOrderLatitude() {
        return KEY_ORDER_LATITUDE;
    }

    public static String getKeyOrderDateFinish(){return  KEY_ORDER_DATE_FINISH;}

    public static String getKeyOrderModifying() {
        return KEY_ORDER_MODIFYING;
    }

    public static String getKeyOrderDetailsCount() {
        return KEY_ORDER_DETAILS_COUNT;
    }

    public static String getKeyOrderCondition() {
        return KEY_ORDER_CONDITION;
    }

    /**
     * Supplies the company, seller and cost-center codes for filters and new rows. It is also
     * passed to the other models this class creates: visits, details, products, customers and
     * settings.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Sum of net amounts from the last list query; see the running totals below.
     */
    public double get_OrderAmount() {
        return _OrderAmount;
    }
    public void set_OrderAmount(double _OrderAmount) {
        this._OrderAmount = _OrderAmount;
    }

    /**
     * Running totals filled by both getAllOrdersHeader overloads and by
     * getCustomerOrdersByDateDesc. Each of those methods sets them to 0 right after its query is
     * issued, then adds one amount per row. If the query itself throws, the previous values stay.
     * _OrderAmountCredit sums rows with order_type 1, and _OrderAmountCash sums rows of any other
     * type.
     */
    public double _OrderAmountCredit = 0;
    public double _OrderAmountCash = 0;
    public double _OrderAmount = 0;

    public double get_OrderAmountCredit() {
        return _OrderAmountCredit;
    }

    public double get_OrderAmountCash() {
        return _OrderAmountCash;
    }

    public int get_OrderQty() {
        return _OrderQty;
    }

    /**
     * Number of rows read by the last list query, counted one per cursor row. It is reset together
     * with the amount totals.
     */
    public int _OrderQty = 0;

    /**
     * Keep a reference to the device settings. Nearly every query and every nested model below
     * reads its codes.
     */
    public OrdersHeaderModel(Activity activity, DeviceSettingsController _DeviceSettings) {
        super(activity);

        deviceSettings = _DeviceSettings;
    }

    /**
     * Builds a quoted SQL literal for values that are concatenated into raw queries.
     * String.valueOf turns null into the text null, and sqlEscapeString wraps the result in single
     * quotes and doubles any embedded quote. For example, ab'c becomes 'ab''c', and a null value
     * becomes the quoted text 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Saves the given header into the main table, either as a new row or over an existing order
     * when the controller's modifying value is above 0. It returns the row id in both cases. If
     * the save reports an id above 0, it also registers an effective visit for the customer.
     */
    public long createNewOrder(OrdersHeaderController orderHeader){

        // A null or empty customer code takes this branch, which looks up the temporary
        // cash-customer record held by CustomerCashModel.
        if(orderHeader.getOrderCustomerCode() == null || orderHeader.getOrderCustomerCode().isEmpty() ){

            CustomerCashModel customerCashModel = new CustomerCashModel(getActivity());
            CustomerCash customerCash = customerCashModel.getTemp();

            // When that record exists and its ncf_type is exactly "3", tax and taxed amounts are
            // zeroed on the controller before the values are copied below. This check runs before
            // the try block, so an exception thrown here, for example by a null ncf_type, reaches
            // the caller.
            if(customerCash != null && customerCash.getNcf_type().equals("3")){
                orderHeader.setOrderTaxAmount(0);
                orderHeader.setOrderTaxedAmount(0);
            }
        }


        // Resets the inherited id so a failed save returns 0, not the result of an earlier call on
        // this instance.
        inserted_id = 0;

        ContentValues values = new ContentValues();

        // Runs only while the main table has no rows at all, for any company. If the stored
        // sequence has order_id 120, the first row is inserted with id 121, and AUTOINCREMENT
        // continues with 122 and onward. If the sequence is missing or 0, SQLite starts ids on its
        // own.
        if( this.getCount() <= 0){

            SequenceModel sequenceModel = new SequenceModel(getActivity());
            SequenceController sequence = sequenceModel.get();

            if(sequence != null){
                if(sequence.getOrder_id() > 0){ values.put(OrdersHeaderModel.getKeyOrderId(), (sequence.getOrder_id() + 1) ); }
            }
        }

        // The order id is not copied from the controller. Status, id reference and modifying are
        // forced to 0, so every saved or re-saved order counts as not yet synchronized and not
        // under modification.
        values.put(OrdersHeaderModel.getKeyCompanyId(), orderHeader.getOrderCompanyID());
        values.put(OrdersHeaderModel.getKeyCostCenterCode(), orderHeader.getOrderCostCenterCode());
        values.put(OrdersHeaderModel.getKeyCustomerCode(), orderHeader.getOrderCustomerCode());
        values.put(OrdersHeaderModel.getKeySellerCode(), orderHeader.getOrderSellerCode() );
        values.put(OrdersHeaderModel.getKeyOrderDate(), orderHeader.getOrderDate() );
        values.put(OrdersHeaderModel.getKeyOrderDateFinish(), orderHeader.getOrderDateFinish() );
        values.put(OrdersHeaderModel.getKeyOrderGrossAmount(), orderHeader.getOrderGrossAmount() );
        values.put(OrdersHeaderModel.getKeyOrderDiscountAmount(), orderHeader.getOrderDiscountAmount() );
        values.put(OrdersHeaderModel.getKeyOrderDiscountPercent(),orderHeader.getOrderDiscountPercent());
        values.put(OrdersHeaderModel.getKeyOrderTaxAmount(), orderHeader.getOrderTaxAmount());
        values.put(OrdersHeaderModel.getKeyOrderTaxedAmount(), orderHeader.getOrderTaxedAmount());
        values.put(OrdersHeaderModel.getKeyOrderType(), orderHeader.getOrderType());
        values.put(OrdersHeaderModel.getKeyOrderNote(), orderHeader.getOrderNote());
        values.put(OrdersHeaderModel.getKeyStatus(), 0);
        values.put(OrdersHeaderModel.getKeyOrderIdReference(), 0 );
        values.put(OrdersHeaderModel.getKeyOrderLatitude(), orderHeader.getLatitude() );
        values.put(OrdersHeaderModel.getKeyOrderLongitude(), orderHeader.getLongitude() );
        values.put(OrdersHeaderModel.getKeyOrderModifying(), 0 );
        values.put(OrdersHeaderModel.getKeyOrderDetailsCount(), orderHeader.getOrderDetailsCount() );
        values.put(OrdersHeaderModel.getKeyOrderCondition(), orderHeader.getOrderCondition() );

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The modifying value is the id of an existing main-table order. That row is matched
            // by company and id and overwritten with the new values, including status 0.
            if(orderHeader.getOrderModifying() > 0){
                String str_Where = OrdersHeaderModel.getKeyCompanyId()+" = ? AND " +
                        OrdersHeaderModel.getKeyOrderId()+" = ?";
                String[] where_args = { orderHeader.getOrderCompanyID(), String.valueOf(orderHeader.getOrderModifying())};

                this.inserted_id = dataBaseManager.update(OrdersHeaderModel.getTableOrdersHeader(), values, str_Where,where_args);

                // The return value becomes the modifying id even when the update matched no row,
                // so the visit step below still runs for it.
                this.inserted_id = orderHeader.getOrderModifying();
            }else{ this.inserted_id = dataBaseManager.insert(OrdersHeaderModel.getTableOrdersHeader(), null, values); }

            // Only a positive id registers the visit. The visit is recorded under the label
            // "Pedido" and the orders module code, with the order's start and finish dates.
            if(this.inserted_id > 0){

                VisitModel visitModel = new VisitModel(this.getActivity(), this.getDeviceSettings());
                visitModel.setEffectiveVisit(orderHeader.getOrderCustomerCode(), (int)this.inserted_id, "Pedido", Modules.getOrders_module_code(), orderHeader.getOrderDate(), orderHeader.getOrderDateFinish());
            }

        }catch (Exception ex) {
            // Errors are shown through showingErrorMessage and passed to HandleTryCatchException.
            // The method then returns whatever inserted_id held when the exception was thrown.
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return this.inserted_id;
    }

    /**
     * Loads one main-table order by id for the device company. When no row matches, or on error,
     * it returns a controller with its default values, never null.
     */
    public OrdersHeaderController getOrderHeader(int _order_id){
        OrdersHeaderController _header = new OrdersHeaderController();

        try {
            // Both sides are wrapped in TRIM, so leading or trailing spaces in the stored or
            // configured company code still match. The int id is concatenated directly because it
            // cannot carry quotes.
            String SQLQuery = "SELECT * FROM " + OrdersHeaderModel.getTableOrdersHeader() + " WHERE TRIM(" + OrdersHeaderModel.getKeyCompanyId() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ") " +
                    " AND " + OrdersHeaderModel.getKeyOrderId() + " = " + _order_id + ";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            // Only the first matching row is read. Company and order id together identify one row
            // because order_id is the primary key.
            if (C != null) {
                if (C.moveToFirst()) {
                    _header.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                    _header.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCostCenterCode()));
                    _header.setOrderID(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderId()));
                    _header.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));
                    _header.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeySellerCode()));
                    _header.setOrderDate(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDate()));
                    _header.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDateFinish()));
                    _header.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderGrossAmount()));
                    _header.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountAmount()));
                    _header.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountPercent()));
                    _header.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxAmount()));
                    _header.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxedAmount()));
                    _header.setOrderType(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderType()));
                    _header.setOrderNote(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderNote()));
                    _header.setOrderStatus(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyStatus()));
                    _header.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderIdReference()));
                    // Latitude, longitude and modifying are read through the private constants.
                    // These are the same column names the public getters return.
                    _header.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LATITUDE));
                    _header.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LONGITUDE));
                    _header.setOrderModifying(ADGCursorGetInt.getIntByColumnName(C, KEY_ORDER_MODIFYING));
                    _header.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderDetailsCount()));
                    _header.setOrderCondition(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderCondition()));
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return _header;
    }

    /**
     * Reads the staged order. Only the first row for the device company is used, so this assumes
     * the table holds at most one such row, as putOrderHeaderInTemporaryTable arranges by emptying
     * it first. An empty table yields a default controller.
     */
    public OrdersHeaderController getOrderHeaderTemporary(){
        OrdersHeaderController _header = new OrdersHeaderController();

        try {
            String SQLQuery = "SELECT * FROM " + OrdersHeaderModel.getTableOrdersHeaderTemporary() +
                    " WHERE TRIM(" + OrdersHeaderModel.getKeyCompanyId() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + "); ";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            if (C != null) {
                if (C.moveToFirst()) {
                    _header.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                    _header.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCostCenterCode()));
                    _header.setOrderID(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderId()));
                    _header.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));
                    _header.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeySellerCode()));
                    _header.setOrderDate(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDate()));
                    _header.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDateFinish()));
                    _header.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderGrossAmount()));
                    _header.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountAmount()));
                    _header.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountPercent()));
                    _header.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxAmount()));
                    _header.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxedAmount()));
                    _header.setOrderType(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderType()));
                    _header.setOrderNote(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderNote()));
                    _header.setOrderStatus(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyStatus()));
                    _header.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderIdReference()));
                    _header.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LATITUDE));
                    _header.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LONGITUDE));
                    _header.setOrderModifying(ADGCursorGetInt.getIntByColumnName(C, KEY_ORDER_MODIFYING));
                    _header.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderDetailsCount()));
                    _header.setOrderCondition(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderCondition()));
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return _header;
    }

    /**
     * Returns how many temporary rows belong to the device company: 0 when there are none or on
     * error, normally 1 after a successful staging.
     */
    public int existsOrderTemporary(){
        int Count = 0;

        try {
            String SQLQuery = "SELECT * FROM " + OrdersHeaderModel.getTableOrdersHeaderTemporary() +
                    " WHERE TRIM(" + OrdersHeaderModel.getKeyCompanyId() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + "); ";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            if(C != null){
                if(C.moveToFirst()){
                    // getCount on the cursor is the total number of result rows, not just the
                    // first one, even though it is read after moveToFirst.
                    Count = C.getCount();
                    C.close();
                }
            }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return Count;
    }

    /**
     * Lists the seller's main-table orders for the device company and refills the running totals.
     * whereArgs is appended verbatim after the seller filter, so it must begin with " AND ".
     * onlyToDay further limits rows to today's date.
     */
    public ArrayList<OrdersHeaderController> getAllOrdersHeader(String whereArgs, boolean onlyToDay) {
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();

        try {
            // Customers are LEFT joined, so an order whose customer is not in the customers table
            // is still listed, with empty customer fields. Sellers are INNER joined, so an order
            // whose seller has no matching row is left out.
            String SQLQuery = "SELECT h.*," + "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " + SellersModel.getKeySellerName() + ", " + CustomersModel.getKeyCustomerEmail() +
                    " FROM " + OrdersHeaderModel.getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() + " c " + "ON(h." + OrdersHeaderModel.getKeyCompanyId() + "" +
                    " = c." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeyCustomerCode() + "" + " = c."
                    + OrdersHeaderModel.getKeyCustomerCode() + " ) " +
                    " INNER JOIN ";
            SQLQuery += SellersModel.getTableSellers() + " s " +
                    "ON(h." + OrdersHeaderModel.getKeyCompanyId() + " = " +
                    " s." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeySellerCode() +
                    " =  s." + OrdersHeaderModel.getKeySellerCode() + ") WHERE TRIM(h." + OrdersHeaderModel.getKeyCompanyId() + ") " +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + OrdersHeaderModel.getKeySellerCode() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // An empty or null whereArgs adds nothing. Otherwise it must be valid SQL that can
            // follow the WHERE clause, such as " AND h.status = 0".
            if(!ADGString.emptyOrNull(whereArgs)) { SQLQuery += whereArgs; }

            // date() takes the date part of the stored order date, and it is compared to
            // DateTime.getDate(). The two match only when DateTime.getDate() returns the same
            // YYYY-MM-DD form that SQLite's date() produces.
            if (onlyToDay) {
                SQLQuery += " AND date(h." + OrdersHeaderModel.getKeyOrderDate() + ")" +
                        " = " + sqlLiteral(DateTime.getDate());
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            // Totals are cleared here, after the query is issued, so rows from an earlier call are
            // not added twice.
            this._OrderAmount = 0;
            this._OrderQty = 0;
            this._OrderAmountCredit = 0;
            this._OrderAmountCash = 0;

            if (C != null) {
                if (C.moveToFirst()) {
                    do {
                        OrdersHeaderController _header = new OrdersHeaderController();

                        _header.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                        _header.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCostCenterCode()));
                        _header.setOrderID(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderId()));
                        _header.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));

                        _header.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerName()));
                        _header.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerAddress()));
                        _header.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerRnc()));
                        _header.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerPhone()));

                        _header.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeySellerCode()));
                        _header.setOrderDate(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDate()));
                        _header.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDateFinish()));
                        _header.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderGrossAmount()));
                        _header.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountAmount()));
                        _header.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountPercent()));
                        _header.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxAmount()));
                        _header.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxedAmount()));
                        _header.setOrderType(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderType()));
                        _header.setOrderNote(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderNote()));
                        _header.setOrderStatus(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyStatus()));
                        _header.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderIdReference()));
                        _header.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LATITUDE));
                        _header.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LONGITUDE));
                        _header.setOrderModifying(ADGCursorGetInt.getIntByColumnName(C, KEY_ORDER_MODIFYING));

                        _header.setCustomerEmail(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerEmail()));

                        _header.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderDetailsCount()));
                        _header.setOrderCondition(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderCondition()));

                        // Net amount is gross minus discount plus tax. For example, gross 100,
                        // discount 10 and tax 16.2 give 106.2. That amount goes into _OrderAmount
                        // and then into the credit or cash total.
                        _header.setOrderAmount(_header.getOrderGrossAmount() - _header.getOrderDiscountAmount() + _header.getOrderTaxAmount());

                        this._OrderAmount += _header.getOrderAmount();
                        this._OrderQty++;
                        // order_type 1 counts as credit, and every other value, including 0,
                        // counts as cash. Two orders of 106.2 (type 1) and 50 (type 0) leave
                        // credit 106.2, cash 50, total 156.2 and quantity 2.
                        if (_header.getOrderType() == 1) {
                            this._OrderAmountCredit += _header.getOrderAmount();
                        } else {
                            this._OrderAmountCash += _header.getOrderAmount();
                        }

                        OrdersHeader.add(_header);

                    } while (C.moveToNext());
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return OrdersHeader;
    }

    /**
     * Ranks the seller's customers by the total net amount of their main-table orders. It returns
     * at most limit entries, each with the order count and summed amount. It does not touch the
     * running totals.
     */
    public ArrayList<TopSale> getTopSales(String whereArgs, int limit){
        ArrayList<TopSale> TopSales = new ArrayList<>();

        try {

            // There is no sellers join here, so orders are kept even if their seller has no row.
            // The amount is computed per row as gross minus discount plus tax, then summed. For
            // example, a customer with orders netting 50 and 70 gets quantity 2 and amount 120.
            String SQLQuery = "SELECT count(*) as quantity, c.customer_name, h.company_id, h.customer_code, " +
                    "SUM(h." + KEY_ORDER_GROSS_AMOUNT + " - h." + OrdersHeaderModel.getKeyOrderDiscountAmount() + " + h."+KEY_ORDER_TAX_AMOUNT+") as amount " +
                    "FROM " + OrdersHeaderModel.getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() + " c " + "ON(h." + OrdersHeaderModel.getKeyCompanyId() + "" +
                    " = c." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeyCustomerCode() + "" + " = c."
                    + OrdersHeaderModel.getKeyCustomerCode() + " ) " +

                    " WHERE TRIM(h." + OrdersHeaderModel.getKeyCompanyId() + ") " +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + OrdersHeaderModel.getKeySellerCode() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // whereArgs is placed before GROUP BY, so it must be a row-level condition beginning
            // with " AND ", not a HAVING or ORDER clause.
            if (!ADGString.emptyOrNull(whereArgs)) {
                SQLQuery += whereArgs;
            }

            // Rows are grouped per customer within a company, sorted by summed amount, largest
            // first, then cut to limit. The limit int is concatenated directly into the SQL.
            SQLQuery += " GROUP BY c. customer_name, h.company_id, h.customer_code " +
                    "ORDER BY amount DESC " +
                    "LIMIT " + limit + ";";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            if (C != null) {
                if (C.moveToFirst()) {
                    do {
                        TopSale _header = new TopSale();

                        _header.setQuantity(ADGCursorGetInt.getIntByColumnName(C, "quantity"));
                        _header.setAmount(ADGCursorGetDouble.getDoubleByColumnName(C, "amount"));
                        _header.setCompany_id(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                        _header.setCustomer_code(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));
                        _header.setCustomer_name(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerName()));

                        TopSales.add(_header);

                    } while (C.moveToNext());
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return TopSales;
    }

    /**
     * Same result and running-total behaviour as the other getAllOrdersHeader, but it filters by
     * an optional date range instead of a raw where clause and a today flag.
     */
    public ArrayList<OrdersHeaderController> getAllOrdersHeader(String minDate, String maxDate) {
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();

        try {
            String SQLQuery = "SELECT h.*," + "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " + SellersModel.getKeySellerName() + ", " + CustomersModel.getKeyCustomerEmail() +
                    " FROM " + OrdersHeaderModel.getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() + " c " + "ON(h." + OrdersHeaderModel.getKeyCompanyId() + "" +
                    " = c." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeyCustomerCode() + "" + " = c."
                    + OrdersHeaderModel.getKeyCustomerCode() + " ) " +
                    " INNER JOIN ";
            SQLQuery += SellersModel.getTableSellers() + " s " +
                    "ON(h." + OrdersHeaderModel.getKeyCompanyId() + " = " +
                    " s." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeySellerCode() +
                    " =  s." + OrdersHeaderModel.getKeySellerCode() + ") WHERE TRIM(h." + OrdersHeaderModel.getKeyCompanyId() + ") " +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + OrdersHeaderModel.getKeySellerCode() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // The range is applied only when both bounds are non-empty, and both ends are
            // inclusive on date(order_date). With one bound empty, all of the seller's orders are
            // returned. A null bound throws inside the try, so the method reports the error and
            // returns an empty list.
            if(!minDate.isEmpty() && !maxDate.isEmpty()) {
                SQLQuery += " AND date(h." + OrdersHeaderModel.getKeyOrderDate() + ")" +
                        " >= " + sqlLiteral(minDate) + " AND date(h." + OrdersHeaderModel.getKeyOrderDate() + ") <= " + sqlLiteral(maxDate);
            }

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            this._OrderAmount = 0;
            this._OrderQty = 0;
            this._OrderAmountCredit = 0;
            this._OrderAmountCash = 0;

            if (C != null) {
                if (C.moveToFirst()) {
                    do {
                        OrdersHeaderController _header = new OrdersHeaderController();

                        _header.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                        _header.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCostCenterCode()));
                        _header.setOrderID(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderId()));
                        _header.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));

                        _header.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerName()));
                        _header.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerAddress()));
                        _header.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerRnc()));
                        _header.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerPhone()));

                        _header.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeySellerCode()));
                        _header.setOrderDate(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDate()));
                        _header.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDateFinish()));
                        _header.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderGrossAmount()));
                        _header.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountAmount()));
                        _header.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountPercent()));
                        _header.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxAmount()));
                        _header.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxedAmount()));
                        _header.setOrderType(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderType()));
                        _header.setOrderNote(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderNote()));
                        _header.setOrderStatus(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyStatus()));
                        _header.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderIdReference()));
                        _header.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LATITUDE));
                        _header.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LONGITUDE));
                        _header.setOrderModifying(ADGCursorGetInt.getIntByColumnName(C, KEY_ORDER_MODIFYING));

                        _header.setCustomerEmail(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerEmail()));

                        _header.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderDetailsCount()));
                        _header.setOrderCondition(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderCondition()));

                        _header.setOrderAmount(_header.getOrderGrossAmount() - _header.getOrderDiscountAmount() + _header.getOrderTaxAmount());

                        this._OrderAmount += _header.getOrderAmount();
                        this._OrderQty++;
                        if (_header.getOrderType() == 1) {
                            this._OrderAmountCredit += _header.getOrderAmount();
                        } else {
                            this._OrderAmountCash += _header.getOrderAmount();
                        }

                        OrdersHeader.add(_header);

                    } while (C.moveToNext());
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return OrdersHeader;
    }

    /**
     * Lists one customer's main-table orders for the device seller and company, newest first, and
     * refills the running totals. whereArgs and onlyToDay work as in getAllOrdersHeader.
     */
    public ArrayList<OrdersHeaderController> getCustomerOrdersByDateDesc(String whereArgs, boolean onlyToDay, String customer_code) {
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();

        try {
            String SQLQuery = "SELECT h.*," + "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " + SellersModel.getKeySellerName() + ", " + CustomersModel.getKeyCustomerEmail() +
                    " FROM " + OrdersHeaderModel.getTableOrdersHeader() + " h " +
                    " INNER JOIN " + CustomersModel.getTableCustomers() + " c " + "ON(h." + OrdersHeaderModel.getKeyCompanyId() + "" +
                    " = c." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeyCustomerCode() + "" + " = c."
                    + OrdersHeaderModel.getKeyCustomerCode() + " ) " +
                    " INNER JOIN ";
            SQLQuery += SellersModel.getTableSellers() + " s " +
                    "ON(h." + OrdersHeaderModel.getKeyCompanyId() + " = " +
                    " s." + OrdersHeaderModel.getKeyCompanyId() + " AND h." + OrdersHeaderModel.getKeySellerCode() +
                    " =  s." + OrdersHeaderModel.getKeySellerCode() + ") WHERE TRIM(h." + OrdersHeaderModel.getKeyCompanyId() + ") " +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + OrdersHeaderModel.getKeySellerCode() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")" +
                    " AND TRIM(h." + OrdersHeaderModel.getKeyCustomerCode() + ")" +
                    " = TRIM(" + sqlLiteral(customer_code) + ")";

            if(!ADGString.emptyOrNull(whereArgs)) { SQLQuery += whereArgs; }

            if (onlyToDay) {
                SQLQuery += " AND date(h." + OrdersHeaderModel.getKeyOrderDate() + ")" +
                        " = " + sqlLiteral(DateTime.getDate());
            }

            // ORDER BY is appended last, so whereArgs must not carry its own ORDER BY. Sorting is
            // on the stored order_date text, which puts rows in date order only if every value
            // uses the same sortable format.
            SQLQuery += " ORDER BY " + KEY_ORDER_DATE + " desc";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            this._OrderAmount = 0;
            this._OrderQty = 0;
            this._OrderAmountCredit = 0;
            this._OrderAmountCash = 0;

            if (C != null) {
                if (C.moveToFirst()) {
                    do {
                        OrdersHeaderController _header = new OrdersHeaderController();

                        _header.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCompanyId()));
                        _header.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCostCenterCode()));
                        _header.setOrderID(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderId()));
                        _header.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyCustomerCode()));

                        _header.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerName()));
                        _header.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerAddress()));
                        _header.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerRnc()));
                        _header.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerPhone()));

                        _header.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeySellerCode()));
                        _header.setOrderDate(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDate()));
                        _header.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderDateFinish()));
                        _header.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderGrossAmount()));
                        _header.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountAmount()));
                        _header.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderDiscountPercent()));
                        _header.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxAmount()));
                        _header.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(C, OrdersHeaderModel.getKeyOrderTaxedAmount()));
                        _header.setOrderType(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderType()));
                        _header.setOrderNote(ADGCursorGetString.getStringByColumnName(C, OrdersHeaderModel.getKeyOrderNote()));
                        _header.setOrderStatus(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyStatus()));
                        _header.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderIdReference()));
                        _header.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LATITUDE));
                        _header.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(C, KEY_ORDER_LONGITUDE));
                        _header.setOrderModifying(ADGCursorGetInt.getIntByColumnName(C, KEY_ORDER_MODIFYING));

                        _header.setCustomerEmail(ADGCursorGetString.getStringByColumnName(C, CustomersModel.getKeyCustomerEmail()));

                        _header.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderDetailsCount()));
                        _header.setOrderCondition(ADGCursorGetInt.getIntByColumnName(C, OrdersHeaderModel.getKeyOrderCondition()));

                        _header.setOrderAmount(_header.getOrderGrossAmount() - _header.getOrderDiscountAmount() + _header.getOrderTaxAmount());

                        this._OrderAmount += _header.getOrderAmount();
                        this._OrderQty++;
                        if (_header.getOrderType() == 1) {
                            this._OrderAmountCredit += _header.getOrderAmount();
                        } else {
                            this._OrderAmountCash += _header.getOrderAmount();
                        }

                        OrdersHeader.add(_header);

                    } while (C.moveToNext());
                }
            }

            if (C != null) { C.close(); }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return OrdersHeader;
    }

    /**
     * Counts the seller's main-table orders whose finish date starts with the given date and whose
     * customer has the given day id. The count can be narrowed to one customer and to a set of
     * route codes. It returns 0 when there are no matches or on error.
     */
    public long getCountByDate(String date, EffectivenessController effectivenessController, String dayId, ArrayList<String> routeCode){

        long registerCount = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The customers join matches on customer code only, not on company. If a customer code
            // appears for several companies, one order can be counted once per matching customer
            // row.
            String SQLQuery = "select count(*) from "+
                    getTableOrdersHeader()+ " o inner join table_customers c on o." + getKeyCustomerCode()+" = c." + getKeyCustomerCode() +
                    " where o." + getKeySellerCode() + " = " + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + " "+
                    "and o." + getKeyCompanyId() + " = " + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + " " +
                    "and o." + getKeyOrderDateFinish() + " like " + sqlLiteral(date + "%") + " " +
                    "and c."+ getKeyDayId()+" = "+ sqlLiteral(dayId);

            // A null effectivenessController leaves the count covering all customers. Otherwise
            // only its customer code is counted.
            if(effectivenessController != null) SQLQuery += " and o." + getKeyCustomerCode() + " = " + sqlLiteral(effectivenessController.getCustomer_code());

            // Route filtering is added only for a non-empty list. The IN list text comes from
            // getCodesString, defined outside this class.
            if(routeCode != null && routeCode.size()>0) SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(routeCode);

            Cursor C = dataBaseManager.rawQuery(SQLQuery);

            if (C != null) {
                // count(*) always returns exactly one row, so column 0 holds the count, and that
                // count is 0 when nothing matches.
                if (C.moveToFirst()) { registerCount = C.getLong(0); }
            }


            if (C != null) C.close();

        }catch (Exception e){ showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(),getActivity(),e); }

        return registerCount;
    }

    /**
     * Returns the number of rows in the orders header table, or 0 when there are no rows or on
     * error. createNewOrder treats 0 or less as an empty table.
     */
    public long getCount(){
        long registerCount = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor C = dataBaseManager.query(OrdersHeaderModel.getTableOrdersHeader(), null,null, null);

            if (C != null) {
                if (C.moveToFirst()) { registerCount = C.getCount(); }
            }

            if (C != null) C.close();

        }catch (Exception e){ showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(),getActivity(),e); }

        return registerCount;
    }

    /**
     * Empties the whole temporary header table, for every company. When at least one row was
     * removed, it also clears the related staged state. It returns the number of header rows
     * deleted.
     */
    public long deleteOrdersHeaderTemporary() {
        long deleted = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(OrdersHeaderModel.getTableOrdersHeaderTemporary(), null, null);

            // The follow-up steps run only if a staged header existed, so calling this with
            // nothing staged leaves details, products, customers and the device settings alone.
            if (deleted > 0) {
                DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettings);

                // Products are cleared only when DetailsOfTheOrdersModel.deleteTemporary reports
                // at least one deleted detail row.
                if (detailsOfTheOrdersModel.deleteTemporary() > 0) {
                    ProductsModel productsModel = new ProductsModel(getActivity(), deviceSettings);
                    productsModel.removeAllProductFromOrder();
                }

                CustomersModel customersModel = new CustomersModel(getActivity(), deviceSettings);
                customersModel.removeAllCustomerFromOrders();

                DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(getActivity());
                // Sets the device settings' updating value back to 0 through
                // updateUpdatingDeviceSettings.
                deviceSettingsModel.updateUpdatingDeviceSettings(0);
            }

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return deleted;
    }

    /**
     * Deletes one main-table order matching the device company, the device seller and the id. It
     * returns the value from DatabaseManager.delete, or 0 on error. Detail rows are not touched
     * here.
     */
    public long deleteOrdersHeader(int _OrderID){
        long deleted = 0 ;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Placeholders compare exact values with no TRIM, so a stored code with extra spaces
            // will not match, unlike the TRIM-based reads above.
            String str_Where = OrdersHeaderModel.getKeyCompanyId()+" = ? AND " +
                    OrdersHeaderModel.getKeySellerCode()+" = ? AND "+
                    OrdersHeaderModel.getKeyOrderId()+" = ?";
            String[] where_args = { deviceSettings.getDeviceSettingCompanyCode(),
                    deviceSettings.getDeviceSettingSellerCode(),
                    String.valueOf(_OrderID)};

            deleted = dataBaseManager.delete( OrdersHeaderModel.getTableOrdersHeader(), str_Where, where_args);

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return deleted;
    }

    /**
     * Starts a new staged order in the temporary table for a customer at a location. Codes come
     * from the device settings, both dates are set to now, and amounts, status, reference,
     * modifying and detail count are 0. It returns the new row's id, or 0 on error.
     */
    public long setCustomerToOrder(CustomersController customer, double _locations [] ){

        inserted_id = 0;

        try{
            SettingsModel settingsModel = new SettingsModel(getActivity(), deviceSettings);
            // The default order type comes from settings record 1. If that lookup yields null, the
            // later call throws and the method returns 0.
            SettingsController settings = settingsModel.getSettings(1);

            ContentValues values = new ContentValues();
            values.put(OrdersHeaderModel.getKeyCompanyId(), deviceSettings.getDeviceSettingCompanyCode());
            values.put(OrdersHeaderModel.getKeyCostCenterCode(), deviceSettings.getDeviceSettingCostCenterCode());
            // A null customer is allowed: the row gets an empty customer code and order condition
            // 0.
            values.put(OrdersHeaderModel.getKeyCustomerCode(), (customer != null) ? customer.getCustomerCode() : "");
            values.put(OrdersHeaderModel.getKeySellerCode(), deviceSettings.getDeviceSettingSellerCode());
            values.put(OrdersHeaderModel.getKeyOrderDate(), DateTime.getDateTime24());
            values.put(OrdersHeaderModel.getKeyOrderDateFinish(), DateTime.getDateTime24());
            values.put(OrdersHeaderModel.getKeyOrderType(),settings.getDefaultOrderType());
            values.put(OrdersHeaderModel.getKeyOrderGrossAmount(), 0);
            values.put(OrdersHeaderModel.getKeyOrderDiscountPercent(), 0);
            values.put(OrdersHeaderModel.getKeyOrderDiscountAmount(), 0);
            values.put(OrdersHeaderModel.getKeyOrderTaxAmount(), 0);
            values.put(OrdersHeaderModel.getKeyOrderTaxedAmount(), 0);
            values.put(OrdersHeaderModel.getKeyStatus(), 0);
            values.put(OrdersHeaderModel.getKeyOrderIdReference(), 0);
            // _locations must hold at least two values, latitude at index 0 and longitude at index
            // 1. A shorter or null array throws inside the try, and the method returns 0.
            values.put(OrdersHeaderModel.getKeyOrderLatitude(), _locations[0]);
            values.put(OrdersHeaderModel.getKeyOrderLongitude(), _locations[1]);
            values.put(OrdersHeaderModel.getKeyOrderModifying(), 0);
            values.put(OrdersHeaderModel.getKeyOrderDetailsCount(), 0);
            values.put(OrdersHeaderModel.getKeyOrderCondition(), ((customer != null) ? customer.getCreditCondition() : 0));

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Nothing is deleted first, so calling this while an order is already staged adds a
            // second temporary row, and the readers above use only the first one.
            inserted_id = dataBaseManager.insert(OrdersHeaderModel.getTableOrdersHeaderTemporary(), null, values);

        }catch (Exception ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return inserted_id;
    }

    /**
     * Stages an existing header as given, copying every field including status, id reference and
     * modifying. The order id is not copied, so the temporary table assigns its own. It returns
     * that id, or 0 on error.
     */
    public long setCustomerToOrder(OrdersHeaderController orderHeader){

        inserted_id = 0;

        try{

            ContentValues values = new ContentValues();
            values.put(OrdersHeaderModel.getKeyCompanyId(), orderHeader.getOrderCompanyID());
            values.put(OrdersHeaderModel.getKeyCostCenterCode(), orderHeader.getOrderCostCenterCode());
            values.put(OrdersHeaderModel.getKeyCustomerCode(), orderHeader.getOrderCustomerCode());
            values.put(OrdersHeaderModel.getKeySellerCode(), orderHeader.getOrderSellerCode() );
            values.put(OrdersHeaderModel.getKeyOrderDate(), orderHeader.getOrderDate() );
            values.put(OrdersHeaderModel.getKeyOrderDateFinish(), orderHeader.getOrderDateFinish() );
            values.put(OrdersHeaderModel.getKeyOrderType(),orderHeader.getOrderType() );
            values.put(OrdersHeaderModel.getKeyOrderGrossAmount(), orderHeader.getOrderGrossAmount() );
            values.put(OrdersHeaderModel.getKeyOrderDiscountPercent(), orderHeader.getOrderDiscountPercent());
            values.put(OrdersHeaderModel.getKeyOrderDiscountAmount(), orderHeader.getOrderDiscountAmount() );
            values.put(OrdersHeaderModel.getKeyOrderTaxAmount(), orderHeader.getOrderTaxAmount());
            values.put(OrdersHeaderModel.getKeyOrderTaxedAmount(), orderHeader.getOrderTaxedAmount());
            values.put(OrdersHeaderModel.getKeyStatus(), orderHeader.getOrderStatus());
            values.put(OrdersHeaderModel.getKeyOrderIdReference(), orderHeader.getOrderIDReference());
            values.put(OrdersHeaderModel.getKeyOrderLatitude(), orderHeader.getLatitude());
            values.put(OrdersHeaderModel.getKeyOrderLongitude(), orderHeader.getLongitude());
            values.put(OrdersHeaderModel.getKeyOrderModifying(), orderHeader.getOrderModifying());
            values.put(OrdersHeaderModel.getKeyOrderDetailsCount(), orderHeader.getOrderDetailsCount());
            values.put(OrdersHeaderModel.getKeyOrderCondition(), (orderHeader.getOrderCondition()));

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.insert(OrdersHeaderModel.getTableOrdersHeaderTemporary(), null, values);

        }catch (Exception ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return inserted_id;
    }

    /**
     * Copies one saved order into the temporary table for editing and returns
     * existsOrderTemporary(): 1 when the order was found for the device company, 0 otherwise.
     */
    public int putOrderHeaderInTemporaryTable(int _OrderID){

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The temporary table is emptied for all companies before the copy, so only the copied
            // order remains staged. Staged detail rows are not cleared here.
            dataBaseManager.execSQL("DELETE FROM "+ OrdersHeaderModel.getTableOrdersHeaderTemporary());

            // SELECT * keeps the original order_id, so the staged row has the same id as the saved
            // order. This depends on the two tables having identical column order.
            String SQLQuery="INSERT INTO "+OrdersHeaderModel.getTableOrdersHeaderTemporary()+""+
                    " SELECT * FROM " + OrdersHeaderModel.getTableOrdersHeader() +
                    " WHERE TRIM(" + OrdersHeaderModel.getKeyCompanyId() + ")" +
                    " = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND "+OrdersHeaderModel.getKeyOrderId()+" = "+_OrderID;

            dataBaseManager.execSQL(SQLQuery);

        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        // The count is re-read rather than taken from the insert, so a missing order id, or an
        // error in either statement, shows up as 0.
        return existsOrderTemporary();
    }

    /**
     * Marks the orders listed in a JSON array as synchronized. Each object must carry company_id,
     * order_id and order_id_reference. The matching main-table row gets that reference and status
     * 1.
     */
    public long markOrdersAsSynchronized(JSONArray orders){
        // This local variable hides the inherited inserted_id, so this method leaves the field
        // unchanged. It returns the value from the last update only, or 0 for an empty array.
        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Rows are updated one by one with no transaction. If an object lacks a key, getString
            // throws, the loop stops, and the rows already updated stay marked.
            for (int i = 0; i < orders.length(); i++) {

                JSONObject _order = (JSONObject) orders.get(i);

                ContentValues values = new ContentValues();
                // The reference is stored from getString, so a numeric JSON value is written as
                // its text form into the INTEGER column.
                values.put(OrdersHeaderModel.getKeyOrderIdReference(), _order.getString(OrdersHeaderModel.getKeyOrderIdReference()) );
                values.put(OrdersHeaderModel.getKeyStatus(), 1);

                String str_Where = OrdersHeaderModel.getKeyCompanyId()+" = ? AND " +
                        OrdersHeaderModel.getKeyOrderId()+" = ?";
                String[] where_args = { _order.getString(OrdersHeaderModel.getKeyCompanyId()), _order.getString(OrdersHeaderModel.getKeyOrderId())};

                inserted_id = dataBaseManager.update(OrdersHeaderModel.getTableOrdersHeader(), values, str_Where,where_args);

            }


        }catch (Exception e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),e);
        }

        return inserted_id;
    }

    /**
     * Returns true when the seller has at least one main-table order with status 0 that is not
     * under modification. It calls getAllOrdersHeader, so it also overwrites the running totals.
     */
    public boolean unsynchronized(){

        ArrayList<OrdersHeaderController> ordersHeaderController = getAllOrdersHeader(" AND h."+OrdersHeaderModel.getKeyStatus()+" = 0 AND h." + OrdersHeaderModel.getKeyOrderModifying() + " = 0",false);

        return !ordersHeaderController.isEmpty();
    }

    /**
     * Like unsynchronized, but only for orders dated before today. This also overwrites the
     * running totals.
     */
    public boolean unsyncBeforeToday(){

        // The comparison is plain text. With today written as D, a stored value such as "D
        // 08:00:00" sorts after "D" because it shares the prefix and is longer, so today's orders
        // are excluded and earlier dates in the same format sort before D.
        ArrayList<OrdersHeaderController> ordersHeaderController = getAllOrdersHeader(" AND h."+OrdersHeaderModel.getKeyStatus()+" = 0 AND h." + OrdersHeaderModel.getKeyOrderModifying() + " = 0 AND h."+OrdersHeaderModel.getKeyOrderDate()+" < "+ sqlLiteral(DateTime.getDate()),false);

        return !ordersHeaderController.isEmpty();
    }

    /**
     * Returns true when the seller has any main-table order with status 1, as set by
     * markOrdersAsSynchronized. It overwrites the running totals.
     */
    public boolean Synchronized(){

        ArrayList<OrdersHeaderController> ordersHeaderController = getAllOrdersHeader(" AND h." + OrdersHeaderModel.getKeyStatus() + " = 1",false);

        return !ordersHeaderController.isEmpty();
    }

    /**
     * Deletes every row of both header tables for all companies, then clears the order details
     * through DetailsOfTheOrdersModel.clear.
     */
    public long clearAllOrders(){
        long record = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            record = dataBaseManager.delete(OrdersHeaderModel.getTableOrdersHeader(),null, null);
            dataBaseManager.delete(OrdersHeaderModel.getTableOrdersHeaderTemporary(),null, null);

            DetailsOfTheOrdersModel detailsOfTheOrdersModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettings);
            // The value returned is the result of the details clear, which replaces the header
            // delete count stored just above.
            record = detailsOfTheOrdersModel.clear();

        }catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return record;
    }

    /**
     * Overwrites the staged row identified by the temporary header's id and company with values
     * from ordersHeader. It returns the value from DatabaseManager.update, or 0 on error.
     */
    public long updateOrderHeaderTemporary(OrdersHeaderController ordersHeader,OrdersHeaderController ordersHeaderTemporary){
        long inserted_id = 0;

        // The values are built outside the try, so a null ordersHeader throws to the caller. Note,
        // status, id reference, modifying and location are not included, so the staged row keeps
        // its current values for them.
        ContentValues values = new ContentValues();
        values.put(OrdersHeaderModel.getKeyCompanyId(),ordersHeader.getOrderCompanyID());
        values.put(OrdersHeaderModel.getKeyCostCenterCode(),ordersHeader.getOrderCostCenterCode());
        values.put(OrdersHeaderModel.getKeyCustomerCode(),ordersHeader.getOrderCustomerCode());
        values.put(OrdersHeaderModel.getKeySellerCode(),ordersHeader.getOrderSellerCode());
        // Both start and finish dates are stamped with the current time on every call, replacing
        // the dates ordersHeader carries.
        values.put(OrdersHeaderModel.getKeyOrderDate(),DateTime.getDateTime24());
        values.put(OrdersHeaderModel.getKeyOrderDateFinish(),DateTime.getDateTime24());
        values.put(OrdersHeaderModel.getKeyOrderGrossAmount(),ordersHeader.getOrderGrossAmount());
        values.put(OrdersHeaderModel.getKeyOrderDiscountAmount(),ordersHeader.getOrderDiscountAmount());
        values.put(OrdersHeaderModel.getKeyOrderDiscountPercent(),ordersHeader.getOrderDiscountPercent());
        values.put(OrdersHeaderModel.getKeyOrderTaxAmount(),ordersHeader.getOrderTaxAmount());
        values.put(OrdersHeaderModel.getKeyOrderTaxedAmount(),ordersHeader.getOrderTaxedAmount());
        values.put(OrdersHeaderModel.getKeyOrderType(),ordersHeader.getOrderType());
        values.put(OrdersHeaderModel.getKeyOrderDetailsCount(),ordersHeader.getOrderDetailsCount());
        values.put(OrdersHeaderModel.getKeyOrderCondition(),ordersHeader.getOrderCondition());

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String str_where = OrdersHeaderModel.getKeyOrderId()+" = ? AND "+OrdersHeaderModel.getKeyCompanyId()+" = ?";
            String[] where_args = { String.valueOf(ordersHeaderTemporary.getOrderID()), ordersHeaderTemporary.getOrderCompanyID()};

            inserted_id = dataBaseManager.update(OrdersHeaderModel.getTableOrdersHeaderTemporary(), values, str_where, where_args);


        }catch (Exception ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return inserted_id;
    }

    /**
     * Stores the order's own id in its order_modifying column in the main table, matched by id and
     * company. After this, unsynchronized and unsyncBeforeToday no longer count the row until
     * createNewOrder writes it again with modifying 0.
     */
    public long setModifying(OrdersHeaderController ordersHeader){
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(OrdersHeaderModel.getKeyOrderModifying(),ordersHeader.getOrderID());


        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String str_where = OrdersHeaderModel.getKeyOrderId()+" = ? AND "+OrdersHeaderModel.getKeyCompanyId()+" = ?";
            String[] where_args = { String.valueOf(ordersHeader.getOrderID()), ordersHeader.getOrderCompanyID()};

            inserted_id = dataBaseManager.update(OrdersHeaderModel.getTableOrdersHeader(), values, str_where, where_args);


        }catch (Exception ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return inserted_id;
    }

    /**
     * Writes the given value into order_modifying on every main-table row for all companies,
     * because the update has no where clause. For example, setModifying(0) clears the marker on
     * all orders at once.
     */
    public long setModifying(int modifying){
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(OrdersHeaderModel.getKeyOrderModifying(),modifying);

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // A null where clause and null arguments make the update apply to the whole table. The
            // return value is what DatabaseManager.update reports, or 0 on error.
            inserted_id = dataBaseManager.update(OrdersHeaderModel.getTableOrdersHeader(), values, null, null);


        }catch (Exception ex) {
            showingErrorMessage(ex.getMessage());
            new HandleTryCatchException(getActivity(),getActivity(),ex);
        }

        return inserted_id;
    }
}
