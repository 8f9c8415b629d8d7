/*
 * Keeps the device's local customer list in SQLite. Server JSON is staged into temporary tables
 * one chunk at a time, then copied in a single pass into the final tables. Most reads are
 * hand-built SQL strings scoped to the device company code, and they join today's orders,
 * invoices, visits and receipts so each customer row carries same-day activity. Writes flip
 * per-customer flags used by the order, quotation, invoice, bar-code and sync flows; setting an
 * order, quotation or invoice flag first clears that flag for the whole company. The static
 * sortOption and the inherited _limited flag are state shared by the list queries.
 */
package com.pelranix.sdmv2.models.receivables;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelranix.sdmv2.adgu.libs.ADGString;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetLong;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.CustomersController;
import com.pelranix.sdmv2.controllers.CustomersFilterController;
import com.pelranix.sdmv2.controllers.DeviceSettingsController;
import com.pelranix.sdmv2.models.inventoryAndBilling.InvoiceHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.OrdersHeaderModel;
import com.pelranix.sdmv2.models.inventoryAndBilling.QuotationsHeaderModel;
import com.pelranix.sdmv2.models.system.CitiesModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.objectives.day_effectiveness.EffectivenessController;
import com.pelranix.sdmv2.updates.objectives.distribution.ChildExpListDistribution;
import com.pelranix.sdmv2.updates.objectives.distribution.Distribution;
import com.pelranix.sdmv2.updates.objectives.distribution.ParentExpListDistribution;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class    : CustomersModel
 * Purpose  : Customers Maintenances
 */

public class CustomersModel extends CommonModel
{
    //region =========================================> DECLARATIONS <===============================================================
    public  static  int  sortOption                                   = 2;
    /**
     * Final customer table. All list, count and flag-update queries in this class work on it. It
     * is refilled as a whole only by saveCustomersInFinalTable, which copies the staging table
     * into it.
     */
    private static final String TABLE_CUSTOMERS                       = "table_customers";
    /**
     * Staging table that createNewCustomers fills chunk by chunk. Its rows reach the final table
     * only when saveCustomersInFinalTable runs.
     */
    private static final String TABLE_CUSTOMERS_TEMPORARY             = "table_customers_temporary";
    /**
     * Lat/long are declared REAL but are inserted from JSON strings. SQLite's REAL affinity turns
     * numeric text into a number, and the map and route queries still wrap both columns in
     * CAST(... AS REAL) before comparing them with 0.
     */
    private static final String CREATE_TABLE_CUSTOMERS                = "CREATE TABLE table_customers(company_id TEXT,customer_id INTEGER,customer_code TEXT,customer_name TEXT,customer_owner_or_contact TEXT,customer_phone TEXT,customer_email TEXT,seller_code TEXT,route_code TEXT,area_code TEXT,customer_address TEXT,customer_rnc TEXT,customer_last_date_of_purchase DATE,type_account_receivable_id INTEGER,country_id INTEGER,province_id INTEGER,city_id INTEGER,sector_id INTEGER,type_price_id INTEGER,day_id INTEGER,customer_credit_limited REAL,customer_balance REAL,customer_longitude REAL,customer_latitude REAL,customer_percent_discount REAL,customer_visited INTEGER,customer_order INTEGER,customer_invoice INTEGER,status INTEGER,customer_ncf_type TEXT,customer_bar_code_open INTEGER,customer_bar_code_close INTEGER,customer_temp_order INTEGER,allow_check INTEGER,allow_futuristic_check INTEGER,discount_id INTEGER,route_order INTEGER,customer_quotation INTEGER,customer_temp_quotation INTEGER,closed_credit INTEGER,credit_condition INTEGER,pending_invoices_limit INTEGER)";



    /**
     * Same column list, in the same order, as the final table. saveCustomersInFinalTable copies
     * with INSERT ... SELECT *, which matches columns by position, so any column added to one
     * table must be added to the other at the same position.
     */
    private static final String CREATE_TABLE_CUSTOMERS_TEMPORARY      = "CREATE TABLE table_customers_temporary(company_id TEXT,customer_id INTEGER,customer_code TEXT,customer_name TEXT,customer_owner_or_contact TEXT,customer_phone TEXT,customer_email TEXT,seller_code TEXT,route_code TEXT,area_code TEXT,customer_address TEXT,customer_rnc TEXT,customer_last_date_of_purchase DATE,type_account_receivable_id INTEGER,country_id INTEGER,province_id INTEGER,city_id INTEGER,sector_id INTEGER,type_price_id INTEGER,day_id INTEGER,customer_credit_limited REAL,customer_balance REAL,customer_longitude REAL,customer_latitude REAL,customer_percent_discount REAL,customer_visited INTEGER,customer_order INTEGER,customer_invoice INTEGER,status INTEGER,customer_ncf_type TEXT,customer_bar_code_open INTEGER,customer_bar_code_close INTEGER,customer_temp_order INTEGER,allow_check INTEGER,allow_futuristic_check INTEGER,discount_id INTEGER,route_order INTEGER,customer_quotation INTEGER,customer_temp_quotation INTEGER,closed_credit INTEGER,credit_condition INTEGER,pending_invoices_limit INTEGER)";

    /**
     * Links a customer and a seller to a brand id within a company. getCustomerSellerBrandsCount
     * reads this table, and saveCustomerSellerBrandsInFinalTable refills it.
     */
    private static final String TABLE_CUSTOMER_SELLER_BRANDS          = "table_customer_seller_brands";
    private static final String TABLE_CUSTOMER_SELLER_BRANDS_TEMP     = "table_customer_seller_brands_temp";
    /**
     * The final and staging brand tables share one column order because they are also copied by
     * position with SELECT *.
     */
    private static final String CREATE_TABLE_CUSTOMER_SELLER_BRANDS   = "CREATE TABLE table_customer_seller_brands(company_id TEXT,customer_code TEXT,seller_code TEXT,brand_id INTEGER)";
    private static final String CREATE_TABLE_CUSTOMER_SELLER_BRANDS_TEMP  = "CREATE TABLE table_customer_seller_brands_temp(company_id TEXT,customer_code TEXT,seller_code TEXT,brand_id INTEGER)";

    /**
     * Column-name constants shared by the ContentValues keys, the hand-written SQL and the cursor
     * mapping, so that all three use one spelling. Columns such as company_id, customer_code,
     * seller_code, route_code, area_code and status are still written as string literals
     * throughout the class.
     */
    private static final String KEY_CUSTOMER_ID                       = "customer_id";
    private static final String KEY_CUSTOMER_NAME                     = "customer_name";
    private static final String KEY_CUSTOMER_OWNER_OR_CONTACT         = "customer_owner_or_contact";
    private static final String KEY_CUSTOMER_PHONE                    = "customer_phone";
    private static final String KEY_CUSTOMER_EMAIL                    = "customer_email";
    private static final String KEY_CUSTOMER_ADDRESS                  = "customer_address";
    private static final String KEY_CUSTOMER_RNC                      = "customer_rnc";
    private static final String KEY_CUSTOMER_LAST_DATE_OF_PURCHASE    = "customer_last_date_of_purchase";
    private static final String KEY_CUSTOMER_CREDIT_LIMITED           = "customer_credit_limited";
    private static final String KEY_CUSTOMER_BALANCE                  = "customer_balance";
    private static final String KEY_CUSTOMER_LONGITUDE                = "customer_longitude";
    private static final String KEY_CUSTOMER_LATITUDE                 = "customer_latitude";
    private static final String KEY_CUSTOMER_PERCENT_DISCOUNT         = "customer_percent_discount";
    private static final String KEY_CUSTOMER_VISITED                  = "customer_visited";
    private static final String KEY_CUSTOMER_ORDER                    = "customer_order";
    private static final String KEY_CUSTOMER_INVOICE                  = "customer_invoice";
    private static final String KEY_CUSTOMER_NCF_TYPE                 = "customer_ncf_type";
    /**
     * Open and close bar-code flags. setCustomerBarCodeRead sets them to 1, and
     * setCustomerClearBarCodeRead resets both to 0 on every row.
     */
    private static final String KEY_CUSTOMER_BAR_CODE_OPEN            = "customer_bar_code_open";
    private static final String KEY_CUSTOMER_BAR_CODE_CLOSE           = "customer_bar_code_close";
    /**
     * Temp-order flag. setCustomerTempOrder writes it, and the list filter getTempOrder matches it
     * against 1 or 0.
     */
    private static final String KEY_CUSTOMER_TEMP_ORDER               = "customer_temp_order";
    private static final String KEY_ALLOW_CHECK                       = "allow_check";
    private static final String KEY_ALLOW_FUTURISTIC_CHECK            = "allow_futuristic_check";
    private static final String KEY_DISCOUNT_ID                       = "discount_id";
    private static final String KEY_ORDER_ITEM_QUANTITY               = "order_item_quantity";
    private static final String KEY_ORDER_ITEM_AMOUNT                 = "order_item_amount";
    private static final String KEY_ROUTE_ORDER                       = "route_order";
    /**
     * Set to 1 by setCustomerQuotation after it clears the flag for every customer of the company;
     * getCustomerQuotation lists the flagged rows.
     */
    private static final String KEY_CUSTOMER_QUOTATION                = "customer_quotation";
    private static final String KEY_CLOSED_CREDIT                     = "closed_credit";
    private static final String KEY_CREDIT_CONDITION                  = "credit_condition";
    private static final String KEY_PENDING_INVOICES_LIMIT            = "pending_invoices_limit";
    /**
     * Temp-quotation flag. The two setCustomerTempQuotation overloads write it, and it starts at 0
     * on each import.
     */
    private static final String KEY_CUSTOMER_TEMP_QUOTATION           = "customer_temp_quotation";



    /**
     * Supplies the company code, seller code and CXC company code that the queries embed. It is
     * held for the lifetime of this model, so every call reads the settings object's values at the
     * moment the call runs.
     */
    private final DeviceSettingsController deviceSettings;
    //endregion

    public CustomersModel(Activity activity, DeviceSettingsController systemVariables)
    {
        // The superclass constructor receives the activity. The inherited activity and dbHandler
        // then back every DatabaseManager this class opens.
        super(activity);
        // Kept under the name deviceSettings. Most queries and updates call it, so it must not be
        // null.
        this.deviceSettings = systemVariables;
    }

