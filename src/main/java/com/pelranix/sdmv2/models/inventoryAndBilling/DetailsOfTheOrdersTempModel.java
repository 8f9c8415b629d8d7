/*
 * Keeps the line items of an order that is still being put together in a local SQLite table, and
 * reads and removes them again. The class holds the table's column names and its CREATE statement.
 * Static getters hand these out so that other code builds SQL against the same names. Items go in
 * through two create methods: one files a single item under order id 0, the other files a list
 * under a given order id. get joins the items to the products table, and the two delete methods
 * clear either every row or the rows of one order. The company catalog code from the device
 * settings given to the constructor limits get and delete by order to the current company.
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

/** class DetailsOfTheOrdersTempModel << EXTENDS >> CommonModel **/

public class DetailsOfTheOrdersTempModel extends CommonModel
{
    /** DETAILS OF THE TEMPORARY ORDER ---------------------------------------------------------------------------------**/
    private static final String TABLE_ORDERS_TEMP_DETAILS = "table_orders_temp_details";

    /**
     * Column names for the item fields this class adds. The company, cost center, order, product,
     * warehouse, unit, status and deal columns come from the inherited CommonModel getters.
     */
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
    private static final String KEY_ORDER_ITEM_DISCOUNT_AMOUNT = "order_item_discount_amount";
    private static final String KEY_ORDER_ITEM_DISCOUNT_PERCENT = "order_item_discount_percent";
    private static final String KEY_ORDER_ITEM_PRICE_NET = "order_item_price_net";

    /**
     * Built once when the class is initialised. The string constants above are compile-time
     * constants, so the getters called here already return them even though they are read from a
     * static initializer. The table has no primary key, so a row is found only by company id and
     * order id, and inserting the same item twice leaves two rows. Only the discount and net price
     * columns default to 0; any other column left out of an insert stays NULL.
     */
    private static final String CREATE_TABLE_ORDERS_TEMP_DETAILS =
            "CREATE TABLE "
                    + getTableOrdersTempDetails() + "("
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
                    + getKeyOrderItemPriceNet() + " REAL DEFAULT 0"
                    + ")";

    /**
     * Supplies the company catalog code that get and delete(int) use to keep their rows within the
     * current company.
     */
    private final DeviceSettingsController deviceSettings;

    /** METHOD | CONSTRUCTOR ===> DetailsOfTheOrdersTempModel() **/

    public DetailsOfTheOrdersTempModel(Activity activity, DeviceSettingsController deviceSettings)
    {
        super(activity);
        this.deviceSettings = deviceSettings;
    }

    /** GET TABLE NAME (DETAILS OF TEMPORARY ORDERS) - IN THE DATABASE **/

    public static String getTableOrdersTempDetails()
    {
        return TABLE_ORDERS_TEMP_DETAILS;
    }

    /** GET CREATE TABLE TEMPORARY ORDERS DETAILS **/

    public static String getCreateTableOrdersTempDetails()
    {
        // The statement has no IF NOT EXISTS, so running it on a database that already holds the
        // table raises an SQL error.
        return CREATE_TABLE_ORDERS_TEMP_DETAILS;
    }

    /** GET ORDER ITEM - DATE **/
    public static String getKeyOrderItemDate()
    {
        return KEY_ORDER_ITEM_DATE;
    }

    /** GET ORDER ITEM - QUANTITY **/
    public static String getKeyOrderItemQuantity()
    {
        return KEY_ORDER_ITEM_QUANTITY;
    }

    /** GET ORDER ITEM (UNIT) - QUANTITY **/
    public static String getKeyOrderItemQuantityUnit()
    {
        return KEY_ORDER_ITEM_QUANTITY_UNIT;
    }

    /** GET ORDER ITEM (BOX) - QUANTITY **/
    public static String getKeyOrderItemQuantityBox()
    {
        return KEY_ORDER_ITEM_QUANTITY_BOX;
    }

    /** GET ORDER ITEM - SALE PRICE **/
    public static String getKeyOrderItemSalePrice()
    {
        return KEY_ORDER_ITEM_SALE_PRICE;
    }

    /** GET ORDER ITEM - LIST PRICE **/
    public static String getKeyOrderItemListPrice()
    {
        return KEY_ORDER_ITEM_LIST_PRICE;
    }

    /** GET ORDER ITEM - TAX AMOUNT **/
    public static String getKeyOrderItemTaxAmount()
    {
        return KEY_ORDER_ITEM_TAX_AMOUNT;
    }

    /** GET ORDER ITEM - TAX PERCENT **/
    public static String getKeyOrderItemTaxPercent()
    {
        return KEY_ORDER_ITEM_TAX_PERCENT;
    }

    /** GET ORDER ITEM - TAX FORMAT **/
    public static String getKeyOrderItemTaxFormat()
    {
        return KEY_ORDER_ITEM_TAX_FORMAT;
    }

