/*
 * Stores customer returns in SQLite on the device and turns them into JSON for upload. A return is
 * first built in two temporary tables: insertTemp writes the draft header, and insertDetailTemp or
 * insertDetailsTemp write its item rows. insert then writes the final header, stamps the new id
 * onto every temporary item row and copies those rows into the permanent details table. Header
 * rows start with status 0; sending collects them with their details, and getResponse passes the
 * server reply to markReturnsAsSynchronized, which sets status 1 and stores the server's reference
 * number. Every method opens its own DatabaseManager over the inherited handler.
 */
package com.pelranix.sdmv2.updates.returns_new;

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

/**
 * Extends CommonModel, which supplies the activity, the database handler, the shared inserted_id
 * field, getKeyDateSent and showingErrorMessage used below; every static getter here exists so the
 * column and table names can be used to build SQL and JSON keys.
 */
public class ReturnNewModel extends CommonModel {
    /**
     * Permanent header table; its return_id is the id a saved return keeps and the value the
     * details rows point back to.
     */
    private static final String TABLE_RETURNS_NEW_HEADER = "table_returns_new_header";
    /**
     * Draft header table with the same columns as the permanent one; it has its own AUTOINCREMENT
     * ids, so a draft's id is not the id the saved return receives.
     */
    private static final String TABLE_RETURNS_NEW_HEADER_TEMPORARY = "table_returns_new_header_temporary";
    /**
     * Permanent item table; rows carry no key of their own and are tied to a header only through
     * return_id.
     */
    private static final String TABLE_RETURNS_NEW_DETAILS = "table_returns_new_details";
    /**
     * Draft item table; insert renumbers all of its rows to the new header id and then copies them
     * wholesale into the permanent details table.
     */
    private static final String TABLE_RETURNS_NEW_DETAILS_TEMPORARY = "table_returns_new_details_temporary";

    /**
     * Column names shared by the tables, the ContentValues writes, the cursor reads and the JSON
     * sent to the server, so renaming one changes both the schema and the upload payload.
     */
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_RETURN_ID = "return_id";
    private static final String KEY_INVOICE_CODE = "invoice_code";
    private static final String KEY_CUSTOMER_CODE = "customer_code";
    private static final String KEY_INVOICE_DATE = "invoice_date";
    private static final String KEY_RETURN_DATE = "return_date";
    private static final String KEY_NOTE = "note";
    private static final String KEY_REASON = "reason";
    private static final String KEY_PRODUCT_REFERENCE = "product_reference";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_ITEM_QUANTITY = "item_quantity";
    private static final String KEY_RETURN_ID_REFERENCE = "return_id_reference";
    private static final String KEY_SELLER_CODE = "seller_code";
    private static final String KEY_PRINTED = "printed";
    private static final String KEY_STATUS = "status";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_UNIT_NAME = "unit_name";
    private static final String KEY_WAREHOUSE_CODE = "warehouse_code";
    private static final String KEY_RETURN_QUANTITY = "return_quantity";
    private static final String KEY_RETURN_TYPE_ID = "return_type_id";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";

    /**
     * Header schema: return_id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it unless
     * insert puts an explicit value; printed and return_type_id default to 0 when a row omits
     * them, and status has no default.
     */
    private static final String CREATE_TABLE_RETURNS_HEADER =
            "CREATE TABLE " + getTableReturnsNewHeader() + "(" +
                    getKeyReturnId() +                     " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCompanyId() +                    " TEXT," +
                    getKeySellerCode() +                   " TEXT," +
                    getKeyCustomerCode() +                 " TEXT," +
                    getKeyInvoiceCode() +                  " TEXT," +
                    getKeyInvoiceDate() +                  " DATE," +
                    getKeyReturnDate() +                   " DATE," +
                    getKeyNote() +                         " TEXT," +
                    getKeyReason() +                       " TEXT," +
                    getKeyReturnIdReference() +            " INTEGER," +
                    getKeyPrinted() +                      " INTEGER DEFAULT 0," +
                    getKeyStatus() +                       " INTEGER," +
                    getKeyReturnTypeId() +                 " INTEGER DEFAULT 0," +
                    getKeyStartDate() +                    " DATETIME," +
                    getKeyEndDate() +                      " DATETIME," +
                    getKeyLatitude() +                     " REAL," +
                    getKeyLongitude() +                    " REAL)";

    /**
     * Same column list and order as the permanent header table, so a draft header reads back
     * through exactly the same cursor mapping in getTemp.
     */
    private static final String CREATE_TABLE_RETURNS_HEADER_TEMPORARY =
            "CREATE TABLE " + getTableReturnsNewHeaderTemporary() + "(" +
                    getKeyReturnId() +                     " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    getKeyCompanyId() +                    " TEXT," +
                    getKeySellerCode() +                   " TEXT," +
                    getKeyCustomerCode() +                 " TEXT," +
                    getKeyInvoiceCode() +                  " TEXT," +
                    getKeyInvoiceDate() +                  " DATE," +
                    getKeyReturnDate() +                   " DATE," +
                    getKeyNote() +                         " TEXT," +
                    getKeyReason() +                       " TEXT," +
                    getKeyReturnIdReference() +            " INTEGER," +
                    getKeyPrinted() +                      " INTEGER DEFAULT 0," +
                    getKeyStatus() +                       " INTEGER," +
                    getKeyReturnTypeId() +                 " INTEGER DEFAULT 0," +
                    getKeyStartDate() +                    " DATETIME," +
                    getKeyEndDate() +                      " DATETIME," +
                    getKeyLatitude() +                     " REAL," +
                    getKeyLongitude() +                    " REAL)";

