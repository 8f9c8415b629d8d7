/*
 * Keeps a local SQLite table of invoiced products a customer may return: it defines the table's
 * columns and CREATE statement, loads rows from a JSON array, reads them back as
 * ReturnInvoiceProduct objects, and flags rows as selected with a return quantity. Data enters
 * through create, which may wipe the table first; getInvoices, getItems, get and getCount then
 * filter by customer code and, optionally, an invoice-date window. The mark methods write the
 * selected and return_quantity columns that getItems later reads back. Each query or write method
 * builds its own DatabaseManager from the inherited activity and database handler, and create and
 * the mark methods report through the inherited inserted_id field. On a caught exception a method
 * shows the message, hands it to HandleTryCatchException and returns what it had so far.
 */
package com.pelranix.sdmv2.updates.returns_new;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetDouble;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetInt;
import com.pelranix.sdmv2.adgu.models.cursor.ADGCursorGetString;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the return-invoice product table; the selected column name comes from the parent class
 * through getKeySelected.
 */
public class ReturnInvoiceProductModel extends CommonModel {
    /** Nome da tabela no Banco de Dados Interno do Celular
     *
     * */
    private static final String TABLE_RETURN_INVOICE_PRODUCT = "table_return_invoice_product";
    public static String getTableReturnInvoiceProduct() { return TABLE_RETURN_INVOICE_PRODUCT; }

    /**
     * Each key is both a SQLite column name and, in create, the JSON field name read from the
     * incoming array, so renaming one changes both the schema and the expected JSON.
     */
    private static final String KEY_RETURN_INVOICE_PRODUCT_ID = "return_invoice_product_id";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COST_CENTER_CODE = "cost_center_code";
    private static final String KEY_INVOICE_CODE = "invoice_code";
    private static final String KEY_CUSTOMER_CODE = "customer_code";
    private static final String KEY_INVOICE_DATE = "invoice_date";
    private static final String KEY_SELLER_CODE = "seller_code";
    private static final String KEY_PRODUCT_REFERENCE = "product_reference";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_PRODUCT_QUANTITY = "product_quantity";
    private static final String KEY_WAREHOUSE_CODE = "warehouse_code";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_UNIT_NAME = "unit_name";
    private static final String KEY_RETURN_QUANTITY = "return_quantity";

    public static String getKeyReturnInvoiceProductId() { return KEY_RETURN_INVOICE_PRODUCT_ID; }
    public static String getKeyCompanyId() { return KEY_COMPANY_ID; }
    public static String getKeyCostCenterCode() { return KEY_COST_CENTER_CODE; }
    public static String getKeyInvoiceCode() { return KEY_INVOICE_CODE; }
    public static String getKeyCustomerCode() { return KEY_CUSTOMER_CODE; }
    public static String getKeyInvoiceDate() { return KEY_INVOICE_DATE; }
    public static String getKeySellerCode() { return KEY_SELLER_CODE; }
    public static String getKeyProductReference() { return KEY_PRODUCT_REFERENCE; }
    public static String getKeyProductName() { return KEY_PRODUCT_NAME; }
    public static String getKeyProductQuantity() { return KEY_PRODUCT_QUANTITY; }
    public static String getKeyWarehouseCode() { return KEY_WAREHOUSE_CODE; }
    public static String getKeyUnitId() { return KEY_UNIT_ID; }
    public static String getKeyUnitName() { return KEY_UNIT_NAME; }
    public static String getKeyReturnQuantity() { return KEY_RETURN_QUANTITY; }

    /**
     * Besides the fourteen keys above, the table has the inherited selected column, stored as 0 or
     * 1. invoice_date has DATE affinity, so values are kept as given; the date-window filters only
     * work when SQLite's date() can parse them, for example in YYYY-MM-DD form.
     */
    private static final String CREATE_TABLE_RECEIVABLE_INVOICES = "CREATE TABLE "
            + getTableReturnInvoiceProduct() + "("
            + getKeyReturnInvoiceProductId() + " INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyCostCenterCode() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyInvoiceDate() + " DATE,"
            + getKeySellerCode() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyProductName() + " TEXT,"
            + getKeyProductQuantity() + " REAL,"
            + getKeyWarehouseCode() + " TEXT,"
            + getKeyUnitId() + " INTEGER,"
            + getKeyUnitName() + " TEXT,"
            + getKeySelected() + " INTEGER,"
            + getKeyReturnQuantity() + " REAL)";