    /** GET ORDER ITEM - AMOUNT **/
    public static String getKeyOrderItemAmount()
    {
        return KEY_ORDER_ITEM_AMOUNT;
    }

    /** GET ORDER ITEM - QUANTITY EQUIVALENT **/
    public static String getKeyQuantityEquivalent()
    {
        return KEY_QUANTITY_EQUIVALENT;
    }

    /** GET ORDER ITEM - DISCOUNT PERCENT **/
    public static String getKeyOrderItemDiscountPercent()
    {
        return KEY_ORDER_ITEM_DISCOUNT_PERCENT;
    }

    /** GET ORDER ITEM - DISCOUNT AMOUNT **/
    public static String getKeyOrderItemDiscountAmount()
    {
        return KEY_ORDER_ITEM_DISCOUNT_AMOUNT;
    }

    /** GET ORDER ITEM - PRICE NET **/
    public static String getKeyOrderItemPriceNet()
    {
        return KEY_ORDER_ITEM_PRICE_NET;
    }

    /** CREATE (DETAILS OF ORDER) RECORD IN THE DATABASE **/

    public long create(DetailsOfTheOrderController detailsOfOrder)
    {
        // Stays 0 when the insert throws, so that path returns 0 instead of a row id.
        long rowNumber = 0;
        // Values are copied field by field from the controller. The keys here must stay in step
        // with the CREATE statement and with the reads in get.
        ContentValues values = new ContentValues();
        values.put(getKeyCompanyId(), detailsOfOrder.getOrderItemCompanyID());
        values.put(getKeyCostCenterCode(), detailsOfOrder.getOrderItemCostCenterCode());
        // The order id is forced to 0 whatever the item carries, so get(0) and delete(0) are the
        // calls that reach an item stored this way.
        values.put(getKeyOrderId(), 0);
        values.put(getKeyProductReference(), detailsOfOrder.getOrderItemProductReference());
        values.put(getKeyProductCode(), detailsOfOrder.getOrderItemProductCode());
        values.put(getKeyWarehouseCode(), detailsOfOrder.getOrderItemWarehouseCode());
        values.put(getKeyUnitId(), detailsOfOrder.getOrderItemUniteID());
        values.put(getKeyOrderItemQuantityUnit(), detailsOfOrder.getOrderItemQuantityUnit());
        values.put(getKeyOrderItemQuantityBox(), detailsOfOrder.getOrderItemQuantityBox());
        values.put(getKeyOrderItemQuantity(), detailsOfOrder.getOrderItemQuantity());
        values.put(getKeyOrderItemSalePrice(), detailsOfOrder.getOrderItemSalePrice());
        values.put(getKeyOrderItemListPrice(), detailsOfOrder.getOrderItemListPrice());
        values.put(getKeyOrderItemAmount(), detailsOfOrder.getOrderItemAmount());
        values.put(getKeyOrderItemTaxAmount(), detailsOfOrder.getOrderItemTaxAmount());
        values.put(getKeyOrderItemTaxPercent(), detailsOfOrder.getOrderItemTaxPercent());
        values.put(getKeyOrderItemTaxFormat(), detailsOfOrder.getOrderItemTaxFormat());
        // get reads this column back as a string.
        values.put(getKeyOrderItemDate(), detailsOfOrder.getOrderItemDate());
        // The item's offer id goes into the deal column, and get maps it back through
        // setOrderItemOfferID.
        values.put(getKeyDealId(), detailsOfOrder.getOrderItemOfferID());
        // Status is always written as 0; the item's own status is not read here.
        values.put(getKeyStatus(), 0);
        values.put(getKeyQuantityEquivalent(), detailsOfOrder.getQuantityEquivalent());
        values.put(getKeyOrderItemDiscountPercent(), detailsOfOrder.getOrderItemDiscountPercent());
        values.put(getKeyOrderItemDiscountAmount(), detailsOfOrder.getOrderItemDiscountAmount());
        // If the getter yields null, NULL is stored: the column default of 0 applies only when the
        // key is absent, not when a null is put.
        values.put(getKeyOrderItemPriceNet(), detailsOfOrder.getOrderItemPriceNet());
        try
        {
            // A new manager is made for each call, from the inherited activity and database
            // handler.
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The result is whatever DatabaseManager.insert returns for the new row.
            rowNumber = dataBaseManager.insert(getTableOrdersTempDetails(), null, values);
        }
        catch(SQLException exception)
        {
            // On SQLException the message is shown and the exception is handed to
            // HandleTryCatchException; the method then returns 0 instead of throwing.
            showingErrorMessage(exception.getMessage());
            HandleTryCatchException handle = new HandleTryCatchException(getActivity(), getActivity(), exception);
        }
        return rowNumber;
    }

