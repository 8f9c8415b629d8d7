/*
 * Keeps invoice lines in SQLite across three tables: a working table for the invoice being edited,
 * a final table for saved invoices, and an inventory table that totals quantities sold per company
 * and product. Lines are edited in the working table through insert and remove, and
 * putDetailsInTemporary loads a saved invoice back into it. The setInvoiceItemID,
 * saveInvoiceItemInFinalTable, deleteTemporary sequence stamps, publishes and clears it. Stock
 * changes go through ProductWarehousesModel.updateStock and product flags through
 * ProductsModel.addOrRemoveProductToInvoice. Reads join the products table for names, and the
 * drop-size methods join invoice headers, classifications and customers to compute average sales
 * per invoice for each classification.
 */
package com.pelranix.sdmv2.models.inventoryAndBilling;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.DetailsOfTheInvoiceController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.controllers.InventoryController;
import com.pelranix.sdmv2.controllers.Restocking;
import com.pelranix.sdmv2.models.products.ProductWarehousesModel;
import com.pelranix.sdmv2.models.products.ProductsModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.updates.objectives.drop_size.DropSize;
import com.pelranix.sdmv2.updates.objectives.drop_size.DropSizeChild;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

/**
 * Every query is scoped by a company code taken from the shared device settings, and every method
 * catches SQLException, shows the message, and returns whatever default or partial result it had
 * reached.
 */
public class DetailsOfTheInvoiceModel extends CommonModel {

    /**
     * Final table: rows here belong to saved invoices and are what the stock, restocking,
     * drop-size and distinct-count queries read.
     */
    private final static String TABLE_INVOICE_DETAILS = "table_invoice_details";
    /**
     * Working copy of the invoice currently being edited; insert, remove, get(String) and
     * getTemporary act here, and saveInvoiceItemInFinalTable copies it wholesale into the final
     * table.
     */
    private final static String TABLE_INVOICE_DETAILS_TEMPORARY = "table_invoice_details_temporary";
    private final static String KEY_INVOICE_ITEM_DATE = "invoice_item_date";
    private final static String KEY_INVOICE_ITEM_QUANTITY = "invoice_item_quantity";
    private final static String KEY_INVOICE_ITEM_QUANTITY_UNIT = "invoice_item_quantity_unit";
    private final static String KEY_INVOICE_ITEM_QUANTITY_BOX = "invoice_item_quantity_box";
    private final static String KEY_INVOICE_ITEM_SALE_PRICE = "invoice_item_sale_price";
    private final static String KEY_INVOICE_ITEM_LIST_PRICE = "invoice_item_list_price";
    private final static String KEY_INVOICE_ITEM_TAX_AMOUNT = "invoice_item_tax_amount";
    private final static String KEY_INVOICE_ITEM_TAX_PERCENT = "invoice_item_tax_percent";
    private final static String KEY_INVOICE_ITEM_TAX_FORMAT = "invoice_item_tax_format";
    private final static String KEY_INVOICE_ITEM_AMOUNT = "invoice_item_amount";
    private final static String KEY_QUANTITY_EQUIVALENT = "quantity_equivalent";
    /**
     * Scratch table rebuilt by getRestocking on each call, holding at most one summed quantity per
     * company and product reference.
     */
    private final static String TABLE_INVENTORY = "table_inventory";
    /**
     * The quantity column reuses the invoice item quantity name, so getInventory can read it with
     * the same key as the invoice tables.
     */
    private final static String CREATE_TABLE_INVENTORY = "CREATE TABLE " + getTableInventory() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyInvoiceItemQuantity() + " REAL)";
    /**
     * Column order here must match CREATE_TABLE_INVOICE_DETAILS_TEMPORARY exactly, because rows
     * move between the two tables with INSERT ... SELECT *, which maps columns by position rather
     * than by name.
     */
    private final static String CREATE_TABLE_INVOICE_DETAILS = "CREATE TABLE " + getTableInvoiceDetails() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCostCenterCode() + " TEXT,"
            + getKeyInvoiceId() + " INTEGER,"
            + getKeyProductReference() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyUnitId() + " INTEGER,"
            + getKeyInvoiceItemQuantityUnit() + " REAL,"
            + getKeyInvoiceItemQuantityBox() + " REAL,"
            + getKeyInvoiceItemQuantity() + " REAL,"
            + getKeyInvoiceItemSalePrice() + " REAL,"
            + getKeyInvoiceItemListPrice() + " REAL,"
            + getKeyInvoiceItemTaxAmount() + " REAL,"
            + getKeyInvoiceItemTaxPercent() + " REAL,"
            + getKeyInvoiceItemTaxFormat() + " TEXT,"
            + getKeyInvoiceItemAmount() + " REAL,"
            + getKeyInvoiceItemDate() + " DATE,"
            + getKeyStatus() + " INTEGER,"
            + getKeyDealId() + " INTEGER,"
            + getKeyBelongToAnOffer() + " INTEGER,"
            + getKeyQuantityEquivalent() + " REAL,"
            + getKeyProductCode() + " TEXT)";
    /**
     * Same columns in the same order as the final table; adding or reordering a column in only one
     * of the two statements would shift values into the wrong columns when rows are copied with
     * SELECT *.
     */
    private final static String CREATE_TABLE_INVOICE_DETAILS_TEMPORARY = "CREATE TABLE " + getTableInvoiceDetailsTemporary() + "("
            + getKeyCompanyId() + " TEXT,"
            + getKeyCostCenterCode() + " TEXT,"
            + getKeyInvoiceId() + " INTEGER,"
            + getKeyProductReference() + " TEXT,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyUnitId() + " INTEGER,"
            + getKeyInvoiceItemQuantityUnit() + " REAL,"
            + getKeyInvoiceItemQuantityBox() + " REAL,"
            + getKeyInvoiceItemQuantity() + " REAL,"
            + getKeyInvoiceItemSalePrice() + " REAL,"
            + getKeyInvoiceItemListPrice() + " REAL,"
            + getKeyInvoiceItemTaxAmount() + " REAL,"
            + getKeyInvoiceItemTaxPercent() + " REAL,"
            + getKeyInvoiceItemTaxFormat() + " TEXT,"
            + getKeyInvoiceItemAmount() + " REAL,"
            + getKeyInvoiceItemDate() + " DATE,"
            + getKeyStatus() + " INTEGER,"
            + getKeyDealId() + " INTEGER,"
            + getKeyBelongToAnOffer() + " INTEGER,"
            + getKeyQuantityEquivalent() + " REAL,"
            + getKeyProductCode() + " TEXT)";
    /**
     * Supplies the company catalog code that filters most queries, plus the company code and
     * seller code used only by the drop-size queries.
     */
    private final DeviceSettingsController deviceSettings;