    /**
     * Details schema with no primary key, so the same product can appear more than once for a
     * return; status here is per item.
     */
    private static final String CREATE_TABLE_RETURNS_DETAILS =
            "CREATE TABLE " + getTableReturnsNewDetails() + "(" +
                    getKeyReturnId() +                 " INTEGER," +
                    getKeyCompanyId() +                " TEXT," +
                    getKeyInvoiceCode() +              " TEXT," +
                    getKeyProductReference() +         " TEXT," +
                    getKeyProductName() +              " TEXT," +
                    getKeyItemQuantity() +             " REAL," +
                    getKeyUnitId() +                   " INTEGER," +
                    getKeyUnitName() +                 " TEXT," +
                    getKeyWarehouseCode() +            " TEXT," +
                    getKeyReturnQuantity() +           " REAL," +
                    getKeyStatus() +                   " INTEGER)";

    /**
     * Must keep the same columns in the same order as the permanent details table, because
     * insertDetailsFromTemp copies with SELECT * and maps columns by position, not by name.
     */
    private static final String CREATE_TABLE_RETURNS_DETAILS_TEMPORARY =
            "CREATE TABLE " + getTableReturnsNewDetailsTemporary() + "(" +
                    getKeyReturnId() +                 " INTEGER," +
                    getKeyCompanyId() +                " TEXT," +
                    getKeyInvoiceCode() +              " TEXT," +
                    getKeyProductReference() +         " TEXT," +
                    getKeyProductName() +              " TEXT," +
                    getKeyItemQuantity() +             " REAL," +
                    getKeyUnitId() +                   " INTEGER," +
                    getKeyUnitName() +                 " TEXT," +
                    getKeyWarehouseCode() +            " TEXT," +
                    getKeyReturnQuantity() +           " REAL," +
                    getKeyStatus() +                   " INTEGER)";

    /**
     * Passes the activity to CommonModel, which the methods below use for the database handler,
     * error dialogs and visit recording.
     */
    public ReturnNewModel(Activity activity) {
        super(activity);
    }

