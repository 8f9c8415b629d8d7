/*
 * Stores and reads quotation headers in two SQLite tables: a main table of saved quotations and a
 * temporary table holding the quotation currently being built or edited. A header is assembled in
 * the temporary table by setCustomerToOrder, createNewOrderTemporary or
 * updateOrderHeaderTemporary, or by putOrderHeaderInTemporaryTable, which copies a saved row back
 * for editing. createNewOrder then saves it to the main table and records an effective visit. List
 * queries filter by the company and seller codes from deviceSettings, and as a side effect they
 * recompute the shared totals _OrderAmount, _OrderQty, _OrderAmountCredit and _OrderAmountCash.
 * Synchronization sets status 1 and a server reference on saved rows, while
 * deleteOrdersHeaderTemporary cascades its cleanup into details, products, customers and device
 * settings.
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
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits getActivity, getDbHandler, the shared column-name getters such as getKeyCompanyId and
 * getKeyOrderId, the inserted_id field and showingErrorMessage. No connection is held between
 * calls: each database method opens its own DatabaseManager on the inherited handler.
 */
public class QuotationsHeaderModel extends CommonModel {

    // Headers table
    private static final String
            TABLE_ORDERS_HEADER = "table_quotations_header",
            TABLE_ORDERS_HEADER_TEMPORARY = "table_quotations_header_temporary",
            KEY_ORDER_DATE = "order_date",
            KEY_ORDER_DATE_FINISH = "order_date_finish",
            KEY_ORDER_GROSS_AMOUNT = "order_gross_amount",
            KEY_ORDER_DISCOUNT_AMOUNT = "order_discount_amount",
            KEY_ORDER_DISCOUNT_PERCENT = "order_discount_percent",
            KEY_ORDER_TAX_AMOUNT = "order_tax_amount",
            KEY_ORDER_TAXED_AMOUNT = "order_taxed_amount",
            KEY_ORDER_TYPE = "order_type",
            KEY_ORDER_NOTE = "order_note",
            KEY_ORDER_ID_REFERENCE = "order_id_reference",
            KEY_ORDER_LONGITUDE = "order_longitude",
            KEY_ORDER_LATITUDE = "order_latitude",
            KEY_ORDER_MODIFYING = "order_modifying",
            KEY_ORDER_DETAILS_COUNT = "order_details_count";

    //* CREATE TABLE table_quotations_header
    private static final String CREATE_TABLE_ORDERS_HEADER =
            "CREATE TABLE " + getTableOrdersHeader() +
                    "(" + getKeyCompanyId() + " TEXT," +
                    getKeyCostCenterCode() + " TEXT," +
                    getKeyOrderId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCustomerCode() + " TEXT," +
                    getKeySellerCode() + " TEXT," +
                    getKeyOrderDate() + " DATE," +
                    getKeyOrderDateFinish() + " DATE," +
                    getKeyOrderGrossAmount() + " REAL," +
                    getKeyOrderDiscountAmount() + " REAL," +
                    getKeyOrderDiscountPercent() + " REAL," +
                    getKeyOrderTaxAmount() + " REAL," +
                    getKeyOrderTaxedAmount() + " REAL," +
                    getKeyOrderType() + " INTEGER," +
                    getKeyOrderNote() + " TEXT," +
                    getKeyStatus() + " INTEGER," +
                    getKeyOrderIdReference() + " INTEGER," +
                    getKeyOrderLongitude() + " REAL," +
                    getKeyOrderLatitude() + " REAL," +
                    getKeyOrderModifying() + " INTEGER," +
                    getKeyOrderDetailsCount() + " INTEGER DEFAULT 0)";

    //* CREATE TABLE table_quotations_header_temporary
    private static final String CREATE_TABLE_ORDERS_HEADER_TEMPORARY =
            "CREATE TABLE " + getTableOrdersHeaderTemporary() +
                    "(" + getKeyCompanyId() + " TEXT," +
                    getKeyCostCenterCode() + " TEXT," +
                    getKeyOrderId() + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCustomerCode() + " TEXT," +
                    getKeySellerCode() + " TEXT," +
                    getKeyOrderDate() + " DATE," +
                    getKeyOrderDateFinish() + " DATE," +
                    getKeyOrderGrossAmount() + " REAL," +
                    getKeyOrderDiscountAmount() + " REAL," +
                    getKeyOrderDiscountPercent() + " REAL," +
                    getKeyOrderTaxAmount() + " REAL," +
                    getKeyOrderTaxedAmount() + " REAL," +
                    getKeyOrderType() + " INTEGER," +
                    getKeyOrderNote() + " TEXT," +
                    getKeyStatus() + " INTEGER," +
                    getKeyOrderIdReference() + " INTEGER," +
                    getKeyOrderLongitude() + " REAL," +
                    getKeyOrderLatitude() + " REAL," +
                    getKeyOrderModifying() + " INTEGER," +
                    getKeyOrderDetailsCount() + " INTEGER)";