    /** CREATE (ORDER DETAILS) RECORDS IN THE DATABASE**/

    public long create(ArrayList<DetailsOfTheOrderController> detailsOfOrders, long orderID)
    {
        // Holds the result of the most recent successful insert; an empty list returns 0.
        long rowNUmber = 0;
        // Each item is inserted on its own, and no transaction is opened here, so a failure part
        // of the way through leaves the earlier rows in the table.
        for(DetailsOfTheOrderController detailsOfOrder : detailsOfOrders)
        {
            ContentValues values = new ContentValues();
            values.put(getKeyCompanyId(), detailsOfOrder.getOrderItemCompanyID());
            values.put(getKeyCostCenterCode(), detailsOfOrder.getOrderItemCostCenterCode());
            // Unlike the single-item create, every row gets the caller's order id.
            values.put(getKeyOrderId(), orderID);
            values.put(getKeyProductReference(), detailsOfOrder.getOrderItemProductReference());
            values.put(getKeyProductCode(), detailsOfOrder.getOrderItemProductCode());
            values.put(getKeyWarehouseCode(), detailsOfOrder.getOrderItemWarehouseCode());
            values.put(getKeyUnitId(), detailsOfOrder.getOrderItemUniteID());
            values.put(getKeyOrderItemQuantityUnit(), detailsOfOrder.getOrderItemQuantityUnit());
            values.put(getKeyOrderItemQuantityBox(), detailsOfOrder.getOrderItemQuantityBox());
            values.put(getKeyOrderItemQuantity(), detailsOfOrder.getOrderItemQuantity());
            values.put(getKeyOrderItemSalePrice(), detailsOfOrder.getOrderItemSalePrice());
            values.put(getKeyOrderItemListPrice(), detailsOfOrder.getOrderItemListPrice());
            values.put(getKeyOrderItemAmount(), detailsOfOrder.getOrderItemAmount());
            values.put(getKeyOrderItemTaxAmount(), detailsOfOrder.getOrderItemTaxAmount());
            values.put(getKeyOrderItemTaxPercent(), detailsOfOrder.getOrderItemTaxPercent());
            values.put(getKeyOrderItemTaxFormat(), detailsOfOrder.getOrderItemTaxFormat());
            values.put(getKeyOrderItemDate(), detailsOfOrder.getOrderItemDate());
            values.put(getKeyDealId(), detailsOfOrder.getOrderItemOfferID());
            values.put(getKeyStatus(), 0);
            values.put(getKeyQuantityEquivalent(), detailsOfOrder.getQuantityEquivalent());
            values.put(getKeyOrderItemDiscountPercent(), detailsOfOrder.getOrderItemDiscountPercent());
            values.put(getKeyOrderItemDiscountAmount(), detailsOfOrder.getOrderItemDiscountAmount());
            values.put(getKeyOrderItemPriceNet(), detailsOfOrder.getOrderItemPriceNet());
            try
            {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                // Overwritten on each success, so only the last row's id is returned. For three
                // items where the third insert throws, the second row's id comes back.
                rowNUmber = dataBaseManager.insert(getTableOrdersTempDetails(), null, values);
            }
            catch(SQLException exception)
            {
                // A failed insert is reported, and the loop moves on to the next item.
                showingErrorMessage(exception.getMessage());
                HandleTryCatchException handle = new HandleTryCatchException(getActivity(), getActivity(), exception);
            }
        }
        return rowNUmber;
    }

    /** GET (ORDER DETAILS) FROM THE DATABASE **/

