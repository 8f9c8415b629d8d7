/*
 * Stores order line items in SQLite using two tables with identical columns. The temporary table
 * holds the lines being edited: add upserts them, remove deletes them, setDetailsItbis reprices
 * them, and setOrderItemID stamps them with an order id. saveOrderItemInFinalTable then copies
 * them into the saved table, and putInTemporary copies a saved order back for editing. Readers
 * rebuild DetailsOfTheOrderController objects from each row, often with a running amount total,
 * while aggregate queries serve distribution, drop-size, objective and distinct-product reports
 * filtered by the device settings. Most database methods open their own DatabaseManager, report
 * exceptions through showingErrorMessage and HandleTryCatchException, and fall back to the value
 * prepared before the query. The setOrderItemID, saveOrderItemInFinalTable and putInTemporary
 * methods share the inherited inserted_id field.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.OrdersHeaderController;
import com.pelranix.sdmv2.controllers.UsersWarehousesController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.updates.objectives.distribution.Distribution;
import com.pelranix.sdmv2.updates.objectives.distribution.ParentExpListDistribution;
import com.pelranix.sdmv2.updates.objectives.drop_size.DropSize;
import com.pelranix.sdmv2.updates.objectives.drop_size.DropSizeChild;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveDetail;
import com.pelranix.sdmv2.updates.objectives.seller_objective.ObjectiveHeader;
import com.pelranix.sdmv2.updates.order_cash.CustomerCash;
import com.pelranix.sdmv2.updates.order_cash.CustomerCashModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

public class DetailsOfTheOrdersModel extends CommonModel {

    /**
     * The temporary table holds the working lines and the other holds saved lines. The two tables
     * are moved between with INSERT ... SELECT *, so their column layouts must stay in step.
     */
    private static final String TABLE_ORDERS_DETAILS = "table_orders_details";
    private static final String TABLE_ORDERS_DETAILS_TEMPORARY = "table_orders_details_temporary";
    /**
     * These column names belong only to the detail tables. Shared columns such as company, cost
     * center, order id, product reference, warehouse, unit, status and deal come from the
     * inherited getKey methods.
     */
    private final static String KEY_ORDER_ITEM_DATE = "order_item_date";
    private final static String KEY_ORDER_ITEM_QUANTITY = "order_item_quantity";
    private static final String KEY_ORDER_ITEM_QUANTITY_UNIT = "order_item_quantity_unit";
    private static final String KEY_ORDER_ITEM_QUANTITY_BOX = "order_item_quantity_box";
    private static final String KEY_ORDER_ITEM_SALE_PRICE = "order_item_sale_price";
    private static final String KEY_ORDER_ITEM_LIST_PRICE = "order_item_list_price";
    private static final String KEY_ORDER_ITEM_TAX_AMOUNT = "order_item_tax_amount";
    private static final String KEY_ORDER_ITEM_TAX_PERCENT = "order_item_tax_percent";
    private static final String KEY_ORDER_ITEM_TAX_FORMAT = "order_item_tax_format";
    private static final String KEY_ORDER_ITEM_AMOUNT = "order_item_amount";
    /**
     * Neither CREATE statement below declares this column. The single-line get reads it by name,
     * and the distribution queries select it from the products table.
     */
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_QUANTITY_EQUIVALENT = "quantity_equivalent";
    private static final String KEY_ORDER_ITEM_PRICE_NET = "order_item_price_net";
    private static final String KEY_ORDER_ITEM_DISCOUNT_PERCENT = "order_item_discount_percent";
    private static final String KEY_ORDER_ITEM_DISCOUNT_AMOUNT = "order_item_discount_amount";
    private static final String KEY_ORDER_ITEM_MANUAL_DISCOUNT_PERCENT = "order_item_manual_discount_percent";
    private static final String KEY_ORDER_ITEM_MANUAL_DISCOUNT_AMOUNT = "order_item_manual_discount_amount";
    /**
     * Supplies the company code, seller code and catalog code that the distribution, drop-size and
     * distinct-count queries filter on, and is handed to ProductsModel in putInTemporary.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * Public static accessors expose the table and column names so code outside this class can
     * build SQL against these tables without repeating the literals.
     */
    public static String getTableOrdersDetails() { return TABLE_ORDERS_DETAILS; }
    public static String getTableOrdersDetailsTemporary() { return TABLE_ORDERS_DETAILS_TEMPORARY; }
    public static String getKeyOrderItemDate() { return KEY_ORDER_ITEM_DATE; }
    public static String getKeyOrderItemQuantity() { return KEY_ORDER_ITEM_QUANTITY; }
    public static String getKeyOrderItemQuantityUnit() { return KEY_ORDER_ITEM_QUANTITY_UNIT; }
    public static String getKeyOrderItemQuantityBox() { return KEY_ORDER_ITEM_QUANTITY_BOX; }
    public static String getKeyOrderItemSalePrice() { return KEY_ORDER_ITEM_SALE_PRICE; }
    public static String getKeyOrderItemListPrice() { return KEY_ORDER_ITEM_LIST_PRICE; }
    public static String getKeyOrderItemTaxAmount() { return KEY_ORDER_ITEM_TAX_AMOUNT; }
    public static String getKeyOrderItemTaxPercent() { return KEY_ORDER_ITEM_TAX_PERCENT; }
    public static String getKeyOrderItemTaxFormat() { return KEY_ORDER_ITEM_TAX_FORMAT; }
    public static String getKeyOrderItemAmount() { return KEY_ORDER_ITEM_AMOUNT; }
    public static String getKeyQuantityEquivalent() { return KEY_QUANTITY_EQUIVALENT; }
    public static String getKeyProductName() { return KEY_PRODUCT_NAME; }
    public static String getKeyOrderItemPriceNet() { return KEY_ORDER_ITEM_PRICE_NET; }
    public static String getKeyOrderItemDiscountPercent() { return KEY_ORDER_ITEM_DISCOUNT_PERCENT; }
    public static String getKeyOrderItemDiscountAmount() { return KEY_ORDER_ITEM_DISCOUNT_AMOUNT; }
    public static String getKeyOrderItemManualDiscountPercent() { return KEY_ORDER_ITEM_MANUAL_DISCOUNT_PERCENT; }
    public static String getKeyOrderItemManualDiscountAmount() { return KEY_ORDER_ITEM_MANUAL_DISCOUNT_AMOUNT; }

    /**
     * Schema of the saved lines table. Its columns are listed in exactly the same order as the
     * temporary table below. Both saveOrderItemInFinalTable and putInTemporary copy rows with
     * SELECT *, which matches columns by position, so any added, removed or reordered column must
     * change identically in both statements. Discount and net price columns default to 0 for rows
     * inserted without them.
     */
    private static final String CREATE_TABLE_ORDERS_DETAILS = "CREATE TABLE "
        + getTableOrdersDetails() + "("
        + getKeyCompanyId() + " TEXT,"
        + getKeyCostCenterCode() + " TEXT,"
        + getKeyOrderId() + " INTEGER,"
        + getKeyProductReference() + " TEXT,"
        + getKeyProductCode() + " TEXT,"
        + getKeyWarehouseCode() + " TEXT,"
        + getKeyUnitId() + " INTEGER,"
        + getKeyOrderItemQuantityUnit() + " REAL,"
        + getKeyOrderItemQuantityBox() + " REAL,"
        + getKeyOrderItemQuantity() + " REAL,"
        + getKeyOrderItemSalePrice() + " REAL,"
        + getKeyOrderItemListPrice() + " REAL,"
        + getKeyOrderItemTaxAmount() + " REAL,"
        + getKeyOrderItemTaxPercent() + " REAL,"
        + getKeyOrderItemTaxFormat() + " TEXT,"
        + getKeyOrderItemAmount() + " REAL,"
        + getKeyOrderItemDate() + " DATE,"
        + getKeyStatus() + " INTEGER,"
        + getKeyDealId() + " INTEGER,"
        + getKeyQuantityEquivalent() + " REAL,"
        + getKeyOrderItemDiscountPercent() + " REAL DEFAULT 0,"
        + getKeyOrderItemDiscountAmount() + " REAL DEFAULT 0,"
        + getKeyOrderItemPriceNet() + " REAL DEFAULT 0,"
        + getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0,"
        + getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0)";

    /**
     * Working table with the same columns as the saved one. It declares no primary key or unique
     * constraint, so add keeps a single row per company, order id, reference and warehouse only
     * because it tries an update before inserting.
     */
    private static final String CREATE_TABLE_ORDERS_DETAILS_TEMPORARY = "CREATE TABLE "
        + getTableOrdersDetailsTemporary() + "("
        + getKeyCompanyId() + " TEXT,"
        + getKeyCostCenterCode() + " TEXT,"
        + getKeyOrderId() + " INTEGER,"
        + getKeyProductReference() + " TEXT,"
        + getKeyProductCode() + " TEXT,"
        + getKeyWarehouseCode() + " TEXT,"
        + getKeyUnitId() + " INTEGER,"
        + getKeyOrderItemQuantityUnit() + " REAL,"
        + getKeyOrderItemQuantityBox() + " REAL,"
        + getKeyOrderItemQuantity() + " REAL,"
        + getKeyOrderItemSalePrice() + " REAL,"
        + getKeyOrderItemListPrice() + " REAL,"
        + getKeyOrderItemTaxAmount() + " REAL,"
        + getKeyOrderItemTaxPercent() + " REAL,"
        + getKeyOrderItemTaxFormat() + " TEXT,"
        + getKeyOrderItemAmount() + " REAL,"
        + getKeyOrderItemDate() + " DATE,"
        + getKeyStatus() + " INTEGER,"
        + getKeyDealId() + " INTEGER,"
        + getKeyQuantityEquivalent() + " REAL,"
        + getKeyOrderItemDiscountPercent() + " REAL DEFAULT 0,"
        + getKeyOrderItemDiscountAmount() + " REAL DEFAULT 0,"
        + getKeyOrderItemPriceNet() + " REAL DEFAULT 0,"
        + getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0,"
        + getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0)";

    /**
     * Hand out the two DDL strings so the schema can be created by whichever code builds the
     * database.
     */
    public static String getCreateTableOrdersDetails() { return CREATE_TABLE_ORDERS_DETAILS; }
    public static String getCreateTableOrdersDetailsTemporary() { return CREATE_TABLE_ORDERS_DETAILS_TEMPORARY; }

    /**
     * The Activity goes to CommonModel for context and database access. The device settings are
     * kept for the queries that filter by company, seller or catalog.
     */
    public DetailsOfTheOrdersModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        this.deviceSettings = deviceSettingsController;
    }

    /**
     * Turns any value into a quoted SQL string literal for the queries built by concatenation.
     * sqlEscapeString wraps the text in single quotes and doubles inner quotes, so it's becomes
     * 'it''s'. Because String.valueOf renders null as the text null, a null argument matches the
     * word null rather than SQL NULL, and numbers become quoted text such as '5'.
     */
    private static String sqlText(final Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upserts one working line keyed on company, order id, product reference and warehouse,
     * copying every field from the controller. The result is whatever the update reports, or the
     * insert's result when the update reported 0. It stays 0 if an exception is caught.
     */
    public long add(final DetailsOfTheOrderController _DetailOrderController) {

        long inserted_id = 0;

        final ContentValues values = new ContentValues();

        // Every column is written, so an update replaces the whole line with the controller's
        // state rather than merging with the stored row.
        values.put(getKeyCompanyId(), _DetailOrderController.getOrderItemCompanyID());
        values.put(getKeyCostCenterCode(), _DetailOrderController.getOrderItemCostCenterCode());
        values.put(getKeyOrderId(), _DetailOrderController.getOrderItemID());
        values.put(getKeyProductReference(), _DetailOrderController.getOrderItemProductReference());
        values.put(getKeyProductCode(), _DetailOrderController.getOrderItemProductCode());
        values.put(getKeyWarehouseCode(), _DetailOrderController.getOrderItemWarehouseCode());
        values.put(getKeyUnitId(), _DetailOrderController.getOrderItemUniteID());
        values.put(getKeyOrderItemQuantityUnit(), _DetailOrderController.getOrderItemQuantityUnit());
        values.put(getKeyOrderItemQuantityBox(), _DetailOrderController.getOrderItemQuantityBox());
        values.put(getKeyOrderItemQuantity(), _DetailOrderController.getOrderItemQuantity());
        values.put(getKeyOrderItemSalePrice(), _DetailOrderController.getOrderItemSalePrice());
        values.put(getKeyOrderItemListPrice(), _DetailOrderController.getOrderItemListPrice());
        values.put(getKeyOrderItemAmount(), _DetailOrderController.getOrderItemAmount());
        values.put(getKeyOrderItemTaxAmount(), _DetailOrderController.getOrderItemTaxAmount());
        values.put(getKeyOrderItemTaxPercent(), _DetailOrderController.getOrderItemTaxPercent());
        values.put(getKeyOrderItemTaxFormat(), _DetailOrderController.getOrderItemTaxFormat());
        values.put(getKeyOrderItemDate(), _DetailOrderController.getOrderItemDate());
        values.put(getKeyDealId(), _DetailOrderController.getOrderItemOfferID());
        // New or rewritten working lines always start with status 0, whatever status the
        // controller carries.
        values.put(getKeyStatus(),  0);
        values.put(getKeyQuantityEquivalent(), _DetailOrderController.getQuantityEquivalent());
        values.put(getKeyOrderItemDiscountPercent(), _DetailOrderController.getOrderItemDiscountPercent());
        values.put(getKeyOrderItemDiscountAmount(), _DetailOrderController.getOrderItemDiscountAmount());
        values.put(getKeyOrderItemPriceNet(), _DetailOrderController.getOrderItemPriceNet());
        values.put(getKeyOrderItemManualDiscountPercent(), _DetailOrderController.getOrderItemManualDiscountPercent());
        values.put(getKeyOrderItemManualDiscountAmount(), _DetailOrderController.getOrderItemManualDiscountAmount());

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Updating first means a product already in the working order for that warehouse is
            // overwritten instead of duplicated. The same product in another warehouse is a
            // separate row. Integer.toString is used because selection arguments are strings.
            inserted_id = dataBaseManager.update(getTableOrdersDetailsTemporary(), values,
                    getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyWarehouseCode() + " =?",
                    new String[] { _DetailOrderController.getOrderItemCompanyID(), Integer.toString(_DetailOrderController.getOrderItemID()), _DetailOrderController.getOrderItemProductReference(), _DetailOrderController.getOrderItemWarehouseCode() });

            // A zero from the update means no existing line matched, so the row is inserted
            // instead.
            if(inserted_id == 0) { inserted_id = dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);}

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

      return inserted_id;
    }

    /**
     * Deletes the working line with the same four-part key that add uses, then clears the
     * product's in-order flag through ProductsModel with 0. The flag call runs whether or not a
     * row was deleted, but is skipped if the delete throws. Returns the delete's result, or 0
     * after an exception.
     */
    public long remove(final DetailsOfTheOrderController _DetailOrderController, final DeviceSettingsController deviceSettings) {

        long inserted_id = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            inserted_id = dataBaseManager.delete(getTableOrdersDetailsTemporary(),
                    getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyWarehouseCode() + " =?",
                    new String[] { _DetailOrderController.getOrderItemCompanyID(), Integer.toString(_DetailOrderController.getOrderItemID()), _DetailOrderController.getOrderItemProductReference(), _DetailOrderController.getOrderItemWarehouseCode() });

            // deviceSettings here is the method parameter, which shadows the field of the same
            // name.
            ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);

            productModel.addOrRemoveProductToOrder(_DetailOrderController.getOrderItemProductReference(), 0);

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return inserted_id;
    }

    /**
     * Warehouse-free lookup: the empty warehouse code makes the three-argument form add no
     * warehouse condition, so the first matching line of any warehouse is returned.
     */
    public DetailsOfTheOrderController get(final String _product_reference, final String company_catalog_code) {
        return get(_product_reference, company_catalog_code, "");
    }

    /**
     * Finds one working line by catalog company and product reference, trimming both stored and
     * passed values so stray spaces still match. When nothing matches or the query fails it
     * returns a new, unfilled controller rather than null, so callers must judge emptiness by its
     * fields. When several warehouses hold the product, only the first row is read.
     */
    public DetailsOfTheOrderController get(final String _product_reference, final String company_catalog_code, final String warehouse_code) {

        final DetailsOfTheOrderController detailsOrder = new DetailsOfTheOrderController();

        try {

            String SQLQuery = "SELECT * FROM " + getTableOrdersDetailsTemporary() + " "
                    + "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ")  "
                    + "AND TRIM(" + getKeyProductReference() + ") = TRIM(" + sqlText(_product_reference) + ")";

            // A null or empty warehouse code adds no condition; otherwise the warehouse is also
            // compared with both sides trimmed.
            SQLQuery += ((warehouse_code != null && !warehouse_code.isEmpty()) ? " AND TRIM(" + getKeyWarehouseCode() + ") = TRIM(" + sqlText(warehouse_code) + ");" : "");
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // moveToFirst returns false on an empty result, so the controller keeps its default
            // values.
            if (cursor != null && cursor.moveToFirst()) {

                    detailsOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailsOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailsOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailsOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailsOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    detailsOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailsOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailsOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                    detailsOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                    detailsOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));
                    detailsOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                    detailsOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                    detailsOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                    detailsOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                    detailsOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                    detailsOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    detailsOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailsOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailsOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailsOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailsOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailsOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailsOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    detailsOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                    detailsOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));

                    detailsOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return detailsOrder;
    }

    /**
     * Loads the saved lines of one order together with product name and unit name. The inner join
     * matches products on trimmed company and reference and drops any line whose product is
     * missing. The left join keeps lines without a unit, and COALESCE turns a missing unit name
     * into an empty string. Returns an empty list when nothing matches or on error.
     */
    public ArrayList<DetailsOfTheOrderController> get(int _OrderID, String company_catalog_code) {

        double _ItemTotalAmount = 0;

        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<DetailsOfTheOrderController>();

        try {

            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + ", COALESCE(u." + UnitsModel.getKeyUnitName() + ",'') " + UnitsModel.getKeyUnitName()
                + " FROM " + getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts()
                + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) "
                + "LEFT JOIN " + UnitsModel.getTableUnits() + " u ON(d."+ getKeyUnitId() + " = u." + getKeyUnitId() + ")"
                + " WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ")  AND d." + getKeyOrderId() + " = " + _OrderID;

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // With no rows the list stays empty and no controller is built.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();

                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));

                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));

                    // Each item carries the running sum of amounts up to and including itself, so
                    // only the last item holds the order total. Amounts 10, 5 and 2.5 give totals
                    // 10, 15 and 17.5. The query has no ORDER BY, so which line comes last depends
                    // on SQLite's row order.
                    _ItemTotalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);

                    ordersItems.add(detailOrder);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return ordersItems;
    }

    /**
     * Reads the same saved lines as get(int, String) but from the details table alone. With no
     * joins, lines whose product is missing are kept, while product name and unit name are left
     * unset. Running totals accumulate the same way.
     */
    public ArrayList<DetailsOfTheOrderController> getDetails(int _OrderID, String company_catalog_code) {

      double _ItemTotalAmount = 0;

      ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<DetailsOfTheOrderController>();

      try {

          // Company is compared trimmed, while the order id is inlined as a bare number because it
          // is an int.
          String SQLQuery = "SELECT d.* FROM " + getTableOrdersDetails() + " d WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ")  AND d." + getKeyOrderId() + " = " + _OrderID;

          DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

          Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

          if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();

                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));

                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));

                    _ItemTotalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);

                    ordersItems.add(detailOrder);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch(Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

      return ordersItems;
    }

    /**
     * The empty warehouse code disables the warehouse filter, so working lines of every warehouse
     * are listed.
     */
    public ArrayList<DetailsOfTheOrderController> getTemporary(final String company_catalog_code) {
        return getTemporary(company_catalog_code, "");
    }

    /**
     * Lists the working lines of one catalog company, oldest line date first, with product and
     * unit names, each carrying the running amount total. Products are joined on trimmed reference
     * only and then restricted to the company, so a line without a product row for that company is
     * left out. Returns an empty list when none match or on error. setDetailsItbis and
     * putInTemporary build on this list.
     */
    public ArrayList<DetailsOfTheOrderController> getTemporary(final String company_catalog_code, final String warehouse_code) {

        double _ItemTotalAmount = 0;

        final ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();

        try {

            // The detail company is trimmed, but the product company column is compared untrimmed
            // against the trimmed code. The unit join uses the units table's own key name.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + ", COALESCE(u." + UnitsModel.getKeyUnitName() + ", '') AS " + UnitsModel.getKeyUnitName() + " "
                + "FROM " + getTableOrdersDetailsTemporary() + " d "
                + "INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) "
                + "LEFT JOIN " + UnitsModel.getTableUnits() + " u ON(d." + getKeyUnitId()+ " = u." + UnitsModel.getKeyUnitId() + ") "
                + "WHERE TRIM(d." + getKeyCompanyId()  + ") = TRIM(" + sqlText(company_catalog_code) + ") "
                + "AND p." + getKeyCompanyId()  + " = TRIM(" + sqlText(company_catalog_code) + ")";

            // The warehouse comparison here is exact, with no TRIM, unlike the single-line get.
            SQLQuery += (warehouse_code != null && !warehouse_code.isEmpty() ? " AND d." + getKeyWarehouseCode() + " = " + sqlText(warehouse_code) : "");

            // Ordering by line date fixes the order in which running totals accumulate. Lines
            // sharing a date keep whatever relative order SQLite returns.
            SQLQuery += " ORDER BY d." + getKeyOrderItemDate() + " ASC;";

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // An empty result leaves the list empty and skips the loop.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();

                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));

                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));

                    detailOrder.setOrderItemUnitName(ADGCursorGetString.getStringByColumnName(cursor, UnitsModel.getKeyUnitName()));

                    _ItemTotalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);

                    ordersItems.add(detailOrder);

                    cursor.moveToNext();
                }

                cursor.close();
            }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return ordersItems;
    }

    /**
     * Lists saved lines of one product bought by one customer in a given year and month, joining
     * the order header for the customer code. strftime yields a four-digit year and a zero-padded
     * two-digit month, so the month must be passed as 03 rather than 3 to match. Returns an empty
     * list when nothing matches or on error.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItemClient(String customerCode, String productReference, String year, String month, String company_catalog_code) {

        double _ItemTotalAmount = 0;

        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<DetailsOfTheOrderController>();

        try {

            // The product reference and customer code are trimmed only on the passed side, so
            // stored values must not carry spaces. A line date that strftime cannot parse gives
            // NULL, which excludes the line.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " + getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) "
                    + "INNER JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " h ON(h." + getKeyOrderId() + ") = (d." + getKeyOrderId() + ") "
                    + "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ")  AND d." + getKeyProductReference() + " = TRIM(" + sqlText(productReference) + ") AND h." + OrdersHeaderModel.getKeyCustomerCode() + " = TRIM(" + sqlText(customerCode) + ") "
                    + "AND strftime('%Y', d." + getKeyOrderItemDate() + ") = TRIM(" + sqlText(year) + ") AND strftime('%m', d." + getKeyOrderItemDate() + ") = TRIM(" + sqlText(month) + ")";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // No rows means an empty list; the running total then never starts.
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();

                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));

                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));

                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));


                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));

                    _ItemTotalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);

                    ordersItems.add(detailOrder);

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return ordersItems;
    }

    /**
     * Builds the parent rows of the distribution view. Each row is a product sold by the device
     * seller to customers of the device company in the date range, carrying the number of
     * customers that the same customer filters select. Returns null, not an empty list, when
     * nothing matches or the query fails.
     */
    public ArrayList<ParentExpListDistribution> get(final Distribution distributionController) {

        ArrayList<ParentExpListDistribution> parentExpListDistributions = null;

        try {
            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The date bounds are compared as text against strftime('%Y-%m-%d'), so they must use
            // that same year-month-day form for between to order correctly and include both ends.
            String SQLQuery = "select d." + getKeyProductReference() + ", p." + getKeyProductName() + " from table_orders_header h " +
                    "inner join table_customers c on h." + getKeyCustomerCode() + " = c." + getKeyCustomerCode() + " " +
                    "inner join table_orders_details d on d.order_id = h.order_id " +
                    "inner join table_products p on p.product_reference = d.product_reference " +
                    "where c." + getKeyCompanyId() + " = " + sqlText(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h." + getKeySellerCode() + " = " + sqlText(deviceSettings.getDeviceSettingSellerCode()) +
                    " and strftime('%Y-%m-%d', h.order_date) between " + sqlText(distributionController.getFromDate()) + " and " + sqlText(distributionController.getToDate());

            // A day id of 0 means no day filter. Route and area lists apply only when non-empty,
            // each through the inherited IN-list helper.
            if (distributionController.getOnlyCustomersOfTheDay() != 0) SQLQuery += " and c." + getKeyDayId() + " = " + distributionController.getOnlyCustomersOfTheDay();
            if (!distributionController.getRouteCodes().isEmpty()) SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(distributionController.getRouteCodes());
            if (!distributionController.getAreaCodes().isEmpty()) SQLQuery += " and c." + getKeyAreaCode() + " in " + getCodesString(distributionController.getAreaCodes());
            // An explicit product reference list takes precedence: when present, the
            // classification, subclassification, family, type, group and brand filters in the else
            // branch are ignored entirely.
            if (!distributionController.getProductReferences().isEmpty()) SQLQuery += " and p.product_reference in " + getCodesString(distributionController.getProductReferences());
            else {
                if (!distributionController.getClassificationCodes().isEmpty()) SQLQuery += " and p.classification_code in " + getCodesString(distributionController.getClassificationCodes());
                if (!distributionController.getSubClassificationCodes().isEmpty()) SQLQuery += " and p.subclassification_code in " + getCodesString(distributionController.getSubClassificationCodes());
                if (!distributionController.getFamilyCodes().isEmpty()) SQLQuery += " and p.family_code in " + getCodesString(distributionController.getFamilyCodes());
                if (!distributionController.getProductTypeCodes().isEmpty()) SQLQuery += " and p.product_type_code in " + getCodesString(distributionController.getProductTypeCodes());
                if (!distributionController.getGroupCodes().isEmpty()) SQLQuery += " and p.group_code in " + getCodesString(distributionController.getGroupCodes());
                if (!distributionController.getBrandId().isEmpty()) SQLQuery += " and p.brand_id in " + getCodesInteger(distributionController.getBrandId());
            }
            // Grouping by reference collapses every order line of a product into one row, so each
            // product appears once however often it sold.
            SQLQuery += " group by p." + getKeyProductReference();
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only here, so an empty result leaves the method returning
                // null.
                parentExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ParentExpListDistribution parentExpListDistribution = new ParentExpListDistribution();
                    parentExpListDistribution.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductReference())));
                    parentExpListDistribution.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductName())));
                    // The customer count does not depend on the product yet is queried again for
                    // every row. Every entry gets the same number, narrowed from long to int.
                    parentExpListDistribution.setTotal_child((int) getTotalChildToDistribution(distributionController));
                    parentExpListDistributions.add(parentExpListDistribution);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return parentExpListDistributions;
    }

    /**
     * Counts customers of the device company whose own seller code is the device seller, narrowed
     * by the same day, route and area filters the caller uses. Dates and product filters play no
     * part. count(*) always yields one row, so the result is the real count, or 0 after an
     * exception.
     */
    private long getTotalChildToDistribution(final Distribution distributionController) {

        long value = 0;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Unlike get(Distribution), which takes the seller from the order header, here the
            // seller is the customer's own seller code.
            String SQLQuery = "select count(*) from table_customers c " +
                    "where c." + getKeyCompanyId() + " = " + sqlText(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and c." + getKeySellerCode() + " = " + sqlText(deviceSettings.getDeviceSettingSellerCode());

            if (distributionController.getOnlyCustomersOfTheDay() != 0) SQLQuery += " and c." + getKeyDayId() + " = " + distributionController.getOnlyCustomersOfTheDay();
            if (!distributionController.getRouteCodes().isEmpty()) SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(distributionController.getRouteCodes());
            if (!distributionController.getAreaCodes().isEmpty()) SQLQuery += " and c." + getKeyAreaCode() + " in " + getCodesString(distributionController.getAreaCodes());

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The single count(*) value sits at column index 0.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getInt(0);
                cursor.close();
            }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return value;
    }

    /**
     * Candidate products for the distribution view, taken from the products table alone, each
     * with the customer total of get(Distribution). No orders or dates are consulted, only the
     * product filters, and an explicit
     * reference list again overrides the rest. Products are filtered on the catalog company code,
     * while get(Distribution) filters customers on the company code. Returns null when nothing
     * matches.
     */
    public ArrayList<ParentExpListDistribution> getItemsNotBuyToDistribution(final Distribution distributionController) {

        ArrayList<ParentExpListDistribution> parentExpListDistributions = null;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The products are selected by the catalog company code from device settings, compared
            // without trimming.
            String SQLQuery = "select p." + getKeyProductReference() + ", p." + getKeyProductName() + " from table_products p where p." + getKeyCompanyId() + " = " + sqlText(deviceSettings.getDeviceSettingCompanyCatalogCode());

            if (!distributionController.getProductReferences().isEmpty()) SQLQuery += " and p.product_reference in " + getCodesString(distributionController.getProductReferences());
            else {
                if (!distributionController.getClassificationCodes().isEmpty()) SQLQuery += " and p.classification_code in " + getCodesString(distributionController.getClassificationCodes());
                if (!distributionController.getSubClassificationCodes().isEmpty()) SQLQuery += " and p.subclassification_code in " + getCodesString(distributionController.getSubClassificationCodes());
                if (!distributionController.getFamilyCodes().isEmpty()) SQLQuery += " and p.family_code in " + getCodesString(distributionController.getFamilyCodes());
                if (!distributionController.getProductTypeCodes().isEmpty()) SQLQuery += " and p.product_type_code in " + getCodesString(distributionController.getProductTypeCodes());
                if (!distributionController.getGroupCodes().isEmpty()) SQLQuery += " and p.group_code in " + getCodesString(distributionController.getGroupCodes());
                if (!distributionController.getBrandId().isEmpty()) SQLQuery += " and p.brand_id in " + getCodesInteger(distributionController.getBrandId());
            }
            // Grouping by reference collapses duplicate product rows for the same reference into
            // one entry.
            SQLQuery += " group by p." + getKeyProductReference();

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                parentExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ParentExpListDistribution parentExpListDistribution = new ParentExpListDistribution();
                    parentExpListDistribution.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductReference())));
                    parentExpListDistribution.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductName())));
                    // This count query runs once per product row even though its result is
                    // identical for every row.
                    parentExpListDistribution.setTotal_child((int) getTotalChildToDistribution(distributionController));
                    parentExpListDistributions.add(parentExpListDistribution);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return parentExpListDistributions;
    }

    /**
     * Computes the drop size per product classification. It sums the line amounts of the device
     * seller's orders in the date range, then divides by the number of distinct orders containing
     * that classification. For example, 300 spread over 4 orders gives 75. Returns null when no
     * sales match or on error.
     */
    public ArrayList<DropSizeChild> getItemsToDropSize(final DropSize dropSizeModel) {

        ArrayList<DropSizeChild> dropSizeChildArrayList = null;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Customers are joined on customer code alone and then filtered to the device company,
            // and products are joined on reference alone. Lines whose product has no
            // classification row are dropped by the inner join to table_classifications.
            String SQLQuery = "select p.classification_code, cl.classification_name, sum(d.order_item_amount) orders_amount from table_orders_details d " +
                    "inner join table_products p on d.product_reference = p.product_reference " +
                    "inner join table_orders_header h on h.order_id = d.order_id " +
                    "inner join table_classifications cl on cl.classification_code = p.classification_code " +
                    "inner join table_customers c on c.customer_code = h.customer_code " +
                    "where c." + getKeyCompanyId() +
                    " = " + sqlText(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h." + getKeySellerCode() +
                    " = " + sqlText(deviceSettings.getDeviceSettingSellerCode())  +
                    " and strftime('%Y-%m-%d', h.order_date) between " + sqlText(dropSizeModel.getFromDate()) +
                    " and " + sqlText(dropSizeModel.getToDate());

            // Only routes narrow this report; day and area filters are not applied here.
            if (!dropSizeModel.getRouteCodes().isEmpty()) SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(dropSizeModel.getRouteCodes());

            SQLQuery += " group by p." + getKeyClassificationCode() ;

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The list exists only when rows came back, so callers get null for an empty result.
            if (cursor != null && cursor.getCount() > 0) {
                dropSizeChildArrayList = new ArrayList<>();
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    DropSizeChild dropSizeChild = new DropSizeChild();
                    dropSizeChild.setClassification_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyClassificationCode())));
                    dropSizeChild.setClassification_name(cursor.getString(cursor.getColumnIndexOrThrow("classification_name")));
                    dropSizeChild.setOrders_amount(cursor.getDouble(cursor.getColumnIndexOrThrow("orders_amount")));
                    // The order count comes from a second query that repeats these joins and
                    // filters, so amount and order count describe the same set of orders.
                    dropSizeChild.setOrders_quantity(getDropSizeOrdersQuantity(dropSizeModel, dropSizeChild.getClassification_code()));
                    // With no orders counted the drop size is set to 0 rather than dividing by
                    // zero. Otherwise, for example, 450 over 3 orders gives 150.
                    if (dropSizeChild.getOrders_quantity() > 0) dropSizeChild.setDrop_size_amount(dropSizeChild.getOrders_amount() / dropSizeChild.getOrders_quantity());
                    else dropSizeChild.setDrop_size_amount(0);
                    dropSizeChildArrayList.add(dropSizeChild);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return dropSizeChildArrayList;
    }

    /**
     * Counts orders containing at least one line of the given classification, using the same
     * joins, date range and route filter as getItemsToDropSize. Grouping by classification and
     * order id leaves one row per order, so an order with three lines of the class counts once.
     * Returns 0 when none match or on error.
     */
    private int getDropSizeOrdersQuantity(final DropSize dropSizeModel, final String classification_code) {

        int value = 0;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery = "select h.order_id from table_orders_details d " +
                    "inner join table_products p on d.product_reference = p.product_reference " +
                    "inner join table_orders_header h on h.order_id = d.order_id " +
                    "inner join table_classifications cl on cl.classification_code = p.classification_code " +
                    "inner join table_customers c on c.customer_code = h.customer_code " +
                    "where c." + getKeyCompanyId() + " = " + sqlText(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h." + getKeySellerCode() + " = " + sqlText(deviceSettings.getDeviceSettingSellerCode())  +
                    " and strftime('%Y-%m-%d', h.order_date) between " + sqlText(dropSizeModel.getFromDate()) +
                    " and " + sqlText(dropSizeModel.getToDate()) +
                    " and p." + getKeyClassificationCode() + " = " + sqlText(classification_code);

            if (!dropSizeModel.getRouteCodes().isEmpty()) SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(dropSizeModel.getRouteCodes());

            SQLQuery += " group by p." + getKeyClassificationCode() + ", h.order_id";

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // No row is read; the cursor's row count alone is the number of distinct orders.
            if (cursor != null && cursor.getCount() > 0) { value = cursor.getCount(); }

            if (cursor != null) { cursor.close(); }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return value;
    }

    /**
     * Finds the most recent saved line of one product for one customer in the catalog company.
     * Returns null when the customer never bought it or on error. The total amount equals the
     * line's own amount, since only one row is read.
     */
    public DetailsOfTheOrderController getAllOrdersItemClientLastBuy(String customerCode, String productReference, String company_catalog_code) {

        double _ItemTotalAmount = 0;

        DetailsOfTheOrderController detailOrder = null;

        try {

            // datetime() normalises the stored text before sorting. A date it cannot parse becomes
            // NULL, which sorts after real dates in descending order, so such a line is returned
            // only when no parsable one exists.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " + getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) "
                    + "INNER JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " h ON(h." + getKeyOrderId() + ") = (d." + getKeyOrderId() + ") "
                    + "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ")  AND d." + getKeyProductReference() + " = TRIM(" + sqlText(productReference) + ") AND h." + OrdersHeaderModel.getKeyCustomerCode() + " = TRIM(" + sqlText(customerCode) + ") "
                    + "ORDER BY datetime(d." + getKeyOrderItemDate() + ") DESC LIMIT 1";

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // An empty result leaves detailOrder null, which is how callers learn there was no
            // earlier purchase.
            if (cursor != null && cursor.moveToFirst()) {

                detailOrder = new DetailsOfTheOrderController();

                detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));

                detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));

                detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()));
                detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()));
                detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()));


                detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemSalePrice()));
                detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()));
                detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()));
                detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()));
                detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()));
                detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountPercent()));
                detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemManualDiscountAmount()));
                _ItemTotalAmount += ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount());
                detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);

                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return detailOrder;
    }

    /**
     * Empties the whole working table across every company, order and warehouse, and returns the
     * delete's result. It is package-private, so only code in this package can call it.
     */
    long deleteTemporary() {

        long deleted = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersDetailsTemporary(), null, null);

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return deleted;
    }

    /**
     * Removes all saved lines of one order for the catalog company. The company is matched
     * exactly, with no TRIM, unlike the readers above. Returns the delete's result, or 0 on error.
     */
    public long delete(int _OrderID, String company_catalog_code) {

        long deleted = 0;

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ?", new String[] { company_catalog_code, String.valueOf(_OrderID) });

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return deleted;
    }

    /**
     * The empty warehouse code disables the warehouse condition, so every warehouse's working
     * lines are copied.
     */
    public long saveOrderItemInFinalTable(long _ItemOrderInsertedID, String company_catalog_code) {
        return saveOrderItemInFinalTable(_ItemOrderInsertedID, company_catalog_code, "");
    }

    /**
     * Replaces an order's saved lines with the working lines. It deletes that order's saved lines
     * (for the warehouse, when given), copies the working rows across, then returns the count of
     * saved rows for the order. A failure also returns 0. inserted_id is an inherited field rather
     * than a local, so it is shared with setOrderItemID and putInTemporary on the same instance.
     */
    public long saveOrderItemInFinalTable(long _ItemOrderInsertedID, final String company_catalog_code, final String warehouse_code) {

        inserted_id = 0;

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Deleting before copying makes a repeated save replace the lines rather than double
            // them. The delete's result is overwritten further down.
            inserted_id = (warehouse_code != null && !warehouse_code.isEmpty() ?
                dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyWarehouseCode() + " = ?", new String[] { company_catalog_code, String.valueOf(_ItemOrderInsertedID), warehouse_code }) :
                dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? ", new String[] { company_catalog_code, String.valueOf(_ItemOrderInsertedID) })
            );

            // The copy takes every working row (for the warehouse when given) without checking
            // order id or company. The working rows must therefore already carry this order id, as
            // setOrderItemID stamps it, or they are saved under another order. SELECT * inserts by
            // position, which works only while both CREATE statements list the same columns in the
            // same order.
            if (warehouse_code != null && !warehouse_code.isEmpty()) {
                dataBaseManager.execSQL("INSERT INTO " + getTableOrdersDetails() + " SELECT * FROM " + getTableOrdersDetailsTemporary() + " WHERE " + getKeyWarehouseCode() + " = " + sqlText(warehouse_code));
            } else {
                dataBaseManager.execSQL("INSERT INTO " + getTableOrdersDetails() + " SELECT * FROM " + getTableOrdersDetailsTemporary());
            }
            // Counts saved rows with this order id (and warehouse), with no company condition. For
            // example, three working lines of the warehouse give 3 when no other saved row shares
            // the id.
            Cursor cursor = (warehouse_code != null && !warehouse_code.isEmpty() ?
                dataBaseManager.rawQuery("SELECT * FROM " + getTableOrdersDetails() + " WHERE " + getKeyOrderId() + " = " + _ItemOrderInsertedID + " AND " + getKeyWarehouseCode() + " = " + sqlText(warehouse_code)) :
                dataBaseManager.rawQuery("SELECT * FROM " + getTableOrdersDetails() + " WHERE " + getKeyOrderId() + " = " + _ItemOrderInsertedID)
            );

            // Reset so the delete's count cannot become the result when the cursor turns out
            // empty.
            inserted_id = 0;

            // moveToFirst fails on an empty result, leaving the result at 0.
            if(cursor != null && cursor.moveToFirst()) { inserted_id = cursor.getCount(); }

            if(cursor != null) { cursor.close(); }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return inserted_id;
    }

    /**
     * Reprices working lines without tax when CustomerCashModel's temporary cash record exists and
     * its ncf type is the text "3". The list price becomes the sale price, tax amount and percent
     * become 0, and the amount becomes quantity times sale price, so 4 at 25 gives 100. Any other
     * type, or no record, leaves the lines unchanged. Lines left out by getTemporary's product
     * join are not updated.
     */
    public void setDetailsItbis(final String company_catalog_code) {

        try {
            final CustomerCashModel customerCashModel = new CustomerCashModel(getActivity());

            CustomerCash customerCash = customerCashModel.getTemp();

            // equals is called on the ncf type itself, so a null type throws and ends in the catch
            // block without changing any line.
            if (customerCash != null && customerCash.getNcf_type().equals("3")) {

                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                // The single-argument call lists lines of every warehouse for the company.
                ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers = getTemporary(company_catalog_code);

                for (DetailsOfTheOrderController detail : detailsOfTheOrderControllers) {

                    final ContentValues values = new ContentValues();

                    values.put(getKeyOrderItemListPrice(), detail.getOrderItemSalePrice());
                    values.put(getKeyOrderItemTaxAmount(), 0);
                    values.put(getKeyOrderItemTaxPercent(), 0);
                    // The amount is rebuilt from quantity and sale price only, so stored discount
                    // amounts and net price play no part in it.
                    values.put(getKeyOrderItemAmount(), detail.getOrderItemQuantity() * detail.getOrderItemSalePrice());

                    String[] args = {detail.getOrderItemCompanyID(), detail.getOrderItemCostCenterCode(), String.valueOf(detail.getOrderItemID()), detail.getOrderItemProductReference(), detail.getOrderItemWarehouseCode()};

                    // The update key is company, cost center, order id, reference and warehouse,
                    // so a product present in several warehouses has each line recomputed from
                    // its own quantity.
                    dataBaseManager.update(getTableOrdersDetailsTemporary(), values, getKeyCompanyId() + " = ? AND " + getKeyCostCenterCode() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyWarehouseCode() + " = ?", args);
                }
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }
    }

    /**
     * A null warehouse stamps the order id on every working row, whatever its warehouse.
     */
    public long setOrderItemID(long orderItemID) {
        return setOrderItemID(orderItemID, null);
    }

    /**
     * Writes the order id onto working rows before they are saved. With a warehouse, only rows of
     * its warehouse code are stamped, and they also take its cost center. Returns the update's
     * result, or 0 on failure, through the inherited inserted_id field. saveOrderItemInFinalTable
     * counts the copied rows by this id.
     */
    public long setOrderItemID(long orderItemID, final UsersWarehousesController usersWarehouse) {
        inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyOrderId(), orderItemID);
        if (usersWarehouse != null) {
            values.put(getKeyCostCenterCode(), usersWarehouse.getCostCenterCode());
        }

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            inserted_id = (usersWarehouse != null ?
                dataBaseManager.update(getTableOrdersDetailsTemporary(), values, getKeyWarehouseCode() + " = ?", new String[] { usersWarehouse.getWarehouseCode() }) :
                dataBaseManager.update(getTableOrdersDetailsTemporary(), values, null, null)
            );

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return inserted_id;
    }

    /**
     * Loads a saved order back for editing. It empties the working table, copies the order's saved
     * lines of the catalog company into it, then marks each listed product as in the order through
     * ProductsModel with 1. Returns the number of lines getTemporary lists afterwards, which
     * leaves out lines without a product row for that company.
     */
    public long putInTemporary(int orderID, String company_catalog_code) {

        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The wipe covers every company, order and warehouse, so any unsaved working lines are
            // discarded first.
            dataBaseManager.execSQL("DELETE FROM " + getTableOrdersDetailsTemporary());

            // The copy relies on SELECT * matching the two tables column for column. The company
            // is compared trimmed here, unlike in delete.
            String SQLQuery = "INSERT INTO " + getTableOrdersDetailsTemporary() + " SELECT * FROM " + getTableOrdersDetails()+ " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlText(company_catalog_code) + ") AND " + getKeyOrderId() + " = " + orderID;

            dataBaseManager.execSQL(SQLQuery);

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        // This reload sits outside the try, so it runs even when the copy failed, listing whatever
        // the working table then holds.
        ArrayList<DetailsOfTheOrderController> ListDetails = getTemporary(company_catalog_code);

        // The inherited inserted_id field doubles as the loop bound and the return value.
        inserted_id = ListDetails.size();

        ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);

        // Each listed product is flagged with 1, the counterpart of the 0 that remove passes.
        for (int i = 0; i < inserted_id; i++) { productModel.addOrRemoveProductToOrder(ListDetails.get(i).getOrderItemProductReference(), 1); }

        return inserted_id;
    }

    /**
     * Empties both detail tables for all companies. The result is the saved table's delete result;
     * the working table's delete result is ignored.
     */
    long clear() {

        long record = 0;

        try {

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            record = dataBaseManager.delete(getTableOrdersDetails(), null, null);
            dataBaseManager.delete(getTableOrdersDetailsTemporary(), null, null);

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return record;
    }

    /**
     * Lists the distinct four-digit years in which the product appears on saved lines, across all
     * companies and customers. With no ORDER BY, the order of years is not fixed. Returns null
     * when there are none or on error.
     */
    public ArrayList<String> getOrdersYearsList(final String productReference) {

        ArrayList<String> years = null;

        try {

            // The passed reference is trimmed but the stored one is not. A line date that strftime
            // cannot parse yields a NULL year, which getString returns as a null entry.
            String SQLQuery = "SELECT DISTINCT strftime('%Y', d." + getKeyOrderItemDate() + ") as " + YearModel.getKeyYearName()
                    + " FROM " + getTableOrdersDetails() + " d WHERE d." + getKeyProductReference() + " = TRIM(" + sqlText(productReference) + ")" ;

            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The list is created only when rows exist, so callers must handle null rather than an
            // empty list.
            if (cursor != null && cursor.getCount() > 0) {

                years = new ArrayList<String>();

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    years.add(cursor.getString(cursor.getColumnIndexOrThrow(YearModel.getKeyYearName())));

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return years;
    }

    /**
     * Appends each given line to the working table under the header's order id, with status 0 and
     * a line date taken from DateTime.getDateTime24(). Unlike add it never updates first, so lines
     * already present are duplicated. Each insert has its own try, so one failed row does not stop
     * the rest.
     */
    public void insertTempDetailsFromOrder(final ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers, final OrdersHeaderController ordersHeaderTemp) {

        for ( DetailsOfTheOrderController _DetailOrderController : detailsOfTheOrderControllers) {

            final ContentValues values = new ContentValues();

            values.put(getKeyCompanyId(), _DetailOrderController.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), _DetailOrderController.getOrderItemCostCenterCode());
            values.put(getKeyOrderId(), ordersHeaderTemp.getOrderID());
            values.put(getKeyProductReference(), _DetailOrderController.getOrderItemProductReference());
            values.put(getKeyProductCode(), _DetailOrderController.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), _DetailOrderController.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), _DetailOrderController.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), _DetailOrderController.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), _DetailOrderController.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), _DetailOrderController.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), _DetailOrderController.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), _DetailOrderController.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), _DetailOrderController.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), _DetailOrderController.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), _DetailOrderController.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), _DetailOrderController.getOrderItemTaxFormat());
            // The controller's own date is not used; every inserted line gets the value
            // DateTime.getDateTime24() returns at that moment.
            values.put(getKeyOrderItemDate(), DateTime.getDateTime24());
            values.put(getKeyDealId(), _DetailOrderController.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), _DetailOrderController.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), _DetailOrderController.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), _DetailOrderController.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), _DetailOrderController.getOrderItemPriceNet());
            values.put(getKeyOrderItemManualDiscountPercent(), _DetailOrderController.getOrderItemManualDiscountPercent());
            values.put(getKeyOrderItemManualDiscountAmount(), _DetailOrderController.getOrderItemManualDiscountAmount());

            try {

                final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);

            } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }
        }
    }

    /**
     * Sums saved line amounts for orders dated within the objective header's range, narrowed by
     * whichever product filters the detail sets. The filters combine with AND, so a reference and
     * a classification must both hold. The header and line are joined on company and order id, but
     * no seller or company filter is applied. Returns 0 when nothing matches or on error.
     */
    public double getObjectiveAccomplished(final ObjectiveHeader objectiveHeader, final ObjectiveDetail objectiveDetail) {

        double amount = 0;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // The bounds must be in year-month-day form to compare correctly with strftime's
            // output. An empty match still yields one row whose sum is NULL, which getDouble reads
            // as 0.
            String SQLQuery = "select sum(d." + getKeyOrderItemAmount() + ") orders_amount from " + getTableOrdersDetails() + " d " +
                    "inner join table_orders_header h on " +
                    "h.company_id = d.company_id and h.order_id = d.order_id " +
                    "inner join table_products p on p.product_reference = d.product_reference " +
                    "where strftime('%Y-%m-%d', h.order_date) between " + sqlText(objectiveHeader.getFrom_date()) + " and " + sqlText(objectiveHeader.getTo_date());

            if (objectiveDetail.getProduct_reference() != null && !objectiveDetail.getProduct_reference().isEmpty()) SQLQuery += " and p.product_reference = " + sqlText(objectiveDetail.getProduct_reference());
            if (objectiveDetail.getClassification_code() != null && !objectiveDetail.getClassification_code().isEmpty()) SQLQuery += " and p.classification_code = " + sqlText(objectiveDetail.getClassification_code());
            if (objectiveDetail.getSubclassification_code() != null && !objectiveDetail.getSubclassification_code().isEmpty()) SQLQuery += " and p.subclassification_code = " + sqlText(objectiveDetail.getSubclassification_code());
            // A brand id of 0 means no brand filter, and each text filter is skipped when null or
            // empty.
            if (objectiveDetail.getBrand_id() != 0) SQLQuery += " and p.brand_id = " + objectiveDetail.getBrand_id();
            if (objectiveDetail.getFamily_code() != null && !objectiveDetail.getFamily_code().isEmpty()) SQLQuery += " and p.family_code = " + sqlText(objectiveDetail.getFamily_code());

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // SUM always returns one row, so this branch runs even when no line matched.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow("orders_amount"));
                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return amount;
    }

    /**
     * Computes the same filtered sum as getObjectiveAccomplished, but for orders of a single day.
     * The date must be in year-month-day form to equal strftime's output, or the sum is 0.
     */
    public double getDayObjectiveAccomplished(final ObjectiveDetail objectiveDetail, final String date) {

        double amount = 0;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String SQLQuery = "select sum(d." + getKeyOrderItemAmount() + ") orders_amount from " + getTableOrdersDetails() + " d " +
                    "inner join table_orders_header h on " +
                    "h.company_id = d.company_id and h.order_id = d.order_id " +
                    "inner join table_products p on p.product_reference = d.product_reference " +
                    "where strftime('%Y-%m-%d', h.order_date) = " + sqlText(date);

            if (objectiveDetail.getProduct_reference() != null && !objectiveDetail.getProduct_reference().isEmpty()) SQLQuery += " and p.product_reference = " + sqlText(objectiveDetail.getProduct_reference());
            if (objectiveDetail.getClassification_code() != null && !objectiveDetail.getClassification_code().isEmpty()) SQLQuery += " and p.classification_code = " + sqlText(objectiveDetail.getClassification_code());
            if (objectiveDetail.getSubclassification_code() != null && !objectiveDetail.getSubclassification_code().isEmpty()) SQLQuery += " and p.subclassification_code = " + sqlText(objectiveDetail.getSubclassification_code());
            if (objectiveDetail.getBrand_id() != 0) SQLQuery += " and p.brand_id = " + objectiveDetail.getBrand_id();
            if (objectiveDetail.getFamily_code() != null && !objectiveDetail.getFamily_code().isEmpty()) SQLQuery += " and p.family_code = " + sqlText(objectiveDetail.getFamily_code());

            final Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow("orders_amount"));
                cursor.close();
            }
        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return amount;
    }

    /**
     * Inserts the given lines into the working table under an explicit order id, like
     * insertTempDetailsFromOrder. Every row gets status 0 and the DateTime.getDateTime24() date,
     * and existing rows are never updated, so repeated calls add duplicates.
     */
    public void insertFromTemp(final ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers, final long order_id) {

        for ( DetailsOfTheOrderController _DetailOrderController : detailsOfTheOrderControllers) {

            final ContentValues values = new ContentValues();

            values.put(getKeyCompanyId(), _DetailOrderController.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), _DetailOrderController.getOrderItemCostCenterCode());
            values.put(getKeyOrderId(), order_id);
            values.put(getKeyProductReference(), _DetailOrderController.getOrderItemProductReference());
            values.put(getKeyProductCode(), _DetailOrderController.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), _DetailOrderController.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), _DetailOrderController.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), _DetailOrderController.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), _DetailOrderController.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), _DetailOrderController.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), _DetailOrderController.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), _DetailOrderController.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), _DetailOrderController.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), _DetailOrderController.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), _DetailOrderController.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), _DetailOrderController.getOrderItemTaxFormat());
            values.put(getKeyOrderItemDate(), DateTime.getDateTime24());
            values.put(getKeyDealId(), _DetailOrderController.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), _DetailOrderController.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), _DetailOrderController.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), _DetailOrderController.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), _DetailOrderController.getOrderItemPriceNet());
            values.put(getKeyOrderItemManualDiscountPercent(), _DetailOrderController.getOrderItemManualDiscountPercent());
            values.put(getKeyOrderItemManualDiscountAmount(), _DetailOrderController.getOrderItemManualDiscountAmount());

            try {

                final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

                dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);

            } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }
        }
    }

    /**
     * Counts how many different products appear on saved lines of the device catalog company with
     * a line date between fromDate and toDate inclusive. date() reduces the stored value to
     * year-month-day, so the bounds must use that form. For example, lines for products A, A and B
     * in range give 2. Returns 0 on error.
     */
    public long getCountDistinct(final String fromDate, final String toDate) {

        long value = 0;

        try {

            final DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            String sqlQuery = "SELECT COUNT(" + getKeyProductReference()
                    + ") from (SELECT DISTINCT " + getKeyProductReference()
                    + " FROM " + getTableOrdersDetails()
                    + " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + sqlText(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ")"
                    + " AND date(" + getKeyOrderItemDate() + ") >= " + sqlText(fromDate)
                    + " AND date(" + getKeyOrderItemDate() + ") <= " + sqlText(toDate) + ");";

            final Cursor cursor = dataBaseManager.rawQuery(sqlQuery);

            if(cursor != null && cursor.moveToFirst()) {
                // COUNT over the distinct subquery always yields one row, so 0 here means no
                // product fell in the range.
                value = cursor.getLong(0);
            }

            if (cursor != null) { cursor.close(); }

        } catch (Exception e) { showingErrorMessage(e.getMessage()); new HandleTryCatchException(getActivity(), getActivity(), e); }

        return value;
    }
}