    /**
     * Table name getters; static, so schema creation and other models can refer to these tables
     * without an instance.
     */
    public static String getTableReturnsNewHeader() {
        return TABLE_RETURNS_NEW_HEADER;
    }
    public static String getTableReturnsNewHeaderTemporary() {
        return TABLE_RETURNS_NEW_HEADER_TEMPORARY;
    }
    public static String getTableReturnsNewDetails() {
        return TABLE_RETURNS_NEW_DETAILS;
    }
    public static String getTableReturnsNewDetailsTemporary() {
        return TABLE_RETURNS_NEW_DETAILS_TEMPORARY;
    }
    public static String getKeyCompanyId() {
        return KEY_COMPANY_ID;
    }
    public static String getKeyReturnId() {
        return KEY_RETURN_ID;
    }
    public static String getKeyInvoiceCode() { return KEY_INVOICE_CODE; }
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
     * Returns the DDL string for the permanent header table; the four create getters give the
     * statements in the form the database setup needs.
     */
    public static String getCreateTableReturnsHeader() {
        return CREATE_TABLE_RETURNS_HEADER;
    }
    public static String getCreateTableReturnsHeaderTemporary() {
        return CREATE_TABLE_RETURNS_HEADER_TEMPORARY;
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
    public static String getKeyStatus() {
        return KEY_STATUS;
    }
    public static String getKeyReturnIdReference() {
        return KEY_RETURN_ID_REFERENCE;
    }
    public static String getKeySellerCode() {return KEY_SELLER_CODE;}
    public static String getKeyPrinted() {return KEY_PRINTED;}
    public static String getKeyUnitId() {return KEY_UNIT_ID;}
    public static String getKeyUnitName() {return KEY_UNIT_NAME;}
    public static String getKeyWarehouseCode() {return KEY_WAREHOUSE_CODE;}
    public static String getKeyReturnQuantity() {return KEY_RETURN_QUANTITY;}
    public static String getKeyReturnTypeId() {return KEY_RETURN_TYPE_ID;}
    public static String getKeyStartDate() {return KEY_START_DATE;}
    public static String getKeyEndDate() {return KEY_END_DATE;}
    public static String getKeyLatitude() {return KEY_LATITUDE;}
    public static String getKeyLongitude() {return KEY_LONGITUDE;}
    public static String getCreateTableReturnsDetails() {
        return CREATE_TABLE_RETURNS_DETAILS;
    }
    public static String getCreateTableReturnsDetailsTemporary() {
        return CREATE_TABLE_RETURNS_DETAILS_TEMPORARY;
    }


    /**
     * Saves the draft as a permanent return and returns the new header id, or 0 when the argument
     * is null or an exception is caught. The draft item rows must already be in the temporary
     * details table, since this method does not take items from the header object; it renumbers
     * and copies them after the header insert.
     */
    public long insert(ReturnNewHeader oReturnNewHeader) {
        // Clears the inherited shared field first so that a caught exception before the insert
        // leaves it at 0.
        inserted_id = 0;
        long response = 0;
        try {
            if (oReturnNewHeader != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                ContentValues contentValues = new ContentValues();

                // Seeds the id only when the header table is empty: with a sequence value of 57
                // the first row gets return_id 58, and AUTOINCREMENT then continues from 59 for
                // later rows. A sequence value of 0 or a null controller leaves the id to SQLite.
                if (getCount() <= 0) {
                    SequenceModel sequenceModel = new SequenceModel(getActivity());
                    SequenceController sequenceController = sequenceModel.get();
                    if (sequenceController != null) {
                        if (sequenceController.getReturn_id() > 0) {
                            contentValues.put(getKeyReturnId(), sequenceController.getReturn_id() + 1);
                        }
                    }
                }

                contentValues.put(getKeyCompanyId(), oReturnNewHeader.getCompany_id());
                contentValues.put(getKeyCustomerCode(), oReturnNewHeader.getCustomer_code());
                contentValues.put(getKeyInvoiceCode(), oReturnNewHeader.getInvoice_code());
                contentValues.put(getKeyInvoiceDate(), oReturnNewHeader.getInvoice_date());
                contentValues.put(getKeyReturnDate(), oReturnNewHeader.getReturn_date());
                contentValues.put(getKeyNote(), oReturnNewHeader.getNote());
                contentValues.put(getKeyReason(), oReturnNewHeader.getReason());
                contentValues.put(getKeyStatus(), oReturnNewHeader.getStatus());
                contentValues.put(getKeyReturnIdReference(), oReturnNewHeader.getReturn_id_reference());
                contentValues.put(getKeySellerCode(), oReturnNewHeader.getSeller_code());
                contentValues.put(getKeyPrinted(), oReturnNewHeader.getPrinted());
                contentValues.put(getKeyReturnTypeId(), oReturnNewHeader.getReturn_type_id());
                contentValues.put(getKeyStartDate(), oReturnNewHeader.getStart_date());
                // Overwrites the end date on the caller's object with the current time, so the
                // saved row and the visit recorded below both carry the moment of saving rather
                // than any earlier value.
                oReturnNewHeader.setEnd_date(DateTime.getDateTime24());
                contentValues.put(getKeyEndDate(), oReturnNewHeader.getEnd_date());
                contentValues.put(getKeyLatitude(), oReturnNewHeader.getLatitude());
                contentValues.put(getKeyLongitude(), oReturnNewHeader.getLongitude());


                // Header insert; its result is copied into the local response right away because
                // setReturnDetailsID below reuses inserted_id for a different count.
                inserted_id = dataBaseManager.insert(getTableReturnsNewHeader(), null, contentValues);
                response = inserted_id;

                // assign the new return id to the temp details
                setReturnDetailsID(inserted_id);

                // copy all temp details into the details table
                insertDetailsFromTemp();

                // By this point inserted_id holds the number of temporary detail rows
                // setReturnDetailsID renumbered, not the header id, so the visit is recorded only
                // when at least one temporary item row existed; the header id itself goes to
                // setEffectiveVisit through response.
                if (inserted_id > 0) {
                    VisitModel oVisitModel = new VisitModel(getActivity(), getDeviceSettings());
                    // Records the customer visit as effective under the returns module, passing
                    // the new return id narrowed to int and the start and end times stored on the
                    // header.
                    oVisitModel.setEffectiveVisit(oReturnNewHeader.getCustomer_code(), (int)response, "Devolucion", Modules.getReturns_module_code(), oReturnNewHeader.getStart_date(), oReturnNewHeader.getEnd_date());
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above, including failures inside the detail copy or visit
            // recording, is shown to the user and the method still returns whatever response held
            // at that moment.
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Writes a draft header into the temporary header table and, if the header carries items,
     * writes them to the temporary details table too; returns true only when the header insert
     * yields a positive value. It does not clear earlier drafts, so callers that want one draft at
     * a time must call deleteTemp and deleteDetailsTemp first.
     */
    public boolean insertTemp(ReturnNewHeader oReturnNewHeader){
        inserted_id = 0;
        boolean response = false;
        try {
            if (oReturnNewHeader != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                ContentValues contentValues = new ContentValues();

                contentValues.put(getKeyCompanyId(), oReturnNewHeader.getCompany_id());
                contentValues.put(getKeyCustomerCode(), oReturnNewHeader.getCustomer_code());
                contentValues.put(getKeyInvoiceCode(), oReturnNewHeader.getInvoice_code());
                contentValues.put(getKeyInvoiceDate(), oReturnNewHeader.getInvoice_date());
                contentValues.put(getKeyReturnDate(), oReturnNewHeader.getReturn_date());
                contentValues.put(getKeyNote(), oReturnNewHeader.getNote());
                contentValues.put(getKeyReason(), oReturnNewHeader.getReason());
                contentValues.put(getKeyStatus(), oReturnNewHeader.getStatus());
                contentValues.put(getKeyReturnIdReference(), oReturnNewHeader.getReturn_id_reference());
                contentValues.put(getKeySellerCode(), oReturnNewHeader.getSeller_code());
                contentValues.put(getKeyPrinted(), oReturnNewHeader.getPrinted());
                contentValues.put(getKeyReturnTypeId(), oReturnNewHeader.getReturn_type_id());
                contentValues.put(getKeyStartDate(), oReturnNewHeader.getStart_date());
                contentValues.put(getKeyEndDate(), oReturnNewHeader.getEnd_date());
                contentValues.put(getKeyLatitude(), oReturnNewHeader.getLatitude());
                contentValues.put(getKeyLongitude(), oReturnNewHeader.getLongitude());

                // The end date is taken as given here; only insert replaces it with the current
                // time.
                inserted_id = dataBaseManager.insert(getTableReturnsNewHeaderTemporary(), null, contentValues);

                // Impactar detalle temporal
                if (oReturnNewHeader.getReturnItems() != null && !oReturnNewHeader.getReturnItems().isEmpty()) {
                    // insertDetailsTemp resets inserted_id and appends rows without merging
                    // duplicates, unlike insertDetailTemp; its own success flag is ignored, so the
                    // result of this method depends on the header insert alone.
                    insertDetailsTemp(oReturnNewHeader.getReturnItems());
                }

                // inserted_id is read after insertDetailsTemp ran, so when items were present this
                // tests the sum of the detail inserts rather than the header insert alone.
                if (inserted_id > 0) {
                    response = true;
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Loads one permanent return by id together with its items; returns null when no header row
     * has that id or when an SQLException is caught. Only SQLException is caught, so a missing
     * column in getColumnIndexOrThrow surfaces to the caller as IllegalArgumentException.
     */
    public ReturnNewHeader get(int return_id) {
        ReturnNewHeader returnNewHeader = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = getKeyReturnId() + " =?";
            String[] whereArgs = {String.valueOf(return_id)};
            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, where, whereArgs);
            // moveToFirst returns false on an empty result, which leaves the header null; only the
            // first row is read, and return_id is unique in this table.
            if (cursor != null && cursor.moveToFirst()) {
                returnNewHeader = new ReturnNewHeader();
                returnNewHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                returnNewHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                returnNewHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                returnNewHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                returnNewHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceDate())));
                returnNewHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReturnDate())));
                returnNewHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNote())));
                returnNewHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReason())));
                returnNewHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                returnNewHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnIdReference())));
                returnNewHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                returnNewHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                returnNewHeader.setReturn_type_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnTypeId())));
                returnNewHeader.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                returnNewHeader.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                returnNewHeader.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLatitude())));
                returnNewHeader.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLongitude())));
                // The cursor is closed before the details query so two cursors are never open at
                // once here; on the not-found path it is left as is.
                cursor.close();

                // Items come from the permanent details table via getDetails, so the list is empty
                // rather than null when the return has no items.
                returnNewHeader.setReturnItems(getDetails(return_id));
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewHeader;
    }

    /**
     * Returns every permanent header with no date filter, because an empty date falls through to
     * the unfiltered branch below.
     */
    public ArrayList<ReturnNewHeader> get() {
        return get("");
    }

    /**
     * Filters on one exact return date, since an empty end date selects the equality branch.
     */
    public ArrayList<ReturnNewHeader> get(String date) {
        return get(date,"");
    }

    /**
     * Lists permanent headers without their items. Both dates present gives an inclusive range on
     * return_date; only the first present gives an exact match; anything else, including a lone
     * end date, returns all rows. Example: get("", x) returns the whole table.
     */
    public ArrayList<ReturnNewHeader> get(String initial_date, String end_date) {
        ArrayList<ReturnNewHeader> returnNewHeaders = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor;

            // Comparison is between stored values and the given strings as SQLite compares them,
            // so the dates must be in the same format the rows were written with.
            if (initial_date != null && !initial_date.isEmpty() && end_date != null && !end_date.isEmpty()) {
                String where = getKeyReturnDate() + " >=? AND " + getKeyReturnDate() + " <=?";
                String[] whereArgs = {initial_date, end_date};
                cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, where, whereArgs);
            } else if (initial_date != null && !initial_date.isEmpty()) {
                String where = getKeyReturnDate() + " =?";
                String[] whereArgs = {initial_date};
                cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, where, whereArgs);
            } else {
                // Null selection and arguments mean no WHERE clause and every row in the table.
                cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, null, null);
            }
            // On zero rows the method returns the empty list created above, never null.
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    // The do-while reads a row before testing isAfterLast, which is only valid
                    // because count > 0 guarantees moveToFirst landed on a row.
                    cursor.moveToFirst();
                    do {
                        ReturnNewHeader returnNewHeader = new ReturnNewHeader();
                        returnNewHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                        returnNewHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                        returnNewHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                        returnNewHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                        returnNewHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceDate())));
                        returnNewHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReturnDate())));
                        returnNewHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNote())));
                        returnNewHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReason())));
                        returnNewHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                        returnNewHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnIdReference())));
                        returnNewHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                        returnNewHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                        returnNewHeader.setReturn_type_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnTypeId())));
                        returnNewHeader.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                        returnNewHeader.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                        returnNewHeader.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLatitude())));
                        returnNewHeader.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLongitude())));

                        returnNewHeaders.add(returnNewHeader);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                    // Closed only after the loop; the empty-result path skips this close.
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewHeaders;
    }

    /**
     * Reads the draft header and its temporary items, or returns null when no draft exists. Only
     * the first row is read, so if insertTemp was called several times without deleteTemp the
     * oldest remaining draft is returned.
     */
    public ReturnNewHeader getTemp() {
        ReturnNewHeader returnNewHeader = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // No WHERE clause: the method treats whatever sits in the temporary header table as
            // the current draft.
            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeaderTemporary(), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                returnNewHeader = new ReturnNewHeader();
                returnNewHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                returnNewHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                returnNewHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                returnNewHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                returnNewHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceDate())));
                returnNewHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReturnDate())));
                returnNewHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNote())));
                returnNewHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReason())));
                returnNewHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                returnNewHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnIdReference())));
                returnNewHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                returnNewHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                returnNewHeader.setReturn_type_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnTypeId())));
                returnNewHeader.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                returnNewHeader.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                returnNewHeader.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLatitude())));
                returnNewHeader.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLongitude())));
                cursor.close();

                // getDetailsTemp returns null rather than an empty list when there are no
                // temporary items, so the draft's item list can be null.
                returnNewHeader.setReturnItems(getDetailsTemp());
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewHeader;
    }

    /**
     * Deletes one permanent header by id and returns true when at least one row was removed. Its
     * item rows stay in the details table; deleteDetails removes them separately.
     */
    public boolean delete(int return_id) {
        boolean response = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Rows are matched by return_id only, so the same id under different company ids would
            // all be removed.
            long result = dataBaseManager.delete(getTableReturnsNewHeader(), getKeyReturnId() + " =?", new String[]{String.valueOf(return_id)});
            if (result > 0) {
                response = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Empties the whole temporary header table; returns false both when it was already empty and
     * when an SQLException is caught, so the result cannot tell those apart.
     */
    public boolean deleteTemp(){
        boolean response = false;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // A null WHERE clause deletes every row, not one draft.
            long result = dataBaseManager.delete(getTableReturnsNewHeaderTemporary(), null, null);
            if (result > 0) {
                response = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Appends each given item as a new row in the temporary details table; returns true when the
     * summed insert results are positive, false for a null or empty list. Rows are not merged, so
     * calling it twice with the same list doubles the items.
     */
    public boolean insertDetailsTemp(ArrayList<ReturnNewItem> oReturnNewItems) {
        inserted_id = 0;
        boolean response = false;
        try {
            if (oReturnNewItems != null) {
                if (!oReturnNewItems.isEmpty()) {
                    DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                    ContentValues contentValues;
                    for (ReturnNewItem oReturnNewItem : oReturnNewItems) {
                        contentValues = new ContentValues();
                        contentValues.put(getKeyReturnId(), oReturnNewItem.getReturn_id());
                        contentValues.put(getKeyCompanyId(), oReturnNewItem.getCompany_id());
                        contentValues.put(getKeyInvoiceCode(), oReturnNewItem.getInvoice_code());
                        contentValues.put(getKeyProductReference(), oReturnNewItem.getProduct_reference());
                        contentValues.put(getKeyProductName(), oReturnNewItem.getProduct_name());
                        contentValues.put(getKeyItemQuantity(), oReturnNewItem.getItem_quantity());
                        contentValues.put(getKeyStatus(), oReturnNewItem.getStatus());
                        contentValues.put(getKeyUnitId(), oReturnNewItem.getUnit_id());
                        contentValues.put(getKeyUnitName(), oReturnNewItem.getUnit_name());
                        contentValues.put(getKeyWarehouseCode(), oReturnNewItem.getWarehouse_code());
                        contentValues.put(getKeyReturnQuantity(), oReturnNewItem.getReturn_quantity());

                        // Results are added up, so with three successful inserts the test below
                        // sees their sum; a caught exception partway leaves earlier rows in place.
                        inserted_id += dataBaseManager.insert(getTableReturnsNewDetailsTemporary(), null, contentValues);
                    }
                    // This uses the shared inherited field, so insertTemp reads the same total
                    // after calling this method.
                    if (inserted_id > 0) {
                        response = true;
                    }
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Adds one item to the temporary details table or replaces the matching row. A match needs the
     * same company, invoice and product reference, the same unit id and the same warehouse, all
     * compared after trimming spaces; on a match every column is overwritten with the new values.
     */
    public boolean insertDetailTemp(ReturnNewItem oReturnNewItem) {
        inserted_id = 0;
        boolean response = false;
        try {
            if (oReturnNewItem != null) {
                DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
                ContentValues contentValues = new ContentValues();
                contentValues.put(getKeyReturnId(), oReturnNewItem.getReturn_id());
                contentValues.put(getKeyCompanyId(), oReturnNewItem.getCompany_id());
                contentValues.put(getKeyInvoiceCode(), oReturnNewItem.getInvoice_code());
                contentValues.put(getKeyProductReference(), oReturnNewItem.getProduct_reference());
                contentValues.put(getKeyProductName(), oReturnNewItem.getProduct_name());
                contentValues.put(getKeyItemQuantity(), oReturnNewItem.getItem_quantity());
                contentValues.put(getKeyStatus(), oReturnNewItem.getStatus());
                contentValues.put(getKeyUnitId(), oReturnNewItem.getUnit_id());
                contentValues.put(getKeyUnitName(), oReturnNewItem.getUnit_name());
                contentValues.put(getKeyWarehouseCode(), oReturnNewItem.getWarehouse_code());
                contentValues.put(getKeyReturnQuantity(), oReturnNewItem.getReturn_quantity());

                // Actualizar el producto si ya existe en la tabla temporal
                String where = "TRIM(" + getKeyCompanyId() + ") = TRIM(?) AND TRIM(" + getKeyInvoiceCode() + ") = TRIM(?) AND TRIM(" + getKeyProductReference() + ") = TRIM(?) AND TRIM(" + getKeyUnitId() + ") = ? AND TRIM(" + getKeyWarehouseCode() + ") = TRIM(?)";
                // trim() is called on each string field, so a null company, invoice, product
                // reference or warehouse throws NullPointerException, which the catch below turns
                // into an error message and a false result.
                String[] whereArgs = {oReturnNewItem.getCompany_id().trim(), oReturnNewItem.getInvoice_code().trim(), oReturnNewItem.getProduct_reference().trim(), String.valueOf(oReturnNewItem.getUnit_id()), oReturnNewItem.getWarehouse_code().trim()};
                // The update's row count goes into inserted_id: 0 means no existing row matched.
                // The unit id is compared as text, so unit 3 is matched against the string "3"
                // after TRIM turns the stored integer into text.
                inserted_id = dataBaseManager.update(getTableReturnsNewDetailsTemporary(), contentValues, where, whereArgs);

                // Insertar detalle temp
                if (inserted_id == 0) {
                    // Insert only when nothing was updated, giving upsert behaviour without a
                    // unique index; if two matching rows already existed the update changes both
                    // and no insert happens.
                    inserted_id = dataBaseManager.insert(getTableReturnsNewDetailsTemporary(), null, contentValues);
                }

                if (inserted_id > 0) {
                    response = true;
                }
            }
        } catch (Exception e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Removes every permanent item row for one return id; true means at least one row was deleted.
     */
    public boolean deleteDetails(int return_id){
        boolean response = false;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            long result = dataBaseManager.delete(getTableReturnsNewDetails(), getKeyReturnId()+" =?", new String[]{String.valueOf(return_id)});
            if (result > 0) {
                response = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Removes the temporary item that matches on trimmed company, invoice, product reference, unit
     * id and warehouse, the same key insertDetailTemp uses, then runs the callback. Only
     * SQLException is caught, so a null string field throws NullPointerException to the caller
     * without running the callback.
     */
    public boolean deleteDetailTemp(ReturnNewItem returnNewItem, Runnable callback) {
        boolean response = false;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = "TRIM(" + getKeyCompanyId() + ") = TRIM(?) AND TRIM(" + getKeyInvoiceCode() + ") = TRIM(?) AND TRIM(" + getKeyProductReference() + ") = TRIM(?) AND TRIM(" + getKeyUnitId() + ") = ? AND TRIM(" + getKeyWarehouseCode() + ") = TRIM(?)";
            String[] whereArgs = {returnNewItem.getCompany_id().trim(), returnNewItem.getInvoice_code().trim(), returnNewItem.getProduct_reference().trim(), String.valueOf(returnNewItem.getUnit_id()), returnNewItem.getWarehouse_code().trim()};
            // Deletes all rows sharing that key, so duplicates added through insertDetailsTemp go
            // together.
            long result = dataBaseManager.delete(getTableReturnsNewDetailsTemporary(), where, whereArgs);
            if (result > 0) {
                response = true;
            }
            // The callback runs whether or not a row was deleted, but it is skipped when the
            // delete throws.
            if(callback != null){
                callback.run();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }


    /**
     * Empties the whole temporary details table; as with deleteTemp, false covers both an empty
     * table and a caught SQLException.
     */
    public boolean deleteDetailsTemp(){
        boolean response = false;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            long result = dataBaseManager.delete(getTableReturnsNewDetailsTemporary(), null, null);
            if (result > 0) {
                response = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Copies every temporary item row into the permanent details table. It filters nothing and
     * clears nothing, so it depends on setReturnDetailsID having run first, and calling it twice
     * copies the rows twice.
     */
    public void insertDetailsFromTemp() {
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Positional copy: it relies on both details tables having identical column order,
            // which the two DDL strings keep.
            String sql = "INSERT INTO " + getTableReturnsNewDetails() + " SELECT * FROM " + getTableReturnsNewDetailsTemporary();
            dataBaseManager.rawQuery(sql);
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
    }

    /**
     * Sets return_id on every temporary item row to the given id and returns how many rows
     * changed; with four draft items and id 58, all four rows get 58 and the result is 4.
     */
    public long setReturnDetailsID(long id) {
        // Resets the shared inherited field, which is why insert keeps its header id in a local
        // before calling this.
        inserted_id = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(getKeyReturnId(), id);

        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // No WHERE clause, so rows left from any earlier draft are renumbered as well.
            inserted_id = dataBaseManager.update(getTableReturnsNewDetailsTemporary(), contentValues, null, null);
        }catch(SQLException e){
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return inserted_id;
    }

    /**
     * Reads the permanent items for one return id; returns an empty list when none exist or an
     * SQLException is caught, never null.
     */
    public ArrayList<ReturnNewItem> getDetails(int return_id) {
        ArrayList<ReturnNewItem> returnNewItems = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = getKeyReturnId() + " =?";
            String[] whereArgs = {String.valueOf(return_id)};
            // Matches on return_id alone, the link insert creates through setReturnDetailsID.
            Cursor cursor = dataBaseManager.query(getTableReturnsNewDetails(), null, where, whereArgs);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    do {
                        ReturnNewItem returnNewItem = new ReturnNewItem();
                        returnNewItem.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                        returnNewItem.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                        returnNewItem.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                        returnNewItem.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductReference())));
                        returnNewItem.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductName())));
                        returnNewItem.setItem_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyItemQuantity())));
                        returnNewItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                        returnNewItem.setUnit_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyUnitId())));
                        returnNewItem.setUnit_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyUnitName())));
                        returnNewItem.setWarehouse_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyWarehouseCode())));
                        returnNewItem.setReturn_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyReturnQuantity())));

                        returnNewItems.add(returnNewItem);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewItems;
    }

    /**
     * Reads all temporary item rows regardless of return_id. Unlike getDetails it returns null,
     * not an empty list, when the table is empty or the query fails, so callers must check for
     * null.
     */
    public ArrayList<ReturnNewItem> getDetailsTemp() {
        // Stays null unless the cursor has rows; the list is created only inside the count check.
        ArrayList<ReturnNewItem> returnNewItems = null;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            Cursor cursor = dataBaseManager.query(getTableReturnsNewDetailsTemporary(), null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    // Created only once a row is known to exist, which is what makes the empty
                    // case return null.
                    returnNewItems = new ArrayList<>();
                    cursor.moveToFirst();
                    do {
                        ReturnNewItem returnNewItem = new ReturnNewItem();
                        returnNewItem.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                        returnNewItem.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                        returnNewItem.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                        returnNewItem.setProduct_reference(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductReference())));
                        returnNewItem.setProduct_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyProductName())));
                        returnNewItem.setItem_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyItemQuantity())));
                        returnNewItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                        returnNewItem.setUnit_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyUnitId())));
                        returnNewItem.setUnit_name(cursor.getString(cursor.getColumnIndexOrThrow(getKeyUnitName())));
                        returnNewItem.setWarehouse_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyWarehouseCode())));
                        returnNewItem.setReturn_quantity(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyReturnQuantity())));

                        returnNewItems.add(returnNewItem);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewItems;
    }

    /**
     * Writes the given printed value to the permanent header with the header object's return id;
     * true when a row was updated. The object itself is not changed, and a null header throws
     * NullPointerException, which is not caught here.
     */
    public boolean setPrinted(ReturnNewHeader returnNewHeader, int printed){
        ContentValues contentValues = new ContentValues();
        contentValues.put(getKeyPrinted(), printed);

        boolean response = false;
        try{
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            long result = dataBaseManager.update(getTableReturnsNewHeader(), contentValues, getKeyReturnId()+" =?", new String[]{String.valueOf(returnNewHeader.getReturn_id())});
            if (result > 0) {
                response = true;
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Reports whether any permanent header still has status 0, the value markReturnsAsSynchronized
     * replaces with 1.
     */
    public boolean verifyUnsynchronized() {
        boolean response = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = getKeyStatus() + " =?";
            String[] whereArgs = {String.valueOf(0)};
            // A count(*) query always yields one row, so the value read is the number of matching
            // headers, and the getCount check below passes even when that number is 0.
            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeader(), new String[]{"count(*)"}, where, whereArgs);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    long result = cursor.getInt(0);
                    cursor.close();
                    if (result > 0) {
                        response = true;
                    }
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Reports whether any header still has status 0 and a return date earlier than the date
     * DateTime.getDate gives for today.
     */
    public boolean unsyncBeforeToday() {
        boolean response = false;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = getKeyStatus() + " = ? AND " + getKeyReturnDate() + " < ?";
            // The date comparison is between stored text and DateTime.getDate's output, so it only
            // orders correctly when both use the same format.
            String[] whereArgs = {String.valueOf(0), DateTime.getDate()};

            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeader(), new String[]{"count(*)"}, where, whereArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long result = cursor.getInt(0);
                    cursor.close();
                    if (result > 0) {
                        response = true;
                    }
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Lists every permanent header with status 0, without items; sending attaches the items
     * itself. Returns an empty list when all are synchronized.
     */
    public ArrayList<ReturnNewHeader> getUnsynchronized() {
        ArrayList<ReturnNewHeader> returnNewHeaders = new ArrayList<>();
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            String where = getKeyStatus() + " =?";
            String[] whereArgs = {String.valueOf(0)};
            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, where, whereArgs);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    do {
                        ReturnNewHeader returnNewHeader = new ReturnNewHeader();
                        returnNewHeader.setReturn_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnId())));
                        returnNewHeader.setCompany_id(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCompanyId())));
                        returnNewHeader.setCustomer_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyCustomerCode())));
                        returnNewHeader.setInvoice_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceCode())));
                        returnNewHeader.setInvoice_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyInvoiceDate())));
                        returnNewHeader.setReturn_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReturnDate())));
                        returnNewHeader.setNote(cursor.getString(cursor.getColumnIndexOrThrow(getKeyNote())));
                        returnNewHeader.setReason(cursor.getString(cursor.getColumnIndexOrThrow(getKeyReason())));
                        returnNewHeader.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyStatus())));
                        returnNewHeader.setReturn_id_reference(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnIdReference())));
                        returnNewHeader.setSeller_code(cursor.getString(cursor.getColumnIndexOrThrow(getKeySellerCode())));
                        returnNewHeader.setPrinted(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyPrinted())));
                        returnNewHeader.setReturn_type_id(cursor.getInt(cursor.getColumnIndexOrThrow(getKeyReturnTypeId())));
                        returnNewHeader.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyStartDate())));
                        returnNewHeader.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow(getKeyEndDate())));
                        returnNewHeader.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLatitude())));
                        returnNewHeader.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(getKeyLongitude())));

                        returnNewHeaders.add(returnNewHeader);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return returnNewHeaders;
    }

    /**
     * Builds the upload payload: one JSON object per unsynchronized header, each stamped with the
     * current time under the inherited date-sent key and carrying its items. return_id_reference
     * is not sent, since the server supplies it in its reply. Returns an empty array when nothing
     * is pending.
     */
    public JSONArray sending() {
        // Recuperar devoluciones clientes por sincronizar
        ArrayList<ReturnNewHeader> returnNewHeaders = getUnsynchronized();
        JSONArray oReturnsNew = new JSONArray();
        // getUnsynchronized never returns null, so this guard and the isEmpty check only skip
        // work.
        if (returnNewHeaders != null) {
            try {
                if (!returnNewHeaders.isEmpty()) {
                    for (ReturnNewHeader returnNewHeader : returnNewHeaders) {
                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put(getKeyReturnId(), returnNewHeader.getReturn_id());
                        jsonSend.put(getKeyCompanyId(), returnNewHeader.getCompany_id());
                        jsonSend.put(getKeyCustomerCode(), returnNewHeader.getCustomer_code());
                        jsonSend.put(getKeyInvoiceCode(), returnNewHeader.getInvoice_code());
                        jsonSend.put(getKeyInvoiceDate(), returnNewHeader.getInvoice_date());
                        jsonSend.put(getKeyReturnDate(), returnNewHeader.getReturn_date());
                        jsonSend.put(getKeyNote(), returnNewHeader.getNote());
                        jsonSend.put(getKeyReason(), returnNewHeader.getReason());
                        jsonSend.put(getKeyStatus(), returnNewHeader.getStatus());
                        jsonSend.put(getKeySellerCode(), returnNewHeader.getSeller_code());
                        jsonSend.put(getKeyPrinted(), returnNewHeader.getPrinted());
                        jsonSend.put(getKeyReturnTypeId(), returnNewHeader.getReturn_type_id());
                        // Send time is taken per header at build time, so headers in one payload
                        // can differ by the time the loop takes.
                        jsonSend.put(getKeyDateSent(), DateTime.getDateTime24());
                        jsonSend.put(getKeyStartDate(), returnNewHeader.getStart_date());
                        jsonSend.put(getKeyEndDate(), returnNewHeader.getEnd_date());
                        jsonSend.put(getKeyLatitude(), returnNewHeader.getLatitude());
                        jsonSend.put(getKeyLongitude(), returnNewHeader.getLongitude());
                        // The items are nested as a JSON string produced by sendingDetails, not as
                        // an object, so the receiver must parse the value again; its shape is
                        // {"detail":[...]}.
                        jsonSend.put("return_detail", sendingDetails(returnNewHeader.getReturn_id()));
                        // Headers already appended stay in the array if a later one throws,
                        // because the catch sits outside the loop and the array is still returned.
                        oReturnsNew.put(jsonSend);
                    }
                }
            } catch (JSONException e) {
                showingErrorMessage(e.getMessage());
                new HandleTryCatchException(getActivity(), getActivity(), e);
            }
        }
        return oReturnsNew;
    }

    /**
     * Serialises the permanent items of one return as the text of an object whose "detail" key
     * holds an array, one object per item; with no items the result is an object with an empty
     * "detail" array.
     */
    public String sendingDetails(int return_id) {
        // Recuperar el detalle de la devolución
        ArrayList<ReturnNewItem> returnNewItems = getDetails(return_id);
        JSONObject detailSend = new JSONObject();
        JSONArray oDetail = new JSONArray();
        try {
            if (returnNewItems != null) {
                if (!returnNewItems.isEmpty()) {
                    for (ReturnNewItem returnNewItem : returnNewItems) {
                        JSONObject jsonSend = new JSONObject();
                        jsonSend.put(getKeyReturnId(), returnNewItem.getReturn_id());
                        jsonSend.put(getKeyCompanyId(), returnNewItem.getCompany_id());
                        jsonSend.put(getKeyInvoiceCode(), returnNewItem.getInvoice_code());
                        jsonSend.put(getKeyProductReference(), returnNewItem.getProduct_reference());
                        jsonSend.put(getKeyProductName(), returnNewItem.getProduct_name());
                        jsonSend.put(getKeyItemQuantity(), returnNewItem.getItem_quantity());
                        jsonSend.put(getKeyStatus(), returnNewItem.getStatus());
                        jsonSend.put(getKeyUnitId(), returnNewItem.getUnit_id());
                        jsonSend.put(getKeyUnitName(), returnNewItem.getUnit_name());
                        jsonSend.put(getKeyWarehouseCode(), returnNewItem.getWarehouse_code());
                        jsonSend.put(getKeyReturnQuantity(), returnNewItem.getReturn_quantity());

                        oDetail.put(jsonSend);
                    }
                }
            }
            // Wraps the array even when it is empty, so the receiver always finds the "detail"
            // key.
            detailSend.put("detail",oDetail);
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        // Returned as text, so the caller embeds a string rather than a nested object.
        return detailSend.toString();
    }

    /**
     * Handles the server reply to an upload. An "error" flag set to true shows the server's
     * message and returns 0; otherwise the "returns" array is applied through
     * markReturnsAsSynchronized and its result returned. Any parsing problem, such as non-JSON
     * text or a missing "returns" key, shows the exception message and returns 0.
     */
    public long getResponse(String response) {
        long result = 0;
        try {
            JSONObject json = new JSONObject(response);
            // has is checked first so replies with no "error" key go to the success branch instead
            // of throwing.
            if (json.has("error") && json.getBoolean("error")) {
                CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), json.getString("message"));
            } else {
                // getJSONArray throws when "returns" is absent or not an array; the broad catch
                // below reports that.
                result = markReturnsAsSynchronized(json.getJSONArray("returns"));
            }
        } catch (Exception e) {
            CreateDialog.MessageError(getActivity(), getActivity().getString(R.string.app_name_large), e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return result;
    }

    /**
     * For each object in the server array, sets status 1 on the header with the same company id
     * and return id and stores the server's return_id_reference. Each element must contain all
     * three keys. The returned value is the row count of the last update only, and 0 for an empty
     * array.
     */
    public long markReturnsAsSynchronized(JSONArray returns){
        long response = 0;
        try {
            JSONObject returnObj;
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // A JSONException on any element stops the loop; headers updated before it stay marked
            // as synchronized.
            for (int i = 0; i < returns.length(); i++ ) {
                returnObj = (JSONObject) returns.get(i);
                ContentValues contentValues = new ContentValues();
                // Stored through getString, so the reference is written as text into the INTEGER
                // column and SQLite's affinity rules convert numeric text to an integer.
                contentValues.put(getKeyReturnIdReference(), returnObj.getString(getKeyReturnIdReference()));
                contentValues.put(getKeyStatus(), 1);

                // Both ids come from the server's object as strings, and response is replaced on
                // every pass rather than summed.
                response = dataBaseManager.update(getTableReturnsNewHeader(), contentValues, getKeyCompanyId()+" = ? AND "+getKeyReturnId()+" = ?", new String[]{returnObj.getString(getKeyCompanyId()), returnObj.getString(getKeyReturnId())});
            }
        } catch (JSONException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return response;
    }

    /**
     * Counts permanent header rows; insert uses it to decide whether to seed the first return id
     * from the sequence table. Returns 0 for an empty table or a caught SQLException.
     */
    public long getCount() {
        long count = 0L;
        try {
            DatabaseManager dataBaseManager = new DatabaseManager(getActivity(), getDbHandler());
            // Fetches all rows and counts the cursor instead of using count(*), so the work grows
            // with the table size.
            Cursor cursor = dataBaseManager.query(getTableReturnsNewHeader(), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reached only when moveToFirst succeeded, so an empty table keeps the initial 0.
                count = cursor.getCount();
                cursor.close();
            }
        } catch (SQLException e) {
            showingErrorMessage(e.getMessage());
            new HandleTryCatchException(getActivity(), getActivity(), e);
        }
        return count;
    }
}