    public ArrayList<DetailsOfTheOrderController> get(int orderID)
    {
        // Returned empty, never null, when nothing matches or the query fails.
        ArrayList<DetailsOfTheOrderController> ordersItems = new ArrayList<>();
        try
        {
            // The inner join drops any item whose product reference has no matching product for
            // the company. A reference listed twice in products for the company yields the item
            // twice. Both references are trimmed so that stray spaces still match. The item's
            // company id is trimmed before the comparison, but the product's is compared as
            // stored.
            String SQLQuery = "SELECT d.*, p."+ ProductsModel.getKeyProductName()
                    +" FROM "+ getTableOrdersTempDetails() +" d"
                    +" INNER JOIN "+ ProductsModel.getTableProducts() +" p"
                    +" ON(TRIM(d."+ getKeyProductReference() +") = TRIM(p."+ getKeyProductReference() +"))"
                    +" WHERE TRIM(d."+ getKeyCompanyId() +") = TRIM('"+ deviceSettings.getDeviceSettingCompanyCatalogCode() +"')"
                    +" AND p."+ getKeyCompanyId() +" = TRIM('"+ deviceSettings.getDeviceSettingCompanyCatalogCode() +"')"
                    +" AND d."+ getKeyOrderId() +" = "+ orderID +";";
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);
            // moveToFirst returns false for an empty result, so no row is read in that case.
            if(cursor != null && cursor.moveToFirst())
            {
                do
                {
                    DetailsOfTheOrderController detailOrder = new DetailsOfTheOrderController();
                    detailOrder.setOrderItemCompanyID( ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()) );
                    detailOrder.setOrderItemCostCenterCode( ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()) );
                    // The order id column is loaded into the controller's item id field.
                    detailOrder.setOrderItemID( ADGCursorGetInt.getIntByColumnName(cursor, getKeyOrderId()) );
                    detailOrder.setOrderItemProductReference( ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()) );
                    detailOrder.setOrderItemProductCode( ADGCursorGetString.getStringByColumnName(cursor, getKeyProductCode()) );
                    // The product name is the only column taken from the products table; d.*
                    // supplies all the others.
                    detailOrder.setOrderItemProductName( ADGCursorGetString.getStringByColumnName(cursor, ProductsModel.getKeyProductName()) );
                    detailOrder.setOrderItemWarehouseCode( ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()) );
                    detailOrder.setOrderItemUniteID( ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()) );
                    detailOrder.setOrderItemQuantityUnit( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityUnit()) );
                    detailOrder.setOrderItemQuantityBox( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantityBox()) );
                    detailOrder.setOrderItemQuantity( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemQuantity()) );
                    detailOrder.setOrderItemSalePrice( ADGCursorGetDouble.getDoubleByColumnName(cursor,getKeyOrderItemSalePrice()) );
                    detailOrder.setOrderItemListPrice( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemListPrice()) );
                    detailOrder.setOrderItemAmount( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemAmount()) );
                    detailOrder.setOrderItemTaxAmount( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxAmount()) );
                    detailOrder.setOrderItemTaxPercent( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemTaxPercent()) );
                    detailOrder.setOrderItemTaxFormat(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemTaxFormat()));
                    // The date comes back as the string SQLite holds, not as a parsed date.
                    detailOrder.setOrderItemDate(ADGCursorGetString.getStringByColumnName(cursor, getKeyOrderItemDate()));
                    detailOrder.setOrderItemStatus( ADGCursorGetInt.getIntByColumnName(cursor, getKeyStatus()) );
                    detailOrder.setOrderItemOfferID( ADGCursorGetInt.getIntByColumnName(cursor, getKeyDealId()) );
                    detailOrder.setQuantityEquivalent( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyQuantityEquivalent()) );
                    detailOrder.setOrderItemDiscountPercent( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountPercent()) );
                    detailOrder.setOrderItemDiscountAmount( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemDiscountAmount()) );
                    detailOrder.setOrderItemPriceNet( ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyOrderItemPriceNet()) );
                    ordersItems.add(detailOrder);
                }while(cursor.moveToNext());
            }
            // The cursor is closed once every row has been copied into a controller.
            if(cursor != null) cursor.close();
        }
        catch(SQLException exception)
        {
            // A query error is reported, and whatever items were collected before it are returned.
            showingErrorMessage(exception.getMessage());
            HandleTryCatchException handle = new HandleTryCatchException(getActivity(),getActivity(), exception);
        }
        return ordersItems;
    }

    /** DELETE (DETAILS OF TEMPORARY ORDERS) FROM THE DATABASE**/

    long delete()
    {
        // Package-private, so only classes in this package can clear the table this way.
        long rowNumber = 0;
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // A null where clause and null arguments delete every row in the table, for all
            // companies and orders. The number of removed rows is returned, or 0 after an
            // SQLException.
            rowNumber = dataBaseManager.delete(getTableOrdersTempDetails(), null, null);
        }
        catch(SQLException exception)
        {
            showingErrorMessage( exception.getMessage());
            HandleTryCatchException handle = new HandleTryCatchException(getActivity(),getActivity(), exception);
        }
        return rowNumber;
    }

    /** DELETE (DETAILS OF ORDERS) BY ORDER ID FROM THE DATABASE**/

    public long delete(int orderID)
    {
        // Returns the number of removed rows: 0 when none match or when an SQLException was
        // caught.
        long rowNumber = 0;
        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // The company id and order id are bound as arguments and compared without the TRIM
            // that get applies, so only rows holding exactly the catalog code are removed. For
            // example, delete(0) clears the items that the single-item create filed for this
            // company.
            rowNumber = dataBaseManager.delete(getTableOrdersTempDetails(), getKeyCompanyId() + " = ? AND " + getKeyOrderId() + " = ?",
                    new String[] { deviceSettings.getDeviceSettingCompanyCatalogCode(), String.valueOf(orderID) });
        }
        catch(SQLException exception)
        {
            showingErrorMessage(exception.getMessage());
            HandleTryCatchException handle = new HandleTryCatchException(getActivity(),getActivity(),exception);
        }
        return rowNumber;
    }
}