    /**
     * Nothing is queried at construction; each method opens its own DatabaseManager from the
     * activity and the inherited database handler.
     */
    public DetailsOfTheInvoiceModel(Activity activity, DeviceSettingsController deviceSettingsController) {
        super(activity);
        deviceSettings = deviceSettingsController;
    }

    public static String getTableInventory() {
        return TABLE_INVENTORY;
    }

    public static String getCreateTableInventory() {
        return CREATE_TABLE_INVENTORY;
    }

    public static String getTableInvoiceDetails() {
        return TABLE_INVOICE_DETAILS;
    }

    public static String getTableInvoiceDetailsTemporary() {
        return TABLE_INVOICE_DETAILS_TEMPORARY;
    }

    public static String getKeyInvoiceItemDate() {
        return KEY_INVOICE_ITEM_DATE;
    }

    public static String getKeyInvoiceItemQuantity() {
        return KEY_INVOICE_ITEM_QUANTITY;
    }

    public static String getKeyInvoiceItemQuantityUnit() {
        return KEY_INVOICE_ITEM_QUANTITY_UNIT;
    }

    public static String getKeyInvoiceItemQuantityBox() {
        return KEY_INVOICE_ITEM_QUANTITY_BOX;
    }

    public static String getKeyInvoiceItemSalePrice() {
        return KEY_INVOICE_ITEM_SALE_PRICE;
    }

    public static String getKeyInvoiceItemListPrice() {
        return KEY_INVOICE_ITEM_LIST_PRICE;
    }

    public static String getKeyInvoiceItemTaxAmount() {
        return KEY_INVOICE_ITEM_TAX_AMOUNT;
    }

    public static String getKeyInvoiceItemTaxPercent() {
        return KEY_INVOICE_ITEM_TAX_PERCENT;
    }

    public static String getKeyInvoiceItemTaxFormat() {
        return KEY_INVOICE_ITEM_TAX_FORMAT;
    }

    public static String getKeyInvoiceItemAmount() {
        return KEY_INVOICE_ITEM_AMOUNT;
    }

    public static String getCreateTableInvoiceDetails() {
        return CREATE_TABLE_INVOICE_DETAILS;
    }

    public static String getCreateTableInvoiceDetailsTemporary() {
        return CREATE_TABLE_INVOICE_DETAILS_TEMPORARY;
    }

    public static String getKeyQuantityEquivalent() {
        return KEY_QUANTITY_EQUIVALENT;
    }

