/*
 * Keeps quotation line items in a temporary SQLite table and reads them back. The class supplies
 * the table's CREATE statement and column names. It copies each DetailsOfTheOrderController field
 * by field into ContentValues for insertion, and rebuilds controllers from a query joined to the
 * products table to get the product name. Rows are deleted either all at once or per order under
 * the device's company catalog code. Each operation opens its own DatabaseManager from the
 * inherited activity and database handler; an SQLException is caught, shown as a message and
 * passed to HandleTryCatchException, so callers get a returned default rather than a thrown
 * exception.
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
import com.pelranix.sdmv2.controllers.DetailsOfTheOrderController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

/**
 * Shared column names such as company id, order id, product reference, warehouse, unit, status and
 * deal id come from getters inherited from CommonModel, along with getActivity, getDbHandler and
 * showingErrorMessage; only the item-specific columns are declared here.
 */
public class DetailsOfTheQuotationsTempModel extends CommonModel {

    private static final String TABLE_ORDERS_TEMP_DETAILS = "table_quotation_temp_details";

    /**
     * This statement is built during static initialization from getters for constants declared
     * further down. It works because those constants are compile-time String literals, which Java
     * inlines, so the getters already return their values here. If one were instead computed at
     * run time, its getter would return null at this point and the column would be named "null".
     * The table has no primary key, so rows are identified only by SQLite's implicit rowid. The
     * discount and net price columns default to 0 when an insert omits them.
     */
    private final static String CREATE_TABLE_ORDERS_TEMP_DETAILS = "CREATE TABLE " + getTableOrdersTempDetails() + "("
            + getKeyCompanyId() + " TEXT," + getKeyCostCenterCode() + " TEXT," + getKeyOrderId() + " INTEGER," + getKeyProductReference() + " TEXT,"
            + getKeyProductCode() + " TEXT," + getKeyWarehouseCode() + " TEXT," + getKeyUnitId() + " INTEGER," + getKeyOrderItemQuantityUnit() + " REAL,"
            + getKeyOrderItemQuantityBox() + " REAL," + getKeyOrderItemQuantity() + " REAL," + getKeyOrderItemSalePrice() + " REAL,"
            + getKeyOrderItemListPrice() + " REAL," + getKeyOrderItemTaxAmount() + " REAL," + getKeyOrderItemTaxPercent() + " REAL,"
            + getKeyOrderItemTaxFormat() + " TEXT," + getKeyOrderItemAmount() + " REAL," + getKeyOrderItemDate() + " DATE,"
            + getKeyStatus() + " INTEGER," + getKeyDealId() + " INTEGER," + getKeyQuantityEquivalent() + " REAL," + getKeyOrderItemDiscountPercent() + " REAL DEFAULT 0,"
            + getKeyOrderItemDiscountAmount() + " REAL DEFAULT 0," + getKeyOrderItemPriceNet() + " REAL DEFAULT 0" + ")";

    //TABLE OrderItem KEYS
    private static final String KEY_ORDER_ITEM_DATE = "order_item_date";
    private static final String KEY_ORDER_ITEM_QUANTITY = "order_item_quantity";
    private static final String KEY_ORDER_ITEM_QUANTITY_UNIT = "order_item_quantity_unit";
    private static final String KEY_ORDER_ITEM_QUANTITY_BOX = "order_item_quantity_box";
    private static final String KEY_ORDER_ITEM_SALE_PRICE = "order_item_sale_price";
    private static final String KEY_ORDER_ITEM_LIST_PRICE = "order_item_list_price";
    private static final String KEY_ORDER_ITEM_TAX_AMOUNT = "order_item_tax_amount";
    private static final String KEY_ORDER_ITEM_TAX_PERCENT = "order_item_tax_percent";
    private static final String KEY_ORDER_ITEM_TAX_FORMAT = "order_item_tax_format";
    private static final String KEY_ORDER_ITEM_AMOUNT = "order_item_amount";
    private static final String KEY_QUANTITY_EQUIVALENT = "quantity_equivalent";
    private static final String KEY_ORDER_ITEM_DISCOUNT_PERCENT = "order_item_discount_percent";
    private static final String KEY_ORDER_ITEM_DISCOUNT_AMOUNT = "order_item_discount_amount";
    private static final String KEY_ORDER_ITEM_PRICE_NET = "order_item_price_net";


