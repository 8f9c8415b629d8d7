/*
 * Stores product returns through DatabaseManager in three groups of tables: a temporary header and
 * detail pair that holds the return being built, permanent header and detail tables that hold
 * saved returns, and a return-types list that is replaced in full from JSON. Items enter the
 * temporary details and are edited there by product reference. insert(ReturnHeader) then writes
 * the permanent header, stamps its new id onto every temporary detail row and copies those rows
 * across. sending() exports headers with status 0 together with their items, and getResponse()
 * marks the ones the server acknowledged with status 1. Each method catches its own exceptions,
 * reports them and returns a default value instead of throwing.
 */
package com.pelranix.sdmv2.updates.returns;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.adgu.models.database.DatabaseManager;
import com.pelranix.sdmv2.controllers.SequenceController;
import com.pelranix.sdmv2.models.inventoryAndBilling.SequenceModel;
import com.pelranix.sdmv2.models.system.CommonModel;
import com.pelranix.sdmv2.models.visits.VisitModel;
import com.pelranix.sdmv2.updates.modules.Modules;
import com.pelranix.sdmv2.utils.date_time.DateTime;
import com.pelranix.sdmv2.utils.dialog.CreateDialog;
import com.pelranix.sdmv2.utils.handle_errors.HandleTryCatchException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnModel extends CommonModel {
    /**
     * Table names, column names and the DDL built from them. The CREATE strings call the static
     * getters during class initialization, and the getters already return the right values because
     * every name above is a compile-time constant. The two header tables share one column layout,
     * and so do the two detail tables; insertDetailsFromTemp depends on the detail layouts
     * matching column for column. return_id is the AUTOINCREMENT key only in the header tables. In
     * the detail tables it is a plain column that links rows to a header, and neither detail table
     * has a key.
     */
    private static final String
        TABLE_RETURNS_HEADER = "table_returns_header",
        TABLE_RETURNS_HEADER_TEMPORARY = "table_returns_header_temporary",
        KEY_RETURN_ID = "return_id",
        KEY_COMPANY_ID = "company_id",
        KEY_CUSTOMER_CODE = "customer_code",
        KEY_INVOICE_CODE = "invoice_code",
        KEY_INVOICE_DATE = "invoice_date",
        KEY_RETURN_DATE = "return_date",
        KEY_NOTE = "note",
        KEY_REASON = "reason",
        KEY_STATUS = "status",
        KEY_ITBIS = "itbis",
        KEY_RETURN_ID_REFERENCE = "return_id_reference",
        KEY_SELLER_CODE = "seller_code",
        KEY_GROSS_AMOUNT = "gross_amount",
        KEY_DISCOUNT_AMOUNT = "discount_amount",
        KEY_TAX_AMOUNT = "tax_amount",
        KEY_PRINTED = "printed",

        TABLE_RETURNS_DETAILS = "table_returns_details",
        TABLE_RETURNS_DETAILS_TEMPORARY = "table_returns_details_temporary",
        KEY_PRODUCT_REFERENCE = "product_reference",
        KEY_PRODUCT_NAME = "product_name",
        KEY_ITEM_QUANTITY = "item_quantity",
        KEY_ITEM_PRICE = "item_price",
        KEY_ITEM_GROSS_AMOUNT = "item_gross_amount",
        KEY_ITEM_DISCOUNT_PERCENT = "item_discount_percent",
        KEY_ITEM_DISCOUNT_AMOUNT = "item_discount_amount",
        KEY_ITEM_TAX_PERCENT = "item_tax_percent",
        KEY_ITEM_TAX_AMOUNT = "item_tax_amount",

        TABLE_RETURN_TYPES = "table_return_types",
        KEY_RETURN_TYPE_NAME = "return_type_name",
        KEY_RETURN_TYPE_NOTE = "return_type_note",
        KEY_RETURN_TYPE_ID = "return_type_id",

        CREATE_TABLE_RETURNS_HEADER = "CREATE TABLE " + getTableReturnsHeader() + "("
            + getKeyReturnId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyInvoiceDate() + " DATE,"
            + getKeyReturnDate() + " DATE,"
            + getKeyNote() + " TEXT,"
            + getKeyReason() + " TEXT,"
            + getKeyStatus() + " INTEGER,"
            + getKeyItbis() + " INTEGER,"
            + getKeyReturnIdReference() + " INTEGER,"
            + getKeySellerCode() + " TEXT,"
            + getKeyGrossAmount() + " REAL,"
            + getKeyDiscountAmount() + " REAL,"
            + getKeyTaxAmount() + " REAL,"
            + getKeyPrinted() + " INTEGER DEFAULT 0)",

        CREATE_TABLE_RETURNS_HEADER_TEMPORARY = "CREATE TABLE " + getTableReturnsHeaderTemporary() + "("
            + getKeyReturnId() + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyCustomerCode() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyInvoiceDate() + " DATE,"
            + getKeyReturnDate() + " DATE,"
            + getKeyNote() + " TEXT,"
            + getKeyReason() + " TEXT,"
            + getKeyStatus() + " INTEGER,"
            + getKeyItbis() + " INTEGER,"
            + getKeyReturnIdReference() + " INTEGER,"
            + getKeySellerCode() + " TEXT,"
            + getKeyGrossAmount() + " REAL,"
            + getKeyDiscountAmount() + " REAL,"
            + getKeyTaxAmount() + " REAL,"
            + getKeyPrinted() + " INTEGER DEFAULT 0)",

        CREATE_TABLE_RETURNS_DETAILS = "CREATE TABLE " + getTableReturnsDetails() + "("
            + getKeyReturnId() + " INTEGER,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyProductName() + " TEXT,"
            + getKeyItemQuantity() + " REAL,"
            + getKeyItemPrice() + " REAL,"
            + getKeyItbis() + " INTEGER,"
            + getKeyStatus() + " INTEGER,"
            + getKeyItemGrossAmount() + " REAL,"
            + getKeyItemDiscountPercent() + " REAL,"
            + getKeyItemDiscountAmount() + " REAL,"
            + getKeyItemTaxPercent() + " REAL,"
            + getKeyItemTaxAmount() + " REAL)",

        CREATE_TABLE_RETURNS_DETAILS_TEMPORARY = "CREATE TABLE " + getTableReturnsDetailsTemporary() + "("
            + getKeyReturnId() + " INTEGER,"
            + getKeyCompanyId() + " TEXT,"
            + getKeyInvoiceCode() + " TEXT,"
            + getKeyProductReference() + " TEXT,"
            + getKeyProductName() + " TEXT,"
            + getKeyItemQuantity() + " REAL,"
            + getKeyItemPrice() + " REAL,"
            + getKeyItbis() + " INTEGER,"
            + getKeyStatus() + " INTEGER,"
            + getKeyItemGrossAmount() + " REAL,"
            + getKeyItemDiscountPercent() + " REAL,"
            + getKeyItemDiscountAmount() + " REAL,"
            + getKeyItemTaxPercent() + " REAL,"
            + getKeyItemTaxAmount() + " REAL)",

        CREATE_TABLE_RETURN_TYPES = "CREATE TABLE " + getTableReturnTypes() + "("
            + getKeyReturnTypeId() + " INTEGER,"
            + getKeyReturnTypeName() + " TEXT,"
            + getKeyReturnTypeNote() + " TEXT)";

    public static String getTableReturnsHeader() {
        return TABLE_RETURNS_HEADER;
    }

    public static String getTableReturnsHeaderTemporary() {
        return TABLE_RETURNS_HEADER_TEMPORARY;
    }

    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }

    /**
     * Column used by all four return tables: the primary key in both header tables, and the link
     * to the owning header in both detail tables.
     */
    public static String getKeyReturnId() {
        return KEY_RETURN_ID;
    }

    public static String getKeyInvoiceCode() {
        return KEY_INVOICE_CODE;
    }

    public static String getKeyCustomerCode() {
        return KEY_CUSTOMER_CODE;
    }

    public static String getKeyInvoiceDate() {
        return KEY_INVOICE_DATE;
    }

    public static String getKeyReturnDate() {
        return KEY_RETURN_DATE;
    }

    public static String getKeyNote() {
        return KEY_NOTE;
    }

    public static String getKeyReason() {
        return KEY_REASON;
    }

    /**
     * Returns DDL text only; nothing in this class executes it.
     */
    public static String getCreateTableReturnsHeader() {
        return CREATE_TABLE_RETURNS_HEADER;
    }

    public static String getCreateTableReturnsHeaderTemporary() {
        return CREATE_TABLE_RETURNS_HEADER_TEMPORARY;
    }

    public static String getTableReturnsDetails() {
        return TABLE_RETURNS_DETAILS;
    }

    public static String getTableReturnsDetailsTemporary() {
        return TABLE_RETURNS_DETAILS_TEMPORARY;
    }

    public static String getKeyProductReference() {
        return KEY_PRODUCT_REFERENCE;
    }

    public static String getKeyProductName() {
        return KEY_PRODUCT_NAME;
    }

    public static String getKeyItemQuantity() {
        return KEY_ITEM_QUANTITY;
    }

    public static String getKeyItemPrice() {
        return KEY_ITEM_PRICE;
    }

    /**
     * itbis is stored both on headers and on each item; setHeaderItbis and setItemsItbis change
     * the temporary copies separately.
     */
    public static String getKeyItbis() {
        return KEY_ITBIS;
    }

    /**
     * status 0 marks returns not yet acknowledged by the server, and markReturnsAsSynchronized
     * sets it to 1; getHeadersUnsynchronized and unsyncBeforeToday both filter on 0.
     */
    public static String getKeyStatus() {
        return KEY_STATUS;
    }

    /**
     * Filled from the server reply in markReturnsAsSynchronized; sending() leaves it out of the
     * outgoing JSON.
     */
    public static String getKeyReturnIdReference() {
        return KEY_RETURN_ID_REFERENCE;
    }

    public static String getKeySellerCode() {
        return KEY_SELLER_CODE;
    }

    public static String getKeyItemTaxPercent() {
        return KEY_ITEM_TAX_PERCENT;
    }

    public static String getKeyItemTaxAmount() {
        return KEY_ITEM_TAX_AMOUNT;
    }

    public static String getKeyItemDiscountAmount() {
        return KEY_ITEM_DISCOUNT_AMOUNT;
    }

    public static String getKeyItemDiscountPercent() {
        return KEY_ITEM_DISCOUNT_PERCENT;
    }

    public static String getKeyTaxAmount() {
        return KEY_TAX_AMOUNT;
    }

    public static String getKeyDiscountAmount() {
        return KEY_DISCOUNT_AMOUNT;
    }

    public static String getKeyGrossAmount() {
        return KEY_GROSS_AMOUNT;
    }

    public static String getKeyItemGrossAmount() {
        return KEY_ITEM_GROSS_AMOUNT;
    }

    /**
     * printed defaults to 0 in both header tables, and setPrinted changes it on saved headers.
     */
    public static String getKeyPrinted() {
        return KEY_PRINTED;
    }

    public static String getTableReturnTypes() {
        return TABLE_RETURN_TYPES;
    }

    public static String getKeyReturnTypeName() {
        return KEY_RETURN_TYPE_NAME;
    }

    public static String getKeyReturnTypeNote() {
        return KEY_RETURN_TYPE_NOTE;
    }

    public static String getKeyReturnTypeId() {
        return KEY_RETURN_TYPE_ID;
    }

    public static String getCreateTableReturnsDetails() {
        return CREATE_TABLE_RETURNS_DETAILS;
    }

    public static String getCreateTableReturnsDetailsTemporary() {
        return CREATE_TABLE_RETURNS_DETAILS_TEMPORARY;
    }

    public static String getCreateTableReturnTypes() {
        return CREATE_TABLE_RETURN_TYPES;
    }

    /**
     * The activity is passed to CommonModel, which supplies getActivity, getDbHandler,
     * getDeviceSettings, showingErrorMessage and the inherited inserted_id field that the methods
     * below use.
     */
    public ReturnModel(Activity activity) {
        super(activity);
    }

    /***************** RETURN TYPES *****************/
    public long createNewReturnTypes(JSONArray return_types) {
        // inserted_id is an inherited field that several methods reuse, so it is reset here.
        // Afterwards it holds the value returned by the most recent insert that did not throw, or
        // 0 when the array is empty.
        inserted_id = 0;
        try {
            // All existing types are deleted before any JSON is read. A JSONException part way
            // through therefore leaves only the types inserted before it, and an empty array
            // simply empties the table.
            deleteAllReturnTypes();
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());

            for (int i = 0; i < return_types.length(); i++){
                // Each element must be a JSONObject; any other element makes this cast throw
                // ClassCastException, which neither handler here catches.
                JSONObject bank_account = (JSONObject) return_types.get(i);
                ContentValues values = new ContentValues();
                // All three fields are read with getString, so each element needs return_type_id,
                // return_type_name and return_type_note; a missing key raises JSONException and
                // ends the whole loop.
                values.put(ReturnModel.getKeyReturnTypeId(), bank_account.getString(ReturnModel.getKeyReturnTypeId()));
                values.put(ReturnModel.getKeyReturnTypeName(), bank_account.getString(ReturnModel.getKeyReturnTypeName()));
                values.put(ReturnModel.getKeyReturnTypeNote(), bank_account.getString(ReturnModel.getKeyReturnTypeNote()));

                // An SQLException on one row is reported, and the loop goes on with the next type.
                try {
                    inserted_id = dataBaseManager.insert(ReturnModel.getTableReturnTypes(), null, values);
                } catch (SQLException e) {
                    showingErrorMessage(e.getMessage());
                    new HandleTryCatchException(getActivity(), getActivity(), e);
                }
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // Gives the id of the last type inserted, not a count; a caller can only tell from a
        // positive value that at least one insert ran.
        return inserted_id;
    }

    /**
     * Empties the return types table with no where clause; only createNewReturnTypes calls it,
     * just before refilling.
     */
    private void deleteAllReturnTypes() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            //Delete all records
            dataBaseManager.delete(ReturnModel.getTableReturnTypes(), null, null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**************** RETURN HEADER ****************/
    public long insert(ReturnHeader returnHeader) {
        inserted_id = 0;

        // return_id keeps the new header id, because setReturnDetailsID below overwrites
        // inserted_id with a row count.
        long return_id = 0;

        // A null header writes nothing and returns 0.
        if (returnHeader != null) {
            try {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                ContentValues values = new ContentValues();

                // First return: continue numbering from the stored sequence
                if (this.getCount() <= 0) {
                    SequenceModel sequenceModel = new SequenceModel(getActivity());
                    SequenceController sequence = sequenceModel.get();
                    // This runs only when the header table is empty. If the stored sequence's
                    // return id is 57, the first header is inserted with return_id 58, and later
                    // AUTOINCREMENT ids continue above it. When no sequence exists or its return
                    // id is 0 or less, return_id is left out and the database assigns it.
                    if (sequence != null) {
                        if (sequence.getReturn_id() > 0) {
                            values.put(ReturnModel.getKeyReturnId(), (sequence.getReturn_id() + 1));
                        }
                    }
                }

                values.put(ReturnModel.getKeyCompanyId(), returnHeader.getCompany_id());
                values.put(ReturnModel.getKeyCustomerCode(), returnHeader.getCustomer_code());
                values.put(ReturnModel.getKeyInvoiceCode(), returnHeader.getInvoice_code());
                values.put(ReturnModel.getKeyInvoiceDate(), returnHeader.getInvoice_date());
                values.put(ReturnModel.getKeyReturnDate(), returnHeader.getReturn_date());
                values.put(ReturnModel.getKeyNote(), returnHeader.getNote());
                values.put(ReturnModel.getKeyReason(), returnHeader.getReason());
                values.put(ReturnModel.getKeyStatus(), returnHeader.getStatus());
                values.put(ReturnModel.getKeyItbis(), returnHeader.getItbis());
                values.put(ReturnModel.getKeyReturnIdReference(), returnHeader.getReturn_id_reference());
                values.put(ReturnModel.getKeySellerCode(), returnHeader.getSeller_code());
                values.put(ReturnModel.getKeyGrossAmount(), returnHeader.getGross_amount());
                values.put(ReturnModel.getKeyDiscountAmount(), returnHeader.getDiscount_amount());
                values.put(ReturnModel.getKeyTaxAmount(), returnHeader.getTax_amount());
                values.put(ReturnModel.getKeyPrinted(), returnHeader.getPrinted());

                // The value returned by insert becomes the new header id; it is both returned and
                // stamped onto the temporary details.
                inserted_id = dataBaseManager.insert(ReturnModel.getTableReturnsHeader(), null, values);
                return_id = inserted_id;
                // Order matters here. The temporary detail rows must get the header id before
                // insertDetailsFromTemp copies them; otherwise the permanent details would keep
                // whatever return_id they had in the temporary table. Neither call empties the
                // temporary tables, so the caller does that with deleteAllDetailsTemp and
                // deleteAllHeaderTemp.
                setReturnDetailsID(inserted_id);
                insertDetailsFromTemp();

                // inserted_id now holds the number of temporary detail rows that
                // setReturnDetailsID updated, not the header id. The visit is therefore recorded
                // only when at least one temporary detail row existed.
                if (inserted_id > 0) {
                    VisitModel visitModel = new VisitModel(getActivity(), this.getDeviceSettings());
                    // The visit is tied to the customer and the new return id, and the return date
                    // is passed for both of the last two arguments.
                    visitModel.setEffectiveVisit(returnHeader.getCustomer_code(), (int) return_id, "Devolucion", Modules.getReturns_module_code(), returnHeader.getReturn_date(), returnHeader.getReturn_date());
                }

            } catch (Exception e) {
                // Any exception is reported here, not only SQLException. If the failure comes
                // after the header insert, return_id is already set, so the saved header id is
                // still returned even when the detail copy or the visit step failed.
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return return_id;
    }

    /**
     * Loads one saved header by id together with its saved items. Returns null when no row matches
     * or an SQLException occurs.
     */
    public ReturnHeader get(int return_id) {
        ReturnHeader returnHeader = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] arg = { String.valueOf(return_id) };
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeader(), null, ReturnModel.getKeyReturnId() + " =?", arg);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    returnHeader = new ReturnHeader();
                    returnHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                    returnHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                    returnHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCustomerCode())));
                    returnHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                    returnHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceDate())));
                    returnHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnDate())));
                    returnHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyNote())));
                    returnHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReason())));
                    returnHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                    returnHeader.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                    returnHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnIdReference())));
                    returnHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeySellerCode())));
                    returnHeader.setGross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyGrossAmount())));
                    returnHeader.setDiscount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyDiscountAmount())));
                    returnHeader.setTax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyTaxAmount())));
                    returnHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyPrinted())));
                    cursor.close();

                    // Items are loaded after the cursor is closed, with a separate query on the
                    // permanent details table through getDetails.
                    returnHeader.setReturnItems(getDetails(return_id));
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnHeader;
    }

    /**
     * Every saved header, without items, because get(String, String) never attaches them.
     */
    public ArrayList<ReturnHeader> get() {
        return get("");
    }

    /**
     * Headers whose return_date equals date exactly; an empty or null date returns every header.
     */
    public ArrayList<ReturnHeader> get(String date) {
        return get(date, "");
    }

    /**
     * The filter depends on which bounds are non-empty. get(a, b) matches a <= return_date <= b
     * inclusive. get(a, "") matches return_date = a. A null or empty fromDate returns every header
     * even when toDate is set. Headers come back without their items.
     */
    public ArrayList<ReturnHeader> get(String fromDate, String toDate) {
        ArrayList<ReturnHeader> returnHeaders = new ArrayList<ReturnHeader>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor;
            if (fromDate == null || fromDate.isEmpty() || toDate == null || toDate.isEmpty()) {
                if (fromDate == null || fromDate.isEmpty()) {
                    cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeader(), null, null, null);
                } else {
                    String[] params = new String[] { fromDate };
                    cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeader(), null, ReturnModel.getKeyReturnDate() +" =?", params);
                }

            } else {
                String[] params = new String[] { fromDate, toDate };
                cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeader(), null, ReturnModel.getKeyReturnDate() +" >=? AND " + ReturnModel.getKeyReturnDate() +" <=?", params);
            }
            if (cursor != null) {
                // An empty result leaves the list empty; rows are mapped in cursor order.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ReturnHeader returnHeader = new ReturnHeader();
                        returnHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                        returnHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                        returnHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCustomerCode())));
                        returnHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                        returnHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceDate())));
                        returnHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnDate())));
                        returnHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyNote())));
                        returnHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReason())));
                        returnHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                        returnHeader.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                        returnHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnIdReference())));
                        returnHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeySellerCode())));
                        returnHeader.setGross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyGrossAmount())));
                        returnHeader.setDiscount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyDiscountAmount())));
                        returnHeader.setTax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyTaxAmount())));
                        returnHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyPrinted())));
                        returnHeaders.add(returnHeader);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnHeaders;
    }

    /**
     * Reads only the first row of the temporary header table and ignores any further rows. Returns
     * null when the table is empty.
     */
    public ReturnHeader getHeaderTemp() {
        ReturnHeader returnHeader = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeaderTemporary(), null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    returnHeader = new ReturnHeader();
                    returnHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                    returnHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                    returnHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCustomerCode())));
                    returnHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                    returnHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceDate())));
                    returnHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnDate())));
                    returnHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyNote())));
                    returnHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReason())));
                    returnHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                    returnHeader.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                    returnHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnIdReference())));
                    returnHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeySellerCode())));
                    returnHeader.setGross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyGrossAmount())));
                    returnHeader.setDiscount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyDiscountAmount())));
                    returnHeader.setTax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyTaxAmount())));
                    returnHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyPrinted())));
                    cursor.close();

                    // Items come from getDetailsTemp, which reads the whole temporary details
                    // table without filtering on return_id.
                    returnHeader.setReturnItems(getDetailsTemp());
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnHeader;
    }

    /**
     * Removes only the saved header. Its rows in the permanent details table stay until
     * deleteDetails is called with the same id. Returns true when at least one row was deleted.
     */
    public boolean deleteHeader(int return_id) {
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] params = { String.valueOf(return_id) };
            if (dataBaseManager.delete(ReturnModel.getTableReturnsHeader(), ReturnModel.getKeyReturnId() +" =?", params) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * True only if rows were actually deleted, so emptying a table that is already empty returns
     * false.
     */
    public boolean deleteAllHeaderTemp() {
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            //Delete all records
            if (dataBaseManager.delete(ReturnModel.getTableReturnsHeaderTemporary(), null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    //************************* Returns Details ***************************** */
    //Insert Details on Temporary table
    public boolean insertDetailsTemp(ArrayList<ReturnItem> returnItems) {
        // Success is judged by adding up every value that insert returns. For example, rows given
        // ids 3 and 4 sum to 7, which is positive, so the result is true. A null or empty list
        // skips the loop and returns false.
        inserted_id = 0;
        boolean success = false;
        try {
            if (!(returnItems == null || returnItems.isEmpty())) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                // Each item is stored as given, including its own return_id; the real header id is
                // applied later by setReturnDetailsID. Adding the same product reference twice
                // creates two rows, since the table has no key.
                for (ReturnItem returnItem: returnItems) {
                    ContentValues values = new ContentValues();
                    values.put(ReturnModel.getKeyReturnId(), returnItem.getReturn_id());
                    values.put(ReturnModel.getKeyCompanyId(), returnItem.getCompany_id());
                    values.put(ReturnModel.getKeyInvoiceCode(), returnItem.getInvoice_code());
                    values.put(ReturnModel.getKeyProductReference(), returnItem.getProduct_reference());
                    values.put(ReturnModel.getKeyProductName(), returnItem.getProduct_name());
                    values.put(ReturnModel.getKeyItemQuantity(), returnItem.getItem_quantity());
                    values.put(ReturnModel.getKeyItemPrice(), returnItem.getItem_price());
                    values.put(ReturnModel.getKeyItbis(), returnItem.getItbis());
                    values.put(ReturnModel.getKeyStatus(), returnItem.getStatus());
                    values.put(ReturnModel.getKeyItemGrossAmount(), returnItem.getItem_gross_amount());
                    values.put(ReturnModel.getKeyItemDiscountPercent(), returnItem.getItem_discount_percent());
                    values.put(ReturnModel.getKeyItemDiscountAmount(), returnItem.getItem_discount_amount());
                    values.put(ReturnModel.getKeyItemTaxPercent(), returnItem.getItem_tax_percent());
                    values.put(ReturnModel.getKeyItemTaxAmount(), returnItem.getItem_tax_amount());

                    inserted_id += dataBaseManager.insert(ReturnModel.getTableReturnsDetailsTemporary(), null, values);
                }
            }
            if (inserted_id > 0) {
                success = true;
            }
        } catch (Exception e) {
            // Exception is caught here, so a failure on one item ends the loop, and the items
            // inserted before it stay in the temporary table.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Returns the first temporary item with this product reference, or null when none matches.
     */
    public ReturnItem getDetailTemp(String product_reference) {
        ReturnItem returnItem = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] args = { product_reference };
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsDetailsTemporary(), null, ReturnModel.getKeyProductReference() + " =?", args);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    returnItem = new ReturnItem();
                    returnItem.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                    returnItem.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                    returnItem.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                    returnItem.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductReference())));
                    returnItem.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductName())));
                    returnItem.setItem_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemQuantity())));
                    returnItem.setItem_price(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemPrice())));
                    returnItem.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                    returnItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                    returnItem.setItem_gross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemGrossAmount())));
                    returnItem.setItem_discount_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountPercent())));
                    returnItem.setItem_discount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountAmount())));
                    returnItem.setItem_tax_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxPercent())));
                    returnItem.setItem_tax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxAmount())));

                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnItem;
    }

    /**
     * Deletes every saved item of one return from the permanent details table; returns false when
     * the return had none.
     */
    public boolean deleteDetails(int return_id) {
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] params = { String.valueOf(return_id) };
            if (dataBaseManager.delete(ReturnModel.getTableReturnsDetails(), ReturnModel.getKeyReturnId() +" =?", params) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Removes every temporary row with this product reference, so duplicate rows for the same
     * product are all removed together.
     */
    public boolean deleteDetailTemp(String product_reference) {
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] args = { product_reference };
            if (dataBaseManager.delete(ReturnModel.getTableReturnsDetailsTemporary(), ReturnModel.getKeyProductReference() + " =?", args) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Empties the temporary details; returns false when there was nothing to delete.
     */
    public boolean deleteAllDetailsTemp() {
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            //Delete all records
            if (dataBaseManager.delete(ReturnModel.getTableReturnsDetailsTemporary(), null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    //Copies Details from the temporary table into the permanent table
    public void insertDetailsFromTemp() {
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // SELECT * copies columns by position, so the two detail tables must keep the same
            // column order. The temporary rows stay in place after the copy.
            String SQLQuery = "INSERT INTO " + ReturnModel.getTableReturnsDetails() + " SELECT * FROM " + ReturnModel.getTableReturnsDetailsTemporary();
            dataBaseManager.rawQuery(SQLQuery);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Writes return_id onto every row of the temporary details table, since no where clause is
     * given. It returns the row count reported by update and also leaves that count in
     * inserted_id. With three temporary items and id 58, all three rows get 58 and the result is
     * 3.
     */
    public long setReturnDetailsID(long return_id) {
        inserted_id = 0;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyReturnId(), return_id);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            inserted_id = dataBaseManager.update(ReturnModel.getTableReturnsDetailsTemporary(), values, null,null);
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Items of one saved return in cursor order; an empty list when the id has none or on error.
     */
    public ArrayList<ReturnItem> getDetails(int return_id)  {
        ArrayList<ReturnItem> returnItems = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String[] args = { String.valueOf(return_id) };
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsDetails(), null, ReturnModel.getKeyReturnId() + " =?", args);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ReturnItem returnItem = new ReturnItem();
                        returnItem.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                        returnItem.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                        returnItem.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                        returnItem.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductReference())));
                        returnItem.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductName())));
                        returnItem.setItem_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemQuantity())));
                        returnItem.setItem_price(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemPrice())));
                        returnItem.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                        returnItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                        returnItem.setItem_gross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemGrossAmount())));
                        returnItem.setItem_discount_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountPercent())));
                        returnItem.setItem_discount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountAmount())));
                        returnItem.setItem_tax_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxPercent())));
                        returnItem.setItem_tax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxAmount())));
                        returnItems.add(returnItem);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnItems;
    }

    /**
     * Every row of the temporary details table, whatever its return_id.
     */
    public ArrayList<ReturnItem> getDetailsTemp() {
        ArrayList<ReturnItem> returnItems = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsDetailsTemporary(), null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ReturnItem returnItem = new ReturnItem();
                        returnItem.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                        returnItem.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                        returnItem.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                        returnItem.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductReference())));
                        returnItem.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyProductName())));
                        returnItem.setItem_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemQuantity())));
                        returnItem.setItem_price(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemPrice())));
                        returnItem.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                        returnItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                        returnItem.setItem_gross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemGrossAmount())));
                        returnItem.setItem_discount_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountPercent())));
                        returnItem.setItem_discount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemDiscountAmount())));
                        returnItem.setItem_tax_percent(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxPercent())));
                        returnItem.setItem_tax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItemTaxAmount())));
                        returnItems.add(returnItem);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnItems;
    }

    /**
     * Writes the invoice code onto every temporary detail row and onto the temporary header. The
     * result reflects only the header update, so it is false when no temporary header exists, even
     * if detail rows changed.
     */
    public boolean setInvoiceCode(String invoice_code) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyInvoiceCode(), invoice_code);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            dataBaseManager.update(ReturnModel.getTableReturnsDetailsTemporary(), values, null,null);
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeaderTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Updates the temporary header only, because the detail tables have no invoice date column.
     * Returns false when the table is empty.
     */
    public boolean setInvoiceDate(String invoice_date) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyInvoiceDate(), invoice_date);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeaderTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Updates every row of the temporary header table; returns false when that table is empty.
     */
    public boolean setReturnReason(String reason) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyReason(), reason);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeaderTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Like setReturnReason, this touches every temporary header row and returns false when there
     * is none.
     */
    public boolean setReturnNote(String note) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyNote(), note);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeaderTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Changes only the quantity of the temporary rows that match the product reference; the stored
     * gross, discount and tax amounts are not recalculated here. Returns false when no row
     * matches.
     */
    public boolean setItemQty(String product_reference, double quantity) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyItemQuantity(), quantity);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsDetailsTemporary(), values, ReturnModel.getKeyProductReference() + " =?", new String[] {product_reference}) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Changes only the price column of the matching temporary rows; the stored amounts stay as
     * they were. Returns false when no row matches.
     */
    public boolean setItemPrice(String product_reference, double price) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyItemPrice(), price);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsDetailsTemporary(), values, ReturnModel.getKeyProductReference() + " =?", new String[] {product_reference}) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Sets itbis on the temporary header only; setItemsItbis does the same for the temporary
     * items.
     */
    public boolean setHeaderItbis(int itbis) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyItbis(), itbis);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeaderTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Works on the saved header table, matched by the header's return id, not on the temporary
     * table. returnHeader must not be null, because only SQLException is caught.
     */
    public boolean setPrinted(ReturnHeader returnHeader, int printed) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyPrinted(), printed);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsHeader(), values, ReturnModel.getKeyReturnId() + " =?", new String[] {String.valueOf(returnHeader.getReturn_id())}) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * Sets itbis on every temporary item at once; returns false when the temporary details are
     * empty.
     */
    public boolean setItemsItbis(int itbis) {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(ReturnModel.getKeyItbis(), itbis);
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            if (dataBaseManager.update(ReturnModel.getTableReturnsDetailsTemporary(), values, null, null) > 0) {
                success = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /************************** Sync ************************* */
    public boolean unsyncBeforeToday() {
        // True when at least one saved header still has status 0 and a return_date that compares
        // lower than DateTime.getDate(), that is, unsent returns from before the current date.
        boolean success = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // count(*) yields a single row, so the result comes down to whether that count is
            // above zero.
            Cursor cursor = dataBaseManager.query( ReturnModel.getTableReturnsHeader(), new String[] { "count(*)" }, ReturnModel.getKeyStatus() + " = ? AND " + ReturnModel.getKeyReturnDate() + " < ?", new String[] { String.valueOf(0), DateTime.getDate() });
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    long value = cursor.getInt(0);
                    cursor.close();
                    if (value > 0) {
                        success = true;
                    }
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return success;
    }

    /**
     * All saved headers with status 0, without items; sending() builds its payload from these.
     */
    public ArrayList<ReturnHeader> getHeadersUnsynchronized() {
        ArrayList<ReturnHeader> returnHeaders = new ArrayList<ReturnHeader>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnsHeader(), null, ReturnModel.getKeyStatus() +" =?", new String[] {String.valueOf(0)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ReturnHeader returnHeader = new ReturnHeader();
                        returnHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnId())));
                        returnHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCompanyId())));
                        returnHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyCustomerCode())));
                        returnHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceCode())));
                        returnHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyInvoiceDate())));
                        returnHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnDate())));
                        returnHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyNote())));
                        returnHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReason())));
                        returnHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyStatus())));
                        returnHeader.setItbis(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyItbis())));
                        returnHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnIdReference())));
                        returnHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeySellerCode())));
                        returnHeader.setGross_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyGrossAmount())));
                        returnHeader.setDiscount_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyDiscountAmount())));
                        returnHeader.setTax_amount(cursor.getDouble(cursor.getColumnIndexOrThrow(ReturnModel.getKeyTaxAmount())));
                        returnHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyPrinted())));
                        returnHeaders.add(returnHeader);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnHeaders;
    }

    /**
     * Builds one JSON object per unsynchronized header, with its fields, the send time under
     * CommonModel's date-sent key, and its items under return_detail. return_id_reference is left
     * out. A JSONException skips only that header, and the others are still added. Returns an
     * empty array when nothing is pending.
     */
    public JSONArray sending() {

        ArrayList<ReturnHeader> returnHeaders = getHeadersUnsynchronized();

        JSONArray jsonArray = new JSONArray();

        if (returnHeaders != null) {
            if(!returnHeaders.isEmpty()) {
                for (ReturnHeader returnHeader : returnHeaders) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(ReturnModel.getKeyReturnId(), returnHeader.getReturn_id());
                        jsonObject.put(ReturnModel.getKeyCompanyId(), returnHeader.getCompany_id());
                        jsonObject.put(ReturnModel.getKeyCustomerCode(), returnHeader.getCustomer_code());
                        jsonObject.put(ReturnModel.getKeyInvoiceCode(), returnHeader.getInvoice_code());
                        jsonObject.put(ReturnModel.getKeyInvoiceDate(), returnHeader.getInvoice_date());
                        jsonObject.put(ReturnModel.getKeyReturnDate(), returnHeader.getReturn_date());
                        jsonObject.put(ReturnModel.getKeyNote(), returnHeader.getNote());
                        jsonObject.put(ReturnModel.getKeyReason(), returnHeader.getReason());
                        jsonObject.put(ReturnModel.getKeyStatus(), returnHeader.getStatus());
                        jsonObject.put(ReturnModel.getKeyItbis(), returnHeader.getItbis());
                        jsonObject.put(ReturnModel.getKeySellerCode(), returnHeader.getSeller_code());
                        jsonObject.put(ReturnModel.getKeyGrossAmount(), returnHeader.getGross_amount());
                        jsonObject.put(ReturnModel.getKeyDiscountAmount(), returnHeader.getDiscount_amount());
                        jsonObject.put(ReturnModel.getKeyTaxAmount(), returnHeader.getTax_amount());
                        jsonObject.put(ReturnModel.getKeyPrinted(), returnHeader.getPrinted());
                        // The send time is read as each object is built, so headers in one batch
                        // can carry slightly different times.
                        jsonObject.put(CommonModel.getKeyDateSent(), DateTime.getDateTime24());

                        // return_detail holds the string from sendingDetails, so the items travel
                        // as JSON text inside the object, for example the text {"detail":[...]},
                        // rather than as a nested array.
                        jsonObject.put("return_detail", sendingDetails(returnHeader.getReturn_id()));
                        jsonArray.put(jsonObject);

                    } catch (JSONException e) {
                        showingErrorMessage(e.getMessage());
                        new HandleTryCatchException(getActivity(), getActivity(), e);
                    }

                }
            }
        }
        return jsonArray;
    }

    /**
     * Serializes the saved items of one return into a detail array wrapped in an object and
     * returns that object as a string. With no items the result is {"detail":[]}.
     */
    public String sendingDetails(int return_id) {
        ArrayList<ReturnItem> returnItems = getDetails(return_id);
        JSONObject parent = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (!(returnItems == null || returnItems.isEmpty())) {
                for (ReturnItem returnItem : returnItems) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(ReturnModel.getKeyReturnId(), returnItem.getReturn_id());
                    jsonObject.put(ReturnModel.getKeyCompanyId(), returnItem.getCompany_id());
                    jsonObject.put(ReturnModel.getKeyInvoiceCode(), returnItem.getInvoice_code());
                    jsonObject.put(ReturnModel.getKeyProductReference(), returnItem.getProduct_reference());
                    jsonObject.put(ReturnModel.getKeyProductName(), returnItem.getProduct_name());
                    jsonObject.put(ReturnModel.getKeyItemQuantity(), returnItem.getItem_quantity());
                    jsonObject.put(ReturnModel.getKeyItemPrice(), returnItem.getItem_price());
                    jsonObject.put(ReturnModel.getKeyItbis(), returnItem.getItbis());
                    jsonObject.put(ReturnModel.getKeyStatus(), returnItem.getStatus());
                    jsonObject.put(ReturnModel.getKeyItemGrossAmount(), returnItem.getItem_gross_amount());
                    jsonObject.put(ReturnModel.getKeyItemDiscountPercent(), returnItem.getItem_discount_percent());
                    jsonObject.put(ReturnModel.getKeyItemDiscountAmount(), returnItem.getItem_discount_amount());
                    jsonObject.put(ReturnModel.getKeyItemTaxPercent(), returnItem.getItem_tax_percent());
                    jsonObject.put(ReturnModel.getKeyItemTaxAmount(), returnItem.getItem_tax_amount());

                    jsonArray.put(jsonObject);
                }
            }
            // detail is set even when the list is empty, so the receiver always finds the key.
            parent.put("detail", jsonArray);

        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }

        return parent.toString();
    }

    /**
     * Parses the server reply. When "error" is present and true, the "message" text is shown in an
     * error dialog and 0 is returned. Otherwise the "returns" array is passed to
     * markReturnsAsSynchronized. Malformed JSON or a missing "returns" key is caught, shown as a
     * dialog, and also yields 0.
     */
    public long getResponse(String _response) {
        long _return = 0;
        try {
            JSONObject response = new JSONObject(_response);
            if(response.has("error") && response.getBoolean("error")) {
                CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), response.getString("message"));
            } else {
                _return = markReturnsAsSynchronized(response.getJSONArray("returns"));
            }

        } catch (Exception e) {
            CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return _return;

    }

    /**
     * For each acknowledged return, matched by both company_id and return_id, stores the server's
     * return_id_reference and sets status to 1, which keeps it out of the next sending(). The
     * local inserted_id hides the inherited field and is overwritten on each pass. The result is
     * therefore the update count of the last element only: three entries that each match one row
     * return 1, and an empty array returns 0.
     */
    public long markReturnsAsSynchronized(JSONArray returns) {
        long inserted_id = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            for (int i = 0; i < returns.length(); i++){
                JSONObject _return = (JSONObject) returns.get(i);
                ContentValues values = new ContentValues();
                values.put(ReturnModel.getKeyReturnIdReference(), _return.getString(ReturnModel.getKeyReturnIdReference()));
                values.put(ReturnModel.getKeyStatus(), 1);
                // An entry whose company_id and return_id do not match any saved header updates
                // nothing and leaves 0 for that pass.
                inserted_id = dataBaseManager.update(ReturnModel.getTableReturnsHeader(), values, ReturnModel.getKeyCompanyId() + " = ? AND " + ReturnModel.getKeyReturnId() + " = ?", new String[]{_return.getString(ReturnModel.getKeyCompanyId()), _return.getString(ReturnModel.getKeyReturnId())
                });
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, but returns already updated stay marked as
            // synchronized.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Number of saved headers, from a count(*) query; insert() treats 0 as the first return. An
     * error also yields 0, which insert would read as an empty table.
     */
    public long getCount() {
        long value = 0;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query( ReturnModel.getTableReturnsHeader(), new String[] { "count(*)" }, null, null );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getLong(0);
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return value;
    }

    /**
     * All return types in cursor order; an empty list when the table has none or on error.
     */
    public ArrayList<ReturnType> getReturnTypes() {
        ArrayList<ReturnType> returnTypes = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(ReturnModel.getTableReturnTypes(), null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ReturnType returnType = new ReturnType();
                        returnType.setReturn_type_id(cursor.getInt(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnTypeId())));
                        returnType.setReturn_type_name(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnTypeName())));
                        returnType.setReturn_type_note(cursor.getString(cursor.getColumnIndexOrThrow(ReturnModel.getKeyReturnTypeNote())));
                        returnTypes.add(returnType);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnTypes;
    }
}
