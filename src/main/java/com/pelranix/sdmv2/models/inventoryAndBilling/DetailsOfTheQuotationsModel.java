/*
 * Stores quotation line items in two SQLite tables that have the same columns: a working table
 * that changes while a document is being edited, and a final table that holds saved lines. Editing
 * works through an update-or-insert, deletes and order-id stamping on the working table. Saving
 * deletes the order's old final lines and copies the working rows across with INSERT ... SELECT *.
 * Reopening a saved order copies its rows back into the working table. Read methods turn each row
 * into a DetailsOfTheOrderController, often joined with the products table for the product name.
 * Other queries aggregate the final table for distribution, drop-size, objective and year reports.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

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
import com.pelranix.sdmv2.updates.order_cash.CustomerCashQuotationModel;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

/**
 * Every method opens its own DatabaseManager on the inherited handler. It catches SQLException,
 * reports it through showingErrorMessage and HandleTryCatchException, and then returns whatever
 * its result variable held at that point. A failed query therefore returns the same value as one
 * that matched nothing: 0, an unpopulated controller, an empty or partly filled list, or null.
 */
public class DetailsOfTheQuotationsModel extends CommonModel {

    // Table ORDERS DETAILS
    private static final String TABLE_ORDERS_DETAILS = "table_quotations_details";
    /**
     * deleteDetailsOfTheOrdersTemporary, the first setOrderItemID and
     * putOrderDetailsInTemporaryTable act on every row of this table regardless of order id or
     * company. Rows left over from another document are cleared or restamped together with the
     * current ones.
     */
    private static final String TABLE_ORDERS_DETAILS_TEMPORARY = "table_quotations_details_temporary";
    /**
     * The column is declared DATE but is read through SQLite's strftime, date() and datetime()
     * functions in the year, month, range and last-buy queries. A stored value those functions
     * cannot parse yields NULL there, so that line drops out of every date filter and sorts
     * unpredictably in the last-buy ordering.
     */
    private static final String KEY_ORDER_ITEM_DATE = "order_item_date";
    /**
     * The unit, box and total quantity columns are written and read independently, and nothing in
     * this class derives one from another. Callers must keep the three consistent. setDetailsItbis
     * uses only the total quantity column when it recomputes the amount.
     */
    private static final String KEY_ORDER_ITEM_QUANTITY = "order_item_quantity";
    private static final String KEY_ORDER_ITEM_QUANTITY_UNIT = "order_item_quantity_unit";
    private static final String KEY_ORDER_ITEM_QUANTITY_BOX = "order_item_quantity_box";
    /**
     * setDetailsItbis overwrites the list price with the sale price and rebuilds the amount from
     * the sale price alone. After that recalculation the two price columns hold the same value.
     */
    private static final String KEY_ORDER_ITEM_SALE_PRICE = "order_item_sale_price";
    private static final String KEY_ORDER_ITEM_LIST_PRICE = "order_item_list_price";
    /**
     * setDetailsItbis zeroes the tax amount and tax percent but leaves the tax format text as it
     * was.
     */
    private static final String KEY_ORDER_ITEM_TAX_AMOUNT = "order_item_tax_amount";
    private static final String KEY_ORDER_ITEM_TAX_PERCENT = "order_item_tax_percent";
    private static final String KEY_ORDER_ITEM_TAX_FORMAT = "order_item_tax_format";
    /**
     * The line amount is what the drop-size sum, the objective sums and every running total in the
     * list readers add up. No method here computes it, except setDetailsItbis, which sets it to
     * quantity times sale price.
     */
    private static final String KEY_ORDER_ITEM_AMOUNT = "order_item_amount";
    /**
     * These five discount and net-price columns are declared REAL DEFAULT 0 in both tables. An
     * insert that omits them stores 0 rather than NULL, and every write path in this class fills
     * all five explicitly.
     */
    private static final String KEY_ORDER_ITEM_DISCOUNT_PERCENT = "order_item_discount_percent";
    private static final String KEY_ORDER_ITEM_DISCOUNT_AMOUNT = "order_item_discount_amount";
    private static final String KEY_ORDER_ITEM_PRICE_NET = "order_item_price_net";
    private static final String KEY_ORDER_ITEM_MANUAL_DISCOUNT_PERCENT = "order_item_manual_discount_percent";
    private static final String KEY_ORDER_ITEM_MANUAL_DISCOUNT_AMOUNT = "order_item_manual_discount_amount";
    /**
     * The equivalent quantity is copied through unchanged on every write and read path; nothing
     * here calculates it.
     */
    private static final String KEY_QUANTITY_EQUIVALENT = "quantity_equivalent";
    /**
     * The joined readers take the product-name column label from ProductsModel.getKeyProductName,
     * and the distribution queries use the literal product_name. This constant is reachable only
     * through its getter.
     */
    private static final String KEY_PRODUCT_NAME = "product_name";

    /**
     * Static accessors let other models build queries against these table and column names.
     * Renaming a constant changes both the DDL below and every query that calls the getter, but
     * not the hard-coded table and column names in the report queries further down.
     */
    public static String getTableOrdersDetails() { return TABLE_ORDERS_DETAILS; }
    public static String getTableOrdersDetailsTemporary() { return TABLE_ORDERS_DETAILS_TEMPORARY; }
    public static String getKeyOrderItemDate() { return KEY_ORDER_ITEM_DATE; }
    public static String getKeyOrderItemQuantity() { return KEY_ORDER_ITEM_QUANTITY; }
    public static String getKeyOrderItemQuantityUnit() {
        return KEY_ORDER_ITEM_QUANTITY_UNIT;
    }
    public static String getKeyOrderItemQuantityBox() {
        return KEY_ORDER_ITEM_QUANTITY_BOX;
    }
    public static String getKeyOrderItemSalePrice() {
        return KEY_ORDER_ITEM_SALE_PRICE;
    }
    public static String getKeyOrderItemListPrice() {
        return KEY_ORDER_ITEM_LIST_PRICE;
    }
    public static String getKeyOrderItemTaxAmount() {
        return KEY_ORDER_ITEM_TAX_AMOUNT;
    }
    public static String getKeyOrderItemTaxPercent() {
        return KEY_ORDER_ITEM_TAX_PERCENT;
    }
    public static String getKeyOrderItemTaxFormat() {
        return KEY_ORDER_ITEM_TAX_FORMAT;
    }
    public static String getKeyOrderItemAmount() {
        return KEY_ORDER_ITEM_AMOUNT;
    }
    public static String getKeyQuantityEquivalent() {
        return KEY_QUANTITY_EQUIVALENT;
    }
    public static String getKeyProductName() {
        return KEY_PRODUCT_NAME;
    }
    public static String getKeyOrderItemPriceNet() {
        return KEY_ORDER_ITEM_PRICE_NET;
    }
    public static String getKeyOrderItemDiscountPercent() { return KEY_ORDER_ITEM_DISCOUNT_PERCENT; }
    public static String getKeyOrderItemDiscountAmount() { return KEY_ORDER_ITEM_DISCOUNT_AMOUNT; }
    public static String getKeyOrderItemManualDiscountPercent() {
        return KEY_ORDER_ITEM_MANUAL_DISCOUNT_PERCENT;
    }
    public static String getKeyOrderItemManualDiscountAmount() {
        return KEY_ORDER_ITEM_MANUAL_DISCOUNT_AMOUNT;
    }