    /**
     * Makes a value fit inside a single-quoted SQL literal by doubling every apostrophe. For
     * example, O'Neil becomes O''Neil, and the literal 'O''Neil' reads back as O'Neil.
     */
    private static String sqlText(String value)
    {
        // A null argument comes back as null. When it is concatenated into a query, Java renders
        // it as the four letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    //region =========================================> TABLE <======================================================================
    public static String getTableCustomers()                     { return TABLE_CUSTOMERS                  ; }
    /**
     * Static accessors let other models build joins and table-creation statements from the same
     * names instead of retyping them.
     */
    public static String getTableCustomersTemporary()            { return TABLE_CUSTOMERS_TEMPORARY        ; }
    public static String getKeyCustomerId()                      { return KEY_CUSTOMER_ID                  ; }
    public static String getKeyCustomerName()                    { return KEY_CUSTOMER_NAME                ; }
    public static String getKeyCustomerOwnerOrContact()          { return KEY_CUSTOMER_OWNER_OR_CONTACT    ; }
    public static String getKeyCustomerPhone()                   { return KEY_CUSTOMER_PHONE               ; }
    public static String getKeyCustomerEmail()                   { return KEY_CUSTOMER_EMAIL               ; }
    public static String getKeyCustomerAddress()                 { return KEY_CUSTOMER_ADDRESS             ; }
    public static String getKeyCustomerRnc()                     { return KEY_CUSTOMER_RNC                 ; }
    public static String getKeyCustomerLastDateOfPurchase()      { return KEY_CUSTOMER_LAST_DATE_OF_PURCHASE     ; }
    public static String getKeyCustomerCreditLimited()           { return KEY_CUSTOMER_CREDIT_LIMITED            ; }
    public static String getKeyCustomerBalance()                 { return KEY_CUSTOMER_BALANCE                   ; }
    public static String getKeyCustomerLongitude()               { return KEY_CUSTOMER_LONGITUDE                 ; }
    public static String getKeyCustomerLatitude()                { return KEY_CUSTOMER_LATITUDE                  ; }
    public static String getKeyCustomerPercentDiscount()         { return KEY_CUSTOMER_PERCENT_DISCOUNT          ; }

    /**
     * The DDL strings are exposed so that table creation elsewhere uses exactly the statements
     * that keep the staging and final tables aligned.
     */
    public static String getCreateTableCustomers()               { return CREATE_TABLE_CUSTOMERS                 ; }
    public static String getCreateTableCustomersTemporary()       { return CREATE_TABLE_CUSTOMERS_TEMPORARY       ; }
    public static String getKeyCustomerVisited()                 { return KEY_CUSTOMER_VISITED                   ; }
    public static String getKeyCustomerOrder()                   { return KEY_CUSTOMER_ORDER                     ; }
    public static String getKeyAllowFuturisticCheck()            { return KEY_ALLOW_FUTURISTIC_CHECK             ; }
    public static String getKeyAllowCheck()                      { return KEY_ALLOW_CHECK                        ; }
    public static String getKeyDiscountId()                      { return KEY_DISCOUNT_ID                        ; }
    public static String getKeyRouteOrder()                      { return KEY_ROUTE_ORDER                        ; }
    public static String getKeyCustomerQuotation()               { return KEY_CUSTOMER_QUOTATION                 ; }
    public static String getKeyCustomerTempQuotation()           { return KEY_CUSTOMER_TEMP_QUOTATION            ; }
    public static String getKeyClosedCredit()                    { return KEY_CLOSED_CREDIT                      ; }
    public static String getKeyCreditCondition()                 { return KEY_CREDIT_CONDITION                   ; }
    public static String getKeyPendingInvoicesLimit()            { return KEY_PENDING_INVOICES_LIMIT             ; }
    /**
     * Brand-table DDL and names, exposed in the same way for creation and joins elsewhere.
     */
    public static String getCreateTableCustomerSellerBrands()    { return CREATE_TABLE_CUSTOMER_SELLER_BRANDS    ; }
    public static String getCreateTableCustomerSellerBrandsTemp(){ return CREATE_TABLE_CUSTOMER_SELLER_BRANDS_TEMP; }
    public static String getTableCustomerSellerBrands()          { return TABLE_CUSTOMER_SELLER_BRANDS           ; }
    public static String getTableCustomerSellerBrandsTemp()      { return TABLE_CUSTOMER_SELLER_BRANDS_TEMP      ; }
    //endregion

    //region =========================================> INSERT CUSTOMERS <===========================================================
    public long createNewCustomers(JSONArray customers , int _current)
    {
        // Holds the value returned by the most recent insert only. It stays 0 when the array is
        // empty or when an error occurs before the first insert.
        long inserted_id = 0;
        DatabaseManager dataBaseManager;
        // _current is the index of the chunk being imported. Only chunk 0 empties the staging
        // table; later chunks append to it. With chunks 0, 1 and 2, only the first call deletes.
        // That delete runs before and outside the transaction, so a chunk 0 that fails during
        // inserting still leaves the staging table empty.
        try
        {
            // DELETE ALL ROWS IN THE TEMPORARY TABLE
            if(_current == 0)
            deleteAllCustomers();

            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // One transaction covers all rows of this chunk, so they are committed together
            // instead of one write per row.
            dataBaseManager.beginTransaction();

            try
            {
                // Every element must be a JSONObject. Any other element makes the cast throw,
                // which is caught below and ends the chunk.
                for (int i = 0; i < customers.length(); i++)
                {
                    JSONObject _customer = (JSONObject) customers.get(i);

                    ContentValues values = new ContentValues();

                    // The org.json getters throw when a key is missing or cannot be converted. A
                    // single incomplete record therefore stops the loop before
                    // setTransactionSuccessful is reached.
                    values.put("company_id"                         ,_customer.getString("company_id"));
                    values.put(KEY_CUSTOMER_ID                      ,_customer.getInt   (KEY_CUSTOMER_ID));
                    values.put("customer_code"                      ,_customer.getString("customer_code"));
                    values.put(KEY_CUSTOMER_NAME                    ,_customer.getString(KEY_CUSTOMER_NAME));
                    values.put(KEY_CUSTOMER_OWNER_OR_CONTACT        ,_customer.getString(KEY_CUSTOMER_OWNER_OR_CONTACT));
                    values.put(KEY_CUSTOMER_PHONE                   ,_customer.getString(KEY_CUSTOMER_PHONE));
                    values.put(KEY_CUSTOMER_EMAIL                   ,_customer.getString(KEY_CUSTOMER_EMAIL));
                    values.put("seller_code"                        ,_customer.getString("seller_code"));
                    values.put("route_code"                         ,_customer.getString("route_code"));
                    values.put("area_code"                          ,_customer.getString("area_code"));
                    values.put(KEY_CUSTOMER_ADDRESS                 ,_customer.getString(KEY_CUSTOMER_ADDRESS));
                    values.put(KEY_CUSTOMER_RNC                     ,_customer.getString(KEY_CUSTOMER_RNC));
                    values.put(KEY_CUSTOMER_LAST_DATE_OF_PURCHASE   ,_customer.getString(KEY_CUSTOMER_LAST_DATE_OF_PURCHASE));
                    // This id is read as a string but stored in an INTEGER column. SQLite's
                    // integer affinity stores numeric text as a number, which the join with the
                    // types table relies on.
                    values.put("type_account_receivable_id"         ,_customer.getString("type_account_receivable_id"));
                    values.put("country_id"                         ,_customer.getInt   ("country_id"));
                    values.put("province_id"                        ,_customer.getInt   ("province_id"));
                    values.put("city_id"                            ,_customer.getInt   ("city_id"));
                    values.put("sector_id"                          ,_customer.getInt   ("sector_id"));
                    values.put("type_price_id"                      ,_customer.getInt   ("type_price_id"));
                    values.put("day_id"                             ,_customer.getInt   ("day_id"));
                    values.put(KEY_CUSTOMER_CREDIT_LIMITED          ,_customer.getDouble(KEY_CUSTOMER_CREDIT_LIMITED));
                    values.put(KEY_CUSTOMER_BALANCE                 ,_customer.getDouble(KEY_CUSTOMER_BALANCE));
                    // Coordinates are copied as text. A customer without a position therefore has
                    // 0 or non-numeric text here, which the map and route queries exclude with
                    // CAST(... AS REAL) <> 0.
                    values.put(KEY_CUSTOMER_LONGITUDE               ,_customer.getString(KEY_CUSTOMER_LONGITUDE));
                    values.put(KEY_CUSTOMER_LATITUDE                ,_customer.getString(KEY_CUSTOMER_LATITUDE));
                    values.put(KEY_CUSTOMER_PERCENT_DISCOUNT        ,_customer.getDouble(KEY_CUSTOMER_PERCENT_DISCOUNT));
                    // Device-side activity flags (visited, order, invoice, status and the bar-code
                    // and quotation flags) start at 0 on every import. Because the final table is
                    // replaced with these rows, a refresh also clears any flags that were set
                    // earlier.
                    values.put(KEY_CUSTOMER_VISITED                 ,0);
                    values.put(KEY_CUSTOMER_ORDER                   ,0);
                    values.put(KEY_CUSTOMER_INVOICE                 ,0);
                    // Status 0 is the synchronized state. updateCustomerGeolocation sets 1,
                    // unsynchronized() looks for 1, and markCustomersAsSynchronized writes 0 back.
                    values.put("status"                             ,0);
                    values.put(KEY_CUSTOMER_NCF_TYPE                ,_customer.getString(KEY_CUSTOMER_NCF_TYPE));
                    values.put(KEY_CUSTOMER_BAR_CODE_OPEN           ,0);
                    values.put(KEY_CUSTOMER_BAR_CODE_OPEN           ,0);
                    values.put(KEY_CUSTOMER_TEMP_ORDER              ,0);
                    // Check permissions, discount and route order come from the server record as
                    // they are. route_order is what getCustomersForRoute sorts by and uses to
                    // exclude rows whose value is 0.
                    values.put(KEY_ALLOW_CHECK                      ,_customer.getInt   (KEY_ALLOW_CHECK));
                    values.put(KEY_ALLOW_FUTURISTIC_CHECK           ,_customer.getInt   (KEY_ALLOW_FUTURISTIC_CHECK));
                    values.put(KEY_DISCOUNT_ID                      ,_customer.getInt   (KEY_DISCOUNT_ID));
                    values.put(KEY_ROUTE_ORDER                      ,_customer.getInt   (KEY_ROUTE_ORDER));
                    values.put(KEY_CUSTOMER_QUOTATION               ,0);
                    values.put(KEY_CUSTOMER_TEMP_QUOTATION          ,0);
                    // Credit settings are copied as they are and are only read back by the list
                    // mappings in this class.
                    values.put(KEY_CLOSED_CREDIT                    ,_customer.getInt   (KEY_CLOSED_CREDIT));
                    values.put(KEY_CREDIT_CONDITION                 ,_customer.getInt   (KEY_CREDIT_CONDITION));
                    values.put(KEY_PENDING_INVOICES_LIMIT           ,_customer.getInt   (KEY_PENDING_INVOICES_LIMIT));

                    // Rows go to the staging table; the final table is untouched until
                    // saveCustomersInFinalTable runs.
                    inserted_id =  dataBaseManager.insert(TABLE_CUSTOMERS_TEMPORARY, null, values);
                }
                // Reached only after every record of this chunk has been put, so a JSON error
                // inside the loop skips it.
                dataBaseManager.setTransactionSuccessful();
            }
            finally {
                // endTransaction sits in finally, so the transaction is closed even when a record
                // throws partway through the chunk.
                dataBaseManager.endTransaction();
            }
        }
        catch (Exception e)
        {
            // Errors are shown and reported but not rethrown. The caller learns of a failure only
            // through the returned value, which can be nonzero if rows were put before the error.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return inserted_id;
    }

    /**
     * Stages customer-seller-brand links using the same chunk protocol as createNewCustomers.
     * saveCustomerSellerBrandsInFinalTable completes the import.
     */
    public long createNewCustomerSellerBrands(JSONArray customerSellerBrands, int _current)
    {
        long inserted_id = 0;
        DatabaseManager dataBaseManager;
        // When _current is 0, the brand staging table is emptied first. As with customers, that
        // delete happens outside the transaction that follows.
        try
        {
            // DELETE ALL ROWS IN THE TEMPORARY TABLE
            if(_current == 0)
            deleteAllCustomerSellerBrands();

            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // All links of this chunk are written inside one transaction.
            dataBaseManager.beginTransaction();

            try
            {
                // Each element needs company_id, customer_code, seller_code and brand_id; a
                // missing key throws and ends the chunk.
                for (int i = 0; i < customerSellerBrands.length(); i++)
                {
                    JSONObject _customerSellerBrand = (JSONObject) customerSellerBrands.get(i);

                    ContentValues values = new ContentValues();

                    values.put("company_id"                         ,_customerSellerBrand.getString("company_id"));
                    values.put("customer_code"                      ,_customerSellerBrand.getString("customer_code"));
                    values.put("seller_code"                        ,_customerSellerBrand.getString("seller_code"));
                    values.put("brand_id"                           ,_customerSellerBrand.getInt   ("brand_id"));
                    // Inserts into the staging brand table; the final brand table changes only on
                    // the later copy.
                    inserted_id =  dataBaseManager.insert(TABLE_CUSTOMER_SELLER_BRANDS_TEMP, null, values);
                }
                // Marked successful only after every link of the chunk has been put.
                dataBaseManager.setTransactionSuccessful();
            }
            finally {
                // The transaction is closed even when a record throws.
                dataBaseManager.endTransaction();
            }
        }
        catch (Exception e)
        {
            // Failures are reported and swallowed, like the other writers in this class.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // The value of the last insert, or 0 when nothing was inserted.
        return inserted_id;
    }
    //endregion

    //region =========================================> GET ALL CUSTOMER <===========================================================
    public CustomersController getCustomerByCodeNew(String customer_code, boolean unique, CustomersFilterController customersFilter)
    {
        // Stays null when no customer matches or the query fails, so callers must check the result
        // before using it.
        CustomersController customerController = null;
        String SQLQuery;
        // Sets the inherited _limited flag. getAllCustomers reads it to choose LIMIT 1 instead of
        // 200 and then resets it to false, so only the next list query is affected.
        _limited = unique;

        // The code is trimmed and its apostrophes doubled. For example, " A12 " gives " AND
        // TRIM(c.customer_code) = TRIM('A12')" when unique, and " AND TRIM(c.customer_code) LIKE
        // TRIM('%A12%')" for a partial match. customer_code must not be null, because trim() is
        // called on it.
        if(unique)
        SQLQuery = " AND TRIM(c.customer_code) = TRIM('" + customer_code.trim().replace("'", "''") + "')";
        else
        SQLQuery = " AND TRIM(c.customer_code) LIKE TRIM('%" + customer_code.trim().replace("'", "''") + "%')";

        // The code condition is passed as whereArgs, which getAllCustomers appends after the
        // filter clauses and before GROUP BY. A null customersFilter adds no filter clauses.
        ArrayList<CustomersController> customers = getAllCustomers(SQLQuery, customersFilter,null);

        // Takes the first row of the sorted result. With a partial code such as 12 and the default
        // name sort, the customer whose name sorts first among A12 and B120 is returned.
        if(customers != null && !customers.isEmpty()) {
            customerController = customers.get(0);
        }
        // null, or the first matching customer.
        return customerController;
    }

    /**
     * Filters is a raw SQL fragment that is appended to the WHERE clause as it is, so it must
     * begin with AND.
     */
    public ArrayList<CustomersController> getCustomerForMap(String Filters)
    {
        // Starts empty so that, with no Filters, only the coordinate condition below is added.
        String SQLQuery = "";

        // Empty or null filter text adds nothing.
        if(!ADGString.emptyOrNull(Filters))
        SQLQuery = Filters;

        // CAST makes the test numeric whatever was stored. SQLite casts non-numeric text to 0.0
        // and NULL stays NULL; both fail the <> 0 test, so only customers with a usable non-zero
        // latitude and longitude reach the map.
        SQLQuery += " AND CAST(c." + KEY_CUSTOMER_LATITUDE + " AS REAL) <> 0 AND CAST(c." + KEY_CUSTOMER_LONGITUDE + " AS REAL) <> 0";

        // No filter controller is passed, but the shared sortOption and the 200-row cap of
        // getAllCustomers still apply.
        return getAllCustomers(SQLQuery, null, null);
    }

    public ArrayList<CustomersController> getCustomersForRoute(int day_id)
    {
        DatabaseManager dataBaseManager;
        // Returned as is, so callers get an empty list, never null, when there are no rows or the
        // query fails.
        ArrayList<CustomersController> customers = new ArrayList<>();
        // The WHERE clause keeps only customers of the device company whose day_id equals the
        // given day and whose latitude, longitude and route_order are all non-zero. Rows are then
        // grouped by customer code, ordered by route_order ascending and capped at 200.
        String SQLQuery;

        // Each dated LEFT JOIN matches rows whose date, formatted as day-month-year, equals
        // today's date taken from DateTime.getDateTime24, so the time of day is ignored. A
        // customer with no activity today still appears, with NULLs in the joined columns. visited
        // is 1 only when a visit row joined today.
        SQLQuery = "SELECT c.*, oh.order_id, v.visit_type_id, d." + DaysModel.getKeyDayName() + ", city." + CitiesModel.getKeyCityName() + ", ri." + ReceivablesHeaderModel.getKeyReceiptIncomeCode() + ", ih.invoice_id"
                +  ", CASE WHEN v.visit_id IS NULL THEN 0 ELSE 1 END visited"
                + " FROM " + TABLE_CUSTOMERS + " c"
                + "  LEFT JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " oh ON(c.company_id = oh.company_id AND c.customer_code = oh.customer_code AND strftime('%d-%m-%Y',oh." + OrdersHeaderModel.getKeyOrderDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + InvoiceHeaderModel.getTableInvoiceHeader() + " ih ON(c.company_id = ih.company_id AND c.customer_code = ih.customer_code AND strftime('%d-%m-%Y',ih." + InvoiceHeaderModel.getKeyInvoiceDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + VisitModel.getTableVisit() + " v ON(c.company_id = v.company_id AND c.customer_code = v.customer_code AND strftime('%d-%m-%Y',v." + VisitModel.getKeyVisitDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + ReceivablesHeaderModel.getTableReceivableHeader() + " ri ON(c.company_id = ri.company_id AND c.customer_code = ri.customer_code AND strftime('%d-%m-%Y',ri." + ReceivablesHeaderModel.getKeyReceiptIncomeDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + DaysModel.getTableDays() + " d ON(c.day_id = d.day_id)"
                + " LEFT JOIN " + CitiesModel.getTableCities() + " city ON(c.city_id = city.city_id)"
                + " LEFT JOIN " + TypesAccountReceivableModel.getTableTypesAccountsReceivable() + " tar ON(c.type_account_receivable_id = tar.type_account_receivable_id)"
                + " WHERE TRIM(c.company_id) = TRIM('" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "')" + " AND CAST(c.day_id AS INTEGER)" + " = " + day_id + " AND CAST(c." + KEY_CUSTOMER_LATITUDE + " AS REAL) <> 0 AND CAST(c." + KEY_CUSTOMER_LONGITUDE + " AS REAL) <> 0"
                + " AND CAST(c." + KEY_ROUTE_ORDER + " AS REAL) <> 0"
                + " GROUP BY c.customer_code"
                + " ORDER BY c." + KEY_ROUTE_ORDER +" ASC"
                + " LIMIT 200";

        // GROUP BY collapses the extra rows produced when a customer has, for example, two orders
        // today. For the joined columns, SQLite returns the values of one of the grouped rows.
        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The SQL is executed as built; no bind arguments are used, which is why text values
            // above pass through sqlText.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // moveToFirst is false on an empty result, so no customer is built.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // Columns are looked up by name, so the mapping does not depend on the order
                    // of c.* in the schema. Today's joined ids arrive as NULL for customers
                    // without that activity; what the int helper returns for NULL is up to that
                    // helper.
                    CustomersController customer = new CustomersController();
                    customer.setCustomerCompanyID                (ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    customer.setCustomerID                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ID));
                    customer.setCustomerCode                     (ADGCursorGetString.getStringByColumnName(cursor, "customer_code"));
                    customer.setCustomerName                     (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NAME));
                    customer.setCustomerOwnerOrContact           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_OWNER_OR_CONTACT));
                    customer.setCustomerPhone                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_PHONE));
                    customer.setCustomerEmail                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_EMAIL));
                    customer.setCustomerSellerCode               (ADGCursorGetString.getStringByColumnName(cursor, "seller_code"));
                    customer.setCustomerRouteCode                (ADGCursorGetString.getStringByColumnName(cursor, "route_code"));
                    customer.setCustomerAreaCode                 (ADGCursorGetString.getStringByColumnName(cursor, "area_code"));
                    customer.setCustomerAddress                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_ADDRESS));
                    customer.setCustomerRNC                      (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_RNC));
                    customer.setCustomerDateOfLastPurchase       (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LAST_DATE_OF_PURCHASE));
                    customer.setCustomerTypesAccountsReceivableID(ADGCursorGetInt.   getIntByColumnName   (cursor, "type_account_receivable_id"));
                    customer.setCustomerCountryID                (ADGCursorGetInt.   getIntByColumnName   (cursor, "country_id"));
                    customer.setCustomerProvinceID               (ADGCursorGetInt.   getIntByColumnName   (cursor, "province_id"));
                    customer.setCustomerCityID                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "city_id"));
                    // The city and day names come from the lookup joins and are absent when the id
                    // has no match in those tables.
                    customer.setCustomerCityName                 (ADGCursorGetString.getStringByColumnName(cursor, CitiesModel.getKeyCityName()));
                    customer.setCustomerSectorID                 (ADGCursorGetInt.   getIntByColumnName   (cursor, "sector_id"));
                    customer.setCustomerTypePriceID              (ADGCursorGetInt.   getIntByColumnName   (cursor, "type_price_id"));
                    customer.setCustomerDayID                    (ADGCursorGetInt.   getIntByColumnName   (cursor, "day_id"));
                    customer.setCustomerDayVisitName             (ADGCursorGetString.getStringByColumnName(cursor, DaysModel.getKeyDayName()));
                    customer.setCustomerCreditLimited            (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_CREDIT_LIMITED));
                    customer.setCustomerBalance                  (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_BALANCE));
                    // Latitude and longitude are read both as numbers and as raw text, so the
                    // stored string form is kept alongside the parsed value.
                    customer.setCustomerLatitude                 (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitude                (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerLatitudeString           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitudeString          (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerPercentDiscount          (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_PERCENT_DISCOUNT));
                    customer.setCustomerOrder                    (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ORDER));
                    customer.setCustomerInvoice                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_INVOICE));
                    // These four fields carry the ids of today's order, invoice, visit type and
                    // receipt. They let the route screen tell how the customer was attended today.
                    customer.setCustomerVisitedByOrder           (ADGCursorGetInt.   getIntByColumnName   (cursor, "order_id"));
                    customer.setCustomerVisitedByInvoice         (ADGCursorGetInt.   getIntByColumnName   (cursor, "invoice_id"));
                    customer.setCustomerVisitedByVisit           (ADGCursorGetInt.   getIntByColumnName   (cursor, "visit_type_id"));
                    customer.setCustomerVisitedByReceiptIncome   (ADGCursorGetInt.   getIntByColumnName   (cursor, "receipt_income_code"));
                    customer.setCustomerStatus                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "status"));
                    customer.setCustomerNCFType                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NCF_TYPE));
                    customer.setCustomerBarCodeOpen              (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_OPEN));
                    customer.setCustomerBarCodeClose             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_CLOSE));
                    customer.setCustomerTempOrder                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_ORDER));
                    customer.setAllowCheck                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_CHECK));
                    customer.setAllowFuturisticCheck             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_FUTURISTIC_CHECK));
                    customer.setDiscountId                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_DISCOUNT_ID));
                    customer.setRouteOrder                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ROUTE_ORDER));
                    // Takes the 0/1 CASE column from the query, not a stored flag.
                    customer.setVisited                          (ADGCursorGetInt.   getIntByColumnName   (cursor, "visited"));
                    customer.setCustomerQuotation                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_QUOTATION));
                    customer.setCustomerTempQuotation            (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_QUOTATION));
                    customer.setClosedCredit                     (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CLOSED_CREDIT));
                    customer.setCreditCondition                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CREDIT_CONDITION));
                    customer.setPendingInvoicesLimit             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_PENDING_INVOICES_LIMIT));
                    // Customers are appended in the query's route_order sequence.
                    customers.add(customer);
                }
                while (cursor.moveToNext());

                // The cursor is closed after the last row has been read.
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // On failure, any customers already mapped stay in the list that is returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Either the route in order or an empty list.
        return customers;
    }

    /**
     * Main list query used by the lookup, map, flag and sync helpers. whereArgs is a raw fragment
     * starting with AND that ends up in the WHERE clause. customersFilter holds the screen's
     * filter choices and may be null. optionsFilters is the free search text.
     */
    public ArrayList<CustomersController> getAllCustomers(String whereArgs, CustomersFilterController customersFilter, String optionsFilters)
    {
        DatabaseManager dataBaseManager;
        // Never null; an empty list signals no rows or an error.
        ArrayList<CustomersController> customers = new ArrayList<>();
        String SQLQuery;

        // Same joins as the route query: today's order, invoice, visit and receipt per customer,
        // plus day, city and account-type lookups. The WHERE clause starts with the trimmed device
        // company code.
        SQLQuery = "SELECT c.*, oh.order_id, v.visit_type_id, d." + DaysModel.getKeyDayName() + ", city." + CitiesModel.getKeyCityName() + ", ri." + ReceivablesHeaderModel.getKeyReceiptIncomeCode() + ", ih.invoice_id"
                 +  ", CASE WHEN v.visit_id IS NULL THEN 0 ELSE 1 END visited"
                 + " FROM " + TABLE_CUSTOMERS + " c"
                 + "  LEFT JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " oh ON(c.company_id = oh.company_id AND c.customer_code = oh.customer_code AND strftime('%d-%m-%Y',oh." + OrdersHeaderModel.getKeyOrderDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                 + " LEFT JOIN " + InvoiceHeaderModel.getTableInvoiceHeader() + " ih ON(c.company_id = ih.company_id AND c.customer_code = ih.customer_code AND strftime('%d-%m-%Y',ih." + InvoiceHeaderModel.getKeyInvoiceDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                 + " LEFT JOIN " + VisitModel.getTableVisit() + " v ON(c.company_id = v.company_id AND c.customer_code = v.customer_code AND strftime('%d-%m-%Y',v." + VisitModel.getKeyVisitDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                 + " LEFT JOIN " + ReceivablesHeaderModel.getTableReceivableHeader() + " ri ON(c.company_id = ri.company_id AND c.customer_code = ri.customer_code AND strftime('%d-%m-%Y',ri." + ReceivablesHeaderModel.getKeyReceiptIncomeDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                 + " LEFT JOIN " + DaysModel.getTableDays() + " d ON(c.day_id = d.day_id)"
                 + " LEFT JOIN " + CitiesModel.getTableCities() + " city ON(c.city_id = city.city_id)"
                 + " LEFT JOIN " + TypesAccountReceivableModel.getTableTypesAccountsReceivable() + " tar ON(c.type_account_receivable_id = tar.type_account_receivable_id)"
                 + " WHERE TRIM(c.company_id) = TRIM('" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "')";

        // Each active criterion appends an AND clause, so all chosen filters must hold at once.
        if(customersFilter != null)
        {
            // A day id of 0 or below means all days.
            if(customersFilter.getCustomersFilterDayID() > 0) // BY DAY OF THE WEEK
                SQLQuery += " AND c.day_id = "  + customersFilter.getCustomersFilterDayID();

            // "-1" is the "any area" value. The getter must not return null, because equals is
            // called on its result.
            if(!customersFilter.getCustomersFilterAreaCode().equals("-1")) // BY AREA CODE
                SQLQuery += " AND TRIM(c.area_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterAreaCode()) + "')";

            // "-1" again means "any route"; any other value must equal the trimmed route code.
            if(!customersFilter.getCustomersFilterRouteCode().equals("-1")) // BY ROUTE CODE
                SQLQuery += " AND TRIM(c.route_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterRouteCode()) + "')";

            // Filters on the account-type code reached through the tar join, not on the id stored
            // in the customer row.
            if(!customersFilter.getCustomersFilterTypesAccountReceivableCode().equals("-1")) // BY TYPE ACCOUNT
                SQLQuery += " AND TRIM(tar." + TypesAccountReceivableModel.getKeyTypeAccountReceivableCode() +") = TRIM('" + sqlText(customersFilter.getCustomersFilterTypesAccountReceivableCode()) + "')";

            // 1 keeps customers with an order, visit or receipt today, and 2 keeps those with none
            // of the three. Today's invoice is not part of either test, and other positive values
            // add nothing.
            if(customersFilter.getCustomersFilterShowing() > 0) // BY VISITED, NO VISITED, REPORT
            {
                if(customersFilter.getCustomersFilterShowing() == 1) // IF THIS CUSTOMERS ARE VISITED !!!
                    SQLQuery+= " AND (oh.order_id IS NOT NULL OR v.visit_type_id IS NOT NULL OR ri.receipt_income_code IS NOT NULL)";
                else if(customersFilter.getCustomersFilterShowing() == 2) // IF THIS CUSTOMERS ARE NO VISITED YET !!!
                    SQLQuery+= " AND oh.order_id IS NULL AND v.visit_type_id IS NULL AND ri.receipt_income_code IS NULL";
            }

            // 1 keeps balances above 0 and any other positive value keeps balances of exactly 0. A
            // negative balance therefore matches neither choice.
            if(customersFilter.getCustomersFilterBalance() > 0) // BY BALANCE OR NOT
            {
                if(customersFilter.getCustomersFilterBalance() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " > 0";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " = 0";
            }

            // 1 keeps customers of the device's seller and any other positive value keeps everyone
            // else's, both compared against the seller code from device settings.
            if(customersFilter.getJustSellerCustomers() > 0) //OWN OR OTHER CUSTOMERS
            {
                if(customersFilter.getJustSellerCustomers() == 1)
                    SQLQuery+= " AND c.seller_code = '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
                else
                    SQLQuery+= " AND c.seller_code != '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            // 1 keeps customers marked with a temp order and any other positive value keeps the
            // unmarked ones.
            if(customersFilter.getTempOrder() > 0) // BY WITH TEMP ORDERS
            {
                if(customersFilter.getTempOrder() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 1";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 0";
            }

            // Text search runs only when there is search text and at least one field flag is above
            // 0.
            if(!ADGString.emptyOrNull(optionsFilters) && (customersFilter.getCode() > 0 || customersFilter.getName() > 0 || customersFilter.getOwnerOrContact() > 0
                                                                                      || customersFilter.getPhone() > 0 || customersFilter.getAddress() > 0))
            {
                String _Query = "";
                String _FilterQuery = " AND (";
                // Apostrophes are escaped once for every pattern below. % and _ typed by the user
                // keep their LIKE wildcard meaning.
                String _Filter = optionsFilters.replace("'", "''");
                // The first chosen field is added without a separator, and each later one is
                // preceded by OR when something is already present. With code and phone set to 1
                // and the text 809, the result is " AND ( c.customer_code LIKE '%809%' OR
                // c.customer_phone LIKE '%809%')".
                if(customersFilter.getCode() == 1)
                _Query += " c.customer_code LIKE '%" + _Filter +"%'";

                // Name, contact, phone and address follow the same pattern, each one optional.
                if(customersFilter.getName() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_NAME + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getOwnerOrContact() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query +=  " c." + KEY_CUSTOMER_OWNER_OR_CONTACT + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getPhone() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_PHONE + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getAddress() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_ADDRESS + " LIKE '%" + _Filter + "%'";
                }
                // The parentheses keep the ORs grouped, so a match on any chosen field still has
                // to satisfy the earlier AND filters.
                _FilterQuery+=_Query + ")";
                // The search group joins the WHERE clause before whereArgs and the sort are
                // appended.
                SQLQuery+=_FilterQuery;
            }
        }

        // sortOption is static and shared by every instance: 0 sorts by code, 1 by id, 2 by name
        // (the default) and 3 by route. whereArgs and GROUP BY are appended only inside these four
        // branches, so they take effect only when sortOption is 0 to 3.
        if(sortOption == 0)
        SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c.customer_code ASC";
        else if(sortOption == 1)
        SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c." + KEY_CUSTOMER_ID + " ASC";
        else if(sortOption == 2)
        SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c." + KEY_CUSTOMER_NAME + " ASC";
        else if(sortOption == 3)
        SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c.route_code ASC";

        // LIMIT 1 applies only right after getCustomerByCodeNew set _limited; every other call
        // gets at most 200 rows.
        if(_limited)
        SQLQuery+= " LIMIT 1";
        else
        SQLQuery+= " LIMIT 200";

        // Reset before the query runs, so even a failing query leaves the next list call with the
        // 200-row cap.
        _limited=false;

        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Runs the assembled statement; all literal values were escaped with sqlText or
            // replace while it was built.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The row mapping mirrors the route query's mapping, including the visited column from
            // the CASE expression.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // One controller per grouped customer code.
                    CustomersController customer = new CustomersController();
                    customer.setCustomerCompanyID                (ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    customer.setCustomerID                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ID));
                    customer.setCustomerCode                     (ADGCursorGetString.getStringByColumnName(cursor, "customer_code"));
                    customer.setCustomerName                     (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NAME));
                    customer.setCustomerOwnerOrContact           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_OWNER_OR_CONTACT));
                    customer.setCustomerPhone                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_PHONE));
                    customer.setCustomerEmail                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_EMAIL));
                    customer.setCustomerSellerCode               (ADGCursorGetString.getStringByColumnName(cursor, "seller_code"));
                    customer.setCustomerRouteCode                (ADGCursorGetString.getStringByColumnName(cursor, "route_code"));
                    customer.setCustomerAreaCode                 (ADGCursorGetString.getStringByColumnName(cursor, "area_code"));
                    customer.setCustomerAddress                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_ADDRESS));
                    customer.setCustomerRNC                      (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_RNC));
                    customer.setCustomerDateOfLastPurchase       (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LAST_DATE_OF_PURCHASE));
                    customer.setCustomerTypesAccountsReceivableID(ADGCursorGetInt.   getIntByColumnName   (cursor, "type_account_receivable_id"));
                    customer.setCustomerCountryID                (ADGCursorGetInt.   getIntByColumnName   (cursor, "country_id"));
                    customer.setCustomerProvinceID               (ADGCursorGetInt.   getIntByColumnName   (cursor, "province_id"));
                    customer.setCustomerCityID                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "city_id"));
                    customer.setCustomerCityName                 (ADGCursorGetString.getStringByColumnName(cursor, CitiesModel.getKeyCityName()));
                    customer.setCustomerSectorID                 (ADGCursorGetInt.   getIntByColumnName   (cursor, "sector_id"));
                    customer.setCustomerTypePriceID              (ADGCursorGetInt.   getIntByColumnName   (cursor, "type_price_id"));
                    customer.setCustomerDayID                    (ADGCursorGetInt.   getIntByColumnName   (cursor, "day_id"));
                    customer.setCustomerDayVisitName             (ADGCursorGetString.getStringByColumnName(cursor, DaysModel.getKeyDayName()));
                    customer.setCustomerCreditLimited            (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_CREDIT_LIMITED));
                    customer.setCustomerBalance                  (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_BALANCE));
                    // The numeric and text forms of each coordinate are both kept, as in the route
                    // mapping.
                    customer.setCustomerLatitude                 (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitude                (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerLatitudeString           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitudeString          (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerPercentDiscount          (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_PERCENT_DISCOUNT));
                    customer.setCustomerOrder                    (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ORDER));
                    customer.setCustomerInvoice                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_INVOICE));
                    // Today's order, invoice, visit and receipt ids, NULL in the row when there
                    // was no such activity.
                    customer.setCustomerVisitedByOrder           (ADGCursorGetInt.   getIntByColumnName   (cursor, "order_id"));
                    customer.setCustomerVisitedByInvoice         (ADGCursorGetInt.   getIntByColumnName   (cursor, "invoice_id"));
                    customer.setCustomerVisitedByVisit           (ADGCursorGetInt.   getIntByColumnName   (cursor, "visit_type_id"));
                    customer.setCustomerVisitedByReceiptIncome   (ADGCursorGetInt.   getIntByColumnName   (cursor, "receipt_income_code"));
                    customer.setCustomerStatus                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "status"));
                    customer.setCustomerNCFType                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NCF_TYPE));
                    customer.setCustomerBarCodeOpen              (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_OPEN));
                    customer.setCustomerBarCodeClose             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_CLOSE));
                    customer.setCustomerTempOrder                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_ORDER));
                    customer.setAllowCheck                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_CHECK));
                    customer.setAllowFuturisticCheck             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_FUTURISTIC_CHECK));
                    customer.setDiscountId                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_DISCOUNT_ID));
                    customer.setRouteOrder                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ROUTE_ORDER));
                    // visited comes from the query's CASE column: 1 when a visit row joined today.
                    customer.setVisited                          (ADGCursorGetInt.   getIntByColumnName   (cursor, "visited"));
                    customer.setCustomerQuotation                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_QUOTATION));
                    customer.setCustomerTempQuotation            (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_QUOTATION));
                    customer.setClosedCredit                     (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CLOSED_CREDIT));
                    customer.setCreditCondition                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CREDIT_CONDITION));
                    customer.setPendingInvoicesLimit             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_PENDING_INVOICES_LIMIT));
                    customers.add(customer);
                }
                while (cursor.moveToNext());
            }

            // Closed whether or not any row was read.
            if(cursor != null)
               cursor.close();

        }
        catch (Exception e)
        {
            // On failure, the rows mapped so far are returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // The filtered, sorted list, capped at 1 or 200 rows.
        return customers;
    }

    /**
     * Paged variant of getAllCustomers. It ignores _limited and uses the limit and offset
     * arguments instead, and its SELECT has no visited column.
     */
    public ArrayList<CustomersController> get(String whereArgs, CustomersFilterController customersFilter, String optionsFilters, int limit, int offset)
    {
        DatabaseManager dataBaseManager;
        ArrayList<CustomersController> customers = new ArrayList<>();
        String SQLQuery;

        // Same joins and company condition as getAllCustomers but without the CASE visited column,
        // so the mapping below never sets visited.
        SQLQuery = "SELECT c.*, oh.order_id, v.visit_type_id, d." + DaysModel.getKeyDayName() + ", city." + CitiesModel.getKeyCityName() + ", ri." + ReceivablesHeaderModel.getKeyReceiptIncomeCode() + ", ih.invoice_id"
                  + " FROM " + TABLE_CUSTOMERS + " c"
                  + "  LEFT JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " oh ON(c.company_id = oh.company_id AND c.customer_code = oh.customer_code AND strftime('%d-%m-%Y',oh." + OrdersHeaderModel.getKeyOrderDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                  + " LEFT JOIN " + InvoiceHeaderModel.getTableInvoiceHeader() + " ih ON(c.company_id = ih.company_id AND c.customer_code = ih.customer_code AND strftime('%d-%m-%Y',ih." + InvoiceHeaderModel.getKeyInvoiceDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                  + " LEFT JOIN " + VisitModel.getTableVisit() + " v ON(c.company_id = v.company_id AND c.customer_code = v.customer_code AND strftime('%d-%m-%Y',v." + VisitModel.getKeyVisitDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                  + " LEFT JOIN " + ReceivablesHeaderModel.getTableReceivableHeader() + " ri ON(c.company_id = ri.company_id AND c.customer_code = ri.customer_code AND strftime('%d-%m-%Y',ri." + ReceivablesHeaderModel.getKeyReceiptIncomeDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                  + " LEFT JOIN " + DaysModel.getTableDays() + " d ON(c.day_id = d.day_id)"
                  + " LEFT JOIN " + CitiesModel.getTableCities() + " city ON(c.city_id = city.city_id)"
                  + " LEFT JOIN " + TypesAccountReceivableModel.getTableTypesAccountsReceivable() + " tar ON(c.type_account_receivable_id = tar.type_account_receivable_id)"
                  + " WHERE TRIM(c.company_id) = TRIM('" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "')";

        // This filter chain must stay identical to the ones in getAllCustomers and getCount, or
        // page contents and the reported total will disagree.
        if(customersFilter != null)
        {
            // A day id above 0 restricts the page to that visiting day.
            if(customersFilter.getCustomersFilterDayID() > 0) // BY DAY OF THE WEEK
                SQLQuery += " AND c.day_id = "  + customersFilter.getCustomersFilterDayID();

            // As in the other queries, "-1" disables the area, route and account-type filters.
            if(!customersFilter.getCustomersFilterAreaCode().equals("-1")) // BY AREA CODE
                SQLQuery += " AND TRIM(c.area_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterAreaCode()) + "')";

            if(!customersFilter.getCustomersFilterRouteCode().equals("-1")) // BY ROUTE CODE
                SQLQuery += " AND TRIM(c.route_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterRouteCode()) + "')";

            if(!customersFilter.getCustomersFilterTypesAccountReceivableCode().equals("-1")) // BY TYPE ACCOUNT
                SQLQuery += " AND TRIM(tar." + TypesAccountReceivableModel.getKeyTypeAccountReceivableCode() +") = TRIM('" + sqlText(customersFilter.getCustomersFilterTypesAccountReceivableCode()) + "')";

            // The visited and not-visited choices use today's order, visit and receipt joins.
            if(customersFilter.getCustomersFilterShowing() > 0) // BY VISITED, NO VISITED, REPORT
            {
                if(customersFilter.getCustomersFilterShowing() == 1) // IF THIS CUSTOMERS ARE VISITED !!!
                    SQLQuery+= " AND (oh.order_id IS NOT NULL OR v.visit_type_id IS NOT NULL OR ri.receipt_income_code IS NOT NULL)";
                else if(customersFilter.getCustomersFilterShowing() == 2) // IF THIS CUSTOMERS ARE NO VISITED YET !!!
                    SQLQuery+= " AND oh.order_id IS NULL AND v.visit_type_id IS NULL AND ri.receipt_income_code IS NULL";
            }

            // 1 keeps positive balances and any other positive value keeps zero balances.
            if(customersFilter.getCustomersFilterBalance() > 0) // BY BALANCE OR NOT
            {
                if(customersFilter.getCustomersFilterBalance() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " > 0";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " = 0";
            }

            // Own or other sellers' customers, compared against the device seller code.
            if(customersFilter.getJustSellerCustomers() > 0) //OWN OR OTHER CUSTOMERS
            {
                if(customersFilter.getJustSellerCustomers() == 1)
                    SQLQuery+= " AND c.seller_code = '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
                else
                    SQLQuery+= " AND c.seller_code != '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            if(customersFilter.getTempOrder() > 0) // BY WITH TEMP ORDERS
            {
                if(customersFilter.getTempOrder() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 1";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 0";
            }

            // Search text applies only when it is present and a field flag is set; the clauses are
            // ORed inside one parenthesised group.
            if(!ADGString.emptyOrNull(optionsFilters) && (customersFilter.getCode() > 0 || customersFilter.getName() > 0 || customersFilter.getOwnerOrContact() > 0
                                                                                      || customersFilter.getPhone() > 0 || customersFilter.getAddress() > 0))
            {
                String _Query = "";
                String _FilterQuery = " AND (";
                // Quotes are doubled once and the result is reused in every LIKE pattern.
                String _Filter = optionsFilters.replace("'", "''");
                if(customersFilter.getCode() == 1)
                    _Query += " c.customer_code LIKE '%" + _Filter +"%'";

                if(customersFilter.getName() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_NAME + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getOwnerOrContact() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query +=  " c." + KEY_CUSTOMER_OWNER_OR_CONTACT + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getPhone() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_PHONE + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getAddress() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_ADDRESS + " LIKE '%" + _Filter + "%'";
                }
                _FilterQuery+=_Query + ")";
                SQLQuery+=_FilterQuery;
            }
        }

        // Same static sort choices as getAllCustomers; whereArgs is added only inside these
        // branches.
        if(sortOption == 0)
            SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c.customer_code ASC";
        else if(sortOption == 1)
            SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c." + KEY_CUSTOMER_ID + " ASC";
        else if(sortOption == 2)
            SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c." + KEY_CUSTOMER_NAME + " ASC";
        else if(sortOption == 3)
            SQLQuery+= whereArgs + " GROUP BY c.customer_code ORDER BY c.route_code ASC";

        // A limit of 25 with an offset of 50 returns the rows at positions 51 to 75. A limit of 0
        // or below appends no LIMIT, so all matching rows come back and the offset is ignored.
        if(limit > 0)
            SQLQuery+= " LIMIT " + limit + " offset " + offset;

        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Executed as built, with no bind arguments.
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // An empty page leaves the list empty.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    CustomersController customer = new CustomersController();
                    customer.setCustomerCompanyID                (ADGCursorGetString.getStringByColumnName(cursor, "company_id"));
                    customer.setCustomerID                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ID));
                    customer.setCustomerCode                     (ADGCursorGetString.getStringByColumnName(cursor, "customer_code"));
                    customer.setCustomerName                     (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NAME));
                    customer.setCustomerOwnerOrContact           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_OWNER_OR_CONTACT));
                    customer.setCustomerPhone                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_PHONE));
                    customer.setCustomerEmail                    (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_EMAIL));
                    customer.setCustomerSellerCode               (ADGCursorGetString.getStringByColumnName(cursor, "seller_code"));
                    customer.setCustomerRouteCode                (ADGCursorGetString.getStringByColumnName(cursor, "route_code"));
                    customer.setCustomerAreaCode                 (ADGCursorGetString.getStringByColumnName(cursor, "area_code"));
                    customer.setCustomerAddress                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_ADDRESS));
                    customer.setCustomerRNC                      (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_RNC));
                    customer.setCustomerDateOfLastPurchase       (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LAST_DATE_OF_PURCHASE));
                    customer.setCustomerTypesAccountsReceivableID(ADGCursorGetInt.   getIntByColumnName   (cursor, "type_account_receivable_id"));
                    customer.setCustomerCountryID                (ADGCursorGetInt.   getIntByColumnName   (cursor, "country_id"));
                    customer.setCustomerProvinceID               (ADGCursorGetInt.   getIntByColumnName   (cursor, "province_id"));
                    customer.setCustomerCityID                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "city_id"));
                    customer.setCustomerCityName                 (ADGCursorGetString.getStringByColumnName(cursor, CitiesModel.getKeyCityName()));
                    customer.setCustomerSectorID                 (ADGCursorGetInt.   getIntByColumnName   (cursor, "sector_id"));
                    customer.setCustomerTypePriceID              (ADGCursorGetInt.   getIntByColumnName   (cursor, "type_price_id"));
                    customer.setCustomerDayID                    (ADGCursorGetInt.   getIntByColumnName   (cursor, "day_id"));
                    customer.setCustomerDayVisitName             (ADGCursorGetString.getStringByColumnName(cursor, DaysModel.getKeyDayName()));
                    customer.setCustomerCreditLimited            (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_CREDIT_LIMITED));
                    customer.setCustomerBalance                  (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_BALANCE));
                    customer.setCustomerLatitude                 (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitude                (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerLatitudeString           (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LATITUDE));
                    customer.setCustomerLongitudeString          (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_LONGITUDE));
                    customer.setCustomerPercentDiscount          (ADGCursorGetDouble.getDoubleByColumnName(cursor, KEY_CUSTOMER_PERCENT_DISCOUNT));
                    customer.setCustomerOrder                    (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_ORDER));
                    customer.setCustomerInvoice                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_INVOICE));
                    customer.setCustomerVisitedByOrder           (ADGCursorGetInt.   getIntByColumnName   (cursor, "order_id"));
                    customer.setCustomerVisitedByInvoice         (ADGCursorGetInt.   getIntByColumnName   (cursor, "invoice_id"));
                    customer.setCustomerVisitedByVisit           (ADGCursorGetInt.   getIntByColumnName   (cursor, "visit_type_id"));
                    customer.setCustomerVisitedByReceiptIncome   (ADGCursorGetInt.   getIntByColumnName   (cursor, "receipt_income_code"));
                    customer.setCustomerStatus                   (ADGCursorGetInt.   getIntByColumnName   (cursor, "status"));
                    customer.setCustomerNCFType                  (ADGCursorGetString.getStringByColumnName(cursor, KEY_CUSTOMER_NCF_TYPE));
                    customer.setCustomerBarCodeOpen              (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_OPEN));
                    customer.setCustomerBarCodeClose             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_BAR_CODE_CLOSE));
                    customer.setCustomerTempOrder                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_ORDER));
                    customer.setAllowCheck                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_CHECK));
                    customer.setAllowFuturisticCheck             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ALLOW_FUTURISTIC_CHECK));
                    customer.setDiscountId                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_DISCOUNT_ID));
                    // No visited value is set after this, because this query has no visited
                    // column.
                    customer.setRouteOrder                       (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_ROUTE_ORDER));
                    customer.setCustomerQuotation                (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_QUOTATION));
                    customer.setCustomerTempQuotation            (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CUSTOMER_TEMP_QUOTATION));
                    customer.setClosedCredit                     (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CLOSED_CREDIT));
                    customer.setCreditCondition                  (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_CREDIT_CONDITION));
                    customer.setPendingInvoicesLimit             (ADGCursorGetInt.   getIntByColumnName   (cursor, KEY_PENDING_INVOICES_LIMIT));
                    customers.add(customer);
                }
                while (cursor.moveToNext());
            }

            // The cursor is closed even when the page is empty.
            if(cursor != null)
                cursor.close();

        }
        catch (Exception e)
        {
            // Errors are reported; the partial page is returned.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // One page of customers, never null.
        return customers;
    }

    /**
     * Counts the customers that get would return without a limit. count(DISTINCT c.customer_code)
     * matches get's GROUP BY c.customer_code. There is no whereArgs parameter, so the total lines
     * up with get only when get is given an empty extra condition.
     */
    public long getCount(CustomersFilterController customersFilter, String optionsFilters)
    {
        DatabaseManager dataBaseManager;
        long quantity = 0;
        String SQLQuery;

        // The DISTINCT is needed because the dated joins can multiply rows. A customer with two
        // orders today yields two joined rows: count(*) would give 2, while this expression gives
        // 1.
        SQLQuery = "SELECT count(DISTINCT c.customer_code) as quantity FROM " + TABLE_CUSTOMERS + " c"
                + "  LEFT JOIN " + OrdersHeaderModel.getTableOrdersHeader() + " oh ON(c.company_id = oh.company_id AND c.customer_code = oh.customer_code AND strftime('%d-%m-%Y',oh." + OrdersHeaderModel.getKeyOrderDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + InvoiceHeaderModel.getTableInvoiceHeader() + " ih ON(c.company_id = ih.company_id AND c.customer_code = ih.customer_code AND strftime('%d-%m-%Y',ih." + InvoiceHeaderModel.getKeyInvoiceDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + VisitModel.getTableVisit() + " v ON(c.company_id = v.company_id AND c.customer_code = v.customer_code AND strftime('%d-%m-%Y',v." + VisitModel.getKeyVisitDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + ReceivablesHeaderModel.getTableReceivableHeader() + " ri ON(c.company_id = ri.company_id AND c.customer_code = ri.customer_code AND strftime('%d-%m-%Y',ri." + ReceivablesHeaderModel.getKeyReceiptIncomeDate() + ") = strftime('%d-%m-%Y','" + DateTime.getDateTime24() + "'))"
                + " LEFT JOIN " + DaysModel.getTableDays() + " d ON(c.day_id = d.day_id)"
                + " LEFT JOIN " + CitiesModel.getTableCities() + " city ON(c.city_id = city.city_id)"
                + " LEFT JOIN " + TypesAccountReceivableModel.getTableTypesAccountsReceivable() + " tar ON(c.type_account_receivable_id = tar.type_account_receivable_id)"
                + " WHERE TRIM(c.company_id) = TRIM('" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "')";

        // The filters here must match get's filters line for line.
        if(customersFilter != null)
        {
            if(customersFilter.getCustomersFilterDayID() > 0) // BY DAY OF THE WEEK
                SQLQuery += " AND c.day_id = "  + customersFilter.getCustomersFilterDayID();

            if(!customersFilter.getCustomersFilterAreaCode().equals("-1")) // BY AREA CODE
                SQLQuery += " AND TRIM(c.area_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterAreaCode()) + "')";

            if(!customersFilter.getCustomersFilterRouteCode().equals("-1")) // BY ROUTE CODE
                SQLQuery += " AND TRIM(c.route_code) = TRIM('" + sqlText(customersFilter.getCustomersFilterRouteCode()) + "')";

            if(!customersFilter.getCustomersFilterTypesAccountReceivableCode().equals("-1")) // BY TYPE ACCOUNT
                SQLQuery += " AND TRIM(tar." + TypesAccountReceivableModel.getKeyTypeAccountReceivableCode() +") = TRIM('" + sqlText(customersFilter.getCustomersFilterTypesAccountReceivableCode()) + "')";

            // The visited test uses the same three joins as the list, so the count of visited
            // customers equals the length of the visited list.
            if(customersFilter.getCustomersFilterShowing() > 0) // BY VISITED, NO VISITED, REPORT
            {
                if(customersFilter.getCustomersFilterShowing() == 1) // IF THIS CUSTOMERS ARE VISITED !!!
                    SQLQuery+= " AND (oh.order_id IS NOT NULL OR v.visit_type_id IS NOT NULL OR ri.receipt_income_code IS NOT NULL)";
                else if(customersFilter.getCustomersFilterShowing() == 2) // IF THIS CUSTOMERS ARE NO VISITED YET !!!
                    SQLQuery+= " AND oh.order_id IS NULL AND v.visit_type_id IS NULL AND ri.receipt_income_code IS NULL";
            }

            if(customersFilter.getCustomersFilterBalance() > 0) // BY BALANCE OR NOT
            {
                if(customersFilter.getCustomersFilterBalance() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " > 0";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_BALANCE + " = 0";
            }

            if(customersFilter.getJustSellerCustomers() > 0) //OWN OR OTHER CUSTOMERS
            {
                if(customersFilter.getJustSellerCustomers() == 1)
                    SQLQuery+= " AND c.seller_code = '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
                else
                    SQLQuery+= " AND c.seller_code != '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "'";
            }

            if(customersFilter.getTempOrder() > 0) // BY WITH TEMP ORDERS
            {
                if(customersFilter.getTempOrder() == 1)
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 1";
                else
                    SQLQuery+= " AND c." + KEY_CUSTOMER_TEMP_ORDER + " = 0";
            }

            // The text search clause is built the same way as in the list queries.
            if(!ADGString.emptyOrNull(optionsFilters) && (customersFilter.getCode() > 0 || customersFilter.getName() > 0 || customersFilter.getOwnerOrContact() > 0
                    || customersFilter.getPhone() > 0 || customersFilter.getAddress() > 0))
            {
                String _Query = "";
                String _FilterQuery = " AND (";
                // Apostrophes are doubled before the text is placed into the LIKE patterns.
                String _Filter = optionsFilters.replace("'", "''");
                if(customersFilter.getCode() == 1)
                    _Query += " c.customer_code LIKE '%" + _Filter +"%'";

                if(customersFilter.getName() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_NAME + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getOwnerOrContact() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query +=  " c." + KEY_CUSTOMER_OWNER_OR_CONTACT + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getPhone() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_PHONE + " LIKE '%" + _Filter + "%'";
                }

                if(customersFilter.getAddress() == 1) {
                    if (!ADGString.emptyOrNull(_Query)) _Query += " OR ";
                    _Query += " c." + KEY_CUSTOMER_ADDRESS + " LIKE '%" + _Filter + "%'";
                }
                _FilterQuery+=_Query + ")";
                SQLQuery+=_FilterQuery;
            }
        }

        // The inherited getActivity and getDbHandler accessors are used here in place of the
        // fields used elsewhere.
        try
        {
            // A new manager is created per call, as in every method of this class.
            dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // The aggregate yields one row; its quantity alias is read by name.
            if (cursor != null && cursor.moveToFirst())
            {
                // Read as a long because count can exceed the int range.
                quantity = ADGCursorGetLong.getLongByColumnName(cursor, "quantity");
                cursor.close();
            }

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // 0 when the query fails or returns no row.
        return quantity;
    }

    /**
     * Counts every row of the final table for the device company using a bound argument. Unlike
     * the string-built queries, this compares company_id exactly without TRIM, so a stored "01 "
     * does not match "01".
     */
    public long getCount()
    {
        DatabaseManager db;
        long value = 0;
        // count(*) is passed as the single projected column.
        String columns[] = {"count(*)"};

        try
        {
            db = new DatabaseManager(getActivity(), getDbHandler());

            // The selection uses a ? placeholder, so the company code needs no escaping here.
            Cursor cursor = db.query(getTableCustomers()
                    , columns
                    , getKeyCompanyId() + " = ?"
                    , new String[]{deviceSettings.getDeviceSettingCompanyCode()});

            if (cursor != null && cursor.moveToFirst())
            {
                // Column 0 is the count.
                value = cursor.getLong(0);
            }

            // Closed whether or not a row was read.
            if(cursor != null)
               cursor.close();

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // 0 on error.
        return value;
    }

    /**
     * Counts the distinct customers who had any activity between the two dates, inclusive: orders,
     * quotations, invoices, receipts, advance receipts or visits. Each source applies its own
     * company, and in some cases seller, condition.
     */
    public long getCountDistinct(String fromDate, String toDate)
    {
        DatabaseManager db;
        long value = 0;

        try
        {
            db = new DatabaseManager(getActivity(), getDbHandler());

            // Every value is escaped before it is concatenated, because the statement below has no
            // bind arguments.
            String companyCode = sqlText(deviceSettings.getDeviceSettingCompanyCode());
            String sellerCode  = sqlText(deviceSettings.getDeviceSettingSellerCode());
            // Receipts and advance receipts are scoped by the customer's company equalling this
            // CXC code. Orders, quotations, invoices and visits use the regular company code.
            String companyCxc  = sqlText(deviceSettings.getDeviceSettingCompanyCxc());
            String from        = sqlText(fromDate);
            String to          = sqlText(toDate);

            // Each source yields distinct codes, UNION ALL stacks them, and the outer DISTINCT
            // merges customers seen in several sources. A customer with an order and a visit
            // appears twice in the stack but counts once. The dates are compared as text with
            // date(...), so from and to must use the same year-month-day form that date()
            // produces.
            String sqlQuery = "select count(cc) from " +
                    "(SELECT DISTINCT cc from " +
                    "(SELECT DISTINCT h.customer_code as cc " +
                    "FROM table_orders_header h " +
                    "WHERE TRIM(h.company_id) = " +
                    "TRIM('" + companyCode + "') AND " +
                    "TRIM(h.seller_code) = " +
                    "TRIM('" + sellerCode + "') AND " +
                    "date(h.order_date) >= '" + from + "' AND " +
                    "date(h.order_date) <= '" + to + "' " +
                    "UNION ALL " +
                    "SELECT DISTINCT h.customer_code as cc " +
                    "FROM table_quotations_header h " +
                    "WHERE TRIM(h.company_id) = " +
                    "TRIM('" + companyCode + "') AND " +
                    "TRIM(h.seller_code) = " +
                    "TRIM('" + sellerCode + "') AND " +
                    "date(h.order_date) >= '" + from + "' AND " +
                    "date(h.order_date) <= '" + to + "' " +
                    "UNION ALL " +
                    "SELECT DISTINCT h.customer_code as cc " +
                    "FROM table_invoice_header h " +
                    "WHERE TRIM(h.company_id) = " +
                    "TRIM('" + companyCode + "') AND " +
                    "TRIM(h.seller_code) = " +
                    "TRIM('" + sellerCode + "') AND " +
                    "date(h.invoice_date) >= '" + from + "' AND " +
                    "date(h.invoice_date) <= '" + to + "' " +
                    "UNION ALL " +
                    "SELECT DISTINCT ri.customer_code as cc " +
                    "FROM table_receivable_header ri " +
                    "INNER JOIN table_customers c " +
                    "ON(ri.customer_code = c.customer_code) " +
                    "INNER JOIN table_sellers s " +
                    "ON(s.company_id = '" + companyCxc + "' AND " +
                    "ri.seller_code = s.seller_code) " +
                    "WHERE TRIM(c.company_id) = TRIM('" + companyCxc + "') AND " +
                    "date(ri.receipt_income_date) >= '" + from + "' AND " +
                    "date(ri.receipt_income_date) <= '" + to + "' " +
                    "UNION ALL " +
                    "SELECT DISTINCT ar.customer_code as cc " +
                    "FROM table_advance_receipt ar " +
                    "INNER JOIN table_customers c ON(" +
                    "ar.customer_code = " +
                    "c.customer_code) " +
                    "WHERE TRIM(c.company_id) = TRIM('" + companyCxc + "') " +
                    "AND date(ar.date) >= '" + from + "' AND " +
                    "date(ar.date) <= '" + to + "' " +
                    "UNION ALL " +
                    "SELECT DISTINCT v.customer_code as cc " +
                    "FROM table_visit v " +
                    "INNER JOIN table_visit_type vt ON(" +
                    "v.company_id = vt.company_id AND " +
                    "v.visit_type_id = vt.visit_type_id) " +
                    "WHERE TRIM(v.company_id) = TRIM('" + companyCode + "') " +
                    "AND date(v.visit_date) >= '" + from + "' AND date(v.visit_date) <= '" + to + "'));";

            // Raw execution of the assembled statement.
            Cursor cursor = db.rawQuery(sqlQuery);

            // The single aggregate row holds the count in column 0.
            if (cursor != null && cursor.moveToFirst())
            {
                value = cursor.getLong(0);
            }

            if(cursor != null)
                cursor.close();

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // 0 when the query fails.
        return value;
    }

    /**
     * Counts the company's customers whose day_id matches, optionally only on the given routes.
     * The day is compared as a quoted literal; SQLite applies the column's integer affinity to it,
     * so '3' matches a stored 3.
     */
    public long getCountByDayOfWeek(String dayOfWeek, ArrayList<String> routeCodes)
    {
        DatabaseManager db;
        long value = 0;

        try
        {
            db = new DatabaseManager(activity, dbHandler);

            // company_id is compared exactly here, without TRIM.
            String SQLQuery = "select count(*) from table_customers where day_id='" + sqlText(dayOfWeek) + "' and company_id = '" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "'";

            // A null or empty route list means all routes. Otherwise the inherited getCodesString
            // builds the IN list.
            if(routeCodes != null && !routeCodes.isEmpty())
                SQLQuery+= " and route_code in " + getCodesString(routeCodes);

            Cursor cursor = db.rawQuery(SQLQuery);

            if (cursor != null && cursor.moveToFirst())
            {
                // Column 0 of the single aggregate row.
                value = cursor.getLong(0);
            }

            if(cursor != null)
                cursor.close();

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // 0 on error.
        return value;
    }

    /**
     * Lists the company's customers for one visiting day as effectiveness entries. The list is
     * null, not empty, when there are no rows or the query fails, so callers must check for null.
     */
    public ArrayList<EffectivenessController> getCustomersByDayOfWeek(String dayOfWeek)
    {
        DatabaseManager db;
        ArrayList<EffectivenessController> effectivenessControllers = null;

        try
        {
            db = new DatabaseManager(activity, dbHandler);

            // Only the six columns needed by the entry are selected; the day is quoted and matched
            // through the column's integer affinity.
            String SQLQuery = "select company_id, customer_id, customer_code, customer_name, seller_code, day_id from table_customers where day_id = '" + sqlText(dayOfWeek) + "' and company_id = '" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "'";

            Cursor cursor = db.rawQuery(SQLQuery);

            // The list is created only when at least one row exists, which is why the empty case
            // returns null.
            if (cursor != null && cursor.getCount() > 0)
            {
                effectivenessControllers = new ArrayList<>();
                // Iteration uses moveToFirst and isAfterLast instead of a do-while loop.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    EffectivenessController effectivenessController = new EffectivenessController();

                    // getColumnIndexOrThrow throws if a selected column is missing, which sends
                    // control to the catch block with the list partly filled.
                    effectivenessController.setCompany_id       (cursor.getString(cursor.getColumnIndexOrThrow("company_id")));
                    effectivenessController.setCustomer_id      (cursor.getInt   (cursor.getColumnIndexOrThrow("customer_id")));
                    effectivenessController.setCustomer_code    (cursor.getString(cursor.getColumnIndexOrThrow("customer_code")));
                    effectivenessController.setCustomer_name    (cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    effectivenessController.setSeller_code      (cursor.getString(cursor.getColumnIndexOrThrow("seller_code")));
                    effectivenessController.setDay_id           (cursor.getInt   (cursor.getColumnIndexOrThrow("day_id")));
                    // All four activity counters start at zero for every customer.
                    effectivenessController.setOrder_quantity   (0L);
                    effectivenessController.setInvoice_quantity (0L);
                    effectivenessController.setVisit_quantity   (0L);
                    effectivenessController.setReceipts_quantity(0L);

                    effectivenessControllers.add(effectivenessController);
                    cursor.moveToNext();
                }
            }

            if(cursor != null)
                cursor.close();

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // null or the filled list.
        return effectivenessControllers;
    }

    /**
     * Sums the quantity and amount the device seller ordered per customer within the date range,
     * narrowed by the distribution settings. A non-null parent restricts the sums to that parent's
     * product reference. The result is null when nothing matches.
     */
    public ArrayList<ChildExpListDistribution> getCustomersToDistribution(ParentExpListDistribution parentExpListDistribution, Distribution distributionController)
    {
        DatabaseManager db;
        ArrayList<ChildExpListDistribution> childExpListDistributions = null;

        try
        {
            db = new DatabaseManager(activity, dbHandler);

            // strftime('%Y-%m-%d') reduces each order date to its day, and BETWEEN is inclusive,
            // so from and to must be in that same form. The inner joins drop order lines whose
            // customer or product is not found.
            String SQLQuery = "select h.customer_code, c.customer_name, sum(d.order_item_quantity) order_item_quantity, sum(d.order_item_amount) order_item_amount" +
                              " from table_orders_header h" +
                              " inner join table_customers c on h.customer_code = c.customer_code" +
                              " inner join table_orders_details d on d.order_id = h.order_id" +
                              " inner join table_products p on p.product_reference = d.product_reference" +
                              " where c.company_id = '" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "' and h.seller_code = '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "' and strftime('%Y-%m-%d', h.order_date) between '" + sqlText(distributionController.getFromDate()) + "' and '" + sqlText(distributionController.getToDate()) + "'";

            // The parent row narrows the sums to a single product reference.
            if(parentExpListDistribution != null)
                SQLQuery += " and d.product_reference = '" + sqlText(parentExpListDistribution.getProduct_reference()) + "'";

            // 0 means customers of every day; any other value is compared with day_id.
            if(distributionController.getOnlyCustomersOfTheDay() != 0)
                SQLQuery += " and c.day_id = " + distributionController.getOnlyCustomersOfTheDay();

            // Empty route or area lists skip the filter. The lists must not be null, because
            // isEmpty is called on them.
            if(!distributionController.getRouteCodes().isEmpty())
                SQLQuery+= " and c.route_code in " + getCodesString(distributionController.getRouteCodes());

            // Area codes become an IN list through the inherited helper.
            if(!distributionController.getAreaCodes().isEmpty())
                SQLQuery+= " and c.area_code in " + getCodesString(distributionController.getAreaCodes());

            // An explicit product list takes precedence: when it has entries, the classification,
            // subclassification, family, type, group and brand lists are all ignored.
            if(!distributionController.getProductReferences().isEmpty())
                SQLQuery+= " and p.product_reference in " + getCodesString(distributionController.getProductReferences());
            else
            {
                // Without explicit products, each non-empty category list adds its own IN
                // condition, and all of them must hold.
                if (!distributionController.getClassificationCodes().isEmpty())
                    SQLQuery += " and p.classification_code in " + getCodesString(distributionController.getClassificationCodes());

                if (!distributionController.getSubClassificationCodes().isEmpty())
                    SQLQuery += " and p.subclassification_code in " + getCodesString(distributionController.getSubClassificationCodes());

                if (!distributionController.getFamilyCodes().isEmpty())
                    SQLQuery += " and p.family_code in " + getCodesString(distributionController.getFamilyCodes());

                if (!distributionController.getProductTypeCodes().isEmpty())
                    SQLQuery += " and p.product_type_code in " + getCodesString(distributionController.getProductTypeCodes());

                if (!distributionController.getGroupCodes().isEmpty())
                    SQLQuery += " and p.group_code in " + getCodesString(distributionController.getGroupCodes());

                // Brand ids are numeric, so they go through getCodesInteger instead of the string
                // helper.
                if (!distributionController.getBrandId().isEmpty())
                    SQLQuery += " and p.brand_id in " + getCodesInteger(distributionController.getBrandId());
            }

            // One output row per customer, carrying the summed quantity and amount of the matching
            // lines.
            SQLQuery += " group by h.customer_code";

            Cursor cursor = db.rawQuery(SQLQuery);

            // Rows are mapped only when at least one exists; otherwise the method returns null.
            if (cursor != null && cursor.getCount() > 0)
            {
                childExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ChildExpListDistribution childExpListDistribution = new ChildExpListDistribution();
                    childExpListDistribution.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow("customer_code")));
                    childExpListDistribution.setCustomer_name(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    // The amount and quantity come from the sum aliases in the SELECT.
                    childExpListDistribution.setAmount       (cursor.getDouble(cursor.getColumnIndexOrThrow("order_item_amount")));
                    childExpListDistribution.setQuantity     (cursor.getDouble(cursor.getColumnIndexOrThrow("order_item_quantity")));

                    childExpListDistributions.add(childExpListDistribution);

                    cursor.moveToNext();
                }
            }

            if(cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // null or one entry per buying customer.
        return childExpListDistributions;
    }

    /**
     * Lists customers who did not buy under the same conditions as getCustomersToDistribution.
     * Entries carry zero amounts, and the result is null when every customer bought or the query
     * fails.
     */
    public ArrayList<ChildExpListDistribution> getCustomersNotBuyToDistribution(ParentExpListDistribution parentExpListDistribution, Distribution distributionController)
    {
        DatabaseManager db;
        ArrayList<ChildExpListDistribution> childExpListDistributions = null;

        try
        {
            db = new DatabaseManager(activity, dbHandler);

            // The buyer query is opened as a NOT IN subquery and its parenthesis is left open, so
            // every filter appended below applies to the buyers inside it, not to the outer
            // customer list.
            String SQLQuery = "select customer_code, customer_name from table_customers where customer_code not in (select h.customer_code from table_orders_header h inner join table_customers c on h.customer_code = c.customer_code inner join table_orders_details d on d.order_id = h.order_id inner join table_products p on p.product_reference = d.product_reference where c.company_id = '" + sqlText(deviceSettings.getDeviceSettingCompanyCode()) + "' and h.seller_code = '" + sqlText(deviceSettings.getDeviceSettingSellerCode()) + "' and strftime('%Y-%m-%d', h.order_date) between '" + sqlText(distributionController.getFromDate()) + "' and '" + sqlText(distributionController.getToDate()) + "'";

            // The parent product and the other filters narrow who counts as a buyer, which widens
            // the set of non-buyers.
            if(parentExpListDistribution != null)
                SQLQuery += " and d.product_reference = '" + sqlText(parentExpListDistribution.getProduct_reference()) + "'";

            if(distributionController.getOnlyCustomersOfTheDay() != 0)
                SQLQuery += " and c.day_id = " + distributionController.getOnlyCustomersOfTheDay();

            if(!distributionController.getRouteCodes().isEmpty())
                SQLQuery+= " and c.route_code in " + getCodesString(distributionController.getRouteCodes());

            if(!distributionController.getAreaCodes().isEmpty())
                SQLQuery+= " and c.area_code in " + getCodesString(distributionController.getAreaCodes());

            // As in the buyer query, explicit product references override the category filters.
            if(!distributionController.getProductReferences().isEmpty())
                SQLQuery+= " and p.product_reference in " + getCodesString(distributionController.getProductReferences());
            else
            {
                if (!distributionController.getClassificationCodes().isEmpty())
                    SQLQuery += " and p.classification_code in " + getCodesString(distributionController.getClassificationCodes());

                if (!distributionController.getSubClassificationCodes().isEmpty())
                    SQLQuery += " and p.subclassification_code in " + getCodesString(distributionController.getSubClassificationCodes());

                if (!distributionController.getFamilyCodes().isEmpty())
                    SQLQuery += " and p.family_code in " + getCodesString(distributionController.getFamilyCodes());

                if (!distributionController.getProductTypeCodes().isEmpty())
                    SQLQuery += " and p.product_type_code in " + getCodesString(distributionController.getProductTypeCodes());

                if (!distributionController.getGroupCodes().isEmpty())
                    SQLQuery += " and p.group_code in " + getCodesString(distributionController.getGroupCodes());

                if (!distributionController.getBrandId().isEmpty())
                    SQLQuery += " and p.brand_id in " + getCodesInteger(distributionController.getBrandId());
            }

            // This closes the NOT IN subquery. The outer GROUP BY then yields one row per customer
            // code.
            SQLQuery += ") group by customer_code";

            Cursor cursor = db.rawQuery(SQLQuery);

            // null is returned when no customer qualifies.
            if (cursor != null && cursor.getCount() > 0)
            {
                childExpListDistributions = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ChildExpListDistribution childExpListDistribution = new ChildExpListDistribution();
                    childExpListDistribution.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow("customer_code")));
                    childExpListDistribution.setCustomer_name(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
                    // Non-buyers carry zero amount and quantity.
                    childExpListDistribution.setAmount       (0.0);
                    childExpListDistribution.setQuantity     (0.0);

                    childExpListDistributions.add(childExpListDistribution);

                    cursor.moveToNext();
                }
            }

            if(cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // null or the list of non-buyers.
        return childExpListDistributions;
    }


    //endregion

    //region UPDATE GEOLOCALIZATION CUSTOMER
    public long updateCustomerGeolocation(CustomersController customer)
    {
        // Stores the customer's new coordinates and marks the row for sync. The row is matched by
        // exact company id and code from the controller.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        // The coordinates are put as the controller returns them, overwriting the imported text
        // values.
        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_LATITUDE , customer.getCustomerLatitude());
        values.put(KEY_CUSTOMER_LONGITUDE, customer.getCustomerLongitude());
        // Status 1 flags the row as changed locally; unsynchronized() reports it until
        // markCustomersAsSynchronized writes 0.
        values.put("status"              , 1);

        try
        {
            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // No TRIM is used here, so the controller's values must match the stored ones exactly.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                ,values
                                                ,"company_id = ? AND customer_code = ?"
                                                ,new String[]{customer.getCustomerCompanyID(), customer.getCustomerCode()});

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Whatever the update returned, or 0 on error.
        return inserted_id;
    }
    //endregion

    //region =========================================> UPDATE CUSTOMER BALANCE <====================================================
    long updateCustomerBalance(String CustomerCode, double newBalance)
    {
        // Subtracts an amount from the stored balance. The newBalance argument is the amount taken
        // off, not the resulting balance.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        // The customer must exist in the device company, because its balance is read from this
        // lookup before any error handling. The unique lookup also sets _limited for a one-row
        // query.
        CustomersController customer = getCustomerByCodeNew(CustomerCode, true, null);
        // With a stored balance of 500 and newBalance of 120, the value written is 380.
        double _currentBalance       = customer.getCustomerBalance() - newBalance;

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_BALANCE, _currentBalance);

        try
        {
            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The row is matched by the device company code, not by the company id in the customer
            // record.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                    , values
                    , "company_id = ? AND customer_code = ?"
                    , new String[]{deviceSettings.getDeviceSettingCompanyCode(), CustomerCode});

            // The success toast appears only when the update reports a value above 0.
            if(inserted_id > 0)
                FancyToast.makeText(activity, "Balance del cliente actualizado correctamente!", FancyToast.LENGTH_LONG, FancyToast.SUCCESS,false).show();

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // The update's return value, or 0 on error.
        return inserted_id;
    }
    //endregion

    //region =========================================> SAVE CUSTOMERS IN FINAL TABLE <==============================================
    public  void saveCustomersInFinalTable()
    {
        // Replaces the whole final customer table with the staged rows. It must run after every
        // chunk has gone through createNewCustomers. The staged rows stay in place until the next
        // chunk-0 import or clearAllCustomers empties them.
        DatabaseManager dataBaseManager;

        try
        {
            // CREATE OBJECT INSTANCE OF CONNECTION TO REMOVE ALL INFORMATION IN FINAL TABLE!
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // A null where clause removes every row, for all companies.
            dataBaseManager.delete(TABLE_CUSTOMERS, null, null);

            // Copies by column position, which relies on both CREATE statements listing the same
            // columns in the same order.
            dataBaseManager.execSQL("INSERT INTO " + TABLE_CUSTOMERS +  " SELECT * FROM " + TABLE_CUSTOMERS_TEMPORARY);

        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Replaces the final brand links with the staged ones and then empties the staging table. It
     * should run once per import: a repeated call finds the staging table empty and leaves the
     * final brand table empty too.
     */
    public  void saveCustomerSellerBrandsInFinalTable()
    {
        DatabaseManager dataBaseManager;

        try
        {
            // CREATE OBJECT INSTANCE OF CONNECTION TO REMOVE ALL INFORMATION IN FINAL TABLE!
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Every existing link is removed before the copy.
            dataBaseManager.delete(TABLE_CUSTOMER_SELLER_BRANDS, null, null);

            // Positional copy, relying on matching column order in the two brand tables.
            dataBaseManager.execSQL("INSERT INTO " + TABLE_CUSTOMER_SELLER_BRANDS     +  " SELECT * FROM " + TABLE_CUSTOMER_SELLER_BRANDS_TEMP);
            // Unlike the customer copy, the staging brand rows are cleared right after being
            // copied.
            dataBaseManager.delete(TABLE_CUSTOMER_SELLER_BRANDS_TEMP, null, null);
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }
    //endregion

    //region =========================================> DELETE ALL DATA FROM TABLE <=================================================
    private void deleteAllCustomers()
    {
        // Called only by createNewCustomers for chunk 0; it empties the customer staging table.
        DatabaseManager dataBaseManager;
        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Removes all staged rows, for every company.
            dataBaseManager.delete(TABLE_CUSTOMERS_TEMPORARY, null, null);
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Called only by createNewCustomerSellerBrands for chunk 0.
     */
    private void deleteAllCustomerSellerBrands()
    {
        DatabaseManager dataBaseManager;
        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Removes all staged brand links.
            dataBaseManager.delete(TABLE_CUSTOMER_SELLER_BRANDS_TEMP, null, null);
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    /**
     * Empties both customer tables for every company. The brand tables are left unchanged.
     */
    public long clearAllCustomers()
    {
        DatabaseManager dataBaseManager;

        // Only the staging delete's return value is accumulated here.
        long record = 0;

        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The value returned by deleting the staging table becomes the result.
            record += dataBaseManager.delete(TABLE_CUSTOMERS_TEMPORARY, null, null);
            // The final table is emptied as well, but this delete's return value is discarded.
            dataBaseManager.delete(TABLE_CUSTOMERS, null, null);
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Reflects only the staging table, or 0 on error.
        return record;
    }
    //endregion

    //region =========================================> ORDERS / INVOICE <===========================================================
    public ArrayList<CustomersController> getCustomerOrder()
    {
        // setCustomerOrder clears the flag company-wide before setting it, so this list normally
        // holds the customer chosen most recently.
        return getAllCustomers(" AND customer_order = 1 ", null, null);
    }

    public ArrayList<CustomersController> getCustomerInvoice()
    {
        // Customers flagged by setCustomerInvoice, read through getAllCustomers with its sort and
        // 200-row cap.
        return getAllCustomers(" AND customer_invoice = 1 ", null, null);
    }

    public ArrayList<CustomersController> getCustomerQuotation() {
        // Customers flagged by setCustomerQuotation.
        return getAllCustomers(" AND customer_quotation = 1 ",null,null);
    }

    public long setCustomerOrder(CustomersController customerController, boolean createOrderHeader, double[] _locations)
    {
        // Stays 0 when the flag update fails or when the header step returns 0.
        long updated_id = 0;
        ContentValues values = new ContentValues();

        values.put(KEY_CUSTOMER_ORDER, 1);
        // The order flag and bar-code flags are cleared for the company first, so afterwards only
        // this customer carries customer_order = 1.
        try
        {
            // REMOVING ALL CUSTOMERS FROM ORDERS
            removeAllCustomerFromOrders();

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The columns are trimmed but the arguments are not. A controller holding "C01 " would
            // compare the stored, trimmed C01 with "C01 " and update nothing, so its values must
            // already be trimmed.
            updated_id = dataBaseManager.update(TABLE_CUSTOMERS
                                               ,values
                                               ,"TRIM(company_id) = ? AND TRIM(customer_code) = ?"
                                               ,new String[]{customerController.getCustomerCompanyID(), customerController.getCustomerCode()});

            // When requested, an order header is created. If that step returns 0, the result is 0
            // even though the customer flag has already been set.
            if(createOrderHeader)
            {
                OrdersHeaderModel ordersHeader = new OrdersHeaderModel(activity, deviceSettings);
                // The header model receives the whole customer and the locations array.
                if(ordersHeader.setCustomerToOrder(customerController, _locations) == 0)
                   updated_id = 0;
            }
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // Nonzero only when both the flag update and any requested header succeed.
        return updated_id;
    }

    public long setCustomerQuotation(CustomersController customerController, boolean createQuotationHeader, double[] _locations)
    {
        // Same protocol as setCustomerOrder, applied to quotations.
        long updated_id = 0;
        ContentValues values = new ContentValues();

        // The quotation flag is cleared company-wide first, which also resets the bar-code flags.
        values.put(KEY_CUSTOMER_QUOTATION, 1);
        try
        {
            // REMOVING ALL CUSTOMERS FROM QUOTATIONS
            removeAllCustomerFromQuotations();

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Trimmed columns are compared with untrimmed arguments, as in setCustomerOrder.
            updated_id = dataBaseManager.update(TABLE_CUSTOMERS
                    ,values
                    ,"TRIM(company_id) = ? AND TRIM(customer_code) = ?"
                    ,new String[]{customerController.getCustomerCompanyID(), customerController.getCustomerCode()});

            if(createQuotationHeader)
            {
                QuotationsHeaderModel ordersHeader = new QuotationsHeaderModel(activity, deviceSettings);
                // The quotation header call receives only the customer code, not the whole
                // controller. A return of 0 turns the result into 0.
                if(ordersHeader.setCustomerToOrder(customerController.getCustomerCode(), _locations) == 0)
                    updated_id = 0;
            }
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return updated_id;
    }

    public long setCustomerInvoice(CustomersController customerController, boolean createInvoiceHeader, double[] _locations)
    {
        // Same protocol again, applied to invoices.
        long updated_id = 0;
        ContentValues values = new ContentValues();

        // The invoice flag is cleared for the company before this customer is set.
        values.put(KEY_CUSTOMER_INVOICE, 1);
        try
        {
            // REMOVING ALL CUSTOMERS FROM INVOICES
            removeAllCustomerFromInvoice();

            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Trimmed columns are compared with untrimmed controller values.
            updated_id = dataBaseManager.update(TABLE_CUSTOMERS
                                               ,values
                                               ,"TRIM(company_id) = ? AND TRIM(customer_code) = ?"
                                               ,new String[]{customerController.getCustomerCompanyID(), customerController.getCustomerCode()});

            if(createInvoiceHeader)
            {
                InvoiceHeaderModel invoiceHeader = new InvoiceHeaderModel(activity, deviceSettings);
                // An invoice header is created when asked for; a return of 0 turns the result into
                // 0.
                if(invoiceHeader.setCustomerToInvoice(customerController, _locations) == 0)
                   updated_id = 0;
            }
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        return updated_id;
    }
    //endregion

    //region =========================================> BAR CODE READING <===========================================================
    public long setCustomerBarCodeRead(CustomersController customer, boolean openOrClose)
    {
        // Records a bar-code scan for one customer: true sets the open flag and false sets the
        // close flag.
        long updated_id = 0;
        ContentValues values = new ContentValues();

        // Only one of the two flags is written per call, so an open scan leaves the close flag as
        // it was.
        if(openOrClose)
           values.put(KEY_CUSTOMER_BAR_CODE_OPEN , 1);
        else
           values.put(KEY_CUSTOMER_BAR_CODE_CLOSE, 1);

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Matched on trimmed company id and code against untrimmed arguments.
            updated_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                ,values
                                                ,"TRIM(company_id) = ? AND TRIM(customer_code) = ?"
                                                ,new String[]{customer.getCustomerCompanyID(), customer.getCustomerCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return updated_id;
    }

    /**
     * Resets both bar-code flags on every row of the final table. The update has no where clause,
     * so all companies are affected.
     */
    private void setCustomerClearBarCodeRead()
    {
        ContentValues values = new ContentValues();

        // Both flags are zeroed together.
        values.put(KEY_CUSTOMER_BAR_CODE_OPEN , 0);
        values.put(KEY_CUSTOMER_BAR_CODE_CLOSE, 0);

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Null selection and arguments mean the update touches every row.
            dataBaseManager.update(TABLE_CUSTOMERS, values, null, null);
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
    }

    //endregion

    //region =========================================> REMOVING ALL CUSTOMER FROM TABLES <==========================================
    public void removeAllCustomerFromOrders()
    {
        // Clears the order flag for the device company and then clears the bar-code flags.
        ContentValues valuesAll = new ContentValues();
        valuesAll.put(KEY_CUSTOMER_ORDER, 0);

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            // TRIM is applied to the column only, so the company code from settings must match
            // without padding.
            dataBaseManager.update(TABLE_CUSTOMERS
                    ,valuesAll
                    ,"TRIM(company_id) = ? "
                    ,new String[]{deviceSettings.getDeviceSettingCompanyCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        // Runs outside the try block, so the bar-code flags are cleared even when the order-flag
        // update failed.
        setCustomerClearBarCodeRead();
    }

    public void removeAllCustomerFromQuotations()
    {
        // Clears the quotation flag in the same way.
        ContentValues valuesAll = new ContentValues();
        valuesAll.put(KEY_CUSTOMER_QUOTATION, 0);

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.update(TABLE_CUSTOMERS
                    ,valuesAll
                    ,"TRIM(company_id) = ? "
                    ,new String[]{deviceSettings.getDeviceSettingCompanyCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        // The bar-code reset also follows the quotation reset.
        setCustomerClearBarCodeRead();
    }

    public void removeAllCustomerFromInvoice()
    {
        // Clears the invoice flag in the same way.
        ContentValues valuesAll = new ContentValues();
        valuesAll.put(KEY_CUSTOMER_INVOICE, 0);

        try
        {
            DatabaseManager dataBaseManager = new DatabaseManager(activity, dbHandler);
            dataBaseManager.update(TABLE_CUSTOMERS
                                      ,valuesAll
                                      ,"TRIM(company_id) = ? "
                                      ,new String[]{deviceSettings.getDeviceSettingCompanyCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }

        // The bar-code reset also follows the invoice reset.
        setCustomerClearBarCodeRead();

    }
    //endregion

    //region =========================================> CUSTOMER FOR SYNCHRONIZING (STATUS -> 1 / 0) <===============================
    public boolean unsynchronized()
    {
        // True when any customer still has status 1, the value set by updateCustomerGeolocation.
        boolean value       = false;
        // Goes through getAllCustomers, so the shared sortOption and the 200-row cap apply; only
        // whether the list is empty matters.
        ArrayList<CustomersController> customers = getAllCustomers(" AND c.status = 1", null, null);

        // A single pending customer is enough to return true.
        if(!customers.isEmpty())
           value = true;

        return value;
    }

    public boolean Synchronized()
    {
        boolean value       = false;
        // True when at least one customer has status 0. It does not mean that every customer is
        // synchronized.
        ArrayList<CustomersController> customers = getAllCustomers(" AND c.status = 0", null, null);

        // Any row with status 0 makes the result true.
        if(!customers.isEmpty())
            value = true;

        return value;
    }

    public long markCustomersAsSynchronized(JSONArray customers)
    {
        // Holds the value returned by the last update only.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        try
        {
            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);

            // Each element must carry company_id, customer_code and seller_code. The updates are
            // not wrapped in a transaction, so rows already marked stay marked when a later
            // element fails.
            for (int i = 0; i < customers.length(); i++)
            {
                JSONObject _customer = (JSONObject) customers.get(i);

                ContentValues values = new ContentValues();
                // Status 0 returns the customer to the synchronized state.
                values.put("status", 0);

                // All three keys must match exactly; a customer whose seller code changed is not
                // marked.
                inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                     , values
                                                     ,"company_id = ? AND " +
                                                      "customer_code = ? AND " +
                                                      "seller_code = ?"
                                                     ,new String[]{_customer.getString("company_id"), _customer.getString("customer_code"), _customer.getString("seller_code")});
            }
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        // The last update's value, or 0 when the array is empty or an error occurs first.
        return inserted_id;
    }
    //endregion

    //region =========================================> TOTAL CUSTOMERS SELLER BRANDS <==============================================
    public long getCustomerSellerBrandsCount()
    {
        // Counts every final brand link, with no company filter.
        DatabaseManager dataBaseManager;
        long count = 0;
        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // count(*) over the whole final brand table.
            Cursor cursor = dataBaseManager.query(getTableCustomerSellerBrands(), new String[]{"count(*)"}, null, null);
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Column 0 of the aggregate row.
                count = cursor.getLong(0);
            }
            if(cursor != null)
               cursor.close();
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return count;
    }

    /**
     * Counts the final brand links of one customer code, across all companies and sellers.
     */
    public long getCustomerSellerBrandsCount(String customer_code)
    {
        DatabaseManager dataBaseManager;
        long count = 0;
        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The inherited getKeyCustomerCode gives the column name, and the code is bound
            // through a placeholder.
            Cursor cursor = dataBaseManager.query(getTableCustomerSellerBrands(), new String[]{"count(*)"}, getKeyCustomerCode() + " =?", new String[]{customer_code});
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
            if(cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return count;
    }
    //endregion

    //region =========================================> CUSTOMERS - ADD ORDER FOR GRID <==============================================
    public long setCustomerTempOrder(CustomersController customer, int customer_temp_order)
    {
        // Writes the temp-order flag for the customer described by the controller.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        // The value is written as given. The list filter later compares it with 1 or 0.
        values.put(KEY_CUSTOMER_TEMP_ORDER, customer_temp_order);

        try
        {
            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Matched on exact company id and code from the controller.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                    , values
                    , "company_id = ? AND customer_code = ?"
                    , new String[]{customer.getCustomerCompanyID(), customer.getCustomerCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public long setCustomerTempQuotation(CustomersController customer, int customer_temp_quotation)
    {
        // Writes the temp-quotation flag for the customer in the controller.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_TEMP_QUOTATION, customer_temp_quotation);

        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Exact match on company id and customer code.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                ,values
                                                ,"company_id = ? AND customer_code = ?"
                                                ,new String[]{customer.getCustomerCompanyID(), customer.getCustomerCode()});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public long setCustomerTempOrder(String company_id, String customer_code, int customer_temp_order)
    {
        // Overload taking raw identifiers for callers without a controller.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_TEMP_ORDER, customer_temp_order);

        try
        {
            //CREATE OBJECT INSTANCE OF CONNECTION TO BUILD OPTION
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // The identifiers are bound as given, so they must match the stored values exactly.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                ,values
                                                ,"company_id = ? AND customer_code = ?"
                                                ,new String[]{company_id, customer_code});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }

    public long setCustomerTempQuotation(String company_id, String customer_code, int customer_temp_quotation)
    {
        // Raw-identifier overload for the temp-quotation flag.
        DatabaseManager dataBaseManager;
        long inserted_id = 0;

        ContentValues values = new ContentValues();
        values.put(KEY_CUSTOMER_TEMP_QUOTATION, customer_temp_quotation);

        try
        {
            dataBaseManager = new DatabaseManager(activity, dbHandler);
            // Exact match on the given company id and customer code.
            inserted_id = dataBaseManager.update(TABLE_CUSTOMERS
                                                ,values
                                                ,"company_id = ? AND customer_code = ?"
                                                ,new String[]{company_id, customer_code});
        }
        catch (Exception e)
        {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(activity, activity, e);
        }
        return inserted_id;
    }
    //endregion
}