    public static String getCreateTableReceivableInvoices() { return CREATE_TABLE_RECEIVABLE_INVOICES; }

    /**
     * Constructor
     */
    public ReturnInvoiceProductModel(Activity benchMark) { super(benchMark); }

    /**
     * Doubles single quotes so the value stays inside an SQL string literal
     */
    private static String escapeSql(String value) {
        // String.valueOf turns a null argument into the text null, so a null code is matched as
        // that word. A value such as ab'c becomes ab''c, which SQLite reads back as ab'c inside
        // the quoted literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Inserts one row per JSON object in the array and returns the row id of the last insert, or 0
     * when nothing was inserted.
     */
    public long create(JSONArray receivablesInvoices, int will_delete_all_before_insert) {
        /** Initializing variable
         *
         */
        inserted_id = 0;

        try {
            // A value of 0 empties the table before loading; any other value keeps existing rows.
            // The table has no unique key besides the autoincrement id, so loading the same array
            // twice without the wipe doubles every product line.
            if(will_delete_all_before_insert == 0) {
                deleteAll();
            }

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // An empty array skips the loop, so the method returns 0, after the wipe if one was
            // requested.
            int size = receivablesInvoices.length();

            // Each iteration overwrites inserted_id, so only the id of the final row survives the
            // loop.
            for(int i=0; i<size; i++) {
                JSONObject jsonObject = (JSONObject) receivablesInvoices.get(i);

                /**
                 * Values of the row
                 */
                ContentValues newValues = new ContentValues();

                // getString, getDouble and getInt throw JSONException when a key is absent. That
                // ends the loop but keeps the rows already inserted.
                newValues.put(getKeyCompanyId(), jsonObject.getString(getKeyCompanyId()));
                newValues.put(getKeyCostCenterCode(), jsonObject.getString(getKeyCostCenterCode()));
                newValues.put(getKeyInvoiceCode(), jsonObject.getString(getKeyInvoiceCode()));
                newValues.put(getKeyCustomerCode(), jsonObject.getString(getKeyCustomerCode()));
                newValues.put(KEY_INVOICE_DATE, jsonObject.getString(getKeyInvoiceDate()));
                newValues.put(KEY_SELLER_CODE, jsonObject.getString(getKeySellerCode()));
                newValues.put(KEY_PRODUCT_REFERENCE, jsonObject.getString(getKeyProductReference()));
                newValues.put(KEY_PRODUCT_NAME, jsonObject.getString(getKeyProductName()));
                newValues.put(KEY_PRODUCT_QUANTITY, jsonObject.getDouble(getKeyProductQuantity()));
                newValues.put(KEY_WAREHOUSE_CODE, jsonObject.getString(getKeyWarehouseCode()));
                newValues.put(KEY_UNIT_ID, jsonObject.getInt(getKeyUnitId()));
                newValues.put(KEY_UNIT_NAME, jsonObject.getString(getKeyUnitName()));
                // Fresh rows start unselected with a zero return quantity; only the mark methods
                // change these two columns.
                newValues.put(getKeySelected(), 0);
                newValues.put(getKeyReturnQuantity(), 0);

                /**
                 * Inserting Row
                 */
                inserted_id = dataBaseManager.insert(getTableReturnInvoiceProduct(), null, newValues);
            }
        }
        catch (JSONException e) {
            // After a JSON failure the returned value is the id of the last row inserted before
            // the failure, or 0 if none was.
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return inserted_id;
    }

    /**
     * Returns one header entry per distinct invoice of the customer, each carrying its product
     * lines from getItems. That means one extra query per invoice found.
     */
    public ArrayList<ReturnInvoiceProduct> getInvoices(String customer_code, int days_limit_for_returns) {
        ArrayList<ReturnInvoiceProduct> returnInvoiceProducts = new ArrayList<>();

        try {
            // DISTINCT over the six header columns folds an invoice's product lines into one row.
            // An invoice with three products yields one entry, but two lines of the same invoice
            // with different seller codes yield two entries. TRIM on both sides lets a stored '
            // 123 ' match a requested '123'.
            String SQLQuery = "SELECT DISTINCT "
                    + ReturnInvoiceProductModel.getKeyCompanyId() + ", "
                    + ReturnInvoiceProductModel.getKeyCostCenterCode() + ", "
                    + ReturnInvoiceProductModel.getKeyInvoiceCode() + ", "
                    + ReturnInvoiceProductModel.getKeyCustomerCode() + ", "
                    + ReturnInvoiceProductModel.getKeyInvoiceDate() + ", "
                    + ReturnInvoiceProductModel.getKeySellerCode() + " FROM " + getTableReturnInvoiceProduct()
                    + " WHERE TRIM(" + getKeyCustomerCode() + ") = " + "TRIM('" + escapeSql(customer_code) + "')";

            // A limit of 0 or below disables the window. With 30, only rows whose date is later
            // than 30 days before today's date in SQLite's 'now' (UTC) are kept. Rows whose
            // invoice_date date() cannot parse give NULL and are dropped.
            if(days_limit_for_returns > 0) {
                SQLQuery += " AND date(" + getKeyInvoiceDate() + ") > date('now', '-" + days_limit_for_returns + " days')";
            }

            // ASC binds only to invoice_date, and invoice_code uses the default ascending order.
            // Codes are TEXT, so they sort by characters: '10' comes before '9'.
            SQLQuery += " ORDER BY " + getKeyInvoiceCode() + ", " + getKeyInvoiceDate() + " ASC;";

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            /**
             * Selecting Row
             */
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            // A null cursor or no matching rows leaves the list empty, so callers get an empty
            // list rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                /**
                 * Moving to first row
                 */
                cursor.moveToFirst();

                /**
                 * Looping through all rows and adding to list
                 */
                while (!cursor.isAfterLast()) {
                    ReturnInvoiceProduct returnInvoiceProduct = new ReturnInvoiceProduct();

                    returnInvoiceProduct.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    returnInvoiceProduct.setCost_center_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    returnInvoiceProduct.setInvoice_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    returnInvoiceProduct.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    returnInvoiceProduct.setInvoice_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    returnInvoiceProduct.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    // The header itself is always unselected with zero quantity; the stored
                    // per-product state is read only by getItems.
                    returnInvoiceProduct.setSelected(false);
                    returnInvoiceProduct.setReturn_quantity(0);
                    // Items are matched on customer and invoice code alone, without company, cost
                    // center or the date window. Lines under another company with the same invoice
                    // code are attached here as well.
                    returnInvoiceProduct.setItems(getItems(customer_code, returnInvoiceProduct.getInvoice_code()));

                    // Adding any object
                    returnInvoiceProducts.add(returnInvoiceProduct);

                    cursor.moveToNext();
                }

                /**
                 * Closing cursor
                 */
                cursor.close();
            }
        }
        catch (SQLException e) {
            // On a query failure, the headers built before the error are still returned.
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return List of items
        return returnInvoiceProducts;
    }

    /**
     * Returns every product row of one customer's invoice, including the stored selected flag and
     * return quantity, so it reflects earlier mark calls.
     */
    public ArrayList<ReturnInvoiceProduct> getItems(String customer_code, String invoice_code) {
        ArrayList<ReturnInvoiceProduct> returnInvoiceProducts = new ArrayList<>();

        try {
            // Matching trims both sides, as in getInvoices. Since all rows share one invoice code
            // after trimming, the ordering effectively sorts by invoice date.
            String SQLQuery = "SELECT ri.* FROM " + getTableReturnInvoiceProduct() + " AS ri"
                    + " WHERE TRIM(ri." + getKeyCustomerCode() + ") = " + "TRIM('" + escapeSql(customer_code) + "')"
                    + " AND TRIM(ri." + getKeyInvoiceCode() + ") = TRIM('" + escapeSql(invoice_code) + "')"
                    + " ORDER BY ri." + getKeyInvoiceCode() + ", ri." + getKeyInvoiceDate() + " ASC;";

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            /**
             * Selecting Row
             */
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                /**
                 * Moving to first row
                 */
                cursor.moveToFirst();

                /**
                 * Looping through all rows and adding to list
                 */
                while (!cursor.isAfterLast()) {
                    ReturnInvoiceProduct returnInvoiceProduct = new ReturnInvoiceProduct();

                    returnInvoiceProduct.setReturn_invoice_product_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReturnInvoiceProductId()));
                    returnInvoiceProduct.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    returnInvoiceProduct.setCost_center_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    returnInvoiceProduct.setInvoice_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    returnInvoiceProduct.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    returnInvoiceProduct.setInvoice_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    returnInvoiceProduct.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    returnInvoiceProduct.setProduct_reference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    returnInvoiceProduct.setProduct_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    returnInvoiceProduct.setProduct_quantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductQuantity()));
                    returnInvoiceProduct.setWarehouse_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    returnInvoiceProduct.setUnit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    returnInvoiceProduct.setUnit_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyUnitName()));
                    // Only a stored value of exactly 1 counts as selected; 0 or any other value
                    // reads as false.
                    returnInvoiceProduct.setSelected(ADGCursorGetInt.getIntByColumnName(cursor, getKeySelected()) == 1);
                    returnInvoiceProduct.setReturn_quantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyReturnQuantity()));

                    // Adding any object
                    returnInvoiceProducts.add(returnInvoiceProduct);

                    cursor.moveToNext();
                }

                /**
                 * Closing cursor
                 */
                cursor.close();
            }
        }
        catch (SQLException e) {
            // On failure, the rows read before the error are returned.
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return List of items
        return returnInvoiceProducts;
    }

    /**
     * Returns the customer's product rows flat, not grouped by invoice, optionally limited to the
     * date window and to rows flagged as selected.
     */
    public ArrayList<ReturnInvoiceProduct> get(String customer_code, int days_limit_for_returns, boolean is_selected) {
        ArrayList<ReturnInvoiceProduct> returnInvoiceProducts = new ArrayList<>();

        try {
            String SQLQuery = "SELECT ri.* FROM " + getTableReturnInvoiceProduct() + " AS ri"
                    + " WHERE TRIM(ri." + getKeyCustomerCode() + ") = " + "TRIM('" + escapeSql(customer_code) + "')";

            // Same window rule as getInvoices: a limit of 0 or below disables it, and unparseable
            // dates drop out.
            if(days_limit_for_returns > 0) {
                SQLQuery += " AND date(ri." + getKeyInvoiceDate() + ") > date('now', '-" + days_limit_for_returns + " days')";
            }

            // When true, only rows with selected = 1 are returned; when false, selected and
            // unselected rows both come back.
            if(is_selected) {
                SQLQuery += " AND ri." + getKeySelected() + " = 1";
            }

            SQLQuery += " ORDER BY ri." + getKeyInvoiceCode() + ", ri." + getKeyInvoiceDate() + " ASC;";

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            /**
             * Selecting Row
             */
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery);

            if (cursor != null && cursor.getCount() > 0) {
                /**
                 * Moving to first row
                 */
                cursor.moveToFirst();

                /**
                 * Looping through all rows and adding to list
                 */
                while (!cursor.isAfterLast()) {
                    ReturnInvoiceProduct returnInvoiceProduct = new ReturnInvoiceProduct();

                    returnInvoiceProduct.setReturn_invoice_product_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyReturnInvoiceProductId()));
                    returnInvoiceProduct.setCompany_id(ADGCursorGetString.getStringByColumnName(cursor, getKeyCompanyId()));
                    returnInvoiceProduct.setCost_center_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCostCenterCode()));
                    returnInvoiceProduct.setInvoice_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceCode()));
                    returnInvoiceProduct.setCustomer_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyCustomerCode()));
                    returnInvoiceProduct.setInvoice_date(ADGCursorGetString.getStringByColumnName(cursor, getKeyInvoiceDate()));
                    returnInvoiceProduct.setSeller_code(ADGCursorGetString.getStringByColumnName(cursor, getKeySellerCode()));
                    returnInvoiceProduct.setProduct_reference(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductReference()));
                    returnInvoiceProduct.setProduct_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyProductName()));
                    returnInvoiceProduct.setProduct_quantity(ADGCursorGetDouble.getDoubleByColumnName(cursor, getKeyProductQuantity()));
                    returnInvoiceProduct.setWarehouse_code(ADGCursorGetString.getStringByColumnName(cursor, getKeyWarehouseCode()));
                    returnInvoiceProduct.setUnit_id(ADGCursorGetInt.getIntByColumnName(cursor, getKeyUnitId()));
                    returnInvoiceProduct.setUnit_name(ADGCursorGetString.getStringByColumnName(cursor, getKeyUnitName()));
                    // The objects always carry selected false and zero quantity, even when
                    // is_selected restricted the query to flagged rows; the stored values are read
                    // only by getItems.
                    returnInvoiceProduct.setSelected(false);
                    returnInvoiceProduct.setReturn_quantity(0);

                    // Adding any object
                    returnInvoiceProducts.add(returnInvoiceProduct);

                    cursor.moveToNext();
                }

                /**
                 * Closing cursor
                 */
                cursor.close();
            }
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return List of items
        return returnInvoiceProducts;
    }

    /**
     * Counts product rows, not invoices. Two invoices with three and two lines give 5, while
     * getInvoices returns two entries for the same customer.
     */
    public long getCount(String customer_code, int days_limit_for_returns) {
        long number_of_rows = 0;

        try {
            StringBuilder SQLQuery = new StringBuilder();

            SQLQuery.append("SELECT count(*) FROM ").append(getTableReturnInvoiceProduct())
                    .append(" AS ri WHERE TRIM(ri.").append(getKeyCustomerCode()).append(") = ")
                    .append("TRIM('").append(escapeSql(customer_code)).append("')");

            // Uses the same window rule as get and getInvoices, so the count agrees with get
            // called with is_selected false.
            if(days_limit_for_returns > 0) {
                SQLQuery.append(" AND date(ri.").append(getKeyInvoiceDate())
                        .append(") > date('now', '-").append(days_limit_for_returns).append(" days')");
            }

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            /**
             * Selecting Row
             */
            Cursor cursor = dataBaseManager.rawQuery(SQLQuery.toString());

            // count(*) always yields one row, read as a long from column 0. The result stays 0
            // only if there is no cursor or the query fails.
            if (cursor != null && cursor.getCount() > 0) {
                /**
                 * Moving to first row
                 */
                cursor.moveToFirst();

                /**
                 * Reading the count
                 */
                number_of_rows = cursor.getLong(0);

                /**
                 * Closing cursor
                 */
                cursor.close();
            }
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Returns 0 when the query failed, as well as when no row matched.
        return number_of_rows;
    }

    /**
     * Erases all rows of the table
     */
    public long deleteAll() {
        // This local variable shadows the inherited inserted_id field, so calling deleteAll from
        // create does not reset create's result.
        long inserted_id = 0;

        try {
            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            /**
             * Deleting all rows
             */
            inserted_id = dataBaseManager.delete(getTableReturnInvoiceProduct(),null,null);
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return the number of rows deleted
        return  inserted_id;
    }

    /**
     * Flags exactly the given products as selected and returns the total number of rows updated.
     */
    public long markAsSelected(ArrayList<ReturnInvoiceProduct> returnInvoiceProducts) {
        inserted_id = 0;

        try {
            StringBuilder SQL_WHERE = new StringBuilder();

            // Seven bound placeholders match a product line on its trimmed keys. TRIM on the
            // integer unit_id turns it into text, so a stored 5 becomes '5' and compares equal to
            // the bound string "5".
            SQL_WHERE.append("TRIM(").append(getKeyCompanyId())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyCostCenterCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyInvoiceCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeySellerCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyCustomerCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyProductReference())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyUnitId())
                    .append(") = ?");

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Every row's selected flag is cleared first, so rows not in the list end up
            // unselected; their return_quantity is left as it was.
            ContentValues newValues = new ContentValues();

            newValues.put(getKeySelected(), 0);

            // Unselect all rows first
            dataBaseManager.update(getTableReturnInvoiceProduct(), newValues, null, null);

            // An empty list only clears the flags and returns 0. A product listed twice is updated
            // twice and counted twice in the result.
            for(ReturnInvoiceProduct returnInvoiceProduct : returnInvoiceProducts) {
                newValues = new ContentValues();

                newValues.put(getKeySelected(), 1);

                // Each key getter must return non-null, because trim on null throws a
                // NullPointerException, which the SQLException handler below does not catch.
                String[] WHERE_VALUES = {
                    returnInvoiceProduct.getCompany_id().trim(),
                    returnInvoiceProduct.getCost_center_code().trim(),
                    returnInvoiceProduct.getInvoice_code().trim(),
                    returnInvoiceProduct.getSeller_code().trim(),
                    returnInvoiceProduct.getCustomer_code().trim(),
                    returnInvoiceProduct.getProduct_reference().trim(),
                    String.valueOf(returnInvoiceProduct.getUnit_id())
                };

                // code to update the row
                inserted_id += dataBaseManager.update(getTableReturnInvoiceProduct(), newValues, SQL_WHERE.toString(), WHERE_VALUES);
            }
        }
        catch (SQLException e) {
            // If an update fails partway, earlier products stay flagged and the count covers only
            // the updates that finished.
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return the number of rows updated
        return  inserted_id;
    }

    /**
     * Resets both the selected flag and the return quantity on every row of the table, for all
     * customers, and returns the number of rows changed.
     */
    public long markAsNotSelected() {
        inserted_id = 0;

        try {
            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            ContentValues newValues = new ContentValues();

            newValues.put(getKeySelected(), 0);
            newValues.put(getKeyReturnQuantity(), 0);

            // code to update the row
            inserted_id = dataBaseManager.update(getTableReturnInvoiceProduct(), newValues, null, null);
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return the number of rows updated
        return  inserted_id;
    }

    /**
     * Flags one product and stores its return quantity, returning how many rows matched.
     */
    public long markAsSelected(ReturnNewItem returnNewItem) {
        inserted_id = 0;

        try {
            ContentValues newValues = new ContentValues();

            newValues.put(getKeySelected(), 1);
            // The quantity is stored as given; nothing here checks it against product_quantity.
            newValues.put(getKeyReturnQuantity(), returnNewItem.getReturn_quantity());

            StringBuilder SQL_WHERE = new StringBuilder();

            // Only four keys are matched, unlike the seven used by the list overload. Lines with
            // the same company, invoice code, product reference and unit but a different customer,
            // seller or cost center are all updated together.
            SQL_WHERE.append("TRIM(").append(getKeyCompanyId())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyInvoiceCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyProductReference())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyUnitId())
                    .append(") = ?");

            // All three string fields must be non-null, because trim on null throws before any
            // update runs.
            String[] WHERE_VALUES = {
                returnNewItem.getCompany_id().trim(),
                returnNewItem.getInvoice_code().trim(),
                returnNewItem.getProduct_reference().trim(),
                String.valueOf(returnNewItem.getUnit_id())
            };

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // Updating row code to update the row
            inserted_id = dataBaseManager.update(getTableReturnInvoiceProduct(), newValues, SQL_WHERE.toString(), WHERE_VALUES);
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return the number of rows updated
        return  inserted_id;
    }

    /**
     * Undoes markAsSelected for one product, clearing the flag and zeroing the quantity on every
     * row the same four keys match, and returns that row count.
     */
    public long markAsNotSelected(ReturnNewItem returnNewItem) {
        inserted_id = 0;

        try {
            ContentValues newValues = new ContentValues();

            newValues.put(getKeySelected(), 0);
            newValues.put(getKeyReturnQuantity(), 0);

            StringBuilder SQL_WHERE = new StringBuilder();

            SQL_WHERE.append("TRIM(").append(getKeyCompanyId())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyInvoiceCode())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyProductReference())
                    .append(") = TRIM(?) AND TRIM(").append(getKeyUnitId())
                    .append(") = ?");

            // Uses the same four-key match as the single-item markAsSelected, so a select and a
            // later unselect of one item hit the same set of rows.
            String[] WHERE_VALUES = {
                returnNewItem.getCompany_id().trim(),
                returnNewItem.getInvoice_code().trim(),
                returnNewItem.getProduct_reference().trim(),
                String.valueOf(returnNewItem.getUnit_id())
            };

            /**
             * Initializing DatabaseManager
             */
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            // code to update the row
            inserted_id = dataBaseManager.update(getTableReturnInvoiceProduct(), newValues, SQL_WHERE.toString(), WHERE_VALUES);
        }
        catch (SQLException e) {
            showingErrorMessage(e.getMessage());

            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        // Return the number of rows updated
        return inserted_id;
    }
}