    /**
     * The table has 25 columns in a fixed order and no primary key or unique constraint.
     * Uniqueness of a line is kept only by the update-then-insert logic in addItemToOrder, and the
     * copies between the two tables rely on this exact column order.
     */
    private final static String CREATE_TABLE_ORDERS_DETAILS = "CREATE TABLE " + getTableOrdersDetails() + "("
            + getKeyCompanyId() + " TEXT," + getKeyCostCenterCode() + " TEXT," + getKeyOrderId() + " INTEGER,"
            + getKeyProductReference() + " TEXT," + getKeyProductCode() + " TEXT," + getKeyWarehouseCode() + " TEXT,"
            + getKeyUnitId() + " INTEGER," + getKeyOrderItemQuantityUnit() + " REAL,"
            + getKeyOrderItemQuantityBox() + " REAL," + getKeyOrderItemQuantity() + " REAL,"
            + getKeyOrderItemSalePrice() + " REAL," + getKeyOrderItemListPrice() + " REAL,"
            + getKeyOrderItemTaxAmount() + " REAL," + getKeyOrderItemTaxPercent() + " REAL,"
            + getKeyOrderItemTaxFormat() + " TEXT," + getKeyOrderItemAmount()
            + " REAL," + getKeyOrderItemDate() + " DATE," + getKeyStatus() + " INTEGER," + getKeyDealId() + " INTEGER,"
            + getKeyQuantityEquivalent() + " REAL," + getKeyOrderItemDiscountPercent() + " REAL DEFAULT 0,"
            + getKeyOrderItemDiscountAmount() + " REAL DEFAULT 0," + getKeyOrderItemPriceNet() + " REAL DEFAULT 0,"
            + getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0,"
            + getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0" + ")";
    /**
     * Returns the DDL text as is. The statement has no IF NOT EXISTS clause, so running it against
     * a database that already has the table raises an SQLite error.
     */
    public static String getCreateTableOrdersDetails() {
        return CREATE_TABLE_ORDERS_DETAILS;
    }

    /**
     * The working table repeats the final table's 25 columns in the same positions. INSERT ...
     * SELECT * in saveOrderItemInFinalTable and putOrderDetailsInTemporaryTable matches columns by
     * position. A column added to one table and not the other, or placed elsewhere, makes those
     * copies fail on a count mismatch or store values in the wrong columns.
     */
    private final static String CREATE_TABLE_ORDERS_DETAILS_TEMPORARY = "CREATE TABLE "
            + getTableOrdersDetailsTemporary() + "(" + getKeyCompanyId() + " TEXT," + getKeyCostCenterCode() + " TEXT,"
            + getKeyOrderId() + " INTEGER," + getKeyProductReference() + " TEXT," + getKeyProductCode() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT," + getKeyUnitId() + " INTEGER," + getKeyOrderItemQuantityUnit() + " REAL,"
            + getKeyOrderItemQuantityBox() + " REAL," + getKeyOrderItemQuantity() + " REAL,"
            + getKeyOrderItemSalePrice() + " REAL," + getKeyOrderItemListPrice() + " REAL,"
            + getKeyOrderItemTaxAmount() + " REAL," + getKeyOrderItemTaxPercent() + " REAL,"
            + getKeyOrderItemTaxFormat() + " TEXT," + getKeyOrderItemAmount()
            + " REAL," + getKeyOrderItemDate() + " DATE," + getKeyStatus() + " INTEGER," + getKeyDealId() + " INTEGER,"
            + getKeyQuantityEquivalent() + " REAL," + getKeyOrderItemDiscountPercent() + " REAL DEFAULT 0,"
            + getKeyOrderItemDiscountAmount() + " REAL DEFAULT 0," + getKeyOrderItemPriceNet() + " REAL DEFAULT 0,"
            + getKeyOrderItemManualDiscountPercent() + " REAL DEFAULT 0,"
            + getKeyOrderItemManualDiscountAmount() + " REAL DEFAULT 0" + ")";
    public static String getCreateTableOrdersDetailsTemporary() {
        return CREATE_TABLE_ORDERS_DETAILS_TEMPORARY;
    }

    /**
     * Supplies the company code, seller code and company catalog code that the report queries and
     * getCountDistinct inline. It is also handed to ProductsModel when an order is reopened. The
     * getters are called at query time, so the values are never copied at construction.
     */
    private final DeviceSettingsController deviceSettings;
    /**
     * The activity goes to CommonModel. The settings controller is kept by reference for the query
     * methods below. removeItemFromCurrentOrder takes its own settings argument instead of using
     * this field.
     */
    public DetailsOfTheQuotationsModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        this.deviceSettings = deviceSettingsController;
    }

    /**
     * Converts any value to text with String.valueOf and wraps it as a quoted SQL literal with
     * embedded quotes doubled. For example, ab'c becomes 'ab''c'. A null argument becomes the
     * four-letter text null in quotes, not SQL NULL, so it matches only a stored string of those
     * letters.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inserts a working line or overwrites the existing one that has the same company, order id,
     * product reference and warehouse. The key comparison is exact, with no TRIM, and cost center
     * is not part of it. A second add of the same product in the same warehouse replaces
     * quantities and prices instead of adding a second row.
     */
    public long addItemToOrder(DetailsOfTheOrderController detailsOrder) {
        // A local result here, whereas the save and stamping methods further down write the
        // inherited inserted_id field.
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(getKeyCompanyId(), detailsOrder.getOrderItemCompanyID());
        values.put(getKeyCostCenterCode(), detailsOrder.getOrderItemCostCenterCode());
        values.put(getKeyOrderId(), detailsOrder.getOrderItemID());
        values.put(getKeyProductReference(), detailsOrder.getOrderItemProductReference());
        values.put(getKeyProductCode(), detailsOrder.getOrderItemProductCode());
        values.put(getKeyWarehouseCode(), detailsOrder.getOrderItemWarehouseCode());
        values.put(getKeyUnitId(), detailsOrder.getOrderItemUniteID());
        values.put(getKeyOrderItemQuantityUnit(), detailsOrder.getOrderItemQuantityUnit());
        values.put(getKeyOrderItemQuantityBox(), detailsOrder.getOrderItemQuantityBox());
        values.put(getKeyOrderItemQuantity(), detailsOrder.getOrderItemQuantity());
        values.put(getKeyOrderItemSalePrice(), detailsOrder.getOrderItemSalePrice());
        values.put(getKeyOrderItemListPrice(), detailsOrder.getOrderItemListPrice());
        values.put(getKeyOrderItemAmount(), detailsOrder.getOrderItemAmount());
        values.put(getKeyOrderItemTaxAmount(), detailsOrder.getOrderItemTaxAmount());
        values.put(getKeyOrderItemTaxPercent(), detailsOrder.getOrderItemTaxPercent());
        values.put(getKeyOrderItemTaxFormat(), detailsOrder.getOrderItemTaxFormat());
        values.put(getKeyOrderItemDate(), detailsOrder.getOrderItemDate());
        values.put(getKeyDealId(), detailsOrder.getOrderItemOfferID());
        // Status is always stored as 0 on this path, whatever status the controller carries.
        values.put(getKeyStatus(), 0);
        values.put(getKeyQuantityEquivalent(), detailsOrder.getQuantityEquivalent());
        values.put(getKeyOrderItemDiscountPercent(), detailsOrder.getOrderItemDiscountPercent());
        values.put(getKeyOrderItemDiscountAmount(), detailsOrder.getOrderItemDiscountAmount());
        values.put(getKeyOrderItemPriceNet(), detailsOrder.getOrderItemPriceNet());
        values.put(getKeyOrderItemManualDiscountPercent(), detailsOrder.getOrderItemManualDiscountPercent());
        values.put(getKeyOrderItemManualDiscountAmount(), detailsOrder.getOrderItemManualDiscountAmount());
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The update runs first. Its result is the number of rows it changed, and that number
            // decides whether a new row is needed. All 25 values, including the key columns, are
            // written again into the matched row.
            inserted_id = dataBaseManager.update(getTableOrdersDetailsTemporary(), values,
                    getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyProductReference()
                            + " = ? AND " + getKeyWarehouseCode() + " =?", new String[]{
                            detailsOrder.getOrderItemCompanyID(), Integer.toString(detailsOrder.getOrderItemID()),
                            detailsOrder.getOrderItemProductReference(), detailsOrder.getOrderItemWarehouseCode()
                    });
            // A zero count means no line with this key exists yet. For example, the first add of a
            // product updates 0 rows and falls through to insert. A later add with a new quantity
            // updates 1 row and returns 1, so no duplicate line is created.
            if (inserted_id == 0) {
                inserted_id = dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Deletes the working line that has the same four-column key used by addItemToOrder and then
     * clears the product's order flag through ProductsModel. The return value is the delete count,
     * so 0 means no matching line was present.
     */
    public long removeItemFromCurrentOrder(DetailsOfTheOrderController detailsOrder,
                                           DeviceSettingsController deviceSettingsController) {
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The exact-match key must agree with what was stored. A product reference or
            // warehouse that differs only by surrounding spaces deletes nothing, unlike the
            // TRIM-based lookups in getOrderItem.
            inserted_id = dataBaseManager.delete(getTableOrdersDetailsTemporary(),
                    getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ? AND " + getKeyProductReference()
                            + " = ? AND " + getKeyWarehouseCode() + " =?", new String[]{
                            detailsOrder.getOrderItemCompanyID(), Integer.toString(detailsOrder.getOrderItemID()),
                            detailsOrder.getOrderItemProductReference(), detailsOrder.getOrderItemWarehouseCode()
                    });
            // Unmark the removed product as part of the order
            ProductsModel productModel = new ProductsModel(getActivity(), deviceSettingsController);
            // The flag reset runs even when the delete removed no rows. An SQLException thrown by
            // the delete skips it, because both steps share one try block.
            productModel.addOrRemoveProductToOrder(detailsOrder.getOrderItemProductReference(), 0);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Looks up a working line by product reference and company only, so order id and warehouse are
     * ignored. It returns a fresh, unpopulated controller rather than null when nothing matches,
     * so callers must inspect the fields to detect a miss.
     */
    public DetailsOfTheOrderController getOrderItem(String _product_reference, String company_catalog_code) {
        DetailsOfTheOrderController detailsOrder = new DetailsOfTheOrderController();

        try {
            // Both sides are trimmed, so values stored or passed with surrounding spaces still
            // match. The query has no ORDER BY, so when the product sits in several warehouses the
            // row read first is whichever SQLite returns first.
            String SQLQuery = "SELECT * FROM " + getTableOrdersDetailsTemporary() + " WHERE " + "TRIM("
                    + getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" +  " " + " AND "
                    + "TRIM(" + getKeyProductReference() + ") = TRIM(" + sqlLiteral(_product_reference) + ");";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // moveToFirst returns false on an empty result, which leaves the controller at its
            // defaults. Only the first row is read even when more match.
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
                // Status and deal id are read back here so the controller reflects what was
                // stored, including the 0 status forced by the write paths.
                detailsOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                detailsOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                detailsOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                detailsOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountPercent()));
                detailsOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountAmount()));
                detailsOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemPriceNet()));
                detailsOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountPercent()));
                detailsOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountAmount()));
            }
            // The cursor is closed on the normal path after mapping. An exception thrown between
            // rawQuery and this line leaves the cursor unclosed, because there is no finally
            // block.
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return detailsOrder;
    }

    /**
     * Same lookup as the two-argument overload, with the warehouse added to the trimmed
     * conditions. Each warehouse line for the product can be fetched separately.
     */
    public DetailsOfTheOrderController getOrderItem(String _product_reference, String company_catalog_code,
                                                    String warehouse_code) {
        DetailsOfTheOrderController detailsOrder = new DetailsOfTheOrderController();

        try {
            // All three comparisons trim both sides. Because addItemToOrder matches exactly, a
            // padded warehouse code can be found here yet still miss in the upsert and delete.
            String SQLQuery = "SELECT * FROM " + getTableOrdersDetailsTemporary() + " WHERE " + "TRIM("
                    + getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" +  " " + " AND "
                    + "TRIM(" + getKeyProductReference() + ") = TRIM(" + sqlLiteral(_product_reference) + ") AND " + "TRIM("
                    + getKeyWarehouseCode() + ") = TRIM(" + sqlLiteral(warehouse_code) + ");";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // On a miss the returned controller is new and empty, exactly as in the two-argument
            // overload.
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
                detailsOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountPercent()));
                detailsOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountAmount()));
                detailsOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemPriceNet()));
                detailsOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountPercent()));
                detailsOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountAmount()));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return detailsOrder;
    }

    /**
     * Lists every working line for the company, joined to products to attach the product name, and
     * sets a cumulative amount on each item. The inner join drops lines whose trimmed product
     * reference has no product row for that company, so the list can be shorter than the table.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItemsTemporary(String company_catalog_code) {

        // Running total carried across rows. Each item receives the sum of its own amount and
        // those of all earlier rows, not the order total.
        double _ItemTotalAmount = 0.0;
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();

        try {
            // The join condition compares only trimmed product references. The company restriction
            // on products is in the WHERE clause, where the untrimmed p company column must equal
            // the trimmed literal exactly.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetailsTemporary() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " AND " +
                    "p." + getKeyCompanyId() + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + ";";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // An empty result leaves the list empty, never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductCode()));
                    // Product name comes from the joined products column, which is why this reader
                    // sets a name while getOrderItem does not.
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                            ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountAmount()));
                    // Amounts 10, 25 and 5 give totals 10, 35 and 40 on the three items. Only the
                    // last item carries the grand total, and the row order is whatever SQLite
                    // returns, since there is no ORDER BY.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Same as the one-argument overload, restricted to lines of one warehouse. The warehouse
     * condition is an exact comparison on the untrimmed column, unlike the trimmed company
     * comparison.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItemsTemporary(String company_catalog_code,
                                                                             String warehouse_code) {

        // Running total restarts at zero for each call, so it covers only this warehouse's lines.
        double _ItemTotalAmount = 0.0;
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();

        try {
            // The final condition has no TRIM and no trailing semicolon, unlike the company
            // conditions before it.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetailsTemporary() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " AND " +
                    "p." + getKeyCompanyId() + " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " AND " +
                    "d." + getKeyWarehouseCode() + " = " +  sqlLiteral(warehouse_code);
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                            ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountAmount()));
                    // Same cumulative scheme as above: the last item's total is the sum of the
                    // amounts of this warehouse's joined lines.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Reads the saved lines of one order from the final table, joined to products on trimmed
     * company and product reference. The order id is an int placed straight into the SQL text, so
     * it needs no quoting.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItems(int _OrderID, String company_catalog_code) {
        double _ItemTotalAmount = 0.0;
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();
        try {
            // Here the company match sits inside the join condition, on both sides trimmed, which
            // differs from the working-table readers above that restrict the product company in
            // WHERE.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ")" +
                    " AND " + "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference()
                    + ")) " + "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" + " = " + "TRIM(" +
                    sqlLiteral(company_catalog_code) + ")" + "  AND d." + getKeyOrderId() + " = " + _OrderID;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                            ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountAmount()));
                    // The cumulative amount uses the same running scheme, so the last item of a
                    // saved order holds the sum of its joined line amounts.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Lists a customer's saved lines for one product within one year. It joins the order header to
     * reach the customer code and applies strftime('%Y') to the line date. The header join matches
     * on order id only.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItemClient(String customerCode, String productReference,
                                                                         String year, String company_catalog_code) {
        double _ItemTotalAmount = 0.0;
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();
        try {
            // The product and customer comparisons trim only the passed literal, not the stored
            // column, so stored values with surrounding spaces do not match.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ")" +
                    " AND " + "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference()
                    + ")) " + "INNER JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " h ON(h." +
                    getKeyOrderId() + ") = (d." + getKeyOrderId() + ") " + "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" +
                    " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " " + " AND " + "d." + getKeyProductReference() +
                    " = TRIM(" + sqlLiteral(productReference) + ") AND h." + OrdersHeaderModel.getKeyCustomerCode() + " = TRIM(" + sqlLiteral(customerCode) +
                    ") AND strftime('%Y', d." + getKeyOrderItemDate() + ") = TRIM(" + sqlLiteral(year) + ")";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                            ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountAmount()));
                    // Running total over this customer's lines for the product in the year, built
                    // the same way as in the other readers.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Same as the year overload with an added month condition on the line date.
     */
    public ArrayList<DetailsOfTheOrderController> getAllOrdersItemClient(String customerCode, String productReference,
                                                                         String year, String month, String company_catalog_code) {
        double _ItemTotalAmount = 0.0;
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();
        try {
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ")" +
                    " AND " + "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference()
                    + ")) " + "INNER JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " h ON(h." +
                    getKeyOrderId() + ") = (d." + getKeyOrderId() + ") " + "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" +
                    " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " " + " AND " + "d." + getKeyProductReference() +
                    " = TRIM(" + sqlLiteral(productReference) + ") AND h." + OrdersHeaderModel.getKeyCustomerCode() + " = TRIM(" + sqlLiteral(customerCode) +
                    ") AND strftime('%Y', d." + getKeyOrderItemDate() + ") = TRIM(" + sqlLiteral(year) + ") AND strftime('%m', d." +
                    getKeyOrderItemDate() + ") = TRIM(" + sqlLiteral(month) + ")";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // The full query text is written to the Android log at error level on every call,
            // before the cursor is checked.
            Log.e("SQLQuery", SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyCostCenterCode()));
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyProductCode()));
                    detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                            ProductsModel.getKeyProductName()));
                    detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyWarehouseCode()));
                    detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityUnit()));
                    detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantityBox()));
                    detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemQuantity()));
                    detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemSalePrice()));
                    detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemListPrice()));
                    detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount()));
                    detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxAmount()));
                    detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemTaxPercent()));
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                            getKeyOrderItemTaxFormat()));
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemPriceNet()));
                    detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountPercent()));
                    detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemManualDiscountAmount()));
                    // Running total for the customer's lines of that product in that month.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                            getKeyOrderItemAmount());
                    detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Lists the products sold by the device's seller to matching customers within a date range,
     * one entry per product. Each entry carries a customer count. The method returns null, not an
     * empty list, when nothing matches.
     */
    public ArrayList<ParentExpListDistribution> getItemsToDistribution(Distribution distributionController) {
        ArrayList<ParentExpListDistribution> parentExpListDistributions = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Table and column names in this query are literals, not the getters above. It filters
            // on the customer's company code from device settings, which is the company code
            // rather than the catalog code used by the line readers. The dates are compared as
            // YYYY-MM-DD text, inclusive at both ends.
            String SQLQuery = "select d." + getKeyProductReference() + ", p." + "product_name" + " from " +
                    "table_orders_header h inner join table_customers c on h.customer_code = c.customer_code " +
                    "inner join table_orders_details d on d.order_id = h.order_id inner join table_products p " +
                    "on p.product_reference = d.product_reference where " + "c." + getKeyCompanyId() + " = " +
                    sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + " and h.seller_code = " +
                    sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) + " and strftime" + "('%Y-%m-%d', h.order_date)"
                    + " between " + sqlLiteral(distributionController.getFromDate()) + " and "
                    + sqlLiteral(distributionController.getToDate());
            // Zero means no day filter. Any other value must equal the customer's day_id.
            if (distributionController.getOnlyCustomersOfTheDay() != 0) {
                SQLQuery = SQLQuery + " and " + "c.day_id" + " = " + distributionController.getOnlyCustomersOfTheDay();
            }
            // Each code list adds an IN condition only when it is non-empty. An empty list applies
            // no restriction rather than matching nothing.
            if (distributionController.getRouteCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.route_code" + " in " + getCodesString(distributionController.
                        getRouteCodes());
            }
            if (distributionController.getAreaCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.area_code" + " in " + getCodesString(distributionController.
                        getAreaCodes());
            }
            // Explicit product references take precedence. When any are given, the classification,
            // subclassification, family, type, group and brand lists are ignored entirely.
            if (distributionController.getProductReferences().size() > 0) {
                SQLQuery = SQLQuery + " and " + "p.product_reference" + " in " + getCodesString(distributionController
                        .getProductReferences());
            } else {
                if (distributionController.getClassificationCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.classification_code" + " in " + getCodesString(
                            distributionController.getClassificationCodes());
                }
                if (distributionController.getSubClassificationCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.subclassification_code" + " in " + getCodesString(
                            distributionController.getSubClassificationCodes());
                }
                if (distributionController.getFamilyCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.family_code" + " in " + getCodesString(
                            distributionController.getFamilyCodes());
                }
                if (distributionController.getProductTypeCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.product_type_code" + " in " + getCodesString(
                            distributionController.getProductTypeCodes());
                }
                if (distributionController.getGroupCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.group_code" + " in " + getCodesString(
                            distributionController.getGroupCodes());
                }
                // Brand ids go through getCodesInteger and all other lists through getCodesString,
                // matching the numeric brand column and the text code columns.
                if (distributionController.getBrandId().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.brand_id" + " in " + getCodesInteger(
                            distributionController.getBrandId());
                }
            }
            // Grouping by product reference gives one row per product across all matching orders
            // and customers. The selected name comes from that group's product row.
            SQLQuery = SQLQuery + " group by p." + getKeyProductReference();
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // getCount is checked before the list is created, so an empty result returns null.
            // Callers must handle null as well as a list.
            if (cursor != null && cursor.getCount() > 0) {
                parentExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ParentExpListDistribution parentExpListDistribution = new ParentExpListDistribution();
                    parentExpListDistribution.setProduct_reference(cursor.getString(cursor.
                            getColumnIndexOrThrow(getKeyProductReference())));
                    parentExpListDistribution.setProduct_name(cursor.getString(cursor.
                            getColumnIndexOrThrow("product_name")));
                    // The count query gets the same arguments for every product, so each entry
                    // receives the same customer total. One extra query runs per product row, and
                    // the long result is cast to int.
                    parentExpListDistribution.setTotal_child((int) getTotalChildToDistribution(distributionController));
                    parentExpListDistributions.add(parentExpListDistribution);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return parentExpListDistributions;
    }

    /**
     * Counts customers of the device's company and seller that pass the same day, route and area
     * filters as the distribution query. Date and product filters are not applied, so the figure
     * is the size of the customer base rather than the number of buyers.
     */
    private long getTotalChildToDistribution(Distribution distributionController) {

        long value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String SQLQuery = "select count(*) from table_customers c where c." + getKeyCompanyId() + " = " +
                    sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) + " and c.seller_code = " +
                    sqlLiteral(deviceSettings.getDeviceSettingSellerCode());
            // Zero again means no day restriction, matching the rule in getItemsToDistribution.
            if (distributionController.getOnlyCustomersOfTheDay() != 0) {
                SQLQuery = SQLQuery + " and " + "c.day_id" + " = " + distributionController.getOnlyCustomersOfTheDay();
            }
            if (distributionController.getRouteCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.route_code" + " in " + getCodesString(distributionController.
                        getRouteCodes());
            }
            if (distributionController.getAreaCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.area_code" + " in " + getCodesString(distributionController.
                        getAreaCodes());
            }

            // count(*) always returns one row, even when no customer matches, so the value is 0 in
            // that case rather than left at its initial value by a missing row.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Read with getInt and widened to long; the caller narrows it back to int.
                value = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }

    /**
     * Lists products of the device's company catalog that pass the product and category filters,
     * one per reference. Only the products table is queried, so no order or customer condition
     * applies. total_child is never set on these entries.
     */
    public ArrayList<ParentExpListDistribution> getItemsNotBuyToDistribution(Distribution distributionController) {
        ArrayList<ParentExpListDistribution> parentExpListDistributions = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The company filter here uses the catalog code, whereas getItemsToDistribution
            // filters customers by the company code.
            String SQLQuery = "select p." + getKeyProductReference() + ", p." + "product_name" +
                    " from " + "table_products" + " p where " + "p." + getKeyCompanyId() + " = " +
                    sqlLiteral(deviceSettings.getDeviceSettingCompanyCatalogCode());
            // As in getItemsToDistribution, explicit product references replace all category
            // filters rather than combining with them.
            if (distributionController.getProductReferences().size() > 0) {
                SQLQuery = SQLQuery + " and " + "p.product_reference" + " in " + getCodesString(
                        distributionController.getProductReferences());
            } else {
                if (distributionController.getClassificationCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.classification_code" + " in " +
                            getCodesString(distributionController.getClassificationCodes());
                }
                if (distributionController.getSubClassificationCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.subclassification_code" + " in " +
                            getCodesString(distributionController.getSubClassificationCodes());
                }
                if (distributionController.getFamilyCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.family_code" + " in " + getCodesString(
                            distributionController.getFamilyCodes());
                }
                if (distributionController.getProductTypeCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.product_type_code" + " in " + getCodesString(
                            distributionController.getProductTypeCodes());
                }
                if (distributionController.getGroupCodes().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.group_code" + " in " + getCodesString(
                            distributionController.getGroupCodes());
                }
                if (distributionController.getBrandId().size() > 0) {
                    SQLQuery = SQLQuery + " and " + "p.brand_id" + " in " + getCodesInteger(
                            distributionController.getBrandId());
                }
            }
            // Grouping by reference collapses duplicate product rows for the same reference into
            // one entry.
            SQLQuery = SQLQuery + " group by p." + getKeyProductReference();
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // Returns null when no product passes the filters.
            if (cursor != null && cursor.getCount() > 0) {
                parentExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ParentExpListDistribution parentExpListDistribution = new ParentExpListDistribution();
                    parentExpListDistribution.setProduct_reference(cursor.getString(cursor.
                            getColumnIndexOrThrow(getKeyProductReference())));
                    parentExpListDistribution.setProduct_name(cursor.getString(cursor.
                            getColumnIndexOrThrow("product_name")));
                    parentExpListDistributions.add(parentExpListDistribution);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return parentExpListDistributions;
    }

    /**
     * Builds one drop-size entry per product classification for the device's seller over a date
     * range. Each entry holds the summed line amount, the number of distinct orders containing
     * that classification and the average amount per order. Returns null when no rows match.
     */
    public ArrayList<DropSizeChild> getItemsToDropSize(DropSize dropSizeModel) {
        ArrayList<DropSizeChild> dropSizeChildArrayList = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The sum runs over line amounts of every matching order, grouped by classification.
            // The classifications join supplies the name, so a classification code without a row
            // in that table drops its lines from the result.
            String SQLQuery = "select p.classification_code, cl.classification_name, sum(d.order_item_amount) orders_amount " +
                    "from table_orders_details d inner join table_products p on d.product_reference = p.product_reference " +
                    "inner join table_orders_header h on h.order_id = d.order_id inner join table_classifications cl " +
                    "on cl.classification_code = p.classification_code inner join table_customers c on c.customer_code = h.customer_code " +
                    "where c." + getKeyCompanyId() + " = " + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h.seller_code = " + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) +
                    " and strftime('%Y-%m-%d', h.order_date) between " + sqlLiteral(dropSizeModel.getFromDate()) +
                    " and " + sqlLiteral(dropSizeModel.getToDate());
            // An empty route list applies no route filter. The same route rule is repeated in
            // getDropSizeOrdersQuantity so both figures cover the same orders.
            if (dropSizeModel.getRouteCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.route_code" + " in " + getCodesString(dropSizeModel.getRouteCodes());
            }
            SQLQuery = SQLQuery + " group by p.classification_code";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                dropSizeChildArrayList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DropSizeChild dropSizeChild = new DropSizeChild();
                    dropSizeChild.setClassification_code(cursor.getString(cursor.
                            getColumnIndexOrThrow("classification_code")));
                    dropSizeChild.setClassification_name(cursor.getString(cursor.
                            getColumnIndexOrThrow("classification_name")));
                    dropSizeChild.setOrders_amount(cursor.getDouble(cursor.
                            getColumnIndexOrThrow("orders_amount")));
                    // The order count is fetched with a separate query per classification and must
                    // use the same filters as the sum, or the average mixes two different sets of
                    // orders.
                    dropSizeChild.setOrders_quantity(getDropSizeOrdersQuantity(dropSizeModel,
                            dropSizeChild.getClassification_code()));
                    // Average amount per order. For example, 600 summed over 4 distinct orders
                    // gives 150. The zero check keeps the division from producing an infinite or
                    // NaN value when the count query fails and returns 0.
                    if (dropSizeChild.getOrders_quantity() > 0) {
                        dropSizeChild.setDrop_size_amount(dropSizeChild.getOrders_amount() /
                                dropSizeChild.getOrders_quantity());
                    } else {
                        dropSizeChild.setDrop_size_amount(0.0);
                    }
                    dropSizeChildArrayList.add(dropSizeChild);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return dropSizeChildArrayList;
    }

    /**
     * Counts how many distinct orders contain at least one line of the given classification under
     * the drop-size filters. The answer is the number of grouped rows, not a value read from the
     * rows.
     */
    private int getDropSizeOrdersQuantity(DropSize dropSizeModel, String classification_code) {
        int value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String SQLQuery = "select h.order_id from table_orders_details d inner join table_products p " +
                    "on d.product_reference = p.product_reference inner join table_orders_header h on h.order_id = d.order_id" +
                    " inner join table_classifications cl on cl.classification_code = p.classification_code inner join table_customers c " +
                    "on c.customer_code = h.customer_code " +
                    "where c." + getKeyCompanyId() + " = " + sqlLiteral(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h.seller_code = " + sqlLiteral(deviceSettings.getDeviceSettingSellerCode()) +
                    " and strftime('%Y-%m-%d', h.order_date) between " + sqlLiteral(dropSizeModel.getFromDate()) +
                    " and " + sqlLiteral(dropSizeModel.getToDate()) + " and p.classification_code = " + sqlLiteral(classification_code);
            if (dropSizeModel.getRouteCodes().size() > 0) {
                SQLQuery = SQLQuery + " and " + "c.route_code" + " in " + getCodesString(dropSizeModel.getRouteCodes());
            }
            // Grouping by classification and order id gives one row per order. For example, one
            // order with three lines of the classification and another with one line produce 2
            // rows, so the count is 2.
            SQLQuery = SQLQuery + " group by p.classification_code, h.order_id";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // Only the row count is used, so the cursor is never positioned or read.
            if (cursor != null && cursor.getCount() > 0) {
                value = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }

    /**
     * Returns the single most recent saved line for a customer and product. It returns null when
     * there is none, unlike getOrderItem, which returns an empty controller.
     */
    public DetailsOfTheOrderController getAllOrdersItemClientLastBuy(String customerCode, String productReference,
                                                                     String company_catalog_code) {
        double _ItemTotalAmount = 0.0;
        DetailsOfTheOrderController detailOrder = null;
        try {
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " +
                    getTableOrdersDetails() + " d INNER JOIN " + ProductsModel.getTableProducts() + " p ON(" +
                    "TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ")" +
                    " AND " + "TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference()
                    + ")) " + "INNER JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " h ON(h." +
                    getKeyOrderId() + ") = (d." + getKeyOrderId() + ") " + "WHERE " + "TRIM(d." + getKeyCompanyId() + ")" +
                    " = " + "TRIM(" + sqlLiteral(company_catalog_code) + ")" + " " + " AND " + "d." + getKeyProductReference() +
                    " = TRIM(" + sqlLiteral(productReference) + ") AND h." + OrdersHeaderModel.getKeyCustomerCode() + " = TRIM(" + sqlLiteral(customerCode) +
                    ") ORDER BY datetime(d." + getKeyOrderItemDate() + ") DESC LIMIT 1";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.moveToFirst()) {
                // The controller is created only when a row exists, which is what makes the null
                // return possible.
                detailOrder = new DetailsOfTheOrderController();
                detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor,
                        getKeyCostCenterCode()));
                detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor,
                        getKeyProductReference()));
                detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor,
                        getKeyProductCode()));
                detailOrder.setOrderItemProductName(ADGCursorGetString.getStringByColumnName(cursor,
                        ProductsModel.getKeyProductName()));
                detailOrder.setOrderItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor,
                        getKeyWarehouseCode()));
                detailOrder.setOrderItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                detailOrder.setOrderItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemQuantityUnit()));
                detailOrder.setOrderItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemQuantityBox()));
                detailOrder.setOrderItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemQuantity()));
                detailOrder.setOrderItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemSalePrice()));
                detailOrder.setOrderItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemListPrice()));
                detailOrder.setOrderItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemAmount()));
                detailOrder.setOrderItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemTaxAmount()));
                detailOrder.setOrderItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemTaxPercent()));
                detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor,
                        getKeyOrderItemTaxFormat()));
                detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyQuantityEquivalent()));
                detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountPercent()));
                detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemDiscountAmount()));
                detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemPriceNet()));
                detailOrder.setOrderItemManualDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountPercent()));
                detailOrder.setOrderItemManualDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemManualDiscountAmount()));

                // With at most one row, the total equals that row's amount; the running-sum form
                // matches the list readers.
                _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor,
                        getKeyOrderItemAmount());
                detailOrder.setOrderItemTotalAmount(_ItemTotalAmount);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return detailOrder;
    }

    /**
     * Package-private. It deletes every working line regardless of company, order or warehouse and
     * returns the number of rows removed.
     */
    long deleteDetailsOfTheOrdersTemporary() {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersDetailsTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return deleted;
    }

    /**
     * Deletes the saved lines of one order. Company and order id are compared exactly, with no
     * TRIM, and the number of deleted rows is returned.
     */
    public long deleteDetailsOfTheOrders(int _OrderID, String company_catalog_code) {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND "
                    + getKeyOrderId() + " = ?", new String[]{company_catalog_code, String.valueOf(_OrderID)});
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return deleted;
    }

    /**
     * Replaces an order's saved lines with the entire working table and returns how many final
     * rows now carry that order id. The working rows must already hold the order id, for example
     * after setOrderItemID. Otherwise the copied rows keep their old id and the count does not
     * include them.
     */
    public long saveOrderItemInFinalTable(long _ItemOrderInsertedID, String company_catalog_code) {
        // Writes the inherited inserted_id field rather than a local variable.
        inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Old saved lines for this company and order are removed first, so the copy below does
            // not duplicate them. This delete count is discarded later.
            inserted_id = dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND "
                    + getKeyOrderId() + " = ? ", new String[]{company_catalog_code,
                    String.valueOf(_ItemOrderInsertedID)});
            // Every working row is copied, with no company, order or warehouse filter, relying on
            // the two tables having identical column order.
            dataBaseManager.execSQL("INSERT INTO " + getTableOrdersDetails() + " SELECT * FROM "
                    + getTableOrdersDetailsTemporary());
            // The count filters on order id alone. Saved rows of another company that share the
            // same id are counted too.
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableOrdersDetails() + " WHERE "
                    + getKeyOrderId() + " = " + _ItemOrderInsertedID);
            // The delete count is reset so the method reports the copied result instead. A query
            // that finds no rows leaves it at 0.
            inserted_id = 0;
            if (cursor != null && cursor.moveToFirst()) {
                inserted_id = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Per-warehouse version of the save. Only this warehouse's final lines for the order are
     * deleted, and only this warehouse's working lines are copied. Saving two warehouses of one
     * document therefore takes two calls, and each call leaves the other warehouse's saved lines
     * alone.
     */
    public long saveOrderItemInFinalTable(long _ItemOrderInsertedID, String company_catalog_code,
                                          String warehouse_code) {
        inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.delete(getTableOrdersDetails(), getKeyCompanyId() + " = ? AND "
                    + getKeyOrderId() + " = ? AND " + getKeyWarehouseCode() + " = ?", new String[]{
                    company_catalog_code, String.valueOf(_ItemOrderInsertedID), warehouse_code});
            // The working rows of this warehouse are copied whatever order id they hold. Their ids
            // should already be stamped by the warehouse overload of setOrderItemID for the count
            // below to see them.
            dataBaseManager.execSQL("INSERT INTO " + getTableOrdersDetails() + " SELECT * FROM "
                    + getTableOrdersDetailsTemporary() + " WHERE " + getKeyWarehouseCode() + " = "
                    + sqlLiteral(warehouse_code));
            // The count is limited to this order and warehouse; company is not part of the
            // condition.
            Cursor cursor = dataBaseManager.rawQuery("SELECT * FROM " + getTableOrdersDetails() +
                    " WHERE " + getKeyOrderId() + " = " + _ItemOrderInsertedID + " AND "
                    + getKeyWarehouseCode() + " = " + sqlLiteral(warehouse_code));
            inserted_id = 0;
            if (cursor != null && cursor.moveToFirst()) {
                inserted_id = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /*
     ** Recalculates the temporary details without taxes when the document is a fiscal credit.
     */

    public long setDetailsItbis(String company_catalog_code) {
        // Writes the inherited field. The result is the row count of the last per-line update
        // only, not a total, and it stays 0 when there is no cash record, when the type differs
        // from 3, or when there are no lines.
        inserted_id = 0;
        try {
            CustomerCashQuotationModel customerCashModel = new CustomerCashQuotationModel(getActivity());
            // Reads the working cash record through CustomerCashQuotationModel. A null result
            // leaves every line untouched.
            CustomerCash customerCash = customerCashModel.getTemp();
            if (customerCash != null) {
                //Validate if the Document type is credit fiscal. (3)
                if (customerCash.getNcf_type().equals("3")) {
                    DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                    // Lines come from getAllOrdersItemsTemporary, which inner joins products. A
                    // working line with no matching product row is not recalculated.
                    for (DetailsOfTheOrderController detail : getAllOrdersItemsTemporary(company_catalog_code)) {
                        ContentValues values = new ContentValues();
                        values.put(getKeyOrderItemListPrice(), detail.getOrderItemSalePrice());
                        values.put(getKeyOrderItemTaxAmount(), 0);
                        values.put(getKeyOrderItemTaxPercent(), 0);
                        // For quantity 4 and sale price 25 the amount becomes 100, with tax 0 and
                        // list price 25. Running the method again gives the same values, because
                        // it starts from the stored sale price.
                        values.put(getKeyOrderItemAmount(), detail.getOrderItemQuantity() * detail.getOrderItemSalePrice());
                        // The update key has five columns, including cost center, one more than
                        // the upsert in addItemToOrder. The values come from the rows just read,
                        // so each update targets the row it was built from.
                        String[] args = {detail.getOrderItemCompanyID(), detail.getOrderItemCostCenterCode(),
                                String.valueOf(detail.getOrderItemID()), detail.getOrderItemProductReference(), detail.getOrderItemWarehouseCode()};
                        inserted_id = dataBaseManager.update(getTableOrdersDetailsTemporary(), values,
                                getKeyCompanyId() + " = ? AND " + getKeyCostCenterCode() + " = ? AND "
                                        + getKeyOrderId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyWarehouseCode() + " = ?", args);
                    }
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Stamps the given order id on every working line, with no condition, and returns the number
     * of rows changed. The long id is stored in the INTEGER column.
     */
    public long setOrderItemID(long orderItemID) {
        inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyOrderId(), orderItemID);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.update(getTableOrdersDetailsTemporary(), values, null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Stamps the order id and the warehouse's cost center only on working lines of that warehouse.
     * Lines in different warehouses can then carry different order ids before each is saved with
     * the warehouse overload of saveOrderItemInFinalTable.
     */
    public long setOrderItemID(long orderItemID, UsersWarehousesController usersWarehouse) {
        inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyOrderId(), orderItemID);
        values.put(getKeyCostCenterCode(), usersWarehouse.getCostCenterCode());
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.update(getTableOrdersDetailsTemporary(), values,
                    getKeyWarehouseCode() + " = ?", new String[]{usersWarehouse.getWarehouseCode()});
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Loads a saved order into the working table for editing. It clears the working table, copies
     * the order's final rows back by position and flags each product as in the order. It returns
     * the number of lines read back.
     */
    public long putOrderDetailsInTemporaryTable(int orderID, String company_catalog_code) {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Every working row is removed first, so lines from any other document are discarded
            // rather than merged.
            dataBaseManager.execSQL("DELETE FROM " + getTableOrdersDetailsTemporary());
            // The company comparison is trimmed on both sides. The order id is an int written
            // directly into the SQL.
            String SQLQuery = "INSERT INTO " + getTableOrdersDetailsTemporary()
                    + " SELECT * FROM " + getTableOrdersDetails() + " WHERE " + "TRIM("
                    + getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(company_catalog_code) +
                    ") AND " + getKeyOrderId() + " = " + orderID;
            dataBaseManager.execSQL(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // Mark the products of the edited order as added to the order

        ArrayList<DetailsOfTheOrderController> ListDetails = getAllOrdersItemsTemporary(company_catalog_code);
        // The count comes from the joined reader, so copied lines whose product has no product row
        // are neither counted nor flagged. This read-back and the flagging run outside the try
        // block, so they also run after a failed copy.
        inserted_id = ListDetails.size();
        ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);

        // Each listed product reference gets flag 1 through ProductsModel. A product that appears
        // in several warehouses is flagged once per line.
        for (int i = 0; i < inserted_id; i++) {
            productModel.addOrRemoveProductToOrder(ListDetails.get(i).getOrderItemProductReference(), 1);
        }

        return inserted_id;
    }

    /**
     * Package-private. It empties both tables and returns only the final-table delete count.
     */
    long clearAllOrdersDetails() {
        long record = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            record = dataBaseManager.delete(getTableOrdersDetails(), null, null);
            dataBaseManager.delete(getTableOrdersDetailsTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return record;
    }

    /**
     * Lists the distinct years found in saved line dates across all companies. Each year gets its
     * 0-based cursor position as its id, so ids change if the set of years changes. Returns null
     * when the table is empty.
     */
    public ArrayList<YearModel> getOrdersYears() {
        ArrayList<YearModel> yearModels = null;
        try {
            // No ORDER BY is given, so the year order, and therefore the position-based ids,
            // follow whatever order SQLite produces.
            String SQLQuery = "SELECT DISTINCT strftime('%Y', d." + getKeyOrderItemDate() + ")" +
                    " as " + YearModel.getKeyYearName() + " FROM " + getTableOrdersDetails() + " d ";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                yearModels = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    YearModel yearModel = new YearModel();
                    yearModel.setYear_id(cursor.getPosition());
                    yearModel.setYear_name(cursor.getString(cursor.getColumnIndexOrThrow(YearModel.getKeyYearName())));
                    yearModels.add(yearModel);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return yearModels;
    }

    /**
     * Same distinct-year query, restricted to one product reference, returning plain year strings.
     * Returns null when the product has no saved lines.
     */
    public ArrayList<String> getOrdersYearsList(String productReference) {
        ArrayList<String> years = null;
        try {
            // Only the passed reference is trimmed, so a stored reference with surrounding spaces
            // is not matched.
            String SQLQuery = "SELECT DISTINCT strftime('%Y', d." + getKeyOrderItemDate() + ")" +
                    " as " + YearModel.getKeyYearName() + " FROM " + getTableOrdersDetails() + " d WHERE d."
                    + getKeyProductReference() + " = TRIM(" + sqlLiteral(productReference) + ")";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                years = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    years.add(cursor.getString(cursor.getColumnIndexOrThrow(YearModel.getKeyYearName())));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return years;
    }

    /**
     * Inserts the given lines into the working table under the order id taken from the header. It
     * is a plain insert with no key check, so lines already present produce duplicates that
     * addItemToOrder's update later changes all at once.
     */
    public void insertTempDetailsFromOrder(ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers,
                                           OrdersHeaderController ordersHeaderTemp) {
        for (DetailsOfTheOrderController detailsOfTheOrderController : detailsOfTheOrderControllers) {
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), detailsOfTheOrderController.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), detailsOfTheOrderController.getOrderItemCostCenterCode());
            values.put(getKeyOrderId(), ordersHeaderTemp.getOrderID());
            values.put(getKeyProductReference(), detailsOfTheOrderController.getOrderItemProductReference());
            values.put(getKeyProductCode(), detailsOfTheOrderController.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), detailsOfTheOrderController.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), detailsOfTheOrderController.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), detailsOfTheOrderController.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), detailsOfTheOrderController.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), detailsOfTheOrderController.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), detailsOfTheOrderController.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), detailsOfTheOrderController.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), detailsOfTheOrderController.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), detailsOfTheOrderController.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), detailsOfTheOrderController.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), detailsOfTheOrderController.getOrderItemTaxFormat());
            // The line date is replaced with the current time from DateTime.getDateTime24 rather
            // than kept from the source line. Year and month reports then date these lines by when
            // they were copied.
            values.put(getKeyOrderItemDate(), DateTime.getDateTime24());
            values.put(getKeyDealId(), detailsOfTheOrderController.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detailsOfTheOrderController.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), detailsOfTheOrderController.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), detailsOfTheOrderController.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), detailsOfTheOrderController.getOrderItemPriceNet());
            values.put(getKeyOrderItemManualDiscountPercent(), detailsOfTheOrderController.getOrderItemManualDiscountPercent());
            values.put(getKeyOrderItemManualDiscountAmount(), detailsOfTheOrderController.getOrderItemManualDiscountAmount());
            // Each line has its own try block, so a failing insert is reported and the loop
            // continues with the next line. A partial copy is left in place rather than rolled
            // back.
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
    }

    /**
     * Sums saved line amounts for orders dated within the objective's period. Each product-side
     * criterion of the objective detail that is present narrows the sum. No seller or company
     * condition is applied.
     */
    public double getObjectiveAccomplished(ObjectiveHeader objectiveHeader, ObjectiveDetail objectiveDetail) {
        double amount = 0.00;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The header join matches company and order id, while the product join matches
            // reference only. A reference present in several companies' product rows makes a line
            // count once per matching product row.
            String SQLQuery = "select sum(d.order_item_amount) orders_amount from table_orders_details d " +
                    "inner join table_orders_header h on h.company_id = d.company_id and h.order_id = d.order_id " +
                    "inner join table_products p on p.product_reference = d.product_reference where " +
                    "strftime('%Y-%m-%d', h.order_date) between " + sqlLiteral(objectiveHeader.getFrom_date()) +
                    " and " + sqlLiteral(objectiveHeader.getTo_date());
            // A null or empty text criterion adds no condition, so an objective with no criteria
            // sums every line in the period.
            if (objectiveDetail.getProduct_reference() != null && !objectiveDetail.getProduct_reference().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.product_reference" + " = " +
                        sqlLiteral(objectiveDetail.getProduct_reference());
            }
            if (objectiveDetail.getClassification_code() != null && !objectiveDetail.getClassification_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.classification_code" + " = " +
                        sqlLiteral(objectiveDetail.getClassification_code());
            }
            if (objectiveDetail.getSubclassification_code() != null &&
                    !objectiveDetail.getSubclassification_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.subclassification_code" + " = " +
                        sqlLiteral(objectiveDetail.getSubclassification_code());
            }
            // Brand 0 means any brand; other ids are written as numbers without quoting.
            if (objectiveDetail.getBrand_id() != 0) {
                SQLQuery = SQLQuery + " and " + "p.brand_id" + " = " +
                        objectiveDetail.getBrand_id();
            }
            if (objectiveDetail.getFamily_code() != null && !objectiveDetail.getFamily_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.family_code" + " = " +
                        sqlLiteral(objectiveDetail.getFamily_code());
            }

            // A sum over no rows still returns one row, with a NULL value, so the count check
            // passes and the value read here decides the result.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow("orders_amount"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return amount;
    }

    /**
     * Same sum and criteria as getObjectiveAccomplished, but for orders whose date equals the
     * given day, compared as YYYY-MM-DD text.
     */
    public double getDayObjectiveAccomplished(ObjectiveDetail objectiveDetail, String date) {
        double amount = 0.00;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String SQLQuery = "select sum(d.order_item_amount) orders_amount from table_orders_details d " +
                    "inner join table_orders_header h on h.company_id = d.company_id and h.order_id = d.order_id " +
                    "inner join table_products p on p.product_reference = d.product_reference where " +
                    "strftime('%Y-%m-%d', h.order_date) = " + sqlLiteral(date);
            // The same criteria as the period version, each added only when present.
            if (objectiveDetail.getProduct_reference() != null && !objectiveDetail.getProduct_reference().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.product_reference" + " = " +
                        sqlLiteral(objectiveDetail.getProduct_reference());
            }
            if (objectiveDetail.getClassification_code() != null && !objectiveDetail.getClassification_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.classification_code" + " = " +
                        sqlLiteral(objectiveDetail.getClassification_code());
            }
            if (objectiveDetail.getSubclassification_code() != null &&
                    !objectiveDetail.getSubclassification_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.subclassification_code" + " = " +
                        sqlLiteral(objectiveDetail.getSubclassification_code());
            }
            if (objectiveDetail.getBrand_id() != 0) {
                SQLQuery = SQLQuery + " and " + "p.brand_id" + " = " +
                        objectiveDetail.getBrand_id();
            }
            if (objectiveDetail.getFamily_code() != null && !objectiveDetail.getFamily_code().isEmpty()) {
                SQLQuery = SQLQuery + " and " + "p.family_code" + " = " +
                        sqlLiteral(objectiveDetail.getFamily_code());
            }

            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                amount = cursor.getDouble(cursor.getColumnIndexOrThrow("orders_amount"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return amount;
    }

    /**
     * Copies lines into the working table under each line's own order id and stamps the current
     * time as the line date. Like insertTempDetailsFromOrder, it inserts without a key check and
     * continues past a failing insert.
     */
    public void insertFromTemp(ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers) {
        for (DetailsOfTheOrderController detailsOfTheOrderController : detailsOfTheOrderControllers) {
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), detailsOfTheOrderController.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), detailsOfTheOrderController.getOrderItemCostCenterCode());
            values.put(getKeyOrderId(), detailsOfTheOrderController.getOrderItemID());
            values.put(getKeyProductReference(), detailsOfTheOrderController.getOrderItemProductReference());
            values.put(getKeyProductCode(), detailsOfTheOrderController.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), detailsOfTheOrderController.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), detailsOfTheOrderController.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), detailsOfTheOrderController.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), detailsOfTheOrderController.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), detailsOfTheOrderController.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), detailsOfTheOrderController.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), detailsOfTheOrderController.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), detailsOfTheOrderController.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), detailsOfTheOrderController.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), detailsOfTheOrderController.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), detailsOfTheOrderController.getOrderItemTaxFormat());
            values.put(getKeyOrderItemDate(), DateTime.getDateTime24());
            values.put(getKeyDealId(), detailsOfTheOrderController.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detailsOfTheOrderController.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), detailsOfTheOrderController.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), detailsOfTheOrderController.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), detailsOfTheOrderController.getOrderItemPriceNet());
            values.put(getKeyOrderItemManualDiscountPercent(), detailsOfTheOrderController.getOrderItemManualDiscountPercent());
            values.put(getKeyOrderItemManualDiscountAmount(), detailsOfTheOrderController.getOrderItemManualDiscountAmount());
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
    }

    /**
     * Variant of insertFromTemp that assigns the given order id to every copied line in place of
     * the one carried by each controller.
     */
    public void insertFromTemp(ArrayList<DetailsOfTheOrderController> detailsOfTheOrderControllers, long order_id) {
        for (DetailsOfTheOrderController detailsOfTheOrderController : detailsOfTheOrderControllers) {
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), detailsOfTheOrderController.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), detailsOfTheOrderController.getOrderItemCostCenterCode());
            values.put(getKeyOrderId(), order_id);
            values.put(getKeyProductReference(), detailsOfTheOrderController.getOrderItemProductReference());
            values.put(getKeyProductCode(), detailsOfTheOrderController.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), detailsOfTheOrderController.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), detailsOfTheOrderController.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), detailsOfTheOrderController.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), detailsOfTheOrderController.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), detailsOfTheOrderController.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), detailsOfTheOrderController.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), detailsOfTheOrderController.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), detailsOfTheOrderController.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), detailsOfTheOrderController.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), detailsOfTheOrderController.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), detailsOfTheOrderController.getOrderItemTaxFormat());
            values.put(getKeyOrderItemDate(), DateTime.getDateTime24());
            values.put(getKeyDealId(), detailsOfTheOrderController.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detailsOfTheOrderController.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), detailsOfTheOrderController.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), detailsOfTheOrderController.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), detailsOfTheOrderController.getOrderItemPriceNet());
            values.put(getKeyOrderItemManualDiscountPercent(), detailsOfTheOrderController.getOrderItemManualDiscountPercent());
            values.put(getKeyOrderItemManualDiscountAmount(), detailsOfTheOrderController.getOrderItemManualDiscountAmount());
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                dataBaseManager.insert(getTableOrdersDetailsTemporary(), null, values);
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
    }

    /**
     * Counts how many distinct product references appear in saved lines of the device's catalog
     * company with line dates in the inclusive range. Lines A, A and B give 2.
     */
    public long getCountDistinct(String fromDate, String toDate) {
        long value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // date() turns each stored date into YYYY-MM-DD text, which is then compared as text.
            // The bounds must use that same form, or the comparison orders them alphabetically and
            // selects the wrong lines.
            String sqlQuery = "SELECT COUNT(" + getKeyProductReference() + ") from (SELECT DISTINCT " +
                    getKeyProductReference() + " FROM " + getTableOrdersDetails() + " WHERE " + "TRIM(" +
                    getKeyCompanyId() + ")" + " = " + "TRIM(" + sqlLiteral(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") AND " +
                    "date(" + getKeyOrderItemDate() + ") >= " + sqlLiteral(fromDate) + " AND " + "date(" + getKeyOrderItemDate() +
                    ") <= " + sqlLiteral(toDate) + ");";
            Cursor cursor = dataBaseManager.rawQuery(sqlQuery);
            // The outer COUNT always yields one row, so the value is 0 when nothing matches.
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }
}