    /**
     * Turns any value into a single-quoted SQL literal with inner quotes doubled, so it can be
     * concatenated into raw SQL; a null value becomes the text null via String.valueOf and is
     * compared as that literal.
     */
    private static String quoted(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Upserts each line into the working table and returns the result of the last database call
     * made, so a trailing line with zero quantity leaves the previous line's result; for example,
     * lines of quantity 2 then 0 return what the first line's update or insert returned.
     */
    public long insert(ArrayList<DetailsOfTheInvoiceController> detailsInvoice) {
        long inserted_id = 0;
        // One ContentValues is reused for every line; this works because every column is put again
        // on each pass, so no value from an earlier line survives.
        ContentValues values = new ContentValues();
        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
        // A new DatabaseManager is not created per line; the single one built above serves the
        // whole batch.
        for (DetailsOfTheInvoiceController detail : detailsInvoice) {
            values.put(getKeyCompanyId(), detail.getInvoiceItemCompanyID());
            values.put(getKeyCostCenterCode(), detail.getInvoiceItemCostCenterCode());
            values.put(getKeyInvoiceId(), detail.getInvoiceItemID());
            values.put(getKeyProductReference(), detail.getInvoiceItemProductReference());
            values.put(getKeyWarehouseCode(), detail.getInvoiceItemWarehouseCode());
            values.put(getKeyUnitId(), detail.getInvoiceItemUniteID());
            values.put(getKeyInvoiceItemQuantityUnit(), detail.getInvoiceItemQuantityUnit());
            values.put(getKeyInvoiceItemQuantityBox(), detail.getInvoiceItemQuantityBox());
            values.put(getKeyInvoiceItemQuantity(), detail.getInvoiceItemQuantity());
            values.put(getKeyInvoiceItemSalePrice(), detail.getInvoiceItemSalePrice());
            values.put(getKeyInvoiceItemListPrice(), detail.getInvoiceItemListPrice());
            values.put(getKeyInvoiceItemAmount(), detail.getInvoiceItemAmount());
            values.put(getKeyInvoiceItemTaxAmount(), detail.getInvoiceItemTaxAmount());
            values.put(getKeyInvoiceItemTaxPercent(), detail.getInvoiceItemTaxPercent());
            values.put(getKeyInvoiceItemTaxFormat(), detail.getInvoiceItemTaxFormat());
            values.put(getKeyInvoiceItemDate(), detail.getInvoiceItemDate());
            values.put(getKeyDealId(), detail.getInvoiceItemOfferID());
            values.put(getKeyBelongToAnOffer(), detail.getInvoiceItemBelongToAnOffer());
            // Status is always reset to 0 on write, whatever the controller carried.
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detail.getQuantityEquivalent());
            values.put(getKeyProductCode(), detail.getInvoiceItemProductCode());
            try {
                // Lines with a quantity of zero or less are skipped entirely, so they neither
                // update nor remove an existing working row; removal goes through remove instead.
                if (detail.getInvoiceItemQuantity() > 0) {
                    // First match targets a regular, non-offer line with the same company,
                    // invoice, product reference and deal id; the literal 0 for the offer flag
                    // means an offer's bonus line is never matched by this step.
                    String SQLQueryWhereArgs = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyDealId() + " = ? AND " + getKeyBelongToAnOffer() + " = ?";
                    String[] args = {detail.getInvoiceItemCompanyID(), String.valueOf(detail.getInvoiceItemID()), detail.getInvoiceItemProductReference(), String.valueOf(detail.getInvoiceItemOfferID()), String.valueOf(0)};
                    inserted_id = dataBaseManager.update(getTableInvoiceDetailsTemporary(), values, SQLQueryWhereArgs, args);
                    // A zero result from update is taken to mean no row matched, which moves the
                    // search on to the looser key.
                    if (inserted_id == 0) {
                        // Second match drops the deal id and uses the line's own offer flag, so a
                        // line whose deal id changed, or a bonus line tied to an offer, still
                        // overwrites its existing row instead of duplicating it.
                        SQLQueryWhereArgs = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? AND " + getKeyProductReference() + " = ? AND " + getKeyBelongToAnOffer() + " = ?";
                        args = new String[]{detail.getInvoiceItemCompanyID(), String.valueOf(detail.getInvoiceItemID()), detail.getInvoiceItemProductReference(), String.valueOf(detail.getInvoiceItemBelongToAnOffer())};
                        inserted_id = dataBaseManager.update(getTableInvoiceDetailsTemporary(), values, SQLQueryWhereArgs, args);
                        // Only when neither key matched is a new row inserted, so at most one
                        // working row is kept per company, invoice, product and offer flag through
                        // this path.
                        if (inserted_id == 0) {
                            inserted_id = dataBaseManager.insert(getTableInvoiceDetailsTemporary(), null, values);
                        }
                    }
                }
            } catch (SQLException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        // With an empty list no iteration runs and 0 is returned.
        return inserted_id;
    }

    /**
     * Removes a product line from the working table, together with every line that belongs to its
     * offer when it carries one, and clears the product flag for all removed references; returns
     * the result of the first delete only.
     */
    public long remove(DetailsOfTheInvoiceController detailsInvoice) {
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Matches on company, invoice and product reference without any offer column, so every
            // working row for that product on that invoice is deleted, regular or bonus.
            String SQLQueryWhereArgs = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? AND " + getKeyProductReference() + " = ? ";
            String[] args = {detailsInvoice.getInvoiceItemCompanyID(), String.valueOf(detailsInvoice.getInvoiceItemID()), detailsInvoice.getInvoiceItemProductReference()};
            inserted_id = dataBaseManager.delete(getTableInvoiceDetailsTemporary(), SQLQueryWhereArgs, args);
            ArrayList<String> list_product_references = new ArrayList<>();
            list_product_references.add(detailsInvoice.getInvoiceItemProductReference());
            // Only lines carrying a positive offer id have dependent lines; those dependents are
            // rows whose offer-flag column holds this offer id.
            if (detailsInvoice.getInvoiceItemOfferID() > 0) {
                // The dependent references are read before they are deleted below, because after
                // the delete they could no longer be found to clear their product flags.
                ArrayList<DetailsOfTheInvoiceController> productLists = getTemporary(" AND " + getKeyBelongToAnOffer() + " = " + detailsInvoice.getInvoiceItemOfferID());
                for (DetailsOfTheInvoiceController detail : productLists) {
                    list_product_references.add(detail.getInvoiceItemProductReference());
                }
                SQLQueryWhereArgs = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? AND " + getKeyBelongToAnOffer() + " = ? ";
                args = new String[]{detailsInvoice.getInvoiceItemCompanyID(), String.valueOf(detailsInvoice.getInvoiceItemID()), String.valueOf(detailsInvoice.getInvoiceItemOfferID())};
                // Deletes every working row of this invoice whose offer flag equals the removed
                // line's offer id; its count is not added to the returned value.
                dataBaseManager.delete(getTableInvoiceDetailsTemporary(), SQLQueryWhereArgs, args);
            }
            if (!list_product_references.isEmpty()) {
                ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);
                // Passes 0 for the whole list at once, the same call putDetailsInTemporary makes
                // with 1 when loading lines.
                productModel.addOrRemoveProductToInvoice(list_product_references, 0);
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Looks up the regular, non-offer working line for one product reference in the device's
     * catalog company; when no row matches, the freshly constructed controller is returned
     * unchanged, so callers get an object rather than null.
     */
    public DetailsOfTheInvoiceController get(String _product_reference) {
        DetailsOfTheInvoiceController detailsInvoice = new DetailsOfTheInvoiceController();
        try {
            // Both sides are trimmed so stored codes padded with spaces still match; the offer
            // flag of 0 excludes bonus lines of offers.
            String SQLQuery = "SELECT * FROM " + getTableInvoiceDetailsTemporary() + " "
                    + "WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") "
                    + " AND TRIM(" + getKeyProductReference() + ") = TRIM(" + quoted(_product_reference) + ") AND " + getKeyBelongToAnOffer() + " = 0;";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // Only the first matching row is read even if several exist.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    detailsInvoice.setInvoiceItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailsInvoice.setInvoiceItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailsInvoice.setInvoiceItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    detailsInvoice.setInvoiceItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailsInvoice.setInvoiceItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailsInvoice.setInvoiceItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailsInvoice.setInvoiceItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityUnit()));
                    detailsInvoice.setInvoiceItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityBox()));
                    detailsInvoice.setInvoiceItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    detailsInvoice.setInvoiceItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemSalePrice()));
                    detailsInvoice.setInvoiceItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemListPrice()));
                    detailsInvoice.setInvoiceItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemAmount()));
                    detailsInvoice.setInvoiceItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxAmount()));
                    detailsInvoice.setInvoiceItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxPercent()));
                    detailsInvoice.setInvoiceItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemTaxFormat()));
                    detailsInvoice.setInvoiceItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemDate()));
                    detailsInvoice.setInvoiceItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailsInvoice.setInvoiceItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailsInvoice.setInvoiceItemBelongToAnOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBelongToAnOffer()));
                    detailsInvoice.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailsInvoice.setInvoiceItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return detailsInvoice;
    }

    /**
     * Reads working lines joined to their product names; whereArgs is appended verbatim after the
     * company condition, so a non-empty value must start with a connector such as " AND ", as
     * remove passes it.
     */
    public ArrayList<DetailsOfTheInvoiceController> getTemporary(String whereArgs) {
        double _ItemTotalAmount = 0;
        ArrayList<DetailsOfTheInvoiceController> invoiceItems = new ArrayList<>();
        try {
            // The inner join drops working rows whose company and product reference have no match
            // in the products table, so the list can be shorter than the working table.
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() +
                    " FROM " + getTableInvoiceDetailsTemporary() + " d " +
                    "INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") " +
                    "and TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ")";
            // Null or empty whereArgs leaves only the company filter, which is how
            // putDetailsInTemporary reads every line.
            if (!ADGString.emptyOrNull(whereArgs)) {
                SQLQuery = SQLQuery + whereArgs;
            }
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // An empty result skips the loop and returns an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DetailsOfTheInvoiceController detailInvoice = new DetailsOfTheInvoiceController();
                    detailInvoice.setInvoiceItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailInvoice.setInvoiceItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailInvoice.setInvoiceItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    detailInvoice.setInvoiceItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailInvoice.setInvoiceItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    detailInvoice.setInvoiceItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailInvoice.setInvoiceItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailInvoice.setInvoiceItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityUnit()));
                    detailInvoice.setInvoiceItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityBox()));
                    detailInvoice.setInvoiceItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    detailInvoice.setInvoiceItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemSalePrice()));
                    detailInvoice.setInvoiceItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemListPrice()));
                    detailInvoice.setInvoiceItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemAmount()));
                    detailInvoice.setInvoiceItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxAmount()));
                    detailInvoice.setInvoiceItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxPercent()));
                    detailInvoice.setInvoiceItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemTaxFormat()));
                    detailInvoice.setInvoiceItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemDate()));
                    detailInvoice.setInvoiceItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailInvoice.setInvoiceItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailInvoice.setInvoiceItemBelongToAnOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBelongToAnOffer()));
                    detailInvoice.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailInvoice.setInvoiceItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    // Each line stores the running total up to and including itself, not the
                    // invoice total; amounts 10, 5 and 2.5 give totals 10, 15 and 17.5, so only
                    // the last line holds the full sum, and that sum follows the query's row
                    // order.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemAmount());
                    detailInvoice.setInvoiceItemTotalAmount(_ItemTotalAmount);
                    invoiceItems.add(detailInvoice);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return invoiceItems;
    }

    /**
     * Same read as getTemporary but from the final table for one saved invoice id, with the
     * invoice id concatenated as a number.
     */
    public ArrayList<DetailsOfTheInvoiceController> getAllInvoiceItems(int _InvoiceID) {
        double _ItemTotalAmount = 0;
        ArrayList<DetailsOfTheInvoiceController> invoiceItems = new ArrayList<>();
        try {
            String SQLQuery = "SELECT d.*, p." + ProductsModel.getKeyProductName() +
                    " FROM " + getTableInvoiceDetails() + " d " +
                    "INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") " +
                    "AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") " +
                    " AND d." + getKeyInvoiceId() + " = " + _InvoiceID;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DetailsOfTheInvoiceController detailInvoice = new DetailsOfTheInvoiceController();
                    detailInvoice.setInvoiceItemCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    detailInvoice.setInvoiceItemCostCenterCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    detailInvoice.setInvoiceItemID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyInvoiceId()));
                    detailInvoice.setInvoiceItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailInvoice.setInvoiceItemProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    detailInvoice.setInvoiceItemWarehouseCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    detailInvoice.setInvoiceItemUniteID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    detailInvoice.setInvoiceItemQuantityUnit(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityUnit()));
                    detailInvoice.setInvoiceItemQuantityBox(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantityBox()));
                    detailInvoice.setInvoiceItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    detailInvoice.setInvoiceItemSalePrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemSalePrice()));
                    detailInvoice.setInvoiceItemListPrice(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemListPrice()));
                    detailInvoice.setInvoiceItemAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemAmount()));
                    detailInvoice.setInvoiceItemTaxAmount(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxAmount()));
                    detailInvoice.setInvoiceItemTaxPercent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemTaxPercent()));
                    detailInvoice.setInvoiceItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemTaxFormat()));
                    detailInvoice.setInvoiceItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceItemDate()));
                    detailInvoice.setInvoiceItemStatus(ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()));
                    detailInvoice.setInvoiceItemOfferID(ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()));
                    detailInvoice.setInvoiceItemBelongToAnOffer(ADGCursorGetInt.getIntByColumnName(cursor, getKeyBelongToAnOffer()));
                    detailInvoice.setQuantityEquivalent(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()));
                    detailInvoice.setInvoiceItemProductCode(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()));
                    // Running total as in getTemporary: the last line of the list carries the sum
                    // of all line amounts for the invoice.
                    _ItemTotalAmount = _ItemTotalAmount + ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemAmount());
                    detailInvoice.setInvoiceItemTotalAmount(_ItemTotalAmount);
                    invoiceItems.add(detailInvoice);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return invoiceItems;
    }

    /**
     * Builds one drop-size entry per product classification: total amount sold, number of distinct
     * invoices containing that classification, and the average amount per invoice, within the
     * model's date range for this device's seller and company.
     */
    public ArrayList<DropSizeChild> get(DropSize dropSizeModel) {
        ArrayList<DropSizeChild> dropSizeChildArrayList = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Joins lines to products, headers, classifications and customers; the company filter
            // sits on the customer and uses the company code rather than the catalog code used
            // elsewhere, and strftime reduces the header date to YYYY-MM-DD so the BETWEEN
            // compares it as text with dates given in that form, both ends inclusive.
            String SQLQuery = "select p.classification_code, cl.classification_name, sum(d.invoice_item_amount) invoices_amount from table_invoice_details d inner join table_products p on d.product_reference = p.product_reference inner join table_invoice_header h on h.invoice_id = d.invoice_id inner join table_classifications cl on cl.classification_code = p.classification_code inner join table_customers c on c.customer_code = h.customer_code" +
                    " where c." + getKeyCompanyId() + " = " + quoted(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h." + getKeySellerCode() + " = " + quoted(deviceSettings.getDeviceSettingSellerCode()) +
                    " and strftime('%Y-%m-%d', h.invoice_date) between " + quoted(dropSizeModel.getFromDate()) + " and " + quoted(dropSizeModel.getToDate());
            // With no route codes the route filter is omitted and all routes count; otherwise the
            // customer's route must be in the list that getCodesString builds.
            if (dropSizeModel.getRouteCodes().size() > 0) {
                SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(dropSizeModel.getRouteCodes());
            }
            // Grouping by classification makes the summed amount a per-classification total.
            SQLQuery += " group by p." + getKeyClassificationCode();
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DropSizeChild dropSizeChild = new DropSizeChild();
                    dropSizeChild.setClassification_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyClassificationCode())));
                    dropSizeChild.setClassification_name(cursor.getString(cursor.getColumnIndexOrThrow("classification_name")));
                    dropSizeChild.setOrders_amount(cursor.getDouble(cursor.getColumnIndexOrThrow("invoices_amount")));
                    // Runs a second query per classification with the same filters, so the two
                    // counts stay consistent only while both queries keep identical conditions.
                    dropSizeChild.setOrders_quantity(getDropSizeInvoicesQuantity(dropSizeModel, dropSizeChild.getClassification_code()));
                    // Average per invoice; for 300 sold across 4 invoices the drop size is 75, and
                    // a count of 0 yields 0 rather than dividing by zero.
                    dropSizeChild.setDrop_size_amount(dropSizeChild.getOrders_quantity() > 0 ? (dropSizeChild.getOrders_amount() / dropSizeChild.getOrders_quantity()) : 0);
                    dropSizeChildArrayList.add(dropSizeChild);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return dropSizeChildArrayList;
    }

    /**
     * Counts the distinct invoices that contain at least one line of the given classification
     * under the same filters as get(DropSize); returns 0 when none or on failure.
     */
    private int getDropSizeInvoicesQuantity(DropSize dropSizeModel, String classification_code) {
        int value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Identical joins and filters to get(DropSize), plus the classification condition.
            String SQLQuery = "select h.invoice_id from table_invoice_details d inner join table_products p on d.product_reference = p.product_reference inner join table_invoice_header h on h.invoice_id = d.invoice_id inner join table_classifications cl on cl.classification_code = p.classification_code inner join table_customers c on c.customer_code = h.customer_code" +
                    " where c." + getKeyCompanyId() + " = " + quoted(deviceSettings.getDeviceSettingCompanyCode()) +
                    " and h." + getKeySellerCode() + " = " + quoted(deviceSettings.getDeviceSettingSellerCode()) +
                    " and strftime('%Y-%m-%d', h.invoice_date) between " + quoted(dropSizeModel.getFromDate()) + " and " + quoted(dropSizeModel.getToDate()) +
                    " and p." + getKeyClassificationCode() + " = " + quoted(classification_code);
            if (dropSizeModel.getRouteCodes().size() > 0) {
                SQLQuery += " and c." + getKeyRouteCode() + " in " + getCodesString(dropSizeModel.getRouteCodes());
            }
            // Grouping by classification and invoice id leaves one row per invoice; three lines of
            // the classification spread over invoices 11 and 12 produce 2 rows.
            SQLQuery += " group by p." + getKeyClassificationCode() + ", h.invoice_id";
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                // The row count itself is the answer; no column values are read.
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
     * Empties the whole working table, with no company or invoice filter, and returns what the
     * delete reported.
     */
    long deleteTemporary() {
        long deleted = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            deleted = dataBaseManager.delete(getTableInvoiceDetailsTemporary(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return deleted;
    }

    /**
     * Publishes the working lines as the final lines of one invoice: stock for the invoice's
     * previous final lines is passed back with "+", those final rows are deleted, all working rows
     * are copied in, and stock for the new lines is taken with "-"; returns the number of new
     * lines read back.
     */
    public long saveInvoiceItemInFinalTable(long _ItemInvoiceInsertedID, String user_name) {
        String SQLQuery;
        inserted_id = 0;
        ProductWarehousesModel productWarehouse = new ProductWarehousesModel(getActivity(), deviceSettings);
        DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
        try {
            // Reads old final lines by invoice id alone, while the delete below also filters by
            // company, so both steps see the same rows only when the invoice id belongs to this
            // device's catalog company.
            SQLQuery = "SELECT * FROM " + getTableInvoiceDetails() + " WHERE " + getKeyInvoiceId() + " = " + _ItemInvoiceInsertedID;
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DetailsOfTheInvoiceController detailInvoice = new DetailsOfTheInvoiceController();
                    detailInvoice.setInvoiceItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailInvoice.setInvoiceItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    // Called once per old line with its quantity and "+", so editing a saved
                    // invoice first undoes the stock movement of its previous version before the
                    // new one is applied.
                    productWarehouse.updateStock(detailInvoice.getInvoiceItemProductReference(), detailInvoice.getInvoiceItemQuantity(), user_name, "+");
                    inserted_id++;
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // The delete matches the company value exactly, without the TRIM used in the read
            // queries.
            String SQLQueryWhereArgs = getKeyCompanyId() + " = ? AND " + getKeyInvoiceId() + " = ? ";
            String[] args = {deviceSettings.getDeviceSettingCompanyCatalogCode(), String.valueOf(_ItemInvoiceInsertedID)};
            // The delete result is stored but overwritten before return.
            inserted_id = dataBaseManager.delete(getTableInvoiceDetails(), SQLQueryWhereArgs, args);
            // Copies every working row, whatever its invoice id, so the working table must hold
            // only this invoice's lines, already stamped with this id by setInvoiceItemID, or
            // other rows would land in the final table too.
            SQLQuery = "INSERT INTO " + getTableInvoiceDetails() + " SELECT * FROM " + getTableInvoiceDetailsTemporary();
            dataBaseManager.execSQL(SQLQuery);
            // Reading back by invoice id picks up exactly the copied rows when they were stamped
            // with this id; unstamped rows would be copied but neither counted nor deducted.
            SQLQuery = "SELECT * FROM " + getTableInvoiceDetails() + " WHERE " + getKeyInvoiceId() + " = " + _ItemInvoiceInsertedID;
            cursor = dataBaseManager.rawQuery(SQLQuery);
            // Reset so the return value counts only lines of the new version.
            inserted_id = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DetailsOfTheInvoiceController detailInvoice = new DetailsOfTheInvoiceController();
                    detailInvoice.setInvoiceItemProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    detailInvoice.setInvoiceItemQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    // Each new line's quantity is passed with "-", the reverse of the "+" pass
                    // above.
                    productWarehouse.updateStock(detailInvoice.getInvoiceItemProductReference(), detailInvoice.getInvoiceItemQuantity(), user_name, "-");
                    inserted_id++;
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Writes the given invoice id into every working row at once, which is what lets
     * saveInvoiceItemInFinalTable find the copied rows by that id; returns what the update
     * reported.
     */
    public long setInvoiceItemID(long _InvoiceItemID) {
        inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(getKeyInvoiceId(), _InvoiceItemID);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Null selection and arguments make the update apply to the whole table.
            inserted_id = dataBaseManager.update(getTableInvoiceDetailsTemporary(), values, null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Loads a saved invoice into the working table for editing, marks its products with flag 1,
     * and returns the number of lines that getTemporary returns after the load.
     */
    public long putDetailsInTemporary(int _InvoiceID) {
        String SQLQuery;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The working table is emptied first so the copy below is the only content, which the
            // later whole-table copy in saveInvoiceItemInFinalTable relies on.
            SQLQuery = "DELETE FROM " + getTableInvoiceDetailsTemporary();
            dataBaseManager.execSQL(SQLQuery);
            // Positional copy from the final table; it relies on both CREATE statements listing
            // the same columns in the same order.
            SQLQuery = "INSERT INTO " + getTableInvoiceDetailsTemporary() + " SELECT * FROM " + getTableInvoiceDetails() + " WHERE TRIM(" + getKeyCompanyId() + ") = " +
                    "TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") AND " + getKeyInvoiceId() + " = " + _InvoiceID;
            dataBaseManager.execSQL(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // Runs after the try block, so even if the copy failed the current working content is read
        // and flagged; because getTemporary uses an inner join, lines without a product record are
        // neither counted nor flagged.
        ArrayList<DetailsOfTheInvoiceController> ListDetails = getTemporary(null);
        inserted_id = ListDetails.size();
        ProductsModel productModel = new ProductsModel(getActivity(), deviceSettings);
        ArrayList<String> products = new ArrayList<>();
        for (int i = 0; i < inserted_id; i++) {
            products.add(ListDetails.get(i).getInvoiceItemProductReference());
        }
        // Flag 1 is the counterpart of the 0 that remove passes for the same products.
        productModel.addOrRemoveProductToInvoice(products, 1);
        return inserted_id;
    }

    /**
     * Empty dates select the branch below that uses today's date.
     */
    public ArrayList<InventoryController> getRestocking() {
        return getRestocking("", "");
    }

    /**
     * Rebuilds the inventory table as one summed quantity per company and product from final
     * invoice lines, either inside an inclusive header-date range or, when either date is null or
     * empty, on today's date only, then returns the rebuilt table with product names.
     */
    public ArrayList<InventoryController> getRestocking(String fromDate, String toDate) {
        String SQLQuery;
        String _date;
        ArrayList<Restocking> reStockings = new ArrayList<>();
        try {
            // DateTime.getDate supplies the value compared against date() of the header's invoice
            // date, so both must use the same text format for the equality to match.
            _date = DateTime.getDate();
            // Lines are joined to headers on company and invoice id, so the date filter applies to
            // the invoice's header date, not to the line's own date column.
            SQLQuery = "SELECT d." + getKeyCompanyId() +
                    ", d." + getKeyProductReference() +
                    ", d." + getKeyInvoiceItemQuantity() +
                    ", p." + ProductsModel.getKeyProductName() +
                    " FROM " + getTableInvoiceDetails() + " d " +
                    "INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") " +
                    "AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "INNER JOIN " + InvoiceHeaderModel.getTableInvoiceHeader() + " h ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(h. " + getKeyCompanyId() +
                    ") AND d." + getKeyInvoiceId() + " = h." + getKeyInvoiceId() + ") " +
                    "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") " +
                    (fromDate != null && !fromDate.isEmpty() && toDate != null && !toDate.isEmpty() ? " AND date(h." + InvoiceHeaderModel.getKeyInvoiceDate() + ") >= " + quoted(fromDate) + " AND date(h." + InvoiceHeaderModel.getKeyInvoiceDate() + ") <= " + quoted(toDate) : " AND date(h." + InvoiceHeaderModel.getKeyInvoiceDate() + ") = " + quoted(_date));
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The inventory table is cleared before aggregation, so totals never carry over from
            // an earlier call; if the query finds nothing, it stays empty.
            dataBaseManager.delete(getTableInventory(), null, null);
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Restocking restocking = new Restocking();
                    restocking.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    restocking.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    restocking.setProductQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    reStockings.add(restocking);
                    cursor.moveToNext();
                }
                cursor.close();
                // Rows are aggregated only after the cursor is closed, from the list collected
                // above.
                for (Restocking restocking : reStockings) {
                    ContentValues values = new ContentValues();
                    values.put(getKeyCompanyId(), restocking.getCompanyID());
                    values.put(getKeyProductReference(), restocking.getProductReference());
                    values.put(getKeyInvoiceItemQuantity(), restocking.getProductQuantity());
                    // The quantity is added to an existing row first; on a new product this update
                    // matches nothing and changes nothing.
                    SQLQuery = "UPDATE " + getTableInventory() +
                            " SET " + getKeyInvoiceItemQuantity() + " = (" + getKeyInvoiceItemQuantity() + " + " + restocking.getProductQuantity() + ") " +
                            " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + quoted(restocking.getCompanyID()) + ") AND TRIM(" + getKeyProductReference() + ") =  TRIM(" + quoted(restocking.getProductReference()) + ")";
                    dataBaseManager.execSQL(SQLQuery);
                    // Checked after the update so a quantity is never added twice: lines of 2 and
                    // 3 for one product first insert 2, then update it to 5 and skip the insert
                    // because the row now exists.
                    if (exists(restocking.getCompanyID(), restocking.getProductReference()) == 0) {
                        dataBaseManager.insert(getTableInventory(), null, values);
                    }
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // Called after the catch, so the current inventory table is returned even when aggregation
        // failed part way.
        return getInventory();
    }

    /**
     * Returns the inventory rows of the device's catalog company with product names; the inner
     * join omits products absent from the products table.
     */
    private ArrayList<InventoryController> getInventory() {
        ArrayList<InventoryController> ListInventoryController = new ArrayList<>();
        try {
            // The quantity column is read with the invoice item quantity key because the inventory
            // table reuses that column name.
            String SQLQuery = "SELECT d." + getKeyCompanyId() +
                    ", d." + getKeyProductReference() +
                    ", d." + getKeyInvoiceItemQuantity() +
                    ", p." + ProductsModel.getKeyProductName() +
                    " FROM " + getTableInventory() + " d " +
                    "INNER JOIN " + ProductsModel.getTableProducts() + " p ON(TRIM(d." + getKeyCompanyId() + ") = TRIM(p." + getKeyCompanyId() + ") " +
                    "AND TRIM(d." + getKeyProductReference() + ") = TRIM(p." + getKeyProductReference() + ")) " +
                    "WHERE TRIM(d." + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") ";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    InventoryController inventoryController = new InventoryController();
                    inventoryController.setCompanyID(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    inventoryController.setProductReference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    inventoryController.setProductName(ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()));
                    inventoryController.setProductQuantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyInvoiceItemQuantity()));
                    ListInventoryController.add(inventoryController);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return ListInventoryController;
    }

    /**
     * Returns how many inventory rows match the trimmed company and product reference, 0 when none
     * or on failure; getRestocking treats 0 as the signal to insert.
     */
    public int exists(String CompanyID, String ProductReference) {
        int count = 0;
        try {
            String SQLQuery = "SELECT * FROM " + getTableInventory() +
                    " WHERE TRIM(" + getKeyCompanyId() + ") = TRIM(" + quoted(CompanyID) + ")" +
                    " AND TRIM(" + getKeyProductReference() + ") = TRIM(" + quoted(ProductReference) + ")";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            if (cursor != null) {
                // The count is taken only after moveToFirst succeeds, so an empty result stays 0.
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return count;
    }

    /**
     * Counts distinct product references in final lines of the catalog company whose own item date
     * falls within the inclusive range; references A, A and B give 2, and no match or a failure
     * gives 0.
     */
    public long getCountDistinct(String fromDate, String toDate) {
        long value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // date() normalizes the stored item date before comparing it as text with the quoted
            // bounds, so the bounds must be in YYYY-MM-DD form.
            String sqlQuery = "SELECT COUNT(" + getKeyProductReference() + ") from (" +
                    "SELECT DISTINCT " + getKeyProductReference() + " FROM " +
                    getTableInvoiceDetails() + " WHERE " +
                    "TRIM(" + getKeyCompanyId() + ") = TRIM(" + quoted(deviceSettings.getDeviceSettingCompanyCatalogCode()) + ") " +
                    "AND date(" + getKeyInvoiceItemDate() + ") >= " + quoted(fromDate) + " " +
                    "AND date(" + getKeyInvoiceItemDate() + ") <= " + quoted(toDate) + ");";
            Cursor cursor = dataBaseManager.rawQuery(sqlQuery);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getLong(0);
                }
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }
}