    // Other vars
    public double _OrderAmountCredit = 0, _OrderAmountCash = 0, _OrderAmount = 0;
    /**
     * _OrderQty and the three amount fields declared just above are running totals. Every list
     * query except getTopSales zeroes them and then adds to them for each row, so they describe
     * only the most recent list query. That includes the queries issued internally by
     * unsynchronized, unsyncBeforeToday and Synchronized.
     */
    public int _OrderQty = 0;
    /**
     * Supplies the company and seller codes used in the query filters and is passed on to the
     * other models created here. It is set once in the constructor and never replaced.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Sum of gross minus discount plus tax over the rows read by the last list query.
     */
    public double get_OrderAmount() {
        return _OrderAmount;
    }
    /**
     * Overwrites the running total; the next list query resets it to zero before summing.
     */
    public void set_OrderAmount(double _OrderAmount) {
        this._OrderAmount = _OrderAmount;
    }
    public static String getTableOrdersHeader() {
        return TABLE_ORDERS_HEADER;
    }
    public static String getTableOrdersHeaderTemporary() {
        return TABLE_ORDERS_HEADER_TEMPORARY;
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
    /**
     * Schema of the saved-quotations table. Its column order must stay in step with the temporary
     * table's, because putOrderHeaderInTemporaryTable copies rows between them with INSERT ...
     * SELECT *, which matches columns by position.
     */
    public static String getCreateTableOrdersHeader() {
        return CREATE_TABLE_ORDERS_HEADER;
    }
    /**
     * Same columns in the same order as the main table, except that order_details_count has no
     * DEFAULT here. A temporary row inserted without that column would therefore store NULL, but
     * every insert in this class supplies it.
     */
    public static String getCreateTableOrdersHeaderTemporary() {
        return CREATE_TABLE_ORDERS_HEADER_TEMPORARY;
    }
    /**
     * Sum of net amounts for rows whose order_type is 1 in the last list query.
     */
    public double get_OrderAmountCredit() {
        return _OrderAmountCredit;
    }
    /**
     * Sum of net amounts for rows with any order_type other than 1 in the last list query.
     */
    public double get_OrderAmountCash() {
        return _OrderAmountCash;
    }
    /**
     * Number of headers counted by the last list query, which equals the size of the list it
     * returned.
     */
    public int get_OrderQty() {
        return _OrderQty;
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
    public static String getKeyOrderDetailsCount() {
        return KEY_ORDER_DETAILS_COUNT;
    }

    /**
     * Builds a quoted SQL literal for the queries assembled as strings.
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any embedded
     * quote, so O'Neil becomes 'O''Neil'. String.valueOf turns a null argument into the
     * four-letter text null, so it is compared as the string 'null' rather than as SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Constructor */
    public QuotationsHeaderModel(Activity activity, DeviceSettingsController deviceSettings_) {
        // Passes the activity to CommonModel, which supplies the context and database handler used
        // by every method.
        super(activity);
        // Must be non-null: the queries and the helper models built here dereference it without a
        // check.
        deviceSettings = deviceSettings_;
    }

    /**
     * Insert order header */
    public long createNewOrder(OrdersHeaderController _header) {

        // When the quotation has no customer code, the temporary record kept by
        // CustomerCashQuotationModel is consulted. If its ncf_type is the string "3", both tax
        // fields are zeroed on the caller's own header object, so the caller sees the change too
        // and the saved totals carry no tax.
        if (_header.getOrderCustomerCode() == null || _header.getOrderCustomerCode().isEmpty()) {
            // getTemp returns the pending record or null; with null the tax values are left as
            // given.
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(getActivity());
            CustomerCash customerCash = customerCashModel.getTemp();
            if (customerCash != null) {
                // This check runs before the try block, so a null ncf_type makes equals throw
                // straight to the caller instead of being reported here.
                if (customerCash.getNcf_type().equals("3")) {
                    _header.setOrderTaxAmount(0);
                    _header.setOrderTaxedAmount(0);
                }
            }
        }
        // Writes the inherited inserted_id field rather than a local, so after the call the value
        // is also visible through that field.
        inserted_id = 0;
        ContentValues cv;

        cv = new ContentValues();

        // First quotation: continue the numbering from the stored sequence
        if (getCount() <= 0) {
            SequenceModel sequenceModel = new SequenceModel(getActivity());
            SequenceController sequenceController = sequenceModel.get();
            if (sequenceController != null) {
                // A stored sequence of 57 gives the first saved row id 58, and AUTOINCREMENT then
                // continues from 58 for later inserts. A missing sequence, or one of 0 or less,
                // leaves the id to SQLite.
                if (sequenceController.getOrder_id() > 0) {
                    cv.put(getKeyOrderId(), sequenceController.getOrder_id() + 1);
                }
            }
        }

        // Every column except order_id is copied from the header. The sequence branch above is the
        // only place order_id is set explicitly.
        cv.put(getKeyCompanyId(), _header.getOrderCompanyID());
        cv.put(getKeyCostCenterCode(), _header.getOrderCostCenterCode());
        cv.put(getKeyCustomerCode(), _header.getOrderCustomerCode());
        cv.put(getKeySellerCode(), _header.getOrderSellerCode());
        cv.put(getKeyOrderDate(), _header.getOrderDate());
        cv.put(getKeyOrderDateFinish(), _header.getOrderDateFinish());
        cv.put(getKeyOrderGrossAmount(), _header.getOrderGrossAmount());
        cv.put(getKeyOrderDiscountAmount(), _header.getOrderDiscountAmount());
        cv.put(getKeyOrderDiscountPercent(), _header.getOrderDiscountPercent());
        cv.put(getKeyOrderTaxAmount(), _header.getOrderTaxAmount());
        cv.put(getKeyOrderTaxedAmount(), _header.getOrderTaxedAmount());
        cv.put(getKeyOrderType(), _header.getOrderType());
        cv.put(getKeyOrderNote(), _header.getOrderNote());
        // Status, order_id_reference and order_modifying are forced to 0, so a newly saved or
        // re-saved quotation always starts unsynchronized and not under edit.
        // markOrdersAsSynchronized later sets status 1 and the reference.
        cv.put(getKeyStatus(), 0);
        cv.put(getKeyOrderIdReference(), 0);
        cv.put(getKeyOrderLatitude(), _header.getLatitude());
        cv.put(getKeyOrderLongitude(), _header.getLongitude());
        cv.put(getKeyOrderModifying(), 0);
        cv.put(getKeyOrderDetailsCount(), _header.getOrderDetailsCount());

        try {

            // A fresh DatabaseManager is opened per call on the inherited handler.
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // A positive order_modifying means the header is an edit of a saved quotation whose id
            // it carries (see setModifying), so that row is updated in place by company and id
            // instead of inserting a new one.
            if (_header.getOrderModifying() > 0) {
                String[] args = new String[]{_header.getOrderCompanyID(), String.valueOf(_header.getOrderModifying())};
                // Arguments are bound in the same order as the placeholders: company first, then
                // id.
                inserted_id = db.update(getTableOrdersHeader(), cv, getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ?", args);

                // The update's row count is replaced by the edited quotation's id, so both the
                // caller and the visit record receive that id even if the update matched no row.
                inserted_id = _header.getOrderModifying();
            } else {
                // On a new quotation the row id comes from the insert, either the sequence-based
                // id set above or one assigned by AUTOINCREMENT.
                inserted_id = db.insert(getTableOrdersHeader(), null, cv);
            }

            // A visit is recorded only for a positive id. The id is narrowed to int for
            // VisitModel, and the fixed label with the quotation module code tells the visit which
            // kind of document produced it.
            if (inserted_id > 0) {
                VisitModel visitModel = new VisitModel(getActivity(), getDeviceSettings());
                String quotation_name = "Cotización";
                visitModel.setEffectiveVisit(_header.getOrderCustomerCode(), (int) inserted_id, quotation_name,
                        Modules.getQuotation_module_code(), _header.getOrderDate(), _header.getOrderDateFinish());
            }
        } catch (Exception e) {
            // Errors are shown and logged but not rethrown. The caller then receives whatever
            // inserted_id held at that moment, which is already the row id if the failure happened
            // while recording the visit.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Insert order header temporary */
    public long createNewOrderTemporary(OrdersHeaderController _header) {
        // Unlike createNewOrder, this uses a local id and neither consults the sequence nor
        // records a visit.
        long inserted_id = 0;
        ContentValues cv;

        cv = new ContentValues();

        // The same column set as createNewOrder, with status, reference and modifying reset to 0
        // for the temporary row.
        cv.put(getKeyCompanyId(), _header.getOrderCompanyID());
        cv.put(getKeyCostCenterCode(), _header.getOrderCostCenterCode());
        cv.put(getKeyCustomerCode(), _header.getOrderCustomerCode());
        cv.put(getKeySellerCode(), _header.getOrderSellerCode());
        cv.put(getKeyOrderDate(), _header.getOrderDate());
        cv.put(getKeyOrderDateFinish(), _header.getOrderDateFinish());
        cv.put(getKeyOrderGrossAmount(), _header.getOrderGrossAmount());
        cv.put(getKeyOrderDiscountAmount(), _header.getOrderDiscountAmount());
        cv.put(getKeyOrderDiscountPercent(), _header.getOrderDiscountPercent());
        cv.put(getKeyOrderTaxAmount(), _header.getOrderTaxAmount());
        cv.put(getKeyOrderTaxedAmount(), _header.getOrderTaxedAmount());
        cv.put(getKeyOrderType(), _header.getOrderType());
        cv.put(getKeyOrderNote(), _header.getOrderNote());
        cv.put(getKeyStatus(), 0);
        cv.put(getKeyOrderIdReference(), 0);
        cv.put(getKeyOrderLatitude(), _header.getLatitude());
        cv.put(getKeyOrderLongitude(), _header.getLongitude());
        cv.put(getKeyOrderModifying(), 0);
        cv.put(getKeyOrderDetailsCount(), _header.getOrderDetailsCount());

        try {

            // Each call opens its own DatabaseManager.
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // Upsert: it first tries to update the temporary row matching the header's id and
            // company, with the arguments bound id first, then company, as the where clause orders
            // them.
            String[] args = new String[]{String.valueOf(_header.getOrderID()), _header.getOrderCompanyID()};
            inserted_id = db.update(getTableOrdersHeaderTemporary(), cv, getKeyOrderId() + " = ? AND " + getKeyCompanyId() + " = ?", args);

            // When no row matched, for example because the header's id does not exist in the
            // temporary table, it falls through to an insert. order_id is not in the values, so
            // SQLite assigns a new id that may differ from the header's. The result is therefore
            // either an update count, usually 1, or a new row id.
            if (inserted_id == 0) {
                inserted_id = db.insert(getTableOrdersHeaderTemporary(), null, cv);
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Get order header */
    public OrdersHeaderController getOrderHeader(int _order_id) {

        // A new controller is returned even when no row matches or the query fails, so callers get
        // an object with default field values rather than null.
        OrdersHeaderController _order = new OrdersHeaderController();

        try {

            // Company codes are compared with TRIM on both sides, so stored or configured codes
            // with stray spaces still match. The int id is concatenated directly into the SQL.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeader() + " " +
                    "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ") " +
                    " AND " + getKeyOrderId() + " = " + _order_id + ";";

            // Each read opens its own DatabaseManager.
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);

            // Only the first row is read. Since order_id is the primary key, company plus id
            // identifies at most one row.
            if (cursor != null && cursor.moveToFirst()) {

                // Columns are read by name through the cursor helpers, so the SELECT * column
                // order does not matter here.
                _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Failures are reported and logged, and whatever fields were already filled are
            // returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _order;
    }

    /**
     * Get order header temporary */
    public OrdersHeaderController getOrderHeaderTemporary() {

        // As with getOrderHeader, a controller is always returned, left at its default values when
        // the table holds no row for this company.
        OrdersHeaderController _order = new OrdersHeaderController();

        try {

            // There is no id filter: the temporary table is treated as holding the single
            // quotation in progress for this company, and only the first returned row is read.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemporary() + " " +
                    "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + "); ";

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // The query text is executed as built, with the company code quoted by sqlLiteral.
            Cursor cursor = db.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {

                _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _order;
    }

    /**
     * Exists order temporary */
    public int existsOrderTemporary() {

        // The result is the number of temporary rows for this company, not a strict flag. It is 0
        // when there are none or on error, so callers comparing with > 0 get a yes or no answer.
        int exists = 0;

        try {

            // Uses the same company filter as getOrderHeaderTemporary, so the two agree on which
            // rows count.
            String SQLQuery = "SELECT * FROM " + getTableOrdersHeaderTemporary() + " " +
                    "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + "); ";

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {

                // getCount is read only after moveToFirst succeeds, so an empty result leaves the
                // value at 0.
                exists = cursor.getCount();
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return exists;
    }

    /**
     * Get all order header by status */
    public ArrayList<OrdersHeaderController> getAllOrdersHeader(String statusArgs, boolean only_today) {

        // An empty list is returned when nothing matches or the query fails.
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();
        OrdersHeaderController _order;

        try {

            // Selects h.* plus customer and seller-name columns. The LEFT JOIN keeps quotations
            // whose customer code has no customer row, with null customer fields, while the INNER
            // JOIN drops headers whose seller is not in the sellers table. Both joins match on
            // company and code, and the WHERE limits rows to this device's company and seller.
            String SQLQuery = "SELECT h." + "*," +
                    "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " +
                    SellersModel.getKeySellerName() + ", " +
                    CustomersModel.getKeyCustomerEmail() + " " +
                    "FROM " + getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() +
                    " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +
                    " INNER JOIN " + SellersModel.getTableSellers() +
                    " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +
                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // statusArgs is appended verbatim after the WHERE conditions, so it must start with
            // its own connector, as in " AND h.status = 0" the way unsynchronized builds it. A
            // null or empty value adds nothing.
            if (!ADGString.emptyOrNull(statusArgs)) {
                SQLQuery = SQLQuery + statusArgs;
            }

            // Compares only the date part of order_date with DateTime.getDate() as a quoted
            // string, so both must use the same date format for any row to match.
            if (only_today) {
                SQLQuery = SQLQuery + " AND date(h." + getKeyOrderDate() + ") = '" + DateTime.getDate() + "'";
            }

            // The database is opened only after the full SQL text has been built.
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);
            // Totals are reset after the query runs but before rows are read, so a failure in
            // building or running the query leaves the previous totals in place.
            _OrderAmount = 0;
            _OrderQty = 0;
            _OrderAmountCredit = 0;
            _OrderAmountCash = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // A new controller is created for each row, so list entries never share state.
                    _order = new OrdersHeaderController();

                    _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    // Customer fields come from the joined customer row and are empty or
                    // null-valued when the LEFT JOIN found no customer.
                    _order.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    _order.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    _order.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    _order.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                    _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                    _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                    _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                    _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                    _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                    _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                    _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                    _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                    _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                    _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                    _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                    _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    _order.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));

                    // Net amount is gross minus discount plus the tax amount, not the taxed
                    // amount. For example, gross 100, discount 10 and tax 16.2 give 106.2.
                    _order.setOrderAmount(_order.getOrderGrossAmount() - _order.getOrderDiscountAmount() + _order.getOrderTaxAmount());
                    _OrderAmount += _order.getOrderAmount();
                    _OrderQty++;

                    // order_type 1 adds to the credit total and every other value to the cash
                    // total, so the two together add up to _OrderAmount.
                    if (_order.getOrderType() == 1) {
                        _OrderAmountCredit += _order.getOrderAmount();
                    } else {
                        _OrderAmountCash += _order.getOrderAmount();
                    }

                    OrdersHeader.add(_order);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return OrdersHeader;
    }

    /**
     * Same joins, filters and row mapping as getAllOrdersHeader, but ordered by gross amount
     * (before discount and tax) descending and capped at limit rows. It also resets and refills
     * the shared totals, which then cover only the returned rows; in SQLite a negative limit means
     * no cap.
     */
    public ArrayList<OrdersHeaderController> getTopOrders(String statusArgs, int limit) {

        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();
        OrdersHeaderController _order;

        try {

            String SQLQuery = "SELECT h." + "*," +
                    "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " +
                    SellersModel.getKeySellerName() + ", " +
                    CustomersModel.getKeyCustomerEmail() + " " +
                    "FROM " + getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() +
                    " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +
                    " INNER JOIN " + SellersModel.getTableSellers() +
                    " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +
                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // statusArgs follows the same convention as in getAllOrdersHeader: raw SQL beginning
            // with its own AND.
            if (!ADGString.emptyOrNull(statusArgs)) {
                SQLQuery = SQLQuery + statusArgs;
            }

            // limit is concatenated as an int, so a limit of 5 produces LIMIT 5, and the sort key
            // is the stored gross amount.
            SQLQuery = SQLQuery + " ORDER BY " + getKeyOrderGrossAmount() + " DESC LIMIT " + limit + ";";

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);
            // Reset after the query runs, as in the other list queries.
            _OrderAmount = 0;
            _OrderQty = 0;
            _OrderAmountCredit = 0;
            _OrderAmountCash = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    _order = new OrdersHeaderController();

                    // The mapping repeats getAllOrdersHeader field for field, so a new column must
                    // be added in every copy.
                    _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    _order.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    _order.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    _order.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    _order.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                    _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                    _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                    _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                    _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                    _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                    _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                    _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                    _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                    _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                    _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                    _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                    _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    _order.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));

                    // The same net formula as the other lists: gross minus discount plus tax.
                    _order.setOrderAmount(_order.getOrderGrossAmount() - _order.getOrderDiscountAmount() + _order.getOrderTaxAmount());
                    _OrderAmount += _order.getOrderAmount();
                    _OrderQty++;

                    if (_order.getOrderType() == 1) {
                        _OrderAmountCredit += _order.getOrderAmount();
                    } else {
                        _OrderAmountCash += _order.getOrderAmount();
                    }

                    OrdersHeader.add(_order);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return OrdersHeader;
    }

    /**
     * Ranks customers by the summed net amount of their quotations for this company and seller.
     * Each group yields a count, the sum of gross minus discount plus tax, and the customer's name
     * and code, so two quotations of 100 and 50 net for one customer give quantity 2 and amount
     * 150. The shared totals are not touched.
     */
    public ArrayList<TopSale> getTopSales(String statusArgs, int limit) {
        ArrayList<TopSale> topSales = new ArrayList<>();
        TopSale topSale;

        try {

            // There is no sellers join here, so unlike the list queries, a seller missing from the
            // sellers table does not exclude rows. The LEFT JOIN leaves customer_name null for
            // codes without a customer row.
            String SQLQuery = "SELECT count(*) as quantity, c.customer_name, h.company_id, h.customer_code, " +
                    "SUM(h." + getKeyOrderGrossAmount() + " - h." + getKeyOrderDiscountAmount() + " + h." + getKeyOrderTaxAmount() + ") as amount " +
                    "FROM " + getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() +
                    " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +
                    "WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // The same raw-SQL convention for statusArgs, added before GROUP BY so it filters
            // individual quotations.
            if (!ADGString.emptyOrNull(statusArgs)) {
                SQLQuery = SQLQuery + statusArgs;
            }

            // Grouping includes customer_code, so customers sharing a name stay separate, and
            // quotations with no matching customer still group by their own code.
            SQLQuery = SQLQuery + " GROUP BY c. customer_name, h.company_id, h.customer_code ORDER BY amount DESC LIMIT " + limit + ";";

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    topSale = new TopSale();

                    // Aliased aggregate columns are read by their alias names from the SELECT.
                    topSale.setQuantity(ADGCursorGetInt.getIntByColumnName(cursor, "quantity"));
                    topSale.setAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, "amount"));
                    topSale.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    topSale.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    topSale.setCustomer_name(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));

                    topSales.add(topSale);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return topSales;
    }

    /**
     * Get all order header by range date */
    public ArrayList<OrdersHeaderController> getAllOrdersHeader(String from_date, String to_date) {

        // An empty list is returned when nothing matches or an exception occurs.
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();
        OrdersHeaderController _order;

        try {

            // The same joins and company and seller filters as the status-based overload.
            String SQLQuery = "SELECT h." + "*," +
                    "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " +
                    SellersModel.getKeySellerName() + ", " +
                    CustomersModel.getKeyCustomerEmail() + " " +
                    "FROM " + getTableOrdersHeader() + " h " +
                    " LEFT JOIN " + CustomersModel.getTableCustomers() +
                    " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +
                    " INNER JOIN " + SellersModel.getTableSellers() +
                    " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +
                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")";

            // Both bounds must be non-empty for any date filter; if either is empty, all dates are
            // returned. The bounds are inclusive and compared with date(order_date), so equal
            // bounds return that single day. A null bound throws inside the try, which is caught,
            // and an empty list results.
            if (!from_date.isEmpty() && !to_date.isEmpty()) {
                SQLQuery = SQLQuery + " AND date(h." + getKeyOrderDate() + ") >= " + sqlLiteral(from_date) +
                        " AND date(h." + getKeyOrderDate() + ") <= " + sqlLiteral(to_date);
            }

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);
            // This overload has no status filter, so the totals include synchronized and
            // unsynchronized quotations alike.
            _OrderAmount = 0;
            _OrderQty = 0;
            _OrderAmountCredit = 0;
            _OrderAmountCash = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    _order = new OrdersHeaderController();

                    _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    _order.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    _order.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    _order.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    _order.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                    _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                    _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                    _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                    _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                    _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                    _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                    _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                    _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                    _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                    _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                    _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                    _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    _order.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));

                    // The net amount is computed the same way as in the other lists, so totals
                    // from different queries are comparable.
                    _order.setOrderAmount(_order.getOrderGrossAmount() - _order.getOrderDiscountAmount() + _order.getOrderTaxAmount());
                    _OrderAmount += _order.getOrderAmount();
                    _OrderQty++;

                    if (_order.getOrderType() == 1) {
                        _OrderAmountCredit += _order.getOrderAmount();
                    } else {
                        _OrderAmountCash += _order.getOrderAmount();
                    }

                    OrdersHeader.add(_order);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return OrdersHeader;
    }

    /**
     * Get order header by status and order by date */
    public ArrayList<OrdersHeaderController> getCustomerOrdersByDateDesc(String statusArgs, boolean only_today, String customer_code) {

        // The list is returned empty when the customer has no quotations or the query fails.
        ArrayList<OrdersHeaderController> OrdersHeader = new ArrayList<>();
        OrdersHeaderController _order;

        try {

            // Customers are joined with an INNER JOIN here, so quotations whose customer code has
            // no customer row are omitted. customer_code is also trimmed and compared with the
            // given code.
            String SQLQuery = "SELECT h." + "*," +
                    "c. " + CustomersModel.getKeyCustomerName() + ", " +
                    CustomersModel.getKeyCustomerAddress() + ", " +
                    CustomersModel.getKeyCustomerRnc() + ", " +
                    CustomersModel.getKeyCustomerPhone() + ", " +
                    SellersModel.getKeySellerName() + ", " +
                    CustomersModel.getKeyCustomerEmail() + " " +
                    "FROM " + getTableOrdersHeader() + " h " +
                    " INNER JOIN " + CustomersModel.getTableCustomers() +
                    " c ON(h." + getKeyCompanyId() + " = c." + getKeyCompanyId() +
                    " AND h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " ) " +
                    " INNER JOIN " + SellersModel.getTableSellers() +
                    " s ON(h." + getKeyCompanyId() + " = s." + getKeyCompanyId() +
                    " AND h." + getKeySellerCode() + " =  s." + getKeySellerCode() + ")" +
                    " WHERE TRIM(h." + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND TRIM(h." + getKeySellerCode() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + ")" +
                    " AND TRIM(h." + getKeyCustomerCode() + ") = TRIM(" + sqlLiteral(customer_code) + ")";

            // Status conditions are appended before the date and ORDER BY clauses so the SQL stays
            // valid.
            if (!ADGString.emptyOrNull(statusArgs)) {
                SQLQuery = SQLQuery + statusArgs;
            }

            if (only_today) {
                SQLQuery = SQLQuery + " AND date(h." + getKeyOrderDate() + ") = '" + DateTime.getDate() + "'";
            }

            // Sorts by order_date as stored text, newest first, which is chronological only when
            // the stored format sorts like a date.
            SQLQuery += " ORDER BY " + getKeyOrderDate() + " desc";

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.rawQuery(SQLQuery);
            // After this call the shared totals describe this one customer's quotations only.
            _OrderAmount = 0;
            _OrderQty = 0;
            _OrderAmountCredit = 0;
            _OrderAmountCash = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    _order = new OrdersHeaderController();

                    // The mapping matches the other list queries, including the customer email
                    // read from the joined row.
                    _order.setOrderCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    _order.setOrderCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    _order.setOrderID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    _order.setOrderCustomerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    _order.setOrderCustomerName(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerName()));
                    _order.setOrderCustomerAddress(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerAddress()));
                    _order.setOrderCustomerRNC(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerRnc()));
                    _order.setOrderCustomerPhone(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerPhone()));
                    _order.setOrderSellerCode(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    _order.setOrderDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDate()));
                    _order.setOrderDateFinish(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderDateFinish()));
                    _order.setOrderGrossAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderGrossAmount()));
                    _order.setOrderDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountAmount()));
                    _order.setOrderDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderDiscountPercent()));
                    _order.setOrderTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxAmount()));
                    _order.setOrderTaxedAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderTaxedAmount()));
                    _order.setOrderType(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderType()));
                    _order.setOrderNote(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderNote()));
                    _order.setOrderStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    _order.setOrderIDReference(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderIdReference()));
                    _order.setLatitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLatitude()));
                    _order.setLongitude(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderLongitude()));
                    _order.setOrderModifying(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderModifying()));
                    _order.setCustomerEmail(ADGCursorGetString.getStringByColumnName(cursor, CustomersModel.getKeyCustomerEmail()));
                    _order.setOrderDetailsCount(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderDetailsCount()));

                    _order.setOrderAmount(_order.getOrderGrossAmount() - _order.getOrderDiscountAmount() + _order.getOrderTaxAmount());
                    _OrderAmount += _order.getOrderAmount();
                    _OrderQty++;

                    if (_order.getOrderType() == 1) {
                        _OrderAmountCredit += _order.getOrderAmount();
                    } else {
                        _OrderAmountCash += _order.getOrderAmount();
                    }

                    OrdersHeader.add(_order);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return OrdersHeader;
    }

    /**
     * Counts this seller's quotations for one company whose order_date_finish begins with dateDay
     * and whose customer's day_id equals selectedDate, optionally narrowed to one customer and to
     * a set of route codes. The customer join matches on customer_code alone, without company, so
     * a code present under several companies counts once for each matching customer row.
     */
    public long getCountByDate(String dateDay, EffectivenessController schedule, String selectedDate, ArrayList<String> customersRouteCode) {
        long count = 0;

        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // Comparisons here use exact equality without TRIM, unlike the other queries, and
            // dateDay is turned into a prefix pattern by appending % before quoting.
            String SQLQuery = "select count(*) from " + getTableOrdersHeader() + " o" +
                    " inner join table_customers c on o." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() +
                    " where o." + getKeySellerCode() + " = " + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + " and o." + getKeyCompanyId() + " = "
                    + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + " and o." + getKeyOrderDateFinish() + " like " + sqlLiteral(dateDay + "%") + " and c.day_id = "
                    + sqlLiteral(selectedDate);

            // A non-null schedule restricts the count to that schedule's customer.
            if (schedule != null) {
                SQLQuery += " and o." + getKeyCustomerCode() + " = " + sqlLiteral(schedule.getCustomer_code());
            }

            // A null or empty list adds no route filter; otherwise getCodesString supplies the
            // list placed after IN.
            if (customersRouteCode != null && customersRouteCode.size() > 0) {
                SQLQuery += " and c.route_code in " + getCodesString(customersRouteCode);
            }

            Cursor cursor = db.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst()) {
                // count(*) always returns one row, so the first column holds the count, and it
                // stays 0 only when an error occurs.
                count = cursor.getLong(0);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return count;
    }

    /**
     * Get count orders */
    public long getCount() {
        // Counts every row of the main table across all companies and sellers by reading the size
        // of a cursor over the whole table. createNewOrder depends on this to detect an empty
        // table.
        long count = 0;

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = db.query(getTableOrdersHeader(), null, null, null);

            // An empty table leaves the count at 0 because moveToFirst fails.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return count;
    }

    /**
     * Deletes order header temporary */
    public long deleteOrdersHeaderTemporary() {

        // Stays 0 on error, which also skips the cleanup below.
        long _rec_deleted = 0;

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // A null where clause deletes every temporary row regardless of company; the result is
            // the number of rows removed.
            _rec_deleted = db.delete(getTableOrdersHeaderTemporary(), null, null);

            // Cleanup runs only when some header was removed, so calling this on an empty table
            // leaves details, products, customers and device settings untouched.
            if (_rec_deleted > 0) {
                DetailsOfTheQuotationsModel detailsModel = new DetailsOfTheQuotationsModel(getActivity(), deviceSettings);

                // Products are released from the quotation only when temporary detail rows were
                // actually deleted, while customers and the device-settings value are reset
                // whenever a header was removed.
                if (detailsModel.deleteDetailsOfTheOrdersTemporary() > 0) {
                    ProductsModel productsModel = new ProductsModel(getActivity(), deviceSettings);
                    productsModel.removeAllProductFromQuotation();
                }

                CustomersModel customerModel = new CustomersModel(getActivity(), deviceSettings);
                customerModel.removeAllCustomerFromQuotations();

                // Updating device_settings table
                DeviceSettingsModel deviceSettingsModel = new DeviceSettingsModel(getActivity());
                // Passes 0 to updateUpdatingDeviceSettings once the in-progress quotation has been
                // discarded.
                deviceSettingsModel.updateUpdatingDeviceSettings(0);
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _rec_deleted;
    }

    /**
     * Deletes one saved quotation header only if it belongs to this device's company and seller,
     * matching exactly without TRIM. It returns 0 when nothing matched or on error, and detail
     * rows are not touched here.
     */
    public long deleteOrdersHeader(int _OrderID) {
        long _rec_deleted = 0;

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            String whereArgs = getKeyCompanyId() + " = ? AND " + getKeySellerCode() + " = ? AND " + getKeyOrderId() + " = ?";
            // Arguments follow the placeholder order: company, seller, then id.
            String[] args = new String[]{deviceSettings.getDeviceSettingCompanyCode(), deviceSettings.getDeviceSettingSellerCode(), String.valueOf(_OrderID)};

            _rec_deleted += db.delete(getTableOrdersHeader(), whereArgs, args);

        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _rec_deleted;
    }

    /**
     * Create a quotation to a customer */
    public long setCustomerToOrder(String _customer_code, double[] _locations) {
        // Uses the inherited inserted_id field, as createNewOrder does.
        inserted_id = 0;
        ContentValues cv;

        try {
            // Settings row 1 supplies the default order type. If getSettings returns null, the
            // dereference below throws, the exception is caught, and 0 is returned without
            // inserting.
            SettingsController settings = new SettingsModel(getActivity(), deviceSettings).getSettings(1);

            cv = new ContentValues();

            // Company, cost center and seller come from the device settings, not from any existing
            // header.
            cv.put(getKeyCompanyId(), deviceSettings.getDeviceSettingCompanyCode());
            cv.put(getKeyCostCenterCode(), deviceSettings.getDeviceSettingCostCenterCode());
            cv.put(getKeyCustomerCode(), _customer_code);
            cv.put(getKeySellerCode(), deviceSettings.getDeviceSettingSellerCode());
            // Start and finish dates are both set to the current time. The totals start at zero
            // and are filled in later, for example by updateOrderHeaderTemporary.
            cv.put(getKeyOrderDate(), DateTime.getDateTime24());
            cv.put(getKeyOrderDateFinish(), DateTime.getDateTime24());
            cv.put(getKeyOrderType(), settings.getDefaultOrderType());
            cv.put(getKeyOrderGrossAmount(), 0);
            cv.put(getKeyOrderDiscountPercent(), 0);
            cv.put(getKeyOrderDiscountAmount(), 0);
            cv.put(getKeyOrderTaxAmount(), 0);
            cv.put(getKeyOrderTaxedAmount(), 0);
            cv.put(getKeyStatus(), 0);
            cv.put(getKeyOrderIdReference(), 0);
            // _locations must have at least two elements: index 0 is stored as latitude and index
            // 1 as longitude. A shorter array throws, and the insert is skipped.
            cv.put(getKeyOrderLatitude(), _locations[0]);
            cv.put(getKeyOrderLongitude(), _locations[1]);
            cv.put(getKeyOrderModifying(), 0);
            cv.put(getKeyOrderDetailsCount(), 0);

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            // Always inserts and never clears, so any existing temporary row stays, and
            // getOrderHeaderTemporary will read whichever row comes first.
            inserted_id = db.insert(getTableOrdersHeaderTemporary(), null, cv);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Set quotation header
     * @param _header Quotation header data to be set.
     * @return Row id of the inserted temporary header.
     */
    public long setCustomerToOrder(OrdersHeaderController _header) {
        // Writes the inherited inserted_id field; it is 0 if building the values or the insert
        // fails.
        inserted_id = 0;
        ContentValues cv;

        try {
            cv = new ContentValues();

            // Copies every column from the header, including status, reference and modifying, but
            // not order_id, so SQLite assigns a fresh id in the temporary table.
            cv.put(getKeyCompanyId(), _header.getOrderCompanyID());
            cv.put(getKeyCostCenterCode(), _header.getOrderCostCenterCode());
            cv.put(getKeyCustomerCode(), _header.getOrderCustomerCode());
            cv.put(getKeySellerCode(), _header.getOrderSellerCode());
            cv.put(getKeyOrderDate(), _header.getOrderDate());
            cv.put(getKeyOrderDateFinish(), _header.getOrderDateFinish());
            cv.put(getKeyOrderType(), _header.getOrderType());
            cv.put(getKeyOrderGrossAmount(), _header.getOrderGrossAmount());
            cv.put(getKeyOrderDiscountPercent(), _header.getOrderDiscountPercent());
            cv.put(getKeyOrderDiscountAmount(), _header.getOrderDiscountAmount());
            cv.put(getKeyOrderTaxAmount(), _header.getOrderTaxAmount());
            cv.put(getKeyOrderTaxedAmount(), _header.getOrderTaxedAmount());
            cv.put(getKeyStatus(), _header.getOrderStatus());
            cv.put(getKeyOrderIdReference(), _header.getOrderIDReference());
            cv.put(getKeyOrderLatitude(), _header.getLatitude());
            cv.put(getKeyOrderLongitude(), _header.getLongitude());
            cv.put(getKeyOrderModifying(), _header.getOrderModifying());
            cv.put(getKeyOrderDetailsCount(), _header.getOrderDetailsCount());

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = db.insert(getTableOrdersHeaderTemporary(), null, cv);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Move the header to the temporal table */
    public int putOrderHeaderInTemporaryTable(int _OrderID) {
        try {

            // The delete empties the temporary table for every company before the copy, so at most
            // one row is present afterwards.
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            // First delete all the records
            db.execSQL("DELETE FROM " + getTableOrdersHeaderTemporary());

            // Copy the necessary record into temporary table
            String SQLQuery = "INSERT INTO " + getTableOrdersHeaderTemporary() + " " +
                    "SELECT * FROM " + getTableOrdersHeader() + " " +
                    "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + ")" +
                    " AND " + getKeyOrderId() + " = " + _OrderID;
            // INSERT ... SELECT * copies columns by position, including order_id, so the temporary
            // row keeps the saved quotation's id. This depends on both CREATE statements listing
            // the same columns in the same order.
            db.execSQL(SQLQuery);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Returns 1 when the quotation was found and copied, and 0 when no saved row matched this
        // company and id or the copy failed.
        return existsOrderTemporary();
    }

    /**
     * Updates the given orders to synchronized.
     * @param _orders Quotations to be marked.
     * @return Rows updated for the last quotation in the list, 0 if none.
     */
    public long markOrdersAsSynchronized(JSONArray _orders) {

        ContentValues cv;
        // A local count, separate from the inherited inserted_id field.
        long inserted_id = 0;

        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // Each object must carry the keys named by getKeyOrderIdReference, getKeyCompanyId and
            // getKeyOrderId. A missing key raises JSONException, which stops the loop, so earlier
            // items stay updated and later ones are not.
            for (int i = 0; i < _orders.length(); i++) {
                JSONObject _order = (JSONObject) _orders.get(i);
                cv = new ContentValues();
                // The reference is read as a string and stored as given; the column's INTEGER
                // affinity lets SQLite store numeric text as a number.
                cv.put(getKeyOrderIdReference(), _order.getString(getKeyOrderIdReference()));
                cv.put(getKeyStatus(), 1);

                String whereArgs = getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ?";
                String[] args = new String[]{_order.getString(getKeyCompanyId()), _order.getString(getKeyOrderId())};

                // Only JSONException is caught in this method, so any other exception from the
                // database propagates to the caller.
                inserted_id = db.update(getTableOrdersHeader(), cv, whereArgs, args);
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Checks for unsynchronized quotations.
     * @return True if there's any, otherwise false.
     */
    public boolean unsynchronized() {
        // Builds the full list just to test its size. As a side effect, the shared totals are
        // reset to cover unsynchronized quotations that are not under edit, and the seller join
        // and filter still apply.
        ArrayList<OrdersHeaderController> ordersHeader = getAllOrdersHeader(
                " AND h." + getKeyStatus() + " = 0 AND h." + getKeyOrderModifying() + " = 0", false);

        return ordersHeader.size() > 0;
    }

    /**
     * Checks for unsynchronized quotations before today.
     * @return True if there's any, otherwise false.
     */
    public boolean unsyncBeforeToday() {
        // order_date is compared as text with today's bare date, so a timestamp from today sorts
        // after it and is excluded while earlier days are included, provided the stored format
        // begins with the date.
        ArrayList<OrdersHeaderController> ordersHeader = getAllOrdersHeader(
                " AND h." + getKeyStatus() + " = 0 AND h." + getKeyOrderModifying() + " = 0 AND h." + getKeyOrderDate() + " < '" + DateTime.getDate() + "'",
                false);

        return ordersHeader.size() > 0;
    }

    /**
     * Checks for synchronized quotations.
     * @return True if there's any, otherwise false.
     */
    public boolean Synchronized() {
        // Checks status 1 regardless of order_modifying, unlike the two checks above, and likewise
        // replaces the shared totals.
        ArrayList<OrdersHeaderController> ordersHeader = getAllOrdersHeader(" AND h." + getKeyStatus() + " = 1", false);

        return ordersHeader.size() > 0;
    }

    /**
     * Clears all quotations.
     * @return Result of clearing the order details.
     */
    public long clearAllOrders() {
        // Holds the header count until it is overwritten by the details result.
        long _rec_deleted = 0;

        try {
            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            // Delete all records from table table_quotations_header
            _rec_deleted = db.delete(getTableOrdersHeader(), null, null);

            // The temporary table is emptied too and its count discarded. Unlike
            // deleteOrdersHeaderTemporary, no products, customers or device settings are reset
            // here.
            db.delete(getTableOrdersHeaderTemporary(), null, null);

            DetailsOfTheOrdersModel detailModel = new DetailsOfTheOrdersModel(getActivity(), deviceSettings);
            // If clearing the details throws, the header count from the first delete is returned
            // instead, with headers already removed.
            _rec_deleted = detailModel.clear();
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return _rec_deleted;
    }

    /**
     * Updates the order header temporary */
    public long updateOrderHeaderTemporary(OrdersHeaderController _order, OrdersHeaderController _orderTemporary) {
        // Refreshes a temporary header in place from _order, locating it by _orderTemporary's id
        // and company. The row keeps its id, while the company written comes from _order.
        long inserted_id = 0;
        ContentValues cv;

        cv = new ContentValues();

        cv.put(getKeyCompanyId(), _order.getOrderCompanyID());
        cv.put(getKeyCostCenterCode(), _order.getOrderCostCenterCode());
        cv.put(getKeyCustomerCode(), _order.getOrderCustomerCode());
        cv.put(getKeySellerCode(), _order.getOrderSellerCode());
        // Both dates are reset to now on every update, so order_date reflects the last change
        // rather than when the quotation was started.
        cv.put(getKeyOrderDate(), DateTime.getDateTime24());
        cv.put(getKeyOrderDateFinish(), DateTime.getDateTime24());
        cv.put(getKeyOrderGrossAmount(), _order.getOrderGrossAmount());
        cv.put(getKeyOrderDiscountAmount(), _order.getOrderDiscountAmount());
        cv.put(getKeyOrderDiscountPercent(), _order.getOrderDiscountPercent());
        cv.put(getKeyOrderTaxAmount(), _order.getOrderTaxAmount());
        cv.put(getKeyOrderTaxedAmount(), _order.getOrderTaxedAmount());
        cv.put(getKeyOrderType(), _order.getOrderType());
        // Status, note, reference, location and order_modifying are not written, so they keep
        // their stored values.
        cv.put(getKeyOrderDetailsCount(), _order.getOrderDetailsCount());

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            String whereArgs = getKeyOrderId() + " = ? AND " + getKeyCompanyId() + " = ?";
            String[] args = new String[]{String.valueOf(_orderTemporary.getOrderID()), _orderTemporary.getOrderCompanyID()};
            // Returns the number of rows updated, which is 0 when the temporary row is gone; there
            // is no insert fallback, unlike createNewOrderTemporary.
            inserted_id = db.update(getTableOrdersHeaderTemporary(), cv, whereArgs, args);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Sets modifying on specific header. */
    public long setModifying(OrdersHeaderController _order) {
        long inserted_id = 0;
        ContentValues cv;

        cv = new ContentValues();

        // order_modifying is set to the row's own id. When a header carrying that value reaches
        // createNewOrder, the row is updated instead of a new one being inserted, and the
        // unsynchronized checks skip rows with a nonzero value.
        cv.put(getKeyOrderModifying(), _order.getOrderID());

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());

            String whereArgs = getKeyOrderId() + " = ? AND " + getKeyCompanyId() + " = ?";
            String[] args = new String[]{String.valueOf(_order.getOrderID()), _order.getOrderCompanyID()};
            // Matched by id and company exactly, returning 1 if the row exists and 0 otherwise.
            inserted_id = db.update(getTableOrdersHeader(), cv, whereArgs, args);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Sets modifying on all headers. */
    public long setModifying(int _value) {
        long inserted_id = 0;
        ContentValues cv;

        cv = new ContentValues();

        // Applied to every row in every company; passing 0 clears all edit markers, and the return
        // is the number of rows changed.
        cv.put(getKeyOrderModifying(), _value);

        try {

            DatabaseManager db = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = db.update(getTableOrdersHeader(), cv, null, null);
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }
}