    /**
     * Supplies the company catalog code that filters both get and delete(int); it is not used by
     * either create.
     */
    private final DeviceSettingsController deviceSettings;

    public DetailsOfTheQuotationsTempModel(Activity activity, DeviceSettingsController deviceSettings) {
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    public static String getTableOrdersTempDetails() {
        return TABLE_ORDERS_TEMP_DETAILS;
    }

    public static String getCreateTableOrdersTempDetails() {
        return CREATE_TABLE_ORDERS_TEMP_DETAILS;
    }

    public static String getKeyOrderItemDate() {
        return KEY_ORDER_ITEM_DATE;
    }
    public static String getKeyOrderItemQuantity() {
        return KEY_ORDER_ITEM_QUANTITY;
    }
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
    public static String getKeyOrderItemDiscountPercent() {
        return KEY_ORDER_ITEM_DISCOUNT_PERCENT;
    }
    public static String getKeyOrderItemDiscountAmount() {
        return KEY_ORDER_ITEM_DISCOUNT_AMOUNT;
    }
    public static String getKeyOrderItemPriceNet() {
        return KEY_ORDER_ITEM_PRICE_NET;
    }

    /**
     * Inserts one item before it belongs to an order. The order id and status are written as 0
     * whatever the controller holds. It returns the value reported by DatabaseManager.insert, or 0
     * if an SQLException is caught.
     */
    public long create(DetailsOfTheOrderController detail) {
        long inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyCompanyId(), detail.getOrderItemCompanyID());
        values.put(getKeyCostCenterCode(), detail.getOrderItemCostCenterCode());
        // Order id 0 marks the row as not yet attached, so it is read back by get(0) and removed
        // by delete(0). Those calls also require the stored company id to match the device's
        // catalog code.
        values.put(getKeyOrderId(), 0);
        values.put(getKeyProductReference(), detail.getOrderItemProductReference());
        values.put(getKeyProductCode(), detail.getOrderItemProductCode());
        values.put(getKeyWarehouseCode(), detail.getOrderItemWarehouseCode());
        values.put(getKeyUnitId(), detail.getOrderItemUniteID());
        values.put(getKeyOrderItemQuantityUnit(), detail.getOrderItemQuantityUnit());
        values.put(getKeyOrderItemQuantityBox(), detail.getOrderItemQuantityBox());
        values.put(getKeyOrderItemQuantity(), detail.getOrderItemQuantity());
        values.put(getKeyOrderItemSalePrice(), detail.getOrderItemSalePrice());
        values.put(getKeyOrderItemListPrice(), detail.getOrderItemListPrice());
        values.put(getKeyOrderItemAmount(), detail.getOrderItemAmount());
        values.put(getKeyOrderItemTaxAmount(), detail.getOrderItemTaxAmount());
        values.put(getKeyOrderItemTaxPercent(), detail.getOrderItemTaxPercent());
        values.put(getKeyOrderItemTaxFormat(), detail.getOrderItemTaxFormat());
        values.put(getKeyOrderItemDate(), detail.getOrderItemDate());
        values.put(getKeyDealId(), detail.getOrderItemOfferID());
        // Status always starts at 0 here; get reads it back into setOrderItemStatus unchanged.
        values.put(getKeyStatus(), 0);
        values.put(getKeyQuantityEquivalent(), detail.getQuantityEquivalent());
        values.put(getKeyOrderItemDiscountPercent(), detail.getOrderItemDiscountPercent());
        values.put(getKeyOrderItemDiscountAmount(), detail.getOrderItemDiscountAmount());
        values.put(getKeyOrderItemPriceNet(), detail.getOrderItemPriceNet());
        try {
            // A new DatabaseManager is created per call; nothing keeps a connection between calls.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.insert(getTableOrdersTempDetails(), null, values);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Inserts every detail under the given order_id, one insert per item with no transaction
     * around the loop. The return value is the id from the last insert that succeeded. For
     * example, items stored as rows 7, 8 and 9 return 9. An empty list returns 0.
     */
    public long create(ArrayList<DetailsOfTheOrderController> details, long order_id) {
        long inserted_id = 0;
        for (DetailsOfTheOrderController detail : details) {
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), detail.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), detail.getOrderItemCostCenterCode());
            // Unlike the single-item create, the caller's order_id is stored here, so these rows
            // are found by get(order_id) rather than get(0).
            values.put(getKeyOrderId(), order_id);
            values.put(getKeyProductReference(), detail.getOrderItemProductReference());
            values.put(getKeyProductCode(), detail.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), detail.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), detail.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), detail.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), detail.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), detail.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), detail.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), detail.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), detail.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), detail.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), detail.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), detail.getOrderItemTaxFormat());
            values.put(getKeyOrderItemDate(), detail.getOrderItemDate());
            values.put(getKeyDealId(), detail.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detail.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), detail.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), detail.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), detail.getOrderItemPriceNet());
            // The try sits inside the loop, so an SQLException on one item is reported and the
            // loop moves on to the next. Rows already inserted stay, and inserted_id keeps the
            // last successful value.
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                inserted_id = dataBaseManager.insert(getTableOrdersTempDetails(), null, values);
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return inserted_id;
    }

    public ArrayList<DetailsOfTheOrderController> get(int order_id) {
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();
        try {
            // Escape single quotes so the catalog code stays inside its SQL string literal
            String companyCatalogCode = String.valueOf(deviceSettings.getDeviceSettingCompanyCatalogCode()).replace("'", "''");
            // Both sides of the product reference join are trimmed, so a reference stored with
            // stray spaces still matches its product. The inner join drops any item with no
            // product row under the same company, so it never appears in the result. The detail
            // company column is trimmed, but the product company column is compared as stored.
            // order_id is an int concatenated directly, so it needs no quoting; get(0) returns the
            // rows stored by the single-item create.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() + " FROM " + getTableOrdersTempDetails() + " d INNER JOIN "
                    + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + "))"
                    + " WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM('" + companyCatalogCode + "')"
                    + " AND p." + getKeyCompanyId() + " = TRIM('" + companyCatalogCode + "')"
                    + " AND d." + getKeyOrderId() + " = " + order_id + ";";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The query selects d.* plus only the product name from p, so every other column read
            // below comes from the temporary detail row.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // When the query returns no rows, moveToFirst is false and the method returns the
            // empty list; a null cursor is treated the same way.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailOrder.setOrderItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    // The row's order id column, not a separate per-item key, is what fills the
                    // controller's item ID. For rows from the single-item create this is therefore
                    // 0.
                    detailOrder.setOrderItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()));
                    detailOrder.setOrderItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailOrder.setOrderItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    // The product name is the only value taken from the joined products table; the
                    // detail table has no column for it.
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
                    // Status is read back as stored; both create methods write 0, and nothing in
                    // this class changes it.
                    detailOrder.setOrderItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailOrder.setOrderItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailOrder.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailOrder.setOrderItemDiscountPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()));
                    detailOrder.setOrderItemDiscountAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()));
                    detailOrder.setOrderItemPriceNet(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()));
                    ordersItems.add(detailOrder);
                } while (cursor.moveToNext());
            }
            // The cursor is closed once reading ends, including when it held no rows.
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            // On an SQLException the items collected so far are still returned, and may be none.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ordersItems;
    }

    /**
     * Package-private, with null selection and arguments, so it removes every row in the table
     * regardless of company or order id. It returns what DatabaseManager.delete reports, or 0 on
     * an SQLException.
     */
    long delete() {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersTempDetails(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return deleted;
    }

    /**
     * Deletes the rows of one order for the device's company, using bound arguments rather than
     * concatenated values. Unlike get, the company id is compared without TRIM, so the stored
     * value must equal the catalog code exactly. delete(0) clears items added by the single-item
     * create.
     */
    public long delete(int order_id) {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableOrdersTempDetails(),
                    getKeyCompanyId() + " = ?" +
                            " AND " + getKeyOrderId() + " = ?",
                    new String[]{
                            deviceSettings.getDeviceSettingCompanyCatalogCode(),
                            String.valueOf(order_id)});
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return deleted;
    }
}
